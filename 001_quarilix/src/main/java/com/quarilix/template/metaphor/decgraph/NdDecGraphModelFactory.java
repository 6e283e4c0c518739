/*
 * Creates decision graph models and loads them from an instantiation element.
 */
package com.quarilix.template.metaphor.decgraph;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdMetaphorWarningException;

public class NdDecGraphModelFactory
{
  //creates a new instance of the model
  public static NdDecGraphModel createDecGraphModel()
  {
    // setDecGraphInstance casts to DecGraphMetaphorModel, so it accepts only models made here; any
    // other implementation fails with ClassCastException.
    return new DecGraphMetaphorModel();
  }
  
  // sets up the decision graph model.
  //
  public static void setDecGraphInstance(
      NdDecGraphModel modelInterface, NdInstantiationElement instanceElement)
  throws
      NdMetaphorModelException, NdMetaphorWarningException
  {
    ((DecGraphMetaphorModel) modelInterface).loadModel(instanceElement);
  }
}
