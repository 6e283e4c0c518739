package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;

/**
 * Interface for objects that can list names of objects that are provided by the provider.
 */
public interface ObjectNameLister {

  /**
   * Lists object names
   * @param context - {@link NdProviderContext context} for work for the current call.
   * @param current - Template where the object is referenced.
   * @return  array of names
   */
  public String[] listNames(NdProviderContext context, NdTemplate current) throws NdTemplateException ;

}
