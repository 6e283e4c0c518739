/*
 * Lets an object hand out the NdCredentialsProvider it holds through a single getter.
 */
package com.quarilix.repository.base;

public interface CredentialsProviderHolder {

    NdCredentialsProvider getCredentialsProvider();

}
