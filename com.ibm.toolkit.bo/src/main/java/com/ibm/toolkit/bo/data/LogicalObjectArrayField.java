/*
 * Models a logical object field that groups contained child fields into an array and serves as its
 * own source table container. Table bookkeeping goes through the static helpers in
 * AbstractLogicalObjectSourceTableContainer: addTable appends an element unless an equal one is
 * present, addLinkedTables follows metadata references from an element and calls back into
 * addTable, and ensureLinkageComplete checks a field against physicalFieldSource.
 * getPrimarySourceTable needs physicalFieldSource set, and both string methods need physicalField
 * set.
 */
package com.ibm.toolkit.bo.data;

import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.toolkit.Constants;
import com.ibm.toolkit.bo.Activator;
import com.ibm.toolkit.bo.exception.InvalidLogicalObjectFieldException;

import java.util.ArrayList;
import java.util.List;

/**
 * A logical object field holding an array of contained fields, with its own source tables.
 *
 */
public class LogicalObjectArrayField extends AbstractLogicalObjectFieldBase implements LogicalObjectSourceTableContainer {

	public static final String COPYRIGHT = 
		"\n\nLicensed Materials - Property of ExampleCo\n\n" +
	    "PID 5725-P56\n\n" +
		"(C) Copyright ExampleCo 2013, 2016  All Rights Reserved\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
	    "disclosure restricted by GSA ADP Schedule Contract with\n" +
		"ExampleCo.\n\n";

	/**
	 * getAvailableTables returns this list itself, not a copy, so changes made by callers show up
	 * here.
	 */
	private final List<SourceTableElement> availableTables = new ArrayList<SourceTableElement>();

	public String fieldname;
	/**
	 * New instances start with prominence 1, minCount 1 and maxCount 0.
	 */
	public int prominence = 1;
	public boolean required;
	public boolean readOnly;
	public String enforceUnique;
	public short minCount = 1;
	public long maxCount = 0;
	public MetadataElementPOJO selectorColumn;
	public String selectorOperator;
	public String selectorClause;
	public MetadataElementPOJO physicalField;
	public ExpandedTable physicalFieldSource;

	/**
	 * Children may be plain fields or nested array fields, since both extend the common base.
	 */
	public final List<AbstractLogicalObjectFieldBase> containedFields = new ArrayList<AbstractLogicalObjectFieldBase>();
	
	/**
	 * @see com.ibm.toolkit.bo.data.LogicalObjectSourceTableContainer#getAvailableTables()
	 */
	@Override
	public List<SourceTableElement> getAvailableTables() {
		return(availableTables);
	}

	/**
	 * @see com.ibm.toolkit.bo.data.LogicalObjectSourceTableContainer#getPrimarySourceTable()
	 */
	@Override
	public MetadataElementPOJO getPrimarySourceTable() {

		// The primary table comes straight from physicalFieldSource, not from the contained
		// fields, so that source must be set.
		Activator.info("primarySourceTable =", physicalFieldSource.table.getQualified_identifier());
		
		return physicalFieldSource.table;
	}


	/**
	 * @see com.ibm.toolkit.bo.data.LogicalObjectSourceTableContainer#addTable(com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO, com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO, com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO, com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO, java.lang.String, java.lang.String, com.ibm.toolkit.bo.data.SourceTableElement)
	 */
	@Override
	public void addTable(MetadataElementPOJO table, MetadataElementPOJO localKeyColumn, MetadataElementPOJO remoteKeyColumn,
			             MetadataElementPOJO selectorColumn, String selectorOperator, String selectorClause, SourceTableElement linkedBy) {

		// An element equal to one already listed, by SourceTableElement.equals, is dropped, so
		// repeating a call with the same arguments leaves one entry.
		AbstractLogicalObjectSourceTableContainer.addTable(availableTables, table, localKeyColumn, remoteKeyColumn, selectorColumn, selectorOperator, selectorClause, linkedBy);
	}


	/**
	 * @see com.ibm.toolkit.bo.data.LogicalObjectSourceTableContainer#addLinkedTables(com.ibm.toolkit.bo.data.SourceTableElement)
	 */
	@Override
	public void addLinkedTables(SourceTableElement sourceElement) {


		// Passing this makes each related table found through references or referenced-by links
		// come back through addTable into availableTables, with sourceElement recorded as its
		// linkedBy.
		AbstractLogicalObjectSourceTableContainer.addLinkedTables(this, sourceElement);
	}
	

	@Override
	public String toString() {

		final StringBuilder sb = new StringBuilder();
		String selectorColumnString =(selectorColumn != null) ? selectorColumn.getQualified_identifier() : Constants.EMPTY_STRING;

		sb.append("{ type='").append(this.getClass().getSimpleName()).append('\'');
		sb.append(", fieldname='").append(fieldname).append('\'');
		sb.append(", prominence='").append(prominence).append('\'');
		sb.append(", required='").append(required).append('\'');
		sb.append(", readOnly='").append(readOnly).append('\'');
		sb.append(", enforceUnique='").append(enforceUnique).append('\'');
		sb.append(", minCount='").append(minCount).append('\'');
		sb.append(", maxCount='").append(maxCount).append('\'');
		sb.append(", selectorColumn='").append(selectorColumnString).append('\'');
		sb.append(", selectorOperator='").append(selectorOperator).append('\'');
		sb.append(", selectorClause='").append(selectorClause).append('\'');
		sb.append(", physicalField='").append(physicalField.getQualified_identifier()).append('\'');
		// Prints the JSON form of physicalFieldSource, or the text null when it is unset.
		sb.append(", physicalFieldSource='").append(physicalFieldSource).append('\'');

		sb.append(", containedFields=[").append(System.lineSeparator());
		
		// Each child goes on its own tab-indented line with a trailing comma, the last one
		// included.
		for (AbstractLogicalObjectFieldBase field : containedFields) {
			sb.append("\t\t").append(field).append(",").append(System.lineSeparator());
		}
		
		sb.append(']');

		sb.append('}');

		return(sb.toString());
	}

	@Override
	public String toSummaryString() {

		final StringBuilder sb = new StringBuilder();
		
		// For fieldname items, a physical field identified as S.T.C and 3 children, this gives
		// items[S.T.C, childCount=3].
		sb.append(fieldname).append("[").append(physicalField.getQualified_identifier()).
			append(", childCount=").append(containedFields.size()).
			append("]");
	
		return(sb.toString());
	}


	/**
	 * @see com.ibm.toolkit.bo.data.LogicalObjectSourceTableContainer#ensureLinkageComplete(com.ibm.toolkit.bo.data.LogicalObjectField)
	 */
	@Override
	public void ensureLinkageComplete(LogicalObjectField field) throws InvalidLogicalObjectFieldException {
		
		// When physicalFieldSource is null, the helper performs no checks and nothing is thrown.
		AbstractLogicalObjectSourceTableContainer.ensureLinkageComplete(this.physicalFieldSource, field);
	}
}
