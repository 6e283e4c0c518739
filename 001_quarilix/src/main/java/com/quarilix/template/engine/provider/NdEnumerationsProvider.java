/*
 * Offers enumerations as template values. The listing itself is done by an EnumerationProvider
 * that the base class gets through the lister hook. The remaining methods describe the provider to
 * design tools using localized strings and its one template argument.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;

/**
* Enumerations provider.
*/
public class NdEnumerationsProvider extends NdTypesProviderBase{

  /**
   * The base class calls this hook to get its lister, and a new EnumerationProvider is built on
   * each call, so no lister state carries over between calls.
   */
  protected ObjectNameLister createTypesLister(NdProviderContext context ){
    return new EnumerationProvider();
  }

  public String getProviderType(NdProviderContext context ) throws NdTemplateException{
    return "Enumerations provider";
  }

  /**
   * The content value is the instantiation value unchanged, with no escaping or conversion.
   */
  public String convertToContentValue(NdProviderContext context, String contentValue) throws NdTemplateException{
    return contentValue;
  }

  public String getDisplayName(NdProviderContext context) throws NdTemplateException{
    return NdStrings.getString("EnumerationsProviderDisplayName");
  }

  public String getDescription(NdProviderContext context) throws NdTemplateException{
    return NdStrings.getString("EnumerationsProviderDescription");
  }

  public String getDisplayKey(NdProviderContext context) throws NdTemplateException{
    return "EnumerationsProvider";
  }

  /**
   * Declares exactly one argument, "template". It is mandatory and accepts global, local and
   * imported templates, but only from the "Project Items Template" family, never from "Decision
   * Table Template".
   */
  public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context) throws NdTemplateException{
    NdDesignProviderStructuredTemplateArg templateArg = new NdDesignProviderStructuredTemplateArg("template");
    templateArg.setDisplayName(NdStrings.getString("EnumerationsTemplateArgDisplayName"));
    templateArg.setDescription(NdStrings.getString("EnumerationsTemplateArgDescription"));
    templateArg.setGlobalTemplateAllowed(true);
    templateArg.setLocalTemplateAllowed(true);
    templateArg.setTemplateImported(true);
    templateArg.setMandatory(true);
    String [] allowedFamilies = { "Project Items Template" };
    String [] disallowedFamilies = { "Decision Table Template" };
    templateArg.setAllowedTemplateFamilies(allowedFamilies);
    templateArg.setDisallowedTemplateFamilies(disallowedFamilies);
    return new NdDesignProviderArg [] { templateArg };
  }

}
