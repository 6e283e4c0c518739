/*
 * Mutable holder for the settings of a reason code calculation. The constructor and
 * initReasonCalculationDefaultOptions both set every field to zero or false, and the setters then
 * change one field at a time. Values are stored exactly as given, with no check against the codes
 * listed for each option.
 */
package com.quarilix.metaphor.scoremodel;

/**
 * The options of a score model's reason code calculation: how the distance of a characteristic
 * from its best score is computed (0 default, 1 baseline, 2 max, 3 min), how the distances of one
 * reason code are combined (0 default, 1 summed, 2 maxed), the sort order of the reasons
 * (0 default, 1 ascending, 2 descending), how many reasons are returned and the flags of the
 * calculation.
 */
public class NdScoreModelReasonCalculationOptions
{
  /**
   * Holds a distance code; any int is accepted, not only 0 to 3.
   */
  private int     distanceComputationMethod;
  private int     dedupeMethod;
  private int     sortOrder;
  /**
   * How many reasons are returned; zero is the value after a reset.
   */
  private int     numberOfReasons;
  private boolean allowExpressions;
  private boolean includeOnlyPositiveDistances;
  private boolean swapValues;
  private boolean precalculateScore;

  public NdScoreModelReasonCalculationOptions()
  {
  // The constructor and the reset share one method, so a new object and a reset one hold the same
  // values.
  initReasonCalculationDefaultOptions();
  }

  /**
   * Sets every option to its default: default methods, no reason limit, all flags off.
   */
  public void initReasonCalculationDefaultOptions()
  {
  // Zero selects the default choice of each of the three methods; for example, dedupeMethod 0
  // rather than 1 (summed).
  distanceComputationMethod    = 0;
  dedupeMethod                 = 0;
  sortOrder                    = 0;
  numberOfReasons              = 0;
  allowExpressions             = false;
  includeOnlyPositiveDistances = false;
  swapValues                   = false;
  precalculateScore            = false;
  }

  public int getDistanceComputationMethod()
  {
  return distanceComputationMethod;
  }

  public void setDistanceComputationMethod(int method)
  {
  // No validation: a value such as 7 is stored and returned unchanged.
  distanceComputationMethod = method;
  }

  public int getDedupeMethod()
  {
  return dedupeMethod;
  }

  public void setDedupeMethod(int method)
  {
  // Any int is accepted here too, with no check against the codes 0 to 2.
  dedupeMethod = method;
  }

  public int getSortOrder()
  {
  return sortOrder;
  }

  public void setSortOrder(int order)
  {
  sortOrder = order;
  }

  public void setNumberOfReasons(int count)
  {
  numberOfReasons = count;
  }

  public boolean isAllowExpressions()
  {
  return allowExpressions;
  }

  public void setAllowExpressions(boolean allow)
  {
  allowExpressions = allow;
  }

  public void setIncludeOnlyPositiveDistances(boolean positivesOnly)
  {
  includeOnlyPositiveDistances = positivesOnly;
  }

  public void setSwapValues(boolean swap)
  {
  swapValues = swap;
  }

  public void setPrecalculateScore(boolean precalculate)
  {
  precalculateScore = precalculate;
  }
}
