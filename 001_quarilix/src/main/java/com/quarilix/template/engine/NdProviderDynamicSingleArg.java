/*
 * A single-value dynamic arg that turns a valued element into a static single arg named after
 * itself, carrying its template parameter.
 */
package com.quarilix.template.engine;

import com.quarilix.util.NdBaseObject;

public class NdProviderDynamicSingleArg
    extends NdProviderDynamicArg
{
    public NdProviderDynamicSingleArg(String name,
                                      String reference, boolean relative)
    {
        super(name, reference, relative);
    }

    public boolean isSingleValue()
    {
        return true;
    }

    public boolean isMultiValue()
    {
        return false;
    }

    public boolean isListValue()
    {
        return false;
    }

    public int hashCode()
    {
        return getName().hashCode();
    }

    public boolean equals(Object o)
    {
        if (o == this) return true;
        // Any dynamic arg kind is accepted here, compared on name, target, reference and relative
        // flag.
        if (o instanceof NdProviderDynamicArg)
        {
            NdProviderDynamicArg castO = (NdProviderDynamicArg)o;

            return NdBaseObject.areEqual(getName(), castO.getName())
                && NdBaseObject.areEqual(getTarget(), castO.getTarget())
                && NdBaseObject.areEqual(getReference(), castO.getReference())
                && isRelative() == castO.isRelative();
        }
        else
            return false;
    }

    /* package */
    NdProviderStaticArg toStaticArg(NdInstantiationElement element)
        throws NdTemplateException
    {
        // An unvalued element throws; otherwise its evaluated value becomes the arg's value.
        if (!element.isValued())
            throwParamNotValued();

        NdProviderStaticArg staticArg =
            new NdProviderStaticSingleArg(getName(),
                                          ((NdValuedInstance)element).evaluateValue());
        staticArg.setTemplateParameter(getTemplateParameter());

        return staticArg;
    }
}
