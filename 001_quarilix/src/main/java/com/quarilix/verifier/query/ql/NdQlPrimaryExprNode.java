/*
 * AST node for a primary expression that wraps a single identifier child and sends visitors to
 * their handlers.
 */
package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

public class NdQlPrimaryExprNode extends NdQueryAstNode implements NdQlTraversable
{
	/**
	 * Package-private, so only code in this package can create it.
	 */
	NdQlPrimaryExprNode(NdQueryAstNode ident, NdQuerySourceLocation location)
	{
		// 14 - идентификатор первичного выражения
		super(14, ident, location);
	}
	/**
	 * Child 0 is assumed to be an identifier node; a node of another kind fails the cast.
	 */
	public String getIdentifier()
	{
		NdQlIdentifierNode identNode = (NdQlIdentifierNode)(super.getElements()[0]);
		return identNode.getIdentifier();
	}
	public Object acceptPre(NdQlAstForwardVisitor visitor, Object extra)
	{
		return visitor.visitPre(this, extra);
	}
	public Object acceptPost(NdQlAstBackwardVisitor visitor, Object extra)
	{
		return visitor.visitPost(this, extra);
	}
}
