/*
 * Stand-in for the FCI platform's list of code tables (com.ibm.fci.dao.common.pojo.StereotypeLookupType),
 * one constant per code table of the CFDB stand-in: getTable() is its qualified name, getIdString() its id column.
 */
package com.ibm.fci.dao.common.pojo;

public enum StereotypeLookupType {

	ACCOUNT_TYPE,
	EVENT_TYPE,
	PARTY_TYPE,
	PHYSICAL_OBJECT_TYPE,
	PRODUCT_TYPE,
	TRANSACTION_TYPE,
	OBJECT_TYPE,
	ASSESSMENT_CONTEXT,
	METADATA_ELEMENT_DATATYPE;

	public String getTable() {
		return "CFFACT." + name(); //$NON-NLS-1$
	}

	public String getIdString() {
		return name() + "_ID"; //$NON-NLS-1$
	}
}
