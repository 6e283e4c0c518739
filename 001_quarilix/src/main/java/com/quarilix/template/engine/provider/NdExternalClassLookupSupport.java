/*
 * Wraps the external class resolver obtained for a template manager and forwards external class
 * lookups to it, either by class name or by external type descriptor. Each lookup is resolved in
 * the context of a given template.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;

/**
 * Support methods for looking up external classes.
 */
public class NdExternalClassLookupSupport {

  private ExternalClassResolver classLookup;
  
  public NdExternalClassLookupSupport(NdTemplateManager templateManager){
    // The resolver is fetched once per instance and reused by both lookup methods.
    classLookup = ExternalClassResolver.getInstance(templateManager);
  }
  
  public NdExternalClass lookupExternalClass(NdTemplate context, String className) throws NdTemplateException{
    return classLookup.resolveExternalClass(context, className);
  }

  public NdExternalClass getExternalClass(NdTemplate context, NdExternalTypeDescriptor typeDescriptor) throws NdTemplateException{
    return classLookup.resolveImplementation(context, typeDescriptor);
  }


}
