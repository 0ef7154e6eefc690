/*
 * Builds the text that DragListenerDestination parses, taken from the rows selected in an SWT
 * table. The text starts with a record separator and then a header record. The header is the
 * ExpandedTable derived from tableInstance when one was given, else the SourceTable indicator.
 * After it comes one record per selected row whose data is an ExpandedTableElement or
 * SourceTableElement, each followed by a separator. The two static helpers copy a
 * SourceTableElement's link fields into a new object.
 */
package com.ibm.toolkit.bo.editor.ui;

import com.ibm.toolkit.bo.data.ExpandedTable;
import com.ibm.toolkit.bo.data.ExpandedTableElement;
import com.ibm.toolkit.bo.data.SourceTableElement;
import com.ibm.toolkit.bo.editor.ui.data.ExpandedTableModel;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class DragListenerSource implements DragSourceListener {
	@SuppressWarnings("unused")
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2016  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

	/**
	 * When null, the drag carries source tables under the SourceTable indicator instead of fields
	 * of an expanded table.
	 */
	final ExpandedTableModel tableInstance;

	public DragListenerSource(final ExpandedTableModel tableInstance) {
		super();
		this.tableInstance = tableInstance;
	}

	public int getOperations() {
		return DND.DROP_COPY;
	}

	Transfer[] transferTypes = new Transfer[] { TextTransfer.getInstance() };

	public Transfer[] getTransferTypes() {
		return transferTypes;
	}

	@Override
	public void dragFinished(final DragSourceEvent event) {
	}

	@Override
	public void dragStart(final DragSourceEvent event) {
	}

	/**
	 * Copies the link definition of the model's source table element into a new ExpandedTable,
	 * with linkedBy becoming expandedFrom. The model must return a non-null element, because its
	 * fields are read directly.
	 */
	public static ExpandedTable createExpandedTable(final ExpandedTableModel tableModel) {
		final ExpandedTable transfer = new ExpandedTable();
		final SourceTableElement sourceTableElement = tableModel.getSourceTableElement();
		transfer.table = sourceTableElement.table;
		transfer.localKeyColumn = sourceTableElement.localKeyColumn;
		transfer.remoteKeyColumn = sourceTableElement.remoteKeyColumn;
		transfer.selectorColumn = sourceTableElement.selectorColumn;
		transfer.selectorOperator = sourceTableElement.selectorOperator;
		transfer.selectorClause = sourceTableElement.selectorClause;
		transfer.expandedFrom = sourceTableElement.linkedBy;
		return transfer;
	}

	/**
	 * Copies the seven link fields into a new element, so only the copy's toString output enters
	 * the payload and the row's stored object is only read.
	 */
	public static SourceTableElement cloneSourceTableElement(final SourceTableElement sourceElement) {
		final SourceTableElement newElement = new SourceTableElement();
		newElement.table = sourceElement.table;
		newElement.localKeyColumn = sourceElement.localKeyColumn;
		newElement.remoteKeyColumn = sourceElement.remoteKeyColumn;
		newElement.selectorColumn = sourceElement.selectorColumn;
		newElement.selectorOperator = sourceElement.selectorOperator;
		newElement.selectorClause = sourceElement.selectorClause;
		newElement.linkedBy = sourceElement.linkedBy;
		return newElement;
	}

	@Override
	public void dragSetData(final DragSourceEvent event) {
		// Only the text type gets data; for any other type event.data stays unset.
		if (transferTypes[0].isSupportedType(event.dataType)) {

			final StringBuilder sb = new StringBuilder();

			final DragSource ds = (DragSource) event.widget;
			// The casts require the drag source to be attached to a Table.
			final Table table = (Table) ds.getControl();
			final TableItem[] selection = table.getSelection();

			// The leading separator leaves record 0 empty, which puts the header at index 1, where
			// the destination reads data[1].
			sb.append(TableConfig.RECORD_SEPARATOR);
			if (tableInstance != null) {
				final ExpandedTable transfer = createExpandedTable(tableInstance);
				sb.append(transfer);
			} else {
				sb.append(TableConfig.SourceTable.INDICATOR);
			}

			sb.append(TableConfig.RECORD_SEPARATOR);
			// Rows holding any other kind of data add nothing. If no row qualifies, the text has
			// just two records, which the destination rejects. The trailing separator after the
			// last record yields an empty string that String.split drops.
			for (final TableItem selectedItem : selection) {
				final Object itemData = selectedItem.getData();

				if (itemData instanceof ExpandedTableElement) {
					final ExpandedTableElement element = (ExpandedTableElement) itemData;
					sb.append(element.toString());
					sb.append(TableConfig.RECORD_SEPARATOR);
				} else if (itemData instanceof SourceTableElement) {
					final SourceTableElement newElement = cloneSourceTableElement((SourceTableElement) itemData);
					sb.append(newElement.toString());
					sb.append(TableConfig.RECORD_SEPARATOR);
				}
			}

			event.data = sb.toString();

			Activator.info("Dragging =", event.data);
		}
	}

}
