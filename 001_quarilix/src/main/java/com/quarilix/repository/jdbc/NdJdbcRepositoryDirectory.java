/*
 * Represents a directory in a JDBC-backed repository and passes every storage operation to the
 * accessor, which it reaches through the repository found by walking up its parent directories.
 * The create methods only build in-memory entries whose key is null. The add methods store them
 * through the accessor and put the returned key on the entry, so an entry must be created and then
 * added. Write operations check write mode first. Removal and rename of a directory walk its whole
 * subtree.
 */
package com.quarilix.repository.jdbc;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryItemContentDefConverterContext;
import com.quarilix.repository.base.NdRepositorySupport;

/**
 * <p>Versión por defecto de un interfaz NdRepositoryDirectory para repositorios JDBC.</p>
 *
 */
public class NdJdbcRepositoryDirectory extends NdJdbcRepositoryEntry implements NdRepositoryDirectory {

    public NdJdbcRepositoryDirectory(NdJdbcRepositoryDirectory parent, String name, Object key) {
        super(parent, name, key);
    }


    /**
     * The key stays null until addRepositoryDirectory stores the directory and assigns the key the
     * accessor returns.
     */
    NdJdbcRepositoryDirectory(NdJdbcRepositoryDirectory parent, String name) {
        super(parent, name, null);
    }


    NdJdbcRepositoryDirectory() {
    }


    public NdRepositoryEntry[] getRepositoryEntries() throws NdRepositoryException {
        return getJdbcRepositoryAccessor().getEntries(this);
    }


    /**
     * Nothing is stored here; the new directory needs addRepositoryDirectory to be persisted.
     */
    public NdRepositoryDirectory createRepositoryDirectory(String name) throws NdRepositoryException {
        checkWriteMode();

        return new NdJdbcRepositoryDirectory(this, name);
    }


    public void addRepositoryDirectory(NdRepositoryDirectory directory, NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException {
        checkWriteMode();

        // The directory must be a NdJdbcRepositoryDirectory; the returned key is what later
        // accessor calls use to find this stored directory.
        Object key = getJdbcRepositoryAccessor().addDirectory(this, (NdJdbcRepositoryDirectory) directory, attributes);

        ((NdJdbcRepositoryDirectory) directory).setKey(key);
    }


    /**
     * Removes the directory's contents recursively before removing the directory itself.
     */
    public void removeRepositoryDirectory(NdRepositoryDirectory directory) throws NdRepositoryException {
        // Children are removed before the directory itself, depth first, so the accessor never
        // removes a directory that still has entries.
        NdRepositoryEntry[] entries = directory.getRepositoryEntries();

        if (entries.length > 0) {
            for (int iCont = 0; iCont < entries.length; ++iCont) {
                NdRepositoryEntry entry = entries[iCont];

                if (entry instanceof NdRepositoryItem) {
                    removeRepositoryItem((NdRepositoryItem) entry);
                } else {
                    removeRepositoryDirectory((NdRepositoryDirectory) entry);
                }
            }
        }

        // Checked only after the loop; in a non-write mode a non-empty directory fails on the
        // first child removal, which checks the mode itself.
        checkWriteMode();
        getJdbcRepositoryAccessor().removeDirectory((NdJdbcRepositoryDirectory) directory);
    }


    /**
     * Builds an item that is not stored until addRepositoryItem is called.
     */
    public NdRepositoryItem createRepositoryItem(String name) throws NdRepositoryException {
        checkWriteMode();

        return new NdJdbcRepositoryItem(this, name);
    }


    public void addRepositoryItem(NdRepositoryItem item, NdRepositoryItemContent content, NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException {
        try {
            checkWriteMode();

            // The converter and its context must be set before getRawData, so that the raw bytes
            // are produced by the repository's converter.
            content.setItemContentConverter(getJdbcRepository().getRepositoryItemContentConverter());
            content.setItemContentConverterContext(new NdRepositoryItemContentDefConverterContext(getJdbcRepository(), item));

            Object key = getJdbcRepositoryAccessor().addItem(this, (NdJdbcRepositoryItem) item, content.getRawData(), attributes);

            ((NdJdbcRepositoryItem) item).setKey(key);
        } catch (Exception ex) {
            // Any failure, including the write-mode check, is wrapped in an exception that carries
            // the item name and this directory.
            throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne("CouldNotCreateItem", item.getName()), this, ex);
        }
    }


    public void removeRepositoryItem(NdRepositoryItem item) throws NdRepositoryException {
        checkWriteMode();
        getJdbcRepositoryAccessor().removeItem((NdJdbcRepositoryItem) item);
    }


    public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes(NdRepositoryEntry entry) throws NdRepositoryException {
        return getJdbcRepositoryAccessor().getEntryAttributes((NdJdbcRepositoryEntry) entry);
    }


    public void setRepositoryEntryAttributes(NdRepositoryEntry entry, NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException {
        checkWriteMode();
        getJdbcRepositoryAccessor().setEntryAttributes((NdJdbcRepositoryEntry) entry, attributes);
    }


    /**
     * Renames by creating a copy under the new name and removing the original entry.
     */
    public void rename(NdRepositoryEntry entry, String newName, NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException {
        // Attributes of the original entry are combined with the given ones by
        // NdRepositorySupport.mergeEntryAttributes. The new entry is always created inside this
        // directory, and the original is removed only after the copy is added, so an exception
        // while copying leaves the original in place.
        checkWriteMode();

        NdRepositoryEntryAttribute[] oldAttributes = getRepositoryEntryAttributes(entry);
        oldAttributes = NdRepositorySupport.mergeEntryAttributes(oldAttributes, attributes);

        if (entry instanceof NdRepositoryItem) {
            NdRepositoryItem item = (NdRepositoryItem) entry;
            NdRepositoryItemContent content = item.getContent();
            NdRepositoryItem newItem = createRepositoryItem(newName);
            addRepositoryItem(newItem, content, oldAttributes);
            // Removes through the accessor directly rather than through removeRepositoryItem, so
            // no second mode check is made.
            getJdbcRepositoryAccessor().removeItem((NdJdbcRepositoryItem) item);
        } else {
            NdRepositoryDirectory dir = (NdRepositoryDirectory) entry;
            NdRepositoryDirectory newDir = createRepositoryDirectory(newName);
            addRepositoryDirectory(newDir, oldAttributes);
            // Copies the whole subtree before removeRepositoryDirectory deletes the original
            // recursively.
            copyDirectoryContents(dir, newDir);
            removeRepositoryDirectory(dir);
        }
    }


    /**
     * Copies entries with their attributes; each subdirectory is added before recursing so that
     * its children are stored under a directory that already has a key.
     */
    private void copyDirectoryContents(NdRepositoryDirectory source, NdRepositoryDirectory target) throws NdRepositoryException {
        NdRepositoryEntry[] entries = source.getRepositoryEntries();

        for (int iCont = 0; iCont < entries.length; ++iCont) {
            NdRepositoryEntry entry = entries[iCont];
            NdRepositoryEntryAttribute[] entryAttributes = source.getRepositoryEntryAttributes(entry);

            if (entry instanceof NdRepositoryItem) {
                NdRepositoryItem newItem = target.createRepositoryItem(entry.getName());
                target.addRepositoryItem(newItem, ((NdRepositoryItem) entry).getContent(), entryAttributes);
            } else {
                NdRepositoryDirectory newSubDir = target.createRepositoryDirectory(entry.getName());
                target.addRepositoryDirectory(newSubDir, entryAttributes);
                copyDirectoryContents((NdRepositoryDirectory) entry, newSubDir);
            }
        }
    }


    /**
     * The accessor returns the entry with this name in this directory; exists() relies on this
     * lookup.
     */
    public NdRepositoryEntry lookupRepositoryEntry(String name) throws NdRepositoryException {
        return getJdbcRepositoryAccessor().lookupEntry(this, name);
    }
}
