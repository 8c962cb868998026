package org.talend.transform.io.cobol;

import java.util.ResourceBundle;

import org.talend.transform.common.message.MessagesCore;

/**
 * Manage localized messages.
 * <p>
 * Helper to return string from message keys.
 * </p>
 */
public class Messages extends MessagesCore {
	/**
	 * Loaded once at class initialization; a missing bundle makes the class fail to load.
	 */
	private static final ResourceBundle MESSAGE_BUNDLE = ResourceBundle.getBundle("org.talend.transform.io.cobol.messages");

    /**
     * Private so the class is used only through its static method.
     */
    private Messages() {
        super();
    }

    /**
     * Returns the message associated with msgId.
     *
     * @param msgId    message identifier
     * @param objs     optional object values to interpolate into the message
     * @return the message associated with msgId.
     */
    public static String getMessage(String msgId, Object... objs) {
    	// Lookup and interpolation are delegated to MessagesCore using this package's bundle.
    	return getString(msgId, MESSAGE_BUNDLE, objs);
    }
}
