package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdRepositoryItemReference;

/**
 * 
 * Interface to provide a programmatic way of having the attributes controlled by
 * an instance also control what type of template is used for that node during
 * creation regardless of what class type the node is.
 * 
 */
public interface NdTemplateDelegator
{
  /**
   * Returns the {@link NdRepositoryItemReference} for the type of template that should
   * be used when instantiating the path.
   * 
   * @param context
   * @return the {@link NdRepositoryItemReference} for the type of template.
   * @throws NdTemplateException 
   */
  public NdRepositoryItemReference getTemplateRefOfInstance(NdProviderContext context) throws NdTemplateException;
}
