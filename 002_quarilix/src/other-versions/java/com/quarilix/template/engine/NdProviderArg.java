package com.quarilix.template.engine;

/**
 * The base class for all provider arguments.
 */
public abstract class NdProviderArg implements Cloneable {

    private String              name;
    private String              target;
    private NdAbstractParameter templateParameter;

    /**
     * Creates a provider argument and parses the name into a target and
     * plain name. The target is the part before the last dot, if any.
     *
     * @param name   The full name of the argument.
     */
    public NdProviderArg (String name) {

        // Splits on the last dot only, so "a.b.c" gives target "a.b" and name "c", and "c" gives a
        // null target with name "c".
        int index = name.lastIndexOf('.');
        this.target = index != -1 ? name.substring(0, index) : null;
        this.name = index != -1 ? name.substring(index + 1) : name;

    }

    /**
     * Returns the name of the argument.
     *
     * @return   The name of the argument
     */
    public String getName () {

        return this.name;

    }

    /**
     * Returns the target of the argument, or null if the name had no target.
     *
     * @return   The target of the argument.
     */
    public String getTarget () {

        return this.target;

    }

    /**
     * Returns the full name (target and name) of the argument.
     *
     * @return   The full name of the argument
     */
    public String getFullName () {

        // Rebuilds the dotted form, so "a.b" + "c" gives back "a.b.c"; a null target yields the
        // bare name.
        return this.target != null ? this.target + "." + this.name : this.name;

    }

    /**
     * Gets the {@link     NdAbstractParameter} that this argument is being
     * collected for. It will be null if none has been assigned.
     *
     * @return   The template parameter being collected or null.
     */
    public NdAbstractParameter getTemplateParameter () {
        return this.templateParameter;
    }

    /**
     * Assigns the {@link     NdAbstractParameter} to which the argument
     * collection is associated.
     *
     * @param parameter   The associated template parameter.
     */
    void setTemplateParameter (NdAbstractParameter parameter) {

        // Package-private so only the engine can bind an argument to the parameter it is collected
        // for.
        this.templateParameter = parameter;

    }

    /**
     * Gets the containing template for this argument.
     *
     * @return   The containing template
     */
    abstract NdTemplate getContainingTemplate ();

    /**
     * Sets the containing template for the argument.
     */
    abstract void setContainingTemplate (NdTemplate template);

    /**
     * Determines whether this argument is a single value.
     *
     * @return   true this is a single value that is not in a list
     */
    public abstract boolean isSingleValue ();

    /**
     * Determines whether this argument is for a multi value.
     *
     * @return   true this is a multi value that is not in a list
     */
    public abstract boolean isMultiValue ();

    /**
     * Determines whether this argument is in a list.
     *
     * @return   true this argument is in a list
     */
    public abstract boolean isListValue ();

    /**
     * Determines whether this is a dynamic argument.
     *
     * @return   true this argument is dynamically resolved
     */
    public abstract boolean isDynamic ();

    /**
     * Returns the static single value for the argument. It will throw an
     * exception if the argument is not static or is not a single value.
     *
     * @return   The static single value for the argument.
     */
    public String getValue () {

        // Default for every kind; only subclasses holding a static single value override this.
        throw new NdTemplateRuntimeException(NdStrings.formatOne("ArgNotStaticSingleValue", this.name));
    }

    /**
     * Returns the static multi value for the argument. It will throw an
     * exception if the argument is not static or is not a multi value.
     *
     * @return   The static multi value for the argument.
     */
    public NdProviderStaticSingleArg[] getMultiValue () {

        // Default for every kind; only static multi-value subclasses override this.
        throw new NdTemplateRuntimeException(NdStrings.formatOne("ArgNotStaticMultiValue", this.name));
    }

    /**
     * Returns the static list value for the argument. It will throw an
     * exception if the argument is not static or is not a list value.
     *
     * @return   The static list value for the argument.
     */
    public String[] getListValue () {

        // Default for every kind; only static list subclasses override this.
        throw new NdTemplateRuntimeException(NdStrings.formatOne("ArgNotStaticListValue", this.name));
    }

    /**
     * Determines whether the dynamic template path is a relative path or not.
     * It is an error to call this if isDynamic returns false.
     *
     * @return   true the template path is relative to the enclosing template
     *      instance.
     */
    public boolean isRelative () {

        // Dynamic arguments override this, so reaching this line means a static argument was
        // asked.
        throw new NdTemplateRuntimeException(NdStrings.formatOne("ArgNotDynamic", this.name));
    }

    /**
     * Returns a shallow copy of this object.
     *
     * @return   A copy of this object.
     */
    public Object clone () {

        try {
            // Shallow copy: the template parameter reference is shared with the original.
            return super.clone();
		}
		catch (CloneNotSupportedException e) {
            // Only reached if a subclass drops Cloneable; turned into an unchecked template
            // exception.
            throw new NdTemplateRuntimeException(NdStrings.formatOne("CouldNotClone", this.getClass().getName()));
        }

    }

}
