/*
 * Stand-in for a library of the data-transform engine; not part of the project.
 */
package org.talend.transform.cobol;

/** Told of the errors and warnings of a conversion. */
public interface ConversionErrorListener {

    /** The value could not be converted. */
    void error(String msg);

    /** The value was converted with a change or a doubt. */
    void warning(String msg);
}
