/*
 * Reads resources packaged in an OSGi bundle through FileLocator, as raw bytes, as text, as an
 * open stream or as a property bundle. The reading methods open the stream themselves, close it in
 * a finally block and turn any IOException into McError. openStream returns the stream unread and
 * leaves closing it to the caller.
 */
package com.zalralix.equinox;

import com.zalralix.util.McFileUtil;
import com.zalralix.util.errorhandling.McError;

import java.io.IOException;
import java.io.InputStream;
import java.util.PropertyResourceBundle;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;

public class McBundleFileUtil {

	public static String readTextFile(final Bundle bundle, final IPath filePath) throws McError {
		final byte[] bytes = readFile(bundle, filePath);
		return new String(bytes); // uses default charset
	}

	public static byte[] readFile(final Bundle bundle, final IPath filePath) throws McError {
		try {
			// Passing false turns off argument substitution, so the path is resolved literally
			// inside the bundle.
			final InputStream is = FileLocator.openStream(bundle, filePath, false);
			try {
				return McFileUtil.readFromStream(is);
			} finally {
				// The stream is closed even when reading fails. An IOException thrown by close is
				// also caught below and wrapped.
				is.close();
			}
		} catch (final IOException e) {
			throw McError.create(e);
		}
	}

	public static InputStream openStream(final Bundle bundle, final String file) throws IOException {
		final IPath filePath = new Path(file);
		// The returned stream is open and the caller must close it. IOException is passed on as it
		// is rather than wrapped.
		return FileLocator.openStream(bundle, filePath, false);
	}

	public static PropertyResourceBundle getPropertyResourceBundle(final Bundle bundle, final IPath filePath) throws McError {
		try {
			final InputStream is = FileLocator.openStream(bundle, filePath, false);
			try {
				// The constructor reads all the properties at once, so the stream can be closed
				// straight afterwards.
				return new PropertyResourceBundle(is);
			} finally {
				is.close();
			}
		} catch (final IOException e) {
			throw McError.create(e);
		}
	}
}
