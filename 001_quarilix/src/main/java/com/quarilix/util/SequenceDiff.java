/*
 * Turns the difference rows of NdLineDiff into a script of only the deleted and inserted elements,
 * marked with this class's own DELETE and INSERT markers.
 */
package com.quarilix.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the shortest edit script that turns one sequence into another (elements compared with
 * <code>equals</code>): the elements of the first to delete and of the second to insert, all
 * others being kept.
 */
public class SequenceDiff
{
    /**
     * Made with new String, so each marker is a distinct object that can be told apart by identity
     * with ==, whatever text it holds.
     */
    public static final Object DELETE = new String("delete");
    public static final Object INSERT = new String("insert");

    private final Object[] left;
    private final Object[] right;

    public SequenceDiff(Object[] left, Object[] right)
    {
        this.left = left;
        this.right = right;
    }

    /**
     * Returns the edit script as rows <code>{element, DELETE}</code> (an element of the first
     * sequence) and <code>{element, INSERT}</code> (an element of the second), in sequence
     * order, deletions before insertions at the same place.
     */
    public Object[][] getEditScript()
    {
        Object[][] differences = new NdLineDiff(left, right).computeDifferences();
        List script = new ArrayList();
        for (int i = 0; i < differences.length; i++)
        {
            // Rows are compared to NdLineDiff's markers by identity; rows with any other marker,
            // the kept elements, are left out of the script.
            if (differences[i][1] == NdLineDiff.DELETED)
            {
                script.add(new Object[] { differences[i][0], DELETE });
            }
            else if (differences[i][1] == NdLineDiff.ADDED)
            {
                script.add(new Object[] { differences[i][0], INSERT });
            }
        }
        return (Object[][]) script.toArray(new Object[script.size()][]);
    }
}
