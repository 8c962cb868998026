/*
 * Checks the COBOL writer against expected bytes, given as lowercase hex. One test writes the
 * sample customer records through the full host path in two encodings. The others drive a single
 * writer built over the six-field KINDS schema with ASCII settings. They feed it one primitive at
 * a time through the helper at the end, then check the bytes it wrote and its warnings. JUnit
 * builds a fresh instance for each test, so each test gets a fresh writer and an empty buffer.
 */
package org.talend.transform.io.cobol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.talend.transform.io.cobol.CobolTestSupport.CUSTOMER;
import static org.talend.transform.io.cobol.CobolTestSupport.CUSTOMERS_CP037;
import static org.talend.transform.io.cobol.CobolTestSupport.CUSTOMERS_JSON;
import static org.talend.transform.io.cobol.CobolTestSupport.config;
import static org.talend.transform.io.cobol.CobolTestSupport.hex;
import static org.talend.transform.io.cobol.CobolTestSupport.schema;
import static org.talend.transform.io.cobol.CobolTestSupport.write;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.avro.Schema;
import org.junit.Test;
import org.talend.transform.io.ObjectResult;
import org.talend.transform.io.SaxWriterEventInfo;
import org.talend.transform.io.SaxWriterException;

/** The writing job: the engine's events into COBOL bytes. */
public class CobolSaxWriterTest {

    /**
     * One field per kind of value: a 3-byte decimal with one decimal place, a 2-byte binary int, a
     * float, a 2-byte fixed, a 3-byte string, and a string with no cobol.size, which the writer
     * refuses.
     */
    private static final Schema KINDS = schema("{'type': 'record', 'name': 'R', 'fields': ["
            + "{'name': 'Z', 'type': {'type': 'string', 'logicalType': 'decimal', 'precision': 3, 'scale': 1,"
            + " 'cobol.size': 3}},"
            + "{'name': 'B', 'type': {'type': 'int', 'cobol.binary': true, 'cobol.size': 2}},"
            + "{'name': 'F', 'type': 'float'},"
            + "{'name': 'X', 'type': {'type': 'fixed', 'name': 'X', 'size': 2}},"
            + "{'name': 'S', 'type': {'type': 'string', 'cobol.size': 3}},"
            + "{'name': 'N', 'type': 'string'}]}");

    private final ByteArrayOutputStream _out = new ByteArrayOutputStream();

    /**
     * Writes straight into _out, so a test reads what was written from there; the cast gives
     * access to getWarnings.
     */
    private final CobolSaxWriter _writer = (CobolSaxWriter) new CobolSaxWriterFactory()
            .getWriter(config(KINDS, "US-ASCII"), KINDS, new HashMap<>(), new ObjectResult(_out));

    @Test
    public void writesEachFieldKindInEbcdicAndAscii() throws Exception {
        assertEquals(CUSTOMERS_CP037, hex(write(CUSTOMER, config(CUSTOMER, "Cp037"), CUSTOMERS_JSON)));
        // The same two records in ASCII: text and digits take ASCII codes, and multi-byte numbers
        // come out with their bytes in the reverse order of the Cp037 form, as the first four
        // bytes of each show.
        assertEquals("e9030000414c494345202020202020200123450d3030332e37353031324e2b303332350000904000000000"
                + "00105240c1013032412d3030303109990f412d3030303200500f35353531323334353637"
                + "ea030000424f422020202020202020200025000c3030302e3030303037422d303035300000a0bf00000000"
                + "0000544000ff3030626f6240782e6f726720",
                hex(write(CUSTOMER, config(CUSTOMER, "US-ASCII"), CUSTOMERS_JSON)));
    }

    @Test
    public void primitiveWithNoValueIsWrittenAsItsDefault() {
        for (String field : Arrays.asList("Z", "B", "F", "X", "S")) {
            primitive(field, null);
        }
        // Each field left empty takes its default at its own size: Z as three ASCII zeros
        // (303030), B as 2 zero bytes, F as 4, X as 2, and S as three spaces (202020), 14 bytes in
        // all.
        assertEquals("3030300000000000000000202020", hex(_out.toByteArray()));
    }

    @Test
    public void badValuesAreRefusedWithTheBundleMessage() {
        assertEquals("The value is not a decimal number",
                assertThrows(SaxWriterException.class, () -> primitive("Z", "1x")).getMessage());
        assertEquals("The schema gives no COBOL size: \"string\"",
                assertThrows(SaxWriterException.class, () -> primitive("N", "a")).getMessage());
        // 123.4 at scale 1 has the unscaled value 1234, four digits for a 3-digit field.
        assertEquals("Unable to convert to COBOL: Value 123.4 does not fit in 3 digits",
                assertThrows(SaxWriterException.class, () -> primitive("Z", "123.4")).getMessage());
        // Two unsigned bytes hold values below 65536, so 70000 is out of range.
        assertEquals("Unable to convert to COBOL: Value 70000 does not fit in 2 binary bytes",
                assertThrows(SaxWriterException.class, () -> primitive("B", "70000")).getMessage());
    }

    @Test
    public void stringCutToItsSizeIsWarning307() {
        primitive("S", "ABCDE");
        // Only the first three bytes, ASCII ABC, are kept; the cut is a warning, not an error, so
        // the write goes on and the bytes are still written.
        assertEquals("414243", hex(_out.toByteArray()));
        assertEquals(Arrays.asList("307: Value 'ABCDE' cut to 3 bytes"), _writer.getWarnings());
    }

    /**
     * Sends the events the engine would send for one field: start, then characters only when a
     * value is given, then end. A null value sends no characters, which is the default case tested
     * above.
     */
    private void primitive(String field, String value) {
        Schema schema = KINDS.getField(field).schema();
        SaxWriterEventInfo.ParentInfo parent = new SaxWriterEventInfo.ParentInfo(KINDS.getField(field));
        _writer.startPrimitive(schema, parent);
        if (value != null) {
            _writer.writePrimitive(schema, value.toCharArray(), 0, value.length(), parent);
        }
        _writer.endPrimitive(schema, parent);
    }
}
