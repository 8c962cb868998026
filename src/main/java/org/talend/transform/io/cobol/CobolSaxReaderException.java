package org.talend.transform.io.cobol;

import org.xml.sax.SAXParseException;

/**
 * Any error that occur during the parsing of the source byte stream shall be exposed as a parse exception with the
 * current location.
 *
 * Most of the time, such errors are related to limitations in the cobol-to-avro conversion feature.
 *
 * As the Cobol schema is very tight, there seems to be few occasions to have read failures. However the parser can not
 * always be sure about a semantic meaning of a portion of byte stream considering it is compatible with the current
 * record layout.
 *
 * For instance, a signed number is stored in a DISPLAY field of type PIC 9(3) with SIGN TRAILING SEPARATE. So the last
 * byte can be either a digit [0-9] if it represents a positive number or a sign character [+/-]. The current cobol
 * machine implementation must do some extra check to ensure that the last byte is a [0-9] before reading it as a signed
 * number. But for now it is a limitation which is manifested with a sax parse exception.
 *
 */
public class CobolSaxReaderException extends SAXParseException {
    private static final long serialVersionUID = 1L;

    /**
     * Stays fixed at the reader's offset when the exception is built, even if the reader moves on.
     */
    private final long _offset;

    private final String _cobolLocation;

    public CobolSaxReaderException(final String msgId, final CobolSaxReader reader, final String cobolLocation,
            final String... args) {
        this(msgId, reader, null, cobolLocation, args);
    }

    public CobolSaxReaderException(final String msgId, final CobolSaxReader reader, final Exception e, final String cobolLocation,
            final String... args) {
        super(getMessage(msgId, reader, cobolLocation, args), reader, e);
        _offset = reader.getLongOffset();
        _cobolLocation = cobolLocation;
    }

    private static String getMessage(final String msgId, final CobolSaxReader reader, final String cobolLocation,
            final String... args) {
        // Message arguments are laid out as formatted offset, COBOL location, then the caller's
        // args. For example, two caller args give four entries, with the caller's at indexes 2 and
        // 3.
        final Object[] messageArgs = new String[args.length + 2];
        messageArgs[0] = reader.getFormattedLong(reader.getLongOffset());
        messageArgs[1] = cobolLocation;
        System.arraycopy(args, 0, messageArgs, 2, args.length);
        return Messages.getMessage(msgId, messageArgs);
    }

    public long getOffset() {
        return _offset;
    }

    public String getCobolLocation() {
        return _cobolLocation;
    }

}
