/*
 * Runs Register Business Object, with and without contexts, on .cflo files selected in the Project
 * Explorer, and checks the results in the CFDB, in the project and in the toolkit's caches. cflo
 * writes a three-field party object into the shared "register" project. register selects the file,
 * arms an optional answer for the first dialog, runs the command and waits for jobs. registered
 * and viewExists query the CFDB directly. unique gives each test its own object name, so the tests
 * share the project without clashing.
 */
package com.ibm.toolkit.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.toolkit.datacache.ui.DataCache;

/**
 * Register Business Object (with and without contexts) on a .cflo selected in the Project Explorer, against the
 * stand-ins: the CFLO view in the CFDB, the .sql and .json beside the .cflo, the definition registered on the server.
 */
public class RegisterBusinessObjectTest
{
	private static final String WITH_CONTEXTS = "com.ibm.toolkit.bo.ui.registerBusinessObjectWithContexts";
	private static final String WITHOUT_CONTEXTS = "com.ibm.toolkit.bo.ui.registerBusinessObject";
	private static final String PLUGIN = "com.ibm.toolkit.bo.ui";

	/**
	 * Shared by every test and made once in setUp; files are never deleted, so unique names keep
	 * them from colliding.
	 */
	private static IProject project;

	@BeforeClass
	public static void setUp() throws Exception
	{
		StandIns.start();
		UI.waitForEarlyStartup();
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("register");
		// Reused when an earlier run left it, and opened either way, since a project can exist and
		// still be closed.
		if (!project.exists())
			project.create(null);
		project.open(null);
	}

	/** A .cflo on CFFACT.PARTY: the key, NAME and the party type's NAME through PARTY_TYPE; extra is more XML for a field. */
	private static IFile cflo(String name, String type, String extra) throws Exception
	{
		// type sets logicalObjectType (logical_analytic or logical_ui); extra is inserted only
		// into the NAME field.
		String xml = "<bo:logicalObjectDefinition xmlns:bo=\"http://xml.bo.toolkit.ibm.com\">\n"
				+ "<logicalObjectName>" + name + "</logicalObjectName>\n"
				+ "<logicalObjectQualifiedIdentifier>" + name + "</logicalObjectQualifiedIdentifier>\n"
				+ "<primaryObjectQualifiedIdentifier>CFFACT.PARTY</primaryObjectQualifiedIdentifier>\n"
				+ "<primaryObjectKeyColumnQualifiedIdentifier>CFFACT.PARTY.PARTY_ID</primaryObjectKeyColumnQualifiedIdentifier>\n"
				+ "<logicalObjectType>" + type + "</logicalObjectType>\n"
				+ "<createable>false</createable>\n"
				+ "<expandedTable><sourceTableId>t1</sourceTableId><tableQualifiedIdentifier>CFFACT.PARTY</tableQualifiedIdentifier></expandedTable>\n"
				+ "<expandedTable><sourceTableId>t2</sourceTableId><tableQualifiedIdentifier>CFFACT.PARTY_TYPE</tableQualifiedIdentifier>"
				+ "<localKeyColumnQualifiedIdentifier>CFFACT.PARTY_TYPE.PARTY_TYPE_ID</localKeyColumnQualifiedIdentifier>"
				+ "<remoteKeyColumnQualifiedIdentifier>CFFACT.PARTY.PARTY_TYPE_ID</remoteKeyColumnQualifiedIdentifier>"
				+ "<sourceTableReference>t1</sourceTableReference></expandedTable>\n"
				+ field("PARTY_ID", "CFFACT.PARTY.PARTY_ID", "t1", "") + field("NAME", "CFFACT.PARTY.NAME", "t1", extra)
				+ field("PARTY_TYPE", "CFFACT.PARTY_TYPE.NAME", "t2", "")
				+ "</bo:logicalObjectDefinition>\n";
		// create fails if the file already exists, so every name passed in must be new.
		IFile file = project.getFile(name + ".cflo");
		file.create(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), true, null);
		return file;
	}

	private static String field(String name, String column, String table, String extra)
	{
		// extra goes right after fieldname, which is where the refused-definition test places its
		// selector elements.
		return "<logicalObjectField><fieldname>" + name + "</fieldname>" + extra
				+ "<physicalFieldQualifiedIdentifier>" + column + "</physicalFieldQualifiedIdentifier>"
				+ "<prominence>1</prominence><required>false</required><readOnly>true</readOnly>"
				+ "<sourceTableReference>" + table + "</sourceTableReference></logicalObjectField>\n";
	}

	/** Selects the file in the Project Explorer and runs the command there; answer, if any, answers its first dialog. */
	private static void register(IFile file, String command, Consumer<Shell> answer) throws Exception
	{
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewPart explorer = page.showView(IPageLayout.ID_PROJECT_EXPLORER);
		((ISetSelectionTarget) explorer).selectReveal(new StructuredSelection(file));
		// Activating the explorer makes its selection the one the command sees.
		page.activate(explorer);
		if (answer != null)
			UI.whenDialogOpens(answer);
		UI.executeCommand(command);
		// Waits for jobs, so the assertions run after the registration work has finished.
		UI.waitForJobs();
	}

	/** Checks the first context and presses OK; @return the checked context's name */
	private static Consumer<Shell> chooseContext(String[] chosen)
	{
		return shell -> {
			// The first check box in the dialog is taken as the context to choose.
			Button context = (Button) UI.find(shell, c -> c instanceof Button && (c.getStyle() & SWT.CHECK) != 0);
			context.setSelection(true);
			// setSelection sends no event, so Selection is fired by hand for the dialog to see the
			// change.
			context.notifyListeners(SWT.Selection, new Event());
			// The chosen context's label is passed back through the caller's array.
			chosen[0] = context.getText();
			press(shell, "OK");
		};
	}

	private static void press(Shell shell, String label)
	{
		UI.find(shell, c -> c instanceof Button && label.equals(((Button) c).getText())).notifyListeners(SWT.Selection, new Event());
	}

	/** @return the object type and contexts the server stored for the name, or null */
	private static String[] registered(String name) throws Exception
	{
		try (Connection cfdb = StandIns.cfdb(); PreparedStatement query = cfdb.prepareStatement(
				"SELECT OBJECT_TYPE, CONTEXT_CSV_LIST FROM FCISERVER.LOGICAL_OBJECT WHERE NAME = ?"))
		{
			query.setString(1, name);
			try (ResultSet row = query.executeQuery())
			{
				// Only the first row is read; null means the server holds nothing under that name.
				return row.next() ? new String[] { row.getString(1), row.getString(2) } : null;
			}
		}
	}

	private static boolean viewExists(String name) throws Exception
	{
		// A view counts only when SYSIBM.SYSVIEWS lists it under creator CFLO with this name.
		try (Connection cfdb = StandIns.cfdb(); PreparedStatement query = cfdb.prepareStatement(
				"SELECT 1 FROM SYSIBM.SYSVIEWS WHERE CREATOR = 'CFLO' AND NAME = ?"))
		{
			query.setString(1, name);
			try (ResultSet row = query.executeQuery())
			{
				return row.next();
			}
		}
	}

	private static String contextStereotype(String name)
	{
		// get() throws NoSuchElementException if no assessment context has that name.
		return DataCache.getAssessmentContexts().getAllTypes().stream().filter(t -> t.getName().equals(name)).findFirst().get().getStereotype();
	}

	private static boolean typeListed(String name)
	{
		return Arrays.asList(DataCache.getLogicalObjectTypes().getLogicalObjectNames(false)).contains(name);
	}

	private static String unique(String prefix)
	{
		// Appends the current milliseconds in base 36, upper-cased: 1000000 ms gives "LFLS", so
		// "REG_UI_" becomes "REG_UI_LFLS".
		return prefix + Long.toString(System.currentTimeMillis(), 36).toUpperCase();
	}

	@Test
	public void analyticObjectIsRegisteredWithTheChosenContext() throws Exception
	{
		String name = unique("REG_ANALYTIC_");
		IFile file = cflo(name, "logical_analytic", "");
		String[] chosen = new String[1];
		register(file, WITH_CONTEXTS, chooseContext(chosen));

		assertTrue("the view CFLO." + name, viewExists(name));
		assertTrue(project.getFile(name + ".sql").exists());
		assertTrue(project.getFile(name + ".json").exists());
		// The contexts column is expected to hold the chosen context's stereotype, not its label.
		assertEquals(Arrays.asList("logical_analytic", contextStereotype(chosen[0])), Arrays.asList(registered(name)));
		assertTrue(typeListed(name));
		assertNotNull("the type cache holds it", DataCache.getLogicalObjectCache().byQualifiedName(name));
	}

	@Test
	public void uiObjectIsRegisteredWithoutSQL() throws Exception
	{
		String name = unique("REG_UI_");
		IFile file = cflo(name, "logical_ui", "");
		String[] chosen = new String[1];
		register(file, WITH_CONTEXTS, chooseContext(chosen));

		// A logical_ui object gets no CFLO view and no .sql, only the .json.
		assertFalse(viewExists(name));
		assertFalse(project.getFile(name + ".sql").exists());
		assertTrue(project.getFile(name + ".json").exists());
		assertEquals(Arrays.asList("logical_ui", contextStereotype(chosen[0])), Arrays.asList(registered(name)));
		assertTrue(typeListed(name));
	}

	@Test
	public void definitionTheServerRefusesReachesTheUser() throws Exception
	{
		String name = unique("REG_REFUSED_");
		// the selector column belongs to another table than the field's
		IFile file = cflo(name, "logical_ui", "<selectorColumnQualifiedIdentifier>CFFACT.ACCOUNT.ACCOUNT_TYPE_ID</selectorColumnQualifiedIdentifier>"
				+ "<selectorOperator>=</selectorOperator><selectorClause>1</selectorClause>");
		try (UI.LogCollector log = new UI.LogCollector())
		{
			register(file, WITH_CONTEXTS, chooseContext(new String[1]));
			IStatus error = log.find(IStatus.ERROR, PLUGIN);
			assertNotNull("an error reached the user", error);
			// The failure message must name the selector column, so the user can see which field
			// the server refused.
			assertTrue(error.getException().getMessage(), error.getException().getMessage().contains("ACCOUNT_TYPE_ID"));
		}
		// After the refusal nothing is stored on the server and the type list does not show the
		// name.
		assertNull(registered(name));
		assertFalse(typeListed(name));
	}

	@Test
	public void cancelRegistersNothingAndRegisterWithoutContextsRegistersWithNone() throws Exception
	{
		String name = unique("REG_CANCEL_");
		IFile file = cflo(name, "logical_analytic", "");
		// Cancel in the context dialog must leave no view, no files and no server row.
		register(file, WITH_CONTEXTS, shell -> press(shell, "Cancel"));

		assertFalse(viewExists(name));
		assertFalse(project.getFile(name + ".sql").exists());
		assertFalse(project.getFile(name + ".json").exists());
		assertNull(registered(name));

		// No answer is armed, since registering without contexts is expected to open no dialog.
		register(file, WITHOUT_CONTEXTS, null);
		assertTrue("the view CFLO." + name, viewExists(name));
		assertTrue(project.getFile(name + ".json").exists());
		// Registered without contexts, the CONTEXT_CSV_LIST column is null.
		assertEquals(Arrays.asList("logical_analytic", null), Arrays.asList(registered(name)));
	}
}
