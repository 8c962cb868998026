/*
 * Writes primitive values as fixed-size COBOL bytes straight to an output stream, in the order the
 * events arrive, which is why out-of-order fields are refused. Record, map and dimension events
 * are ignored, so bytes come only from primitives. Each primitive's schema selects the decimal,
 * binary, float, fixed or string encoding of the shared converter, with the size taken from the
 * schema. A primitive that starts and ends with no value still gets a zero or empty default, so
 * its bytes are written. Conversion errors become SaxWriterException, warnings are signalled with
 * code 307, and endWriter closes the stream.
 */
package org.talend.transform.io.cobol;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;

import org.apache.avro.Schema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.avro.AvroSchemaCobolUtils;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.cobol.CobolConverter;
import org.talend.transform.cobol.ConversionErrorListener;
import org.talend.transform.io.AbstractSaxWriter;
import org.talend.transform.io.SaxWriterEventInfo;
import org.talend.transform.io.SaxWriterException;
import org.talend.transform.schema.SchemaCobolConstants;

public class CobolSaxWriter extends AbstractSaxWriter {
    final private static Logger _log = LoggerFactory.getLogger(CobolSaxWriter.class);

    final private CobolConverter _converter;
    private final OutputStream _outputStream;
    /**
     * Set by startPrimitive and cleared by writePrimitive; still true at endPrimitive means no
     * value came.
     */
    private boolean _defaultValueRequired;
    private long _startTime;

    public CobolSaxWriter(Schema schema, OutputStream outputStream, CobolConfiguration config) {
        super(schema, config);
        if (outputStream == null) {
            throw new IllegalArgumentException(Messages.getMessage("CobolSaxWriter.NoOutputStream"));
        }
        _outputStream = outputStream;
        // The listener is an inner class, so its warnings and errors are reported against this
        // writer.
        _converter = new CobolConverter(config, new ConversionWarningErrorConsumer());
    }

    @Override
    public void startWriter() {
        if (_log.isDebugEnabled()) {
            _log.debug("Writing " + getRootSchema().getName() + " started");
        }
        _startTime = System.currentTimeMillis();
    }

    @Override
    public void endWriter() {
        long endTime = System.currentTimeMillis();
        if (_log.isDebugEnabled()) {
            _log.debug("Writing " + getRootSchema().getName() + " end. Duration " + (endTime - _startTime) + "ms");
        }
        try {
            // The stream is closed here, so no write may follow endWriter.
            _outputStream.close();
        } catch (IOException e) {
            throw new SaxWriterException(Messages.getMessage("CobolSaxWriter.IOException"), this, e);
        }
    }

    @Override
    public void startRecord(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // ignored;
    }

    @Override
    public void endRecord(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // ignored
    }

    @Override
    public void startPrimitive(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        _defaultValueRequired = true;
    }

    @Override
    public void endPrimitive(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // For example an empty element: start and end arrive with no characters, so the default is
        // written.
        if (_defaultValueRequired) {
            writePrimitiveDefault(schema);
        }
    }

    @Override
    public void writePrimitive(Schema schema, char[] chars, int start, int len,
            SaxWriterEventInfo.ParentInfo parentInfo) {
        // The first matching check wins, so a decimal schema is never treated as binary, and
        // anything unmatched is written as a string.
        if (AvroSchemaUtils.isDecimal(schema)) {
            writeDecimal(schema, chars, start, len);
        } else if (AvroSchemaCobolUtils.isCobolBinary(schema)) {
            writeBinary(schema, chars, start, len);
        } else if (AvroSchemaUtils.isFloat(schema) || AvroSchemaUtils.isDouble(schema)) {
            writeFloat(schema, chars, start, len);
        } else if (AvroSchemaUtils.isFixed(schema)) {
            writeFixed(schema, chars, start, len);
        } else {
            writeString(schema, chars, start, len);
        }
        _defaultValueRequired = false;
    }

    @Override
    public void endDimension(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // ignored
    }

    @Override
    public void startDimension(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // ignored
    }

    @Override
    public void startMap(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // ignore
    }

    @Override
    public void endMap(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo) {
        // ignore
    }

    @Override
    public boolean acceptsOutOfOrderFields() {
        return false;
    }

    /**
     * Numeric and fixed fields receive the text 0, while string fields receive an empty string
     * with the field size.
     */
    private void writePrimitiveDefault(Schema schema) {
        if (AvroSchemaUtils.isDecimal(schema)) {
            writeDecimal(schema, "0".toCharArray(), 0, 1);
        } else if (AvroSchemaCobolUtils.isCobolBinary(schema)) {
            writeBinary(schema, "0".toCharArray(), 0, 1);
        } else if (AvroSchemaUtils.isFloat(schema) || AvroSchemaUtils.isDouble(schema)) {
            writeFloat(schema, "0".toCharArray(), 0, 1);
        } else if (AvroSchemaUtils.isFixed(schema)) {
            writeFixed(schema, "0".toCharArray(), 0, 1);
        } else {
            writeString(schema, "".toCharArray(), 0, 0);
        }
    }

    private void writeDecimal(Schema schema, char[] chars, int start, int len) {
        int size = getCobolSize(schema);
        boolean signed = AvroSchemaCobolUtils.getCobolSigned(schema);
        boolean bwz = AvroSchemaCobolUtils.isCobolBlankWhenZero(schema);
        int scale = AvroSchemaUtils.getDecimalScale(schema);
        byte[] decb = null;
        BigDecimal dec;
        try {
            // Text that is not a valid decimal, including an empty slice, is rethrown as
            // SaxWriterException.
            dec = new BigDecimal(chars, start, len);
        } catch (NumberFormatException e) {
            throw new SaxWriterException(Messages.getMessage("CobolSaxWriter.NotABigDecimal"), this, e);
        }

        switch (AvroSchemaCobolUtils.getCobolDecimalType(schema)) {
        case DISPLAY:
            decb = _converter.getDisplayDec().asDisplay(dec, size, scale, bwz);
            break;
        case ZONED:
            SchemaCobolConstants.CobolDecimalSignLocation sloc = AvroSchemaCobolUtils.getCobolSeparateDecimalSignLocation(schema);
            // No separate sign location means the sign is overpunched, so the overpunch location
            // is used and the separate flag is false.
            if (sloc == null) {
                sloc = AvroSchemaCobolUtils.getCobolOverpunchDecimalSignLocation(schema);
                decb = _converter.getZonedDec().asZoned(dec, size, scale,
                        signed, false, sloc == SchemaCobolConstants.CobolDecimalSignLocation.LEADING);
            } else {
                // The last argument is true only when the sign location is LEADING; any other
                // location places it trailing.
                decb = _converter.getZonedDec().asZoned(dec, size, scale,
                        signed, true, sloc == SchemaCobolConstants.CobolDecimalSignLocation.LEADING);
            }
            break;
        case PACKED:
            decb = _converter.getPackedDec().asPacked(dec, size, scale, signed);
            break;
        default:
            break;
        }
        write(decb);
    }

    private void writeBinary(Schema schema, char[] chars, int start, int len) {
        int size = getCobolSize(schema);
        byte[] binb = null;
        // INT schemas are parsed as int and every other binary type as long; a
        // NumberFormatException from parsing is not caught here.
        if (schema.getType() == Schema.Type.INT) {
            int value = Integer.parseInt(new String(chars, start, len));
            binb = _converter.getBinaryInt().asBinary(value, size);
        } else {
            long value = Long.parseLong(new String(chars, start, len));
            binb = _converter.getBinaryInt().asBinary(value, size);
        }
        write(binb);
    }

    private void writeString(Schema schema, char[] chars, int start, int len) {
        int size = getCobolSize(schema);
        byte[] strb = _converter.getString().asPicX(new String(chars, start, len), size);
        write(strb);
    }

    private void writeFixed(Schema schema, char[] chars, int start, int len) {
        int size = getCobolSize(schema);
        byte[] fixed = _converter.getBytes().asBytes(size, chars, start, len);
        write(fixed);
    }

    private void writeFloat(Schema schema, char[] chars, int start, int len) {
        byte[] flb = null;
        // FLOAT is written with asComp1 and every other type reaching here, which is a double,
        // with asComp2.
        switch (schema.getType()) {
        case FLOAT:
            float fValue = Float.parseFloat(new String(chars, start, len));
            flb = _converter.getFloat().asComp1(fValue);
            break;
        default:
            double dValue = Double.parseDouble(new String(chars, start, len));
            flb = _converter.getFloat().asComp2(dValue);
            break;
        }
        write(flb);
    }

    private void write(byte[] data) {
        try {
            _outputStream.write(data);
        } catch (IOException e) {
            throw new SaxWriterException(Messages.getMessage("CobolSaxWriter.IOException"), this, e);
        }
    }

    private int getCobolSize(Schema schema) {
        int size = AvroSchemaCobolUtils.getCobolSize(schema);
        // Zero or a negative size aborts the write, with the schema text in the message.
        if (size <= 0) {
            throw new SaxWriterException(Messages.getMessage("CobolSaxWriter.InvalidMinLength", schema.toString()), this);
        }
        return size;
    }

    /**
     * Warnings go to signalWarning with code 307; an error throws at once and aborts the current
     * write.
     */
    public class ConversionWarningErrorConsumer implements ConversionErrorListener {
        @Override
        public void warning(String msg) {
            signalWarning(307, msg);
        }

        @Override
        public void error(String msg) {
            throw new SaxWriterException(Messages.getMessage("CobolSaxWriter.UnableToConvertToCobol", msg), CobolSaxWriter.this);
        }
    }
}
