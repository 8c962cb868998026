/*
 * Runs the reader end to end through CobolTestSupport.read, which returns a Recorder whose text
 * shows each element as name, @ start offset and converted text, nested as the events arrive. The
 * tests cover each field kind, OCCURS by count and by dependingOn, REDEFINES branch choice with
 * its warnings, conversion and early-end errors, trimming and decimal padding, CRLF replacement,
 * variable blocked input, and the kinds of source accepted or refused. Error cases compare the
 * full exception message, which begins with the offset in decimal and hex and the COBOL location.
 */
package org.talend.transform.io.cobol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.talend.transform.io.cobol.CobolTestSupport.CUSTOMER;
import static org.talend.transform.io.cobol.CobolTestSupport.CUSTOMERS_CP037;
import static org.talend.transform.io.cobol.CobolTestSupport.bytes;
import static org.talend.transform.io.cobol.CobolTestSupport.config;
import static org.talend.transform.io.cobol.CobolTestSupport.read;
import static org.talend.transform.io.cobol.CobolTestSupport.schema;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.apache.avro.Schema;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.talend.transform.io.ObjectSource;
import org.xml.sax.SAXException;

/** The reading job: COBOL bytes into element events. */
public class CobolSaxReaderTest {

    private static final Schema TWO_CHARS = schema("{'type': 'record', 'name': 'R', 'fields': ["
            + "{'name': 'A', 'type': {'type': 'string', 'cobol.size': 2}}]}");

    /**
     * N is a one-digit decimal whose value sizes D through '/R/N', while C always has 2 items.
     */
    private static final Schema OCCURS = schema("{'type': 'record', 'name': 'R', 'fields': ["
            + "{'name': 'N', 'type': {'type': 'string', 'logicalType': 'decimal', 'precision': 1, 'scale': 0,"
            + " 'cobol.size': 1}},"
            + "{'name': 'C', 'type': {'type': 'array', 'cobol.occurs': 2,"
            + " 'items': {'type': 'string', 'cobol.size': 1}}},"
            + "{'name': 'D', 'type': {'type': 'array', 'cobol.dependingOn': '/R/N',"
            + " 'items': {'type': 'string', 'cobol.size': 1}}}]}");

    // A fails on its packed field after a lenient warning, B reads with a lenient warning.
    private static final Schema REDEFINES = schema("{'type': 'record', 'name': 'R', 'fields': ["
            + "{'name': 'U', 'type': ["
            + "{'type': 'record', 'name': 'A', 'fields': ["
            + "{'name': 'Z', 'type': {'type': 'string', 'logicalType': 'decimal', 'cobol.size': 1}},"
            + "{'name': 'P', 'type': {'type': 'string', 'logicalType': 'decimal', 'cobol.decimalType': 'PACKED',"
            + " 'cobol.size': 1}}]},"
            + "{'type': 'record', 'name': 'B', 'fields': ["
            + "{'name': 'D', 'type': {'type': 'string', 'logicalType': 'decimal', 'cobol.decimalType': 'DISPLAY',"
            + " 'cobol.size': 1}},"
            + "{'name': 'T', 'type': {'type': 'string', 'cobol.size': 1}}]}]}]}");

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    public void readsEachFieldKindWithOffsets() throws Exception {
        // The second CUSTOMER starts at offset 79, so the first record takes 79 bytes; names keep
        // their trailing spaces because trimming is off, and the second record's ORDER_COUNT of 0
        // comes with no ORDERS elements.
        assertEquals("<CUSTOMER<CUST_ID@0=1001><CUST_NAME@4=ALICE       ><BALANCE@16=-1234.50><RATE@20=3.75>"
                + "<DELTA@26=-12.5><ADJUST@30=3.25><SCORE@35=4.5><WEIGHT@39=72.25><FLAGS@47=C101>"
                + "<ORDER_COUNT@49=2><ORDERS<ORDER_NO@51=A-0001><AMOUNT@57=99.90>>"
                + "<ORDERS<ORDER_NO@60=A-0002><AMOUNT@66=5.00>><CONTACT<PHONE<NUMBER@69=5551234567>>>>"
                + "<CUSTOMER<CUST_ID@79=1002><CUST_NAME@83=BOB         ><BALANCE@95=250.00><RATE@99=0.00>"
                + "<DELTA@105=7.2><ADJUST@109=-0.50><SCORE@114=-1.25><WEIGHT@118=80.0><FLAGS@126=00FF>"
                + "<ORDER_COUNT@128=0><CONTACT<EMAIL<ADDRESS@130=bob@x.org >>>>",
                read(CUSTOMER, config(CUSTOMER, "Cp037"), bytes(CUSTOMERS_CP037)).toString());
    }

    @Test
    public void occursByCountAndDependingOn() throws Exception {
        byte[] data = "2abxy".getBytes(StandardCharsets.US_ASCII);
        // N reads 2 at offset 0, C takes a and b at 1 and 2, and D reads N's value as its count,
        // taking x and y at 3 and 4.
        assertEquals("<R<N@0=2><C@1=a><C@2=b><D@3=x><D@4=y>>", read(OCCURS, config(OCCURS, "US-ASCII"), data).toString());

        // C's fixed count of 2 is above the threshold 1; the offset is 0 because the last read, of
        // N, started there.
        assertEquals("At offset 0 (0x0), /R/C: OCCURS count 2 is above the threshold 1",
                assertThrows(CobolSaxReaderException.class, () -> read(OCCURS, config(OCCURS, c -> {
                    c.setEncoding("US-ASCII");
                    c.setLargeOccursErrorThreshold(1);
                }), data)).getMessage());

        // '/R/M' names no field read before, so the count is null and refused; the offset is 2,
        // where C's second item was read.
        Schema missing = schema(OCCURS.toString().replace("/R/N", "/R/M"));
        assertEquals("At offset 2 (0x2), /R/D: invalid OCCURS count null",
                assertThrows(CobolSaxReaderException.class,
                        () -> read(missing, config(missing, "US-ASCII"), data)).getMessage());
    }

    @Test
    public void redefinesTakesTheFirstBranchThatReads() throws Exception {
        byte[] data = "xy".getBytes(StandardCharsets.US_ASCII);
        // Branch A fails on P, which has no lenient setting; branch B then reads, with D accepted
        // only because any char is allowed for DISPLAY decimals.
        CobolTestSupport.Recorder recorder = read(REDEFINES, config(REDEFINES, c -> {
            c.setEncoding("US-ASCII");
            c.setAllowAnyCharForZonedDecimals(true);
            c.setAllowAnyCharForDisplayDecimals(true);
        }), data);
        // B gives T but no D element, since readPrimitive emits nothing when D's lenient
        // conversion returns no value.
        assertEquals("<R<U<B<T@1=y>>>>", recorder.toString());
        // Only one warning is kept: the one from branch A goes when that branch is given up.
        assertEquals(1, recorder._reader.getWarnings().size());
        CobolSaxReaderWarning warning = recorder._reader.getWarnings().get(0);
        // The Avro location names the branch by its index in the union, 1, and the COBOL location
        // by its record name, B.
        assertEquals(Arrays.asList("Invalid DISPLAY decimal 78", "/R/U/1/D", "/R/U/B/D"),
                Arrays.asList(warning.getMsgId(), warning.getAvroLocation(), warning.getCobolLocation()));

        // Without any char allowed for DISPLAY decimals, B fails on D as A fails on P, so no
        // branch commits and the union itself is refused.
        assertEquals("At offset 1 (0x1), /R/U: no alternative of the REDEFINES can be read",
                assertThrows(CobolSaxReaderException.class, () -> read(REDEFINES, config(REDEFINES, c -> {
                    c.setEncoding("US-ASCII");
                    c.setAllowAnyCharForZonedDecimals(true);
                }), data)).getMessage());
    }

    @Test
    public void conversionErrorGivesOffsetAndCobolLocation() {
        Schema renamed = schema("{'type': 'record', 'name': 'R', 'fields': ["
                + "{'name': 'S', 'type': {'type': 'string', 'cobol.size': 3}},"
                + "{'name': 'CODE_1', 'type': {'type': 'string', 'logicalType': 'decimal', 'cobol.size': 2,"
                + " 'cobol.name': 'CODE'}}]}");
        // S takes "abc" and CODE_1 takes "1x"; with no decimalType the field reads as a zoned
        // decimal, which fails on these bytes.
        CobolSaxReaderException e = assertThrows(CobolSaxReaderException.class,
                () -> read(renamed, config(renamed, "US-ASCII"), "abc1x".getBytes(StandardCharsets.US_ASCII)));
        assertEquals(3, e.getOffset());
        // The location uses the cobol.name CODE, not the Avro name CODE_1.
        assertEquals("/R/CODE[2]", e.getCobolLocation());
        assertEquals("At offset 3 (0x3), /R/CODE[2]: conversion error: Invalid zoned decimal 3178", e.getMessage());
    }

    @Test
    public void earlyEndOfFileIsRefusedUnlessAccepted() throws Exception {
        Schema pair = schema("{'type': 'record', 'name': 'R', 'fields': ["
                + "{'name': 'A', 'type': {'type': 'string', 'cobol.size': 2}},"
                + "{'name': 'B', 'type': {'type': 'string', 'cobol.size': 2}}]}");
        byte[] data = "abcdef".getBytes(StandardCharsets.US_ASCII);
        // The second R reads A as "ef" and then finds no bytes for B; A has already been read in
        // this record, so this is an early end, refused by default at offset 6.
        assertEquals("At offset 6 (0x6), /R/B: unexpected end of file", assertThrows(CobolSaxReaderException.class,
                () -> read(pair, config(pair, "US-ASCII"), data)).getMessage());
        // Accepted, the early end closes the unfinished R after A and stops reading without an
        // error.
        assertEquals("<R<A@0=ab><B@2=cd>><R<A@4=ef>>", read(pair, config(pair, c -> {
            c.setEncoding("US-ASCII");
            c.setInputAcceptEarlyEndOfFile(true);
        }), data).toString());
    }

    @Test
    public void trimsStringsAndPadsDecimals() throws Exception {
        Schema schema = schema("{'type': 'record', 'name': 'R', 'fields': ["
                + "{'name': 'S', 'type': {'type': 'string', 'cobol.size': 5}},"
                + "{'name': 'D', 'type': {'type': 'string', 'logicalType': 'decimal', 'precision': 7, 'scale': 2,"
                + " 'cobol.decimalType': 'DISPLAY', 'cobol.size': 6}}]}");
        // "ab   " is trimmed to "ab"; -12.50 is printed as 12.50 at scale 2, padded to 7 - 2 = 5
        // integer digits as 00012.50, and the sign is put back in front.
        assertEquals("<R<S@0=ab><D@5=-00012.50>>", read(schema, config(schema, c -> {
            c.setEncoding("US-ASCII");
            c.setTrimInput(true);
            c.setPadDecimalsOnReadWithLeadingZeroes(true);
        }), "ab   -12.50".getBytes(StandardCharsets.US_ASCII)).toString());
    }

    @Test
    public void replacesCRLFWithLF() throws Exception {
        // The 6 input bytes become "a\nb\n", 4 bytes, so the second record starts at offset 2 of
        // the replaced stream.
        assertEquals("<R<A@0=a\n>><R<A@2=b\n>>", read(TWO_CHARS, config(TWO_CHARS, c -> {
            c.setEncoding("US-ASCII");
            c.setInputReplaceAllCRLFWithLF(true);
        }), "a\r\nb\r\n".getBytes(StandardCharsets.US_ASCII)).toString());
    }

    @Test
    public void readsVariableBlockedInput() throws Exception {
        byte[] data = bytes("00100000" + "00060000" + "6162" + "00060000" + "6364");
        // The data offsets count the headers: the first record's bytes start after two 4-byte
        // headers, at 8, and the second's after 2 data bytes and one more 4-byte header, at 14.
        assertEquals("<R<A@8=ab>><R<A@14=cd>>", read(TWO_CHARS, config(TWO_CHARS, c -> {
            c.setEncoding("US-ASCII");
            c.setInputVariableBlockedFormat(true);
        }), data).toString());

        Schema redefines = schema("{'type': 'record', 'name': 'R', 'fields': [{'name': 'U', 'type': ["
                + "{'type': 'record', 'name': 'B', 'fields': [{'name': 'A', 'type': {'type': 'string', 'cobol.size': 2}}]}"
                + "]}]}");
        // Offsets are stripped so that only the structure is compared for a union read over the
        // same blocked input.
        assertEquals("<R<U<B<A=ab>>>><R<U<B<A=cd>>>>", read(redefines, config(redefines, c -> {
            c.setEncoding("US-ASCII");
            c.setInputVariableBlockedFormat(true);
        }), data).toString().replaceAll("@\\d+", ""));

        byte[] records = new byte[4];
        // Stacks the two blocked streams by hand: one 4-byte read returns the data of both records
        // joined, with no header bytes.
        new RecfmVBBytesStream(new RecfmVBytesStream(new InputBytesStream(new ByteArrayInputStream(data), null, null)))
                .read(records, 0, 4);
        assertEquals("abcd", new String(records, StandardCharsets.US_ASCII));

        // A zero-length record between the two holds no data.
        byte[] withEmpty = bytes("00140000" + "00060000" + "6162" + "00040000" + "00060000" + "6364");
        assertEquals("<R<A=ab>><R<A=cd>>", read(TWO_CHARS, config(TWO_CHARS, c -> {
            c.setEncoding("US-ASCII");
            c.setInputVariableBlockedFormat(true);
        }), withEmpty).toString().replaceAll("@\\d+", ""));
        new RecfmVBBytesStream(new RecfmVBytesStream(new InputBytesStream(new ByteArrayInputStream(withEmpty), null,
                null))).read(records, 0, 4);
        assertEquals("abcd", new String(records, StandardCharsets.US_ASCII));
    }

    @Test
    public void readsEachSourceKind() throws Exception {
        byte[] data = "ab".getBytes(StandardCharsets.US_ASCII);
        File file = _folder.newFile();
        Files.write(file.toPath(), data);
        // Byte arrays, ByteBuffers, input streams, a file URI and a character reader are all read
        // as the same two bytes.
        for (Source source : Arrays.asList(new ObjectSource(data), new ObjectSource(ByteBuffer.wrap(data)),
                new ObjectSource(new ByteArrayInputStream(data)), new StreamSource(new ByteArrayInputStream(data)),
                new StreamSource(file.toURI().toString()), new StreamSource(new StringReader("ab")))) {
            assertEquals("<R<A@0=ab>>", read(TWO_CHARS, config(TWO_CHARS, "US-ASCII"), source).toString());
        }
    }

    @Test
    public void refusesSourcesWithNoInput() {
        // One message for each refused source: none at all, a DOMSource, an ObjectSource holding a
        // String, and an empty StreamSource.
        assertEquals(Arrays.asList("No source to read from",
                "Unsupported source type javax.xml.transform.dom.DOMSource",
                "Unsupported object source content java.lang.String",
                "The stream source holds no input stream, system id or reader"),
                Arrays.asList(refused(null), refused(new DOMSource()), refused(new ObjectSource("ab")),
                        refused(new StreamSource())));
    }

    /**
     * Returns the message of the SAXException that reading the source throws; the test fails if
     * none is thrown.
     */
    private static String refused(Source source) {
        return assertThrows(SAXException.class, () -> read(TWO_CHARS, config(TWO_CHARS, "US-ASCII"), source))
                .getMessage();
    }
}
