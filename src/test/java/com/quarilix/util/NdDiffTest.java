/*
 * Runs NdLineDiff and DiffTableComparator on small inputs. The line diff yields [text, kind] rows
 * in sequence order. The table comparison reports only rows that differ, each with a type
 * character and its own difference info.
 */
package com.quarilix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class NdDiffTest {

    @Test
    public void lineDiffListsCommonLinesAndDeletionsBeforeAdditions() {
        Object[][] rows = new NdLineDiff(new String[] { "a", "b", "c" }, new String[] { "a", "x", "c", "d" })
            .computeDifferences();
        // Tracing a,b,c against a,x,c,d gives a common, b deleted, x added, c common and d added:
        // five rows, with the deletion placed before the addition at the same spot.
        assertEquals(5, rows.length);
        assertArrayEquals(new Object[] { "a", NdLineDiff.COMMON }, rows[0]);
        assertArrayEquals(new Object[] { "b", NdLineDiff.DELETED }, rows[1]);
        assertArrayEquals(new Object[] { "x", NdLineDiff.ADDED }, rows[2]);
        assertArrayEquals(new Object[] { "c", NdLineDiff.COMMON }, rows[3]);
        assertArrayEquals(new Object[] { "d", NdLineDiff.ADDED }, rows[4]);
        // Identical inputs give no rows at all, not a list of common lines.
        assertEquals(0, new NdLineDiff(new String[] { "a" }, new String[] { "a" }).computeDifferences().length);
    }

    @Test
    public void tableComparisonPairsChangedRowsAndReportsTheRest() {
        Object[][] left = { { "h", "1" }, { "r1", "x" }, { "r2", "y" } };
        Object[][] right = { { "h", "1" }, { "r1", "z" }, { "r2", "y" }, { "r3", "w" } };
        // The h and r2 rows match on both sides and are left out. r1 changed in one cell, and r3
        // exists only on the right.
        NdTableComparator.RowDifference[] rows = new DiffTableComparator(left, right).computeRowDifferences();
        assertEquals(2, rows.length);
        assertEquals('M', rows[0].getType());
        NdTableComparator.CellDifference[] cells = (NdTableComparator.CellDifference[]) rows[0].getDifferenceInfo();
        assertEquals(1, cells.length);
        assertEquals('m', cells[0].getType());
        // The cell info is a pair of the left value and the right value.
        assertArrayEquals(new Object[] { "x", "z" }, (Object[]) cells[0].getDifferenceInfo());
        assertEquals('A', rows[1].getType());
        // The info of an added row is the very row array from the right table.
        assertSame(right[3], rows[1].getDifferenceInfo());
    }
}
