/*
 * Picks the object that serves HMI calls and runs those calls one at a time per project.
 * createServerObject returns a remote proxy when the session holds a non-local RMA context, and
 * otherwise asks the subclass to build the model directly. invokeMethod finds the current project,
 * either through the RMA session's embedded project or the session's current-project attribute,
 * and then hands off to the superclass's invokeMethod while holding that project's lock or its
 * monitor. updateRequestLocale copies the user's locale and time zone from the RMA session
 * properties into the locale and time zone providers.
 */
package com.quarilix.template.metaphor.hmi;

import com.quarilix.rma.EmbeddedRmaProjectImpl;
import com.quarilix.rma.NdRMAPromContext;
import com.quarilix.rma.NdRmaProject;
import com.quarilix.rma.NdRmaSession;
import com.quarilix.rma.NdRmaSessionProperties;
import com.quarilix.system.NdThreadLocalLocale;
import com.quarilix.system.TimeZoneProvider;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.util.hmi.NdHmiInvocationHandler;
import com.quarilix.util.hmi.NdHmiServer;
import com.quarilix.web.NdHttpSession;

import java.io.Serializable;

public abstract class NdMetaphorHmiServer extends NdHmiServer implements Serializable {
    private static boolean initialized;

    protected abstract Object createHmiServerModel(String arg);

    protected abstract String getHmiServerModelClassName();

    protected abstract String getHmiServerModelRemoteInterfaceName();

    public void logMessage(String msg) {
        getContext().log(msg);
    }

    public void logError(String msg, Throwable throwable) {
        getContext().log(msg, throwable);
    }

    /**
     * The session attribute decides the branch: a missing context or a local one falls through to
     * createHmiServerModel.
     */
    protected Object createServerObject(String args, NdHttpSession session) {
        NdRMAPromContext promContext = (NdRMAPromContext) session.getAttribute(
                "com.quarilix.session.rmaPromContext");
        if (promContext != null && !promContext.isLocalContext()) {
            // Both handler classes are resolved once, then kept in the static fields, and only
            // their names go to the proxy factory.
            NdHmiInvocationHandler handler = (NdHmiInvocationHandler)
                    promContext.createProxyInstance(
                            (invocationHandlerClass != null ? invocationHandlerClass :
                            (invocationHandlerClass = classForName
                            ("com.quarilix.util.hmi.NdHmiInvocationHandler"))).getName(),
                            (defaultInvocationHandlerClass != null ? defaultInvocationHandlerClass :
                            (defaultInvocationHandlerClass = classForName
                            ("com.quarilix.util.hmi.NdHmiServer$DefaultInvocationHandler"))).getName());
            // A null handler leaves the current invocation handler unchanged.
            if (handler != null) {
                this.setInvocationHandler(handler);
            }
            // The proxy is built from the subclass's remote interface name and model class name.
            return promContext.createProxyInstance
                    (this.getHmiServerModelRemoteInterfaceName(),
                            this.getHmiServerModelClassName());
        } else {
            return createHmiServerModel(args);
        }
    }

    /**
     * Returns "__HMI_F" when no project is found and "__HMI_HTTP_SESSION_EXPIRED" when a session
     * read or the delegated call throws IllegalStateException.
     */
    public String invokeMethod(String method, String args, NdHttpSession session) {
        try {
            Object sv = null;
            NdRmaSession rmaSession = (NdRmaSession) session.getAttribute
                    ("com.quarilix.rma.rmaSession");
            // If an RMA session exists but its project is missing or not embedded, sv stays null
            // and the current-project attribute is not consulted.
            if (rmaSession != null) {
                NdRmaProject p = rmaSession.getProject();
                if (p != null && p instanceof EmbeddedRmaProjectImpl) {
                    sv = ((EmbeddedRmaProjectImpl) p).getPromProject();
                }
            } else {
                sv = session.getAttribute("com.quarilix.session.currentProject");
            }

            if (sv == null) {
                return "__HMI_F";
            }

            // Prom projects use their own lock, while any other project object is used as a
            // monitor.
            if (sv instanceof NdPromProject) {
                return invokeWithProjectLock((NdPromProject) sv, method, args, session);
            }
            return invokeSynchronized(sv, method, args, session);

        } catch (IllegalStateException e) {
            return "__HMI_HTTP_SESSION_EXPIRED";
        }
    }

    private String invokeWithProjectLock(NdPromProject p, String method, String args, NdHttpSession session) {
        // The lock is taken before the try, so a failed acquire never reaches releaseLock.
        p.acquireLock();
        try {
            return super.invokeMethod(method, args, session);
        }
        finally {
            // Releasing in finally frees the lock even when the delegated call throws.
            p.releaseLock();
        }
    }

    private String invokeSynchronized(Object sv, String method, String args, NdHttpSession session) {
        // Requests that share the same project object run one at a time.
        synchronized (sv) {
            return super.invokeMethod(method, args, session);
        }
    }

    protected void updateRequestLocale(NdHttpSession session) {
        NdRmaSession rmaSession = (NdRmaSession) session.getAttribute("com.quarilix.rma.rmaSession");
        if (rmaSession != null) {
            NdRmaSessionProperties props = rmaSession.getSessionProperties();
            // Locale and time zone are each set only when present, and nothing is set when there
            // is no RMA session.
            if (props != null && props.getUserLocale() != null) {
                NdThreadLocalLocale.setLocale(props.getUserLocale());
                NdProviderContext.setDisplayLocale(props.getUserLocale());
            }
            if (props != null && props.getUserTimeZone() != null) {
                TimeZoneProvider.setTimeZone(props.getUserTimeZone());
            }
        }
    }

    public static void initializeMetaphor() {
        initialized = true;
    }

    /**
     * Filled on the first remote createServerObject call and reused afterwards.
     */
    static Class invocationHandlerClass;

    static Class defaultInvocationHandlerClass;

    // resolves a class by name, rethrowing a missing class as NoClassDefFoundError
    static Class classForName(String arg) {
        try {
            return Class.forName(arg);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
