/*
 * Finds regions where disjuncts or convex pieces tied to different test conditions intersect, and
 * reports each non-empty intersection to a callback as a generated formula. The constructor builds
 * a spatial engine and a formula generator that share one verification context, and both search
 * entry points reuse them. For a bases domain, each basis gets two passes: the first builds a
 * convex shape for every disjunct and reports formula errors instead of throwing them, and the
 * second intersects pairs of disjuncts. For a disjoint shape, the pieces are already convex and
 * are intersected pairwise directly.
 */
package com.quarilix.verifier.cfa.spatial.algorithm;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.cfa.spatial.NdBasis;
import com.quarilix.verifier.cfa.spatial.NdBasisImpl;
import com.quarilix.verifier.cfa.spatial.NdComboShape;
import com.quarilix.verifier.cfa.spatial.NdConstraintNotSupportedException;
import com.quarilix.verifier.cfa.spatial.NdConvexShape;
import com.quarilix.verifier.cfa.spatial.NdDisjointBasesDomain;
import com.quarilix.verifier.cfa.spatial.NdDisjointShape;
import com.quarilix.verifier.cfa.spatial.NdDisjunct;
import com.quarilix.verifier.cfa.spatial.NdShapeException;
import com.quarilix.verifier.cfa.spatial.NdSpatialEngine;
import com.quarilix.verifier.cfa.spatial.NdSpatialEngineImpl;
import com.quarilix.verifier.cfa.spatial.formula.NdFormulaGenerator;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.util.NdVerifierLog;
import com.quarilix.verifier.util.NdnCk;

import java.util.Iterator;
import java.util.List;

/**
 * Provides an algorithm to detect whether two disjoint shapes intersect.
 */
public class NdOverlapDetector {

    /** Name of this class */
    public static final String NAME = NdOverlapDetector.class.getName();

    /**
     * Context given to the constructor, which also passes it to the engine and the generator it
     * builds.
     */
    private NdVerificationContext verificationContext;
    private NdSpatialEngine spatialEngine;
    private NdFormulaGenerator formulaGenerator;

    /**
     * Callback interface to notify about spatial computations.
     */
    public static interface Callback extends NdVerifierCallback {
        /**
         * Called once for each reported overlap, with the two test conditions and a formula
         * describing the shared region; it is not called when the generator returns null.
         */
        void overlappingDetected( NdTopLevelPredicate pred1,
                                  NdTopLevelPredicate pred2,
                                  NdFormula intersectCondition );

        /**
         * Receives formula errors from convex-shape construction, intersection or formula
         * generation; processing then goes on with the next disjunct or pair.
         */
        void exceptionDetected ( NdFormulaException exc );

        /**
         * Receives the not-supported subtype separately, and only from convex-shape construction
         * in the first pass.
         */
        void notSupportedFormulaDetected ( NdFormulaException exc  );
    }

    /**
     * Requires a non-null context, which the assertion checks before any field is set.
     */
    public NdOverlapDetector( NdVerificationContext context ) {
        NdBaseObject.advAssertNonNull(context);
        this.verificationContext = context;
        this.spatialEngine = new NdSpatialEngineImpl( verificationContext );
        this.formulaGenerator = new NdFormulaGenerator( verificationContext );
    }

    /**
     * The first loop must run before the pair loop, because the pair loop reads the convex shapes
     * that the first loop stores on each disjunct.
     */
    private void checkBasisOverlaps( NdBasis basis,
                                     NdDisjointBasesDomain basesDomain,
                                     Callback callback) {
        List disjuncts = basesDomain.getDisjuncts( basis );

        // Zero or one disjunct gives no pair, so both passes are skipped.
        if ( disjuncts.size() <= 1 ) {
            // a single disjunct cannot overlap with anything

        } else {

            int size = disjuncts.size();
            for ( int i = 0; i < size; i++ ) {
                //  failure of computation of disjoint conditions is
                //   really not fatal
                NdDisjunct disjunct = (NdDisjunct) disjuncts.get( i );
                try {
                    // On failure this loop leaves the disjunct's convex shape unset, and the pair
                    // loop skips any pair in which it is still null.
                    disjunct.setConvex(
                            spatialEngine.createConvexShape(
                                basis, disjunct.disjunct ));

                } catch ( NdConstraintNotSupportedException exc ) {
                    // This catch must come before the NdFormulaException one, because the
                    // not-supported exception is a subtype of it, as this callback's parameter
                    // type requires.
                    callback.notSupportedFormulaDetected( exc );
                    if ( NdVerifierLog.isTraceEnabled( NAME )) {
                        if ( NdVerifierLog.isTraceEnabled( NAME )) {
                            NdVerifierLog.trace( NAME,
                                                 "Non supported constraint on overlap check: "
                                                 + exc.getPredicate());
                            exc.printStackTrace();
                        }
                    }
                } catch (NdFormulaException exc ) {
                    callback.exceptionDetected( exc );
                }
            }

            // Yields arrays of two indices into the disjunct list, and each array is tested as one
            // pair.
            Iterator iter = NdnCk.iterator( disjuncts.size(), 2);
            while ( iter.hasNext()) {
                int[] idx = (int[]) iter.next();

                NdDisjunct d1 = (NdDisjunct) disjuncts.get( idx[0] );
                NdDisjunct d2 = (NdDisjunct) disjuncts.get( idx[1] );

                // Compares references, so disjuncts carrying the same test condition are never
                // checked against each other.
                if ( d1.testCondition != d2.testCondition ) {

                    try {
                        // A missing convex shape, for example after a failed construction above,
                        // makes the pair be skipped without any callback.
                        if ( d1.convex != null && d2.convex != null ) {
                            NdDisjunct res = spatialEngine.intersection( basis, d1, d2 );
                            if ( ! res.convex.isEmptySet()) {
                                // report the overlapping region
                                NdFormula formula
                                    = formulaGenerator.generate( res.convex, true );
                                // A null formula drops the report without notice.
                                if ( formula != null ) {
                                    callback.overlappingDetected(
                                        d1.testCondition,
                                        d2.testCondition,
                                        formula );
                                }
                            }
                        }
                    } catch ( NdFormulaException exc ) {
                        // An error here affects only this pair, and the loop moves on to the next
                        // one.
                        callback.exceptionDetected( exc );
                    }
                }
            }
        }
    }

    /**
     * Runs the per-basis check for each basis in iterator order; each basis must be an
     * NdBasisImpl, or the cast throws.
     */
    public void searchOverlaps( NdDisjointBasesDomain basesDomain,
                                Callback callback ) {

        for ( Iterator iter = basesDomain.basisIterator();
              iter.hasNext();) {
            NdBasisImpl basis = (NdBasisImpl) iter.next();

            checkBasisOverlaps( basis,
                                basesDomain,
                                callback );
        }
    }

    public void searchOverlaps( NdDisjointShape shape,
                                    Callback callback ) {

        // Universe and empty shapes are skipped without any callback.
        if ( ! shape.isUniverse() && ! shape.isEmpty()) {
            List joints = shape.getDisjoints();
            // At least two pieces are needed to form a pair.
            if ( joints.size() > 1 ) {
                Iterator iter = NdnCk.iterator( joints.size(), 2 );

                while( iter.hasNext()) {
                    int[] indexes = (int[]) iter.next();

                    NdConvexShape joint1 = (NdConvexShape) joints.get( indexes[0] );
                    NdConvexShape joint2 = (NdConvexShape) joints.get( indexes[1] );

                    try {
                        NdConvexShape intersection = joint1.intersect( joint2 );
                         if ( ! intersection.isEmptySet()) {
                            // report the overlapping region
                            NdFormula formula
                                = formulaGenerator.generate( intersection, true );

                            if ( formula != null ) {
                                // Each piece must be an NdComboShape to supply its test condition;
                                // unlike the disjunct path, pieces with equal test conditions are
                                // not filtered out.
                                callback.overlappingDetected(
                                    ((NdComboShape)joint1).getTestCondition(),
                                    ((NdComboShape)joint2).getTestCondition(),
                                    formula );
                            }
                        }
                    } catch (NdShapeException shExc ) {
                        // A shape exception here fails the assertion instead of reaching the
                        // callback.
                        NdBaseObject.advAssert( false );
                    }
                }
            }
        }
    }
}
