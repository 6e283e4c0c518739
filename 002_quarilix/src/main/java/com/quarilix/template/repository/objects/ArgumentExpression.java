/*
 * Wraps a content node whose first child holds an argument expression; each call re-parses that
 * child through parseExpr, and toString and equals work on the parsed result rather than on stored
 * state.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

/**
 * An ArgumentExpression wraps an Expression.
 */
class ArgumentExpression
extends SrlObjectBase
implements NdTemplateRepositorySrlArg
{
	ArgumentExpression (NdNamedContent content)
	{
		super (content);
	}

	public NdTemplateRepositorySrlExpr getSrlExpr ()
	{
		return (parseExpr ((NdNamedContent)getContent ().getElementAt (0)));
	}

	public void setSrlExpr (NdTemplateRepositorySrlExpr srlExpr)
	{
	}

	public java.lang.String toString ()
	{
		return getSrlExpr ().toString ();
	}

	public boolean equals (java.lang.Object obj)
	{
		if (obj == null)
		{
			return (false);
		}

		ArgumentExpression p = null;

		// A failed cast means obj is not an ArgumentExpression, so it is reported unequal.
		try
		{
			p = (ArgumentExpression)obj;
		}
		catch (ClassCastException e)
		{
			return (false);
		}
		
		return (getSrlExpr ().equals (p.getSrlExpr ()));
	}
}
