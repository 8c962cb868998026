/*
 * Holds the reader-side options for COBOL data on top of the converter settings inherited from
 * CobolConverterConfiguration, and exposes them through RepConfiguration. Every setter returns the
 * same instance so that options can be chained in one expression. The overrides at the end narrow
 * the inherited setters' return type so that such a chain stays typed as CobolConfiguration. The
 * boolean options start false, the OCCURS threshold starts at 1000, and no value is validated
 * here.
 */
package org.talend.transform.io.cobol;

import java.nio.ByteOrder;
import java.nio.charset.Charset;

import org.talend.transform.cobol.CobolConverterConfiguration;
import org.talend.transform.io.RepConfiguration;

public class CobolConfiguration extends CobolConverterConfiguration
                                implements RepConfiguration
{
    /**
     * Initial value of the OCCURS threshold field, matching the default stated on its getter.
     */
    private static final int DEFAULT_LARGE_OCCURS_ERROR_THRESHOLD = 1000;

    /**
     * These boolean fields rely on Java's false default, so a new configuration has every input
     * option off until a setter enables it.
     */
    private boolean _padDecimalsOnReadWithLeadingZeroes;
    private int _largeOccursErrorThreshold = DEFAULT_LARGE_OCCURS_ERROR_THRESHOLD;
    private boolean _inputVariableBlockedFormat;
    private boolean _trimInput;
    private boolean _inputReplaceAllCRLFWithLF;
    private boolean _inputAcceptEarlyEndOfFile;
    private boolean _inputApplyDefaultChoiceStrategyToAllAlternatives;

    /**
     * Read through useDSELForExpressions(), which does not follow the is/get naming used by the
     * other flags.
     */
    private boolean _useDSELForExpressions;

    //---------------------------------------------------------------------
    /**
     * Whether decimal values read from the input are padded with leading
     * zeroes (default is 'false').
     */
    public boolean isPadDecimalsOnReadWithLeadingZeroes() {
        return _padDecimalsOnReadWithLeadingZeroes;
    }

    /**
     * Returns this rather than void so that calls like
     * config.setTrimInput(true).setLargeOccursErrorThreshold(500) can be chained.
     */
    public CobolConfiguration setPadDecimalsOnReadWithLeadingZeroes( boolean padDecimalsOnReadWithLeadingZeroes ) {
        _padDecimalsOnReadWithLeadingZeroes = padDecimalsOnReadWithLeadingZeroes;
        return this;
    }



    //---------------------------------------------------------------------
    /**
     * Threshold on the size of an OCCURS clause when doing a read
     * (default is 1000).
     */
    public int getLargeOccursErrorThreshold() {
        return _largeOccursErrorThreshold;
    }

    /**
     * Stores any int without a check, including zero or negative values; what those mean is left
     * to the code that reads the threshold.
     */
    public CobolConfiguration setLargeOccursErrorThreshold(int largeOccursErrorThreshold) {
        _largeOccursErrorThreshold = largeOccursErrorThreshold;
        return this;
    }

    //-----------------------------------------------------------------
    /**
     * If the binary input is in variable blocked format
     * the resulting stream is un-blocked before being processed.
     */
    public boolean getInputVariableBlockedFormat() {
        return _inputVariableBlockedFormat;
    }

    /**
     * Consulted by BytesStreamFactory.create, which adds DWBytesStream layers over the input when
     * this is true.
     */
    public CobolConfiguration setInputVariableBlockedFormat(boolean inputVariableBlockedFormat) {
        _inputVariableBlockedFormat = inputVariableBlockedFormat;
        return this;
    }



    //---------------------------------------------------------------------
    /**
     * Trim spaces from strings returned from the input.
     */
    public boolean isTrimInput() {
        return _trimInput;
    }

    public CobolConfiguration setTrimInput(boolean trimInput) {
        _trimInput = trimInput;
        return this;
    }

    //---------------------------------------------------------------------
    /**
     * Replace occurences of CRLF with simple LF before decoding the input.
     */
    public boolean isInputReplaceAllCRLFWithLF() {
        return _inputReplaceAllCRLFWithLF;
    }

    /**
     * Consulted by BytesStreamFactory.create to pick CRLFtoLFBytesStream instead of a plain
     * InputBytesStream.
     */
    public CobolConfiguration setInputReplaceAllCRLFWithLF(boolean inputReplaceAllCRLFWithLF) {
        _inputReplaceAllCRLFWithLF = inputReplaceAllCRLFWithLF;
        return this;
    }

    /**
     * Defaults to false; like the other flags in this class, it is only stored and returned here.
     */
    public boolean isInputAcceptEarlyEndOfFile() {
        return _inputAcceptEarlyEndOfFile;
    }

    public CobolConfiguration setInputAcceptEarlyEndOfFile(boolean inputAcceptEarlyEndOfFile) {
        _inputAcceptEarlyEndOfFile = inputAcceptEarlyEndOfFile;
        return this;
    }


    /**
     * Defaults to false and is returned exactly as it was last set.
     */
    public boolean isInputApplyDefaultChoiceStrategyToAllAlternatives() {
        return _inputApplyDefaultChoiceStrategyToAllAlternatives;
    }

    public CobolConfiguration setInputApplyDefaultChoiceStrategyToAllAlternatives(
            boolean inputApplyDefaultChoiceStrategyToAllAlternatives) {
        _inputApplyDefaultChoiceStrategyToAllAlternatives = inputApplyDefaultChoiceStrategyToAllAlternatives;
        return this;
    }

    public boolean useDSELForExpressions() {
        return _useDSELForExpressions;
    }

    public CobolConfiguration setUseDSELForExpressions(boolean useDSELForExpressions) {
        _useDSELForExpressions = useDSELForExpressions;
        return this;
    }

    //---------------------------------------------------------------------
    // Override super class setter methods so that the chaining results in
    // CobolConfiguration objects returned.
    @Override
    public CobolConfiguration setCharset(Charset charset) {
        // Covariant override: the cast relies on the superclass setter returning this same object,
        // so a chain continuing after setCharset still reaches the CobolConfiguration setters.
        return (CobolConfiguration) super.setCharset( charset );
    }

    @Override
    public CobolConfiguration setByteOrder(ByteOrder byteOrder) {
        return (CobolConfiguration) super.setByteOrder(byteOrder);
    }

    /**
     * The String variant of the byte order setter is overridden for the same chaining reason as
     * the ByteOrder variant.
     */
    @Override
    public CobolConfiguration setByteOrder( String byteOrderStr )
    {
        return (CobolConfiguration) super.setByteOrder(byteOrderStr);
    }

    @Override
    public CobolConfiguration setAllowSpacesForPackedDecimals( boolean allowSpacesForPackedDecimals ) {
        return (CobolConfiguration) super.setAllowSpacesForPackedDecimals(allowSpacesForPackedDecimals);
    }

    @Override
    public CobolConfiguration setAllowAnyCharForDisplayDecimals( boolean allowAnyCharForDisplayDecimals ) {
        return (CobolConfiguration) super.setAllowAnyCharForDisplayDecimals(allowAnyCharForDisplayDecimals);
    }

    @Override
    public CobolConfiguration setAllowAnyCharForZonedDecimals(boolean allowAnyCharForZonedDecimals) {
        return (CobolConfiguration) super.setAllowAnyCharForZonedDecimals(allowAnyCharForZonedDecimals);
    }

    /**
     * The decimal leniency setters follow the same pattern: they delegate storage to the
     * superclass and only narrow the returned type.
     */
    @Override
    public CobolConfiguration setAllowAnyCharForPackedDecimals(boolean allowAnyCharForPackedDecimals) {
        return (CobolConfiguration) super.setAllowAnyCharForPackedDecimals(allowAnyCharForPackedDecimals);
    }

}
