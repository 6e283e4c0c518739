/*
 * Repository configuration for JNDI, which adds the JNDI environment that the configuration-based
 * NdJndiRepository constructor reads as its connection arguments.
 */
package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.config.NdRepositoryConfig;

import java.util.Hashtable;

/**
 * JNDI Repository Config
 *
 */
public abstract class NdJndiRepositoryConfig extends NdRepositoryConfig {

    public abstract Hashtable getJndiArgs() throws NdRepositoryException;


}
