/*
 * Checks that ErrorNotifier.exceptionValidatingModel, called after early start-up, produces an
 * ERROR status for com.ibm.toolkit carrying the model-validation message and the very exception
 * passed in.
 */
package com.ibm.toolkit.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.eclipse.core.runtime.IStatus;
import org.junit.Test;

import com.ibm.toolkit.ErrorNotifier;
import com.ibm.toolkit.Messages;

/**
 * Start-up of com.ibm.toolkit.ui: once the workbench has started, the toolkit's errors reach Eclipse's status handling.
 */
public class ErrorNotificationTest
{
	@Test
	public void errorReachesStatusHandling()
	{
		UI.waitForEarlyStartup();
		RuntimeException cause = new RuntimeException("model is broken");
		// The collector is open before the notification and is closed by the try, so it catches
		// only statuses raised inside this block.
		try (UI.LogCollector log = new UI.LogCollector())
		{
			ErrorNotifier.exceptionValidatingModel("com.ibm.toolkit", cause);
			IStatus status = log.find(IStatus.ERROR, "com.ibm.toolkit");
			assertNotNull("the error reached the Eclipse log", status);
			assertEquals(Messages.exception_validating_model, status.getMessage());
			// assertEquals on the exception compares it with the same instance passed in, as
			// RuntimeException keeps Object's equals.
			assertEquals(cause, status.getException());
		}
	}
}
