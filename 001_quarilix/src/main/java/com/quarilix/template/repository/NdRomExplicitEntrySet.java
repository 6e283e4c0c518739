package com.quarilix.template.repository;

/** Class for an explicit entry set (list).
 */

public class NdRomExplicitEntrySet extends NdRomEntrySet
{
private static final NdRomEntry [] EMPTY_ENTRIES = new NdRomEntry[0];
private NdRomEntry [] entries;

/** Constructor for explicit entry set (list),
 *
 *
 * @param theDirectory directory that set applies to
 * @param theDirectoryIncluded whether directory is included
 * @param theEntries explicit entries
 */
    public NdRomExplicitEntrySet (NdRomDirectory theDirectory,
                                             boolean theDirectoryIncluded,
                                             NdRomEntry [] theEntries)
       {
        // An explicit list is never recursive, so the flag is always false.
        super(theDirectory, theDirectoryIncluded, false);

        // A null array becomes the shared empty array, so getEntries never returns null.
        entries = (theEntries != null) ? theEntries : EMPTY_ENTRIES;
        }


/** Get the entries.
 *
 * @return explicit entries
 */

    public NdRomEntry [] getEntries()
       {
        return entries;
        }
    }
