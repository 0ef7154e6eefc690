/*
 * Common base type for logical object fields, requiring each to give a short summary string; a
 * field's toString prints its parent through that summary.
 */
package com.ibm.toolkit.bo.data;

public abstract class AbstractLogicalObjectFieldBase {

	public static final String COPYRIGHT = 
		"\n\nLicensed Materials - Property of ExampleCo\n\n" +
	    "PID 5725-P56\n\n" +
		"(C) Copyright ExampleCo 2013, 2016  All Rights Reserved\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
	    "disclosure restricted by GSA ADP Schedule Contract with\n" +
		"ExampleCo.\n\n";
	
	public abstract String toSummaryString();
}
