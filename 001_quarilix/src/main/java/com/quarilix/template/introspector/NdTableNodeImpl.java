package com.quarilix.template.introspector;

import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.RmaEntryRecord;
import com.quarilix.rma.RmaEntryTable;
import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.ValueProviderInfo;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.util.NdItemSorter;

import java.util.Hashtable;
import java.util.Vector;

/**
* A Table represents a table-view structure, which is a list of
* NdTableRowNodes, with column descriptions, per-column filters
* and an optional sort column.
**/
public class NdTableNodeImpl extends NdAbstractInstanceListNodeImpl implements NdTableNode,  Cloneable  {

    private String label;
    private NdTableRowNode[] rowNodes;
    private TableColumnSpec[] columns;
    /**
     * Built lazily by getRowUniqueName and reset to null by clone. Maps each row node to its
     * unique display name.
     */
    private Hashtable uniqueRowNames;
    /**
     * When set, getListItemNode reuses row nodes stored here under the element's uid path, and
     * adds any node it has to build.
     */
    private RmaEntryTable cachedInfo = null;
    /**
     * Column the rows are sorted by; -1 means unsorted.
     */
    private int sortIndex;
    private boolean sortAscending;

    /** names and filters for filtering table-rows based on criteria for each column **/
    private NdFilter[][] filters;
    /**
     * Indexed [column][argument] like filters. An entry is null where the argument is not a
     * template-parameter reference.
     */
    private String[][] displayNames;


    /**
    * Constructor
    * @param tableNde  instantiation element corresponding to the table
    * @param columns  description of table columns
    * @param instance  the RMA instance being queried
    **/
    NdTableNodeImpl(NdInstantiationList tableNde, TableColumnSpec[] columns, NdRmaInstance instance) throws NdTemplateException {
      // An empty property table leaves case-sensitive filtering off.
      this(tableNde,columns,instance,new Hashtable());
    }

    /**
    * Constructor
    * @param tableNde  instantiation element corresponding to the table
    * @param columns  description of table columns
    * @param instance  the RMA instance being queried
    * @param props  properties (contains caseSensitiveFilterBand setting)
    **/
    NdTableNodeImpl(NdInstantiationList tableNde, TableColumnSpec[] columns, NdRmaInstance instance,
                    Hashtable props) throws NdTemplateException {
       super(tableNde,instance);
       this.columns = columns;

       int i,j,nCols= columns.length;


       // A missing setting, or any text other than "true" (ignoring case), gives case-insensitive
       // filters.
       String tmpStr = (String)props.get("caseSensitiveFilterBand");
       boolean caseSensitivity = ((tmpStr!=null)?(new Boolean(tmpStr)).booleanValue():false);

       /** pre-fetch static info about filters and display **/
       filters = new NdFilter[nCols][];
       // Both arrays mirror the column arguments one-to-one, so [i][j] describes argument j of
       // column i. copyFilters and the row cells rely on this shape.
       displayNames = new String[nCols][];
       for (i=0; i < nCols; i++) {
           TableColumnSpec columnSpec = columns[i];
           Object[] args = columnSpec.getArguments();
           int nArgs = args.length;
           filters[i] = new NdFilter[nArgs];
           displayNames[i] = new String[nArgs];
           for (j=0; j < nArgs; j++) {

               Object arg = args[j];
               NdAbstractParameter param = columnSpec.getReferenceParameter(arg);
               // Only template-parameter references get a filter and a display name. Plain values
               // and structured arguments keep null entries, which getTableRowNodes skips.
               if (columnSpec.isReference(arg) && param instanceof NdTemplateParameter) {

                   //verify that the parameter is a value placeholder
                   if (!(param.getTemplate() instanceof NdValuedTemplate))
                       throw new NdTemplateException(NdStrings.formatOne("DisplayPlaceholderMustBeAValue", param.getNameForErrorMessage()));

                   // The template and value-provider lookups run under the project lock. The
                   // finally block releases it even when creating the filter throws.
                   NdPromProject project= getProject(tableNde);
                   project.acquireLock();
                   try {
                       NdValuedTemplate valuedTemplate = (NdValuedTemplate)param.getTemplate();
                       ValueProviderInfo info = new ValueProviderInfo(valuedTemplate);

                       filters[i][j] = NdAbstractFilter.createFilter(info.getServiceClass());

                       filters[i][j].setCaseSensitive(caseSensitivity);

                       displayNames[i][j] = param.getDisplayLabel();
                   } finally {
                       project.releaseLock();
                   }
               }
               else {
                   filters[i][j] = null;
                   displayNames[i][j] = null;
               }
           }
       }
       // Tables start unsorted until setSortIndex is called.
       sortIndex = -1;
    }



    /**
    * Set the label to display in tables UI.
    * @param label the label for the link
    **/
    void setLabel(String label) {
        this.label = label;
    }

    /**
    * Return the label for this value, for display in the detail
    * view of the parent node.
    **/
    public String getLabel() {
        return label;
    }

    /**
    * Gets cached information for a table, and creates a new row
    * node (with updated instantiation element) for this table.
    * @param oldRowNode  the row node being updated
    * @return the updated TableRowNode
    **/
    public NdTableRowNode createNewTableRowNodeAndCacheIt(NdTableRowNode oldRowNode) {

       // Rebuilds the row whose uid path matches oldRowNode, records it in cachedInfo and swaps it
       // into rowNodes, all under the project lock. Expects rowNodes to be filled and cachedInfo
       // to be set.
       NdTableRowNode newRowNode = null;
       NdInstantiationList nde = (NdInstantiationList)getInstantantiationElement();

       NdPromProject project = getProject(nde);
       project.acquireLock();
           try {
       NdInstantiationElement[] elements = nde.getElements();
       String uidPath = oldRowNode.getUidPath();

       NdInstantiationElement tmpNde = null;
       int matchNde = 0;
       // Linear search by uid path; the first matching element wins.
       for (int i=0; i<elements.length; i++) {
           if (elements[i].getUidPath().equals(uidPath) ) {
             tmpNde = elements[i];
             matchNde = i;
             break;
           }
       }
       if ( tmpNde != null) {
            try {
                newRowNode = new NdTableRowNodeImpl(tmpNde,columns,this,getInstance());
                cachedInfo.addEntry(newRowNode, tmpNde.getUidPath());
            }
            catch (NdTemplateException exc) {
                throw new NdInstantiationRuntimeException(exc, tmpNde);
            }
            // rowNodes is filled in element order, so the matched index is tried first. The full
            // scan runs only when that slot holds a different row.
            if (rowNodes[matchNde].getUidPath().equals(uidPath) ) {
                rowNodes[matchNde] = newRowNode;
            }
            else {
                for (int i=0; i<rowNodes.length; i++) {
                   if (rowNodes[i].getUidPath().equals(uidPath) ) {
                       rowNodes[i] = newRowNode;
                       break;
                   }
                }
            }
       }
           } finally {
               project.releaseLock();
           }
       return newRowNode;
    }





    /**
    * Return the ith table row node (TableRowNode)
    **/
    public NdInstanceNode getListItemNode(int i) {

       // Rows are built once, on first access, for every element. Later calls reuse the array
       // until it is cleared, as clone does.
       if (rowNodes == null) {
          NdInstantiationList nde = (NdInstantiationList)getInstantantiationElement();

          NdPromProject project = getProject(nde);
          project.acquireLock();
          try {
              NdInstantiationElement[] elements = nde.getElements();
              rowNodes = new NdTableRowNode[elements.length];
              for ( int j = 0; j < elements.length; j++) {
                 // With a cache, an existing node for the same uid path is reused. Without one, a
                 // fresh node is built for each element.
                 if (cachedInfo != null) {
                     RmaEntryRecord rec = cachedInfo.getByName(elements[j].getUidPath());
                     if ( rec != null) {
                         rowNodes[j] = rec.node;
                     }
                     else {
                         try {

                             // create the row node and cache it
                             rowNodes[j] = new NdTableRowNodeImpl(elements[j],columns,this,getInstance());
                             cachedInfo.addEntry(rowNodes[j],elements[j].getUidPath());
                         }
                         catch (NdTemplateException exc) {
                             // Template errors are rethrown unchecked, tagged with the failing
                             // element, because this method declares no checked exceptions.
                             throw new NdInstantiationRuntimeException(exc, elements[j]);
                         }
                     }
                 }
                 else {

                     try {

                         // create the row node
                         rowNodes[j] = new NdTableRowNodeImpl(elements[j],columns,this,getInstance());
                     }
                     catch (NdTemplateException exc) {
                         throw new NdInstantiationRuntimeException(exc, elements[j]);
                     }
                 }
              }
          } finally {
              project.releaseLock();
          }
       }
       return rowNodes[i];
    }



    /**
    * Get the unique table row name of the specified row. If the
    * name is a duplicate, then an index is added to the row name,
    * making it unique.
    * @param row  The row node
    * @return  the unique name of the TableRowNode
    **/
    public String getRowUniqueName(NdTableRowNode row) {
       // Unique names are computed once for all rows. A row that is not in this table yields null.
       if (uniqueRowNames != null) {
          return (String)uniqueRowNames.get(row);
       }
       uniqueRowNames = new Hashtable();
       Hashtable counts = new Hashtable();
       int n = getCount();
       String rowName;
       NdTableRowNode rowNode;
       // Rows are numbered in list order. For example, three rows named "A" become "A", "A 2", "A
       // 3"; the first keeps the bare name.
       for (int i=0; i<n; i++) {
          rowNode = (NdTableRowNode)getListItemNode(i);
          rowName = rowNode.getUnindexedName();
          Integer count = (Integer)counts.get(rowName);
          if (count != null) {
             count = new Integer( count.intValue() + 1 );
             counts.put(rowName, count);
             uniqueRowNames.put(rowNode, rowName + " " + count);
          }
          else {
             counts.put(rowName, new Integer(1));
             uniqueRowNames.put(rowNode, rowName);
          }
       }
       return (String)uniqueRowNames.get(row);
    }


    /**
    * Return the number of columns.
    **/
    public int getColumnCount() {
       return columns.length;
    }


    /**
    * Return the column header text for the specified column
    * @return the column header text
    **/
    public String getColumnHeader(int i) {
       return columns[i].getHeader();
    }


    /**
    * Return the column alignment for the specified column
    * @return the alignment string
    **/
    public String getColumnAlignment(int i) {
       return columns[i].getAlignment();
    }


    /**
    * Return the column width text for the specified column
    * @return the column width text
    **/
    public String getColumnWidth(int i) {
       return columns[i].getWidth();
    }


    /**
     * Return the filter for the specified column
     **/
     public NdFilter[] getFilter(int i) {
        return filters[i];
     }


    /**
     * Return the display name for the specified filter
     **/
     public String[] getDisplayName(int i) {
        return displayNames[i];
     }


    /**
    * Indicates which column the table is sorted by
    * @param sortIndex  index of the sorted column
    **/
    public void setSortIndex(int sortIndex) {
       this.sortIndex = sortIndex;
    }


    /**
    * Returns the index of the column the table is being sorted by
    **/
    public int getSortIndex() {
       return sortIndex;
    }


    /**
    * Indicates if the table should be sorted in ascending order
    * @param sortAscending  true if the table should be sorted in ascending order
    **/
    public void setSortAscending(boolean sortAscending) {
       this.sortAscending = sortAscending;
    }


    /**
    * Set the cached table node information
    **/
    public void setCachedTableNodeInfo(RmaEntryTable cachedInfo) {
           this.cachedInfo = cachedInfo;
    }


    /**
    * Set the cached table node information, and get the corresponding array of
    * TableRowNodes
    **/
    public NdTableRowNode[] getTableRowNodes(RmaEntryTable cachedInfo) {
           setCachedTableNodeInfo(cachedInfo);
           return getTableRowNodes();
    }


    /**
    * return the array of table rows to display
    * @return the array of TableRowNode objects
    **/
    public NdTableRowNode[] getTableRowNodes() {

       NdTableRowNode[] rowNodeArray;

       int i,j;

       // Each call returns a new array: the rows that pass every column filter, then sorted when
       // sortIndex is not -1.
       NdInstantiationElement tableNde = (NdInstantiationElement)getInstantantiationElement();
       NdPromProject project = getProject(tableNde);

       //filter the row nodes
       Vector goodRows = new Vector();
       NdValuedInstance[] values;
       for (i=0; i<getCount(); i++) {

         NdTableRowNodeImpl rowNode =  (NdTableRowNodeImpl)getListItemNode(i);

         //propagate the sort index
         NdTableNodeImpl tableImpl = (NdTableNodeImpl)rowNode.getTable();
         // A row may belong to another table instance, such as a cached or cloned one. Copying the
         // index there makes the row's getSortKeys read this table's sort column.
         tableImpl.setSortIndex(sortIndex);

         boolean filtered = false;
         for (j=0; j<getColumnCount(); j++) {

             NdFilter[] filter = filters[j];
             // filters[j] and the row's valued instances for column j share the same argument
             // indexing, so k addresses both.
             for (int k=0; k<filter.length; k++) {

                 values = rowNode.getValuedInstances(j);
                 // A column with no valued instances cannot exclude the row.
                 if (values == null || values.length==0) {
                     break;
                 }
                 if (values[k]!=null) {
                     try {
                         project.acquireLock();
                         try {
                             // A row is dropped only when the column has a filter, the filter
                             // yields a value for this cell, and the cell fails to match. The
                             // first failure ends the k loop; the check below ends the column
                             // loop.
                             if ( filter[k] !=null && ((NdAbstractFilter)filter[k]).getFilterValue(values[k])!=null
                                  && !((NdAbstractFilter)filter[k]).matches(values[k])) {
                                 filtered = true;
                                 break;
                             }
                         } finally {
                             project.releaseLock();
                         }
                     }
                     catch (Exception se) {
                         //ignored: a failing filter does not remove the row
                     }
                 } //END: if
             }
             if ( filtered ) {
                 break;
             }
         } //END: for j

         if ( !filtered ) {
             goodRows.addElement(rowNode);
         }

       } //END: for i

       rowNodeArray = new NdTableRowNode[goodRows.size()];
       goodRows.copyInto(rowNodeArray);

       // Only the filtered rows are sorted. Descending order is requested from the sorter through
       // reverseOrder.
       if (sortIndex != -1) {
           /** sort the row nodes by the specified index **/
           RowComparator sorter = new RowComparator(rowNodeArray);
           if (!sortAscending) {
               sorter.reverseOrder();
           }
           Object[] sortedNodes = sorter.getSortedItems();
           System.arraycopy(sortedNodes,0,rowNodeArray,0,sortedNodes.length);
       }

       return rowNodeArray;
    }


    /**
    * obtain the PROMProject for an instantiation element
    * @param nde The instantiation element
    * @return the PROM project
    **/
    private static NdPromProject getProject(NdInstantiationElement nde) {
        // The element's instantiation must be an NdPromInstance, otherwise this cast throws
        // ClassCastException.
        NdPromInstance promInstance = (NdPromInstance)nde.getInstantiation();
        return promInstance.getProject();
    }


    /**
    * Inner class used to sort a list of TableRowNodes
    **/
    private static class RowComparator extends NdItemSorter {

        RowComparator(Object[] items) {
           super(items);
        }

        /**
         * Booleans sort false before true. Row nodes compare by their sort keys. Everything else
         * uses NdItemSorter's ordering.
         */
        public int compare(Object obj1, Object obj2) {
           if (obj1 instanceof Boolean && obj2 instanceof Boolean) {
              // false sorts before true
              boolean b1 = ((Boolean)obj1).booleanValue();
              boolean b2 = ((Boolean)obj2).booleanValue();
              if (b1 ^ b2) {
                 return (b1)? 1: -1;
              }
              return 0;     // equal
           }
           else if (obj1 instanceof NdTableRowNode && obj2 instanceof NdTableRowNode) {
             //get from the NdTableRowNode, the NdValuedInstances that correspond to the sort index column and sort on those.
             NdTableRowNodeImpl row1 = (NdTableRowNodeImpl)obj1;
             NdTableRowNodeImpl row2 = (NdTableRowNodeImpl)obj2;

             NdValuedInstance[] val1 = row1.getSortKeys();
             NdValuedInstance[] val2 = row2.getSortKeys();
             int len1 = val1.length;
             int len2 = val2.length;

             // Keys are compared pairwise up to the shorter length. A pair with a null on either
             // side is skipped and counts as equal.
             int len_loop = ( len1 < len2 ? len1 : len2 );

             NdPromProject project = null;

             //get the PROM project
             for ( int k = 0; k < val1.length; k++) {
                 if (val1[k] !=null) {
                     project = getProject(val1[k]);
                     break;
                 }
             }

             for (int i=0; i<len_loop; i++) {
                if (val1[i] !=null && val2[i]!=null) {
                    if (project !=null)
                        project.acquireLock();
                    try {
                        // This is a recursive call, so Boolean values use the rule above and other
                        // objects fall through to NdItemSorter.
                        int rc = compare(val1[i].getJavaObject(), val2[i].getJavaObject());
                        if (rc != 0) {
                            return rc; // unequal
                        }
                        // equal - loop and get more values
                    } finally {
                        if (project !=null)
                            project.releaseLock();
                    }
                }
             }
             // equal up to max value check if any has more values
             if ( len1 < len2 ) {
                return -1;
             } else if ( len1 == len2 ) {
                return 0;
             } else {
                return 1;
             }
           }

           return super.compare(obj1,obj2);
        }
    }



    /**
    * Return a clone of this instance
    **/
    public Object clone() {
        // Column specs are deep-copied, and the filter arrays are new but share the filter
        // objects.
        NdTableNodeImpl cloned = (NdTableNodeImpl)super.clone();
        cloned.columns = new TableColumnSpec[columns.length];

        for (int i=0; i<columns.length; i++) {
            cloned.columns[i] = (TableColumnSpec)columns[i].clone();
        }

        // Clearing these makes the clone rebuild its rows and unique names lazily, against its own
        // columns.
        cloned.rowNodes = null;
        cloned.uniqueRowNames = null;

        copyFilters(this,cloned);

        return cloned;
     }

    /**
    * Copy the filter information (currently used from the 'clone' method)
    **/
    private void copyFilters(NdTableNodeImpl thisNde,NdTableNodeImpl thatNde)
    {
        // Array sizes come from the column arguments, matching the shape the constructor built.
        // The entries are shared, not copied.
        int i,j,nCols,nArgs;
        TableColumnSpec[] thisCols = thisNde.columns;
        nCols = thisCols.length;
        NdFilter[][] filters = new NdFilter[nCols][];
        String[][]   names  = new String [nCols][];

        for (i=0; i < nCols; i++) {

            nArgs = thisCols[i].getArguments().length;
            filters[i] = new NdFilter[nArgs];
            names  [i] = new String [nArgs];

            for (j=0; j < nArgs ; j++) {

                filters[i][j] = thisNde.filters[i][j];
                names  [i][j] = thisNde.displayNames[i][j];
            }
          }

          thatNde.filters = filters;
          thatNde.displayNames = names;
    }

}
