/*
 * Tracks per-thread security state for an invocation: a set of registered objects, plus flags
 * marking whether the current thread is inside a privileged run or a doAs run. Each field is a
 * ThreadLocal, so threads never see each other's objects or flags, and each thread starts with an
 * empty map and both flags false. runPrivileged and runDoAs set their flag only on the outermost
 * call and clear it in finally, so the flag stays true for the whole of that call, nested calls
 * included. doAs always throws in this class.
 */
package com.quarilix.repository.security.java;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.security.NdInvoke;
import com.quarilix.repository.security.NdInvocationContext;
import com.quarilix.util.NdHashMap;

import java.security.PrivilegedActionException;
import java.util.Enumeration;

/**
 * class NdJava2InvocationContext <p>
 * 
 * Invocation-specific security context for Java 1.2.<p>
 * 
 * Warning: Updates to this file should probably result in parallel updates to
 * the 1.5 version also.
 */
public class NdJava2InvocationContext implements NdInvocationContext {

    private HashMapThreadLocal objects = new HashMapThreadLocal();
    private BooleanThreadLocal privilegedActive = new BooleanThreadLocal();
    private BooleanThreadLocal doAsActive = new BooleanThreadLocal();

    private static class HashMapThreadLocal extends ThreadLocal {

        protected Object initialValue() {
            return new NdHashMap(); 
        }
    }

    private static class BooleanThreadLocal extends ThreadLocal {

        protected Object initialValue() {
            return Boolean.FALSE;
        }
    }

    @Override
    synchronized public void add(Object obj) {
        NdHashMap m = (NdHashMap) objects.get();
        // Objects are stored as map keys with a TRUE value, so adding the same object twice keeps
        // a single entry.
        m.put(obj, Boolean.TRUE);
    }

    @Override
    synchronized public void remove(Object obj) {
        NdHashMap m = (NdHashMap) objects.get();
        m.remove(obj);
    }

    @Override
    synchronized public Object[] getObjects() {
        NdHashMap m = (NdHashMap) objects.get();
        Object[] dest = new Object[m.size()];
        Enumeration e = m.keys();
        for (int i = 0; i < dest.length; i++) {
            dest[i] = e.nextElement();
        }
        return dest;
    }

    @Override
    public Object doAs(NdInvoke inv, Object subject)
            throws NdRepositoryException {
        throw new NdRepositoryException(NdStrings.get("NeedJava5"));
    }

    @Override
    public boolean isPrivileged() {
        // Identity comparison works because the flag only ever holds the Boolean.TRUE or
        // Boolean.FALSE constants.
        return privilegedActive.get() == Boolean.TRUE;
    }

    @Override
    public Object runPrivileged(NdInvoke inv) throws NdRepositoryException {
        boolean mustReset = false;
        Object privilegedState = privilegedActive.get();
        // Example: an outer call finds FALSE, sets TRUE and owns the reset; a nested call finds
        // TRUE, so its finally leaves the flag alone until the outer call ends.
        if (privilegedState == Boolean.FALSE) {
            privilegedActive.set(Boolean.TRUE);
            mustReset = true;
        }
        try {
            return inv.invoke();
        } catch (NdRepositoryException ex) {
            throw ex;
        } catch (PrivilegedActionException ex) {
            throw new NdRepositoryException(ex.getException());
        } catch (Exception ex) {
            throw new NdRepositoryException(ex);
        } finally {
            // This should always be run!
            if (mustReset) {
                privilegedActive.set(Boolean.FALSE);
                mustReset = false;
            }
        }
    }

    @Override
    public boolean isDoAs() {
        return doAsActive.get() == Boolean.TRUE;
    }

    @Override
    public Object runDoAs(NdInvoke inv) throws NdRepositoryException {
        boolean mustReset = false;
        Object doAsState = doAsActive.get();
        // Same ownership rule as runPrivileged: only the call that turned the flag on turns it
        // off.
        if (doAsState == Boolean.FALSE) {
            doAsActive.set(Boolean.TRUE);
            mustReset = true;
        }
        try {
            return inv.invoke();
        } catch (NdRepositoryException ex) {
            throw ex;
        } catch (PrivilegedActionException ex) {
            throw new NdRepositoryException(ex.getException());
        } catch (Exception ex) {
            throw new NdRepositoryException(ex);
        } finally {
            // This should always be run!
            if (mustReset) {
                doAsActive.set(Boolean.FALSE);
                mustReset = false;
            }
        }
    }
}
