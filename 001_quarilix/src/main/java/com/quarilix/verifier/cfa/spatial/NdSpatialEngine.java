/*
 * Declares the operations a spatial back end supplies. One group builds bases, universe shapes,
 * convex and disjoint shapes and disjoint-bases domains, from branch annotations or from arrays of
 * top-level predicates. The other group combines shapes by partition, difference, intersection,
 * transposition and projection. Most combining operations take an NdBasis as their first argument,
 * next to the shapes they work on. All methods declare NdFormulaException except the universe
 * factories, both createDomainBasis overloads and the branch-preprocessor overload of
 * createDisjointBaseDomain.
 */
package com.quarilix.verifier.cfa.spatial;

import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.cfa.NdBranchAnnotation;
import com.quarilix.verifier.normalization.NdBranchPreprocessor;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;

import java.util.List;

public interface NdSpatialEngine {
    public abstract NdDisjointShape createUniverseShape();

    public abstract NdDisjointShape createUniverseShape(NdBasis ndbasis);

    /**
     * This overload declares no checked exception, while the predicate-array overload below
     * declares NdFormulaException, so only callers of that one must handle it.
     */
    public abstract NdDisjointBasesDomain createDisjointBaseDomain(NdBranchPreprocessor ndbranchpreprocessor, NdBranchAnnotation ndbranchannotation[], int i, List list);

    public abstract NdConvexShape createConvexShape(NdBasis ndbasis, NdFormula ndformula)
            throws NdFormulaException;

    /**
     * Same as the overload above, plus one extra top-level predicate argument.
     */
    public abstract NdConvexShape createConvexShape(NdBasis ndbasis, NdFormula ndformula, NdTopLevelPredicate ndtoplevelpredicate)
            throws NdFormulaException;

    public abstract NdDisjointShape createDisjointShape(NdBranchPreprocessor ndbranchpreprocessor, NdBranchAnnotation ndbranchannotation[], List list, List list1, int i)
            throws NdFormulaException;

    public abstract NdDisjointShape createDisjointShape(NdTopLevelPredicate ndtoplevelpredicate[], int i)
            throws NdFormulaException;

    public abstract NdDisjointBasesDomain createDisjointBaseDomain(NdTopLevelPredicate ndtoplevelpredicate[], int i)
            throws NdFormulaException;

    /**
     * transpose has a disjoint and a convex overload, and each returns the same shape kind it is
     * given.
     */
    public abstract NdDisjointShape transpose(NdBasis ndbasis, NdDisjointShape ndshape)
            throws NdFormulaException;

    public abstract NdConvexShape transpose(NdBasis ndbasis, NdConvexShape ndshape)
            throws NdFormulaException;

    public abstract NdBasis createDomainBasis(NdBranchPreprocessor ndbranchpreprocessor, NdBranchAnnotation ndbranchannotation[], int i, List list);

    public abstract NdBasis createDomainBasis(NdFormula formulas[]);

    public abstract NdOverlap partition(NdBasis ndbasis, NdConvexShape ndshape, NdConvexShape ndshape1, List list, NdVerifierCallback ndverifiercallback)
            throws NdFormulaException;

    /**
     * Differs from the previous partition only by a boolean placed between the list and the
     * callback. Both return an NdOverlap.
     */
    public abstract NdOverlap partition(NdBasis ndbasis, NdConvexShape ndshape, NdConvexShape ndshape1, List list, boolean flag, NdVerifierCallback ndverifiercallback)
            throws NdFormulaException;

    /**
     * Declared void, so any result reaches the caller only through its arguments or the
     * implementation's own state.
     */
    public abstract void disjointConvexes(NdBasis ndbasis, List list, NdVerifierCallback ndverifiercallback)
            throws NdFormulaException;

    /**
     * The convex difference returns an NdOverlap and takes a list. The disjoint difference below
     * returns an NdDisjointShape and takes no list.
     */
    public abstract NdOverlap difference(NdBasis ndbasis, NdConvexShape ndshape, NdConvexShape ndshape1, List list, NdVerifierCallback ndverifiercallback)
            throws NdFormulaException;

    public abstract NdDisjointShape difference(NdBasis ndbasis, NdDisjointShape ndshape, NdDisjointShape ndshape1, NdVerifierCallback ndverifiercallback)
            throws NdFormulaException;

    /**
     * The NdDisjunct overload returns an NdDisjunct. The last intersection overload is the only
     * one without a basis argument.
     */
    public abstract NdDisjunct intersection(NdBasis ndbasis, NdDisjunct ndshape, NdDisjunct ndshape1)
            throws NdFormulaException;

    public abstract NdDisjointShape intersection(NdBasis ndbasis, NdDisjointShape ndshape, NdConvexShape ndshape1)
            throws NdFormulaException;

    public abstract NdDisjointShape intersection(NdBasis ndbasis, NdDisjointShape ndshape, NdDisjointShape ndshape1)
            throws NdFormulaException;

    public abstract NdDisjointShape intersection(NdDisjointShape ndshape, NdDisjointShape ndshape1)
            throws NdFormulaException;

    public abstract NdConvexShape projection(NdConvexShape ndshape, NdNamedTerm term)
            throws NdFormulaException;

    public abstract NdDisjointShape projection(NdDisjointShape ndshape, NdNamedTerm term)
            throws NdFormulaException;

    /**
     * Only the disjoint projection accepts an array of terms; the convex one takes a single term.
     */
    public abstract NdDisjointShape projection(NdDisjointShape ndshape, NdNamedTerm terms[])
            throws NdFormulaException;
}
