/*
 * Exposes a single identifier whose text getTextContent reads from the content node on each call;
 * toString returns that text, and equals compares it with another IdentifierExpression's text.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

/**
 * An IdentifierExpression is an expression made of a single identifier.
 */
class IdentifierExpression
extends SrlObjectBase
implements NdTemplateRepositorySrlIdentifier
{
	IdentifierExpression (NdNamedContent content)
	{
		super (content);
	}

	public java.lang.String getIdentifier ()
	{
		return (getTextContent (getContent ()));
	}

	public void setIdentifier (java.lang.String identifier)
	{
	}

	public java.lang.String toString ()
	{
		return (getIdentifier ());
	}

	public boolean equals (java.lang.Object obj)
	{
		if (obj == null || !(obj instanceof IdentifierExpression))
		{
			return (false);
		}

		IdentifierExpression k = (IdentifierExpression)obj;

		// Two identifiers match only on exact, case-sensitive text.
		return getIdentifier ().equals (k.getIdentifier ());
	}
}
