/*
 * Supplies, for a provider context, the allowed values of a list in three forms: instantiation
 * strings, display objects and Java objects.
 */
package com.quarilix.template.engine;

public interface NdConstrainedListProvider {
    String[] getAllowedInstantiationValues(NdProviderContext context) throws NdTemplateException;
    
    Object[] getAllowedDisplayValues(NdProviderContext context) throws NdTemplateException;
  
    Object[] getAllowedJavaValues(NdProviderContext context) throws NdTemplateException;

}
