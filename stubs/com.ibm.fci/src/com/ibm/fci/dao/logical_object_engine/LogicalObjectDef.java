/*
 * Stand-in for the FCI logical object engine's definition (com.ibm.fci.dao.logical_object_engine.LogicalObjectDef):
 * the columns of the base table and the joined tables, as a bean Jackson reads and writes.
 */
package com.ibm.fci.dao.logical_object_engine;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LogicalObjectDef {

	private List<LogicalObjectDefColumn> columns = new ArrayList<LogicalObjectDefColumn>();
	private List<LogicalObjectDefTable> joinedTables = new ArrayList<LogicalObjectDefTable>();

	public List<LogicalObjectDefColumn> getColumns() {
		return columns;
	}

	public void setColumns(List<LogicalObjectDefColumn> columns) {
		this.columns = columns;
	}

	public List<LogicalObjectDefTable> getJoinedTables() {
		return joinedTables;
	}

	public void setJoinedTables(List<LogicalObjectDefTable> joinedTables) {
		this.joinedTables = joinedTables;
	}
}
