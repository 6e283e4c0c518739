package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.template.metaphor.NdDecisionMetaphorDescriptor;

/**
 *  The class representing the descriptor for scoring models.
 *
 *  The descriptor contains reason calculation options (@see ScoreReasonOptions).
 *
 */
public class ScoreModelDescriptor extends    NdDecisionMetaphorDescriptor
{
  /**
   * Each descriptor starts with its own default options. setOptions stores the given object
   * without copying it, so later changes through either reference are shared.
   */
  private ScoreReasonOptions options = new ScoreReasonOptions();

  //----------------------------------------------------------------------
  /**
   * Returns the type of metaphor described. The result is always 2,
   * the score model type.
   */
  public  int      getType()
  {
  // Fixed type code 2 identifies a score model.
  return 2;
  }

  //----------------------------------------------------------------------
  /**
   * Set the reason calculation options object.
   */
  public void setOptions(ScoreReasonOptions tdm)
  {
  options = tdm;
  }

  //----------------------------------------------------------------------
  /**
   * Get the reason calculation options object.
   */
  public ScoreReasonOptions getOptions()
  {
  return options;
  }
} // ScoreModelDescriptor class
