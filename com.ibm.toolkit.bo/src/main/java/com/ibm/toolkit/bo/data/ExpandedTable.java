/*
 * Describes a table that a field's data is drawn from, with optional key columns, an optional
 * selector column with operator and clause, and the SourceTableElement it was expanded from.
 * toString copies the qualified identifier of each set column into the private Serialize holder
 * and writes that holder as JSON with Jackson; fromString parses such JSON and rebuilds the
 * object. Serialize is used in place of this class so that only names, not metadata objects, end
 * up in the text.
 */
package com.ibm.toolkit.bo.data;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.toolkit.Constants;
import com.ibm.toolkit.bo.Activator;
import com.ibm.toolkit.datacache.ui.DataCache;
import com.ibm.toolkit.datacache.ui.MetadataCache;

public class ExpandedTable {

	public static final String COPYRIGHT = 
		"\n\nLicensed Materials - Property of ExampleCo\n\n" +
	    "PID 5725-P56\n\n" +
		"(C) Copyright ExampleCo 2013, 2016  All Rights Reserved\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
	    "disclosure restricted by GSA ADP Schedule Contract with\n" +
		"ExampleCo.\n\n";
	
	//************************************************************************
	private static class Serialize {
		
		public String qualifiedIdentifier;
		public String localKeyColumnQualifiedIdentifier;
		public String remoteKeyColumnQualifiedIdentifier;
		public String selectorColumnQualifiedIdentifier;
		public String selectorOperator;
		public String selectorClause;
		/**
		 * Carries expandedFrom's own toString text as one string value, not as a nested object.
		 */
		public String expandedFrom;
	}
	
	//************************************************************************
	public MetadataElementPOJO table;
	public MetadataElementPOJO localKeyColumn;
	public MetadataElementPOJO remoteKeyColumn;
	public MetadataElementPOJO selectorColumn;
	public String selectorOperator;
	public String selectorClause;
	public SourceTableElement expandedFrom;

	//************************************************************************
	public ExpandedTable() {		
	}

	//************************************************************************
	public ExpandedTable(ExpandedTable other) {
		
		// A null source leaves every field null; otherwise the copy is shallow, so both instances
		// share the same metadata objects and expandedFrom element.
		if (other != null) {
			this.table = other.table;
			this.localKeyColumn = other.localKeyColumn;
			this.remoteKeyColumn = other.remoteKeyColumn;
			this.selectorColumn = other.selectorColumn;
			this.selectorOperator = other.selectorOperator;
			this.selectorClause = other.selectorClause;
			this.expandedFrom = other.expandedFrom;
		}
	}

	//************************************************************************
	@Override
	public String toString() {
		
		// Starts null and ends as either the JSON text or the empty-string constant.
		String result = null;
		ExpandedTable.Serialize s = new ExpandedTable.Serialize();
		ObjectMapper mapper = new ObjectMapper();
		
		if (table != null) {
			s.qualifiedIdentifier = table.getQualified_identifier();		
		}

		if (localKeyColumn != null) {
			s.localKeyColumnQualifiedIdentifier = localKeyColumn.getQualified_identifier();
		}

		if (remoteKeyColumn != null) {
			s.remoteKeyColumnQualifiedIdentifier = remoteKeyColumn.getQualified_identifier();
		}

		// Operator and clause are copied only with a selector column, so without one they
		// serialize as null and read back as null.
		if (selectorColumn != null) {
			s.selectorColumnQualifiedIdentifier = selectorColumn.getQualified_identifier();
			s.selectorOperator = selectorOperator;
			s.selectorClause   = selectorClause;
		}
		
		if (expandedFrom != null) {
			s.expandedFrom = expandedFrom.toString();
		}
		
		// A Jackson failure is logged and yields the empty-string constant instead of an
		// exception.
		try {
			result = mapper.writeValueAsString(s);			
		}
		catch (JsonProcessingException e) {
			// This really should never happen, if it does, we'll log the input...
			Activator.info("Exception caught trying to serialize " +
						   "{ExpandedTableElement; selectionCriteria=<<<null>>>; " +
					       "table={" + table.getQualified_identifier() + "; " +
					       "localKeyColumnQualifiedIdentifier={" + localKeyColumn.getQualified_identifier() + "; " +
					       "remoteKeyColumnQualifiedIdentifier={" + remoteKeyColumn.getQualified_identifier() + "}}", e);
			result = Constants.EMPTY_STRING;
		}
		
		return(result);
	}

	//************************************************************************
	public static ExpandedTable fromString(String data) {
		
		ExpandedTable result = null;
		MetadataCache cache = DataCache.getMetadataCache();
		ObjectMapper mapper = new ObjectMapper();

		try {
			ExpandedTable.Serialize s = mapper.readValue(data, ExpandedTable.Serialize.class);
			result = new ExpandedTable();
			// Each column is found again by qualified name through the metadata cache, so the JSON
			// carries names only.
			result.table = cache.byQualifiedName(s.qualifiedIdentifier);
			result.localKeyColumn = cache.byQualifiedName(s.localKeyColumnQualifiedIdentifier);
			result.remoteKeyColumn = cache.byQualifiedName(s.remoteKeyColumnQualifiedIdentifier);
			result.selectorColumn = cache.byQualifiedName(s.selectorColumnQualifiedIdentifier);
			result.selectorOperator = s.selectorOperator;
			result.selectorClause = s.selectorClause;
			result.expandedFrom = SourceTableElement.fromString(s.expandedFrom);
		}
		catch(Exception e) {
			// This really should never happen, if it does, we'll log the input...
			Activator.info("Exception caught trying to deserialize " + data, e);
			// Any exception, from malformed JSON to a failed lookup, is logged with the raw input
			// and gives null, so callers must check the result.
			result = null;
		}

		return(result);
	}
}
