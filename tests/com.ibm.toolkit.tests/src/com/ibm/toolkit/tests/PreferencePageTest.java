/*
 * Opens the Toolkit preference page without blocking, types a host, a port and a sign-in URL into
 * the fields beside their labels, presses OK, then reads the values back through
 * PreferenceUtility. The four keys are saved before each test and restored after it, so the test
 * leaves the workspace settings as it found them.
 */
package com.ibm.toolkit.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.toolkit.preferences.ui.Activator;
import com.ibm.toolkit.preferences.ui.Messages;
import com.ibm.toolkit.preferences.ui.PreferenceUtility;
import com.ibm.toolkit.preferences.ui.ToolkitPreferencePage;

/**
 * Window > Preferences > Toolkit: what a user enters on the page is what PreferenceUtility hands the toolkit.
 */
public class PreferencePageTest
{
	/**
	 * The keys saved before and restored after each test; the test writes the first three and
	 * resets the last.
	 */
	private static final String[] KEYS = { "fciHostname", "fciPort", "securityAuthURL", "fciUniversalJKSFile" };
	private final Map<String, String> saved = new HashMap<String, String>();
	private final IPreferenceStore store = Activator.getDefault().getPreferenceStore();

	@Before
	public void saveSettings()
	{
		for (String key : KEYS)
			saved.put(key, store.isDefault(key) ? null : store.getString(key));
		// With the JKS file at its default, the last assertion can expect the "setting required"
		// message.
		store.setToDefault("fciUniversalJKSFile");
	}

	@After
	public void restoreSettings()
	{
		for (String key : KEYS)
			if (saved.get(key) == null)
				store.setToDefault(key);
			else
				store.setValue(key, saved.get(key));
	}

	@Test
	public void enteredSettingsReachTheToolkit()
	{
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, ToolkitPreferencePage.ID, null, null);
		// Non-blocking, so open() returns and the test can fill in the page while the dialog is
		// up.
		dialog.setBlockOnOpen(false);
		dialog.open();
		type(dialog.getShell(), Messages.preferences_fci_hostname, "fci.example.com");
		type(dialog.getShell(), Messages.preferences_fci_port, "9444");
		type(dialog.getShell(), Messages.preferences_security_auth_url, "https://signin.example.com:9445/");
		// Finds OK by the button id stored in its data, not by its label text.
		Control ok = UI.find(dialog.getShell(), c -> Integer.valueOf(IDialogConstants.OK_ID).equals(c.getData()));
		ok.notifyListeners(SWT.Selection, new Event());
		// A closed dialog has no shell, so null shows that pressing OK closed it.
		assertNull("the dialog closed", dialog.getShell());

		assertEquals("https://fci.example.com:9444/", PreferenceUtility.getServerEndpoint());
		assertEquals("https://signin.example.com:9445/", PreferenceUtility.getSecurityAuthURL());
		assertEquals(Messages.preferences_setting_required, PreferenceUtility.getFCIUniversalJKSFile());
	}

	/** Types the value into the text field that follows the label. */
	private static void type(Composite root, String label, String value)
	{
		Control labelControl = UI.find(root, c -> c instanceof Label && label.equals(((Label) c).getText()));
		assertNotNull("a field labelled " + label, labelControl);
		// The text field must be the sibling right after its label in the same parent; if the
		// label were the last child, the index would fall outside the array.
		Control[] siblings = labelControl.getParent().getChildren();
		((Text) siblings[Arrays.asList(siblings).indexOf(labelControl) + 1]).setText(value);
	}
}
