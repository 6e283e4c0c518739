/*
 * Wraps an underlying NdRepository as a directory that is also its own workspace. Most workspace
 * services go to a WorkspaceCore helper, and repository settings go to the physical repository
 * entry. It listens to its workspace version manager and turns each version manager event into
 * resets of cached directory entries. The event is then fired to workspace listeners, or queued
 * while event batching is on. Three optional per-location caches hold version status, version
 * history and lock info, and they exist only while version-status caching is on. An online flag
 * for the version manager is switched by openConnection, closeConnection, setVersionManagerOnline,
 * versioningSystemOffline and executingVersioningCommand, and offline-mode listeners are told of
 * each switch through WorkspaceCore.
 */
package com.quarilix.repository.local;

import com.quarilix.objects.base.NdWeakReference;
import com.quarilix.objects.base.NdWeakReferenceFactory;
import com.quarilix.repository.base.NdCredentialsProvider;
import com.quarilix.repository.base.NdProtectedWorkspaceSupport;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryFilter;
import com.quarilix.repository.base.NdRepositoryEntryLocationManager;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryExplicitLockManager;
import com.quarilix.repository.base.NdRepositoryImplicitLockManager;
import com.quarilix.repository.base.NdRepositoryItemContentConverter;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdRepositoryVersionScmConnectionException;
import com.quarilix.repository.base.NdRepositoryVersionSystemAdmin;
import com.quarilix.repository.base.NdVersioningOfflineModeEnteredListener;
import com.quarilix.repository.base.NdVersioningSystemVersionManager;
import com.quarilix.repository.base.NdVirtualWorkspaceItemFactory;
import com.quarilix.repository.base.NdWorkspaceConnectionManager;
import com.quarilix.repository.base.NdWorkspaceDirectory;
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
import com.quarilix.repository.base.internal.WorkspaceEntryHelper;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.security.NdSecurityConfig;
import com.quarilix.repository.split.NdExternalSystemFolderLoader;
import com.quarilix.repository.security.NdAuthenticatedIdentityHolder;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.crypto.NdEncryptionManager;

import java.util.Vector;

/**
 * NdLocalRepository represents a locally accessible repository that also
 * acts as a workspace.
 *
 */
public class NdLocalRepository extends NdLocalRepositoryDirectory implements
      NdInternalWorkspace, NdWorkspaceVersionManagerListener
{
    /**
     * Set through setWorkspaceVersionManager, which also registers this object as its listener;
     * versioningSystemOffline and executingVersioningCommand call its connection methods.
     */
    private NdWorkspaceVersionManager workspaceVersionManager;
    private NdVersioningSystemVersionManager systemVersionManager;
    private NdEncryptionManager encryptionManager;
    private NdRepositoryVersionSystemAdmin repositoryVersionSystemAdmin;
    /**
     * Receives most workspace calls here, such as listener registration, entry filters, lock
     * managers, connection handling and event firing.
     */
    private WorkspaceCore localWorkspace;
    /**
     * These three maps are either all null, meaning caching is off, or all created together by
     * setVersionStatusCached; each maps an entry's location to a reference wrapping the cached
     * value.
     */
    private NdHashMap versionStatusCache;
    private NdHashMap versionHistoryCache;
    private NdHashMap lockInfoCache;
    /**
     * While true, onWorkspaceVersionManagerEvent appends workspace events to batchedEvents instead
     * of firing them; batchedEvents exists only while batching is on.
     */
    private boolean eventBatching;
    private Vector batchedEvents;
    private NdCredentialsProvider credentialsProvider;
    private boolean repositoryStatusEnabled = true;
    /**
     * Gates only updateLocation, notifyEntryAttributesChanged and fireWorkspaceEvent; the other
     * event paths in this class fire without checking it.
     */
    private boolean eventSendingEnabled;
    private boolean versionManagerOnline;
    /**
     * Set when the caller turns the version manager off through setVersionManagerOnline, which
     * stops executingVersioningCommand from switching back online on its own.
     */
    private boolean manualOffline;
    /**
     * Holds the last failure seen while opening or reconnecting, or the exception passed when
     * going offline; it is cleared by a successful connection and by closeConnection.
     */
    private NdRepositoryException connectionException;
    private NdWorkspaceNameConflictResolver nameConflictResolver;

    /**
     * Creates an NdLocalRepository object.
     *
     * @param rep The underlying repository.
     *
     * @exception com.quarilix.repository.base.NdRepositoryException Repository
     * exception.
     */
    public NdLocalRepository(NdRepository rep)
                      throws NdRepositoryException
    {
        super(rep);
        setDetached(false);
        // WorkspaceCore is given both this object and the raw repository.
        localWorkspace = new WorkspaceCore(this, rep);

        eventSendingEnabled = true;
        versionManagerOnline = false; // set in openConnection()
    }

    @Override
    public WorkspaceEntryOperations createWorkspaceEntryHelper()
    {
        // Each call builds a new WorkspaceConfigurator; getVersionToLoad, getPrivilegedUsers and
        // isAuthenticatedUserPrivileged cast the result to that type, so they depend on this
        // method returning it.
        return new WorkspaceConfigurator(this);
    }

    @Override
    public NdInternalWorkspace getWorkspace()
    {
        return this;
    }

    /**
     * Returns the WorkspaceCore built in the constructor; no new object is created.
     */
    WorkspaceCore createHelperNotImplemented()
    {
        return localWorkspace;
    }

    @Override
    public void setNameConflictResolver(NdWorkspaceNameConflictResolver resolver)
    {
        nameConflictResolver = resolver;
    }

    @Override
    public NdWorkspaceNameConflictResolver getNameConflictResolver()
    {
        return nameConflictResolver;
    }

    @Override
    public boolean isVersionManagerOnline()
    {
        return versionManagerOnline;
    }

    @Override
    public void setVersionManagerOnline(boolean online)
    {
        // Acts only when the requested state differs from the current one, so a repeated request
        // does nothing. Switching on clears manualOffline, which lets executingVersioningCommand
        // reconnect automatically again, and switching off sets it. versioningSystemOffline does
        // the connection work, and a failed reconnect leaves the manager marked offline.
        if (online && !versionManagerOnline)
        {
            manualOffline = false;
            versioningSystemOffline(false, null);
        }
        else if (!online && versionManagerOnline)
        {
            manualOffline = true;
            versioningSystemOffline(true, null);
        }
    }

    @Override
    public boolean isProtected()
    {
        return false;
    }

    @Override
    public void setProtected(boolean value)
                      throws NdRepositoryException
    {
        throw new NdRepositoryException(
              NdStrings.getString("SetProtectedNotSupportedForRepository"));
    }

    @Override
    public void setProtected(boolean value, boolean recursive)
                      throws NdRepositoryException
    {
        throw new NdRepositoryException(
              NdStrings.getString("SetProtectedNotSupportedForRepository"));
    }

    @Override
    public void setProtected(NdWorkspaceEntry[] entries, boolean value,
                             boolean wait,
                             boolean force)
                      throws NdRepositoryException
    {
        // Only the non-waiting form is supported; a call with wait false goes to the directory
        // implementation, which still receives false for wait.
        if (wait)
        {
            throw new NdRepositoryException(
                  NdStrings.getString("SetProtectedNotSupportedForRepository"));
        }

        super.setProtected(entries, value, false, force);
    }

    @Override
    public boolean isVersionStatusCached()
    {
        // Caching counts as on when the status map exists, since the three maps are created and
        // dropped together.
        return (versionStatusCache != null);
    }

    public NdEncryptionManager getEncryptionManager()
    {
        return encryptionManager;
    }

    public void setEncryptionManager(NdEncryptionManager manager)
    {
        encryptionManager = manager;
    }

    @Override
    public void setVersionStatusCached(boolean cached)
    {
        // Turning caching off drops every cached value at once. Turning it on while it is already
        // on keeps the existing maps and their contents.
        if (!cached)
        {
            versionStatusCache = null;
            versionHistoryCache = null;
            lockInfoCache = null;
        }
        else if (versionStatusCache == null)
        {
            // All three maps get the same sizing arguments.
            versionStatusCache = new NdHashMap(101, 1.0f);
            versionHistoryCache = new NdHashMap(101, 1.0f);
            lockInfoCache = new NdHashMap(101, 1.0f);
        }
    }

    @Override
    public void setCachedVersionStatus(NdInternalWorkspaceEntry entry,
                                       NdRepositoryVersionResultSet rs)
    {
        // Does nothing while caching is off. A null result set removes the entry's slot, so null
        // works as an invalidation, as resetCachedVersionInfo uses it. If the entry's location
        // can't be obtained, the exception is swallowed and the cache is left unchanged.
        if (versionStatusCache != null)
        {
            try
            {
                NdLocation loc = entry.getLocation();

                if (rs != null)
                {
                    NdWeakReferenceFactory refF =
                          NdWeakReferenceFactory.getInstance();

                    // The value is stored wrapped in a reference from NdWeakReferenceFactory, and
                    // readers unwrap it with get().
                    versionStatusCache.put(loc, refF.createReference(rs));
                }
                else
                {
                    versionStatusCache.remove(loc);
                }
            }
            catch (NdRepositoryException e)
            {
            }
        }
    }

    @Override
    public NdRepositoryVersionResultSet
          getCachedVersionStatus(NdInternalWorkspaceEntry entry)
    {
        // Returns null when caching is off, when nothing is stored for the location, when the
        // location lookup fails, or when the reference's get() yields null; callers must treat
        // every one of these as a miss.
        NdRepositoryVersionResultSet rs = null;

        if (versionStatusCache != null)
        {
            try
            {
                NdLocation loc = entry.getLocation();
                NdWeakReference ref = (NdWeakReference) versionStatusCache.get(
                      loc);

                if (ref != null)
                {
                    rs = (NdRepositoryVersionResultSet) ref.get();
                }
            }
            catch (NdRepositoryException e)
            {
            }
        }

        return rs;
    }

    @Override
    public void setCachedVersionHistory(NdInternalWorkspaceEntry entry,
                                        NdRepositoryVersionHistory[] histories)
    {
        // Follows the same rules as setCachedVersionStatus, keyed by the entry's location: null
        // histories remove the slot, and a failure to get the location is ignored.
        if (versionHistoryCache != null)
        {
            try
            {
                NdLocation loc = entry.getLocation();

                if (histories != null)
                {
                    NdWeakReferenceFactory refF =
                          NdWeakReferenceFactory.getInstance();

                    versionHistoryCache.put(loc, refF.createReference(histories));
                }
                else
                {
                    versionHistoryCache.remove(loc);
                }
            }
            catch (NdRepositoryException e)
            {
            }
        }
    }

    @Override
    public NdRepositoryVersionHistory[] getCachedVersionHistory(NdInternalWorkspaceEntry entry)
    {
        // As with getCachedVersionStatus, a null result means a miss from any of the same causes.
        NdRepositoryVersionHistory[] histories = null;

        if (versionHistoryCache != null)
        {
            try
            {
                NdLocation loc = entry.getLocation();
                NdWeakReference ref = (NdWeakReference) versionHistoryCache
                      .get(loc);

                if (ref != null)
                {
                    histories = (NdRepositoryVersionHistory[]) ref.get();
                }
            }
            catch (NdRepositoryException e)
            {
            }
        }

        return histories;
    }

    @Override
    public void setCachedLockInfo(NdInternalWorkspaceEntry entry,
                                  NdRepositoryEntryLockInfo lockInfo)
    {
        // Same pattern for lock info: a null lockInfo removes the slot, and the call does nothing
        // while caching is off.
        if (lockInfoCache != null)
        {
            try
            {
                NdLocation loc = entry.getLocation();

                if (lockInfo != null)
                {
                    NdWeakReferenceFactory refF =
                          NdWeakReferenceFactory.getInstance();

                    lockInfoCache.put(loc, refF.createReference(lockInfo));
                }
                else
                {
                    lockInfoCache.remove(loc);
                }
            }
            catch (NdRepositoryException e)
            {
            }
        }
    }

    @Override
    public NdRepositoryEntryLockInfo
          getCachedLockInfo(NdInternalWorkspaceEntry entry)
    {
        // Null means caching is off, nothing is stored, the location failed, or the reference
        // yielded nothing.
        NdRepositoryEntryLockInfo lockInfo = null;

        if (lockInfoCache != null)
        {
            try
            {
                NdLocation loc = entry.getLocation();
                NdWeakReference ref = (NdWeakReference) lockInfoCache.get(loc);

                if (ref != null)
                {
                    lockInfo = (NdRepositoryEntryLockInfo) ref.get();
                }
            }
            catch (NdRepositoryException e)
            {
            }
        }

        return lockInfo;
    }

    /**
     * This user name is what type 4 version manager events use when marking an entry checked out.
     */
    public String getWorkspaceUser()
    {
        return localWorkspace.getUserName();
    }

	public NdRepositoryEntryFilter[] getEntryFilters()
    {
    	return localWorkspace.getEntryFilters();
    }

    public synchronized void openConnection(int openMode)
                                     throws NdRepositoryException
    {
        // Uses throwExceptions set to true.
        openConnection(openMode, true);
    }

    public synchronized void openConnection(int openMode,
                                            boolean throwExceptions)
                                     throws NdRepositoryException
    {
        // A version-control connection failure is caught rather than passed up. The workspace
        // stays open offline, the exception is kept for getConnectionException, and offline-mode
        // listeners are told with true. Other NdRepositoryException types still propagate to the
        // caller.
        try
        {
            localWorkspace.openWorkspace(openMode, throwExceptions);
            versionManagerOnline = throwExceptions;
            connectionException = null;
        }
        catch (NdRepositoryVersionScmConnectionException e)
        {
            versionManagerOnline = false;
            connectionException = e;
            localWorkspace.fireOfflineModeEntered(true);
        }
    }

    @Override
    public NdRepositoryException getConnectionException()
    {
        return connectionException;
    }

    public synchronized void closeConnection()
                                      throws NdRepositoryException
    {
        // The finally block marks the manager offline and forgets the last failure even when
        // closeWorkspace throws.
        try
        {
            localWorkspace.closeWorkspace();
        }
        finally
        {
            versionManagerOnline = false;
            connectionException = null;
        }
    }

    public synchronized NdRepositoryAuthorizationManager
          getRepositoryAuthorizationManager()
          throws NdRepositoryException
    {
        return localWorkspace.getAuthorizationManager();
    }

    public NdRepositoryConnection getRepositoryConnection()
    {
        // This accessor and those below that cast getPhysicalRepositoryEntry() to NdRepository
        // take configuration, connection, location manager, content converter and mode from the
        // wrapped repository, not from WorkspaceCore.
        return ((NdRepository) getPhysicalRepositoryEntry())
              .getRepositoryConnection();
    }

    @Override
    public NdRepositoryConfig getRepositoryConfig()
    {
        return ((NdRepository) getPhysicalRepositoryEntry())
              .getRepositoryConfig();
    }

    @Override
    public NdRepositoryEntryLocationManager getRepositoryEntryLocationManager()
    {
        return ((NdRepository) getPhysicalRepositoryEntry())
              .getRepositoryEntryLocationManager();
    }

    @Override
    public NdRepositoryExplicitLockManager getExplicitLockManager()
                                                           throws NdRepositoryException
    {
        return localWorkspace.getExplicitLockManager();
    }

    public synchronized NdRepositoryImplicitLockManager getImplicitLockManager()
                                                                     throws NdRepositoryException
    {
        return localWorkspace.getImplicitLockManager();
    }

    @Override
    public NdWorkspaceOperationManager getWorkspaceOperationManager()
    {
        return localWorkspace.getOperationManager();
    }

    @Override
    public NdWorkspaceConnectionManager getWorkspaceConnectionManager()
    {
        return localWorkspace.getConnectionManager();
    }

    @Override
    public NdRepositoryItemContentConverter getRepositoryItemContentConverter()
    {
        return ((NdRepository) getPhysicalRepositoryEntry())
              .getRepositoryItemContentConverter();
    }

    @Override
	public int getRepositoryMode()
	{
        return ((NdRepository) getPhysicalRepositoryEntry())
              .getRepositoryMode();
	}

	@Override
    public void setRepositoryItemContentConverter(NdRepositoryItemContentConverter converter)
    {
        ((NdRepository) getPhysicalRepositoryEntry())
              .setRepositoryItemContentConverter(converter);
    }

    @Override
    public void setRepositoryConfig(NdRepositoryConfig config)
                             throws NdRepositoryException
    {
        ((NdRepository) getPhysicalRepositoryEntry()).setRepositoryConfig(
              config);
    }

    @Override
    public void addEntryFilter(NdRepositoryEntryFilter filter)
    {
        localWorkspace.addEntryFilter(filter);
    }

    public NdWorkspaceVersionManager getWorkspaceVersionManager()
    {
        return workspaceVersionManager;
    }

    public NdVersioningSystemVersionManager getSystemVersionManager()
    {
        return systemVersionManager;
    }

    public void setWorkspaceVersionManager(NdWorkspaceVersionManager manager)
    {
        // Installs an item factory bound to this workspace, then registers this object as a
        // listener, which is how onWorkspaceVersionManagerEvent gets called; the manager must be
        // non-null.
        workspaceVersionManager = manager;
        workspaceVersionManager
              .setRepositoryEntryFactory(new NdVirtualWorkspaceItemFactory(
                    this));
        workspaceVersionManager.addWorkspaceVersionManagerListener(this);
    }

    public void setSystemVersionManager(NdVersioningSystemVersionManager manager)
    {
        systemVersionManager = manager;
    }

    public NdRepositoryVersionSystemAdmin getRepositoryVersionSystemAdmin()
    {
        return repositoryVersionSystemAdmin;
    }

    public void setRepositoryVersionSystemAdmin(NdRepositoryVersionSystemAdmin admin)
    {
        repositoryVersionSystemAdmin = admin;
    }

    public void enableEventBatching()
    {
        // Calling it again while batching is on keeps the events already queued instead of
        // starting a new queue.
        if (!eventBatching)
        {
            eventBatching = true;
            batchedEvents = new Vector();
        }
    }

    public void disableEventBatching(boolean ignoreApplyChanges)
    {
        // Expects enableEventBatching to have been called first, since batchedEvents only exists
        // while batching is on. The queued events are copied in arrival order into an array, the
        // queue is dropped, and the whole batch goes to fireFilteredEvents in one call.
        eventBatching = false;

        NdWorkspaceEvent[] events = new NdWorkspaceEvent[batchedEvents.size()];

        batchedEvents.copyInto(events);
        batchedEvents = null;
        localWorkspace.fireFilteredEvents(events, ignoreApplyChanges);
    }

    public void inDeleteOperation(boolean inDelete)
    {
        localWorkspace.setSuppressDeletes(inDelete);
    }

    public void inCheckInOperation(boolean inCheckIn)
    {
        localWorkspace.setIgnoreMarkedEntries(inCheckIn);
    }

    public void onWorkspaceVersionManagerEvent(NdWorkspaceVersionManagerEvent evt)
    {
        NdLocation loc = evt.getLocation();
        // locLen is taken from the location as received, and it bounds the walk over parent
        // components below.
        int locLen = loc.getComponentLength();
        String evtName = null;
        boolean isAttributeChanged = false;

        if (locLen > 0)
        {
            evtName = loc.getComponent(locLen - 1);
        }

        // An event on a name ending in ".innovator_attbs" is rewritten to refer to the entry it
        // goes with. For a location a/b/report.txt.innovator_attbs, evtName becomes report.txt,
        // the last component is replaced with it, and isAttributeChanged is set. A failure to
        // rebuild the location is rethrown unchecked, because this listener method declares no
        // checked exceptions.
        if ((evtName != null) && evtName.endsWith(".innovator_attbs"))
        {
            try
            {
                NdLocation tloc = loc.removeLastExternalComponent();

                evtName = evtName.substring(0,
                                            evtName.indexOf(".innovator_attbs"));
                loc = tloc.appendExternalComponent(evtName);
                isAttributeChanged = true;
            }
            catch (NdRepositoryException e)
            {
                throw new NdRepositoryRuntimeException(e);
            }
        }

        int evtType = evt.getEventType();
        // The loop visits the first locLen - 1 components, starting from this directory. For
        // a/b/report.txt it visits a and then b, so lrd ends at the cached directory b, the parent
        // of the event's entry.
        NdLocalRepositoryDirectory lrd = this;

        // get to the deepest directory in the cache associated with the name
        for (int i = 0; (lrd != null) && (i < (locLen - 1)); i++)
        {
            String compName = loc.getComponent(i);

            // A cached component that is not a directory, or whose lookup fails, ends the walk
            // with lrd null, so no cached entry state is touched.
            if (lrd.isEntryCached(compName))
            {
                try
                {
                    NdRepositoryEntry childEntry = lrd.lookupRepositoryEntry(
                          compName);

                    if (childEntry instanceof NdLocalRepositoryDirectory)
                    {
                        lrd = (NdLocalRepositoryDirectory) childEntry;
                    }
                    else
                    {
                        lrd = null;
                    }
                }
                catch (NdRepositoryException e)
                {
                    lrd = null;
                }
            }
            else
            {
                // Only event types 1 and 2 clear the uncached name; every other type just stops
                // the walk.
                if ((evtType == 1) || (evtType == 2))
                {
                    // the path component is not cached: flush it
                    lrd.clearCachedEntry(compName);
                }

                lrd = null;
            }
        }

        if (lrd != null)
        {
            // If lrd != null at the exit from the for loop, every parent
            // component was found as a cached local directory, so continue.
            if (isAttributeChanged)
            {
                // Returning here also skips the queueing or firing at the end, so such an
                // attribute event never reaches workspace listeners.
                if (!(lrd.getCachedEntry(evtName) instanceof NdWorkspaceDirectory))
                {
                    // attribute events are only handled for directories
                    return;
                }
            }

            // For an empty location the loop never runs, so lrd stays this and evtName stays null;
            // case 4 guards against the null, while cases 1 and 2 pass it on.
            switch (evtType)
            {
                // Type 1 resets the cached attributes and the cached entry itself, and for a
                // directory also its child entries.
                case 1:
                    lrd.resetCachedEntryAttributes(evtName);

                    NdWorkspaceEntry entry = lrd.getCachedEntry(evtName);

                    if (entry != null)
                    {
                        entry.reset();

                        if (entry instanceof NdWorkspaceDirectory)
                        {
                            ((NdWorkspaceDirectory) entry).resetEntries();
                        }
                    }

                    break;
                case 2:
                    // Type 2 calls clearCachedEntry only when getCachedEntry finds nothing under
                    // the name.
                    if (lrd.getCachedEntry(evtName) == null)
                    {
                        lrd.clearCachedEntry(evtName);
                    }

                    break;
                // Types 3 and 4 both call applyProtectedState(false, false) on the parent
                // directory.
                case 3:
                    lrd.applyProtectedState(false, false);

                    break;
                case 4:
                    lrd.applyProtectedState(false, false);

                    try
                    {
                        // Type 4 also resets the named entry as type 1 does and marks it checked
                        // out for the workspace user; a failure in this step is swallowed, and the
                        // event is still forwarded below.
                        NdWorkspaceEntry wse = null;

                        if (evtName != null)
                        {
                            wse = lrd.getCachedEntry(evtName);
                        }

                        if (wse != null)
                        {
                            wse.reset();

                            if (wse instanceof NdWorkspaceDirectory)
                            {
                                ((NdWorkspaceDirectory) wse).resetEntries();
                            }

                            WorkspaceEntryHelper.setCheckedOut((NdInternalWorkspaceEntry) wse,
                                                     getWorkspaceUser(), true);
                        }
                    }
                    catch (NdRepositoryException e)
                    {
                    }

                    break;
                default:
                    break;
            }
        }

        // The event is queued or fired even when the walk ended early, so listeners get it whether
        // or not a cached entry was found. It is fired with false as the flag, unlike the true
        // passed by the other firing paths in this class.
        if (eventBatching)
        {
            batchedEvents.addElement(new NdWorkspaceEvent(this, evt));
        }
        else
        {
            localWorkspace.fireEvent(new NdWorkspaceEvent(this, evt), false);
        }
    }

    @Override
    public void addWorkspaceListener(NdWorkspaceListener listener)
    {
        localWorkspace.addListener(listener);
    }

    @Override
    public NdWorkspaceListener[] getWorkspaceListeners()
    {
        return localWorkspace.getListeners();
    }

    @Override
    public void removeWorkspaceListener(NdWorkspaceListener listener)
    {
        localWorkspace.removeListener(listener);
    }

    public void setCredentialsProvider(NdCredentialsProvider credentialsProvider)
    {
        this.credentialsProvider = credentialsProvider;
    }

    public NdCredentialsProvider getCredentialsProvider()
    {
        return credentialsProvider;
    }

    void updateLocation(NdLocation loc, int errorCode)
    {
        if (eventSendingEnabled)
        {
            // With event sending disabled, this method, notifyEntryAttributesChanged and
            // fireWorkspaceEvent drop their events.
            localWorkspace.fireLocationEvent(loc, errorCode, true);
        }
    }

    void notifyEntryAttributesChanged(NdWorkspaceEntry entry, NdRepositoryEntryAttribute[] attrs, int evtType)
    {
        if (eventSendingEnabled)
        {
            localWorkspace.fireEntryEvent(entry, attrs, evtType, true);
        }
    }

    @Override
    public void fireWorkspaceEvent(NdWorkspaceEvent evt)
    {
        if (eventSendingEnabled)
        {
            localWorkspace.fireEvent(evt, true);
        }
    }

    @Override
    public void beginVersioningOperation()
    {
        localWorkspace.beginRecording();
    }

    @Override
    public void endVersioningOperation()
    {
        localWorkspace.endRecording();
    }

    @Override
    public void notifyNameConflictResolution(NdLocation oldLoc, NdLocation newLoc)
    {
        localWorkspace.recordRename(oldLoc, newLoc);
    }

    @Override
    public void entryRemoved(NdWorkspaceEntry entry, NdRepositoryEntryAttribute[] entryAttrs)
    {
        // Fires with type 3 and does not check eventSendingEnabled.
        localWorkspace.fireEntryEvent(entry, entryAttrs,
           3, true);
    }

    @Override
    public void deletedEntryRemoved(NdWorkspaceEntry delEntry, NdRepositoryEntryAttribute[] remoteAttributes)
    {
        try
        {
            // Building the event can throw; the failure is swallowed and no event is fired.
            localWorkspace.fireEvent(new NdWorkspaceEvent(this, delEntry,
               remoteAttributes, 3, true), true);
        }
        catch (NdRepositoryException e)
        {
        }
    }

    @Override
	public void locallyDeletedStatusChanged(NdWorkspaceEntry entry)
    {
        try
        {
            // Attributes are read from the entry's container directory, and the event is flagged
            // as a local-deletion change before it is fired; any failure drops the event silently.
            NdWorkspaceEvent evt = new NdWorkspaceEvent(this, entry,
               entry.getContainerDirectory().getRepositoryEntryAttributes(
                  entry), 1, true);

            evt.setModificationIsLocallyDeleted();
            localWorkspace.fireEvent(evt, true);
        }
        catch (NdRepositoryException e)
        {
        }
    }

    /**
     * Marks the start or the end of an update operation.
     */
    @Override
    public void inUpdateOperation(boolean updating)
    {
        // A true call begins version tracking in WorkspaceCore and a false call ends it, so
        // callers pair them around an update.
        if (updating)
        {
            localWorkspace.beginVersionTracking();
        }
        else
        {
            localWorkspace.endVersionTracking();
        }
    }

    public void resetCachedVersionInfo(NdInternalWorkspaceEntry entry)
    {
        // Passing null to each setter removes this entry's slot from all three caches, which does
        // nothing while caching is off. Listeners are then told that its version status changed,
        // so the next cached read is a miss.
        setCachedVersionStatus(entry, null);
        setCachedVersionHistory(entry, null);
        setCachedLockInfo(entry, null);
        versionStatusChanged(entry);
    }

    public void versionStatusChanged(NdInternalWorkspaceEntry entry)
    {
        localWorkspace.fireVersionStatusChanged(entry);
    }

    @Override
    public boolean isVersioned()
    {
        // A repository counts as versioned only when it has a config that carries a version
        // manager config; no config means unversioned.
        if (getRepositoryConfig() == null)
        {
            return false;
        }
        else
        {
            return getRepositoryConfig().getRepositoryVersionManagerConfig() != null;
        }
    }

    @Override
    public void checkOut()
                  throws NdRepositoryException
    {
        // The repository root can't be checked out or in, deleted, or have those undone; each such
        // call throws with a localized message.
        throw new NdRepositoryException(
              NdStrings.getString("CheckOutNotSupportedForRepository"));
    }

    @Override
    public void checkIn(String comment)
                 throws NdRepositoryException
    {
        throw new NdRepositoryException(
              NdStrings.getString("CheckInNotSupportedForRepository"));
    }

    @Override
    public void cancelCheckOut()
                        throws NdRepositoryException
    {
        throw new NdRepositoryException(
              NdStrings.getString("CancelCheckOutNotSupportedForRepository"));
    }

    @Override
    public void delete()
                throws NdRepositoryException
    {
        throw new NdRepositoryException(
              NdStrings.getString("DeleteNotSupportedForRepository"));
    }

    @Override
    public void cancelDelete()
                      throws NdRepositoryException
    {
        throw new NdRepositoryException(
              NdStrings.getString("CancelDeleteNotSupportedForRepository"));
    }

    @Override
    public void enablePersistentVersionManagerConnection(boolean persistentEnabled)
                                                  throws NdRepositoryException
    {
        // Applies the setting to whichever of the two managers is set; with neither set, the call
        // does nothing.
        if (workspaceVersionManager != null)
        {
            workspaceVersionManager.enablePersistentConnection(persistentEnabled);
        }

        if (systemVersionManager != null)
        {
            systemVersionManager.enablePersistentConnection(persistentEnabled);
        }
    }

    @Override
    public void setRepositoryStatusEnabled(boolean repositoryStatusEnabled)
    {
        this.repositoryStatusEnabled = repositoryStatusEnabled;
    }

    @Override
    public boolean isRepositoryStatusEnabled()
    {
        return repositoryStatusEnabled;
    }

    public NdSecurityConfig getSecurityConfig()
    {
        return createHelperNotImplemented().getSecurityConfig();
    }

    public boolean isEncryptionEnabled()
    {
        return createHelperNotImplemented().isNotificationsEnabled();
    }

    public void enableEncryption(boolean enabled)
    {
        createHelperNotImplemented().setNotificationsEnabled(enabled);
    }

    public NdAuthenticatedIdentityHolder getAuthenticatedIdentityHolder()
    {
        return localWorkspace.getIdentityHolder();
    }

    public void addChangeProtectionLocation(NdLocation loc)
    {
        localWorkspace.lockLocation(loc);
    }

    public void removeChangeProtectionLocation(NdLocation loc)
    {
        localWorkspace.unlockLocation(loc);
    }

    public boolean isProtectionBeingChanged(NdLocation loc)
    {
        return localWorkspace.isLocationLocked(loc);
    }

    public String getVersionToLoad(NdWorkspaceItemLoadingContext ctx,
                                   NdLocation loc)
                            throws NdRepositoryException
    {
        // Builds a fresh helper on each call and relies on the cast noted at
        // createWorkspaceEntryHelper; getPrivilegedUsers and isAuthenticatedUserPrivileged do the
        // same.
        return ((WorkspaceConfigurator) createWorkspaceEntryHelper())
                          .resolveVersionToLoad(ctx, loc);
    }

    @Override
    public boolean isEventSendingEnabled()
    {
        return eventSendingEnabled;
    }

    @Override
    public void setEventSendingEnabled(boolean enabled)
    {
        eventSendingEnabled = enabled;
    }

    @Override
    public NdProtectedWorkspaceSupport getProtectedWorkspaceSupport()
    {
        return localWorkspace.getProtectedSupport();
    }

    public String[] getPrivilegedUsers()
    									 throws NdRepositoryException
	{
		return ((WorkspaceConfigurator) createWorkspaceEntryHelper())
		  .getPrivilegedIdentityTokens();
	}

    public boolean isAuthenticatedUserPrivileged()
	{
    	return ((WorkspaceConfigurator) createWorkspaceEntryHelper())
		  .hasPrivilegedIdentity();
	}

    public NdExternalSystemFolderLoader getExternalSystemFolderLoader()
    															throws NdRepositoryException
    {
    	return localWorkspace.getFolderLoader();
    }

    @Override
	public void addVersioningOfflineModeEnteredListener(NdVersioningOfflineModeEnteredListener l)
    {
		localWorkspace.addOfflineModeListener(l);
    }

    @Override
	public void removeVersioningOfflineModeEnteredListener(NdVersioningOfflineModeEnteredListener l)
    {
		localWorkspace.removeOfflineModeListener(l);
    }

    @Override
    public void executingVersioningCommand()
    {
    	try
    	{
    		// Reconnects automatically only when the user did not go offline by hand, the manager
    		// is marked offline, a workspace version manager exists, and it reports a server
    		// connection. The state then flips online and offline-mode listeners hear false. An
    		// exception from the connection check leaves the state as it was.
    		if(!manualOffline && !versionManagerOnline && (workspaceVersionManager!=null) && workspaceVersionManager.isServerConnected())
    		{
    			versionManagerOnline = true;
    			localWorkspace.fireOfflineModeEntered(false);
    		}
    	}
    	catch (NdRepositoryException e)
    	{
    	}
    }

    @Override
    public void versioningSystemOffline(boolean isOffline,
                                        NdRepositoryException exception)
    {
    	// Acts only on a real change of state: going offline while offline, or online while
    	// online, does nothing, and the passed exception is dropped.
    	if(isOffline && versionManagerOnline)
    	{
    		try
    		{
    			// Close errors are ignored so the switch to offline still completes.
    			workspaceVersionManager.closeConnection();
    		}
    		catch (NdRepositoryException e)
    		{
    		}
			versionManagerOnline = false;
			// Stores the caller's exception, which is null when the call comes from
			// setVersionManagerOnline.
			connectionException = exception;
    		localWorkspace.fireOfflineModeEntered(true);
    	}
    	else if(!isOffline && !versionManagerOnline)
    	{
    		try
    		{
    			// Requires setWorkspaceVersionManager to have been called. On success the state
    			// goes online, the last failure is cleared and listeners hear false. On failure
    			// the state stays offline, the exception is kept for getConnectionException, and
    			// listeners hear true again.
    			workspaceVersionManager.openConnection();
        		versionManagerOnline = true;
    			connectionException = null;
        		localWorkspace.fireOfflineModeEntered(false);
    		}
    		catch (NdRepositoryException e)
    		{
    			connectionException = e;
        		localWorkspace.fireOfflineModeEntered(true);
    		}
    	}
    }

}
