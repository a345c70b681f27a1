/*
 * Property page for a project or a twist.properties file that shows the configuration in three
 * tabs: General, the driver's own tab and User. createContents first finds the properties file and
 * loads a ProjectConfigurationModel, then builds the tabs in that order. The order matters because
 * the General and driver tabs record their supported property names, and the User tab lists only
 * model properties missing from that list. Every property source created is kept in
 * propertySources, so performOk can have each one save before the model itself is saved.
 */
package com.thoughtworks.twist.eclipse.ui.configurationeditor.properties.viewer;

import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.projectsetup.TwistProjectProperties;
import com.thoughtworks.twist.eclipse.ui.configurationeditor.extensions.TwistPropertySource;
import com.thoughtworks.twist.eclipse.ui.configurationeditor.properties.support.ProjectConfigurationModel;
import com.thoughtworks.twist.eclipse.ui.configurationeditor.properties.support.ProjectPropertySource;
import com.thoughtworks.twist.eclipse.ui.configurationeditor.properties.support.UserDefinedPropertySource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * Contains various configuration property pages (General, Driver and the User-Defined tab).
 *
 */
public class TwistProjectPropertyPage extends PropertyPage {
	
	/**
	 * Extension point whose registered elements provide a driver-specific property source.
	 */
	private static final String CONFIGURATION_EDITOR_PLUGIN_ID = "com.thoughtworks.twist.eclipse.ui.configurationEditor";
	private static final String CONFIG_LOAD_ERROR = "Could not load configuration properties.";
	
	private ProjectConfigurationModel configurationModel;
	/**
	 * Names already handled by the General and driver tabs; the User tab excludes them.
	 */
	private List<String> supportedProperties = new ArrayList<String>();
	private List<TwistPropertySource> propertySources = new ArrayList<TwistPropertySource>();
	/**
	 * Stays "_none" unless the project declares a driver. It is matched against each extension's
	 * "name" attribute and is also the driver tab's title.
	 */
	private String driverName = "_none";

	protected void performDefaults() {
		super.performDefaults();
	}

	@Override
	public boolean performOk() {
		// No properties file was found, so there is nothing to save.
		if (configurationModel == null) {
		        return true;
		}
		// Every source saves first and the model is saved last.
		for (TwistPropertySource propSrc : propertySources) {
			propSrc.saveValues();
		}
	        configurationModel.save();
		return true;
	}

	protected Control createContents(Composite parent) {
		// The page offers no Defaults or Apply buttons.
		noDefaultAndApplyButton();
		initConfigurationModel();

		Composite pagePanel = new Composite(parent, 4);
		pagePanel.setLayout(new GridLayout(1, true));
		pagePanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		TabFolder folder = new TabFolder(pagePanel, 34603142);
		folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		TabItem twistTab = createTwistBasicTab(folder);
		createDriverTab(folder);
		createUserDefinedPropertyTab(folder);
		
		// The General tab is selected at first, even though the driver and User tabs come after
		// it.
		folder.setSelection(twistTab);
		return pagePanel;
	}
	
	    /**
	     * A Twist project is searched for twist.properties in its source, while a selected file is
	     * used directly. Lookup failures are rethrown as RuntimeException with CONFIG_LOAD_ERROR.
	     * When no file is found, the model stays null and the driver name keeps its default.
	     */
	    private void initConfigurationModel() {
	        Object resource = getElement().getAdapter(IResource.class);
	        IFile twistPropertiesFile = null;
	        if (resource != null) {
	            if (resource instanceof IProject) {
	                IProject project = (IProject) resource;
	                if (TwistCorePlugin.getDefault().getTwistWorkspace().isTwistProject(project)) {
	                    try {
	                        twistPropertiesFile = TwistCorePlugin.getDefault().getTwistWorkspace().findInSource(project, "twist.properties");
	                    } catch (JavaModelException e) {
	                        throw new RuntimeException(CONFIG_LOAD_ERROR, e);
	                    } catch (CoreException e) {
	                        throw new RuntimeException(CONFIG_LOAD_ERROR, e);
	                    }
	                }
	            }
	            else if (resource instanceof IFile) {
	                twistPropertiesFile = (IFile) resource;
	            }
	            if (twistPropertiesFile != null) {
	                configurationModel = new ProjectConfigurationModel(twistPropertiesFile);
	                TwistProjectProperties prjProps = TwistProjectProperties.forProject(twistPropertiesFile.getProject());
                    if (prjProps.hasDriverDescriptor()) {
	                	driverName = prjProps.driver().name();
	                }
	            }
	        }
	    }

		private TabItem createTwistBasicTab(TabFolder folder) {
			TabItem twistTab = new TabItem(folder, 4);
			twistTab.setText("General");
			twistTab.setControl(createProjectPropViewer(folder));
			return twistTab;
		}
		
		/**
		 * Returns null and adds no tab when no extension matches the driver; otherwise it records
		 * the driver's supported names before building the viewer.
		 */
		private TabItem createDriverTab(TabFolder folder) {
			TwistPropertySource propertySource = getDriverPropertySource();
			if (propertySource == null) {
				return null;
			}
			this.propertySources.add(propertySource);
			this.supportedProperties.addAll(Arrays.asList(propertySource.getSupportedProperyNames()));
			Control driverPropViewer = createDriverPropViewer(folder, propertySource);
			TabItem twistTab = new TabItem(folder, 4);
			twistTab.setText(driverName);
			twistTab.setControl(driverPropViewer);
			return twistTab;
		}
		
		private TabItem createUserDefinedPropertyTab(TabFolder folder) {
			TabItem userTab = new TabItem(folder, 4);
			userTab.setText("User");
			userTab.setControl(createUserPropViewer(folder));
			return userTab;
		}
		
		private Control createProjectPropViewer(TabFolder folder) {
			TwistConfigurationViewer viewer = new CustomConfigurationViewer(folder);
			TwistPropertySource propertySource = new ProjectPropertySource();
			this.propertySources.add(propertySource);
			propertySource.setConfigurationModel(this.configurationModel);
			viewer.setPropertySource(propertySource);
			// Records the General names so the User tab built later leaves them out.
			this.supportedProperties.addAll(Arrays.asList(propertySource.getSupportedProperyNames()));
			return viewer;
		}
		
		private Control createDriverPropViewer(TabFolder parentComposite, TwistPropertySource propertySource) {
			TwistConfigurationViewer viewer = new CustomConfigurationViewer(parentComposite);
			propertySource.setConfigurationModel(this.configurationModel);
			viewer.setPropertySource(propertySource);
			return viewer;
		}
	
		/**
		 * Creates the property source of the configuration editor extension registered for the current driver.
		 */
		private TwistPropertySource getDriverPropertySource() {
			
		    // Takes the first element whose name equals driverName. A CoreException during
		    // creation is printed, and null is returned, so the driver tab is left out.
		    IConfigurationElement[] configs = Platform.getExtensionRegistry()
		            .getConfigurationElementsFor(CONFIGURATION_EDITOR_PLUGIN_ID);
		    TwistPropertySource propertySource = null;
		    if (configs != null && configs.length != 0) {
		        try {
		                for (IConfigurationElement config : configs) {
		                        if (config.getAttribute("name").equals(driverName)) {
		                                propertySource = (TwistPropertySource) config.createExecutableExtension("class");
		                                break;
		                        }
		                }
		        } catch (CoreException ce) {
		                ce.printStackTrace();
		        }
		    }
		    return propertySource;
		}

		/**
		 * Must run after the General and driver tabs, since it filters against the names they
		 * record. For example, model names a, b and c with supported names a and b leave only c as
		 * a user property.
		 */
		private Control createUserPropViewer(TabFolder folder) {
			TwistConfigurationViewer viewer = new ProjectConfigurationViewer(folder);
			UserDefinedPropertySource propertySource = new UserDefinedPropertySource();
			this.propertySources.add(propertySource);
			propertySource.setConfigurationModel(this.configurationModel);
			// When initConfigurationModel found no properties file the model is null and no
			// properties are listed.
			String[] modelProperties = this.configurationModel == null ? new String[0] : this.configurationModel.getPropertyNames();
			
			List<String> userDefProperties = new ArrayList<String>();
			for (String prop : modelProperties) {
				if(this.supportedProperties.indexOf(prop) == -1){
					userDefProperties.add(prop);
				}
			}
			propertySource.setUserProperties(userDefProperties);
			viewer.setPropertySource(propertySource);
			return viewer;
		}
		
		
	
}
