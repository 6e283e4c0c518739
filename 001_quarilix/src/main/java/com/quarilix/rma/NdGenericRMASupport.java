package com.quarilix.rma;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java.NdCalendar;
import com.quarilix.objects.java2.ClassLoadingSupport;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.objects.java2.NdJava2SupportException;
import com.quarilix.proxy.NdDynamicProxy;
import com.quarilix.repository.base.NdCredentialsProvider;
import com.quarilix.repository.base.NdCredentialsProviderUtil;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryConnectionLoader;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionException;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdRepositoryVersionUserIdNotFoundException;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.base.internal.WorkspaceEntryHelper;
import com.quarilix.repository.config.NdCredentialsFactory;
import com.quarilix.repository.config.NdRepositoryEncryptionManagerFactory;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.file.NdFileRepositoryEntry;
import com.quarilix.repository.file.NdFileRepositoryItem;
import com.quarilix.repository.generic.version.NdNativeVersioningRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.tools.NdRepositoryUtil;
import com.quarilix.template.engine.NdDefaultValueException;
import com.quarilix.template.engine.NdDirectoryIndexingException;
import com.quarilix.template.engine.NdIInstantiation;
import com.quarilix.template.engine.NdIInstantiationElement;
import com.quarilix.template.engine.NdIInstantiationFix;
import com.quarilix.template.engine.NdInstanceNotReferencedException;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationInstance;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInvalidPathRuntimeException;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdSourceInfo;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdSubInstantiationException;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLinkException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.template.engine.XmlEscaper;
import com.quarilix.template.engine.provider.NdRepositoryConnectionInstanceProvider;
import com.quarilix.template.engine.source.NdInstantiationSourceInfo;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdDisplayIntrospector;
import com.quarilix.template.introspector.NdInstanceListNode;
import com.quarilix.template.introspector.NdSingleTemplateArgumentNode;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromInvalidItemContentException;
import com.quarilix.template.repository.NdPromInvalidProjectException;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectErrorEvent;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomConstants;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.NdRomOperation;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.NdRomSchemaElement;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.NdRomVersioningDirectory;
import com.quarilix.template.repository.NdRomVersioningLoadingContextEntrySet;
import com.quarilix.template.repository.config.NdRomConfigException;
import com.quarilix.template.repository.impl.NdPromDuplicateGUIDsInProjectException;
import com.quarilix.template.repository.impl.PromRepositoryOperations;
import com.quarilix.template.repository.objects.AbstractPromEntity;
import com.quarilix.template.repository.objects.NdIPromInstance;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.objects.bom.BomClass;
import com.quarilix.template.repository.objects.bom.NdPromProperty;
import com.quarilix.template.repository.provider.NdPromProviderUtil;
import com.quarilix.template.repository.query.NdPromDefaultQueryContext;
import com.quarilix.template.repository.query.NdPromQueryUtil;
import com.quarilix.template.repository.query.NdRomQuery;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.query.NdRomQueryResultItemImpl;
import com.quarilix.template.repository.query.NdRomQueryResultSet;
import com.quarilix.template.repository.query.NdRomQuerySession;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryConfig;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryStructuredDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryTargetConfig;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryUtil;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryValuedDifference;
import com.quarilix.template.repository.security.NdPromAuthorizationException;
import com.quarilix.template.repository.security.NdRomAuthorizationRequestFactory;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdExtensibleClassLoadingContextSupport;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdItemSorter;
import com.quarilix.util.NdLocalizedConstants;
import com.quarilix.util.NdStringDictionary;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdURLEncoder;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.credentials.NdBaseUserPasswordCredentials;
import com.quarilix.util.crypto.NdEncryptionCipherException;
import com.quarilix.util.crypto.NdEncryptionCipherUtil;
import com.quarilix.util.crypto.NdEncryptionManager;
import com.quarilix.web.NdBaseHttpServerUtility;
import com.quarilix.web.NdHttpApplication;
import com.quarilix.web.NdHttpRequest;
import com.quarilix.web.NdHttpResponse;
import com.quarilix.web.NdHttpServerUtility;
import com.quarilix.web.NdHttpSession;
import com.quarilix.web.NdHttpSessionBindingEvent;
import com.quarilix.web.NdHttpSessionBindingListener;
import com.quarilix.web.NdPageContext;
import com.quarilix.web.NdPageContextFactory;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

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
                                NdPromEntry rootEntry = lookupChildEntry(rootEntryProject, modedesc);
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


    private static void processQueryRequest(
        NdPageContext pageContext, String viewId) throws NdRMAException {
        NdStringDictionary errorNodes = new NdStringDictionary();
        NdHttpSession session = pageContext.getSession();
        NdPromProject project = getCurrentProject(session);
        project.acquireLock();
        // After the lock is granted, the project is read again. If the session switched projects
        // while this thread waited, the request is dropped and nothing is written to the session.
        try {
            // make sure project has not been switched while waiting for the lock
            if (getCurrentProject(session) != project) {
                return;
            }
            // If the template browser was used to select the query type,
            // put this query type in the session
            String mruQueryType = getParameterValue(pageContext, "MRUQueryType");
            if (isValueSignificant(mruQueryType)) {
                session.setAttribute("com.quarilix.session.mruQueryType", mruQueryType);
            }
            // If there is a query in the incoming request, execute it
            String query = getParameterValue(pageContext, "Query");
            if (NdRMAUtil.isNotBlank(query)) {
                String rooInstancePathService =
                    (String)session.getAttribute("com.quarilix.session.rootInstanceToOpenName");
                NdRomQueryResultSet queryResultSet =
                    executeQuery(session, rooInstancePathService);
                NdRomQueryException[] exceptions = queryResultSet.getExceptions();
                int numberOfErrors = exceptions.length;
                if (numberOfErrors > 0) {
                    // On any status other than 4, results are kept and a note is added next to the
                    // errors. On status 4, the results stored earlier for this view are removed,
                    // and no new ones are stored below.
                    if (queryResultSet.getExecutionStatus() != 4) {
                        errorNodes.put(NdStrings.getString("Note"),
                                                 NdStrings.getString("QueryResultsNote"));
                    } else {
                        // remove old query results from the session
                        session.removeAttribute("com.quarilix.session.queryResultSet" + viewId);
                        session.removeAttribute("com.quarilix.session.queryResultItems" + viewId);
                    }
                    for (int nIndex = 0; nIndex < numberOfErrors; nIndex++) {
                        Exception anError = exceptions[nIndex];
                        String errMsg = anError.getMessage();
                        if (errMsg == null) {
                            errMsg = anError.toString();
                        }
                        // Error keys are numbered from 1, e.g. "QueryError (1)", "QueryError (2)".
                        // The message falls back to toString() when it is null.
                        errorNodes.put("QueryError (" + (nIndex + 1) + ")", errMsg);
                    }
                    session.setAttribute("com.quarilix.session.queryErrorNodes" + viewId, errorNodes);
                } else {
                    // With no errors, error nodes left from an earlier query on this view are
                    // removed.
                    session.removeAttribute("com.quarilix.session.queryErrorNodes" + viewId);
                }
                // Everything here is keyed by viewId, so each view keeps its own results, result
                // items and errors.
                if (queryResultSet.getExecutionStatus() != 4) {
                    NdRomQueryResultItem[] queryResultItems =
                        buildQueryResultItems(session, queryResultSet, viewId);
                    session.setAttribute("com.quarilix.session.queryResultItems" + viewId,
                                         queryResultItems);
                    applyQueryResultItems(
                        session, queryResultItems, rooInstancePathService, viewId);
                    queryResultSet.setResults(queryResultItems);
                    // store the query result set in the session for later usage
                    session.setAttribute("com.quarilix.session.queryResultSet" + viewId,
                                         queryResultSet);
                }
            }
        } finally {
            project.releaseLock();
        }
    }

    private static NdRomQueryManager getQueryManager(NdHttpSession session)
        throws NdRMAException {
        try {
            return NdRMAUtil.getQueryManager(session);
        } catch (NdRomException ex) {
            throw new NdRMAException(ex);
        }
    }

    private static boolean isEntryAccessible(NdHttpSession session, NdPromEntry entry)
        throws NdRMAException {
        try {
            return NdRMAUtil.isEntryExcluded(session, entry);
        } catch (NdRomException ex) {
            throw new NdRMAException(ex);
        }
    }

    /**
     * @param item Item (Instance or Template) to check
     * @return true if caller is allowed to read the content of the given item
     * @throws NdRMAException if any error occurs
     */
    private static boolean isContentReadAuthorized(NdPromItem item)
    throws NdRMAException {
        try {
            // Both the ROM-level and the PROM-level read requests must be granted.
            boolean isRomItemAuthorized = item.isOperationAuthorized
                (NdRomAuthorizationRequestFactory.newRomItemContentReadRequest(item));
            boolean isPromItemAuthorized = item.isOperationAuthorized
                (NdRomAuthorizationRequestFactory.newPromItemContentReadRequest(item));
            return isRomItemAuthorized && isPromItemAuthorized;
        } catch (NdRomException ex) {
            throw new NdRMAException(ex);
        }
    }

    /**
     * @param item Item (Instance or Template) to check
     * @return true if caller is allowed to write the content of the given item
     * @throws NdRMAException if any error occurs
     */
    private static boolean isContentWriteAuthorized(NdPromItem item)
    throws NdRMAException {
        try {
            // The ROM write request is built with the item's current content. Both checks must
            // pass.
            boolean isRomItemAuthorized = item.isOperationAuthorized
                (NdRomAuthorizationRequestFactory.newRomItemContentWriteRequest(
                    item, item.getContent()));
            boolean isPromItemAuthorized = item.isOperationAuthorized
                (NdRomAuthorizationRequestFactory.newPromItemContentWriteRequest(item));
            return isRomItemAuthorized && isPromItemAuthorized;
        } catch (NdRomException ex) {
            throw new NdRMAException(ex);
        }
    }

    public static void initMultiProjectSupport(NdHttpSession session)
    throws NdRMAException {
        NdPromProject project = getCurrentProject(session);
        project.acquireLock();
        try {
            // Sub-project attributes are set only for a multi-project. Otherwise they are left as
            // they were.
            if (NdPromProjectUtil.isMultiProject(project)) {
                session.setAttribute("com.quarilix.session.inMultiProject", STRING_TRUE);
                NdPromProject[] subProjects = project.getSubProjects();
                // The arrays are parallel: index i holds the display name and location of the same
                // sub-project.
                String[] projectNames = new String[subProjects.length];
                String[] projectPaths = new String[subProjects.length];
                for (int i = 0; i < subProjects.length; i++) {
                    projectNames[i] = subProjects[i].getDisplayName();
                    projectPaths[i] = subProjects[i].getLocation().toString();
                }
                session.setAttribute("com.quarilix.session.subProjectNames", projectNames);
                session.setAttribute("com.quarilix.session.subProjectPaths", projectPaths);
            }
        } catch (NdRomException ex) {
            throw new NdRMAException(ex);
        } finally {
            project.releaseLock();
        }
    }

    public static void setCurrentProject(
        NdLocation projectLocation, NdHttpSession session)
    throws NdRMAException {
        NdRomConnectionContext context = getConnectionContext(session);
        NdRomDirectory root = context.getRoot();
        NdRMAProjectErrorListener projectErrorListener =
            (NdRMAProjectErrorListener)session.getAttribute("com.quarilix.session.currentProjectErrorListener");
        if (projectErrorListener == null) {
            projectErrorListener = new NdRMAProjectErrorListener();
            session.setAttribute("com.quarilix.session.currentProjectErrorListener", projectErrorListener);
        }
        NdPromProject oldProject =
            (NdPromProject)session.getAttribute("com.quarilix.session.currentProject");
        NdPromProject newProject = null;
        try {
            // Holding the shared root's monitor makes the lookup, the possible re-index and the
            // swap of the old project for the new one a single step for every session that shares
            // this root.
            synchronized (root) {
                NdRomProject romProject =
                    (NdRomProject)root.lookupEntry(projectLocation);
                if (romProject == null) {
                    // The project entry may not be indexed yet. After re-indexing the location, a
                    // second lookup that still finds nothing is reported as an error.
                    updateProjectEntries(projectLocation, context,
                                         projectErrorListener, new Hashtable());
                    romProject = (NdRomProject)root.lookupEntry(projectLocation);
                    if (romProject == null) {
                        String msg = NdStrings.formatOne("CouldNotGetProjectByLocation",
                            TemplateLocationNames.describeLocation(
                                projectLocation, context.getWorkspace()));
                        throw new NdRMAException(msg);
                    }
                }
                // The old project is cleared from the session, loses the listener and is disposed
                // before the new one is created, so the session never points at a disposed
                // project.
                if (oldProject != null) {
                    clearProjectSessionState(session);
                    session.removeAttribute("com.quarilix.session.currentProject");
                    oldProject.removeProjectErrorListener(projectErrorListener);
                    oldProject.dispose();
                }
                try {
                    newProject = context.getProjectFactory().createProject(romProject);
                } catch (NdPromInvalidProjectException ex) {
                    // An invalid project still carries a usable project object. Sub-instantiation
                    // warnings and ignorable indexing errors are dropped; anything else goes to
                    // the listener and loading continues.
                    newProject = ex.getProject();
                    Throwable exc = ex.getException();
                    if (exc instanceof NdSubInstantiationException || isIgnorableProjectError(exc)) {
                        // ignore ndSubInstantiationException warnings
                    } else {
                        projectErrorListener.projectErrorOcurred(new NdPromProjectErrorEvent(
                            newProject, 0, ex));
                    }
                }
                // determine the correct context class loader to pass down
                ClassLoader projectClassLoader = newProject.getClass().getClassLoader();
                ClassLoader contextClassLoader = null;
                try {
                    contextClassLoader = ClassLoadingSupport.getInstance()
                        .getContextClassLoader(Thread.currentThread(), projectClassLoader);
                } catch (NdJava2SupportException ex) {
                    throw new NdWrappedRuntimeException(ex);
                }
                // check if class loaders can be created
                boolean mayCreateClassLoader = true;
                // The security check runs only when .NET support is off. With .NET support on,
                // class loader creation is always assumed allowed.
                if (!NdDotNETLib.isDotNETSupportEnabled()) {
                    try {
                        SecurityManager sm = System.getSecurityManager();
                        if (sm != null) {
                            sm.checkCreateClassLoader();
                        }
                    } catch (SecurityException se) {
                        mayCreateClassLoader = false;
                    }
                }
                if (mayCreateClassLoader) {
                    NdDefaultClassLoadingContext defaultClassLoadingContext = null;
                    // With no context class loader the extensible context is installed with a null
                    // default context. The fallback branch below always wraps the loader it gets.
                    if (contextClassLoader != null) {
                        defaultClassLoadingContext =
                            new NdDefaultClassLoadingContext(contextClassLoader);
                    }
                    // install an extensible class loading context on the project
                    NdPromProjectUtil.
                        installExtensibleClassLoadingContext(newProject,
                            defaultClassLoadingContext);
                } else {
                    // use the context class loader directly for the provider context
                    NdDefaultClassLoadingContext defaultClassLoadingContext =
                        new NdDefaultClassLoadingContext(contextClassLoader);
                    newProject.getTemplateManager().getProviderContext().
                        setClassLoadingContext(defaultClassLoadingContext);
                }
            }
            // acquire lock on the new project before adding its error listener
            newProject.acquireLock();
            try {
                newProject.addProjectErrorListener(projectErrorListener);
                // use the project as the provider context's lock object
                newProject.getTemplateManager().getProviderContext().
                    setLockObject(newProject);
            } finally {
                newProject.releaseLock();
            }
        } catch (NdRomException ex) {
            throw new NdRMAException(ex);
        }
        setCurrentProject(session, newProject);
        // The update flag is cleared before updateProject runs, so a pending update is applied at
        // most once.
        if (NdRMAUtil.isTrue((String)session.getAttribute(
                    "com.quarilix.session.update.project"))) {
            session.setAttribute("com.quarilix.session.update.project", null);
            updateProject(session);
        }
        // Apply the current RMA filter.
        getRmaFilterManager(session).applyCurrentRmaFilter();
    }

    /**
     * The check is recursive. An indexing exception is ignorable only when every nested error is,
     * so one with no nested errors counts as ignorable. Duplicate GUIDs are always ignorable.
     */
    private static boolean isIgnorableProjectError(Throwable ex) {
        if (ex instanceof NdDirectoryIndexingException) {
            Exception[] errors = ((NdDirectoryIndexingException)ex).getErrors();
            for (int i = 0; i < errors.length; i++) {
                if (!isIgnorableProjectError(errors[i])) {
                    return false;
                }
            }
            return true;
        } else if (ex instanceof NdPromDuplicateGUIDsInProjectException) {
            return true;
        } else {
            return false;
        }
    }

    protected static void setCurrentProject(NdHttpSession session,
                                            NdPromProject newProject)
    throws NdRMAException {
        session.setAttribute("com.quarilix.session.currentProject", newProject);
        NdRMAPromContext rmaPromContext = (NdRMAPromContext)session.
            getAttribute("com.quarilix.session.rmaPromContext");
        // The context is created only once per session. When the project changes later, the
        // existing context keeps its old project until initPage syncs it.
        if (rmaPromContext == null) {
            rmaPromContext = new NdLocalRMAPromContext(newProject);
            session.setAttribute("com.quarilix.session.rmaPromContext", rmaPromContext);
        }
        // The metaphor servers take the project from the RMA session of the HTTP session, so it
        // is created once per session too and then follows the current project.
        NdRmaSession rmaSession = (NdRmaSession)session.
            getAttribute(NdRmaSessionConstants.SESSION_ATTB_RMA_SESSION);
        if (rmaSession == null) {
            rmaSession = NdRmaSessionFactory.createSession();
            session.setAttribute(NdRmaSessionConstants.SESSION_ATTB_RMA_SESSION, rmaSession);
        }
        EmbeddedRmaRepositoryImpl repository =
            new EmbeddedRmaRepositoryImpl(getConnectionContext(session));
        rmaSession.setRepository(repository);
        rmaSession.setProject(repository.openProject(newProject));
    }

    /**
     * @param session the HTTP Session
     * @return - the NdPromProject which is current for the session
     */
    public static NdPromProject getCurrentProject(NdHttpSession session)
    throws NdRMAException {
        try {
            return NdRMAUtil.getCurrentProject(session);
        } catch (NdRomException ex) {
            throw new NdRMAException(ex);
        }
    }

    /**
     * Returns the project used to filter the model for current user.
     * @param session HTTP Session to use
     * @return the NdPromProject used to filter model.
     */
    public static NdPromProject getFilteredProject(NdHttpSession session) {
        return getRmaFilterManager(session).getFilteredProject();
    }

    /**
     * @param session the HTTP Session
     * @return - the repository which is current for the session
     */
    public static NdRepository getRepository(NdHttpSession session)
    throws NdRMAException {
        NdPromProject project = getCurrentProject(session);
        return project.getRomConnectionContext().getWorkspace();
    }


    /**
     * @param session the HTTP Session
     * @return - the NdRepositoryConnection for the session
     */
    public static NdRepositoryConnection getCurrentRepositoryConnection(
        NdHttpSession session)
    throws NdRMAException {
        NdPromProject project = getCurrentProject(session);
        return project.getRomConnectionContext().getRepositoryConnection();
    }

    /**
     * @param session the HTTP Session
     * @return - the NdRomConnectionContext that is current for the session
     */
    public static NdRomConnectionContext getCurrentRepositoryConnectionContext(
        NdHttpSession session)
    throws NdRMAException {
        NdPromProject project = getCurrentProject(session);
        return project.getRomConnectionContext();
    }

    /**
     * Check if current user is allowed to write to the project.
     * @param session the HTTP Session
     * @param project NdPromProject to check
     * @return true if we allow editing the project
     */
    private static boolean isProjectEditable(NdHttpSession session, NdPromProject project)
    throws NdRMAException {
        // Editability needs all of the following. In a version-controlled repository, status and
        // lock info must exist, and the project must be checked out by this user or created
        // locally by this user. Both content-write authorizations must always pass.
        boolean isEditable = true;
        // See if this is the versioned repository and current project is checked out
        if (isVersionControlledRepository (
                getConnectionContext(session))) {
            NdRomProject romProject = project.getRomProject();
            NdRepositoryVersionResultSet rvrs = getStatusInfo(romProject);
            NdRepositoryEntryLockInfo lockInfo = getLockInfo(romProject);
            isEditable = (rvrs != null) && (lockInfo != null) &&
                (NdRepositorySupport.isCheckedOutByThisUser(lockInfo) ||
                    NdRepositorySupport.isLocallyCreatedByThisUser(rvrs));
        }
        try {
            // Make sure we have permission to alter the project content
            boolean isRomItemAuthorized = project.isOperationAuthorized(NdRomAuthorizationRequestFactory.
                    newRomItemContentWriteRequest(project, project.getContent()));
            boolean isPromItemAuthorized = project.isOperationAuthorized(NdRomAuthorizationRequestFactory.
                    newPromItemContentWriteRequest(project));
            isEditable = isRomItemAuthorized && isPromItemAuthorized && isEditable;
            return isEditable;
        } catch (NdRomException exc) {
            throw new NdRMAException(exc);
        }
    }

    public static String getRelativePath(String uniformPath) {
        return stripLeadingSlash(uniformPath);
    }

    private static String stripLeadingSlash(String path) {
        // Only one leading slash is removed. Example: "//a" gives "/a".
        if (path.indexOf('/') == 0) {
            path = path.substring(1);
        }
        return path;
    }

    public static NdPromInstance loadInstantiation(
        NdHttpSession session, String filePathName) throws NdRMAException {
        return loadInstantiationFromProject(getCurrentProject(session), filePathName);
    }

    static NdPromInstance loadInstantiationFromProject(
        NdPromProject project, String filePathName) throws NdRMAException {
        try {
            NdPromInstance iInstance = null;
            try {
                NdPromItem iItem = (NdPromItem)lookupProjectEntry(project, filePathName);
                iInstance = (NdPromInstance)(iItem.getItemContent());
            } catch (NdPromInvalidItemContentException ex) {
                // On a template link error, continue with the item content.

                Throwable exStamp = ex.getException();
                // A template link error still yields partial content, which is returned. Any other
                // invalid-content cause is wrapped and thrown.
                if (exStamp instanceof NdTemplateLinkException) {
                    iInstance = (NdPromInstance)ex.getItemContent();
                } else {
                    throw new NdRMAException(ex);
                }
            }
            return iInstance;
        } catch (NdRomException eEx) {
            throw new NdRMAException(eEx);
        }
    }

    /**
     * @param project the active project for the Session
     * @param filePathName the path name of the instance
     * @param rootFolder the path name of the root folder entry
     * @param version the version to get
     * @return the NdPromInstance for the specified version
     */
    public static NdPromInstance getInstanceByVersion(
        NdPromProject project, String filePathName, String rootFolder, String version)
    throws NdRMAException {
        try {
            NdLocation instanceLocation =
                NdLocationFactory.createLocation(filePathName);
            NdLocation directoryLocation =
                instanceLocation.removeLastExternalComponent();
            NdPromEntry oldestInstanceVersionEntry =
                NdRMAUtil.lookupEntryByPath(project, filePathName);
            NdPromEntry rootFolderEntry =
                NdRMAUtil.lookupEntryByPath(project, rootFolder);
            NdPromDirectory folderNode = (NdPromDirectory)NdRMAUtil.lookupEntryByPath(
                project, directoryLocation.toString());

            // Location of the instance to load.
            NdLocation instanceLocationWithCorrectVersionedInstance;
            // If no entry exists at the given path, the location is rebuilt from the parent
            // directory plus the last path component.
            if (oldestInstanceVersionEntry != null) {
                instanceLocationWithCorrectVersionedInstance =
                    oldestInstanceVersionEntry.getLocation();
            } else {
                instanceLocationWithCorrectVersionedInstance =
                    directoryLocation.appendExternalComponent(
                        instanceLocation.getComponent
                            (instanceLocation.getComponentLength() - 1));
            }

            NdRomVersioningLoadingContextEntrySet entrySetWithCorrectVersionedInstance =
                new NdRomVersioningLoadingContextEntrySet(folderNode,
                    new NdRomEntry [] {rootFolderEntry},
                    instanceLocationWithCorrectVersionedInstance, version);

            // The project lock covers only the versioned lookup and the content load. Only the
            // first entry returned is used.
            project.acquireLock();
            try {
                // get the entry with the requested version from the folder
                NdPromItem iItemWithCorrectVersionedInstance =
                    (NdPromItem)(folderNode.getEntriesByVersion(
                        entrySetWithCorrectVersionedInstance)[0]);

                return (NdPromInstance)iItemWithCorrectVersionedInstance.getItemContent();
            } finally {
                project.releaseLock();
            }
        } catch (NdRepositoryException eEx) {
            throw new NdRMAException(eEx);
        } catch (NdRomException eEx) {
            throw new NdRMAException(eEx);
        }
    }

    private static NdPromTemplate loadTemplate(
        NdHttpSession session, String templatePath) throws NdRMAException {
        NdPromTemplate iTemplate = null;
        // look up the template entry
        NdPromItem templateItem = (NdPromItem)lookupProjectEntry(
            session, templatePath);

        try {
            iTemplate = (NdPromTemplate)(templateItem.getItemContent());
        } catch (NdRomException eEx) {
            throw new NdRMAException(eEx);
        }

        return iTemplate;
    }

    // ==============================================================
    // ================== REQUEST PARM RETRIEVAL ====================
    // ==============================================================

    /**
     * Convert the given value into something that we can use locally.
     * @param fromUI value as sent back from a web application
     * @return the converted value
     */
    public static String convertValue(NdPageContext context, String fromUI) {
        return convertValue(context.getSession(), context.getResponse(), fromUI);
    }

    public static String convertValue(NdHttpSession session,
                                      NdHttpResponse response, String fromUI) {
        // if the dotNet support is enabled, there is no need to translate values
        if (NdDotNETLib.isDotNETSupportEnabled()) {
            return fromUI;
        }
        if (!isValueSignificant(fromUI)) {
            return fromUI;
        }
        String returnValue = fromUI;
        String needsDecoding = (String)session.getAttribute(
            "com.quarilix.session.needsCharacterDecoding");
        // A missing decoding flag counts as true, so values are decoded until initPage records
        // otherwise.
        if (needsDecoding == null || NdRMAUtil.isTrue(needsDecoding)) {
            String charset = getResponseCharset(response);
            try {
                // now convert from ISO 8859-1 to the response's
                // character encoding.
                byte[] b = returnValue.getBytes("8859_1");
                returnValue = new String(b, charset);
            } catch (UnsupportedEncodingException e) {}
        }
        return returnValue;
    }

    private static String getResponseCharset(NdHttpResponse response) {
        String originalEncoding = response.getCharacterEncoding();
        // Only the exact spellings "UTF-8" and "utf-8" are mapped to "UTF8". Other names pass
        // through as given.
        if (originalEncoding.equals("UTF-8") ||
                originalEncoding.equals("utf-8")) {
            originalEncoding = "UTF8";
        }
        return originalEncoding;
    }

    public static String getParameterValue(NdPageContext context, String name)
    {
        String value = context.getRequest().getParameter(name);
        return convertValue(context, value);
    }

    public static String[] getParameterValues(NdPageContext context, String name)
    {
        String[] values = context.getRequest().getParameterValues(name);

        // A null array is returned as null. Otherwise each element is converted in place.
        if (values != null)
        for (int i = 0; i < values.length; ++i)
        {
            values[i] = convertValue(context, values[i]);
        }

        return values;
    }

    /**
     * Will perform some initialization.
     * @param setMRUUIURL set to true if this page should reset the current and previous UI URL
     * attributes in session and use them to display "Back To Previous Page" hyperlink
     * @return true if the session was invalidated
     */
    public static boolean initPage(NdPageContext context, boolean setMRUUIURL)
    {
    boolean redirecting = false;
        NdHttpSession session = context.getSession();
        NdRomConnectionContext safeGuard = (NdRomConnectionContext)session.getAttribute
                ("com.quarilix.session.connectionContext");
        // A session without a connection context is invalidated, and true is returned at once
        // without any other setup.
        if (safeGuard == null)
        {
            redirecting = true;
            // invalidate the session
            session.invalidate();
        }
        if (redirecting) return redirecting;

    // if client is not yet marked as needing character encoding/decoding
        if (session.getAttribute("com.quarilix.session.needsCharacterEncoding") == null &&
            session.getAttribute("com.quarilix.session.needsCharacterDecoding") == null)
        {
            boolean needsEncoding = false;
            String webServerImplVersion = (String)context.getApplication().getAttribute(
                "com.quarilix.application.webServerSpecificationVersion");
            if (NdRMAUtil.isNotBlank(webServerImplVersion))
            {
                // Only the major version is compared. Example: "1.2" gives "1" and needs encoding,
                // "2.3" does not, and a value without a dot is compared whole.
                int versionNumberEndIndex = webServerImplVersion.indexOf(".");
                String majorVersion = webServerImplVersion;
                if (versionNumberEndIndex >= 0)
                {
                    majorVersion = webServerImplVersion.substring(0, versionNumberEndIndex);
                }
                // a 1.x specification version means the server needs
                // special char encoding
                if (majorVersion.equalsIgnoreCase("1"))
                {
                    needsEncoding = true;
                }
            }
            String strToRemember = null;
            if (needsEncoding)
            {
                strToRemember = STRING_TRUE;
            }
            else
            {
                strToRemember = STRING_FALSE;
            }
            // The decision is made once per session. Both attributes always hold the same value.
            session.setAttribute("com.quarilix.session.needsCharacterEncoding", strToRemember);
            session.setAttribute("com.quarilix.session.needsCharacterDecoding", strToRemember);
        }

        NdRMAPromContext rmaPromContext = (NdRMAPromContext)session.getAttribute("com.quarilix.session.rmaPromContext");
        if (rmaPromContext != null)
        {
            NdPromProject currentProject =
                (NdPromProject)session.getAttribute("com.quarilix.session.currentProject");
            // The context is synced with the session's current project on every page, because
            // setCurrentProject does not update an existing context.
            if (currentProject != null && currentProject != rmaPromContext.getCurrentProject())
            {
                rmaPromContext.setCurrentProject(currentProject);
            }
            rmaPromContext.setPageContext(context);
        }

        if (setMRUUIURL) setMRUUIURL(context);

        return redirecting;
    }

    /**
     * will reset the current and previous UI URL attributes
     * in session so they could be used to display "Back To Previous Page" hyperlink
     */
    public static void setMRUUIURL(NdPageContext context)
    {
        NdHttpSession session = context.getSession();
        NdHttpRequest request = context.getRequest();

        // The leading slash and the first path segment are dropped. Example: "/rma/pages/view.jsp"
        // with query "id=3" gives "pages/view.jsp?id=3". With no second slash, only the leading
        // character is dropped.
        String uiURL = request.getRequestURI().substring(1);
        int index = uiURL.indexOf("/");
        if (index > -1)
        {
            uiURL = uiURL.substring(index + 1);
        }
        String queryString = request.getQueryString();
        if (NdRMAUtil.isNotBlank(queryString))
        {
            uiURL += "?" + queryString;
        }
        // The current URL moves to previous before being replaced, so "back" always points one
        // page behind.
        session.setAttribute("com.quarilix.session.previousUIURL",
            session.getAttribute("com.quarilix.session.currentUIURL"));
        session.setAttribute("com.quarilix.session.currentUIURL", uiURL);
    }

    public static NdPageContext getPageContext(Object pageObject) {
        return pageContextFactory.getPageContext(pageObject);
    }

    public static int getNextInteger(NdHttpRequest request) {
        Object value = request.getAttribute(
            "com.quarilix.rma.request.uniqueInteger");
        // The counter lives on the request. The first call in a request returns 1, the next 2, and
        // so on.
        int i = value instanceof Integer ? ((Integer)value).intValue() : 1;
        request.setAttribute("com.quarilix.rma.request.uniqueInteger",
                             new Integer(i + 1));
        return i;
    }

    /**
     * @param pageContext the page context
     * @return the viewId
     */
    public static String getViewId(NdPageContext pageContext) {
        return NdRMAUtil.resolveViewId(pageContext);
    }

    /**
     * @param viewId the current view id
     * @return the other view id
     */
    public static String getOtherViewId(String viewId) {
        return NdRMAUtil.getOppositeViewId(viewId);
    }

	public static void saveInstanceFile(NdHttpSession session,
			String folderLocation, String fileName, String viewId,
			String checkinComment, String message, boolean saveInPlace)
			throws NdRMAException {
		NdPromProject currentProject = getCurrentProject(session);
		NdPromInstance instance = (NdPromInstance) session
				.getAttribute("com.quarilix.session.rootInstance" + viewId);
		if (currentProject == null || instance == null) {
			return;
		}
		// Taken only after the null checks, so every path that reaches the finally block holds the
		// lock.
		currentProject.acquireLock();
		try {
			// The session may have switched to another project while this thread waited for the
			// lock. Saving then would write into a project that is no longer current, so return
			// quietly. The finally block still releases the lock taken above.
			if (getCurrentProject(session) != currentProject) {
				return;
			}
			// Reverts any check-out this user holds on the view's current root before it is saved
			// or copied. This does nothing unless the repository is implicitly versioned.
			handleCancelCheckOut(session, (String) session
					.getAttribute("com.quarilix.session.rootInstanceName"
							+ viewId), viewId);
			NdLocation itemLocation = instance.getItem().getLocation();
			if (saveInPlace) {
				saveInstanceToProject(session, instance);
			} else {
				NdPromEntry propossibleReplacedEntryForDupName = lookupProjectEntryInFolder(
						currentProject, folderLocation, fileName, false);
				// An entry already holding the target name has its check-out cancelled before the
				// copy is made.
				if (propossibleReplacedEntryForDupName != null) {
					handleCancelCheckOut(session,
							propossibleReplacedEntryForDupName.getLocation()
									.toString(), viewId);
				}
				// itemLocation now names the copy, so the check-in below applies to the copy, not
				// the original.
				itemLocation = copyInstanceToDirectory(session, instance,
						folderLocation, fileName);
			}
			if (isImplicitlyVersionedRepository(session)) {
				NdPromEntry entry = lookupProjectEntry(session, itemLocation
						.toString());
				try {
					checkInEntry(entry, checkinComment, true);
					session
							.removeAttribute("com.quarilix.session.rootInstanceVersionHistory");
					// Checking the entry straight back out after the check-in leaves it checked
					// out to this user again. A failure at any of these steps skips the rest, but
					// the message below is still set.
					checkOutEntry(entry);
					setEntryInView(session, entry, viewId);
				} catch (NdRMAException e) {
					// check-in failures are ignored
				}
			}
			// Reached only when the session's project was unchanged.
			session.setAttribute("message", message);
		} finally {
			currentProject.releaseLock();
		}
	}

	/**
	 * Clears the per-view working state but keeps rootInstanceName, rootInstanceDisplayName and
	 * rootInstancePath, which the full variants also remove.
	 */
	public static void removeSessionAttributesForView(NdHttpSession session,
			String viewId) {
		session.removeAttribute("com.quarilix.session.currentDirectoryPath"
				+ viewId);
		session.removeAttribute("com.quarilix.session.rootInstance" + viewId);
		session.removeAttribute("com.quarilix.session.rootInstanceIsEditable"
				+ viewId);
		session.removeAttribute("com.quarilix.session.subInstanceVersion"
				+ viewId);
		session
				.removeAttribute("com.quarilix.session.subInstanceDisplayNames"
						+ viewId);
		session.removeAttribute("com.quarilix.session.queryResultSet"
				+ viewId);
		session.removeAttribute("com.quarilix.session.queryResultItems"
				+ viewId);
		session.removeAttribute("com.quarilix.session.queryErrorNodes"
				+ viewId);
		session.removeAttribute("com.quarilix.session.fileChanged" + viewId);
		session.removeAttribute("filter_object" + viewId);

		// Navigation history is cleared only for viewB.
		if (viewId.equals("viewB")) {
			session.removeAttribute("history" + viewId);
			session.removeAttribute("currentHistoryIndex" + viewId);
		}

		try {
			NdPromProject project = getCurrentProject(session);
			if (project != null) {
				// Drop any filtered project set on the provider context
				NdPromProviderUtil.setFilteredPromProject(project
						.getTemplateManager().getProviderContext(), null);
			}
		} catch (NdRMAException e) {
			// no current project, nothing to reset
		}// end catch

	}

	/**
	 * The preserving variant plus the fileChanged flag. Neither variant removes filter_object,
	 * queryErrorNodes or the viewB history.
	 */
	public static void removeFullSessionAttributesForView(
			NdHttpSession session, String viewId) {
		removeFullSessionAttributesForViewPreservingFileChanged(session, viewId);
		session.removeAttribute("com.quarilix.session.fileChanged" + viewId);
	}

	/**
	 * Also clears the entity folder pickup attribute, which is not tied to a view.
	 */
	public static void removeFullSessionAttributesForViewPreservingFileChanged(
			NdHttpSession session, String viewId) {
		session.removeAttribute("com.quarilix.session.currentDirectoryPath"
				+ viewId);
		session.removeAttribute("com.quarilix.session.rootInstanceName"
				+ viewId);
		session
				.removeAttribute("com.quarilix.session.rootInstanceDisplayName"
						+ viewId);
		session.removeAttribute("com.quarilix.session.rootInstance" + viewId);
		session.removeAttribute("com.quarilix.session.rootInstanceIsEditable"
				+ viewId);
		session.removeAttribute("com.quarilix.session.subInstanceVersion"
				+ viewId);
		session
				.removeAttribute("com.quarilix.session.subInstanceDisplayNames"
						+ viewId);
		session.removeAttribute("com.quarilix.session.queryResultSet"
				+ viewId);
		session.removeAttribute("com.quarilix.session.queryResultItems"
				+ viewId);
		session.removeAttribute("com.quarilix.session.rootInstancePath"
				+ viewId);
		removeSessionAttributeForEntityFolderPickup(session);
	}

	public static void removeSessionNameAndHistoryAttributes(
			NdHttpSession session, String viewId) {
		session.removeAttribute("com.quarilix.session.currentDirectoryPath"
				+ viewId);
		session.removeAttribute("com.quarilix.session.rootInstanceName"
				+ viewId);
		session
				.removeAttribute("com.quarilix.session.rootInstanceDisplayName"
						+ viewId);
		session
				.removeAttribute("com.quarilix.session.rootInstanceVersionHistory"
						+ viewId);
	}

	/**
	 * Covers both views. The last four keys already carry the view suffix in the literal.
	 */
	public static void removeFullSessionNameAndHistoryAttributes(
			NdHttpSession session) {
		removeSessionNameAndHistoryAttributes(session, "viewA");
		removeSessionNameAndHistoryAttributes(session, "viewB");
		session.removeAttribute("com.quarilix.session.isUnsavedQueryInstance");
		session.removeAttribute("com.quarilix.session.rootInstanceToOpenDisplayName");
		session.removeAttribute("com.quarilix.session.rootInstanceToOpenName");
		session.removeAttribute("com.quarilix.session.subInstanceEditableStates");
		session.removeAttribute("com.quarilix.session.rootFileChangedviewA");
		session.removeAttribute("com.quarilix.session.rootFileChangedviewB");
		session.removeAttribute("com.quarilix.session.rootInstanceVersionviewA");
		session.removeAttribute("com.quarilix.session.rootInstanceVersionviewB");
	}

	/**
	 * Clears sign-in, connection and project state shared by both views, then the archived query
	 * results.
	 */
	public static void removeSessionPathAndSigninAttributes(
			NdHttpSession session) {
		session.removeAttribute("com.quarilix.session.rootDirectoryPath");
		session.removeAttribute("com.quarilix.session.currentDirectoryPath");
		session.removeAttribute("com.quarilix.session.loginUser");
		session.removeAttribute("com.quarilix.session.loginTimestamp");
		session.removeAttribute("com.quarilix.session.excludedPaths");
		session.removeAttribute("com.quarilix.session.connectionContext");
		session.removeAttribute("com.quarilix.session.currentUIURL");
		session.removeAttribute("com.quarilix.session.previousUIURL");
		session.removeAttribute("com.quarilix.session.isExplicitlyVersioned");
		session.removeAttribute("com.quarilix.session.isImplicitlyVersioned");
		session.removeAttribute("com.quarilix.session.openReadOnly");
		session.removeAttribute("com.quarilix.session.currentProjectErrorListener");
		session.removeAttribute("com.quarilix.session.currentProject");
		session.removeAttribute(NdRmaSessionConstants.SESSION_ATTB_RMA_SESSION);
		session.removeAttribute("com.quarilix.session.credentialsProvider");
		session.removeAttribute("com.quarilix.session.filterManager");
		session.removeAttribute("isUserAuthenticated");
		clearProjectSessionState(session);
	}

	private static void clearProjectSessionState(NdHttpSession session) {
		session
				.removeAttribute("com.quarilix.session.queryResultItemsArchivedefault");
		session
				.removeAttribute("com.quarilix.session.queryResultItemsArchiveVerification");
		session
				.removeAttribute("com.quarilix.session.queryResultItemsArchiveComparison");
	}

	public static String localizedVersionText(String resourceKey) {
		return NdPromDiffQueryUtil.getLocalizedStringForVersionId(resourceKey);
	}

	public static String localizedText(String resourceKey) {
		return NdStrings.getString(resourceKey);
	}

	public static String localizedTextFormatted(String value, Object num) {
		return NdStrings.formatOne(value, num);
	}

	public static String localizedTextFormatted(String errorMessage,
			Object[] varargs) {
		return NdStrings.formatArgs(errorMessage, varargs);
	}

	// This method will convert a localized text to its escaped Unicode format.
	public static String localizedTextEscaped(String value) {
		return NdIOUtil.convertToEscapedUnicode(localizedText(value));
	}

	// Return the copyright notice for the current year, in the current
	// locale.
	public static String getCopyrightNotice() {
		// The year comes from the server's default time zone, so near New Year it can differ from
		// the user's year.
		Calendar now = new GregorianCalendar();
		return NdStrings.formatOne("CopyrightNotice",
				new Integer(now.get(Calendar.YEAR)).toString());
	}

	/**
	 * oneCancel is only handed to NdBaseObject.use; which entry is reverted does not depend on it.
	 */
	public static void handleCancelCheckOut(boolean oneCancel,
			NdHttpSession session, String viewId) throws NdRMAException {

		String rootInstanceName = (String) session
				.getAttribute("com.quarilix.session.rootInstanceName"
						+ viewId);
		NdBaseObject.use(oneCancel);
		handleCancelCheckOut(session, rootInstanceName, viewId);

	}

	public static void handleCancelCheckOut(NdHttpSession session,
			String rootInstanceName) throws NdRMAException {
		handleCancelCheckOut(session, rootInstanceName, "viewA");
	}

	/**
	 * Does nothing unless the name is non-blank, the repository is implicitly versioned, the entry
	 * exists and this user holds its check-out. Only then is the entry reverted and the view
	 * refreshed.
	 */
	public static void handleCancelCheckOut(NdHttpSession session,
			String rootInstanceName, String viewId) throws NdRMAException {
		if (NdRMAUtil.isNotBlank(rootInstanceName)
				&& isImplicitlyVersionedRepository(session)) {
			NdPromEntry theEntry = lookupProjectEntry(session,
					rootInstanceName);
			if (theEntry != null) {
				if (NdRepositorySupport
						.isCheckedOutByThisUser(getLockInfo(theEntry))) {
					revertEntry(theEntry);
					setEntryInView(session, theEntry, viewId);
				}
			}
		}
	}

	/**
	 * Same revert as handleCancelCheckOut, without updating any view. A null entry is ignored.
	 */
	private static void undoCheckOutIfHeldByUser(NdPromEntry entry)
			throws NdRMAException {

		if (entry != null) {
			if (NdRepositorySupport.isCheckedOutByThisUser(getLockInfo(entry))) {
				revertEntry(entry);
			}
		}
	}

	public static void refreshHistory(NdHttpSession session, String viewId)
			throws NdRMAException {
		if (isVersionControlledRepository(getConnectionContext(session))) {
			String rootInstanceName = (String) session
					.getAttribute("com.quarilix.session.rootInstanceName"
							+ viewId);
			if (rootInstanceName != null) {
				NdPromEntry theEntry = lookupProjectEntry(session,
						rootInstanceName);
				NdRepositoryVersionResultSet statusInfo = getStatusInfo(theEntry);
				// History is stored only for entries not locally created by any user, under a key
				// without the view suffix.
				if (!NdRepositorySupport.isLocallyCreatedByThisUser(statusInfo)
						&& !NdRepositorySupport
								.isLocallyCreatedByAnotherUser(statusInfo)) {
					session
							.setAttribute(
									"com.quarilix.session.rootInstanceVersionHistory",
									getHistory(theEntry));
				}
			}
		}
	}

	public static void createOrNameNewFile(NdPageContext pageContext,
			NdNewFileInfo info, String baseFileName) throws NdRMAException {

		NdHttpSession session = pageContext.getSession();
		NdPromProject project = getCurrentProject(session);
		// Same pattern as saveInstanceFile: take the lock, then confirm the session still points
		// at this project.
		project.acquireLock();
		try {
			if (getCurrentProject(session) != project) {
				return;
			}
			createNewFileItem(pageContext, info, baseFileName);
		} finally {
			project.releaseLock();
		}
	}

	/**
	 * With template, folder and file name all given, validates the name and, if it is valid,
	 * creates, saves and opens the file. With no file name, fills info with a unique suggested
	 * folder and name instead. Results go back through info rather than exceptions.
	 */
	private static void createNewFileItem(NdPageContext pageContext,
			NdNewFileInfo info, String baseFileName) throws NdRMAException {
		NdHttpSession session = pageContext.getSession();
		NdRomConnectionContext connectionContext = getConnectionContext(session);
		String rootURL = NdGenericRMASupport.getParameterValue(pageContext,
				"template");
		if (rootURL != null && info.folderPath != null && info.fileName != null) {
			// Illegal characters are checked first, then an existing entry of that name. The
			// generic "taken" message is refined for a directory, for a local creation by another
			// user, or for a logically deleted item. A local creation by this user keeps the
			// generic message.
			if (doesInternalNameContainIllegalCharacters(info.fileName)) {
				info.isNameInvalid = true;
				info.invalidNameErrorMessage = getInternalNameContainsIllegalCharactersErrorMessage(info.fileName);
			} else {
				NdPromEntry dup = lookupProjectEntryByDisplayPath(session,
						info.folderPath, info.fileName, false);

				if (dup != null) {
					info.isNameInvalid = true;
					info.invalidNameErrorMessage = NdStrings
							.getString("NameAlreadyTaken");

					if (dup instanceof NdRomDirectory) {
						info.invalidNameErrorMessage = NdStrings
								.getString("NameAlreadyTakenIsADirectory");
					} else if (isVersionControlledRepository(connectionContext)) {
						NdRepositoryVersionResultSet statusInfo = getStatusInfo(dup);

						if (!NdRepositorySupport
								.isLocallyCreatedByThisUser(statusInfo)) {
							if (NdRepositorySupport
									.isLocallyCreatedByAnotherUser(statusInfo)) {
								info.invalidNameErrorMessage = NdStrings
										.getString("NameAlreadyTakenByAnotherOwner");
							} else {
								try {
									if (((NdRomItem) dup)
											.isLogicallyDeleted()) {
										info.invalidNameErrorMessage = NdStrings
												.getString("NameAlreadyTakenIsLogicallyDeleted");
									}
								} catch (NdRomException e) {
									throw new NdRMAException(e);
								}
							}
						}
					}
				}
			}

			// These mirror isNameInvalid and its message, so an illegal-character name is also
			// reported as taken.
			info.nameAlreadyTaken = info.isNameInvalid;
			info.nameAlreadyTakenMessage = info.invalidNameErrorMessage;

			if (!info.isNameInvalid) {
				NdPromInstance instance = null;

				// An NdDefaultValueException still carries an instantiation, and that is used as
				// the new instance. Other template errors abort the creation.
				try {
					instance = (NdPromInstance) loadTemplate(session, rootURL)
							.generateInstantiation(true, true);
				} catch (NdDefaultValueException e) {
					instance = (NdPromInstance) e.getInstantiationElement();
				} catch (NdTemplateException e) {
					throw new NdRMAException(e);
				}

				instance.setName(info.fileName);
				NdPromItem item;

				try {
					item = newItemFromInstance(instance,
							getCurrentProject(session));

					NdPromDirectory dir = (NdPromDirectory) lookupProjectEntry(
							session, info.folderPath);

					dir.addItem(item);
					loadItemIntoSession(session, item);
					// From here rootURL holds the new item's location rather than the template
					// URL, for the lookup and setRootInstance below.
					rootURL = item.getLocation().toString();
				} catch (NdRomException e) {
					throw new NdRMAException(e);
				}

				NdPromEntry theEntry;
				String rootInstanceDisplayName;

				try {
					rootInstanceDisplayName = NdPromProjectUtil
							.getDisplayPath(item);
				} catch (NdRomException e) {
					throw new NdRMAException(e);
				}

				if (isImplicitlyVersionedRepository(session)) {
					theEntry = lookupProjectEntry(session, rootURL);
					String checkinComment = NdGenericRMASupport
							.getParameterValue(pageContext,
									"CHECKIN_COMMENTS");

					// A missing comment parameter becomes an empty check-in comment.
					if (checkinComment == null) {
						checkinComment = "";
					}

					// A failed check-in is ignored, so the new file still opens. renameFile, by
					// contrast, lets check-in failures propagate.
					try {
						checkInEntry(theEntry, checkinComment, true);
					} catch (NdRMAException e) {
					}
				}

				// A newly created file always opens read-write in viewA.
				session.setAttribute("com.quarilix.session.openReadOnly", "read-write");
				setRootInstance(session, rootURL, rootInstanceDisplayName, "",
						"viewA");
				info.redirectToInstanceFrames = true;
			}
		}

		// Suggest a unique folder path and file name when none was given
		if (!info.redirectToInstanceFrames && info.fileName == null) {
			String currentPath = (String) session
					.getAttribute("com.quarilix.session.currentDirectoryPath");
			NdLocation forSubstitution;

			// At the repository root the suggestion goes into the first user folder. This requires
			// getUserFolders to return at least one folder.
			if (currentPath.compareTo((String) session
					.getAttribute("com.quarilix.session.rootDirectoryPath")) == 0) {
				forSubstitution = getUserFolders(session)[0].getLocation();
			} else {
				forSubstitution = NdLocationFactory
						.createLocation(currentPath);
			}

			try {
				// The counter is appended to the base name, starting at 1. A base ending in "Rule"
				// tries "Rule1", then "Rule2", and so on until a name is free, so a suggestion
				// always carries a number.
				String uniqueName = makeUniqueNameForSession(forSubstitution
						.appendExternalComponent(baseFileName).toString(), session);
				info.folderPath = getEntryFolderPath(uniqueName);
				info.fileName = getEntryShortName(uniqueName);
			} catch (NdRepositoryException e) {
				throw new NdRMAException(e);
			}
		}
	}

	/**
	 * Applies the same name checks as createNewFileItem, but throws with the message when the name
	 * is invalid. The path must name an item, since its entry is cast to NdPromItem.
	 */
	private static void renameFile(NdPageContext pageContext, String path,
			String newName) throws NdRMAException {
		NdHttpSession session = pageContext.getSession();
		NdRomConnectionContext connectionContext = getConnectionContext(session);
		NdNewFileInfo info = new NdNewFileInfo();

		info.folderPath = getEntryFolderPath(path);
		info.fileName = newName;

		if (doesInternalNameContainIllegalCharacters(info.fileName)) {
			info.isNameInvalid = true;
			info.invalidNameErrorMessage = getInternalNameContainsIllegalCharactersErrorMessage(info.fileName);
		} else {
			NdPromEntry dup = lookupProjectEntryByDisplayPath(session,
					info.folderPath, info.fileName, false);

			if (dup != null) {
				info.isNameInvalid = true;
				info.invalidNameErrorMessage = NdStrings
						.getString("NameAlreadyTaken");

				if (dup instanceof NdRomDirectory) {
					info.invalidNameErrorMessage = NdStrings
							.getString("NameAlreadyTakenIsADirectory");
				} else if (isVersionControlledRepository(connectionContext)) {
					NdRepositoryVersionResultSet statusInfo = getStatusInfo(dup);

					if (!NdRepositorySupport
							.isLocallyCreatedByThisUser(statusInfo)) {
						if (NdRepositorySupport
								.isLocallyCreatedByAnotherUser(statusInfo)) {
							info.invalidNameErrorMessage = NdStrings
									.getString("NameAlreadyTakenByAnotherOwner");
						} else {
							try {
								if (((NdRomItem) dup).isLogicallyDeleted()) {
									info.invalidNameErrorMessage = NdStrings
											.getString("NameAlreadyTakenIsLogicallyDeleted");
								}
							} catch (NdRomException e) {
								throw new NdRMAException(e);
							}
						}
					}
				}
			}
		}

		if (!info.isNameInvalid) {
			NdPromEntry theEntry = lookupProjectEntry(session, path);
			try {
				NdPromInstance itemContent = (NdPromInstance) ((NdPromItem) theEntry)
						.getItemContent();
				itemContent.setName(info.fileName);
				saveInstanceToProject(session, itemContent);
				if (isImplicitlyVersionedRepository(session)) {
					// Checked in with an empty comment; a failure here propagates.
					checkInEntry(theEntry, "", true);
				}
			} catch (NdRomException e) {
				throw new NdRMAException(e);
			}
		} else {
			throw new NdRMAException(info.invalidNameErrorMessage);
		}
	}

	private static NdPromItem newItemFromInstance(NdPromInstance instance,
			NdPromProject project) throws NdRomException {
		// Runs under the project lock. The schema element is chosen by the instance type, its
		// subtype and the target of the matching entity config.
		project.acquireLock();
		try {
			NdRomSchemaManager manager = project.getRomConnectionContext()
					.getSchemaManager();
			int instanceType = instance.getType();
			int instanceSubType = instance.getSubType();

			return manager.lookupSchemaElement(instanceType, instanceSubType,
					3, manager.lookupEntityConfig(instanceType, instanceSubType)
							.getTarget()).getItemFactory()
					.newItem(instance, project);
		} finally {
			project.releaseLock();
		}
	}

	private static String makeUniqueNameForSession(String base,
			NdHttpSession session) throws NdRMAException {
		return makeUniqueNameInProject(base, getCurrentProject(session));
	}

	private static String makeUniqueNameInProject(String base,
			NdPromProject project) throws NdRMAException {
		int i = 1;

		// No upper bound: the loop ends only when a candidate is absent from its folder.
		for (;;) {
			String candidate = NdLocationFactory.createLocation(base + i)
					.toString();
			String parent = getEntryFolderPath(candidate);
			String leaf = getEntryShortName(candidate);

			if (lookupProjectEntryInFolder(project, parent, leaf, true) == null) {
				return candidate;
			}
			i++;
		}
	}

	public static void setNewRootItem(String viewId,
			NdRepositoryInstantiationInfo instantiationInfo,
			String versionComment, NdHttpSession session, String overrideString)
			throws NdRMAException {
		String rootInstanceLocation = instantiationInfo.location.toString();
		String rootInstanceName = (String) session
				.getAttribute("com.quarilix.session.rootInstanceName"
						+ viewId);

		// A root replaced by one at the same location keeps its fileChanged flag. Any other root,
		// or no previous root, clears it.
		if (NdRMAUtil.isNotBlank(rootInstanceName)
				&& rootInstanceName.equals(rootInstanceLocation)) {
			// the same root is being replaced, keep its file-changed state
			removeFullSessionAttributesForViewPreservingFileChanged(session,
					viewId);
		} else {
			// a different root, clear everything for the view
			removeFullSessionAttributesForView(session, viewId);
		}
		removeSessionNameAndHistoryAttributes(session, viewId);
		// The view's attributes were cleared just above, but rootInstanceToOpenName is not among
		// them, so it still holds the path requested for opening.
		String filePathForInstanceSet = (String) session
				.getAttribute("com.quarilix.session.rootInstanceToOpenName");

		String newRootLocation = instantiationInfo.location.toString();

		try {
			setRoot(session, filePathForInstanceSet, rootInstanceLocation,
					newRootLocation, overrideString, viewId,
					(versionComment == null ? "" : versionComment));
		} catch (Exception e) {
			// Any failure other than NdInstanceNotReferencedException first reopens the file named
			// by rootInstanceToOpenName, passing it for all three locations with an empty override
			// and comment. The original exception is still thrown afterwards. If this fallback
			// call fails too, its own exception propagates instead.
			if (!(e instanceof NdInstanceNotReferencedException)) {
				setRoot(session, filePathForInstanceSet,
						filePathForInstanceSet, filePathForInstanceSet, "",
						viewId, "");
			}

			throw new NdRMAException(e);
		}
	}

    
    public static boolean processFilesRequest(NdPageContext context, boolean allowUpdateWorkspace, boolean allowDeleteItem,
            String indexPageName) throws NdRMAException {
        NdHttpSession session = context.getSession();
        
        if (NdRMAUtil.isTrue(getParameterValue(context, "refreshView")) ||
                NdRMAUtil.isTrue(getParameterValue(context, "updateWorkspace"))) {
            refreshView(session);
            clearNavigationHistory(context);
        }
        
        // Ensure the current project's contents are not changed by other threads
        // (e.g. deletion) while we're using them.
        NdPromProject currentProject = getCurrentProject(session);
        
        currentProject.acquireLock();
        try {
            NdPromProject checkedProject = getCurrentProject(session);
            
            if (checkedProject == currentProject)
                return handleViewRequest(context, allowUpdateWorkspace, allowDeleteItem, indexPageName);
        } finally {
            currentProject.releaseLock();
        }
        
        return false;
    }
    
    private static boolean handleViewRequest(NdPageContext context, boolean allowUpdateWorkspace,
            boolean allowDeleteItem, String indexPageName) throws NdRMAException {
        boolean viewInstanceOpened = false;
        NdHttpSession session = context.getSession();
        NdRomConnectionContext connectionContext = getConnectionContext(session);        
        String rootInstancePath = getParameterValue(context, "SESSION_ROOT_INSTANCE_NAME");
        String queryItemType = getParameterValue(context, "QueryItemType");
        String origInstancePath = rootInstancePath;
        
        if ((queryItemType != null) && queryItemType.equals(String.valueOf(2))) {
            // Convert query path to actual instance path.
            rootInstancePath = copyItemToQueryDirectory(origInstancePath, session);
        }
        
        String rootInstanceDisplayName = null;
        
        if (rootInstancePath != null) {
            rootInstanceDisplayName = getEntryDisplayName(session, rootInstancePath);
        }
        
        if (allowUpdateWorkspace && NdRMAUtil.isTrue(getParameterValue(context, "updateWorkspace"))) {
            updateProject(session);
        }
        
        if (rootInstancePath != null) {
            String subInstancePath = getParameterValue(context, "CURRENT_INSTANCE_PATH");
            
            if (subInstancePath == null)
                subInstancePath = ""; // goes to root instance by default
            
            String instanceVersion = getParameterValue(context, "INSTANCE_VERSION");
            
            if (instanceVersion == null)
                instanceVersion = ""; // goes to current version by default
            
            String openModeStr = getParameterValue(context, "OPEN_MODE");
            
            if (isValueSignificant(openModeStr))
                session.setAttribute("com.quarilix.session.openReadOnly", openModeStr);
            else {
                // The default mode
                session.setAttribute("com.quarilix.session.openReadOnly", "read-only");
            }
            
            String subInstanceVersion = "";
            
            if (isValueTrue(getParameterValue(context, "SUB_INSTANCE_IS_STORED_SEPARATELY")))
                subInstanceVersion = getParameterValue(context, "SUB_INSTANCE_VERSION");
            
            removeFullSessionNameAndHistoryAttributes(session);
            removeFullSessionAttributesForView(session, "viewA");
            removeFullSessionAttributesForView(session, "viewB");
            setRootInstance(session, rootInstancePath, rootInstanceDisplayName, instanceVersion, "viewA");
            
            if (isValueSignificant(subInstancePath)) {
                setSubInstance(session, subInstancePath, subInstanceVersion, "viewA");
            }
            
            if ((queryItemType != null) && queryItemType.equals(String.valueOf(2))) { // query instance        
                session.setAttribute("com.quarilix.session.isUnsavedQueryInstance", STRING_TRUE);
                setFileChangedFlag(session, "viewA", STRING_TRUE);
                
                session.setAttribute("com.quarilix.session.openReadOnly", "read-write");
                session.setAttribute("com.quarilix.session.rootInstanceIsEditableviewA", STRING_TRUE);
            }
            
            viewInstanceOpened = true;
        }
        
        if (!viewInstanceOpened) {
            session.setAttribute("com.quarilix.session.rootInstanceToOpenName", rootInstancePath);
            session.setAttribute("com.quarilix.session.rootInstanceToOpenDisplayName", rootInstanceDisplayName);
            String actionRequested = getParameterValue(context, "ActionRequested");
            String[] storedItems = getParameterValues(context, "StoredActionItems");
            
            if (isExplicitlyVersionedRepository(session)) {
                if ((actionRequested != null) && actionRequested.equals("CheckOutItems")) {                    
                    String errorMessage = "";
                    
                    for (int i = 0; i < storedItems.length; i++) {
                        String entryDisplayPath = storedItems[i];
                        
                        if (NdRMAUtil.isNotBlank(entryDisplayPath)) {
                            NdPromEntry entry = lookupProjectEntry(session, entryDisplayPath);                            
                            String entryDisplayName = getEntryDisplayName(session, entryDisplayPath);
                            NdRepositoryEntryLockInfo lockInfo = getLockInfo(entry);
                            
                            if (!NdRepositorySupport.isNotCheckedOut(lockInfo)) {
                                errorMessage += NdStrings.formatOne("CouldNotCheckOutItem", entryDisplayName) + "  " +
                                        NdStrings.getString("ItemAlreadyCheckedOut");
                                
                                continue;
                            }
                            
                            try {
                                checkOutEntry(entry);
                            } catch (NdRMAException e) {
                                errorMessage += NdStrings.formatOne("CouldNotCheckOutItem", entryDisplayName) + e.getMessage();
                                
                                continue;
                            }
                            
                            // Report items that are deleted in the repository but not locally.
                            NdRepositoryVersionResultSet deletedStatusInfo = getStatusInfo(entry);
                            
                            if (NdRepositorySupport.isLogicallyDeleted(deletedStatusInfo) && !deletedStatusInfo.isLocallyDeleted()) {
                                errorMessage += NdStrings.getString("FileHasBeenDeleted") + " " + entryDisplayPath;
                            }
                        }
                    }
                    
                    if (NdRMAUtil.isNotBlank(errorMessage)) {
                        redirectWithMessage(context, indexPageName, errorMessage);
                    }
                    
                    return false;
                } else if ((actionRequested != null) && actionRequested.equals("CancelCheckOutItems")) {
                    Vector itemsToCancelCheckout = new Vector();
                    String errorMessage = "";
                    String entryDisplayName = "";
                    
                    for (int i = 0; i < storedItems.length; i++) {
                        String entryDisplayPath = storedItems[i];
                        
                        if (NdRMAUtil.isNotBlank(entryDisplayPath)) {
                            NdPromEntry entry = lookupProjectEntry(session, entryDisplayPath);
                            entryDisplayName = getEntryDisplayName(session, entryDisplayPath);
                            NdRepositoryVersionResultSet deletedStatusInfo = getStatusInfo(entry);
                            NdRepositoryEntryLockInfo lockInfo = getLockInfo(entry);
                            
                            if (NdRepositorySupport.isLocallyCreatedByThisUser(deletedStatusInfo) ||
                                    NdRepositorySupport.isNotCheckedOut(lockInfo))
                                errorMessage += "  " + NdStrings.formatOne("CouldNotCancelCheckOutItem", entryDisplayName);
                            else {
                                itemsToCancelCheckout.addElement(entry);
                                deletedStatusInfo = getStatusInfo(entry); // some things could have changed...
                                
                                // Repeat the deleted-item check of the check-out action.
                                if (NdRepositorySupport.isLogicallyDeleted(deletedStatusInfo) && !deletedStatusInfo.isLocallyDeleted()) {
                                    errorMessage += NdStrings.getString("FileHasBeenDeleted") + " " + entryDisplayPath;
                                }
                            }
                        }
                    }
                    
                    try {
                        revertEntries(itemsToCancelCheckout);
                    } catch (NdRMAException e) {
                        if (itemsToCancelCheckout.size() > 1)
                            errorMessage += "  " + NdStrings.getString("CouldNotCancelCheckOutSelectedItems") + "  " +
                                    e.getMessage();
                        else
                            errorMessage += "  " + NdStrings.formatOne("CouldNotCancelCheckOutItem", entryDisplayName) +
                                    "  " + e.getMessage();
                    }
                    
                    if (NdRMAUtil.isNotBlank(errorMessage)) {
                        redirectWithMessage(context, indexPageName, errorMessage);
                    }
                    return false;
                } else if ((actionRequested != null) && actionRequested.equals("CheckInItems")) {
                    Vector itemsToCheckIn = new Vector();
                    String errorMessage = "";
                    String commentStr = getParameterValue(context, "CHECKIN_COMMENTS");
                    String checkInSubinstancesStr = getParameterValue(context, "CHECKIN_SUBINSTANCE_FLAG");
                    String entryDisplayName = "";
                    
                    for (int i = 0; i < storedItems.length; i++) {
                        String entryDisplayPath = storedItems[i];
                        
                        if (NdRMAUtil.isNotBlank(entryDisplayPath)) {
                            if (NdRMAUtil.isNotBlank(entryDisplayPath)) {
                                NdPromEntry entry = lookupProjectEntry(session, entryDisplayPath);
                                entryDisplayName = getEntryDisplayName(session, entryDisplayPath);
                                NdRepositoryVersionResultSet deletedStatusInfo = getStatusInfo(entry);
                                NdRepositoryEntryLockInfo lockInfo = getLockInfo(entry);
                                
                                if (NdRepositorySupport.isLocallyCreatedByThisUser(deletedStatusInfo) ||
                                        (NdRepositorySupport.isCheckedOutByThisUser(lockInfo) &&
                                        !NdRepositorySupport.isCheckedOutByThisUserInAnotherWorkspace(lockInfo)))
                                    itemsToCheckIn.addElement(entry);
                                else
                                    errorMessage += NdStrings.formatOne("CouldNotCheckInItem", entryDisplayName) + "  " +
                                            NdStrings.getString("ItemNotLocallyLockedByCurrentUser");
                            }
                        }
                    }
                    
                    try {                                            
                        if ("Y".equalsIgnoreCase(checkInSubinstancesStr)) {
                            checkInEntries(itemsToCheckIn, commentStr, true);
                        } else {
                            checkInEntries(itemsToCheckIn, commentStr, false);
                        }
                    } catch (NdRMAException e) {
                        if (itemsToCheckIn.size() > 1)
                            errorMessage += NdStrings.getString("CouldNotCheckInSelectedItems") + "  " + e.getMessage();
                        else
                            errorMessage += NdStrings.formatOne("CouldNotCheckInItem", entryDisplayName) + "  " + e.getMessage();
                    }
                    
                    if (NdRMAUtil.isNotBlank(errorMessage)) {
                        redirectWithMessage(context, indexPageName, errorMessage);
                    }
                    return false;
                }
            }
            
            if (allowDeleteItem && (actionRequested != null) &&
                    actionRequested.equals("DeleteItems")) {                
                String errorMessage = "";
                
                for (int i = 0; i < storedItems.length; i++) {
                    String entryDisplayPath = storedItems[i];
                    
                    if (NdRMAUtil.isNotBlank(entryDisplayPath)) {
                        String entryDisplayName = getEntryDisplayName(session, entryDisplayPath);
                        
                        try {
                            NdPromEntry entry = lookupProjectEntry(session, entryDisplayPath);
                            
                            if (!entry.isOperationAuthorized(NdRomAuthorizationRequestFactory.newPromDirectoryEntryDeleteRequest(
                                    (NdPromDirectory)entry.getParentDirectory(), entry.getStorageName()))) {
                                errorMessage += NdStrings.formatOne("CouldNotDeleteItem", entryDisplayName);
                                continue;
                            }
                        } catch (NdRomException e) {
                            errorMessage += NdStrings.formatOne("CouldNotDeleteItem", entryDisplayName) + e.getMessage();
                            continue;
                        }
                        
                        if (!isVersionControlledRepository(connectionContext)) {
                            removeQueryItem(session, entryDisplayPath, null);
                            continue;
                        }
                        
                        NdPromEntry entry = lookupProjectEntry(session, entryDisplayPath);
                        NdRepositoryVersionResultSet deletedStatusInfo = getStatusInfo(entry);
                        NdRepositoryEntryLockInfo lockInfo = getLockInfo(entry);
                        
                        if (isExplicitlyVersionedRepository(session)) {
                            if (!NdRepositorySupport.isLocallyCreatedByThisUser(deletedStatusInfo) && !NdRepositorySupport.isCheckedOutByThisUser(lockInfo)) {
                                errorMessage += NdStrings.formatOne("CouldNotDeleteItemNotCheckedOut", entryDisplayName);
                            } else {
                                try {
                                    removeQueryItem(session, entryDisplayPath, null);
                                } catch (NdRMAException e) {
                                    errorMessage += NdStrings.formatOne("CouldNotDeleteItem", entryDisplayName) + e.getMessage();
                                }
                            }
                        } else if (NdRepositorySupport.isLocallyCreatedByThisUser(deletedStatusInfo)) {
                            removeQueryItem(session, entryDisplayPath, null);
                        } else if (NdRepositorySupport.isNotCheckedOut(lockInfo)) {
                            checkOutEntry(entry);
                            removeQueryItem(session, entryDisplayPath, null);
                            checkInEntry(entry, "", true);
                        } else if (NdRepositorySupport.isCheckedOutByThisUser(lockInfo)) {
                            removeQueryItem(session, entryDisplayPath, null);
                            checkInEntry(entry, "", true);
                        }
                    }
                }
                
                if (NdRMAUtil.isNotBlank(errorMessage)) {
                    redirectWithMessage(context, indexPageName, errorMessage);
                }
                
                return false;
            } else if ((actionRequested != null) && actionRequested.equals("RenameFile")) {                
                String errorMessage = "";
                String newName = getParameterValue(context, "NEW_FILENAME");
                
                for (int i = 0; i < storedItems.length; i++) {
                    String entryDisplayPath = storedItems[i];
                    
                    if (NdRMAUtil.isNotBlank(entryDisplayPath)) {
                        if (!isVersionControlledRepository(connectionContext)) {
                            try {
                                renameFile(context, entryDisplayPath, newName);
                                continue;
                            } catch (NdRMAException e) {
                                 String entryDisplayName = getEntryDisplayName(session, entryDisplayPath);
                                 redirectWithMessage(context, indexPageName, errorMessage +
                                         NdStrings.formatOne("CouldNotRenameItem", entryDisplayName) + e.getMessage());
                                
                                 return false;
                             }
                        }
                       
                        NdPromEntry entry = lookupProjectEntry(session, entryDisplayPath);
                        NdRepositoryVersionResultSet deletedStatusInfo = getStatusInfo(entry);
                        NdRepositoryEntryLockInfo lockInfo = getLockInfo(entry);
                        String entryDisplayName = getEntryDisplayName(session, entryDisplayPath);
                        
                        if (isExplicitlyVersionedRepository(session)) {
                            if (!NdRepositorySupport.isLocallyCreatedByThisUser(deletedStatusInfo) && !NdRepositorySupport.isCheckedOutByThisUser(lockInfo)) {
                                 redirectWithMessage(context, indexPageName, errorMessage +
                                         NdStrings.formatOne("CouldNotRenameItemNotCheckedOut", entryDisplayName));
                                
                                 return false;
                             }
                            
                             try {
                                 renameFile(context, entryDisplayPath, newName);
                             } catch (NdRMAException e) {
                                 redirectWithMessage(context, indexPageName, errorMessage +
                                         NdStrings.formatOne("CouldNotRenameItem", entryDisplayName) + e.getMessage());
                                 
                                 return false;
                             }
                        } else if (NdRepositorySupport.isLocallyCreatedByThisUser(deletedStatusInfo)) {
                            renameFile(context, entryDisplayPath, newName);
                        } else if (NdRepositorySupport.isNotCheckedOut(lockInfo)) {
                             checkOutEntry(entry);
                             renameFile(context, entryDisplayPath, newName);
                             checkInEntry(entry, "", true);
                        } else if (NdRepositorySupport.isCheckedOutByThisUser(lockInfo)) {
                             renameFile(context, entryDisplayPath, newName);
                             checkInEntry(entry, "", true);
                        }
                    }
                }
                
                return false;
            }
        }
        
        return viewInstanceOpened;
    }
    
    private static void redirectWithMessage(NdPageContext context, String indexPageName, String errorMessage)
            throws NdRMAException {
         try {
             String charEncoding = getResponseCharset(context.getResponse());
             String pageName = indexPageName + "?message=" + NdURLEncoder.encode(errorMessage, charEncoding);
             
             context.getResponse().clientRedirect(pageName);
         } catch (IOException e) {
             throw new NdRMAException(e);
         }
    }
    
    public static void refreshView(NdHttpSession session)
            throws NdRMAException {
        NdLocation projectLocation = getCurrentProject(session).getLocation();
        NdRomConnectionContext connectionContext = getConnectionContext(session);
        NdRomDirectory root = connectionContext.getRoot();
        
        try {
            root.resetEntries();
            // Refresh any cached value of repository/workspace status.
            connectionContext.refreshCachedWorkspaceVersionStatus();
        } catch (NdRomException e) {
            throw new NdRMAException(e);
        }
        
        setCurrentProject(projectLocation, session);
    }
    
    public static void updateProject(NdHttpSession session)
            throws NdRMAException {
        NdRomConnectionContext connectionContext = getConnectionContext(session);
        
        if (isVersionControlledRepository(connectionContext) &&
                connectionContext.isPrivateWorkspaceSupported()) {
            try {
                NdPromProjectUtil.update(getCurrentProject(session));
                NdRomVersioningDirectory systemFolder = (NdRomVersioningDirectory)connectionContext.getRoot().lookupEntry(NdRomConstants.SYSTEM_FOLDER_LOCATION);
                systemFolder.update(NdRomConstants.SYSTEM_FOLDER_LOCATION, true);
            } catch (NdRomException e) {
                throw new NdRMAException(e);
            }
            // Update the view to reflect changes in the project cache
            refreshView(session);
        }
    }
    
    public static void updateProjectByLocation(NdRomConnectionContext context, String projectLocationPath, NdHttpSession session) throws NdRMAException{
    	NdLocation projectLocation = NdLocationFactory.createLocation(projectLocationPath);
    	
    	if (isVersionControlledRepository(context) && context.isPrivateWorkspaceSupported()) {
    		try {
    			NdRMAProjectErrorListener errorListener = (NdRMAProjectErrorListener)session.getAttribute("com.quarilix.session.currentProjectErrorListener");
    			
    			if (errorListener == null) {
    				errorListener = new NdRMAProjectErrorListener();
    				session.setAttribute("com.quarilix.session.currentProjectErrorListener", errorListener);
    			}
    			
    			updateProjectEntries(projectLocation, context, errorListener, new Hashtable());
    		} catch (NdRomException e) {
    			throw new NdRMAException(e);
    		}
    	}
    }

    public static void promoteVersion(NdPageContext context)
            throws NdRMAException {
        NdHttpSession session = context.getSession();
        String viewId = getParameterValue(context, "VIEW_ID");
        String promotedInstanceVersion = getParameterValue(context, "PROMOTE_VERSION");
        String rootInstanceName = (String)session.getAttribute("com.quarilix.session.rootInstanceName" + viewId);
        NdPromInstance rootInstance = (NdPromInstance)session.getAttribute("com.quarilix.session.rootInstance" + viewId);
                
        try {
            NdPromInstance newRootInstance = null;
            
            if (isSeparateStoredSubInstance(session, viewId)) {
                String rootInstancePath = (String)session.getAttribute("com.quarilix.session.rootInstancePath" + viewId);
                NdInstantiationElement rootSubInstance = rootInstance.safeLookup(rootInstancePath);
                String rootInstanceToOpenName = (String)session.getAttribute("com.quarilix.session.rootInstanceToOpenName");
                NdPromInstance oldInstance = getInstanceByVersion(getCurrentProject(session), rootInstanceName,
                        rootInstanceToOpenName, promotedInstanceVersion);
                NdInstantiationElement rootSubInstanceProduct = oldInstance.safeLookup(rootInstancePath);
                NdProviderStaticArg[] newArgs = rootSubInstanceProduct.getSourceArguments();                
                NdInstantiationElement newSubInstance = (NdInstantiationElement)rootSubInstanceProduct.clone();
                
                rootSubInstance.getParent().replaceElement(rootSubInstance, newSubInstance);
                newSubInstance.setSourceArguments(newArgs);
                
                newRootInstance = rootInstance;                
            } else {
                NdPromEntry entry = lookupProjectEntry(session, rootInstanceName);
                
                if (entry == null)
                    throw new NdRMAException(NdStrings.formatOne("EntryNotFoundByDisplayPath", rootInstanceName));
                
                NdPromItem itemEntry = (NdPromItem)lookupChildEntry(entry, promotedInstanceVersion);
                
                newRootInstance = (NdPromInstance)itemEntry.getItemContent();
            }
            
            NdRMAUtil.setRootInstance(session, newRootInstance, viewId);
            setFileChangedFlag(session, viewId, STRING_TRUE);
            setCurrentInstanceVersion(session, "", viewId);
            
            String oppositeViewId = NdRMAUtil.getOppositeViewId(viewId);
            NdPromInstance oppositeViewInstance = (NdPromInstance)session.getAttribute("com.quarilix.session.rootInstance" + oppositeViewId);
            
            if ((oppositeViewInstance != null) && oppositeViewInstance.equals(rootInstance)) {
                setFileChangedFlag(session, oppositeViewId, STRING_TRUE);
                setCurrentInstanceVersion(session, "", oppositeViewId);
            }
        } catch (NdRomException e) {
            throw new NdRMAException(e);
        }
    }


    /**
     * Replaces every <code>%name%</code> reference in the given value by the matching argument,
     * looked up by its plain name first and then with the "com_quarilix_repository_" prefix.
     * References without a matching argument are left as they are.
     */
    public static String expandConnectionArguments(String value, Hashtable arguments) throws NdRMAException {

        int lastIdx = 0;
        int nextIdx = 0;
        String tempValue = value;

        while(lastIdx < tempValue.length()) {

            nextIdx = tempValue.indexOf('%', lastIdx); // find the beginning of the parameter reference character '%'
            lastIdx = tempValue.indexOf('%', nextIdx + 1); // find the end of the parameter reference character '%'

            // Either search failing ends the loop. A nextIdx of -1 means there is no further '%',
            // and a lastIdx at or below nextIdx means the last '%' has no partner, so a lone '%'
            // stays in the text.
            if(lastIdx > nextIdx && nextIdx >= 0) {

                String key = tempValue.substring(nextIdx + 1, lastIdx);

                // The plain name wins over the prefixed one. For example, "%user%" tries "user"
                // and then "com_quarilix_repository_user". An empty reference "%%" looks up the
                // empty key.
                String connArg = (String)arguments.get(key);
                if(connArg == null) {

                    connArg = (String)arguments.get("com_quarilix_repository_" + key);
                }

                if(connArg != null) {

                    tempValue = tempValue.substring(0, nextIdx) + connArg + tempValue.substring(lastIdx + 1);
                    // Scanning resumes just after the inserted text, so a substituted value is
                    // never expanded again. Example: "a%x%b" with x="yy" becomes "ayyb", and the
                    // next search starts at index 3, past "yy".
                    lastIdx = nextIdx + connArg.length();
                }
                else {

                    // This steps past the closing '%' so it is not reused as an opening one.
                    // Example: in "%a%b%" with no argument "a", the next search starts at index 3
                    // and finds only the last '%', so "b" is left as it is.
                    lastIdx++;
                }

                continue;
            }
            break;
        }

        return tempValue;
    }


    /** <code>{@link NdRomConnectionContext}</code> performs a connection to a ROM repository using
      *  the parameters passed in the given <code>{@link java.util.Hashtable}</code>.
      *
      *  @param arguments the parameters needed to connect to a repository.
      */
    public static NdRomConnectionContext connectToRepository(Hashtable arguments, boolean enableRepositoryConnectionCaching)
                                                                                              throws NdRMAException {

        return connectToRepository(null, arguments, enableRepositoryConnectionCaching, true /*updateSessionInfo*/);
    }

    /** NdRomConnectionContext performs a connection to a ROM repository using
      *  the parameters passed in the given Hashtable.
      *
      *  @param arguments the parameters needed to connect to a repository.
      */
    public static NdRomConnectionContext connectToRepository(Hashtable arguments, boolean enableRepositoryConnectionCaching, boolean updateSessionInfo)
                                                                                              throws NdRMAException {

        return connectToRepository(null, arguments, enableRepositoryConnectionCaching, updateSessionInfo);
    }

    /** NdRomConnectionContext performs a connection to a ROM repository using
      *  the parameters passed in the given Hashtable.
      *
      *  @param arguments the parameters needed to connect to a repository.
      */
    public static NdRomConnectionContext connectToRepository(NdHttpSession session, Hashtable arguments, boolean enableRepositoryConnectionCaching, boolean updateSessionInfo)
                                                                                              throws NdRMAException {

        try {
            // createAndUpdateWorkspace takes the same lock, so connection managers and workspaces
            // are created one at a time across threads. The nested createAndUpdateWorkspace call
            // re-enters it, since Java monitors are reentrant.
            synchronized (NdRomConnectionManager.class) {
                NdClassLoadingContext classLoadingContext = NdExtensibleClassLoadingContextSupport.tryNewExtensibleClassLoadingContext(null, null);
                NdRomConnectionManager connectionManager;

                if (enableRepositoryConnectionCaching) {
                    connectionManager = NdRomFactory.newRepositoryConnectionManager(arguments, classLoadingContext);
                }
                else {
                    // A copy is used so that removing the base location leaves the caller's table
                    // unchanged.
                    Hashtable tempArguments = (Hashtable)arguments.clone();

                    String baseLocation = (String)tempArguments.get("com.quarilix.repository.file.baselocation");

                    // This path requires a file repository; any other connection type fails the
                    // cast with ClassCastException.
                    NdFileRepositoryConnection connection = (NdFileRepositoryConnection)NdRomFactory.newRepositoryConnection(tempArguments, classLoadingContext);

                    String repositoryFolderName = connection.getRepositoryName();
                    String repositoryFolder = baseLocation + File.separator + repositoryFolderName;

                    File repositoryFile = new File(repositoryFolder);

                    if((repositoryFile.exists() == false) || (repositoryFile.isDirectory()  == false)) {

                        // Need to create the repository (workspace) first
                        return createAndUpdateWorkspace(session, arguments);
                    }

                    tempArguments.remove("com.quarilix.repository.file.baselocation");

                    connection.setRepositoryFolder(repositoryFolder);

                    connectionManager = NdRomFactory.newRepositoryConnectionManager(connection);
                }

                // false means authentication is still required, and the caller then gets null.
                if (connectionManagerConnect(connectionManager, session)) {

                    NdRomConnectionContext ctx = connectionManager.getConnectionContext();

                    // The flag is set only on a successful connection that has a session.
                    if(updateSessionInfo && session != null) {

                        session.setAttribute("com.quarilix.session.update.project", "true");
                    }
                    return ctx;
                }
                else {

                    return null;
                }
            }
        }
        catch (NdRomException ex) {

            String exMsg = ex.getMessage();

            // Two wrapping layers are unpacked so that a missing version-control user id is
            // reported with its own message. For any other failure the top-level message is used.
            // Only the message is carried into NdRMAException.
            if(ex.getSourceThrowable() instanceof NdRepositoryFactoryException) {

                NdRepositoryFactoryException repFactoryEx = (NdRepositoryFactoryException)(ex.getSourceThrowable());

                if(repFactoryEx.getSourceThrowable() instanceof InvocationTargetException) {

                    InvocationTargetException invTargetEx = (InvocationTargetException)(repFactoryEx.getSourceThrowable());

                    if(invTargetEx.getTargetException() instanceof NdRepositoryVersionUserIdNotFoundException) {

                        exMsg = invTargetEx.getTargetException().getMessage();
                    }
                }
            }

            throw new NdRMAException(exMsg);
        }
    }

    /**
     * Updates the workspace entries of the given project, its directories and, recursively,
     * its sub-projects. Locations already present in <code>allInterestLocations</code> are skipped.
     */
    @SuppressWarnings("unchecked")
    public static void updateProjectEntries(NdLocation projectLocation,
                                            NdRomConnectionContext conCtx,
                                            NdRMAProjectErrorListener errorLstnr,
                                            Hashtable allInterestLocations) throws NdRomException {
        // With no version control or no private workspace support, nothing is updated.
        if(isVersionControlledRepository(conCtx) && conCtx.isPrivateWorkspaceSupported()) {

            NdRomDirectory rootDir = conCtx.getRoot();
            NdWorkspace workspaceEntry = (NdWorkspace)rootDir.getWorkspaceEntry();

            try {
                // The project location is updated with false before the lookup below. Its
                // directory locations are later updated with true.
                WorkspaceEntryHelper.updateEntry(workspaceEntry, projectLocation, false);
            }
            catch(NdRepositoryException ex) {

                throw new NdRomException(ex);
            }

            NdRomProject projectEntry = (NdRomProject)rootDir.lookupEntry(projectLocation);
            // A location with no project entry is skipped without error, and its sub-projects are
            // not visited.
            if(projectEntry != null) {

                NdPromProject promProject;
                try {

                    promProject = conCtx.getProjectFactory().createProject(projectEntry);
                }
                catch(NdPromInvalidProjectException ex) {

                    NdPromProject promInvalidProject = ex.getProject();

                    // Sub-instantiation failures are not reported to the error listener.
                    if(!(ex.getException() instanceof NdSubInstantiationException)) {

                        errorLstnr.projectErrorOcurred( new NdPromProjectErrorEvent(promInvalidProject, 0, ex));
                    }
                    // The failure is always rethrown, whether reported or not. errorLstnr must be
                    // non-null whenever a failure other than sub-instantiation occurs.
                    throw new NdRomException(ex);
                }

                try {
                    NdLocation[] dirLocations = promProject.getDirectoryLocations();
                    for(int i = 0; i < dirLocations.length; i++) {

                        WorkspaceEntryHelper.updateEntry(workspaceEntry, dirLocations[i], true);
                    }

                    // Now process sub-projects
                    NdLocation[] subprjLocations = promProject.getSubProjectLocations();
                    for(int i = 0; i < subprjLocations.length; i++) {

                        // Each sub-project is marked before the recursion, so a location reached
                        // through several parents, or through a cycle, is processed once. The
                        // starting location is not added here. With R → A → R, R is processed a
                        // second time, then A is found marked and the recursion ends.
                        if(allInterestLocations.get(subprjLocations[i]) == null) {

                            allInterestLocations.put(subprjLocations[i], subprjLocations[i]);

                            updateProjectEntries(subprjLocations[i], conCtx, errorLstnr, allInterestLocations);
                        }
                    }
                }
                catch(NdRepositoryException ex) {

                    throw new NdRomException(ex);
                }

            }
        }
    }

    public static NdRomConnectionContext createAndUpdateWorkspace(Hashtable arguments) throws NdRMAException {

        return createAndUpdateWorkspace(null, arguments);
    }



    /**
     * Moves every argument whose key starts with "_@cm_" out of the given table and returns them,
     * keyed without that prefix.
     */
    public static Hashtable extractAndRemoveRepositoryConnnectionArgs(Hashtable arguments) {

        Hashtable connectArguments =  new Hashtable();

        Enumeration argKeys = arguments.keys();
        while(argKeys.hasMoreElements()) {

            String argKey = (String)argKeys.nextElement();
            // Keys must be Strings. The prefix is stripped, so
            // "_@cm_com_quarilix_repository_repositoryfolder" becomes
            // "com_quarilix_repository_repositoryfolder".
            if(argKey.startsWith("_@cm_")) {

                connectArguments.put(argKey.substring("_@cm_".length()), arguments.get(argKey));
                arguments.remove(argKey);
            }
        }

        return connectArguments;
    }

    /**
     * Creates a local file workspace from the remote repository described by the "_@cm_" arguments
     * and connects to it. Returns <code>null</code> if authentication is still required.
     */
    public static NdRomConnectionContext createAndUpdateWorkspace(NdHttpSession session, Hashtable arguments) throws NdRMAException {

        Hashtable tempArguments = (Hashtable)arguments.clone();

        String baseLocation = (String)tempArguments.get("com.quarilix.repository.file.baselocation");
        tempArguments.remove("com.quarilix.repository.file.baselocation");

        // The "_@cm_" entries are taken out of the caller's table, not out of tempArguments.
        // tempArguments was cloned above and still holds them when the local file connection is
        // built.
        Hashtable remoteArguments = extractAndRemoveRepositoryConnnectionArgs(arguments);

        if(remoteArguments.get("com_quarilix_repository_repositoryfolder") != null) {

            String remoteRepFolder = (String)remoteArguments.get("com_quarilix_repository_repositoryfolder");
            // A relative remote folder is taken as relative to the local repository folder
            // argument, canonicalized, then expressed relative to user.dir. Example: local "ws"
            // and remote "../remote" join to "ws/../remote", whose canonical path is "/app/remote"
            // when user.dir is "/app".
            if(isAbsolutePath(remoteRepFolder) == false) {

                String joinedPath = arguments.get("com_quarilix_repository_repositoryfolder") + File.separator + remoteRepFolder;
                File joinedFile = new File(joinedPath);
                String absPath;
                try {
                    absPath = joinedFile.getCanonicalPath();
                }
                catch(IOException ex) {

                    throw new NdRMAException(ex);
                }

                String relPath = NdIOUtil.getRelativePath(NdSystemProperties.getSystemProperty("user.dir"), absPath);
                remoteArguments.put("com_quarilix_repository_repositoryfolder", relPath); // should return a relative path
            }
        }

        try {
            NdRomConnectionContext ctx;

            synchronized (NdRomConnectionManager.class) {

                NdClassLoadingContext classLoadingContext = NdExtensibleClassLoadingContextSupport.tryNewExtensibleClassLoadingContext(null, null);

                NdFileRepositoryConnection fileConnection = (NdFileRepositoryConnection)NdRomFactory.newRepositoryConnection(tempArguments, classLoadingContext);

                // Encryption manager to use
                NdEncryptionManager encryptionManager = null;

                // The encryption manager is built only when a manager class is given. The cipher
                // name, parameter factory and provider are passed through as found, null included.
                if(tempArguments.get("com.quarilix.repository.encryption.manager.class") != null) {

                    String encrMgrClass = (String)tempArguments.get("com.quarilix.repository.encryption.manager.class");

                    String encrMgrCipherName = (String)tempArguments.get("com.quarilix.repository.encryption.cipher");
                    String encrMgrParameterFactory = (String)tempArguments.get("com.quarilix.repository.encryption.cipher.parameter.factory");
                    String encrMgrCryptoProvider = (String)tempArguments.get("com.quarilix.repository.encryption.cipher.provider");

                   // Initialize encryption manager, it will need to be propagated to the remote connection
                    encryptionManager = new NdRepositoryEncryptionManagerFactory(encrMgrClass).newRepositoryEncryptionManager(NdEncryptionCipherUtil.createEncryptionCipher(encrMgrCipherName, encrMgrParameterFactory, encrMgrCryptoProvider));
                    // The file connection's credentials must be user/password credentials, or this
                    // cast fails.
                    NdBaseUserPasswordCredentials credentialsObj = (NdBaseUserPasswordCredentials)fileConnection.getCredentials();
                    credentialsObj.setEncryptionManager(encryptionManager);
                }

                // Point the file connection at its repository folder
                String repositoryFolderName = fileConnection.getRepositoryName();
                // The local workspace is the folder named after the repository under the base
                // location. connectToRepository checks for this same folder before calling here.
                String repositoryFolder = baseLocation + File.separator + repositoryFolderName;

                fileConnection.setRepositoryFolder(repositoryFolder);

                // Initialize remote connection
                NdRepositoryConnection repositoryConnection = NdRomFactory.newRepositoryConnection(remoteArguments, classLoadingContext);
                // The remote connection shares the file connection's encryption manager only when
                // it has a password.
                if(encryptionManager != null && repositoryConnection.getPassword() != null) {

                    NdBaseUserPasswordCredentials credentialsObj = (NdBaseUserPasswordCredentials)repositoryConnection.getCredentials();
                    credentialsObj.setEncryptionManager(encryptionManager);
                }

                // Actual workspace creation
                if (repositoryConnection instanceof NdWorkspaceConnection) {
                    if (!createWorkspaceWithCredentials(fileConnection, (NdWorkspaceConnection) repositoryConnection, remoteArguments, session)) {
                        // null tells the caller that authentication is still required.
                        return null;
                    }
                }
                else {
                    NdRomFactory.createWorkspace(fileConnection, (NdVersioningRepositoryConnection)repositoryConnection);
                }

                // Initialize connection manager
                NdRomConnectionManager manager = NdRomFactory.newRepositoryConnectionManager(fileConnection);

                // Now connect to workspace
                if (connectionManagerConnect(manager, session)) {
                    ctx = manager.getConnectionContext();
                }
                else {
                    return null;
                }
            }
            return ctx;
        }
        catch (NdRomException ex) {
            throw new NdRMAException(ex);
        }
        catch(NdRepositoryException ex) {

            throw new NdRMAException(ex);
        }
        catch(NdEncryptionCipherException ex) {

            throw new NdRMAException(ex);
        }
    }
    /**
     * Returns false only when the original cause of the failure is
     * NdRmaAuthenticationRequiredException, and true on success.
     */
    private static boolean createWorkspaceWithCredentials(NdWorkspaceConnection fileWsConnection, NdWorkspaceConnection wsConnection, Hashtable initArguments, NdHttpSession session)
            throws NdRomException, NdRepositoryException {

        //returns false when authentication is still required
        boolean result = true;
        NdRMACredentialsProvider credentialsProvider = getRmaCredentialsProvider(session);

        try {
            NdRomFactory.createWorkspace(fileWsConnection, createVersioningConnection(wsConnection, initArguments, credentialsProvider));
        }
        //a wrapped NdRmaAuthenticationRequiredException yields false, other failures are rethrown
        catch (NdRepositoryException ex) {

            if(NdWrappedExceptionSupport.getOriginalSourceThrowable(ex) instanceof NdRmaAuthenticationRequiredException) {

                result = false;
            }
            else {

                throw ex;
            }
        }
        catch (NdRomException ex) {
            if(NdWrappedExceptionSupport.getOriginalSourceThrowable(ex) instanceof NdRmaAuthenticationRequiredException) {

                result = false;
            }
            else {

                throw ex;
            }
        }
        //clear the stored credentials before rethrowing
        catch(NdWrappedRuntimeException ex) {

            // The session's provider no longer holds the user and password that were in use when
            // the failure happened. The rethrown exception wraps the caught one.
            credentialsProvider.setUser(null);
            credentialsProvider.setPassword(null);
            throw new NdWrappedRuntimeException(ex);
        }
        return result;
    }
    private static NdVersioningRepositoryConnection createVersioningConnection(NdWorkspaceConnection wsConnection, Hashtable arguments, NdCredentialsProvider credentialsProvider) throws NdRepositoryException {

        NdBaseObject.advAssertNonNull(wsConnection);

        // wsConnection must not be null; the versioning connection wraps it.
        NdVersioningRepositoryConnection vrc = new NdNativeVersioningRepositoryConnection(wsConnection);

        // Credentials are completed only when they are not persisted. When they are persisted, no
        // factory is set and no completion runs here.
        boolean persistCredentials = STRING_TRUE.equals(arguments.get("com_quarilix_repository_persist_credentials"));
        vrc.setPersistCredentials(persistCredentials);

        if (!persistCredentials) {
            if (vrc.getCredentialsFactory() == null) {
                // create credentials if needed
                boolean usernameNull = arguments.get("com_quarilix_repository_username") == null;
                boolean passwordNull = arguments.get("com_quarilix_repository_password") == null;

                // This applies only when no factory is set. No username and no password gives
                // user/password credentials. A missing username alone gives user-only credentials.
                // A username that is present leaves the factory unset.
                if (usernameNull && passwordNull) {
                    vrc.setCredentialsFactory(new NdCredentialsFactory("com.quarilix.repository.base.NdUserPasswordCredentials"));
                }
                else if (usernameNull) {
                    vrc.setCredentialsFactory(new NdCredentialsFactory("com.quarilix.repository.base.NdUserCredentials"));
                }
            }

            // execute for side-effect of credential completion.
            NdCredentialsProviderUtil.performCredentialsCompletion(vrc, credentialsProvider);
        }

        return vrc;
    }




    public static boolean connectionManagerConnect(NdRomConnectionManager manager, NdHttpSession session) throws NdRomException {

        //returns false when authentication is still required
        boolean result = true;
        NdRMACredentialsProvider credentialsProvider = getRmaCredentialsProvider(session);
        // The provider is installed even when it is null, which happens when there is no session.
        manager.setCredentialsProvider(credentialsProvider);

        try {
            manager.connect();
        }
        //a wrapped NdRmaAuthenticationRequiredException yields false, other failures are rethrown
        catch (NdRomException ex) {
            if(NdWrappedExceptionSupport.getOriginalSourceThrowable(ex) instanceof NdRmaAuthenticationRequiredException) {

                result = false;
            }
            else {

                throw ex;
            }
        }
        //clear the stored credentials before rethrowing
        catch(NdWrappedRuntimeException ex) {

            credentialsProvider.setUser(null);
            credentialsProvider.setPassword(null);
            throw new NdWrappedRuntimeException(ex);
        }
        return result;
    }
    public static NdRMACredentialsProvider getRmaCredentialsProvider(NdHttpSession session) {

        NdRMACredentialsProvider credentialsProvider = null;
        // Without a session there is no provider and null is returned. With one, a single provider
        // is created on first use and kept under "com.quarilix.session.credentialsProvider".
        if(session != null) {

            credentialsProvider = (NdRMACredentialsProvider)session.getAttribute("com.quarilix.session.credentialsProvider");

            if(credentialsProvider == null) {

                credentialsProvider = new NdRMACredentialsProvider();
                session.setAttribute("com.quarilix.session.credentialsProvider", credentialsProvider);
            }
        }
        return credentialsProvider;
    }



    /**
     * Sets the System property "nd.app_dir", used as the location of the CVS Password file,
     * to the given location if the property is present but empty.
     *
     *  @param cvsPasswordLocation the location of the CVS Password file.
     */
    public static void setDefaultCVSPasswordFileLocation(String cvsPasswordLocation) {

        String passwordLocationProp = NdSystemProperties.getSystemProperty("nd.app_dir");

        // A whitespace-only value counts as empty, and an unset property stays unset.
        if(passwordLocationProp != null && passwordLocationProp.trim().length() == 0) {

           NdSystemProperties.setSystemProperty("nd.app_dir", cvsPasswordLocation);
        }
    }

    /**
     * Sets the project currently in view by using the given project location.
     *
     * @param session the session used by the RMA to service the request.
     * @param currentProjectValue the string representation of the project location to set as the current project.
     */
    public static void setCurrentProjectByLocation(NdHttpSession session, String currentProjectValue) throws NdRMAException {

        NdLocation currentProjectLocation = NdLocationFactory.createLocation(currentProjectValue);

        setCurrentProject(currentProjectLocation, session);
    }

    /**
     * Returns the display name of the current project, or an empty string if there is none.
     *
     * @param session the session used by the RMA to service the request.
     *
     * @return the name of the project currently in view.
     */
    public static String getCurrentProjectName(NdHttpSession session) throws NdRMAException {

        String result = "";

        NdPromProject currentProject = getCurrentProject(session);
        if(currentProject != null) {
            try {
                result = currentProject.getDisplayName();
            }
            catch (NdRomException ex) {
                throw new NdRMAException(ex);
            }
        }

        return result;
    }


    /**
     * Returns the <code>{@link java.io.InputStream}</code> of the resource represented by the given
     * path, or <code>null</code> if the resource cannot be read.
     *
     * <p>The resource contents are read eagerly from a <code>{@link java.io.FileInputStream}</code>
     * and returned as a <code>{@link java.io.ByteArrayInputStream}</code> over those bytes.
     *
     * @param path the path that represents the resource to be retrieved.
     */
    public static InputStream getResourceAsStream(String path) {

        ByteArrayInputStream result;

        try {
            // The whole file is read into memory. A missing file also yields null, since
            // FileNotFoundException is an IOException.
            byte[] resourceBuffer = NdIOUtil.readAllBytes(new File(path));

            result = new ByteArrayInputStream(resourceBuffer);
        }
        catch (IOException ex) {
            result = null;
        }

        return result;
    }

    /**
     * Checks if the given operation is allowed to be executed for the item represented by the
     * given entry.
     *
     * @param promEntry the entry of the item for which the operation is being requested.
     * @param operationName the operation to query if it can be executed for the given item.
     *
     * @return <code>true</code> if the operation is allowed to be executed, <code>false</code>
     * otherwise.
     *
     * @see com.quarilix.template.repository.NdRomOperation
     */
    public static boolean isOperationAllowed(NdPromEntry promEntry, NdRomOperation operationName) throws NdRMAException {

        boolean result;

        try {
            result = RepositoryEntryUtil.isOperationAllowed(promEntry, operationName);
        }
        catch (NdRomException ex) {
            throw new NdRMAException(ex);
        }

        return result;
    }

    /**
     * If the requested root instance is not a subinstance, sets it to be the in view
     * root instance stored in the given http session.
     *
     *  @param session the session used by the RMA to service the request.
     *  @param entry the entry from which the root instance is retrieved and set in view.
     *  @param root the location of the current root instance in view.
     *
     * @see com.quarilix.rma.NdRMAUtil#setRootInstanceFromEntry
     * @see #isSeparateStoredSubInstance(NdHttpSession, String)
     */
    static void setEntryInView(NdHttpSession session, NdPromEntry entry, String root) throws NdRMAException {

        if (!isSeparateStoredSubInstance(session, root)) {

            try {
                NdRMAUtil.setRootInstanceFromEntry(session, entry, root);
            }
            catch (NdRomException ex) {
                throw new NdRMAException(ex);
            }
        }
    }

    /**
     *
     * @param entries the entries to check in; nothing is done if any of them is <code>null</code>
     * @param message user defined comment
     * @param checkInExternal <code>true</code> to specify check-in of external representations,
     * <code>false</code> otherwise
     */
    private static void checkInEntries(Vector entries, String message, boolean checkInExternal) throws NdRMAException {

        if (entries != null && entries.size() > 0) {
            NdRomEntry[] romEntries = new NdRomEntry[entries.size()];

            entries.copyInto(romEntries);

            for (int i = 0; i < romEntries.length; i++) {
                if (romEntries[i] == null) {
                    return;
                }
            }

            try {
                RepositoryEntryUtil.checkInEntries(romEntries, message);
            }
            catch (NdRomException ex) {
                throw new NdRMAException(ex);
            }

            // Here external instances are checked in after the entries themselves, the reverse of
            // checkInEntry. A failure part way leaves the entries already checked in. Each entry
            // must be an NdPromItem whose content is an NdPromInstance, or the casts fail.
            if (checkInExternal) {
                for (int i = 0; i < romEntries.length; i++) {
                    try {
                        NdPromInstance promInstance = (NdPromInstance)((NdPromItem)romEntries[i]).getItemContent();
                        NdPromInstanceUtil.checkInExternalInstances(promInstance, message);
                    }
                    catch (NdRomException ex) {
                        throw new NdRMAException(ex);
                    }
                }
            }
        }
    }

    /**
     *
     * @param entry the entry to check in; nothing is done if it has no repository entry
     * @param message user defined comment
     * @param checkInExternal <code>true</code> to specify check-in of external representations,
     * <code>false</code> otherwise
     */
    private static void checkInEntry(NdPromEntry entry, String message, boolean checkInExternal) throws NdRMAException {

        if (entry.getRomEntry() == null) {
            return;
        }

        // External instances are checked in before the entry, the reverse order from
        // checkInEntries.
        if(checkInExternal) {
            try {
                NdPromInstance promInstance = (NdPromInstance)((NdPromItem)entry).getItemContent();
                NdPromInstanceUtil.checkInExternalInstances(promInstance, message);
            }
            catch (NdRomException ex) {
                throw new NdRMAException(ex);
            }
        }

        try {
            RepositoryEntryUtil.checkInEntry(entry, message);
        }
        catch (NdRomException ex) {
            throw new NdRMAException(ex);
        }
    }


    public static void checkIn(NdHttpSession session, String entryLocation, String message) throws NdRMAException {

        NdPromEntry entry = lookupProjectEntry(session, entryLocation);

        // External representations are checked in too by default.
        checkInEntry(entry, message, true /*checkInExternal*/);
    }


    public static void checkIn(NdHttpSession session, String entryLocation, String message, boolean checkInExternal) throws NdRMAException {

        NdPromEntry entry = lookupProjectEntry(session, entryLocation);

        checkInEntry(entry, message, checkInExternal);
    }



    private static void checkOutEntry(NdPromEntry entry) throws NdRMAException {

        try {
            RepositoryEntryUtil.checkOutEntry(entry);
        }
        catch (NdRomException ex) {
            throw new NdRMAException(ex);
        }
    }


    public static void checkOut(NdHttpSession session, String entryLocation) throws NdRMAException {

        NdPromEntry entry = lookupProjectEntry(session, entryLocation);

        checkOutEntry(entry);
    }

    private static void revertEntries(Vector entries) throws NdRMAException {

        // The entries are expected to be checked out
        if (entries != null && entries.size() > 0) {
            NdRomEntry[] romEntries = new NdRomEntry[entries.size()];
            entries.copyInto(romEntries);

            try {
                RepositoryEntryUtil.cancelCheckOutEntries(romEntries);
            }
            catch (NdRomException ex) {
                throw new NdRMAException(ex);
            }
        }
    }

    private static void revertEntry(NdPromEntry entry) throws NdRMAException {

        try {
            RepositoryEntryUtil.cancelCheckOutEntry(entry);
        }
        catch (NdRomException ex) {
            throw new NdRMAException(ex);
        }

    }

    /**
     * Deletes the item at "location" and its history entries, and clears the current RMA filter if
     * it was this item. For a query it may also remove the now empty default query directory.
     * Archived results are removed last, after the project lock is released, unless the instance
     * was an unsaved query.
     */
    private static void removeQueryItem(NdHttpSession session, 
                                        String location,
                                        String queryName)
        throws NdRMAException
    {
        NdPromItem item = 
            (NdPromItem)lookupProjectEntry(session, location);
        // Worked out before the lock is taken and before the item is deleted. A null queryName
        // tests the item itself for being a template item; otherwise the test is on the current
        // instance in the session.
        boolean isQuery = (queryName == null) ? 
	           NdRMAUtil.isTemplateItem(item) : isCurrentInstanceAnyQuery(session, queryName);
	           
        NdPromProject currentProject = getCurrentProject(session);
        // Stays true for anything that is not a query, so its archived results are always removed
        // once the deletion succeeds.
        boolean removeArchive = true;
        currentProject.acquireLock();
        try
        {
            // Deny access if the user has switched projects while waiting for
            // the lock.

            if (getCurrentProject(session) != currentProject)
            {
                // Nothing is deleted. The finally block still releases the lock, and the archive
                // removal after it is skipped as well.
                return;
            }
            try
            {
                RepositoryEntryUtil.deleteEntry(item);

                removeHistoryEntriesForLocation(session, location, queryName);

                NdRmaFilterManager rmaFilterManager = 
                    getRmaFilterManager(session);
                
                if (item.getLocation().equals(
                        rmaFilterManager.getRmaFilterAbsoluteLocation()))
                {
                    rmaFilterManager.clearCurrentRmaFilter();
                }
                
                if (isQuery)
                {
                    // Remove the default query directory once its last entry
                    // has been deleted.
                    
                    NdPromDirectory parentDirectory = (NdPromDirectory)
                        item.getParentDirectory();

                    // The directory is removed only when all three hold: no entries left, its
                    // display name is the project's default query directory name, and the project
                    // is editable in this session.
                    if ((parentDirectory.getEntries().length == 0) &&
                        (getDefaultQueryDirectoryName(currentProject).
                            equals(parentDirectory.getDisplayName())) &&
                        isProjectEditable(session, currentProject))
                    {  
                        // Read before removeDirectory because it is needed afterwards. The order
                        // is: drop the directory from the project, save the project, then delete
                        // the stored entry from the ROM root.
                        String storageName = parentDirectory.getStorageName();
                        currentProject.removeDirectory(parentDirectory.getLocation());
                        
                        currentProject.save();
                        
                        ((NdRomMutableDirectory)
                            currentProject.getRomRoot()).deleteEntry(storageName);
                        
                        // Both session paths go back to the root, since they may point into the
                        // directory just removed.
                        session.setAttribute("com.quarilix.session.currentDirectoryPath", "/");
                        session.setAttribute("com.quarilix.session.rootInstanceName", "/");
                    }
         
                    // Results of an unsaved query are kept in the archive.

                    removeArchive = !currentInstanceIsUnsavedQuery(session);
                    // Cleared only after the flag was read on the line above.
                    session.removeAttribute("com.quarilix.session.isUnsavedQueryInstance");
                }   
            }
            catch (NdRomException e)
            {
                throw new NdRMAException(e);
            }
        }
        finally
        {
            currentProject.releaseLock();
        }
        
        // Runs outside the project lock and only after the deletion block has completed without
        // throwing.
        if (removeArchive)
        {
            removeQueryResultItemsFromArchive(session, location);
        }
    }
    
    /**
     * Saves the instance's item and tells the RMA filter manager about each external item the
     * instance references after the save but did not before. The filter manager must be a
     * RmaFilterManagerImpl, or the cast throws ClassCastException.
     */
    private static void saveInstanceToProject(
        NdHttpSession session,
        NdPromInstance instance)
        throws NdRMAException
    {
        try
        {
            // Get a list of external items referenced by the instance just 
            // before saving, so we can identify the ones which were added 
            // during the save.
            
            NdPromItem[] externalInstanceItems =
                NdPromInstanceUtil.getExternalInstanceItems(instance); 
            // Copied into a Vector so contains() can compare the items after the save with those
            // from before it.
            Vector previousItems = new Vector();
            for (int i = 0; i < externalInstanceItems.length; i++)
            {
                previousItems.addElement(externalInstanceItems[i]);
            }

            instance.getItem().save();
                          
            // After the save, identify items which are currently referenced by 
            // the instance, but were missing before the save, and let the
            // RMA filter manager know about them.
            
            NdPromItem[] currentItems = 
                NdPromInstanceUtil.getExternalInstanceItems(instance); 
                
            for (int i = 0; i < currentItems.length; i++)
            {
                if (!previousItems.contains(currentItems[i]))
                {
                    ((RmaFilterManagerImpl)getRmaFilterManager(session)).
                        addNewOrModifiedItem(currentItems[i].getLocation());                        
                }
            }               
        }               
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }
    }
        
    /**
     * Clones the instance's content under "newName", builds a new item for it in the current
     * project, adds it to the directory and loads it into the session. The original item is left
     * unchanged. "directoryLocation" must resolve to an NdPromDirectory, and the item content must
     * be an NdPromInstance.
     */
    private static NdLocation copyInstanceToDirectory(
        NdHttpSession session,
        NdPromInstance instance,
        String directoryLocation,
        String newName)
        throws NdRMAException
    {
        NdPromItem item = instance.getItem();
        try
        {
            NdPromInstance instance2 =
                (NdPromInstance) ((NdPromInstance) item.getItemContent()).clone();
            instance2.setName(newName);
            NdPromItem item2 = newItemFromInstance(instance2, getCurrentProject(session));
            ((NdPromDirectory) lookupProjectEntry(session, directoryLocation)).addItem(item2);
            loadItemIntoSession(session, item2);
            return item2.getLocation();
        }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }
    }
    
    /**
     * Promotes the named child of "parentEntry" while holding its project's lock. Failures come
     * back as NdRMAException.
     */
    private static NdPromEntry lookupChildEntry(
        NdPromEntry parentEntry, String childName)
        throws NdRMAException
    {
        NdPromProject currentProject = parentEntry.getProject();
        
        currentProject.acquireLock();
        try
        {        
            return (NdPromEntry)RepositoryEntryUtil.
                promoteEntry(parentEntry, childName);
        }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }
        finally
        {
            currentProject.releaseLock();
        }    
    }
    
    /**
     * Returns the last component of the location, or null for a null location.
     */
    public static String getEntryShortName(String location)
    {
        if (location == null)
        {
            return null;
        }
        
        NdLocation loc = NdLocationFactory.createLocation(location);
        
        return (loc.getComponent(loc.getComponentLength() - 1));
    }
    
    public static String getEntryFolderPath(String location) throws NdRMAException 
    {
        try {
            return NdRMAUtil.getParentLocation(location);
        } catch (NdRomException e) {
            throw new NdRMAException(e);
        }   
    }    
    
	public static String getEntryDisplayName(NdHttpSession session, String location)
	    throws NdRMAException
	{    
	    NdPromProject currentProject = getCurrentProject(session);	
	    NdPromEntry entry = lookupProjectEntry(currentProject, location);
	    
	    return NdRMAUtil.getEntryDisplayName(entry);	
	}
	
	public static String getLocalizedEntryDisplayName(NdHttpSession session,
	                                                  String location)
	    throws NdRMAException
	{    
	    NdPromProject currentProject = getCurrentProject(session);	
	    NdPromEntry entry = lookupProjectEntry(currentProject, location);
	    
	    return RepositoryEntryUtil.getQueryTypeName(entry);	
	}
	
	/**
	 * Uses the query command name only for a default command whose type code is "2", and the query
	 * type name otherwise. itemTypeCode is read only when isDefaultCommand is true. A null name
	 * comes back as "".
	 */
	public static String getQueryItemDisplayName(
	    NdHttpSession session,
	    String location,
	    String itemTypeCode,
	    boolean isDefaultCommand)
	    throws NdRMAException	    
	{	    
	    NdPromProject currentProject =
	        getCurrentProject(session);
	        
	    NdPromEntry entry =
		    lookupProjectEntry(currentProject, location);	    
	    
	    String displayName = null;

	    // String.valueOf(2) is "2", the same value getIncludedQueryData stores for query items.
	    if (isDefaultCommand &&
	        itemTypeCode.equals(String.valueOf(2)))
	    {	    	
		    displayName =
		        RepositoryEntryUtil.getQueryCommandName(entry);		    
	    }
	    else
	    {	    	
		    displayName =
		        RepositoryEntryUtil.getQueryTypeName(entry);
	    }
	        
	    return (displayName == null ? "" : displayName);
	}		
	
	/**
	 * "category" must not be null. Matching is exact and case-sensitive, so any other value,
	 * including "default", gets the localized search command.
	 */
	public static String getQueryDefaultCommandPrompt(String category)
	{
	    String defaultCommandName;
	
	    if (category.equals("Verification"))
	    {
	        defaultCommandName = 
	            RepositoryEntryUtil.verificationQueryCommandName;
	    }
	    else if (category.equals("Comparison"))
	    {
	        defaultCommandName = 
	            RepositoryEntryUtil.diffQueryCommandName;
	    }
	    else
	    {
	        defaultCommandName = NdStrings.getString("DefaultSearchCommand");
	    }    
        
        return(defaultCommandName);
	}
	
	public static String getEntryDisplayPath(NdHttpSession session, String location)
	    throws NdRMAException
	{    
	    NdPromItem item = null;
	    	
	    try
	    {
	        return(NdPromProjectUtil.getDisplayPath(lookupProjectEntry(session, location)));
	    }
	    catch (NdRomException e)
	    {
		    throw new NdRMAException(e);	    
	    }
	}
	
	// Checks whether the folder given by the parent path of "folderPath" holds a
	// non-deleted entry whose display name (or storage name) matches the last
	// component of "folderPath", ignoring case.
	public static boolean isExistingDisplayPath(NdHttpSession session, String folderPath) 
	    throws NdRMAException 
	{	
	    boolean directoryFound = false;
	    try {
	        
	        String folderName = getEntryShortName(folderPath);
	        String directoryPath = getEntryFolderPath(folderPath);
	
	        NdPromProject currentProject = getCurrentProject(session);
	        NdPromDirectory directory = (NdPromDirectory) lookupProjectEntry(currentProject, directoryPath);
	        NdRomEntry[] entries = RepositoryEntryUtil.getAllEntries(directory, false);
	        
	        	
	        for(int i = 0 ; i < entries.length ; i++){
	           String displayName = entries[i].getDisplayName();
	           
	           if(displayName == null){
	                displayName = entries[i].getStorageName();
	           }
	           if(displayName.equalsIgnoreCase(folderName)){
	                directoryFound = true;
	                break;
	           }
	        }
	    } catch (NdRomException e) {
	        	throw new NdRMAException(e);
	    }
	        
	    return directoryFound;
	}	
	
	public static NdPromEntry lookupProjectEntry(NdHttpSession session,
	                                             String location)                                             
		throws NdRMAException
	{        
	    NdPromProject currentProject = getCurrentProject(session);	    
	    return lookupProjectEntry(currentProject, location);
	}
	
	/**
	 * Looks up a non-deleted entry by display name, ignoring case. Without a match it returns
	 * null, or throws when requireExistingEntry is set.
	 */
	public static NdPromEntry lookupProjectEntryByDisplayPath(
	    NdHttpSession session,
	    String directory,
	    String name,
	    boolean requireExistingEntry)                                             
		throws NdRMAException
	{        
	    NdPromProject currentProject = getCurrentProject(session);	    
	    NdPromEntry entry = 
	        lookupProjectEntryInFolder(currentProject, directory, name, false);
	        
        if (requireExistingEntry && (entry == null))
        {
            // The message joins the two parts with "//", so directory "/Rules" and name "Q1" read
            // as "/Rules//Q1".
            String displayPath = new StringBuffer().append(directory).
                append("//").append(name).toString();             
            throw new NdRMAException
                (NdStrings.formatOne("EntryNotFoundByDisplayPath", displayPath));
        }
	        
        return(entry);   
	}
	
	/**
	 * Returns the first entry in the folder whose display name, or storage name when the display
	 * name is null, equals "name" ignoring case. Returns null when none does. With
	 * includeDeletedEntries false, deleted entries are skipped.
	 */
	private static NdPromEntry lookupProjectEntryInFolder(
	    NdPromProject currentProject, 
	    String folder, 
	    String name, 
	    boolean includeDeletedEntries)
		throws NdRMAException
	{
	    NdPromEntry returnEntry = null;
	    try
	    {
	        NdPromDirectory directory = 
	            (NdPromDirectory) 
	                lookupProjectEntry(currentProject, folder);
        
            NdRomEntry[] entries = null;
            if(includeDeletedEntries) {
                entries = directory.getEntries();
            } else {
                entries = RepositoryEntryUtil.getAllEntries(directory, includeDeletedEntries);    
            }
            
            for(int i = 0 ; i < entries.length ; i++){
                String displayName = entries[i].getDisplayName();
                
                if(displayName == null){
                    displayName = entries[i].getStorageName();
                }
                
                if(displayName.equalsIgnoreCase(name)){
                    returnEntry = (NdPromEntry) entries[i];
                    break;
                }
            }
        } catch(NdRomException e){
            throw new NdRMAException(e);	        
        }
        return (returnEntry);
	}
	    
    /**
     * Absolute locations are looked up by absolute location. A relative "" or "/" gives null, and
     * any other relative location is looked up relative to the project. If nothing is found and
     * the parent component starts with "__Items for__", the lookup is retried through
     * PromRepositoryOperations. That retry runs after the project lock has been released.
     */
    public static NdPromEntry lookupProjectEntry(NdPromProject project,
                                                 String location)                                             
    	throws NdRMAException
    {
        NdPromEntry entry = null;
        // "location" must not be null, since its length is read for relative locations.
        NdLocation loc = NdLocationFactory.createLocation(location);	    
	    try
	    {    
	        project.acquireLock();
	        try
	        {
	            if (loc.isAbsolute())
	            {                                
                    entry = project.lookupEntryByAbsoluteLocation(loc);
	            }
	            else if (location.length() == 0 || location.equals("/"))
	            {
	                // Returns from inside the inner try, so the finally block still releases the
	                // lock.
	                return null;
	            }
	            else
	            {	            
                    entry = project.lookupEntry(loc);
                }
            }
            finally
            {
                project.releaseLock();
            }
            
            if (entry == null)
            {
                // The length check keeps the index valid: with 3 components, component 1 is
                // tested.
                if (loc.getComponentLength() >= 2 &&
                    loc.getComponent(loc.getComponentLength() - 2).
                        startsWith("__Items for__"))
                {               
                    // The entry lies in an "__Items for__" folder: look it up
                    // through the repository operations instead.

                    if (!loc.isAbsolute())
                    {
                        // Build an absolute location from the parent
                        // directory and the last component of the location.
                        
                        NdPromDirectory parentDirectory =
                            (NdPromDirectory)
                                project.lookupEntry(
                                    loc.removeLastExternalComponent());
                        
                        String componentName =
                            loc.getComponent(loc.getComponentLength() - 1);
                        
                        loc = parentDirectory.getLocation().
                            appendExternalComponent(componentName);
                    }
                    
                    entry = PromRepositoryOperations.findItemByLocation(
                        project, loc);
                }
            }
        }
        catch (NdRepositoryException e)
        {
            throw new NdRMAException(e);
        }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);	    
        }
        return (entry);                         
    }
    
    public static boolean fileListHasInstanceFiles(NdHttpSession session)
    {
        // Session flags are stored as strings and read through NdRMAUtil.isTrue. A missing
        // attribute is passed on as null.
        return(NdRMAUtil.isTrue(
	        (String)session.getAttribute("com.quarilix.session.fileListHasInstanceFiles")));
        
    }
    
    public static boolean isVersionControlledRepository(NdRomConnectionContext context)
    {
        // Any NdRomException is reported as "not version controlled" rather than thrown.
        try
        {
            return(context.isVersionControlledRepository());        
        }
        catch (NdRomException e)
        {
            return(false);        
        }
    }
    
    public static boolean isExplicitlyVersionedRepository(NdHttpSession session)
    {
	    return(NdRMAUtil.isTrue(
	        (String)session.getAttribute("com.quarilix.session.isExplicitlyVersioned")));
	}
	
	public static boolean isImplicitlyVersionedRepository(NdHttpSession session)
    {
	    return(NdRMAUtil.isTrue(
	        (String)session.getAttribute("com.quarilix.session.isImplicitlyVersioned")));    
	}	
			
	public static boolean showTemplateFiles(NdHttpSession session)
	{
	    return(NdRMAUtil.isTrue(
	        (String)session.getAttribute("com.quarilix.session.showTemplateFiles")));
	}
	
	public static boolean showTemplateFilesInQueryResults()
	{
	    // Always false; the session is not consulted.
	    return false;
	}
	
	public static NdRepositoryVersionHistory[] getHistory(NdRomEntry entry)
	    throws NdRMAException
	{
	    try
	    {
            // Virtual entries take their history from the system version
            // manager.
            
            if (entry.getWorkspaceEntry().isVirtual())
            {
                // Virtual entries ask the system version manager for the histories of their single
                // location.
                NdRepositoryVersionHistory[][] allHistories = 
                    entry.getWorkspace().getSystemVersionManager().
                        getHistories(new NdLocation[] { entry.getLocation() });
                        
                // Only a result with exactly one history array is used. A null result or any other
                // length falls back to RepositoryEntryUtil.getHistory.
                if (allHistories != null && allHistories.length == 1)
                {
                    return(allHistories[0]);
                }
            }
            
            return(RepositoryEntryUtil.getHistory(entry));           
        }        
        catch (NdRepositoryException e)
        {
            throw new NdRMAException(e);
        }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }
	}
	
	public static NdRepositoryVersionResultSet getStatusInfo(NdRomEntry entry)
	    throws NdRMAException
	{
	    try
	    {
	        return(RepositoryEntryUtil.getStatus(entry));	    
	    }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }
	}	
	
	public static NdRepositoryEntryLockInfo getLockInfo(NdRomEntry entry)
	    throws NdRMAException
	{
	    try
	    {
	        return(RepositoryEntryUtil.getLockInfo(entry));	    
	    }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }
	}	
	
	// Convert an RMI RemoteException to an RMA exception, while preserving the 
	// original exception if possible.
	
	public static NdRMAException convertRemoteExceptionToRMAException(
	    RemoteException rmiException)
	{
        // Wraps the RemoteException's detail when it has one. Otherwise it uses the exception's
        // message alone when that is non-empty, and only as a last resort wraps the
        // RemoteException itself.
        Throwable originalThrowable = rmiException.detail;
        
        if (originalThrowable != null)
        {
            return(new NdRMAException(originalThrowable));  
        }
        else 
        {
            String message = rmiException.getMessage();
            if (message != null && message.length() > 0)
            {
                return(new NdRMAException(rmiException.getMessage()));
            }
            else
            {
                return(new NdRMAException(rmiException));
            }
        }        
	}
	
	public static NdRepositoryVersionResultSet getStatusInfo(
	    NdPageContext pageContext, 
	    NdRomEntry entry)
	    throws NdRMAException
	{
	    // The context comes from the session. If the attribute is absent the call below throws
	    // NullPointerException.
	    NdRMAPromContext rmaPromContext =
	        (NdRMAPromContext)
	            pageContext.getSession().getAttribute("com.quarilix.session.rmaPromContext");	    
	            
	    try
	    {
            return(rmaPromContext.getStatusInfo(entry));		    
	    }
        catch (RemoteException e)
        {
            throw convertRemoteExceptionToRMAException(e);
        }        
	}
	
	public static NdRepositoryEntryLockInfo getLockInfo(
	    NdPageContext pageContext, 
	    NdRomEntry entry)
	    throws NdRMAException
	{
	    NdRMAPromContext rmaPromContext =
	        (NdRMAPromContext)
	            pageContext.getSession().getAttribute("com.quarilix.session.rmaPromContext");	    
	            
	    try
	    {
            return(rmaPromContext.getLockInfo(entry));		    
	    }
        catch (RemoteException e)
        {
            throw convertRemoteExceptionToRMAException(e);
        }        
	}	
	
	public static NdRepositoryVersionResultSet[] getStatusInfos(
	    NdRomDirectory directory,
	    boolean deleteFlag)
	    throws NdRMAException
	{	    
	    try
	    {
            return(RepositoryEntryUtil.getDirectoryStatusInfos(
                directory, deleteFlag));
        }        
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }        
	}
	
	/**
	 * Non-system directories, items that are neither type 56 nor templates, schema content type 2.
	 */
	public static Vector getEditableTemplates(NdHttpSession session)
		throws NdRMAException
	{		
	    return(getEditableEntries(session, false, false, 2));
	}
	
	/**
	 * All directories, type 56 items only, schema content type 2.
	 */
	public static Vector getAllEditableFilterTemplates(NdHttpSession session)
		throws NdRMAException
	{
		 return(getEditableEntries(session, true, true, 2));
	}
	
	/**
	 * Non-system directories, type 56 items only, schema content type 3.
	 */
	public static Vector getEditableFilterInstances(NdHttpSession session)
		throws NdRMAException
	{
		 return(getEditableEntries(session, false, true, 3));
	}
	
	/**
	 * Collects matching items while holding the project lock. If the session switched projects
	 * while waiting, it returns an empty Vector. Only directories that authorize the
	 * directories-list request are walked.
	 */
	private static Vector getEditableEntries(NdHttpSession session,
	    boolean getAllDirectories, boolean getType56, int contentType)
		throws NdRMAException
	{
		Vector descriptions = new Vector();
		NdPromProject currentProject = getCurrentProject(session);
		
		currentProject.acquireLock();
		try
		{
            // Deny access if the user has switched projects while waiting for
            // the lock.

            if (getCurrentProject(session) != currentProject)
            {
                return descriptions;
            }
                		            
		    NdPromDirectory[] dirs = getAllDirectories ? 
		        currentProject.getAllDirectories() :
		        currentProject.getAllNonSystemDirectories();
		        
	        for (int i=0; i < dirs.length; i++)
	        {
	            NdPromDirectory dir = dirs[i];
		        if (dir.isOperationAuthorized(
		            NdRomAuthorizationRequestFactory.newPromProjectDirectoriesListRequest(dir.getProject())))
		        {
		            collectEditableEntriesInDirectory(session, dir, descriptions, getType56, contentType);
		        }		                    				
	        }			
	    }		
		catch (NdRomException e)
		{
			throw new NdRMAException(e);
		}
		finally
		{
		    currentProject.releaseLock();
		}
		return descriptions;		
	}
	
	/**
	 * Adds matching non-deleted items of "dir" first and then recurses into its subdirectories, so
	 * a directory's own items come before those of its subfolders. With getType56 only type 56
	 * items qualify; without it, type 56 and template items are both left out. An item also needs
	 * a schema element whose content type equals "contentType". Items with no schema element are
	 * skipped.
	 */
	private static void collectEditableEntriesInDirectory(NdHttpSession session,
	    NdPromDirectory dir, Vector descriptions,
	    boolean getType56, int contentType)		    
		throws NdRMAException
	{
		if (isEntryAccessible(session, dir))
		{
			return;
		}

		NdPromProject currentProject = getCurrentProject(session);
		NdRomSchemaManager schemaManager =
		    currentProject.getRomConnectionContext().getSchemaManager();
	
		try
		{								
			NdRomEntry[] entries =
			    RepositoryEntryUtil.getAllEntries(dir, false);
			    	 
			for (int i =0; i < entries.length; i++)
			{
			    NdPromEntry nextEntry = (NdPromEntry)entries[i];
				if (nextEntry instanceof NdPromItem)
			    {
				    NdPromItem nextItem = (NdPromItem)nextEntry;
				    if (isContentReadAuthorized(nextItem) &&
				        (!getType56 || NdRMAUtil.isItemType56(nextItem)) &&
				        (getType56 || 
				            !NdRMAUtil.isItemType56(nextItem) &&
				            !NdRMAUtil.isTemplateItem(nextItem)) &&
				        !(isEntryAccessible(session, nextItem)))
				    {
				        // Only include item if its type is right for the
				        // content type sought.
				        
		                NdRomSchemaElement schemaElement =
		                    schemaManager.lookupSchemaElement(nextItem);
		                    
		                if (schemaElement != null &&
		                    schemaElement.getSchemaElementInfo().getContentType()
		                        == contentType)
		                {
						    descriptions.addElement(nextItem);		                
					    }        
				    }
			    }							
	        }		
			for (int i =0; i < entries.length; i++)
			{
			    NdPromEntry nextEntry = (NdPromEntry)entries[i];
                if (nextEntry instanceof NdPromDirectory)
	            {
				    NdPromDirectory nextDir = (NdPromDirectory) nextEntry;
				    collectEditableEntriesInDirectory(session, nextDir, 
				        descriptions, getType56, contentType);
			    }
			}
		}		
		catch (NdRomException e)
		{
			throw new NdRMAException(e);
		}		
	}
	
    public static Hashtable getAllIncludedVerificationQueryData(
        NdHttpSession session)
	    throws NdRMAException
	{	    
	    return(getIncludedQueryData(session, "Verification"));
	}
	
    /**
     * Holds only query items, each mapped to "2", and only when a default query location exists.
     * Otherwise the table is empty.
     */
    public static Hashtable getIncludedVerificationQueryTemplateData(
        NdHttpSession session)
	    throws NdRMAException
	{
	    Hashtable queryData = new Hashtable();
	    NdPromProject currentProject = getCurrentProject(session);
	    currentProject.acquireLock();
	    try
	    {
	        NdLocation defaultQueryDirectory =
                getQueryDirectoryLocation(session, currentProject, false);	        
	        if (defaultQueryDirectory != null)
	        {
	             putAllWithValue(queryData,
	                 getCategoryQueryPaths(session, "Verification"), 
	                     String.valueOf(2));
	        }	        	
	    }
	    finally
	    {
	        currentProject.releaseLock();
	    }
	    
	    return(queryData);
	}
	
	public static Hashtable getAllIncludedDiffQueryData(
	    NdHttpSession session)
	    throws NdRMAException
	{	 
	    return(getIncludedQueryData(session, "Comparison"));
	}
	
	public static Hashtable getIncludedDiffQueryTemplateData(
	    NdHttpSession session)
	    throws NdRMAException
	{
	    Hashtable queryData = new Hashtable();
	    NdPromProject currentProject = getCurrentProject(session);
	    currentProject.acquireLock();
	    try
	    {
            NdLocation defaultQueryDirectory =
                getQueryDirectoryLocation(session, currentProject, false);
            if (defaultQueryDirectory != null)
	        {  

	            putAllWithValue(queryData,
	                getCategoryQueryPaths(session, "Comparison"), 
	                    String.valueOf(2));
	        }	        	
	    }
	    finally
	    {
	        currentProject.releaseLock();
	    }
	    
	    return(queryData);
	}	
	
	public static Hashtable getAllIncludedQueryData(NdHttpSession session)
		throws NdRMAException
	{	    
	    return getAllIncludedSearchQueryData(session);
	}
	
	public static Hashtable getAllIncludedSearchQueryData(
	    NdHttpSession session)
	    throws NdRMAException
	{	    	
	    return(getIncludedQueryData(session, "default"));
	}
	
	/**
	 * Maps the included query items to "2" when a default query location exists, then maps the
	 * query result locations to "3" in every case. A key present in both ends up as "3", because
	 * the later put replaces the earlier one.
	 */
	private static Hashtable getIncludedQueryData(NdHttpSession session, String category)
		throws NdRMAException
	{	   
	    Hashtable queryData = new Hashtable();
	    NdPromProject currentProject = getCurrentProject(session);
	    currentProject.acquireLock();
	    try
	    {
            NdLocation defaultQueryDirectory =
                getQueryDirectoryLocation(session, currentProject, false);
            if (defaultQueryDirectory != null)
	        {
	            putAllWithValue(queryData,
	                getCategoryQueryPaths(session, category), 
	                     String.valueOf(2));
	        }
	        putAllWithValue(queryData,
	             getQueryResultLocations(session, category), 
	                String.valueOf(3));	
	    }
	    finally
	    {
	        currentProject.releaseLock();
	    }   	    	    
	    return(queryData);
	}  
	
	/**
	 * Does nothing if either argument is null. A duplicate key keeps the value of its last put.
	 */
	private static void putAllWithValue(
	    Hashtable hashtable, 
	    Vector vector, 
	    String value)
	{
	    if (hashtable != null && vector != null)
	    {
	        for (int j = 0; j < vector.size(); j++)
	        {
	            hashtable.put(vector.elementAt(j), value); 
	        }
	    }
	}
	
	/**
	 * Runs the category's query under the project lock, then drops excluded paths after the lock
	 * is released. Locations are returned as strings, in the order the query manager gave them.
	 */
	private static Vector getQueryResultLocations(
	    NdHttpSession session,
	    String category)
	    throws NdRMAException
	{
	    Vector locationVector = new Vector();
	    NdRomQueryManager queryManager = getQueryManager(session); 
	    NdPromProject currentProject = getCurrentProject(session);
	    NdLocation[] locations = null;
	    
	    currentProject.acquireLock();    
	    
	    try
	    {
            NdPromDefaultQueryContext queryContext =
                new NdPromDefaultQueryContext(queryManager, null, currentProject);
            queryContext.setCategory(category);                
            locations = queryManager.getQueryAbsoluteLocations(
                queryContext, 3, 0);       
        }
        catch (NdRomQueryException e)
        {
            throw new NdRMAException(e);
        }
        finally
        {
            currentProject.releaseLock(); 
        }            	    
	    if (locations != null)
	    {
	        for (int i = 0; i < locations.length; i++)
	        {
	            if (!NdRMAUtil.isExcludedPath(session, locations[i]))
		        {
	                locationVector.addElement(locations[i].toString());
			    }	                
	        }
	    }
	    
	    return(locationVector);
	}

    /**
     * Returns location strings for one category, dropping excluded paths. The result is empty when
     * the manager returns null. The lock covers only the lookup and is released in finally, even
     * on failure.
     */
    private static Vector getCategoryQueryPaths(NdHttpSession nd, String categoryName) throws NdRMAException {
        Vector categoryPaths = new Vector();

        NdRomQueryManager queryManager = getQueryManager(nd);
        NdPromProject project = getCurrentProject(nd);
        project.acquireLock();
        NdLocation[] locations;
        try
        {
            NdPromDefaultQueryContext queryContext = new NdPromDefaultQueryContext(queryManager, null, project);
            queryContext.setCategory(categoryName);

            locations = queryManager.getQueryAbsoluteLocations(queryContext, 2, 0);
        }
        catch (NdRomQueryException nrqe) {
            throw new NdRMAException(nrqe);
        }
        finally
        {
            project.releaseLock();
        }
        if (locations != null) {
            for (int i = 0; i < locations.length; i++) {
                if (!NdRMAUtil.isExcludedPath(nd, locations[i])) {
                    categoryPaths.addElement(locations[i].toString());
                }
            }
        }
        return categoryPaths;
    }

    /**
     * Same lookup without a category, but returns the NdPromItem entries instead of paths.
     */
    public static Vector getIncludedSystemQueryTemplates(NdHttpSession nd) throws NdRMAException {
        Vector systemQueryTemplates = new Vector();

        NdRomQueryManager queryManager = getQueryManager(nd);
        NdPromProject project = getCurrentProject(nd);
        project.acquireLock();
        NdLocation[] locations;
        try
        {
            NdPromDefaultQueryContext queryContext = new NdPromDefaultQueryContext(queryManager, null, project);
            locations = queryManager.getQueryAbsoluteLocations(queryContext, 2, 2);
        }
        catch (NdRomQueryException nrqe) {
            throw new NdRMAException(nrqe);
        }
        finally
        {
            project.releaseLock();
        }
        if (locations != null) {
            for (int i = 0; i < locations.length; i++) {
                if (!NdRMAUtil.isExcludedPath(nd, locations[i])) {
                    NdPromItem item;
                    // The lock is taken per entry rather than across the loop. One failed lookup
                    // aborts the whole list.
                    project.acquireLock();
                    try
                    {
                        item = (NdPromItem) project.lookupEntry(locations[i]);
                    }
                    catch (NdRomException e)
                    {
                        throw new NdRMAException(e);
                    }
                    finally
                    {
                        project.releaseLock();
                    }
                    systemQueryTemplates.addElement(item);
                }
            }
        }
        return systemQueryTemplates;
    }

    /**
     * Copies an existing item into the query directory. Content type 3 is cloned and type 2 is
     * instantiated from its template; anything else is an internal error. Returns the new item's
     * location and records its folder as the session's current directory.
     */
    private static String copyItemToQueryDirectory(String itemPath, NdHttpSession nd) throws NdRMAException {
        NdPromItem item = (NdPromItem)lookupProjectEntry(nd, itemPath);

        NdRomSchemaManager schemaManager = getConnectionContext(nd).getSchemaManager();
        NdRomSchemaSupport schemaSupport = new NdRomSchemaSupport(schemaManager);
        int contentType = schemaSupport.getContentType(item);
        int subType = schemaSupport.getSubType(item);

        String newQueryPath;
        try
        {
            NdPromItemContent content = item.getItemContent();
            NdPromInstance instance;
            if (contentType == 3) {
                instance = (NdPromInstance)((NdInstantiationElement)content).clone();
            }
            else if (contentType == 2) {
                instance = generateInstance((NdPromTemplate)content);
            }
            else {
                throw NdBaseObject.internalError("Unexpected content type: " + contentType);
            }

            NdPromProject project = getCurrentProject(nd);

            String newName = item.getDisplayName();
            // Passing true lets the query directory be created and saved when none is found.
            NdLocation locQueryDirectory = getQueryDirectoryLocation(nd, project, true);
            String candidatePath;
            try
            {
                candidatePath = locQueryDirectory.appendExternalComponent(newName).toString();
            }
            catch (NdRepositoryException e)
            {
                throw new NdRMAException(e);
            }
            // The unique path is used only for its short name, so the stored instance name and the
            // new entry agree.
            String uniquePath = makeUniqueNameInProject(candidatePath, project);

            String uniqueName = getEntryShortName(uniquePath);
            instance.setName(uniqueName);

            NdPromItem newItemToBeStored = schemaManager.lookupSchemaElement(54, subType, 3, 2).getItemFactory().newItem(instance, project);

            // The folder comes from the candidate path, not from the unique path.
            String folderPath = getEntryFolderPath(candidatePath);
            NdPromDirectory dir = (NdPromDirectory)lookupProjectEntry(nd, folderPath);
            dir.addItem(newItemToBeStored);
            NdLocation newLocation = newItemToBeStored.getLocation();
            newQueryPath = newLocation.toString();

            nd.setAttribute("com.quarilix.session.currentDirectoryPath", folderPath);
        }
        catch (NdRomException nre) {
            throw new NdRMAException(nre);
        }
        return newQueryPath;
    }

    /**
     * Finds the project's query directory by display name. The first match that fails
     * isEntryAccessible is returned at once. If none is returned, and a match was seen or the
     * project is not editable, the first non-system directory failing isEntryAccessible is used
     * instead. Otherwise the directory is created and saved when acquireExclusiveRead is true, or
     * an unsaved location "/<name>" is returned when it is false. The result may be null when no
     * directory qualifies.
     */
    private static NdLocation getQueryDirectoryLocation(NdHttpSession nd, NdPromProject project, boolean acquireExclusiveRead) throws NdRMAException {
        NdPromDirectory qDir = null;
        NdLocation locDir = null;
        boolean atLeastOneDirNotHidden = true;
        try
        {
            NdPromDirectory[] dirs;
            String dirName = getDefaultQueryDirectoryName(project);

            // The lock guards only the reading of the directory list; the scan and any creation
            // run without it.
            project.acquireLock();
            try
            {
                dirs = project.getAllNonSystemDirectories();
            }
            finally
            {
                project.releaseLock();
            }

            for (int i = 0; i < dirs.length; i++) {
                NdPromDirectory dir = dirs[i];
                String displayName = dir.getDisplayName();
                if (displayName.equals(dirName)) {
                    if (!isEntryAccessible(nd, dir)) {
                        qDir = dir;
                        break;
                    }
                    atLeastOneDirNotHidden = false;
                }
            }
            if (qDir == null) {
                if (atLeastOneDirNotHidden) {
                    atLeastOneDirNotHidden = isProjectEditable(nd, project);
                }
                if (atLeastOneDirNotHidden) {
                    if (acquireExclusiveRead) {
                        NdRomDirectory newDir = ((NdRomMutableDirectory)project.getRomRoot()).createDirectory(dirName, true);
                        ((NdRomMutableDirectory)newDir).setDisplayName(dirName);
                        qDir = project.addDirectory(newDir.getLocation());
                        project.save();
                    }
                    else {
                        locDir = NdLocationFactory.createLocation("/" + dirName);
                    }
                }
                else if (dirs.length > 0) {
                    for (int i = 0; i < dirs.length; i++) {
                        NdPromDirectory dir = dirs[i];
                        if (!isEntryAccessible(nd, dir)) {
                            qDir = dir;
                            break;
                        }
                    }
                }
            }
            if (qDir != null) {
                locDir = qDir.getLocation();
            }
        }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }
        return locDir;
    }

    /**
     * For a project named "Sales" this gives "Sales - queries". getQueryDirectoryLocation finds
     * the directory by this name, so a renamed project no longer matches its old directory.
     */
    public static String getDefaultQueryDirectoryName(NdPromProject project) throws NdRMAException {
        String dirName;
        try
        {
            dirName = project.getDisplayName() + " - queries";
        }
        catch (NdRomException e)
        {
            throw new NdRMAException(e);
        }
        return dirName;
    }

    /**
     * Maps the view's root instance to an archive type: base template gives "default", subtype 41
     * gives "Verification" and subtype 42 gives "Comparison". Any other item throws, with a
     * message saying whether it is a query at all.
     */
    private static String getQueryTypeName(NdHttpSession nd, String viewId) throws NdRMAException {
        String queryType;
        NdPromInstance instance = (NdPromInstance)nd.getAttribute("com.quarilix.session.rootInstance" + viewId);
        NdPromItem item = instance.getItem();
        if (NdRMAUtil.isBaseTemplate(item)) {
            queryType = "default";
        }
        else if (NdRMAUtil.isTemplateSubType41(item)) {
            queryType = "Verification";
        }
        else if (NdRMAUtil.isTemplateSubType42(item)) {
            queryType = "Comparison";
        }
        else if (!isCurrentInstanceAnyQuery(nd, viewId)) {
            throw new NdRMAException(NdStrings.getString("CurrentInstanceIsNotQuery"));
        }
        else {
            throw new NdRMAException(NdStrings.getString("UnexpectedQuerySubType"));
        }
        return queryType;
    }

    /**
     * Only a value that NdRMAUtil.isTrue accepts counts; a missing attribute gives false.
     */
    public static boolean currentInstanceIsUnsavedQuery(NdHttpSession nd) {
        boolean isTrue = false;
        String isUnsaved = (String)nd.getAttribute("com.quarilix.session.isUnsavedQueryInstance");
        if (NdRMAUtil.isTrue(isUnsaved)) {
            isTrue = true;
        }
        return isTrue;
    }

    /**
     * An empty array still counts as available; only a missing attribute gives false.
     */
    public static boolean isQueryResultItemsAvailable(NdHttpSession nd, String viewId) {
        boolean resultsAvailable = false;
        Object o = nd.getAttribute("com.quarilix.session.queryResultItems" + viewId);
        NdRomQueryResultItem[] queryItems = (NdRomQueryResultItem[])o;
        if (queryItems != null) {
            resultsAvailable = true;
        }
        return resultsAvailable;
    }

    public static boolean hasQueryErrorMessages(NdHttpSession nd, String viewId) {
        boolean hasErrors = false;
        NdStringDictionary errorNodes = (NdStringDictionary)nd.getAttribute("com.quarilix.session.queryErrorNodes" + viewId);
        if ((errorNodes != null) && (errorNodes.size() > 0)) {
            hasErrors = true;
        }
        return hasErrors;
    }

    /**
     * Replaces the archived results for path under the view's query type. An empty result removes
     * the entry instead of storing it. If this type was the most recently used one, the marker
     * moves to the first non-empty archive in the order default, Verification, Comparison, or is
     * removed. The archive is written back at the end because the getters return a new, unstored
     * Hashtable when none exists yet.
     */
    private static void applyQueryResultItems(NdHttpSession nd, NdRomQueryResultItem[] queryItems, String path, String viewId) throws NdRMAException {
        String queryTypeName = getQueryTypeName(nd, viewId);
        Hashtable queryResultItemsArchive;
        if (queryTypeName.equals("Verification")) {
            queryResultItemsArchive = getVerificationQueryResultItemsArchive(nd);
        }
        else if (queryTypeName.equals("Comparison")) {
            queryResultItemsArchive = getDiffQueryResultItemsArchive(nd);
        }
        else {
            queryResultItemsArchive = getSearchQueryResultItemsArchive(nd);
        }
        if (queryResultItemsArchive.containsKey(path)) {
            queryResultItemsArchive.remove(path);
        }
        if (queryItems.length > 0) {
            queryResultItemsArchive.put(path, queryItems);
            nd.setAttribute("com.quarilix.session.mruQueryType", queryTypeName);
        }
        else {
            boolean matchesMRUQueryType = queryTypeName.equals((String)nd.getAttribute("com.quarilix.session.mruQueryType"));
            if (matchesMRUQueryType) {
                String newMRUType = null;
                if (getSearchQueryResultItemsArchive(nd).size() > 0) {
                    newMRUType = "default";
                }
                else if (getVerificationQueryResultItemsArchive(nd).size() > 0) {
                    newMRUType = "Verification";
                }
                else if (getDiffQueryResultItemsArchive(nd).size() > 0) {
                    newMRUType = "Comparison";
                }
                if (newMRUType != null) {
                    nd.setAttribute("com.quarilix.session.mruQueryType", newMRUType);
                }
                else {
                    nd.removeAttribute("com.quarilix.session.mruQueryType");
                }
            }
        }
        nd.setAttribute("com.quarilix.session.queryResultItemsArchive" + queryTypeName, queryResultItemsArchive);
    }

    /**
     * Same archive as getSearchQueryResultItemsArchive.
     */
    public static Hashtable getQueryResultItemsArchive(NdHttpSession nd) {
        return getSearchQueryResultItemsArchive(nd);
    }

    /**
     * Never returns null; a new Hashtable created here is not stored until applyQueryResultItems
     * writes it back.
     */
    public static Hashtable getSearchQueryResultItemsArchive(NdHttpSession nd) {
        Hashtable queryResultItemsArchive = (Hashtable)nd.getAttribute("com.quarilix.session.queryResultItemsArchivedefault");
        if (queryResultItemsArchive == null) {
            queryResultItemsArchive = new Hashtable();
        }
        return queryResultItemsArchive;
    }

    public static Hashtable getVerificationQueryResultItemsArchive(NdHttpSession nd) {
        Hashtable queryResultItemsArchive = (Hashtable)nd.getAttribute("com.quarilix.session.queryResultItemsArchiveVerification");
        if (queryResultItemsArchive == null) {
            queryResultItemsArchive = new Hashtable();
        }
        return queryResultItemsArchive;
    }

    /**
     * Type 2 depends on the side: TARGET1 gets the deletion color and TARGET2 the addition color.
     * Type 0 gets addition, 1 deletion and 3 modification. -1, other types, or type 2 with another
     * target give "", as does an unconfigured color.
     */
    public static String getVisualDiffColorByDiffType(NdPageContext pageContext, int diffType, String target) {
        String visualDiffColor = null;
        if (diffType != -1) {
            if ((diffType == 2) && ("TARGET1".equals(target))) {
                visualDiffColor = getVisualDiffDeletionColor(pageContext);
            }
            else if ((diffType == 2) && ("TARGET2".equals(target))) {
                visualDiffColor = getVisualDiffAdditionColor(pageContext);
            }
            else if (diffType == 0) {
                visualDiffColor = getVisualDiffAdditionColor(pageContext);
            }
            else if (diffType == 1) {
                visualDiffColor = getVisualDiffDeletionColor(pageContext);
            }
            else if (diffType == 3) {
                visualDiffColor = getVisualDiffModificationColor(pageContext);
            }
        }
        if (visualDiffColor == null) {
            visualDiffColor = "";
        }
        return visualDiffColor;
    }

    public static String getVisualDiffAdditionColor(NdPageContext pageContext) {
        String addColor = getVisualDiffColor(pageContext, "iwag.diffquery.color.add.background.web");
        return addColor;
    }

    public static String getVisualDiffDeletionColor(NdPageContext pageContext) {
        String deleteColor = getVisualDiffColor(pageContext, "iwag.diffquery.color.delete.background.web");
        return deleteColor;
    }

    public static String getVisualDiffModificationColor(NdPageContext pageContext) {
        String changeColor = getVisualDiffColor(pageContext, "iwag.diffquery.color.change.background.web");
        return changeColor;
    }

    /**
     * A session value accepted by isValueSignificant overrides the application init parameter. For
     * example, the add color falls back to
     * "com.quarilix.rma.iwag.diffquery.color.add.background.web".
     */
    private static String getVisualDiffColor(NdPageContext pageContext, String colorTypeUrlStr) {
        String colorVal = (String)pageContext.getSession().getAttribute(colorTypeUrlStr);
        if (!isValueSignificant(colorVal)) {
            colorVal = pageContext.getApplication().getInitParameter("com.quarilix.rma." + colorTypeUrlStr);
        }
        return colorVal;
    }

    public static Hashtable getDiffQueryResultItemsArchive(NdHttpSession nd) {
        Hashtable queryResultItemsArchive = (Hashtable)nd.getAttribute("com.quarilix.session.queryResultItemsArchiveComparison");
        if (queryResultItemsArchive == null) {
            queryResultItemsArchive = new Hashtable();
        }
        return queryResultItemsArchive;
    }

    /**
     * Searches the default, Verification, then Comparison archive and returns the first hit, or
     * null when none has the path.
     */
    public static NdRomQueryResultItem[] getQueryResultItemsFromArchive(NdHttpSession nd, String path) {
        NdRomQueryResultItem[] queryItems = getQueryResultItemsFromArchive(nd, path, "default");
        if (queryItems == null) {
            queryItems = getQueryResultItemsFromArchive(nd, path, "Verification");
        }
        if (queryItems == null) {
            queryItems = getQueryResultItemsFromArchive(nd, path, "Comparison");
        }
        return queryItems;
    }

    public static NdRomQueryResultItem[] getQueryResultItemsFromArchive(NdHttpSession nd, String path, String forQueryType) {
        Hashtable queryResultItemsArchive;
        NdRomQueryResultItem[] queryItems = null;
        queryResultItemsArchive = (Hashtable)nd.getAttribute("com.quarilix.session.queryResultItemsArchive" + forQueryType);
        if (queryResultItemsArchive != null) {
            if (queryResultItemsArchive.containsKey(path)) {
                queryItems = (NdRomQueryResultItem[])queryResultItemsArchive.get(path);
            }
        }
        return queryItems;
    }

    /**
     * Clears the path from all three archives; missing archives or keys are ignored.
     */
    public static void removeQueryResultItemsFromArchive(NdHttpSession nd, String path) {
        removeQueryResultItemsFromArchive(nd, path, "default");
        removeQueryResultItemsFromArchive(nd, path, "Verification");
        removeQueryResultItemsFromArchive(nd, path, "Comparison");
    }

    public static void removeQueryResultItemsFromArchive(NdHttpSession nd, String path, String forQueryType) {
        Hashtable queryResultItemsArchive = (Hashtable)nd.getAttribute("com.quarilix.session.queryResultItemsArchive" + forQueryType);
        if (queryResultItemsArchive != null) {
            if (queryResultItemsArchive.containsKey(path)) {
                queryResultItemsArchive.remove(path);
            }
        }
    }

    public static void openQueryResultItem(NdHttpSession nd, String instancePath, String itemShortName, String instanceLabel, String viewId, String itemPath) throws NdRMAException {
        openQueryResultItem(nd, instancePath, itemShortName, instanceLabel, viewId, itemPath, "");
    }

    /**
     * In an implicitly versioned repository, this first undoes any checkout the user holds on
     * three instances: the current root instance, the opposite view's root instance (or "/" when
     * there is none), and the pending instance to open unless it equals the current root.
     */
    public static void openQueryResultItem(NdHttpSession nd, String instancePath, String itemShortName, String instanceLabel, String viewId, String itemPath, String itemType) throws NdRMAException {
        boolean isXMLDB = isImplicitlyVersionedRepository(nd);

        if (isXMLDB) {
            // rootInstancePath must be present here, since equals is called on it below.
            String rootInstancePath = (String)nd.getAttribute("com.quarilix.session.rootInstanceName" + viewId);
            undoCheckOutIfHeldByUser(lookupProjectEntry(nd, rootInstancePath));

            String oppositeViewId = NdRMAUtil.getOppositeViewId(viewId);
            String oppositeInstancePath = (String)nd.getAttribute("com.quarilix.session.rootInstanceName" + oppositeViewId);
            // Fall back to the root when the opposite view has no instance
            if (oppositeInstancePath == null) {
                oppositeInstancePath = "/";
            }
            undoCheckOutIfHeldByUser(lookupProjectEntry(nd, oppositeInstancePath));

            String nextInstancePath = (String)nd.getAttribute("com.quarilix.session.rootInstanceToOpenName");
            if (!rootInstancePath.equals(nextInstancePath)) {
                undoCheckOutIfHeldByUser(lookupProjectEntry(nd, nextInstancePath));
            }
        }
        // Both views are cleared, so the result always opens in viewA, whatever viewId was passed.
        removeFullSessionAttributesForView(nd, "viewA");
        removeFullSessionAttributesForView(nd, "viewB");
        nd.setAttribute("com.quarilix.session.openReadOnly", "read-only");
        setRootInstance(nd, instancePath, instanceLabel, itemPath, "viewA");
        if (NdGenericRMASupport.isValueSignificant(itemShortName)) {
            setSubInstance(nd, itemShortName, itemType, "viewA");
        }
    }

    private static NdPromInstance generateInstance(NdPromTemplate itemContent) throws NdRMAException {
        NdPromInstance instance;
        try
        {
            // Template errors and default-value errors both surface as NdRMAException.
            instance = (NdPromInstance)itemContent.generateInstantiation(true, true);
        }
        catch (NdTemplateException e)
        {
            throw new NdRMAException(e);
        }
        catch (NdDefaultValueException e)
        {
            throw new NdRMAException(e);
        }
        return instance;
    }

    /**
     * runQueryInstance acquires the same project lock again while this one is still held.
     */
    private static NdRomQueryResultSet executeQuery(NdHttpSession nd, String queryType) throws NdRMAException {
        NdPromProject project = getCurrentProject(nd);
        NdRomQueryManager queryManager = getQueryManager(nd);
        NdLocation queryLocation = NdLocationFactory.createLocation(queryType);

        project.acquireLock();
        NdRomQuerySession querySession;
        NdRomQueryResultSet resultSet;
        try
        {
            NdPromInstance queryInstance = queryManager.lookupQueryInstance(project, queryLocation);
            if (queryInstance == null) {
                // the query instance no longer exists
                throw new NdRMAException(NdStrings.getString("QueryInstanceDeleted"));
            }
            if (NdRMAUtil.isTemplateSubType42(queryInstance.getItem())) {
                querySession = runQueryInstance(nd, queryInstance);
            }
            else {
                querySession = runQueryInstance(nd, queryInstance);
            }
            resultSet = querySession.getResultSet();
        }
        catch (NdRomQueryException nrqe)
        {
            throw new NdRMAException(nrqe);
        }
        finally
        {
            project.releaseLock();
        }
        return resultSet;
    }

    /**
     * Runs the query in a fresh context for the current project with execution type 0. The query
     * manager cache is cleared after the query is created and before it runs.
     */
    private static NdRomQuerySession runQueryInstance(NdHttpSession nd, NdPromInstance queryInstance) throws NdRMAException {
        NdPromProject project = getCurrentProject(nd);
        NdRomQueryManager queryManager = getQueryManager(nd);
        NdRomQueryContext queryContext = new NdPromDefaultQueryContext(queryManager, null, project);

        queryContext.setExecutionType(0);

        NdRomQuerySession querySession;
        project.acquireLock();
        try
        {
            NdRomQuery query = queryManager.createQuery(queryInstance);
            NdPromQueryUtil.clearQueryManagerCache(queryManager);
            querySession = query.execute(queryContext);
        }
        catch (NdRomQueryException nrqe)
        {
            throw new NdRMAException(nrqe);
        }
        finally
        {
            project.releaseLock();
        }
        return querySession;
    }

    /**
     * Slot 0 holds "target1" and slot 1 holds "target2"; either is null when no structured element
     * has that display name.
     */
    private static NdPromDiffQueryTargetConfig[] getDiffQueryTargetConfigs(NdPromInstance diffInstance) throws NdRMAException {
        NdPromDiffQueryTargetConfig[] diffConfigs = new NdPromDiffQueryTargetConfig[2];

        NdPromDiffQueryConfig config = buildDiffQueryConfig(diffInstance);

        diffConfigs[0] = getDiffQueryTargetConfig(config, diffInstance, "target1");
        diffConfigs[1] = getDiffQueryTargetConfig(config, diffInstance, "target2");
        return diffConfigs;
    }

    public static NdPromDiffQueryTargetConfig getDiffQueryTargetConfig(NdPromInstance diffInstance, String targetName) throws NdRMAException {
        return getDiffQueryTargetConfig(null, diffInstance, targetName);
    }

    /**
     * Scans the top-level elements for structured instances whose display name equals targetName;
     * if several match, the last one wins. A connection named with the
     * CURRENT_REPOSITORY_CONNECTION prefix is replaced by the diff instance's project connection
     * when a project exists. diffConfig may be null, as the shorter overload passes.
     */
    public static NdPromDiffQueryTargetConfig getDiffQueryTargetConfig(NdPromDiffQueryConfig diffConfig, NdPromInstance diffInstance, String targetName) throws NdRMAException {
        NdPromDiffQueryTargetConfig config = null;
        try
        {
            NdInstantiationElement[] elements = diffInstance.getElements();
            for (int i = 0; i < elements.length; i++) {
                NdInstantiationElement element = elements[i];
                if (element instanceof NdStructuredInstance) {
                    if (element.getDisplayName().equals(targetName)) {
                        config = new NdPromDiffQueryTargetConfig();
                        NdRepositoryConnection repositoryConnection = config.initializePromDiffQueryTargetConfig(diffConfig, element);
                        String connName = repositoryConnection.getName();
                        if ((connName != null) && (connName.startsWith(NdRepositoryConnectionInstanceProvider.CURRENT_REPOSITORY_CONNECTION))) {
                            NdPromProject project = diffInstance.getProject();
                            if (project != null) {
                                repositoryConnection = project.getRomConnectionContext().getRepositoryConnection();
                            }
                        }
                        // The connection must be an NdWorkspaceConnection, or the cast throws
                        // ClassCastException.
                        config.setConnection((NdWorkspaceConnection)repositoryConnection);
                    }
                }
            }
        }
        catch (NdRepositoryException nre)
        {
            throw new NdRMAException(nre);
        }
        catch (NdRomConfigException nrce)
        {
            throw new NdRMAException(nrce);
        }
        return config;
    }

	public static NdPromDiffQueryTargetConfig []	getDiffQueryTargetConfigsForCurrentQuery(NdHttpSession session) throws NdRMAException
	{
		// The query is located through the session's rootInstanceToOpenName.
		String queryLocation = (String) session.getAttribute("com.quarilix.session.rootInstanceToOpenName");
		NdPromProject	currProject = getCurrentProject(session);
		NdRomQueryManager	queryMgr = getQueryManager(session);
		NdLocation	queryInstantiationLocation = NdLocationFactory.createLocation(queryLocation);
		// Locked only after the session lookups and the location parse, so a failure there leaves
		// nothing to release. The lock covers both the query lookup and building the configs.
		currProject.acquireLock();
		try
		{
			NdPromInstance	queryInstantiation = queryMgr.lookupQueryInstance(currProject, queryInstantiationLocation);
			return getDiffQueryTargetConfigs(queryInstantiation);
		}
		catch(NdRomQueryException	e)
		{
			throw new NdRMAException(e);
		}
		finally
		{
			currProject.releaseLock();
		}
	}
	public static NdPromDiffQueryConfig	getDiffQueryComparisonOptionsForCurrentQuery(NdHttpSession session) throws NdRMAException
	{
		String queryLocation = (String) session.getAttribute("com.quarilix.session.rootInstanceToOpenName");
		NdPromProject	currProject = getCurrentProject(session);
		NdRomQueryManager	queryMgr = getQueryManager(session);
		NdLocation	queryInstantiationLocation = NdLocationFactory.createLocation(queryLocation);
		// Same locking order as the target config method above.
		currProject.acquireLock();
		try
		{
			NdPromInstance	queryInstantiation = queryMgr.lookupQueryInstance(currProject, queryInstantiationLocation);
			return buildDiffQueryConfig(queryInstantiation);
		}
		catch(NdRomQueryException	e)
		{
			throw new NdRMAException(e);
		}
		finally
		{
			currProject.releaseLock();
		}
	}
	private static NdPromDiffQueryConfig	buildDiffQueryConfig(NdPromInstance	queryInstantiation)
	{
		NdPromDiffQueryConfig	pConfig = new NdPromDiffQueryConfig();
		pConfig.initializePromDiffQueryConfig(queryInstantiation, true);
		return pConfig;
	}
	private static NdRomQueryResultItem	[]	buildQueryResultItems(NdHttpSession	session, NdRomQueryResultSet resultSet, String instanceNameSuffix)
		throws NdRMAException
	{
		Vector	uniqueQueryResultItems = new Vector();
		NdRomQueryResultItem []	queryResults = resultSet.getResults();
		for(int	queryResultsIdx=0; queryResultsIdx<queryResults.length; queryResultsIdx++)
		{
			Object	queryResultObj = queryResults[queryResultsIdx].getResultObject();
			if((queryResultObj instanceof NdPromTemplate) && !showTemplateFilesInQueryResults())
				continue;
			// The unwrapping steps run in this order so each one feeds the next: element to
			// instantiation, instantiation to item, item content to item, entity to item.
			if((queryResultObj instanceof NdInstantiationInstance) || (queryResultObj instanceof NdInstantiationList))
				queryResultObj = ((NdInstantiationElement) queryResultObj).getInstantiation();
			if(queryResultObj instanceof NdPromInstance)
				queryResultObj = ((NdPromInstance) queryResultObj).getItem();
			if(queryResultObj instanceof NdPromItemContent)
			{
				NdPromItemContent	itemContentObj = (NdPromItemContent) queryResultObj;
				//check for ghost queries
				if (itemContentObj.getItem() == null)
				{
					// A result whose content has no item is kept as it is and bypasses every
					// filter below.
					uniqueQueryResultItems.addElement(queryResults[queryResultsIdx]);
					continue;
				}

				queryResultObj = itemContentObj.getItem();
			}
			// Business classes and non-SRL properties are kept without any entry or authorization
			// check.
			if((queryResultObj instanceof BomClass) || ((queryResultObj instanceof NdPromProperty) && !((NdPromProperty) queryResultObj).isSrlProperty()))
			{
				uniqueQueryResultItems.addElement(queryResults[queryResultsIdx]);
				continue;
			}
			if(queryResultObj instanceof AbstractPromEntity)
			{
				AbstractPromEntity	entityObj;
				// An SRL property is judged by the item that holds its associated content.
				if((queryResultObj instanceof NdPromProperty) && ((NdPromProperty) queryResultObj).isSrlProperty())
					entityObj = ((NdPromProperty) queryResultObj).getAssociatedContent();
				else
					entityObj = (AbstractPromEntity) queryResultObj;
				queryResultObj = entityObj.findItem();
			}
			if(queryResultObj instanceof NdPromEntry)
			{
				NdPromEntry entry = (NdPromEntry) queryResultObj;
				// Entries for which isEntryAccessible returns true are dropped from the results.
				// The same test excludes directories elsewhere in this class.
				if(isEntryAccessible(session, entry))
					continue;
				String rootInstanceName = (String) session.getAttribute("com.quarilix.session.rootInstanceName" + 
					instanceNameSuffix);
				try
				{
					String entryLocationIgnoreCase = entry.getLocation().toString();
					// While an unsaved query is open, its own entry is dropped. The location match
					// ignores case.
					if(currentInstanceIsUnsavedQuery(session) && 
						entryLocationIgnoreCase.equalsIgnoreCase(rootInstanceName))
						continue;
					if(entry instanceof NdPromItem)
					{
						NdPromItem	itemObj = (NdPromItem) entry;
						boolean	authorizedToRead, authorizedToReadContent;
						authorizedToRead = entry.isOperationAuthorized(NdRomAuthorizationRequestFactory.newRomItemContentReadRequest(itemObj));
						authorizedToReadContent = entry.isOperationAuthorized(NdRomAuthorizationRequestFactory.newPromItemContentReadRequest(itemObj));
						// Both read permissions are required, and lacking either one drops the
						// item.
						if((!authorizedToRead) || (!authorizedToReadContent))
							continue;
					}
				}
				catch(NdRomException e)
				{
					throw new NdRMAException(e);
				}
			}
			// The original result item is kept, not the unwrapped object, and the input order is
			// preserved.
			uniqueQueryResultItems.addElement(queryResults[queryResultsIdx]);
		}
		// The array is sized to the kept count, so a fully filtered result set gives an empty
		// array, never null.
		queryResults = new NdRomQueryResultItem[uniqueQueryResultItems.size()];
		for(int i=0; i<queryResults.length; i++)
			queryResults[i] = (NdRomQueryResultItem) uniqueQueryResultItems.elementAt(i);
		return queryResults;
	}
	/**
	 * True when an entry exists at the same absolute location in the system project. Failures
	 * while reading the project or location are rethrown, but a failed lookup gives false.
	 */
	public static boolean isSystemProjectFile(NdPromEntry	entry) throws NdRMAException
	{
		NdPromProject	system, currentProject;
		NdLocation	entryLocation;
		try
		{
			currentProject = entry.getProject();
			system = currentProject.getSystemProject();
			entryLocation = entry.getLocation();
		}
		catch(NdRomException	e)
		{
			throw new NdRMAException(e);
		}
		// Only the system project is locked, and only for the lookup.
		system.acquireLock();
		try
		{
			Object	sysEntry = system.lookupEntryByAbsoluteLocation(entryLocation);
			return sysEntry != null;
		}
		catch(NdRomException	e)
		{
			// a failed lookup counts as not being a system project file
		}
		finally
		{
			system.releaseLock();
		}
		return false;
	}
	public static void revert(NdHttpSession session, String instanceNameSuffix) throws NdRMAException
	{
		NdPromInstance	currInstantiation = (NdPromInstance) 
			session.getAttribute("com.quarilix.session.rootInstance" + instanceNameSuffix);
		revert(session, currInstantiation, instanceNameSuffix);
	}
	public static void revert(NdHttpSession session, NdPromInstance	currInstantiation, String instanceNameSuffix) throws NdRMAException
	{
		NdPromProject	currentProject = getCurrentProject(session);
		// Captured before locking so the locked block and the follow-up steps after it act on the
		// same decision.
		boolean isUnsavedQuery = currentInstanceIsUnsavedQuery(session);
		currentProject.acquireLock();
		try
		{
			// The project is read again under the lock. If the session switched projects
			// meanwhile, nothing is reverted, and the return also skips the check-out cancel and
			// the path check below.
			if(getCurrentProject(session) != currentProject)
				return;
			NdPromItem currItem = currInstantiation.getItem();
			try
			{
				String origRootInstantiationName = currItem.getLocation().toString();
				if(isUnsavedQuery)
					removeQueryItem(session, origRootInstantiationName, instanceNameSuffix);
				else
				{
					currItem.revert();
					removeHistoryEntriesForItem(session, currItem, instanceNameSuffix);
				}
				// Cleared for both saved and unsaved queries.
				setFileChangedFlag(session, instanceNameSuffix, STRING_FALSE);
			}
			catch(NdRomException	e)
			{
				throw new NdRMAException(e);
			}
		}
		finally
		{
			currentProject.releaseLock();
		}
		// Unsaved queries get no check-out cancel and no stored subinstance path check.
		if(!isUnsavedQuery)
		{
			String origRootInstantiationName = (String) session.getAttribute("com.quarilix.session.rootInstanceName" + instanceNameSuffix);
			try
			{
				// This runs after the project lock is released. Only the item revert itself is
				// done under the lock.
				handleCancelCheckOut(session, origRootInstantiationName, instanceNameSuffix);
			}
			catch(NdRMAException	e)
			{
				throw new NdRMAException(e);
			}
			if(!isSeparateStoredSubInstance(session, instanceNameSuffix))
			{
				NdPromInstance	rootInstantiation;
				String	subinstancePath;
				currentProject.acquireLock();
				try
				{
					rootInstantiation = loadInstantiation(session, origRootInstantiationName);
					subinstancePath = (String) session.getAttribute("com.quarilix.session.rootInstancePath" + instanceNameSuffix);
					// Only the lookup's exception matters here. An invalid stored path is reset to
					// "" so the view falls back to the root.
					rootInstantiation.safeLookup(subinstancePath);
				}
				catch(NdInvalidPathRuntimeException	e)
				{
					session.setAttribute("com.quarilix.session.rootInstancePath" + instanceNameSuffix, "");
				}
				finally
				{
					currentProject.releaseLock();
				}
			}
		}
	}
	public static NdPromDirectory [] getUserFolders(NdHttpSession session) throws NdRMAException
	{
		NdPromProject	currProject = getCurrentProject(session);
		Vector	userDirectories = new Vector();
		try
		{
			NdPromDirectory []   nonSystemDirs;
			currProject.acquireLock();
			try
			{
				nonSystemDirs = currProject.getAllNonSystemDirectories();
			}
			finally
			{
				// Only the directory listing is read under the lock. The walk below runs without
				// it.
				currProject.releaseLock();
			}
			for(int idx=0; idx < nonSystemDirs.length; idx++)
			{
				if(isEntryAccessible(session, nonSystemDirs[idx]))
					continue;
				NdPromDirectory []	containerFolders = collectVisibleDirectories(session, nonSystemDirs[idx]);
				// A null result stands for a hidden or container directory and adds nothing.
				if(containerFolders != null)
				{
					for(int j=0; j<containerFolders.length; j++)
						userDirectories.addElement(containerFolders[j]);
				}
			}
		}
		catch(NdRomException	e)
		{
			throw new NdRMAException(e);
		}
		NdPromDirectory	returnDirs[] = new NdPromDirectory[userDirectories.size()];
		userDirectories.copyInto(returnDirs);
		return returnDirs;
	}
	/**
	 * Returns null rather than an empty array when the directory is unreadable, carries a
	 * container storage name or may not be listed. Otherwise the directory itself comes first,
	 * followed by its visible descendants depth-first.
	 */
	private static NdPromDirectory []	collectVisibleDirectories(NdHttpSession	session, NdPromDirectory promDirToContemplate) throws NdRMAException
	{
		Vector	visibleSubDirs = new Vector();
		try
		{
			// check container attribute
			NdRepositoryEntryAttribute []	attbs;
			try
			{
				attbs = promDirToContemplate.getEntryAttributes(new String[] {"containerInstanceStorageName"});
			}
			catch(NdPromAuthorizationException e)
			{
				// not allowed to see this directory
				return null;
			}
			// A directory with a container storage name is pruned together with its whole subtree.
			if((attbs.length != 0) && (attbs[0] != null) && (attbs[0].getAttbValue() != null))
				return null;
			// check list authorization
			if(!promDirToContemplate.isOperationAuthorized(
				NdRomAuthorizationRequestFactory.newPromProjectDirectoriesListRequest(promDirToContemplate.getProject())))
				return null;
			visibleSubDirs.addElement(promDirToContemplate);
			// Deleted entries are never descended into.
			NdRomEntry [] nonDeletedEntries = RepositoryEntryUtil.getAllEntries(promDirToContemplate, false);
			for(int	i=0; i<nonDeletedEntries.length; i++)
			{
				NdRomEntry currEntry = nonDeletedEntries[i];
				if(currEntry instanceof NdPromDirectory)
				{
					if(!isEntryAccessible(session, (NdPromEntry) currEntry))
					{
						NdPromDirectory []	returnedSubDirs =
							collectVisibleDirectories(session, (NdPromDirectory) currEntry);
						if(returnedSubDirs == null)
							continue;
						for(int	j=0; j<returnedSubDirs.length; j++)
						{
							if(isEntryAccessible(session, returnedSubDirs[j]))
								continue;							
							visibleSubDirs.addElement(returnedSubDirs[j]);
						}
					}
				}
			}
		}
		catch(NdRomException	e)
		{
			throw new NdRMAException(e);
		}
		NdPromDirectory	returnDirs[] = new NdPromDirectory[visibleSubDirs.size()];
		visibleSubDirs.copyInto(returnDirs);
		return returnDirs;
	}
	public static boolean	isSeparateStoredSubInstance(NdHttpSession	session, String instanceNameSuffix)
	{
		String rootInstanceToOpenName = (String) session.getAttribute("com.quarilix.session.rootInstanceToOpenName");
		String rootInstanceName = (String) session.getAttribute("com.quarilix.session.rootInstanceName" + instanceNameSuffix);
		// A null root name counts as not separate, and the comparison is case-sensitive. For
		// example, root "rules/a" with "rules" opened gives true.
		return (rootInstanceName != null) && !rootInstanceName.equals(rootInstanceToOpenName);
	}
	public static boolean	isSeparateStoredSubInstance(NdPromEntry	entry) throws NdRMAException
	{
		if(entry != null)
		{
			NdRomEntry	romEntry = entry.getRomEntry();
			// Virtual workspace entries are never read for the attribute and always give false.
			if((romEntry == null) || !romEntry.getWorkspaceEntry().isVirtual())
			{
				NdRepositoryEntryAttribute []	attbs; 
				try
				{
					attbs = entry.getEntryAttributes(new String [] {"isSeparateStoredSubInstance"});
				}
				catch(NdPromAuthorizationException e)
				{
					// not allowed to see this instantiation, so it isn't a separate subinstance
					return false;
				} 
				catch(NdRomException e) 
				{
					throw new NdRMAException(e);
				}
				// Exactly one attribute must come back, with a value that NdRMAUtil.isTrue
				// accepts.
				if((attbs.length == 1) && (attbs[0] != null) && NdRMAUtil.isTrue(attbs[0].getAttbValue()))
					return true;
			}
		}
		return false;
	}
	public static void	setCurrentException(NdHttpSession	session, Exception	e)
	{
		Exception	translatedException = e;
		NdRMAPromContext	promContext = (NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		// An exception that is already a RemoteException is stored unchanged, and so is every
		// exception for a context that is not a dynamic proxy. The wrapper keeps the original as
		// its cause.
		if((promContext instanceof NdDynamicProxy) && !(e instanceof RemoteException))
			translatedException = new RemoteException(e.getMessage(), e); // wrap for the dynamic proxy
		promContext.setAttribute(session, "com.quarilix.session.currentException", translatedException);
	}
	public static void	setSeparatelyStoredSubinstanceAsRoot(NdPageContext pageContext, String subinstancePath, String viewNameSuffix)
		throws NdRMAException
	{
		setRootInstanceForView(pageContext, subinstancePath, viewNameSuffix, false);
	}
	/**
	 * Makes the displayed subinstance the root of the view and, when the other view
	 * edits the same instance, does the same for that view once.
	 */
	private static void setRootInstanceForView(NdPageContext currentPageContext, String subinstancePath, String viewNameSuffix, boolean calledFromOppositeView)
		throws NdRMAException
	{
		boolean	currIsShared = false;
		NdInstantiationSourceInfo	sourceInfo = null;
		NdRepositoryInstantiationInfo	instantiationInfo = null;
		NdHttpSession session = currentPageContext.getSession();
		// Decided up front, so the opposite view is still handled when this view's display node is
		// missing.
		boolean	calledFromBothViews = isOtherViewEditingSameInstance(session, viewNameSuffix);
		NdAbstractInstanceNode	instance = getDisplayNode(currentPageContext, subinstancePath);
		if(instance != null)
		{
			sourceInfo = (NdInstantiationSourceInfo) instance.getSourceInfo();
			// currIsShared is never changed, so the info is always built as not shared.
			instantiationInfo = new NdRepositoryInstantiationInfo(session, getCurrentProject(session), sourceInfo, currIsShared);
		}
		// Without a location, this view's current root is left as it is.
		if((sourceInfo != null) && (instantiationInfo != null) && (instantiationInfo.location != null))
			setNewRootItem(viewNameSuffix, instantiationInfo, sourceInfo.getVersionId(), session, subinstancePath);
		// calledFromOppositeView limits the recursion to one hop. The opposite view is updated
		// with its own stored path and never calls back.
		if(calledFromBothViews && !calledFromOppositeView)
		{
			String	oppositeViewNameSuffix = NdRMAUtil.getOppositeViewId(viewNameSuffix);
			setRootInstanceForView(	currentPageContext, 
									(String) session.getAttribute("com.quarilix.session.rootInstancePath" + oppositeViewNameSuffix), 
									oppositeViewNameSuffix, 
									true);
		}
	}
	public static void	setSubinstanceForCurrentRoot(NdHttpSession	session, String	newRootInstancePathString, String viewNameSuffix)
		throws NdRMAException
	{
		NdIInstantiation	currRootInstantiation = (NdIInstantiation) session.getAttribute("com.quarilix.session.rootInstance" + viewNameSuffix);
		if(currRootInstantiation == null)
			return; // nothing to do if there isn't a current root
		NdRMAPromContext	rmaPromContext = (NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		try
		{
			rmaPromContext.setSubinstanceForCurrentRoot(session, currRootInstantiation, newRootInstancePathString, viewNameSuffix);
		}
		catch(RemoteException	e)
		{
			// Converted so that callers only ever see NdRMAException.
			throw convertRemoteExceptionToRMAException(e);
		}
	}
	public static void	setSubInstance(NdHttpSession session, String subinstancePath, String instanceNameSuffix) throws NdRMAException
	{
		NdIInstantiation	currRootInstantiation = (NdIInstantiation) session.getAttribute("com.quarilix.session.rootInstance" + instanceNameSuffix);
		if(currRootInstantiation == null)
			return; // nothing to do if there isn't a current root
		NdRMAPromContext	rmaPromContext = (NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		try
		{
			rmaPromContext.setSubInstance(session, currRootInstantiation, subinstancePath, instanceNameSuffix);
		}
		catch(RemoteException	e)
		{
			throw convertRemoteExceptionToRMAException(e);
		}
	}
	public static void setSubInstance(NdHttpSession session, String storedInstancePath, String subinstancePath, String instanceNameSuffix)
		throws NdRMAException
	{
		NdIInstantiation	currRootInstantiation = (NdIInstantiation) session.getAttribute("com.quarilix.session.rootInstance" + instanceNameSuffix);
		if(currRootInstantiation == null)
			return; // nothing to do if there isn't a current root
		NdRMAPromContext	rmaPromContext = (NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		try
		{
			rmaPromContext.setSubInstance(session, currRootInstantiation, storedInstancePath, subinstancePath, instanceNameSuffix);
		}
		catch(RemoteException remExc)
		{
			throw convertRemoteExceptionToRMAException(remExc);
		}
	}
	public static boolean	isAbsolutePath(String file)
	{
		// Follows the platform's rules: "/rules" is absolute on Unix but not on Windows, where a
		// drive or UNC prefix is needed.
		return new File(file).isAbsolute();
	}
	/**
	* Determine whether or not current instance is an external
	* subinstance.
	*/
	public static boolean isCurrentInstanceExternalSubInstance(NdHttpSession session, String instanceNameSuffix) throws NdRMAException
	{
		String  currInstanceName = (String) session.getAttribute("com.quarilix.session.rootInstanceName" + instanceNameSuffix);
		if (!NdRMAUtil.isNotBlank(currInstanceName))
			return false;
		// Backslashes become slashes before the lookup, so "a\b" and "a/b" find the same entry.
		currInstanceName = currInstanceName.replace ('\\', '/');
		// get the entry info...
		NdPromEntry promEntry = lookupProjectEntry (session, currInstanceName);
		if ( promEntry != null)
		{
			// The entry only has to exist. The answer itself comes from the session's stored
			// names.
			return isSeparateStoredSubInstance (session, instanceNameSuffix);
		}
		return false;
	}
	public static boolean	determineIfTOCNeedsRefresh(NdPageContext currentPageContext, String rootInstanceName, String tocParameter)
	{
		NdBaseObject.use(rootInstanceName);
		NdHttpRequest request = currentPageContext.getRequest();
		NdHttpSession session = currentPageContext.getSession();

		String	refreshTOCParameter = getParameterValue(currentPageContext, "REFRESH_TOC");
		String	refreshTOCAttribute = (String) session.getAttribute("com.quarilix.session.refreshTOC");
		// An explicit REFRESH_TOC parameter or session flag overrides every request-based rule
		// below.
		if((refreshTOCParameter == null) && (refreshTOCAttribute == null))
		{
			// without an UpdateParams parameter the TOC is refreshed
			String	updateParamsParam = getParameterValue(currentPageContext, "UpdateParams");

			// Without UpdateParams the TOC is always refreshed, since both branches return true.
			if(updateParamsParam == null)
			{
				if(NdRMAUtil.isNotBlank(tocParameter))
					return true;
				else
					return true;
			}
			else if(NdRMAUtil.isTrue(updateParamsParam))
			{
				// we're responding to a real parameter submission...
				// look at the parameters we received...
				for(Enumeration	paramList=request.getParameterNames(); paramList.hasMoreElements();)
				{
					// Names are compared by the part before the first underscore, so "SetValue_12"
					// gives "SetValue". Names without an underscore are skipped.
					String	currParamName = getPrefixBeforeUnderscore((String) paramList.nextElement());
					if(currParamName == null)
						continue;
					// only want to refresh TOC if structure changing...
					if(currParamName.equals("SetValue"))
						return true;
					else if(currParamName.equals("SetInstance"))
						return true;
				}
			}
			// A request whose UpdateParams is not true, or that changes no structure, reaches
			// these button checks. They run in this fixed order and the first non-blank button
			// decides, so a request with both Edit and Delete gives false.
			if(NdRMAUtil.isNotBlank(getParameterValue(currentPageContext, "Edit")))
				return false;
			if(NdRMAUtil.isNotBlank(getParameterValue(currentPageContext, "CancelEdit")))
				return false;
			if(NdRMAUtil.isNotBlank(getParameterValue(currentPageContext, "CheckOutInstance")))
				return false;
			if(NdRMAUtil.isNotBlank(getParameterValue(currentPageContext, "CancelCheckOutInstance")))
				return true;
			if(NdRMAUtil.isNotBlank(getParameterValue(currentPageContext, "CheckInInstance")))
				return true;
			if(NdRMAUtil.isNotBlank(getParameterValue(currentPageContext, "Query")))
				return true;
			if(NdRMAUtil.isNotBlank(getParameterValue(currentPageContext, "Delete") ))
				return true;
			// Hit checkin button
			if(NdRMAUtil.isNotBlank(getParameterValue(currentPageContext, "CheckIn") ))
				return false;
			// Hit checkout button
			if(NdRMAUtil.isNotBlank(getParameterValue(currentPageContext, "CheckOut") ))
				return false;
			// Hit cancel checkout button
			if(NdRMAUtil.isNotBlank(getParameterValue(currentPageContext, "CancelCheckOut") ))
				return true;
			String processValue = getParameterValue(currentPageContext, "Process");
			if(NdRMAUtil.isNotBlank(processValue))
			{
				// For example, "MoveUp_3" becomes "MoveUp". A value without an underscore means no
				// refresh.
				processValue = getPrefixBeforeUnderscore(processValue);
				if(processValue == null)
					return false;
				if(processValue.equals("AddValue"))
					return true;
				if(processValue.equals("AddInstance"))
					return true;
				if(processValue.equals("MoveDown"))
					return true;
				if(processValue.equals("MoveUp"))
					return true;
			}
			return false;
		}
		else
		{
			// The session flag is one-shot: it is consumed here whatever its value.
			session.removeAttribute("com.quarilix.session.refreshTOC");
			return (NdRMAUtil.isTrue(refreshTOCParameter) ||
					NdRMAUtil.isTrue(refreshTOCAttribute));
		}
	}
	/**
	 * Splits at the first underscore: "AddValue_a_b" gives "AddValue", "_x" gives "", and a string
	 * with no underscore gives null.
	 */
	private static String	getPrefixBeforeUnderscore(String	str)
	{
		int underscorePos = str.indexOf('_');
		if(underscorePos != -1)
			return str.substring(0, underscorePos);
		else
			return null;
	}
	public static boolean	determineIfTOCModFlagNeedsRemoval(NdPageContext	currentPageContext, String rootInstanceName, String tocParameter)
	{
		NdBaseObject.use(rootInstanceName);

		 // Only check-in requests can ask for removal, and then tocParameter alone decides.
		 String checkin = getParameterValue(currentPageContext, "CheckInInstance");
		 if(NdRMAUtil.isNotBlank(checkin))
		 	return NdRMAUtil.isTrue(tocParameter);

		String checkin2 = getParameterValue(currentPageContext, "CheckIn");
		 if(NdRMAUtil.isNotBlank(checkin2))
		 	return NdRMAUtil.isTrue(tocParameter);

		 return false;
	}


	/**
	 * Error entries are gathered in this order: edit errors, then the query request, then
	 * versioning actions. They all go into errorNodeOutput, and a later entry replaces an earlier
	 * one with the same key. A RemoteException from the edit step is converted and thrown before
	 * the query and versioning steps run.
	 */
	public static void processEditInstance(NdPageContext context, NdIInstantiation instantiation, String parameterName,
			String editField, String guidParameterName, String dataType, NdStringDictionary errorNodeOutput)
			throws NdRMAException {
		NdStringDictionary errorNodes;

		try {
			errorNodes = ((NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext"))
					.processEditInstance(context, instantiation, parameterName, editField,
							guidParameterName, dataType);
			// ValidationError is only added when editField is true and the edit itself produced
			// errors.
			if (NdRMAUtil.isTrue(editField) && !errorNodes.isEmpty())  {
				errorNodes.put("ValidationError",
						NdStrings.getString("UnableToSave"));
			}
			copyDictionaryEntries(errorNodes, errorNodeOutput);
		}
		catch (RemoteException e) {
			throw convertRemoteExceptionToRMAException(e);
		}

		processQueryRequest(context, parameterName);

		errorNodes = applyVersioningActions(context, parameterName);
		copyDictionaryEntries(errorNodes, errorNodeOutput);

		// The merged dictionary is published on the request as "errorNodes", including any entries
		// the caller passed in.
		context.getRequest().setAttribute("errorNodes",errorNodeOutput);
	}

	/**
	 * Runs the check-out, cancel-check-out and check-in requests in that fixed order, so one
	 * request can trigger several of them. The first NdRomException or NdRMAException stops the
	 * rest, and only that error is recorded, under "VersioningError". The Edit and CancelEdit
	 * flags are still applied afterwards.
	 */
	private static NdStringDictionary applyVersioningActions(NdPageContext context, String parameterName) throws NdRMAException {

		NdStringDictionary errorNodes = new NdStringDictionary();

		// Check out, cancel the checkout of, or check in the root instance if instructed.
		NdHttpSession session = context.getSession();
		NdPromProject project = getCurrentProject(session);

		// Only one thread performs versioning actions on the project at once.
		project.acquireLock();
		try {
			// Load the project again from the session and see if it has changed;
			// if so, this isn't the one to work with.
			if (getCurrentProject(session) != project) {
				// The session now holds a different project, so nothing is done and an empty
				// dictionary is returned. The finally block still releases the lock on the project
				// that was locked.
				return errorNodes;
			}

			boolean editValue = NdRMAUtil.isNotBlank(getParameterValue(context, "Edit"));
			boolean cancelEditValue = NdRMAUtil.isNotBlank(getParameterValue(context, "CancelEdit"));

			try {
				String checkOutInstanceName = getParameterValue(context, "CheckOutInstance");
				if (NdRMAUtil.isNotBlank(checkOutInstanceName)) {
	
					NdPromEntry entry = lookupProjectEntry(project, checkOutInstanceName);
	
					// If this user already holds the checkout, nothing is checked out, reloaded or
					// marked again.
					if (!NdRepositorySupport.isCheckedOutByThisUser(RepositoryEntryUtil.getLockInfo(entry))) {

						RepositoryEntryUtil.checkOutEntry(entry);

						// Now reload them so that they are editable.
						NdRMAUtil.setRootInstanceFromEntry(session, entry, parameterName);

						// Mark the instance as opened for edit so included views will update
						synchronizeEditableStateAcrossViews(session, parameterName, STRING_TRUE);
					}
				}
	
				String cancelCheckOutInstanceName = getParameterValue(context, "CancelCheckOutInstance");
				if (NdRMAUtil.isNotBlank(cancelCheckOutInstanceName)) {
					// Save any recent edits before canceling the checkout
					NdPromInstance rootInstance = (NdPromInstance) session.getAttribute("com.quarilix.session.rootInstance" + parameterName);
					// Edits are saved to the project before the entry is looked up and its
					// checkout cancelled.
					saveInstanceToProject(session, rootInstance);
	
					NdPromEntry entry = lookupProjectEntry(project, cancelCheckOutInstanceName);
					RepositoryEntryUtil.cancelCheckOutEntry(entry);
					// Reload it from the unchecked-out instance
					NdRMAUtil.setRootInstanceFromEntry(session, entry, parameterName);
	
					// Clear the file-changed state so included views will update
					synchronizeFileChangedStateAcrossViews(session, parameterName, STRING_FALSE);
	
					// Mark the instance as no longer opened for edit so included views will update
					synchronizeEditableStateAcrossViews(session, parameterName, STRING_FALSE);

					// Unmark whichever frame is not the current one.
					if (isOtherViewEditingSameInstanceVersion(session, parameterName)) {
						session.setAttribute("com.quarilix.session.rootInstanceIsEditable"
								+ NdRMAUtil.getOppositeViewId(parameterName),STRING_FALSE);
					}

					// The instance is reloaded by the session's root instance name, after the
					// entry was reset to its checked-in state.
					NdPromInstance displayedInstance = loadInstantiation(session,
						(String) session.getAttribute("com.quarilix.session.rootInstanceName" + parameterName));

					// Check that the current instance path still exists; if not, reset it to root.
					String currentInstancePath = 
						(String) session.getAttribute("com.quarilix.session.rootInstancePath" + parameterName);
					try {
						// The lookup's result is not used. It is called only to learn whether the
						// stored path still resolves in the reloaded instance.
						displayedInstance.safeLookup(currentInstancePath);
					}
					catch (NdInvalidPathRuntimeException e) {

						// The node has disappeared.
						// Set the path back to root, so that
						// display will be showing a valid node.

						session.setAttribute("com.quarilix.session.rootInstancePath" + parameterName, "");
					}
				}
	
				String checkInInstanceName = getParameterValue(context, "CheckInInstance");
				if (NdRMAUtil.isNotBlank(checkInInstanceName)) {
					// Save any recent edits before the checkin
					NdPromInstance rootInstance = (NdPromInstance) session.getAttribute("com.quarilix.session.rootInstance" + parameterName);
					// Edits are saved before the entry is looked up for check-in.
					saveInstanceToProject(session, rootInstance);
	
					NdPromEntry entry = lookupProjectEntry(project, checkInInstanceName);
					String description = getParameterValue(context, "CHECKIN_COMMENTS");
					String checkInSubString = getParameterValue(context, "CHECKIN_SUBINSTANCE_FLAG");
					// Only "Y", in any case, checks in sub-instances. Any other value checks in
					// the entry alone.
					if ("Y".equalsIgnoreCase(checkInSubString)) {
						checkInEntry(entry, description, true);
					}
					else {
						checkInEntry(entry, description, false);
					}

					// Clear the file-changed state so included views will update
					synchronizeFileChangedStateAcrossViews(session, parameterName, STRING_FALSE);

					// Set the instance path we were on as the subinstance.
					String instancePath = getParameterValue(context, "CURRENT_INSTANCE_PATH");

					// If the subinstance is already separately stored, no need to do this step.
					if (NdRMAUtil.isNotBlank(instancePath) && !isSeparateStoredSubInstance(session, parameterName)) {
						// The sub-instance is set from the request's current path, after check-in
						// and before the editable state is cleared.
						setSubInstance(session, instancePath, parameterName);
					}

					// Mark the instance as no longer opened for edit so included views will update
					synchronizeEditableStateAcrossViews(session, parameterName, STRING_FALSE);

					// Unmark whichever frame is not the current one.
					if (isOtherViewEditingSameInstanceVersion(session, parameterName)) {
						session.setAttribute("com.quarilix.session.rootInstanceIsEditable"
								+ NdRMAUtil.getOppositeViewId(parameterName),STRING_FALSE);
					}
				}
			} catch (NdRomException romex) {
				String message = romex.getMessage();
				// The exception's string form is used when it has no message, so the error entry
				// is never null.
				if (message == null) message = romex.toString();
				errorNodes.put("VersioningError", message);
			} catch (NdRMAException rmaex) {
				String message = rmaex.getMessage();
				if (message == null) message = rmaex.toString();
				errorNodes.put("VersioningError", message);
			}

			if (editValue) {
	            if (isSeparateStoredSubInstance(session, parameterName)) {
	                NdRMAUtil.storeEditableState(session,
	                    (String) session.getAttribute("com.quarilix.session.rootInstanceName" + parameterName),
	                    parameterName, STRING_TRUE);
	            } else {
	                // In this branch the session-wide read-only mode changes along with this
	                // view's editable flag.
	                session.setAttribute("com.quarilix.session.openReadOnly", "read-write");
	                session.setAttribute("com.quarilix.session.rootInstanceIsEditable" + parameterName, STRING_TRUE);
	            }
			}
	
			// This runs after the Edit handling. If a request carries both Edit and CancelEdit,
			// the instance ends up not editable.
			if (cancelEditValue) {
	            if (isSeparateStoredSubInstance(session, parameterName)) {
	                NdRMAUtil.storeEditableState(session,
	                    (String) session.getAttribute("com.quarilix.session.rootInstanceName" + parameterName),
	                    parameterName, STRING_FALSE);
	            } else {
	                session.setAttribute("com.quarilix.session.openReadOnly", "read-only");
	                session.setAttribute("com.quarilix.session.rootInstanceIsEditable" + parameterName, STRING_FALSE);
	            }
			}
        } finally {
			project.releaseLock();
        }

		return errorNodes;
	}

	public static String getTargetRepositoryName(NdPageContext context, Object[] standardNavigationArgs, NdAbstractInstanceNode currentElement){
		return ((NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext"))
				.getTargetRepositoryName(standardNavigationArgs, currentElement);
	}

	public static Vector getDiffQueryNavigationDropdown(NdPageContext context, NdPromDiffQueryDifference difference){
		return ((NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext"))
				.getDiffQueryNavigationDropdown(difference);
	}

	public static Vector getDiffQueryVisibleInstantiationElements(NdPageContext context, NdPromDiffQueryDifference difference, String originalQueryName, NdIInstantiationElement valuedInstance, Vector includedNames) throws NdRMAException{
		try{
			return ((NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext"))
					.getDiffQueryVisibleInstantiationElements(difference,originalQueryName,valuedInstance,includedNames);
		}
		catch (RemoteException e){
			throw convertRemoteExceptionToRMAException(e);
		}
	}

	public static String getDiffQueryTargetRepositoryConnectionXML(NdPageContext context, Object[] standardNavigationArgs, NdAbstractInstanceNode currentElement){
		return((NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext"))
		.getDiffQueryTargetRepositoryConnectionXML(standardNavigationArgs, currentElement);
	}

	public static String getTargetProjectPath(NdPageContext context, Object[] standardNavigationArgs, NdAbstractInstanceNode currentElement){
		return((NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext"))
		.getTargetProjectPath(standardNavigationArgs, currentElement);
	}

	public static String getInitialSelectionForTargetEntityPicker(NdPageContext context, NdAbstractInstanceNode currentElement){
		return((NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext"))
		.getInitialSelectionForTargetEntityPicker(currentElement);
	}

	public static String getInitialSelectionForTargetFolderPicker(NdPageContext context, NdAbstractInstanceNode currentElement){
		return((NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext"))
		.getInitialSelectionForTargetFolderPicker(currentElement);
	}

	/**
	 * Every key in the source is written into the target, replacing existing values with the same
	 * key. The source is not changed.
	 */
	private static void copyDictionaryEntries(NdStringDictionary sourceDictionary, NdStringDictionary targetDictionary) {
		Enumeration keys = sourceDictionary.keys();

		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			targetDictionary.put(key, sourceDictionary.get(key));
		}
	}

	/**
	 * Returns null, not an empty array, when the context reports no error array. Element i of the
	 * result is the converted form of error i, and the array has the same length. The array's
	 * runtime type is NdRMAException[], so storing any other Exception in it throws
	 * ArrayStoreException.
	 */
	public static Exception[] validateInstantiation(NdIInstantiation instantiation, NdHttpSession session) throws NdRMAException {
		NdRMAPromContext promContext = (NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");

		try {
			RemoteException[] errors = promContext.validateInstantiation(instantiation);

			if (errors == null) {
				return null;
			}

			// Convert each RemoteException to an RMAException.
			NdRMAException[] convertedErrors = new NdRMAException[errors.length];

			for (int i = 0; i < errors.length; i++) {
				convertedErrors[i] = convertRemoteExceptionToRMAException(errors[i]);
			}
			return convertedErrors;
		}
		catch (RemoteException e) {
			throw convertRemoteExceptionToRMAException(e);
		}
	}

	/**
	 * Same conversion as the two-argument form, but the session and id are passed through to the
	 * validation.
	 */
	public static Exception[] validateInstantiation(NdIInstantiation instantiation, NdHttpSession session, String id)
			throws NdRMAException {
		NdRMAPromContext promContext = (NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");

		try {
			RemoteException[] errors = promContext.validateInstantiation(session, instantiation, id);

			if (errors == null) {
				return null;
			}

			// Convert each RemoteException to an RMAException.
			NdRMAException[] convertedErrors = new NdRMAException[errors.length];

			for (int i = 0; i < errors.length; i++) {
				convertedErrors[i] = convertRemoteExceptionToRMAException(errors[i]);
			}
			return convertedErrors;
		}
		catch (RemoteException e) {
			throw convertRemoteExceptionToRMAException(e);
		}
	}

	public static NdAbstractInstanceNode getDisplayNode(NdPageContext context, String arg) throws NdRMAException {
		NdRMAPromContext promContext = (NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext");

		try {
			return promContext.getDisplayNode(context, arg);
		}
		catch (RemoteException e) {
			throw convertRemoteExceptionToRMAException(e);
		}
	}

	public static NdAbstractInstanceNode getActionTargetDisplayNode(NdHttpSession session, String defaultValue)
			throws NdRMAException {
		// This overload passes defaultValue as the arg and null as the default, so it resolves
		// through the arg-only call. The same holds for the page-context overload below.
		return resolveActionTargetDisplayNode(session, null, null, defaultValue, null);
	}

	public static NdAbstractInstanceNode getActionTargetDisplayNode(NdPageContext context, String defaultValue)
			throws NdRMAException {
		return resolveActionTargetDisplayNode(context.getSession(), context, null, defaultValue, null);
	}

	public static NdAbstractInstanceNode getActionTargetDisplayNode(NdHttpSession session, NdHttpResponse response,
			String arg, String defaultValue) throws NdRMAException {
		return resolveActionTargetDisplayNode(session, null, response, arg, defaultValue);
	}

	/**
	 * The order of precedence is fixed. A response and a non-null defaultValue select the
	 * session/response lookup. Otherwise a non-null context selects the context lookup. Otherwise
	 * only arg is used.
	 */
	private static NdAbstractInstanceNode resolveActionTargetDisplayNode(NdHttpSession session, NdPageContext context,
			NdHttpResponse response, String arg, String defaultValue) throws NdRMAException {
		NdRMAPromContext promContext = (NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");

		try {
			if (response != null && defaultValue != null) {
				return promContext.getActionTargetDisplayNode(session, response, arg, defaultValue);
			}

			if (context != null) {
				return promContext.getActionTargetDisplayNode(context, arg);
			}
			return promContext.getActionTargetDisplayNode(arg);
		}
		catch (RemoteException e) {
			throw convertRemoteExceptionToRMAException(e);
		}
	}

	public static NdCalendar getDisplayCalendar(NdHttpSession session) throws NdRMAException {
		NdRMAPromContext promContext = (NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");

		try {
			return promContext.getDisplayCalendar();
		}
		catch (RemoteException e) {
			throw convertRemoteExceptionToRMAException(e);
		}
	}

	public static NdPromDiffQueryDifference getDiffQueryDifferenceObject(NdPageContext context){

		String programType = getParameterValue(context, "Target");
		String queryName = getParameterValue(context, "QueryName");
		// The Target parameter is passed as the program type.
		return findDiffQueryDifference(context.getSession(),queryName,programType);
	}

	public static NdPromInstance getDiffQueryPromInstance(NdPageContext context) throws NdRMAException{

		// Returns null when no target instantiation is found.
		return (NdPromInstance) getDiffQueryTargetElementInstantiation(context);
	}
	public static NdPromInstance getDiffQueryPromInstance(NdPageContext context, String customProgramType, String customQueryName) throws NdRMAException{

		return (NdPromInstance) getDiffQueryTargetElementInstantiation(context, customProgramType, customQueryName);
	}
	public static NdIInstantiation getDiffQueryTargetElementInstantiation(NdPageContext context) throws NdRMAException{

		String programType = getParameterValue(context, "Target");
		String queryName = getParameterValue(context, "QueryName");
		return getDiffQueryTargetElementInstantiation(context,programType,queryName);
	}

	public static NdIInstantiation getDiffQueryTargetElementInstantiation(NdPageContext context, String customProgramType, String customQueryName) throws NdRMAException{

		String programType = customProgramType;
		String queryName = customQueryName;

		// Only null is checked here. Blank names are still passed to the context, unlike the
		// callers that test isValueSignificant.
		if (queryName == null || programType == null) {
			return null;
		}

		NdRMAPromContext promContext = (NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext");
		try{
			return promContext.getDiffQueryTargetElementInstantiation(context, programType,queryName);
		}
		catch (RemoteException e){
			throw convertRemoteExceptionToRMAException(e);
		}
	}

	public static NdIInstantiationElement findValuedInstanceByValue(NdPageContext context, NdIInstantiationElement element, String targetFrame ){
		return ((NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext"))
				.findValuedInstanceByValue(element, targetFrame);
	}

	/**
	 * Values -1, 0, 1 and 3 are the ones this method distinguishes. Any other value from the
	 * context is returned unchanged.
	 */
	public static int getDifferenceType(NdPageContext context, NdPromDiffQueryDifference difference, NdIInstantiationElement element){

		NdHttpSession session = context.getSession();
		int result = ((NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext"))
				.getDifferenceType(difference, element);

		// Use the diff counts stored in the session to reclassify an add (0) or
		// delete (1) as a modification (3) where the query found no such changes.

		if (result != -1) {
			String queryName = getParameterValue(context, "QueryName");

			int additions = 0;
			int deletions = 0;
			int modifications = 0;

			// Without a QueryName parameter all three counts stay zero, so no reclassification
			// happens.
			if (queryName != null) {
				String additionsString = (String) session.getAttribute(queryName + ":additions");
	
				if (isValueSignificant(additionsString)) {
					// A significant value that is not a decimal integer makes Integer.parseInt
					// throw NumberFormatException.
					additions = Integer.parseInt(additionsString);
				}
	
				String deletionsString = (String) session.getAttribute(queryName + ":deletions");
	
				if (isValueSignificant(deletionsString)) {
					deletions = Integer.parseInt(deletionsString);
				}
	
				String modificationString = (String) session.getAttribute(queryName + ":modifications");
	
				if (isValueSignificant(modificationString)) {
					modifications = Integer.parseInt(modificationString);
				}
			}

			// If no counts are stored, or all are zero, the classification is kept as is. For
			// example, with result 0, additions 0 and modifications 2, the result becomes 3. With
			// result 1, deletions 1 and modifications 4, it stays 1.
			if ((additions + deletions + modifications > 0)) {

				switch (result) {
					case 0:
						if (additions == 0 && modifications > 0) {
							// Not really an add, just a modified element.
							result = 3;
						}
						break;
	
					case 1:
						if (deletions == 0 && modifications > 0) {
							// Not really a delete, just a modified element.
							result = 3;
						}
						break;
	
					default:
						break;
				}
			}
		}
		return result;
	}

	public static int getDiffQueryDifferenceTypeForArgumentNode(NdPageContext context, NdPromDiffQueryDifference difference, 
		String tagName, NdSingleTemplateArgumentNode arg){
		return ((NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext")).getDiffQueryDifferenceTypeForArgumentNode(difference, tagName, arg);

	}

	public static boolean isDiffQueryInstantiationElementsAnyChildPresentInDiff(NdPageContext context, NdPromDiffQueryDifference difference, String tableName, NdIInstantiationElement element){
		return ((NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext")).isDiffQueryInstantiationElementsAnyChildPresentInDiff(difference,tableName,element);

	}
		
	public static boolean isShowingVisualDiff(NdPageContext context) {

		// A visual diff is shown only when both QueryName and Target are significant.
		if (isValueSignificant(getParameterValue(context, "QueryName"))
				&& isValueSignificant(getParameterValue(context, "Target"))){
			return true;
		}
		return false;
	}
	public static String getDiffQueryDisplayElementInstancePath(NdPageContext context, NdPromDiffQueryDifference difference, String targetColumn) throws NdRMAException{
		
		// Without a difference there is no path to resolve, so null is returned.
		if (difference == null) return null;

		NdRMAPromContext promContext = (NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext");
		try {
			return promContext.getDiffQueryDisplayElementInstancePath(context, difference, targetColumn);
		}
		catch (RemoteException e) {
			throw convertRemoteExceptionToRMAException(e);
		}
	}
	
	public static NdIInstantiationElement getDiffQueryDisplayElement(NdPageContext context) throws NdRMAException{

		String queryName = getParameterValue(context, "QueryName");
		String targetColumn = getParameterValue(context, "Target");

		// Both the query name and the target must be significant, otherwise no display element is
		// looked up and null is returned.
		if (isValueSignificant(queryName) && isValueSignificant(targetColumn)){
			NdRMAPromContext promContext = (NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext");
			try {
				return promContext.getDiffQueryDisplayElement(context, targetColumn, queryName);
			}
			catch (RemoteException e) {
				throw convertRemoteExceptionToRMAException(e);
			}
		}
		return null;
	}

	public static NdDisplayIntrospector getDisplayIntrospectorForEditPage(NdPageContext context) throws NdRMAException {
		NdRMAPromContext promContext = (NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext");
		try {
			return promContext.getDisplayIntrospectorForEditPage(context);
		} catch (RemoteException e) {
			throw convertRemoteExceptionToRMAException(e);
		}
	}

	public static NdDisplayIntrospector getDisplayIntrospectorForPreviewPage(NdPageContext context) throws NdRMAException {
		NdRMAPromContext promContext = (NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext");

		String sessionRootInstanceName = context.getRequest().getParameter("SESSION_ROOT_INSTANCE_NAME");

		// With no root instance name in the request, the preview uses "/".
		if(sessionRootInstanceName == null){
			sessionRootInstanceName = "/";
		}
		
		// The preview instance is set before the introspector is requested, so the introspector
		// sees it.
		setPreviewInstance(context, sessionRootInstanceName);
		
		try {
			return promContext.getDisplayIntrospectorForPreviewPage(context);
		} catch (RemoteException e) {
			throw convertRemoteExceptionToRMAException(e);
		}
	}

	public static NdDisplayIntrospector getDisplayIntrospectorForTOCPage(NdPageContext context, String folderPath) throws NdRMAException {
		NdRMAPromContext promContext = (NdRMAPromContext) context.getSession().getAttribute("com.quarilix.session.rmaPromContext");
		try {
			return promContext.getDisplayIntrospectorForTOCPage(context, folderPath);
		} catch (RemoteException e) {
			throw convertRemoteExceptionToRMAException(e);
		}
	}

	/**
	 * Any exception, including one from finding or locking the project, is reported as not
	 * included. If acquireLock throws, releaseLock is not called.
	 */
	public static boolean isDisplayNodeIncluded(NdPageContext context, String name, String viewId, String instancePath,
			String templatePath) {

		try {
			// Hold the current project's lock while checking.
			NdPromProject project = getCurrentProject(context.getSession());

			// The check runs under the same project lock that the versioning actions use, so it
			// never overlaps a check-out or check-in on that project.
			project.acquireLock();
			try {
				return computeDisplayNodeIncluded(context, name, viewId, instancePath, templatePath);
			} finally {
				project.releaseLock();
			}
		} catch (Exception e) {
			return false;
		}
	}

	private static boolean computeDisplayNodeIncluded(
		NdPageContext pageContext,
		String path,
		String pathIn,
		String viewId,
		String isPreview)
		throws NdRMAException
	{
		boolean included = true;
		NdHttpSession session = pageContext.getSession();
		// Query views and sessions without an active filter skip the lookup, so every node counts
		// as included.
		if (!isCurrentInstanceAnyQuery(session, viewId) &&
			getRmaFilterManager(session).isAnyFilterApplied())
		{
			try
			{
				NdPromInstance rootInstance;
				String rootInstancePath;
				// A preview resolves against the preview instance stored in the session instead of
				// the per-view root instance.
				if (NdRMAUtil.isTrue(isPreview))
				{
					rootInstance = (NdPromInstance) 
						session.getAttribute("com.quarilix.session.previewInstance");
					rootInstancePath = (String) 
						session.getAttribute("com.quarilix.session.previewInstancePath");
				}
				else
				{
					rootInstance = NdPromDiffQueryUtil.findPromInstanceForInstantiationElement(
						getDiffQueryTargetElementInstantiation(pageContext));
					// When no diff-query target instance is found, fall back to the root instance
					// stored for this view. Otherwise the given path serves as the root path.
					if (rootInstance == null)
					{
						rootInstance = (NdPromInstance) 
							session.getAttribute("com.quarilix.session.rootInstance" + viewId);
						rootInstancePath = (String) 
							session.getAttribute("com.quarilix.session.rootInstancePath" + viewId);
					}
					else
					{
						rootInstancePath = path;
					}
				}
				// A null root instance fails here and is caught below, so the node counts as
				// excluded.
				included = isCommandTargetInstanceIncluded(
					session,
					getInstanceToEdit(rootInstance, rootInstancePath, pathIn, rootInstance.getProject()),
					path);
			}
			catch (Exception e)
			{
				// a node that cannot be resolved counts as filtered out
				included = false;
			}
		}
		return included;
	}

	/**
	 * Holds the project lock for the whole computation. The finally block releases it even when
	 * the computation throws.
	 */
	public static boolean isCommandTargetInstanceIncluded(
		NdHttpSession session,
		NdPromInstance promInstance,
		String path)
	{
		NdPromProject project = promInstance.getProject();
		project.acquireLock();
		try
		{
			return computeCommandTargetInstanceIncluded(session, promInstance, path);
		}
		finally
		{
			project.releaseLock();
		}
	}

	private static boolean computeCommandTargetInstanceIncluded(
		NdHttpSession session,
		NdPromInstance promInstance,
		String path)
	{
		boolean included = true;
		NdRmaFilterManager filterManager = getRmaFilterManager(session);
		if (filterManager.isAnyFilterApplied())
		{
			try
			{
				NdInstantiationElement commandTargetInstance = 
					getCommandTargetInstance(promInstance, path);
				NdPromItem promItem;
				// A structured sub-instance is mapped to its own item. Anything else is treated as
				// a prom instance, and a failed cast is caught as excluded.
				if (commandTargetInstance instanceof NdStructuredInstance)
				{
					promItem = NdPromInstanceUtil.lookupPromItemForSubInstance(
						(NdStructuredInstance) commandTargetInstance);
				}
				else
				{
					promItem = ((NdPromInstance) commandTargetInstance).getItem();
				}
				// An element with no item stays included, because the filter has nothing to test.
				if (promItem != null)
				{
					included = filterManager.isEntryIncluded(promItem);
				}
			}
			catch (Exception e)
			{
				included = false;
			}
		}
		return included;
	}

	public static int getCurrentFilteredDisplayNodeListCount(
			NdPageContext pageContext,
			NdInstanceListNode listNode,
			String instanceName,
			String instanceIsEditable)
	{
		boolean filtering = 
			getRmaFilterManager(pageContext.getSession()).isAnyFilterApplied();
		// Without a filter, every list item counts and no per-item lookup is needed.
		if (!filtering)
		{
			return listNode.getCount();
		}
		int count = 0;
		for (int i = 0; i < listNode.getCount(); i++)
		{
			NdAbstractInstanceNode listItemNode = listNode.getListItemNode(i);
			boolean included = 
				isDisplayNodeIncluded(
					pageContext,
					listItemNode.getPath(),
					listItemNode.getPathIn(),
					instanceName,
					instanceIsEditable);
			if (included)
			{
				++count;
			}
		}
		return count;
	}

	public static boolean currentInstanceIsQuery(NdHttpSession session) 
		throws NdRMAException
	{
		// The single-argument form always asks about "viewA".
		return currentInstanceIsQuery(session, "viewA");
	}
	
	public static boolean currentInstanceIsQuery(
		NdHttpSession session,
		String viewId) 
		throws NdRMAException
	{
		// Assumes the session already holds the prom context under this key. The remote failures
		// of each delegating call are rethrown as NdRMAException.
		NdRMAPromContext rmaPromContext = 
			(NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		try
		{
			return rmaPromContext.currentInstanceIsQuery(session, viewId);
		}
		catch (RemoteException re)
		{
			throw convertRemoteExceptionToRMAException(re);
		}
	}
	
	public static boolean isCurrentInstanceAnyQuery(
		NdHttpSession session,
		String viewId)
	{
		NdRMAPromContext rmaPromContext = 
			(NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		return rmaPromContext.isCurrentInstanceAnyQuery(session, viewId);
	}
	
	public static boolean isCurrentInstanceSearchQuery(
		NdHttpSession session,
		String viewId)
	{
		NdRMAPromContext rmaPromContext = 
			(NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		return rmaPromContext.isCurrentInstanceSearchQuery(session, viewId);
	}
	
	public static boolean isCurrentInstanceVerificationQuery(
		NdHttpSession session,
		String viewId)
	{
		NdRMAPromContext rmaPromContext = 
			(NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		return rmaPromContext.isCurrentInstanceVerificationQuery(session, viewId);
	}
	
	public static boolean isCurrentInstanceSmartFormsRuleset(
		NdHttpSession session,
		String viewId)
	{
		NdRMAPromContext rmaPromContext =
			(NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		return rmaPromContext.isCurrentInstanceSmartFormsRuleset(session, viewId);
	}

	public static boolean isCurrentInstanceDiffQuery(
		NdHttpSession session,
		String viewId)
	{
		NdRMAPromContext rmaPromContext =
			(NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		return rmaPromContext.isCurrentInstanceDiffQuery(session, viewId);
	}

	public static boolean isMPSubInstantiation(
		NdHttpSession session,
		NdIPromInstance promInstance)
	{
		NdRMAPromContext rmaPromContext = 
			(NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		return rmaPromContext.isMPSubInstantiation(promInstance);
	}
	
	public static NdIInstantiationFix[] findNeededFixesInInstantiation(
		NdHttpSession session, NdIPromInstance promInstance)
		throws NdRMAException
	{
		NdRMAPromContext rmaPromContext = 
			(NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		try
		{
			return rmaPromContext.findNeededFixesInInstantiation(promInstance);
		}
		catch (RemoteException re)
		{
			throw convertRemoteExceptionToRMAException(re);
		}
	}
	
	public static void applyFixes(
		NdHttpSession session, NdIPromInstance promInstance,
		NdIInstantiationFix[] fixes)
		throws NdRMAException
	{
		NdRMAPromContext rmaPromContext =
			(NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		try
		{
			rmaPromContext.applyFixes(promInstance, fixes);
		}
		catch (RemoteException re)
		{
			throw convertRemoteExceptionToRMAException(re);
		}
	}
	
	public static NdIInstantiationElement lookup(
		NdHttpSession session, NdIInstantiationElement instantiationElement,
		String instanceName)
		throws NdRMAException
	{
		NdRMAPromContext rmaPromContext = 
			(NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		try
		{
			return rmaPromContext.safeLookup(instantiationElement, instanceName);
		}
		catch (RemoteException re)
		{
			throw convertRemoteExceptionToRMAException(re);
		}
	}
	
	public static NdIInstantiation getEntryManagementProperties(
		NdHttpSession session, 
		NdPromItem promItem)
		throws NdRMAException
	{
		NdRMAPromContext rmaPromContext = 
			(NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		try
		{
			return rmaPromContext.getEntryManagementProperties(promItem);
		}
		catch (RemoteException re)
		{
			throw convertRemoteExceptionToRMAException(re);
		}
	}

	public static NdIInstantiation getInstanceManagementProperties(
		NdHttpSession session,
		NdIPromInstance promInstance)
		throws NdRMAException
	{
		NdRMAPromContext rmaPromContext =
			(NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		try
		{
			return rmaPromContext.getInstanceManagementProperties(promInstance);
		}
		catch (RemoteException re)
		{
			throw convertRemoteExceptionToRMAException(re);
		}
	}
	
	/**
	 * A view can only be editable if the opposite view is not editable
	 * (the modal dialog view is exempt from this rule).
	 */
	public static String getCurrentInstanceIsEditableValue(
		NdHttpSession session,
		String viewId)
	{
		// Only the modal dialog view may be editable at the same time as the opposite view.
		String thisIsEditable = getRootInstanceEditableValue(session, viewId);
		if (!viewId.equals("viewInModalDialog"))
		{
			String otherViewId = NdRMAUtil.getOppositeViewId(viewId);
			boolean otherIsEditable = 
				NdRMAUtil.isTrue(getRootInstanceEditableValue(session, otherViewId));
			if (otherIsEditable)
			{
				thisIsEditable = STRING_FALSE;
			}
		}
		return thisIsEditable;
	}
	
	public static String getCurrentInstanceVersion(
		NdHttpSession session,
		String viewId)
	{
		// A separately stored sub-instance keeps its version under a different session key from
		// the root instance. The setter below must pick the same key.
		if (isSeparateStoredSubInstance(session, viewId))
		{
			return getCurrentSubInstanceVersion(session, viewId);
		}
		return getCurrentRootInstanceVersion(session, viewId);
	}
	
	public static String getCurrentRootInstanceVersion(
		NdHttpSession session,
		String viewId)
	{
		String rootInstanceVersion =
			(String) session.getAttribute("com.quarilix.session.rootInstanceVersion" + viewId);
		// A missing version reads as an empty string, never null, so callers can compare versions
		// directly.
		return rootInstanceVersion == null ? "" : rootInstanceVersion; 
	}

	public static String getCurrentSubInstanceVersion(
		NdHttpSession session,
		String viewId)
	{
		String subInstanceVersion = 
			(String) session.getAttribute("com.quarilix.session.subInstanceVersion" + viewId);
		return subInstanceVersion == null ? "" : subInstanceVersion; 
	}

	public static void setCurrentInstanceVersion(
		NdHttpSession session,
		String fileVersion,
		String viewId)
	{
		if (isSeparateStoredSubInstance(session, viewId))
		{
			session.setAttribute("com.quarilix.session.subInstanceVersion" + viewId, fileVersion);
		}
		else
		{
			session.setAttribute("com.quarilix.session.rootInstanceVersion" + viewId, fileVersion);
		}
	}
	
	private static String getRootInstanceEditableValue(
		NdHttpSession session, 
		String viewId)
	{
		String instanceName =
			(String) session.getAttribute("com.quarilix.session.rootInstanceName" + viewId);
		// A non-blank editable state stored for the sub-instance takes precedence over the root
		// instance flag.
		String thisIsEditable = NdRMAUtil.getSubInstanceEditableState(session, instanceName, viewId);
		if (!isValueSignificant(thisIsEditable))
		{
			thisIsEditable = 
				(String)session.getAttribute("com.quarilix.session.rootInstanceIsEditable" + viewId);
		}
		return thisIsEditable;
	}
	
	/**
	 * Starts from the opposite view: if that view is editable, this one is not. Every check below
	 * can only turn the value to false, never back to true.
	 */
	private static String computeEditableValue(
		NdHttpSession session, String instancePath,
		String viewId) throws NdRMAException
	{
		NdRomConnectionContext connection = getConnectionContext(session);
		String otherViewId = NdRMAUtil.getOppositeViewId(viewId);
		String otherIsEditable = getRootInstanceEditableValue(session, otherViewId);
		String thisIsEditable =
			NdRMAUtil.isTrue(otherIsEditable) ? STRING_FALSE : STRING_TRUE;
		String openReadOnly = 
			(String) session.getAttribute("com.quarilix.session.openReadOnly");
		// Any openReadOnly value other than "read-write", including null, makes the instance
		// read-only.
		if ("read-write".equals(openReadOnly))
		{
			//is the input file writable?
			NdRepository repository = getRepository(session);
			NdLocation location = NdLocationFactory.createLocation(instancePath);
			NdRepositoryItem repositoryItem = null;
			try
			{
				repositoryItem = (NdRepositoryItem)
					NdRepositorySupport.lookupEntry(repository, location);
			}
			catch (NdRepositoryException ree)
			{
				throw new NdRMAException(ree);
			}
			NdPromEntry promEntry = lookupProjectEntry(session, location.toString());
			if (repositoryItem instanceof NdFileRepositoryItem)
			{
				NdFileRepositoryEntry fileEntry = 
					(NdFileRepositoryEntry) repositoryItem;
				if (!fileEntry.getFile().canWrite())
				{
					thisIsEditable = STRING_FALSE;
				}
			}

			if (promEntry instanceof NdPromItem)
			{
				NdPromItem promItem = (NdPromItem) promEntry;
				if (!isContentWriteAuthorized(promItem))
				{
					thisIsEditable = STRING_FALSE;
				}
			}

			// In a version-controlled repository, the entry must be either created locally by this
			// user or checked out by this user.
			if (isVersionControlledRepository(connection))
			{
				NdRepositoryVersionResultSet statusInfo = getStatusInfo(promEntry);
				NdRepositoryEntryLockInfo lockInfo = getLockInfo(promEntry);
				if (!NdRepositorySupport.isLocallyCreatedByThisUser(statusInfo) &&
					!NdRepositorySupport.isCheckedOutByThisUser(lockInfo))
				{
					thisIsEditable = STRING_FALSE;
				}
			}
		}
		else
		{
			thisIsEditable = STRING_FALSE;
		}
		return thisIsEditable;
	}
	
	public static void synchronizeEditableStateAcrossViews(
		NdHttpSession session,
		String viewId,
		String isEditable)
	{
		String instanceName =
			(String) session.getAttribute("com.quarilix.session.rootInstanceName" + viewId);
		// Without a root instance name in this view there is nothing to synchronize.
		if (!isValueSignificant(instanceName))
		{
			return;
		}
		String otherViewId = NdRMAUtil.getOppositeViewId(viewId);
		if (isSeparateStoredSubInstance(session, viewId))
		{
			NdRMAUtil.storeEditableState(session, instanceName, viewId, isEditable);
			// Making this view editable forces the opposite view to read-only. Setting it to
			// non-editable leaves the opposite view unchanged.
			if (NdRMAUtil.isTrue(isEditable))
			{
				NdRMAUtil.storeEditableState(session, instanceName, otherViewId, STRING_FALSE);
			}
		}
		else
		{
			// Outside a separately stored sub-instance, this also marks the session as
			// "read-only". computeEditableValue then yields false.
			session.setAttribute("com.quarilix.session.openReadOnly", "read-only");
			session.setAttribute("com.quarilix.session.rootInstanceIsEditable" + viewId, isEditable);
			if (NdRMAUtil.isTrue(isEditable))
			{
				session.setAttribute("com.quarilix.session.rootInstanceIsEditable" + otherViewId, STRING_FALSE);
			}
		}
	}

	public static void synchronizeFileChangedStateAcrossViews(
		NdHttpSession session, 
		String viewId,
		String isFileChanged)
	{
		String instanceName =
				(String) session.getAttribute("com.quarilix.session.rootInstanceName" + viewId);
		if (!NdRMAUtil.isNotBlank(instanceName))
		{
			return;
		}
		setFileChangedFlag(session, viewId, isFileChanged);
		// The flag is copied to the opposite view only when that view shows the same instance at
		// the same version.
		if (isOtherViewEditingSameInstanceVersion(session, viewId))
		{
			String otherViewId = NdRMAUtil.getOppositeViewId(viewId);
			setFileChangedFlag(session, otherViewId, isFileChanged);
		}
	}
	
	public static boolean isOtherViewEditingSameInstance(
		NdHttpSession session, String viewId)
	{
		String thisInstanceName =
			(String) session.getAttribute("com.quarilix.session.rootInstanceName" + viewId);
		if (!NdRMAUtil.isNotBlank(thisInstanceName))
		{
			return false;
		}
		String otherViewId = NdRMAUtil.getOppositeViewId(viewId);
		String otherInstanceName =
			(String) session.getAttribute("com.quarilix.session.rootInstanceName" + otherViewId);
		// Names match case-insensitively. A missing name in the opposite view gives false.
		return thisInstanceName.equalsIgnoreCase(otherInstanceName);
	}
	
	/**
	 * Returns true if the instances are the same and they point to the same file 
	 * or file version
	 */
	public static boolean isOtherViewEditingSameInstanceVersion(
		NdHttpSession session,
		String viewId)
	{
		if (!isOtherViewEditingSameInstance(session, viewId))
		{
			return false;
		}
		String thisVersion = getCurrentInstanceVersion(session, viewId);
		String otherViewId = NdRMAUtil.getOppositeViewId(viewId);
		String otherVersion = getCurrentInstanceVersion(session, otherViewId);
		// Versions also compare case-insensitively.
		return thisVersion.equalsIgnoreCase(otherVersion);
	}

	public static boolean isValueTrue(String value)
	{
		return NdRMAUtil.isTrue(value);
	}

	public static boolean isValueFalse(String value)
	{
		return NdRMAUtil.isFalse(value);
	}
	
	public static boolean isValueSignificant(String value)
	{
		return NdRMAUtil.isNotBlank(value);
	}
	
	public static NdIRepositoryInstantiationInfo getRepositoryInstantiationInfo(
		NdPageContext pageContext,
		NdSourceInfo sourceInfo,
		boolean loadExecuteResultDocument)
		throws NdRMAException
	{
		NdHttpSession session = pageContext.getSession();
		NdRMAPromContext rmaPromContext = 
			(NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		NdPromProject project = getCurrentProject(session);
		// The current project stays locked for the duration of the remote call and is released in
		// the finally block.
		project.acquireLock();
		try
		{
			return rmaPromContext.getRepositoryInstantiationInfo(
				pageContext,
				sourceInfo,
				loadExecuteResultDocument);
		}
		catch (RemoteException re)
		{
			throw convertRemoteExceptionToRMAException(re);
		}
		finally
		{
			project.releaseLock();
		}
	}
	
	public static NdIRepositoryInstantiationInfo[] getRepositoryInstantiationInfo(
		NdPageContext pageContext,
		NdSourceInfo[] sourceInfoArray,
		boolean loadExecuteResultDocument)
		throws NdRMAException
	{
		NdHttpSession session = pageContext.getSession();
		NdRMAPromContext rmaPromContext = 
			(NdRMAPromContext) session.getAttribute("com.quarilix.session.rmaPromContext");
		NdPromProject project = getCurrentProject(session);
		project.acquireLock();
		try
		{
			return rmaPromContext.getRepositoryInstantiationInfo(
				pageContext,
				sourceInfoArray,
				loadExecuteResultDocument);
		}
		catch (RemoteException re)
		{
			throw convertRemoteExceptionToRMAException(re);
		}
		finally
		{
			project.releaseLock();
		}
	}
	
	public static void deleteDirectoryOrFile(
		String path)
		throws NdRMAException
	{
		try
		{
			NdRepositoryUtil.deleteDirectoryOrFile(path);
		}
		catch (NdRepositoryException re)
		{
			throw new NdRMAException(re);
		}
	}

	public static boolean isPositionChangeAllowed(
		NdPageContext pageContext,
		String currentView)
	{
		NdHttpSession session = pageContext.getSession();
		String otherView = NdRMAUtil.getOppositeViewId(currentView);
		String currentInstanceName = 
			(String) session.getAttribute("com.quarilix.session.rootInstanceName" + currentView);
		String otherInstanceName = 
			(String) session.getAttribute("com.quarilix.session.rootInstanceName" + otherView);

		String currentInstancePath =
			(String) session.getAttribute("com.quarilix.session.rootInstancePath" + currentView);
		String otherInstancePath = 
			(String) session.getAttribute("com.quarilix.session.rootInstancePath" + otherView);
		
		//only the current view has an instance name
		if (NdRMAUtil.isNotBlank(currentInstanceName) &&
			!NdRMAUtil.isNotBlank(otherInstanceName))
		{
			return true;
		}
		//the current view has a path: allowed unless the other view has a different one
		else if (NdRMAUtil.isNotBlank(currentInstancePath))
		{
			// When this view has a path, the move is allowed if the opposite view has none or has
			// the same path, compared case-insensitively.
			if (!NdRMAUtil.isNotBlank(otherInstancePath))
			{
				return true;
			}
			else if (NdRMAUtil.isNotBlank(otherInstancePath) && 
				currentInstancePath.equalsIgnoreCase(otherInstancePath))
			{
				return true;
			}
		}
		//no paths are filled in
		else if (!NdRMAUtil.isNotBlank(otherInstancePath))
		{
			return true;
		}
		return false;
	}
	
	//compares the index in the last brackets when both paths share the same prefix
	public static boolean isNodeDeleteAllowed(
		String instance,
		String promPath)
	{
		if (NdRMAUtil.isNotBlank(instance))
		{
			// Expects promPath to end in a bracketed index such as "[4]". The index is read
			// between the last "[" and the final character.
			int indexLastOpenBracket = promPath.lastIndexOf("[");
			int promPathNumber = 
				parseLeadingInteger(promPath.substring(indexLastOpenBracket + 1, promPath.length() - 1));

			// The prefix before the last "[" decides whether both paths point into the same list.
			String instancePathToCompare = promPath.substring(0, indexLastOpenBracket);
			
			indexLastOpenBracket = instance.lastIndexOf("[");
			//no index in the instance path
			if (indexLastOpenBracket < 0)
			{
				return true;
			}
			int instancePathNumber = 
				parseLeadingInteger(instance.substring(indexLastOpenBracket + 1, instance.length() - 1));
			
			//compare the indices only within the same list
			if (instance.startsWith(instancePathToCompare))
			{
				// Deletion is allowed only when the target index is past the instance's index. For
				// example, instance "rules[2]" and promPath "rules[4]" compare 4 > 2 and allow the
				// delete, while "rules[1]" would refuse it.
				return promPathNumber > instancePathNumber;
			}
		}
		return true;
	}

	
	
	//compares the index in the last brackets when both paths share the same prefix
	public static boolean isNodeMoveAllowed(
		String instance,
		String promPath)
	{
		if (NdRMAUtil.isNotBlank(instance))
		{
			// Same parsing as isNodeDeleteAllowed: promPath must end in a bracketed index.
			int indexLastOpenBracket = promPath.lastIndexOf("[");
			int promPathNumber =
				parseLeadingInteger(promPath.substring(indexLastOpenBracket + 1, promPath.length() - 1));

			String instancePathToCompare = promPath.substring(0, indexLastOpenBracket);
			
			indexLastOpenBracket = instance.lastIndexOf("[");
			//no index in the instance path
			if (indexLastOpenBracket < 0)
			{
				return true;
			}
			int instancePathNumber =
				parseLeadingInteger(instance.substring(indexLastOpenBracket + 1, instance.length() - 1));
			
			//compare the indices only within the same list
			if (instance.startsWith(instancePathToCompare))
			{
				// A move is refused onto the instance's own index or either neighbour. For
				// example, with instance at [3], targets 2, 3 and 4 are refused while 1 and 5 are
				// allowed.
				return ((promPathNumber < (instancePathNumber - 1)) || (promPathNumber > instancePathNumber + 1));
			}
		}
		return true;
	}
	
	public static boolean doesInternalNameContainIllegalCharacters(String internalName)
	{
		// A non-negative index marks the first illegal character. A negative index means the name
		// is acceptable.
		return NdTemplateManager.getIllegalInternalNameCharIndex(internalName) >= 0;
	}
	
	public static String getInternalNameContainsIllegalCharactersErrorMessage(String internalName)
	{
		String illegalCharacters = NdTemplateManager.getIllegalInternalNameCharacters();
		return NdStrings.formatTwo("InvalidFileName", internalName, illegalCharacters);
	}


	/**
	 * Returns the integer formed by the longest run of leading characters that parses. For
	 * example, "12a" gives 12 and "5x7" gives 5. A value whose first character is not a digit
	 * still throws NumberFormatException.
	 */
	static private int parseLeadingInteger(String value)
	{
		try
		{
			// common case ... int is OK.
			return Integer.parseInt(value);
		}
		catch (NumberFormatException nfe)
		{
			// round-about approach that allows strings with leading numbers to
			// be parsed.
			int returnVal = 
				Integer.parseInt(value.substring(0,1));
			// The loop stops before the full length because the whole string has already failed to
			// parse. Each longer prefix replaces the result until one fails.
			for (int j = 2; j < value.length(); j++)
			{
				try
				{
					returnVal =
						Integer.parseInt(value.substring(0,j));	
				}
				catch (NumberFormatException nfe2)
				{
					break;				
				}
			}
			return returnVal;
		}
	}


    /**
     * Session binding listener that owns a connection manager and releases it when the listener is
     * unbound from the session. Binding does nothing.
     */
    private static class ConnectionManagerUnbinder implements NdHttpSessionBindingListener {

        private NdRomConnectionManager connectionManager;

        public ConnectionManagerUnbinder(NdRomConnectionManager connectionManager) {
            this.connectionManager = connectionManager;
        }

        public void valueBound(NdHttpSessionBindingEvent event) {
        }

        public void valueUnbound(NdHttpSessionBindingEvent event) {
            try {
                connectionManager.disconnect();
            } catch (NdRomException e) {
                // ignored
            }
            // Shutdown sits in its own try block, so it still runs when disconnect fails. Errors
            // from either step are dropped because nothing can be reported during unbinding.
            try {
                connectionManager.shutdown();
            } catch (NdRomException e) {
                // ignored
            }
        }

    }

    public static void setAutomaticConnectionManagerShutdown(
        NdHttpSession session,
        NdRomConnectionManager connectionManager) {
        // Removing the attribute first unbinds any listener stored earlier under this key, so its
        // manager is disconnected and shut down before the new listener replaces it. Only one
        // manager per session is released this way.
        session.removeAttribute("com.quarilix.session.bindingListener");
        session.setAttribute(
            "com.quarilix.session.bindingListener",
            new ConnectionManagerUnbinder(connectionManager));
    }
    
    /**
     * Builds an HTML-ready message from the innermost source throwable. For a version exception
     * that carries locations, one block per location is appended. With two locations:
     * "msg<br><br>L1:<br>m1<br>L2:<br>m2".
     */
    public static String getEncodedExceptionMessage(Throwable t) {
        String rawErrorMessage = NdBaseHttpServerUtility
            .encodeHtmlString(NdWrappedExceptionSupport
                .getOriginalSourceThrowable(t)
                .getMessage());
        if (t instanceof NdRepositoryVersionException) {
            NdLocation[] locations = ((NdRepositoryVersionException) t).getLocations();
            if (locations != null) {
                Exception[] exceptions = ((NdRepositoryVersionException) t).getExceptions();
                StringBuffer errorMessageBuffer = new StringBuffer();
                errorMessageBuffer.append(rawErrorMessage);
                errorMessageBuffer.append("<br><br>");
                for (int i = 0; i < locations.length; i++) {
                    errorMessageBuffer.append(locations[i]);
                    errorMessageBuffer.append(NdLocalizedConstants.getColon());
                    errorMessageBuffer.append("<br>");
                    // Exceptions are read by the same index as locations, so there must be at
                    // least as many exceptions as locations.
                    errorMessageBuffer.append(NdBaseHttpServerUtility
                        .encodeHtmlString(exceptions[i]
                            .getMessage()));
                    // The break is added only between entries, so nothing trails the last one.
                    if (locations.length - 1 > i) {
                        errorMessageBuffer.append("<br>");
                    }
                }
                rawErrorMessage = errorMessageBuffer.toString();
            }
        }
        return rawErrorMessage;
    }

    /**
     * Falls back to the top-level instantiation when no stored element matches the target id.
     * Template errors are wrapped as NdRMAException.
     */
    public static NdInstantiationElement getCommandTargetInstance(
        NdInstantiationElement topInstantiation,
        String targetId)
        throws NdRMAException {
        NdInstantiationElement result = null;
        try {
            result = NdPromInstanceUtil.getStoredInstantiationElement(topInstantiation, targetId);
        } catch (NdTemplateException e) {
            throw new NdRMAException(e);
        }
        if (result == null) {
            result = topInstantiation;
        }
        return result;
    }

    /**
     * Encode the JSP parameter using UTF-8 ONLY if the session records that
     * character encoding is needed; otherwise no encoding will be applied.
     * This method should be used solely for JSP parameters, not arbitrary text.
     * 
     * @param context The context of the current Java server page
     * @param rawJspParam The raw Java server page parameter to encode
     * @return The encoded JSP parameter
     */
    public static String encodeForJspParam(NdPageContext context, String rawJspParam) {
        String doubleEncodingDetected = (String) context
            .getSession()
            .getAttribute("com.quarilix.session.needsCharacterEncoding");
        // On Java 5 and later the session flag is overridden, so the parameter is always returned
        // unchanged.
        if (NdSystemProperties.isJavaVersionAtLeast(NdSystemProperties.JAVA_VERSION_15)) {
        	// No encoding is applied on Java 5 and later
        	doubleEncodingDetected = "false";
        }
        if (NdRMAUtil.isTrue(doubleEncodingDetected)) {
            return NdURLEncoder.encodeForUTF8(rawJspParam);
        }
        return rawJspParam;
    }

    /**
     * Detection runs only while either session flag is still unset. Once both are stored, later
     * requests skip it. If the request has no test value, nothing is recorded and detection runs
     * again on the next request. A reported problem leaves the flags unset, so the check repeats
     * on every request that carries the test value.
     */
    public static void setCharsetSessionAttributes(NdPageContext context) {
        NdHttpRequest request = context.getRequest();
        NdHttpSession session = context.getSession();
        String charsetTestValue = request.getParameter("charsetTestValue");
        if (session.getAttribute("com.quarilix.session.needsCharacterEncoding") == null
            || session.getAttribute("com.quarilix.session.needsCharacterDecoding") == null) {
            // Find out from the test value sent by the browser whether JSP parameters
            // need to be encoded and decoded.
            if (charsetTestValue != null) {
                if (charsetTestValue.equals("?&+ \\u30a2")) {
                    // No container/browser encoding/decoding problem detected
                    session.setAttribute(
                        "com.quarilix.session.needsCharacterEncoding",
                        STRING_FALSE);
                    session.setAttribute(
                        "com.quarilix.session.needsCharacterDecoding",
                        STRING_FALSE);
                } else if (charsetTestValue.equals("?&+ ?")) {
                    // User's browser most likely not set to use UTF-8 for encoding 
                    reportCharsetProblem(NdStrings.getString("CharsetNotUtf8Encoding"));
                } else if (charsetTestValue.equals("?&+ \u00e3\u0082\u00a2")) {
                    // No encoding is needed, but the JSP parameters need decoding
                    // on the server side.
                    session.setAttribute(
                        "com.quarilix.session.needsCharacterEncoding",
                        STRING_FALSE);
                    session.setAttribute(
                        "com.quarilix.session.needsCharacterDecoding",
                        STRING_TRUE);
                } else if (charsetTestValue.equals("?")) {
                    // The parameters need a URL encode for UTF-8
                    session.setAttribute(
                        "com.quarilix.session.needsCharacterEncoding",
                        STRING_TRUE);
                    // The second test parameter is read only when the first one arrived as a lone
                    // "?". The encoding flag is already set to true, whatever the decoding outcome
                    // below.
                    String charsetEncodedTestValue = request.getParameter("charsetEncodedValue");
                    if (charsetEncodedTestValue.equals("?&+ \\u30a2")) {
                        session.setAttribute(
                            "com.quarilix.session.needsCharacterDecoding",
                            STRING_FALSE);
                    } else if (charsetEncodedTestValue.equals("?&+ \u00e3\u0082\u00a2")) {
                        session.setAttribute(
                            "com.quarilix.session.needsCharacterDecoding",
                            STRING_TRUE);
                    } else if (charsetEncodedTestValue.equals("%3F%26%2B+%E3%82%A2")) {
                        // The encoded test value arrived still URL encoded
                        reportCharsetProblem(NdStrings.getString("CharsetDoubleEncoding"));
                    } else {
                        reportCharsetProblem(NdStrings.getString("CharsetMissingDecoding"));
                    }
                } else {
                    reportCharsetProblem(NdStrings.getString("CharsetUnknownEncoding"));
                }
            }
        }
    }

    /**
     * Charset problems are only written to standard error. No exception is raised and no session
     * state changes.
     */
    private static void reportCharsetProblem(String charsetProblem) {
        System.err.println(
            new StringBuffer()
                .append(NdStrings.getString("CharsetProblem"))
                .append(NdLocalizedConstants.getColon())
                .append(charsetProblem)
                .toString());
    }
    
    public static boolean isIEBrowser(NdPageContext context) {
        String userAgent = context.getRequest().getHeader("User-Agent");
        // indexOf must be greater than zero, so "MSIE" at the very start of the header does not
        // count.
        return (userAgent != null && userAgent.indexOf("MSIE") > 0);
    }

    /***************************************************************************
     * Returns the instance that the user is intending to edit by looking at the
     * current instance section and the lookupId. The lookupId is used to find
     * the instantiation element within the instance being displayed.
     **************************************************************************/
    public static NdPromInstance getInstanceToEdit(
        NdPromInstance topLevelPromInstance,
        String lookupLocation,
        String currentInstanceSection,
        NdPromProject currentProject)
        throws NdRomException {
        // Section "2" shows the instance management properties of the resolved instance. Section
        // "3" shows the entry management properties of its item. Any other value raises an
        // internal error.
        NdPromInstance displayedPromInstance;
        if ("0".equals(currentInstanceSection)) {
            displayedPromInstance = topLevelPromInstance;
        } else if ("0".equals(currentInstanceSection)) {
            displayedPromInstance = topLevelPromInstance;
        } else if ("2".equals(currentInstanceSection)) {
            NdPromInstance promInstance = resolveReferencedInstance(
                topLevelPromInstance,
                lookupLocation,
                currentProject);
            displayedPromInstance = (NdPromInstance) promInstance.getInstanceManagementProperties();
        } else if ("3".equals(currentInstanceSection)) {
            NdPromInstance promInstance = resolveReferencedInstance(
                topLevelPromInstance,
                lookupLocation,
                currentProject);
            displayedPromInstance = (NdPromInstance) promInstance
                .getItem()
                .getEntryManagementProperties();
        } else {
            throw NdBaseObject.internalError("Unexpected instance section "
                + currentInstanceSection);
        }
        return displayedPromInstance;
    }

    /**
     * Returns the top-level instance unless the lookup location is non-empty, resolves to an
     * element, and that element's source points to an external instance. In that case the instance
     * stored at that absolute location in the current project is returned.
     */
    private static NdPromInstance resolveReferencedInstance(
        NdPromInstance topLevelPromInstance,
        String lookupLocation,
        NdPromProject currentProject)
        throws NdRomException {
        NdPromInstance promInstance = topLevelPromInstance;
        if (lookupLocation != null && lookupLocation.length() > 0) {
            NdInstantiationElement instantiationElement = topLevelPromInstance.lookup(lookupLocation);
            if (instantiationElement != null) {
                try {
                    NdSourceInfo sourceInfo = instantiationElement.getSourceInfo();
                    if (sourceInfo instanceof NdInstantiationSourceInfo) {
                        // The instantiation is referencing an external instance
                        promInstance = (NdPromInstance) ((NdPromItem) currentProject
                            .lookupEntryByAbsoluteLocation(((NdInstantiationSourceInfo) sourceInfo)
                                .getRepositoryLocation()))
                            .getItemContent();
                    }
                } catch (NdTemplateException e) {
                    throw new NdRomException(e);
                }
            }
        }
        return promInstance;
    }

    public static NdPromInstance getInstanceSection(
        NdPromInstance promInstance,
        String instanceSection)
        throws NdRomException {
        return NdPromInstanceUtil.getInstanceSection(promInstance, instanceSection);
    }
    
    /**
     * Builds an XML tree for the check-in prompt. The root is <tree id='0'>, with one item for
     * each '|'-separated path and a child item for each referenced item that passes the filter and
     * that this user created locally or has checked out. Returns "" unless at least one such child
     * was added.
     */
    public static String getSubInstanceCheckInPromptMessage(NdPageContext context, String checkInPromptMessage) throws NdRMAException {
        boolean isCommandValid = false;
        NdHttpSession session = context.getSession();
        String treeString = "<tree id='0'>";
        String instanceLocations = NdGenericRMASupport.getParameterValue(context, "path");
        // StringTokenizer skips empty tokens, so "a||b" yields two paths.
        StringTokenizer tokens = new StringTokenizer(instanceLocations, "|");
        NdPromProject currentProject = getCurrentProject(session);
        // The project lock is held for the whole loop and released in the finally block, including
        // when loading fails or an exception is thrown.
        currentProject.acquireLock();
        try {
	    	while (tokens.hasMoreTokens()) {
	    		String instanceToken = tokens.nextToken();
	            StringBuffer itemStart = new StringBuffer();
	            itemStart.append("<item ");
	            itemStart.append("text='");
	            // The same escaped path is used as both the text and the id of the item.
	            itemStart.append(XmlEscaper.escape(instanceToken));
	            itemStart.append("' ");
	            itemStart.append("id='");
	            itemStart.append(XmlEscaper.escape(instanceToken));
	            itemStart.append("'>");
	            treeString = new StringBuffer().append(treeString).append(itemStart.toString()).toString();
	            NdPromInstance topLevelPromInstance;
	            try {
	                // A path that fails to load ends the loop. The tree built so far is not used
	                // unless a child was already added.
	                topLevelPromInstance = NdGenericRMASupport.loadInstantiation(session, instanceToken);
	            } catch (Exception e) {
	            	isCommandValid = false;
	            	break;
	            }
	            if (topLevelPromInstance != null) {
	                NdPromItem[] referencedItems;
	                try {
	                    referencedItems = NdPromInstanceUtil.getExternalInstanceItems(topLevelPromInstance);
	                    for (int i = 0; i < referencedItems.length; i++) {
	                        NdPromItem promItem = referencedItems[i];
	                        if (getRmaFilterManager(context.getSession()).isEntryIncluded(promItem)) {
		                        NdRepositoryVersionResultSet versionSet = getStatusInfo(promItem);
		                        NdRepositoryEntryLockInfo lockInfo = getLockInfo(promItem);
		                        // Only entries created locally by this user or checked out by this
		                        // user are offered for check-in.
		                        if (NdRepositorySupport.isLocallyCreatedByThisUser(versionSet)
		                            || NdRepositorySupport.isCheckedOutByThisUser(lockInfo)) {
		                        	NdInstantiationElement refInstElt = NdPromInstanceUtil.getStructuredInstanceForExternalPromInstance(promItem);
		                        	String itemName;
		                        	// Prefers the display name of the structured instance. The
		                        	// item's own name is used only when there is no structured
		                        	// instance.
		                        	if (refInstElt != null) {
		                        		itemName = refInstElt.getDisplayName();
		                        	} else {
		                                itemName = promItem.getDisplayName();
		                        	}
	        	            		StringBuffer refItem = new StringBuffer();
	        	            		refItem.append("<item ");
	        	            		refItem.append("text='");
	        	            		refItem.append(XmlEscaper.escape(itemName));
	        	            		refItem.append("' ");
	        	            		refItem.append("id='");
	        	            		refItem.append(XmlEscaper.escape(itemName));
	        	            		refItem.append("'>");
	        	            		// Each child item is closed right away, so children are
	        	            		// siblings under their path item.
	        	            		String headTree =  new StringBuffer().append(treeString).append(refItem.toString()).toString();
	        	            		treeString = headTree + "</item>";
		                        	isCommandValid = true;
		                        }
	                        }
	                    }
	                } catch (NdRomException e) {
	                    throw new NdRMAException(e);
	                } catch (NdRMAException re) {
	                    throw new NdRMAException(re);
	                }
	            } 
	            treeString = treeString + "</item>";
	        }
	    } finally {
	        currentProject.releaseLock();
	    }
        
        String treeEnd = "</tree>";
        String finalTree = treeString + treeEnd;
        
        // An empty string tells the caller that there is nothing to check in.
        if (!isCommandValid) {
        	finalTree = "";
        }
        return finalTree;
    }

	/**
	 * Flattens every diff result, including nested differences, into result items. It then builds
	 * their info and returns it ordered by entityLabel. An empty input array gives an empty
	 * vector.
	 */
	public static Vector getDiffQueryItemInfo(
			NdHttpSession session, 
			NdRomQueryResultItem[] resultObjectArray,
			boolean isSingleProjectDiffQuery,
			boolean filtered) throws NdRMAException {
		Vector queryItemInfo = new Vector();
		Vector queryResultItems = new Vector();
		if (resultObjectArray != null) {
			if (resultObjectArray.length == 0) {
				return queryItemInfo;
			}
		}
		for (int i = 0; i < resultObjectArray.length; i++) {
			try {
				NdRomQueryResultItem resultItem = resultObjectArray[i];
				if (resultItem.getResultObject() instanceof NdPromDiffQueryDifference) {
					collectDifferenceItems((NdPromDiffQueryDifference)resultItem.getResultObject(), queryResultItems, session, filtered);
				}
			} catch (Exception ex) {
				throw new NdRMAException(ex);
			}
		}
		int numOfItems = queryResultItems.size();
		if (numOfItems > 0) {
			NdRomQueryResultItem[] finalQueryResultArray = new NdRomQueryResultItem[numOfItems];
			
			for (int i = 0; i < finalQueryResultArray.length; i++) {
				finalQueryResultArray[i] = (NdRomQueryResultItem)queryResultItems.elementAt(i);
			}
			
			NdQueryItemInfo itemInfo = new NdQueryItemInfo();
			try {
	    		queryItemInfo = itemInfo.getQueryResultsItemsInfo(
    				session, 
    				finalQueryResultArray, 
    				isSingleProjectDiffQuery,
    				filtered);
			} catch (NdRMAException ex) {
				throw new NdRMAException(ex);
			}
			numOfItems = queryItemInfo.size();
			if (numOfItems > 0) {
				Object [] nameArray = new Object[numOfItems];
				for (int i = 0; i < numOfItems; i++) {
					nameArray[i] = ((NdQueryItemInfo)queryItemInfo.elementAt(i)).entityLabel;
				}
				// The sorter yields indexes, and a new vector is filled in that order. The vector
				// returned by the info builder is left in its original order.
				NdItemSorter sorter = new NdItemSorter(nameArray, true);
				int [] sortedNameIndexes = sorter.getSortedIndexes();
				Vector itemInfo2Vector = new Vector();
				for (int i = 0; i < numOfItems; i++) {
					itemInfo2Vector.addElement((NdQueryItemInfo)queryItemInfo.elementAt(sortedNameIndexes[i]));
				}
				return itemInfo2Vector;
			}
		}
		return queryItemInfo;
	}
	
	
    /**
     * Accepts only item contents or items. Anything else, or content without an item, is ignored.
     * When filtered, only items whose project is the current project (compared by identity) are
     * kept. If the current project cannot be found, the item is kept.
     */
    private static void addQueryResultItem(
    		Object instElement,
    		Vector queryResultItems,
    		NdHttpSession session,
    		boolean filtered,
    		String itemLabel) {
        if (instElement instanceof NdPromItemContent
			|| instElement instanceof NdPromItem) {
    		
    		NdPromItemContent itemContent = null;
        	NdPromItem promItem = null;
    		if (instElement instanceof NdPromItemContent) {
	    		itemContent = (NdPromItemContent)instElement;	    		
	    		promItem = itemContent.getItem();
            } else {
            	promItem = (NdPromItem) instElement;
            }
    		if (promItem != null) {
	    	    boolean doAdd = true;
	            if (filtered) {
	            	// Skip the item if the project where the entity is stored is
	            	// not the current project.
	        		try {
	        			if (getCurrentProject(session) != promItem.getProject()) {
	        				doAdd = false;
	        			}
		            } catch (NdRMAException ex) {
		            	// the item is kept
		            }
	            }		            							
	            if (doAdd) {
	            	queryResultItems.addElement(
						new NdRomQueryResultItemImpl(promItem, itemLabel));
	            }
	        }
        }
	}

	/**
	 * Adds both targets of a difference and then recurses into the children of a structured
	 * difference. The labels TARGET1 and TARGET2 mark which side each item came from.
	 */
	private static void collectDifferenceItems(
    		NdPromDiffQueryDifference diff,
    		Vector queryResultItems,
    		NdHttpSession session,
    		boolean filtered) {
        if (diff != null) {
        	Object targetElement1 = diff.getTargetElement1();
        	Object targetElement2 = diff.getTargetElement2();
    		addQueryResultItem(targetElement1, queryResultItems, session, filtered, "TARGET1");
    		addQueryResultItem(targetElement2, queryResultItems, session, filtered, "TARGET2");

            if (diff instanceof NdPromDiffQueryStructuredDifference) {
                NdPromDiffQueryDifference[] childDifferences = ((NdPromDiffQueryStructuredDifference) diff).getDifferences();
                if (childDifferences != null && childDifferences.length > 0) {
                    for (int i = 0; i < childDifferences.length; i++) {
                    	if (childDifferences[i] instanceof NdPromDiffQueryValuedDifference) {
                    		// A valued child with exactly the same two target objects as its
                    		// parent would only add the same items again, so it is skipped.
                    		if (diff.getTargetElement1() == childDifferences[i].getTargetElement1()
                    		    && diff.getTargetElement2() == childDifferences[i].getTargetElement2() ) {
	                    		continue;
                    		}
                    	}                    	
                        collectDifferenceItems(childDifferences[i], queryResultItems, session, filtered);
                    }
                }
            }
        }
	}

	/**
	 * Returns the folder tree cached in the session while the connection XML and project path
	 * match those stored with it. Otherwise the tree is rebuilt and stored. The connection and
	 * path keys are shared with the entity tree cache.
	 */
	public static String getAllFoldersXMLContents (
		NdPageContext context,
		String repConnXML,
		String projectPath)
        throws NdRMAException
    {
        NdHttpSession session = context.getSession();
        NdPromProject promProject = NdGenericRMASupport.getCurrentProject(session);
        promProject.acquireLock();
        try {
	        String currentContents = (String) session.getAttribute("com.quarilix.session.comparisonFolderXmlTreeContent");
	        String currentRepConnXML = (String) session.getAttribute("com.quarilix.session.comparisonRepConnXML");
	        String currentProjectPath = (String) session.getAttribute("com.quarilix.session.comparisonProjectPath");
	
	        if (currentContents != null && currentRepConnXML.equals(repConnXML) && currentProjectPath.equals(projectPath)) {
	            return currentContents;
	        }
	
	        String newContents = NdGenericRMASupport.getProjectTreeXML(context, "FolderType", repConnXML, projectPath);
	
	        session.setAttribute("com.quarilix.session.comparisonFolderXmlTreeContent", newContents);
	        session.setAttribute("com.quarilix.session.comparisonRepConnXML", repConnXML);
	        session.setAttribute("com.quarilix.session.comparisonProjectPath", projectPath);
	
	        return newContents;
        } finally {
        	promProject.releaseLock();
        }
    }

	/**
	 * Same caching as the folder tree, using the entity tree key and the shared connection and
	 * path keys.
	 */
	public static String getAllEntitiesXMLContents (
		NdPageContext context,
		String repConnXML,
		String projectPath)
        throws NdRMAException
    {
        NdHttpSession session = context.getSession();
        NdPromProject promProject = NdGenericRMASupport.getCurrentProject(session);
        promProject.acquireLock();
        try {
	        String currentContents = (String) session.getAttribute("com.quarilix.session.comparisonEntityXmlTreeContent");
	        String currentRepConnXML = (String) session.getAttribute("com.quarilix.session.comparisonRepConnXML");
	        String currentProjectPath = (String) session.getAttribute("com.quarilix.session.comparisonProjectPath");
	
	        if (currentContents != null && currentRepConnXML.equals(repConnXML) && currentProjectPath.equals(projectPath)) {
	            return currentContents;
	        }
	
	        String newContents = NdGenericRMASupport.getProjectTreeXML(context, "EntityType", repConnXML, projectPath);
	
	        session.setAttribute("com.quarilix.session.comparisonEntityXmlTreeContent", newContents);
	        session.setAttribute("com.quarilix.session.comparisonRepConnXML", repConnXML);
	        session.setAttribute("com.quarilix.session.comparisonProjectPath", projectPath);
	
	        return newContents;
        } finally {
        	promProject.releaseLock();
        }
    }
	  
    /**
     * Clears both cached trees and their shared keys, so the next request rebuilds them.
     */
    public static void removeSessionAttributeForEntityFolderPickup(NdHttpSession session)
    {
    	session.removeAttribute("com.quarilix.session.comparisonEntityXmlTreeContent");
        session.removeAttribute("com.quarilix.session.comparisonFolderXmlTreeContent");
        session.removeAttribute("com.quarilix.session.comparisonRepConnXML");
        session.removeAttribute("com.quarilix.session.comparisonProjectPath");
    }


	private static String getProjectTreeXML(NdPageContext pageContext, String selectType, String srcConnectionXML, String projectLocation) throws NdRMAException {
		NdHttpSession session = pageContext.getSession();
		String xmlString = "";
		// Blank or whitespace-only connection XML is rejected before the loader is called.
		if (srcConnectionXML == null || srcConnectionXML.trim().length() <= 0) {
			throw new NdRMAException(
					NdStrings.getString("InvalidTargetRepositoryConnectionXML"));
		}
		NdRepositoryConnection repositoryConnection = null;
		try {
			repositoryConnection = NdRepositoryConnectionLoader.getDefaultConnectionLoader().load(new StringBuffer(srcConnectionXML));
		} catch (NdRepositoryException re) {
			throw new NdRMAException(
					NdStrings.getString("ParseRepositoryConnectionXMLError"),re);		
		}
		if (repositoryConnection == null) {
			throw new NdRMAException(
					NdStrings.getString("ConnectionXMLConversionFailed"));
		}
		NdPromProject promProject = null;	
		NdRomConnectionManager connectionManager = null;
		try {
			NdHttpSession s = pageContext.getSession();	
			NdPromProject currentProject = getCurrentProject(s);
			
			boolean isCurrentRepository = false;
			boolean existCurrentProject = false;			
			String connectionName = repositoryConnection.getName();
			// A connection whose name starts with this marker means the repository already open in
			// the session. Its context is reused and never disconnected; any other name opens a
			// shared connection that the finally block closes.
			if (connectionName != null && connectionName.startsWith("<current repository>")) {
				isCurrentRepository = true;			
			}
			//Get the connection context for the target repository
			NdRomConnectionContext targetConnectionContext = null;
			if (isCurrentRepository) {
				targetConnectionContext = getCurrentRepositoryConnectionContext(s);
				
				// projectLocation must be non-null here whenever a current project exists. The
				// session's project is reused only when its location string matches exactly;
				// otherwise it is looked up again below.
				if (currentProject != null && projectLocation.equals(currentProject.getLocation().toString())) {
					existCurrentProject = true;
					promProject = currentProject;
				}
			}
			else {			
				boolean connected;
				try {
					connectionManager = NdPromProjectUtil.getSharedRepositoryConnectionManager(NdRomFactory.asWorkspaceConnection(repositoryConnection), currentProject);
					// A false return means the session's credentials were not accepted. That is
					// reported separately from an exception thrown while connecting.
					connected = connectionManagerConnect(connectionManager, session);
				} catch(Exception e) {
					throw new NdRMAException(e.getMessage());
				}
				if (!connected)  {
					throw new NdRMAException(NdStrings.formatOne("FailToApplyUserCredentialOnRepository", repositoryConnection.getName()));
				}
				targetConnectionContext = connectionManager.getConnectionContext();
			}
			
			if (!existCurrentProject) {
				NdRomDirectory handle = targetConnectionContext.getRoot();

				NdLocation targetLocation = NdLocationFactory.createLocation(projectLocation);
				try
				{
					// The lookup and project creation run while holding the root directory's
					// monitor, so they are serialized against other code that synchronizes on the
					// same handle.
					synchronized (handle) {
						NdRomProject baseProjectEntry = (NdRomProject)handle.lookupEntry(targetLocation);
						if (baseProjectEntry == null) {
							String locDisp = TemplateLocationNames.describeLocation(targetLocation, targetConnectionContext.getWorkspace());
							throw new NdRMAException(NdStrings.formatOne("CouldNotGetProjectByLocation", locDisp));
						}
						else {
							try {
								promProject = targetConnectionContext.getProjectFactory().createProject(baseProjectEntry);									
							} catch (NdPromInvalidProjectException ipe) {
								throw new NdRMAException(ipe.getMessage());
							}
						}
					}
				} catch (NdRomException re) {
					throw new NdRMAException(re);
				}				
			}
			if (promProject != null) {
				// The project lock is held for the whole tree build and released in finally even
				// if building fails.
				promProject.acquireLock();
				try {
					xmlString = buildProjectTreeItem(pageContext, selectType, projectLocation, promProject);
				} finally {
					promProject.releaseLock();
				}
			}
		} finally {
			// Only a connection opened by this method is closed; the session's own repository
			// context is left connected.
			if (connectionManager != null) {
				try {
					connectionManager.disconnect();
				} catch(Exception e) {
					throw new NdRMAException(e.getMessage());
				}
			}
		}
		return xmlString;
	}

	private static String buildProjectTreeItem(NdPageContext pageContext, String selectType, String projectPath, NdPromProject project) throws NdRMAException {

		String projDisplayStr = "";
		if (project != null) {
			try {
				projDisplayStr = project.getDisplayName();
			} catch (NdRomException e1) {
				throw new NdRMAException(e1);
			}
		}
		String dispPath = project != null ? getPromEntryDisplayPath(project) : projectPath;

		StringBuffer itemXMLBuf = new StringBuffer();

		itemXMLBuf.append("<tree id='0'>");

		String image0 = "iconTexts.gif";
		String image1 = "iconTexts.gif";

		itemXMLBuf.append("<item text='").append(XmlEscaper.escape(projDisplayStr)).append("' ");
		itemXMLBuf.append("id='").append(XmlEscaper.escape(projectPath)).append("' ");
		itemXMLBuf.append("im0='").append(image0).append("' ");
		itemXMLBuf.append("im1='").append(image1).append("' ");
		itemXMLBuf.append("im2='").append(image0).append("'>");

		itemXMLBuf.append("<userdata name='dispPath'>").append(dispPath).append("</userdata>");
		try {
			appendFileTreeItems(pageContext, selectType, project, itemXMLBuf);
		} catch (NdRMAException e) {
			throw new NdRMAException(e);
		}
		itemXMLBuf.append("</item>");
		itemXMLBuf.append("</tree>");

		return itemXMLBuf.toString();
	}

	private static Vector getSortedFileInfos(NdPageContext pageContext, String directory, NdPromProject parent) throws NdRMAException {

		boolean writeableInstanceOnly = false;
		boolean applicationFilter = false;

		boolean includeLocallyDeleted = false;
		boolean includeGloballyDeleted = false;

		Vector fileInfoVector = new Vector();
		NdFileInfo fileInfoObj = null;
		String order = "a-z";
		String header = "Name";

		NdHttpSession session = pageContext.getSession();

		String id = (String) session.getAttribute("com.quarilix.session.rootDirectoryPath");
		fileInfoObj = new NdFileInfo();
		boolean isSelected;
		try {
			isSelected = fileInfoObj.buildFileList(fileInfoVector, session, parent, directory, 
				id, NdStrings.getString("DirectoryNotFound"),
				includeLocallyDeleted, includeGloballyDeleted, 
				writeableInstanceOnly, applicationFilter);
		} catch (NdRMAException e1) {
			throw new NdRMAException(e1);
		}

		// A request value of "a-z" flips to "z-a", so requesting the same order again reverses it.
		// Any other value gives "a-z". With no request value, the stored order is used, then
		// "a-z".
		String tempOrder = getParameterValue(pageContext, "order");
		if (tempOrder == null) {
			order = getParameterValue(pageContext, "StoredOrder");
			if (order == null) {
				order = "a-z";
			}
		} else if (tempOrder.equals("a-z")) {
			order = "z-a";
		} else {
			order = "a-z";
		}

		// The header is read from the request only when buildFileList reports a selection;
		// otherwise sorting is by "Name".
		if (isSelected) {
			header = getParameterValue(pageContext, "header");
			if (header == null) {
				header = getParameterValue(pageContext, "StoredHeader");
				if (header == null) {
					header = "Name";
				}
			}
		}

		int size = fileInfoVector.size();
		Object[] items = new Object[size];
		for (int i = 0; i < size; i++) {
			fileInfoObj = (NdFileInfo) fileInfoVector.elementAt(i);
			// The sort key is the date only for "LastModified"; every other header sorts by label.
			if (header.equals("LastModified")) {
				items[i] = fileInfoObj.date;
			} else {
				items[i] = fileInfoObj.label;
			}
		}
		NdItemSorter sorter = new NdItemSorter(items, true);
		if (order.equals("z-a")) {
			sorter.reverseOrder();
		}
		int[] indexes = sorter.getSortedIndexes();

		// directories are placed before files, keeping the sorted order within each group
		Vector finalVect = new Vector();
		int fileCount = 0;
		int i = 0;
		while (i < size) {
			fileInfoObj = (NdFileInfo) fileInfoVector.elementAt(indexes[i]);
			if (fileInfoObj.isFile) {
				finalVect.addElement(fileInfoObj);
			} else {
				// Directories are inserted at the front in sorted order and files appended after
				// them. Example: sorted [fileA, dirB, fileC, dirD] becomes [dirB, dirD, fileA,
				// fileC].
				finalVect.insertElementAt(fileInfoObj, fileCount);
				fileCount++;
			}
			i++;
		}
		fileInfoVector = finalVect;
		return fileInfoVector;
	}

	private static void appendFileTreeItems(NdPageContext pageContext, String selectType, NdPromProject parent, StringBuffer itemBuf) throws NdRMAException {
		NdFileInfo fileInfoObj = null;
		// The tree always starts from the project root "/".
		Vector fileInfoVector = getSortedFileInfos(pageContext, "/", parent);
		int size = fileInfoVector.size();
		for(int i = 0; i < size; i++) {
			fileInfoObj = (NdFileInfo)fileInfoVector.elementAt(i);
			// Only entries that are both globally and logically deleted are hidden; entries with
			// just one of the flags still appear.
			if (fileInfoObj.globallyDeleted && fileInfoObj.logicallyDeleted) {
				continue; 
			}
			try {
				appendFileInfoItem(pageContext, fileInfoObj, selectType, parent, itemBuf);
			} catch (NdRMAException e) {
				throw new NdRMAException(e);
			}
		}
	}

	private static void appendExternalInstanceItems(NdPageContext pageContext, 
			NdPromItem item, StringBuffer fileTreeXMLBuf) throws NdRMAException {

		try {
		int contentType = NdPromProjectUtil.getContentType(item);
		// Only content type 3 can have external instance items, and only when a sibling directory
		// named "__Items for__" plus the item's storage name exists.
		if (contentType == 3){

			NdPromItem[] externalItems = null;
			NdPromInstance itemInstance = null;

			boolean isItemsDirExists = false;

			NdPromDirectory dir = (NdPromDirectory)item.getParentDirectory();
			NdRomEntry[] subEntries = RepositoryEntryUtil.getAllEntries(dir, false);
			for(int i =0; i < subEntries.length; i++){
				NdRomEntry ent = subEntries[i];
				if (ent instanceof NdPromDirectory){
					if (ent.getStorageName().equals(
						"__Items for__" 
						   + item.getStorageName())){
						isItemsDirExists = true;
						break;
					}
				}
			}

			if (isItemsDirExists) {
				itemInstance = (NdPromInstance)item.getItemContent();
			}
			if (itemInstance != null) {
				externalItems = NdPromInstanceUtil.getExternalInstanceItems(itemInstance);
				for (int i = 0; i < externalItems.length; i++){
					NdPromItem externalItem = externalItems[i];
					if (externalItem == null) continue;

					NdHttpSession session = pageContext.getSession();
					NdRmaFilterManager filterMgr = getRmaFilterManager(session);
					// Items rejected by the session's filter manager are left out together with
					// their nested external items.
					if (!filterMgr.isEntryIncluded(externalItem)) continue;

					NdInstantiationElement insSt = 
						NdPromInstanceUtil.getStructuredInstanceForExternalPromInstance(externalItem);

					String nodeText = null;
					if (insSt != null) {
						nodeText = insSt.getDisplayName();
					} else {
						nodeText = externalItem.getDisplayName();
					}

					String id = externalItem.getLocation().toString();
					String dispPath = getPromEntryDisplayPath(externalItem);

					//image
					String im1="iconWrite1.gif";
					String im0="iconWrite1.gif";

					// The item element is left open so the recursive call can nest this item's own
					// external items inside it; it is closed after the call.
					fileTreeXMLBuf.append("<item ");
					fileTreeXMLBuf.append("text='").append(XmlEscaper.escape(nodeText));
					fileTreeXMLBuf.append("' ");
					fileTreeXMLBuf.append("id='").append(XmlEscaper.escape(id));
					fileTreeXMLBuf.append("' ");

					fileTreeXMLBuf.append("im0='").append(im0).append("' ");
					fileTreeXMLBuf.append("im1='").append(im1).append("' ");
					fileTreeXMLBuf.append("im2='").append(im0).append("'>");  
					fileTreeXMLBuf.append("<userdata name='dispPath'>").append(dispPath).append("</userdata>");

					appendExternalInstanceItems(pageContext, externalItem, fileTreeXMLBuf);

					fileTreeXMLBuf.append("</item>");
				}
			}
		}
		} catch (NdRomException re) {
			throw new NdRMAException(re);
		}
	}
	/**
	 * Gets a display path of a PromEntry.
	 * 
	 * @param targetPromEntry
	 * @return String of the object's display path.
	 * @throws NdRMAException
	 */
	public static String getPromEntryDisplayPath(NdPromEntry targetPromEntry) throws NdRMAException{
		NdPromProject promProject = targetPromEntry.getProject();
		NdRomConnectionContext connectionContext = promProject.getRomConnectionContext();
		String dispPath;
		try {
			dispPath = RepositoryEntryUtil.resolveDisplayPath(connectionContext, targetPromEntry.getLocation().toString(), promProject);
		} catch (NdRomException re) {
			throw new NdRMAException(re);
		}
		return dispPath;
	}

	private static void appendFileInfoItem(NdPageContext pageContext, NdFileInfo fileInfoObj, String selectType, 
		NdPromProject parent, StringBuffer palleteProjectsXMLBuf) throws NdRMAException {

		NdHttpApplication application = pageContext.getApplication();
		NdHttpSession session = pageContext.getSession();
		NdHttpServerUtility  serverUtility = application.getServerUtility();

		String text = "";
		String im0 = "", im1 = "", im2 = "";
		String id = "";
	    String dispPath = "";

	    // Requires the session's viewA root instance to be set. The entry behind it is omitted
	    // entirely while the current instance is an unsaved query.
	    if (fileInfoObj.entry == ((NdIPromInstance)session.getAttribute("com.quarilix.session.rootInstanceviewA")).getItem()) {
	    	if (currentInstanceIsUnsavedQuery(session)) {
	    		return;
	    	}
	    }
	    if (fileInfoObj.isFile) {
	    	// Files produce output only for the "EntityType" selection; for any other selection
	    	// only directories are emitted.
	    	if (selectType.equals("EntityType")) {
	    		text = serverUtility.encodeHtml(fileInfoObj.label);
	    		if (fileInfoObj.entry != null) {
	    			dispPath = getPromEntryDisplayPath(fileInfoObj.entry);
	    			id = fileInfoObj.entry.getLocation().toString();
	    		} else {
	    			// Entries without a repository entry use their UTF-8 URL-encoded path as both
	    			// display path and id.
	    			dispPath = NdURLEncoder.encodeForUTF8(fileInfoObj.path);
	    			id = dispPath;
	    		}
	    		if (fileInfoObj.locallyDeleted) {
	    			im0 = im1 = im2 = "leafDel.gif";
	    			palleteProjectsXMLBuf.append("<item");
	    			palleteProjectsXMLBuf.append(" text='").append(XmlEscaper.escape(text)).append("'");
	    			palleteProjectsXMLBuf.append(" id='").append(XmlEscaper.escape(id)).append("'");
	    			palleteProjectsXMLBuf.append(" im0='").append(im0).append("'");
					palleteProjectsXMLBuf.append(" im1='").append(im1).append("'");
					palleteProjectsXMLBuf.append(" im2='").append(im2).append("'");
					palleteProjectsXMLBuf.append(">");  
					palleteProjectsXMLBuf.append("<userdata name='dispPath'>").append(dispPath).append("</userdata>");
	    		}
	    		else {
					im0="iconWrite1.gif";
					im1="iconWrite1.gif";
					im2="iconWrite1.gif";
					palleteProjectsXMLBuf.append("<item");
	    			palleteProjectsXMLBuf.append(" text='").append(XmlEscaper.escape(text)).append("'");
	    			palleteProjectsXMLBuf.append(" id='").append(XmlEscaper.escape(id)).append("'");
	    			palleteProjectsXMLBuf.append(" im0='").append(im0).append("'");
					palleteProjectsXMLBuf.append(" im1='").append(im1).append("'");
					palleteProjectsXMLBuf.append(" im2='").append(im2).append("'");
					palleteProjectsXMLBuf.append(">");  
					palleteProjectsXMLBuf.append("<userdata name='dispPath'>").append(dispPath).append("</userdata>"); 
	    		}

	    		// The file's item element stays open until its external instance items have been
	    		// appended inside it.
	    		appendExternalInstanceItems(pageContext, (NdPromItem)fileInfoObj.entry, palleteProjectsXMLBuf);
	    		palleteProjectsXMLBuf.append("</item>");
	    	}
	    } 
	    else {
			im0="folderClosed.gif";
			im1="folderOpen.gif";
			im2="folderClosed.gif";
			if (fileInfoObj.entry != null) {
				dispPath = getPromEntryDisplayPath(fileInfoObj.entry);
			} else {
				dispPath = fileInfoObj.path;
			}
			if (fileInfoObj.entry != null) {
				id = fileInfoObj.entry.getLocation().toString();
			} else {
				id = fileInfoObj.path;
			}
			text = serverUtility.encodeHtml(fileInfoObj.label);
            palleteProjectsXMLBuf.append("<item");
   			palleteProjectsXMLBuf.append(" text='").append(XmlEscaper.escape(text)).append("'");
   			palleteProjectsXMLBuf.append(" id='").append(XmlEscaper.escape(id)).append("'");
   			palleteProjectsXMLBuf.append(" im0='").append(im0).append("'");
			palleteProjectsXMLBuf.append(" im1='").append(im1).append("'");
			palleteProjectsXMLBuf.append(" im2='").append(im2).append("'");
			palleteProjectsXMLBuf.append(">");  
			palleteProjectsXMLBuf.append("<userdata name='dispPath'>").append(dispPath).append("</userdata>");

			// The directory's children are appended recursively inside its still-open item
			// element, in the same sorted order with directories first.
			Vector fileInfoVector = getSortedFileInfos(pageContext, fileInfoObj.path, parent);
	    
			int size = fileInfoVector.size();
			for(int i = 0; i < size; i++) {
				fileInfoObj = (NdFileInfo)fileInfoVector.elementAt(i);
			
				// This is the same rule as in appendFileTreeItems: only entries deleted both
				// globally and logically are skipped.
				if (!fileInfoObj.globallyDeleted || !fileInfoObj.logicallyDeleted) {
					if (fileInfoObj.isFile) {
						if (selectType.equals("EntityType")) {
							try {
								appendFileInfoItem(pageContext, fileInfoObj, selectType, parent, palleteProjectsXMLBuf);
							} catch (NdRMAException e) {
								throw new NdRMAException(e);
							}
						}
					} else {
						try {
							appendFileInfoItem(pageContext, fileInfoObj, selectType, parent, palleteProjectsXMLBuf);
						} catch (NdRMAException e) {
							throw new NdRMAException(e);
						}
					}
				}
	    	}
			palleteProjectsXMLBuf.append("</item>");
		}
	}

	public static String getProjectFilterInstancesXMLContents(NdPageContext pageContext) throws NdRMAException {
		NdHttpSession session = pageContext.getSession();
		Vector vFilterInstances = getEditableFilterInstances(session);

		String filterTreeOpenTag = "<tree id='0'>";
		String noFilterIcon = "radio_off.gif";
		String noFilterOnIcon = "radio_off.gif";
        String filterIcon = "Filter.gif";
		String filterONIcon = "Filter.gif";
        String noFilterId = "noRMAFilter";
        String noFilterPath = NdStrings.getString("FilterNonePath");
        String noFilterDisplayName = NdStrings.getString("FilterNone");
		StringBuffer returnBuf = new StringBuffer();
		returnBuf.append(filterTreeOpenTag);
        // The "no filter" choice is always the first entry, ahead of the editable filter
        // instances.
        returnBuf.append(buildTreeItemXML(noFilterId, noFilterPath, noFilterDisplayName, noFilterIcon, noFilterOnIcon));
        
		int n = vFilterInstances.size();
        for(int i = 0; i < n; i++) {
            NdPromEntry filterItem = (NdPromEntry) vFilterInstances.elementAt(i);
            String filterItemId = filterItem.getLocation().toString();
            String displayName = getEntryDisplayName(session, filterItemId);
            String dispPath = getPromEntryDisplayPath(filterItem);
            returnBuf.append(buildTreeItemXML(filterItemId, dispPath, displayName, filterIcon, filterONIcon));
        }
		returnBuf.append("</tree>");
		return returnBuf.toString();
	}

	/**
	 * The id is reused as the tooltip, and im2 reuses im0, so the closed and leaf icons are the
	 * same.
	 */
	private static String buildTreeItemXML(String id, String dispPath, String textStr, String im0, String im1) {
		StringBuffer itemBuf = new StringBuffer();
		itemBuf.append("<item");

		itemBuf.append(" text='").append(XmlEscaper.escape(textStr)).append("'");
		itemBuf.append(" id='").append(XmlEscaper.escape(id)).append("'");
		itemBuf.append(" tooltip='").append(XmlEscaper.escape(id)).append("'");

		itemBuf.append(" im0='").append(im0).append("'");
		itemBuf.append(" im1='").append(im1).append("'");
		itemBuf.append(" im2='").append(im0).append("'");
		itemBuf.append(">");
		itemBuf.append("<userdata name='dispPath'>").append(dispPath).append("</userdata>");

		itemBuf.append("</item>");

		return itemBuf.toString();
	}

	public static NdPromDiffQueryDifference findDiffQueryDifference(NdHttpSession session, String key) {
		// Keys are reduced to "prefix:nonce". With three or more tokens the rest is dropped, e.g.
		// "m:7:x" gives "m:7". Otherwise one trailing colon is removed, e.g. "m:7:" gives "m:7".
		StringTokenizer st = new StringTokenizer(key, ":");
        if(st.countTokens() >= 3) {
			String prefix = st.nextToken();
            String nonce = st.nextToken();
            key = new StringBuffer().append(prefix).append(":").append(nonce).toString();
        } else {
			if (key.endsWith(":")) {
				key = key.substring(0, key.length() - 1);
			}
		}
		return (NdPromDiffQueryDifference) session.getAttribute(key);
	}

	public static NdPromDiffQueryDifference findDiffQueryDifference(NdHttpSession session, String moderName, String nonce) {
        String key = new StringBuffer().append(moderName).append(":").append(nonce).toString();
        return findDiffQueryDifference(session, key);
    }

	public static NdRmaFilterManager getRmaFilterManager(NdHttpSession session) {
		// Requires the RMA prom context to be stored in the session.
		NdRMAPromContext promContext = (NdRMAPromContext)session.getAttribute("com.quarilix.session.rmaPromContext");
		NdRmaFilterManager filterMgr = promContext.getRmaFilterManager(session);
		return filterMgr;
	}

	private static void loadItemIntoSession(NdHttpSession session, NdPromItem item) throws NdRMAException {
		try {
			saveInstanceToProject(session, (NdPromInstance)item.getItemContent());
		} catch (NdRomException re) {
			throw new NdRMAException(re);
		}
		// Recording the item as new or modified requires the filter manager to be an
		// RmaFilterManagerImpl.
		RmaFilterManagerImpl filterMgr = (RmaFilterManagerImpl)getRmaFilterManager(session);
		filterMgr.addNewOrModifiedItem(item.getLocation());
	}

	private static void openItemReadWrite(NdHttpSession session, NdPromItem item) throws NdRMAException {
		try {
			String oldStorageName = item.getStorageName();
			loadItemIntoSession(session, item);
			String modelRoot = item.getLocation().toString();
			// The view's root instance is reset to this item in read-write mode only when loading
			// changed the item's storage name.
			if (!item.getStorageName().equals(oldStorageName)) {
				String itemDisplayPath = NdPromProjectUtil.getDisplayPath(item);
				session.setAttribute("com.quarilix.session.openReadOnly", "read-write");
				setRootInstance(session, modelRoot, itemDisplayPath, "", "viewA");
			}
		} catch (NdRomException re) {
			throw new NdRMAException(re);
		}
	}

	public static String[] getFilteredNavigations(NdHttpSession session, String[] navigations) throws NdRMAException {
		
		if (navigations == null) return null;
		
		// The output keeps the input's length and positions; an excluded navigation becomes an
		// empty string rather than being removed.
		String[] out = new String[navigations.length];
		
		for (int i=0; i<navigations.length; i++) {
			String navRef = navigations[i];
			String label = null; 
			// The split is at the first dot: "a.b.c" gives reference "a" and label "b.c". Without
			// a dot the label stays null.
			int index = navRef.indexOf(".");
			if (index > -1) {
				label = navRef.substring(index+1);
				navRef = navRef.substring(0, index);
			}
			
			if (isHistoryEntryIncluded(session, navRef, label)) {
				out[i] = navigations[i];
			}
			else {
				out[i] = "";
			}
		}
		
		return out;
	}
	
	public static boolean isPreviewWindow(NdPageContext pageContext) {
		String previewMode = pageContext.getRequest().getParameter("previewMode");
		// Only the exact parameter value "1" counts as preview mode; a missing value does not.
		if ("1".equals(previewMode)) {
			return true;
		}
		return false;
	}
	
	public static String getPreviewSubInstanceDisplay(NdHttpSession session, 
			String modelRoot, String previewNI) throws NdRMAException{

		NdPromProject prj = getCurrentProject(session);
		prj.acquireLock();
		try {
			StringBuffer buf = new StringBuffer("");
			
			NdPromEntry ent = NdRMAUtil.lookupEntryByPath(prj, modelRoot);
			if(ent instanceof NdPromItem) {
				NdPromInstance root = (NdPromInstance)((NdPromItem)ent).getItemContent();
				NdInstantiationElement currentElement = root.safeLookup(previewNI);
				
				// Walks from the element up to, but not including, the root, prepending each
				// structured instance's name. Example: root > A > B gives "/A/B". The result is ""
				// when the path is not an item or the element is not found.
				while (currentElement != null && currentElement != root){
					if ((currentElement instanceof NdStructuredInstance)){
						String dispName = ((NdStructuredInstance)currentElement).getDisplayName();
						buf.insert(0, "/" + dispName);
					}
					currentElement = currentElement.getParent();
				}
			}

			return buf.toString();
		} catch (NdRomException re) {
			throw new NdRMAException(re);
		} finally {
			// The project lock is released even when the lookup fails.
			prj.releaseLock();
		}
	}


	public static String[][] getFilterParametersForLinkedMetaphor(NdPageContext pageContext,
			NdHttpSession session) {
		Enumeration parameterNames = pageContext.getRequest().getParameterNames();
		Vector filterParameterNames = new Vector();
		while (parameterNames.hasMoreElements()) {
			String parameterName = parameterNames.nextElement().toString();
			if (parameterName.indexOf("filter_") == 0) {
				filterParameterNames.addElement(parameterName);
			}
		}

		int numberOfFilters = filterParameterNames.size();
		// Row 0 holds the parameter names and row 1 their values, in request enumeration order.
		// Requests filter_a=x and filter_b=y give {{"filter_a","filter_b"},{"x","y"}}.
		String[][] filterSelections = new String[2][filterParameterNames.size()];
		if (numberOfFilters > 0) {
			if (filterParameterNames.size() > 0) {
				for (int i = 0; i < filterParameterNames.size(); i++) {
					filterSelections[0][i] = (filterParameterNames.elementAt(i)).toString();
					String paramName = filterSelections[0][i];
					filterSelections[1][i] = pageContext.getRequest().getParameter(paramName);
				}
				return filterSelections;
			}
		} else {
			// Request filters take precedence. The session copy for this view is used only when
			// the request carries none, and null is returned when neither exists.
			if (session != null) {
				Object filterSelectionObject = session.getAttribute("filter_object" + getViewId(pageContext));
				if (filterSelectionObject != null) {
					String[][] filterSelectionObjectArray = (String[][]) filterSelectionObject;
					return filterSelectionObjectArray;
				}
			}
		}

		return null;
	}

	/**
	 * Returns this view's history vector, creating it on first use. Indexes are kept in the
	 * session as decimal strings under "currentHistoryIndex" + viewId.
	 */
	public static Vector getNavigationHistory(NdPageContext pageContext) {
		// create the history vector in session if does not yet exist
		NdHttpSession session = pageContext.getSession();
		String viewId = getViewId(pageContext);
		Vector history = (Vector) session.getAttribute("history" + viewId);
		if (history == null) {
			// history hasn't been started for this view yet, then
			// clone the history from the other view, if it's started
			String otherViewId = getOtherViewId(viewId);
			Vector otherHistory = (Vector) session.getAttribute("history"
					+ otherViewId);
			if (otherHistory != null) {
				// Vector.clone is shallow, so both views share the same NdRMANavigationHistory
				// objects. setOpenMode on an entry in one view is seen in the other.
				history = (Vector) otherHistory.clone();
				session.setAttribute("history" + viewId, history);

				// also set the current index.  This has to be done, otherwise,
				// if they clone an existing history for the second view
				// and immediately jump to the "current location" equivalent, 
				// then the assumption that the selected object to navigate to
				// is required to have the same current index doesn't hold.
				int otherCurrentHistoryIndex = (new Integer(
						(String) session.getAttribute("currentHistoryIndex"
								+ otherViewId))).intValue();
				String myCurrentHistoryIndex = (new Integer(otherCurrentHistoryIndex)).toString();
				session.setAttribute("currentHistoryIndex"
						+ viewId, myCurrentHistoryIndex);
			}
		}
		// A new history starts empty with index "-1", so the first added entry gets index 0.
		if (history == null) {
			// no history exists
			history = new Vector();
			session.setAttribute("history" + viewId, history);
			session.setAttribute("currentHistoryIndex" + viewId, "-1");
		}
		return history;
	}

	/**
	 *	sets a history item into the navigation history vector. Depending on whether the
	 *	current navigation originates from a history based navigation or not the current
	 *	history index is updated or a new history item is added.
	 *	@param pageContext is the instance of NdPageContext.
	 *	@param href is the target location of the navigation
	 *	@param targetType is the type of target; "2" and "3" denote a sub instance
	 */
	public static void setHistoryObject(NdPageContext pageContext, String href,
			String targetType) throws NdRMAException 
	{
		NdHttpSession session = pageContext.getSession();
		String viewId =	getViewId(pageContext);
		// get the history vector from the session (possibly creating it
		// if it has not been created yet)....
		Vector history = getNavigationHistory(pageContext);
		// determine whether to add or subtract 1 from the current
		// history index
		String action = (String) session.getAttribute("historyAction"
				+ viewId);
		// historyAction holds a signed integer string that is added to the stored index. It is
		// removed once applied, so it moves the index only once, and no new entry is recorded for
		// this navigation.
		if (action != null) {
			// revise the currentHistoryIndex up or down
			int currentHistoryIndex1 = (new Integer(
					(String) session.getAttribute("currentHistoryIndex"
							+ viewId))).intValue();
			int iAction = (new Integer(action)).intValue();
			currentHistoryIndex1 += iAction;
			session.setAttribute("currentHistoryIndex" + viewId,
					(new Integer(currentHistoryIndex1)).toString());
			// remove the action since it's now been used
			session.removeAttribute("historyAction" + viewId);
		}// if an action was found
		else {
			// treat this as a new entry and clear any Forwards available...
			int currentHistoryIndex = (new Integer(
					(String) session.getAttribute("currentHistoryIndex"
							+ viewId))).intValue();

			// The target of the history object may just be a new
			// section of an object or a new object altogether.  Note that
			// subLocation is not always empty - it may refer to
			// the sub-instance within the document or wherever instantiation
			// starts (as the viewTree is opened).
			String subLocation = "";
			String rootNode = href;
			// For targets "2" and "3" the href is a sub-location. The stored target becomes the
			// view tree root: its full location when a NdPromInstance is bound, otherwise the root
			// name attribute (possibly null).
			if ("2".equals(targetType) || "3".equals(targetType)) {
				// for a sub-instance - set the entire original root
				// node as the sub-location (if any) and set the root
				// node to be the root node, if the viewTree has been opened
				// (it should but hey...)
				subLocation = rootNode;
				String viewTreeRootName = (String) session
						.getAttribute("com.quarilix.session.rootInstanceName" + viewId);
				rootNode = viewTreeRootName;
				Object viewTreeRootObject = session
						.getAttribute("com.quarilix.session.rootInstance" + viewId);
				if (viewTreeRootObject instanceof NdPromInstance) {
					NdPromInstance promInstance = (NdPromInstance) viewTreeRootObject;
					rootNode = promInstance.getFullLocation().toString();
				}
			} 
			// Versions, editability and separate storage are read from the session for the view's
			// current instance. They must describe the target before this call.
			String viewTreeRootVersion = getCurrentRootInstanceVersion(session, viewId);
			String viewTreeSubVersion = getCurrentSubInstanceVersion(session, viewId);

			// add the is editable as a history entry
			String editable = STRING_FALSE;
			boolean isEditable = false;
			String isEditableVal = getCurrentInstanceIsEditableValue(session, viewId);
			isEditable = (NdRMAUtil.isFalse(isEditableVal))?false:true;
			if (isEditable) {
				editable = "read-write";
			} else {
				editable = "read-only";
			}

			// add whether the sub instance is stored separately or not since we 
			// do not allow pasting into a sub-instance that is stored separately
			// from the original object.  
			String subIsStoredSeparately = STRING_FALSE;
			if (isSeparateStoredSubInstance(session, viewId)) {
				subIsStoredSeparately = STRING_TRUE;
			}

			// compare with the current history item, if there is one
			if (history.size() > 0) {
				// currentHistoryIndex must lie within the vector here. A non-empty history with an
				// index of -1 would fail.
				NdRMANavigationHistory uniqueHistoryObject = (NdRMANavigationHistory)history.elementAt(currentHistoryIndex);
				// if add a history node that is exactly the same as the current 
				// history node, then don't really add it. There are several
				// features which may initiate a navigation to the current
				// node - so be sure that the current history item doesn't
				// already refer to it.
				if ( uniqueHistoryObject.getTargetLocation().equals(rootNode) 
					&& uniqueHistoryObject.getSubLocation().equals(subLocation) 
					&& uniqueHistoryObject.getInstanceVersion().equals(viewTreeRootVersion)
					&& uniqueHistoryObject.getSubInstanceVersion().equals(viewTreeSubVersion)
					&& uniqueHistoryObject.getSubIsStoredSeparately().equals(subIsStoredSeparately)
				) 
				{
					// treat this as revisting the current object -
					// so don't change the current history index
					// BUT update the 'editable' field to reflect
					// the current state of the editability

					// if newly editable then update...
					if (!uniqueHistoryObject.getOpenMode().equals(editable)) {
						uniqueHistoryObject.setOpenMode(editable);
					}
					return;
				}
			}
			// check to see if we need to clear forward history...
			if (currentHistoryIndex < history.size() - 1) {
				// then all of the forward history has to be
				// removed
				int size = history.size();
				// Removes size - 1 - currentHistoryIndex entries from the end, so the current
				// entry survives. With 5 entries and index 1, three are removed, and the new entry
				// below lands at index 2.
				for (int i = currentHistoryIndex; i < (size - 1); i++) {
					history.removeElementAt(history.size() - 1);
				}
			}
			// get the filter parameters and build the history vector from them
			String[][] filterParameters = getFilterParametersForLinkedMetaphor(pageContext, session);

			// add the new history object to the vector
			history.addElement(new NdRMANavigationHistory(rootNode, subLocation,
					viewTreeRootVersion, viewTreeSubVersion,
					editable, subIsStoredSeparately, targetType, filterParameters));
			// update the currentHistoryIndex in the session
			// to be the current index
			session.setAttribute("currentHistoryIndex"+ viewId, (new Integer(
				history.size() - 1)).toString());
		}
	}

	/**
	 * Applies the current filter state to the navigation history.
	 * @param pageContext The page context
	 * @throws NdRMAException if one occurs
	 */
	public static void applyFilterOnHistory(NdPageContext pageContext)
		throws NdRMAException {

		NdHttpSession session = pageContext.getSession();
		String viewId = getViewId(pageContext);
		NdPromProject tempProject = getCurrentProject(session);
		Vector history = getNavigationHistory(pageContext);

		//acquire the lock on the project before retrieving content for
		// the history items
		tempProject.acquireLock();
		try {
			// check each entry in the history list to see if it should
			// still be included in the navigation history
			for (int idx = 0; idx < history.size(); idx++) {
				NdRMANavigationHistory historyEntry =
					(NdRMANavigationHistory)history.elementAt(idx);
				String path = historyEntry.getTargetLocation();
				String subPath = historyEntry.getSubLocation();
				// determine if it should be included by checking the
				//filter manager's isEntryIncluded method, except if it is
				// root history, in which case it always included.
				boolean isIncluded = true;
				// The root location "/" and null paths are always kept.
				if (path != null && !path.equals("/")) {
					isIncluded = isHistoryEntryIncluded(session, path, subPath);
				}
				if (!isIncluded) {
					removeHistoryEntry(session, idx, viewId);
					// The removal shifts later entries down by one, so the same index is examined
					// again.
					--idx;
				}
			}
		} finally {
			tempProject.releaseLock();
		}
	}

	/**
	 * Determines if an entry should be included in the navigation history
	 * based on the current filter state.  The caller must obtain a lock on
	 * the project in order to retrieve content for sub-instances.
	 * @param session the session
	 * @param path the path
	 * @param itemPath the item path or null
	 * @return true if it should be included,
	 * @throws NdRMAException if one occurs
	 */
	private static boolean isHistoryEntryIncluded(
		NdHttpSession session,
		String path,
		String itemPath)
		throws NdRMAException {
		try {
			NdPromProject tempProject = getCurrentProject(session);

			NdRmaFilterManager filterManager = getRmaFilterManager(session);
			NdPromEntry entry =
				tempProject.lookupEntryByAbsoluteLocation(NdLocationFactory.createLocation(path));
			// Entries that no longer resolve in the project are dropped from the history.
			if (entry == null) {
				return false;
			}

			// determine if it should be included
			boolean isIncluded = filterManager.isEntryIncluded(entry);

			// if the item path is significant, the sub instance it refers to
			// must be included as well
			boolean isInstanceIncluded = true;
			if (isIncluded && isValueSignificant(itemPath)) {
				// A significant item path requires the entry to be an NdPromItem.
				NdPromItem item = (NdPromItem)entry;
				NdPromInstance promInstance =
					(NdPromInstance)item.getItemContent();
				//	determine if this instance is included or not
				isInstanceIncluded =
					isCommandTargetInstanceIncluded(
						session,
						promInstance,
						itemPath);
			}
			isIncluded = isIncluded && isInstanceIncluded;
			return isIncluded;
		} catch (NdRomException ex) {
			throw new NdRMAException(ex);
		}
	}

	/**
	 * Removes the history entries referring to entry
	 * @param session the session
	 * @param item the item
	 * @param currentViewId the viewId
	 */
	private static void removeHistoryEntriesForItem(
		NdHttpSession session,
		NdPromItem item,
		String currentViewId) {

		Vector history =
			(Vector) session.getAttribute("history" + currentViewId);
		if (history == null || history.size() == 0) {
			return;
		}

		// iterate from end to beginning, removing any references
		// to sub-locations of the item
		String path = item.getLocation().toString();
		// Iterates from the end so removals do not shift entries not yet visited. It stops at the
		// most recent entry for the item itself. Only sub-location entries recorded after it are
		// removed.
		for (int i = history.size() - 1; i >= 0; i--) {
			NdRMANavigationHistory historyEntry =
				(NdRMANavigationHistory)history.elementAt(i);
			if (historyEntry.getTargetLocation().equals(path)) {
				//	it is a reference to this path, determine if it appears to be
				// the item history object itself, or a sub-location (the difference
				// is rough)
				String subLocation = historyEntry.getSubLocation();
				// if there is no subLocation, then we are done, otherwise remove
				// this history entry
				if ("".equals(subLocation)) {
					break;
				} else {
					removeHistoryEntry(session, i, currentViewId);
				}
			}
		}

	}

	/**
		 * Removes all of the history entries referring to a particular item
		 * @param session the session
		 * @param location the location to remove
		 * @param currentViewId The view for which the history entries are being removed.
		 */
	private static void removeHistoryEntriesForLocation(
		NdHttpSession session,
		String location,
		String currentViewId) {
        // Determine the current viewId if not known
        if (currentViewId == null) currentViewId = "viewA";

		// Determine if history exists
		Vector history =
			(Vector) session.getAttribute("history" + currentViewId);
		if (history == null) {
			return;
		}

		// if it exists, remove any entries with matching
		// item locations
		for (int i = 0; i < history.size(); i++) {
			NdRMANavigationHistory historyEntry = (NdRMANavigationHistory) history.elementAt(i);
			if (historyEntry.getTargetLocation().equals(location)) {
				removeHistoryEntry(session, i, currentViewId);
				// Compensates for the shift after removal so the next entry is not skipped.
				--i;
			}
		}
	}

	/**
	 * Removes a history entry from the navigation history.
	 * It also adjusts the "currentIndex" in the session, possibly
	 * taking the "historyAction" into account.
	 * @param session the session
	 * @param index the index of the history entry to remove, or -1
	 * @param currentViewId The view for which the history entry is being removed.
	 */
	public static void removeHistoryEntry(
		NdHttpSession session,
		int index,
		String currentViewId) {
		// Determine the current history index
		String currentIndex =
			(String) session.getAttribute(
				"currentHistoryIndex" + currentViewId);
		// Without an index for this view nothing is removed, not even the requested entry.
		if (currentIndex == null)
			return;

		int currentHistoryIndex = (new Integer(currentIndex)).intValue();

		Vector history =
			(Vector) session.getAttribute("history" + currentViewId);

		// if it exists, remove the history entry 
		// if necessary adjust the currentHistoryIndex
		// Except if it does not exist (and i = -1)
		if (history != null && index != -1) {
			history.removeElementAt(index);

			// adjust the history index accordingly
			if (currentHistoryIndex >= index) {
				--currentHistoryIndex;

			}
		}

		// if not in an action - then just adjust the normal index...
		String action =
			(String) session.getAttribute("historyAction" + currentViewId);
		// While a historyAction is pending, the adjusted index is not stored. The pending action
		// is applied to the index as it was.
		if (action == null) {
			// revise the currentHistoryIndex up or down
			session.setAttribute(
				"currentHistoryIndex" + currentViewId,
				(new Integer(currentHistoryIndex)).toString());
		}
	}

	// returns a javascript function based on the current index that
	// will navigate back to the previous location
	public static String getHistoryBackNavigation(NdPageContext pageContext) {
		NdHttpSession session = pageContext.getSession();
		NdHttpServerUtility server =
			pageContext.getApplication().getServerUtility();
		String viewId = getViewId(pageContext);
		String result = "";
		// get the index to the current history item
		Vector history = getNavigationHistory(pageContext);
		int currentHistoryIndex =
			(new Integer(
				(String) session.getAttribute(
					"currentHistoryIndex" + viewId))).intValue();
		if (history.size() > 1) {
			NdRMANavigationHistory historyitem =
				(NdRMANavigationHistory) history.elementAt(
					currentHistoryIndex -1);
			result =
				"navigateRandom('"
					+ server.encodeJavascript(historyitem.getTargetLocation()) 
					+ "','"
					+ server.encodeJavascript(historyitem.getSubLocation())
					+ "','"
					+ server.encodeJavascript(historyitem.getInstanceVersion())
					+ "','"
					+ server.encodeJavascript(historyitem.getSubInstanceVersion())
					+ "','"
					+ server.encodeJavascript(historyitem.getOpenMode())
					+ "','"
					+ server.encodeJavascript(historyitem.getSubIsStoredSeparately())
					+ "'," 
					+ server.encodeJavascript(historyitem.getTargetType()) 
					+ ", -1, "
					+ historyitem.getFilterAsNavigationString() 
					+ ");";
		}

		return result;
	}

	// returns a javascript function based on the current index that
	// will navigate forward to the next location
	public static String getHistoryForwardNavigation(NdPageContext pageContext) {
		NdHttpSession session = pageContext.getSession();
		NdHttpServerUtility server =
			pageContext.getApplication().getServerUtility();
		String viewId = getViewId(pageContext);
		String result = "";
		// get the index to the current history item
		Vector history = getNavigationHistory(pageContext);
		int currentHistoryIndex =
			(new Integer(
				(String) session.getAttribute(
					"currentHistoryIndex" + viewId))).intValue();

		// compute the new next index - the action is positive one
		// since the user wants to go forward
		int indexIncrement = 1;
		if (history.size() > 1) {
			NdRMANavigationHistory historyitem =
				(NdRMANavigationHistory) history.elementAt(
					currentHistoryIndex + indexIncrement);
			result =
				"navigateRandom('"
					+ server.encodeJavascript(historyitem.getTargetLocation()) 
					+ "','"
					+ server.encodeJavascript(historyitem.getSubLocation())
					+ "','"
					+ server.encodeJavascript(historyitem.getInstanceVersion())
					+ "','"
					+ server.encodeJavascript(historyitem.getSubInstanceVersion())
					+ "','"
					+ server.encodeJavascript(historyitem.getOpenMode())
					+ "','"
					+ server.encodeJavascript(historyitem.getSubIsStoredSeparately())
					+ "',"
					+ server.encodeJavascript(historyitem.getTargetType()) 
					+ ", " + indexIncrement 
					+ ", "
					+ historyitem.getFilterAsNavigationString()+
					");";
		}
		return result;
	}

	// returns a boolean value indicating whether or not it makes sense to navigate backward
	public static boolean hasBackHistory(NdPageContext pageContext) {
		boolean result = false;
		//determine whether any history exists in the current view previous to the currently
		//loaded object
		NdHttpSession session = pageContext.getSession();
		String viewId = getViewId(pageContext);

		// get the index to the current history item
		int currentHistoryIndex =
			(new Integer(
				(String) session.getAttribute(
					"currentHistoryIndex" + viewId))).intValue();
		// Back is possible only past the first entry. An index of -1 or 0 gives false.
		result = (currentHistoryIndex > 0);
		return result;

	}

	// returns a boolean value indicating whether or not it makes sense to navigate forward
	public static boolean hasForwardHistory(NdPageContext pageContext) {
		boolean result = false;
		//determine whether any history exists in the current view after the currently
		//loaded object
		NdHttpSession session = pageContext.getSession();
		String viewId = getViewId(pageContext);

		// get the index to the current history item
		int currentHistoryIndex =
			(new Integer(
				(String) session.getAttribute(
					"currentHistoryIndex" + viewId))).intValue();
		// get the history vector from the session (possibly creating it
		// if it has not been created yet)....
		Vector history = getNavigationHistory(pageContext);
		// An empty history has index -1 and size 0, which gives false.
		result = (currentHistoryIndex < (history.size() - 1));
		return result;

	}
	
	/**
	 * Clears the navigation history for all views
	 */
	public static void clearNavigationHistory(NdPageContext pageContext)
	{
	    NdHttpSession session = pageContext.getSession();

	    // Only views that already have a history are reset. A fresh vector replaces the old one,
	    // so vectors cloned from it earlier are unaffected.
	    Vector history = (Vector)session.getAttribute("historyviewA");
	    if (history != null)
	    {
	        session.removeAttribute("historyviewA");
	        history = new Vector();
    	    session.setAttribute("historyviewA", history);
    	    session.setAttribute("currentHistoryIndexviewA", "-1");
	    }
	    // Do the same for viewB if it exists
	    
	    history = (Vector)session.getAttribute("historyviewB");
	    if (history != null)
	    {
	        session.removeAttribute("historyviewB");
	        history = new Vector();
    	    session.setAttribute("historyviewB", history);
    	    session.setAttribute("currentHistoryIndexviewB", "-1");
	    }
	}

	/**
		 * Returns best guess of the current target version incase it is a diff query, or "" if 
		 * not determined or not applicable
		 * @param session the current HttpSession
		 * @param path the path to the object in question
		 * @throws NdRMAException if one occurs
		 */
	public static String[] getDiffQueryTargetVersionIds(
		NdHttpSession session,
		String path)
		throws NdRMAException {
		// Both ids default to "" and stay "" unless the entry is an item matching
		// isTemplateSubType42 with both target configs present.
		String[] targetVersionIds = new String[2];
		targetVersionIds[0] = "";
		targetVersionIds[1] = "";

		NdPromProject currentProject = getCurrentProject(session);
		// acquire a read lock on the project in order to access the content
		currentProject.acquireLock();

		try {
			NdPromEntry entry = lookupProjectEntry(session, path);
			NdPromItem item = null;
			if (entry != null && entry instanceof NdPromItem) {
				item = (NdPromItem)entry;
			}

			if (item != null && NdRMAUtil.isTemplateSubType42(item)) {
				// retrieve versions from query
				NdPromInstance promInstance = null;
				try {
					promInstance = (NdPromInstance)item.getItemContent();
				} catch (NdRomException nrex) {
					throw new NdRMAException(nrex);
				}
				NdPromDiffQueryTargetConfig[] targetConfigs =
					getDiffQueryTargetConfigs(promInstance);

				if (targetConfigs[0] == null || targetConfigs[1] == null) {
					// The finally block still releases the lock on this early return.
					return targetVersionIds;
				}
				targetVersionIds[0] = targetConfigs[0].getVersion();
				targetVersionIds[1] = targetConfigs[1].getVersion();
			}
		} finally {
			// release lock
			currentProject.releaseLock();
		}
		return targetVersionIds;
	}

	/**
	 * Returns the target version of the diff query which produced queryItemInfo
	 * @param queryItemInfo query item information 
	 * @param targetVersionIds the target version ids of the query, determined
	 *    earlier by querying getDiffQueryTargetVersionIds
	 * @throws NdRMAException if one occurs
	 */
	public static String getDiffQueryResultItemVersionId(
		NdQueryItemInfo queryItemInfo,
		String[] targetVersionIds)
		throws NdRMAException {

		// obtain the version ids of the templates used 
		// by the diff query based on which target config
		// is used
		String targetVersion = "";
		if (isValueSignificant(queryItemInfo.resultItemDetails)
			&& targetVersionIds != null) {
			// target1 or target2
			if (queryItemInfo.resultItemDetails.equalsIgnoreCase("target1")) {
				targetVersion = targetVersionIds[0]; // target1
			} else if (queryItemInfo.resultItemDetails.equalsIgnoreCase("target2")) {
				targetVersion = targetVersionIds[1]; // target2
			}
			// if targetVersion == "LocalVersion", use empty version Id
			if ("LocalVersion".equals(targetVersion)) {
				targetVersion = "";
			} else {
				// otherwise look up the actual version id for the entry
				targetVersion =
					NdPromDiffQueryUtil.getActualVersionId(queryItemInfo.entry, targetVersion);
			}
		}
		return targetVersion;
	}

	/**
	 * Gets the correct instance for update validation. For non-version controlled repositories
	 * simply return the passed instance, for version controlled repositories: if the node to be
	 * updated is part of a separately stored sub instance, then returns that sub instance -
	 * otherwise it just returns the original instance. 
	 * @param pageContext The page context
	 * @param currentViewId The current view id
	 * @param node The node instance being edited.
	 * @param path The path of the node being edited.
	 * Note:  This path includes the entire root instance path.
	 * @return NdIPromInstance - the correct instance to check if it is read-only or not.
	 */
	public static NdIPromInstance getValidationInstance
		(
		NdPageContext pageContext, 
		String currentViewId, 
		NdIInstantiation node, 
		String path) 
		throws NdRMAException
	{
		NdIPromInstance returnInstance = (NdIPromInstance)node;
		
		NdHttpSession session = pageContext.getSession();
		NdRomConnectionContext connctx = (NdRomConnectionContext)session.getAttribute("com.quarilix.session.connectionContext");
		
		// if it is version controlled and the object is an item and the node being edited
		// is part of a sub instance (that is stored separately)
		if (!isValueSignificant(path) || !isVersionControlledRepository(connctx) || !isSeparateStoredSubInstance(session, currentViewId)) {
			return returnInstance;
		}
		else {
			// find the sub instance and return it as the instance to use for checking read only
			NdPromInstance promInstance = (NdPromInstance)node;
			NdPromProject currentProject = promInstance.getProject();
			currentProject.acquireLock();
			try {
				// get the sub-instance associated with the path
				NdInstantiationElement element 
					= getCommandTargetInstance(promInstance, path);

				// if it is a structured instance and stored separately (and in version
				// control) then
				if (element instanceof NdStructuredInstance) {
					NdStructuredInstance subInstance = (NdStructuredInstance)element;
					NdPromItem item = null;
					try {
						item = NdPromInstanceUtil.lookupPromItemForSubInstance(subInstance);
						// A sub-instance with no backing item falls back to the original node.
						if (item != null) {
							NdPromInstance promInstanceForProjectDirector = null;
							promInstanceForProjectDirector = (NdPromInstance)item.getItemContent();
							returnInstance = (NdIPromInstance)promInstanceForProjectDirector;
						}
					} catch (NdRomException romex) {
						throw new NdRMAException(romex);
					}
				}

			} finally {
				currentProject.releaseLock();
			}
		}
		return returnInstance;
	}

	/**
	 * Gets the display node for the node path and then sets the
	 * instantiation value.
	 * @param pageContext The page context
	 * @param nodePath the node path which references the node
	 * @param value The new value
	 */
	public static void updateNodeInstantiationValue
		(
			NdPageContext pageContext, 
			String nodePath,
			String value
		) throws NdRMAException
	{		
		NdAbstractInstanceNode node = getDisplayNode(pageContext, nodePath);
		
		// A missing node or a non-valued element leaves the value unchanged without reporting it.
		if (node != null)
		{
			NdIInstantiationElement element = node.getInstantantiationElement();
			if (element != null && element instanceof NdValuedInstance)
			{
				NdValuedInstance instance = (NdValuedInstance)element;
				
				instance.setValue(value);
			}
		}
	}

	public static String getDisplayNameForCurrentSubInstancePath(NdHttpSession session, String path, String defaultName, String currentViewId)
	{
		String displayName = defaultName;
		// The default name is returned when this view has no display-name table or it is empty.
		Hashtable subInstanceDisplayNames = (Hashtable)session.getAttribute("com.quarilix.session.subInstanceDisplayNames"+currentViewId);
		String tmpDisplayName = null;
		if (subInstanceDisplayNames != null && !subInstanceDisplayNames.isEmpty())
		{
			tmpDisplayName = (String)subInstanceDisplayNames.get(path);
			if (tmpDisplayName == null)
			{
				// if it is the root instance, then return null, so it won't show up in the history
				String rootInstancePath = (String)session.getAttribute("com.quarilix.session.rootInstancePath"+currentViewId);
				// rootInstancePath must be set when the table is non-empty. A path under it with
				// no table entry yields null, so it is left out of the history.
				if (path.startsWith(rootInstancePath))
				{
					displayName = null;
				}
			}
			else
			{
				displayName = tmpDisplayName;
			}
		}
		
		return displayName;
	}
	
	/**
	 * Takes a formatting string, and inserts escape chars into it
	 * that will permit the string to be used within a more embedded
	 * context, i.e. a javascript '' string, etc.
	 * @param toBeEncoded the source string to be encoded
	 * @return the encoded string
	 */	
	public static String escapeDoubleQuote(String toBeEncoded) {
		final int DOUBLE_QUOTE = 34;
		final String DOUBLE_QUOTE_CHAR = "\\\"";
		// if no encoding needed then just return the original parameters
		// and leave
		if (toBeEncoded == null) {
			return null;
		}
		StringBuffer encodedSB = new StringBuffer(toBeEncoded);
		StringBuffer formatSB = new StringBuffer();

		int encodedLength = encodedSB.length();
		for (int i = 0; i < encodedLength; i++) {
			char encodeChar = encodedSB.charAt(i);
			// Only the double quote (34) is escaped. Backslashes and single quotes pass through,
			// so a"b becomes a\"b.
			if ((int) encodeChar == DOUBLE_QUOTE) {
				formatSB.append(DOUBLE_QUOTE_CHAR);
			} else {
				// no need to escape any other character
				formatSB.append(encodeChar);
			}
		}
		return formatSB.toString();
	}
	
	/**
	 * Returns true if the underlying project entry is locally checked
	 * out, according to its lock status.  It returns false if no lock
	 * information exists or an error occurs retrieving the lock status.
	 * @param entry The repository entry to test.
	 */
	public static boolean isLocallyCheckedOut(NdRomEntry entry)
	{
		try {
			NdRepositoryEntryLockInfo lockInfo = RepositoryEntryUtil.getLockInfo(entry);
			if(lockInfo == null) return false;
			// True only for lock status 2. Missing lock information and repository errors both
			// give false.
			return lockInfo.getLockStatus() == 2 &&
				lockInfo.getLockStatus() != 3;
		}
		catch (NdRomException ex)
		{
			return false;
		}		
	}

	/**
	 * Retrieves a version of the specified entry which is version controlled. 
	 * @param entry The repository entry to retrieve which must be an item.
	 * @param versionId The version to retrieve
	 * @return a NdPromItem instance, or null if none was found
	 */
	public static NdPromItem getVersionedInstanceItem(NdRomEntry entry, String versionId) throws NdRomException
	{
		NdPromItem versionItem = null;
		
		NdRomDirectory parentDirectory = entry.getParentDirectory();
		// Entries whose parent is not an NdPromDirectory yield null without loading a version.
		if((parentDirectory instanceof NdPromDirectory) == false) return null;
		/*
		 * Load the requested version of the entry from its parent directory.
		 */
		NdPromDirectory promDirectory = (NdPromDirectory)parentDirectory;
		NdRomEntry[] rootEntries = new NdRomEntry[1];
		rootEntries[0] = entry;
		NdRomVersioningLoadingContextEntrySet versionLoadingContext = new NdRomVersioningLoadingContextEntrySet
			(promDirectory,rootEntries, entry.getLocation(), versionId);
		NdRomEntry[] versionEntries = promDirectory.getEntriesByVersion(versionLoadingContext);
		if((versionEntries != null) && (versionEntries.length > 0))
		{
			if(versionEntries[0] instanceof NdPromItem)
			{
				versionItem = (NdPromItem)versionEntries[0];
				// Called only for its effect; the returned value is discarded.
				versionItem.getItemStorageContent();
			}			
		}
		
		return versionItem;
	}

	/**
	 * Binds a connection manager's lifetime to a session attribute. It is closed when the
	 * attribute is unbound.
	 */
	private static class ConnectionManagerBindingListener implements NdHttpSessionBindingListener
	{
		private NdRomConnectionManager connectionManager;	
		
		public ConnectionManagerBindingListener(NdRomConnectionManager connectionManager)
		{
			this.connectionManager = connectionManager;
		}

		public void valueBound(NdHttpSessionBindingEvent event)
		{
		}

		// disconnects and shuts down the connection manager, ignoring failures
		public void valueUnbound(NdHttpSessionBindingEvent event)
		{
	        // Separate try blocks so shutdown still runs when disconnect fails. Both failures are
	        // ignored.
	        try {
	            connectionManager.disconnect();
	        }
	        catch (NdRomException romEx)
	        {
	        }
	        try {
	            connectionManager.shutdown();
	        }
	        catch (NdRomException romEx)
	        {
	        }	        
		}
	}

}
