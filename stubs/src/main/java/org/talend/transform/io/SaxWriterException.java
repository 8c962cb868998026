/*
 * Stand-in for the data-transform engine that loads this plug-in; not part of the project.
 */
package org.talend.transform.io;

/** A writer's failure. */
public class SaxWriterException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /** A failure of the writer. */
    public SaxWriterException(String message, SaxWriter writer) {
        super(message);
    }

    /** A failure of the writer with its cause. */
    public SaxWriterException(String message, SaxWriter writer, Throwable cause) {
        super(message, cause);
    }
}
