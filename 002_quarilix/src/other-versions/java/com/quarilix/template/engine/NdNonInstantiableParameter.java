/*
 * Base for parameters that cannot be instantiated. isInstantiable and isSelection return false,
 * and each path-resolution entry point, whether for a plain path, a list or an indexed item,
 * throws instead of building an instantiation element. Subclasses describe their kind and supply
 * value iteration and instantiation.
 */
package com.quarilix.template.engine;

public abstract class NdNonInstantiableParameter extends NdAbstractParameter
{
	public NdNonInstantiableParameter (NdLocalName name, NdName pathContext)
	{
		super (name, pathContext);
	}

	/**
	 * The string form is wrapped in an NdLocalName before being passed to the superclass.
	 */
	public NdNonInstantiableParameter (String name, NdName pathContext)
	{
		super (new NdLocalName (name), pathContext);
	}

	String getTypeName ()
	{
		return "parameter-noninstantiable";
	}

	abstract String describeKind ();

	public boolean isInstantiable ()
	{
		return false;
	}

	boolean isSelection ()
	{
		return false;
	}

	abstract NdInstantiationNodeIterator
		createInstantiationIterator (NdInstantiationElement element);

	abstract Object []
		instantiateValues (NdInstantiationElement element)
		throws NdTemplateException;

	/**
	 * Each resolve method formats "CannotCreatePathParamNotInstantiable" with the path element,
	 * the parent's path and the element's name, so these failures read alike.
	 */
	NdInstantiationElement resolvePath (
		TemplatePath path, NdInstantiationElement parent)
		throws NdTemplateException
	{
		throw new NdTemplateException
			(NdStrings.formatThree ("CannotCreatePathParamNotInstantiable",
			path, parent.getPath (), path.getName ()));
	}

	NdInstantiationElement resolveList (
		ListPathElement listPathElem, NdInstantiationElement parent)
		throws NdTemplateException
	{
		throw new NdTemplateException
			(NdStrings.formatThree ("CannotCreatePathParamNotInstantiable",
			listPathElem, parent.getPath (), listPathElem.getName ()));
	}

	NdInstantiationElement resolveItem (
		IndexedPathElement indexedPathElem, NdInstantiationElement parent)
		throws NdTemplateException
	{
		throw new NdTemplateException
			(NdStrings.formatThree ("CannotCreatePathParamNotInstantiable",
			indexedPathElem, parent.getPath (), indexedPathElem.getName ()));
	}

	public void accept (NdTemplateVisitor visitor)
		throws NdTemplateException
	{
		visitor.visit (this);
	}
}
