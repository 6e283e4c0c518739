/*
 * Serializable contract for a version manager's settings, as get and set pairs: the factory that
 * builds it, a name, a repository user and the class name of the version info serializer.
 */
package com.quarilix.repository.config;

import java.io.Serializable;

public interface NdRepositoryVersionManagerConfig extends Serializable {
   NdRepositoryVersionManagerFactory getRepositoryVersionManagerFactory();

   void setRepositoryVersionManagerFactory(NdRepositoryVersionManagerFactory factory);

   String getName();

   void setName(String name);

   String getRepositoryUser();

   void setRepositoryUser(String repositoryUser);

   String getVersionInfoSerializerClassName();

   void setVersionInfoSerializerClassName(String className);
}
