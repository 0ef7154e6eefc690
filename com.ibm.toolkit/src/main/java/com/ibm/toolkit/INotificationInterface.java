package com.ibm.toolkit;

import org.eclipse.core.runtime.IStatus;

/**
 * A means of indicating to external consumers that a message has occurred.
 *
 *
 */
public interface INotificationInterface {

    /**
     * notify about this status.
     *
     * @param pluginID the plugin ID
     * @param status
     *            the status
     */
    public void notify(String pluginID, IStatus status);

}
