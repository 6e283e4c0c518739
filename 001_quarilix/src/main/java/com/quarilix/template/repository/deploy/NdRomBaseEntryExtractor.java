package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.util.RepositoryEntryUtil;

import java.util.Vector;

/**
 * A base entry extractor that drills into directories, extracting nodes that are
 * not directories.
 */
public class NdRomBaseEntryExtractor {
    /**
     * Only entries that are not deleted are visited, so deleted entries and everything under
     * deleted directories are skipped.
     */
    protected void extractDirectory(NdRomDirectory dir, Vector totalEntries)
            throws NdRomException {
        NdRomEntry[] entries = RepositoryEntryUtil.getAllEntries(
                dir, false);
        for (int i = 0; i < entries.length; i++) {
            extractEntry(entries[i], totalEntries);
        }
    }

    protected void extractEntry(NdRomEntry entry, Vector totalEntries)
            throws NdRomException {
        // Directories are recursed into and never added themselves. The recursion depth equals the
        // nesting depth of the directories.
        if (entry instanceof NdRomDirectory) {
            extractDirectory((NdRomDirectory) entry, totalEntries);
        } else {
            totalEntries.addElement(entry);
        }
    }

    /**
     * Gets all the non-directory entries found under this directory.
     *
     * @param dir
     * @return an array of the entries.
     */
    public NdRomEntry[] extractEntries(NdRomDirectory dir)
            throws NdRomException {
        // 100 is only the starting capacity, and the Vector grows as needed. An empty directory
        // tree gives an empty array, not null.
        Vector totalEntries = new Vector(100);
        extractDirectory(dir, totalEntries);

        NdRomEntry[] result = new NdRomEntry[totalEntries.size()];
        totalEntries.copyInto(result);
        return result;
    }
}
