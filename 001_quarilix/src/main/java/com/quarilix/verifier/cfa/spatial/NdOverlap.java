/*
 * Three shared constants rate how far two regions overlap (none, partial, complete), and and()
 * combines two ratings by looking them up in a 3x3 table by level. The result is always the lower
 * of the two, so and(PARTIAL, COMPLETE) reads andTable[1][2], which is PARTIAL.
 */
package com.quarilix.verifier.cfa.spatial;

public class NdOverlap {

    private static final int NO_OVERLAP_INDEX = 0;
    private static final int PARTIAL_INDEX = 1;
    private static final int COMPLETE_INDEX = 2;

    private String label;
    // this numeric representation is needed for 2-dimensional table:
    // andTable[item.level][that.level]
    private int level;

    public static final NdOverlap COMPLETE =
            new NdOverlap(COMPLETE_INDEX, "complete");
    public static final NdOverlap NO_OVERLAP =
            new NdOverlap(NO_OVERLAP_INDEX, "no overlap");
    public static final NdOverlap PARTIAL =
            new NdOverlap(PARTIAL_INDEX, "partial");

    private NdOverlap(int level, String label) {
        this.label = label;
        this.level = level;
    }

    public boolean booleanValue() {
        return (this == COMPLETE);
    }

    /**
     * Declared after the three constants so that static initialization has already built them;
     * placed earlier, the table would hold nulls.
     */
    private static final NdOverlap[][] andTable = {
            { NO_OVERLAP, NO_OVERLAP, NO_OVERLAP },
            { NO_OVERLAP, PARTIAL, PARTIAL },
            { NO_OVERLAP, PARTIAL, COMPLETE }
    };

    public static NdOverlap and(NdOverlap item, NdOverlap that) {
        return andTable[item.level][that.level];
    }

    public String toString() {
        return label;
    }
}
