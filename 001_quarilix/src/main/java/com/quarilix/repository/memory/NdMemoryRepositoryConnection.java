/*
 * Describes how to reach an in-memory repository and carries a reference to that repository
 * instance once one exists, so that later repository objects built from the connection share it.
 * It can be built empty or from an argument table. getConnectionArgs writes a table using the same
 * keys that the table constructor reads back, passing the repository object itself. The
 * advisor-project flag, the cmConnection and the repository instance decide whether two memory
 * connections count as the same workspace or as equal.
 */
package com.quarilix.repository.memory;

import com.quarilix.repository.base.NdAbstractWorkspaceConnection;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdRepositoryAdminFactory;
import com.quarilix.util.NdBaseObject;

import java.util.Hashtable;

/**
 * This provides the information to create a memory based repository.
 */
public class NdMemoryRepositoryConnection
		extends NdAbstractWorkspaceConnection
	implements NdWorkspaceConnection
{
	/**
	 * Key whose value is the live repository object; both the table constructor and
	 * getConnectionArgs use it.
	 */
	public final static String REPOSITORY_CONNECTION_REPOSITORY_INSTANCE_TAG = "com_quarilix_memoryRepository_repositoryInstance";
	/**
	 * Key whose value is the flag as a string such as "true".
	 */
	public final static String IS_IN_MEMORY_ADVISOR_PROJECT_REPOSITORY_TAG = "com_quarilix_memoryRepository_isInMemoryAdvisorProjectRepository";
	/**
	 * One factory shared by all memory connections, naming the admin class by its fully qualified
	 * name.
	 */
	private final static NdRepositoryAdminFactory repositoryAdminFactory = new NdRepositoryAdminFactory("com.quarilix.repository.memory.NdMemoryRepositoryAdmin");

	/**
	 * Leaves the repository null and the flag false, and sets no repository name.
	 */
	public NdMemoryRepositoryConnection()
	{
	}

	/**
	 * Creates a connection from the given arguments. If a repository instance is passed,
	 * it is used by this connection.
	 * @param argsArg the arguments
	 */
	public NdMemoryRepositoryConnection(Hashtable argsArg)
	{
		if (argsArg != null)
		{
			repository = (NdMemoryRepository)argsArg.get(REPOSITORY_CONNECTION_REPOSITORY_INSTANCE_TAG);
			String advisorProjectRepositoryStr = (String)argsArg.get(IS_IN_MEMORY_ADVISOR_PROJECT_REPOSITORY_TAG);
			// Boolean.valueOf accepts "true" in any letter case and maps any other string to
			// false; a missing key also gives false.
			if (advisorProjectRepositoryStr != null)
				advisorProjectRepository = Boolean.valueOf(advisorProjectRepositoryStr).booleanValue();
			else
				advisorProjectRepository = false;
		}
		// With a null table the repository field keeps its default null, so the name branch below
		// runs.
		if (repository != null)
		{
			try
			{
				// The name comes from the supplied repository, so a name in the table is ignored
				// in this case.
				setRepositoryName(repository.getName());
			} catch (NdRepositoryException e)
			{
				// Wrapped in a runtime exception because this constructor declares no checked
				// exception.
				throw new NdRepositoryRuntimeException(e);
			}
		}
		else
		{
			String repositoryName = null;
			if (argsArg != null)
				repositoryName = (String)argsArg.get("com_quarilix_repository_repositoryname");
            if (repositoryName == null)
				repositoryName = NdStrings.lookup("MemoryRepository");
            setRepositoryName(repositoryName);
		}
	}

	public boolean isAdvisorProjectRepository()
	{
		return advisorProjectRepository;
	}

	public void setAdvisorProjectRepository(boolean b)
	{
		this.advisorProjectRepository = b;
	}

	/**
	 * Returns true if the given connection is for an in-memory advisor project
	 * repository.
	 */
	public static boolean isInMemoryAdvisorProjectRepository(NdRepositoryConnection connectionArg)
	{
		boolean returnValue;
		if (connectionArg instanceof NdMemoryRepositoryConnection)
			returnValue = ((NdMemoryRepositoryConnection)connectionArg).advisorProjectRepository;
		else
			returnValue = false;
		return returnValue;
	}

	NdMemoryRepository getRepository()
	{
		return repository;
	}

	/**
	 * Set by the primary repository's constructor and cleared by removeWorkspace; once it is null,
	 * the next repository built on this connection becomes a new primary.
	 */
	void setRepository(NdMemoryRepository repositoryArg)
	{
		this.repository = repositoryArg;
	}

	public NdRepositoryConnection getCMConnection()
	{
		return cmConnection;
	}

	public void setCMConnection(NdRepositoryConnection cmConnectionArg)
	{
		this.cmConnection = cmConnectionArg;
	}

	public String getSystemDescription()
	{
		// Computed once from the repository name and cached, so a later name change is not
		// reflected unless setSystemDescription replaces it.
		if (systemDescription == null)
			systemDescription = NdStrings.formatOne("MemoryRepository", getRepositoryName());
		return systemDescription;
	}

	public void setSystemDescription(String systemDescriptionArg)
	{
		systemDescription = systemDescriptionArg;
	}

	public Hashtable getConnectionArgs()
	{
		Hashtable connectionArgs = new Hashtable();
		// Hashtable rejects null values, so user and password are put only when they are set.
		if (getUser() != null)
			connectionArgs.put("com_quarilix_repository_username", getUser());
		if (getPassword() != null)
			connectionArgs.put("com_quarilix_repository_password", getPassword());
		connectionArgs.put("com_quarilix_repository_connectionclass", getClass().getName());
		// No repository name is written, so a connection rebuilt from this table without a
		// repository gets the default name from NdStrings.
		if (repository != null)
			connectionArgs.put(REPOSITORY_CONNECTION_REPOSITORY_INSTANCE_TAG, repository);
		// Written as "true" or "false" so the table constructor can parse it back.
		connectionArgs.put(IS_IN_MEMORY_ADVISOR_PROJECT_REPOSITORY_TAG, String.valueOf(advisorProjectRepository));
		return connectionArgs;
	}

	public String getRepositoryClassName()
	{
		return NdMemoryRepository.class.getName();
	}

	public String getRepositoryUtilClassName()
	{
		return "com.quarilix.repository.tools.NdMemoryRepositoryUtil";
	}

	public boolean isSameWorkspace(NdWorkspaceConnection workspaceConnectionArg)
	{
		boolean returnValue = super.isSameWorkspace(workspaceConnectionArg);
		// Reached only when the inherited check fails. Two memory connections then still match if
		// their flag, cmConnection and repository all agree under NdBaseObject.areIdentical.
		if (! returnValue && workspaceConnectionArg instanceof NdMemoryRepositoryConnection)
		{
			NdMemoryRepositoryConnection otherConnection = (NdMemoryRepositoryConnection)workspaceConnectionArg;
			returnValue = (this.advisorProjectRepository == otherConnection.advisorProjectRepository);
			if (returnValue)
			{
				returnValue = NdBaseObject.areIdentical(this.cmConnection, otherConnection.cmConnection);
				if (returnValue)
					returnValue = NdBaseObject.areIdentical(this.repository, otherConnection.repository);
			}
		}
		return returnValue;
	}

	private boolean isIdenticalTo(NdRepositoryConnection connectionArg)
	{
		boolean equals;
		if (connectionArg instanceof NdMemoryRepositoryConnection)
		{
			NdMemoryRepositoryConnection otherConnection = (NdMemoryRepositoryConnection)connectionArg;
			equals = (this.advisorProjectRepository == otherConnection.advisorProjectRepository);
			if (equals)
			{
				equals = NdBaseObject.areIdentical(this.cmConnection, otherConnection.cmConnection);
				if (equals)
					equals = NdBaseObject.areIdentical(this.repository, otherConnection.repository);
			}
		}
		else
			equals = false;
		return equals;
	}

	/**
	 * This overloads rather than overrides equals(Object), so it is chosen only when the
	 * argument's static type is NdRepositoryConnection. It requires the inherited equality and
	 * then the same three-field match that isIdenticalTo checks.
	 */
	public boolean equals(NdRepositoryConnection connectionArg)
	{
		boolean equals;
		if (connectionArg instanceof NdMemoryRepositoryConnection)
		{
			equals = super.equals(connectionArg);
			if (equals)
			{
				equals = isIdenticalTo(connectionArg);
			}
		}
		else
			equals = false;
		return equals;
	}

	public NdRepositoryAdminFactory getRepositoryAdminFactory()
	{
		return repositoryAdminFactory;
	}

	private String systemDescription;
	private NdRepositoryConnection cmConnection;
	private boolean advisorProjectRepository;
	/**
	 * Marked transient, so Java serialization skips it and a deserialized connection has no
	 * repository until setRepository is called.
	 */
	private transient NdMemoryRepository repository;
}
