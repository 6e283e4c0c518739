/*
 * Table node that always shows exactly one row. The count is fixed at 1, adding and deleting are
 * refused, and every row request returns the same row node, built on first use from the element,
 * the column specs and the instance. Column metadata is read straight from the spec array given at
 * construction, while filters and display names come back empty and sort calls do nothing. The
 * label is set through a package-private setter. clone deep-copies the specs and drops the cached
 * row.
 */
package com.quarilix.template.introspector;

import com.quarilix.rma.NdRmaInstance;
import com.quarilix.rma.RmaEntryTable;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdTemplateException;

/** 
 * Table node for Table Instantiations with a single, lazily created row node.
 *
 */

public class NdSoleTableNodeImpl extends NdAbstractInstanceNodeImpl 
    implements NdTableNode
{
    /**
     * Column getters index straight into this array, so an index outside 0 to length minus 1
     * throws ArrayIndexOutOfBoundsException.
     */
    private TableColumnSpec[] columns;
    /**
     * Null until getOrCreateTableRowNode first runs, and reset to null in every clone.
     */
    private NdTableRowNode row;
    private String label;

    NdSoleTableNodeImpl(NdInstantiationElement ele, TableColumnSpec[] columns, NdRmaInstance instance) throws NdTemplateException
    {
        super(ele, instance);
        this.columns = columns;
    }
    /** @return 1 */
    public int getCount()
    {
        return 1;
    }

    /** @return false */
    public boolean allowsDuplicates()
    {
        return false;
    }

    /** @return false */
    public boolean canAdd()
    {
        return false;
    }

    /** @return false */
    public boolean canAddCount(int count)
    {
        return false;
    }

    /** @return false */
    public boolean canDelete()
    {
        return false;
    }

    /** @return getOrCreateTableRowNode() */
    public NdInstanceNode getListItemNode(int i)
    {
        // The index is ignored: any i, even a negative one or one past the count of 1, yields the
        // single row.
        return getOrCreateTableRowNode();
    }
    
    /** @return true */
    public boolean isList()
    {
        return true;
    }

    /** @return empty array of Strings */
    public String[] getValueOptions()
    {
        return new String[0];
    }

    /** @return empty array of Strings */
    protected String[] getAllowedInstantiationValues()
    {
        return new String[0];
    }
    void setLabel(String label) {this.label = label;}
    public String getLabel() {return label;}
    public int getColumnCount() {return columns.length;}
    public String getColumnHeader(int index) {return columns[index].getHeader();}
    public String getColumnAlignment(int index) {return columns[index].getAlignment();}
    public String getColumnWidth(int index) {return columns[index].getWidth();}
    public NdFilter[] getFilter(int index) {return new NdFilter[0];}
    public String[] getDisplayName(int index) {return new String[0];}
    /** currently not supported */
    public void setSortIndex(int index) {}
    /** currently not supported */
    public void setSortAscending(boolean ascending) {}

    public NdTableRowNode[] getTableRowNodes()
    {
        // Each call builds a new one-element array, but its element is always the same cached row
        // node.
        NdTableRowNode[] rows = new NdTableRowNode[1];
        rows[0] = getOrCreateTableRowNode();
        return rows;
    }    
    
    private NdTableRowNode getOrCreateTableRowNode()
    {
        // The row is built only on the first successful call and reused afterwards.
        if(row == null)
        {
            NdInstantiationElement ele = (NdInstantiationElement)getInstantantiationElement();
            NdRmaInstance inst = getInstance();
            try
            {
                row  = new NdTableRowNodeImpl(ele, this.columns, this, inst);
            }
            catch(NdTemplateException e)
            {
                // The checked exception is wrapped in an unchecked one because this path declares
                // none; row stays null, so a later call tries again.
                throw new NdInstantiationRuntimeException(e,ele);
            }
        }
        return row;
    }

    public Object clone()
    {
        NdSoleTableNodeImpl nodeClone = (NdSoleTableNodeImpl)super.clone();
        // Each spec is cloned, so the copy's columns are not shared with the original.
        nodeClone.columns = new TableColumnSpec[this.columns.length];
        for (int i=0; i<this.columns.length; i++) {
            nodeClone.columns[i] = (TableColumnSpec) this.columns[i].clone();
        }
        // The cached row was built with this node passed in, so the copy clears it and builds its
        // own on demand.
        nodeClone.row = null;
        return nodeClone;
    }

    /**
     * Returns the table row nodes of this table; the given table is ignored.
     *
     * @param table ignored.
     *
     * @return table row nodes.
     *
     * @see com.quarilix.rma.RmaEntryTable
     */

    public NdTableRowNode[] getTableRowNodes(RmaEntryTable table)
    {
        return getTableRowNodes();
    }

    /**
     * Does nothing for this node.
     *
     * @param table ignored.
     *
     * @see com.quarilix.rma.RmaEntryTable
     */

    public void setCachedTableNodeInfo(RmaEntryTable table) {}
}
