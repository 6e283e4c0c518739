/*
 * Statement container for the then action of a rule. Its children are the inherited child nodes,
 * and accept dispatches to the visitor overload for this type. Unlike the else action, it has no
 * shared empty instance.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityNode;

class RuleActionThen extends AbstractSrlStatementsContainer
    implements NdPromSrlRuleActionThen
{
    RuleActionThen(NdNamedContent node, NdPromEntityNode parent) {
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
