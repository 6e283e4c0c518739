/*
 * Negates the operand inherited from UnaryExpr: toString wraps it as (not operand), and equals
 * compares the operands of two NotExpression instances.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

/**
 * A Logical NOT inherited from the unary expression.
 */
class NotExpression
extends UnaryExpr
implements NdTemplateRepositorySrlNot
{
	NotExpression (NdNamedContent content)
	{
		super (content);
	}

	public java.lang.String toString ()
	{
		return new StringBuffer ("(not ").append (getSrlExpr ().toString ()).append (")").toString ();
	}

	public boolean equals (java.lang.Object obj)
	{
		if (obj == null || !(obj instanceof NotExpression))
		{
			return (false);
		}

		NotExpression bs = (NotExpression)obj;

		// Another UnaryExpr subclass with the same operand stays unequal because of the instanceof
		// check above.
		return (getSrlExpr ().equals (bs.getSrlExpr ()));
	}
}
