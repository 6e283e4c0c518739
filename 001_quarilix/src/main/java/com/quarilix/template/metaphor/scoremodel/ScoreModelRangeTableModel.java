package com.quarilix.template.metaphor.scoremodel;

import com.quarilix.template.metaphor.NdMetaphorModelException;
import com.quarilix.template.metaphor.NdRangeTableCellEditingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellInfo;
import com.quarilix.template.metaphor.NdRangeTableCellRenderingInfo;
import com.quarilix.template.metaphor.NdRangeTableCellTemplatesInfo;
import com.quarilix.template.metaphor.NdRangeTableModel;
import com.quarilix.template.metaphor.dectable.AbstractDecTableInfoFactory;
import com.quarilix.template.metaphor.dectable.NdDecTableCellCoordinates;
import com.quarilix.template.metaphor.dectable.NdDecTableCellInfo;
import com.quarilix.template.metaphor.dectable.NdDecTableInfo;
import com.quarilix.template.metaphor.dectable.NdDecTableOptionalAxesInfo;
import com.quarilix.util.ResizableArray;

/**
 * Per-row info caches for the ranges of one chromosome and bin. Each cache is a one-row
 * ResizableArray whose columns are table rows.
 */
public class ScoreModelRangeTableModel
    implements NdRangeTableModel
{
  // ------------------------------------------------------------
  private class DecTableAdapter extends AbstractDecTableInfoFactory
    {
    /**
     * Only the row of a coordinate is used; the column is ignored.
     */
    protected NdRangeTableCellRenderingInfo loadCellRenderingInfo(NdDecTableCellCoordinates coord) throws NdMetaphorModelException
      {
      return ScoreModelRangeTableModel.this.getRenderingInfo(coord.getRow());
      }

    protected NdRangeTableCellEditingInfo loadCellEditingInfo(NdDecTableCellCoordinates coord) throws NdMetaphorModelException
      {
      return ScoreModelRangeTableModel.this.getEditingInfo(coord.getRow());
      }

    protected NdRangeTableCellTemplatesInfo loadCellTemplatesInfo(NdDecTableCellCoordinates coord) throws NdMetaphorModelException
      {
      return ScoreModelRangeTableModel.this.getFormatTemplatesInfo(coord.getRow());
      }

    /**
     * No check is made, so out-of-range rows reach the caches and the model.
     */
    protected void validateCellCoordinates(NdDecTableCellCoordinates coord) throws NdMetaphorModelException
      {
      }

    protected NdDecTableCellInfo loadCellInfo(NdDecTableCellCoordinates coord) throws NdMetaphorModelException
      {
      // A failure is stored on the cell rather than thrown. Infos loaded before the failure stay
      // set.
      NdDecTableMutableCellInfo ret = new NdDecTableMutableCellInfo();
      try
        {
        ret.setRenderingInfo(loadCellRenderingInfo(coord));
        ret.setEditingInfo(loadCellEditingInfo(coord));
        ret.setTemplatesInfo(loadCellTemplatesInfo(coord));
        }
      catch(NdMetaphorModelException e)
        {
        ret.setException(e);
        }
      return ret;
      }

    protected NdDecTableInfo loadTableInfo() throws NdMetaphorModelException
      {
      NdDecTableMutableInfo ret = new NdDecTableMutableInfo();
      return ret;
      }

    protected NdDecTableOptionalAxesInfo loadOptionalAxesInfo() throws NdMetaphorModelException
      {
      // no dimensions... fields only
      NdDecTableMutableOptionalAxesInfo ret = new NdDecTableMutableOptionalAxesInfo();
      return ret;
      }
    }

  // ------------------------------------------------------------
  private final static int NONE = -1;

  private int chrIndex = NONE;
  private int binIndex = NONE;

  private ResizableArray renderingInfoCache;
  private ResizableArray descriptionCache;
  private ResizableArray editingInfoCache;
  private ResizableArray templatesInfoCache;
  private boolean        empty = true;
  private NdScoreModelModel     model;
  private AbstractDecTableInfoFactory cellTable;

  //====================================================
  /*
   * Builds the row caches for the ranges of the given chromosome and bin.
   */
  public ScoreModelRangeTableModel(NdScoreModelModel model,
                                  int chrIndex,
                                  int binIndex)
  {
  super();
  this.model = model;
  this.chrIndex = chrIndex;
  this.binIndex = binIndex;
  int rowCount = getModel().getRangeCount(this.chrIndex, this.binIndex);
  if (rowCount > 0)
    empty = false;

  // With no ranges, each cache still gets one column, and empty hides it. rowCount 0 gives one
  // column and 0 rows; rowCount 3 gives three columns.
  renderingInfoCache = new ResizableArray(1, empty ? 1 : rowCount);
  descriptionCache   = new ResizableArray(1, empty ? 1 : rowCount);
  editingInfoCache   = new ResizableArray(1, empty ? 1 : rowCount);
  templatesInfoCache = new ResizableArray(1, empty ? 1 : rowCount);

  cellTable = new DecTableAdapter();

  // Loads every row eagerly; with zero rows nothing is loaded.
  refreshCaches(0,rowCount);
  }
  //----------==========---------

  /**
   * An exception is thrown if the indices defined in the constructor do
   * not match the passed in set.
   *
   * @param cIdx   The range's chromosome index.
   * @param bIdx   The range's bin index.
   */
  void assertIndices(int cIdx, int bIdx)
    throws IllegalArgumentException
  {
  if (cIdx != chrIndex ||
      bIdx != binIndex)
    throw new IllegalArgumentException("Range Model Assertion failure: Expected chr="  + cIdx +
                                       " got " + chrIndex +
                                       "Expected bin=" + bIdx +
                                       " got " + binIndex);
  }

  /**
   *  Clean up our internal references, particularly the cached objects.
   */
  public void dispose()
  {
  // After this, any call that touches the model or the caches throws NullPointerException.
  this.model = null;
  renderingInfoCache = null;
  descriptionCache   = null;
  editingInfoCache   = null;
  templatesInfoCache = null;
  }

  /**
   *  Set the chromosome index.
   */
  public void setChrIndex(int newIdx)
  {
  // Only the index changes; cached rows stay as loaded for the previous chromosome.
  this.chrIndex = newIdx;
  }

  /**
   *  Set the bin index.
   */
  public void setBinIndex(int newIdx)
  {
  this.binIndex = newIdx;
  }

  //------------------------------------
  // Interface NdRangeTableModel
  //------------------------------------

  /**
   * Return the NdMetaphorInstanceModel backing this NdRangeTableModel.
   */
  public NdScoreModelModel getModel()
  {
  return model;
  }


  /**
   * Return the row Count.
   *
   * @throws NdMetaphorModelException.
   *    Thrown when a semantic or technical error occurs with the model.
   */
  public int getRowCount() throws NdMetaphorModelException
  {
  // The placeholder column of an empty table counts as zero rows.
  return ((empty) ? 0 : renderingInfoCache.getColumnCount());
  }


  /**
   * Insert a row at the index.
   *
   * @param row  the row to insert
   *
   * @throws NdMetaphorModelException.
   *    Thrown when a semantic or technical error occurs with the model.
   */
  public void insertRow(int row) throws NdMetaphorModelException
  {
  // The model is changed first, so if it throws, the caches are unchanged.
  getModel().insertNewRange(chrIndex, binIndex,row);
  // Drops the placeholder column before the first real insert, so the count becomes 1, not 2.
  if (empty)
    {
    renderingInfoCache.removeColumns(0,1);
    descriptionCache.removeColumns(0,1);
    editingInfoCache.removeColumns(0,1);
    templatesInfoCache.removeColumns(0,1);
    }
  renderingInfoCache.insertColumns(row,1);
  descriptionCache.insertColumns(row,1);
  editingInfoCache.insertColumns(row,1);
  templatesInfoCache.insertColumns(row,1);
  empty = false;
  // Rows shift, so every row from the insert point to the end is reloaded; with 4 rows, inserting
  // at 1 reloads rows 1 to 4.
  refreshCaches(row,getRowCount()-row);
  }


  /**
   * Delete a row at the index.
   *
   * @param row  the row to delete
   *
   * @throws NdMetaphorModelException.
   *    Thrown when a semantic or technical error occurs with the model.
   */
  public void deleteRow(int row) throws NdMetaphorModelException
  {
  // The empty flag is never set back; canDeleteRow keeps at least one row.
  getModel().deleteRange(chrIndex,binIndex,row);
  renderingInfoCache.removeColumns(row,1);
  descriptionCache.removeColumns(row,1);
  editingInfoCache.removeColumns(row,1);
  templatesInfoCache.removeColumns(row,1);
  // With 5 rows, deleting row 2 leaves 4 and reloads rows 2 and 3.
  refreshCaches(row,getRowCount()-row);
  }


  /**
   * Move a row up.
   *
   * @param row  the row to move
   *
   * @throws NdMetaphorModelException.
   *    Thrown when a semantic or technical error occurs with the model.
   */
  public void moveRowUp(int row) throws NdMetaphorModelException
  {
  getModel().moveRangeUp(chrIndex, binIndex, row);
  // The swap affects rows row-1 and row, so row must be above 0.
  refreshCaches(row-1,2);
  }


  /**
   * Move a row down.
   *
   * @param row  the row to move
   *
   * @throws NdMetaphorModelException.
   *    Thrown when a semantic or technical error occurs with the model.
   */
  public void moveRowDown(int row) throws NdMetaphorModelException
  {
  getModel().moveRangeDown(chrIndex, binIndex, row);
  // The swap affects rows row and row+1.
  refreshCaches(row,2);
  }


  /**
   * Request the model to select a different format template for the range.
   *
   * @param row  the row to operate on
   * @param formatName  the name of the format template to select
   *
   * @throws NdMetaphorModelException.
   *    Thrown when a semantic or technical error occurs with the model.
   */
  public void selectFormatTemplate(int row, String formatName) throws NdMetaphorModelException
  {
  getModel().selectRangeFormat(chrIndex,binIndex,row,formatName);
  // Forces the next read to reload from the model; the description cache is kept.
  renderingInfoCache.set(0,row,null);
  editingInfoCache.set(0,row,null);
  templatesInfoCache.set(0,row,null);
  return;
  }


  /**
   * Return a field value, preferring the value held in the cached
   * renderingInfo over the one stored in the model.
   *
   * @param row  the row to operate on
   * @param col  the column to operate on
   *
   * @throws NdMetaphorModelException.
   *    Thrown when a semantic or technical error occurs with the model.
   */
  public String getFieldValue(int row, int col) throws NdMetaphorModelException
  {
  // First see if the cached rendering info holds the value.  Note that
  // getRenderingInfo returns the cached value or gets the value from the
  // model if its not cached.
  NdRangeTableCellRenderingInfo ri = getRenderingInfo(row);
  // Falls back to the model when col is beyond the cached values or that slot is null.
  if (ri != null
      && ri.getValues().length > col
      && ri.getValues()[col] != null)
    return ri.getValues()[col];

  return getModel().getRangeFieldValue(chrIndex,binIndex,row,col);
  }


  /**
   * This requests the model to use the value to modify the field data.
   *
   * @param row  the row to operate on
   * @param col  the column to operate on
   * @param newValue  String representation of the new value to use
   *
   * @throws NdMetaphorModelException.
   *    Thrown when a semantic or technical error occurs with the model.
   */
  public void setFieldValue(int row, int col, String newValue)
    throws NdMetaphorModelException
  {
  getModel().setRangeFieldValue(chrIndex,binIndex,row,col,newValue);
  renderingInfoCache.set(0,row,null);
  editingInfoCache.set(0,row,null);
  templatesInfoCache.set(0,row,null);
  return;
  }


  /**
   * Return the description as a String.
   *
   * @param row  the row to operate on
   */
  public String getDescription(int row)
  {
  Object o = descriptionCache.get(0,row);
  if(o instanceof String)
    {
    return(o.toString());
    }

  String              s = getModel().getRangeDescription(chrIndex,binIndex,row);
  descriptionCache.set(0,row,s);
  return(s.toString());
  }


  /**
   * Return the renderingInfo object for the description value.
   *
   * @param row  the row to operate on
   */
  public NdRangeTableCellRenderingInfo getDescriptionRenderingInfo(int row)
  {
  Object o = descriptionCache.get(0,row);
  NdRangeTableCellRenderingInfo ri = (o instanceof NdRangeTableCellRenderingInfo) ? (NdRangeTableCellRenderingInfo)o : null;
  if(ri != null)
    return(ri);

  ri = getModel().getRangeDescriptionRenderingInfo(chrIndex,binIndex,row);
  descriptionCache.set(0,row,ri);
  return(ri);
  }


  /**
   * Set a new description.
   *
   * @param row  the row to operate on
   * @param newDescription  String representation of the new description to use
   */
  public void setDescription(int row, String newDescription)
  {
  getModel().setRangeDescription(chrIndex,binIndex,row,newDescription);
  // The next read reloads the description from the model.
  descriptionCache.set(0,row,null);
  }


  public void deleteAll()
  {
  // Don't do anything
  }


  /**
   * Check to see if a new row can be inserted at the index.
   *
   * @param row  the row to operate on
   */
  public boolean canInsertRow(int row)
  {
  // row equal to the row count is allowed and appends at the end.
  return(row >= 0
         && row <= getRowCount());
  }


  /**
   * Check to see if a row can be deleted at the index.
   *
   * @param row  the row to operate on
   */
  public boolean canDeleteRow(int row)
  {
  // At least one row always remains: a table with a single row refuses deletion.
  int rc = getRowCount();
  return(row >= 0
         && rc > 1
         && row < rc);
  }


  /**
   * Check to see if the row at the index can be moved up.
   *
   * @param row  the row to operate on
   */
  public boolean canMoveRowUp(int row)
  {
  return(row > 0);
  }


  /**
   * Check to see if the row at the index can be moved down.
   *
   * @param row  the row to operate on
   */
  public boolean canMoveRowDown(int row)
  {
  return(row < getRowCount() - 1);
  }


  /**
   * Retrieve the rendering info about one range.
   *
   * @param row  the row to operate on
   */
  public NdRangeTableCellRenderingInfo getRenderingInfo(int row)
  {
  // A null from the model is cached as null, so it is fetched again on the next call.
  NdRangeTableCellRenderingInfo ri = (NdRangeTableCellRenderingInfo)(renderingInfoCache.get(0,row));
  if (ri != null)
    return ri;

  ri = getModel().getRangeRenderingInfo(chrIndex,binIndex,row);
  renderingInfoCache.set(0,row,ri);
  return ri;
  }


  public NdRangeTableCellInfo[] getCellsInfo(int colFirst,
                                             int rowFirst,
                                             int colLength,
                                             int rowLength)
    throws NdMetaphorModelException
  {
  // Served through the adapter, whose load methods read these per-row caches.
  return cellTable.getCellInfos(colFirst,rowFirst,colLength,rowLength);
  }


  /**
   * Retrieve the editing info about one range.
   *
   * @param row  the row to operate on
   */
  public NdRangeTableCellEditingInfo getEditingInfo(int row)
  {
  NdRangeTableCellEditingInfo ri = (NdRangeTableCellEditingInfo)(editingInfoCache.get(0,row));
  if(ri != null)
    return(ri);

  ri = getModel().getRangeEditingInfo(chrIndex,binIndex,row);
  editingInfoCache.set(0,row,ri);
  return(ri);
  }


  public NdRangeTableCellTemplatesInfo getFormatTemplatesInfo(int row)
  {
  NdRangeTableCellTemplatesInfo ri = (NdRangeTableCellTemplatesInfo)(templatesInfoCache.get(0,row));
  if(ri != null)
    return(ri);

  ri = getModel().getRangeFormatTemplatesInfo(chrIndex,binIndex,row);
  templatesInfoCache.set(0,row,ri);
  return(ri);
  }


  private void refreshCaches(int fromRow, int rows)
  {
  // Overwrites every cache slot in the range with fresh model data.
  for(int i = fromRow; i < fromRow + rows; ++i)
    {
    renderingInfoCache.set(0,i,getModel().getRangeRenderingInfo(chrIndex,binIndex,i));
    descriptionCache.set(0,i,getModel().getRangeDescriptionRenderingInfo(chrIndex,binIndex,i));
    editingInfoCache.set(0,i,getModel().getRangeEditingInfo(chrIndex,binIndex,i));
    templatesInfoCache.set(0,i,getModel().getRangeFormatTemplatesInfo(chrIndex,binIndex,i));
    }
  }
}
