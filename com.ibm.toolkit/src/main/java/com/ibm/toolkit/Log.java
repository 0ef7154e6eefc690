package com.ibm.toolkit;

import java.io.PrintStream;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * Logs informative messages within Eclipse or outside Eclipse.
 *
 *
 */
public final class Log {

    /** The Constant DEBUG_FLAG. */
    private static final String DEBUG_FLAG = "/debug";

    /** The Constant INFO. */
    private static final String INFO = "INFO:  ";

    /** The Constant WARNING. */
    private static final String WARNING = "WARNING:  ";

    /** The Constant ERROR. */
    private static final String ERROR = "ERROR:  ";

    /**
     * Debug modes.
     *
     */
    public static enum DebugMode {

        /**
         * Debug is in Eclipse mode.
         */
        YES,

        /**
         * Debug is in bundle mode, but not in Eclipse.
         */
        OUTSIDE_ECLIPSE,

        /**
         * Debug is in bundle, but it is not in debug mode (neither inside nor outside of Eclipse).
         */
        NO
    }

    static {
        // set global logger level
        final Handler consoleHandler = new ConsoleHandler();
        // Both the handler and the global logger are set to ALL, so neither filters records. This
        // runs once, when the class is loaded.
        consoleHandler.setLevel(Level.ALL);
        final Logger globalLogger = Logger.getGlobal();
        globalLogger.addHandler(consoleHandler);
        globalLogger.setLevel(Level.ALL);
    }

    /**
     * Prevents instantiation.
     */
    private Log() {
    }

    /**
     * Returns the debug mode.
     *
     * @param pluginID the plugin ID
     * @return the debug mode
     */
    public static DebugMode debugMode(String pluginID) {

        // NO stays the result when the platform answers normally and neither the global debug mode
        // nor the plugin's option is on.
        DebugMode debugging = DebugMode.NO;

        try {

            // The option key is the plugin ID plus "/debug", for example "com.ibm.toolkit/debug".
            // A missing option gives null, which parseBoolean reads as false.
            if (Platform.inDebugMode() || Boolean.parseBoolean(Platform.getDebugOption(pluginID + DEBUG_FLAG))) {
                debugging = DebugMode.YES;
            }

        } catch (NullPointerException e) {
            // Platform is not available
            debugging = DebugMode.OUTSIDE_ECLIPSE;
        }

        return debugging;

    }

    /**
     * Logs informational message inside or outside Eclipse.
     *
     * @param pluginID this value {@link Activator#PLUGIN_ID}
     * @param bundleContext context to use
     * @param args if the last parameter is an exception, the args up until that are converted to a single string message
     *
     */
    public static void info(String pluginID, final BundleContext bundleContext, final Object... args) {

        // allows caller to construct messages in a way that
        // doesn't force evaluation of messages when logging
        // is not used.
        final DebugMode debugMode = debugMode(pluginID);
        if (debugMode != DebugMode.NO) {

            Throwable throwable = null;
            final StringBuilder sb = new StringBuilder();
            // Joins every argument except the last with single spaces: ("a", 1, ex) gives "a 1"
            // with ex as the throwable, and ("a", 1) gives "a 1". At least one argument is
            // required, since the last one is always read.
            for (int i = 0; i < args.length - 1; i++) {
                if (i > 0) {
                    sb.append(Constants.SPACE);
                }
                sb.append(args[i]);
            }

            // A trailing Throwable is only attached, never added to the message text.
            if (args[args.length - 1] instanceof Throwable) {
                throwable = (Throwable) args[args.length - 1];
            } else {
                // last element is not a throwable then we concatenate
                if (args.length > 1) {
                    // The space is added only when earlier arguments were already appended.
                    sb.append(Constants.SPACE);
                }
                sb.append(args[args.length - 1]);
            }

            final String message = sb.toString();
            // Info messages always carry error code 0.
            log(debugMode, pluginID, bundleContext, IStatus.INFO, 0, message, throwable);
        }
    }

    /**
     * Logs a warning depending on where we are executing. If we are running within Eclipse, it will send an
     * IStatus.WARNING message to the log. When not in eclipse, it sends the message out to stderr.
     *
     * @param pluginID this value {@link Activator#PLUGIN_ID}
     * @param error_code the error code
     * @param message the message
     * @param bundleContext context to use
     */
    public static void warning(String pluginID, final BundleContext bundleContext, final int error_code, final String message) {
        // Because NO is raised to YES, warnings outside debug mode go to the platform log, not to
        // stderr. With a null bundle context they are then not written at all.
        DebugMode debugMode = debugMode(pluginID);
        if (debugMode == DebugMode.NO) {
            // we still want to log warnings when detailed logging was otherwise turned off
            // because we may have important information to pass on
            debugMode = DebugMode.YES;
        }
        log(debugMode, pluginID, bundleContext, IStatus.WARNING, error_code, message, null);
    }

    /**
     * Logs a warning depending on where we are executing. If we are running within Eclipse, it will send an
     * IStatus.WARNING message to the log. When not in eclipse, it sends the message out to stderr.
     *
     * @param pluginID this value {@link Activator#PLUGIN_ID}
     * @param error_code the error code
     * @param message the message
     * @param t the throwable
     * @param bundleContext the bundle context to use
     */
    public static void warning(String pluginID, final BundleContext bundleContext, final int error_code, final String message, final Throwable t) {
        DebugMode debugMode = debugMode(pluginID);
        if (debugMode == DebugMode.NO) {
            // we still want to log warnings when detailed logging was otherwise turned off
            // because we may have important information to pass on
            debugMode = DebugMode.YES;
        }

        log(debugMode, pluginID, bundleContext, IStatus.WARNING, error_code, message, t);
    }

    /**
     * Log.
     *
     * @param pluginID this value {@link Activator#PLUGIN_ID}
     * @param debugMode the debug mode
     * @param severity the severity
     * @param error_code the error code
     * @param message the message
     * @param t the t
     * @param bundleContext context to use
     */
    private static void log(DebugMode debugMode, String pluginID, final BundleContext bundleContext, final int severity, final int error_code, final String message, final Throwable t) {
        // On this path the message is dropped without notice when there is no bundle context or
        // the platform gives no log.
        if (debugMode == DebugMode.YES) {
            if (bundleContext != null) {
                final ILog logger = Platform.getLog(bundleContext.getBundle());
                if (logger != null) {
                    final Status status = new Status(severity, pluginID, error_code, message, t);
                    logger.log(status);
                }
            }
        } else {
            // Use System streams:

            PrintStream output = System.err;
            final StringBuffer sb = new StringBuffer();
            // Only INFO goes to stdout. Every other severity goes to stderr, and any severity not
            // listed is labelled ERROR.
            switch (severity) {
                case IStatus.INFO:
                    output = System.out;
                    sb.append(INFO);
                    break;
                case IStatus.ERROR:
                    output = System.err;
                    sb.append(ERROR);
                    break;
                case IStatus.WARNING:
                    output = System.err;
                    sb.append(WARNING);
                    break;
                default:
                    output = System.err;
                    sb.append(ERROR);
                    break;
            }

            sb.append(message);
            output.println(sb.toString());
            if (t != null) {
                // The stack trace goes to the same stream as its message line.
                t.printStackTrace(output);
            }
        }
    }

}
