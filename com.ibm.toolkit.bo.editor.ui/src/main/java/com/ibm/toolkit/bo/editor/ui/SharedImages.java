/*
 * Lists the plug-in's shared icons. Each constant registers its image path from this bundle with
 * the shared ImageCache under the constant's name when the enum is initialized, and both getters
 * look the image up again with that same key.
 */
package com.ibm.toolkit.bo.editor.ui;

import com.ibm.toolkit.ui.ImageCache;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public enum SharedImages
{
    FIELD_NOT_WRITABLE("/icons/lo_not_writable_field_16x16.png"),
    FIELD_REQUIRED_FOR_WRITABLE("/icons/lo_writable_field_16x16.png");

    SharedImages(String imagePath)
    {
        // The key is toString(), which for an enum is the constant name, so registration and
        // lookup always use matching keys.
        ImageCache.getCache().registerImage(this.toString(),
                                            Activator.getDefault().getBundle(),
                                            imagePath);
    }

    public Image getImage()
    {
        ImageCache cache = ImageCache.getCache();
        return cache.getImage(this.toString());
    }

    public ImageDescriptor getImageDescriptor()
    {
        ImageCache cache = ImageCache.getCache();
        return cache.getImageDescriptor(this.toString());
    }
}
