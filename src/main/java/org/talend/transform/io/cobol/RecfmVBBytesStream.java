/*
 * Stacks a second layer of descriptor-word record unpacking onto an existing descriptor-word
 * stream.
 */
package org.talend.transform.io.cobol;

public class RecfmVBBytesStream extends RecfmVBytesStream {

    public RecfmVBBytesStream(RecfmVBytesStream dwBytesStream) {
        super(dwBytesStream);
    }

}
