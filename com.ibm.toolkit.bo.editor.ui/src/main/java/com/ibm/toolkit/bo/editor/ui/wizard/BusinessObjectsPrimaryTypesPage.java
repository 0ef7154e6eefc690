/*
 * Runs a single wizard page that collects a new logical object's name, description, type (UI or
 * analytic), a createable flag and the qualified identifier of one core table. Text widgets report
 * through handleEvent on each Modify, and buttons through widgetSelected; both copy the widget
 * state into plain fields that the getters hand back to the wizard. After every event the page's
 * completeness is recomputed, and a non-empty name is the only requirement.
 */
package com.ibm.toolkit.bo.editor.ui.wizard;

import com.ibm.toolkit.Constants;
import com.ibm.toolkit.ui.util.PageHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * Business Objects page hosting all the required logic and UI elements
 * to create logical types and logical objects
 * 
 */
@SuppressWarnings("nls")
public class BusinessObjectsPrimaryTypesPage extends WizardPage implements Listener, SelectionListener  {

	private static final long serialVersionUID	= 201602150511001L;

	private static final int LOGICAL_TYPES_SIZING_WIDTH	= 300;

	/**
	 * Core-object radio buttons, in the same order as the names they were built from; createPane
	 * clears it before refilling so repeated calls don't pile up stale widgets.
	 */
	private final List<Button>  coreObjectsSelectedButtonWidgets = new ArrayList<Button>();
	private Text logicalObjectNameWidget				= null;
	private Text logicalObjectDescriptionWidget			= null;
	private Button isUILogicalObject 					= null;
	private Button isAnalyticalLogicalObject 			= null;
	private Button isLogicalObjectCreateable 			= null;
	private String logicalObjectName					= null;
	private String logicalObjectDescription				= null;
	/**
	 * Starts as analytic, so createPane pre-selects the analytic radio unless the type was changed
	 * before the controls were built.
	 */
	private String logicalObjectType					= Constants.ANALYTIC_LOGICAL_OBJECT_TYPE;
	private boolean logicalObjectIsCreateable			= false;
	/**
	 * Set to the first core object's identifier in createPane, then replaced whenever another
	 * core-object radio becomes selected.
	 */
	private String coreTableQI							= null;
	
	/**
	 * Constructor for BusinessObjectsPrimaryTypesPage.
	 */
	public BusinessObjectsPrimaryTypesPage() {
		super(com.ibm.toolkit.bo.editor.ui.Messages.page_business_objects_root_page_name);
		// This is overridden once the controls are built: createControl marks the page incomplete.
		setPageComplete(true);
	}


	public void createControl(Composite parent) {

		setTitle(com.ibm.toolkit.bo.editor.ui.Messages.page_business_objects_root_page_name);
		setDescription(com.ibm.toolkit.bo.editor.ui.Messages.page_business_objects_root_page_description);

		Composite newLOParent = createPane(parent);

		// Overrides the value createPane just computed, so the page stays incomplete until a
		// Modify or selection event runs validatePage again.
		setPageComplete(false);
		setControl(newLOParent);
	}


	public Composite createPane(Composite parent) {

		Composite newLOParent = PageHelper.createComposite(parent, false, true);

		logicalObjectNameWidget = PageHelper.createTextEntry(newLOParent, com.ibm.toolkit.bo.editor.ui.Messages.page_business_objects_name_text, Constants.EMPTY_STRING);
		logicalObjectNameWidget.addListener(SWT.Modify, this);

		logicalObjectDescriptionWidget = PageHelper.createTextEntry(newLOParent, com.ibm.toolkit.bo.editor.ui.Messages.page_business_objects_description_text, Constants.EMPTY_STRING);
		logicalObjectDescriptionWidget.addListener(SWT.Modify, this);

		Composite logicalObjectTypeGroup = PageHelper.createGroup(newLOParent, com.ibm.toolkit.bo.editor.ui.Messages.logicalObjectTypeGroupLabel, 2);
		isUILogicalObject = PageHelper.createRadioButton(logicalObjectTypeGroup, com.ibm.toolkit.bo.editor.ui.Messages.logicalObjectTypeUI, this);
		isAnalyticalLogicalObject = PageHelper.createRadioButton(logicalObjectTypeGroup, com.ibm.toolkit.bo.editor.ui.Messages.logicalObjectTypeAnalytical, this);
		
		// A null type falls back to analytic so that one of the two radios is always shown
		// selected.
		if(logicalObjectType == null) {
			logicalObjectType = Constants.ANALYTIC_LOGICAL_OBJECT_TYPE;
			isAnalyticalLogicalObject.setSelection(true);
		} else if(logicalObjectType.equals(Constants.ANALYTIC_LOGICAL_OBJECT_TYPE)) {
			isAnalyticalLogicalObject.setSelection(true);
		} else {
			isUILogicalObject.setSelection(true);
		}
		
		isLogicalObjectCreateable =  PageHelper.createCheckbox(logicalObjectTypeGroup, com.ibm.toolkit.bo.editor.ui.Messages.logicalObjectCreateable, this);
		
		Composite focalObjectGroup = PageHelper.createGroup(newLOParent, com.ibm.toolkit.bo.editor.ui.Messages.coreObjects);
		focalObjectGroup.setLayout(new GridLayout());		
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = LOGICAL_TYPES_SIZING_WIDTH;
		focalObjectGroup.setLayoutData(data);
		coreObjectsSelectedButtonWidgets.clear();

		// Names and QUALIFIED_IDENTIFIERS are read by the same index, so the identifier array must
		// be at least as long as the names array.
		String coreObjectNames[] = com.ibm.toolkit.datacache.ui.CoreObjects.getNames();		
		for (int i = 0; i < coreObjectNames.length; i++) {
		  Button coreTypeButton = createCoreObjectButton(focalObjectGroup, coreObjectNames[i], com.ibm.toolkit.datacache.ui.CoreObjects.QUALIFIED_IDENTIFIERS[i]);
			coreObjectsSelectedButtonWidgets.add(coreTypeButton);
		}

		// Requires at least one core object; with an empty names array, get(0) throws
		// IndexOutOfBoundsException.
		Button firstItem = coreObjectsSelectedButtonWidgets.get(0);
		firstItem.setSelection(true);
		coreTableQI = (String)firstItem.getData();

		setPageComplete(validatePage());		
		return newLOParent;
	}

	/**
	 * Always false, so Next stays disabled; this page is the wizard's only page.
	 */
	public boolean canFlipToNextPage() {
		return false;
	}


	/**
	 * Creates Button for LO core type.
	 * @param parent		Parent composite
	 * @param name			Button label
	 * @param tableName		Table name stored as the button data
	 * @return				The core object button.
	 */
	private Button createCoreObjectButton(Composite parent, String name, String tableName) {

		Button coreTypeButton = PageHelper.createRadioButton(parent, name, this);
		// The identifier is stored as widget data and read back in widgetSelected when this radio
		// becomes selected.
		coreTypeButton.setData(tableName);

		return coreTypeButton;
	}


	/**
	 * Only null and "" fail; a name of spaces such as "  " has length 2 and passes.
	 */
	private boolean validatePage() {

		boolean result = true;

		if(null == logicalObjectName || 0 == logicalObjectName.length()) {
			result = false;
		}
		
		return result;
	}


	public String getLogicalObjectName() {

		return logicalObjectName;
	}

	public String getLogicalObjectDescription() {

		String result = logicalObjectDescription;
		// An empty description becomes null, so a field that was typed in and then cleared is
		// treated like one never touched.
		if(null != logicalObjectDescription && logicalObjectDescription.length() == 0) {
			result = null;
		}
		
		return result;
	}
	
	public String getLogicalObjectType() {

		return logicalObjectType;
	}	
	
	public boolean getLogicalObjectIsCreateable() {

		return logicalObjectIsCreateable;
	}
	
	public String getCoreTableQI() {

		return coreTableQI;
	}

	
	/**
	 * Only the two text widgets register for Modify, so each keystroke refreshes the matching
	 * field before completeness is rechecked.
	 */
	public void handleEvent(Event event) {

		if (event.widget == logicalObjectNameWidget) {
			logicalObjectName = logicalObjectNameWidget.getText();
			
		} else if (event.widget == logicalObjectDescriptionWidget) {
			logicalObjectDescription = logicalObjectDescriptionWidget.getText();
		}
		
		setPageComplete(validatePage());
	}


	/**
	 * SWT sends Selection to both the radio losing and the radio gaining selection, so each radio
	 * branch acts only when getSelection is true.
	 */
	public void widgetSelected(SelectionEvent e) {
		if(e.widget == isAnalyticalLogicalObject) {
			if(isAnalyticalLogicalObject.getSelection()) {
				logicalObjectType = Constants.ANALYTIC_LOGICAL_OBJECT_TYPE;
			}
		} else if(e.widget == isUILogicalObject) {
			if(isUILogicalObject.getSelection()) {
				logicalObjectType = Constants.UI_LOGICAL_OBJECT_TYPE;
			}
		} else if(e.widget == isLogicalObjectCreateable) {			
			logicalObjectIsCreateable = isLogicalObjectCreateable.getSelection();			
		} else if(e.widget instanceof Button) {
			Button buttonWidget = (Button) e.widget;
			if(buttonWidget.getSelection()) {
				Object dataObject = buttonWidget.getData();
				if(dataObject instanceof String) {
					coreTableQI = (String) dataObject;
				}
			}			
		}
		
		setPageComplete(validatePage()); 
	}


	public void widgetDefaultSelected(SelectionEvent e) {
	}
}
