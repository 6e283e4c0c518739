/*
 * Declares the operations of a decision tree model whose nodes are addressed by NdDecTreePath.
 * They cover structural edits, labels, conditions on a node's incoming link, per-node action
 * lists, rendering data, an editing session, subtree transfer, range table cells and links to
 * other metaphor instances. startNodeEditing takes a path, and stopNodeEditing or
 * cancelNodeEditing ends the edit without one. Most mutating methods, and most condition and
 * action accessors, may throw NdMetaphorModelException.
 */
package com.quarilix.template.metaphor.dectree;

import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdRangeTableCellInfo;
import com.quarilix.template.metaphor.NdRangeTableModel;
import com.quarilix.template.metaphor.graph.NdDAGMetaphorModel;

import java.awt.datatransfer.Transferable;

public interface NdDecTreeModel extends NdDecTreePathModel, NdDAGMetaphorModel {

	//--- Tree Specific Attributes

	//--- Getters/Setters

	public int getTreeLayout();

	/**
	 * Unlike getTreeLayout, the setter may throw NdMetaphorModelException, so a layout change can
	 * fail.
	 */
	public void setTreeLayout(int value) throws NdMetaphorModelException;

	//--- Node Manipulation-Only Methods

	public NdDecTreePath insertNewNode(NdDecTreePath parentPath, int newNodeIndex, String label) throws NdMetaphorModelException;
	/**
	 * Takes the path of an existing child rather than of a parent, and returns a path for the node
	 * it inserts.
	 */
	public NdDecTreePath insertNewNodeBefore(NdDecTreePath childPath) throws NdMetaphorModelException;
	public void deleteSubtree(NdDecTreePath path) throws NdMetaphorModelException;
	public void deleteNode(NdDecTreePath path) throws NdMetaphorModelException;
	/**
	 * The new position is given only as an index; no target parent path is passed.
	 */
	public void moveNode(NdDecTreePath path, int newNodeIndex) throws NdMetaphorModelException;
	public NdDecTreePath addNewLink(NdDecTreePath parentPath, String label) throws NdMetaphorModelException;

	//--- Accessors methods

	public int getNodeOutgoingLinksCount(NdDecTreePath path);
	/**
	 * Pairs with getNodeOutgoingLinksCount on the same node to step through the outgoing nodes by
	 * offset.
	 */
	public NdDecTreePath getNodeOutgoingNodeAt(NdDecTreePath nodePath, int offset);
	public boolean isActionNode(NdDecTreePath nodePath) throws NdMetaphorModelException;

	public String getNodeLabel(NdDecTreePath path);
	public void setNodeLabel(NdDecTreePath path, String label) throws NdMetaphorModelException;

	//--- Conditions

	public String getIncomingLinkLabel(NdDecTreePath path);

	public String[] getAllowedConditionGroupLabelsForOutgoingLinks(NdDecTreePath nodePath) throws NdMetaphorModelException;
	public String getSelectedConditionGroupLabelForOutgoingLinks(NdDecTreePath nodePath) throws NdMetaphorModelException;
	/**
	 * A condition group is chosen by label on the parent node, for all of its outgoing links at
	 * once rather than for each link.
	 */
	public void selectConditionGroupForOutgoingLinks(NdDecTreePath nodePath, String label) throws NdMetaphorModelException;

	public String[] getIncomingLinkAllowedConditionFormatLabels(NdDecTreePath path) throws NdMetaphorModelException;
	public String[][] getIncomingLinkAllowedConditionValues(NdDecTreePath path) throws NdMetaphorModelException;

	public String getIncomingLinkConditionValue(NdDecTreePath path, int fieldIndex) throws NdMetaphorModelException;
	/**
	 * Condition values belong to the link entering the node at path and are addressed by field
	 * index; this form returns every field at once.
	 */
	public String[] getIncomingLinkConditionValues(NdDecTreePath path) throws NdMetaphorModelException;
	public void setIncomingLinkConditionValue(NdDecTreePath path, int fieldIndex, String key) throws NdMetaphorModelException;

	public String getIncomingLinkSelectedConditionFormatLabel(NdDecTreePath path) throws NdMetaphorModelException;
	public void selectIncomingLinkConditionFormat(NdDecTreePath path, String label) throws NdMetaphorModelException;

	public void setNodeGroupLabelInInstanceFile(NdDecTreePath path, String label) throws NdMetaphorModelException;

	/**
	 * The action indices taken by the methods further down refer to this node's action list.
	 */
	public int getActionCount(NdDecTreePath path) throws NdMetaphorModelException;

	public String getIncomingLinkRenderingFormat(NdDecTreePath path) throws NdMetaphorModelException;
	public NdDecTreeNodeRenderingInfo getNodeRenderingInformation(NdDecTreePath path);
	/**
	 * The subtree and full-tree forms return untyped Object arrays, while a single node gets an
	 * NdDecTreeNodeRenderingInfo.
	 */
	public Object[] getSubtreeRenderingInformation(NdDecTreePath rootPath);
	public Object[] getFullTreeRenderingInformation();

	//--- Editing methods

	public void startNodeEditing(NdDecTreePath path);
	/**
	 * Takes no path, so it ends whatever editing startNodeEditing began.
	 */
	public void stopNodeEditing() throws NdMetaphorModelException;
	public void cancelNodeEditing() throws NdMetaphorModelException;

	//--- Conditions

	public NdRangeTableModel getNodeConditionsRangeTableModel(NdDecTreePath path) throws NdMetaphorModelException;

	/**
	 * The editing and rendering formats of an incoming link are fetched separately, here and
	 * through getIncomingLinkRenderingFormat.
	 */
	public String getIncomingLinkEditingFormat(NdDecTreePath path) throws NdMetaphorModelException;

	//--- Access to actions

	public void insertAction(NdDecTreePath path, int insertIndex) throws NdMetaphorModelException;
	public void removeAction(NdDecTreePath path, int removeIndex) throws NdMetaphorModelException;
	/**
	 * Both indices refer to the action list of the single node at path.
	 */
	public void moveAction(NdDecTreePath path, int srcIndex, int dstIndex) throws NdMetaphorModelException;
	public String getSelectedActionFormatLabel(NdDecTreePath path, int actionIndex) throws NdMetaphorModelException;
	public void selectActionFormat(NdDecTreePath path, int actionIndex, String defLabel) throws NdMetaphorModelException;
	public String getActionValue(NdDecTreePath path, int actionIndex, int fieldIndex) throws NdMetaphorModelException;
	public void setActionValue(NdDecTreePath path, int actionIndex, int fieldIndex, String key) throws NdMetaphorModelException;
	public String[] getActionValues(NdDecTreePath path, int actionIndex) throws NdMetaphorModelException;
	public String[] getAllowedActionFormatLabels(NdDecTreePath path, int actionIndex) throws NdMetaphorModelException;
	public String[][] getAllowedActionValues(NdDecTreePath path, int actionIndex) throws NdMetaphorModelException;
	public String getActionRenderingFormat(NdDecTreePath path, int actionIndex) throws NdMetaphorModelException;

	/**
	 * Counterpart of getNodeConditionsRangeTableModel that gives a range table over the node's
	 * actions instead of its conditions.
	 */
	public NdRangeTableModel getNodeActionsRangeTableModel(NdDecTreePath path) throws NdMetaphorModelException;

	public String getActionEditingFormat(NdDecTreePath path, int actionIndex) throws NdMetaphorModelException;

	//--- Cut and paste (transferable representations of the tree)

	public Transferable copySubtreeToTransferable(NdDecTreePath path) throws NdMetaphorModelException;
	/**
	 * Accepts a Transferable, such as one from copySubtreeToTransferable, and returns a path for
	 * the pasted subtree at insertLocation.
	 */
	public NdDecTreePath pasteSubtreeFromTransferable(Transferable transferable, NdDecTreePath insertLocation) throws NdMetaphorModelException;

	//--- Range table cell information

	public NdRangeTableCellInfo[] getRangeTableCellsInfo(NdDecTreePath path, int maxCellsToFill, int offsetInCells, int columnId, int rowId) throws NdMetaphorModelException;

	//--- Linked metaphor instances reachable from a node

	public NdDecTreeInstanceLinkInfo[] getInstantiationPathsFromNode(NdDecTreePath path);

	//--- Filter information for linked metaphors

	public String[][] getFilterParamsForLinkedMetaphor(NdDecTreePath path, int size, int endpointType);
}
