package com.quarilix.template.metaphor.dectable;

import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.metaphor.NdMetaphorModelException;

/**
 * An NdDecTableRmaServerModel extends NdDecTableModel with added methods that
 * are designed to be called locally from inside the RMA server.
 * These methods take advantage of and throw additional exceptions related to the
 * RMA Server.
 */
public interface NdDecTableRmaServerModel
  extends NdDecTableModel {

  /**
   * The CellSrlDescriptor is an extended property expression descriptor that
   * contains the SRL text and an array of property expression descriptors
   * for the SRL variables.
   */
  public interface CellSrlDescriptor {
    /**
     * The cell's SRL text. getPropertyDescriptors describes its variables, one descriptor each.
     */
    public String getSrl();

    public PropertyExpressionDescriptor[] getPropertyDescriptors();
  }

  /**
   * The PropertyExpressionDescriptor class is part of the CellSrlDescriptor.
   * It provides the expression (property or constant), and the property data type.
   */
  public interface PropertyExpressionDescriptor {
    /**
     * Holds a property expression or, when isConstant is true, a constant.
     */
    public String getPropertyExpression();
    /**
     * The data type of the property behind the expression.
     */
    public String getPropertyType();
    public boolean isConstant();
  }

  /**
   * The getReadOnlyCellInfo method gets a cell info for a particular cell. This
   * cell info contains all of the information about a cell needed to display that
   * cell in the table.
   *
   * This method provides a version of DecTableInfo that does not create
   * modifiable expressions.
   * @param row int
   * @param column int
   * @return DecTableCellInfo A description of the content in the cell
   */
  public NdDecTableCellInfo getReadOnlyCellInfo(int row, int column)
    throws NdMetaphorModelException;

  /**
   * Get the SRL text and property descriptions for a cell.
   * @param coords DecTableCellCoordinates
   * @return CellSrlDescriptor
   */
  public CellSrlDescriptor getCellSrlFormat(NdDecTableCellCoordinates coords)
    throws NdTemplateException;

  /**
   * Get the cell value literal
   * @param coords DecTableCellCoordinates
   * @return String[]
   */
  public String[] getCellValues(NdDecTableCellCoordinates coords);
  /**
   * The getCaseCount method returns the number of cases
   */
  public int getCaseCount();
}
