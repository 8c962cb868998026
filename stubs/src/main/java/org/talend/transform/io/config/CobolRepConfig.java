/*
 * Stand-in for the data-transform engine that loads this plug-in; not part of the project.
 */
package org.talend.transform.io.config;

/**
 * Settings of the Cobol representation, as the engine keeps them: a getter and a setter for each.
 * The encoding is null and the large occurs threshold 1000 by default.
 */
public class CobolRepConfig {
    private String _encoding;
    private boolean _trimInput;
    private boolean _allowSpacesForPackedDecimals;
    private boolean _padDecimalsOnReadWithLeadingZeroes;
    private boolean _allowAnyCharForDisplayDecimals;
    private boolean _allowAnyCharForZonedDecimals;
    private boolean _allowAnyCharForPackedDecimals;
    private int _largeOccursErrorThreshold = 1000;
    private boolean _inputVariableBlockedFormat;
    private boolean _inputReplaceAllCRLFWithLF;
    private boolean _inputAcceptEarlyEndOfFile;
    private boolean _inputApplyDefaultChoiceStrategyToAllAlternatives;
    private boolean _useDSELForExpressions;

    /** The encoding setting. */
    public String getEncoding() {
        return _encoding;
    }

    /** Sets the encoding setting. */
    public void setEncoding(String encoding) {
        _encoding = encoding;
    }

    /** The trimInput setting. */
    public boolean isTrimInput() {
        return _trimInput;
    }

    /** Sets the trimInput setting. */
    public void setTrimInput(boolean trimInput) {
        _trimInput = trimInput;
    }

    /** The allowSpacesForPackedDecimals setting. */
    public boolean getAllowSpacesForPackedDecimals() {
        return _allowSpacesForPackedDecimals;
    }

    /** Sets the allowSpacesForPackedDecimals setting. */
    public void setAllowSpacesForPackedDecimals(boolean allowSpacesForPackedDecimals) {
        _allowSpacesForPackedDecimals = allowSpacesForPackedDecimals;
    }

    /** The padDecimalsOnReadWithLeadingZeroes setting. */
    public boolean getPadDecimalsOnReadWithLeadingZeroes() {
        return _padDecimalsOnReadWithLeadingZeroes;
    }

    /** Sets the padDecimalsOnReadWithLeadingZeroes setting. */
    public void setPadDecimalsOnReadWithLeadingZeroes(boolean padDecimalsOnReadWithLeadingZeroes) {
        _padDecimalsOnReadWithLeadingZeroes = padDecimalsOnReadWithLeadingZeroes;
    }

    /** The allowAnyCharForDisplayDecimals setting. */
    public boolean getAllowAnyCharForDisplayDecimals() {
        return _allowAnyCharForDisplayDecimals;
    }

    /** Sets the allowAnyCharForDisplayDecimals setting. */
    public void setAllowAnyCharForDisplayDecimals(boolean allowAnyCharForDisplayDecimals) {
        _allowAnyCharForDisplayDecimals = allowAnyCharForDisplayDecimals;
    }

    /** The allowAnyCharForZonedDecimals setting. */
    public boolean getAllowAnyCharForZonedDecimals() {
        return _allowAnyCharForZonedDecimals;
    }

    /** Sets the allowAnyCharForZonedDecimals setting. */
    public void setAllowAnyCharForZonedDecimals(boolean allowAnyCharForZonedDecimals) {
        _allowAnyCharForZonedDecimals = allowAnyCharForZonedDecimals;
    }

    /** The allowAnyCharForPackedDecimals setting. */
    public boolean getAllowAnyCharForPackedDecimals() {
        return _allowAnyCharForPackedDecimals;
    }

    /** Sets the allowAnyCharForPackedDecimals setting. */
    public void setAllowAnyCharForPackedDecimals(boolean allowAnyCharForPackedDecimals) {
        _allowAnyCharForPackedDecimals = allowAnyCharForPackedDecimals;
    }

    /** The largeOccursErrorThreshold setting. */
    public int getLargeOccursErrorThreshold() {
        return _largeOccursErrorThreshold;
    }

    /** Sets the largeOccursErrorThreshold setting. */
    public void setLargeOccursErrorThreshold(int largeOccursErrorThreshold) {
        _largeOccursErrorThreshold = largeOccursErrorThreshold;
    }

    /** The inputVariableBlockedFormat setting. */
    public boolean getInputVariableBlockedFormat() {
        return _inputVariableBlockedFormat;
    }

    /** Sets the inputVariableBlockedFormat setting. */
    public void setInputVariableBlockedFormat(boolean inputVariableBlockedFormat) {
        _inputVariableBlockedFormat = inputVariableBlockedFormat;
    }

    /** The inputReplaceAllCRLFWithLF setting. */
    public boolean getInputReplaceAllCRLFWithLF() {
        return _inputReplaceAllCRLFWithLF;
    }

    /** Sets the inputReplaceAllCRLFWithLF setting. */
    public void setInputReplaceAllCRLFWithLF(boolean inputReplaceAllCRLFWithLF) {
        _inputReplaceAllCRLFWithLF = inputReplaceAllCRLFWithLF;
    }

    /** The inputAcceptEarlyEndOfFile setting. */
    public boolean getInputAcceptEarlyEndOfFile() {
        return _inputAcceptEarlyEndOfFile;
    }

    /** Sets the inputAcceptEarlyEndOfFile setting. */
    public void setInputAcceptEarlyEndOfFile(boolean inputAcceptEarlyEndOfFile) {
        _inputAcceptEarlyEndOfFile = inputAcceptEarlyEndOfFile;
    }

    /** The inputApplyDefaultChoiceStrategyToAllAlternatives setting. */
    public boolean getInputApplyDefaultChoiceStrategyToAllAlternatives() {
        return _inputApplyDefaultChoiceStrategyToAllAlternatives;
    }

    /** Sets the inputApplyDefaultChoiceStrategyToAllAlternatives setting. */
    public void setInputApplyDefaultChoiceStrategyToAllAlternatives(boolean inputApplyDefaultChoiceStrategyToAllAlternatives) {
        _inputApplyDefaultChoiceStrategyToAllAlternatives = inputApplyDefaultChoiceStrategyToAllAlternatives;
    }

    /** The useDSELForExpressions setting. */
    public boolean useDSELForExpressions() {
        return _useDSELForExpressions;
    }

    /** Sets the useDSELForExpressions setting. */
    public void setUseDSELForExpressions(boolean useDSELForExpressions) {
        _useDSELForExpressions = useDSELForExpressions;
    }
}
