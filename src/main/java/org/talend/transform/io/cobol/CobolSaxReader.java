package org.talend.transform.io.cobol;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.Source;

import org.apache.avro.Schema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.avro.AvroSchemaCobolUtils;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.cobol.CobolConverter;
import org.talend.transform.io.SaxContentHandler;
import org.talend.transform.io.SaxReader;
import org.talend.transform.schema.SchemaCobolConstants;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * Reads COBOL records laid out by an Avro schema into element events, root records one after
 * another until the input ends. Each field is an element named after it; a REDEFINES (union) holds
 * one element named after the branch that reads. The reader is also the locator of its exceptions.
 */
public class CobolSaxReader implements SaxReader, Locator {
    final private static Logger _log = LoggerFactory.getLogger(CobolSaxReader.class);

    private final Schema _schema;

    private final CobolConfiguration _config;

    private String _xmlNamespace;

    private String _xmlNamespacePrefix;

    private final List<CobolSaxReaderWarning> _warnings = new ArrayList<>();

    // The context now read: the root one, or the child trying a REDEFINES branch.
    private CobolSaxReaderContext _context;

    /**
     * A reader of the records that the schema lays out.
     */
    public CobolSaxReader(Schema schema, CobolConfiguration config) {
        _schema = schema;
        _config = config;
    }

    /**
     * The namespace of the elements; returns this reader.
     */
    public CobolSaxReader setXmlNamespace(String xmlNamespace) {
        _xmlNamespace = xmlNamespace;
        return this;
    }

    /**
     * The prefix of the elements; returns this reader.
     */
    public CobolSaxReader setXmlNamespacePrefix(String xmlNamespacePrefix) {
        _xmlNamespacePrefix = xmlNamespacePrefix;
        return this;
    }

    @Override
    public String getXmlNamespace() {
        return _xmlNamespace;
    }

    @Override
    public String getXmlNamespacePrefix() {
        return _xmlNamespacePrefix;
    }

    /**
     * The settings, also those of the conversions.
     */
    public CobolConfiguration getConfig() {
        return _config;
    }

    /**
     * Logs the warning with its locations and keeps it.
     */
    public void notifyWarning(CobolSaxReaderWarning warning) {
        _log.warn(Messages.getMessage("CobolSaxReader.Warning", warning.getMsgId(), warning.getAvroLocation(),
                warning.getCobolLocation()));
        _warnings.add(warning);
    }

    /**
     * The warnings notified so far.
     */
    public List<CobolSaxReaderWarning> getWarnings() {
        return _warnings;
    }

    /**
     * The offset where the last read of the context now read started.
     */
    public long getLongOffset() {
        return _context.getSourceReader().getOffset();
    }

    /**
     * The value in decimal and hex, e.g. "1234 (0x4D2)".
     */
    public String getFormattedLong(long value) {
        return value + " (0x" + Long.toHexString(value).toUpperCase() + ")";
    }

    @Override
    public String getPublicId() {
        return _context.getSourceReader().getPublicId();
    }

    @Override
    public String getSystemId() {
        return _context.getSourceReader().getSystemId();
    }

    @Override
    public int getLineNumber() {
        return -1;
    }

    @Override
    public int getColumnNumber() {
        return -1;
    }

    /**
     * Reads root records until the input ends. The stream is closed at the end, on error too.
     */
    @Override
    public void read(Source input, SaxContentHandler handler) throws SAXException {
        BytesStream stream = BytesStreamFactory.create(_config, input);
        _context = new CobolSaxReaderContext(stream, new ContentHandlerEventsProducer(handler), this);
        try {
            try {
                while (readRootRecord()) {
                    // next record
                }
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            throw new CobolSaxReaderException("CobolSaxReader.IOException", this, e, _context.getCobolLocation(),
                    e.getMessage());
        }
    }

    /**
     * Reads one root record. Returns false when the input has ended.
     */
    private boolean readRootRecord() throws SAXException, IOException {
        CobolSaxReaderContext context = _context;
        context.startRootLocation(_schema);
        context.setFirstPrimitiveField(null);
        try {
            readRecord(_schema, _schema.getName());
            context.endRootLocation();
            return true;
        } catch (EndOfInput e) {
            return false;
        }
    }

    /**
     * Reads the fields of a record within its element. At an accepted early end of the input the
     * element is ended before the end is passed on.
     */
    private void readRecord(Schema schema, String name) throws SAXException, IOException, EndOfInput {
        _context.startRecord(name);
        try {
            for (Schema.Field field : schema.getFields()) {
                _context.startFieldLocation(field);
                readValue(field, field.schema(), field.name());
                _context.endFieldLocation();
            }
        } catch (EndOfInput e) {
            if (e.isEarly()) {
                _context.endRecord(name);
            }
            throw e;
        }
        _context.endRecord(name);
    }

    private void readValue(Schema.Field field, Schema schema, String name)
            throws SAXException, IOException, EndOfInput {
        switch (schema.getType()) {
        case RECORD:
            readRecord(schema, name);
            break;
        case ARRAY:
            readArray(field, schema, name);
            break;
        case UNION:
            readAlternatives(field, schema, name);
            break;
        default:
            readPrimitive(field, schema, name);
            break;
        }
    }

    /**
     * OCCURS: as many items as cobol.occurs gives, or as the value read at the location that
     * cobol.dependingOn names. Each item is an element named after the field.
     */
    private void readArray(Schema.Field field, Schema schema, String name)
            throws SAXException, IOException, EndOfInput {
        Object count = AvroSchemaCobolUtils.getCobolOccurs(schema);
        if (count == null) {
            count = _context.getOperandValue(AvroSchemaCobolUtils.getCobolDependingOn(schema));
        }
        long occurs = (count instanceof Number) ? ((Number) count).longValue() : -1;
        if (occurs < 0) {
            throw new CobolSaxReaderException("CobolSaxReader.InvalidOccurs", this, _context.getCobolLocation(),
                    String.valueOf(count));
        }
        if (occurs > _config.getLargeOccursErrorThreshold()) {
            throw new CobolSaxReaderException("CobolSaxReader.LargeOccurs", this, _context.getCobolLocation(),
                    String.valueOf(occurs), String.valueOf(_config.getLargeOccursErrorThreshold()));
        }
        for (long i = 0; i < occurs; i++) {
            readValue(field, schema.getElementType(), name);
        }
    }

    /**
     * REDEFINES: a child context tries the branches in order, the first that reads is committed.
     */
    private void readAlternatives(Schema.Field field, Schema schema, String name)
            throws SAXException, IOException, EndOfInput {
        CobolSaxReaderContext parent = _context;
        parent.startRecord(name);
        CobolSaxReaderContext child = new CobolSaxReaderContext(parent, this);
        boolean committed = false;
        _context = child;
        try {
            for (int i = 0; i < schema.getTypes().size() && !committed; i++) {
                Schema branch = schema.getTypes().get(i);
                if (branch.getType() == Schema.Type.NULL) {
                    continue;
                }
                try {
                    child.startAlternativeLocation(branch, i);
                    readValue(field, branch, branch.getName());
                    child.endAlternativeLocation();
                    child.commit(this);
                    committed = true;
                } catch (EndOfInput e) {
                    if (!e.isEarly()) {
                        throw e;
                    }
                    child.reset();
                } catch (CobolSaxReaderException e) {
                    _log.debug("Alternative " + branch.getName() + " does not read: " + e.getMessage());
                    child.reset();
                }
            }
        } finally {
            _context = parent;
        }
        if (!committed) {
            if (parent.isEof()) {
                earlyEnd();
            }
            throw new CobolSaxReaderException("CobolSaxReader.NoValidAlternative", this, parent.getCobolLocation());
        }
        parent.endRecord(name);
    }

    private void readPrimitive(Schema.Field field, Schema schema, String name)
            throws SAXException, IOException, EndOfInput {
        CobolSaxReaderContext context = _context;
        BytesStream stream = context.getSourceReader();
        int size = getSize(schema);
        byte[] bytes = new byte[size];
        int read = stream.read(bytes, 0, size);
        long start = stream.getOffset();
        for (int r = read; r > 0 && read < size; read += r) {
            r = stream.read(bytes, read, size - read);
        }
        if (read < size) {
            if (read == 0 && stream.isEof() && context.getFirstPrimitiveField() == null) {
                throw new EndOfInput(false);
            }
            earlyEnd();
        }

        context.setConvertErrorMsg(null);
        Object value = convert(context.getConverter(), schema, bytes);
        if (context.getConvertErrorMsg() != null) {
            throw new CobolSaxReaderException("CobolSaxReader.ConversionError", this, context.getCobolLocation(),
                    context.getConvertErrorMsg());
        }
        if (value != null) {
            context.storeOperandValue(value);
            context.drainRecordStartQueue(start);
            context.getEventsProducer().startElement(name, start);
            context.getEventsProducer().characters(name, toText(schema, value));
            context.getEventsProducer().endElement(name, stream.getBytesRead());
        }
        if (context.getFirstPrimitiveField() == null) {
            context.setFirstPrimitiveField(field);
        }
    }

    /**
     * COMP-1 and COMP-2 take 4 and 8 bytes; any other primitive its cobol.size.
     */
    private int getSize(Schema schema) {
        if (!AvroSchemaUtils.isDecimal(schema) && !AvroSchemaCobolUtils.isCobolBinary(schema)) {
            if (AvroSchemaUtils.isFloat(schema)) {
                return 4;
            } else if (AvroSchemaUtils.isDouble(schema)) {
                return 8;
            }
        }
        return AvroSchemaCobolUtils.getCobolSize(schema);
    }

    /**
     * Converts the bytes as CobolSaxWriter.writePrimitive writes them.
     */
    private Object convert(CobolConverter converter, Schema schema, byte[] bytes) {
        if (AvroSchemaUtils.isDecimal(schema)) {
            int scale = AvroSchemaUtils.getDecimalScale(schema);
            boolean signed = AvroSchemaCobolUtils.getCobolSigned(schema);
            switch (AvroSchemaCobolUtils.getCobolDecimalType(schema)) {
            case DISPLAY:
                return converter.getDisplayDec().fromDisplay(bytes, scale,
                        AvroSchemaCobolUtils.isCobolBlankWhenZero(schema));
            case PACKED:
                return converter.getPackedDec().fromPacked(bytes, scale, signed);
            default:
                SchemaCobolConstants.CobolDecimalSignLocation sloc =
                        AvroSchemaCobolUtils.getCobolSeparateDecimalSignLocation(schema);
                boolean separate = sloc != null;
                if (!separate) {
                    sloc = AvroSchemaCobolUtils.getCobolOverpunchDecimalSignLocation(schema);
                }
                return converter.getZonedDec().fromZoned(bytes, scale, signed, separate,
                        sloc == SchemaCobolConstants.CobolDecimalSignLocation.LEADING);
            }
        } else if (AvroSchemaCobolUtils.isCobolBinary(schema)) {
            return converter.getBinaryInt().fromBinary(bytes, AvroSchemaCobolUtils.getCobolSigned(schema));
        } else if (AvroSchemaUtils.isFloat(schema)) {
            return converter.getFloat().fromComp1(bytes);
        } else if (AvroSchemaUtils.isDouble(schema)) {
            return converter.getFloat().fromComp2(bytes);
        } else if (AvroSchemaUtils.isFixed(schema)) {
            return converter.getBytes().fromBytes(bytes);
        }
        String text = converter.getString().fromPicX(bytes);
        return _config.isTrimInput() ? text.trim() : text;
    }

    /**
     * Decimals plain at the schema's scale, the integer part padded to precision - scale digits
     * when padDecimalsOnReadWithLeadingZeroes is set; anything else as Java prints it.
     */
    private String toText(Schema schema, Object value) {
        if (!(value instanceof BigDecimal)) {
            return value.toString();
        }
        BigDecimal dec = (BigDecimal) value;
        String text = dec.abs().setScale(AvroSchemaUtils.getDecimalScale(schema)).toPlainString();
        if (_config.isPadDecimalsOnReadWithLeadingZeroes()) {
            int point = text.indexOf('.');
            int digits = AvroSchemaUtils.getDecimalPrecision(schema) - AvroSchemaUtils.getDecimalScale(schema);
            text = "0".repeat(Math.max(0, digits - (point < 0 ? text.length() : point))) + text;
        }
        return dec.signum() < 0 ? "-" + text : text;
    }

    /**
     * The input ended inside a record: reading stops if inputAcceptEarlyEndOfFile is set.
     */
    private void earlyEnd() throws CobolSaxReaderException, EndOfInput {
        if (!_config.isInputAcceptEarlyEndOfFile()) {
            throw new CobolSaxReaderException("CobolSaxReader.UnexpectedEndOfFile", this, _context.getCobolLocation());
        }
        throw new EndOfInput(true);
    }

    /**
     * The input has ended: before a root record's first primitive, or early, inside a record.
     */
    private static class EndOfInput extends Exception {
        private static final long serialVersionUID = 1L;

        private final boolean _early;

        public EndOfInput(boolean early) {
            _early = early;
        }

        public boolean isEarly() {
            return _early;
        }
    }
}
