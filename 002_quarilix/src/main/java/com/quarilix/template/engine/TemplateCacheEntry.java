package com.quarilix.template.engine;

import com.quarilix.objects.base.BaseObject;
import com.quarilix.repository.base.NdRepositoryEntryName;

import java.util.Hashtable;

/**
 * Data structure used for storing cache entry of generated on-demand template.
 */
public class TemplateCacheEntry extends BaseObject {
    private Hashtable entries;              // Table of cached entries.
    private NdRepositoryEntryName entryName; // Name of cached content.
    
    /**
     * Constructs an object for holding the cache entry.
     *
     */
    public TemplateCacheEntry(Hashtable entries, NdRepositoryEntryName entryName)
    {
        // The table is stored as passed, so later changes made through the caller's reference show
        // through getEntries.
        this.entries = entries;
        this.entryName = entryName;
    }
    
    /**
     * Returns the hash table containing the cache entries.
     *
     */
    public Hashtable getEntries()
    { return entries; }

    /**
     * Returns the cached content name.
     *
     */
    public NdRepositoryEntryName getEntryName()
    { return entryName; }
    
} // end of TemplateCacheEntry class
