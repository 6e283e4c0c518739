package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

/**
 * A VariableRuleset item is a declaration of a Variable; it delegates to a
 * {@link Variable}.
 */
class VariableRule
extends AbstractRulesetItem 
implements NdTemplateRepositorySrlVariableRulesetItem
{
	/**
	 * Holds the variable's data, while the owning entity is kept by the superclass.
	 */
	private Variable variableData;

	VariableRule (NdNamedContent content, NdTemplateRepositorySrlRulesetEntity parent)
	{
		super (parent);

		// Built once from the content; every getter and toString delegate to it.
		this.variableData = new Variable (content);
	}

	public java.lang.String getComment ()
	{
		return (variableData.getComment ());
	}

	public java.lang.String getName ()
	{
		return (variableData.getName ());
	}

	public NdTemplateRepositorySrlGenericType getSrlGenericType ()
	{
		return (variableData.getSrlGenericType ());
	}

	public NdTemplateRepositorySrlExpr getInitialValueSrlExpr ()
	{
		return (variableData.getInitialValueSrlExpr ());
	}

	public void setComment (java.lang.String comment)
	{
	}

	public void setName (java.lang.String name)
	{
	}

	public void setSrlGenericType (NdTemplateRepositorySrlGenericType srlGenericType)
	{
	}

	public void setInitialValueSrlExpr (NdTemplateRepositorySrlExpr initialValue)
	{
	}

	/**
	 * Returns a string representation of the variable rule.
	 */
	public String toString ()
	{
		return (variableData.toString ());
	}

	/**
	 * Returns true if the given object is equal to this rule.
	 */
	public boolean equals (java.lang.Object obj)
	{
		if (obj == null || !(obj instanceof VariableRule))
		{
			return (false);
		}

		VariableRule uo = (VariableRule)obj;

		// Only the variable data is compared, so two rules under different parents with equal
		// variables are equal.
		if (!variableData.equals (uo.variableData))
		{
			return (false);
		}

		return (true);
	}

}
