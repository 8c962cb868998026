/*
 * Chooses a byte stream from a JAXP Result and wraps it in a CobolSaxWriter that uses the caller's
 * schema and configuration. An ObjectResult holding a Writer is adapted through
 * WriterOutputStream, and one holding an OutputStream is used as is. A StreamResult prefers its
 * own output stream, then a buffered file opened from its systemId URI, then its writer. Any other
 * result, or one that yields no stream, raises IOConfigException.
 */
package org.talend.transform.io.cobol;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

import org.apache.avro.Schema;
import org.talend.transform.io.ObjectResult;
import org.talend.transform.io.RepConfiguration;
import org.talend.transform.io.SaxWriter;
import org.talend.transform.io.SaxWriterFactory;
import org.talend.transform.io.config.IOConfigException;
import org.talend.transform.io.utils.WriterOutputStream;

public class CobolSaxWriterFactory extends CobolSaxReaderFactory implements SaxWriterFactory {

    @Override
    public SaxWriter getWriter(RepConfiguration config, Schema schema, Map<String, Object> executionProperties,
            Result result) {

        // The cast throws ClassCastException when config is not a CobolConfiguration.
        CobolConfiguration writerConfig = (CobolConfiguration) config;

        OutputStream os = null;
        if (result instanceof ObjectResult objectResult) {
            Object object = objectResult.getObject();
            if (object instanceof Writer writer) {
                os = new WriterOutputStream(writer);
            } else if (object instanceof OutputStream) {
                // An ObjectResult wrapping any other object type leaves os null, so the call ends
                // in the unsupported-result exception below.
                os = (OutputStream) object;
            }
        } else if (result instanceof StreamResult streamResult) {
            // Without an output stream, fall back to the file named by the systemId, then to the writer.
            String systemId = streamResult.getSystemId();
            os = streamResult.getOutputStream();
            if (os == null) {
                if (systemId != null) {
                    try {
                        // The systemId must parse as an absolute file URI, such as
                        // file:/tmp/out.dat. A syntax error or an unopenable file is rethrown as
                        // IOConfigException.
                        os = new BufferedOutputStream(new FileOutputStream(new File(new URI(systemId))));
                    } catch (FileNotFoundException e) {
                        throw new IOConfigException(e);
                    } catch (URISyntaxException e) {
                        throw new IOConfigException(e);
                    }
                } else if (streamResult.getWriter() != null) {
                    os = new WriterOutputStream(streamResult.getWriter());
                }
            }
        }

        if (os != null) {
            return new CobolSaxWriter(schema, os, writerConfig);
        } else {
            throw new IOConfigException(
                    Messages.getMessage("CobolSaxWriterFactory.UnsupportedResult", result.getSystemId()));
        }
    }
}
