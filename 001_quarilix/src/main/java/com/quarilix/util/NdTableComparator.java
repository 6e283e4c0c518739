/*
 * Diffs two tables by wrapping each row in a Row whose equality compares cells through the
 * subclass's cellsEqual, then running NdLineDiff.commonLengths on the wrapped rows.
 * computeRowDifferences walks the LCS table and collects the deleted and added rows of each
 * change. Whenever equal rows meet, and at the end, flush turns the pending rows into results. It
 * pairs them in order as modified rows and compares their cells position by position; the unpaired
 * rest becomes deleted or added rows.
 */
package com.quarilix.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Compares two tables (arrays of rows of cells) row by row. Rows that are equal in both tables
 * are matched by their longest common subsequence; between two matched rows, the rows left
 * over on both sides are paired in order as modified rows, and the rest are added or deleted.
 * How two cells compare is up to the subclass.
 */
public abstract class NdTableComparator
{
    /**
     * A row of the result: <code>'A'</code> (added; the info is the row's cells,
     * <code>Object[]</code>), <code>'D'</code> (deleted; likewise) or <code>'M'</code>
     * (modified; the info is a <code>CellDifference[]</code>).
     */
    public static class RowDifference
    {
        private final char type;
        private final Object differenceInfo;

        RowDifference(char type, Object differenceInfo)
        {
            this.type = type;
            this.differenceInfo = differenceInfo;
        }

        public char getType()
        {
            return type;
        }

        public Object getDifferenceInfo()
        {
            return differenceInfo;
        }
    }

    /**
     * A cell of a modified row: <code>'a'</code> (added; the info is the cell),
     * <code>'d'</code> (deleted; likewise) or <code>'m'</code> (changed; the info is the pair
     * <code>{left, right}</code>).
     */
    public static class CellDifference
    {
        private final char type;
        private final Object differenceInfo;

        CellDifference(char type, Object differenceInfo)
        {
            this.type = type;
            this.differenceInfo = differenceInfo;
        }

        public char getType()
        {
            return type;
        }

        public Object getDifferenceInfo()
        {
            return differenceInfo;
        }
    }

    private final Object[][] table1;
    private final Object[][] table2;

    protected NdTableComparator(Object[][] table1, Object[][] table2)
    {
        this.table1 = table1;
        this.table2 = table2;
    }

    /**
     * Tells whether two cells are the same.
     */
    protected abstract boolean cellsEqual(Object cell1, Object cell2);

    /**
     * Returns the differences between the tables in row order; none if they are equal.
     */
    public RowDifference[] computeRowDifferences()
    {
        Row[] rows1 = wrap(table1);
        Row[] rows2 = wrap(table2);
        // The LCS table decides which side to drop next, and the walk follows it as NdLineDiff
        // does, with ties favouring deletion.
        int[][] common = NdLineDiff.commonLengths(rows1, rows2);
        List result = new ArrayList();
        // deleted and added hold the rows of the current change between two matched rows until
        // flush empties them.
        List deleted = new ArrayList();
        List added = new ArrayList();
        int i = 0;
        int j = 0;
        while (i < rows1.length || j < rows2.length)
        {
            if (i < rows1.length && j < rows2.length && rows1[i].equals(rows2[j]))
            {
                // A match closes the pending change, so its rows are paired before the walk moves
                // past the common row, which itself produces no result.
                flush(deleted, added, result);
                i++;
                j++;
            }
            else if (j >= rows2.length || (i < rows1.length && common[i + 1][j] >= common[i][j + 1]))
            {
                // Deletes when the second table is used up or when skipping this row keeps at
                // least as much common length; ties go to deletion.
                deleted.add(rows1[i++]);
            }
            else
            {
                // Otherwise the row of the second table is added.
                added.add(rows2[j++]);
            }
        }
        // Flushes the change that runs to the end of both tables.
        flush(deleted, added, result);
        return (RowDifference[]) result.toArray(new RowDifference[result.size()]);
    }

    private void flush(List deleted, List added, List result)
    {
        // e.g. 3 deleted and 1 added give one M for the first pair, then D for the second and
        // third deleted rows.
        int paired = Math.min(deleted.size(), added.size());
        for (int k = 0; k < paired; k++)
        {
            result.add(new RowDifference('M', compareCells(((Row) deleted.get(k)).cells, ((Row) added.get(k)).cells)));
        }
        for (int k = paired; k < deleted.size(); k++)
        {
            result.add(new RowDifference('D', ((Row) deleted.get(k)).cells));
        }
        for (int k = paired; k < added.size(); k++)
        {
            result.add(new RowDifference('A', ((Row) added.get(k)).cells));
        }
        // Cleared here so the same lists can collect the next change.
        deleted.clear();
        added.clear();
    }

    private CellDifference[] compareCells(Object[] cells1, Object[] cells2)
    {
        List result = new ArrayList();
        // Rows of different length are compared over the longer one, and cells past the shorter
        // row count as added or deleted; e.g. {a,b,c} against {a,x} gives m {b,x} and d c.
        int count = Math.max(cells1.length, cells2.length);
        for (int k = 0; k < count; k++)
        {
            if (k >= cells2.length)
            {
                result.add(new CellDifference('d', cells1[k]));
            }
            else if (k >= cells1.length)
            {
                result.add(new CellDifference('a', cells2[k]));
            }
            else if (!cellsEqual(cells1[k], cells2[k]))
            {
                result.add(new CellDifference('m', new Object[] { cells1[k], cells2[k] }));
            }
        }
        return (CellDifference[]) result.toArray(new CellDifference[result.size()]);
    }

    private Row[] wrap(Object[][] table)
    {
        Row[] rows = new Row[table.length];
        for (int k = 0; k < table.length; k++)
        {
            rows[k] = new Row(table[k]);
        }
        return rows;
    }

    /**
     * Two rows are equal only with equal lengths and cellsEqual true at every position.
     */
    private final class Row
    {
        final Object[] cells;

        Row(Object[] cells)
        {
            this.cells = cells;
        }

        public boolean equals(Object other)
        {
            if (!(other instanceof Row) || ((Row) other).cells.length != cells.length)
            {
                return false;
            }
            for (int k = 0; k < cells.length; k++)
            {
                if (!cellsEqual(cells[k], ((Row) other).cells[k]))
                {
                    return false;
                }
            }
            return true;
        }

        public int hashCode()
        {
            // A hash of the length alone stays consistent with equals whatever cellsEqual decides.
            return cells.length;
        }
    }
}
