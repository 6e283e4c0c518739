/*
 * Supplies the cell test for the table comparison of its NdTableComparator base: two cells match
 * when both are null or the first equals the second.
 */
package com.quarilix.util;

/**
 * Compares two tables whose cells are compared with <code>equals</code>.
 */
public class DiffTableComparator extends NdTableComparator
{
    public DiffTableComparator(Object[][] table1, Object[][] table2)
    {
        super(table1, table2);
    }

    protected boolean cellsEqual(Object cell1, Object cell2)
    {
        return NdBaseObject.areEqual(cell1, cell2);
    }
}
