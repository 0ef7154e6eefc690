/*
 * Command handler that reloads the metadata cache and then refreshes the logical object types. The
 * reload runs inside a progress dialog that is forked off the UI thread and can be cancelled.
 */
package com.ibm.toolkit.datacache.ui;

import com.ibm.toolkit.MonitorHelper;
import com.ibm.toolkit.ui.AbstractTargetedCommandHandler;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class RefreshMetadataCommandHandler extends AbstractTargetedCommandHandler {
		
	public RefreshMetadataCommandHandler() {
		super(PrimaryTarget.NEED_NOTHING);
	}
	
	@Override
	public Object execute( ExecutionEvent event ) throws ExecutionException {
		
		// When no target is available nothing runs, and the method still returns null.
		if ( isTargetAvailable(event) ) {
			
			try {
				new ProgressMonitorDialog(
						getShell(event)).run(true, true, new IRunnableWithProgress(){
					     public void run(IProgressMonitor monitor) 
					            throws InvocationTargetException, InterruptedException{
					    	 refreshMetadata( monitor );
					     }
				});	
			}
			catch (Throwable t) {
				ErrorNotifier.exceptionRunningBackgroundProcess(Activator.PLUGIN_ID,
						Messages.task_progress_metadata_element_cache, t);
			}
		}
		
		return null;
	}
	
	/**
	 * Static, so it can run outside the command on the caller's thread. The metadata cache load
	 * finishes before the logical object types are refreshed.
	 */
	public static void refreshMetadata(IProgressMonitor monitor) {
		monitor = MonitorHelper.ensureMonitor(monitor);
		DataCache.getMetadataCache().loadCacheImmediately(monitor);
		DataCache.getLogicalObjectTypes().refresh();
	}

}
