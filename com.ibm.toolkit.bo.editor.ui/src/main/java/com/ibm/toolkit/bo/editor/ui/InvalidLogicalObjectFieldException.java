/*
 * An unchecked exception that carries only a message. Because it is a RuntimeException, methods
 * can throw it without declaring it.
 */
package com.ibm.toolkit.bo.editor.ui;

public class InvalidLogicalObjectFieldException extends RuntimeException {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Example Corp\n\nPID 5725-P56\n\n(C) Copyright Example Corp. 2013, 2016  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n";

	/**
	 * A fixed serial version keeps serialized instances readable while the class shape stays the
	 * same.
	 */
	private static final long serialVersionUID = -431427837778058827L;

	public InvalidLogicalObjectFieldException(String message) {
		super(message);
	}

}
