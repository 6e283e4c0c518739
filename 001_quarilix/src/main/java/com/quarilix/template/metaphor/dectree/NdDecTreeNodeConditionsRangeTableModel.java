package com.quarilix.template.metaphor.dectree;

import com.quarilix.template.metaphor.NdMetaphorModelException;

/**
 * The range table model providing client interface to links table update for
 * the selected node in the decision tree. This is a regular table
 * <code>NdRangeTableModel</code> implementation working on the outgoing links
 * of the edited node.
 */
public class NdDecTreeNodeConditionsRangeTableModel extends
        NdDecTreeNodeRangeTableModel
{
    /**
     * This stays null until setSelectedConditionGroup is called. insertRow passes it on unchanged,
     * null included.
     */
    private String selectedConditionGroup;

    public NdDecTreeNodeConditionsRangeTableModel(NdDecTreeModel decTreeModel)
    {
        super(decTreeModel);
    }

    /**
     * Initializes active group label used for newly inserted conditions.
     * @param groupLabel currently used group label
     */
    public void setSelectedConditionGroup(String groupLabel)
    {
        this.selectedConditionGroup = groupLabel;
    }

    /**
     * Convenience method returning outgoing path to specified link for the
     * currently edited node.
     */
    private NdDecTreePath getOutgoingPath(int rowIndex) throws NdMetaphorModelException
    {
        // A row is identified by the path of the child reached through the outgoing link at
        // rowIndex. Condition data is read from that child's incoming link, not from the edited
        // node.
        NdDecTreePath nodePath = getEditedDecTreeNode();
        return getDecTreeModel().getNodeOutgoingNodeAt(nodePath, rowIndex);
    }

    /**
     * Returns number of links belonging to edited node.
     */
    public int getRowCount() throws NdMetaphorModelException
    {
        NdDecTreePath nodePath = getEditedDecTreeNode();
        return getDecTreeModel().getNodeOutgoingLinksCount(nodePath);
    }

    /**
     * Inserts new child node- and link-pair at the specified position using the
     * selected condition group.
     */
    public void insertRow(int position) throws NdMetaphorModelException
    {
        NdDecTreePath parentNodePath = getEditedDecTreeNode();
        // The node and its incoming link are created together, so one inserted row adds exactly
        // one outgoing link.
        getDecTreeModel().insertNewNode(parentNodePath, position, selectedConditionGroup);
    }

    /**
     * Removes the link at the specified position and its subtree.
     */
    public void deleteRow(int position) throws NdMetaphorModelException
    {
        // Deleting a row removes the child node and everything below it, not just the condition on
        // the link.
        NdDecTreePath path = getOutgoingPath(position);
        getDecTreeModel().deleteSubtree(path);
    }

    /**
     * Insures all subtress are removed from edited node.
     */
    public void deleteAll() throws NdMetaphorModelException
    {
        NdDecTreeModel model = getDecTreeModel();
        // The count is read once. The path is recomputed inside the loop because paths are index
        // based: after each deletion the next child moves to index 0. With three children, three
        // subtrees are deleted at index 0.
        int rowCount = getRowCount();
        for (int i = 0; i < rowCount; ++i)
        {
            NdDecTreePath path = getOutgoingPath(0);
            model.deleteSubtree(path);
        }
    }

    /**
     * Moves link node-pair to the previous position.
     */
    public void moveRowUp(int position) throws NdMetaphorModelException
    {
        // moveNode takes the child's current path and its new index among its siblings. It does
        // not take a second path.
        NdDecTreePath path = getOutgoingPath(position);
        getDecTreeModel().moveNode(path, position - 1);
    }

    /**
     * Moves link node-pair to the next position.
     */
    public void moveRowDown(int position) throws NdMetaphorModelException
    {
        NdDecTreePath path = getOutgoingPath(position);
        getDecTreeModel().moveNode(path, position + 1);
    }

    /**
     * Initializes display format of the specified link.
     */
    public void selectFormatTemplate(int rowIndex,
                                     String templateName) throws NdMetaphorModelException
    {
        NdDecTreePath nodePath = getOutgoingPath(rowIndex);
        // The format applies to the child's incoming link, which is the link this row displays.
        getDecTreeModel().selectIncomingLinkConditionFormat(nodePath, templateName);
    }

    /**
     * Returns condition value from the specified column in the specified link.
     */
    public String getFieldValue(int rowIndex,
                                int columnIndex) throws NdMetaphorModelException
    {
        NdDecTreePath nodePath = getOutgoingPath(rowIndex);
        // rowIndex has already selected the child, so only columnIndex is passed on to pick a
        // value within the incoming link's condition.
        return getDecTreeModel().getIncomingLinkConditionValue(nodePath, columnIndex);
    }

    /**
     * Sets condition value to the specified column in the specified link.
     */
    public void setFieldValue(int rowIndex, int columnIndex,
                              String value) throws NdMetaphorModelException
    {
        NdDecTreePath nodePath = getOutgoingPath(rowIndex);
        getDecTreeModel().setIncomingLinkConditionValue(nodePath, columnIndex, value);
    }

    /**
     * Returns null; link descriptions are not supported.
     */
    public String getDescription(int rowIndex)
    {
        return null;
    }

    /**
     * Does nothing; link descriptions are not supported.
     */
    public void setDescription(int rowIndex, String description)
    {
    }

    protected String[] getCellValues(int row) throws NdMetaphorModelException
    {
        NdDecTreePath nodePath = getOutgoingPath(row);
        return getDecTreeModel().getIncomingLinkConditionValues(nodePath);
    }

    protected String[][] getAllowedCellValues(int rowIndex) throws NdMetaphorModelException
    {
        NdDecTreePath nodePath = getOutgoingPath(rowIndex);
        return getDecTreeModel().getIncomingLinkAllowedConditionValues(nodePath);
    }

    protected String getCurrentCellTemplateDisplayName(int rowIndex) throws NdMetaphorModelException
    {
        NdDecTreePath nodePath = getOutgoingPath(rowIndex);
        return getDecTreeModel().getIncomingLinkSelectedConditionFormatLabel(nodePath);
    }

    protected String[] getAllowedCellTemplateDisplayNames(int rowIndex) throws NdMetaphorModelException
    {
        NdDecTreePath nodePath = getOutgoingPath(rowIndex);
        return getDecTreeModel().getIncomingLinkAllowedConditionFormatLabels(nodePath);
    }

    protected String getCellRenderingDescription(int rowIndex) throws NdMetaphorModelException
    {
        NdDecTreePath nodePath = getOutgoingPath(rowIndex);
        return getDecTreeModel().getIncomingLinkRenderingFormat(nodePath);
    }

    protected String getCellEditingDescription(int rowIndex) throws NdMetaphorModelException
    {
        NdDecTreePath nodePath = getOutgoingPath(rowIndex);
        return getDecTreeModel().getIncomingLinkEditingFormat(nodePath);
    }
}
