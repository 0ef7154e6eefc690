package com.ibm.toolkit.bo;

import com.ibm.toolkit.Log;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	public static final String PLUGIN_ID = "com.ibm.toolkit.bo";

	// The bundle context
	private static BundleContext context;

	/**
	 * Package-private; returns null before start and after stop.
	 */
	static BundleContext getContext() {
		return context;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext bundleContext) throws Exception {
		// Kept static so the static logging helpers below can pass the context without an
		// instance.
		Activator.context = bundleContext;
	}

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		// Cleared on stop, so log calls made after shutdown pass a null context to Log.
		Activator.context = null;
	}

	/**
	 * Forward request to com.ibm.toolkit.Log.info()
	 * @param args  Objects to log 
	 */
	public static void info(Object... args) {
		// Always tags the entry with this bundle's id.
		Log.info(PLUGIN_ID, context, args);
	}

	/**
	 * Forward request to com.ibm.toolkit.Log.warning()
	 * @param error_code
	 * @param message
	 */
	public static void warning(int error_code, String message) {
		Log.warning(PLUGIN_ID, context, error_code, message);
	}

	/**
	 * Forward request to com.ibm.toolkit.Log.warning()
	 * @param error_code
	 * @param message
	 * @param t
	 */
	public static void warning(int error_code, String message, Throwable t) {
		Log.warning(PLUGIN_ID, context, error_code, message, t);
	}
}
