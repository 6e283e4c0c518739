/*
 * Builds NdRomSchemaManager instances from the class name given to the base factory.
 */
package com.quarilix.template.repository.config;

import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomSchemaManager;

public class NdRomSchemaManagerFactory extends NdRomServiceFactory {

	/*
	 * Default constructor
	 */
	public NdRomSchemaManagerFactory() {
		
	}
	
	/*
	 * More useful constructor
	 */
	public NdRomSchemaManagerFactory(String schemaManagerClassName) {
		super(schemaManagerClassName);
	}
	
	/**
	 * Prepends the config and the connection context to the configured method arguments for this
	 * call only; for example, [a] becomes [that, context, a]. The finally block restores the
	 * originals even if creation throws.
	 */
	public synchronized NdRomSchemaManager newSchemaManager(NdRomSchemaManagerConfig that, NdRomConnectionContext context) {
		Object[] oldArgs = this.getJavaMethodArg();
		Object[] newArgs = new Object[oldArgs.length + 2];
		newArgs[0] = that;
		newArgs[1] = context;
		System.arraycopy(oldArgs, 0, newArgs, 2, oldArgs.length);
		this.setJavaMethodArg(newArgs);
		NdRomSchemaManager manager = null;
		try {
			manager = (NdRomSchemaManager)this.newInstance();
		} finally {
			this.setJavaMethodArg(oldArgs);
		}
		return manager;
	}	

}
