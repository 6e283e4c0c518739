/*
 * Supplies instantiation values for a binding in the template engine: any text is accepted, and
 * what is offered depends on the current element. When that element is a non-empty list, the only
 * offer is its first child's template reference as a string; otherwise the parent provider's
 * values are returned. Each call to getValuesCacheKey also builds a new cache key from the
 * provider class and its static arguments.
 */
package com.quarilix.template.metaphor;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderValuesCacheKey;
import com.quarilix.template.engine.NdProviderValuesCacher;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.provider.NdTemplateListProvider;

public class NdMetaphorBindingTemplateListProvider extends NdTemplateListProvider implements NdProviderValuesCacher{
    /**
     * Accepts every text, null included, without checking it.
     */
    public boolean validateInstantiationValue(NdProviderContext providerCallback, String text) throws NdTemplateException {
        return true;
    }

    public String[] getAllowedInstantiationValues(NdProviderContext providerCallback) throws NdTemplateException {
        NdInstantiationElement binding = providerCallback.getCurrentElement();
        // Example: a list with three children yields a one-entry array, not three entries; a list
        // with zero children goes to super.
        if (binding.isList() && binding.getElementCount() > 0)
            return new String [] {providerCallback.getCurrentElement().getElement(0).getTemplateElementReference().toString() };
        else
            return super.getAllowedInstantiationValues(providerCallback);
    }

    public NdProviderValuesCacheKey getValuesCacheKey(NdProviderContext context, NdProviderStaticArg[] providerStaticArgValues) throws NdTemplateException
    {
        // identity equality keeps each key distinct, so values are never shared between lookups
        return new NdProviderValuesCacheKey(this.getClass(), providerStaticArgValues){
                public boolean equals(Object obj)
                {
                    return (this == obj);
                }
        };
    }

}
