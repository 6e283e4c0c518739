/*
 * Connection description for a zip-file repository: user, password, repository name and the zip
 * path, which can be filled from a Hashtable of tagged arguments or through setters.
 * getConnectionArgs rebuilds such a table when none was given, and isSameWorkspace adds a
 * comparison of canonical zip paths to the base class check. The static admin factory names
 * NdZipRepositoryAdmin as the class that creates and removes these workspaces.
 */
package com.quarilix.repository.zip;

import com.quarilix.repository.base.NdAbstractWorkspaceConnection;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdRepositoryAdminFactory;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

public class NdZipRepositoryConnection
    extends NdAbstractWorkspaceConnection
    implements NdWorkspaceConnection {


    /**
     * Tag for the file system path of the repository
     */
    public static final String REPOSITORY_ZIP_PATH_TAG = "com_quarilix_repository_zip_path";

    private String zipFilePath;
    private Hashtable connectionArgs;
    /**
     * One factory is shared by every zip connection; it is given the admin class by name only.
     */
    private static NdRepositoryAdminFactory adminFactory =
            new NdRepositoryAdminFactory(
                "com.quarilix.repository.zip.NdZipRepositoryAdmin");

    private String systemDescription;

    /**
     * Default Constructor
     */
    public NdZipRepositoryConnection() {
        super();
    }


    /**
     * Secondary Constructor
     */
    public NdZipRepositoryConnection(Hashtable connectionArgs) {
        // Keys absent from the table leave the matching fields null; the table itself is kept and
        // returned by getConnectionArgs.
        super();
        this.connectionArgs = connectionArgs;
        setUser((String)connectionArgs.get("com_quarilix_repository_username"));
        setPassword((String)connectionArgs.get("com_quarilix_repository_password"));
        this.zipFilePath = (String)connectionArgs.get(REPOSITORY_ZIP_PATH_TAG);
        setRepositoryName((String)connectionArgs.get("com_quarilix_repository_repositoryname"));
    }


    /**
     * Canonicalises the path, trims it and drops one trailing separator, so "/data/./repo.zip" and
     * "/data/repo.zip" compare equal. A canonicalisation IOException is rethrown unchecked.
     */
    private String normalizePath(String path) {
        // Strips any trailing separators.
        File file = new File(path);
        try {
            path = file.getCanonicalPath();
        }
        catch (IOException ioe) {
            throw new NdWrappedRuntimeException(ioe);
        }
        path = path.trim();
        if (path.endsWith(File.separator)) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }


    /**
     * With no path on this side, the result is true only when the other path is also null.
     * Otherwise both paths are normalised before comparison.
     */
    private boolean isSamePathAs(NdZipRepositoryConnection conn) {
        if (this.zipFilePath != null) {
            String otherDirPath = conn.getZipFilePath();
            if (otherDirPath == null) {
                return false;
            }
            else {
                String pathA = normalizePath(this.zipFilePath);
                String pathB = normalizePath(otherDirPath);
                return pathA.equals(pathB);
            }
        }
        return zipFilePath == conn.zipFilePath;
    }

    public String getSystemDescription()
    {
        // Built once and cached. It stays fixed after later changes to the name or path unless
        // setSystemDescription replaces it.
        if (this.systemDescription == null)
        {
            this.systemDescription = NdStrings.format("ZipRepository", getRepositoryName());
            if (zipFilePath != null)
                systemDescription = NdStrings.format("ZipRepositoryAt", systemDescription, zipFilePath);
        }
        return systemDescription;
    }


    public void setSystemDescription(String systemDescription)
    {
        this.systemDescription = systemDescription;
    }


    public Hashtable getConnectionArgs() {
        // The table is built only when none exists and is then cached, so setter changes made
        // afterwards do not appear in it. Null values are skipped because Hashtable rejects them.
        if (this.connectionArgs == null) {
            this.connectionArgs = new java.util.Hashtable();
            if(this.getUser() != null)
                connectionArgs.put("com_quarilix_repository_username", this.getUser());
            if(this.getPassword() != null)
                connectionArgs.put("com_quarilix_repository_password", this.getPassword());
            if(this.getZipFilePath() != null)
                connectionArgs.put(REPOSITORY_ZIP_PATH_TAG, this.getZipFilePath());
            if(this.getRepositoryName() != null)
                connectionArgs.put("com_quarilix_repository_repositoryname", this.getRepositoryName());
            // The connection class name is always recorded, so the table names the class that
            // produced it.
            connectionArgs.put("com_quarilix_repository_connectionclass", this.getClass().getName());
        }
        return connectionArgs;
    }


    public String getRepositoryClassName() {
        return "com.quarilix.repository.zip.NdZipRepository";
    }


    public NdRepositoryAdminFactory getRepositoryAdminFactory() {
        return adminFactory;
    }


    public String getZipFilePath() {
        return zipFilePath;
    }


    public boolean isSameWorkspace(NdWorkspaceConnection conn) {
        boolean isSame = super.isSameWorkspace(conn);
        // The path check runs only when the base class says the workspaces differ and the other
        // connection is also a zip connection.
        if (isSame == false) {
            if (conn instanceof NdZipRepositoryConnection) {
                isSame = isSamePathAs((NdZipRepositoryConnection)conn);
            }
        }
        return isSame;
    }


    /**
     * @param zipFilePath The zipFilePath to set.
     */
    public void setZipFilePath(String zipFilePath) {
        this.zipFilePath = zipFilePath;
    }
}
