/*
 * Walks an SWT control tree depth-first, writes one indented line per control into a StringBuilder
 * that is printed to standard error, and paints each Composite with a background color taken in
 * rotation from a small registry. The public debugLayoutDataIssues(Control) starts the private
 * overload, which describes a control through getControlName and, for a Composite, passes it to
 * getCompositeInformation. That method writes the layout line and calls the overload again for
 * each child, so the two methods alternate down the tree. The registry, the color names and the
 * rotation index are static state shared by every run, so a second run continues the rotation
 * instead of restarting it. After the report is printed, a non-blocking ColorLegend dialog shows
 * each color name on a swatch of that color.
 */
package com.ibm.toolkit.bo.editor.ui;

import com.ibm.toolkit.ui.util.PageHelper;

import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.TableWrapData;

/**
    @noinstantiate
 */
public final class SWTLayoutDebugger
{
    public static final String COPYRIGHT =
        "\n\nLicensed Materials - Property of Example Corp\n\n" +
        "PID 5725-P56\n\n" +
        "(C) Copyright Example Corp. 2013, 2016  All Rights Reserved\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with\n" +
        "Example Corp.\n\n";

    /**
     * Named colors used both to paint composites and to draw the legend; filled once in the static
     * block and never changed afterwards.
     */
    private static ColorRegistry colorRegistry;
    private static String[] colorNames;
    /**
     * Index of the color handed out last by pickColor; starting at -1 makes the first pick return
     * index 0.
     */
    private static int lastColor = -1;

    static
    {
        colorRegistry = new ColorRegistry();
        colorRegistry.put("Cyan", new RGB(0,255,255));
        colorRegistry.put("LightGreen", new RGB(144,238,144));
        colorRegistry.put("PowderBlue", new RGB(176,224,230));
        colorRegistry.put("Tan", new RGB(210,180,140));
        colorRegistry.put("LightGray", new RGB(211,211,211));
        colorRegistry.put("Plum", new RGB(221,160,221));
        colorRegistry.put("Pink", new RGB(255,192,203));
        colorRegistry.put("Yellow", new RGB(255,255,0));
        colorRegistry.put("Ivory", new RGB(255,255,240));

        // The key set's iteration order becomes the order of colorNames, which sets both the
        // rotation order in pickColor and the order of swatches in the legend.
        Set<String> colorSet = colorRegistry.getKeySet();
        colorNames = new String[colorSet.size()];
        colorSet.toArray(colorNames);
    }

    private SWTLayoutDebugger()
    {
        // intentionally blank
    }

    /**
        Iterate over the whole SWT tree below the control and look for
        LayoutData. This is really confusing sometimes.  Not rocket science.

        @param root The starting point for the debug.
     */
    public static void debugLayoutDataIssues(Control root)
    {
        // A single buffer collects the whole tree so the report prints as one block instead of
        // interleaving with other output.
        StringBuilder result = new StringBuilder();

        // The root is written with an empty indent; each nesting level adds one more step.
        debugLayoutDataIssues(result, "", root);

        System.err.println(result.toString());

        // The legend opens only after the report is printed, by which time every composite in the
        // tree has been painted.
        createColorLegend();
    }

    /**
     * Dialog that shows every color name on a swatch of that color, so a painted area can be
     * matched to the *color* tag printed beside its composite.
     */
    private static final class ColorLegend extends Dialog
    {
        private final ColorRegistry colorRegistry;
        private final String[] colorNames;

        public ColorLegend(Shell shell, String[] colorNames, ColorRegistry colorRegistry)
        {
            super(shell);
            // ON_TOP keeps the legend above the inspected windows; with blocking turned off,
            // open() returns at once instead of waiting for the dialog to close.
            setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.RESIZE | SWT.ON_TOP);
            setBlockOnOpen(false);
            this.colorRegistry = colorRegistry;
            // Keeps its own copy of the names array.
            this.colorNames = colorNames.clone();
        }

        @Override
        protected Control createDialogArea(Composite parent)
        {
            Composite composite = (Composite)super.createDialogArea(parent);

            System.err.println("composite=" + composite.getClass().getSimpleName());
            if (composite.getLayout() != null)
                System.err.println("composite.layout=" + composite.getLayout().getClass().getSimpleName());

            // The swatches go straight into the dialog area composite returned by the superclass.
            Composite legendArea = composite;

            System.err.println("legendArea=" + legendArea.getClass().getSimpleName());

            for (String color : colorNames)
            {
                // Each swatch and its label both fill and grab their cell and share the same
                // background, so the whole cell shows the color behind the name.
                Composite coloredArea = PageHelper.createComposite(legendArea, false);
                coloredArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
                coloredArea.setBackground(colorRegistry.get(color));
                Label label = PageHelper.createSimpleLabel(coloredArea, color);
                label.setBackground(colorRegistry.get(color));
                label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            }

            return composite;
        }
    }

    /**
     * Returns the next color name in a fixed cycle; with the nine registered names, successive
     * calls return indexes 0 to 8 and then wrap back to 0.
     */
    private static String pickColor()
    {
        lastColor++;

        // Resets to the first name once the index moves past the last one.
        if (lastColor == colorNames.length)
            lastColor = 0;

        return colorNames[lastColor];
    }

    /**
     * Appends the composite's layout line, paints the composite with the color named in that line,
     * then describes each child one indent level deeper.
     */
    private static void getCompositeInformation(StringBuilder result,
                                                String indent, Composite composite)
    {
        // Stays empty when the composite has no layout, which prints as "[]".
        String layoutClassName = "";
        Layout layout = composite.getLayout();

        if (layout != null)
        {
            layoutClassName = layout.getClass().getSimpleName();
            if (layout instanceof GridLayout)
            {
                GridLayout gridLayout = (GridLayout)layout;
                // For example, a two-column GridLayout without equal widths prints as
                // GridLayout<numColumns=2; makeColumnsEqualWidth=false>.
                layoutClassName += "<numColumns=" + gridLayout.numColumns;
                layoutClassName += "; makeColumnsEqualWidth=" + gridLayout.makeColumnsEqualWidth;
                layoutClassName += ">";
            }
        }

        String color = pickColor();
        result.append(indent);
        result.append("| +-[").append(layoutClassName).append(']');
        result.append(" *");
        result.append(color);
        result.append('*');
        result.append(System.lineSeparator());
        // The color painted here is the same one printed in the tag, which links each line of text
        // to an area on screen.
        composite.setBackground(colorRegistry.get(color));

        // Children are indented one level deeper. Because the parameter is reassigned locally, the
        // caller's indent string is left unchanged.
        indent += "|       ";

        Control[] children = composite.getChildren();
        if (children != null)
        {
            for (Control child : children)
                debugLayoutDataIssues(result, indent, child);
        }
    }

    /**
     * Writes the GridData size hints, minimum sizes, spans and grab flags as one brace-enclosed
     * group.
     */
    private static void appendLayoutData(StringBuilder result, GridData layoutData)
    {
        result.append("{hh=").append(layoutData.heightHint);
        result.append(";wh=").append(layoutData.widthHint);
        result.append(";minh=").append(layoutData.minimumHeight);
        result.append(";minw=").append(layoutData.minimumWidth);
        result.append(";horizSpan=").append(layoutData.horizontalSpan);
        result.append(";vertSpan=").append(layoutData.verticalSpan);
        result.append(";greedyHoriz=").append(layoutData.grabExcessHorizontalSpace);
        result.append(";greedyVert=").append(layoutData.grabExcessVerticalSpace);
        result.append('}');
    }

    /**
     * Maps a TableWrapData alignment constant to its name; any other value is printed as its
     * number.
     */
    private static String decodeTableWrapData(int value)
    {
        String result = "unknown";

        switch (value)
        {
            case TableWrapData.LEFT:
                result = "LEFT";
                break;

            case TableWrapData.CENTER:
                result = "CENTER";
                break;

            case TableWrapData.RIGHT:
                result = "RIGHT";
                break;

            case TableWrapData.TOP:
                result = "TOP";
                break;

            case TableWrapData.MIDDLE:
                result = "MIDDLE";
                break;

            case TableWrapData.BOTTOM:
                result = "BOTTOM";
                break;

            case TableWrapData.FILL:
                result = "FILL";
                break;

            case TableWrapData.FILL_GRAB:
                result = "FILL_GRAB";
                break;

            default:
                result = Integer.toString(value);
                break;
        }

        return result;
    }

    /**
     * Only align is turned into a name; valign is printed as its raw number.
     */
    private static void appendLayoutData(StringBuilder result, TableWrapData layoutData)
    {
        result.append("{align=").append(decodeTableWrapData(layoutData.align));
        result.append(";colspan=").append(layoutData.colspan);
        result.append(";grabHorizontal=").append(layoutData.grabHorizontal);
        result.append(";grabVertical=").append(layoutData.grabVertical);
        result.append(";heightHint=").append(layoutData.heightHint);
        result.append(";indent=").append(layoutData.indent);
        result.append(";maxHeight=").append(layoutData.maxHeight);
        result.append(";maxWidth=").append(layoutData.maxWidth);
        result.append(";rowspan=").append(layoutData.rowspan);
        result.append(";valign=").append(layoutData.valign);
        result.append('}');
    }

    /**
     * Appends the control's class, its bounds relative to its parent, and its layout data in angle
     * brackets; a Label, Button or Group also shows its text in braces, and any other control
     * shows its data only when that data is a String.
     */
    private static void getControlName(StringBuilder result, Control control)
    {
        Rectangle bounds = control.getBounds();
        result.append(control.getClass().getSimpleName());
        result.append("[x=").append(bounds.x).append(", y=").append(bounds.y)
              .append(", w =").append(bounds.width).append(", h =")
              .append(bounds.height).append("]");
        result.append('<');

        Object layoutData = control.getLayoutData();
        // A control with no layout data prints empty brackets, "<>"; layout data that is neither
        // GridData nor TableWrapData shows only its class name.
        if (layoutData != null)
        {
            result.append(layoutData.getClass().getSimpleName());
            if (layoutData instanceof GridData)
                appendLayoutData(result, (GridData)layoutData);
            else if (layoutData instanceof TableWrapData)
                appendLayoutData(result, (TableWrapData)layoutData);
        }

        result.append('>');

        // The Label, Button and Group checks come first, so for those controls the data branch is
        // never reached.
        if (control instanceof Label)
        {
            result.append('{').append(((Label)control).getText()).append('}');
        }
        else if (control instanceof Button)
        {
            result.append('{').append(((Button)control).getText()).append('}');
        }
        else if (control instanceof Group)
        {
            result.append('{').append(((Group)control).getText()).append('}');
        }
        else if (control.getData() instanceof String)
        {
            result.append("{data=").append((String)(control.getData())).append('}');
        }
    }

    /**
     * With a null parent the dialog gets its own top-level shell; open() returns immediately
     * because blocking is off.
     */
    private static void createColorLegend()
    {
        ColorLegend legend = new ColorLegend(null, colorNames, colorRegistry);
        legend.open();
    }

    /**
     * Writes this control's line at the given indent. A Composite then adds its layout line at
     * that same indent and its children one level deeper.
     */
    private static void debugLayoutDataIssues(StringBuilder result,
                                              String       indent,
                                              Control      control)
    {
        result.append(indent);

        getControlName(result, control);
        result.append(System.lineSeparator());
        if (control instanceof Composite)
        {
            Composite composite = (Composite)control;
            getCompositeInformation(result, indent, composite);
        }
    }
}
