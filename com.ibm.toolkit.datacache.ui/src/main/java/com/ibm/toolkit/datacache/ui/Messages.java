/*
 * Holds the plug-in's translatable strings as public static fields. NLS fills these from the
 * messages properties bundle when the class is first loaded, matching each field to the key of the
 * same name. formatMessage substitutes {0}-style arguments into such a string.
 */
package com.ibm.toolkit.datacache.ui;

import java.text.MessageFormat;
import java.util.Locale;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * Base name of the bundle: NLS reads messages.properties and its locale variants from this
	 * package.
	 */
	private static final String BUNDLE_NAME = "com.ibm.toolkit.datacache.ui.messages"; //$NON-NLS-1$

	/**
	 * A field whose key is missing from the bundle gets an NLS "missing message" text instead of
	 * null.
	 */
	public static String task_progress_deploy_logical_object_introspecting_database;

	public static String task_progress_create_logical_object_view;

	public static String task_progress_deploy_logical_object_sql_1;
	public static String task_progress_deploy_logical_object_sql_connecting_to_database;

	public static String fraud_context_selection_dialog_title;

	public static String metadata_cache_loading_failed_dialog_title;
	public static String metadata_cache_loading_failed_dialog_message;
	public static String task_progress_fetching_logical_object_metadata;
	public static String task_progress_waiting_for_metadata_load_completion;
	public static String task_progress_metadata_element_cache;

	public static String error_exception_preparing_sql;
	public static String error_exception_executing_sql;
	public static String error_exception_with_sql;
	public static String error_database_driver_not_found_1;
	public static String error_database_statement_close_failed;
	public static String error_database_result_set_close_failed;
	public static String error_database_connection_failed;
	public static String error_database_connection_failed_details_2;
	public static String error_database_connection_close_failed;

	public static String error_exception_looking_up_generic_types_2;
	public static String error_exception_counting_records_2;

	public static String required_data_not_available_1;
	public static String required_data_not_available_src_2;
	public static String required_data_not_available_password_2;

	public static String core_object_account;
	public static String core_object_event;
	public static String core_object_party;
	public static String core_object_physical_object;
	public static String core_object_product;
	public static String core_object_transaction;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Formats with the JVM's default locale, so numbers follow that locale; formatMessage("Found
	 * {0} rows", 1234) gives "Found 1,234 rows" in an English locale. A single quote in message
	 * starts quoted text, so a literal apostrophe must be written as two.
	 */
	public static String formatMessage(String message, Object... arguments) {
		MessageFormat messageFormatter = new MessageFormat(message, Locale.getDefault());
		return messageFormatter.format(arguments);
	}
}
