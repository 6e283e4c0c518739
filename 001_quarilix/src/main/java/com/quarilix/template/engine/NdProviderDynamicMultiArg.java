/*
 * A multi-value dynamic arg that maps named components of a structured instance to arg names
 * through an ordered array of parameter mappings. setMappings, insertMappingAt, removeMapping and
 * setMappingsFromVector maintain that array, and a null array counts as empty. findMapping serves
 * the base class when it renames created multi values. toStaticArg looks up each mapping's
 * parameter name in the reached element and builds a static multi arg in mapping order.
 */
package com.quarilix.template.engine;

import com.quarilix.util.NdBaseObject;

import java.util.Vector;

public class NdProviderDynamicMultiArg
    extends NdProviderDynamicArg
{
    /**
     * Stays null until first set; getters and lookups treat null as no mappings.
     */
    private NdParameterMapping[] mappings;

    public NdProviderDynamicMultiArg(String name,
                                     String reference, boolean relative)
    {
        super(name, reference, relative);
    }

    public boolean isSingleValue()
    {
        return false;
    }

    public boolean isMultiValue()
    {
        return true;
    }

    public boolean isListValue()
    {
        return false;
    }

    public NdParameterMapping[] getMappings()
    {
        NdParameterMapping[] theMappings;

        if (mappings != null)
        {
            // Returns a copy, so changing the returned array does not touch this arg's mappings.
            theMappings = new NdParameterMapping[mappings.length];
            System.arraycopy(mappings, 0, theMappings, 0, mappings.length);
        }
        else
            theMappings = new NdParameterMapping[0];

        return theMappings;
    }

    public int hashCode()
    {
        return getName().hashCode();
    }

    public boolean equals(Object o)
    {
        if (o == this) return true;
        if (o instanceof NdProviderDynamicMultiArg)
        {
            NdProviderDynamicMultiArg castO = (NdProviderDynamicMultiArg)o;

            return NdBaseObject.areEqual(getName(), castO.getName())
                && NdBaseObject.areEqual(getTarget(), castO.getTarget())
                && NdBaseObject.areEqual(getReference(), castO.getReference())
                && isRelative() == castO.isRelative()
                && NdBaseObject.areEqual(mappings, castO.mappings);
        }
        else
            return false;
    }

    public void setMappings(NdParameterMapping[] mappings)
    {
        // Replaces the old ones; the array is copied to protect ourselves.

        this.mappings = new NdParameterMapping[mappings.length];
        System.arraycopy(mappings, 0, this.mappings, 0, mappings.length);
    }

    public void insertMappingAt(NdParameterMapping mapping, int index)
    {
        // Requires 0 <= index <= length, e.g. inserting m at 1 into [a, b] gives [a, m, b]; with
        // no mappings the index is ignored and m becomes the only entry.
        if (mappings != null)
        {
            int length = mappings.length;

            NdParameterMapping[] newMappings =
                new NdParameterMapping[length + 1];

            System.arraycopy(mappings, 0, newMappings, 0, index);
            newMappings[index] = mapping;
            System.arraycopy(mappings, index, newMappings, index + 1,
                             length - index);

            mappings = newMappings;
        }
        else
            mappings = new NdParameterMapping[] { mapping };
    }

    public void removeMapping(NdParameterMapping mapping)
    {
        int index = -1;

        if (mappings != null)
        {
            for (int i = 0; i < mappings.length; i++)
            {
                // Matching is by identity, so an equal but distinct mapping is not found and the
                // call throws, naming its arg name.
                if (mappings[i] == mapping)
                {
                    index = i;
                    break;
                }
            }
        }

        if (index == -1)
        {
            throw new NdTemplateRuntimeException(
                NdStrings.format1("ArgDoesNotExist",
                                  mapping.getArgName()));
        }

        NdParameterMapping[] reducedMappings =
            new NdParameterMapping[mappings.length - 1];

        // Copies around the removed slot, e.g. removing index 1 from [a, b, c] copies a, then c.
        System.arraycopy(mappings, 0, reducedMappings, 0, index);
        System.arraycopy(mappings, index + 1, reducedMappings, index,
                         mappings.length - index - 1);

        mappings = reducedMappings;
    }

    /* package */
    void setMappingsFromVector(Vector v)
    {
        // The mappings are copied into a fresh array, but the mapping objects themselves are
        // shared with the vector.
        mappings = new NdParameterMapping[v.size()];
        v.copyInto(mappings);
    }

    /* package */
    NdParameterMapping findMapping(String parameterName)
    {
        NdParameterMapping mapping = null;
        int count = mappings != null ? mappings.length : 0;

        for (int i = 0; i < count; i++)
        {
            // Returns the first mapping whose parameter name matches, or null when none does.
            if (mappings[i].getParameterName().equals(parameterName))
            {
                mapping = mappings[i];
                break;
            }
        }

        return mapping;
    }

    public Object clone()
    {
        try
        {
            NdProviderDynamicMultiArg clone =
                (NdProviderDynamicMultiArg)super.clone();
            // Each mapping is cloned as well, so editing the clone's mappings leaves this arg
            // unchanged.
            if (mappings != null)
            {
                clone.mappings = new NdParameterMapping[mappings.length];

                for (int i = 0; i < mappings.length; i++)
                    clone.mappings[i] = (NdParameterMapping)mappings[i].clone();
            }

            return clone;
        }
        catch (CloneNotSupportedException e)
        {
            throw new
                NdTemplateRuntimeException(
                    NdStrings.format1("CouldNotClone",
                                      getClass().getName()));
        }
    }

    /* package */
    NdProviderStaticArg toStaticArg(NdInstantiationElement element)
        throws NdTemplateException
    {
        // Only structured instances have named components to map; anything else throws.
        if (!(element instanceof NdStructuredInstance))
            throwNotStructured();

        NdProviderStaticSingleArg[] staticArgs =
            (mappings != null)
            ? new NdProviderStaticSingleArg[mappings.length]
            : new NdProviderStaticSingleArg[0];

        for (int i = 0; i < staticArgs.length; i++)
        {
            // One missing component makes the whole result an unavailable multi arg with null
            // values and ends the loop early.
            NdInstantiationElement subElement =
                element.lookup(mappings[i].getParameterName());

            if (subElement == null)
            {
                // This is a not-available-error condition.

                NdProviderStaticMultiArg staticMultiArg =
                    new NdProviderStaticMultiArg(getName(), null);
                staticMultiArg.setTemplateParameter(getTemplateParameter());
                staticMultiArg.markUnavailable();

                return staticMultiArg;
            }
            else if (!(subElement instanceof NdValuedInstance))
            {
                // Only valued components can be mapped.
                throwMappingNotValued(mappings[i].getArgName());
            }
            else
            {
                // The evaluated value is stored under the mapping's arg name, in the same order as
                // the mappings.
                String value = ((NdValuedInstance)subElement).evaluateValue();
                staticArgs[i] =
                    new NdProviderStaticSingleArg(mappings[i].getArgName(),
                                                  value);
            }
        }

        NdProviderStaticArg staticArg =
            new NdProviderStaticMultiArg(getName(), staticArgs);
        staticArg.setTemplateParameter(getTemplateParameter());

        return staticArg;
    }
}
