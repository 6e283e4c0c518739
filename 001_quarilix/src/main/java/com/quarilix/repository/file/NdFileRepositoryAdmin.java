/*
 * Prepares and deletes the folder behind a file repository workspace. createWorkspace accepts only
 * a file repository connection and resolves its folder. It refuses a plain file or a folder that
 * already has entries, creates the folder when it is missing, and writes an empty attributes file
 * into it. When a configuration is given, it then opens an NdFileRepository on the new folder and
 * saves the configuration there. removeWorkspace resolves the folder the same way and deletes it.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryAdmin;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.tools.NdRepositoryUtil;

import java.io.File;
import java.io.FileWriter;

public class NdFileRepositoryAdmin implements NdRepositoryAdmin {

    private void createWorkspaceFile(final File workspaceFile, final File attrsFile,
            final boolean shouldCreateWorkspace) throws NdRepositoryException {
        // Any failure, including an I/O error from the writer, is rethrown wrapped in
        // NdRepositoryException.
        try {
            if (shouldCreateWorkspace) {
                // File.mkdir creates only the last path element, so the parent folders must
                // already exist.
                workspaceFile.mkdir();
            }
            // Opening a FileWriter creates the file, or truncates it, and closing it at once
            // leaves a zero-length marker file.
            final FileWriter wks = new FileWriter(attrsFile);
            wks.close();

        } catch (final Exception ex) {
            throw new NdRepositoryException(ex);
        }
    }

    public void createWorkspace(final NdWorkspaceConnection workspaceConnection,
            final NdRepositoryConfig config) throws NdRepositoryException {
        // The null check comes first, so a null connection gets the same error as a non-file
        // connection.
        if (workspaceConnection == null
                || !(workspaceConnection instanceof NdFileRepositoryConnection)) {
            throw new NdRepositoryException(NdStrings
                    .get("AFileRepositoryConnectionIsRequiredForFileRepositoryWorkspaceCreation"));
        }
        final NdFileRepositoryConnection wvConnection = (NdFileRepositoryConnection) workspaceConnection;
        boolean shouldCreateWorkspace = true;
        // The base path is joined by plain string concatenation, so base "/data/" and folder "ws"
        // give "/data/ws". Without a base path, a relative folder resolves against the working
        // directory.
        File workspaceFile = new File(wvConnection.getRepositoryFolder());
        // A relative folder is taken from the connection's base path, as NdFileRepository opens it.
        if (!workspaceFile.isAbsolute() && wvConnection.obtainBaseFilePath() != null)
            workspaceFile = new File(wvConnection.obtainBaseFilePath() + wvConnection.getRepositoryFolder());

        if (workspaceFile.exists()) {

            if (!workspaceFile.isDirectory()) {
                throw new NdRepositoryException( // exists, but it is not a
                        // folder
                        NdStrings.formatOne("FailedToCreateWorkspaceBecauseFileAlreadyExists",
                                workspaceFile.getAbsolutePath()));
            }
            final String[] children = workspaceFile.list();

            // list returns null on an I/O error, and that case falls through as if the folder were
            // empty.
            if (children != null && children.length > 0) {
                throw new NdRepositoryException(NdStrings.formatOne(
                        "FailedToCreateWorkspaceBecauseIsNotEmpty", workspaceFile.getAbsolutePath()));
            }
            // An existing empty folder is reused as it is, and only the marker file is written
            // into it.
            shouldCreateWorkspace = false;
        }
        final File attrsFile = new File(workspaceFile,
                ".innovator_repository_attbs");
        createWorkspaceFile(workspaceFile, attrsFile, shouldCreateWorkspace);

        if (config != null) {
            // The NdFileRepository constructor requires the folder to exist, which the steps above
            // ensure. At this point no configuration file exists yet, so opening the connection
            // uses the default entry factory.
            final NdFileRepository repository = new NdFileRepository(wvConnection);
            repository.openConnection(1);
            repository.setRepositoryConfig(config);
        }
    }

    public void removeWorkspace(final NdWorkspaceConnection connection)
            throws NdRepositoryException {
        final NdFileRepositoryConnection fileWvConnection = (NdFileRepositoryConnection) connection;
        String wsFolder = fileWvConnection.getRepositoryFolder();
        // A relative folder is taken from the connection's base path, as createWorkspace does.
        if (!new File(wsFolder).isAbsolute() && fileWvConnection.obtainBaseFilePath() != null)
            wsFolder = fileWvConnection.obtainBaseFilePath() + wsFolder;
        // Deletion does not check that the folder is a workspace.
        NdRepositoryUtil.deleteDirectoryOrFile(wsFolder);
    }

}
