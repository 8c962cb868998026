/*
 * Stand-in for a library of the data-transform engine; not part of the project.
 */
package org.talend.transform.avro;

import org.apache.avro.Schema;
import org.talend.transform.schema.SchemaCobolConstants.CobolDecimalSignLocation;
import org.talend.transform.schema.SchemaCobolConstants.CobolDecimalType;

/** Reads the cobol.* properties of Avro schemas. */
public class AvroSchemaCobolUtils {

    /** The size in bytes: cobol.size, else a fixed's own size, else 0. */
    public static int getCobolSize(Schema schema) {
        if (schema.getObjectProp("cobol.size") == null && schema.getType() == Schema.Type.FIXED) {
            return schema.getFixedSize();
        }
        return AvroSchemaUtils.getInt(schema, "cobol.size");
    }

    /** Whether the number is signed (cobol.signed, false by default). */
    public static boolean getCobolSigned(Schema schema) {
        return Boolean.TRUE.equals(schema.getObjectProp("cobol.signed"));
    }

    /** Whether a zero is written blank (cobol.blankWhenZero, false by default). */
    public static boolean isCobolBlankWhenZero(Schema schema) {
        return Boolean.TRUE.equals(schema.getObjectProp("cobol.blankWhenZero"));
    }

    /** Whether an int or long is binary (cobol.binary). */
    public static boolean isCobolBinary(Schema schema) {
        return Boolean.TRUE.equals(schema.getObjectProp("cobol.binary"));
    }

    /** How the decimal is stored (cobol.decimalType, ZONED by default). */
    public static CobolDecimalType getCobolDecimalType(Schema schema) {
        Object type = schema.getObjectProp("cobol.decimalType");
        return type == null ? CobolDecimalType.ZONED : CobolDecimalType.valueOf(type.toString());
    }

    /** Where a separate sign stands (cobol.signSeparate), null when the sign is overpunched. */
    public static CobolDecimalSignLocation getCobolSeparateDecimalSignLocation(Schema schema) {
        Object location = schema.getObjectProp("cobol.signSeparate");
        return location == null ? null : CobolDecimalSignLocation.valueOf(location.toString());
    }

    /** Which digit carries an overpunched sign (cobol.signOverpunch, TRAILING by default). */
    public static CobolDecimalSignLocation getCobolOverpunchDecimalSignLocation(Schema schema) {
        Object location = schema.getObjectProp("cobol.signOverpunch");
        return location == null ? CobolDecimalSignLocation.TRAILING
                : CobolDecimalSignLocation.valueOf(location.toString());
    }

    /** The fixed count of an array (cobol.occurs), null when absent. */
    public static Integer getCobolOccurs(Schema schema) {
        Object occurs = schema.getObjectProp("cobol.occurs");
        return occurs instanceof Number ? ((Number) occurs).intValue() : null;
    }

    /** The Avro location of an array's counter (cobol.dependingOn), null when absent. */
    public static String getCobolDependingOn(Schema schema) {
        Object location = schema.getObjectProp("cobol.dependingOn");
        return location == null ? null : location.toString();
    }
}
