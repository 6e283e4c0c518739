/*
 * Binary comparison node: two operand subtrees plus the NdOperator relating them. The operator is
 * stored as given and returned unchanged by getOperator.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.predicate.NdOperator;
import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlCmpExprNode extends NdQueryAstNode
                             implements NdNqlTraversable
{
    // Data

    private final NdOperator operator;


    // External Constructors

    NdNqlCmpExprNode(NdOperator operator,
                     NdQueryAstNode e1, NdQueryAstNode e2,
                     NdQuerySourceLocation loc)
    {
        super(19,e1,e2,loc);
        // Stored without a null check, so a null operator surfaces only when a visitor reads it.
        this.operator = operator;
    }


    // Public Methods

    public NdOperator getOperator() 
    {
        // Returns the same operator object passed to the constructor.
        return operator;    
    }
    


    // Traversal Methods

    public Object acceptPre( NdNqlAstForwardVisitor visitor, Object arg )
    {
        return visitor.visitPre(this,arg);
    }

    public Object acceptPost( NdNqlAstBackwardVisitor visitor, Object arg )
    {
        return visitor.visitPost(this,arg);
    }


}
