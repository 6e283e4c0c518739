/*
 * An action whose run may throw any exception, which NdAccessController and SecurityActionRunner
 * adapt to the platform's privileged-action APIs.
 */
package com.quarilix.security;

/**
 * An action to run with the permissions of the program's own code (see
 * {@link NdAccessController#doPrivileged}); it may throw checked exceptions.
 */
public abstract class NdPrivilegedExceptionAction
{
    public abstract Object run() throws Exception;
}
