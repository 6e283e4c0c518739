/*
 * Holds the string-valued settings a client needs to reach a repository over RMI: server location,
 * naming, protocol and client credentials. Values come from a Hashtable of fixed keys at
 * construction or through the setters. readResource and writeResource move them to and from a
 * dynamic-object form using the default repository config loader and writer. Building from a
 * Hashtable also sets the repository class name to the RMI repository implementation.
 */
package com.quarilix.repository.rmi;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjConfigWriter;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.legacy.NdBaseRepositoryConfigLoader;
import com.quarilix.repository.config.legacy.NdBaseRepositoryConfigWriter;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

public class NdRmiRepositoryConfig extends NdRepositoryConfig {

    private String rmiServerHost;
    /**
     * Kept as the configured string; nothing in this class parses or range-checks it.
     */
    private String rmiServerPort;
    private String protocol;
    private String initialContextFactory;
    private String rmiServerName;
    private String rmiRepositoryKey;
    private String rmiClientInfo;
    private String rmiConnectionUrl;
    private String rmiClientId;
    private String rmiClientPassword;

    /**
     * Unlike the Hashtable constructor, this leaves every field null and does not set the
     * repository class name, so values must come from the setters or readResource.
     */
    public NdRmiRepositoryConfig() {}

    public NdRmiRepositoryConfig(Hashtable settings) {
        loadSettings(settings);
    }

    /**
     * Each field is read from one fixed key. A missing key leaves the field null, and a value that
     * is not a String throws ClassCastException. For example, a table holding only RMI.serverhost
     * gives a host and null for the other nine fields.
     */
    private void loadSettings(Hashtable settings) {
        if (settings != null) {
            rmiClientId = (String) settings.get("RMI.client.user.id");
            rmiClientPassword = (String) settings.get("RMI.client.user.password");

            // hook for protocol
            protocol = (String) settings.get("RMI.serverprotocol");

            initialContextFactory = (String) settings.get("RMI.initial.context");

            rmiServerName = (String) settings.get("RMI.servername");
            rmiRepositoryKey = (String) settings.get("RMI.repository.key");
            rmiClientInfo = (String) settings.get("RMI.clientinfo");
            rmiConnectionUrl = (String) settings.get("com.quarilix.repository.connection.url");

            rmiServerPort = (String) settings.get("RMI.serverport");
            rmiServerHost = (String) settings.get("RMI.serverhost");
        }

        // Runs even when settings is null, so every config built from a Hashtable names the RMI
        // repository class.
        setRepositoryClassName("com.quarilix.repository.rmi.NdRmiRepository");
    }

    /**
     * Returns the protocol name.
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     * Sets the protocol name.
     */
    public void setProtocol(String value) {
        this.protocol = value;
    }

    public String getInitialContextFactory() {
        return initialContextFactory;
    }

    public void setInitialContextFactory(String value) {
        this.initialContextFactory = value;
    }

    public String getRmiServerHost() {
        return rmiServerHost;
    }

    public void setRmiServerHost(String value) {
        this.rmiServerHost = value;
    }

    public String getRmiServerPort() {
        return rmiServerPort;
    }

    public void setRmiServerPort(String value) {
        this.rmiServerPort = value;
    }

    public String getRmiServerName() {
        return rmiServerName;
    }

    public void setRmiServerName(String value) {
        this.rmiServerName = value;
    }

    public String getRmiRepositoryKey() {
        return this.rmiRepositoryKey;
    }

    public void setRmiRepositoryKey(String value) {
        this.rmiRepositoryKey = value;
    }

    public String getRmiConnectionUrl() {
        return this.rmiConnectionUrl;
    }

    public void setRmiConnectionUrl(String value) {
        this.rmiConnectionUrl = value;
    }

    public String getRmiClientInfo() {
        return this.rmiClientInfo;
    }

    public void setRmiClientInfo(String value) {
        this.rmiClientInfo = value;
    }

    public String getRmiClientId() {
        return this.rmiClientId;
    }

    public void setRmiClientId(String value) {
        this.rmiClientId = value;
    }

    public String getRmiClientPassword() {
        return this.rmiClientPassword;
    }

    public void setRmiClientPassword(String value) {
        this.rmiClientPassword = value;
    }

    /**
     * Fills this object's properties from context through the default repository config loader,
     * which must be an NdDynObjConfigLoader or the cast fails. Each checked reflection error is
     * wrapped in NdRepositoryRuntimeException, so the method declares no checked exceptions.
     */
    public void readResource(NdDynObjObject context) {
        try {
            NdDynObjConfigLoader loader = (NdDynObjConfigLoader)
                    NdBaseRepositoryConfigLoader.getDefaultRepositoryConfigLoader();

            loader.readResource(this, context);
        }
        catch (InvocationTargetException e) {
            throw new NdRepositoryRuntimeException(e);
        }
        catch (IllegalAccessException e) {
            throw new NdRepositoryRuntimeException(e);
        }
        catch (InstantiationException e) {
            throw new NdRepositoryRuntimeException(e);
        }
        catch (IntrospectionException e) {
            throw new NdRepositoryRuntimeException(e);
        }
        catch (ClassNotFoundException e) {
            throw new NdRepositoryRuntimeException(e);
        }
    }

    /**
     * Mirrors readResource: it converts this config through the default writer with the same
     * exception wrapping and returns the writer's result.
     */
    public NdDynObjObject writeResource() {
        NdDynObjObject wrapper = null;

        try {
            NdDynObjConfigWriter writer = (NdDynObjConfigWriter)
                    NdBaseRepositoryConfigWriter.getDefaultRepositoryConfigWriter();

            wrapper = writer.writeResource(this);
        }
        catch (InvocationTargetException e) {
            throw new NdRepositoryRuntimeException(e);
        }
        catch (IllegalAccessException e) {
            throw new NdRepositoryRuntimeException(e);
        }
        catch (InstantiationException e) {
            throw new NdRepositoryRuntimeException(e);
        }
        catch (IntrospectionException e) {
            throw new NdRepositoryRuntimeException(e);
        }
        catch (ClassNotFoundException e) {
            throw new NdRepositoryRuntimeException(e);
        }

        return wrapper;
    }

    /**
     * Returns true for every attribute name, so this method never filters out an attribute.
     */
    public boolean useInConfig(String attributeName) {
        return true;
    }
}
