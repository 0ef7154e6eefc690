package com.ibm.toolkit.datamodel;

import org.eclipse.core.commands.ExecutionEvent;
import org.osgi.framework.Bundle;

/**
 * Provides the Programmer API to the Dialog that shows a data model diagram
 * image.
 * 
 */
public class ViewDataModelDiagramHelper {
    /**
     * These strings are the keys read from the event, so changing either one breaks every command
     * that supplies these parameters.
     */
    public static final String PARAMETER_DISPLAY_NAME = //
    "com.ibm.toolkit.datamodel.actions.viewDataModelDiagram.displayName"; //$NON-NLS-1$

    public static final String PARAMETER_FILE_URL = //
    "com.ibm.toolkit.datamodel.actions.viewDataModelDiagram.fileUrl"; //$NON-NLS-1$

    /**
     * Call this method to display the image of a data model diagram from your
     * plug-in.
     * 
     * @param bundle
     *            the bundle containing the data model diagram image.
     * @param event
     *            must contain a parameter with the key
     *            {@link ViewDataModelDiagramHelper#PARAMETER_DISPLAY_NAME} and
     *            the display name of the data model diagram image as value,
     *            and a parameter with the key
     *            {@link ViewDataModelDiagramHelper#PARAMETER_FILE_URL} and
     *            the path to the image as value.
     */
    public static void displayDataModelViewerDialog(Bundle bundle, ExecutionEvent event) {
        // getParameter returns null when the event lacks that key, and neither value is checked
        // before it reaches the dialog, so both parameters must be set by the caller.
        String file = event.getParameter(ViewDataModelDiagramHelper.PARAMETER_FILE_URL);
        String displayName = event.getParameter(ViewDataModelDiagramHelper.PARAMETER_DISPLAY_NAME);

        DataModelViewerDialog dialog = new DataModelViewerDialog(bundle, displayName, file);
        dialog.open();
    }

    /**
     * Call this method to display the image of a data model diagram from your
     * plug-in.
     * 
     * @param bundle
     *            the bundle containing the data model diagram image.
     * @param displayName
     *            the name displayed on the screen for the diagram.
     * @param file
     *            path to the image relative to the bundle.
     */
    public static void displayDataModelViewerDialog(Bundle bundle, String displayName, String file) {

        // This builds the same dialog as the event-based overload, so the two must stay in step.
        DataModelViewerDialog dialog = new DataModelViewerDialog(bundle, displayName, file);
        dialog.open();
    }
}
