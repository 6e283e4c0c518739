package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;

/**
 * The loading context used when loading repository items.  The version
 * to load is determined by a pluggable loading strategy.
 *
 */
public class NdRepositoryItemLoadingContext {
	/**
	 * Default constructor.  The repository is set to <code>null</code> and
	 * the loading strategy always returns <code>null</code> for the version
	 * to be loaded.
	 *
	 */
	public NdRepositoryItemLoadingContext() {
		repository = null;
		entryName = null;
		loadPath = null;
		// Repository, entry name and path stay null, and allowsDeleted false. This strategy
		// answers null for every entry, so getVersionToLoad never throws here.
		loadingStrategy = new NdRepositoryItemLoadingStrategy() {
			public String getVersionToLoad(NdRepositoryItemLoadingContext  context, NdRepositoryEntryName entryName)
				throws NdRepositoryException
			{
				return null;
			}
		};
	}

	/**
	 * Repository constructor.  No loading strategy is set; one must be
	 * supplied through <code>setStrategy</code> before versions are requested.
	 */
	public NdRepositoryItemLoadingContext(NdRepository targetRepository,
		NdRepositoryEntryName name, String path) {
		repository = targetRepository;
		// The stored entry name comes from cloneEntryName rather than being the caller's object.
		entryName = NdRepositorySupport.cloneEntryName(targetRepository,name);
		loadPath = path;
		allowsDeleted = false;
		// Until setStrategy is called, getVersionToLoad throws NdRepositoryException.
		loadingStrategy = null;
	}

	/**
	 * Returns the version to load as determined by the loading strategy.
	 * Throws if no strategy is set.
	 */
	public String getVersionToLoad(NdRepositoryEntryName entryName)
		throws NdRepositoryException
	{
		if (loadingStrategy == null) {
			throw new NdRepositoryException(NdStrings.getString("NoLoadingStrategy"));
		}

		// The strategy receives this context, so it can read the repository, load path and
		// deleted-entry setting; the entry name passed is the argument, not the stored one.
		return loadingStrategy.getVersionToLoad(this,entryName);
	}

	/**
	 * Setter for the version loading strategy.
	 */
	public void setStrategy(NdRepositoryItemLoadingStrategy strategy) {
		// Passing null makes getVersionToLoad throw again.
		loadingStrategy = strategy;
	}

	/**
	 * Sets whether deleted elements are allowed by this loading context.
	 */
	public void setAllowsDeleted(boolean allowed) {
		allowsDeleted = allowed;
	}

	/**
	 * Returns whether deleted elements are allowed by this loading context.
	 */
	boolean isAllowsDeleted() {
		return allowsDeleted;
	}

	/**
	 * Accessor for the repository used in the loading.
	 */
	NdRepository getRepository() {
		return repository;
	}

	/**
	 * Accessor for the entry name used in the loading.
	 */
	NdRepositoryEntryName getEntryName() {
		return entryName;
	}

	/**
	 * Accessor for the path used in the loading.
	 */
	String getLoadPath() {
		return loadPath;
	}

	/***************************************************************
	 *
	 * Data members
	 *
	 ***************************************************************/

	private NdRepository repository;

	private NdRepositoryEntryName entryName;

	private String loadPath;

	private boolean allowsDeleted;

	private NdRepositoryItemLoadingStrategy loadingStrategy;
}
