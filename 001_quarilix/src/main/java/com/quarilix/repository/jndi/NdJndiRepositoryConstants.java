/*
 * Keys and values read from the JNDI environment table: the repository type setting with its two
 * allowed values, and the standard JNDI property names for principal, credentials, provider URL
 * and initial context factory.
 */
package com.quarilix.repository.jndi;

public interface NdJndiRepositoryConstants {
	public static final String REPOSITORY_TYPE_TAG = "com.quarilix.repository.jndi.repositorytype" ;
	public static final String ATTRIBUTE_REPOSITORY = "attribute-based";
	public static final String REFERENCEABLE_REPOSITORY = "referenceable-based";
	public static final String REPOSITORY_USER_TAG = "java.naming.security.principal";
	public static final String REPOSITORY_USER_CREDENTIALS_TAG = "java.naming.security.credentials";
	public static final String PROVIDER_URL = "java.naming.provider.url";
	public static final String INITIAL_CONTEXT_FACTORY = "java.naming.factory.initial";
}
