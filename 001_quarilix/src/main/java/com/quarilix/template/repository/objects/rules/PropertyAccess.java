/*
 * Property access node that reports both an expression type and a statement type. The object
 * expression comes from element 0 of the underlying content, and the property name from the text
 * of its "prop-name" child. Both are built on first request and cached. The only child reported is
 * the object expression, not the name.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class PropertyAccess extends AbstractPromContentNode
        implements NdPromSrlMemberProperty {

    PropertyAccess(NdNamedContent target, NdPromEntityNode parent) {
        super(target, parent);
    }

    private String propertyName = null;
    private NdPromSrlExpression expression = null;

    public NdPromSrlExpression getSrlExpression() {
        if (expression == null) {
            NdNamedContent parentNode = (NdNamedContent) node().getElementAt(0);
            expression = SrlNodeFactory.createExpression(parentNode, this);
        }
        return expression;
    }

    public String getPropertyName() {
        if (propertyName == null) {
            propertyName = SrlNodeFactory.generateText(node().getChildByName("prop-name"));
        }
        return propertyName;
    }

    public NdPromEntityNode[] getChildren() {
        return new NdPromEntityNode[]{getSrlExpression()};
    }

    public int getExpressionType() {
        return 22;
    }

    /**
     * A statement type code is reported in addition to the expression type code.
     */
    public int getStatementType() {
        return 17;
    }

    public void accept(NdPromSrlObjectModelVisitor v)
            throws NdRomException {
        v.visit(this);
    }
}
