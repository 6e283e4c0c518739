/*
 * Reads repository state straight from the Subversion server for entries kept in a file-based
 * workspace: directory listings, file contents, per-file attributes and status. Each server call
 * builds its own SVNClientManager from the connection's user and a password decrypted by
 * getDecryptedPassword. Attributes live in a companion file named after the entry plus
 * .innovator_attbs, which getServerEntries hides from listings and getAttributes reads through
 * getContent. When a server call fails, verifyConnection first probes the server with a remote
 * status of the workspace config file, so an unreachable server surfaces as
 * NdRepositoryVersionScmConnectionException.
 */
package com.quarilix.repository.scm.subversion;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdRepositoryVersionScmConnectionException;
import com.quarilix.repository.base.NdVersioningSystemEntry;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.scm.NdFileScmVersioningSystemVersionManager;
import com.quarilix.repository.scm.NdScmServerConnection;
import com.quarilix.repository.scm.NdScmSupport;
import com.quarilix.security.NdAccessController;
import com.quarilix.security.NdPrivilegedExceptionAction;
import com.quarilix.util.NdProperties;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import org.tmatesoft.svn.core.ISVNDirEntryHandler;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.internal.wc.DefaultSVNOptions;
import org.tmatesoft.svn.core.wc.ISVNStatusHandler;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNStatus;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

public class NdSvnVersionSystemVersionManager extends NdFileScmVersioningSystemVersionManager {

	static {
		SVNRepositoryFactoryImpl.setup();
		FSRepositoryFactory.setup();
		DAVRepositoryFactory.setup();
	}
	/**
	 * Constructor.
	 * @param repository
	 * @throws NdRepositoryException
	 */
	public NdSvnVersionSystemVersionManager(NdScmServerConnection repository)
        throws NdRepositoryException
    {
        super(repository); 
    }

    /**
     * Delegates to the workspace's own version manager, so getRepository must return an
     * NdWorkspace.
     */
    @Override
    protected boolean isEntryVersioned(final NdLocation parent)
        throws NdRepositoryException
    {
        NdWorkspace repository = (NdWorkspace) getRepository();
        return repository.getWorkspaceVersionManager().isVersioned(parent, true);
    }

	@Override
	public NdVersioningSystemEntry[] getServerEntries(File localDirectory) throws NdRepositoryException {
		DefaultSVNOptions options = SVNWCUtil.createDefaultOptions(true);
		String password = getDecryptedPassword();
		SVNClientManager manager = SVNClientManager.newInstance(options, getConnection().getUser(), password);

		// Bit mask of the directory entry fields to fetch
		int entryFields = 17;

		final Vector entries = new Vector();
		ISVNDirEntryHandler handler = new ISVNDirEntryHandler() {
			public void handleDirEntry(SVNDirEntry dirEntry) throws SVNException {
				// Attribute companion files are filtered out so callers see only real entries.
				if (! dirEntry.getName().endsWith(".innovator_attbs")) {
					entries.addElement(dirEntry);
				}
			}    	
		};
		try {
			// Lists the server copy of the working-copy folder at HEAD, one level deep; the
			// handler collects entries in the order SVNKit reports them.
			manager.getLogClient().doList(localDirectory, SVNRevision.HEAD, SVNRevision.HEAD, false, SVNDepth.IMMEDIATES, entryFields, handler);
		} catch (SVNException e) {
			// The connection is checked first so an unreachable server is reported as a connection
			// exception; only if the server answers is the error mapped, with FS_NOT_FOUND meaning
			// the folder was removed on the server.
			verifyConnection();
			SVNErrorCode errorCode = e.getErrorMessage().getErrorCode();
			if (errorCode != null && errorCode == SVNErrorCode.FS_NOT_FOUND) {
				throw new NdRepositoryException(NdStrings.getString("ScmServerDirectoryDeleted"), e);
			}
			throw new NdRepositoryException(e);
		}
		SVNDirEntry[] dirEntries = new SVNDirEntry[entries.size()];
		entries.copyInto(dirEntries);
		// The first collected entry is skipped and the array is one shorter, so collected entries
		// a, b, c yield b and c, each flagged as directory by its node kind.
		NdVersioningSystemEntry[] versioningEntries = new NdVersioningSystemEntry[dirEntries.length - 1];
		for (int i = 0; i < versioningEntries.length; i++) {
			versioningEntries[i] = new NdVersioningSystemEntry(dirEntries[i+1].getName(), 
					dirEntries[i+1].getKind() == SVNNodeKind.DIR, false);
		}
		return versioningEntries;
	}

    @Override
    public NdRepositoryVersionResultSet[] getStatusInfos(Object[] repositoryLocations)
	    throws NdRepositoryException
	{
        // A fresh workspace manager opened on this connection does the status work and is closed
        // afterwards.
        NdSvnWorkspaceVersionManager workspaceManager = new NdSvnWorkspaceVersionManager(getRepository());
        workspaceManager.openConnection(getConnection());
        
        File[] translatedLocations = new File[repositoryLocations.length];
        NdRepositoryVersionResultSet[] statusInfos = new NdRepositoryVersionResultSet[translatedLocations.length];
        
        HashMap statusToReturnMap= new HashMap();
	    // Each location maps to its own result set by converted file, so the workspace manager
	    // fills results by file while the returned array keeps the input order.
	    for (int i=0; i < statusInfos.length; i++) {
	    	translatedLocations[i]= convertLocationToFile((NdLocation)repositoryLocations[i]);
	            statusInfos[i]= new NdRepositoryVersionResultSet();
	            statusInfos[i].setLocation((NdLocation)repositoryLocations[i]);
	            statusToReturnMap.put(translatedLocations[i], statusInfos[i]);
	    }

	    workspaceManager.getStatusInfos(
	            translatedLocations, statusToReturnMap);
        
        workspaceManager.closeConnection();

        return statusInfos;
	}   

	/**
	 * Returns the content of the specified file as a String object.
	 */
	@Override
	public String getContent(File file)
			throws NdRepositoryException
	{
		DefaultSVNOptions options = SVNWCUtil.createDefaultOptions(true);
		String password = getDecryptedPassword();
		SVNClientManager manager = SVNClientManager.newInstance(options, getConnection().getUser(), password);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The file must lie under the repository path; dropping that prefix and its separator
		// gives the relative path, e.g. /ws and /ws/a/b.txt give a/b.txt.
		String repositoryPath = file.getAbsolutePath().substring(getRepositoryPath().length() + 1);
		try {
			SVNURL baseRepositoryUrl = SVNURL.parseURIEncoded(getConnection().getServerUrl()).
				appendPath(getConnection().getRepositoryName(), false);
			SVNURL url = baseRepositoryUrl;
			StringTokenizer tokens = new StringTokenizer(repositoryPath, File.separator);
			while (tokens.hasMoreElements()) {
				url = url.appendPath((String)tokens.nextElement(), false);
			}
			// Reads the HEAD revision from the server, not the local working copy, into memory.
			manager.getWCClient().doGetFileContents(url, SVNRevision.HEAD, SVNRevision.HEAD, true, baos);
		} catch (SVNException e) {
			// If content could not be retrieved, throw exception
			verifyConnection();
			throw new NdRepositoryException(e);
		}
		// Bytes are decoded with the platform default charset.
		return baos.toString();
	}

	/**
	 * Non-empty passwords are decrypted in a privileged action; null or empty ones are returned
	 * unchanged.
	 */
	private String getDecryptedPassword() throws NdRepositoryException {
		String password = getConnection().getPassword();   
		if ((password != null) && (password.length() > 0)) {
			final String encryptedPassword = password;
			try {
				password = (String)NdAccessController.doPrivileged(new NdPrivilegedExceptionAction() {
		            public Object run() throws Exception {
		                return NdRepositorySupport.decryptPassword(getConnection(), encryptedPassword);
		            }
		        });
			} catch (Exception e) {
				throw new NdRepositoryException(e);
			}
		}
		return password;
	}

    @Override
    public NdRepositoryEntryAttribute[] getAttributes(File file)
	    throws NdRepositoryException 
	{
        Vector attributes = new Vector();
        String entryPath = file.getAbsolutePath();
        // Attributes come from the server copy of the companion file, parsed in properties format;
        // if it cannot be read, getContent throws.
        File publicMetaInfoFile = new File(entryPath + ".innovator_attbs");
        String publicProperties = getContent(publicMetaInfoFile);
        // getBytes uses the default charset, matching the decoding in getContent.
        ByteArrayInputStream bais = new ByteArrayInputStream(publicProperties.getBytes());
        NdProperties properties = new NdProperties();
        try {
	        properties.load(bais);
        } catch (IOException ie) {
        	throw new NdRepositoryException(ie);
        }
    	Enumeration propEnum = properties.keys();
    	while (propEnum.hasMoreElements()) {
    		String name = (String)propEnum.nextElement();
    		String value = properties.getProperty(name);
    		attributes.addElement(new NdRepositoryEntryAttribute(name, value));
    	}
    	NdRepositoryEntryAttribute[] attrs = new NdRepositoryEntryAttribute[attributes.size()];
    	attributes.copyInto(attrs);
        return attrs;
    }
    
    protected void verifyConnection() throws NdRepositoryVersionScmConnectionException {
		DefaultSVNOptions options = SVNWCUtil.createDefaultOptions(true);
		try {
			String password = getDecryptedPassword();
			SVNClientManager manager = SVNClientManager.newInstance(options, getConnection().getUser(), password);

			// A one-element array lets the anonymous handler store a result; the status only
			// serves as a probe.
			SVNStatus[] status = new SVNStatus[1];
			ISVNStatusHandler handler = new ISVNStatusHandler() {
				public void handleStatus(SVNStatus s) {
					status[0] = s;
				}    	
			};

			File configFile = new File(NdScmSupport.getWorkspacePath(getRepository()),"com_quarilix_repository_config.cfg");
			// The remote flag makes doStatus contact the server; any exception here, including a
			// password decryption failure, becomes a connection exception naming the server URL.
			manager.getStatusClient().doStatus(configFile, SVNRevision.HEAD, false, true, true, false, false, handler);
		} catch (Exception e) {
			// The scm server could not be contacted so throw exception...
			throw new NdRepositoryVersionScmConnectionException(
					NdStrings.formatWithOne("ScmServerConnectionCouldNotBeEstablishedFor", getConnection().getServerUrl()),
					e);
		}
	}
}
