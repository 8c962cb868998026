/*
 * Wraps a parent byte stream and keeps every byte read from it in a growing in-memory cache, so
 * reset can rewind reading to the start without rewinding the parent. Reads are served from the
 * cache first, and only the shortfall is pulled from the parent. After each pull the parent's
 * end-of-record and end-of-file flags are recorded, and once either is set no further pulls
 * happen. Byte counts are reported relative to the parent's count at construction.
 */
package org.talend.transform.io.cobol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/** {@link BytesStream} that implements read cache of a Cobol parent stream. */
public class CachedBytesStream implements BytesStream {

    private static final int CACHE_INITIAL_SIZE = 16 * 1024;

    private final BytesStream _parentBytesStream;

    private ByteArrayOutputStream _cache;

    /**
     * Number of bytes held in the cache.
     */
    private int _count;

    /**
     * Index of the last cached byte handed out; -1 means nothing has been returned since
     * construction or reset, so the next byte is at _pos + 1.
     */
    private int _pos;

    private long _offset = 0;

    private boolean _eof = false;

    private boolean _eor = false;

    private long _beginBytesRead = 0;

    /**
     * Parent state captured at construction, which reset restores.
     */
    private long _beginOffset = -1;

    private boolean _beginEof = false;

    private boolean _beginEor = false;

    public CachedBytesStream(BytesStream sourceReader) {
        this._parentBytesStream = sourceReader;
        this._cache = new ByteArrayOutputStream(CACHE_INITIAL_SIZE);
        this._count = 0;
        this._pos = -1;

        // save initial state
        _beginBytesRead = _parentBytesStream.getBytesRead();
        _beginOffset = _offset = _parentBytesStream.getOffset();
        _beginEof = _eof = _parentBytesStream.isEof();
        // No record end before this cache has read: a parent between two records (a DWBytesStream
        // before its next descriptor word reports isEor()) goes on with the next record.
        _beginEor = _eor = false;
    }

    public void reset() {
        this._pos = -1;

        // restore initial state
        _offset = _beginOffset;
        _eof = _beginEof;
        _eor = _beginEor;
    }

    @Override
    public int read(byte[] buf, int start, int len) throws IOException {
        // The offset of a read is the running byte count before it, so it marks where the returned
        // bytes start.
        this._offset = this.getBytesRead();
        return readFromCache(buf, start, len);
    }

    private int readFromCache(byte[] buf, int start, int len) throws IOException {
        // Bytes cached but not yet returned; for example, _count 10 and _pos 3 leave 6.
        final int available = _count - _pos - 1;
        if (len <= available) {
            System.arraycopy(_cache.toByteArray(), _pos + 1, buf, start, len);
            _pos += len;
            return len;

        } else if (!_eor && !_eof) {
            // Asks the parent only for the missing bytes, then recurses so the request is served
            // from the cache once enough bytes have arrived.
            final byte[] c = new byte[len - available];
            final int r = readFromSource(c, 0, c.length);
            if (r > 0) {
                _cache.write(c, 0, r);
                _count += r;
            }

            _eor = _parentBytesStream.isEor();
            _eof = _parentBytesStream.isEof();
            return readFromCache(buf, start, len);

        } else {
            // After the parent has reached end of record or end of file, this returns whatever is
            // left, possibly 0 bytes and fewer than requested.
            if (available > 0) {
                System.arraycopy(_cache.toByteArray(), _pos + 1, buf, start, available);
                _pos += available;
            }
            return available;
        }
    }

    private int readFromSource(byte[] buf, int start, int len) throws IOException {
        return _parentBytesStream.read(buf, start, len);
    }

    @Override
    public long getBytesRead() {
        // Bytes returned from the cache plus the parent's count at construction; after reset this
        // drops back to that base.
        return _beginBytesRead + _pos + 1;
    }

    @Override
    public long getOffset() {
        return _offset;
    }

    @Override
    public boolean isEof() {
        return _eof;
    }

    @Override
    public String getPublicId() {
        return _parentBytesStream.getPublicId();
    }

    @Override
    public String getSystemId() {
        return _parentBytesStream.getSystemId();
    }

    @Override
    public void close() throws IOException {
        _parentBytesStream.close();
    }

    @Override
    public boolean isEor() {
        return _eor;
    }

}
