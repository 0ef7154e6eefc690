/*
 * Checked exception a fixer throws when it cannot repair the failure.
 */
package com.ibm.toolkit.bo.editor.ui.validator;

public class ErrorNotFixedException extends Exception {

	private static final long serialVersionUID = 1L;

}
