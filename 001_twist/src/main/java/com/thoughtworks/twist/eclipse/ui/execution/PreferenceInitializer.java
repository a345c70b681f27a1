/*
 * Sets default values for the plugin's preferences and keeps JDT's content-assist favourite static
 * members in step with one toggle. On early startup, and whenever any property in the plugin store
 * changes, initializeFavorites reads the semicolon-separated JDT favourites. It then adds or
 * removes three wildcard entries for assertion and verification classes and writes the joined list
 * back. Every instance registers itself as a listener in its constructor, so each one created
 * keeps reacting to changes.
 */
package com.thoughtworks.twist.eclipse.ui.execution;

import com.thoughtworks.twist.core.utils.StringUtils;
import com.thoughtworks.twist.eclipse.ui.TwistPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jdt.ui.PreferenceConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IStartup;

public class PreferenceInitializer extends AbstractPreferenceInitializer implements IStartup, IPropertyChangeListener {

    private static final String EMPTY = "";
    private static final String SEMI_COLON = ";";
    private final IPreferenceStore twistPreferenceStore;
    private final IPreferenceStore jdtPreferenceStore;
    public static final String OPEN_STACKTRACE_VIEW_ON_ERROR = "OPEN_STACKTRACE_VIEW_ON_ERROR";
    static final String ENABLE_ADDITIONAL_AUTOCOMPLETE_FAVOURTES = "ENABLE_ADDITIONAL_AUTOCOMPLETE_FAVOURTES";
    static final String DEFAULT_JVM_ARGS = "DEFAULT_JVM_ARGS";

    public PreferenceInitializer() {
        this(TwistPlugin.getDefault().getPreferenceStore(), PreferenceConstants.getPreferenceStore());
    }

    /**
     * Registers the listener immediately. Nothing shown here removes it, so each instance stays
     * registered for as long as the store holds it.
     */
    public PreferenceInitializer(IPreferenceStore twistPreferenceStore, IPreferenceStore jdtPreferenceStore) {
        this.twistPreferenceStore = twistPreferenceStore;
        this.jdtPreferenceStore = jdtPreferenceStore;
        this.twistPreferenceStore.addPropertyChangeListener(this);
    }

    public String getJVMArgs() {
        return twistPreferenceStore.getString(DEFAULT_JVM_ARGS);
    }

    public void initializeDefaultPreferences() {
        // Default JVM arguments for scenario launches. Both toggles below default to enabled.
        twistPreferenceStore.setDefault(DEFAULT_JVM_ARGS, "-Xms256m -Xmx512m -Dfile.encoding=UTF-8");
        twistPreferenceStore.setDefault(ENABLE_ADDITIONAL_AUTOCOMPLETE_FAVOURTES, true);
        twistPreferenceStore.setDefault(OPEN_STACKTRACE_VIEW_ON_ERROR, true);
    }

    public void earlyStartup() {
        // A separate instance, built from the default stores, does the sync. It also stays
        // registered as a listener.
        new PreferenceInitializer().initializeFavorites();
    }

    private void initializeFavorites() {
        Collection<String> imports;
        if (twistPreferenceStore.getBoolean(ENABLE_ADDITIONAL_AUTOCOMPLETE_FAVOURTES)) {
            // When the toggle is enabled, a LinkedHashSet keeps the existing JDT order, drops
            // duplicates and appends any missing defaults at the end. For example,
            // "a.*;org.junit.Assert.*" becomes a.*, org.junit.Assert.*, junit.framework.Assert.*,
            // then the verification entry.
            imports = new LinkedHashSet<String>(getJDTImports());
            imports.addAll(getDefaultFavorites());
        } else {
            imports = getJDTImports();
            // When the toggle is disabled, the defaults are removed only if all three are present.
            // If some are missing, the list is written back unchanged.
            if (imports.containsAll(getDefaultFavorites())) {
                imports.removeAll(getDefaultFavorites());
            }
        }
        // The list is always written back, even when nothing changed.
        String join = StringUtils.join(imports, SEMI_COLON);
        jdtPreferenceStore.setValue("content_assist_favorite_static_members", join);
    }

    private Collection<String> getJDTImports() {
        String preference = jdtPreferenceStore.getString("content_assist_favorite_static_members");
        // A blank or whitespace-only value gives an empty list, instead of the single empty entry
        // that split would produce.
        if (EMPTY.equals(preference.trim())) {
            return new ArrayList<String>();
        }
        String[] imports = preference.split(SEMI_COLON);
        // The result is wrapped in an ArrayList because Arrays.asList is fixed-size, and removeAll
        // in initializeFavorites must be able to modify it.
        return new ArrayList<String>(Arrays.asList(imports));
    }

    private Set<String> getDefaultFavorites() {
        LinkedHashSet<String> orderedSet = new LinkedHashSet<String>();
        orderedSet.add(importStatement("junit.framework.Assert"));
        orderedSet.add(importStatement("org.junit.Assert"));
        orderedSet.add(importStatement("com.thoughtworks.twist.core.execution.TwistVerification"));
        return orderedSet;
    }

    /**
     * Appends ".*" to form a wildcard favourite, so org.junit.Assert becomes org.junit.Assert.*.
     */
    private String importStatement(String cls) {
        return cls + ".*";
    }

    /**
     * Any property change re-runs the sync, not just a change to the toggle.
     */
    public void propertyChange(PropertyChangeEvent event) {
        initializeFavorites();
    }
}
