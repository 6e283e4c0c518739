/*
 * Holds what localized providers share: the resource-bundle argument name and descriptor, the
 * loader lookup for a bundle, and its design-time and definition forms of that argument.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.util.NdStringsLoader;

public class NdLocalizedProviderSupport {

   public static final String ARG_RESOURCE_BUNDLE = "resource-bundle";

   public static final NdProviderArgDescriptor ARG_RESOURCE_BUNDLE_DESCRIPTOR =
      new NdProviderArgDescriptor(NdProviderArgDescriptor.SINGLE_VALUE, false);

   /**
    * Uses the given bundle name, or else the current valued template's bundle name when the
    * context has one; returns null when neither yields a name.
    */
   public static NdStringsLoader getStringsLoader(
      NdProviderContext context, String resourceBundleName) {

      String bundleName = resourceBundleName;
      if (bundleName == null && context.getValuedTemplate() != null) {
         bundleName = context.getValuedTemplate().getCurrentResourceBundleName();
      }
      return (bundleName != null) ?
         NdStringsLoader.getBundleStringsLoader(
            context.getClassLoadingContext(), bundleName) : null;
   }

   /**
    * Builds the design-time descriptor for the optional resource-bundle argument.
    */
   public static NdDesignProviderArg getResourceBundleDesignProviderArg() {
      NdDesignProviderTypedArg bundleNameArg =
         new NdDesignProviderTypedArg(NdLocalizedProviderSupport.ARG_RESOURCE_BUNDLE);
      bundleNameArg.setDisplayName(NdStrings.getString("ResourceBundleArgDisplayName"));
      bundleNameArg.setDescription(NdStrings.getString("ResourceBundleArgDescription"));
      bundleNameArg.setType(5);
      bundleNameArg.setMandatory(false);

      return bundleNameArg;
   }

   /**
    * Same display name, description and optional status as the design-time descriptor, in
    * argument-definition form.
    */
   public static NdProviderArgDefinition getResourceBundleArgDefinition() {
      NdDefaultProviderArgDefinition bundleArg =
         new NdDefaultProviderArgDefinition(
            NdLocalizedProviderSupport.ARG_RESOURCE_BUNDLE,
            NdStrings.getString("ResourceBundleArgDisplayName"),
            NdStrings.getString("ResourceBundleArgDescription"));
      bundleArg.setMandatory(false);
      
      return bundleArg;
   }
}
