/*
 * Holds the five connection settings of one database as strings set once in the constructor and
 * never changed. Nothing is checked, so nulls and empty strings are kept as given and come back
 * unchanged from the getters.
 */
package com.quarilix.objects.jdbc;

/**
 * The connection settings of one database that a JDBC class provider imports tables from.
 */
public class NdDbConnectionInfo
{
    private final String name;
    private final String driverStr;
    private final String dbUrlStr;
    private final String userStr;
    private final String passwdStr;

    /**
     * The arguments are taken in the order name, driver class, URL, user, password, and each is
     * stored as passed.
     */
    public NdDbConnectionInfo(String name, String driverStr, String dbUrlStr, String userStr, String passwdStr)
    {
        this.name = name;
        this.driverStr = driverStr;
        this.dbUrlStr = dbUrlStr;
        this.userStr = userStr;
        this.passwdStr = passwdStr;
    }

    public String getName()
    {
        return name;
    }

    /**
     * The class name of the JDBC driver.
     */
    public String getDriverStr()
    {
        return driverStr;
    }

    public String getDbUrlStr()
    {
        return dbUrlStr;
    }

    public String getUserStr()
    {
        return userStr;
    }

    public String getPasswdStr()
    {
        return passwdStr;
    }
}
