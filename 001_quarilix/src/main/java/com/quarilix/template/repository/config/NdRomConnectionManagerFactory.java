/*
 * Builds NdRomConnectionManager instances from the class name given to the base factory. Each call
 * temporarily puts the ROM config, and optionally an isolation repository, in front of the
 * factory's configured method arguments. It then creates the instance and restores the original
 * arguments.
 */
package com.quarilix.template.repository.config;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.template.repository.NdRomConnectionManager;

public class NdRomConnectionManagerFactory extends NdRomServiceFactory {

	/*
	 * Default constructor
	 */
	public NdRomConnectionManagerFactory() {
		
	}
	
	/*
	 * More useful constructor
	 */
	public NdRomConnectionManagerFactory(String connectionManagerClassName) {
		super(connectionManagerClassName);
	}
	
	/**
	 * getJavaMethodArg must return an array, possibly empty. For example, configured arguments [a,
	 * b] become [romConfig, repo, a, b] for this call. The finally block restores [a, b] even when
	 * newInstance throws, and synchronized keeps other calls from seeing the temporary array.
	 */
	public synchronized NdRomConnectionManager newConnectionManager(NdRomConfig romConfig, NdRepository defaultIsolationRepository) {
		Object[] oldArgs = this.getJavaMethodArg();
		Object[] newArgs = new Object[oldArgs.length + 2];
		newArgs[0] = romConfig;
		newArgs[1] = defaultIsolationRepository;
		System.arraycopy(oldArgs, 0, newArgs, 2, oldArgs.length);
		this.setJavaMethodArg(newArgs);
		NdRomConnectionManager connectionManager = null;
		try {
			connectionManager = (NdRomConnectionManager)this.newInstance();
		} finally {
			this.setJavaMethodArg(oldArgs);
		}
		return connectionManager;
	}

	/**
	 * Same as the two-argument form with only romConfig prepended: [a, b] becomes [romConfig, a,
	 * b].
	 */
	public synchronized NdRomConnectionManager newConnectionManager(NdRomConfig romConfig) {
		Object[] oldArgs = this.getJavaMethodArg();
		Object[] newArgs = new Object[oldArgs.length + 1];
		newArgs[0] = romConfig;
		System.arraycopy(oldArgs, 0, newArgs, 1, oldArgs.length);
		this.setJavaMethodArg(newArgs);
		NdRomConnectionManager connectionManager = null;
		try {
			connectionManager = (NdRomConnectionManager)this.newInstance();
		} finally {
			this.setJavaMethodArg(oldArgs);
		}
		return connectionManager;
	}
}
