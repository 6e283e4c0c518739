package com.quarilix.security;

import com.quarilix.repository.security.NdSecurityConfig;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

/**
 * Runs security actions privileged, optionally as an authenticated identity (a
 * <code>javax.security.auth.Subject</code>). Any exception of an action is thrown wrapped in
 * an {@link NdSecurityException}.
 */
public class SecurityActionRunner
{
    SecurityActionRunner()
    {
    }

    /**
     * Marks the start of actions under the given security configuration. The permissions of a
     * configuration come from the security manager installed for it, so the runner itself has
     * nothing to set up.
     */
    public void attachSecurityConfig(NdSecurityConfig config)
    {
    }

    /**
     * Marks the end of actions under the given security configuration.
     */
    public void detachSecurityConfig(NdSecurityConfig config)
    {
    }

    public Object runPrivileged(NdPrivilegedExceptionAction action)
    {
        try
        {
            return NdAccessController.doPrivileged(action);
        }
        catch (Exception e)
        {
            throw new NdSecurityException(e);
        }
    }

    /**
     * Runs the action privileged as the given identity; an identity that is not a
     * <code>Subject</code> (or null) runs it as the current one.
     */
    @SuppressWarnings("removal")
    public Object runPrivileged(final NdPrivilegedExceptionAction action, Object identity)
    {
        if (!(identity instanceof Subject))
        {
            return runPrivileged(action);
        }
        try
        {
            return Subject.doAsPrivileged((Subject) identity, new PrivilegedExceptionAction<Object>()
            {
                public Object run() throws Exception
                {
                    return action.run();
                }
            }, null);
        }
        catch (PrivilegedActionException e)
        {
            throw new NdSecurityException(e.getException());
        }
    }
}
