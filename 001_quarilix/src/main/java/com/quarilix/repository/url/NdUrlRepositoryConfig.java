/*
 * Holds a URL repository's settings: the generic repository name, repository class and entry
 * factory class from the base configuration, plus a base location. It is built either from a
 * hashtable of string-keyed parameters or by copying another configuration. Two configurations are
 * equal when their base settings match and their base locations match.
 */
package com.quarilix.repository.url;

import com.quarilix.repository.config.NdRepositoryConfig;

import java.util.Hashtable;

/**
 * Configuration of a URL repository, loaded from a hashtable or copied from
 * another repository configuration.
 */
public class NdUrlRepositoryConfig extends NdRepositoryConfig {
    private String baseLocation;

    public NdUrlRepositoryConfig(Hashtable configParams) {
        loadFromHashtable(configParams);
    }

	public NdUrlRepositoryConfig(NdRepositoryConfig config) {
		copyFrom(config);
	}

    /** Loads the generic repository settings and the base location from a hashtable. */
    private void loadFromHashtable(Hashtable h) {
        // Each generic key is applied only when present, so a missing key leaves the base-class
        // value as it was; a non-String value fails at the cast with ClassCastException.
        String repositoryName = (String)h.get("com.quarilix.repository.base.repositoryname");
        if (repositoryName != null)
            setRepositoryName(repositoryName);

        String repositoryClassName = (String)h.get("com.quarilix.repository.base.repositoryclass");
        if (repositoryClassName != null)
            setRepositoryClassName(repositoryClassName);

        String entryFactoryClassName = (String)h.get("com.quarilix.repository.base.entryfactoryclass");
        if (entryFactoryClassName != null)
            setEntryFactoryClassName(entryFactoryClassName);

        // Assigned directly, so a missing key leaves the base location null.
        this.baseLocation = (String)h.get(NdUrlRepository.REPOSITORY_BASE_LOCATION_TAG);
    }

    /**
     * Only the repository name and class name are copied; the entry factory class name is not
     * copied and the base location stays null.
     */
    private void copyFrom(NdRepositoryConfig config) {
		setRepositoryName(config.getRepositoryName());
		setRepositoryClassName(config.getRepositoryClassName());
	}

    public String getBaseLocation() { return baseLocation; }
    public void setBaseLocation(String b) { baseLocation = b; }

	/**
	 * Returns false for any configuration that is not a URL configuration, before the base
	 * settings are compared.
	 */
	public boolean equals(NdRepositoryConfig config) {
		if (!(config instanceof NdUrlRepositoryConfig))
			return false;

		NdUrlRepositoryConfig nc = (NdUrlRepositoryConfig)config;
		if (!super.equals(config))
			return false;

        String baseLocation = this.baseLocation;
        String nBaseLocation = nc.getBaseLocation();

        if ((baseLocation == null && nBaseLocation != null) || (baseLocation != null && nBaseLocation == null))
			return false;
        else if (baseLocation != null && !baseLocation.equals(nBaseLocation))
			return false;

		return true;
	}
}
