package com.quarilix.repository.server.config;

import java.io.Serializable;

/**
 * Class NdRepServerFileLogCnx.
 */
public class NdRepServerFileLogCnx implements Serializable
{
    /**
     * Log file name and log class name, both null until set. Neither is opened nor loaded here, so
     * a bad path or class name passes unnoticed.
     */
    private String logFileName;
    private String fileLogClass;

    /**
     * Constructor for class NdRepServerFileLogCnx.
     */
    public NdRepServerFileLogCnx()
    {
        super();
    }

    /**
     * Method getLogFileName.
     *
     * @return
     */
    public String getLogFileName()
    {
        return logFileName;
    }

    /**
     * Method setLogFileName.
     *
     * @param logFileName
     */
    public void setLogFileName(String logFileName)
    {
        this.logFileName = logFileName;
    }

    /**
     * Method getFileLogClass.
     *
     * @return
     */
    public String getFileLogClass()
    {
        return fileLogClass;
    }

    /**
     * Method setFileLogClass.
     *
     * @param fileLogClass
     */
    public void setFileLogClass(String fileLogClass)
    {
        this.fileLogClass = fileLogClass;
    }
}
