package com.quarilix.repository.url;

import com.quarilix.repository.base.NdAbstractRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdRepositoryAdminFactory;

import java.util.Hashtable;

/**
* Connection to a URL repository. Holds the base location of the repository and
* the arguments the connection was created with.
*/
public class NdUrlRepositoryConnection extends NdAbstractRepositoryConnection
		implements NdWorkspaceConnection
{
    /** Connection argument holding the base location. */
    public static final String REPOSITORY_CONNECTION_BASELOCATION_TAG = "com_quarilix_repository_connection_baselocation";

	public NdUrlRepositoryConnection()
	{
		super();
	}

	/**
	 * The table must not be null; missing keys give null values. The table is kept as given, and
	 * getConnectionArgs returns that same table.
	 */
	public NdUrlRepositoryConnection(Hashtable connectionArgs)
	{
		super();
		this.connectionArgs = connectionArgs;
		setUser((String)connectionArgs.get("com_quarilix_repository_username"));
		setPassword((String)connectionArgs.get("com_quarilix_repository_password"));
		// This key uses underscores, unlike the dotted configuration key
		// NdUrlRepository.REPOSITORY_BASE_LOCATION_TAG.
		this.baseLocation = (String)connectionArgs.get(REPOSITORY_CONNECTION_BASELOCATION_TAG);
		setRepositoryName((String)connectionArgs.get("com_quarilix_repository_repositoryname"));
	}

	/**
	 * The same connection, or a URL connection to the same base location and repository name.
	 */
	public boolean isSameWorkspace(NdWorkspaceConnection other)
	{
		if (this == other)
			return true;
		if (!(other instanceof NdUrlRepositoryConnection))
			return false;
		NdUrlRepositoryConnection urlConnection = (NdUrlRepositoryConnection)other;
		return baseLocation != null && baseLocation.equals(urlConnection.getBaseLocation())
			&& getRepositoryName() != null && getRepositoryName().equals(urlConnection.getRepositoryName());
	}

	/**
	 * A URL repository cannot be listed, so the local (caching) repository, which answers lookups
	 * from listings, is never used: the workspace looks each entry up in the URL repository.
	 */
	public boolean isLocalRepositoryEnabled()
	{
		return false;
	}

	public String getRepositoryClassName()
	{
		// The repository class this connection opens.
		return "com.quarilix.repository.url.NdUrlRepository";
	}

	/** Returns repository admin factory for repository (may be null if not available). */
	public NdRepositoryAdminFactory getRepositoryAdminFactory()
	{
		return null;
	}

	public Hashtable getConnectionArgs()
	{
		return this.connectionArgs;
	}

	/** Get description of underlying repository. */
	public String getSystemDescription()
	{
		// Built once and cached; later changes to name or base location do not show unless
		// setSystemDescription(null) clears the cache.
		if(this.systemDescription == null)
		{
			this.systemDescription = NdStrings.format("UrlRepository",
				getRepositoryName());

			if(this.baseLocation != null)
			{
				// When the base location is known, it wraps the name-only description.
				this.systemDescription = NdStrings.format("UrlRepositoryAt", systemDescription,
					this.baseLocation);
			}
		}
		return this.systemDescription;
	}

	/** Set description of underlying repository. */
	public void setSystemDescription(String val) { this.systemDescription = val; }

	// Instance fields...
	/** Base location of the repository. */
	private String baseLocation;

	/** Delegate connection (not used). */
	private NdRepositoryConnection delegate;

	/** Original parameters used to create this connection. */
	private Hashtable connectionArgs;

	/** System description... */
	private String systemDescription;

	public String getBaseLocation() { return baseLocation; }
	public void setBaseLocation(String s) { baseLocation = s; }
}
