/*
 * Configures a JDBC-backed repository. The constructor names the repository class, and every
 * getter and setter reads or writes one fixed key in the base class's connection arguments. The
 * getJDBC_ methods return those same key strings. openConnection checks the required arguments and
 * only then calls the base openConnection.
 */
package com.quarilix.template.deploy;

public class NdInnovatorJdbcRepository extends NdInnovatorRepository
{
   public NdInnovatorJdbcRepository()
   {
      setRepositoryClass("com.quarilix.repository.jdbc.NdJdbcLdapRepository");
   }

   /**
    * Each of these returns the literal that the matching getter and setter below use as its key;
    * for example, getJDBC_DATABASE_URL gives the key read by getURL.
    */
   public String getJDBC_DRIVER(){return "JDBC.driver";}

   public String getJDBC_DATABASE_URL(){return "JDBC.database.url";}

   public String getJDBC_USERNAME(){return "JDBC.username";}

   public String getJDBC_PASSWORD(){return "JDBC.password";}

   public String getJDBC_REPOSITORY_TABLE(){return "JDBC.repository.table";}

   public String getJDBC_ACCESSOR_CLASS(){return "JDBC.accessor.class";}

   public String getDriver()
   {
      return getConnectionArg("JDBC.driver");
   }

   public void setDriver(String driver)
   {
      setConnectionArg("JDBC.driver", driver);
   }

   public String getURL()
   {
      return getConnectionArg("JDBC.database.url");
   }

   public void setURL(String url)
   {
      setConnectionArg("JDBC.database.url", url);
   }

   public String getUser()
   {
      return getConnectionArg("JDBC.username");
   }

   public void setUser(String user)
   {
      setConnectionArg("JDBC.username", user);
   }

   public String getPassword()
   {
      return getConnectionArg("JDBC.password");
   }

   public void setPassword(String password)
   {
      setConnectionArg("JDBC.password", password);
   }

   public String getTable()
   {
      return getConnectionArg("JDBC.repository.table");
   }

   public void setTable(String value)
   {
      setConnectionArg("JDBC.repository.table", value);
   }

   public String getAccessor()
   {
      return getConnectionArg("JDBC.accessor.class");
   }

   public void setAccessor(String value)
   {
      setConnectionArg("JDBC.accessor.class", value);
   }

   public void openConnection(int idleTimeout)
   {
      // Checked in the order repositoryName, URL, table; the first null one stops the call with
      // IllegalStateException, and its name is passed to NdStrings.formatWithOne under the key
      // ConnectionArgumentIsNull. Driver, user, password and accessor may stay null.
      if (
         getRepositoryName() == null)
         throw new IllegalStateException(
            NdStrings.formatWithOne(
               "ConnectionArgumentIsNull", "repositoryName"));

      if (
         getURL() == null)
         throw new IllegalStateException(
            NdStrings.formatWithOne(
               "ConnectionArgumentIsNull", "URL"));

      if (
         getTable() == null)
         throw new IllegalStateException(
            NdStrings.formatWithOne(
               "ConnectionArgumentIsNull", "table"));

      super.openConnection(idleTimeout);
   }
}
