/*
 * Supplies only the tags used by scenarios stored in a given list of files. It walks the
 * workspace's file-to-scenario map and keeps scenarios whose file location is in the list. It
 * counts their tags into a TreeBag ordered by tag text and then removes the empty tag. Each call
 * recomputes the result from the current map.
 */
package com.thoughtworks.twist.eclipse.core.views;

import com.thoughtworks.twist.core.Scenario;
import com.thoughtworks.twist.core.fragments.Tag;
import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;
import com.thoughtworks.twist.eclipse.core.project.TwistWorkspace;

import java.io.File;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.Bag;
import org.apache.commons.collections.bag.TreeBag;
import org.eclipse.core.resources.IFile;

public class TagsInScenariosSource implements TagSource {

    private final List<File> files;

    public TagsInScenariosSource(List<File> files) {
        this.files = files;
    }

    public Bag tags() {
        Set<Scenario> matchingScenarios = filesToScenarios();
        return tagsInScenarios(matchingScenarios);
    }

    private TreeBag tagsInScenarios(Set<Scenario> matchingScenarios) {
        // Tags compare by their text alone, so tags with equal text are counted under one entry.
        TreeBag result = new TreeBag(new Comparator<Tag>() {
            public int compare(Tag aTag, Tag anotherTag) {
                return aTag.tagText().compareTo(anotherTag.tagText());
            }
        });

        for (Scenario scenario : matchingScenarios) {
            result.addAll(scenario.tags());
        }
        removeEmptyTagsIfAny(result);
        return result;
    }

    private HashSet<Scenario> filesToScenarios() {
        TwistWorkspace project = TwistCorePlugin.getDefault().getTwistWorkspace();
        HashSet<Scenario> matchingScenarios = new HashSet<Scenario>();
        for (Map.Entry<IFile, Scenario> entry : project.getImmutableFileToScenarioMap().entrySet()) {
            // Matching relies on java.io.File equality with the resource's file-system location,
            // which compares path forms rather than canonical files. The given files must
            // therefore use the same path form.
            File file = entry.getKey().getLocation().toFile();
            if (files.contains(file)) {
                matchingScenarios.add(entry.getValue());
            }
        }
        return matchingScenarios;
    }

    private void removeEmptyTagsIfAny(TreeBag result) {
        // Bag.remove drops every copy of the empty tag, however many scenarios carried it.
        result.remove(new Tag(""));
    }
}
