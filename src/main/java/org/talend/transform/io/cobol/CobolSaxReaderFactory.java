/*
 * Turns the COBOL representation settings of an element into a CobolConfiguration and builds a
 * CobolSaxReader from it. getReader casts its config argument, so it expects the object that
 * getConfiguration returned. The schema argument is unused by getConfiguration.
 */
package org.talend.transform.io.cobol;

import java.nio.charset.Charset;
import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxReader;
import org.talend.transform.io.SaxReaderFactory;
import org.talend.transform.io.config.CobolRepConfig;
import org.talend.transform.io.config.ElementIOConfig;

public class CobolSaxReaderFactory implements SaxReaderFactory {

    @Override
    public RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema) {
        // A representation config of any other class makes this cast throw ClassCastException.
        CobolRepConfig repConfig = (CobolRepConfig) elemIOConfig.getRepConfig();

        // With no encoding the platform default charset is used; an unknown or unsupported name
        // makes Charset.forName throw, and the same encoding name also sets the byte order.
        return new CobolConfiguration()
                .setCharset(repConfig.getEncoding() == null ? Charset.defaultCharset()
                        : Charset.forName(repConfig.getEncoding()))
                .setByteOrder(repConfig.getEncoding())
                .setTrimInput(repConfig.isTrimInput())
                .setAllowSpacesForPackedDecimals(repConfig.getAllowSpacesForPackedDecimals())
                .setPadDecimalsOnReadWithLeadingZeroes(repConfig.getPadDecimalsOnReadWithLeadingZeroes())
                .setAllowAnyCharForDisplayDecimals(repConfig.getAllowAnyCharForDisplayDecimals())
                .setAllowAnyCharForZonedDecimals(repConfig.getAllowAnyCharForZonedDecimals())
                .setAllowAnyCharForPackedDecimals(repConfig.getAllowAnyCharForPackedDecimals())
                .setLargeOccursErrorThreshold(repConfig.getLargeOccursErrorThreshold())
                .setInputVariableBlockedFormat(repConfig.getInputVariableBlockedFormat())
                .setInputReplaceAllCRLFWithLF(repConfig.getInputReplaceAllCRLFWithLF())
                .setInputAcceptEarlyEndOfFile(repConfig.getInputAcceptEarlyEndOfFile())
                .setInputApplyDefaultChoiceStrategyToAllAlternatives(repConfig.getInputApplyDefaultChoiceStrategyToAllAlternatives())
                .setUseDSELForExpressions(repConfig.useDSELForExpressions());
    }

    @Override
    public SaxReader getReader(RepConfiguration config, Schema schema, Map<String, Object> executionProperties) {
        // The reader's SAX events are given this fixed namespace and the prefix Cobol.
        return new CobolSaxReader(schema, (CobolConfiguration) config)
                .setXmlNamespace("urn:valtano:rep:cobol").setXmlNamespacePrefix("Cobol");
    }
}
