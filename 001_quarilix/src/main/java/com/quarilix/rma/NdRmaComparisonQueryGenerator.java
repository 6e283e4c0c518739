/*
 * Produces a comparison query's results: it exposes the query instance and result, and computes
 * summary info for its own result or a given one. It also sets up a repository connection and
 * fills diff item data starting from a root item.
 */
package com.quarilix.rma;

public interface NdRmaComparisonQueryGenerator
{
	
    public NdRmaComparisonQueryInstance getRmaComparisonQueryInstance();
    public NdRmaComparisonQueryResult getComparisonQueryResult();
    public NdRmaComparisonQueryResultSummaryInfo getComparisonQueryResultSummaryInfo();
    public NdRmaComparisonQueryResultSummaryInfo getComparisonQueryResultSummaryInfo(NdRmaComparisonQueryResult comparisonQueryResult);
    public void setupRepositoryConnection();
    public void generateComparisonQueryResultDiffItemData(NdRmaComparisonQueryResultDiffItemData rootDiffItemData);
    public String getSubInstanceSectionName();
        

}
