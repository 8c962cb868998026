/*
 * Stand-in for the data-transform engine that loads this plug-in; not part of the project.
 */
package org.talend.transform.io;

import org.apache.avro.Schema;

/** Information the engine hands on with writer events. */
public class SaxWriterEventInfo {

    /** The enclosing field of an event. */
    public static class ParentInfo {
        private final Schema.Field _field;

        /** The enclosing field, null at the root. */
        public ParentInfo(Schema.Field field) {
            _field = field;
        }
    }
}
