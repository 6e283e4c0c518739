/*
 * Groups six string settings for a database that holds server state: driver, URL, user, password,
 * table and a dumper class name. Each is stored and returned unchanged by its own getter and
 * setter. The public no-argument constructor follows the JavaBeans pattern, and Serializable lets
 * the object be written out with the server config that references it.
 */
package com.quarilix.repository.server.config;

import java.io.Serializable;

/**
 * Class NdRepServerStateDatabaseCnx.
 */
public class NdRepServerStateDatabaseCnx implements Serializable
{
    /**
     * These field names start with an uppercase letter, and each setter's parameter has the same
     * name, so the this. prefix is what makes an assignment reach the field. Without it, the
     * parameter would be assigned to itself and the field would stay null.
     */
    private String ServerStateDatabaseDriver;
    private String ServerStateDatabaseUrl;
    private String ServerStateDatabaseUser;
    private String ServerStateDatabasePassword;
    private String ServerStateDatabaseTable;
    /**
     * Held only as a string; nothing in this class loads or instantiates it.
     */
    private String ServerStateDBDumperClass;

    /**
     * Constructor for class NdRepServerStateDatabaseCnx.
     */
    public NdRepServerStateDatabaseCnx()
    {
        // All six fields start as null.
        super();
    }

    /**
     * Method getServerStateDatabaseDriver.
     *
     * @return
     */
    public String getServerStateDatabaseDriver()
    {
        return ServerStateDatabaseDriver;
    }

    /**
     * Method setServerStateDatabaseDriver.
     *
     * @param ServerStateDatabaseDriver
     */
    public void setServerStateDatabaseDriver(String ServerStateDatabaseDriver)
    {
        this.ServerStateDatabaseDriver = ServerStateDatabaseDriver;
    }

    /**
     * Method getServerStateDatabaseUrl.
     *
     * @return
     */
    public String getServerStateDatabaseUrl()
    {
        return ServerStateDatabaseUrl;
    }

    /**
     * Method setServerStateDatabaseUrl.
     *
     * @param ServerStateDatabaseUrl
     */
    public void setServerStateDatabaseUrl(String ServerStateDatabaseUrl)
    {
        this.ServerStateDatabaseUrl = ServerStateDatabaseUrl;
    }

    /**
     * Method getServerStateDatabaseUser.
     *
     * @return
     */
    public String getServerStateDatabaseUser()
    {
        return ServerStateDatabaseUser;
    }

    /**
     * Method setServerStateDatabaseUser.
     *
     * @param ServerStateDatabaseUser
     */
    public void setServerStateDatabaseUser(String ServerStateDatabaseUser)
    {
        this.ServerStateDatabaseUser = ServerStateDatabaseUser;
    }

    /**
     * Method getServerStateDatabasePassword.
     *
     * @return
     */
    public String getServerStateDatabasePassword()
    {
        // Returns the stored password as is. It stays in the object and is included when the
        // object is serialized.
        return ServerStateDatabasePassword;
    }

    /**
     * Method setServerStateDatabasePassword.
     *
     * @param ServerStateDatabasePassword
     */
    public void setServerStateDatabasePassword(
            String ServerStateDatabasePassword)
    {
        this.ServerStateDatabasePassword = ServerStateDatabasePassword;
    }

    /**
     * Method getServerStateDatabaseTable.
     *
     * @return
     */
    public String getServerStateDatabaseTable()
    {
        // No check is made that the table name is non-empty.
        return ServerStateDatabaseTable;
    }

    /**
     * Method setServerStateDatabaseTable.
     *
     * @param ServerStateDatabaseTable
     */
    public void setServerStateDatabaseTable(String ServerStateDatabaseTable)
    {
        this.ServerStateDatabaseTable = ServerStateDatabaseTable;
    }

    /**
     * Method getServerStateDBDumperClass.
     *
     * @return
     */
    public String getServerStateDBDumperClass()
    {
        return ServerStateDBDumperClass;
    }

    /**
     * Method setServerStateDBDumperClass.
     *
     * @param ServerStateDBDumperClass
     */
    public void setServerStateDBDumperClass(String ServerStateDBDumperClass)
    {
        this.ServerStateDBDumperClass = ServerStateDBDumperClass;
    }
}
