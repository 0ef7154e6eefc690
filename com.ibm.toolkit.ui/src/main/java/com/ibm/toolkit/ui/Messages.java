/*
 * Holds the plug-in's localized strings. When the class loads, NLS fills each public static String
 * field from the messages bundle, using the field's name as the key. formatMessage then fills the
 * {n} placeholders. As ErrorNotifier uses them, exception_opening_project_file_2 gets two
 * arguments (project name, then file name) and exception_running_background_process_1 gets one
 * (the task).
 */
package com.ibm.toolkit.ui;

import java.text.MessageFormat;
import java.util.Locale;

import org.eclipse.osgi.util.NLS;

/**
 * Base class for string externalization.
 */
public class Messages
    extends NLS
{
	/**
	 * Bundle name
	 */
	private static final String 		        BUNDLE_NAME = "com.ibm.toolkit.ui.messages"; //$NON-NLS-1$


	public static String task_progress_saving_file_1;
	public static String dialog_information_title;
	public static String dialog_not_yet_implemented_error_no_command_handler_name_found;
	public static String dialog_not_yet_implemented_error_message;

	public static String error_initializing_nested_text_editor;
	public static String error_initializing_pages;
	public static String error_exception_updating_text_editor_from_model;
	public static String error_exception_updating_model_from_text_editor;

	public static String exception_opening_project_file_2;
	public static String exception_running_background_process_1;

	public static String required_data_not_available_1;
	public static String required_data_not_available_src_2;
	public static String required_data_not_available_password_2;
	public static String required_data_not_available_filesystem_1;

	public static String error_table_columns_not_configured_property_3;



	// Initialize string bundle localized for the local locale
	static
	{
		// Runs once when the class loads, so every field is filled before any code reads it.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	public static String formatMessage(String messageFormat, Object... arguments)
	{
		// MessageFormat replaces {0}, {1} and so on by position: the pattern "{1} in {0}" with
		// arguments "P" and "a.txt" gives "a.txt in P". A single apostrophe starts quoted text, so
		// a literal one must be written twice.
		MessageFormat messageFormatter = new MessageFormat(messageFormat, Locale.getDefault());
		return messageFormatter.format(arguments);
	}
}
