package org.talend.transform.io.cobol;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.SAXException;

/**
 * Adaptor for getting bytes from input streams.
 */
public class InputBytesStream extends BytesStreamBase {
    public static final int EOF = -1;

    private final InputStream _is;

    public InputBytesStream(InputStream is, String systemId, String publicId) throws SAXException {
    	super(systemId, publicId);
        _is = is;
    }

    /**
     * Does nothing.
     */
    @Override
    public void reset()  {
    	// InputStream 'is' cannot be reset, this behaviour is tollerated
    }

    /**
     * Closes the stream.
     *
     * @throws IOException if an error occurs while closing the stream.
     */
    @Override
    public void close() throws IOException {
        // A null stream is tolerated on close.
        if (_is != null) {
            _is.close();
        }
    }

    /**
     * <p>
     * Read number of bytes into buffer starting at an offset.
     * </p>
     *
     * @param buf caller supplied buffer
     * @param start place in buffer to start writing
     * @param len number of bytes to read
     * @return number of bytes actually read
     */
    @Override
    public int read(byte[] buf, int start, int len) throws IOException {
        int count = 0;

        int remaining = len;
        // InputStream.read may return fewer bytes than asked, so this loops until len bytes are
        // read or EOF.
        while (remaining > 0) {
            int location = len - remaining;
            count = _is.read(buf, start + location, remaining);
            // At EOF the bytes already read are still counted. For example, asking for 10 with 4
            // left returns 4 and sets eof.
            if (EOF == count) {
                setEof(true);
                break;
            }
            remaining -= count;
        }
        int read = len - remaining;
        // The offset is the position before this read.
        setOffset(this.getBytesRead());
        setBytesRead(this.getBytesRead() + read);
        return read;
    }
}
