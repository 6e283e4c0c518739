/*
 * Reads a try statement from a content node laid out as the try body first, then catch clauses,
 * then an optional trailing finally element. getSrlCatches wraps the middle elements as
 * CatchClause objects, getFinallySrlStmts parses the last element only when it is named finally,
 * and getSrlStmts parses the try-body child. toString and equals walk those three parts in that
 * order.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

/**
 * {@link NdTemplateRepositorySrlTry}
 */
class TryStatement
extends SrlObjectBase
implements NdTemplateRepositorySrlTry
{
	TryStatement (NdNamedContent content)
	{
		super (content);
	}

	public NdTemplateRepositorySrlCatch[] getSrlCatches ()
	{
		int count = getContent ().getElementCount ();

		// if the final element is a finally-clause, reduce the catch-clause
		// count by one.
		NdNamedContent lastElement = (NdNamedContent)getContent ().getElementAt (count - 1);

		if ("finally".equals (lastElement.getName ()))
		{
			count--;
		}

		// Element 0 is skipped as the try body, so with four elements ending in finally, count
		// becomes 3 and elements 1 and 2 become the two catches.
		NdTemplateRepositorySrlCatch[] catches = new NdTemplateRepositorySrlCatch[(count >= 1 ? count - 1 : 0)];

		for (int i = 1; i < count; i++)
		{
			catches[i - 1] = new CatchClause ((NdNamedContent)getContent ().getElementAt (i));
		}

		return (catches);
	}

	public NdTemplateRepositorySrlStmt[] getFinallySrlStmts ()
	{
		// Only the final element is checked, so a finally block must come last to be found.
		NdNamedContent tail = (NdNamedContent)getContent ().getElementAt (getContent ().getElementCount () - 1);

		NdTemplateRepositorySrlStmt[] stmts = null;

		if ("finally".equals (tail.getName ()))
		{
			stmts = parseStmts (tail);
		}

		return (stmts);
	}

	public NdTemplateRepositorySrlStmt[] getSrlStmts ()
	{
		return (parseStmts (getContent ().getChildByName ("try-body")));
	}

	public void setSrlCatches (NdTemplateRepositorySrlCatch[] srlCatches)
	{
	}

	public void setFinallySrlStmts (NdTemplateRepositorySrlStmt[] finallyStmts)
	{
	}

	public void setSrlStmts (NdTemplateRepositorySrlStmt[] tryStmts)
	{
	}

	public java.lang.String toString ()
	{
		java.lang.StringBuffer buffer = new java.lang.StringBuffer ();
		buffer.append ("try {\n");

		NdTemplateRepositorySrlStmt[] tryStmts = getSrlStmts ();

		if (tryStmts != null)
		{
			for (int i = 0; i < tryStmts.length; i++)
			{
				buffer.append (tryStmts[i].toString ());
				buffer.append ('\n');
			}
		}

		buffer.append ("}\n");

		NdTemplateRepositorySrlCatch[] catchClauses = getSrlCatches ();

		// Each catch clause's own toString supplies its text and layout; nothing is added between
		// clauses here.
		if (catchClauses != null)
		{
			for (int i = 0; i < catchClauses.length; i++)
			{
				buffer.append (catchClauses[i].toString ());
			}
		}

		NdTemplateRepositorySrlStmt[] finallyStmts = getFinallySrlStmts ();

		if (finallyStmts != null)
		{
			buffer.append ("finally {");
			for (int i = 0; i < finallyStmts.length; i++)
			{
				buffer.append (finallyStmts[i].toString ());
				buffer.append ('\n');
			}
			buffer.append ("}\n");
		}

		return (buffer.toString ());
	}

	public boolean equals (java.lang.Object obj)
	{
		if (obj == null || !(obj instanceof TryStatement))
		{
			return (false);
		}

		TryStatement dv = (TryStatement)obj;

		// Comparison follows source order: the try body, the catches, then the finally statements,
		// whose null value for a missing finally is passed to arraysEqual as is.
		if (!(arraysEqual (getSrlStmts (), dv.getSrlStmts ())))
		{
			return (false);
		}

		if (!(arraysEqual (getSrlCatches (), dv.getSrlCatches ())))
		{
			return (false);
		}

		if (!(arraysEqual (getFinallySrlStmts (), dv.getFinallySrlStmts ())))
		{
			return (false);
		}

		return (true);
	}
}
