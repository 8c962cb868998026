/*
 * Stand-in for the data-transform engine that loads this plug-in; not part of the project.
 */
package org.talend.transform.io.config;

/** Settings that give no usable input or output. */
public class IOConfigException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /** Wraps the cause. */
    public IOConfigException(Throwable cause) {
        super(cause);
    }

    /** With a message. */
    public IOConfigException(String message) {
        super(message);
    }
}
