package com.quarilix.template.engine;

/**
 * Special type of path element for list identifiers.
 * <p>
 */
public class IdPathElement extends TemplatePath
{
	private String	id;

	/**
	 * Create an IdPathElement with an optional instantiation association.
	 * <p>
	 * 
	 * @param parameterName the name of the list parameter.
	 * @param id the identifier for the list element.
	 * @param instantiation the instantiation to associate with this path element.
	 */
	public IdPathElement(String parameterName,
			String id,
			NdInstantiation instantiation)
	{
		super(parameterName, instantiation);
		this.id = id;
	}

	/**
	 * Return the list identifier within this path element.
	 * <p>
	 * 
	 * @return the identifier within the list parameter to which to descend.
	 */
	public String getId()
	{
		return id;
	}

	public String toString()
	{
		StringBuffer result = new StringBuffer();
		result.append(super.toString());
		// Rebuilds the "[@id=...]" form that TemplatePath.parse reads back as an IdPathElement.
		result.append('[');
		result.append("@id="); //$NON-NLS-1$
		result.append(id);
		result.append(']');
		return result.toString();
	}

	public NdTemplate getTemplate(NdTemplate parentTemplate)
			throws NdTemplateException
	{
		NdAbstractParameter parameter = parentTemplate.lookupParameter(getParameterReference());
		// An id selection is only valid on a list parameter.
		if (parameter != null && parameter.isList())
		{
			return parameter.getTemplate();
		}
		throw new NdTemplateInvalidPathException(toString());
	}

	NdInstantiationElement findElement(NdInstantiationElement root)
	{
		// Look for the list.
		NdInstantiationElement list = super.findElement(root);
		// A missing list or a non-list element gives null, not an error.
		if (list == null || !list.isList())
		{
			return null;
		}
		return ((NdInstantiationList) list).getElement(id);
	}

	NdInstantiationElement resolveElement(NdInstantiationElement element)
			throws NdTemplateException
	{
		// Resolve the parameter list.
		TemplatePath parameterReference = new TemplatePath(getParameterReference(),
				getInstantiation());
		// Check for an already existing element
		NdInstantiationElement parameterList = parameterReference.findElement(element);
		if (parameterList != null)
		{
			// Ensure the target is a list
			if (!parameterList.isList())
			{
				// The fail methods always throw, so the cast below only sees lists.
				failNotList(element);
			}
			NdInstantiationList list = (NdInstantiationList) parameterList;
			// Ensure the template parameter is a list
			NdTemplateParameter temparam = (NdTemplateParameter) list.dereference();
			if (!temparam.isList())
			{
				failNotParameterList(element);
			}
			// Ensure the id isn't already present.
			if (list.getElement(id) != null)
			{
				throw new NdTemplateException(NdStrings.format3(
						"CannotCreatePathIdAlreadyExists", //$NON-NLS-1$
						this,
						element.getDisplayPath(),
						id));
			}
			// Create a new list item.
			NdTemplate parameterTemplate = temparam.getTemplate();
			if (parameterTemplate.isValued())
			{
				// A valued parameter whose template reports availability 1 gets no new item.
				if (((NdValuedTemplate) parameterTemplate).getValueTypeForParameter(temparam) == 1)
				{
					failNoValues(element, temparam);
				}
				parameterList = new NdValuedInstance(temparam.getTemplateReference());
			}
			else
			{
				parameterList = new NdStructuredInstance(temparam.getTemplateReference());
			}
			parameterList.setTemplateElement(parameterTemplate);
			list.addElementWithId(parameterList, id);
		}
		else
		{
			// The list doesn't yet exist, dispatch to the standard
			// method.
			parameterList = element.dereference().instantiateLink(this, element);
		}
		return parameterList;
	}
}
