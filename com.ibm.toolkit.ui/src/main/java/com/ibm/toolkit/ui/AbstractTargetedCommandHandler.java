/*
 * Base for Eclipse command handlers that act on a workspace resource taken from the current
 * selection. A subclass passes the kind of target it needs to the constructor. isTargetAvailable
 * first calls findTarget, which clears _file, _folder and _project and refills them from the first
 * source that gives a non-empty structured selection. It then calls resolveParents, which fills in
 * the enclosing project and folder. The fields are shared state that stays set after the call, so
 * a subclass reads them once isTargetAvailable returns true, and each new call clears them first.
 * getShell, getEventCommand and notYetImplemented help subclasses open dialogs and name the
 * command.
 */
package com.ibm.toolkit.ui;

import com.ibm.toolkit.Log;

import java.util.Iterator;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public abstract class AbstractTargetedCommandHandler
                    extends AbstractHandler
{
	public static final String COPYRIGHT =                                               "\n" +
		"\n" +
		"Licensed Materials - Property of Example Corp\n" +
		"\n" +
		"PID 5725-P56\n" +
		"\n" +
		"(C) Copyright Example Corp. 2013, 2016  All Rights Reserved\n" +
		"\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with\n" +
		"Example Corp.\n" +
		"\n";

	// Enum telling which command object we need for this command handler
	protected enum PrimaryTarget { NEED_ANY, NEED_PROJECT, NEED_FOLDER, NEED_FILE, NEED_NOTHING };
	/**
	 * Set once by the subclass constructor and tested in isTargetAvailable; NEED_NOTHING falls to
	 * the default branch there, so it always passes.
	 */
	protected PrimaryTarget requiredTarget;

	// The objects we can populate with a valid target
	protected IProject _project = null;
	protected IFolder  _folder  = null;
	protected IFile    _file    = null;


	public AbstractTargetedCommandHandler(PrimaryTarget requiredTarget)
	{
		this.requiredTarget = requiredTarget;
	}


	/**
	 * Strips only the final extension and its dot: for report.tar.gz the extension is gz, so 2+1 =
	 * 3 characters are cut, giving report.tar; a name with no extension comes back whole.
	 */
	protected static String getBasename(IFile file)
	{
		String extension = file.getFileExtension();
		String basename = file.getName();
		if (extension != null && !extension.isEmpty())
			basename = basename.substring(0, basename.length()-(extension.length()+1));
		return basename;
	}


	/**
	 * Renders a resource for log lines as "refers to <name>" or "is null.".
	 */
	private String iresourceRefersTo(IResource resource)
	{
		String result = "is null.";
		if (resource != null)
			result = new StringBuilder("refers to ").append(resource.getName()).toString();
		return result;
	}


	/**
	 * Finds the structured selection for the event, trying the current selection, then the active page,
	 * then the trigger object.  Returns null if none is found.
	 */
	protected StructuredSelection findStructuredSelection(ExecutionEvent event)
	{
		StructuredSelection structuredSelection = null;
        ISelection selection = HandlerUtil.getCurrentSelection(event);
        // Each source counts only when it gives a non-empty StructuredSelection; otherwise the
        // next source is tried.
        if (selection != null && !selection.isEmpty() && selection instanceof StructuredSelection)
        	structuredSelection = (StructuredSelection) selection;
Activator.info(new StringBuilder("After using HandlerUtil.getCurrentSelection(event), structuredSelection=").append(structuredSelection).toString());

        if (structuredSelection == null)
        {
        	IWorkbenchWindow workbenchWindow = HandlerUtil.getActiveWorkbenchWindow(event);
        	if (workbenchWindow != null)
        	{
        		IWorkbenchPage activePage = workbenchWindow.getActivePage();
        		if (activePage != null)
        		{
Activator.info(new StringBuilder("activePage = ").append(activePage).toString());
        			selection = activePage.getSelection();
                    if (selection != null && !selection.isEmpty() && selection instanceof StructuredSelection)
                    	structuredSelection = (StructuredSelection) selection;
        		}
        	}
        }
Activator.info(new StringBuilder("After going through the active page, structuredSelection=").append(structuredSelection).toString());

        if (structuredSelection == null)
        {
        	// Last resort: the object that fired the command, when it can supply a selection
        	// itself.
        	Object trigger = event.getTrigger();
Activator.info(new StringBuilder("trigger = ").append(trigger).toString());
        	if (trigger instanceof ISelectionProvider)
        	{
        		ISelectionProvider selectionProvider = (ISelectionProvider) trigger;
        		selection = selectionProvider.getSelection();
                if (selection != null && !selection.isEmpty() && selection instanceof StructuredSelection)
                	structuredSelection = (StructuredSelection) selection;
        	}
        }
Activator.info(new StringBuilder("After going through the trigger object, structuredSelection=").append(structuredSelection).toString());


		return structuredSelection;
	}


	private void findTarget(ExecutionEvent event)
	{
		// the target is the current selection's alone, never one of an earlier command
		_file = null;
		_folder = null;
		_project = null;
		StructuredSelection structuredSelection = findStructuredSelection(event);
        if (structuredSelection != null)
        {
            // Presently, we do not handle multi-selection objects...
            Iterator iterator = structuredSelection.iterator();
            // Every element is visited, and a later element overwrites a field an earlier one set,
            // so with several files selected the last one stays in _file.
            while (iterator.hasNext())
            {
	    		Object element = iterator.next();
	    		if (element instanceof IFile)
	    			_file = (IFile) element;
                else if (element instanceof IFolder)
                	_folder = (IFolder) element;
                else if (element instanceof IProject)
                	_project = (IProject) element;
                else if (element instanceof IAdaptable)
                {
                	// Non-resource elements are asked for each resource type; each getAdapter
                	// result replaces its field even when it is null, so this can clear a value an
                	// earlier element set.
                	IAdaptable adaptableElement = (IAdaptable) element;
    				_file   = adaptableElement.getAdapter(IFile.class);
    				_folder = adaptableElement.getAdapter(IFolder.class);
    				_project= adaptableElement.getAdapter(IProject.class);
                }
            }
        }

Activator.info(new StringBuilder("Target object found:  _file=").append(_file).append("; _folder=").append(_folder).append("; _project=").append(_project).toString());
	}


	private void resolveParents()
	{
        IContainer parent = null;

		// The folder's project is applied last, so when both a file and a folder are set, _project
		// follows the folder.
		if (_file != null)
			_project = _file.getProject();

		if (_folder != null)
			_project = _folder.getProject();

		// If the selection is a project file, we need to dig it out.  The file has a project, but no folder.
		if (_file != null  &&  _folder == null)
		{
			// The file is looked up again in its project by its project-relative path to reach its
			// parent; for a file at the project root the parent is the project, not a folder, so
			// _folder stays null.
			IFile file = _project.getFile(_file.getProjectRelativePath());
			if (file != null)
			{
				parent = file.getParent();
				if (parent instanceof IFolder)
					_folder = (IFolder) parent;
			}
		}

Activator.info(new StringBuilder("parents resolved:  _file=").append(_file).append("; _folder=").append(_folder).append("; _project=").append(_project).toString());
	}


	protected boolean isTargetAvailable(ExecutionEvent event)
	{
		boolean result = false;

		// Order matters: resolveParents works on the fields findTarget has just set.
		findTarget(event);
		resolveParents();

		switch (requiredTarget)
		{
			// Because resolveParents derives _project from any file or folder, NEED_ANY passes
			// whether a file, a folder or a project was selected.
			case NEED_ANY:
				result = (_project != null);
				break;
			case NEED_PROJECT:
				result = (_project != null);
				break;
			case NEED_FOLDER:
				result = (_folder != null);
				break;
			case NEED_FILE:
				result = (_file != null);
				break;
			default:
				result=true;
				break;
		}

		// The per-resource log lines are built only when debug logging is on for this plug-in.
		if (Log.debugMode(Activator.PLUGIN_ID) != Log.DebugMode.NO)
		{
			Activator.info("Command:", getEventCommand(event), "_file", iresourceRefersTo(_file), "; _folder", iresourceRefersTo(_folder), "; _project", iresourceRefersTo(_project));	
			Activator.info(new StringBuilder("isTargetAvailable(...)=").append(result).toString());
		}
		return result;
	}


	/**
	 * @return The shell (window) for the active workbench, or null if none found
	 */
	protected Shell getShell(ExecutionEvent event)
	{
		Shell result = null;
		IWorkbenchWindow workbenchWindow = HandlerUtil.getActiveWorkbenchWindow(event);
		if (workbenchWindow != null)
			result = workbenchWindow.getShell();
		return result;
	}


	protected String getEventCommand(ExecutionEvent event)
	{
		// Gives null when the event carries no command, and a localized placeholder when the
		// command has no defined name.
		String commandName = null;
		Command command = event.getCommand();
		if (command != null)
		{
			try
			{
				commandName = command.getName();
			} catch (NotDefinedException e)
			{
				commandName = Messages.dialog_not_yet_implemented_error_no_command_handler_name_found;
			}
		}
		return commandName;
	}


	protected void notYetImplemented(ExecutionEvent event)
	{
		// Does nothing when no workbench window is active; otherwise it logs the current targets
		// and opens an information dialog naming the command.
		IWorkbenchWindow workbenchWindow = HandlerUtil.getActiveWorkbenchWindow(event);
		if (workbenchWindow != null)
		{
			final Shell shell = workbenchWindow.getShell();

			Activator.info("Executing action", getClass().getName());
			Activator.info("file",    iresourceRefersTo(_file));
			Activator.info("folder",  iresourceRefersTo(_folder));
			Activator.info("project", iresourceRefersTo(_project));

			MessageDialog.openInformation(shell,
					                      Messages.dialog_information_title,
			                              Messages.formatMessage(Messages.dialog_not_yet_implemented_error_message, getEventCommand(event)));
		}
	}
}
