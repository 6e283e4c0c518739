/*
 * Represents one table row as a list-item node. For every column cell it keeps a display object
 * and, for valued references, the underlying instance. NdTableNode reads the instances for
 * filtering, and for sorting through the table's current sort index.
 */
package com.quarilix.template.introspector;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedInstance;

public class NdTableRowNode extends NdInstanceNode {
  /**
   * Per column and cell, either a new NdInstanceNode for a referenced element or the literal cell
   * object.
   */
  private Object[][] cellValues;
  /**
   * Holds only references that resolve to valued instances; every other cell is null.
   */
  private NdValuedInstance[][] cellInstances;
  private NdTableNode table;

  NdTableRowNode(NdInstantiationElement row, ColumnDefinition[] columns, NdTableNode owner) throws NdTemplateException
  {
    super(row,owner);
    cellValues = new Object[columns.length][];
    cellInstances = new NdValuedInstance[columns.length][];
    for (int i = 0; i < columns.length; i++) {
      cellValues[i] = new Object[columns[i].cells.length];
      cellInstances[i] = new NdValuedInstance[columns[i].cells.length];
      for (int j = 0; j < columns[i].cells.length; j++) {
        Object cell = columns[i].cells[j];
        if (cell instanceof ColumnDefinition.Reference) {
          // Looks up the referenced element by name within this row's element.
          NdInstantiationElement ref = row.lookup(((ColumnDefinition.Reference)cell).name);
          cellValues[i][j] = new NdInstanceNode(ref);
          if (ref instanceof NdValuedInstance)
            cellInstances[i][j] = (NdValuedInstance)ref;
        }
        else
          cellValues[i][j] = cell;
      }
    }
    table = owner;
  }

  public Object[] getCellElements(int column)
  {
    return cellValues[column];
  }

  NdValuedInstance[] getCellInstances(int column)
  {
    return cellInstances[column];
  }

  /**
   * Only valid while the table's sort index is not -1; otherwise the array index is out of range.
   */
  NdValuedInstance[] getSortColumnInstances()
  {
    return cellInstances[table.getSortIndex()];
  }
}
