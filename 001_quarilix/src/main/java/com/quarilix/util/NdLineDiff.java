/*
 * Merges two line sequences into one annotated list using a longest-common-subsequence length
 * table. commonLengths fills the table backwards from the ends of both sequences.
 * computeDifferences walks the table from the start: equal heads are emitted as common, and the
 * table decides whether a line of the first or the second sequence is dropped next.
 * NdTableComparator reuses commonLengths on its own row wrappers, so the table layout is shared.
 * Line equality goes through NdBaseObject.areEqual throughout.
 */
package com.quarilix.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Compares two sequences of lines (any objects compared with <code>equals</code>) by their
 * longest common subsequence.
 */
public class NdLineDiff
{
    /** Marks a line that both sequences hold. */
    public static final Object COMMON = new String("common");
    /** Marks a line that only the second sequence holds. */
    public static final Object ADDED = new String("added");
    /** Marks a line that only the first sequence holds. */
    public static final Object DELETED = new String("deleted");

    private final Object[] lines1;
    private final Object[] lines2;

    public NdLineDiff(Object[] lines1, Object[] lines2)
    {
        this.lines1 = lines1;
        this.lines2 = lines2;
    }

    /**
     * Returns the merged sequence as rows <code>{line, marker}</code>: common lines once (the
     * first sequence's object), and at each change the deleted lines before the added ones.
     * Returns an empty array when the sequences are equal.
     */
    public Object[][] computeDifferences()
    {
        // The table has one extra row and column, so common[i + 1][j] and common[i][j + 1] stay in
        // bounds at the ends of both sequences.
        int[][] common = commonLengths(lines1, lines2);
        List rows = new ArrayList();
        // Stays false only when every row was common, which is what lets the method return an
        // empty array for equal input.
        boolean changed = false;
        int i = 0;
        int j = 0;
        while (i < lines1.length || j < lines2.length)
        {
            // Equal heads are taken as common before the table is consulted; a matching pair of
            // heads can always start a longest common subsequence, so this keeps the length.
            if (i < lines1.length && j < lines2.length && NdBaseObject.areEqual(lines1[i], lines2[j]))
            {
                rows.add(new Object[] { lines1[i++], COMMON });
                j++;
                continue;
            }
            changed = true;
            // deletions of this change first, then its additions
            while (i < lines1.length && (j >= lines2.length || common[i + 1][j] >= common[i][j + 1])
                && !(j < lines2.length && NdBaseObject.areEqual(lines1[i], lines2[j])))
            {
                // Deletes while dropping a line of the first sequence loses no common length (ties
                // favour deletion) and the heads still differ; e.g. for {a,b} against {b}, at i=0,
                // j=0 common[1][0]=1 >= common[0][1]=0, so a is deleted and b then matches as
                // common.
                rows.add(new Object[] { lines1[i++], DELETED });
            }
            // The strict > here complements the >= above, so with unequal heads exactly one of the
            // two loops runs and the walk always advances.
            while (j < lines2.length && (i >= lines1.length || common[i][j + 1] > common[i + 1][j])
                && !(i < lines1.length && NdBaseObject.areEqual(lines1[i], lines2[j])))
            {
                rows.add(new Object[] { lines2[j++], ADDED });
            }
        }
        // Equal sequences give an empty array rather than a list of all-common rows, so callers
        // can test for length zero.
        return changed ? (Object[][]) rows.toArray(new Object[rows.size()][]) : new Object[0][];
    }

    /**
     * Returns the table whose cell [i][j] is the length of the longest common subsequence of
     * the sequences from positions i and j on.
     */
    static int[][] commonLengths(Object[] a, Object[] b)
    {
        // Row a.length and column b.length stay zero and serve as the base case of empty suffixes.
        int[][] lengths = new int[a.length + 1][b.length + 1];
        for (int i = a.length - 1; i >= 0; i--)
        {
            for (int j = b.length - 1; j >= 0; j--)
            {
                // LCS recurrence on suffixes: a match extends the diagonal, otherwise the better
                // of skipping a[i] or b[j] wins; e.g. a={x,y}, b={y} gives lengths[0][0]=1.
                lengths[i][j] = NdBaseObject.areEqual(a[i], b[j])
                    ? lengths[i + 1][j + 1] + 1 : Math.max(lengths[i + 1][j], lengths[i][j + 1]);
            }
        }
        return lengths;
    }
}
