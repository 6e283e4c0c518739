/*
 * Command-line tool that connects to a database over JDBC and recreates one table with a single
 * binary CONTENT column, then inserts one row into it. main checks the argument count, then calls
 * parseArguments, connect, createTable, insertPlaceholderRow and disconnect in that order, with
 * each step relying on fields set by the earlier ones. buildCreateTableSql picks the column type
 * from the vendor, which is taken from -vendor or guessed from the JDBC URL.
 */
package com.quarilix.repository.tools;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class NdServerStateTableCreator {
    private String driverClassName = null;
    private String jdbcUrl = null;
    private String password = null;
    private String user = null;
    private String vendor = null;
    private String tableName = null;
    private Connection connection = null;
    /**
     * Column type used when the vendor matches none of the cases in buildCreateTableSql, such as
     * the "odbc" fallback.
     */
    private String contentColumnType = "LONGBINARY";

    /**
     * Parse the command line arguments
     */
    private void parseArguments(String[] args) {
        // Each recognised flag consumes the next argument through ++i, so flags and values must
        // come in pairs; an unknown flag prints usage and exits.
        for(int i = 0; i < args.length; ++i) {
            if(args[i].equalsIgnoreCase("-vendor")) {
                //  type
                vendor = args[++i];
            } else if(args[i].equalsIgnoreCase("-driver")) {
                //  driver
                driverClassName = args[++i];
            } else if(args[i].equalsIgnoreCase("-url")) {
                //  url
                jdbcUrl = args[++i];
            } else if(args[i].equalsIgnoreCase("-user")) {
                //  user
                user = args[++i];
            } else if(args[i].equalsIgnoreCase("-password")) {
                //  password
                password = args[++i];
            } else if(args[i].equalsIgnoreCase("-table")) {
                //  table name
                tableName = args[++i];
            } else {
                System.err.println("Invalid argument:" + args[i]);
                printUsageAndExit();
            }
        }
        // Only driver, URL and table are required; user and password may stay null and are passed
        // that way to DriverManager.
        if(driverClassName == null || jdbcUrl == null || tableName == null) printUsageAndExit();
    }

    private String buildCreateTableSql() {
        // The vendor is guessed only when -vendor was not given. For example,
        // "jdbc:oracle:thin:@h:1521:x" gives "oracle", so the table is created as "CREATE TABLE T
        // (CONTENT BLOB)".
        if(vendor == null){
            if(jdbcUrl.startsWith("jdbc:oracle"))            vendor="oracle";
            else if(jdbcUrl.startsWith("jdbc:db2"))           vendor="db2";
            else if(jdbcUrl.startsWith("jdbc:sybase"))        vendor="sybase";
            else if(jdbcUrl.startsWith("jdbc:informix"))      vendor="informix";
            else if(jdbcUrl.indexOf("mssql") > 0)             vendor="microsoft";
            else if(jdbcUrl.indexOf("hsql") > 0)              vendor="hsql";
            else                                              vendor="odbc";
        }
        if (vendor.equalsIgnoreCase("ibm") || vendor.equalsIgnoreCase("db2")) {
            contentColumnType = "BLOB(1M)";
        } else if (vendor.equalsIgnoreCase("oracle")) {
            contentColumnType = "BLOB";
        } else if (vendor.equalsIgnoreCase("informix")) {
            contentColumnType = "BYTE";
        } else if (vendor.equalsIgnoreCase("sybase") || vendor.equalsIgnoreCase("microsoft")) {
            contentColumnType = "IMAGE";
        } else if (vendor.equalsIgnoreCase("hsql")) {
            contentColumnType = "LONGVARBINARY";
        }
        StringBuffer createSql = new StringBuffer();
        createSql.append("CREATE TABLE ");
        createSql.append(tableName);
        createSql.append(" (");
        createSql.append("CONTENT ");
        createSql.append(contentColumnType);
        createSql.append(")");
        return createSql.toString();        
    }

    private void createTable() throws Exception {
        // The table is dropped first so the tool can be rerun; a failed drop, for example on a
        // first run when the table is absent, is swallowed so creation still goes ahead.
        String dropSql = new StringBuffer().append("DROP TABLE ").append(tableName).toString();
        Statement stmt = connection.createStatement();
        try {
            stmt.execute(dropSql);
        } catch (SQLException sqle) {
            // Failures dropping the table are ignored.
        }
        String createSql = buildCreateTableSql();
        System.out.println("--> Creating Table....");
        stmt.execute(createSql);
        System.out.println("--> Table Created");
        stmt.close();
    }

    private void insertPlaceholderRow() throws Exception {
        StringBuffer insertSql = new StringBuffer();
        insertSql.append("INSERT INTO ");
        insertSql.append(tableName);
        insertSql.append(" VALUES (?)");
        PreparedStatement stmt = connection.prepareStatement(insertSql.toString());
        // The placeholder row holds one byte of length 1, given both in the array and in the
        // length argument.
        stmt.setBinaryStream(1, new ByteArrayInputStream(new byte[]{32}), 1);
        stmt.executeUpdate();
        stmt.close();
    }

    private void connect() throws Exception {
        // Loads the driver class by name so it can register itself with DriverManager before the
        // connection is requested.
        Class.forName(driverClassName);
        connection = DriverManager.getConnection(jdbcUrl, user, password);
    }
    
    private void disconnect() throws Exception {
        connection.close();
    }

    private static void printUsageAndExit() {
        System.out.println("usage: NdServerStateTableCreator\n"
                            + "\t\t [-vendor <database vendor>]\n"
                            + "\t\t -driver <driver>\n"
                            + "\t\t -url <url>\n"
                            + "\t\t [-user <user>]\n"
                            + "\t\t [-password <password>]\n"
                            + "\t\t -table <table name>\n");
        System.exit(-1);
    }
    
    public static void main(String[] args) {
        // Allowed counts are 6 to 12 in steps of two: the three required flag/value pairs plus up
        // to three optional pairs.
        if(args.length != 8 && args.length != 10 && args.length != 12 && args.length != 6) {
            printUsageAndExit();
        }

        // If any step throws, the stack trace is printed and the later steps, including
        // disconnect, do not run.
        NdServerStateTableCreator spike = new NdServerStateTableCreator();
        try {
            spike.parseArguments(args);
            spike.connect();
            spike.createTable();
            spike.insertPlaceholderRow();
            spike.disconnect();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
