/*
 * Models a convex polyhedron over an NdBasis in double description: an integer constraint matrix
 * (column 0 separates equations from inequalities, then one coefficient per variable, then the
 * constant) paired with a generator matrix whose first rows are lines. Constraints become
 * generators through the Chernikova step in makeDual, which also keeps a bit matrix recording
 * which generator fails to saturate which constraint. minimize then uses those counts to drop
 * redundant rows and returns a fresh polyhedron marked immutable, and paramToPolyhedron runs the
 * same pair from generators back to constraints. addConstraints, intersect, transpose and
 * addHalfSpace assemble a new constraint matrix and rebuild through makePolyhedron, while
 * addConstraintRow reuses the current generators; implicit and parametric matrices come from one
 * shared factory.
 */
package com.quarilix.verifier.cfa.spatial.polyhedra;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.cfa.spatial.NdBasis;
import com.quarilix.verifier.cfa.spatial.NdBasisImpl;
import com.quarilix.verifier.cfa.spatial.NdConvexShape;
import com.quarilix.verifier.cfa.spatial.NdShape;
import com.quarilix.verifier.cfa.spatial.NdShapeException;
import com.quarilix.verifier.cfa.spatial.NdShapeVisitor;
import com.quarilix.verifier.predicate.NdConstantReal;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.util.NdVerifierLog;

/**
 * Both constructors are non-public; outside code obtains instances from the static makers or from
 * operations on an existing polyhedron.
 */
public class NdPolyhedron implements NdConvexShape {

    /**
     * Trace channel checked in paramToPolyhedron.
     */
    static public final String POLYHEDRON = "Polyhedron";
    /**
     * Trace channel for the matrix dumps in makeDual.
     */
    static public final String MAKE_DUAL = "ChernikovaNV";
    /**
     * Trace channel for the matrix dumps in minimize.
     */
    static public final String MINIMIZE = "Minimize";
    /**
     * Saturation matrices pack 32 constraints per int word: constraint r lives in word r / 32 at
     * bit MSB >>> (r % 32), so r = 33 falls in word 1 at bit 0x40000000.
     */
    static public final int WORD_SIZE = 32;
    /**
     * The top bit of an int, which makes the value negative, so every walk over bits shifts with
     * >>> to keep sign extension from refilling the word.
     */
    static public final int MSB = 1 << 31;
    /**
     * Shared source of the implicit and parametric matrices used throughout the class.
     */
    private static final NdPolyhedraFactory factory = NdPolyhedraFactory.getInstance();
    /**
     * implicit._revision holds the number of equation rows and generators.kind the number of lines.
     */
    private NdImplicitDef implicit;
    /**
     * Generator rows, lines first and rays after them; the line count is compared with
     * getDimension to detect the universe.
     */
    private NdParametricDef generators;
    /**
     * Names the variables behind the coefficient columns; transpose and projection match columns
     * to variables through it by name.
     */
    private NdBasis basis;
    /**
     * Filled on the first hashCode call from implicit alone and not recomputed afterwards, so it
     * reflects the constraints as they stood at that call.
     */
    private int cachedHash;
    private boolean hashComputed;
    /**
     * Set by setImmutable and never cleared; within this class it is read only by isImmutable.
     */
    private boolean immutable;

    /**
     * Allocates both matrices through the factory with sizes derived from the basis dimension;
     * callers then fill the rows and set the equation and line counters themselves.
     */
    private NdPolyhedron(NdBasis basis, int rowsCnt, int raysCnt) {
        super();
        NdBaseObject.advAssertNonNull(basis);
        this.basis = basis;
        implicit = factory.getImplicitDef(rowsCnt, basis.getDimension() + 1);
        generators = factory.getParametricDef(raysCnt, basis.getDimension());
        hashComputed = false;
        immutable = false;
    }

    /**
     * Leaves implicit and generators unset; in this class it serves as the receiver of minimize,
     * which reads only basis and builds its result with the other constructor.
     */
    NdPolyhedron(NdBasis basis) {
        NdBaseObject.advAssertNonNull(basis);
        this.basis = basis;
        hashComputed = false;
        immutable = false;
    }

    public void setImmutable() {
        immutable = true;
    }

    public boolean isImmutable() {
        return immutable;
    }

    public Object accept(NdShapeVisitor visitor, Object param) throws NdShapeException {
        return visitor.visit(this, param);
    }

    /**
     * Both the empty and the universe cases yield no elements, and these guards run before
     * implicit is consulted.
     */
    public NdShape[] getElements() {
        if(isEmptySet()) {
            return NO_ELEMENTS;
        }
        else if(isUniversum()) {
            return NO_ELEMENTS;
        }
        return implicit.getElements(basis);
    }

    /**
     * The clone gets the same basis and row capacities, then takes the rows plus the equation and
     * line counters; it starts mutable and with no cached hash.
     */
    public NdConvexShape cloneMe() {
        NdPolyhedron cloned = new NdPolyhedron(basis, implicit.getNumRows(), generators.getNumRows());
        try {
            cloned.implicit.copyMatrix(implicit, implicit._numRows);
            // The equation and line counters are carried over separately from the copied rows.
            cloned.implicit._revision = implicit._revision;
            cloned.generators.copyMatrix(generators, generators._numRows);
            cloned.generators.kind = generators.kind;
        }
        catch(NdIncompatibleDimensionException E) {
        }

        return cloned;
    }

    /**
     * Constant false for every polyhedron.
     */
    public boolean isDegenerate() {
        return false;
    }

    /**
     * Checks whether the constraint at cidx, over integer variables only, has exactly two
     * matching (or opposite) inequalities in this polyhedron that bound a single variable
     * within the precision range.
     */
    public boolean isDegeneratedInteger(NdImplicitDef implicit, int cidx) {
        boolean degenerated = false;
        // Tolerance for the constant terms: ten times the linear precision multiplier of the
        // basis.
        int precMult = 10 * basis.getLinearPrecisionMultiplier();
        // Rows are laid out as [type, c1..c(dim), constant], so dim counts the variable columns
        // and dim + 1 is the constant column.
        int dim = implicit.getDimension() - 1;
        // The reference row comes from the argument matrix, which shadows the field; the scan
        // below reads this polyhedron's own constraints through this.implicit.
        long[] constr = implicit.getConstraint(cidx);
        boolean isInt = true;
        int firstVar = 0;
        // Any nonzero coefficient on a real-typed variable rules out the check. firstVar keeps the
        // 1-based column of the first nonzero coefficient, so coefficients (0, 3, -3) give 2; it
        // stays 0 when all are zero.
        for(int i = 0; i < dim; ++i) {
            if(constr[i + 1] != 0 && basis.getVariable(i).getType() == NdConstantReal.realType) {
                isInt = false;
                break;
            }
            if(firstVar == 0 && constr[i + 1] != 0) {
                firstVar = i + 1;
            }
        }

        if(isInt) {
            // Only inequality rows take part in the comparison; equation rows are skipped.
            int num = this.implicit.getNumRows();
            long[][] deg = new long[2][];
            int cnt = 0;
            for(int i = 0; i < num; ++i) {
                if(!this.implicit.isInequality(i)) continue;

                long[] other = this.implicit.getConstraint(i);
                boolean same = true;
                // opposite sign on the first variable means the rows must be negations of each other
                if(other[firstVar] != constr[firstVar] && Math.abs(other[firstVar]) == Math.abs(constr[firstVar])) {
                    for(int j = 1; j <= dim; ++j) {
                        if(-other[j] != constr[j]) {
                            same = false;
                            break;
                        }
                    }
                }
                else {
                    for(int j = 1; j <= dim; ++j) {
                        if(other[j] != constr[j]) {
                            same = false;
                            break;
                        }
                    }
                }

                // deg holds at most two matches; on the second match the method returns whatever
                // the tests below decide, so later rows are never examined.
                if(same) {
                    deg[cnt++] = other;
                    if(cnt == 2) {
                        // Both constants must be non-integral at scale precMult before the pair
                        // can count as a degenerate integer bound.
                        if(NdImplicitDef.isNonIntegralScaled(deg[0][dim + 1], precMult) &&
                           NdImplicitDef.isNonIntegralScaled(deg[1][dim + 1], precMult)) {
                            // Only a row with exactly one nonzero coefficient, a bound on a single
                            // variable, qualifies.
                            int oncnt = 0;
                            for(int j = 1; j <= dim; ++j) {
                                if(deg[0][j] != 0) {
                                    ++oncnt;
                                }
                            }
                            if(oncnt == 1) {
                                long diff;
                                // Rows differing on firstVar are negations of each other, so their
                                // constants are compared by sum; matching rows are compared by
                                // difference. With precMult 10, constants 25 and -24 on opposite
                                // rows give |25 + (-24)| = 1, which is within range.
                                if(deg[0][firstVar] != deg[1][firstVar]) {
                                    diff = Math.abs(deg[0][dim + 1] + deg[1][dim + 1]);
                                }
                                else {
                                    diff = Math.abs(deg[0][dim + 1] - deg[1][dim + 1]);
                                }
                                if(diff <= precMult) {
                                    degenerated = true;
                                }
                                return degenerated;
                            }
                        }
                        return degenerated;
                    }
                }
            }
        }
        return degenerated;
    }

    /**
     * Partition the rows from start to end into rows with a zero first element
     * (moved to the front), non-negative rows and negative rows (moved to the end).
     * Rows with a non-zero first element get the msb bit set in their saturation row.
     */
    private static void partitionRows(
                 NdIntegerMatrix mat,
                 NdSatMatrix sat,
                 int start,
                 int end,
                 int[] eqBound,
                 int[] supBound,
                 int msb,
                 int index) {
        // Three cursors split [start, end): [start, eqTop) holds rows with zero in column 0,
        // [eqTop, itod) positive rows and [supUp, end) negative rows. A negative row is swapped to
        // supUp and the row arriving at itod is examined on the next pass, which is why itod does
        // not advance then.
        int itod = start;
        int eqTop = start;
        int supUp = end;
        while(supUp > itod) {
            // Saturation rows are swapped together with the matrix rows so each generator keeps
            // its own bits.
            if(mat.elements[itod][0] == 0) {
                mat.swapRows(eqTop, itod);
                sat.swapRows(eqTop, itod);
                eqTop++;
                itod++;
            }
            else {
                // A nonzero product means the row does not saturate the constraint, so its bit is
                // set.
                sat.rows[itod][index] |= msb;
                if(mat.elements[itod][0] < 0) {
                    --supUp;
                    mat.swapRows(supUp, itod);
                    sat.swapRows(supUp, itod);
                }
                else {
                    itod++;
                }
            }
        }
        // Results come back through one-element arrays. Column 0 values [3, 0, -2, 5] on rows 0..3
        // end up ordered [0, 3, 5, -2], giving eqBound 1 and supBound 3.
        supBound[0] = itod;
        eqBound[0] = eqTop;
    }

    /**
     * Chernikova step: adds the constraints of mat starting at row to the dual
     * (generator) matrix, updating the saturation matrix.
     */
    private static void makeDual(
                 NdIntegerMatrix mat,
                 NdIntegerMatrix dual,
                 NdSatMatrix sat,
                 int boundc,
                 int row,
                 boolean inequality) throws NdPolyhedraException {
        // Trace blocks only format the matrices and leave them unchanged; the same holds for every
        // block guarded by isTraceEnabled below.
        if(NdVerifierLog.isTraceEnabled(MAKE_DUAL)) {
            StringBuilder msg = new StringBuilder("[_makeDual Input]\n");
            msg.append("Dual = ").append(dual);
            NdVerifierLog.trace(MAKE_DUAL, msg.toString());
            msg.setLength(0);
            msg.append("\nImplicit = ").append(mat);
            NdVerifierLog.trace(MAKE_DUAL, msg.toString());
            msg.setLength(0);
            msg.append("\nSat = ").append(sat);
            NdVerifierLog.trace(MAKE_DUAL, msg.toString());
        }
        int c1, c2, c3, c4;
        // Index of the last column; scalar products run over columns 1..homog_mask, leaving column
        // 0 free as scratch.
        int homog_mask = mat.getNumCols() - 1;
        // Words per saturation row, fixed for the whole call.
        int sat_index = sat.numCols;
        long[] c8;
        long[] c9;
        int length = mat.getNumRows();
        // Word and bit of the first constraint to add: row 37 gives word 1 and bit 0x80000000 >>>
        // 5 = 0x04000000.
        int index = row / WORD_SIZE;
        int msb = MSB >>> (row % WORD_SIZE);
        // Constraints are added one at a time from row onward, each one applied to the generators
        // the previous ones produced.
        for(int r = row; r < length; ++r) {
            // idx is the first ray that does not saturate the current constraint
            int idx = dual.getNumRows();
            for(int i1 = 0 ; i1 < dual.getNumRows() ; ++ i1) {
                c8 = dual.elements[i1];
                c9 = mat.elements[r];
                // Column 0 of each generator is overwritten with its scalar product against
                // constraint r; every later test in this iteration reads that value and its sign.
                c8[0] = 0;
                for(int c10 = 1; c10 <= homog_mask; ++c10)
                    c8[0] += c8[c10] * c9[c10];
                if(c8[0] != 0 && i1 < idx) {
                    idx = i1;
                }
            }
            if(NdVerifierLog.isTraceEnabled(MAKE_DUAL)) {
                StringBuilder msg = new StringBuilder("[_makeDual: A]\n");
                msg.append("Dual = ").append(dual);
                NdVerifierLog.trace(MAKE_DUAL, msg.toString());
                msg.setLength(0);
                msg.append("\nImplicit = ").append(mat);
                NdVerifierLog.trace(MAKE_DUAL, msg.toString());
                msg.setLength(0);
                msg.append("\nSat = ").append(sat);
                NdVerifierLog.trace(MAKE_DUAL, msg.toString());
            }
            /**
             * One of the lines does not saturate the current constraint:
             * use it to eliminate the constraint from all other generators.
             */
            if(idx < boundc) {
                // Rows below boundc are lines; the pivot line is moved to the last line slot and
                // boundc shrinks, taking it out of the line block.
                if(--boundc != idx) {
                    dual.swapRows(idx, boundc);
                }
                if(NdVerifierLog.isTraceEnabled(MAKE_DUAL)) {
                    StringBuilder msg = new StringBuilder();
                    for(c1 = 0; c1 <= homog_mask; ++c1) {
                        msg.append(dual.elements[idx][c1]).append(" ");
                    }
                    NdVerifierLog.trace(MAKE_DUAL, msg.toString());
                    msg.setLength(0);
                    for(c1 = 0; c1 <= homog_mask; ++c1) {
                        msg.append(dual.elements[boundc][c1]).append(" ");
                    }
                    NdVerifierLog.trace(MAKE_DUAL, msg.toString());
                }
                // Every other line with a nonzero product is combined with the pivot by
                // NdIntegerVector.eliminate at position 0, the scratch product column.
                for(c1 = 0; c1 < boundc; ++c1) {
                    if(dual.elements[c1][0] == 0) {
                        continue;
                    }
                    NdIntegerVector.eliminate(dual.elements[c1],
                                                 dual.elements[boundc],
                                                 dual.elements[c1],
                                                 0,
                                                 homog_mask);
                }
                // Negating the whole pivot row, column 0 included, leaves it with a positive
                // product.
                if(dual.elements[boundc][0] < 0) {
                    long[] code = dual.elements[boundc];
                    for(c1 = 0; c1 < (homog_mask + 1); ++c1) {
                        code[c1] = -code[c1];
                    }
                }
                if(NdVerifierLog.isTraceEnabled(MAKE_DUAL)) {
                    StringBuilder msg = new StringBuilder("[_makeDual: B]\n");
                    msg.append("Dual = ").append(dual);
                    NdVerifierLog.trace(MAKE_DUAL, msg.toString());
                    msg.setLength(0);
                    msg.append("\nImplicit = ").append(mat);
                    NdVerifierLog.trace(MAKE_DUAL, msg.toString());
                    msg.setLength(0);
                    msg.append("\nSat = ").append(sat);
                    NdVerifierLog.trace(MAKE_DUAL, msg.toString());
                }
                int end = dual.getNumRows();
                // The rays after the pivot get the same elimination.
                for(c1 = boundc + 1; c1 < end; ++c1) {
                    if(dual.elements[c1][0] == 0)
                        continue;
                    NdIntegerVector.eliminate(dual.elements[c1],
                                                 dual.elements[boundc],
                                                 dual.elements[c1],
                                                 0,
                                                 homog_mask);
                }
                /**
                 * For an inequality the line becomes a ray saturating only the
                 * current constraint; for an equality it is dropped.
                 */
                if(mat.elements[r][0] != 0) {
                    for(c2 = 0; c2 < sat_index; ++c2) {
                        sat.rows[boundc][c2] = 0;
                    }
                    // A set bit marks a constraint the generator does not saturate, as
                    // computeSaturation and partitionRows set it; the kept pivot therefore misses
                    // only r among the constraints processed so far.
                    sat.rows[boundc][index] |= msb;
                }
                else {
                    // For an equation the last row is copied over the pivot and the row count
                    // drops by one, removing the pivot.
                    c1 = dual.getNumRows() - 1;
                    dual.setNumRows(c1);
                    NdIntegerVector.copyLongs(dual.elements[c1],
                                                   dual.elements[boundc],
                                                   homog_mask + 1);
                    NdIntegerVector.copyInts(sat.rows[c1],
                                                sat.rows[boundc],
                                                sat_index);
                }
                if(NdVerifierLog.isTraceEnabled(MAKE_DUAL)) {
                    StringBuilder msg = new StringBuilder("[_makeDual: C]\n");
                    msg.append("Dual = ").append(dual);
                    NdVerifierLog.trace(MAKE_DUAL, msg.toString());
                    msg.setLength(0);
                    msg.append("\nImplicit = ").append(mat);
                    NdVerifierLog.trace(MAKE_DUAL, msg.toString());
                    msg.setLength(0);
                    msg.append("\nSat = ").append(sat);
                    NdVerifierLog.trace(MAKE_DUAL, msg.toString());
                }
            }
            else {
                // With no line off the constraint, the rays from boundc on are split by the sign
                // of their product into zero, positive and negative groups.
                int[] supBound = { 0 };
                int[] eqBound = { 0 };
                partitionRows(
                             dual,
                             sat,
                             boundc,
                             dual.getNumRows(),
                             eqBound,
                             supBound,
                             msb,
                             index);
                if(NdVerifierLog.isTraceEnabled(MAKE_DUAL)) {
                    StringBuilder msg = new StringBuilder("[_makeDual: D]\n");
                    msg.append("Dual = ").append(dual);
                    NdVerifierLog.trace(MAKE_DUAL, msg.toString());
                    msg.setLength(0);
                    msg.append("\nImplicit = ").append(mat);
                    NdVerifierLog.trace(MAKE_DUAL, msg.toString());
                    msg.setLength(0);
                    msg.append("\nSat = ").append(sat);
                    NdVerifierLog.trace(MAKE_DUAL, msg.toString());
                }
                int end = dual.getNumRows();
                /** Combine each ray on the positive side with each ray on the negative side. */
                for(c1 = eqBound[0]; c1 < supBound[0]; ++c1) {
                    for(c4 = supBound[0]; c4 < end; ++c4) {
                        int nonZero = 0;
                        // Each positive-negative pair may yield a new ray on the constraint. ms is
                        // the union of the pair's unsaturated sets, and nonZero counts the earlier
                        // constraints both rays saturate: words before index count all 32 bits,
                        // while in word index only the bits above msb count, covering the
                        // constraints already processed.
                        int[] ms = new int[sat_index];
                        for(c2 = 0; c2 < index; ++c2) {
                            ms[c2] = sat.rows[c1][c2]
                                     | sat.rows[c4][c2];
                            for(c3 = MSB; c3 != 0; c3 >>>= 1) {
                                if((ms[c2] & c3) == 0) {
                                    nonZero++;
                                }
                            }
                        }
                        ms[index] = (sat.rows[c1][index]
                                             | sat.rows[c4][index]);
                        for(c3 = MSB; c3 != msb; c3 >>>= 1) {
                            if((ms[index] & c3) == 0) {
                                nonZero++;
                            }
                        }
                        // When both rays have a zero last column and the call is not in inequality
                        // mode, the pair is credited one extra common saturated constraint.
                        boolean typical_use = dual.elements[c1][homog_mask] == 0
                                              && dual.elements[c4][homog_mask] == 0
                                              && !inequality;
                        if(typical_use) {
                            ++nonZero;
                        }
                        /** Skip the pair if it cannot share enough saturated constraints. */
                        if(nonZero + boundc < homog_mask - 2) {
                            // Pairs below the threshold are dropped: with homog_mask 4 and boundc
                            // 0, nonZero must reach 2 for the pair to go on.
                            continue;
                        }
                        /** Look for another ray whose saturation set contains the combined one. */
                        boolean redundant = false;
                        // The empty-bodied loop walks the words while ray k has no bit outside ms;
                        // running past index means k's unsaturated set lies inside ms, so the
                        // combination would not be extremal. Only rays present before this pass
                        // are tested.
                        for(int k = boundc; k < end; ++k) {
                            if(k != c1 && k != c4 && (!typical_use || dual.elements[k][homog_mask] == 0)) {
                                for(c2 = 0; c2 <= index && (sat.rows[k][c2] & (~ms[c2])) == 0; ++c2) {
                                }
                                if(c2 > index) {
                                    redundant = true;
                                    break;
                                }
                            }
                        }
                        if(NdVerifierLog.isTraceEnabled(MAKE_DUAL)) {
                            StringBuilder msg = new StringBuilder("[_makeDual: E]\n");
                            msg.append("Dual = ").append(dual);
                            NdVerifierLog.trace(MAKE_DUAL, msg.toString());
                            msg.setLength(0);
                            msg.append("\nImplicit = ").append(mat);
                            NdVerifierLog.trace(MAKE_DUAL, msg.toString());
                            msg.setLength(0);
                            msg.append("\nSat = ").append(sat);
                            NdVerifierLog.trace(MAKE_DUAL, msg.toString());
                        }
                        if(redundant) {
                            continue;
                        }
                        // The combination is appended after the current rows, both matrices
                        // growing as needed; eliminate mixes c4 and c1 at position 0 so their
                        // product with r cancels.
                        int newRow = dual.getNumRows();
                        dual.checkRowOrExtend(newRow);
                        sat.checkRowOrExtend(newRow);
                        NdIntegerVector.eliminate(
                                                     dual.elements[c4],
                                                     dual.elements[c1],
                                                     dual.elements[newRow],
                                                     0,
                                                     homog_mask);
                        NdIntegerVector.orInts(sat.rows[c4],
                                                      sat.rows[c1],
                                                      sat.rows[newRow],
                                                      sat_index);
                        // The new ray saturates r, so the bit for r is cleared from the inherited
                        // union.
                        sat.rows[newRow][index] &= (~msb);
                        ++newRow;
                        dual.setNumRows(newRow);
                    }
                }
                if(NdVerifierLog.isTraceEnabled(MAKE_DUAL)) {
                    NdVerifierLog.trace(MAKE_DUAL, "[_makeDual F]\n");
                    StringBuilder msg = new StringBuilder();
                    msg.append("sup_bound=").append(supBound[0]).append("\n");
                    msg.append("equal_bound=").append(eqBound[0]).append("\n");
                    msg.append("bound=").append(end).append("\n");
                    msg.append("num parameters=").append(dual.getNumRows()).append("\n");
                    msg.append("dimension=").append(homog_mask).append("\n");
                    NdVerifierLog.trace(MAKE_DUAL, msg.toString());
                    NdVerifierLog.trace(MAKE_DUAL, dual.toString());
                }
                /**
                 * Drop the rays on the negative side (and, for an equality, also those
                 * on the positive side) by moving the newly created rays into their place.
                 */
                c4 = (mat.elements[r][0] != 0)
                     ? supBound[0]
                     : eqBound[0];
                // For an inequality the zero and positive rays survive, so overwriting starts at
                // supBound; for an equation only the zero rays survive, starting at eqBound. New
                // rows are taken from the back into the freed slots: with end 6, a start of 4 and
                // 9 rows, rows 8 and 7 fill slots 4 and 5 and the loop stops at c4 = 6 with count
                // 7.
                int count = dual.getNumRows();
                for(; (c4 < end) && (count > end); ++c4) {
                    --count;
                    NdIntegerVector.copyLongs(dual.elements[count],
                                                   dual.elements[c4],
                                                   homog_mask + 1);
                    NdIntegerVector.copyInts(sat.rows[count],
                                                sat.rows[c4],
                                                sat_index);
                }
                if(NdVerifierLog.isTraceEnabled(MAKE_DUAL)) {
                    NdVerifierLog.trace(MAKE_DUAL, "[_makeDual F]\n");
                    StringBuilder msg = new StringBuilder();
                    msg.append("sup_bound=").append(supBound[0]).append("\n");
                    msg.append("equal_bound=").append(eqBound[0]).append("\n");
                    msg.append("bound=").append(end).append("\n");
                    msg.append("num parameters=").append(dual.getNumRows()).append("\n");
                    msg.append("Dimension=").append(homog_mask).append("\n");
                    NdVerifierLog.trace(MAKE_DUAL, msg.toString());
                    msg.setLength(0);
                    msg.append("[_makeDual G]\n");
                    msg.append("Ray=").append(dual.toString());
                    NdVerifierLog.trace(MAKE_DUAL, msg.toString());
                }
                // If every dropped slot was filled, the survivors end at count; otherwise the new
                // rows ran out first and the list ends at c4. With end 6, a start of 2 and 7 rows,
                // row 6 fills slot 2 and 3 rows remain.
                if(c4 == end) {
                    dual.setNumRows(count);
                }
                else {
                    dual.setNumRows(c4);
                }
            }
            /**
             * Move to the saturation bit of the next constraint.
             */
            msb >>>= 1;
            if(msb == 0) {
                msb = MSB;
                index++;
            }
        }
        // The saturation matrix is trimmed to the final generator count so the two stay
        // row-aligned for minimize.
        sat.numRows = dual.getNumRows();
        if(NdVerifierLog.isTraceEnabled(MAKE_DUAL)) {
            StringBuilder msg = new StringBuilder("[_makeDual Output]\n");
            msg.append("Dual = ").append(dual.toString());
            NdVerifierLog.trace(MAKE_DUAL, msg.toString());
            msg.setLength(0);
            msg.append("\nImplicit = ").append(mat.toString());
            NdVerifierLog.trace(MAKE_DUAL, msg.toString());
            msg.setLength(0);
            msg.append("\nSat = ").append(sat.toString());
            NdVerifierLog.trace(MAKE_DUAL, msg.toString());
        }
    }

    /**
     * Removes redundant constraints and generators and builds the minimized polyhedron.
     * If cover is not null, the saturation bits of the kept inequalities are set in it.
     */
    private NdPolyhedron minimize(
                 NdIntegerMatrix mat,
                 NdIntegerMatrix dual,
                 NdSatMatrix sat,
                 int[] cover) throws NdPolyhedraException {
        int c3;
        int c4, c5;
        int low_cnt = 0;
        int high_cnt;
        // Index of the last column.
        int mask = (mat.getNumCols() - 1);
        int iniRank = mat.getNumRows();
        int num = dual.getNumRows();
        // Column 0 of each generator restarts as a counter of saturated constraints; if every
        // generator has a zero last column, the result is the empty polyhedron.
        for(int i = 0; i < num; ++i) {
            dual.elements[i][0] = 0;
            if(dual.elements[i][mask] != 0) {
                low_cnt++;
            }
        }
        if(low_cnt == 0) {
            return makeEmptyPolyhedron(basis);
        }
        if(NdVerifierLog.isTraceEnabled(MINIMIZE)) {
            StringBuilder msg = new StringBuilder("[minimize: Start]\n");
            msg.append("Implicit = ").append(mat.printMatrix());
            NdVerifierLog.trace(MINIMIZE, msg.toString());
            msg.setLength(0);
            msg.append("\nDual = ").append(dual.printMatrix());
            NdVerifierLog.trace(MINIMIZE, msg.toString());
        }
        int identical_cnt = 0;
        // offset and index give each constraint row its saturation word and bit, and they move
        // along with the rows so each row keeps its own bit. Row 33 gets offset 1 and index
        // 0x40000000.
        int[] index = new int[iniRank];
        int[] offset = new int[iniRank];
        int msb = MSB;
        int n = 0;
        for(int i = 0; i < iniRank; ++i) {
            offset[i] = n;
            index[i] = msb;
            msb >>>= 1;
            if(msb == 0) {
                msb = MSB;
                ++n;
            }
        }
        // Column 0 of each constraint becomes the count of generators saturating it.
        for(int i = 0; i < iniRank; ++i) {
            mat.elements[i][0] = 0;
            /** some nonzero entry at non constant field */
            int x = 1;
            for(; x < mask; ++x) {
                if(mat.elements[i][x] != 0) {
                    break;
                }
            }
            // A row whose variable coefficients are all zero holds only a constant; if every
            // generator saturates it while its constant is nonzero the set is empty, and otherwise
            // the row is discarded.
            if(x == mask) {
                for(int i4 = 0; i4 < num; ++i4) {
                    if((sat.rows[i4][offset[i]] & index[i]) == 0) {
                        mat.elements[i][0]++;
                    }
                }
                if((mat.elements[i][0]) == num && (mat.elements[i][mask] != 0)) {
                    return makeEmptyPolyhedron(basis);
                }
                /** Move the constant row to the end and drop it. */
                if(i != --iniRank) {
                    // The row trades places with the last live row and iniRank shrinks; --i makes
                    // the row swapped in get examined next. When i is already the last row it is
                    // simply dropped.
                    mat.swapRows(i, iniRank);
                    int tmp = offset[i];
                    offset[i] = offset[iniRank];
                    offset[iniRank] = tmp;
                    int tmp1 = index[i];
                    index[i] = index[iniRank];
                    index[iniRank] = tmp1;
                    --i;
                }
            }
            else {
                /** Count the generators that saturate this constraint. */
                for(int i4 = 0; i4 < num; ++i4) {
                    if((sat.rows[i4][offset[i]] & index[i]) == 0) {
                        mat.elements[i][0]++;
                        // The generator's own counter rises alongside.
                        dual.elements[i4][0]++;
                    }
                }
                // A constraint saturated by every generator is an equation.
                if(mat.elements[i][0] == num) {
                    ++identical_cnt;
                }
            }
        }
        mat.setNumRows(iniRank);
        high_cnt = 0;
        // Generators with a zero last column get one extra count; reaching iniRank + 1 means the
        // generator saturates every constraint, and high_cnt counts these.
        for(int i = 0; i < num; ++i) {
            if(dual.elements[i][mask] == 0) {
                dual.elements[i][0]++;
            }
            if((dual.elements[i][0] == iniRank + 1)) {
                high_cnt++;
            }
        }
        if(NdVerifierLog.isTraceEnabled(MINIMIZE)) {
            StringBuilder msg = new StringBuilder("[minimize: A]\n");
            msg.append("Implicit = ").append(mat.printMatrix());
            NdVerifierLog.trace(MINIMIZE, msg.toString());
            msg.setLength(0);
            msg.append("\nDual = ").append(dual.printMatrix());
            NdVerifierLog.trace(MINIMIZE, msg.toString());
        }
        /** Move the constraints saturated by all generators (equalities) to the front. */
        for(int c1 = 0; c1 < identical_cnt; ++c1) {
            // Rows already counted as equations stay put; otherwise the next equation row is found
            // and rotated down into slot c1, the rows between shifting one place later so their
            // order holds, with offset and index moving in step.
            if(mat.elements[c1][0] == num) {
                continue;
            }
            for(c5 = c1 + 1; mat.elements[c5][0] != num && c5 < iniRank; ++c5) {
            }
            NdBaseObject.advAssert(c5 < iniRank);
            long[] codes_row = mat.elements[c5];
            int tmp0 = offset[c5];
            int tmp1 = index[c5];
            for(; c5 > c1; --c5) {
                mat.elements[c5] = mat.elements[c5 - 1];
                offset[c5] = offset[c5 - 1];
                index[c5] = index[c5 - 1];
            }
            mat.elements[c5] = codes_row;
            offset[c1] = tmp0;
            index[c1] = tmp1;
        }
        if(NdVerifierLog.isTraceEnabled(MINIMIZE)) {
            StringBuilder msg = new StringBuilder("[minimize: B]\n");
            msg.append("Implicit = ").append(mat.printMatrix());
            NdVerifierLog.trace(MINIMIZE, msg.toString());
            msg.setLength(0);
            msg.append("\nDual = ").append(dual.printMatrix());
            NdVerifierLog.trace(MINIMIZE, msg.toString());
        }
        // The returned count is the number of equation rows kept at the top of mat; it becomes the
        // equation count of the result, and a count of mask or more yields the empty polyhedron.
        int removedRows = mat.gaussElimination(identical_cnt, mask);
        if(removedRows >= mask) {
            return makeEmptyPolyhedron(basis);
        }
        if(NdVerifierLog.isTraceEnabled(MINIMIZE)) {
            StringBuilder msg = new StringBuilder("[minimize: C]\n");
            msg.append("Implicit = ").append(mat.printMatrix());
            NdVerifierLog.trace(MINIMIZE, msg.toString());
            msg.setLength(0);
            msg.append("\nDual = ").append(dual.printMatrix());
            NdVerifierLog.trace(MINIMIZE, msg.toString());
        }
        /** Move the generators saturating all constraints (lines) to the front. */
        c5 = num;
        // Lines are collected at the front while a second cursor walks down from the end; c5 > c1
        // stops the loop when the cursors meet.
        for(int c1 = 0; c1 < high_cnt && c5 > c1; ++c1) {
            if(dual.elements[c1][0] == iniRank + 1) {
                continue;
            }
            while(--c5 > c1 && dual.elements[c5][0] != iniRank + 1) {
            }
            dual.swapRows(c1, c5);
            sat.swapRows(c1, c5);
        }
        if(NdVerifierLog.isTraceEnabled(MINIMIZE)) {
            StringBuilder msg = new StringBuilder("[minimize: D]\n");
            msg.append("Implicit = ").append(mat.printMatrix());
            NdVerifierLog.trace(MINIMIZE, msg.toString());
            msg.setLength(0);
            msg.append("\nDual = ").append(dual.printMatrix());
            NdVerifierLog.trace(MINIMIZE, msg.toString());
        }
        // The same elimination over the lines; c3 becomes the line count, and mask or more lines
        // is reported as a dimension error.
        c3 = dual.gaussElimination(high_cnt, mask);
        if(NdVerifierLog.isTraceEnabled(MINIMIZE)) {
            NdVerifierLog.trace(MINIMIZE, "[minimize: E]\n");
            StringBuilder msg = new StringBuilder();
            msg.append("\nDual = ").append(dual.printMatrix());
            NdVerifierLog.trace(MINIMIZE, msg.toString());
        }
        if(c3 >= mask) {
            throw new NdPolyhedraException("dimension error");
        }
        // Minimal number of saturating elements for a non-redundant constraint or generator.
        int bound = (mask - 1) - removedRows - c3;
        if(NdVerifierLog.isTraceEnabled(MINIMIZE)) {
            StringBuilder msg = new StringBuilder("[minimize: F]\n");
            msg.append("Implicit = ").append(mat.printMatrix());
            NdVerifierLog.trace(MINIMIZE, msg.toString());
            msg.setLength(0);
            msg.append("\nDual = ").append(dual.printMatrix());
            NdVerifierLog.trace(MINIMIZE, msg.toString());
        }
        /** Mark constraints: 0 equality, 1 candidate inequality, 2 redundant. */
        int uniRays = 0;
        // A constant-only row is marked redundant after a last emptiness check; otherwise a count
        // of zero or below bound marks it redundant, a count equal to num makes it an equation,
        // and the rest become candidate inequalities counted in uniRays. With mask 4, one equation
        // kept and no lines, bound is (4 - 1) - 1 - 0 = 2.
        for(int i1 = 0; i1 < iniRank; ++i1) {
            for(c4 = 1; c4 < mask; ++c4) {
                if(mat.elements[i1][c4] != 0) {
                    break;
                }
            }
            if(c4 == mask) {
                if(mat.elements[i1][0] == num
                    && mat.elements[i1][mask] != 0) {
                    return makeEmptyPolyhedron(basis);
                }
                mat.elements[i1][0] = 2;
            }
            else {
                long val = mat.elements[i1][0];
                if(val == 0) {
                    mat.elements[i1][0] = 2;
                }
                else if(val < bound) {
                    mat.elements[i1][0] = 2;
                }
                else if(val == num) {
                    mat.elements[i1][0] = 0;
                }
                else {
                    ++uniRays;
                    mat.elements[i1][0] = 1;
                }
            }
        }
        if(NdVerifierLog.isTraceEnabled(MINIMIZE)) {
            StringBuilder msg = new StringBuilder("[minimize: G]\n");
            msg.append("Implicit = ").append(mat.printMatrix());
            NdVerifierLog.trace(MINIMIZE, msg.toString());
            msg.setLength(0);
            msg.append("\nDual = ").append(dual.printMatrix());
            NdVerifierLog.trace(MINIMIZE, msg.toString());
        }
        /** Mark generators: 0 line, 1 candidate ray, 2 redundant. */
        int genRays = 0;
        // Generators saturating fewer than bound constraints are redundant, those saturating all
        // iniRank + 1 are lines, and the rest are candidate rays counted in genRays.
        for(int i1 = 0; i1 < num; ++i1) {
            long val = dual.elements[i1][0];
            if(val < bound) {
                dual.elements[i1][0] = 2;
            }
            else if(val == iniRank + 1) {
                dual.elements[i1][0] = 0;
            }
            else {
                ++genRays;
                dual.elements[i1][0] = 1;
            }
        }
        // One extra constraint row is reserved for the positivity row added at the end.
        NdPolyhedron return_poly = new NdPolyhedron(basis,
                                                     uniRays + removedRows + 1,
                                                     genRays + c3);
        // Lines and equations go first in the result, taken from the top of dual and mat where the
        // eliminations left them.
        return_poly.generators.kind = c3;
        return_poly.implicit._revision = removedRows;
        if(c3 != 0) {
            return_poly.generators.copyMatrix(dual, c3);
        }
        if(removedRows != 0) {
            return_poly.implicit.copyMatrix(mat, removedRows);
        }
        if(NdVerifierLog.isTraceEnabled(MINIMIZE)) {
            StringBuilder msg = new StringBuilder("[minimize: H]\n");
            msg.append("Implicit = ").append(mat.printMatrix());
            NdVerifierLog.trace(MINIMIZE, msg.toString());
            msg.setLength(0);
            msg.append("\nDual = ").append(dual.printMatrix());
            NdVerifierLog.trace(MINIMIZE, msg.toString());
        }
        /** Keep the candidate inequalities that are not implied by another candidate. */
        int tmp0[] = new int[sat.numCols];
        int eliminated = 0;
        int covCnt = sat.numCols;
        // For candidate i2, tmp0 ORs the saturation rows of the candidate rays that saturate i2.
        // If another candidate constraint is saturated by all of those rays, its bit stays zero in
        // tmp0 and i2 is marked redundant; survivors are copied after the equations, and
        // eliminated counts them.
        for(int i2 = identical_cnt; i2 < iniRank; ++i2) {
            if(mat.elements[i2][0] == 1) {
                for(c5 = 0; c5 < covCnt; ++c5) {
                    tmp0[c5] = 0;
                }
                for(int i3 = high_cnt; i3 < num; ++i3) {
                    if((dual.elements[i3][0] != 1)
                        || (sat.rows[i3][offset[i2]] & index[i2]) != 0) {
                        continue;
                    }
                    for(c5 = 0; c5 < covCnt; ++c5) {
                        tmp0[c5] |= sat.rows[i3][c5];
                    }
                }
                c4 = 0;
                for(int i3 = identical_cnt; i3 < iniRank; ++i3) {
                    if((mat.elements[i3][0] == 1) && (i3 != i2)
                       && ((tmp0[offset[i3]] & index[i3])) == 0) {
                        c4 = 1;
                        break;
                    }
                }
                if(c4 != 0) {
                    mat.elements[i2][0] = 2;
                    continue;
                }
                return_poly.implicit.copyRow(removedRows + eliminated, mat.elements[i2], mat._numCols);
                // The caller's cover collects the bit of every kept inequality.
                if(cover != null) {
                    cover[offset[i2]] |= index[i2];
                }
                eliminated++;
            }
        }
        if(NdVerifierLog.isTraceEnabled(MINIMIZE)) {
            StringBuilder msg = new StringBuilder("[minimize: I]\n");
            msg.append("Implicit = ").append(mat.printMatrix());
            NdVerifierLog.trace(MINIMIZE, msg.toString());
            msg.setLength(0);
            msg.append("\nDual = ").append(dual.printMatrix());
            NdVerifierLog.trace(MINIMIZE, msg.toString());
        }
        /** Keep the candidate rays that are extremal. */
        int td[] = new int[num];
        int keptRays = 0;
        int vertices = 0;
        // For candidate ray i5, td[i6] turns nonzero when ray i6 misses a candidate constraint
        // that i5 saturates; if i5 has a zero last column, rays with a nonzero last column start
        // marked. Another candidate with td still zero saturates everything i5 does, so i5 is
        // dropped; otherwise it is copied after the lines.
        for(int i5 = high_cnt; i5 < num; ++i5) {
            if(dual.elements[i5][0] != 1) {
                continue;
            }
            if(dual.elements[i5][mask] != 0) {
                for(int i6 = high_cnt; i6 < num; ++i6)
                    td[i6] = 0;
            }
            else {
                for(int i6 = high_cnt; i6 < num; ++i6)
                    td[i6] = dual.elements[i6][mask] != 0 ? 1 : 0;
            }
            for(int i6 = identical_cnt; i6 < iniRank; ++i6) {
                if(mat.elements[i6][0] == 1 && (sat.rows[i5][offset[i6]] & index[i6]) == 0) {
                    for(int i7 = high_cnt; i7 < num; ++i7) {
                        td[i7] |= sat.rows[i7][offset[i6]] & index[i6];
                    }
                }
            }
            c4 = 0;
            for(int i6 = high_cnt; i6 < num; ++i6) {
                if(dual.elements[i6][0] == 1 && i5 != i6 && td[i6] == 0) {
                    c4 = 1;
                    break;
                }
            }
            if(c4 != 0) {
                dual.elements[i5][0] = 2;
            }
            else {
                return_poly.generators.copyRow(c3 + keptRays, dual.elements[i5], dual._numCols);
                keptRays++;
                // Counts kept rays whose last column is zero; the long is compared with 0.0 after
                // numeric promotion.
                if(dual.elements[i5][mask] == 0.d) {
                    vertices++;
                }
            }
        }
        /** Add the positivity constraint when enough rays remain. */
        if(vertices >= bound) {
            // The row gets all variable coefficients zero, constant 1 and inequality type, the
            // same row makeUniversePolyhedron builds.
            return_poly.implicit.setVarCoefficients(removedRows + eliminated, 0L);
            return_poly.implicit.setInequality(removedRows + eliminated);
            return_poly.implicit.setFreeCoefficient(removedRows + eliminated, 1L);
            eliminated++;
        }
        if(NdVerifierLog.isTraceEnabled(MINIMIZE)) {
            StringBuilder msg = new StringBuilder("[minimize: Completed]\n");
            msg.append("Implicit = ").append(mat.printMatrix());
            NdVerifierLog.trace(MINIMIZE, msg.toString());
            msg.setLength(0);
            msg.append("\nDual = ").append(dual.printMatrix());
            NdVerifierLog.trace(MINIMIZE, msg.toString());
        }
        // The row count now covers equations, kept inequalities and the optional positivity row;
        // with no constraint rows at all the generator count is set to zero.
        return_poly.implicit.setConstraintsNumber(removedRows + eliminated);
        return_poly.implicit.scaleRowsToPrecision(basis, vertices >= bound);
        if(return_poly.implicit.getNumRows() != 0) {
            return_poly.generators.setNumRows(c3 + keptRays);
        }
        else {
            return_poly.generators.setNumRows(0);
        }
        return_poly.setImmutable();
        return return_poly;
    }

    /**
     * Builds a bit matrix with one row per generator of dual and one bit per constraint among the
     * first length rows of imp; a bit is set when the scalar product is nonzero. Words are sized
     * for every row of imp, so bits for rows from length on stay clear for makeDual to fill, and
     * column 0 of each dual row is left holding its last product.
     */
    private NdSatMatrix computeSaturation(
                 NdImplicitDef imp,
                 int length,
                 NdIntegerMatrix dual) throws NdOverflowException {
        long[] code_value = null;
        int num = dual.getNumRows();
        int homog_mask = imp.getNumCols() - 1;
        int sat_index_max = ((imp.getNumRows() - 1) / WORD_SIZE + 1);
        NdSatMatrix mtrx = new NdSatMatrix(num, sat_index_max);
        int WORD_INDEX = 0;
        int WORD_OFFSET = MSB;
        for(int r = 0; r < length; ++r) {
            for(int r1 = 0; r1 < num; ++r1) {
                code_value = dual.elements[r1];
                long[] code = imp.elements[r];
                // Column 0 is the accumulator; overflow is reported when the running sum equals
                // Long.MAX_VALUE or Long.MIN_VALUE exactly.
                code_value[0] = 0;
                for(int c2 = 1; c2 <= homog_mask; ++c2) {
                    code_value[0] += code_value[c2] * code[c2];
                    if((code_value[0] == Long.MAX_VALUE) ||
                       (code_value[0] == Long.MIN_VALUE)) {
                        throw new NdOverflowException();
                    }
                }
            }
            // The bits for constraint r are taken from the products just stored in column 0.
            for(int r2 = 0; r2 < num; ++r2)
                if((dual.elements[r2][0]) != 0) {
                    mtrx.rows[r2][WORD_INDEX] |= WORD_OFFSET;
                }
            WORD_OFFSET >>>= 1;
            if(WORD_OFFSET == 0) {
                WORD_OFFSET = MSB;
                ++WORD_INDEX;
            }
        }
        return mtrx;
    }

    /**
     * Transposes the saturation matrix: one output row per row of product,
     * one output bit per row of implicit.
     */
    private NdSatMatrix transposeSaturation(NdIntegerMatrix implicit,
                                                 NdIntegerMatrix product,
                                                 NdSatMatrix inSat) {
        int inputDim = 0;
        // Local int with the same value as the class constant MSB.
        int MSB = 0x80000000;
        int sourceWordOffset = MSB;
        int sourceWordIndex = 0;
        int targetWordOffset = MSB;
        int targetWordIndex = 0;
        int targetWordCount;

        // No constraint rows means zero words per output row.
        if(implicit.getNumRows() != 0) {
            targetWordCount = ((implicit.getNumRows() - 1) / WORD_SIZE + 1);
        }
        else targetWordCount = 0;

        int outputDim = product.getNumRows();
        inputDim = implicit.getNumRows();
        NdSatMatrix outSat = new NdSatMatrix(outputDim, targetWordCount);

        // Output row i reads bit i from each input row j, tracked by the source cursor, and writes
        // it as bit j; the target cursor restarts for each output row. If input row 2 has its top
        // bit set, output row 0 gets bit 0x20000000.
        for(int i = 0; i < outputDim; ++i) {
            for(int j = 0; j < inputDim; ++j) {
                if((inSat.rows[j][sourceWordIndex] & sourceWordOffset) != 0) {
                    outSat.rows[i][targetWordIndex] |= targetWordOffset;
                }
                targetWordOffset >>>= 1;
                if(targetWordOffset == 0) {
                    targetWordOffset = MSB;
                    ++targetWordIndex;
                }
            }
            targetWordOffset = MSB;
            targetWordIndex = 0;
            sourceWordOffset >>>= 1;
            if(sourceWordOffset == 0) {
                sourceWordOffset = MSB;
                ++sourceWordIndex;
            }
        }
        return outSat;
    }

    /**
     * Equality and the cached hash both depend only on implicit; basis and generators play no
     * part.
     */
    public boolean equals(Object o) {
        if(o == null) return false;

        if(o instanceof NdPolyhedron) {
            NdPolyhedron obj = (NdPolyhedron) o;
            return implicit.equals(obj.implicit);

        }
        return false;
    }

    public int hashCode() {
        if(!hashComputed) {

            cachedHash = implicit.hashCode();
            hashComputed = true;
        }
        return cachedHash;
    }

    public NdBasis getBasis() {
        return basis;
    }

    public boolean isContinuous() {
        return true;
    }

    /**
     * One less than the dimension of the implicit matrix; isUniversum compares the line count with
     * it.
     */
    public int getDimension() {
        return implicit.getDimension() - 1;
    }

    public NdImplicitDef getConstraints() {
        return implicit;
    }

    public NdImplicitDef getSortedConstraints() {
        return (NdImplicitDef) implicit.sort();
    }

    public NdParametricDef getGenerators() {
        return generators;
    }

    /**
     * Builds generators from scratch: an identity generator set is cut by every constraint through
     * makeDual from row 0, and minimize turns the result into the final polyhedron. The matrix
     * passed in is rewritten in place, since minimize overwrites its column 0 and reorders and
     * trims its rows.
     */
    public static NdPolyhedron makePolyhedron(NdBasis basis, NdImplicitDef constr) throws NdPolyhedraException {
        int dimension = constr.getNumCols() - 1;
        // dimension counts every column after column 0, so at least one is required.
        if(dimension < 1) {
            throw new NdPolyhedraException("Invalid polyhedron dimension");
        }

        if(constr.getNumRows() == 0) {
            return makeUniversePolyhedron(basis);
        }

        // Row i has a single 1 at column i + 1; for two variables and four columns the rows are
        // (0,1,0,0), (0,0,1,0), (0,0,0,1), and with boundc = dimension - 1 the first two act as
        // lines.
        NdParametricDef pm = factory.getParametricDef(dimension, dimension - 1);
        for(int i = 0; i < dimension; i++) {
            pm.elements[i][i + 1] = 1;
        }
        pm.setRay(dimension - 1);

        // One bit per constraint row, rounded up to whole words.
        int sat_cols_num = (constr.getNumRows() - 1) / WORD_SIZE + 1;
        NdSatMatrix sat = new NdSatMatrix(dimension, sat_cols_num);
        makeDual(constr, pm, sat, dimension - 1, 0, false);
        NdPolyhedron res = new NdPolyhedron(basis).minimize(constr, pm, sat, null);
        return res;
    }

    /**
     * Builds dim + 1 equation rows, row i holding coefficient 1 at position i, and no generator
     * rows; the equation count covers every row.
     */
    public static NdPolyhedron makeEmptyPolyhedron(NdBasis basis) {
        int dim = basis.getDimension();
        NdPolyhedron result = new NdPolyhedron(basis, dim + 1, 0);
        result.implicit.ensureRow(dim);
        for(int i = 0; i <= dim; i++) {
            result.implicit.setCoefficientUnchecked(i, i, 1);
            result.implicit.markAsEquation(i);
        }
        result.implicit._revision = dim + 1;
        return result;
    }

    public boolean isValid() {
        return implicit.isValid();
    }

    public boolean isEmptySet() {
        // A polyhedron with no generator parameters is treated as empty.
        return (generators.getNumParams() == 0);
    }

    public boolean isUniversum() {
        // Universe when the line count equals the variable count.
        return (generators.kind == getDimension());
    }

    /**
     * One inequality with zero coefficients and constant 1, no equations, and dim + 1 generators:
     * dim lines along the unit directions and a last row with 1 in column 0 and in its own column.
     * For two variables the generator rows are (0,1,0,0), (0,0,1,0), (1,0,0,1).
     */
    public static NdPolyhedron makeUniversePolyhedron(NdBasis basis) {
        int dim = basis.getDimension();
        NdPolyhedron result = new NdPolyhedron(basis, 1, dim + 1);
        result.implicit.setFreeCoefficient(0, 1);
        result.implicit.setInequality(0);
        for(int i = 0; i <= dim; i++) {
            result.generators.elements[i][i + 1] = 1;
        }
        result.generators.elements[dim][0] = 1;
        result.implicit._revision = 0;
        result.generators.kind = dim;
        return result;
    }

    public NdPolyhedron addConstraints(NdImplicitDef constrs) throws NdPolyhedraException {
        NdPolyhedron result = null;
        // A null or empty argument returns this polyhedron itself, which is then marked immutable
        // like any other result.
        if(constrs != null && constrs.getSize() > 0) {
            if(constrs.getDimension() != implicit.getDimension())
                throw new NdIncompatibleDimensionException(implicit.getDimension(), constrs.getDimension());
            // The own constraints are copied and the new ones appended, and the generators are
            // then recomputed from scratch.
            NdImplicitDef impl = factory.getImplicitDef(implicit._numRows, basis.getDimension() + 1);
            impl.copyMatrix(implicit, implicit._numRows);

            impl.appendElements(constrs.elements, constrs.getSize(), constrs.getNumCols());
            result = makePolyhedron(basis, impl);
        }
        else result = this;
        result.setImmutable();
        return result;
    }

    public NdConvexShape intersect(NdConvexShape other) throws NdPolyhedraException {
        // The argument must be an NdPolyhedron. An empty argument is returned as is; otherwise
        // both must share the same basis object and the result carries both sets of constraints.
        NdPolyhedron otherPolyhedron = (NdPolyhedron) other;
        NdPolyhedron result;
        if(otherPolyhedron.isEmptySet()) {
            result = (NdPolyhedron) other;
        }
        else {
            NdBaseObject.advAssert(other.getBasis() == basis);
            result = addConstraints(otherPolyhedron.getConstraints());
        }
        return result;
    }

    /**
     * Rewrites each constraint into the column order of the linear view of sourceBasis, matching
     * variables by name. A target variable missing from this basis gets coefficient 0, and the
     * type column and constant are copied; with this basis (x, y) and target (y, z, x), row [t, a,
     * b, c] becomes [t, b, 0, a, c].
     */
    public NdConvexShape transpose(NdBasis sourceBasis) throws NdShapeException {
        int size = implicit.getNumRows();
        NdBasisImpl.LinearBasis dstBasis = ((NdBasisImpl) sourceBasis).getLinearView();
        int dim = dstBasis.getDimension();

        NdImplicitDef impl = factory.getImplicitDef(size, dim + 2 - 1);
        for(int i = 0; i < size; ++i) {
            impl.elements[i][0] = implicit.elements[i][0];
            for(int j = 0; j < dim; j++) {
                NdNamedTerm v = dstBasis.getVariable(j);
                int idx;
                long val;
                if(basis.contains(v.getName())) {
                    idx = basis.getVariableIndex(v.getName());
                    val = implicit.elements[i][idx + 1];
                }
                else {
                    val = 0;
                }
                impl.elements[i][j + 1] = val;
            }
            impl.elements[i][dim + 1] = implicit.elements[i][implicit.getDimension()];
        }
        impl.setNumRows(size);
        impl._revision = implicit._revision;
        NdPolyhedron result = makePolyhedron(dstBasis, impl);
        return result;
    }

    /**
     * Variables named in vs are kept; the generator column of every other variable is zeroed and
     * the generators are converted back into constraints.
     */
    public NdConvexShape projection(NdNamedTerm[] vs) throws NdShapeException {
        NdParametricDef pd = factory.getParametricDef(generators.getNumParams(), implicit.getDimension() - 1);
        pd.copyMatrix(generators, generators.getNumParams());

        int dim = basis.getDimension();
        // Sized dim - vs.length, which matches the filtered count when each name in vs is a
        // distinct variable of the basis.
        int[] filterCols = new int[dim - vs.length];

        int count = 0;
        for(int i = 0; i < dim; i++) {
            NdNamedTerm v = basis.getVariable(i);
            boolean filter = true;

            for(int j = 0; j < vs.length; j++) {
                if(v.getName().equals(vs[j].getName())) {
                    filter = false;
                    break;
                }
            }
            if(filter) {
                int idx = basis.getVariableIndex(v.getName());
                for(int m = 0, s = pd.getNumRows(); m < s; m++)
                    pd.elements[m][idx + 1] = 0;
                filterCols[count++] = idx + 1;
            }
        }

        NdPolyhedron result = paramToPolyhedron(pd);
        NdImplicitDef impl = result.implicit;

        int implDim = impl.getDimension() - 1;
        int size = impl.getNumRows();
        // Rows are visited from the end so deleting a row does not move rows still to be visited.
        for(int i = size - 1; i >= 0; i--) {
            // Inequality rows are compared with this polyhedron's own constraints and may be
            // rescaled; equation rows touching a filtered column are deleted in the else branch.
            if(impl.elements[i][0] != 0) {
                long val = impl.elements[i][implDim + 1];
                int notNullIdx = -1;

                for(int j = 1; j < implDim + 1; j++)
                    if(impl.elements[i][j] != 0) {
                        notNullIdx = j;
                        break;
                    }

                // The positivity row, with no coefficients and constant 1, is left alone.
                if(notNullIdx == -1 && val == 1) continue;

                // Any other row must have a nonzero coefficient; the ratio below is minus the
                // constant over that coefficient, so row [1, 2, 0, -6] gives 6 / 2 = 3.0.
                NdBaseObject.advAssert(notNullIdx != -1);
                //get filtered index
                double filteredVal = (double) -val / impl.elements[i][notNullIdx];
                //try to find such value among not filtered section
                for(int j = this.implicit.getNumRows() - 1; j >= 0; --j) {
                    // An own constraint with the same ratio on that column is a candidate;
                    // coefficients are then compared after dividing each row by its segmentGcd
                    // taken from column 1.
                    double thisFiltered =
                            (double) -this.implicit.elements[j][dim + 1] / this.implicit.elements[j][notNullIdx];
                    if(thisFiltered != filteredVal) continue;
                    //if found try to compare two values based on non filterd cols
                    boolean equals = true;
                    long thisGCD = NdIntegerVector.segmentGcd(this.implicit.elements[j], 1, dim + 1);
                    long otherGCD = NdIntegerVector.segmentGcd(impl.elements[i], 1, dim + 1);

                    for(int col = 1; col < implDim + 1; col++) {
                        if(impl.elements[i][col] != 0) {
                            long q = impl.elements[i][col] / otherGCD;
                            if(q != this.implicit.elements[j][col] / thisGCD) {
                                equals = false;
                                break;
                            }
                        }
                    }
                    if(equals) {
                        // A match against a strict own inequality is skipped; otherwise the
                        // projected row is rescaled to the basis precision.
                        if(this.implicit.isStrictInequality(basis, j)) continue;
                        impl.scaleRowToPrecision(basis, i);
                    }
                }
            }
            else {
                // An equation mentioning any filtered variable is deleted, and the equation count
                // drops with it.
                for(int k = 0, s = filterCols.length; k < s; k++) {
                    if(impl.elements[i][filterCols[k]] != 0) {
                        impl.deleteRow(i);
                        impl._revision--;
                        break;
                    }
                }
            }
        }

        result.setImmutable();
        return result;
    }

    /**
     * Adds one row without rebuilding the existing generators: the constraints are copied, the row
     * appended, the saturation of the current generators against the old rows recomputed, and
     * makeDual continues from the new row with the current line count. A null row returns this.
     */
    NdPolyhedron addConstraintRow(long[] row, int length) throws NdPolyhedraException {
        NdPolyhedron result = this;
        if(row != null) {
            // The row must span the whole layout, from the type column through the constant.
            if(length != implicit.getDimension() + 1)
                throw new NdIncompatibleDimensionException(implicit.getDimension(), length - 1);
            result = new NdPolyhedron(basis, implicit.getSize() + 1, generators.getNumParams());
            result.implicit.copyMatrix(implicit, implicit.getSize());
            result.implicit.addRow(row, result.implicit._numCols);
            NdParametricDef pd = factory.getParametricDef(generators.getNumParams(), implicit.getDimension() - 1);
            pd.copyMatrix(generators, generators.getNumParams());
            NdSatMatrix sat = result.computeSaturation(result.implicit, implicit.getSize(), pd);
            makeDual(result.implicit, pd, sat, generators.kind, implicit.getSize(), false);
            result = result.minimize(result.implicit, pd, sat, null);
        }
        return result;
    }

    /**
     * dim is one past the constant column, so the loops copy columns 1 through the constant, and
     * lessOrEqual negates them. Column 0 stays 0 until setInequality marks the row.
     */
    NdPolyhedron addHalfSpace(long[] row, boolean lessOrEqual, boolean integral) throws NdPolyhedraException {
        int dim = implicit.getDimension() + 1;
        NdPolyhedron result;
        long[] newConstrants = new long[row.length];
        if(lessOrEqual) {
            for(int i = 1; i < dim; ++i)
                newConstrants[i] = -row[i];
        }
        else {
            for(int i = 1; i < dim; ++i)
                newConstrants[i] = row[i];
        }
        // For integral variables an integral constant is lowered by one, after first multiplying
        // every column, constant included, by maxRange if some nonzero coefficient is smaller than
        // maxRange in magnitude; a non-integral constant is rounded to the precision scale. With
        // multiplier 100, maxRange is 1000, so a coefficient of 5 triggers the scaling.
        if(integral) {
            if(!NdImplicitDef.isNonIntegralScaled(newConstrants[dim - 1], basis.getLinearPrecisionMultiplier())) {
                boolean isIntegral = true;
                int maxRange = 10 * basis.getLinearPrecisionMultiplier();
                for(int i = 1; i < dim; ++i) {
                    if(Math.abs(newConstrants[i]) >= maxRange || newConstrants[i] == 0) continue;
                    isIntegral = false;
                    break;
                }
                if(!isIntegral) {
                    for(int i = 1; i < dim; ++i) {
                        newConstrants[i] *= maxRange;
                    }
                }
                newConstrants[dim - 1] -= 1;
            }
            else {
                newConstrants[dim - 1] = NdImplicitDef.roundToScale(newConstrants[dim - 1],
                                                                    basis.getLinearPrecisionMultiplier());
            }
        }

        // A one-row constraint matrix routed through addConstraints, so the generators are rebuilt
        // from scratch.
        NdImplicitDef constraints = factory.getImplicitDef(1, implicit.getDimension());
        constraints.setInequality(constraints.addRow(newConstrants, constraints._numCols));
        result = addConstraints(constraints);
        return result;
    }

    /**
     * Checks whether every generator of the other polyhedron satisfies the
     * constraints of this polyhedron.
     */
    public boolean includes(NdPolyhedron other) throws NdOverflowException {
        // Each constraint is checked against every generator of other. A negative value, or a
        // non-zero value against an equation or for a generator whose column 0 is zero, gives false.
        // With no constraints the result is true.
        NdPolyhedron pm = other;
        // dim is the index of the constant column, so each product also takes in the constant.
        int dim = implicit.getDimension();
        int size = implicit.getNumRows();
        int sizeR = pm.generators.getNumRows();
        for(int i = 0; i < size; ++i) {
            long[] C = implicit.elements[i];
            for(int j = 0; j < sizeR; ++j) {
                // The sum is accumulated in a double from long products.
                double val = 0;
                long[] R = pm.generators.elements[j];
                for(int k = 1; k <= dim; ++k) {
                    val += (C[k] * R[k]);
                }
                if(val == Long.MAX_VALUE || val == Long.MIN_VALUE) {
                    throw new NdOverflowException();
                }
                if(val < 0 || (val != 0 && (implicit.elements[i][0] == 0 || pm.generators.elements[j][0] == 0)))
                    return false;
            }
        }
        return true;
    }

    /**
     * Treats values as one constraint row [type, coefficients..., constant] and tests every
     * generator of this polyhedron against it; a negative product, or a positive one when
     * values[0] is zero, gives false. With no generators the result is true.
     */
    public boolean isIncludedBy(double[] values) throws NdIncompatibleDimensionException, NdOverflowException {
        int dim = implicit.getDimension();
        // The length must be one more than the constant column index.
        if(values.length - 1 != dim)
            throw new NdIncompatibleDimensionException(dim - 1, values.length - 1);
        int size = generators.getNumRows();
        for(int i = 0; i < size; ++i) {
            double val = 0;
            long[] C = generators.elements[i];
            for(int k = 1; k <= dim; ++k) {
                val += (values[k] * C[k]);
            }
            if(val == Long.MAX_VALUE || val == Long.MIN_VALUE) {
                throw new NdOverflowException();
            }
            if(val < 0 || (val > 0 && values[0] == 0))
                return false;
        }
        return true;
    }

    /**
     * Runs Chernikova with the roles swapped: pd acts as the constraint matrix and an identity
     * matrix as the starting dual, in inequality mode, so the resulting dual holds the
     * constraints. No generator rows yield the empty polyhedron.
     */
    public NdPolyhedron paramToPolyhedron(NdParametricDef pd) throws NdPolyhedraException {
        if(pd.getNumRows() == 0) {
            return makeEmptyPolyhedron(basis);
        }

        int dim = pd.getNumCols() - 1;
        // dim rows, row ik holding a single 1 at column ik + 1.
        NdIntegerMatrix implicit2 = factory.getParametricDef(dim, dim - 1);
        implicit2.setNumRows(dim);

        for(int ik = 0; ik < dim; ++ik) {
            implicit2.elements[ik][ik + 1] = 1;
        }

        int sat_cols_num = (pd.getNumRows() - 1) / WORD_SIZE + 1;
        NdSatMatrix sat1 = new NdSatMatrix(dim, sat_cols_num);

        if(NdVerifierLog.isTraceEnabled(POLYHEDRON)) {
            StringBuilder msg = new StringBuilder("[paramToPolyhedron]\n");
            msg.append("Dual = ").append(pd);
            NdVerifierLog.trace(POLYHEDRON, msg.toString());
            msg.setLength(0);
            msg.append("\nImplicit = ").append(implicit2.toString());
            NdVerifierLog.trace(POLYHEDRON, msg.toString());
        }

        // boundc = dim, so every starting row is treated as a line, and the inequality flag keeps
        // the extra pair credit in makeDual from applying.
        makeDual(pd, implicit2, sat1, dim, 0, true);

        // makeDual leaves one row per constraint with one bit per generator; minimize needs one
        // row per generator with one bit per constraint.
        NdSatMatrix sat = transposeSaturation(implicit2, pd, sat1);

        if(NdVerifierLog.isTraceEnabled(POLYHEDRON)) {
            StringBuilder msg = new StringBuilder();
            msg.append("\nsat = ").append(sat);
            NdVerifierLog.trace(POLYHEDRON, msg.toString());
        }

        NdPolyhedron result = new NdPolyhedron(basis).minimize(implicit2, pd, sat, null);
        return result;
    }

    /**
     * Empty and universe get fixed text; other polyhedra are rendered from their constraints.
     */
    public String toAnalyticalString() {
        String result;
        if(isEmptySet()) {
            result = "(empty polyhedron)";
        }
        else if(isUniversum()) {
            result = "(universum polyhedron)";
        }
        else {
            result = implicit.toAnalyticalString(basis);
        }

        return result;
    }

    /**
     * A header with the dimension and a universe or empty marker, then the row, equation,
     * parameter and line counts, followed by both matrices.
     */
    public String toString() {
        StringBuilder retstr = new StringBuilder();
        int cnst_cnt = implicit.getSize();
        retstr.append("POLYHEDRON Dimension: ").append(implicit.getDimension() - 1).append("\n");
        if(isUniversum()) retstr.append("<Universum>\n");
        else if(isEmptySet()) retstr.append("<Empty>\n");

        retstr.append("  Constraints: ").append(cnst_cnt).append
                ("      Equations: ").append(implicit._revision).append
                ("  Parameters: ").append(generators.getNumParams()).append("      Lines: ").append(generators.kind).append
                ("\n");
        retstr.append("\n");
        retstr.append("Implicit ").append(implicit.toAnalyticalString(basis));
        retstr.append("\n");
        retstr.append("Dual ").append(generators);
        return retstr.toString();
    }
}
