package com.quarilix.repository.base;

/**
 * Version entry information from a version manager.  It is used
 * to retrieve and list version entries from the system versioning manager.
 */
public class NdVersioningSystemEntry {

    /**
     * Configure with the entry name.
     *
     * @param name The name of the entry.
     */
    public NdVersioningSystemEntry(String name) {
        // The name-only form marks the entry as neither a directory nor deleted.
        this(name, false, false);
    }

    /**
     * Configure with the entry name, whether or not
     * it is a directory, and whether or not it is deleted.
     *
     * @param name      The name of the entry.
     * @param directory <code>true</code> if directory; <code>false</code> if not.
     * @param deleted   <code>true</code> if deleted; <code>false</code> if not.
     */
    public NdVersioningSystemEntry(String name, boolean directory, boolean deleted) {
        // The name is stored without a null check. There are no setters, so all three values stay
        // fixed after construction.
        this.name = name;
        this.directory = directory;
        this.deleted = deleted;
    }

    /**
     * Get the name of this entry.
     *
     * @return The name.
     */
    public String getName() {
        return name;
    }

    /**
     * Get whether the entry represents a directory.
     *
     * @return <code>true</code> if the entry represents a directory; <code>false</code> if not.
     */
    public boolean isDirectory() {
        return directory;
    }

    /**
     * Get whether the item/directory needs to be deleted locally.
     */
    public boolean isDeleted() {
        return deleted;
    }

    private String name;
    private boolean directory;
    private boolean deleted;
}
