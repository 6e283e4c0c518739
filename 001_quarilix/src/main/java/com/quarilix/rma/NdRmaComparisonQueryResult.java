/*
 * Declares a comparison query result. It holds its query instance, result items, summary info, a
 * view id, a sub-instance section name and a root diff item data object. It mirrors the query
 * instance's per-target name and version lookups and prepares visual diffs in three ways. For each
 * target id it also answers lock and status queries, and it maps difference uids to differences
 * and differences to diff item data.
 */
package com.quarilix.rma;

import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryDifference;

public interface NdRmaComparisonQueryResult 
{    
	/**
	 * Both take and return nothing, so any recovery state must be kept by the implementing object.
	 */
	public void captureRecoveryState();
	public void restoreRecoveryState();
	
	public void setComparisonQueryInstance(NdRmaComparisonQueryInstance rmaCompQueryInstance);
    public NdRmaComparisonQueryInstance getRmaComparisonQueryInstance();
	public NdRmaComparisonQueryResultItem[] getRmaComparisonQueryResultItems();
	public NdRmaComparisonQueryResultSummaryInfo getComparisonQueryResultSummaryInfo();
	/**
	 * The three prepare methods differ in input: two mode strings, no arguments for history
	 * versions, or a target id and version plus modes; all three may throw NdRMAException.
	 */
	public void prepareVisualDiffForComparisonQueryInstance(String localAfterMode, String operationMode) throws NdRMAException;
	public void prepareVisualDiffForHistoryVersionComparison() throws NdRMAException;
    public boolean isHistoryVersionsComparison();
    public void prepareVisualDiffForVersionsComparison(String targetId, String targetVersion1, String localAfterMode, String operationMode) throws NdRMAException;	
	public String getDiffQueryDisplayElementInstancePath(String target) throws NdRMAException;
	public String getEntryPath();
	public String getSubInstancePath();
	public String getOrigEntryPath();
	public String getOrigSubInstancePath();
	public String getSubInstanceSectionName();
	public void setSubInstanceSectionName(String subInstSectionName);
	public String getRepositoryName(String targetId);
	public String getProjectDisplayName(String targetId) throws NdRMAException;
	public String getSelectedFolderDisplayName(String targetId) throws NdRMAException;
	public String getSelectedEntityDisplayName(String targetId) throws NdRMAException;
	public String getTargetVersion(String targetId);
	public boolean doesIncludeSubFolders();
    public boolean isInstancesOnly();
	public String getComparisonTargetType();
    public int getComparisonLevel();
    public boolean doesExcludeSourceReference();    
    public String getQueryName();
    public boolean isTargetVersionForSubInstance();
    /**
     * Takes a section name as an argument instead of using the stored one, and can throw.
     */
    public boolean isSubInstanceStoredSeparately(String subInstanceSectionName) throws NdRMAException;
    public void setRootComparisonQueryResultDiffItemData(NdRmaComparisonQueryResultDiffItemData rootDiffItemData);
    public NdRmaComparisonQueryResultDiffItemData getRootComparisonQueryResultDiffItemData();
    /**
     * These two lookups chain: an int uid gives a prom difference, which in turn gives its result
     * diff item data.
     */
    public NdPromDiffQueryDifference getPromDiffQueryDifferenceFromUID(int uid);
    public NdRmaComparisonQueryResultDiffItemData getQueryResultDiffItemDataFromPromQueryDifference(NdPromDiffQueryDifference difference);
    public String getViewId();
    public void setViewId(String viewId);
    /**
     * Lock and status queries each also have an overload that additionally takes diff item data.
     */
    public NdRepositoryEntryLockInfo getTargetItemLockInfo(String targetId) throws NdRMAException;
    public NdRepositoryVersionResultSet getTargetItemStatusInfo(String targetId) throws NdRMAException;
    public NdRepositoryVersionResultSet getTargetItemStatusInfo(String targetId, NdRmaComparisonQueryResultDiffItemData diffItemData) throws NdRMAException;
    public NdRepositoryEntryLockInfo getTargetItemLockInfo(String targetId, NdRmaComparisonQueryResultDiffItemData diffItemData) throws NdRMAException;    
    public NdRmaProject getRmaProject();
    public NdRmaComparisonQueryResultDiffItemData[] getComparisonQueryResultDifferenceItems();

}
