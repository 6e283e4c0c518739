/*
 * Holds the settings for one repository as a bean: its name, implementation class names, several
 * manager factories, a version manager config and a workspace connection. It is read from and
 * written to a DynObj through NdBaseRepositoryConfigLoader and NdBaseRepositoryConfigWriter, and
 * their five reflective checked exceptions are rethrown as unchecked NdRepositoryRuntimeException.
 * A single version manager config field backs three different setters, and the CM connection is
 * read from whichever config was stored last. Setting a workspace connection also fills in the
 * repository name if none was set yet.
 */
package com.quarilix.repository.config.legacy;

import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdConfigurationItem;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.config.NdRepositoryAuthorizationManagerFactory;
import com.quarilix.repository.config.NdRepositoryExplicitLockManagerFactory;
import com.quarilix.repository.config.NdRepositoryImplicitLockManagerFactory;
import com.quarilix.repository.config.NdRepositoryItemContentConverterFactory;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

public class NdRepositoryConfig
        implements Serializable, NdConfigurationItem {

    /**
     * Stored and returned as given. No code in this class reads it.
     */
    private String connectToCMRepository;
    private String repositoryName;
    private String repositoryClassName;
    private String entryFactoryClassName;
    private NdRepositoryAuthorizationManagerFactory repositoryAuthorizationManagerFactory;
    private NdRepositoryImplicitLockManagerFactory repositoryImplicitLockManagerFactory;
    private NdRepositoryExplicitLockManagerFactory repositoryExplicitLockManagerFactory;
    private NdRepositoryItemContentConverterFactory repositoryItemContentConverterFactory;
    private String repositoryIdentityKey;
    /**
     * This one slot is shared by setRepositoryVersionManagerConfig,
     * setRepositoryNativeVersionManagerConfig and setRepositoryCmVersionManagerConfig, so the last
     * setter called wins. getCMRepositoryConnection reads its connection from here.
     */
    private NdRepositoryVersionManagerConfig repositoryVersionManagerConfig;
    /**
     * Written only through updateBaseFilePath and read only through obtainBaseFilePath.
     */
    private String baseFilePath;
    /**
     * Defaults to false until setAtticRepository is called.
     */
    private boolean atticRepository = false;
    /**
     * Defaults to true, so local use is on unless enableLocalRepository(false) is called.
     */
    private boolean localRepositoryEnabled = true;

    /**
     * Not compared by equals, so two configs with different connections can still count as equal.
     */
    private NdRepositoryConnection workspaceConnection;

    public NdRepositoryConfig() {
    }

    public NdRepositoryConnection getWorkspaceConnection() {
        return workspaceConnection;
    }

    /**
     * Returns null when no version manager config has been stored; otherwise it returns whatever
     * that config's getCMConnection gives.
     */
    public NdRepositoryConnection getCMRepositoryConnection() {
        if (repositoryVersionManagerConfig != null) {
            return repositoryVersionManagerConfig.getCMConnection();
        } else {
            return null;
        }
    }

    /**
     * A name set earlier takes priority. If the name is already "A", the connection's name is
     * ignored; only a null name is filled from the connection. When the name is still null, a null
     * connection throws NullPointerException on getRepositoryName.
     */
    public void setWorkspaceConnection(
            NdRepositoryConnection repositoryConnection) {
        this.workspaceConnection = repositoryConnection;
        if (this.repositoryName == null) {
            this.repositoryName = repositoryConnection.getRepositoryName();
        }
    }

    public String getRepositoryName() {
        return repositoryName;
    }

    public void setRepositoryName(String repositoryName) {
        this.repositoryName = repositoryName;
    }

    public String getRepositoryClassName() {
        return repositoryClassName;
    }

    public void setRepositoryClassName(String repositoryClassName) {
        this.repositoryClassName = repositoryClassName;
    }

    public String getEntryFactoryClassName() {
        return entryFactoryClassName;
    }

    public void setEntryFactoryClassName(String entryFactoryClassName) {
        this.entryFactoryClassName = entryFactoryClassName;
    }

    public NdRepositoryAuthorizationManagerFactory getRepositoryAuthorizationManagerFactory() {
        return this.repositoryAuthorizationManagerFactory;
    }

    public void setRepositoryAuthorizationManagerFactory(
            NdRepositoryAuthorizationManagerFactory
            repositoryAuthorizationManagerFactory) {
        this.repositoryAuthorizationManagerFactory =
            repositoryAuthorizationManagerFactory;
    }

    public NdRepositoryExplicitLockManagerFactory getRepositoryExplicitLockManagerFactory() {
        return this.repositoryExplicitLockManagerFactory;
    }

    public void setRepositoryExplicitLockManagerFactory(
        NdRepositoryExplicitLockManagerFactory
        repositoryExplicitLockManagerFactory) {
        this.repositoryExplicitLockManagerFactory =
            repositoryExplicitLockManagerFactory;
    }

    public NdRepositoryImplicitLockManagerFactory getRepositoryImplicitLockManagerFactory() {
        return this.repositoryImplicitLockManagerFactory;
    }

    public void setRepositoryImplicitLockManagerFactory(
        NdRepositoryImplicitLockManagerFactory
        repositoryImplicitLockManagerFactory) {
        this.repositoryImplicitLockManagerFactory =
            repositoryImplicitLockManagerFactory;
    }

    public NdRepositoryItemContentConverterFactory getRepositoryItemContentConverterFactory() {
        return this.repositoryItemContentConverterFactory;
    }

    public void setRepositoryItemContentConverterFactory(
        NdRepositoryItemContentConverterFactory
            repositoryItemContentConverterFactory) {
        this.repositoryItemContentConverterFactory =
            repositoryItemContentConverterFactory;
    }

    /**
     * Returns the same field as getRepositoryVersionManagerConfig.
     */
    public NdRepositoryVersionManagerConfig getRepositorVersionManagerConfig() {
        return repositoryVersionManagerConfig;
    }

    public void setRepositoryVersionManagerConfig(
            NdRepositoryVersionManagerConfig cvsRepositoryVersionManagerConfig) {
        this.repositoryVersionManagerConfig = cvsRepositoryVersionManagerConfig;
    }

    public NdRepositoryVersionManagerConfig getRepositoryVersionManagerConfig() {
        return repositoryVersionManagerConfig;
    }

    public String getRepositoryIdentityKey() {
        return repositoryIdentityKey;
    }

    public void setRepositoryIdentityKey(String repositoryIdentityKey) {
        this.repositoryIdentityKey = repositoryIdentityKey;
    }

    public String getConnectToCMRepository() {
        return connectToCMRepository;
    }

    public void setConnectToCMRepository(String connectToCMRepository) {
        this.connectToCMRepository = connectToCMRepository;
    }

    public boolean isAtticRepository() {
        return atticRepository;
    }

    public void setAtticRepository(boolean atticRepository) {
        this.atticRepository = atticRepository;
    }

    /**
     * Always returns null, even after setRepositoryNativeVersionManagerConfig has stored a value;
     * that value can be read back through getRepositoryVersionManagerConfig.
     */
    public NdRepositoryNativeVersionManagerConfig getRepositoryNativeVersionManagerConfig() {
        return null;
    }

    public void setRepositoryNativeVersionManagerConfig(NdRepositoryNativeVersionManagerConfig value) {
        repositoryVersionManagerConfig = value;
    }

    /**
     * Always returns null; a value set through setRepositoryCmVersionManagerConfig can be read
     * back through getRepositoryVersionManagerConfig.
     */
    public NdRepositoryCmVersionManagerConfig getRepositoryCmVersionManagerConfig() {
        return null;
    }

    public void setRepositoryCmVersionManagerConfig(NdRepositoryCmVersionManagerConfig value) {
        repositoryVersionManagerConfig = value;
    }

    /**
     * Overloads rather than overrides Object.equals, so it is only chosen when the argument's
     * static type is NdRepositoryConfig. It compares only the repository name and the class name,
     * treats two nulls as equal and throws NullPointerException for a null argument.
     */
    public boolean equals( NdRepositoryConfig otherRepositoryConfig) {
        String otherRepositoryName = otherRepositoryConfig.getRepositoryName();
        String otherRepositoryClassName =
            otherRepositoryConfig.getRepositoryClassName();

        // One side null and the other not means unequal. For example, a name of null against
        // "repo" returns false here, before any string comparison.
        if ((this.repositoryName != null && otherRepositoryName == null) ||
            (this.repositoryName == null && otherRepositoryName != null)) {
            return false;
        }
        if (this.repositoryName != null &&
            otherRepositoryName != null) {
            if (!this.repositoryName.equals(otherRepositoryName)) {
                return false;
            }
        }
        // Same null check as for the name. Two null class names fall through to the final true.
        if ((this.repositoryClassName != null && otherRepositoryClassName == null) ||
            (this.repositoryClassName == null && otherRepositoryClassName != null)) {
            return false;
        }
        if (this.repositoryClassName != null &&
            otherRepositoryClassName != null) {
            if (!this.repositoryClassName.equals(otherRepositoryClassName)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Passes this object to the shared base loader, which fills its properties from the DynObj.
     * Reflection failures come back as unchecked exceptions because the interface method declares
     * none.
     */
    public void readResource(NdDynObjObject dynObjObject) {
        try {
            NdBaseRepositoryConfigLoader.getDefaultRepositoryConfigLoader().readResource(this, dynObjObject);
        }
        catch (InvocationTargetException invocationTargetException) {
            throw new NdRepositoryRuntimeException(invocationTargetException);
        }
        catch (IllegalAccessException illegalAccessException) {
            throw new NdRepositoryRuntimeException(illegalAccessException);
        }
        catch (InstantiationException instantiationException) {
            throw new NdRepositoryRuntimeException(instantiationException);
        }
        catch (IntrospectionException introspectionException) {
            throw new NdRepositoryRuntimeException(introspectionException);
        }
        catch (ClassNotFoundException classNotFoundException) {
            throw new NdRepositoryRuntimeException(classNotFoundException);
        }
    }

    /**
     * Delegates to the shared base writer and wraps the same five reflective exceptions.
     */
    public NdDynObjObject writeResource() {
        // Convert this object into a DynObj.
        try {
            return NdBaseRepositoryConfigWriter.getDefaultRepositoryConfigWriter().writeResource(this);
        }
        catch (InvocationTargetException invocationTargetException) {
            throw new NdRepositoryRuntimeException(invocationTargetException);
        }
        catch (IllegalAccessException illegalAccessException) {
            throw new NdRepositoryRuntimeException(illegalAccessException);
        }
        catch (InstantiationException instantiationException) {
            throw new NdRepositoryRuntimeException(instantiationException);
        }
        catch (IntrospectionException introspectionException) {
            throw new NdRepositoryRuntimeException(introspectionException);
        }
        catch (ClassNotFoundException classNotFoundException) {
            throw new NdRepositoryRuntimeException(classNotFoundException);
        }
    }

    /**
     * Returns true for every property name, whatever it is.
     */
    public boolean useInConfig(String propertyName) {
        return true;
    }

    public void enableLocalRepository(boolean flag) {
        localRepositoryEnabled = flag;
    }

    public boolean isLocalRepositoryEnabled() {
        return localRepositoryEnabled;
    }

    /**
     * Declares IOException but only assigns the field; the throws clause lets it match callers
     * that expect it.
     */
    public void updateBaseFilePath(String baseFilePath)
            throws IOException {
        this.baseFilePath = baseFilePath;
    }

    public String obtainBaseFilePath() {
        return baseFilePath;
    }

    /**
     * Property name that NdRepositoryConfigLoader looks up on each matching DynObj class to decide
     * whether unused values are allowed.
     */
    public static final String ALLOW_UNUSED_VALUES_PROPERTY_NAME =
        "AllowUnusedValues";
}
