/*
 * Exposes a between test stored in a content node: the tested expression is element 0, the bounds
 * sit under the lower-limit and upper-limit children, and the negated and case-insensitive flags
 * are attributes defaulting to false. toString joins these as a parenthesised phrase, and equals
 * requires all five parts to match.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

/**
 * A BetweenTest.
 */
class BetweenTest
extends SrlObjectBase
implements NdTemplateRepositorySrlBetween
{
	BetweenTest (NdNamedContent content)
	{
		super (content);
	}

	public boolean getCaseInsensitive ()
	{
		// A missing attribute reads as false, so a node without it compares equal to one that sets
		// it to false.
		return (SrlObjectBase.getBooleanAttribute (getContent (), "case-insensitive", false));
	}

	public boolean getNegated ()
	{
		return (SrlObjectBase.getBooleanAttribute (getContent (), "negated", false));
	}

	public NdTemplateRepositorySrlExpr getSrlExpr ()
	{
		return (parseExpr ((NdNamedContent)getContent ().getElementAt (0)));
	}

	public NdTemplateRepositorySrlExpr getLowerLimitSrlExpr ()
	{
		return (parseExpr ((NdNamedContent)getContent ().getChildByName ("lower-limit").getElementAt (0)));
	}

	public NdTemplateRepositorySrlExpr getUpperLimitSrlExpr ()
	{
		return (parseExpr ((NdNamedContent)getContent ().getChildByName ("upper-limit").getElementAt (0)));
	}

	public void setCaseInsensitive (boolean caseInsensitive)
	{
	}

	public void setNegated (boolean negated)
	{
	}

	public void setSrlExpr (NdTemplateRepositorySrlExpr srlExpr)
	{
	}

	public void setLowerLimitSrlExpr (NdTemplateRepositorySrlExpr lowerLimitSrlExpr)
	{
	}

	public void setUpperLimitSrlExpr (NdTemplateRepositorySrlExpr upperLimitSrlExpr)
	{
	}

	public String toString ()
	{
		StringBuffer stroutbuf = new StringBuffer ("(");
		stroutbuf.append (getSrlExpr ().toString ());
		stroutbuf.append (" ");
		// formatOperator receives code 510 plus both flags, so the flags shape only this middle
		// word; for bounds a and b the output reads (expr op a and b).
		stroutbuf.append (SrlObjectBase.formatOperator (510, getNegated (), getCaseInsensitive ()));
		stroutbuf.append (" ");
		stroutbuf.append (getLowerLimitSrlExpr ().toString ());
		stroutbuf.append (" and ");
		stroutbuf.append (getUpperLimitSrlExpr ().toString ());
		stroutbuf.append (")");
		return stroutbuf.toString ();
	}

	public boolean equals (java.lang.Object obj)
	{
		if (obj == null || !(obj instanceof BetweenTest))
		{
			return (false);
		}

		BetweenTest d = (BetweenTest)obj;

		if (!getSrlExpr ().equals (d.getSrlExpr ())
			||
			getNegated () != d.getNegated ()
			||
			getCaseInsensitive () != d.getCaseInsensitive ()
			||
			!getLowerLimitSrlExpr ().equals (d.getLowerLimitSrlExpr ())
			||
			!getUpperLimitSrlExpr ().equals (d.getUpperLimitSrlExpr ()))
		{
			return (false);
		}

		return (true);
	}

}
