/*
 * Statement container for a block. Its children are the inherited child nodes, it reports
 * statement-type code 1, and accept dispatches to the visitor overload for this type.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class Block extends AbstractSrlStatementsContainer
    implements NdPromSrlBlock
{
   Block(NdNamedContent node, NdPromEntityNode parent)
   {
      super(node, parent);
   }

   public NdPromEntityNode[] getChildren()
   {
      return getChildNodes();
   }

   public int getStatementType()
   {
      return 1;
   }

   public void accept(NdPromSrlObjectModelVisitor visitor) throws NdRomException
   {
      visitor.visit(this);
   }
}
