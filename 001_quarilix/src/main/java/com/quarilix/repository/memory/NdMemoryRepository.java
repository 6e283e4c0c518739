/*
 * Keeps a whole repository as an in-memory directory tree. One instance per connection acts as the
 * primary, which owns the tree and its settings. The constructor asks the connection for an
 * existing repository. If there is none, this instance registers itself on the connection and
 * becomes the primary; otherwise it becomes a delegate that only holds a reference to the
 * registered one. Every method then checks delegateRepository and either forwards the call or runs
 * the inherited directory code, so all instances built on one connection share the same entries,
 * config, converter and mode. The config should be set before the first openConnection, which
 * builds the content converter from it.
 */
package com.quarilix.repository.memory;

import com.quarilix.repository.base.NdDefaultRepositoryEntryLocationManager;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLocationManager;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryItemContentConverter;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryItemContentConverterFactory;

/**
 * An in-memory implementation of a repository.
 */
public class NdMemoryRepository
		extends NdMemoryRepositoryDirectory
		implements NdRepository
{
	/**
	 * Each instance gets its own manager, but only the primary's is ever returned, because
	 * delegates forward getRepositoryEntryLocationManager instead.
	 */
	private final NdRepositoryEntryLocationManager entryLocationManager = new NdDefaultRepositoryEntryLocationManager();
	/**
	 * Null in a delegate; the primary keeps the connection it registered itself on.
	 */
	private final NdMemoryRepositoryConnection repositoryConnection;
	/**
	 * Null until setRepositoryConfig is called; initContentConverter treats a null config as
	 * having no converter factory.
	 */
	private NdRepositoryConfig repositoryConfig;
	/**
	 * Built by initContentConverter on the first openConnection and reused while non-null;
	 * setRepositoryItemContentConverter can replace it or set it back to null, which makes the
	 * next open build a new one.
	 */
	private NdRepositoryItemContentConverter itemContentConverter;
	/**
	 * Non-null marks this instance as a delegate: its own inherited directory state stays unused
	 * and each call below goes to this repository.
	 */
	private final NdMemoryRepository delegateRepository;
	/**
	 * Stored by openConnection on the primary; it is zero, the int default, until the first open.
	 */
	private int repositoryMode;

	/**
	 * Create a new MemoryRepository for the given connection.
	 * @param repositoryConnectionArg - the connection
	 */
	public NdMemoryRepository(NdRepositoryConnection repositoryConnectionArg)
			throws NdRepositoryException
	{
		// The cast throws ClassCastException for any other connection type. delegateRepository is
		// final and assigned first because setName and createAttributeSupport below consult it;
		// with it null, they run the inherited code on this instance.
		delegateRepository = ((NdMemoryRepositoryConnection)repositoryConnectionArg).getRepository();
		if (delegateRepository == null)
		{
			repositoryConnection = (NdMemoryRepositoryConnection)repositoryConnectionArg;
			// Registering here is what makes later instances built on the same connection become
			// delegates of this one.
			repositoryConnection.setRepository(this);
			setName(repositoryConnection.getRepositoryName());
			createAttributeSupport();
		}
		else
			repositoryConnection = null;
	}

	/**
	 * Asks the config's factory for a converter and opens it against this repository; a null
	 * config or a null factory leaves the converter null.
	 */
	private void initContentConverter()
			throws NdRepositoryException
	{
		NdRepositoryItemContentConverterFactory converterFactory = null;
		if (repositoryConfig != null)
			converterFactory = repositoryConfig.getRepositoryItemContentConverterFactory();
		if (converterFactory != null)
		{
			itemContentConverter = (NdRepositoryItemContentConverter)converterFactory.newRepositoryItemContentConverter();
		}
		else
			itemContentConverter = null;
		if (itemContentConverter != null)
		{
			// Only reached from openConnection when delegateRepository is null, so the converter
			// is always opened against the primary.
			itemContentConverter.openConnection(this);
		}
	}

	/**
	 * Follows the delegate chain recursively and returns the first instance without a delegate,
	 * which is the one holding the data.
	 */
	NdMemoryRepository getRepository()
	{
		if (delegateRepository != null)
			return delegateRepository.getRepository();
		return this;
	}

	/**
	 * Open a connection to this repository.
	 * This is not a repository connection, however.
	 * The repository connection object was already created by the user and given to
	 * the created repository.
	 */
	public void openConnection(int modeArg)
			throws NdRepositoryException
	{
		if (delegateRepository != null)
			delegateRepository.openConnection(modeArg);
		else
		{
			// Recorded on every open, so the most recent openConnection decides what
			// getRepositoryMode reports.
			repositoryMode = modeArg;
			// The lock on the primary means concurrent first opens create and open only one
			// converter. Once the converter is non-null, later calls skip creation, so a config
			// set after the first open does not change the converter.
			synchronized(this)
			{
				if (itemContentConverter == null)
					initContentConverter();
			}
		}
	}

	public void closeConnection()
			throws NdRepositoryException
	{
		// On the primary this does nothing, and the converter stays open and assigned.
		if (delegateRepository != null)
			delegateRepository.closeConnection();
	}

	public int getRepositoryMode()
	{
		if (delegateRepository != null)
			return delegateRepository.getRepositoryMode();
		return repositoryMode;
	}

	public NdRepositoryEntryLocationManager getRepositoryEntryLocationManager()
	{
		if (delegateRepository != null)
			return delegateRepository.getRepositoryEntryLocationManager();
		return this.entryLocationManager;
	}

	public NdRepositoryItemContentConverter getRepositoryItemContentConverter()
	{
		if (delegateRepository != null)
			return delegateRepository.getRepositoryItemContentConverter();
		return this.itemContentConverter;
	}

	public void setRepositoryItemContentConverter(NdRepositoryItemContentConverter itemContentConverterArg)
	{
		if (delegateRepository != null)
			delegateRepository.setRepositoryItemContentConverter(itemContentConverterArg);
		else
			this.itemContentConverter = itemContentConverterArg;
	}

	/**
	 * Get the repository connection of this repository.
	 * The repository connection object was already created by the user and given to
	 * the created repository.
	 */
	public NdRepositoryConnection getRepositoryConnection()
	{
		if (delegateRepository != null)
			return delegateRepository.getRepositoryConnection();
		return this.repositoryConnection;
	}

	public NdRepositoryConfig getRepositoryConfig()
	{
		if (delegateRepository != null)
			return delegateRepository.getRepositoryConfig();
		return repositoryConfig;
	}

	public void setRepositoryConfig(NdRepositoryConfig configArg)
			throws NdRepositoryException
	{
		if (delegateRepository != null)
			delegateRepository.setRepositoryConfig(configArg);
		else
			this.repositoryConfig = configArg;
	}

	/**
	 * The constructor calls this only on a primary, so a delegate never sets up attribute support
	 * of its own; a later call on a delegate runs the inherited setup on the primary.
	 */
	protected void createAttributeSupport()
			throws NdRepositoryException
	{
		if (delegateRepository != null)
			delegateRepository.createAttributeSupport();
		else
			super.createAttributeSupport();
	}

	/**
	 * Package-private accessors forward too, so code in this package reading through a delegate
	 * sees the primary's entries, not the delegate's unused state.
	 */
	NdRepositoryEntry[] listEntries()
			throws NdRepositoryException
	{
		if (delegateRepository != null)
			return delegateRepository.listEntries();
		else
			return super.listEntries();
	}

	public NdRepositoryEntry[] getRepositoryEntries()
			throws NdRepositoryException
	{
		if (delegateRepository != null)
			return delegateRepository.getRepositoryEntries();
		else
			return super.getRepositoryEntries();
	}

	/**
	 * Directories and items created here belong to the primary's tree, whichever instance the
	 * caller holds.
	 */
	public NdRepositoryDirectory createRepositoryDirectory(String directoryNameArg)
			throws NdRepositoryException
	{
		if (delegateRepository != null)
			return delegateRepository.createRepositoryDirectory(directoryNameArg);
		else
			return super.createRepositoryDirectory(directoryNameArg);
	}

	public void addRepositoryDirectory(NdRepositoryDirectory dirArg, NdRepositoryEntryAttribute[] attributes)
			throws NdRepositoryException
	{
		if (delegateRepository != null)
			delegateRepository.addRepositoryDirectory(dirArg, attributes);
		else
			super.addRepositoryDirectory(dirArg, attributes);
	}

	public void removeRepositoryDirectory(NdRepositoryDirectory dirArg)
			throws NdRepositoryException
	{
		if (delegateRepository != null)
			delegateRepository.removeRepositoryDirectory(dirArg);
		else
			super.removeRepositoryDirectory(dirArg);
	}

	public NdRepositoryItem createRepositoryItem(String itemNameArg)
			throws NdRepositoryException
	{
		if (delegateRepository != null)
			return delegateRepository.createRepositoryItem(itemNameArg);
		else
			return super.createRepositoryItem(itemNameArg);
	}

	public void addRepositoryItem(NdRepositoryItem itemArg, NdRepositoryItemContent contentArg,
								  NdRepositoryEntryAttribute[] attributes)
			throws NdRepositoryException
	{
		if (delegateRepository != null)
			delegateRepository.addRepositoryItem(itemArg, contentArg, attributes);
		else
			super.addRepositoryItem(itemArg, contentArg, attributes);
	}

	public void removeRepositoryItem(NdRepositoryItem itemArg)
			throws NdRepositoryException
	{
		if (delegateRepository != null)
			delegateRepository.removeRepositoryItem(itemArg);
		else
			super.removeRepositoryItem(itemArg);
	}

	public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes(NdRepositoryEntry entryArg)
			throws NdRepositoryException
	{
		if (delegateRepository != null)
			return delegateRepository.getRepositoryEntryAttributes(entryArg);
		else
			return super.getRepositoryEntryAttributes(entryArg);
	}

	public NdRepositoryEntryAttribute[] getFilteredAttributes(NdRepositoryEntry entryArg)
			throws NdRepositoryException
	{
		if (delegateRepository != null)
			return delegateRepository.getFilteredAttributes(entryArg);
		else
			return super.getFilteredAttributes(entryArg);
	}

	public void setRepositoryEntryAttributes(NdRepositoryEntry entryArg,
											 NdRepositoryEntryAttribute[] attributeListArg)
			throws NdRepositoryException
	{
		if (delegateRepository != null)
			delegateRepository.setRepositoryEntryAttributes(entryArg, attributeListArg);
		else
			super.setRepositoryEntryAttributes(entryArg, attributeListArg);
	}

	public NdRepositoryEntry lookupRepositoryEntry(String entryNameArg)
			throws NdRepositoryException
	{
		if (delegateRepository != null)
			return delegateRepository.lookupRepositoryEntry(entryNameArg);
		else
			return super.lookupRepositoryEntry(entryNameArg);
	}

	byte[] getRawContent()
	{
		if (delegateRepository != null)
			return delegateRepository.getRawContent();
		else
			return super.getRawContent();
	}

	/**
	 * During a primary's construction delegateRepository is already null here, so the connection's
	 * name goes to the inherited field.
	 */
	void setName(String nameArg)
	{
		if (delegateRepository != null)
			delegateRepository.setName(nameArg);
		else
			super.setName(nameArg);
	}

	void setRawContent(byte[] content)
	{
		if (delegateRepository != null)
			delegateRepository.setRawContent(content);
		else
			super.setRawContent(content);
	}

	/**
	 * Declared final, so a subclass cannot replace this forwarding of the timestamp.
	 */
	final long getLastModifiedMillis()
	{
		if (delegateRepository != null)
			return delegateRepository.getLastModifiedMillis();
		else
			return super.getLastModifiedMillis();
	}

	final void setLastModifiedMillis(long latestCreationDateMillis)
	{
		if (delegateRepository != null)
			delegateRepository.setLastModifiedMillis(latestCreationDateMillis);
		else
			super.setLastModifiedMillis(latestCreationDateMillis);
	}

	final void updateLastModified()
	{
		if (delegateRepository != null)
			delegateRepository.updateLastModified();
		else
			super.updateLastModified();
	}

	/**
	 * Get the name of the entry.
	 * @return the name of the entry
	 */
	public String getName()
		throws NdRepositoryException
	{
		// A delegate reports the primary's name, which the primary took from its connection when
		// it was constructed.
		if (delegateRepository != null)
			return delegateRepository.getName();
		else
			return super.getName();
	}

	/**
	 * Get the container directory for the entry, or null of there
	 * is no container directory, as is the case for the root of the repository.
	 * @return the container directory or null if the entry is the top-level directory.
	 */
	public NdRepositoryDirectory getContainerDirectory()
	{
		if (delegateRepository != null)
			return delegateRepository.getContainerDirectory();
		else
			return super.getContainerDirectory();
	}

	/**
	 * Check that we are in write mode.
	 */
	protected void checkWriteMode()
		throws NdRepositoryException
	{
		// The check runs on the primary, so a delegate passes or fails exactly as the primary
		// would.
		if (delegateRepository != null)
			delegateRepository.checkWriteMode();
		else
			super.checkWriteMode();
	}

	/**
	 * Get whatever object we use internally to represent a root directory.
	 * @return the representation
	 */
	public Object getPhysicalDescription()
	{
		// Returns the primary's representation, so every instance on one connection describes the
		// same root.
		if (delegateRepository != null)
			return delegateRepository.getPhysicalDescription();
		else
			return super.getPhysicalDescription();
	}
}
