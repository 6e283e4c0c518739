/*
 * Represents an indexed "every" expression. It holds a type name read as text from the
 * "every-typename" child and an expression taken from the first element of the content node. Both
 * are computed on first request and cached. Only the expression is reported as a child; the type
 * name is plain text, not a node in the tree.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class EveryRule extends AbstractPromContentNode implements NdPromSrlEveryIndexed {

    private String everyTypeName = null;

    private NdPromSrlExpression srlExpression = null;

    EveryRule(NdNamedContent contentContainer,
            NdPromEntityNode parent)
    {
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
    public String getEveryTypeName() {
        if (this.everyTypeName == null) {
            NdNamedContent everyTypeNameContainer =
                    node().getChildByName("every-typename");

            // If generateText returns null, the field stays null and the next call repeats the
            // lookup.
            this.everyTypeName = SrlNodeFactory.generateText(everyTypeNameContainer);
        }
        return this.everyTypeName;
    }

    @Override
    public NdPromEntityNode[] getChildren() {
        return new NdPromEntityNode[] { getSrlExpression() };
    }

    @Override
    public int getExpressionType() {
        return 34;
    }

    @Override
    public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException {
        visitor.visit(this);
    }
}
