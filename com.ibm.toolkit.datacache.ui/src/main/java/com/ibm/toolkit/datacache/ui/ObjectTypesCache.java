/*
 * Loads the object type records from table CFFACT.OBJECT_TYPE, keyed by OBJECT_TYPE_ID, through
 * the parent constructor. It maps an object type stereotype to the DataCache stereotype cache that
 * holds the matching instance types.
 */
package com.ibm.toolkit.datacache.ui;

import com.ibm.fci.ObjectType;
import com.ibm.toolkit.ToolkitStatus;

public class ObjectTypesCache extends StereotypeCache 
{
	public ObjectTypesCache() {
		super( "CFFACT.OBJECT_TYPE", 	//$NON-NLS-1$
			   "OBJECT_TYPE_ID" );		//$NON-NLS-1$
	}

	/**
	 * Matching uses exact, case-sensitive equals against each ObjectType value, unlike the
	 * case-insensitive getRecordForStereotype. A null or unknown stereotype logs a warning and
	 * returns null.
	 */
	public StereotypeCache getObjectInstanceTypeHandler(String objectTypeStereotype) {
		
		StereotypeCache result = null;
		
		if ( ObjectType.ACCOUNT_TYPE.value().equals(objectTypeStereotype) ) {
			result = DataCache.getAccountTypes();
		}
		else if ( ObjectType.EVENT_TYPE.value().equals(objectTypeStereotype) ) {
			result = DataCache.getEventTypes();
		}
		else if ( ObjectType.PARTY_TYPE.value().equals(objectTypeStereotype) ) {
			result = DataCache.getPartyTypes();
		}
		else if ( ObjectType.PHYS_OBJECT_TYPE.value().equals(objectTypeStereotype) ) {
			result = DataCache.getPhysicalObjectTypes();
		}
		else if ( ObjectType.TRANSACTION_TYPE.value().equals(objectTypeStereotype) ) {
			result = DataCache.getTransactionTypes();
		}
		else {
			Activator.warning(ToolkitStatus.INVALID_VALUE,
					 "The object type stereotype '" + objectTypeStereotype + "' is not one of the valid object types."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return result;
	}

}
