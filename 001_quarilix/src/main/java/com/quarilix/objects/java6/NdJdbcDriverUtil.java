/*
 * Loads a JDBC driver by name through a class loading context, wraps it in a delegate whose class
 * comes from this library's loader, and registers that delegate with the driver manager. The
 * caller keeps the returned delegate and later passes it to deregisterDriver, because the delegate
 * is the object the driver manager holds, not the wrapped driver.
 */
package com.quarilix.objects.java6;

import com.quarilix.util.NdClassLoadingContext;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Loads JDBC drivers through a class loading context and registers them with the driver manager.
 * The driver manager only hands out drivers whose class its caller can see, so a driver loaded
 * through another class loader is registered behind a delegate of this class's own.
 */
public class NdJdbcDriverUtil
{
    private NdJdbcDriverUtil()
    {
    }

    /**
     * Loads the driver class through the context, makes an instance and registers it. The
     * driver returned is the registered one, for {@link #deregisterDriver}.
     */
    public static Driver loadDriver(NdClassLoadingContext context, String driverClassName)
        throws ClassNotFoundException, InstantiationException, IllegalAccessException, SQLException
    {
        // Loading still runs any static registration the driver class makes itself; the delegate
        // is registered in addition, so code that can see this class finds a usable driver.
        Driver driver = new DelegatingDriver((Driver) ClassLoadingSupport.newInstance(context, driverClassName));
        DriverManager.registerDriver(driver);
        return driver;
    }

    /**
     * Removes a driver that {@link #loadDriver} registered.
     */
    public static void deregisterDriver(Driver driver)
    {
        try
        {
            DriverManager.deregisterDriver(driver);
        }
        catch (SQLException e)
        {
            // not registered: nothing to remove
        }
    }

    /**
     * Forwards every Driver call unchanged to the wrapped driver; its only addition is a class
     * from this library's loader, which passes the driver manager's check on its caller.
     */
    private static final class DelegatingDriver implements Driver
    {
        private final Driver driver;

        DelegatingDriver(Driver driver)
        {
            this.driver = driver;
        }

        public Connection connect(String url, Properties info) throws SQLException
        {
            return driver.connect(url, info);
        }

        public boolean acceptsURL(String url) throws SQLException
        {
            return driver.acceptsURL(url);
        }

        public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
        {
            return driver.getPropertyInfo(url, info);
        }

        public int getMajorVersion()
        {
            return driver.getMajorVersion();
        }

        public int getMinorVersion()
        {
            return driver.getMinorVersion();
        }

        public boolean jdbcCompliant()
        {
            return driver.jdbcCompliant();
        }

        public Logger getParentLogger() throws SQLFeatureNotSupportedException
        {
            return driver.getParentLogger();
        }
    }
}
