package com.quarilix.util.credentials;

/**
 * A credentials provider whose credentials must not be kept for later connections of the same
 * name: it is asked each time.
 */
public interface NdNonCachingCredentialsProvider extends NdBaseCredentialsProvider
{
}
