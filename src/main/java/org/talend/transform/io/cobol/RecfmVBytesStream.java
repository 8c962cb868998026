/*
 * Unpacks variable-length records from a wrapped byte stream. Each record begins with a four-byte
 * descriptor word: a big-endian length that counts the descriptor itself, then two zero bytes. The
 * public read hands out record data one byte at a time from a private buffer. createBuffer refills
 * that buffer through fill and skips empty records, so descriptor words never reach the caller.
 */
package org.talend.transform.io.cobol;

import java.io.IOException;
import java.nio.ByteBuffer;

public class RecfmVBytesStream extends BytesStreamBase {

    private final static int DW_LEN = 4;

    private byte[] _buffer;

    private int _pos;

    private final BytesStream _bs;

    protected RecfmVBytesStream(BytesStream bs) {
        super(bs.getSystemId(), bs.getPublicId());
        _bs = bs;
    }

    @Override
    public int read(byte[] buf, int start, int len) throws IOException {
        // c holds the last value from read, so the check below can tell whether the loop stopped
        // at end of data.
        int c = 0, remaining = len;
        while (remaining > 0 && -1 != (c = read())) {
            buf[start + (len - remaining)] = (byte) c;
            remaining -= 1;
        }

        if (c == -1)
            setEof(true);

        int read = len - remaining;
        setOffset(getBytesRead());
        setBytesRead(getBytesRead() + read);
        return read;
    }

    private int read() throws IOException {
        if (isEof())
            return -1;

        // Check if we're done with current buffer and clean it up if so.
        if (_buffer != null && (_pos >= _buffer.length)) {
            _buffer = null;
        }

        if (_buffer == null) {
            _buffer = createBuffer();
            _pos = 0;
        }

        // A zero-length record holds no data, so the next descriptor word is read.
        while (_buffer != null && _buffer.length == 0) {
            _buffer = createBuffer();
        }

        if (_buffer == null)
            return -1;

        // Mask so that a 0xFF data byte is not mistaken for end of stream
        return _buffer[_pos++] & 0xFF;
    }

    private byte[] createBuffer() throws IOException {
        byte[] buf = new byte[DW_LEN];

        int l;
        // Zero bytes means the stream ended cleanly between records, which is signalled by
        // returning null; a partial descriptor is an error.
        if ((l = fill(buf, 0, DW_LEN)) == 0) {
            return null;
        } else if (l < DW_LEN) {
            throw new RuntimeException("Looking for Descriptor Word but hit end of file");
        }

        setOffset(_bs.getOffset() + DW_LEN);
        setBytesRead(getOffset());

        // For descriptor bytes 00 0C 00 00, getLL returns 12, so l is 8 data bytes.
        l = getLL(buf) - DW_LEN;
        buf = new byte[l];

        if (fill(buf, 0, l) < l) {
            throw new RuntimeException("Looking for record data but hit end of file");
        }

        return buf;
    }

    private int getLL(byte[] buf) throws IOException {
        ByteBuffer bb = ByteBuffer.wrap(buf);
        int ll = bb.getShort();
        int zz = bb.getShort();
        if (ll >= DW_LEN && zz == 0)
            return ll;

        throw new RuntimeException(
                "Descriptor word " + DWBytesStream.printHexBinary(bb.array()) + " is invalid");
    }

    private int fill(byte[] buf, int start, int len) throws IOException {
        int c = 0, remaining = len;
        // The wrapped read may return fewer bytes than asked, so this repeats until the count is
        // met or the wrapped stream reaches its end.
        while (remaining > 0 && !_bs.isEof()) {
            int location = len - remaining;
            c = _bs.read(buf, start + location, remaining);
            remaining -= c;
            if (_bs.isEof())
                setEof(true);
        }

        return len - remaining;
    }

    @Override
    public void reset() {
        _bs.reset();
    }

    @Override
    public void close() throws IOException {
        _bs.close();
    }

}
