/*
 * Node for a predicate applied to arguments. The argument nodes become its children, while the
 * name node is read once for its identifier string and is not kept as a child. getPredicateName
 * returns that string, and getFormalParameters returns the children array.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlPredicateExprNode
    extends     NdQueryAstNode
    implements  NdNqlTraversable
{
    private final String predicateName;

    public NdNqlPredicateExprNode
        (NdQueryAstNode name,
         NdQueryAstNode[] actualParameters,
         NdQuerySourceLocation location)
    {
        super   (35,
                 actualParameters,
                 location);

        // The name argument must be an NdNqlPredicateNameNode, otherwise this throws
        // ClassCastException; a null name throws NullPointerException.
        this.predicateName = ((NdNqlPredicateNameNode) name).getIdentifier();
    }


    //
    //  Accessor methods
    //

    public NdQueryAstNode[] getFormalParameters()
    {
        return (NdQueryAstNode[]) super.getElements();
    }


    public String getPredicateName()
    {
        return this.predicateName;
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
