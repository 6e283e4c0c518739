package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryEntryNameManager;
import com.quarilix.repository.base.NdRepositoryException;

import java.util.StringTokenizer;

/**
 * Repository entry name manager.
 */
public class NdRmiRepositoryEntryNameManager implements NdRepositoryEntryNameManager
{
//	 ==== Constants

	/** Special name which denotes start of absolute path */
	public static final String TOP = "/";

	/** Path separator */
	public static final String SEPARATOR = "/";

	
	/**
	 * Package scoped constructor.
	 */
	NdRmiRepositoryEntryNameManager()
	{
	}

	/**
	 * Creates the new repository entry name object which can be used to address a specific object
	 * in the underline repository.
	 * 
	 * @return new repository entyr name
	 */
	public NdRepositoryEntryName createName() throws NdRepositoryException
	{
		return new NdRmiRepositoryEntryName();
	}
	
	/**
	 * Creates the new repository entry name object and initializes it with the given path.
	 * 
	 * @param path repository entry path
	 * @return new repository entry name that represents required path
	 */
	public NdRepositoryEntryName createName(String path) throws NdRepositoryException
	{
		NdRepositoryEntryName entryName = createName();

		// A leading separator becomes a TOP component, "/a/b" giving [/, a, b]; the rest is
		// tokenized without it.
		if (path.startsWith(NdRmiRepositoryEntryNameManager.SEPARATOR))
		{
			entryName.appendNameComponent(NdRmiRepositoryEntryNameManager.TOP);
			path = path.substring(1);
		}

		// StringTokenizer skips empty tokens, so "a//b/" gives [a, b] and converts back as "a/b".
		StringTokenizer stok = new StringTokenizer(path, SEPARATOR);
		while (stok.hasMoreTokens())
		{
			entryName.appendNameComponent(stok.nextToken());
		}

		// An empty path still yields one empty component, so convertName finds names[0]; a path of
		// just "/" yields [/].
		if (entryName.getNameComponents().length == 0)
		{
			entryName.appendNameComponent("");
		}
		
		return entryName;
	}

	/**
	 * Converts given entry name into the string path that was used to create this name.
	 * 
	 * @param name repository entry name to convert
	 * @return repository entry path  
	 */
	public String convertName(NdRepositoryEntryName name) throws NdRepositoryException
	{
		// Only names from this manager's createName are accepted; any other implementation fails
		// the cast.
		NdRmiRepositoryEntryName myName = (NdRmiRepositoryEntryName)name;

		int start = 0;
		StringBuffer buf = new StringBuffer();
		String[] names = myName.copyNameComponents();

		// The name needs at least one component; an empty one from createName() fails here. [/, a,
		// b] converts to "/a/b".
		if (names[0].equals(NdRmiRepositoryEntryNameManager.TOP))
		{
			buf.append(NdRmiRepositoryEntryNameManager.SEPARATOR);
			start = 1;
		}

		int length = names.length;
		for (int i=start; i<length; ++i)
		{
			buf.append(names[i]);
			if (i != length - 1)
				buf.append(NdRmiRepositoryEntryNameManager.SEPARATOR);
		}

		return buf.toString();
	}

	public boolean supportsExtended()
	{
		return false;
	}
}
