package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdParameterReference;
import com.quarilix.repository.naming.NdRepositoryItemReference;

/**
 * A parameter which supports one or more values for the template. An allowed
 * values parameter cannot be instantiated directly.
 */
public class NdAllowedValuesParameter extends NdNonInstantiableParameter {

	/**
	 * Indicates whether or not this list-of-values is for metaphor support.
	 */
	private boolean forMetaphorSupport;

	/**
	 * Construct a new NdAllowedValuesParameter with the given name and
	 * repository location (i.e. the location of the template to be used by this
	 * parameter).
	 */
	public NdAllowedValuesParameter(String s, NdRepositoryItemReference r) {
		super(s, r);
	}

	/**
	 * Construct a new NdAllowedValuesParameter with the given parameter
	 * reference and repository location (i.e. the location of the template to
	 * be used by this parameter).
	 */
	public NdAllowedValuesParameter(NdParameterReference ref,
			NdRepositoryItemReference r) {
		super(ref, r);
	}

	/**
	 * Construct a new NdAllowedValuesParameter using the given reference as the
	 * reference of the template for this parameter.
	 */
	public NdAllowedValuesParameter(NdRepositoryItemReference r) {
		super(r);
	}

	/**
	 * Returns whether or not this allowed-values list is used for metaphor
	 * support.
	 */
	public boolean isForMetaphorSupport() {
		return forMetaphorSupport;
	}

	/**
	 * Sets whether or not this allowed-values list is used for metaphor
	 * support.
	 */
	public void setForMetaphorSupport(boolean b) {
		this.forMetaphorSupport = b;
	}

	public String getDescription() {
		return NdStrings.format2("AllowedValuesParameterDesc",
				getNameForErrorMessage(), getContainingTemplate()
						.getDescription());
	}

	public boolean isList() {
		return true;
	}

	String getKindName() {
		return "allowed-values";
	}

	/**
	 * Compute the allowed values of this parameter for the given element.
	 */
	Object[] createValues(NdInstantiationElement e) throws NdTemplateException {
		return ((NdValuedTemplate) getTemplate()).getAllowedValuesForParameter(
				this, e, e.findTemplateOwnerElement());
	}

	/**
	 * Return all of the static resolved arguments for the specified element.
	 */
	public NdProviderStaticArg[] getResolvedArguments(NdInstantiationElement e)
			throws NdTemplateException {
		// The check is by identity. e must be an instance of the exact template that declares this
		// parameter.
		if (e.getTemplate() != this.getContainingTemplate())
			throw new NdTemplateException(NdStrings.format2(
					"ElementNotContainer", e.getDisplayPath(), this
							.getNameForErrorMessage()));
		// This is a throwaway instance carrying this parameter's reference, parented to e, so the
		// template computes arguments as if a value sat under e.
		NdValuedInstance pd = new NdValuedInstance(getReference());
		pd.assignParent(e);
		return ((NdValuedTemplate) getTemplate()).computeArgs(this, pd, e
				.findTemplateOwnerElement());
	}

	/**
	 * Return the list of allowed values for the specified element.
	 */
	public String[] getAllowedValues(NdInstantiationElement e,
			NdProviderStaticArg[] staticArgList) throws NdTemplateException {
		if (e.getTemplate() != this.getContainingTemplate())
			throw new NdTemplateException(NdStrings.format2(
					"ElementNotContainer", e.getDisplayPath(), this
							.getNameForErrorMessage()));
		NdValuedInstance pd = new NdValuedInstance(getReference());
		pd.assignParent(e);
		return ((NdValuedTemplate) getTemplate()).getAllowedValuesForElement(
				pd, staticArgList);
	}

	NdInstantiationNodeIterator createIterator(NdInstantiationElement e) {
		// The iterator is an inner class, so it is bound to this parameter.
		return this.new AllowedValuesIterator(e);
	}

	private class AllowedValuesIterator extends ValuedNodeIterator {
		AllowedValuesIterator(NdInstantiationElement e) {
			super(e);
		}

		NdAbstractParameter getParameter() {
			return NdAllowedValuesParameter.this;
		}

		public Object getIteratedObject() {
			return NdAllowedValuesParameter.this;
		}

		public boolean hasMoreChildren() throws NdTemplateException {
			// Lazily generate child elements
			if (isActive() && getValues() == null) {
				try {
					NdValuedTemplate t = (NdValuedTemplate) getTemplate();
					NdInstantiationElement e = this.getElement();

					// Generate the arguments for this list instance
					setStaticArgs(t.generateArgs(NdAllowedValuesParameter.this,
							e, e.findTemplateOwnerElement()));

					// Get allowed values for each element
					setValues(t.getAllowedValuesForElement(e, this
							.getStaticArgs()));
				} catch (ClassCastException cce) {
					// The cast fails when this parameter's template is not an NdValuedTemplate.
					// Wrapping it means callers only handle NdTemplateException.
					throw new NdTemplateException(cce);
				}
			}
			return (isActive() && this.hasMoreValues());
		}

		public NdTemplate getTemplate() throws NdTemplateException {
			return NdAllowedValuesParameter.this.getTemplate();
		}

		public boolean matchesLoop(NdInstantiationNodeIterator iterator) {
			if (iterator instanceof AllowedValuesIterator) {
				AllowedValuesIterator cur = (AllowedValuesIterator) iterator;
				// Two iterators form the same loop only when they share both the parameter and the
				// element, each by identity.
				return (NdAllowedValuesParameter.this == cur.getIteratedObject() && this
						.getElement() == cur.getElement());
			}
			return false;
		}
	}

}
