/*
 * Holds the arg definitions for one management property filter in the fixed order type, name,
 * match operator and value, and turns their current values into a filter. createFilter builds a
 * single clause from the name, the operator's SRL form and the value, and returns null when no
 * name is set. The name definition is a nested subclass whose designer arg lists "SRL type" as the
 * arg it depends on.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.provider.NdDefaultProviderArgDefinition;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderSelectableArg;
import com.quarilix.template.engine.provider.NdProviderArgDefinition;
import com.quarilix.template.engine.provider.NdProviderArgDefinitionList;
import com.quarilix.template.engine.provider.NdProviderStringOperatorArgDefinition;
import com.quarilix.template.repository.deploy.NdPromManagementPropertyClause;
import com.quarilix.template.repository.deploy.NdPromManagementPropertyFilter;

/**
 * Contains management property filter definitions.
 *
 */
public class NdPromMPFilterArgDefinitionList implements NdProviderArgDefinitionList
{

	/** Arg name for match operator arg */
	public static final String ARG_MATCH_OPERATOR = "match-operator";
	public static final String ARG_MP_VALUE = "mp-value";
	
	private NdDefaultProviderArgDefinition nameArg;
	private NdProviderStringOperatorArgDefinition operatorArg;
	private NdDefaultProviderArgDefinition valueArg;
	/**
	 * Built once in the constructor; getArgDefinitions hands out this same array on each call.
	 */
	private NdProviderArgDefinition[] argDefinitions;
	
	public NdPromMPFilterArgDefinitionList()
	{
		super();
		// The type arg is held only in the array, so createFilter never reads it.
		NdPromProviderMPTypeArgDefinition typeArg = new NdPromProviderMPTypeArgDefinition();
		nameArg = new ManagementPropertyNameArgDefinition();
		operatorArg = 
			new NdProviderStringOperatorArgDefinition(
					ARG_MATCH_OPERATOR,
					NdStrings.getString("MatchOperator"), 
					NdStrings.getString("MatchOperatorDescription"));
		valueArg = 
			new NdDefaultProviderArgDefinition(
					ARG_MP_VALUE,
					NdStrings.getString("ManagementPropertyValue"), 
					NdStrings.getString("ManagementPropertyValueArgDescription"));
		argDefinitions = 
			new NdProviderArgDefinition[] { typeArg, nameArg, operatorArg, valueArg };
	}
	
	public NdPromManagementPropertyFilter createFilter()
	{
		String mpName = nameArg.getArgValue();
		// Only the name decides whether a filter exists; a null value is still copied into the
		// clause, so a name of "owner" with no value gives one clause whose value is null.
		if (mpName != null && mpName.length() > 0)
		{
			String mpValue = valueArg.getArgValue();
			// Takes the operator in the SRL form given by getSrlOperator, not its display text.
			String match = operatorArg.getSrlOperator();
			NdPromManagementPropertyFilter out = new NdPromManagementPropertyFilter();
			NdPromManagementPropertyClause[] clauses = 
				new NdPromManagementPropertyClause[1];
			NdPromManagementPropertyClause clause = 
				new NdPromManagementPropertyClause();
			clause.setName(mpName);
			clause.setValue(mpValue);
			clause.setOperator(match);
			clauses[0] = clause;
			// The filter always carries exactly one clause.
			out.setPromManagementPropertyClause(clauses);
			return out;
		}
		else
		{
			return null;
		}
	}
	
	public NdProviderArgDefinition[] getArgDefinitions()
	{
		return argDefinitions;
	}
	
	/**
	 * Specialized management property name definition that is dependent on the currently
	 * selected SRL type.
	 *
	 */
	private static class ManagementPropertyNameArgDefinition extends NdPromProviderMPNameArgDefinition
	{
		
		public ManagementPropertyNameArgDefinition()
		{
		}

		protected NdDesignProviderArg createDesignProviderArg(NdProviderContext context)
		{
			// The cast relies on the superclass building a selectable arg for this definition.
			NdDesignProviderSelectableArg out =  
				(NdDesignProviderSelectableArg) super.createDesignProviderArg(context);
			// "SRL type" is the only arg listed as a dependency of the name arg.
			out.setDependentArgNames(new String[] { "SRL type" });
			return out;
		}
		
	}
}
