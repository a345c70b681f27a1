/*
 * Turns Eclipse workspace objects into java.io.File or IFile arrays, and appends text to workspace
 * files. Each conversion keeps IFile entries as they are, expands an IProject into the scenario
 * files the Twist workspace finds in it, and skips any other object. The File variants collect
 * into a TreeSet, so their results are sorted and free of duplicates, while asIFiles keeps input
 * order and repeats.
 */
package com.thoughtworks.twist.eclipse.utils;

import com.thoughtworks.twist.eclipse.core.TwistCorePlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Utility to convert objects to files.
 */
public class FileUtils {

    /**
     * Returns an array of Files of runnable items. Will return the file
     * location of an IFile and will return any scenarios contained with an
     * IProject.
     */
    public static File[] asFiles(Object... resources) {
        // A TreeSet drops a file reached twice, for example once directly and once through its
        // project, and orders results by File's natural path ordering.
        TreeSet<File> result = new TreeSet<File>();
        for (Object object : resources) {
            if (object instanceof IFile) {
                result.add(((IFile) object).getLocation().toFile());
            }
            if (object instanceof IProject) {
                toFile(TwistCorePlugin.getDefault().getTwistWorkspace().getScenarioFilesInProject(
                        (IProject) object), result);
            }
        }
        return result.toArray(new File[0]);
    }

    private static void toFile(List<IFile> scenarioFilesInProject, TreeSet<File> result) {
        for (IFile file : scenarioFilesInProject) {
            result.add(file.getLocation().toFile());
        }
    }

    public static void appendToFile(String line, IFile iFile) throws IOException, CoreException {
        File file = iFile.getLocation().toFile();
        com.thoughtworks.twist.core.utils.FileUtils.appendToFile(new String[]{line}, file);
        // Refreshing after writing to disk lets the workspace see the new content; without it
        // Eclipse would treat the resource as out of sync.
        iFile.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
    }

    public static IFile[] iFilesFromSelection(ISelection selection) {
        // A null or non-structured selection fails this test and yields an empty array.
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection sel = (IStructuredSelection) selection;
            final Object[] array = sel.toArray();
            return asIFiles(array);

        }
        return new IFile[0];
    }

    /**
     * @param resources
     * @return resources as IFiles
     */
    public static IFile[] asIFiles(Object... resources) {
        // Unlike asFiles, a list keeps the input order and keeps duplicates.
        List<IFile> result = new ArrayList<IFile>();
        for (Object object : resources) {
            if (object instanceof IFile) {
                result.add((IFile) object);
            }
            if (object instanceof IProject) {
                result.addAll(TwistCorePlugin.getDefault().getTwistWorkspace().getScenarioFilesInProject(
                        (IProject) object));
            }
        }
        return result.toArray(new IFile[0]);
    }

    public static File[] objectsAsFiles(Object[] array) {
        final TreeSet<File> result = new TreeSet<File>();
        for (Object object : array) {
            if (object instanceof IFile) {
                result.add(((IFile) object).getLocation().toFile());
            }
            if (object instanceof IProject) {
                toFile(TwistCorePlugin.getDefault().getTwistWorkspace().getScenarioFilesInProject(
                        (IProject) object), result);
            }
        }
        return result.toArray(new File[0]);

    }

    public static File asFile(IFile file) {
        // A single IFile argument gives a one-element array, so index 0 is its local file.
        return asFiles(file)[0];
    }

}
