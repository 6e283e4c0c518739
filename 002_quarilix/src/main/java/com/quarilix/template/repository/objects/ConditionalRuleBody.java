/*
 * Presents an if-then-else rule body held in a content node: the condition is the first child of
 * rule-condition, and the then and else statements are parsed from rule-action-then and
 * rule-action-else. toString renders if, the condition and a braced then block, plus a braced else
 * block when the else array is non-null, each statement on its own line. equals compares the
 * condition and then both statement arrays with arraysEqual.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

class ConditionalRuleBody
extends SrlObjectBase
implements NdTemplateRepositorySrlRuleBody
{
	ConditionalRuleBody (NdNamedContent content)
	{
		super (content);
	}

	public NdTemplateRepositorySrlStmt[] getElseSrlStmts ()
	{
		return (parseStmts (getContent ().getChildByName ("rule-action-else")));
	}

	public NdTemplateRepositorySrlStmt[] getThenSrlStmts ()
	{
		return (parseStmts (getContent ().getChildByName ("rule-action-then")));
	}

	public NdTemplateRepositorySrlExpr getConditionSrlExpr ()
	{
		return (parseExpr ((NdNamedContent)getContent ().getChildByName ("rule-condition").getElementAt (0)));
	}

	public void setElseSrlStmts (NdTemplateRepositorySrlStmt[] srlStmts)
	{
	}

	public void setThenSrlStmts (NdTemplateRepositorySrlStmt[] srlStmts)
	{
	}

	public void setConditionSrlExpr (NdTemplateRepositorySrlExpr srlExpr)
	{
	}

	public java.lang.String toString ()
	{
		java.lang.StringBuffer buffer = new java.lang.StringBuffer ();
		buffer.append ("if ");
		buffer.append (getConditionSrlExpr ().toString ());
		buffer.append (" then {\n");

		NdTemplateRepositorySrlStmt[] thenStmts = getThenSrlStmts ();

		for (int i = 0; i < thenStmts.length; i++)
		{
			buffer.append (thenStmts[i].toString ());
			buffer.append ('\n');
		}

		buffer.append ("}\n");

		NdTemplateRepositorySrlStmt[] elseStmts = getElseSrlStmts ();

		// A null result omits the whole else block, while an empty array still prints else with
		// empty braces.
		if (elseStmts != null)
		{
			buffer.append ("else {\n");

			for (int i = 0; i < elseStmts.length; i++)
			{
				buffer.append (elseStmts[i].toString ());
				buffer.append ('\n');
			}

			buffer.append ("}\n");
		}

		return (buffer.toString ());
	}

	public boolean equals (java.lang.Object obj)
	{
		if (obj == null)
		{
			return (false);
		}

		// Casting inside the try turns any argument that is not a ConditionalRuleBody into a false
		// result through the catch below.
		try
		{
			ConditionalRuleBody th = (ConditionalRuleBody )obj;

			if (!getConditionSrlExpr ().equals (th.getConditionSrlExpr ()))
			{
				return (false);
			}

			if (!arraysEqual (getThenSrlStmts (), th.getThenSrlStmts ()))
			{
				return (false);
			}

			if (!arraysEqual (getElseSrlStmts (), th.getElseSrlStmts ()))
			{
				return (false);
			}
		}
		catch (java.lang.ClassCastException e)
		{
			return (false);
		}

		return (true);
	}
}
