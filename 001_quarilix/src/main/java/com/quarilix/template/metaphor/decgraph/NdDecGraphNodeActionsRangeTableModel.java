/*
 * Shows the actions of the node being edited as rows of a range table, one row per action, with
 * row numbers used directly as action indexes. Every method first gets the edited node from the
 * base class and then forwards to the matching action method of the decision graph model. Results
 * therefore depend on which node the base class reports as edited at the time of the call.
 */
package com.quarilix.template.metaphor.decgraph;

import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.graph.NdDAGNodeHandle;

public class NdDecGraphNodeActionsRangeTableModel
    extends NdDecGraphNodeRangeTableModel 
{
  public NdDecGraphNodeActionsRangeTableModel(NdDecGraphModel decGraphModel)
  {
    super(decGraphModel);
  }

  public int getRowCount()
    throws NdMetaphorModelException
  {
    NdDAGNodeHandle  nodeHandle = getEditedDecGraphNode();
    
    // The row count equals the model's action count for the edited node, so an empty action list
    // gives an empty table.
    return getDecGraphModel().getNodeActionCount(nodeHandle);
  }

  public void insertRow(int position)
    throws NdMetaphorModelException
  {
    NdDAGNodeHandle  nodeHandle = getEditedDecGraphNode();
    
    getDecGraphModel().newNodeAction(nodeHandle, position);
  }

  public void deleteRow(int row)
      throws NdMetaphorModelException
  {
    NdDAGNodeHandle  nodeHandle = getEditedDecGraphNode();
    
    getDecGraphModel().removeNodeAction(nodeHandle, row);
  }

  public void deleteAll()
      throws NdMetaphorModelException
  {
    NdDAGNodeHandle  nodeHandle = getEditedDecGraphNode();
    
    // The count is read once before the loop, and index 0 is removed that many times: with three
    // actions this calls removeNodeAction(node, 0) three times. That empties the list as long as
    // each removal shifts the later actions down one place.
    int rowCount = getRowCount();
    
    for (int idx = 0; idx < rowCount; idx++)
    {
      getDecGraphModel().removeNodeAction(nodeHandle, 0);
    }
  }

  public void moveRowUp (int row)
    throws NdMetaphorModelException
  {
    NdDAGNodeHandle  nodeHandle = getEditedDecGraphNode();
    
    // Row 2 moves up as moveNodeAction(node, 2, 1).
    getDecGraphModel().moveNodeAction(nodeHandle, row, row - 1);
  }
  
  public void moveRowDown (int row)
    throws NdMetaphorModelException
  {
    NdDAGNodeHandle  nodeHandle = getEditedDecGraphNode();
    
    // Row 2 moves down as moveNodeAction(node, 2, 3).
    getDecGraphModel().moveNodeAction(nodeHandle, row, row + 1);
  }

  public void selectFormatTemplate (int row, String formatTemplateName)
    throws NdMetaphorModelException
  {
    NdDAGNodeHandle  nodeHandle = getEditedDecGraphNode();
    
    getDecGraphModel().selectNodeActionFormatTemplate(nodeHandle, row, formatTemplateName);
  }

  public String getFieldValue (int row, int field)
    throws NdMetaphorModelException
  {
    NdDAGNodeHandle  nodeHandle = getEditedDecGraphNode();
    
    return getDecGraphModel().getNodeActionValue(nodeHandle, row, field);
  }
  
  public void setFieldValue (int row, int field, String value)
    throws NdMetaphorModelException
  {
    NdDAGNodeHandle  nodeHandle = getEditedDecGraphNode();
    
    getDecGraphModel().setNodeActionValue(nodeHandle, row, field, value);
  }
  
  // Actions have no description.
  //
  public String getDescription (int row)
  {
    return null;
  }
  
  /**
   * Any description passed in is discarded, matching the null that getDescription returns.
   */
  public void setDescription (int row, String description)
  {
  }

  /**
   * The protected hooks below let the base class read an action's cell values, allowed values,
   * template names and format descriptions, each with the row passed as the action index.
   */
  protected String[] getCellValues(int row)
    throws NdMetaphorModelException
  {
    NdDAGNodeHandle  nodeHandle = getEditedDecGraphNode();
    
    return getDecGraphModel().getNodeActionValues(nodeHandle, row);
  }
  
  protected String[][] getAllowedCellValues(int row)
    throws NdMetaphorModelException
  {
    NdDAGNodeHandle  nodeHandle = getEditedDecGraphNode();
    
    return getDecGraphModel().getAllowedNodeActionValues(nodeHandle, row);
  }

  protected String getCurrentCellTemplateDisplayName (int row)
    throws NdMetaphorModelException
  {
    NdDAGNodeHandle  nodeHandle = getEditedDecGraphNode();
    
    return getDecGraphModel().getSelectedNodeActionFormatTemplate(nodeHandle, row);
  }
  
  protected String[] getAllowedCellTemplateDisplayNames(int row)
    throws NdMetaphorModelException
  {
    NdDAGNodeHandle  nodeHandle = getEditedDecGraphNode();
    
    return getDecGraphModel().getAllowedNodeActionFormatTemplates(nodeHandle, row);
  }
  
  protected String getCellRenderingDescription (int row)
    throws NdMetaphorModelException
  {
    NdDAGNodeHandle  nodeHandle = getEditedDecGraphNode();
    
    return getDecGraphModel().getNodeActionRenderingFormat(nodeHandle, row);
  }
  
  protected String getCellEditingDescription (int row)
    throws NdMetaphorModelException
  {
    NdDAGNodeHandle  nodeHandle = getEditedDecGraphNode();
    
    return getDecGraphModel().getNodeActionEditingFormat(nodeHandle, row);
  }
}
