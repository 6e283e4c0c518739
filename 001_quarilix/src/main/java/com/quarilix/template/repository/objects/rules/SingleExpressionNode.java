/*
 * Base class for nodes that wrap one optional expression held in the first element of their
 * underlying content. The expression is built on first request and cached. getExpressionChildren
 * gives subclasses a ready child array that contains the expression when it is present.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromEntityNode;

abstract class SingleExpressionNode
        extends AbstractPromContentNode
        implements SrlMarker,
        NdPromSrlExpressionContainer {

    SingleExpressionNode(NdNamedContent target, NdPromEntityNode parent) {
        super(target, parent);
    }

    /**
     * Placeholder marking the cached expression as not yet built, which lets null mean that the
     * node has no elements. It reports type -1, no parent and no children, and it ignores
     * visitors.
     */
    static final NdPromSrlExpression EMPTY_EXPRESSION = new NdPromSrlExpression() {
        public int getExpressionType() {
            return -1;
        }

        public NdPromEntityNode getParent() {
            return null;
        }

        public NdPromEntityNode[] getChildren() {
            return new NdPromEntityNode[0];
        }

        public void accept(NdPromSrlObjectModelVisitor v) {
        }
    };

    private NdPromSrlExpression expression = EMPTY_EXPRESSION;

    public NdPromSrlExpression getSrlExpression() {
        if (expression == EMPTY_EXPRESSION) {
            // a node without elements has no expression
            if (node().getElementCount() > 0) {
                NdNamedContent x = (NdNamedContent) node().getElementAt(0);
                expression = SrlNodeFactory.createExpression(x, this);
            } else {
                expression = null;
            }
        }
        return expression;
    }

    protected NdPromEntityNode[] getExpressionChildren() {
        NdPromSrlExpression t = getSrlExpression();
        // Wrapping the expression in an array lets removeNullNodes drop it when the content had no
        // elements.
        return SrlNodeFactory.removeNullNodes(new NdPromEntityNode[]{t});
    }

}
