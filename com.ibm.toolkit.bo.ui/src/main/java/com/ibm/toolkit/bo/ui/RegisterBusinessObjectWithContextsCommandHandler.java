/*
 * Registers a logical object after first asking the user to choose contexts. The choices are read
 * back from the list handed to the selection dialog and joined into a comma-separated string. That
 * string goes to the shared XML registration routine under a cancelable progress dialog, after
 * which the logical object cache is reloaded.
 */
package com.ibm.toolkit.bo.ui;

import com.ibm.toolkit.MonitorHelper;
import com.ibm.toolkit.datacache.ui.DataCache;
import com.ibm.toolkit.datacache.ui.FraudContextSelectionDialog;
import com.ibm.toolkit.ui.AbstractTargetedCommandHandler;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;

public class RegisterBusinessObjectWithContextsCommandHandler extends
		AbstractTargetedCommandHandler {

	public RegisterBusinessObjectWithContextsCommandHandler() {
		super(PrimaryTarget.NEED_FILE);
	}

	public Object execute(final ExecutionEvent event)
			throws ExecutionException {
		if (isTargetAvailable(event)) {
			List<String> contextList = new ArrayList<String>();

			FraudContextSelectionDialog dialog = new FraudContextSelectionDialog(
					getShell(event), contextList);
			int result = dialog.open();
			// Either OK constant is accepted; any other dialog result does nothing.
			if (result == SWT.OK || result == Window.OK) {
				// Joins with commas and no spaces, so ["A", "B"] gives "A,B"; with no selection
				// the result is an empty string, which still registers but leaves the context
				// parameter out of the URL.
				boolean first = true;
				StringBuilder sb = new StringBuilder();
				for ( String context : contextList) {
					if (!first) {
						sb.append(",");
					} else {
						first = false;
					}
					sb.append(context);
				}
				final String context_csv_list = sb.toString();
				com.ibm.toolkit.bo.ui.Activator.info("context_csv_list =", context_csv_list);
				try {
					// Runs forked and cancelable; the outer task has one unit, all of it handed to
					// registration through a SubProgressMonitor.
					new ProgressMonitorDialog( getShell(event)).run(true, true,	new IRunnableWithProgress() {
									public void run(IProgressMonitor monitor)
											throws InvocationTargetException,
											InterruptedException {

										String taskName = RegisterBusinessObjectCommandHandler
												.getTaskName(_file);
										try {
											MonitorHelper.beginTask(monitor,
													taskName, 1);

											RegisterBusinessObjectCommandHandler
													.registerLogicalObjectFromXML(
															new SubProgressMonitor(
																	monitor, 1),
															_file,
															context_csv_list);
											DataCache.reloadLogicalObjectCache();
										} finally {
											MonitorHelper.done(monitor,
													taskName);
										}
									}
								});
				} catch (Throwable t) {
					// Reports whatever the dialog run throws, under the same generic message as
					// the plain register command.
					ErrorNotifier.exceptionRunningBackgroundProcess(com.ibm.toolkit.bo.ui.Activator.PLUGIN_ID,
							Messages.task_progress_create_logical_object_view,
							t);
				}
			}
		}
		return null;
	}
}
