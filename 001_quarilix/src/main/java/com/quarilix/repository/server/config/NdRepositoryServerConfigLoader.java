/*
 * Turns an XML configuration text into a repository server configuration object. load parses the
 * text into a dynamic object model through the default XML factory, and buildServerConfig then
 * builds the first object in that model whose class name ends in "RepositoryServerConfig", using
 * the inherited create. Before that object is built, its AllowUnusedValues property decides the
 * loader's unused-value policy. The constructor registers the class-name prefixes the inherited
 * loader resolves against. Parsing, reflection and runtime failures come back to the caller as
 * NdRepositoryException, and load is synchronized because the policy it changes is state held by
 * this loader.
 */
package com.quarilix.repository.server.config;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdDynObjModelXMLException;
import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;
import com.quarilix.repository.base.NdRepositoryException;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;

/**
  * Loader of repository server configurations.
  */
public class NdRepositoryServerConfigLoader extends NdDynObjConfigLoader {
	//===========================================================================
	protected NdRepositoryServerConfigLoader() {
		// Prefixes handed to the inherited loader through setClassSearchPrefixes; they cover the
		// config classes of the server, file, JDBC, JNDI, URL, SCM and repository config packages.
		String[] classSearchPrefixes= new String[] {
			"com.quarilix.repository.server.config.Nd",
			"com.quarilix.repository.server.config.NdRep",
			"com.quarilix.repository.server.config.NdBase",
			"com.quarilix.repository.file.Nd",
			"com.quarilix.repository.jdbc.Nd",
			"com.quarilix.repository.jndi.Nd",
			"com.quarilix.repository.url.Nd",
			"com.quarilix.scm.config.Nd",
			"com.quarilix.repository.config.Nd",
			"com.quarilix.repository.config.NdRepository",
			"com.quarilix.scm.config.NdScmCmd"
		};
		setClassSearchPrefixes(classSearchPrefixes);
		// This default lasts only until buildServerConfig finds a server config object, which sets
		// the policy again from that object.
		setAllowUnusedValues(true);
	}
	
	//===========================================================================
	public static NdRepositoryServerConfigLoader getRepositoryServerConfigLoader() {
		// Each call makes a new loader, so the policy set by one load is not seen through another
		// loader instance.
		return new NdRepositoryServerConfigLoader();
	}

	//===========================================================================
	public synchronized NdRepositoryServerConfig load(String xml) throws NdRepositoryException {
		// Stays null, and null is returned, when the model holds no object whose class name ends
		// in "RepositoryServerConfig".
		NdRepositoryServerConfig serverConfig= null;
		try {				
			NdDynObjModel dynObjModel= NdDynObjModelXMLFactory.getDefaultFactory()
			                            .newDynObjectModelFromXML(xml);
			serverConfig= buildServerConfig(dynObjModel);

		} catch (NdDynObjModelXMLException exception) {
			throw new NdRepositoryException(exception);		
		} catch (RuntimeException exception) {
			// Runtime failures from parsing or building are wrapped as well, so callers need to
			// handle only NdRepositoryException.
			throw new NdRepositoryException(exception);		
		}
		return serverConfig;
	}

	//===========================================================================
	private NdRepositoryServerConfig buildServerConfig(NdDynObjModel dynObjModel) throws NdRepositoryException {
		NdRepositoryServerConfig repositoryServerConfig= null;
		
		try {
			NdDynObjObject[] dynObjObjects= dynObjModel.getDynObjObjects();
			
			// Create only one repository config
			for (int i= 0; i < dynObjObjects.length; i++) {
				// The break below means only the first matching object is built; any later match
				// is ignored.
				if (dynObjObjects[i].getDynObjClass().getName().endsWith("RepositoryServerConfig")) {
					// The policy is false when the property is missing or holds a type other than
					// String or Boolean. For example, the String "TRUE" gives true and "yes" gives
					// false, since Boolean.valueOf accepts only "true" in any case.
					boolean allowUnusedValuesVal = false;
					if (dynObjObjects[i].getDynObjClass().lookupProperty("AllowUnusedValues") != null) {
						Object value = getPrimitivePropertyValue(dynObjObjects[i], "AllowUnusedValues");
						if ((value instanceof String)) {
							allowUnusedValuesVal = Boolean.valueOf((String)value);
						} else if ((value instanceof Boolean)) {
							allowUnusedValuesVal = ((Boolean)value).booleanValue();
						} 
					}
					// The policy is set before create is called, and it stays on this loader for
					// later loads until the next match resets it.
					setAllowUnusedValues(allowUnusedValuesVal);					
					repositoryServerConfig= 
					 (NdRepositoryServerConfig) create(dynObjObjects[i]);
					break;
				}
			} // for
		} catch (InvocationTargetException exception) {
			throw new NdRepositoryException(exception);		
		} catch (IllegalAccessException exception) {
			throw new NdRepositoryException(exception);		
		} catch (InstantiationException exception) {
			throw new NdRepositoryException(exception);		
		} catch (IntrospectionException exception) {
			throw new NdRepositoryException(exception);		
		} catch (ClassNotFoundException exception) {
			throw new NdRepositoryException(exception);		
		}
		return repositoryServerConfig;
	}	
}
