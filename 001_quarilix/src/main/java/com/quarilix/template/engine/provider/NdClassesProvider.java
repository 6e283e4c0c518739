package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;

/**
 * Content provider that lists the classes of a specified structured template.
 */
public class NdClassesProvider extends NdTypesProviderBase
{
	/**
	 * Constructs new instance.
	 */
	public NdClassesProvider()
	{
	}

	/**
	 * A new lister is created on every call; the context is not used.
	 */
	protected ObjectNameLister createTypesLister(NdProviderContext ctx) {
		return new ClassObjectModelProvider();
	}

	/**
	 * Returns the provider type string.
	 * @param context Provider context.
	 * @return The provider type name.
	 * @throws NdTemplateException on failure.
	 */
	public String getProviderType(NdProviderContext context)
		throws NdTemplateException
	{
		return "Classes provider";
	}

	/**
	 * Converts display text to the text for storage on the template.
	 * @param ctx Provider context.
	 * @param displayName Display name.
	 * @return The content value.
	 * @throws NdTemplateException on failure.
	 */
	public String convertToContentValue(NdProviderContext ctx, String displayName)
		throws NdTemplateException
	{
		// The stored value is the display text unchanged.
		return displayName;
	}

	public String getDisplayName(NdProviderContext context)
		throws NdTemplateException
	{
		return NdStrings.getString("ClassesProviderDisplayName");
	}

	public String getDescription(NdProviderContext context)
		throws NdTemplateException
	{
		return NdStrings.getString("ClassesProviderDescription");
	}

	public String getDisplayKey(NdProviderContext context)
		throws NdTemplateException
	{
		return "ClassesProvider";
	}

	/**
	 * Returns the metadata describing the structured template argument
	 * for this provider.
	 * @param context Provider context.
	 * @return Array of provider arg descriptors.
	 * @throws NdTemplateException on failure.
	 */
	public NdDesignProviderArg[] getArgumentDescriptors(
		NdProviderContext context)
		throws NdTemplateException
	{
		// The only argument is a mandatory template. Global, local and imported templates are
		// allowed, within the family lists below.
		NdDesignProviderStructuredTemplateArg templateArg
			= new NdDesignProviderStructuredTemplateArg("template");
		templateArg.setDisplayName(
			NdStrings.getString("ClassesTemplateArgDisplayName"));
		templateArg.setDescription(
			NdStrings.getString("ClassesTemplateArgDescription"));
		templateArg.setGlobalTemplateAllowed(true);
		templateArg.setLocalTemplateAllowed(true);
		templateArg.setTemplateImported(true);
		templateArg.setMandatory(true);
		
		String[] allowedTemplateFamilies = {"Project Items Template"};
		String[] disallowedTemplateFamilies = {"Decision Table Template"};
		
		templateArg.setAllowedTemplateFamilies(allowedTemplateFamilies);
		templateArg.setDisallowedTemplateFamilies(disallowedTemplateFamilies);

		return new NdDesignProviderArg[]
			{
				templateArg
			};
	}
}
