/*
 * Holds the started plug-in in a static field so the static helpers can log under this plug-in's
 * ID with its bundle context, without being handed an instance.
 */
package com.ibm.toolkit.datamodel.v103;

import com.ibm.toolkit.Log;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "com.ibm.toolkit.datamodel.v103"; //$NON-NLS-1$

	// The shared instance
	private static Activator plugin;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Reset first, so getDefault yields null during and after shutdown.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Needs the plug-in started: plugin.getBundle() throws NullPointerException when the field is
	 * null. The same holds for both warning methods.
	 */
	public static void info(Object... args) {
		Log.info(PLUGIN_ID, plugin.getBundle().getBundleContext(), args);
	}

	public static void warning(int error_code, String message) {
		Log.warning(PLUGIN_ID, plugin.getBundle().getBundleContext(), error_code, message);
	}

	public static void warning(int error_code, String message, Throwable t) {
		Log.warning(PLUGIN_ID, plugin.getBundle().getBundleContext(), error_code, message, t);
	}
}
