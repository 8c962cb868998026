package org.talend.transform.io.cobol;

import org.talend.transform.io.SaxContentHandler;
import org.xml.sax.SAXException;

/**
 * Forwards events to a SaxContentHandler and remembers the last offset seen.
 */
public class ContentHandlerEventsProducer implements EventsProducer {
    private final SaxContentHandler _saxContentHandler;
    // Last offset value passed to startElement, endElement
    // Can be stored for later use
    private long _offset;


    public ContentHandlerEventsProducer(SaxContentHandler saxContentHandler) {
        _saxContentHandler = saxContentHandler;
    }

    @Override
    public void startElement(String name, long offset) throws SAXException {
        // The offset is recorded before forwarding, so getOffset reflects this element even if the
        // handler throws.
        _offset = offset;
        _saxContentHandler.startElement(name);
    }

    @Override
    public void endElement(String name, long offset) throws SAXException {
        _offset = offset;
        _saxContentHandler.endElement(name);
    }

    @Override
    public void characters(String name, String value) throws SAXException {
        // Character events do not change the stored offset.
        _saxContentHandler.characters(name, value);
    }

    /**
     * Events are forwarded at once and nothing is buffered, so there is nothing to reset or emit.
     */
    @Override
    public void reset() {
    }

    @Override
    public void emit() throws SAXException {
    }

    /**
     * Returns 0 until the first element event.
     */
    public long getOffset() {
        return _offset;
    }
}
