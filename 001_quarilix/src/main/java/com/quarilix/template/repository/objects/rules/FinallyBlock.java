/*
 * Statement container for a finally block that exposes its inherited child nodes as children. It
 * also holds a shared empty instance.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class FinallyBlock extends AbstractSrlStatementsContainer
    implements NdPromSrlFinally
{
    /**
     * Shared empty finally with no parent and no children that ignores visitors. Its
     * getSrlStatements returns null rather than an empty array, so callers must check for null.
     */
    static final NdPromSrlFinally EMPTY_FINALLY = new NdPromSrlFinally()
    {
      public NdPromSrlStatement[] getSrlStatements()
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

    FinallyBlock(NdNamedContent node, NdPromEntityNode parent)
    {
       super(node, parent);
    }

    public NdPromEntityNode[] getChildren()
    {
       return getChildNodes();
    }

    public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException
    {
       visitor.visit(this);
    }
}
