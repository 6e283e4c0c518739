/*
 * Runs the query held by an instance file, either synchronously or through a session listener, and
 * turns the raw query results into RMA result items. executeQueryInternal locks the project,
 * builds a query context over the inclusion filter's filtered project when there is one, checks
 * comparison targets, and executes. The synchronous path processes the result set at once, while
 * the asynchronous path leaves a QuerySessionListener to do it when the session reports back.
 * processResultSet records status and errors, then buildResultItems maps each raw item to a
 * wrapper, a verification item, or an entry-based item found through resolveEntry and
 * createResultItem. Results, status, errors, session and additional context are fields shared by
 * the execute calls and the listener.
 */
package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationInstance;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.AbstractPromEntity;
import com.quarilix.template.repository.objects.bom.NdPromProperty;
import com.quarilix.template.repository.objects.bom.BomClass;
import com.quarilix.template.repository.query.NdPromDefaultQueryContext;
import com.quarilix.template.repository.query.NdPromQueryUtil;
import com.quarilix.template.repository.query.NdRomQuery;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.query.NdRomQueryResultSet;
import com.quarilix.template.repository.query.NdRomQueryResultSetImpl;
import com.quarilix.template.repository.query.NdRomQuerySession;
import com.quarilix.template.repository.query.NdRomQuerySessionEvent;
import com.quarilix.template.repository.query.NdRomQuerySessionListener;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryPreloader;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryPreloaderImpl;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryTargetConfig;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdAssertionException;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerificationMessage;

import java.util.Hashtable;
import java.util.Vector;

public class ExecutingQueryInstance extends RmaInstanceImpl
        implements NdRmaQueryInstance {
    
    /**
     * Current session; set on execution and cleared by the listener when events 2, 3 or 4 arrive,
     * so stopQueryExecution can only cancel while it is non-null.
     */
    NdRomQuerySession querySession = null;
    /**
     * Context of the last execution, replaced on each run; null until the first execute call.
     */
    private NdPromDefaultQueryContext queryContext;
    
    public NdPromDefaultQueryContext getQueryContext() {
        return queryContext;
    }
    
    private static final NdRmaQueryResultItem[]
        EMPTY_RESULT_ITEMS = new NdRmaQueryResultItem[0];
    private static final NdRMAException[]
        EMPTY_EXCEPTIONS = new NdRMAException[0];

    /**
     * Starts as the shared empty array and is reset to it at the start of each execution, so
     * hasQueryResults works before any query has run.
     */
    private NdRmaQueryResultItem[] queryResults;
    /**
     * Status code taken from the result set or set directly by the execution and listener code; 0
     * until then.
     */
    private int executionStatus;
    /**
     * Wrapped errors from the last result set; starts as the shared empty array.
     */
    private NdRMAException[] queryExceptions;
    /**
     * Set only by markTransient; assertTransient throws unless it is set.
     */
    private boolean transientFlag;
    
    public ExecutingQueryInstance(final NdRmaInstanceFile instanceFile) {
        super(instanceFile);
        queryContext = null;
        setQueryResults(EMPTY_RESULT_ITEMS);
        queryExceptions = EMPTY_EXCEPTIONS;
        transientFlag = false;
    }

    /**
     * Unwraps a raw result object layer by layer until it reaches a repository entry:
     * instantiation elements go to their instantiation, instances to their item, item content to
     * its item, and entities to the item found for them. Returns null for content with no item,
     * for BomClass objects, for properties that are not SRL properties, and for anything that does
     * not end as an NdPromEntry. The unwrapping runs under the project lock, which the finally
     * block releases, including on both early returns.
     */
    private NdPromEntry resolveEntry(final NdRomQueryResultItem romResultItem,
            final NdPromProject promProject) {
        NdPromEntry result = null;
        Object obj = romResultItem.getResultObject();
        promProject.acquireLock();
        try {
            // Each check acts on the object left by the previous one, so one call may unwrap
            // several layers in turn.
            if (obj instanceof NdInstantiationInstance || obj instanceof NdInstantiationList) {
                obj = ((NdInstantiationElement)obj).getInstantiation();
            }
            if (obj instanceof NdPromInstance) {
                obj = ((NdPromInstance)obj).getItem();
            }
            if (obj instanceof NdPromItemContent) {
                NdPromItem contendItem = ((NdPromItemContent)obj).getItem();
                if (contendItem == null) {
                    return result;
                }
                obj = contendItem;
            }
            if (obj instanceof BomClass ||
                    (obj instanceof NdPromProperty &&
                    !((NdPromProperty)obj).isSrlProperty())) {
                return result;
            }
            if (obj instanceof AbstractPromEntity) {
                AbstractPromEntity promEntity = null;
                // An SRL property stands for its associated content, so the item is looked up from
                // that content instead of from the property.
                if (obj instanceof NdPromProperty &&
                        ((NdPromProperty)obj).isSrlProperty()) {
                    promEntity = ((NdPromProperty)obj).getAssociatedContent();
                }
                else {
                    promEntity = (AbstractPromEntity)obj;
                }
                obj = promEntity.findItem();
            }
        }
        finally {
            promProject.releaseLock();
        }
        if (obj instanceof NdPromEntry) {
            result = (NdPromEntry)obj;
        }
        return result;
    }

    /**
     * Builds the RMA result array in the raw set's order. Diff differences and verification
     * messages are wrapped directly; every other object is resolved to an entry, looked up as an
     * RMA entry by location, and passed to createResultItem, and objects that resolve to nothing
     * or yield no item are dropped. The whole pass holds the project lock.
     */
    private NdRmaQueryResultItem[] buildResultItems(final NdRomQueryResultSet romResultSet,
            final boolean includeEmptyDirectories, final NdPromProject promProject) throws NdRMAException {

        Vector   buildResults = new Vector();        
        NdRomQueryResultItem[] romResultItems;
        int i, numEntries;

        promProject.acquireLock();
        try {
            romResultItems = romResultSet.getResults();
            // Both caches live for this call only: RMA entries are cached by location so results
            // sharing a location cause one lookup, and instance nodes are cached by the parent's
            // location path.
            Hashtable rmaEntriesCache = new Hashtable();
            Hashtable nodeCache = new Hashtable();
            
            for (i = 0; i < romResultItems.length; i++) {
                 Object result = romResultItems[i].getResultObject();
                if (result instanceof NdPromDiffQueryDifference) {
                    buildResults.addElement(new QueryResultItemWrapper(romResultItems[i]));
                }
                else if (result instanceof NdVerificationMessage) {
                    buildResults.addElement(new NdRmaVerificationQueryResultItem((NdVerificationMessage)result));
                }
                else {
                    NdPromEntry promEntry = resolveEntry(romResultItems[i], promProject);
                    if (promEntry != null) {
                        NdLocation key = promEntry.getLocation();
                        NdRmaEntry rmaEntry = (NdRmaEntry)rmaEntriesCache.get(key);
                        if (rmaEntry == null) {
                            rmaEntry = getRmaProject().lookupEntryByLocation(key);
                            //only put into cache if not null
                            if (rmaEntry != null) {
                                rmaEntriesCache.put(key, rmaEntry);
                            }
                        }
                        NdRmaQueryResultItem resultItem =
                                 createResultItem(romResultItems[i], rmaEntry, includeEmptyDirectories, nodeCache);
                        if(resultItem != null) {
                            buildResults.addElement(resultItem);
                        }
                    }
                }
            }
        }
        finally {
            promProject.releaseLock();
        }
        // An empty list still yields a zero-length array rather than null.
        numEntries = buildResults.size();
        NdRmaQueryResultItem[] results = new NdRmaQueryResultItem[numEntries];
        if(numEntries > 0) {
            buildResults.copyInto(results);
        }
        return results;
    }
    
        /**
         * Returns null when there is no RMA entry. For instantiation elements it finds the
         * matching node among the nodes found under the element's parent, fetching those nodes
         * once per parent location path through nodeCache; for item content it returns the entry's
         * template object when that object is itself a result item. Elements without a parent and
         * any other result object give null.
         */
        private NdRmaQueryResultItem createResultItem(NdRomQueryResultItem romResultItem,
                                                      NdRmaEntry rmaEntry, boolean includeEmptyDirectories,
                                                      Hashtable nodeCache)
                                                      throws NdRMAException {
            NdRmaQueryResultItem queryResultItem = null;
            if (rmaEntry == null) {
                return queryResultItem;
            }

            Object resultObject = romResultItem.getResultObject();
            if (resultObject instanceof NdInstantiationInstance || resultObject instanceof NdInstantiationList) {
                NdInstantiationElement instanceElement = (NdInstantiationElement)resultObject;
                String instanceUidPath = instanceElement.getUidPath();
                NdInstantiationElement parent = instanceElement.getParent();
                if (parent != null) {
                    String locationPath = buildLocationPath(parent);
                    NdInstanceElementNode[] nodes =
                            (NdInstanceElementNode[])nodeCache.get(locationPath);
                    if (nodes == null) {
                        // Instantiation results are expected only from instance files; advAssert
                        // checks that before the cast below.
                        NdBaseObject.advAssert(rmaEntry instanceof NdRmaInstanceFile);
                        RmaInstanceImpl rmaInstance =
                            (RmaInstanceImpl)((NdRmaInstanceFile)rmaEntry).getInstance();
                        // The third argument switches with includeEmptyDirectories, and the nodes
                        // found are stored under the parent's path for later results from the same
                        // parent.
                        nodes = rmaInstance.findNodesInternal(parent, "0",
                                                     includeEmptyDirectories ? 1 : 3, false);
                        nodeCache.put(locationPath, nodes);
                    }
                    // RMA errors from the match propagate; any other exception, including a failed
                    // cast, drops this result item by returning null.
                    try {
                        queryResultItem = (NdRmaQueryResultItem)findMatchingNode(nodes, instanceUidPath,
                                                                                 instanceElement);
                    }
                    catch (NdRMAException ex) {
                        throw ex;
                    }
                    catch (Exception ex) {
                        return null;
                    }
                }
            }
            else if (resultObject instanceof NdPromItemContent) {
                Object templateObj = ((RmaFileBase)rmaEntry).getTemplateObject();
                if (templateObj instanceof NdRmaQueryResultItem) {
                    queryResultItem = (NdRmaQueryResultItem)templateObj;
                }
            }
            return queryResultItem;
        }

    private String buildLocationPath(final NdInstantiationElement instanceElement) {
        String result;
        if (instanceElement instanceof NdPromInstance) {
            result = ((NdPromInstance)instanceElement).getFullLocation().toString();
        }
        else {
            result = instanceElement.getUidPath();
            NdInstantiationElement parent = instanceElement.getParent();
            while (parent != null && !(parent instanceof NdPromInstance)) {
                result = parent.getUidPath() + "." + result;
                parent = parent.getParent();
            }
            if (parent != null) {
                result = ((NdPromInstance)parent).getFullLocation().toString() + "." + result;
            }
        }
        return result;
    }
    
    private void processResultSet(NdRomQueryResultSet romResultSet,
            NdPromProject promProject, boolean includeEmptyDirectories)
    throws NdRMAException {
        // Status and errors are always recorded, but results are rebuilt only when the status is
        // not 4; with status 4 the previous results stay in place.
        executionStatus = romResultSet.getExecutionStatus();
        storeExecutionExceptions(romResultSet);
        if (executionStatus != 4) {
            setQueryResults(buildResultItems(romResultSet,
                    includeEmptyDirectories, promProject));
        }
    }
    
    private void storeExecutionExceptions(final NdRomQueryResultSet romResultSet) {
        // Replaces the stored errors on each call, wrapping each query exception in order; an
        // empty array from the result set leaves no errors.
        NdRomQueryException[] qExceptions = romResultSet.getExceptions();
        int numExcs = qExceptions.length;
        queryExceptions = new NdRMAException[numExcs];
        for (int i = 0; i < numExcs; i++) {
            queryExceptions[i] = new NdRMAException(qExceptions[i]);
        }
    }

    /**
     * Does nothing unless both targets are set. Each target is resolved with its version cleared,
     * and the version is restored in finally, so the configs are unchanged afterwards even if
     * resolving throws. A resolved item target of type 302 to 305 makes the comparison fail with
     * an NdRMAException, and each type check runs under that target project's lock.
     */
    private void checkDiffTargets(NdRomQueryContext _queryContext, NdPromDiffQueryTargetConfig firstTarget, NdPromDiffQueryTargetConfig secondTarget) throws NdRMAException,
    NdRomQueryException {
        try {
            if (firstTarget == null || secondTarget == null) {
                return;
            }
            NdPromDiffQueryPreloader preloader = new NdPromDiffQueryPreloaderImpl(_queryContext);
            NdPromEntry[] promTargets = new NdPromEntry[2];
            String version = firstTarget.getVersion();
            firstTarget.setVersion(null);
            try {
                promTargets[0] = preloader.getTarget(firstTarget);
            }
            finally {
                firstTarget.setVersion(version);
            }
            version = secondTarget.getVersion();
            secondTarget.setVersion(null);
            try {
                promTargets[1] = preloader.getTarget(secondTarget);
            }
            finally {
                secondTarget.setVersion(version);
            }
            for (int i = 0; i < 2; i++) {
                if (promTargets[i] != null) {
                    NdPromProject localPromProject = promTargets[i].getProject();
                    localPromProject.acquireLock();
                    try {
                        NdRomSchemaManager schemaManager = localPromProject.getRomConnectionContext().getSchemaManager();
                        NdRomSchemaSupport schemaSupport = new NdRomSchemaSupport(schemaManager);
                        if (promTargets[i] instanceof NdPromItem) {
                            int type = schemaSupport.getType((NdPromItem)promTargets[i]);
                            switch (type) {
                                case 302:
                                case 303:
                                case 304:
                                case 305:
                                    throw new NdRMAException(NdStrings.getString("ExceptionInfoBlockSFEntityInDiffQuery"));
                                default:
                            }
                        }
                    }
                    finally {
                        localPromProject.releaseLock();
                    }
                }
            }
        }
        catch (NdRomQueryException _e) {
            // query errors while resolving the targets are ignored
        }
    }
    
    private void executeQueryInternal(final int executionType,
            final boolean includeEmptyDirectories)
    throws NdRMAException {
        // Previous results are cleared first, so a failed or asynchronous run leaves an empty
        // result array until new results arrive.
        setQueryResults(EMPTY_RESULT_ITEMS);
        EmbeddedRmaProjectImpl rmaProject =
                (EmbeddedRmaProjectImpl)getFile().getProject();
        NdPromProject promProject = rmaProject.getPromProject();
        // The project lock is held across context setup, query creation and execution, and on the
        // synchronous path also across result processing; finally releases it on every path.
        promProject.acquireLock();
        try {
            EmbeddedRmaRepositoryImpl qmProvider = (EmbeddedRmaRepositoryImpl)rmaProject.getRepository();
            NdRomQueryManager queryManager = qmProvider.getQueryManager();
            NdPromInstance templateInstance = getPromInstance();
            NdRomQueryContext context;
            // When the inclusion filter yields a proxy, the query runs against that filtered view;
            // otherwise it runs against the whole project.
            NdPromProject filteredProject =
                    ((EntryFilterManager)rmaProject.getEntryFilterManager()).getInclusionFilter().getFilteredProject();
            if (filteredProject != null) {
                queryContext = new NdPromDefaultQueryContext(queryManager, null, filteredProject);
                context = queryContext;
            }
            else {
                queryContext = new NdPromDefaultQueryContext(queryManager, null, promProject);
                context = queryContext;
            }
            context.setExecutionType(executionType);
            ((NdPromDefaultQueryContext)context).setSynchronizationLevel(0);
            // Context from a previous run is dropped so getAdditionalContext reads it afresh from
            // the new session.
            additionalContext = null;            
            try {
                NdRomQuery romQuery = queryManager.createQuery(templateInstance);
                NdPromQueryUtil.clearQueryManagerCache(queryManager);
                // Only comparison queries have their two targets checked, and a rejected target
                // stops the run before execute is called.
                if (ExecutingQueryInstance.this instanceof ComparisonQuery) {
                    NdPromDiffQueryTargetConfig[] configs = ((ComparisonQuery)ExecutingQueryInstance.this).getTargetConfigs();
                    checkDiffTargets(context, configs[0], configs[1]);
                }
                querySession = romQuery.execute(context);
                // Execution type 1 returns at once with status 2 and leaves result processing to
                // the listener; any other type processes the result set here, skipping it when the
                // session has none.
                if (executionType == 1) {
                    executionStatus = 2;
                    querySession.addSessionListener(new QuerySessionListener(promProject, includeEmptyDirectories));
                }
                else {
                    NdRomQueryResultSet romResultSet = querySession.getResultSet();
                    if (romResultSet != null) {
                        processResultSet(romResultSet, promProject,
                                includeEmptyDirectories);
                    }
                }
            }
            catch (NdRomQueryException rqe) {
                // Query errors from creation or execution are rethrown wrapped as NdRMAException.
                throw new NdRMAException(rqe);
            }
            
        }
        finally {
            promProject.releaseLock();
        }
    }

    public void markTransient() {
        transientFlag = true;
    }

    public boolean isTransient() {
        return transientFlag;
    }
    
    public boolean isSearchQueryInstance() {
        return RmaEntryUtil.isInstanceFileDefault(getFile());
    }
    
    public boolean isComparisonQueryInstance() {
        return RmaEntryUtil.isInstanceFileSubType42(getFile());
    }
    
    public boolean isVerificationQueryInstance() {
        return RmaEntryUtil.isInstanceFileSubType41(getFile());
    }

    //-- interface NdRmaQueryInstance
    
    public void executeQuery() throws NdRMAException {
        // The four public execute methods differ only in execution type, 0 or 1, and in
        // includeEmptyDirectories, which the TOC variants set.
        executeQueryInternal(0, false);
    }
    
    public void executeQueryForTOC() throws NdRMAException {
        executeQueryInternal(0, true);
    }
    
    public void executeQueryAsynchronously() throws NdRMAException {
        executeQueryInternal(1, false);
    }
    
    public void executeQueryAsynchronouslyForTOC() throws NdRMAException {
        executeQueryInternal(1, true);
    }
    
    public void stopQueryExecution() throws NdRMAException {
        // Without a live session, before any execution or after the listener has cleared it, this
        // does nothing.
        if (querySession != null) {
            try {
                querySession.cancel();
            } catch(NdRomQueryException sqe) {
                throw new NdRMAException(sqe);
            }
        }
    }
    
    public int getQueryExecutionStatus() {
        return executionStatus;
    }
    
    public boolean hasQueryResults() {
        return queryResults.length > 0;
    }
    
    /**
     * Stores the array returned by the other instance as is; no elements are copied here.
     */
    public void copyResultsFrom(NdRmaQueryInstance otherInstance) {
        setQueryResults(otherInstance.getQueryResults());
    }
    
    private void setQueryResults(final NdRmaQueryResultItem[] newResults) {
        queryResults = newResults;
    }
    
    public NdRmaQueryResultItem[] getQueryResults() {
        return queryResults;
    }
    
    public boolean hasQueryExecutionErrors() {
        return queryExceptions.length > 0;
    }
    
    public NdRMAException[] getQueryExecutionErrors() {
        return queryExceptions;
    }
    
    public void clearQueryExecutionErrors() {
        queryExceptions = EMPTY_EXCEPTIONS;
    }
    
    /**
     * Guard for subclasses: throws NdAssertionException naming the method unless markTransient was
     * called.
     */
    protected final void assertTransient(final String methodName) throws NdAssertionException {
        if (!isTransient()) {
            throw new NdAssertionException(NdStrings.formatOne(
                    "MethodAllowedOnlyForTransientQueryInstance", methodName));
        }
    }

    /**
     * Set by the listener when a session finishes with results; otherwise read lazily from the
     * live session's result set on first request and kept until the next run.
     */
    private Object additionalContext;
    public Object getAdditionalContext() {
        if(additionalContext == null && querySession != null && querySession.getResultSet() != null) {
            additionalContext = ((NdRomQueryResultSetImpl) querySession.getResultSet()).getAdditionalContext();
        }
        return additionalContext;
    }

    /**
     * Registered only for asynchronous runs; it removes itself and clears querySession on events
     * 2, 3 and 4, so each session's outcome is handled once.
     */
    private class QuerySessionListener implements NdRomQuerySessionListener {
        private NdPromProject project = null;
        private boolean forToc = false;
        
        public QuerySessionListener(final NdPromProject promProject,
                final boolean forTOC) {
            project = promProject;
            forToc = forTOC;
        }
        
        public void onQuerySessionEvent(NdRomQuerySessionEvent event) {
            NdRomQuerySession session = event.getSession();
            NdRomQueryResultSet romResultSet;

            switch (event.getEventType()) {
                // Event 0 leaves the status at 2.
                case 0:
                    executionStatus = 2;
                    break;
                case 2:
                    // Event 2 processes results with the project and TOC flag captured at
                    // execution time; a processing error becomes the only stored error instead of
                    // escaping the listener, and the status then becomes 1.
                    romResultSet = session.getResultSet();
                    session.removeSessionListener(this);
                    if (romResultSet != null) {
                        try {
                            processResultSet(romResultSet, project, forToc);
                        }
                        catch (NdRMAException ncre) {
                            queryExceptions = new NdRMAException[]{ncre};
                        }
                        additionalContext = ((NdRomQueryResultSetImpl) romResultSet).getAdditionalContext();
                    }
                    querySession = null;
                    executionStatus = 1;
                    break;
                case 3: 
                    // Event 3 sets status 4 and stores the session's errors without building
                    // results, while event 4 sets status 3 and keeps earlier errors; both drop
                    // additional context and the session.
                    session.removeSessionListener(this);
                    executionStatus = 4;
                    storeExecutionExceptions(session.getResultSet());
                    additionalContext = null;
                    querySession = null;
                    break;
                case 4:
                    session.removeSessionListener(this);
                    executionStatus = 3;
                    additionalContext = null;
                    querySession = null;
                    break;
                default:
                    break;
            }
        }
    }  
}
