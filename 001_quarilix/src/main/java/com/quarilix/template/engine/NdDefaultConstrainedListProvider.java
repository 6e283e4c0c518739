/*
 * Supplies default list-constraint behaviour by handing each call, with this object as the
 * provider, to static NdDefaultListConstrainer methods.
 */
package com.quarilix.template.engine;

public abstract class NdDefaultConstrainedListProvider extends NdDefaultTemplateValueProvider implements NdConstrainedListProvider {
  
  public Object []getAllowedDisplayValues(NdProviderContext context) throws NdTemplateException {
    
    return NdDefaultListConstrainer.getAllowedDisplayValues(context, this);
  }
  
  public Object []getAllowedJavaValues(NdProviderContext context) throws NdTemplateException {
    
    return NdDefaultListConstrainer.getAllowedJavaValues(context, this);
  }
  
  public boolean validateInstantiationValue(NdProviderContext context, String value) throws NdTemplateException {
    
    // Saves the current flag so the finally block can restore it even when validation throws,
    // leaving the context as it was.
    boolean validating = context.isValidating();
    try {
      context.setValidating(true);
      return NdDefaultListConstrainer.validateInstantiationValue(context, this, value);
    } finally {
      context.setValidating(validating);
    }
  }
}
