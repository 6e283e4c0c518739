/*
 * Single-expression node for a collection, whose children come from the inherited
 * expression-children list. It also holds a shared empty instance.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class CollectionNode2 extends SingleExpressionNode
    implements NdPromSrlCollection
{
    /**
     * Shared empty collection with no expression and no parent. It returns an empty child array
     * and ignores visitors. Code that uses it must handle the null from getSrlExpression.
     */
    static final NdPromSrlCollection EMPTY_COLLECTION = new NdPromSrlCollection()
    {
      public NdPromSrlExpression getSrlExpression()
      {
         return null;
      }

      public NdPromEntityNode getParent()
      {
         return null;
      }

      public NdPromEntityNode[] getChildren()
      {
         return new NdPromEntityNode[0];
      }

      public void accept(NdPromSrlObjectModelVisitor visitor)
      {
      }
    };

    CollectionNode2(NdNamedContent node, NdPromEntityNode parent)
    {
       super(node, parent);
    }

    public NdPromEntityNode[] getChildren()
    {
       return getExpressionChildren();
    }

    public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException
    {
       visitor.visit(this);
    }
}
