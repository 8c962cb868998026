/*
 * Shared fixtures for the COBOL tests: the sample schema and records from the examples directory,
 * a way to build a configuration from settings, and helpers that run a writer or reader through
 * the same factories the engine uses. Writing returns the bytes. Reading returns a Recorder that
 * turns the reader's callbacks into one string, so a test can compare a whole read with a single
 * assertEquals.
 */
package org.talend.transform.io.cobol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.function.Consumer;

import javax.xml.transform.Source;

import org.apache.avro.Schema;
import org.talend.transform.io.ExampleHost;
import org.talend.transform.io.ObjectResult;
import org.talend.transform.io.ObjectSource;
import org.talend.transform.io.SaxContentHandler;
import org.talend.transform.io.config.CobolRepConfig;
import org.talend.transform.io.config.ElementIOConfig;
import org.xml.sax.SAXException;

/**
 * The sample of examples/, settings through the reader factory, and writing and reading as the
 * engine does.
 */
final class CobolTestSupport {

    /**
     * Loaded once in the static block below from paths relative to the working directory, so the
     * files resolve only when tests run from the directory that holds examples/.
     */
    static final Schema CUSTOMER;

    static final String CUSTOMERS_JSON;

    /** The two sample records in Cp037. */
    static final String CUSTOMERS_CP037 = "000003e9c1d3c9c3c5404040404040400123450df0f0f34bf7f5f0f1f2d54ef0f3f2f5"
            + "409000004052100000000000c101f0f2c160f0f0f0f109990fc160f0f0f0f200500ff5f5f5f1f2f3f4f5f6f7"
            + "000003eac2d6c24040404040404040400025000cf0f0f04bf0f0f0f0f7c260f0f0f5f0bfa00000405400000000"
            + "000000fff0f08296827ca74b96998740";

    static {
        try {
            CUSTOMER = new Schema.Parser().parse(new File("examples/customers.avsc"));
            CUSTOMERS_JSON = Files.readString(new File("examples/customers.json").toPath());
        } catch (IOException e) {
            // An unreadable file fails class initialization, and with it every test that touches
            // these constants.
            throw new IllegalStateException(e);
        }
    }

    private CobolTestSupport() {
    }

    /** A schema from JSON written with single quotes. */
    static Schema schema(String json) {
        // Lets tests write schemas inside Java strings without escaping; it also turns any
        // apostrophe meant inside a name or default into a double quote.
        return new Schema.Parser().parse(json.replace('\'', '"'));
    }

    static CobolConfiguration config(Schema schema, Consumer<CobolRepConfig> settings) {
        // Settings go onto a fresh CobolRepConfig before the reader factory turns it into the
        // configuration. The writer factory takes that same configuration, so reads and writes in
        // tests share one path.
        CobolRepConfig repConfig = new CobolRepConfig();
        settings.accept(repConfig);
        return (CobolConfiguration) new CobolSaxReaderFactory().getConfiguration(new ElementIOConfig(repConfig),
                schema);
    }

    static CobolConfiguration config(Schema schema, String encoding) {
        return config(schema, c -> c.setEncoding(encoding));
    }

    /** Writes the Avro JSON records through getWriter, as the example host does. */
    static byte[] write(Schema schema, CobolConfiguration config, String json) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The JSON is handed over as UTF-8 bytes; each call gets a fresh writer and a fresh
        // buffer.
        ExampleHost.write(schema, new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)),
                new CobolSaxWriterFactory().getWriter(config, schema, new HashMap<>(), new ObjectResult(out)));
        return out.toByteArray();
    }

    static String hex(byte[] bytes) {
        // Lowercase with no separators, the form of the expected strings in the tests.
        return HexFormat.of().formatHex(bytes);
    }

    static byte[] bytes(String hex) {
        // Takes that same form back; an odd length or a non-hex character makes HexFormat throw
        // IllegalArgumentException.
        return HexFormat.of().parseHex(hex);
    }

    static Recorder read(Schema schema, CobolConfiguration config, byte[] data) throws SAXException {
        return read(schema, config, new ObjectSource(data));
    }

    /** Reads through getReader, recording the events. */
    static Recorder read(Schema schema, CobolConfiguration config, Source source) throws SAXException {
        // The recorder holds the reader because characters asks it for the current offset; the
        // reader then sends every event of the source to that same recorder.
        Recorder recorder = new Recorder(
                (CobolSaxReader) new CobolSaxReaderFactory().getReader(config, schema, new HashMap<>()));
        recorder._reader.read(source, recorder);
        return recorder;
    }

    /**
     * Records the events as {@code <RECORD<FIELD@offset=value>>}, the offset being the reader's
     * when the value arrives.
     */
    static class Recorder implements SaxContentHandler {
        final CobolSaxReader _reader;

        /**
         * For a record R with a field F whose value abc arrives at offset 3, this holds
         * <R<F@3=abc>>; the element name is written only at its start, not again with the value.
         */
        final StringBuilder _events = new StringBuilder();

        Recorder(CobolSaxReader reader) {
            _reader = reader;
        }

        @Override
        public void startElement(String name) {
            _events.append('<').append(name);
        }

        @Override
        public void characters(String name, String value) {
            // The offset is read at the moment the value arrives, not when the element starts.
            _events.append('@').append(_reader.getLongOffset()).append('=').append(value);
        }

        @Override
        public void endElement(String name) {
            _events.append('>');
        }

        @Override
        public String toString() {
            return _events.toString();
        }
    }
}
