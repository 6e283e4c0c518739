package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.metaphor.scoremodel.NdScoreModelReasonCalculationOptions;

/**
 * Extension of the NdScoreModelReasonCalculationOptions class with user
 * interface--specific functionality.
 */
public class ScoreReasonOptions extends NdScoreModelReasonCalculationOptions
    implements Cloneable
{
  private boolean excludeZero    = false;
  private String  filterName     = null;
  private boolean defaultMethods = true;
  private boolean descendingSort = false;
  private String  sortKey        = null;
  private String  initialScoreText;

  /**
   *  Construct and initialize the reason calculation options
   */
  public ScoreReasonOptions()
  {
  // Runs after the field initializers, so the inherited defaults and these fields are reset once
  // more here; sortKey and initialScoreText keep their initial null.
  initReasonCalculationDefaultOptions(); // Use inherited option defaults
  }

  /**
   * Clone dynamically creates a new object of the same type as "this"
   * and fills every member variable in the new object with a bitwise
   * copy of "this"
   */
  public Object clone()
  {
  try
    {
    // Replicate all own and inherited members
    ScoreReasonOptions tdm = (ScoreReasonOptions) (super.clone());
    // Make a reference copy of the filter name and sort key
    tdm.filterName = filterName;
    tdm.sortKey    = sortKey;

    return tdm;
    }
  catch(CloneNotSupportedException e)
    {
    // Callers get null instead of an exception when the superclass refuses to clone.
    return null;
    }
  }

  /**
   *  Get excludeZero status
   */
  public boolean isExcludeZero()
  {
  return excludeZero;
  }

  /**
   *  Set excludeZero status
   */
  public void setExcludeZero(boolean z)
  {
  excludeZero = z;
  }

  /**
   *  Get useDefaultMethods status
   */
  public boolean isDefaultMethods()
  {
  return defaultMethods;
  }

  /**
   *  Set useDefaultMethods status
   */
  public void setDefaultMethods(boolean z)
  {
  defaultMethods = z;
  return;
  }

  /**
   *  Get descendingSort status
   */
  public boolean isDescendingSort()
  {
  return descendingSort;
  }

  /**
   *  Set descendingSort status and the matching sort order (2 descending, 1 ascending)
   */
  public void setDescendingSort(boolean z)
  {
  descendingSort = z;
  // Keeps the flag and the inherited sort order in step: true gives order 2, false gives order 1.
  if(z == true)
    setSortOrder(2);
  else
    setSortOrder(1);
  return;
  }

  /**
   *  Get filter Name
   */
  public String getFilterName()
  {
  return filterName;
  }

  /**
   *  Set filter Name
   */
  public void setFilterName(String s)
  {
  filterName = s;
  return;
  }

  /**
   *  Get sort Key
   */
  public String getSortKey()
  {
  return sortKey;
  }

  /**
   *  Set sort Key
   */
  public void setSortKey(String s)
  {
  sortKey = s;
  return;
  }

  /**
   * Get the initial score
   */
  public double getInitialScore()
  {
  // Null or empty text counts as 0.0. Any other text must parse as a double, as "1.5" gives 1.5;
  // otherwise Double.valueOf throws NumberFormatException.
  if(initialScoreText == null || initialScoreText.length() == 0)
    return 0.0d;

  return Double.valueOf(initialScoreText).doubleValue();
  }

  /**
   * Set the initial score
   */
  public void setInitialScore(String initialScore)
  {
  initialScoreText = initialScore;
  }

  //-------------------------------------------------------------------
  // Utility functions
  //-------------------------------------------------------------------

  /**
   * Initialize reason code calculation options to the default values.
   */
  public void initReasonCalculationDefaultOptions()
  {
  // sortKey and initialScoreText are left as they are.
  super.initReasonCalculationDefaultOptions(); // Use inherited option defaults

  excludeZero    = false;
  filterName     = null;
  defaultMethods = true;
  descendingSort = false;

  return;
  }

  /**
   * Fill in the reason code calculation options that are missing.
   */
  public void applyDefaults()
  {
  // With defaultMethods, all three methods go to 0 and descendingSort is cleared to match.
  // Otherwise only zero values are filled in: distance 2, dedupe 1, sort 1 (ascending).
  if(defaultMethods)
    {
    // Reset all methods to their defaults
    setDistanceComputationMethod(0);
    setDedupeMethod(0);
    setSortOrder(0);
    descendingSort = false; // override
    }
  else
    {
    // Fill in default where missing
    if(getDistanceComputationMethod() == 0)
      setDistanceComputationMethod(2);
    if(getDedupeMethod() == 0)
      setDedupeMethod(1);
    if(getSortOrder() == 0)
      {
      setSortOrder(1);
      descendingSort = false; // override
      }
    }
  return;
  }

  /**
   * Bring the dedupe method and sort order in line with the distance
   * computation method, updating the defaultMethods and descendingSort fields.
   */
  public void normalizeMethods()
  {
  // Distance 0 forces dedupe and sort to 0, clears descendingSort and sets defaultMethods. Any other distance keeps nonzero
  // values and fills a missing dedupe with 1 and a missing sort from descendingSort (2 or 1).
  if(getDistanceComputationMethod() == 0)
    {
    if(getDedupeMethod() != 0)
      setDedupeMethod(0);
    if(getSortOrder() != 0)
      setSortOrder(0);
    descendingSort = false;
    defaultMethods = true;
    }
  else
    {
    if(getDedupeMethod() == 0)
      setDedupeMethod(1);

    if(getSortOrder() == 0)
      setSortOrder(descendingSort? 2:
                   1);
    }
  return;
  }
}
