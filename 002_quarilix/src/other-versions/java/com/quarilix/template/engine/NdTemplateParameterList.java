package com.quarilix.template.engine;

/**
 * Represents a source parameter on a structured template.
 * The parameter is a list, which means that the parameter has a source that
 * references a list of elements and provides the value for each of the
 * elements in the list.
 */
public class NdTemplateParameterList extends NdTemplateParameter
{

    /**
     * Defaults to 0.
     */
    private int minimum; // minimum allowed instances
    /**
     * Meaningful only while unlimited is false.
     */
    private int maximum; // maximum allowed instances
    private boolean selection;
    private boolean unlimited;

    public NdTemplateParameterList(String name, NdName reference,
			boolean selection) {
			this(new NdLocalName(name), reference, selection);
    }

    public NdTemplateParameterList(NdLocalName name, NdName reference,
												boolean selection) {
	super(name, reference);
	this.selection = selection;
	minimum = 0;
	// Starts unlimited; getMaximum throws until setMaximum is called.
	unlimited = true;
    }

	public void setMinimum(int minimum)
	{
		this.minimum = minimum;
	}

	public int getMinimum()
	{ return(minimum); }

	public void setMaximum(int maximum)
	{
		// Setting a maximum is what switches the limit on.
		this.maximum = maximum;
		unlimited = false;
	}

	public int getMaximum() {
		if (unlimited) {
				throw new NdTemplateRuntimeException
				    (NdStrings.getString("TemplateParameterListDoesNotHave"));
		}

    	return(maximum);
    }

	public void setUnlimitedMaximum() {
		// The old maximum stays in its field but is hidden, because getMaximum throws while
		// unlimited.
		unlimited = true;
    }

	public boolean hasUnlimitedMaximum() {
	    return unlimited;
	}

	@Override
	public boolean isSelection() {
		return selection;
	}

    @Override
	String getTypeName() {
		if (selection) {
			return "parameter-selection";
		} else {
			return "parameter-list";
		}
    }

    public boolean isList()
        { return(true); }

    /* for NdInstantiationElement */

    @Override
	NdInstantiationElement resolvePath(TemplatePath basePath, NdInstantiationElement start)
        throws NdTemplateException  {

		// No path may pass through a list node. rejectPath always throws, so the null return is
		// never reached.
		rejectPath(basePath,start);
		return(null);
    }

    @Override
	NdInstantiationElement resolveList(ListPathElement itemPath, NdInstantiationElement start)
        throws NdTemplateException {

		rejectPath(itemPath,start);
		return(null);
    }

    @Override
	NdInstantiationElement resolveItem(IndexedPathElement itemPath, NdInstantiationElement start)
        throws NdTemplateException {

		rejectPath(itemPath,start);
		return(null);
    }

    private void rejectPath(TemplatePath path,NdInstantiationElement node)
        throws NdTemplateException {
			// The message gives the rejected path and the path of the start node.
			throw new NdTemplateException(NdStrings.formatTwo(
                                        "CannotCreatePathReferencedByList",path,node.getPath()));
    }

    /**
     * Give a parameters instantiation list calculates the *valued*
     * value for the list.
     * <p>
     * If <code>size</code> is one, or the parameter is not a selection param
     * (that is, <code>isSelection()</code> returns <code>false</code>
     * for the parameter), a single value is repeated for the size of the list.
     */
    String[] resolveValues(NdInstantiationList instanceList, int size, TemplateInstantiator instantiator)
        throws NdTemplateException, NdMissingArgumentException 
    {
        String[] values;

        // Example: size 3 and not a selection gives one resolved value copied into three slots.
        // Size 0 gives an empty array, although the value is still resolved.
        if (size==1 || !selection) {
            values=new String[size];
            String value = resolveValue(instanceList, instantiator);
            for (int i=0;i<size;i++) {
                values[i] = value;
            }
	}
	else {
            NdTemplate template = getTemplate();

            // A selection with more than one slot lets the template produce a value for each slot.
            values = template.expandValues(template.collectStaticArgs(instanceList),
					size, instantiator, instanceList);
	}

	return(values);
    }

    /**
     * Returns a description of this parameter list.  This simply returns some
     * basic information about the parameter-list.
     */
    public String getDescription()
    {
	String kind = (selection) ? "parameter selection " : "parameter list ";

	return
	    kind + getName() + NdStrings.getString("Of") +
		getContainingTemplate().getDescription();
    }

    /**
     * Method of the visitor pattern.
     */
    @Override
	public void accept(NdTemplateVisitor visitor)
        throws NdTemplateException {
        visitor.visit(this);
    }

}
