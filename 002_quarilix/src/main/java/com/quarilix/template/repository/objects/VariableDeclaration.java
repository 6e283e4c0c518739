/*
 * Wraps a content node as a variable declaration. The name is the text of its "variable-name"
 * child, and the generic type is parsed from the node. An optional initial value comes from the
 * first element of its "structured-initial-value" child. toString renders a declaration sentence,
 * and equals compares name, type and initial value, each re-read from the content.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdNamedContent;

class VariableDeclaration
    extends SrlObjectBase
    implements NdTemplateRepositorySrlVariableDeclaration
{
    VariableDeclaration (NdNamedContent content)
    {
        super (content);
    }
    
    public NdTemplateRepositorySrlGenericType getSrlGenericType ()
    {
        return SrlObjectBase.parseGenericType (getContent ());
    }
    
    public NdTemplateRepositorySrlExpr getInitialValueSrlExpr ()
    {
        NdContentContainer container =
            getContent ().getChildByName ("structured-initial-value");
        // A missing child means there is no initial value. null is returned, and toString then
        // omits the "initially" clause.
        if (container != null)
            return SrlObjectBase.parseExpr ((NdNamedContent)
                                            container.getElementAt (0));
        else
            return null;
    }
    
    public String getVariableName ()
    {
        NdContentContainer container =
            getContent ().getChildByName ("variable-name");
        return SrlObjectBase.getTextContent (container);
    }
    
    public void setSrlGenericType (NdTemplateRepositorySrlGenericType type)
    {
        // no-op
    }
    
    public void setInitialValueSrlExpr (NdTemplateRepositorySrlExpr expr)
    {
        // no-op
    }
    
    public void setVariableName (String name)
    {
        // no-op
    }
    
    public String toString ()
    {
        StringBuffer buffer = new StringBuffer ();
        // Name v, type T and initial value E give "v is some T initially E.". Without a value the
        // result is "v is some T.".
        buffer.append (getVariableName ());
        buffer.append (" is some ");
        buffer.append (getSrlGenericType ().toString ());
        
        NdTemplateRepositorySrlExpr expr = getInitialValueSrlExpr ();
        if (expr != null)
        {
            buffer.append (" initially ");
            buffer.append (expr.toString ());
        }
        
        buffer.append (".");
        
        return buffer.toString ();
    }
    
    public boolean equals (Object other)
    {
        if (other == null || ! (other instanceof VariableDeclaration))
            return false;

        VariableDeclaration decl = (VariableDeclaration) other;
        // Both initial values are fetched up front so the null handling below can work on locals.
        NdTemplateRepositorySrlExpr expr1 = getInitialValueSrlExpr ();
        NdTemplateRepositorySrlExpr expr2 =
            decl.getInitialValueSrlExpr ();
        
        // Name and type must both match before the initial values are considered.
        if (! (getVariableName ().equals (decl.getVariableName ())
               && getSrlGenericType ().equals (decl.getSrlGenericType ())))
        {
            return false;
        }
        
        // If this side has no initial value, the other must have none either; otherwise this
        // side's equals decides.
        boolean exprsEqual = false;
        if (expr1 == null)
        {
            if (expr2 == null)
                exprsEqual = true;
        }
        else
            exprsEqual = expr1.equals (expr2);
        
        if (! exprsEqual)
            return false;
        else
            return true;
    }
}
