/*
 * Resolves the differences of one comparison result to repository entries and merges them by
 * patching. The constructor takes the diff query context, the prom project and the RMA project
 * from the comparison query. The restriction methods build a patch context per difference and
 * cache the analyzer's restriction until the selected diff item or the optimistic edit flag
 * changes. applyDifferenceMerge patches one difference under the project lock, records the
 * restored item and the patch session's errors, then saves the TARGET2 file. Target lookups go
 * through describeTarget, which maps a difference element to a location, UID path and version, and
 * fall back to parent differences when no location is found.
 */
package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdSourceInfo;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdInstanceElementNode;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.query.java.diff.NdPromAbstractDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryContext;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryUtil;
import com.quarilix.template.repository.query.java.diff.patch.NdPromPatchContext;
import com.quarilix.template.repository.query.java.diff.patch.NdPromPatchContextImpl;
import com.quarilix.template.repository.query.java.diff.patch.NdPromPatchDifferenceAnalyzer;
import com.quarilix.template.repository.query.java.diff.patch.NdPromPatchOpFactory;
import com.quarilix.template.repository.query.java.diff.patch.NdPromPatchRestriction;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Provides a mechanism for finding and updating the target entries of differences.
 */
public class DifferenceMergeOperation implements NdRmaMergeOperationSupport {
    
    /**
     * A zero-length array shared by every instance, so hasDifferenceMergeErrors reports false
     * before any merge without a new allocation.
     */
    private static final NdRMAException[] EMPTY_ERRORS = {};
    
    private NdRmaComparisonQueryResult comparisonResult;
    private NdPromDiffQueryContext queryContext;
    private NdPromProject project;
    private NdRmaProject rmaProject;
    private NdRMAException[] mergeErrors;

    /**
     * Passed to each patch context this class builds. Changing it through
     * setOptimisticEditChecking clears the cached restriction, which was computed with the old
     * value.
     */
    private boolean optimisticEditChecking;
    /**
     * The diff item whose restriction is held in restriction. resolveDifference compares it by
     * reference, so a distinct but equal item object still clears the cache.
     */
    NdRmaComparisonQueryResultDiffItemData lastDiffItemData;
    /**
     * The cached analyzer result for lastDiffItemData. Null also means not yet computed, so a
     * difference with no restriction is analyzed again on every query.
     */
    private NdPromPatchRestriction restriction;

    /**
     * The item reported as restored by the latest patch. findRestoredEntry uses it when a
     * difference target has no entry of its own.
     */
    private NdRomItem restoredItem;

    /**
     * Uses the query instance attached to the result, and fails as the two-argument constructor
     * does when that instance is null.
     */
    public DifferenceMergeOperation(NdRmaComparisonQueryResult comparisonResult) {
        this(comparisonResult, comparisonResult.getRmaComparisonQueryInstance());
    }
    
    public DifferenceMergeOperation(NdRmaComparisonQueryResult comparisonResult, NdRmaComparisonQueryInstance comparisonQueryInstance){
        // Both arguments are checked first and reported as an unchecked NdWrappedRuntimeException
        // wrapping an NdRMAException, because the constructor declares no checked exception.
        if (comparisonResult == null) {
            throw new NdWrappedRuntimeException(new NdRMAException(NdStrings.getString("ComparisonQueryResultRequired")));
        }
        if (comparisonQueryInstance == null) {
            throw new NdWrappedRuntimeException(new NdRMAException(NdStrings.getString("ComparisonQueryInstanceRequired")));
        }
        this.comparisonResult = comparisonResult;
        // The instance must be a ComparisonQuery; any other implementation fails here with a
        // ClassCastException.
        ComparisonQuery comparisonQuery = (ComparisonQuery) comparisonQueryInstance;
        queryContext = comparisonQuery.createDiffQueryContext();
        this.project = comparisonQuery.getPromProject();
        this.rmaProject = comparisonQuery.getRmaProject();
        
        // No merge errors until a merge has been applied.
        this.mergeErrors = EMPTY_ERRORS;
    }
    
    /**
     * Sets the optimistic edit checking flag to the specified value.
     * @param optimisticEditChecking The optimistic edit checking flag value.
     */
    public void setOptimisticEditChecking(boolean optimisticEditChecking) {
        // Only a real change resets the cached restriction; setting the current value again keeps
        // it.
        if (optimisticEditChecking != this.optimisticEditChecking) {
            applyOptimisticEditChecking(optimisticEditChecking);
        }
    }
    
    /**
     * Returns true only when a difference exists and the analyzer finds no restriction for it. A
     * null diffItemData makes resolveDifference throw NdRMAException, which is caught here and
     * yields false.
     */
    public boolean isDifferenceMergeable(NdRmaComparisonQueryResultDiffItemData diffItemData) {
        
        boolean mergeable = false;
        try {
            NdPromDiffQueryDifference e = resolveDifference(diffItemData);
            if (e != null) {
                NdPromPatchRestriction restrict = computeRestriction(e);
                mergeable = (restrict == null);
            }
            
        } catch (NdRMAException e) {
            
        }

        return mergeable;
        
    }

    /**
     * Returns the empty string when the difference has no restriction. A null diffItemData
     * propagates NdRMAException.
     */
    public String getMergeRestrictionMessage(NdRmaComparisonQueryResultDiffItemData diffItemData) throws NdRMAException{
        
        String message = "";
        NdPromPatchRestriction restrict = getRestriction(diffItemData);
        if (restrict != null) {
            
            message = restrict.getRestrictionMessage();
            
        }
        
        return message;
        
    }

    /**
     * Falls back to the literal "X0001" when no restriction exists, the same default that
     * getMergeRestrictionCode uses.
     */
    public String getMergeRestrictionType(NdRmaComparisonQueryResultDiffItemData diffItemData) throws NdRMAException{
        
        String type = "X0001";
        NdPromPatchRestriction restrict = getRestriction(diffItemData);
        if (restrict != null) {
            
            type = restrict.getRestrictionMajorCode(); // This is for the TYPE
            
        }

        return type;
        
    }

    /**
     * Returns the restriction's own code, as opposed to the major code that
     * getMergeRestrictionType returns, with "X0001" when there is no restriction.
     */
    public String getMergeRestrictionCode(NdRmaComparisonQueryResultDiffItemData diffItemData) throws NdRMAException{
        
        String code = "X0001";
        NdPromPatchRestriction restrict = getRestriction(diffItemData);
        if (restrict != null) {
            
            code = restrict.getRestrictionCode();
            
        }

        return code;
        
    }

    /**
     * Patches the difference with the given UID and returns its TARGET2 entry. It returns null
     * when the UID is unknown, when no entry matches, or when an NdRMAException is raised, and the
     * finally block still releases the lock in that last case.
     */
    public NdRmaEntry applyDifferenceMerge( int differenceUniqueId){
        
        NdRmaEntry targetEntry = null;
        
        // Held across patching, saving and target lookup, and released in the finally block
        // whatever the outcome.
        project.acquireLock();

        try {

            NdPromDiffQueryDifference diff = 
                comparisonResult.getPromDiffQueryDifferenceFromUID(differenceUniqueId);

            if (diff != null) {
                
                NdPromPatchContext context = new NdPromPatchContextImpl(queryContext,diff);
                
                // Autosave is turned on for the merge, and the optimistic editing flag is the same
                // one the restriction analysis used.
                context.setAutosave(true);
                context.setOptimisticEditing(optimisticEditChecking);

                patchDifference(context);
                
                // Kept for getDifferenceTargetRmaEntry, which falls back to this item when a
                // target has no entry of its own.
                this.restoredItem = context.getRestoredItem();

                // The entry is always resolved on the TARGET2 side, whatever side a caller uses
                // elsewhere.
                targetEntry = findTargetEntry( differenceUniqueId, "TARGET2");
                if ((targetEntry != null) && (targetEntry instanceof NdRmaEditableFile)) {
                    NdRmaEditableFile targetFile = (NdRmaEditableFile) targetEntry;
                    // Only a modified file is saved, so an unchanged target is not written again.
                    if (targetFile.isModified()) {
                        targetFile.save();
                    }
                    // For each difference type other than 3, a target that is stored separately
                    // also saves its root instance file after the file itself.
                    if (diff.getDifferenceType() != 3){
                        if (targetFile.isStoredSeparately()){
                            NdRmaEditableFile rootInstanceFile = targetFile.getRootInstanceFile();
                            rootInstanceFile.save();
                        }
                    }
                }
            }

        } catch (NdRMAException e) {
            
        } finally {
            
            project.releaseLock();
            
        }
        
        return targetEntry;

    }
    
    public boolean hasDifferenceMergeErrors(){
        // Reflects only the latest patch, because collectPatchErrors replaces the array each time.
        return mergeErrors.length > 0;
    }
    
    public NdRMAException[] getDifferenceMergeErrors(){
        // Returns the internal array itself, not a copy.
        return mergeErrors;
    }

    /**
     * Unlike the lookup methods, this raises NdRMAException for an unknown UID instead of
     * returning null.
     */
    public int getDifferenceType(int differenceUniqueId) throws NdRMAException{

        NdPromDiffQueryDifference diff = 
            comparisonResult.getPromDiffQueryDifferenceFromUID(
                differenceUniqueId);
        if (diff == null) {

            throw new NdRMAException(
                    NdStrings.getString("UnableToLocateDifferenceItemByDifferentUID"));
        }

        return diff.getDifferenceType();

    }

    /**
     * Tries the difference's own target first, then the item restored by the latest merge. Without
     * an earlier applyDifferenceMerge the fallback yields null.
     */
    public NdRmaEntry getDifferenceTargetRmaEntry( 
            int uid, String diffTarget) throws NdRMAException{
        
        project.acquireLock();
        try {
            NdRmaEntry entry = findTargetEntry(uid, diffTarget);
            if (entry == null){
                entry = findRestoredEntry(uid);
            }

            return entry;
            
        } finally {
            project.releaseLock();
        }
        
    }

    public String getDifferenceTargetItemPath( 
            int uid, String diffTarget) throws NdRMAException{
        
        String path = null;
        
        // A null target means TARGET2. Names are compared ignoring case, and any other name leaves
        // the node null, so the method returns null.
        if (diffTarget == null){
            diffTarget = "TARGET2";
        }
        
        NdPromDiffQueryDifference diff = 
            comparisonResult.getPromDiffQueryDifferenceFromUID(
                uid);
        if (diff == null) {

            throw new NdRMAException(
                    NdStrings.getString("UnableToLocateDifferenceItemByDifferentUID"));
        }
        
        Object diffTargetNode = null;
        if (diffTarget.equalsIgnoreCase("TARGET1")){
            diffTargetNode = diff.getTargetElement1();
        } else if (diffTarget.equalsIgnoreCase("TARGET2")){
            diffTargetNode = diff.getTargetElement2();
        }
        // Only instantiation elements supply a path, and any other element type gives null.
        if ((diffTargetNode != null) && 
            (diffTargetNode instanceof NdInstantiationElement)){
            NdInstantiationElement targetElement = (NdInstantiationElement) diffTargetNode;
            path = targetElement.getPath(true);
        }
        
        return path;
        
    }
    
    /**
     * Needs both a restored item from an earlier merge and a difference of type 1. The RMA project
     * is refreshed before the restored item's location is looked up.
     */
    private NdRmaEntry findRestoredEntry(int differenceUniqueId) 
            throws NdRMAException{
        
        NdRmaEntry entry = null;
        if (this.restoredItem != null){
            int diffType = getDifferenceType(differenceUniqueId);
            if (diffType == 1){
                NdLocation targetLocation = this.restoredItem.getLocation();
                this.rmaProject.refresh();
                entry = NdRmaSessionSupport.lookupEntryByLocationUnfiltered(
                    this.rmaProject, targetLocation);
            }
        }
        
        return entry;

    }
    
    /**
     * A null target means TARGET2. The UID is not checked here, so an unknown UID passes a null
     * difference on to findEntryForDifference.
     */
    private NdRmaEntry findTargetEntry( 
            int uid, String diffTarget) throws NdRMAException{
        
        if (diffTarget == null){
            diffTarget = "TARGET2";
        }
        NdPromDiffQueryDifference diff = 
            comparisonResult.getPromDiffQueryDifferenceFromUID(
                uid);
        return findEntryForDifference( diff, diffTarget);
        
    }

    /**
     * Resolves a difference in three steps: describe the target, look up the entry by location,
     * then narrow it to a sub-instance file or a stored version. When the reference has no
     * location, the search moves up to the parent difference recursively. It ends with null once
     * an item has no data or no parent difference is found.
     */
    private NdRmaEntry findEntryForDifference(
            NdPromDiffQueryDifference diff,
            String diffTarget) throws NdRMAException{

        InstanceReference reference = this.describeTarget(diff, diffTarget);
        if (reference == null){
            return null;
        }
        if (reference.getLocation() == null){
            // No location for this difference; fall back to the entry of
            // the parent difference.
            NdRmaComparisonQueryResultDiffItemData itemData = 
                this.comparisonResult.getQueryResultDiffItemDataFromPromQueryDifference(diff);
            if (itemData != null){
                Integer parentUID = itemData.getParentDiffItemUniqueId();
                NdPromDiffQueryDifference parentDiff = 
                    this.comparisonResult.getPromDiffQueryDifferenceFromUID(parentUID);
                if (parentDiff != null){
                    return findEntryForDifference(parentDiff, diffTarget);
                }
            }
            return null;
        } else{

            // The section name comes from the comparison result and is used only by the
            // sub-instance lookup below.
            reference.setSectionName( this.comparisonResult.getSubInstanceSectionName());
            String orgLocationStr = reference.getLocation();
            String orgUIDPath = reference.getUidPath();
            
            NdLocation orgItemLocation = 
                NdLocationFactory.createLocation(orgLocationStr);
            
            NdRmaEntry entry = NdRmaSessionSupport.lookupEntryByLocationUnfiltered(
                    this.rmaProject, orgItemLocation);
            
            if (entry != null){
                
                //If we have a sub-instance entry, we should return the sub-instance
                //file as the entry instead of the root instance file.
                if ((RmaEntryUtil.isNonBlank(orgUIDPath))){
                    NdRmaInstance instance = 
                        NdRmaSessionSupport.getEntryAsInstance(entry);
                    String sectionName = reference.getSectionName();
                    if (!RmaEntryUtil.isNonBlank(sectionName)){
                        sectionName = "0";
                    }
                    NdInstanceElementNode fileNode = 
                        NdRmaSessionSupport.lookupInstanceElementNodeUnfiltered(
                                rmaProject, instance, sectionName, orgUIDPath, false);
                    NdRmaEditableFile subInstanceFile = ((NdAbstractInstanceNode) fileNode).getInstanceStoredSeparatelyFile();
                    NdRmaEntry fileEntry = subInstanceFile;
                    // A sub-instance takes its version from the instance's source info, which
                    // describeInstance captured.
                    String storedVersion = reference.getVersionId();
                    if (RmaEntryUtil.isNonBlank(storedVersion)){
                        NdRmaEntry versionedEntry = NdRmaSessionSupport.getVersionedRmaEntry(
                            subInstanceFile, storedVersion);
                        if (versionedEntry != null){
                            fileEntry = versionedEntry;
                        }
                    }
                    entry = fileEntry;
                } else {
                    
                    // A whole file takes the version the comparison result records for this target
                    // side, and keeps the current entry when no versioned entry is found.
                    String storedVersion = 
                        this.comparisonResult.getTargetVersion(diffTarget);
                    if (RmaEntryUtil.isNonBlank(storedVersion)){
                        NdRmaEntry versionedEntry = NdRmaSessionSupport.getVersionedRmaEntry(
                            entry, storedVersion);
                        if (versionedEntry != null){
                            entry = versionedEntry;
                        }
                    }
                }
            }
            
            return entry;
        }

    }
    
    /**
     * Rejects null with NdRMAException. Selecting a different item object clears the cached
     * restriction before the difference is read, which keeps restriction tied to lastDiffItemData.
     */
    private NdPromDiffQueryDifference resolveDifference(NdRmaComparisonQueryResultDiffItemData diffItemData) throws NdRMAException {
        
        if (diffItemData == null) {
            throw new NdRMAException(NdStrings.getString("InvalidComparisonQueryResultDiffItemDataObject"));
        }
        if (diffItemData != lastDiffItemData) {
            cacheDiffItemData(diffItemData);
        }
        return diffItemData.getPromDiffQueryDifference();
        
    }
    
    private NdPromPatchRestriction getRestriction(NdRmaComparisonQueryResultDiffItemData diffItemData) throws NdRMAException {
        
        NdPromDiffQueryDifference diff = resolveDifference(diffItemData);
        return computeRestriction(diff);
        
    }
    
    /**
     * Analyzes only when nothing is cached. The lock is taken even for a null diff, and in that
     * case the cached null is returned.
     */
    private NdPromPatchRestriction computeRestriction(NdPromDiffQueryDifference diff) {
        
        if (restriction == null) {
            project.acquireLock();
            try {
                if (diff != null) {
                    
                    NdPromPatchContext context = new NdPromPatchContextImpl(queryContext,diff);
                    context.setOptimisticEditing(optimisticEditChecking);
                    setRestriction(NdPromPatchDifferenceAnalyzer.getPatchRestriction(context));
                    
                }                
            } finally {
                project.releaseLock();
            }
        }
        return restriction;
        
    }
    
    private void setRestriction(NdPromPatchRestriction restriction) {
        
        this.restriction = restriction;
        
    }
    
    /**
     * Clears the cache before the new flag is stored, so the next restriction query analyzes again
     * with the new flag.
     */
    private void applyOptimisticEditChecking(boolean optimisticEditChecking) {
        
        setRestriction(null);
        this.optimisticEditChecking = optimisticEditChecking;
        
    }
    
    private void cacheDiffItemData(NdRmaComparisonQueryResultDiffItemData diffItemData) {
        
        setRestriction(null);
        lastDiffItemData = diffItemData;
        
    }

    /**
     * Maps the chosen side of a difference to an InstanceReference. A structured instance that is,
     * or sits below, an external sub-instance is described by that sub-instance. Otherwise the
     * target item's location is used, or the external sub-instance behind its entry. The method
     * returns null only when no target item exists. A missing or non-instantiation element gives a
     * reference with null location, which makes findEntryForDifference fall back to the parent
     * difference.
     */
    private InstanceReference describeTarget(NdPromDiffQueryDifference diff, 
                String diffTarget) throws NdRMAException {
         
        String locationStr = null;
        String uidPath = null;
        
        Object targetElement = NdPromDiffQueryUtil.getTargetElementFromDifference(diff, diffTarget);
        try {
            if (targetElement != null) {
                if (targetElement instanceof NdInstantiationElement) {
                    // target element is the logical instance or model
                    // element bound to a prominstance or promitem.
                    NdInstantiationElement logicalInstance = (NdInstantiationElement) targetElement;
                    logicalInstance = NdPromDiffQueryUtil.getDiffQueryDisplayElement(logicalInstance);
                    // Only structured display elements are checked for an external sub-instance,
                    // and that check and the parent walk in findExternalInstance run under the
                    // project lock.
                    if (logicalInstance instanceof NdStructuredInstance) {
                        project.acquireLock();
                        try {
                            NdStructuredInstance childInstance = null;
                            if (NdPromInstanceUtil.isSubInstanceExternal((NdStructuredInstance) logicalInstance)) {
                                childInstance = (NdStructuredInstance) logicalInstance;
                            } else {
                                childInstance = findExternalInstance((NdPromAbstractDiffQueryDifference) diff, diffTarget);
                            }
                            if (childInstance != null){
                                return describeInstance(childInstance);
                            }
                        } finally {
                            project.releaseLock();
                        }
                    }
                    
                    // If we are here, then this logical instance doesn't map to an external file
                    // and other methods for resolving the target of an difference should be applied.
                    NdPromItem locationTestItem = null;
                    locationTestItem = NdPromDiffQueryUtil.getTargetItemFromDifference(
                        (NdPromAbstractDiffQueryDifference) diff, diffTarget);
                    if (locationTestItem == null) {
                        return null;
                    }
                    if (NdPromInstanceUtil.isEntryExternalSubInstance(locationTestItem.getRomEntry())) {
                        
                        //The instance is an external subinstance
                        return describeInstance(
                            (NdStructuredInstance)NdPromInstanceUtil.getStructuredInstanceForExternalPromInstance(
                                locationTestItem));
                            
                    }else {
                        
                        //The instance is not an external subinstance (e.g. regular .instance file)
                        locationStr = locationTestItem.getLocation().toString();
                    }                        
                }
            }
        } catch (NdTemplateException te) {
            // Template and repository errors are rethrown as NdRMAException, the checked type that
            // this method declares.
            throw new NdRMAException(te);
        } catch (NdRomException re) {
            throw new NdRMAException(re);
        }
        
        return new InstanceReference(locationStr, uidPath);
                
    }
    
    /**
     * Takes the location from the item that holds the instance's instantiation and the UID path
     * from the instance itself. It adds the version from the instance's source info when there is
     * one.
     */
    private InstanceReference describeInstance(NdStructuredInstance instance) throws NdTemplateException{
        
        NdSourceInfo info = null;
        String locationStr = null;
        String uidPath = null;
        
        uidPath = instance.getUidPath();
        locationStr = ((NdPromInstance) instance.getInstantiation()).getItem().getLocation().toString();
        
        InstanceReference reference = new InstanceReference(locationStr,uidPath);

        info = instance.getSourceInfo();
        
        if (info != null){
            String storedVersion = info.getVersionId();
            reference.setVersionId(storedVersion);
        }
        
        return reference;
        
    }
    
    /**
     * Walks up the parent chain from diff until a target element on the chosen side is an external
     * structured sub-instance, and returns null when the chain ends. Any name other than TARGET1,
     * compared ignoring case, selects element 2. An NdRomException from the check counts as not
     * external, so the walk goes on to the parent.
     */
    private NdStructuredInstance findExternalInstance(NdPromAbstractDiffQueryDifference diff, String diffTarget) {
        if (diff == null) {
            return null;
        }
        Object targetElement = null;
        if (diffTarget.equalsIgnoreCase("TARGET1")) {
            targetElement = diff.getTargetElement1();
        } else {
            targetElement = diff.getTargetElement2();
        }
        try {
            if (targetElement instanceof NdStructuredInstance 
                && NdPromInstanceUtil.isSubInstanceExternal((NdStructuredInstance) targetElement)) {
                return (NdStructuredInstance) targetElement;
            }
        } catch (NdRomException re) {
        }

        return findExternalInstance((NdPromAbstractDiffQueryDifference) diff.getParent(), diffTarget);
    }

    /**
     * Runs the patch operation built for the context, then replaces mergeErrors with the patch
     * session's exceptions.
     */
    private void patchDifference( NdPromPatchContext context){
        project.acquireLock();
        try {

            NdPromPatchOpFactory.createPatchOp(context).patchDifference();
            collectPatchErrors(context);

        } finally {
            project.releaseLock();
        }
    }

    /**
     * Wraps each repository exception in an NdRMAException, keeping their order. A session with no
     * exceptions leaves a zero-length array.
     */
    private void collectPatchErrors(NdPromPatchContext context){
        NdRomException[] romErrors = context.getPatchSession().getExceptions();
        int errorCount = romErrors.length;
        this.mergeErrors = new NdRMAException[errorCount];
        for (int errorIdx = 0; errorIdx < errorCount; errorIdx++){
            this.mergeErrors[errorIdx] = new NdRMAException(romErrors[errorIdx]);
        }
    }
    
    /**
     * The result of describeTarget. The location and UID path are set at construction, while the
     * section name and version are filled in later and stay null until then.
     */
    private class InstanceReference{
        
        private String location;
        private String uidPath;
        private String sectionName;
        private String versionId;
        
        public InstanceReference(String location, String uidPath) {
            super();
            this.location = location;
            this.uidPath = uidPath;
            this.sectionName = null;
            this.versionId = null;
        }
        
        public String getLocation() {
            return location;
        }
        
        public void setLocation(String location) {
            this.location = location;
        }
        
        public String getUidPath() {
            return uidPath;
        }
        
        public void setUidPath(String uidPath) {
            this.uidPath = uidPath;
        }
        
        public String getSectionName() {
            return sectionName;
        }
        
        public void setSectionName(String sectionName) {
            this.sectionName = sectionName;
        }
        
        public String getVersionId() {
            return versionId;
        }
        
        public void setVersionId(String versionId) {
            this.versionId = versionId;
        }
        
        
    }

}
