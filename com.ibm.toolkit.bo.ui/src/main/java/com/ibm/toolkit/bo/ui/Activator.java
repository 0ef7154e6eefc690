/*
 * Plugin activator for this UI bundle: start stores the running instance in a static field and
 * stop clears it, while the static info and warning helpers forward to the toolkit log with this
 * plugin's ID and bundle context.
 */
package com.ibm.toolkit.bo.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class Activator extends AbstractUIPlugin {
	public static final String PLUGIN_ID = "com.ibm.toolkit.bo.ui"; //$NON-NLS-1$

	private static Activator plugin;

	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	public static Activator getDefault() {
		return plugin;
	}
	
	/**
	 * Reaches the bundle through getDefault, so this and both warning helpers work only between
	 * start and stop.
	 */
	public static void info( Object... args ){
		com.ibm.toolkit.Log.info(PLUGIN_ID, getDefault().getBundle().getBundleContext(), args);
	}

	public static void warning(int error_code, String message) {
		com.ibm.toolkit.Log.warning(PLUGIN_ID, getDefault().getBundle().getBundleContext(), error_code, message);
	}
	
	public static void warning(int error_code, String message, Throwable t) {
		com.ibm.toolkit.Log.warning(PLUGIN_ID, getDefault().getBundle().getBundleContext(), error_code, message, t);
	}


}
