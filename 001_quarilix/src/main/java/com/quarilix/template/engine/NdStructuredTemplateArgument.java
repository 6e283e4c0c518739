/*
 * Describes a template parameter whose value names a structured template, optionally repeatable,
 * and resolves the argument values for a given element. createValues asks the argument's template
 * for static arguments through generateArgs when that template is valued. It then calls
 * resolveValues, which draws raw arguments from the parameter of the originating element. Values
 * are checked one by one through a value provider for valued templates, or by name against the
 * valued parameters for structured templates, but only when the manager's flag push reports it.
 * Results are cached per argument and element pair when the manager supplies a cache.
 * ArgumentNodeIterator runs the same generateArgs and resolveValues sequence lazily, the first
 * time values are needed during iteration.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdParameterReference;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.util.NdHashMap;

import java.util.Vector;

/**
 * A template parameter that denotes a structured template to be
 * instantiated.
 */
public class NdStructuredTemplateArgument extends NdNonInstantiableParameter {
	
	public NdStructuredTemplateArgument(String localName, NdRepositoryItemReference packageRef, boolean repeatable) {
		super(localName, packageRef);
		this.repeatable = repeatable;
	}
	
	public NdStructuredTemplateArgument(NdParameterReference parentRef,
			NdRepositoryItemReference next, boolean repeatable) {
		super(parentRef, next);
		this.repeatable = repeatable;
	}
	
	public NdStructuredTemplateArgument(NdRepositoryItemReference nextRef, boolean repeatable) {
		super(nextRef);
		this.repeatable = repeatable;
	}
	
	/**
	 * Whether this argument is repeatable; also reported as its list flag.
	 */
	private boolean repeatable;
	
	public boolean isList() {
		return repeatable;
	}
	
	/**
	 * Unlike the constructors, this setter notifies the container of the change.
	 */
	public void setRepeatable(boolean b) {
		repeatable = b;
		notifyContainerModified();
	}
	
	public boolean isRepeatable() {
		return repeatable;
	}
	
	public boolean isTemplateArgument() {
		return true;
	}
	
	public String getDescription() {
		return NdStrings.format2("StructuredTemplateArgDesc", getNameForErrorMessage(),
			getContainingTemplate().getDescription());
	}
	
	String getKindName() {
		return "argument";
	}
	
	Object[] createValues(NdInstantiationElement container) throws NdTemplateException {
		NdTemplate structTemplate = getTemplate();	
		NdProviderStaticArg[] staticArgs;
		if (structTemplate.isValued()) {
			NdValuedTemplate valuedStructTemplate = (NdValuedTemplate) structTemplate;
			// call the generateArgs of the provider in the structured template
			staticArgs = valuedStructTemplate.generateArgs(this, container, container.findTemplateOwnerElement());
		}
		else {
			// A non-valued template gets an empty static argument array, so no provider arguments
			// reach resolveValues.
			staticArgs = new NdProviderStaticArg[0];
		}
		return resolveValues(container, staticArgs);
	}
	
	/**
	 * Cache key pairing an argument with the instantiation element
	 * its values were resolved for.
	 */
	private static class ArgumentElementKey {
		
		NdStructuredTemplateArgument argument;
		
		private NdInstantiationElement element;
		
		/**
		 * cache the hash value for efficiency.
		 */
		private int hash;
		
		ArgumentElementKey(NdStructuredTemplateArgument parameter, NdInstantiationElement element) {
			this.argument = parameter;
			this.element = element;
			// The hash is computed once at construction, and equals compares both fields by
			// identity, so distinct element objects never share a cache entry.
			this.hash = element.hashCode() ^ parameter.hashCode();
		}
		
		public boolean equals(Object other) {
			ArgumentElementKey otherKey = (ArgumentElementKey)other;
			return this.element == otherKey.element && this.argument == otherKey.argument;
		}
		
		public int hashCode() {
			return this.hash;
		}
	}
	
	/**
	 * Resolve the values of this argument for the given element, validating
	 * them against this argument's template when validation is enabled.
	 * Results are cached per argument and element when the manager provides a cache.
	 */
	Object[] resolveValues(NdInstantiationElement container, NdProviderStaticArg[] staticArgs) throws NdTemplateException {
		NdHashMap valuesPerContext = container.getManager().getArgumentValueCache();
		ArgumentElementKey key = null;
		// Without a manager cache the key stays null, and the results are neither looked up nor
		// stored.
		if (valuesPerContext != null) {
			key = new ArgumentElementKey(this, container);
			Object[] storedArgs = (Object[])valuesPerContext.get(key);
			if (storedArgs != null) {
				// A cached array is returned as is, so every caller for the same pair gets the
				// same array object.
				return storedArgs;
			}
		}
		
		// The return value tells whether validation runs here; popFlag in finally
		// pairs with this call on every path.
		boolean insideAnErrorScope = container.getManager().pushFlag(false);
		NdProviderContext ctx = null;
		try {
			NdInstantiationElement originatingElem = container;
			
			// An element that refers to a template rather than a parameter takes its argument values
			// from its parent element.
			if (!originatingElem.getReferencedElement().isParameter()) {
				originatingElem = originatingElem.getParent();
			}
			
			if (originatingElem == null) {
				// nothing to take the argument values from
				Object[] emptyArgs = new Object[0];
				// The empty result is cached as well, so later calls for this element return
				// early.
				if (valuesPerContext != null) {
					valuesPerContext.put(key, emptyArgs);
				}
				return emptyArgs;
			}
			
			// If the referenced element is not an NdAbstractParameter, the cast throws
			// ClassCastException, which the catch below rethrows as NdTemplateException.
			NdAbstractParameter container_param_cast = (NdAbstractParameter) originatingElem.getReferencedElement();

			NdProviderStaticArg[] inProviderArgs = container_param_cast.resolveArguments(originatingElem,
				originatingElem.findTemplateOwnerElement(), this);
			NdTemplate template = getTemplate();
			
			Object[] resultResolvedValues;
			resultResolvedValues = inProviderArgs;

			// Outside an error scope no provider is obtained, and the values are collected without
			// validation.
			if (template.isValued()) {
				// a template provider
				NdTemplateValueProvider valueProvider = null;
				try {
					if (insideAnErrorScope) {
						NdValuedTemplate valuedTemplate = (NdValuedTemplate)template;
						ctx = container.getProviderContext();
						ctx.pushValuedTemplate(valuedTemplate);
						ctx.pushCurrentElement(container);
						valueProvider = valuedTemplate.getUninitializedProvider();	
						ProviderInvocations.safeSetArgs(valueProvider, ctx, staticArgs);
					}
					Vector argResults = new Vector(inProviderArgs.length);
					for(int i = 0; i < inProviderArgs.length; i++) {
						// Arguments marked not available are skipped and contribute no values.
						if (inProviderArgs[i].isNotAvailable()) {
							continue;
						}
						if (inProviderArgs[i].isSingleValue()) {
							String singleArgCast = inProviderArgs[i].getValue();
							if(insideAnErrorScope) {
								if (!ProviderInvocations.safeValidateInstantiationValue(valueProvider, ctx, singleArgCast)) {
									throw new NdTemplateException(NdStrings.format3("InvalidValueForTmplArg", 
										singleArgCast, getNameForErrorMessage(), TemplateLocationNames.describeTemplate(getContainingTemplate())));
								}
							}
							argResults.addElement(singleArgCast);
						}
						else if (inProviderArgs[i].isMultiValue()) {
							// A valued template accepts only single values and lists, so a
							// multi-value argument is an error here.
							throw new NdTemplateException(NdStrings.format2("InvalidMultiValueForTmplArg",
								getNameForErrorMessage(), TemplateLocationNames.describeTemplate(getContainingTemplate())));
						}
						else {
							// it is a list of values
							String[] listOfValues = inProviderArgs[i].getListValue();
							for(int j = 0; j < listOfValues.length; j++) {
								if (insideAnErrorScope) {
									if (!ProviderInvocations.safeValidateInstantiationValue(valueProvider, ctx, listOfValues[j])) {
										String containingTemplateDesc = TemplateLocationNames.describeTemplate(getContainingTemplate());
										throw new NdTemplateException(NdStrings.format3("InvalidValueForTmplArg", 
											listOfValues[j], getNameForErrorMessage(), containingTemplateDesc));
									}
								}
								argResults.addElement(listOfValues[j]);
							}
						}
					}
	
					// its easier to check for complete failure here instead of inside
					// the loop.
					if (inProviderArgs.length != 0 && argResults.size() == 0) {
						throw new NdNoAvailableArgumentValuesException(this, inProviderArgs);
					}
					
					// A String[] is used so that the instanceof String[] check in
					// ArgumentNodeIterator accepts the result.
					Object[] retvalProviderGeneratedArgs = new String[argResults.size()];
					argResults.copyInto(retvalProviderGeneratedArgs);
					resultResolvedValues = retvalProviderGeneratedArgs;
				}
				finally {
					// The provider is set only in the error-scope branch, so it is released only
					// when it was obtained.
					if (valueProvider != null) {
						((NdValuedTemplate) template).releaseProvider();
					}
				}
			}
			else if (insideAnErrorScope) {
				// a structured template: each argument must be a multi-value whose
				// entries name valued parameters of the template.
				NdStructuredTemplate asStructure = (NdStructuredTemplate) template;
				NdAbstractParameter[] parameters =  asStructure.getParameters();
				// The capacity rounds the count down to even and adds one: 4 or 5 parameters give
				// 5. With a load factor of 1 no rehash is expected.
				NdHashMap containingTmplSymbolTable = new NdHashMap(parameters.length/2*2+1,1f);
				for(int i = 0; i < parameters.length; i++) {
					String key_for_template = parameters[i].getReference().toString();
					NdTemplate iTemplateOfParameter = parameters[i].getTemplate();
					if (iTemplateOfParameter.isValued()) {
						// Only valued parameters are entered, keyed by their reference string, and
						// multi-value entry names are looked up against these keys.
						containingTmplSymbolTable.put(key_for_template, key_for_template);
					}
				}
				
				for(int i = 0; i < inProviderArgs.length; i++) {
					// For a structured template every argument must be a multi-value; a single
					// value or a list is rejected.
					if (!inProviderArgs[i].isMultiValue()) {
						throw new NdTemplateException(NdStrings.format2("InvalidScalarForTmplArg",
							getNameForErrorMessage(), TemplateLocationNames.describeTemplate(getContainingTemplate())));
					}
					NdProviderStaticArg[] structSpecificArgsArg = inProviderArgs[i].getMultiValueArray();
					// A null multi-value array is treated as empty, so it passes without checks.
					for(int j = 0; structSpecificArgsArg != null && j < structSpecificArgsArg.length; j++) {
						Object o = containingTmplSymbolTable.get(structSpecificArgsArg[j].getName());
						if (o == null) {
							throw new NdTemplateException(NdStrings.format4("InvalidValueInMultiForTmplArg", 
								structSpecificArgsArg[j].getName(), getNameForErrorMessage(), 
								TemplateLocationNames.describeTemplate(getContainingTemplate()),
								TemplateLocationNames.describeTemplate(template)));
						}
					}
				}
			}	

			// The result is cached whether or not it was validated. For a structured template it
			// is the unchanged provider argument array.
			if (valuesPerContext != null) {
				valuesPerContext.put(key, resultResolvedValues);
			}
			return resultResolvedValues;
		}
		catch(ClassCastException e) {
			throw new NdTemplateException(e);
		}
		finally {
			// The flag is popped on every path, while the context stacks are popped only when ctx
			// was set, which happens only after both pushes were reached.
			container.getManager().popFlag();
			if (ctx != null) {
				ctx.popValuedTemplate();
				ctx.popCurrentElement();
			}
		}
	}
	
	NdInstantiationNodeIterator createIterator(NdInstantiationElement currentOutputEntity) {
		return new ArgumentNodeIterator(currentOutputEntity);
	}
	
	/**
	 * Iterates over the values generated for this argument.
	 */
	private class ArgumentNodeIterator extends ValuedNodeIterator {
		
		ArgumentNodeIterator(NdInstantiationElement item) {
			super(item);
		}
		
		NdAbstractParameter getParameter() {
			return NdStructuredTemplateArgument.this;
		}
		
		/**
		 * Return the enclosing NdStructuredTemplateArgument which was used to create this iterator.
		 */
		public Object getIteratedObject() {
			return NdStructuredTemplateArgument.this;
		}
		
		public boolean hasMoreChildren() throws NdTemplateException {
			// Values are computed once, on the first call while the iterator is active and before
			// any values have been set.
			if (isActive() && this.getValues() == null) {
				NdTemplate template = getTemplate();
				// A non-valued template has no provider to generate values, so iteration over it
				// fails.
				if (!template.isValued()) {
					throw new NdTemplateException(NdStrings.format2("CannotGenerateMultiValuedContent",
						NdStructuredTemplateArgument.this.getNameForErrorMessage(), TemplateLocationNames.describeTemplate(template)));
				}
				
				NdInstantiationElement currentElement = getElement();
				// Call the generateArgs of the provider in the structured template
				NdValuedTemplate valuedTemplate = (NdValuedTemplate) template;
				NdProviderStaticArg[] childStaticArgs = valuedTemplate.generateArgs(
					NdStructuredTemplateArgument.this, currentElement, currentElement.findTemplateOwnerElement());
				setStaticArgs(childStaticArgs);
				// call the resolveValues method of the argument
				Object realValues = NdStructuredTemplateArgument.this.resolveValues(currentElement, getStaticArgs());
				// Only a String[] result is stored; an Object[] result, such as the empty one for
				// a missing originating element, leaves the values unset.
				if (realValues instanceof String[]) {
					setValues((String[])realValues);
				}
			}
			return isActive() && this.hasMoreValues();
		}
		
		public NdTemplate getTemplate() throws NdTemplateException {
			return NdStructuredTemplateArgument.this.getTemplate();
		}
		
		public boolean matchesLoop(NdInstantiationNodeIterator other) {
			// Two iterators count as the same loop only when both are argument iterators over this
			// same argument and the same element.
			if (other instanceof ArgumentNodeIterator) {
				ArgumentNodeIterator otherArgIterator = (ArgumentNodeIterator) other;
				return (NdStructuredTemplateArgument.this == otherArgIterator.getIteratedObject()
					&& this.getElement() == otherArgIterator.getElement());
			}
			else {
				return false;
			}
		}
	}
}
