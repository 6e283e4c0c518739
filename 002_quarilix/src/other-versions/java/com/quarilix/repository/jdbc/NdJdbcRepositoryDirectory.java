package com.quarilix.repository.jdbc;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryDirectoryEntriesListAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryAddAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryLookupAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryRemoveAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryImplicitLock;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * Represents a directory in a JDBC repository.
 *
 * @see com.quarilix.repository.base.NdRepositoryDirectory
 */

public class NdJdbcRepositoryDirectory extends NdJdbcRepositoryEntry implements NdRepositoryDirectory {
    /**
     * Creates an <code>NdJdbcRepositoryDirectory</code>.
     *
     * @param pDirectory The parent repository directory of the new directory.
     * @param pEntryName The new directory's name.
     * @param pKey       The new directory's key
     * @throws com.quarilix.repository.base.NdRepositoryException
     */
    public NdJdbcRepositoryDirectory(NdJdbcRepositoryDirectory pDirectory, NdRepositoryEntryName pEntryName, Object pKey) throws NdRepositoryException {
        // The key may be null here and set later with setKey.
        super(pDirectory, pEntryName, pKey);
    }

    /**
     * Creates an <code>NdJdbcRepositoryDirectory</code> with a null key; the key is set when the directory is added to its parent.
     *
     * @param pDirectory The parent repository directory of the new directory.
     * @param pEntryName The new directory's name.
     */

    NdJdbcRepositoryDirectory(NdJdbcRepositoryDirectory pDirectory, NdRepositoryEntryName pEntryName) throws NdRepositoryException {
        super(pDirectory, pEntryName, null);
    }

    /**
     * Package-private default constructor.
     */
    NdJdbcRepositoryDirectory() throws NdRepositoryException {
    }

    /**
     * Returns a list of entries in this directory.
     *
     * @return A list of entries in this directory.
     * @throws com.quarilix.repository.base.NdRepositoryException
     *
     */
    public NdRepositoryEntry[] getRepositoryEntries()
            throws NdRepositoryException {
        NdRepositoryEntry ents[] = null;
        NdRepositoryImplicitLock implicitLock = null;
        try {
            // The lock is taken before the authorization check, so the check and the read happen
            // under the same lock. The finally block releases it even when either one throws.
            implicitLock = getRepository().getRepositoryImplicitLockManager().acquireLock(this);
            // Listing the "__Attic" directory skips the authorization check.
            if (! getName().equals("__Attic")) {
                getRepository().getRepositoryAuthorizationManager().checkAuthorizationRequest(new NdRepositoryDirectoryEntriesListAuthorizationRequest(getRepository(), this));
            }
            ents = getJdbcRepositoryAccessor().getEntries(this);
        } finally {
            if (implicitLock != null) {
                getRepository().getRepositoryImplicitLockManager().releaseLock(implicitLock);
            }
        }
        return ents;
    }

    /**
     * Creates a new directory suitable for later addition to this directory.
     *
     * @param pEntryName The new directory's name.
     * @return A new directory suitable for later addition to this directory.
     * @throws com.quarilix.repository.base.NdRepositoryException
     */

    public NdRepositoryDirectory createRepositoryDirectory(NdRepositoryEntryName pEntryName)
            throws NdRepositoryException {
        // The write mode is checked before the directory object is built, so no object is created
        // when writing is not allowed.
        checkWriteMode();
        return new NdJdbcRepositoryDirectory(this, pEntryName);
    }

    /**
     * Creates a new directory suitable for later addition to this directory.
     *
     * @param pName The new directory's name.
     * @return A new directory suitable for later addition to this directory.
     * @throws com.quarilix.repository.base.NdRepositoryException
     */
    public NdRepositoryDirectory createRepositoryDirectory(String pName)
            throws NdRepositoryException {
        // The string is turned into an entry name by the repository's name manager, then the other
        // overload is called.
        return createRepositoryDirectory(getRepository().getRepositoryEntryNameManager().createName(pName));
    }

    /**
     * Adds a newly-created directory to this repository directory.
     *
     * @param pDirectory         The new directory to add.
     * @param pRepositoryAttribs The directory's attributes; they may be <code>null</code>.
     * @throws com.quarilix.repository.base.NdRepositoryException
     */
    public void addRepositoryDirectory(NdRepositoryDirectory pDirectory, NdRepositoryEntryAttribute[] pRepositoryAttribs)
            throws NdRepositoryException {
        Object key;
        NdRepositoryImplicitLock implicitLock = null;
        try {
            // Authorization is checked before the write mode, so a refused request fails with the
            // authorization error even when the mode would also refuse it.
            implicitLock = getRepository().getRepositoryImplicitLockManager().acquireLock(this);

            if (!getName().equals("__Attic")) {
                getRepository().getRepositoryAuthorizationManager().checkAuthorizationRequest(new NdRepositoryDirectoryEntryAddAuthorizationRequest(getRepository(), this, pDirectory, pRepositoryAttribs));
            }

            checkWriteMode();
            // The accessor assigns the key. It is stored on the new directory before the lock is
            // released.
            key = getJdbcRepositoryAccessor().addDirectory(this, (NdJdbcRepositoryDirectory) pDirectory, pRepositoryAttribs);
            ((NdJdbcRepositoryDirectory) pDirectory).setKey(key);
        } finally {
            if (implicitLock != null) {
                getRepository().getRepositoryImplicitLockManager().releaseLock(implicitLock);
            }
        }

        // Events fire only after the lock is released and only if the add succeeded, because any
        // exception leaves the method first. The added event comes before the changed event, and
        // both carry the new key.
        getRepository().fireRepositoryEvent(new
                NdJdbcRepositoryEntryAddedEvent(getRepository(), this, (NdJdbcRepositoryEntry) pDirectory, key));

        getRepository().fireRepositoryEvent(
                new NdJdbcRepositoryEntryChangedEvent(getRepository(), this, key));
    }


    /**
     * Removes a directory from this repository directory.
     *
     * @param pDirectory The directory to remove.
     * @throws com.quarilix.repository.base.NdRepositoryException
     */
    public void removeRepositoryDirectory(NdRepositoryDirectory pDirectory)
            throws NdRepositoryException {
        NdRepositoryImplicitLock implicitLock = null;
        try {
            implicitLock = getRepository().getRepositoryImplicitLockManager().acquireLock(this);
            if (!getName().equals("__Attic")) {
                getRepository().getRepositoryAuthorizationManager().checkAuthorizationRequest(new NdRepositoryDirectoryEntryRemoveAuthorizationRequest(getRepository(), this, pDirectory));
            }
            checkWriteMode();
            // pDirectory must be an NdJdbcRepositoryDirectory, or the cast throws
            // ClassCastException.
            getJdbcRepositoryAccessor().removeDirectory((NdJdbcRepositoryDirectory) pDirectory);
        } finally {
            if (implicitLock != null) {
                getRepository().getRepositoryImplicitLockManager().releaseLock(implicitLock);
            }
        }

        // The removed directory's key is read after the accessor call and is passed with both
        // events.
        getRepository().fireRepositoryEvent(new
                NdJdbcRepositoryEntryRemovedEvent(getRepository(), this, (NdJdbcRepositoryEntry) pDirectory, ((NdJdbcRepositoryDirectory) pDirectory).getKey()));

        getRepository().fireRepositoryEvent(
                new NdJdbcRepositoryEntryChangedEvent(getRepository(), this, ((NdJdbcRepositoryDirectory) pDirectory).getKey()));
    }

    /**
     * Creates a new item suitable for later addition to this directory.
     *
     * @param pName The new item's name.
     * @return A new item suitable for later addition to this directory.
     * @throws com.quarilix.repository.base.NdRepositoryException
     */
    public NdRepositoryItem createRepositoryItem(NdRepositoryEntryName pName)
            throws NdRepositoryException {
        // The item is only built here; it gets its key when it is passed to addRepositoryItem.
        checkWriteMode();
        return new NdJdbcRepositoryItem(this, pName);
    }

    /**
     * Creates a new item suitable for later addition to this directory.
     *
     * @param pName The new item's name.
     * @return A new item suitable for later addition to this directory.
     * @throws com.quarilix.repository.base.NdRepositoryException
     */
    public NdRepositoryItem createRepositoryItem(String pName)
            throws NdRepositoryException {
        return createRepositoryItem(getRepository().getRepositoryEntryNameManager().createName(pName));
    }

    /**
     * This method adds a repository item to the repository.
     *
     * @param pItem              The item to be added to the repository.
     * @param pDataContent       The physical description of the item content data
     * @param pRepositoryAttribs The item's attributes; they may be <code>null</code>.
     * @throws com.quarilix.repository.base.NdRepositoryException
     */

    public void addRepositoryItem(NdRepositoryItem pItem, NdRepositoryItemContent pDataContent, NdRepositoryEntryAttribute[] pRepositoryAttribs)
            throws NdRepositoryException {
        Object key;
        NdRepositoryImplicitLock implicitLock = null;
        try {
            implicitLock = getRepository().getRepositoryImplicitLockManager().acquireLock(this);
            if (!getName().equals("__Attic")) {
                getRepository().getRepositoryAuthorizationManager().checkAuthorizationRequest(new NdRepositoryDirectoryEntryAddAuthorizationRequest(getRepository(), this, pItem, pRepositoryAttribs));
            }
            checkWriteMode();

            NdJdbcRepositoryAccessor jra = getJdbcRepositoryAccessor();

            // check for versioning attribute, add it if versioning enabled and the attribute is not found
            boolean attrAlreadyPresent = false;

            // The creation-id attribute is added only when the repository has a version manager.
            if (getRepository().getRepositoryVersionManager() != null) {
                // The creation id comes from the "JDBC.username" entry of the repository config,
                // which is read here as a Hashtable.
                String iid = (String) ((Hashtable) (getRepository().getRepositoryConfig())).get("JDBC.username");
                NdRepositoryEntryAttribute attrObj = new NdRepositoryEntryAttribute("innovatorItemCreationId", iid);
                // With attributes given, they are copied into an array one slot longer. The loop
                // stops early once it finds an "innovatorItemCreationId" attribute with a non-null
                // value.
                if (pRepositoryAttribs != null && pRepositoryAttribs.length > 0) {
                    NdRepositoryEntryAttribute[] repositoryAttribsPlus = new NdRepositoryEntryAttribute[pRepositoryAttribs.length + 1];
                    for (int i = 0; i < pRepositoryAttribs.length; i++) {
                        repositoryAttribsPlus[i] = pRepositoryAttribs[i];
                        if (pRepositoryAttribs[i].getAttbId().equals("innovatorItemCreationId")) {
                            if (pRepositoryAttribs[i].getAttbValue() != null) {
                                attrAlreadyPresent = true;
                                break;
                            }
                        }
                    }
                    // When no such attribute was found, the extra slot receives the creation-id
                    // attribute. For example, 2 given attributes become 3, with the new one last.
                    if (attrAlreadyPresent == false) {
                        if (iid == null || iid.length() == 0) {
                            iid = (String) System.getProperty("user.name");
                        }
                        repositoryAttribsPlus[pRepositoryAttribs.length] = attrObj;
                        pRepositoryAttribs = repositoryAttribsPlus;
                    }
                } else {
                    // With null or empty attributes, the creation-id attribute becomes the only
                    // attribute.
                    pRepositoryAttribs = new NdRepositoryEntryAttribute[1];
                    pRepositoryAttribs[0] = attrObj;
                }
            }

            // The content string is stored as UTF-8 bytes. The key the accessor returns is stored
            // on the item before the lock is released.
            key = jra.addItem(this, (NdJdbcRepositoryItem) pItem, pDataContent.getData().getBytes("UTF8"), pRepositoryAttribs);
            ((NdJdbcRepositoryItem) pItem).setKey(key);
        } catch (UnsupportedEncodingException e) {
            // The checked encoding exception is rethrown as a repository exception that names the
            // item.
            throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne("CouldNotCreateItem", pItem.getName()), this, e);
        } finally {
            if (implicitLock != null) {
                getRepository().getRepositoryImplicitLockManager().releaseLock(implicitLock);
            }
        }


        // The added event carries the new key, but the changed event for an item carries a null
        // physical description, so its getPhysicalDescription returns "".
        getRepository().fireRepositoryEvent(new NdJdbcRepositoryEntryAddedEvent(getRepository(), this, (NdJdbcRepositoryEntry) pItem, key));

        getRepository().fireRepositoryEvent(new NdJdbcRepositoryEntryChangedEvent(getRepository(), this, null));
    }

    /**
     * Removes an item from this directory.
     *
     * @param pItem The item to remove.
     * @throws com.quarilix.repository.base.NdRepositoryException
     */

    public void removeRepositoryItem(NdRepositoryItem pItem)
            throws NdRepositoryException {
        NdRepositoryImplicitLock implicitLock = null;
        try {
            implicitLock = getRepository().getRepositoryImplicitLockManager().acquireLock(this);
            if (!getName().equals("__Attic")) {
                getRepository().getRepositoryAuthorizationManager().checkAuthorizationRequest(new NdRepositoryDirectoryEntryRemoveAuthorizationRequest(getRepository(), this, pItem));
            }
            checkWriteMode();
            getJdbcRepositoryAccessor().removeItem((NdJdbcRepositoryItem) pItem);
        } finally {
            if (implicitLock != null) {
                getRepository().getRepositoryImplicitLockManager().releaseLock(implicitLock);
            }
        }

        // The item's key is read after removal and passed with the removed event. The changed
        // event again carries null.
        getRepository().fireRepositoryEvent(new
                NdJdbcRepositoryEntryRemovedEvent(getRepository(), this, (NdJdbcRepositoryEntry) pItem, ((NdJdbcRepositoryItem) pItem).getKey()));

        getRepository().fireRepositoryEvent(
                new NdJdbcRepositoryEntryChangedEvent(getRepository(), this, null));
    }

    /**
     * Returns a set of attributes.
     */
    public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes(NdRepositoryEntry pEntry, String[] pAttrNames) throws NdRepositoryException {
        NdRepositoryImplicitLock implicitLock = null;
        try {
            implicitLock = getRepository().getRepositoryImplicitLockManager().acquireLock(this);
            return getJdbcRepositoryAccessor().getEntryAttributes((NdJdbcRepositoryEntry) pEntry, pAttrNames);
        } finally {
            if (implicitLock != null) {
                getRepository().getRepositoryImplicitLockManager().releaseLock(implicitLock);
            }
        }
    }

    /**
     * Sets a set of attributes.
     */

    public void setRepositoryEntryAttributes(NdRepositoryEntry pEntry, NdRepositoryEntryAttribute[] pAttributes) throws NdRepositoryException {
        // The write mode is checked before the lock is taken, so a refused write never acquires
        // the lock.
        checkWriteMode();
        NdRepositoryImplicitLock implicitLock = null;
        try {
            implicitLock = getRepository().getRepositoryImplicitLockManager().acquireLock(this);
            getJdbcRepositoryAccessor().setEntryAttributes((NdJdbcRepositoryEntry) pEntry, pAttributes);
        } finally {
            if (implicitLock != null) {
                getRepository().getRepositoryImplicitLockManager().releaseLock(implicitLock);
            }
        }
    }

    /**
     * Looks up by the runtime string form of the name, without taking a lock or checking
     * authorization itself.
     */
    private NdJdbcRepositoryEntry findEntry(String pName) throws NdRepositoryException {
        return getJdbcRepositoryAccessor().lookupEntry(this, pName);
    }

    /**
     * This method looks up the entry of a repository if found
     *
     * @param pName the entry name
     * @return The found entry
     */
    public NdRepositoryEntry lookupRepositoryEntry(NdRepositoryEntryName pName) throws NdRepositoryException {
        NdRepositoryImplicitLock implicitLock = null;
        try {
            implicitLock = getRepository().getRepositoryImplicitLockManager().acquireLock(this);
            if (!getName().equals("__Attic")) {
                // The authorization request receives the name object, but the lookup itself uses
                // the name converted to runtime string form.
                getRepository().getRepositoryAuthorizationManager().checkAuthorizationRequest(new NdRepositoryDirectoryEntryLookupAuthorizationRequest(getRepository(), this, pName));
            }
            return findEntry(getRepository().getRepositoryEntryNameManager().convertName(pName));
        } finally {
            if (implicitLock != null) {
                getRepository().getRepositoryImplicitLockManager().releaseLock(implicitLock);
            }
        }
    }

    /**
     * This method looks up the entry of a repository if found
     *
     * @param pName the entry name
     * @return The found entry
     */
    public NdRepositoryEntry lookupRepositoryEntry(String pName)
            throws NdRepositoryException {
        NdRepositoryImplicitLock implicitLock = null;
        try {
            implicitLock = getRepository().getRepositoryImplicitLockManager().acquireLock(this);
            if (!getName().equals("__Attic")) {
                getRepository().getRepositoryAuthorizationManager().checkAuthorizationRequest(new NdRepositoryDirectoryEntryLookupAuthorizationRequest(getRepository(), this, pName));
            }
            return findEntry(pName);
        } finally {
            if (implicitLock != null) {
                getRepository().getRepositoryImplicitLockManager().releaseLock(implicitLock);
            }
        }
    }
}
