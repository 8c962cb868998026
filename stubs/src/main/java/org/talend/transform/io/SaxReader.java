/*
 * Stand-in for the data-transform engine that loads this plug-in; not part of the project.
 */
package org.talend.transform.io;

import javax.xml.transform.Source;

import org.xml.sax.SAXException;

/** Reads a source into element events. */
public interface SaxReader {

    /** Reads the whole input, handing each event to the handler. */
    void read(Source input, SaxContentHandler handler) throws SAXException;

    /** Namespace of the elements. */
    String getXmlNamespace();

    /** Prefix of the elements. */
    String getXmlNamespacePrefix();
}
