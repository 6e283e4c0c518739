/*
 * Holds one difference together with the query name, the target side and an optional version, all
 * fixed at construction. The three-argument constructor leaves the version null.
 */
package com.quarilix.template.repository.query.java.diff;

public class NdPromDiffQueryResultsTargetInfo
{
  private NdPromDiffQueryDifference difference;
  private String queryName;
  private String targetSide;
  private String version;

  public NdPromDiffQueryResultsTargetInfo(NdPromDiffQueryDifference difference, String queryName, String targetSide)
  {
    this(difference, queryName, targetSide, null);
  }

  public NdPromDiffQueryResultsTargetInfo(NdPromDiffQueryDifference difference, String queryName, String targetSide, String version)
  {
    this.difference = difference;
    this.queryName = queryName;
    this.targetSide = targetSide;
    this.version = version;
  }

  public NdPromDiffQueryDifference getDifference()
  {
    return difference;
  }

  public String getQueryName()
  {
    return queryName;
  }

  public String getTargetSide()
  {
    return targetSide;
  }

  public String getVersion()
  {
    return version;
  }

  /**
   * Only the difference, query name and target side must be non-null for the record to count as
   * valid; a null version never makes it invalid.
   */
  public boolean isValid()
  {
    return (difference != null && queryName != null && targetSide != null);
  }
}
