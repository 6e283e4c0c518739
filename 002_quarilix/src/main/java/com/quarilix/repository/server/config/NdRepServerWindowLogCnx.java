/*
 * Holds two strings for window logging, a description and a log class name, each with a plain
 * JavaBeans getter and setter. Serializable lets the object be stored with the server config.
 */
package com.quarilix.repository.server.config;

import java.io.Serializable;

/**
 * Class NdRepServerWindowLogCnx.
 */
public class NdRepServerWindowLogCnx implements Serializable
{
    /**
     * Both stay null until set, and no setter validates its argument.
     */
    private String logWindowDescription;
    private String windowLogClass;

    /**
     * Constructor for class NdRepServerWindowLogCnx.
     */
    public NdRepServerWindowLogCnx()
    {
        super();
    }

    /**
     * Method getLogWindowDescription.
     *
     * @return
     */
    public String getLogWindowDescription()
    {
        return logWindowDescription;
    }

    /**
     * Method setLogWindowDescription.
     *
     * @param logWindowDescription
     */
    public void setLogWindowDescription(String logWindowDescription)
    {
        this.logWindowDescription = logWindowDescription;
    }

    /**
     * Method getWindowLogClass.
     *
     * @return
     */
    public String getWindowLogClass()
    {
        return windowLogClass;
    }

    /**
     * Method setWindowLogClass.
     *
     * @param windowLogClass
     */
    public void setWindowLogClass(String windowLogClass)
    {
        this.windowLogClass = windowLogClass;
    }
}
