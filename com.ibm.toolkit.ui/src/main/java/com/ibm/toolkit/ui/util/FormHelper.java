/*
 * Wraps one Eclipse Forms FormToolkit and uses it to create forms, sections, composites, trees,
 * labels, text fields and buttons, so they get the toolkit's form styling. Each instance builds
 * its toolkit from the Display passed to the constructor. Every factory method goes through that
 * toolkit, so all widgets made by one helper share it. Overloads fill in defaults and delegate to
 * the fullest variant. Composites get a GridLayout and, where the parent's layout type is
 * recognised, matching layout data so they fill the space they are offered.
 */
package com.ibm.toolkit.ui.util;

import com.ibm.toolkit.Constants;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class FormHelper {

	public static final String COPYRIGHT =
		"\n\nLicensed Materials - Property of Acme\n\nPID 5725-P56\n\n(C) Copyright Acme Corp. 2013, 2016  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n";

	// Form Toolkit
	private final FormToolkit toolkit;

	/*
	 * Define FormHelper
	 */
	public FormHelper(Display display) {
		super();
		// The toolkit takes its styling from this Display and is kept for the helper's lifetime;
		// every widget this helper creates comes from it.
		toolkit = new FormToolkit(display);
	}

	/*
	 * Create a form
	 */
	public ScrolledForm createScrolledForm(Composite parent, int columns) {
		return createScrolledForm(parent, null, columns);
	}

	public ScrolledForm createScrolledForm(Composite parent, String title, int columns) {
		// The GridLayout goes on the form's body rather than the form itself, because children are
		// added to getBody(); a null title skips setText.
		ScrolledForm result = toolkit.createScrolledForm(parent);
		GridLayout layout = new GridLayout();
		layout.numColumns = columns;
		result.getBody().setLayout(layout);
		if (title != null) {
			result.setText(title);
		}
		return result;
	}

	/*
	 * Create a section
	 */
	public Section createSection(Composite parent) {
		return createSection(parent, null, null, true, true);
	}

	public Section createSection(Composite parent, String title) {
		return createSection(parent, title, null, true, true);
	}

	public Section createSection(Composite parent, String title, String description,
			boolean withTwistie, boolean expanded) {
		Section result = null;
		// Style bits are OR-ed together from the arguments. For example, title "Users",
		// description null, withTwistie true and expanded false give TITLE_BAR | TWISTIE, a
		// collapsible section that starts collapsed. The one- and two-argument overloads pass
		// true, true, so their sections have a twistie and start expanded.
		int style = 0;
		if (title != null) {
			style = style | Section.TITLE_BAR;
		}
		if (description != null) {
			style = style | Section.DESCRIPTION;
		}
		if (withTwistie) {
			style = style | Section.TWISTIE;
		}
		if (expanded) {
			style = style | Section.EXPANDED;
		}
		result = toolkit.createSection(parent, style);
		// Text and description are set only when given, matching the style bits chosen above.
		if (title != null) {
			result.setText(title);
		}
		if (description != null) {
			result.setDescription(description);
		}
		return result;
	}

	/*
	 * Create a composite
	 */

	public Composite createComposite(Composite parent, boolean border) {
		return createComposite(parent, border, 0);
	}

	public Composite createComposite(Composite parent, int columns) {
		return createComposite(parent, false, columns);
	}

	public Composite createComposite(Composite parent, boolean border, int columns) {
		int style = (border) ? SWT.BORDER : SWT.NONE;
		Composite composite = toolkit.createComposite(parent, style);
		GridLayout layout = new GridLayout();
		// Zero or negative columns keep the GridLayout's default column count; the boolean
		// overload passes 0.
		if (columns > 0) {
			layout.numColumns = columns;
		}
		composite.setLayout(layout);

		// The layout data is matched to the parent's layout type so the composite fills and grabs
		// space in both directions; under any other layout it gets no layout data.
		if (parent.getLayout() instanceof TableWrapLayout) {
			TableWrapData data = new TableWrapData(TableWrapData.FILL_GRAB);
			composite.setLayoutData(data);
		} else if (parent.getLayout() instanceof GridLayout) {
			GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
			composite.setLayoutData(data);
		}

		return composite;
	}

	public Tree createTree(Composite parent, int style) {
		return toolkit.createTree(parent, style);
	}

	/*
	 * Create labels
	 */
	public Label createSimpleLabel(Composite parent, String label) {
		Label result = null;

		result = toolkit.createLabel(parent, label);

		return result;
	}

	/*
	 * Create text entry
	 */
	public Text createTextEntry(Composite parent, String textLabel, String defaultValue) {
		return createTextEntry(parent, textLabel, defaultValue, -1);
	}

	public Text createTextEntry(Composite parent, String textLabel, String defaultValue,
			int height) {
		Text result = null;

		// The wrapper composite holds the optional label and the text side by side: two columns
		// with a label, one without.
		final Composite composite = createComposite(parent, (textLabel != null) ? 2 : 1);
		// A null default becomes Constants.EMPTY_STRING before it is set.
		String value = (defaultValue != null) ? defaultValue : Constants.EMPTY_STRING;
		GridLayout compositeGridLayout = new GridLayout();
		compositeGridLayout.numColumns = (textLabel != null) ? 2 : 1;
		composite.setLayout(compositeGridLayout);

		if (textLabel != null) {
			// Add label
			final Label label = createSimpleLabel(composite, textLabel);
			final GridData labelGridData = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
			label.setLayoutData(labelGridData);
		}
		// A positive height adds SWT.WRAP here and a matching heightHint below; the three-argument
		// overload passes -1, which gives a single-line field.
		result = toolkit.createText(composite, "", SWT.BORDER
				| ((height > 0) ? SWT.WRAP : 0));
		result.setText(value);
		final GridData textGridData = new GridData(SWT.BEGINNING, GridData.CENTER, true, false);
		if (height > 0) {
			textGridData.heightHint = height;
		}
		result.setLayoutData(textGridData);
		// The font comes from the caller's parent, not from the wrapper composite.
		result.setFont(parent.getFont());

		return result;
	}

	/*
	 * Create a button
	 */
	public Button createButton(Composite parent, int style, String label, SelectionListener listener) {
		Button result = null;

		result = toolkit.createButton(parent, label, style);
		// The listener is optional; null adds none.
		if (listener != null) {
			result.addSelectionListener(listener);
		}

		return result;
	}

}
