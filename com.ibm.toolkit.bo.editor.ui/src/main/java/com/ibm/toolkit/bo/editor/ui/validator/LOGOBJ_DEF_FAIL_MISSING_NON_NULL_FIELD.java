/*
 * Repairs a failure reporting that a non-null column is missing from a business object by adding a
 * required field for it. The table and column are looked up in the metadata cache; if the column
 * references a code table through its focal element, that table is expanded and its STEREOTYPE
 * column becomes the field, otherwise the column itself is added, sourced from the single matching
 * expanded table. Fields are added only when the failure names no array, and an empty report ends
 * in ErrorNotFixedException so the caller records the failure as unfixed.
 */
package com.ibm.toolkit.bo.editor.ui.validator;

import com.ibm.fci.dao.common.pojo.StereotypeLookupType;
import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.fci.dao.logical_object.LogicalObjectParseFailure;
import com.ibm.toolkit.bo.data.ExpandedTable;
import com.ibm.toolkit.bo.data.LogicalObjectArrayField;
import com.ibm.toolkit.bo.data.LogicalObjectField;
import com.ibm.toolkit.bo.data.SourceTableElement;
import com.ibm.toolkit.bo.editor.ui.Activator;
import com.ibm.toolkit.bo.editor.ui.BusinessObjectEditorPage;
import com.ibm.toolkit.datacache.ui.DataCache;
import com.ibm.toolkit.datacache.ui.MetadataCache;

public class LOGOBJ_DEF_FAIL_MISSING_NON_NULL_FIELD implements IErrorFixer {

	@Override
	public String fix(final LogicalObjectParseFailure problem, BusinessObjectEditorPage logicalObjectEditorPage)
			throws ErrorNotFixedException {
		final StringBuilder result = new StringBuilder();
		final MetadataCache metadataCache = DataCache.getMetadataCache();
		final String arrayName = problem.getArrayName();
		final String tableName = problem.getTableName();
		final String fieldName = problem.getField();
		final MetadataElementPOJO table = metadataCache.byQualifiedName(tableName);
		final MetadataElementPOJO field = metadataCache.byQualifiedName(fieldName);
		// A field is only ever added when arrayName is null, and then findArrayField returns null,
		// so every field created below has no parent and its description carries the flag 0.
		final LogicalObjectArrayField parent = AbstractErrorFixer.findArrayField(problem, logicalObjectEditorPage);
		Activator.info("arrayName =", arrayName); //$NON-NLS-1$
		Activator.info("tableName =", tableName); //$NON-NLS-1$
		Activator.info("fieldName =", fieldName); //$NON-NLS-1$


		if (table != null && field != null) {
			// Default name taken from the missing column; the code-table branch replaces it with a
			// name from the stereotype column.
			String fieldname = AbstractErrorFixer.getValidFieldName(field, logicalObjectEditorPage); 

			/**
			 * Now, determine if the target field has a foreign key reference.
			 */
			final MetadataElementPOJO focalField = field.getFocal_element();
			if (focalField != null) {

				Activator.info("focalField =", focalField.getQualified_identifier()); //$NON-NLS-1$
				// With a focal element but an array name, nothing is added and the method throws.
				if (arrayName == null) {
					
					/**
					 * Yes, look up the referenced table and its stereotype column, and check whether it is a code table.
					 */
					final MetadataElementPOJO focalTable = metadataCache.getParent(focalField.getMetadata_element_id());
					
					// For a table qualified as S.T this looks up the column S.T.STEREOTYPE.
					final String stereotypeColumnQI = focalTable.getQualified_identifier() + "." + "STEREOTYPE"; //$NON-NLS-1$ //$NON-NLS-2$
					final MetadataElementPOJO focalTableStereotype = metadataCache.byQualifiedName(stereotypeColumnQI);
					
					
					final StereotypeLookupType codeTableInfo = metadataCache.isCodeTable(focalTable);
					Activator.info("focalTable =", focalTable); //$NON-NLS-1$
					Activator.info("codeTableInfo =", codeTableInfo); //$NON-NLS-1$
					
					
					// A non-null result marks a code table, so the field shows the referenced
					// table's stereotype column instead of the raw key column.
					if (codeTableInfo != null) {
						fieldname = AbstractErrorFixer.getValidFieldName(focalTableStereotype, logicalObjectEditorPage); 
						final ExpandedTable parentTable = AbstractErrorFixer.getExpandedTable(problem, logicalObjectEditorPage);
						final SourceTableElement parentSourceTable = AbstractErrorFixer.convertExpandedTableToSourceTableElement(parentTable);
						// The focal table is joined by its focalField to the missing field in the
						// parent table, and the new field is sourced from that expansion.
						final SourceTableElement physicalFieldSource = AbstractErrorFixer.expandTable(focalTable, focalField, parentSourceTable, field, parent, logicalObjectEditorPage);
						final LogicalObjectField loField = AbstractErrorFixer.createNewField(parent, fieldname, 3, true, false, focalTableStereotype, physicalFieldSource);
						logicalObjectEditorPage.addFieldToLogicalObject(loField);
						AbstractErrorFixer.addedLogicalObjectField(result, loField);
					} else {
						// Not a code table: the missing column itself is added, with the same
						// prominence 3, required and editable settings.
						final ExpandedTable physicalFieldSource = AbstractErrorFixer.getExpandedTable(problem, logicalObjectEditorPage);
						final LogicalObjectField loField = AbstractErrorFixer.createNewField(parent, fieldname, 3, true, false, field, physicalFieldSource);
						logicalObjectEditorPage.addFieldToLogicalObject(loField);
						AbstractErrorFixer.addedLogicalObjectField(result, loField);
					}
				}

			} else {
				
				Activator.info("field doesn't have a foreign key reference, just adding the missing field."); //$NON-NLS-1$
				if (arrayName == null) {
					final ExpandedTable physicalFieldSource = AbstractErrorFixer.getExpandedTable(problem, logicalObjectEditorPage);
					final LogicalObjectField loField = AbstractErrorFixer.createNewField(parent, fieldname, 3, true, false, field, physicalFieldSource);
					logicalObjectEditorPage.addFieldToLogicalObject(loField);
					AbstractErrorFixer.addedLogicalObjectField(result, loField);
				}
			}
		}
		final String resultString = result.toString();
		// Empty text means no branch added a field.
		if (resultString.isEmpty()) {
			throw new ErrorNotFixedException();
		}
		return resultString;
	}

}
