/*
 * Models a for-each loop over a content node: the loop variable type is parsed from the node
 * itself, the optional collection and constraint expressions from the first child of
 * structured-collection and structured-constraint, and the body statements from the do child.
 * toString assembles for each, the type, optional in and such that clauses, then do and a braced
 * body. equals matches the type, the body, and both optional expressions with null-aware checks.
 * Every getter re-reads the node.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdNamedContent;

/**
 * {@link NdTemplateRepositorySrlForEach}
 */
class ForEachStatement
extends SrlObjectBase
implements NdTemplateRepositorySrlForEach
{
	ForEachStatement (NdNamedContent content)
	{
		super (content);
	}

	public NdTemplateRepositorySrlStmt[] getSrlStmts ()
	{
		return (parseStmts (getContent ().getChildByName ("do")));
	}

	public NdTemplateRepositorySrlGenericType getSrlGenericType ()
	{
		return (parseGenericType (getContent ()));
	}

	public NdTemplateRepositorySrlExpr getCollectionSrlExpr ()
	{
		NdContentContainer collection = getContent ().getChildByName ("structured-collection");

		NdTemplateRepositorySrlExpr result = null;

		// A missing structured-collection child yields null, which toString skips and equals
		// treats as equal only to another null.
		if (collection != null)
		{
			result = parseExpr ((NdNamedContent)collection.getElementAt (0));
		}

		return (result);
	}

	public NdTemplateRepositorySrlExpr getConstraintSrlExpr ()
	{
		NdContentContainer constraint = getContent ().getChildByName ("structured-constraint");

		NdTemplateRepositorySrlExpr result = null;

		if (constraint != null)
		{
			// As with the collection, only the first child of the constraint node is parsed; any
			// further children are ignored.
			result = parseExpr ((NdNamedContent)constraint.getElementAt (0));
		}

		return (result);
	}

	public void setSrlStmts (NdTemplateRepositorySrlStmt[] srlStmts)
	{
	}

	public void setSrlGenericType (NdTemplateRepositorySrlGenericType genericType)
	{
	}

	public void setCollectionSrlExpr (NdTemplateRepositorySrlExpr collectionSrlExpr)
	{
	}

	public void setConstraintSrlExpr (NdTemplateRepositorySrlExpr constraintSrlExpr)
	{
	}

	public java.lang.String toString ()
	{
		StringBuffer buffer = new StringBuffer ();
		buffer.append ("for each ");
		buffer.append (getSrlGenericType ().toString ());

		NdTemplateRepositorySrlExpr collectionSrlExpr = getCollectionSrlExpr ();

		if (collectionSrlExpr != null)
		{
			buffer.append (" in ");
			buffer.append (collectionSrlExpr.toString ());
		}

		NdTemplateRepositorySrlExpr constraintSrlExpr = getConstraintSrlExpr ();

		if (constraintSrlExpr != null)
		{
			buffer.append (" such that ");
			buffer.append (constraintSrlExpr.toString ());
		}

		buffer.append (" do ");

		NdTemplateRepositorySrlStmt[] srlStmts = getSrlStmts ();

		// When the body is null nothing follows do, so a loop with only a type T prints for each T
		// do with a trailing space.
		if (srlStmts != null)
		{
			buffer.append (" {\n");
			for (int i = 0; i < srlStmts.length; i++)
			{
				buffer.append (srlStmts[i].toString ());
				buffer.append ('\n');
			}
			buffer.append ('}');
		}

		return (buffer.toString ());
	}

	public boolean equals (java.lang.Object obj)
	{
		if (obj == null || !(obj instanceof ForEachStatement))
		{
			return (false);
		}

		ForEachStatement vq = (ForEachStatement)obj;
		
		NdTemplateRepositorySrlExpr mc = getCollectionSrlExpr ();
		NdTemplateRepositorySrlExpr oc = vq.getCollectionSrlExpr ();
		
		NdTemplateRepositorySrlExpr mk = getConstraintSrlExpr ();
		NdTemplateRepositorySrlExpr ok = vq.getConstraintSrlExpr ();
		
		// Null-aware ternaries let two loops without a collection or constraint compare equal
		// instead of calling equals on null.
		if (getSrlGenericType ().equals (vq.getSrlGenericType ())
			&&
			arraysEqual (getSrlStmts (), vq.getSrlStmts ())
			&&
			(mc == null ? oc == null : mc.equals (oc))
			&&
			(mk == null ? ok == null : mk.equals (ok)))
		{
			return (true);
		}
		
		return (false);
	}
}
