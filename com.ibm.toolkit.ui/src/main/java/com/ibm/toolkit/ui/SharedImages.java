/*
 * Lists the plug-in's shared icons. When the enum class initializes, each constant registers its
 * path in ImageCache under its own constant name, and its getters look the image up by that name.
 * COLLAPSE_ALL's path is a workbench shared-image key rather than a bundle file, so it resolves
 * through ImageCache's shared-image fallback.
 */
package com.ibm.toolkit.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

public enum SharedImages
{
	EXPAND_ALL              ("/icons/expand_all.gif"),
    COLLAPSE_ALL            ("IMG_ELCL_COLLAPSEALL"),

	CHECKED_CHECKBOX        ("/icons/checkbox_checked_16x16.png"),
	UNCHECKED_CHECKBOX      ("/icons/checkbox_unchecked_16x16.png"),

	DELETE                  ("/icons/delete_16x16.png"),

	UP_ARROW                ("/icons/up_arrow_16x16.png"),
	DOWN_ARROW              ("/icons/down_arrow_16x16.png");


	private SharedImages(String imagePath)
	{
		// Activator.getDefault() is set only in start, so this enum must first be touched after
		// the plug-in has started; otherwise getBundle is called on null and class initialization
		// fails.
		ImageCache.getCache().registerImage(toString(), Activator.getDefault().getBundle(), imagePath);
	}

	/**
	 * Shared image access methods
	 */
	public Image getImage()
	{
		return ImageCache.getCache().getImage(toString());
	}

	public ImageDescriptor getImageDescriptor()
	{
		return ImageCache.getCache().getImageDescriptor(toString());
	}
}
