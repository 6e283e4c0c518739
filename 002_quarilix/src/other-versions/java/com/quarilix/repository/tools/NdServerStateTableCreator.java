package com.quarilix.repository.tools;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/** 
 * This tool creates the server state storage table and inserts its
 * initial row.
 */
public class NdServerStateTableCreator {

    /** 
     * The driver class name to use for the JDBC connection.
     */
    private String driverClassName;

    /** 
     * The database URL for the JDBC connection.
     */
    private String url;

    /** 
     * The password for the JDBC connection.
     */
    private String password;

    /** 
     * The user name for the JDBC connection.
     */
    private String user;

    /** 
     * The vendor code for the JDBC driver being used.
     */
    private String vendor;

    /** 
     * The name of the table to create.
     */
    private String tableName;

    /** 
     * The open database connection.
     */
    private Connection connection;

    /** 
     * The type of BLOB column to use. 
     */
    private String blobType = "LONGBINARY";

    /** 
     * Default Constructor.
     */
    public NdServerStateTableCreator() {
    }

    /** 
     * This method parses the command line arguments.
     * 
     * @param args The command line argument array.
     */
    private void parseArguments(String[] args) {
        int index;

        // Every option consumes the token after it, so the index advances twice per option. Option
        // names are matched ignoring case.
        for (index = 0; index < args.length; index++) {
            if (args[index].equalsIgnoreCase("-vendor")) {
                index++;
                vendor = args[index];
            } else if (args[index].equalsIgnoreCase("-driver")) {
                index++;
                driverClassName = args[index];
            } else if (args[index].equalsIgnoreCase("-url")) {
                index++;
                url = args[index];
            } else if (args[index].equalsIgnoreCase("-user")) {
                index++;
                user = args[index];
            } else if (args[index].equalsIgnoreCase("-password")) {
                index++;
                password = args[index];
            } else if (args[index].equalsIgnoreCase("-table")) {
                index++;
                tableName = args[index];
            } else {
                System.err.println("Invalid argument:" + args[index]);
                printUsageAndExit();
            }
        }

        // The driver, URL and table are required. Vendor, user and password may stay null, and a
        // missing vendor is later inferred from the URL.
        if ((driverClassName == null) || (url == null) || (tableName == null)) {
            printUsageAndExit();
        }
    }

    /** 
     * This method builds the CREATE TABLE SQL string.
     *  
     * @return The CREATE TABLE SQL String.
     */
    private String buildCreateTableSql() {
        StringBuffer sqlBuffer;

        // Fill in the default values based on other settings.
        if (vendor == null) {
            // The vendor is inferred from the URL prefix, for example "jdbc:oracle:thin:..." gives
            // "oracle". The "mssql" and "hsql" checks match anywhere after the first character,
            // and anything unmatched counts as "odbc".
            if (url.startsWith("jdbc:oracle")) {
                vendor = "oracle";
            } else if (url.startsWith("jdbc:db2")) {
                vendor = "db2";
            } else if (url.startsWith("jdbc:sybase")) {
                vendor = "sybase";
            } else if (url.startsWith("jdbc:informix")) {
                vendor = "informix";
            } else if (url.indexOf("mssql") > 0) {
                vendor = "microsoft";
            } else if (url.indexOf("hsql") > 0) {
                vendor = "hsql";
            } else {
                vendor = "odbc";
            }
        }

        // Only these vendors change the column type. "odbc" and any unknown vendor keep the
        // default "LONGBINARY". "ibm" is accepted as another name for DB2, but only when passed
        // with -vendor.
        if (vendor.equalsIgnoreCase("ibm") || vendor.equalsIgnoreCase("db2")) {
            blobType = "BLOB(1M)";
        } else if (vendor.equalsIgnoreCase("oracle")) {
            blobType = "BLOB";
        } else if (vendor.equalsIgnoreCase("informix")) {
            blobType = "BYTE";
        } else if (vendor.equalsIgnoreCase("sybase") ||
            vendor.equalsIgnoreCase("microsoft"))    {
            blobType = "IMAGE";
        } else if (vendor.equalsIgnoreCase("hsql")) {
            blobType = "LONGVARBINARY";
        }

        // put together our sql string 
        sqlBuffer = new StringBuffer();
        // For table STATE on Oracle this yields "CREATE TABLE STATE (CONTENT BLOB)", a single
        // binary column.
        sqlBuffer.append("CREATE TABLE ");
        sqlBuffer.append(tableName);
        sqlBuffer.append(" (CONTENT ");
        sqlBuffer.append(blobType);
        sqlBuffer.append(")");

        return sqlBuffer.toString();
    }

    /** 
     * This method creates the table. It will drop it first if it 
     * is already there.
     *  
     * @exception Exception
     *  a general exception
     */
    private void createTable() throws Exception {
        String sqlString;
        Statement st;

        // If the table already exists, drop it. No problem if it doesn't.
        sqlString = "DROP TABLE " + tableName;
        st = connection.createStatement();

        try {
            // A failure here usually means the table did not exist yet, so it is ignored and the
            // same statement is reused for the create.
            st.execute(sqlString);
        } catch (SQLException e) {
        }

        sqlString = buildCreateTableSql();

        System.out.println("--> Creating Table....");
        // Unlike the drop, a failure to create propagates and stops the run before the row insert.
        st.execute(sqlString);
        System.out.println("--> Table Created");
        st.close();
    }

    /** 
     * This method inserts the row into our table.
     *  
     * @exception Exception
     *  a general exception
     */
    private void insertPlaceholderRow() throws Exception {
        // The row holds a single space byte. The length passed to setBinaryStream must equal this
        // array's length of 1.
        ByteArrayInputStream in = new ByteArrayInputStream(new byte[] { ' '});
        StringBuffer insertSql = new StringBuffer();

        insertSql.append("INSERT INTO ").append(tableName);
        insertSql.append(" VALUES (?)");

        PreparedStatement pst = connection.prepareStatement(insertSql.toString());

        pst.setBinaryStream(1, in, 1);
        pst.executeUpdate();
        pst.close();
    }

    /** 
     * This method connects to the database.
     *  
     * @exception Exception
     *  exception to be handled by caller
     */
    private void connect() throws Exception {
        // Loading the driver class lets it register itself with DriverManager. User and password
        // are null when their options were not given.
        Class.forName(driverClassName);
        connection = DriverManager.getConnection(url, user, password);
    }

    /** 
     * This method disconnects from the database.
     *  
     * @exception Exception
     *  exception to be handled by caller
     */
    private void disconnect() throws Exception {
        connection.close();
    }

    /** 
     * Prints out the proper usage message and exits.
     */
    private static void printUsageAndExit() {
        System.out.println("usage: NdServerStateTableCreator\n" + "\t\t [-vendor <database vendor>]\n" + "\t\t -driver <driver>\n" + "\t\t -url <url>\n" + "\t\t [-user <user>]\n" + "\t\t [-password <password>]\n" + "\t\t -table <table name>\n");
        System.exit(-1);
    }

    /** 
     * The main method. This method is the starting point for the class,
     *  containing the logic to execute when used as an entry point.
     * 
     * @param args the command line arguments passed to the program
     */
    public static void main(java.lang.String[] args) {
        NdServerStateTableCreator stc;

        // Each option is followed by its value, so valid counts are even: 6 for the three required
        // options, up to 12 with all three optional ones.
        if (((args.length != 8) && (args.length != 10) &&
            (args.length != 12)) && (args.length != 6))   {
            printUsageAndExit();
        }

        stc = new NdServerStateTableCreator();

        try {
            stc.parseArguments(args);
            stc.connect();
            // The table must be recreated before the placeholder row goes in. Any failure is
            // printed and the remaining steps are skipped.
            stc.createTable();
            stc.insertPlaceholderRow();
            stc.disconnect();
        } catch (Exception e) {
            // log an error 
            e.printStackTrace();
        }
    }
}
