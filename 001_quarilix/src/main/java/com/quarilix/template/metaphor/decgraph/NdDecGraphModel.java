/*
 * Declares what a decision graph model offers on top of the DAG metaphor model. It creates,
 * labels, moves, connects and deletes nodes, and it keeps condition nodes in ordered levels. It
 * also edits each node's condition and its list of actions, addressed by column and, for actions,
 * by action index. The range table models in this package get the edited node from their base
 * class and forward every row and cell call to these methods. An editing pass opens with
 * startNodeEditing on a handle and closes with stopNodeEditing or cancelNodeEditing, which take
 * none.
 */
package com.quarilix.template.metaphor.decgraph;

import com.quarilix.template.metaphor.NdMetaphorInstanceModel;
import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdRangeTableCellInfo;
import com.quarilix.template.metaphor.NdRangeTableModel;
import com.quarilix.template.metaphor.graph.NdDAGMetaphorModel;
import com.quarilix.template.metaphor.graph.NdDAGNodeHandle;

public interface NdDecGraphModel
extends NdDAGMetaphorModel
{
  /**
   * Built by joining text around an NdStrings lookup, so it is not a compile-time constant: the
   * text is resolved once, when the interface is initialized, and every reader sees that same
   * string.
   */
  public final static String NONE_ACTION = "< " + NdStrings.getString("None") + " >";
  public final static String NO_ACTION = "< " + NdStrings.getString("NullActionFormatLabel") + " >";
  public final static String UNSPECIFIED = "< " + NdStrings.getString("EmptyFormatLabel") + " >";

  // access the template used to create this metaphor instance
  //
  public String getMetaphorTemplateName();

  // accesss the metaphor instance
  //
  public NdMetaphorInstanceModel getInstanceModel();

  // get the instance file path of this metaphor instance
  //
  public String getMetaphorInstancePath();

  // inquire/set model's layout
  //
  public int getLayout ();
  /**
   * Takes a raw int layout code; this interface defines no legal values, so callers must pass
   * codes the implementation accepts.
   */
  public void setLayout (int layoutType)
    throws NdMetaphorModelException;

  // delete node from model
  //
  public void deleteNode (NdDAGNodeHandle handle)
    throws NdMetaphorModelException;

  // move node in model
  //
  public void moveNode (NdDAGNodeHandle handle, int newIndex)
    throws NdMetaphorModelException;

  // node type operations
  //
  public boolean isActionNode (NdDAGNodeHandle nodeHandle)
    throws NdMetaphorModelException;

  // access node label
  //
  public String getNodeLabel (NdDAGNodeHandle nodeHandle);
  public void setNodeLabel (NdDAGNodeHandle nodeHandle, String nodeLabel)
    throws NdMetaphorModelException;
  
  // access diagram condition info
  //
  public String getNodeConditionLabel (NdDAGNodeHandle nodeHandle);

  // Returns the condition group NAME form a node condition LABEL.
  //
  public String getConditionGroupNameFromLabel (String conditionLabel);

  // Returns the condition group LABEL having the specified NAME.
  //
  public String getConditionGroupLabelFromName (String conditionName);

  // condition groups
  //
  public String[] getAllowedNodeConditionFormatTemplates (NdDAGNodeHandle nodeHandle)
    throws NdMetaphorModelException;
  /**
   * Returns a two-level array for the node's condition; NdDecGraphNodeConditionsRangeTableModel
   * hands it back unchanged as its allowed cell values for any row.
   */
  public String[][] getAllowedNodeConditionValues (NdDAGNodeHandle nodeHandle)
    throws NdMetaphorModelException;

  // first column is group name, second column is condition expression
  //
  public String getNodeConditionValue (NdDAGNodeHandle nodeHandle, int column)
    throws NdMetaphorModelException;
  /**
   * Returns the node's condition values as one array; the conditions table uses it as the cell
   * values of its single row.
   */
  public String[] getNodeConditionValues (NdDAGNodeHandle nodeHandle)
    throws NdMetaphorModelException;
  
  public void setNodeConditionValue (NdDAGNodeHandle nodeHandle, int column, String value)
    throws NdMetaphorModelException;
  public void setNodeConditionValueArray (NdDAGNodeHandle nodeHandle, int column, String[] strArr)
    throws NdMetaphorModelException;

  public String getSelectedNodeConditionFormatTemplate (NdDAGNodeHandle nodeHandle)
    throws NdMetaphorModelException;
  /**
   * selectedItem is a format template display name, the same form that
   * getAllowedNodeConditionFormatTemplates supplies to the conditions table.
   */
  public void selectNodeConditionFormatTemplate (NdDAGNodeHandle nodeHandle, String selectedItem)
    throws NdMetaphorModelException;
  
  public void setNodeGroupLabelInInstanceFile (NdDAGNodeHandle nodeHandle, String groupLabel)
    throws NdMetaphorModelException;
  
  // action operations
  //
  public int getNodeActionCount (NdDAGNodeHandle nodeHandle)
    throws NdMetaphorModelException;
  /**
   * This and getNodeConditionEditingFormat feed the conditions table's cell rendering and editing
   * descriptions.
   */
  public String getNodeConditionRenderingFormat (NdDAGNodeHandle nodeHandle)
    throws NdMetaphorModelException;


  public NdDecGraphNodeInfo getNode(NdDAGNodeHandle handle);
  public NdDecGraphNodeInfo[] getAllNodes();
  
  /**
   * The block carries an array plus offset and length, so a caller can pass a slice of a larger
   * node array without building a new one.
   */
  public void saveNodes(NdDecGraphNodeBlockInfo nodeBlock);

  /**
   * Takes no node handle, unlike getAllowedNodeActionValues, which is asked per node and action
   * index.
   */
  public String[][] getAllowedActionValues ()
    throws NdMetaphorModelException;

  /**
   * Opens an editing pass on one node; stopNodeEditing and cancelNodeEditing take no handle and,
   * unlike this call, can throw NdMetaphorModelException.
   */
  public void startNodeEditing (NdDAGNodeHandle nodeHandle);
  public void stopNodeEditing ()
    throws NdMetaphorModelException;
  public void cancelNodeEditing ()
    throws NdMetaphorModelException;

  public NdRangeTableModel getNodeConditionsRangeTableModel (NdDAGNodeHandle nodeHandle)
      throws NdMetaphorModelException;

  public String getNodeConditionEditingFormat (NdDAGNodeHandle nodeHandle)
    throws NdMetaphorModelException;

  
  // add action node to model
  //
  public NdDAGNodeHandle addActionNode (String label)
    throws NdMetaphorModelException;


  /**
   * Actions are addressed by zero-based index within the node; the actions table passes its row
   * numbers straight through as these indexes.
   */
  public void newNodeAction (NdDAGNodeHandle nodeHandle, int index)
    throws NdMetaphorModelException;

  public void removeNodeAction (NdDAGNodeHandle nodeHandle, int index)
    throws NdMetaphorModelException;

  /**
   * from and to are action indexes; the actions table moves up with (row, row - 1) and down with
   * (row, row + 1), so moving row 2 up calls this with 2 and 1.
   */
  public void moveNodeAction (NdDAGNodeHandle nodeHandle, int from, int to)
    throws NdMetaphorModelException;

  public void setNodeAction (NdDAGNodeHandle nodeHandle, int index, String name, String value)
    throws NdMetaphorModelException;
  
  // node action
  public String getSelectedNodeActionFormatTemplate (NdDAGNodeHandle nodeHandle, int index)
    throws NdMetaphorModelException;
  
  public void selectNodeActionFormatTemplate (
      NdDAGNodeHandle nodeHandle, int index, String selectedItem)
    throws NdMetaphorModelException;
  
  /**
   * The actions table maps its row to index and its field to column when reading and writing
   * single action cells.
   */
  public String getNodeActionValue (NdDAGNodeHandle nodeHandle, int index, int column)
    throws NdMetaphorModelException;

  public void setNodeActionValue (NdDAGNodeHandle nodeHandle, int index, int column, String value)
    throws NdMetaphorModelException;

  public String[] getNodeActionValues(NdDAGNodeHandle nodeHandle, int index)
    throws NdMetaphorModelException;
  
  public String[] getAllowedNodeActionFormatTemplates (NdDAGNodeHandle nodeHandle, int index)
    throws NdMetaphorModelException;
  
  public String[][] getAllowedNodeActionValues (NdDAGNodeHandle nodeHandle, int index)
    throws NdMetaphorModelException;
  
  public String getNodeActionRenderingFormat (NdDAGNodeHandle nodeHandle, int index)
    throws NdMetaphorModelException;

  public NdRangeTableModel getNodeActionsRangeTableModel (NdDAGNodeHandle nodeHandle)
    throws NdMetaphorModelException;

  public String getNodeActionEditingFormat (NdDAGNodeHandle nodeHandle, int index)
    throws NdMetaphorModelException;

  public NdRangeTableCellInfo[] getRangeTableCellsInfo (
      NdDAGNodeHandle nodeHandle,
      int operatingCell, int operation, int row1, int row2)
    throws NdMetaphorModelException;
  
  public NdDecGraphInstanceLinkInfo[] getInstantiationPaths (NdDAGNodeHandle nodeHandle);
  
  public String[][] getFilterParamsForLinkedMetaphor
    (NdDAGNodeHandle nodeHandle, int metaphorIdx, int selectedRow);

  //clears the model
  public void clearModel()
      throws NdMetaphorModelException;

  /**
   * Unlike addActionNode, takes no label and declares no checked exception.
   */
  public NdDAGNodeHandle newActionNode ();

  /**
   * A condition node is created inside a given level, whereas action nodes are created without
   * one.
   */
  public NdDAGNodeHandle newConditionNode(NdDecGraphLevelInfo levelInfo)
    throws NdMetaphorModelException;

  // Return a list of all condition groups
  public NdDecGraphConditionGroupInfo[] getAllConditionGroups()
      throws NdMetaphorModelException;

  // Return the levels in order
  public NdDecGraphLevelInfo[] getLevelOrder()
      throws NdMetaphorModelException;

  //creates a new level for storing condition nodes
  public NdDecGraphLevelInfo insertLevel(int position, String sourceColumnName, String title)
      throws NdMetaphorModelException;

  public void deleteLevel(NdDecGraphLevelInfo levelInfo)
    throws NdMetaphorModelException;

  public void connectNodes(NdDAGNodeHandle sourceNodeHandle, NdDAGNodeHandle destNodeHandle)
      throws NdMetaphorModelException;

  /**
   * Batch form of connectNodes, taking all pairs in one NdDecGraphArcsInfo; disconnectNodes has no
   * batch form here.
   */
  public void connectNodePairs (NdDecGraphArcsInfo nodePairs)
    throws NdMetaphorModelException;

  public void disconnectNodes(NdDAGNodeHandle sourceNodeHandle, NdDAGNodeHandle destNodeHandle)
      throws NdMetaphorModelException;

  // returns TRUE when we are showing the visual difference - when not
  // editing the actual model.
  //
  public boolean isShowingVisualDiff();

  // see if types from and to can be compared and / or casted.
  //
  public boolean isImplCmpCastAllowed(String from, String to);
}
