/*
 * Builds comparison (diff) result data for RMA projects on top of NdDiffQueryGenerator. The
 * two-argument constructor takes the diff configuration from the comparison query instance when
 * there is one, and otherwise from the result itself; the private getters fill any still-missing
 * configuration or items from the query instance on demand. setupRepositoryConnection must run
 * before any method that compares connections (isWorkspaceTarget, getTargetItemHyperLink,
 * isCurrentDiffItemSupportsVisualDifference), because those read the cached project and target
 * connections. setTypeSubTypeAndContentType and createHyperLink record per-item state in fields
 * that the protected getters later return.
 */
package com.quarilix.rma;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationInstance;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaElement;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleContent;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.query.NdRomQueryResultItemImpl;
import com.quarilix.template.repository.query.java.diff.NdAddedElement;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryConfig;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryTargetConfig;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryUtil;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

/**
 * This class generates comparison query result data for RMA projects.
 */
public class RmaNgDiffQueryGenerator
    extends NdDiffQueryGenerator
    implements NdRmaComparisonQueryResultConstants, NdRmaComparisonQueryGenerator {
    
    /**
     * Null after the no-argument constructor until generateDiffItemDataForProject assigns it;
     * setupRepositoryConnection and getCurrentPromProject then do nothing or return null.
     */
    private NdRmaProject project = null;

    /**
     * Assigned only by the two-argument constructor; getRmaComparisonQueryInstance and the private
     * lazy getters dereference it.
     */
    private RmaComparisonQueryResultImpl comparisonResult = null;
    
    /**
     * Last decision made by createHyperLink or setTargetItemHyperLink; getTargetItemHyperLink
     * exposes it only for content type 3 on the workspace target.
     */
    private boolean targetItemHyperLink = false;
    
    /**
     * -1 means unknown; reset together with itemSubType and itemContentType at the start of each
     * setTypeSubTypeAndContentType call.
     */
    private int itemType = -1;
    
    private int itemSubType = -1;
    
    private int itemContentType = -1;
    
    /**
     * True only when the last item given to setTypeSubTypeAndContentType was an external sub
     * instance.
     */
    private boolean separateStoredSubInstance = false;
    
    /**
     * Not cleared per item: like the section name and instance location, it is overwritten only
     * when an external sub instance resolves to an instance or list, and otherwise keeps the
     * previous value.
     */
    private String subInstancePath = null;
    
    private String subInstanceSectionName = null;
    
    private String instanceLocation = null;
    
    /**
     * Filled by setupRepositoryConnection; a target whose connection equals this one is treated as
     * the workspace target.
     */
    private NdRepositoryConnection projectConnection = null;
    
    /**
     * Connection of the first target configuration, matched by the name "TARGET1".
     */
    private NdRepositoryConnection target1Connection = null;
    
    /**
     * Connection of the second target configuration, matched by the name "TARGET2".
     */
    private NdRepositoryConnection target2Connection = null;
    
    private NdPromDiffQueryTargetConfig[] diffQueryTargetConfigs = null;
    
    private NdPromDiffQueryConfig diffQueryConfig = null;
    
    /**
     * Package-visible cache; set in the constructor only on the fallback path, otherwise loaded
     * lazily by getQueryResultItems.
     */
    NdRomQueryResultItem[] queryResultItems = null;
 
    /**
     * Creates an empty Diff query generator
     */
    public RmaNgDiffQueryGenerator() {
    }

    /**
     * @param project
     * @param result
     */
    public RmaNgDiffQueryGenerator(NdRmaProject project, NdRmaComparisonQueryResult result) {
        // The cast requires the result to be a RmaComparisonQueryResultImpl, and it must come
        // first because getRmaComparisonQueryInstance reads comparisonResult.
        this.comparisonResult = (RmaComparisonQueryResultImpl) result;
        this.project = project;
        
        ComparisonQuery comparisonInstance = 
            (ComparisonQuery) getRmaComparisonQueryInstance();
        if (comparisonInstance != null) {
            // take the query configuration from the query instance
            diffQueryTargetConfigs = comparisonInstance.getTargetConfigs();
            diffQueryConfig = comparisonInstance.getQueryConfig();
        }
        else {
            // no query instance: take the configuration and items from the result
            diffQueryTargetConfigs = comparisonResult.getTargetConfigs();
            diffQueryConfig = comparisonResult.getQueryConfig();
            // Only the fallback path copies the items here; with a query instance they are fetched
            // later by getQueryResultItems.
            this.queryResultItems = comparisonResult.getQueryResultItems();
        }
    }

    /**
     * @see com.quarilix.rma.NdRmaComparisonQueryGenerator#getComparisonQueryResult()
     */
    public NdRmaComparisonQueryResult getComparisonQueryResult() {
        return comparisonResult;
    }

    /* (non-Javadoc)
     * @see com.quarilix.rma.NdRmaComparisonQueryGenerator#setupRepositoryConnection()
     */
    public void setupRepositoryConnection() {
        // With no project the connections stay null, so isWorkspaceTarget returns false for every
        // name.
        if (project != null) {
            this.projectConnection = project.getRepository().getRepositoryConnection();
            if (RmaEntryUtil.isNotEmptyArray(diffQueryTargetConfigs)) {
                // Index 0 backs TARGET1 and index 1 backs TARGET2, so a non-empty array is
                // expected to hold both entries.
                this.target1Connection = diffQueryTargetConfigs[0].getConnection();
                this.target2Connection = diffQueryTargetConfigs[1].getConnection();    
            }
        }
    }

    /**
     * @see com.quarilix.rma.NdRmaComparisonQueryGenerator#getRmaComparisonQueryInstance()
     */
    public NdRmaComparisonQueryInstance getRmaComparisonQueryInstance() {
        return comparisonResult.getRmaComparisonQueryInstance();
    }

    /**
     * @return the prom project of the RMA project, or null if there is none
     */
    protected NdPromProject getCurrentPromProject() {
        // The instanceof test already rejects null; any other project implementation yields null.
        if (project != null && project instanceof EmbeddedRmaProjectImpl) {
            return ((EmbeddedRmaProjectImpl) project).getPromProject();
        }
        return null;
    }
    
    protected NdRomConnectionContext getCurrentRepositoryRomConnectionContext() {
        // Relies on getCurrentPromProject returning a project, which needs an
        // EmbeddedRmaProjectImpl.
        return getCurrentPromProject().getRomConnectionContext();
    }
    
    protected String getWorkspaceUser() {
        return "";
    }
    
    /**
     * @return Returns the itemType.
     */
    protected int getItemType() {
        return itemType;
    }

    /**
     * @return Returns the itemSubType.
     */
    protected int getItemSubType() {
        return itemSubType;
    }

    /**
     * @return Returns the itemContentType.
     */
    protected int getItemContentType() {
        return itemContentType;
    }
    
    /**
     * @return Returns the separateStoredSubInstance.
     */
    protected boolean isSeparateStoredSubInstance() {
        return separateStoredSubInstance;
    }

    /**
     * @return Returns the subInstancePath.
     */
    protected String getSubInstancePath() {
        return subInstancePath;
    }
    
    /**
     * Returns the subInstanceSectionName.
     * 
     * This is the section name as returned by 
     * NdAbstractInstanceNode.getInstanceSectionName, "0" by default.
     */
    public String getSubInstanceSectionName(){
        return subInstanceSectionName;
    }
    
    /**
     * @return Returns the instanceLocation.
     */
    protected String getInstanceLocation() {
        return instanceLocation;
    }
    
    /**
     * @return Returns the comparison instance.
     */
    private ComparisonQuery getComparisonInstance(){
        return (ComparisonQuery) comparisonResult.getRmaComparisonQueryInstance();
    }
    
    /**
     * @return queryResultItems.
     */
    private NdRomQueryResultItem[] getQueryResultItems(){
        // Lazy lookup: a cached array wins; with nothing cached and no query instance the result
        // is null.
        ComparisonQuery comparisonInstance = getComparisonInstance();
        if (queryResultItems == null && comparisonInstance != null) {
            queryResultItems = comparisonInstance.getQueryResultItems();
        }
        return queryResultItems;
    }
    
    /**
     * @return diffQueryConfig
     */
    private NdPromDiffQueryConfig getDiffQueryConfig(){
        // Same lazy pattern as getQueryResultItems: a configuration set by the constructor is
        // kept, otherwise the query instance supplies it.
        ComparisonQuery comparisonInstance = getComparisonInstance();
        if (diffQueryConfig == null && comparisonInstance != null) {
            diffQueryConfig = comparisonInstance.getQueryConfig();
        }
        return diffQueryConfig;
    }
    
    /**
     * @return diffQueryTargetConfigs
     */
    private NdPromDiffQueryTargetConfig[] getDiffQueryTargetConfigs(){
        ComparisonQuery comparisonInstance = getComparisonInstance();
        if (diffQueryTargetConfigs == null && comparisonInstance != null){
            diffQueryTargetConfigs = comparisonInstance.getTargetConfigs();
        }
        return diffQueryTargetConfigs;
    }
    
    /**
     * Clears only the three type fields; separateStoredSubInstance and the sub instance fields
     * keep their values.
     */
    protected void resetTypeSubTypeAndContentType() {
        this.itemType = -1;
        this.itemSubType = -1;
        this.itemContentType = -1;
    }
    
    /**
     * @return Returns the projectConnection.
     */
    private NdRepositoryConnection getProjectConnection() {
        return projectConnection;
    }

    /**
     * @param targetName
     * @return Returns the target connection.
     */
    private NdRepositoryConnection getTargetConnection(String targetName) {
        // Names are compared ignoring case, so "target1" also matches; any other name yields null.
        if (targetName.equalsIgnoreCase("TARGET1")) {
            return target1Connection;
        }
        else if (targetName.equalsIgnoreCase("TARGET2")) {
            return target2Connection;
        }
        return null;
    }

    /**
     * Hyper links are only offered for entry content on the workspace target.
     */
    protected boolean getTargetItemHyperLink(String targetName) {
        // Example: with content type 3 and TARGET2 sharing the project connection, the value last
        // set by createHyperLink is returned; with any other content type the answer is false.
        if (getItemContentType() == 3 && isWorkspaceTarget(targetName)) {
            return targetItemHyperLink;
        }
        return false;
    }
    
    /**
     * @param targetItemHyperLink The targetItemHyperLink to set.
     */
    protected void setTargetItemHyperLink(boolean targetItemHyperLink) {
        this.targetItemHyperLink = targetItemHyperLink;
    }

    /**
     * Decides whether the item gets a hyper link; the link text is returned unchanged.
     */
    protected String createHyperLink(String targetName, String hyperLink, Object item) {
        // Starts as true and each failing check below clears it; the resulting flag, not the
        // return value, carries the decision.
        targetItemHyperLink = true;
        if (item instanceof NdPromItem) {
            NdPromItem promItem = (NdPromItem) item;
            try {
                // An item excluded by the project's entry filter never gets a link.
                if (isItemFilteredOut(promItem)) {
                    targetItemHyperLink = false;
                }
                else if (!(((EmbeddedRmaProjectImpl) project).getPromProject() == promItem.getProject())) {
                    NdPromProject promProject = ((EmbeddedRmaProjectImpl) project).getPromProject();
                    NdPromProject promProject1 = promItem.getProject();
                    try {

                        if (project.isMultiProject()) {
                                NdPromProject[] promSubProjects = promProject.getSubProjects();
                                boolean contents = false;
                                String pathStr = promProject1.getLocation().toString();
                                
                                // Sub project membership is decided by comparing location strings,
                                // stopping at the first match.
                                for (int i = 0; i < promSubProjects.length; i++) {
                                       if (pathStr.equals(promSubProjects[i].getLocation().toString())) {
                                        contents = true;
                                           break;              
                                       }
                                }
                                if (!contents){
                                 targetItemHyperLink = false;
                                }
                        }
                        else {
                            // In a single project any item from another prom project loses the
                            // link.
                            targetItemHyperLink = false;
                        }
                    } catch (NdRMAException e) {
                    } catch (NdRomException e) {
                    }
                }
            } catch (NdRMAException e) {
            } catch (NdRomException e) {
            } 
        }
        else { // no hyper link for objects other than NdPromItem
            targetItemHyperLink = false;
        }
        // The link text itself is returned unchanged; callers read the decision through
        // getTargetItemHyperLink.
        return hyperLink;
    }
    
    /**
     * Determine item type, sub type, content type, etc.
     * @param entry
     * 
     * @param promProjectPerm
     */
    protected void setTypeSubTypeAndContentType(Object entry, NdPromProject promProjectPerm) {
        // Reset first, so a null entry or an unrecognised type leaves every value at -1 and the
        // flag false.
        itemType = -1;
        itemSubType = -1;
        itemContentType = -1;
        separateStoredSubInstance = false;
        
        if (entry == null) {
            return;
        }
        // The explicit project wins over the current one; the lock is held for all schema lookups
        // and released in the finally block even on failure.
        NdPromProject promProject = promProjectPerm != null ? promProjectPerm : getCurrentPromProject();
        promProject.acquireLock();
        try {
            NdRomSchemaManager romSchemaManager = promProject.getRomConnectionContext().getSchemaManager();
            NdRomSchemaSupport romSchemaSupport = new NdRomSchemaSupport(romSchemaManager);
            
            // A structured instance is replaced by its prom item so that the item branch below can
            // classify it.
            if (entry instanceof NdStructuredInstance) {
                entry = NdPromInstanceUtil.lookupPromItemForSubInstance((NdStructuredInstance) entry);
            }
            if (entry instanceof NdPromItem) {
                NdPromItem item = (NdPromItem) entry;
                itemType = romSchemaSupport.getType(item);
                itemSubType = romSchemaSupport.getSubType(item);
                itemContentType = romSchemaSupport.getContentType(item);
                
                // An external sub instance is stored in its own item; its path, section and
                // location are taken from the instance part it maps to.
                if (NdPromInstanceUtil.isEntryExternalSubInstance(item)) {
                    // Find the matching Instance part if it is an external SI
                    NdInstantiationElement structuredInstance = NdPromInstanceUtil.
                                                                getStructuredInstanceForExternalPromInstance(item);
                    separateStoredSubInstance = true;
                    if (structuredInstance instanceof NdInstantiationInstance ||
                            structuredInstance instanceof NdInstantiationList) {
                        NdInstantiationElement element = structuredInstance;
                        subInstancePath = element.getUidPath();
                        // Section name defaults to "0" when the element is not an
                        // NdAbstractInstanceNode.
                        subInstanceSectionName = "0";
                        if (element instanceof NdAbstractInstanceNode){
                            subInstanceSectionName = 
                                ((NdAbstractInstanceNode)element).getInstanceSectionName();
                        }
                                                          
                        // Location of the item that owns the instantiation containing the sub
                        // instance, as a string.
                        instanceLocation = 
                        	((NdPromInstance) element.getInstantiation()).getItem().getLocation().toString();
                    }
                }
            } 
            else if (entry instanceof NdPromTemplate) {
                NdPromTemplate template = (NdPromTemplate) entry;
                itemType = template.getType();
                itemSubType = template.getSubType();
            }
            else if (entry instanceof NdPromItemContent && !(entry instanceof NdPromSrlRuleContent)) {
                NdPromItemContent content = (NdPromItemContent) entry;
                NdRomSchemaElement romEl = romSchemaSupport.lookupSchemaElement(content);
                if (romEl != null && romEl.getSchemaElementInfo() != null) {
                    itemType = romEl.getSchemaElementInfo().getType();
                    itemSubType = romEl.getSchemaElementInfo().getSubType();
                    itemContentType = romEl.getSchemaElementInfo().getContentType();
                }
            } 
            else if (entry instanceof NdPromEntityContent) {
                NdPromEntityContent content = (NdPromEntityContent) entry;
                itemType = content.getType();
                itemSubType = content.getSubType();
            }
            else if (entry instanceof NdAddedElement) {
                NdAddedElement element = (NdAddedElement) entry;
                itemType = element.getType();
                itemSubType = element.getSubType();
                itemContentType = element.getContentType();
            }
        } catch (NdRomException e) {
        } finally {
            promProject.releaseLock();
        }
    }
    
    /**
     * Visual difference is not supported for a non-local version on a target
     * other than the project repository.
     */
    protected boolean isCurrentDiffItemSupportsVisualDifference(NdPromDiffQueryDifference diffItem) {
        // Can only narrow the superclass result: a false from super is never turned into true.
        boolean isVisual = super.isCurrentDiffItemSupportsVisualDifference(diffItem);
        if (isVisual) {
            // Needs setupRepositoryConnection first, since target1Connection is dereferenced here.
            if (!target1Connection.equals(projectConnection)) {
                NdPromDiffQueryTargetConfig targetConfig = getDiffQueryTarget1Config();
                String version = targetConfig.getVersion();
                // Example: TARGET1 on another connection with a container-level version other than
                // "LocalVersion" makes the item non-visual; TARGET2 is then not checked.
                if (NdPromDiffQueryUtil.isContainerLevelVersion(version) && !"LocalVersion".equals(version)) 
                    isVisual = false;
            }
            
            if (isVisual && !target2Connection.equals(projectConnection)) {
                NdPromDiffQueryTargetConfig targetConfig = getDiffQueryTarget2Config();
                String version = targetConfig.getVersion();
                if (NdPromDiffQueryUtil.isContainerLevelVersion(version) && !"LocalVersion".equals(version)) 
                    isVisual = false;
            }
        }
        return isVisual;
    }
    

    /**
     * Check is current item has been filtered out
     * 
     * @param promItem
     * @throws NdRomException 
     * @throws NdRMAException 
     */
    private boolean isItemFilteredOut(NdPromItem promItem) throws NdRMAException, NdRomException{
        // A null filter manager means nothing counts as excluded by the checks below.
        NdRmaEntryFilterManager filterManager = 
            ((EmbeddedRmaProjectImpl) project).getEntryFilterManager();
        // Find the matching Instance part if it is an external SI
        if (NdPromInstanceUtil.isEntryExternalSubInstance(promItem)) {
            NdInstantiationElement structuredInstance = NdPromInstanceUtil.getStructuredInstanceForExternalPromInstance(promItem);
            if (structuredInstance instanceof NdInstantiationInstance || 
                    structuredInstance instanceof NdInstantiationList) {
                NdInstantiationElement element = structuredInstance;
                String subInstancePath = element.getUidPath();
                NdLocation instanceLocation = NdLocationFactory.createLocation(
                        ((NdPromInstance) element.getInstantiation()).getItem().getLocation().toString());
                
                // The unfiltered lookup finds the entry even when the filter hides it, so its
                // exclusion can be tested.
                NdRmaEntry entry = NdRmaSessionSupport.lookupEntryByLocationUnfiltered(project, instanceLocation);
                
                if (entry != null) {
                    boolean containSectionInstance = false;
                    boolean filteredOut = filterManager != null && ((EntryFilterManager)filterManager).isEntryExcluded(entry);
                   
                    NdRmaInstance instance = NdRmaSessionSupport.getEntryAsInstance(entry);

                    // Looks up the sub instance node in section "0" by its UID path.
                    NdInstanceElementNode con = instance.lookupInstanceElementNode("0",subInstancePath,false);
                    // The entry is filtered out and the sub instance does not exist in it.
                
                    if (filteredOut && con==null) {
                        return true;
                    }
                    
                    if (con instanceof NdAbstractInstanceNode){
                        // A node counts as a section instance only if it both has a source defined
                        // and returns source info.
                        containSectionInstance = ((NdAbstractInstanceNode)con).hasSourceDefined()&&
                        ((NdAbstractInstanceNode)con).getSourceInfo() != null;
                    
                    }
                   
                    if (containSectionInstance){
                        
                        NdRmaEditableFile file = ((NdAbstractInstanceNode)con).getInstanceStoredSeparatelyFile();
                        
                        // For a separately stored section the file's own exclusion decides,
                        // regardless of the entry's result.
                        if (file!=null&&filterManager!=null){
                            filteredOut = ((EntryFilterManager)filterManager).isEntryExcluded(file);
                        return filteredOut;
                        }
                    }
        
                }
            }
        } else {
            NdLocation location = promItem.getLocation();
            NdRmaEntry entry = NdRmaSessionSupport.lookupEntryByLocationUnfiltered(project, location);
            
        
            if (entry != null && filterManager != null) {
                boolean filteredOut = ((EntryFilterManager)filterManager).isEntryExcluded(entry);
                return filteredOut;
            }
        }
        // Reached when no entry is found, or when an excluded entry still holds the node without a
        // separate file; both give false.
        return false;
    }

    /**
     * For an external sub instance the link path is the instance location
     * followed by "." and the sub instance UID path.
     */
    protected String getPromItemLinkPath(NdPromItem promItem, String itemText) {
		try {
            // Example: an external sub instance at location L with element path P yields the link
            // path "L.P".
            if (NdPromProjectUtil.getContentType(promItem) == 3 &&
                    NdPromInstanceUtil.isEntryExternalSubInstance(promItem)) {
                    NdInstantiationElement instantiationElement = NdPromInstanceUtil.
                    	getStructuredInstanceForExternalPromInstance(promItem);
                    NdInstantiation entryInstantiation = instantiationElement != null
                            ? instantiationElement.getInstantiation() : null;
                    if (instantiationElement != null && entryInstantiation != null) {
                        NdLocation location = entryInstantiation.getRepositoryLocation();
                        String elementPath = instantiationElement.getUidPath();
                        if (location != null && elementPath != null) {
                            return new StringBuffer().append(
                                    location.toString())
                                    .append(".")
                                    .append(elementPath).toString();
                        }
                    }
                }
        } catch (NdRomException e) {
        }
        // Used for any other item, when the location or path is missing, or after an
        // NdRomException.
        return super.getPromItemLinkPath(promItem, itemText);
	}
    
    /**
     * Checks whether the named target uses the connection of the project
     * repository (the workspace).
     * 
     * @param targetName
     * @return true if workspace is one targets
     */
    public boolean isWorkspaceTarget(String targetName) {
        // Both the name and connection equality must match; a null project connection gives false.
        if (projectConnection != null) {
            if (targetName.equalsIgnoreCase("TARGET1") && projectConnection.equals(target1Connection)) {
                return true;
            }
            else if (targetName.equalsIgnoreCase("TARGET2") && projectConnection.equals(target2Connection)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @see com.quarilix.rma.NdRmaComparisonQueryGenerator#generateComparisonQueryResultDiffItemData(NdRmaComparisonQueryResultDiffItemData)
     */
    public void generateComparisonQueryResultDiffItemData(NdRmaComparisonQueryResultDiffItemData dataRoot) {
        // Items and configuration come through the lazy getters, so a result built without them
        // can still draw them from the query instance.
        NdRomQueryResultItem[] queryResultItems = getQueryResultItems();
        NdPromDiffQueryConfig diffQueryConfig = getDiffQueryConfig();
        super.forEachDiffQueryResultItemForRMA(dataRoot, queryResultItems, getDiffQueryTargetConfigs(), diffQueryConfig);
    }

    /* (non-Javadoc)
     * @see com.quarilix.rma.NdRmaComparisonQueryGenerator#getComparisonQueryResultSummaryInfo()
     */
    public NdRmaComparisonQueryResultSummaryInfo getComparisonQueryResultSummaryInfo() {
        NdRomQueryResultItem[] queryResultItems = getQueryResultItems();
        return super.getComparisonQuerySummaryInfo(getDiffQueryConfig(),
                getDiffQueryTargetConfigs(), queryResultItems);
    }
    
    /**
     * @see com.quarilix.rma.NdRmaComparisonQueryGenerator#getComparisonQueryResultSummaryInfo(NdRmaComparisonQueryResult)
     */
    public NdRmaComparisonQueryResultSummaryInfo getComparisonQueryResultSummaryInfo(NdRmaComparisonQueryResult result) {
        NdRomQueryResultItem[] queryResultItems = ((RmaComparisonQueryResultImpl) result).getQueryResultItems();
        
        // Example: three items are replaced by one item wrapping result.getDifference(); zero or
        // one item is summarized as is.
        if (queryResultItems.length > 1) {
            // with several items, summarize a single item built from the result
            queryResultItems = new NdRomQueryResultItemImpl[1];
            queryResultItems[0] = new NdRomQueryResultItemImpl(((RmaComparisonQueryResultImpl) 
                    result).getDifference());
        }
        
        NdPromDiffQueryConfig diffQueryConfig = getDiffQueryConfig();
        return super.getComparisonQuerySummaryInfo(diffQueryConfig,
                getDiffQueryTargetConfigs(), queryResultItems);
    }
    
    /**
     * Generates the diff item data for the given project.
     *  
     * @param diffData
     * @param config
     * @param queryTargetConfigs
     * @param project
     * @param queryResultItems
     */
    public void generateDiffItemDataForProject(NdRmaComparisonQueryResultDiffItemData diffData, 
            NdPromDiffQueryConfig config, NdPromDiffQueryTargetConfig[] queryTargetConfigs,
            NdRmaProject project, NdRomQueryResultItem[] queryResultItems){
        // Replaces the project and target configurations and recomputes the connections before
        // iterating; the config argument is passed on without being stored.
        this.project = project;
        diffQueryTargetConfigs = queryTargetConfigs;
        setupRepositoryConnection();
        super.forEachDiffQueryResultItemForRMA(diffData, queryResultItems, queryTargetConfigs, config);
    }

	/**
	 * Marks this generator as the NG variant for the superclass.
	 */
	protected boolean isNGRma() {
		return true;
	}

}
