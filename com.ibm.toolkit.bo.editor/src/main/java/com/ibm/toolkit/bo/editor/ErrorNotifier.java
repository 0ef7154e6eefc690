/*
 * Subclasses the shared error notifier in this package, adding no behaviour.
 */
package com.ibm.toolkit.bo.editor;

public class ErrorNotifier extends com.ibm.toolkit.bo.ErrorNotifier {

}
