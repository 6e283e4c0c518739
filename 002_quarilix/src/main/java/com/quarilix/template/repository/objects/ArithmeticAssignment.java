/*
 * Reads an arithmetic assignment from a content node: the assignee comes from the superclass,
 * element 1's name selects the operator code, and element 1's first child, when present, is the
 * operand expression. toString renders the assignee, the formatted operator and the operand,
 * ending with a period, and equals compares those same three parts. Nothing is cached, so each
 * getter re-reads the node.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.engines.rules.RuleOperators;
import com.quarilix.template.engine.NdNamedContent;

/**
 * An ArithmeticAssignment performs arithmetic on variables.
 */
class ArithmeticAssignment
extends AssignmentBase
implements NdTemplateRepositorySrlArithmeticAssignment
{
	ArithmeticAssignment (NdNamedContent content)
	{
		super (content);
	}

	public int getOperator ()
	{
		// The child's element name, not its text, carries the operator; any other name falls
		// through to -1.
		String arithOp = ((NdNamedContent)getContent().getElementAt (1)).getName ();

		if ("increment-by".equals (arithOp))
		{
			return 220;
		}
		else if ("decrement-by".equals (arithOp))
		{
			return 221;
		}
		else if ("multiply-by".equals (arithOp))
		{
			return 222;
		}
		else if ("divide-by".equals (arithOp))
		{
			return 223;
		}

		return -1;
	}

	public NdTemplateRepositorySrlExpr getSrlExpr ()
	{
		NdNamedContent elt = (NdNamedContent)getContent ().getElementAt (1);

		NdTemplateRepositorySrlExpr result = null;

		// An operator element with no children yields a null operand, which toString prints as 1
		// and equals treats as matching only another null.
		if (elt.getElementCount () > 0)
		{
			result = parseExpr ((NdNamedContent)elt.getElementAt (0));
		}

		return (result);
	}

	public void setOperator (int operator)
	{
	}

	public void setSrlExpr (NdTemplateRepositorySrlExpr srlExpr)
	{
	}

	public java.lang.String toString ()
	{
		StringBuffer buffer = new StringBuffer ();
		buffer.append (getAssigneeSrlExpr ().toString ());
		buffer.append (' ');
		buffer.append (RuleOperators.formatArithmeticOperator (getOperator ()));
		buffer.append (' ');

		NdTemplateRepositorySrlExpr srlExpr = getSrlExpr ();
		buffer.append (srlExpr != null ? srlExpr.toString () : "1");
		buffer.append ('.');

		return (buffer.toString ());
	}

	public boolean equals (Object obj)
	{
		if (obj == null || !(obj instanceof ArithmeticAssignment))
		{
			return (false);
		}

		ArithmeticAssignment xi = (ArithmeticAssignment)obj;

		NdTemplateRepositorySrlExpr mRExpr = getSrlExpr ();
		NdTemplateRepositorySrlExpr oRExpr = xi.getSrlExpr ();

		if (!(getAssigneeSrlExpr ().equals (xi.getAssigneeSrlExpr ())
			  &&
			  getOperator () == xi.getOperator ()
			  &&
			  (mRExpr == null ? oRExpr == null : mRExpr.equals (oRExpr))))
		{
			return (false);
		}

		return (true);
	}
}
