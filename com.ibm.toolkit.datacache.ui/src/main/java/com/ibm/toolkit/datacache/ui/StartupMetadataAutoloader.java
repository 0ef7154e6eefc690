package com.ibm.toolkit.datacache.ui;

import com.ibm.toolkit.preferences.ui.PreferenceUtility;

import org.eclipse.ui.IStartup;

/**
 * Eclipse Platform uses this class to start our background caching thread as soon as the workbench
 * initializes.
 */
public class StartupMetadataAutoloader implements IStartup
{
	
    /**
     * This method is called immediately after the workbench is started, allowing the plug-in to
     * run its "early startup" code in the earlyStartup() method.  
     */
	public void earlyStartup() 
	{
		String strAutofetchMetadataPreference = PreferenceUtility.getCurrentPreference("autofetchMetadata"); //$NON-NLS-1$
		
		// parseBoolean gives false for null or anything but "true", so autoload stays off unless
		// explicitly enabled.
		if ( Boolean.parseBoolean(strAutofetchMetadataPreference) ) {
			
			String fciHostname = PreferenceUtility.getCurrentPreference("fciHostname"); //$NON-NLS-1$
			
			// Loading waits until a real hostname is set, not empty and not the required-setting
			// placeholder text.
			if ( !fciHostname.isEmpty() && !fciHostname.equals(com.ibm.toolkit.preferences.ui.Messages.preferences_setting_required) ) {
				DataCache.startBackgroundLoadOfCachedData();
			}
		}
	}

}
