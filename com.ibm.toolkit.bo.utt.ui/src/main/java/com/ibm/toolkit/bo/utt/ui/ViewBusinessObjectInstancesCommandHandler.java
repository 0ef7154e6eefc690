/*
 * Opens the business object instance viewer dialog when the command runs, parented to the shell
 * taken from the event, but only if the base handler reports its target as available.
 */
package com.ibm.toolkit.bo.utt.ui;

import com.ibm.toolkit.ui.AbstractTargetedCommandHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Shell;

/**
 * Command handler that opens the business object instance viewer dialog.
 */
public class ViewBusinessObjectInstancesCommandHandler extends AbstractTargetedCommandHandler {
	public static final String ID = "com.ibm.toolkit.bo.utt.ui.ViewBusinessObjectInstancesCommandHandler"; //$NON-NLS-1$

	public ViewBusinessObjectInstancesCommandHandler(){
		super(PrimaryTarget.NEED_NOTHING);
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		if (isTargetAvailable(event)) {
			final Shell shell = getShell(event);

			final BusinessObjectInstanceViewer dialog = new BusinessObjectInstanceViewer(shell);
			dialog.open();
		}
		// The command result is always null, and the dialog's return code is discarded.
		return null;
	}

}
