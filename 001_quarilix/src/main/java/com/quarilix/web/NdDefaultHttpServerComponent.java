/*
 * Adapts servlet GET and POST calls to the program's own request, response and session wrappers.
 * doGet and doPost both go through serve, which looks up an existing session without creating one
 * and calls the matching process method. serve then maps outcomes to servlet ones: the private
 * MethodNotAllowed signal becomes a 405 response, and NdHttpServerComponentException becomes a
 * ServletException.
 */
package com.quarilix.web;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The base of the program's servlets: a GET or POST request is handed to
 * {@link #processHttpGet} or {@link #processHttpPost} with the request, the response and the
 * user's session (null if the user has none). A method a servlet does not override answers
 * "method not allowed".
 */
public abstract class NdDefaultHttpServerComponent extends HttpServlet
{
    public void processHttpGet(NdHttpRequest request, NdHttpResponse response, NdHttpSession session)
        throws NdHttpServerComponentException, IOException
    {
        throw new MethodNotAllowed();
    }

    public void processHttpPost(NdHttpRequest request, NdHttpResponse response, NdHttpSession session)
        throws NdHttpServerComponentException, IOException
    {
        throw new MethodNotAllowed();
    }

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        serve(request, response, false);
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        serve(request, response, true);
    }

    private void serve(HttpServletRequest request, HttpServletResponse response, boolean post)
        throws ServletException, IOException
    {
        // Passing false keeps a request without a session from creating one, so the subclass sees
        // null.
        HttpSession httpSession = request.getSession(false);
        NdHttpSession session = httpSession == null ? null : new NdHttpSession(httpSession, request);
        try
        {
            if (post)
            {
                processHttpPost(new NdHttpRequest(request), new NdHttpResponse(response), session);
            }
            else
            {
                processHttpGet(new NdHttpRequest(request), new NdHttpResponse(response), session);
            }
        }
        catch (MethodNotAllowed e)
        {
            // Reached only when a subclass did not override the method called, since the default
            // bodies throw this.
            response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
        }
        catch (NdHttpServerComponentException e)
        {
            // The cause is the exception's source throwable when it has one, otherwise the
            // exception itself; other runtime exceptions pass through unchanged.
            throw new ServletException(e.getMessage(), e.getSourceThrowable() != null ? e.getSourceThrowable() : e);
        }
    }

    /**
     * Unchecked so the default process methods can throw it past their declared exceptions; it is
     * caught only in serve.
     */
    private static final class MethodNotAllowed extends RuntimeException
    {
    }
}
