package com.ibm.toolkit.datacache.ui;

/**
 * The core objects of the counter-fraud database that business objects are built on. The arrays share one order,
 * the order of {@link Types}: the wizard, the editor and the logical objects handler index them together.
 */
public class CoreObjects {

	public static enum Types {
		ACCOUNT, EVENT, PARTY, PHYSICAL_OBJECT, PRODUCT, TRANSACTION
	}

	/**
	 * Follows the declaration order of Types. Adding, removing or reordering a constant means
	 * changing QUALIFIED_IDENTIFIERS, STEREOTYPES and getNames the same way, index for index.
	 */
	public static final Types[] CORE_TYPES = Types.values();

	/** The CFDB tables of the core objects. */
	public static final String[] QUALIFIED_IDENTIFIERS = {
			"CFFACT.ACCOUNT", "CFFACT.EVENT", "CFFACT.PARTY", "CFFACT.PHYSICAL_OBJECT", "CFFACT.PRODUCT", "CFFACT.TRANSACTION" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	/** The stereotypes of the core objects' object types (CFFACT.OBJECT_TYPE). */
	public static final String[] STEREOTYPES = {
			"account", "event", "party", "physical_object", "product", "transaction" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	/**
	 * @return the display names of the core objects
	 */
	public static String[] getNames() {
		// A new array is built on each call from the loaded message strings. The order must stay
		// that of Types.
		return new String[] { Messages.core_object_account, Messages.core_object_event, Messages.core_object_party,
				Messages.core_object_physical_object, Messages.core_object_product, Messages.core_object_transaction };
	}
}
