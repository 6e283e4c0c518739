/*
 * Operations that combine constant terms into new constants: arithmetic, negation, casting and
 * concatenation return constant terms, while logical connectives, comparisons and string tests
 * return an NdConstantLogical. Every method declares NdFormulaException, the channel an
 * implementation uses for operands it cannot combine.
 */
package com.quarilix.verifier.predicate;

import com.quarilix.verifier.type.NdModelType;

/**
 * Contains interface for all evaluator operations.
 *
 */
public interface NdFormulaEvaluator {

    /**
     * Addition.
     */
    public NdConstantTerm add(NdConstantTerm a, NdConstantTerm b) throws NdFormulaException;

    /**
     * Subtraction.
     */
    public NdConstantTerm sub(NdConstantTerm a, NdConstantTerm b) throws NdFormulaException;

    /**
     * Multiplication.
     */
    public NdConstantTerm mul(NdConstantTerm a, NdConstantTerm b) throws NdFormulaException;

    /**
     * Division.
     */
    public NdConstantTerm div(NdConstantTerm a, NdConstantTerm b) throws NdFormulaException;

    /**
     * Integer division.
     */
    public NdConstantTerm divInt(NdConstantTerm ndConstantTerm, NdConstantTerm ndConstantTerm1) throws NdFormulaException;

    /**
     * Modulo.
     */
    public NdConstantTerm mod(NdConstantTerm ndConstantTerm, NdConstantTerm ndConstantTerm1) throws NdFormulaException;

    /**
     * concat is the only operation typed to NdConstantString on both operands and result, so
     * callers must already hold string constants; the other string tests accept any constant term.
     */
    public NdConstantString concat(NdConstantString a, NdConstantString b) throws NdFormulaException;

    /**
     * Negation.
     */
    public NdConstantTerm negate(NdConstantTerm a) throws NdFormulaException;
    
    //Logical

    /**
     * Logical and.
     */
    public NdConstantLogical and(NdConstantLogical a, NdConstantLogical b) throws NdFormulaException;

    /**
     * Logical or.
     */
    public NdConstantLogical or(NdConstantLogical a, NdConstantLogical b) throws NdFormulaException;

    /**
     * Type converter.
     */
    public NdConstantTerm castTo(NdConstantTerm a, NdModelType type) throws NdFormulaException;

    /**
     * Equals.
     */
    public NdConstantLogical eq(NdConstantTerm a, NdConstantTerm b) throws NdFormulaException;

    /**
     * Not equals.
     */
    public NdConstantLogical ne(NdConstantTerm a, NdConstantTerm b) throws NdFormulaException;

    /**
     * Greater than.
     */
    public NdConstantLogical gt(NdConstantTerm a, NdConstantTerm b) throws NdFormulaException;

    /**
     * Greater than or equals.
     */
    public NdConstantLogical ge(NdConstantTerm a, NdConstantTerm b) throws NdFormulaException;

    /**
     * Less than.
     */
    public NdConstantLogical lt(NdConstantTerm a, NdConstantTerm b) throws NdFormulaException;

    /**
     * Less than or equals.
     */
    public NdConstantLogical le(NdConstantTerm a, NdConstantTerm b) throws NdFormulaException;

    // String extensions
    public NdConstantLogical isStringBlank(NdConstantTerm a1) throws NdFormulaException;

    /**
     * Operands are typed as general constant terms, so a non-string operand reaches the
     * implementation, which can signal it only through NdFormulaException; the result is a logical
     * constant, not a Java boolean.
     */
    public NdConstantLogical isStringStartsWith(NdConstantTerm a1, NdConstantTerm a2) throws NdFormulaException;

    public NdConstantLogical isStringEndsWith(NdConstantTerm a1, NdConstantTerm a2) throws NdFormulaException;

    public NdConstantLogical isStringContains(NdConstantTerm a1, NdConstantTerm a2) throws NdFormulaException;

    /**
     * Shares the signature of isStringContains, so the compiler cannot catch a1 and a2 passed in
     * the wrong order between these two.
     */
    public NdConstantLogical isStringContainedIn(NdConstantTerm a1, NdConstantTerm a2) throws NdFormulaException;

    public NdConstantLogical isStringExactlyMatches(NdConstantTerm a1, NdConstantTerm a2) throws NdFormulaException;

    /**
     * Like the other string tests it returns a logical constant, which the caller can feed to and
     * and or since those are typed to NdConstantLogical.
     */
    public NdConstantLogical isStringContainsMatch(NdConstantTerm a1, NdConstantTerm a2) throws NdFormulaException;


}
