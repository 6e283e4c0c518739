package com.quarilix.rma;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdDefaultValueException;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.provider.NdRepositoryConnectionInstanceProvider;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.config.NdRomConfigException;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.query.NdPromDefaultQueryContext;
import com.quarilix.template.repository.query.NdPromQueryUtil;
import com.quarilix.template.repository.query.NdRomQuery;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.query.NdRomQueryResultSet;
import com.quarilix.template.repository.query.NdRomQuerySession;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryConfig;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryTargetConfig;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdStringDictionary;
import com.quarilix.web.NdHttpSession;
import com.quarilix.web.NdPageContext;
import java.util.Hashtable;
import java.util.Vector;

public class NdGenericRMASupport implements NdRomSchemaConstants, NdRMAConstants {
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
}
