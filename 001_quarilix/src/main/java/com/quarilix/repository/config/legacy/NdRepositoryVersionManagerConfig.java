/*
 * Declares the settings a repository version manager config carries as getter/setter pairs: an
 * NdRepositoryVersionManagerFactory, a name, a private-workspace flag, a repository user, a
 * connection and a serializer class name. Extending Serializable requires implementations to be
 * serializable.
 */
package com.quarilix.repository.config.legacy;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.config.NdRepositoryVersionManagerFactory;

import java.io.Serializable;

public interface NdRepositoryVersionManagerConfig extends Serializable {

    /**
     * Interface fields are implicitly public static final, and the split literal joins into one
     * constant string.
     */
    static final public String REPOSITORY_VERSION_MANAGER_CLASS = "com.quarilix" +
            ".repository.version.manager.class";

    static final public String PRIVATE_WORKSPACE_SUPPORTED =
            "com.quarilix.repository.version.private.workspace.support";

    public NdRepositoryVersionManagerFactory getRepositoryVersionManagerFactory();

    public void setRepositoryVersionManagerFactory(NdRepositoryVersionManagerFactory factory);

    public String getName();

    public void setName(String newVal);

    public boolean isPrivateWorkspaceSupported();

    public void setPrivateWorkspaceSupported(boolean newVal);

    public String getRepositoryUser();

    public void setRepositoryUser(String newVal);

    public NdRepositoryConnection getCMConnection();

    public void setCMConnection(NdRepositoryConnection newVal);

    public String getVersionInfoSerializerClassName();

    public void setVersionInfoSerializerClassName(String newVal);

}
