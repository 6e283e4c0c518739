/*
 * Serves the decision-graph metaphor's HMI, creating a new NdDecGraphHmiServerModel for each
 * object. It names the server model class and the NdDecGraphModel interface by loading them on
 * first use and caching them in static fields.
 */
package com.quarilix.template.metaphor.decgraph;

import com.quarilix.template.metaphor.hmi.NdMetaphorHmiServer;

import java.io.Serializable;

/**
 * Servlet implementation class for Servlet: NdDecGraphServlet
 */
public class NdDecGraphServlet extends NdMetaphorHmiServer implements Serializable
{
	/**
	 * Static caches, shared by all instances and filled on the first getter call.
	 */
	static Class hmiServerModelClass;
	static Class modelClass;

	protected Object createHmiServerModel(String objectID)
	{
		// The object ID is not used; every call returns a new model.
		return new NdDecGraphHmiServerModel();
	}

	protected String getHmiServerModelClassName()	{
		if (hmiServerModelClass == null)
			hmiServerModelClass = loadClass("com.quarilix.template.metaphor.decgraph.NdDecGraphHmiServerModel");
		return hmiServerModelClass.getName();
	}

	protected String getHmiServerModelRemoteInterfaceName()
	{
		return getModelInterfaceClass().getName();
	}

	protected Class getModelInterfaceClass()
	{
		if (modelClass == null)
			modelClass = loadClass("com.quarilix.template.metaphor.decgraph.NdDecGraphModel");
		return modelClass;
	}

	// loads a class by name, turning a missing class into an error
	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}	catch (java.lang.ClassNotFoundException e)
		{
			// The checked exception becomes an unchecked error with the same message, so callers
			// need no throws clause.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
