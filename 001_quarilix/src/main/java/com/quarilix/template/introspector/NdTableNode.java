/*
 * Table view of a list node. Column metadata is read by column index, sorting is set through two
 * setters, and row nodes come back as an array, either directly or for a given RmaEntryTable.
 */
package com.quarilix.template.introspector;

import com.quarilix.rma.RmaEntryTable;

/** 
 * Table node extension of NdAbstractInstanceListNode.
 *
 */
public interface NdTableNode
extends NdAbstractInstanceListNode
{
    public String getLabel();
    public int getColumnCount();
    public String getColumnHeader(int index);
    public String getColumnAlignment(int index);
    public String getColumnWidth(int index);
    public NdFilter[] getFilter(int index);
    public String[] getDisplayName(int index);
    public void setSortIndex(int index);
    public void setSortAscending(boolean ascending);
    public NdTableRowNode[] getTableRowNodes();
    /**
     * Implementations may ignore the table; the single-row table returns its usual rows.
     */
    public NdTableRowNode[] getTableRowNodes(RmaEntryTable table);
    public void setCachedTableNodeInfo(RmaEntryTable table);
}
