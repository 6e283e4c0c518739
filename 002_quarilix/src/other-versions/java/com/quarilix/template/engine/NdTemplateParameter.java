package com.quarilix.template.engine;

import java.util.Vector;

/**
 * Represents a source parameter on a structured template.
 * The parameter has a source, that provides value(s).
 */
public class NdTemplateParameter extends NdAbstractParameter 
{
	/**
	 * Names the source class to load through the manager. Null means the parameter has no source.
	 */
	private String sourceName;
	/**
	 * Created lazily by getSource and cleared on clone.
	 */
	private NdInstantiationElementSource source;
	/**
	 * Starts empty and is never null, so callers can read its length without a check.
	 */
	private NdProviderStaticArg[] staticArgs = new NdProviderStaticArg[0];

	public NdTemplateParameter(String name, NdName reference)
	{
		this(new NdLocalName(name), reference);
	}

	public NdTemplateParameter(NdLocalName name, NdName reference)
	{
		super(name, reference);
	}

	public void setSourceName(String sourceName)
	{  this.sourceName = sourceName; }

	public String getSourceName()
	{ return(sourceName);}

	/**
	 * Sets the static arguments for this parameter.
	 *
	 * @param pStaticArgs  a vector whose contents
	 *                        are all <code>NdProviderStaticArg</code>
         *                        class objects.
	 */
	void setStaticArgs(Vector pStaticArgs)
	{
		// Replaces the whole array. Every element must be an NdProviderStaticArg, or copyInto
		// throws ArrayStoreException.
		staticArgs = new NdProviderStaticArg[pStaticArgs.size()];
		pStaticArgs.copyInto(staticArgs);
	}

	/**
	 * Returns an array of the static arguments that have been set.
	 * If none have been set this will be an empty array.
	 */
	NdProviderStaticArg[] getStaticArgs()
	{ return(staticArgs); }

	/**
	 * Returns the source for the receiver, initializing the
	 * source if need be, or null if none exists.
	 * @throws NdTemplateException if the source cannot be loaded.
	 */
	NdInstantiationElementSource getSource()
            throws NdTemplateException
        {
            // Builds the source at most once per instance. With no source name, this method
            // returns null.
            if (sourceName!=null && source==null) {
		try {

                    // Needs the containing template, since the manager is reached through it.
                    NdTemplateManager mgr = getTemplate().getManager();
                    // Class.newInstance requires an accessible no-argument constructor on the
                    // source class.
                    NdInstantiationElementSource newSource = (NdInstantiationElementSource) mgr.getSourceClass(sourceName).newInstance();

                    // provider context for source
                    NdProviderContext ctx=mgr.getProviderContext();

                    // reset source properties
                    newSource.reset(ctx);

                    // set source static args
                    NdProviderStaticArg[] sourceStaticArgs=new NdProviderStaticArg[staticArgs.length];

                    // The source receives its own array, so it cannot reorder or replace the
                    // parameter's entries. The argument objects themselves are shared.
                    System.arraycopy(staticArgs,0,sourceStaticArgs,0,staticArgs.length);
                    newSource.setArgs(ctx,sourceStaticArgs);
                    source = newSource;
                }
                catch (NdTemplateException tex) {
                    // Template exceptions pass through unchanged; anything else is wrapped with
                    // the source name.
                    throw tex;
                }
                catch (Exception ex) {
                    throw new NdTemplateException(ex,
                        NdStrings.formatOne("UnableToLoadSource", sourceName));
		}
            }
            return(source);
        }

	/**
	 * @return the resolved template type information for the template that is
	 *         model for the receiver.
	 * <p>
	 *  This can only be invoked on parameters of valued templates where the
	 *  model is not a template type itself.
	 */
	public ValueProviderInfo getResolvedTypeInfo()
		throws NdTemplateException
	{
            NdTemplate template = getTemplate();
		
            // Order matters: the owning template must be valued before its parameter value type or
            // its model template is examined.
            if (!template.isValued()) {
                throw new NdTemplateException(NdStrings.formatTwo("CannotResolveTypeInfoForParam",
                                                                getName(), getReference()));
            }

            // a value type of 1 is rejected here
            if (template.getParameterValueType(this)==1)
            {
                throw new NdTemplateException(NdStrings.formatOne(
                                                                "IllegalGetResolvedTypeInfoInvocation",
                                                                template.getInternalName()));
            }
		
            NdTemplate modelTemplate = template.getTemplateForParameter(this);

            // The model must itself be valued, since ValueProviderInfo is built from an
            // NdValuedTemplate.
            if (!modelTemplate.isValued()) {
                throw new NdTemplateException(NdStrings.formatTwo("IllegalTemplateModelTemplateNotValued",
                                                                modelTemplate.getInternalName(),
                                                                template.getInternalName()));
            }
		
            return(new ValueProviderInfo((NdValuedTemplate)modelTemplate));
	}

	/**
	 * Returns the value that the receiver would resolve to at the given node.
	 *
	 * @exception NdTemplateException if a problem occurs.
	 */
	String resolveValue(NdInstantiationElement node, TemplateInstantiator instantiator)
        throws NdTemplateException, NdMissingArgumentException 
	{
            NdTemplate template = getTemplate();
            // Static args are collected at the given node, then formatted by the template.
            return(template.formatValue(template.collectStaticArgs(node), instantiator, node));
	}

    String getTypeName() { return("parameter"); }

    public boolean isList()
        { return (false); }

    boolean isSelection() {
        return(false);
    }

    public boolean isInstantiable()
        { return (true); }

    /* for NdInstantiationElement */

    NdInstantiationElement resolvePath(TemplatePath basePath, NdInstantiationElement start)
        throws NdTemplateException  {

        return(getTemplate().resolvePath(basePath,start));
    }

    NdInstantiationElement resolveList(ListPathElement itemPath, NdInstantiationElement start)
        throws NdTemplateException {

        return(getTemplate().resolveList(itemPath,start));
    }

    NdInstantiationElement resolveItem(IndexedPathElement itemPath, NdInstantiationElement start)
        throws NdTemplateException {

        return(getTemplate().resolveItem(itemPath,start));
    }

    /**
     * Returns a description of this parameter, made of its name and the
     * description of the containing template.
     */
    public String getDescription() {
        // Requires a containing template; a fresh clone has none until it is attached again.
        return (NdStrings.formatTwo("ParameterdDesc", getName(),
                                                getContainingTemplate().getDescription()));
    }

    public Object clone() {

        NdTemplateParameter theClone = (NdTemplateParameter) super.clone();

        // Dropped so that the clone loads its own source instead of sharing the original's.
        theClone.source = null;

        /* Make a copy of the static args */
        if (staticArgs != null) {
            // Each argument is cloned, so edits to the clone's arguments leave the original's
            // untouched.
            theClone.staticArgs = new NdProviderStaticArg[staticArgs.length];
            for (int i = 0; i < staticArgs.length; i++) {
                theClone.staticArgs[i] = (NdProviderStaticArg) staticArgs[i].clone();
            }
        }

        return (theClone);
    }

    /**
     * Method of the visitor pattern.
     */
    public void accept(NdTemplateVisitor visitor)
        throws NdTemplateException {
        visitor.visit(this);
    }
}
