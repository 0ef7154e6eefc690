package com.ibm.toolkit.bo.data;

import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.toolkit.bo.Activator;
import com.ibm.toolkit.bo.exception.InvalidLogicalObjectFieldException;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one logical object: its fields, the source tables it can draw on and its linked tables.
 * Index 0 of the field list is treated as the key field, so setKeyField should be called before
 * any other field is added.
 */
public class LogicalObjectModel  implements LogicalObjectSourceTableContainer {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n\nPID 5725-P56\n\n"
        + "(C) Copyright IBM Corp. 2013, 2016  All Rights Reserved\n\nUS Government Users Restricted Rights - "
        + "Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\n"
        + "IBM Corp.\n\n";
	/** 
	 * The fields of the logical object. The first entry is the key field.
	 */
	private final List<AbstractLogicalObjectFieldBase> logicalObjectFields = new ArrayList<AbstractLogicalObjectFieldBase>();
	/**
	 * The source tables available to the logical object.
	 */
	private final List<SourceTableElement> availableTables = new ArrayList<SourceTableElement>();
    /** 
     * The linked tables of the logical object.
     */
	private final List<ExpandedTable> linkedTables = new ArrayList<ExpandedTable>();
	
	/**
	 * Each linked table and each field is printed on its own tab-indented line, numbered from 1.
	 */
	@Override
	public String toString() {
	    StringBuilder sb = new StringBuilder();
	    sb.append("{logicalObjectModel"); 
        sb.append("; availableTables.size()=").append(availableTables.size());
        sb.append("; linkedTables.size()=").append(linkedTables.size());
        int i = 1;
        for (ExpandedTable tables : linkedTables) {
            sb.append("\t").append(i).append(") ").append(tables).append(System.lineSeparator());
            i += 1;
        }
        sb.append("; logicalObjectFields.size()=").append(logicalObjectFields.size());
        sb.append(System.lineSeparator());
        i = 1;
        for (AbstractLogicalObjectFieldBase field : logicalObjectFields) {
            sb.append("\t").append(i).append(") ").append(field).append(System.lineSeparator());
            i += 1;
        }
        sb.append("}");
	    return sb.toString();
	}
	/**
	 * The list of all of the available tables.
	 * 
	 * @return List The list of tables which might be the basis for objects in the logical object model.
	 */
	@Override
	public List<SourceTableElement> getAvailableTables() {
		// Returns the live list, not a copy. Changes made by the caller change this model.
		return this.availableTables;
	}
	@Override
	public void addTable(MetadataElementPOJO table, MetadataElementPOJO localKeyColumn, MetadataElementPOJO remoteKeyColumn, 
			MetadataElementPOJO selectorColumn, String selectorOperator, String selectorClause, SourceTableElement linkedBy) {
		
		AbstractLogicalObjectSourceTableContainer.addTable(this.availableTables, table, localKeyColumn, remoteKeyColumn, 
				selectorColumn, selectorOperator, selectorClause, linkedBy);
	}

	@Override
	public MetadataElementPOJO getPrimarySourceTable() {
		return AbstractLogicalObjectSourceTableContainer.getPrimarySourceTable(this.logicalObjectFields);
	}
	/**
	 * Adds the tables linked from the given source element to this model.
	 * 
	 * @param sourceElement
	 */
	@Override
	public void addLinkedTables(SourceTableElement sourceElement) {
		AbstractLogicalObjectSourceTableContainer.addLinkedTables(this, sourceElement);
	}	
	/**
	 * @return the logicalObjectFields
	 */
	public List<AbstractLogicalObjectFieldBase> getFields() {
		// Live list: callers that add or remove here bypass the logging in
		// addFieldToLogicalObject.
		return logicalObjectFields;
	}
	/**
	 * Set the key field of the logical object. All previously collected fields, available tables and linked tables are discarded.
	 * @param keyField The field to be used as the key field. 
	 */
	public void setKeyField(LogicalObjectField keyField) {
		if (!logicalObjectFields.isEmpty()) {
			logicalObjectFields.clear();
		}
        if (!availableTables.isEmpty()) {
        	availableTables.clear();
        }
        if (!linkedTables.isEmpty()) {
        	linkedTables.clear();
        }

		// Added only after all three lists are cleared, so the key field always ends up at index
		// 0.
		logicalObjectFields.add(keyField);
		// Runs after the reset and the add, so a null physicalField throws only once the model
		// already holds the new key field.
		Activator.info(new StringBuilder("Set the key field of the logical object to ").append(keyField.physicalField.getQualified_identifier()).toString());
	} 
	/**
	 * Adds a field to the logical object model. It can be called any number of times.
	 * 
	 * @param field The field to add, e.g. a {@link LogicalObjectField} or {@link LogicalObjectObjectReferenceField}
	 */
	public void addFieldToLogicalObject(AbstractLogicalObjectFieldBase field) {
		// On an empty model the field added here lands at index 0 and so takes the key field's
		// place.
		Activator.info("Adding field to logical object: ", field.toSummaryString());
		this.logicalObjectFields.add(field);
		Activator.info("There are now", logicalObjectFields.size(), "fields in the logical object.");
	}	
	/**
	 * Checks the linkage of the given field against the source of the key field, which is the first field.
	 * 
	 * @param targetField The logical object field whose linkage is checked.
	 */
	@Override
	public void ensureLinkageComplete(LogicalObjectField targetField) throws InvalidLogicalObjectFieldException {
		// Precondition: setKeyField has run. An empty field list makes get(0) throw
		// IndexOutOfBoundsException. The cast fails if the first field was added through
		// addFieldToLogicalObject and is not a LogicalObjectField.
		AbstractLogicalObjectSourceTableContainer.ensureLinkageComplete(((LogicalObjectField) this.logicalObjectFields.get(0)).physicalFieldSource, 
				targetField);
	}
}
