package com.quarilix.rma;

/**
 * Interface for merging differences between the project being compared
 * and the base project for that comparison.
 * 
 * <p/>Mergeable differences are detected with isDifferenceMergeable() and
 * merged with applyDifferenceMerge(). Errors that occur during merging are
 * available from getDifferenceMergeErrors().
 */
public interface NdRmaMergeOperationSupport
{
  /**
   * Enables or disables optimistic checking that the files being merged can be edited.
   */
  public void setOptimisticEditChecking(boolean value);
  
  /**
   * Method isDifferenceMergeable.
   * 
   * @param compareResultItem The <code>NdRmaComparisonQueryResultDiffItemData<code> diff item data object.
   *
   */
  public boolean isDifferenceMergeable(NdRmaComparisonQueryResultDiffItemData compareResultItem);

  /**
   * Method getMergeRestrictionMessage.
   *
   * @param compareResultItem The <code>NdRmaComparisonQueryResultDiffItemData<code> diff item data object.
   * @return String
   * @throws NdRMAException
   */
  public String getMergeRestrictionMessage(NdRmaComparisonQueryResultDiffItemData compareResultItem) throws NdRMAException;

  /**
   * Method getMergeRestrictionType.
   *  The <code>NdRmaMergeOperationConstants.RESTRICTION_TYPE_NNNN</code> constants indicate the
   *  categories of merge restrictions.
   *
   * @param compareResultItem The <code>NdRmaComparisonQueryResultDiffItemData<code> diff item data object.
   * @return String
   * @throws NdRMAException
   */
  public String getMergeRestrictionType(NdRmaComparisonQueryResultDiffItemData compareResultItem) throws NdRMAException;

  /**
   * Method getMergeRestrictionCode.
   * @param compareResultItem The <code>NdRmaComparisonQueryResultDiffItemData<code> diff item data object.
   * @return String
   * @throws NdRMAException
   */
  public String getMergeRestrictionCode(NdRmaComparisonQueryResultDiffItemData compareResultItem) throws NdRMAException;

  /**
   * Method applyDifferenceMerge.
   * @param mergeItemIndex the 0-based index of the difference to merge.
   * @return NdRmaEntry
   */
  public NdRmaEntry applyDifferenceMerge(int mergeItemIndex);

  /**
   * Returns true if the merge operation has encountered errors.
   */
  public boolean hasDifferenceMergeErrors();

  /**
   * Method getDifferenceMergeErrors.
   * @return NdRMAException[]
   */
  public NdRMAException[] getDifferenceMergeErrors();
  
  
  /**
   * Method getDifferenceType.
   * @param entryState the entry state for which the type of difference is requested.
   * @return int value representing the type of difference.
   * @throws NdRMAException
   */
  public int getDifferenceType(int entryState) throws NdRMAException;
  
  /**
   * Method getDifferenceTargetRmaEntry.
   * @param entryState requested type of state, left (entry being compared to base), 
   *             or right (base to which the entry is compared) 
   * @param rootPath
   * @return NdRmaEntry for the left or right side target of the difference.
   * @throws NdRMAException
   */
  public NdRmaEntry getDifferenceTargetRmaEntry(int entryState, String rootPath) throws NdRMAException;
  
  /**
   * Method getDifferenceTargetItemPath.
   * @param entryState The type of state requested: left (entry being compared to base) 
   *                   or right (base to which the entry is compared) 
   * @param methodName
   * @return String the path of the item
   * @throws NdRMAException
   */
  public String getDifferenceTargetItemPath(int entryState, String methodName) throws NdRMAException;
}
