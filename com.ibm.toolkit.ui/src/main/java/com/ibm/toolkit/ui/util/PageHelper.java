/*
 * Static factory and update methods for plain SWT and JFace widgets. Many factories attach
 * GridData only when the parent uses a GridLayout, so callers under other layouts must set layout
 * data themselves. Overloads supply defaults and delegate to the fullest variant. Scrolled
 * composites take two steps: packScrollingComposite sets the content, then
 * repackScrollingComposite sizes the area against the parent's bounds and margins; the repack step
 * can be called again on its own once content exists. The update*WhenDifferent methods push values
 * into existing controls and touch a control only when its value or enabled state actually
 * changes.
 */
package com.ibm.toolkit.ui.util;

import com.ibm.toolkit.Constants;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public final class PageHelper {

	/**
	 * The width hint for composites created with width true and altWidth false.
	 */
	private static final int SIZING_TEXT_FIELD_WIDTH = 250;
	/**
	 * A narrower width hint, used only when both width and altWidth are true.
	 */
	private static final int SIZING_SPINNER_CONTROL_WIDTH = 100;
	/**
	 * The list heightHint used by the createList overload that takes no height.
	 */
	private static final int SIZING_LIST_HEIGHT = 50;

	/**
	 * The constructor is private because the class holds only static methods.
	 */
	private PageHelper() {
	}

	/*
	 * Create composite
	 */

	public static Composite createComposite(Composite parent, boolean border) {
		return createComposite(parent, border, false, false, 0);
	}

	public static Composite createComposite(Composite parent, boolean border, boolean width) {
		return createComposite(parent, border, width, false, 0);
	}

	public static Composite createComposite(Composite parent, int columns) {
		return createComposite(parent, false, false, false, columns);
	}

	public static Composite createComposite(Composite parent, boolean border, boolean width,
			int columns) {
		return createComposite(parent, border, width, false, columns);
	}

	public static Composite createComposite(Composite parent, boolean border, boolean width,
			boolean altWidth, int columns) {

		int style = (border) ? SWT.BORDER : SWT.NONE;
		Composite composite = new Composite(parent, style);
		GridLayout layout = new GridLayout();
		// Non-positive columns keep the GridLayout's default column count.
		if (columns > 0) {
			layout.numColumns = columns;
		}
		composite.setLayout(layout);

		// GridData is added only under a GridLayout parent, and it always fills horizontally. The
		// flags choose the hint: width true with altWidth false gives widthHint 250, both true
		// give 100, and width false gives no hint. altWidth on its own therefore has no effect.
		if (parent.getLayout() instanceof GridLayout) {
			final GridData data = new GridData(GridData.FILL_HORIZONTAL);
			if (width && altWidth) {
				data.widthHint = SIZING_SPINNER_CONTROL_WIDTH;
			} else if (width) {
				data.widthHint = SIZING_TEXT_FIELD_WIDTH;
			}
			composite.setLayoutData(data);
		}

		return composite;
	}

	/*
	 * Create group
	 */
	public static Group createGroup(Composite parent, String title) {
		return createGroup(parent, SWT.NONE, title, 0);
	}

	public static Group createGroup(Composite parent, String title, int columns) {
		return createGroup(parent, SWT.NONE, title, columns);
	}

	public static Group createGroup(Composite parent, int style, String title, int columns) {
		Group composite = new Group(parent, style);
		GridLayout layout = new GridLayout();
		if (columns > 0) {
			layout.numColumns = columns;
		}
		composite.setLayout(layout);

		// Group.setText rejects null, so callers must pass a non-null title.
		composite.setText(title);

		if (parent.getLayout() instanceof GridLayout) {
			final GridData data = new GridData(GridData.FILL_HORIZONTAL);
			composite.setLayoutData(data);
		}
		return composite;
	}

	/*
	 * Scrolling composite
	 */
	public static ScrolledComposite createScrollingComposite(Composite parent, boolean border,
			boolean verticalScroll, boolean horizontalScroll) {
		// The style bits come from the three flags. For example, border false, vertical true and
		// horizontal false give V_SCROLL only.
		int style = (border ? SWT.BORDER : SWT.NONE) | (verticalScroll ? SWT.V_SCROLL : SWT.NONE)
				| (horizontalScroll ? SWT.H_SCROLL : SWT.NONE);
		ScrolledComposite composite = new ScrolledComposite(parent, style);

		composite.setLayout(new FillLayout(SWT.VERTICAL));
		composite.setLayoutData(null);
		// With expansion on in both directions, the content fills the viewport whenever it is
		// smaller than the area. Scroll bars appear only once the area shrinks below the minimum
		// size that repackScrollingComposite sets.
		composite.setExpandHorizontal(true);
		composite.setExpandVertical(true);

		return composite;
	}

	public static void packScrollingComposite(Composite scrollingArea, Control onlyChild) {
		// Any other Composite is ignored. The cast makes the call resolve to the ScrolledComposite
		// overload, so this method does not call itself.
		if (scrollingArea instanceof ScrolledComposite) {
			packScrollingComposite((ScrolledComposite) scrollingArea, onlyChild);
		}
	}

	/**
	 * A Scrolled composite is a bit more tricky piece, as you cannot use a grid
	 * layout and must call setMinSize on the parent composite to keep it from
	 * shrinking to the default of about 4 pixels.
	 * 
	 * A ScrolledComposite presents a problem if you want to keep the vertical
	 * scroll bar and give the children the entire width of the outer container,
	 * i.e. retain horizontal space that includes the bar. You can do an
	 * expandHorizontal setting, but then you lose the horizontal scroll for
	 * really large contents sizes - even if they don't fit well within the
	 * parent container.
	 * 
	 * @param scrollingArea
	 * @param onlyChild
	 */
	public static void packScrollingComposite(ScrolledComposite scrollingArea, Control onlyChild) {
		// Set control
		scrollingArea.setExpandHorizontal(true);
		scrollingArea.setExpandVertical(true);
		// The content must be set before repacking, because the repack reads it back with
		// getContent.
		scrollingArea.setContent(onlyChild);
		PageHelper.repackScrollingComposite(scrollingArea);
	}

	public static void repackScrollingComposite(Composite scrollingArea) {
		// Only scrolled composites are repacked
		if (scrollingArea instanceof ScrolledComposite) {
			repackScrollingComposite((ScrolledComposite) scrollingArea);
		}
	}

	public static void repackScrollingComposite(ScrolledComposite scrollingArea) {
		// Set size
		Control onlyChild = scrollingArea.getContent();
		// The child's unconstrained preferred size becomes the minimum size, so scrolling starts
		// once the area is smaller than this.
		Point childSize = onlyChild.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Composite parent = scrollingArea.getParent();
		Rectangle parentSize = parent.getBounds();
		Point margins = getCompositeMarginSpacings(parent);
		// Each axis is capped at the smaller of the parent's bounds less its margins and the
		// child's size. For example, a 400x300 parent with margins (4,4) and a 600x200 child gives
		// a 396x200 area with a 600x200 minimum, so the content scrolls horizontally if the style
		// allows it.
		Point scrollingAreaSize = new Point(Math.min(parentSize.width - margins.x, childSize.x),
				Math.min(parentSize.height - margins.y, childSize.y));

		scrollingArea.setMinSize(childSize);
		scrollingArea.setSize(scrollingAreaSize);
	}

	/**
	 * Adds the two opposite margins that the layout declares on each axis, then adds 4 per axis.
	 * An unlisted layout type, or no layout at all, counts as 5 before the extra 4 is added.
	 */
	private static Point getCompositeMarginSpacings(Composite composite) {
		int x;
		int y;
		final Layout compositeLayout = composite.getLayout();

		if (compositeLayout instanceof GridLayout) {
			final GridLayout layout = (GridLayout) compositeLayout;
			x = layout.marginLeft + layout.marginRight;
			y = layout.marginTop + layout.marginBottom;
		} else if (compositeLayout instanceof TableWrapLayout) {
			final TableWrapLayout layout = (TableWrapLayout) compositeLayout;
			x = layout.leftMargin + layout.rightMargin;
			y = layout.topMargin + layout.bottomMargin;

		} else if (compositeLayout instanceof RowLayout) {
			final RowLayout layout = (RowLayout) compositeLayout;
			x = layout.marginLeft + layout.marginRight;
			y = layout.marginTop + layout.marginBottom;

		} else if (compositeLayout instanceof FillLayout) {
			final FillLayout layout = (FillLayout) compositeLayout;
			// FillLayout has one margin per axis that applies to both sides, hence the doubling.
			// For example, marginWidth 3 and marginHeight 2 give (6,4), and (10,8) after the extra
			// 4.
			x = layout.marginWidth * 2;
			y = layout.marginHeight * 2;

		} else if (compositeLayout instanceof FormLayout) {
			final FormLayout layout = (FormLayout) compositeLayout;
			x = layout.marginLeft + layout.marginRight;
			y = layout.marginTop + layout.marginBottom;

		} else {
			// default
			x = 5;
			y = 5;
		}

		// add a fudge factor or a little room for a line border
		x = x + 4;
		y = y + 4;

		return new Point(x, y);
	}

	/*
	 * Create label
	 */
	public static Label createSimpleLabel(Composite parent, String labelValue) {
		// Label.setText rejects null, so labelValue must not be null.
		final Label label = new Label(parent, SWT.NONE);
		label.setText(labelValue);
		return label;
	}

	public static Label createLongLabel(Composite parent, String labelValue) {
		Layout parentLayout = parent.getLayout();
		// SWT.WRAP together with GridData that fills and grabs horizontally lets long text wrap at
		// the available width; under other layouts no data is set here.
		final Label label = new Label(parent, SWT.WRAP);
		label.setText(labelValue);
		if (parentLayout instanceof GridLayout) {
			final GridData data = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
			label.setLayoutData(data);
		}

		return label;
	}

	/*
	 * Update controls only when the value differs
	 */
	public static void updateTextWhenDifferent(Text text, String value, boolean enabled) {
		// Null maps to Constants.EMPTY_STRING, so the comparison below never sees null.
		String saneValue = (value == null) ? Constants.EMPTY_STRING : value;
		String oldText = text.getText();

		// setText runs only when the text differs, so an unchanged value leaves the user's caret
		// and selection alone.
		if (!oldText.equals(saneValue)) {
			// Keep the cursor where the user expects it to be.
			int oldTextLength = oldText.length();
			int oldCaretPosition = text.getCaretPosition();
			text.setText(saneValue);
			// For example, old text "abc" with the caret at 3 and new value "abcd" moves the caret
			// to 4. A caret placed inside the old text is left wherever setText puts it.
			if (oldTextLength == oldCaretPosition) {
				// If original text was at end of line, force to end again
				text.setSelection(saneValue.length());
			}
		}
		// Like the value, the enabled state is written only when it changes.
		if (text.getEnabled() != enabled) {
			text.setEnabled(enabled);
		}
	}

	public static void updateButtonWhenDifferent(Button button, boolean value, boolean enabled) {

		// Selection and enabled state are each written only when they differ from the button's
		// current state.
		if (button.getSelection() != value) {
			button.setSelection(value);
		}
		if (button.getEnabled() != enabled) {
			button.setEnabled(enabled);
		}

	}

	public static void updateLabelWhenDifferent(Label label, String value) {
		String saneValue = (value == null) ? Constants.EMPTY_STRING : value;
		String oldText = label.getText();

		if (!oldText.equals(saneValue)) {
			label.setText(saneValue);
			// The parent is laid out again with changed set to true, so the label's new text size
			// is measured and neighbouring controls shift to fit.
			label.getParent().layout(true);
		}

	}

	/*
	 * Create a list
	 */
	public static List createList(Composite parent, int style, int height, String[] values,
			SelectionListener listener) {
		List result = new List(parent, style);

		// The height hint applies only under a GridLayout parent; the list fills its cell but
		// grabs no extra space.
		if (parent.getLayout() instanceof GridLayout) {
			final GridData data = new GridData(SWT.FILL, SWT.FILL, false, false);
			data.heightHint = height;
			result.setLayoutData(data);
		}

		if (values != null) {
			result.setItems(values);
			// Index -1 is out of range, so SWT ignores it and the new list starts with no item
			// selected.
			result.select(-1);
		}

		if (listener != null) {
			result.addSelectionListener(listener);
		}

		return result;
	}

	public static List createList(Composite parent, int style, String[] values,
			SelectionListener listener) {
		return createList(parent, style, SIZING_LIST_HEIGHT, values, listener);
	}

	/*
	 * Create combo
	 */
	public static Combo createCombo(Composite parent, int style, String[] values,
			SelectionListener listener) {
		Combo result = new Combo(parent, style);

		if (values != null) {
			result.setItems(values);
			// As in createList, -1 leaves the combo with no item selected; no layout data is set,
			// so the caller positions the combo.
			result.select(-1);
		}

		if (listener != null) {
			result.addSelectionListener(listener);
		}

		return result;
	}

	/*
	 * Create a button
	 */
	public static Button createButton(Composite parent, int style, String label,
			SelectionListener listener) {
		return createButton(parent, style, label, null, listener);
	}

	public static Button createButton(Composite parent, int style, Image image,
			SelectionListener listener) {
		return createButton(parent, style, null, image, listener);
	}

	public static Button createButton(Composite parent, int style, String label, Image image,
			SelectionListener listener) {
		Button result = new Button(parent, style);

		// Under a GridLayout the button stays at its preferred size in the top-left corner of its
		// cell rather than stretching.
		if (parent.getLayout() instanceof GridLayout) {
			final GridData data = new GridData();
			// Add grid data to control
			data.horizontalAlignment = SWT.BEGINNING;
			data.verticalAlignment = SWT.BEGINNING;
			result.setLayoutData(data);
		}
		// The font comes from the parent. Label and image are each optional, and a null listener
		// adds none.
		result.setFont(parent.getFont());

		if (label != null) {
			result.setText(label);
		}
		if (image != null) {
			result.setImage(image);
		}

		if (listener != null) {
			result.addSelectionListener(listener);
		}

		return result;
	}

	/**
	 * Create checkbox
	 * 
	 * @param parent
	 * @param label
	 * @param listener
	 * @return
	 */
	public static Button createCheckbox(Composite parent, String label, SelectionListener listener) {
		return createButton(parent, SWT.CHECK, label, listener);
	}

	/**
	 * Create radio button
	 * 
	 * @param parent
	 * @param label
	 * @param listener
	 * @return
	 */
	public static Button createRadioButton(Composite parent, String label, SelectionListener listener) {
		return createButton(parent, SWT.RADIO, label, listener);
	}

	/**
	 * Create a table
	 * 
	 * @param parent
	 * @param border
	 * @param multiselect
	 * @return
	 */
	public static TableViewer createTable(Composite parent, boolean border, boolean multiselect) {
		return createTable(parent, border, multiselect, true, true);
	}

	public static TableViewer createTable(Composite parent, boolean border, boolean multiselect,
			boolean visibleLines, boolean visibleHeader) {
		// FULL_SELECTION is always set, so a selected row highlights across all columns;
		// multiselect picks MULTI or SINGLE.
		int style = (border ? SWT.BORDER : SWT.NONE) | //
				SWT.FULL_SELECTION | (multiselect ? SWT.MULTI : SWT.SINGLE);
		TableViewer result = new TableViewer(parent, style);

		// Update table
		Table resultTable = result.getTable();
		resultTable.setLinesVisible(visibleLines);
		resultTable.setHeaderVisible(visibleHeader);

		// Set table layout
		if (parent.getLayout() instanceof GridLayout) {
			// Under a GridLayout the table fills and grabs space in both directions.
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
			resultTable.setLayoutData(gd);
		}

		return result;
	}

	/**
	 * Create an integer spinner
	 */

	public static Spinner createIntegerSpinner(Composite parent, String label, int defaultValue,
			int min, int max) {
		// This gives integer steps: 0 decimal places, increment 1, page increment 10. For example,
		// min 0, max 100 and default 5 step to 6 with an arrow and to 15 with a page step.
		return createSpinner(parent, label, 0, defaultValue, min, max, 1, 10);
	}

	public static Spinner createSpinner(Composite parent, String label, int decimalPlaces,
			int defaultValue, int min, int max, int increment, int pageIncrement) {
		// The wrapper composite has two columns with a label and one without, with no border and
		// no width hint.
		final Composite composite = createComposite(parent, false, false,
				(label != null) ? 2 : 1);

		// add label
		if (label != null) {
			createSimpleLabel(composite, label);
		}

		// add spinner
		Spinner result = new Spinner(composite, SWT.NONE);
		// setValues sets selection, minimum, maximum, digits, increment and page increment in one
		// call; with decimalPlaces 2, a value of 150 displays as 1.50.
		result.setValues(defaultValue, min, max, decimalPlaces, increment, pageIncrement);
		result.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		return result;
	}

	/**
	 * Resize table
	 * 
	 * @param tableViewer
	 */
	public static void packTable(TableViewer tableViewer) {

		Table table = tableViewer.getTable();
		// Each column is resized to fit its header and current contents, and then the viewer is
		// refreshed; with no columns only the refresh happens.
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}

		// Refresh
		tableViewer.refresh(false, true);

	}

	/**
	 * Resize tree
	 * 
	 * @param treeViewer
	 */
	public static void packTree(TreeViewer treeViewer) {

		Tree tree = treeViewer.getTree();
		// This works the same as packTable, but for tree columns.
		for (TreeColumn column : tree.getColumns()) {
			column.pack();
		}

		// Refresh
		treeViewer.refresh(false, true);

	}

	/*
	 * Create box with label and text entry
	 */
	public static Text createTextEntry(Composite parent, String textLabel, String defaultValue) {
		return createTextEntry(parent, textLabel, defaultValue, -1, -1);
	}

	public static Text createTextEntry(Composite parent, String textLabel, String defaultValue,
			int width, int height) {
		Text result = null;

		// The wrapper composite has two columns with a label and one without.
		final Composite composite = createComposite(parent, false, false,
				(textLabel != null) ? 2 : 1);
		// Layout data is decided by the parent's layout, not the wrapper's, so under a parent
		// without a GridLayout neither the label nor the text gets GridData.
		boolean parentIsGridLayout = (parent.getLayout() instanceof GridLayout);
		GridData data = null;
		if (textLabel != null) {
			// Add label
			final Label label = createSimpleLabel(composite, textLabel);
			// The label is right-aligned toward the field. It sits at the top when the field is
			// multi-line (height > 0) and is centred vertically otherwise.
			if (parentIsGridLayout) {
				data = new GridData();
				data.horizontalAlignment = SWT.END;
				if (height > 0) {
					data.verticalAlignment = SWT.BEGINNING;
				} else {
					data.verticalAlignment = GridData.CENTER;
				}
				label.setLayoutData(data);
			}
		}

		// Add entry
		result = new Text(composite, SWT.BORDER | ((height > 0) ? SWT.WRAP : 0));
		if (parentIsGridLayout) {
			data = new GridData(GridData.FILL_HORIZONTAL);

			// A positive width fixes the hint and leaves grabbing off; otherwise the field grabs
			// spare width. The three-argument overload passes -1 and -1, which gives a single-line
			// field that grabs width.
			if (width > 0) {
				// Hint width
				data.widthHint = width;
			} else {
				// Grab width
				data.grabExcessHorizontalSpace = true;
			}

			if (height > 0) {
				data.heightHint = height;
			}

			result.setLayoutData(data);
		}
		result.setFont(parent.getFont());

		// A null default becomes Constants.EMPTY_STRING.
		if (defaultValue != null) {
			result.setText(defaultValue);
		} else {
			result.setText(Constants.EMPTY_STRING);
		}

		return result;
	}

	/**
	 * Create expander item
	 * 
	 * @param parent
	 * @param title
	 * @param expanded
	 * @param client
	 * @return
	 */

	public static ExpandItem createExpandItem(ExpandBar parent, String title, boolean expanded,
			Control client) {
		ExpandItem result = new ExpandItem(parent, SWT.NONE);

		if (title != null) {
			result.setText(title);
			// The title is also stored with setData, so the item's getData returns it.
			result.setData(title);
		}

		result.setExpanded(expanded);

		// Set the content of expander item
		result.setHeight(client.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		result.setControl(client);

		return result;
	}

}
