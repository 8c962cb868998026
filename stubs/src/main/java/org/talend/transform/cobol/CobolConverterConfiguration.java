/*
 * Stand-in for a library of the data-transform engine; not part of the project.
 */
package org.talend.transform.cobol;

import java.nio.ByteOrder;
import java.nio.charset.Charset;

/** Settings of the COBOL conversions. Every setter returns this same object. */
public class CobolConverterConfiguration {
    private Charset _charset = Charset.defaultCharset();
    private ByteOrder _byteOrder = ByteOrder.LITTLE_ENDIAN;
    private boolean _allowSpacesForPackedDecimals;
    private boolean _allowAnyCharForDisplayDecimals;
    private boolean _allowAnyCharForZonedDecimals;
    private boolean _allowAnyCharForPackedDecimals;

    /** The charset of text and digits. */
    public Charset getCharset() {
        return _charset;
    }

    /** Sets the charset of text and digits. */
    public CobolConverterConfiguration setCharset(Charset charset) {
        _charset = charset;
        return this;
    }

    /** The byte order of binary and floating point numbers. */
    public ByteOrder getByteOrder() {
        return _byteOrder;
    }

    /** Sets the byte order of binary and floating point numbers. */
    public CobolConverterConfiguration setByteOrder(ByteOrder byteOrder) {
        _byteOrder = byteOrder;
        return this;
    }

    /**
     * Derives the byte order from an encoding: big-endian for an EBCDIC charset (one that encodes
     * "0" as 0xF0), else little-endian. A null encoding stands for the default charset.
     */
    public CobolConverterConfiguration setByteOrder(String encoding) {
        byte[] zero = "0".getBytes(encoding == null ? Charset.defaultCharset() : Charset.forName(encoding));
        return setByteOrder(zero.length == 1 && zero[0] == (byte) 0xF0 ? ByteOrder.BIG_ENDIAN
                : ByteOrder.LITTLE_ENDIAN);
    }

    /** Whether a packed decimal of spaces reads as 0. */
    public boolean isAllowSpacesForPackedDecimals() {
        return _allowSpacesForPackedDecimals;
    }

    /** Sets whether a packed decimal of spaces reads as 0. */
    public CobolConverterConfiguration setAllowSpacesForPackedDecimals(boolean allowSpacesForPackedDecimals) {
        _allowSpacesForPackedDecimals = allowSpacesForPackedDecimals;
        return this;
    }

    /** Whether a bad DISPLAY decimal reads as null with a warning. */
    public boolean isAllowAnyCharForDisplayDecimals() {
        return _allowAnyCharForDisplayDecimals;
    }

    /** Sets whether a bad DISPLAY decimal reads as null with a warning. */
    public CobolConverterConfiguration setAllowAnyCharForDisplayDecimals(boolean allowAnyCharForDisplayDecimals) {
        _allowAnyCharForDisplayDecimals = allowAnyCharForDisplayDecimals;
        return this;
    }

    /** Whether a bad zoned decimal reads as null with a warning. */
    public boolean isAllowAnyCharForZonedDecimals() {
        return _allowAnyCharForZonedDecimals;
    }

    /** Sets whether a bad zoned decimal reads as null with a warning. */
    public CobolConverterConfiguration setAllowAnyCharForZonedDecimals(boolean allowAnyCharForZonedDecimals) {
        _allowAnyCharForZonedDecimals = allowAnyCharForZonedDecimals;
        return this;
    }

    /** Whether a bad packed decimal reads as null with a warning. */
    public boolean isAllowAnyCharForPackedDecimals() {
        return _allowAnyCharForPackedDecimals;
    }

    /** Sets whether a bad packed decimal reads as null with a warning. */
    public CobolConverterConfiguration setAllowAnyCharForPackedDecimals(boolean allowAnyCharForPackedDecimals) {
        _allowAnyCharForPackedDecimals = allowAnyCharForPackedDecimals;
        return this;
    }
}
