/*
 * Represents an argument bound to a structured template parameter and turns it into a flat list of
 * values when a template is instantiated. Both instantiateValues and the inner iterator's
 * hasMoreChildren ask a valued template for its static arguments and then pass them to
 * resolveArgumentValues. That method re-resolves the arguments through the referencing parameter.
 * When the flag returned by NdValuedTemplate.swapFlag was set, it also checks each value with the
 * template's provider. For a non-valued template it checks the argument names and returns the
 * resolved static arguments as they are.
 */
package com.quarilix.template.engine;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Represents an argument for a structured template
 * parameter.
 */
public class NdStructuredTemplateArgument
extends NdNonInstantiableParameter
{
	/**
	 * Iterates the values of this argument for one instantiation element; instances are created
	 * only by createInstantiationIterator.
	 */
	private class StructuredArgumentIterator
	extends NdArgumentIterator
	{
		StructuredArgumentIterator(NdInstantiationElement element)
		{
			super(element);
		}
		NdAbstractParameter	getParameter()
		{
			return NdStructuredTemplateArgument.this;
		}
		public Object getIteratedObject()
		{
			return NdStructuredTemplateArgument.this;
		}		 
		public boolean hasMoreChildren()
		throws NdTemplateException
		{
			if (isActive())
			{			
				// Values are computed once, on the first call, and cached with setValues; later
				// calls only report whether values remain. A non-valued template cannot supply
				// string values, so it raises an error here, which also keeps the String[] cast
				// below valid.
				if (getValues() == null)
				{
					NdTemplate theTemplate = getTemplate();
					
					if (theTemplate.isValued())
					{
						NdInstantiationElement element = getInstantiationElement();
						
					 	NdValuedTemplate	vTmpl =
					 		(NdValuedTemplate)theTemplate;
					
						setStaticArgs(vTmpl.computeArguments(
							NdStructuredTemplateArgument.this, element, element.getContainingInstance()));
						setValues((String []) NdStructuredTemplateArgument.this.resolveArgumentValues(
							element, getStaticArgs()));
					}
					else
					{
						throw new NdTemplateException(NdStrings.formatTwo(
							"CannotGenerateMultiValuedContent", NdStructuredTemplateArgument.this.getName(),
							theTemplate.getInternalName()));
					}
				}
			}
			if (isActive())
				if (hasRemainingValues())
					return true;
			return false;
		}
		public NdTemplate	getTemplate()
		throws NdTemplateException
		{
			return NdStructuredTemplateArgument.this.getTemplate();
		}
		/**
		 * A loop matches only when it iterates this same argument object for the same
		 * instantiation element; both tests compare identity, not equals.
		 */
		public boolean	matchesLoop(NdInstantiationNodeIterator	loop)
		{
			if (loop instanceof StructuredArgumentIterator)
			{
				StructuredArgumentIterator	other =
					(StructuredArgumentIterator)loop;
				if (NdStructuredTemplateArgument.this == other.getIteratedObject()
				&&  getInstantiationElement() == other.getInstantiationElement())
				{
					return true;
				}
			}
			return false;
		}
	}
	private boolean	list;

	/**
	 * Construct a structured template argument. 
	 */ 
	public NdStructuredTemplateArgument(
		NdLocalName	name,
		NdName		externalName,
		boolean		list)
	{
		super(name, externalName);
		this.list = list;
	}
	/**
	 * Check if this argument is a list.
	 * @return true if this is a list argument. false otherwise.
	 */
	public boolean	isList() { return list; }
	/**
	 * An argument is repeatable exactly when it was declared as a list.
	 */
	public boolean	isRepeatable()
	{
		return list;
	}
	public boolean	isTemplateArgument() { return true; }
	/**
	 * Get a description for this structured template argument.
	 */
	public String	getDescription()
	{
		return NdStrings.formatTwo(
			"StructuredTemplateArgDesc", getName(),
				getContainingTemplate().getDescription());
	}
	String	describeKind()
	{ return "argument"; }
	Object []	instantiateValues(NdInstantiationElement	element)
	throws NdTemplateException
	{
		NdTemplate			template = getTemplate();
		// Empty default, so a non-valued template resolves with no given arguments.
		NdProviderStaticArg []	aarg = new NdProviderStaticArg[0];

		if (template.isValued())
		{
			NdValuedTemplate	vTmpl = (NdValuedTemplate)template;
			aarg = vTmpl.computeArguments(
				this, element, element.getContainingInstance());
		}
		return resolveArgumentValues(element, aarg);
	}
	Object []	resolveArgumentValues(
		NdInstantiationElement		element,
		NdProviderStaticArg []	aarg)
	throws NdTemplateException
	{
		// swapFlag clears the shared flag while this method runs and returns its previous value.
		// Provider setup and value validation happen only when that value was true, and the outer
		// finally restores it.
		boolean oldValue = NdValuedTemplate.swapFlag(false);
		NdProviderContext			context = null;
		NdProviderStaticArg []	givenArgs = aarg;

		try
		{
			//	Resolve template within the context of the
			//	containing instantiation.

			NdInstantiationElement	refElement = element;

			// The referenced element is later cast to NdAbstractParameter; a failed cast is
			// rethrown by the catch below as NdTemplateException.
			if (refElement.getReferencedElement().canInstantiate())
				refElement = refElement.getParent();
			// aarg now holds the resolved arguments, while givenArgs keeps the caller's array for
			// provider.setArgs.
			aarg =	(
					(NdAbstractParameter)
					refElement.getReferencedElement()).
						resolveStaticArguments(
							refElement,
							refElement.getContainingInstance(),
							this);
			NdTemplate template = getTemplate();	
			if (template.isValued())
			{
				NdTemplateValueProvider	provider = null;

				try
				{
					// The context pushes are popped in the outer finally and the provider is
					// released in the inner finally. Both happen only if the setup ran, so an
					// earlier failure leaves nothing to undo.
					if (oldValue)
					{
						NdValuedTemplate	vTmpl = (NdValuedTemplate)template;
						context = element.getProviderContext();
						context.pushValuedTemplate(vTmpl);
						context.pushCurrentElement(element);
						provider = vTmpl.peekProvider();
						provider.setArgs(context, givenArgs);
					}
					// Flattens the arguments in order: a single value adds one string, a list adds
					// each element, and a multi value is rejected. For example, single "a" plus
					// list ["b","c"] gives ["a","b","c"].
					Vector<String>	vs = new Vector<String>(aarg.length);
					for (int j = 0; j < aarg.length; j++)
					{
						if (aarg[j].isSingleValue())
						{
							String value = aarg[j].getValue();

							if (oldValue)
							{
								if (!provider.validateInstantiationValue(context, value))
								{
									throw new NdTemplateException(
										NdStrings.formatThree("InvalidValueForTmplArg",
											value, getName(),
											getContainingTemplate().getInternalName()));
								}
							}
							vs.addElement(value);
						}
						else if (aarg[j].isMultiValue())
							throw new NdTemplateException(
								NdStrings.formatTwo(
									"InvalidMultiValueForTmplArg", getName(),
										getContainingTemplate().getInternalName()));
						else
						{
							String []	aval = aarg[j].getListValue();
							for (int k = 0; k < aval.length; k++)
							{
								if (oldValue && !provider.validateInstantiationValue(context, aval[k]))
								{									throw new NdTemplateException(
										NdStrings.formatThree("InvalidValueForTmplArg",
											aval[k], getName(),
											getContainingTemplate().getInternalName()));
								}
								vs.addElement(aval[k]);
							}
						}
					}
					String []	out = new String[vs.size()];
					vs.copyInto(out);
					return out;
				}
				finally
				{
					if (provider != null)
						((NdValuedTemplate)template)
							.releaseProvider();
				}
			}
			else
			{
				if (oldValue)
				{
					//	Parameter types do not have to match.
					//	But the names have to match.
					NdAbstractParameter []	aparm =
						((NdStructuredTemplate)template).getParameters();
					// Holds the names of parameters whose templates are valued. Each single
					// argument inside a multi-value argument must name one of them, and any other
					// argument kind is rejected. The capacity is always odd: 4 or 5 parameters
					// both give 5.
					Hashtable<String, String>		table = new Hashtable<String, String>(
							(aparm.length / 2 * 2 + 1), 1.0F);

					for (int i = 0; i < aparm.length; i++)
					{
						String	name = aparm[i].getName().toString();
						if (aparm[i].getTemplate().isValued())
							table.put(name, name);
					}
					for (int i = 0; i < aarg.length; i++)
					{
						if (aarg[i].isMultiValue())
						{
							NdProviderStaticSingleArg []
								aargs = aarg[i].getSingleArgs();
							for (int j = 0; aargs != null && j < aargs.length; j++)
							{
								String name = aargs[j].getName();
								if (table.get(name) == null)
								{
									throw new NdTemplateException(
										NdStrings.formatFour("InvalidValueInMultiForTmplArg",
											aargs[j].getName(), getName(),
											getContainingTemplate().getInternalName(),
											template.getInternalName()));
								}
							}
						}
						else
						{
							throw new NdTemplateException(NdStrings.formatTwo(
								"InvalidScalarForTmplArg", getName(),
									getContainingTemplate().getInternalName()));
						}
					}
				}
				// Returns NdProviderStaticArg objects rather than strings; callers cast to
				// String[] only on the valued path.
				return aarg;
			}
		}
		catch(ClassCastException	ce)
		{
			// Class cast failures from the parameter and structured-template casts surface as
			// template errors.
			throw new NdTemplateException(ce);
		}
		finally
		{
			NdValuedTemplate.swapFlag(oldValue);
			if (context != null)
			{
				context.popValuedTemplate();
				context.popCurrentElement();
			}
		}
	}
	NdInstantiationNodeIterator	createInstantiationIterator(NdInstantiationElement	newElement)
	{
		return new StructuredArgumentIterator(newElement);
	}
}

// End of NdStructuredTemplateArgument.java
