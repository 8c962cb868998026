/*
 * Contract for a byte source read in chunks that reports the bytes consumed so far, the offset of
 * the last read, end of file and, by default never, end of record.
 */
package org.talend.transform.io.cobol;

import java.io.IOException;

public interface BytesStream {

    public int read(byte[] buf, int start, int len) throws IOException;

    public long getBytesRead();

    public long getOffset();

    public boolean isEof();

    public void reset();

    public String getPublicId();

    public String getSystemId();

    public void close() throws IOException;

    default public boolean isEor() {
        return false;
    }
}
