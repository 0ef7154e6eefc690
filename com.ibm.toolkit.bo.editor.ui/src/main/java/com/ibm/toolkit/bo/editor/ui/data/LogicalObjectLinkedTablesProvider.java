package com.ibm.toolkit.bo.editor.ui.data;

import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.toolkit.bo.data.ExpandedTable;
import com.ibm.toolkit.bo.data.ExpandedTableElement;
import com.ibm.toolkit.bo.data.LogicalObjectSourceTableContainer;
import com.ibm.toolkit.bo.data.SourceTableElement;
import com.ibm.toolkit.bo.editor.ui.Activator;
import com.ibm.toolkit.bo.editor.ui.BusinessObjectEditorPage;
import com.ibm.toolkit.bo.editor.ui.DragListenerSource;
import com.ibm.toolkit.bo.editor.ui.Messages;
import com.ibm.toolkit.bo.editor.ui.dialog.FieldDefinitionDialog;
import com.ibm.toolkit.ui.util.PageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Provides the linked tables of a logical object, showing each expanded
 * table as a tab with its columns in a table viewer.
 */
public class LogicalObjectLinkedTablesProvider implements IDoubleClickListener {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp.\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2016  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n"; //$NON-NLS-1$

	/**
	 * Stash the editor for later, we need this for the FieldDefinitionDialog
	 */
	private final BusinessObjectEditorPage editor;
	/**
	 * The tables expanded by the user, this map keys on the LogicalObjectSourceTableContainer
	 */
	private Map<LogicalObjectSourceTableContainer, List<SourceTableElement>> expandedTablesMap = new HashMap<LogicalObjectSourceTableContainer, List<SourceTableElement>>();
	/**
	 * Debug value used when creating a debug and display name to identify
	 * the scrollingArea in the display where we populate the linked tables
	 * in the format of {table name}.
	 */
	private static final String DEBUG_LAYOUT_SCROLLING_AREA = "scrollingArea for holder of {0}"; //$NON-NLS-1$

	/**
	 * Debug value used when creating a debug and display name to identify
	 * the layout used to hold juat the table for each linked table.
	 */
	private static final String DEBUG_LAYOUT_HOLDER = "Holder of {0}"; //$NON-NLS-1$

	/**
	 * This data attribute key is used to anchor the ExpandedTableModel
	 * into various UI widgets that don't have their own data property.
	 */
	private static final String EXPANDED_TABLE_MODEL_KEY = "expandedTableModel";//$NON-NLS-1$

	public LogicalObjectLinkedTablesProvider(BusinessObjectEditorPage editor) {
		this.editor = editor;
	}

	/**
	 * Returns the SourceTableElements expanded for the given container.
	 */
	public List<SourceTableElement> getSourceTableElements(LogicalObjectSourceTableContainer container) {
		// get the children of the top container
		return this.expandedTablesMap.get(container);
	}

	/**
	 * Returns the list of expanded tables from the given provider, creating
	 * the back-end list if it doesn't already exist.
	 * @param provider
	 * @return List An empty list indicates either a new LogicalObjectSourceTableContainer
	 * passed in or one that really has no linked tables.
	 */
	private List<SourceTableElement> getExpandedTableList(LogicalObjectSourceTableContainer provider) {
		// Creates the list on first lookup and stores it in the map, so later additions show
		// through the map. Unlike getSourceTableElements, this never returns null.
		List<SourceTableElement> expandedTableList = this.expandedTablesMap.get(provider);
		if(expandedTableList == null) {
			Activator.info("First time seeing this provider... ", provider);
			expandedTableList = new ArrayList<SourceTableElement>();
			this.expandedTablesMap.put(provider, expandedTableList);
		}
		return expandedTableList;
	}

	/**
	 * Switches the display to the given provider, expanding its primary
	 * source table the first time it is seen.
	 * @param tabFolder 
	 * @param oldProvider
	 * @param newProvider
	 */
	public void inputChanged(TabFolder tabFolder, LogicalObjectSourceTableContainer oldProvider, LogicalObjectSourceTableContainer newProvider) {
		List<SourceTableElement> expandedTableList = this.getExpandedTableList(newProvider);
		// The list is empty only for a provider not seen before or after reset(), since nothing
		// here removes elements. expandTable adds the root element to this same list instance, so
		// the rebuild below includes it. The root element has a null linkedBy and no key or
		// selector columns.
		if(expandedTableList.isEmpty()) {
			Activator.info("First time seeing this provider, expanding the root element.");
			// we load the first set of fields for the primary table automatically when first seen
			this.expandTable(tabFolder, newProvider, newProvider.getPrimarySourceTable(), null, null, null, null, null, null);
		}
		// Rebuilding disposes every tab, including the one expandTable just added, and recreates
		// one tab per list element. The folder then shows exactly this provider's list.
		this.rebuildDisplay(tabFolder, expandedTableList);
	}

	/**
	 * Expands a new linked table and adds it to the display.
	 * @param tabFolder The tab folder holding the linked tables in the current editor.
	 * @param availableTablesProvider This is the provider of all the linked tables for a Logical Object.
	 * @param table The table matching the qualified identifier expanded by the user.
	 * @param localKeyColumn The local key the table is being linked by.
	 * @param remoteKeyColumn The remote key the new table is linked to
	 * @param selectorColumn
	 * @param selectorOperator
	 * @param selectorClause
	 * @param linkedBy The element this table is linked from, or null for the root.
	 * @return the table viewer created for the new table
	 */
	public TableViewer expandTable(TabFolder tabFolder, LogicalObjectSourceTableContainer availableTablesProvider, MetadataElementPOJO table, MetadataElementPOJO localKeyColumn, MetadataElementPOJO remoteKeyColumn, MetadataElementPOJO selectorColumn, String selectorOperator,
			String selectorClause, SourceTableElement linkedBy) {
		// There is no duplicate check. Expanding the same table twice gives two elements and two
		// tabs.
		List<SourceTableElement> expandedTableList = this.getExpandedTableList(availableTablesProvider);

		// create the new expanded-table element (the table itself maybe already exists)
		SourceTableElement baseTable = new SourceTableElement();
		Activator.info("expandTable(",tabFolder,",",availableTablesProvider,",",table,",",localKeyColumn,",",remoteKeyColumn,",",selectorColumn,",",selectorOperator,",",selectorClause,",",linkedBy,")");
		baseTable.table = table;
		baseTable.localKeyColumn = localKeyColumn;
		baseTable.remoteKeyColumn = remoteKeyColumn;
		baseTable.selectorColumn = selectorColumn;
		baseTable.selectorOperator = selectorOperator;
		baseTable.selectorClause = selectorClause;
		baseTable.linkedBy = linkedBy;
		Activator.info("expanded:", baseTable);

		// seed the provider with the new table.
		expandedTableList.add(baseTable);
		// The element goes both into this provider's list and into the container itself.
		availableTablesProvider.addLinkedTables(baseTable);

		return this.addTableToDisplay(tabFolder, baseTable);
	}

	/**
	 * Appends a set of label widgets giving the breadcrumb trail relationship
	 * in the linked tables display for nested tables.
	 * 
	 * @param parent the parent composite to add the labels to.
	 * @param sourceElement the source table element for this table deep
	 * within the parent composite whose display name is being created.
	 */
	private void createExpandedTableLinkLabels(Composite parent, SourceTableElement sourceElement) {

		// link the names together
		String expandedName = AbstractTableModel.formatSelector(sourceElement.localKeyColumn,
				sourceElement.remoteKeyColumn,
				sourceElement.selectorColumn,
				sourceElement.selectorOperator,
				sourceElement.selectorClause);
		// When the selector text is empty, the table's qualified identifier is shown instead.
		if(expandedName.length() == 0) {
			expandedName = sourceElement.table.getQualified_identifier();
		}
		PageHelper.createSimpleLabel(parent, expandedName);

		// Labels run from this table up to the root, one per element. The linkedBy chain must end
		// in null or the recursion never stops.
		if(sourceElement.linkedBy != null) {
			// recurse up the nested child-parent relationship trail.
			this.createExpandedTableLinkLabels(parent, sourceElement.linkedBy);
		}
	}

	/**
	 * Add a new table's information as a tab to show the columns.
	 * @param parent The tab folder to add the new SourceTableElement's tab to.
	 * @param sourceElement
	 * @return the newly created table viewer
	 */
	public TableViewer addTableToDisplay(TabFolder parent, SourceTableElement sourceElement) {
		// Each tab is inserted at index 0, so the newest tab is leftmost, and selecting index 0
		// below shows it. In rebuildDisplay this reverses the list order: [A, B, C] gives tabs C,
		// B, A.
		final TabItem tabItem = new TabItem(parent, SWT.BORDER, 0);
		// The scrolling area is a child of the folder, not of the tab item, which is why
		// rebuildDisplay disposes it separately.
		ScrolledComposite scrollingArea = PageHelper.createScrollingComposite(parent, false, true, true);
		scrollingArea.setData(Messages.formatMessage(DEBUG_LAYOUT_SCROLLING_AREA, sourceElement.table.getQualified_identifier()));

		Composite pane = PageHelper.createComposite(scrollingArea, false);
		TableViewer expandedTableViewer = null;
		pane.setData(Messages.formatMessage(DEBUG_LAYOUT_HOLDER, sourceElement.table.getQualified_identifier()));

		Activator.info("addExpandedTableToDisplay:  sourceElement=", sourceElement);

		// create the parent links
		this.createExpandedTableLinkLabels(pane, sourceElement);

		// craft the table viewer
		expandedTableViewer = PageHelper.createTable(pane, true, true);

		// create the model and columns and we're good to go.
		ExpandedTableModel expandedTableModel = new ExpandedTableModel(sourceElement);
		expandedTableModel.createColumns(expandedTableViewer);

		// The content provider must be set before setInput. The columns are created first so the
		// input rows have columns to fill.
		expandedTableViewer.setContentProvider(new ArrayContentProvider());
		expandedTableViewer.setInput(expandedTableModel.getColumns());
		expandedTableViewer.addDoubleClickListener(this);

		// set the tab label
		tabItem.setControl(scrollingArea);
		tabItem.setText(sourceElement.table.getQualified_identifier());
		
		PageHelper.packTable(expandedTableViewer);

		// create a DragListener source drag source onto our control
		DragListenerSource dlSource = new DragListenerSource(expandedTableModel);
		DragSource dragSource = new DragSource(expandedTableViewer.getTable(), dlSource.getOperations());
		dragSource.setTransfer(dlSource.getTransferTypes());
		dragSource.addDragListener(dlSource);

		// anchor the ETM into the table viewer and its table object.
		expandedTableViewer.setData(EXPANDED_TABLE_MODEL_KEY, expandedTableModel);
		// doubleClick reads the model back from the viewer under this key. If the model is
		// replaced, both copies must be updated together.
		expandedTableViewer.getTable().setData(EXPANDED_TABLE_MODEL_KEY, expandedTableModel);

		// size the scrolling area to the pane it displays.
		PageHelper.packScrollingComposite(scrollingArea, pane);
		parent.setSelection(0);
		return expandedTableViewer;
	}

	/**
	 * Removes all tabs from the tab folder and adds one tab for each of the
	 * given list elements.
	 * @param tabFolder 
	 * @param expandedTableList elements to display, may be null or empty.
	 */
	public void rebuildDisplay(TabFolder tabFolder, List<SourceTableElement> expandedTableList) {
		// getItems returns an array copy, so disposing items inside this loop does not disturb the
		// iteration.
		for(TabItem tabItem : tabFolder.getItems()) {
			// the tab's scrolled composite, table and drag source go with it
			tabItem.getControl().dispose();
			tabItem.dispose();
		}
		// A null list and an empty list both leave the folder with no tabs.
		if(expandedTableList == null || expandedTableList.isEmpty()) {
			return;
		} else {
			for(SourceTableElement sourceTableElement : expandedTableList) {
				this.addTableToDisplay(tabFolder, sourceTableElement);
			}
		}
	}

	/**
	 * Forgets all expanded tables of all providers.
	 */
	public void reset() {
		Activator.info("clearing expandedTablesMap.");
		// After this every provider counts as unseen, so the next inputChanged expands its primary
		// table again.
		expandedTablesMap.clear();
	}

	public void doubleClick(DoubleClickEvent event) {
		// Only events from a TableViewer that has a selection do anything; all other sources are
		// ignored.
		Object eventSource = event.getSource();
		if(eventSource instanceof TableViewer) {
			TableViewer expandedTable = (TableViewer)eventSource;
			Table table = expandedTable.getTable();
			TableItem[] items = table.getSelection();
			if(items != null && items.length > 0) {
				// recover the ETM
				ExpandedTableModel expandedTableModel = (ExpandedTableModel)expandedTable.getData(EXPANDED_TABLE_MODEL_KEY);
				// One transfer describing the whole table is built once and shared by the dialogs
				// for every selected row.
				ExpandedTable transfer = DragListenerSource.createExpandedTable(expandedTableModel);

				for(TableItem item : items) {
					Object itemData = item.getData();
					// Rows whose data is not an ExpandedTableElement open no dialog. Each selected
					// element opens its own dialog in turn.
					if(itemData instanceof ExpandedTableElement) {
						ExpandedTableElement element = (ExpandedTableElement)itemData;
						FieldDefinitionDialog fieldDefinitionDialog = new FieldDefinitionDialog(table.getShell(), this.editor, element, transfer);
						fieldDefinitionDialog.open();
					}
				}
			}
		}
	}
}
