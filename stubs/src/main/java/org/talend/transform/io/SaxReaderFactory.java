/*
 * Stand-in for the data-transform engine that loads this plug-in; not part of the project.
 */
package org.talend.transform.io;

import java.util.Map;

import org.apache.avro.Schema;
import org.talend.transform.io.config.ElementIOConfig;

/** Creates the readers of a representation. */
public interface SaxReaderFactory {

    /** Turns the representation's settings into its configuration. */
    RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema);

    /** Creates a reader for the schema. */
    SaxReader getReader(RepConfiguration config, Schema schema, Map<String, Object> executionProperties);
}
