package com.quarilix.repository.rmi;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjConfigWriter;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.config.NdBaseRepositoryConfigLoader;
import com.quarilix.repository.config.NdBaseRepositoryConfigWriter;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.file.NdFileRepositoryConfig;
import com.quarilix.repository.jdbc.NdJdbcRepositoryConfig;
import com.quarilix.repository.jndi.NdLdapRepositoryConfig;
import com.quarilix.repository.url.NdUrlRepositoryConfig;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;

/**
 * Repository configuration that knows how to save and load configuration 
 * parameters as a DynObj object.
 */
public class NdRmiRepositoryConfig extends NdRepositoryConfig {

	private String rmiServerHost;
	/**
	 * The port is kept as a string, so nothing here checks that it is a number.
	 */
	private String rmiServerPort;
	private String rmiServerName;
	private String rmiRepositoryKey;
	/**
	 * The URL is stored apart from host, port and name, and nothing in this class derives one from
	 * the others.
	 */
	private String rmiConnectionUrl;
	private String rmiClientInfo;
	private String rmiClientId;
	private String rmiClientPassword;
	/**
	 * getElementRepConfig returns one of these four configurations.
	 */
	private NdFileRepositoryConfig fileRepositoryConfig;
	private NdLdapRepositoryConfig ldapRepositoryConfig;
	private NdJdbcRepositoryConfig jdbcRepositoryConfig;
	private NdUrlRepositoryConfig urlRepositoryConfig;
	
	/**
	 * Constructor.
	 */
	public NdRmiRepositoryConfig() {
	}
	
	/**
	 * Gets the RMI server host.
  	 * @return a string giving the RMI server host name.
	 */
	public String getRmiServerHost() {
		return rmiServerHost;
	}
	
	/**
	 * Sets the RMI server host.
	 * 
	 * @param host a string giving the RMI server host name.
	 */
	public void setRmiServerHost(String host) {
		rmiServerHost = host;
	}
    
	/**
	 * Gets the RMI server port.
	 * 
 	 * @return a string giving the RMI server port number.
	 */
	public String getRmiServerPort() {
		return rmiServerPort;
	}
	
	/**
	 * Sets the RMI server port.
	 * 
	 * @param port a string giving the RMI server port number.
	 */
	public void setRmiServerPort(String port) {
		rmiServerPort = port;
	}
    
	/**
	 * Gets the RMI server name.
	 * 
 	 * @return a string giving the RMI server name.
	 */
	public String getRmiServerName() {
		return rmiServerName;
	}
	
	/**
	 * Sets the RMI server name.
	 * 
	 * @param name a string giving the RMI server name.
	 */
	public void setRmiServerName(String name) {
		rmiServerName = name;
	}
	
 	/**
	 * Gets the RMI repository key.
	 * 
	 * @return the RMI repository key.
	 */
	public String getRmiRepositoryKey() {
		return rmiRepositoryKey;
	}
    
	/**
	 * Sets the RMI repository key.
	 * 
	 * @param key the RMI repository key.
	 */
	public void setRmiRepositoryKey(String key) {
		rmiRepositoryKey = key;
	}
    
 	/**
	 * Gets the RMI connection URL.
	 * 
	 * @return the RMI connection URL.
	 */
	public String getRmiConnectionUrl() {
		return rmiConnectionUrl;
	}
    
	/**
	 * Sets the RMI connection URL.
	 * 
	 * @param url the RMI connection URL.
	 */
	public void setRmiConnectionUrl(String url) {
		rmiConnectionUrl = url;
	}
 	
	/**
	 * Gets information for the running repository client. 
	 * @return the client information.
	 */
	public String getRmiClientInfo() {
		return rmiClientInfo;
	}
	
    /**
	 * Sets information for the running repository client.
	 * @param info the client information.
     */
	public void setRmiClientInfo(String info) {
		rmiClientInfo = info;
	}
    
   	/**
	 * Gets the current repository user id for this repository instance.
	 * @return the current repository user id.
	 */
	public String getRmiClientId() {
		return rmiClientId;
	}
    /**
	 * Sets the current repository user id for this repository instance.
	 * @param id the current repository user id.
	 */
	public void setRmiClientId(String id) {
		rmiClientId = id;
	}
  	/**
	 * Gets the current repository user password for this repository instance.
	 * @return the current repository user password.
	 */
	public String getRmiClientPassword() {
		return rmiClientPassword;
	}
    
    /**
	 * Sets the current repository user password for this repository instance.
	 * @param password the current repository user password.
	 */
	public void setRmiClientPassword(String password) {
		rmiClientPassword = password;
	}
    
 	/**
	 * Gets the file repository configuration object.
   	 * @return the file repository configuration.
	 */
	public NdFileRepositoryConfig getFileRepositoryConfig() {
		return fileRepositoryConfig;
	}
    /**
	 * Sets the file repository configuration object.
   	 * @param config the configuration.
	 */
	public void setFileRepositoryConfig(
			NdFileRepositoryConfig config) {
		fileRepositoryConfig = config;
	}
	
 	/**
	 * Gets the LDAP repository configuration object.
   	 * @return the LDAP repository configuration.
	 */
	public NdLdapRepositoryConfig getLdapRepositoryConfig() {
		return ldapRepositoryConfig;
	}
    /**
	 * Sets the LDAP repository configuration object.
   	 * @param config the configuration.
	 */
	public void setLdapRepositoryConfig(
			NdLdapRepositoryConfig config) {
		ldapRepositoryConfig = config;
	}
	
 	/**
	 * Gets the JDBC repository configuration object.
   	 * @return the JDBC repository configuration.
	 */
	public NdJdbcRepositoryConfig getJdbcRepositoryConfig() {
		return jdbcRepositoryConfig;
	}
    /**
	 * Sets the JDBC repository configuration object.
   	 * @param config the configuration.
	 */
	public void setJdbcRepositoryConfig(
			NdJdbcRepositoryConfig config) {
		jdbcRepositoryConfig = config;
	}
	
 	/**
	 * Gets the URL repository configuration object.
   	 * @return the URL repository configuration.
	 */
	public NdUrlRepositoryConfig getUrlRepositoryConfig() {
		return urlRepositoryConfig;
	}
    /**
	 * Sets the URL repository configuration object.
   	 * @param config the configuration.
	 */
	public void setUrlRepositoryConfig(
			NdUrlRepositoryConfig config) {
		urlRepositoryConfig = config;
	}
	
	/**
	 * Gets the element repository configuration.
	 * @return the element repository configuration.
	 */
	public NdRepositoryConfig getElementRepConfig() {
		// The first non-null configuration wins, in the order file, LDAP, JDBC, URL. If several
		// are set, the later ones are not returned. Null is returned when none is set.
		if (fileRepositoryConfig != null) {
			return fileRepositoryConfig;
		} 
		if (ldapRepositoryConfig != null) {
			return ldapRepositoryConfig;
		}
		if (jdbcRepositoryConfig != null) {
			return jdbcRepositoryConfig;
		}
		if (urlRepositoryConfig != null) {
			return urlRepositoryConfig;
		}
		return null;
	}
	/**
	 * This method reads in parameters from a NdDynObjObject previously 
	 * created by system management configuration support or by 
	 * writeResource.
	 *
	 * @param bag the DynObj object.
	 * @see #writeResource
	 */
	public void readResource(NdDynObjObject bag) {
		// The default loader is cast to the DynObj loader, so a default of any other type fails
		// with a ClassCastException. The reflection failures below are rethrown as unchecked
		// repository exceptions, so callers declare nothing.
		try {
			((NdDynObjConfigLoader) 
			      NdBaseRepositoryConfigLoader.getDefaultRepositoryConfigLoader()).
				     readResource(this, bag);
		} catch (InvocationTargetException ite) {
			throw new NdRepositoryRuntimeException(ite);
		} catch (IllegalAccessException iae) {
			throw new NdRepositoryRuntimeException(iae);
		} catch (InstantiationException ie) {
			throw new NdRepositoryRuntimeException(ie);
		} catch (IntrospectionException ie) {
			throw new NdRepositoryRuntimeException(ie);
		} catch (ClassNotFoundException cnfe) {
			throw new NdRepositoryRuntimeException(cnfe);
		}
	}
	
	/**
	 * This method creates and returns a NdDynObjObject containing the configuration
	 * parameter information for this object.
	 *
	 * @return the DynObj object.
	 * @see #readResource
	 */
	public NdDynObjObject writeResource() {
		NdDynObjObject returnVal = null;
		try {
			// The default writer is cast to the DynObj writer in the same way, and its failures
			// are rethrown unchecked as in readResource.
			returnVal = 
				((NdDynObjConfigWriter) NdBaseRepositoryConfigWriter.getDefaultRepositoryConfigWriter()).
					writeResource(this);
		} catch (InvocationTargetException ite) {
			throw new NdRepositoryRuntimeException(ite);
		} catch (IllegalAccessException iae) {
			throw new NdRepositoryRuntimeException(iae);
		} catch (InstantiationException ie) {
			throw new NdRepositoryRuntimeException(ie);
		} catch (IntrospectionException ie) {
			throw new NdRepositoryRuntimeException(ie);
		} catch (ClassNotFoundException cnfe) {
			throw new NdRepositoryRuntimeException(cnfe);
		}
		// Every failure above throws, so null is returned only if the writer itself returns null.
		return returnVal;
	}

	/**
	 * This method indicates for a given parameter name whether it 
	 * should be included in the configuration information written
	 * to and read from a resource.
	 * This method returns true if the parameter should be included.
	 *
	 * @param name the name of the attribute.
	 * @return a boolean value indicating whether the attribute should 
	 * be included.
	 */
	public boolean useInConfig(String name) {
		// Every property name is accepted, so writeResource and readResource cover all of them,
		// the client id and password among them.
		return true;
	}
}
