package com.quarilix.util.credentials;

/**
 * The credentials with which a connection authenticates (a user, a user and password, ...).
 */
public interface NdBaseCredentials
{
}
