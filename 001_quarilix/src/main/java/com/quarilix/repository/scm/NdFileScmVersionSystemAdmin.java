/*
 * Prepares and tears down file-system workspaces for an SCM version system, then builds the SCM
 * workspace version manager that serves one. A temporary workspace location is made by
 * createTemporaryWorkspaceLocation and removed again by cleanUpTemporaryWorkspace, which relies on
 * the workspace folder sitting directly inside that temporary directory. createWorkspace either
 * lays out a new workspace through createFileWorkspace, which subclasses must override, or checks
 * that an existing one is present. It then goes through createFileVersionManager, which wraps the
 * folder in a file connection and a proxy workspace and asks the configured factory for the
 * manager.
 */
package com.quarilix.repository.scm;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryNotSupportedException;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.base.NdWorkspaceVersionManager;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryConfigWriter;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerFactory;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.util.DeterminatorKey;

import java.io.File;
import java.io.IOException;

public class NdFileScmVersionSystemAdmin extends NdScmVersionSystemAdmin
{
	protected String createTemporaryWorkspaceLocation(NdScmServerConnection scmServerConnection) throws NdRepositoryException
	{
	    /* This implementation creates a folder in a unique, temporary folder,
	     * to allow the SCM version system to create a workspace there.
	     * First, a temporary file name is determined, the file is deleted,
	     * and a directory with the same name is created. Then a canonical
	     * path of this directory (that is contained in the temporary folder)
	     * is returned to be used as a workspace location. 
	     */
		try {
			// The temporary file only serves to find the system temporary folder; its parent is
			// used and the file itself is removed two lines below.
			File tempFile = File.createTempFile(new DeterminatorKey().toString(), null );
			// The new directory gets its own key name, so it is a sibling of the placeholder file
			// and not the file's name reused.
			File tempDir = new File( tempFile.getParentFile(), new DeterminatorKey().toString() );
	        tempFile.delete();
	        // mkdir returns false if the directory already exists or cannot be made, and either
	        // case stops the workspace setup.
	        if (!tempDir.mkdir())
	            throw new NdRepositoryException(NdStrings.formatWithOneArg(
	                "UnableToCreateTemporaryDirectory", tempDir.getCanonicalPath()));
		    // The returned folder, named after the repository, is only a path and is not created
		    // here, so the SCM system can create it itself.
		    File tempWorkspaceFolder = new File(tempDir, scmServerConnection.getRepositoryName());
		    return tempWorkspaceFolder.getCanonicalPath();
		} catch (IOException e) {
			throw new NdRepositoryException(e);
		} 
	}

    /**
     * Reverses createTemporaryWorkspaceLocation: it removes the workspace folder and then its
     * parent, which is the generated temporary directory.
     */
    protected void cleanUpTemporaryWorkspace(String temporaryWorkspaceFolderName) throws NdRepositoryException {
        trace("Cleanup: " + temporaryWorkspaceFolderName);
        File workspaceFolder = new File(temporaryWorkspaceFolderName);
        if (workspaceFolder.exists()) {
            trace("Cleanup: delete " + workspaceFolder.getPath());
            // root workspace directory deletion
            deleteRecursively(workspaceFolder);
            // The folder's contents are gone by now, which lets File.delete remove the folder
            // itself, since that call does nothing to a non-empty directory.
            workspaceFolder.delete();
        }
        File tempDir = workspaceFolder.getParentFile();
        if (tempDir.exists()) {
            trace("Cleanup: delete temDir" + tempDir.getPath());
            // This only succeeds if the temporary directory is empty, so anything else left in it
            // keeps it on disk without an error.
            tempDir.delete();
        }
    }

	/**
	 * An empty or null workspace name makes the repository folder itself the workspace. For
	 * example "/repos" with "ws1" gives "/repos/ws1", and with "" it gives "/repos".
	 */
	protected NdWorkspaceConnection createWorkspaceConnection(
			String repositoryName, 
			String workspaceName,
			NdVersioningRepositoryConnection versioningRepositoryConnection) throws NdRepositoryException
	{
	    File folder = new File(repositoryName);
	    
	    if (workspaceName != null && workspaceName.length() != 0) {
	     folder = new File(repositoryName, workspaceName);
	    } 
	    
	    return createFileWorkspaceConnection(folder, versioningRepositoryConnection);
	}

    protected NdWorkspaceConnection createWorkspaceConnection(
            NdWorkspaceConnection workspaceConnection,
            String workspaceName,
            NdVersioningRepositoryConnection versioningRepositoryConnection) throws NdRepositoryException
    {
        // The given connection must be a file connection, because its folder is taken as the
        // repository folder for the new one.
        String repositoryName =
            ((NdFileRepositoryConnection) workspaceConnection).getRepositoryFolder();
        
        return createWorkspaceConnection(repositoryName,
                workspaceName, versioningRepositoryConnection);
    }
    
    /**
     * The folder is stored as a canonical path, and the user and password are copied from the
     * versioning connection, so the file connection logs in with the same credentials.
     */
    protected NdWorkspaceConnection createFileWorkspaceConnection(File folder,
            NdVersioningRepositoryConnection versioningRepositoryConnection) throws NdRepositoryException
    {
        try {
            NdFileRepositoryConnection fileConnection =
                new NdFileRepositoryConnection();
            fileConnection.setRepositoryFolder(folder.getCanonicalPath());
            fileConnection.setUser(versioningRepositoryConnection.getUser());
            fileConnection.setPassword(versioningRepositoryConnection.getPassword());
            return fileConnection;
        } catch (IOException e) {
            throw new NdRepositoryException(e);
        }
    }

    protected NdScmWorkspaceVersionManager createWorkspace(
            NdWorkspaceConnection workspaceConnection, NdVersioningRepositoryConnection versioningRepositoryConnection ) throws NdRepositoryException
    {
    	// The connection stays null if it is not a server connection, because the cast exception
    	// is caught. A null argument also stays null, and both cases lead to the same exception
    	// below.
    	NdScmServerConnection scmRepositoryConnection = null;
        
        try {
            scmRepositoryConnection = (NdScmServerConnection) versioningRepositoryConnection;
        } catch (ClassCastException e) { /* ignore... */ }
        
        if (scmRepositoryConnection == null)
        {
            throw new NdRepositoryException(NdStrings.getString("InvalidRepositoryConnection"));
        }

        String repositoryName = scmRepositoryConnection.getRepositoryHomeFolder();
        String workspaceName = scmRepositoryConnection.getRepositoryName();
        File repositoryRoot = null;
        
        if (workspaceName == null || workspaceName.length() == 0)
        {
            throw new NdRepositoryException(NdStrings.getString("NoRepositoryNameSpecified"));
        }
        
	    // check, if we have to create the workspace, yet
	    if (scmRepositoryConnection.getWorkspaceFolder() == null || scmRepositoryConnection.getWorkspaceFolder().length() <= 0) {
	        // No workspace folder is set on the server connection, so a new workspace is laid out
	        // at the file connection's folder. That folder may be missing, or may be an empty
	        // directory.
	        String fullWorkspaceName = ((NdFileRepositoryConnection) workspaceConnection).getRepositoryFolder();
	        File workspaceFolder = new File(fullWorkspaceName);
			if (workspaceFolder.exists())
	        {
	            if (!workspaceFolder.isDirectory())
	            {
	                throw new NdRepositoryException(NdStrings.formatWithOneArg(
	                        "FailedToCreateWorkspaceBecauseFileAlreadyExists", workspaceFolder.getAbsolutePath()));
	            }

	            String[] contents = workspaceFolder.list();	            
                if (contents != null && contents.length > 0)
	            {
                    throw new NdRepositoryException(NdStrings.formatWithOneArg(
                            "FailedToCreateWorkspaceBecauseIsNotEmpty", workspaceFolder.getAbsolutePath()));
	            }
	        }
			
            File repositoryHome = null;
            // The folder path is split at its last separator: "/tmp/k/repo" gives workspace name
            // "repo" and repository home "/tmp/k".
            int fileSeparatorIndex = fullWorkspaceName.lastIndexOf(File.separator);
            workspaceName = fullWorkspaceName.substring(fileSeparatorIndex + 1);
            repositoryHome = new File(fullWorkspaceName.substring(0, fileSeparatorIndex));
			createFileWorkspace(repositoryHome, repositoryName, scmRepositoryConnection, workspaceName);
            // If the last path segment equals the repository name, the home folder is used as the
            // root, for example "/tmp/k". Otherwise the root is the named subfolder beneath it,
            // such as "/tmp/k/other".
            if (!workspaceName.equals(scmRepositoryConnection.getRepositoryName())) {
                repositoryRoot = new File(repositoryHome, workspaceName);
            } else {
                repositoryRoot = repositoryHome;
            }
					
	    } else {
	        try {
	            // An existing workspace is resolved to its canonical file and must already exist
	            // on disk.
	            repositoryRoot = new File(((NdFileRepositoryConnection) workspaceConnection).getRepositoryFolder()).getCanonicalFile();
	            if (!repositoryRoot.exists())
	            {
	                throw new NdRepositoryException(NdStrings.formatWithOneArg(
	                        "NoWorkspaceDirectory", repositoryRoot.getCanonicalPath()));
	            }
	        } catch (IOException e) {
	            throw new NdRepositoryException(e);
	        }
	    }

		// The root is checked again after either branch, so a new workspace that
		// createFileWorkspace did not actually produce is reported here.
		if (!repositoryRoot.exists())
		{
		    throw new NdRepositoryException(NdStrings.formatWithTwoArgs(
		            "NoRepositoryHomeFolder",
					scmRepositoryConnection.getRepositoryHomeFolder(),
					scmRepositoryConnection.getWorkspaceFolder()));
		}
		
		NdScmWorkspaceVersionManager versionManager = null;
		// A class name given by a subclass overrides the connection's own version manager class.
		if (getWorkspaceVersionManagerClassName() != null) {
		    scmRepositoryConnection.setVersionManagerClass(getWorkspaceVersionManagerClassName());
		}
        if (scmRepositoryConnection.getVersionManagerClass() != null) {
            NdRepositoryVersionManagerConfig proxyVersionManagerConfig =
                createVersionManagerConfig(scmRepositoryConnection);
            versionManager = createFileVersionManager(workspaceConnection,
                    repositoryRoot, proxyVersionManagerConfig, scmRepositoryConnection);
        }
		
        // This is null when neither the subclass nor the connection names a version manager class.
        return versionManager;
    }
    
    public File createFileWorkspace(File workspaceDirectory,
            String repositoryName, NdVersioningRepositoryConnection scmRepositoryConnection, String workspaceName) throws NdRepositoryException { 
        // Creating a file workspace is not supported here and always throws; subclasses that
        // support new workspaces override this method.
        throw new NdRepositoryNotSupportedException(getClass(), "createFileWorkspace");
    }

    protected NdWorkspace createFileWorkspaceProxy(
            NdWorkspaceConnection workspaceConnection,
            File workspaceFolder,
            NdRepositoryVersionManagerConfig proxyVersionManagerConfig,
            NdVersioningRepositoryConnection scmRepositoryConnection) throws NdRepositoryException
    {
        // The proxy workspace gets a fresh file connection for the workspace folder, so the
        // caller's connection is not reused.
        NdWorkspaceConnection workspaceconnection =
            createFileWorkspaceConnection(workspaceFolder, scmRepositoryConnection);
        
        return new ScmRepository((NdFileRepositoryConnection) workspaceconnection,
                proxyVersionManagerConfig);
    }
    
    protected NdScmWorkspaceVersionManager createFileVersionManager(
            NdWorkspaceConnection workspaceConnection,
            File workspaceFolder,
            NdRepositoryVersionManagerConfig proxyVersionManagerConfig,
            NdVersioningRepositoryConnection scmRepositoryConnection) throws NdRepositoryException
    {
        NdWorkspace workspace =
            createFileWorkspaceProxy(workspaceConnection, workspaceFolder,
                proxyVersionManagerConfig, scmRepositoryConnection);
        
        NdRepositoryVersionManagerFactory versionManagerFactory =
            proxyVersionManagerConfig.getRepositoryVersionManagerFactory();
        
        // The config must supply a factory, because the manager can only be built through it.
        if (versionManagerFactory == null)
            throw new NdRepositoryException(NdStrings.getString("NoVersionManagerFactoryFound"));
        
		trace("Init: " + versionManagerFactory.getJavaName());
        NdWorkspaceVersionManager versionManager =
            (NdWorkspaceVersionManager) versionManagerFactory.newWorkspaceVersionManager(workspace);
        
        // Any manager from the factory that is not an SCM workspace version manager is rejected,
        // so callers can rely on the SCM type.
        if (!(versionManager instanceof NdScmWorkspaceVersionManager))
            throw new NdRepositoryException(NdStrings.getString("NotScmVersionManager"));
        
        return (NdScmWorkspaceVersionManager) versionManager;
    }
	

	protected NdFileRepositoryConnection getFileConnection(NdWorkspaceConnection workspaceConnection) throws NdRepositoryException
	{
		try {
			// A connection of another type causes a ClassCastException here, which is turned into
			// a repository exception with a readable message.
			return ((NdFileRepositoryConnection) workspaceConnection);  
		} catch (ClassCastException e) {
			throw new NdRepositoryException(NdStrings.getString("InvalidWorkspaceConnection"));
		}
	}
	public File writeConfigurationFile(NdRepositoryConfig proxyRepositoryConfig, File workspaceFolder ) throws NdRepositoryException
	{
		NdRepositoryConfigWriter configWriter = new NdRepositoryConfigWriter();
		// The configuration always goes to a file with this fixed name directly inside the
		// workspace folder, and any earlier file there is written over.
		File configFile = new File(workspaceFolder, "com_quarilix_repository_config.cfg");
		try {
			configWriter.save(configFile.getCanonicalPath(), proxyRepositoryConfig);
		} catch (IOException e) {
			throw new NdRepositoryException(e);
		}
		
		return configFile;
	}
    
    private void deleteRecursively(File folder) {
        // Files inside each subdirectory are removed before the subdirectory itself, because a
        // directory must be empty before it can be deleted.
        File[] files = folder.listFiles();
        for (int i = 0; i < files.length; i++)
        {
            if (files[i].isDirectory())
                deleteRecursively(files[i]);
            files[i].delete();
        }
    }

    /**
     * The result of this method is used to determine a workspace version manager class.  If there is 
     * no workspace version manager class name, the version manager class of the server connection
     * is used.
     * @return a string with a workspace version manager class name
     */
    protected String getWorkspaceVersionManagerClassName() {
        // Returning null keeps the class already set on the server connection; subclasses override
        // this to force a particular class.
        return null;
    }
	
}
