package com.quarilix.repository.jdbc;

import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryExplicitLockManager;

/**
 * Represents an entry--a directory or item--in a JDBC repository.
 *
 * @see com.quarilix.repository.base.NdRepositoryEntry
 */


public class NdJdbcRepositoryEntry implements NdRepositoryEntry {

    /**
     * Creates an <code>NdJdbcRepositoryEntry</code>.
     *
     * @param pDirectory The parent repository directory of the entry.
     * @param pEntryName The entry's name.
     * @param pKey       The entry's key.
     * @throws com.quarilix.repository.base.NdRepositoryException
     */


    NdJdbcRepositoryEntry(NdJdbcRepositoryDirectory pDirectory, NdRepositoryEntryName pEntryName, Object pKey) throws NdRepositoryException {
        directory = pDirectory;
        setName(pEntryName);
        setKey(pKey);
    }

    /**
     * Creates an entry with no parent directory.
     */

    NdJdbcRepositoryEntry() throws NdRepositoryException {
        // With no parent, getRepository throws NullPointerException unless a subclass replaces it,
        // and so do all methods that depend on it.
        directory = null;
    }

    /**
     * The repository directory object that contains this entry.
     */
    private NdJdbcRepositoryDirectory directory;

    /**
     * Returns the repository directory object that contains this entry.
     */

    NdJdbcRepositoryDirectory getDirectory() {
        return directory;
    }

    /**
     * Returns the repository that contains this entry.
     *
     * @return The repository that contains this entry.
     */

    NdJdbcRepository getRepository() {
        // Reaches the repository through the parent directory, so every entry depends on its
        // parent chain ending at a directory that can answer.
        return directory.getRepository();
    }

    /**
     * Makes a JDBC repository accessor suitable for use in this repository.
     *
     * @return A suitable repository accessor.
     * @throws com.quarilix.repository.base.NdRepositoryException
     */

    NdJdbcRepositoryAccessor getJdbcRepositoryAccessor() throws NdRepositoryException {
        return getRepository().getJdbcRepositoryAccessor();
    }

    /**
     * This entry's key
     */
    private Object key;

    /**
     * Sets this entry's key
     *
     * @param pKey This entry's key
     */
    public void setKey(Object pKey) {
        key = pKey;
    }

    /**
     * Returns this entry's key
     *
     * @return This entry's key
     */

    public Object getKey() {
        return key;
    }

    /**
     * This entry's name.
     */
    private NdRepositoryEntryName entryName;

    /**
     * Sets this entry's name.
     *
     * @param pEntryName This entry's name.
     */
    void setName(NdRepositoryEntryName pEntryName) {
        entryName = pEntryName;
    }

    /**
     * Returns this entry's name.
     *
     * @return This entry's name.
     */

    NdRepositoryEntryName getEntryName() {
        return entryName;
    }

    /**
     * Returns this entry's name as a string.
     *
     * @return This entry's name.
     */

    public String getName() throws NdRepositoryException {
        // The name is converted on every call, so the result follows the name manager now in use
        // rather than a cached string.
        return getRepository().getRepositoryEntryNameManager().convertName(entryName);//convert to runtime format
    }

    /**
     * Checks if the repository write mode allows this operation.
     *
     * @throws NdRepositoryException if the write mode does not allow this entry operation
     */

    protected void checkWriteMode()
            throws NdRepositoryException {
        int writeMode = getRepository().getRepositoryMode();
        // Only repository mode 1 allows writes. Any other mode throws, and the message includes
        // the mode value.
        if (writeMode != 1) {
            throw new NdRepositoryException(NdStrings.formatWithOne("WriteModeError", String.valueOf(writeMode)));
        }
    }

    /**
     * Returns the native (physical) object used to store this entry in the repository. If the repository does not have one, it may return null.
     *
     * @return The native (physical) object used to store this entry in the repository.
     */
    public Object getPhysicalDescription() {
        // The key serves as the physical description, so this is null until a key is set, for
        // example on a new entry before it is added.
        return key;
    }

    /**
     * Lock the entry.
     *
     * @throws com.quarilix.repository.base.NdRepositoryException
     * @see com.quarilix.repository.base.NdRepositoryEntry#lock()
     */
    public void lock() throws NdRepositoryException {
        NdRepositoryExplicitLockManager lockMan = getRepository().getRepositoryExplicitLockManager();
        // When the repository has no explicit lock manager, locking throws instead of being
        // skipped.
        if (lockMan != null) {
            lockMan.lockEntry(this);
        } else {
            throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne("NoLockNullExplicitLockManager", getName()), this);
        }
    }

    /**
     * UnLock the entry.
     *
     * @throws com.quarilix.repository.base.NdRepositoryException
     * @see com.quarilix.repository.base.NdRepositoryEntry#unlock()
     */
    public void unlock() throws NdRepositoryException {
        NdRepositoryExplicitLockManager lockMan = getRepository().getRepositoryExplicitLockManager();
        if (lockMan != null) {
            lockMan.unlockEntry(this);
        } else {
            // When the repository has no explicit lock manager, unlocking throws just as locking
            // does.
            throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne("NoUnlockNullExplicitLockManager", getName()), this);
        }
    }

}
