package com.ibm.toolkit;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Reports errors to either the console or through notifications.<br>
 *
 *
 */
public class ErrorNotifier {

    /** notification interface used for error display functionality. */
    private static INotificationInterface notificationInterface = new NotificationInterface();

    /**
     * Sets the notification interface to use.
     *
     * @param n
     *            the notification interface
     */
    public static void setNotificationInterface(INotificationInterface n) {
        // This replaces the handler for every caller in the process because the field is static. n
        // must be non-null, since every notify dereferences it.
        notificationInterface = n;
    }

    /**
     * Returns true if code is being run in eclipse; false otherwise.
     *
     * @param pluginID
     *            the plugin ID
     * @return true if code is being run in eclipse; false otherwise.
     */
    protected static boolean inEclipse(String pluginID) {

        // Every mode other than OUTSIDE_ECLIPSE counts as running in Eclipse.
        if (Log.debugMode(pluginID) != Log.DebugMode.OUTSIDE_ECLIPSE) {
            return true;
        }

        return false;
    }

    /**
     * Notify about this status.
     *
     * @param pluginID the plugin ID
     * @param status
     *            the status
     */
    public static void notify(String pluginID, IStatus status) {

        // All helpers below end here, so the installed interface decides whether a status reaches
        // the StatusManager or standard error.
        notificationInterface.notify(pluginID, status);
    }

    /**
     * Utility to create a status object with the appropriate severity and error code. Note: Assumes this is an unexpected error that should never happen. Unexpected errors
     * should be thought of as 'defects' in the tooling.
     *
     * @param pluginID the plugin ID
     * @param errorDetails
     *            the error details
     */
    public static void xmlParsingError(String pluginID, String errorDetails) {
        // errorDetails becomes a child ERROR status under the generic parsing message. The
        // MultiStatus takes its severity from that child.
        MultiStatus errorStatus = new MultiStatus(pluginID, ToolkitStatus.JAXB_EXCEPTION, new IStatus[] { new Status(IStatus.ERROR, pluginID, errorDetails) },
                Messages.error_parsing_xml_message, null);
        notify(pluginID, errorStatus);
    }

    /**
     * Utility to create a status object with the appropriate severity and error code. Note: Assumes this is an unexpected error that should never happen. Unexpected errors
     * should be thought of as 'defects' in the tooling.
     *
     * @param pluginID the plugin ID
     * @param e
     *            an exception that should never happen during the normal operation of the code
     */
    public static void xmlParsingError(String pluginID, Throwable e) {
        Status errorStatus = new Status(IStatus.ERROR, pluginID, ToolkitStatus.JAXB_EXCEPTION, Messages.error_parsing_xml_message, e);
        notify(pluginID, errorStatus);
    }

    /**
     * Root a parsing throwable with the filename being parsed.
     *
     * @param pluginID the plugin ID
     * @param filename
     *            the filename being parsed
     * @param e
     *            the exception being rooted
     */
    public static void xmlParsingError(String pluginID, String filename, Throwable e) {
        // A null or empty filename falls back to the message without a file name.
        if (filename != null && filename.length() > 0) {
            String message = Messages.formatMessage(Messages.error_parsing_xml_message_1, filename);
            Status errorStatus = new Status(IStatus.ERROR, pluginID, ToolkitStatus.JAXB_EXCEPTION, message, e);
            notify(pluginID, errorStatus);
        } else {
            xmlParsingError(pluginID, e);
        }
    }

    /**
     * Utility to create a status object with the appropriate severity and error code.
     * Note: Assumes this is an unexpected error that should never happen.
     * Unexpected errors should be thought of as 'defects' in the tooling.
     *
     * @param pluginID the plugin ID
     * @param json
     *            the offending json
     * @param e the exception that should never happen during the normal operation of the code
     */
    public static void jsonParsingError(String pluginID, String json, Throwable e) {

        MultiStatus errorStatus = new MultiStatus(pluginID, ToolkitStatus.JSON_EXCEPTION, Messages.error_parsing_json_message, e);
        // The raw json goes in as a child whose message is the text itself. Adding it raises the
        // MultiStatus severity to ERROR.
        if (json != null && !json.isEmpty()) {
            errorStatus.add(new Status(IStatus.ERROR, pluginID, ToolkitStatus.JSON_EXCEPTION, json, null));
        }
        notify(pluginID, errorStatus);
    }

    /**
     * Utility to create a status object with the appropriate severity and error code.
     * Note: Assumes this is an unexpected error that should never happen.
     * Unexpected errors should be thought of as 'defects' in the tooling.
     *
     * @param pluginID the plugin ID
     * @param e the exception that should never happen during the normal operation of the code
     */
    public static void errorSerializingModelToXML(String pluginID, Throwable e) {
        Status errorStatus = new Status(IStatus.ERROR, pluginID, ToolkitStatus.JAXB_EXCEPTION, Messages.error_parsing_xml_message, e);
        notify(pluginID, errorStatus);
    }

    /**
     * Utility to create a status object with the appropriate severity and error code.
     * Note: Assumes this is an unexpected error that should never happen.
     * Unexpected errors should be thought of as 'defects' in the tooling.
     *
     * @param pluginID the plugin ID
     * @param e the exception that should never happen during the normal operation of the code
     */
    public static void errorSerializingModelToJSON(String pluginID, Throwable e) {
        Status errorStatus = new Status(IStatus.ERROR, pluginID, ToolkitStatus.JSON_EXCEPTION, Messages.error_parsing_json_message, e);
        notify(pluginID, errorStatus);
    }

    /**
     * Utility to create a status object with the appropriate severity and error code. Note: Assumes this is an unexpected error that should never happen. Unexpected errors
     * should be thought of as 'defects' in the tooling.
     *
     * @param pluginID the plugin ID
     * @param resource
     *            -- the resource we found the core exception trying to refresh
     * @param t
     *            -- the exception that should never happen during the normal operation of the code
     */
    public static void coreExceptionRefreshingResource(String pluginID, IResource resource, Throwable t) {

        // resource must be non-null. Only its name, not its full path, appears in the message.
        String message = Messages.formatMessage(Messages.error_core_exception_refreshing_1, resource.getName());

        Status errorStatus = new Status(IStatus.ERROR, pluginID, ToolkitStatus.GENERAL_CORE_EXCEPTION, message, t);
        notify(pluginID, errorStatus);
    }

    /**
     * Utility to create a status object with the appropriate severity and error code. Note: Assumes this is an unexpected error that should never happen. Unexpected errors
     * should be thought of as 'defects' in the tooling.
     *
     * @param pluginID the plugin ID
     * @param e
     *            a exception that should never happen during the normal operation of the code
     */
    public static void exceptionValidatingModel(String pluginID, Throwable e) {
        Status errorStatus = new Status(IStatus.ERROR, pluginID, ToolkitStatus.MODEL_VALIDATION_CORE_EXCEPTION, Messages.exception_validating_model, e);
        notify(pluginID, errorStatus);
    }

    /**
     * Utility to create a status object with the appropriate severity and error code.
     * Note: Assumes this is an unexpected error that should never happen.
     * Unexpected errors should be thought of as 'defects' in the tooling.
     *
     * @param pluginID the plugin ID
     * @param filename
     *            the filename of the file being written
     * @param data
     *            the data being dumped to a file
     * @param t
     *            the exception that should never happen during the normal operation of the code
     */
    public static void exceptionWritingToFile(String pluginID, String filename, String data, Throwable t) {
        String message = Messages.formatMessage(Messages.error_exception_writing_to_file_1, filename);
        MultiStatus errorStatus = new MultiStatus(pluginID, ToolkitStatus.FILE_IO_WRITE_ERROR, message, t);
        // The child status built with the three-argument Status constructor has code 0. Only the
        // parent carries FILE_IO_WRITE_ERROR.
        if (data != null) {
            // we append the data, in case they need to manually paste it someplace
            errorStatus.add(new Status(IStatus.ERROR, pluginID, data));
        }

        notify(pluginID, errorStatus);

    }

    /**
     * Utility to create a status object with the appropriate severity and error code. Note: Assumes this is an unexpected error that should never happen. Unexpected
     * errors should be thought of as 'defects' in the tooling.
     *
     * @param pluginID the plugin ID
     * @param filename
     *            the filename of the file being read
     * @param t
     *            the exception that should never happen during the normal operation of the code
     */
    public static void exceptionReadingFromFile(String pluginID, String filename, Throwable t) {
        String message = Messages.formatMessage(Messages.error_exception_reading_from_file_1, filename);
        Status errorStatus = new Status(IStatus.ERROR, pluginID, ToolkitStatus.FILE_IO_READ_ERROR, message, t);
        notify(pluginID, errorStatus);
    }

    /**
     * Utility to create a status object with the appropriate severity and error code.
     * Note: Assumes this is an unexpected error that should never happen.
     * Unexpected errors should be thought of as 'defects' in the tooling.
     *
     * @param pluginID the plugin ID
     * @param filename
     *            the filename of the file not closed correctly
     * @param t
     *            the exception that should never happen during the normal operation of the code
     */
    public static void exceptionClosingFile(String pluginID, String filename, Throwable t) {
        String message = Messages.formatMessage(Messages.error_exception_closing_file_1, filename);
        // Closing and deleting share FILE_IO_ERROR, so only the message tells them apart.
        Status errorStatus = new Status(IStatus.ERROR, pluginID, ToolkitStatus.FILE_IO_ERROR, message, t);
        notify(pluginID, errorStatus);
    }

    /**
     * Utility to create a status object with the appropriate severity and error code.
     * Note: Assumes this is an unexpected error that should never happen.
     * Unexpected errors should be thought of as 'defects' in the tooling.
     *
     * @param pluginID the plugin ID
     * @param filename
     *            the filename of the file being deleted.
     * @param t
     *            the exception that should never happen during the normal operation of the code.
     */
    public static void exceptionDeletingFile(String pluginID, String filename, Throwable t) {
        String message = Messages.formatMessage(Messages.error_exception_deleting_file_1, filename);
        Status errorStatus = new Status(IStatus.ERROR, pluginID, ToolkitStatus.FILE_IO_ERROR, message, t);
        notify(pluginID, errorStatus);
    }
    
    /**
     * Utility to create a status object with the appropriate severity and error code for a failed REST GET.
     *
     * @param pluginID the plugin ID
     * @param baseUrl
     *            the base url of the request
     * @param urlFragment
     *            the url fragment of the request
     * @param t
     *            the exception that should never happen during the normal operation of the code.
     */
    public static void restGetFailed(String pluginID, String baseUrl, String urlFragment, Throwable t) {
        // baseUrl fills the first placeholder and urlFragment the second. GET, POST and PUT each
        // have their own status code.
        final String message = Messages.formatMessage(Messages.rest_get_failed_2, baseUrl, urlFragment);
        Status errorStatus = new Status(IStatus.ERROR, pluginID, ToolkitStatus.REST_FETCH_FAILURE, message, t);
        notify(pluginID, errorStatus);
    }
    
    /**
     * Utility to create a status object with the appropriate severity and error code for a failed REST POST.
     *
     * @param pluginID the plugin ID
     * @param baseUrl
     *            the base url of the request
     * @param urlFragment
     *            the url fragment of the request
     * @param t
     *            the exception that should never happen during the normal operation of the code.
     */
    public static void restPostFailed(String pluginID, String baseUrl, String urlFragment, Throwable t) {
        final String message = Messages.formatMessage(Messages.rest_post_failed_2, baseUrl, urlFragment);
        Status errorStatus = new Status(IStatus.ERROR, pluginID, ToolkitStatus.REST_POST_FAILURE, message, t);
        notify(pluginID, errorStatus);
    }
    
    /**
     * Utility to create a status object with the appropriate severity and error code for a failed REST PUT.
     *
     * @param pluginID the plugin ID
     * @param baseUrl
     *            the base url of the request
     * @param urlFragment
     *            the url fragment of the request
     * @param t
     *            the exception that should never happen during the normal operation of the code.
     */
    public static void restPutFailed(String pluginID, String baseUrl, String urlFragment, Throwable t) {
        final String message = Messages.formatMessage(Messages.rest_put_failed_2, baseUrl, urlFragment);
        Status errorStatus = new Status(IStatus.ERROR, pluginID, ToolkitStatus.REST_PUT_FAILURE, message, t);
        notify(pluginID, errorStatus);
    }


}
