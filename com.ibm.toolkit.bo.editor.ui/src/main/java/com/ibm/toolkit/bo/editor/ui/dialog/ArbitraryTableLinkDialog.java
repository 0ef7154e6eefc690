/*
 * Lets the user link an arbitrary table to one of the tables already expanded in the editor. The
 * user picks an expanded table and column, then a schema, table and column for the new table, and
 * can add a stereotype column and values as a filter. Selection events cascade: the schema fills
 * the tables, a table fills the columns and the code-table-referencing stereotype columns, and a
 * stereotype column fills the value list. Every event revalidates, and OK stays disabled until the
 * required choices exist. On OK, a SourceTableElement linked to the chosen expanded table is
 * built, optionally given stereotype selectors, and handed to the editor.
 */
package com.ibm.toolkit.bo.editor.ui.dialog;

import com.ibm.fci.dao.common.pojo.GenericTypePOJO;
import com.ibm.fci.dao.common.pojo.StereotypeLookupType;
import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.toolkit.bo.data.SourceTableElement;
import com.ibm.toolkit.bo.editor.ui.Activator;
import com.ibm.toolkit.bo.editor.ui.BusinessObjectEditorPage;
import com.ibm.toolkit.bo.editor.ui.Messages;
import com.ibm.toolkit.bo.editor.ui.data.ExpandedTableModel;
import com.ibm.toolkit.datacache.ui.DataCache;
import com.ibm.toolkit.datacache.ui.MetaDataAccessor;
import com.ibm.toolkit.datacache.ui.MetadataCache;
import com.ibm.toolkit.ui.util.PageHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ArbitraryTableLinkDialog extends AbstractLogicalObjectEditorDialog implements SelectionListener {
	final public static String COPYRIGHT =
    	"\n\nLicensed Materials - Property of Example Corp\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2016  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n"; //$NON-NLS-1$
	/**
	 * Kept in the same order as the existingTablesCombo items, so okPressed can index it with the
	 * combo's selection index.
	 */
	private List<ExpandedTableModel> expandedTableList;
	private Combo existingTablesCombo;
	private Combo existingTableColumnsCombo;
	private Combo newTableSchemaCombo;
	private Combo newTableTableCombo;
	private Combo newTableColumnCombo;
	private Button includeStereotypeFilter;
	private Combo includeStereotypeColumnCombo;
	/**
	 * Multi-select list whose items carry their stereotype value as data under the display label.
	 */
	private org.eclipse.swt.widgets.List includeStereotypeValueList;
	/**
	 * Captured once the button bar exists and then enabled or disabled by validateDialogSettings.
	 */
	private Button okButton;
	public ArbitraryTableLinkDialog(Shell parentShell, BusinessObjectEditorPage logicalObjectEditorPage) {
		super(parentShell, logicalObjectEditorPage);
		// Adds the standard trim (title, close, resize and so on) to the shell style set by the
		// base dialog.
		setShellStyle(getShellStyle() | SWT.SHELL_TRIM);
	}


	@Override
	protected Control createButtonBar(Composite parent) {
		Control result = super.createButtonBar(parent);
		okButton = getButton(IDialogConstants.OK_ID);
		// OK starts disabled because nothing is selected yet.
		okButton.setEnabled(false);
		return result;
	}


	@Override
	public void configureShell(Shell shell) {
		shell.setText(Messages.arbitraryTableLinkDlg_title);
		super.configureShell(shell);
	}

	private void createExistingTableSelection(Composite parent)
	{
		Composite composite = PageHelper.createGroup(parent, Messages.arbitraryTableLinkDlg_existingTables_group, 2);
		existingTablesCombo = createLabeledCombo(composite
				, Messages.arbitraryTableLinkDlg_existingTables_label
				, EMPTY_LIST
				);

		existingTableColumnsCombo = createLabeledCombo(composite
				, Messages.arbitraryTableLinkDlg_existingTableColumns_label
				, EMPTY_LIST
				);
		// Each label is the table's qualified identifier plus the selector clause of the table or
		// its nearest linked ancestor, while the stored data is the bare identifier.
		expandedTableList = editor.getListOfExpandedTables();
		for(ExpandedTableModel expandedTable : expandedTableList)
		{
			SourceTableElement sourceTableElement = expandedTable.getSourceTableElement();
			String expandedTableLabel = sourceTableElement.table.getQualified_identifier();
			String label = formatLabel(expandedTableLabel, findExpandedTableLabelSuffix(sourceTableElement));
			existingTablesCombo.add(label);
			existingTablesCombo.setData(label, expandedTableLabel);
		}
	}

	/**
	 * Only the schema combo is filled here, from every schema in the cache; the table and column
	 * combos start empty and are filled by widgetSelected. The three-column group places the
	 * labels in the first row and the combos in the second.
	 */
	private void createNewLinkedTableSelection(Composite parent)
	{
		Composite composite = PageHelper.createGroup(parent, Messages.arbitraryTableLinkDlg_newLinkedTable_group, 3);
		MetadataCache metadataCache = DataCache.getMetadataCache();
		Collection<MetadataElementPOJO> schemaList = metadataCache.getSchemas();
		List<String> schemaNameList = new ArrayList<String>();
		PageHelper.createSimpleLabel(composite, Messages.arbitraryTableLinkDlg_newLinkedTable_schema);
		PageHelper.createSimpleLabel(composite, Messages.arbitraryTableLinkDlg_newLinkedTable_table);
		PageHelper.createSimpleLabel(composite, Messages.arbitraryTableLinkDlg_newLinkedTable_column);

		for(MetadataElementPOJO schema : schemaList)
		{
			schemaNameList.add(schema.getQualified_identifier());
		}
		String[] schemaNames = new String[schemaNameList.size()];
		schemaNameList.toArray(schemaNames);

		newTableSchemaCombo = PageHelper.createCombo(composite, SWT.DROP_DOWN | SWT.READ_ONLY, schemaNames, this);
		newTableTableCombo = PageHelper.createCombo(composite, SWT.DROP_DOWN | SWT.READ_ONLY, EMPTY_LIST, this);
		newTableColumnCombo = PageHelper.createCombo(composite, SWT.DROP_DOWN | SWT.READ_ONLY, EMPTY_LIST, this);
		for(String qi: schemaNameList)
		{
			// Each schema identifier maps to itself, so updateChildComboBasedOnParent can resolve
			// the selected schema through the cache.
			newTableSchemaCombo.setData(qi, qi);
		}
	}
	private void createOptionalFilterSelection(Composite parent)
	{
		Composite composite = PageHelper.createGroup(parent, Messages.arbitraryTableLinkDlg_optionalStereotypeFilter_group, 2);
		GridData checkboxLayoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The checkbox spans both columns of the two-column group.
		checkboxLayoutData.horizontalSpan = 2;
		includeStereotypeFilter = PageHelper.createCheckbox(composite, Messages.arbitraryTableLinkDlg_optionalStereotypeFilter_includeCheckboxLabel, this);
		includeStereotypeFilter.setLayoutData(checkboxLayoutData);
		PageHelper.createSimpleLabel(composite, Messages.arbitraryTableLinkDlg_optionalStereotypeFilter_stereotypeColumn);
		PageHelper.createSimpleLabel(composite, Messages.arbitraryTableLinkDlg_optionalStereotypeFilter_stereotypeValue);
		includeStereotypeColumnCombo = PageHelper.createCombo(composite, SWT.DROP_DOWN | SWT.READ_ONLY, EMPTY_LIST, this);
		// Starts empty and also sets the inherited genericTypeList field to this list.
		includeStereotypeValueList = makeListFromGenericTypes(composite, new ArrayList<GenericTypePOJO>());
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite) super.createDialogArea(parent);
		Display display = parent.getDisplay();
		Rectangle displaySize = display.getBounds();
		GridData compositeGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Asks for a width of half the display width.
		compositeGridData.widthHint =  displaySize.width / 2;

		parent.setLayout(new GridLayout());
		composite.setLayoutData(compositeGridData);
		Label instructions = PageHelper.createLongLabel(composite, Messages.arbitraryTableLinkDlg_instructions);
		GridData instructionsGridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		instructions.setLayoutData(instructionsGridData);
		createExistingTableSelection(composite);
		createNewLinkedTableSelection(composite);
		createOptionalFilterSelection(composite);

		return composite;
	}

	/**
	 * Starts from the selected stereotype column, follows its focal element to the referenced key,
	 * and treats that key's parent as the code table whose generic types are loaded. This relies
	 * on the column combo having been filled in filter mode, so every entry references a code
	 * table.
	 */
	private void updateIncludeStereotypeValueList(Combo parent, org.eclipse.swt.widgets.List child)
	{
		MetadataCache metadataCache = DataCache.getMetadataCache();
		String selectedQI = (String) parent.getData(parent.getItem(parent.getSelectionIndex()));
		MetadataElementPOJO localKey = metadataCache.byQualifiedName(selectedQI);
		MetadataElementPOJO focalElement = localKey.getFocal_element();
		Long focalElementId = focalElement != null ? focalElement.getMetadata_element_id() : null;
		Long remoteKeyId = focalElementId;
		MetadataElementPOJO remoteTable = metadataCache.getParent(remoteKeyId);
		StereotypeLookupType stereotypeTable = metadataCache.isCodeTable(remoteTable);
		List<GenericTypePOJO> stereotypeValues = MetaDataAccessor.getGenericTypes(stereotypeTable.getTable(), stereotypeTable.getIdString());

		// Clears the list first so values from a previously chosen column do not remain.
		includeStereotypeValueList.removeAll();
		for(GenericTypePOJO stereotypeValue : stereotypeValues)
		{
			String stereotypeName = stereotypeValue.getName();
			String stereotypeDescription = stereotypeValue.getDescription();
			String displayName = formatLabel(stereotypeName, stereotypeDescription);
			includeStereotypeValueList.add(displayName);
			includeStereotypeValueList.setData(displayName, stereotypeValue.getStereotype());
		}
		includeStereotypeValueList.getParent().layout(true);

	}

	private void validateDialogSettings()
	{
		// OK requires all five link combos to have a selection. Beyond that, either the filter
		// checkbox is off, or both a stereotype column and at least one value are selected.
		boolean isOk = comboHasSelection(existingTablesCombo)
				&& comboHasSelection(existingTableColumnsCombo)
				&& comboHasSelection(newTableSchemaCombo)
				&& comboHasSelection(newTableTableCombo)
				&& comboHasSelection(newTableColumnCombo)
				&& (
						includeStereotypeFilter.getSelection() == false
						||
						comboHasSelection(includeStereotypeColumnCombo) && listHasSelection(this.includeStereotypeValueList)
				);
		okButton.setEnabled(isOk);
	}


	/**
	 * Finds the code table's child whose name matches the stereotype-column name, ignoring case;
	 * the last match wins and null means none.
	 */
	@Override
	protected MetadataElementPOJO findStereotypeColumnForCodeTable(MetadataElementPOJO table) {
		MetadataElementPOJO result = null;
		Collection<MetadataElementPOJO> children = table.getChildren();
		for(MetadataElementPOJO child : children)
		{
			if(Messages.dialogs_stereotypeColumnName.equalsIgnoreCase(child.getName()))
			{
				result = child;
			}
		}
		return result;
	}
	@Override
	protected void okPressed() {
		MetadataCache metadataCache = DataCache.getMetadataCache();
		SourceTableElement arbitraryTable = new SourceTableElement();
		// The combo's selection index matches the position in expandedTableList because both were
		// built in the same loop.
		ExpandedTableModel expandedFrom = expandedTableList.get(existingTablesCombo.getSelectionIndex());
		arbitraryTable.linkedBy = expandedFrom.getSourceTableElement();
		// The existing table's column becomes the remote key and the new table's column the local
		// key.
		arbitraryTable.remoteKeyColumn = getMetadataFromCombo(existingTableColumnsCombo);
		arbitraryTable.table = getMetadataFromCombo(newTableTableCombo);
		arbitraryTable.localKeyColumn = getMetadataFromCombo(newTableColumnCombo);
		if(includeStereotypeFilter.getSelection())
		{
			MetadataElementPOJO localColumn = getMetadataFromCombo(includeStereotypeColumnCombo);
			// Follows the chain column, then referenced primary key, then its parent code table,
			// then that table's stereotype column.
			MetadataElementPOJO stereotypePrimaryKey = localColumn.getFocal_element();
			MetadataElementPOJO stereotypeTable = metadataCache.getParent(stereotypePrimaryKey.getMetadata_element_id());
			MetadataElementPOJO stereotypeColumn = findStereotypeColumnForCodeTable(stereotypeTable);
			configureStereotypeBasedSelectors(arbitraryTable, localColumn, stereotypePrimaryKey, stereotypeTable, stereotypeColumn, includeStereotypeValueList);
		}
		// The new element goes to the editor before the dialog closes.
		editor.expandTable(arbitraryTable);
		super.okPressed();
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		if(event.widget == existingTablesCombo) {
			updateChildComboBasedOnParent(existingTablesCombo, existingTableColumnsCombo, false);
			Activator.info("existingTablesCombo");
		}
		else if(event.widget == newTableSchemaCombo) {
			// Changing the schema empties the column, stereotype-column and value widgets as well.
			// updateChildComboBasedOnParent only refills the table combo, so these others are
			// emptied here.
			newTableColumnCombo.removeAll();
			includeStereotypeColumnCombo.removeAll();
			// values list
			includeStereotypeValueList.removeAll();
			updateChildComboBasedOnParent(newTableSchemaCombo, newTableTableCombo, false);
			Activator.info("newTableSchemaCombo");
		}
		else if(event.widget == newTableTableCombo) {
			updateChildComboBasedOnParent(newTableTableCombo, newTableColumnCombo, false);
			// The second pass uses filter mode, so the stereotype combo lists only columns that
			// reference a code table.
			updateChildComboBasedOnParent(newTableTableCombo, includeStereotypeColumnCombo, true);
			includeStereotypeValueList.removeAll();
			Activator.info("newTableTableCombo");
		}
		else if(event.widget == includeStereotypeColumnCombo) {
			updateIncludeStereotypeValueList(includeStereotypeColumnCombo, includeStereotypeValueList);
			// Picking a stereotype column or value ticks the filter checkbox, so validation then
			// requires both.
			includeStereotypeFilter.setSelection(true);
		}
		else if(event.widget == includeStereotypeValueList) {
			includeStereotypeFilter.setSelection(true);
		}
		else if(event.widget == includeStereotypeFilter)
		{
			if(includeStereotypeFilter.getSelection() == false)
			{
				includeStereotypeColumnCombo.clearSelection();
				// Unticking the filter also deselects any chosen values.
				includeStereotypeValueList.deselectAll();
			}
		}
		// Runs after every selection event so the OK button always reflects the current choices.
		validateDialogSettings();
	}
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}
	@Override
	public void handleEvent(Event event) {
	}


}
