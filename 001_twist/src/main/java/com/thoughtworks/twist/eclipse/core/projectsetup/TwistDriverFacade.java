/*
 * Wraps one driver extension element as a single object. The constructor creates six executable
 * extensions from it (options, options UI composite, project initializer, launch configuration
 * factory, query, container initializer) and copies every raw attribute into a map. Accessors such
 * as label, category and name read that map. Behaviour methods pass on to the created objects. The
 * driver options instance is the shared state that the composite fills and the initializer
 * consumes. Equality, hashing and ordering all depend on the label alone, so two facades from the
 * same element count as the same driver.
 */
package com.thoughtworks.twist.eclipse.core.projectsetup;

import com.thoughtworks.twist.core.utils.StringUtils;
import com.thoughtworks.twist.driver.core.ContainerInitializer;
import com.thoughtworks.twist.driver.core.ITwistDriverOptions;
import com.thoughtworks.twist.eclipse.core.driver.ITwistDriverInitializer;
import com.thoughtworks.twist.eclipse.execution.ITwistLaunchConfigurationFactory;
import com.thoughtworks.twist.language.core.LanguageContainerInitializer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;

public class TwistDriverFacade implements Comparable<TwistDriverFacade> {

    /**
     * Raw extension attribute values keyed by attribute name; filled once in the constructor and
     * never changed afterwards.
     */
    private final HashMap<String, String> attributes                = new HashMap<String, String>();
    private final ITwistDriverOptions   driverOptions;
    private ITwistDriverOptionsComposite driverOptionsComposite;
    private ITwistDriverInitializer projectCreator;
    private ITwistLaunchConfigurationFactory launchConfigFactory;
    private ITwistDriverQuery driverQuery;
    private ContainerInitializer driverContainerInitializer;

    public TwistDriverFacade(IConfigurationElement driverExtension) {

        String[] attributeNames = driverExtension.getAttributeNames();
        try {
            // Each call instantiates the class named by that attribute; a failure or missing class
            // surfaces as a RuntimeException wrapping the CoreException, and the attribute map is
            // then never filled.
            driverOptions = (ITwistDriverOptions) driverExtension.createExecutableExtension("driverOptions");
            driverOptionsComposite = (ITwistDriverOptionsComposite) driverExtension.createExecutableExtension("optionsUI");
            projectCreator = (ITwistDriverInitializer) driverExtension.createExecutableExtension("configurationClass");
            launchConfigFactory = (ITwistLaunchConfigurationFactory) driverExtension.createExecutableExtension("launchConfigurationFactory");
            driverQuery = (ITwistDriverQuery) driverExtension.createExecutableExtension("driverQuery");
            driverContainerInitializer = (ContainerInitializer) driverExtension.createExecutableExtension("driverContainerInitializer");
        } catch (CoreException e) {
            throw new RuntimeException(e);
        }
        for (String attribute : attributeNames) {
            attributes.put(attribute, driverExtension.getAttribute(attribute));
        }
    }

    public ITwistDriverOptions options() {
        return driverOptions;
    }

    public String category() {
        return attribute("category");
    }

    public String label() {
        return attribute("label");
    }

    public String beanId() {
        return attribute("beanId");
    }

    private String attribute(String attribueName) {
        return attributes.get(attribueName);
    }

    /**
     * Reads the "class" setting from the driver options, which can differ from the extension's own
     * "class" attribute returned by defaultClassName.
     */
    public String className() {
        return twistSetting("class");
    }

    public String defaultClassName() {
        return attribute("class");
    }

    public String defaultFieldName() {
        return attribute("defaultFieldName");
    }

    public void setTwistSetting(String propertyName, String propertyValue) {
        driverOptions.setTwistSetting(propertyName, propertyValue);
    }

    /**
     * Orders facades by label; a null argument sorts before this one.
     */
    public int compareTo(TwistDriverFacade o) {
        if (o == null) {
            return 1;
        }
        return label().compareTo(o.label());
    }

    public String twistSetting(String propertyName) {
        return driverOptions.twistSetting(propertyName);
    }

    public Composite getCustomOptionsUI(Composite parent, ModifyListener modifyListener) {
        return driverOptionsComposite.createIn(parent, modifyListener);
    }

    public void persistCustomProperties() {
        driverOptionsComposite.persistToProperties(driverOptions);
    }

    /**
     * With no composite, options always count as valid. Otherwise the fieldName and class settings
     * must be non-empty according to StringUtils.isEmpty, and only then is the composite's own
     * isValid asked.
     */
    public boolean isValidOptions() {
        if(driverOptionsComposite == null){
          return true;
        }
      if (StringUtils.isEmpty(driverOptions.twistSetting("fieldName"))) {
            return false;
        }
        if (StringUtils.isEmpty(driverOptions.twistSetting("class"))) {
            return false;
        }
        if (!driverOptionsComposite.isValid()) {
            return false;
        }
        return true;
    }

    public String getErrorMessage() {
        return driverOptionsComposite.getErrorMessage();
    }

    /**
     * Two facades are equal when both labels are null or the labels are equal, matching hashCode
     * below.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof TwistDriverFacade))
            return false;
        String label = label();
        String otherLabel = ((TwistDriverFacade) obj).label();
        if (label == null) {
            if (otherLabel == null) {
                return true;
            }
            return false;
        } else {
            return label.equals(otherLabel);
        }
    }

    public int hashCode() {
        String driverLabel = label();
        // A null label hashes to 1, which keeps hashCode consistent with equals for label-less
        // drivers.
        return driverLabel == null ? 1 : driverLabel.hashCode();
    };

    /**
     * The initializer gets this facade's shared driver options, so values the composite has
     * persisted take effect here.
     */
    public void createProject(IProject twistProjectHandle, IProjectLanguageCreator languageProjectCreator) {
        projectCreator.createProject(twistProjectHandle, driverOptions, languageProjectCreator);
    }

    public boolean canCreateProject() {
        return projectCreator.canCreateProject();
    }

	public boolean isDeprecated() {
		return projectCreator.getClass().isAnnotationPresent(Deprecated.class);
	}

	public void initialize(IProject twistProjectHandle, LanguageContainerInitializer langaugeContainer) {
		projectCreator.initialize(twistProjectHandle, langaugeContainer);
	}

	public String name() {
		return attribute("name");
	}

	/**
	 * Passes straight to the driver's launch configuration factory, such as
	 * JavaLaunchConfigurationFactory.
	 */
	public ILaunchConfiguration getConfiguration(IProject project, Map<String, String> launchConfig, File[] files) throws Exception {
		return launchConfigFactory.create(project, launchConfig, files);
	}

	public boolean supportsRecording(TwistProjectProperties twistProperties) {
		return driverQuery.supportsRecording(twistProperties);
	}

	public String reRecordMessage(TwistProjectProperties twistProperties) {
		return driverQuery.reRecordMessage(twistProperties);
	}

	public ContainerInitializer containerInitializer() {
		return driverContainerInitializer;
	}

	public ITwistDriverOptionsComposite getDriverComposite() {
	  return driverOptionsComposite;
	}

	/**
	 * Persists the shared driver options through the given composite instead of the facade's own.
	 */
	public void configurePropertiesUsingComposite(String path,
	                                              ITwistDriverOptionsComposite driverComposite) {
	  driverComposite.persistToProperties(driverOptions);
	}

}
