/*
 * Holds the leaf value of an instantiation element: either a string stored by setValue and
 * addText, or, when its referenced template is logical-valued, a value computed on demand by the
 * template's provider. Stored changes are reported to the model listeners of the owning
 * instantiation. Display and Java-object views are produced by converting the string through the
 * dereferenced valued template. Provider use is bracketed by peekProvider and releaseProvider, and
 * during logical resolution also by pushes and pops on the provider context plus a static guard
 * against re-entering the same instance. Child-element operations are refused because the instance
 * has no children.
 */
package com.quarilix.template.engine;

import java.util.Hashtable;

public class NdValuedInstance extends NdInstantiationInstance implements TextAppender {
    /**
     * Maps each instance that is currently resolving a logical value to itself; it is shared by
     * all instances, so a provider that reads the same instance again is detected.
     */
    private static Hashtable activeRecursionGuard = new Hashtable(101, 1.0f);

    private String value;

    public NdValuedInstance(NdName id, boolean verifyIdentifier) {
        super(id, verifyIdentifier);
    }

    public boolean isValued() {
        return true;
    }

    public String getNodeDescription() {
        return NdStrings.getString("ValuedNode");
    }

    /**
     * The field is assigned before listeners run, so the new value stays even if a listener fails,
     * and listeners are told of every call, including one that repeats the current value.
     */
    public void setValue(String value) {
        String oldValue = this.value;
        this.value = value;
        notifyValueChanged(oldValue, value);
    }

    private void notifyValueChanged(String oldValue, String newValue) {
        NdInstantiation myInstantiation = getInstantiation();
        if (myInstantiation != null) {
            // An instance with no instantiation, or an instantiation without listeners, changes
            // silently.
            NdInstantiationModelListener[] listeners = myInstantiation.getModelListeners();
            if (listeners != null) {
                try {
                    // One event object is shared by all listeners, which are called in array
                    // order; a checked failure stops the remaining ones and is rethrown wrapped in
                    // a runtime exception.
                    NdValueChangedEvent event = new NdValueChangedEvent(this, oldValue, newValue);
                    for (int i = 0; i < listeners.length; i++)
                        listeners[i].valueChanged(event);
                } catch (NdInstantiationException e) {
                    throw new NdInstantiationRuntimeException(e, this);
                }
            }
        }
    }

    /**
     * Valued instances do not support broadcasting structure; every call throws.
     */
    void broadcastStructure(NdInstantiationElement toInstantiation, boolean includeParentList) {
        throw new NdInstantiationRuntimeException(NdStrings.getString("BroadcastStructureNotSupported"), this);
    }

    /**
     * A logical value that cannot be computed comes back as null rather than as an exception;
     * other template failures become runtime exceptions.
     */
    public String getValue() {
        try {
            return resolveValue();
        } catch (NdMissingValueException e) {
            return null;
        } catch (NdTemplateException e) {
            throw new NdInstantiationRuntimeException(e, this);
        }
    }

    /**
     * Returns the stored string unless the referenced template is logical-valued, in which case
     * the stored string is ignored and the provider's instantiation value is returned.
     */
    String resolveValue() throws NdTemplateException, NdMissingValueException {
        String myValue = value;

        NdTemplateElement templateElement = getReferencedElement();
        if (templateElement != null) {
            NdTemplate myTemplate = templateElement.getTemplate();
            if (myTemplate.isValued()) {
                NdValuedTemplate myValuedTemplate = (NdValuedTemplate) myTemplate;
                if (myValuedTemplate.isLogicalValued()) {
                    // This check stays outside the try, so a rejected re-entry does not run the
                    // finally below and remove the entry still owned by the outer call.
                    if (activeRecursionGuard.get(this) != null)
                        throw new NdRecursiveLogicalValueException(this);

                    NdTemplateValueProvider provider = null;
                    NdProviderContext contextInfo = null;
                    try {
                        activeRecursionGuard.put(this, this);
                        provider = myValuedTemplate.peekProvider();

                        // Arguments are resolved for this instance and handed to the provider, and
                        // the context carries this template and element, before the logical value
                        // is requested.
                        NdProviderStaticArg[] args = ((NdValuedTemplate) myTemplate).getProviderArgs(this);

                        contextInfo = getProviderContext();
                        contextInfo.pushValuedTemplate((NdValuedTemplate) myTemplate);
                        contextInfo.pushCurrentElement(this);
                        provider.setArgs(contextInfo, args);

                        myValue = ((NdTemplateLogicalValueProvider) provider).getInstantiationValue(contextInfo);
                    } catch (NdRecursiveLogicalValueException e) {
                        // Rethrown as is, so recursion is reported as such instead of being turned
                        // into a missing value, which getValue would hide as null.
                        throw e;
                    } catch (NdTemplateException e) {
                        throw new NdMissingValueException(this, e);
                    } finally {
                        //Exception Guards
                        if (contextInfo != null) {
                            // Pops only when the context was obtained and releases only when a
                            // provider was peeked, then clears the guard so later calls on this
                            // instance are allowed again.
                            contextInfo.popValuedTemplate();
                            contextInfo.popCurrentElement();
                        }
                        if (provider != null)
                            myValuedTemplate.releaseProvider();

                        activeRecursionGuard.remove(this);
                    }
                }
            }
        }

        return myValue;
    }

    /**
     * Decided by the provider's type rather than by isLogicalValued as resolveValue does; any
     * template failure yields false.
     */
    public boolean isValueLogical() {
        boolean isLogical = false;
        try {
            NdTemplateElement templateElement = getReferencedElement();
            if (templateElement != null) {
                NdTemplate myTemplate = templateElement.getTemplate();
                if (myTemplate.isValued()) {
                    NdValuedTemplate myValuedTemplate = (NdValuedTemplate) myTemplate;

                    NdTemplateValueProvider provider = null;
                    try {
                        provider = myValuedTemplate.peekProvider();
                        if (provider instanceof NdTemplateLogicalValueProvider)
                            isLogical = true;
                    } finally {
                        //Exception Guards
                        if (provider != null)
                            myValuedTemplate.releaseProvider();
                    }
                }
            }
        } catch (NdTemplateException e) {
            //isLogical already false
        }
        return isLogical;
    }

    /**
     * Uses getTemplate directly, not dereference, and reports failures as a template runtime
     * exception.
     */
    public boolean isValueConstrainedByList() {
        try {
            NdTemplate myTemplate = getTemplate();
            if (myTemplate.isValued())
                return ((NdValuedTemplate) myTemplate).isConstrainedListInstance(this);
            else
                return false;
        } catch (NdTemplateException e) {
            throw new NdTemplateRuntimeException(e);
        }
    }

    public String getDefaultValue() {
        try {
            return getParameter().resolveParameterValue(this, null);
        } catch (NdTemplateException e) {
            throw new NdInstantiationRuntimeException(e, this);
        }
    }

    /**
     * Values of template type are refused, and a failed cast means the dereferenced template is
     * not valued; the converted string is stored through setValue, so listeners are notified.
     */
    public void setFromDisplayValue(Object object) {
        try {
            NdValuedTemplate myTemplate = (NdValuedTemplate) dereference().getTemplate();
            if (myTemplate.getValueTypeFor(this) == NdTemplateValueProvider.TEMPLATE)
                throw new NdInstantiationRuntimeException(NdStrings.formatTwo(
                    "AttemptToSetFromDisplayValueForParameter",
                    object.toString(), getReference()), this);
            setValue(myTemplate.convertFromDisplayValue(this, object));
        } catch (NdTemplateException e) {
            throw new NdInstantiationRuntimeException(e, this);
        } catch (ClassCastException e) {
            throw new NdInstantiationRuntimeException(NdStrings.formatTwo(
                "ValuedInstanceSettingFromDisplayValue",
                object.toString(), getReference()), this);
        }
    }

    private Object toDisplayValue(String value) {
        try {
            NdValuedTemplate myTemplate = (NdValuedTemplate) dereference().getTemplate();
            if (myTemplate.getValueTypeFor(this) == NdTemplateValueProvider.TEMPLATE)
                throw new NdInstantiationRuntimeException(NdStrings.formatOne(
                    "AttemptToGetDisplayValueForParameter",
                    getReference()), this);

            return myTemplate.convertToDisplayValue(this, value);
        } catch (NdTemplateException e) {
            throw new NdInstantiationRuntimeException(e, this);
        } catch (ClassCastException e) {
            throw new NdInstantiationRuntimeException(NdStrings.formatOne(
                "ValuedInstanceGettingDisplayValue",
                getReference()), this);
        }
    }

    /**
     * getValue may return null for an uncomputable logical value, and that null is what reaches
     * the converter.
     */
    public Object getDisplayValue() {
        return toDisplayValue(getValue());
    }

    public Object getDefaultDisplayValue() {
        return toDisplayValue(getDefaultValue());
    }

    /**
     * Mirrors setFromDisplayValue but uses the template's Java-object conversion; the result is
     * stored through setValue and so notifies listeners.
     */
    public void setFromJavaObject(Object javaObject) {
        try {
            NdValuedTemplate myTemplate = (NdValuedTemplate) dereference().getTemplate();
            if (myTemplate.getValueTypeFor(this) == NdTemplateValueProvider.TEMPLATE)
                throw new NdInstantiationRuntimeException(NdStrings.formatTwo(
                    "AttemptToSetFromJavaObjectForParameter",
                    javaObject.toString(), getReference()), this);
            setValue(myTemplate.convertFromJavaObject(this, javaObject));
        } catch (NdTemplateException e) {
            throw new NdInstantiationRuntimeException(e, this);
        } catch (ClassCastException e) {
            throw new NdInstantiationRuntimeException(NdStrings.formatTwo("ValuedInstanceSettingFromJavaObject",
                javaObject.toString(), getReference()), this);
        }
    }

    private Object toJavaObject(String value) {
        try {
            NdValuedTemplate myTemplate = (NdValuedTemplate) dereference().getTemplate();
            if (myTemplate.getValueTypeFor(this) == NdTemplateValueProvider.TEMPLATE)
                throw new NdInstantiationRuntimeException(NdStrings.formatOne(
                    "AttemptToGetJavaObjectForParameter",
                    getReference()), this);

            return myTemplate.convertToJavaObject(this, value);
        } catch (NdTemplateException e) {
            throw new NdInstantiationRuntimeException(e, this);
        } catch (ClassCastException e) {
            throw new NdInstantiationRuntimeException(NdStrings.formatOne(
                "ValuedInstanceGettingJavaObject",
                getReference()), this);
        }
    }

    public Object getJavaObject() {
        return toJavaObject(getValue());
    }

    public Object getDefaultJavaObject() {
        return toJavaObject(getDefaultValue());
    }

    public boolean validateValue() {
        try {
            NdValuedTemplate myTemplate = (NdValuedTemplate) dereference().getTemplate();
            // Validation is delegated with this instance's parameter and containing instance; a
            // template that is not valued surfaces as the cast failure below.
            return myTemplate.validateValue(getTemplateParameter(), this, getContainingInstance());
        } catch (NdTemplateException e) {
            throw new NdInstantiationRuntimeException(e, this);
        } catch (ClassCastException e) {
            throw new NdInstantiationRuntimeException(NdStrings.formatOne(
                "ValuedInstanceNotLinkedToValuedTemplate",
                getReference()), this);
        }
    }

    /**
     * Appends to the stored field directly, without notifying listeners; starting from null,
     * adding "ab" then "c" gives "abc" with no "null" prefix.
     */
    public void addText(String text) {
        if (value != null)
            value = value + text;
        else
            value = text;
    }

    /**
     * A valued instance is a leaf, so this and the other child operations below always throw.
     */
    public boolean removeChild(NdInstantiationElement child) {
        throw new NdInstantiationRuntimeException(NdStrings.formatTwo(
            "CannotRemoveChildFromValuedInstance", child.getPath(), getPath()), this);
    }

    public void addElement(NdInstantiationElement element) {
        throw new NdInstantiationRuntimeException(NdStrings.formatOne(
            "NodeDoesNotSupportAddingElements", getPath()), this);
    }

    void replaceChild(NdInstantiationElement unflattenedChild, NdInstantiationElement replacementChild) {
        throw new NdInstantiationRuntimeException(NdStrings.formatOne(
            "NodeDoesNotSupportReplacingElements", getPath()), this);
    }

    public NdInstantiationElement[] getElements() {
        throw new NdInstantiationRuntimeException(NdStrings.formatOne(
            "NodeDoesNotSupportGettingElements", getPath()), this);
    }

    void setElementAt(NdInstantiationElement element, int index) {
        throw new NdInstantiationRuntimeException(NdStrings.formatOne(
            "NodeDoesNotSupportAddingElements", getPath()), this);
    }

    public NdInstantiationElement getElement(int index) {
        throw new NdInstantiationRuntimeException(NdStrings.formatOne(
            "NodeDoesNotSupportGettingElements", getPath()), this);
    }

    void attachInstantiatedElement(NdInstantiationElement myInstantiatedElement) throws NdTemplateException {
        // Replace this node in its parent with a clone of the instantiated element carrying this node's reference.
        if (!myInstantiatedElement.isValued())
            throw new NdTemplateException(NdStrings.formatThree(
                "CannotReplaceValued", getPath(),
                myInstantiatedElement.getNodeDescription(),
                myInstantiatedElement.getPath()));
        // Reached only for valued elements, so the cast holds. The clone takes this node's
        // reference, template element and template-reference flag before the parent swaps it in,
        // so it enters the tree already linked as this node was.
        NdValuedInstance myNewValuedInstance = (NdValuedInstance) myInstantiatedElement.clone();
        myNewValuedInstance.setReference(getReference());
        myNewValuedInstance.setTemplateElement(getReferencedElement());
        myNewValuedInstance.setTemplateReference(referencesTemplate());
        getParent().replaceChild(this, myNewValuedInstance);
    }

    public void accept(NdInstantiationVisitor visitor) throws NdInstantiationException {
        visitor.visit(this);
    }
}
