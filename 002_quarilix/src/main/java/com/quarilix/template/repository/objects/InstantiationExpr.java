/*
 * Wraps a content node as an instantiation. The generic type is parsed from the whole node, and
 * any initializer statements come from its "structured-initializer" child. toString renders "(a
 * T)", or "(a T initially {...})" with one statement per line. equals compares the type and the
 * statement arrays.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class InstantiationExpr
    extends SrlObjectBase
    implements NdTemplateRepositorySrlInstantiation
{
    InstantiationExpr (NdNamedContent content)
    {
        super (content);
    }
    
    public NdTemplateRepositorySrlGenericType getSrlGenericType ()
    {
        return SrlObjectBase.parseGenericType (getContent ());
    }
    
    public NdTemplateRepositorySrlStmt[] getInitializerSrlStmts ()
    {
        // The child is looked up by name on every call and handed straight to parseStmts.
        return (SrlObjectBase.parseStmts (getContent ().getChildByName
                                          ("structured-initializer")));
    }
    
    public void setSrlGenericType (NdTemplateRepositorySrlGenericType objType)
    {
        // no-op
    }
    
    public void setInitializerSrlStmts (NdTemplateRepositorySrlStmt[] stmts)
    {
        // no-op
    }
    
    public String toString ()
    {
        StringBuffer buffer = new StringBuffer ();
        buffer.append ("(a ");
        buffer.append (getSrlGenericType ().toString ());
        
        NdTemplateRepositorySrlStmt[] stmts = getInitializerSrlStmts ();
        // The block is emitted only when parseStmts yields a non-null array. An empty array still
        // prints an empty block, " initially {\n}".
        if (stmts != null)
        {
            buffer.append (" initially {\n");
            
            for (int lcv = 0; lcv < stmts.length; ++lcv)
            {
                // Two statements S1 and S2 give "(a T initially {\nS1\nS2\n})".
                buffer.append (stmts[lcv].toString ());
                buffer.append ('\n');
            }
            
            buffer.append ('}');
        }
        
        buffer.append (')');
        return buffer.toString ();
    }
    
    public boolean equals (Object other)
    {
        if (other == null || ! (other instanceof InstantiationExpr))
            return false;
        
        InstantiationExpr expr = (InstantiationExpr) other;
        if (getSrlGenericType ().equals (expr.getSrlGenericType ()) &&
            arraysEqual (getInitializerSrlStmts (),
                         expr.getInitializerSrlStmts ()))
        {
            return true;
        }
        else
            return false;
    }
}
