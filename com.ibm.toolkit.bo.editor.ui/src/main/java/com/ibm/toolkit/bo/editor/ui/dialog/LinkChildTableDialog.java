/*
 * Asks how a child table should join the table that links to it, and applies that choice to the
 * shared SourceTableElement when OK is pressed. createDialogArea works out a key pair: it uses the
 * keys already on sourceTable, then the linking table's primary key from the metadata cache, then
 * a column of the linking table that references this table. It then shows that join and, if
 * related code tables exist, a second radio button with their stereotype values. Selection events
 * switch between the two radio buttons and enable OK through isComplete. okPressed writes the keys
 * back, adds stereotype selectors when the filter is chosen, and expands the table in the editor.
 */
package com.ibm.toolkit.bo.editor.ui.dialog;

import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.toolkit.bo.data.SourceTableElement;
import com.ibm.toolkit.bo.editor.ui.Activator;
import com.ibm.toolkit.bo.editor.ui.BusinessObjectEditorPage;
import com.ibm.toolkit.bo.editor.ui.Messages;
import com.ibm.toolkit.datacache.ui.DataCache;
import com.ibm.toolkit.datacache.ui.MetadataCache;
import com.ibm.toolkit.ui.util.PageHelper;

import java.util.Collection;
import java.util.List;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to ask user for additional information before linking a child table 
 * to a parent table / business object.
 * 
 *   (1) Link the child table by its key columns, or
 *   (2) filter the unique records in it by a related code table.
 *   
 * If the user chooses the code table filter, the stereotype values of the
 * related code tables are listed and the user picks one.
 */
public class LinkChildTableDialog extends AbstractLinkTableDialog {
	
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
	 * Stays null when there are no related code tables, so every use of it checks for null first.
	 */
	private Button primaryKeyRadio = null;
	private Button needStereotypeFilterRadio = null;
	/**
	 * Key pair worked out in createDialogArea; it is copied onto sourceTable only in okPressed, so
	 * Cancel leaves sourceTable's keys unchanged.
	 */
	private MetadataElementPOJO localKeyColumn;
	private MetadataElementPOJO remoteKeyColumn;
	
	// ==============================================================
	// Constructor
	// ==============================================================
	
	protected LinkChildTableDialog(Shell parentShell, BusinessObjectEditorPage editor, SourceTableElement sourceTable) {
		super(parentShell, editor, sourceTable);
	}

	// ==============================================================
	// createDialogArea(Composite) - main widget(s) for dialog
	// ==============================================================

	/**
	 * Initialize the widgets that go in the Composite returned by createDialogArea.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);

		Composite group = PageHelper.createGroup(parent, Messages.formatMessage(Messages.linkChildTableDlg_uniqueRecordGroup_1, sourceTable.table.getName()));

		Long fromTableId = sourceTable.linkedBy.table.getMetadata_element_id();  // source table: fromTable->toTable
		MetadataCache mc = DataCache.getMetadataCache();
		Activator.info("From table =", sourceTable.linkedBy.table.getQualified_identifier());
		
		// The keys already stored on sourceTable take priority; each step below only fills in what
		// is still null.
		MetadataElementPOJO fromTablePrimaryKey = sourceTable.remoteKeyColumn;
		MetadataElementPOJO childKey = sourceTable.localKeyColumn;
		
		if (fromTablePrimaryKey == null) {
			// The fallback looks up the primary key of the table named by linkedBy, the table this
			// child is being linked from.
			fromTablePrimaryKey = mc.getPrimaryKey(fromTableId);
		}
		
		// Without a primary key, look for a column in the linking table whose focal element is a
		// column of this child table; that column pair then becomes the join.
		if (fromTablePrimaryKey == null) {
			Activator.info("  no primary key found...");
			Activator.info("  looking to see if any of the columns in the table point back to", sourceTable.table.getQualified_identifier());
			Collection<MetadataElementPOJO> fromTableColumns = sourceTable.linkedBy.table.getChildren();	
			for (MetadataElementPOJO column : fromTableColumns) {
				MetadataElementPOJO focalElement = column.getFocal_element();
				Long foreignKeyColumnId = (focalElement == null ? null : focalElement.getMetadata_element_id());
				if (foreignKeyColumnId != null) {
					MetadataElementPOJO primaryKey = mc.byId(foreignKeyColumnId);
					MetadataElementPOJO otherTable = mc.getParent(primaryKey.getMetadata_element_id());
					Activator.info("  column ", column.getQualified_identifier(), " -> ", primaryKey.getQualified_identifier());
					Activator.info("  checking to see if ", otherTable.getQualified_identifier(), " is the same as ", sourceTable.table.getQualified_identifier());
					// This compares references, so it matches only when the cache returns the same
					// object that sourceTable.table holds.
					if (otherTable == sourceTable.table) {
						fromTablePrimaryKey = primaryKey;
						childKey = column;
						// The first matching column wins; further columns are not examined.
						break;
					}
				}
			}
		}
		
		if (childKey == null) {
			// Used when neither sourceTable nor the column scan supplied a child column; it
			// searches from the resolved remote key.
			childKey = getColumnPointingAtLinkedPrimaryKey(fromTablePrimaryKey);
		}
		localKeyColumn = childKey;
		remoteKeyColumn = fromTablePrimaryKey;

		// The label shows the join that the first radio button stands for.
		String onLink = BusinessObjectEditorPage.createOnLinkFragment(fromTablePrimaryKey, childKey);
		this.primaryKeyRadio = PageHelper.createRadioButton(group, Messages.linkChildTableDlg_childTableRadio, this);
		PageHelper.createSimpleLabel(group, onLink);
		
		// now we need to go look for the code tables, in case they want to pick one
		List<StereotypeMapping> codeTables = findRelatedCodeTables(sourceTable.table);
		
		// The filter radio button and the stereotype list exist only in this case, so the null
		// checks on needStereotypeFilterRadio elsewhere mean "no code tables".
		if (! codeTables.isEmpty()) {
			this.needStereotypeFilterRadio = PageHelper.createRadioButton(group, Messages.linkChildTableDlg_intersectionTableRadio, this);
			// the stereotype values of the related code tables
			createStereotypeTableList(group, codeTables);

		}
				
		return composite;
	}

	// ==============================================================
	// isComplete() - used for ok button enablement
	// ==============================================================
		
	@Override
	protected boolean isComplete() {
		boolean result = true;
		
		// Choosing the key link needs no further input. The filter also needs a stereotype radio
		// button and a selected value in its list before OK can be used.
		if (needStereotypeFilterRadio != null && needStereotypeFilterRadio.getSelection()) {
			if (selectedStereotypeRadioButton == null || selectedStereotypeFilterList == null || selectedStereotypeFilterList.getSelectionIndex() == -1) {
				result = false;
			}
		}
		return result;
	}
	
	// ==============================================================
	// okPressed() - user has done all non-cancel things
	// to modify our SourceTableElement
	// ==============================================================	
	
	@Override
	protected void okPressed() {
		
		MetadataCache mc = DataCache.getMetadataCache();
		// The keys are stored whichever radio button is chosen; the stereotype selectors are only
		// added on top of this join.
		sourceTable.localKeyColumn = localKeyColumn;
		sourceTable.remoteKeyColumn = remoteKeyColumn;
		
		if (needStereotypeFilterRadio != null && needStereotypeFilterRadio.getSelection()) {
			// The selected list entry gives the qualified name of the stereotype table, which is
			// then resolved through the metadata cache.
			String stereotypeTableQI = getStereotypeFromStereotypeFilterList(selectedStereotypeFilterList);
			MetadataElementPOJO localColumn = getStereotypeTableMetadataFromRadioButton(selectedStereotypeRadioButton);
			
			MetadataElementPOJO stereotypeTable = mc.byQualifiedName(stereotypeTableQI);
			MetadataElementPOJO stereotypeColumn = findStereotypeColumnForCodeTable(stereotypeTable);
			MetadataElementPOJO stereotypePrimaryKey = getCodeTablePrimaryKey(stereotypeTable);	
			// This must run before expandTable so that the expansion already sees the selector
			// settings.
			configureStereotypeBasedSelectors(sourceTable, localColumn, stereotypePrimaryKey, stereotypeTable, stereotypeColumn, selectedStereotypeFilterList);
		}
		editor.expandTable(sourceTable);
		super.okPressed();
	}

	// ==============================================================
	// Widget processing methods
	// ==============================================================

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Clicks on the filter radio button itself change no state here; only OK enablement is
		// recalculated below.
		if (e.widget != needStereotypeFilterRadio) {
			if (isStereotypeChoiceWidget(e.widget)) {
				handleStereotypeChoiceWidget(e.widget);
				// Stereotype choice widgets exist only when the filter radio button was created,
				// so it is not null here. Picking a stereotype value moves the selection over to
				// the filter option.
				if (! needStereotypeFilterRadio.getSelection()) {
					primaryKeyRadio.setSelection(false);
					needStereotypeFilterRadio.setSelection(true);
				}
			} else if (e.widget == primaryKeyRadio) {
				// Going back to the key link clears any half-made stereotype choice, so isComplete
				// and okPressed don't pick it up.
				if (selectedStereotypeFilterList != null) {
					selectedStereotypeFilterList.deselectAll();
					selectedStereotypeFilterList = null;
				}
				if (selectedStereotypeRadioButton != null) {
					selectedStereotypeRadioButton.setSelection(false);
					selectedStereotypeRadioButton = null;
				}
			}
		}
		// Every selection ends by recalculating OK enablement.
		okButton.setEnabled(isComplete());
	}

	/**
	 * Default selection and untyped events need no handling; all state changes go through
	 * widgetSelected.
	 */
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	@Override
	public void handleEvent(Event event) {
	}
	
}
