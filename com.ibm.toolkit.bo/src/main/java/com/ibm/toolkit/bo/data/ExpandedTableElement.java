/*
 * Pairs a metadata column with an optional selector string and converts the pair to and from JSON
 * through the private Serialize holder and Jackson. toString writes the selector and the column's
 * qualified identifier; fromString parses them back and resolves the identifier in the metadata
 * cache. Write failures give the empty-string constant and read failures give null.
 */
package com.ibm.toolkit.bo.data;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.toolkit.Constants;
import com.ibm.toolkit.bo.Activator;
import com.ibm.toolkit.datacache.ui.DataCache;
import com.ibm.toolkit.datacache.ui.MetadataCache;

public class ExpandedTableElement {

	public static final String COPYRIGHT = 
		"\n\nLicensed Materials - Property of ExampleCo\n\n" +
	    "PID 5725-P56\n\n" +
		"(C) Copyright ExampleCo 2013, 2016  All Rights Reserved\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
	    "disclosure restricted by GSA ADP Schedule Contract with\n" +
		"ExampleCo.\n\n";
	
	//************************************************************************
	@SuppressWarnings("unused")
	private static class Serialize {
		
		public String selector;
		public String qualifiedIdentifier;
	}
	
	//************************************************************************
	public String selector = null;
	public MetadataElementPOJO column;

	//************************************************************************
	@Override
	public String toString() {
		
		// Starts null and ends as the JSON text or, on failure, the empty-string constant.
		String result = null;
		ExpandedTableElement.Serialize s = new ExpandedTableElement.Serialize();
		ObjectMapper mapper = new ObjectMapper();
		
		s.selector = selector;
		// Requires column to be set; a null selector is written as JSON null.
		s.qualifiedIdentifier = column.getQualified_identifier();		
		
		try {
			result = mapper.writeValueAsString(s);			
		}
		catch (JsonProcessingException e) {
			// This really should never happen, if it does, we'll log the input...
			Activator.info("Exception caught trying to serialize " +
						   "{ExpandedTableElement; selector=" + selector + "; " +
					       "column={" + column.getQualified_identifier() + "}}", e);
			result = Constants.EMPTY_STRING;
		}
		
		return(result);
	}

	//************************************************************************
	public static ExpandedTableElement fromString(String data) {
		
		ExpandedTableElement result = null;
		MetadataCache cache = DataCache.getMetadataCache();
		ObjectMapper mapper = new ObjectMapper();

		try {
			ExpandedTableElement.Serialize s = mapper.readValue(data, ExpandedTableElement.Serialize.class);
			result = new ExpandedTableElement();
			result.selector = s.selector;
			// The column is resolved by name in the metadata cache rather than rebuilt from the
			// text.
			result.column = cache.byQualifiedName(s.qualifiedIdentifier);
		}
		catch(Exception e) {
			// This really should never happen, if it does, we'll log the input...
			Activator.info("Exception caught trying to deserialize " + data, e);
			// Any exception, including malformed JSON, is logged with the raw input and yields
			// null.
			result = null;
		}

		return(result);
	}
}
