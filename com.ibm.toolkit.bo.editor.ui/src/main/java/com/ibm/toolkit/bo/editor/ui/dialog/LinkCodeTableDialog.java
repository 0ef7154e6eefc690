/*
 * Asks how a code table should be linked to its parent table and which of its columns become
 * logical object fields, and applies the answers when OK is pressed. The join is always code table
 * key to parent key, both taken unchanged from sourceTable. If the code table has a name column or
 * a stereotype column, checkboxes with editable field names are added for them. A stereotype
 * column also adds a filter checkbox and a list of the table's stereotype values. isComplete
 * checks the input and shows any error in a red label, and okPressed sets selectors, expands the
 * table and adds the chosen fields.
 */
package com.ibm.toolkit.bo.editor.ui.dialog;

import com.ibm.fci.dao.common.pojo.GenericTypePOJO;
import com.ibm.fci.dao.common.pojo.StereotypeLookupType;
import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.toolkit.Constants;
import com.ibm.toolkit.bo.data.LogicalObjectField;
import com.ibm.toolkit.bo.data.SourceTableElement;
import com.ibm.toolkit.bo.editor.ui.Activator;
import com.ibm.toolkit.bo.editor.ui.BusinessObjectEditorPage;
import com.ibm.toolkit.bo.editor.ui.LogicalObjectsHandler;
import com.ibm.toolkit.bo.editor.ui.Messages;
import com.ibm.toolkit.bo.editor.ui.data.ExpandedTableModel;
import com.ibm.toolkit.datacache.ui.DataCache;
import com.ibm.toolkit.datacache.ui.MetaDataAccessor;
import com.ibm.toolkit.datacache.ui.MetadataCache;
import com.ibm.toolkit.ui.util.PageHelper;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog to ask user for additional information before linking a code table 
 * to a parent table / business object.
 * 
 * The code table is linked by the parent table key to the code table key.
 * 
 * If the code table has a 'name' column:
 *   (1) Optionally include it as a logical object field, with a name suggested from the column name
 * If the code table has a 'stereotype' column:
 *   (2) Optionally include it as a logical object field, with a name suggested from the column name
 *   (3) Optionally filter the code table on a stereotype value picked from the values in the table
 */

public class LinkCodeTableDialog extends AbstractLinkTableDialog {
	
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

	/**
	 * Starts empty; isComplete fills it with a duplicate field name message or clears it again.
	 */
	private Label errorMessageLabel = null;
	private MetadataElementPOJO localKeyColumn;
	private MetadataElementPOJO remoteKeyColumn;	

	// the user's choices for the optional 'name' and 'stereotype' logical object fields
	private Button includeStereotypeFieldCheckbox = null;
	/**
	 * The filter checkbox and the stereotype list are created together with
	 * includeStereotypeFieldCheckbox, so if one is not null the others are not null either.
	 */
	private Button applyStereotypeFilterCheckbox = null;
	private Text stereotypeLogicalObjectFieldNameWidget = null;
	private Button includeNameFieldCheckbox = null;
	private Text nameLogicalObjectFieldNameWidget = null;
	private List stereotypeFilterList = null;


	// ==============================================================
	// Constructor
	// ==============================================================
	
	protected LinkCodeTableDialog(Shell parentShell, BusinessObjectEditorPage editor, SourceTableElement sourceTable) {
		super(parentShell, editor, sourceTable);
	}
	
	// ==============================================================
	// createDialogArea(Composite) - main widget(s) in this dialog
	// ==============================================================

	/**
	 * Initialize the widgets that go in the Composite returned by createDialogArea.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		
		Activator.info("LinkCodeTableDialog:  sourceTable =", sourceTable);
		MetadataCache mc = DataCache.getMetadataCache();
		
		MetadataElementPOJO parentPrimaryKey = sourceTable.remoteKeyColumn;
		MetadataElementPOJO codeTablePrimaryKey = sourceTable.localKeyColumn;
				
		// Red text is used so that a rejected field name stands out next to the disabled OK
		// button.
		errorMessageLabel = PageHelper.createSimpleLabel(composite, Constants.EMPTY_STRING);
		errorMessageLabel.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
		
		// Unlike the child table dialog, no key lookup happens here; the code table key is joined
		// to the parent key exactly as sourceTable holds them.
		String onLink = BusinessObjectEditorPage.createOnLinkFragment(codeTablePrimaryKey, parentPrimaryKey);
		localKeyColumn = codeTablePrimaryKey;
		remoteKeyColumn = parentPrimaryKey;
		PageHelper.createSimpleLabel(composite, onLink);
		
		MetadataElementPOJO nameColumn = findNameColumnForCodeTable(sourceTable.table);
		
		if (nameColumn != null) {
			this.includeNameFieldCheckbox = PageHelper.createCheckbox(composite, Messages.linkCodeTableDlg_includeName, this);
			// The parent key is stored on the checkbox; okPressed reads it back from
			// includeStereotypeFieldCheckbox as the local column for the stereotype selector.
			this.includeNameFieldCheckbox.setData(parentPrimaryKey);
			// The text box starts with a name suggested from the column. Every edit raises
			// SWT.Modify, which goes to handleEvent and rechecks duplicate names.
			this.nameLogicalObjectFieldNameWidget = PageHelper.createTextEntry(composite, Messages.linkCodeTableDlg_fieldNameForIncludedName, suggestColumnName(nameColumn));
			this.nameLogicalObjectFieldNameWidget.addListener(SWT.Modify, this);
		}
		
		// a code table with a stereotype column can also be filtered by stereotype value
		MetadataElementPOJO stereotypeColumn = findStereotypeColumnForCodeTable(sourceTable.table);
		
		if (stereotypeColumn != null) {
			// The lookup type for the code table gives the id string used to fetch its generic
			// types.
			StereotypeLookupType tableInfo = mc.isCodeTable(sourceTable.table);
			this.includeStereotypeFieldCheckbox = PageHelper.createCheckbox(composite, Messages.linkCodeTableDlg_includeStereotype, this);
			this.includeStereotypeFieldCheckbox.setData(parentPrimaryKey);
			this.stereotypeLogicalObjectFieldNameWidget = PageHelper.createTextEntry(composite, Messages.linkCodeTableDlg_fieldNameForIncludedStereotype, suggestColumnName(stereotypeColumn));
			this.stereotypeLogicalObjectFieldNameWidget.addListener(SWT.Modify, this);
			this.applyStereotypeFilterCheckbox = PageHelper.createCheckbox(composite, Messages.linkCodeTableDlg_filterByStereotype, this);
			
			// get the unique generic types (stereotypes) for the table.
			java.util.List<GenericTypePOJO> stereotypes = MetaDataAccessor.getGenericTypes(sourceTable.table.getQualified_identifier(), tableInfo.getIdString());
			// The list holds the distinct stereotype values; isComplete requires one to be
			// selected while filtering is on.
			this.stereotypeFilterList = makeListFromGenericTypes(composite, stereotypes);
		}

		return composite;

	}

	// ==============================================================
	// isComplete() - determine if user has all the required 'not-null' or 'have-one' input
	// ==============================================================
		
	@Override
	protected boolean isComplete() {
		boolean result = true;
		String errorMessage = Constants.EMPTY_STRING;
		
		// Filtering without a chosen value leaves OK disabled but sets no error text.
		if (applyStereotypeFilterCheckbox != null && applyStereotypeFilterCheckbox.getSelection()) {
			if (stereotypeFilterList.getSelectionIndex() == -1) {
				result = false;
			}
		}
		// A field name already used in the editor disables OK. If both names clash, the stereotype
		// check runs last and its message replaces the name message.
		if (includeNameFieldCheckbox != null && includeNameFieldCheckbox.getSelection()) {
			String fieldname = nameLogicalObjectFieldNameWidget.getText();
			if (editor.fieldNameExists(fieldname)) {
				result = false;
				errorMessage = Messages.formatMessage(Messages.linkCodeTableDlg_duplicateFieldNameError_1, fieldname);
			}
		}
		if (includeStereotypeFieldCheckbox != null && includeStereotypeFieldCheckbox.getSelection()) {
			String fieldname = stereotypeLogicalObjectFieldNameWidget.getText();
			if (editor.fieldNameExists(fieldname)) {
				result = false;
				errorMessage = Messages.formatMessage(Messages.linkCodeTableDlg_duplicateFieldNameError_1, fieldname);
			}
		}
		Activator.info("Setting errorMessage =", errorMessage);
		errorMessageLabel.setText(errorMessage);
		// The label's text length may have changed, so the parent is laid out again to resize it.
		errorMessageLabel.getParent().layout();
		
		return result;
	}
	
	// ==============================================================
	// okPressed() - user has done all non-cancel things
	// within this dialog to modify our
	// SourceTableElement
	// ==============================================================	
	
	@Override
	protected void okPressed() {

		MetadataCache mc = DataCache.getMetadataCache();
		sourceTable.localKeyColumn = localKeyColumn;
		sourceTable.remoteKeyColumn = remoteKeyColumn;
		
		// The code table itself is the stereotype table here, so no table has to be chosen from a
		// list.
		if (applyStereotypeFilterCheckbox != null && applyStereotypeFilterCheckbox.getSelection()) {

			// The parent key stored by createDialogArea becomes the local side of the selector.
			MetadataElementPOJO localColumn = (MetadataElementPOJO)includeStereotypeFieldCheckbox.getData();
			MetadataElementPOJO stereotypeTable = sourceTable.table;
			MetadataElementPOJO stereotypeColumn = findStereotypeColumnForCodeTable(stereotypeTable);
			MetadataElementPOJO stereotypePrimaryKey = getCodeTablePrimaryKey(stereotypeTable);
			configureStereotypeBasedSelectors(sourceTable, localColumn, stereotypePrimaryKey, stereotypeTable, stereotypeColumn, stereotypeFilterList);
		}
		
		// Selectors are configured before this call so that the expanded table and the fields
		// built below see them.
		ExpandedTableModel expandedTableModel = editor.expandTable(sourceTable);
		
		if (this.includeNameFieldCheckbox != null && this.includeNameFieldCheckbox.getSelection()) {
			LogicalObjectField nameField = new LogicalObjectField();
			nameField.fieldname = this.nameLogicalObjectFieldNameWidget.getText();
			// Fields added here are read-only, optional, with an empty default and prominence 1.
			nameField.prominence = 1;
			nameField.required = false;
			nameField.readOnly = true;
			nameField.defaultValue = Constants.EMPTY_STRING;
			// The column is found in the table that owns the code table's primary key, and the
			// field's datatype is taken from that column's datatype stereotype.
			nameField.physicalField = findNameColumnForCodeTable(mc.getParent(getCodeTablePrimaryKey(sourceTable.table).getMetadata_element_id()));
			nameField.datatype = nameField.physicalField.getMetadata_element_datatype().getStereotype();
			// Each field gets its own source, converted from the expanded table model by a
			// separate call, and carries the same key pair as the link.
			nameField.physicalFieldSource = LogicalObjectsHandler.expandedTableModelToExpandedTable(expandedTableModel);
			nameField.physicalFieldSource.localKeyColumn = this.localKeyColumn;
			nameField.physicalFieldSource.remoteKeyColumn = this.remoteKeyColumn;
			
			// The selector is copied from sourceTable only when filtering is on; that is why
			// configureStereotypeBasedSelectors ran earlier in this method.
			if (applyStereotypeFilterCheckbox != null && applyStereotypeFilterCheckbox.getSelection()) {
				nameField.selectorColumn = sourceTable.selectorColumn;
				nameField.selectorOperator = sourceTable.selectorOperator;
				nameField.selectorClause = sourceTable.selectorClause;
			}
			
			editor.addFieldToLogicalObject(nameField);
		}
		
		// Built the same way as the name field, but from the stereotype column.
		if (this.includeStereotypeFieldCheckbox != null && this.includeStereotypeFieldCheckbox.getSelection()) {
			LogicalObjectField stereotypeField = new LogicalObjectField();
			stereotypeField.fieldname = this.stereotypeLogicalObjectFieldNameWidget.getText();
			stereotypeField.prominence = 1;
			stereotypeField.required = false;
			stereotypeField.readOnly = true;
			stereotypeField.defaultValue = Constants.EMPTY_STRING;
			stereotypeField.physicalField = findStereotypeColumnForCodeTable(mc.getParent(getCodeTablePrimaryKey(sourceTable.table).getMetadata_element_id()));
			stereotypeField.datatype = stereotypeField.physicalField.getMetadata_element_datatype().getStereotype();
			stereotypeField.physicalFieldSource = LogicalObjectsHandler.expandedTableModelToExpandedTable(expandedTableModel);
			stereotypeField.physicalFieldSource.localKeyColumn = this.localKeyColumn;
			stereotypeField.physicalFieldSource.remoteKeyColumn = this.remoteKeyColumn;
			
			if (applyStereotypeFilterCheckbox != null && applyStereotypeFilterCheckbox.getSelection()) {
				stereotypeField.selectorColumn = sourceTable.selectorColumn;
				stereotypeField.selectorOperator = sourceTable.selectorOperator;
				stereotypeField.selectorClause = sourceTable.selectorClause;
			}
			
			editor.addFieldToLogicalObject(stereotypeField);
		}
		super.okPressed();
	}


	// ==============================================================
	// Widget processing methods
	// ==============================================================

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Any checkbox or list selection can change whether the input is complete.
		okButton.setEnabled(isComplete());
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}


	/**
	 * Receives the SWT.Modify events from the two field name text boxes, so duplicate names are
	 * checked as the user types.
	 */
	@Override
	public void handleEvent(Event event) {
		okButton.setEnabled(isComplete());
	}
	
}
