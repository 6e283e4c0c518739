/*
 * Represents a quantity. It holds an expression taken from the first element of its content node
 * and a unit read as text from the "unit" child. Both are built on first request and cached. Only
 * the expression is reported as a child; the unit is text, not a node.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class QuantityRule extends AbstractPromContentNode implements NdPromSrlQuantity {

    private NdPromSrlExpression srlExpression = null;
    private String unit = null;

    QuantityRule(NdNamedContent contentContainer, NdPromEntityNode parent) {
        super(contentContainer, parent);
    }

    @Override
    public NdPromSrlExpression getSrlExpression() {
        if (this.srlExpression == null) {
            // Index 0 must be named content, or the cast throws ClassCastException.
            NdNamedContent expressionContainer = (NdNamedContent)node().getElementAt(
                    0);

            this.srlExpression = SrlNodeFactory.createExpression(expressionContainer, this);
        }
        return this.srlExpression;
    }

    @Override
    public String getUnit() {
        if (this.unit == null) {
            NdNamedContent unitContainer = node().getChildByName("unit");

            // If generateText returns null, the field stays null and later calls repeat the
            // lookup.
            this.unit = SrlNodeFactory.generateText(unitContainer);
        }
        return this.unit;
    }

    @Override
    public NdPromEntityNode[] getChildren() {
        return new NdPromEntityNode[] { getSrlExpression() };
    }

    @Override
    public int getExpressionType() {
        return 27;
    }

    @Override
    public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException {
        visitor.visit(this);
    }
}
