/*
 * Holds the localized display names for the data models. When the class loads, NLS fills the
 * static String fields from a properties bundle. formatMessage substitutes arguments into a
 * MessageFormat pattern.
 */
package com.ibm.toolkit.datamodel.v103;

import java.text.MessageFormat;
import java.util.Locale;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.toolkit.datamodel.v103.messages"; //$NON-NLS-1$
	public static String account_datamodel_name;
	public static String event_datamodel_name;
	public static String party_datamodel_name;
	public static String product_datamodel_name;
	public static String physical_object_datamodel_name;
	public static String transaction_datamodel_name;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	/**
	 * Formats with the default locale, so numbers and dates follow it. A placeholder such as {0}
	 * takes arguments[0].
	 */
	public static String formatMessage( String messageFormat, Object... arguments ) {
		MessageFormat msgFormat;
		msgFormat = new MessageFormat( messageFormat, Locale.getDefault() );
		return msgFormat.format( arguments );
	}

}
