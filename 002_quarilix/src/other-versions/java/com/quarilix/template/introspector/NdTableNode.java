/*
 * Builds a table view over an instantiation list. There is one NdTableRowNode per element, and
 * each column is made of cells described by ColumnDefinitions. The constructor builds the rows
 * first, then a filter and a display name for every parameter cell in each column, laid out
 * parallel to the column cells. getTableRowNodes drops rows that an active filter rejects. If a
 * sort column has been set, it then orders the remaining rows with RowComparator, which reads each
 * row's cell instances for that column.
 */
package com.quarilix.template.introspector;

import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.ValueProviderInfo;
import com.quarilix.util.NdItemSorter;

import java.util.Vector;

public class NdTableNode extends NdAbstractInstanceListNode {
  private String label;
  private ColumnDefinition[] columns;
  private NdFilter[][] filters;
  private String[][] displayNames;
  private NdTableRowNode[] rows;
  private int sortIndex;
  private boolean sortAscending;

  /**
   * Orders rows by the Java objects in their sort-column cells and leaves other value types to
   * NdItemSorter.
   */
  private static class RowComparator extends NdItemSorter {
    private NdTableNode owner;

    RowComparator(NdTableNode owner, Object items[])
    {
      super(items);
      this.owner = owner;
    }

    public int compare(Object a, Object b)
    {
      if (a instanceof Boolean && b instanceof Boolean) {
        boolean boolA = ((Boolean)a).booleanValue();
        boolean boolB = ((Boolean)b).booleanValue();
        // False sorts before true: for a=false and b=true the XOR is true and boolA is false,
        // giving -1.
        return boolA ^ boolB ? (boolA ? 1 : -1) : 0;
      }
      // Cells are compared pairwise in column order, and the first unequal pair decides. A pair
      // with a null instance is skipped. If all compared pairs tie, the row with fewer cells comes
      // first.
      if (a instanceof NdTableRowNode && b instanceof NdTableRowNode) {
        NdTableRowNode rowA = (NdTableRowNode)a;
        NdTableRowNode rowB = (NdTableRowNode)b;
        NdValuedInstance rowAInstances[] = rowA.getSortColumnInstances();
        NdValuedInstance rowBInstances[] = rowB.getSortColumnInstances();
        int lengthA = rowAInstances.length;
        int lengthB = rowBInstances.length;
        int n = Math.min(lengthA, lengthB);
        for (int i = 0; i < n; i++)
          if (rowAInstances[i] != null && rowBInstances[i] != null) {
            // Recursion lets each cell's object go through the Boolean branch or the superclass
            // comparison.
            int result = compare(rowAInstances[i].getJavaObject(), rowBInstances[i].getJavaObject());
            if (result != 0)
              return result;
          }
        if (lengthA < lengthB)
          return -1;
        return lengthA != lengthB ? 1 : 0;
      }
      return super.compare(a, b);
    }
  }

  NdTableNode(NdInstantiationList list, ColumnDefinition[] columns) throws NdTemplateException
  {
    super(list);
    this.columns = columns;
    NdInstantiationElement[] elements = list.getElements();
    rows = new NdTableRowNode[elements.length];
    for (int i = 0; i < elements.length; i++)
      rows[i] = new NdTableRowNode(elements[i], columns, this);
    NdStructuredTemplate template = (NdStructuredTemplate)list.getTemplate();
    // filters and displayNames mirror columns[i].cells, so index [i][j] refers to the same cell
    // everywhere.
    filters = new NdFilter[columns.length][];
    displayNames = new String[columns.length][];
    for (int i = 0; i < columns.length; i++) {
      filters[i] = new NdFilter[columns[i].cells.length];
      displayNames[i] = new String[columns[i].cells.length];
      for (int j = 0; j < columns[i].cells.length; j++) {
        Object cell = columns[i].cells[j];
        if (cell instanceof ColumnDefinition.Reference) {
          NdAbstractParameter param = ((ColumnDefinition.Reference)cell).parameter;
          NdValuedTemplate paramTemplate = (NdValuedTemplate)param.getTemplate();
          ValueProviderInfo info = new ValueProviderInfo(paramTemplate);
          // The filter type follows the parameter template's value class, as chosen by
          // NdFilter.forType.
          filters[i][j] = NdFilter.forType(info.getValueClass());
          displayNames[i][j] = param.getDisplayName();
          // Falls back to the parameter's own name when it has no display name.
          if (displayNames[i][j] == null)
            displayNames[i][j] = param.getName().getName();
        }
        else {
          // Literal cells get neither a filter nor a name; getTableRowNodes skips null filters.
          filters[i][j] = null;
          displayNames[i][j] = null;
        }
      }
    }
    // -1 means unsorted, and getTableRowNodes checks for it.
    sortIndex = -1;
  }

  void setLabel(String label)
  {
    this.label = label;
  }

  public String getLabel()
  {
    return label;
  }

  public NdInstanceNode getListItemNode(int index)
  {
    return rows[index];
  }

  public int getColumnCount()
  {
    return columns.length;
  }

  public String getColumnHeader(int index)
  {
    return columns[index].header;
  }

  public String getColumnAlignment(int index)
  {
    return columns[index].alignment;
  }

  public String getColumnWidth(int index)
  {
    return columns[index].width;
  }

  public NdFilter[] getFilter(int column)
  {
    return filters[column];
  }

  public String[] getDisplayName(int column)
  {
    return displayNames[column];
  }

  /**
   * Must be -1 or a valid column index, because rows index their cell instances with it while
   * sorting.
   */
  public void setSortIndex(int sortIndex)
  {
    this.sortIndex = sortIndex;
  }

  int getSortIndex()
  {
    return sortIndex;
  }

  public void setSortAscending(boolean sortAscending)
  {
    this.sortAscending = sortAscending;
  }

  /**
   * Runs on every call: it filters all rows again, then sorts when sortIndex is not -1. It returns
   * a new array each time.
   */
  public NdTableRowNode[] getTableRowNodes()
  {
    Vector rowNodes = new Vector();
    // a row is kept only if no active filter of any column rejects it
    outer:
    for (int i = 0; i < getCount(); i++) {
      NdTableRowNode row = (NdTableRowNode)getListItemNode(i);
      for (int j = 0; j < getColumnCount(); j++) {
        NdFilter filter[] = filters[j];
        for (int k = 0; k < filter.length; k++) {
          // Cells whose reference is not a valued instance hold null here; an active filter then
          // throws, and the empty catch keeps the row.
          NdValuedInstance instance = row.getCellInstances(j)[k];
          try {
            if (filter[k] != null && !filter[k].matches(instance))
              continue outer;
          }
          catch (Exception ex) {
          }
        }
      }
      rowNodes.addElement(row);
    }
    NdTableRowNode rowNodeArray[] = new NdTableRowNode[rowNodes.size()];
    rowNodes.copyInto(rowNodeArray);

    if (sortIndex != -1) {
      NdItemSorter sorter = new RowComparator(this, rowNodeArray);
      // Descending order reverses the sorter's order rather than negating comparisons.
      if (!sortAscending)
        sorter.reverseOrder();
      Object sortedArray[] = sorter.getSortedItems();
      // Sorted items are copied back into the typed array, because getSortedItems returns
      // Object[].
      System.arraycopy(sortedArray, 0, rowNodeArray, 0, sortedArray.length);
    }
    return rowNodeArray;
  }
}
