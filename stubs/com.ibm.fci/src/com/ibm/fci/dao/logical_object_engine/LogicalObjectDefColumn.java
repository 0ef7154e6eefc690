/*
 * Stand-in for the FCI logical object engine's column definition (com.ibm.fci.dao.logical_object_engine.LogicalObjectDefColumn):
 * a logical field backed by a physical column of its table, as a bean Jackson reads and writes.
 */
package com.ibm.fci.dao.logical_object_engine;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LogicalObjectDefColumn {

	private String logicalField;
	private String physicalField;
	private String dataType;
	private String prominence;
	private boolean required;
	private boolean readOnly;
	private String defaultValue;
	private String redactRegex;
	private String redactReplacement;
	private String searchFlag;
	private String selectorColumnId;
	private String selectorOperator;
	private String selectorClause;

	public String getLogicalField() {
		return logicalField;
	}

	public void setLogicalField(String logicalField) {
		this.logicalField = logicalField;
	}

	public String getPhysicalField() {
		return physicalField;
	}

	public void setPhysicalField(String physicalField) {
		this.physicalField = physicalField;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getProminence() {
		return prominence;
	}

	public void setProminence(String prominence) {
		this.prominence = prominence;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getRedactRegex() {
		return redactRegex;
	}

	public void setRedactRegex(String redactRegex) {
		this.redactRegex = redactRegex;
	}

	public String getRedactReplacement() {
		return redactReplacement;
	}

	public void setRedactReplacement(String redactReplacement) {
		this.redactReplacement = redactReplacement;
	}

	public String getSearchFlag() {
		return searchFlag;
	}

	public void setSearchFlag(String searchFlag) {
		this.searchFlag = searchFlag;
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
}
