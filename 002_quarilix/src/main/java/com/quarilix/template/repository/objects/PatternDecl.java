/*
 * Wraps a content node as a pattern declaration. Its name and optional comment are read from named
 * text children, and its generic type is parsed from the node itself. An optional collection and
 * an optional constraint expression are each parsed from the first element of their named child.
 * Nothing is cached, so each getter walks the content again. toString builds a declaration
 * sentence from these parts, and equals compares name, type, collection and constraint but ignores
 * the comment.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdNamedContent;

class PatternDecl
    extends SrlObjectBase
    implements NdTemplateRepositorySrlPattern
{
    PatternDecl (NdNamedContent content)
    {
        super (content);
    }
    
    public String getComment ()
    {
        // The comment child may be absent; toString prints it only when the text comes back
        // non-null.
        NdContentContainer container =
            getContent ().getChildByName ("comment");
        return SrlObjectBase.getTextContent (container);
    }
    
    public String getName ()
    {
        NdContentContainer container =
            getContent ().getChildByName ("name");
        return SrlObjectBase.getTextContent (container);
    }
    
    public NdTemplateRepositorySrlGenericType getSrlGenericType ()
    {
        return SrlObjectBase.parseGenericType (getContent ());
    }
    
    public NdTemplateRepositorySrlExpr getCollectionSrlExpr ()
    {
        // With no "structured-collection" child there is no collection clause, and null is
        // returned.
        NdContentContainer childExpr =
            getContent ().getChildByName ("structured-collection");
        
        if (childExpr != null)
            return SrlObjectBase.parseExpr ((NdNamedContent)
                                            childExpr.getElementAt (0));
        else
            return null;
    }
    
    public NdTemplateRepositorySrlExpr getConstraintSrlExpr ()
    {
        // Same shape as the collection: an absent child gives null, otherwise its first element is
        // parsed.
        NdContentContainer childExpr =
            getContent ().getChildByName ("structured-constraint");
        
        if (childExpr != null)
            return SrlObjectBase.parseExpr ((NdNamedContent)
                                            childExpr.getElementAt (0));
        else
            return null;
    }
    
    public void setComment (String newValue)
    {
        // no-op
    }
    
    public void setName (String name)
    {
        // no-op
    }
    
    public void setSrlGenericType (NdTemplateRepositorySrlGenericType type)
    {
        // no-op
    }
    
    public void setCollectionSrlExpr (NdTemplateRepositorySrlExpr expr)
    {
        // no-op
    }

    public void setConstraintSrlExpr (NdTemplateRepositorySrlExpr expr)
    {
        // no-op
    }
    
    public String toString ()
    {
        StringBuffer buffer = new StringBuffer ();

        String comment = getComment ();
        // A comment c adds a leading line "// c".
        if (comment != null)
        {
            buffer.append ("// ");
            buffer.append (comment);
            buffer.append ('\n');
        }

        // Name p, type T, collection C and constraint K give "p is any T\nin C\nsuch that K.\n".
        // Without both optional parts the result is "p is any T.\n".
        buffer.append (getName ());
        buffer.append (" is any ");
        buffer.append (getSrlGenericType ().toString ());
        
        NdTemplateRepositorySrlExpr collHandle = getCollectionSrlExpr ();
        if (collHandle != null)
        {
            buffer.append ("\nin ");
            buffer.append (collHandle.toString ());
        }

        NdTemplateRepositorySrlExpr constraint = getConstraintSrlExpr ();
        if (constraint != null)
        {
            buffer.append ("\nsuch that ");
            buffer.append (constraint.toString ());
        }

        buffer.append (".\n");
        return buffer.toString ();
    }
    
    public boolean equals (Object other)
    {
        if (other == null)
            return false;

        // The cast doubles as the type test. A non-PatternDecl argument throws ClassCastException,
        // which the catch below turns into false.
        try
        {
            PatternDecl param = (PatternDecl) other;
            // All four optional expressions are parsed before the name check, even when the names
            // turn out to differ.
            NdTemplateRepositorySrlExpr expr1 = getCollectionSrlExpr ();
            NdTemplateRepositorySrlExpr expr2 =
                param.getCollectionSrlExpr ();
            NdTemplateRepositorySrlExpr constr1 = getConstraintSrlExpr ();
            NdTemplateRepositorySrlExpr constr2 =
                param.getConstraintSrlExpr ();

            if (! (getName ().equals (param.getName ())
                    && getSrlGenericType ().equals (param.getSrlGenericType ())))
            {
                return false;
            }

            // When this side has no collection, the other must have none either; otherwise this
            // side's equals decides.
            boolean collsEqual = false;
            if (expr1 == null)
            {
                if (expr2 == null)
                    collsEqual = true;
            }
            else
                collsEqual = expr1.equals (expr2);

            if (! collsEqual)
                return false;

            // Constraints follow the same rule: both absent, or this side's equals decides.
            boolean constrsEqual = false;
            if (constr1 == null)
            {
                if (constr2 == null)
                    constrsEqual = true;
            }
            else
                constrsEqual = constr1.equals (constr2);

            if (! constrsEqual)
                return false;

            return true;
        }
        catch (java.lang.ClassCastException cce)
        {
            return false;
        }
    }
}
