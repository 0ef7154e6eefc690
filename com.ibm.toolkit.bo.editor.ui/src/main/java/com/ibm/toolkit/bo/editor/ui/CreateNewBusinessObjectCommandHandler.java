/*
 * Creates a new logical object definition file in a project. The command's execute only checks its
 * target and reports that it is not implemented. The static createNewLogicalObject overloads form
 * a chain. The project variant builds the file name and resource. The file variant opens a
 * FileOutputStream at the resource's filesystem location. The stream variant looks up the core
 * table by qualified name in the metadata cache and writes through
 * LogicalObjectsHandler.saveLogicalObject. After the write, the project variant refreshes the
 * project and opens the file in its default editor asynchronously on the UI thread.
 */
package com.ibm.toolkit.bo.editor.ui;

import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.toolkit.FileTypes;
import com.ibm.toolkit.StringSanitizer;
import com.ibm.toolkit.datacache.ui.DataCache;
import com.ibm.toolkit.datacache.ui.MetadataCache;
import com.ibm.toolkit.ui.AbstractTargetedCommandHandler;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;

public class CreateNewBusinessObjectCommandHandler extends AbstractTargetedCommandHandler {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example\n" + "\nPID 5725-P56\n" + "\n(C) Copyright Example Corp. 2013, 2016  All Rights Reserved\n"
			+ "\nUS Government Users Restricted Rights - Use, duplication or\n" + "disclosure restricted by GSA ADP Schedule Contract with\n" + "Example Corp.\n" + "\n";

	public CreateNewBusinessObjectCommandHandler() {
		// The handler declares that it needs a project as its target.
		super(PrimaryTarget.NEED_PROJECT);
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The result of isTargetAvailable is ignored, and the method then reports that the command
		// is not implemented.
		isTargetAvailable(event);
		notYetImplemented(event);

		return null;
	}

	public static void createNewLogicalObject(LogicalObjectsHandler handler, OutputStream destination, String logicalObjectName, String logicalObjectDescription, 
	    String logicalObjectType, boolean logicalObjectIsCreateable, String coreTableQI) {
	  final MetadataCache metadataCache = DataCache.getMetadataCache();
	  
		final MetadataElementPOJO coreTable = metadataCache.byQualifiedName(coreTableQI);

		// The inputs and the looked-up core table are logged before saving.
		Activator.info("logicalObjectName=" + logicalObjectName); //$NON-NLS-1$
		Activator.info("logicalObjectDescription=" + logicalObjectDescription); //$NON-NLS-1$
    Activator.info("coreTableQI=" + coreTableQI); //$NON-NLS-1$
    Activator.info("coreTable=" + coreTable); //$NON-NLS-1$

    // logicalObjectName fills both of the first two name arguments, and the last two arguments are
    // null.
    handler.saveLogicalObject(destination, logicalObjectName, logicalObjectName, logicalObjectDescription, logicalObjectType, logicalObjectIsCreateable, coreTable, null, null);
	}

	public static void createNewLogicalObject(LogicalObjectsHandler handler, IFile destination, 
	    String logicalObjectName, String logicalObjectDescription, String logicalObjectType, boolean logicalObjectIsCreatable, String coreTableQI) throws FileNotFoundException {
	  // The write goes through java.io at the resource's operating-system path rather than through
	  // the workspace API. The project variant therefore has to refresh the project afterwards.
	  final String filename = destination.getLocation().toOSString();
	  final OutputStream fout = new FileOutputStream(filename);
	  
	  createNewLogicalObject(handler, fout, logicalObjectName, logicalObjectDescription, logicalObjectType, logicalObjectIsCreatable, coreTableQI);
	}

	public static void createNewLogicalObject(IProject parentCFProject, String logicalObjectName, String logicalObjectDescription, 
	    String logicalObjectType, boolean logicalObjectIsCreatable, String coreTableQI) throws FileNotFoundException {
		Activator.info("parentCFProject = ", parentCFProject); //$NON-NLS-1$
		
		final LogicalObjectsHandler handler = new LogicalObjectsHandler();
		// The file name is the sanitized object name plus the logical object file extension,
		// resolved relative to the project root.
		final String filename = StringSanitizer.sanitize(null, null, "_", logicalObjectName) + FileTypes.LOGICAL_OBJECT.getExtension(); //$NON-NLS-1$ 
		final IFile file = parentCFProject.getFile(filename);

		createNewLogicalObject(handler, file, logicalObjectName, logicalObjectDescription, logicalObjectType, logicalObjectIsCreatable, coreTableQI);

		// We have to ask the parent project's API to "refresh" the project tree so that it knows 
		//   a new file object is available within it.
		try {
			// The refresh is recursive over the whole project and runs without a progress monitor.
			parentCFProject.refreshLocal(IResource.DEPTH_INFINITE, null);
			
      final IWorkbench workbench = PlatformUI.getWorkbench(); 
     if(workbench != null) {
       // asyncExec runs the editor opening later on the display thread, after this method has
       // returned.
       workbench.getDisplay().asyncExec(
          new Runnable() {
            @Override
            public void run() {
              try {
                final IWorkbenchWindow activeWindow = workbench.getActiveWorkbenchWindow();
                if(activeWindow != null) {
                  final IWorkbenchPage activePage = activeWindow.getActivePage();
                  if(activePage != null) {
                    // The editor is the registry's default for this file name, and the page opens
                    // it on a new FileEditorInput.
                    final IEditorDescriptor editorDescriptor = workbench.getEditorRegistry().getDefaultEditor(file.getName());
                    activePage.openEditor(new FileEditorInput(file), editorDescriptor.getId());
                  }
                }
              } catch (Throwable t) {
              	com.ibm.toolkit.ui.ErrorNotifier.exceptionOpeningProjectFile(Activator.PLUGIN_ID, file.getProject(), file, t);
              }
            }
          });
			}

		} catch (CoreException e) {
			// Only a CoreException from the refresh reaches here; it is reported against the
			// parent project.
			ErrorNotifier.coreExceptionRefreshingResource(Activator.PLUGIN_ID, parentCFProject, e);
		}
	}

}
