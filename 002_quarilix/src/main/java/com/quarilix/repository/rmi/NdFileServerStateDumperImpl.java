package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryServerStateDumper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.zip.GZIPOutputStream;

/**
 * Used by the repository server to dump the server state into a file.
 *
 * @see NdRepositoryServer
 * @see NdRepositoryAccessorFactory
 */
public class NdFileServerStateDumperImpl implements NdRepositoryServerStateDumper {
    private String fileName;

    /**
     * Reads the same key as NdFileServerStatePickerImpl, so both can point at one file.
     */
    public NdFileServerStateDumperImpl(Hashtable props) {
        this.fileName = (String) props.get("com.quarilix.repository.base.repositoryname");
    }

    /**
     * Dump the server state into a gzip compressed file.
     */
    public void dumpRepositoryServerState(Object state) throws NdRepositoryException {
        try {
            // Overwrites any existing file; the state is serialized and then gzip-compressed, the
            // order the file picker undoes.
            ObjectOutputStream out = new ObjectOutputStream(
                    new GZIPOutputStream(new FileOutputStream(this.fileName)));
            out.writeObject(state);
            out.close();
        } catch (IOException exc) {
            throw new NdRepositoryException(exc);
        }
    }
}
