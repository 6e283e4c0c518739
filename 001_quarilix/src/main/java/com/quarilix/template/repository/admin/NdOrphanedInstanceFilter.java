/*
 * Computes, once at construction, which workspace entries are orphaned and then rejects them in
 * accepts. collectOrphanedEntries finds every directory whose name starts with "__Items for__" and
 * looks up the item named by the rest of that name in the same folder. It records the whole
 * directory if no such item exists, or otherwise each contained item whose "guid" attribute text
 * does not appear in that item's content. Entries are keyed by physical absolute path, and the
 * no-argument constructor leaves the map empty, so it accepts everything.
 */
package com.quarilix.template.repository.admin;

import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryFilter;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.util.NdHashMap;

import java.util.Vector;

public class NdOrphanedInstanceFilter implements NdRepositoryEntryFilter {

    /**
     * Maps physical absolute path to the orphaned entry; only the keys are consulted, by accepts.
     */
    private NdHashMap orphanedEntries = new NdHashMap();

    public NdOrphanedInstanceFilter() {
    }

    public NdOrphanedInstanceFilter(NdWorkspace workspace, NdWorkspaceDirectory[] rootEntries) throws
            NdRepositoryException {
        this();
        collectOrphanedEntries(workspace, rootEntries);
    }

    public NdOrphanedInstanceFilter(NdWorkspace workspace) throws NdRepositoryException {
        this();
        collectOrphanedEntries(workspace, (NdWorkspaceEntry[]) workspace.getRepositoryEntries());
    }

    /**
     * Workspace entries are resolved to their physical repository entry so that paths stored
     * during collection and paths checked in accepts refer to the same location, whichever view of
     * an entry is passed.
     */
    private String getPhysicalPath(NdRepositoryEntry entry) throws NdRepositoryException {
        NdRepositoryEntry physicalEntry = entry;
        if (entry instanceof NdWorkspaceEntry) {
            physicalEntry = ((NdWorkspaceEntry) entry).getPhysicalRepositoryEntry();
        }
        return NdRepositorySupport.getAbsolutePath(physicalEntry);
    }

    private void collectOrphanedEntries(NdWorkspace workspace, NdWorkspaceEntry[] rootEntries) throws
            NdRepositoryException {
        NdWorkspaceDirectory[] itemDirectories = findItemDirectories(rootEntries);

        for (int i = 0; i < itemDirectories.length; i++) {

            NdRepositoryItem theItem = lookupItemOfDirectory(workspace, itemDirectories[i]);

            // With no matching item the directory itself is recorded, and its contents are not
            // examined.
            if (theItem == null) {
                String absolutePath = getPhysicalPath(itemDirectories[i]);
                orphanedEntries.put(absolutePath, itemDirectories[i]);
            } else {
                NdWorkspaceEntry[] entries = (NdWorkspaceEntry[]) itemDirectories[i].getRepositoryEntries();
                for (int j = 0; j < entries.length; j++) {
                    // Only items are tested for a guid reference; subdirectories here were already
                    // reached by the recursive search.
                    if (entries[j] instanceof NdWorkspaceItem) {
                        if (!isGuidReferenced(theItem, (NdRepositoryItem) entries[j])) {
                            String absolutePath = getPhysicalPath(entries[j]);
                            orphanedEntries.put(absolutePath, entries[j]);
                        }
                    }
                }
            }
        }
    }

    private void collectItemDirectories(NdRepositoryEntry[] rootEntries, Vector itemDirectories) throws
            NdRepositoryException {
        for (int i = 0; i < rootEntries.length; i++) {
            if (rootEntries[i] instanceof NdWorkspaceDirectory) {
                if (rootEntries[i].getName().startsWith("__Items for__")) {
                    itemDirectories.addElement(rootEntries[i]);
                }
                // Recursion runs for every directory, matched or not, so item directories nested
                // inside other ones are found too.
                collectItemDirectories(((NdWorkspaceDirectory) rootEntries[i]).getRepositoryEntries(),
                        itemDirectories);
            }
        }
    }

    private NdWorkspaceDirectory[] findItemDirectories(NdWorkspaceEntry[] rootEntries) throws NdRepositoryException {
        Vector itemDirectories = new Vector();
        collectItemDirectories(rootEntries, itemDirectories);
        NdWorkspaceDirectory[] directories = new NdWorkspaceDirectory[itemDirectories.size()];
        itemDirectories.copyInto(directories);
        return directories;
    }

    private NdRepositoryItem lookupItemOfDirectory(NdWorkspace workspace, NdWorkspaceDirectory directory) throws
            NdRepositoryException {
        // For a directory at [a, b, "__Items for__X"], the prefix is stripped to get X and the
        // item is looked up at [a, b, X], a sibling of the directory.
        String itemName = directory.getName().substring("__Items for__".length());
        String[] folderComponents = directory.getLocation().getComponents();
        String[] itemComponents = new String[folderComponents.length];
        System.arraycopy(folderComponents, 0, itemComponents, 0, folderComponents.length - 1);
        itemComponents[folderComponents.length - 1] = itemName;

        return (NdRepositoryItem) NdRepositorySupport.lookupEntry(workspace, NdLocationFactory.createLocation(itemComponents, true));
    }

    private boolean containsText(NdRepositoryItem item, String text) throws NdRepositoryException {
        // A plain substring search over the whole content, so any occurrence of the guid text
        // counts as a reference.
        return item.getContent().getData().indexOf(text) != -1;
    }

    private boolean isGuidReferenced(NdRepositoryItem guidContainer, NdRepositoryItem guidOwner) throws
            NdRepositoryException {
        String guid = NdRepositorySupport.getAttributeValue(guidOwner, "guid");

        // An item without a guid attribute counts as unreferenced and is therefore marked
        // orphaned.
        return guid != null && containsText(guidContainer, guid);
    }

    public boolean accepts(NdRepositoryEntry entry) throws NdRepositoryException {
        if (orphanedEntries.containsKey(getPhysicalPath(entry))) {
            return false;
        }
        return true;
    }
}
