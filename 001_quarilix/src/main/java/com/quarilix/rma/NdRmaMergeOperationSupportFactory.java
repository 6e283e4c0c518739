package com.quarilix.rma;

/**
 * Factory for getting the support interface.
 * 
 */
public class NdRmaMergeOperationSupportFactory
{
  /**
   * Method creates the support interface for the merge operation.
   * 
   * @param compareResult The <code>NdRmaComparisonQueryResult<code> object.
   *
   * @return NdRmaMergeOperationSupport
   */
  public static NdRmaMergeOperationSupport createMergeOperationSupport(NdRmaComparisonQueryResult compareResult)
  {
    // Each call builds a new operation over the given result, so callers never share one.
    return new DifferenceMergeOperation(compareResult);
  }
}
