package com.quarilix.smartforms.providers;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;

/**
 * Use this interface on PROMs to locate the content associated with the PROM. Works
 * on the same principal as the content provider but will return the exact content path
 * to use for the return objet rather than a content provider that has to be located.
 * 
 *  
 * Implement this interface on Template PROMs that will contain content
 */
public interface NdLinkedPromEntityContentProvider {
  /**
   * Method will be called by the Smart Forms framework to locate the content for this PROM
   * @param context NdProviderContext
   * @param propertyName name of the property whose content is located
   * @return Location of the linked content.
   */
  public NdLocation getLinkedPromEntityContentLocation(NdProviderContext context, String propertyName) 
  	throws NdTemplateException;
}
