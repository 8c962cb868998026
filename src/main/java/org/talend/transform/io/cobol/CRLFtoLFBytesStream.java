package org.talend.transform.io.cobol;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

import org.xml.sax.SAXException;

/**
 * Input bytes stream where every CR LF pair is read as a single LF. The pair is looked for below the
 * reads, so a pair split between two reads is replaced too.
 */
public class CRLFtoLFBytesStream extends InputBytesStream {

    private static final int CR = '\r';

    private static final int LF = '\n';

    /**
     * Reads the input stream with each CR LF pair as LF.
     */
    public CRLFtoLFBytesStream(InputStream is, String systemId, String publicId) throws SAXException {
        super(new CRLFtoLFInputStream(is), systemId, publicId);
    }

    /**
     * Drops each CR that is followed by LF.
     */
    private static class CRLFtoLFInputStream extends FilterInputStream {

        public CRLFtoLFInputStream(InputStream is) {
            super(new PushbackInputStream(is));
        }

        @Override
        public int read() throws IOException {
            int c = in.read();
            if (c == CR) {
                int next = in.read();
                if (next == LF) {
                    return LF;
                } else if (next != EOF) {
                    ((PushbackInputStream) in).unread(next);
                }
            }
            return c;
        }

        /**
         * Reads byte by byte up to len bytes, so that no pair is cut by the end of the buffer.
         */
        @Override
        public int read(byte[] buf, int start, int len) throws IOException {
            int read = 0;
            int c = 0;
            while (read < len && EOF != (c = read())) {
                buf[start + read++] = (byte) c;
            }
            return (read == 0 && c == EOF) ? EOF : read;
        }
    }
}
