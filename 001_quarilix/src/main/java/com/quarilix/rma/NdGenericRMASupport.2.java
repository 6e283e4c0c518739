package com.quarilix.rma;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.objects.java2.NdJava2SupportException;
import com.quarilix.objects.java2.Java2Support;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdDirectoryIndexingException;
import com.quarilix.template.engine.NdSubInstantiationException;
import com.quarilix.template.engine.NdTemplateLinkException;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromInvalidItemContentException;
import com.quarilix.template.repository.NdPromInvalidProjectException;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectErrorEvent;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.NdRomVersioningLoadingContextEntrySet;
import com.quarilix.template.repository.impl.NdPromDuplicateGUIDsInProjectException;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.query.NdRomQueryResultSet;
import com.quarilix.template.repository.security.NdRomAuthorizationRequestFactory;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.util.NdStringDictionary;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.web.NdHttpRequest;
import com.quarilix.web.NdHttpResponse;
import com.quarilix.web.NdHttpSession;
import com.quarilix.web.NdPageContext;
import com.quarilix.web.NdPageContextFactory;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * Static helpers for web pages. They keep the session's current project, query results, page state
 * and character conversion of request values in session attributes.
 */
public class NdGenericRMASupport implements NdRomSchemaConstants, NdRMAConstants {

    private static NdPageContextFactory pageContextFactory;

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
                    contextClassLoader = Java2Support.getInstance()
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
}
