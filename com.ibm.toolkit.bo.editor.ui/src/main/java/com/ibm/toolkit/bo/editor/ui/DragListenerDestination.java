/*
 * Receives text dropped on an SWT tree and opens editor dialogs for it. The dropped string is
 * split with TableConfig's record separator regex, and the second record chooses the path. The
 * SourceTable indicator opens one link-table dialog per parsed SourceTableElement. An
 * ExpandedTable that parses opens one FieldDefinitionDialog per parsed ExpandedTableElement.
 * isOurEvent vets the drag through setEventDetail when it enters or changes operation, and again
 * at drop, where event.data carries the text.
 */
package com.ibm.toolkit.bo.editor.ui;

import com.ibm.toolkit.bo.data.ExpandedTable;
import com.ibm.toolkit.bo.data.ExpandedTableElement;
import com.ibm.toolkit.bo.data.SourceTableElement;
import com.ibm.toolkit.bo.editor.ui.dialog.AbstractLinkTableDialog;
import com.ibm.toolkit.bo.editor.ui.dialog.FieldDefinitionDialog;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Tree;

public class DragListenerDestination implements DropTargetListener {
	@SuppressWarnings("unused")
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2016  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

	/**
	 * Editor page passed to every dialog this listener opens.
	 */
	private final BusinessObjectEditorPage editor;

	public DragListenerDestination(final BusinessObjectEditorPage editor) {
		super();
		this.editor = editor;
	}

	/**
	 * Parses data[1] as the expanded table and each record from index 2 on as a field. Records
	 * that fail to parse are skipped. If the table itself fails to parse, no fields are collected
	 * and no dialog opens. Example: the records "", T, F1, F2 with T, F1 and F2 all valid give two
	 * dialogs, each told about T.
	 */
	private void droppingNewField(final Tree tree, final String[] data) {

		final List<ExpandedTableElement> fields = new ArrayList<ExpandedTableElement>();

		final ExpandedTable expandedTable = ExpandedTable.fromString(data[1]);
		if (expandedTable != null) {
			for (int i = 2; i < data.length; ++i) {
				final ExpandedTableElement element = ExpandedTableElement.fromString(data[i]);
				if (element != null) {
					fields.add(element);
				}
			}
		}

		Activator.info("There are", fields.size(), "fields dropped.");

		for (final ExpandedTableElement field : fields) {
			// Each dialog gets the same expandedTable, so every field is defined against the one
			// header record.
			final FieldDefinitionDialog fieldDefinitionDialog = new FieldDefinitionDialog(tree.getShell(), editor, field, expandedTable);
			fieldDefinitionDialog.open();
		}
	}

	/**
	 * data[1] holds only the indicator, so parsing starts at index 2. Records that don't parse as
	 * SourceTableElement are dropped silently.
	 */
	private void droppingNewTable(final Tree tree, final String[] data) {
		final List<SourceTableElement> tables = new ArrayList<SourceTableElement>();

		for (int i = 2; i < data.length; ++i) {
			final SourceTableElement element = SourceTableElement.fromString(data[i]);
			if (element != null) {
				tables.add(element);
			}
		}

		Activator.info("There are", tables.size(), "tables dropped.");
		for (final SourceTableElement linkTable : tables) {
			final AbstractLinkTableDialog linkTableDialog = AbstractLinkTableDialog.createDialog(tree.getShell(), editor, linkTable);
			linkTableDialog.open();
		}
	}

	/**
	 * DROP_DEFAULT is included so that setEventDetail can turn a default request into a copy.
	 */
	public int getOperations() {
		return DND.DROP_COPY | DND.DROP_DEFAULT;
	}

	/**
	 * Only one transfer is listed, and isOurEvent reads it at index 0.
	 */
	Transfer[] transferTypes = new Transfer[] { TextTransfer.getInstance() };

	public Transfer[] getTransferTypes() {
		return transferTypes;
	}

	/**
	 * Checks each offered data type and stops at the first failure. A type fails if it isn't text,
	 * if its content isn't a String, if it has fewer than three records, or if its second record
	 * is neither the indicator nor a parsable ExpandedTable. A type whose content comes back null
	 * is skipped. An event with no data types, or with only null contents, therefore counts as
	 * ours.
	 */
	private boolean isOurEvent(final DropTargetEvent event) {
		boolean result = true;
		for (final TransferData eventDataType : event.dataTypes) {
			if (!transferTypes[0].isSupportedType(eventDataType)) {
				result = false;
				break;
			}

			final TextTransfer textTransfer = (TextTransfer) transferTypes[0];
			// GTK hands over the dragged text only with the drop (event.data); before it, the type is all there is to check.
			final Object object = event.data != null ? event.data : textTransfer.nativeToJava(eventDataType);
			if (object == null) {
				continue;
			}
			if (!(object instanceof String)) {
				result = false;
				break;
			}
			// At least three records are needed: the empty text before the leading separator, the
			// header, and one element. Example: "", indicator gives length 2 and is rejected.
			final String[] data = ((String) object).split(TableConfig.RECORD_SEPARATOR_REGULAR_EXPRESSION);
			if (data.length <= 2) {
				result = false;
				break;
			}
			if (TableConfig.SourceTable.INDICATOR.equals(data[1])) {
				result = true;
			} else {
				final ExpandedTable expandedTable = ExpandedTable.fromString(data[1]);
				if (expandedTable != null) {
					result = true;
				} else {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * A default request becomes a copy when the source offers copy, and none otherwise. A copy is
	 * then vetoed unless the payload passes isOurEvent. Any other detail, such as move, is left
	 * unchanged.
	 */
	private void setEventDetail(final DropTargetEvent event) {
		if (event.detail == DND.DROP_DEFAULT) {
			if ((event.operations & DND.DROP_COPY) == DND.DROP_COPY) {
				event.detail = DND.DROP_COPY;
			} else {
				event.detail = DND.DROP_NONE;
			}
		}
		if (event.detail == DND.DROP_COPY && !isOurEvent(event)) {
			event.detail = DND.DROP_NONE;
		}
	}

	@Override
	public void dragEnter(final DropTargetEvent event) {
		setEventDetail(event);
	}

	@Override
	public void dragLeave(final DropTargetEvent event) {
	}

	@Override
	public void dragOperationChanged(final DropTargetEvent event) {
		setEventDetail(event);
	}

	@Override
	public void dragOver(final DropTargetEvent event) {
		// Sets only the visual feedback; the detail chosen on enter or operation change stays in
		// force.
		event.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL;
	}

	@Override
	public void drop(final DropTargetEvent event) {

		// Checked again here because only now is event.data filled in for every platform.
		if (isOurEvent(event)) {

			// The casts require this listener to sit on a DropTarget whose control is a Tree.
			final DropTarget dt = (DropTarget) event.widget;
			final Tree tree = (Tree) dt.getControl();
			final String text = (String) event.data;

			Activator.info("Dropping", text);

			// Uses the same regex as the check above, so data[1] is known to exist here.
			final String[] data = text.split(TableConfig.RECORD_SEPARATOR_REGULAR_EXPRESSION);

			if (TableConfig.SourceTable.INDICATOR.equals(data[1])) {
				droppingNewTable(tree, data);
			} else {
				droppingNewField(tree, data);
			}

		} else {
			// DROP_NONE tells the drag source that nothing was copied.
			event.detail = DND.DROP_NONE;
		}

	}

	@Override
	public void dropAccept(final DropTargetEvent event) {
	}

}
