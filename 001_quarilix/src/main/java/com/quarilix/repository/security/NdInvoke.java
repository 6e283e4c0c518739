/*
 * Callback whose invoke method holds the work run under a security context.
 */
package com.quarilix.repository.security;

public interface NdInvoke {

	Object invoke() throws Exception;

}
