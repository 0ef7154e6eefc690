/*
 * Builds and drives an editor page for a logical object definition: a left pane with header fields
 * above a tree of the object's fields, and a right pane with a list of source tables above a tab
 * folder of expanded tables. The current LogicalObjectModel is the tree's data, while
 * availableTablesProvider is whichever container currently feeds the table list, either the model
 * or a selected array field, and changeTableDisplays swaps it. Widget events come back to this
 * same object and mostly end in isDirty(true), which forwards the state to the IsDirtyListener.
 * createControl must run before any method that touches widgets. setLogicalObject, doSave and
 * validateAndFixLogicalObject then load, write or check the model through LogicalObjectsHandler.
 */
package com.ibm.toolkit.bo.editor.ui;

import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.fci.dao.logical_object.LogicalObjectParseFailure;
import com.ibm.fci.dao.logical_object.LogicalObjectValidator;
import com.ibm.fci.dao.logical_object_engine.LogicalObject;
import com.ibm.toolkit.Constants;
import com.ibm.toolkit.ToolkitStatus;
import com.ibm.toolkit.bo.data.AbstractLogicalObjectFieldBase;
import com.ibm.toolkit.bo.data.ExpandedTable;
import com.ibm.toolkit.bo.data.LogicalObjectArrayField;
import com.ibm.toolkit.bo.data.LogicalObjectField;
import com.ibm.toolkit.bo.data.LogicalObjectModel;
import com.ibm.toolkit.bo.data.LogicalObjectObjectReferenceField;
import com.ibm.toolkit.bo.data.LogicalObjectSourceTableContainer;
import com.ibm.toolkit.bo.data.SourceTableElement;
import com.ibm.toolkit.bo.editor.ui.data.ExpandedTableModel;
import com.ibm.toolkit.bo.editor.ui.data.LogicalObjectLinkedTablesProvider;
import com.ibm.toolkit.bo.editor.ui.dialog.AbstractLinkTableDialog;
import com.ibm.toolkit.bo.editor.ui.dialog.ArbitraryTableLinkDialog;
import com.ibm.toolkit.bo.editor.ui.dialog.ArrayFieldDefinitionDialog;
import com.ibm.toolkit.bo.editor.ui.dialog.GroupFieldDefinitionDialog;
import com.ibm.toolkit.bo.editor.ui.dialog.ObjectReferenceFieldDialog;
import com.ibm.toolkit.bo.editor.ui.dialog.ReferenceObjectBaseTableSelectionDialog;
import com.ibm.toolkit.bo.editor.ui.dialog.ValidateAndFixLogicalObjectResultsDialog;
import com.ibm.toolkit.bo.editor.ui.validator.ValidationErrorFixer;
import com.ibm.toolkit.bo.xml.LogicalObjectDefinition;
import com.ibm.toolkit.datacache.ui.CoreObjects;
import com.ibm.toolkit.datacache.ui.DataCache;
import com.ibm.toolkit.datacache.ui.Database;
import com.ibm.toolkit.datacache.ui.MetadataCache;
import com.ibm.toolkit.ui.util.IsDirtyListener;
import com.ibm.toolkit.ui.util.PageHelper;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * One instance listens to its own widgets: Modify events from the header text fields go to
 * handleEvent, selections of menu items and of the buttons and combo it compares against go to
 * widgetSelected, and double clicks on the table list go to doubleClick.
 */
public class BusinessObjectEditorPage implements Listener,
	SelectionListener,
	IDoubleClickListener {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n\nPID 5725-P56\n\n(C) Copyright IBM Corp. 2013, 2016  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n";
    // TODO: Make this value variable/configurable.
    private static final int VERTICAL_SPLIT = 40;

    /**
     * Thickness in pixels for both sashes, used as the width of the vertical one and the height of
     * the horizontal one, and applied again whenever a sash is dragged.
     */
    private static final int SASH_WIDTH = 5;

    /**
     * The container whose tables the right pane shows: an array field, or the parent of a selected
     * nested field, or null while the model's own tables are shown. The tree selection listener
     * compares against it so the display is swapped only when the selection moves to a different
     * container.
     */
    private AbstractLogicalObjectFieldBase tablesDisplayParent = null;

    private ScrolledComposite logicalObjectDefinitionScrollingArea = null;
    private Composite sourceTablesAndFieldsArea = null;

    private Text logicalObjectQualifiedIdentifierWidget;
    private Text logicalObjectNameWidget;
    private Text logicalObjectDescriptionWidget;
    private Combo coreObjectTypeWidget = null;
    private Button dataModelHelpButton = null;
    private Button isUILogicalObject = null;
    private Button isAnalyticalLogicalObject = null;
    private Button isLogicalObjectCreateable = null;
    private Button fixWriteableLOButton = null;

    private TreeViewer logicalObjectTreeViewer = null;
    /**
     * Fields selected in the tree, set by the selection listener. It stays null when nothing is
     * selected or when the selection includes the first (identifier) field, so that field cannot
     * be deleted and the add methods then fall back to the top level.
     */
    private Object[] currentlySelectedLogicalObjectField = null;
    private MenuItem locateFieldSourceMenuItem = null;
    private MenuItem addArrayFieldMenuItem = null;
    private MenuItem addObjectReferenceMenuItem = null;
    private MenuItem addGroupFieldMenuItem = null;
    private MenuItem deleteLogicalObjectFieldMenuItem = null;
    
    private BusinessObjectModelLabelProviders loModelLabelProviders = null;
    private LogicalObjectModel logicalObjectModel = null;

    private Composite sourceTablesArea = null;
    private TableViewer sourceTablesViewer = null;
    private MenuItem addTableLinkMenuItem = null;
    /**
     * Source table container currently shown in the table list, either the logical object model
     * itself or an array field; it stays null until changeTableDisplays first runs.
     */
    private LogicalObjectSourceTableContainer availableTablesProvider = null;

    private TabFolder expandedSourceTables = null;
    /**
     * Builds and tracks the expanded table tabs; it is created with this page so it can call back
     * into it.
     */
    private LogicalObjectLinkedTablesProvider linkedTablesProvider = new LogicalObjectLinkedTablesProvider(this);

    private final IsDirtyListener isDirtyListener;
    /**
     * Local copy of the dirty state, kept in step with the listener by isDirty(boolean).
     */
    private boolean editorIsDirty = false;

    // Key under which the expanded table model is stored on the table of each tab.
    private static final String EXPANDED_TABLE_MODEL_KEY = "expandedTableModel";
    
    /**
     * Labels stored as widget data on the main composites, so they can be told apart when
     * inspecting the layout.
     */
    private static final String DEBUG_LAYOUT_EDITOR_PARENT = "Parent of the editor";
    private static final String DEBUG_LAYOUT_EDITOR_MAIN_AREA = "Main editor area";

    private static final String DEBUG_LAYOUT_LOGICAL_OBJECT_AREA = "LogicalObjectArea";
    private static final String DEBUG_LAYOUT_SOURCE_TABLES_AREA = "sourceTablesArea";
    private static final String DEBUG_LAYOUT_CORE_OBJECT_TYPE_WIDGET = "Parent of label/coreObjectTypeWidget";

    /**
     * The listener may be null, in which case isDirty(boolean) only records the flag locally.
     */
    public BusinessObjectEditorPage(final IsDirtyListener isDirtyListener) {
	this.isDirtyListener = isDirtyListener;
    }

    /**
     * Find a Table somewhere inside the given Composite.
     * 
     * @param tabItemComposite
     *            The parent composite (aka a control of a {@link TabItem}).
     * @return Either a {@link Table} if one can be found or <code>null</code>.
     */
    protected Table findTableInTab(final Composite tabItemComposite) {
	Table result = null;

	// Depth-first search in child order. The Table test comes first because in SWT a Table is
	// itself a Composite, so reversing the two tests would recurse into the table instead of
	// returning it.
	for (Control child : tabItemComposite.getChildren()) {
	    if (child instanceof Table) {
		result = (Table) child;
		break;
	    } else if (child instanceof Composite) {
		// A table found in a nested composite ends the search, so the first table in child order
		// wins.
		result = findTableInTab((Composite) child);
		if (result != null) {
		    break;
		}
	    }
	}

	return result;
    }

    /**
     * Find a Table somewhere inside the given TabItem.
     * 
     * @param tabItem
     *            The {@link TabItem}.
     * @return Either a {@link Table} if one can be found or <code>null</code>.
     */
    protected Table findTableInTab(final TabItem tabItem) {
	Table result = null;

	// When the tab's control is null or not a composite, no search is made and null is returned.
	Control tabChild = tabItem.getControl();
	if (tabChild instanceof Composite) {
	    result = findTableInTab((Composite) tabChild);
	}

	return result;
    }
    
    /**
     * Reads the model attached to the tab's table under EXPANDED_TABLE_MODEL_KEY. It returns null
     * with a warning when the tab holds no table, and returns null without a warning when the
     * table carries no such data or data of another type.
     */
    private ExpandedTableModel getExpandedTableModel(final TabItem tabItem) {
	ExpandedTableModel result = null;
	Table tabTable = findTableInTab(tabItem);
	if (tabTable != null) {

	    Object expandedTableModelObject = tabTable.getData(EXPANDED_TABLE_MODEL_KEY);
	    if (expandedTableModelObject instanceof ExpandedTableModel) {
		result = (ExpandedTableModel) expandedTableModelObject;
		Activator.info("expandedTableModel =", result);
	    }
	} else {
	    Activator.warning(ToolkitStatus.NO_DATA_AVAILABLE, "Count not find table in a tab of the TabFolder!!!");
	}
	
	return result;
    }

    /**
     * Needs the tab folder built by createControl. Tabs whose table carries no model are skipped.
     */
    public List<ExpandedTableModel> getListOfExpandedTables() {
	List<ExpandedTableModel> result = new ArrayList<>();

	// Pull the expanded table models out of the tab folder.
	TabItem[] items = expandedSourceTables.getItems();
	for (TabItem tabItem : items) {
	    ExpandedTableModel expandedTableModel = getExpandedTableModel(tabItem);
	    if (expandedTableModel != null) {
		// Each model is inserted at the front, so the list comes out in reverse tab order: tabs A,
		// B, C give [C, B, A].
		result.add(0, expandedTableModel);
	    }
	}
	Activator.info("Returning", result.size(), "expanded table models.");

	return result;
    }

    /**
     * Returns the current provider's list, or a new empty list before any provider has been set,
     * so this method itself never returns null.
     */
    public List<SourceTableElement> getListOfLinkedTables() {
	List<SourceTableElement> result = null;

	if (availableTablesProvider != null) {
	    result = availableTablesProvider.getAvailableTables();
	} else {
	    result = new ArrayList<SourceTableElement>();
	}
	
	return result;
    }

    /**
     * Select the tab of the expanded table that is the source of the given field.
     * 
     * @param physicalField
     *            The physical field.
     * @param physicalFieldSource
     *            The expanded table the field comes from.
     */
    protected void showExpandedTable(final MetadataElementPOJO physicalField, final ExpandedTable physicalFieldSource) {
	TabItem targetTabItem = null;

	// physicalField must not be null because its identifier is logged here; it plays no other part
	// in choosing the tab.
	Activator.info("physicalField =", physicalField.getQualified_identifier());
	Activator.info("physicalFieldSource =", physicalFieldSource);
	
	// Every tab is checked with no early exit, so when several tabs match, the last one is
	// selected; with no match the folder selection stays as it was.
	TabItem[] items = expandedSourceTables.getItems();
	for (TabItem tabItem : items) {
	    Table tabTable = findTableInTab(tabItem);
	    if (tabTable != null) {

		Object expandedTableModelObject = tabTable.getData(EXPANDED_TABLE_MODEL_KEY);
		if (expandedTableModelObject instanceof ExpandedTableModel) {
		    ExpandedTableModel expandedTableModel = (ExpandedTableModel) expandedTableModelObject;
		    SourceTableElement sourceTableElement = expandedTableModel.getSourceTableElement();
		    Activator.info("expandedTableModel =", expandedTableModel);

		    // Determine if this is the source of the target field.
		    if (LogicalObjectsHandler.expandedTableMatchesSourceTableElement(physicalFieldSource, sourceTableElement)) {
			// This is the target.
			Activator.info("  This is the source!");
			targetTabItem = tabItem;
		    }
		}
	    } else {
		Activator.warning(ToolkitStatus.NO_DATA_AVAILABLE, "Count not find table in a tab of the TabFolder!!!");
	    }
	}

	if (targetTabItem != null) {
	    expandedSourceTables.setSelection(targetTabItem);
	}
    }

    /**
     * Switches the page to a new primary table. It builds the identifier key field from the given
     * key column, or from the table's first primary key column, installs it in the model, and then
     * reloads the table displays. Returns the model of the expanded table tab that is selected
     * after the reload, or null when primary is null, in which case nothing changes.
     */
    private ExpandedTableModel primaryObjectChanged(final MetadataElementPOJO primary, MetadataElementPOJO primaryKey) {
	ExpandedTableModel result = null;

	if (primary != null) {
	    Activator.info("Primary object changed to", primary.getQualified_identifier());
	    // With no key passed in, the first entry of the table's primary key list is used; a table
	    // with no primary keys leaves primaryKey null.
	    if (primaryKey == null) {
		ArrayList<MetadataElementPOJO> primaryKeys = primary.getPrimaryKeys();
		if (primaryKeys != null && primaryKeys.size() > 0) {
		    primaryKey = primaryKeys.get(0);
		}
	    }
	    Activator.info("primaryKey =", (primaryKey != null ? primaryKey.getQualified_identifier() : "null"));
	    // TODO Handle multiple primary keys?
	    if (primaryKey != null) {
		// Runs only when a key column was found, so a table without keys keeps the previous linked
		// tables state and key field.
		linkedTablesProvider.reset();

		LogicalObjectField loKey = new LogicalObjectField();
		loKey.fieldname = Constants.LOGICAL_OBJECT_PRIMARY_ID_NAME;
		// The key field is fixed: prominence -1, required and read only, an empty default, and the
		// datatype copied from the key column's datatype stereotype.
		loKey.prominence = -1;
		loKey.required = true;
		loKey.readOnly = true;
		loKey.defaultValue = Constants.EMPTY_STRING;

		loKey.physicalField = primaryKey;
		loKey.datatype = loKey.physicalField.getMetadata_element_datatype().getStereotype();

		// TODO Eventually will handle multiple keys.
		logicalObjectModel.setKeyField(loKey);

		// Refresh, pack and relayout so the new key row is shown and the scrolling area resizes to
		// fit the tree.
		logicalObjectTreeViewer.refresh();
		PageHelper.packTree(logicalObjectTreeViewer);
		logicalObjectDefinitionScrollingArea.layout(true);
	    }

	    SourceTableElement element = new SourceTableElement();
	    element.table = primary;

	    // The table displays are reloaded even when no key column was found, so the right pane
	    // still follows the new primary table.
	    result = changeTableDisplays(logicalObjectModel);

	    Activator.info("primaryObjectChanged(", primary.getQualified_identifier(), ") =", result);
	}

	return result;
    }

    /**
     * Builds the right pane: a horizontal sash splits it into the associated tables list above and
     * a tab folder for expanded tables below. Rows of the list can be dragged, and its context
     * menu links arbitrary tables.
     */
    private Composite createFieldSourcesArea(final Composite parent) {
	sourceTablesArea = PageHelper.createComposite(parent, false);

	sourceTablesArea.setLayout(new FormLayout());
	sourceTablesArea.setData(DEBUG_LAYOUT_SOURCE_TABLES_AREA);

	// Create a sash to split the screen horizontally.
	final Sash sash = new Sash(sourceTablesArea, SWT.HORIZONTAL | SWT.BORDER | SWT.SMOOTH);
	FormData sashFormData = new FormData();
	// The sash starts at 60 percent of the pane height, so the tables list takes the upper 60
	// percent.
	sashFormData.top = new FormAttachment(60);
	sashFormData.left = new FormAttachment(0);
	sashFormData.right = new FormAttachment(100);
	sashFormData.height = SASH_WIDTH;
	sash.setLayoutData(sashFormData);
	sash.setData("horizontalSash");

	sash.addListener(SWT.Selection, new Listener() {
	    @Override
	    public void handleEvent(Event event) {
		// On drag the sash is pinned at the pixel offset event.y from the top instead of at a
		// percentage. After a drag to y = 220 it stays 220 pixels down when the pane is resized,
		// and the relayout moves both groups because they are attached to the sash.
		sash.setBounds(event.x, event.y, event.width, event.height);

		FormData formData = new FormData();
		formData.top = new FormAttachment(0, event.y);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		formData.height = SASH_WIDTH;
		sash.setLayoutData(formData);
		sash.getParent().layout(true);
	    }
	});

	// Create a composite for the list of associated tables.
	Composite associatedTablesPane = PageHelper.createGroup(sourceTablesArea, Messages.associatedTables);
	FormData associatedTablesPaneFormData = new FormData();
	associatedTablesPaneFormData.top = new FormAttachment(0);
	associatedTablesPaneFormData.left = new FormAttachment(0);
	associatedTablesPaneFormData.right = new FormAttachment(100);
	// Attached to the top edge of the sash, so this group grows and shrinks as the sash moves.
	associatedTablesPaneFormData.bottom = new FormAttachment(sash, 0, SWT.TOP);
	associatedTablesPane.setLayoutData(associatedTablesPaneFormData);
	
	// Create the list of available tables as a TableViewer.
	sourceTablesViewer = PageHelper.createTable(associatedTablesPane, true, false);
	new AvailableTablesTableContentProvider().createColumns(sourceTablesViewer);
	sourceTablesViewer.setContentProvider(new ArrayContentProvider());
	// Double clicks on a listed table reach doubleClick, which opens a link dialog for that table.
	sourceTablesViewer.addDoubleClickListener(this);
	PageHelper.packTable(sourceTablesViewer);

	// Rows of this list can be dragged; the matching drop target is the field tree set up in
	// createLogicalObjectAreaTable.
	DragListenerSource dlSource = new DragListenerSource(null);
	DragSource dragSource = new DragSource(sourceTablesViewer.getTable(), dlSource.getOperations());
	dragSource.setTransfer(dlSource.getTransferTypes());
	dragSource.addDragListener(dlSource);

	Table sourceTablesViewerTable = sourceTablesViewer.getTable(); 
	Menu contextMenu = new Menu(sourceTablesViewerTable);
	addTableLinkMenuItem = new MenuItem(contextMenu, SWT.PUSH);
	sourceTablesViewerTable.setMenu(contextMenu);
	addTableLinkMenuItem.setText(Messages.addTableLinkMenuItem_label);
	// Choosing this item reaches widgetSelected, which opens the arbitrary table link dialog.
	addTableLinkMenuItem.addSelectionListener(this);

	// Create a composite for the list of associated fields.
	Composite availableFieldsPane = PageHelper.createGroup(sourceTablesArea, Messages.availableFields);
	FormData availableFieldsPaneFormData = new FormData();
	availableFieldsPaneFormData.top = new FormAttachment(sash, 0, SWT.DOWN);

	availableFieldsPaneFormData.left = new FormAttachment(0);
	availableFieldsPaneFormData.right = new FormAttachment(100);
	availableFieldsPaneFormData.bottom = new FormAttachment(100);
	availableFieldsPane.setLayoutData(availableFieldsPaneFormData);

	// Create the expandedSourceTables component (where the table views will
	// be placed).
	expandedSourceTables = new TabFolder(availableFieldsPane, SWT.BORDER);
	expandedSourceTables.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

	return sourceTablesArea;
    }

    /**
     * Builds the header widgets above the field tree. The three text fields send Modify events to
     * handleEvent, which marks the editor dirty.
     */
    private void createLogicalObjectAreaHeader(final Composite parent) {
	// Add a text field for the "Qualified Identifier".
	logicalObjectQualifiedIdentifierWidget = PageHelper.createTextEntry(parent, Messages.qualified_identifier, null);
	// TODO validation
	logicalObjectQualifiedIdentifierWidget.addListener(SWT.Modify, this);

	// Add a text field for the business object's "Name".
	logicalObjectNameWidget = PageHelper.createTextEntry(parent, Messages.name, null);
	// TODO validation
	logicalObjectNameWidget.addListener(SWT.Modify, this);

	// Add a text field for the business object's "Description".
	logicalObjectDescriptionWidget = PageHelper.createTextEntry(parent, Messages.description, null);
	// TODO validation (?)
	logicalObjectDescriptionWidget.addListener(SWT.Modify, this);

	// Add a radio button field for the business object's logical type.
	Composite logicalObjectTypeGroup = PageHelper.createGroup(parent, Messages.logicalObjectTypeGroupLabel, 2);
	isUILogicalObject = PageHelper.createRadioButton(logicalObjectTypeGroup, Messages.logicalObjectTypeUI, this);

	isAnalyticalLogicalObject = PageHelper.createRadioButton(logicalObjectTypeGroup, Messages.logicalObjectTypeAnalytical, this);
	// A new logical object starts with the analytical type selected.
	isAnalyticalLogicalObject.setSelection(true);

	// Add a checkbox field for the business object's createable status,
	// with a button next to it to validate and fix the logical object.
	Composite writeableComposite = PageHelper.createComposite(parent, 2);
	isLogicalObjectCreateable = PageHelper.createCheckbox(writeableComposite, Messages.logicalObjectCreateable, this);
	fixWriteableLOButton = PageHelper.createButton(writeableComposite, SWT.PUSH, Messages.fixLogicalObjectCreateable, this);
	
	// createLogicalObjectArea calls this before the tree is built, so loModelLabelProviders is
	// still null on first creation, and createLogicalObjectAreaTable does this sync instead.
	if (loModelLabelProviders != null) {
	    loModelLabelProviders.setLogicalObjectWriteable(isLogicalObjectCreateable.getSelection());
	}

	// Add a combo box for the business object's "Core Object", which
	// determines the logical object's primary source table.
	Composite objectTypeArea = PageHelper.createComposite(parent, 3);
	objectTypeArea.setData(DEBUG_LAYOUT_CORE_OBJECT_TYPE_WIDGET);

	PageHelper.createSimpleLabel(objectTypeArea, Messages.coreObjects);
	// The combo holds the core object names in order, followed by the Contained entry. The rest of
	// the class relies on combo index i matching CoreObjects.QUALIFIED_IDENTIFIERS[i] and
	// CoreObjects.CORE_TYPES[i], and on the Contained entry sitting at index
	// QUALIFIED_IDENTIFIERS.length.
	coreObjectTypeWidget = PageHelper.createCombo(objectTypeArea, SWT.DROP_DOWN | SWT.READ_ONLY, CoreObjects.getNames(), this);
	coreObjectTypeWidget.add(Messages.containedObjectSelection); // The "Contained" entry, after the core objects.

	dataModelHelpButton = PageHelper.createButton(objectTypeArea, SWT.PUSH, Messages.dataModelHelp, this);
    }

    // The listener we need to add to the TreeViewer to get stuff to display properly.
    Listener treeListener = new Listener() { 
            // Handles expand, collapse and resize events of the field tree; events that carry no
            // item are ignored.
            public void handleEvent(Event e) {
        	TreeItem treeItem = (TreeItem) e.item;
        	if (treeItem != null) {
        	    Display display = treeItem.getDisplay();
    		    final Tree parent = treeItem.getParent();
        	    if (display != null) {
            		// Column packing is deferred to run later on the UI thread, once the current
            		// event has been handled, so it works on the rows as they stand after the
            		// expand or collapse.
            		display.asyncExec(new Runnable() {
            		    @Override
            		    public void run() {
            			// Pack the columns so they fit their contents.
			        for (TreeColumn tc : parent.getColumns()) {
				    tc.pack ();
				}
            		    }
            		});
        	    }

		    // The tree's parent is laid out right away, before the deferred packing runs.
		    parent.getParent().layout(true);
        	}
            }
        };

    /**
     * Template that wraps a selector clause in a one-value subselect. Messages.formatMessage fills
     * {0} in the addFieldToLogicalObject methods.
     */
    static private final String SELECT_EQUALS_1 = "(SELECT {0} FROM SYSIBM.SYSDUMMY1)";

    /**
     * Makes availableTables the source of both the table list and the expanded table tabs. It is
     * called with the whole model or with an array field, needs the right pane to exist, and
     * returns the model of whichever tab is selected afterwards, or null when no tab is selected.
     */
    private ExpandedTableModel changeTableDisplays(LogicalObjectSourceTableContainer availableTables) {
	ExpandedTableModel result = null;

	ExpandedTableModel expandedTableModel = null; // TODO: Need to prompt the user which expanded table to display.
	
	Activator.info("changeTableDisplays ", availableTables);

	// Swap in the new provider of available tables.
	LogicalObjectSourceTableContainer oldProvider = availableTablesProvider;
	availableTablesProvider = availableTables;

	// Update the UI.
	sourceTablesViewer.setInput(availableTables.getAvailableTables());
	// The old provider is passed along so linkedTablesProvider can update the tabs for the move
	// from one container to the other.
	linkedTablesProvider.inputChanged(expandedSourceTables, oldProvider, availableTables);

	Activator.info("Looking for current expanded table model...");
	{
	    int selectedTabIndex = expandedSourceTables.getSelectionIndex();
	    if (selectedTabIndex >= 0) {
		TabItem selectedTab = expandedSourceTables.getItem(selectedTabIndex);
		expandedTableModel = getExpandedTableModel(selectedTab);
		Activator.info("  expandedTableModel =", expandedTableModel);
	    } else {
		Activator.info("  no expanded table model found");
	    }
	}

	// Worst part of the layout :(.
	Activator.info("Repacking the sourceTablesViewer");
	// The list, its pane and the whole right side are laid out again so column widths and group
	// sizes follow the new contents.
	sourceTablesViewer.refresh(true);
	PageHelper.packTable(sourceTablesViewer);
	sourceTablesArea.layout(true);
	sourceTablesAndFieldsArea.layout(true);

	result = expandedTableModel;
	Activator.info("Leaving changeTableDisplays", result);
	
	return result;
    }


    /**
     * Builds the field tree with its label and content providers, the selection tracking that
     * drives the right pane, a context menu and a drop target.
     */
    private void createLogicalObjectAreaTable(Composite pane) {
	logicalObjectTreeViewer = new TreeViewer(pane, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
	loModelLabelProviders = new BusinessObjectModelLabelProviders(this);
	loModelLabelProviders.createColumns(logicalObjectTreeViewer);
	if (isLogicalObjectCreateable != null) {
	    loModelLabelProviders.setLogicalObjectWriteable(isLogicalObjectCreateable.getSelection());
	}
	
	logicalObjectTreeViewer.setContentProvider(new BusinessObjectFieldTreeContentProvider());
	// The tree's input is the model that exists when the tree is built, which is why createControl
	// creates the model first.
	logicalObjectTreeViewer.setInput(logicalObjectModel);
	
	logicalObjectTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
		    ISelection selection = event.getSelection();
		    
		    // Reset on every selection change, so an empty selection clears it.
		    currentlySelectedLogicalObjectField = null;
		    if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			
			Object[] currentSelection = structuredSelection.toArray();
			if (currentSelection != null && currentSelection.length > 0) {
			    // Make sure we aren't trying to handle the primary object.
			    AbstractLogicalObjectFieldBase objectId = logicalObjectModel.getFields().get(0);
			    boolean hasFirstField = false;
			    for (int i = 0; i < currentSelection.length; i++) {
				if (currentSelection[i] == objectId) {
				    hasFirstField = true;
				    break;				
				}
			    }

			    if (!hasFirstField) {
				currentlySelectedLogicalObjectField = currentSelection;
			    }
			    
			    // See if the user is now working on a different array field.
			    if (currentSelection != null && currentSelection.length > 0) {

				// A selected array field, or a field inside a container, moves the right pane to
				// that container; for a nested field its parent is used. For example, clicking a
				// field inside array field X sets tablesDisplayParent to X and shows X's tables,
				// and clicking a sibling inside X then changes nothing because X is already shown.
				if (currentSelection[0] instanceof LogicalObjectArrayField ||
				    (currentSelection[0] instanceof LogicalObjectField &&
				     ((LogicalObjectField) currentSelection[0]).parent != null)) {
				    AbstractLogicalObjectFieldBase newTablesDisplayParent = (AbstractLogicalObjectFieldBase) currentSelection[0];
				    if (newTablesDisplayParent instanceof LogicalObjectField) {
					newTablesDisplayParent = ((LogicalObjectField) newTablesDisplayParent).parent;
				    }
				    if (tablesDisplayParent != newTablesDisplayParent) {
					Activator.info("Clicked on the array field, need to change the stuffs.");
					tablesDisplayParent = newTablesDisplayParent;
					// A parent that is not an array field is still recorded, but the table display
					// is left as it is.
					if (newTablesDisplayParent instanceof LogicalObjectArrayField) {
					    changeTableDisplays((LogicalObjectArrayField) newTablesDisplayParent);
					}
				    }
				} else {
				    // Selecting a top-level item returns the right pane to the model's own tables,
				    // but only when a container was being shown before.
				    if (tablesDisplayParent != null) {
					Activator.info("Clicked off the array field, need to change the stuffs.");
					tablesDisplayParent = null;
					changeTableDisplays(logicalObjectModel);
				    }
				}
			    } else {
				Activator.info("No currently selected logical object fields.");
			    }
			}
		    }
		}
	    });

	Tree logicalObjectTreeViewerTree = logicalObjectTreeViewer.getTree();
	logicalObjectTreeViewerTree.setLinesVisible(true);
	logicalObjectTreeViewerTree.setHeaderVisible(true);

	// Expand, collapse and resize events all go through treeListener, so the columns are repacked
	// each time.
	logicalObjectTreeViewerTree.addListener(SWT.Collapse, treeListener);
	logicalObjectTreeViewerTree.addListener(SWT.Expand, treeListener);
	// If they resize the column widths, make sure we resize the underlying table.
	logicalObjectTreeViewerTree.addListener(SWT.Resize, treeListener);

	logicalObjectTreeViewerTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	PageHelper.packTree(logicalObjectTreeViewer);
	logicalObjectTreeViewerTree.layout(true);

	// Every menu choice reaches widgetSelected, which tells the items apart by widget.
	Menu contextMenu = new Menu(logicalObjectTreeViewerTree);
	
	locateFieldSourceMenuItem = new MenuItem(contextMenu, SWT.PUSH);
	locateFieldSourceMenuItem.setText(Messages.locateFieldSourceMenuItem_label);
	locateFieldSourceMenuItem.addSelectionListener(this);

	@SuppressWarnings("unused")
	MenuItem separator = new MenuItem(contextMenu, SWT.SEPARATOR);

	addArrayFieldMenuItem = new MenuItem(contextMenu, SWT.PUSH);
	addArrayFieldMenuItem.setText(Messages.addArrayFieldMenuItem_label);
	addArrayFieldMenuItem.addSelectionListener(this);

	addObjectReferenceMenuItem = new MenuItem(contextMenu, SWT.PUSH);
	addObjectReferenceMenuItem.setText(Messages.addObjectReferenceMenuItem_label);
	addObjectReferenceMenuItem.addSelectionListener(this);

	separator = new MenuItem(contextMenu, SWT.SEPARATOR);

	deleteLogicalObjectFieldMenuItem = new MenuItem(contextMenu, SWT.PUSH);
	deleteLogicalObjectFieldMenuItem.setText(Messages.deleteLogicalObjectFieldMenuItem_label);
	deleteLogicalObjectFieldMenuItem.addSelectionListener(this);

	logicalObjectTreeViewerTree.setMenu(contextMenu);
	
	// DragListenerDestination, which is given this page, handles rows dragged from the source
	// tables list and dropped onto the tree.
	DragListenerDestination dlDestination = new DragListenerDestination(this);
	DropTarget dropTarget = new DropTarget(logicalObjectTreeViewerTree, dlDestination.getOperations());
	dropTarget.setTransfer(dlDestination.getTransferTypes());
	dropTarget.addDropListener(dlDestination);
    }

    /**
     * Header widgets are created before the field tree, so the tree sits below the header and
     * picks up the createable state when it is built.
     */
    private Composite createLogicalObjectArea(final Composite parent) {
	Composite pane = PageHelper.createComposite(parent, false);
	pane.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	

	pane.setData(DEBUG_LAYOUT_LOGICAL_OBJECT_AREA);
	
	createLogicalObjectAreaHeader(pane);
	createLogicalObjectAreaTable(pane);

	return pane;
    }
    
    /**
     * Packs every control that is not a composite and lays out each composite from the innermost
     * outward, ending with widget itself, so parents size around freshly packed children.
     */
    private void updateLayout(final Composite widget) {
	Control[] children = widget.getChildren();
	if (children != null) {
	    for (Control child : widget.getChildren()) {
		if (child instanceof Composite) {
		    updateLayout((Composite) child);
		} else {
		    child.pack(true);
		}
	    }
	}
	widget.layout(true);
    }

    /**
     * Replaces the model with one converted from the given definition, points the right pane at
     * it, rebuilds the expanded table tabs from the model's source table elements and refreshes
     * the tree. The dirty flag is cleared last, so a freshly loaded definition starts out
     * unmodified.
     */
    public void setLogicalObject(final LogicalObjectDefinition logicalObject) {
	logicalObjectModel = new LogicalObjectsHandler().convertLogicalObjectXMLToEditorModel(logicalObject, this);

	changeTableDisplays(logicalObjectModel);	
	linkedTablesProvider.rebuildDisplay(expandedSourceTables, linkedTablesProvider.getSourceTableElements(logicalObjectModel));
	logicalObjectTreeViewer.refresh();

	isDirty(false);
    }

    /**
     * Returns the live model object, so any change made through it appears in the editor after a
     * refresh.
     */
    public LogicalObjectModel getLogicalObjectModel() {
	return logicalObjectModel;
    }

    /**
     * These getters read widget text directly, so they need createControl to have run first.
     */
    public String getLogicalQualifiedIdentifier() {
	return logicalObjectQualifiedIdentifierWidget.getText();
    }

    /**
     * A null value leaves the field as it is, and the same holds for the name and description
     * setters. A real change fires a Modify event that reaches handleEvent and marks the page
     * dirty.
     */
    public void setLogicalQualifiedIdentifier(String value) {
	if (value != null) {
	    logicalObjectQualifiedIdentifierWidget.setText(value);
	}
    }

    public String getLogicalName() {
	return logicalObjectNameWidget.getText();
    }

    public void setLogicalName(String value) {
	if (value != null) {
	    logicalObjectNameWidget.setText(value);
	}
    }

    public String getLogicalDescription() {
	return logicalObjectDescriptionWidget.getText();
    }

    public void setLogicalDescription(String value) {
	if (value != null) {
	    logicalObjectDescriptionWidget.setText(value);
	}
    }

    /**
     * Returns the constant for whichever radio button is selected, checking analytical first, or
     * null when neither is selected.
     */
    public String getLogicalObjectType() {
	String result = null;

	if (isAnalyticalLogicalObject.getSelection()) {
	    result = Constants.ANALYTIC_LOGICAL_OBJECT_TYPE;
	} else if (isUILogicalObject.getSelection()) {
	    result = Constants.UI_LOGICAL_OBJECT_TYPE;
	}
	
	return result;
    }

    /**
     * Any other value, null included, is logged as a warning and leaves both radio buttons as they
     * were.
     */
    public void setLogicalObjectType(String loType) {
	if (Constants.ANALYTIC_LOGICAL_OBJECT_TYPE.equals(loType)) {
	    isAnalyticalLogicalObject.setSelection(true);
	    isUILogicalObject.setSelection(false);
	} else if (Constants.UI_LOGICAL_OBJECT_TYPE.equals(loType)) {
	    isUILogicalObject.setSelection(true);
	    isAnalyticalLogicalObject.setSelection(false);
	} else {
	    Activator.warning(ToolkitStatus.INVALID_VALUE, "setLogicalObjectType - received " + loType + " expected " + Constants.ANALYTIC_LOGICAL_OBJECT_TYPE + " or " + Constants.UI_LOGICAL_OBJECT_TYPE);
	}
    }
    
    /**
     * Also returns false before the checkbox exists.
     */
    public boolean getLogicalObjectIsCreateable() {
	boolean result = false;

	if (isLogicalObjectCreateable != null &&
	    isLogicalObjectCreateable.getSelection()) {
	    result = true;
	}
	
	return result;
    }

    /**
     * Does nothing before the checkbox exists. Marking the object createable also switches its
     * type to UI, while clearing the checkbox leaves the type alone. The label providers are then
     * given the checkbox state.
     */
    public void setLogicalObjectIsCreatable(boolean createable) {
	if (isLogicalObjectCreateable != null) {
	    isLogicalObjectCreateable.setSelection(createable);
	    if (createable) {
		setLogicalObjectType(Constants.UI_LOGICAL_OBJECT_TYPE);
	    }
	    if (loModelLabelProviders != null) {
		loModelLabelProviders.setLogicalObjectWriteable(isLogicalObjectCreateable.getSelection());
	    }
	}
    }

    /**
     * Reads the primary table from the model, not from the combo.
     */
    public MetadataElementPOJO getCoreObjectType() {
	return logicalObjectModel.getPrimarySourceTable();
    }

    /*
     * Return the associated "expandedTableModel" for the primary object. 
     */
    public ExpandedTableModel setCoreObjectType(MetadataElementPOJO value) {
	// Switches to value as the primary table and brings the combo in line: the matching core
	// object entry is selected, or the Contained entry when value's identifier is not a core
	// object. The data model help button is enabled only for a core object. A null value changes
	// nothing and returns null.
	ExpandedTableModel result = null;

	if (value != null) {
	    linkedTablesProvider.reset();

	    result = primaryObjectChanged(value, null);
	    
	    String newQualifiedIdentifier = value.getQualified_identifier();
	    boolean found = false;
	    // value's qualified identifier must not be null here, because equals is called on it.
	    for (int i=0; i<CoreObjects.QUALIFIED_IDENTIFIERS.length; i++) {
		if (newQualifiedIdentifier.equals(CoreObjects.QUALIFIED_IDENTIFIERS[i])) {
		    coreObjectTypeWidget.select(i);
		    found = true;
		    break;
		}
	    }

	    this.dataModelHelpButton.setEnabled(found);

	    if (!found) {
		coreObjectTypeWidget.select(CoreObjects.QUALIFIED_IDENTIFIERS.length); // The "Contained" entry.
	    }

	    Activator.info("setCoreObjectType(", value.getQualified_identifier(), ") =", result);
	}

	return result;
    }

    /**
     * Expands element against whichever container currently feeds the table list.
     */
    public ExpandedTableModel expandTable(SourceTableElement element) {
	return expandTable(availableTablesProvider, element);
    }

    /**
     * Hands the tab creation to linkedTablesProvider with the element's table, key columns,
     * selector and linkedBy. It then reads the new tab's ExpandedTableModel from the returned
     * viewer's data under EXPANDED_TABLE_MODEL_KEY and lays out the list and both panes again so
     * the new tab appears.
     */
    public ExpandedTableModel expandTable(LogicalObjectSourceTableContainer tablesProvider, SourceTableElement element) {
	TableViewer  tableViewer = linkedTablesProvider.expandTable(expandedSourceTables,
								    tablesProvider,
								    element.table,
								    element.localKeyColumn, element.remoteKeyColumn,
								    element.selectorColumn, element.selectorOperator, element.selectorClause,
								    element.linkedBy);
	ExpandedTableModel result = (ExpandedTableModel) tableViewer.getData(EXPANDED_TABLE_MODEL_KEY);
	
	sourceTablesViewer.refresh();
	sourceTablesArea.layout(true);
	sourceTablesAndFieldsArea.layout(true);
	expandedSourceTables.getItem(0).getControl().setBounds(expandedSourceTables.getClientArea()); // the new tab was sized while its page had no size yet

	return result;
    }

    /**
     * Checks, ignoring case, whether a name is already used in the scope where a new field would
     * go: the selected array field's children, the children of the selected field's array parent,
     * or the top-level fields when no usable selection exists. Only plain and array fields are
     * compared, not object reference fields. For example, with nothing selected and a top-level
     * field named "Amount", fieldNameExists("AMOUNT") returns true.
     */
    public boolean fieldNameExists(String fieldname) {
	boolean result = false;

	List<AbstractLogicalObjectFieldBase> fieldList = logicalObjectModel.getFields();
	if (currentlySelectedLogicalObjectField != null &&
	    currentlySelectedLogicalObjectField.length > 0) {
	    if (currentlySelectedLogicalObjectField[0] instanceof LogicalObjectArrayField) {
		fieldList = ((LogicalObjectArrayField) currentlySelectedLogicalObjectField[0]).containedFields;
	    } else if (currentlySelectedLogicalObjectField[0] instanceof LogicalObjectField &&
		       ((LogicalObjectField) currentlySelectedLogicalObjectField[0]).parent != null) {
		AbstractLogicalObjectFieldBase parentContainer = ((LogicalObjectField) currentlySelectedLogicalObjectField[0]).parent;
		if (parentContainer instanceof LogicalObjectArrayField) {
		    fieldList = ((LogicalObjectArrayField) parentContainer).containedFields;
		} else {
		    // When the selected field's parent is not an array field, fieldList keeps the
		    // top-level fields and those are searched.
		    Activator.info("Don't know what to do because the currently selected field's parent is of type: ",
				   parentContainer.getClass().getCanonicalName());
		}
	    } else {
		Activator.info("Don't know what to do because the currently selected field is of type: ",
			       currentlySelectedLogicalObjectField[0].getClass().getCanonicalName());
	    }
	}

	for (AbstractLogicalObjectFieldBase field : fieldList) {
	    if (field instanceof LogicalObjectField) {
		if (((LogicalObjectField)field).fieldname.equalsIgnoreCase(fieldname)) {
		    result = true;
		    break;
		}
	    } else if (field instanceof LogicalObjectArrayField) {
		if (((LogicalObjectArrayField)field).fieldname.equalsIgnoreCase(fieldname)) {
		    result = true;
		    break;
		}
	    }
	}

	return result;
    }
    
    /**
     * Adds a plain field. It first lets the current table container complete the field's linkage
     * and wraps the selector clause when needed. The field then goes into the selected array
     * field, into the array parent of the selected field, or to the top level. The tree is then
     * redrawn and the page marked dirty.
     */
    public void addFieldToLogicalObject(LogicalObjectField field) {
	Activator.info("field = ", field);

	// Needs availableTablesProvider, which changeTableDisplays sets during createControl.
	availableTablesProvider.ensureLinkageComplete(field);
	
	// The clause is wrapped only when both operator and clause are non-empty and the clause does
	// not already start with a subselect. Spaces are removed before the test, so "( select max(x)
	// from t)" counts as already wrapped, while a plain 42 is passed through SELECT_EQUALS_1.
	if (field.selectorOperator != null && !field.selectorOperator.isEmpty() &&
	    field.selectorClause != null && !field.selectorClause.isEmpty() &&
	    !field.selectorClause.toUpperCase().replace(" ", "").startsWith("(SELECT")) {
	    field.selectorClause = Messages.formatMessage(SELECT_EQUALS_1, field.selectorClause);
	}
	
	// Any selection goes through this branch unless its first item is a top-level plain field;
	// such a field, or no selection, sends the new field to the top level. A selected item of any
	// other kind outside an array field is only logged, and nothing is added.
	if (currentlySelectedLogicalObjectField != null &&
	    currentlySelectedLogicalObjectField.length != 0 &&
	    currentlySelectedLogicalObjectField[0] != null &&
	    (!(currentlySelectedLogicalObjectField[0] instanceof LogicalObjectField) ||
	     ((LogicalObjectField) currentlySelectedLogicalObjectField[0]).parent != null)) {
	    if (currentlySelectedLogicalObjectField[0] instanceof LogicalObjectArrayField) {
		Activator.info("Adding a child to a LogicalObjectArrayField field!");
		((LogicalObjectArrayField) currentlySelectedLogicalObjectField[0]).containedFields.add(field);
		// The parent link is set together with the list entry because fieldNameExists and the tree
		// selection listener find the container through it.
		field.parent = (LogicalObjectArrayField) currentlySelectedLogicalObjectField[0];

		logicalObjectTreeViewer.expandAll();
	    } else if (currentlySelectedLogicalObjectField[0] instanceof LogicalObjectField &&
		       ((LogicalObjectField) currentlySelectedLogicalObjectField[0]).parent != null) {
		AbstractLogicalObjectFieldBase parentContainer = ((LogicalObjectField) currentlySelectedLogicalObjectField[0]).parent;
		if (parentContainer instanceof LogicalObjectArrayField) {
		    field.parent = parentContainer;
		    ((LogicalObjectArrayField) parentContainer).containedFields.add(field);
		    logicalObjectTreeViewer.expandAll();
		} else {
		    Activator.info("Don't know what to do because the currently selected field's parent is of type: ",
				   parentContainer.getClass().getCanonicalName());
		}
	    } else {
		Activator.info("Don't know what to do because the currently selected field is of type: ",
			       currentlySelectedLogicalObjectField[0].getClass().getCanonicalName());
	    }
	} else {
	    // Nothing is selected :( just add it to the top-level of the Logical Object.
	    logicalObjectModel.addFieldToLogicalObject(field);
	}
	
	// Refresh, pack and relayout so the added row is shown and the scrolling area fits the tree.
	logicalObjectTreeViewer.refresh();
	PageHelper.packTree(logicalObjectTreeViewer);
	logicalObjectDefinitionScrollingArea.layout(true);

	isDirty(true);
    }
    
    /**
     * Array fields always go to the top level, whatever is selected. Throws
     * InvalidLogicalObjectFieldException, leaving the model unchanged, when there is no physical
     * source or when that source lacks its local or remote key column.
     */
    public void addFieldToLogicalObject(LogicalObjectArrayField field) {
	Activator.info("field = ", field);

	if (field.physicalFieldSource != null) {
	    if (field.physicalFieldSource.localKeyColumn == null ||
		field.physicalFieldSource.remoteKeyColumn == null) {
		throw new InvalidLogicalObjectFieldException(Messages.error_invalid_field_definition_missing_physical_source_keys);
	    }

	    // Same wrapping rule as for plain fields: an existing leading subselect, spaces ignored,
	    // is left alone.
	    if (field.selectorOperator != null && !field.selectorOperator.isEmpty() &&
		field.selectorClause != null && !field.selectorClause.isEmpty() &&
		!field.selectorClause.toUpperCase().replace(" ", "").startsWith("(SELECT")) {
		field.selectorClause = Messages.formatMessage(SELECT_EQUALS_1, field.selectorClause);
	    }

	    logicalObjectModel.addFieldToLogicalObject(field);
	
	    logicalObjectTreeViewer.refresh();
	    PageHelper.packTree(logicalObjectTreeViewer);
	    logicalObjectDefinitionScrollingArea.layout(true);

	    isDirty(true);
	} else {
	    throw new InvalidLogicalObjectFieldException(Messages.error_invalid_field_definition_no_physical_source);
	}
    }
    
    /**
     * Adds an object reference field under the same placement rules as plain fields, plus one
     * extra case: when the selection is an object reference inside an array field, the new field
     * joins that array field too. No linkage completion or selector wrapping happens here.
     */
    public void addFieldToLogicalObject(LogicalObjectObjectReferenceField field) {
	Activator.info("field = ", field);
	
	if (currentlySelectedLogicalObjectField != null &&
	    currentlySelectedLogicalObjectField.length != 0 &&
	    currentlySelectedLogicalObjectField[0] != null &&
	    (!(currentlySelectedLogicalObjectField[0] instanceof LogicalObjectField) ||
	     ((LogicalObjectField) currentlySelectedLogicalObjectField[0]).parent != null)) {
	    if (currentlySelectedLogicalObjectField[0] instanceof LogicalObjectArrayField) {
		Activator.info("Adding a child to a LogicalObjectArrayField field!");
		((LogicalObjectArrayField) currentlySelectedLogicalObjectField[0]).containedFields.add(field);
		field.parent = (LogicalObjectArrayField) currentlySelectedLogicalObjectField[0];

		logicalObjectTreeViewer.expandAll();
	    } else if (currentlySelectedLogicalObjectField[0] instanceof LogicalObjectField &&
		       ((LogicalObjectField) currentlySelectedLogicalObjectField[0]).parent != null) {
		AbstractLogicalObjectFieldBase parentContainer = ((LogicalObjectField) currentlySelectedLogicalObjectField[0]).parent;
		if (parentContainer instanceof LogicalObjectArrayField) {
		    field.parent = parentContainer;
		    ((LogicalObjectArrayField) parentContainer).containedFields.add(field);
		    logicalObjectTreeViewer.expandAll();
		} else {
		    Activator.info("Don't know what to do because the currently selected field's parent is of type: ",
				   parentContainer.getClass().getCanonicalName());
		}
	    } else if (currentlySelectedLogicalObjectField[0] instanceof LogicalObjectObjectReferenceField &&
		       ((LogicalObjectObjectReferenceField) currentlySelectedLogicalObjectField[0]).parent != null) {
		AbstractLogicalObjectFieldBase parentContainer = ((LogicalObjectObjectReferenceField) currentlySelectedLogicalObjectField[0]).parent;
		if (parentContainer instanceof LogicalObjectArrayField) {
		    field.parent = parentContainer;
		    ((LogicalObjectArrayField) parentContainer).containedFields.add(field);
		    logicalObjectTreeViewer.expandAll();
		} else {
		    Activator.info("Don't know what to do because the currently selected field's parent is of type: ",
				   parentContainer.getClass().getCanonicalName());
		}
	    } else {
		Activator.info("Don't know what to do because the currently selected field is of type: ",
			       currentlySelectedLogicalObjectField[0].getClass().getCanonicalName());
	    }
	} else {
	    // Nothing is selected :( just add it to the top-level of the Logical Object.
	    logicalObjectModel.addFieldToLogicalObject(field);
	}

	logicalObjectTreeViewer.refresh();
	PageHelper.packTree(logicalObjectTreeViewer);
	logicalObjectDefinitionScrollingArea.layout(true);

	isDirty(true);
    }


    /**
     * Formats the link text from the two columns' qualified identifiers with
     * dialogs_onlinkFormat_2, and returns null when either column is null.
     */
    public static String createOnLinkFragment(MetadataElementPOJO fromTablePrimaryKey, MetadataElementPOJO childKey) {
	String result = null;

	if (fromTablePrimaryKey != null && childKey != null) {
	    result = Messages.formatMessage(Messages.dialogs_onlinkFormat_2,
					    fromTablePrimaryKey.getQualified_identifier(),
					    childKey.getQualified_identifier());
	}

	return result;
    }
    
    
    /**
     * Builds the whole page. The model is created before the tree so the tree can take it as
     * input, and the right pane exists before primaryObjectChanged reloads the table displays. The
     * page opens with the first core object selected.
     */
    public void createControl(Composite parent) {
	// The metadata cache is fetched without waiting for it.
	MetadataCache metadataCache = DataCache.getMetadataCacheWithoutWaiting();

	logicalObjectModel = new LogicalObjectModel();
	
	parent.setData(DEBUG_LAYOUT_EDITOR_PARENT); 
	
	
        final Composite container = PageHelper.createComposite(parent, false);
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        FormLayout layout = new FormLayout();
        container.setLayout(layout);
        container.setData(DEBUG_LAYOUT_EDITOR_MAIN_AREA);
	
        final Sash sash = new Sash(container, SWT.VERTICAL | SWT.BORDER | SWT.SMOOTH);
        FormData formData = new FormData();
        // The sash starts VERTICAL_SPLIT percent of the way across.
        formData.left = new FormAttachment(VERTICAL_SPLIT);
        formData.top = new FormAttachment(0);
        formData.bottom = new FormAttachment(100);
        formData.width = SASH_WIDTH;
        sash.setLayoutData(formData);
	sash.setData("verticalSash");

        sash.addListener(SWT.Selection, new Listener() {
            @Override
            public void handleEvent(Event event) {
        	// After a drag the sash is pinned at the pixel offset event.x from the left, the same
        	// way the horizontal sash works in the right pane.
        	sash.setBounds(event.x, event.y, event.width, event.height);

        	FormData formData = new FormData();
        	formData.top = new FormAttachment(0);
        	formData.left = new FormAttachment(0, event.x);
        	formData.bottom = new FormAttachment(100);
        	formData.width = SASH_WIDTH;
        	sash.setLayoutData(formData);
        	sash.getParent().layout(true);
            }
        });


        logicalObjectDefinitionScrollingArea = PageHelper.createScrollingComposite(container, false, true, true);
        logicalObjectDefinitionScrollingArea.setAlwaysShowScrollBars(true);
	logicalObjectDefinitionScrollingArea.setData("logicalObjectDefinitionScrollingArea");
        FormData logicalObjectDefinitionScrollingAreaFormData = new FormData();
        logicalObjectDefinitionScrollingAreaFormData.left = new FormAttachment(0);
        logicalObjectDefinitionScrollingAreaFormData.top = new FormAttachment(0);
        logicalObjectDefinitionScrollingAreaFormData.bottom = new FormAttachment(100);
        // The two panes hang off the sash's left and right edges, so moving the sash resizes both
        // of them.
        logicalObjectDefinitionScrollingAreaFormData.right = new FormAttachment(sash, 0, SWT.LEFT);
        logicalObjectDefinitionScrollingArea.setLayoutData(logicalObjectDefinitionScrollingAreaFormData);

        // Create the composite for the "Source Tables and Fields" on the right-hand side of the sash.
        sourceTablesAndFieldsArea = PageHelper.createComposite(container, false);
	sourceTablesAndFieldsArea.setData("sourceTablesAndFieldsArea");
        FormData sourceTablesAndFieldsAreaFormData = new FormData();
        sourceTablesAndFieldsAreaFormData.left = new FormAttachment(sash, 0, SWT.RIGHT);
        sourceTablesAndFieldsAreaFormData.top = new FormAttachment(0);
        sourceTablesAndFieldsAreaFormData.bottom = new FormAttachment(100);
        sourceTablesAndFieldsAreaFormData.right = new FormAttachment(100);
        sourceTablesAndFieldsArea.setLayoutData(sourceTablesAndFieldsAreaFormData);


        // Create the composite for the logical object definition area.
	Composite pane = createLogicalObjectArea(logicalObjectDefinitionScrollingArea);
        pane.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // Sizes the scrolling area to the content of the logical object pane.
        PageHelper.packScrollingComposite(logicalObjectDefinitionScrollingArea, pane);

        // Create the composite for the "Source Tables and Fields" display.
        pane = createFieldSourcesArea(sourceTablesAndFieldsArea);
        pane.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

	// Combo index 0 and QUALIFIED_IDENTIFIERS[0] name the same core object. A null lookup result
	// leaves the page without a key field, because primaryObjectChanged ignores null.
	coreObjectTypeWidget.select(0);
        primaryObjectChanged(metadataCache.byQualifiedName(CoreObjects.QUALIFIED_IDENTIFIERS[0]), null);
    }


    /**
     * Reads the header values from the widgets and passes them to LogicalObjectsHandler together
     * with the model's primary table, the model and linkedTablesProvider. The flag is cleared only
     * after saveLogicalObject returns, so an exception there leaves the page dirty.
     */
    public void doSave(IFile destination) {
	LogicalObjectsHandler handler = new LogicalObjectsHandler();

	// Get display UI values.
	String logicalObjectName = getLogicalName();
	String logicalObjectQualifiedIdentifier = getLogicalQualifiedIdentifier();
	String logicalObjectDescription = getLogicalDescription();
	String logicalObjectType = getLogicalObjectType();
	boolean logicalObjectIsCreatable = getLogicalObjectIsCreateable();

	// Do the save.
	handler.saveLogicalObject(destination,
				  logicalObjectName, logicalObjectQualifiedIdentifier, logicalObjectDescription, logicalObjectType, logicalObjectIsCreatable,
				  logicalObjectModel.getPrimarySourceTable(), logicalObjectModel, linkedTablesProvider);

	isDirty(false);
    }

    /**
     * isSaveAsAllowed returns false, so this has nothing to do.
     */
    public void doSaveAs() {
	// Nothing to do.
    }

    public boolean isDirty() {
	return editorIsDirty;
    }

    /**
     * Records the flag and notifies the listener on every call, even when the value has not
     * changed.
     */
    public void isDirty(boolean isDirty) {
	this.editorIsDirty = isDirty;
	if (isDirtyListener != null) {
	    Activator.info("Triggering isDirty =", isDirty);
	    isDirtyListener.isDirty(isDirty);
	}
    }
    
    public boolean isSaveAsAllowed() {
	return false;
    }


    /**
     * Converts the current page contents into the engine's logical object and validates it against
     * a live database connection and the cached metadata. ValidationErrorFixer, which is given
     * this page, sorts the failures into the errors and fixed lists, and both lists are shown in a
     * dialog.
     */
    private void validateAndFixLogicalObject() {
	LogicalObjectsHandler handler = new LogicalObjectsHandler();

	LogicalObject engineLogicalObject = handler.convertLogicalObjectToEngineModel(getLogicalName(),
										      getLogicalQualifiedIdentifier(),
										      getLogicalDescription(),
										      getCoreObjectType(),
										      getLogicalObjectIsCreateable(),
										      getLogicalObjectModel());

	Collection<MetadataElementPOJO> cfdbMetadata = DataCache.getMetadataCache().getCacheData(); 
	Connection connection = Database.connectToCFDB();

	// The connection is closed in finally, so it is released even when validation,
	// ValidationErrorFixer or the dialog throws.
	try {
	    // Unlike getLogicalObjectType, this falls back to the UI type whenever the analytical
	    // radio button is not selected, so it is never null.
	    String objectType = isAnalyticalLogicalObject.getSelection() ? Constants.ANALYTIC_LOGICAL_OBJECT_TYPE : Constants.UI_LOGICAL_OBJECT_TYPE;
	    List<LogicalObjectParseFailure> problems = LogicalObjectValidator.validateLoReturnFailList(connection, engineLogicalObject, objectType, cfdbMetadata);

	    // Display results.
	    List<String> errors = new ArrayList<String>();
	    List<String> fixed = new ArrayList<String>();
	    ValidationErrorFixer.processValidationErrors(problems, errors, fixed, this);
	    
	    ValidateAndFixLogicalObjectResultsDialog resultDialog = new ValidateAndFixLogicalObjectResultsDialog(dataModelHelpButton.getShell(), errors, fixed);
	    resultDialog.open();
	} finally {
	    Database.close(connection);
	}
    }
    

    @Override
    public void handleEvent(Event event) {
	// Events whose detail has the 0x10 bit set lay out the whole editor area again, from the
	// parent of the scrolling area down, and resize the scrolled content. Every other event, such
	// as Modify from the header text fields, marks the editor dirty.
	if ((event.detail & 0x10) == 0x10) {
	    Composite start = logicalObjectDefinitionScrollingArea.getParent();
	    updateLayout(start);
	    PageHelper.repackScrollingComposite(logicalObjectDefinitionScrollingArea);
	    Activator.info("Resizing...");
	} else {
	    isDirty(true);
	}
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
	// Dispatches by comparing the event's widget with the fields of this page; a widget not listed
	// here is ignored.
	MetadataCache metadataCache = DataCache.getMetadataCache();

	if (event.widget == coreObjectTypeWidget) {
	    boolean overwrite = true;
	    
    	    Tree logicalObjectTree = logicalObjectTreeViewer.getTree();
	    // With more than one top-level row in the tree, the user must confirm the change. For
	    // example, three rows show the message with 3, and any answer other than OK keeps the
	    // current fields.
	    if (logicalObjectTree.getItemCount() > 1) {
	    	MessageBox messageBox = new MessageBox(logicalObjectTree.getShell(), SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
	    	messageBox.setText(Messages.changeCoreTypeDlg_Title);
	    	messageBox.setMessage(Messages.formatMessage(Messages.changeCoreTypeDlg_Message_1, logicalObjectTree.getItemCount()));
	    	int result = messageBox.open();
	    	Activator.info("result =", result);
	    	Activator.info("SWT.OK =", SWT.OK);
	    	Activator.info("SWT.CANCEL =", SWT.CANCEL);
	    	if (result != SWT.OK) {
	    	    overwrite = false;
	    	    // the combo goes back to the core object the model keeps
	    	    int shown = Arrays.asList(CoreObjects.QUALIFIED_IDENTIFIERS).indexOf(getCoreObjectType().getQualified_identifier());
	    	    coreObjectTypeWidget.select(shown >= 0 ? shown : CoreObjects.QUALIFIED_IDENTIFIERS.length);
	    	}
	    }

	    if (overwrite) {
	        int selectionIndex = coreObjectTypeWidget.getSelectionIndex();
	        String selectedName = coreObjectTypeWidget.getItem(selectionIndex);

	        MetadataElementPOJO coreObjectMetadata = null;
	        MetadataElementPOJO primaryColumn = null;

	        // For the Contained entry the user picks a base table column in a dialog; its parent
	        // in the metadata cache becomes the primary table and the column becomes the key.
	        // Array fields and data model help are disabled for such objects, and a cancel or
	        // missing column leaves coreObjectMetadata null.
	        if (Messages.containedObjectSelection.equals(selectedName)) {
	    	    ReferenceObjectBaseTableSelectionDialog referenceObjectBaseTableSelectionDialog = new ReferenceObjectBaseTableSelectionDialog(coreObjectTypeWidget.getShell(), this);
	    	    int userSelection = referenceObjectBaseTableSelectionDialog.open();
	    	    Activator.info("userSelection =", userSelection);

	    		// The dialog result is accepted when it equals either SWT.OK or Window.OK.
	    		if ((userSelection == SWT.OK) || userSelection == Window.OK) {
	    		    primaryColumn = referenceObjectBaseTableSelectionDialog.getBaseTableColumnPojo();
	    		    Activator.info("primaryColumn =", (primaryColumn != null ? primaryColumn.getQualified_identifier() : "null"));
	    		    if (primaryColumn != null) {
	    			coreObjectMetadata = DataCache.getMetadataCache().getParent(primaryColumn.getMetadata_element_id());
	    			Activator.info("coreObjectMetadata =", (coreObjectMetadata != null ? coreObjectMetadata.getQualified_identifier() : "null"));

	    			if (coreObjectMetadata != null) {
	    			    Activator.info("User selected", coreObjectMetadata.getQualified_identifier(), "/", primaryColumn.getName());

	    		            this.dataModelHelpButton.setEnabled(false);
	    			    addArrayFieldMenuItem.setEnabled(false);
	    			}
	    		    }
	    		} else {
	    		    // They cancelled.
	    		    Activator.info("User canceled.");
	    		}
	    	    } else {
	    		// For a core object the combo index picks the identifier, and primaryColumn stays
	    		// null, so primaryObjectChanged uses the table's first primary key column.
	    		coreObjectMetadata = metadataCache.byQualifiedName(CoreObjects.QUALIFIED_IDENTIFIERS[coreObjectTypeWidget.getSelectionIndex()]);
	            this.dataModelHelpButton.setEnabled(true);
	        }
	    
	        // Only a resolved primary table triggers the change and marks the page dirty.
	        if (coreObjectMetadata != null) {
	            primaryObjectChanged(coreObjectMetadata, primaryColumn);
	            isDirty(true);
	        }
	    }
	} else if (event.widget == isUILogicalObject &&
		   ((Button)event.widget).getSelection()) {
	    // SWT sends radio button selections to both the newly selected and the deselected button.
	    // Only the selected one counts here, so switching the type marks the page dirty once.
	    isDirty(true);
	} else if (event.widget == isAnalyticalLogicalObject &&
		   ((Button)event.widget).getSelection()) {
	    isDirty(true);
	} else if (event.widget == isLogicalObjectCreateable) {
	    isDirty(true);
	    loModelLabelProviders.setLogicalObjectWriteable(isLogicalObjectCreateable.getSelection());
	} else if (event.widget == fixWriteableLOButton) {
	    validateAndFixLogicalObject();
	} else if (event.widget == addTableLinkMenuItem) {
	    Activator.info("Linking with arbitrary table");
	    ArbitraryTableLinkDialog linkArbitraryTableDialog = new ArbitraryTableLinkDialog(sourceTablesViewer.getTable().getShell(),
											     this);
	    int userSelection = linkArbitraryTableDialog.open();
	    // Only an OK result marks the page dirty.
	    if (userSelection == Window.OK) {
		isDirty(true);
	    }
	} else if (event.widget == deleteLogicalObjectFieldMenuItem) {
	    if (currentlySelectedLogicalObjectField != null &&
	        currentlySelectedLogicalObjectField.length > 0) {
		// Each selected field is removed from wherever it sits in the model, at the top level or
		// inside an array field, and then from the tree viewer. The stored selection is then
		// cleared because those objects no longer belong to the model.
		List<AbstractLogicalObjectFieldBase> allFields = logicalObjectModel.getFields();
		for (int i=0; i<currentlySelectedLogicalObjectField.length; i++) {
		    removeFieldFromLogicalObject(currentlySelectedLogicalObjectField[i], allFields);
		}
		logicalObjectTreeViewer.remove(currentlySelectedLogicalObjectField);
		currentlySelectedLogicalObjectField = null;

		isDirty(true);
	    } else {
		Activator.info("Can't delete a field, no field is selected.");
	    }
	} else if (event.widget == locateFieldSourceMenuItem) {
	    if (currentlySelectedLogicalObjectField != null &&
		    currentlySelectedLogicalObjectField.length > 0) {
		// Only plain fields can be located: the tab whose expanded table matches the field's
		// source gets selected.
		if (currentlySelectedLogicalObjectField[0] instanceof LogicalObjectField) {
		    LogicalObjectField targetField = (LogicalObjectField)currentlySelectedLogicalObjectField[0];
		    showExpandedTable(targetField.physicalField, targetField.physicalFieldSource);
		} else {
		    Activator.info("Have no idea what a", currentlySelectedLogicalObjectField[0].getClass().getSimpleName(), "is doing here.");
		}
	    } else {
		Activator.info("No currently selected logical object fields.");
	    }
	} else if (event.widget == addArrayFieldMenuItem) {
	    // Array fields can be added only while the right pane shows the model's own tables,
	    // because availableTablesProvider is the model only then and an array field while one is
	    // selected.
	    if (logicalObjectModel == availableTablesProvider) {
		// TODO: Support nested arrays later??
		ArrayFieldDefinitionDialog fieldDialog = new ArrayFieldDefinitionDialog(dataModelHelpButton.getShell(), this);
		fieldDialog.open();
	    } else {
		MessageDialog.openError(dataModelHelpButton.getShell(), Messages.error_no_nested_arrays_allowed_title, Messages.error_no_nested_arrays_allowed_message);
	    }
	} else if (event.widget == addObjectReferenceMenuItem) {
		ObjectReferenceFieldDialog fieldDialog = new ObjectReferenceFieldDialog(dataModelHelpButton.getShell(), this);
		fieldDialog.open();
	} else if (event.widget == addGroupFieldMenuItem) {
		GroupFieldDefinitionDialog fieldDialog = new GroupFieldDefinitionDialog(dataModelHelpButton.getShell(), this);
		fieldDialog.open();
	} else if (event.widget == dataModelHelpButton) {
	    // Data model help uses the same combo index into CoreObjects.CORE_TYPES, and does nothing
	    // for the Contained entry.
	    int selectionIndex = coreObjectTypeWidget.getSelectionIndex();
	    String selectedName = coreObjectTypeWidget.getItem(selectionIndex);
	    if (!selectedName.equals(Messages.containedObjectSelection)) {
		com.ibm.toolkit.datamodel.Activator.getDefault().showCoreObjectDataModel(CoreObjects.CORE_TYPES[selectionIndex]);
	    }
	}
    }


    /**
     * Removes targetLogicalObjectField by identity from allFields and, recursively, from the
     * contained list of every array field still in the list. The search goes on after a match, so
     * every occurrence at any depth is removed, and a null target does nothing.
     */
    private void removeFieldFromLogicalObject(Object targetLogicalObjectField,
					      List<AbstractLogicalObjectFieldBase> allFields) {
	if (targetLogicalObjectField != null) {
	    Iterator<AbstractLogicalObjectFieldBase> iterator = allFields.iterator();
	    while (iterator.hasNext()) {
		AbstractLogicalObjectFieldBase field = iterator.next();
		if (field == targetLogicalObjectField) {
		    // found it!
		    Activator.info("Removing", field.toSummaryString(), "from logical object.");
		    // Removing through the iterator keeps the ongoing iteration valid, which a direct
		    // remove on the list would break.
		    iterator.remove();
		} else if (field instanceof LogicalObjectArrayField) {
		    removeFieldFromLogicalObject(targetLogicalObjectField,
						 ((LogicalObjectArrayField) field).containedFields);
		}
	    }
	}
    }

    @Override
    public void widgetDefaultSelected(SelectionEvent e) {
	// Nothing to do.
    }
    
    @Override
    public void doubleClick(DoubleClickEvent event) {
	// Only double clicks on the source tables list are handled. Each selected row holding a
	// SourceTableElement opens its own link dialog in turn, and each dialog closed with OK marks
	// the editor dirty.
	Object eventSource = event.getSource();
	if (eventSource.equals(sourceTablesViewer)) {
	    Table table = sourceTablesViewer.getTable();
	    TableItem[] items = table.getSelection();
	    if (items != null && items.length > 0) {
		for (TableItem item : items) {
		    Object itemData = item.getData();
		    if (itemData instanceof SourceTableElement) {
			// Work on a copy of the selected element and let the user
			// define the link in a dialog.
			SourceTableElement new_element = DragListenerSource.cloneSourceTableElement((SourceTableElement) itemData);
			AbstractLinkTableDialog linkTableDialog = AbstractLinkTableDialog.createDialog(table.getShell(), this, new_element);
			if (linkTableDialog.open() == Window.OK) {
			    isDirty(true);
			}
		    }
		}
	    }
	}
    }
    
    /**
     * Only the model's first field, the identifier, is always required; the model's field list
     * must not be empty.
     */
    public boolean fieldIsAlwaysRequired(Object element) {
	if (element == logicalObjectModel.getFields().get(0)) {
	    return true;
	}
	
	return false;
    }
    
    /**
     * The identifier field and every array field are read only, and so is nothing else.
     */
    public boolean fieldMustBeReadOnly(Object element) {
	boolean readOnly = (element == logicalObjectModel.getFields().get(0));
	if (!readOnly) {
	    readOnly = element instanceof LogicalObjectArrayField;
	}
	
	return readOnly;
    }
}
