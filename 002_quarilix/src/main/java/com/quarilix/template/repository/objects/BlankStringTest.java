/*
 * Wraps a content node as a unary blank-string test. Its only extra state is a "negated"
 * attribute, read from the content on each call. It renders as "(E op)", with the operator after
 * its operand.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class BlankStringTest
    extends UnaryExpr
    implements NdTemplateRepositorySrlBlankStringTest
{
    BlankStringTest (NdNamedContent content)
    {
        super (content);
    }
    
    public boolean getNegated ()
    {
        // A missing attribute means the test is not negated.
        return SrlObjectBase.getBooleanAttribute (getContent (), "negated", false);
    }
    
    public void setNegated (boolean newNegated)
    {
        // no-op
    }
    
    public String toString ()
    {
        StringBuffer buffer = new StringBuffer ("(");
        buffer.append (getSrlExpr ().toString ());
        buffer.append (" ");
        
        // The operator code is fixed at 264; only the negation flag varies, and case-insensitivity
        // is always passed as false.
        buffer.append
            (SrlObjectBase.formatOperator
             (264,
              getNegated (), false));
        
        buffer.append (")");
        return buffer.toString ();
    }
    
    public boolean equals (Object other)
    {
        if (other == null || ! (other instanceof BlankStringTest))
            return false;
        BlankStringTest expr = (BlankStringTest) other;
        // Both the negation flag and the operand must match.
        return getNegated () == expr.getNegated () &&
            getSrlExpr ().equals (expr.getSrlExpr ());
    }
}
