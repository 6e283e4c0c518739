/*
 * Keeps the per-workspace runtime state: lock managers, entry filters, security objects, listener
 * lists and the buffers for event recording and version tracking. The constructor prepares what
 * the repository config allows, openWorkspace installs security and opens the repository and
 * version connections, and closeWorkspace takes them down again. Events pass from fireEvent,
 * fireEntryEvent or fireFilteredEvents through fireEvents and notifyListeners to
 * notifyListenerReferences, which calls live listeners and prunes cleared references. Between
 * beginRecording and endRecording, listeners are not called and recorded events are buffered.
 * endRecording then sends renames first and drops events at locations that were renamed away.
 */
package com.quarilix.repository.local;

import com.quarilix.objects.base.NdWeakReference;
import com.quarilix.objects.base.NdWeakReferenceFactory;
import com.quarilix.repository.base.NdFinalWorkspaceListener;
import com.quarilix.repository.base.NdInProcessVersionManager;
import com.quarilix.repository.base.NdProtectedWorkspaceSupport;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryAuthorizationException;
import com.quarilix.repository.base.NdRepositoryAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryFilter;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryExplicitLockManager;
import com.quarilix.repository.base.NdRepositoryImplicitLockManager;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionScmConnectionException;
import com.quarilix.repository.base.NdVersioningOfflineModeEnteredListener;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.base.NdWorkspaceConnectionManager;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceEvent;
import com.quarilix.repository.base.NdWorkspaceListener;
import com.quarilix.repository.base.NdWorkspaceOperationManager;
import com.quarilix.repository.base.NdWorkspaceRenamedEvent;
import com.quarilix.repository.base.NdWorkspaceVersionManager;
import com.quarilix.repository.base.internal.NdInternalWorkspace;
import com.quarilix.repository.base.internal.NdWorkspaceVersionManagerProxy;
import com.quarilix.repository.base.internal.WorkspaceConfigurator;
import com.quarilix.repository.base.internal.WorkspaceEntryHelper;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.security.NdConfigSigner;
import com.quarilix.repository.security.NdRepositorySecurityException;
import com.quarilix.repository.security.NdRepositorySecurityManagerFactory;
import com.quarilix.repository.security.NdSecurityConfig;
import com.quarilix.repository.security.ProtectedWorkspaceImpl;
import com.quarilix.repository.split.NdExternalSystemFolderLoader;
import com.quarilix.repository.security.NdAuthenticatedIdentityHolder;
import com.quarilix.repository.security.NdAuthenticatedIdentityHolderFactory;
import com.quarilix.repository.security.NdAuthenticationService;
import com.quarilix.security.NdPrivilegedExceptionAction;
import com.quarilix.security.NdSecurityException;
import com.quarilix.repository.security.NdSecurityManager;
import com.quarilix.security.SecurityActionRunner;
import com.quarilix.security.SecurityActionRunnerFactory;
import com.quarilix.system.NdReentrantMutex;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.util.NdHashMap;

import java.security.AccessController;
import java.security.PrivilegedExceptionAction;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Instance state is shared between threads; listener vectors, location locks and offline listeners
 * are guarded by this object's monitor, and workspace operations by the separate reentrant mutex.
 */
class WorkspaceCore {

    private NdInternalWorkspace workspace;
    private NdRepositoryExplicitLockManager explicitLockManager;
    private NdRepositoryImplicitLockManager implicitLockManager;
    private NdRepositoryAuthorizationManager authorizationManager;
    private NdExternalSystemFolderLoader folderLoader;
    /**
     * Never null after construction; it falls back to an empty array, so getEntryFilters and
     * addEntryFilter can rely on its length.
     */
    private NdRepositoryEntryFilter[] entryFilters;
    /**
     * Holds weak references; template managers sit at the front so they hear each event before
     * other listeners. The vector is replaced by a pruned copy when cleared references are found.
     */
    private Vector listeners;
    /**
     * Final listeners get each event only after every ordinary listener has seen it.
     */
    private Vector finalListeners;
    private Vector offlineModeListeners;
    private boolean open;
    private String userName;
    private boolean suppressDeletes;
    private boolean ignoreMarkedEntries;
    /**
     * Non-null only between beginRecording and endRecording; notifyListenerReferences checks it to
     * decide between calling listeners and buffering events.
     */
    private Vector recordedEvents;
    private NdHashMap renamedLocations;
    private NdHashMap changedLocations;
    /**
     * Non-null only between beginVersionTracking and endVersionTracking.
     */
    private NdHashMap pendingVersionLocations;
    private NdRepositoryConfig repositoryConfig;
    private NdSecurityManager securityManager;
    private NdAuthenticatedIdentityHolder identityHolder;
    private ProtectedWorkspaceImpl protectedSupport;
    /**
     * Only stored and returned here; nothing in this class reads it to decide whether to notify.
     */
    private boolean notificationsEnabled;
    private NdHashMap lockedLocations;
    private final NdReentrantMutex mutex;
    private final LockingWorkspaceOperationManager operationManager;
    private final NdWorkspaceConnectionManager connectionManager;

    /**
     * The explicit lock manager and config-based entry filters exist only when the repository has
     * a config; otherwise the explicit lock manager stays null and the filter list starts empty.
     * The user name comes from the repository connection at construction and is not refreshed
     * later.
     */
    WorkspaceCore(NdInternalWorkspace workspace, NdRepository repository) throws NdRepositoryException {
        this.workspace = workspace;
        userName = repository.getRepositoryConnection().getUser();
        repositoryConfig = repository.getRepositoryConfig();
        if (repositoryConfig != null) {
            explicitLockManager = NdWorkspaceSupport.createExplicitLockManager(workspace, repositoryConfig);
            entryFilters = WorkspaceEntryHelper.createEntryFilters(workspace, repository);
        }
        if (entryFilters == null)
            entryFilters = new NdRepositoryEntryFilter[0];
        listeners = new Vector();
        finalListeners = new Vector();
        offlineModeListeners = new Vector();
        open = false;
        notificationsEnabled = true;
        lockedLocations = new NdHashMap(11, 1.0F);
        mutex = new NdReentrantMutex();
        operationManager = new LockingWorkspaceOperationManager(this);
        connectionManager = new PassThroughWorkspaceConnectionManager();
    }

    private void initEncryption() throws NdRepositoryException {
        WorkspaceConfigurator configurator = new WorkspaceConfigurator(workspace);
        configurator.configureEncryption(repositoryConfig);
    }

    private void initVersionManager() throws NdRepositoryException {
        WorkspaceConfigurator configurator = new WorkspaceConfigurator(workspace);
        configurator.configureVersioning(repositoryConfig);
    }

    /**
     * Stores the loader in the field and also returns it, so openWorkspace's assignment of the
     * result leaves the same object in place.
     */
    private NdExternalSystemFolderLoader createFolderLoader() throws NdRepositoryException {
        WorkspaceConfigurator configurator = new WorkspaceConfigurator(workspace);
        folderLoader = configurator.createExternalSystemFolderLoader(repositoryConfig);
        return folderLoader;
    }

    /**
     * The mutex is reentrant, so the holding thread may acquire again, and each acquire needs a
     * matching releaseLock.
     */
    void acquireLock() throws InterruptedException {
        mutex.acquire();
    }

    void releaseLock() {
        mutex.release();
    }

    NdWorkspaceOperationManager getOperationManager() {
        return operationManager;
    }

    NdWorkspaceConnectionManager getConnectionManager() {
        return connectionManager;
    }

    String getUserName() {
        return userName;
    }

    void setSuppressDeletes(boolean suppressDeletes) {
        this.suppressDeletes = suppressDeletes;
    }

    void setIgnoreMarkedEntries(boolean ignoreMarkedEntries) {
        this.ignoreMarkedEntries = ignoreMarkedEntries;
    }

    /**
     * Returns a copy, so callers can change the returned array without touching the filters this
     * workspace applies.
     */
    NdRepositoryEntryFilter[] getEntryFilters() {
        NdRepositoryEntryFilter[] filters = new NdRepositoryEntryFilter[entryFilters.length];
        System.arraycopy(entryFilters, 0, filters, 0, filters.length);
        return filters;
    }

    /**
     * Listeners are held through references, and one whose get() returns null is dropped on the
     * next notification. A template manager goes in at index 0; a final listener goes to the
     * separate list that is notified last.
     */
    void addListener(NdWorkspaceListener listener) {
        NdWeakReferenceFactory factory = NdWeakReferenceFactory.getInstance();
        NdWeakReference reference = factory.create(listener);
        if (listener instanceof NdTemplateManager) {
            listeners.insertElementAt(reference, 0);
        } else if (listener instanceof NdFinalWorkspaceListener) {
            finalListeners.addElement(reference);
        } else {
            listeners.addElement(reference);
        }
    }

    /**
     * Ordinary listeners come first, then final listeners; a slot is null when its referent has
     * already been cleared.
     */
    NdWorkspaceListener[] getListeners() {
        int listenersCount = listeners.size();
        int finalListenersCount = finalListeners.size();
        NdWorkspaceListener[] result = new NdWorkspaceListener[listenersCount + finalListenersCount];
        for (int i = 0; i < listenersCount; i++) {
            result[i] = (NdWorkspaceListener) ((NdWeakReference) listeners.elementAt(i)).get();
        }
        for (int i = 0; i < finalListenersCount; i++) {
            result[i + listenersCount] = (NdWorkspaceListener) ((NdWeakReference) finalListeners.elementAt(i)).get();
        }
        return result;
    }

    /**
     * Compares by identity and removes only the first match, so a listener added twice needs two
     * calls.
     */
    void removeListener(NdWorkspaceListener listener) {
        Vector list;
        if (listener instanceof NdFinalWorkspaceListener) {
            list = finalListeners;
        } else {
            list = listeners;
        }
        int count = list.size();
        for (int i = 0; i < count; i++) {
            if (((NdWeakReference) list.elementAt(i)).get() == listener) {
                list.removeElementAt(i);
                break;
            }
        }
    }

    /**
     * Security is installed and encryption configured before the repository connection opens.
     * Versioning is configured only after it opens. The open argument decides only whether the
     * version manager connection opens, and this.open is set either way. If any step throws,
     * this.open ends false unless teardown fails. A failure after the repository connection opens
     * tears the workspace down again through closeWorkspace, except an SCM connection failure,
     * which leaves the workspace open for offline use.
     */
    void openWorkspace(int mode, boolean open) throws NdRepositoryException {
        if (repositoryConfig != null) {
            NdSecurityConfig config = repositoryConfig.getSecurityConfig();
            if (config != null)
                installSecurity(config);
        }
        // Only the implicit lock manager is reset by closeWorkspace, so on a reopen it is created
        // again while the authorization manager and folder loader from the first open are reused.
        if (implicitLockManager == null)
            implicitLockManager = NdWorkspaceSupport.createImplicitLockManager(workspace);
        if (authorizationManager == null)
            authorizationManager = getAuthorizationManager();
        if (folderLoader == null)
            folderLoader = createFolderLoader();
        // Encryption is configured once; a workspace that already has an encryption manager skips
        // this on reopen.
        if (repositoryConfig != null && repositoryConfig.getRepositoryEncryptionManagerConfig() != null && workspace.getEncryptionManager() == null)
            initEncryption();
        NdRepository repository = (NdRepository) workspace.getPhysicalRepositoryEntry();
        // Opened outside the try, so if this throws, nothing is torn down and this.open keeps its
        // previous value.
        repository.openConnection(mode);
        boolean opened = false;
        try {
            NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
            if (versionManager == null && repositoryConfig != null && repositoryConfig.getRepositoryVersionManagerConfig() != null) {
                initVersionManager();
                versionManager = workspace.getWorkspaceVersionManager();
                // Assumes initVersionManager installed a proxy; when it delegates to an in-process
                // manager, that manager is told to bypass workspace entry deletion.
                if (((NdWorkspaceVersionManagerProxy) versionManager).isDelegateInProcessVersionManager()) {
                    NdInProcessVersionManager inProcessVersionManager = (NdInProcessVersionManager) ((NdWorkspaceVersionManagerProxy) versionManager).getDelegate();
                    inProcessVersionManager.bypassWorkspaceEntryDeletion(true);
                }
            }
            // With open false, the version manager is configured but its connection stays closed.
            if (versionManager != null && open)
                versionManager.openConnection();
            opened = true;
        } catch (NdRepositoryVersionScmConnectionException e) {
            // The caller goes offline on this one, so the workspace stays open and usable.
            opened = true;
            this.open = true;
            throw e;
        } finally {
            // closeWorkspace does nothing unless this.open is true, so it is set first to force
            // the teardown. Teardown errors are swallowed so the original exception is what
            // propagates.
            if (!opened) {
                this.open = true;
                try {
                    closeWorkspace();
                } catch (NdRepositoryException e) {
                }
            }
        }
        this.open = true;
    }

    /**
     * The order matters: the config is verified against the authentication service before the
     * security manager is installed, and the privileged tokens can only be read after
     * obtainAuthenticatedIdentity has filled the identity holder. Install and token registration
     * failures surface as NdRepositorySecurityException, and identity failures as
     * NdRepositoryAuthorizationException.
     */
    private void installSecurity(NdSecurityConfig securityConfig) throws NdRepositoryException {
        NdAuthenticationService authenticationService = securityConfig.getAuthenticationServiceFactory().createAuthenticationService();
        NdConfigSigner.verify(repositoryConfig, securityConfig, authenticationService);
        securityManager = NdRepositorySecurityManagerFactory.createSecurityManager();
        try {
            securityManager.install(securityConfig);
        } catch (NdSecurityException e) {
            throw new NdRepositorySecurityException(e);
        }
        identityHolder = NdAuthenticatedIdentityHolderFactory.createIdentityHolder();
        protectedSupport = new ProtectedWorkspaceImpl(securityConfig, identityHolder);
        try {
            // Authenticates against the configured authentication service connection and the
            // workspace's own connection, storing the result in identityHolder for later use by
            // protectedSupport and the token step.
            authenticationService.obtainAuthenticatedIdentity(identityHolder, securityConfig.getAuthenticationServiceConnection(), (NdWorkspaceConnection) workspace.getRepositoryConnection());
        } catch (NdSecurityException e) {
            throw new NdRepositoryAuthorizationException(e);
        }
        SecurityActionRunner runner = SecurityActionRunnerFactory.createRunner();
        try {
            // Registration runs inside the runner's privileged action and then inside
            // AccessController.doPrivileged, so permission checks stop at this code's protection
            // domain instead of the caller's.
            runner.runPrivileged(new NdPrivilegedExceptionAction() {

                @Override
				public Object run() throws Exception {
                    return AccessController.doPrivileged(new PrivilegedExceptionAction() {

                        @Override
						public Object run() throws Exception {
                            String[] tokens = identityHolder.getPrivilegedIdentityTokens();
                            securityManager.registerPrivilegedIdentities(securityConfig, tokens);
                            return null;
                        }
                    });
                }
            });
        } catch (NdSecurityException e) {
            throw new NdRepositorySecurityException(e);
        }
    }

    /**
     * Calling it on a closed workspace only resets the flag. Security is uninstalled before the
     * connections close, and if uninstall throws, the connections stay open and open stays true
     * because the final assignment is skipped.
     */
    void closeWorkspace() throws NdRepositoryException {
        if (open) {
            if (repositoryConfig != null) {
                NdSecurityConfig config = repositoryConfig.getSecurityConfig();
                if (config != null) {
                    try {
                        // securityManager was set by installSecurity during openWorkspace whenever
                        // the same security config was present.
                        securityManager.uninstall(config);
                    } catch (NdSecurityException e) {
                        throw new NdRepositorySecurityException(e);
                    }
                }
            }
            if (authorizationManager != null) {
                NdRepository repository = (NdRepository) workspace.getPhysicalRepositoryEntry();
                authorizationManager.closeConnection(repository);
            }
            // Cleared so the next open, or getImplicitLockManager, builds a fresh implicit lock
            // manager.
            implicitLockManager = null;
            NdRepository physicalRepository = (NdRepository) workspace.getPhysicalRepositoryEntry();
            physicalRepository.closeConnection();
            NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
            if (versionManager != null)
                versionManager.closeConnection();
        }
        open = false;
    }

    /**
     * Created lazily on first use and kept across close and reopen.
     */
    NdRepositoryAuthorizationManager getAuthorizationManager() throws NdRepositoryException {
        if (authorizationManager == null) {
            WorkspaceConfigurator configurator = new WorkspaceConfigurator(workspace);
            authorizationManager = configurator.createWorkspaceAuthorizationManager();
        }
        return authorizationManager;
    }

    /**
     * Null when the repository had no config at construction.
     */
    NdRepositoryExplicitLockManager getExplicitLockManager() throws NdRepositoryException {
        return explicitLockManager;
    }

    NdRepositoryImplicitLockManager getImplicitLockManager() throws NdRepositoryException {
        if (implicitLockManager == null) {
            implicitLockManager = NdWorkspaceSupport.createImplicitLockManager(workspace);
        }
        return implicitLockManager;
    }

    NdExternalSystemFolderLoader getFolderLoader() {
        return folderLoader;
    }

    /**
     * Turns on recording for every later notification; calling it again while recording discards
     * anything buffered so far.
     */
    void beginRecording() {
        recordedEvents = new Vector();
        renamedLocations = new NdHashMap();
        changedLocations = new NdHashMap();
    }

    /**
     * Must only be called between beginRecording and endRecording, since the maps exist only then.
     * Example: renaming A to B stores B→A; renaming B to C then finds A under B, removes B and
     * stores C→A, so one rename A→C is reported. A and B are both marked as changed.
     */
    void recordRename(NdLocation oldLocation, NdLocation newLocation) {
        // Keys are the current locations, values the locations before the first rename
        NdLocation theOldLocation = (NdLocation) renamedLocations.get(oldLocation);
        if (theOldLocation != null) {
            renamedLocations.remove(oldLocation);
            renamedLocations.put(newLocation, theOldLocation);
        } else {
            renamedLocations.put(newLocation, oldLocation);
        }
        changedLocations.put(oldLocation, Boolean.TRUE);
    }

    /**
     * The fields are cleared before dispatching, so the dispatched events reach listeners directly
     * instead of being recorded again.
     */
    void endRecording() {
        Vector events = recordedEvents;
        NdHashMap renameTable = renamedLocations;
        NdHashMap changedTable = changedLocations;
        recordedEvents = null;
        renamedLocations = null;
        changedLocations = null;
        dispatchRecordedEvents(events, renameTable, changedTable);
    }

    /**
     * Drops events at locations that were renamed away, and type 2 events at rename targets,
     * because the rename event covers them. Example: type 2 at B plus rename A→B gives renameTable
     * {B:A} and changed {A}, so the type 2 event is dropped and listeners see only the rename.
     * Sends renames first, then type 3, then type 2, then the rest, each group in recorded order.
     */
    private void dispatchRecordedEvents(Vector events, NdHashMap renameTable, NdHashMap changedTable) {
        Vector removeEvents = new Vector();
        Vector createAndAddEvents = new Vector();
        Vector otherEvents = new Vector();
        for (Enumeration enumeration = events.elements(); enumeration.hasMoreElements(); ) {
            NdWorkspaceEvent event = (NdWorkspaceEvent) enumeration.nextElement();
            NdLocation location = event.getLocation();
            switch(event.getEventType()) {
                case 3:
                    {
                        if (!changedTable.containsKey(location))
                            removeEvents.addElement(event);
                        break;
                    }
                case 2:
                    {
                        if (!changedTable.containsKey(location) && !renameTable.containsKey(location))
                            createAndAddEvents.addElement(event);
                        break;
                    }
                default:
                    {
                        if (!changedTable.containsKey(location))
                            otherEvents.addElement(event);
                        break;
                    }
            }
        }
        int renamedCount = renameTable.size();
        NdWorkspaceEvent[] renameEvents = new NdWorkspaceEvent[renamedCount];
        int renameIndex = 0;
        for (Enumeration enumeration = renameTable.keys(); enumeration.hasMoreElements(); ) {
            NdLocation newLocation = (NdLocation) enumeration.nextElement();
            NdLocation oldLocation = (NdLocation) renameTable.get(newLocation);
            renameEvents[renameIndex++] = new NdWorkspaceRenamedEvent(workspace, oldLocation, newLocation);
        }
        // Passed with tracking and recording off, since these events were already tracked when
        // first fired.
        notifyListeners(renameEvents, false, false);
        dispatchEvents(removeEvents);
        dispatchEvents(createAndAddEvents);
        dispatchEvents(otherEvents);
    }

    /**
     * An empty group still goes through notifyListeners, which also prunes cleared listener
     * references.
     */
    private void dispatchEvents(Vector eventVector) {
        NdWorkspaceEvent[] events = new NdWorkspaceEvent[eventVector.size()];
        eventVector.copyInto(events);
        notifyListeners(events, false, false);
    }

    void fireLocationEvent(NdLocation location, int eventType, boolean includeDeletes) {
        NdWorkspaceEvent event = new NdWorkspaceEvent(workspace, location, eventType);
        fireEvent(event, includeDeletes);
    }

    /**
     * A type 3 event is dropped only when suppressDeletes is on and includeDeletes is false. With
     * ignoreMarkedEntries, a type 1 event is dropped when its entry is missing or marked for
     * deletion. A lookup failure becomes a runtime exception.
     */
    void fireEvent(NdWorkspaceEvent event, boolean includeDeletes) {
        if (includeDeletes || event.getEventType() != 3 || !suppressDeletes) {
            if (ignoreMarkedEntries && event.getEventType() == 1) {
                try {
                    NdWorkspaceEntry entry = NdRepositorySupport.lookupWorkspaceEntry(workspace, event.getLocation());
                    if (entry == null || entry.isMarkedForDeletion())
                        return;
                } catch (NdRepositoryException e) {
                    throw new NdRepositoryRuntimeException(e);
                }
            }
            fireEvents(new NdWorkspaceEvent[] { event }, true);
        }
    }

    /**
     * Same filtering as fireEvent, but the entry is checked directly without a lookup. A
     * repository failure while checking the mark or building the event is rethrown unchecked.
     */
    void fireEntryEvent(NdWorkspaceEntry entry, NdRepositoryEntryAttribute[] attributes, int eventType, boolean includeDeletes) {
        if (includeDeletes || eventType != 3 || !suppressDeletes) {
            try {
                if (!ignoreMarkedEntries || eventType != 1 || !entry.isMarkedForDeletion()) {
                    NdWorkspaceEvent event = new NdWorkspaceEvent(workspace, entry, attributes, eventType);
                    fireEvents(new NdWorkspaceEvent[] { event }, true);
                }
            } catch (NdRepositoryException e) {
                throw new NdRepositoryRuntimeException(e);
            }
        }
    }

    /**
     * Events fired here are recorded while recording is on, and are tracked for version status
     * when asked.
     */
    void fireEvents(NdWorkspaceEvent[] events, boolean trackVersionLocations) {
        notifyListeners(events, trackVersionLocations, true);
    }

    /**
     * Each list is copied under the monitor and listeners are called outside it, so a callback can
     * add or remove listeners without disturbing this loop. The final-listener pass neither
     * records nor tracks, so each event is buffered or tracked once.
     */
    void notifyListeners(NdWorkspaceEvent[] events, boolean trackVersionLocations, boolean recordIfRecording) {
        {
            NdWeakReference[] references;
            synchronized (this) {
                references = new NdWeakReference[listeners.size()];
                listeners.copyInto(references);
            }
            Vector listeners = notifyListenerReferences(references, events, trackVersionLocations, recordIfRecording);
            // A size difference means some references were cleared, so the pruned vector replaces
            // the field.
            if (listeners.size() != references.length) {
                synchronized (this) {
                    this.listeners = listeners;
                }
            }
        }
        {
            NdWeakReference[] references;
            synchronized (this) {
                references = new NdWeakReference[finalListeners.size()];
                finalListeners.copyInto(references);
            }
            Vector listeners = notifyListenerReferences(references, events, false, false);
            if (listeners.size() != references.length) {
                synchronized (this) {
                    this.finalListeners = listeners;
                }
            }
        }
    }

    /**
     * Returns only the references that are still live, keeping their order. While recording,
     * listeners are skipped but kept. A listener's exception is swallowed so the rest still hear
     * the event.
     */
    Vector notifyListenerReferences(NdWeakReference[] references, NdWorkspaceEvent[] events, boolean trackVersionLocations, boolean recordIfRecording) {
        Vector collector = new Vector(references.length);
        for (int i = 0; i < references.length; i++) {
            NdWorkspaceListener listener = (NdWorkspaceListener) references[i].get();
            if (listener != null) {
                collector.addElement(references[i]);
                if (recordedEvents == null) {
                    for (int j = 0; j < events.length; j++) {
                        try {
                            listener.onWorkspaceEvent(events[j]);
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        }
        // Outside the listener loop, so each event is recorded and tracked once per call, even
        // when no listener is registered.
        for (int j = 0; j < events.length; j++) {
            if (recordIfRecording && recordedEvents != null)
                recordedEvents.addElement(events[j]);
            if (trackVersionLocations && pendingVersionLocations != null)
                pendingVersionLocations.put(events[j].getLocation(), Boolean.TRUE);
        }
        return collector;
    }

    /**
     * Unlike fireEvent, this ignores suppressDeletes: type 3 events pass only with includeDeletes.
     * Example: types [1, 3, 2] with includeDeletes false fire as [1, 2].
     */
    void fireFilteredEvents(NdWorkspaceEvent[] events, boolean includeDeletes) {
        Vector v = new Vector(events.length);
        for (int i = 0; i < events.length; i++) {
            NdWorkspaceEvent event = events[i];
            if (includeDeletes || event.getEventType() != 3)
                v.addElement(event);
        }
        NdWorkspaceEvent[] newEvents = new NdWorkspaceEvent[v.size()];
        v.copyInto(newEvents);
        fireEvents(newEvents, true);
    }

    /**
     * Builds a new array one longer and assigns a fresh array to the field, so arrays returned
     * earlier by getEntryFilters keep their old contents.
     */
    void addEntryFilter(NdRepositoryEntryFilter entryFilter) {
        NdRepositoryEntryFilter[] tmpFilters = new NdRepositoryEntryFilter[entryFilters.length + 1];
        System.arraycopy(entryFilters, 0, tmpFilters, 0, entryFilters.length);
        tmpFilters[entryFilters.length] = entryFilter;
        entryFilters = new NdRepositoryEntryFilter[tmpFilters.length];
        System.arraycopy(tmpFilters, 0, entryFilters, 0, tmpFilters.length);
    }

    /**
     * While active, each location fired with version tracking is remembered, so
     * fireVersionStatusChanged skips entries whose listeners already received an event for that
     * location.
     */
    void beginVersionTracking() {
        pendingVersionLocations = new NdHashMap(101, 1.0F);
    }

    void endVersionTracking() {
        pendingVersionLocations = null;
    }

    /**
     * Sends a type 1 event flagged as affecting only version status. It passes no tracking, so it
     * never adds its own location to the pending set. A failure while reading the location skips
     * the event silently.
     */
    void fireVersionStatusChanged(NdWorkspaceEntry entry) {
        try {
            NdLocation location = entry.getLocation();
            if (pendingVersionLocations == null || pendingVersionLocations.containsKey(location) == false) {
                NdWorkspaceEvent event = new NdWorkspaceEvent(workspace, location, 1);
                event.setOnlyVersionStatusAffected(true);
                fireEvents(new NdWorkspaceEvent[] { event }, false);
            }
        } catch (NdRepositoryException e) {
        }
    }

    /**
     * Requires a repository config; the constructor leaves repositoryConfig null when the
     * repository has none.
     */
    NdSecurityConfig getSecurityConfig() {
        return repositoryConfig.getSecurityConfig();
    }

    NdAuthenticatedIdentityHolder getIdentityHolder() {
        return identityHolder;
    }

    boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    void setNotificationsEnabled(boolean flag) {
        notificationsEnabled = flag;
    }

    /**
     * Locks do not count: locking a location twice and unlocking it once leaves it unlocked.
     */
    synchronized void lockLocation(NdLocation location) {
        lockedLocations.put(location, Boolean.TRUE);
    }

    synchronized void unlockLocation(NdLocation location) {
        lockedLocations.remove(location);
    }

    synchronized boolean isLocationLocked(NdLocation location) {
        return lockedLocations.containsKey(location);
    }

    NdProtectedWorkspaceSupport getProtectedSupport() {
        return protectedSupport;
    }

    /**
     * Offline listeners are held strongly, unlike workspace listeners. Removal matches by equals
     * and removes the first occurrence only.
     */
    synchronized void addOfflineModeListener(NdVersioningOfflineModeEnteredListener listener) {
        offlineModeListeners.addElement(listener);
    }

    synchronized void removeOfflineModeListener(NdVersioningOfflineModeEnteredListener listener) {
        offlineModeListeners.removeElement(listener);
    }

    /**
     * Copies the list under the monitor and calls listeners outside it, passing the workspace's
     * current connection exception. A listener that throws stops the remaining listeners, since
     * nothing catches here.
     */
    void fireOfflineModeEntered(boolean offlineModeEntered) {
        NdVersioningOfflineModeEnteredListener[] offlineModeListenerArray;
        synchronized (this) {
            offlineModeListenerArray = new NdVersioningOfflineModeEnteredListener[offlineModeListeners.size()];
            offlineModeListeners.copyInto(offlineModeListenerArray);
        }
        for (int i = 0; i < offlineModeListenerArray.length; i++) {
            offlineModeListenerArray[i].offlineModeEntered(offlineModeEntered, workspace.getConnectionException());
        }
    }
}
