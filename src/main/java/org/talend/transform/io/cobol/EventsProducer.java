package org.talend.transform.io.cobol;

import org.xml.sax.SAXException;

/**
 * Utility interface that represents the generic SAX events.
 *
 * This events format could be depend to context and thus offset or line number is
 * added to the signature of each event.
 */
public interface EventsProducer {
    /**
     * The offset is the position in the input where the element starts or ends.
     */
    void startElement(String name, long offset) throws SAXException;

    void endElement(String name, long offset) throws SAXException;

    void characters(String name, String value) throws SAXException;

    /**
     * Implementations that forward events at once can leave reset and emit empty.
     */
    void reset();

    void emit() throws SAXException;
}
