/*
 * Stand-in for the data-transform engine that loads this plug-in; not part of the project.
 */
package org.talend.transform.io;

/** A representation the engine finds through ServiceLoader. */
public interface RepSaxFactoryProvider {

    /** The representation's name. */
    String getRepName();

    /** Class name of its SaxReaderFactory. */
    String getReaderFactoryClassName();

    /** Class name of its SaxWriterFactory. */
    String getWriterFactoryClassName();
}
