/*
 * Legacy config whose subclasses supply the JNDI environment table.
 */
package com.quarilix.repository.jndi;

import com.quarilix.repository.config.legacy.NdRepositoryConfig;

import java.util.Hashtable;

public abstract class NdJndiRepositoryConfig extends NdRepositoryConfig
{
		  public abstract Hashtable getJndiArgs();	
}
