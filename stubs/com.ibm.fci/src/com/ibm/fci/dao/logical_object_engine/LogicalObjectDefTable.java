/*
 * Stand-in for the FCI logical object engine's joined table (com.ibm.fci.dao.logical_object_engine.LogicalObjectDefTable):
 * a table joined by its key column (tableKeyId) to a column of its parent (focalKeyId), an array of them, or a
 * reference to another logical object (objectReference, tableKeyId is then the parent's column), as a bean Jackson reads and writes.
 */
package com.ibm.fci.dao.logical_object_engine;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LogicalObjectDefTable {

	private String tableName;
	private String tableKeyId;
	private String focalKeyId;
	private String selectorColumnId;
	private String selectorOperator;
	private String selectorClause;
	private String arrayName;
	private String objectReference;
	private String enforceUnique;
	private String prominence;
	private boolean readOnly;
	private boolean required;
	private short minCount;
	private long maxCount;
	private List<LogicalObjectDefColumn> columns = new ArrayList<LogicalObjectDefColumn>();
	private List<LogicalObjectDefTable> linkedTable = new ArrayList<LogicalObjectDefTable>();

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTableKeyId() {
		return tableKeyId;
	}

	public void setTableKeyId(String tableKeyId) {
		this.tableKeyId = tableKeyId;
	}

	public String getFocalKeyId() {
		return focalKeyId;
	}

	public void setFocalKeyId(String focalKeyId) {
		this.focalKeyId = focalKeyId;
	}

	public String getSelectorColumnId() {
		return selectorColumnId;
	}

	public void setSelectorColumnId(String selectorColumnId) {
		this.selectorColumnId = selectorColumnId;
	}

	public String getSelectorOperator() {
		return selectorOperator;
	}

	public void setSelectorOperator(String selectorOperator) {
		this.selectorOperator = selectorOperator;
	}

	public String getSelectorClause() {
		return selectorClause;
	}

	public void setSelectorClause(String selectorClause) {
		this.selectorClause = selectorClause;
	}

	public String getArrayName() {
		return arrayName;
	}

	public void setArrayName(String arrayName) {
		this.arrayName = arrayName;
	}

	public String getObjectReference() {
		return objectReference;
	}

	public void setObjectReference(String objectReference) {
		this.objectReference = objectReference;
	}

	public String getEnforceUnique() {
		return enforceUnique;
	}

	public void setEnforceUnique(String enforceUnique) {
		this.enforceUnique = enforceUnique;
	}

	public String getProminence() {
		return prominence;
	}

	public void setProminence(String prominence) {
		this.prominence = prominence;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public short getMinCount() {
		return minCount;
	}

	public void setMinCount(short minCount) {
		this.minCount = minCount;
	}

	public long getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(long maxCount) {
		this.maxCount = maxCount;
	}

	public List<LogicalObjectDefColumn> getColumns() {
		return columns;
	}

	public void setColumns(List<LogicalObjectDefColumn> columns) {
		this.columns = columns;
	}

	public List<LogicalObjectDefTable> getLinkedTable() {
		return linkedTable;
	}

	public void setLinkedTable(List<LogicalObjectDefTable> linkedTable) {
		this.linkedTable = linkedTable;
	}
}
