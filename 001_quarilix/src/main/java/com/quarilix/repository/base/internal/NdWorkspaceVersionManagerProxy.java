/*
 * Wraps a workspace version manager and forwards nearly every call to it. Check-in and check-out
 * first run an authorization check on each entry, and the delegate is called only if all of them
 * pass. Both update methods turn on event batching for every listener registered through this
 * proxy before calling the delegate, and turn it off again in a finally block. Listeners are kept
 * in a local Vector and are also registered with the delegate, so the batching loops reach exactly
 * the listeners added here.
 */
package com.quarilix.repository.base.internal;

import com.quarilix.repository.base.NdInProcessVersionManager;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryAuthorizationException;
import com.quarilix.repository.base.NdRepositoryAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryFactory;
import com.quarilix.repository.base.NdRepositoryEntryFilter;
import com.quarilix.repository.base.NdRepositoryEntryLockAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryEntryUnlockAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryVersionAuthorizationException;
import com.quarilix.repository.base.NdRepositoryVersionException;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdWorkspaceItemLoadingStrategy;
import com.quarilix.repository.base.NdWorkspaceItemLoadingStrategyProvider;
import com.quarilix.repository.base.NdWorkspaceVersionManager;
import com.quarilix.repository.base.NdWorkspaceVersionManagerListener;
import com.quarilix.repository.naming.NdLocation;

import java.util.Vector;

/**
 * Proxy for a workspace version manager.  Does authorization checks for check-in
 * and check-out, and provides the delegate's workspace item loading strategy.
 *
 */
public class NdWorkspaceVersionManagerProxy implements NdWorkspaceItemLoadingStrategyProvider
{

    private NdRepository repository;
    private NdWorkspaceVersionManager delegate;
    private NdRepositoryAuthorizationManager authorizationManager;
    /**
     * Holds only the listeners added through this proxy, in the order they were added; listeners
     * registered on the delegate directly never get batching calls.
     */
    private Vector listeners;


    /**
     * Create a workspace version manager proxy
     *
     * @see NdWorkspaceVersionManager
     */
    public NdWorkspaceVersionManagerProxy(NdRepository repository, NdWorkspaceVersionManager delegate, NdRepositoryAuthorizationManager authorizationManager)
    {
        this.repository = repository;
        this.delegate = delegate;
        this.authorizationManager = authorizationManager;
        // Starts empty, so the batching loops do nothing until a listener is added.
        listeners = new Vector();
    }

    /**
     * Also returns false if the delegate is null, because instanceof is false for null.
     */
    public boolean isDelegateInProcessVersionManager()
    {
        return (delegate instanceof NdInProcessVersionManager);
    }

    public NdWorkspaceVersionManager getDelegate()
    {
        return delegate;
    }

    /**
     * Cancelling a check-out, deleting, cancelling a delete and managing labels are forwarded
     * without any authorization check.
     */
    public void cancelCheckOut(NdRepositoryEntry[] entries)
            throws NdRepositoryException
    {
        delegate.cancelCheckOut(entries);
    }

    /**
     * Runs an unlock authorization request for each entry in order, and the first refusal stops
     * the loop before the delegate is called. An empty array checks nothing and calls checkIn on
     * the delegate at once.
     */
    public void checkIn(NdRepositoryEntry[] entries, String comment)
            throws NdRepositoryException
    {
        int ndx = 0;
        try
        {
            for (ndx = 0; ndx < entries.length; ndx++)
                authorizationManager.checkAuthorizationRequest(
                        new NdRepositoryEntryUnlockAuthorizationRequest(
                                repository, entries[ndx]));
        }
        catch (NdRepositoryAuthorizationException ae)
        {
            // Wraps the refusal in the versioning authorization type, so callers can handle it as
            // a versioning failure.
            throw new NdRepositoryVersionAuthorizationException(ae);
        }

        delegate.checkIn(entries, comment);
    }

    /**
     * Mirrors checkIn but uses lock requests: with three entries, three lock checks run, and only
     * then does the delegate check them out.
     */
    public void checkOut(NdRepositoryEntry[] entries)
            throws NdRepositoryException
    {
        int ndx = 0;
        try
        {
            for (ndx = 0; ndx < entries.length; ndx++)
                authorizationManager.checkAuthorizationRequest(
                        new NdRepositoryEntryLockAuthorizationRequest(
                                repository, entries[ndx]));
        }
        catch (NdRepositoryAuthorizationException ae)
        {
            throw new NdRepositoryVersionAuthorizationException(ae);
        }

        delegate.checkOut(entries);
    }

    public void closeConnection()
            throws NdRepositoryException
    {
        delegate.closeConnection();
    }

    public void delete(com.quarilix.repository.base.NdRepositoryEntry[] entries)
            throws NdRepositoryException
    {
        delegate.delete(entries);
    }

    public void cancelDelete(com.quarilix.repository.base.NdRepositoryEntry[] entries)
            throws NdRepositoryException
    {
        delegate.cancelDelete(entries);
    }

    public void deleteLabel(com.quarilix.repository.base.NdRepositoryEntry[] entries,
                            String label)
            throws NdRepositoryException
    {
        delegate.deleteLabel(entries, label);
    }

    public String difference(com.quarilix.repository.base.NdRepositoryItem item,
                             String versionID1, String versionID2)
            throws NdRepositoryException
    {
        return delegate.difference(item, versionID1, versionID2);
    }

    public com.quarilix.repository.base.NdRepositoryItem getItemByVersion(
            com.quarilix.repository.base.NdRepositoryItem item, String versionID)
            throws NdRepositoryException
    {
        return delegate.getItemByVersion(item, versionID);
    }

    public NdRepositoryEntryLockInfo[] getEntryLockInfos(
            NdRepositoryEntry[] entries)
            throws NdRepositoryException
    {
        return delegate.getEntryLockInfos(entries);
    }

    public NdRepositoryVersionHistory[][] getHistories(
            NdRepositoryEntry[] entries)
            throws NdRepositoryException
    {
        return delegate.getHistories(entries);
    }

    public NdRepositoryVersionLabel[][] getLabels(NdRepositoryEntry[] entries)
            throws NdRepositoryException
    {
        return delegate.getLabels(entries);
    }

    public NdRepositoryVersionResultSet[] getStatusInfos(
            NdRepositoryEntry[] entries)
            throws NdRepositoryException
    {
        return delegate.getStatusInfos(entries);
    }

    public boolean isFeatureSupported(int feature)
    {
        return delegate.isFeatureSupported(feature);
    }

    public boolean isServerConnected()
            throws NdRepositoryException
    {
        return delegate.isServerConnected();
    }

    public boolean isVersioned(NdLocation loc, boolean isDirectory)
            throws NdRepositoryException
    {
        return delegate.isVersioned(loc, isDirectory);
    }

    public void openConnection()
            throws NdRepositoryException
    {
        delegate.openConnection();
    }

    public void setLabel(NdRepositoryEntry[] entries, String label)
            throws NdRepositoryException
    {
        delegate.setLabel(entries, label);
    }

    /**
     * The finally block turns batching off even when the delegate throws, so listeners do not stay
     * in batching mode after a failed update.
     */
    public void update(NdLocation loc, boolean isDirectory)
            throws NdRepositoryException
    {
        enableListenerBatching();

        try
        {
            delegate.update(loc, isDirectory);
        }
        finally
        {
            disableListenerBatching();
        }
    }

    /**
     * Reads the list size once and calls enableEventBatching on each listener in the order it was
     * registered.
     */
    private void enableListenerBatching()
    {
        int count = listeners.size();
        for (int i = 0; i < count; i++)
        {
            NdWorkspaceVersionManagerListener l =
                    (NdWorkspaceVersionManagerListener)listeners.elementAt(i);
            l.enableEventBatching();
        }
    }

    /**
     * If one listener throws, the loop stops, and the listeners after it stay in batching mode.
     */
    private void disableListenerBatching()
            throws NdRepositoryVersionException
    {
        int count = listeners.size();
        for (int i = 0; i < count; i++)
        {
            NdWorkspaceVersionManagerListener l =
                    (NdWorkspaceVersionManagerListener)listeners.elementAt(i);
            // Passes true to every listener; what the flag means is decided by the listener.
            l.disableEventBatching(true);
        }
    }

    /**
     * Registers the listener in the local list first and then with the delegate. The Vector allows
     * duplicates, so adding a listener twice makes it receive each batching call twice.
     */
    public void addWorkspaceVersionManagerListener(
            NdWorkspaceVersionManagerListener listener)
    {
        listeners.addElement(listener);
        delegate.addWorkspaceVersionManagerListener(listener);
    }

    public void removeWorkspaceVersionManagerListener(
            NdWorkspaceVersionManagerListener listener)
    {
        // removeElement drops only the first match, so a listener added twice stays in the local
        // list once.
        listeners.removeElement(listener);
        delegate.removeWorkspaceVersionManagerListener(listener);
    }

    public void setRepositoryEntryFactory(NdRepositoryEntryFactory factory)
    {
        delegate.setRepositoryEntryFactory(factory);
    }

    /**
     * Uses the same batching bracket as the location-based update.
     */
    public void update(NdRepositoryEntry[] entries)
            throws NdRepositoryException
    {
        enableListenerBatching();
        try
        {
            delegate.update(entries);
        }
        finally
        {
            disableListenerBatching();
        }
    }

    public NdRepositoryEntryFilter getEntryFilter()
    {
        return delegate.getEntryFilter();
    }

    public void enablePersistentConnection(boolean enable)
            throws NdRepositoryException
    {
        delegate.enablePersistentConnection(enable);
    }

    public boolean isPersistentConnectionEnabled()
    {
        return delegate.isPersistentConnectionEnabled();
    }

    /**
     * Meets the provider interface by asking the delegate; if the delegate does not implement it,
     * the result is null.
     */
    public NdWorkspaceItemLoadingStrategy getLoadingStrategy()
    {
        return delegate instanceof NdWorkspaceItemLoadingStrategyProvider ?
                ((NdWorkspaceItemLoadingStrategyProvider)delegate).getLoadingStrategy() : null;
    }
}
