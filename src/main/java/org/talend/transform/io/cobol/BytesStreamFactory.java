/*
 * Turns a JAXP Source into a BytesStream for the COBOL reader. create resolves the source to a
 * buffered InputStream through the overloaded getInputStream helpers. It then wraps that stream in
 * an InputBytesStream, or its CRLF-to-LF subclass when the configuration asks for it, and adds
 * DWBytesStream wrappers for variable blocked input. Every failure to obtain bytes surfaces as a
 * SAXException.
 */
package org.talend.transform.io.cobol;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.talend.transform.io.ObjectSource;
import org.talend.transform.io.utils.ReaderInputStream;
import org.xml.sax.SAXException;

public class BytesStreamFactory {

    /**
     * Builds the bytes stream used to read the given source, according to the configuration.
     */
    public static BytesStream create(CobolConfiguration config, Source input) throws SAXException {

        // Resolving the stream first means a null or unsupported source fails with a SAXException
        // before the configuration or the source's ids are read.
        InputStream is = getInputStream(input);
        String systemId = input.getSystemId();
        // Only a StreamSource carries a public id; every other source kind passes null.
        String publicId = (input instanceof StreamSource) ? ((StreamSource)input).getPublicId() : null;

        InputBytesStream ibs = null;
        if(config.isInputReplaceAllCRLFWithLF()) {
            // build a bytes stream that replaces all occurences of CRLF to LF
            ibs = new CRLFtoLFBytesStream(is, systemId, publicId);
        } else {
            ibs = new InputBytesStream(is, systemId, publicId);
        }

        // When the variable blocked flag is set, the stream chosen above becomes the innermost
        // layer of DWBytesStream wrappers; otherwise it is returned unchanged.
        if (config.getInputVariableBlockedFormat()) {
            // check if the input is blocked in variable format (use DW to implement it)
            return new DWBytesStream(new DWBytesStream(ibs));
        } else {
            return ibs;
        }
    }

    private static InputStream getInputStream(Source input) throws SAXException {
        if (input == null) {
            throw new SAXException(Messages.getMessage("CobolSaxReader.NullSource"));
        }

        InputStream is = null;
        // Dispatches on the concrete Source type; a DOMSource, SAXSource or any other kind is
        // rejected with its class name in the message.
        if (input instanceof StreamSource) {
            is = getInputStream( (StreamSource) input);
        } else if (input instanceof ObjectSource) {
            is = getInputStream( (ObjectSource) input);
        } else {
            throw new SAXException(Messages.getMessage("CobolSaxReader.UnsupportedSource",
                                                       input.getClass().getName()));
        }

        // Wrap with buffer if not already done
        return (is instanceof BufferedInputStream) ? is : new BufferedInputStream(is);
    }

    private static InputStream getInputStream(StreamSource input) throws SAXException {
        try {
            InputStream is = null;
            // The precedence is byte stream, then system id opened as a URL, then character
            // reader; a source that sets several of them uses only the first.
            if (input.getInputStream() != null) {
                is = input.getInputStream();
            } else if (input.getSystemId() != null) {
                // The system id must be a full URL such as file:/data/in.dat; a bare path fails
                // with MalformedURLException, which is rethrown as a SAXException.
                URL url = new URL(input.getSystemId());
                is = url.openStream();
            } else if (input.getReader() != null) {
                is = new ReaderInputStream( input.getReader() );
            } else {
                throw new SAXException(Messages.getMessage("CobolSaxReader.UnsupportedStreamSource"));
            }
            return is;
        } catch (MalformedURLException e) {
            throw new SAXException(e);
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }

    /**
     * Accepts an InputStream as it is, and wraps a ByteBuffer's backing array or a byte array in a
     * ByteArrayInputStream; null content and any other object type are rejected.
     */
    private static InputStream getInputStream(ObjectSource input) throws SAXException {
        Object content = input.getObject();
        if (content == null) {
            throw new SAXException(
                                   Messages.getMessage("CobolSaxReader.UnsupportedObjectSource",
                                                       content));
        }
        else if (content instanceof InputStream) {
            return (InputStream) content;
        }
        else if (content instanceof ByteBuffer) {
            return new ByteArrayInputStream(((ByteBuffer) content).array());
        }
        else if (content instanceof byte[]) {
            return new ByteArrayInputStream((byte[]) content);
        }

        else {
            throw new SAXException(
                                   Messages.getMessage("CobolSaxReader.UnsupportedObjectSource",
                                                       input.getObject().getClass().getName()));
        }
    }

}
