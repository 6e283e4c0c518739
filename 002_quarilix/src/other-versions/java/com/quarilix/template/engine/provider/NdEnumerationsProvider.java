/*
 * Lists the names of the enumerations defined in a structured template chosen by the "template"
 * argument. setArgs parses and keeps the template name. getAllowedInstantiationValues loads the
 * template on its first call after reset, then hands it to EnumerationNames to collect the names.
 * loadTemplate reads the name only through the protected getTemplateName, so a subclass can supply
 * the name some other way. getArgumentDescriptors describes the single mandatory argument for
 * design tools.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdName;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdStructuredTemplate;
import com.quarilix.template.engine.NdTemplateDefItemTypes;
import com.quarilix.template.engine.NdTemplateException;

import java.util.Hashtable;

public class NdEnumerationsProvider extends NdDefaultConstrainedListProvider
	implements NdTemplateDefItemTypes, NdDesignProvider,
					NdProviderArgInfo
{
    public static final String ARG_TEMPLATE = "template"; // NON-NLS

    /**
     * Holds the only accepted argument name; getDescriptor throws for any other.
     */
    private static Hashtable argDescriptors = new Hashtable(11, (float) 1.0);
    static {
	    argDescriptors.put(ARG_TEMPLATE, new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false));
    }

    private NdName templateName;
    private NdProviderStaticArg templateArg;
    private NdStructuredTemplate template;
    /**
     * Lazy-load guard; reset clears it so the template is looked up again on the next request.
     */
    private boolean templateLoaded;
    private Hashtable extraArgs;

    public NdProviderArgDescriptor getDescriptor(String argName) throws NdTemplateException
    {
	    NdProviderArgDescriptor ad = (NdProviderArgDescriptor) argDescriptors.get(argName);
	    if (ad == null)
		    throw new NdTemplateException(NdStrings.formatWithTwo("InvalidArgumentName", argName, getClass().getName()));
	    return ad;
    }

    public String getProviderType(NdProviderContext ctx) throws NdTemplateException
    {
	    return "Enumerations provider";
    }

    /**
     * The cached template is left in place but is replaced on the next load because the flag is
     * now false.
     */
    public void reset(NdProviderContext ctx) throws NdTemplateException
    {
	    this.templateName = null;
	    this.templateArg = null;
	    this.templateLoaded = false;
    }

    /**
     * Only the "template" argument is used. An empty or null value is skipped and leaves the
     * earlier name in place, and other names are ignored.
     */
    public void setArgs(NdProviderContext ctx, NdProviderStaticArg[] args) throws NdTemplateException
    {
	    NdRepository repository = ctx.getTemplateManager().getRepository();

	    for (int i = 0; i < args.length; i++)
	    {
	        String argName = args[i].getName();
            String argValue = args[i].getValue();
            if (argValue == null || argValue.length() == 0)
                continue; // invalid or unresolvable argument
            if (argName.equals(ARG_TEMPLATE))
            {
			    this.templateArg = args[i];
			    this.templateName = NdName.createName(argValue, repository);
            }
        }
    }

    private void loadTemplate(NdProviderContext ctx) throws NdTemplateException
    {
        // loadTemplate goes through getTemplateName each time, so an override changes both the
        // lookup and the error messages.
        if (getTemplateName(ctx) == null)
            missingArgument(ARG_TEMPLATE, ctx);
        try
        {
            // Resolve the valued template before looking up the template
            ctx.getValuedTemplate();

            // A template that is not structured fails this cast and is reported as
            // NotAStructuredTemplate by the handler below.
            this.template = (NdStructuredTemplate)ctx.lookupTemplate(getTemplateName(ctx), templateArg);
            if (this.template == null)
               throw new NdTemplateException(NdStrings.formatWithOne("UnableToLocateTemplate", getTemplateName(ctx).getName()));
            // Set only after a successful lookup, so a failed load is retried on the next call.
            templateLoaded = true;
        }
        catch (NdInvalidTemplateException e)
        {
            throw new NdTemplateException(e);
        }
        catch (ClassCastException e)
        {
            throw new NdTemplateException(NdStrings.formatWithOne("NotAStructuredTemplate", getTemplateName(ctx).getName()));
        }
    }

    /**
     * Override point for where the template name comes from; by default it returns the value
     * parsed in setArgs.
     */
    protected NdName getTemplateName(NdProviderContext ctx) {
        return templateName;
    }

    public String[] getAllowedInstantiationValues(NdProviderContext ctx) throws NdTemplateException
    {
	    if (!templateLoaded)
            loadTemplate(ctx);

        // A fresh collector is built on each call, and its result is returned unchanged, whatever
        // EnumerationNames gives for this context and template.
        EnumerationNames getter = new EnumerationNames();
        return getter.getEnumerationNames(ctx, template);
    }

    public String getDisplayName(NdProviderContext ctx) throws NdTemplateException
    {
        return NdStrings.getText("EnumerationsProviderDisplayName");
    }

    public String getDescription(NdProviderContext ctx) throws NdTemplateException
    {
        return NdStrings.getText("EnumerationsProviderDescription");
    }

    public String getDisplayKey(NdProviderContext ctx) throws NdTemplateException
    {
        return "EnumerationsProvider";
    }

    /**
     * Declares one mandatory template argument with the same scope and family rules as the
     * enumeration items provider.
     */
    public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ctx) throws NdTemplateException
    {
        // Template arg
        NdDesignProviderStructuredTemplateArg templateArg = new NdDesignProviderStructuredTemplateArg(ARG_TEMPLATE);
        templateArg.setDisplayName(NdStrings.getText("EnumerationsTemplateArgDisplayName"));
        templateArg.setDescription(NdStrings.getText("EnumerationsTemplateArgDescription"));
        // Allow selection of global and local templates
        templateArg.setGlobalTemplateAllowed(true);
        templateArg.setLocalTemplateAllowed(true);
        templateArg.setTemplateImported(true);
        templateArg.setMandatory(true);
        String[] allowedFamilies = {"Project Items Template"};
        String[] disallowedFamilies = {"Decision Table Template"};
        templateArg.setAllowedTemplateFamilies(allowedFamilies);
        templateArg.setDisallowedTemplateFamilies(disallowedFamilies);

        return new NdDesignProviderArg[]
            {
                templateArg
            };
    }

}
