/*
 * Base for formulas made of one operator and one operand, held in a one-element array. Equality,
 * hashing and ordering all come from the operator and that operand, and atomicity and printing
 * defer to the operand. The hash is fixed at construction as the sum of the operator's hash and
 * the operand's hash.
 */
package com.quarilix.verifier.predicate;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.type.NdModelType;

public abstract class NdUnaryFormula extends NdAbstractFormula {
    protected final NdFormula[] operands;
    public final NdOperator operator;
    private final int hash;

    public NdUnaryFormula(NdVerificationContext vc, NdOperator operator, NdFormula operand) {
        // When no type is given, the formula takes its operand's type.
        this(vc, operand.getType(), operator, operand);
    }

    public NdUnaryFormula(NdVerificationContext vc, NdModelType vt, NdOperator operator, NdFormula operand) {
        super(vc, vt);

        NdBaseObject.advAssertNonNull(operator);
        this.operator = operator;
        operands = new NdFormula[]{operand};
        // The hash is computed once because the operand array is final.
        hash = operator.hashCode() + operands[0].hashCode();
    }

    public boolean hasChildren() {
        return true;
    }

    public NdFormula[] getChildren() {
        return operands;
    }

    public boolean isAtomic() {
        return operands[0].isAtomic();
    }

    public boolean equals(Object o) {
        boolean equals = false;

        if (o instanceof NdUnaryFormula) {
            NdUnaryFormula otherUnaryFormula = (NdUnaryFormula)o;
            // Operators are compared by reference, so both formulas must hold the same operator
            // object.
            equals = otherUnaryFormula.operands[0].equals(operands[0]) && otherUnaryFormula.operator == operator;
        }
        return equals;
    }

    public int compareTo(Object o) {
        int result;

        // Unary formulas sort below constants but above formulas that are neither named terms nor
        // unary. Against a named term, the operand is compared instead; for example, a unary
        // formula over x against the term y gives x.compareTo(y).
        if (o instanceof NdUnaryFormula) {
            NdUnaryFormula otherUnaryFormula = (NdUnaryFormula)o;

            if (otherUnaryFormula.operator == operator) {
                result = operands[0].compareTo(otherUnaryFormula.operands[0]);
            } else {

                // We cannot define order ...
                result = -1;
            }
        } else if (o instanceof NdConstantTerm) {

            // Negated is always less than constants
            result = -1;
        } else if (o instanceof NdNamedTerm) {

            // If underlying term is a logical variable, then sort by this
            result = operands[0].compareTo(o);
        } else {

            // Predicate is always less than negated
            result = 1;
        }
        return result;
    }

    public boolean isNegated() {
        return false;
    }

    public String toString() {
        StringBuffer strbuf = new StringBuffer();
        strbuf.append(operator).append(' ');
        // Non-atomic operands are wrapped in parentheses: an operator op over a compound f prints
        // as "op (f)", while an atomic x prints as "op x".
        if (!operands[0].isAtomic()) {
            strbuf.append('(').append(operands[0]).append(')');
        } else {
            strbuf.append(operands[0]);
        }
        return strbuf.toString();
    }

    public int hashCode() {
        return hash;
    }
}
