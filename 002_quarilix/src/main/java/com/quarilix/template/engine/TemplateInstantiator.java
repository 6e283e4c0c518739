/*
 * Fills an instantiation tree with default elements by walking a template tree as a visitor.
 * doInstantiate runs passes over the template until no parameter reports a missing value or
 * argument. Each pass pushes the current instantiation element on elementStack, looks up or
 * creates the matching instance for each parameter, and descends into structured templates with
 * that instance on top. The instantiator also listens to the instantiation, recording every
 * element added during the run in addedElements. That set and templatesInProgress detect templates
 * that would instantiate themselves again inside their own new instances. valueCache lets value
 * providers reuse computed value lists within one run.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepository;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

class TemplateInstantiator implements NdTemplateVisitor, NdInstantiationModelListener {
	private NdRepository repository;
	/**
	 * The top is always the element that new instances are attached to, and each push made while
	 * visiting is popped before the visit that made it returns.
	 */
	private Stack elementStack;
	/**
	 * failures and failedParameters are filled together, so index i of one pairs with index i of
	 * the other.
	 */
	private Vector failures;
	private Vector failedParameters;
	private Vector missingErrors;
	private boolean allowEmptyLists;
	/**
	 * Structured templates currently being visited under a newly added element; used as a set,
	 * with each key mapped to itself.
	 */
	private Hashtable templatesInProgress;
	private Hashtable valueCache;
	/**
	 * Elements added to the instantiation during the current run, as reported through
	 * structureChanged; used as a set.
	 */
	private Hashtable addedElements;

	/**
	 * Kept across runs, unlike the per-run fields that doInstantiate resets. When false, every
	 * list gets at least one element.
	 */
	void setAllowEmptyLists(boolean allowEmptyLists) {
		this.allowEmptyLists = allowEmptyLists;
	}
	
	boolean isAllowEmptyLists() {
		return allowEmptyLists;
	}
	
	void instantiateElement(NdInstantiationElement element) throws NdDefaultValueException {
		// The template walked is whatever the element dereferences to, and its manager comes from
		// the element's instantiation.
		doInstantiate(element, element.getInstantiation().getManager(), element.dereference());
	}
	
	void instantiateTemplate(NdInstantiationElement element, NdTemplate template) throws NdDefaultValueException {
		doInstantiate(element, template.getManager(), template);
	}
	
	/**
	 * All per-run state is built here and cleared in finally, so cacheValues and getCachedValues
	 * only work while a run is in progress.
	 */
	void doInstantiate(NdInstantiationElement element, NdTemplateManager manager, NdTemplateElement te) throws NdDefaultValueException {
		try {
			repository = manager.getRepository();
			failures = new Vector();
			failedParameters = new Vector();
			missingErrors = new Vector();
			elementStack = new Stack();
			valueCache = new Hashtable(101, 1.0f);
			addedElements = new Hashtable(101,1.0f);
			// Start from the nearest enclosing structured instance or the instantiation itself.
			NdInstantiationElement ie = element;
			while (!(ie instanceof NdStructuredInstance) 
				&& !(ie instanceof NdInstantiation)) {
				ie = ie.getParent();
			}
			// An element with no structured or instantiation ancestor would make getParent run
			// out, so the element is expected to sit inside an instantiation.
			elementStack.push(ie);
			// Registering before the first pass lets structureChanged record every element that
			// the passes add.
			element.getInstantiation().addListener(this);
			templatesInProgress = new Hashtable(101, 1.0f);
			// Repeat passes until nothing is missing; a pass that leaves the same number missing fails.
			int missingCount = -1;
			while (missingCount != 0) {
				te.accept(this);
				// Any failure other than a missing value or argument ends the run at once, so
				// failures never needs clearing between passes.
				if (failures.size() != 0) {
					NdTemplate template = te.getTemplate();
					throw new NdDefaultValueException(element, template, failedParameters, failures);
				}
				// missingCount starts at -1, so the first pass can never match. Example: passes
				// leaving 3, then 2, then 2 missing throw on the third pass; 3, then 1, then 0
				// ends the loop normally.
				int previousCount = missingCount;
				missingCount = missingErrors.size();
				if (missingCount != 0 && missingCount == previousCount) {
					throw new NdDefaultValueException(element, te.getTemplate(), missingErrors);
				}
				// Clearing the errors makes each pass count only what it could not resolve itself.
				missingErrors.setSize(0);
			}
			return;
		} catch (NdTemplateException e) {
			// An NdDefaultValueException thrown inside the loop is passed through unchanged; any
			// other template error is wrapped as the single error of a new one.
			if ((Object)e instanceof NdDefaultValueException) {
				throw (NdDefaultValueException)(Object)e;
			}
			Vector errors = new Vector();
			errors.addElement(e);
			throw new NdDefaultValueException(element, te.getTemplate(), errors);
		} finally {
			// Removing the listener here keeps the instantiation from calling into this object
			// after the run, even when the run throws.
			element.getInstantiation().removeListener(this);
			elementStack = null;
			failures = null;
			failedParameters = null;
			missingErrors = null;
			repository = null;
			templatesInProgress = null;
			valueCache = null;
			addedElements = null;
			
		}
	}
	
	public void valueChanged(NdValueChangedEvent event) {
	}
	
	public void structureChanged(NdStructureChangedEvent event) {
		// Only additions are recorded; events without an added element are ignored.
		NdInstantiationElement ie = event.getAddedElement();
		if (ie != null) {
			addedElements.put(ie,ie);
		}
	}
	/**
	 * Attaches to the element on top of the stack, then makes a non-valued element the new top,
	 * which the caller must pop later.
	 */
	private void attachElement(NdInstantiationElement element) {
		((NdInstantiationElement)(elementStack.peek())).addElement(element);
		pushIfStructured(element);
	}
	
	private void pushIfStructured(NdInstantiationElement element) {
		if (!element.isValued()) {
			elementStack.push(element);
		}
	}
	
	public void visit(NdValuedTemplate element) {
	}
	
	public void visit(NdNonInstantiableParameter element) {
	}
	
	/**
	 * Visits every instantiable parameter and sorts their errors: missing values or arguments go
	 * to missingErrors so a later pass can retry, while anything else is recorded as a failure
	 * with its parameter.
	 */
	public void visit(NdStructuredTemplate element) {
		// The template counts as in progress only when its instance was added during this run, so
		// elements that already existed never trigger a circular-reference error.
		boolean inProgress = addedElements.get(elementStack.peek()) != null;
		if (inProgress && element.getNonInstantiableParameters().length == 0) {
			templatesInProgress.put(element, element);
		}
		NdTemplateParameter[] parameters = element.getInstantiableParameters();
		for (int i = 0; i < parameters.length; i++) {
			try {
				parameters[i].accept(this);
			} catch (NdMissingArgumentException missingArgumentError) {
				missingErrors.addElement(missingArgumentError);
			} catch (NdMissingValueException missingValueError) {
				missingErrors.addElement(missingValueError);
			} catch (NdTemplateException e) {
				failures.addElement(e);
				failedParameters.addElement(parameters[i]);
			}
		}
		// Removes the mark when the parameters are done, so only templates still on the current
		// path stay marked.
		if (inProgress) {
			templatesInProgress.remove(element);
		}
	}
	
// implements NdTemplateVisitor
	public void visit(NdTemplateParameter parameter) throws NdTemplateException {
		parameter.getContainingTemplate();
		NdTemplate parameterTemplate = parameter.getTemplate();
		// Any element found by lookupParameter must be of the kind the template calls for; a
		// mismatch surfaces as a ClassCastException and is rethrown as a template error.
		NdInstantiationElement parent = (NdInstantiationElement)(elementStack.peek());
		if (!parameterTemplate.isValued()) {
			try {
				NdStructuredInstance instance = (NdStructuredInstance)(parent.lookupParameter(parameter));
				// A missing instance is created and attached, which pushes it; an existing one is
				// only pushed, so the pop after the visit balances either case.
				if (instance == null) {
					instance = new NdStructuredInstance(parameter.getName(), false);
					instance.setTemplateElement(parameter);
					attachElement(instance);
				} else {
					pushIfStructured(instance);
				}
				// A new instance whose template is already being visited higher up would nest the
				// same template without end, so it is rejected.
				if ((addedElements.get(instance) != null) && (templatesInProgress.get(parameterTemplate) != null)) {
					throw new NdCircularReferenceException(parameterTemplate, parameter);
				}
				parameterTemplate.accept(this);
				elementStack.pop();
				return;
			} catch (ClassCastException cast) {
				throw new NdTemplateException(cast);
			}
		}
		// Value type 1: the parameter takes node template references.
		if (parameterTemplate.getParameterValueType(parameter) == 1) {
			throw new NdTemplateException(NdStrings.formatTwo("NoTemplateNamesForParameters", parameterTemplate.getInternalName(), parameter.getName()));
		}
		try {
			NdValuedInstance valued = (NdValuedInstance)(parent.lookupParameter(parameter));
			if (valued == null) {
				valued = new NdValuedInstance(parameter.getName(), false);
				valued.setTemplateElement(parameter);
				attachElement(valued);
			}
			// A value that already resolves is kept, so defaults never overwrite existing values
			// and later passes skip parameters that are already set.
			if (valued.resolveValue() != null) {
				return;
			}
			// The parameter computes its value with this instantiator passed along. A missing
			// value or argument thrown here reaches visit(NdStructuredTemplate) and is retried in
			// the next pass.
			valued.setValue(parameter.resolveValue(valued, this));
			return;
		} catch (ClassCastException cast) {
			throw new NdTemplateException(cast);
		}
	}
	
	/**
	 * Creates a referenced structured instance, attaches it and visits its template with it on
	 * top; finally pops it whether or not the visit succeeds.
	 */
	private void instantiateNamed(NdName reference, NdTemplate template) throws NdTemplateException {
		try {
			NdStructuredInstance instance = new NdStructuredInstance(reference, true);
			instance.setTemplateElement(template);
			attachElement(instance);
			template.accept(this);
		} finally {
			elementStack.pop();
		}
	}
	
	private String[] getTemplateNames(NdTemplateParameterList list, NdTemplate parameterTemplate, NdInstantiationList instantiationList, NdValuedTemplate valuedTemplate, int minimum) throws NdTemplateException {
		// Candidate names come from the valued template for this list, in the order it returns
		// them.
		String[] names = valuedTemplate.getAllowedValuesForParameter(list, instantiationList, instantiationList.getContainingInstance());
		if (names.length == 0) {
			throw new NdTemplateException(NdStrings.formatTwo("NoNamesFromTemplateList", valuedTemplate.getInternalName(), list.getName()));
		}
		// A selection list takes each name at most once, so it needs at least as many names as its
		// minimum.
		if (list.isSelection() && (names.length < minimum)) {
			throw new NdTemplateException(NdStrings.formatThree("InsufficientTemplateNames", valuedTemplate.getInternalName(), list.getName(), parameterTemplate.getInternalName()));
		}
		return names;
	}
	
	/**
	 * Looks up or creates the instantiation list for this parameter and pads it up to its minimum
	 * with default elements, then visits each element that is structured. The list is pushed here
	 * and popped in the outer finally.
	 */
	public void visit(NdTemplateParameterList list) throws NdTemplateException {
		NdTemplate containingTemplate = list.getContainingTemplate();
		NdTemplate parameterTemplate = list.getTemplate();
		NdInstantiationElement parent = (NdInstantiationElement)(elementStack.peek());
		NdInstantiationList instantiationList = null;
		try {
			instantiationList = (NdInstantiationList)(parent.lookupParameter(list));
			if (instantiationList == null) {
				instantiationList = new NdInstantiationList(list.getName(), list.isSelection());
				instantiationList.setTemplateElement(list);
				attachElement(instantiationList);
			} else {
				pushIfStructured(instantiationList);
			}
		} catch (java.lang.ClassCastException e) {
			throw new NdTemplateException(e);
		}
		int minimum = list.getMinimum();
		if (minimum < 0) {
			throw new NdTemplateException( NdStrings.formatThree( "IllegalMinimumListValue",String.valueOf(minimum), list.getName(), containingTemplate.getInternalName()) );
		}
		if (!allowEmptyLists) {
			// Example: a declared minimum of 0 becomes 1 unless empty lists are allowed; a minimum
			// of 3 stays 3.
			minimum = Math.max(1,minimum);
		}
		try {
			if (!parameterTemplate.isValued()) {
				if (list.isSelection()) {
					throw new NdTemplateException(NdStrings.formatThree("BadSelectionOnStructuredReference", list.getName(), containingTemplate.getInternalName(), parameterTemplate.getInternalName()));
				}
				// Existing elements count toward the minimum. With 1 present and minimum 3, two
				// new instances are added.
				for (int i = instantiationList.getElementCount(); i < minimum; i++) {
					NdStructuredInstance instance = new NdStructuredInstance(list.getReference(), true);
					instance.setTemplateElement(parameterTemplate);
					instantiationList.addElement(instance);
				}
				int elementCount = instantiationList.getElementCount();
				for (int i = 0; i < elementCount; i++) {
					NdInstantiationElement instance = instantiationList.getElement(i);
					elementStack.push(instance);
					try {
						// The same circular check as for single parameters, applied to each
						// element of the list.
						if ((addedElements.get(instance) != null) && (templatesInProgress.get(parameterTemplate) != null)) {
							throw new NdCircularReferenceException(parameterTemplate, list);
						}
						parameterTemplate.accept(this);
					} finally {
						elementStack.pop();
					}
				}
			} else {
				// Value type 1: the list holds node template references.
				if (parameterTemplate.getParameterValueType(list) == 1) {
					if (list.isSelection()) {
						int defaultCount = instantiationList.getElementCount();
						// The set holds the names already used, so no reference is chosen twice.
						// Its initial capacity is always odd: minimum 4 or 5 both give 5.
						Hashtable defaultNames = new Hashtable(((minimum / 2) * 2) + 1, 1.0f);
						for (int i = 0; i < defaultCount; i++) {
							NdName defaultName = instantiationList.getElement(i).getReference();
							defaultNames.put(defaultName, defaultName);
						}
						String[] referenceList = getTemplateNames(list, containingTemplate, instantiationList, (NdValuedTemplate)parameterTemplate, minimum);
						int referenceListIndex = 0;
						NdCircularReferenceException ex = null;
						// referenceListIndex carries over between slots, so each candidate is
						// tried once. Example: existing "a", minimum 3, candidates a, b, c, d: "a"
						// is skipped as used, "b" fills one slot and "c" the next.
						for (int i = defaultCount; i < minimum; i++) {
							NdName reference = null;
							for (; referenceListIndex < referenceList.length;) {
								reference = NdName.createName(referenceList[referenceListIndex++], repository);
								if (defaultNames.get(reference) == null) {
									defaultNames.put(reference, reference);
									break;
								}
								reference = null;
							}
							if (reference == null) {
								if (ex == null) {
									throw new NdTemplateException(NdStrings.formatThree("InsufficientTemplateNames", parameterTemplate.getInternalName(), list.getName(), containingTemplate.getInternalName()));
								}
								throw ex;
							}
							try {
								NdTemplate template = list.lookupUnvaluedTemplate(reference);
								// A candidate whose template is in progress is skipped and i--
								// retries the same slot with the next candidate. Only the first
								// such error is kept, and it is thrown if the candidates run out.
								if (templatesInProgress.get(template) != null) {
									if (ex == null) {
										ex = new NdCircularReferenceException(template, list, (NdValuedTemplate)parameterTemplate);
									}
									i--;
								} else {
									// A local name cannot reach a template under a different root,
									// so the global name is used. It is also added to the used
									// set, so the same template is not picked again through its
									// global name.
									if (!reference.isGlobal() && (template.getRootTemplate() != containingTemplate.getRootTemplate())) {
										reference = template.getGlobalName();
										defaultNames.put(reference, reference);
									}
									NdStructuredInstance instance = new NdStructuredInstance(reference, true);
									instance.setTemplateElement(template);
									instantiationList.addElement(instance);
								}
							} catch (NdNullTemplateReferenceException e) {
								e.setReferringParameter(list);
								throw e;
							} catch (NdInvalidTemplateException e) {
								throw new NdTemplateException(e);
							}
						}
					} else {
						// A non-selection list repeats one reference: the first candidate whose
						// template is not in progress fills every missing slot, e.g. two copies
						// when 1 of 3 exists.
						int defaultCount = instantiationList.getElementCount();
						if (defaultCount < minimum) {
							String[] referenceList = getTemplateNames(list, containingTemplate, instantiationList, (NdValuedTemplate)parameterTemplate, minimum);
							try {
								NdName reference = null;
								NdTemplate template = null;
								for (int referenceListIndex = 0; reference == null && referenceListIndex < referenceList.length;) {
									reference = NdName.createName(referenceList[referenceListIndex++], repository);
									template = list.lookupUnvaluedTemplate(reference);
									if (templatesInProgress.get(template) != null) {
										reference = null;
									} else {
										break;
									}
								}
								// The loop ends with a null reference only when every candidate
								// was in progress, or when there were no candidates, which
								// getTemplateNames already rejects; the error names the last
								// template tried.
								if (reference == null) {
									throw new NdCircularReferenceException(template, list, (NdValuedTemplate)parameterTemplate);
								}
								if (!reference.isGlobal() && (template.getRootTemplate() != containingTemplate.getRootTemplate())) {
									reference = template.getGlobalName();
								}
								for (int i = defaultCount; i < minimum; i++) {
									NdStructuredInstance instance = new NdStructuredInstance(reference, true);
									instance.setTemplateElement(template);
									instantiationList.addElement(instance);
								}
							} catch (NdNullTemplateReferenceException e) {
								e.setReferringParameter(list);
								throw e;
							} catch (NdInvalidTemplateException e) {
								throw new NdTemplateException(e);
							}
						}
					}
					// Each element is visited through its dereferenced template with itself on
					// top, whether it existed before or was just added.
					int elementCount = instantiationList.getElementCount();
					for (int i = 0; i < elementCount; i++) {
						NdStructuredInstance instance = (NdStructuredInstance)(instantiationList.getElement(i));
						elementStack.push(instance);
						try {
							instance.dereference().accept(this);
						} finally {
							elementStack.pop();
						}
					}
				} else {
					try {
						int defaultCount = instantiationList.getElementCount();
						String[] resolvedValues = null;
						Hashtable defaultValues = null;
						for (int valueListIndex = 0, i = defaultCount; i < minimum; i++) {
							// Values are resolved only when at least one slot is missing, and at
							// most once per visit.
							if (resolvedValues == null) {
								resolvedValues = list.resolveValues(instantiationList, minimum, this);
								if (list.isSelection()) {
									defaultValues = new Hashtable(((defaultCount / 2) * 2) + 1, 1.0f);
									for (int j = 0; j < defaultCount; j++) {
										String value = ((NdValuedInstance)(instantiationList.getElement(j))).resolveValue();
										if (value != null) {
											defaultValues.put(value, value);
										}
									}
								}
							}
							String value = null;
							// Only the first minimum entries are scanned. A shorter array raises
							// ArrayIndexOutOfBoundsException, which is reported below as too few
							// allowed values.
							for (; valueListIndex < minimum;) {
								value = resolvedValues[valueListIndex++];
								// For a selection list, values that existing elements already hold
								// are skipped; other lists take values in order, duplicates
								// included.
								if (defaultValues == null || defaultValues.get(value) == null) {
									break;
								}
								else {
									value = null;
								}
							}
							if (value == null) {
								throw new NdTemplateException(NdStrings.formatThree("InsufficientAllowedValues", parameterTemplate.getInternalName(), list.getName(), containingTemplate.getInternalName()));
							}
							NdValuedInstance valued = new NdValuedInstance(list.getReference(), true);
							valued.setTemplateElement(parameterTemplate);
							attachElement(valued);
							valued.setValue(value);
						}
					} catch (NdMissingValueException missingValue) {
						throw missingValue;
					} catch (NdMissingArgumentException missingArgument) {
						throw missingArgument;
					} catch (NdTemplateException templateException) {
						// Before the error is rethrown, the list is padded with valueless
						// instances so it still reaches its minimum length.
						addMissingValuedInstances(instantiationList, minimum, list, parameterTemplate);
						throw templateException;
					} catch (ArrayIndexOutOfBoundsException e) {
						addMissingValuedInstances(instantiationList, minimum, list, parameterTemplate);
						throw new NdTemplateException( NdStrings.formatThree( "InsufficientAllowedValues", parameterTemplate.getInternalName(),list.getName(), containingTemplate.getInternalName()) );
					}
				}
			} 
		} finally {
			elementStack.pop();
		}
	}
	
	/**
	 * The new instances get no value; each one is attached to the list on top of the stack.
	 */
	private void addMissingValuedInstances(NdInstantiationList instantiationList, int minimum, NdTemplateParameterList list, NdTemplate parameterTemplate) {
		for (int i = instantiationList.getElementCount(); i < minimum; i++) {
			NdValuedInstance valued = new NdValuedInstance(list.getReference(), true);
			valued.setTemplateElement(parameterTemplate);
			attachElement(valued);
		}
	}
	// Cache key: the provider's class plus a copy of its static arguments.
	private static class CacheKey {
		private Class providerClass;
		private NdProviderStaticArg[] staticArgs;
		CacheKey(NdTemplateValueProvider provider, NdProviderStaticArg[] args) {
			this.providerClass = provider.getClass();
			this.staticArgs = new NdProviderStaticArg[args.length];
			System.arraycopy(args, 0, staticArgs, 0, args.length);
		}
		
		/**
		 * The hash uses only the provider class, so keys that differ only in their arguments share
		 * a bucket and equals tells them apart.
		 */
		public int hashCode() {
			return providerClass.hashCode();
		}
		
		/**
		 * Keys are equal only for the same provider class and the same number of arguments,
		 * compared pairwise with equals; an object that is not a CacheKey compares unequal.
		 */
		public boolean equals(Object obj) {
			try {
				CacheKey that = (CacheKey)obj;
				if (that.providerClass == providerClass && that.staticArgs.length == staticArgs.length) {
					for (int i = 0; i < staticArgs.length; i++) {
						if (!staticArgs[i].equals(that.staticArgs[i])) {
							return false;
						}
					}
					return true;
				} else {
					return false;
				}
			} catch (ClassCastException e) {
				return false;
			}
		}
	}
	
	
	/**
	 * Removes duplicate values while keeping the order in which each value first appears; example:
	 * x, y, x is stored as x, y. A null array stores nothing.
	 */
	void cacheValues(NdTemplateValueProvider provider, NdProviderStaticArg[] staticArgs, String[] boundedValues) {
		if (boundedValues != null) {
			Hashtable uniqueChecker = new Hashtable(boundedValues.length * 2 + 1);
			Vector values = new Vector();
			for (int i = 0; i < boundedValues.length; i++) {
				if (uniqueChecker.get(boundedValues[i]) == null) {
					values.addElement(boundedValues[i]);
					uniqueChecker.put(boundedValues[i], boundedValues[i]);
				}
			}
			int valueCount = values.size();
			// A copy is made only when duplicates were removed; otherwise the caller's array is
			// stored as it is.
			if (valueCount != boundedValues.length) {
				String[] copy = new String[valueCount];
				values.copyInto(copy);
				boundedValues = copy;
			}
			CacheKey key = new CacheKey(provider, staticArgs);
			valueCache.put(key, boundedValues);
		}
	}
	
	/**
	 * Returns null when nothing was cached for this provider class and these arguments during the
	 * current run.
	 */
	String[] getCachedValues(NdTemplateValueProvider provider, NdProviderStaticArg[] staticArgs) {
		CacheKey lookupKey = new CacheKey(provider, staticArgs);
		return (String[])(valueCache.get(lookupKey));
	}
	
}
