/*
 * Collects Jasper compile options through string setters into a table, then during context
 * initialization copies each entry as an init parameter onto the context's servlet named jsp.
 * Setters must run before contextInit for their values to reach the servlet, and calling a setter
 * again replaces its earlier value.
 */
package com.quarilix.template.taglib.util;

import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.tomcat.core.BaseInterceptor;
import org.apache.tomcat.core.Context;
import org.apache.tomcat.core.ServletWrapper;

/**
 * Options interceptor to pass Jasper compiler options to Tomcat.
 */
public class NdJasperOptions extends BaseInterceptor{
	/**
	 * Keys are the Jasper option names; Hashtable rejects null values, so passing null to any
	 * setter throws NullPointerException.
	 */
	Hashtable options = new Hashtable();
  public NdJasperOptions() {
  }
	
	// Internal Tomcat compilation parameters
	public void setKeepGenerated(String enabled)
	{
		this.options.put("keepgenerated", enabled);
	}
	
	public void setLargeFile(String enabled)
	{
		this.options.put("largefile", enabled);
	}
	
	public void setMappedFile(String enabled)
	{
		this.options.put("mappedfile", enabled);
	}
	
	public void setSendErrToClient(String enabled)
	{
		this.options.put("sendErrToClient", enabled);
	}
	
	public void setIEClassId(String clsid)
	{
		this.options.put("ieClassId", clsid);
	}
	
	public void setClassPath(String classpath)
	{
		this.options.put("classpath", classpath);
	}
	
	public void setScratchdir(String scratchdir)
	{
		this.options.put("scratchdir", scratchdir);
	}
	
	public void setJspCompilerPath(String path)
	{
		this.options.put("jspCompilerPath", path);
	}
	
	public void setJspCompilerPlugin(String plugin)
	{
		this.options.put("jspCompilerPlugin", plugin);
	}

	/**
	 * Pass the context initialization data directly to the JSP servlet.
	 */
	public void contextInit(Context ctx){
		   ServletWrapper sw=ctx.getServletByName("jsp");
			 // A Hashtable enumerates its keys in no set order, so the init parameters are added
			 // in no particular sequence.
			 for(Enumeration keys = this.options.keys(); keys.hasMoreElements();) {
				 String key = (String)keys.nextElement();
				 sw.addInitParam(key, (String)this.options.get(key));
			 }
	}
}
