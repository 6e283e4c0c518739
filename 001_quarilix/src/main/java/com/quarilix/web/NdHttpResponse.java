/*
 * Wraps a servlet response so pages can write the body, set the content type, read the character
 * encoding and redirect through it. Every call goes straight to the wrapped response, and each
 * call to getWriter builds a new writer around the response's own print writer.
 */
package com.quarilix.web;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * The response to a request of the web pages (a servlet response).
 */
public class NdHttpResponse
{
    private final HttpServletResponse response;

    public NdHttpResponse(HttpServletResponse response)
    {
        this.response = response;
    }

    public NdHttpResponseWriter getWriter() throws IOException
    {
        return new NdHttpResponseWriter(response.getWriter());
    }

    public void setContentType(String contentType)
    {
        response.setContentType(contentType);
    }

    public String getCharacterEncoding()
    {
        return response.getCharacterEncoding();
    }

    /**
     * Tells the browser to go to the given URL (relative to the current page, or absolute).
     */
    public void clientRedirect(String url) throws IOException
    {
        // The URL first goes through encodeRedirectURL, which may add the session identifier when
        // sessions are kept without cookies, and is then sent as the redirect.
        response.sendRedirect(response.encodeRedirectURL(url));
    }
}
