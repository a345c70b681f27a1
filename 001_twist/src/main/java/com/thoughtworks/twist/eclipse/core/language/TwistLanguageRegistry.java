/*
 * Resolves per-project language services from the plugins that contribute to the language
 * extension point. The contributing configuration elements are read once in the constructor. Each
 * project lookup first picks an element through canWorkWithProject, then instantiates the class
 * named by one of its attributes with createExecutableExtension, calling init where the service
 * has one. Name lookups match the element's label case-insensitively. Nothing is cached, so each
 * call creates fresh instances, and CoreExceptions come back as unchecked exceptions.
 */
package com.thoughtworks.twist.eclipse.core.language;

import com.thoughtworks.twist.core.execution.Language;
import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.eclipse.core.binding.EclipseElementResolver;
import com.thoughtworks.twist.eclipse.core.code.generation.SourceModifierFactory;
import com.thoughtworks.twist.eclipse.core.projectsetup.IProjectLanguageCreator;
import com.thoughtworks.twist.language.core.LanguageContainerInitializer;
import com.thoughtworks.twist.language.core.LanguageMigration;
import com.thoughtworks.twist.language.core.LanguageValidationModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class TwistLanguageRegistry {
    private static final String EXTENSION_POINT_ID = "com.thoughtworks.twist.language.core.language";

    /**
     * Attribute names on each language element; each names a class that is created on demand.
     */
    private static final String LANGUAGE_INITIALIZER = "initializer";

    private static final String LANGUAGE_ACTION_FACTORY = "actionFactory";

    private static final String SOURCE_MODIFIER_FACTORY = "sourceModifierFactory";

    private static final String ELEMENT_RESOLVER = "elementResolver";

    /**
     * Fetched once at construction, so every lookup iterates this array in registry order.
     */
    private IConfigurationElement languages[];

    private final String CLASS = "class";

    private final String VALIDATION_MODEL = "validationModel";

    private static final String LABEL = "label";

    private static final String CONTAINER_INITIALIZER = "containerInitializer";

    private static final String LANGUAGE_MIGRATION = "languageMigration";

    public TwistLanguageRegistry() {
        languages = Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT_ID);
    }

    /**
     * Instantiates the element's class attribute as the project's Language, wrapping a
     * CoreException in a RuntimeException.
     */
    public Language languageForProject(IProject project) {
        IConfigurationElement language = canWorkWithProject(project);
        try {
            return (Language) language.createExecutableExtension(CLASS);
        } catch (CoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates a new initializer instance, separate from the one canWorkWithProject used for
     * matching, and lets it set up the project.
     */
    public void initializeLanguageLibraryForProject(IProject project) {
        IConfigurationElement language = canWorkWithProject(project);
        try {
            final ITwistLanguageConfigurer initializer = (ITwistLanguageConfigurer) language.createExecutableExtension(LANGUAGE_INITIALIZER);
            initializer.initialize(project);
        } catch (CoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The factory is initialized with runtimeLanguage before it is returned. If creating it fails,
     * the stack trace is printed and the same IllegalArgumentException message is thrown as when
     * no language matches, so callers cannot tell the two cases apart.
     */
    public LanguageActionFactory actionFactoryForProject(IProject project, RuntimeLanguage<?> runtimeLanguage) {
        IConfigurationElement language = canWorkWithProject(project);
        try {
            LanguageActionFactory factory = (LanguageActionFactory) language.createExecutableExtension(LANGUAGE_ACTION_FACTORY);
            factory.init(runtimeLanguage);
            return factory;
        } catch (CoreException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("The Project doesn't have a supported language");
        }
    }

    /**
     * Follows the same pattern, but the factory is initialized with the project.
     */
    public SourceModifierFactory sourceModifierFactoryForProject(IProject project) {
        IConfigurationElement language = canWorkWithProject(project);
        try {
            SourceModifierFactory factory = (SourceModifierFactory) language.createExecutableExtension(SOURCE_MODIFIER_FACTORY);
            factory.init(project);
            return factory;
        } catch (CoreException e) {
            e.printStackTrace();
            throw new IllegalArgumentException("The Project doesn't have a supported language");
        }
    }

    /**
     * Makes two passes over the elements. The first returns the first element whose freshly
     * created initializer accepts the project; if none does, the second returns the element whose
     * initializer reports the name "Java". A project that no language claims still gets the Java
     * element when one is registered, and otherwise this throws an IllegalArgumentException. A
     * CoreException while creating any initializer aborts the whole search instead of skipping
     * that element.
     */
    private IConfigurationElement canWorkWithProject(IProject project) {
        for (IConfigurationElement language : languages) {
            try {
                ITwistLanguageConfigurer initializer = (ITwistLanguageConfigurer) language
                        .createExecutableExtension(LANGUAGE_INITIALIZER);
                if (initializer.canWorkWith(project)) {
                    return language;
                }
            } catch (CoreException e) {
                throw new RuntimeException(e);
            }
        }
        
        // No language claimed the project; fall back to Java
        for (IConfigurationElement language : languages) {
            try {
                ITwistLanguageConfigurer initializer = (ITwistLanguageConfigurer) language
                        .createExecutableExtension(LANGUAGE_INITIALIZER);
                if (initializer.name().equals("Java")) {
                    return language;
                }
            } catch (CoreException e) {
                throw new RuntimeException(e);
            }
        }
        
        throw new IllegalArgumentException("The Project doesn't have a supported language");
    }

    /**
     * The resolver is initialized with the project before it is returned.
     */
    public EclipseElementResolver elementResolverForProject(IProject project) {
        IConfigurationElement language = canWorkWithProject(project);
        try {
            EclipseElementResolver resolver = (EclipseElementResolver) language.createExecutableExtension(ELEMENT_RESOLVER);
            resolver.init(project);
            return resolver;
        } catch (CoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds one label per element in registry order; an element without a label attribute
     * contributes null.
     */
    public List<String> getAllLanguagesByName() {
        List<String> languageList = new ArrayList<String>();
        for(IConfigurationElement language : languages) {
            languageList.add(language.getAttribute(LABEL));
        }
        return languageList;
    }

    public void createProjectForLanguage(String languageName, IProject project) {
        IProjectLanguageCreator languageFor = languageFor(languageName);
        languageFor.createLangaugeProject(project);
    }

    /**
     * The first element whose label matches ignoring case wins, so "java" finds a "Java" label,
     * and its projectCreator attribute is instantiated. If nothing matches, a RuntimeException
     * naming the language is thrown.
     */
    public IProjectLanguageCreator languageFor(String languageName) {
        for(IConfigurationElement language : languages) {
            if(language.getAttribute(LABEL).equalsIgnoreCase(languageName)) {
                try {
                    return (IProjectLanguageCreator) language.createExecutableExtension("projectCreator");
                }
                catch(CoreException ce) {
                    throw new RuntimeException(ce);
                }
            }
        }
        throw new RuntimeException("Language not found for name " + languageName);
    }

    /**
     * The validation model is initialized with the project before it is returned.
     */
    public LanguageValidationModel validationModelFor(IProject project) {
        IConfigurationElement language = canWorkWithProject(project);
        try {
            LanguageValidationModel validationModel = (LanguageValidationModel) language.createExecutableExtension(VALIDATION_MODEL);
            validationModel.init(project);
            return validationModel; 
        } catch (CoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the same label lookup as languageFor; the IProject overload below picks the element by
     * project instead, and both overloads end in the private helper.
     */
    public LanguageContainerInitializer languageContainerInitializer(String languageName) {
        for(IConfigurationElement language : languages) {
            if(language.getAttribute(LABEL).equalsIgnoreCase(languageName)) {
                return languageContainerInitializer(language);
            }
        }
        throw new RuntimeException("Cannot get Container Initializer for language " + languageName);
    }

    private LanguageContainerInitializer languageContainerInitializer(IConfigurationElement language) {
        try {
            return (LanguageContainerInitializer) language.createExecutableExtension(CONTAINER_INITIALIZER);
        } catch (CoreException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A CoreException is rethrown with an explanatory message and the original as its cause.
     */
    public LanguageMigration languageMigrations(IProject project) {
        IConfigurationElement language = canWorkWithProject(project);
        try {
            return (LanguageMigration) language.createExecutableExtension(LANGUAGE_MIGRATION);
        } catch (CoreException e) {
            throw new RuntimeException("Error creating language migration", e);
        }
    }

    public LanguageContainerInitializer languageContainerInitializer(IProject project) {
        IConfigurationElement config = canWorkWithProject(project);
        return languageContainerInitializer(config);
    }
}
