/*
 * Node for a dotted path, stored as a chain. Element 0 is the last identifier, and the optional
 * element 1 is another path node holding everything before it. getPathName rebuilds the full
 * dotted text by recursing down that chain, while getPropertyName returns only the last
 * identifier.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlPathExprNode
    extends     NdQueryAstNode
    implements  NdNqlTraversable
{
    //
    //  Constructor
    //

    public NdNqlPathExprNode
        (NdQueryAstNode element,
         NdQueryAstNode tail,
         NdQuerySourceLocation loc)
    {
        super   (17,
                 element,
                 tail,
                 loc);
    }

    public NdNqlPathExprNode
        (NdQueryAstNode element,
         NdQuerySourceLocation loc)
    {
        super   (17,
                 element,
                 loc);
    }




    //
    //  'getXXX' methods operating on this node
    //

    public String getPathName()
    {
        // Element 0 must be an NdNqlIdentifierNode, or this cast throws ClassCastException.
        NdNqlIdentifierNode termNode =
            (NdNqlIdentifierNode) super.getElements()[0];

        if (super.getElements().length == 1)
        {
            return termNode.getIdentifier();
        }
        else
        {
            // The recursion puts the tail's path first. For a chain c to b to a, the steps give
            // "a", then "a.b", then "a.b.c".
            NdNqlPathExprNode tailPathNode =
                (NdNqlPathExprNode) super.getElements()[1];

            StringBuffer buf = new StringBuffer();

            buf.append(tailPathNode.getPathName())
               .append('.')
               .append(termNode.getIdentifier());

            return buf.toString();
        }
    }

    public String getPropertyName()
    {
        return ((NdNqlIdentifierNode) super.getElements()[0]).getIdentifier();
    }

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
