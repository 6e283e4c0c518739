package com.quarilix.repository.base;

import com.quarilix.util.credentials.NdBaseCredentialsProvider;

/**
 * An NdCredentialsProvider provides information from the user that is needed for loggin on to repositories using an NdCredentials factory.
 *
 */
public interface NdCredentialsProvider extends NdBaseCredentialsProvider {}
