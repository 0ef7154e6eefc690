/*
 * Fills the public static fields with the localized texts of the preference page and its settings
 * when the class is first loaded, using Eclipse's NLS mechanism.
 */
package com.ibm.toolkit.preferences.ui;

import org.eclipse.osgi.util.NLS;

/**
 * Localized messages of the toolkit's preferences.
 */
public class Messages
    extends NLS
{
	/**
	 * Bundle name
	 */
	private static final String 		        BUNDLE_NAME = "com.ibm.toolkit.preferences.ui.messages"; //$NON-NLS-1$


	/**
	 * Each field takes the value of the bundle key with the same name, so renaming a field means
	 * renaming its key as well.
	 */
	public static String preferences_setting_required;
	public static String preferences_page_description;
	public static String preferences_fci_hostname;
	public static String preferences_fci_port;
	public static String preferences_fci_username;
	public static String preferences_fci_password;
	public static String preferences_security_auth_url;
	public static String preferences_security_auth_username;
	public static String preferences_security_auth_password;
	public static String preferences_fci_universal_jks_file;
	public static String preferences_source_db_url;
	public static String preferences_source_db_user;
	public static String preferences_source_db_password;
	public static String preferences_autofetch_metadata;


	// Initialize string bundle localized for the local locale
	static
	{
		// Runs once, at class initialization, so the fields are set before any caller can read
		// them.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
