/*
 * Records one non-fatal reading warning as a message id, its Avro and Cobol locations and message
 * arguments, all set once in the constructor and only read back through getters.
 */
package org.talend.transform.io.cobol;

public class CobolSaxReaderWarning {
    private final String _msgId;

    private final String _avroLocation;

    private final String _cobolLocation;

    private final String[] _args;

    public CobolSaxReaderWarning(final String msg, final String avroLocation, final String cobolLocation,
            final String... args) {
        // The msg argument is kept as the message id that getMsgId returns.
        _msgId = msg;
        _avroLocation = avroLocation;
        _cobolLocation = cobolLocation;
        // Keeps the varargs array itself, so a caller passing an existing array shares it with
        // getArgs.
        _args = args;
    }

    public String getMsgId() {
        return _msgId;
    }

    public String getAvroLocation() {
        return _avroLocation;
    }

    public String getCobolLocation() {
        return _cobolLocation;
    }

    public String[] getArgs() {
        return _args;
    }

}
