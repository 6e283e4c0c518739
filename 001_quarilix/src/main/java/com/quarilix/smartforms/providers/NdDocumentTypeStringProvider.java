/*
 * Makes a template field mirror the AdvisorClassName value found at
 * DocumentTypeVH.AdvisorClassNameVH under the current instantiation. Every default and conversion
 * method ignores its input and returns that looked-up value, so the field shows and stores the
 * advisor class name. Validation rejects an empty value only while that name is non-empty.
 */
package com.quarilix.smartforms.providers;

import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProvidesDefaultValue;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.repository.objects.NdPromInstance;

public class NdDocumentTypeStringProvider extends NdDefaultTemplateValueProvider implements
        NdProvidesDefaultValue {

    public String provideDefaultValue(NdProviderContext context)
            throws NdTemplateException {
        return this.getAdvisorClassName(context);
    }

    public String[] provideUniqueDefaultValues(NdProviderContext context,
    	    int count) throws NdTemplateException {
    	return new String[] { this.getAdvisorClassName(context) };
    }
    
    public String convertFromDisplayValue(NdProviderContext context, 
                                          Object displayValue)
    throws NdTemplateException {
        return this.getAdvisorClassName(context);
    }

    public String convertToContentValue(NdProviderContext context, 
                                        String instanceValue)
    throws NdTemplateException {
        return this.getAdvisorClassName(context);
    }

    public Object convertToDisplayValue(NdProviderContext context, 
                                        String instanceValue)
    throws NdTemplateException {
        return this.getAdvisorClassName(context);
    }
    
    // An empty value is invalid while an advisor class name is set.
    public boolean validateInstantiationValue(NdProviderContext context, 
                                                     String value)
    throws NdTemplateException {
        String def = this.getAdvisorClassName(context);

        // For example, value "" with advisor name "Order" returns false. Value "" with an empty or
        // null advisor name, or any non-empty value, goes to the inherited check.
        if ((value != null && !value.equals("")) || def == null || def.equals("")) {
            return super.validateInstantiationValue(context, value);
        } else {
            return false;
        }
    }

	private String getAdvisorClassName(NdProviderContext context) {
		// The casts require the current instantiation to be a NdPromInstance and the node at that
		// path to be a NdValuedInstance.
		NdValuedInstance instance = (NdValuedInstance)((NdPromInstance)context.getInstantiation()).lookup("DocumentTypeVH.AdvisorClassNameVH");
		return instance.getValue();
	}

}
