/*
 * Shows a resizable, scrolling dialog with one checkbox for each assessment context stereotype
 * from DataCache, prechecked for the stereotypes in the caller's list. Toggling a box only changes
 * a working list. On OK the caller's list is refilled in place from that working list, and Cancel
 * leaves it untouched, so the caller passes a mutable list and reads it back after the dialog
 * closes.
 */
package com.ibm.toolkit.datacache.ui;

import com.ibm.fci.dao.common.pojo.GenericTypePOJO;
import com.ibm.toolkit.ui.util.PageHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class FraudContextSelectionDialog extends Dialog {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme\n\nPID 5725-P56\n\n(C) Copyright Acme Corp. 2013, 2016  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n";

	// All the contexts that are checked.
	final List<String> selectedContextStereotypes = new ArrayList<String>();

	// The list of context stereotypes we started with.
	final List<String> originalContextStereotypes;

	/**
	 * The list is kept by reference, not copied, because okPressed writes the result back into it;
	 * it must be modifiable.
	 */
	public FraudContextSelectionDialog(Shell parentShell, List<String> originalContextStereotypes) {
		super(parentShell);
		this.originalContextStereotypes = originalContextStereotypes;
	}

	@Override
	public void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.fraud_context_selection_dialog_title);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);

		Composite holder = PageHelper.createComposite(composite, false);
		final ScrolledComposite dialogBody = PageHelper.createScrollingComposite(holder, false, true, false);

		StereotypeCache assessmentContexts = DataCache.getAssessmentContexts();

		final Composite contextList = PageHelper.createComposite(dialogBody, false);
		holder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Each stereotype gets a checkbox labelled with its record's name, and the listener adds
		// or removes that stereotype as the box is toggled.
		for (final String stereotype : assessmentContexts.getTypes()) {
			GenericTypePOJO context = assessmentContexts.getRecordForStereotype(stereotype);
			Button checkbox = PageHelper.createCheckbox(contextList, context.getName(), new SelectionListener() {

				@Override
				public void widgetSelected(SelectionEvent event) {
					Button button = (Button) event.widget;
					if (button.getSelection())
						selectedContextStereotypes.add(stereotype);
					else
						selectedContextStereotypes.remove(stereotype);
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent arg0) {
				}
			});

			// setSelection does not fire the selection listener, so prechecked stereotypes have to
			// be added to the working list here.
			checkbox.setSelection(originalContextStereotypes.contains(stereotype));
			if (checkbox.getSelection()) {
				selectedContextStereotypes.add(stereotype);
			}
		}

		PageHelper.packScrollingComposite(dialogBody, contextList);
		// Repacking on each resize keeps the scrolled content sized to the dialog's current size.
		dialogBody.addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event event) {
				PageHelper.repackScrollingComposite(dialogBody);
			}
		});
		return composite;
	}

	@Override
	protected void okPressed() {
		// Clearing and refilling, rather than assigning a new list, lets the caller's own
		// reference see the choice. The order is the prechecked stereotypes in cache order,
		// followed by later toggles.
		originalContextStereotypes.clear();
		originalContextStereotypes.addAll(selectedContextStereotypes);
		super.okPressed();
	}
}
