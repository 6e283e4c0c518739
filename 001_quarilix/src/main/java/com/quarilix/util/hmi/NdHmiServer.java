/*
 * Serves HMI calls over HTTP POST. processHttpPost answers the session-expired marker when there
 * is no session; otherwise it runs updateRequestLocale and invokeMethod, which finds or creates
 * the session's server object and hands it to the invocation handler. The handler's string is
 * written back as plain text. The server object lives in a session attribute keyed by the concrete
 * servlet class, so two HMI servlets share a session without sharing objects.
 * DefaultInvocationHandler chooses a method by name and argument count through reflection and
 * turns every failure into an "__HMI_E" answer, not an HTTP error.
 */
package com.quarilix.util.hmi;

import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.web.NdDefaultHttpServerComponent;
import com.quarilix.web.NdHttpRequest;
import com.quarilix.web.NdHttpResponse;
import com.quarilix.web.NdHttpResponseWriter;
import com.quarilix.web.NdHttpServerComponentException;
import com.quarilix.web.NdHttpSession;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.ServletContext;

/**
 * The servlet an HMI client talks to. A POST names a method of the server object and its
 * serialized arguments (parameters "method" and "args"); the answer is the serialized result as
 * plain text. Each user session has one server object per servlet class, made by
 * {@link #createServerObject} on the session's first call and kept in the session.
 */
public abstract class NdHmiServer extends NdDefaultHttpServerComponent implements NdHmiConstants
{
    /**
     * The runtime class name of the servlet is appended to form the attribute name.
     */
    private static final String SERVER_OBJECT_ATTRIBUTE = "com.quarilix.util.hmi.serverObject:";

    /**
     * Used for every call until setInvocationHandler replaces it.
     */
    private NdHmiInvocationHandler invocationHandler = new DefaultInvocationHandler();

    /**
     * Makes the server object of a session.
     *
     * @param args the arguments of the call that found no server object
     */
    protected abstract Object createServerObject(String args, NdHttpSession session);

    /**
     * Called before each call with the session of the request; sets nothing by default.
     */
    protected void updateRequestLocale(NdHttpSession session)
    {
    }

    public ServletContext getContext()
    {
        return getServletContext();
    }

    /**
     * Sets the handler that calls the methods of the server objects.
     */
    public void setInvocationHandler(NdHmiInvocationHandler invocationHandler)
    {
        this.invocationHandler = invocationHandler;
    }

    public void processHttpPost(NdHttpRequest request, NdHttpResponse response, NdHttpSession session)
        throws NdHttpServerComponentException, IOException
    {
        String result;
        // Without a session no method is called and no server object is created; the marker is
        // still written as a normal answer.
        if (session == null)
        {
            result = HMI_SESSION_EXPIRED;
        }
        else
        {
            updateRequestLocale(session);
            result = invokeMethod(request.getParameter(HMI_METHOD_PARAMETER), request.getParameter(HMI_ARGUMENTS_PARAMETER), session);
        }
        response.setContentType("text/plain; charset=UTF-8");
        NdHttpResponseWriter writer = response.getWriter();
        writer.write(result);
    }

    /**
     * Calls the method on the session's server object, making that object first if the session
     * has none.
     *
     * @return the serialized result (see {@link NdHmiInvocationHandler#invoke})
     */
    public String invokeMethod(String method, String args, NdHttpSession session)
    {
        // getClass() is the runtime subclass, giving each concrete servlet its own attribute.
        String attributeName = SERVER_OBJECT_ATTRIBUTE + getClass().getName();
        Object serverObject = session.getAttribute(attributeName);
        if (serverObject == null)
        {
            // Only the first call of a session creates the object. It receives this call's args,
            // which are then also passed to the method call below.
            serverObject = createServerObject(args, session);
            session.setAttribute(attributeName, serverObject);
        }
        return invocationHandler.invoke(serverObject, method, args, session);
    }

    /**
     * Calls the public method of the server object that has the name and takes as many arguments
     * as the call gives (parameters of type NdHttpSession get the session and are not counted).
     * Each argument is read with {@link NdHmiSerializer#deserializeValue} for its parameter's type.
     */
    public static class DefaultInvocationHandler implements NdHmiInvocationHandler, Serializable
    {
        public DefaultInvocationHandler()
        {
        }

        public String invoke(Object serverObject, String method, String args, NdHttpSession session)
        {
            NdHmiSerializer serializer = new NdHmiSerializer();
            // Both a null and an empty argument string give zero tokens.
            String[] tokens = args == null ? new String[0] : serializer.tokenizeString(args, HMI_ARGUMENT_DELIMITER, true);
            // getMethods lists public methods, inherited ones included, in no set order. Among
            // overloads that take the same number of arguments, the first one whose arguments all
            // convert is called.
            Method[] methods = serverObject.getClass().getMethods();
            RuntimeException argumentError = null;
            for (int i = 0; i < methods.length; i++)
            {
                if (!methods[i].getName().equals(method))
                {
                    continue;
                }
                Class[] types = methods[i].getParameterTypes();
                Object[] values = new Object[types.length];
                int next = 0;
                try
                {
                    for (int j = 0; j < types.length; j++)
                    {
                        // Session parameters are filled from the request and consume no token.
                        if (types[j] == NdHttpSession.class)
                        {
                            values[j] = session;
                        }
                        else if (next < tokens.length)
                        {
                            values[j] = serializer.deserializeValue(tokens[next++], types[j]);
                        }
                        else
                        {
                            // Too few tokens: setting next to -1 makes the count check below fail.
                            next = -1;
                            break;
                        }
                    }
                }
                catch (RuntimeException e)
                {
                    // A conversion failure skips this method but is kept; if no later method
                    // matches, the last such error is answered instead of the "no method" message.
                    argumentError = e;
                    continue;
                }
                // Every token must be used. Example: two tokens and a method (String,
                // NdHttpSession, int) leave next=2, which matches.
                if (next != tokens.length)
                {
                    continue;
                }
                try
                {
                    Object result = methods[i].invoke(serverObject, values);
                    // A void method answers the success marker; otherwise the result is
                    // serialized, so a null result becomes the null marker.
                    return methods[i].getReturnType() == Void.TYPE ? HMI_SUCCESS : serializer.serializeValue(result);
                }
                catch (InvocationTargetException e)
                {
                    // The method's own exception is unwrapped and sent, not the reflection
                    // wrapper.
                    return HMI_EXCEPTION + serializer.serializeException(e.getTargetException());
                }
                catch (IllegalAccessException e)
                {
                    return HMI_EXCEPTION + serializer.serializeException(e);
                }
            }
            if (argumentError == null)
            {
                argumentError = new NdWrappedRuntimeException("No method " + method + " taking " + tokens.length + " argument(s) in "
                    + serverObject.getClass().getName());
            }
            return HMI_EXCEPTION + serializer.serializeException(argumentError);
        }
    }
}
