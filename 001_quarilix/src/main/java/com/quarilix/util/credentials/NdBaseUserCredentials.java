/*
 * Credentials with a user; a null user counts as incomplete.
 */
package com.quarilix.util.credentials;

/**
 * Credentials made of a user name.
 */
public interface NdBaseUserCredentials extends NdBaseCredentials
{
    String getUser();
}
