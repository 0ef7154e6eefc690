/*
 * Stand-in for the FCI platform's core object types (com.ibm.fci.ObjectType), written from the toolkit's calls:
 * value() is the object type's stereotype in CFFACT.OBJECT_TYPE.
 */
package com.ibm.fci;

public enum ObjectType {

	ACCOUNT_TYPE("account"),
	EVENT_TYPE("event"),
	PARTY_TYPE("party"),
	PHYS_OBJECT_TYPE("physical_object"),
	TRANSACTION_TYPE("transaction");

	private final String value;

	ObjectType(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
