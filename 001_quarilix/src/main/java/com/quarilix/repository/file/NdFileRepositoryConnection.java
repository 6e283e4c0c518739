/*
 * Describes how to reach a file repository: a folder path plus a user and password, kept both in
 * fields and in a connection argument Hashtable. The Hashtable constructor reads the credentials
 * and the folder, falling back to the workspace folder only when the isForWorkspace flag is true.
 * It derives the repository name from the last segment of the folder's canonical path. Folder,
 * user and password setters write through to the table once it exists, and getConnectionArgs
 * builds the table from the fields when there is none. Folders are stored raw and resolved through
 * getInterpolatedPath when read, and equality and workspace matching compare normalized folders.
 */
package com.quarilix.repository.file;

import com.quarilix.dynobj.NdDynObjFilePathConsumer;
import com.quarilix.repository.base.NdAbstractWorkspaceConnection;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdRepositoryAdminFactory;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/**
 * An NdRepositoryConnection wraps all the repository-specific configuration
 * information for a file repository in order to connect to that repository.
 *
 */

public class NdFileRepositoryConnection
        extends NdAbstractWorkspaceConnection
        implements NdWorkspaceConnection, NdDynObjFilePathConsumer {

    /**
     * The folder in which a given repository resides
     */
    public static final String REPOSITORY_CONNECTION_FOLDER_TAG =
            "com_quarilix_repository_repositoryfolder";

    /**
     * An alternative folder in which a given repository resides
     */
    public static final String WORKSPACE_CONNECTION_FOLDER_TAG =
            "com_quarilix_repository_workspacefolder";

    /**
     * An alternative userId for a given repository
     */
    public static final String WORKSPACE_CONNECTION_USER_TAG =
            "com_quarilix_repository_workspaceuser";

    /**
     * An alternative password for the userId for a given repository
     */
    public static final String WORKSPACE_CONNECTION_PASSWORD_TAG =
            "com_quarilix_repository_workspacepassword";

    /**
     * A flag indicating whether workspace credentials should be persisted
     */
    public static final String WORKSPACE_CONNECTION_PERSIST_CREDENTIALS_TAG =
            "com_quarilix_repository_persist_workspacecredentials";

    /**
     * Folder path exactly as supplied, before interpolation; getRepositoryFolder resolves it on
     * each call.
     */
    private String rawRepositoryFolder;
    /**
     * The constructor keeps the caller's table itself, so later setter updates are visible through
     * the caller's reference too.
     */
    private Hashtable connectionArgs;

    /**
     * A single static factory shared by every connection instance, naming the admin class by
     * string.
     */
    private static NdRepositoryAdminFactory repositoryAdminFactory =
            new NdRepositoryAdminFactory("com.quarilix.repository.file.NdFileRepositoryAdmin"); //NON-NLS

    /**
     * Base path into which token values are interpolated, as used by
     * {@link NdDynObjFilePathConsumer}.
     */
    private String baseFilePath;

    /**
     * Computed lazily by getSystemDescription and cached; setting it to null forces a rebuild on
     * the next call.
     */
    private String systemDescription;

    public NdFileRepositoryConnection() {
    }

    public NdFileRepositoryConnection(Hashtable args) {
        // These setters run before connectionArgs is assigned, so their write-through branch is
        // skipped during construction; the values came from args already.
        setUser((String) args.get("com_quarilix_repository_username"));
        setPassword((String) args.get("com_quarilix_repository_password"));

        String repositoryFolder = (String) args.get(REPOSITORY_CONNECTION_FOLDER_TAG);
        if (repositoryFolder == null) {
            // Fall back to the workspace folder only when the connection is
            // built from a workspace spec.
            Boolean isForWorkspace;
            // The flag may be a Boolean or any other object; other objects go through
            // String.valueOf and Boolean.valueOf, so "TRUE" yields true while "yes" or 1 yields
            // false.
            Object oIsForWorkspace = args.get("com_quarilix_repository_isForWorkspace");
            if (oIsForWorkspace != null) {
                if (oIsForWorkspace instanceof Boolean) {
                    isForWorkspace = (Boolean) oIsForWorkspace;
                } else {
                    isForWorkspace = Boolean.valueOf(String.valueOf(oIsForWorkspace));
                }
            } else {
                isForWorkspace = Boolean.FALSE;
            }

            if (isForWorkspace.booleanValue()) {
                repositoryFolder = (String) args.get(WORKSPACE_CONNECTION_FOLDER_TAG);
            }
        }
        this.rawRepositoryFolder = repositoryFolder;

        // The name comes from the raw, uninterpolated folder; for example "/data/repos/main/"
        // canonicalizes to "/data/repos/main" and gives "main".
        setRepositoryName(repositoryNameFrom(rawRepositoryFolder));

        this.connectionArgs = args;
    }

    /**
     * Returns null for null input; an IOException from canonicalization is rethrown wrapped in
     * NdWrappedRuntimeException.
     */
    private String repositoryNameFrom(String rawName) {
        if (rawName == null) {
            return null;
        }
        File file = new File(rawName);
        String name;
        try {
            name = file.getCanonicalPath();
        } catch (IOException e) {
            throw new NdWrappedRuntimeException(e);
        }
        if (name.lastIndexOf(File.separator) != -1) {
            name = name.substring(name.lastIndexOf(File.separator) + 1);
        }
        return name;
    }

    public String getSystemDescription() {
        if (systemDescription == null) {
            // Uses the interpolated folder, and because the result is cached, later changes to the
            // name or folder do not alter it.
            systemDescription = NdStrings.formatOne("FileRepository", getRepositoryName());
            String path = getRepositoryFolder();
            if (path != null) {
                systemDescription = NdStrings.formatTwo("FileRepositoryAt", systemDescription, path);
            }
        }

        return systemDescription;
    }

    public void setSystemDescription(String value) {
        systemDescription = value;
    }

    public String getRawRepositoryFolder() {
        return rawRepositoryFolder;
    }

    public String getRepositoryFolder() {
        return getInterpolatedPath(rawRepositoryFolder);
    }

    /**
     * An existing repository name is kept when the folder changes; the name is derived from the
     * new folder only when none is set. Once the table exists, a null folder makes Hashtable.put
     * throw NullPointerException.
     */
    public void setRepositoryFolder(String folder) {
        rawRepositoryFolder = folder;

        if (getRepositoryName() == null) {
            setRepositoryName(repositoryNameFrom(folder));
        }

        if (connectionArgs != null) {
            connectionArgs.put(REPOSITORY_CONNECTION_FOLDER_TAG, folder);
        }
    }

    /**
     * A null user removes the key rather than storing it, because Hashtable rejects null values;
     * setPassword below follows the same rule.
     */
    public void setUser(String user) {
        super.setUser(user);

        if (connectionArgs != null) {
            if (user != null) {
                connectionArgs.put("com_quarilix_repository_username", user);
            } else {
                connectionArgs.remove("com_quarilix_repository_username");
            }
        }
    }

    public void setPassword(String password) {
        super.setPassword(password);

        if (connectionArgs != null) {
            if (password != null) {
                connectionArgs.put("com_quarilix_repository_password", password);
            } else {
                connectionArgs.remove("com_quarilix_repository_password");
            }
        }
    }

    public String getRepositoryClassName() {
        return "com.quarilix.repository.file.NdFileRepository"; //NON-NLS
    }

    /**
     * Fields set before the table exists are copied into it here; after that, the setters keep it
     * current. The folder is stored raw, and the runtime class name is recorded, so a subclass
     * records its own name.
     */
    public Hashtable getConnectionArgs() {
        if (connectionArgs == null) {
            connectionArgs = new Hashtable();
            if (getUser() != null) {
                connectionArgs.put("com_quarilix_repository_username", getUser());
            }
            if (getPassword() != null) {
                connectionArgs.put("com_quarilix_repository_password", getPassword());
            }
            if (getRawRepositoryFolder() != null) {
                connectionArgs.put(REPOSITORY_CONNECTION_FOLDER_TAG,
                                   getRawRepositoryFolder());
            }
            connectionArgs.put("com_quarilix_repository_connectionclass",
                               NdFileRepositoryConnection.this.getClass().getName());
        }

        return connectionArgs;
    }

    public NdRepositoryAdminFactory getRepositoryAdminFactory() {
        return repositoryAdminFactory;
    }

    /**
     * Canonicalizes, trims and drops one trailing separator, so a root such as "/" becomes the
     * empty string; an IOException is wrapped as in repositoryNameFrom.
     */
    private String normalizePath(String rawPath) {
        File file = new File(rawPath);
        String normalizedPath;
        try {
            normalizedPath = file.getCanonicalPath();
        } catch (IOException e) {
            throw new NdWrappedRuntimeException(e);
        }
        normalizedPath = normalizedPath.trim();
        if (normalizedPath.endsWith(File.separator)) {
            normalizedPath = normalizedPath.substring(0,
                    normalizedPath.length() - 1);
        }

        return normalizedPath;
    }

    /**
     * When this interpolated folder is null, the raw folders are compared by reference, which
     * holds when both are null or are the same String object.
     */
    private boolean isSameFolder(NdFileRepositoryConnection other) {
        String thisFolder = this.getRepositoryFolder();
        if (thisFolder != null) {
            String thatFolder = other.getRepositoryFolder();
            if (thatFolder == null) {
                return false;
            }

            return normalizePath(thisFolder).equals (
                   normalizePath(thatFolder));
        } else {
            return this.getRawRepositoryFolder() ==
                   other.getRawRepositoryFolder();
        }
    }

    public boolean isSameWorkspace(NdWorkspaceConnection other) {
        // The superclass check runs first; the folder comparison can only turn a non-match into a
        // match, and only against another file connection.
        boolean result = super.isSameWorkspace(other);
        if (!result && other instanceof NdFileRepositoryConnection) {
            result = this.isSameFolder((NdFileRepositoryConnection) other);
        }

        return result;
    }

    /**
     * Both the superclass fields and the normalized folders must match.
     */
    public boolean equals(NdRepositoryConnection other) {
        if (!(other instanceof NdFileRepositoryConnection)) {
            return false;
        }
        if (!super.equals(other)) {
            return false;
        }
        return isSameFolder((NdFileRepositoryConnection) other);
    }

    /**
     * Sets the base path into which token values are interpolated.
     * @param fileBasePath the new base path.
     */
    public void updateBaseFilePath(String fileBasePath) throws IOException {
        this.baseFilePath = fileBasePath;
    }

    /**
     * Returns the base path into which token values are interpolated.
     * @return the base path, or null if none has been set.
     */
    public String obtainBaseFilePath() {
        return this.baseFilePath;
    }
}
