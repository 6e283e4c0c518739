package com.quarilix.template.engine;

/**
 * The class represent an element of a template.
 */
public abstract class NdTemplateElement implements Cloneable
{

    /**
     * Null until setContainingTemplate is called, and null again on every clone.
     */
    private NdStructuredTemplate containingTemplate;

    /**
     * Sets the template that contains this element.
     * <p>
     * This is used internally.
     *
     * @param template   the new value.
     */
    void setContainingTemplate(NdStructuredTemplate template)
    {
        // Package-private, so only the engine package can attach an element to a template.
        containingTemplate = template;

    }


    /**
     * The template that directly contains this element, if any
     */
    public NdStructuredTemplate getContainingTemplate()
    {
        return containingTemplate;
    }

    /**
     * The NdTemplate that contains this instance/parameter.
     */
    public abstract NdTemplate getTemplate()
        throws NdTemplateException;

    /**
     * Return a string representing the type of template instance/parameter
     * the receiver is.
     */
    abstract String getTypeName();

    /**
     * Returns true if this element can be instantiated in a project.
     */
    abstract boolean canInstantiate();

    /**
     * Returns the node that the given path references from the receiver node.
     *
     * @param basePath   the remaining path that leads from the receiver to
     *                   the desired node.
     * @param start      the node to start following the path from.
     *
     * @throws NdTemplateException if there is a problem with the path.
     */
    abstract NdInstantiationElement resolvePath(TemplatePath basePath, NdInstantiationElement start)
        throws NdTemplateException;

    /**
     * The same as resolvePath but using the given list path.
     */
    abstract NdInstantiationElement resolveList(ListPathElement itemPath, NdInstantiationElement start)
        throws NdTemplateException;

    /**
     * The same as resolvePath but using the given item path.
     */
    abstract NdInstantiationElement resolveItem(IndexedPathElement itemPath, NdInstantiationElement start)
        throws NdTemplateException;

    /**
     * Return true if this template element has a default value.
     * This the base class version, which returns false.
     */
    boolean hasDefaultValue()
    {
        // Subclasses that carry a default value override this.
        return false;
    }

    /**
     * The name of the receiver that is at least unique for
     * its NdTemplate.  If this element is a parameter, this will
     * be a name that is specified for the parameter.
     */
    public abstract String getFullName();

    /**
     * Some form of text description of the instance.
     */
    public abstract String getDescription();

    /**
     * Clones <em>without</em> cloning the containing template.
     */
    public Object clone()
    {
        try
        {
            // Shallow copy: other fields are shared with the original unless a subclass copies
            // them.
            NdTemplateElement clone =
                (NdTemplateElement) super.clone();
            // The clone starts detached. Whoever adds it to a template must call
            // setContainingTemplate, or getContainingTemplate returns null.
            clone.containingTemplate = null;
            return(clone);
        }
        catch (CloneNotSupportedException e)
        {
            // Object.clone throws this only for objects that are not Cloneable, and this class
            // implements Cloneable. The branch only turns the checked exception into an unchecked
            // one.
            throw new NdTemplateRuntimeException(
                NdStrings.formatOne(
                "CouldNotClone",
                getClass().getName()));
        }
    }

    /**
     * Method of the visitor pattern. This is for visiting from a template.
     */
    public abstract void accept(NdTemplateVisitor visitor)
        throws NdTemplateException;
}
