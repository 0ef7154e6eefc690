/*
 * Supplies localized progress-task strings: the static block has Eclipse NLS fill each public
 * String field from the bundle entry of the same name, and formatMessage fills their {0}
 * placeholders.
 */
package com.ibm.toolkit.bo.ui;

import java.text.MessageFormat;
import java.util.Locale;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.toolkit.bo.ui.messages"; //$NON-NLS-1$

	public static String task_progress_deploy_logical_object_register_with_cfm_1;
	public static String task_progress_create_logical_object_view;
	public static String task_progress_fetching_logical_object_metadata;
	public static String task_progress_deploy_logical_object_sql_reading_file_contents_1;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	/**
	 * Builds a new MessageFormat for each call; e.g. ("?object_type={0}", "logical_ui") gives
	 * "?object_type=logical_ui".
	 */
	public static String formatMessage( String messageFormat, Object... arguments ) {
		MessageFormat messageFormatter = new MessageFormat(messageFormat, Locale.getDefault());
		return messageFormatter.format(arguments);
	}
}
