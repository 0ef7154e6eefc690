/*
 * Tests the Business Object editor's Add Required Fields button against the CFDB metadata that
 * Editors.standIns sets up; Editors.cleanUp runs after each test. One test opens a writable
 * transaction object that holds only its key and presses the button. It checks that the dialog
 * lists two added fields, saves and reloads the file to inspect them and the new code table, then
 * presses again and expects only the everything-ok text. The other test turns Writable on for an
 * old party file and expects one error naming the array's missing column, with the editor left
 * unchanged.
 */
package com.ibm.toolkit.tests;

import static com.ibm.toolkit.tests.Editors.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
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
 * The Business Object editor's validate & fix button (Add Required Fields, next to Writable): the validator's failures
 * against the CFDB, the fixes made and the results dialog.
 */
public class BusinessObjectValidateAndFixTest
{
	/** A writable transaction business object with only its key: AMOUNT and TRANSACTION_TYPE_ID are NOT NULL. */
	private static final String TRANSACTION_OBJECT = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n"
			+ "<ns2:logicalObjectDefinition xmlns:ns2=\"http://xml.bo.toolkit.ibm.com\">\n"
			+ "<logicalObjectName>Transaction Test</logicalObjectName>\n"
			+ "<logicalObjectQualifiedIdentifier>Transaction Test</logicalObjectQualifiedIdentifier>\n"
			+ "<primaryObjectQualifiedIdentifier>CFFACT.TRANSACTION</primaryObjectQualifiedIdentifier>\n"
			+ "<logicalObjectType>logical_ui</logicalObjectType>\n<createable>true</createable>\n"
			+ "<expandedTable><sourceTableId>t1</sourceTableId><tableQualifiedIdentifier>CFFACT.TRANSACTION</tableQualifiedIdentifier>"
			+ "<localKeyColumnQualifiedIdentifier>CFFACT.TRANSACTION.TRANSACTION_ID</localKeyColumnQualifiedIdentifier></expandedTable>\n"
			+ field("OBJECT_ID", "CFFACT.TRANSACTION.TRANSACTION_ID", -1, "bigint", "t1")
			+ "</ns2:logicalObjectDefinition>\n";

	@BeforeClass
	public static void standIns() throws Exception
	{
		Editors.standIns();
	}

	@After
	public void cleanUp() throws Exception
	{
		Editors.cleanUp();
	}

	/** Presses the fix button and answers the results dialog: the texts it shows. */
	private static List<String> pressFix()
	{
		// The predicate records each non-empty Label text and every Group text, and returns false
		// for every control. The search serves only to collect the dialog's texts in the order it
		// visits them.
		List<String> shown = new ArrayList<String>();
		UI.whenDialogOpens(shell -> UI.find(shell, c -> {
			if (c instanceof Label && !((Label) c).getText().isEmpty())
				shown.add(((Label) c).getText());
			else if (c instanceof Group)
				shown.add(((Group) c).getText());
			return false;
		}));
		select(button(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.fixLogicalObjectCreateable));
		return shown;
	}

	@Test
	public void missingNotNullColumnsBecomeFieldsTheCodeTableOneThroughItsStereotypeThenNothingIsLeftToFix() throws Exception
	{
		IFile file = newProject().getFile("Transaction_Test.cflo");
		file.create(new ByteArrayInputStream(TRANSACTION_OBJECT.getBytes(StandardCharsets.UTF_8)), true, null);
		BusinessObjectEditor editor = open(file);

		List<String> shown = pressFix();
		// The three texts are the group heading and one line per added field. AMOUNT is added on
		// the base table, and TRANSACTION_TYPE.STEREOTYPE is reached through the other NOT NULL
		// column, TRANSACTION_TYPE_ID.
		assertEquals(shown.toString(), 3, shown.size());
		assertEquals(Messages.validate_and_fix_fix_group, shown.get(0));
		assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.contains("for CFFACT.TRANSACTION.AMOUNT (decimal)")));
		assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.contains("for CFFACT.TRANSACTION_TYPE.STEREOTYPE (varchar)")));
		assertTrue("dirty after the fix", editor.isDirty());
		editor.doSave(new NullProgressMonitor());

		// The file is reloaded from disk after doSave, so the check covers what was written, not
		// just the editor's model. There are three fields: the key and the two additions.
		LogicalObjectDefinition saved = new LogicalObjectsHandler().loadLogicalObject(file);
		Map<String, String> sourceOf = new HashMap<String, String>();
		for (Object field : saved.getLogicalObjectFieldOrLogicalObjectGroupOrLogicalObjectArray())
			sourceOf.put(((LogicalObjectField) field).getPhysicalFieldQualifiedIdentifier(), ((LogicalObjectField) field).getSourceTableReference());
		assertEquals(sourceOf.toString(), 3, sourceOf.size());
		// The second expanded table is TRANSACTION_TYPE, joined from TRANSACTION_TYPE_ID on the
		// base table. STEREOTYPE refers to it, while AMOUNT refers to the base table.
		SourceTable base = saved.getExpandedTable().get(0);
		SourceTable codeTable = saved.getExpandedTable().get(1);
		assertEquals(base.getSourceTableId(), sourceOf.get("CFFACT.TRANSACTION.AMOUNT"));
		assertEquals("CFFACT.TRANSACTION_TYPE", codeTable.getTableQualifiedIdentifier());
		assertEquals("CFFACT.TRANSACTION.TRANSACTION_TYPE_ID", codeTable.getRemoteKeyColumnQualifiedIdentifier());
		assertEquals(base.getSourceTableId(), codeTable.getSourceTableReference());
		assertEquals(codeTable.getSourceTableId(), sourceOf.get("CFFACT.TRANSACTION_TYPE.STEREOTYPE"));

		// A second press finds nothing more to add, so the dialog shows only the everything-ok
		// text.
		assertEquals(Arrays.asList(Messages.validate_and_fix_everything_ok), pressFix());
	}

	@Test
	public void aMissingColumnInAChildArrayIsListedAsAnError() throws Exception
	{
		IFile file = newProject().getFile("Old_Party.cflo");
		file.create(getClass().getResourceAsStream("data/old_party.cflo"), true, null);
		BusinessObjectEditor editor = open(file);
		// Writable is turned on and the file saved, so the editor is clean before the button is
		// pressed.
		select(button(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.logicalObjectCreateable));
		editor.doSave(new NullProgressMonitor());

		List<String> shown = pressFix();
		// Only the error group and one error appear. The error starts with CFR0102E, names
		// ADDRESS.ADDRESS_ID and ends with the array name, and it leaves the editor clean.
		assertEquals(shown.toString(), 2, shown.size());
		assertEquals(Messages.validate_and_fix_error_group, shown.get(0));
		assertTrue(shown.get(1), shown.get(1).startsWith("CFR0102E: ") && shown.get(1).contains("column CFFACT.ADDRESS.ADDRESS_ID")
				&& shown.get(1).endsWith("(array addresses)"));
		assertFalse("nothing changed", editor.isDirty());
	}
}
