/*
 * Node with one primary-expression child and an array of scope name strings kept outside the child
 * list. Only code in this package can construct it. getScopeNames returns that array, and
 * traversal forwards to the visitor.
 */
package com.quarilix.verifier.query.nql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

/**
 * Scope expression NQL AST node
 */
public class NdNqlScopeExprNode
    extends     NdQueryAstNode
    implements  NdNqlTraversable
{
    //
    //  Constructor
    //

    private final String [] scopeNames;

    NdNqlScopeExprNode
        (NdQueryAstNode primaryExpr,
         String [] scopeName,
         NdQuerySourceLocation loc)
    {
        super   (24,
                 primaryExpr,
                 loc);

        // Stores the caller's array reference itself, so later writes to that array by the caller
        // show up through getScopeNames.
        this.scopeNames = scopeName;
    }


    //
    //  Accessor method
    //

    public String [] getScopeNames()
    {
        return this.scopeNames;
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
