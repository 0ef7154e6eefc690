/*
 * Eclipse editor part for a logical object definition file. init accepts only file editor inputs.
 * When the file exists, init loads the definition through LogicalObjectsHandler and uses its name
 * and description as the part title and content description. createPartControl then builds the
 * page and hands it the loaded object. Save, save-as and dirty state are delegated to
 * BusinessObjectEditorPage, which is constructed with this editor as its IsDirtyListener.
 */
package com.ibm.toolkit.bo.editor.ui;

import com.ibm.toolkit.MonitorHelper;
import com.ibm.toolkit.bo.xml.LogicalObjectDefinition;
import com.ibm.toolkit.ui.util.IsDirtyListener;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

public class BusinessObjectEditor extends EditorPart implements IsDirtyListener {
  public static final String ID = "com.ibm.cfm.dev.editors.CFLOXMLEditor"; //$NON-NLS-1$

  /**
   * The page object exists from construction, before init. Its widgets are only created later, in
   * createPartControl.
   */
  private final BusinessObjectEditorPage editorPage = new BusinessObjectEditorPage(this);
  private IFileEditorInput fileInputEditor = null;
  private IFile file = null;
  private LogicalObjectDefinition logicalObject = null;

  /* (non-Javadoc)
   * @see org.eclipse.ui.ISaveablePart#doSave(org.eclipse.core.runtime.IProgressMonitor)
   */
  public void doSave(final IProgressMonitor monitor) {
    // The task label is built before the try block, so the finally clause closes the same task it
    // began.
    final String task = Messages.formatMessage(com.ibm.toolkit.ui.Messages.task_progress_saving_file_1, file.getName());
    
    try {
      // This local shadows the field and is read fresh from the editor input.
      final IFile file = fileInputEditor.getFile();

      MonitorHelper.beginTask(monitor, task, 1);

      editorPage.doSave(file);
    } finally {
      // The finally clause ends the monitor task even when the page's save throws.
      MonitorHelper.done(monitor, task);
    }
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.ISaveablePart#doSaveAs()
   */
  @Override
  public void doSaveAs() {
    editorPage.doSaveAs();
  }

  /**
   * @see org.eclipse.ui.IEditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
   */
  @Override
  public void init(final IEditorSite site, final IEditorInput input) throws PartInitException {
    Activator.info("input.class=" + input.getClass().getCanonicalName()); //$NON-NLS-1$
    if (input instanceof IFileEditorInput) {
      final LogicalObjectsHandler handler = new LogicalObjectsHandler();

      fileInputEditor = (IFileEditorInput)input;
      file = fileInputEditor.getFile();
      
      // For a file that does not exist yet, logicalObject stays null and the page is never given
      // an object.
      if(file.exists()) {
        logicalObject = handler.loadLogicalObject(file);
        
        final String name = logicalObject.getLogicalObjectName();
        final String description = logicalObject.getLogicalObjectDescription();
        
        // A null or empty name or description leaves the workbench default in place.
        if(name != null && name.length() > 0) {
          setPartName(name);
        }
        if(description != null && description.length() > 0) {
          setContentDescription(description);
        }
      }
      
      
      // Site and input are set whether or not the file exists.
      setSite(site);
      setInput(input);
      
    } else {
      // Any non-file input is rejected, and the message names both the expected and the actual
      // class.
      throw new PartInitException(Messages.formatMessage(Messages.error_wrong_datatype_2, IFileEditorInput.class.getCanonicalName(), input.getClass().getCanonicalName()));
    }
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.ISaveablePart#isDirty()
   */
  @Override
  public boolean isDirty() {
    return editorPage.isDirty();
  }

  /* (non-Javadoc)
   * @see com.ibm.toolkit.ui.util.IsDirtyListener#isDirty(boolean)
   */
  @Override
  public void isDirty(final boolean isDirty) {
    // The flag is ignored and the change is always fired. The workbench then calls isDirty(),
    // which asks the page.
    firePropertyChange(IEditorPart.PROP_DIRTY);
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.ISaveablePart#isSaveAsAllowed()
   */
  @Override
  public boolean isSaveAsAllowed() {
    return editorPage.isSaveAsAllowed();
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
   */
  public void createPartControl(final Composite parent) {
    // Widgets are created before setLogicalObject so the page has controls to fill.
    editorPage.createControl(parent);
    if(logicalObject != null) {
    	editorPage.setLogicalObject(logicalObject);
    }
  }

  /**
   * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
   */
  @Override
  public void setFocus() {
  }

}
