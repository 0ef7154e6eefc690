package com.ibm.toolkit.bo.editor.ui.validator;

import com.ibm.fci.CFReason;
import com.ibm.fci.dao.logical_object.LogicalObjectParseFailure;
import com.ibm.toolkit.bo.editor.ui.Activator;
import com.ibm.toolkit.bo.editor.ui.BusinessObjectEditorPage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValidationErrorFixer {

	/**
	 * One shared, stateless fixer per CFReason, registered once when the class loads.
	 */
	private static final Map<CFReason, IErrorFixer> errorHandlers = new HashMap<CFReason, IErrorFixer>();
	
	static {
		errorHandlers.put(CFReason.LOGOBJ_DEF_FAIL_MISSING_NON_NULL_FIELD, new LOGOBJ_DEF_FAIL_MISSING_NON_NULL_FIELD());
	}
	
	
	
	/**
	 * Examines the list of problems reported by the business object validation, tries to fix them,
	 * and collects the fix descriptions in fixed and the unfixed problems in errors.
	 */
	public static void processValidationErrors(final List<LogicalObjectParseFailure> problems, final List<String> errors, final List<String> fixed, BusinessObjectEditorPage logicalObjectEditorPage) {
		
		
		if (!problems.isEmpty()) {
			Activator.info("There are", problems.size(), "failures."); //$NON-NLS-1$ //$NON-NLS-2$

			// Each problem ends up in exactly one list, in input order. Unregistered reasons and
			// ErrorNotFixedException both go to errors, while runtime exceptions from a fixer
			// propagate and stop the loop.
			for (LogicalObjectParseFailure failure : problems) {

				final CFReason reason = failure.getCfReason();
				if (errorHandlers.containsKey(reason)) {
					final IErrorFixer fixer = errorHandlers.get(reason);
					
					try {
						final String fix = fixer.fix(failure, logicalObjectEditorPage);
						fixed.add(fix);
					} catch (ErrorNotFixedException e) {
						errors.add(failure.toString());
					}
				} else {
					errors.add(failure.toString());
				}
			}
		}
	}

}
