/*
 * Exposes the base editor ErrorNotifier in this UI package unchanged.
 */
package com.ibm.toolkit.bo.editor.ui;

public class ErrorNotifier extends com.ibm.toolkit.bo.editor.ErrorNotifier {
}
