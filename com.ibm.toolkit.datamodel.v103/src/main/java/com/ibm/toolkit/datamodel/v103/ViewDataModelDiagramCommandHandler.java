/*
 * Opens the data model viewer dialog for this plug-in's bundle. A shared helper does the display.
 */
package com.ibm.toolkit.datamodel.v103;

import com.ibm.toolkit.datamodel.ViewDataModelDiagramHelper;
import com.ibm.toolkit.ui.AbstractTargetedCommandHandler;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.osgi.framework.Bundle;

public class ViewDataModelDiagramCommandHandler extends AbstractTargetedCommandHandler {

	public static final String ID = "com.ibm.toolkit.datamodel.v103.actions.viewDataModelDiagram";
	
	public ViewDataModelDiagramCommandHandler() {
		super(AbstractTargetedCommandHandler.PrimaryTarget.NEED_NOTHING);
	}

	/* (non-Javadoc)
	 * @see com.ibm.toolkit.ui.AbstractTargetedCommandHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	@Override
	public Object execute(final ExecutionEvent event) throws ExecutionException {
		// If isTargetAvailable is false, no dialog opens. Either way the handler returns null.
		if( isTargetAvailable( event ) ) {
			Bundle dataModelBundle = Activator.getDefault().getBundle();
			ViewDataModelDiagramHelper.displayDataModelViewerDialog( dataModelBundle, event );
		}
		return null;
	}

}
