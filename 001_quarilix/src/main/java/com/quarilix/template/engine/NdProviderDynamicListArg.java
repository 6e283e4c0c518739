/*
 * A list-valued dynamic arg that turns the element it reaches, whether a list or a single valued
 * instance, into one static list arg of evaluated values. It overrides toStaticArgs, so a whole
 * list becomes one arg rather than one arg per element.
 */
package com.quarilix.template.engine;

import com.quarilix.util.NdBaseObject;

public class NdProviderDynamicListArg
    extends NdProviderDynamicArg
{
    public NdProviderDynamicListArg(String name,
                                    String reference, boolean relative)
    {
        super(name, reference, relative);
    }

    /* package */ NdProviderDynamicListArg(NdProviderDynamicSingleArg fromArg)
    {
        // Copies the name, reference and relative flag of a single-value arg.
        this(fromArg.getName(), fromArg.getReference(), fromArg.isRelative());
    }

    public boolean isSingleValue()
    {
        return false;
    }

    public boolean isMultiValue()
    {
        return false;
    }

    public boolean isListValue()
    {
        return true;
    }

    public int hashCode()
    {
        // Hashing on the name alone stays consistent with equals, which also requires equal names.
        return getName().hashCode();
    }

    public boolean equals(Object o)
    {
        if (o == this) return true;
        if (o instanceof NdProviderDynamicListArg)
        {
            NdProviderDynamicListArg castO = (NdProviderDynamicListArg)o;

            return NdBaseObject.areEqual(getName(), castO.getName())
                && NdBaseObject.areEqual(getTarget(), castO.getTarget())
                && NdBaseObject.areEqual(getReference(), castO.getReference())
                && isRelative() == castO.isRelative();
        }
        else
            return false;
    }

    /* package */
    NdProviderStaticArg[] toStaticArgs(NdInstantiationList list)
        throws NdTemplateException
    {
        // The whole list becomes one arg, and toStaticArg handles the list case.
        NdProviderStaticArg[] staticArgs = new NdProviderStaticArg[1];
        staticArgs[0] = toStaticArg(list);
        return staticArgs;
    }

    /* package */
    NdProviderStaticArg toStaticArg(NdInstantiationElement element)
        throws NdTemplateException
    {
        String[] argValues;

        if (element.isList())
        {
            // An unvalued list element cannot be used as an arg--must throw an
            // error.

            NdTemplate template = element.dereference().getTemplate();
            // A list is usable only when the template it dereferences to is valued and does not
            // reference the template for this element; otherwise throwParamNotValued ends the
            // call.
            boolean check = template.isValued()
                && !template.referencesTemplateFor(element);

            if (!check)
                throwParamNotValued();

            NdInstantiationElement[] valuedElements =
                ((NdInstantiationList)element).getElements();

            argValues = new String[valuedElements.length];

            // Each element is evaluated in list order, so the values keep the list's order.
            for (int i = 0; i < valuedElements.length; i++)
                argValues[i] = ((NdValuedInstance)valuedElements[i]).evaluateValue();
        }
        else
        {
            // Single value.

            if (!element.isValued())
                throwParamNotValued();

            // A single valued element becomes a one-element list.
            argValues = new String[1];
            argValues[0] = ((NdValuedInstance)element).evaluateValue();
        }

        NdProviderStaticArg staticArg =
            new NdProviderStaticListArg(getName(), argValues);
        staticArg.setTemplateParameter(getTemplateParameter());

        return staticArg;
    }
}
