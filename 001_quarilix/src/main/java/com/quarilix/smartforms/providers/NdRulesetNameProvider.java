/*
 * Offers the current instantiation's display name as the default value, and as the single element
 * of the unique-values array, whose int argument is ignored. The context's instantiation must be
 * an NdPromInstance for the cast to hold.
 */
package com.quarilix.smartforms.providers;

import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.smartforms.NdPromSmartFormsContentFactory;
import com.quarilix.util.NdBaseObject;

public class NdRulesetNameProvider extends NdDefaultTemplateValueProvider implements NdProvidesDefaultValue {

    public String provideDefaultValue(NdProviderContext providerContext) throws NdTemplateException{
        // String.valueOf turns a null display name into the text null.
        return String.valueOf(getInstantiationName(providerContext));
    }

    public String[] provideUniqueDefaultValues(NdProviderContext providerContext, int i) throws NdTemplateException{
        return (new String[]{String.valueOf(getInstantiationName(providerContext))});
    }

    private String getInstantiationName(NdProviderContext providerContext){
        NdPromInstance instance = (NdPromInstance) providerContext.getInstantiation();
        // A ruleset view of the instance is created and passed to NdBaseObject.use before the name
        // is read.
        NdBaseObject.use(NdPromSmartFormsContentFactory.createPromRuleset(instance));
        return instance.getDisplayName();
    }
}
