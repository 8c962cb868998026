/*
 * Stand-in for the data-transform engine that loads this plug-in; not part of the project.
 */
package org.talend.transform.io;

import java.util.Map;

import javax.xml.transform.Result;

import org.apache.avro.Schema;
import org.talend.transform.io.config.ElementIOConfig;

/** Creates the writers of a representation. */
public interface SaxWriterFactory {

    /** Turns the representation's settings into its configuration. */
    RepConfiguration getConfiguration(ElementIOConfig elemIOConfig, Schema schema);

    /** Creates a writer for the schema into the result. */
    SaxWriter getWriter(RepConfiguration config, Schema schema, Map<String, Object> executionProperties,
            Result result);
}
