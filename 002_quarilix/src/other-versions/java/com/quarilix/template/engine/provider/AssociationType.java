/*
 * Represents an association type from a source type to a target type, built either from a token
 * stack or from named content. Its hash is the XOR of the hash values of source and target. The
 * hash is recomputed whenever binding to a class model can change those parts. Equality compares
 * only the source and target.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdTypeParsingException;

import java.util.Stack;

/**
 * This class represents an "association" property type, from a source
 * type to a target type.
 */

class AssociationType extends SrlType
{

    private SrlType source;
    private SrlType target;
    
    /**
     * Expects the tokens "from", a source type, "to" and a target type on top of the stack. Any
     * other keyword throws a parsing exception, and the same unbounded flag is passed down to both
     * parts.
     */
    AssociationType(Stack sources, boolean unbounded)
        throws NdTypeParsingException
    {
        super(unbounded);

        if (! ((String) sources.pop()).equals("from"))
            throw new NdTypeParsingException();

        source = parseFromStack(sources, unbounded);

        if (! ((String) sources.pop()).equals("to"))
            throw new NdTypeParsingException();

        target = parseFromStack(sources, unbounded);
        
        setHashValue(computeHashValue());
    }
    
    /**
     * The content must have exactly two children, and the type is the first element of each. A
     * child that isn't named content, or a missing element, ends as a parsing exception.
     */
    AssociationType(NdNamedContent nc)
        throws NdTypeParsingException
    {
        super(false);
        
        if (nc.getElementCount() != 2)
            throw new NdTypeParsingException(
                      NdStrings.getText("IllegalContentInAssociation"));

        try {
            NdNamedContent a = (NdNamedContent) nc.getElementAt(0);
            NdNamedContent b = (NdNamedContent) nc.getElementAt(1);
            
            a = (NdNamedContent) a.getElementAt(0);
            b = (NdNamedContent) b.getElementAt(0);
            
            source = fromContent(a);
            target = fromContent(b);
            
            setHashValue(computeHashValue());
        }
        catch (ClassCastException x) {
            throw new NdTypeParsingException(
                      NdStrings.getText("IllegalContentInAssociation"));
        }
        catch (NullPointerException x) {
            throw new NdTypeParsingException(
                      NdStrings.getText("IllegalContentInAssociation"));
        }
    }

    /**
     * Equal source and target hash values give 0, for example in an association from a type to
     * that same type.
     */
    int computeHashValue() 
    {
        return source.computeHashValue() ^ target.computeHashValue();
    }
    
    /**
     * Returns false whatever unbounded flag was passed to the constructor.
     */
    boolean isUnbounded()
    {
        return false;
    }

    boolean isArray()
    {
        return false;
    }

    boolean isAssociation()
    {
        return true;
    }

    boolean isScalar()
    {
        return false;
    }
    
    boolean isContainer()
    {
        return false;
    }
    
    /**
     * Binding can change the parts' hash values, so the cached hash is reset afterwards.
     */
    void bindContext(ClassModel model)
    {
        source.bindContext(model);
        target.bindContext(model);
        setHashValue(computeHashValue());
    }
    
    public boolean equals(Object x)
    {
        if (! (x instanceof AssociationType))
            return false;
        
        AssociationType y = (AssociationType) x;
        
        if (! source.equals(y.source))
            return false;
        
        if (! target.equals(y.target))
            return false;
        
        return true;
    }
    
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("association from ");
        sb.append(source);
        sb.append(" to ");
        sb.append(target);
        return sb.toString();
    }
}
