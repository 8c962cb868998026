/*
 * Stand-in for the data-transform engine that loads this plug-in; not part of the project.
 */
package org.talend.transform.io;

/** Marker for a representation's settings. */
public interface RepConfiguration {
}
