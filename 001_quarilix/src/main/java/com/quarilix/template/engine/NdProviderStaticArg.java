/*
 * Base for resolved args: not dynamic, available unless a subclass says otherwise, and able to
 * hold a template set from within the package.
 */
package com.quarilix.template.engine;

public abstract class NdProviderStaticArg
    extends NdProviderArg
{
    private NdTemplate template;

    public NdProviderStaticArg(String name)
    {
        super(name);
    }

    public boolean isDynamic()
    {
        return false;
    }

    public boolean isNotAvailable()
    {
        return false;
    }

    public NdTemplateException getNotAvailableReason()
    {
        return null;
    }

    public NdTemplate getTemplate()
    {
        return template;
    }

    /* package */ void setTemplate(NdTemplate template)
    {
        this.template = template;
    }

    /**
     * Each subclass supplies its components as static args, or throws when it has none, as the
     * list arg does.
     */
    abstract NdProviderStaticArg[] getMultiValueArray();

    public abstract void setValue(String value);

    public abstract boolean equals(Object o);
}
