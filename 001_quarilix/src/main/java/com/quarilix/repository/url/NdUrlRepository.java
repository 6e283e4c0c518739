package com.quarilix.repository.url;

import com.quarilix.repository.base.NdAbstractRepositoryConnection;
import com.quarilix.repository.base.NdDefaultRepositoryEntryLocationManager;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryEntryLocationManager;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItemContentConverter;
import com.quarilix.repository.base.NdRepositoryListener;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.naming.NdLocation;

import java.net.MalformedURLException;
import java.net.URL;

/** Read-only repository whose entries are read from URLs. */
public class NdUrlRepository extends NdUrlRepositoryDirectory implements NdRepository
{
	/** Configuration for repository. */
	private NdUrlRepositoryConfig config = null;

	/** The repository name (used to access the item */
    private String repositoryName;

    /** The entry factory. */
	private NdUrlRepositoryEntryFactory entryFactory;

	/** Connection (to workspace). */
	private NdUrlRepositoryConnection connection = null;

	/** Are we connected? */
	private boolean connected;

	/** Mode of repository (read/write). */
	private int repositoryMode;

	/** Manager for repository entry location (from external to internal name). */
	private NdRepositoryEntryLocationManager entryLocationManager;

	/** Configuration parameter holding the base location of the repository. */
	public static final String REPOSITORY_BASE_LOCATION_TAG = "com.quarilix.repository.url.baselocation";

	private String baseLocation;

	/**
	 * The connection must be an NdUrlRepositoryConnection; the cast throws ClassCastException for
	 * any other kind.
	 */
	public NdUrlRepository(NdRepositoryConnection connection)
		throws NdRepositoryException
	{
		super();
		this.connection = (NdUrlRepositoryConnection)connection;
		// Base location and repository name are joined with "/", so "file:/data" and "main" give
		// the location "file:/data/main".
		this.baseLocation = this.connection.getBaseLocation();
		this.repositoryName = ((NdAbstractRepositoryConnection)this.connection).getRepositoryName();
        // The location manager is created on first use, so it exists here before any entry is
        // built.
        NdRepositoryEntryLocationManager man = this.getRepositoryEntryLocationManager();
        NdLocation location = man.translatePhysicalLocation(this.baseLocation + "/" + this.repositoryName);
        this.setLocation(location);
		try
		{
			// The URL is built and cached now, so a malformed base location fails construction as
			// NdRepositoryException rather than on the first read.
			this.getURL();
		}
		catch (MalformedURLException me)
		{
			throw new NdRepositoryException(me);
		}

		// Intialize the entry factory...
		createEntryFactory();
		// Intialize the attribute support...
		createAttributeSupport();
	}

	/** Create entry factory for repository. */
	private void createEntryFactory()
		throws NdRepositoryException
	{
        // With no config or no factory class name, the default entry factory below is used.
        String entryFactoryClassName = null;
        if(config != null)
        {
        	entryFactoryClassName = config.getEntryFactoryClassName();
        }

		Class entryFactoryClass = null;
		if(entryFactoryClassName != null)
		{
			try
			{
				// The named class must be loadable, have a public no-argument constructor and
				// implement NdUrlRepositoryEntryFactory; each failure is wrapped with the class
				// name.
				entryFactoryClass = Class.forName(entryFactoryClassName);
			}
			catch (Exception e)
			{
				throw new NdUrlEntryRepositoryException(NdStrings.format("CouldNotFindClass",
					entryFactoryClassName), this, e);
			}
		}

		if(entryFactoryClass != null)
		{
			try
			{
				this.entryFactory = (NdUrlRepositoryEntryFactory)entryFactoryClass.newInstance();
			}
			catch (Exception e)
			{
				throw new NdUrlEntryRepositoryException(NdStrings.format("CouldNotInstantiateClass",
					entryFactoryClassName), this, e);
			}
		}
		else
		{
			this.entryFactory = new NdUrlRepositoryDefEntryFactory();
		}
	}

    /** Returns this repostiory from within package (require for repository entry factory). */
	NdUrlRepository getRepository() { return this; }

	// =============================
	// Parts of NdRepository
	// =============================

	/** Returns repository entry factory. */
	public NdUrlRepositoryEntryFactory getRepositoryEntryFactory() { return this.entryFactory; }

	/** Open connection in specified mode. */
	public void openConnection(int mode)
		throws NdRepositoryException
	{
		// Mode, factory and connected flag change together under the repository lock, as in
		// closeConnection.
		synchronized (this)
		{
			// Only mode 0 (read-only) is accepted; any other mode throws before any state changes.
			switch (mode)
			{
				// ============================
				// Read-only mode...
				// ============================
				case 0:
				{
					break;
				}
				// ============================
				// Other modes are not supported here...
				// ============================
				default:
				{
					throw new NdUrlEntryRepositoryException(
						NdStrings.format("UnsupportedConnectionMode", "" + mode), this);
				}
			}
			this.repositoryMode = mode;

			// closeConnection clears the factory, so reopening builds a new one.
			if(this.entryFactory == null)
				createEntryFactory();

			this.connected = true;
		}
	}

	/** Close connection. */
	public void closeConnection()
		throws NdRepositoryException
	{
		synchronized(this)
		{
			if(this.connected)
			{
				this.entryFactory = null;
				this.connected = false;
			}
		}
	}

	/** Get mode of repository. */
	public int getRepositoryMode() { return this.repositoryMode; }

	/** Add a listener. */
	public void addRepositoryListener(NdRepositoryListener l) {}

	/** Removes repository listener. */
	public void removeRepositoryListener(NdRepositoryListener l) {}

	/** Get manager for repository entry location (from external-to-internal name). */
	public synchronized NdRepositoryEntryLocationManager getRepositoryEntryLocationManager()
	{
		// Synchronized so concurrent callers always share one manager.
		if(entryLocationManager == null)
			entryLocationManager = new NdDefaultRepositoryEntryLocationManager();
		return entryLocationManager;
	}

	/** Base URL of repository. */
	private URL url;

	protected URL getURL()
		throws  MalformedURLException, NdRepositoryException
	{
		// Cached after the first call; built from base location and repository name, not from the
		// location manager.
		if (url == null)
			url = new URL(this.baseLocation + "/" + this.repositoryName);

		return url;
	}

    /** Returns content converter for repository. */
	public NdRepositoryItemContentConverter getRepositoryItemContentConverter() { return null; }

    /** Set converter for repository item content. */
	public void setRepositoryItemContentConverter(NdRepositoryItemContentConverter converter) {}

	/**Get ndrepositoryconnection. */
	public NdRepositoryConnection getRepositoryConnection() { return connection; }

	/**Get config.*/
	public NdRepositoryConfig getRepositoryConfig() { return config; }

	public void setRepositoryConfig(NdRepositoryConfig config)
		throws NdRepositoryException
	{
		// Always throws; this repository accepts no configuration after construction.
		throw new NdRepositoryException(NdStrings.lookup("CouldNotSetConfigurationInUrlRepository"));
	}

}
