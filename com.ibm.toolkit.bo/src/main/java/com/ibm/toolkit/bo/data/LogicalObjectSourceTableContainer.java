package com.ibm.toolkit.bo.data;

import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.toolkit.bo.exception.InvalidLogicalObjectFieldException;

import java.util.List;

/**
 * Common contract for anything that collects source tables and can check a field's linkage back to
 * its primary source table.
 */
public interface LogicalObjectSourceTableContainer {

	public abstract List<SourceTableElement> getAvailableTables();
	
	/**
	 * linkedBy is the table element through which the new table is reached.
	 */
	public abstract void addTable(MetadataElementPOJO table, MetadataElementPOJO localKeyColumn, MetadataElementPOJO remoteKeyColumn, 
			MetadataElementPOJO selectorColumn, String selectorOperator, String selectorClause, SourceTableElement linkedBy);
	
	public abstract MetadataElementPOJO getPrimarySourceTable();
	
	public abstract void addLinkedTables(SourceTableElement sourceElement);
	
	/**
	 * Throws an {@link InvalidLogicalObjectFieldException} if the linkage is corrupted or unable to be discerned.
	 * 
	 * @param targetField The field whose linkage is checked.
	 */
	public abstract void ensureLinkageComplete(LogicalObjectField targetField) throws InvalidLogicalObjectFieldException;

}
