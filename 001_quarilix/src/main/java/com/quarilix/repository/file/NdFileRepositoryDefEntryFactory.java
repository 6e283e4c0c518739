/*
 * Resolves a child name inside a repository directory into an entry by checking the file system.
 * An empty name yields the directory itself, an existing path yields a new directory or item
 * wrapper, and a missing path or null directory yields null. Repository exceptions pass through
 * unchanged, and any other failure is wrapped with a localized message naming the entry and the
 * directory.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryException;

import java.io.File;

/**
 * NdFileRepositoryDefEntryFactory creates a directory or item entry for a file
 * found under a repository directory.
 *
 */

public class NdFileRepositoryDefEntryFactory implements NdFileRepositoryEntryFactory {

    public NdFileRepositoryEntry getFileRepositoryEntry(
        NdFileRepositoryDirectory directory, String name)
    throws NdRepositoryException {
        try {
            if (directory == null) {
                return null;
            }
            // A null name throws NullPointerException here, which the general catch wraps.
            if (name.length() <= 0) {
                return directory;
            }
            File entryFile = new File(directory.getFile(), name);
            // A missing file returns null rather than throwing, so callers must check the result.
            if (!entryFile.exists()) {
                return null;
            }
            if (entryFile.isDirectory()) {
                return new NdFileRepositoryDirectory(directory, name, entryFile);
            } else {
                return new NdFileRepositoryItem(directory, name, entryFile);
            }
        } catch (NdRepositoryException re) {
            throw re;
        } catch (Exception e) {
            throw new NdFileEntryRepositoryException(
                NdStrings.formatOne(
                    "CouldNotCreateEntry", name), directory, e);
        }
    }
}
