package com.quarilix.template.metaphor.dectree;

import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdRangeTableCellEditingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellInfo;
import com.quarilix.template.metaphor.NdRangeTableCellRenderingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellTemplatesInfo;
import com.quarilix.template.metaphor.NdRangeTableModel;
import com.quarilix.template.metaphor.dectable.AbstractDecTableInfoFactory;

/**
 * The range table model providing common client interfaces for conditions and
 * actions groups range tables. This is a regular table model leaving
 * implementation of specific operations to sub-classes.
 */
public abstract class NdDecTreeNodeRangeTableModel implements NdRangeTableModel
{
    // The tree node being edited:
    private NdDecTreePath editedDecTreeNode;
    // The data model for this editor:
    private NdDecTreeModel decTreeModel;

    /**
     * The data model is held until dispose. After dispose, getDecTreeModel returns null, so
     * dispose has to be the last call on this object.
     */
    protected NdDecTreeNodeRangeTableModel(NdDecTreeModel decTreeModel)
    {
        this.decTreeModel = decTreeModel;
    }

    /**
     * Releases the data model referenced by this model.
     */
    public void dispose()
    {
        decTreeModel = null;
    }

    /**
     * Modifies the node being edited by this model.
     */
    public void setEditedDecTreeNode(NdDecTreePath editedDecTreeNode)
    {
        // This is null until set. Subclasses pass it to the data model on every call, so it must
        // be set before any row operation.
        this.editedDecTreeNode = editedDecTreeNode;
    }

    /**
     * Returns node being currently edited by this model.
     */
    public NdDecTreePath getEditedDecTreeNode()
    {
        return editedDecTreeNode;
    }

    /**
     * Returns data model behind this model.
     */
    public NdDecTreeModel getDecTreeModel()
    {
        return decTreeModel;
    }

    /**
     * Returns number of rows in this model.
     * 
     * @see NdRangeTableModel#getRowCount()
     */
    public abstract int getRowCount() throws NdMetaphorModelException;

    /**
     * Does nothing by default.
     */
    public void deleteAll()
    {
    }

    /**
     * Returns true if row can be inserted at the specified position by the
     * tree node this model belongs to.
     * 
     * @see NdRangeTableModel#canInsertRow(int)
     */
    public boolean canInsertRow(int rowIndex)
    {
        // rowIndex equal to the row count is allowed so that a row can be appended. With 3 rows,
        // valid positions are 0 to 3. NdMetaphorModelException is unchecked here, so a failure in
        // getRowCount propagates out of this check.
        return rowIndex >= 0 && rowIndex <= getRowCount();
    }

    /**
     * Inserts cell's row at the specified position.
     * 
     * @see NdRangeTableModel#insertRow(int)
     */
    public abstract void insertRow(int rowIndex) throws NdMetaphorModelException;

    /**
     * Returns true if row can be deleted from the specified position by the
     * tree node this model belongs to.
     * 
     * @see NdRangeTableModel#canDeleteRow(int)
     */
    public boolean canDeleteRow(int rowIndex)
    {
        // Only existing rows can be deleted. With 3 rows, valid indexes are 0 to 2.
        return rowIndex >= 0 && rowIndex < getRowCount();
    }

    /**
     * Deletes cell's row at the specified position.
     * 
     * @see NdRangeTableModel#deleteRow(int)
     */
    public abstract void deleteRow(int rowIndex) throws NdMetaphorModelException;

    /**
     * Returns true if row can be moved from the specified position up.
     * 
     * @see NdRangeTableModel#canMoveRowUp(int)
     */
    public boolean canMoveRowUp(int rowIndex)
    {
        // Only the lower bound is checked. The first row has no previous position.
        return rowIndex > 0;
    }

    /**
     * Moves row up by one position.
     * 
     * @see NdRangeTableModel#moveRowUp(int)
     */
    public abstract void moveRowUp(int rowIndex) throws NdMetaphorModelException;

    /**
     * Returns true if row can be moved from the specified position down.
     * 
     * @see NdRangeTableModel#canMoveRowDown(int)
     */
    public boolean canMoveRowDown(int rowIndex)
    {
        // The last row has no next position. With 3 rows, only rows 0 and 1 can move down.
        return rowIndex < getRowCount() - 1;
    }

    /**
     * Moves row down by one position.
     * 
     * @see NdRangeTableModel#moveRowDown(int)
     */
    public abstract void moveRowDown(int rowIndex) throws NdMetaphorModelException;

    protected abstract String getCellRenderingDescription(int rowIndex) throws NdMetaphorModelException;

    protected abstract String[] getCellValues(int row) throws NdMetaphorModelException;

    /**
     * Returns <code>NdRangeTableCellRenderingInfo</code> for the specifed row.
     * 
     * @see NdRangeTableModel#getRenderingInfo(int)
     */
    public NdRangeTableCellRenderingInfo getRenderingInfo(int rowIndex)
    {
        // Errors are not thrown from here. They are stored in the returned info, so callers must
        // check its exception instead of catching one.
        AbstractDecTableInfoFactory.NdRangeTableMutableCellRenderingInfo renderingInfo = new AbstractDecTableInfoFactory.NdRangeTableMutableCellRenderingInfo();
        try
        {
            // Role 0 and editable are fixed for every row of a tree node table.
            renderingInfo.setRole(0);
            renderingInfo.setEditable(true);
            // The description is fetched before the values. If fetching it fails, the values are
            // left unset.
            renderingInfo.setRenderingDescription(getCellRenderingDescription(rowIndex));
            renderingInfo.setValues(getCellValues(rowIndex));
        }
        catch (NdMetaphorModelException e)
        {
            renderingInfo.setException(e);
        }
        return renderingInfo;
    }

    /**
     * Returns computed cell's values for the specified range of the edited
     * node as provided by the data model.
     */
    public NdRangeTableCellInfo[] getCellsInfo(int actionRowIndex, int actionColumnIndex, int count,
            int userId) throws NdMetaphorModelException
    {
        NdDecTreePath treeNodePath = getEditedDecTreeNode();
        // The requested range is forwarded with the edited node, and the data model computes the
        // cells. Exceptions from it propagate rather than being stored.
        return getDecTreeModel().getRangeTableCellsInfo(treeNodePath, actionRowIndex, actionColumnIndex, count,
                userId);
    }

    // Returns allowed values for the specified row of cells
    protected abstract String[][] getAllowedCellValues(int row) throws NdMetaphorModelException;

    /**
     * Returns editing description and allowed cell's values for the specified row.
     * 
     * @see NdRangeTableModel#getEditingInfo(int)
     */
    public NdRangeTableCellEditingInfo getEditingInfo(int row)
    {
        // As with rendering info, a failure is recorded in the result and not thrown. The allowed
        // values stay unset if fetching the description fails.
        AbstractDecTableInfoFactory.NdRangeTableMutableCellEditingInfo editingInfo = new AbstractDecTableInfoFactory.NdRangeTableMutableCellEditingInfo();
        try
        {
            editingInfo.setEditingDescription(getCellEditingDescription(row));
            editingInfo.setAllowedValues(getAllowedCellValues(row));
        }
        catch (NdMetaphorModelException e)
        {
            editingInfo.setException(e);
        }

        return editingInfo;
    }

    protected abstract String getCellEditingDescription(int row) throws NdMetaphorModelException;

    // Returns display name of the current template for the specified cell
    protected abstract String getCurrentCellTemplateDisplayName(int row) throws NdMetaphorModelException;

    // Returns display names for the allowed templates of the specified cell
    protected abstract String[] getAllowedCellTemplateDisplayNames(int row) throws NdMetaphorModelException;

    /**
     * Returns allowed and currently selected format templates for the specified
     * row.
     * 
     * @see NdRangeTableModel#getFormatTemplatesInfo(int)
     */
    public NdRangeTableCellTemplatesInfo getFormatTemplatesInfo(int row)
    {
        // If the current template name cannot be obtained, the allowed names are not fetched, and
        // the exception is returned inside the info.
        AbstractDecTableInfoFactory.NdRangeTableMutableCellTemplatesInfo templateInfo = new AbstractDecTableInfoFactory.NdRangeTableMutableCellTemplatesInfo();
        try
        {
            templateInfo.setCurrentCellTemplateDisplayName(getCurrentCellTemplateDisplayName(row));
            templateInfo.setAllowedCellTemplateDisplayNames(getAllowedCellTemplateDisplayNames(row));
        }
        catch (NdMetaphorModelException e)
        {
            templateInfo.setException(e);
        }
        return templateInfo;
    }

    /**
     * Selects display format template for the specified row.
     * 
     * @see NdRangeTableModel#selectFormatTemplate(int, String)
     */
    public abstract void selectFormatTemplate(int row, String templateName);

    /**
     * Returns value for the specified row and column in this model.
     * 
     * @see NdRangeTableModel#getFieldValue(int, int)
     */
    public abstract String getFieldValue(int row, int column);

    /**
     * Sets value for the specified row and column in this model.
     * 
     * @see NdRangeTableModel#setFieldValue(int, int, String)
     */
    public abstract void setFieldValue(int row, int column, String value);

}
