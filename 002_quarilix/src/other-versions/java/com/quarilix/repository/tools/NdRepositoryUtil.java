/*
 * Serves as one entry point for creating, configuring, connecting to, converting and copying
 * repositories. Each request for a file, Jdbc or Ldap repository goes to a helper of that kind, or
 * to a converter. Each helper is created on first use and then kept in a field for later calls on
 * the same instance. The create methods first register the repository through their helper and
 * then open it through connectRepository, which builds a repository from the same configuration
 * table via NdRepositoryFactory. Item copying works directly on repository directories. The id of
 * the last Jdbc repository created is kept for getRepositoryId.
 */
package com.quarilix.repository.tools;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.config.NdBaseRepositoryConfig;
import com.quarilix.repository.file.NdFileRepository;
import com.quarilix.repository.jdbc.NdJdbcRepository;
import com.quarilix.repository.jndi.NdJndiRepository;

import java.util.Hashtable;

/**
 * The main API class to support the following features:
 * <br> Create repository objects
 * <br> Change repository configurations
 * <br> Get repository configurations
 * <br> Conversions on repositories
 * <br> Manipulating repositories
 */
public class NdRepositoryUtil {

    /**
     * Each helper stays null until a method of its kind first needs it, and is reused by every
     * later call on this instance.
     */
    private NdRepositoryConverterUtil repositoryConverterUtil;
    private NdFileRepositoryUtil fileRepositoryUtil;
    private NdJdbcRepositoryUtil jdbcRepositoryUtil;
    private NdJndiLdapRepositoryUtil ldapRepositoryUtil;
    /**
     * Set only by createJdbcRepositoryEntry from the id the Jdbc helper returns; stays null until
     * then, and Ldap or File creation leaves it unchanged.
     */
    private String repositoryId;
    
    /**
     * Converts the source repository into the target repository.
     *
     * @param sourceRepository source repository
     * @param targetRepository target repository
     * @exception NdRepositoryException
     */
    public void convertRepository(NdRepository sourceRepository, NdRepository targetRepository)
        throws NdRepositoryException {
        // The converter is created lazily on the first conversion and reused by later ones.
        if (repositoryConverterUtil == null)
            repositoryConverterUtil = new NdRepositoryConverterUtil();

        repositoryConverterUtil.convertRepository(sourceRepository, targetRepository);
        
    }

    /**
     * Builds a repository object from the configuration table via the factory and opens its
     * connection before returning it, so callers always get a connected repository; the create
     * methods below rely on this and cast the result to the type they expect.
     */
    public NdRepository connectRepository(Hashtable repositoryConfigInfo)
        throws NdRepositoryException {
        NdRepository repository = NdRepositoryFactory.newRepository(repositoryConfigInfo);
        repository.openConnection(1);
        return repository;
    }

    /**
     * Copies one item into targetRepositoryDirectory under the new name itemId, carrying over its
     * content and the six attributes read from the source directory; a null target copies within
     * the source directory.
     */
    public NdRepositoryItem copyRepositoryItem(NdRepositoryDirectory sourceRepositoryDirectory, NdRepositoryItem repositoryItem, NdRepositoryDirectory targetRepositoryDirectory, String itemId) throws NdRepositoryException {
        // Only these attributes are carried over; any other attribute of the source item is not
        // copied to the new item.
        NdRepositoryEntryAttribute[] attributes = sourceRepositoryDirectory.getRepositoryEntryAttributes(repositoryItem,
            new String[] {
                "innovatorItemType",
                "innovatorName",
                "innovatorShortDesc",
                "innovatorTemplateRef",
                "com.quarilix.item.flag.deleted",
                "innovatorItemCreationId"});
        // The source content object is handed to the new item as is; it is neither read nor
        // changed here.
        NdRepositoryItemContent context = repositoryItem.getContent();

        if (targetRepositoryDirectory == null)
            targetRepositoryDirectory = sourceRepositoryDirectory;

        // innovatorName is overwritten so the copy's stored name matches itemId, e.g. copying an
        // item named "a" with itemId "b" yields a name attribute of "b"; the entry is replaced by
        // a new object in the array. If no attributes come back, the null or empty array is passed
        // on to addRepositoryItem unchanged.
        if (attributes != null && attributes.length > 0) {
            for (int i=0; i<attributes.length; i++) {
                if (attributes[i].getAttbId().equals("innovatorName"))
                    attributes[i] = new NdRepositoryEntryAttribute("innovatorName",
                                                                   itemId);
            }
        }

        // The item is created under itemId first and only then added with its content and
        // attributes; both steps go to the target directory.
        NdRepositoryItem targetItem = targetRepositoryDirectory.createRepositoryItem(itemId);
        targetRepositoryDirectory.addRepositoryItem(targetItem, context, attributes);

        return targetItem;
    }

    /**
     * Copies within the source directory by passing a null target to the four-argument overload.
     */
    public NdRepositoryItem copyRepositoryItem(NdRepositoryDirectory sourceRepositoryDirectory, NdRepositoryItem repositoryItem, String itemId) throws NdRepositoryException {
        return copyRepositoryItem(sourceRepositoryDirectory, repositoryItem, null, itemId);
    }

	
	 /**
	  * Lets the caller choose useJdbcConnectionStringOnly; the two-argument form always passes
	  * false.
	  */
	 public NdJdbcRepository createJdbcRepository(String repositoryId, Hashtable repositoryConfigInfo, boolean useJdbcConnectionStringOnly) throws NdRepositoryException {
	
		return createJdbcRepositoryEntry(repositoryId, repositoryConfigInfo, useJdbcConnectionStringOnly);
	 }
	 
    /**
     * Creates a Jdbc repository entry and connects to the new repository.
     */
    public NdJdbcRepository createJdbcRepository(String repositoryId, Hashtable repositoryConfigInfo) 
        throws NdRepositoryException{

		return createJdbcRepositoryEntry(repositoryId, repositoryConfigInfo, false);
    }

	// registers the repository entry, keeps its id and connects to it
	 protected NdJdbcRepository createJdbcRepositoryEntry(String repositoryId, Hashtable repositoryConfigInfo, boolean useJdbcConnectionStringOnly)
		throws NdRepositoryException {

		// The helper is created on first use; the id it returns, not the repositoryId argument, is
		// what gets stored in the field before connecting.
		if (jdbcRepositoryUtil == null)
		 	jdbcRepositoryUtil = new NdJdbcRepositoryUtil();

		this.repositoryId = jdbcRepositoryUtil.createJdbcRepositoryEntry(repositoryId, repositoryConfigInfo, useJdbcConnectionStringOnly);

		// Connects with the same configuration table used to register the entry; the cast expects
		// the factory to yield a Jdbc repository for it, and any other type raises
		// ClassCastException.
		return (NdJdbcRepository)connectRepository(repositoryConfigInfo);
     }

    /**
     * Changes the Jdbc repository configuration.
     */
    public void changeJdbcRepositoryConfig(Hashtable repositoryConfigInfo, boolean promptAction) throws NdRepositoryException{

		if (jdbcRepositoryUtil == null)
		 	jdbcRepositoryUtil = new NdJdbcRepositoryUtil();

		jdbcRepositoryUtil.changeJdbcRepositoryConfig(repositoryConfigInfo, promptAction);
     }

    /**
     * Gets the Jdbc repository configuration.
     */
    public void getJdbcRepositoryConfig(Hashtable repositoryConfigInfo) throws NdRepositoryException{

		if (jdbcRepositoryUtil == null)
		 	jdbcRepositoryUtil = new NdJdbcRepositoryUtil();

		jdbcRepositoryUtil.getJdbcRepositoryConfig(repositoryConfigInfo);
     }
	 
	 
    /**
     * Unlike the Jdbc path, the id is passed to the Ldap helper but not stored, so getRepositoryId
     * is unaffected; the connected result is cast to NdJndiRepository.
     */
    public NdJndiRepository createLdapRepository(String repositoryId, Hashtable repositoryConfigInfo)
        throws NdRepositoryException{

        if (ldapRepositoryUtil == null)
            ldapRepositoryUtil = new NdJndiLdapRepositoryUtil();

        ldapRepositoryUtil.createLdapRepository(repositoryId, repositoryConfigInfo);
     	return (NdJndiRepository)connectRepository(repositoryConfigInfo);
    }

    /**
     * Changes the Ldap repository configuration.
     */
    public void changeLdapRepositoryConfig(String oldRepositoryId, Hashtable repositoryConfigInfo, boolean promptAction)
        throws NdRepositoryException {

        if (ldapRepositoryUtil == null)
            ldapRepositoryUtil = new NdJndiLdapRepositoryUtil();

        ldapRepositoryUtil.changeLdapRepositoryConfig(oldRepositoryId, repositoryConfigInfo, promptAction);
     }

    /**
     * Gets the Ldap repository configuration.
     */
    public void getLdapRepositoryConfig(String repositoryId, Hashtable repositoryConfigInfo) 
        throws NdRepositoryException{

        if (ldapRepositoryUtil == null)
            ldapRepositoryUtil = new NdJndiLdapRepositoryUtil();

        ldapRepositoryUtil.getLdapRepositoryConfig(repositoryId, repositoryConfigInfo);
     }



    /**
     * Creates a File repository and connects to it.
     */
    public NdFileRepository createFileRepository(Hashtable repositoryConfigInfo,
                                                 NdBaseRepositoryConfig dynamicObjectServiceConfig)
        throws NdRepositoryException{

        if (fileRepositoryUtil == null)
            fileRepositoryUtil = new NdFileRepositoryUtil();

        // The helper's result only decides whether to connect. When it is not null, it is replaced
        // by the instance connectRepository builds from the same table, so the caller gets that
        // freshly connected repository rather than the helper's object.
        NdFileRepository fileRepository = fileRepositoryUtil.createFileRepository(repositoryConfigInfo,
                                                                                  dynamicObjectServiceConfig);
		// A null result from the helper is returned without connecting. If connecting throws, the
		// exception is passed on to the caller.
		if (fileRepository != null) {
			try {
				fileRepository = (NdFileRepository)connectRepository(repositoryConfigInfo);
			} catch (NdRepositoryException ee1) {
				throw ee1;
			}
		}
		return fileRepository;
    }

    /**
     * Changes the File repository configuration.
     */
    public void changeFileRepositoryConfig(Hashtable repositoryConfigInfo,
                                           NdBaseRepositoryConfig dynamicObjectServiceConfig,
                                           boolean promptAction)
        throws NdRepositoryException{

        if (fileRepositoryUtil == null)
            fileRepositoryUtil = new NdFileRepositoryUtil();

        fileRepositoryUtil.changeFileRepositoryConfig(repositoryConfigInfo, dynamicObjectServiceConfig, promptAction);
     }

    /**
     * Gets the File repository configuration.
     */
    public void getFileRepositoryConfig(Hashtable repositoryConfigInfo)
        throws NdRepositoryException{

        if (fileRepositoryUtil == null)
            fileRepositoryUtil = new NdFileRepositoryUtil();

        fileRepositoryUtil.getFileRepositoryConfig(repositoryConfigInfo);
     }
        
    /**
     * The list and cancel methods for every kind only make sure the helper of that kind exists and
     * pass the configuration table on; they open no connection here.
     */
    public void listFileCheckouts(Hashtable repositoryConfigInfo) throws NdRepositoryException {
        if (fileRepositoryUtil == null)
            fileRepositoryUtil = new NdFileRepositoryUtil();

        fileRepositoryUtil.listCheckouts(repositoryConfigInfo);
    }

    public void cancelFileCheckouts(Hashtable repositoryConfigInfo) throws NdRepositoryException {
        if (fileRepositoryUtil == null)
            fileRepositoryUtil = new NdFileRepositoryUtil();

        fileRepositoryUtil.cancelCheckouts(repositoryConfigInfo);
    }

    public void listJdbcCheckouts(Hashtable repositoryConfigInfo) throws NdRepositoryException {
        if (jdbcRepositoryUtil == null)
            jdbcRepositoryUtil = new NdJdbcRepositoryUtil();

        jdbcRepositoryUtil.listCheckouts(repositoryConfigInfo);
    }

    public void cancelJdbcCheckouts(Hashtable repositoryConfigInfo) throws NdRepositoryException {
        if (jdbcRepositoryUtil == null)
            jdbcRepositoryUtil = new NdJdbcRepositoryUtil();

        jdbcRepositoryUtil.cancelCheckouts(repositoryConfigInfo);
    }

    public void listLdapCheckouts(Hashtable repositoryConfigInfo) throws NdRepositoryException {
        if (ldapRepositoryUtil == null)
            ldapRepositoryUtil = new NdJndiLdapRepositoryUtil();

        ldapRepositoryUtil.listCheckouts(repositoryConfigInfo);
    }

    public void cancelLdapCheckouts(Hashtable repositoryConfigInfo) throws NdRepositoryException {
        if (ldapRepositoryUtil == null)
            ldapRepositoryUtil = new NdJndiLdapRepositoryUtil();

        ldapRepositoryUtil.cancelCheckouts(repositoryConfigInfo);
    }
    


    /**
     * Returns the id stored by the last Jdbc create on this instance, or null if none has run.
     */
    public String getRepositoryId() {
        return repositoryId;
    }

}
