/*
 * Unary plus or minus expression node in which element 0 of the underlying content names the
 * operator and element 1 holds the operand expression. The operand is built once and cached. The
 * operator name is mapped to a code, which is cached after the first successful lookup.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class PlusMinusUnary
        extends AbstractPromContentNode
        implements NdPromSrlPlusMinusUnary {

    PlusMinusUnary(NdNamedContent target, NdPromEntityNode parent) {
        super(target, parent);
    }

    private int operator = -1;
    private NdPromSrlExpression expression = null;

    public NdPromSrlExpression getSrlExpression() {
        if (expression == null) {
            NdNamedContent l = (NdNamedContent) node().getElementAt(1);
            expression = SrlNodeFactory.createExpression(l, this);
        }

        return expression;
    }

    /**
     * "plus" gives 1 and "minus" gives 2. Any other element name throws a RuntimeException with a
     * formatted message and leaves the code unset.
     */
    public int getSrlPlusMinusUnaryOp() {
        String n = ((NdNamedContent) node().getElementAt(0)).getName();
        if (operator == -1) {
            if ("plus".equals(n))
                operator = 1;
            else if ("minus".equals(n))
                operator = 2;
            else
                throw new RuntimeException(NdStrings.format("UnknownPlusMinusUnaryOperator", n));
        }

        return operator;
    }

    public int getExpressionType() {
        return 33;
    }

    public void accept(NdPromSrlObjectModelVisitor v)
            throws NdRomException {
        v.visit(this);
    }
}
