/*
 * Wraps a repository directory as a node in a tree of directory objects, each holding the
 * repository, the wrapped directory and the parent node it was opened from. Subdirectories are
 * opened one name at a time through lookupDirectory, which turns checked repository failures and
 * missing or non-directory entries into NdRepositoryRuntimeException. The parent chain gives
 * getRepositoryPath, which update passes to the workspace version manager. Status queries gather
 * the directory, and optionally every entry below it, into one array for the version manager and
 * convert the answers to status result sets.
 */
package com.quarilix.template.deploy;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdWorkspaceVersionManager;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdRepositoryVersionStatusResultSet;

import java.util.StringTokenizer;
import java.util.Vector;

public class InnovatorDirectory implements NdInnovatorRepositoryDirectory
{
	/**
	 * A null parent marks the top of the chain that getRepositoryPath walks; lookupDirectory
	 * always passes the directory it opened from.
	 */
	InnovatorDirectory(final NdInnovatorRepository repository,
					   final InnovatorDirectory parent,
					   final NdRepositoryDirectory directory)
	{
		this.repository = repository;
		this.parent = parent;
		this.directory = directory;
	}


	NdRepositoryDirectory getDirectory()
	{
		return directory;
	}


	InnovatorDirectory getParent()
	{
		return parent;
	}


	/**
	 * Opens name directly under dir, sharing dir's repository and making dir the new node's
	 * parent.
	 */
	static InnovatorDirectory openSubDirectory(final InnovatorDirectory dir, final String name)
	{
		return lookupDirectory(dir.repository, dir.directory, dir, name);
	}


	static InnovatorDirectory lookupDirectory(final NdInnovatorRepository repository, final NdRepositoryDirectory directory, final InnovatorDirectory parentDir, final String name)
	{
		NdRepositoryEntry entry;
		try
		{
			// The checked exception is rethrown wrapped, so the public lookup methods declare no
			// checked exceptions.
			entry = directory.lookupRepositoryEntry(name);
		}
		catch (NdRepositoryException e)
		{
			throw new NdRepositoryRuntimeException(e);
		}

		// Both failures name the entry and the directory it was looked up in, so parentDir is
		// dereferenced here and must not be null.
		if (entry == null)
		{
			throw new NdRepositoryRuntimeException(NdStrings.formatWithTwo("NoSuchDirectory", name, parentDir.getName()));
		}
		else if (!(entry instanceof NdRepositoryDirectory))
		{
			throw new NdRepositoryRuntimeException(NdStrings.formatWithTwo("NotDirectory", name, parentDir.getName()));
		}

		final NdRepositoryDirectory subDirectory = (NdRepositoryDirectory) entry;

		return new InnovatorDirectory(repository, parentDir, subDirectory);
	}


	public NdInnovatorRepositoryDirectoryList getSubDirectories()
	{
		return new NdInnovatorRepositoryDirectoryList(repository, this);
	}


	public NdInnovatorRepositoryDirectory getSubDirectory(final String name)
	{
		return getSubDirectoryByNameComponents(new String[]{name});
	}


	public NdInnovatorRepositoryDirectory getSubDirectoryByCompositeName(final String name, final char separator)
	{
		final Vector vector = new Vector();
		// StringTokenizer skips empty tokens, so with '/' the name "/a//b/" yields a and b; a name
		// made only of separators yields no components and is rejected by
		// getSubDirectoryByNameComponents.
		final StringTokenizer tokenizer = new StringTokenizer(name, new String(new char[]{separator}));
		while (tokenizer.hasMoreTokens())
		{
			vector.addElement(tokenizer.nextToken());
		}

		final String[] nameComponents = new String[vector.size()];
		vector.copyInto(nameComponents);

		return getSubDirectoryByNameComponents(nameComponents);
	}


	public NdInnovatorRepositoryDirectory getSubDirectoryByNameComponents(final String[] nameComponents)
	{
		if (nameComponents == null)
		{
			throw new IllegalArgumentException(NdStrings.getString("SubDirectoryNameComponentsNull"));
		}

		if (nameComponents.length < 1)
		{
			throw new IllegalArgumentException(NdStrings.getString("SubDirectoryNameComponentsZeroLength"));
		}

		// Walks down one level per component, each new node parented by the previous one, so
		// {"a","b"} opens a under this and then b under a; a missing level throws and nothing is
		// returned.
		InnovatorDirectory current = this;
		for (int i = 0; i < nameComponents.length; i++)
		{
			current = openSubDirectory(current, nameComponents[i]);
		}

		return current;
	}


	public NdRootInstanceEntryList getRootInstanceEntries()
	{
		return new NdRootInstanceEntryList(repository, directory);
	}


	public String getName()
	{
		try
		{
			return directory.getName();
		}
		catch (NdRepositoryException e)
		{
			throw new NdRepositoryRuntimeException(e);
		}
	}


	public String getRepositoryPath()
	{
		// Names are collected from this directory upward through the parent links until a node
		// without a parent is reached.
		final Vector vector = new Vector();

		try
		{
			vector.addElement(directory.getName());
		}
		catch (NdRepositoryException e)
		{
			throw new NdRepositoryRuntimeException(e);
		}

		InnovatorDirectory ancestor;
		ancestor = parent;
		while (ancestor != null)
		{
			try
			{
				vector.addElement(ancestor.getDirectory().getName());
			}
			catch (NdRepositoryException e)
			{
				throw new NdRepositoryRuntimeException(e);
			}

			ancestor = ancestor.getParent();
		}

		// Appended in reverse so the root comes first: for root r, child a and grandchild b
		// the list holds b, a, r and the path becomes r/a/b.
		final String[] components = new String[vector.size()];
		for (int i = vector.size() - 1; i >= 0; i--)
		{
			components[vector.size() - 1 - i] = (String) vector.elementAt(i);
		}

		return NdLocationFactory.createLocation(components, false).toString();
	}


	public NdRepositoryVersionStatusResultSet[] getStatusInfos(final boolean recursive)
	{
		// One result per collected entry, converted element by element, so the order and length
		// match statusInfos.
		final NdRepositoryVersionResultSet[] results = statusInfos(recursive);
		final NdRepositoryVersionStatusResultSet[] statusInfos = new NdRepositoryVersionStatusResultSet[results.length];
		for (int i = 0; i < results.length; i++)
		{
			statusInfos[i] = toStatusResultSet(results[i]);
		}
		return statusInfos;
	}


	/**
	 * The status infos of the entries whose working copy needs an update.
	 */
	public NdRepositoryVersionStatusResultSet[] getOutdatedStatusInfos(final boolean recursive)
	{
		final NdRepositoryVersionStatusResultSet[] all = getStatusInfos(recursive);
		final Vector outdated = new Vector();
		// Keeps the order of getStatusInfos; the result is an empty array, not null, when no entry
		// needs an update.
		for (int i = 0; i < all.length; i++)
		{
			if (all[i].getVersionStatus() == NdRepositoryVersionResultSet.NEEDS_UPDATE)
			{
				outdated.addElement(all[i]);
			}
		}
		final NdRepositoryVersionStatusResultSet[] result = new NdRepositoryVersionStatusResultSet[outdated.size()];
		outdated.copyInto(result);
		return result;
	}


	public NdRepositoryVersionResultSet[] update(final boolean recursive)
	{
		// Fails before touching the workspace when there is no version manager.
		final NdWorkspaceVersionManager versionManager = versionManager();
		try
		{
			versionManager.update(NdLocationFactory.createLocation(getRepositoryPath()), recursive);
		}
		catch (NdRepositoryException e)
		{
			throw new NdRepositoryRuntimeException(e);
		}
		// Status is read again after the update call returns, over the same set of entries.
		return statusInfos(recursive);
	}


	/**
	 * Versioning goes through the version manager of the workspace the template manager is
	 * connected to; without one the calls throw rather than return an empty result.
	 */
	private NdWorkspaceVersionManager versionManager()
	{
		final NdWorkspaceVersionManager versionManager = repository.getRepositoryVersionManager();
		if (versionManager == null)
		{
			throw new NdRepositoryRuntimeException(NdStrings.getString("VersioningNotSupported"));
		}
		return versionManager;
	}


	/**
	 * The directory itself, and with recursive its entries below it, asked in one call.
	 */
	private NdRepositoryVersionResultSet[] statusInfos(final boolean recursive)
	{
		final NdWorkspaceVersionManager versionManager = versionManager();
		try
		{
			final Vector entries = new Vector();
			// Entry order is this directory first, then, with recursive, every entry beneath it.
			collectEntries(directory, recursive, entries);
			final NdRepositoryEntry[] array = new NdRepositoryEntry[entries.size()];
			entries.copyInto(array);
			final NdRepositoryVersionResultSet[] results = versionManager.getStatusInfos(array);
			// A null answer from the version manager becomes an empty array, so callers can loop
			// over it without a check.
			return results == null ? new NdRepositoryVersionResultSet[0] : results;
		}
		catch (NdRepositoryException e)
		{
			throw new NdRepositoryRuntimeException(e);
		}
	}


	private static void collectEntries(final NdRepositoryDirectory dir, final boolean recursive, final Vector entries)
		throws NdRepositoryException
	{
		// Pre-order: a directory is added before its contents, so for D holding file f and
		// subdirectory S with file g the list is D, f, S, g when the children come in that order.
		entries.addElement(dir);
		if (!recursive)
		{
			return;
		}
		final NdRepositoryEntry[] children = dir.getRepositoryEntries();
		// A null child array is treated as empty.
		for (int i = 0; children != null && i < children.length; i++)
		{
			if (children[i] instanceof NdRepositoryDirectory)
			{
				// Once recursion has started, nested directories are always walked in full.
				collectEntries((NdRepositoryDirectory) children[i], true, entries);
			}
			else
			{
				entries.addElement(children[i]);
			}
		}
	}


	static NdRepositoryVersionStatusResultSet toStatusResultSet(final NdRepositoryVersionResultSet status)
	{
		// An instance already of the status type is returned as is rather than copied.
		if (status instanceof NdRepositoryVersionStatusResultSet)
		{
			return (NdRepositoryVersionStatusResultSet) status;
		}
		final NdRepositoryVersionStatusResultSet result = new NdRepositoryVersionStatusResultSet();
		// A null input still gives a fresh result set with its default field values.
		if (status != null)
		{
			result.setSuccessful(status.isSuccessful());
			result.setFailureReason(status.getFailureReason());
			result.setLocation(status.getLocation());
			result.setDisplayName(status.getDisplayName());
			result.setEntryType(status.getEntryType());
			result.setCurrentVersionId(status.getCurrentVersionId());
			result.setWorkingVersionId(status.getWorkingVersionId());
			result.setVersionStatus(status.getVersionStatus());
			result.setEntryLockInfo(status.getEntryLockInfo());
		}
		return result;
	}


	private NdInnovatorRepository repository;
	private NdRepositoryDirectory directory;
	/**
	 * Null for the top node of the chain.
	 */
	private InnovatorDirectory parent;
}
