/*
 * Holds an ordered array of child formulas and a polarity flag as a non-atomic formula node. The
 * constructor computes the hash once, by XOR over the child hashes, and keeps it. equals compares
 * the children pairwise in order. withChildren builds a new node over a copy of the given array
 * and keeps the same polarity. Visitors reach the node through accept, which passes it to the
 * visitor's visit method.
 */
package com.quarilix.verifier.predicate;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.type.NdModelType;
import com.quarilix.verifier.type.ast.NdModelAstNodeType;

public class CompositeFormula implements NdFormula {

    public CompositeFormula(NdFormula[] formulas, boolean positive) {
        // A null array is replaced by the shared empty array, so the loops below and hasChildren
        // work with zero children.
        if (formulas == null) {
            this.formulas = EMPTY_FORMULAS;
        } else {
            this.formulas = formulas;
        }

        // The hash is the XOR of the child hashes, so order doesn't matter: child hashes 5 and 3
        // give 6 either way, two children with equal hashes cancel to 0, and no children gives 0.
        hashValue = 0;

        for (int i = 0; i < this.formulas.length; i++) {
            hashValue ^= this.formulas[i].hashCode();
        }

        this.positive = positive;
    }

    public NdFormula withChildren(NdFormula[] children) {
        // At least one child is required.
        NdBaseObject.advAssert(children != null && children.length >= 1);

        NdFormula[] newChildren;

        // The array is copied so that later writes to the caller's array don't reach the new node.
        newChildren = new NdFormula[children.length];
        System.arraycopy(children, 0, newChildren, 0, newChildren.length);

        return new CompositeFormula(newChildren, positive);
    }

    public NdFormula withChildrenChecked(NdFormula[] children)
            throws NdFormulaException {
        return withChildren(children);
    }

    public Object accept(NdFormulaVisitor visitor, Object visitorArg)
            throws NdFormulaException {
        return visitor.visit(this, visitorArg);
    }

    public boolean hasChildren() {
        return formulas.length > 0;
    }

    public boolean isAtomic() {
        return false;
    }

    public boolean isComposite() {
        return true;
    }

    public boolean isNegated() {
        return true;
    }

    public boolean isPositive() {
        return positive;
    }

    public NdFormula[] getChildren() {
        return formulas;
    }

    public NdModelType getType() {
        return getAstNodeType();
    }

    public NdModelType getFallbackType() {
        return NdAstNodeArrayType.INSTANCE;
    }

    public NdModelType getAstNodeType() {
        return NdModelAstNodeType.TYPE;
    }

    /**
     * Two nodes are equal when they have the same child count and the children are equal position
     * by position; polarity and the external node are not compared.
     */
    public boolean equals(Object rhs) {
        boolean result = false;

        if (rhs instanceof CompositeFormula) {
            CompositeFormula crhs = (CompositeFormula)rhs;
            result = this.formulas.length == crhs.formulas.length;
            if (result) {
                for (int i = 0; i < this.formulas.length; i++) {
                    if (!this.formulas[i].equals(crhs.formulas[i])) {
                        return false;
                    }
                }
            }
        }

        return result;
    }

    public int compareTo(Object rhs) {
        // Gives 0 for equal formulas and 1 otherwise, so it ranks nothing beyond equality.
        return equals(rhs) ? 0 : 1;
    }

    public String toString() {
        // Renders the children as "[a,b]", with a comma between each pair; no children gives "[]".
        StringBuffer sb = new StringBuffer();

        sb.append('[');
        for (int i = 0; i < formulas.length; i++) {
            sb.append(formulas[i]);
            if (i < formulas.length - 1) {
                sb.append(',');
            }
        }
        sb.append(']');

        return sb.toString();
    }

    public int hashCode() {
        // Returns the value cached by the constructor, so the children are never rehashed.
        return hashValue;
    }

    public boolean isCommutative() {
        return false;
    }

    public NdExternalAstNode getExternalAstNode() {
        return externalNode;
    }

    public void setExternalAstNode(NdExternalAstNode externalNode) {
        this.externalNode = externalNode;
    }

    private int hashValue;
    private final NdFormula[] formulas;
    private final boolean positive;
    private NdExternalAstNode externalNode;

    private static final NdFormula[] EMPTY_FORMULAS = new NdFormula[0];
}
