package com.quarilix.template.repository.manager;

import com.quarilix.template.repository.config.NdTemplateRepositoryFactory;

/**
	Factory for template repository managers.
*/
public class NdTemplateRepositoryManagerFactory extends NdTemplateRepositoryFactory
{
	/**
		Creates a manager through <code>newInstance()</code> with the config prepended to the
		method arguments; the original arguments are restored afterward.

		@param config the NdTemplateRepositoryManagerConfig for the requested result
		@return the newly created manager
	*/
	public synchronized Object newRepositoryManager(NdTemplateRepositoryManagerConfig config)
	{
		// Must not be null, because its length is read.
		Object[] arg = getJavaMethodArg();
		Object[] newArgs = new Object[arg.length + 1];

		// For example, args (a, b) become (config, a, b).
		newArgs[0] = config;
		System.arraycopy(arg, 0, newArgs, 1, arg.length);

		setJavaMethodArg(newArgs);

		try {
			return newInstance();
		}
		finally {
			// Restored in finally, so a failing newInstance leaves the arguments unchanged.
			// synchronized keeps concurrent calls from seeing each other's swapped arguments.
			setJavaMethodArg(arg);
		}
	}
}
