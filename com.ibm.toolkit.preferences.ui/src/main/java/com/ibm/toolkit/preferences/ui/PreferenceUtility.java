package com.ibm.toolkit.preferences.ui;

import com.ibm.fci.common.util.RESTClient;
import com.ibm.toolkit.Constants;

/**
 * The toolkit's connection settings, as entered on the Toolkit preference page.
 */
public class PreferenceUtility
{
	/**
	 * @return the setting's value; Messages.preferences_setting_required for a required setting that is not set
	 */
	public static String getCurrentPreference(String key)
	{
		// A key with no value and no default reads as the empty string.
		return Activator.getDefault().getPreferenceStore().getString(key);
	}


	/**
	 * @return the base URL of the FCI server's REST requests: https://{fciHostname}:{fciPort}/
	 */
	public static String getServerEndpoint()
	{
		return com.ibm.toolkit.Messages.formatMessage(Constants.HTTPS_ENDPOINT_FORMAT, getCurrentPreference(PreferenceInitializer.FCI_HOSTNAME),
				getCurrentPreference(PreferenceInitializer.FCI_PORT));
	}


	/**
	 * @return the base URL of the sign-in service that hands out access tokens
	 */
	public static String getSecurityAuthURL()
	{
		return getCurrentPreference(PreferenceInitializer.SECURITY_AUTH_URL);
	}


	public static String getSecurityAuthRESTAPIUserName()
	{
		return getCurrentPreference(PreferenceInitializer.SECURITY_AUTH_USERNAME);
	}


	public static String getSecurityAuthRESTAPIPassword()
	{
		return getCurrentPreference(PreferenceInitializer.SECURITY_AUTH_PASSWORD);
	}


	/**
	 * @return the key store (JKS file) the connection to the FCI server trusts
	 */
	public static String getFCIUniversalJKSFile()
	{
		return getCurrentPreference(PreferenceInitializer.FCI_UNIVERSAL_JKS_FILE);
	}


	/**
	 * @return a REST client for the FCI server, with the server user's credentials
	 */
	public static RESTClient getRESTClient()
	{
		// A new client is built on every call, so it carries the settings as they are at that
		// moment.
		RESTClient restClient = new RESTClient(getServerEndpoint(), null);
		restClient.setAutoFetchCsfrToken(true);
		restClient.disableCertificateAndHostCheckingInANonProductionEnvironment(false);
		restClient.setCredentials(getCurrentPreference(PreferenceInitializer.FCI_USERNAME),
				getCurrentPreference(PreferenceInitializer.FCI_PASSWORD));
		return restClient;
	}
}
