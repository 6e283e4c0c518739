/*
 * Runs NdPrivilegedExceptionAction objects privileged, as the current identity or as a given
 * Subject, and throws their failures as the unchecked NdSecurityException. Two per-thread counters
 * hold the state: how many security configurations are attached and how many privileged actions
 * are running. isProtectedAccessAllowed needs both above zero. The counters are static, so every
 * runner instance shares them within a thread. Attach and detach must be called in pairs, or the
 * count stays off for that thread.
 */
package com.quarilix.security;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

/**
 * Runs security actions privileged, optionally as an authenticated identity (a
 * <code>javax.security.auth.Subject</code>). Any exception of an action is thrown wrapped in
 * an {@link NdSecurityException}.
 * <p>
 * Protected content may be accessed only by a thread that runs a privileged action while a
 * security configuration is attached ({@link #isProtectedAccessAllowed}).
 */
public class SecurityActionRunner
{
    /**
     * Each thread gets its own one-element int array, used as a counter that can be changed in
     * place; initialValue makes a fresh zeroed array the first time a thread uses it.
     */
    private static final ThreadLocal attachedConfigs = new ThreadLocal()
    {
        protected Object initialValue()
        {
            return new int[1];
        }
    };

    private static final ThreadLocal privilegedActions = new ThreadLocal()
    {
        protected Object initialValue()
        {
            return new int[1];
        }
    };

    /**
     * Package-private, so runners come from SecurityActionRunnerFactory.
     */
    SecurityActionRunner()
    {
    }

    /**
     * Marks the start, in this thread, of actions under the given security configuration.
     * Each attach is paired with a detach.
     */
    public void attachSecurityConfig(NdSecurityManagerConfig config)
    {
        ((int[]) attachedConfigs.get())[0]++;
    }

    /**
     * Marks the end, in this thread, of actions under the given security configuration.
     */
    public void detachSecurityConfig(NdSecurityManagerConfig config)
    {
        ((int[]) attachedConfigs.get())[0]--;
    }

    /**
     * Tells whether this thread may access protected content: it runs a privileged action
     * while a security configuration is attached.
     */
    public boolean isProtectedAccessAllowed()
    {
        // Both counts are the calling thread's own, e.g. after one attach and inside runPrivileged
        // both are 1 and this returns true, while after the action ends the action count is back
        // to 0 and it returns false.
        return ((int[]) privilegedActions.get())[0] > 0 && ((int[]) attachedConfigs.get())[0] > 0;
    }

    /**
     * Runs the action as the current identity. The action count of this thread is raised for the
     * run and lowered in finally, so it stays balanced when the action throws.
     */
    public Object runPrivileged(NdPrivilegedExceptionAction action)
    {
        ((int[]) privilegedActions.get())[0]++;
        try
        {
            return NdAccessController.doPrivileged(action);
        }
        catch (Exception e)
        {
            // Every Exception, checked or unchecked, comes out wrapped in NdSecurityException;
            // Errors are not caught and pass through as they are.
            throw new NdSecurityException(e);
        }
        finally
        {
            ((int[]) privilegedActions.get())[0]--;
        }
    }

    /**
     * Runs the action privileged as the given identity; an identity that is not a
     * <code>Subject</code> (or null) runs it as the current one.
     */
    public Object runPrivileged(final NdPrivilegedExceptionAction action, Object identity)
    {
        if (!(identity instanceof Subject))
        {
            // Delegating here raises the action count once, not twice.
            return runPrivileged(action);
        }
        ((int[]) privilegedActions.get())[0]++;
        try
        {
            // With a null access control context, the action runs with the Subject's permissions
            // and those of the action's own code, not those of its callers.
            return Subject.doAsPrivileged((Subject) identity, new PrivilegedExceptionAction()
            {
                public Object run() throws Exception
                {
                    return action.run();
                }
            }, null);
        }
        catch (PrivilegedActionException e)
        {
            // Only checked exceptions of the action reach this catch; unchecked ones leave
            // doAsPrivileged as they are.
            throw new NdSecurityException(e.getException());
        }
        finally
        {
            ((int[]) privilegedActions.get())[0]--;
        }
    }
}
