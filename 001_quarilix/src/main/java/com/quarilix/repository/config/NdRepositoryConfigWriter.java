/*
 * Writes repository configurations through the inherited XML configuration writer. Each save
 * overload first passes the config through the configured password encryption unless the caller
 * turns that off. The overloads without a flag default to encryption and delegate to their boolean
 * variants. Those call the matching saveInternal and wrap any exception in
 * NdRepositoryConfigException. The static helpers return a new writer on every call, optionally
 * built over a given object writer.
 */
package com.quarilix.repository.config;

import com.quarilix.dynobj.NdDynObjConfigWriter;
import com.quarilix.dynobj.xml.NdAbstractXmlConfigurationWriter;
import com.quarilix.repository.base.NdRepositorySupport;

public class NdRepositoryConfigWriter extends NdAbstractXmlConfigurationWriter {
    public NdRepositoryConfigWriter() {
        super();
    }

    protected NdRepositoryConfigWriter(NdDynObjConfigWriter objWriter) {
        super(objWriter);
    }

    public static NdRepositoryConfigWriter getDefaultRepositoryConfigWriter() {
        return new NdRepositoryConfigWriter();
    }

    public static NdRepositoryConfigWriter getDefaultRepositoryConfigWriter(NdDynObjConfigWriter objWriter) {
        return new NdRepositoryConfigWriter(objWriter);
    }

    public String save(String strConfigFile, NdRepositoryConfig repositoryConfig) throws NdRepositoryConfigException {
        return save(strConfigFile, repositoryConfig, true);
    }

    public String save(String strConfigFile, NdRepositoryConfig repositoryConfig, boolean encryptPassword) throws NdRepositoryConfigException {
        if (encryptPassword) {
            // The local reference is replaced by the encryption result, so saveInternal writes
            // whatever object encryption returns.
            repositoryConfig = NdRepositorySupport.encryptPasswordByConfiguredEncryption(repositoryConfig);
        }

        try {
            return saveInternal(strConfigFile, repositoryConfig);
        }
        catch (Exception ee) {
            throw new NdRepositoryConfigException(ee);
        }
    }

    public String saveForFile(NdRepositoryConfig repositoryConfig, String strConfigDataFile) throws NdRepositoryConfigException {
        return saveForFile(repositoryConfig, strConfigDataFile, true);
    }

    public String saveForFile(NdRepositoryConfig repositoryConfig, String strConfigDataFile, boolean encryptPassword) throws NdRepositoryConfigException {
        if (encryptPassword) {
            repositoryConfig = NdRepositorySupport.encryptPasswordByConfiguredEncryption(repositoryConfig);
        }
        try {
            // The argument order here is config first and data file second, the reverse of the
            // file-path save, because it matches the saveInternal overload it calls.
            return saveInternal(repositoryConfig, strConfigDataFile);
        }
        catch (Exception ee) {
            throw new NdRepositoryConfigException(ee);
        }
    }

    public String save(NdRepositoryConfig repositoryConfig) throws NdRepositoryConfigException {
        return save(repositoryConfig, true);
    }


    public String save(NdRepositoryConfig repositoryConfig, boolean encryptPassword) throws NdRepositoryConfigException {
        if (encryptPassword) {
            repositoryConfig = NdRepositorySupport.encryptPasswordByConfiguredEncryption(repositoryConfig);
        }
        try {
            // With no file name, the matching saveInternal overload decides where the config goes,
            // and its return value is passed back as is.
            return saveInternal(repositoryConfig);
        }
        catch (Exception ee) {
            throw new NdRepositoryConfigException(ee);
        }
    }
}
