/*
 * Statement container for a do statement. Its children are the inherited child nodes, and accept
 * dispatches to the visitor overload for this type. It defines no statement type of its own.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class DoStatement extends AbstractSrlStatementsContainer
    implements NdPromSrlDo
{
    DoStatement(NdNamedContent node, NdPromEntityNode parent) {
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
