/*
 * Runs SQL scripts with '@' as the statement terminator, through the Execute SQL Script command on
 * a file selected in the Project Explorer, through ExecuteSQLScriptCommandHandler on a temporary
 * file, and through Database.executeScript on a connection the test owns. Each test instance gets
 * its own table name, which the @After method drops, so a test that fails halfway still leaves no
 * table behind. rows reads the table back as "ID NAME" strings for comparison.
 */
package com.ibm.toolkit.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.toolkit.datacache.ui.Activator;
import com.ibm.toolkit.datacache.ui.Database;
import com.ibm.toolkit.datacache.ui.ExecuteSQLScriptCommandHandler;
import com.ibm.toolkit.datacache.ui.Messages;

/**
 * Execute SQL Script on a .sql file selected in the Project Explorer, and the script rules it rests on. The scripts
 * make tables of their own (unqualified names: PostgreSQL's public schema, out of the CFDB metadata) and drop them.
 */
public class SqlScriptTest
{
	/**
	 * JUnit builds a new instance for each test, so each test gets a fresh table name.
	 */
	private final String table = "SCRIPT_TEST_" + System.nanoTime();

	@BeforeClass
	public static void standIns() throws Exception
	{
		StandIns.start();
	}

	@After
	public void dropTable() throws SQLException
	{
		try (Connection cfdb = StandIns.cfdb(); Statement sql = cfdb.createStatement())
		{
			// IF EXISTS, because tests whose table was rolled back or never made would otherwise
			// fail here.
			sql.execute("DROP TABLE IF EXISTS " + table);
		}
	}

	@Test
	public void executeSqlScriptRunsTheSelectedFileOnTheCfdb() throws Exception
	{
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("SqlScripts");
		if (!project.exists())
			project.create(null);
		project.open(null);
		IFile file = project.getFile(table + ".sql");
		// Two statements, each ended by '@', the terminator the scripts here use.
		String script = "CREATE TABLE " + table + " (ID BIGINT, NAME VARCHAR(20))@\nINSERT INTO " + table + " VALUES (1, 'one')@\n";
		file.create(new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)), true, null);
		try
		{
			IViewPart explorer = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView("org.eclipse.ui.navigator.ProjectExplorer");
			((ISetSelectionTarget) explorer).selectReveal(new StructuredSelection(file));
			// Waits until the explorer really reports the file as selected, because the command
			// acts on the current selection.
			UI.spin(() -> file.equals(((StructuredSelection) explorer.getSite().getSelectionProvider().getSelection()).getFirstElement()),
					30000, "the file selected in the Project Explorer");

			UI.executeCommand("com.ibm.toolkit.datacache.ui.executeSQLScript");

			// The script's one row shows both statements ran against the CFDB.
			assertEquals(List.of("1 one"), rows());

			// with the project selected the command has no file to run: the file run before is not run again
			((ISetSelectionTarget) explorer).selectReveal(new StructuredSelection(project));
			UI.spin(() -> project.equals(((StructuredSelection) explorer.getSite().getSelectionProvider().getSelection()).getFirstElement()),
					30000, "the project selected in the Project Explorer");
			try (UI.LogCollector log = new UI.LogCollector())
			{
				UI.executeCommand("com.ibm.toolkit.datacache.ui.executeSQLScript");
				assertNull("nothing run", log.find(IStatus.ERROR, Activator.PLUGIN_ID));
			}
		}
		finally
		{
			file.delete(true, null);
		}
	}

	@Test
	public void quotesCommentsFilteredCommandsAndTheTerminator() throws Exception
	{
		try (UI.LogCollector log = new UI.LogCollector())
		{
			// Each line tests one rule: the comment line's @ ends nothing, CONNECT and disconnect
			// raise no error, a lone @ is an empty statement, @ and -- inside a literal are kept,
			// '' is an escaped quote, a statement may span two lines (4 - 1 stores ID 3), and the
			// last statement runs without a terminator.
			run("-- a comment line: its terminator @ ends nothing",
					"CONNECT TO CFDB USER cfdb USING cfdb@",
					"CREATE TABLE " + table + " (ID BIGINT, NAME VARCHAR(80)) -- a comment after code @",
					"@",
					"INSERT INTO " + table + " VALUES (1, 'an @ and -- stay in a literal')@",
					"INSERT INTO " + table + " VALUES (2, 'it''s')@",
					"INSERT INTO " + table,
					"  VALUES (4 - 1, 'two lines')@",
					"disconnect CFDB@",
					"INSERT INTO " + table + " VALUES (4, 'no terminator')");
			assertNull("no error", log.find(IStatus.ERROR, Activator.PLUGIN_ID));
			// Outside debug mode the run must log no INFO status either.
			assertNull("no information logged outside debug mode", log.find(IStatus.INFO, Activator.PLUGIN_ID));
		}
		assertEquals(List.of("1 an @ and -- stay in a literal", "2 it's", "3 two lines", "4 no terminator"), rows());
	}

	@Test
	public void aFailingStatementIsReportedAndTheScriptIsUndone() throws Exception
	{
		try (UI.LogCollector log = new UI.LogCollector())
		{
			// The table is created first, so the check below shows that the failure also undid the
			// statement before it.
			run("CREATE TABLE " + table + " (ID BIGINT)@", "INSERT INTO NO_SUCH_TABLE VALUES (1)@");
			IStatus error = log.find(IStatus.ERROR, Activator.PLUGIN_ID);
			assertNotNull("the failure is reported", error);
			assertEquals(Messages.error_exception_executing_sql, error.getMessage());
			// The first child status carries the failing statement's text.
			assertEquals("INSERT INTO NO_SUCH_TABLE VALUES (1)", error.getChildren()[0].getMessage().trim());
		}
		// Looks the table up by its lower-case name through the connection's metadata.
		try (Connection cfdb = StandIns.cfdb(); ResultSet tables = cfdb.getMetaData().getTables(null, null, table.toLowerCase(), null))
		{
			assertFalse("the table made before the failure is gone", tables.next());
		}
	}

	@Test
	public void aFailedScriptLeavesTheConnectionItWasGivenAsItWas() throws Exception
	{
		File script = File.createTempFile("script", ".sql");
		// A connection opened by the test, so its auto-commit setting can be checked after the
		// script has run.
		try (Connection db = Database.connectToCFDB())
		{
			Files.write(script.toPath(), List.of("CREATE TABLE " + table + " (ID BIGINT)@", "INSERT INTO NO_SUCH_TABLE VALUES (1)@"));
			// executeScript returns false when a statement fails.
			assertFalse(Database.executeScript(db, script, '@'));
			// The connection must still be in auto-commit, as it was before the script ran.
			assertTrue("auto-commit as before", db.getAutoCommit());
			try (ResultSet tables = db.getMetaData().getTables(null, null, table.toLowerCase(), null))
			{
				assertFalse("the table made before the failure is rolled back", tables.next());
			}
		}
		finally
		{
			script.delete();
		}
	}

	/** Runs the script lines as the toolkit runs a script file. */
	private static void run(String... lines) throws Exception
	{
		File script = File.createTempFile("script", ".sql");
		try
		{
			Files.write(script.toPath(), List.of(lines));
			// Runs the file through the same handler method the Execute SQL Script command uses,
			// with null as its first argument.
			ExecuteSQLScriptCommandHandler.executeSQLScript(null, script);
		}
		finally
		{
			script.delete();
		}
	}

	/** The table's rows as "ID NAME", by ID. */
	private List<String> rows() throws SQLException
	{
		List<String> result = new ArrayList<String>();
		// ORDER BY ID gives the rows in a fixed order, so they can be compared with a list.
		try (Connection cfdb = StandIns.cfdb(); Statement sql = cfdb.createStatement();
				ResultSet rows = sql.executeQuery("SELECT ID, NAME FROM " + table + " ORDER BY ID"))
		{
			while (rows.next())
				result.add(rows.getLong(1) + " " + rows.getString(2));
		}
		return result;
	}
}
