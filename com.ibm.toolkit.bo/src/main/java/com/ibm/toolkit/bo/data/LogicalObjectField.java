/*
 * Holds one logical field's definition: display and search attributes, redact regex and
 * replacement strings, an optional selector, the physical column it maps to and the ExpandedTable
 * that column is drawn from. toString prints every attribute on one line and toSummaryString gives
 * a short name[column] form.
 */
package com.ibm.toolkit.bo.data;

import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;
import com.ibm.toolkit.Constants;

public class LogicalObjectField extends AbstractLogicalObjectFieldBase {

	public static final String COPYRIGHT = 
		"\n\nLicensed Materials - Property of ExampleCo\n\n" +
	    "PID 5725-P56\n\n" +
		"(C) Copyright ExampleCo 2013, 2016  All Rights Reserved\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
	    "disclosure restricted by GSA ADP Schedule Contract with\n" +
		"ExampleCo.\n\n";

	public String fieldname;
	public int prominence;
	public boolean required;
	public boolean readOnly;
	public String redactRegex;
	public String redactReplacement;
	public String searchFlag;
	public String datatype;
	public String defaultValue;
	public MetadataElementPOJO selectorColumn;
	public String selectorOperator;
	public String selectorClause;
	public MetadataElementPOJO physicalField;
	/**
	 * ensureLinkageComplete compares this table with the container's primary table; when they
	 * differ, both key columns here must be set.
	 */
	public ExpandedTable physicalFieldSource;


	public AbstractLogicalObjectFieldBase parent = null;
	
	@Override
	public String toString() {

		final StringBuilder sb = new StringBuilder();
		// An unset selector column prints as the empty-string constant, not null.
		String selectorColumnString =(selectorColumn != null) ? selectorColumn.getQualified_identifier() : Constants.EMPTY_STRING;

		sb.append("{ type='").append(this.getClass().getSimpleName()).append('\'');
		sb.append(", fieldname='").append(fieldname).append('\'');
		sb.append(", prominence='").append(prominence).append('\'');
		sb.append(", required='").append(required).append('\'');
		sb.append(", readOnly='").append(readOnly).append('\'');
		sb.append(", redactRegex='").append(redactRegex).append('\'');
		sb.append(", redactReplacement='").append(redactReplacement).append('\'');
		sb.append(", searchFlag='").append(searchFlag).append('\'');
		sb.append(", datatype='").append(datatype).append('\'');
		sb.append(", defaultValue='").append(defaultValue).append('\'');
		sb.append(", selectorColumn='").append(selectorColumnString).append('\'');
		sb.append(", selectorOperator='").append(selectorOperator).append('\'');
		sb.append(", selectorClause='").append(selectorClause).append('\'');
		// physicalField must be set before either string method is called.
		sb.append(", physicalField='").append(physicalField.getQualified_identifier()).append('\'');
		sb.append(", physicalFieldSource='").append(physicalFieldSource).append('\'');
		
		if (parent == null) {
			sb.append(", parent=null");			
		}
		else {
			// Using the parent's summary keeps output finite, since an array parent's toString
			// prints each child, this one included.
			sb.append(", parent='").append(parent.toSummaryString()).append('\'');
		}
		
		sb.append('}');
		
		return(sb.toString());
	}
	
	@Override
	public String toSummaryString() {

		final StringBuilder sb = new StringBuilder();
		
		// For fieldname name and a physical field identified as S.T.C, this gives name[S.T.C].
		sb.append(fieldname).append("[").append(physicalField.getQualified_identifier()).
			append("]");
	
		return(sb.toString());
	}
}
