/*
 * Keys and values used in JNDI arguments: the repository type tag with its two values, whose
 * default is attribute-based, and the standard JNDI principal and credentials property names.
 */
package com.quarilix.repository.jndi;

/**
 * NdJndiRepository Constants
 *
 */
public interface NdJndiRepositoryConstants {

    public final static String REPOSITORY_TYPE_TAG = "com.quarilix.repository.jndi.repositorytype";
    public final static String ATTRIBUTE_REPOSITORY = "attribute-based";
    public final static String REFERENCEABLE_REPOSITORY =
        "referenceable-based";
    public final static String REPOSITORY_USER_TAG = "java.naming.security.principal";
    public final static String REPOSITORY_USER_CREDENTIALS_TAG = "java.naming.security.credentials";
}
