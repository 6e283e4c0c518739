package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.security.NdPromAuthorizationException;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.template.repository.util.RepositoryEntryUtil;

import java.util.Vector;

/**
 * Implements NdRmaRepositoryVersioningOperations.
 */
public class RepositoryVersioningOperations implements NdRmaRepositoryVersioningOperations {
    private EmbeddedRmaRepositoryImpl repository;
    private NdRomConnectionContext connectionContext;
    private NdRomSchemaSupport schemaSupport;

    /**
     * Construct and delegate to a repository.
     */
    public RepositoryVersioningOperations(NdRmaRepository aRepository) {
        // Requires the EmbeddedRmaRepositoryImpl implementation; any other NdRmaRepository throws
        // ClassCastException.
        repository = (EmbeddedRmaRepositoryImpl) aRepository;
        connectionContext = repository.getConnectionContext();
        schemaSupport = new NdRomSchemaSupport(connectionContext.getSchemaManager());
    }

    /**
     * @see com.quarilix.rma.NdRmaRepositoryVersioningOperations#update()
     */
    public void update() throws NdRMAException {
        // Gather all locations.
        NdRomEntry[] entries = collectEntries(repository.getRoot());
        NdLocation[] locations = new NdLocation[entries.length];
        // Get Locations
        for (int i = 0; i < entries.length; i++) {
            locations[i] = entries[i].getLocation();
        }
        // Update
        update(locations);
    }

    /**
     * @see com.quarilix.rma.NdRmaRepositoryVersioningOperations#update(com.quarilix.repository.naming.NdLocation[])
     */
    public void update(NdLocation[] locations) throws NdRMAException {
        // Holds the root directory's monitor for the whole loop, so other code synchronized on the
        // same directory object waits until every location is done.
        synchronized (repository.getRoot()) {
            for (int i = 0; i < locations.length; i++) {
                NdRmaProject project = null;
                try {
                    // Open the project
                    project = repository.openProject(locations[i]);
                    // Make the actual version update
                    project.getVersioningOperations().update();
                }
                catch (NdRMAException e) {
                    // An authorization failure skips that location and moves on. Any other failure
                    // ends the loop, and locations already processed stay updated.
                    if (e.getSourceThrowable() instanceof NdPromAuthorizationException) {
                        // If this is an authorization exception, 
                        // then a vc folder might be encountered,
                        // just ignore it.
                        continue;
                    }
                    throw e;
                }
                catch (NdRomRuntimeException e) {
                    if (e.getException() instanceof NdPromAuthorizationException) {
                        // If this is an authorization exception, 
                        // then a vc folder might be encountered,
                        // just ignore it.
                        continue;
                    }
                    throw e;
                }
                finally {
                    // Runs on skip and on failure as well; project is still null if openProject
                    // threw.
                    RmaEntryUtil.disposeQuietly(project);
                }
            }
        }
    }


    /**
     * Collect all the entries from a directory (recursive)
     */
    private NdRomEntry[] collectEntries (NdRomDirectory start) throws NdRMAException {
        Vector vec = new Vector();
        collectEntriesInto (start, vec);
        NdRomEntry[] entries = new NdRomEntry[vec.size()];
        vec.copyInto(entries);
        return entries;
    }

    /**
     * Collect all the entries from a directory (recursive)
     * into a vector.
     */
    private void collectEntriesInto (NdRomDirectory aDirectory, Vector vec) throws NdRMAException {
        try {
            // Retrieve all entries from directory with deleted = false. 
            NdRomEntry[] entries = RepositoryEntryUtil.getAllEntries(aDirectory, false);
            if (RmaEntryUtil.isNotEmptyArray(entries)) {
                for (int i = 0;i < entries.length;i++) {
                    NdRomEntry entry = entries[i];
                    // Recurse subdirectories
                    if (entry instanceof NdRomDirectory) {
                        collectEntriesInto ((NdRomDirectory)entry, vec);
                    }
                    else {
                        int typeID = schemaSupport.getType((NdRomItem)entry);
                        int contentID = schemaSupport.getContentType((NdRomItem)entry);
                        // Collect items of type 51 with content type 1 which are not in the system directory.
                        if (typeID == 51 && 
                                contentID == 1 && 
                                !isSystemLocation(entry.getLocation())) {
                            vec.addElement(entry);
                        }
                    }
                }
            }
        }
        catch (NdRomException e) {
            // Any repository failure aborts the whole collection, and nothing gathered so far is
            // returned.
            throw new NdRMAException(e);
        }
    }

    /**
     * Return true if the provided location is in system.
     */
    private boolean isSystemLocation(NdLocation location) {
        // Checks only the first path component and is case-sensitive. For example, system/a
        // matches, while a/system and System/a do not.
        return ((location.getComponentLength() >= 1) && location.getComponent(0).equals("system")); 
    }
}
