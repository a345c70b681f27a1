/*
 * Keeps one MarkerCreator per scenario file in a single shared map, reached through the one
 * instance that createInstance returns. Every access to the map is synchronized on the map itself,
 * so lookups, removals and project queries made from different threads see a consistent map.
 */
package com.thoughtworks.twist.eclipse.core.editor.problems;

import com.thoughtworks.twist.core.execution.RuntimeLanguage;
import com.thoughtworks.twist.core.validation.ValidationModel;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

public class MarkerManager {

    /**
     * Created eagerly when the class loads; createInstance returns this same object on every call.
     */
    private static MarkerManager instance = new MarkerManager();

    private Map<IFile, MarkerCreator> fileToMarkerMap = new HashMap<IFile, MarkerCreator>();

    public static MarkerManager createInstance() {
        return instance;
    }

    public MarkerCreator getMarkerCreator(IFile file, RuntimeLanguage runtime, ValidationModel validationModel) {
        synchronized (fileToMarkerMap) {
            MarkerCreator markerCreator = fileToMarkerMap.get(file);
            // Only the first call for a file uses runtime and validationModel; later calls get the
            // cached creator built with those first arguments.
            if (markerCreator == null) {
                markerCreator = new MarkerCreator(file, runtime, validationModel);
                fileToMarkerMap.put(file, markerCreator);
                return markerCreator;
            }
            return markerCreator;
        }
    }

    public void removeMarker(IFile scenarioFile) {
        synchronized (fileToMarkerMap) {
            // Removes only the map entry; the creator's markers stay unless it is disposed
            // separately.
            fileToMarkerMap.remove(scenarioFile);
        }
    }

    @SuppressWarnings("unchecked")
    public boolean isEmpty(final IProject project) {
        synchronized (fileToMarkerMap) {
            // True when no tracked file belongs to the given project; with an empty map it is true
            // for any project.
            return CollectionUtils.select(fileToMarkerMap.keySet(), new Predicate() {
                public boolean evaluate(Object fileP) {
                    if (fileP instanceof IFile) {
                        IFile file = (IFile) fileP;
                        return file.getProject().equals(project);
                    }
                    return false;
                }
            }).isEmpty();
        }
    }
}
