package com.quarilix.template.metaphor.dectree;

import com.quarilix.template.metaphor.NdMetaphorModelException;

/**
 * The range table model providing client interface to actions table update for
 * the selected node in the decision tree. This is a regular table
 * <code>NdRangeTableModel</code> implementation working on the actions of the
 * edited node.
 */
public class NdDecTreeNodeActionsRangeTableModel extends
        NdDecTreeNodeRangeTableModel
{
    public NdDecTreeNodeActionsRangeTableModel(NdDecTreeModel decTreeModel)
    {
        super(decTreeModel);
    }

    /**
     * Returns number of actions belonging to edited node.
     */
    public int getRowCount() throws NdMetaphorModelException
    {
        // The edited node is looked up on every call, so all operations follow the latest
        // setEditedDecTreeNode without caching.
        NdDecTreePath nodePath = getEditedDecTreeNode();
        return getDecTreeModel().getActionCount(nodePath);
    }

    /**
     * Inserts new empty action at the specified position.
     */
    public void insertRow(int position) throws NdMetaphorModelException
    {
        NdDecTreePath nodePath = getEditedDecTreeNode();
        getDecTreeModel().insertAction(nodePath, position);
    }

    /**
     * Removes action at the specified position.
     */
    public void deleteRow(int position) throws NdMetaphorModelException
    {
        NdDecTreePath nodePath = getEditedDecTreeNode();
        getDecTreeModel().removeAction(nodePath, position);
    }

    /**
     * Insures all actions are removed from edited node.
     */
    public void deleteAll() throws NdMetaphorModelException
    {
        NdDecTreePath nodePath = getEditedDecTreeNode();
        // The count is read once, before any removal. Each removal at index 0 shifts the remaining
        // actions down, so removing index 0 count times empties the node. For example, three
        // actions mean three removals at 0.
        int rowCount = getRowCount();
        for (int i = 0; i < rowCount; ++i)
            getDecTreeModel().removeAction(nodePath, 0);
    }

    /**
     * Moves action to the previous position.
     */
    public void moveRowUp(int position) throws NdMetaphorModelException
    {
        NdDecTreePath nodePath = getEditedDecTreeNode();
        // The target is position - 1, so position 0 would produce -1. Callers are expected to
        // check canMoveRowUp first, which requires position > 0.
        getDecTreeModel().moveAction(nodePath, position, position - 1);
    }

    /**
     * Moves action to the next position.
     */
    public void moveRowDown(int position) throws NdMetaphorModelException
    {
        NdDecTreePath nodePath = getEditedDecTreeNode();
        // The target is position + 1. canMoveRowDown allows this only while position is below
        // getRowCount() - 1.
        getDecTreeModel().moveAction(nodePath, position, position + 1);
    }

    /**
     * Initializes display format of the specified action.
     */
    public void selectFormatTemplate(int rowIndex,
                                     String templateName) throws NdMetaphorModelException
    {
        NdDecTreePath nodePath = getEditedDecTreeNode();
        getDecTreeModel().selectActionFormat(nodePath, rowIndex, templateName);
    }

    /**
     * Returns value from the specified column in the specified action.
     */
    public String getFieldValue(int rowIndex,
                                int columnIndex) throws NdMetaphorModelException
    {
        NdDecTreePath nodePath = getEditedDecTreeNode();
        return getDecTreeModel().getActionValue(nodePath, rowIndex, columnIndex);
    }

    /**
     * Sets value to the specified column in the specified action.
     */
    public void setFieldValue(int rowIndex, int columnIndex,
                              String value) throws NdMetaphorModelException
    {
        NdDecTreePath nodePath = getEditedDecTreeNode();
        getDecTreeModel().setActionValue(nodePath, rowIndex, columnIndex, value);
    }

    /**
     * Returns null; action descriptions are not supported.
     */
    public String getDescription(int rowIndex)
    {
        return null;
    }

    /**
     * Does nothing; action descriptions are not supported.
     */
    public void setDescription(int rowIndex, String description)
    {
    }

    /**
     * These are the values for one action row. getRenderingInfo in the base class stores them
     * together with the rendering format from getCellRenderingDescription.
     */
    protected String[] getCellValues(int row) throws NdMetaphorModelException
    {
        NdDecTreePath nodePath = getEditedDecTreeNode();
        return getDecTreeModel().getActionValues(nodePath, row);
    }

    protected String[][] getAllowedCellValues(int rowIndex) throws NdMetaphorModelException
    {
        NdDecTreePath nodePath = getEditedDecTreeNode();
        return getDecTreeModel().getAllowedActionValues(nodePath, rowIndex);
    }

    /**
     * This is the label of the format currently selected for the action. It must be one of the
     * labels from getAllowedCellTemplateDisplayNames for the same row.
     */
    protected String getCurrentCellTemplateDisplayName(int rowIndex) throws NdMetaphorModelException
    {
        NdDecTreePath nodePath = getEditedDecTreeNode();
        return getDecTreeModel().getSelectedActionFormatLabel(nodePath, rowIndex);
    }

    protected String[] getAllowedCellTemplateDisplayNames(int rowIndex) throws NdMetaphorModelException
    {
        NdDecTreePath nodePath = getEditedDecTreeNode();
        return getDecTreeModel().getAllowedActionFormatLabels(nodePath, rowIndex);
    }

    protected String getCellRenderingDescription(int rowIndex) throws NdMetaphorModelException
    {
        NdDecTreePath nodePath = getEditedDecTreeNode();
        return getDecTreeModel().getActionRenderingFormat(nodePath, rowIndex);
    }

    protected String getCellEditingDescription(int rowIndex) throws NdMetaphorModelException
    {
        NdDecTreePath nodePath = getEditedDecTreeNode();
        return getDecTreeModel().getActionEditingFormat(nodePath, rowIndex);
    }
}
