/*
 * Describes an object-creation statement stored in a content node: the created type is parsed from
 * the node itself, and optional initializer statements from its structured-initializer child.
 * toString prints create a, the type, an initially block when initializers exist, and a closing
 * period. equals compares the type and then the initializer arrays.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

/**
 * {@link NdTemplateRepositorySrlCreate}
 */
class CreateObjectStatement
extends SrlObjectBase
implements NdTemplateRepositorySrlCreate
{
	CreateObjectStatement (NdNamedContent content)
	{
		super (content);
	}

	public NdTemplateRepositorySrlGenericType getSrlGenericType ()
	{
		return (parseGenericType (getContent ()));
	}

	public NdTemplateRepositorySrlStmt[] getInitializerSrlStmts ()
	{
		return (parseStmts (getContent ().getChildByName ("structured-initializer")));
	}

	public void setSrlGenericType (NdTemplateRepositorySrlGenericType type)
	{
	}

	public void setInitializerSrlStmts (NdTemplateRepositorySrlStmt[] initializerSrlStmts)
	{
	}

	public java.lang.String toString ()
	{
		java.lang.StringBuffer buffer = new java.lang.StringBuffer ();
		buffer.append ("create a ");
		buffer.append (getSrlGenericType ().toString ());

		NdTemplateRepositorySrlStmt[] initializerSrlStmts = getInitializerSrlStmts ();

		// When parseStmts yields null, no initially block is written and the text is just create
		// a, the type and a period.
		if (initializerSrlStmts != null)
		{
			buffer.append (" initially {\n");
			for (int i = 0; i < initializerSrlStmts.length; i++)
			{
				buffer.append (initializerSrlStmts[i].toString ());
				buffer.append ('\n');
			}
			buffer.append ('}');
		}

		buffer.append ('.');

		return (buffer.toString ());
	}

	public boolean equals (java.lang.Object obj)
	{
		if (obj == null || !(obj instanceof CreateObjectStatement))
		{
			return (false);
		}

		CreateObjectStatement o = (CreateObjectStatement)obj;

		if (!(getSrlGenericType ().equals (o.getSrlGenericType ())))
		{
			return (false);
		}

		if (!(arraysEqual (getInitializerSrlStmts (), o.getInitializerSrlStmts ())))
		{
			return (false);
		}

		return (true);
	}
}
