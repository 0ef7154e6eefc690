/*
 * Holds localized message texts that NLS loads from a properties bundle when the class
 * initializes, plus a helper that fills MessageFormat placeholders.
 */
package com.ibm.toolkit.bo;

import java.text.MessageFormat;
import java.util.Locale;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.toolkit.bo.messages"; //$NON-NLS-1$

	public static String default_logical_object_primary_field;	
	public static String error_missing_view_component_1;
	public static String error_invalid_field_definition_no_physical_source;
	public static String error_invalid_field_definition_missing_physical_source_keys;
	public static String error_invalid_reference_logical_object_name;

	static { // initialize resource bundle
		// Sets each public static String field from the bundle entry with the same key.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/*
	 * Helper method to format text with variables
	 */
	public static String formatMessage(String messageFormat, Object... arguments) {
		// Formats with the default locale; for pattern {0} items and argument 3 the result is 3
		// items.
		MessageFormat messageFormatter = new MessageFormat(messageFormat, Locale.getDefault());
		return messageFormatter.format(arguments);
	}	 
}
