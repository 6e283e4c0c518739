package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

/**
 * Класс описывает в AST языка запросов узел в виде описания правила
 */
public class NdQlQueryStmtNode extends NdQueryAstNode implements NdQlTraversable
{
	/**
	 * Child 0 is the fact block and child 1 the rule block; the builder passes them to the rule
	 * formula in that order.
	 */
	public NdQlQueryStmtNode(NdQueryAstNode factBlock, NdQueryAstNode ruleBlock, NdQuerySourceLocation location)
	{
		// 31 - идентификатор узла запроса
		super(31, factBlock, ruleBlock, location);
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
