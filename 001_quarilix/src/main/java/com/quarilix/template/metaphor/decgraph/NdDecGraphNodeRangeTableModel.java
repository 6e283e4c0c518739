/*
 * Provides the shared base for table models that edit the range table of one decision graph node.
 * It keeps the graph model and the handle of the node being edited, and subclasses supply the row
 * count, the row edits and the per-row cell data. The rendering, editing and template info methods
 * build mutable info objects from those subclass hooks. Any NdMetaphorModelException is stored in
 * the info object instead of being thrown. Cell queries go to the graph model for whichever node
 * handle was last set through setEditedDecGraphNode.
 */
package com.quarilix.template.metaphor.decgraph;

import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdRangeTableCellEditingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellInfo;
import com.quarilix.template.metaphor.NdRangeTableCellRenderingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellTemplatesInfo;
import com.quarilix.template.metaphor.NdRangeTableModel;
import com.quarilix.template.metaphor.dectable.AbstractDecTableInfoFactory;
import com.quarilix.template.metaphor.graph.NdDAGNodeHandle;

/**
 * <p>Nd Decision Graph Range Table Model </p>
 * <p>This is the abstract base class for the various flavors of RangeTableModels
 * used to edit decision graph node range tables. The derived classes
 * should provide capabilities to view and edit the fields/rows/columns of this table.</p>
 */
public abstract class NdDecGraphNodeRangeTableModel implements NdRangeTableModel {
  
  private NdDecGraphModel model;
  private NdDAGNodeHandle editedNodeHandle;
  
  protected NdDecGraphNodeRangeTableModel(NdDecGraphModel decGraphModel) {
    model = decGraphModel;
  }

  public void dispose() {
    // After dispose, getDecGraphModel returns null, so a later getCellsInfo call would throw a
    // NullPointerException.
    model = null;
  }

  public void setEditedDecGraphNode(NdDAGNodeHandle nodeHandle) {
    editedNodeHandle = nodeHandle;
  }

  public NdDAGNodeHandle getEditedDecGraphNode() {
    return editedNodeHandle;
  }

  public NdDecGraphModel getDecGraphModel() {
    return model;
  }

  public abstract int getRowCount() throws NdMetaphorModelException;
  
  public void deleteAll() {}
  
  public boolean canInsertRow(int row) {
    // Row may equal the row count, which means appending after the last row; with 3 rows, any
    // insert position from 0 to 3 is accepted.
    return row >=0 && row <= getRowCount();
  }
  
  public abstract void insertRow(int row) throws NdMetaphorModelException;

  public boolean canDeleteRow(int row) {
    // Only existing rows can be deleted; with 3 rows that is rows 0 to 2.
    return row >=0 && row < getRowCount();
  }
  
  public abstract void deleteRow(int row) throws NdMetaphorModelException;
  
  public boolean canMoveRowUp(int row) {
    // Only the lower bound is checked here, since row 0 has nothing above it.
    return row > 0;
  }
  
  public abstract void moveRowUp(int row) throws NdMetaphorModelException;
  
  public boolean canMoveRowDown(int row){
    // The last row has nothing below it; with 3 rows this returns true for rows 0 and 1.
    return row < getRowCount() - 1;
  }
  
  public abstract void moveRowDown(int row) throws NdMetaphorModelException;
  
  public NdRangeTableCellRenderingInfo getRenderingInfo(int row) {
    AbstractDecTableInfoFactory.NdRangeTableMutableCellRenderingInfo info =
        new AbstractDecTableInfoFactory.NdRangeTableMutableCellRenderingInfo();
    // Setters run in order, so if getCellRenderingDescription throws, role and editable are
    // already set but values stay unset and the exception is recorded.
    try {
      info.setRole(0);
      info.setEditable(true);
      info.setRenderingDescription(getCellRenderingDescription(row));
      info.setValues(getCellValues(row));
    } catch (NdMetaphorModelException e) {
      info.setException(e);
    }
    return info;
  }

  public NdRangeTableCellInfo[] getCellsInfo(
          int columnOffset, int rowOffset, int numColumns, int numRows) throws NdMetaphorModelException {
    NdDAGNodeHandle handle = getEditedDecGraphNode();
    NdDecGraphModel decGraphModel = getDecGraphModel();
    // The model looks up the cells with the edited node's handle, so the window given by the
    // offsets and counts refers to that node's range table.
    return decGraphModel.getRangeTableCellsInfo(handle, columnOffset, rowOffset, numColumns, numRows);
  }

  public NdRangeTableCellEditingInfo getEditingInfo(int row) {
    AbstractDecTableInfoFactory.NdRangeTableMutableCellEditingInfo info =
        new AbstractDecTableInfoFactory.NdRangeTableMutableCellEditingInfo();
    try {
      // If getCellEditingDescription throws, getAllowedCellValues is never called and the returned
      // info holds only the exception.
      info.setEditingDescription(getCellEditingDescription(row));
      info.setAllowedValues(getAllowedCellValues(row));
    } catch (NdMetaphorModelException e) {
      info.setException(e);
    }
    return info;
  }

  public NdRangeTableCellTemplatesInfo getFormatTemplatesInfo(int row) {
    AbstractDecTableInfoFactory.NdRangeTableMutableCellTemplatesInfo info =
        new AbstractDecTableInfoFactory.NdRangeTableMutableCellTemplatesInfo();
    try {
      // If the current template name fails, the allowed names are not fetched.
      info.setCurrentCellTemplateDisplayName(getCurrentCellTemplateDisplayName(row));
      info.setAllowedCellTemplateDisplayNames(getAllowedCellTemplateDisplayNames(row));
    } catch (NdMetaphorModelException e) {
      info.setException(e);
    }
    return info;
  }

  public abstract void selectFormatTemplate(int row, String templateDisplayName);

  public abstract String getFieldValue(int column, int row);
  public abstract void setFieldValue(int column, int row, String value);

  protected abstract String[] getCellValues(int row) throws NdMetaphorModelException;
  protected abstract String[][] getAllowedCellValues(int row) throws NdMetaphorModelException;
  protected abstract String getCurrentCellTemplateDisplayName(int row) throws NdMetaphorModelException;
  protected abstract String[] getAllowedCellTemplateDisplayNames(int row) throws NdMetaphorModelException;
  protected abstract String getCellRenderingDescription(int row) throws NdMetaphorModelException;
  protected abstract String getCellEditingDescription(int row) throws NdMetaphorModelException;
}
