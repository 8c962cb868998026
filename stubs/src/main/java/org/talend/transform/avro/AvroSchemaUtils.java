/*
 * Stand-in for a library of the data-transform engine; not part of the project.
 */
package org.talend.transform.avro;

import org.apache.avro.Schema;

/** Reads the names, types and decimal logical type of Avro schemas. */
public class AvroSchemaUtils {

    /** The COBOL name of a record: cobol.name, else its Avro name. */
    public static String getOriginalName(Schema schema) {
        Object name = schema.getObjectProp("cobol.name");
        return name == null ? schema.getName() : name.toString();
    }

    /** The COBOL name of a field: cobol.name of its schema, else its Avro name. */
    public static String getOriginalName(Schema.Field field) {
        Object name = field.schema().getObjectProp("cobol.name");
        return name == null ? field.name() : name.toString();
    }

    /** Whether the schema carries the decimal logical type, on any base type. */
    public static boolean isDecimal(Schema schema) {
        return "decimal".equals(schema.getObjectProp("logicalType"));
    }

    /** The decimal's scale, 0 when absent. */
    public static int getDecimalScale(Schema schema) {
        return getInt(schema, "scale");
    }

    /** The decimal's precision, 0 when absent. */
    public static int getDecimalPrecision(Schema schema) {
        return getInt(schema, "precision");
    }

    /** Whether the schema is a float. */
    public static boolean isFloat(Schema schema) {
        return schema.getType() == Schema.Type.FLOAT;
    }

    /** Whether the schema is a double. */
    public static boolean isDouble(Schema schema) {
        return schema.getType() == Schema.Type.DOUBLE;
    }

    /** Whether the schema is a fixed. */
    public static boolean isFixed(Schema schema) {
        return schema.getType() == Schema.Type.FIXED;
    }

    static int getInt(Schema schema, String prop) {
        Object value = schema.getObjectProp(prop);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
