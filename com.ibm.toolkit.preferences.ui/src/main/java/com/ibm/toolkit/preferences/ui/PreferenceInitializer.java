/*
 * Defines the preference keys that the page and the accessors share, and registers their defaults
 * in the plug-in's preference store. Each of the ten text settings defaults to the localized
 * "setting required" message, so an unset one reads back as that text instead of an empty string.
 * The port defaults to 9443, and automatic metadata fetch defaults to off.
 */
package com.ibm.toolkit.preferences.ui;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The settings' keys and their defaults: a required setting that is not set reads as
 * Messages.preferences_setting_required.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer
{
	/**
	 * These strings are the keys under which values are saved and the keys the page's field
	 * editors bind to. Changing one leaves values already saved under the old key unread.
	 */
	public static final String FCI_HOSTNAME =                               "fciHostname"; //$NON-NLS-1$
	public static final String FCI_PORT =                                   "fciPort"; //$NON-NLS-1$
	public static final String FCI_USERNAME =                               "fciUsername"; //$NON-NLS-1$
	public static final String FCI_PASSWORD =                               "fciPassword"; //$NON-NLS-1$
	public static final String SECURITY_AUTH_URL =                          "securityAuthURL"; //$NON-NLS-1$
	public static final String SECURITY_AUTH_USERNAME =                     "securityAuthUsername"; //$NON-NLS-1$
	public static final String SECURITY_AUTH_PASSWORD =                     "securityAuthPassword"; //$NON-NLS-1$
	public static final String FCI_UNIVERSAL_JKS_FILE =                     "fciUniversalJKSFile"; //$NON-NLS-1$
	public static final String SOURCE_DB_URL =                              "sourceDBURL"; //$NON-NLS-1$
	public static final String SOURCE_DB_USER =                             "sourceDbUser"; //$NON-NLS-1$
	public static final String SOURCE_DB_PASSWORD =                         "sourceDbPassword"; //$NON-NLS-1$
	public static final String AUTOFETCH_METADATA =                         "autofetchMetadata"; //$NON-NLS-1$


	@Override
	public void initializeDefaultPreferences()
	{
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// FCI_PORT and AUTOFETCH_METADATA stay out of this loop because they hold an int and a
		// boolean and get typed defaults below.
		for (String key : new String[] { FCI_HOSTNAME, FCI_USERNAME, FCI_PASSWORD, SECURITY_AUTH_URL, SECURITY_AUTH_USERNAME,
				SECURITY_AUTH_PASSWORD, FCI_UNIVERSAL_JKS_FILE, SOURCE_DB_URL, SOURCE_DB_USER, SOURCE_DB_PASSWORD })
		{
			store.setDefault(key, Messages.preferences_setting_required);
		}
		store.setDefault(FCI_PORT, 9443);
		store.setDefault(AUTOFETCH_METADATA, false);
	}
}
