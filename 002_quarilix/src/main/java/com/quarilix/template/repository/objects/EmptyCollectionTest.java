/*
 * Adds a negated flag, read from an attribute that defaults to false, to the single operand
 * inherited from UnaryExpr. The two are rendered as the parenthesised operand followed by the text
 * formatOperator gives for code 500.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

/**
 * {@link NdTemplateRepositorySrlEmptyCollectionTest}
 */
class EmptyCollectionTest
extends UnaryExpr
implements NdTemplateRepositorySrlEmptyCollectionTest
{
	EmptyCollectionTest (NdNamedContent content)
	{
		super (content);
	}

	public boolean getNegated ()
	{
		return (SrlObjectBase.getBooleanAttribute (getContent (), "negated", false));
	}

	public void setNegated (boolean negated)
	{
	}

	public java.lang.String toString ()
	{
		return new StringBuffer ("(").append (getSrlExpr ().toString ()).append (" ").append (SrlObjectBase.formatOperator (500, getNegated (), false)).append (")").toString ();
	}

	public boolean equals (java.lang.Object obj)
	{
		if (obj == null || !(obj instanceof EmptyCollectionTest))
		{
			return (false);
		}

		EmptyCollectionTest yx = (EmptyCollectionTest)obj;

		// Both the operand and the flag must match; case-insensitivity plays no part in this test.
		if (!getSrlExpr ().equals (yx.getSrlExpr ())
			||
			getNegated () != yx.getNegated ())
		{
			return (false);
		}

		return (true);
	}
}
