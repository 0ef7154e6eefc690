/*
 * Runs a database introspection from an Eclipse command. execute shows a cancellable progress
 * dialog and runs introspectCFDB on a background thread, which POSTs to the dataimport introspect
 * path under the configured server endpoint through FCIRESTClient. introspectCFDB reports its
 * failures through ErrorNotifier and returns false instead of throwing, so only failures of the
 * dialog itself reach the catch in execute.
 */
package com.ibm.toolkit.datacache.ui;

import com.ibm.fci.common.util.RESTClient;
import com.ibm.fci.dao.common.pojo.GenericTypePOJO;
import com.ibm.toolkit.MonitorHelper;
import com.ibm.toolkit.preferences.ui.PreferenceUtility;
import com.ibm.toolkit.ui.AbstractTargetedCommandHandler;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class IntrospectCFDBCommandHandler extends AbstractTargetedCommandHandler {

	public IntrospectCFDBCommandHandler() {
		super(AbstractTargetedCommandHandler.PrimaryTarget.NEED_NOTHING);
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (isTargetAvailable(event)) {
			try {
				// The first true runs the work off the UI thread, and the second makes the dialog
				// show a cancel button.
				new ProgressMonitorDialog(getShell(event)).run(true, true, new IRunnableWithProgress() {

					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						IntrospectCFDBCommandHandler.introspectCFDB(monitor, PreferenceUtility.getRESTClient());
					}
				});
			} catch (Throwable t) {
				ErrorNotifier
						.exceptionRunningBackgroundProcess(Activator.PLUGIN_ID,
								Messages.task_progress_deploy_logical_object_introspecting_database, t);
			}
		}
		return null;
	}

	/**
	 * Instigates the REST call to introspect the CFDB. 
	 * @param monitor --- The monitor for feedback on the REST operation.
	 * @param restClient - not used; the POST goes through FCIRESTClient. 
	 * @return True if introspection is successful, else false. 
	 */
	public static boolean introspectCFDB(IProgressMonitor monitor, RESTClient restClient) {
		monitor = MonitorHelper.ensureMonitor(monitor);
		// The -1 at the end of the path is the system id that is logged below.
		String urlFragment = "ibm/fci/platform/dataimport/introspect/-1";
		boolean result = false;
		try {
			// The task has one unit of work, reported only after the POST returns. done in the
			// finally block ends the task on both success and failure.
			MonitorHelper.beginTask(monitor, Messages.task_progress_deploy_logical_object_introspecting_database, 1);
			GenericTypePOJO genType = null;
			try {
				Activator.info("requesting introspection of system_id", "-1");
				
				FCIRESTClient connectionObject = new FCIRESTClient();
				
				String serverEndPointDomainName = PreferenceUtility.getServerEndpoint();		
				String url = serverEndPointDomainName + urlFragment;
				
				// A non-200 reply makes issueRESTPost return null, which this method still counts
				// as success.
				genType = (GenericTypePOJO)connectionObject.issueRESTPost(url, GenericTypePOJO.class);

				Activator.info("Introspection complete:", genType);
				MonitorHelper.worked(monitor, 1);
				result = true;
			} catch (Throwable t) {
				ErrorNotifier.restPostFailed(Activator.PLUGIN_ID, PreferenceUtility.getServerEndpoint(), urlFragment, t);
				result = false;
			}
		} finally {
			MonitorHelper.done(monitor, Messages.task_progress_deploy_logical_object_introspecting_database);
		}
		return result;
	}
}
