/*
 * Wraps a content node as an indexed expression. Element 0 holds the base expression, and each
 * later element wraps one index expression as its own first child. Both parts are parsed anew on
 * every call. toString renders "(B[I1, I2])", and equals compares the base and the index arrays.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class IndexedExpr
    extends SrlObjectBase
    implements NdTemplateRepositorySrlIndexed
{
    IndexedExpr (NdNamedContent obj)
    {
        super (obj);
    }
    
    public NdTemplateRepositorySrlExpr getSrlExpr ()
    {
        // Element 0 is parsed directly, unlike the index elements, which are wrappers.
        return (SrlObjectBase.parseExpr ((NdNamedContent)
                                         getContent ().getElementAt (0)));
    }
    
    public NdTemplateRepositorySrlExpr[] getIndexSrlExprs ()
    {
        // The array length is the element count minus one because the base is excluded. For
        // example, three elements give two index expressions at array positions 0 and 1.
        int count = getContent ().getElementCount ();
        NdTemplateRepositorySrlExpr[] exprs =
            new NdTemplateRepositorySrlExpr [count - 1];
        for (int lcv = 1; lcv < count; ++lcv)
        {
            NdNamedContent elem = (NdNamedContent) getContent ().getElementAt (lcv);
            // The wrapper's first child, not the wrapper itself, is parsed.
            exprs [lcv - 1] =
                SrlObjectBase.parseExpr ((NdNamedContent) elem.getElementAt (0));
        }
        return exprs;
    }
    
    public void setSrlExpr (NdTemplateRepositorySrlExpr expr)
    {
        // no-op
    }
    
    public void setIndexSrlExprs (NdTemplateRepositorySrlExpr[] exprs)
    {
        // no-op
    }
    
    public String toString ()
    {
        StringBuffer buffer = new StringBuffer ();
        buffer.append ('(');
        buffer.append (getSrlExpr ().toString ());
        
        NdTemplateRepositorySrlExpr[] indexExprs = getIndexSrlExprs ();
        // With only the base element the array is empty and no brackets are printed, giving "(B)".
        if (indexExprs != null && indexExprs.length > 0)
        {
            buffer.append ('[');
            
            for (int lcv = 0; lcv < indexExprs.length; ++lcv)
            {
                if (lcv > 0)
                    buffer.append (", ");
                buffer.append (indexExprs [lcv].toString ());
            }
            
            buffer.append (']');
        }
        
        buffer.append (')');
        return buffer.toString ();
    }
    
    public boolean equals (Object other)
    {
        if (other == null || ! (other instanceof IndexedExpr))
            return false;
        
        IndexedExpr expr = (IndexedExpr) other;
        // The base and the whole index array must both match.
        if (getSrlExpr ().equals (expr.getSrlExpr ()) &&
            arraysEqual (getIndexSrlExprs (), expr.getIndexSrlExprs ()))
        {
            return true;
        }
        else
            return false;
    }
}
