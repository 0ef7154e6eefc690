package com.ibm.toolkit.ui;

import com.ibm.toolkit.ToolkitStatus;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Adds failure notices for editors, background processes and project files. Each method builds an
 * IStatus.ERROR status and hands it to notify with the plug-in ID.
 */
public class ErrorNotifier
           extends com.ibm.toolkit.ErrorNotifier
{
	/**
	 * Perform an error notification/handling for a failure to initialize the nested text editor for one of the
	 * pages in our multi-page editor.
	 */
	public static void nestedTextEditorInitializationFailure(String pluginID, Throwable e)
	{
		// Shares ECLIPSE_PLUGIN_INITIALIZATION_ERROR with addingPagesInitializationFailure and
		// exceptionOpeningProjectFile; only the message tells them apart.
		Status errorStatus = new Status(IStatus.ERROR, pluginID, ToolkitStatus.ECLIPSE_PLUGIN_INITIALIZATION_ERROR, Messages.error_initializing_nested_text_editor, e);
		notify(pluginID, errorStatus);
	}


	/**
	 * Perform an error notification/handling for a failure to create pages for a multi-page editor.
	 */
	public static void addingPagesInitializationFailure(String pluginID, Throwable e)
	{
		Status errorStatus = new Status(IStatus.ERROR, pluginID, ToolkitStatus.ECLIPSE_PLUGIN_INITIALIZATION_ERROR, Messages.error_initializing_pages, e);
		notify(pluginID, errorStatus);
	}


	/**
	 * Perform an error notification/handling when we cannot update the source editor's page with the data from
	 * the model.
	 */
	public static void exceptionCaughtUpdatingSourceEditorFromModel(String pluginID, Throwable t)
	{
		Status errorStatus = new Status(IStatus.ERROR, pluginID, ToolkitStatus.ECLIPSE_UPDATE_TEXT_EDITOR_ERROR, Messages.error_exception_updating_text_editor_from_model, t);
		notify(pluginID, errorStatus);
	}


	/**
	 * Perform an error notification/handling when we cannot update the model from the source editor's page.
	 */
	public static void exceptionCaughtUpdatingModelFromSourceEditor(String pluginID, Throwable t)
	{
		Status errorStatus = new Status(IStatus.ERROR, pluginID, ToolkitStatus.ECLIPSE_UPDATE_MODEL_ERROR, Messages.error_exception_updating_model_from_text_editor, t);
		notify(pluginID, errorStatus);
	}


	/**
	 * Exception running background process
	 */
	public static void exceptionRunningBackgroundProcess(String pluginID, String task, Throwable t)
	{
		// The task text is placed into the localized message.
		String message = Messages.formatMessage(Messages.exception_running_background_process_1, task);
		Status errorStatus = new Status(IStatus.ERROR, pluginID, ToolkitStatus.RUNTIME_EXCEPTION, message, t);
		notify(pluginID, errorStatus);
	}


	/**
	 * Exception opening project file
	 */
	public static void exceptionOpeningProjectFile(String pluginID, IProject project, IFile file, Throwable t)
	{
		// project and file must be non-null, because their names are read here.
		String message = Messages.formatMessage(Messages.exception_opening_project_file_2, project.getName(), file.getName());
		Status errorStatus = new Status(IStatus.ERROR, pluginID, ToolkitStatus.ECLIPSE_PLUGIN_INITIALIZATION_ERROR, message, t);
		notify(pluginID, errorStatus);		
	}

}
