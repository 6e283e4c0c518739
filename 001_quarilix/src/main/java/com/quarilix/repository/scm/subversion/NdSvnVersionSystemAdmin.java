/*
 * Sets up a local Subversion working copy for a repository connection and keeps the server URL
 * stored in the repository's config file in step with that connection. createFileWorkspace
 * decrypts the connection password and checks out an empty-depth working copy. It then pulls down
 * just the config file and its attribute file, and rewrites and commits the config when it holds a
 * different server URL. getWorkspaceVersionManagerClassName names the class that manages the
 * workspace afterwards.
 */
package com.quarilix.repository.scm.subversion;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryNotSupportedException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryConfigLoader;
import com.quarilix.repository.config.NdRepositoryConfigWriter;
import com.quarilix.repository.scm.NdFileScmVersionSystemAdmin;
import com.quarilix.repository.scm.NdScmServerConnection;
import com.quarilix.security.NdAccessController;
import com.quarilix.security.NdPrivilegedExceptionAction;

import java.io.File;

import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

public class NdSvnVersionSystemAdmin extends NdFileScmVersionSystemAdmin {

	static {
		SVNRepositoryFactoryImpl.setup();
		FSRepositoryFactory.setup();
		DAVRepositoryFactory.setup();
	}
	
    @Override
    public File createFileWorkspace(File repositoryFolder, String repositoryHomeFolder, 
                                    NdVersioningRepositoryConnection connection, String repositoryName)
        throws NdRepositoryException
    {
        final NdScmServerConnection scmConnection = (NdScmServerConnection)connection;
        String password = scmConnection.getPassword();   
		// Only a non-empty stored password is decrypted, inside a privileged action; null or empty
		// is handed to SVNKit as is, and any decryption failure is wrapped in
		// NdRepositoryException.
		if ((password != null) && (password.length() > 0)) {
			final String encryptedPassword = password;
			try {
				password = (String)NdAccessController.doPrivileged(new NdPrivilegedExceptionAction() {
		            public Object run() throws Exception {
		                return NdRepositorySupport.decryptPassword(scmConnection, encryptedPassword);
		            }
		        });
			} catch (Exception e) {
				throw new NdRepositoryException(e);
			}
		}
        SVNClientManager manager = SVNClientManager.newInstance(SVNWCUtil.createDefaultOptions(true), scmConnection.getUser(), password);
        trace("SvnUrl: " + scmConnection.getServerUrl());
        try {
            SVNURL svnUrl = SVNURL.parseURIEncoded(scmConnection.getServerUrl());
            String configRepositoryName = scmConnection.getRepositoryName();
            // When the names differ, the configured repository URL is checked out into a subfolder
            // named after the requested repository; e.g. config name docs and requested name proj
            // check out server/docs into repositoryFolder/proj.
            if (!configRepositoryName.equals(repositoryName)) {
                svnUrl = svnUrl.appendPath(configRepositoryName, false);
                repositoryFolder = new File(repositoryFolder, repositoryName);                 
                if(!repositoryFolder.exists()){                
                    repositoryFolder.mkdir();
                }
            }
            // Depth EMPTY fetches only the top folder with no children; the needed children are
            // pulled in one by one below.
            manager.getUpdateClient().doCheckout(svnUrl, repositoryFolder, SVNRevision.HEAD, SVNRevision.HEAD, SVNDepth.EMPTY, false);            
            File repositoryPath = repositoryFolder;
            // When the names match, the server root was checked out, so the repository is a child
            // folder; a leftover file or empty folder of that name is deleted, then updated at
            // depth EMPTY to bring it into the working copy.
            if(configRepositoryName.equals(repositoryName)){
                repositoryPath = new File(repositoryFolder, configRepositoryName);
                if(repositoryPath.exists()){
                    repositoryPath.delete();
                }
                manager.getUpdateClient().doUpdate(repositoryPath, SVNRevision.HEAD, SVNDepth.EMPTY, false, false);
            }  
            File configFile= new File(repositoryPath,"com_quarilix_repository_config.cfg");
            File attbsFile= new File(repositoryPath,"com_quarilix_repository_config.cfg.innovator_attbs");
            manager.getUpdateClient().doUpdate(new File[] {configFile, attbsFile}, SVNRevision.HEAD, SVNDepth.UNKNOWN, false, false);
            // The checkout above has already been made by the time a non-empty home folder raises
            // the not-supported exception.
            if ((repositoryHomeFolder == null) || (repositoryHomeFolder.length() == 0)) {
            	if (configFile.exists()) {
                	NdRepositoryConfig config = 
                		NdRepositoryConfigLoader.getDefaultRepositoryConfigLoader().load(configFile.getAbsolutePath());
                	String savedUrl = ((NdScmServerConnection)config.getRepositoryVersionManagerConfig().
                		getVersioningRepositoryConnection()).getServerUrl();
                	// A commit only happens when the saved URL differs from the connection's, so a
                	// moved server leads to one "URL Update" commit of the config file alone.
                	if (!scmConnection.getServerUrl().equals(savedUrl)) {
                		((NdScmServerConnection)config.getRepositoryVersionManagerConfig().
            		    	getVersioningRepositoryConnection()).setServerUrl(scmConnection.getServerUrl());

                		// Save off the new configuration
                		NdRepositoryConfigWriter.getDefaultRepositoryConfigWriter().save(configFile.getAbsolutePath(), config);

                		// Update the scm repository
                		manager.getCommitClient().doCommit(new File[] { configFile }, false, "URL Update", null,
                					null, false, true, SVNDepth.fromRecurse(false));            		
                	}
            	}            	
            } else {
            	throw new NdRepositoryNotSupportedException(getClass(), "createFileWorkspace:repositoryHomeFolder");
            }
            // Returns the checkout root, which is the requested-name subfolder in the
            // differing-name case, not repositoryPath.
            return repositoryFolder;
        } catch(SVNException svne) {
        	throw new NdRepositoryException(svne);
        }
    }

    @Override
    protected String getWorkspaceVersionManagerClassName() {
        return "com.quarilix.repository.scm.subversion.NdSvnWorkspaceVersionManager";
    }
}
