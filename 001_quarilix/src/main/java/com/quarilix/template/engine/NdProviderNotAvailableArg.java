/*
 * A static single arg that stands for a value that could not be resolved. It reports itself as not
 * available, returns a null value and may carry the exception that explains why.
 */
package com.quarilix.template.engine;

class NdProviderNotAvailableArg
    extends NdProviderStaticSingleArg
{
    private NdTemplateException reason;

    NdProviderNotAvailableArg(String name)
    {
        this(name, null);
    }

    NdProviderNotAvailableArg(String name, NdTemplateException reason)
    {
        super(name, null);

        this.reason = reason;
    }

    public NdTemplateException getNotAvailableReason()
    {
        return reason;
    }

    public boolean isNotAvailable()
    {
        return true;
    }

    public String getValue()
    {
        return null;
    }
}
