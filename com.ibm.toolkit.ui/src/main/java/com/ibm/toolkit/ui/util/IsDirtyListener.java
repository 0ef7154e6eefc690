package com.ibm.toolkit.ui.util;

/**
 * 
 * Register with the view to receive changes to the page Dirty state
 *
 */
public interface IsDirtyListener {

	public static final String COPYRIGHT = "\n\nLicensed Materials - Property of Acme\n\nPID 5725-P56\n\n(C) Copyright Acme Corp. 2013, 2016  All Rights Reserved\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n";

	/**
	 * Receives the page's new dirty state each time it changes.
	 */
	public void isDirty(boolean dirty);

}
