package com.ibm.toolkit.bo.editor.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plugin Activator for Logical Object Definition Editor plugin.
 */
public class Activator extends AbstractUIPlugin {
	/** Plugin ID, from Activator */
	public static final String PLUGIN_ID = "com.ibm.toolkit.bo.editor.ui"; //$NON-NLS-1$

	/** Singleton instance of the Activator */
	private static Activator plugin;

	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after the bundle has started. The static logging helpers below read this field,
		// so they need a started bundle.
		plugin = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so getDefault returns null during and after shutdown.
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return Returns the default instance of the Activator singleton.
	 */
	public static Activator getDefault() {
		return plugin;
	}
	
	public static void info(Object...objects) {
		com.ibm.toolkit.Log.info(PLUGIN_ID, plugin.getBundle().getBundleContext(), objects);
	}
	
	public static void warning(int error_code, String message) {
		com.ibm.toolkit.Log.warning(PLUGIN_ID, plugin.getBundle().getBundleContext(), error_code, message);
	}
	
	public static void warning(int error_code, String message, Throwable t) {
		com.ibm.toolkit.Log.warning(PLUGIN_ID, plugin.getBundle().getBundleContext(), error_code, message, t);
	}
}
