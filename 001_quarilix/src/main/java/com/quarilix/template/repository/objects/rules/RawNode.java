/*
 * Single-expression node that serves both as an expression and as a statement. It reports
 * expression-type code 28 and statement-type code 19. Its children come from the inherited
 * expression-children list.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class RawNode extends SingleExpressionNode
    implements NdPromSrlRaw
{
    RawNode(NdNamedContent node, NdPromEntityNode parent) {
        super(node, parent);
    }

   public NdPromEntityNode[] getChildren()
   {
      return getExpressionChildren();
   }

   public int getExpressionType()
   {
      return 28;
   }

    public int getStatementType()
    {
       return 19;
    }

    public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException
    {
       visitor.visit(this);
    }
}
