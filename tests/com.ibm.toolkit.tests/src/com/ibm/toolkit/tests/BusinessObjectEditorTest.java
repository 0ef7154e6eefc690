/*
 * Tests the New Business Object wizard and the editor on .cflo files by driving their widgets and
 * reading the written file back with LogicalObjectsHandler. The wizard test opens its dialog
 * without blocking so it can fill it in, then waits for the editor on the new file. The editor
 * tests open a party object from the Editors helpers, check what the editor shows, and check that
 * a save loads back with the change.
 */
package com.ibm.toolkit.tests;

import static com.ibm.toolkit.tests.Editors.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.toolkit.bo.editor.ui.BusinessObjectEditor;
import com.ibm.toolkit.bo.editor.ui.LogicalObjectsHandler;
import com.ibm.toolkit.bo.editor.ui.Messages;
import com.ibm.toolkit.bo.editor.ui.wizard.NewBusinessObjectWizard;
import com.ibm.toolkit.bo.xml.LogicalObjectDefinition;
import com.ibm.toolkit.bo.xml.LogicalObjectField;

/**
 * The New Business Object wizard (File > New, a project selected) and the Business Object editor of .cflo files.
 */
public class BusinessObjectEditorTest
{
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

	@Test
	public void newWizardWritesTheBusinessObjectIntoTheSelectedProjectAndOpensItInTheEditor() throws Exception
	{
		IProject project = newProject();
		// nanoTime makes the object and file name different on each run.
		String name = "WizardObject" + System.nanoTime();
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWizard wizard = workbench.getNewWizardRegistry().findWizard(NewBusinessObjectWizard.ID).createWizard();
		wizard.init(workbench, new StructuredSelection(project));
		WizardDialog dialog = new WizardDialog(workbench.getActiveWorkbenchWindow().getShell(), wizard);
		// Without this, open() would not return until the dialog closed, and the test could not
		// fill it in.
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell shell = dialog.getShell();

		((Text) UI.find(shell, c -> c instanceof Text)).setText(name);
		// Account is cleared and Party chosen, so the written core object is CFFACT.PARTY.
		button(shell, "Account").setSelection(false);
		select(button(shell, "Party"));
		select(button(shell, IDialogConstants.FINISH_LABEL));

		IFile file = project.getFile(name + ".cflo");
		// Finish opens the editor only later, so the test waits until the active editor's input is
		// exactly the new file.
		UI.spin(() -> page().getActiveEditor() != null && page().getActiveEditor().getEditorInput() instanceof IFileEditorInput
				&& file.equals(((IFileEditorInput) page().getActiveEditor().getEditorInput()).getFile()), 30000, "the editor on " + file);
		assertEquals(BusinessObjectEditor.ID, page().getActiveEditor().getSite().getId());
		LogicalObjectDefinition written = new LogicalObjectsHandler().loadLogicalObject(file);
		assertEquals(name, written.getLogicalObjectName());
		assertEquals("CFFACT.PARTY", written.getPrimaryObjectQualifiedIdentifier());
		// A new object starts with the single field OBJECT_ID.
		assertEquals(Arrays.asList("OBJECT_ID"), fieldNames(written));
	}

	@Test
	public void anExistingBusinessObjectOpensWithItsFieldsAndSourceTables() throws Exception
	{
		BusinessObjectEditor editor = open(partyObject(MORE_FIELDS));

		assertEquals("Party Test", editor.getPartName());
		// The fields tree is told apart from other trees by OBJECT_ID in its first row.
		Tree fields = (Tree) find(Tree.class, c -> ((Tree) c).getItemCount() > 0 && ((Tree) c).getItem(0).getText(0).equals("OBJECT_ID"));
		List<String> shown = new ArrayList<String>();
		for (TreeItem item : fields.getItems())
			shown.add(item.getText(0));
		assertEquals(Arrays.asList("OBJECT_ID", "PARTY_NAME", "PARTY_TYPE_NAME"), shown);

		List<String> expanded = new ArrayList<String>();
		for (TabItem item : ((TabFolder) find(TabFolder.class, c -> true)).getItems())
			expanded.add(item.getText());
		assertTrue(expanded.toString(), expanded.containsAll(Arrays.asList("CFFACT.PARTY", "CFFACT.PARTY_TYPE")));
		find(Table.class, c -> Arrays.stream(((Table) c).getItems()).anyMatch(item -> item.getText(0).equals("CFFACT.ADDRESS")));
		find(Combo.class, c -> ((Combo) c).getText().equals("Party"));
	}

	@Test
	public void savingAfterAChangeWritesXmlThatLoadsBackWithTheChange() throws Exception
	{
		IFile file = partyObject(MORE_FIELDS);
		BusinessObjectEditor editor = open(file);

		((Text) find(Text.class, c -> ((Text) c).getText().equals("Parties and their types"))).setText("Parties, changed");
		// Toggles the createable check box, the second change made before the save.
		select(button(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Messages.logicalObjectCreateable));
		assertTrue("dirty after the change", editor.isDirty());
		editor.doSave(new NullProgressMonitor());

		// A save clears the dirty state.
		assertTrue("saved", !editor.isDirty());
		LogicalObjectDefinition saved = new LogicalObjectsHandler().loadLogicalObject(file);
		assertEquals("Parties, changed", saved.getLogicalObjectDescription());
		assertTrue("writable", saved.isCreateable());
		assertEquals(Arrays.asList("OBJECT_ID", "PARTY_NAME", "PARTY_TYPE_NAME"), fieldNames(saved));
		// The fields and both expanded tables survive the save unchanged.
		assertEquals(2, saved.getExpandedTable().size());
	}

}
