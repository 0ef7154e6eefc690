/*
 * Plugin-local name for the toolkit's shared error notifier; adds no members.
 */
package com.ibm.toolkit.bo.ui;

public class ErrorNotifier extends com.ibm.toolkit.ui.ErrorNotifier {
}
