package com.quarilix.template.engine;

/**
 * The interface by which a dynamic constrained-list value provider implements is defined.
 * A dynamic constrained-list value provider obtains its constraint data dynamically (i.e.,
 * at runtime).
 */
public interface NdDynamicConstrainedListProvider extends NdConstrainedListProvider {

    /**
     * Returns the NdTemplateValueProvider object, representing the dynamically configured constraint
     * data, which is associated with the operating context specified by context. Returns null if
     * there is no such NdTemplateValueProvider.
     * 
     * @param context the operating context for which the NdTemplateValueProvider object
     *   should be obtained.
     * @throws NdTemplateException  if some error occurs trying to obtain the NdTemplateValueProvider 
     * object.
     */
    NdTemplateValueProvider getCurrentValueProvider(NdProviderContext context) throws NdTemplateException;
}
