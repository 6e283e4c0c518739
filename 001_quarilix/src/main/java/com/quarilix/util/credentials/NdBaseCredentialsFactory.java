/*
 * Makes a new, empty credentials object of one kind.
 */
package com.quarilix.util.credentials;

/**
 * Makes empty credentials of the kind a connection needs.
 */
public interface NdBaseCredentialsFactory
{
    NdBaseCredentials newCredentials();
}
