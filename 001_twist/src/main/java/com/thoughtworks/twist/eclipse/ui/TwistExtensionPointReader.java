/*
 * Scans the hyperlink extension point once, keeping the presenter and detector configuration
 * elements that declare a class attribute. getPresenter and getDetector create a new object from
 * the kept element on each call. All state is static and shared. The getters return null before
 * initStartupExtensions runs, when nothing was contributed, or when instantiation fails.
 */
package com.thoughtworks.twist.eclipse.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.hyperlink.MultipleHyperlinkPresenter;

public class TwistExtensionPointReader {
	public static final String EXTENSION_HYPERLINKSUPPORT = "com.thoughtworks.twist.ui.hyperlinks";
	public static final String EXTENSION_PRESENTER = "presenter";
	public static final String EXTENSION_DETECTOR = "detector";
	private static final String ELEMENT_LANG_CLASS = "class";

	/**
	 * Set only after a full scan, so later calls to initStartupExtensions do nothing.
	 */
	private static boolean coreExtensionsRead = false;

	private static IConfigurationElement presenter;
	private static IConfigurationElement detector;

	public static void initStartupExtensions() {
		if (!coreExtensionsRead) {
			IExtensionRegistry registry = Platform.getExtensionRegistry();

			IExtensionPoint templatesExtensionPoint = registry
					.getExtensionPoint(EXTENSION_HYPERLINKSUPPORT);
			IExtension[] extensions = templatesExtensionPoint.getExtensions();
			for (IExtension extension : extensions) {
				IConfigurationElement[] elements = extension
						.getConfigurationElements();
				// Elements with other names are ignored; if several contributions declare a
				// presenter or detector, the last one read replaces earlier ones.
				for (IConfigurationElement element : elements) {
					if (element.getName().equals(EXTENSION_PRESENTER)) {
						readPresenter(element);
					} else if (element.getName().equals(EXTENSION_DETECTOR)) {
						readDectector(element);
					}
				}
			}

			coreExtensionsRead = true;
		}
	}

	public static MultipleHyperlinkPresenter getPresenter() {
		if (presenter == null) {
			return null;
		} else {
			try {
				// A new instance is built on every call, and a CoreException becomes null, so
				// callers must handle null.
				return (MultipleHyperlinkPresenter) presenter
						.createExecutableExtension(ELEMENT_LANG_CLASS);
			} catch (CoreException e) {
				return null;
			}
		}
	}

	public static IHyperlinkDetector getDetector() {
		if (detector == null) {
			return null;
		} else {
			try {
				return (IHyperlinkDetector) detector
						.createExecutableExtension(ELEMENT_LANG_CLASS);
			} catch (CoreException e) {
				return null;
			}
		}
	}

	private static void readPresenter(IConfigurationElement element) {
		// Only the element is stored; the class attribute is checked just to skip elements that
		// name no class.
		String languageName = element.getAttribute(ELEMENT_LANG_CLASS);
		if (languageName != null) {
			presenter = element;
		}
	}

	private static void readDectector(IConfigurationElement element) {
		String languageName = element.getAttribute(ELEMENT_LANG_CLASS);
		if (languageName != null) {
			detector = element;
		}
	}
}
