/*
 * Pairs an argument name with a local parameter name. clone is the shallow Object copy, so both
 * copies share the same NdLocalName.
 */
package com.quarilix.template.engine;

public class NdParameterMapping implements Cloneable
{
	private String argName;
	private NdLocalName parameter;

	public NdParameterMapping (
		String argName, NdLocalName parameter)
	{
		this.argName = argName;
		this.parameter = parameter;
	}

	public String getArgName ()
	{
		return argName;
	}

	public NdLocalName getParameter ()
	{
		return parameter;
	}

	public Object clone () throws CloneNotSupportedException
	{
		return super.clone ();
	}
}
