/*
 * Stand-in for the FCI platform's reason codes (com.ibm.fci.CFReason), written from the toolkit's calls:
 * the reasons it names, each with a code and a message text ({0}, {1}, ... are the arguments).
 */
package com.ibm.fci;

public enum CFReason {

	UNKNOWN_ERROR("CFR0001E", "An unexpected error occurred: {0}"),
	REST_REQUEST_FAILED("CFR0002E", "The REST request with the body {0} failed with HTTP status {1}: {2}"),
	LOGOBJ_CREATE_INV_FIELD("CFR0101E", "Table {0} has no column {1}."),
	LOGOBJ_DEF_FAIL_MISSING_NON_NULL_FIELD("CFR0102E", "The business object sets no value for column {1} of table {0}, which is NOT NULL and has no default.");

	private final String code;
	private final String text;

	CFReason(String code, String text) {
		this.code = code;
		this.text = text;
	}

	public String getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
}
