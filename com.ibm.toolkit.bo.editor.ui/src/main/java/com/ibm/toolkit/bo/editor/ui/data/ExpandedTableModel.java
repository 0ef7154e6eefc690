/*
 * Models the columns of one source table for display. The constructor wraps each metadata child of
 * the table in an ExpandedTableElement, and createColumns adds four viewer columns: an icon, the
 * field name, the data type and the referenced element. Every label provider classifies each row
 * the same way, and that classification sets the row's foreground color, background, tooltip and
 * icon according to whether the column is generated, required or nullable. The classification enum
 * loads colors from Display.getCurrent(), which is null on a thread without a display, so the enum
 * must first be used on the UI thread.
 */
package com.ibm.toolkit.bo.editor.ui.data;

import com.ibm.fci.dao.common.pojo.GenericTypePOJO;
import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.toolkit.Constants;
import com.ibm.toolkit.bo.data.ExpandedTableElement;
import com.ibm.toolkit.bo.data.LogicalObjectTableColumnException;
import com.ibm.toolkit.bo.data.SourceTableElement;
import com.ibm.toolkit.bo.editor.ui.Activator;
import com.ibm.toolkit.bo.editor.ui.Messages;
import com.ibm.toolkit.bo.editor.ui.SharedImages;
import com.ibm.toolkit.datacache.ui.DataCache;
import com.ibm.toolkit.datacache.ui.MetaDataAccessor;
import com.ibm.toolkit.datacache.ui.MetadataCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class ExpandedTableModel
    extends AbstractTableModel
{
    public static final String COPYRIGHT =
        "\n\nLicensed Materials - Property of Example Corp\n\n" +
        "PID 5725-P56\n\n" +
        "(C) Copyright Example Corp. 2013, 2016  All Rights Reserved\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with\n" +
        "Example Corp.\n\n";

    private final SourceTableElement         sourceElement;
    private final List<ExpandedTableElement> children;

    /**
     * Sorts a row into one of four display kinds. NULLABLE and UNKNOWN hold only nulls, so the
     * viewer falls back to its default colors, shows no tooltip and shows no icon for them.
     */
    enum ColumnClassification
    {
        GENERATED(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY),
                  null,
                  Messages.tableColumns_expandedTableColumn_generated_tooltip,
                  SharedImages.FIELD_NOT_WRITABLE.getImage()
        ),
        NON_NULLABLE(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_RED),
                     null,
                     Messages.tableColumns_expandedTableColumn_not_null_tooltip,
                     SharedImages.FIELD_REQUIRED_FOR_WRITABLE.getImage()
        ),
        NULLABLE(null, null, null, null),
        UNKNOWN(null, null, null, null);

        private final Color foregroundColor;
        private final Color backgroundColor;
        private final String tooltip;
        private final Image icon;

        ColumnClassification(Color foregroundColor, Color backgroundColor,
                             String tooltip,
                             Image icon)
        {
            this.foregroundColor = foregroundColor;
            this.backgroundColor = backgroundColor;
            this.tooltip = tooltip;
            this.icon = icon;
        }

        public Color getForegroundColor()
        {
            return foregroundColor;
        }

        public Color getBackgroundColor()
        {
            return backgroundColor;
        }

        public String getToolTip()
        {
            return tooltip;
        }

        public Image getIcon()
        {
            return icon;
        }

        /**
         * Anything that is not an ExpandedTableElement, or that has a null column, is UNKNOWN. A
         * column whose type stereotype equals the generated-column marker is GENERATED. Otherwise
         * a minimum cardinality above zero means required: 1 gives NON_NULLABLE and 0 gives
         * NULLABLE.
         */
        public static ColumnClassification classify(Object element)
        {
            ColumnClassification result = UNKNOWN;

            if (element instanceof ExpandedTableElement)
            {
                ExpandedTableElement field = (ExpandedTableElement)element;
                MetadataElementPOJO fieldSource = field.column;
                if (fieldSource != null)
                {
                    // Assumes the column has a type with a non-null stereotype, and a non-null
                    // minimum cardinality.
                    GenericTypePOJO fieldSourceType = fieldSource.getMetadata_element_type();
                    String  fieldSourceTypeStereotype = fieldSourceType.getStereotype();
                    if (fieldSourceTypeStereotype.equals(MetaDataAccessor.DBCOLGENERATED))
                        result = GENERATED;
                    else
                    {
                        if (fieldSource.getMin_cardinality().shortValue() > 0)
                            result = NON_NULLABLE;
                        else
                            result = NULLABLE;
                    }
                }
            }

            return result;
        }
    }

    /**
     * Creates one element per metadata child, in the order of the child collection; a null or
     * empty collection leaves the list empty. The source element and its table must be non-null.
     */
    public ExpandedTableModel(SourceTableElement sourceElement)
    {
        this.sourceElement = sourceElement;
        this.children = new ArrayList<ExpandedTableElement>();

        Collection<MetadataElementPOJO> metadataChildren = sourceElement.table.getChildren();
        if (metadataChildren != null && metadataChildren.size() > 0)
        {
            for (MetadataElementPOJO metadataChild : metadataChildren)
            {
                ExpandedTableElement child = new ExpandedTableElement();
                child.column = metadataChild;
                this.children.add(child);
            }
        }
    }

    /**
     * In MessageFormat, '{' and '}' are literal braces, so the output reads like
     * {type="ExpandedTableModel"; sourceElement=...; children=[...] }.
     */
    private static final String TO_STRING_PATTERN = "'{'type=\"{0}\"; sourceElement={1}; children={2} '}'";

    @Override
    public String toString()
    {
        return Messages.formatMessage(TO_STRING_PATTERN,
                                      ExpandedTableModel.class.getSimpleName(),
                                      this.sourceElement,
                                      this.children
               );
    }

    /**
     * Returns the live list rather than a copy, so a caller that changes it changes the model
     * itself.
     */
    public List<ExpandedTableElement> getColumns()
    {
        Activator.info("Returning " + children.size() + " children for " + sourceElement.table.getName());
        return children;
    }

    public SourceTableElement getSourceTableElement()
    {
        return sourceElement;
    }

    ViewerComparator viewerComparator = new ViewerComparator()
    {
        @Override
        public int compare(Viewer viewer, Object e1, Object e2)
        {
            MetadataElementPOJO t1 = (MetadataElementPOJO)e1;
            MetadataElementPOJO t2 = (MetadataElementPOJO)e2;

            return t1.getQualified_identifier().compareTo(t2.getQualified_identifier());
        }
    };

    /**
     * Shared base for all four columns; each call classifies the row again, so colors and tooltips
     * match across a whole row.
     */
    class ExpandedTableModelColumnLabelProvider
    extends ColumnLabelProvider
    {
        @Override
        public Color getForeground(Object element)
        {
            return ColumnClassification.classify(element).getForegroundColor();
        }

        @Override
        public Color getBackground(Object element)
        {
            return ColumnClassification.classify(element).getBackgroundColor();
        }

        @Override
        public String getToolTipText(Object element)
        {
            return ColumnClassification.classify(element).getToolTip();
        }
    }

    /**
     * Icon column: it shows no text, only the icon for the row's classification, which is null for
     * NULLABLE and UNKNOWN rows.
     */
    ColumnLabelProvider columnTypeIconProvider = new ExpandedTableModelColumnLabelProvider()
    {
        @Override
        public String getText(Object element)
        {
            return null;
        }

        @Override
        public Image getImage(Object element)
        {
            return ColumnClassification.classify(element).getIcon();
        }
    };

    ColumnLabelProvider fieldNameProvider = new ExpandedTableModelColumnLabelProvider()
    {
        @Override
        public String getText(Object element)
        {
             // Assumes every row is an ExpandedTableElement with a non-null column.
             ExpandedTableElement field = (ExpandedTableElement)element;
             return field.column.getName();
        }
    };

    ColumnLabelProvider datatypeProvider = new ExpandedTableModelColumnLabelProvider()
    {
        @Override
        public String getText(Object element)
        {
             ExpandedTableElement field = (ExpandedTableElement)element;
             GenericTypePOJO datatype = field.column.getMetadata_element_datatype();
             // Shows an empty string when the column has no data type.
             return (datatype != null) ? datatype.getStereotype() : Constants.EMPTY_STRING;
        }
    };

    ColumnLabelProvider refersToProvider = new ExpandedTableModelColumnLabelProvider()
    {
        @Override
        public String getText(Object element)
        {
          // Stays empty unless the column has a focal element with an id. That id is then looked
          // up in the shared metadata cache, and the cached element's qualified identifier is
          // shown.
          String result = Constants.EMPTY_STRING;

          ExpandedTableElement field = (ExpandedTableElement)element;
          MetadataElementPOJO focalElement = field.column.getFocal_element();
          Long refersTo =  (focalElement != null) ? focalElement.getMetadata_element_id() : null;
          if (refersTo != null)
          {
            MetadataCache cache = DataCache.getMetadataCache();
            MetadataElementPOJO other = cache.byId(refersTo);
            result = other.getQualified_identifier();
          }

          return result;
        }
    };

    /**
     * Entry i is the header of the column that createColumns builds at step i; the icon column has
     * no title.
     */
    private static final String[] TABLE_TITLES =
    {
        null /* icon */,
        Messages.tableColumns_expandedTableColumn_fieldName,
        Messages.tableColumns_expandedTableColumn_datatype,
        Messages.tableColumns_expandedTableColumn_refersTo
    };

    @Override
    public void createColumns(TableViewer viewer)
    {
        TableViewerColumn [] columns = new TableViewerColumn[TABLE_TITLES.length];

        Activator.info("Creating " + TABLE_TITLES.length + " columns");

        // Without this tooltip support, the text from getToolTipText would never be shown.
        ColumnViewerToolTipSupport.enableFor(viewer, ToolTip.NO_RECREATE);

        // Each step uses TABLE_TITLES[i], so the order of the blocks below must match the order of
        // the titles array.
        int i;

        i = 0;
        columns[i] = createTableViewerColumn(viewer, TABLE_TITLES[i]);
        columns[i].setLabelProvider(columnTypeIconProvider);

        i++;
        columns[i] = createTableViewerColumn(viewer, TABLE_TITLES[i]);
        columns[i].setLabelProvider(fieldNameProvider);

        i++;
        columns[i] = createTableViewerColumn(viewer, TABLE_TITLES[i]);
        columns[i].setLabelProvider(datatypeProvider);

        i++;
        columns[i] = createTableViewerColumn(viewer, TABLE_TITLES[i]);
        columns[i].setLabelProvider(refersToProvider);

        i++;

        // Checks that the number of columns built matches the number of titles: with four of each,
        // i ends at 4 and nothing is thrown. Adding a title without a matching block leaves i at 4
        // against 5 and throws; removing one fails earlier on the array index.
        if (i != TABLE_TITLES.length)
        {
            throw new LogicalObjectTableColumnException(Messages.formatMessage(
                Messages.error_table_columns_not_configured_property_3,
                this.getClass().getCanonicalName(),
                TABLE_TITLES.length,
                i)
            );
        }
    }
}
