/*
 * ClearCase variant of the file-based WVCM system admin: each provider it returns is switched to
 * the ClearCase domain and given the connection's server URL, and XXXcreateFileWorkspace refuses
 * workspace creation with a localized message from NdStrings.
 */
package com.quarilix.repository.scm.wvcm.cc;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.scm.NdScmServerConnection;
import com.quarilix.repository.scm.wvcm.NdFileWvcmVersionSystemAdmin;
import com.ibm.rational.wvcm.stp.StpProvider;

import java.io.File;

import javax.wvcm.WorkspaceProvider;
import javax.wvcm.WvcmException;

public class NdCcVersionSystemAdmin extends NdFileWvcmVersionSystemAdmin {


    public NdCcVersionSystemAdmin() {
        super();
    }

    @Override
    public WorkspaceProvider getWorkspaceProvider(NdScmServerConnection scmServerConnection) throws WvcmException {
        // The superclass provider must be an STP provider for this cast; both settings change that
        // same instance before it is returned.
        WorkspaceProvider provider = super.getWorkspaceProvider(scmServerConnection);

        ((StpProvider) provider).setDefaultDomain(StpProvider.Domain.CLEAR_CASE);

        ((StpProvider) provider).setServerUrl(scmServerConnection.getServerUrl());
        return provider;

    }

    /**
     * Always fails: creating a ClearCase workspace is not supported.
     */
    public File XXXcreateFileWorkspace(File wsDir, NdRepositoryVersionManagerConfig config, NdVersioningRepositoryConnection connection) throws NdRepositoryException {
        throw new NdRepositoryException(NdStrings.get("createCleaseCaseWorkspaceIsNotSupported"));
    }
}
