package org.talend.transform.io.cobol;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Descriptor Word Bytes Stream.
 * 
 * This class removes the Descriptor words from a BytesStream.
 * It is transparent and compatible with the 'Record' based BytesStream methods. 
 */
public class DWBytesStream extends BytesStreamBase {

    /**
     * Each record starts with a 4-byte descriptor word: a 2-byte big-endian length, then 2 bytes
     * that must be zero.
     */
    private static final int DW_LEN = 4;

    // Next in the chain
    private final BytesStream _bs;

    // Buffer for the data of the current record.
    private byte[] _buffer;

    // Position in the buffer.
    private int _pos;
    
    // Constructor taking the next BytesStream in the chain.
    public DWBytesStream(BytesStream bs) {
        super(bs.getSystemId(),bs.getPublicId());
        _bs = bs;
    }

    @Override
    public int read(byte[] buf, int start, int len) throws IOException {
        if(_buffer == null) {
            _buffer = createBuffer();
        }
        // A zero-length record holds no data, so the next descriptor word is read.
        while(_buffer != null && _buffer.length == 0) {
            _buffer = createBuffer();
        }
        // No descriptor word was left, so this is a clean end of file.
        if(_buffer == null) return 0;

        // A read never crosses a record boundary. It returns at most what remains of the current
        // record.
        int read = len <= available() ? len : available();
        System.arraycopy(_buffer, _pos, buf, start, read);
        setOffset(getBytesRead());
        setBytesRead(getBytesRead()+read);
        _pos += read;
        // Dropping the buffer marks end of record, so the next read fetches a new descriptor word.
        if(available() == 0) {
            _buffer = null;
            _pos = 0;
        }
        return read;
    }


    private byte[] createBuffer() throws IOException {
        byte[] dw = new byte[DW_LEN];
        int l = fill(dw, 0, DW_LEN);

        if(l == 0) return null;
        if(l < DW_LEN) throw new RuntimeException("Looking for Descriptor Word but hit end of file at offset "+getOffset());

        setOffset(_bs.getOffset()+DW_LEN);
        setBytesRead(getOffset());

        // The length counts the descriptor word itself. For example, LL = 84 leaves 80 data bytes.
        l = getLL(dw) - DW_LEN;

        byte[] buffer = new byte[l];
        if(fill(buffer, 0, l) < l) throw new RuntimeException("Looking for record data but hit end of file at offset "+getOffset());

        return buffer;
    }

    /**
     * Like {@link BytesStream#read} but under DWBytesStream control.
     */
    private int fill(byte[] buf, int start, int len) throws IOException {

        int remaining = len;
        // This loops because the underlying read may return fewer bytes than asked. It stops at
        // end of file and passes that state on.
        while(remaining > 0 && ! _bs.isEof()) {
            int location = len - remaining;
            int count = _bs.read(buf, start + location, remaining);
            remaining = remaining - count;
            if(_bs.isEof()) setEof(true);
        }
        return len - remaining;
    }

    private int getLL(byte[] dw) throws IOException {
        ByteBuffer bb = ByteBuffer.wrap(dw);
        // getShort is signed, so lengths above 32767 read as negative and fail the check below.
        int ll = bb.getShort();
        int zz = bb.getShort();

        if(ll < DW_LEN || zz != 0) 
            throw new RuntimeException("Descriptor word "+printHexBinary(bb.array())+" is invalid");

        return ll;
    }

    @Override
    public void reset() {
        _bs.reset();
    }
    
    @Override
    public void close() throws IOException {
        _bs.close();
    }

    public byte[] getBuffer() {
        return _buffer;
    }

    public int available() {
        if(_buffer == null) return 0;
        else return (_buffer.length - _pos);
    }

    @Override
    public boolean isEor() {
        return available() == 0;
    }


    // Hex to String
    //
    private static final char[] hexCode = "0123456789ABCDEF".toCharArray();
    public static String printHexBinary(byte[] data) {
        StringBuilder r = new StringBuilder(data.length*2);
        for (byte b : data) {
            // Shifting a byte sign-extends it, so the mask keeps only the high nibble.
            r.append(hexCode[(b >> 4) & 0xF]);
            r.append(hexCode[(b & 0xF)]);
        }
        return r.toString();
    }

}
