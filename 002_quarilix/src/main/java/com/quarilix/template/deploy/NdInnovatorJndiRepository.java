/*
 * Configures a JNDI LDAP repository by storing values under connection-argument keys in the base
 * class. The java.naming keys are the standard JNDI environment property names for the initial
 * context factory, provider URL, principal and credentials. The constructor fills in defaults, and
 * openConnection refuses to proceed until the name, user, password and URL are all set.
 */
package com.quarilix.template.deploy;

public class NdInnovatorJndiRepository extends NdInnovatorRepository
{
   public NdInnovatorJndiRepository()
   {
      // A new instance starts with the LDAP context factory and the attribute-based repository
      // type; both can be replaced later through their setters.
      setRepositoryClass("com.quarilix.repository.jndi.NdJndiLdapRepository");
      setContextFactoryClass("com.sun.jndi.ldap.LdapCtxFactory");
      setRepositoryType("attribute-based");
   }

   /**
    * These return the two repository-type literals; the first is the one the constructor sets.
    */
   public String getJNDI_ATTRIBUTE_REPOSITORY(){return "attribute-based";}
   public String getJNDI_REFERENCEABLE_REPOSITORY(){return "referenceable-based";}

   public String getJNDI_REPOSITORY_TYPE_TAG()
   {
      return "com.quarilix.repository.jndi.repositorytype";
   }
   public String getJNDI_REPOSITORY_USER_CREDENTIALS_TAG()
   {
      return "java.naming.security.credentials";
   }
   public String getJNDI_REPOSITORY_USER_TAG()
   {
      return "java.naming.security.principal";
   }

   public void setContextFactoryClass(String contextClass)
   {
      setConnectionArg(
         "java.naming.factory.initial",
         contextClass);
   }

   public String getContextFactoryClass()
   {
      return getConnectionArg(
         "java.naming.factory.initial");
   }

   public void setRepositoryType(String repositoryType)
   {
      setConnectionArg(
         "com.quarilix.repository.jndi.repositorytype",
         repositoryType);
   }

   public String getRepositoryType()
   {
      return getConnectionArg(
         "com.quarilix.repository.jndi.repositorytype");
   }

   public String getUser()
   {
      return getConnectionArg("java.naming.security.principal");
   }

   public void setUser(String user)
   {
      setConnectionArg("java.naming.security.principal", user);
   }

   public String getPassword()
   {
      return getConnectionArg("java.naming.security.credentials");
   }

   public void setPassword(String password)
   {
      setConnectionArg("java.naming.security.credentials", password);
   }

   public String getURL()
   {
      return getConnectionArg("java.naming.provider.url");
   }

   public void setURL(String url)
   {
      setConnectionArg("java.naming.provider.url", url);
   }

   public void openConnection(int idleTimeout)
   {
      // The checks run in the order repositoryName, user, password, URL, and each throws
      // IllegalStateException before the base openConnection is reached. The context factory and
      // repository type are not checked.
      if (
         getRepositoryName() == null)
         throw new IllegalStateException(
            NdStrings.formatWithOne(
               "ConnectionArgumentIsNull", "repositoryName"));

      if (
         getUser() == null)
         throw new IllegalStateException(
            NdStrings.formatWithOne(
               "ConnectionArgumentIsNull", "user"));

      if (
         getPassword() == null)
         throw new IllegalStateException(
            NdStrings.formatWithOne(
               "ConnectionArgumentIsNull", "password"));

      if (
         getURL() == null)
         throw new IllegalStateException(
            NdStrings.formatWithOne(
               "ConnectionArgumentIsNull", "URL"));

      super.openConnection(idleTimeout);
   }
}
