/*
 * Saves an NdRepositoryConnection through the inherited XML configuration writer and returns the
 * string that the save produces. The three save methods differ only in which saveInternal overload
 * they call: with a name, with a path, or with neither. Each one catches every Exception, checked
 * or unchecked, and rethrows it wrapped in NdRepositoryException, so callers deal with a single
 * exception type.
 */
package com.quarilix.repository.base;

import com.quarilix.dynobj.NdDynObjConfigWriter;
import com.quarilix.dynobj.xml.NdAbstractXmlConfigurationWriter;

public class ConnectionConfigurationWriter extends NdAbstractXmlConfigurationWriter {

    public ConnectionConfigurationWriter() {
        super();
    }

    /**
     * Only subclasses and this package can call this constructor directly; other code reaches it
     * through createWithWriter.
     */
    protected ConnectionConfigurationWriter(NdDynObjConfigWriter writer) {
        super(writer);
    }

    public static ConnectionConfigurationWriter create() {
        return new ConnectionConfigurationWriter();
    }

    public static ConnectionConfigurationWriter createWithWriter(NdDynObjConfigWriter writer) {
        return new ConnectionConfigurationWriter(writer);
    }

    public String saveNamed(String name, NdRepositoryConnection connection) throws NdRepositoryException {
        try {
            return saveInternal(name, connection);
        } catch (Exception e) {
            throw new NdRepositoryException(e);
        }
    }

    /**
     * The connection comes first here, while saveNamed takes the name first.
     */
    public String saveWithPath(NdRepositoryConnection connection, String path) throws NdRepositoryException {
        try {
            return saveInternal(connection, path);
        } catch (Exception e) {
            throw new NdRepositoryException(e);
        }
    }

    public String saveConnection(NdRepositoryConnection connection) throws NdRepositoryException {
        try {
            return saveInternal(connection);
        } catch (Exception e) {
            throw new NdRepositoryException(e);
        }
    }
}
