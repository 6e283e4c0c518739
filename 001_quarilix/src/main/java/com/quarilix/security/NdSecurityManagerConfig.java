package com.quarilix.security;

/**
 * The configuration of the security of a repository, which a security manager is installed
 * for.
 */
public interface NdSecurityManagerConfig
{
}
