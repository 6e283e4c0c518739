package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.provider.NdDefaultProviderArgDefinition;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderSelectableArg;

/**
 * <code>NdPromProviderMPNameArgDefinition</code> is the argument
 * definition for choosing a management property name that is passed
 * into a provider.
 * <p>
 */
public class NdPromProviderMPNameArgDefinition extends
		NdDefaultProviderArgDefinition {

	public NdPromProviderMPNameArgDefinition() {
		// The name must match the literal tested in the management property values provider's
		// setArgs.
		super("Management Property Name",
				NdStrings.getString("PropertyNameArgDisplayName"),
				NdStrings.getString("PropertyNameArgDescription"));
	}

	/* Selectable argument */
	protected NdDesignProviderArg createDesignProviderArg(NdProviderContext context) {
		// No choices are set here, unlike the type argument definition.
		return new NdDesignProviderSelectableArg("Management Property Name");
	}
}
