/*
 * Builds the Toolkit preference page from field editors bound to the plug-in's preference store,
 * one per PreferenceInitializer key. The constructor attaches the store before createFieldEditors
 * runs, so each editor loads its value from that store and writes it back there when the page is
 * applied.
 */
package com.ibm.toolkit.preferences.ui;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Window > Preferences > Toolkit: the connection settings of the FCI server and of the CFDB.
 */
public class ToolkitPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage
{
	public static final String ID =                                         "com.ibm.toolkit.preferences.ui.ToolkitPreferencePage"; //$NON-NLS-1$


	public ToolkitPreferencePage()
	{
		// GRID lines up the labels and controls of all editors in shared columns.
		super(GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription(Messages.preferences_page_description);
	}


	@Override
	public void init(IWorkbench workbench)
	{
	}


	@Override
	protected void createFieldEditors()
	{
		// The order of these calls is the order of the rows on the page.
		addString(PreferenceInitializer.FCI_HOSTNAME, Messages.preferences_fci_hostname, false);
		IntegerFieldEditor port = new IntegerFieldEditor(PreferenceInitializer.FCI_PORT, Messages.preferences_fci_port, getFieldEditorParent());
		// A value outside 1 to 65535 marks the field invalid, and the page can't be saved until it
		// is back in range.
		port.setValidRange(1, 65535);
		addField(port);
		addString(PreferenceInitializer.FCI_USERNAME, Messages.preferences_fci_username, false);
		addString(PreferenceInitializer.FCI_PASSWORD, Messages.preferences_fci_password, true);
		addString(PreferenceInitializer.SECURITY_AUTH_URL, Messages.preferences_security_auth_url, false);
		addString(PreferenceInitializer.SECURITY_AUTH_USERNAME, Messages.preferences_security_auth_username, false);
		addString(PreferenceInitializer.SECURITY_AUTH_PASSWORD, Messages.preferences_security_auth_password, true);
		addString(PreferenceInitializer.FCI_UNIVERSAL_JKS_FILE, Messages.preferences_fci_universal_jks_file, false);
		addString(PreferenceInitializer.SOURCE_DB_URL, Messages.preferences_source_db_url, false);
		addString(PreferenceInitializer.SOURCE_DB_USER, Messages.preferences_source_db_user, false);
		addString(PreferenceInitializer.SOURCE_DB_PASSWORD, Messages.preferences_source_db_password, true);
		addField(new BooleanFieldEditor(PreferenceInitializer.AUTOFETCH_METADATA, Messages.preferences_autofetch_metadata, getFieldEditorParent()));
	}


	/**
	 * Adds a text editor for key. When password is true, typed characters show as asterisks.
	 */
	private void addString(String key, String label, boolean password)
	{
		StringFieldEditor editor = new StringFieldEditor(key, label, getFieldEditorParent());
		if (password)
		{
			// Passing the same parent the editor was built with returns the text field the
			// constructor already created.
			editor.getTextControl(getFieldEditorParent()).setEchoChar('*');
		}
		addField(editor);
	}
}
