package com.ibm.toolkit.bo.data;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.toolkit.Constants;
import com.ibm.toolkit.bo.Activator;
import com.ibm.toolkit.datacache.ui.DataCache;
import com.ibm.toolkit.datacache.ui.MetadataCache;

/**
 * The linkedBy chain must end without a cycle, since equals, toString and fromString all recurse
 * through it.
 */
public class SourceTableElement {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n\nPID 5725-P56\n\n"
        + "(C) Copyright IBM Corp. 2013, 2016  All Rights Reserved\n\nUS Government Users Restricted Rights - "
        + "Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\n"
        + "IBM Corp.\n\n";	
	/** 
	 * The table.
	 */
	 public MetadataElementPOJO table;
	 /**
	  * The key column on the local side of the link.
	  */
	 public MetadataElementPOJO localKeyColumn;
	 /**
	  * The key column on the remote side of the link.
	  */
	 public MetadataElementPOJO remoteKeyColumn;
	 /**
	  * A field within the table used to select rows.
	  */
	 public MetadataElementPOJO selectorColumn;
	 /**
	  * The operator applied to the selector column.
	  */
	 public String selectorOperator;
	 /** 
	  * The value the selector column is compared against.
	  */
	 public String selectorClause;
	 /**
	  * The element through which this table is linked, if any.
	  */
	 public SourceTableElement linkedBy;
	 /** 
	  * This class exists strictly to serialize/deserialize a source table element (from and to a string).
	  * The physical MetadataElementPOJO instances are serialized as the qualified identifier and deserialized by looking
	  * for the qualified identifier in the {@link DataCache#getMetadataCache()}.
	  */
	 private static class Serialize {
		 /**
		  * These field names are the JSON keys of the string form; renaming one stops strings
		  * written earlier from being read back.
		  */
		 public String qualifiedIdentifier;
		 public String localKeyColumnqualifiedIdentifier;
		 public String remoteKeyColumnqualifiedIdentifier;
		 public String selectorColumnQualifiedIdentifier;
		 public String selectorOperator;
		 public String selectorClause;
		 /**
		  * Holds the linked element's own toString output, so a chain nests JSON inside JSON
		  * strings, one level per link.
		  */
		 public String linkedTable;
	 }
	 /**
	 * Semantic equals between objects
	 * 
	 * @param lhs A MetadataElementPOJO
	 * @param rhs Another MetadataElementPOJO
	 * @return boolean True if both are the same reference, or both exist and have the same metadata element id.
	 */
	private boolean MetadataElementPOJOEquals(final MetadataElementPOJO lhs, final MetadataElementPOJO rhs) {
		boolean result = false;
		// Columns match by metadata element id, so separately loaded copies of the same column
		// compare equal.
		if ((lhs == rhs) || ((null != lhs) && (null != rhs) && lhs.getMetadata_element_id().equals(rhs.getMetadata_element_id()))) {
			result = true;
		}
		return result;
	}
	/**
	 * Semantic equals between two strings. If one is null but not the other, it's different.  If both are null, then they're the same.
	 * If neither is null and both are equals() then they are the same.
	 * 
	 * @param lhs A String object
	 * @param rhs Another String object
	 * @return boolean
	 */
	private boolean stringEquals(final String lhs, final String rhs) {
		boolean result = false;
		if ((lhs == rhs) || ((null != lhs) && (null != rhs) && (lhs.equals(rhs)))) {
			result = true;
		}
		return result;
	}
	@Override
	public boolean equals(final Object otherObject) {
		boolean result = true;
		// Exact class match, so a subclass instance never equals a SourceTableElement.
		if ((null != otherObject) && (SourceTableElement.class == otherObject.getClass())) {
			SourceTableElement other = (SourceTableElement) otherObject;
			if (result) {
				result = MetadataElementPOJOEquals(this.table, other.table);
			}
			if (result) {
				result = MetadataElementPOJOEquals(this.localKeyColumn, other.localKeyColumn);
			}
			if (result) {
				result = MetadataElementPOJOEquals(this.remoteKeyColumn, other.remoteKeyColumn);
			}
			if (result) {
				result = MetadataElementPOJOEquals(this.selectorColumn, other.selectorColumn);
			}
			if (result) {
				result = stringEquals(this. selectorOperator, other. selectorOperator);
			}
			if (result) {
				result = stringEquals(this.selectorClause, other.selectorClause);
			}
			// The same reference, including both null, matches at once; otherwise the chains are
			// compared recursively.
			if ((result) && (this.linkedBy != other.linkedBy)) {
				if (null != this.linkedBy) {
					result = this.linkedBy.equals(other.linkedBy);
				} else {
					result = false;
				}
			}
		} else {
			result = false;
		}
		return result;
	}
	@Override
	public int hashCode() {
		// linkedBy is left out, yet equal elements still hash alike because every summed field is
		// also compared in equals. A sum ignores order, so swapping the local and remote key
		// columns gives the same hash.
		int result = 0;
		if (null != this.table) {
		    result += this.table.getMetadata_element_id();
		}
		if (null != this.localKeyColumn) {
		    result += this.localKeyColumn.getMetadata_element_id();
		}
		if (null != this.remoteKeyColumn) {
		    result += this.remoteKeyColumn.getMetadata_element_id();
		}
		if (null != this.selectorColumn) {
		    result += this.selectorColumn.getMetadata_element_id();
		}
		if (null != this.selectorOperator) {
		    result += this.selectorOperator.hashCode();
		}
		if (null != this.selectorClause) {
		    result += this.selectorClause.hashCode();
		}
		return result;
	}
	@Override
	public String toString() {
		String result = null;
		Serialize s = new Serialize();
		ObjectMapper mapper = new ObjectMapper();
		
		// table must be non-null; it is dereferenced here and in the catch below without a check.
		s.qualifiedIdentifier = table.getQualified_identifier();
		if (null != this.localKeyColumn) {
			s.localKeyColumnqualifiedIdentifier = this.localKeyColumn.getQualified_identifier();
		}
		if (null != this.remoteKeyColumn) {
			s.remoteKeyColumnqualifiedIdentifier = this.remoteKeyColumn.getQualified_identifier();
		}
		// Operator and clause are written only together with a selector column, so without one
		// they are lost on a round trip and the rebuilt element may not equal this one.
		if (null != this.selectorColumn) {
			s.selectorColumnQualifiedIdentifier = this.selectorColumn.getQualified_identifier();
			s.selectorOperator = this.selectorOperator;
			s.selectorClause = this.selectorClause;
		}
		if (null != this.linkedBy) {
			s.linkedTable = this.linkedBy.toString();
		}
		try {
			result = mapper.writeValueAsString(s);
		} catch (JsonProcessingException e) {
			Activator.info(new StringBuilder("Exception caught trying to serialize {SourceTableElement; ").append(" table={").append(this.table.getQualified_identifier()).append("}}").toString(), e);
            // An empty string is returned instead of throwing; fromString cannot parse it and
            // returns null.
            result = Constants.EMPTY_STRING;
		}
		return result;
	}

	/**
	 * Rebuilds an element from its string form; returns null if the data cannot be read.
	 */
	public static SourceTableElement fromString(final String data) {
		SourceTableElement result = null;
		MetadataCache cache = DataCache.getMetadataCache();
		ObjectMapper mapper = new ObjectMapper();
		
		try {
			Serialize s = mapper.readValue(data, Serialize.class);
			result = new SourceTableElement();
			result.table = cache.byQualifiedName(s.qualifiedIdentifier);
			result.localKeyColumn = cache.byQualifiedName(s.localKeyColumnqualifiedIdentifier);
			result.remoteKeyColumn = cache.byQualifiedName(s.remoteKeyColumnqualifiedIdentifier);
			result.selectorColumn = cache.byQualifiedName(s.selectorColumnQualifiedIdentifier);
			result.selectorOperator = s.selectorOperator;
			result.selectorClause = s.selectorClause;
			// If the nested string cannot be read, linkedBy stays null and this element is still
			// returned, because the inner call catches its own failure.
			if (null != s.linkedTable) {
				result.linkedBy = SourceTableElement.fromString(s.linkedTable);
			}
		} catch (Exception e) {
			// Any failure, in parsing or in a cache lookup, yields null rather than a partly built
			// element.
			Activator.info(new StringBuilder("Exception caught trying to deserialize ").append(data).toString(), e);
			result = null;
		}
		return result;
	}
}
