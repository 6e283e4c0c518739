package com.quarilix.rma;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.file.NdFileRepositoryEntry;
import com.quarilix.repository.file.NdFileRepositoryItem;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdInstanceNotReferencedException;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidPathRuntimeException;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.web.NdHttpSession;
import com.quarilix.web.NdPageContext;
import com.quarilix.web.NdPageContextFactory;

/**
 * Static helpers that keep per-view editing state in the HTTP session. Each attribute key is a
 * fixed name followed by the view's docid, and the opposite view is reached through
 * NdRMAUtil.getOppositeViewId.
 */
public class NdGenericRMASupport implements NdRomSchemaConstants, NdRMAConstants {
   
    /**
     * Stays null when neither page context factory class can be loaded or instantiated, because
     * every exception in the static block is swallowed.
     */
    private static NdPageContextFactory pageContextFactory;

    static {
        // find a class for running on .NET if available, else the JSP one
        try {
            Class pageCtxFactoryClass = null;
            if (NdDotNETLib.isDotNETSupportEnabledForceInitialization()) {
                pageCtxFactoryClass = Class.forName("com.quarilix.web.asp.NdAspPageContextFactory");
            } else {
                pageCtxFactoryClass = Class.forName("com.quarilix.web.jsp.NdJspPageContextFactory");
            }

            pageContextFactory = (NdPageContextFactory) pageCtxFactoryClass.newInstance();
        } catch (Exception e) {
            pageContextFactory = null;
        }
    }
    
   

    /**
     * Set the root instance.
     */
    public static void setRoot(NdHttpSession session, String currentUri, String sourcePath, String destPath, String instPath, String docid, String modedesc) throws NdRMAException {
        // Same as the full form, with reload set to false.
        setRoot(session, currentUri, sourcePath, destPath, instPath, docid, modedesc, false);
    }

    /**
     * Load an instance and store it in the session as the preview instance.
     */
    public static void setPreviewInstance(NdPageContext ctx, String path) throws NdRMAException {
        NdHttpSession session = ctx.getSession();
        NdPromInstance previewInst;
        // Take the lock of the project the session holds now, then check that the session still
        // holds that same project. If the project was switched while waiting, the call returns
        // without doing anything, and the finally block still releases the lock that was taken.
        NdPromProject oldProject = getCurrentProject(session);
        oldProject.acquireLock();
        try {
            if (getCurrentProject(session) != oldProject) {
                return;
            }
            try {
                previewInst = loadInstantiation(session, path);
            } catch (NdInstanceNotReferencedException e) {
                throw new NdRMAException(e);
            } catch (IllegalStateException e) {
                throw new NdRMAException(e);
            }
            // The preview instance uses one session key shared by all views, so a new preview
            // replaces any earlier one.
            session.setAttribute("com.quarilix.session.previewInstance", previewInst);
        } finally {
            oldProject.releaseLock();
        }
    }

    /**
     * Set the root instance.
     */
    public static void setRoot(NdHttpSession session, String currentUri, String sourcePath, String destPath, String instPath, String docid, String modedesc, boolean reload) throws NdRMAException {
        NdRomConnectionContext connectionContext = getConnectionContext(session);
        NdPromProject oldProject = getCurrentProject(session);
        oldProject.acquireLock();
        try {
            if (getCurrentProject(session) != oldProject) {
                return;
            }
            // If we are version controlling then check out the root entry if it isn't checked out
            if (isImplicitlyVersionedRepository(session)) {
                NdPromEntry entry = lookupProjectEntry(session, sourcePath);
                NdRepositoryEntryLockInfo lockInfoToRootEntry = getLockInfo(entry);
                if (NdRepositorySupport.isNotCheckedOut(lockInfoToRootEntry)) {
                    checkOutEntry(entry);
                }
            }
            NdRepository repo = getRepository(session);
            NdPromInstance newRootInstance = null;
            String currentDirectoryPath;
            String rootInstanceEditable;
            try {
                NdLocation location = NdLocationFactory.createLocation(sourcePath);
                currentDirectoryPath = getEntryFolderPath(currentUri);
                // The opposite view's id, used to share an already open instance and its flags
                // between the two views.
                String docidLabel = NdRMAUtil.getOppositeViewId(docid);
                if (!reload) {
                    String oldRootVersion = (String) session.getAttribute("com.quarilix.session.rootInstanceVersion" + docidLabel);
                    //Check if we can get the instance from other view
                    if (modedesc == null || !modedesc.equals(oldRootVersion)) {
                    /* no op */
                    } else {
                        newRootInstance = (NdPromInstance) session.getAttribute("com.quarilix.session.rootInstance" + docidLabel);
                        // Change listeners are attached to the reused instance only when modedesc
                        // is blank, that is, when it is the working copy and not a historical
                        // version.
                        if (!NdRMAUtil.isNotBlank(modedesc))
                            NdRMAUtil.addChangeListeners(session, newRootInstance, docid);
                        String lastOpenedRoot = (String) session.getAttribute("com.quarilix.session.rootInstanceName" + docidLabel);
                        // The changed flag is copied from the opposite view only when both views
                        // hold the same source path, compared ignoring case. Otherwise it starts
                        // as false.
                        if (sourcePath.equalsIgnoreCase(lastOpenedRoot))
                            setFileChangedFlag(session, docid, getFileChangedFlag(session, docidLabel));
                        else
                            setFileChangedFlag(session, docid, STRING_FALSE);
                    }
                }
                if (newRootInstance == null) {
                    // if we have a mode descriptor and it isn't simply "history"
                    if (NdRMAUtil.isNotBlank(modedesc) && !"history".equals(modedesc)) {
                        newRootInstance = getInstanceByVersion(getCurrentProject(session), sourcePath, currentUri, modedesc);
                        if (reload) {
                            // On reload with a subinstance path and a separately stored
                            // subinstance, only that subinstance is taken from the version. A
                            // clone of it replaces the matching element in the freshly loaded
                            // current root, and the rest of the working root is left as it is.
                            if (isValueSignificant(instPath) && isSeparateStoredSubInstance(session, docid)) {
                                // Put a copy of the versioned subinstance into the
                                // current root instead of opening the whole version.
                                NdPromInstance currentRootInst = loadInstantiation(session, currentUri);
                                NdInstantiationElement currentSubInstElement = currentRootInst.safeLookup(instPath);
                                NdInstantiationElement oldSubInstElement = newRootInstance.safeLookup(instPath);
                                // The source arguments are read from the versioned element before
                                // cloning. They are set on the clone only after it has been
                                // attached to the parent, and the clone then carries them into the
                                // current root.
                                NdProviderStaticArg[] sourceArgs = oldSubInstElement.getSourceArguments();
                                NdInstantiationElement newSubInsttElement = (NdInstantiationElement) oldSubInstElement.clone();
                                currentSubInstElement.getParent().replaceElement(currentSubInstElement, newSubInsttElement);
                                newSubInsttElement.setSourceArguments(sourceArgs);
                                newRootInstance = currentRootInst;
                            } else {
                                NdPromEntry rootEntryProject = lookupProjectEntry(session, sourcePath);
                                if (rootEntryProject == null)
                                    throw new NdRMAException(NdStrings.formatOne("EntryNotFoundByDisplayPath", sourcePath));
                                // The child entry named by modedesc under the root entry holds the
                                // versioned content.
                                NdPromEntry rootEntry = (NdPromEntry) lookupChildEntry(rootEntryProject, modedesc);
                                newRootInstance = (NdPromInstance) ((NdPromItem) rootEntry).getItemContent();
                            }
                            NdRMAUtil.addChangeListeners(session, newRootInstance, docid);
                            // A reload replaces content with an older version, so the working root
                            // is marked changed.
                            setFileChangedFlag(session, docid, STRING_TRUE);
                        } else {
                            // A plain version open is not edited here. Listeners come off the
                            // instance this view held before, and its flag is cleared.
                            NdRMAUtil.removeChangeListeners((NdPromInstance) session.getAttribute("com.quarilix.session.rootInstance" + docid), docid);
                            setFileChangedFlag(session, docid, STRING_FALSE);
                        }
                    } else {
                        newRootInstance = loadInstantiation(session, currentUri);
                        NdRMAUtil.addChangeListeners(session, newRootInstance, docid);
                        // A pending true flag is kept. Any other value, including null, becomes
                        // STRING_FALSE.
                        String fcVal = getFileChangedFlag(session, docid);
                        if (!NdRMAUtil.isTrue(fcVal))
                            setFileChangedFlag(session, docid, STRING_FALSE);
                    }
                }
                // Editability starts as the inverse of the value stored for the opposite view.
                // Each check below can only lower it to STRING_FALSE, never raise it. Opening a
                // version without reload is always read-only.
                if (!isValueSignificant(modedesc) || reload) {
                    rootInstanceEditable = NdRMAUtil.isTrue(getRootInstanceEditableValue(session, docidLabel)) ? STRING_FALSE : STRING_TRUE;
                    // Only an openReadOnly attribute of exactly "read-write" allows editing. A
                    // null or any other value makes the root read-only.
                    if ("read-write".equals((String) session.getAttribute("com.quarilix.session.openReadOnly"))) {
                        NdRepositoryItem item = (NdRepositoryItem) NdRepositorySupport.lookupEntry(repo, location);
                        NdPromEntry entry = lookupProjectEntry(session, location.toString());
                        //No folders allowed with this check
                        if ((item instanceof NdFileRepositoryItem)) {
                            NdFileRepositoryEntry fileItem = (NdFileRepositoryEntry) item;
                            if (!fileItem.getFile().canWrite()) {
                                rootInstanceEditable = STRING_FALSE;
                            }
                        }
                        if (entry instanceof NdPromItem) {
                            NdPromItem itemEntry = (NdPromItem) entry;
                            if (!isContentWriteAuthorized(itemEntry)) {
                                rootInstanceEditable = STRING_FALSE;
                            }
                        }
                        if (isVersionControlledRepository(connectionContext)) {
                            NdRepositoryVersionResultSet statusInfoToRootEntry = getStatusInfo(entry);
                            NdRepositoryEntryLockInfo lockInfoToRootEntry = getLockInfo(entry);
                            // Under version control the root stays editable only if this user
                            // created it locally or has it checked out.
                            if (!(NdRepositorySupport.isLocallyCreatedByThisUser(statusInfoToRootEntry)) && !(NdRepositorySupport.isCheckedOutByThisUser(lockInfoToRootEntry)))
                                rootInstanceEditable = STRING_FALSE;
                        }
                    } else {
                        rootInstanceEditable = STRING_FALSE;
                    }
                } else {
                    rootInstanceEditable = STRING_FALSE;
                }
            } catch (NdInstanceNotReferencedException e) {
                throw new NdRMAException(e);
            } catch (IllegalStateException e) {
                throw new NdRMAException(e);
            } catch (NdRomException e) {
                throw new NdRMAException(e);
            } catch (NdRepositoryException e) {
                throw new NdRMAException(e);
            }
            String rootInstanceOpenName = getEntryDisplayName(session, currentUri);
            String actualDisplayName = null;
            // A non-blank destPath overrides the instance's own display name.
            if (NdRMAUtil.isNotBlank(destPath)) {
                actualDisplayName = destPath;
            } else {
                actualDisplayName = newRootInstance.getDisplayName();
            }
            // The editable states table is ensured only when a different root is being opened than
            // the one last recorded in the session.
            if (!currentUri.equals((String) session.getAttribute("com.quarilix.session.rootInstanceToOpenName"))) {
                NdRMAUtil.ensureEditableStatesTable(session);
            }
            session.setAttribute("com.quarilix.session.currentDirectoryPath" + docid, currentDirectoryPath);
            session.setAttribute("com.quarilix.session.rootInstanceToOpenName", currentUri);
            session.setAttribute("com.quarilix.session.rootInstanceToOpenDisplayName", rootInstanceOpenName);
            session.setAttribute("com.quarilix.session.rootInstanceName" + docid, sourcePath);
            session.setAttribute("com.quarilix.session.rootInstanceDisplayName" + docid, actualDisplayName);
            session.setAttribute("com.quarilix.session.rootInstance" + docid, newRootInstance);
            session.setAttribute("com.quarilix.session.rootInstanceIsEditable" + docid, rootInstanceEditable);

            String subInstPath = instPath;
            // Reload stores an empty version, so the view is recorded as showing the working root.
            if (reload) {
                session.setAttribute("com.quarilix.session.rootInstanceVersion" + docid, "");
            } else {
                String oldModeDesc = (String) session.getAttribute("com.quarilix.session.rootInstanceVersion" + docid);
                // A missing previous version counts as "". For example, null before and "" now is
                // treated as unchanged, and the path check is skipped.
                if (oldModeDesc == null) {
                    oldModeDesc = "";
                }
                session.setAttribute("com.quarilix.session.rootInstanceVersion" + docid, modedesc);
                // If mode descriptor has changed, check if it would invalidate
                // the existing subinstance path.  If the subinstance does
                // not exist in the version being opened, go to the root.
                if (NdRMAUtil.isNotBlank(instPath) && !oldModeDesc.equals(modedesc)) {
                    NdPromInstance inst = newRootInstance;
                    if (NdRMAUtil.isNotBlank(modedesc) && !modedesc.equals("history")) {
                        inst = getInstanceByVersion(getCurrentProject(session), sourcePath, currentUri, modedesc);
                    }
                    try {
                        inst.safeLookup(instPath);
                    } catch (NdInvalidPathRuntimeException e) {
                        subInstPath = "";
                    }
                }
            }
            String oldSubinstPath = (String) session.getAttribute("com.quarilix.session.rootInstancePath" + docid);

            // The subinstance is reset only when the path actually changed. A null instPath never
            // resets it.
            if (subInstPath != null && (oldSubinstPath == null || !subInstPath.equals(oldSubinstPath))) {
                setSubinstanceForCurrentRoot(session, subInstPath, docid);
            }
        } finally {
            oldProject.releaseLock();
        }
    }

    /**
     * Set the root instance.
     */
    public static void setRootInstance(NdHttpSession session, String rootInstPath, String oldRootInstanceName, String rootlabel, String docid) throws NdRMAException {
        NdPromProject oldProject = getCurrentProject(session);
        oldProject.acquireLock();
        try {
            if (getCurrentProject(session) != oldProject) {
                return;
            }
            // If we are version controlling then check out the root entry if it isn't checked out
            if (isImplicitlyVersionedRepository(session)) {
                NdPromEntry entry = lookupProjectEntry(session, rootInstPath);
                NdRepositoryEntryLockInfo lockInfoToRootEntry = getLockInfo(entry);
                if (NdRepositorySupport.isNotCheckedOut(lockInfoToRootEntry)) {
                    checkOutEntry(entry);
                }
            }
            NdPromInstance newRootInstance = null;
            String docidLabel = NdRMAUtil.getOppositeViewId(docid);
            String oldVersion = getCurrentInstanceVersion(session, docidLabel);
            // Reuse the opposite view's root only when rootlabel is non-null and matches that
            // view's current version.
            if (rootlabel == null || !rootlabel.equals(oldVersion)) {
            /* no op */
            } else {
                newRootInstance = (NdPromInstance) session.getAttribute("com.quarilix.session.rootInstance" + docidLabel);
            }
            if (newRootInstance == null) {
                // if we have a mode descriptor and it isn't simply "history"
                if (NdRMAUtil.isNotBlank(rootlabel) && !rootlabel.equals("history")) {
                    newRootInstance = getInstanceByVersion(getCurrentProject(session), rootInstPath, rootInstPath, rootlabel);
                    NdRMAUtil.removeChangeListeners((NdPromInstance) session.getAttribute("com.quarilix.session.rootInstance" + docid), docid);
                } else {
                    newRootInstance = loadInstantiation(session, rootInstPath);
                    NdRMAUtil.addChangeListeners(session, newRootInstance, docid);
                }
            }
            String oldRootInstPath = (String) session.getAttribute("com.quarilix.session.rootInstanceName" + docidLabel);
            if (rootInstPath.equalsIgnoreCase(oldRootInstPath)) {
                setFileChangedFlag(session, docid, getFileChangedFlag(session, docidLabel));
            } else {
                setFileChangedFlag(session, docid, STRING_FALSE);
            }
            String currentDirectoryPath = getEntryFolderPath(rootInstPath);
            String rootInstanceOpenName = getEntryDisplayName(session, rootInstPath);
            String actualDisplayName = null;
            if (NdRMAUtil.isNotBlank(oldRootInstanceName)) {
                actualDisplayName = oldRootInstanceName;
            } else {
                actualDisplayName = newRootInstance.getDisplayName();
            }
            // A significant rootlabel means a version is shown, which is always read-only.
            String rootInstanceEditable = isValueSignificant(rootlabel) ? STRING_FALSE : computeEditableValue(session, rootInstPath, docid);
            session.setAttribute("com.quarilix.session.currentDirectoryPath" + docid, currentDirectoryPath);
            session.setAttribute("com.quarilix.session.rootInstanceToOpenName", rootInstPath);
            session.setAttribute("com.quarilix.session.rootInstanceName" + docid, rootInstPath);
            session.setAttribute("com.quarilix.session.rootInstanceToOpenDisplayName", rootInstanceOpenName);
            session.setAttribute("com.quarilix.session.rootInstanceDisplayName" + docid, actualDisplayName);
            session.setAttribute("com.quarilix.session.rootInstance" + docid, newRootInstance);
            session.setAttribute("com.quarilix.session.rootInstanceIsEditable" + docid, rootInstanceEditable);
            // Opening a root through this method always resets the view to the root itself, with
            // no subinstance selected.
            session.setAttribute("com.quarilix.session.rootInstancePath" + docid, "");
            setCurrentInstanceVersion(session, rootlabel, docid);
        } catch (NdInstanceNotReferencedException e) {
            throw new NdRMAException(e);
        } catch (IllegalStateException e) {
            throw new NdRMAException(e);
        } catch (NdRomException e) {
            throw new NdRMAException(e);
        } finally {
            oldProject.releaseLock();
        }
    }

    /**
     * Set the file changed flag.  The value passed in should either be
     * STRING_TRUE or STRING_FALSE.  Unless the view holds a separately
     * stored subinstance, this method also sets the root file changed flag
     * of the same view.
     */
    public static void setFileChangedFlag(NdHttpSession session, String docid, String value) {
        session.setAttribute("com.quarilix.session.fileChanged" + docid, value);
        // The root flag follows the view flag only when the view does not hold a separately stored
        // subinstance. In that case the subinstance has its own file, so the root flag is left
        // alone.
        if (!isSeparateStoredSubInstance(session, docid))
            setRootFileChangedFlag(session, docid, value);
    }

    /**
     * Set the root file changed flag.  The value passed in should either be
     * STRING_TRUE or STRING_FALSE.
     */
    public static void setRootFileChangedFlag(NdHttpSession session, String docid, String value) {
        session.setAttribute("com.quarilix.session.rootFileChanged" + docid, value);
    }

    /**
     * Get the file changed flag.
     */
    public static String getFileChangedFlag(NdHttpSession session, String docid) {
        return (String) session.getAttribute("com.quarilix.session.fileChanged" + docid);
    }

    /**
     * Get the root file changed flag.
     */
    public static String getRootFileChangedFlag(NdHttpSession session, String docid) {
        return (String) session.getAttribute("com.quarilix.session.rootFileChanged" + docid);
    }

    /**
     * Save the root, for real.
     */
    public static void commit(NdPageContext ctx, String docid) throws NdRMAException {
        NdHttpSession session = ctx.getSession();
        NdPromProject oldProject = getCurrentProject(session);
        oldProject.acquireLock();
        try {
            if (getCurrentProject(session) != oldProject) {
                return;
            }
            String rootPath = (String) session.getAttribute("com.quarilix.session.rootInstanceName" + docid);
            NdPromInstance rootInstance = (NdPromInstance) session.getAttribute("com.quarilix.session.rootInstance" + docid);
            String instPath = (String) session.getAttribute("com.quarilix.session.rootInstancePath" + docid);
            NdInstantiationElement targetInstance = getCommandTargetInstance(rootInstance, instPath);
            // Reset the file changed flag this window.
            setFileChangedFlag(session, docid, STRING_FALSE);
            String otherOpenRootId = NdRMAUtil.getOppositeViewId(docid);
            // Reset the file changed flags for the other window, if the
            // other windows root is same as this windows root.
            NdPromInstance otherOpenRoot = (NdPromInstance) session.getAttribute("com.quarilix.session.rootInstance" + otherOpenRootId);
            if (otherOpenRoot != null) {
                String currentPathOtherOpenRoot = (String) session.getAttribute("com.quarilix.session.rootInstancePath" + otherOpenRootId);
                // If the other view targets the same instance, its flag is cleared too. Otherwise,
                // if this target is the other view's whole root, only that view's root flag is
                // cleared.
                if (getCommandTargetInstance(otherOpenRoot, currentPathOtherOpenRoot).equals(targetInstance)) {
                    setFileChangedFlag(session, otherOpenRootId, STRING_FALSE);
                } else {
                    if (targetInstance.equals(otherOpenRoot))
                        setRootFileChangedFlag(session, otherOpenRootId, STRING_FALSE);
                }
            }
            // Save the instance.
            if (targetInstance instanceof NdStructuredInstance) {
                // It gets a subinstance to be saved.
                try {
                    NdPromInstanceUtil.saveSubInstance((NdStructuredInstance) targetInstance);
                } catch (NdRomException e) {
                    throw new NdRMAException(e);
                }
            } else {
                // Use raw instance.
                if (isVersionControlledRepository(getConnectionContext(session))) {
                    NdRepositoryVersionResultSet statusInfoToRootEntry = getStatusInfo(rootInstance.getItem());
                    NdRepositoryEntryLockInfo lockInfoToRootEntry = getLockInfo(rootInstance.getItem());
                    // Under version control the root is written only if this user created it
                    // locally, or has it checked out in this workspace. Otherwise nothing is saved
                    // and no error is raised.
                    if (NdRepositorySupport.isLocallyCreatedByThisUser(statusInfoToRootEntry) || (NdRepositorySupport.isCheckedOutByThisUser(lockInfoToRootEntry) && !NdRepositorySupport.isCheckedOutByThisUserInAnotherWorkspace(lockInfoToRootEntry))) {
                        // An unsaved query has no stored item yet, so the item is opened
                        // read-write instead of being saved.
                        if (currentInstanceIsUnsavedQuery(session)) {
                            openItemReadWrite(session, rootInstance.getItem());
                        } else {
                            saveInstanceToProject(session, rootInstance);
                        }
                    }
                    // After the whole root is saved, the current subinstance is set again from the
                    // saved root, unless it is stored separately.
                    if (NdRMAUtil.isNotBlank(instPath) && !isSeparateStoredSubInstance(session, docid)) {
                        //The instance has been changed lets refresh the root instance
                        setSubInstance(session, instPath, docid);
                    }
                } else {
                    if (currentInstanceIsUnsavedQuery(session)) {
                        openItemReadWrite(session, rootInstance.getItem());
                    } else {
                        saveInstanceToProject(session, rootInstance);
                    }
                }
            }
            // Implicit versioning checks the entry in with the request's CHECKIN_COMMENTS and
            // checks it out again at once, so the user can keep editing. The view is then pointed
            // at that entry.
            if (isImplicitlyVersionedRepository(session)) {
                try {
                    String checkinComments = getParameterValue(ctx, "CHECKIN_COMMENTS");
                    NdPromEntry entry = NdRMAUtil.lookupEntryByPath(oldProject, rootPath);
                    checkInEntry(entry, checkinComments, true);
                    checkOutEntry(entry);
                    setEntryInView(session, entry, docid);
                } catch (NdRomException e) {
                    throw new NdRMAException(e);
                }
            }
        } finally {
            oldProject.releaseLock();
        }
    }

    /**
     * Set a connection context in the session.
     */
    public static void setConnectionContext(NdHttpSession session, NdRomConnectionContext connectionContext) {
        // Enable the workspace version status cache
        connectionContext.enableWorkspaceVersionStatusCache(true);
        // The workspace version status cache is enabled before the context is stored, so every
        // later use of it from the session has the cache on.
        session.setAttribute("com.quarilix.session.connectionContext", connectionContext);
        setAutomaticConnectionManagerShutdown(session, connectionContext.getConnectionManager());
        // Drop any stored credentials provider
        session.removeAttribute("com.quarilix.session.credentialsProvider");
    }

    /**
     * Get the connection context from the session.
     */
    public static NdRomConnectionContext getConnectionContext(NdHttpSession session) throws NdRMAException {
        try {
            // NdRomException is rethrown wrapped, so callers only deal with NdRMAException.
            return NdRMAUtil.getConnectionContext(session);
        } catch (NdRomException e) {
            throw new NdRMAException(e);
        }
    }

}
