package com.quarilix.template.engine;

/**
 * Iterates over the string values of a valued parameter. index marks the current value and only
 * moves forward.
 */
abstract class ValuedNodeIterator implements NdInstantiationNodeIterator, Cloneable {
    private NdInstantiationElement instantiationElement;
    private String[] values;
    private NdProviderStaticArg[] staticArgs;
    private boolean pinned;
    private boolean active;
    private int index;

    /**
     * Create a new valued iterator.
     *
     */
    ValuedNodeIterator(NdInstantiationElement instantiationElement) {
        super();
        this.instantiationElement = instantiationElement;
        this.values = null;
        this.staticArgs = null;
        this.pinned = false;
        this.active = true;
        this.index = 0;
    }

    /**
     * Get the parameter for this iterator.
     *
     */
    abstract NdAbstractParameter getParameter();

    /**
     * Determine whether this iterator remains active.
     *
     */
    boolean isActive() {
        return ( active );
    }

    /**
     * Set the values to be iterated over.
     *
     */
    void setValues(String[] values) {
        this.values = values;
    }

    /**
     * Obtain the values to be iterated over.
     *
     */
    String[] getValues() {
        return ( values );
    }

    /**
     * Obtain the containing element.
     *
     */
    NdInstantiationElement getElement() {
        return ( this.instantiationElement );
    }

    /**
     * Set the static arguments for the parameter.
     *
     */
    void setStaticArgs(NdProviderStaticArg[] staticArgs) {
        this.staticArgs = staticArgs;
    }

    /**
     * Obtain the static arguments for the parameter.
     *
     */
    NdProviderStaticArg[] getStaticArgs() {
        return ( staticArgs );
    }

    /**
     * Determine whether there are more values to be iterated over.
     *
     */
    boolean hasMoreValues() {
        // Returns false until values are set. generateContent reads values[index], so callers
        // should check this first.
        return ( ( values != null ) && ( index < values.length ) );
    }

    /**
     * Obtain the Element instantiating parameters for placeholders.
     *
     */
    public NdInstantiationElement getInstantiationElement() {
        return ( instantiationElement );
    }

    /**
     * Obtain the Element used during content generation.
     *
     */
    public NdInstantiationElement getInstantiationElementForGeneration() {
        return ( getInstantiationElement() );
    }

    /**
     * Obtain a path describing the current iterator context.
     *
     */
    public String getPath() {
        return ( new StringBuffer().append( instantiationElement.getPath() ).append( getParameter().getReference() ).toString() );
    }

    /**
     * Update this iterator to reflect the next repeated element.
     *
     */
    public void nextChild() {
        // A pinned iterator advances once and then becomes inactive, which keeps it at one
        // position in the hierarchy.
        index++;
        if ( pinned ) {
            active = false;
        }
    }

    /**
     * Pin this iterator.  The iterator should stay locked to the same position in the
     * instance hierarchy.
     *
     */
    public void pin() {
        pinned = true;
    }

    /**
     * Create a shallow clone of this iterator.
     *
     */
    public Object clone() {
        try {
            // The clone is shallow: it shares the values and staticArgs arrays but has its own
            // index, pinned and active.
            return ( super.clone() );
        } catch ( CloneNotSupportedException e ) {
            // This class is Cloneable, so we should never get here
            throw new NdTemplateRuntimeException( NdStrings.format1( "CouldNotClone", this.getClass().getName() ) );
        }
    }

    /**
     * Lookup the enclosing iterator.  In this case, the lookup will trigger
     * an exception since a valued parameter can have no children
     *
     * @throws NdTemplateException containing the pathname to the problem.
     */
    public NdInstantiationNodeIterator lookup(String path) throws NdTemplateException {
        // Always throws, because a valued parameter has no children to look up.
        throw new NdTemplateException( NdStrings.format3( "IllegalReferenceFromNonInstantiable", path, getParameter().getNameForErrorMessage(),
                                                          getPath() ) );
    }

    /**
     * Determine whether the iterator's node has a list attribute value.
     *
     */
    public boolean isList() {
        // Always reports a list, whatever the parameter.
        return ( true );
    }

    /**
     * Instantiate the referenced content.
     *
     */
    public NdContentElement[] generateContent(String parameterPath, NdPlaceholder placeholder, boolean newPlaceholder) throws NdTemplateException {
        NdContentElement[] contentElements;
        if ( values != null ) {
            NdProviderContext context = null;
            try {
                NdValuedTemplate template = ( NdValuedTemplate )getTemplate();
                context = instantiationElement.getProviderContext();
                // The template and element are pushed for the duration of the call and popped in
                // finally, even when instantiation throws.
                context.pushValuedTemplate( template );
                context.pushCurrentElement( instantiationElement );
                contentElements = template.instantiateSectionContent( context, values[index], staticArgs, placeholder, newPlaceholder );
            } catch ( ClassCastException e ) {
                // We know we're generating a valued template
                throw new NdTemplateException( e );
            } finally {
                if ( context != null ) {
                    context.popValuedTemplate();
                    context.popCurrentElement();
                }
            }
        } else {
            // With no values set, an empty array is returned instead of null.
            contentElements = new NdContentElement[0];
        }
        return ( contentElements );
    }
}
