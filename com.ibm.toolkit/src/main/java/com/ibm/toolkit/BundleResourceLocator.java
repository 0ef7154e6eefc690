package com.ibm.toolkit;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.osgi.framework.Bundle;

/**
 *
 * BundleResourceLocator facilitates locating resources within plug-in bundles.
 *
 *
 */

public class BundleResourceLocator {

    /**
     * Resolve url.
     *
     * @param resourceUrl the resource url
     * @return the uri
     * @throws IOException the IO exception
     * @throws URISyntaxException the URI syntax exception
     */
    public static URI resolveURL(final URL resourceUrl) throws IOException, URISyntaxException {
        // FileLocator.toFileURL maps the bundle entry to a file URL on disk. The three-argument
        // URI constructor quotes characters the raw URL leaves bare, for example /tmp/my dir/a.xml
        // becomes file:/tmp/my%20dir/a.xml.
        final URL resourceFileUrl = FileLocator.toFileURL(resourceUrl);
        Activator.info("resourceFileUrl =", resourceFileUrl);
        return new URI(resourceFileUrl.getProtocol(), resourceFileUrl.getPath(), null);
    }

    /**
 	 * Build the list of all the {@link URL}s for a particular filetype in a particular bundle.
 	 *
 	 * Note:  It is assumed these are all "unresolved entries".  That is, you must pass the results to {@link #resolveURL(URL)} in order to use them.
 	 *
 	 * @param resources the resources
 	 * @param path the path within the bundle to search
 	 * @param filetype the filetype
 	 * @return the list of all the {@link URL}s for a particular filetype in a particular bundle.
 	 * @throws IOException the IO exception
 	 * @throws URISyntaxException the URI syntax exception
 	 */
 	public static List<URL> getUnresolvedEntries(final Bundle resources, final String path, final FileTypes filetype) throws IOException, URISyntaxException {
 		return getUnresolvedEntries(resources, path, filetype.getExtensionFilter());
 	}

	/**
	 * Build the list of all the {@link URL}s for a particular filetype in a particular bundle.
	 *
	 * Note:  It is assumed these are all "unresolved entries".  That is, you must pass the results to {@link #resolveURL(URL)} in order to use them.
	 *
	 * @param resources the resources
	 * @param path the path within the bundle to search
	 * @param filetypeExtensionFilter the filetype extension filter
	 * @return the list of all the {@link URL}s for a particular filetype in a particular bundle.
	 * @throws IOException the IO exception
	 * @throws URISyntaxException the URI syntax exception
	 */
	public static List<URL> getUnresolvedEntries(final Bundle resources, final String path, final String filetypeExtensionFilter) throws IOException, URISyntaxException {
		final List<URL> result = new ArrayList<URL>();
		// The search recurses into subfolders. findEntries returns null when nothing matches, so
		// this method returns an empty list, never null.
		final Enumeration<?> entries = resources.findEntries(path, filetypeExtensionFilter, true);
		if (entries != null) {
			while (entries.hasMoreElements()) {
				// The raw Enumeration holds entry URLs. These are unresolved and must go through
				// resolveURL before use.
				final URL entryUrl = (URL) entries.nextElement();
				result.add(entryUrl);
			}
			return result;
		}
		return result;
	}

    /**
     * Returns a URI to the bundle resource associated with the given path within the specified bundle.
     *
     * @param resources The resource bundle to search.
     * @param path The path to the resource within the bundle.
     * @return The URI for the path within the specified bundle.
     * @throws IOException the IO exception
     * @throws URISyntaxException the URI syntax exception
     */
    public static URI getEntry(final Bundle resources, final String path) throws IOException, URISyntaxException {
        Activator.info("path =", path);
        // getEntry returns null for a missing path. That case becomes a FileNotFoundException
        // carrying the path.
        final URL resourceUrl = resources.getEntry(path);
        Activator.info("resourceUrl =", resourceUrl);
        if (resourceUrl == null) {
            throw new FileNotFoundException(path);
        }
        final URI bundleResourceEntry = resolveURL(resourceUrl);
        Activator.info("bundleResourceEntry =", bundleResourceEntry);
        return bundleResourceEntry;
    }

}
