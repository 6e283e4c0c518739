/*
 * Wraps a content node as the unary "available" test over one operand expression. It renders as
 * "(available E)", and two such tests are compared by their operands alone.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class AvailableExpr
    extends UnaryExpr
    implements NdTemplateRepositorySrlAvailable
{
    AvailableExpr (NdNamedContent content)
    {
        super (content);
    }
    
    public String toString ()
    {
        StringBuffer buffer = new StringBuffer ("(available ");
        buffer.append (getSrlExpr ().toString ());
        buffer.append (")");
        return buffer.toString ();
    }
    
    public boolean equals (Object other)
    {
        // An instance of any other class is never equal, even another unary expression kind.
        if (other == null || ! (other instanceof AvailableExpr))
            return false;
        UnaryExpr expr = (AvailableExpr) other;
        return  getSrlExpr ().equals (expr.getSrlExpr ());
    }
}
