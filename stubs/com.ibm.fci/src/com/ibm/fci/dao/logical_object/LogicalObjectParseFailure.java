/*
 * Stand-in for the FCI platform's logical object validation failure (com.ibm.fci.dao.logical_object.LogicalObjectParseFailure):
 * the reason, the table's qualified name, the column's qualified name and the array the table belongs to (null at the top level).
 */
package com.ibm.fci.dao.logical_object;

import com.ibm.fci.CFReason;

import java.text.MessageFormat;

public class LogicalObjectParseFailure {

	private final CFReason cfReason;
	private final String tableName;
	private final String field;
	private final String arrayName;

	public LogicalObjectParseFailure(CFReason cfReason, String tableName, String field, String arrayName) {
		this.cfReason = cfReason;
		this.tableName = tableName;
		this.field = field;
		this.arrayName = arrayName;
	}

	public CFReason getCfReason() {
		return cfReason;
	}

	public String getTableName() {
		return tableName;
	}

	public String getField() {
		return field;
	}

	public String getArrayName() {
		return arrayName;
	}

	@Override
	public String toString() {
		return cfReason.getCode() + ": " + MessageFormat.format(cfReason.getText(), tableName, field) //$NON-NLS-1$
				+ (arrayName == null ? "" : " (array " + arrayName + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
