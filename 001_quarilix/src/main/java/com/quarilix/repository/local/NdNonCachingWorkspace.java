/*
 * Presents a repository as a versioned workspace and keeps nothing cached: the version status,
 * lock info and version history getters return null, and their setters do nothing. Most of the
 * work goes to a WorkspaceCore delegate, built in the constructor, which handles listeners,
 * events, locks, filters and opening the workspace. The class also tracks whether the version
 * manager is online, based on openConnection, closeConnection, versioningSystemOffline,
 * executingVersioningCommand and setVersionManagerOnline, and tells offline-mode listeners through
 * the delegate on each change. Version manager events go straight to the delegate, or are queued
 * between enableEventBatching and disableEventBatching.
 */
package com.quarilix.repository.local;

import com.quarilix.repository.base.NdCredentialsProvider;
import com.quarilix.repository.base.NdProtectedWorkspaceSupport;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryFilter;
import com.quarilix.repository.base.NdRepositoryEntryLocationManager;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryExplicitLockManager;
import com.quarilix.repository.base.NdRepositoryImplicitLockManager;
import com.quarilix.repository.base.NdRepositoryItemContentConverter;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdRepositoryVersionScmConnectionException;
import com.quarilix.repository.base.NdRepositoryVersionSystemAdmin;
import com.quarilix.repository.base.NdVersioningOfflineModeEnteredListener;
import com.quarilix.repository.base.NdVersioningSystemVersionManager;
import com.quarilix.repository.base.NdVirtualWorkspaceItemFactory;
import com.quarilix.repository.base.NdWorkspaceConnectionManager;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceEvent;
import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;
import com.quarilix.repository.base.NdWorkspaceListener;
import com.quarilix.repository.base.NdWorkspaceNameConflictResolver;
import com.quarilix.repository.base.NdWorkspaceOperationManager;
import com.quarilix.repository.base.NdWorkspaceVersionManager;
import com.quarilix.repository.base.NdWorkspaceVersionManagerEvent;
import com.quarilix.repository.base.NdWorkspaceVersionManagerListener;
import com.quarilix.repository.base.internal.NdInternalWorkspace;
import com.quarilix.repository.base.internal.NdInternalWorkspaceEntry;
import com.quarilix.repository.base.internal.WorkspaceEntryOperations;
import com.quarilix.repository.base.internal.WorkspaceConfigurator;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.security.NdSecurityConfig;
import com.quarilix.repository.split.NdExternalSystemFolderLoader;
import com.quarilix.repository.security.NdAuthenticatedIdentityHolder;
import com.quarilix.util.crypto.NdEncryptionManager;

import java.util.Vector;

/**
 * Combines the private workspace information into a single workspace
 * class. Version status, lock info and version history are not cached.
 */
public class NdNonCachingWorkspace
    extends NdNonCachingWorkspaceDirectory
    implements NdInternalWorkspace, NdWorkspaceVersionManagerListener
{    
    /**
     * Set only through setWorkspaceVersionManager. versioningSystemOffline and
     * executingVersioningCommand call it without a null check, so it must be set before either of
     * them runs.
     */
    private NdWorkspaceVersionManager workspaceVersionManager;
    private NdEncryptionManager encryptionManager;
    
    // track system version manager
    private NdVersioningSystemVersionManager systemVersionManager;    
    /**
     * Only stored and returned here; the workspace never calls it.
     */
    private NdRepositoryVersionSystemAdmin repositoryVersionSystemAdmin;
    
    // helper that does most of the workspace work
    private WorkspaceCore delegate;

    // workspace event batching support
    private boolean eventBatchingEnabled;        
    /**
     * Holds a Vector only while event batching is enabled; disableEventBatching sets it back to
     * null.
     */
    private Vector batchedEvents;
    private NdCredentialsProvider credentialsProvider;

    /**
     * Gates only updateLocation, notifyEntryAttributesChanged and entryRemoved.
     * deletedEntryRemoved, locallyDeletedStatusChanged and fireWorkspaceEvent fire their events
     * whatever this flag says.
     */
    private boolean eventSendingEnabled;
    
    /**
     * Starts false and becomes true only through openConnection with goOnline, a successful reopen
     * in versioningSystemOffline, or a server found connected in executingVersioningCommand.
     */
    private boolean versionManagerOnline;
    // set when offline mode was requested explicitly, so commands do not reconnect
    private boolean offlineRequested;
    /**
     * The failure behind the last move to offline, or null after a successful open or a close.
     */
    private NdRepositoryException connectionException;
    
    private NdWorkspaceNameConflictResolver nameConflictResolver;

    
    /**
     * The delegate is built after super(repository), so the superclass constructor cannot reach
     * it. The workspace starts attached, with event sending on and the version manager offline
     * until a connection is opened.
     */
    public NdNonCachingWorkspace(NdRepository repository)
        throws NdRepositoryException
    {
        super(repository);
        setDetached(false);
        delegate = new WorkspaceCore(this, repository);
        eventSendingEnabled = true;
        versionManagerOnline = false;
    }
    
 
    /**
     * Returns a new configurator on each call; nothing is kept. getVersionToLoad,
     * getPrivilegedUsers and isAuthenticatedUserPrivileged cast the result back to
     * WorkspaceConfigurator.
     */
    public WorkspaceEntryOperations createWorkspaceEntryHelper()
    {
        return new WorkspaceConfigurator(this);
    }


    public NdInternalWorkspace getWorkspace()
    {
        return this;
    }
    
    public void setNameConflictResolver(
        NdWorkspaceNameConflictResolver resolver)
    {
        nameConflictResolver = resolver;
    }

    public NdWorkspaceNameConflictResolver getNameConflictResolver()
    {
        return nameConflictResolver;
    }    
    
    public NdEncryptionManager getEncryptionManager()
    {
        return encryptionManager;
    }
    

    public void setEncryptionManager(NdEncryptionManager encryptionManager)
    {
        this.encryptionManager = encryptionManager;
    }  
    

    /**
     * Returns the shared delegate, not a new helper; the security and notification methods below
     * read it through this call.
     */
    WorkspaceCore createHelperNotImplemented()
    {
        return delegate;
    }
    
    
    public boolean isVersionManagerOnline()
    {
        return versionManagerOnline;
    }

    
    /**
     * Acts only when the requested state differs from the current one. offlineRequested is set
     * before the switch so executingVersioningCommand will not reconnect on its own after an
     * explicit offline. Example: calling true while offline clears the flag and tries to reopen;
     * if openConnection fails, the flag stays false and the workspace stays offline with the
     * failure stored.
     */
    public void setVersionManagerOnline(boolean online)
    {
        if (online && !versionManagerOnline) {
            offlineRequested = false;
            versioningSystemOffline(false, null);
        } else if (!online && versionManagerOnline) {
            offlineRequested = true;
            versioningSystemOffline(true, null);
        }
    }

    
    // ---------------------- Protecting Users Support -----------------------
        
    public boolean isProtected()
    {
        return false;
    }
    

    /**
     * Both whole-workspace forms of setProtected always throw; only the per-entry form below can
     * succeed.
     */
    public void setProtected(boolean protect)
        throws NdRepositoryException
    {
        throw new NdRepositoryException(
            NdStrings.getString("SetProtectedNotSupportedForRepository"));
    }
    
    
    public void setProtected(boolean protect, boolean change)
        throws NdRepositoryException
    {
        throw new NdRepositoryException(
            NdStrings.getString("SetProtectedNotSupportedForRepository"));
    }     
    

    /**
     * Recursion into directories is refused with an exception. Otherwise the call goes to the
     * superclass with recursion forced to false.
     */
    public void setProtected(NdWorkspaceEntry[] files, boolean protect,
        boolean recurseIntoDirs, boolean allNonVersionedFiles)
        throws NdRepositoryException
    {
        if (recurseIntoDirs)
        {
            throw new NdRepositoryException(
                NdStrings.getString(
                    "SetProtectedNotSupportedForRepository"));
        }
    
        super.setProtected(
            files, protect, false, allNonVersionedFiles);
    }
    
    
    /**
     * Matches the null-returning cache getters below, so callers never see a cached status.
     */
    public boolean isVersionStatusCached()
    {
        return false;
    }
    
    
    public void setVersionStatusCached(boolean cacheStatus)
    {}    

    
    public String getWorkspaceUser()
    {
        return delegate.getUserName();
    }

    
    public NdRepositoryEntryFilter[] getEntryFilters()
    {
        return delegate.getEntryFilters();
    }
    
    
    /**
     * Same as openConnection(mode, true): opening always tries to bring the version manager
     * online.
     */
    public synchronized void openConnection(int mode)
        throws NdRepositoryException
    {
        openConnection(mode, true);
    }
    
    
    /**
     * On success the online flag follows goOnline, so opening with false leaves the workspace
     * offline with no stored error. A version system connection failure is caught: the workspace
     * stays usable offline, the exception is kept for getConnectionException, and listeners are
     * told offline mode began. Other repository exceptions propagate and leave the flag and stored
     * error unchanged.
     */
    public synchronized void openConnection(
        int mode, boolean goOnline)
        throws NdRepositoryException
    {
        try {
            delegate.openWorkspace(mode, goOnline);
            
            versionManagerOnline = goOnline;
            connectionException = null;
        } catch (NdRepositoryVersionScmConnectionException ce) {
            versionManagerOnline = false;
            connectionException = ce;
            delegate.fireOfflineModeEntered(true);
        }
    }  
    

    public NdRepositoryException getConnectionException()
    {
        return connectionException;
    }
    
    
    /**
     * The finally block marks the workspace offline and clears the stored error even when closing
     * the workspace throws.
     */
    public synchronized void closeConnection()
        throws NdRepositoryException
    {
        try {
            delegate.closeWorkspace();
        } finally {
            versionManagerOnline = false;
            connectionException = null;
        }
    }        
    

    public synchronized NdRepositoryAuthorizationManager getRepositoryAuthorizationManager()
        throws NdRepositoryException
    {
        return delegate.getAuthorizationManager();
    }


    /**
     * These repository-level getters and setters cast the physical repository entry to
     * NdRepository and pass the call to it, so that entry must be an NdRepository.
     */
    public NdRepositoryConnection getRepositoryConnection()
    {
        return 
            ((NdRepository)getPhysicalRepositoryEntry()).getRepositoryConnection();
    }
    
    
    public NdRepositoryConfig getRepositoryConfig()
    {
        return ((NdRepository)getPhysicalRepositoryEntry()).getRepositoryConfig();
    }
    
        
    public NdRepositoryEntryLocationManager getRepositoryEntryLocationManager()
    {
        return 
            ((NdRepository)getPhysicalRepositoryEntry()).getRepositoryEntryLocationManager();
    }    
    
    
    public NdRepositoryExplicitLockManager getExplicitLockManager()
        throws NdRepositoryException
    {
        return delegate.getExplicitLockManager();
    }


    public synchronized NdRepositoryImplicitLockManager getImplicitLockManager()
        throws NdRepositoryException
    {
        return delegate.getImplicitLockManager();
    }


    public NdWorkspaceOperationManager getWorkspaceOperationManager()
    {
        return delegate.getOperationManager();
    }


    public NdWorkspaceConnectionManager getWorkspaceConnectionManager()
    {
        return delegate.getConnectionManager();
    }


    public NdRepositoryItemContentConverter getRepositoryItemContentConverter()
    {
        return ((NdRepository)getPhysicalRepositoryEntry()).getRepositoryItemContentConverter();
    }
    

    public int getRepositoryMode()
    {
        return ((NdRepository)getPhysicalRepositoryEntry()).getRepositoryMode();
    }
 

    public void setRepositoryItemContentConverter(
        NdRepositoryItemContentConverter contentConverter)
    {
        ((NdRepository)getPhysicalRepositoryEntry()).setRepositoryItemContentConverter(contentConverter);
    }    
    
    
    public void setRepositoryConfig(NdRepositoryConfig config)
        throws NdRepositoryException
    {
        ((NdRepository)getPhysicalRepositoryEntry()).setRepositoryConfig(config);
    }
    
    
    public void addEntryFilter(NdRepositoryEntryFilter filter)
    {
        delegate.addEntryFilter(filter);
    }
    
    
    public NdWorkspaceVersionManager getWorkspaceVersionManager()
    {
        return workspaceVersionManager;
    }


    public NdVersioningSystemVersionManager getSystemVersionManager()
    {
        return systemVersionManager;
    }    
    
    
    /**
     * Installs a factory bound to this workspace into the manager. A null argument therefore fails
     * right away instead of being stored.
     */
    public void setWorkspaceVersionManager(
        NdWorkspaceVersionManager versionManager)
    {
        workspaceVersionManager = versionManager;
        workspaceVersionManager.setRepositoryEntryFactory(
            new NdVirtualWorkspaceItemFactory(this));
    }
    

    public NdRepositoryVersionSystemAdmin getRepositoryVersionSystemAdmin()
    {
        return repositoryVersionSystemAdmin;
    }    

    
    public void setRepositoryVersionSystemAdmin(
        NdRepositoryVersionSystemAdmin admin)
    {
        repositoryVersionSystemAdmin = admin;
    }    
    
    
    public void setSystemVersionManager(
        NdVersioningSystemVersionManager versionManager)
    {
        systemVersionManager = versionManager;
    }
    

    public void addWorkspaceListener(NdWorkspaceListener l)
    {
        delegate.addListener(l);
    }


    public NdWorkspaceListener[] getWorkspaceListeners()
    {
        return delegate.getListeners();
    }

   
    public void removeWorkspaceListener(NdWorkspaceListener l)
    {
        delegate.removeListener(l);
    }
    
    
    public void setCredentialsProvider(NdCredentialsProvider credProv)
    {
        // save the passed in credentials provider
        credentialsProvider = credProv;
    }

    
    public NdCredentialsProvider getCredentialsProvider()
    {
        return credentialsProvider;
    }
        
    
    public void inDeleteOperation(boolean entered)
    {
        delegate.setSuppressDeletes(entered);
    }
    

    public void inCheckInOperation(boolean entered)
    {
        delegate.setIgnoreMarkedEntries(entered);
    }    
    
    
    /**
     * Dropped silently while event sending is disabled; no queue keeps it for later.
     */
    void updateLocation(NdLocation location, int event)
    {
        if (eventSendingEnabled) {
            delegate.fireLocationEvent(location, event, true);
        }
    }


    void notifyEntryAttributesChanged(
        NdWorkspaceEntry hose, NdRepositoryEntryAttribute[] attrs,
        int event)
    {
        if (eventSendingEnabled) {
            delegate.fireEntryEvent(hose, attrs, event, true);
        }
    }
    
    
    /**
     * Fires with event code 3, the same code deletedEntryRemoved uses. Unlike that method, it is
     * gated by eventSendingEnabled.
     */
    public void entryRemoved(NdWorkspaceEntry removedEntry,
        NdRepositoryEntryAttribute[] removedEntryAttrs)
    {
        if (eventSendingEnabled) {
            delegate.fireEntryEvent(removedEntry, removedEntryAttrs, 
                3, true);
        }
    }
    
    
    /**
     * Builds and fires the event directly, so it runs even while event sending is disabled. A
     * repository exception from building or firing is swallowed, and the caller is never told.
     */
    public void deletedEntryRemoved(NdWorkspaceEntry removedEntry,
        NdRepositoryEntryAttribute[] removedEntryAttrs)
    {
        try {
            NdWorkspaceEvent evt = new NdWorkspaceEvent(this,
                removedEntry, removedEntryAttrs,
                3, true);
            delegate.fireEvent(evt, true);
        } catch (NdRepositoryException re) {
            // no real error or need for handling
        }       
    }    
    

    /**
     * Gets the entry's attributes from its container directory and marks the event as a locally
     * deleted change before firing. This needs a container directory; a failure while reading
     * attributes is swallowed and no event is fired.
     */
    public void locallyDeletedStatusChanged(NdWorkspaceEntry locallyEntry)
    {
        try {
            NdWorkspaceEvent evt = new NdWorkspaceEvent(this,
                locallyEntry, locallyEntry.getContainerDirectory().
                getRepositoryEntryAttributes(locallyEntry),
                1, true);
            evt.setModificationIsLocallyDeleted();
            delegate.fireEvent(evt, true);
        } catch (NdRepositoryException re) {
            // no real error or need for handling
        }
    }
    
    
    /**
     * Entering an update starts version tracking on the delegate and leaving ends it, so calls
     * must come in matching pairs.
     */
    public void inUpdateOperation(boolean entered)
    {
        if (entered) {
            delegate.beginVersionTracking();
        } else {
            delegate.endVersionTracking();
        }
    }  
    
    
    /**
     * There is no cache to clear, so a reset is reported to listeners as a version status change.
     */
    public void resetCachedVersionInfo(NdInternalWorkspaceEntry u)
    {
        versionStatusChanged(u);
    }

    
    public void versionStatusChanged(NdInternalWorkspaceEntry u)
    {
        delegate.fireVersionStatusChanged(u);
    }    
    
    
    /**
     * This getter and the other cache getters always return null, and their setters ignore the
     * values, so callers must fetch the information themselves.
     */
    public NdRepositoryEntryLockInfo getCachedLockInfo(
        NdInternalWorkspaceEntry us)
    {
        return null;       
    }
    
    
    public void setCachedLockInfo(NdInternalWorkspaceEntry us,
        NdRepositoryEntryLockInfo lockInfo)
    {    
    }


    public NdRepositoryVersionHistory[] getCachedVersionHistory(
        NdInternalWorkspaceEntry wse)
    {
        return null;
    }
    
    
    public void setCachedVersionHistory(NdInternalWorkspaceEntry wse, 
        NdRepositoryVersionHistory[] versionInfo)
    {
    }    
    

    public NdRepositoryVersionResultSet getCachedVersionStatus(
        NdInternalWorkspaceEntry wse)
    {
        return null;
    }    
    
    
    public void setCachedVersionStatus(NdInternalWorkspaceEntry wse, 
        NdRepositoryVersionResultSet rs)
    {
    }    
    
        
    public void fireWorkspaceEvent(NdWorkspaceEvent event)
    {
        delegate.fireEvent(event, true);
    }
    
    
    /**
     * Starts recording on the delegate; endVersioningOperation stops it. Renames sent through
     * notifyNameConflictResolution are recorded there.
     */
    public void beginVersioningOperation()
    {
        delegate.beginRecording();
    }

    
    public void endVersioningOperation()
    {
        delegate.endRecording();
    }
    
    
    public void notifyNameConflictResolution(NdLocation badName,
        NdLocation goodName)
    {
        delegate.recordRename(badName, goodName);
    }
    
    
    /**
     * Versioned means a repository config exists and it has a version manager config; with no
     * config at all the answer is false.
     */
    public boolean isVersioned()
    {
        if (getRepositoryConfig() == null) {
            return false;
        }
        return (getRepositoryConfig().getRepositoryVersionManagerConfig() != null);    
    }
    
    
    /**
     * Does nothing if batching is already on, so a second call keeps the events already queued
     * instead of dropping them.
     */
    public void enableEventBatching()
    {
        if (!eventBatchingEnabled)
        {
            eventBatchingEnabled = true;
            batchedEvents = new Vector();
        }
    }
    
    
    /**
     * Must follow enableEventBatching, because batchedEvents is null at any other time. The queue
     * is copied into an array and dropped before dispatch, so version manager events that arrive
     * during firing go out at once instead of into a stale queue. optimize is passed to the
     * delegate's filtered firing.
     */
    public void disableEventBatching(boolean optimize)
    {
        eventBatchingEnabled = false;
        
        NdWorkspaceEvent[] events =
            new NdWorkspaceEvent[batchedEvents.size()];
        
        batchedEvents.copyInto(events);
        
        batchedEvents = null;
        
        delegate.fireFilteredEvents(events, optimize);
    }


    /**
     * While batching, each event is wrapped and queued in arrival order. Otherwise it is fired at
     * once with false as the second argument, while the other fire calls in this class pass true.
     */
    public void onWorkspaceVersionManagerEvent(
        NdWorkspaceVersionManagerEvent e)
    {
        if (eventBatchingEnabled)
        {
            batchedEvents.addElement(new NdWorkspaceEvent(this, e));
        }
        else
        {
            delegate.fireEvent(new NdWorkspaceEvent(this, e), false);
        }
    }    
    
    
    /**
     * These check-in, check-out and delete operations on the workspace itself always throw.
     */
    public void checkOut()
        throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.getString("CheckOutNotSupportedForRepository"));
    }


    public void checkIn(String comment)
        throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.getString("CheckInNotSupportedForRepository"));
    }


    public void cancelCheckOut()
        throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.getString("CancelCheckOutNotSupportedForRepository"));
    }    

    
    public void delete()
        throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.getString("DeleteNotSupportedForRepository"));
    }


    public void cancelDelete()
        throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.getString("DeleteNotSupportedForRepository"));
    }
    
    
    /**
     * Applies the setting to whichever of the two version managers is set; a manager that is not
     * set is skipped.
     */
    public void enablePersistentVersionManagerConnection(boolean on)
        throws NdRepositoryException
    {
        if (workspaceVersionManager != null)
        {
            workspaceVersionManager.enablePersistentConnection(on);
        }
        
        if (systemVersionManager != null)
        {
            systemVersionManager.enablePersistentConnection(on);
        }
    }


    /**
     * This group reads the delegate returned by createHelperNotImplemented. The encryption flag is
     * read from and written to the delegate's notifications setting.
     */
    public NdSecurityConfig getSecurityConfig()
    {
        return createHelperNotImplemented().getSecurityConfig();
    }


    public boolean isEncryptionEnabled()
    {
        return createHelperNotImplemented().isNotificationsEnabled();
    }


    public void enableEncryption(boolean on)
    {
        createHelperNotImplemented().setNotificationsEnabled(on);
    }
    
    
    public NdAuthenticatedIdentityHolder getAuthenticatedIdentityHolder()
    {
        return delegate.getIdentityHolder();
    }
    
    
    /**
     * Change protection locations are kept as locks on the delegate; isProtectionBeingChanged asks
     * whether a location is currently locked.
     */
    public void addChangeProtectionLocation(NdLocation loc)
    {
        delegate.lockLocation(loc);
    }


    public void removeChangeProtectionLocation(NdLocation loc)
    {
        delegate.unlockLocation(loc);
    }


    public boolean isProtectionBeingChanged(NdLocation loc)
    {
        return delegate.isLocationLocked(loc);
    }
    
    
    /**
     * Builds a new configurator for each call and lets it resolve the version for the given
     * loading context and location.
     */
    public String getVersionToLoad(NdWorkspaceItemLoadingContext ctx,
        NdLocation location)
        throws NdRepositoryException
    {
        WorkspaceConfigurator cfg =
            (WorkspaceConfigurator)createWorkspaceEntryHelper();
        return cfg.resolveVersionToLoad(ctx, location);
    }
    
    
    public boolean isEventSendingEnabled()
    {
        return eventSendingEnabled;
    }
    
    
    public void setEventSendingEnabled(boolean sendTheEvents)
    {
        eventSendingEnabled = sendTheEvents;
    }


    public NdProtectedWorkspaceSupport getProtectedWorkspaceSupport()
    {
        return delegate.getProtectedSupport();
    }


    /**
     * Always reports repository status as enabled; the setter ignores its argument.
     */
    public boolean isRepositoryStatusEnabled()
    {
        return true;
    }
    
    
    public void setRepositoryStatusEnabled(boolean on)
    {
    }


    public String[] getPrivilegedUsers()
        throws NdRepositoryException
    {
        WorkspaceConfigurator cfg =
            (WorkspaceConfigurator)createWorkspaceEntryHelper();
        return cfg.getPrivilegedIdentityTokens();
    }
    
    
    public boolean isAuthenticatedUserPrivileged()
    {
        WorkspaceConfigurator cfg =
            (WorkspaceConfigurator)createWorkspaceEntryHelper();
        return cfg.hasPrivilegedIdentity();
    }


    public NdExternalSystemFolderLoader getExternalSystemFolderLoader()
        throws NdRepositoryException
    {
        return delegate.getFolderLoader();
    }
    
    
    public void addVersioningOfflineModeEnteredListener(
        NdVersioningOfflineModeEnteredListener listener)
    {
        delegate.addOfflineModeListener(listener);
    }
    
    
    public void removeVersioningOfflineModeEnteredListener(
        NdVersioningOfflineModeEnteredListener listener)
    {
        delegate.removeOfflineModeListener(listener);
    }
    
    
    /**
     * Brings the workspace back online on its own only when offline mode was not asked for
     * explicitly, the workspace is currently offline, and the version manager reports a live
     * server connection. If the check throws, the workspace stays offline and the error is not
     * stored.
     */
    public void executingVersioningCommand()
    {
        try {
            if (!offlineRequested && !versionManagerOnline &&
                workspaceVersionManager.isServerConnected())
            {
                versionManagerOnline = true;
                delegate.fireOfflineModeEntered(false);
            }
        } catch (NdRepositoryException re) {
        }
    }


    /**
     * Changes state only on a real transition. Going offline closes the manager's connection,
     * ignores any close failure, and still marks the workspace offline with ce stored. Coming
     * online reopens the connection. If that fails, the flag stays false, the new failure replaces
     * the stored one, and listeners hear offline mode began again. Example: offlined=true while
     * already offline does nothing, and no event is fired.
     */
    public void versioningSystemOffline(boolean offlined,
        NdRepositoryException ce)
    {
        if (offlined && versionManagerOnline) {
            try {
                workspaceVersionManager.closeConnection();
            } catch (NdRepositoryException re) {
            }
            versionManagerOnline = false;
            connectionException = ce;
            delegate.fireOfflineModeEntered(true);
        } else if (!offlined && !versionManagerOnline) {
            try {
                workspaceVersionManager.openConnection();
                versionManagerOnline = true;
                connectionException = null;
                delegate.fireOfflineModeEntered(false);
            } catch (NdRepositoryException re) {                
                connectionException = re;
                delegate.fireOfflineModeEntered(true);
            }
        }
    }  
    
}
