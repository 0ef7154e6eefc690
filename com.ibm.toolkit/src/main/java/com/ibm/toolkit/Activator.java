package com.ibm.toolkit;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Plugin activator
 */
public class Activator implements BundleActivator {

    /** plugin ID. */
    public static final String PLUGIN_ID = "com.ibm.toolkit";

    /**
     * Static so the static logging helpers can reach it. It is null before start and after stop.
     */
    private static BundleContext context;

    /**
     * Get the bundle context.
     *
     * @return the bundle context
     */
    static BundleContext getContext() {
        // May return null outside the start/stop window, so callers must check.
        return context;
    }

    /*
     * (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext bundleContext) throws Exception {
        // Stores the context for the static helpers. Nothing else is set up here.
        Activator.context = bundleContext;
    }

    /*
     * (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext bundleContext) throws Exception {
        // Cleared on stop, so logging after this passes a null context.
        Activator.context = null;
    }

    /**
     * Logs informational message inside or outside Eclipse.
     *
     * @param args
     *            the args
     */
    public static void info(Object... args) {
        // Reads the context on every call, so messages follow the current start/stop state.
        Log.info(PLUGIN_ID, context, args);
    }

    /**
     * Logs a warning depending on where we are executing.
     *
     * @param error_code
     *            the error code
     * @param message
     *            the message
     */
    public static void warning(int error_code, String message) {
        Log.warning(PLUGIN_ID, context, error_code, message);
    }

    /**
     * Logs a warning depending on where we are executing.
     *
     * @param error_code
     *            the error code
     * @param message
     *            the message
     * @param t
     *            the throwable
     */
    public static void warning(int error_code, String message, Throwable t) {
        Log.warning(PLUGIN_ID, context, error_code, message, t);
    }
}
