/*
 * Shows boolean values as localized text: the superclass display string is used as a key into a
 * resource bundle named by the resource-bundle argument. Converting back compares the input only
 * with the localized form of the true value.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.util.NdStringsLoader;

public class NdLocalizedBooleanProvider extends NdBooleanProvider {

   private String resourceBundleName;
   
   /**
    * The superclass reads its own arguments first; here only a non-empty resource-bundle value is
    * kept, and the last such argument wins.
    */
   public void setArgs(NdProviderContext context, NdProviderStaticArg[] args) {
      super.setArgs(context, args);
      for (int i = 0; i < args.length; i++) {
         String argName = args[i].getName();
         String argValue = args[i].getValue();
         if (argName.equals(NdLocalizedProviderSupport.ARG_RESOURCE_BUNDLE) &&
             argValue != null && argValue.length() > 0) {
            resourceBundleName = argValue;
         }
      }
   }

   /**
    * Clears the bundle name so a reused instance does not keep the previous one.
    */
   public void reset(NdProviderContext context) throws NdTemplateException {
      super.reset(context);
      resourceBundleName = null;
   }

   public Object convertToDisplayValue(NdProviderContext context, String value)
      throws NdTemplateException {
      
      return localize(context, (String)super.convertToDisplayValue(context, value));
   }

   /**
    * Any value other than the localized true text, including null or unknown text, maps to the
    * false value.
    */
   public String convertFromDisplayValue(NdProviderContext context, Object value)
      throws NdTemplateException {

      String localizedTrue = localize(
         context, (String)super.convertToDisplayValue(context, DEFAULT_TRUE_VALUE));
      if (localizedTrue.equals(value)) return DEFAULT_TRUE_VALUE;
         
      return DEFAULT_FALSE_VALUE;
   }

   /**
    * Reports the resource-bundle argument as missing when no bundle name was set, then looks up
    * the key; a key absent from the bundle yields the empty string rather than null.
    */
   private String localize(NdProviderContext context, String stringKey)
         throws NdTemplateException {

      if (resourceBundleName == null) {
         missingArgument(NdLocalizedProviderSupport.ARG_RESOURCE_BUNDLE, context);
      }
      NdStringsLoader stringsLoader = NdLocalizedProviderSupport.getStringsLoader(
         context, resourceBundleName);
      String localizedValue = stringsLoader.get(stringKey);
      if (localizedValue == null) localizedValue = "";
      return localizedValue;
   }
   
   public String getProviderType(NdProviderContext context) {
      return "Localized boolean provider";
   }

   public NdProviderArgDescriptor getDescriptor(String name) throws NdTemplateException {
      if (name.equals(NdLocalizedProviderSupport.ARG_RESOURCE_BUNDLE)) {
         return NdLocalizedProviderSupport.ARG_RESOURCE_BUNDLE_DESCRIPTOR;
      } else {
         return super.getDescriptor(name);
      }
   }

   public String getDisplayName(NdProviderContext context) throws NdTemplateException {
      return NdStrings.getString("LocalizedBooleanProviderDisplayName");
   }

   public String getDescription(NdProviderContext context) throws NdTemplateException {
      return NdStrings.getString("LocalizedBooleanProviderDescription");
   }

   public String getDisplayKey(NdProviderContext context) throws NdTemplateException {
      return super.getDisplayKey(context);
   }

   /**
    * Returns the superclass descriptors followed by the resource-bundle descriptor as the last
    * entry.
    */
   public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
      throws NdTemplateException {

      NdDesignProviderArg[] superArgDescriptors =
         super.getArgumentDescriptors(context);
      NdDesignProviderArg[] argDescriptors =
         new NdDesignProviderArg[superArgDescriptors.length + 1];
      System.arraycopy(superArgDescriptors, 0, argDescriptors, 0,
                       superArgDescriptors.length);
      
      argDescriptors[argDescriptors.length - 1] = 
         NdLocalizedProviderSupport.getResourceBundleDesignProviderArg();
      
      return argDescriptors;
   }
}
