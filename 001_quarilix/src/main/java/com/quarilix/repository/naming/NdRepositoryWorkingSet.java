package com.quarilix.repository.naming;

import com.quarilix.dynobj.NdDynObjConfigurationItem;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryFactoryException;
import com.quarilix.repository.config.NdAbstractRepositoryConfigItem;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *  The combination of a connection and project working sets to produce
 *  a repository connection working set.
 *
 */
public class NdRepositoryWorkingSet extends NdAbstractRepositoryConfigItem implements NdDynObjConfigurationItem
{
	/**
	 * When set through the constructors this is a copy built by createConnection. setConnection
	 * stores its argument unchanged.
	 */
	private NdRepositoryConnection connection;
	private NdProjectWorkingSet projectWorkingSets[];

	/**
	 *  Creates an empty repository working set.
	 */
	public NdRepositoryWorkingSet()
	{
		connection = null;
		projectWorkingSets = new NdProjectWorkingSet[0];
	}

	/**
	 *  Constructor used to create a repository connection working set.
	 *
	 *  @param connection Repository connection that supplies the connection arg hash.
	 *  @param config Project working sets that supply project and item information.
	 */
	public NdRepositoryWorkingSet(NdRepositoryConnection connection, NdProjectWorkingSet config[])
		throws IOException, NdRepositoryFactoryException
	{
		this(connection, config, true);
	}

	/**
	 *  Constructor used to create a repository connection working set.
	 *
	 *  @param connection Repository connection that supplies the connection arg hash.
	 *  @param config Project working sets that supply project and item information.
	 *  @param useCredentials If false, the user name and password are left out of the connection.
	 */
	public NdRepositoryWorkingSet(NdRepositoryConnection connection, NdProjectWorkingSet config[], boolean useCredentials)
		throws IOException, NdRepositoryFactoryException
	{
		this.connection = createConnection(connection, useCredentials);
		// The project working set array is stored by reference, not copied.
		projectWorkingSets = config;
	}

	/**
	 *  Copies the connection, making a relative repository folder absolute
	 *  and optionally dropping the credentials.
	 */
	private NdRepositoryConnection createConnection(NdRepositoryConnection connection, boolean useCredentials)
		throws IOException, NdRepositoryFactoryException
	{
		// A null connection stays null.
		if(connection == null)
			return null;

		// The changes are made on a clone so the source connection's args stay untouched. Entries
		// in the clone are only replaced or removed.
		Hashtable ht = (Hashtable)connection.getConnectionArgs().clone();
		Enumeration keys = ht.keys();

		for(; keys.hasMoreElements();)
		{
			String key = (String)keys.nextElement();

			if("com_quarilix_repository_repositoryfolder".equals(key))
			{
				// The value must be a String. A relative folder is resolved against the process
				// working directory, so "repo" run from /work becomes /work/repo. getCanonicalPath
				// can throw IOException.
				File f = new File((String)ht.get(key));

				if(!f.isAbsolute())
					ht.put(key, f.getCanonicalPath());
			}
		}

		// Only the username and password keys are dropped; every other arg is kept.
		if(!useCredentials)
		{
			ht.remove("com_quarilix_repository_username");
			ht.remove("com_quarilix_repository_password");
		}
		// The new connection is built from the adjusted args, not from the original connection
		// object.
		return NdRepositoryFactory.newRepositoryConnection(ht);
	}

	/**
	 *  Always returns true.
	 *
	 *  @param context Ignored.
	 *  @return Always true.
	 */
	public boolean useInConfig(String context)
	{
		return true;
	}

	/**
	 *  Get the repository connection
	 *
	 *  @return Repository connection.
	 */
	public NdRepositoryConnection getConnection()
	{
		return connection;
	}

	/**
	 *  Set the repository connection
	 *
	 *  @param connection Repository connection.
	 */
	public void setConnection(NdRepositoryConnection connection)
	{
		// No folder resolution or credential removal happens here.
		this.connection = connection;
	}

	/**
	 *  Get the array of project working sets that define which projects
	 *  and items are included in the repository working set.
	 *
	 *  @return Array of project working sets
	 */
	public NdProjectWorkingSet[] getProjectWorkingSet()
	{
		return projectWorkingSets;
	}

	/**
	 *  Set the array of project working sets.
	 *
	 *  @param set Array of project working sets.
	 */
	public void setProjectWorkingSet(NdProjectWorkingSet set[])
	{
		projectWorkingSets = set;
	}

	/**
	 *  Get a specific project working set for the current repository working set.
	 *
	 *  @param index Index of the project working set to be returned.
	 *  @return Project working set for the provided index argument.
	 */
	public NdProjectWorkingSet getProjectWorkingSet(int index)
	{
		return projectWorkingSets[index];
	}

	/**
	 *  Set a single specific project working set for a repository working set.
	 *
	 *  @param index Index of the project working set to be set.
	 *  @param set Project working set to store at the index.
	 */
	public void setProjectWorkingSet(int index, NdProjectWorkingSet set)
	{
		projectWorkingSets[index] = set;
	}
}
