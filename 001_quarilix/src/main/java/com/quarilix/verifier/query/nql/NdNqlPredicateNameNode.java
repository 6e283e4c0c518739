/*
 * Leaf node with no children that holds a predicate name as a plain string. It can be built
 * directly from an identifier string or from a string literal node. In the second case the
 * literal's text is read once at construction and stored in the identifier field.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlPredicateNameNode
    extends     NdQueryAstNode
    implements  NdNqlTraversable
{
    //
    //  Instance variables
    //

    private final String        identifier;

    //
    //  Constructor
    //

    public NdNqlPredicateNameNode
        (String  identifier,
         NdQuerySourceLocation loc)
    {
        super   (14,
                 loc);

        this.identifier = identifier;
    }

    public NdNqlPredicateNameNode
        (NdNqlStringLiteralNode stringLit,
         NdQuerySourceLocation loc)
    {
        super   (14,
                 loc);

        // Reads the text through the literal's NdConstantString. The literal node itself is not
        // stored, and a null literal throws NullPointerException.
        this.identifier = stringLit.getValue().getStringValue();
    }


    //
    //  'getXXX' methods operating on this node
    //

    public String getIdentifier()
    {
        return this.identifier;
    }


    //
    //  Traversal methods
    //

    public Object acceptPre
        (NdNqlAstForwardVisitor visitor,
         Object param)
    {
        return visitor.visitPre(this, param);
    }

    public Object acceptPost
        (NdNqlAstBackwardVisitor visitor,
         Object param)
    {
        return visitor.visitPost(this, param);
    }
}
