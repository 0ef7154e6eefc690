package com.ibm.toolkit.tests;

import static com.ibm.toolkit.tests.Editors.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.fci.dao.common.pojo.GenericTypePOJO;
import com.ibm.toolkit.bo.editor.ui.BusinessObjectEditor;
import com.ibm.toolkit.bo.editor.ui.LogicalObjectsHandler;
import com.ibm.toolkit.bo.editor.ui.Messages;
import com.ibm.toolkit.bo.xml.LogicalObjectArray;
import com.ibm.toolkit.bo.xml.LogicalObjectDefinition;
import com.ibm.toolkit.bo.xml.LogicalObjectField;
import com.ibm.toolkit.bo.xml.LogicalObjectObjectReference;
import com.ibm.toolkit.bo.xml.SourceTable;
import com.ibm.toolkit.datacache.ui.DataCache;
import com.ibm.toolkit.datacache.ui.FCIRESTClient;
import com.ibm.toolkit.preferences.ui.PreferenceUtility;

/**
 * Building a business object's fields in the Business Object editor as a user does: a column dragged from an expanded
 * table onto the fields, array and object reference fields (the latter to a business object registered with the server
 * stand-in), redaction, deletion and locating a field's source; each checked in the saved .cflo or in what the editor shows.
 */
public class BusinessObjectEditorFieldsTest
{
	/**
	 * The time suffix gives each run a new name, so registering it adds an object rather than
	 * replacing one left by an earlier run.
	 */
	private static final String REFERENCED = "FieldsReferenced" + System.currentTimeMillis();

	@BeforeClass
	public static void standIns() throws Exception
	{
		Editors.standIns();
		// The definition in the engine model's JSON form: base table CFFACT.PARTY keyed by
		// PARTY_ID, with one column mapping the logical field id onto PARTY_ID.
		String json = "{\"logicalObjectName\": \"" + REFERENCED + "\", \"tableName\": \"CFFACT.PARTY\", \"tableKeyId\": \"PARTY_ID\", "
				+ "\"cfObjectStereoType\": \"party\", \"definition\": {\"columns\": [{\"logicalField\": \"id\", \"physicalField\": \"PARTY_ID\"}]}}";
		new FCIRESTClient().issueRESTPUT(PreferenceUtility.getServerEndpoint()
				+ "ibm/fci/platform/logical_object/definition?object_type=party", json, GenericTypePOJO.class);
		// Both caches are reloaded so the editor's dialogs see the object just registered; the
		// object reference test picks it by name from a combo.
		DataCache.getLogicalObjectTypes().refresh();
		DataCache.reloadLogicalObjectCache();
	}

	@After
	public void cleanUp() throws Exception
	{
		Editors.cleanUp();
	}

	/** What a user does that opens a modal dialog. */
	private interface Action
	{
		void run() throws Exception;
	}

	/** Answers the dialog the action opens with the steps, rethrowing their failure. */
	private static void answer(String title, Consumer<Shell> steps, Action action) throws Throwable
	{
		Throwable[] failure = new Throwable[1];
		boolean[] done = new boolean[1];
		// The hook is in place before the action runs, because a modal dialog's open runs its own
		// event loop and the steps must be carried out from within it.
		UI.whenDialogOpens(shell -> {
			try
			{
				assertEquals(title, shell.getText());
				steps.accept(shell);
			}
			catch (Throwable t)
			{
				// A failure is kept rather than thrown inside the dialog's event handling; it is
				// rethrown on the test's own path once the wait ends.
				failure[0] = t;
			}
			// Set whether the steps passed or failed, so the wait below ends in both cases.
			done[0] = true;
		});
		action.run();
		// Waits up to 30000 ms (30 s) for the hook to have run; the message names the dialog that
		// never came.
		UI.spin(() -> done[0], 30000, "the dialog " + title);
		if (failure[0] != null)
			throw failure[0];
	}

	private static Tree fieldsTree()
	{
		// Found by content: the first tree whose first item's first column reads OBJECT_ID.
		return (Tree) find(Tree.class, c -> ((Tree) c).getItemCount() > 0 && ((Tree) c).getItem(0).getText(0).equals("OBJECT_ID"));
	}

	/**
	 * Looks at top-level items and their direct children only, returning the first match; a field
	 * nested two levels deep is not found.
	 */
	private static TreeItem item(Tree tree, String field)
	{
		for (TreeItem item : tree.getItems())
		{
			if (item.getText(0).equals(field))
				return item;
			for (TreeItem child : item.getItems())
				if (child.getText(0).equals(field))
					return child;
		}
		throw new AssertionError("no field " + field);
	}

	/** Clicks the field in the tree, as a user selects it. */
	private static void click(Tree tree, String field)
	{
		tree.setSelection(item(tree, field));
		// setSelection alone sends no Selection event, so the listeners are notified as a user's
		// click would do.
		tree.notifyListeners(SWT.Selection, new Event());
		// Gives the display 100 ms to process what the selection set off before the next step.
		UI.spinFor(100);
	}

	/** Chooses the entry of the fields' context menu. */
	private static void menu(Tree tree, String label)
	{
		for (MenuItem item : tree.getMenu().getItems())
			if (label.equals(item.getText()))
			{
				// Runs the entry as if chosen, without the menu ever being shown.
				item.notifyListeners(SWT.Selection, new Event());
				return;
			}
		throw new AssertionError("no menu entry " + label);
	}

	private static TabFolder tabs()
	{
		return (TabFolder) find(TabFolder.class, c -> true);
	}

	/** The columns of the expanded table on the tab named, that tab shown. */
	private static Table expandedTable(String name)
	{
		for (TabItem tab : tabs().getItems())
			if (tab.getText().equals(name))
			{
				tabs().setSelection(tab);
				// Returns the first Table found under the tab's control.
				return (Table) UI.find(tab.getControl(), c -> c instanceof Table);
			}
		throw new AssertionError("no tab " + name);
	}

	/** Picks the entry of the dialog's n-th combo that starts with the text given. */
	private static void pick(Shell shell, int n, String entry)
	{
		int[] seen = { 0 };
		// The counter rises with each Combo the search visits, so the predicate holds at the n-th
		// one: for n = 1 the first combo sees 0 (no match, counter becomes 1) and the second sees
		// 1 (match).
		Combo combo = (Combo) UI.find(shell, c -> c instanceof Combo && seen[0]++ == n);
		// A prefix match, so an entry with further text after the name still matches; the first
		// such entry wins.
		for (int i = 0; i < combo.getItemCount(); i++)
			if (combo.getItem(i).startsWith(entry))
			{
				combo.select(i);
				// select sends no Selection event, so it is sent here for the dialog to react to
				// the choice.
				combo.notifyListeners(SWT.Selection, new Event());
				return;
			}
		throw new AssertionError("no entry " + entry + " in " + Arrays.asList(combo.getItems()));
	}

	private static Text text(Shell shell, String content)
	{
		// Found by its current text; an empty string finds the first empty Text field.
		return (Text) UI.find(shell, c -> c instanceof Text && ((Text) c).getText().equals(content));
	}

	/** An event of the drag and drop machinery (its class is SWT's own), as the platform hands it to the listeners. */
	private static Event dndEvent(TransferData[] types, int detail) throws Exception
	{
		// The class is loaded through DND's class loader so it resolves where SWT lives; its
		// constructor and fields are reached by reflection as they are not public.
		Class<?> type = Class.forName("org.eclipse.swt.dnd.DNDEvent", true, DND.class.getClassLoader());
		Constructor<?> constructor = type.getDeclaredConstructor();
		constructor.setAccessible(true);
		Event event = (Event) constructor.newInstance();
		// Every transfer type offered, the first of them as the chosen one, and copying as the
		// only allowed operation.
		Object[] values = { types, types[0], DND.DROP_COPY };
		String[] fields = { "dataTypes", "dataType", "operations" };
		for (int i = 0; i < fields.length; i++)
		{
			Field field = type.getDeclaredField(fields[i]);
			field.setAccessible(true);
			field.set(event, values[i]);
		}
		event.detail = detail;
		// Marked allowed, so listeners see the operation accepted unless they refuse it.
		event.doit = true;
		return event;
	}

	/**
	 * Drags the column's row of the expanded table onto the fields: the row selected, the text the table's drag source
	 * sets, then the tree's drop target entered and dropped on, with the transfer types as GTK gives them (the text
	 * itself only with the drop).
	 */
	private static void drag(Table table, String column, Tree tree) throws Exception
	{
		// The loop does not stop at a match, so if several rows show the name the last one stays
		// selected.
		for (TableItem item : table.getItems())
			if (item.getText(1).equals(column))
				table.setSelection(item);
		assertEquals(column, table.getSelection()[0].getText(1));
		// setSelection sends no event, so the table's listeners are told of the selection here.
		table.notifyListeners(SWT.Selection, new Event());
		TransferData[] types = TextTransfer.getInstance().getSupportedTypes();

		// The table's drag source listener puts the column's text into this event's data, which
		// the drop carries later.
		Event setData = dndEvent(types, DND.DROP_COPY);
		((DragSource) table.getData(DND.DRAG_SOURCE_KEY)).notifyListeners(DND.DragSetData, setData);

		DropTarget target = (DropTarget) tree.getData(DND.DROP_TARGET_KEY);
		Rectangle onto = tree.getItem(0).getBounds(0);
		// The middle of the first item's first cell, turned into display coordinates, which drop
		// target events use.
		Point at = tree.toDisplay(onto.x + onto.width / 2, onto.y + onto.height / 2);
		// Entered with the default operation; the tree's listener must turn detail into DROP_COPY
		// for the drop to be taken.
		Event enter = dndEvent(types, DND.DROP_DEFAULT);
		enter.x = at.x;
		enter.y = at.y;
		target.notifyListeners(DND.DragEnter, enter);
		assertEquals("the drop is taken", DND.DROP_COPY, enter.detail);

		// The drop asks for the operation the enter left in detail.
		Event drop = dndEvent(types, enter.detail);
		drop.x = at.x;
		drop.y = at.y;
		drop.data = setData.data;
		target.notifyListeners(DND.Drop, drop);
	}

	/** Adds the array field ADDRESSES over the child table CFFACT.ADDRESS with the fields' menu and its dialog. */
	private static void addAddresses(Tree tree) throws Throwable
	{
		answer(Messages.arrayFieldDefinitionDlg_arrayTitle, shell -> {
			// The dialog's first empty text takes the array name; the first combo picks the child
			// table, the second its key column.
			text(shell, "").setText("ADDRESSES");
			pick(shell, 0, "CFFACT.ADDRESS");
			pick(shell, 1, "ADDRESS_ID");
			select(button(shell, IDialogConstants.OK_LABEL));
		}, () -> menu(tree, Messages.addArrayFieldMenuItem_label));
	}

	private static LogicalObjectDefinition save(BusinessObjectEditor editor, IFile file) throws Exception
	{
		editor.doSave(new NullProgressMonitor());
		// A save that left the editor dirty would make the checks below read an older file.
		assertFalse("saved", editor.isDirty());
		// Reads the file back, so the checks see what was written rather than the editor's memory.
		return new LogicalObjectsHandler().loadLogicalObject(file);
	}

	private static List<?> fields(LogicalObjectDefinition saved)
	{
		return saved.getLogicalObjectFieldOrLogicalObjectGroupOrLogicalObjectArray();
	}

	/**
	 * A field names its expanded table by id; this maps that id to the table's qualified
	 * identifier.
	 */
	private static String sourceTable(List<SourceTable> tables, String reference)
	{
		for (SourceTable table : tables)
			if (table.getSourceTableId().equals(reference))
				return table.getTableQualifiedIdentifier();
		throw new AssertionError("no expanded table " + reference);
	}

	@Test
	public void aColumnDraggedOntoTheFieldsBecomesAFieldWithItsDatatypeAndSource() throws Throwable
	{
		IFile file = partyObject("");
		BusinessObjectEditor editor = open(file);
		Tree tree = fieldsTree();
		Table party = expandedTable("CFFACT.PARTY");

		answer("Field for CFFACT.PARTY.EMAIL", shell -> {
			// The name text comes filled with the suggested CFFACT_PARTY_EMAIL; the still empty
			// text takes the default value.
			text(shell, "CFFACT_PARTY_EMAIL").setText("EMAIL_ADDRESS");
			text(shell, "").setText("nobody@example.com");
			select(button(shell, IDialogConstants.OK_LABEL));
		}, () -> drag(party, "EMAIL", tree));

		// Index 1 because OBJECT_ID stays first.
		assertEquals("EMAIL_ADDRESS", tree.getItem(1).getText(0));
		LogicalObjectDefinition saved = save(editor, file);
		LogicalObjectField field = (LogicalObjectField) fields(saved).get(1);
		assertEquals("EMAIL_ADDRESS", field.getFieldname());
		assertEquals("varchar", field.getDatatype());
		assertEquals("nobody@example.com", field.getDefaultValue());
		assertEquals("CFFACT.PARTY.EMAIL", field.getPhysicalFieldQualifiedIdentifier());
		assertEquals("CFFACT.PARTY", sourceTable(saved.getExpandedTable(), field.getSourceTableReference()));
	}

	@Test
	public void aColumnThatIsAFieldUnderItsSuggestedNameIsNotAddedTwice() throws Throwable
	{
		open(partyObject(""));
		Tree tree = fieldsTree();
		Table party = expandedTable("CFFACT.PARTY");
		// The first drag keeps the suggested name, CFFACT_PARTY_EMAIL.
		answer("Field for CFFACT.PARTY.EMAIL", shell -> select(button(shell, IDialogConstants.OK_LABEL)), () -> drag(party, "EMAIL", tree));

		// The second drag suggests the same name, now in use, so OK must be disabled.
		answer("Field for CFFACT.PARTY.EMAIL", shell -> assertFalse("OK with the name in use", button(shell, IDialogConstants.OK_LABEL).isEnabled()),
				() -> drag(party, "EMAIL", tree));
		// OBJECT_ID and the single EMAIL field.
		assertEquals(2, tree.getItemCount());
	}

	/** Presses the mouse button on the field's cell in the column, the field selected as a click does first. */
	private static void press(Tree tree, String field, int column)
	{
		// The cell editor opens only on the selected field's cell, so the field is clicked first.
		click(tree, field);
		Rectangle cell = item(tree, field).getBounds(column);
		Event mouseDown = new Event();
		mouseDown.button = 1;
		mouseDown.x = cell.x + cell.width / 2;
		mouseDown.y = cell.y + cell.height / 2;
		tree.notifyListeners(SWT.MouseDown, mouseDown);
	}

	/** Edits the field's cell as a user does: a click on the selected field's cell opens its editor, Enter takes the text pasted in. */
	private static void edit(Tree tree, String field, int column, String text)
	{
		press(tree, field, column);
		// The cell editor is the visible Text inside the tree.
		Text editor = (Text) UI.find(tree, c -> c instanceof Text && c.isVisible());
		editor.setText(text);
		// DefaultSelection is what Enter sends, which commits the text.
		editor.notifyListeners(SWT.DefaultSelection, new Event());
	}

	@Test
	public void aNumberOrANameEditedInItsCellIsKept() throws Throwable
	{
		IFile file = partyObject(MORE_FIELDS);
		BusinessObjectEditor editor = open(file);
		Tree tree = fieldsTree();
		addAddresses(tree);

		// Column 1 holds the prominence, saved as 21; column 0 holds the field's name.
		edit(tree, "PARTY_NAME", 1, "21");
		edit(tree, "ADDRESSES", 0, "ADDRESS_LIST");

		LogicalObjectDefinition saved = save(editor, file);
		// Saved order: 0 OBJECT_ID, 1 PARTY_NAME, 2 PARTY_TYPE_NAME, 3 ADDRESSES, the array being
		// added last.
		assertEquals(21, ((LogicalObjectField) fields(saved).get(1)).getProminence().intValue());
		assertEquals("ADDRESS_LIST", ((LogicalObjectArray) fields(saved).get(3)).getFieldname());
	}

	@Test
	public void anArrayFieldOverAChildTableHoldsTheColumnsDraggedIntoIt() throws Throwable
	{
		IFile file = partyObject("");
		BusinessObjectEditor editor = open(file);
		Tree tree = fieldsTree();

		addAddresses(tree);

		click(tree, "ADDRESSES");
		// Equal counts mean no control remains in the folder for a tab already removed.
		assertEquals("the tabs left behind are gone", tabs().getItemCount(), tabs().getChildren().length);
		// With the array selected, the column dropped on the tree's first item is expected to land
		// inside the array.
		answer("Field for CFFACT.ADDRESS.CITY", shell -> select(button(shell, IDialogConstants.OK_LABEL)),
				() -> drag(expandedTable("CFFACT.ADDRESS"), "CITY", tree));

		LogicalObjectDefinition saved = save(editor, file);
		LogicalObjectArray array = (LogicalObjectArray) fields(saved).get(1);
		assertEquals("ADDRESSES", array.getFieldname());
		assertEquals("CFFACT.ADDRESS.ADDRESS_ID", array.getPhysicalFieldQualifiedIdentifier());
		assertEquals("CFFACT.ADDRESS", array.getParentLinkage().getTableQualifiedIdentifier());
		// The dialog picked only the table and ADDRESS_ID; the linkage from ADDRESS.PARTY_ID to
		// PARTY.PARTY_ID is expected from the editor itself.
		assertEquals("CFFACT.ADDRESS.PARTY_ID", array.getParentLinkage().getLocalKeyColumnQualifiedIdentifier());
		assertEquals("CFFACT.PARTY.PARTY_ID", array.getParentLinkage().getRemoteKeyColumnQualifiedIdentifier());
		assertEquals(1, array.getSubfield2().size());
		LogicalObjectField city = (LogicalObjectField) array.getSubfield2().get(0);
		// The suggested name is the qualified column with dots turned to underscores:
		// CFFACT.ADDRESS.CITY becomes CFFACT_ADDRESS_CITY.
		assertEquals("CFFACT_ADDRESS_CITY", city.getFieldname());
		assertEquals("varchar", city.getDatatype());
		assertEquals("CFFACT.ADDRESS", sourceTable(array.getExpandedTable(), city.getSourceTableReference()));
	}

	@Test
	public void anObjectReferenceNamesTheRegisteredBusinessObjectAndItsKeyColumn() throws Throwable
	{
		IFile file = partyObject("");
		BusinessObjectEditor editor = open(file);
		Tree tree = fieldsTree();

		// Combo 0 picks the source table, combo 1 the key column, combo 2 the registered object by
		// its name's prefix.
		answer(Messages.objectReferenceFieldDefinitionDlg_title, shell -> {
			pick(shell, 0, "CFFACT.PARTY");
			pick(shell, 1, "PARTY_ID");
			pick(shell, 2, REFERENCED);
			select(button(shell, IDialogConstants.OK_LABEL));
		}, () -> menu(tree, Messages.addObjectReferenceMenuItem_label));

		// Column 11 of the tree shows a field's source table.
		assertEquals("the referenced object's base table as source", "CFFACT.PARTY", item(tree, REFERENCED).getText(11));
		LogicalObjectDefinition saved = save(editor, file);
		LogicalObjectObjectReference reference = (LogicalObjectObjectReference) fields(saved).get(1);
		assertEquals(REFERENCED, reference.getReferenceObjectName());
		assertEquals("CFFACT.PARTY.PARTY_ID", reference.getPhysicalFieldQualifiedIdentifier());
		assertEquals("CFFACT.PARTY", sourceTable(saved.getExpandedTable(), reference.getSourceTableReference()));
	}

	@Test
	public void aRedactedFieldKeepsItsRedactionAndADeletedFieldIsGone() throws Throwable
	{
		IFile file = partyObject(MORE_FIELDS);
		BusinessObjectEditor editor = open(file);
		Tree tree = fieldsTree();

		// Pressing on PARTY_NAME's cell in column 4 opens the redaction dialog, titled with the
		// field's name.
		answer(Messages.formatMessage(Messages.redactFieldDlg_title_1, "PARTY_NAME"), shell -> {
			pick(shell, 0, Messages.redactFieldDlg_example_mask_all);
			select(button(shell, IDialogConstants.OK_LABEL));
		}, () -> press(tree, "PARTY_NAME", 4));

		click(tree, "PARTY_TYPE_NAME");
		menu(tree, Messages.deleteLogicalObjectFieldMenuItem_label);

		LogicalObjectDefinition saved = save(editor, file);
		// Only PARTY_TYPE_NAME is gone; the other fields keep their order.
		assertEquals(Arrays.asList("OBJECT_ID", "PARTY_NAME"), fieldNames(saved));
		LogicalObjectField name = (LogicalObjectField) fields(saved).get(1);
		// The mask-all choice saves the pattern "." with its replacement character.
		assertEquals(".", name.getRedactRegex());
		assertEquals("\u2622", name.getRedactReplacement());
		// OBJECT_ID, left alone, has no redaction.
		assertNull(((LogicalObjectField) fields(saved).get(0)).getRedactRegex());
	}

	@Test
	public void locateSourceShowsTheExpandedTableTheFieldComesFrom() throws Throwable
	{
		open(partyObject(MORE_FIELDS));
		Tree tree = fieldsTree();

		click(tree, "PARTY_NAME");
		menu(tree, Messages.locateFieldSourceMenuItem_label);
		// Locating a field's source brings its expanded table's tab to the front;
		// PARTY_TYPE_NAME's tab differs from PARTY_NAME's.
		assertEquals("CFFACT.PARTY", tabs().getSelection()[0].getText());

		click(tree, "PARTY_TYPE_NAME");
		menu(tree, Messages.locateFieldSourceMenuItem_label);
		assertEquals("CFFACT.PARTY_TYPE", tabs().getSelection()[0].getText());
	}
}
