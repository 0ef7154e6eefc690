/*
 * Shows one diagram image, stored as a file inside a bundle, in a resizable, always-on-top dialog
 * with no buttons. The constructor only records the bundle, title and path; the image is located
 * and read when JFace builds the dialog area. BundleResourceLocator turns the bundle-relative path
 * into a URI, which becomes a file system path. That file is opened as a stream and decoded into
 * an SWT image, shown by a label inside a scrolling composite. Any failure along the way is
 * reported through ErrorNotifier rather than thrown.
 */
package com.ibm.toolkit.datamodel;

import com.ibm.toolkit.BundleResourceLocator;
import com.ibm.toolkit.ui.ErrorNotifier;
import com.ibm.toolkit.ui.util.PageHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;

/**
 * Displays a Dialog that shows a data model diagram image.
 * 
 */
public class DataModelViewerDialog extends Dialog {
    public static final String COPYRIGHT = //
            "\n\nLicensed Materials - Property of Acme Holdings\n\n"
                    + "PID 5725-P56\n\n"
                    + "(C) Copyright Acme Holdings 2013, 2016  All Rights Reserved\n\n"
                    + "US Government Users Restricted Rights - Use, duplication or\n"
                    + "disclosure restricted by GSA ADP Schedule Contract with\n"
                    + "Acme Holdings.\n\n";

    private final Bundle bundle;
    private final String diagramName;
    private final String diagramPath;

    private Composite dialogArea = null;
    private ScrolledComposite imageScrollingArea = null;

    /**
     * Creates the dialog for a diagram image located in the given bundle.
     * 
     * @param bundle
     * @param diagramName
     * @param diagramPath
     */
    public DataModelViewerDialog(Bundle bundle, String diagramName, String diagramPath) {
        // The cast selects the Shell constructor overload; a null parent makes the dialog's shell
        // top-level.
        super((Shell) null);
        setShellStyle(getShellStyle() | SWT.RESIZE | SWT.ON_TOP);
        Activator.info("displayName =", diagramName, "; diagramPath =", diagramPath); //$NON-NLS-1$ //$NON-NLS-2$
        this.bundle = bundle;
        this.diagramName = diagramName;
        this.diagramPath = diagramPath;
    }

    private static String getDataModelImageResourceLocation(Bundle bundle, String diagramPath) throws IOException,
            URISyntaxException {
        Activator.info("Getting the full path to the", diagramPath, " diagram."); //$NON-NLS-1$ //$NON-NLS-2$
        URI imageLocationURI = BundleResourceLocator.getEntry(bundle, diagramPath).normalize();
        Activator.info("imageLocationURI =", imageLocationURI);
        // Paths.get needs a URI whose scheme has an installed file system provider, such as file;
        // otherwise it throws, and createDialogArea reports that as a read error.
        Path imageLocationPath = Paths.get(imageLocationURI);
        Activator.info("imageLocationPath =", imageLocationPath); //$NON-NLS-1$
        return imageLocationPath.toString();
    }

    private static FileInputStream getDataModelImageInputStream(String resourceLocation) throws FileNotFoundException {
        Activator.info("resourceLocation=" + resourceLocation); //$NON-NLS-1$
        File imageFile = new File(resourceLocation);
        return new FileInputStream(imageFile);
    }

    @Override
    public void configureShell(Shell shell) {
        shell.setText(diagramName);
        super.configureShell(shell);
    }

    /**
     * Left empty so the dialog shows neither OK nor Cancel.
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // No buttons are added to the button bar.
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        dialogArea = (Composite) super.createDialogArea(parent);
        dialogArea.setData("dialogArea"); //$NON-NLS-1$
        // Declared outside the try so the catch can name the location; it is still null when
        // resolving the path itself fails.
        String resourceLocation = null;
        try {
            Shell shell = dialogArea.getShell();
            Display display = shell.getDisplay();

            resourceLocation = getDataModelImageResourceLocation(bundle, diagramPath);
            Image image;
            // The stream is closed right after decoding, since the Image holds its own copy of the
            // pixel data.
            try (FileInputStream imageInputStream = getDataModelImageInputStream(resourceLocation)) {
                image = new Image(display, imageInputStream);
            }

            imageScrollingArea = PageHelper.createScrollingComposite(dialogArea, true, true, true);
            imageScrollingArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            imageScrollingArea.setData("imageScrollingArea"); //$NON-NLS-1$
            Label imageLabel = new Label(imageScrollingArea, SWT.NONE);
            imageLabel.setImage(image);
            // A Label does not dispose images it displays, so the image's native resources are
            // released when the label is disposed.
            imageLabel.addDisposeListener(event -> image.dispose());
            PageHelper.packScrollingComposite(imageScrollingArea, imageLabel);
            // Sizes the shell to the scrolled image, then moves it to the display's top-left
            // corner.
            shell.pack();
            shell.setLocation(0, 0);
        } catch (Exception e) {
            // Catches any failure, including a missing file or an image that cannot be decoded.
            // The area is still returned, so the dialog opens without the image.
            ErrorNotifier.exceptionReadingFromFile(Activator.PLUGIN_ID, resourceLocation, e);
        }
        return dialogArea;
    }
}
