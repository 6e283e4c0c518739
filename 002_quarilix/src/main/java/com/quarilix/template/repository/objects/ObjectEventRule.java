/*
 * Adapts an object-event rule to a ruleset item: the parent entity goes to AbstractRulesetItem,
 * while each getter declared here, toString and equals forward to an ObjectEventRule2 built from
 * the content node.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

/**
 * A Rule.
 */
class ObjectEventRule
extends AbstractRulesetItem
implements NdTemplateRepositorySrlObjectEventRuleRulesetItem
{
	/**
	 * The only field of this class; it is created once in the constructor and supplies all rule
	 * data returned here.
	 */
	private ObjectEventRule2 delegate;

	ObjectEventRule (NdNamedContent content, NdTemplateRepositorySrlRulesetEntity parent)
	{
		super (parent);

		delegate = new ObjectEventRule2 (content);
	}

	public java.lang.String getClassName ()
	{
		return (delegate.getClassName ());
	}

	public java.lang.String getComment ()
	{
		return (delegate.getComment ());
	}

	public int getEventType ()
	{
		return (delegate.getEventType ());
	}

	public java.lang.String getName ()
	{
		return (delegate.getName ());
	}

	public java.lang.String getFunctionalExecutionMode ()
	{
		return (delegate.getFunctionalExecutionMode ());
	}

	public NdTemplateRepositorySrlStmt[] getBodySrlStmts ()
	{
		return (delegate.getBodySrlStmts ());
	}

	public void setClassName (java.lang.String className)
	{
	}

	public void setComment (java.lang.String comment)
	{
	}

	public void setEventType (int eventType)
	{
	}

	public void setName (java.lang.String name)
	{
	}

	public void setFunctionalExecutionMode (java.lang.String functionalExecutionMode)
	{
	}

	public void setBodySrlStmts (NdTemplateRepositorySrlStmt[] body)
	{
	}

	/**
	 * Returns a string representation of the rule.
	 */
	public String toString ()
	{
		return delegate.toString ();
	}

	public boolean equals (java.lang.Object obj)
	{
		if (obj == null || !(obj instanceof ObjectEventRule))
		{
			return (false);
		}

		ObjectEventRule cx = (ObjectEventRule)obj;

		// Equality rests on the delegates alone, so the parent passed to the constructor plays no
		// part in the result.
		return (delegate.equals (cx.delegate));
	}
}
