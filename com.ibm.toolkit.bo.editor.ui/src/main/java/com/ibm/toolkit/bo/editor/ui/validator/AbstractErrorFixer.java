/*
 * Static helpers that error fixers combine to repair a business object after a validation failure.
 * A fixer picks an unused field name, locates the array field and expanded source table the
 * failure refers to, may expand a further table into the editor page, builds a field, adds it to
 * the page and appends a description of it to a report buffer. Nothing is kept here; all state is
 * read from or written to the editor page and the shared metadata cache.
 */
package com.ibm.toolkit.bo.editor.ui.validator;

import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.fci.dao.logical_object.LogicalObjectParseFailure;
import com.ibm.toolkit.Constants;
import com.ibm.toolkit.StringSanitizer;
import com.ibm.toolkit.bo.data.AbstractLogicalObjectFieldBase;
import com.ibm.toolkit.bo.data.ExpandedTable;
import com.ibm.toolkit.bo.data.LogicalObjectArrayField;
import com.ibm.toolkit.bo.data.LogicalObjectField;
import com.ibm.toolkit.bo.data.SourceTableElement;
import com.ibm.toolkit.bo.editor.ui.Activator;
import com.ibm.toolkit.bo.editor.ui.BusinessObjectEditorPage;
import com.ibm.toolkit.bo.editor.ui.LogicalObjectsHandler;
import com.ibm.toolkit.bo.editor.ui.Messages;
import com.ibm.toolkit.bo.editor.ui.data.ExpandedTableModel;
import com.ibm.toolkit.datacache.ui.DataCache;
import com.ibm.toolkit.datacache.ui.MetadataCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides some common methods for fixing errors.
 */
public abstract class AbstractErrorFixer {

	/**
	 * Returns null for a null field; otherwise starts from the sanitized qualified identifier and
	 * adds a three-digit counter while the page reports the name as taken. Example: if the
	 * sanitized name X and X_001 both exist, the loop ends at X_002; past 999 the counter grows to
	 * four digits, as in X_1000.
	 */
	public static String getValidFieldName(final MetadataElementPOJO field, BusinessObjectEditorPage logicalObjectEditorPage) {
		String fieldname = null;
		if (field != null) {
			final String defaultFieldname = StringSanitizer.sanitize(null, null, "_", field.getQualified_identifier()); //$NON-NLS-1$
			int counter = 0;
			fieldname = defaultFieldname;
			// append a numbered suffix until the name is not used yet
			while (logicalObjectEditorPage.fieldNameExists(fieldname)) {
				counter++;
				fieldname = String.format("%s_%03d", defaultFieldname, counter); //$NON-NLS-1$
			}
			Activator.info("getValidFieldName(", field.getQualified_identifier(),", ...) =",fieldname); //$NON-NLS-1$//$NON-NLS-2$
		} else {
			Activator.info("getValidFieldName(null, ...) = null"); //$NON-NLS-1$
		}
		return fieldname;
	}

	/**
	 * Gives the field an empty default value and takes its datatype from the stereotype of the
	 * physical column's datatype, so physicalField must not be null. With a parent array the field
	 * is also appended to its contained fields; adding it to the page is left to the caller.
	 */
	public static LogicalObjectField createNewField(final LogicalObjectArrayField parent,
			final String fieldname, final int prominence, final boolean required, final boolean readOnly,
			final MetadataElementPOJO physicalField, final ExpandedTable physicalFieldSource) {
		final LogicalObjectField loField = new LogicalObjectField();
		loField.parent = parent;
		loField.fieldname = fieldname;
		loField.prominence = prominence;
		loField.required = required;
		loField.readOnly = readOnly;
		loField.defaultValue = Constants.EMPTY_STRING;
		loField.physicalField = physicalField;
		loField.physicalFieldSource = physicalFieldSource;
		loField.datatype = loField.physicalField.getMetadata_element_datatype().getStereotype();
		if (parent != null) {
			parent.containedFields.add(loField);
		}
		Activator.info("createNewField(...) =",loField); //$NON-NLS-1$
		return loField;
	}

	/**
	 * Creates a new field, converting the SourceTableElement to an ExpandedTable first.
	 */
	public static LogicalObjectField createNewField(
			final LogicalObjectArrayField parent, final String fieldname,
			final int prominence, final boolean required, final boolean readOnly,
			final MetadataElementPOJO physicalField, final SourceTableElement physicalFieldSource) {
		final ExpandedTable expandedTable = convertSourceTableElementToExpandedTable(physicalFieldSource);
		return createNewField(parent, fieldname, prominence, required, readOnly, physicalField, expandedTable);
	}

	/**
	 * Returns the first entry of the page's field list that is an array field named like the
	 * failure's array name, or null when that name is null, empty or unmatched.
	 */
	public static LogicalObjectArrayField findArrayField(
			final LogicalObjectParseFailure problem,
			BusinessObjectEditorPage logicalObjectEditorPage) {
		final String arrayName = problem.getArrayName();
		final List<AbstractLogicalObjectFieldBase> loFields = logicalObjectEditorPage.getLogicalObjectModel().getFields();
		LogicalObjectArrayField result = null;
		if (arrayName != null && !arrayName.isEmpty()) {
			for (AbstractLogicalObjectFieldBase existingField : loFields) {
				if (existingField instanceof LogicalObjectArrayField && arrayName.equals(((LogicalObjectArrayField) existingField).fieldname)) {
					result = (LogicalObjectArrayField) existingField;
					break;
				}
			}
		} 
		Activator.info("findArrayField(...) =",result); //$NON-NLS-1$
		return result;
	}

	
	
	/**
	 * @return ExpandedTable or null if it isn't found
	 */
	public static ExpandedTable getExpandedTable(final LogicalObjectParseFailure problem, BusinessObjectEditorPage logicalObjectEditorPage) {
		ExpandedTable result = null;
		final MetadataCache metadataCache = DataCache.getMetadataCache();
		final LogicalObjectArrayField arrayField = findArrayField(problem, logicalObjectEditorPage);
		final MetadataElementPOJO targetTable = metadataCache.byQualifiedName(problem.getTableName());
		if (targetTable != null) {
			
			final Long targetTableId = targetTable.getMetadata_element_id();
			// An expanded table is searched only when the failure is not inside an array;
			// otherwise the result stays null.
			if (arrayField == null) {
				final List<ExpandedTableModel> expandedTableModels = logicalObjectEditorPage.getListOfExpandedTables();
				final List<ExpandedTableModel> matchingTables = new ArrayList<ExpandedTableModel>();
				for (ExpandedTableModel expandedTableModel : expandedTableModels) {
					// Expanded tables are matched by the metadata element id of their source
					// table, not by name.
					if (expandedTableModel.getSourceTableElement().table.getMetadata_element_id().equals(targetTableId)) {
						matchingTables.add(expandedTableModel);
					}
				}
				// Only a unique match is returned; with zero, two or more expanded tables built on
				// the target table the result is null.
				if (matchingTables.size() == 1) {
					result = LogicalObjectsHandler.expandedTableModelToExpandedTable(matchingTables.get(0));
				}
			}
			
		} else {
			Activator.info("Could not find", problem.getTableName(), "in the metadata cache."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Activator.info("getExpandedTable(...) =",result); //$NON-NLS-1$
		return result;
	}

	/**
	 * Builds a link only when arrayField is null; for an array field the result is null. The new
	 * element points back to sourceTable, joining its sourceKeyColumn to targetKeyColumn of
	 * tableToExpand.
	 */
	public static SourceTableElement expandTable(final MetadataElementPOJO tableToExpand,
			final MetadataElementPOJO targetKeyColumn, 
			final SourceTableElement sourceTable, 
			final MetadataElementPOJO sourceKeyColumn, 
			final LogicalObjectArrayField arrayField, BusinessObjectEditorPage logicalObjectEditorPage) {
		SourceTableElement result = null;
		if (arrayField == null) {
			result = new SourceTableElement();
			result.linkedBy = sourceTable;
			result.remoteKeyColumn = sourceKeyColumn;
			result.table = tableToExpand;
			result.localKeyColumn = targetKeyColumn;
		}
		if (result != null) {
			// The page performs the expansion; converting its model to an ExpandedTable and then
			// to a SourceTableElement returns the element as the page recorded it, replacing the
			// locally built one.
			final ExpandedTableModel expandedTableModel = logicalObjectEditorPage.expandTable(result);
			final ExpandedTable expandedTable = LogicalObjectsHandler.expandedTableModelToExpandedTable(expandedTableModel);
			result = convertExpandedTableToSourceTableElement(expandedTable);
		}
		return result;
	}

	public static void linkedToAvailableTable(final StringBuilder sb, final ExpandedTable expandedTable) {
	}

	/**
	 * The argument after the datatype is 1 when the field has a parent array and 0 otherwise,
	 * followed by the parent itself.
	 */
	public static void addedLogicalObjectField(final StringBuilder sb, final LogicalObjectField loField) {
		sb.append(Messages.formatMessage(Messages.validate_and_fix_added_field_9,
				loField.fieldname,loField.prominence,loField.required,loField.readOnly,loField.defaultValue,
				loField.physicalField.getQualified_identifier(),loField.datatype,loField.parent != null ? 1 : 0, loField.parent));
	}

	/**
	 * Copies the seven shared properties, mapping expandedFrom to linkedBy; referenced objects are
	 * shared, not copied.
	 */
	public static SourceTableElement convertExpandedTableToSourceTableElement(ExpandedTable src) {
		final SourceTableElement dest = new SourceTableElement();
		dest.linkedBy = src.expandedFrom;
		dest.localKeyColumn = src.localKeyColumn;
		dest.remoteKeyColumn = src.remoteKeyColumn;
		dest.selectorClause = src.selectorClause;
		dest.selectorColumn = src.selectorColumn;
		dest.selectorOperator = src.selectorOperator;
		dest.table = src.table;
		return dest;
	}

	/**
	 * Inverse of the converter above, mapping linkedBy to expandedFrom, so a round trip keeps all
	 * seven properties.
	 */
	public static ExpandedTable convertSourceTableElementToExpandedTable(SourceTableElement src) {
		final ExpandedTable dest = new ExpandedTable();
		dest.expandedFrom = src.linkedBy;
		dest.localKeyColumn = src.localKeyColumn;
		dest.remoteKeyColumn = src.remoteKeyColumn;
		dest.selectorClause = src.selectorClause;
		dest.selectorColumn = src.selectorColumn;
		dest.selectorOperator = src.selectorOperator;
		dest.table = src.table;
		return dest;
	}

}
