package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdName;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;

/**
 * Provider whose instantiation value is a template name; validation accepts a name only if no
 * template is found for it yet.
 */
public class NdTemplateProvider
		extends NdDefaultTemplateValueProvider {

	/**
	 * Get type of provider
	 */
	public String getProviderType(NdProviderContext mgr) {
		return "Template provider";
	}

	/**
	 * Get value type of template component that uses provider
	 */
	public int getValueType(NdProviderContext mgr) {
		return 1;
	}

    /**
     * Performs instantiation value validation; a name that already resolves
     * to a template is rejected
     */
    public boolean validateInstantiationValue(NdProviderContext ctx, String instantiationValue)
		    throws NdTemplateException {
        // Resolved relative to the current valued template; any match, local or otherwise, makes
        // the name invalid.
        NdTemplate camouflageTemplate
				= ctx.getValuedTemplate().tryLookup(
						NdName.createName(instantiationValue,
								ctx.getTemplateManager().getRepository()));
        if (camouflageTemplate != null)
		    return false;

        return true;
    }
}
