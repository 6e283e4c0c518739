package com.quarilix.template.repository.deploy;

import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateResolveException;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.template.repository.util.RepositoryEntryUtil;

import java.util.Vector;

/**
 * Utility class offering a template for flattening the ND
 * directory tree structure into a list.
 * 
 * <p>Classes derived from this class define how each item found
 * in the tree is added to the list.
 */
public abstract class NdDefaultEntityExtractor {

    private NdRomSchemaSupport schemaSupport;

    public NdDefaultEntityExtractor(NdRomSchemaSupport schemaSupport) {
        this.schemaSupport = schemaSupport;
    }

    protected NdRomSchemaSupport getSchemaSupport() {
        return this.schemaSupport;
    }

    /**
     * Iterate over all items and directories in the specified directory
     * that are not marked as deleted.
     * @param dir the <code>NdRomDirectory</code> object to be traversed
     * @param list the entity container
     * @throws <code>NdRomException</code> if the next iteration step fails
     */
    protected void extractDirectory(NdRomDirectory dir, Vector list)
            throws NdRomException, NdTemplateException, NdTemplateResolveException {

        // Only entries not marked deleted are visited, so the contents of a deleted subdirectory
        // are skipped entirely. Entries are walked depth first in the order returned.
        NdRomEntry[] entries = 
            RepositoryEntryUtil.getAllEntries(dir, false);

        // Results accumulate in the caller's list across the whole recursion. The list is never
        // cleared here.
        for (int i = 0; i < entries.length; i++) {
            extractEntry(entries[i], list);
        }
    }

    /**
     * Examine an <code>NdRomEntry</code> and determine the service
     * method to call.
     * @param entry the <code>NdRomEntry</code> object to be traversed
     * @param list the entity container
     * @throws IllegalArgumentException if the entry is neither a
     *              directory nor an item
     */
    protected void extractEntry(NdRomEntry entry, Vector list)
            throws NdRomException, NdTemplateException, NdTemplateResolveException {

        // Directories recurse and items go to the subclass. Any other entry kind raises an
        // unchecked IllegalArgumentException. A null entry fails with a NullPointerException when
        // the message is built.
        if (entry instanceof NdRomDirectory) {
            // descend into directory
            extractDirectory((NdRomDirectory) entry, list);
        } else if (entry instanceof NdRomItem) {
            // item found
            extractItem((NdRomItem) entry, list);
        } else {
            throw new IllegalArgumentException(
              "Can't extract element of type: " + entry.getClass().getName());
        }
    }

    /**
     * Template method that child classes must implement to define
     * the processing that this extractor will perform.
     * @param item does not equal null
     * @param list the entity container
     */
    protected abstract void extractItem(NdRomItem item, Vector list)
            throws NdRomException, NdTemplateException, NdTemplateResolveException;
}
