package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.provider.NdDefaultProviderArgDefinition;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderSelectableArg;

/**
 * <code>NdPromProviderMPTypeArgDefinition</code> is the argument
 * definition for choosing a category that is passed into a provider
 * that operates on categorized data. It uses a list of valid categories.
 * <p>
 */
public class NdPromProviderMPTypeArgDefinition extends NdDefaultProviderArgDefinition {

	/**
	 * This must equal the "SRL type" literal used in setArgs and getArgumentDescriptors of the
	 * values provider.
	 */
	public static final String MP_TYPE_ARG_NAME = "SRL type";
	
	public NdPromProviderMPTypeArgDefinition() {
		super(MP_TYPE_ARG_NAME,
				NdStrings.getString("CategoryArgDisplayName"),
				NdStrings.getString("CategoryArgDescription"));
	}

	/* Selectable argument */
	protected NdDesignProviderArg createDesignProviderArg(NdProviderContext context) {
		NdDesignProviderSelectableArg arg = new NdDesignProviderSelectableArg(MP_TYPE_ARG_NAME);
		// Choices and display choices come from the same call, so the stored value equals the
		// label shown.
		arg.setChoices(NdPromProviderUtil.getMPCategoryNames());
		arg.setDisplayChoices(NdPromProviderUtil.getMPCategoryNames());
		return arg;
	}
}
