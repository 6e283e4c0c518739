package com.quarilix.template.engine;

/** 
 * The abstract base class of arguments used to call a value provider
 */
public abstract class NdProviderArg implements Cloneable {
    private String name;
    private String target;
    /**
     * Null until setTemplateParameter binds it.
     */
    private NdAbstractParameter templateParameter;

    /** 
     * Create a provider argument given the name of the argument including
     * any sub-context targeting information
     *
     * @param name the name of the argument, possibly including context targeting 
     * information
     */
    public NdProviderArg(String name) {
        // Splits at the last dot: "a.b.c" gives target "a.b" and name "c"; a name without a dot
        // has a null target. name must not be null.
        int targetIndex = name.lastIndexOf('.');
        this.target = (targetIndex != -1) ? name.substring(0, targetIndex) : null;
        this.name = (targetIndex != -1) ? name.substring(targetIndex + 1) : name;
    }

    /** 
     * Get the name of the argument, excluding any sub-context targeting
     * information
     * 
     * @return String
     */
    public String getName() {
        return name;
    }

    /** 
     * Set the name of the argument, excluding any sub-context targeting
     * information
     */
    public void setName(String name) {
        this.name = name;
    }

    /** 
     * Get the sub-context that the argument targets.  If the name for this
     * argument did not contain any sub-context targeting information, the
     * target returned is null.
     * 
     * @return String
     */
    public String getTarget() {
        return target;
    }

    /** 
     * Get the full name of the argument, including any sub-context targeting
     * information
     * 
     * @return String
     */
    public String getFullName() {
        // Rebuilds the dotted form, so target "a.b" and name "c" give "a.b.c" again; after setName
        // the new name is used.
        return (target != null) ? target + "." + name : name;
    }

    /** 
     * Get the template parameter bound to this argument
     * 
     * @return NdAbstractParameter
     */
    public NdAbstractParameter getTemplateParameter() {
        return templateParameter;
    }

    /** 
     * Set the template parameter bound to this argument
     */
    void setTemplateParameter(NdAbstractParameter templateParameter) {
        this.templateParameter = templateParameter;
    }

    /** 
     * Get the template
     */
    abstract NdTemplate getTemplate();

    /** 
     * Set the template
     */
    abstract void setTemplate(NdTemplate template);

    /** 
     * Tests whether this binding represents a statically resolved single value
     * 
     * @return boolean
     */
    public abstract boolean isSingleValue();

    /** 
     * Tests whether this binding represents a statically resolved multiple value
     * 
     * @return boolean
     */
    public abstract boolean isMultiValue();

    /** 
     * Tests whether this binding represents a statically resolved list of values
     * 
     * @return boolean
     */
    public abstract boolean isListValue();

    /** 
     * Tests whether this binding represents a dynamic value
     * 
     * @return boolean
     */
    public abstract boolean isDynamic();

    /** 
     * Get a static single value reference
     * 
     * @return String
     */
    public String getValue() {
        // These accessors throw by default; a subclass overrides only the one matching its kind,
        // so callers test isSingleValue, isMultiValue, isListValue or isDynamic first.
        throw new NdTemplateRuntimeException(NdStrings.format1("ArgNotStaticSingleValue", name));
    }

    /** 
     * Get a static multiple-value reference
     * 
     * @return NdProviderStaticSingleArg[]
     */
    public NdProviderStaticSingleArg[] getMultiValue() {
        throw new NdTemplateRuntimeException(NdStrings.format1("ArgNotStaticMultiValue", name));
    }

    /** 
     * Get a static list value, resolved to Strings.
     * 
     * @return String[]
     */
    public String[] getListValue() {
        throw new NdTemplateRuntimeException(NdStrings.format1("ArgNotStaticListValue", name));
    }

    /** 
     * Get the value of the relative flag of a dynamic argument.
     *
     * @return boolean
     */
    public boolean isRelative() {
        // Throws here; only an overriding subclass supplies a flag.
        throw new NdTemplateRuntimeException(NdStrings.format1("ArgNotDynamic", name));
    }

    /** 
     * Clone this argument; a clone failure is rethrown as an
     * NdTemplateRuntimeException
     * 
     * @return Object
     */
    public Object clone() {
        try {
            // A shallow copy: the clone shares the same templateParameter object with the
            // original.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This class implements Cloneable, so Object.clone does not throw here; the catch only
            // satisfies the checked exception.
            throw new NdTemplateRuntimeException(NdStrings.format1("CouldNotClone", getClass().getName()));
        }
    }

}
