/*
 * Dialog that defines an array field on the logical object being edited, taken from a table linked
 * to that object and one of the table's columns. When the dialog area is built, the table combo is
 * filled from the editor's linked tables. Picking a table refills the column combo. Each selection
 * or name edit rechecks whether OK may be enabled. On OK, the entered name, the chosen column and
 * the expanded form of the chosen linked table go into a new array field, which is handed to the
 * editor before the dialog closes.
 */
package com.ibm.toolkit.bo.editor.ui.dialog;

import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.toolkit.Constants;
import com.ibm.toolkit.bo.data.LogicalObjectArrayField;
import com.ibm.toolkit.bo.data.SourceTableElement;
import com.ibm.toolkit.bo.editor.ui.Activator;
import com.ibm.toolkit.bo.editor.ui.BusinessObjectEditorPage;
import com.ibm.toolkit.bo.editor.ui.LogicalObjectsHandler;
import com.ibm.toolkit.bo.editor.ui.Messages;
import com.ibm.toolkit.ui.util.PageHelper;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ArrayFieldDefinitionDialog extends AbstractLogicalObjectEditorDialog {

    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme Software\n\nPID 5725-P56\n\n(C) Copyright Acme Software 2013, 2016  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Software.\n\n"; 

    /**
     * This initializer runs after the superclass constructor returns, so the inherited editor must
     * already be set by then. The list is read once and shared by the combo setup and okPressed.
     */
    private final List<SourceTableElement> linkedTableList = editor.getListOfLinkedTables();

	private Text arrayFieldName;
	
	private Combo existingTablesCombo;
	private Combo existingTableColumnsCombo;

	private Button okButton;  // button #0

	public ArrayFieldDefinitionDialog(Shell parentShell, BusinessObjectEditorPage logicalObjectEditorPage) {
		super(parentShell, logicalObjectEditorPage);
		setShellStyle(getShellStyle() | SWT.CLOSE | SWT.TITLE | SWT.MIN | SWT.MAX | SWT.RESIZE);
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		Control result = super.createButtonBar(parent);
		// OK starts disabled because the name is empty and no column is chosen. In this class only
		// validateDialogSettings turns it on.
		okButton = getButton(OK);
		okButton.setEnabled(false);
		return result;
	}

	public void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.arrayFieldDefinitionDlg_arrayTitle);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		GridData compositeGridData = new GridData(SWT.FILL, SWT.FILL, true, true);

		Label instructions = PageHelper.createLongLabel(composite, Messages.arrayFieldDefinitionDlg_instructions);
		GridData instructionsGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		instructions.setLayoutData(instructionsGridData);

		Composite promptPane = PageHelper.createComposite(composite, 2);

		// Field Name row:
		arrayFieldName = PageHelper.createTextEntry(promptPane, Messages.arrayFieldDefinitionDlg_fieldName_label, Constants.EMPTY_STRING);
		GridData arrayFieldNameLayoutData = (GridData) arrayFieldName.getParent().getLayoutData();
		arrayFieldNameLayoutData.horizontalSpan = 2;
		// Each edit of the name goes through handleEvent and reruns validation.
		arrayFieldName.addListener(SWT.Modify, this);

		// Existing Tables combo box:
		existingTablesCombo = createLabeledCombo(promptPane, Messages.arrayFieldDefinitionDlg_existingTables_label, EMPTY_LIST);
		for (SourceTableElement linkedTable : linkedTableList) {
			if (linkedTable != null) {
				String expandedTableLabel = linkedTable.table.getQualified_identifier();
				// The label is built in up to two steps: first the qualified name combined with a
				// suffix, then, for a table reached through another table, combined with the
				// linking table's qualified name.
				String label = formatLabel(expandedTableLabel,  findExpandedTableLabelSuffix(linkedTable));
				if (linkedTable.linkedBy != null) {
					label = formatLabel(label, linkedTable.linkedBy.table.getQualified_identifier());
				}
	
				existingTablesCombo.add(label);
				// The bare qualified identifier is stored on the combo keyed by the decorated
				// display label, so the label can be mapped back to it.
				existingTablesCombo.setData(label, expandedTableLabel);
			}
		}

		// Existing Table Columns combo box:
		existingTableColumnsCombo = createLabeledCombo(promptPane, Messages.arrayFieldDefinitionDlg_existingTableColumns_label, EMPTY_LIST);

		// Size the dialog from the preferred width of the prompt pane.
		Point promptPaneSize = promptPane.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		// Twenty extra pixels of width go beyond the pane's preferred size; for example, a
		// 380-pixel pane gives a 400-pixel hint.
		compositeGridData.widthHint = promptPaneSize.x + 20;

		parent.setLayout(new GridLayout());
		composite.setLayoutData(compositeGridData);
		return composite;
	}

	@Override
	protected void okPressed() {
		String fieldName = arrayFieldName.getText();
		Activator.info("fieldName =", fieldName);

		// Grab the SQL column that the user chose:
		MetadataElementPOJO sourceColumn = getMetadataFromCombo(existingTableColumnsCombo);
		Activator.info("sourceColumn =", sourceColumn);

		LogicalObjectArrayField arrayField = new LogicalObjectArrayField();
		arrayField.fieldname = fieldName;
		arrayField.physicalField = sourceColumn;
		// Converts the chosen linked table into the expanded-table form that is stored as the
		// field's source.
		arrayField.physicalFieldSource = LogicalObjectsHandler.sourceTableElementToExpandedTable(linkedTableList.get(existingTablesCombo.getSelectionIndex()));

		Activator.info("adding array field to logical object:  ", arrayField.toString());
		Activator.info("arrayField.physicalFieldSource:  ", arrayField.physicalFieldSource.toString());

		// The field is added before super.okPressed closes the dialog, so the editor already holds
		// it when the dialog returns OK.
		editor.addFieldToLogicalObject(arrayField);

		// Close the dialog with the OK return code.
		super.okPressed();
	}

	private void validateDialogSettings() {
		String fieldName = arrayFieldName.getText();
	
		// All three conditions must hold: a column is selected, the name is non-empty, and the
		// editor has no field with that name. For example, typing an existing field's name keeps
		// OK disabled.
		boolean isOk = this.comboHasSelection(existingTableColumnsCombo) && !fieldName.isEmpty() && !editor.fieldNameExists(fieldName);

		okButton.setEnabled(isOk);

	}

	@Override
	public void widgetSelected(SelectionEvent event) {

		if (event.widget == existingTablesCombo) {
			// A table choice repopulates the column combo before validation, so the column check
			// sees the new contents.
			this.updateChildComboBasedOnParent(existingTablesCombo, existingTableColumnsCombo, false);
		}

		validateDialogSettings();
	}

	public void widgetDefaultSelected(SelectionEvent event) {
	}

	/**
	 * Modify events from the name entry arrive here.
	 */
	public void handleEvent(Event event) {
		validateDialogSettings();
	}
}
