/*
 * Stand-in for the data-transform engine that loads this plug-in; not part of the project.
 */
package org.talend.transform.io.utils;

import java.io.Reader;
import java.nio.charset.StandardCharsets;

/** The reader's chars as bytes, one byte a char (ISO-8859-1). */
public class ReaderInputStream extends org.apache.commons.io.input.ReaderInputStream {

    /** Reads the reader's chars. */
    public ReaderInputStream(Reader reader) {
        super(reader, StandardCharsets.ISO_8859_1);
    }
}
