package com.quarilix.template.engine.provider;

import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;

/**
 * Descriptive data a design tool reads to present a provider by name, with a description and its
 * argument descriptors. Each method receives the calling provider context.
 */
public interface NdDesignProvider {
	 /**
	  * Obtain provider display name.
	  * @return String 	Provider name
	  */
	 public String getDisplayName(NdProviderContext ndContext) throws NdTemplateException;

	 /**
	  * Obtain provider description, a brief text that summarizes what the provider does.
	  * @return String 	Provider description
	  */
	 public String getDescription(NdProviderContext ndContext) throws NdTemplateException;	 

	 /**
	  * Obtain provider display key.
	  * @return Key to be used to look up provider name in properties file.
	  */
	 public String getDisplayKey(NdProviderContext ndContext) throws NdTemplateException;
	 
	 /**
	  * Obtain the descriptions of the arguments of the provider.
	  * @return	Array of NdDesignProviderArg objects.
	  */
	 public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext ndContext) throws NdTemplateException;
}
