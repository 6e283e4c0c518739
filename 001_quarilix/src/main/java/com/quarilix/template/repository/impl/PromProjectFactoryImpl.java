/*
 * Hands out PROM projects for ROM projects, caching one per workspace-entry location and
 * broadcasting lifecycle events to registered listeners. createProject(NdRomProject) looks up or
 * builds the project while holding the map's lock. When construction fails, the map caches the
 * thrown exception in place of a project, so later requests rethrow it rather than retry.
 * notifyProjectLifecycleEvent first updates the map for event types 5, 4 and 6, then forwards
 * every event to a snapshot of the listeners. createProject(NdLocation) builds a new project on
 * each call and never touches the map.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromInvalidProjectException;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectFactory;
import com.quarilix.template.repository.NdPromProjectLifecycleEvent;
import com.quarilix.template.repository.NdPromProjectLifecycleListener;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.util.NdHashMap;

import java.util.Vector;

/**
 * Implementation of {@link NdPromProjectFactory}.
 */
class PromProjectFactoryImpl implements NdPromProjectFactory {
    /**
     * Passed to every project built here; createProject(NdLocation) also resolves its location
     * against this context's root.
     */
    private NdRomConnectionContext romConnectionContext;
    /**
     * Holds the lifecycle listeners; notifyProjectLifecycleEvent copies it under its own lock
     * before calling them.
     */
    private final Vector lifecycleListeners;
    /**
     * Maps a project's workspace-entry location to either an NdPromProjectImpl or the
     * NdPromInvalidProjectException its construction threw; it is also the lock for all reads and
     * writes of the map.
     */
    private final NdHashMap projectsByLocation;

    /**
     * Constructs a new instance of this class
     */
    PromProjectFactoryImpl(NdRomConnectionContext context) {
        romConnectionContext = context;
        lifecycleListeners = new Vector();

        projectsByLocation = new NdHashMap();
    }

    /**
     * Helper method for accessing the location from the specified workspace entry
     * @param entry the workspace entry for which to return the location
     * @return the location of the specified workspace entry
     */
    private NdLocation getEntryLocation(NdWorkspaceEntry entry) throws NdRomException {
        // Wraps the repository exception so callers only ever see NdRomException.
        try {
            return entry.getLocation();
        }
        catch (NdRepositoryException e) {
            throw new NdRomException(NdStrings.getString("ErrorGettingWorkspaceEntryLocation"), e);
        }
    }

    /**
     * @inheritDoc
     */
    public NdPromProject createProject(NdRomProject project) throws NdRomException {
        NdPromProjectImpl promProject = null;
        NdPromInvalidProjectException invalidProjectException = null;

        // Lookup, creation and insertion share one lock, so two threads asking for the same
        // location get one project rather than two.
        synchronized (projectsByLocation) {
            NdLocation projectLocation = getEntryLocation(project.getWorkspaceEntry());

            Object o = projectsByLocation.get(projectLocation);
            // On the first request for a location, the project is built and cached, and a type-2
            // event is sent.
            if (o == null) {
                try {
                    promProject = new NdPromProjectImpl(project, romConnectionContext);
                    projectsByLocation.put(projectLocation, promProject);
                }
                catch (NdPromInvalidProjectException e) {
                    // The exception is cached in place of a project, so a later request for this
                    // location rethrows it instead of retrying construction.
                    invalidProjectException = e;

                    NdPromProject project2 = invalidProjectException.getProject();
                    // The exception may carry the project wrapped in a PromProjectFacade or as the
                    // implementation itself; both are unwrapped for the event, and any other type
                    // leaves the event's project null.
                    if (project2 instanceof PromProjectFacade) {
                        promProject = (NdPromProjectImpl) project2.getProject();
                    }
                    else if (project2 instanceof NdPromProjectImpl) {
                        promProject = (NdPromProjectImpl) project2;
                    }

                    projectsByLocation.put(projectLocation, invalidProjectException);
                }

                NdPromProjectLifecycleEvent projectLifecycleEvent;
                projectLifecycleEvent = new NdPromProjectLifecycleEvent(this,
                        2,
                        promProject);
                // The event is sent while the map lock is still held, so listeners run inside it.
                notifyProjectLifecycleEvent(projectLifecycleEvent);
            }
            else {
                // For a cached exception, the project is recovered the same way, but an unknown
                // project type is an error here; even in this case the recovered project's
                // reference count is raised before the exception is rethrown.
                if (o instanceof NdPromInvalidProjectException) {
                    invalidProjectException = (NdPromInvalidProjectException) o;
                    NdPromProject project2 = invalidProjectException.getProject();

                    if (project2 instanceof PromProjectFacade) {
                        promProject = (NdPromProjectImpl) project2.getProject();
                    }
                    else if (!(project2 instanceof NdPromProjectImpl)) {
                        throw new NdRomException(NdStrings.getString("UnexpectedNdPromProjectImplementation"));
                    }
                    else {
                        promProject = (NdPromProjectImpl) project2;
                    }
                }
                else {
                    promProject = (NdPromProjectImpl) o;
                }

                // increment the reference count of an existing project image
                promProject.incrementReferenceCount();
            }
        }

        // The throw happens outside the lock. For example, a second call for a location whose
        // first construction failed bumps the carried project's count and then throws the same
        // exception object.
        if (invalidProjectException != null) {
            throw invalidProjectException;
        }

        return promProject;
    }

    /**
     * @inheritDoc
     */
    public NdPromProject createProject(NdLocation romEntryLocation) throws NdRomException {
        // Anything other than an NdRomDirectory at this location, null included, is rejected
        // before a project is built.
        if (!(romConnectionContext.getRoot().lookupEntry(romEntryLocation) instanceof NdRomDirectory)) {
            throw new NdRomException(NdStrings.formatString("CouldNotFindRomDirectory", romEntryLocation));
        }

        // Each call builds a fresh project and sends a type-1 event; projectsByLocation is neither
        // consulted nor filled.
        NdPromProjectImpl promProject = new NdPromProjectImpl(romEntryLocation, romConnectionContext);
        NdPromProjectLifecycleEvent projectLifecycleEvent;
        projectLifecycleEvent = new NdPromProjectLifecycleEvent(this,
                1,
                promProject);
        notifyProjectLifecycleEvent(projectLifecycleEvent);

        return promProject;
    }

    /**
     * @inheritDoc
     */
    public void notifyProjectLifecycleEvent(NdPromProjectLifecycleEvent event) throws NdRomException {
        int eventType = event.getType();
        // Type 5 caches the project only if nothing is stored for its location, so an existing
        // project or cached exception is kept.
        if (eventType == 5) {
            NdPromProject promProject = event.getProject();
            NdRomProject project = promProject.getRomProject();
            // A project without a ROM project has no location, so the map stays unchanged, though
            // listeners are still notified.
            if (project != null) {
                NdLocation projectLocation = getEntryLocation(project.getWorkspaceEntry());
                synchronized (projectsByLocation) {
                    if (!projectsByLocation.containsKey(projectLocation)) {
                        projectsByLocation.put(projectLocation, promProject);
                    }
                }
            }
        }
        else if (eventType == 4) {
            // Types 4 and 6 remove the entry only when the cached object is this very project
            // (identity comparison), so a stale project never evicts a newer project or a cached
            // exception.
            NdPromProject promProject = event.getProject();
            NdRomProject project = promProject.getRomProject();

            if (project != null) {
                NdLocation projectLocation = getEntryLocation(project.getWorkspaceEntry());

                synchronized (projectsByLocation) {
                    Object existingObject = projectsByLocation.get(projectLocation);
                    if (existingObject == promProject) {
                        projectsByLocation.remove(projectLocation);
                    }
                }
            }
        }
        else if (eventType == 6) {
            // Same identity-checked removal as type 4.
            NdPromProject promProject = event.getProject();
            NdRomProject project = promProject.getRomProject();

            if (project != null) {
                NdLocation projectLocation = getEntryLocation(project.getWorkspaceEntry());

                synchronized (projectsByLocation) {
                    Object existingObject = projectsByLocation.get(projectLocation);
                    if (existingObject == promProject) {
                        projectsByLocation.remove(projectLocation);
                    }
                }
            }
        }

        // Listeners run on a snapshot outside the Vector's lock, so a listener may add or remove
        // listeners without affecting this loop; a listener that throws ends the loop, and the
        // exception reaches the caller.
        NdPromProjectLifecycleListener[] listenerArray;
        synchronized (lifecycleListeners) {
            listenerArray = new NdPromProjectLifecycleListener[lifecycleListeners.size()];
            lifecycleListeners.copyInto(listenerArray);
        }

        for (int i = 0; i < listenerArray.length; i++) {
            listenerArray[i].onProjectLifecycleEvent(event);
        }

    }

    /**
     * Add a new PromProjectLifecycleListener as a listener
     * for notification of PromProject lifecycle events
     * @param l lifecycle listener
     */
    public void addProjectLifecycleListener(NdPromProjectLifecycleListener l) {
        // Duplicates are not checked, so a listener added twice is called twice per event.
        lifecycleListeners.addElement(l);
    }

    /**
     * Remove a PromProjectLifeCycleListener as a listener to
     * notifications of PromProject lifecycle events
     * @param l lifecycle listener
     */
    public void removeProjectLifecycleListener(NdPromProjectLifecycleListener l) {
        // Only the first matching occurrence is removed.
        lifecycleListeners.removeElement(l);
    }
}
