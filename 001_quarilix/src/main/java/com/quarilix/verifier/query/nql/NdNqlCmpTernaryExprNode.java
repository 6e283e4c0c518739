/*
 * Comparison node over three operands e1, e2 and e3 with one operator per neighbouring pair. Going
 * by the constructor's parameter order, leftOperator sits between e1 and e2 and rightOperator
 * between e2 and e3.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.predicate.NdOperator;
import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdNqlCmpTernaryExprNode extends NdQueryAstNode
                                     implements NdNqlTraversable
{
    // Data

    private final NdOperator leftOperator;
    private final NdOperator rightOperator;

    // External Constructors

    NdNqlCmpTernaryExprNode(NdQueryAstNode e1, NdOperator leftOperator, NdQueryAstNode e2,
                    NdOperator rightOperator, NdQueryAstNode e3,
                    NdQuerySourceLocation loc)
    {
        // The three operands are packed into one array in parameter order, e1 first, e2 second, e3
        // last.
        super(20,new NdQueryAstNode[] { e1,e2,e3 },loc);
        this.leftOperator = leftOperator;
        this.rightOperator = rightOperator;
    }


    // Public Methods

    public NdOperator getLeftOperator() 
    {
        // The operator given between the first and second operand parameters.
        return leftOperator;    
    }
    
    /**
     * The operator given between the second and third operand parameters.
     */
    public NdOperator getRightOperator() 
    {
        return rightOperator;    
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
