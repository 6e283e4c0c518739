package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryServerStatePicker;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

/**
 * Used by the repository server to get the server state from a file
 *
 * @see NdRepositoryServer
 * @see NdRepositoryAccessorFactory
 */
public class NdFileServerStatePickerImpl implements NdRepositoryServerStatePicker {
    private String fileName;

    /**
     * Reads the same key that NdFileServerStateDumperImpl writes to.
     */
    public NdFileServerStatePickerImpl(Hashtable props) {
        this.fileName = (String) props.get("com.quarilix.repository.base.repositoryname");
    }

    /**
     * Return the repository server state from the file.
     */
    public Object getRepositoryServerState() throws NdRepositoryException {
        Object retServerState = null;

        try {
            FileInputStream is = new FileInputStream(this.fileName);
            // Gzip is unwrapped before deserializing, as the file dumper wrote it; a file that is
            // not gzip data fails with an IOException.
            ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(is));
            // The factory casts this object to NdRmiRepositoryAccessorImpl.
            retServerState = in.readObject();
        } catch (IOException exc) {
            throw new NdRepositoryException(exc);
        } catch (ClassNotFoundException exc) {
            throw new NdRepositoryException(exc);
        }

        return retServerState;
    }
}
