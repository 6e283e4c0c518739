/*
 * Rolls a template project back to the state recorded in a copier session. Each entry is looked up
 * in the session data, which maps it to DELETED_MARKER, to an NdEntryDataStore snapshot, or to
 * nothing. revertProject walks the project's top-level directories depth first: it deletes marked
 * entries, rewrites items from their snapshots and restores directory display names. It then
 * reverts each sub-project with a new reverter that shares the same session data. Last, it
 * recreates missing entries from the snapshots stored under the null key, building parent
 * directories as needed, and saves the project.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectCopierSessionData;
import com.quarilix.template.repository.NdPromProjectReverter;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomEntryAttributesSetter;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.NdRomManagementPropertySetter;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.NdRomMutableItem;
import com.quarilix.util.NdBaseObject;

import java.util.Enumeration;
import java.util.Vector;

public class NdDefaultPromProjectReverter implements NdPromProjectReverter {
    private NdPromProject project;
    private NdPromProjectCopierSessionData sessionData;
    /**
     * Sentinel compared by identity (==) with values from the session data; an entry mapped to it
     * is deleted during the revert rather than restored.
     */
    public static final Object DELETED_MARKER = new Object();

    public NdDefaultPromProjectReverter(NdPromProject project,
                                        NdPromProjectCopierSessionData sessionData) {
        this.project = project;
        this.sessionData = sessionData;
    }

    /**
     * Returns the value of the first attribute whose id is innovatorDisplayName, or null when the
     * array is null, empty or holds no such attribute.
     */
    private String findDisplayName(NdRepositoryEntryAttribute[] attributes) {
        String displayName = null;
        int n = attributes != null ? attributes.length : 0;
        for (int i = 0; i < n; i++) {
            if ("innovatorDisplayName".equals(attributes[i].getAttbId())) {
                displayName = attributes[i].getAttbValue();
                break;
            }
        }
        return displayName;
    }

    /**
     * Reverts the direct children of parent. Items mapped to DELETED_MARKER are deleted, items
     * with a snapshot are rewritten from it, and items with no session data are left as they are.
     * Child directories are handled recursively through revertDirectory.
     */
    private void revertItems(NdRomMutableDirectory parent) throws NdRomException {
        // The loop runs over the array fetched here, whose length is fixed, so deletions made
        // inside the loop do not change how many children are visited.
        NdRomEntry[] children = parent.getEntries();
        for (int i = 0; i < children.length; i++) {
            NdRomEntry child = children[i];
            if (child instanceof NdRomItem) {
                Object data = sessionData.getOriginalEntry(child);
                if (data == DELETED_MARKER) {
                    parent.deleteEntry(child.getStorageName());
                }
                else if (data != null) {
                    try {
                        NdEntryDataStore dataStore = (NdEntryDataStore)data;
                        // The item is looked up again by storage name to get a mutable handle; if
                        // that lookup returns null, updateItem creates the item anew from the
                        // snapshot.
                        updateItem((NdRomMutableItem)parent.lookupEntry(child.getStorageName()), parent, dataStore);
                    }
                    catch (Exception ex) {
                        // The stack trace is printed and the same exception rethrown, so the
                        // revert stops at the first failing item.
                        ex.printStackTrace();
                        throw ex;
                    }
                }
            }
            else if (child instanceof NdRomMutableDirectory) {
                revertDirectory((NdRomMutableDirectory)child);
            }
        }
    }

    /**
     * A directory mapped to DELETED_MARKER is removed with all its contents, but only when its
     * parent is mutable; otherwise nothing happens to it. Any other directory gets its display
     * name back from its snapshot, when there is one and it carries that attribute, and then has
     * its children reverted.
     */
    private void revertDirectory(NdRomMutableDirectory directory) throws NdRomException {
        Object data = sessionData.getOriginalEntry(directory);
        if (data == DELETED_MARKER) {
            NdRomDirectory parent = directory.getParentDirectory();
            if (parent instanceof NdRomMutableDirectory) {
                deleteDirectory((NdRomMutableDirectory)parent, directory);
            }
        }
        else {
            if (data instanceof NdEntryDataStore) {
                NdEntryDataStore dataStore = (NdEntryDataStore)data;
                String displayName = findDisplayName(dataStore.getAttributes());
                if (displayName != null) {
                    directory.setDisplayName(displayName);
                }
            }
            revertItems(directory);
        }
    }

    /**
     * Deletes every item and, recursively, every mutable subdirectory under directory, leaving the
     * directory itself in place.
     */
    private void deleteChildren(NdRomMutableDirectory directory) throws NdRomException {
        NdRomEntry[] children = directory.getEntries();
        for (int i = 0; i < children.length; i++) {
            NdRomEntry child = children[i];
            if (child instanceof NdRomItem) {
                directory.deleteEntry(child.getStorageName());
            }
            else if (child instanceof NdRomMutableDirectory) {
                deleteDirectory(directory, (NdRomMutableDirectory)child);
            }
        }
    }

    /**
     * Empties child depth first before removing it from parent, so a directory is deleted only
     * once nothing is left inside it.
     */
    private void deleteDirectory(NdRomMutableDirectory parent, NdRomMutableDirectory child) throws NdRomException {
        deleteChildren(child);
        parent.deleteEntry(child.getStorageName());
    }

    /**
     * Returns the directory that should hold location, creating missing ancestors from the top
     * down. For /a/b/c where /a exists but /a/b does not, /a/b is not found, the call recurses on
     * /a/b, finds /a, creates b in it and returns b. Returns null if the created directory is not
     * mutable.
     */
    private NdRomMutableDirectory getOrCreateParentDirectory(NdLocation location) throws NdRomException {
        NdLocation parentLocation = null;
        boolean hasParent;
        try {
            parentLocation = location.removeLastExternalComponent();
            hasParent = parentLocation != null;
        }
        catch (NdRepositoryException ex) {
            throw new NdRomException(ex);
        }
        // A location with no parent, where removeLastExternalComponent returns null, fails this
        // assertion.
        NdBaseObject.advAssert(hasParent);
        NdPromEntry entry = project.lookupEntryByAbsoluteLocation(parentLocation);
        if (entry != null) {
            return (NdRomMutableDirectory)entry;
        }
        // The recursion stops at the first ancestor found in the project; the directory is created
        // under it, named after the last component of parentLocation.
        NdRomDirectory returnedEntry = getOrCreateParentDirectory(parentLocation).createDirectory(getNameFromLocation(parentLocation), true);
        return returnedEntry instanceof NdRomMutableDirectory ? (NdRomMutableDirectory)returnedEntry : null;
    }

    /**
     * Recreates entries from snapshots. Kind 2 re-adds a sub-project at its location, kind 1
     * creates a directory with the stored attributes, and any other kind creates an item with the
     * stored content and attributes. A null vector does nothing.
     */
    private void createEntries(Vector dataStoresEntries) throws NdRomException {
        if (dataStoresEntries != null) {
            for (Enumeration e = dataStoresEntries.elements(); e.hasMoreElements(); ) {
                NdEntryDataStore dataStore = (NdEntryDataStore)e.nextElement();
                if (dataStore.getKind() == 2) {
                    project.addSubProject(dataStore.getLocation());
                }
                else {
                    NdRomMutableDirectory parentDirectory = getOrCreateParentDirectory(dataStore.getLocation());
                    String objectName = getNameFromLocation(dataStore.getLocation());
                    NdRomEntry existingEntry = parentDirectory.lookupEntry(objectName);
                    // An entry already present under that name is left untouched, so snapshots of
                    // entries that still exist add nothing.
                    if (existingEntry == null) {
                        switch (dataStore.getKind()) {
                            case 1:
                                NdRomDirectory romDir = parentDirectory.createDirectory(objectName, true);
                                if (romDir instanceof NdRomMutableDirectory) {
                                    NdRomMutableDirectory romMutableDir = (NdRomMutableDirectory)romDir;
                                    romMutableDir.setEntryAttributes(dataStore.getAttributes());
                                }
                                break;
                            default:
                                parentDirectory.createItem(objectName,
                                        dataStore.getContent(),
                                        dataStore.getAttributes(),
                                        false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Existing directories are reverted first, then sub-projects, and only after that are missing
     * entries recreated. Because of this order, entries created in this pass are never visited by
     * revertDirectory.
     */
    private void revertEntries() throws NdRomException {
        NdPromDirectory[] directories = project.getDirectories();
        for (int i = 0; i < directories.length; i++) {
            revertDirectory(directories[i]);
        }
        NdPromProject[] subProjects = project.getSubProjects();
        for (int i = 0; i < subProjects.length; i++) {
            NdPromProject subProject = subProjects[i];
            // Each sub-project is reverted and saved by its own reverter before the check for a
            // deletion mark. It uses the same session data, so its entries are found by the same
            // lookups.
            NdDefaultPromProjectReverter reverter = new NdDefaultPromProjectReverter(subProject, sessionData);
            reverter.revertProject();

            Object data = sessionData.getOriginalEntry(subProject);
            if (data == DELETED_MARKER) {
                project.removeSubProject(subProject.getLocation());
            }
        }
        // The session data keeps the snapshots of entries to recreate under the null key; the
        // value is cast to a Vector of NdEntryDataStore.
        createEntries((Vector)sessionData.getOriginalEntry(null)); //special location marker
    }

    /**
     * Create a relative location holding only the last component of a location.
     *
     * @param location Location to take the last component from.
     * @return Relative location made of that component.
     */
    protected NdLocation createLocationFromName(NdLocation location) {
        return NdLocationFactory.createLocation(getNameFromLocation(location), false);
    }

    /**
     * Create item or directory name out of a location.
     *
     * @param location Location to create name out of.
     * @return Name of the item or directory.
     */
    protected String getNameFromLocation(NdLocation location) {
        int n = location.getComponentLength();
        // Example: components a, b, c give n = 3 and the name c; a location with no components
        // gives an empty name.
        return n > 0 ? location.getComponent(n - 1) : "";
    }

    /**
     * Writes a snapshot back into an item. An existing item has its content and attributes
     * overwritten; a missing one is created in parentDirectory under the last component of the
     * snapshot's location. In both cases, if the item accepts management properties, every
     * property stored in the snapshot is copied onto it.
     */
    protected NdRomItem updateItem(NdRomMutableItem orgEntry,
                                   NdRomMutableDirectory parentDirectory, NdEntryDataStore dataStore)
            throws NdRomException {
        NdRomMutableItem modifiedItem = orgEntry;

        if (orgEntry != null) {
            modifiedItem.setContent(dataStore.getContent());
            ((NdRomEntryAttributesSetter)modifiedItem).setEntryAttributes(dataStore.getAttributes());
        }
        else {
            String itemName = getNameFromLocation(dataStore.getLocation());
            modifiedItem = (NdRomMutableItem)parentDirectory.createItem(itemName, dataStore.getContent(),
                    dataStore.getAttributes(),
                    false);
        }
        if (modifiedItem instanceof NdRomManagementPropertySetter) {
            for (Enumeration e = dataStore.getPropertyNames(); e.hasMoreElements(); ) {
                String name = (String)e.nextElement();
                String value = dataStore.getProperty(name);
                ((NdRomManagementPropertySetter)modifiedItem).setManagementPropertyValue(name, value);
            }
        }
        return modifiedItem;
    }

    /**
     * Reverts the entries, then saves the project; the return value is always null.
     */
    public NdPromProject revertProject() throws NdRomException {
        revertEntries();
        project.save();

        return null;
    }
}
