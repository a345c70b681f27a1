package com.thoughtworks.twist.driver.frankenstein;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.thoughtworks.twist.eclipse.core.projectsetup.TwistDriverFacade;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistDriverRegistry;
import com.thoughtworks.twist.language.core.LanguageContainerInitializer;
import com.thoughtworks.twist.tests.Workbench;

import java.awt.FlowLayout;
import java.io.File;
import java.util.zip.ZipFile;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.ui.wizards.IClasspathContainerPage;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

public class FrankensteinDriverTest {

	private static final String DRIVER_POINT = "com.thoughtworks.twist.driver.core.driver";

	// DR1: the Swing driver is registered with its options and recording, deprecated and so kept out of the wizard
	@Test
	public void theSwingDriverIsRegisteredButHiddenFromNewProjects() {
		TwistDriverRegistry registry = new TwistDriverRegistry();
		TwistDriverFacade driver = registry.driverByName("Frankenstein");
		assertEquals("Swing", driver.category());
		assertTrue(driver.isDeprecated());
		// The driver keeps its "Swing" category, yet the registry's category list leaves it out;
		// both checks are needed.
		assertFalse(driver.canCreateProject());
		assertTrue(driver.supportsRecording(null));
		// The configuration itself is the failure message, so a mismatch prints what the bean
		// configuration held.
		assertTrue(driver.options().beanConfiguration(), driver.options().beanConfiguration()
				.contains("value=\"${frankenstein.applicationName}\""));
		assertFalse(registry.getCategories().contains("Swing"));
	}

	// DR2: the driver puts its container on a project; it gives the Swing driver library, and its page the container path
	@Test
	public void theDriverContainerGivesTheSwingDriverLibrary() throws Exception {
		IProject project = Workbench.twistProject("frankenstein-container");
		try {
			new TwistDriverRegistry().driverByName("Frankenstein").initialize(project, new LanguageContainerInitializer());
			IJavaProject javaProject = JavaCore.create(project);
			IClasspathEntry[] classpath = javaProject.getRawClasspath();
			// The driver's container is expected as the last raw entry. Its full path, suffix
			// included, must equal what the container page gives back below.
			IPath path = classpath[classpath.length - 1].getPath();
			assertEquals("com.thoughtworks.twist.driver.FRANKENSTEIN/0.7.6", path.toString());
			boolean driverLibrary = false;
			for (IClasspathEntry entry : JavaCore.getClasspathContainer(path, javaProject).getClasspathEntries()) {
				File jar = entry.getPath().toFile();
				// Directory entries are skipped. Only files are opened as zips, and any one
				// holding the driver class is enough.
				if (jar.isFile())
					try (ZipFile zip = new ZipFile(jar)) {
						driverLibrary |= zip.getEntry("com/thoughtworks/frankenstein/drivers/DefaultFrankensteinDriver.class") != null;
					}
			}
			assertTrue(driverLibrary);

			// The page is matched on the container id without the suffix. If no contribution
			// matches, the loop never runs and this part checks nothing.
			for (IConfigurationElement page : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.jdt.ui.classpathContainerPage"))
				if (page.getAttribute("id").equals("com.thoughtworks.twist.driver.FRANKENSTEIN")) {
					IClasspathContainerPage containerPage = (IClasspathContainerPage) page.createExecutableExtension("class");
					Shell shell = new Shell();
					containerPage.createControl(shell);
					assertEquals(path, containerPage.getSelection().getPath());
					shell.dispose();
				}
		} finally {
			Workbench.delete(project);
		}
	}

	// DR3: the runtime driver starts the Swing application and replays typing and clicks on its named components
	@Test
	public void theRuntimeDriverReplaysStepsOnTheSwingApplication() throws Exception {
		IConfigurationElement contribution = null;
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(DRIVER_POINT))
			if ("Frankenstein".equals(element.getAttribute("name")))
				contribution = element;
		// The class is loaded through the contributing bundle, so it resolves with that bundle's
		// dependencies. If no contribution is named "Frankenstein", contribution is still null
		// here and this line throws.
		Class<?> type = Platform.getBundle(contribution.getContributor().getName()).loadClass(contribution.getAttribute("class"));
		// Every call goes through reflection, so this test names no driver type. The arguments are
		// the application's main class and its (empty) arguments.
		Object driver = type.getConstructor(Class.class, String[].class).newInstance(Greeter.class, new String[0]);
		try {
			// "name" matches the setName on the text field; the button has no component name and
			// is found by its text "Greet".
			type.getMethod("enterText", String.class, String.class).invoke(driver, "name", "Bob");
			type.getMethod("clickButton", String.class).invoke(driver, "Greet");
			// Reading Greeter.greeting directly only works if the driver ran main in this JVM.
			assertEquals("Hello Bob", Greeter.greeting.getText());
		} finally {
			// Called in finally, so it runs even when a step or the assertion fails.
			type.getMethod("endRecording").invoke(driver);
		}
	}

	/** The smallest Swing application under test. */
	public static class Greeter {
		static JLabel greeting;

		public static void main(String[] args) {
			JFrame frame = new JFrame("Greeter");
			frame.getContentPane().setLayout(new FlowLayout());
			JTextField name = new JTextField(10);
			name.setName("name");
			JButton greet = new JButton("Greet");
			greeting = new JLabel();
			greet.addActionListener(e -> greeting.setText("Hello " + name.getText()));
			frame.getContentPane().add(name);
			frame.getContentPane().add(greet);
			frame.getContentPane().add(greeting);
			frame.pack();
			frame.setVisible(true);
		}
	}
}
