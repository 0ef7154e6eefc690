/*
 * Subclasses the toolkit ErrorNotifier without adding or overriding any members.
 */
package com.ibm.toolkit.bo;

public class ErrorNotifier extends com.ibm.toolkit.ErrorNotifier {
	
}
