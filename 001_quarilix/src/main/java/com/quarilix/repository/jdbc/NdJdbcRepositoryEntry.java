/*
 * Base type for entries in a JDBC repository, holding a name, an accessor key and the containing
 * directory. Repository and accessor are resolved by walking up the container directories. The key
 * is null until the accessor assigns one when the entry is added, and it is also returned as the
 * physical description. Write operations use checkWriteMode to refuse changes unless the
 * repository mode is 1.
 */
package com.quarilix.repository.jdbc;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryException;

/**
 * <p>Versión por defecto de un interfaz NdRepositoryEntry para repositorios JDBC.</p>
 *
 */
public class NdJdbcRepositoryEntry implements NdRepositoryEntry {

    private NdJdbcRepositoryDirectory containerDirectory;
    private String name;
    /**
     * Identifier assigned by the accessor; null for entries created but not yet added.
     */
    private Object key;


    NdJdbcRepositoryEntry(NdJdbcRepositoryDirectory parent, String name, Object key) {
        this.containerDirectory = parent;

        setName(name);
        setKey(key);
    }


    NdJdbcRepositoryEntry() {
        this.containerDirectory = null;
    }


    /**
     * Looks up its own name in its container; a lookup that throws NdRepositoryException is
     * reported as not existing.
     */
    public boolean exists() {
        try {
            return getContainerDirectory().lookupRepositoryEntry(getName()) != null;
        } catch (NdRepositoryException ex) {
            return false;
        }
    }


    /**
     * Resolves the repository through the chain of container directories.
     */
    NdJdbcRepository getJdbcRepository() {
        return containerDirectory.getJdbcRepository();
    }


    NdJdbcRepositoryAccessor getJdbcRepositoryAccessor() throws NdRepositoryException {
        return getJdbcRepository().getJdbcRepositoryAccessor();
    }


    public void setKey(Object key) {
        this.key = key;
    }


    public Object getKey() {
        return this.key;
    }


    void setName(String name) {
        this.name = name;
    }


    public String getName() throws NdRepositoryException {
        return this.name;
    }


    public NdRepositoryDirectory getContainerDirectory() {
        return this.containerDirectory;
    }


    /**
     * Throws unless the repository is in mode 1 (write mode).
     */
    protected void checkWriteMode() throws NdRepositoryException {
        // The error message is formatted with the actual mode number, for example "0" when the
        // mode is 0.
        int mode = getJdbcRepository().getRepositoryMode();

        if (mode != 1) {
            throw new NdRepositoryException(NdStrings.formatWithOne("WriteModeError", String.valueOf(mode)));
        }
    }


    public Object getPhysicalDescription() {
        // The accessor key doubles as the physical description, so it is null before the entry is
        // added.
        return key;
    }
}
