package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepository;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Validates that the instantiation satisfies the template constraints.
 * If the instantiation does not satisfy the template, exceptions which
 * describe which elements in the instantiation fail which constraints
 * are collected, and an exception is constructed containing them.
 */
class InstantiationValidator2 implements NdInstantiationVisitor {
    /**
     * Parallel lists: the element at a given index in errors failed with the exception at the same
     * index in causes. Every add to one must be paired with an add to the other.
     */
    private Vector   errors;
    private Vector   causes;
    /**
     * Both caches live only for one validate call and are dropped in its finally block.
     */
    private Hashtable valueCache;    // table of allowed values for template parameters
                                     // key is a %ParameterKey object and value is
                                     // String[] of allowed values
    private Hashtable valueSetCache; // cache of Hashtables of constraining values
                                     // key is same as above and value is Hashtable

    /**
     * Class used to uniquely identify a template parameter in conjunction
     * with its static arguments.
     */
    private class ParameterKey {
        private NdTemplateParameter parameter;    // The template parameter which the key identifies
        private NdProviderStaticArg[] staticArgs; // The associated static arguments

        /**
         * Creates a new key.
         */
        ParameterKey(NdTemplateParameter parameter, NdProviderStaticArg[] staticArgs) {
            this.parameter = parameter;
            this.staticArgs = staticArgs;
        }

        /**
         * Returns hash code of the underlying %NdTemplateParameter object.
         */
        public int hashCode() {
            // Only the parameter is hashed, so keys for the same parameter with different static
            // arguments share a bucket and are told apart by equals. Equal keys always hold the
            // same parameter object, so they hash alike.
            return parameter.hashCode();
        }

        /**
         * Return true if the object matches the receiver.  It is
         * expected that the object is of class %ParameterKey.
         */
        public boolean equals(Object obj) {
            try {
                ParameterKey key = (ParameterKey) obj;
                // Keys match only for the identical parameter object and argument arrays of equal
                // length whose elements are pairwise equal, in order.
                if (key.parameter == this.parameter && key.staticArgs.length == this.staticArgs.length) {
                    for (int i = 0; i < this.staticArgs.length; i++)
                        if (!this.staticArgs[i].equals(key.staticArgs[i]))
                            return false;
                    return true;
                }
                return false;
            } catch (ClassCastException e) {
                // An object of another class compares unequal instead of raising the cast failure.
                return false;
            }
        }
    }

    /**
     * Resets the validator state and passes it the instantiation element to visit.
     */
    void validate(NdInstantiationElement instance)
        throws NdInvalidInstantiationException
    {
        // Fresh collections on every call keep failures from an earlier validation out of this
        // report.
        errors = new Vector();
        causes = new Vector();
        valueCache = new Hashtable(101, (float) 1.00);// count must be prime
        valueSetCache = new Hashtable(101, (float) 1.00);// count must be prime

        try {
            // Visitors record per-element failures themselves and keep going. Only an exception
            // escaping the root accept is charged to the root here.
            instance.accept(this);
        } catch (Exception e) {
            errors.addElement(instance);
            causes.addElement(e);
        } finally {
            // Caches are cleared even when visiting throws, so allowed values are not held after
            // the pass.
            valueCache = null;
            valueSetCache = null;
        }

        // Thrown only after the whole tree has been visited, so one exception carries every
        // recorded failure.
        if (errors.size() != 0)
            throw new NdInvalidInstantiationException(instance, errors, causes);
    }

    /**
     * Resolves and returns the values for instantiations of the specified
     * parameter.  If computed, the values are cached so they can be
     * returned for subsequently for other instances of the same
     * parameter and argument values.
     * <p>
     * The first element of the returned %Object array is the array of
     * values.  If %fillSet is true, then the
     * second element is a Hashtable of values.  The values in the Hashtable
     * are keys to the set of Objects that retrieve their value.
     */
    private Object[] resolveCachedValues(NdTemplateParameter parameter, NdInstantiationElement instance, NdInstantiationElement iteratedElement, boolean fillSet)
        throws NdTemplateException
    {
        NdValuedTemplate template = (NdValuedTemplate) parameter.getTemplate();
        Object [] returnValues = new Object[2];
        // Static arguments depend on the instance and the iterated element. They are part of the
        // key, so one parameter may have several cached value lists.
        NdProviderStaticArg[] staticArgs = template.computeArguments(parameter, instance, iteratedElement);
        ParameterKey key = new ParameterKey(parameter, staticArgs);

        // See if the entry already exists in the cache.
        // If it does not, compute the values and add them to the cache
        String[] allowedValues = (String[]) valueCache.get(key);
        // An empty array is cached like any other, so allowed values are computed once per key.
        if (allowedValues == null) {
            allowedValues = template.getAllowedValuesForElement(instance, staticArgs);
            valueCache.put(key, allowedValues);
        }
        returnValues[0] = allowedValues;

        // See if the set of values already exists in the cache.
        // If it does not, compute the values and add them to the cache
        Hashtable allowedSet = null;
        // The set is built only when requested, not already cached, and at least one value is
        // allowed. Otherwise the second slot is the cached set or null, and callers read null as
        // no membership check.
        if (fillSet && ((allowedSet = (Hashtable) valueSetCache.get(key)) == null)
            && allowedValues.length != 0) {

            // Create a Hashtable of proper size to hold all the values
            allowedSet = new Hashtable((((allowedValues.length/2) * 2) + 1), (float) 1.00);
            for (int i = 0; i < allowedValues.length; i++) {
                // Each value maps to itself. Duplicate values collapse into one entry, and only
                // presence is tested.
                allowedSet.put(allowedValues[i], allowedValues[i]);
            }
            valueSetCache.put(key, allowedSet);
        }
        returnValues[1] = allowedSet;

        return returnValues;
    }

    /**
     * Resolves and returns the values for instantiations of the specified
     * parameter.  If computed, the values are cached so they can be
     * returned for subsequently for other instances of the same
     * parameter and argument values.
     */
    private String[] resolveValues(NdTemplateParameter parameter, NdInstantiationElement instance, NdInstantiationElement iteratedElement)
        throws NdTemplateException
    { return (String[]) resolveCachedValues(parameter, instance, iteratedElement, false)[0]; }

    /**
     * Resolves and returns the Hashtable of values for instantiations of the
     * specified parameter.  If computed, the values are cached so they can be
     * returned for subsequently for other instances of the same parameter
     * and argument values.  The values in the Hashtable are keys to the
     * set of Objects that retrieve their value.
     */
    private Hashtable resolveValueSet(NdTemplateParameter parameter, NdInstantiationElement instance, NdInstantiationElement iteratedElement)
        throws NdTemplateException
    { return (Hashtable) resolveCachedValues(parameter, instance, iteratedElement, true)[1]; }

    /**
     * Validates the instantiation elements within the section.
     */
    public void visit(NdInstantiation instance) {
        NdInstantiationElement[] elements = instance.getElements();
        for (int i = 0; i < elements.length; i++) {
            try {
                // Each child is caught separately, so one failing element does not stop its
                // siblings from being validated.
                elements[i].accept(this);
            } catch (Exception e) {
                errors.addElement(elements[i]);
                causes.addElement(e);
            }
        }
    }

    /**
     * Validates that the list elements each refer to a template.
     */
    public void visit(NdInstantiationList list)
        throws NdInstantiationException
    {
        try {
            // Template failures are rewrapped so the reported failing element is the list.
            validateList(list);
        } catch (NdTemplateException e) {
            throw new NdInstantiationException(e, list);
        } catch(NdInvalidTemplateException e) {
            throw new NdInstantiationException(e, list);
        }
    }

    /**
     * Validates that the list elements each refer to a template.
     */
    private void validateList(NdInstantiationList list)
        throws NdInstantiationException, NdInvalidTemplateException, NdTemplateException
    {
        NdInstantiationElement containingInstance;

        // Find the parameter from this list
        NdTemplateParameter parameter = list.getParameter();
        // Checked before anything else, since every later step assumes a list parameter.
        if (! parameter.isList())
            throw new NdInstantiationException(NdStrings.formatOne("ElementDoesNotReferenceList",
                                                                   list.getPath()),
                                               list);

        NdTemplate template = parameter.getTemplate();
        // A non-valued template means a structured list. Its elements are only validated
        // recursively, with no allowed-value check.
        if (! template.isValued()) {
            if (list.isSelection())
                // A selection list has to be a valued template.
                throw new NdInstantiationException(NdStrings.formatOne("StructuredListIsSelection", list.getPath()), list);
            else {
                NdInstantiationElement[] elements = list.getElements();

                for (int i = 0; i < elements.length; i++) {
		    // A null entry is charged to the list, with its index (for example "3") in the
		    // message, and the loop continues.
		    if (elements[i] == null) {
			errors.addElement(list);
                        causes.addElement(new NdInstantiationException(NdStrings.formatTwo("ListElementIsNull", list.getPath(), String.valueOf(i)), list));
		    }
                    else {
                        try {
                            elements[i].accept(this);
                        } catch (Exception e) {
                            errors.addElement(elements[i]);
                            causes.addElement(e);
                        }
                    }
                }
                return;
            }
        }

        // Since it is valued, if the provider is a logical computation then we
        // do not need to verify any values.

        NdValuedTemplate vt = (NdValuedTemplate) template;
        NdTemplateValueProvider provider = null;
        try {
            // The provider is released in finally, even on the early return, and only if
            // peekProvider returned one.
            provider = vt.peekProvider();

            if (provider instanceof NdTemplateLogicalValueProvider)
                return;
        } finally {
            if (provider != null)
                vt.releaseProvider();
        }

        /* The template is valued. */
        /* Compare the entire list of allowed values with the values in the list */
        containingInstance = list.getContainingInstance();
        // The containing instance is the iterated element used to compute the static arguments,
        // and so the cache key.
        String[] allowedValues = resolveValues(parameter, list, containingInstance);

        Hashtable valueTable = new Hashtable((((allowedValues.length / 2) * 2) + 1), (float) 1.00);

        // Here the allowed values are template names, and each list element must reference one of
        // those templates.
        if (vt.isParameterValued(parameter)) {
            NdRepository repository = vt.getManager().getRepository();

            for (int i = 0; i < allowedValues.length; i++) {
                NdName name = NdName.createName(allowedValues[i], repository);
                NdTemplate temp = vt.lookup(name);
                // Allowed names are resolved to templates so membership is tested by template
                // object, not by name.
                valueTable.put(temp, temp);
            }

            NdInstantiationElement[] elements = list.getElements();
            // Only selection lists reject a repeated template. Other lists may reference the same
            // template more than once.
            Hashtable templateTable = (list.isSelection() ? new Hashtable(((((elements.length / 2) * 2) + 1)), (float) 1.00) : null);
            for (int i = 0; i < elements.length; i++) {
		if (elements[i] == null) {
		    errors.addElement(list);
		    causes.addElement(new NdInstantiationException(NdStrings.formatTwo("ListElementIsNull", list.getPath(), String.valueOf(i)), list));
		    continue;
                }

                try {
                // Any NullPointerException in this block, including one from accept, is reported
                // as ElementNotLinkedToTemplate.
                template = elements[i].getReferencedElement().getTemplate();

                if (valueTable.get(template) == null) {
                    throw new NdInstantiationException(NdStrings.formatTwo("TemplateNotInList",
                                                                           elements[i].getPath(),
                                                                           template.getGlobalName()),
                                                       elements[i]);
                }

                if (templateTable != null) {
                    if (templateTable.get(template) != null)
                        throw new NdInstantiationException(NdStrings.formatTwo("TemplateRepeatedInList",
                                                                               elements[i].getPath(),
                                                                               template.getGlobalName()),
                                                           elements[i]);
                    // Recorded only after both checks pass, so a rejected element does not block a
                    // later one.
                    templateTable.put(template, template);
                }

                    // Now validate the instantiation element.
                    elements[i].accept(this);

                } catch (NullPointerException e) {
                    errors.addElement(elements[i]);
                    causes.addElement(new NdInstantiationException(NdStrings.formatOne("ElementNotLinkedToTemplate", elements[i].getPath()), elements[i]));
                } catch (Exception e) {
                    errors.addElement(elements[i]);
                    causes.addElement(e);
                }
            }
            return;
        }

        // Null when no values are allowed, in which case membership is not checked.
        Hashtable hashtable = resolveValueSet(parameter, list, containingInstance);
        NdInstantiationElement[] elements = list.getElements();

        /* We might have allowed values.  Verify that each element */
        /* consists of a valued element */
        Hashtable instantiationTable = (list.isSelection() ? new Hashtable(((((elements.length / 2) * 2) + 1)), (float) 1.00) : null);
        for (int i = 0; i < elements.length; i++) {
	    if (elements[i] == null) {
		errors.addElement(list);
		causes.addElement(new NdInstantiationException(NdStrings.formatTwo("ListElementIsNull", list.getPath(), String.valueOf(i)), list));
		continue;
	    }

            try {
            // An element that is not a valued instance fails this cast and is reported as
            // InstanceNotValued.
            NdValuedInstance instance = (NdValuedInstance) elements[i];

            String value = instance.resolveValue();
            // A null value is allowed only when neither membership nor uniqueness is checked,
            // since Hashtable rejects a null key.
            if (value == null && (hashtable != null || instantiationTable != null))
                throw new NdInstantiationException(NdStrings.formatOne("NullInstantiationValue", instance.getPath()), instance);

            if (hashtable != null && hashtable.get(value) == null)
                throw new NdInstantiationException(NdStrings.formatTwo("InstanceNotInList",
                                                                       instance.getPath(),
                                                                       parameter.getReference()),
                                                   instance);

            if (instantiationTable != null) {
                if (instantiationTable.get(value) != null)
                    throw new NdInstantiationException(NdStrings.formatTwo("InstanceRepeatedInList",
                                                                       instance.getPath(),
                                                                       parameter.getReference()),
                                                   instance);
                // Marks the value as used, so a later equal value in a selection list is reported
                // as repeated.
                instantiationTable.put(value, value);
            }

                // Now validate the instantiation element.
                instance.accept(this);

            } catch (ClassCastException e) {
                errors.addElement(elements[i]);
                causes.addElement(new NdInstantiationException(NdStrings.formatOne("InstanceNotValued", elements[i].getPath()), elements[i]));
            } catch (Exception e) {
                errors.addElement(elements[i]);
                causes.addElement(e);
            }
        }
    }

    /**
     * Validates that the instantiation elements within the section.
     */
    public void visit(NdStructuredInstance instance) {
        // Each child is caught separately, so one failure does not stop the rest.
        NdInstantiationElement[] elements = instance.getElements();
        for (int i = 0; i < elements.length; i++) {
            try {
                elements[i].accept(this);
            } catch (Exception e) {
                errors.addElement(elements[i]);
                causes.addElement(e);
            }
        }
    }

    /**
     * Validates that the value satisfies the constraints of the template.
     */
    public void visit(NdValuedInstance instance)
        throws NdInstantiationException
    {
        try {
            validateValuedInstance(instance);
        } catch (NdTemplateException e) {
            throw new NdInstantiationException(e, instance);
        }
    }

    /**
     * Validates that the value satisfies the constraints of the template.
     */
    private void validateValuedInstance(NdValuedInstance instance)
        throws NdInstantiationException, NdTemplateException
    {
        NdTemplate template;

        /* The referenced element may be null, and the template may not be valued. */
        try {
            // A missing referenced element or template raises NullPointerException, reported below
            // as not linked.
            template = instance.getReferencedElement().getTemplate();

            NdTemplateValueProvider provider = null;
            try {
                // The cast raises ClassCastException for a non-valued template, reported as
                // InstanceNotValued.
                provider = ((NdValuedTemplate) template).peekProvider();
                if (provider instanceof NdTemplateLogicalValueProvider)
                    return;
            } finally {
                if (provider != null)
                    ((NdValuedTemplate) template).releaseProvider();
            }
        } catch (NullPointerException e) {
            throw new NdInstantiationException(NdStrings.formatOne("ElementNotLinkedToTemplate", instance.getPath()), instance);
        } catch (ClassCastException e) {
            throw new NdInstantiationException(NdStrings.formatOne("InstanceNotValued", instance.getPath()), instance);
        }

        boolean satisfies;
        try {
            // Any failure inside validateValue is wrapped so it names this instance.
            satisfies = instance.validateValue();
        } catch (Exception e) {
            throw new NdInstantiationException(e, instance);
        }

        // A plain false result gets its own message, distinct from a thrown failure.
        if (! satisfies) {
            throw new NdInstantiationException(NdStrings.formatOne("InstanceDoesNotSatisfyConstraints", instance.getPath()), instance);
        }
    }
}
