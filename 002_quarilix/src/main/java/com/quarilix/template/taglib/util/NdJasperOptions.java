package com.quarilix.template.taglib.util;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.tomcat.core.BaseInterceptor;
import org.apache.tomcat.core.Context;
import org.apache.tomcat.core.Handler;

/**
 * Interceptor that initializes Jasper's JSP servlet.
 */
public class NdJasperOptions extends BaseInterceptor
{
    /**
     * Setter values are buffered here and only reach Jasper when contextInit runs, so a later
     * setter call affects only contexts initialized afterwards.
     */
    Hashtable initParams;

    /**
     *  Constructor
     */
    public NdJasperOptions ()
    {
        initParams = new Hashtable();
    }

    /**
     * Sets the keepGenerated attribute.
     */
    public void setKeepGenerated (String value)
    {
        // Keys must match Jasper's init-parameter names exactly, including case; for example,
        // setIEClassId stores "ieClassId".
        initParams.put("keepgenerated", value);
    }

    /**
     * Sets the largeFile attribute.
     */
    public void setLargeFile (String value)
    {
        initParams.put("largefile", value);
    }

    /**
     * Sets the mappedFile attribute.
     */
    public void setMappedFile (String value)
    {
        initParams.put("mappedfile", value);
    }

    /**
     * Sets the sendErrToClient attribute.
     */
    public void setSendErrToClient (String value)
    {
        initParams.put("sendErrToClient", value);
    }

    /**
     * Sets the IEClassId attribute.
     */
    public void setIEClassId (String value)
    {
        initParams.put("ieClassId", value);
    }

    /**
     * Sets the classPath attribute.
     */
    public void setClassPath (String value)
    {
        initParams.put("classpath", value);
    }

    /**
     * Sets the scratchDir attribute.
     */
    public void setScratchdir (String value)
    {
        initParams.put("scratchdir", value);
    }

    /**
     * Sets the jspCompilerPath attribute.
     */
    public void setJspCompilerPath (String value)
    {
        initParams.put("jspCompilerPath", value);
    }

    /**
     * Sets the jspCompilerPlugin attribute.
     */
    public void setJspCompilerPlugin (String value)
    {
        initParams.put("jspCompilerPlugin", value);
    }

    /**
     * Called when a context is initialized.
     * This method stores the initial parameters for the jsp servlet init method.
     */
    public void contextInit (Context context)
    {
        // Requires the context to have a servlet named "jsp". Every stored parameter is copied to
        // it in Hashtable order, which is unspecified.
        Handler handler = context.getServletByName("jsp");

        Enumeration keys = initParams.keys();
        while (keys.hasMoreElements())
        {
            String key = (String)keys.nextElement();
            String value = (String)initParams.get(key);
             handler.addInitParam(key, value);
        }
    }
}
