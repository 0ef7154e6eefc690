/*
 * Supplies the localized strings for the instance viewer dialog and formats them. The static block
 * has NLS load the named properties bundle once, when the class is first used, and copy each value
 * into the public static field of the same name. Callers then pass one of those fields to
 * formatMessage to fill in its placeholders.
 */
package com.ibm.toolkit.bo.utt.ui;

import java.text.MessageFormat;
import java.util.Locale;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties bundle, resolved through the class loader, so it must match the
     * package path and file name of the messages properties.
     */
    private static final String BUNDLE_NAME = "com.ibm.toolkit.bo.utt.ui.messages"; //$NON-NLS-1$
    /**
     * NLS fills these fields by reflection, matching each field name to a bundle key, so renaming
     * a field also requires renaming its key.
     */
    public static String dialog_logical_object_instance_viewer_title;
    public static String dialog_logical_object_instance_viewer_request_group;
    public static String dialog_logical_object_instance_viewer_request_logical_object_type;
    public static String dialog_logical_object_instance_viewer_request_browse_size;
    public static String dialog_logical_object_instance_viewer_request_instance_id;
    public static String dialog_logical_object_instance_viewer_request_fetch_button_label;
    public static String dialog_logical_object_instance_viewer_result;
    public static String dialog_logical_object_instance_viewer_result_next_button_label;
    public static String dialog_logical_object_instance_viewer_result_previous_button_label;
    public static String dialog_logical_object_instance_viewer_result_formatted;
    public static String dialog_logical_object_instance_viewer_result_raw;
    public static String dialog_logical_object_instance_viewer_done_button_label;
    
    public static String dialog_logical_object_instance_viewer_field_column_title;
    public static String dialog_logical_object_instance_viewer_result_instance_number_1;
    
    public static String dialog_logical_object_instance_viewer_data_url;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * format a string using a set of arguments.
     * 
     * @param s
     *            the string to format.
     * @param args
     *            the arguments to insert in the string.
     * @return the formated message.
     */
    public static String formatMessage(String s, Object... args) {
        // Placeholders such as {0} take the args in order, and single quotes act as escapes. For
        // example, the pattern "Item {0} of {1}" with args 3 and 10 gives "Item 3 of 10".
        final MessageFormat mf = new MessageFormat(s, Locale.getDefault());
        return mf.format(args);
    }
}
