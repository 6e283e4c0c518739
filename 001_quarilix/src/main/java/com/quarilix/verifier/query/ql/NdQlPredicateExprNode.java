/*
 * AST node for one predicate element: it holds a name node and a term node, resolves the
 * predicate's name from the first, and sends visitors to their pre and post handlers.
 */
package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

/**
 * Класс представляет узел элемента предиката в AST языка запросов
 */
public class NdQlPredicateExprNode extends NdQueryAstNode implements NdQlTraversable
{
	public NdQlPredicateExprNode(NdQueryAstNode predId, NdQueryAstNode term, NdQuerySourceLocation location)
	{
		// 28 - идентификатор узла предиката
		super(28, predId, term, location);
	}
	/**
	 * Child 0 with id 10 is an identifier, and its text is the name; any other child 0 is cast to
	 * a path node, and its full path name is returned.
	 */
	public String getPredicateName()
	{
		NdQueryAstNode element = (NdQueryAstNode)super.getElements()[0];
		String result;
		// 10 - идентификатор узла имени
		if(element.getId() == 10)
		{
			result = ((NdQlIdentifierNode)element).getIdentifier();
		}
		else
		{
			result = ((NdQlPathExprNode)element).getPathName();
		}
		return result;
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
