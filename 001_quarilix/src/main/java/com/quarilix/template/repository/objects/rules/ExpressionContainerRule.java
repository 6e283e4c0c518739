/*
 * Base for nodes whose content holds at most one expression, as in ConstraintRule and
 * PriorityRule. The expression is the first element of the container that
 * buildEnumerationContainer returns, converted by the node factory on first access. The result is
 * cached behind a private sentinel, so an absent expression, stored as null, is also remembered.
 * Subclasses use getChildrenWithExpression to report it as their only possible child.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.objects.EnumerationAwareContent;
import com.quarilix.template.repository.objects.NdPromEntityNode;

public abstract class ExpressionContainerRule extends EnumerationAwareContent implements
        SrlMarker, NdPromSrlExpressionContainer
{
    // Sentinel marking the expression as not yet resolved (null is a valid resolved value)
    private static final NdPromSrlExpression EMPTY_EXPRESSION =
            new NdPromSrlExpression() {
        @Override
        public int getExpressionType() {
            return -1;
        }

        @Override
        public NdPromEntityNode getParent() {
            return null;
        }

        @Override
        public NdPromEntityNode[] getChildren() {
            return new NdPromEntityNode[0];
        }

        @Override
        public void accept(NdPromSrlObjectModelVisitor visitor) {
        }
    };

    private NdPromSrlExpression expressionCache = EMPTY_EXPRESSION;

    protected ExpressionContainerRule(NdNamedContent contentContainer, NdPromEntityNode parent) {
        super(contentContainer, parent);
    }

    @Override
    public NdPromSrlExpression getSrlExpression() {
        if (this.expressionCache == EMPTY_EXPRESSION) {
            // An empty container yields null. Otherwise element 0 must be named content, or the
            // cast throws ClassCastException. For example, a container with two elements still
            // yields only the first one as the expression.
            this.expressionCache = 
                    (buildEnumerationContainer().getElementCount() > 0) ?
                        SrlNodeFactory.createExpression((NdNamedContent)buildEnumerationContainer()
                            .getElementAt(0), this)
                        : null;
        }
        return this.expressionCache;
    }

    protected NdPromEntityNode[] getChildrenWithExpression() {
        // Wrapping and then filtering gives an empty array when there is no expression, and a
        // one-element array otherwise.
        return SrlNodeFactory.removeNullNodes(new NdPromEntityNode[] { getSrlExpression() });
    }
}
