package com.quarilix.template.engine;

/**
 * Iterates over the instantiated values of a parameter within one instantiation element. index
 * selects the current value.
 */
abstract class AbstractNodeIterator
    implements NdInstantiationNodeIterator, Cloneable
{
    private NdInstantiationElement element;          // Instantiation element in which node is contained 

    private String[]               values;            // Instantiated values for iteration.
    private NdProviderStaticArg[]  staticArgs;        // Static arguments if template provider-based.
    private boolean                pinned;            // If true, the next iteration deactivates the iterator.
    /**
     * Cleared by nextChild once the iterator has been pinned.
     */
    private boolean                active;
    private int                    index;             // Index into the values array.

    abstract NdAbstractParameter getParameter();


    // Constructor
    AbstractNodeIterator(NdInstantiationElement instance)
    {
        element  = instance;
        values   = null;
	staticArgs = null;
        pinned   = false;
	active   = true;
        index    = 0;
    }

    boolean isActive() { return active; }
    void setValues(String[] values)
    { this.values = values; }

    String[] getValues()
    { return values; }

    NdInstantiationElement getElement()
    { return element; }

    void setStaticArgs(NdProviderStaticArg[] staticArgs)
    { this.staticArgs = staticArgs; }

    NdProviderStaticArg[] getStaticArgs()
    { return staticArgs; }

    /**
     * False until values are set, and once index passes the last value.
     */
    boolean hasMoreValues() {
        if (values != null && index < values.length)
            return true;
        return false;
    }

    /**
     * Gets the instantiation element in which the iterator was created.
     */
    public NdInstantiationElement getInstantiationElement()
    { return element; }

    /**
     * Gets the path in which the iterator appears.
     */
    public String getPath()
    {
        // The parameter name is appended directly, with no separator added.
        return element.getPath() + this.getParameter().getName();
    }


    /**
     * Moves to the next iteration of the parent.
     */
    public void nextChild()
    {
        // The index always advances. Pinning only clears active on this call, and callers read it
        // through isActive.
        index++;
        if (pinned)
            active = false;
    }

    /**
     * Pins the iterator so it will have a maximum of one more iteration.
     */
    public void pin() { pinned = true; }

    /**
     * Copies the iterator.
     */
    public Object clone()
    {
        try {
            // Object.clone copies fields shallowly. The copy shares element, values and staticArgs
            // but keeps its own index and flags, so it advances independently.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new NdTemplateRuntimeException(NdStrings.formatOne("CouldNotClone", getClass().getName()));
        }
    }

    /**
     * Always throws, since references cannot be looked up from within
     * an iterator.
     */
    public NdInstantiationNodeIterator lookup(String referenceName)
        throws NdTemplateException
    {
        // We cannot lookup parameter instance names from within an iterator.
        throw new NdTemplateException(NdStrings.formatThree("IllegalReferenceFromNonInstantiable", referenceName, this.getParameter().getName(), this.getPath()));
    }

    /**
     * Returns %true, since the iterator always corresponds to a list.
     */
    public boolean isList()
    {
        return true;
    }

    /**
     * Finds the first matching iterator that corresponds to the supplied
     * template in the instantiation hierarchy.
     *
     * <b>%template</b> a template used to find a matching iterator.
     * <i>%null</i> if no matching iterator is found.
     */
    public NdInstantiationNodeIterator findMatchingIterator(NdTemplate template)
        throws NdTemplateException
    {
        NdInstantiationElement parent;
        // Walks outward from this element, including the element itself. The nearest one whose
        // template is the identical object wins.
        for (parent = this.element; parent != null; parent = parent.getParent()) {
            if (parent.getTemplate() == template) {
                break;
            }
        }
        if (parent != null)
            return parent.getNodeIterator();
        return null;
    }

    /**
     * Generates a section of content for the current iteration of the
     * iterator.
     */
    public NdContentElement generateContent(String uid, boolean flag)
        throws NdTemplateException
    {
        NdContentElement element = null;
        // Without values, nothing is generated. With flag true, an empty section is still
        // returned.
        if (values != null) {
            NdProviderContext context = null;
            try {
                NdValuedTemplate template = (NdValuedTemplate) getTemplate();
                context = this.element.getProviderContext();
                context.pushValuedTemplate(template);
                context.pushCurrentElement(this.element);

                // The caller must ensure index is within values. Past the end, the array access
                // throws.
                element = template.createContentElement(context, uid, values[index], staticArgs, flag);
            } catch (ClassCastException e) {
                throw new NdTemplateException(e);
            } finally {
                // Both context stacks are popped even when content creation throws.
                if (context != null) {
                    context.popValuedTemplate();
                    context.popCurrentElement();
                }
            }
        }
        if (flag) {
            // When flag is true, the result is wrapped in a new section carrying uid.
            NdContentSection newContainer = new NdContentSection(uid);
            if (element != null)
                newContainer.addElement(element);
            return newContainer;
        }
        return element;
    }

    /**
     * Returns the object used by the iterator.
     */
    public abstract Object getIteratedObject();

    /**
     * Return %true if the iterator has more children.
     * 
     * <b>%result</b> true if the iterator has more children.
     */
    public abstract boolean hasMoreChildren()
        throws NdTemplateException;

    /**
     * Gets the template corresponding to the iterator in the instantiation.
     */
    public abstract NdTemplate getTemplate()
        throws NdTemplateException;

    /**
     * Returns true if the iterator object matches.
     */
    public abstract boolean matchesLoop(NdInstantiationNodeIterator loop);
}
