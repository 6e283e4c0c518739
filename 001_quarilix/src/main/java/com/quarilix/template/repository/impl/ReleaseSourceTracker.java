/*
 * Reads the release-tracking values recorded on a released template project or entry, and uses
 * them to find the template's source project, source entry and instance filter. The constructor
 * refuses unreleased projects. It then fills two maps: one from the source reference element, and
 * for directories with no such element, from entry attributes. getSourceProject first settles a
 * connection context: the project's own, a workspace found by name, or a connection built from a
 * parsed access string. It then looks up the recorded location and moves to the recorded version,
 * while getSourceEntry and getFilter look up their targets inside that source project. Every
 * result is cached in a field, so credentials must be set before the first call that opens a
 * remote connection.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdCredentialsProvider;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdUserPasswordCredentials;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.base.NdWorkspaceConnectionManager;
import com.quarilix.repository.config.NdRepositoryEncryptionManagerFactory;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromReleaseSourceInfo;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.NdRomVersioningDirectory;
import com.quarilix.template.repository.NdRomVersioningEntrySet;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.crypto.NdEncryptionCipherFactory;
import com.quarilix.util.crypto.NdEncryptionManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * ReleaseSourceTracker looks at the valued headers attached to some template
 * project or entry to determine the original release source information.
 *  
 */
public class ReleaseSourceTracker implements NdPromReleaseSourceInfo
{
	/**
	 * Header names read for the project; they are also the keys of projectInfoValues, where
	 * repositoryNameVH and repositoryAccessVH choose the connection and filterVH locates the
	 * filter.
	 */
	private static final String[] projectInfoKeys =
	{
		"locationVH",
		"versionVH",
		"releaseDateVH",
		"repositoryNameVH",
		"repositoryAccessVH",
		"filterVH"
	};

	/**
	 * Header names read for an entry; their order matters because loadEntryInfo pairs attribute i
	 * with key i.
	 */
	private static final String[] entryInfoKeys =
	{
		"locationVH",
		"versionVH",
		"releaseDateVH"
	};

	/**
	 * Holds only the headers that had a non-null value, so an absent header reads back as null.
	 */
	private Hashtable projectInfoValues;
	/**
	 * Stays empty when the tracker was built for a project rather than an entry.
	 */
	private Hashtable entryInfoValues;
	/**
	 * Stays null until storeCredentials runs. When set, it holds whichever of the username and the
	 * password were non-null, under the repository connection argument names.
	 */
	private Hashtable credentialsArgs;
	/**
	 * The project that owns the tracked entry; its connection context counts as the current
	 * repository when deciding whether a release is local.
	 */
	private NdPromProject project;
	/**
	 * Cache for getSourceEntry; a null result is not remembered, so the lookup runs again on the
	 * next call.
	 */
	private NdPromEntry sourceEntry;
	/**
	 * Cache for getSourceProject, refilled on each call while it is still null.
	 */
	private NdPromProject sourceProject;
	/**
	 * Cache for getFilter, refilled on each call while it is still null.
	 */
	private NdPromInstance filter;
	/**
	 * Cached once resolved, so later credential changes do not affect the connection already
	 * chosen.
	 */
	private NdRomConnectionContext connectionContext;
	/**
	 * Passed to the connection manager only when connecting through parsed connection arguments;
	 * it is null unless setCredentialsProvider was called.
	 */
	private NdCredentialsProvider credentialsProvider;

	/**
	 * Walks project, ROM entry, workspace and repository connection in turn, returning null as
	 * soon as a link is missing; the result is handed to NdRomFactory when building workspace
	 * connections.
	 */
	private NdClassLoadingContext classLoadingContext ()
	{
		NdClassLoadingContext classLoadingContext = null;
		NdRomEntry remoteObjectEntry = project.getRomEntry ();
		if (remoteObjectEntry != null)
		{
			NdWorkspace workspace = remoteObjectEntry.getWorkspace ();
			if (workspace != null)
			{
				NdRepositoryConnection repositoryConnection = workspace.getRepositoryConnection ();
				if (repositoryConnection != null)
					classLoadingContext = repositoryConnection.getClassLoadingContext ();
			}
		}
		return classLoadingContext;
	}

	/**
	 * Directories and plain entries both take their owning project, while a project is used
	 * directly.
	 */
	public ReleaseSourceTracker (NdPromEntry promEntry) throws NdRomException
	{
		super ();

		if (promEntry instanceof NdPromDirectory)
		{
			project = promEntry.getProject ();
		}
		else if (promEntry instanceof NdPromProject)
		{
			project = (NdPromProject) promEntry;
		}
		else
		{
			project = promEntry.getProject ();
		}

		// Only the first returned attribute is checked.
		NdRepositoryEntryAttribute[] attrs = project.getEntryAttributes (new String[]{"isReleased"});

		// The comparison is case-sensitive, so a value of "TRUE" also counts as unreleased and the
		// constructor throws.
		if (attrs.length == 0 || !"true".equals (attrs[0].getAttbValue ()))
		{
			throw new NdRomException (NdStrings.getString("CannotGenerateTrackingIfUnreleased"));
		}

		// The maps are created only after the release check passes.
		projectInfoValues = new Hashtable ();
		entryInfoValues = new Hashtable ();

		// A project loads only project headers, while any other entry loads its own headers and
		// then its project's.
		if (promEntry instanceof NdPromProject)
		{
			loadProjectInfo ((NdPromProject) promEntry);
		}
		else
		{
			loadEntryInfo (promEntry);
		}
	}

	/**
	 * Prefixes each name while keeping order and length, for example "versionVH" becomes
	 * "managementProperty.Source Reference.versionVH".
	 */
	private String[] toSourceReferenceKeys (String[] names)
	{
		String[] keys = new String[names.length];

		for (int i = 0; i < names.length; i++)
		{
			keys[i] = "managementProperty.Source Reference." + names[i];
		}

		return keys;
	}

	/**
	 * Prefers values from the source reference element; only a directory without that element
	 * falls back to stored entry attributes.
	 */
	private void loadEntryInfo (NdPromEntry promEntry)
	{
		NdInstantiationElement sourceRefElement = NdPromReleaseTrackingUtil.findSourceReferenceElement (promEntry);

		if (sourceRefElement != null)
		{
			String value;

			for (int i = 0; i < entryInfoKeys.length; i++)
			{
				value = NdPromReleaseTrackingUtil.getValuedChildValue (sourceRefElement, entryInfoKeys[i]);
				if (value != null)
					entryInfoValues.put (entryInfoKeys[i], value);
			}
		}

		else if (promEntry instanceof NdPromDirectory)
		{
			try
			{
				String[] keys = toSourceReferenceKeys (entryInfoKeys);
				// The loop reads attrs by the same index as keys, so the result must line up with
				// the requested key order.
				NdRepositoryEntryAttribute[] attrs = promEntry.getEntryAttributes (keys);
				String value;

				for (int i = 0; i < keys.length; i++)
				{
					value = attrs[i].getAttbValue ();
					if (value != null)
						entryInfoValues.put (entryInfoKeys[i], value);
				}
			}
			catch (NdRomException dx)
			{
				// An attribute read failure is swallowed and the entry headers stay as far as they
				// were filled; the stack trace is printed only in debug mode.
				if (NdSystemProperties.isDebugModeEnabled ())
					dx.printStackTrace ();
			}
		}

		// Project headers are loaded on every path, since source lookups need the project's
		// location and connection values.
		loadProjectInfo (promEntry.getProject ());
	}

	/**
	 * Stores a header only when the element yields a non-null value for it.
	 */
	private void loadProjectInfo (NdPromProject promProject)
	{
		NdInstantiationElement sourceRefElement = NdPromReleaseTrackingUtil.findSourceReferenceElement (promProject);

		String value;
		for (int i = 0; i < projectInfoKeys.length; i++)
		{
			value = NdPromReleaseTrackingUtil.getValuedChildValue (sourceRefElement, projectInfoKeys[i]);
			if (value != null)
				projectInfoValues.put (projectInfoKeys[i], value);
		}
	}

	/**
	 * Builds the project through the given context's factory, so it is bound to that connection.
	 */
	private NdPromProject createProject (NdRomConnectionContext connectionCtx, NdRomProject romProject) throws NdRomException
	{
		return connectionCtx.getProjectFactory().createProject (romProject);
	}

	/**
	 * Resolves locationVH from the root of the given connection and returns null when nothing is
	 * found there.
	 */
	private NdPromProject lookupSourceProject (NdRomConnectionContext connectionCtx) throws NdRomException
	{
		NdLocation location = NdLocationFactory.createLocation (getProjectInfoValue ("locationVH"));
		NdRomEntry projEntry = connectionCtx.getRoot().lookupEntry (location);
		return (projEntry != null) ? createProject (connectionCtx, (NdRomProject) projEntry) : null;
	}

	/**
	 * Returns null when no workspace connection has that name; otherwise it connects immediately
	 * and returns the new context.
	 */
	private NdRomConnectionContext connectByWorkspaceName (String workspaceName, NdWorkspaceConnectionManager workspaceConnManager)  throws NdRomException
	{
		NdRomConnectionContext connCtx = null;
		NdWorkspaceConnection workspaceConn = NdRomFactory.newWorkspaceConnectionByName (workspaceName, classLoadingContext ());
		if (workspaceConn != null)
		{
			NdRomConnectionManager connManager = NdRomFactory.newRepositoryConnectionManager (workspaceConnManager.getImplementationWorkspaceConnection (workspaceConn));
			connManager.connect ();
			connCtx = connManager.getConnectionContext ();
		}
		return connCtx;
	}


	/**
	 * Builds a workspace connection from parsed arguments, connects with the configured
	 * credentials provider and returns the resulting context.
	 */
	private NdRomConnectionContext connectWithConnectionArgs (Hashtable connectionArgs, NdWorkspaceConnectionManager workspaceConnManager)  throws NdRomException
	{
		NdWorkspaceConnection workspaceConnection =
			workspaceConnManager.getImplementationWorkspaceConnection (NdRomFactory.newWorkspaceConnection (connectionArgs, classLoadingContext()));

		// User/password credentials without an encryption manager get the default repository
		// encryption manager before connecting; a factory failure is rethrown as NdRomException.
		if (workspaceConnection.getCredentials () instanceof NdUserPasswordCredentials &&
			((NdUserPasswordCredentials) workspaceConnection.getCredentials ()).getEncryptionManager () == null)
		{
			NdRepositoryEncryptionManagerFactory encryptionManagerFactory = new NdRepositoryEncryptionManagerFactory ("com.quarilix.repository.base.NdDefaultRepositoryEncryptionManager");
			NdEncryptionManager encryptionManager = null;
			try
			{
				encryptionManager = encryptionManagerFactory.newRepositoryEncryptionManager (new NdEncryptionCipherFactory ());
			}
			catch (NdRepositoryException repEx)
			{
				throw new NdRomException (repEx);
			}
			((NdUserPasswordCredentials) workspaceConnection.getCredentials ()).setEncryptionManager (encryptionManager);
		}

		NdRomConnectionManager connManager = NdRomFactory.newRepositoryConnectionManager (workspaceConnection, credentialsProvider, true);
		connManager.connect ();
		return connManager.getConnectionContext ();
	}


	/**
	 * A null access string yields null. When the parsed arguments match the project's own
	 * connection, or that connection has no arguments, the existing context is reused and no new
	 * connection opens.
	 */
	private NdRomConnectionContext connectByConnectionString (String connectionString, NdWorkspaceConnectionManager workspaceConnManager)  throws NdRomException
	{
		NdRomConnectionContext connCtx = null;

		if (connectionString != null)
		{
			Hashtable connectionArgs = parseConnectionArgs (connectionString);
			Hashtable thisConnectionArgs = project.getRomConnectionContext().getRepositoryConnection().getConnectionArgs ();
			if (connectionArgs == null || thisConnectionArgs == null || argsEqual (connectionArgs, thisConnectionArgs))
			{
				connCtx = project.getRomConnectionContext();
			}
			else
			{
				// Stored credentials fill in only when the string carries no username. Whichever
				// of username and password were stored are copied together.
				if (credentialsArgs != null && connectionArgs.get ("com_quarilix_repository_username") == null)
				{
					connectionArgs.putAll (credentialsArgs);
				}
				connCtx = connectWithConnectionArgs (connectionArgs, workspaceConnManager);
			}
		}

		return connCtx;
	}

	/**
	 * Equal when both maps have the same size and every key of args1 maps to an equal value in
	 * args2, stopping at the first mismatch. Two empty maps are equal.
	 */
	private boolean argsEqual (Hashtable args1, Hashtable args2)
	{
		boolean equal = false;

		if (args1.size () == args2.size())
		{
			equal = true;
			Enumeration keys = args1.keys ();
			for (String key; keys.hasMoreElements () && equal;)
			{
				key = (String) keys.nextElement ();
				// Example: {a=1,b=2} against {a=1,c=2} gives the same size, but for key b
				// "2".equals(null) is false, so the result is false.
				equal = args1.get (key).equals (args2.get (key));
			}
		}

		return equal;
	}

	/**
	 * Splits the string into lines, then splits each line on '|' characters and keeps the first
	 * two tokens as key and value. Example: "host||server1\nport" gives {host=server1}, and port
	 * is dropped for lacking a value.
	 */
	private Hashtable parseConnectionArgs (String connString)
	{
		Hashtable properties = null;

		if (connString != null)
		{
			StringTokenizer entryTokens = new StringTokenizer (connString, "\n");
			properties = new Hashtable (entryTokens.countTokens ());

			String keyValueString;
			StringTokenizer funnyTokenized;

			while (entryTokens.hasMoreTokens ()) // e.g., "invalueCredentials||false"
			{
				keyValueString = entryTokens.nextToken ();

				// StringTokenizer treats "||" as a set of delimiter characters, so single and
				// double bars split alike; "p||a|b" yields value "a".
				funnyTokenized = new StringTokenizer (keyValueString, "||");
				int tokenCount = funnyTokenized.countTokens ();

				// collect key and value for this collection
				String key = null;
				String value = null;

				if (tokenCount >= 1)
				{
					key = funnyTokenized.nextToken ();
				}

				if (tokenCount >= 2)
				{
					value = funnyTokenized.nextToken ();
				}

				// Lines with only a key are skipped, and tokens after the second are ignored.
				if (key != null && value != null)
				{
					properties.put (key, value);
				}
			}
		}

		return properties;
	}

	/**
	 * With no repository name, the access string decides. With a name matching the current
	 * repository, or with no current name and no access string, the project's own context is used.
	 * Otherwise the named workspace is tried first, and the access string is the fallback.
	 */
	private NdRomConnectionContext resolveConnectionContext (NdWorkspaceConnectionManager workspaceConnManager)  throws NdRomException
	{
		NdRomConnectionContext connCtx = null;
		String repositoryName = getProjectInfoValue ("repositoryNameVH");
		String repositoryAccess = getProjectInfoValue ("repositoryAccessVH");

		// An empty name is treated the same as a missing one.
		if (repositoryName == null || repositoryName.length () == 0)
		{
			connCtx = connectByConnectionString (repositoryAccess, workspaceConnManager);
		}
		else
		{
			String currentRepositoryName = currentRepositoryName ();

			if ((currentRepositoryName == null && (repositoryAccess == null || repositoryAccess.length () == 0)) || repositoryName.equals (currentRepositoryName))
			{
				connCtx = project.getRomConnectionContext();
			}
			else
			{
				try
				{
					// A failure or a null result from the named workspace falls back to the
					// connection string below.
					connCtx = connectByWorkspaceName (repositoryName, workspaceConnManager);
				}
				catch (NdRomException dx)
				{
					connCtx = connectByConnectionString (repositoryAccess, workspaceConnManager);
				}
				if (connCtx == null)
					connCtx = connectByConnectionString (repositoryAccess, workspaceConnManager);
			}
		}

		return connCtx;
	}

	/**
	 * Name of the repository connection behind the project's own context, compared with the
	 * recorded repositoryNameVH.
	 */
	private String currentRepositoryName ()
	{
		return project.getRomConnectionContext().getRepositoryConnection().getName ();
	}

	/**
	 * Resolved once and cached in connectionContext.
	 */
	private NdRomConnectionContext getSourceConnectionContext () throws NdRomException
	{
		if (connectionContext == null)
		{
			// Local releases reuse the project's own context; remote ones resolve through the
			// project's workspace connection manager.
			if (isLocalRelease ())
			{
				connectionContext = project.getRomConnectionContext();
			}
			else
			{
				connectionContext = resolveConnectionContext (project.getRomConnectionContext().getWorkspace().getWorkspaceConnectionManager ());
			}
		}
		return connectionContext;
	}

	/**
	 * Returns the entry itself when it already has the requested version. Otherwise it asks the
	 * parent, or the ROM root when there is no parent, for that version and throws when none
	 * matches.
	 */
	private NdRomEntry resolveVersionedEntry (NdPromEntry promEntry, String versionId) throws NdRomException
	{
		NdRomEntry romEntry = null;

		NdRomDirectory parentCollection = promEntry.getParentDirectory ();

		// Entries without a parent directory are versioned through the ROM root.
		if (parentCollection == null)
			parentCollection = promEntry.getRomRoot ();

		if (versionId.equals (promEntry.getVersionId ()))
		{
			romEntry = promEntry;
		}
		else if (parentCollection instanceof NdRomVersioningDirectory)
		{
			NdRomVersioningEntrySet vEntries = new NdRomVersioningEntrySet (parentCollection, false, new NdRomEntry[]{promEntry}, new String[]{versionId});
			NdRomEntry[] matchingEntries = ((NdRomVersioningDirectory) parentCollection).getEntriesByVersion (vEntries);
			// Only the first matching entry is used.
			if (matchingEntries.length <= 0)
			{
				throw new NdRomException (NdStrings.formatString2 ("CannotOpenVersionedEntry", versionId, promEntry.getDisplayName()));
			}
			romEntry = matchingEntries[0];
		}
		else
		{
			throw new NdRomException (NdStrings.formatString2 ("CannotOpenVersionedEntry", versionId, promEntry.getDisplayName()));
		}

		return romEntry;
	}

	/**
	 * Returns null when there is no location header or no source project. When a version is
	 * recorded, the entry found is replaced by that version, or by null if the versioned entry is
	 * not an NdPromEntry.
	 */
	private NdPromEntry lookupSourceEntry () throws NdRomException
	{
		NdPromEntry promEntry = null;
		String locationStr = getEntryInfoValue ("locationVH");
		if (locationStr != null && locationStr.length () > 0)
		{
			NdLocation location = NdLocationFactory.createLocation (locationStr, true);
			if (getSourceProject () != null)
				promEntry = getSourceProject ().lookupEntryByAbsoluteLocation (location);

			String versionId = getEntryInfoValue ("versionVH");
			// Without a versionVH header, the entry found at the location is returned unversioned.
			if (versionId != null && promEntry != null)
			{
				NdRomEntry romEntry = resolveVersionedEntry (promEntry, versionId);
				if (romEntry instanceof NdPromEntry)
				{
					promEntry = (NdPromEntry) romEntry;
				}
				else
				{
					promEntry = null;
				}
			}
		}

		return promEntry;
	}

	/**
	 * Reads filterVH, looks it up in the source project and returns the item's content only if
	 * that content is an NdPromInstance; otherwise it returns null.
	 */
	private NdPromInstance lookupFilter () throws NdRomException
	{
		NdPromInstance promInstance = null;
		String filterStr = getProjectInfoValue ("filterVH");
		if (filterStr != null && filterStr.length () > 0)
		{
			NdLocation location = null;
			// A path without a leading "/" is rebuilt from its components into a location, while
			// an absolute path is used directly.
			if (!filterStr.startsWith ("/"))
			{
				location = NdLocationFactory.createLocation (NdLocationFactory.createLocation (filterStr, true).getComponents (), true);
			}
			else
			{
				location = NdLocationFactory.createLocation (filterStr, true);
			}
			NdPromItem promItem = null;
			if (getSourceProject () != null)
				promItem = (NdPromItem) getSourceProject().lookupEntryByAbsoluteLocation (location);
			// Items whose content is not an NdPromInstance yield no filter.
			if (promItem != null && promItem.getItemContent () instanceof NdPromInstance)
			{
				promInstance = (NdPromInstance) promItem.getItemContent ();
			}
		}

		return promInstance;
	}

	/**
	 * Replaces any earlier stored credentials whenever at least one value is given.
	 */
	private void storeCredentials (String username, String password)
	{
		// Only the values that are non-null are stored.
		if (username != null || password != null)
		{
			credentialsArgs = new Hashtable ();
			if (username != null)
				credentialsArgs.put ("com_quarilix_repository_username", username);
			if (password != null)
				credentialsArgs.put ("com_quarilix_repository_password", password);
		}
	}

	/**
	 * Returns a boolean indicating whether or not the template was
	 * released from the local repository.
	 */
	public boolean isLocalRelease () throws NdRomException
	{
		String repositoryName = getProjectInfoValue ("repositoryNameVH");
		String repositoryAccess = getProjectInfoValue ("repositoryAccessVH");
		boolean isLocal = false;

		// Local when: no name and no access string; no name and access arguments matching the
		// current connection; a name equal to the current repository's; or no current name and no
		// access string. For example, recorded "repoA" against current "repoB" is not local.
		if (repositoryName == null || repositoryName.length () == 0)
		{
			if (repositoryAccess == null || repositoryAccess.length () == 0)
			{
				isLocal = true;
			}
			else
			{
				Hashtable connectionArgs = parseConnectionArgs (repositoryAccess);
				Hashtable thisConnectionArgs = project.getRomConnectionContext().getRepositoryConnection().getConnectionArgs ();
				// A null current argument map also counts as local.
				if (connectionArgs == null || thisConnectionArgs == null || argsEqual (connectionArgs, thisConnectionArgs))
				{
					isLocal = true;
				}

			}
		}
		else
		{
			String currentRepositoryName = currentRepositoryName ();
			// Uses the same test as resolveConnectionContext, so both agree on which repository is
			// current.
			if ((currentRepositoryName == null && (repositoryAccess == null || repositoryAccess.length () == 0)) || repositoryName.equals (currentRepositoryName))
				isLocal = true;
		}

		return isLocal;
	}

	/**
	 * Returns the project source.  This could be a locally released template,
	 * a local version of the template, or a template in another repository.
	 * Null if the source could not be found.
	 */
	public NdPromProject getSourceProject () throws NdRomException
	{
		// Looking up the project may open a remote connection through getSourceConnectionContext.
		if (sourceProject == null)
		{
			NdPromProject promProject = lookupSourceProject (getSourceConnectionContext ());
			String versionId = getProjectInfoValue ("versionVH");
			// A missing or empty version header leaves the project found at the location
			// unversioned.
			if (promProject != null && versionId != null && versionId.length () > 0)
			{
				NdRomEntry romEntry = resolveVersionedEntry (promProject, versionId);
				if (romEntry instanceof NdPromProject)
				{
					sourceProject = (NdPromProject) romEntry;
				}
				else if (romEntry instanceof NdRomProject)
				{
					// A versioned plain ROM project is wrapped through the source context's
					// factory; any other kind of entry makes the lookup throw.
					sourceProject = createProject (getSourceConnectionContext (), (NdRomProject) romEntry);
				}
				else
				{
					throw new NdRomException (NdStrings.formatString2 ("CannotOpenVersionedProject", versionId, promProject.getDisplayName()));
				}
			}
			else
			{
				sourceProject = promProject;
			}
		}

		return sourceProject;
	}

	/**
	 * Returns the entry source.  This could be a locally released item or
	 * directory, a local version, or a release from another repository.
	 * Null if the source could not be found.
	 */
	public NdPromEntry getSourceEntry () throws NdRomException
	{
		// A null lookup result is retried on the next call.
		if (sourceEntry == null)
		{
			sourceEntry = lookupSourceEntry ();
		}
		return sourceEntry;
	}

	/**
	 * Returns the instance filter for the template's source.  Only
	 * applicable to templates not created locally.
	 */
	public NdPromInstance getFilter () throws NdRomException
	{
		// A null lookup result is retried on the next call.
		if (filter == null)
		{
			filter = lookupFilter ();
		}
		return filter;
	}

	/**
	 * Returns the valued header value corresponding to the provided key.
	 */
	public String getProjectInfoValue (String key) throws NdRomException
	{
		// Returns null for any header that was absent or had no value.
		return (String) projectInfoValues.get (key);
	}

	/**
	 * Returns the valued header value corresponding to the provided key.
	 */
	public String getEntryInfoValue (String key) throws NdRomException
	{
		// Always null for a tracker built from a project, since entry headers are then never
		// loaded.
		return (String) entryInfoValues.get (key);
	}

	/**
	 * Takes effect only if set before the first remote connection, because the connection context
	 * is cached.
	 */
	public void setCredentialsProvider (NdCredentialsProvider credentialsProvider)
	{
		this.credentialsProvider = credentialsProvider;
	}

	/**
	 * Copies the username and password of the given context's workspace; when both are null, any
	 * credentials already stored are kept. Stored values fill in only for connection strings that
	 * carry no username.
	 */
	public void setSourceCredentialsFromConnection (NdRomConnectionContext romConnectionContext)
	{
		NdWorkspace workspace = romConnectionContext.getWorkspace ();
		String username = NdRepositorySupport.getRepositoryUsername (workspace);
		String password = NdRepositorySupport.getRepositoryPassword (workspace);

		if (username != null || password != null)
			storeCredentials (username, password);
	}
}
