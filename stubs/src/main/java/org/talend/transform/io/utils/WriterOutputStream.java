/*
 * Stand-in for the data-transform engine that loads this plug-in; not part of the project.
 */
package org.talend.transform.io.utils;

import java.io.Writer;
import java.nio.charset.StandardCharsets;

/** Bytes written as chars to a writer, one char a byte (ISO-8859-1). */
public class WriterOutputStream extends org.apache.commons.io.output.WriterOutputStream {

    /** Writes to the writer. */
    public WriterOutputStream(Writer writer) {
        super(writer, StandardCharsets.ISO_8859_1);
    }
}
