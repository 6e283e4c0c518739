/*
 * Wraps a content node as a binary logical expression. Only the operator is decided here;
 * operands, rendering and equality are inherited.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class LogicalExpr
    extends BinaryExpr
    implements NdTemplateRepositorySrlLogical
{
    LogicalExpr (NdNamedContent content)
    {
        super (content);
    }
    
    public int getOperator ()
    {
        // The operator is the name of the element at index 1: "and" gives 10, "or" gives 11, and
        // anything else gives -1.
        NdNamedContent op =
            (NdNamedContent) getContent ().getElementAt (1);
        
        String name = op.getName ();
        if ("and".equals (name))
            return 10;
        else if ("or".equals (name))
            return 11;
        else
            return -1;
    }
    
    public void setOperator (int newOp)
    {
        // interface method, but we don't store our values
        // in objects.
    }
}
