package com.ibm.toolkit.ui;

import org.eclipse.ui.IStartup;

/**
 * Registers the UI notification interface at workbench startup
 */
@SuppressWarnings("deprecation")
public class RegisterNotificationInterface implements IStartup
{

	@Override
	public void earlyStartup()
	{
		// Installed at workbench startup so that later error notifications are routed through the
		// UI.
		com.ibm.toolkit.ErrorNotifier.setNotificationInterface(new NotificationInterface());
	}
}
