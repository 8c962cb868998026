/*
 * Names the Cobol representation and supplies the fully qualified class names of its SAX reader
 * and writer factories, returning constants only.
 */
package org.talend.transform.io.cobol;

import org.talend.transform.io.RepSaxFactoryProvider;

public class CobolSaxFactoryProvider implements RepSaxFactoryProvider {

    @Override
    public String getRepName() {
        return "Cobol";
    }

    @Override
    public String getReaderFactoryClassName() {
        return CobolSaxReaderFactory.class.getName();
    }

    @Override
    public String getWriterFactoryClassName() {
        return CobolSaxWriterFactory.class.getName();
    }
}
