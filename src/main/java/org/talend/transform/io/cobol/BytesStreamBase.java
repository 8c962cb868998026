/*
 * Holds the bookkeeping state shared by byte streams (bytes read, offset, end-of-file flag and the
 * two identifiers), leaving read, reset and close to subclasses. Subclasses keep the counters
 * current only through the public setters.
 */
package org.talend.transform.io.cobol;

/** Simple implementation of a Cobol bytes reader. */
public abstract class BytesStreamBase implements BytesStream {

    /**
     * The counters start at zero and the flag false, and nothing in this class changes them except
     * the setters, so the getters stay at these values unless a subclass updates them.
     */
    private long _bytesRead = 0;

    private long _offset = 0;

    private boolean _eof = false;

    private final String _systemId;

    private final String _publicId;

    public BytesStreamBase(String systemId, String publicId) {
        super();
        this._systemId = systemId;
        this._publicId = publicId;
    }

    public long getBytesRead() {
        return _bytesRead;
    }

    public long getOffset() {
        return _offset;
    }

    public boolean isEof() {
        return _eof;
    }

    public String getPublicId() {
        return _publicId;
    }

    public String getSystemId() {
        return _systemId;
    }

    public void setBytesRead(long bytesRead) {
        this._bytesRead = bytesRead;
    }

    public void setOffset(long offset) {
        this._offset = offset;
    }

    public void setEof(boolean eof) {
        this._eof = eof;
    }
}
