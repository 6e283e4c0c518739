/*
 * Base for parameters that cannot be instantiated: isInstantiable and isSelection both return
 * false. Each instantiate entry point throws an NdTemplateException, formatted from the
 * CannotCreatePathParamNotInstantiable key with the path, the parent element's display path and
 * the path's parameter reference. Subclasses supply a kind name, an iterator and values for a
 * parent instantiation element, while getKeyName returns one fixed key for all of them. accept
 * dispatches to the visitor's overload for this type.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdParameterReference;
import com.quarilix.repository.naming.NdRepositoryItemReference;

public abstract class NdNonInstantiableParameter extends NdAbstractParameter
{
	protected NdNonInstantiableParameter(String name,
											NdRepositoryItemReference ref)
	{
		super(name, ref);
	}

	protected NdNonInstantiableParameter(NdParameterReference paramRef,
											NdRepositoryItemReference ref)
	{
		super(paramRef, ref);
	}

	protected NdNonInstantiableParameter(NdRepositoryItemReference ref)
	{
		super(ref);
	}

	String getKeyName ()
	{
		return "parameter-noninstantiable";
	}


	abstract String getKindName ();


	public boolean isInstantiable()
	{
		return false;
	}

	public boolean isSelection()
	{
		return false;
	}

	abstract NdInstantiationNodeIterator createIterator(NdInstantiationElement parentInst);

	/**
	 * Subclasses compute the values from the parent element; unlike createIterator, this may throw
	 * NdTemplateException.
	 */
	abstract Object[] createValues (NdInstantiationElement parentInst) throws NdTemplateException;

	/**
	 * Always fails, as this parameter cannot be instantiated.
	 */
	NdInstantiationElement  instantiatePath (TemplatePath path, NdInstantiationElement parentInst) throws NdTemplateException
	{
		// The values go in the order path, parent display path, parameter reference. parentInst
		// must be non-null, because its display path is read while the exception is built.
		throw new NdTemplateException (NdStrings.format3 ("CannotCreatePathParamNotInstantiable", path, parentInst.getDisplayPath (), path.getParameterReference ()));
	}


	NdInstantiationElement  instantiateListItem (ListItemPath path, NdInstantiationElement parentInst) throws NdTemplateException
	{
		throw new NdTemplateException (NdStrings.format3 ("CannotCreatePathParamNotInstantiable", path, parentInst.getDisplayPath (), path.getParameterReference ()));
	}


	NdInstantiationElement instantiateList (IndexedPathElement path, NdInstantiationElement parentInst) throws NdTemplateException
	{
		throw new NdTemplateException (NdStrings.format3 ("CannotCreatePathParamNotInstantiable", path, parentInst.getDisplayPath (), path.getParameterReference ()));
	}


	NdInstantiationElement  instantiateLink (IdPathElement path, NdInstantiationElement parentInst) throws NdTemplateException
	{
		throw new NdTemplateException (NdStrings.format3 ("CannotCreatePathParamNotInstantiable", path, parentInst.getDisplayPath (), path.getParameterReference ()));
	}


	public void accept(NdTemplateVisitor visitor) throws NdTemplateException
	{
		visitor.visit (this);
	}
}
