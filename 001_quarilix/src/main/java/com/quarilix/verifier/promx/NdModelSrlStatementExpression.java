package com.quarilix.verifier.promx;

import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.rules.NdPromSrlExpression;
import com.quarilix.util.NdBaseObject;

/**
 * Describes a Srl statement expression.
 */
public class NdModelSrlStatementExpression implements NdPromEntityNode
{
    /**
     * The children of this node.
     */
    private final NdPromEntityNode[] children;
    
    /**
     * @see NdPromEntityNode#getParent()
     */
    public NdPromEntityNode getParent()
    {
        // The parent is the expression's parent, so this wrapper takes the expression's place and
        // the expression becomes its only child.
        return this.children[0].getParent();
    }
    
    /**
     * Constructor.
     * @param expression the Srl expression
     */
    public NdModelSrlStatementExpression(
        final NdPromSrlExpression expression)
    {
        NdBaseObject.advAssertNonNull(expression);
        
        this.children = new NdPromEntityNode[] { expression };
    }

    /**
     * @return the expression
     */
    public NdPromSrlExpression getSrlExpression()
    {
        // The cast holds because the constructor only stores an NdPromSrlExpression at index 0.
        return (NdPromSrlExpression)this.children[0];
    }

    /**
     * @see NdPromEntityNode#getChildren()
     */
    public NdPromEntityNode[] getChildren()
    {
        return this.children;
    }

}
