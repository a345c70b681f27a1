/*
 * Builds the SWT controls for choosing whether a launched test runs an Eclipse product or an
 * application, and writes that choice plus fixed plugin metadata to a driver option store.
 * createIn adds a group with two radio buttons, each paired with a combo filled from the PDE
 * target platform, and then hooks listeners so that only the chosen row's combo is enabled.
 * persistToProperties later reads those widgets on the UI thread, so it needs createIn to have run
 * first. The public key constants are shared with the plugin configurer, which reads
 * ECLIPSE_VERSION back as the new project's target version.
 */
package com.thoughtworks.twist.driver.swtbot;

import com.thoughtworks.twist.driver.core.ITwistDriverOptions;
import com.thoughtworks.twist.eclipse.core.projectsetup.ITwistDriverOptionsComposite;

import org.eclipse.pde.core.plugin.TargetPlatform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;

public class SWTBotDriverOptionsComposite implements ITwistDriverOptionsComposite {
	/**
	 * Also used by the plugin configurer as the generated project's bundle version.
	 */
	public static final String PLUGIN_VERSION_DEFAULT_VALUE = "1.0.0.qualifier";

	private static final String DEFAULT_PLUGIN_ID = "com.example.myPlugin";

	/**
	 * Stored under ECLIPSE_VERSION and later passed to PDE as the target version of the created
	 * plugin.
	 */
	private static final String SWTBOT_BASE_ECLIPSE_VERSION = "3.5";

	public static final String PLUGIN_PROVIDER_DEFAULT_NAME = "ACME Inc";

	/**
	 * Property keys under which persistToProperties stores the plugin metadata.
	 */
	public static final String PLUGIN_ID = "plugin_id";
	public static final String PLUGIN_VERSION = "plugin_version";
	public static final String PLUGIN_NAME = "plugin_name";
	public static final String PLUGIN_PROVIDER = "plugin_provider";
	public static final String PLUGIN_ACTIVATOR = "plugin_activator";
	public static final String ECLIPSE_VERSION = "eclipse_version";


 	private String errorMessage;
	private Button applicationIdButton;
	private Combo applicationId;
	private Button productIdButton;
	private Combo productId;



	/**
	 * Adds the controls straight into parent and returns parent itself. The listeners are hooked
	 * after the widgets are built because hookListeners dereferences the button fields.
	 */
	public Composite createIn(Composite parent, ModifyListener modifyListener) {
		Composite group = parent;
		productAndApplication(group);
		hookListeners();
		return group;
	}

	// Product or application to launch
	private void productAndApplication(Composite parent) {
		// The span of 2 lets the group stretch across both columns when parent uses a two-column
		// GridLayout.
		Group group = new Group(parent, SWT.NONE);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, false);
		layoutData.horizontalSpan = 2;
		group.setLayoutData(layoutData);

		group.setLayout(new GridLayout(2, false));
		group.setText("Program to run");
		productIdButton = new Button(group, SWT.RADIO);
		productIdButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		productIdButton.setText("&Product id:");
		// Product mode is the initial choice, which matches the application combo being disabled
		// below.
		productIdButton.setSelection(true);
		// The product combo is editable, so any product id can be typed in. The application combo
		// is READ_ONLY and limited to the listed applications.
		productId = new Combo(group, SWT.DROP_DOWN);
		productId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		productId.setItems(TargetPlatform.getProducts());
		productId.setText(TargetPlatform.getDefaultProduct());

		applicationIdButton = new Button(group, SWT.RADIO);
		applicationIdButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		applicationIdButton.setText("&Application id:");
		applicationId = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
		applicationId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		applicationId.setItems(TargetPlatform.getApplications());
		applicationId.setText(TargetPlatform.getDefaultApplication());
		applicationId.setEnabled(false);
	}


	private void hookListeners() {
		// Each radio listener enables its own combo and disables the other one. A default
		// selection is handled like a normal selection.
		applicationIdButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				productId.setEnabled(false);
				applicationId.setEnabled(true);
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});

		productIdButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				applicationId.setEnabled(false);
				productId.setEnabled(true);
			}
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
	}

	/**
	 * Always reports valid, so setup is never blocked by this page.
	 */
	public boolean isValid() {
		return true;
	}

	public void persistToProperties(final ITwistDriverOptions propertyStore) {
		// syncExec runs the body on the UI thread and waits for it, because SWT widgets may only
		// be read there and the caller may be on another thread.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				// Two independent checks: if neither radio is selected, use_product is not written
				// at all.
				if (applicationIdButton.getSelection()) {
					propertyStore.setTwistProperty("use_product", "false");
				}
				if (productIdButton.getSelection()) {

					propertyStore.setTwistProperty("use_product", "true");
				}
				// Both ids are stored whatever the mode. The launch factory reads use_product to
				// decide which one applies.
				propertyStore.setTwistProperty("application", applicationId.getText());
				propertyStore.setTwistProperty("product", productId.getText());
				propertyStore.setTwistProperty(PLUGIN_ID, DEFAULT_PLUGIN_ID);
				propertyStore.setTwistProperty(PLUGIN_VERSION , PLUGIN_VERSION_DEFAULT_VALUE);
				propertyStore.setTwistProperty(PLUGIN_NAME, "My Plugin");
				propertyStore.setTwistProperty(PLUGIN_PROVIDER, PLUGIN_PROVIDER_DEFAULT_NAME);
				// The activator name is the plugin id plus ".Activator", giving
				// "com.example.myPlugin.Activator".
				propertyStore.setTwistProperty(PLUGIN_ACTIVATOR, DEFAULT_PLUGIN_ID + ".Activator");
				propertyStore.setTwistProperty(ECLIPSE_VERSION , SWTBOT_BASE_ECLIPSE_VERSION);
			}
		});
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void createBranding(Composite parent) {

	}
}
