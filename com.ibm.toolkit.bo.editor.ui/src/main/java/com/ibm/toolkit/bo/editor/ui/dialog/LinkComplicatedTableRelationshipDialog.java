/*
 * Shows a fixed message that the table relationship being linked is not supported and collects no
 * input. isComplete is always true and okPressed changes nothing before handing over to the base
 * class, so OK only closes the dialog.
 */
package com.ibm.toolkit.bo.editor.ui.dialog;

import com.ibm.toolkit.bo.data.SourceTableElement;
import com.ibm.toolkit.bo.editor.ui.BusinessObjectEditorPage;
import com.ibm.toolkit.ui.util.PageHelper;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to tell the user that complicated table relationships
 * are not supported.
 */

public class LinkComplicatedTableRelationshipDialog extends AbstractLinkTableDialog {
	
	public static final String COPYRIGHT = 
	"\n" +
	"\n" +
	"Licensed Materials - Property of Example Vendor\n" +
	"\n" +
	"PID 5725-P56\n" +
	"\n" +
	"(C) Copyright Example Vendor Inc. 2013, 2016  All Rights Reserved\n" +
	"\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with\n" +
	"Example Vendor Inc.\n" +
	"\n";


	// ==============================================================
	// Constructor
	// ==============================================================
	
	protected LinkComplicatedTableRelationshipDialog(Shell parentShell, BusinessObjectEditorPage editor,
			SourceTableElement sourceTable) {
		super(parentShell, editor, sourceTable);
	}

	// ==============================================================
	// createDialogArea(Composite) - main widget(s)
	// ==============================================================

	/**
	 * Initialize the widgets that go in the Composite returned by createDialogArea.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);

		// The message is a fixed string rather than a Messages entry.
		PageHelper.createSimpleLabel(parent, "Complicated table relationships are not yet supported.  Please explain how you got here.");
		return composite;
	}

	// ==============================================================
	// isComplete() - for OK button enablement
	// ==============================================================
		
	@Override
	protected boolean isComplete() {
		// With no input to collect, OK is always enabled.
		boolean result = true;
		
		return result;
	}
	
	// ==============================================================
	// okPressed() - user has done all non-cancel things
	// within this dialog
	// ==============================================================	
	
	@Override
	protected void okPressed() {

		// sourceTable is left unchanged; the base class handles closing.
		super.okPressed();
	}


	// ==============================================================
	// Widget processing methods
	// ==============================================================

	@Override
	public void widgetSelected(SelectionEvent e) {
			// Kept so that the event handlers match the other link dialogs; the result is always
			// true.
			okButton.setEnabled(isComplete());
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}


	@Override
	public void handleEvent(Event event) {
		okButton.setEnabled(isComplete());
	}

}
