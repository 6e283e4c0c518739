package com.quarilix.repository.security.java;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.security.NdInvoke;

import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

/**
 * class NdJava5InvocationContext <p>
 * 
 * Invocation-specific security context for Java 1.5.<p>
 * 
 * Warning: Updates to this class should probably result in similar updates to
 * the 1.2 version also.
 */
public class NdJava5InvocationContext extends NdJava2InvocationContext {

    @Override
    public Object doAs(final NdInvoke inv, final Object subject)
            throws NdRepositoryException {

        try {
            // A null context runs the action with the subject's principals, not the caller's whole
            // access control context.
            return (Subject.doAsPrivileged((Subject) subject,
                    new PrivilegedExceptionAction() {

                        public Object run() throws Exception {
                            return inv.invoke();
                        }
                    }, null));
        } catch (PrivilegedActionException ex) {
            // The checked exception thrown by inv is unwrapped, and repository exceptions are
            // rethrown as they are.
            Exception realEx = ex.getException();
            throw realEx instanceof NdRepositoryException ? (NdRepositoryException) realEx
                    : new NdRepositoryException(realEx);
        }
    }

}
