package com.ibm.toolkit;

import java.text.MessageFormat;
import java.util.Locale;

import org.eclipse.osgi.util.NLS;

/**
 * Localized messages for the toolkit.
 *
 *
 */
public class Messages extends NLS {

    /** The bundle name for these messages -- you MUST update this if you move/change the package name. */
    private static final String BUNDLE_NAME = "com.ibm.toolkit.messages"; //$NON-NLS-1$

    /** String for null references. */
    @SuppressWarnings("javadoc")
    public static String null_pointer;

    /** file type zip. */
    public static String file_type_zip;
    
    /** file type jar. */
    public static String file_type_jar;

    /** file type csv. */
    public static String file_type_csv;
    
    /** file type properties. */
    public static String file_type_properties;
    
    /** The file type for a logical object file. */
    public static String file_type_logical_object;

    /** The file type for an xml extension. */
    public static String file_type_xml;

    /** The file type for an png extension. */
    public static String file_type_png;

    /** The file type for a json extension. */
    public static String file_type_json;
    
    /** The file type for a SQL extension. */
    public static String file_type_sql;
    
    /** For labels, when there are descriptions and names. */
    public static String label_name_with_optional_description_3;

    /** The exception opening a project. */
    @SuppressWarnings("javadoc")
    public static String exception_opening_project_1;
    
    /** An exception opening a project file. */
    @SuppressWarnings("javadoc")
    public static String exception_opening_project_file_2;
    
    /** There was an error parsing XML. */
    public static String error_parsing_xml_message;

    /** There was an error parsing the xml for a specific file. Use this error when you have the filename being parsed in the exception. */
    @SuppressWarnings("javadoc")
    public static String error_parsing_xml_message_1;

    /** There was an error parsing JSON. */
    @SuppressWarnings("javadoc")
    public static String error_parsing_json_message;
    
    /** core exception on refresh. */
    @SuppressWarnings("javadoc")
    public static String error_core_exception_refreshing_1;

    /** An exception validating a model. */
    @SuppressWarnings("javadoc")
    public static String exception_validating_model;

    /** exception writing to a file. */
    @SuppressWarnings("javadoc")
    public static String error_exception_writing_to_file_1;

    /** exception reading from a file. */
    @SuppressWarnings("javadoc")
    public static String error_exception_reading_from_file_1;

    /** exception searching files. */
    @SuppressWarnings("javadoc")
    public static String error_exception_searching_for_files_2;

    /** exception closing a file. */
    @SuppressWarnings("javadoc")
    public static String error_exception_closing_file_1;

    /** exception deleting a file. */
    public static String error_exception_deleting_file_1;
    
    /** failure performing a REST GET. */
    public static String rest_get_failed_2;
    
    /** failure performing a REST POST. */
    public static String rest_post_failed_2;
    
    /**  failure performing a REST PUT. */
    public static String rest_put_failed_2;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Formats the message with {@link MessageFormat} in the default locale, replacing each "{i}" within the message format
     * string with the i-th argument.
     *
     * @param messageFormat the message format
     * @param arguments the arguments
     * @return the string
     */
    public static String formatMessage(final String messageFormat, final Object... arguments) {
    	// A new formatter is built on each call because MessageFormat instances are not
    	// thread-safe. A single quote in the pattern starts a quoted section, and placeholders
    	// inside it are not replaced. A malformed pattern throws IllegalArgumentException.
    	final MessageFormat messageFormatter = new MessageFormat(messageFormat, Locale.getDefault());
        // Extra arguments are ignored, and a missing one leaves its "{i}" as is. For example,
        // ("{0} [{1}]", "ERROR") gives "ERROR [{1}]". A plain {i} with a number uses the default
        // locale's grouping. Patterns written as {0,number,#} print 12345 as "12345", not
        // "12,345".
        return messageFormatter.format(arguments);
    }

}
