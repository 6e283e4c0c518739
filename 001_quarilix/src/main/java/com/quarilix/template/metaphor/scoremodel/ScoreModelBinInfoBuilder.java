/*
 * Builds the rendering infos for a run of consecutive bins under one chrIdx. The subclass supplies
 * each bin through buildBinInfo, and buildBinInfos collects the results into an array in bin
 * order. A bin whose build throws does not stop the run: its slot gets a placeholder that carries
 * the exception. The two nested classes add setters over inherited rendering-info fields, and
 * NdBinMutableRenderingInfo is the type used for that placeholder.
 */
package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdRangeTableCellRenderingInfo;

/**
 * Utility class to aggregate up a set of NdScoreModelBinRenderingInfos.
 */
public abstract class ScoreModelBinInfoBuilder
{
  /**
   * Utility class for mutable RenderingInfo
   */
  public static class NdScoreModelBinDescriptionRenderingInfo extends NdRangeTableCellRenderingInfo
  {
  public NdScoreModelBinDescriptionRenderingInfo(String descriptionValue)
    {
    super(descriptionValue);
    }

  /**
   * Gives one empty value slot and the "{0}" pattern, so setDescriptionValue can write values[0]
   * before any value is known.
   */
  public NdScoreModelBinDescriptionRenderingInfo()
    {
    role              = 0;
    exception         = null;
    renderingDescription = "{0}";
    values            = new String[]{""};
    }

  void setDiffType(int v)
    {
    diffType = v;
    }

  void setDescriptionValue(String v)
    {
    values[0] = v;
    }

  public String toString()
    {
    return super.toString();
    }
  }

  // ------------------------------------------------------------------------------------
  /**
   * Utility class for mutable RenderingInfo
   */
  public static class NdBinMutableRenderingInfo extends NdScoreModelBinRenderingInfo
  {
  public void addDifference(Integer rowNumber, Integer binIndex)
    {
    mapDifferences.put(rowNumber, binIndex);
    }

  public void setUnexpected(boolean v)
    {
    isUnexpected = v;
    }

  public void setAllOther(boolean v)
    {
    isAllOther = v;
    }

  public void setScoreWeight(String v)
    {
    scoreWeight = v;
    }

  public void setReasonCodeName(String v)
    {
    reasonCodeName = v;
    }

  public void setReasonMessage(String v)
    {
    reasonMessage = v;
    }

  public void setLabel(String v)
    {
    label = v;
    }

  public void setException(NdMetaphorModelException v)
    {
    exception = v;
    }
  }

  // =====================================================================================
  abstract protected NdScoreModelBinRenderingInfo buildBinInfo(int chrIdx, int binIdx) throws NdMetaphorModelException;

  public NdScoreModelBinRenderingInfo[] buildBinInfos(int chrIdx, int startBinIdx, int nbBins)
    {
    // The array has exactly nbBins slots, filled through k while i walks the bin indices; for
    // example startBinIdx 3 and nbBins 2 builds bins 3 and 4 into slots 0 and 1. An nbBins of 0
    // returns an empty array.
    NdScoreModelBinRenderingInfo[] array = new NdScoreModelBinRenderingInfo[nbBins];

    int k = 0;
    for(int i = startBinIdx; i < startBinIdx + nbBins; ++i)
      {
      NdScoreModelBinRenderingInfo singleInfo = null;
      try
        {
        singleInfo = buildBinInfo(chrIdx, i);
        }
      catch(NdMetaphorModelException e)
        {
        // Catching inside the loop keeps the remaining bins; the failed bin still takes its slot,
        // so positions stay aligned with bin indices.
        singleInfo = errorBinInfo(e);
        }
      array[k++] = singleInfo;
      }
    return array;
    }

  // ------------------------------------------------------------------------------------
  // Error handling
  // Builds a placeholder bin info carrying the exception.
  private NdScoreModelBinRenderingInfo errorBinInfo(NdMetaphorModelException e)
    {
    // Every text field is set to "0" or an empty string rather than left null, so a renderer can
    // read the placeholder like a normal bin and find the failure through its exception.
    NdBinMutableRenderingInfo mbi = new NdBinMutableRenderingInfo();
    mbi.setUnexpected(false);
    mbi.setAllOther(false);
    mbi.setScoreWeight("0");
    mbi.setReasonCodeName("");
    mbi.setReasonMessage("");
    mbi.setLabel("");
    mbi.setException(e);

    return mbi;
    }
  }
