/*
 * Creates schema managers through the inherited newInstance, which reads the configured method
 * arguments. newSchemaManager puts the given config in front of those arguments for one creation,
 * then restores them. Example: configured arguments {a, b} become {config, a, b} for that call.
 */
package com.quarilix.template.repository.schema;

import com.quarilix.template.repository.config.NdTemplateRepositoryFactory;

public class NdTemplateRepositorySchemaManagerFactory
	extends NdTemplateRepositoryFactory {
	/**
	 * Synchronized so that two calls to this method on one factory cannot swap the shared argument
	 * array over each other.
	 */
	public synchronized Object newSchemaManager(
		NdTemplateRepositorySchemaManagerConfig pzSchemaManagerConfig) {
		Object[] lpzArgs;
		// Its length is read below, so the configured arguments must not be null.
		Object[] lpzOriginalArgs = getJavaMethodArg();

		// Prepend the config to the configured arguments for this instantiation only
		lpzArgs = new Object[lpzOriginalArgs.length + 1];
		lpzArgs[0] = pzSchemaManagerConfig;
		System.arraycopy(lpzOriginalArgs,
			0,
			lpzArgs,
			1,
			lpzOriginalArgs.length);
		setJavaMethodArg(lpzArgs);

		try {
			return (newInstance());
		} finally {
			// Runs even when newInstance throws, so the next call prepends to the configured
			// arguments rather than to an array that still holds an earlier config.
			setJavaMethodArg(lpzOriginalArgs);
		}
	}
}
