/*
 * Adapts the program's NdPrivilegedExceptionAction to AccessController.doPrivileged, so callers
 * get the action's result or its own exception and never handle PrivilegedActionException.
 */
package com.quarilix.security;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

/**
 * Runs actions with the permissions of the program's own code rather than those of its
 * callers.
 */
public class NdAccessController
{
    /**
     * Runs the action privileged and returns its result; an exception the action throws is
     * thrown as it is.
     */
    public static Object doPrivileged(final NdPrivilegedExceptionAction action) throws Exception
    {
        try
        {
            // The anonymous adapter only forwards run to the action.
            return AccessController.doPrivileged(new PrivilegedExceptionAction()
            {
                public Object run() throws Exception
                {
                    return action.run();
                }
            });
        }
        catch (PrivilegedActionException e)
        {
            // Only checked exceptions arrive wrapped in PrivilegedActionException, so the wrapped
            // one is rethrown as it is; unchecked exceptions already leave doPrivileged unwrapped.
            throw e.getException();
        }
    }
}
