package com.quarilix.verifier;

/**
 * Manufactures a verification token.
 */
public interface NdTokenFactory
{
    /**
     * Returns a verification token.
     * @return a verification token
     */
    NdToken newToken();
}
