/*
 * Shows the condition of the node being edited as a range table with exactly one row. Whatever row
 * number is passed, the handle comes from the edited node. Cell and template calls go to the
 * model's node condition methods, which take the node but no row. Row operations act on the node
 * itself: deleting a row deletes the node from the model, and moving a row moves the node, with
 * the row number turned into the node's new index.
 */
package com.quarilix.template.metaphor.decgraph;

import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.graph.NdDAGNodeHandle;
import com.quarilix.util.NdBaseObject;

public class NdDecGraphNodeConditionsRangeTableModel
    extends NdDecGraphNodeRangeTableModel 
{
  public NdDecGraphNodeConditionsRangeTableModel(NdDecGraphModel decGraphModel)
  {
    super(decGraphModel);
  }

  /**
   * Does nothing; the label passed in is not stored.
   */
  public void setSelectedConditionGroup (String labelName)
  {
  }


  // every row refers to the node being edited
  //
  private NdDAGNodeHandle getNodeHandle (int row)
      throws NdMetaphorModelException
  {
    return getEditedDecGraphNode();
  }

  public int getRowCount()
      throws NdMetaphorModelException
  {
    // Always one row, whatever the edited node holds.
    return 1;
  }

  public void insertRow(int row)
      throws NdMetaphorModelException
  {
    // Only looks up the edited node and passes it to NdBaseObject.use; no row or node is added.
    NdBaseObject.use(getEditedDecGraphNode());
  }

  public void deleteRow(int row)
      throws NdMetaphorModelException
  {
    // Deleting the single row removes the whole edited node from the model, not just its
    // condition.
    NdDAGNodeHandle  nodeHandle = getNodeHandle(row);
    getDecGraphModel().deleteNode(nodeHandle);
  }

  public void deleteAll()
      throws NdMetaphorModelException
  {
    NdDecGraphModel subroutineManager = getDecGraphModel();

    // getRowCount is always 1, so the loop deletes the edited node exactly once.
    int deletionRowCount = getRowCount();

    for (int idx = 0; idx < deletionRowCount; idx++)
    {
      subroutineManager.deleteNode(getNodeHandle(0));
    }
  }

  public void moveRowUp (int row)
    throws NdMetaphorModelException
  {
    NdDAGNodeHandle nodeHandle = getNodeHandle(row);

    // The row number becomes the node's new position: row 3 moves the node to index 2.
    getDecGraphModel().moveNode (nodeHandle, (row - 1));
  }

  public void moveRowDown (int row)
    throws NdMetaphorModelException
  {
    NdDAGNodeHandle nodeHandle = getNodeHandle(row);

    getDecGraphModel().moveNode (nodeHandle, (row + 1));
  }

  public void selectFormatTemplate (int row, String formatTemplateName)
    throws NdMetaphorModelException
  {
    NdDAGNodeHandle nodeHandle = getNodeHandle(row);

    // row only selects the edited node; the model call takes no row or index.
    getDecGraphModel().selectNodeConditionFormatTemplate(nodeHandle, formatTemplateName);
  }

  public String getFieldValue (int row, int field)
    throws NdMetaphorModelException
  {
    NdDAGNodeHandle nodeHandle = getNodeHandle(row);

    return getDecGraphModel().getNodeConditionValue(nodeHandle, field);
  }

  public void setFieldValue (int row, int field, String value)
    throws NdMetaphorModelException
  {
    NdDAGNodeHandle nodeHandle = getNodeHandle(row);
    
    getDecGraphModel().setNodeConditionValue(nodeHandle, field, value);
  }

  public String getDescription (int row)
  {
    // Conditions report no description, and setDescription below ignores its argument.
    return null;
  }

  public void setDescription (int row, String description)
  {
  }

  /**
   * The base-class hooks below use row only to get the edited node, so every row reads the same
   * condition values, allowed values and format descriptions.
   */
  protected String[] getCellValues(int row)
    throws NdMetaphorModelException
  {
    NdDAGNodeHandle nodeHandle = getNodeHandle(row);

    return getDecGraphModel().getNodeConditionValues(nodeHandle);
  }

  protected String[][] getAllowedCellValues(int row)
    throws NdMetaphorModelException
  {
    NdDAGNodeHandle nodeHandle = getNodeHandle(row);

    return getDecGraphModel().getAllowedNodeConditionValues(nodeHandle);
  }

  protected String getCurrentCellTemplateDisplayName (int row)
    throws NdMetaphorModelException
  {
    NdDAGNodeHandle nodeHandle = getNodeHandle(row);

    return getDecGraphModel().getSelectedNodeConditionFormatTemplate(nodeHandle);
  }

  protected String[] getAllowedCellTemplateDisplayNames(int row)
    throws NdMetaphorModelException
  {
    NdDAGNodeHandle nodeHandle = getNodeHandle(row);

    return getDecGraphModel().getAllowedNodeConditionFormatTemplates(nodeHandle);
  }

  protected String getCellRenderingDescription (int row)
    throws NdMetaphorModelException
  {
    NdDAGNodeHandle nodeHandle = getNodeHandle(row);

    return getDecGraphModel().getNodeConditionRenderingFormat(nodeHandle);
  }

  protected String getCellEditingDescription (int row)
    throws NdMetaphorModelException
  {
    NdDAGNodeHandle nodeHandle = getNodeHandle(row);

    return getDecGraphModel().getNodeConditionEditingFormat(nodeHandle);
  }
}
