/*
 * Collects the failures met while default values are generated for one instantiation element. Each
 * exception is paired by index with the template node it concerns. getMessage renders the whole
 * set as one multi-line message headed by the template's name.
 */
package com.quarilix.template.engine;

import java.util.Vector;

public class NdDefaultValueException extends NdTemplateNodesException
{
	private NdInstantiationElement instantiationElement;
	
	NdDefaultValueException(NdInstantiationElement element, NdTemplate template, Vector exceptions, Vector problemNodes)
	{
		super(template, exceptions, problemNodes);
		this.instantiationElement = element;
	}
	
	/**
	 * The exceptions vector is kept as given, and a parallel node vector is derived from it, so
	 * both lists end up the same length.
	 */
	NdDefaultValueException(NdInstantiationElement element, NdTemplate template, Vector exceptions)
	{
		super(template);
		this.instantiationElement = element;
		// Only missing-value and missing-argument exceptions have a node; other exception
		// types add a null entry so nodes stay aligned with exceptions.
		Vector problemNodes = new Vector(exceptions.size());

		for(int i=0, count = exceptions.size(); i < count; i++ )
		{
			Exception e = (Exception) exceptions.elementAt(i);
			if(e instanceof NdMissingValueException )
				problemNodes.addElement(((NdMissingValueException)e).getParameter());
			else if(e instanceof NdMissingArgumentException )
				problemNodes.addElement(((NdMissingArgumentException)e).getParameter());
			else
				problemNodes.addElement(null);
		}
		
		setProblemNodeList(problemNodes);
		setExceptionList(exceptions);
	}
	
	public NdInstantiationElement getInstantiationElement()
	{
		return instantiationElement;
	}
	
	/**
	 * Relies on there being at least as many problem nodes as exceptions, which the second
	 * constructor guarantees. Example: a missing-value exception followed by some other exception
	 * gives the summary, then an ErrorAtNode line and "[0] ...", then "[1] ..." with no node line.
	 */
	public String getMessage()
	{
		StringBuffer result = new StringBuffer(getSummaryMessage());
		
		Exception [] exceptions = this.getExceptions();
		NdTemplateElement [] problemNodes = this.getProblemNodes();

		for(int i=0; i < exceptions.length; i++ )
		{
			result.append("\n");
			if(problemNodes[i] != null )
			{
				result.append(NdStrings.formatOne("ErrorAtNode",problemNodes[i].getFullName()));
				result.append("\n");
			}
			result.append(new StringBuffer("[").append(i).append("] ").append(exceptions[i].getMessage()).toString());
		}
		
		return (result.toString());
	}

	public String getSummaryMessage()
    {
        // Prefers the template's external name and falls back to the internal name when no
        // external name is set.
        NdName theName = getTemplate().getExternalName();
        if(theName == null )
        	theName = getTemplate().getInternalName();
        return NdStrings.formatOne("ErrorsWhileGeneratingDefaultValues", theName);
    }

}
