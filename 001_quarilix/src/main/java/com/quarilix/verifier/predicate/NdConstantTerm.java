package com.quarilix.verifier.predicate;

import com.quarilix.test.NdAssert;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.util.NdNoElementsException;

/**
 * Abstract base class for constant terms.
 */
public abstract class NdConstantTerm
        implements NdFormula, Comparable {

    /**
     * Constants have no children, so this throws instead of returning an empty array; callers
     * should check hasChildren or isAtomic first.
     */
    public NdFormula[] getChildren() {
        throw new NdNoElementsException();
    }

    public boolean hasChildren() {
        return false;
    }

    /**
     * The given children are ignored and the same constant is returned, since a leaf has nothing
     * to replace.
     */
    public NdFormula withChildren(NdFormula[] formulas) {
        return this;
    }

    public NdFormula withChildrenChecked(NdFormula[] formulas) throws NdFormulaException {
        return this;
    }

    public boolean isAtomic() {
        return true;
    }

    public boolean isNegated() {
        return false;
    }

    public boolean isCommutative() {
        return true;
    }

    public boolean isZero() {
        return false;
    }

    public boolean isMin() {
        return false;
    }

    public boolean isMax() {
        return false;
    }

    /**
     * Subclasses that have a zero, minimum or maximum override these; others throw an API error
     * naming the literal.
     */
    public NdConstantTerm zero() {
        throw NdBaseObject.apiError("Zero is not supported for literal " + this);
    }

    public NdConstantTerm min() {
        throw NdBaseObject.apiError("Min is not supported for literal " + this);
    }

    public NdConstantTerm max() {
        throw NdBaseObject.apiError("Max is not supported for literal " + this);
    }

    /**
     * Returns CMP_EQUAL for an equal object. Integral constants (integers, dates, times, timestamps,
     * durations) and reals of the same class are ordered by value; anything else gives
     * CMP_GREATER, whichever side it is on.
     */
    public int compareTo(Object o) {
        if (equals(o)) {
            return CMP_EQUAL;
        }
        if (o != null && o.getClass() == getClass()) {
            int c = 0;
            if (this instanceof NdIntegerTerm) {
                long a = ((NdIntegerTerm) this).getValue(), b = ((NdIntegerTerm) o).getValue();
                c = a < b ? CMP_LESS : (a > b ? CMP_GREATER : 0);
            } else if (this instanceof NdConstantReal) {
                c = Double.compare(((NdConstantReal) this).getValue(), ((NdConstantReal) o).getValue());
            }
            if (c != 0) {
                return c < 0 ? CMP_LESS : CMP_GREATER;
            }
        }
        return CMP_GREATER;
    }

    /**
     * Gets the value of the literal.
     *
     * @return the unwrapped object.
     */
    public abstract Object getObjectValue();

    private NdExternalAstNode externalAstNode;

    public NdExternalAstNode getExternalAstNode() {
        return externalAstNode;
    }

    /**
     * A null node is rejected, so once set the node is never cleared through this setter.
     */
    public void setExternalAstNode(NdExternalAstNode externalAstNode) {
        NdAssert.assertNotNull(externalAstNode);
        this.externalAstNode = externalAstNode;
    }
}
