/*
 * Provides a one-page Eclipse new wizard for business objects. init takes its target project from
 * the first selected element that adapts to IProject, and the one BusinessObjectsPrimaryTypesPage
 * is both the start page and every next page. Finish is allowed once a project and a name exist;
 * performFinish reads the page's values and passes them to
 * CreateNewBusinessObjectCommandHandler.createNewLogicalObject, reporting any Throwable through
 * ErrorNotifier.
 */
package com.ibm.toolkit.bo.editor.ui.wizard;

import com.ibm.toolkit.bo.editor.ui.CreateNewBusinessObjectCommandHandler;
import com.ibm.toolkit.bo.editor.ui.ErrorNotifier;

import java.util.Iterator;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Wizard for creating a business object.
 * 
 */
@SuppressWarnings("nls")
public class NewBusinessObjectWizard extends Wizard implements INewWizard {
	public static final String COPYRIGHT = "\n\n" +
	"Licensed Materials - Property of Example Corp\n\n" +
	"PID 5725-P56\n\n" +
	"(C) Copyright Example Corp. 2013, 2016  All Rights Reserved\n\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with\n" +
	"Example Corp.\n\n";

	public final static String ID = "com.ibm.toolkit.bo.editor.ui.wizard.newBusinessObject"; //$NON-NLS-1$


	private BusinessObjectsPrimaryTypesPage logicalCoreTypesPage	= null;
	private IProject parentProject = null;

	public NewBusinessObjectWizard() {
		setWindowTitle(com.ibm.toolkit.bo.editor.ui.Messages.page_business_objects_wizard_title);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {		
		// The loop stops at the first element that adapts to a project; if none does,
		// parentProject stays null and canFinish returns false.
		Iterator iterator = selection.iterator();
		while (iterator.hasNext())
		{
			Object selectedElement = iterator.next();            
            if (selectedElement instanceof IAdaptable)
            {
                parentProject = (IProject) ((IAdaptable)selectedElement).getAdapter(IProject.class);
                if (parentProject != null)
                   break;
            }
		}
	}

	/**
	 * Add all pages to the wizard
	 */
	public void addPages() {
		logicalCoreTypesPage = new BusinessObjectsPrimaryTypesPage();
		addPage(logicalCoreTypesPage);
	}


	/**
	 * Determines which page to show first.
	 */
	public IWizardPage getStartingPage() {
		return getNextPage(null);
	}

	
	public IWizardPage getNextPage(IWizardPage currentPage) {

		IWizardPage result = null;

		// The argument is ignored, so getStartingPage, which passes null, also receives this
		// single page.
		result = logicalCoreTypesPage;
		
		return result;

	}


	public boolean canFinish() {

		// The page's completeness flag is not consulted here, and only null is rejected, so a name
		// typed and then cleared back to "" still satisfies this check.
		if (parentProject != null && logicalCoreTypesPage.getLogicalObjectName() != null) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * performFinish
	 * This is called when the user clicks the Finish button of the wizard.
	 */
	public boolean performFinish() {
		
		boolean ok = true;
		
		String logicalObjectName = logicalCoreTypesPage.getLogicalObjectName();
		// The page turns an empty description into null before it is passed on.
		String logicalObjectDescription = logicalCoreTypesPage.getLogicalObjectDescription();
		String logicalObjectType = logicalCoreTypesPage.getLogicalObjectType();		
		boolean logicalObjectIsCreatable = logicalCoreTypesPage.getLogicalObjectIsCreateable();
		String coreTableQI = logicalCoreTypesPage.getCoreTableQI();

		try {
			//This is where we call the business logic to create the business object
			CreateNewBusinessObjectCommandHandler.createNewLogicalObject(parentProject, logicalObjectName, logicalObjectDescription,
					logicalObjectType, logicalObjectIsCreatable, coreTableQI);
		}
		catch (Throwable t) {
			// Every Throwable, errors included, is reported with the object name; returning false
			// keeps the wizard open.
			ErrorNotifier.exceptionWritingToFile(com.ibm.toolkit.bo.editor.ui.Activator.PLUGIN_ID, logicalObjectName, null, t);
			ok = false;
		}		
		return ok;
	}	
}
