package com.ibm.toolkit.bo.editor.ui.validator;

import com.ibm.fci.dao.logical_object.LogicalObjectParseFailure;
import com.ibm.toolkit.bo.editor.ui.BusinessObjectEditorPage;

/**
 * Attempts to fix the specific error type.
 */
public interface IErrorFixer {
	
	/**
	 * Attempts to fix the specific error type.
	 * @return a String (which may be multi-line) representing a description of the steps taken to fix the problem.
	 * @throws ErrorNotFixedException if the problem cannot be fixed by this particular fixer.
	 */
	public String fix(LogicalObjectParseFailure problem, BusinessObjectEditorPage logicalObjectEditorPage) throws ErrorNotFixedException;

}
