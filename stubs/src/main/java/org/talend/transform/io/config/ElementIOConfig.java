/*
 * Stand-in for the data-transform engine that loads this plug-in; not part of the project.
 */
package org.talend.transform.io.config;

/** An element's input or output settings, holding those of its representation. */
public class ElementIOConfig {
    private final Object _repConfig;

    /** Holds the representation's settings. */
    public ElementIOConfig(Object repConfig) {
        _repConfig = repConfig;
    }

    /** The representation's settings. */
    public Object getRepConfig() {
        return _repConfig;
    }
}
