/*
 * Checks the COBOL representation's factories from outside: the ServiceLoader lookup of the
 * provider named "Cobol", the values a configuration reports with every setting on and with none
 * set, and the writer factory's handling of result kinds. Each writing test builds a US-ASCII
 * configuration over the one-field NAME schema and drives the writer through writeAB, so every
 * supported result must end up holding the same three characters. A result with no output stream
 * is refused by getWriter itself, before any event is sent.
 */
package org.talend.transform.io.cobol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.talend.transform.io.cobol.CobolTestSupport.config;
import static org.talend.transform.io.cobol.CobolTestSupport.schema;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ServiceLoader;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.apache.avro.Schema;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.talend.transform.io.ObjectResult;
import org.talend.transform.io.RepSaxFactoryProvider;
import org.talend.transform.io.SaxReaderFactory;
import org.talend.transform.io.SaxWriter;
import org.talend.transform.io.SaxWriterEventInfo;
import org.talend.transform.io.SaxWriterFactory;
import org.talend.transform.io.config.IOConfigException;

/** How the engine finds the representation, configures it and opens its output. */
public class CobolSaxFactoryTest {

    /**
     * One 3-byte string field, so a shorter value written into it shows up padded, as the "AB "
     * results below expect.
     */
    private static final Schema NAME = schema("{'type': 'record', 'name': 'R', 'fields': ["
            + "{'name': 'NAME', 'type': {'type': 'string', 'cobol.size': 3}}]}");

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    /**
     * The provider is found by its representation name, not by its class, and each factory is
     * built through its no-argument constructor, as the engine would do it.
     */
    @Test
    public void serviceLoaderFindsTheCobolProviderAndItsFactories() throws Exception {
        RepSaxFactoryProvider provider = ServiceLoader.load(RepSaxFactoryProvider.class).stream()
                .map(ServiceLoader.Provider::get).filter(p -> "Cobol".equals(p.getRepName())).findFirst().get();
        assertTrue(Class.forName(provider.getReaderFactoryClassName()).getDeclaredConstructor()
                .newInstance() instanceof SaxReaderFactory);
        assertTrue(Class.forName(provider.getWriterFactoryClassName()).getDeclaredConstructor()
                .newInstance() instanceof SaxWriterFactory);
    }

    @Test
    public void getConfigurationCarriesEachSetting() {
        // Turns on every boolean setting and sets a threshold other than the default, so that a
        // setting the configuration drops shows up as a false flag or a wrong count.
        CobolConfiguration all = config(NAME, c -> {
            c.setEncoding("Cp037");
            c.setTrimInput(true);
            c.setAllowSpacesForPackedDecimals(true);
            c.setPadDecimalsOnReadWithLeadingZeroes(true);
            c.setAllowAnyCharForDisplayDecimals(true);
            c.setAllowAnyCharForZonedDecimals(true);
            c.setAllowAnyCharForPackedDecimals(true);
            c.setLargeOccursErrorThreshold(7);
            c.setInputVariableBlockedFormat(true);
            c.setInputReplaceAllCRLFWithLF(true);
            c.setInputAcceptEarlyEndOfFile(true);
            c.setInputApplyDefaultChoiceStrategyToAllAlternatives(true);
            c.setUseDSELForExpressions(true);
        });
        assertEquals(Charset.forName("Cp037"), all.getCharset());
        // The byte order expected here with Cp037 is big-endian, while the US-ASCII configuration
        // below expects little-endian.
        assertEquals(ByteOrder.BIG_ENDIAN, all.getByteOrder());
        assertEquals(7, all.getLargeOccursErrorThreshold());
        // All 11 flags read back as true, in the order flags lists them.
        assertEquals(Collections.nCopies(11, true), flags(all));

        // With only the encoding given, the expected defaults are a threshold of 1000 and all 11
        // flags false.
        CobolConfiguration ascii = config(NAME, "US-ASCII");
        assertEquals(StandardCharsets.US_ASCII, ascii.getCharset());
        assertEquals(ByteOrder.LITTLE_ENDIAN, ascii.getByteOrder());
        assertEquals(1000, ascii.getLargeOccursErrorThreshold());
        assertEquals(Collections.nCopies(11, false), flags(ascii));

        // No encoding at all falls back to the JVM's default charset.
        assertEquals(Charset.defaultCharset(), config(NAME, c -> { }).getCharset());
    }

    /**
     * Gathers the 11 boolean settings in the order of the setter calls above; the threshold is
     * left out because it is a number.
     */
    private static List<Boolean> flags(CobolConfiguration c) {
        return Arrays.asList(c.isTrimInput(), c.isAllowSpacesForPackedDecimals(),
                c.isPadDecimalsOnReadWithLeadingZeroes(), c.isAllowAnyCharForDisplayDecimals(),
                c.isAllowAnyCharForZonedDecimals(), c.isAllowAnyCharForPackedDecimals(),
                c.getInputVariableBlockedFormat(), c.isInputReplaceAllCRLFWithLF(), c.isInputAcceptEarlyEndOfFile(),
                c.isInputApplyDefaultChoiceStrategyToAllAlternatives(), c.useDSELForExpressions());
    }

    @Test
    public void getWriterWritesIntoEachSupportedResult() throws Exception {
        StringWriter objectWriter = new StringWriter();
        StringWriter streamWriter = new StringWriter();
        OutputStream objectStream = new ByteArrayOutputStream();
        OutputStream streamStream = new ByteArrayOutputStream();
        // The file result is named by its URI string, so the factory has to open the file itself.
        File file = _folder.newFile();

        writeAB(new ObjectResult(objectWriter));
        writeAB(new ObjectResult(objectStream));
        writeAB(new StreamResult(streamStream));
        writeAB(new StreamResult(file.toURI().toString()));
        writeAB(new StreamResult(streamWriter));

        // Each result holds "AB " because the two written characters are padded to the field's 3
        // bytes; the file is read back after writeAB has returned, that is, after endWriter.
        assertEquals(Arrays.asList("AB ", "AB ", "AB ", "AB ", "AB "),
                Arrays.asList(objectWriter.toString(), objectStream.toString(), streamStream.toString(),
                        Files.readString(file.toPath()), streamWriter.toString()));
    }

    private void writeAB(Result result) {
        // A fresh writer for each result, so no output is shared between the five cases.
        SaxWriter writer = new CobolSaxWriterFactory().getWriter(config(NAME, "US-ASCII"), NAME, new HashMap<>(),
                result);
        Schema name = NAME.getField("NAME").schema();
        SaxWriterEventInfo.ParentInfo parent = new SaxWriterEventInfo.ParentInfo(NAME.getField("NAME"));
        writer.startWriter();
        writer.startPrimitive(name, parent);
        // The value is passed as a char range, offset 0 and length 2, not as a String.
        writer.writePrimitive(name, "AB".toCharArray(), 0, 2, parent);
        writer.endPrimitive(name, parent);
        // Ends the writing; the test reads the outputs only after this call.
        writer.endWriter();
    }

    @Test
    public void resultWithNoStreamIsRefused() {
        // An Integer gives the result no stream to write to; the system id "out" is set so the
        // message can name the result.
        ObjectResult result = new ObjectResult(42);
        result.setSystemId("out");
        IOConfigException e = assertThrows(IOConfigException.class,
                () -> new CobolSaxWriterFactory().getWriter(config(NAME, "US-ASCII"), NAME, new HashMap<>(), result));
        assertEquals("Unsupported result out: it gives no output stream", e.getMessage());
    }
}
