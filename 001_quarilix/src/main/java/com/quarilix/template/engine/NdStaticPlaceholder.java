package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdRepositoryItemReference;

import java.util.Vector;

/**
 * A placeholder referencing a template within a repository.
 *<p>
 *Thread Safety: This class is not thread safe.
 */
public class NdStaticPlaceholder extends NdAbstractContentElement implements DynamicContent
{
    /**
     * One shared instance is enough, since a zero-length array has no elements to change.
     */
    private static final NdProviderArg [] EMPTY_ARGUMENTS =
        new NdProviderArg [0];
    
    /**
     * Create a new static placeholder given the template reference.
     *@param    templateReference   Contains the repository path of the template to reference.
     */
    public NdStaticPlaceholder (NdRepositoryItemReference templateReference)
    {
        super ();
        this.templateReference = templateReference;
        this.overrideArguments = EMPTY_ARGUMENTS;
    }
    
    /**
     * Copy constructor for non-annotated elements.
     */
    NdStaticPlaceholder (NdStaticPlaceholder original)
    {
        super ();
        this.templateReference = original.templateReference;
        // Only the array is copied. The NdProviderArg objects themselves are shared with the
        // original.
        this.overrideArguments = 
            new NdProviderArg [original.overrideArguments.length];
        System.arraycopy (
            original.overrideArguments, 
            0, 
            this.overrideArguments, 
            0, 
            this.overrideArguments.length);
    }
    
    /**
     * Return the  override arguments associated with this placeholder.
     */
    public NdProviderArg [] getOverrideArguments ()
    {
        // Callers get a copy, so replacing entries in it does not change this placeholder.
        NdProviderArg [] arguments = 
            new NdProviderArg [this.overrideArguments.length];
        System.arraycopy (
            this.overrideArguments,
            0,
            arguments,
            0,
            this.overrideArguments.length);
        return (arguments);
    }
    
    /**
     * Set the  override arguments associated with this placeholder.
     */
    public void setOverrideArguments (NdProviderArg [] overrideArguments)
    {
        // The caller's array is copied, so later changes to it are not seen here. A null array
        // throws NullPointerException.
        this.overrideArguments =
            new NdProviderArg [overrideArguments.length];
        System.arraycopy (
            overrideArguments,
            0,
            this.overrideArguments,
            0,
            overrideArguments.length);
    }
    
    /**
     * Set the  override arguments associated with this placeholder.
     * Does a batch update by doing a copy off of the argument vector.
     */
    void setOverrideArgumentsFrom (Vector arguments)
    {
        // Every element of the vector must be an NdProviderArg, otherwise copyInto throws
        // ArrayStoreException.
        this.overrideArguments = 
            new NdProviderArg [arguments.size ()];
        arguments.copyInto (this.overrideArguments);
    }
    
    /**
     * Return the actual set of arguments.
     */
    NdProviderArg [] getOverrideArgumentsDirect ()
    {
        // Returns the internal array without copying, so any change to it writes through to this
        // placeholder.
        return (this.overrideArguments);
    }
    
    /**
     * Return a reference to the registered template definition.
     * @return                      The repository path of the referenced
     *                              template definition.
     */
    public NdRepositoryItemReference getTemplateReference ()
    {
        return (templateReference);
    }
    
    /**
     * Get the dynamic status of this instance.
     *@return                       Always true.
     */
    public boolean isDynamic ()
    {
        return (true);
    }
 
    /**
     *Get the placeholder status of this instance.
     *@return                       Always true.
     */
    public boolean isStaticPlaceholder ()
    {
        return (true);
    }
    
    /**
     * Returns the tag name of the element.
     */
    public String getTagName ()
    {
        return ("static_placeholder");
    }
    
    /**
     * Returns an annotated copy of the element.
     */
    public AnnotatedElement createAnnotatedCopy ()
    {
        // Returns an annotated version of this placeholder, unlike the non-annotated copy that
        // follows.
        return (new AnnotatedStaticPlaceholder (this));
    }
    
    public NdContentElement createNonAnnotatedCopy ()
    {
        return (new NdStaticPlaceholder (this));
    }
    
    public void accept (NdContentVisitor visitor) throws NdTemplateException
    {
        visitor.visit (this);
    }
    
    /**
     * Reference to the repository path of the template definition.
     */
    private NdRepositoryItemReference templateReference;
    
    /**
     * The override arguments.
     */
    private NdProviderArg [] overrideArguments;
}
