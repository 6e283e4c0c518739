/*
 * Splits a region against the parts of another shape. The region is an NdComboShape made of a
 * hyper-cube of per-variable intervals plus an optional polyhedron. Each visit method gets the
 * region as its state and compares one interval or polyhedron of the other shape with the matching
 * part of the region. It then appends one overlap verdict to a private list and adds the
 * sub-regions from the split to a shared chunk list. visit(NdComboShape) folds the verdicts with
 * NdOverlap.and into the value returned by isOverlapped, so callers visit every component first
 * and the combo shape last.
 */
package com.quarilix.verifier.cfa.spatial;

import com.quarilix.test.NdAssert;
import com.quarilix.verifier.cfa.spatial.intervals.NdBooleanInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdDateInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdDurationInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdEnumeratedTypeInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdIntegerInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdIntervalHelper;
import com.quarilix.verifier.cfa.spatial.intervals.NdMoneyInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdRealInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdReferenceTypeInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdSingleInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdStringInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdStringIntervalDomain;
import com.quarilix.verifier.cfa.spatial.intervals.NdTimeInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdTimeStampInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableBooleanInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableDateInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableDurationInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableEnumeratedTypeInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableIntegerInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableMoneyInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableRealInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableReferenceTypeInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableStringInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableTimeInterval;
import com.quarilix.verifier.cfa.spatial.intervals.NdVariableTimeStampInterval;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedraDomain;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedraException;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedraFactory;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedralConstraint;
import com.quarilix.verifier.cfa.spatial.polyhedra.NdPolyhedron;
import com.quarilix.verifier.predicate.NdConstantDate;
import com.quarilix.verifier.predicate.NdConstantDuration;
import com.quarilix.verifier.predicate.NdConstantMoney;
import com.quarilix.verifier.predicate.NdConstantTime;
import com.quarilix.verifier.predicate.NdConstantTimeStamp;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.type.NdModelEnumeratedItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * Every visit returns its state argument unchanged. All results travel through the overlaps,
 * overlapResult and chunks fields, so two partitions interleaved on one instance would mix their
 * verdicts and chunks.
 */
public class NdConvexPartitioner implements NdShapeVisitor {
    protected NdVerificationContext _context;
    /**
     * Verdicts for the partition in progress. Each interval or polyhedron visit appends one entry;
     * the polyhedral-constraint and hyper-cube visits append none. visit(NdComboShape) empties the
     * list after folding it.
     */
    private List overlaps;
    /**
     * Folded verdict from the most recent visit(NdComboShape). It stays null until the first fold.
     */
    private NdOverlap overlapResult;
    /**
     * Sub-regions produced by splits, each an NdComboShape. Visits only append to it. Entries are
     * removed only by clearChunks or when a fold yields NO_OVERLAP.
     */
    private List chunks;

    /**
     * Both lists start empty. The context is only stored here.
     */
    public NdConvexPartitioner(NdVerificationContext context) {
        _context = context;
        this.chunks = new ArrayList();
        this.overlaps = new ArrayList();
    }

    /**
     * Builds one region per non-null piece. Each region equals the given shape except that
     * variable varName is replaced by that piece. The shape's cube is cloned so the source keeps
     * its interval, or a fresh cube over the shape's basis is used when the shape has no cube. A
     * null array adds nothing. Null entries are skipped, which lets callers pass the fixed-size
     * arrays that split methods fill only in part.
     */
    private void addSplitChunks(NdComboShape ndComboShape, String varName, NdSingleInterval[] splitPieces) {
        for (int i = 0; splitPieces != null && i < splitPieces.length; i++) {
            if (splitPieces[i] != null) {
                NdHyperCube cube;
                if (ndComboShape.cube != null) {
                    cube = (NdHyperCube) ndComboShape.cube.cloneMe();
                } else {
                    cube = new NdHyperCube(ndComboShape.getBasis());
                }
                // Unfreezing before putInterval and freezing right after means the cube can be
                // changed only while this one interval is set. It stays fixed once it sits in a
                // chunk.
                cube.setFrozen(false);
                cube.putInterval(varName, splitPieces[i]);
                cube.setFrozen(true);//don't allow further modification
                // The polyhedron is carried into the chunk only when it constrains something. An
                // empty or universal polyhedron is dropped, and the chunk holds the cube alone.
                if (ndComboShape.polyhedron != null && !ndComboShape.polyhedron.isEmptySet()
                        && !ndComboShape.polyhedron.isUniversum()) {
                    this.chunks.add(new NdComboShape(cube, ndComboShape.polyhedron));
                } else {
                    this.chunks.add(new NdComboShape(cube));
                }
            }
        }
    }

    /**
     * Returns the list itself, not a copy. Callers therefore see later additions, and clearChunks
     * empties what they hold.
     */
    public List getChunks() {
        return chunks;
    }

    /**
     * Package-private reset. Because visits only append, the owner must call this between
     * partitions or chunks from earlier runs stay in the list.
     */
    void clearChunks() {
        chunks.clear();
    }

    /**
     * Reports the stored result of the last fold, not a fresh test. It returns null if
     * visit(NdComboShape) has not yet run.
     */
    public NdOverlap isOverlapped() {
        return overlapResult;
    }

    /**
     * Boolean variables. If the region leaves the variable unconstrained, the verdict is COMPLETE
     * and the region is split into a FALSE chunk and a TRUE chunk, so each value can be examined
     * on its own. If the region already holds an interval for it, the verdict is COMPLETE when
     * that interval equals the constraint's value and NO_OVERLAP otherwise, and no chunks are
     * added. PARTIAL never arises here.
     */
    public Object visit(NdVariableBooleanInterval interval, Object state) {

        NdComboShape shape = (NdComboShape) state;

        boolean overlapped;
        NdBooleanInterval shapeInterval = null;
        NdSingleInterval[] negInterval = null;
        // A region without a cube is handled exactly like a cube holding no interval for this
        // variable.
        if (shape.cube != null) {
            shapeInterval = (NdBooleanInterval) shape.cube.getInterval(interval.getVariableName());
        }
        if (shapeInterval == null) {
            overlapped = true;
            negInterval = new NdBooleanInterval[]{NdBooleanInterval.FALSE, NdBooleanInterval.TRUE};
        } else {
            overlapped = shapeInterval.eq(interval.getValue());
        }
        overlaps.add(overlapped ? NdOverlap.COMPLETE : NdOverlap.NO_OVERLAP);
        if (negInterval != null) {
            addSplitChunks(shape, interval.getVariableName(), negInterval);
        }
        return state;
    }

    /**
     * Enumerated variables are treated as ordered ranges of item indices. Without an interval in
     * the region, the full item range is cut once at the constraint's left bound and once at its
     * right bound, each cut giving two pieces. With an interval, the split methods fill up to
     * three pieces per side and return the flags that decide the verdict.
     */
    public Object visit(NdVariableEnumeratedTypeInterval interval, Object state) {
        NdComboShape shape = (NdComboShape) state;
        NdEnumeratedTypeInterval shapeInterval = null;
        NdSingleInterval[] leftSplitPieces = null;
        NdSingleInterval[] rightSplitPieces = null;
        if (shape.cube != null) {
            shapeInterval = (NdEnumeratedTypeInterval) shape.cube.getInterval(interval.getVariableName());
        }
        boolean leftOverlapped = false;
        boolean rightOverlapped = false;
        NdEnumeratedTypeInterval intInterval = (NdEnumeratedTypeInterval) interval.getInterval();
        if (shapeInterval == null) {
            // The bound is stored as a number and used directly as an index into the type's item
            // array. It must therefore be a valid index there.
            int lind = (int) intInterval.getLeftBound();
            NdModelEnumeratedItemType leftBoundItem = intInterval.type.getItems()[lind];
            NdModelEnumeratedItemType minBoundItem = intInterval.type.getFirstItem();
            NdModelEnumeratedItemType maxBoundItem = intInterval.type.getLastItem();
            // Bounds at the first or last item are not cut, and the array stays null. Example with
            // items A,B,C,D: a closed left bound at C gives [A,C) and [C,D]; an open left bound at
            // C gives [A,C] and (C,D]. An open bound puts the bound item in the lower piece, a
            // closed one in the upper.
            if (leftBoundItem != minBoundItem && leftBoundItem != maxBoundItem) {
                leftSplitPieces = new NdSingleInterval[2];
                if (intInterval.isLeftOpen()) {
                    leftSplitPieces[0] = NdIntervalHelper.makeEnumeratedOrderedInterval('[', minBoundItem, leftBoundItem, ']');
                    leftSplitPieces[1] = NdIntervalHelper.makeEnumeratedOrderedInterval('(', leftBoundItem, maxBoundItem, ']');
                } else {
                    leftSplitPieces[0] = NdIntervalHelper.makeEnumeratedOrderedInterval('[', minBoundItem, leftBoundItem, ')');
                    leftSplitPieces[1] = NdIntervalHelper.makeEnumeratedOrderedInterval('[', leftBoundItem, maxBoundItem, ']');
                }
            }
            int rind = (int) intInterval.getRightBound();
            NdModelEnumeratedItemType rightBoundItem = intInterval.type.getItems()[rind];
            // The right cut mirrors the left one. An open right bound puts the bound item in the
            // upper piece, a closed one in the lower. Example with items A,B,C,D: a closed right
            // bound at B gives [A,B] and (B,D]; an open one gives [A,B) and [B,D].
            if (rightBoundItem != minBoundItem && rightBoundItem != maxBoundItem) {
                rightSplitPieces = new NdSingleInterval[2];
                if (intInterval.isRightOpen()) {
                    rightSplitPieces[0] = NdIntervalHelper.makeEnumeratedOrderedInterval('[', minBoundItem, rightBoundItem, ')');
                    rightSplitPieces[1] = NdIntervalHelper.makeEnumeratedOrderedInterval('[', rightBoundItem, maxBoundItem, ']');
                } else {
                    rightSplitPieces[0] = NdIntervalHelper.makeEnumeratedOrderedInterval('[', minBoundItem, rightBoundItem, ']');
                    rightSplitPieces[1] = NdIntervalHelper.makeEnumeratedOrderedInterval('(', rightBoundItem, maxBoundItem, ']');
                }
            }
            // With both flags true, the verdict below is COMPLETE even though the region was
            // split. The check then never reaches the [0] reads, so arrays left null by uncut
            // bounds are not dereferenced.
            rightOverlapped = leftOverlapped = true;

        }
        // split the shape's interval with gt|gte and lt|lte
        else {
            // Three slots per side for the split method to fill. Whichever slots it fills are
            // added as chunks. Slot 0 alone decides, below, whether a failed side still counts as
            // partial.
            leftSplitPieces = new NdSingleInterval[3];
            if (intInterval.isLeftOpen())
                leftOverlapped = shapeInterval.gtSplit(intInterval.getLeftBound(), leftSplitPieces);
            else leftOverlapped = shapeInterval.gteSplit(intInterval.getLeftBound(), leftSplitPieces);
            rightSplitPieces = new NdSingleInterval[3];
            if (intInterval.isRightOpen())
                rightOverlapped = shapeInterval.ltSplit(intInterval.getRightBound(), rightSplitPieces);
            else
                rightOverlapped = shapeInterval.lteSplit(intInterval.getRightBound(), rightSplitPieces);
        }
        // examine left and right overlaps
        if (leftOverlapped && rightOverlapped) {
            // COMPLETE only when both the lower-bound split and the upper-bound split report
            // overlap.
            overlaps.add(NdOverlap.COMPLETE);
        } else if (leftSplitPieces[0] != null || rightSplitPieces[0] != null) {
            // If one side fails but either side produced a piece in slot 0, the verdict is
            // PARTIAL. If neither did, the constraint misses the region and the verdict is
            // NO_OVERLAP.
            overlaps.add(NdOverlap.PARTIAL);
        } else {
            overlaps.add(NdOverlap.NO_OVERLAP);
        }
        // Left and right pieces are added as two independent sets. In the unconstrained case each
        // pair covers the whole item range by itself, so a constraint cut on both sides adds four
        // chunks here, not three disjoint ones.
        if (leftSplitPieces != null) {
            addSplitChunks(shape, interval.getVariableName(), leftSplitPieces);
        }
        if (rightSplitPieces != null) {
            addSplitChunks(shape, interval.getVariableName(), rightSplitPieces);
        }
        return state;
    }

    /**
     * Integer variables use the same scheme. Long.MIN_VALUE and Long.MAX_VALUE stand for the two
     * unbounded ends, and partitionZ builds both pieces of a cut in one call.
     */
    public Object visit(NdVariableIntegerInterval interval, Object state) {
        NdComboShape shape = (NdComboShape) state;
        NdIntegerInterval shapeInterval = null;
        NdIntegerInterval[] lInterval = null;
        NdIntegerInterval[] rInterval = null;
        if (shape.cube != null) {
            shapeInterval = (NdIntegerInterval) shape.cube.getInterval(interval.getVariableName());
        }
        boolean leftOverlapped = false;
        boolean rightOverlapped = false;
        if (shapeInterval == null) {
            // A left bound equal to either extreme means no lower cut is made, and lInterval stays
            // null.
            long left = interval.getLeftBound();
            // split the whole range at the left bound unless it is -inf or inf
            if (left != Long.MIN_VALUE && left != Long.MAX_VALUE) {
                // Example: constraint (3, 10] on an unconstrained variable. The open left bound 3
                // yields (MIN,3] and (3,MAX). The closed right bound 10 then yields (MIN,10] and
                // (10,MAX). That is four chunks, with verdict COMPLETE.
                if (interval.isLeftOpen()) {
                    lInterval = NdIntervalHelper.partitionZ('(', Long.MIN_VALUE, left, ']', '(', left, Long.MAX_VALUE, ')');
                } else {
                    lInterval = NdIntervalHelper.partitionZ('(', Long.MIN_VALUE, left, ')', '[', left, Long.MAX_VALUE, ')');
                }
            }
            // split the whole range at the right bound unless it is -inf or inf
            long right = interval.getRightBound();
            // An infinite right bound likewise leaves rInterval null, so only the left cut adds
            // chunks.
            if (right != Long.MIN_VALUE && right != Long.MAX_VALUE) {
                if (interval.isRightOpen()) {
                    rInterval = NdIntervalHelper.partitionZ('(', Long.MIN_VALUE, right, ')', '[', right, Long.MAX_VALUE, ')');
                } else {
                    rInterval = NdIntervalHelper.partitionZ('(', Long.MIN_VALUE, right, ']', '(', right, Long.MAX_VALUE, ')');
                }
            }
            // Setting both flags keeps the null arrays left by infinite bounds away from the [0]
            // reads in the verdict check.
            rightOverlapped = leftOverlapped = true;
        } else {
            // gt|gte
            lInterval = new NdIntegerInterval[3];
            // gtSplit is used for an open left bound and gteSplit for a closed one. Their return
            // value is the left-side overlap flag, and they write the pieces into lInterval.
            if (interval.isLeftOpen()) leftOverlapped = shapeInterval.gtSplit(interval.getLeftBound(), lInterval);
            else leftOverlapped = shapeInterval.gteSplit(interval.getLeftBound(), lInterval);
            // lt|lte
            rInterval = new NdIntegerInterval[3];
            // ltSplit is used for an open right bound and lteSplit for a closed one, mirroring the
            // left side into rInterval.
            if (interval.isRightOpen()) rightOverlapped = shapeInterval.ltSplit(interval.getRightBound(), rInterval);
            else rightOverlapped = shapeInterval.lteSplit(interval.getRightBound(), rInterval);
        }
        // examine left and right overlaps
        if (leftOverlapped && rightOverlapped) {
            // Both split methods reported overlap, so the constraint is recorded as fully matching
            // on this variable.
            overlaps.add(NdOverlap.COMPLETE);
        } else if (lInterval[0] != null || rInterval[0] != null) {
            // At least one slot-0 piece exists while one side failed, so the verdict is PARTIAL.
            overlaps.add(NdOverlap.PARTIAL);
        } else {
            overlaps.add(NdOverlap.NO_OVERLAP);
        }
        if (lInterval != null) {
            addSplitChunks(shape, interval.getVariableName(), lInterval);
        }
        if (rInterval != null) {
            addSplitChunks(shape, interval.getVariableName(), rInterval);
        }
        return state;
    }

    /**
     * Money variables. The extremes are found with != against the objects returned by min() and
     * max(), that is, by identity. The outer ends of each piece are open, as in the integer and
     * real cases.
     */
    public Object visit(NdVariableMoneyInterval interval, Object state) {
        NdComboShape shape = (NdComboShape) state;
        NdMoneyInterval shapeInterval = null;
        NdSingleInterval[] leftSplitPieces = null;
        NdSingleInterval[] rightSplitPieces = null;
        if (shape.cube != null) {
            shapeInterval = (NdMoneyInterval) shape.cube.getInterval(interval.getVariableName());
        }
        boolean leftOverlapped = false;
        boolean rightOverlapped = false;
        if (shapeInterval == null) {
            NdConstantMoney left = interval.getLeftBound();
            // split the whole range at the left bound unless it is the min or max
            if (left != left.min() && left != left.max()) {
                leftSplitPieces = new NdSingleInterval[2];
                if (interval.isLeftOpen()) {
                    // Open left bound: the bound value lies in the lower piece (min,left]. The
                    // upper piece (left,max) excludes it.
                    leftSplitPieces[0] = NdIntervalHelper.makeMoneyInterval('(', (NdConstantMoney) left.min(), left, ']');
                    leftSplitPieces[1] = NdIntervalHelper.makeMoneyInterval('(', left, (NdConstantMoney) left.max(), ')');
                } else {
                    // Closed left bound: the bound value moves into the upper piece [left,max),
                    // and the lower piece (min,left) stops short of it.
                    leftSplitPieces[0] = NdIntervalHelper.makeMoneyInterval('(', (NdConstantMoney) left.min(), left, ')');
                    leftSplitPieces[1] = NdIntervalHelper.makeMoneyInterval('[', left, (NdConstantMoney) left.max(), ')');
                }
            }
            // split the whole range at the right bound unless it is the min or max
            NdConstantMoney right = interval.getRightBound();
            if (right != right.min() && right != right.max()) {
                rightSplitPieces = new NdSingleInterval[2];
                if (interval.isRightOpen()) {
                    // Open right bound: the lower piece (min,right) excludes the bound, and
                    // [right,max) holds it.
                    rightSplitPieces[0] = NdIntervalHelper.makeMoneyInterval('(', (NdConstantMoney) right.min(), right, ')');
                    rightSplitPieces[1] = NdIntervalHelper.makeMoneyInterval('[', right, (NdConstantMoney) right.max(), ')');
                } else {
                    rightSplitPieces[0] = NdIntervalHelper.makeMoneyInterval('(', (NdConstantMoney) right.min(), right, ']');
                    rightSplitPieces[1] = NdIntervalHelper.makeMoneyInterval('(', right, (NdConstantMoney) right.max(), ')');
                }
            }
            rightOverlapped = leftOverlapped = true;
        } else {
            // With an interval in the region, the split methods decide the flags and fill up to
            // three pieces per side, as for the other ordered types.
            leftSplitPieces = new NdSingleInterval[3];
            if (interval.isLeftOpen()) leftOverlapped = shapeInterval.gtSplit(interval.getLeftBound(), leftSplitPieces);
            else leftOverlapped = shapeInterval.gteSplit(interval.getLeftBound(), leftSplitPieces);
            // lt|lte
            rightSplitPieces = new NdSingleInterval[3];
            if (interval.isRightOpen()) rightOverlapped = shapeInterval.ltSplit(interval.getRightBound(), rightSplitPieces);
            else rightOverlapped = shapeInterval.lteSplit(interval.getRightBound(), rightSplitPieces);
        }
        // examine left and right overlaps
        if (leftOverlapped && rightOverlapped) {
            // The verdict rule is the same as for integers: COMPLETE on both flags, PARTIAL on any
            // slot-0 piece, NO_OVERLAP otherwise.
            overlaps.add(NdOverlap.COMPLETE);
        } else if (leftSplitPieces[0] != null || rightSplitPieces[0] != null) {
            overlaps.add(NdOverlap.PARTIAL);
        } else {
            overlaps.add(NdOverlap.NO_OVERLAP);
        }
        if (leftSplitPieces != null) {
            addSplitChunks(shape, interval.getVariableName(), leftSplitPieces);
        }
        if (rightSplitPieces != null) {
            addSplitChunks(shape, interval.getVariableName(), rightSplitPieces);
        }
        return state;
    }

    /**
     * Time variables. Extremes are found by comparing getValue() of the bound with that of min()
     * and max(), so any bound with an extreme's value is left uncut. Pieces are closed at the min
     * and max ends.
     */
    public Object visit(NdVariableTimeInterval interval, Object state) {
        NdComboShape ndComboShape = (NdComboShape) state;
        NdTimeInterval shapeInterval = null;
        NdSingleInterval[] leftSplitPieces = null;
        NdSingleInterval[] rightSplitPieces = null;
        if (ndComboShape.cube != null) {
            shapeInterval = (NdTimeInterval) ndComboShape.cube.getInterval(interval.getVariableName());
        }
        boolean leftOverlapped = false;
        boolean rightOverlapped = false;
        if (shapeInterval == null) {
            NdConstantTime left = interval.getLeftBound();
            // split the whole range at the left bound unless it is the min or max
            if (left.getValue() != ((NdConstantTime) left.min()).getValue()
                    && left.getValue() != ((NdConstantTime) left.max()).getValue()) {
                leftSplitPieces = new NdSingleInterval[2];
                if (interval.isLeftOpen()) {
                    // Open left bound: the lower piece [min,left] keeps the bound, and the upper
                    // piece (left,max] starts after it.
                    leftSplitPieces[0] = NdIntervalHelper.makeTimeInterval('[', (NdConstantTime) left.min(), left, ']');
                    leftSplitPieces[1] = NdIntervalHelper.makeTimeInterval('(', left, (NdConstantTime) left.max(), ']');
                } else {
                    leftSplitPieces[0] = NdIntervalHelper.makeTimeInterval('[', (NdConstantTime) left.min(), left, ')');
                    leftSplitPieces[1] = NdIntervalHelper.makeTimeInterval('[', left, (NdConstantTime) left.max(), ']');
                }
            }
            // split the whole range at the right bound unless it is the min or max
            NdConstantTime right = interval.getRightBound();
            if (right.getValue() != ((NdConstantTime) right.min()).getValue()
                    && right.getValue() != ((NdConstantTime) right.max()).getValue()) {
                rightSplitPieces = new NdSingleInterval[2];
                if (interval.isRightOpen()) {
                    // Open right bound: the bound belongs to the upper piece [right,max], and
                    // [min,right) stops before it.
                    rightSplitPieces[0] = NdIntervalHelper.makeTimeInterval('[', (NdConstantTime) right.min(), right, ')');
                    rightSplitPieces[1] = NdIntervalHelper.makeTimeInterval('[', right, (NdConstantTime) right.max(), ']');
                } else {
                    rightSplitPieces[0] = NdIntervalHelper.makeTimeInterval('[', (NdConstantTime) right.min(), right, ']');
                    rightSplitPieces[1] = NdIntervalHelper.makeTimeInterval('(', right, (NdConstantTime) right.max(), ']');
                }
            }
            rightOverlapped = leftOverlapped = true;
        } else {
            // When the region already restricts the time, the gt/gte and lt/lte split methods fill
            // the three-slot arrays and return the flags used for the verdict.
            leftSplitPieces = new NdSingleInterval[3];
            if (interval.isLeftOpen()) leftOverlapped = shapeInterval.gtSplit(interval.getLeftBound(), leftSplitPieces);
            else leftOverlapped = shapeInterval.gteSplit(interval.getLeftBound(), leftSplitPieces);
            // lt|lte
            rightSplitPieces = new NdSingleInterval[3];
            if (interval.isRightOpen()) rightOverlapped = shapeInterval.ltSplit(interval.getRightBound(), rightSplitPieces);
            else rightOverlapped = shapeInterval.lteSplit(interval.getRightBound(), rightSplitPieces);
        }
        // examine left and right overlaps
        if (leftOverlapped && rightOverlapped) {
            overlaps.add(NdOverlap.COMPLETE);
        } else if (leftSplitPieces[0] != null || rightSplitPieces[0] != null) {
            overlaps.add(NdOverlap.PARTIAL);
        } else {
            overlaps.add(NdOverlap.NO_OVERLAP);
        }
        if (leftSplitPieces != null) {
            addSplitChunks(ndComboShape, interval.getVariableName(), leftSplitPieces);
        }
        if (rightSplitPieces != null) {
            addSplitChunks(ndComboShape, interval.getVariableName(), rightSplitPieces);
        }
        return state;
    }

    /**
     * Date variables. isMin and isMax decide whether a bound is an extreme and so left uncut.
     * Pieces are closed at both outer ends, as for time.
     */
    public Object visit(NdVariableDateInterval interval, Object state) {
        NdComboShape shape = (NdComboShape) state;
        NdDateInterval shapeInterval = null;
        NdSingleInterval[] leftInterval = null;
        NdSingleInterval[] rightInterval = null;
        if (shape.cube != null) {
            shapeInterval = (NdDateInterval) shape.cube.getInterval(interval.getVariableName());
        }
        boolean leftOverlapped = false;
        boolean rightOverlapped = false;
        if (shapeInterval == null) {
            NdConstantDate left = interval.getLeftBound();
            // split the whole range at the left bound unless it is the min or max
            if (!left.isMin() && !left.isMax()) {
                leftInterval = new NdSingleInterval[2];
                if (interval.isLeftOpen()) {
                    // Example: an open left bound at date d gives [min,d] and (d,max]. A closed
                    // bound at d gives [min,d) and [d,max].
                    leftInterval[0] = NdIntervalHelper.makeDateInterval('[', (NdConstantDate) left.min(), left, ']');
                    leftInterval[1] = NdIntervalHelper.makeDateInterval('(', left, (NdConstantDate) left.max(), ']');
                } else {
                    leftInterval[0] = NdIntervalHelper.makeDateInterval('[', (NdConstantDate) left.min(), left, ')');
                    leftInterval[1] = NdIntervalHelper.makeDateInterval('[', left, (NdConstantDate) left.max(), ']');
                }
            }
            // split the whole range at the right bound unless it is the min or max
            NdConstantDate right = interval.getRightBound();
            if (!right.isMin() && !right.isMax()) {
                rightInterval = new NdSingleInterval[2];
                if (interval.isRightOpen()) {
                    // The right-bound cut places the bound in the upper piece when open and in the
                    // lower piece when closed.
                    rightInterval[0] = NdIntervalHelper.makeDateInterval('[', (NdConstantDate) right.min(), right, ')');
                    rightInterval[1] = NdIntervalHelper.makeDateInterval('[', right, (NdConstantDate) right.max(), ']');
                } else {
                    rightInterval[0] = NdIntervalHelper.makeDateInterval('[', (NdConstantDate) right.min(), right, ']');
                    rightInterval[1] = NdIntervalHelper.makeDateInterval('(', right, (NdConstantDate) right.max(), ']');
                }
            }
            rightOverlapped = leftOverlapped = true;
        } else {
            // The region's own date interval is split by the constraint bounds. The returned flags
            // and slot-0 pieces then drive the verdict below.
            leftInterval = new NdSingleInterval[3];
            if (interval.isLeftOpen()) leftOverlapped = shapeInterval.gtSplit(interval.getLeftBound(), leftInterval);
            else leftOverlapped = shapeInterval.gteSplit(interval.getLeftBound(), leftInterval);
            // lt|lte
            rightInterval = new NdSingleInterval[3];
            if (interval.isRightOpen()) rightOverlapped = shapeInterval.ltSplit(interval.getRightBound(), rightInterval);
            else rightOverlapped = shapeInterval.lteSplit(interval.getRightBound(), rightInterval);
        }
        // examine left and right overlaps
        if (leftOverlapped && rightOverlapped) {
            overlaps.add(NdOverlap.COMPLETE);
        } else if (leftInterval[0] != null || rightInterval[0] != null) {
            overlaps.add(NdOverlap.PARTIAL);
        } else {
            overlaps.add(NdOverlap.NO_OVERLAP);
        }
        if (leftInterval != null) {
            addSplitChunks(shape, interval.getVariableName(), leftInterval);
        }
        if (rightInterval != null) {
            addSplitChunks(shape, interval.getVariableName(), rightInterval);
        }
        return state;
    }

    /**
     * Timestamp variables. Extremes are found with != against the objects returned by min() and
     * max(). Pieces are closed at both outer ends.
     */
    public Object visit(NdVariableTimeStampInterval interval, Object state) {
        NdComboShape ndComboShape = (NdComboShape) state;
        NdTimeStampInterval shapeInterval = null;
        NdSingleInterval[] leftSplitPieces = null;
        NdSingleInterval[] rightSplitPieces = null;
        if (ndComboShape.cube != null) {
            shapeInterval = (NdTimeStampInterval) ndComboShape.cube.getInterval(interval.getVariableName());
        }
        boolean leftOverlapped = false;
        boolean rightOverlapped = false;
        if (shapeInterval == null) {
            NdConstantTimeStamp left = interval.getLeftBound();
            // split the whole range at the left bound unless it is the min or max
            if (left != left.min() && left != left.max()) {
                leftSplitPieces = new NdSingleInterval[2];
                if (interval.isLeftOpen()) {
                    // Open left bound: the bound stays in the lower piece, [min,left] then
                    // (left,max].
                    leftSplitPieces[0] = NdIntervalHelper.makeTimeStampInterval('[', (NdConstantTimeStamp) left.min(), left, ']');
                    leftSplitPieces[1] = NdIntervalHelper.makeTimeStampInterval('(', left, (NdConstantTimeStamp) left.max(), ']');
                } else {
                    leftSplitPieces[0] = NdIntervalHelper.makeTimeStampInterval('[', (NdConstantTimeStamp) left.min(), left, ')');
                    leftSplitPieces[1] = NdIntervalHelper.makeTimeStampInterval('[', left, (NdConstantTimeStamp) left.max(), ']');
                }
            }
            // split the whole range at the right bound unless it is the min or max
            NdConstantTimeStamp right = interval.getRightBound();
            if (right != right.min() && right != right.max()) {
                rightSplitPieces = new NdSingleInterval[2];
                if (interval.isRightOpen()) {
                    // Open right bound: the bound goes to the upper piece, [min,right) then
                    // [right,max].
                    rightSplitPieces[0] = NdIntervalHelper.makeTimeStampInterval('[', (NdConstantTimeStamp) right.min(), right, ')');
                    rightSplitPieces[1] = NdIntervalHelper.makeTimeStampInterval('[', right, (NdConstantTimeStamp) right.max(), ']');
                } else {
                    rightSplitPieces[0] = NdIntervalHelper.makeTimeStampInterval('[', (NdConstantTimeStamp) right.min(), right, ']');
                    rightSplitPieces[1] = NdIntervalHelper.makeTimeStampInterval('(', right, (NdConstantTimeStamp) right.max(), ']');
                }
            }
            rightOverlapped = leftOverlapped = true;
        } else {
            // With a timestamp interval in the region, the split methods fill the three slots per
            // side and report the side flags.
            leftSplitPieces = new NdSingleInterval[3];
            if (interval.isLeftOpen()) leftOverlapped = shapeInterval.gtSplit(interval.getLeftBound(), leftSplitPieces);
            else leftOverlapped = shapeInterval.gteSplit(interval.getLeftBound(), leftSplitPieces);
            // lt|lte
            rightSplitPieces = new NdSingleInterval[3];
            if (interval.isRightOpen()) rightOverlapped = shapeInterval.ltSplit(interval.getRightBound(), rightSplitPieces);
            else rightOverlapped = shapeInterval.lteSplit(interval.getRightBound(), rightSplitPieces);
        }
        // examine left and right overlaps
        if (leftOverlapped && rightOverlapped) {
            overlaps.add(NdOverlap.COMPLETE);
        } else if (leftSplitPieces[0] != null || rightSplitPieces[0] != null) {
            overlaps.add(NdOverlap.PARTIAL);
        } else {
            overlaps.add(NdOverlap.NO_OVERLAP);
        }
        if (leftSplitPieces != null) {
            addSplitChunks(ndComboShape, interval.getVariableName(), leftSplitPieces);
        }
        if (rightSplitPieces != null) {
            addSplitChunks(ndComboShape, interval.getVariableName(), rightSplitPieces);
        }
        return state;
    }

    /**
     * Duration variables. Extremes are found with != against the objects returned by min() and
     * max(). Pieces are closed at both outer ends, as for time and timestamp.
     */
    public Object visit(NdVariableDurationInterval interval, Object state) {
        NdComboShape ndComboShape = (NdComboShape) state;
        NdDurationInterval shapeInterval = null;
        NdSingleInterval[] leftSplitPieces = null;
        NdSingleInterval[] rightSplitPieces = null;
        if (ndComboShape.cube != null) {
            shapeInterval = (NdDurationInterval) ndComboShape.cube.getInterval(interval.getVariableName());
        }
        boolean leftOverlapped = false;
        boolean rightOverlapped = false;
        if (shapeInterval == null) {
            NdConstantDuration left = interval.getLeftBound();
            // split the whole range at the left bound unless it is the min or max
            if (left != left.min() && left != left.max()) {
                leftSplitPieces = new NdSingleInterval[2];
                if (interval.isLeftOpen()) {
                    // Open left bound gives [min,left] and (left,max]. A closed one moves the
                    // bound into the upper piece.
                    leftSplitPieces[0] = NdIntervalHelper.makeDurationInterval('[', (NdConstantDuration) left.min(), left, ']');
                    leftSplitPieces[1] = NdIntervalHelper.makeDurationInterval('(', left, (NdConstantDuration) left.max(), ']');
                } else {
                    leftSplitPieces[0] = NdIntervalHelper.makeDurationInterval('[', (NdConstantDuration) left.min(), left, ')');
                    leftSplitPieces[1] = NdIntervalHelper.makeDurationInterval('[', left, (NdConstantDuration) left.max(), ']');
                }
            }
            // split the whole range at the right bound unless it is the min or max
            NdConstantDuration right = interval.getRightBound();
            if (right != right.min() && right != right.max()) {
                rightSplitPieces = new NdSingleInterval[2];
                if (interval.isRightOpen()) {
                    // Open right bound gives [min,right) and [right,max]. A closed one keeps the
                    // bound in the lower piece.
                    rightSplitPieces[0] = NdIntervalHelper.makeDurationInterval('[', (NdConstantDuration) right.min(), right, ')');
                    rightSplitPieces[1] = NdIntervalHelper.makeDurationInterval('[', right, (NdConstantDuration) right.max(), ']');
                } else {
                    rightSplitPieces[0] = NdIntervalHelper.makeDurationInterval('[', (NdConstantDuration) right.min(), right, ']');
                    rightSplitPieces[1] = NdIntervalHelper.makeDurationInterval('(', right, (NdConstantDuration) right.max(), ']');
                }
            }
            rightOverlapped = leftOverlapped = true;
        } else {
            // The region's duration interval is split at both constraint bounds. The verdict
            // follows the shared COMPLETE, PARTIAL, NO_OVERLAP rule.
            leftSplitPieces = new NdSingleInterval[3];
            if (interval.isLeftOpen()) leftOverlapped = shapeInterval.gtSplit(interval.getLeftBound(), leftSplitPieces);
            else leftOverlapped = shapeInterval.gteSplit(interval.getLeftBound(), leftSplitPieces);
            // lt|lte
            rightSplitPieces = new NdSingleInterval[3];
            if (interval.isRightOpen()) rightOverlapped = shapeInterval.ltSplit(interval.getRightBound(), rightSplitPieces);
            else rightOverlapped = shapeInterval.lteSplit(interval.getRightBound(), rightSplitPieces);
        }
        // examine left and right overlaps
        if (leftOverlapped && rightOverlapped) {
            overlaps.add(NdOverlap.COMPLETE);
        } else if (leftSplitPieces[0] != null || rightSplitPieces[0] != null) {
            overlaps.add(NdOverlap.PARTIAL);
        } else {
            overlaps.add(NdOverlap.NO_OVERLAP);
        }
        if (leftSplitPieces != null) {
            addSplitChunks(ndComboShape, interval.getVariableName(), leftSplitPieces);
        }
        if (rightSplitPieces != null) {
            addSplitChunks(ndComboShape, interval.getVariableName(), rightSplitPieces);
        }
        return state;
    }

    /**
     * Real variables. The infinities mark the unbounded ends, and partitionR builds both pieces of
     * a cut in one call.
     */
    public Object visit(NdVariableRealInterval interval, Object state) {
        NdComboShape shape = (NdComboShape) state;
        NdRealInterval shapeInterval = null;
        NdRealInterval[] leftSplitPieces = null;
        NdRealInterval[] rightSplitPieces = null;
        if (shape.cube != null) {
            shapeInterval = (NdRealInterval) shape.cube.getInterval(interval.getVariableName());
        }
        boolean leftOverlapped = false;
        boolean rightOverlapped = false;
        if (shapeInterval == null) {
            // Pre-allocating two null slots means an infinite left bound leaves an array of nulls
            // rather than null. addSplitChunks then skips those nulls.
            leftSplitPieces = new NdRealInterval[2];
            double left = interval.getLeftBound();
            // split the whole range at the left bound unless it is -inf or inf
            if (left != Double.NEGATIVE_INFINITY && left != Double.POSITIVE_INFINITY) {
                if (interval.isLeftOpen()) {
                    // Example: constraint [0.5, +inf) on an unconstrained variable. The closed
                    // left bound gives (-inf,0.5) and [0.5,+inf). The infinite right bound makes
                    // no cut, so two chunks are added with verdict COMPLETE.
                    leftSplitPieces = NdIntervalHelper.partitionR('(', Double.NEGATIVE_INFINITY, left, ']',
                            '(', left, Double.POSITIVE_INFINITY, ')');
                } else {
                    leftSplitPieces = NdIntervalHelper.partitionR('(', Double.NEGATIVE_INFINITY, left, ')',
                            '[', left, Double.POSITIVE_INFINITY, ')');
                }
            }
            // split the whole range at the right bound unless it is -inf or inf
            double right = interval.getRightBound();
            if (right != Double.NEGATIVE_INFINITY && right != Double.POSITIVE_INFINITY) {
                // This array is replaced at once by the one partitionR returns. Only the returned
                // array reaches addSplitChunks.
                rightSplitPieces = new NdRealInterval[2];
                if (interval.isRightOpen()) {
                    rightSplitPieces = NdIntervalHelper.partitionR('(', Double.NEGATIVE_INFINITY, right, ')',
                            '[', right, Double.POSITIVE_INFINITY, ')');
                } else {
                    rightSplitPieces = NdIntervalHelper.partitionR('(', Double.NEGATIVE_INFINITY, right, ']',
                            '(', right, Double.POSITIVE_INFINITY, ')');
                }
            }
            rightOverlapped = leftOverlapped = true;
        } else {
            // With an interval in the region, three slots per side are filled by the split
            // methods, which also return the side flags.
            leftSplitPieces = new NdRealInterval[3];
            if (interval.isLeftOpen()) leftOverlapped = shapeInterval.gtSplit(interval.getLeftBound(), leftSplitPieces);
            else leftOverlapped = shapeInterval.gteSplit(interval.getLeftBound(), leftSplitPieces);
            // lt|lte
            rightSplitPieces = new NdRealInterval[3];
            if (interval.isRightOpen()) rightOverlapped = shapeInterval.ltSplit(interval.getRightBound(), rightSplitPieces);
            else rightOverlapped = shapeInterval.lteSplit(interval.getRightBound(), rightSplitPieces);
        }
        // examine left and right overlaps
        if (leftOverlapped && rightOverlapped) {
            // Both bounds overlap the region's real interval, so the verdict is COMPLETE.
            overlaps.add(NdOverlap.COMPLETE);
        } else if (leftSplitPieces[0] != null || rightSplitPieces[0] != null) {
            overlaps.add(NdOverlap.PARTIAL);
        } else {
            overlaps.add(NdOverlap.NO_OVERLAP);
        }
        if (leftSplitPieces != null) {
            addSplitChunks(shape, interval.getVariableName(), leftSplitPieces);
        }
        if (rightSplitPieces != null) {
            addSplitChunks(shape, interval.getVariableName(), rightSplitPieces);
        }
        return state;
    }

    /**
     * Reference variables, handled like booleans. An unconstrained region is split into a NULL
     * chunk and a NOT_NULL chunk with verdict COMPLETE. A constrained one gets COMPLETE only if
     * its interval equals the constraint's value, and NO_OVERLAP otherwise, with no chunks added.
     */
    public Object visit(NdVariableReferenceTypeInterval interval, Object state) {
        NdComboShape shape = (NdComboShape) state;
        boolean overlapped = false;
        NdReferenceTypeInterval shapeInterval = null;
        NdReferenceTypeInterval[] nullSplitInterval = null;
        if (shape.cube != null) {
            shapeInterval = (NdReferenceTypeInterval) shape.cube.getInterval(interval.getVariableName());
        }
        if (shapeInterval == null) {
            overlapped = true;
            // split on null/not null
            nullSplitInterval = new NdReferenceTypeInterval[]{NdReferenceTypeInterval.NULL,NdReferenceTypeInterval.NOT_NULL};
        } else {
            overlapped = shapeInterval.eq(interval.getValue());
        }
        overlaps.add(overlapped ? NdOverlap.COMPLETE : NdOverlap.NO_OVERLAP);
        if (nullSplitInterval != null) {
            addSplitChunks(shape, interval.getVariableName(), nullSplitInterval);
        }
        return state;
    }

    /**
     * String variables, treated as sets of values with intersect and subtract. An unconstrained
     * region is split into the constraint's values and their complement within the variable's
     * domain. A constrained region is tested by intersection and difference.
     */
    public Object visit(NdVariableStringInterval interval, Object state) {
        NdComboShape shape = (NdComboShape) state;
        NdStringInterval shapeInterval = null;
        NdStringInterval[] strSplitInterval = null;

        if (shape.cube != null) {
            shapeInterval = (NdStringInterval) shape.cube.getInterval(interval.getVariableName());
        }
        NdOverlap overlap;
        if (shapeInterval == null) {
            NdNamedTerm intervalVar = interval.getVariable();
            // The variable's full string domain comes from the basis. That basis must be an
            // NdBasisImpl for this cast to succeed.
            NdStringIntervalDomain domain = ((NdBasisImpl) shape.getBasis()).getStringDomain(intervalVar);
            NdStringInterval strInt = (NdStringInterval) interval.getInterval();
            // If the constraint covers the whole domain the complement is empty, and only one
            // chunk, holding the constraint's values, is added. Otherwise two chunks split the
            // domain into inside and outside.
            NdStringInterval compl = domain.getInterval().subtract(strInt);
            overlap = NdOverlap.COMPLETE;
            if (compl.isEmpty()) {
                strSplitInterval = new NdStringInterval[]{strInt};
            } else {
                strSplitInterval = new NdStringInterval[]{strInt, compl};
            }
        } else {
            NdStringInterval strInt = (NdStringInterval) interval.getInterval();
            NdStringInterval overlapStrInt = (NdStringInterval) shapeInterval.intersect(strInt);
            // No common values means NO_OVERLAP, and no chunks are added.
            if (overlapStrInt.isEmpty()) {
                overlap = NdOverlap.NO_OVERLAP;
            } else {
                NdStringInterval compl = shapeInterval.subtract(strInt);
                // The region minus the constraint is empty, so the region lies wholly inside the
                // constraint. The verdict is COMPLETE and no split is needed.
                if (compl.isEmpty()) {
                    overlap = NdOverlap.COMPLETE;
                } else {
                    // Otherwise the region is split into the part inside the constraint and the
                    // part outside it.
                    overlap = NdOverlap.PARTIAL;
                    strSplitInterval = new NdStringInterval[]{overlapStrInt, compl};
                }
            }
        }
        overlaps.add(overlap);
        if (strSplitInterval != null) {
            addSplitChunks(shape, interval.getVariableName(), strSplitInterval);
        }
        return state;
    }

    /**
     * Polyhedral constraints are not compared here. No verdict is recorded and no chunk is added.
     */
    public Object visit(NdPolyhedralConstraint ndPolyhedralConstraint, Object state) {
        return state;
    }


    /**
     * Polyhedra. Returns COMPLETE when the constraint polyhedron contains the region's, NO_OVERLAP
     * when their intersection is empty, and PARTIAL otherwise. In the partial case the region's
     * polyhedron is split by the intersection's constraints, and each resulting piece becomes a
     * chunk.
     */
    public Object visit(NdPolyhedron polyhedron, Object state) {
        try {
            NdComboShape shape = (NdComboShape) state;
            NdPolyhedron shapePolyhedron = shape.polyhedron;
            // A region without a polyhedron is treated as the universal polyhedron over its
            // basis's linear view. The basis must be an NdBasisImpl for this cast.
            if (shapePolyhedron == null)
                shapePolyhedron = NdPolyhedron.makeUniversePolyhedron(((NdBasisImpl) shape.basis).getLinearView());
            boolean includes = false;
            boolean overlap = false;
            NdPolyhedraFactory polyhedraFactory = NdPolyhedraFactory.getInstance();
            // Shortcut: if the constraint includes the region's polyhedron, the verdict is
            // COMPLETE and no domains or chunks are built.
            if (!polyhedron.includes(shapePolyhedron)) {
                NdPolyhedraDomain constraintDomain = new NdPolyhedraDomain(polyhedron);
                NdPolyhedraDomain shapeDomain = new NdPolyhedraDomain(shapePolyhedron);
                NdPolyhedraDomain intersect = shapeDomain.intersect(constraintDomain);
                // Only the first polyhedron of each domain is compared. When the region's first
                // polyhedron equals the intersection's, the region counts as included.
                if (intersect.isEmpty()) includes = false;// handled in last else
                else if (shapeDomain.getPolyhedron(0).equals(intersect.getPolyhedron(0))) includes = true;
                else overlap = true;
                if (!includes) {
                    // not pure includes, possible overlap
                    if (!intersect.isEmpty()) {
                        // Each polyhedron from splitOut becomes a chunk. It is paired with the
                        // region's cube as is, not cloned as addSplitChunks does.
                        List pieces = shapeDomain.splitOut(intersect.getPolyhedron(0).getConstraints()).getPolyhedrons();
                        for (int i = 0, s = pieces.size(); i < s; i++) {
                            NdPolyhedron ndPolyhedron = (NdPolyhedron) pieces.get(i);
                            if (shape.cube != null) {
                                this.chunks.add(new NdComboShape(shape.cube, ndPolyhedron));
                            } else {
                                this.chunks.add(new NdComboShape(ndPolyhedron));
                            }
                            if (ndPolyhedron != shapePolyhedron) {
                                polyhedraFactory.recyclePolyhedron(ndPolyhedron);
                            }
                        }
                    }
                    // Runs for both the empty and the partial outcome. It is skipped when the
                    // intersection equalled the region, so those intersection polyhedra are not
                    // recycled.
                    List pieces = intersect.getPolyhedrons();
                    for (int i = 0, s = pieces.size(); i < s; i++) {
                        polyhedraFactory.recyclePolyhedron((NdPolyhedron) pieces.get(i));
                    }
                }
            } else {
                includes = true;
            }
            // examine overlap
            if (includes) {
                overlaps.add(NdOverlap.COMPLETE);
            } else if (overlap) {
                overlaps.add(NdOverlap.PARTIAL);
            } else {
                overlaps.add(NdOverlap.NO_OVERLAP);
            }
        } catch (NdPolyhedraException e) {
            // Polyhedra errors are reported through NdAssert.fail. The message names the region
            // being partitioned and the exception.
            NdAssert.fail("Error partitioning polyhedra" + ((NdComboShape) state).toString() + e);
        }
        return state;
    }

    /**
     * Folds all recorded verdicts into one with NdOverlap.and, starting from the first and
     * combining left to right. It stores the result in the field read by isOverlapped.
     */
    public Object visit(NdComboShape ndComboShape, Object state) {
        // At least one verdict must be recorded first. get(0) on an empty list throws
        // IndexOutOfBoundsException, for instance right after an earlier fold or after only
        // constraint and hyper-cube visits.
        NdOverlap overlapResult = (NdOverlap) overlaps.get(0);
        for (int i = 1, s = overlaps.size(); i < s; i++) {
            overlapResult = NdOverlap.and(overlapResult, (NdOverlap) overlaps.get(i));
        }
        this.overlapResult = overlapResult;
        // Clearing the verdicts lets the same instance start the next partition. Chunks are kept
        // unless the result is NO_OVERLAP.
        overlaps.clear();
        // A NO_OVERLAP result empties the whole chunk list. That includes chunks still held from
        // earlier partitions that clearChunks did not remove.
        if (overlapResult == NdOverlap.NO_OVERLAP && this.chunks.size() > 0) {
            this.chunks.clear();
        }
        return state;
    }

    /**
     * Hyper-cubes themselves add no verdict and no chunks. Their intervals are compared through
     * the typed interval visits.
     */
    public Object visit(NdHyperCube ndHyperCube, Object state) {
        return state;
    }
}
