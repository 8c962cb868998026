/*
 * Records element start, character and element end events in order instead of passing them on, so
 * a caller can either discard them with reset or forward all of them to the wrapped producer with
 * emit. Each buffered event holds its arguments and calls the matching parent method when emitted.
 * The list is cleared after a full emit, so each event goes out once.
 */
package org.talend.transform.io.cobol;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public class CachedEventsProducer implements EventsProducer {

    private final EventsProducer _parentEventsProducer;

    /**
     * Events in arrival order, which emit replays in the same order.
     */
    private final List<BufferedSaxEvent> _buffer = new ArrayList<BufferedSaxEvent>();

    public CachedEventsProducer(EventsProducer parentEventsProducer) {
        super();
        this._parentEventsProducer = parentEventsProducer;
    }

    @Override
    public void startElement(String localName, long offset) throws SAXException {
        _buffer.add(new StartElementEvent(localName, offset));
    }

    @Override
    public void characters(String localName, String value) throws SAXException {
        _buffer.add(new CharacterEvent(localName, value));
    }

    @Override
    public void endElement(String localName, long offset) throws SAXException {
        _buffer.add(new EndElementEvent(localName, offset));
    }

    @Override
    public void reset() {
        // Drops buffered events without forwarding them; the parent producer is not reset.
        _buffer.clear();
    }

    public void emit() throws SAXException {
        for (BufferedSaxEvent se : _buffer)
            se.emit();

        // If a parent call throws, this clear is skipped and the buffer keeps every event,
        // including those already forwarded.
        _buffer.clear();
    }

    private abstract class BufferedSaxEvent {
        public abstract void emit() throws SAXException;
    }

    private class EndElementEvent extends BufferedSaxEvent {
        protected final String _localName;

        protected long _offset;

        public EndElementEvent(String localName, long offset) {
            super();
            this._localName = localName;
            this._offset = offset;
        }

        @Override
        public void emit() throws SAXException {
            _parentEventsProducer.endElement(_localName, _offset);
        }
    }

    /**
     * Reuses the name and offset fields of the end event and changes only which parent method emit
     * calls.
     */
    private class StartElementEvent extends EndElementEvent {
        public StartElementEvent(String localName, long offset) {
            super(localName, offset);
        }

        @Override
        public void emit() throws SAXException {
            _parentEventsProducer.startElement(_localName, _offset);
        }
    }

    private class CharacterEvent extends BufferedSaxEvent {
        protected final String _localName;

        protected final String _value;

        public CharacterEvent(String localName, String value) {
            super();
            this._localName = localName;
            this._value = value;
        }

        public void emit() throws SAXException {
            _parentEventsProducer.characters(_localName, _value);
        }

    }
}
