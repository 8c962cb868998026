/*
 * Stand-in for a library of the data-transform engine; not part of the project.
 */
package org.talend.transform.cobol;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.regex.Pattern;

/**
 * Converts values to COBOL bytes and back. Text and digits go through the configured charset,
 * binary and floating point numbers through the configured byte order. Errors and warnings go to
 * the listener; a value that gives an error is null.
 */
public class CobolConverter {
    private static final String POSITIVE_OVERPUNCH = "{ABCDEFGHI";
    private static final String NEGATIVE_OVERPUNCH = "}JKLMNOPQR";
    private static final Pattern DISPLAY_DECIMAL = Pattern.compile("[-+]?\\d+(\\.\\d+)?");
    private static final Pattern DIGITS = Pattern.compile("\\d+");

    private final CobolConverterConfiguration _config;
    private final ConversionErrorListener _listener;

    /** A converter with the settings, telling the listener of errors and warnings. */
    public CobolConverter(CobolConverterConfiguration config, ConversionErrorListener listener) {
        _config = config;
        _listener = listener;
    }

    /** DISPLAY decimals. */
    public DisplayDec getDisplayDec() {
        return new DisplayDec();
    }

    /** Zoned decimals. */
    public ZonedDec getZonedDec() {
        return new ZonedDec();
    }

    /** Packed decimals. */
    public PackedDec getPackedDec() {
        return new PackedDec();
    }

    /** Binary integers. */
    public BinaryInt getBinaryInt() {
        return new BinaryInt();
    }

    /** PIC X text. */
    public StringConverter getString() {
        return new StringConverter();
    }

    /** Raw bytes shown as hex. */
    public BytesConverter getBytes() {
        return new BytesConverter();
    }

    /** COMP-1 and COMP-2. */
    public FloatConverter getFloat() {
        return new FloatConverter();
    }

    private byte[] encode(String text) {
        return text.getBytes(_config.getCharset());
    }

    private String decode(byte[] bytes) {
        return new String(bytes, _config.getCharset());
    }

    private boolean isBigEndian() {
        return _config.getByteOrder() == ByteOrder.BIG_ENDIAN;
    }

    /** The value at the scale, rounded half-up with a warning when decimals are lost. */
    private BigDecimal toScale(BigDecimal dec, int scale) {
        BigDecimal scaled = dec.setScale(scale, RoundingMode.HALF_UP);
        if (scaled.compareTo(dec) != 0) {
            _listener.warning("Value " + dec.toPlainString() + " rounded to " + scaled.toPlainString());
        }
        return scaled;
    }

    /** The digits of the unscaled value, zero-padded to count; null with an error if they don't fit. */
    private String digits(BigDecimal value, int count, boolean signed) {
        if (!signed && value.signum() < 0) {
            _listener.error("Negative value " + value.toPlainString() + " for an unsigned field");
            return null;
        }
        String digits = value.unscaledValue().abs().toString();
        if (digits.length() > count) {
            _listener.error("Value " + value.toPlainString() + " does not fit in " + count + " digits");
            return null;
        }
        return "0".repeat(count - digits.length()) + digits;
    }

    /** A field that holds no number: a warning when lenient, else an error. */
    private BigDecimal invalid(boolean lenient, String kind, byte[] bytes) {
        String msg = "Invalid " + kind + " decimal " + HexFormat.of().withUpperCase().formatHex(bytes);
        if (lenient) {
            _listener.warning(msg);
        } else {
            _listener.error(msg);
        }
        return null;
    }

    /** Readable decimals: sign, digits and point as text. */
    public class DisplayDec {

        /** The value as size chars, zero-padded; blank when zero and bwz. */
        public byte[] asDisplay(BigDecimal dec, int size, int scale, boolean bwz) {
            BigDecimal value = toScale(dec, scale);
            if (bwz && value.signum() == 0) {
                return encode(" ".repeat(size));
            }
            String sign = value.signum() < 0 ? "-" : "";
            int count = size - sign.length() - (scale > 0 ? 1 : 0);
            String digits = digits(value, count, true);
            if (digits == null) {
                return null;
            }
            return encode(sign + (scale > 0 ? digits.substring(0, count - scale) + "." + digits.substring(count - scale)
                    : digits));
        }

        /** The trimmed text as a decimal at the scale; blank reads as 0 when bwz. */
        public BigDecimal fromDisplay(byte[] bytes, int scale, boolean bwz) {
            String text = decode(bytes).trim();
            if (bwz && text.isEmpty()) {
                return BigDecimal.ZERO.setScale(scale);
            }
            if (!DISPLAY_DECIMAL.matcher(text).matches()) {
                return invalid(_config.isAllowAnyCharForDisplayDecimals(), "DISPLAY", bytes);
            }
            return new BigDecimal(text).setScale(scale, RoundingMode.HALF_UP);
        }
    }

    /** Zoned decimals: one digit a byte, the point implied, the sign separate or overpunched. */
    public class ZonedDec {

        /** The value as size bytes. */
        public byte[] asZoned(BigDecimal dec, int size, int scale, boolean signed, boolean separate, boolean leading) {
            BigDecimal value = toScale(dec, scale);
            String digits = digits(value, signed && separate ? size - 1 : size, signed);
            if (digits == null || !signed) {
                return digits == null ? null : encode(digits);
            }
            boolean negative = value.signum() < 0;
            if (separate) {
                String sign = negative ? "-" : "+";
                return encode(leading ? sign + digits : digits + sign);
            }
            int i = leading ? 0 : digits.length() - 1;
            char punched = (negative ? NEGATIVE_OVERPUNCH : POSITIVE_OVERPUNCH).charAt(digits.charAt(i) - '0');
            return encode(digits.substring(0, i) + punched + digits.substring(i + 1));
        }

        /** The bytes as a decimal at the scale. */
        public BigDecimal fromZoned(byte[] bytes, int scale, boolean signed, boolean separate, boolean leading) {
            String text = decode(bytes);
            boolean negative = false;
            if (signed && !text.isEmpty()) {
                int i = leading ? 0 : text.length() - 1;
                char c = text.charAt(i);
                String digit = "";
                if (separate && (c == '+' || c == '-')) {
                    negative = c == '-';
                } else if (separate) {
                    return invalid(_config.isAllowAnyCharForZonedDecimals(), "zoned", bytes);
                } else if (POSITIVE_OVERPUNCH.indexOf(c) >= 0) {
                    digit += POSITIVE_OVERPUNCH.indexOf(c);
                } else if (NEGATIVE_OVERPUNCH.indexOf(c) >= 0) {
                    negative = true;
                    digit += NEGATIVE_OVERPUNCH.indexOf(c);
                } else {
                    digit += c;
                }
                text = text.substring(0, i) + digit + text.substring(i + 1);
            }
            if (!DIGITS.matcher(text).matches()) {
                return invalid(_config.isAllowAnyCharForZonedDecimals(), "zoned", bytes);
            }
            BigDecimal value = new BigDecimal(new BigInteger(text), scale);
            return negative ? value.negate() : value;
        }
    }

    /** Packed decimals: two digits a byte, then the sign nibble (C, D or F). */
    public class PackedDec {

        /** The value as size bytes. */
        public byte[] asPacked(BigDecimal dec, int size, int scale, boolean signed) {
            BigDecimal value = toScale(dec, scale);
            String digits = digits(value, 2 * size - 1, signed);
            if (digits == null) {
                return null;
            }
            int sign = !signed ? 0xF : value.signum() < 0 ? 0xD : 0xC;
            byte[] bytes = new byte[size];
            for (int i = 0; i < size; i++) {
                int low = 2 * i + 1 < digits.length() ? digits.charAt(2 * i + 1) - '0' : sign;
                bytes[i] = (byte) ((digits.charAt(2 * i) - '0') << 4 | low);
            }
            return bytes;
        }

        /** The bytes as a decimal at the scale; an unsigned field reads as its absolute value. */
        public BigDecimal fromPacked(byte[] bytes, int scale, boolean signed) {
            if (_config.isAllowSpacesForPackedDecimals() && Arrays.equals(bytes, encode(" ".repeat(bytes.length)))) {
                return BigDecimal.ZERO.setScale(scale);
            }
            StringBuilder digits = new StringBuilder();
            for (int i = 0; i < 2 * bytes.length - 1; i++) {
                int nibble = (bytes[i / 2] >> (i % 2 == 0 ? 4 : 0)) & 0xF;
                if (nibble > 9) {
                    return invalid(_config.isAllowAnyCharForPackedDecimals(), "packed", bytes);
                }
                digits.append(nibble);
            }
            int sign = bytes[bytes.length - 1] & 0xF;
            if (sign != 0xC && sign != 0xD && sign != 0xF) {
                return invalid(_config.isAllowAnyCharForPackedDecimals(), "packed", bytes);
            }
            BigDecimal value = new BigDecimal(new BigInteger(digits.toString()), scale);
            return signed && sign == 0xD ? value.negate() : value;
        }
    }

    /** Binary (COMP) integers in two's complement. */
    public class BinaryInt {

        /** The value as size bytes. */
        public byte[] asBinary(int value, int size) {
            return asBinary((long) value, size);
        }

        /** The value as size bytes; an error when it is out of range for them. */
        public byte[] asBinary(long value, int size) {
            if (size < 8 && (value < -(1L << (8 * size - 1)) || value >= (1L << (8 * size)))) {
                _listener.error("Value " + value + " does not fit in " + size + " binary bytes");
                return null;
            }
            byte[] bytes = new byte[size];
            for (int i = 0; i < size; i++) {
                bytes[isBigEndian() ? size - 1 - i : i] = (byte) (value >> Math.min(8 * i, 63));
            }
            return bytes;
        }

        /** The bytes as a number. */
        public long fromBinary(byte[] bytes, boolean signed) {
            long value = 0;
            for (int i = 0; i < bytes.length; i++) {
                byte b = bytes[isBigEndian() ? i : bytes.length - 1 - i];
                value = i == 0 && signed ? b : value << 8 | (b & 0xFF);
            }
            return value;
        }
    }

    /** PIC X text. */
    public class StringConverter {

        /** The text padded with spaces to size; a longer text is cut with a warning. */
        public byte[] asPicX(String value, int size) {
            byte[] text = encode(value);
            if (text.length > size) {
                _listener.warning("Value '" + value + "' cut to " + size + " bytes");
            }
            byte[] bytes = encode(" ".repeat(size));
            System.arraycopy(text, 0, bytes, 0, Math.min(size, text.length));
            return bytes;
        }

        /** The bytes as text. */
        public String fromPicX(byte[] bytes) {
            return decode(bytes);
        }
    }

    /** Raw bytes, shown as hex text. */
    public class BytesConverter {

        /** The hex text as bytes, zero-padded to size. */
        public byte[] asBytes(int size, char[] chars, int start, int len) {
            String hex = new String(chars, start, len);
            byte[] value;
            try {
                value = HexFormat.of().parseHex(hex.length() % 2 == 0 ? hex : "0" + hex);
            } catch (IllegalArgumentException e) {
                _listener.error("Invalid hex value '" + hex + "'");
                return null;
            }
            if (value.length > size) {
                _listener.error("Value '" + hex + "' does not fit in " + size + " bytes");
                return null;
            }
            return Arrays.copyOf(value, size);
        }

        /** The bytes as hex text. */
        public String fromBytes(byte[] bytes) {
            return HexFormat.of().withUpperCase().formatHex(bytes);
        }
    }

    /** COMP-1 and COMP-2: IEEE 754 in the configured byte order. */
    public class FloatConverter {

        /** The value as 4 bytes. */
        public byte[] asComp1(float value) {
            return ByteBuffer.allocate(4).order(_config.getByteOrder()).putFloat(value).array();
        }

        /** The value as 8 bytes. */
        public byte[] asComp2(double value) {
            return ByteBuffer.allocate(8).order(_config.getByteOrder()).putDouble(value).array();
        }

        /** 4 bytes as a float. */
        public float fromComp1(byte[] bytes) {
            return ByteBuffer.wrap(bytes).order(_config.getByteOrder()).getFloat();
        }

        /** 8 bytes as a double. */
        public double fromComp2(byte[] bytes) {
            return ByteBuffer.wrap(bytes).order(_config.getByteOrder()).getDouble();
        }
    }
}
