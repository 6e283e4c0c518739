package com.quarilix.verifier.predicate;

import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.type.NdModelType;

/**
 * Formulas are compared through Comparable using the CMP constants declared here.
 */
public interface NdFormula extends Comparable {

    // Comparison results
    public static final int CMP_EQUAL = 0;
    public static final int CMP_GREATER = 1;
    /**
     * CMP_OTHER lies outside the usual -1, 0 and 1 results, so callers that only test the sign
     * will treat it as greater.
     */
    public static final int CMP_OTHER = 2;
    public static final int CMP_LESS = -1;

    
    /**
     * Each implementation passes itself to the visitor, so the overload that runs is chosen by the
     * implementing class.
     */
    public Object accept(NdFormulaVisitor visitor, Object data) throws NdFormulaException;


    /**
     * Returns true if this object has children, false otherwise.
     */
    public boolean hasChildren();

    /**
     * Returns an array of NdFormula objects which are the immediate
     * children of this formula.
     */
    public NdFormula[] getChildren();

    /**
     * Returns a formula like this one with the given children.
     * @param newChildren  The new children for this formula.
     * @return The formula whose children have been replaced.
     */
    public NdFormula withChildren(NdFormula[] newChildren);

    /**
     * Returns a formula like this one with the given children.
     * @param newChildren  The new children for this formula.
     * @return The formula whose children have been replaced.
     * @throws NdFormulaException if the formula cannot be built.
     */
    public NdFormula withChildrenChecked(NdFormula[] newChildren) throws NdFormulaException;

    /**
     * Returns true if this formula is a leaf formula, false otherwise.
     */
    public boolean isAtomic();

    /**
     * Returns true if this formula has a negation, false otherwise.
     */
    public boolean isNegated();

    /**
     * Returns the type of this formula.
     */
    public NdModelType getType();

    /**
     * Tells whether the order of children may be changed without altering meaning; constants and
     * disjunctions answer true.
     */
    public abstract boolean isCommutative();

    /**
     * The node links a formula back to its source; constants start with null until one is set.
     */
    NdExternalAstNode getExternalAstNode();

    void setExternalAstNode(NdExternalAstNode externalAstNode);
}
