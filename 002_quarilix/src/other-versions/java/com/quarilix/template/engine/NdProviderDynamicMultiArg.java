package com.quarilix.template.engine;

import java.util.Vector;

/**
 * A dynamic mult-value argument for template value providers.
 */
public class NdProviderDynamicMultiArg extends NdProviderDynamicArg {

    private NdParameterMapping[] mappings;

    /**
     * Creates a provider dynamic multi argument with the specified name and reference path.
     *
     * @param name   The name of the argument.
     * @param path   The reference path of argument.
     * @param relative    The relative flag.
     */
    public NdProviderDynamicMultiArg (String name, String path, boolean relative) {

        super(name, path, relative);

    }

    /**
     * Determines whether this is a single value.
     */
    public boolean isSingleValue () {
        return false;
    }

    /**
     * Determines whether this is a multi valued argument.
     */
    public boolean isMultiValue () {
        return true;
    }

    /**
     * Determines whether this is a list valued argument.
     */
    public boolean isListValue () {
        return false;
    }

    /**
     * Returns a copy of the mappings that convert the arg names into
     * template parameters.
     *
     * @return   A copy of all parameter mappings for the argument.
     */
    public NdParameterMapping[] getMappings () {

        NdParameterMapping[] array;

        // Returns an empty array rather than null when no mappings were set, and always a copy so
        // callers cannot change the internal array.
        if (this.mappings != null) {
            array = new NdParameterMapping[this.mappings.length];
            System.arraycopy(this.mappings, 0, array, 0, this.mappings.length);
        }
        else {
            array = new NdParameterMapping[0];
        }

        return array;

    }

    /**
     * Sets the parameter mappings for the argument.
     *
     * @param mappings   Parameter mappings for the argument.
     */
    public void setMappings (NdParameterMapping[] mappings) {

        // Copies the array, so later changes to the caller's array do not affect this argument.
        this.mappings = new NdParameterMapping[mappings.length];
        System.arraycopy(mappings, 0, this.mappings, 0, mappings.length);

    }

    void setMappingsFrom(Vector mappings) {
        this.mappings = new NdParameterMapping[mappings.size()];
        mappings.copyInto(this.mappings);
    }

    /**
     * Linear scan returning the first match, or null when nothing matches or no mappings are set.
     */
    NdParameterMapping findMapping (String parameter) {

        NdParameterMapping mapping = null;
        int num = mappings != null ? mappings.length : 0;

        for (int i = 0; i < num; i++) {
            if (mappings[i].getParameter().equals(parameter)) {
                mapping = mappings[i];
                break;
            }
        }

        return mapping;

    }

    /**
     * Creates a deep copy of this object.
     *
     * @return   A deep copy of this object.
     */
    public Object clone () {

        try {
            NdProviderDynamicMultiArg arg = (NdProviderDynamicMultiArg)super.clone();
            // Each mapping is cloned too, so the copy and the original never share mapping
            // objects.
            if (this.mappings != null) {
                arg.mappings = new NdParameterMapping[this.mappings.length];
                for (int i = 0; i < this.mappings.length; i++) {
                    arg.mappings[i] = (NdParameterMapping)this.mappings[i].clone();
                }
                return arg;
            }
            else {
                return arg;
            }
		}
		catch (CloneNotSupportedException e) {
            throw new NdTemplateRuntimeException(NdStrings.formatOne("CouldNotClone", this.getClass().getName()));
		}

    }

    NdProviderStaticArg toStaticArg(NdInstantiationElement element) throws NdTemplateException {
        // Only structured instances have named children that mappings can be looked up in.
        if (!(element instanceof NdStructuredInstance)) {
            throwParamNotStructured();
        }
        // No mappings gives an empty multi value rather than an error.
        NdProviderStaticSingleArg[] singleArgs = mappings != null
                ? new NdProviderStaticSingleArg[mappings.length] : new NdProviderStaticSingleArg[0];
        for (int i = 0; i < singleArgs.length; i++) {
            NdInstantiationElement childElement = element.lookup(mappings[i].getParameter().getName());
            // One missing child marks the whole multi value not available and drops any values
            // already resolved.
            if (childElement == null) {
                // A missing child is not an error; mark the multi value as not available.
                NdProviderStaticMultiArg argMav = new NdProviderStaticMultiArg(this.getName(), null);
                argMav.setTemplateParameter(this.getTemplateParameter());
                argMav.markNotAvailable();
                return argMav;
            }
            if (!(childElement instanceof NdValuedInstance)) {
                throwMappingNotValued(mappings[i].getArgName());
            }
            // Each child value is stored under the mapped argument name, not under the parameter
            // name.
            singleArgs[i] = new NdProviderStaticSingleArg(mappings[i].getArgName(), ((NdValuedInstance)childElement).resolveValue());
        }
        NdProviderStaticMultiArg arg = new NdProviderStaticMultiArg(this.getName(), singleArgs);
        arg.setTemplateParameter(this.getTemplateParameter());
        return arg;
    }
}
