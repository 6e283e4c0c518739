// Stand-in for the rule engine's NdURLProjectResource: a project read from a URL.
package com.quarilix.engines.rules;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class NdURLProjectResource extends NdDefProjectResource
{
    public NdURLProjectResource()
    {
        setReader(new UrlReader());
    }

    /**
     * The stand-in reads an existing project the same way as a new one, so the flag changes
     * nothing.
     */
    public NdURLProjectResource(boolean existing)
    {
        this();
    }

    /**
     * The URL the project's resources are found under: its location up to the last '/'.
     *
     * @throws NdResourceException if the location is no URL
     */
    public URL getBaseURL() throws NdResourceException
    {
        try {
            return new URL(new URL(getLocation()), ".");
        }
        catch (MalformedURLException e) {
            throw new NdResourceException(e);
        }
    }

    private static class UrlReader extends NdDefResourceReader
    {
        public String readString(NdResource target, String location) throws NdResourceException
        {
            try {
                InputStream in = new URL(location).openStream();
                try {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                finally {
                    in.close();
                }
            }
            catch (IOException e) {
                throw new NdResourceException(e);
            }
        }
    }
}
