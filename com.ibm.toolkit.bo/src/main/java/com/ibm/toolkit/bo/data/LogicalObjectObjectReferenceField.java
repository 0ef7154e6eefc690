/*
 * Holds one object-reference field of a logical object in public, mutable fields and renders it as
 * text in two forms. The first is a full description listing the reference name, expanded table,
 * physical field, parent summary, prominence and counts. The second is a one-line summary naming
 * the reference and its physical field's qualified identifier, which is the form used when this
 * field appears as another field's parent.
 */
package com.ibm.toolkit.bo.data;

import com.ibm.fci.dao.data_import.pojo.MetadataElementPOJO;

public class LogicalObjectObjectReferenceField extends AbstractLogicalObjectFieldBase {
    public static final String COPYRIGHT = "\n\nLicensed Materials - Property of IBM\n\nPID 5725-P56\n\n"
        + "(C) Copyright IBM Corp. 2013, 2016  All Rights Reserved\n\nUS Government Users Restricted Rights - "
        + "Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\n"
        + "IBM Corp.\n\n";	
	/** The name of the referenced object. */
	public String objectReferenceName;
    /**
     * The expanded table behind the reference. StringBuilder.append prints a null value here as
     * the text null.
     */
    public ExpandedTable expandedTable;
	/** 
	 * The physical field behind the reference.
	 */
	public MetadataElementPOJO physicalField;
	/** 
	 * The parent field, used for reconstructing the path to object references.   
	 */
	public AbstractLogicalObjectFieldBase parent = null;
	/** 
	 * The prominence of the reference.
	 */
	public int prominence = 1;
	/**
	 * Required, optional, etc. 
	 */
	public boolean required;
	/** 
	 * Whether the field is read-only.
	 */
	public boolean readOnly;
	/** Defaults to 1 */
    public short minCount = 1;
    /** Defaults to 0 */
    public long maxCount = 0;
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("{ type='").append(getClass().getSimpleName()).append('\'');
        sb.append(", objectReferenceName='").append(this.objectReferenceName).append('\'');
        sb.append(", expandedTable='").append(this.expandedTable).append('\'');
        // physicalField must be set before toString or toSummaryString is called, because both
        // dereference it without a null check.
        sb.append(", physicalField='").append(this.physicalField.getQualified_identifier()).append('\'');
        // The parent is optional, so a null parent is written as a bare marker rather than calling
        // toSummaryString on it.
        if (null == this.parent) {
        	sb.append(", parent=null");
        } else {
        	sb.append(", parent='").append(this.parent.toSummaryString()).append('\'');
        }
        sb.append(", prominence='").append(this.prominence).append('\'');
        sb.append(", minCount='").append(this.minCount).append('\'');
        sb.append(", maxCount='").append(this.maxCount).append('\'');
        sb.append('}');
        return sb.toString();
    }
	@Override
	public String toSummaryString() {
		final StringBuilder sb = new StringBuilder();
		// For a reference named Account whose physical field has the identifier X, this yields
		// "Object reference to Account[X]".
		sb.append("Object reference to ").append(this.objectReferenceName).append("[").append(this.physicalField.getQualified_identifier()).append("]");
		return sb.toString();
	}
}
