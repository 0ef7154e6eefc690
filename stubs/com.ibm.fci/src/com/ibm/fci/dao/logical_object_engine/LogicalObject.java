/*
 * Stand-in for the FCI logical object engine's logical object (com.ibm.fci.dao.logical_object_engine.LogicalObject):
 * its names, base table and key column, core object stereotype and definition, as a bean Jackson reads and writes.
 */
package com.ibm.fci.dao.logical_object_engine;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LogicalObject {

	private String logicalObjectName;
	private String logicalObjectDisplayName;
	private boolean isCreateable;
	private String tableName;
	private String tableKeyId;
	private String cfObjectStereoType;
	private LogicalObjectDef definition;

	public String getLogicalObjectName() {
		return logicalObjectName;
	}

	public void setLogicalObjectName(String logicalObjectName) {
		this.logicalObjectName = logicalObjectName;
	}

	public String getLogicalObjectDisplayName() {
		return logicalObjectDisplayName;
	}

	public void setLogicalObjectDisplayName(String logicalObjectDisplayName) {
		this.logicalObjectDisplayName = logicalObjectDisplayName;
	}

	public boolean getIsCreateable() {
		return isCreateable;
	}

	public void setIsCreateable(boolean isCreateable) {
		this.isCreateable = isCreateable;
	}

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

	public String getCfObjectStereoType() {
		return cfObjectStereoType;
	}

	public void setCfObjectStereoType(String cfObjectStereoType) {
		this.cfObjectStereoType = cfObjectStereoType;
	}

	public LogicalObjectDef getDefinition() {
		return definition;
	}

	public void setDefinition(LogicalObjectDef definition) {
		this.definition = definition;
	}
}
