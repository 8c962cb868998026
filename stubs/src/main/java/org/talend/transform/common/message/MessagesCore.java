/*
 * Stand-in for the data-transform engine that loads this plug-in; not part of the project.
 */
package org.talend.transform.common.message;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Base of the message helpers. */
public class MessagesCore {

    /** The bundle's pattern for msgId with the arguments put in; the key itself when missing. */
    protected static String getString(String msgId, ResourceBundle bundle, Object... args) {
        try {
            return MessageFormat.format(bundle.getString(msgId), args);
        } catch (MissingResourceException e) {
            return msgId;
        }
    }
}
