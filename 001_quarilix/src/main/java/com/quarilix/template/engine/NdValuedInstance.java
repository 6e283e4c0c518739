package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdReference;
import com.quarilix.system.NdThreadLocal;
import com.quarilix.system.NdThreadLocalInitializer;
import com.quarilix.system.NdThreadUtil;
import com.quarilix.template.engine.provider.ComparableValueProvider;
import com.quarilix.template.repository.provider.NdPromSrlTypeValuesProvider;
import com.quarilix.template.repository.security.NdPromAuthorizationException;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdHashMap;

/**
 * Represents a valued node of an instantiation.
 */
public class NdValuedInstance extends NdInstantiationInstance implements TextAppender {
	/**
	 * Each thread has its own map of instances now evaluating a logical value, so evaluations on
	 * different threads never trip each other's recursion check.
	 */
	private static NdThreadLocal evaluatingInstances = NdThreadUtil.newThreadLocal(new ValueMapInitializer());

	/**
	 * Gives each thread a fresh, empty map the first time it asks.
	 */
	private static class ValueMapInitializer implements NdThreadLocalInitializer {
		public Object initialValue() {
			return new NdHashMap(101, 1.0F);
		}
	}

	/** The String value of this node. */
	private String value;

	public NdValuedInstance(NdReference ref) {
		super(ref);
	}

	/* @override */
	public boolean isValued() {
		return true;
	}
	
	public void checkElementType() throws NdTemplateException, NdInstantiationException {
		/* the parameter must be a valued or a list parameter. */
		NdTemplateParameter element = getParameter();
		// List parameters are accepted as well as valued ones; any other parameter is rejected.
		if (!element.isValued() && !element.isList())
			throw new NdInstantiationException(NdStrings.format1("ValuedInstanceRefersToStructuredTemplate", TemplateLocationNames.describeParameter(element)), this); //$NON-NLS-1$
	}

	/* @override */
	public String getNodeDescription() {
		return NdStrings.getString("ValuedNode"); //$NON-NLS-1$
	}

	/**
	 * Sets the value of this node.
	 * 
	 * @param newValue
	 *            New String value for this node.
	 */
	public void setValue(String newValue) {
		// The new value is stored before listeners run, so a listener that reads this node sees
		// the new value.
		String oldValue = value;
		value = newValue;
		try {
			fireValueChanged(oldValue, newValue);
		} catch (NdInstantiationException instantiationException) {
			// Restore the old value if the change was not authorized
			if (instantiationException.getException() instanceof NdPromAuthorizationException) {
				// Only an authorization failure rolls the value back. Any other listener failure
				// keeps the new value, but both cases throw.
				value = oldValue;
			}
			throw new NdInstantiationRuntimeException(instantiationException, this);
		}
	}

    /**
     *
     * @param oldValue string
     * @param newValue string
     * @throws NdInstantiationException node instantiation exception
     */
	private void fireValueChanged(String oldValue, String newValue)
			throws NdInstantiationException {
		String oldValueToUse = oldValue;
		// No event is fired when the old and new values are equal.
		if (!NdBaseObject.areEqual(oldValue, newValue)) {
			NdInstantiation instantiation = getInstantiation();
			// No listeners are told when there is no instantiation, or once it reports post-load
			// initialization.
			if (instantiation == null || instantiation.isPostLoadInitialized()) {
				return;
			}
			NdInstantiationModelListener[] listeners = instantiation
					.getListeners();
			if (listeners != null) {
				boolean sec = getManager().isHandlingSecondaryEvents();
				// One event object, with the secondary flag read once, is shared by every
				// listener.
				NdValueChangedEvent evt = new NdValueChangedEvent(this,
						oldValueToUse, newValue, sec);
				// A listener that throws stops the remaining listeners and reaches setValue.
				for (int i = 0; i < listeners.length; i++) {
					listeners[i].valueChanged(evt);
				}
			}
		}
	}

	/**
	 * Retrieves the value of this node.
	 * 
	 * @return Node's value.
	 */
	public String getValue() {
		try {
			// A missing value is reported as null; any other template error becomes a runtime
			// exception.
			return evaluateValue();
		} catch (NdMissingValueException e) {
			return null;
		} catch (NdTemplateException e) {
			throw new NdInstantiationRuntimeException(e, this);
		}
	}

	/* @override */
	public int compareValueTo(Object obj) throws NdInstantiationRuntimeException {
		String val2;
		NdTemplateValueProvider srv;
		// A null argument compares as a null value. Nulls sort first in compareValues.
		if (obj == null) {
			val2 = null;
		} else if (obj instanceof NdValuedInstance) {
			NdValuedInstance wvn2 = (NdValuedInstance) obj;
			/* determine the value type of the parameter */
			NdTemplateElement elt = wvn2.getReferencedElement();
			NdTemplate tmpl;
			if (elt != null) {
				try {
					tmpl = elt.getTemplate();
				} catch (NdTemplateException e) {
					throw new NdInstantiationRuntimeException(e, this);
				}
			} else {
				tmpl = null;
			}
			// If the other node's template is not valued, its value counts as null rather than
			// being read.
			if (tmpl != null && tmpl.isValued()) {
				/* obtain the provider */
				NdValuedTemplate vt = (NdValuedTemplate) tmpl;
				srv = null;
                val2 = null;
                try {
                    // The provider is fetched only to check that it can compare, and it is
                    // released in the finally even when the check throws.
                    srv = vt.getUninitializedProvider();
                    if (srv == null || !(srv instanceof ComparableValueProvider)) {
                        throw new NdInstantiationRuntimeException(
                                NdStrings.getString("CannotCompareNonNumericScalars"), //$NON-NLS-1$
                                this);
                    }
                    /* fetch the other value */
                    val2 = wvn2.getValue();
                } finally {
                    if (srv != null) {
                        vt.releaseProvider();
                    }
                }
			} else {
				val2 = null;
			}
		} else {
			// Any other object is compared by its toString text.
			val2 = obj.toString();
		}

		// Ordering always comes from this node's provider, not the other node's.
		return compareValues(getValue(), val2);
	}

	/**
	 * Comparator that sorts the values for this node according to the
	 * providers' logic.
	 *
	 * @param val1
	 *            string value 1
	 * @param val2
	 *            string value 2
	 * @return an integer <0, 0, or >0, depending on whether value 1 is less
	 *         than, equal to, or greater than value 2. Nulls are less than
	 *         everything else; two nulls are equal.
	 */
	public int compareValues(String val1, String val2) {
		if (val1 == null && val2 == null) {
			return 0;
		} else if (val1 == null) {
			return -1;
		} else if (val2 == null) {
			return 1;
		}
		try {
			/* if we are linked to a providered template, find the class */
			NdTemplateElement element = getReferencedElement();
			NdTemplate template;
			int result;
			if (element != null) {
				template = element.getTemplate();
			} else {
				template = null;
			}
			// Without a valued template, any two non-null values compare equal: "a" and "b" give
			// 0.
			if (template != null && template.isValued()) {
				NdValuedTemplate vt = (NdValuedTemplate) template;
				/* get and initialize the provider */
				NdProviderStaticArg[] args = vt.generateArgs(this);
				NdProviderContext context = getProviderContext();
                NdTemplateValueProvider srv = null;
				// Both pushes are undone in the finally, even if getProvider or safeSetArgs
				// throws. The provider is released only if it was obtained.
				context.pushCurrentElement(this);
		        context.pushValuedTemplate(vt);
                try {
                    srv = vt.getProvider(false);
					ProviderInvocations.safeSetArgs(srv, context, args);
					/* If the provider is a ComparableProvider, use that function. */
					if (srv instanceof ComparableValueProvider) {
						result = ((ComparableValueProvider) srv).compareValues(val1, val2, context);
					} else {
						/* otherwise return an indication that they differ. */
						result = val1.equals(val2) ? 0 : 1;
					}
                } finally {
					context.popValuedTemplate();
					context.popCurrentElement();
					if (srv != null) {
						vt.releaseProvider();
					}
                }
			} else {
				result = 0;
			}
			return result;
		} catch (NdTemplateException e) {
			throw new NdInstantiationRuntimeException(e, this);
		}
	}

	/**
	 * Retrieves the SRL type name given by the provider's "type" argument.
	 *
	 * @return the SRL type name, or null if none applies.
	 */
	public String getSrlTypeName() {
		try {
			/* if we are linked to a providered template, find the class */
			NdTemplateElement element = getReferencedElement();
			NdTemplate template;
			NdValuedTemplate vt;
			String result;
			if (element != null) {
				template = element.getTemplate();
			} else {
				template = null;
			}
			if (template != null && template.isValued()) {
				vt = (NdValuedTemplate) template;
				/* get and initialize the provider */
				NdProviderStaticArg[] args = vt.generateArgs(this);
				result = null;
				// The first argument named "type" wins. An empty value counts as no type.
				for (int i = 0; i < args.length; i++) {
					if (args[i].getName().equals("type")) { //$NON-NLS-1$
						String p = args[i].getValue();
						if (p != null && p.length() != 0) {
							result = p;
						} else {
							result = null;
						}
						break;
					}
				}
				NdTemplateValueProvider srv = null;
		        NdProviderContext context = getProviderContext();
		        context.pushCurrentElement(this);
		        context.pushValuedTemplate(vt);
                try {
                    srv = vt.getProvider(false);
                    // The type name is kept only when the provider is an SRL type values provider;
                    // otherwise the result is null.
                    if (!(srv instanceof NdPromSrlTypeValuesProvider))
                        result = null;
                } finally {
					context.popValuedTemplate();
					context.popCurrentElement();
					if (srv != null) {
						vt.releaseProvider();
					}
                }
			} else {
				result = null;
			}
			return result;
		} catch (NdTemplateException e) {
			throw new NdInstantiationRuntimeException(e, this);
		}
	}

	/**
	 * Evaluates the value of this object.
	 * 
	 * @return String representation of the value
	 * @throws NdTemplateException if the value cannot be evaluated
	 */
	String evaluateValue() throws NdTemplateException {
		NdTemplate template;
		NdTemplateElement element;
		String result;

		// The stored value is returned as is unless the template is valued and a logical value. In
		// that case the provider computes it.
		result = value;

		/* Determine whether we have a template */
		element = getReferencedElement();
		if (element != null) {
			template = element.getTemplate();
			if (template.isValued()) {
				NdValuedTemplate vt;

				vt = (NdValuedTemplate) template;

				if (vt.isLogicalValue()) {
					NdTemplateValueProvider srv;
					NdProviderContext context;
					NdHashMap evalMap;

					/*
					 * check for recursion: if we are evaluating this logical
					 * value ancestor, we will be in the list
					 */
					evalMap = (NdHashMap) evaluatingInstances.get();
					// The map is per thread and holds every node whose logical value is being
					// computed, so finding this node means its value depends on itself.
					if (evalMap.get(this) != null)
						throw new NdRecursiveLogicalValueException(this);

					context = null;
					srv = null;
					try {
						/* Add this node to the list of nodes being evaluated */
						evalMap.put(this, this);

						/* Get the value provider */
						srv = vt.getUninitializedProvider();

						/* Generate the args from the template */
						NdProviderStaticArg[] args = template.generateArgs(this);
						/*
						 * Set the current context so that the provider can do searching from here in the
						 * instance.
						 */
						context = getProviderContext();
						// Set the current valued template for the provider
						// context
						context.pushValuedTemplate((NdValuedTemplate) template);
						context.pushCurrentElement(this);

						/* Initialize the provider with the args */
						ProviderInvocations.safeSetArgs(srv, context, args);

						/* Get the value */
						result = ProviderInvocations.safeGetInstantiationValue((NdTemplateLogicalValueProvider) srv, context);
					} catch (NdTemplateException e) {
						// Retryable errors pass through unchanged so the caller can try again. All
						// others become a missing-value exception for this node.
						if (e.isRetryable()) {
							throw e;
						} else {
							throw new NdMissingInstantiationValueException(this, e);
						}
					} finally {
						// The context is null if the failure came before it was fetched; in that
						// case there is nothing to pop.
						if (context != null) {
							// Pop the valued template and the current element
							context.popValuedTemplate();
							context.popCurrentElement();
						}
						/* Release the provider. */
						if (srv != null) {
							vt.releaseProvider();
						}
						/* Remove this node from the list of nodes being evaluated */
						evalMap.remove(this);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Retrieves the raw value of this node. This implementation is provided to
	 * give the instantiation visitor access to the value without causing the
	 * value provider to be queried.
	 * 
	 * @return Node's raw value.
	 */
	String getRawValue() {
		return value;
	}

	/**
	 * @return <code>true</code> if and only if this object's value is a logical
	 *         value.
	 */
	public boolean isValueLogical() {
		// Any template error is swallowed and yields false.
		boolean result;

		result = false;
		try {
			NdTemplateElement element;
			NdTemplate template;
			NdValuedTemplate vt;

			element = getReferencedElement();
			if (element != null) {
				template = element.getTemplate();
				if (template.isValued()) {
					NdTemplateValueProvider srv;

					vt = (NdValuedTemplate) template;
					srv = null;
					try {
						srv = vt.getUninitializedProvider();
						if (srv instanceof NdTemplateLogicalValueProvider) {
							result = true;
						}
					} finally {
						if (srv != null) {
							vt.releaseProvider();
						}
					}
				}
			}
		} catch (NdTemplateException e) {
			/* ignored */
		}
		return result;
	}

	/**
	 * @return <code>true</code> if and only if the values for this object
	 *         are constrained by list items, according to the template's
	 *         provider spec.
	 */
	public boolean isValueConstrainedByList() {
		NdTemplate template;
		try {
			// Unlike the methods above, this uses the node's own getTemplate rather than the
			// referenced element.
			template = getTemplate();
			boolean result;
			if (template.isValued()) {
				NdValuedTemplate vt = (NdValuedTemplate) template;
				result = vt.hasConstrainedListProvider(this);
			} else {
				result = false;
			}
			return result;
		} catch (NdTemplateException e) {
			throw new NdTemplateRuntimeException(e);
		}
	}

	/**
	 * Evaluates the default value of this object.
	 * 
	 * @return String representation of the default value
	 */
	public String getDefaultValue() {
		try {
			// The default comes from the parameter, not from the stored value.
			return getParameter().resolveValue(this, null);
		} catch (NdTemplateException e) {
			throw new NdInstantiationRuntimeException(e, this);
		}
	}

	/**
	 * @param value
	 *            an object .toString()'d
	 */
	public void setFromDisplayValue(Object value) {
		try {
			setValue(convertDisplayToValue(value));
		} catch (Exception e) {
			throw new NdInstantiationRuntimeException(e, this);
		}
	}

	/*
	 * Converts a display value to its string value.
	 */
	private String convertDisplayToValue(Object value) throws Exception {
		try {
			NdValuedTemplate template = (NdValuedTemplate) dereference().getTemplate();
			// A value kind of 1 is refused here, and in every other conversion method below.
			if (template.getValueTypeFor(this) == 1) {
				throw new NdInstantiationException(NdStrings.format2("AttemptToSetFromDisplayValueForParameter", value.toString(), getParameter().getNameForErrorMessage()), this);
			}
			return template.convertFromDisplayValue(this, value);
		} catch (ClassCastException e) {
			throw new NdInstantiationException(NdStrings.format2("ValuedInstanceSettingFromDisplayValue", value.toString(), tryGetParameter().getNameForErrorMessage()), this);
		}
	}

	/*
	 * Insulate from the NdTemplateException before passing on to getDisplayValue().
	 */
	private Object convertValueToDisplayValue(String value) {
		try {
			NdValuedTemplate template = (NdValuedTemplate) dereference().getTemplate();
			if (template.getValueTypeFor(this) == 1) {
				throw new NdInstantiationRuntimeException(NdStrings.format1("AttemptToGetDisplayValueForParameter", getParameter().getNameForErrorMessage()), this);
			}
			return template.convertToDisplayValue(this, value);
		} catch (NdTemplateException e) {
			throw new NdInstantiationRuntimeException(e, this);
		} catch (ClassCastException e) {
			throw new NdInstantiationRuntimeException(NdStrings.format1("ValuedInstanceGettingDisplayValue", tryGetParameter().getNameForErrorMessage()), this);
		}
	}

	/**
	 * @return the current display value, as an object that you would
	 * store in an array list. See the {@link NdValuedTemplate} interface
	 * for information on typical types.
	 */
	public Object getDisplayValue() {
		return convertValueToDisplayValue(getValue());
	}

	/**
	 * @return the default display value, as an object that you would
	 * store in an array list. See the {@link NdValuedTemplate} interface
	 * for information on typical types.
	 */
	public Object getDefaultDisplayValue() {
		return convertValueToDisplayValue(getDefaultValue());
	}

	/**
	 * Ensures that this node has a parent for the duration of the conversion
	 * of this node's display value to a string.
	 * @param parent the parent instance to temporarily assign to this
	 * instance, if it has no parent assigned already.
	 * @return the display value converted to a string.
	 */
	public String convertDisplayValueToStringWithTemporaryParent(NdInstantiationElement parent) {
		boolean needTemporaryAssignment = false;
		try {
			// A parent is assigned only if the node has none, and it is cleared in the finally, so
			// the node ends parentless again even when conversion throws. An existing parent is
			// never replaced.
			if (getParent() == null) {
				assignParent(parent);
				needTemporaryAssignment = true;
			}
			return convertDisplayValueToString(getDisplayValue());
		} finally {
			if (needTemporaryAssignment) {
				clearParent();
			}
		}
	}

	/**
	 * Retrieves the content value as a string.
	 *
	 * @return the content value
	 */
	public String getContentValue() {
		try {
			NdValuedTemplate template = (NdValuedTemplate) dereference().getTemplate();
			// The same value-kind and cast checks as the display conversions, applied to the
			// content form of the current value.
			if (template.getValueTypeFor(this) == 1) {
				throw new NdInstantiationRuntimeException(NdStrings.format1("AttemptToGetContentValueForParameter", getParameter().getNameForErrorMessage()), this);
			}
			return template.convertToContentValue(this, getValue());
		} catch (NdTemplateException e) {
			throw new NdInstantiationRuntimeException(e, this);
		} catch (ClassCastException e) {
			throw new NdInstantiationRuntimeException(NdStrings.format1("ValuedInstanceGettingDisplayValue", tryGetParameter().getNameForErrorMessage()), this);
		}
	}

	/**
	 * @param value
	 *            an object that you would store in an array list. See
	 *            the {@link NdValuedTemplate} interface for information on
	 *            typical types.
	 */
	public void setFromJavaObject(Object value) {
		try {
			NdValuedTemplate template = (NdValuedTemplate) dereference().getTemplate();
			if (template.getValueTypeFor(this) == 1) {
				throw new NdInstantiationRuntimeException(NdStrings.format2("AttemptToSetFromJavaObjectForParameter", value.toString(), getParameter().getNameForErrorMessage()), this);
			}
			// Goes through setValue, so listeners are notified and authorization can undo the
			// change.
			setValue(template.convertValueToString(this, value));
		} catch (NdTemplateException e) {
			throw new NdInstantiationRuntimeException(e, this);
		} catch (ClassCastException e) {
			throw new NdInstantiationRuntimeException(NdStrings.format2("ValuedInstanceSettingFromJavaObject", value.toString(), tryGetParameter().getNameForErrorMessage()), this);
		}
	}

	/*
	 * Insulate from the NdTemplateException before passing on to getJavaObject().
	 */
	private Object convertValueToJavaObject(String value) {
		try {
			NdValuedTemplate template = (NdValuedTemplate) dereference().getTemplate();
			if (template.getValueTypeFor(this) == 1) {
				throw new NdInstantiationRuntimeException(NdStrings.format1("AttemptToGetJavaObjectForParameter", getParameter().getNameForErrorMessage()), this);
			}
			return template.convertStringToValue(this, value);
		} catch (NdTemplateException e) {
			throw new NdInstantiationRuntimeException(e, this);
		} catch (ClassCastException e) {
			throw new NdInstantiationRuntimeException(NdStrings.format1("ValuedInstanceGettingJavaObject", tryGetParameter().getNameForErrorMessage()), this);
		}
	}

	/**
	 * @return the current value, as an object that you would store in an array
	 * list. See the {@link NdValuedTemplate} interface for information on
	 * typical types.
	 */
	public Object getJavaObject() {
		return convertValueToJavaObject(getValue());
	}

	/**
	 * @return the default value, as an object that you would store in an
	 *         array list. See the {@link NdValuedTemplate} interface for
	 *         information on typical types.
	 */
	public Object getDefaultJavaObject() {
		return convertValueToJavaObject(getDefaultValue());
	}

	/**
	 * Determines whether this node has a valid value.
	 * @return <code>true</code> if this node has a valid value, <code>false</code> otherwise.
	 */
	public boolean validateValue() {
		boolean result;

		// A failed validation yields false instead of an exception. Other errors still surface as
		// runtime exceptions.
		result = false;
		try {
			result = validateValueInternal(false);
		} catch (NdInstanceFailedValidationException e) {
			result = false;
		}
		return result;
	}

	/*
	 * Validates this node's value against its valued template.
	 */
	boolean validateValueInternal(boolean handleErrors) throws NdInstanceFailedValidationException {
		try {
			NdValuedTemplate template = (NdValuedTemplate) dereference().getTemplate();
			// Whether errors are handled is left to the caller; validateValue passes false.
			return template.validateInstance(getParameter(), this, handleErrors);
		} catch (NdInstanceFailedValidationException e) {
			// Rethrown as is, so callers such as validateValue can catch it by type.
			throw e;
		} catch (NdTemplateException e) {
			throw new NdInstantiationRuntimeException(e, this);
		} catch (ClassCastException e) {
			throw new NdInstantiationRuntimeException(NdStrings.format1("ValuedInstanceNotLinkedToValuedTemplate", tryGetParameter().getNameForErrorMessage()), this);
		}
	}

	/**
	 * @param displayValue an object .toString()'d
	 * @return true if the display value is allowed for this node.
	 * @throws NdTemplateException if the display value cannot be converted or validated
	 */
	public boolean isAllowedDisplayValue(Object displayValue) throws NdTemplateException {
		try {
			// The candidate is converted and validated without being stored, so the node's value
			// and listeners are untouched.
			String value = convertDisplayToValue(displayValue);
			NdValuedTemplate template = (NdValuedTemplate) dereference().getTemplate();
			return template.validateInstantiationValue(getParameter(), this, value, false);
		} catch (NdTemplateException e) {
			throw e;
		} catch (Exception e) {
			throw new NdTemplateException(e);
		}
	}
	
	/**
	 * Appends text to the value of this node.
	 */
	public void addText(String chars) {
		// Writes the field directly, so no change event fires and no authorization applies. For
		// example, "ab" plus "c" gives "abc", and a null value simply takes the text.
		if (value != null) {
			value = value + chars;
		} else {
			value = chars;
		}
	}

	/**
	 * Disallows removing children from a valued instance.
	 * @param obj the child to remove
	 */
	public boolean removeChild(NdInstantiationElement obj) {
		// A valued instance has no children, so every child operation below throws.
		throw new NdInstantiationRuntimeException(NdStrings.format2("CannotRemoveChildFromValuedInstance", obj.getDisplayPath(), getDisplayPath()), this);
	}

	/**
	 * Unsupported method required by interface.
	 * @param inst new element
	 */
	/* @override */
	public void addElement(NdInstantiationElement inst) {
		throw new NdInstantiationRuntimeException(NdStrings.format1("NodeDoesNotSupportAddingElements", getDisplayPath()), this);
	}

	/**
	 * Unsupported method required by interface.
	 * @param current current element
	 * @param replacement replacement element
	 */
	/* @override */
	public void replaceElement(
	NdInstantiationElement current,
	NdInstantiationElement replacement) {
		throw new NdInstantiationRuntimeException(NdStrings.format1("NodeDoesNotSupportReplacingElements", getDisplayPath()), this);
	}

	/**
	 * Unsupported method required by interface.
	 * @return elements
	 */
	/* @override */
	public NdInstantiationElement[] getElements() {
		throw new NdInstantiationRuntimeException(NdStrings.format1("NodeDoesNotSupportGettingElements", getDisplayPath()), this);
	}

	/* @override */
	/* @package */
	NdInstantiationElement[] getChildArray() {
		throw new NdInstantiationRuntimeException(NdStrings.format1("NodeDoesNotSupportGettingElements", getDisplayPath()), this);
	}

	/* @override */
	/* @package */
	void setChildArray(NdInstantiationElement[] kids) {
		throw new NdInstantiationRuntimeException(NdStrings.format1("NodeDoesNotSupportAddingElements", getDisplayPath()), this);
	}

	/**
	 * Unsupported method required by interface.
	 * @param element element to replace
	 * @param i index
	 */
	/* @override */
	/* @internal */
	/* @package */
	void setElementAt(
	NdInstantiationElement element,
	int i) {
		throw new NdInstantiationRuntimeException(NdStrings.format1("NodeDoesNotSupportReplacingElements", getDisplayPath()), this);
	}

	/**
	 * Unsupported method required by interface.
	 * @param i index
	 * @return element
	 */
	/* @override */
	public NdInstantiationElement getElement(int i) {
		throw new NdInstantiationRuntimeException(NdStrings.format1("NodeDoesNotSupportGettingElements", getDisplayPath()), this);
	}

	/**
	 * Applies the loaded element to this element.  This sets up the same
	 * template element reference, but replaces the new element into the
	 * parent's collection.
	 * @param loadedElement the newly loaded element
	 */
	void applyLoadedElement(NdInstantiationElement loadedElement) throws NdTemplateException {
		if (loadedElement.isValued()) {
			// Only a valued loaded element can take this node's place. The clone gets this node's
			// template reference and element.
			NdValuedInstance clone = (NdValuedInstance) loadedElement.clone();
			/* Link the clone to this instance's template element and move the source arguments over to it. */
			clone.setTemplateElementReference(getTemplateElementReference());
			clone.setTemplateElement(getReferencedElement());
			NdInstantiation inst = getInstantiation();
			NdProviderStaticArg[] sourceArgs;
			sourceArgs = inst.getSourceArgsFor(this);
			if (sourceArgs != null) {
				// The source arguments are removed from this node before being attached to the
				// clone, so only one node holds them.
				inst.putSourceArgs(this, null);
				inst.putSourceArgs(clone, sourceArgs);
			}
			// The node must have a parent. The clone takes this node's slot in the parent.
			getParent().replaceElement(this, clone);
		} else {
			throw new NdTemplateException(
				NdStrings.format3(
					"CannotReplaceValued",
					getDisplayPath(),
					loadedElement.getNodeDescription(),
					loadedElement.getDisplayPath()));
		}
	}

	/* for NdInstantiationVisitor. */
	/**
	 * Accepts and provides a callback on one of these objects to the visitor.
	 * Subclasses delegate to the appropriate part of the visitor.
	 *
	 * @param visitor
	 *            <code>NdInstantiationVisitor</code> visitor that defines the
	 *            operations to be performed on the object.
	 * @exception NdInstantiationException
	 *                if visitor traversal fails.
	 */
	public void accept(NdInstantiationVisitor visitor) throws NdInstantiationException {
		visitor.visit(this);
	}
}
