/*
 * Stand-in for the data-transform engine that loads this plug-in; not part of the project.
 */
package org.talend.transform.io;

import org.apache.avro.Schema;

/** Receives the engine's events for the data it writes. */
public interface SaxWriter {

    /** Writing starts. */
    void startWriter();

    /** Writing ends. */
    void endWriter();

    /** A record starts. */
    void startRecord(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo);

    /** A record ends. */
    void endRecord(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo);

    /** A primitive starts. */
    void startPrimitive(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo);

    /** A primitive ends. */
    void endPrimitive(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo);

    /** The value of a primitive. */
    void writePrimitive(Schema schema, char[] chars, int start, int len, SaxWriterEventInfo.ParentInfo parentInfo);

    /** An array starts. */
    void startDimension(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo);

    /** An array ends. */
    void endDimension(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo);

    /** A map starts. */
    void startMap(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo);

    /** A map ends. */
    void endMap(Schema schema, SaxWriterEventInfo.ParentInfo parentInfo);

    /** Whether fields may come in another order than the schema's. */
    boolean acceptsOutOfOrderFields();
}
