/*
 * Manages three lazily read parts of a function-like node, each cached behind a marker: null for
 * the return type, NULL_PARAMETERS for the parameter list and PromTextContent.EMPTY for the
 * execution mode. Getters read a part from the node only while its marker is still in place.
 * Setters first write the new part into the node at its allNames row, then update the cache,
 * release or adopt the child, and fire a change event when the value differs. Clones reset the
 * markers so they never share cached parts with the original.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.PromTextContent;
import com.quarilix.util.NdBaseObject;

/**
 * Common part of functions, rulesets and ruleflow functionals: the return type (field row 2 of
 * allNames), the parameters (row 3) and the functional execution mode (row 4), each read from the
 * node on first use.
 */
public abstract class SrlFunctionalContentBase extends Entity
	implements NdPromSrlFunctionalContent, NdPromSrlFunctional
{
	private NdPromSrlGenericTypeContent genericTypeContent;
	private RuleParametersContainer parameters;
	private NdPromTextContent functionalExecutionModeContent;

	protected SrlFunctionalContentBase(NdNamedContent content, NdPromEntityNode parent)
	{
		super(content, parent);
		// Without this call, parameters would be null rather than NULL_PARAMETERS, and
		// getParameterList would return it without reading the node.
		resetFunctionalContent();
	}

	private void resetFunctionalContent()
	{
		genericTypeContent = null;
		parameters = ParameterListRule.NULL_PARAMETERS;
		functionalExecutionModeContent = PromTextContent.EMPTY;
	}

	public NdPromSrlGenericTypeContent getSrlGenericTypeContent()
	{
		if (genericTypeContent == null)
		{
			genericTypeContent = SrlNodeFactory.createGenericTypeContent(node(), this);
		}
		return genericTypeContent;
	}

	public void setSrlGenericTypeContent(NdPromSrlGenericTypeContent newGenericTypeContent)
	{
		// The node is updated before the cache, so the stored content already holds the new type
		// when listeners get the event.
		SrlNodeFactory.updateNamedContent(node(), newGenericTypeContent, allNames(), 2);
		NdPromSrlGenericTypeContent oldValue = genericTypeContent;
		releaseChild(genericTypeContent);
		genericTypeContent = newGenericTypeContent;
		adoptChild(genericTypeContent);
		if (!NdBaseObject.areEqual(genericTypeContent, oldValue))
		{
			firePropertyModified(this, this, null, FIELD_SRL_GENERIC_TYPE, oldValue, genericTypeContent);
		}
	}

	public NdPromSrlGenericType getSrlGenericType()
	{
		return (NdPromSrlGenericType)getSrlGenericTypeContent();
	}

	/**
	 * The "parameters" child is wrapped on first use; when it is missing and create is set, an
	 * empty one is added to the node.
	 */
	private RuleParametersContainer getParameterList(boolean create)
	{
		// The sentinel stays in place when the node has no parameters and create is false, so a
		// later call looks again.
		if (parameters == ParameterListRule.NULL_PARAMETERS)
		{
			NdNamedContent parametersNode = node().getChildByName(FIELD_SRL_PARAMETERS);
			if (parametersNode != null)
			{
				parameters = new ParameterListRule(parametersNode, this);
			}
			else if (create)
			{
				// Row 3 of allNames places the new element among the node's children.
				ParameterListRule newParameters = new ParameterListRule(new NdNamedContent(FIELD_SRL_PARAMETERS), this);
				SrlNodeFactory.updateNamedContent(node(), newParameters, allNames(), 3);
				parameters = newParameters;
			}
		}
		return parameters;
	}

	public NdPromSrlParameterContent[] getSrlParameterContents()
	{
		NdPromSrlParameterContent[] result = getParameterList(false).getParameters();
		// An empty array replaces null, so callers can loop without a null check.
		return result != null ? result : new NdPromSrlParameterContent[0];
	}

	public void insertSrlParameterContentAt(NdPromSrlParameterContent parameter, int position)
	{
		// The list is created on demand here, so inserting into a function with no parameters
		// first adds the parameters element.
		getParameterList(true).insertParameterAt(parameter, position);
		adoptChild(parameter);
	}

	public int removeSrlParameterContent(NdPromSrlParameterContent parameter)
	{
		int index = getParameterList(false).removeParameter(parameter);
		// Index -1 means the parameter was not in the list, so nothing is released.
		if (index > -1)
		{
			releaseChild(parameter);
		}
		return index;
	}

	public NdPromSrlParameter[] getSrlParameters()
	{
		return SrlNodeFactory.toParameters(getSrlParameterContents());
	}

	public NdPromTextContent getFunctionalExecutionModeContent()
	{
		if (functionalExecutionModeContent == PromTextContent.EMPTY)
		{
			functionalExecutionModeContent = PromContentUtils.toTextContent(node().getChildByName(FIELD_FUNCTIONAL_EXECUTION_MODE));
		}
		return functionalExecutionModeContent;
	}

	public void setFunctionalExecutionModeContent(NdPromTextContent newContent)
	{
		if (newContent != null)
		{
			// Renaming gives the content the execution mode field name, so it is stored under that
			// element.
			newContent = PromContentUtils.renameTextContent(FIELD_FUNCTIONAL_EXECUTION_MODE, newContent);
		}
		SrlNodeFactory.updateNamedContent(node(), newContent, allNames(), 4);
		NdPromTextContent oldValue = functionalExecutionModeContent;
		functionalExecutionModeContent = newContent;
		if (!NdBaseObject.areEqual(functionalExecutionModeContent, oldValue))
		{
			firePropertyModified(this, this, null, FIELD_FUNCTIONAL_EXECUTION_MODE, oldValue, functionalExecutionModeContent);
		}
	}

	/**
	 * Null when the node has no execution mode.
	 */
	public String getFunctionalExecutionMode()
	{
		NdPromTextContent content = getFunctionalExecutionModeContent();
		try
		{
			return content != null ? content.generate() : null;
		}
		catch (NdRomException e)
		{
			// The checked exception from generate is rethrown unchecked because this getter
			// declares no exceptions.
			throw new NdRomRuntimeException(e);
		}
	}

	/**
	 * The return type first, then the parameters; a missing type is left out.
	 */
	public NdPromEntityNode[] getChildren()
	{
		return SrlNodeFactory.collectEntityNodes(new Object[] { getSrlGenericType(), getSrlParameters() });
	}

	/**
	 * The copy reads its type, parameters and execution mode afresh from its own node.
	 */
	public Object clone()
	{
		SrlFunctionalContentBase copy = (SrlFunctionalContentBase)super.clone();
		copy.resetFunctionalContent();
		return copy;
	}
}
