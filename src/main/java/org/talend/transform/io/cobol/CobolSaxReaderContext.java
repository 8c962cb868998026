/*
 * Holds the mutable state used while reading COBOL bytes into SAX events: queued record starts,
 * operand values keyed by Avro location, paired Avro and COBOL location builders, the last
 * conversion error, pending warnings and the first primitive field. A root context reads directly
 * from the given byte stream and events producer. A child context wraps its parent's stream and
 * producer in caching versions and starts from a copy of the parent's state, so a tentative read
 * can be undone with reset or applied with commit. Record starts are only emitted by
 * drainRecordStartQueue, and endRecord emits an end only when no matching start is still queued.
 */
package org.talend.transform.io.cobol;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.avro.Schema;
import org.talend.transform.avro.AvroLocationBuilder;
import org.talend.transform.avro.AvroSchemaUtils;
import org.talend.transform.cobol.CobolConverter;
import org.talend.transform.cobol.ConversionErrorListener;
import org.talend.transform.io.ExprReaderContext;
import org.xml.sax.SAXException;

public class CobolSaxReaderContext implements ExprReaderContext {
    /**
     * Null marks a root context; commit dereferences it, so only a child can commit.
     */
    private final CobolSaxReaderContext _parentContext;

    // The start record events are queued until someone inside the record produces an event.
    private Stack<String> _recordStartQueue;

    // key=current location
    // value=object value
    private Map<String, Object> _operandValues;

    // Reading state
    // Location of object being read. Updated when going into and out of
    // any object.
    private AvroLocationBuilder _avroLocationBuilder;
    private CobolLocationBuilder _cobolLocationBuilder;
    /**
     * Written by the converter's error listener through a lambda, and carried between parent and
     * child by copyFrom.
     */
    private String _convertErrorMsg;

    /**
     * Stays empty on a root, whose listener sends warnings straight to the reader; on a child,
     * warnings collect here until commit.
     */
    private List<CobolSaxReaderWarning> _convertWarnings;

    // source reader
    private BytesStream _sourceReader;
    // SAX events
    private EventsProducer _eventsProducer;

    private Schema.Field _firstPrimitiveField;

    /**
     * Each context builds its own converter so the listener's lambdas write into this context
     * rather than into its parent.
     */
    final private CobolConverter _converter;

    public CobolSaxReaderContext(BytesStream sourceReader, EventsProducer events, CobolSaxReader cobolSaxReader) {
        init();
        _sourceReader = sourceReader;
        _eventsProducer = events;
        _parentContext = null;
        // getWarning runs when the warning fires, so the reported locations are those current at
        // that moment.
        ConversionErrorListener conversionErrorListener =
                new CobolSaxReaderConversionErrorListener(m -> _convertErrorMsg = m,
                        m -> cobolSaxReader.notifyWarning(getWarning(m)));
        _converter = new CobolConverter(cobolSaxReader.getConfig(), conversionErrorListener);
    }

    /**
     * copyFrom below calls init, so every collection exists before the listener or any reader
     * method uses it.
     */
    public CobolSaxReaderContext(CobolSaxReaderContext parent, CobolSaxReader cobolSaxReader) {
        // The caching wrappers let reset rewind this child's reads and held events without
        // touching the parent's stream.
        _sourceReader = new CachedBytesStream(parent.getSourceReader());
        _eventsProducer = new CachedEventsProducer(parent.getEventsProducer());
        _parentContext = parent;
        ConversionErrorListener conversionErrorListener =
                new CobolSaxReaderConversionErrorListener(m -> _convertErrorMsg = m,
                        m -> _convertWarnings.add(getWarning(m)));
        _converter = new CobolConverter(cobolSaxReader.getConfig(), conversionErrorListener);

        // Copy the variables from the parent
        copyFrom(_parentContext);
    }

    /**
     * Both locations are turned into strings here, so later moves of the builders do not change
     * the warning.
     */
    private CobolSaxReaderWarning getWarning(String msg) {
        return new CobolSaxReaderWarning(msg, getAvroLocation(), getCobolLocation());
    }

    /**
     * On a child this restores the parent's state and rewinds the caches; on a root copyFrom(null)
     * only clears the state.
     */
    public void reset() {
        copyFrom(_parentContext);
        _sourceReader.reset();
        _eventsProducer.reset();
    }

    /**
     * Valid only on a child context, because _parentContext is null for a root. Held events are
     * emitted, and warnings forwarded to the reader, or held by a parent that is itself a child,
     * before this state replaces the parent's. The parent keeps the warnings it held.
     */
    public void commit(CobolSaxReader cobolSaxReader) throws SAXException {
        _eventsProducer.emit();
        // Saved because copyFrom runs init on the parent, which would replace its warning list
        // with an empty one.
        List<CobolSaxReaderWarning> parentWarnings = _parentContext._convertWarnings;
        if (_parentContext._parentContext == null) {
            _convertWarnings.forEach(w -> cobolSaxReader.notifyWarning(w));
        } else {
            parentWarnings.addAll(_convertWarnings);
        }
        // Cleared so that a later commit of this same child does not pass these warnings on a
        // second time.
        _convertWarnings.clear();
        _parentContext.copyFrom(this);
        _parentContext._convertWarnings = parentWarnings;
    }

    /**
     * Gives this context its own queue, map and builders, so a child's changes never alter the
     * parent's collections until commit.
     */
    private void init() {
        _recordStartQueue = new Stack<>();
        _operandValues = new LinkedHashMap<>();
        _avroLocationBuilder = new AvroLocationBuilder();
        _cobolLocationBuilder = new CobolLocationBuilder();
        _convertErrorMsg = null;
        _convertWarnings = new ArrayList<>();
        _firstPrimitiveField = null;
    }

    /**
     * A null source leaves the freshly initialised empty state; the stream, events producer,
     * converter and warnings are never copied.
     */
    public void copyFrom(CobolSaxReaderContext other) {
        init();
        if (other == null) {
            return;
        }
        // Stack.addAll keeps the bottom-to-top order, so the oldest queued record start stays
        // first.
        _recordStartQueue.addAll(other.getRecordStartQueue());
        _operandValues.putAll(other.getOperandValues());
        _avroLocationBuilder.addAll(other.getAvroLocationBuilder());
        _cobolLocationBuilder.addAll(other.getCobolLocationBuilder());
        _convertErrorMsg = other.getConvertErrorMsg();
        _firstPrimitiveField = other.getFirstPrimitiveField();
    }

    /**
     * Returns the live stack, so callers' changes affect this context directly.
     */
    public Stack<String> getRecordStartQueue() {
        return _recordStartQueue;
    }

    public String getConvertErrorMsg() {
        return _convertErrorMsg;
    }

    public void setConvertErrorMsg(String convertErrorMsg) {
        _convertErrorMsg = convertErrorMsg;
    }

    public Map<String, Object> getOperandValues() {
        return _operandValues;
    }

    private AvroLocationBuilder getAvroLocationBuilder() {
        return _avroLocationBuilder;
    }

    private CobolLocationBuilder getCobolLocationBuilder() {
        return _cobolLocationBuilder;
    }

    public String getAvroLocation() {
        return _avroLocationBuilder.toString();
    }

    public String getCobolLocation() {
        return _cobolLocationBuilder.toString();
    }

    public BytesStream getSourceReader() {
        return _sourceReader;
    }

    public EventsProducer getEventsProducer() {
        return _eventsProducer;
    }

    public boolean isEof() {
        return _sourceReader.isEof();
    }

    /**
     * Both builders are always moved together so Avro and COBOL locations in a warning describe
     * the same place.
     */
    public void startRootLocation(Schema schema) {
        _avroLocationBuilder.startRoot(schema.getName());
        _cobolLocationBuilder.startRoot(AvroSchemaUtils.getOriginalName(schema));
    }

    public void endRootLocation() {
        _avroLocationBuilder.endRoot();
        _cobolLocationBuilder.endRoot();
    }

    public void startFieldLocation(Schema.Field field) {
        _avroLocationBuilder.startField(field.name());
        _cobolLocationBuilder.startField(field.name(), AvroSchemaUtils.getOriginalName(field));
    }

    public void endFieldLocation() {
        _avroLocationBuilder.endField();
        _cobolLocationBuilder.endField();
    }

    /**
     * The Avro path uses the alternative's index, while the COBOL path uses the alternative
     * schema's original name.
     */
    public void startAlternativeLocation(Schema altschema, int alternativeIndex) {
        _avroLocationBuilder.startAlternative(alternativeIndex);
        _cobolLocationBuilder.startAlternative(AvroSchemaUtils.getOriginalName(altschema));
    }

    public void endAlternativeLocation() {
        _avroLocationBuilder.endAlternative();
        _cobolLocationBuilder.endAlternative();
    }

    /**
     * The key is the current Avro location; storing twice at one location replaces the value but
     * keeps its first insertion position.
     */
    public void storeOperandValue(Object saxValue) {
        _operandValues.put(_avroLocationBuilder.get(), saxValue);
    }

    /**
     * Returns null when nothing was stored at that location.
     */
    public Object getOperandValue(String objectLocation) {
        return _operandValues.get(objectLocation);
    }

    /**
     * Offsets are not tracked by this context, so it always hands back EMPTY_CACHE.
     */
    public Map<String, Object> getOperandOffsets() {
        return EMPTY_CACHE;
    }

    public CobolConverter getConverter() {
        return _converter;
    }

    public Schema.Field getFirstPrimitiveField() {
        return _firstPrimitiveField;
    }

    public void setFirstPrimitiveField(Schema.Field firstPrimitiveField) {
        _firstPrimitiveField = firstPrimitiveField;
    }

    /**
     * Only queues the name; no event is produced until drainRecordStartQueue runs.
     */
    public void startRecord(String recordSaxName) {
        _recordStartQueue.add(recordSaxName);
    }

    /**
     * Emit the start of all the records that are currently in the queue.
     * 
     * @throws SAXException
     */
    public void drainRecordStartQueue(long offset) throws SAXException {

        // Stack iteration runs from bottom to top, so outer records start before inner ones, all
        // with the same offset.
        for (String ev : _recordStartQueue) {
            _eventsProducer.startElement(ev, offset);
        }
        _recordStartQueue.clear();
    }

    public void endRecord(String recordSaxName) throws SAXException {

        // If there is something in the record start queue, don't emit the end. Since
        // nothing was emitted, nothing needs to be closed off.
        if (_recordStartQueue.isEmpty()) {
            // The end event carries the number of bytes read so far as its offset.
            long offset = getSourceReader().getBytesRead();
            _eventsProducer.endElement(recordSaxName, offset);
        } else {
            // Starts and ends nest, so the most recently queued start is the one being ended; with
            // A and B queued, ending B leaves A.
            _recordStartQueue.pop();
        }
    }
}
