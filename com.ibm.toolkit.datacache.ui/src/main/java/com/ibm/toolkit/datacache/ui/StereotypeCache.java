/*
 * Holds a list of GenericTypePOJO records and answers lookups by stereotype. The list is either
 * loaded from a code table through MetaDataAccessor or supplied directly. getTypes and getNames
 * copy one field from each record in list order. getIDforType and isValidStereotype build on the
 * case-insensitive first-match search in getRecordForStereotype.
 */
package com.ibm.toolkit.datacache.ui;

import com.ibm.fci.dao.common.pojo.GenericTypePOJO;

import java.util.List;

public class StereotypeCache 
{
    public static final String CODE_TABLE_STEREOTYPE_COLUMN_NAME = "STEREOTYPE";  //$NON-NLS-1$
    
	/**
	 * Shared with subclasses; getAllTypes returns this same list instance to callers.
	 */
	protected List<GenericTypePOJO> genericTypes = null;
	
	/**
	 * Package-private, so only classes in this package, such as ObjectTypesCache, can load records
	 * by table name and ID column.
	 */
	StereotypeCache(String tableName, 
					String idColumn) {
		genericTypes = MetaDataAccessor.getGenericTypes(tableName, idColumn);
	}
	
	public StereotypeCache(List<GenericTypePOJO> typeList) {
		genericTypes = typeList;
	}
	
	public final List<GenericTypePOJO> getAllTypes() {
		return genericTypes;
	}

	public String[] getTypes() {
		
		String[] list = new String[genericTypes.size()];
		// Starts at -1 and is pre-incremented, so the first record fills slot 0 and the array
		// follows list order.
		int index = -1;
		for (GenericTypePOJO genericType : genericTypes) {
			list[++index] = genericType.getStereotype();
		}
		return list;
	}

	public String[] getNames() {
		
		String[] list = new String[genericTypes.size()];
		int index = -1;
		for (GenericTypePOJO genericType : genericTypes) {
			list[++index] = genericType.getName();
		}
		
		return list;
	}

	/**
	 * For example, "account" matches a record whose stereotype is "ACCOUNT", and among duplicates
	 * the first wins. A null argument returns null without scanning.
	 */
	public GenericTypePOJO getRecordForStereotype(String stereotype) {
		
		GenericTypePOJO result = null;
		
		if ( null != stereotype ) {
			for (GenericTypePOJO genericType : genericTypes) {
				if ( stereotype.equalsIgnoreCase(genericType.getStereotype()) ) {
					result = genericType;
					break;
				}
			}
		}
		return result;
	}

	public long getIDforType(String type) {
		
		// Stays -1 when the stereotype is null or matches no record.
		long result = -1;
		
		GenericTypePOJO details = getRecordForStereotype(type);
		
		if ( details != null ) {
			result = details.getId();
		}
				
		return result;
	}
	
	public boolean isValidStereotype(String stereotype) {
		// True only when getIDforType found a record whose ID is not -1.
		if ( getIDforType(stereotype) != -1 ) {
			return true;
		}
		else {
			return false;
		}
	}
};
