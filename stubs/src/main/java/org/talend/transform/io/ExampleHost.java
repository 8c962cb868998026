/*
 * Plays the part of the data-transform engine that loads this plug-in, so that it can be run here;
 * not part of the project.
 */
package org.talend.transform.io;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.ServiceLoader;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avro.Schema;
import org.apache.avro.generic.GenericData;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.generic.GenericFixed;
import org.apache.avro.generic.GenericRecord;
import org.apache.avro.io.Decoder;
import org.apache.avro.io.DecoderFactory;
import org.talend.transform.io.config.CobolRepConfig;
import org.talend.transform.io.config.ElementIOConfig;

/**
 * {@code read SCHEMA DATA [setting=value...]} prints the COBOL records of DATA as XML;
 * {@code write SCHEMA JSON DATA [setting=value...]} writes the Avro JSON records of JSON as COBOL
 * bytes into DATA. Settings are those of CobolRepConfig, e.g. encoding=Cp037.
 */
public class ExampleHost {

    /** Runs one command; an error is printed and exits with 1. */
    public static void main(String[] args) {
        boolean read = args.length >= 3 && "read".equals(args[0]);
        if (!read && !(args.length >= 4 && "write".equals(args[0]))) {
            System.err.println("usage: read SCHEMA DATA [setting=value...]\n"
                    + "       write SCHEMA JSON DATA [setting=value...]");
            System.exit(2);
        }
        try {
            Schema schema = new Schema.Parser().parse(new File(args[1]));
            ElementIOConfig ioConfig = new ElementIOConfig(settings(args, read ? 3 : 4));
            RepSaxFactoryProvider provider = ServiceLoader.load(RepSaxFactoryProvider.class).stream()
                    .map(ServiceLoader.Provider::get).filter(p -> "Cobol".equals(p.getRepName())).findFirst()
                    .orElseThrow();
            if (read) {
                SaxReaderFactory factory = (SaxReaderFactory) Class.forName(provider.getReaderFactoryClassName())
                        .getDeclaredConstructor().newInstance();
                SaxReader reader = factory.getReader(factory.getConfiguration(ioConfig, schema), schema,
                        new HashMap<>());
                reader.read(new StreamSource(new File(args[2])), new XmlPrinter(reader));
            } else {
                SaxWriterFactory factory = (SaxWriterFactory) Class.forName(provider.getWriterFactoryClassName())
                        .getDeclaredConstructor().newInstance();
                SaxWriter writer = factory.getWriter(factory.getConfiguration(ioConfig, schema), schema,
                        new HashMap<>(), new StreamResult(new File(args[3])));
                write(schema, new FileInputStream(args[2]), writer);
            }
        } catch (Exception e) {
            System.err.println("error: " + e);
            System.exit(1);
        }
    }

    /** The settings given as name=value, set on a CobolRepConfig through its setters. */
    private static CobolRepConfig settings(String[] args, int from) throws Exception {
        CobolRepConfig config = new CobolRepConfig();
        for (int i = from; i < args.length; i++) {
            String[] setting = args[i].split("=", 2);
            String setter = "set" + Character.toUpperCase(setting[0].charAt(0)) + setting[0].substring(1);
            Method method = null;
            for (Method m : CobolRepConfig.class.getMethods()) {
                method = m.getName().equals(setter) ? m : method;
            }
            if (method == null || setting.length < 2) {
                throw new IllegalArgumentException("unknown setting " + args[i]);
            }
            Class<?> type = method.getParameterTypes()[0];
            method.invoke(config, type == boolean.class ? Boolean.parseBoolean(setting[1])
                    : type == int.class ? Integer.valueOf(setting[1]) : setting[1]);
        }
        return config;
    }

    /** Reads the JSON records and hands each to the writer. */
    public static void write(Schema schema, InputStream json, SaxWriter writer) throws Exception {
        GenericDatumReader<Object> datumReader = new GenericDatumReader<>(schema);
        Decoder decoder = DecoderFactory.get().jsonDecoder(schema, json);
        writer.startWriter();
        try {
            while (true) {
                Object record;
                try {
                    record = datumReader.read(null, decoder);
                } catch (EOFException e) {
                    break;
                }
                walk(writer, schema, record, new SaxWriterEventInfo.ParentInfo(null));
            }
        } finally {
            writer.endWriter();
            json.close();
        }
    }

    /** The writer's events for a value, along its schema. */
    private static void walk(SaxWriter writer, Schema schema, Object value, SaxWriterEventInfo.ParentInfo parent) {
        switch (schema.getType()) {
        case RECORD:
            writer.startRecord(schema, parent);
            for (Schema.Field field : schema.getFields()) {
                walk(writer, field.schema(), ((GenericRecord) value).get(field.pos()),
                        new SaxWriterEventInfo.ParentInfo(field));
            }
            writer.endRecord(schema, parent);
            break;
        case ARRAY:
            writer.startDimension(schema, parent);
            for (Object item : (Iterable<?>) value) {
                walk(writer, schema.getElementType(), item, parent);
            }
            writer.endDimension(schema, parent);
            break;
        case UNION:
            walk(writer, schema.getTypes().get(GenericData.get().resolveUnion(schema, value)), value, parent);
            break;
        default:
            writer.startPrimitive(schema, parent);
            if (value != null) {
                char[] text = (value instanceof GenericFixed ? HexFormat.of().formatHex(((GenericFixed) value).bytes())
                        : value instanceof ByteBuffer ? HexFormat.of().formatHex(((ByteBuffer) value).array())
                        : value.toString()).toCharArray();
                writer.writePrimitive(schema, text, 0, text.length, parent);
            }
            writer.endPrimitive(schema, parent);
            break;
        }
    }

    /** Prints the events as indented XML. */
    private static class XmlPrinter implements SaxContentHandler {
        private final SaxReader _reader;

        private int _depth;

        private boolean _open;

        XmlPrinter(SaxReader reader) {
            _reader = reader;
        }

        @Override
        public void startElement(String name) {
            System.out.print((_open ? "\n" : "") + "  ".repeat(_depth) + "<" + _reader.getXmlNamespacePrefix() + ":"
                    + name + (_depth == 0 ? " xmlns:" + _reader.getXmlNamespacePrefix() + "=\""
                            + _reader.getXmlNamespace() + "\"" : "") + ">");
            _open = true;
            _depth++;
        }

        @Override
        public void characters(String name, String value) {
            System.out.print(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }

        @Override
        public void endElement(String name) {
            _depth--;
            System.out.println((_open ? "" : "  ".repeat(_depth)) + "</" + _reader.getXmlNamespacePrefix() + ":"
                    + name + ">");
            _open = false;
        }
    }
}
