/*
 * Holds the name of a server-state file and a dumper class name. Both are plain strings set and
 * read through getters and setters, with a no-argument constructor in the JavaBeans pattern.
 */
package com.quarilix.repository.server.config;

import java.io.Serializable;

/**
 * Class NdRepServerStateFileCnx.
 */
public class NdRepServerStateFileCnx implements Serializable
{
    /**
     * Both start as null, and the setters accept any value, including null or an empty string,
     * without checks.
     */
    private String serverStateFileName;
    private String serverStateFileDumperClass;

    /**
     * Constructor for class NdRepServerStateFileCnx.
     */
    public NdRepServerStateFileCnx()
    {
        super();
    }

    /**
     * Method getServerStateFileName.
     *
     * @return
     */
    public String getServerStateFileName()
    {
        return serverStateFileName;
    }

    /**
     * Method setServerStateFileName.
     *
     * @param serverStateFileName
     */
    public void setServerStateFileName(String serverStateFileName)
    {
        this.serverStateFileName = serverStateFileName;
    }

    /**
     * Method getServerStateFileDumperClass.
     *
     * @return
     */
    public String getServerStateFileDumperClass()
    {
        return serverStateFileDumperClass;
    }

    /**
     * Method setServerStateFileDumperClass.
     *
     * @param serverStateFileDumperClass
     */
    public void setServerStateFileDumperClass(
            String serverStateFileDumperClass)
    {
        this.serverStateFileDumperClass = serverStateFileDumperClass;
    }
}
