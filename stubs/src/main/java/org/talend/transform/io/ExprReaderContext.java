/*
 * Stand-in for the data-transform engine that loads this plug-in; not part of the project.
 */
package org.talend.transform.io;

import java.util.Collections;
import java.util.Map;

/** Values read so far, for the expressions that refer to them. */
public interface ExprReaderContext {

    /** An empty cache. */
    Map<String, Object> EMPTY_CACHE = Collections.emptyMap();

    /** The value read at the location. */
    Object getOperandValue(String location);

    /** The offsets of the values read. */
    Map<String, Object> getOperandOffsets();
}
