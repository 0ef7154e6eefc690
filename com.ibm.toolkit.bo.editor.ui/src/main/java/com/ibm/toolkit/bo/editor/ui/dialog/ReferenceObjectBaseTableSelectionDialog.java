/*
 * Lets the user pick a base table column through three cascading read-only combos for schema,
 * table and column, fed from the metadata cache. Only the schema combo is filled at creation.
 * Choosing a schema or table refills the next combo through inherited helpers and clears any
 * chosen column. Choosing a column stores its metadata element, which getBaseTableColumnPojo
 * returns after the dialog closes. After each selection the OK button is re-checked, and it is
 * enabled only when all three combos have a selection.
 */
package com.ibm.toolkit.bo.editor.ui.dialog;

import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.toolkit.bo.editor.ui.Activator;
import com.ibm.toolkit.bo.editor.ui.BusinessObjectEditorPage;
import com.ibm.toolkit.bo.editor.ui.Messages;
import com.ibm.toolkit.datacache.ui.DataCache;
import com.ibm.toolkit.datacache.ui.MetadataCache;
import com.ibm.toolkit.ui.util.PageHelper;

import java.util.Collection;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ReferenceObjectBaseTableSelectionDialog extends AbstractLogicalObjectEditorDialog implements SelectionListener

{
	public static final String COPYRIGHT =
	      "\n\nLicensed Materials - Property of Acme Vendor\n\n" + "PID 5725-P56\n\n" //$NON-NLS-1$
	      + "(C) Copyright Acme Vendor 2013, 2016  All Rights Reserved\n\n" //$NON-NLS-1$
	      + "US Government Users Restricted Rights - Use, duplication or\n" //$NON-NLS-1$
	      + "disclosure restricted by GSA ADP Schedule Contract with\n" //$NON-NLS-1$
	      + "Acme Vendor.\n\n"; //$NON-NLS-1$

	/**
	 * Reset to null whenever the schema or table changes, so it never refers to a column of an
	 * earlier table.
	 */
	private MetadataElementPOJO baseTableColumnPojo;

	private Combo baseTableSchemaCombo;
	private Combo baseTableTableCombo;
	private Combo baseTableColumnCombo;
	private Button okButton;

	public ReferenceObjectBaseTableSelectionDialog(Shell parentShell, BusinessObjectEditorPage logicalObjectEditorPage)
	{
		super(parentShell, logicalObjectEditorPage);
		// Adds title, close, minimize, maximize and resize decorations, so the dialog can be
		// resized.
		setShellStyle(getShellStyle() | SWT.TITLE | SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.RESIZE);
	}

	@Override
	protected Control createButtonBar(Composite parent)
	{
		Control result = super.createButtonBar(parent);

		okButton = getButton(IDialogConstants.OK_ID);
		okButton.setEnabled(false);

		return result;
	}

	@Override
	public void configureShell(Shell shell)
	{
		shell.setText(Messages.referencedObjectBaseTableSelectionDlg_title);
		super.configureShell(shell);
	}

	public MetadataElementPOJO getBaseTableColumnPojo()
	{
		return baseTableColumnPojo;
	}

	private void createNewLinkedTableSelection(Composite parent)
	{
		Composite composite = PageHelper.createGroup(parent, Messages.referencedObjectBaseTableSelectionDlg_baseLinkedTable_group,
				3);

		MetadataCache metadataCache = DataCache.getMetadataCache();
		Collection<MetadataElementPOJO> schemaList = metadataCache.getSchemas();

		PageHelper.createSimpleLabel(composite, Messages.referencedObjectBaseTableSelectionDlg_baseLinkedTable_schema);
		PageHelper.createSimpleLabel(composite, Messages.referencedObjectBaseTableSelectionDlg_baseLinkedTable_table);
		PageHelper.createSimpleLabel(composite, Messages.referencedObjectBaseTableSelectionDlg_baseLinkedTable_column);

		// All three combos start from the inherited empty list and use this dialog as their
		// selection listener.
		baseTableSchemaCombo = PageHelper.createCombo(composite, SWT.DROP_DOWN | SWT.READ_ONLY, EMPTY_LIST, this);
		baseTableTableCombo = PageHelper.createCombo(composite, SWT.DROP_DOWN | SWT.READ_ONLY, EMPTY_LIST, this);
		baseTableColumnCombo = PageHelper.createCombo(composite, SWT.DROP_DOWN | SWT.READ_ONLY, EMPTY_LIST, this);

		for (MetadataElementPOJO schema : schemaList)
		{
			String qi = schema.getQualified_identifier();
			baseTableSchemaCombo.add(qi);
			// Stores each identifier as widget data keyed by its own displayed text, so the shown
			// text can be used to look it up.
			baseTableSchemaCombo.setData(qi, qi);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite) super.createDialogArea(parent);

		Display display = parent.getDisplay();
		Rectangle displaySize = display.getBounds();

		GridData compositeGridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		// Example: on a 1920-pixel-wide display the dialog area asks for 960 pixels.
		compositeGridData.widthHint = displaySize.width / 2;

		// Gives the parent a GridLayout, so the GridData set on the composite takes effect.
		parent.setLayout(new GridLayout());
		composite.setLayoutData(compositeGridData);

		Label instructions = PageHelper.createLongLabel(composite,
				Messages.referencedObjectBaseTableSelectionDlg_instructions);
		GridData instructionsGridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		instructions.setLayoutData(instructionsGridData);

		createNewLinkedTableSelection(composite);

		return composite;
	}

	private void validateDialogSettings()
	{
		// All three levels must be selected; an emptied combo counts as no selection.
		boolean isOk = comboHasSelection(baseTableSchemaCombo) && comboHasSelection(baseTableTableCombo)
				&& comboHasSelection(baseTableColumnCombo);

		okButton.setEnabled(isOk);
	}

	@Override
	protected MetadataElementPOJO findStereotypeColumnForCodeTable(MetadataElementPOJO table)
	{
		MetadataElementPOJO result = null;

		Collection<MetadataElementPOJO> children = table.getChildren();
		for (MetadataElementPOJO child : children)
		{
			if (Messages.dialogs_stereotypeColumnName.equalsIgnoreCase(child.getName()))
			{
				result = child;
			}
		}
		return result;
	}

	public void widgetSelected(SelectionEvent event)
	{
		if (event.widget == baseTableSchemaCombo)
		{
			// The old columns belong to a table of the previous schema, so they are cleared before
			// the table combo is refilled.
			baseTableColumnCombo.removeAll();
			updateChildComboBasedOnParent(baseTableSchemaCombo, baseTableTableCombo, false);
			baseTableColumnPojo = null;
			Activator.info("baseTableSchemaCombo");
		}
		else if (event.widget == baseTableTableCombo)
		{
			updateChildComboBasedOnParent(baseTableTableCombo, baseTableColumnCombo, false);			
			baseTableColumnPojo = null;
			Activator.info("baseTableTableCombo");
		}
		else if (event.widget == baseTableColumnCombo)
		{
			baseTableColumnPojo = getMetadataFromCombo(baseTableColumnCombo);
			Activator.info("baseTableColumnCombo",	baseTableColumnPojo != null ? 	baseTableColumnPojo.getQualified_identifier() : "null");
		}

		// Runs after every branch; after a schema change the emptied column combo keeps OK
		// disabled.
		validateDialogSettings();
	}

	public void widgetDefaultSelected(SelectionEvent e)
	{
		// do nothing
	}

	public void handleEvent(Event event)
	{
		// do nothing
	}
}
