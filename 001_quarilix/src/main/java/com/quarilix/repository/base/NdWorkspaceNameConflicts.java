/*
 * Collects conflicting workspace entries together with editable storage and display names that
 * share the same index. The constructor fills storage names from each entry's name. Display names
 * come from the innovatorDisplayName attribute, falling back to the storage name. A resolver may
 * edit the names by index or call abort with a reason, which the caller can read back afterwards.
 */
package com.quarilix.repository.base;

public class NdWorkspaceNameConflicts {
    private NdWorkspaceEntry[] entries;
    private String[] storageNames;
    private String[] displayNames;
    private boolean aborted;
    private Throwable reasonForAbort;

    public NdWorkspaceNameConflicts(NdWorkspaceEntry[] conflicts) throws NdRepositoryException {
        entries = new NdWorkspaceEntry[conflicts.length];
        // Copies the entries, so later changes to the caller's array do not alter this set.
        System.arraycopy(conflicts, 0, entries, 0, conflicts.length);

        storageNames = new String[entries.length];
        for (int i = 0; i < entries.length; i++)
            storageNames[i] = entries[i].getName();

        displayNames = new String[entries.length];
        String[] attrNames = new String[] { "innovatorDisplayName" };
        for (int i = 0; i < entries.length; i++) {
            // Reads one attribute per entry and takes element 0; for example, if an entry named
            // "a.txt" has a null display name, its display name becomes "a.txt".
            String displName = NdRepositorySupport.
                    getRepositoryEntryAttributes(conflicts[i], attrNames)[0].getAttbValue();
            displayNames[i] = (displName != null ? displName : storageNames[i]);
        }
    }

    public int getNumberOfConflicts() {
        return entries.length;
    }

    public NdWorkspaceEntry getWorkspaceEntry(int index) {
        return entries[index];
    }

    /**
     * The index must lie between 0 and getNumberOfConflicts() minus 1, or the array access throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setStorageName(int index, String storageName) {
        storageNames[index] = storageName;
    }

    public String getStorageName(int index) {
        return storageNames[index];
    }

    public void setDisplayName(int index, String displayName) {
        displayNames[index] = displayName;
    }

    public String getDisplayName(int index) {
        return displayNames[index];
    }

    /**
     * Abort cannot be undone, and a later call replaces the stored reason.
     */
    public void abort(Throwable reason) {
        aborted = true;
        reasonForAbort = reason;
    }

    public boolean isAborted() {
        return aborted;
    }

    public Throwable getReasonForAbort() {
        return reasonForAbort;
    }
}
