/*
 * Binds this class to a properties bundle at class load and formats MessageFormat patterns with
 * arguments.
 */
package com.ibm.toolkit.bo.editor;

import java.text.MessageFormat;
import java.util.Locale;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.toolkit.bo.editor.messages"; //$NON-NLS-1$

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);

    }

    public static String formatMessage(String messageFormat, Object... arguments) {
        // Each call builds its own formatter in the default locale; for example, pattern "{0}
        // items" with 3 yields "3 items".
        MessageFormat messageFormatter = new MessageFormat(messageFormat, Locale.getDefault());
        return messageFormatter.format(arguments);
    }

}
