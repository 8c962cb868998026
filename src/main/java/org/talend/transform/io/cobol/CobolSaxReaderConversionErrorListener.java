/*
 * Adapts ConversionErrorListener to two string callbacks: each error and each warning is logged at
 * debug level and then passed to its own consumer, which the reader context uses to record the
 * error message or to collect the warning.
 */
package org.talend.transform.io.cobol;

import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.talend.transform.cobol.ConversionErrorListener;

public class CobolSaxReaderConversionErrorListener implements ConversionErrorListener {
    final private static Logger _log = LoggerFactory.getLogger(CobolSaxReaderConversionErrorListener.class);

    final private Consumer<String> _errorConsumer;
    final private Consumer<String> _warningConsumer;

    public CobolSaxReaderConversionErrorListener(Consumer<String> errorConsumer,
                                                 Consumer<String> warningConsumer) {
        _errorConsumer = errorConsumer;
        _warningConsumer = warningConsumer;
    }

    @Override
    public void error(String msg) {
        _log.debug("Fatal error while converting cobol data: " + msg);
        // What the consumer does with the error is left entirely to the caller.
        _errorConsumer.accept(msg);
    }

    @Override
    public void warning(String msg) {
        _log.debug("Warning while converting cobol data: " + msg);
        _warningConsumer.accept(msg);
    }
}
