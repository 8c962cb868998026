/*
 * Stand-in for the data-transform engine that loads this plug-in; not part of the project.
 */
package org.talend.transform.io;

import java.util.ArrayList;
import java.util.List;

import org.apache.avro.Schema;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Base of the writers: keeps the root schema and the warnings. */
public abstract class AbstractSaxWriter implements SaxWriter {
    final private static Logger _log = LoggerFactory.getLogger(AbstractSaxWriter.class);

    private final Schema _rootSchema;

    private final List<String> _warnings = new ArrayList<>();

    /** A writer of the schema. */
    public AbstractSaxWriter(Schema rootSchema, RepConfiguration config) {
        _rootSchema = rootSchema;
    }

    /** The schema written. */
    public Schema getRootSchema() {
        return _rootSchema;
    }

    /** Logs a warning and keeps it as "code: message". */
    public void signalWarning(int code, String msg) {
        String warning = code + ": " + msg;
        _log.warn(warning);
        _warnings.add(warning);
    }

    /** The warnings signalled so far. */
    public List<String> getWarnings() {
        return _warnings;
    }
}
