/*
 * Drives the View Business Object Instances dialog through its command over two business objects,
 * one on CFFACT.PARTY and one on CFFACT.ACCOUNT, which are registered before any test. Each test
 * hands its steps to inTheViewer, which checks the dialog title, runs the steps and rethrows
 * whatever they threw. The steps select a type in the combo, press buttons found by their Messages
 * label, and read the result tree through ids. The first test pages through the parties in pages
 * of five, and the second fetches one instance by its id and checks the data URL text.
 */
package com.ibm.toolkit.tests;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.fci.dao.common.pojo.GenericTypePOJO;
import com.ibm.toolkit.bo.utt.ui.Messages;
import com.ibm.toolkit.bo.utt.ui.ViewBusinessObjectInstancesCommandHandler;
import com.ibm.toolkit.datacache.ui.DataCache;
import com.ibm.toolkit.datacache.ui.FCIRESTClient;
import com.ibm.toolkit.preferences.ui.PreferenceUtility;

/**
 * View Business Object Instances, opened as the toolkit menu opens it, over business objects registered with the
 * server stand-in: one over CFFACT.PARTY (12 rows, more than a page of 5) and one over CFFACT.ACCOUNT.
 */
public class BusinessObjectInstanceViewerTest
{
	/**
	 * The current time gives each run a name that no earlier run used; ACCOUNTS shares the same
	 * suffix.
	 */
	private static final String PARTIES = "ViewerParty" + System.currentTimeMillis();
	private static final String ACCOUNTS = PARTIES + "Account";

	@BeforeClass
	public static void registerBusinessObjects() throws Exception
	{
		// StandIns.start comes first because register sends its PUT to
		// PreferenceUtility.getServerEndpoint(). The logical object types are refreshed after both
		// PUTs, so the cache holds the two names that pick looks up in the combo.
		StandIns.start();
		register(PARTIES, "CFFACT.PARTY", "PARTY_ID", "party");
		register(ACCOUNTS, "CFFACT.ACCOUNT", "ACCOUNT_ID", "account");
		DataCache.getLogicalObjectTypes().refresh();
	}

	private static void register(String name, String table, String key, String type) throws Exception
	{
		// The JSON is built by joining strings, so name, table and key must contain no quote or
		// backslash. The one column maps logical field id to the key column, and that id row is
		// the one ids reads. For example, register(PARTIES, "CFFACT.PARTY", "PARTY_ID", "party")
		// gives the columns [{logicalField id, physicalField PARTY_ID}].
		String json = "{\"logicalObjectName\": \"" + name + "\", \"tableName\": \"" + table + "\", \"tableKeyId\": \"" + key
				+ "\", \"cfObjectStereoType\": \"" + type + "\", \"definition\": {\"columns\": [{\"logicalField\": \"id\", "
				+ "\"physicalField\": \"" + key + "\"}]}}";
		// The stereotype goes both into the body and into the object_type query parameter.
		new FCIRESTClient().issueRESTPUT(PreferenceUtility.getServerEndpoint()
				+ "ibm/fci/platform/logical_object/definition?object_type=" + type, json, GenericTypePOJO.class);
	}

	/** Runs View Business Object Instances through its command and the steps on its dialog, rethrowing their failure. */
	private static void inTheViewer(Consumer<Shell> steps) throws Throwable
	{
		// These are one-element arrays because a lambda can only capture effectively final locals.
		// The callback writes them, and this method reads them after the command returns.
		Throwable[] failure = new Throwable[1];
		boolean[] done = new boolean[1];
		// Any Throwable, assertion failures included, is stored instead of thrown, and done is set
		// in either case.
		UI.whenDialogOpens(shell -> {
			try
			{
				assertEquals(Messages.dialog_logical_object_instance_viewer_title, shell.getText());
				steps.accept(shell);
			}
			catch (Throwable t)
			{
				failure[0] = t;
			}
			done[0] = true;
		});
		// A stored failure is rethrown first, so its own message reaches JUnit. If done is still
		// false, the steps never ran.
		UI.executeCommand(ViewBusinessObjectInstancesCommandHandler.ID);
		if (failure[0] != null)
			throw failure[0];
		assertTrue("the dialog opened", done[0]);
	}

	private static Button button(Shell shell, String label)
	{
		return (Button) UI.find(shell, c -> c instanceof Button && ((Button) c).getText().equals(label));
	}

	private static void click(Shell shell, String label)
	{
		// This fires the Selection listeners directly with a null event and does not check the
		// enabled state, so the tests assert isEnabled on their own.
		button(shell, label).notifyListeners(SWT.Selection, null);
	}

	private static void pick(Shell shell, String type)
	{
		Combo combo = (Combo) UI.find(shell, c -> c instanceof Combo);
		// For a name that is not among the items, indexOf returns -1, and select(-1) leaves the
		// selection as it was.
		combo.select(combo.indexOf(type));
	}

	/** The ids the formatted result shows, one column per instance. */
	private static String[] ids(Shell shell)
	{
		// Each row is a field and each column after the first is an instance. With ids 1 to 5 the
		// tree has six columns, result has length five, and cell i+1 of the id row fills
		// result[i]. When there is no id row the result is empty, which the by-id test expects
		// after a rejected fetch.
		Tree tree = (Tree) UI.find(shell, c -> c instanceof Tree);
		for (TreeItem row : tree.getItems())
			if (row.getText(0).equals("id"))
			{
				String[] result = new String[tree.getColumnCount() - 1];
				for (int i = 0; i < result.length; i++)
					result[i] = row.getText(i + 1);
				return result;
			}
		return new String[0];
	}

	@Test
	public void browsingPagesThroughTheInstancesOfTheTypeBrowsed() throws Throwable
	{
		String next = Messages.dialog_logical_object_instance_viewer_result_next_button_label;
		String previous = Messages.dialog_logical_object_instance_viewer_result_previous_button_label;
		inTheViewer(shell -> {
			// The first fetch shows ids 1 to 5 of the 12 rows, with Next enabled and Previous
			// disabled on the first page.
			pick(shell, PARTIES);
			click(shell, Messages.dialog_logical_object_instance_viewer_request_fetch_button_label);
			assertArrayEquals(new String[] { "1", "2", "3", "4", "5" }, ids(shell));
			assertTrue(button(shell, next).isEnabled());
			assertFalse(button(shell, previous).isEnabled());

			click(shell, next);
			assertArrayEquals(new String[] { "6", "7", "8", "9", "10" }, ids(shell));
			assertTrue(button(shell, previous).isEnabled());
			click(shell, previous);
			assertArrayEquals(new String[] { "1", "2", "3", "4", "5" }, ids(shell));

			// picking another type does not change the type being browsed
			click(shell, next);
			// After Next shows ids 6 to 10, ACCOUNTS is picked but not fetched. Next therefore
			// keeps paging PARTIES, shows 11 and 12 (the last two of 12), and then turns off.
			pick(shell, ACCOUNTS);
			click(shell, next);
			assertArrayEquals(new String[] { "11", "12" }, ids(shell));
			assertFalse(button(shell, next).isEnabled());
		});
	}

	@Test
	public void fetchingAnInstanceById() throws Throwable
	{
		inTheViewer(shell -> {
			pick(shell, PARTIES);
			// setSelection changes the radio states without sending Selection events.
			button(shell, Messages.dialog_logical_object_instance_viewer_request_instance_id).setSelection(true);
			button(shell, Messages.dialog_logical_object_instance_viewer_request_browse_size).setSelection(false);
			// The id field is the one editable Text. The data URL is the read-only Text without
			// SWT.WRAP, which sets it apart from a wrapped read-only text.
			Text id = (Text) UI.find(shell, c -> c instanceof Text && ((Text) c).getEditable());
			Text dataUrl = (Text) UI.find(shell, c -> c instanceof Text && !((Text) c).getEditable() && (c.getStyle() & SWT.WRAP) == 0);

			// With a non-numeric id, the whole id text ends up selected after the fetch, the data
			// URL stays empty and no instance column appears.
			id.setText("seven");
			click(shell, Messages.dialog_logical_object_instance_viewer_request_fetch_button_label);
			assertEquals("seven", id.getSelectionText());
			assertEquals("", dataUrl.getText());
			assertEquals(0, ids(shell).length);

			// A numeric id gives one column, 7, and a data URL on the server endpoint that carries
			// lob_id_csv_list=7 followed by another parameter.
			id.setText("7");
			click(shell, Messages.dialog_logical_object_instance_viewer_request_fetch_button_label);
			assertArrayEquals(new String[] { "7" }, ids(shell));
			assertTrue(dataUrl.getText(), dataUrl.getText().startsWith(PreferenceUtility.getServerEndpoint())
					&& dataUrl.getText().contains("lob_id_csv_list=7&"));
		});
	}
}
