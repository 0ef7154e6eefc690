/*
 * Gives this plugin package its own error notifier type, inheriting everything from the toolkit
 * one.
 */
package com.ibm.toolkit.bo.utt.ui;

public class ErrorNotifier extends com.ibm.toolkit.ui.ErrorNotifier {
}
