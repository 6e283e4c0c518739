/*
 * Describes a provider argument that names a template by repository path. The path is resolved
 * lazily through the context's reference factory, and the reference is cached until resetArg or
 * setArgValue clears it. getTemplate then looks the template up using the static argument recorded
 * by setArg. The design descriptor differs by the structured flag, and both kinds carry the global
 * and local permissions.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.naming.NdReferenceFactory;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;

public class NdProviderTemplateArgDefinition extends NdDefaultProviderArgDefinition implements
    NdTemplateDefItemTypes
{
    /**
     * Fixed at construction; in createDesignProviderArg it chooses between a structured descriptor
     * and a valued template descriptor.
     */
    private boolean structured;

    /**
     * Recorded by setArg and not cleared by resetArg; getTemplate returns null until it has been
     * set.
     */
    private NdProviderStaticArg staticArg;

    /**
     * Cache for getTemplateRef. It is not keyed by path but cleared by resetArg and by
     * setArgValue, so each value change forces a fresh resolution.
     */
    private NdRepositoryItemReference templateRef;

    private boolean globalAllowed;

    private boolean localAllowed;

    private String allowedFamilies[];

    private String disallowedFamilies[];

    public static final String ALL_FAMILIES[] = { "Code Template", "Information template",
        "Enumeration Items Template", "Name Template", "Properties Template",
        "Project Items Template", "Ruleset Items Template", "XML Template", "Filter Template" };

    public NdProviderTemplateArgDefinition(String argName, String displayName, String description,
        boolean structured)
    {
        super(argName, displayName, description);
        this.structured = structured;
        globalAllowed = true;
        localAllowed = true;
        allowedFamilies = ALL_FAMILIES;
        disallowedFamilies = new String[0];
    }

    @Override
    public void resetArg()
    {
        super.resetArg();
        templateRef = null;
    }

    @Override
    public void setArg(NdProviderContext context, NdProviderStaticArg staticArg)
    {
        super.setArg(context, staticArg);
        this.staticArg = staticArg;
    }

    public NdTemplate getTemplate(NdProviderContext context) throws NdTemplateException
    {
        // Checked before resolving, so no reference lookup happens when setArg was never called.
        if (staticArg == null)
            return null;
        NdRepositoryItemReference tmplRef = getTemplateRef(context);
        if (tmplRef == null)
            return null;
        try
        {
            // The static argument goes to the lookup together with the reference; an
            // NdInvalidTemplateException from the lookup is rethrown wrapped as
            // NdTemplateException.
            return context.lookupTemplate(tmplRef, staticArg);
        }
        catch (NdInvalidTemplateException be)
        {
            throw new NdTemplateException(be);
        }
    }

    public NdRepositoryItemReference getTemplateRef(NdProviderContext context)
        throws NdTemplateException
    {
        if (templateRef == null)
        {
            String path = getArgValue();
            // A null or empty value caches nothing and returns null, so the value is read again on
            // each call.
            if (path != null && path.length() > 0)
                templateRef = resolveReference(context, path);
        }
        return templateRef;
    }

    @Override
    protected void setArgValue(Object argValue)
    {
        // Clears the cached reference after the new value is stored, so the next getTemplateRef
        // resolves the new path.
        super.setArgValue(argValue);
        templateRef = null;
    }

    public NdDesignProviderArg createDesignProviderArg(NdProviderContext context)
    {
        NdDesignProviderTemplateArg argDescriptor;
        // Structured templates are marked imported and get the family filters; valued templates
        // allow built-in templates and item type providers but not list-valued templates.
        if (structured)
        {
            argDescriptor = new NdDesignProviderStructuredTemplateArg(getArgName());
            argDescriptor.setTemplateImported(true);
            ((NdDesignProviderStructuredTemplateArg) argDescriptor)
                .setAllowedTemplateFamilies(getAllowedFamilies());
            ((NdDesignProviderStructuredTemplateArg) argDescriptor)
                .setDisallowedTemplateFamilies(getDisallowedFamilies());
        }
        else
        {
            argDescriptor = new NdDesignProviderValuedTemplateArg(getArgName());
            argDescriptor.setBuiltinTemplateAllowed(true);
            ((NdDesignProviderValuedTemplateArg) argDescriptor).setListValuedTemplateAllowed(false);
            ((NdDesignProviderValuedTemplateArg) argDescriptor).setItemTypeProvidersAllowed(true);
        }
        argDescriptor.setGlobalTemplateAllowed(isGlobalAllowed());
        argDescriptor.setLocalTemplateAllowed(isLocalAllowed());
        return argDescriptor;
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
            throw new NdTemplateException(re);
        }
    }

    public boolean isGlobalAllowed()
    {
        return globalAllowed;
    }

    public void setGlobalAllowed(boolean globalAllowed)
    {
        this.globalAllowed = globalAllowed;
    }

    public boolean isLocalAllowed()
    {
        return localAllowed;
    }

    public void setLocalAllowed(boolean localAllowed)
    {
        this.localAllowed = localAllowed;
    }

    public String[] getAllowedFamilies()
    {
        return allowedFamilies;
    }

    public void setAllowedFamilies(String allowedFamilies[])
    {
        this.allowedFamilies = allowedFamilies;
    }

    public String[] getDisallowedFamilies()
    {
        return disallowedFamilies;
    }

    public void setDisallowedFamilies(String disallowedFamilies[])
    {
        this.disallowedFamilies = disallowedFamilies;
    }
}
