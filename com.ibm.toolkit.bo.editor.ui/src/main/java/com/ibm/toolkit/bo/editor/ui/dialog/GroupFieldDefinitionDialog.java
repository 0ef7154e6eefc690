/*
 * Dialog that asks for the name of a group field on the logical object being edited. Each edit of
 * the name reruns validation, which enables OK only for a non-empty name the editor does not
 * already hold. Pressing OK logs the name and closes the dialog with the OK return code.
 */
package com.ibm.toolkit.bo.editor.ui.dialog;

import com.ibm.toolkit.Constants;
import com.ibm.toolkit.bo.editor.ui.Activator;
import com.ibm.toolkit.bo.editor.ui.BusinessObjectEditorPage;
import com.ibm.toolkit.bo.editor.ui.Messages;
import com.ibm.toolkit.ui.util.PageHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class GroupFieldDefinitionDialog extends AbstractLogicalObjectEditorDialog {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n\nPID 5725-P56\n\n(C) Copyright Acme Software 2013, 2016  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Software.\n\n"; 

	private Text groupFieldName;

	private Button okButton;  // button #0

	public GroupFieldDefinitionDialog(Shell parentShell, BusinessObjectEditorPage logicalObjectEditorPage) {
		super(parentShell, logicalObjectEditorPage);
		setShellStyle(getShellStyle() | SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE);
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Control result = super.createButtonBar(parent);
		okButton = getButton(OK);
		// OK starts disabled because the name entry starts empty.
		okButton.setEnabled(false);
		return result;
	}

	public void configureShell(Shell shell) {
		shell.setText(Messages.groupFieldDefinitionDlg_groupTitle);
		super.configureShell(shell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		GridData compositeGridData = new GridData(SWT.FILL, SWT.FILL, true, true);

		Composite promptPane = PageHelper.createComposite(composite, 2);

		// Field Name row:
		groupFieldName = PageHelper.createTextEntry(promptPane, Messages.groupFieldDefinitionDlg_fieldName_label, Constants.EMPTY_STRING);
		// Modify events from this entry go to handleEvent and on to validateDialogSettings.
		groupFieldName.addListener(SWT.Modify, this);

		// Size the dialog from the preferred width of the prompt pane.
		Point promptPaneSize = promptPane.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// The width hint is the pane's preferred width plus 20 pixels; for example, 300 becomes
		// 320.
		compositeGridData.widthHint = promptPaneSize.x + 20;

		// A grid layout on the parent is needed for the GridData set on the composite to take
		// effect.
		parent.setLayout(new GridLayout());
		composite.setLayoutData(compositeGridData);
		return composite;
	}

	@Override
	protected void okPressed() {
		String fieldName = groupFieldName.getText();
		Activator.info("fieldName =", fieldName);

		// Close the dialog with the OK return code.
		super.okPressed();
	}

	private void validateDialogSettings() {
		String fieldName = groupFieldName.getText();
		// For example, an empty name, or one matching an existing field, keeps OK disabled.
		boolean isOk = !fieldName.isEmpty() && !editor.fieldNameExists(fieldName);
		okButton.setEnabled(isOk);
	}

	public void handleEvent(Event event) {
		validateDialogSettings();
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent arg0) {
	}

	@Override
	public void widgetSelected(SelectionEvent arg0) {
	}
}
