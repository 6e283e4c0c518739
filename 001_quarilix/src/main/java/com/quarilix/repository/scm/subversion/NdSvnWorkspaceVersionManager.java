/*
 * Connects a workspace to a Subversion server through SVNKit and carries out the repository's
 * version operations on it: check-out and cancel map to lock and unlock, check-in maps to commit,
 * and the class also handles add, delete, revert, status, log and update. openConnection must run
 * first, because it builds the shared SVNClientManager that every later call synchronizes on;
 * closeConnection disposes of it and sets it to null. When an SVN call fails, most methods first
 * call verifyConnection, which turns authentication or connection failures into connection
 * exceptions, and otherwise wrap the original error. Status results are collected into a map keyed
 * by absolute path and turned into version and lock states. History is read from log entries of
 * each file's ".innovator_attbs" attribute file, and updates report changed locations and create
 * missing directory attribute files.
 */
package com.quarilix.repository.scm.subversion;

import com.quarilix.repository.base.NdDefaultRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryVersionNameConflictException;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdRepositoryVersionScmConnectionException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.scm.NdFileScmWorkspaceVersionManager;
import com.quarilix.repository.scm.NdScmServerConnection;
import com.quarilix.repository.scm.NdScmSupport;
import com.quarilix.security.NdAccessController;
import com.quarilix.security.NdPrivilegedExceptionAction;
import com.quarilix.util.NdSystemProperties;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.tmatesoft.svn.core.ISVNLogEntryHandler;
import org.tmatesoft.svn.core.SVNAuthenticationException;
import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLock;
import org.tmatesoft.svn.core.SVNLogEntry;
import org.tmatesoft.svn.core.SVNLogEntryPath;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.BasicAuthenticationManager;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.internal.wc.DefaultSVNOptions;
import org.tmatesoft.svn.core.internal.wc.admin.SVNAdminArea;
import org.tmatesoft.svn.core.internal.wc.admin.SVNEntry;
import org.tmatesoft.svn.core.internal.wc.admin.SVNWCAccess;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.DefaultSVNCommitParameters;
import org.tmatesoft.svn.core.wc.ISVNCommitParameters;
import org.tmatesoft.svn.core.wc.ISVNEventHandler;
import org.tmatesoft.svn.core.wc.ISVNStatusHandler;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNCommitPacket;
import org.tmatesoft.svn.core.wc.SVNEvent;
import org.tmatesoft.svn.core.wc.SVNEventAction;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNRevisionRange;
import org.tmatesoft.svn.core.wc.SVNStatus;
import org.tmatesoft.svn.core.wc.SVNStatusType;
import org.tmatesoft.svn.core.wc.SVNUpdateClient;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * A workspace version manager for file based repositories using the SVN
 * versioning system.
 * 
 * @see com.quarilix.repository.base.NdRepositoryVersionResultSet
 * @see com.quarilix.repository.base.NdRepositoryVersionScmConnectionException
 * @see com.quarilix.repository.base.NdRepositoryVersionNameConflictException
 */
public class NdSvnWorkspaceVersionManager extends NdFileScmWorkspaceVersionManager
{
	/**
	 * Name of the working-copy admin directory; collectUnversionedDirectories and
	 * allChildrenVersioned skip it when walking directories.
	 */
	private String svnAdminDirName = ".svn";
	/**
	 * Created by openConnection and disposed of by closeConnection. Every SVN call in this class
	 * runs inside a synchronized block on this object, so concurrent callers are serialized.
	 */
	private SVNClientManager svnClientManager;
	private DefaultSVNOptions svnOptions;
	/**
	 * Server URL read from the working copy by initServerUrl. getServerUrl prefers it over the
	 * inherited URL, and closeConnection clears it.
	 */
	private String workspaceServerUrl;
	/**
	 * Connection passed to openConnection. It supplies the user, the encrypted password and the
	 * repository name used to match log paths.
	 */
	NdScmServerConnection serverConnection;
	/**
	 * Files whose add failed because they already exist, from the most recent doVersionControl
	 * call only; each call replaces the list.
	 */
	private ArrayList duplicateEntries;

	/**
	 * Default constructor which creates a new instance of the
	 * <code>NdRepositoryVersionManager</code> for the specified repository
	 * 
	 * @param repository an <code>NdRepository</code> instance
	 * 
	 * @exception NdRepositoryException if the repository setup is not
	 * configured property
	 * 
	 * @see #openConnection
	 * @see #closeConnection
	 */
	public NdSvnWorkspaceVersionManager(NdRepository repository) throws NdRepositoryException
	{
		// The connection-related fields stay empty until openConnection is called.
		super(repository);
	}
	
	static
	{
		// Initialize Svn Protocol...
		SVNRepositoryFactoryImpl.setup();

		// Initialize Svn Protocol Method Support ...
		FSRepositoryFactory.setup();
		DAVRepositoryFactory.setup();			
	}

	/**
	 * Opens a logical connection to the underlying source control management
	 * system based on the connection information provided with the
	 * <code>connection</code> parameter
	 * 
	 * @param connection an instance of <code>NdScmServerConnection</code>
	 * which specifies the SCC connection information
	 * 
	 * @exception NdRepositoryException if the connection could not be
	 * established
	 * 
	 * @see com.quarilix.repository.scm.NdScmServerConnection
	 * @see #closeConnection
	 */
	public void openConnection(NdScmServerConnection connection) throws NdRepositoryException
	{
		// Creates read-only default options, and with auth storage disabled the credentials given
		// here are not written to the local credential cache.
		svnOptions = SVNWCUtil.createDefaultOptions(true);
		svnOptions.setAuthStorageEnabled(false);
		serverConnection = connection;
		// The password is decrypted only after serverConnection is set, because
		// getDecryptedPassword reads it from that field.
		String password = getDecryptedPassword();
		BasicAuthenticationManager authManager = new BasicAuthenticationManager(connection.getUser(),
				password);
		// Forcing authentication sends the user and password with the first request instead of
		// waiting for a server challenge.
		authManager.setAuthenticationForced(true);
		svnClientManager = SVNClientManager.newInstance(svnOptions, authManager);
		// The server URL is derived from the workspace only when this system property is enabled;
		// otherwise the inherited URL is used.
		if (NdSystemProperties.isInitializeSvnRepositoryServerUrl())
		{
			initServerUrl();
		}
		try
		{
			verifyConnection();
		}
		catch (NdRepositoryVersionScmConnectionException x)
		{
			// An authentication failure becomes a plain repository exception whose message names
			// the user; other connection failures are rethrown unchanged.
			if (x.getSourceThrowable() instanceof SVNAuthenticationException)
				throw new NdRepositoryException(NdStrings.formatWithOne("SVNAuthenticationFailedFor",
						connection.getUser()), x.getSourceThrowable());
			throw x;
		}
	}

	/**
	 * Probes the server by asking for the remote status (HEAD, remote and report-all on) of
	 * "com_quarilix_repository_config.cfg" in the workspace root. Only an authentication failure
	 * and the three connection error codes become a connection exception. Any other exception is
	 * caught and the method returns normally, so callers go on to throw their own wrapped error.
	 */
	protected void verifyConnection() throws NdRepositoryVersionScmConnectionException
	{
		if (NdSystemProperties.isInitializeSvnRepositoryServerUrl())
		{
			initServerUrl();
		}
		try
		{
			final SVNStatus[] status = new SVNStatus[1];
			ISVNStatusHandler handler = new ISVNStatusHandler()
			{
				public void handleStatus(SVNStatus svnStatus)
				{
					status[0] = svnStatus;

				}
			};

			// Runs under the client manager lock like every other SVN call, so the probe never
			// overlaps an operation running on another thread.
			synchronized (svnClientManager)
			{
				svnClientManager.getStatusClient().doStatus(
						new File(NdScmSupport.getWorkspacePath(getRepository()),
								"com_quarilix_repository_config.cfg"), SVNRevision.HEAD, false, true, true,
						false, false, handler);
			}
		}
		catch (Exception x)
		{
			if (x instanceof SVNException)
			{
				SVNException y = (SVNException) x;

				// Authentication is checked first because SVNAuthenticationException is itself an
				// SVNException and would otherwise reach the error-code test.
				if (x instanceof SVNAuthenticationException)
				{
					throw new NdRepositoryVersionScmConnectionException(x);
				}
				// Closed connections, I/O errors and authorization refusals are reported together
				// as "connection could not be established" for the current server URL.
				if (y.getErrorMessage().getErrorCode() == SVNErrorCode.RA_SVN_CONNECTION_CLOSED
						|| y.getErrorMessage().getErrorCode() == SVNErrorCode.RA_SVN_IO_ERROR
						|| y.getErrorMessage().getErrorCode() == SVNErrorCode.RA_NOT_AUTHORIZED)
				{
					throw new NdRepositoryVersionScmConnectionException(NdStrings.formatWithOne(
							"ScmServerConnectionCouldNotBeEstablishedFor", getServerUrl()), x);
				}
			}
		}
	}

	/**
	 * Reads the URL only when the workspace directory's own name equals the repository name. In
	 * that case the URL comes from the parent working-copy directory: for a workspace
	 * /ws/proj/Repo with repository name Repo, the URL of /ws/proj is used. Otherwise
	 * workspaceServerUrl is left unchanged. The admin area is opened with depth 0 and closed
	 * again, and lookup failures are rethrown as connection exceptions.
	 */
	private void initServerUrl() throws NdRepositoryVersionScmConnectionException
	{
		try
		{
			SVNWCAccess waCc = SVNWCAccess.newInstance(null);
			File wspace = new File(NdScmSupport.getWorkspacePath(getRepository()));

			if (wspace.getName().equals(getRepositoryName()))
			{
				SVNAdminArea area = waCc.probeOpen(wspace.getParentFile(), false, 0);
				SVNEntry entry = waCc.getVersionedEntry(wspace.getParentFile(), false);
				workspaceServerUrl = entry.getURL();
				if (area != null)
					waCc.closeAdminArea(area.getRoot());
			}
		}
		catch (NdRepositoryException x)
		{
			throw new NdRepositoryVersionScmConnectionException(x);
		}
		catch (SVNException x1)
		{
			throw new NdRepositoryVersionScmConnectionException(x1);
		}
	}

	/**
	 * A URL derived from the working copy takes precedence; without one the base class URL is
	 * returned.
	 */
	public String getServerUrl()
	{
		return workspaceServerUrl != null ? workspaceServerUrl : super.getServerUrl();
	}

	/**
	 * Closes the logical connection with the underlying source control
	 * management system based on the connection information provided with the
	 * <code>connection</code> parameter
	 * 
	 * @param connection an instance of <code>NdScmServerConnection</code>
	 * which specifies the SCC connection information
	 * 
	 * @exception NdRepositoryException if the connection could not be
	 * establishedr
	 * 
	 * @see com.quarilix.repository.scm.NdScmServerConnection
	 * @see #openConnection
	 */
	public void closeConnection(NdScmServerConnection connection) throws NdRepositoryException
	{
		// Disposing of the manager releases its SVN sessions. Setting it to null means any later
		// operation needs a new openConnection, and clearing the URL makes the next open derive it
		// again.
		if (svnClientManager != null)
		{
			svnClientManager.dispose();
			svnClientManager = null;
		}
		workspaceServerUrl = null;
	}

	/**
	 * Each entry must be a File, or the cast fails. Conflicting files go through the noCommit
	 * branch of removeFiles, so they are scheduled for deletion and committed without the
	 * directory commit path.
	 */
	protected void internalProcessNameConflictEntries(Object[] entries) throws NdRepositoryException
	{
		File[] files = new File[entries.length];
		for (int i = 0; i < files.length; i++)
		{
			files[i] = (File) entries[i];
		}
		removeFiles(files, true);
	}

	/**
	 * Unlocks the files specified by the <code>files</code> parameter on
	 * cancel check out
	 * 
	 * @param files an array of Java <code>File</code> to process
	 * 
	 * @exception NdRepositoryException if the specified files are not
	 * controlled
	 * 
	 * @see #checkOut
	 */
	public void cancelCheckOut(File[] files) throws NdRepositoryException
	{
		// Releases the lock that checkOut took, deletes every local non-directory file and then
		// updates them. The delete comes before the update so that the update restores each file
		// from HEAD, discarding local edits. Directories are only updated.
		try
		{
			synchronized (svnClientManager)
			{
				svnClientManager.getWCClient().doUnlock(files, false);
				for (int i = 0; i < files.length; i++)
				{
					if (!files[i].isDirectory())
					{
						files[i].delete();
					}
				}
				update(files);
			}
		}
		catch (SVNException x)
		{
			// verifyConnection may throw a connection exception first; otherwise the original SVN
			// error is wrapped.
			verifyConnection();
			throw new NdRepositoryException(x);
		}
	}

	/**
	 * Checks-in the files specified by the <code>files</code> parameter with
	 * the specified comment
	 * 
	 * @param files an array of Java <code>File</code> to process
	 * @param comment a comment string
	 * 
	 * @exception NdRepositoryException if the specified files are not
	 * controlled
	 * 
	 * @see #checkOut
	 */
	public void checkIn(File[] files, String comment) throws NdRepositoryException
	{
		try
		{
			synchronized (svnClientManager)
			{
				// Commits the files non-recursively with force on. keepLocks is false, so a
				// check-out lock on the committed files is released by the commit.
				svnClientManager.getCommitClient().doCommit(files, false, comment, null, null, false,
						true, SVNDepth.fromRecurse(false));
			}
		}
		catch (SVNException x)
		{
			verifyConnection();
			// An "already exists" error is turned into a name-conflict exception. The related
			// objects of the child error message are searched for a string that contains the
			// repository name after position 0, and the text after the name is used as the entry
			// location. For example, "/svn/Repo/a/b.txt" with repository Repo gives index 5 and
			// location "/a/b.txt".
			if (x.getErrorMessage().getErrorCode().getCode() == SVNErrorCode.FS_ALREADY_EXISTS
					.getCode())
			{
				NdRepositoryEntry cfgEntry = null;
				Object[] objs = x.getErrorMessage().hasChildErrorMessage() ? x.getErrorMessage()
						.getChildErrorMessage().getRelatedObjects() : new Object[0];
				for (int i = 0; i < objs.length; i++)
				{
					if (objs[i] instanceof String)
					{
						String line = (String) objs[i];
						int index = line.indexOf(serverConnection.getRepositoryName());
						if (index > 0)
						{
							String location = line
									.substring(index + serverConnection.getRepositoryName().length());
							NdLocation entryLocation = NdLocationFactory.createLocation(location);
							cfgEntry = NdScmSupport.lookupEntry(getRepository(), entryLocation);
							break;
						}
					}
				}
				// When a conflicting entry is found, the exception carries it. Otherwise the
				// exception carries an empty entry array, and the child message, or the whole
				// error message, is appended to the text.
				if (cfgEntry != null)
				{
					throw new NdRepositoryVersionNameConflictException(NdStrings
							.getString("CheckinFailedDueToConflictingEntries"),
							new NdRepositoryEntry[] { cfgEntry });
				}
				else
				{
					if (x.getErrorMessage().hasChildErrorMessage())
					{
						String msg = x.getErrorMessage().getChildErrorMessage().getMessage();
						throw new NdRepositoryVersionNameConflictException(NdStrings
								.getString("CheckinFailedDueToConflictingEntries")
								+ msg, new NdRepositoryEntry[]
						{ });
					}
					else
					{
						throw new NdRepositoryVersionNameConflictException(NdStrings
								.getString("CheckinFailedDueToConflictingEntries")
								+ x.getErrorMessage(), new NdRepositoryEntry[]
						{ });
					}
				}
			}
			else
			{
				// Errors other than "already exists" are wrapped without conversion.
				throw new NdRepositoryException(x);
			}
		}
	}

	/**
	 * Puts the specified files in source control of the SCC system. Files
	 * that already exist are collected and returned.
	 * 
	 * @param files an array of Java <code>File</code> to process
	 * @param comment a comment string
	 * 
	 * @return the list of duplicate files, or null if there are none
	 * 
	 * @exception NdRepositoryException if the specified files could not be
	 * added
	 */
	public List doVersionControl(File[] files, String comment) throws NdRepositoryException
	{
		// Adds each unversioned file non-recursively, without forcing and without adding
		// unversioned parents; files that are already versioned are skipped. Files that fail with
		// "entry exists" or "already exists" are collected rather than thrown. Any other error
		// stops the loop, and adds made before it stay scheduled.
		duplicateEntries = new ArrayList();
		for (int i = 0; i < files.length; i++)
		{
			if (!isVersioned(files[i]))
			{
				try
				{
					trace("doAdd: " + files[i]);
					synchronized (svnClientManager)
					{
						svnClientManager.getWCClient().doAdd(files[i], false, false, false, false);
					}
				}
				catch (SVNException x)
				{
					if ((x.getErrorMessage().getErrorCode().getCode() == SVNErrorCode.ENTRY_EXISTS
							.getCode())
							|| (x.getErrorMessage().getErrorCode().getCode() == SVNErrorCode.FS_ALREADY_EXISTS
									.getCode()))
					{
						duplicateEntries.add(files[i]);
					}
					else
					{
						throw new NdRepositoryException(x);
					}
				}
			}
		}

		// Returns null rather than an empty list when there are no duplicates; otherwise the same
		// list that getDuplicateEntries returns.
		if (duplicateEntries.size() > 0)
		{
			return duplicateEntries;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Null before the first doVersionControl call.
	 */
	public ArrayList getDuplicateEntries()
	{
		return duplicateEntries;
	}

	/**
	 * Test whether the underlying repository manager supports the feature
	 * identified by the <code>feature</code> parameter
	 * 
	 * @param feature the feature identifier
	 * 
	 * @return true is the feature is supported
	 */
	public boolean isFeatureSupported(int feature)
	{
		// Feature identifiers 1 to 3 report true and all others report false.
		switch (feature)
		{
		case 1:
		{
			return true;
		}
		case 2:
			return true;
		case 3:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Test whether the specified file is under version control of the SCC
	 * system
	 * 
	 * @param file the Java <code>File</code> to process
	 * 
	 * @return true if the file is controlled
	 * 
	 * @exception NdRepositoryException if an error occurs
	 */
	public boolean isVersioned(File file) throws NdRepositoryException
	{
		// Only local status is read. A directory counts only if it is a working-copy directory
		// whose node is not scheduled for addition; a directory that is not a working copy falls
		// through to the file check. A file counts when its contents status is neither unversioned
		// nor none. An SVN error yields false, after verifyConnection, which may itself throw.
		trace("isControlled: " + file);
		boolean isControlled = false;
		try
		{
			boolean isVersionedDirectory = false;
			synchronized (svnClientManager)
			{
				if (file.isDirectory())
				{
					isVersionedDirectory = SVNWCUtil.isVersionedDirectory(file);
					if (isVersionedDirectory)
					{
						SVNStatus status = svnClientManager.getStatusClient()
								.doStatus(file, false);
						if (status == null)
						{
							return false;
						}
						else if (status.getNodeStatus() != SVNStatusType.STATUS_ADDED)
						{
							trace("isControlled: " + file + " " + isVersionedDirectory);
							return isVersionedDirectory;
						}
						else
						{
							return false;
						}
					}
				}
				SVNStatus status = svnClientManager.getStatusClient().doStatus(file, false);
				if (status == null)
				{
					isControlled = false;
				}
				else
				{

					isControlled = (status.getContentsStatus() != SVNStatusType.STATUS_UNVERSIONED && status
							.getContentsStatus() != SVNStatusType.STATUS_NONE);
				}
				trace("isControlled: " + file + " " + isControlled);
			}
		}
		catch (SVNException x)
		{
			verifyConnection();
			return false;
		}
		return isControlled;
	}

	/**
	 * Returns true if the file specified by the <code>file</code> parameter is
	 * checked out already
	 * 
	 * @param file the Java <code>File</code> to process
	 * 
	 * @exception NdRepositoryException if the connection to the SCC system is
	 * broken
	 */
	public boolean isCheckedOut(File file) throws NdRepositoryException
	{
		try
		{
			synchronized (svnClientManager)
			{
				// A file counts as checked out when the working copy holds a lock token for it; no
				// server call is made. A null status would raise an exception here.
				return svnClientManager.getStatusClient().doStatus(file, false).getLocalLock() != null;
			}
		}
		catch (SVNException x)
		{
			throw new NdRepositoryException(x);
		}
	}

	/**
	 * Checks-out the specified files
	 * 
	 * @param files an array of Java <code>File</code> to process
	 * 
	 * @exception NdRepositoryException if the specified files are not
	 * controlled
	 * 
	 * @see #cancelCheckOut
	 */
	public void checkOut(File[] files) throws NdRepositoryException
	{
		try
		{
			synchronized (svnClientManager)
			{
				for (int i = 0; i < files.length; i++)
				{
					trace("checkOut: " + files[i]);
				}
				// Locks every file in one request with a comment naming the current user;
				// stealLock is false, so a lock held elsewhere is not broken.
				svnClientManager.getWCClient().doLock(files, false,
						NdStrings.formatWithOne("CheckoutMessage", getUser()));
			}
		}
		catch (SVNException x)
		{
			verifyConnection();
			trace("Error: " + x.getMessage());
			throw new NdRepositoryException(x);
		}
	}

	/**
	 * Removes the specified files
	 * 
	 * @param files an array of Java <code>File</code> to process
	 * 
	 * @exception NdRepositoryException if a configuration error occurs
	 */
	public void delete(File[] files) throws NdRepositoryException
	{
		// Uses the committing mode of removeFiles, in which directories trigger a recursive
		// commit.
		removeFiles(files, false);
	}

	/**
	 * With noCommit true, each path is scheduled for deletion but kept on disk, and the collected
	 * items are then committed with the message "delete". With noCommit false, each directory is
	 * first updated so its working copy matches HEAD, and paths are deleted from disk too. When at
	 * least one directory was involved, all paths are then committed recursively. Deletions of
	 * plain files only are left scheduled and are not committed here.
	 */
	private void removeFiles(File[] files, boolean noCommit) throws NdRepositoryException
	{
		try
		{
			synchronized (svnClientManager)
			{
				boolean isAdminOp = false;
				for (int i = 0; i < files.length; i++)
				{
					trace("delete: " + files[i]);
					if (files[i].isDirectory() && !noCommit)
					{
						isAdminOp = true;
						update(new File[]
						{ files[i] });
					}
					if (noCommit)
					{
						// force is true here, so locally modified or unversioned content does not
						// block the scheduled deletion.
						svnClientManager.getWCClient().doDelete(files[i], true, false, false);
					}
					else
					{
						svnClientManager.getWCClient().doDelete(files[i], true, true, false);
					}
				}
				if (noCommit)
				{
					try
					{
						// Collects commit items for exactly the given paths, non-recursively, and
						// commits them as one packet.
						SVNCommitPacket packet = svnClientManager.getCommitClient()
								.doCollectCommitItems(files, false, false, null, null);
						svnClientManager.getCommitClient().doCommit(packet, false, "delete");
					}
					catch (Exception x)
					{
					}
				}

				if (isAdminOp && !noCommit)
				{
					// Commit parameters that treat missing files and directories as deletions, so
					// items already removed from disk by doDelete are committed as deleted rather
					// than rejected.
					ISVNCommitParameters commitParameters = new DefaultSVNCommitParameters()
					{
						public ISVNCommitParameters.Action onMissingFile(File file)
						{
							return DELETE;
						}

						public ISVNCommitParameters.Action onMissingDirectory(File file)
						{
							return DELETE;
						}
					};
					svnClientManager.getCommitClient().setCommitParameters(commitParameters);
					// Empty commit message with recursive depth; keepLocks and force are both
					// false.
					svnClientManager.getCommitClient().doCommit(files, false, "", null, null, false,
							false, SVNDepth.fromRecurse(true));
				}
			}
		}
		catch (SVNException x)
		{
			verifyConnection();
			trace("Error: " + x.getMessage());
			throw new NdRepositoryException(x);
		}
	}

	/**
	 * Cancels the deletion activity for the specified files
	 * 
	 * @param files an array of Java <code>File</code> to process
	 * 
	 * @exception if the specified files are not under source control
	 * 
	 * @see #delete
	 */
	public void cancelDelete(File[] files) throws NdRepositoryException
	{
		try
		{
			synchronized (svnClientManager)
			{
				// Reverts each file non-recursively to undo its scheduled deletion, and only then
				// releases the locks on all files.
				for (int i = 0; i < files.length; i++)
				{
					trace("cancel-delete: " + files[i]);
					svnClientManager.getWCClient().doRevert(files[i], false);
				}
				svnClientManager.getWCClient().doUnlock(files, false);
			}
		}
		catch (SVNException x)
		{
			verifyConnection();
			trace("Error: " + x.getMessage());
			throw new NdRepositoryException(x);
		}
	}

	/**
	 * Gets the lock information for the given files under source control
	 * 
	 * @param files an array of Java <code>File</code> to process
	 * @param result a mutable <code>Map</code> (key=<code>File</code>,
	 *            value=Entry lock information)
	 * 
	 * @exception NdRepositoryException if a configuration error occurs
	 */
	public void getEntryLockInfos(File[] rfiles, Map result) throws NdRepositoryException
	{
		// Reads remote status through getStatusMap and looks each file up by absolute path; files
		// without a status are skipped. result must already hold an
		// NdDefaultRepositoryEntryLockInfo for every file that has a status, because it is updated
		// in place. Files with no remote lock are left unchanged, including files with only a
		// local lock.
		try
		{
			HashMap statusMap = getStatusMap(rfiles);
			for (int i = 0; i < rfiles.length; i++)
			{
				SVNStatus status = (SVNStatus) statusMap.get(rfiles[i].getAbsolutePath());
				if (status != null)
				{
					NdDefaultRepositoryEntryLockInfo lockInfo = (NdDefaultRepositoryEntryLockInfo) result
							.get(rfiles[i]);
					SVNLock localLock = null;
					SVNLock remoteLock = null;
					localLock = status.getLocalLock();
					remoteLock = status.getRemoteLock();
					// Status 2 is set when both a local token and a remote lock exist; the user is
					// the current user and the time is taken from the local lock.
					if (localLock != null && remoteLock != null)
					{
						lockInfo.setUserId(getUser());
						lockInfo.setLockStatus(2);
						lockInfo.setLockTime(localLock.getCreationDate());
					}
					else
					{
						// With only a remote lock, the owner and time come from that lock. Status
						// 3 is set when the owner name equals the current user and status 4
						// otherwise.
						if (remoteLock != null)
						{
							lockInfo.setUserId(remoteLock.getOwner());
							if (getUser().equals(remoteLock.getOwner()))
							{
								lockInfo.setLockStatus(3);
							}
							else
							{
								lockInfo.setLockStatus(4);
							}
							lockInfo.setLockTime(remoteLock.getCreationDate());
						}
					}
				}
			}
		}
		catch (SVNException x)
		{
			verifyConnection();
			throw new NdRepositoryException(x);
		}
	}

	/**
	 * Collects the <code>NdRepositoryVersionHistory</code> entries for the
	 * specified files
	 * 
	 * @param files an array of Java <code>File</code> to process
	 * @param result a mutable <code>Map</code> (key=<code>File</code>,
	 *            value=List of <code>NdRepositoryVersionHistory</code>)
	 * 
	 * @exception NdRepositoryException
	 */
	public void getHistories(File[] files, Map result) throws NdRepositoryException
	{
		// Histories are gathered per attribute file, with duplicates removed, by collectHistories.
		collectHistories(files, result);
	}

	/**
	 * Collects the <code>NdRepositoryVersionHistory</code> entries for the
	 * specified files
	 * 
	 * @param files an array of Java <code>File</code> to process
	 * @param result a <code>Map</code> (key=<code>File</code>,
	 *            value=List of <code>NdRepositoryVersionHistory</code>)
	 * 
	 * @exception NdRepositoryException
	 */
	void collectHistory(File[] files, Map result, File file) throws NdRepositoryException
	{
		// Logs the files from HEAD back to revision 0, keeps the log entries whose changed paths
		// match the entry, and adds one version history per matching entry to the list that result
		// already holds for the target file. The target is file when it is not null, otherwise
		// files[i]. If result has no list for the target, nothing is added.
		try
		{
			for (int i = 0; i < files.length; i++)
			{
				trace("history-request: " + files[i]);
			}

			String[] rfiles = getWorkspacePaths(files);
			for (int i = 0; i < rfiles.length; i++)
			{
				trace("history-request-paths: " + rfiles[i]);
			}
			SVNURL source = SVNURL.parseURIEncoded(getServerUrl());
			trace("Svn URL: " + source.toString());
			final String repositoryName = serverConnection.getRepositoryName();

			final HashMap headPathMap = new HashMap();
			final HashMap historyMap = new HashMap();
			// The match patterns are built from the first path only. For
			// "Repo/docs/a.txt.innovator_attbs", attbPath is "/Repo/docs/a.txt.innovator_attbs"
			// and entryPath is "/Repo/docs/a.txt". collectHistories always passes a path ending in
			// that suffix.
			String tmpStr = rfiles[0];
			if (!tmpStr.startsWith("/"))
				tmpStr = "/" + tmpStr;
			final String attbPath = tmpStr;
			final String entryPath = tmpStr.substring(0, tmpStr.lastIndexOf(".innovator_attbs"));

			// For each log entry, only the first changed path that matches is recorded, because of
			// the break at the end, so every revision is stored once. An attribute-file change is
			// skipped when the same revision also lists entryPath exactly; otherwise it is
			// recorded under the entry path with the suffix removed. Paths matching neither
			// pattern are ignored.
			ISVNLogEntryHandler handler = new ISVNLogEntryHandler()
			{
				public void handleLogEntry(SVNLogEntry logEntry)
				{
					Set keys = logEntry.getChangedPaths().keySet();
					Iterator iterator = keys.iterator();
					NEXT: while (iterator.hasNext())
					{
						String pathStr = (String) iterator.next();
						SVNLogEntryPath svnLogEntryPath = null;
						trace("log-path: " + pathStr);
						trace("log-entry: " + logEntry.getRevision() + ": " + logEntry.getMessage());
						if (pathStr.endsWith(attbPath))
						{
							if (keys.contains(entryPath))
							{
								trace("logged-skipped: " + pathStr);
								continue NEXT;
							}
							else
							{
								pathStr = pathStr.substring(0, pathStr.lastIndexOf(".innovator_attbs"));
							}
						}
						else if (!pathStr.endsWith(entryPath))
							continue NEXT;
						trace("logged-as: " + pathStr);
						// Records the prefix in front of "/<repository>/" under the remaining key,
						// keeping distinct prefixes. For example, "/trunk/Repo/docs/a.txt" gives
						// the key "/Repo/docs/a.txt" and the prefix "/trunk". A path that starts
						// with the repository segment gives index 0 and records no prefix.
						int index = pathStr.lastIndexOf("/" + repositoryName + "/");
						if (index > 0)
						{
							if (headPathMap.get(pathStr.substring(index)) == null)
							{
								Vector list = new Vector();
								list.addElement(pathStr.substring(0, index));
								headPathMap.put(pathStr.substring(index), list);
							}
							else
							{
								Vector list = (Vector) headPathMap.get(pathStr.substring(index));
								if (!list.contains(pathStr.substring(0, index)))
								{
									list.addElement(pathStr.substring(0, index));
									headPathMap.put(pathStr.substring(index), list);
								}
							}
						}
						ArrayList versionLogEntries;
						if (historyMap.containsKey(pathStr))
						{
							versionLogEntries = (ArrayList) historyMap.get(pathStr);
						}
						else
						{
							versionLogEntries = new ArrayList();
							historyMap.put(pathStr, versionLogEntries);
						}
						versionLogEntries.add(logEntry);
						break;
					}
				}
			};

			// At most 1000 log entries are read by default; the MAX_SVN_HISTORY_ENTRY system
			// property can override this, and a value that does not parse as a number keeps 1000.
			int MAX_COUNT = 1000;
			if (NdSystemProperties.getSystemProperty("MAX_SVN_HISTORY_ENTRY") != null)
			{
				String MAX_SVN_HISTORY_ENTRY = NdSystemProperties
						.getSystemProperty("MAX_SVN_HISTORY_ENTRY");
				try
				{
					MAX_COUNT = new Integer(MAX_SVN_HISTORY_ENTRY).intValue();
				}
				catch (Exception ex)
				{
					// ignore
				}
			}

			synchronized (svnClientManager)
			{
				try
				{
					// Peg revision HEAD, from HEAD down to revision 0, with stopOnCopy off and
					// changed paths requested, so the handler sees entries newest first together
					// with their path maps.
					svnClientManager.getLogClient().doLog(files, SVNRevision.HEAD,
							SVNRevision.create(0), SVNRevision.HEAD, false, true, MAX_COUNT,
							handler);
				}
				catch (SVNException x1)
				{
					// After verifyConnection, the log is requested again with a single undefined
					// revision range and no entry limit.
					verifyConnection();
					Collection ranges = new ArrayList(1);
					ranges.add(new SVNRevisionRange(SVNRevision.UNDEFINED, SVNRevision.UNDEFINED));
					svnClientManager.getLogClient().doLog(files, ranges, SVNRevision.UNDEFINED,
							false, false, false, Integer.MAX_VALUE, null, handler);
				}
			}
			// A separate session at the server URL translates workspace paths into repository
			// paths. It gets credentials from the connection when it has no authentication
			// manager, and it is closed in the finally block.
			SVNRepository repository = SVNRepositoryFactory.create(source, null);
			try
			{
			if (repository.getAuthenticationManager() == null && serverConnection != null)
			{
				String password = getDecryptedPassword();
				repository.setAuthenticationManager(SVNWCUtil.createDefaultAuthenticationManager(
						serverConnection.getUser(), password));
			}
			for (int i = 0; i < rfiles.length; i++)
			{
				trace("history-processing-paths: " + rfiles[i]);
				String repositoryPath = repository.getRepositoryPath(rfiles[i]);
				if (!repositoryPath.startsWith("/"))
					repositoryPath = "/" + rfiles[i];
				// Normalizes the path to start with "/<connection repository>". For example, with
				// connection repository Repo, "/docs/a.txt.innovator_attbs" becomes
				// "/Repo/docs/a.txt.innovator_attbs" and then "/Repo/docs/a.txt" once the suffix
				// is removed.
				if (!repositoryName.equals(getRepository().getName())
						&& repositoryPath.startsWith("/" + getRepository().getName() + "/"))
				{
					repositoryPath = repositoryPath
							.substring(getRepository().getName().length() + 1);
				}
				if (repositoryPath.indexOf("/" + serverConnection.getRepositoryName() + "/") < 0)
				{
					repositoryPath = "/" + serverConnection.getRepositoryName() + repositoryPath;
				}
				if (repositoryPath.endsWith(".innovator_attbs"))
				{
					repositoryPath = repositoryPath.substring(0, repositoryPath
							.lastIndexOf(".innovator_attbs"));
				}
				// Without recorded prefixes, the single null element makes the lookup use the key
				// itself. With prefixes, each prefix plus the key is looked up, such as "/trunk" +
				// "/Repo/docs/a.txt".
				String[] headPaths = new String[]
				{ null };
				String key = repositoryPath;
				int pos = key.lastIndexOf("/" + repositoryName + "/");
				if (pos > 0)
				{
					key = key.substring(pos);
				}
				if (!headPathMap.isEmpty() && headPathMap.get(key) != null)
				{
					Vector list = (Vector) headPathMap.get(key);
					headPaths = new String[list.size()];
					list.copyInto(headPaths);
				}
				String path = key;
				for (int j = 0; j < headPaths.length; j++)
				{
					if (headPaths[j] != null)
						path = headPaths[j] + key;
					ArrayList logEntries = (ArrayList) historyMap.get(path);
					File tfile = files[i];
					if (file != null)
						tfile = file;
					ArrayList list = (ArrayList) result.get(tfile);
					if (logEntries != null && list != null)
					{
						trace("history-found-matches: ");
						Iterator iterator = logEntries.iterator();
						while (iterator.hasNext())
						{
							SVNLogEntry entry = (SVNLogEntry) iterator.next();
							// The change type comes from the entry path, or from its attribute
							// path when the entry path itself is not listed; 'D' marks the version
							// as a deletion.
							SVNLogEntryPath logEntryPath = entry.getChangedPaths()
									.get(path);
							if (logEntryPath == null)
							{
								String attbsPath = path + ".innovator_attbs";
								logEntryPath = entry.getChangedPaths().get(attbsPath);
							}
							char type = logEntryPath.getType();

							// Each history is inserted at position 0. Log entries that arrive
							// newest first therefore end up oldest first, with the newest last.
							list.add(
									0,
									createVersionHistory("" + entry.getRevision(), entry.getAuthor(),
											entry.getDate(), entry.getMessage(), type == 'D'));
						}
					}
					else
					{
						trace("history-no-match: '" + logEntries + "':'" + list);
					}
				}
			}
			}
			finally
			{
				repository.closeSession();
			}
		}
		catch (SVNException x)
		{
			verifyConnection();
			throw new NdRepositoryException(x);
		}
	}

	/**
	 * Maps each file to its attribute file by appending ".innovator_attbs" unless the path already
	 * ends with it, and queries each distinct absolute path once. For [a.txt,
	 * a.txt.innovator_attbs], only a.txt is queried, and its history is stored under the original
	 * a.txt key.
	 */
	private void collectHistories(File[] files, Map result) throws NdRepositoryException
	{
		HashMap processedFiles = new HashMap();

		for (int i = 0; i < files.length; i++)
		{
			File file = files[i];
			if (!file.getPath().endsWith(".innovator_attbs"))
				file = new File(file.getPath() + ".innovator_attbs");
			String path = file.getAbsolutePath();
			if (!processedFiles.containsKey(path))
			{
				collectHistory(new File[]
				{ file }, result, files[i]);
				processedFiles.put(path, path);
			}
		}
	}

	/**
	 * A null or empty password is returned unchanged. Any other password is decrypted inside a
	 * privileged action, and any failure is wrapped in a repository exception.
	 */
	private String getDecryptedPassword() throws NdRepositoryException
	{
		String password = serverConnection.getPassword();
		if (password != null && password.length() > 0)
		{
			final String encodedPassword = password;
			try
			{
				Object obj = NdAccessController.doPrivileged(new NdPrivilegedExceptionAction()
				{
					public Object run() throws Exception
					{
						return NdRepositorySupport.decryptPassword(serverConnection,
								encodedPassword);
					}
				});
				password = (String) obj;
			}
			catch (Exception x)
			{
				throw new NdRepositoryException(x);
			}
		}
		return password;
	}

	/**
	 * Keeps result a minimal set of status roots, comparing paths as plain string prefixes. It
	 * returns true when the file's path starts with an existing root, and the caller then skips
	 * the file. Otherwise it removes the roots that the caller's next addition will cover. For
	 * example, with result [/w/a/b] and the non-directory file /w/a/c.txt, /w/a/b is removed
	 * because the caller adds /w/a.
	 */
	boolean pruneCoveredFiles(Vector result, File file)
	{
		String path = file.getPath();

		Enumeration enumeration = result.elements();
		Vector toRemoveFiles = new Vector();
		while (enumeration.hasMoreElements())
		{
			File expFile = (File) enumeration.nextElement();
			String expPath = expFile.getPath();
			if (path.startsWith(expPath))
			{
				return true;
			}
			else if (expPath.startsWith(path)
					|| (!file.isDirectory() && expPath.startsWith(file.getParentFile().getPath())))
			{
				toRemoveFiles.addElement(expFile);
			}
		}

		if (toRemoveFiles.size() > 0)
		{

			File[] files = new File[toRemoveFiles.size()];
			toRemoveFiles.copyInto(files);
			for (int i = 0; i < files.length; i++)
			{
				result.removeElement(files[i]);
			}
		}
		return false;
	}

	/**
	 * A single file is queried directly. For several files, directories are queried themselves and
	 * other files through their parent directory, after covered roots are pruned. Each root gets a
	 * recursive remote status with report-all on, and the handler keeps the first status seen for
	 * each absolute path, so overlapping roots do not overwrite each other.
	 */
	HashMap getStatusMap(File[] files) throws SVNException, NdRepositoryVersionScmConnectionException
	{
		final HashMap statusMap = new HashMap();
		File[] wsPaths = null;
		if (files.length == 1)
		{
			wsPaths = new File[]
			{ files[0] };
		}
		else
		{
			Vector result = new Vector();
			for (int i = 0; i < files.length; i++)
			{
				if (!pruneCoveredFiles(result, files[i]))
				{
					if (files[i].isDirectory())
					{
						result.addElement(files[i]);
					}
					else
					{
						result.addElement(files[i].getParentFile());
					}
				}
			}
			wsPaths = new File[result.size()];
			result.copyInto(wsPaths);
		}

		for (int i = 0; i < wsPaths.length; i++)
		{
			ISVNStatusHandler handler = new ISVNStatusHandler()
			{
				public void handleStatus(SVNStatus svnStatus)
				{
					if (statusMap.get(svnStatus.getFile().getAbsolutePath()) == null)
					{
						statusMap.put(svnStatus.getFile().getAbsolutePath(), svnStatus);
					}
				}
			};
			try
			{
				synchronized (svnClientManager)
				{
					svnClientManager.getStatusClient().doStatus(wsPaths[i], SVNRevision.HEAD, true,
							true, true, false, false, handler);
				}
			}
			catch (Exception x)
			{
				// An authentication failure becomes a connection exception naming the server URL;
				// other SVN errors are rethrown as a new SVNException with the same error message.
				if (x instanceof SVNAuthenticationException)
				{
					throw new NdRepositoryVersionScmConnectionException(NdStrings.formatWithOne(
							"ScmServerConnectionCouldNotBeEstablishedFor", getServerUrl()), x);
				}
				if (x instanceof SVNException)
				{
					SVNException y = (SVNException) x;
					throw new SVNException(y.getErrorMessage());
				}
			}
		}
		return statusMap;
	}

	/**
	 * Returns the remote contents status from a remote status call, or null when no status is
	 * reported for the file.
	 */
	private SVNStatusType getRemoteStatusType(File file) throws SVNException
	{
		SVNStatusType remoteStatusType = null;
		SVNStatus status = null;
		synchronized (svnClientManager)
		{
			status = svnClientManager.getStatusClient().doStatus(file, true);
			if (status != null)
			{
				remoteStatusType = status.getRemoteContentsStatus();
			}
		}
		return remoteStatusType;
	}

	/**
	 * Gets the status information for the given files under source control
	 * 
	 * @param files an array of Java <code>File</code> to process
	 * @param result a mutable <code>Map</code> (key=<code>File</code>,
	 *            value=StatusInfo)
	 * 
	 * @exception NdRepositoryException
	 */
	public void getStatusInfos(File[] files, Map result) throws NdRepositoryException
	{
		// Uses the same remote status map as getEntryLockInfos. result must already hold an
		// NdRepositoryVersionResultSet for every file that has a status; files without a status
		// are skipped. The version status and version ids are chosen from the local lock, the
		// local contents status and the remote contents status, and a new lock info is then
		// attached.
		try
		{
			HashMap statusMap = getStatusMap(files);
			for (int i = 0; i < files.length; i++)
			{
				SVNStatus status = (SVNStatus) statusMap.get(files[i].getAbsolutePath());
				if (status != null)
				{
					NdRepositoryVersionResultSet rvResultSet = (NdRepositoryVersionResultSet) result
							.get(files[i]);
					SVNLock localLock = null;
					localLock = status.getLocalLock();
					SVNStatusType statusType = status.getContentsStatus();
					SVNStatusType remoteStatusType = status.getRemoteContentsStatus();

					if (localLock != null)
					{
						// check out ...
						if (statusType == SVNStatusType.STATUS_MODIFIED)
						{
							// Locally locked and modified: status 3 when belongsToThisUser accepts
							// the entry at this location, 4 otherwise. Locally locked and normal
							// gives 5; any other contents status leaves the status unchanged.
							rvResultSet
									.setVersionStatus(belongsToThisUser(lookupEntry(rvResultSet
											.getLocation())) ? 3
											: 4);
						}
						else if (statusType == SVNStatusType.STATUS_NORMAL)
						{
							rvResultSet.setVersionStatus(5);
						}
						// While locked, the current and working ids are both the committed
						// revision number, for example "42".
						rvResultSet.setCurrentVersionId(status.getCommittedRevision().getNumber()
								+ "");
						rvResultSet.setWorkingVersionId(rvResultSet.getCurrentVersionId());
					}
					else
					{
						// An unlocked file scheduled for addition gets status 1 or 2, using the
						// same user test; its version ids are not set.
						if (statusType == SVNStatusType.STATUS_ADDED)
						{
							// check-in action
							rvResultSet
									.setVersionStatus(belongsToThisUser(lookupEntry(rvResultSet
											.getLocation())) ? 1
											: 2);
						}
						else
						{
							// working version id ...
							rvResultSet
									.setWorkingVersionId(status.getCommittedRevision().getNumber()
											+ "");
							// For example, committed revision 42 with remote revision 45 and
							// remote contents modified sets the working id to "42", the current id
							// to "45" and the status to 7.
							if (remoteStatusType == SVNStatusType.STATUS_MODIFIED)
							{
								rvResultSet
										.setVersionStatus(7);
								rvResultSet.setCurrentVersionId(status.getRemoteRevision().getNumber()
										+ "");
							}
							else if (remoteStatusType == SVNStatusType.STATUS_DELETED)
							{
								// globally deleted
								if (statusType == SVNStatusType.STATUS_NORMAL)
								{
									rvResultSet
											.setVersionStatus(7);
								}
								// A remote deletion sets status 7 only when the local copy is
								// unchanged, takes the remote revision only when one is reported,
								// and always marks the entry as globally deleted.
								if (status.getRemoteRevision() != null)
								{
									rvResultSet
											.setCurrentVersionId(status.getRemoteRevision()
													.getNumber()
													+ "");
								}
								rvResultSet.setGloballyDeleted(true);
							}
							else
							{
								// With no remote change, status 5 is set and the current id equals
								// the working id.
								rvResultSet
										.setVersionStatus(5);
								rvResultSet.setCurrentVersionId(rvResultSet.getWorkingVersionId());
							}
						}
					}
					// Lock status 1 is the default. It stays 1 when there is no remote lock, even
					// if a local token exists.
					int lockStatus = 1;
					String userId = null;
					Date lockDate = null;
					SVNLock remoteLock = status.getRemoteLock();
					// Same rules as getEntryLockInfos: 2 for local and remote lock together, 3 for
					// a remote lock owned by the current user name, 4 for a remote lock owned by
					// anyone else.
					if (localLock != null && remoteLock != null)
					{
						lockStatus = 2;
						userId = getUser();
						lockDate = localLock.getCreationDate();
					}
					else
					{
						if (remoteLock != null)
						{
							lockDate = remoteLock.getCreationDate();
							userId = remoteLock.getOwner();
							if (getUser().equals(userId))
							{
								lockStatus = 3;
							}
							else
							{
								lockStatus = 4;
							}
						}
					}
					rvResultSet.setEntryLockInfo(new NdDefaultRepositoryEntryLockInfo(lockStatus,
							userId, lockDate, rvResultSet.getLocation()));
				}
			}
		}
		catch (SVNException x)
		{
			verifyConnection();
			throw new NdRepositoryException(x);
		}
	}

	/**
	 * Updates the specified files
	 * 
	 * @param files an array of Java <code>File</code> to process
	 * 
	 * @exception NdRepositoryException if a Subversion configuration error
	 * occurs
	 */
	public void update(File[] files) throws NdRepositoryException
	{
		// Updates each file recursively to HEAD with sticky depth, and rejects unversioned
		// obstructions. During the updates, the event handler collects the repository path of
		// every updated non-directory, non-attribute file. Those paths go to setUpdatedLocation
		// once, after all updates succeed, and only if the list is not empty. If an update fails,
		// earlier updates remain and nothing is reported.
		final ArrayList updateLocationList = new ArrayList();

		ISVNEventHandler updateEventHandler = new ISVNEventHandler()
		{
			public void handleEvent(SVNEvent svnEvent, double progress) throws SVNException
			{
				SVNEvent event = svnEvent;
				if (event.getAction() == SVNEventAction.UPDATE_UPDATE)
				{
					File file = event.getFile();
					if (!file.getName().endsWith(".innovator_attbs") && !file.isDirectory())
					{
						String[] location = getRepositoryPaths(new File[]
						{ file });
						updateLocationList.add(location[0]);
					}
				}
			}

			// Never requests cancellation, so updates always run to the end.
			public void checkCancelled() throws SVNCancelException
			{
			}
		};

		try
		{
			synchronized (svnClientManager)
			{
				for (int i = 0; i < files.length; i++)
				{
					SVNUpdateClient client = svnClientManager.getUpdateClient();
					// The handler is installed on the shared update client and remains set after
					// this method returns.
					client.setEventHandler(updateEventHandler);
					long rev = client.doUpdate(files[i], SVNRevision.HEAD, SVNDepth
							.fromRecurse(true), false, true);

					trace("update: " + files[i].getName() + " to revision: " + rev);
				}
			}
			if (updateLocationList.size() > 0)
			{
				setUpdatedLocation(updateLocationList);
			}
		}
		catch (SVNException x)
		{
			verifyConnection();
			throw new NdRepositoryException(x);
		}
	}

	/**
	 * Updates the specified file
	 * 
	 * @param file an instance of Java <code>File</code> to process
	 * 
	 * @exception NdRepositoryException if a Subversion configuration error
	 * occurs
	 */
	public void updateLocation(File file, boolean recursive) throws NdRepositoryException
	{
		// A directory reported as deleted on the server is handled separately and the method
		// returns; any other path is brought to HEAD after its missing parents, with the requested
		// recursion.
		try
		{
			trace("updateFileLocation: " + file.getPath());
			SVNStatusType remoteStatusType = getRemoteStatusType(file);
			synchronized (svnClientManager)
			{
				// Collects the remotely deleted ancestors and descendants of the directory and
				// updates the first non-deleted ancestor to HEAD with infinite depth. If every
				// collected path's children are known to the server, one event is fired for the
				// last collected path; otherwise an attribute file is created, with one event, for
				// every collected path. A final event is fired for the update root.
				if (file.isDirectory() && remoteStatusType == SVNStatusType.STATUS_DELETED)
				{
					Vector pathsList = new Vector();
					// check for remote deleted dir
					File updateRoot = collectDeletedAncestors(file, pathsList);
					// check for remote deleted children
					collectDeletedChildren(file, pathsList);

					if (allPathsVersioned(pathsList))
					{
						svnClientManager.getUpdateClient().doUpdate(updateRoot, SVNRevision.HEAD,
								SVNDepth.INFINITY, true, true);
						fireEventForLast(updateRoot, pathsList);
					}
					else
					{
						// create entry attributes ...
						svnClientManager.getUpdateClient().doUpdate(updateRoot, SVNRevision.HEAD,
								SVNDepth.INFINITY, true, true);
						createDirectoryAttributeFiles(pathsList);
					}
					fireEvent(updateRoot.getPath(), true, 1);
					return;
				}
			}

			// A missing parent directory is restored first by a non-recursive update, walking
			// upward as far as needed.
			if (!file.getParentFile().exists())
			{
				updateLocation(file.getParentFile(), false);
			}

			synchronized (svnClientManager)
			{
				svnClientManager.getUpdateClient().doUpdate(file, SVNRevision.HEAD,
						SVNDepth.fromRecurse(recursive), true, true);
			}
			// After a directory update, attribute files are created for the directory and any
			// subdirectory that lacks one.
			if (file.isDirectory())
			{
				createDirectoryAttributes(file);
			}
		}
		catch (SVNException x)
		{
			verifyConnection();
			throw new NdRepositoryException(x);
		}
	}

	private void createDirectoryAttributes(File file) throws NdRepositoryException
	{
		Vector unversionedDirs = new Vector();

		// add all subdirectories that are missing a corresponding
		// attribute packet to the vector of unversioned directories.
		collectUnversionedDirectories(file, unversionedDirs);

		// add this directory to the vector if it is missing a corresponding
		// attribute packet.
		File parentDir = file.getParentFile();
		// A directory's attribute packet is a sibling file named "<directory>.innovator_attbs" in
		// its parent.
		File attbFile = new File(parentDir, file.getName() + ".innovator_attbs");
		if (!attbFile.exists())
			unversionedDirs.addElement(file.getAbsolutePath());

		createDirectoryAttributeFiles(unversionedDirs);
	}

	/**
	 * Walks depth first and adds a subdirectory only after its own subdirectories, so deeper paths
	 * come before their parents; admin directories are skipped.
	 */
	private void collectUnversionedDirectories(File dir, Vector unversionedDirs)
	{
		String[] subdirs = dir.list();

		if (subdirs != null && subdirs.length > 0)
		{
			for (int i = 0; i < subdirs.length; ++i)
			{
				File file = new File(dir, subdirs[i]);
				if (file.isDirectory() && !svnAdminDirName.equals(file.getName()))
				{
					collectUnversionedDirectories(file, unversionedDirs);
					File attbFile = new File(dir, file.getName() + ".innovator_attbs");
					if (!attbFile.exists())
						unversionedDirs.addElement(file.getAbsolutePath());
				}
			}
		}
	}

	protected boolean isUpdateEventDriven()
	{
		return true;
	}

	/**
	 * Only works while connected. The version must be a decimal revision number, otherwise the
	 * Long parse throws. The file is read at that revision with HEAD as the peg revision and
	 * keywords expanded, and the bytes are decoded as UTF-8.
	 */
	public String getContentByVersion(File file, String version) throws NdRepositoryException,
			IOException
	{
		if (isServerConnected())
		{
			try
			{
				synchronized (svnClientManager)
				{
					SVNRevision toDateRevision = SVNRevision.create(new Long(version).longValue());
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					svnClientManager.getWCClient().doGetFileContents(file, SVNRevision.HEAD,
							toDateRevision, true, byteArrayOutputStream);
					return new String(byteArrayOutputStream.toByteArray(), "UTF8");
				}
			}
			catch (SVNException x)
			{
				verifyConnection();
				throw new NdRepositoryException(x);
			}
		}
		else
		{
			throw new NdRepositoryException(NdStrings.formatWithOne("ScmServerIsNotConnected",
					getServerUrl()));
		}
	}

	/**
	 * Returns false as soon as a direct child, other than the admin directory, has remote status
	 * NONE or UNKNOWN. A null status matches neither. A null, missing or empty directory gives
	 * true.
	 */
	private boolean allChildrenVersioned(File dir) throws SVNException
	{
		boolean allVersioned = true;
		if (dir != null)
		{
			File[] files = dir.listFiles();
			SVNStatusType statusType = null;
			if (files != null && files.length > 0)
			{
				for (int i = 0; i < files.length; i++)
				{
					File file = files[i];
					if (!file.toString().endsWith(svnAdminDirName))
					{
						statusType = getRemoteStatusType(file);
						if (statusType == SVNStatusType.STATUS_NONE
								|| statusType == SVNStatusType.UNKNOWN)
						{
							return false;
						}
					}
				}
			}
		}
		return allVersioned;
	}

	/**
	 * A null or empty list gives true; otherwise every path must pass allChildrenVersioned, and
	 * the check stops at the first failure.
	 */
	private boolean allPathsVersioned(Vector result) throws SVNException
	{
		boolean allVersioned = true;
		if (result != null && result.size() != 0)
		{
			for (int i = 0; i < result.size(); i++)
			{
				String path = result.elementAt(i).toString();
				File file = new File(path);
				if (!allChildrenVersioned(file))
				{
					allVersioned = false;
					break;
				}
			}
		}
		else
		{
			return true;
		}
		return allVersioned;
	}

	/**
	 * Appends dir in both branches, because inserting at size() is the same as appending, and
	 * climbs while the parent is reported deleted. It returns the first ancestor that is not
	 * deleted: for deleted /w/a/b and /w/a under /w, the list gets [/w/a/b, /w/a] and /w is
	 * returned. A directory without a parent returns itself.
	 */
	private File collectDeletedAncestors(File dir, Vector pathsList) throws SVNException
	{
		File newDir = dir;
		if (pathsList.isEmpty())
		{
			pathsList.addElement(dir.getAbsolutePath());
		}
		else
		{
			pathsList.insertElementAt(dir.getAbsolutePath(), pathsList.size());
		}
		if (dir.getParentFile() != null)
		{
			File parent = dir.getParentFile();
			SVNStatusType parentStatusType = getRemoteStatusType(parent);
			if (parentStatusType == SVNStatusType.STATUS_DELETED)
			{
				parent = collectDeletedAncestors(parent, pathsList);
			}
			newDir = parent;
		}
		return newDir;
	}

	/**
	 * Each remotely deleted subdirectory is inserted at the front before its own subdirectories
	 * are searched. Deeper paths therefore precede their parents: a deleted c containing a deleted
	 * d yields [d, c, ...].
	 */
	private void collectDeletedChildren(File dir, Vector pathsList) throws SVNException
	{
		if (dir != null)
		{
			String[] subdirs = dir.list();

			SVNStatusType statusType = null;
			if (subdirs != null && subdirs.length > 0)
			{
				for (int i = 0; i < subdirs.length; ++i)
				{
					File file = new File(dir, subdirs[i]);
					if (file.isDirectory())
					{
						statusType = getRemoteStatusType(file);
						if (statusType == SVNStatusType.STATUS_DELETED)
						{
							pathsList.insertElementAt(file.getAbsolutePath(), 0);
							collectDeletedChildren(file, pathsList);
						}
					}
				}
			}
		}
	}

	/**
	 * Creates the attribute file for each path in list order, owned by the current user's name,
	 * and fires one event per path.
	 */
	private void createDirectoryAttributeFiles(Vector result) throws NdRepositoryException
	{
		if (result != null && result.size() > 0)
		{
			for (int i = 0; i < result.size(); i++)
			{
				String path = result.elementAt(i).toString();
				NdScmSupport.createNewDirectoryAttributeFile(getRepository(), path, getUser()
						.toString());
				fireEvent(path, true, 1);
			}
		}
	}

	/**
	 * Fires a single event, and only for the last path. For lists built by updateLocation, that is
	 * the topmost deleted ancestor. A null or empty list fires nothing.
	 */
	private void fireEventForLast(File dir, Vector result)
	{
		if (result != null && result.size() >= 1)
		{
			for (int i = 0; i < result.size(); i++)
			{
				if (i == result.size() - 1)
					fireEvent(result.get(i).toString(), true, 1);
			}
		}
		else
		{
			return;
		}
	}
}
