/*
 * Carries workspace versioning operations (check-out, check-in, delete, labels, histories, status,
 * diffs) to a remote NdRepositoryAccessor over RMI. The constructor takes the accessor and session
 * id from the workspace's NdRmiRepository, and every remote call passes that id first as
 * connectionHandle. Array operations validate entries with checkRmiEntries, convert them to
 * NdLocation values with toLocations, make one remote call and rewrap RemoteException.
 * getItemByVersion needs setRepositoryEntryFactory to have been called first, because it rebuilds
 * items from the server's reply. openConnection and closeConnection only reset the handle,
 * re-reading the session id from the repository or clearing it.
 */
package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryFactory;
import com.quarilix.repository.base.NdRepositoryEntryFilter;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionException;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceVersionManager;
import com.quarilix.repository.base.NdWorkspaceVersionManagerListener;
import com.quarilix.repository.config.NdRepositoryEntryFilterFactory;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.server.NdRepositoryAccessor;

import java.rmi.RemoteException;
import java.util.Vector;

/**
 * An RMI implementation of NdWorkspaceVersionManager.
 * Every operation is delegated to the remote repository accessor.
 */
public class NdRmiRepositoryVersionManager implements NdWorkspaceVersionManager {
    /**
     * Remote endpoint for every call; setServerAccessor can swap it without changing the session
     * handle.
     */
    private NdRepositoryAccessor accessor = null;
    /**
     * Session id sent as the first argument of every remote call; null after closeConnection until
     * openConnection runs again.
     */
    private Object connectionHandle = null;
    /**
     * Filled and emptied by the add/remove listener methods; Vector synchronizes each of these
     * calls.
     */
    private Vector listeners = new Vector();
    private NdRmiRepository rmiRepository;

    /**
     * Builds client-side items in getItemByVersion; stays null until setRepositoryEntryFactory is
     * called.
     */
    private NdRepositoryEntryFactory entryFactory;

    /**
     * The workspace's physical repository entry must be an NdRmiRepository, or the cast throws
     * ClassCastException. Accessor and session id are read once here; afterwards only
     * openConnection re-reads the id and only setServerAccessor changes the accessor.
     */
    public NdRmiRepositoryVersionManager(NdWorkspace repository) {
        this.rmiRepository = (NdRmiRepository) repository.getPhysicalRepositoryEntry();
        accessor = rmiRepository.getRmiRepositoryAccessor();
        connectionHandle = rmiRepository.getSessionId();
    }

    /**
     * Replaces the remote endpoint but keeps the current connectionHandle, so the new accessor
     * receives the same session id.
     */
    protected void setServerAccessor(NdRepositoryAccessor newAccessor) {
        accessor = newAccessor;
    }

    /**
     * Rejects null entries and entries whose storage entry, as resolved by
     * NdRepositorySupport.getStorageEntry, is not an NdRmiRepositoryEntry; the message for the
     * second case carries the entry's absolute path.
     */
    private void checkRmiEntry(NdRepositoryEntry entry) throws NdRepositoryException {
        if (entry == null)
            throw new NdRepositoryVersionException(NdStrings.get("NullEntryIsDetected"));
        else if (!(NdRepositorySupport.getStorageEntry(entry) instanceof NdRmiRepositoryEntry))
            throw new NdRepositoryVersionException(
                    NdStrings.format(
                            "NonRmiEntryIsDetected", NdRepositorySupport.getAbsolutePath(entry)));

    }

    /**
     * Validates the whole array before any remote call, so one bad entry means nothing is sent.
     * Example: for [rmiEntry, null, foreignEntry] the loop gathers two exceptions and throws one
     * NdRepositoryVersionException holding both, while the valid first entry goes unreported. An
     * empty array passes unchanged.
     */
    private void checkRmiEntries(NdRepositoryEntry[] entries) throws NdRepositoryException {
        if (entries != null && entries.length > 0) {
            // collect every rejected entry so they are reported together
            Vector exceptions = new Vector();
            for (int i = 0; i < entries.length; i++) {
                try {
                    checkRmiEntry(entries[i]);
                } catch (NdRepositoryException ne) {
                    exceptions.addElement(ne);
                }
            }
            if (exceptions.size() > 0) {
                NdRepositoryException[] rejectedEntryExceptions = new NdRepositoryException[exceptions.size()];
                exceptions.copyInto(rejectedEntryExceptions);
                // The per-entry failures keep the input order in which the loop met them.
                throw new NdRepositoryVersionException(rejectedEntryExceptions, null);
            }
        }
    }

    /**
     * Keeps the input order: locations[i] is the location of entries[i].
     */
    private NdLocation[] toLocations(NdRepositoryEntry[] entries) throws NdRepositoryException {
        NdLocation[] locations = new NdLocation[entries.length];
        for (int i = 0; i < locations.length; i++) {
            locations[i] = NdRepositorySupport.getLocation(entries[i]);
        }
        return locations;
    }

//NdWorkspaceVersionManager implementation

    public void cancelCheckOut(NdRepositoryEntry[] entries) throws NdRepositoryException {
        // Pattern shared by the array operations below: validate all entries, convert them to
        // locations, make one remote call, and turn RemoteException into
        // NdRepositoryVersionException.
        checkRmiEntries(entries);
        try {
            accessor.cancelCheckOut(connectionHandle, toLocations(entries));
        }
        catch (RemoteException re) {
            throw new NdRepositoryVersionException(re);
        }
    }


    public void checkIn(NdRepositoryEntry[] entries, String comment) throws NdRepositoryException {
        checkRmiEntries(entries);
        try {
            accessor.checkIn(connectionHandle, toLocations(entries), comment);
        }
        catch (RemoteException re) {
            throw new NdRepositoryVersionException(re);
        }
    }

    public void checkOut(NdRepositoryEntry[] entries) throws NdRepositoryException {
        checkRmiEntries(entries);
        try {
            accessor.checkOut(connectionHandle, toLocations(entries));
        }
        catch (RemoteException re) {
            throw new NdRepositoryVersionException(re);
        }
    }


    public void delete(NdRepositoryEntry[] entries) throws NdRepositoryException {
        checkRmiEntries(entries);
        try {
            accessor.delete(connectionHandle, toLocations(entries));
        }
        catch (RemoteException re) {
            throw new NdRepositoryVersionException(re);
        }
    }

    public void cancelDelete(NdRepositoryEntry[] entries) throws NdRepositoryException {
        checkRmiEntries(entries);
        try {
            accessor.cancelDelete(connectionHandle, toLocations(entries));
        }
        catch (RemoteException re) {
            throw new NdRepositoryVersionException(re);
        }
    }

    public void deleteLabel(NdRepositoryEntry[] entries, String label) throws NdRepositoryException {
        checkRmiEntries(entries);
        try {
            accessor.deleteLabel(connectionHandle, toLocations(entries), label);
        }
        catch (RemoteException re) {
            throw new NdRepositoryVersionException(re);
        }
    }

    public NdRepositoryItem getItemByVersion(NdRepositoryItem item, String version) throws NdRepositoryException {
        // Only this single item is checked, and its local location is reused for the rebuilt item
        // rather than any location from the server.
        checkRmiEntry(item);
        NdLocation loc = NdRepositorySupport.getLocation(item);
        try {
            // The server's reply must be an NdRmiRepositoryVirtualItem, which carries only type
            // and attributes; any other type makes the cast throw ClassCastException.
            NdRmiRepositoryVirtualItem ritem =
                    (NdRmiRepositoryVirtualItem) accessor.getItemByVersion(connectionHandle, loc, version);
            // Requires setRepositoryEntryFactory to have been called, since entryFactory is null
            // before that.
            return entryFactory.newItem(loc, ritem.getItemType(), ritem.getAttributes());
        }
        catch (RemoteException re) {
            throw new NdRepositoryVersionException(re);
        }

    }

    /**
     * Keeps the factory instance locally and sends only its class name to the server as a String.
     * No checked exception is declared, so a RemoteException surfaces as
     * NdRepositoryRuntimeException after the local field has already been set.
     */
    public void setRepositoryEntryFactory(NdRepositoryEntryFactory entryFactory) {
        this.entryFactory = entryFactory;
        try {
            accessor.setRepositoryEntryFactory(connectionHandle, entryFactory.getClass().getName());
        }
        catch (RemoteException ex) {
            throw new NdRepositoryRuntimeException(ex);
        }
    }

    public NdRepositoryEntryLockInfo[] getEntryLockInfos(NdRepositoryEntry[] entries) throws NdRepositoryException {
        checkRmiEntries(entries);
        try {
            return accessor.getVersionedEntryLockInfos(connectionHandle, toLocations(entries));
        }
        catch (RemoteException re) {
            throw new NdRepositoryVersionException(re);
        }
    }

    public NdRepositoryVersionHistory[][] getHistories(NdRepositoryEntry[] entries) throws NdRepositoryException {
        checkRmiEntries(entries);
        try {
            return accessor.getHistories(connectionHandle, toLocations(entries));
        }
        catch (RemoteException re) {
            throw new NdRepositoryVersionException(re);
        }
    }

    public NdRepositoryVersionLabel[][] getLabels(NdRepositoryEntry[] entries) throws NdRepositoryException {
        checkRmiEntries(entries);
        try {
            return accessor.getLabels(connectionHandle, toLocations(entries));
        }
        catch (RemoteException re) {
            throw new NdRepositoryVersionException(re);
        }
    }

    public NdRepositoryVersionResultSet[] getStatusInfos(NdRepositoryEntry[] entries) throws NdRepositoryException {
        checkRmiEntries(entries);
        try {
            return accessor.getStatusInfos(connectionHandle, toLocations(entries));
        }
        catch (RemoteException re) {
            throw new NdRepositoryVersionException(re);
        }
    }

    /**
     * No entry validation here; only the session handle is sent.
     */
    public boolean isServerConnected() throws NdRepositoryException {
        try {
            return accessor.isServerConnected(connectionHandle);
        }
        catch (RemoteException re) {
            throw new NdRepositoryVersionException(re);
        }
    }

    public void setLabel(NdRepositoryEntry[] entries, String label) throws NdRepositoryException {
        checkRmiEntries(entries);
        try {
            accessor.setLabel(connectionHandle, toLocations(entries), label);
        }
        catch (RemoteException re) {
            throw new NdRepositoryVersionException(re);
        }
    }

    public void update(NdRepositoryEntry[] entries) throws NdRepositoryException {
        checkRmiEntries(entries);
        try {
            accessor.update(connectionHandle, toLocations(entries));
        }
        catch (RemoteException re) {
            throw new NdRepositoryVersionException(re);
        }
    }

    public void addWorkspaceVersionManagerListener(NdWorkspaceVersionManagerListener l) {
        // Duplicates are kept: adding the same listener twice stores it twice, and removeElement
        // drops only the first match.
        listeners.addElement(l);
    }

    public void removeWorkspaceVersionManagerListener(NdWorkspaceVersionManagerListener l) {
        listeners.removeElement(l);
    }

    /**
     * No checked exception is declared, so RemoteException becomes NdRepositoryRuntimeException. A
     * null or empty class name from the server yields null, meaning no filter; any other name goes
     * to NdRepositoryEntryFilterFactory, which creates the filter.
     */
    public NdRepositoryEntryFilter getEntryFilter() {
        try {
            String efc = accessor.getEntryFilterClass(connectionHandle);
            if (efc != null && efc.length() > 0) {
                NdRepositoryEntryFilterFactory factory = new NdRepositoryEntryFilterFactory(efc);
                return factory.newRepositoryEntryFilter();
            } else {
                return null;
            }
        }
        catch (RemoteException re) {
            throw new NdRepositoryRuntimeException(re);
        }
    }

    /**
     * Unlike the entry operations, this wraps RemoteException in plain NdRepositoryException, as
     * isVersioned and update(NdLocation, boolean) also do.
     */
    public void enablePersistentConnection(boolean persistent) throws NdRepositoryException {
        try {
            accessor.enablePersistentConnection(connectionHandle, persistent);
        }
        catch (RemoteException re) {
            throw new NdRepositoryException(re);
        }
    }

    /**
     * Runtime wrapping, because the method declares no checked exception; isFeatureSupported below
     * does the same.
     */
    public boolean isPersistentConnectionEnabled() {
        try {
            return accessor.isPersistentConnectionEnabled(connectionHandle);
        }
        catch (RemoteException re) {
            throw new NdRepositoryRuntimeException(re);
        }
    }

    public String difference(NdRepositoryItem item, String versionFrom, String versionTo)
            throws NdRepositoryException {
        // Only the item is validated; both version strings go to the server as given, and the
        // server's text is returned directly.
        checkRmiEntry(item);
        try {
            return accessor
                    .difference(connectionHandle,
                            NdRepositorySupport.getLocation(item), versionFrom, versionTo);
        }
        catch (RemoteException re) {
            throw new NdRepositoryVersionException(re);
        }
    }

    public boolean isFeatureSupported(int feature) {
        try {
            return accessor.isFeatureSupported(connectionHandle, feature);
        }
        catch (RemoteException re) {
            throw new NdRepositoryRuntimeException(re);
        }
    }

    /**
     * Takes a location directly, so no RMI-entry check happens; the store flag is forwarded
     * unchanged.
     */
    public boolean isVersioned(NdLocation loc, boolean store) throws NdRepositoryException {
        try {
            return accessor.isVersioned(connectionHandle, loc, store);

        }
        catch (RemoteException re) {
            throw new NdRepositoryException(re);
        }
    }

    public void update(NdLocation loc, boolean store) throws NdRepositoryException {
        try {
            accessor.update(connectionHandle, loc, store);
        }
        catch (RemoteException re) {
            throw new NdRepositoryException(re);
        }
    }

    /**
     * Re-reads the session id from the repository, so a new id there takes effect from this call
     * on.
     */
    public void openConnection() throws NdRepositoryVersionException {
        connectionHandle = rmiRepository.getSessionId();
    }

    public void closeConnection() throws NdRepositoryVersionException {
        // Clears only the handle; the accessor stays, and later remote calls send a null handle
        // until openConnection runs.
        connectionHandle = null;
    }
}
