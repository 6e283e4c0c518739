package com.quarilix.template.repository;

/** Abstract base class for sets of entries.
 */

public abstract class NdRomEntrySet
{

/**
 * Fixed at construction and never reassigned, so a set never changes which directory or scope it
 * covers.
 */
private NdRomDirectory directory;
private boolean directoryIncluded;
private boolean recursive;

/** Constructor for an entry set.
 *
 *
 * @param theDirectory directory that set applies to
 * @param theDirectoryIncluded directory included
 * @param theRecursive if set, entries include subdirectories recursively
 */
    public NdRomEntrySet (NdRomDirectory theDirectory,
                          boolean theDirectoryIncluded,
                          boolean theRecursive)
       {
        super();

        // Stored as given without checks; subclasses decide what the recursive flag is, as the
        // explicit set does.
        directory = theDirectory;
        directoryIncluded = theDirectoryIncluded;
        recursive = theRecursive;
       }
/** Get directory for contained entries.
 *
 * @return directory
 */

    public NdRomDirectory getDirectory()
       {
        return directory;
        }

/** Get whether the directory itself is included.
 *
 * @return True if directory is included
 */

    public boolean isDirectoryIncluded()
       {
        return directoryIncluded;
        }

/** Get whether the subdirectories are included recursively.
 *
 * @return true if included recursively.
 */

    public boolean isRecursive()
       {
        return recursive;
        }
    }
