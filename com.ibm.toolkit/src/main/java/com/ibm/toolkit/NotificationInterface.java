package com.ibm.toolkit;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;

/**
 * The generic notification interface which provides a basic output of all exceptions thrown for which is meant to be a portable class.<br>
 *
 *
 */

public class NotificationInterface implements INotificationInterface {

    /** map of IStatus severity to a human readable string. */
    private static final Map<Integer, String> SEVERITY_TO_MESSAGE = new HashMap<Integer, String>();

    static {
        // Keys are boxed severity ints. The lookup below boxes getSeverity() the same way.
        SEVERITY_TO_MESSAGE.put(IStatus.ERROR, "ERROR");
        SEVERITY_TO_MESSAGE.put(IStatus.WARNING, "WARNING");
        SEVERITY_TO_MESSAGE.put(IStatus.INFO, "INFO");
        SEVERITY_TO_MESSAGE.put(IStatus.OK, "OK");
        SEVERITY_TO_MESSAGE.put(IStatus.CANCEL, "CANCEL");
    }

    /** The Constant CONSOLE_LOG_FORMAT. */
    private static final String CONSOLE_LOG_FORMAT_3 = "{0} [{1}]:  {2}\n";

    /** The Constant INDENT. */
    private static final String INDENT = "    ";

    /**
     * Instantiates a new notification interface.
     */
    public NotificationInterface() {

    }

    /**
     * Creates a log for console exception.
     * @param sb the string builder
     * @param t the throwable
     */
    protected void createLogForConsoleException(final StringBuilder sb, final Throwable t) {

        // A null exception adds nothing.
        if (t != null) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            t.printStackTrace(printWriter);
            // The stack trace is appended after the status line without the indent.
            sb.append(stringWriter.toString());
        }
    }

    /**
     * Create log for console.
     *
     * @param sb the string builder
     * @param status the status
     * @param indent the indent
     */
    protected void createLogForConsole(final StringBuilder sb, final IStatus status, final String indent) {

        sb.append(indent);

        String severityMessage = SEVERITY_TO_MESSAGE.get(status.getSeverity());
        // A severity with no map entry, such as combined bits, falls back to its number.
        if (severityMessage == null) {
            severityMessage = Integer.toString(status.getSeverity());
        }
        // The code has no number style, so 1234 prints as "1,234" under a locale with grouping.
        // The message is an argument, so braces inside it are not parsed.
        sb.append(Messages.formatMessage(CONSOLE_LOG_FORMAT_3, severityMessage, status.getCode(), status.getMessage()));

        createLogForConsoleException(sb, status.getException());

        IStatus[] children = status.getChildren();
        if (children != null && children.length > 0) {
            // Each nesting level adds four spaces. A grandchild gets eight.
            String childrenIndent = indent + INDENT;

            for (final IStatus child : children) {
                // Recursion depth equals the depth of the status tree.
                createLogForConsole(sb, child, childrenIndent);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.toolkit.INotificationInterface#notify(java.lang.String, org.eclipse.core.runtime.IStatus)
     */
    @Override
    public void notify(String pluginID, final IStatus status) {
        final StringBuilder sb = new StringBuilder();
        // The top level starts with no indent.
        createLogForConsole(sb, status, Constants.EMPTY_STRING);
        System.err.println(sb.toString());
    }

}
