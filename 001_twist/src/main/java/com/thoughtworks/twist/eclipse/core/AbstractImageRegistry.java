/*
 * Wraps a JFace ImageRegistry whose images are loaded from a bundle, and remembers each key's file
 * so that a missing or disposed image can be registered again on demand. Subclasses call register
 * from initialize, which runs inside this constructor, before any subclass field initializers have
 * run.
 */
package com.thoughtworks.twist.eclipse.core;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

abstract public class AbstractImageRegistry {

	protected final ImageRegistry imageRegistry;
	private final Map<String, String> images = new HashMap<String, String>();
	private final Bundle bundle;

	public AbstractImageRegistry(ImageRegistry registry, Bundle bundle) {
		this.imageRegistry = registry;
		this.bundle = bundle;
		initialize();
	}

	protected abstract void initialize();

	protected ImageDescriptor image(String file) {
		URL url = bundle.getEntry(file);
		if (url == null)
			throw new IllegalArgumentException("Could not find file: " + file);
		return ImageDescriptor.createFromURL(url);
	}

	public Image get(String abbreviation) {
		Image img = imageRegistry.get(abbreviation);
		// An absent or disposed image is re-created from the remembered file, and then the lookup
		// repeats.
		if (img == null || img.isDisposed()) {
			reRegisterImage(abbreviation);
			return get(abbreviation);
		}
		return img;

	}

	private void reRegisterImage(String abbreviation) {
		// The key is removed first, since ImageRegistry.put refuses a key that is already present.
		imageRegistry.remove(abbreviation);
		register(abbreviation, images.get(abbreviation));
	}

	public ImageDescriptor getDescriptor(String abbreviation) {
		return imageRegistry.getDescriptor(abbreviation);
	}

	public void dispose() {
		imageRegistry.dispose();
	}

	protected void register(String key, String file) {
		images.put(key, file);
		imageRegistry.put(key, image(file));
	}

}
