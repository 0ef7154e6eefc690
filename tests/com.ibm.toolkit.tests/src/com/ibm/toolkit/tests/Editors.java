/*
 * Helpers for the business object editor tests: they write a party .cflo from the PARTY_OBJECT
 * template into a fresh workspace project, open it in the editor and find and drive its widgets as
 * a user would. standIns starts StandIns, waits for early start-up and loads the CFDB metadata
 * when CFFACT.PARTY is not yet cached. Each project that newProject makes is kept in a static
 * list, so cleanUp can close every editor and delete those projects; a test that makes projects
 * should call cleanUp afterwards.
 */
package com.ibm.toolkit.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

import com.ibm.toolkit.bo.editor.ui.BusinessObjectEditor;
import com.ibm.toolkit.bo.xml.LogicalObjectDefinition;
import com.ibm.toolkit.bo.xml.LogicalObjectField;
import com.ibm.toolkit.datacache.ui.DataCache;

/**
 * Business objects in the workbench for the editor's tests: workspace projects holding .cflo files, the editor opened
 * on them, and its widgets found and used as a user does.
 */
public final class Editors
{
	/** A party business object with its code table linked: the key, the party's name and the party type's name. */
	public static final String PARTY_OBJECT = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
			+ "<ns2:logicalObjectDefinition xmlns:ns2=\"http://xml.bo.toolkit.ibm.com\">\n"
			+ "<logicalObjectName>Party Test</logicalObjectName>\n"
			+ "<logicalObjectQualifiedIdentifier>Party Test</logicalObjectQualifiedIdentifier>\n"
			+ "<logicalObjectDescription>Parties and their types</logicalObjectDescription>\n"
			+ "<primaryObjectQualifiedIdentifier>CFFACT.PARTY</primaryObjectQualifiedIdentifier>\n"
			+ "<logicalObjectType>logical_analytic</logicalObjectType>\n<createable>false</createable>\n"
			+ "<expandedTable><sourceTableId>t1</sourceTableId><tableQualifiedIdentifier>CFFACT.PARTY</tableQualifiedIdentifier>"
			+ "<localKeyColumnQualifiedIdentifier>CFFACT.PARTY.PARTY_ID</localKeyColumnQualifiedIdentifier></expandedTable>\n"
			+ "<expandedTable><sourceTableId>t2</sourceTableId><tableQualifiedIdentifier>CFFACT.PARTY_TYPE</tableQualifiedIdentifier>"
			+ "<localKeyColumnQualifiedIdentifier>CFFACT.PARTY_TYPE.PARTY_TYPE_ID</localKeyColumnQualifiedIdentifier>"
			+ "<remoteKeyColumnQualifiedIdentifier>CFFACT.PARTY.PARTY_TYPE_ID</remoteKeyColumnQualifiedIdentifier>"
			+ "<sourceTableReference>t1</sourceTableReference></expandedTable>\n"
			+ field("OBJECT_ID", "CFFACT.PARTY.PARTY_ID", -1, "bigint", "t1")
			+ "%s</ns2:logicalObjectDefinition>\n";

	/**
	 * The two non-key fields, for the %s of PARTY_OBJECT: prominence 1 on table t1 and prominence
	 * 2 on t2, so both are optional.
	 */
	public static final String MORE_FIELDS = field("PARTY_NAME", "CFFACT.PARTY.NAME", 1, "varchar", "t1")
			+ field("PARTY_TYPE_NAME", "CFFACT.PARTY_TYPE.NAME", 2, "varchar", "t2");

	/**
	 * Static, so it spans tests until cleanUp empties it; only newProject adds to it.
	 */
	private static final List<IProject> projects = new ArrayList<IProject>();

	/**
	 * Builds one logicalObjectField element, marked required exactly when prominence is negative:
	 * the key field at -1 gives "<required>true</required>", the fields in MORE_FIELDS at 1 and 2
	 * give false. readOnly is always true and defaultValue always empty.
	 */
	public static String field(String name, String column, int prominence, String datatype, String table)
	{
		return "<logicalObjectField><fieldname>" + name + "</fieldname><physicalFieldQualifiedIdentifier>" + column
				+ "</physicalFieldQualifiedIdentifier><prominence>" + prominence + "</prominence><required>" + (prominence < 0)
				+ "</required><readOnly>true</readOnly><datatype>" + datatype + "</datatype><defaultValue></defaultValue>"
				+ "<sourceTableReference>" + table + "</sourceTableReference></logicalObjectField>\n";
	}

	private Editors()
	{
	}

	/** The stand-ins up, with the CFDB metadata loaded. */
	public static void standIns() throws Exception
	{
		StandIns.start();
		UI.waitForEarlyStartup();
		// Loads the metadata only when CFFACT.PARTY is missing, so repeated calls skip the reload.
		if (DataCache.getMetadataCache().byQualifiedName("CFFACT.PARTY") == null)
			DataCache.getMetadataCache().loadCacheImmediately();
	}

	/** Closes the editors and deletes the projects made. */
	public static void cleanUp() throws Exception
	{
		// false closes the editors without saving, so edits a test leaves behind are discarded and
		// no save prompt blocks the run.
		page().closeAllEditors(false);
		for (IProject project : projects)
			project.delete(true, true, null);
		// Emptied so the next cleanUp does not try to delete the same projects again.
		projects.clear();
	}

	public static IWorkbenchPage page()
	{
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	public static IProject newProject() throws Exception
	{
		// The nanoTime suffix gives each call its own project name, so tests never reuse a project
		// or collide on Party_Test.cflo.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("bo-editor-" + System.nanoTime());
		// A project has to exist before it can be opened.
		project.create(null);
		project.open(null);
		projects.add(project);
		return project;
	}

	/** A .cflo of the party business object, with the fields given after its key, in a new project. */
	public static IFile partyObject(String fields) throws Exception
	{
		// Every call makes a new project, so the fixed file name Party_Test.cflo never clashes
		// with an earlier one.
		IFile file = newProject().getFile("Party_Test.cflo");
		// String.format fills the template's single %s with the fields; pass "" for an object
		// holding only its key, or MORE_FIELDS for all three fields.
		file.create(new ByteArrayInputStream(String.format(PARTY_OBJECT, fields).getBytes(StandardCharsets.UTF_8)), true, null);
		return file;
	}

	public static BusinessObjectEditor open(IFile file) throws Exception
	{
		IEditorPart editor = IDE.openEditor(page(), file);
		// Checks the site id before the cast below, so a file opened by some other editor fails
		// with a clear message instead of a ClassCastException.
		assertEquals(BusinessObjectEditor.ID, editor.getSite().getId());
		// Runs the UI for 200 before the editor is handed back.
		UI.spinFor(200);
		return (BusinessObjectEditor) editor;
	}

	/** A control of the type in the workbench window that meets the condition. */
	public static Control find(Class<? extends Control> type, Predicate<Control> condition)
	{
		// Searches the whole workbench window's shell, not only the editor, and keeps the first
		// control of the type that meets the condition.
		Control found = UI.find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), c -> type.isInstance(c) && condition.test(c));
		assertNotNull("a " + type.getSimpleName() + " in the editor", found);
		return found;
	}

	public static Button button(Shell shell, String label)
	{
		// Matches the button's text exactly, so any mnemonic marker in the label has to be part of
		// the string passed in.
		Button button = (Button) UI.find(shell, c -> c instanceof Button && label.equals(((Button) c).getText()));
		assertNotNull(label, button);
		return button;
	}

	/** Selects the button as a click does. */
	public static void select(Button button)
	{
		// In SWT, setSelection alone sends no event; the Selection notification that follows is
		// what makes the listeners react as they would to a click.
		button.setSelection(true);
		button.notifyListeners(SWT.Selection, null);
	}

	public static List<String> fieldNames(LogicalObjectDefinition definition)
	{
		List<String> names = new ArrayList<String>();
		// Casts every entry to LogicalObjectField, so the definition passed in must hold only
		// fields, no groups or arrays.
		for (Object field : definition.getLogicalObjectFieldOrLogicalObjectGroupOrLogicalObjectArray())
			names.add(((LogicalObjectField) field).getFieldname());
		return names;
	}
}
