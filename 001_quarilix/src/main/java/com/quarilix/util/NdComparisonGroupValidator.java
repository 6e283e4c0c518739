/*
 * Collects the values that one item is compared against and checks them as a group. Owners keep
 * the collection in step through add and remove, and validate checks the current contents. Ranges
 * are converted to numbers, sorted by lower bound and checked pairwise. Discrete values are
 * checked for repeated text. Failures carry messages formatted from this class's string resources.
 */
package com.quarilix.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * Checks a group of values that a value is compared against, such as the bins of a score
 * model characteristic: numeric ranges must not overlap, and a discrete value must not be
 * given twice. The owners of the values add them with {@link #add} and take them out with
 * {@link #remove}.
 */
public class NdComparisonGroupValidator
{
    /**
     * Holds the message texts, looked up by the keys "DuplicateValue", "RangesOverlap" and
     * "BoundNotANumber".
     */
    private static final NdStringsLoader strings = new NdStringsLoader(NdComparisonGroupValidator.class);

    /**
     * A value of the group: a range (bounds <code>{lower, upper}</code>, a null bound meaning
     * unbounded, bounds written as numbers) or a discrete value (bounds <code>{value}</code>).
     */
    public interface NdRangeOrDiscreteValue
    {
        String[] getBounds();

        /**
         * Returns the object the value belongs to, such as its bin.
         */
        Object getOwnerObject();
    }

    /**
     * Thrown when the values of the group are not valid.
     */
    public static class NdComparisonGroupValidationException extends Exception
    {
        public NdComparisonGroupValidationException(String message)
        {
            super(message);
        }
    }

    /**
     * Keeps ranges and discrete values together, in the order they were added.
     */
    private final List values = new ArrayList();

    public NdComparisonGroupValidator()
    {
    }

    public void add(NdRangeOrDiscreteValue value)
    {
        values.add(value);
    }

    public void remove(NdRangeOrDiscreteValue value)
    {
        // Removal matches by equals and drops only the first match.
        values.remove(value);
    }

    /**
     * Throws if two ranges overlap (touching at a bound is allowed), a bound is not a number,
     * or a discrete value is given twice.
     */
    public void validate() throws NdComparisonGroupValidationException
    {
        // The call runs for its checks alone, throwing on a bad bound or an overlap; its result is
        // not used.
        getSortedRanges();
        List seen = new ArrayList();
        for (int i = 0; i < values.size(); i++)
        {
            NdRangeOrDiscreteValue value = (NdRangeOrDiscreteValue) values.get(i);
            String[] bounds = value.getBounds();
            // Values whose bounds are null, or have a length other than 1 or 2, are skipped by
            // both checks.
            if (bounds != null && bounds.length == 1)
            {
                // Duplicates are found by exact text, so "1" and "1.0" are not treated as the same
                // value.
                if (seen.contains(bounds[0]))
                {
                    throw new NdComparisonGroupValidationException(strings.format("DuplicateValue", bounds[0]));
                }
                seen.add(bounds[0]);
            }
        }
    }

    /**
     * Returns the ranges of the group ordered by their lower bound (an unbounded one first).
     *
     * @throws NdComparisonGroupValidationException if a bound is not a number or two ranges
     *         overlap
     */
    public Vector getSortedRanges() throws NdComparisonGroupValidationException
    {
        List ranges = new ArrayList();
        final List limits = new ArrayList();
        for (int i = 0; i < values.size(); i++)
        {
            NdRangeOrDiscreteValue value = (NdRangeOrDiscreteValue) values.get(i);
            String[] bounds = value.getBounds();
            // A two-element bounds array marks a range. Discrete values never reach the overlap
            // check.
            if (bounds != null && bounds.length == 2)
            {
                ranges.add(value);
                // A missing or blank bound becomes an infinity, so an open lower bound sorts first
                // and an open upper bound reaches past every number.
                limits.add(new double[] { toNumber(bounds[0], Double.NEGATIVE_INFINITY),
                    toNumber(bounds[1], Double.POSITIVE_INFINITY) });
            }
        }
        // The limits list is parallel to this copy of the original order. The comparator and the
        // check below find a range's numbers through its position here.
        final List unsorted = new ArrayList(ranges);
        Collections.sort(ranges, new Comparator()
        {
            public int compare(Object r1, Object r2)
            {
                return Double.compare(((double[]) limits.get(unsorted.indexOf(r1)))[0],
                    ((double[]) limits.get(unsorted.indexOf(r2)))[0]);
            }
        });
        // Comparing neighbours is enough. With ranges sorted by lower bound, if A overlaps a later
        // C, then A's upper bound is above C's lower bound and so above the lower bound of the
        // range B between them, so A also overlaps B.
        for (int i = 1; i < ranges.size(); i++)
        {
            double[] previous = (double[]) limits.get(unsorted.indexOf(ranges.get(i - 1)));
            double[] current = (double[]) limits.get(unsorted.indexOf(ranges.get(i)));
            // The strict test lets ranges touch: [0, 10] then [10, 20] passes, while [0, 10] then
            // [5, 20] throws.
            if (previous[1] > current[0])
            {
                throw new NdComparisonGroupValidationException(strings.format("RangesOverlap",
                    text(((NdRangeOrDiscreteValue) ranges.get(i - 1)).getBounds()),
                    text(((NdRangeOrDiscreteValue) ranges.get(i)).getBounds())));
            }
        }
        return new Vector(ranges);
    }

    private static double toNumber(String bound, double unbounded) throws NdComparisonGroupValidationException
    {
        if (bound == null || bound.trim().length() == 0)
        {
            return unbounded;
        }
        try
        {
            // The bound is trimmed before parsing, so " 2.5 " is read as 2.5.
            return Double.parseDouble(bound.trim());
        }
        catch (NumberFormatException e)
        {
            throw new NdComparisonGroupValidationException(strings.format("BoundNotANumber", bound));
        }
    }

    private static String text(String[] bounds)
    {
        // A null bound is shown as empty, for example "[, 10]".
        return "[" + (bounds[0] == null ? "" : bounds[0]) + ", " + (bounds[1] == null ? "" : bounds[1]) + "]";
    }
}
