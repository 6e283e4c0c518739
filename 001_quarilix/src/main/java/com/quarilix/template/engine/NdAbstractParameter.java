package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdParameterReference;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.util.DeterminatorKey;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdSystemProperties;

import java.util.Vector;

/**
 * Base class representing a parameter defined by a template.
 */
public abstract class NdAbstractParameter extends NdTemplateElement {

	public boolean isForMetaphorSupport(){
		return false;
	}
	
    /**
     * Identity sentinels for resolveArguments; their contents are never read.
     */
    private static final Object TARGETED_MARKER = new Object();
    private static final Object UNTARGETED_MARKER = new Object();

    private NdParameterReference parameterReference;
    private NdRepositoryItemReference templateReference;
    private String comment;
    private String ideName;
    private String displayName;

    private NdProviderArg[] overrideArguments;

    private NdAttribute[] attributes;

    /**
     * Protected constructor used by subclasses.
     *
     * @param reference the reference that the parameter uses to identify itself.
     * @param templateRef the repository item reference identifying the template to be used for values of
     * this parameter.
     */
    protected NdAbstractParameter(String reference, NdRepositoryItemReference templateRef) {
        // The name is checked before the reference is built. An illegal name throws
        // IllegalArgumentException unless deprecated mode is on.
        checkParameterName(reference);
        parameterReference = new InternalParameterReference(reference);
        templateReference = templateRef;
    }

    /**
     * Protected constructor used by subclasses.
     *
     * @param parameterReference the reference that the parameter uses to identify itself.
     * @param templateReference the repository item reference identifying the template to be used for values of
     * this parameter.
     */
    protected NdAbstractParameter(NdParameterReference parameterReference, NdRepositoryItemReference templateReference) {
        this.parameterReference = parameterReference;
        this.templateReference = templateReference;
    }

    /**
     * Protected constructor used by subclasses.
     *
     * @param templateRef the template identifying the template to be used for values of
     * this parameter.
     */
    protected NdAbstractParameter(NdRepositoryItemReference templateRef) {
        // The reference stays null until getReference(true) generates one.
        this((NdParameterReference)null, templateRef);
    }

    /**
     * Returns a string containing all the characters that are not allowed in a parameter name.
     *
     * @return a string containing all the characters that are not allowed in a parameter name.
     */
    public static String getIllegalParameterNameCharacters() {
        // A name containing any of these characters is rejected. If the set were empty, every name
        // would pass.
        return ".:[]$\"/\\"; // NOTRANS -- implementation detail
    }

    /**
     * Given a parameter name, returns the index of the first illegal character in the name.
     *
     * @param name the parameter name to check
     * @return the index of the first illegal character, or -1 if no illegal characters were found.
     */
    public static int getIllegalParameterNameCharIndex(String name) {
        String illegalCharacters = getIllegalParameterNameCharacters();
        int retval = -1;
        // The loop stops at the first illegal character. A null name throws NullPointerException.
        if (illegalCharacters.length() > 0) {
            int size = name.length();
            for (int i = 0; i < size; ++i) {
                char c = name.charAt(i);
                if (illegalCharacters.indexOf(c) >= 0) {
                    retval = i;
                    break;
                }
            }
        }
        return retval;
    }

    private static void checkParameterName(String name) throws IllegalArgumentException {
        int index = getIllegalParameterNameCharIndex(name);
        if (index >= 0) {
            // In deprecated mode, illegal names are accepted silently.
            if (!NdSystemProperties.isDeprecatedModeEnabled()) {
                throw new IllegalArgumentException(
                        NdStrings.format2("IllegalCharacterInParameterName", name.substring(index, index + 1), name)); // NOTRANS
            }
        }
    }

    /**
     * Retrieves the reference key of the parameter. Note that you
     * do not need to set a parameter reference. If one is not set,
     * an internal parameter reference will be generated when
     * this method is called.
     *
     * @return the parameter reference key
     */
    public NdParameterReference getReference() {
        return getReference(true);
    }

    /**
     * Retrieves the reference key of the parameter.
     *
     * @param create true if a parameter reference
     * should be created if not set on the parameter,
     * false if a null return should be permitted.
     * @return the parameter reference.
     */
    public NdParameterReference getReference(boolean create) {
        // A generated reference is cached in the field. Later calls return it even if the IDE or
        // display name changes afterwards.
        if (parameterReference == null && create) {
            NdStructuredTemplate template = getContainingTemplate();
            if (template != null) {
                // An IDE name or display name may have been set, so try to use that first.
                String stem = (ideName != null && getIllegalParameterNameCharIndex(ideName) == -1)
                    ? ideName
                    : ((displayName != null && getIllegalParameterNameCharIndex(displayName) == -1)
                        ? displayName
                        : "VH1"); // NOTRANS

                NdAbstractParameter[] params = template.getParameters();
                NdHashMap paramRefs = new NdHashMap(params.length+1, (float)1);
                for (int index = 0; index < params.length; ++index) {
                    // Only parameters that already have a reference reserve a name. Other unnamed
                    // parameters, including this one, get theirs when asked.
                    if (params[index].parameterReference != null) {
                        paramRefs.put(params[index].parameterReference.toString(), Boolean.TRUE);
                    }
                }
                // Try to find a unique reference
                int counter = 1;
                // Counter numbering starts at 1. Example: if the IDE name "price" and "VH1" are
                // both taken, the result is "VH2".
                while (true) {
                    boolean isFound = (paramRefs.get(stem) != null);
                    if (!isFound) {
                        break;
                    }
                    stem = "VH" + counter++; // NOTRANS
                }
                parameterReference = new InternalParameterReference(stem);
            }
            else {
                // If the parameter is not contained in a template, we generate a generic reference
                parameterReference = new InternalParameterReference(
                        (new DeterminatorKey()).createKey(DeterminatorKey.KEY_SOURCE).substring(0, 8));
            }
        }
        return parameterReference;
    }

    /**
     * Retrieves the repository item reference identifying the template
     * of allowable values for this parameter.
     *
     * @return the repository item reference identifying the template of
     *         allowable values for this parameter.
     */
    public NdRepositoryItemReference getTemplateReference() {
        return templateReference;
    }

    /**
     * Sets the repository item reference identifying the template of
     * allowable values for this parameter.
     *
     * @param ref the repository item reference identifying the template of
     * allowable values for this parameter.
     */
    public void setTemplateReference(NdRepositoryItemReference ref) {
        assignTemplateReference(ref, true);
    }

    /**
     * Internal method that sets the template reference, optionally without
     * notifying the containing template that the parameter has been modified.
     *
     * @param ref the new template reference for the parameter
     * @param notify true if the containing template should be notified that
     * the parameter has been modified, or false if that should be done by the
     * caller.
     * NOTRANS -- internal method
     */
    void assignTemplateReference(NdRepositoryItemReference ref, boolean notify) {
        templateReference = ref;
        if (notify) {
            notifyContainerModified();
        }
    }

    /**
    * Internal method that notifies the containing template that the parameter has been modified.
    */
    void notifyContainerModified() {
        // Only contained parameters notify anyone; a standalone parameter changes silently.
        NdTemplate template = getContainingTemplate();
        if (template != null) {
            template.notifyTemplateModified(this);
        }
    }

    /**
     * Registers a linked instantiation with the containing template.
     *
     * @param inst the instantiation to register.
     */
    // NOTRANS -- internal method
    void addLinkedInstantiation(NdInstantiation inst) {
        // This and the next three methods require the parameter to be in a template and throw
        // NullPointerException otherwise.
        getContainingTemplate().addLinkedInstantiation(inst);
    }

    // NOTRANS -- internal method
    void removeLinkedInstantiation(NdInstantiation inst) {
        getContainingTemplate().removeLinkedInstantiation(inst);
    }

    // NOTRANS -- internal method
    void addLinkedElement(NdInstantiationElement elem) {
        getContainingTemplate().addLinkedElement(elem);
    }

    // NOTRANS -- internal method
    void removeLinkedElement(NdInstantiationElement elem) {
        getContainingTemplate().removeLinkedElement(elem);
    }

    /**
     * Determines whether this parameter is valued.
     *
     * @return true if this parameter is valued; false if this parameter is not
     * valued.
     * @throws NdTemplateException if the template for the parameter could not be retrieved.
     */
    public boolean isValued() throws NdTemplateException {
        // Valued-ness comes from the referenced template, so this throws whenever getTemplate
        // does.
        return getTemplate().isValued();
    }

    /**
     * Returns the attributes for the parameter. If the attributes have not been set yet,
     * an array containing no attributes is returned.
     *
     * @return the array of attributes for the template parameter.
     */
    public NdAttribute[] getAttributes() {
        // Never returns null. The array is a copy, but the NdAttribute objects are shared with
        // this parameter.
        if (attributes == null) {
            return new NdAttribute[0];
        }

        NdAttribute[] clones = new NdAttribute[attributes.length];
        System.arraycopy(attributes, 0, clones, 0, clones.length);
        return clones;
    }

    // NOTRANS -- internal method
    NdAttribute[] getAttributesDirect() {
        // Returns the internal array itself, possibly null; writes to it change this parameter.
        return attributes;
    }

    /**
     * Sets the attributes for the parameter. Attributes are individual name-value pairs.
     * The array of attributes can be null, which indicates that no
     * attributes have been set on the parameter.
     *
     * @param attrs the array of attributes for the template parameter.
     */
    public void setAttributes(NdAttribute[] attrs) {
        // The array is copied, so later changes to the caller's array have no effect. null clears
        // all attributes.
        if (attrs != null) {
            attributes = new NdAttribute[attrs.length];
            System.arraycopy(attrs, 0, attributes, 0, attrs.length);
        }
        else {
            attributes = null;
        }
    }

    /**
     * Adds an attribute to the parameter. Attributes are individual name-value pairs.
     *
     * @param attr the attribute to add to the parameter.
     */
    public void addAttribute(NdAttribute attr) {
        // Grows the array by one element per call. Names are not checked for duplicates, and
        // getAttribute returns the first match.
        NdAttribute[] newAttrs;
        if (attributes != null) {
            newAttrs = new NdAttribute[attributes.length+1];
            System.arraycopy(attributes, 0, newAttrs, 0, attributes.length);
            attributes = newAttrs;
        }
        else {
            newAttrs = new NdAttribute[1];
            attributes = newAttrs;
        }

        newAttrs[newAttrs.length-1] = attr;
    }

    // NOTRANS -- internal method
    void setAttributesFromVector(Vector attrs) {
        // The vector must hold only NdAttribute objects, or copyInto throws ArrayStoreException.
        attributes = new NdAttribute[attrs.size()];
        attrs.copyInto(attributes);
    }

    /**
     * Returns the attribute with the name specified.
     *
     * @param name the name of the attribute to retrieve
     * @return the attribute instance
     */
    public NdAttribute getAttribute(String name) {
        if (attributes == null) {
            return null;
        }

        for (int counter = 0; counter < attributes.length; ++counter) {
            NdAttribute attr = attributes[counter];
            // Names match case-sensitively with equals. A null element in the array would throw
            // here.
            if (attr.getName().equals(name)) {
                return attr;
            }
        }
        return null;
    }

    /**
     * Returns the value of the attribute with the name specified, or null if there
     * is no such attribute.
     *
     * @param name the name of the attribute to retrieve
     * @return the attribute's value
     */
    public String getAttributeValue(String name) {
        NdAttribute attr = getAttribute(name);
        return attr != null ? attr.getValue() : null;
    }

    /**
     * Sets the value of the attribute with the name specified. If there
     * is no such attribute, the attribute is created.
     *
     * @param name the name of the attribute to update
     * @param value the attribute's value
     */
    public void setAttributeValue(String name, String value) {
        NdAttribute attr = getAttribute(name);
        if (attr != null) {
            // The attribute is updated in place, so copies returned earlier by getAttributes see
            // the new value.
            attr.setValue(value);
        }
        else {
            addAttribute(new NdAttribute(name, value));
        }
    }

    // NOTRANS -- internal method
    boolean isSelectionAllowed() {
        return false;
    }

    /**
     * Returns true if the type of the parameter is instantiable.
     *
     * @return true if the parameter is of an instantiable type, or
     * false if not.
     */
    public abstract boolean isInstantiable();

    /**
     * Returns true if the parameter is a list of instantiable values.
     *
     * @return true if the parameter is a list, otherwise false.
     */
    public abstract boolean isList();

    boolean isParameter() {
        return true;
    }

    /**
     * A parameter holds several values when it is a list.
     */
    boolean isMultiValued() {
        return isList();
    }

    /**
     * A convenience method to determine whether this parameter is a template
     * argument.
     *
     * @return true if this parameter is a template argument, otherwise false.
     */
    public boolean isTemplateArgument() {
        return false;
    }

    /**
     * Returns true if the parameter is a selection.
     *
     * @return true if the parameter is a selection, otherwise false.
     */
    public abstract boolean isSelection();

    /**
     * Sets the override arguments for the parameter. These override arguments will be used
     * to look up the value for the template parameter, rather than just using the parameter
     * reference or key.
     *
     * @param newArgs the array of override arguments for the parameter.
     */
    public void setOverrideArguments(NdProviderArg[] newArgs) {
        // newArgs must be non-null. Each argument is bound to this parameter before the container
        // is notified.
        overrideArguments = new NdProviderArg[newArgs.length];
        System.arraycopy(newArgs, 0, overrideArguments, 0, newArgs.length);
        for (int counter = 0; counter < overrideArguments.length; ++counter) {
            overrideArguments[counter].setTemplateParameter(this);
        }
        notifyContainerModified();
    }

    /**
     * Inserts an override argument for the parameter at the location specified in the array.
     *
     * @param newArg the override argument to insert into the parameter
     * @param index the index at which to place the argument in the override
     * arguments array.
     */
    public void insertOverrideArgumentAt(NdProviderArg newArg, int index) {
        NdProviderArg[] newArray;

        if (overrideArguments != null) {
            int oldLength = overrideArguments.length;
            newArray = new NdProviderArg[oldLength+1];
            // index must be between 0 and the current length, or arraycopy throws. Example:
            // inserting x at 1 into [a, b, c] gives [a, x, b, c]. When no array exists yet, index
            // is ignored.
            System.arraycopy(overrideArguments, 0, newArray, 0, index);
            newArray[index] = newArg;
            System.arraycopy(overrideArguments, index, newArray, index+1, oldLength-index);
        }
        else {
            newArray = new NdProviderArg[1];
            newArray[0] = newArg;
        }
        overrideArguments = newArray;
        newArg.setTemplateParameter(this);
        notifyContainerModified();
    }

    /**
     * Removes an override argument from the parameter.
     *
     * @param oldArg the override argument to remove from the parameter
     */
    public void removeOverrideArgument(NdProviderArg oldArg) {
        // Requires override arguments to have been set. Matching is by identity, and every
        // occurrence of oldArg is removed. If nothing matches, the method throws.
        int oldLength = overrideArguments.length;
        Vector v = new Vector(oldLength);
        for (int counter = 0; counter < oldLength; ++counter) {
            NdProviderArg arg = overrideArguments[counter];
            if (arg != oldArg) {
                v.addElement(arg);
            }
        }
        int newLength = v.size();
        if (newLength == oldLength) {
            throw new NdTemplateRuntimeException(NdStrings.format1("ArgDoesNotExist", oldArg.getName()));
        }
        overrideArguments = new NdProviderArg[newLength];
        if (newLength > 0) {
            v.copyInto(overrideArguments);
        }
        notifyContainerModified();
    }

    // NOTRANS -- internal method
    void setOverrideArgumentsFromVector(Vector v) {
        // Unlike setOverrideArguments, this does not notify the container.
        overrideArguments = new NdProviderArg[v.size()];
        v.copyInto(overrideArguments);
        for (int counter = 0; counter < overrideArguments.length; ++counter) {
            overrideArguments[counter].setTemplateParameter(this);
        }
    }

    // NOTRANS -- internal method
    void setOverrideArgumentAt(NdProviderArg newArg, int index) {
        // The argument is stored as given: it is not bound to this parameter and the container is
        // not notified. index must already exist.
        overrideArguments[index] = newArg;
    }

    /**
     * Determines if the parameter has any override arguments.
     *
     * @return true if the parameter has override arguments, otherwise false.
     */
    public boolean hasOverrideArguments() {
        // An empty array counts the same as none.
        return (overrideArguments != null && overrideArguments.length != 0);
    }

    /**
     * Determines if the parameter has any dynamic override arguments.
     *
     * @return true if the parameter has dynamic override arguments, otherwise false.
     */
    public boolean hasDynamicOverrideArguments() {
        boolean result = false;
        if (overrideArguments != null) {
            for (int counter = 0; counter < overrideArguments.length; ++counter) {
                if (overrideArguments[counter].isDynamic()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Determines if the parameter has any static (i.e., non-dynamic) override arguments.
     *
     * @return true if the parameter has static (i.e., non-dynamic) override arguments, otherwise false.
     */
    public boolean hasStaticOverrideArguments() {
        boolean result = false;
        if (overrideArguments != null) {
            for (int counter = 0; counter < overrideArguments.length; ++counter) {
                if (!overrideArguments[counter].isDynamic()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }


    /**
     * Determines if the parameter has any dynamic relative override arguments.
     *
     * @return true if the parameter has dynamic relative override arguments, otherwise false.
     */
    public boolean hasDynamicRelativeOverrideArguments() {
        boolean result = false;
        if (overrideArguments != null) {
            for (int counter = 0; counter < overrideArguments.length; ++counter) {
                if (overrideArguments[counter].isDynamic() && overrideArguments[counter].isRelative()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Determines if the parameter has any dynamic absolute override arguments.
     *
     * @return true if the parameter has dynamic absolute override arguments, otherwise false.
     */
    public boolean hasDynamicAbsoluteOverrideArguments() {
        boolean result = false;
        if (overrideArguments != null) {
            for (int counter = 0; counter < overrideArguments.length; ++counter) {
                if (overrideArguments[counter].isDynamic() && !overrideArguments[counter].isRelative()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns the array of override arguments for the template parameter.
     *
     * @return the array of override arguments for the template parameter.
     */
    public NdProviderArg[] getOverrideArguments() {
        NdProviderArg[] retval;

        if (overrideArguments != null) {
            retval = new NdProviderArg[overrideArguments.length];
            System.arraycopy(overrideArguments, 0, retval, 0, overrideArguments.length);
        }
        else {
            retval = new NdProviderArg[0];
        }
        return retval;
    }

    /**
     * Returns the array of dynamic override arguments for the template parameter.
     *
     * @return the array of dynamic override arguments for the template parameter.
     */
    public NdProviderArg[] getDynamicOverrideArguments() {
        NdProviderArg[] retval;

        // The original order of the dynamic arguments is preserved.
        Vector v = new Vector();
        if (overrideArguments != null) {
            for (int counter = 0; counter < overrideArguments.length; ++counter) {
                if (overrideArguments[counter].isDynamic()) {
                    v.addElement(overrideArguments[counter]);
                }
            }
            retval = new NdProviderArg[v.size()];
            v.copyInto(retval);
        }
        else {
            retval = new NdProviderArg[0];
        }
        return retval;
    }

    /**
     * Returns the array of static (i.e., non-dynamic) override arguments for the template parameter.
     *
     * @return the array of static (i.e., non-dynamic) override arguments for the template parameter.
     */
    public NdProviderArg[] getStaticOverrideArguments() {
        NdProviderArg[] retval;

        // If we have no arguments, just return an empty array.
        Vector v = new Vector();
        if (overrideArguments != null) {
            for (int counter = 0; counter < overrideArguments.length; ++counter) {
                if (!overrideArguments[counter].isDynamic()) {
                    v.addElement(overrideArguments[counter]);
                }
            }
            retval = new NdProviderArg[v.size()];
            v.copyInto(retval);
        }
        else {
            retval = new NdProviderArg[0];
        }
        return retval;
    }

    // NOTRANS -- internal method
    NdProviderArg[] getOverrideArgumentsDirect() {
        return overrideArguments;
    }

    /**
     * Get an array of the statically resolvable arguments for this parameter. Includes resolved dynamic
     * arguments.
     *
     * @param layoutElement the layout element for which the
     * arguments are being resolved.
     * @param dataElement the data element used for resolving "absolute" dynamic arguments.
     * @return an array of statically resolvable arguments.
     * @exception NdTemplateException if a dynamic override arguments
     * can not be resolved.
     */
    NdProviderStaticArg[] resolveStaticArguments(NdInstantiationElement layoutElement, NdInstantiationElement dataElement) throws NdTemplateException {
        return resolveArguments(layoutElement, dataElement, null);
    }

    /**
     * Get an array of the statically resolvable arguments for this parameter. Includes resolved dynamic
     * arguments.
     *
     * @param layoutElement the layout element for which the
     * arguments are being resolved.
     * @param dataElement the data element used for resolving "absolute" dynamic arguments.
     * @param templateArgument the templateArgument being resolved, if this is being
     * called to resolve the value of a template argument. This is used to
     * detect and prevent circular references. For all other cases, this
     * argument is null.
     * @return an array of statically resolvable arguments.
     * @exception NdTemplateException if a dynamic override argument
     * can not be resolved.
     */
    NdProviderStaticArg[] resolveArguments(
        NdInstantiationElement layoutElement,
        NdInstantiationElement dataElement,
        NdStructuredTemplateArgument templateArgument) throws NdTemplateException {

        NdProviderArg[] currOverrides;

        String argRef = null;
        String currHref = null;
        String currLocation = null;
        // Filtering only applies when resolving for a template argument. Only overrides named
        // after that argument are kept. Targeted overrides, those with a non-null target, count
        // only when the target equals the containing template's storage name or serialized
        // location. Example: for argument "x" with overrides [untargeted u1, matching t1,
        // untargeted u2], the result is [t1]. With [non-matching t1, untargeted u1], the result is
        // [u1].
        if (templateArgument != null && overrideArguments != null) {
            argRef = templateArgument.getReference().toString();

            NdTemplate tmplt = getTemplate();
            // If the value of an argument that is a template is another template, we need to take
            // the storage name and location of the containing template into account.
            if (tmplt.isValued() && tmplt.valueIsTemplateReference()) {
                NdTemplate src = templateArgument.getContainingTemplate();
                currHref = src.getStorageName();
                NdLocation location = src.getRepositoryLocation();
                if (location != null) {
                    currLocation = location.getSerializedLocation();
                }
            }

            Vector collected = new Vector(overrideArguments.length);
            // Tri-state: null means nothing kept yet, UNTARGETED_MARKER means the last kept
            // override was untargeted, and TARGETED_MARKER means a matching targeted override has
            // been kept. The markers are compared by identity only.
            Object seen = null;
            for (int counter = 0; counter < overrideArguments.length; ++counter) {
                if (argRef.equals(overrideArguments[counter].getName())) {
                    String targetHref = overrideArguments[counter].getTarget();
                    if (targetHref != null) {
                        // currHref is set only when the template is valued and its value is a
                        // template reference, so a targeted override for any other kind of
                        // parameter is an error.
                        if (currHref == null) {
                            throw new NdTemplateException(
                                NdStrings.format3(
                                    "ParameterDoesNotReferenceTemplateList",
                                    overrideArguments[counter].getFullName(),
                                    getNameForErrorMessage(),
                                    TemplateLocationNames.describeTemplate(tmplt)));
                        }

                        boolean include = false;
                        if (targetHref.equals(currHref)) {
                            include = true;
                        }
                        if (!include && currLocation != null && targetHref.equals(currLocation)) {
                            include = true;
                        }

                        // A non-matching targeted override is dropped without changing the marker,
                        // so untargeted overrides around it are still kept.
                        if (include) {
                            // If we have already seen an untargeted value, we're making it obsolete
                            // so we have to remove that value.
                            if (seen == UNTARGETED_MARKER) {
                                // The index advances only when nothing was removed, because
                                // removeElementAt shifts the later elements down.
                                for (int innerCounter = 0; innerCounter < collected.size(); /* spacer */) {
                                    NdProviderArg existing = (NdProviderArg)collected.elementAt(innerCounter);
                                    if (existing.getTarget() == null) {
                                        collected.removeElementAt(innerCounter);
                                    }
                                    else {
                                        ++innerCounter;
                                    }
                                }
                            }
                            collected.addElement(overrideArguments[counter]);
                            seen = TARGETED_MARKER;
                        }
                    }
                    else {
                        // If we've seen targeted values, then we have to skip untargeted values
                        if (seen == TARGETED_MARKER) {
                            continue;
                        }

                        collected.addElement(overrideArguments[counter]);
                        seen = UNTARGETED_MARKER;
                    }
                }
            }
            currOverrides = new NdProviderArg[collected.size()];
            collected.copyInto(currOverrides);
        }
        else {
            // Without a template argument, every override is used unfiltered. With a template
            // argument but no overrides, currOverrides stays null and an empty array is returned.
            currOverrides = overrideArguments;
        }

        if (currOverrides != null) {
            NdStructuredTemplate template = getContainingTemplate();

            // Find the nearest layout element, starting at layoutElement, whose template
            // is the containing template of this parameter; relative arguments resolve against it.
            NdInstantiationElement currEl = layoutElement;
            while (currEl != null) {
                try {
                    if (currEl.dereference().getTemplate() == template) {
                        break;
                    }
                }
                catch (NdInstantiationRuntimeException e) {
                    // A failure is only tolerated on the starting element.
                    if (currEl != layoutElement) {
                        throw e;
                    }
                }
                currEl = currEl.getParent();
            }

            Vector v = new Vector();

            for (int counter = 0; counter < currOverrides.length; ++counter) {
                if (currOverrides[counter].isDynamic()) {
                    // Without a layout element, nothing can be evaluated, so each dynamic argument
                    // becomes an unavailable placeholder with no exception attached.
                    if (layoutElement == null) {
                        v.addElement(createUnavailableArg(currOverrides[counter].getName(), null));
                    }
                    else {
                        NdProviderDynamicArg dynamicArg = (NdProviderDynamicArg)currOverrides[counter];

                        String arg = dynamicArg.getReference();
                        boolean registered = false;
                        try {
                            if (templateArgument != null) {
                                //
                                // don't want to let evaluation continue if we are already
                                // evaluating the dynamic argument for the parameter
                                // that we are stepping into via this template argument,
                                // unless the template's value is a template reference.
                                //
                                ArgumentKey key = new ArgumentKey(arg, layoutElement, dynamicArg, templateArgument);
                                NdTemplateManager manager = layoutElement.getManager();
                                // Re-entering the same key is allowed only when the template's
                                // value is a template reference. Otherwise the nested evaluation
                                // is reported as a circular reference.
                                if (manager.isInProgress(key) && !getTemplate().valueIsTemplateReference()) {
                                    throwCircularReference(key);
                                }
                                else {
                                    manager.pushInProgress(key);
                                    // The flag records that a key was pushed, so the finally block
                                    // pops exactly once and only after a push. If
                                    // throwCircularReference throws, nothing was pushed and
                                    // nothing is popped.
                                    registered = true;
                                }
                            }
                            dynamicArg.collectArgs(
                                layoutElement,
                                this,
                                v,
                                dynamicArg.isRelative() ? currEl : dataElement);
                        }
                        catch (NdTemplateException e) {
                            // Retryable failures abort the whole resolution. Any other failure
                            // turns just this argument into an unavailable placeholder that
                            // carries the exception, so the remaining arguments still resolve.
                            if (e.isRetryable()) {
                                throw e;
                            }

                            v.addElement(createUnavailableArg(dynamicArg.getName(), e));
                        }
                        catch (NdInvalidPathElementException e) {
                            throw new NdTemplateException(TemplatePath.formatError(arg, e));
                        }
                        finally {
                            if (registered) {
                                layoutElement.getManager().popInProgress();
                            }
                        }
                    }
                }
                else {
                    // Static arguments are cloned so that callers cannot change the stored
                    // overrides. The result array is typed NdProviderStaticArg[], so these clones
                    // and everything collectArgs adds must be NdProviderStaticArg, otherwise
                    // copyInto throws ArrayStoreException.
                    v.addElement(currOverrides[counter].clone());
                }
            }

            NdProviderStaticArg[] resolvedArgs = new NdProviderStaticArg[v.size()];
            v.copyInto(resolvedArgs);
            return resolvedArgs;
        }
        else {
            return new NdProviderStaticArg[0];
        }
    }

    /**
     * Identifies one dynamic argument evaluation in the manager's in-progress stack. It is an
     * inner class, so keys from different parameters never compare equal even when all their
     * fields match.
     */
    private class ArgumentKey {
        private String argName;
        private NdInstantiationElement instantiationElement;
        private NdProviderDynamicArg providerArg;
        private NdStructuredTemplateArgument templateArgument;

        ArgumentKey(
            String argName,
            NdInstantiationElement instantiationElement,
            NdProviderDynamicArg providerArg,
            NdStructuredTemplateArgument templateArgument) {
            this.argName = argName;
            this.instantiationElement = instantiationElement;
            this.providerArg = providerArg;
            this.templateArgument = templateArgument;
        }

        NdAbstractParameter getOwner() {
            return NdAbstractParameter.this;
        }

        NdProviderDynamicArg getProviderArg() {
            return providerArg;
        }

        NdStructuredTemplateArgument getTemplateArgument() {
            return templateArgument;
        }

        NdInstantiationElement getElement() {
            return instantiationElement;
        }

        public int hashCode() {
            // Hashes only the name and template argument, both of which equals also compares, so
            // equal keys hash alike. templateArgument must be non-null; keys are only built when
            // it is.
            return argName.hashCode() ^ templateArgument.hashCode();
        }

        public boolean equals(Object obj) {
            ArgumentKey other;
            try {
                other = (ArgumentKey)obj;
            }
            catch (ClassCastException e) {
                return false;
            }
            // Everything except the name is compared by identity.
            return NdAbstractParameter.this == other.getOwner()
                && templateArgument == other.templateArgument
                && providerArg == other.providerArg
                && instantiationElement == other.instantiationElement
                && argName.equals(other.argName);
        }
    }

    private NdProviderStaticArg createUnavailableArg(String name, NdTemplateException ex) {
        NdProviderStaticArg unavail = new NdProviderNotAvailableArg(name, ex);
        unavail.setTemplateParameter(this);
        return unavail;
    }

    /**
     * Always throws. It builds the message from the in-progress stack, walking from the newest
     * entry down to the one equal to key and appending one bracketed segment per entry. Every
     * entry on the stack must be an ArgumentKey.
     */
    private void throwCircularReference(ArgumentKey key) throws NdTemplateException {
        NdProviderDynamicArg dynamicArg = key.getProviderArg();
        NdTemplate thisTemplate = getContainingTemplate();
        NdInstantiationElement layoutElement = key.getElement();

        StringBuffer buffer = new StringBuffer(
            NdStrings.format3(
                "TemplateArgumentCircularReference", // NOTRANS
                dynamicArg.getName(),
                getNameForErrorMessage(),
                thisTemplate.getFullName()));
        Vector inProgress = layoutElement.getManager().getInProgress();
        int index = inProgress.size()-1;
        Object[] args = new Object[7];
        while (index >= 0) {
            ArgumentKey other = (ArgumentKey)inProgress.elementAt(index--);
            buffer.append(" ["); // NOTRANS
            // dynamicArg was resolving a template argument when it
            // came up with the reference to another parameter.
            dynamicArg = other.getProviderArg();
            args[0] = dynamicArg.getName();
            // This parameter is that parameter.
            NdAbstractParameter owner = other.getOwner();
            args[1] = owner.getNameForErrorMessage();
            thisTemplate = owner.getContainingTemplate();
            args[2] = thisTemplate.getFullName();
            // The referenced parameter must resolve in that template; the next line dereferences
            // it.
            NdAbstractParameter referencedParam = thisTemplate.lookupParameterByPath(TemplatePath.parse(dynamicArg.getReference(), layoutElement.getInstantiation()));
            args[3] = referencedParam.getNameForErrorMessage();
            thisTemplate = referencedParam.getContainingTemplate();
            args[4] = thisTemplate.getFullName();
            referencedParam = other.getTemplateArgument();
            args[5] = referencedParam.getNameForErrorMessage();
            thisTemplate = referencedParam.getContainingTemplate();
            args[6] = thisTemplate.getFullName();
            buffer.append(
                NdStrings.formatArray(
                    "TemplateArgumentInvocation", // NOTRANS
                    args));
            buffer.append(']'); // NOTRANS

            if (key.equals(other)) {
                break;
            }
        }
        throw new NdTemplateException(buffer.toString());
    }

    /**
     * Associates a comment with the parameter.
     *
     * @param comment the comment to be associated with the parameter.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Retrieves the comment associated with the parameter.
     *
     * @return the comment associated with the parameter.
     */
    public String getComment() {
        return comment;
    }

    /**
     * Sets the IDE name associated with the parameter.
     *
     * @param ideName the IDE name associated with the parameter.
     */
    public void setIdeName(String ideName) {
        this.ideName = ideName;
    }

    /**
     * Retrieves the IDE name associated with the parameter.
     *
     * @return the IDE name associated with the parameter.
     */
    public String getIdeName() {
        return ideName;
    }

    /**
     * Sets the display name associated with the parameter.
     *
     * @param displayName the display name associated with the parameter.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Returns the display name associated with the parameter.
     *
     * @return the display name associated with the parameter.
     */
    public String getDisplayName() {
        return displayName;
    }

    // NOTRANS -- internal method
    protected String localizeString(String value) {
        return getContainingTemplate().localizeString(value);
    }

    /**
     * Returns a display label for the parameter. If the base element provides no label,
     * the parameter reference key is returned.
     *
     * @return the parameter display label or parameter key
     */
    public String getDisplayLabel() {
        String label = super.getDisplayLabel();
        if (label == null) {
            // This may generate and cache a reference as a side effect.
            label = getReference().toString();
        }
        return label;
    }

    // NOTRANS -- used in error messages
    public String getNameForErrorMessage() {
        // Reads the field directly, so no reference is generated here. If neither the IDE name nor
        // a reference is set, this throws NullPointerException.
        return ideName != null ? ideName : parameterReference.toString();
    }

    // NOTRANS -- internal method
    boolean isReferenceAssignable() {
        return true;
    }

    /**
     * Returns the template that the parameter references which defines its allowable values.
     *
     * @return the template that this parameter references, which defines the parameter's type.
     * @throws NdTemplateException if the template for the parameter could not be retrieved.
     */
    public NdTemplate getTemplate() throws NdTemplateException {
        if (templateReference == null) {
            throw new NdNullTemplateReferenceException(getContainingTemplate(), this);
        }
        try {
            return templateReference.lookupTemplate(getContainingTemplate());
        }
        catch (NdUnresolvableReferenceException ex) {
            // The message is rewrapped only when this parameter's own reference failed. Failures
            // of nested references propagate unchanged.
            if (ex.getReference() == templateReference) {
                throw new NdUnresolvableReferenceException(
                    templateReference,
                    NdStrings.format1(
                        "CouldNotLocateParameterType",
                        getFullNameForErrorMessage()));
            }
            throw ex;
        }
        catch (NdInvalidTemplateException e) {
            throw new NdTemplateException(e);
        }
        catch (NdNullTemplateReferenceException ex) {
            // Attaches this parameter to the exception so its message can name it.
            ex.setParameter(this);
            throw ex;
        }
    }

    // NOTRANS -- internal method
    NdTemplate lookupReferencedTemplate(NdRepositoryItemReference reference) throws NdTemplateException, NdInvalidTemplateException {
        NdTemplate result = null;
        NdTemplate tmplt = getContainingTemplate();
        try {
            result = reference.lookupTemplate(tmplt);
        }
        catch (NdUnresolvableReferenceException ex) {
            if (ex.getReference() == reference) {
                throw new NdUnresolvableReferenceException(
                    templateReference,
                    NdStrings.format1(
                        "CouldNotLocateParameterType",
                        getFullNameForErrorMessage()));
            }
            throw ex;
        }
        catch (NdTemplateNotFoundException e) {
            // For an internal reference, retry the lookup relative to this parameter's
            // own template when that template belongs to a different root template.
            if (reference.isInternal()) {
                NdTemplate orig = getTemplate();
                if (orig.getRootTemplate() != tmplt.getRootTemplate()) {
                    result = reference.lookupTemplate(orig);
                }
            }
            if (result == null) {
                throw e;
            }
        }
        // A valued template is rejected here; only non-valued templates are returned.
        if (result.isValued()) {
            throw new NdTemplateException(
                NdStrings.format3(
                    "BadTemplateList",
                    TemplateLocationNames.describeTemplate(result),
                    TemplateLocationNames.describeParameter(this),
                    getNameForErrorMessage()));
        }
        return result;
    }

    /**
     * Returns the full reference "path" through the template, as a string.
     *
     * @return the full reference "path" through the template, as a string.
     */
    public String getFullName() {
        StringBuffer result = new StringBuffer();
        result.append(getContainingTemplate().getPath());
        // An empty path yields just the reference. Example: path "a.b" and reference "x" give
        // "a.b.x".
        if (result.length() != 0) {
            result.append('.');
        }
        // Calling getReference may generate and cache a reference as a side effect.
        result.append(getReference());
        return result.toString();
    }

    // NOTRANS -- used for error messages.
    public String getFullNameForErrorMessage() {
        StringBuffer result = new StringBuffer();
        result.append(getContainingTemplate().getPathForErrorMessage());
        if (result.length() != 0) {
            result.append('.');
        }
        result.append(getNameForErrorMessage());
        return result.toString();
    }

    /**
     * Returns a copy of the parameter. Override arguments are cloned;
     * parameter attributes are copied by reference. The parameter reference
     * of the copy is reset to null.
     *
     * @return a copy of the parameter.
     */
    public Object clone() {
        // The copy gets a fresh reference, generated on demand, so it does not collide with the
        // original inside the same template.
        return clone(false);
    }

    /**
     * Returns a copy of the parameter. Override arguments are cloned;
     * parameter attributes are copied by reference.
     *
     * @param copyReference controls whether or not the parameter
     * reference key from the original is used for the clone, or
     * whether it is set to null. Setting to null lets a default
     * key be generated for the copy.
     * @return a copy of the parameter.
     */
    public Object clone(boolean copyReference) {
        NdAbstractParameter result = (NdAbstractParameter)super.clone();
        if (!copyReference) {
            // With copyReference true, the copy shares the same reference object as the original.
            result.parameterReference = null;
        }
        if (overrideArguments != null) {
            result.overrideArguments = new NdProviderArg[overrideArguments.length];
            for (int counter = 0; counter < overrideArguments.length; ++counter) {
                // Override arguments are cloned one by one, while the attributes array stays
                // shared with the original.
                result.overrideArguments[counter] = (NdProviderArg)overrideArguments[counter].clone();
            }
        }
        return result;
    }

    // NOTRANS -- internal method
    // Returns the dynamic arguments registered for this parameter in the root template.
    NdProviderDynamicArg[] getRootDynamicArguments() {
        NdStructuredTemplate template = getContainingTemplate();
        return template.getRootTemplate().getStaticDependencies(this);
    }
}
