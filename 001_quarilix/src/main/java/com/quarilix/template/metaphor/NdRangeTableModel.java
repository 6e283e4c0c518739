package com.quarilix.template.metaphor;

/**
 * Each row change has a matching can... query taking the same row index. Rendering, editing and
 * template info are looked up per column. Field values take a row and a column, while descriptions
 * are per row.
 */
public interface NdRangeTableModel {

  /************************************************************
  * All supported operations on Range Table
  ************************************************************/

  /** Returns the number of table rows. */
  public int getRowCount();

  /** Delete all rows in the table. */
  public void deleteAll();

  /** Check if the specified row can be inserted. */
  public boolean canInsertRow(int rowIndex);

  /** Insert a new row at the specified row index. */
  public void insertRow(int rowIndex);

  /** Check if the specified row can be deleted. */
  public boolean canDeleteRow(int rowIndex);

  /** Delete the specified row. */
  public void deleteRow(int rowIndex);

  /** Check if the specified row can be moved up. */
  public boolean canMoveRowUp(int rowIndex);

  /** Move up the specified row. */
  public void moveRowUp(int rowIndex);

  /** Check if the specified row can be moved down. */
  public boolean canMoveRowDown(int rowIndex);

  /** Move down the specified row. */
  public void moveRowDown(int rowIndex);

  /** Get a cell rendering info for the specified column. */
  public NdRangeTableCellRenderingInfo getRenderingInfo(int columnIndex);

  /** Get all cell info for the specified range of cells. */
  public NdRangeTableCellInfo[] getCellsInfo(int startColIndex,
      int endColIndex, int startRowIndex, int endRowIndex);

  /** Get a cell editing info for the specified column. */
  public NdRangeTableCellEditingInfo getEditingInfo(int columnIndex);

  /** Get all the format templates info for the specified column. */
  public NdRangeTableCellTemplatesInfo getFormatTemplatesInfo(int columnIndex);

  /** Select the specified format template for a column. */
  public void selectFormatTemplate(int columnIndex, String templateName);

  /** Get a field value for the specified cell. */
  public String getFieldValue(int rowIndex, int columnIndex);

  /** Set a field value for the specified cell. */
  public void setFieldValue(int rowIndex, int columnIndex, String value);

  /** Get a row description. */
  public String getDescription(int rowIndex);

  /** Set a row description. */
  public void setDescription(int rowIndex, String value);
}
