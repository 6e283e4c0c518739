/*
 * Top-level repository contract. A repository is itself a directory, and so also an entry, which
 * makes it the root of the tree. Beyond the directory operations it offers connection handling, a
 * mode query, listener registration and access to its name, authorization, lock and version
 * managers. The string constants are fixed keys and names, and the three int constants are the
 * mode values.
 */
package com.quarilix.repository.base;

public interface NdRepository extends NdRepositoryDirectory {
    /**
     * Fully qualified property-style keys, one per configurable class or name, all prefixed with
     * the package name.
     */
    public static final String REPOSITORY_NAME_TAG = "com.quarilix.repository.base.repositoryname";

    public static final String REPOSITORY_BEAN_CLASS_TAG = "com.quarilix.repository.base.repositorybeanclass";

    public static final String REPOSITORY_ENTRY_FACTORY_CLASS_TAG = "com.quarilix.repository.base.entryfactoryclass";

    public static final String REPOSITORY_LOCK_MANAGER_CLASS_TAG = "com.quarilix.repository.base.lockmanagerclass";

    public static final String REPOSITORY_EXPLICIT_LOCK_MANAGER_CLASS_TAG = "com.quarilix.repository.base.explicitlockmanagerclass";

    public static final String REPOSITORY_AUTHORIZATION_MANAGER_CLASS_TAG = "com.quarilix.repository.base.authorizationmanagerclass";

    /**
     * Suffix string appended by convention to a repository bean name; nothing in this interface
     * applies it.
     */
    public static final String REPOSITORY_BEAN_SUFFIX = "Properties";

    public static final String ATTIC_FOLDER = "__Attic";
    
    public static final String REPOSITORY_CONFIG_OBJ = ".com_quarilix_repository_config_object";
    public static final String REPOSITORY_CONFIGURATION_FILE =
            "com_quarilix_repository_config.cfg";
    public static final String REPOSITORY_CONFIGURATION_PATH_TAG = "com.quarilix.repository.config.path";

    /**
     * The three modes are -1, 0 and 1: none, read-only and read-write.
     */
    public static final int MODE_NONE = - 1;

    public static final int MODE_READ_ONLY = 0;

    public static final int MODE_READ_WRITE = 1;
    
    public Object getRepositoryConfig();

    public void openConnection(int i) throws NdRepositoryException;

    public void closeConnection()
            throws NdRepositoryException;

    public int getRepositoryMode();

    public void addRepositoryListener(NdRepositoryListener ndrepositorylistener);

    public void removeRepositoryListener(NdRepositoryListener ndrepositorylistener);

    public NdRepositoryEntryNameManager getRepositoryEntryNameManager();

    /**
     * These three manager getters may throw NdRepositoryException, while the name and version
     * manager getters may not.
     */
    public NdRepositoryAuthorizationManager getRepositoryAuthorizationManager()
            throws NdRepositoryException;

    public NdRepositoryImplicitLockManager getRepositoryImplicitLockManager()
            throws NdRepositoryException;

    public NdRepositoryExplicitLockManager getRepositoryExplicitLockManager()
            throws NdRepositoryException;

    public NdRepositoryVersionManager getRepositoryVersionManager();
}
