/*
 * Stand-in for the data-transform engine that loads this plug-in; not part of the project.
 */
package org.talend.transform.io;

import org.xml.sax.SAXException;

/** Receives the element events of a reader. */
public interface SaxContentHandler {

    /** An element starts. */
    void startElement(String name) throws SAXException;

    /** An element ends. */
    void endElement(String name) throws SAXException;

    /** The text of a primitive element. */
    void characters(String name, String value) throws SAXException;
}
