/*
 * Stand-in for a library of the data-transform engine; not part of the project.
 */
package org.talend.transform.schema;

/** Values of the COBOL schema properties. */
public class SchemaCobolConstants {

    /** How a decimal is stored. */
    public enum CobolDecimalType {
        DISPLAY, ZONED, PACKED
    }

    /** Where a sign stands. */
    public enum CobolDecimalSignLocation {
        LEADING, TRAILING
    }
}
