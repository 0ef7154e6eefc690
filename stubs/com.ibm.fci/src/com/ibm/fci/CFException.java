/*
 * Stand-in for the FCI platform's exception (com.ibm.fci.CFException), written from the toolkit's calls:
 * a reason, optional arguments and a cause; the message starts with the reason's code and holds the arguments.
 */
package com.ibm.fci;

import java.text.MessageFormat;

public class CFException extends Exception {

	private static final long serialVersionUID = 1L;

	public CFException(CFReason reason, Throwable cause) {
		this(reason, new Object[] { cause == null ? null : cause.getLocalizedMessage() }, cause);
	}

	public CFException(CFReason reason, Object[] args, Throwable cause) {
		super(reason.getCode() + ": " + MessageFormat.format(reason.getText(), args), cause);
	}
}
