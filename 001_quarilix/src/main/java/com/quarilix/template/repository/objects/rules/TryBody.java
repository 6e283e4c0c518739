/*
 * Statement container for the body of a try. It exposes the inherited child nodes as its children
 * and dispatches to the visitor overload for this type.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class TryBody extends AbstractSrlStatementsContainer
    implements NdPromSrlTryBody
{
    TryBody(NdNamedContent node, NdPromEntityNode parent)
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
