/*
 * Stores objects in a grid whose row count is fixed and whose column count changes through
 * insertColumns and removeColumns, which rebuild every row. get and set reject columns outside the
 * current count.
 */
package com.quarilix.util;

/**
 * A two-dimensional array of objects whose columns can be inserted and removed. New cells hold
 * null.
 */
public class ResizableArray
{
    private int rowCount;
    private int columnCount;
    /**
     * Every row array always has exactly columnCount cells; the column methods rebuild all rows to
     * keep this true.
     */
    private Object[][] cells;

    public ResizableArray(int rowCount, int columnCount)
    {
        this.rowCount = rowCount;
        this.columnCount = columnCount;
        this.cells = new Object[rowCount][columnCount];
    }

    public int getRowCount()
    {
        return rowCount;
    }

    public int getColumnCount()
    {
        return columnCount;
    }

    public Object get(int row, int column)
    {
        return cells[row][checkColumn(column)];
    }

    public void set(int row, int column, Object value)
    {
        cells[row][checkColumn(column)] = value;
    }

    public Object getValueAt(int row, int column)
    {
        return get(row, column);
    }

    public void setValueAt(int row, int column, Object value)
    {
        set(row, column, value);
    }

    /**
     * Inserts <code>count</code> empty columns before the column at <code>index</code>
     * (at the end when <code>index</code> is the column count).
     */
    public void insertColumns(int index, int count)
    {
        // An index equal to the column count appends at the end; a count of zero copies each row
        // unchanged.
        if (index < 0 || index > columnCount || count < 0)
        {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        for (int r = 0; r < rowCount; r++)
        {
            Object[] row = new Object[columnCount + count];
            System.arraycopy(cells[r], 0, row, 0, index);
            // Example: row a,b,c with index 1 and count 2 becomes a,null,null,b,c; the cells from
            // index on move right by count.
            System.arraycopy(cells[r], index, row, index + count, columnCount - index);
            cells[r] = row;
        }
        columnCount += count;
    }

    /**
     * Removes <code>count</code> columns from the column at <code>index</code> on.
     */
    public void removeColumns(int index, int count)
    {
        if (index < 0 || count < 0 || index + count > columnCount)
        {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        for (int r = 0; r < rowCount; r++)
        {
            Object[] row = new Object[columnCount - count];
            System.arraycopy(cells[r], 0, row, 0, index);
            // Example: row a,b,c,d with index 1 and count 2 becomes a,d; the cells after the
            // removed block move left to index.
            System.arraycopy(cells[r], index + count, row, index, columnCount - index - count);
            cells[r] = row;
        }
        columnCount -= count;
    }

    private int checkColumn(int column)
    {
        // The row index is not checked here; a row out of range fails in the array access itself.
        if (column < 0 || column >= columnCount)
        {
            throw new ArrayIndexOutOfBoundsException(column);
        }
        return column;
    }
}
