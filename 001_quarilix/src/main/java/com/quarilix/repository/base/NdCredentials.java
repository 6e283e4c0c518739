package com.quarilix.repository.base;

import com.quarilix.util.credentials.NdBaseCredentials;

/**
 * An NdCredentials represents a user. By means of a factory, an NdCredentials can be obtained giving access to the information
 * required for authorization in the repository system.  
 * 
 */
public interface NdCredentials extends NdBaseCredentials {}
