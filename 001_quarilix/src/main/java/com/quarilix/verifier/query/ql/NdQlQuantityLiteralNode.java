/*
 * Leaf AST node for a number with a unit; it has no children, and the query builder turns it into
 * a money or duration constant by looking up the unit.
 */
package com.quarilix.verifier.query.ql;

import com.quarilix.verifier.query.commonl.NdQueryAstNode;
import com.quarilix.verifier.query.commonl.NdQuerySourceLocation;

/**
 * Класс описывает в AST языка запросов узел в виде физической величины
 */
public class NdQlQuantityLiteralNode extends NdQueryAstNode implements NdQlTraversable
{
	/**
	 * The number and the unit text are kept as written; nothing here checks that the unit exists.
	 */
	private final double value;
	private final String unit;

	public NdQlQuantityLiteralNode(double value, String unit, NdQuerySourceLocation location)
	{
		// 9 - идентификатор литерала величины
		super(9, location);
		this.value = value;
		this.unit = unit;
	}
	public double getValue()
	{
		return value;
	}
	public String getUnit()
	{
		return unit;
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
