/*
 * Connects RMA query objects to the PROM repository layer for display. It turns normal and diff
 * query results into label-sorted item info arrays, finds the version ids of a diff query's two
 * targets, and locates the template element a diff difference refers to. Diff lookups go through
 * getTargetElement, which reads the difference held by the comparison result unless
 * setupDiffQueryResultItemTargetElement has stored an override in instance state that every later
 * lookup then shares. Instantiation infos for list and table nodes are built by collecting row
 * source infos, fetching status, lock and optional history in one batch, then mapping the results
 * back to row positions. Repository and ROM exceptions are rethrown wrapped in NdRMAException.
 */
package com.quarilix.rma;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdSourceInfo;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.provider.NdRepositoryConnectionInstanceProvider;
import com.quarilix.template.engine.source.NdInstantiationSourceInfo;
import com.quarilix.template.introspector.NdAbstractInstanceListNode;
import com.quarilix.template.introspector.NdAbstractInstanceNode;
import com.quarilix.template.introspector.NdInstanceListNode;
import com.quarilix.template.introspector.NdSingleTemplateArgumentNode;
import com.quarilix.template.introspector.NdTableNode;
import com.quarilix.template.introspector.NdTableNodeImpl;
import com.quarilix.template.introspector.NdTableRowNode;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomExplicitEntrySet;
import com.quarilix.template.repository.config.NdRomConfigException;
import com.quarilix.template.repository.impl.PromRepositoryOperations;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.query.NdRomQueryResultItem;
import com.quarilix.template.repository.query.NdRomQueryResultItemImpl;
import com.quarilix.template.repository.query.java.diff.NdPromAbstractDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryConfig;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryStructuredDifference;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryTargetConfig;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryUtil;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryValuedDifference;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.NdItemSorter;
import com.quarilix.util.NdSystemProperties;

import java.util.Date;
import java.util.Vector;

/**
 * This class contains methods used for handling query results
 * from a normal or difference query.
 */
public class NdRmaQuerySupport implements NdRmaComparisonQueryResultConstants {

    /**
     * When non-null, getTargetElement returns this for any result and target argument instead of
     * the result's own difference target. Only setupDiffQueryResultItemTargetElement sets it, and
     * nothing in this class clears it.
     */
    private Object overrideTargetElement = null;

    public NdRmaQuerySupport() {
    }

    ////////////////////////////////////////////////
    // Method for diff query list status display //
    ////////////////////////////////////////////////

    /**
     * Returns an array of <code>NdRmaQueryItemInfo</code>
     * for the given query result items, sorted by their labels.
     */
    public com.quarilix.rma.NdRmaQueryItemInfo[] getRmaQueryItemInfo(com.quarilix.rma.NdRmaProject p,
                                                                      com.quarilix.rma.NdRmaQueryResultItem[] queryResultItems)
            throws NdRMAException {
        // The vector already holds QueryItemInfoWrapper objects in label order, so copying keeps
        // the sort order. An empty input yields an empty array.
        Vector info = getSortedQueryItemInfos(p, queryResultItems);
        QueryItemInfoWrapper[] itemInfo = new QueryItemInfoWrapper[info.size()];
        info.copyInto(itemInfo);

        return itemInfo;
    }

    /**
     * Returns an array of <code>NdRmaQueryItemInfo</code>.
     * Here the array will contain the list of old and new
     * <code>NdPromItem</code> that exist for a diff query
     * result.
     */
    public com.quarilix.rma.NdRmaQueryItemInfo[] getDiffQueryItemInfo(com.quarilix.rma.NdRmaProject p,
                                                                       com.quarilix.rma.NdRmaQueryInstance q)
            throws NdRMAException {
        // The cast requires q to be a comparison query instance. The result lists the items on
        // either side of the diff, sorted by label, or is empty when the query has no results.
        Vector info = getDiffQueryItemInfos(p, (NdRmaComparisonQueryInstance) q);
        QueryItemInfoWrapper[] itemInfo = new QueryItemInfoWrapper[info.size()];
        info.copyInto(itemInfo);

        return itemInfo;
    }

    /**
     * Returns the versionId for the given
     * <code>NdRmaQueryItemInfo</code> and an array containing the
     * versionIds from the two targets from the diff query result.
     */
    public java.lang.String getDiffQueryResultItemVersionId(com.quarilix.rma.NdRmaQueryItemInfo item,
                                                            java.lang.String[] versionIds)
            throws NdRMAException {
        // Stays empty when the item carries no target details or no version ids are given.
        String versionId = "";

        if (RmaEntryUtil.isNonBlank(item.getResultItemDetails()) &&
                versionIds != null) {
            // Target names compare case-insensitively: TARGET1 reads index 0 and TARGET2 reads
            // index 1, so versionIds needs two slots, as getDiffQueryTargetVersionIds returns. Any
            // other detail leaves versionId empty before the resolution step below.
            if (item.getResultItemDetails().equalsIgnoreCase("TARGET1"))
                versionId = versionIds[0];
            else if (item.getResultItemDetails().equalsIgnoreCase("TARGET2"))
                versionId = versionIds[1];

            // The literal LocalVersion maps to an empty id. Every other value is resolved against
            // the item's entry through NdPromDiffQueryUtil, which requires the item to be a
            // QueryItemInfoWrapper as produced by the two info methods above.
            if ("LocalVersion".equals(versionId))
                versionId = "";
            else {
                versionId = NdPromDiffQueryUtil.getActualVersionId(((QueryItemInfoWrapper) item).getQueryItemInfo().entry, versionId);
            }
        }

        return versionId;
    }

    /**
     * Returns an array of two versionIds from the diff query result
     * (TARGET1 and TARGET2) for the given <code>NdPromItem</code> path.
     */
    public java.lang.String[] getDiffQueryTargetVersionIds(com.quarilix.rma.NdRmaProject p, java.lang.String homePath)
            throws NdRMAException {
        // Both slots start empty, so callers always get a two-element array. The slots are filled
        // only when homePath names a diff query item and both target sections yield a config, so
        // the two ids are set together or not at all.
        String[] versionIds = new String[2];
        versionIds[0] = "";
        versionIds[1] = "";
        NdPromEntry entry = lookupEntryByPath(getPromProject(p), homePath);
        NdPromItem item = null;
        // Directories and other non-item entries give null here, and the caller then gets the
        // empty pair.
        if (entry != null && (entry instanceof NdPromItem))
            item = (NdPromItem) entry;

        if (item != null && isDiffQueryItem(item)) {
            NdPromInstance instance = null;
            try {
                // The content of a diff query item is used as an NdPromInstance, and a ROM failure
                // while reading it becomes an NdRMAException.
                instance = (NdPromInstance) item.getItemContent();
            } catch (NdRomException e) {
                throw new NdRMAException(e);
            }
            NdPromDiffQueryTargetConfig[] targetConfigs = getDiffTargetConfigs(instance);
            if (targetConfigs[0] != null &&
                    targetConfigs[1] != null) {
                versionIds[0] = targetConfigs[0].getVersion();
                versionIds[1] = targetConfigs[1].getVersion();
            }
        }

        return versionIds;
    }

    //////////////////////////////////////////////////
    // Methods for diff query result template build //
    //////////////////////////////////////////////////

    public int getDiffQueryDifferenceTypeForArgumentNode(com.quarilix.rma.NdRmaComparisonQueryResult result, java.lang.String target, com.quarilix.template.introspector.NdSingleTemplateArgumentNode node) {
        return NdPromDiffQueryUtil.getDiffQueryDifferenceTypeForArgumentNode(getDiffQueryDifference(result), target, node);
    }

    public boolean isDiffQueryInstantiationElementsAnyChildPresentInDiff(com.quarilix.rma.NdRmaComparisonQueryResult result, java.lang.String uidPathPrefix, java.lang.String target, com.quarilix.template.introspector.NdAbstractInstanceNode node)
            throws NdRMAException {
        // The element is resolved with the same override and prefix handling as getDifferenceInfo,
        // and it may be null when nothing matches.
        NdPromDiffQueryDifference difference = getDiffQueryDifference(result);
        NdInstantiationElement element =
                (NdInstantiationElement) findDifferenceTargetElement(result, target, uidPathPrefix, node);
        // Any target other than TARGET1 (case-insensitive) is treated as TARGET2.
        if (target.equalsIgnoreCase("TARGET1"))
            return NdPromDiffQueryUtil.isInstantiationElementsAnyChildPresentInDiff(difference, element, "TARGET1");

        return NdPromDiffQueryUtil.isInstantiationElementsAnyChildPresentInDiff(difference, element, "TARGET2");
    }

    ////////////////////////////////////////////
    // Methods to get instantiation infos     //
    ////////////////////////////////////////////

    /**
     * Returns instantiation information (versioning, locking and
     * history) for the given table node.
     */
    public com.quarilix.rma.NdIRepositoryInstantiationInfo[] getRepositoryInstantiationInfosForTableNode(com.quarilix.template.introspector.NdTableNode node)
            throws NdRMAException {
        // A table without rows gives null, so callers must handle null as well as arrays whose
        // slots are null for rows lacking source info.
        if (RmaEntryUtil.isNotEmptyArray(node.getTableRowNodes()))
            return getRepositoryInstantiationInfos((NdAbstractInstanceListNode) node);

        return null;
    }

    /**
     * Returns instantiation information (versioning, locking and
     * history) for the given instance list node.
     */
    public com.quarilix.rma.NdIRepositoryInstantiationInfo[] getRepositoryInstantiationInfosForListNode(com.quarilix.template.introspector.NdInstanceListNode node)
            throws NdRMAException {
        // A null node or an empty list gives null.
        if (node != null && node.getCount() > 0)
            return getRepositoryInstantiationInfos((NdAbstractInstanceListNode) node);

        return null;
    }

    /**
     * Batches all rows that have source info into one buildInstantiationInfos call, then spreads
     * the results back over row positions. The count array holds the 1-based positions of rows
     * without source info in ascending order, ended by its first zero slot, and numberSkipped is
     * its fill level.
     */
    private NdIRepositoryInstantiationInfo[] getRepositoryInstantiationInfos(com.quarilix.template.introspector.NdAbstractInstanceListNode node)
            throws NdRMAException {
        int i, j;
        Vector sourceInfoVector = new Vector();
        boolean convertSinglePropertyToTableNode = false;
        int[] count = new int[node.getCount()];
        int numberSkipped = 0;

        // Setup the list based on the number of rows in the list
        if (node instanceof NdTableNode) {
            NdTableNode tableNode = (NdTableNode) node;
            // A sort index other than -1 marks a table built from the values of one property,
            // whose rows are read through getTableRowNodes instead of getListItemNode.
            if (tableNode instanceof NdTableNodeImpl && ((NdTableNodeImpl) tableNode).getSortIndex() != -1) {
                // This is a table display for a single property that has only one or more values for that property.
                convertSinglePropertyToTableNode = true;
            } else
                convertSinglePropertyToTableNode = false;
        }

        // Gather the source infos of all rows; positions without one are remembered (1-based)
        if (convertSinglePropertyToTableNode) {
            NdTableNode tableNode = (NdTableNode) node;
            NdTableRowNode[] rowNodes = tableNode.getTableRowNodes();
            if (rowNodes != null && rowNodes.length > 0) {
                for (i = 0; i < rowNodes.length; i++) {
                    NdSourceInfo si = rowNodes[i].getSourceInfo();
                    if (si != null)
                        sourceInfoVector.addElement(si);
                    else {
                        // Positions are stored 1-based so that a zero in count means no further
                        // skipped rows. For example, four rows where row index 1 lacks source info
                        // give count {2,0,0,0}.
                        count[numberSkipped++] = i + 1;
                    }
                }
            }
        } else {
            for (i = 0; i < node.getCount(); i++) {
                NdSourceInfo si = (node.getListItemNode(i)).getSourceInfo();
                if (si != null)
                    sourceInfoVector.addElement(si);
                else {
                    count[numberSkipped++] = i + 1;
                }
            }
        }

        NdSourceInfo[] sourceInfo = new NdSourceInfo[sourceInfoVector.size()];
        sourceInfoVector.copyInto(sourceInfo);

        // The node's instance must be an RmaInstanceImpl, and without a PROM instance null is
        // returned. History is not requested, so the infos carry version and lock data only.
        NdPromInstance promInstance = ((RmaInstanceImpl) node.getInstance()).getPromInstance();
        if (promInstance != null) {
            NdIRepositoryInstantiationInfo[] instantiationInfo = buildInstantiationInfos(promInstance.getProject(), sourceInfo, false);
            // A zero first slot means no row was skipped, so the infos line up one-to-one with the
            // rows.
            if (count[0] == 0)
                return instantiationInfo;
            else if (instantiationInfo.length > 0) {
                NdIRepositoryInstantiationInfo[] siInfo = new NdIRepositoryInstantiationInfo[node.getCount()];
                j = 0;
                // Trace with count {2,0,0,0} and infos A,B,C: i=0 takes A; i=1 equals count[0]-1,
                // so its slot stays null and j becomes 1; i=2 and i=3 compare against count[1]-1 =
                // -1 and take infos[i-1], which are B and C.
                for (i = 0, j = 0; i < siInfo.length; i++) {
                    if (i != (count[j] - 1)) {
                        siInfo[i] = instantiationInfo[i - j];
                    } else
                        j++;
                }

                return siInfo;
            }
        }

        // Reached when there is no PROM instance, or when no row had source info and the built
        // array was therefore empty.
        return null;
    }

    public void setupDiffQueryResultItemTargetElement(com.quarilix.rma.NdRmaComparisonQueryResult result, java.lang.String target) {
        // Later difference lookups then use this element for any result. Because getTargetElement
        // returns an already stored override first, a second call keeps the element stored by the
        // first.
        overrideTargetElement = getTargetElement(result, target);
    }

    public NdRmaDiffQueryDifferenceInfo getDifferenceInfo(com.quarilix.rma.NdRmaComparisonQueryResult result,
                                                          java.lang.String target, java.lang.String uidPathPrefix,
                                                          com.quarilix.template.introspector.NdAbstractInstanceNode node)
            throws NdRMAException {
        NdPromDiffQueryDifference difference = getDiffQueryDifference(result);
        // Narrows the result's whole difference to the one matching the element found for node;
        // this can be null.
        NdPromDiffQueryDifference differenceResult =
                NdPromDiffQueryUtil.getDifferenceInfo(difference,
                        findDifferenceTargetElement(result, target, uidPathPrefix, node));
        NdRmaDiffQueryDifferenceInfo diffInfo = new NdRmaDiffQueryDifferenceInfo();
        // With no matching difference, diffInfo keeps its default type, and that default still
        // goes through the adjustment below.
        if (differenceResult != null) {
            NdRmaComparisonQueryResultDiffItemData diffItem =
                    result.getQueryResultDiffItemDataFromPromQueryDifference(differenceResult);
            diffInfo.setComparisonQueryResultDiffItemData(diffItem);
            diffInfo.setDiffType(differenceResult.getDifferenceType());
            diffInfo.setUniqueId(diffItem.getUniqueId());
            diffInfo.setParentDiffItemUniqueId(diffItem.getParentDiffItemUniqueId());
            diffInfo.setViewId(result.getViewId());
            diffInfo.setListItemIndexTarget1(diffItem.getListItemIndexTarget1());
            diffInfo.setListItemIndexTarget2(diffItem.getListItemIndexTarget2());
        }
        // When the result's difference has a parent, types 0 and 1 may be reported as 3
        // (modified). Example: type 0 with 0 additions and 2 modifications in the summary becomes
        // 3, while the same type with 1 addition stays 0. Type 1 is checked against deletions in
        // the same way, and other types pass through unchanged.
        int i = diffInfo.getDiffType();
        if (difference != null &&
                (((NdPromAbstractDiffQueryDifference) difference).getParent() != null)) {
            NdRmaComparisonQueryResultSummaryInfo queryResultSummaryInfo = result.getComparisonQueryResultSummaryInfo();
            if (i == 0) {
                if (queryResultSummaryInfo.getAdditions() == 0) {
                    if (queryResultSummaryInfo.getModifications() > 0)
                        i = 3; // modified entry
                }
            } else if (i == 1) {
                if (queryResultSummaryInfo.getDeletions() == 0) {
                    if (queryResultSummaryInfo.getModifications() > 0)
                        i = 3; // modified entry
                }

            }
        }
        diffInfo.setDiffType(i);

        return diffInfo;
    }

    public int getDifferenceType(com.quarilix.rma.NdRmaComparisonQueryResult result, java.lang.String target, java.lang.String uidPathPrefix, com.quarilix.template.introspector.NdAbstractInstanceNode node)
            throws NdRMAException {
        // Runs the same element lookup and type adjustment as getDifferenceInfo, discarding
        // everything but the type.
        NdRmaDiffQueryDifferenceInfo differenceInfo = getDifferenceInfo(result, target, uidPathPrefix, node);

        return differenceInfo.getDiffType();
    }

    //////////////////////////////////////////////////
    //                Private Methods               //
    //////////////////////////////////////////////////

    private Vector getSortedQueryItemInfos(com.quarilix.rma.NdRmaProject project,
                                           com.quarilix.rma.NdRmaQueryResultItem[] rmaQueryResultItems)
            throws NdRMAException {
        int i;
        Vector sortedQueryResults = new Vector();
        // Passed to getQueryResultsItemsInfoForNGRma: missing results are not ignored and results
        // are restricted to this project.
        boolean ignoreMissingResults = false;
        boolean restrictResultsToThisProject = true;
        NdQueryItemInfo queryItemInfo = new NdQueryItemInfo();
        // Transient query instances and instances without a file are dropped here before info
        // lookup.
        Vector romItems = toQueryResultItems(project, rmaQueryResultItems);
        NdRomQueryResultItemImpl[] items = new NdRomQueryResultItemImpl[romItems.size()];
        romItems.copyInto(items);
        Vector queryResultItems = queryItemInfo.getQueryResultsItemsInfoForNGRma(project, items,
                ignoreMissingResults,
                restrictResultsToThisProject);

        int size = queryResultItems.size();
        Object[] itemsToSort = new Object[size];
        for (i = 0; i < itemsToSort.length; i++) {
            // Only the labels are sorted. indexes[i] then names the position of the i-th item in
            // sorted order, so the loop below reorders the infos by that mapping.
            itemsToSort[i] = ((NdQueryItemInfo) queryResultItems.elementAt(i)).entityLabel;
        }

        // Sort the query result names
        NdItemSorter sorter = new NdItemSorter(itemsToSort, true);
        int[] indexes = sorter.getSortedIndexes();

        // Sort the query result items
        for (i = 0; i < size; i++) {
            NdQueryItemInfo queryItemInfoImpl =
                    (NdQueryItemInfo) queryResultItems.elementAt(indexes[i]);
            sortedQueryResults.addElement(new QueryItemInfoWrapper(queryItemInfoImpl));
        }

        return sortedQueryResults;
    }

    private Vector toQueryResultItems(com.quarilix.rma.NdRmaProject project,
                                      com.quarilix.rma.NdRmaQueryResultItem[] items) throws NdRMAException {
        Vector queryResultItemVector = new Vector();

        // Instance nodes and instances are resolved to the PROM entry of their file, and any other
        // result item is wrapped as is.
        for (int i = 0; i < items.length; i++) {
            if (items[i] instanceof NdAbstractInstanceNode) {
                NdRmaInstance instance = ((NdAbstractInstanceNode) items[i]).getInstance();
                // The query-instance cast runs only when isQueryInstance is true, so ordinary
                // instances pass and transient query instances are skipped.
                if (!instance.isQueryInstance() ||
                        !((NdRmaQueryInstance) instance).isTransient()) {
                    NdRmaFile f = instance.getFile();
                    if (f != null) {
                        NdPromEntry promEntry = lookupPromEntry(project, f);
                        NdRomQueryResultItemImpl queryResultItem =
                                new NdRomQueryResultItemImpl(promEntry);
                        queryResultItemVector.addElement(queryResultItem);
                    }
                }
            } else if (items[i] instanceof NdRmaInstance) {
                NdRmaInstance instance = (NdRmaInstance) items[i];
                if (!instance.isQueryInstance() ||
                        !((NdRmaQueryInstance) instance).isTransient()) {
                    NdRmaFile f = instance.getFile();
                    if (f != null) {
                        NdPromEntry pe = lookupPromEntry(project, f);
                        NdRomQueryResultItemImpl queryResultItem =
                                new NdRomQueryResultItemImpl(pe);
                        queryResultItemVector.addElement(queryResultItem);
                    }
                }
            } else {
                NdRomQueryResultItemImpl queryResultItem =
                        new NdRomQueryResultItemImpl(items[i]);
                queryResultItemVector.addElement(queryResultItem);
            }
        } // for

        return queryResultItemVector;
    }

    private NdPromEntry lookupPromEntry(com.quarilix.rma.NdRmaProject project, NdRmaEntry entry)
            throws NdRMAException {
        NdPromEntry promEntry = null;
        try {
            // Requires the project to be an EmbeddedRmaProjectImpl; the entry is found by the RMA
            // entry's absolute location.
            promEntry = ((EmbeddedRmaProjectImpl) project).getPromProject().lookupEntryByAbsoluteLocation(entry.getLocation());
        } catch (NdRomException e) {
            throw new NdRMAException(e);
        }

        return promEntry;
    }

    private Vector getDiffQueryItemInfos(com.quarilix.rma.NdRmaProject p,
                                         com.quarilix.rma.NdRmaComparisonQueryInstance q) throws NdRMAException {
        int i, size;
        boolean ignoreMissingResults = false;
        boolean restrictResultsToThisProject = true;
        Vector queryResultItemsInfoByName = new Vector();
        Vector targets = new Vector();
        // Requires q to be a ComparisonQuery. A null or empty result array gives an empty vector.
        NdRomQueryResultItem[] queryResultItems = ((ComparisonQuery) q).getQueryResultItems();
        if (queryResultItems == null ||
                queryResultItems.length == 0)
            return queryResultItemsInfoByName;

        // Collecting diff query result items
        for (i = 0; i < queryResultItems.length; i++) {
            try {
                // Only diff differences contribute targets. Any exception during collection,
                // including runtime ones, is wrapped in NdRMAException.
                if (queryResultItems[i].getResultObject() instanceof NdPromDiffQueryDifference)
                    collectDiffTargetItems(p, (NdPromDiffQueryDifference) queryResultItems[i].getResultObject(), targets, restrictResultsToThisProject);
            } catch (Exception e) {
                throw new NdRMAException(e);
            }
        }

        // Sort the query result names
        size = targets.size();
        // When nothing in this project was collected, or the info lookup returns nothing, the
        // empty vector comes back without sorting.
        if (size > 0) {
            NdRomQueryResultItem[] queryResultItemTargets = new NdRomQueryResultItem[size];
            for (i = 0; i < size; i++)
                queryResultItemTargets[i] = (NdRomQueryResultItem) targets.elementAt(i);
            NdQueryItemInfo queryItemInfo = new NdQueryItemInfo();
            // The same item can appear more than once, through both targets or nested differences;
            // nothing here removes duplicates.
            queryResultItemsInfoByName =
                    queryItemInfo.getQueryResultsItemsInfoForNGRma(p, queryResultItemTargets, ignoreMissingResults,
                            restrictResultsToThisProject);

            size = queryResultItemsInfoByName.size();
            if (size > 0) {
                Object[] itemsToSort = new Object[size];
                for (i = 0; i < itemsToSort.length; i++) {
                    itemsToSort[i] =
                            ((NdQueryItemInfo) queryResultItemsInfoByName.elementAt(i)).entityLabel;
                }

                NdItemSorter sorter = new NdItemSorter(itemsToSort, true);
                int[] indexes = sorter.getSortedIndexes();

                // Sort the query result items
                Vector sortedQueryResults = new Vector();
                for (i = 0; i < size; i++) {
                    NdQueryItemInfo queryItemInfoImpl =
                            (NdQueryItemInfo) queryResultItemsInfoByName.elementAt(indexes[i]);
                    sortedQueryResults.addElement(new QueryItemInfoWrapper(queryItemInfoImpl));
                }

                return sortedQueryResults;
            }
        }

        return queryResultItemsInfoByName;
    }

    private void collectDiffTargetItems(com.quarilix.rma.NdRmaProject p, NdPromDiffQueryDifference difference, Vector targets, boolean restrictResultsToThisProject) {
        if (difference != null) {
            // Both targets of a difference are added, tagged TARGET1 and TARGET2, before recursing
            // into children, so parents come before their children in targets.
            Object target1 = difference.getTargetElement1();
            Object target2 = difference.getTargetElement2();
            addTargetItem(p, target1, targets, restrictResultsToThisProject, "TARGET1");
            addTargetItem(p, target2, targets, restrictResultsToThisProject, "TARGET2");
            if (difference instanceof NdPromDiffQueryStructuredDifference) {
                NdPromDiffQueryDifference[] differences = ((NdPromDiffQueryStructuredDifference) difference).getDifferences();
                if (RmaEntryUtil.isNotEmptyArray(differences)) {
                    for (int i = 0; i < differences.length; i++) {
                        // A valued child whose two target elements are the very same objects as
                        // the parent's would add the same items again, so it is skipped without
                        // recursion.
                        if (differences[i] instanceof NdPromDiffQueryValuedDifference &&
                                difference.getTargetElement1() == differences[i].getTargetElement1() &&
                                difference.getTargetElement2() == differences[i].getTargetElement2())
                            continue;
                        collectDiffTargetItems(p, differences[i], targets, restrictResultsToThisProject);
                    }
                }
            }
        }
    }

    private void addTargetItem(com.quarilix.rma.NdRmaProject p, Object target,
                               Vector targets, boolean restrictResultsToThisProject,
                               String targetName) {
        // Only items and item contents are collected, with content mapped to its owning item; all
        // other target elements contribute nothing.
        if (target instanceof NdPromItemContent ||
                target instanceof NdPromItem) {
            boolean add = true;
            NdPromItem item = null;
            if (target instanceof NdPromItemContent)
                item = ((NdPromItemContent) target).getItem();
            else
                item = (NdPromItem) target;

            if (item != null) {
                // The project comparison uses identity against this project's PROM project. With a
                // null RMA project the expected project is null, so any item that has a project is
                // dropped.
                if (restrictResultsToThisProject &&
                        (getPromProject(p) != item.getProject()))
                    add = false;
                if (add)
                    targets.addElement(new NdRomQueryResultItemImpl(item, targetName));
            }
        }
    }

    private NdPromProject getPromProject(com.quarilix.rma.NdRmaProject project) {
        // Requires an EmbeddedRmaProjectImpl; a null project gives null.
        if (project != null)
            return ((EmbeddedRmaProjectImpl) project).getPromProject();

        return null;
    }

    private NdPromEntry lookupEntryByPath(NdPromProject promProject, String homePath) throws NdRMAException {
        NdLocation location = NdLocationFactory.createLocation(homePath);

        try {
            NdPromEntry entry;
            // Both lookups run under the project lock, which the finally blocks release even when
            // the lookup throws.
            if (location.isAbsolute()) {
                promProject.acquireLock();
                try {
                    entry = promProject.lookupEntryByAbsoluteLocation(location);
                } finally {
                    promProject.releaseLock();
                }
            } else {
                // An empty or root relative path is treated as naming no entry and returns null
                // without locking.
                if (homePath.length() == 0 ||
                        homePath.equals("/"))
                    return null;

                promProject.acquireLock();
                try {
                    entry = promProject.lookupEntry(location);
                } finally {
                    promProject.releaseLock();
                }
            }

            // Not found directly: look the entry up inside its items directory
            if (entry == null &&
                    location.getComponentLength() >= 2 &&
                    location.getComponent(location.getComponentLength() - 2).startsWith("__Items for__")) {
                // Fallback for paths whose second-to-last component starts with "__Items for__".
                // For a relative path such as docs/__Items for__spec/item1, the directory is
                // looked up from the location without its last external component, and item1 is
                // appended to that directory's own location, giving an absolute location for
                // findItemByLocation.
                if (!location.isAbsolute()) {
                    NdPromDirectory spaceDirectory = (NdPromDirectory) promProject.lookupEntry(location.removeLastExternalComponent());
                    String itemName = location.getComponent(location.getComponentLength() - 1);
                    location = spaceDirectory.getLocation().appendExternalComponent(itemName);
                }
                entry = PromRepositoryOperations.findItemByLocation(promProject, location);
            }

            return entry;
        } catch (NdRepositoryException e) {
            throw new NdRMAException(e);
        } catch (NdRomException e) {
            throw new NdRMAException(e);
        }
    }

    private boolean isDiffQueryItem(NdPromItem item) {
        // Both the type code 54 and the subtype code 42 must match; a null item fails the type
        // check first.
        return isDiffQueryItemType(item) &&
                (NdPromProjectUtil.getSubType(item) == 42);
    }

    private boolean isDiffQueryItemType(NdPromItem item) {
        return ((item != null) &&
                (NdPromProjectUtil.getType(item) == 54));
    }

    private NdPromDiffQueryTargetConfig[] getDiffTargetConfigs(NdPromInstance instance) throws NdRMAException {
        // Index 0 comes from the section named target1 and index 1 from target2. A slot is null
        // when the instance has no structured element of that name.
        NdPromDiffQueryTargetConfig[] targetConfigs = new NdPromDiffQueryTargetConfig[2];
        NdPromDiffQueryConfig diffConfig = createDiffQueryConfig(instance);
        targetConfigs[0] = createTargetConfig(diffConfig, instance, "target1");
        targetConfigs[1] = createTargetConfig(diffConfig, instance, "target2");

        return targetConfigs;
    }

    private NdPromDiffQueryConfig createDiffQueryConfig(NdPromInstance instance) {
        NdPromDiffQueryConfig config = new NdPromDiffQueryConfig();
        // One config is shared by both target configs built from it.
        config.initializePromDiffQueryConfig(instance, true);

        return config;
    }

    private NdPromDiffQueryTargetConfig createTargetConfig(NdPromDiffQueryConfig config, NdPromInstance instance, String sectionName)
            throws NdRMAException {
        NdPromDiffQueryTargetConfig targetConfig = null;

        try {
            NdInstantiationElement[] elements = instance.getElements();
            // Every element is scanned, so if several structured elements share the section name,
            // the last one wins.
            for (int i = 0; i < elements.length; i++) {
                NdInstantiationElement element = elements[i];
                if (element instanceof NdStructuredInstance &&
                        element.getDisplayName().equals(sectionName)) {
                    targetConfig = new NdPromDiffQueryTargetConfig();
                    NdRepositoryConnection connection = targetConfig.initializePromDiffQueryTargetConfig(config, element);
                    // A connection whose name starts with the current-repository marker is
                    // replaced by the owning project's repository connection. When the instance
                    // has no project, the configured connection is kept.
                    if (connection.getName() != null &&
                            connection.getName().startsWith(NdRepositoryConnectionInstanceProvider.CURRENT_REPOSITORY_CONNECTION)) {
                        // If using "Current Repository Connection", then just use the promProject's
                        // connection
                        NdPromProject promProject = instance.getProject();
                        if (promProject != null)
                            connection = promProject.getRomConnectionContext().getRepositoryConnection();
                    }
                    // The connection must be an NdWorkspaceConnection for this cast.
                    targetConfig.setConnection((NdWorkspaceConnection) connection);
                }
            }
        } catch (NdRepositoryException e) {
            throw new NdRMAException(e);
        } catch (NdRomConfigException e) {
            throw new NdRMAException(e);
        }

        return targetConfig;
    }

    private NdPromDiffQueryDifference getDiffQueryDifference(NdRmaComparisonQueryResult result) {
        // Requires an RmaComparisonQueryResultImpl. The returned difference may be null, and
        // callers check for that.
        RmaComparisonQueryResultImpl resultImpl = (RmaComparisonQueryResultImpl) result;

        return resultImpl.getDifference();
    }

    /**
     * Build <code>NdIRepositoryInstantiationInfo[]</code> for the given source infos.
     * This information includes versioning, locking, history and other information associated
     * with the given source information.
     */
    private NdIRepositoryInstantiationInfo[] buildInstantiationInfos(NdPromProject promProject,
                                                                     NdSourceInfo[] sourceInfo,
                                                                     boolean historyNeeded)
            throws NdRMAException {
        try {
            NdRepositoryInstantiationInfo[] instantiationInfo = null;
            NdRepositoryInstantiationInfo[] statusInfo = null;
            NdRepositoryVersionResultSet[] versionResultSet = null;
            NdRepositoryVersionResultSet[] resultSet = null;
            NdRepositoryEntryLockInfo[] lockInfo = null;
            NdRepositoryEntryLockInfo[] returnedLockInfo = null;
            NdRomEntry[] instancedEntries = null;
            NdRepositoryVersionHistory[][] allHistory = null;
            NdRepositoryVersionHistory[][] tmpRepositoryHistory = null;
            int i, k;

            // Build instantiation infos
            instantiationInfo = new NdRepositoryInstantiationInfo[sourceInfo.length];
            instancedEntries = new NdRomEntry[sourceInfo.length];
            Vector entries = new Vector(instantiationInfo.length);
            for (i = 0; i < instantiationInfo.length; i++) {
                instantiationInfo[i] = new NdRepositoryInstantiationInfo(promProject,
                        (NdInstantiationSourceInfo) sourceInfo[i], false, false);
                if (instantiationInfo[i].item != null) {
                    instancedEntries[i] = instantiationInfo[i].item.getRomEntry();
                    entries.addElement(instancedEntries[i]);
                }
            }

            // Infos are returned uninitialized when no source info resolved to an item.
            if (entries.size() == 0)
                return instantiationInfo; // No repository items were instantiated

            // Initialize versioning
            versionResultSet = new NdRepositoryVersionResultSet[sourceInfo.length];
            NdRomEntry[] trueEntries = new NdRomEntry[entries.size()];
            entries.copyInto(trueEntries);
            // The entry set is anchored at the first entry's parent directory and used for one
            // batch status call; the same directory also serves for history loading below.
            NdRomDirectory parentDirectory = trueEntries[0].getParentDirectory();
            NdRomExplicitEntrySet entrySet = new NdRomExplicitEntrySet(
                    parentDirectory,
                    false, trueEntries);
            resultSet = RepositoryEntryUtil.getStatusInfos(entrySet);
            // Example: instancedEntries {e0,null,e2} gives resultSet {r0,r2}, and k maps i=0 to r0
            // and i=2 to r2. A missing versionId is taken from the working version, or set to ""
            // when there is none.
            for (i = 0, k = 0; i < instantiationInfo.length; i++) {
                if (instancedEntries[i] != null)
                    versionResultSet[i] = resultSet[k++];
                if (instantiationInfo[i].versionId == null) {
                    instantiationInfo[i].versionId = versionResultSet[i].getWorkingVersionId();
                    if (instantiationInfo[i].versionId == null)
                        instantiationInfo[i].versionId = "";            // No working version available
                }
            }

            // Initialize lock information
            lockInfo = new NdRepositoryEntryLockInfo[sourceInfo.length];
            // Lock infos are derived from the same status results and entry set, then spread with
            // the same k mapping.
            returnedLockInfo = RmaEntryUtil.getLockInfos(resultSet, entrySet);
            for (i = 0, k = 0; i < instantiationInfo.length; i++) {
                if (instancedEntries[i] != null)
                    lockInfo[i] = returnedLockInfo[k++];
            }

            // Rows stay null unless history is loaded; a zero-length array marks rows chosen for
            // loading and is replaced below.
            allHistory = new NdRepositoryVersionHistory[sourceInfo.length][]; // Will be initialized later
            // The only caller in this class passes false, so this block is skipped for list and
            // table infos.
            if (historyNeeded) { // Load history information only when requested
                // Build array of entries and infos with history information
                Vector loadHistoryVector = new Vector(instantiationInfo.length);
                Vector historyItemsVector = new Vector(instantiationInfo.length);
                for (i = 0; i < instantiationInfo.length; i++) {
                    if (versionResultSet[i] != null) {
                        if (instantiationInfo[i].needHistoryInfo(versionResultSet[i])) {
                            allHistory[i] = new NdRepositoryVersionHistory[0];
                            loadHistoryVector.addElement(instancedEntries[i]);
                            historyItemsVector.addElement(instantiationInfo[i]);
                        }
                    }
                }

                // Load Histories
                if (NdSystemProperties.getBooleanSystemProperty("nd.useLocalVersionInfoInLists")) {
                    statusInfo = new NdRepositoryInstantiationInfo[historyItemsVector.size()];
                    historyItemsVector.copyInto(statusInfo);
                    tmpRepositoryHistory = getHistoriesForInfos(statusInfo);
                } else {
                    NdRomEntry[] loadHistory = new NdRomEntry[loadHistoryVector.size()];
                    loadHistoryVector.copyInto(loadHistory);
                    entrySet = new NdRomExplicitEntrySet(parentDirectory, false, loadHistory);
                    tmpRepositoryHistory = parentDirectory.getHistories(entrySet);
                }

                // Put history information into overall history
                for (i = 0, k = 0; i < instantiationInfo.length; i++) {
                    if (allHistory[i] != null) {
                        allHistory[i] = tmpRepositoryHistory[k++];
                        // A virtual workspace entry with no repository history falls back to the
                        // history that the workspace's system version manager has for its
                        // location.
                        if ((allHistory[i] == null || allHistory[i].length == 0) &&
                                instantiationInfo[i].getItem().getRomEntry().getWorkspaceEntry().isVirtual()) {
                            try {
                                NdRepositoryVersionHistory[][] systemHistories =
                                        parentDirectory.getWorkspace().getSystemVersionManager().getHistories(
                                                new NdLocation[]{instantiationInfo[i].getItem().getRomEntry().getLocation()});
                                if (RmaEntryUtil.isNotEmptyArray(systemHistories))
                                    allHistory[i] = systemHistories[0];
                            } catch (NdRepositoryException e) {
                                throw new NdRMAException(e);
                            }
                        }
                    }
                }
            }

            // Initialize all information
            for (i = 0; i < instantiationInfo.length; i++) {
                // Infos without a status result keep the state set by their constructor.
                if (versionResultSet[i] != null)
                    instantiationInfo[i].initialize(versionResultSet[i], lockInfo[i], allHistory[i]);
            }

            return instantiationInfo;
        } catch (NdRomException e) {
            // ROM and RMA failures are both rewrapped in a new NdRMAException with an empty
            // message.
            throw new NdRMAException("", e);
        } catch (NdRMAException e) {
            throw new NdRMAException("", e);
        }
    }

    private NdRepositoryVersionHistory[][] getHistoriesForInfos(NdRepositoryInstantiationInfo[] infos)
            throws NdRMAException {
        NdRepositoryVersionHistory[][] result = new NdRepositoryVersionHistory[infos.length][];

        for (int i = 0; i < infos.length; i++)
            result[i] = getHistoriesForInfo(infos[i]);

        return result;
    }

    private NdRepositoryVersionHistory[] getHistoriesForInfo(NdRepositoryInstantiationInfo info)
            throws NdRMAException {
        // Builds a single history entry from the instantiated version id, the entry's
        // last-modified-user attribute and its last-modified date. The workspace entry must be an
        // NdWorkspaceItem.
        NdRomEntry romEntry = info.item.getRomEntry();
        NdWorkspaceEntry repositoryEntry = romEntry.getWorkspaceEntry();
        String versionId = info.getVersionId(); // The instantiated version
        String lastModifiedUserId = null;
        Date lastModified = null;
        try {
            lastModifiedUserId = NdRepositorySupport.getRepositoryEntryAttributeValue(repositoryEntry, "innovatorLastModifiedUser");
            lastModified = ((NdWorkspaceItem) repositoryEntry).getLastModified();
        } catch (NdRepositoryException e) {
            throw new NdRMAException(e);
        }
        NdRepositoryVersionHistory history =
                new NdRepositoryVersionHistory(versionId, lastModifiedUserId,
                        lastModified, "", false, romEntry.getLocation());
        NdRepositoryVersionHistory[] histories = new NdRepositoryVersionHistory[1];
        histories[0] = history;

        return histories;
    }

    private NdInstantiationElement lookupElementOrNull(String path, NdStructuredInstance target) {
        // Lookup failures signalled by NdInstantiationRuntimeException become null, so the caller
        // can retry with a path stripped of its prefix.
        try {
            return target.lookup(path);
        } catch (NdInstantiationRuntimeException irte) {
            return null;
        }
    }

    private Object findDifferenceTargetElement(NdRmaComparisonQueryResult result, String target, String uidPathPrefix,
                                               NdAbstractInstanceNode node)
            throws NdRMAException {
        // Without a result, without a target element, or when no PROM instance can be reached, the
        // method falls back to the node's own instantiation element.
        if (result != null) {
            String uidPath = node.getUidPath();
            String sectionName = node.getInstanceSectionName();
            Object targetElement = getTargetElement(result, target);
            if (targetElement != null) {
                NdInstantiationElement matchElement = null;
                NdPromInstance instance = null;
                if (targetElement instanceof NdPromInstance)
                    instance = (NdPromInstance) targetElement;
                else if (targetElement instanceof NdInstantiationElement) {
                    int k = ((NdInstantiationElement) targetElement).getElementCount();
                    // Tries the uid path directly inside a structured target that has children.
                    // Example: uidPath a.b.c with prefix a first tries a.b.c, then b.c. With a
                    // blank prefix the direct match is not returned here, and the search continues
                    // in the instance section below.
                    if (targetElement instanceof NdStructuredInstance && k > 0) {
                        NdStructuredInstance parentTarget = (NdStructuredInstance) targetElement;
                        matchElement = lookupElementOrNull(uidPath, parentTarget);
                        // Must handle if the prefix is longer in the template element than in the
                        // diff element. Above prefix is either the same or shorter than in the
                        // template so need to check here. Remove prefix and push the prefix onto
                        // target element.
                        if (RmaEntryUtil.isNonBlank(uidPathPrefix)) {
                            if (matchElement != null)
                                return matchElement;
                            if (uidPath.startsWith(uidPathPrefix + "."))
                                return parentTarget.lookup(uidPath.substring(uidPathPrefix.length() + 1));
                        }
                    }

                    // The target element's instantiation, when it is a PROM instance, is used for
                    // the section lookup below.
                    NdInstantiation inst = ((NdInstantiationElement) targetElement).getInstantiation();
                    if (inst instanceof NdPromInstance)
                        instance = (NdPromInstance) inst;
                }

                if (instance != null) {
                    // Applies the same prefix handling, but within the node's section of the PROM
                    // instance. With a blank prefix the direct match is returned even when it is
                    // null.
                    matchElement = lookupInstanceElement(instance, sectionName, uidPath);
                    // Must handle if the prefix is longer in the template element than in the
                    // diff element. Above prefix is either the same or shorter than in the
                    // template so need to check here. Remove prefix and push the prefix onto
                    // target element.
                    if (RmaEntryUtil.isNonBlank(uidPathPrefix)) {
                        if (matchElement != null)
                            return matchElement;
                        if (uidPath.startsWith(uidPathPrefix + "."))
                            return lookupInstanceElement(instance, sectionName, uidPath.substring(uidPathPrefix.length() + 1));
                    }

                    return matchElement;
                }
            }
        }

        return node.getInstantantiationElement();
    }

    private NdInstantiationElement lookupInstanceElement(NdPromInstance instance,
                                                         String sectionName,
                                                         String uidPath)
            throws NdRMAException {
        // Get the section and lookup the element
        NdPromProject p = instance.getProject();
        // The section lookup runs under the project lock, which finally releases; ROM failures
        // while fetching the section are wrapped.
        p.acquireLock();
        try {
            return NdPromInstanceUtil.getInstanceSection(instance, sectionName).lookup(uidPath);
        } catch (NdRomException e) {
            throw new NdRMAException(e);
        } finally {
            p.releaseLock();
        }
    }

    private Object getTargetElement(NdRmaComparisonQueryResult result, String target) {
        // A stored override wins over both the result and the target argument.
        if (overrideTargetElement != null)
            return overrideTargetElement;

        NdPromDiffQueryDifference difference = getDiffQueryDifference(result);
        Object targetElement = null;

        // A null difference or null target gives null, and any name other than TARGET1 selects
        // TARGET2.
        if (difference != null && target != null) {
            if (target.equalsIgnoreCase("TARGET1"))
                targetElement = NdPromDiffQueryUtil.getTargetElementFromDifference(difference, "TARGET1");
            else
                targetElement = NdPromDiffQueryUtil.getTargetElementFromDifference(difference, "TARGET2");
        }

        return targetElement;
    }
}
