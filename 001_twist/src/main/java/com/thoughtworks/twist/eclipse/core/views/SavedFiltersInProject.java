/*
 * Keeps named filter expressions for a project in a Properties object backed by
 * saved_filters.properties, which is located in the project's source folders. The constructor
 * loads the file through refresh. addFolder and deleteFolder change only the in-memory properties,
 * and nothing reaches disk until save writes the whole set back, creating the file if it is
 * absent. All methods share the one properties object, so a later refresh discards edits that were
 * never saved.
 */
package com.thoughtworks.twist.eclipse.core.views;

import com.thoughtworks.twist.core.utils.CollectionsUtils;
import com.thoughtworks.twist.eclipse.core.Loggers;
import com.thoughtworks.twist.eclipse.core.editor.PluginRegistry;
import com.thoughtworks.twist.eclipse.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Collection;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.JavaModelException;

public class SavedFiltersInProject {
    /**
     * Reserved name: find returns "" for it and for null instead of looking either up.
     */
    public static final String ALL_FOLDERS = "ALL";

    public static final String SAVED_FILTERS_META_FILE = "saved_filters.properties";
    private IProject project = null;
    private Properties properties = new Properties();

    public SavedFiltersInProject(IProject project) {
        this.project = project;
        refresh();
    }

    /**
     * Returns null for a name that is not stored.
     */
    public String find(String folderName) {
        if (folderName != null && !folderName.equals(ALL_FOLDERS)) {
            return properties.getProperty(folderName);
        }
        return "";
    }

    /**
     * Overwrites any expression already stored under the same name.
     */
    public void addFolder(String folderName, String expression) {
        properties.setProperty(folderName, expression);
    }

    /**
     * Writes every property currently in memory, including ones added since the last load.
     */
    public void save() throws Exception {
        IFile smartFolders = metaFileInProject();
        saveProperties(smartFolders);
    }

    public void deleteFolder(String folderName) {
        properties.remove(folderName);
    }


    /**
     * A missing file is logged and leaves the current properties untouched, so a project without
     * the file starts with no filters. Any read error is rethrown as a RuntimeException.
     */
    public void refresh() {
        try {
            IFile metaFile = metaFileInProject();
            if (metaFile == null || !metaFile.exists()) {
                Loggers.EXECUTION_UI.error("Unable to find any twist property file in source path.");
                return;
            }
            loadPropertiesFromFile(metaFile);
        } catch (Exception exception) {
            throw new RuntimeException("Unable to read saved_filters.properties from source path", exception);
        }
    }

    /**
     * Clearing first keeps keys from an earlier load from lingering once they are gone from the
     * file.
     */
    private void loadPropertiesFromFile(IFile metaFile) throws CoreException, IOException {
        File file = FileUtils.asFile(metaFile);
        Loggers.EXECUTION_UI.debug("Loading properties from " + metaFile.getLocation());
        InputStream contentStream = new FileInputStream(file);

        properties.clear();
        properties.load(contentStream);
        com.thoughtworks.twist.core.utils.FileUtils.closeQuietly(contentStream);
    }

    /**
     * Any failure while storing is wrapped in a RuntimeException that carries the file's workspace
     * path. The finally block closes this pipe's input end either way.
     */
    private void saveProperties(IFile smartFolders) throws IOException {
        PipedInputStream inputStream = new PipedInputStream();
        PipedOutputStream outputStream = new PipedOutputStream(inputStream);
        try {
            storePropertiesToFile(smartFolders, inputStream, outputStream);
        } catch (Exception exception) {
            String errorMessage = "Unable to save saved_filters.properties" + "at " + smartFolders.getFullPath();
            throw new RuntimeException(errorMessage, exception);
        } finally {
            closeInputStream(inputStream);
        }
    }

    /**
     * The output end must be closed before reading, or the reader would wait for more data; the
     * pipe read back is sized to the whole output since both ends run on one thread.
     */
    private void storePropertiesToFile(IFile smartFolders, PipedInputStream inputStream, PipedOutputStream outputStream) throws IOException, CoreException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        properties.store(buffer, null);
        closeOutputStream(outputStream);

        // PipedInputStream rejects a size of zero, so the size is kept at least 1.
        PipedInputStream contents = new PipedInputStream(Math.max(buffer.size(), 1));
        PipedOutputStream contentsWriter = new PipedOutputStream(contents);
        buffer.writeTo(contentsWriter);
        closeOutputStream(contentsWriter);

        saveContents(smartFolders, contents);
    }

    /**
     * New files are created with force true. Existing ones are overwritten with force false and
     * keepHistory false, so Eclipse refuses the write if the file is out of sync with the file
     * system.
     */
    private void saveContents(IFile smartFolders, PipedInputStream inputStream) throws CoreException {
        if (!smartFolders.exists()) {
            createFile(smartFolders, inputStream);
        } else {
            saveFile(smartFolders, inputStream);
        }
    }

    private void saveFile(IFile smartFolders, InputStream inputStream) throws CoreException {
        smartFolders.setContents(inputStream, false, false, new NullProgressMonitor());
    }

    private void createFile(IFile smartFolders, InputStream inputStream) throws CoreException {
        smartFolders.create(inputStream, true, new NullProgressMonitor());
    }

    /**
     * Searches the project's source folders by file name; refresh treats a null result as a
     * missing file.
     */
    private IFile metaFileInProject() throws CoreException, JavaModelException {
        return PluginRegistry.getWorkspace().findInSourceFolders(SAVED_FILTERS_META_FILE, project);
    }

    private void closeOutputStream(PipedOutputStream outputStream) throws IOException {
        if (outputStream != null)
            outputStream.close();
    }

    private void closeInputStream(PipedInputStream inputStream) throws IOException {
        if (inputStream != null)
            inputStream.close();
    }

    /**
     * Returns the stored filter names, that is the property keys, in no defined order.
     */
    public String[] all() {
        return toStringCollection().toArray(new String[0]);
    }

    private Collection<String> toStringCollection() {
        return CollectionsUtils.map(properties.keySet(), new CollectionsUtils.Transformer<Object, String>() {
            public String transform(Object t) {
                return t.toString();
            }
        });
    }

}
