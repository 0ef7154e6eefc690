package com.ibm.toolkit;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 *
 * Helper functions to ensure long-running tasks are interruptable.
 * This class also provides logging features at critical points in the code.<br>
 *
 *
 */
public final class MonitorHelper {

    /**
      * The copyright record.
      */
    public static final String COPYRIGHT = 
        "\n"
        + "\nLicensed Materials - Property of Example Corp" 
        + "\n"
        + "\nPID 5725-P56"
        + "\n"
        + "\n(C) Copyright Example Corp. 2013, 2016  All Rights Reserved" 
        + "\n"
        + "\nUS Government Users Restricted Rights - Use, duplication or" 
        + "\ndisclosure restricted by GSA ADP Schedule Contract with"  
        + "\nExample Corp." 
        + "\n"
        + "\n";

    /**
     * Shouldn't instantiate this.
     */
    private MonitorHelper() {
    }

    /**
     * Returns a progress monitor.
     *
     * @param monitor the monitor, or null if there isn't one.
     * @return if specified, the supplied monitor. Otherwise creates a {@link NullProgressMonitor} to ensure null checks don't need to be used in code, but still allows
     *         {@link OperationCanceledException} to be thrown if necesaary.
     */
    public static IProgressMonitor ensureMonitor(final IProgressMonitor monitor) {
        IProgressMonitor m = monitor;
        if (m == null) {
            // A null monitor is replaced by a fresh NullProgressMonitor on each call. It still
            // records setCanceled, so cancellation checks keep working.
            m = new NullProgressMonitor();
        }
        return m;
    }

    /**
     * Start task.
     *
     * @param monitor the monitor
     * @param task the task
     * @param taskSize the task size
     */
    public static void beginTask(final IProgressMonitor monitor, final String task, final int taskSize) {
        // The log line is written even when no monitor is given.
        Activator.info("Starting", task, "for", taskSize, "units of work.");
        if (monitor != null) {
            monitor.beginTask(task, taskSize);
            // Sets the sub-task label to the task name so the detail line is never empty at the
            // start.
            monitor.subTask(task);
        }
    }

    /**
     * Starts a sub task of the main one with the end in mind that individual units of work will be done.
     *
     * @param monitor the monitor
     * @param subTask the sub task label
     */
    public static void subTask(final IProgressMonitor monitor, final String subTask) {
        Activator.info("continuing with ", subTask);
        if (monitor != null) {
            monitor.subTask(subTask);
        }
    }

    /**
     * Sets the monitor to have done a specified unit of work.
     *
     * @param monitor the monitor
     * @param unitsWorked the units of work that have been completed
     */
    public static void worked(final IProgressMonitor monitor, final int unitsWorked) {
        // handleCanceled throws once the monitor is canceled, so work is never added after a
        // cancel. A null monitor is skipped by the short-circuit.
        if (monitor != null && handleCanceled(monitor)) {
            monitor.worked(unitsWorked);
        }
    }

    /**
     * Handles cancels.
     *
     * @param monitor the monitor
     * @return always true when not canceled. This method throws the important exception: <code>OperationCanceledException</code> when
     *         the task has been canceled.
     */
    public static boolean handleCanceled(final IProgressMonitor monitor) {
        // A null monitor never counts as canceled.
        if (monitor != null && monitor.isCanceled()) {
            throw new OperationCanceledException();
        }
        // Only ever returns true. Cancellation is reported by throwing.
        return true;
    }

    /**
     * Finishes the progress task.
     *
     * @param monitor the monitor
     * @param task the task
     */
    public static void done(final IProgressMonitor monitor, final String task) {
        Activator.info("Completed", task);

        // This method does no cancel check itself, so it is suitable for a finally block after a
        // cancel.
        if (monitor != null) {
            monitor.done();
        }
    }

}
