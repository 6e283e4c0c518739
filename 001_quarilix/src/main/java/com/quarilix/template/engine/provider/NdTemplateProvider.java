/*
 * Validates a single template reference value: null is always rejected, and any other value passes
 * when validation is off.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;

public class NdTemplateProvider extends NdDefaultTemplateValueProvider
{
    public String getProviderType(NdProviderContext ctx)
    {
        return "Template provider";
    }

    public int getValueType(NdProviderContext ctx)
    {
        return 1;
    }

    public boolean validateInstantiationValue(NdProviderContext ctx,
                                              String value)
        throws NdTemplateException
    {
        if (value == null)
        {
            return false;
        }

        if (!ctx.getValidate())
        {
            return true;
        }

        // With validation on, the value must resolve through the current valued template's
        // tryLookup.
        return ctx.getValuedTemplate()
                  .tryLookup(createRepositoryItemReference(ctx, value)) != null;
    }
}
