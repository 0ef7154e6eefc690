/*
 * Maps string ids to images, loading each one lazily on first request and keeping it for later
 * calls. registerImage records only the bundle and path. getImageDescriptor resolves the path on
 * demand, and getImage builds an SWT Image from that descriptor, so either getter may be called
 * first. Both results are stored in the id's entry, so repeat calls return the same objects.
 */
package com.ibm.toolkit.ui;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

public class ImageCache
{
	/**
	 * The descriptor and image start null, and null means the entry has not been loaded yet.
	 */
	private class CacheEntry
	{
		public Bundle bundle;
		public String bundlePath;

		public ImageDescriptor imageDescriptor = null;
		public Image image = null;
	}

	private Map<String, CacheEntry> imageCache = new HashMap<String, CacheEntry>();
	private static ImageCache cache = new ImageCache();

	public static ImageCache getCache()
	{
		return cache;
	}


	public void registerImage(String imageId, Bundle bundle, String bundlePath)
	{
Activator.info("Registering", imageId, "with path", bundlePath);
		// The first registration for an id wins; later calls with the same id are ignored.
		if (!imageCache.containsKey(imageId))
		{
			CacheEntry cacheEntry = new CacheEntry();
			cacheEntry.bundle = bundle;
			cacheEntry.bundlePath = bundlePath;
			imageCache.put(imageId, cacheEntry);
		}
	}


	public ImageDescriptor getImageDescriptor(String imageId)
	{
		ImageDescriptor result = null;

		// An unregistered id yields null.
		CacheEntry cacheEntry = imageCache.get(imageId);
		if (cacheEntry != null)
		{
			result = cacheEntry.imageDescriptor;
			if (result == null)
			{
				try
				{
					// First the path is tried as a file inside the bundle that registered it.
					IPath path = new Path(cacheEntry.bundlePath);
Activator.info("path =", path);
					URL url = FileLocator.find(cacheEntry.bundle, path, null);
					if (url != null)
						result = cacheEntry.imageDescriptor = ImageDescriptor.createFromURL(url);
				}		
				catch (Exception e)
				{
// Consume the exception if we cannot process this path name
				}
			}

			// Try to get the image from the shared table
			if (result == null && Platform.isRunning())
			{
				try
				{
					// Next the path is treated as a key into the workbench's shared images, which
					// is how a key such as IMG_ELCL_COLLAPSEALL resolves; this is tried only while
					// the platform runs.
					result = cacheEntry.imageDescriptor = PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(cacheEntry.bundlePath);
				}		
				catch (Exception e)
				{
// Consume the exception if we cannot process this path name
				}
			}

			// Just go get the image
			if (result == null)
			{
				// Last resort: the path is read as a plain file path.
				result = cacheEntry.imageDescriptor = ImageDescriptor.createFromFile(null, cacheEntry.bundlePath);
			}
		}
		return result;
	}


	public Image getImage(String imageId)
	{
		Image result = null;

		CacheEntry cacheEntry = imageCache.get(imageId);
		if (cacheEntry != null)
		{
			result = cacheEntry.image;
			if (result == null)
			{
				// Loads the descriptor first when getImage is called before getImageDescriptor.
				if (cacheEntry.imageDescriptor == null)
					getImageDescriptor(imageId);

				if (cacheEntry.imageDescriptor != null)
					result = cacheEntry.image = cacheEntry.imageDescriptor.createImage();
			}
		}
		return result;
	}
}
