/*
 * Sends an error status to the Eclipse StatusManager. When the plug-in's debug mode says it runs
 * outside Eclipse, it instead prints the status to standard error as text built by the inherited
 * createLogForConsole.
 */
package com.ibm.toolkit.ui;

import com.ibm.toolkit.Constants;
import com.ibm.toolkit.Log;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.statushandlers.StatusManager;

public class NotificationInterface
           extends com.ibm.toolkit.NotificationInterface
{
	/**
	 * Default policy: log the status, show it to the user, and block until the dialog is closed.
	 */
	public static final int STAT_MGR_ERR = StatusManager.LOG | StatusManager.SHOW | StatusManager.BLOCK;

	public void notify(String pluginID, IStatus status, int notificationPolicy)
	{
		if (Log.debugMode(pluginID) != Log.DebugMode.OUTSIDE_ECLIPSE)
		{
			StatusManager.getManager().handle(status, notificationPolicy);
		}
		else
		{
			StringBuilder sb = new StringBuilder();
			// With no workbench to show it, the status is flattened to plain text for the console.
			createLogForConsole(sb, status, Constants.EMPTY_STRING);
			System.err.println(sb.toString());
		}
	}

	public void notify(String pluginID, IStatus status)
	{
		notify(pluginID, status, STAT_MGR_ERR);
	}
}
