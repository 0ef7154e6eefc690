/*
 * Supplies the four columns of a JFace table of source tables (table name, primary key, linking
 * table, join criteria) and keeps a list of rows that callers fill through clear and add and read
 * through getTables. createColumns must run first: it stores the viewer and its SWT table,
 * installs the shared comparator and tooltip support, and registers this object as the selection
 * listener on the name and linked-by headers. Clicking one of those headers switches or flips the
 * comparator mode, moves the header sort indicator and refreshes the viewer. Each cell tooltip
 * lists the table's columns, then the chain of linking tables.
 */
package com.ibm.toolkit.bo.editor.ui;

import com.ibm.fci.dao.common.pojo.GenericTypePOJO;
import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.toolkit.Constants;
import com.ibm.toolkit.bo.data.LogicalObjectTableColumnException;
import com.ibm.toolkit.bo.data.SourceTableElement;
import com.ibm.toolkit.bo.editor.ui.data.AbstractTableModel;
import com.ibm.toolkit.datacache.ui.DataCache;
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
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Provide content for the Available Tables table defined on the Logical Object
 * Definition Editor.
 */
public class AvailableTablesTableContentProvider extends AbstractTableModel implements SelectionListener {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example\n" + "\nPID 5725-P56\n" + "\n(C) Copyright Example Corp. 2013, 2016  All Rights Reserved\n"
			+ "\nUS Government Users Restricted Rights - Use, duplication or\n" + "disclosure restricted by GSA ADP Schedule Contract with\n" + "Example Corp.\n" + "\n";

	private TableViewer tableViewer;
	private Table table;
	private TableColumn tableNameColumn;
	private TableColumn linkedByColumn;
	
	
	/**
	 * getTables hands out this same list object, so changes made through it by callers are the
	 * rows seen here.
	 */
	private List<SourceTableElement> tables = new ArrayList<SourceTableElement>();
	
	public void clear() {
		tables.clear();
	}
	public void add(SourceTableElement table) {
		tables.add(table);
	}
	
	public List<SourceTableElement> getTables() {
		return tables;
	}
	
	
	/**
	 * Recursion walks the linkedBy chain and adds one linkage line per element, starting with the
	 * element itself and stopping at null. For example, A linked by B, with B linked by nothing,
	 * yields a line for A and then a line for B.
	 */
	private void createTooltipLinks(StringBuilder sb, SourceTableElement sourceElement) {
		if(sourceElement != null) {
			String tablename = sourceElement.table.getQualified_identifier();
			String joinCriteria = formatSelector(sourceElement.localKeyColumn, sourceElement.remoteKeyColumn, sourceElement.selectorColumn, sourceElement.selectorOperator, sourceElement.selectorClause);
			
			sb.append(Messages.formatMessage(Messages.tableColumns_sourceTableColumn_tooltipLinkage_2, tablename, joinCriteria));
			
			createTooltipLinks(sb, sourceElement.linkedBy);
		}
	}
	
	/**
	 * The tooltip is a header with the qualified name, one line per child column with its name and
	 * datatype stereotype, a divider, and then the linkage lines. A child with no datatype gets an
	 * empty stereotype.
	 */
	private String createTooltip(SourceTableElement table) {
		StringBuilder result = new StringBuilder();
		
		Collection<MetadataElementPOJO> children = table.table.getChildren();
		
		result.append(Messages.formatMessage(Messages.tableColumns_sourceTableColumn_tooltipTable_1, table.table.getQualified_identifier()));

		for(MetadataElementPOJO child : children) {
			GenericTypePOJO childDatatype = child.getMetadata_element_datatype();
			String childDatatypeStereotype = (childDatatype != null) ? childDatatype.getStereotype() : Constants.EMPTY_STRING;

			result.append(Messages.formatMessage(Messages.tableColumns_sourceTableColumn_tooltipColumn_2, child.getName(), childDatatypeStereotype));
		}

		result.append(Messages.tableColumns_sourceTableColumn_tooltipDivider);
		
		createTooltipLinks(result, table);

		return result.toString();
	}
	
	/**
	 * isSortByName picks name order or linked-by order, and down picks direction. compare negates
	 * the result when down is false. Both flags start true.
	 */
	private static class SourceTableViewComparator extends ViewerComparator {
		boolean isSortByName = true;
		boolean down = true;
		
		/**
		 * A second click on the name header only toggles direction. Coming from linked-by mode, it
		 * resets to name mode with down true.
		 */
		public void setSortByName() {
			if(isSortByName) {
				down = ! down;
			} else {
				isSortByName = true;
				down = true;
			}
		}
		public void setSortByLinkedBy() {
			if(isSortByName) {
				isSortByName = false;
				down = true;
			} else {
				down = ! down;
			}
		}
		
		/**
		 * Rows whose linkedBy is null sort after linked rows. The same linkedBy object, including
		 * both null, counts as equal; otherwise the linking tables' qualified names decide. Ties
		 * go to the row's own name, then to selectorClause, with null read as the empty string.
		 * Example: t1 has a null clause and t2 has "X", so the result is -("X".compareTo("")) = -1
		 * and t1 comes first.
		 */
		private int sortByLinkedBy(SourceTableElement t1, SourceTableElement t2) {
			int result = 0;
			
			if(t1.linkedBy == null && t2.linkedBy != null) {
				result = 1;
			} else if(t2.linkedBy == null && t1.linkedBy != null) {
				result = -1;
			} else if(t1.linkedBy == t2.linkedBy) {
				result = 0;
			} else {
				result = t1.linkedBy.table.getQualified_identifier().compareTo(t2.linkedBy.table.getQualified_identifier());
			}
			
			if(result == 0)
				result = sortByName(t1, t2);
			
			if(result == 0) {
				if(t1.selectorClause != null) {
					result = t1.selectorClause.compareTo((t2.selectorClause != null) ? t2.selectorClause : Constants.EMPTY_STRING);
				} else if (t2.selectorClause != null) {
					result = - (t2.selectorClause.compareTo(Constants.EMPTY_STRING));
				}
			}
			
			return result;
		}
		private int sortByName(final SourceTableElement t1, final SourceTableElement t2) {
			return  t1.table.getQualified_identifier().compareTo(t2.table.getQualified_identifier());
		}

		/**
		 * Both elements are cast to SourceTableElement, so the viewer must only hold that type.
		 */
		public int compare(Viewer viewer, Object e1, Object e2) {
			int result = 0;
			SourceTableElement t1 = (SourceTableElement)e1;
			SourceTableElement t2 = (SourceTableElement)e2;
			
			if(isSortByName) {
				result = sortByName(t1, t2);
			} else {
				result = sortByLinkedBy(t1, t2);
			}
			
			if(! down)
				result = -result;
			
			return result;
		}
		/**
		 * down true maps to SWT.DOWN and false to SWT.UP. The result is only used for the header's
		 * sort indicator.
		 */
		public int getSortDirection() {
			return (down) ? SWT.DOWN : SWT.UP;
		}
	}
	
	/**
	 * One comparator instance holds the sort state across header clicks. createColumns and
	 * widgetSelected both read it.
	 */
	SourceTableViewComparator viewerComparator = new SourceTableViewComparator();


	/*
	 * columns:
	 * tableName
	 * primaryKey
	 * linkedBy
	 * criteria
	 */
	ColumnLabelProvider tableNameProvider = new ColumnLabelProvider() {
		public String getText(final Object element) {
			final SourceTableElement field = (SourceTableElement)element;

			return field.table.getQualified_identifier();
		}

		public String getToolTipText(Object element) {
			return createTooltip((SourceTableElement)element);
		}
	};

	ColumnLabelProvider primaryKeyNameProvider = new ColumnLabelProvider() {
		public String getText(final Object element) {
			final SourceTableElement field = (SourceTableElement)element;
			
			// The primary key is looked up in the metadata cache by the table's element id. The
			// cell stays empty when the lookup returns null.
			final MetadataCache cache = DataCache.getMetadataCache();
			final MetadataElementPOJO primaryKey = cache.getPrimaryKey(field.table.getMetadata_element_id());
			
			String result = Constants.EMPTY_STRING;
			
			if(primaryKey != null) {
				result = primaryKey.getName();
			}

			return result;
		}

		public String getToolTipText(Object element) {
			return createTooltip((SourceTableElement)element);
		}
	};
	ColumnLabelProvider linkedByProvider = new ColumnLabelProvider() {
		public String getText(final Object element) {
			final SourceTableElement field = (SourceTableElement)element;
			
			// The cell is empty for a null row, an unlinked row, or a linking element that has no
			// table.
			String result = Constants.EMPTY_STRING;
			
			if(field != null) {
				if(field.linkedBy != null) {
					if(field.linkedBy.table != null) {
						result = field.linkedBy.table.getQualified_identifier();
					}
				}
			}
			
			
			return result;
		}

		public String getToolTipText(Object element) {
			return createTooltip((SourceTableElement)element);
		}
	};
	/**
	 * Join criteria are shown only for linked rows. Unlike the other three providers, this one
	 * does not override getToolTipText.
	 */
	ColumnLabelProvider criteriaProvider = new ColumnLabelProvider() {
		public String getText(final Object element) {
			final SourceTableElement field = (SourceTableElement)element;
			String result = Constants.EMPTY_STRING;
			
			if(field != null) {
				if(field.linkedBy != null) {
					result = formatSelector(field.localKeyColumn, field.remoteKeyColumn, field.selectorColumn, field.selectorOperator, field.selectorClause);
				}
			}
			
			return result;
		}
	};

	/**
	 * The order of these titles must match the order of the column blocks in createColumns,
	 * because TABLE_TITLES[i] labels the i-th column built there.
	 */
	private static final String[] TABLE_TITLES = {
		Messages.tableColumns_sourceTableColumn_tableName,
		Messages.tableColumns_sourceTableColumn_primarykey,
		Messages.tableColumns_sourceTableColumn_linkedBy,
		Messages.tableColumns_sourceTableColumn_criteria
	};

	@Override
	public void createColumns(TableViewer viewer) {
		final TableViewerColumn[] columns = new TableViewerColumn[TABLE_TITLES.length];
		
		tableViewer = viewer;
		table = viewer.getTable();
		// The comparator and ColumnViewerToolTipSupport are set before the columns exist. Without
		// the tooltip support, the providers' getToolTipText would not be shown.
		viewer.setComparator(viewerComparator);
		ColumnViewerToolTipSupport.enableFor(viewer, ToolTip.NO_RECREATE);

		Activator.info("Creating " + TABLE_TITLES.length + " columns"); //$NON-NLS-1$ //$NON-NLS-2$

		int i = 0;

		//
		// Source Table
		//
		columns[i] = createTableViewerColumn(viewer, TABLE_TITLES[i]);
		columns[i].setLabelProvider(tableNameProvider);
		tableNameColumn = columns[i].getColumn();
		columns[i].getColumn().addSelectionListener(this);
		i++;

		//
		// Primary Key
		//
		columns[i] = createTableViewerColumn(viewer, TABLE_TITLES[i]);
		columns[i].setLabelProvider(primaryKeyNameProvider);
		i++;

		//
		// linked by
		//
		columns[i] = createTableViewerColumn(viewer, TABLE_TITLES[i]);
		columns[i].setLabelProvider(linkedByProvider);
		linkedByColumn = columns[i].getColumn();
		columns[i].getColumn().addSelectionListener(this);
		i++;

		//
		// criteria
		//
		columns[i] = createTableViewerColumn(viewer, TABLE_TITLES[i]);
		columns[i].setLabelProvider(criteriaProvider);
		i++;

		// If TABLE_TITLES gains an entry without a matching block above, i ends smaller and this
		// throws with the expected and actual counts.
		if (i != TABLE_TITLES.length) {
			throw new LogicalObjectTableColumnException(Messages.formatMessage(Messages.error_table_columns_not_configured_property_3, this.getClass().getCanonicalName(), TABLE_TITLES.length, i));
		}

		// The initial indicator marks the name column with the comparator's starting direction,
		// SWT.DOWN.
		table.setSortColumn(tableNameColumn);
		table.setSortDirection(viewerComparator.getSortDirection());

	}
	
	/**
	 * Only the name and linked-by headers register this listener, so those are the two columns
	 * handled. The refresh reruns the comparator with the new mode.
	 */
	public void widgetSelected(final SelectionEvent e) {
		if(e.widget instanceof TableColumn) {
			if(e.widget == tableNameColumn) {
				viewerComparator.setSortByName();
			} else if(e.widget == linkedByColumn) {
				viewerComparator.setSortByLinkedBy();
			}
			
			table.setSortColumn((TableColumn)e.widget);
			table.setSortDirection(viewerComparator.getSortDirection());

			tableViewer.refresh();
		}
		
	}
	/**
	 * Default selection on a header has no effect.
	 */
	public void widgetDefaultSelected(final SelectionEvent e) {
	}
}
