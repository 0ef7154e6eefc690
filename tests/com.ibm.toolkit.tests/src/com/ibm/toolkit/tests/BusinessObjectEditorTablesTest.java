/*
 * Drives the Business Object editor through its SWT widgets and checks the effects in both the
 * widgets and the saved file. Each test opens a party object from the Editors helpers and
 * registers the dialog's answers with UI.whenDialogOpens before firing the event that opens that
 * dialog. It then saves and reloads the file with LogicalObjectsHandler. The helpers sourceTables,
 * tabs, all, choose and byTable turn widget and model state into lists and maps that the asserts
 * compare directly.
 */
package com.ibm.toolkit.tests;

import static com.ibm.toolkit.tests.Editors.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.toolkit.bo.editor.ui.BusinessObjectEditor;
import com.ibm.toolkit.bo.editor.ui.LogicalObjectsHandler;
import com.ibm.toolkit.bo.editor.ui.Messages;
import com.ibm.toolkit.bo.xml.LogicalObjectDefinition;
import com.ibm.toolkit.bo.xml.LogicalObjectField;
import com.ibm.toolkit.bo.xml.SourceTable;

/**
 * The Business Object editor's tables and core object: linking a source table with the dialog that fits its relationship
 * (double-click) or any table (Link Table... in the source tables' menu), changing the core object, and the data model
 * button.
 */
public class BusinessObjectEditorTablesTest
{
	@BeforeClass
	public static void standIns() throws Exception
	{
		Editors.standIns();
	}

	/**
	 * JUnit runs this after every test, including one whose assertion failed, so Editors.cleanUp
	 * is reached either way.
	 */
	@After
	public void cleanUp() throws Exception
	{
		Editors.cleanUp();
	}

	private static Table sourceTables()
	{
		// The column count check comes first because getColumn(0) throws on a table with no
		// columns; the source tables are the table headed by the table name label.
		return (Table) find(Table.class, c -> ((Table) c).getColumnCount() > 0
				&& ((Table) c).getColumn(0).getText().equals(Messages.tableColumns_sourceTableColumn_tableName));
	}

	private static List<String> tabs()
	{
		// Tab texts of the first TabFolder found, in tab order; the tests rely on a newly linked
		// table taking index 0.
		List<String> names = new ArrayList<String>();
		for (TabItem item : ((TabFolder) find(TabFolder.class, c -> true)).getItems())
			names.add(item.getText());
		return names;
	}

	/** Double-clicks the source table, answering the link dialog that opens. */
	private static void doubleClick(String table, java.util.function.Consumer<Shell> answer)
	{
		Table tables = sourceTables();
		// get() throws NoSuchElementException when no row shows that name in column 0, which fails
		// the test at this point.
		TableItem item = Arrays.stream(tables.getItems()).filter(i -> i.getText(0).equals(table)).findFirst().get();
		// The row is both selected and carried in event.item, so a listener reading either one
		// sees the same row.
		tables.setSelection(item);
		Event event = new Event();
		event.item = item;
		// Registered before the event is sent, so the answer is in place when the dialog opens
		// inside the listener call.
		UI.whenDialogOpens(answer);
		tables.notifyListeners(SWT.DefaultSelection, event);
	}

	private static List<Control> all(Shell shell, Class<? extends Control> type)
	{
		List<Control> found = new ArrayList<Control>();
		UI.find(shell, c -> {
			if (type.isInstance(c))
				found.add(c);
			// Returning false keeps the search going to the end, so the predicate works only as a
			// visitor; callers index the result, so this visiting order decides which combo is
			// get(0) and which is get(5).
			return false;
		});
		return found;
	}

	/** Selects the entry as a user does in the combo or list, by its text or by the data it carries. */
	private static void choose(Control control, String entry)
	{
		String[] items = control instanceof Combo ? ((Combo) control).getItems() : ((org.eclipse.swt.widgets.List) control).getItems();
		int index = -1;
		// Matches either the visible text or the data stored under that text as key, and keeps the
		// last match, so an entry found under both resolves to the later index; for items [Party,
		// Account], "Account" gives index 1.
		for (int i = 0; i < items.length; i++)
			if (items[i].equals(entry) || entry.equals(control.getData(items[i])))
				index = i;
		// On failure the message lists every item, showing what the control offered instead.
		assertTrue(entry + " in " + Arrays.asList(items), index >= 0);
		if (control instanceof Combo)
			((Combo) control).select(index);
		else
			((org.eclipse.swt.widgets.List) control).select(index);
		// select() sends no event in SWT, so Selection is sent by hand to make the listeners react
		// as they would to a user.
		control.notifyListeners(SWT.Selection, new Event());
	}

	private static Map<String, SourceTable> byTable(LogicalObjectDefinition saved)
	{
		Map<String, SourceTable> tables = new HashMap<String, SourceTable>();
		for (SourceTable table : saved.getExpandedTable())
			tables.put(table.getTableQualifiedIdentifier() + (table.getSelectorClause() != null ? " filtered" : ""), table);
		return tables;
	}

	@Test
	public void doubleClickOnASourceTableOpensTheLinkDialogThatFitsAndOkAddsTheTable() throws Exception
	{
		IFile file = partyObject("");
		BusinessObjectEditor editor = open(file);
		List<String> titles = new ArrayList<String>();

		doubleClick("CFFACT.ADDRESS", shell -> {
			titles.add(shell.getText());
			// The child table radio makes ADDRESS a child joined on its PARTY_ID to the core
			// table, as the saved keys below show.
			select(button(shell, Messages.linkChildTableDlg_childTableRadio));
			select(button(shell, IDialogConstants.OK_LABEL));
		});
		assertEquals(Arrays.asList("Link Table CFFACT.ADDRESS"), titles);
		// The new link takes the first tab.
		assertEquals("CFFACT.ADDRESS", tabs().get(0));
		Control shown = ((TabFolder) find(TabFolder.class, c -> true)).getItem(0).getControl();
		assertTrue("the new tab shows the table's columns", shown.isVisible() && shown.getSize().y > 1);
		assertTrue("dirty after the link", editor.isDirty());

		doubleClick("CFFACT.PARTY_ACCOUNT", shell -> {
			titles.add(shell.getText());
			select(button(shell, Messages.linkIntersectionTableDlg_oneToOneInteresctionTables));
			select(button(shell, IDialogConstants.OK_LABEL));
		});
		// Linking the intersection adds its other side, CFFACT.ACCOUNT, to the source tables, with
		// column 2 naming the intersection it is reached through.
		assertTrue("the intersection's other table to link next", Arrays.stream(sourceTables().getItems())
				.anyMatch(i -> i.getText(0).equals("CFFACT.ACCOUNT") && i.getText(2).equals("CFFACT.PARTY_ACCOUNT")));
		doubleClick("CFFACT.PARTY_TYPE", shell -> {
			titles.add(shell.getText());
			select(button(shell, Messages.linkCodeTableDlg_includeName));
			((Text) all(shell, Text.class).get(0)).setText("OBJECT_ID");
			// The first Text holds the new field's name; OBJECT_ID is already a field of the
			// object, so the dialog withholds OK.
			assertTrue("no OK for a name in use", !button(shell, IDialogConstants.OK_LABEL).isEnabled());
			((Text) all(shell, Text.class).get(0)).setText("PARTY_TYPE_LABEL");
			select(button(shell, Messages.linkCodeTableDlg_filterByStereotype));
			// Filtering by stereotype turns into the selector subquery that is checked after the
			// save.
			choose(all(shell, org.eclipse.swt.widgets.List.class).get(0), "individual");
			select(button(shell, IDialogConstants.OK_LABEL));
		});
		assertEquals(Arrays.asList("Link Table CFFACT.ADDRESS", "Link Table CFFACT.PARTY_ACCOUNT", "Link Table CFFACT.PARTY_TYPE"), titles);
		// Newest link first: the filtered PARTY_TYPE leads, ahead of the two earlier links and the
		// two entries already present.
		assertEquals(Arrays.asList("CFFACT.PARTY_TYPE", "CFFACT.PARTY_ACCOUNT", "CFFACT.ADDRESS", "CFFACT.PARTY_TYPE", "CFFACT.PARTY"), tabs());
		editor.doSave(new NullProgressMonitor());

		LogicalObjectDefinition saved = new LogicalObjectsHandler().loadLogicalObject(file);
		Map<String, SourceTable> tables = byTable(saved);
		// Every link refers to the core table by its source table id, not by its name.
		String party = tables.get("CFFACT.PARTY").getSourceTableId();
		SourceTable address = tables.get("CFFACT.ADDRESS");
		assertEquals("CFFACT.ADDRESS.PARTY_ID", address.getLocalKeyColumnQualifiedIdentifier());
		assertEquals("CFFACT.PARTY.PARTY_ID", address.getRemoteKeyColumnQualifiedIdentifier());
		assertEquals(party, address.getSourceTableReference());
		SourceTable partyAccount = tables.get("CFFACT.PARTY_ACCOUNT");
		assertEquals("CFFACT.PARTY_ACCOUNT.PARTY_ID", partyAccount.getLocalKeyColumnQualifiedIdentifier());
		assertEquals("CFFACT.PARTY.PARTY_ID", partyAccount.getRemoteKeyColumnQualifiedIdentifier());
		assertEquals(party, partyAccount.getSourceTableReference());
		SourceTable individuals = tables.get("CFFACT.PARTY_TYPE filtered");
		assertEquals("CFFACT.PARTY_TYPE.PARTY_TYPE_ID", individuals.getLocalKeyColumnQualifiedIdentifier());
		assertEquals("CFFACT.PARTY.PARTY_TYPE_ID", individuals.getRemoteKeyColumnQualifiedIdentifier());
		assertEquals("CFFACT.PARTY.PARTY_TYPE_ID", individuals.getSelectorColumnQualifiedIdentifier());
		assertEquals("=", individuals.getSelectorOperator());
		// The chosen stereotype becomes a subquery over the code table that is compared with = to
		// the core's PARTY_TYPE_ID.
		assertEquals("(SELECT PARTY_TYPE_ID FROM CFFACT.PARTY_TYPE WHERE STEREOTYPE = 'individual')", individuals.getSelectorClause());
		assertEquals(party, individuals.getSourceTableReference());

		assertEquals(Arrays.asList("OBJECT_ID", "PARTY_TYPE_LABEL"), fieldNames(saved));
		// Index 1 is the new label field, since fieldNames gives OBJECT_ID first; it refers to the
		// filtered link, not to the plain PARTY_TYPE.
		LogicalObjectField label = (LogicalObjectField) saved.getLogicalObjectFieldOrLogicalObjectGroupOrLogicalObjectArray().get(1);
		assertEquals("CFFACT.PARTY_TYPE.NAME", label.getPhysicalFieldQualifiedIdentifier());
		assertEquals("varchar", label.getDatatype());
		assertEquals(individuals.getSourceTableId(), label.getSourceTableReference());
	}

	@Test
	public void anIntersectionTableIsLinkedByTheJoinChosen() throws Exception
	{
		IFile file = partyObject("");
		BusinessObjectEditor editor = open(file);
		doubleClick("CFFACT.PARTY_RELATION", shell -> {
			select(button(shell, Messages.linkIntersectionTableDlg_oneToOneInteresctionTables));
			Combo joins = (Combo) all(shell, Combo.class).get(0);
			// The join entries are text, so the one naming RELATED_PARTY_ID is picked; that column
			// then becomes the local key instead of another party column.
			choose(joins, Arrays.stream(joins.getItems()).filter(j -> j.contains("RELATED_PARTY_ID")).findFirst().get());
			select(button(shell, IDialogConstants.OK_LABEL));
		});
		editor.doSave(new NullProgressMonitor());

		SourceTable relation = byTable(new LogicalObjectsHandler().loadLogicalObject(file)).get("CFFACT.PARTY_RELATION");
		assertEquals("CFFACT.PARTY_RELATION.RELATED_PARTY_ID", relation.getLocalKeyColumnQualifiedIdentifier());
		assertEquals("CFFACT.PARTY.PARTY_ID", relation.getRemoteKeyColumnQualifiedIdentifier());
	}

	@Test
	public void linkTableInTheSourceTablesMenuLinksAnyTableByTheColumnsChosen() throws Exception
	{
		IFile file = partyObject("");
		BusinessObjectEditor editor = open(file);
		// Firing Selection on the menu item runs the same listeners as a click on Link Table...
		MenuItem linkTable = Arrays.stream(sourceTables().getMenu().getItems())
				.filter(i -> i.getText().equals(Messages.addTableLinkMenuItem_label)).findFirst().get();
		// A one-element array lets the dialog lambda hand the title back to the test.
		String[] title = new String[1];
		UI.whenDialogOpens(shell -> {
			title[0] = shell.getText();
			// Combos in visiting order: base table, its key, schema, table to link, that table's
			// key, then the selector column; the List holds the stereotypes.
			List<Control> combos = all(shell, Combo.class);
			choose(combos.get(0), "CFFACT.PARTY");
			choose(combos.get(1), "CFFACT.PARTY.PARTY_ID");
			choose(combos.get(2), "CFFACT");
			choose(combos.get(3), "CFFACT.ACCOUNT");
			choose(combos.get(4), "CFFACT.ACCOUNT.ACCOUNT_ID");
			choose(combos.get(5), "CFFACT.ACCOUNT.ACCOUNT_TYPE_ID");
			choose(all(shell, org.eclipse.swt.widgets.List.class).get(0), "savings");
			select(button(shell, IDialogConstants.OK_LABEL));
		});
		linkTable.notifyListeners(SWT.Selection, new Event());

		assertEquals(Messages.arbitraryTableLinkDlg_title, title[0]);
		assertEquals("CFFACT.ACCOUNT", tabs().get(0));
		assertTrue("dirty after the link", editor.isDirty());
		editor.doSave(new NullProgressMonitor());

		Map<String, SourceTable> tables = byTable(new LogicalObjectsHandler().loadLogicalObject(file));
		SourceTable account = tables.get("CFFACT.ACCOUNT filtered");
		// If the filtered account is missing, the message shows which keys byTable did produce.
		assertNotNull(tables.keySet().toString(), account);
		assertEquals("CFFACT.ACCOUNT.ACCOUNT_ID", account.getLocalKeyColumnQualifiedIdentifier());
		assertEquals("CFFACT.PARTY.PARTY_ID", account.getRemoteKeyColumnQualifiedIdentifier());
		assertEquals(tables.get("CFFACT.PARTY").getSourceTableId(), account.getSourceTableReference());
		assertEquals("CFFACT.ACCOUNT.ACCOUNT_TYPE_ID", account.getSelectorColumnQualifiedIdentifier());
		assertEquals("(SELECT ACCOUNT_TYPE_ID FROM CFFACT.ACCOUNT_TYPE WHERE STEREOTYPE = 'savings')", account.getSelectorClause());
	}

	/**
	 * Presses Escape each second until the native message box (no shell of SWT's, out of UI.whenDialogOpens' reach) is
	 * answered: the key goes to the focused workbench window and GTK hands it on to the box, as a user's key press.
	 */
	private static void escapeUntil(boolean[] answered)
	{
		UI.display().timerExec(1000, new Runnable()
		{
			private int tries = 0;

			@Override
			public void run()
			{
				// tries++ > 30 lets the checks at tries 0 through 30 post keys, so at most 31
				// rounds, about 31 seconds, before giving up.
				if (answered[0] || tries++ > 30)
					return;
				// Key down then key up, the pair a real press produces.
				for (int type : new int[] { SWT.KeyDown, SWT.KeyUp })
				{
					Event event = new Event();
					event.type = type;
					event.keyCode = SWT.ESC;
					event.character = SWT.ESC;
					UI.display().post(event);
				}
				// Reschedules itself, so the retries keep going while the message box's own event
				// loop runs.
				UI.display().timerExec(1000, this);
			}
		});
	}

	@Test
	public void changingTheCoreObjectStartsTheObjectAnewOnItsTableButAsksFirstWhenThereAreFields() throws Exception
	{
		IFile file = partyObject("");
		BusinessObjectEditor editor = open(file);
		Combo coreObjects = (Combo) find(Combo.class, c -> ((Combo) c).getText().equals("Party"));
		// The object has only OBJECT_ID, so no question is asked and the object restarts on
		// CFFACT.ACCOUNT.
		choose(coreObjects, "Account");

		assertEquals(Arrays.asList("CFFACT.ACCOUNT"), tabs());
		List<String> available = new ArrayList<String>();
		for (TableItem item : sourceTables().getItems())
			available.add(item.getText(0));
		assertTrue(available.toString(), available.containsAll(Arrays.asList("CFFACT.ACCOUNT_TYPE", "CFFACT.PARTY_ACCOUNT")));
		assertTrue("dirty after the change", editor.isDirty());
		editor.doSave(new NullProgressMonitor());
		LogicalObjectDefinition saved = new LogicalObjectsHandler().loadLogicalObject(file);
		assertEquals("CFFACT.ACCOUNT", saved.getPrimaryObjectQualifiedIdentifier());
		assertEquals(Arrays.asList("CFFACT.ACCOUNT"), new ArrayList<String>(byTable(saved).keySet()));
		// The first field is rebuilt on the new core table's ACCOUNT_ID.
		assertEquals("CFFACT.ACCOUNT.ACCOUNT_ID", ((LogicalObjectField) saved.getLogicalObjectFieldOrLogicalObjectGroupOrLogicalObjectArray().get(0)).getPhysicalFieldQualifiedIdentifier());

		// false closes the editors without saving, so the next open starts from the file as
		// written.
		page().closeAllEditors(false);
		editor = open(partyObject(MORE_FIELDS));
		coreObjects = (Combo) find(Combo.class, c -> ((Combo) c).getText().equals("Party"));
		boolean[] answered = { false };
		// The timer must start before choose, because choose does not return while the message box
		// is open.
		escapeUntil(answered);
		choose(coreObjects, "Event");
		// Stops the retries once the box has been answered.
		answered[0] = true;
		// Escape cancels the change, so the tabs, the three fields and the clean state all stay as
		// they were.
		assertEquals(Arrays.asList("CFFACT.PARTY_TYPE", "CFFACT.PARTY"), tabs());
		assertEquals(3, ((Tree) find(Tree.class, c -> ((Tree) c).getItemCount() > 0 && ((Tree) c).getItem(0).getText(0).equals("OBJECT_ID"))).getItemCount());
		assertTrue("not dirty after cancelling", !editor.isDirty());
	}

	@Test
	public void theContainedEntryMakesTheTableChosenInItsDialogTheObjectsBase() throws Exception
	{
		IFile file = partyObject("");
		BusinessObjectEditor editor = open(file);
		Combo coreObjects = (Combo) find(Combo.class, c -> ((Combo) c).getText().equals("Party"));
		// The contained entry is always the combo's last item.
		assertEquals(Messages.containedObjectSelection, coreObjects.getItem(coreObjects.getItemCount() - 1));
		String[] title = new String[1];
		UI.whenDialogOpens(shell -> {
			title[0] = shell.getText();
			List<Control> combos = all(shell, Combo.class);
			// Combos in this dialog: schema, table, then its key column, which becomes the first
			// field.
			choose(combos.get(0), "CFFACT");
			choose(combos.get(1), "CFFACT.ADDRESS");
			choose(combos.get(2), "CFFACT.ADDRESS.ADDRESS_ID");
			select(button(shell, IDialogConstants.OK_LABEL));
		});
		choose(coreObjects, Messages.containedObjectSelection);

		assertEquals(Messages.referencedObjectBaseTableSelectionDlg_title, title[0]);
		assertEquals(Arrays.asList("CFFACT.ADDRESS"), tabs());
		// A contained object has no diagram, so the data model button is disabled.
		assertTrue("no diagram for a contained object", !button(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.dataModelHelp).isEnabled());
		editor.doSave(new NullProgressMonitor());
		LogicalObjectDefinition saved = new LogicalObjectsHandler().loadLogicalObject(file);
		assertEquals("CFFACT.ADDRESS", saved.getPrimaryObjectQualifiedIdentifier());
		assertEquals("CFFACT.ADDRESS.ADDRESS_ID", ((LogicalObjectField) saved.getLogicalObjectFieldOrLogicalObjectGroupOrLogicalObjectArray().get(0)).getPhysicalFieldQualifiedIdentifier());
	}

	@Test
	public void dataModelButtonShowsTheCoreObjectsDiagram() throws Exception
	{
		open(partyObject(""));
		String[] title = new String[1];
		UI.whenDialogOpens(shell -> {
			// Only a dialog with an image label is taken as the diagram; any other dialog leaves
			// the title unset.
			if (UI.find(shell, c -> c instanceof Label && ((Label) c).getImage() != null) != null)
				title[0] = shell.getText();
		});
		select(button(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.dataModelHelp));
		// Waits for the handler to record the title, allowing up to 30000 ms.
		UI.spin(() -> title[0] != null, 30000, "the diagram dialog");
		assertEquals("Party Data Model", title[0]);
	}
}
