/*
 * Keeps, for each core object type, the diagram registration with the highest version seen, and
 * opens a viewer dialog for it on request, logging a warning when none is registered. The plug-in
 * instance is stored in a static field by start and cleared by stop. The static logging helpers
 * reach the bundle context through that field, so they work only while the plug-in is started.
 * Registrations live in a static map shared by all instances, and entries are only ever added or
 * replaced.
 */
package com.ibm.toolkit.datamodel;

import com.ibm.toolkit.Log;
import com.ibm.toolkit.ToolkitStatus;
import com.ibm.toolkit.datacache.ui.CoreObjects;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 * 
 */
public class Activator extends AbstractUIPlugin {

    public static final String PLUGIN_ID = "com.ibm.toolkit.datamodel"; //$NON-NLS-1$

    /**
     * Holds what registerCoreObjectDataModel was given for one type: the bundle that owns the
     * image, its version, the dialog title and the bundle-relative image path.
     */
    private static class CoreObjectRegistration {
        public Bundle bundle;
        public int version;
        public String name;
        public String path;

        public CoreObjectRegistration(Bundle bundle, int version, String name, String path) {
            this.bundle = bundle;
            this.version = version;
            this.name = name;
            this.path = path;
        }
    }

    /**
     * Contains the latest registered data model diagram for each core object
     * type. The bundle is the bundle that registered this core objects version
     * 
     */
    private static Map<CoreObjects.Types, CoreObjectRegistration> latestCoreObjectsMap =
            new HashMap<>();

    // The shared instance
    private static Activator plugin;

    /**
     * The constructor
     */
    public Activator() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.
     * BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.
     * BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        plugin = null;
        super.stop(context);
    }

    /**
     * Replaces the stored entry only when none exists or the new version is strictly greater. With
     * version 2 stored, a call with 3 replaces it, while a later call with 3 or with 1 is ignored,
     * so among equal versions the first registration wins.
     */
    public void registerCoreObjectDataModel(Bundle bundle, int version, CoreObjects.Types type, String name,
            String path) {
        CoreObjectRegistration registration = latestCoreObjectsMap.get(type);
        if (registration == null || registration.version < version) {
            registration = new CoreObjectRegistration(bundle, version, name, path);
            latestCoreObjectsMap.put(type, registration);
        }
    }

    /**
     * Opens the dialog with the stored bundle, name and path; for an unregistered type it only
     * logs a warning with the invalid-value code.
     */
    public void showCoreObjectDataModel(CoreObjects.Types type) {
        CoreObjectRegistration registration = latestCoreObjectsMap.get(type);
        if (registration != null) {
            ViewDataModelDiagramHelper.displayDataModelViewerDialog(registration.bundle, registration.name,
                    registration.path);
        } else {
            warning(ToolkitStatus.INVALID_VALUE, "No data model for CoreObject type " + type + " registered.");
        }
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static Activator getDefault() {
        return plugin;
    }

    public static void info(Object... args) {
        Log.info(PLUGIN_ID, plugin.getBundle().getBundleContext(), args);
    }

    public static void warning(int error_code, String message) {
        Log.warning(PLUGIN_ID, plugin.getBundle().getBundleContext(), error_code, message);
    }

    public static void warning(int error_code, String message, Throwable t) {
        Log.warning(PLUGIN_ID, plugin.getBundle().getBundleContext(), error_code, message, t);
    }
}
