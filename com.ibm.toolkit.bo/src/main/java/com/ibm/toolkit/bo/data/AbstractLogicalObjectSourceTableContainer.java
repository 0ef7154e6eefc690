package com.ibm.toolkit.bo.data;

import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.toolkit.bo.Activator;
import com.ibm.toolkit.bo.Messages;
import com.ibm.toolkit.bo.exception.InvalidLogicalObjectFieldException;
import com.ibm.toolkit.datacache.ui.DataCache;
import com.ibm.toolkit.datacache.ui.MetadataCache;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static helpers shared by source-table containers; implementers delegate here and pass their own
 * table list.
 */
public abstract class AbstractLogicalObjectSourceTableContainer implements LogicalObjectSourceTableContainer {

	public static final String COPYRIGHT = 
		"\n\nLicensed Materials - Property of ExampleCo\n\n" +
	    "PID 5725-P56\n\n" +
		"(C) Copyright ExampleCo 2013, 2016  All Rights Reserved\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
	    "disclosure restricted by GSA ADP Schedule Contract with\n" +
		"ExampleCo.\n\n";

	/**
	 * Uses only the first field. Returns null for an empty list, or when the first field is not a
	 * LogicalObjectField, such as an array field.
	 */
	public static <T extends AbstractLogicalObjectFieldBase> MetadataElementPOJO getPrimarySourceTable(List<T> fields) {

		MetadataElementPOJO result = null;

		// Set my primary source table
		if (fields.size() > 0) {
			AbstractLogicalObjectFieldBase first = fields.get(0);

			Activator.info("Trying to find primarySourceTable for", first);

			if (first instanceof LogicalObjectField) {
				LogicalObjectField loField = (LogicalObjectField) first;

				// An explicit physicalFieldSource takes precedence over the physical column's
				// parent table.
				if (loField.physicalFieldSource != null) {
					Activator.info("Got it from the physicalFieldSource.");
					result = loField.physicalFieldSource.table;
				}
				else {
					Activator.info("Got it from the parent of the physical field.");
					// physicalField must be non-null on this path.
					result = DataCache.getMetadataCache().getParent(loField.physicalField.getMetadata_element_id());
				}
			}
		}
		else {
			Activator.info("Can't find the primary source table when there are no fields.");
		}

		Activator.info("primarySourceTable =", (result != null) ? result.getQualified_identifier() : "null");
		
		return(result);
	}


	/**
	 * Registers a possible source table for a logical object or field.
	 * @param availableTables   List of available tables being modified
	 * @param table             Possible source table
	 * @param localKeyColumn    Optional parameter
	 * @param remoteKeyColumn   Optional parameter
	 * @param selectorColumn    Optional selector column (allowing reuse of a logical object)
	 * @param selectorOperator  Must be specified if selectorColumn is specified
	 * @param selectorClause    Must be specified if selectorColumn is specified
	 * @param linkedBy          Optional source table element this table was linked from
	 */
	public static void addTable(List<SourceTableElement> availableTables, MetadataElementPOJO table, MetadataElementPOJO localKeyColumn, MetadataElementPOJO remoteKeyColumn, MetadataElementPOJO selectorColumn, String selectorOperator, String selectorClause, SourceTableElement linkedBy) {

		// Every field is set before the duplicate check, because SourceTableElement.equals is
		// applied to the fully built element.
		boolean duplicate = false;
		SourceTableElement sourceTable = new SourceTableElement();

		sourceTable.table = table;
		sourceTable.localKeyColumn = localKeyColumn;
		sourceTable.remoteKeyColumn = remoteKeyColumn;
		sourceTable.selectorColumn = selectorColumn;
		sourceTable.selectorOperator = selectorOperator;
		sourceTable.selectorClause = selectorClause;
		sourceTable.linkedBy = linkedBy;

		// Check for duplicates
		for (SourceTableElement availableTable : availableTables) {
			if (sourceTable.equals(availableTable)) {
				duplicate = true;
				break;
			}
		}

		// An equal element already present leaves the list and its order unchanged.
		if (!duplicate) {
			Activator.info("Adding", sourceTable, "to the list of the available tables.");
			availableTables.add(sourceTable);
		}
	}


	/**
	 * Adds linked tables by using metadata relationships
	 * @param me  The logical object or field container object (the list will be modified, new objects added to it)
	 * @param sourceElement The source table element that has been added.
	 */
	public static void addLinkedTables(LogicalObjectSourceTableContainer me, SourceTableElement sourceElement) {

		// References in both directions come from the metadata cache; either list may be null and
		// is then skipped.
		Long myTableId = sourceElement.table.getMetadata_element_id();
		MetadataCache metadataCache = DataCache.getMetadataCache();
		List<MetadataCache.TableReference> references = metadataCache.getTableReferences(myTableId);
		List<MetadataCache.TableReference> referencedBy = metadataCache.getTableReferencedBy(myTableId);
		// Ids linked during this call. A table reached through several column pairs is added once,
		// with the first pair found. A table found in both lists keeps its entry from the
		// references loop.
		Set<Long> tablesAdded = new HashSet<>();

		Activator.info("Linking tables from:", sourceElement);

		// Add linked Table References (reference.relatedTable is the foreign table and reference.relatedColumn is the foreign column, reference.column is our local column)
		if (references != null) {			
			for (MetadataCache.TableReference reference : references) {
				// Skips the table this element was linked from, so linking does not walk straight
				// back. The test compares table objects by identity.
				if (((sourceElement.linkedBy == null) || !(reference.relatedTable == sourceElement.linkedBy.table)) && !tablesAdded.contains(reference.relatedTable.getMetadata_element_id())) {

					// The added table's key comes from relatedColumn and the remote key from
					// column.
					me.addTable(reference.relatedTable, reference.relatedColumn, reference.column, null, null, null, sourceElement);
					tablesAdded.add(reference.relatedTable.getMetadata_element_id());

					Activator.info("Added", reference.relatedTable.getQualified_identifier(), "to the source table list via references.");
				}
			}
		}
		else {
			Activator.info("Table", sourceElement.table.getQualified_identifier(), "has no table references to add to source tables.");
		}

		// Add linked Table Referenced Bys (reference.table is the foreign table and reference.relatedColumn is the foreign column, reference.column is our local column)
		if (referencedBy != null) {
			for (MetadataCache.TableReference reference : referencedBy) {
					// Same back-link and already-added checks as the references loop.
					if (((sourceElement.linkedBy == null) || !(reference.table == sourceElement.linkedBy.table)) && !tablesAdded.contains(reference.table.getMetadata_element_id())) {

					// The argument order is swapped relative to the references loop: column is
					// passed as the local key and relatedColumn as the remote key.
					me.addTable(reference.table, reference.column, reference.relatedColumn, null, null, null, sourceElement);
					tablesAdded.add(reference.table.getMetadata_element_id());

					Activator.info("Added", reference.table.getQualified_identifier(), "to the source table list via referenced by.");
				}
			}
		}
		else {
			Activator.info("Table", sourceElement.table.getQualified_identifier(), "has no table referenced bys to add to source tables.");
		}
	}


	/**
	 * Checks that a field taken from a table other than the container's primary table is linked to it by keys.
	 *
	 * @param physicalFieldSource
	 * @param newField
	 * @throws InvalidLogicalObjectFieldException
	 */
	public static void ensureLinkageComplete(ExpandedTable physicalFieldSource, LogicalObjectField newField) throws InvalidLogicalObjectFieldException {

		// With no container source there is no primary table to compare against, so any field
		// passes.
		if (physicalFieldSource != null) {

			// There should be info in newField.physicalFieldSource
			if (newField.physicalFieldSource == null) {
				throw new InvalidLogicalObjectFieldException(Messages.error_invalid_field_definition_no_physical_source);
			}

			// The primary table of this container
			MetadataElementPOJO primaryObject = physicalFieldSource.table;

			// If the newField uses the primary table itself, no linkage is needed
			if (newField.physicalFieldSource.table.getQualified_identifier().equals(primaryObject.getQualified_identifier())) {
				// nothing to check
			}
			// Otherwise the newField comes from another table
			else {
				// There should be localKey and remoteKey associated with the newField.physicalFieldSource
				if ((newField.physicalFieldSource.localKeyColumn == null) || (newField.physicalFieldSource.remoteKeyColumn == null)) {
					// A field whose table differs from the primary table by qualified identifier
					// needs both key columns; missing either one is rejected.
					throw new InvalidLogicalObjectFieldException(Messages.error_invalid_field_definition_missing_physical_source_keys);
				}
			}
		}

	}
}
