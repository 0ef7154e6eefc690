/*
 * Unchecked exception that carries a message and, optionally, the underlying cause; because it
 * extends RuntimeException, callers need not declare or catch it.
 */
package com.ibm.toolkit.datacache.ui;

public class MetadataFetchingException extends RuntimeException {
	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n\nPID 5725-P56\n\n(C) Copyright IBM Corp. 2013, 2016  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n"; //$NON-NLS-1$

	private static final long serialVersionUID = 6417524772914582557L;

	public MetadataFetchingException(String message) {
		super(message);
	}

	/**
	 * Keeping the cause chains its stack trace into this one.
	 */
	public MetadataFetchingException(String message, Throwable cause) {
		super(message, cause);
	}
}
