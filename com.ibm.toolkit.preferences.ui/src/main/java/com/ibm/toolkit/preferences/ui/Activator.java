package com.ibm.toolkit.preferences.ui;

import com.ibm.toolkit.Log;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin
{
	public static final String PLUGIN_ID =                                  "com.ibm.toolkit.preferences.ui";

	// The shared instance
	private static Activator plugin;


	/**
	 * The constructor
	 */
	public Activator()
	{
	}


	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		// Set after super.start; before that, and after stop, getDefault returns null.
		plugin = this;
	}


	@Override
	public void stop(BundleContext context) throws Exception
	{
		plugin = null;
		super.stop(context);
	}


	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault()
	{
		// The preference initializer, the preference utility and the preference page all reach the
		// preference store through this.
		return plugin;
	}


	/**
	 * Issue an informational log message for this plug-in.
	 * 
	 * @see Log.debugMode(String)
	 */
	public static void info(Object... args)
	{
		// Requires a started plug-in, otherwise this throws NullPointerException. Every entry is
		// tagged with PLUGIN_ID.
		Log.info(PLUGIN_ID, plugin.getBundle().getBundleContext(), args);
	}


	/**
	 * Issue a warning (recoverable error) message for this plug-in.
	 * 
	 * @param error_code An actual code id unique within the plugin
	 * @param message Typically, class name and a localized description of the warning message
	 */
	public static void warning(int error_code, String message)
	{
		Log.warning(PLUGIN_ID, plugin.getBundle().getBundleContext(), error_code, message);
	}


	/**
	 * Issue a warning (recoverable error) message for this plug-in, along with a Throwable.
	 * 
	 * @param error_code An actual code id unique within the plugin
	 * @param message Typically, class name and a localized description of the warning message
	 */
	public static void warning(int error_code, String message, Throwable t)
	{
		Log.warning(PLUGIN_ID, plugin.getBundle().getBundleContext(), error_code, message, t);
	}

}
