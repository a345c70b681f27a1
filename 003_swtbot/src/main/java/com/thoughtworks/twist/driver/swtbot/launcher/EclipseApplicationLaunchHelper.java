package com.thoughtworks.twist.driver.swtbot.launcher;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;

/**
 * Finds the application under test that the Twist applications wrap: the product's application,
 * else the one named by -testApplication (the launch delegate renames the original -application so),
 * else the IDE workbench.
 */
public class EclipseApplicationLaunchHelper {

	private static final String DEFAULT_APPLICATION = "org.eclipse.ui.ide.workbench";

	private EclipseApplicationLaunchHelper() {
	}

	public static String getApplicationToRun(List<String> args) {
		// A running product's application wins over -testApplication.
		IProduct product = Platform.getProduct();
		if (product != null) {
			return product.getApplication();
		}
		String testApplication = param("-testApplication", args);
		return testApplication != null ? testApplication : DEFAULT_APPLICATION;
	}

	/**
	 * The application under test, created from its extension; null when it is not registered or
	 * does not implement IApplication.
	 */
	public static IApplication getApplication(List<String> args) throws CoreException {
		IExtension extension = Platform.getExtensionRegistry().getExtension(Platform.PI_RUNTIME, Platform.PT_APPLICATIONS,
				getApplicationToRun(args));
		if (extension == null) {
			return null;
		}
		IConfigurationElement[] elements = extension.getConfigurationElements();
		if (elements.length == 0) {
			return null;
		}
		// Only the first configuration element and its first "run" child are used.
		IConfigurationElement[] runs = elements[0].getChildren("run");
		if (runs.length == 0) {
			return null;
		}
		// Instantiates the class named by the run element's "class" attribute; a failure surfaces
		// as CoreException.
		Object runnable = runs[0].createExecutableExtension("class");
		return runnable instanceof IApplication ? (IApplication) runnable : null;
	}

	/**
	 * The argument that follows the given name, or null when the name is not there or comes last.
	 */
	public static String param(String paramName, List<String> args) {
		int index = args.indexOf(paramName);
		// ["-testApplication", "a.b"] gives "a.b"; the name as the last argument gives null.
		return index >= 0 && index + 1 < args.size() ? args.get(index + 1) : null;
	}
}
