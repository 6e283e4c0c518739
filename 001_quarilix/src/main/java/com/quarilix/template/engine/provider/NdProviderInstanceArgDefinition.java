/*
 * Describes a provider argument whose value is a repository path naming an instance. The path can
 * be turned into a location, or resolved into a repository item reference through the reference
 * factory of the context's template manager. That reference is cached together with the path it
 * came from. The design descriptor carries allowed and disallowed template family lists, which
 * default to every entry of ALL_FAMILIES and to none.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.naming.NdReferenceFactory;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;

public class NdProviderInstanceArgDefinition extends NdDefaultProviderArgDefinition implements
    NdTemplateDefItemTypes
{
    public static final String ALL_FAMILIES[] = { "Code Template", "Information template",
        "Enumeration Items Template", "Name Template", "Properties Template",
        "Project Items Template", "Ruleset Items Template", "XML Template", "Filter Template" };

    /**
     * Starts as the ALL_FAMILIES array itself rather than a copy, and the setter likewise stores
     * whatever array it is given.
     */
    private String allowedTemplateFamilies[] = ALL_FAMILIES;

    private String disallowedTemplateFamilies[] = new String[0];

    private NdRepositoryItemReference instanceRef;

    /**
     * The argument value that instanceRef was resolved from; it is set and cleared together with
     * instanceRef, so it is non-null whenever instanceRef is.
     */
    private String instanceRefPath;

    public NdProviderInstanceArgDefinition(String argName, String displayName, String description)
    {
        super(argName, displayName, description);
    }

    public NdLocation getInstanceLocation()
    {
        if (getArgValue() != null)
            return NdLocationFactory.createLocation(getArgValue());
        else
            return null;
    }

    public NdRepositoryItemReference getInstanceRef(NdProviderContext context)
        throws NdTemplateException
    {
        // Once resolved, the reference is cached with the value it came from. A changed value
        // is resolved again.
        String path = getArgValue();
        // A null argument value also counts as a change here, because equals against null is
        // false, so the cached reference is dropped.
        if (instanceRef == null || !instanceRefPath.equals(path))
        {
            instanceRef = null;
            instanceRefPath = null;
            // A null or empty value leaves both fields null and returns null without caching
            // anything, so the value is read again on the next call.
            if (path != null && path.length() > 0)
            {
                instanceRef = resolveReference(context, path);
                instanceRefPath = path;
            }
        }
        return instanceRef;
    }

    public NdDesignProviderArg createDesignProviderArg(NdProviderContext context)
    {
        NdDesignProviderInstanceArg argDescriptor = new NdDesignProviderInstanceArg(getArgName());
        argDescriptor.setAllowedTemplateFamilies(getAllowedTemplateFamilies());
        argDescriptor.setDisallowedTemplateFamilies(getDisallowedTemplateFamilies());
        return argDescriptor;
    }

    public String[] getAllowedTemplateFamilies()
    {
        return allowedTemplateFamilies;
    }

    public void setAllowedTemplateFamilies(String templateFamilies[])
    {
        allowedTemplateFamilies = templateFamilies;
    }

    public String[] getDisallowedTemplateFamilies()
    {
        return disallowedTemplateFamilies;
    }

    public void setDisallowedTemplateFamilies(String templateFamilies[])
    {
        disallowedTemplateFamilies = templateFamilies;
    }

    private NdRepositoryItemReference resolveReference(NdProviderContext context,
        String referenceString) throws NdTemplateException
    {
        NdReferenceFactory rFactory = context.getTemplateManager().getReferenceFactory();
        try
        {
            return rFactory.createRepositoryItemReference(referenceString);
        }
        catch (IllegalArgumentException re)
        {
            // The factory's IllegalArgumentException is rethrown wrapped in NdTemplateException,
            // the only checked exception getInstanceRef declares.
            throw new NdTemplateException(re);
        }
    }
}
