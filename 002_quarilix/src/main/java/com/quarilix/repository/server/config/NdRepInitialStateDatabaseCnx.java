/*
 * Groups six string settings for reading an initial state from a database: driver, URL, user,
 * password, table and a picker class name. Each is stored and returned unchanged through its own
 * getter and setter. The public no-argument constructor and setter pairs follow the JavaBeans
 * pattern, and Serializable lets the object be written out with the server config that holds it.
 */
package com.quarilix.repository.server.config;

import java.io.Serializable;

/**
 * Class NdRepInitialStateDatabaseCnx.
 */
public class NdRepInitialStateDatabaseCnx implements Serializable
{
    /**
     * Every field starts as null, and no setter checks or trims its argument, so callers have to
     * handle unset values themselves.
     */
    private String initialStateDatabaseDriver;
    private String initialStateDatabaseUrl;
    private String initialStateDatabaseUser;
    private String initialStateDatabasePassword;
    private String initialStateDatabaseTable;
    /**
     * Kept only as a string; nothing in this class loads or instantiates a class from it.
     */
    private String initialStateDBPickerClass;

    /**
     * Constructor for class NdRepInitialStateDatabaseCnx.
     */
    public NdRepInitialStateDatabaseCnx()
    {
        // Nothing is set up here; fields get values only through the setters.
        super();
    }

    /**
     * Method getInitialStateDatabaseDriver.
     *
     * @return
     */
    public String getInitialStateDatabaseDriver()
    {
        return initialStateDatabaseDriver;
    }

    /**
     * Method setInitialStateDatabaseDriver.
     *
     * @param initialStateDatabaseDriver
     */
    public void setInitialStateDatabaseDriver(String initialStateDatabaseDriver)
    {
        this.initialStateDatabaseDriver = initialStateDatabaseDriver;
    }

    /**
     * Method getInitialStateDatabaseUrl.
     *
     * @return
     */
    public String getInitialStateDatabaseUrl()
    {
        return initialStateDatabaseUrl;
    }

    /**
     * Method setInitialStateDatabaseUrl.
     *
     * @param initialStateDatabaseUrl
     */
    public void setInitialStateDatabaseUrl(String initialStateDatabaseUrl)
    {
        this.initialStateDatabaseUrl = initialStateDatabaseUrl;
    }

    /**
     * Method getInitialStateDatabaseUser.
     *
     * @return
     */
    public String getInitialStateDatabaseUser()
    {
        return initialStateDatabaseUser;
    }

    /**
     * Method setInitialStateDatabaseUser.
     *
     * @param initialStateDatabaseUser
     */
    public void setInitialStateDatabaseUser(String initialStateDatabaseUser)
    {
        this.initialStateDatabaseUser = initialStateDatabaseUser;
    }

    /**
     * Method getInitialStateDatabasePassword.
     *
     * @return
     */
    public String getInitialStateDatabasePassword()
    {
        // Returns the password exactly as stored. It stays in the object and is written out with
        // the other fields when the object is serialized.
        return initialStateDatabasePassword;
    }

    /**
     * Method setInitialStateDatabasePassword.
     *
     * @param initialStateDatabasePassword
     */
    public void setInitialStateDatabasePassword(
            String initialStateDatabasePassword)
    {
        this.initialStateDatabasePassword = initialStateDatabasePassword;
    }

    /**
     * Method getInitialStateDatabaseTable.
     *
     * @return
     */
    public String getInitialStateDatabaseTable()
    {
        return initialStateDatabaseTable;
    }

    /**
     * Method setInitialStateDatabaseTable.
     *
     * @param initialStateDatabaseTable
     */
    public void setInitialStateDatabaseTable(String initialStateDatabaseTable)
    {
        // Stored verbatim, with no check of the table name.
        this.initialStateDatabaseTable = initialStateDatabaseTable;
    }

    /**
     * Method getInitialStateDBPickerClass.
     *
     * @return
     */
    public String getInitialStateDBPickerClass()
    {
        return initialStateDBPickerClass;
    }

    /**
     * Method setInitialStateDBPickerClass.
     *
     * @param initialStateDBPickerClass
     */
    public void setInitialStateDBPickerClass(String initialStateDBPickerClass)
    {
        this.initialStateDBPickerClass = initialStateDBPickerClass;
    }
}
