package com.ibm.toolkit.tests;

import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Test helpers: spinning the UI thread, waiting for the workbench's early start-up, answering dialogs and
 * collecting the statuses that reach the Eclipse log.
 */
public final class UI
{
	private UI()
	{
	}

	public static Display display()
	{
		return PlatformUI.getWorkbench().getDisplay();
	}

	/** Runs the event loop until the condition holds, failing after the timeout. */
	public static void spin(BooleanSupplier condition, long timeoutMillis, String what)
	{
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!condition.getAsBoolean())
		{
			// fail throws, which ends the loop once the deadline has passed.
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			// With no event pending, a 20 ms timer wakes sleep, so the condition is checked again
			// at least that often.
			if (!display().readAndDispatch())
			{
				display().timerExec(20, () -> { });
				display().sleep();
			}
		}
	}

	/** Runs the event loop for a while. */
	public static void spinFor(long millis)
	{
		long end = System.currentTimeMillis() + millis;
		// The timeout is 10 s longer than the wait, so only the end time stops the loop.
		spin(() -> System.currentTimeMillis() > end, millis + 10000, "time to pass");
	}

	/** Executes a command through the active window's handler service, as its menu entry does. */
	public static void executeCommand(String commandId) throws Exception
	{
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(IHandlerService.class).executeCommand(commandId, null);
	}

	/** Waits for the workbench's early start-up (org.eclipse.ui.startup) to finish. */
	public static void waitForEarlyStartup()
	{
		// Start-up is done when no job of the earlyStartup family is left.
		spin(() -> Job.getJobManager().find("earlyStartup").length == 0, 120000, "early start-up");
	}

	/** Waits for all jobs to finish. */
	public static void waitForJobs()
	{
		spin(() -> Job.getJobManager().isIdle(), 120000, "jobs");
	}

	/** The first control in the tree under the given one that meets the condition, or null. */
	public static Control find(Control control, Predicate<Control> condition)
	{
		// The search is depth-first and tests the control itself before its children.
		if (condition.test(control))
			return control;
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
			{
				Control found = find(child, condition);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Answers the next shell that opens, for a modal dialog that blocks the caller: once it shows, the answer runs on
	 * it; the shell is closed afterwards if the answer left it open.
	 */
	public static void whenDialogOpens(Consumer<Shell> answer)
	{
		// These are the shells open before the command, so the dialog is the first visible shell
		// not among them.
		Set<Shell> existing = new HashSet<Shell>(Arrays.asList(display().getShells()));
		long end = System.currentTimeMillis() + 60000;
		// Timers keep running in the dialog's own event loop while the caller blocks, so the check
		// repeats every 50 ms, for up to 60 s.
		display().timerExec(50, new Runnable()
		{
			@Override
			public void run()
			{
				for (Shell shell : display().getShells())
				{
					if (!existing.contains(shell) && shell.isVisible())
					{
						try
						{
							answer.accept(shell);
						}
						finally
						{
							// The shell is closed if the answer left it open, so the blocked
							// caller returns even when the answer fails.
							if (!shell.isDisposed())
								shell.close();
						}
						// Only one shell is answered.
						return;
					}
				}
				if (System.currentTimeMillis() < end)
					display().timerExec(50, this);
			}
		});
	}

	/** Collects the statuses logged to the Eclipse log while it is registered. */
	public static class LogCollector implements ILogListener, AutoCloseable
	{
		public final List<IStatus> statuses = new ArrayList<IStatus>();

		public LogCollector()
		{
			Platform.addLogListener(this);
		}

		@Override
		public synchronized void logging(IStatus status, String plugin)
		{
			statuses.add(status);
		}

		public synchronized IStatus find(int severity, String pluginId)
		{
			// The first matching status in the order logged is returned.
			for (IStatus status : statuses)
				if (status.getSeverity() == severity && status.getPlugin().equals(pluginId))
					return status;
			return null;
		}

		@Override
		public void close()
		{
			// Closing unregisters the listener, so statuses logged later are not collected.
			Platform.removeLogListener(this);
		}
	}
}
