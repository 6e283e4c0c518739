/*
 * Configures a file-based repository. The constructor names the repository class, and each setter
 * stores a value under a fixed connection-argument key in the base class, which getBaseLocation
 * reads back. openConnection requires a repository name and a base location before delegating to
 * the base.
 */
package com.quarilix.template.deploy;

public class NdInnovatorFileRepository extends NdInnovatorRepository
{
   public NdInnovatorFileRepository()
   {
      setRepositoryClass("com.quarilix.repository.file.NdFileRepository");
   }

   public String getFILE_REPOSITORY_BASE_LOCATION_TAG()
   {
      return "com.quarilix.repository.file.baselocation";
   }

   public void setBaseLocation(String baseLocation)
   {
      // Uses the same key that getFILE_REPOSITORY_BASE_LOCATION_TAG returns, so the two stay in
      // step only while both literals match.
      setConnectionArg(
         "com.quarilix.repository.file.baselocation",
         baseLocation);
   }

   public String getBaseLocation()
   {
      return getConnectionArg(
         "com.quarilix.repository.file.baselocation");
   }

   public void setUserId(String user)
   {
      setConnectionArg("file.repository.user.id", user);
   }

   public void setConnectionType(String connectionType)
   {
      setConnectionArg("cm.connection.type", connectionType);
   }

   public void setHost(String host)
   {
      setConnectionArg("cm.connection.host", host);
   }

   public void setPath(String path)
   {
      setConnectionArg("cm.connection.path", path);
   }

   public void setPassword(String password)
   {
      setConnectionArg("cm.connection.password", password);
   }

   public void setBranch(String branch)
   {
      setConnectionArg("cm.connection.branch", branch);
   }

   public void setPort(String port)
   {
      setConnectionArg("cm.connection.port", port);
   }

   public void openConnection(int idleTimeout)
   {
      // Only repositoryName and baseLocation are checked, in that order, so with both unset the
      // message names repositoryName. The cm.connection and user id values are not required.
      if (
         getRepositoryName() == null)
         throw new IllegalStateException(
            NdStrings.formatWithOne(
               "ConnectionArgumentIsNull", "repositoryName"));

      if (
         getBaseLocation() == null)
         throw new IllegalStateException(
            NdStrings.formatWithOne(
               "ConnectionArgumentIsNull", "baseLocation"));

      super.openConnection(idleTimeout);
   }
}
