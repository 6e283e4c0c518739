/*
 * Wraps a content node as a throw statement whose thrown expression is parsed from its first
 * element on each call. It renders as "throw E." and is compared by that expression alone.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class ThrowStmt
    extends SrlObjectBase
    implements NdTemplateRepositorySrlThrow
{
    ThrowStmt (NdNamedContent content)
    {
        super (content);
    }
    
    public NdTemplateRepositorySrlExpr getSrlExpr ()
    {
        // The content must have an element at index 0, and it must be named content for the cast
        // to succeed.
        return (SrlObjectBase.parseExpr ((NdNamedContent)
                                         getContent ().getElementAt (0)));
    }
    
    public void setSrlExpr (NdTemplateRepositorySrlExpr srlExpr)
    {
        // no-op
    }
    
    public String toString ()
    {
        StringBuffer buffer = new StringBuffer ("throw ");
        buffer.append (getSrlExpr ().toString ());
        buffer.append (".");
        return buffer.toString ();
    }
    
    public boolean equals (Object other)
    {
        if (other == null || ! (other instanceof ThrowStmt))
            return false;
        ThrowStmt stmt = (ThrowStmt) other;
        return getSrlExpr ().equals (stmt.getSrlExpr ());
    }
}
