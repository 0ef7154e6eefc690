package com.ibm.toolkit.bo.data;

/**
 * Unchecked, so callers of methods that throw it need not declare or catch it.
 */
public class LogicalObjectTableColumnException extends RuntimeException {
	/**
	 * Fixed so serialized instances stay readable when the class is recompiled.
	 */
	private static final long serialVersionUID = -3066954574701778432L;
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n\nPID 5725-P56\n\n"
        + "(C) Copyright IBM Corp. 2013, 2016  All Rights Reserved\n\nUS Government Users Restricted Rights - "
        + "Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\n"
        + "IBM Corp.\n\n";

	/**
	 * Creates an instance with the supplied message.
	 * 
	 */
	public LogicalObjectTableColumnException(final String message) {
		super(message);
	}
}
