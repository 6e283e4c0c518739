/*
 * Represents a name = expression binding read from a content node: the name is the text of the
 * parameter-name child, and the expression is element 1, parsed on each call. toString joins them
 * with an equals sign, and equals requires both the name and the expression to match.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

/**
 * A ParameterBinding represents the binding of a parameter to a value.
 */
class ParameterBinding
extends SrlObjectBase
implements NdTemplateRepositorySrlBinding
{
	ParameterBinding (NdNamedContent content)
	{
		super (content);
	}

	public java.lang.String getParameterName ()
	{
		return (SrlObjectBase.getTextContent (getContent ().getChildByName ("parameter-name")));
	}

	public NdTemplateRepositorySrlExpr getSrlExpr ()
	{
		return (parseExpr ((NdNamedContent)getContent ().getElementAt (1)));
	}

	public void setParameterName (java.lang.String parameterName)
	{
	}

	public void setSrlExpr (NdTemplateRepositorySrlExpr expr)
	{
	}

	public java.lang.String toString ()
	{
		// String.valueOf prints the text null when the parameter-name text is null.
		return new StringBuffer (String.valueOf (getParameterName ())).append (" = ").append (getSrlExpr ().toString ()).toString ();
	}

	public boolean equals (java.lang.Object obj)
	{
		if (obj == null || !(obj instanceof ParameterBinding))
		{
			return (false);
		}
		ParameterBinding x = (ParameterBinding)obj;

		if (!getParameterName ().equals (x.getParameterName ()))
		{
			return (false);
		}

		if (!getSrlExpr ().equals (x.getSrlExpr ()))
		{
			return (false);
		}

		return (true);
	}
}
