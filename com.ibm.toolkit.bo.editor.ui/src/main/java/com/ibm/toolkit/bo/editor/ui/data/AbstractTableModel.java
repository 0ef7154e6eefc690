/*
 * Base class for table models that build the columns of a JFace TableViewer. Subclasses implement
 * createColumns and call the protected helpers, each of which creates a resizable column with an
 * optional text title or image and logs its creation. A static helper builds the text of a
 * link-and-selector condition from key columns and a selector column.
 */
package com.ibm.toolkit.bo.editor.ui.data;

import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.toolkit.bo.editor.ui.Activator;
import com.ibm.toolkit.bo.editor.ui.BusinessObjectEditorPage;
import com.ibm.toolkit.bo.editor.ui.Messages;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TableColumn;

public abstract class AbstractTableModel
{
    public static final String COPYRIGHT =
        "\n\nLicensed Materials - Property of Example Corp\n\n" +
        "PID 5725-P56\n\n" +
        "(C) Copyright Example Corp. 2013, 2016  All Rights Reserved\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with\n" +
        "Example Corp.\n\n";

    /**
     * In MessageFormat choice syntax, argument 0 equal to 0 adds nothing and any value above 0
     * adds "     AND "; arguments 1 to 3 follow, separated by spaces.
     */
    public static final String SELECTOR_AND_CLAUSE_FORMAT_4 = "{0,choice,0#|0<     AND |} {1} {2} {3}";

    /**
     * Appends the link fragment only when both key columns are given, then appends the selector
     * condition only when column, operator and clause are all non-null, prefixed with AND when a
     * link came first. For example, with no key columns, a selector column whose qualified
     * identifier is X, operator "=" and clause "5", the result is " X = 5"; with all arguments
     * null it is empty.
     */
    public static String formatSelector(MetadataElementPOJO localKeyColumn,
                                        MetadataElementPOJO remoteKeyColumn,
                                        MetadataElementPOJO selectorColumn,
                                        String              selectorOperator,
                                        String              selectorClause)
    {
        StringBuilder sb = new StringBuilder();

        boolean haveColumns = localKeyColumn != null && remoteKeyColumn != null;

        if (haveColumns)
            sb.append(BusinessObjectEditorPage.createOnLinkFragment(localKeyColumn, remoteKeyColumn));

        if (selectorColumn != null && selectorOperator != null && selectorClause != null)
        {
            String colName = selectorColumn.getQualified_identifier();
            sb.append(Messages.formatMessage(SELECTOR_AND_CLAUSE_FORMAT_4,
                                             haveColumns ? 1 : 0,
                                             colName,
                                             selectorOperator,
                                             selectorClause
                      ));
        }

        return sb.toString();
    }

    protected TableViewerColumn createTableViewerColumn(TableViewer viewer,
                                                        String      title)
    {
        // Style 0 asks for the default column style.
        return createTableViewerColumn(viewer, title, 0);
    }

    protected TableViewerColumn createTableViewerColumn(TableViewer viewer,
                                                        Image       image)
    {
        // The column gets no text title, so the image alone labels its header.
        TableViewerColumn viewerColumn = createTableViewerColumn(viewer, null, 0);
        TableColumn tableColumn = viewerColumn.getColumn();
        tableColumn.setImage(image);
        return viewerColumn;
    }

    protected TableViewerColumn createTableViewerColumn(TableViewer viewer,
                                                        String      title,
                                                        int         style)
    {
        final TableViewerColumn viewerColumn = new TableViewerColumn(viewer, style);
        final TableColumn tableColumn = viewerColumn.getColumn();
        // A null title leaves the header text unset.
        if (title != null)
            tableColumn.setText(title);

        tableColumn.setResizable(true);
        Activator.info("Created column", title);
        return viewerColumn;
    }

    public abstract void createColumns(TableViewer viewer);
}
