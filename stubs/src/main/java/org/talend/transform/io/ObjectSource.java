/*
 * Stand-in for the data-transform engine that loads this plug-in; not part of the project.
 */
package org.talend.transform.io;

import javax.xml.transform.Source;

/** A Source that holds an object. */
public class ObjectSource implements Source {
    private final Object _object;

    private String _systemId;

    /** Holds the object. */
    public ObjectSource(Object object) {
        _object = object;
    }

    /** The object held. */
    public Object getObject() {
        return _object;
    }

    @Override
    public void setSystemId(String systemId) {
        _systemId = systemId;
    }

    @Override
    public String getSystemId() {
        return _systemId;
    }
}
