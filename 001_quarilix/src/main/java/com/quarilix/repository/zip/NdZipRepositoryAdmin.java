/*
 * Creates and removes zip-file workspaces for NdZipRepositoryConnection instances. createWorkspace
 * refuses an existing file and writes a new zip holding one uncompressed entry, the serialised
 * repository configuration, under the repository name. removeWorkspace deletes the file at the
 * connection's zip path.
 */
package com.quarilix.repository.zip;

import com.quarilix.repository.base.NdRepositoryAdmin;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryConfigWriter;
import com.quarilix.repository.tools.NdRepositoryUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class NdZipRepositoryAdmin implements NdRepositoryAdmin {

    public NdZipRepositoryAdmin() {
        super();
    }

    /**
     * The cast assumes a zip connection; any other connection type fails with ClassCastException.
     */
    public void removeWorkspace(NdWorkspaceConnection connection) throws NdRepositoryException {
        String filePath = ((NdZipRepositoryConnection)connection).getZipFilePath();
        NdRepositoryUtil.deleteDirectoryOrFile(filePath);
    }


    public void createWorkspace(NdWorkspaceConnection noConnection,
                                NdRepositoryConfig config) throws NdRepositoryException {

        // Unlike removeWorkspace, a null or non-zip connection is rejected with a repository
        // exception instead of a cast failure.
        if(noConnection == null || !(noConnection instanceof NdZipRepositoryConnection))
            throw new NdRepositoryException(NdStrings.get("AZipRepositoryConnectionIsRequiredForZipRepositoryWorkspaceCreation"));

        NdZipRepositoryConnection zipConnection = (NdZipRepositoryConnection)noConnection;
        File zipFile = new File(zipConnection.getZipFilePath());
        // An existing file is never overwritten; the call fails before anything is written.
        if(zipFile.exists())
            throw new NdRepositoryException(NdStrings.format("FailedToCreateZipRepositoryWorkspaceBecauseFileAlreadyExists", zipFile.getAbsolutePath()));

        // Save the content of the repository configuration as bytes in byte array.
        byte[] configBytes = NdRepositoryConfigWriter.getDefaultRepositoryConfigWriter().save(config).getBytes();
        String entryName = zipConnection.getRepositoryName() + "/" + "com_quarilix_repository_config.cfg";
        
        try
        {
            // Create a zip file
            ZipOutputStream  zos = new ZipOutputStream(new FileOutputStream(zipFile));

            // Compute a CRC-32 checksum on the unencoded content
            CRC32 crc = new CRC32();
            // ZipOutputStream requires size and CRC-32 to be set before putNextEntry for STORED
            // entries, so the checksum is computed over the whole byte array first.
            crc.reset();
            crc.update(configBytes, 0, configBytes.length);

            // Structure containing per-entry info
            ZipEntry entry = new ZipEntry(entryName);
            entry.setCrc(crc.getValue());
            entry.setSize(configBytes.length);
            entry.setMethod(ZipEntry.STORED);
            
            try
            {
                zos.putNextEntry(entry);
                zos.write(configBytes, 0, configBytes.length);
                zos.closeEntry();
                zos.flush();
                zos.close();
            }
            catch (IOException iox)
            {
                throw new NdRepositoryException(iox);
            }
        }
        catch (IOException iox)
        {
            throw new NdRepositoryException(iox);
        }
    }
}
