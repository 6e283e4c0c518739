/*
 * Maps paths and files to locations for the file-based WVCM versioning-system version manager,
 * both through the given provider's PNAME namespace in the ClearCase domain.
 */
package com.quarilix.repository.scm.wvcm.cc;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.scm.NdScmServerConnection;
import com.quarilix.repository.scm.wvcm.NdFileWvcmVersioningSystemVersionManager;
import com.ibm.rational.wvcm.stp.StpLocation;
import com.ibm.rational.wvcm.stp.StpProvider;

import java.io.File;

import javax.wvcm.Location;
import javax.wvcm.WorkspaceProvider;
import javax.wvcm.WvcmException;

public class NdCcVersioningSystemVersionManager extends NdFileWvcmVersioningSystemVersionManager {


    public NdCcVersioningSystemVersionManager(NdScmServerConnection scmServerConnection) throws NdRepositoryException {
        super(scmServerConnection);
    }


    @Override
    protected Location pathToLocation(WorkspaceProvider provider, String path) throws WvcmException {
        // The provider passed in must be an StpProvider for this cast to succeed.
        return ((StpProvider) provider).pathLocation(StpProvider.Domain.CLEAR_CASE, StpLocation.Namespace.PNAME, path);
    }

    @Override
    protected Location fileToLocation(WorkspaceProvider provider, File file) throws WvcmException {
        // Files go through their absolute path, so a relative File resolves against the working
        // directory first; NdCcVersionManager instead uses filePathLocation.
        return pathToLocation(provider, file.getAbsolutePath());
    }

}
