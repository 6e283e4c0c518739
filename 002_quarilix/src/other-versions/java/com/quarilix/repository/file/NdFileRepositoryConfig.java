/*
 * Holds configuration for a file repository: a base location, user id and password on top of the
 * general repository configuration it extends. It can be built from a property table, compared
 * with another configuration, and read from or written to a dynamic-object resource. Reading and
 * writing go through the default repository config loader and writer, and reflection failures from
 * them are rethrown as the unchecked NdRepositoryRuntimeException.
 */
package com.quarilix.repository.file;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjConfigWriter;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.config.NdBaseRepositoryConfigLoader;
import com.quarilix.repository.config.NdBaseRepositoryConfigWriter;
import com.quarilix.repository.config.NdRepositoryConfig;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

public class NdFileRepositoryConfig extends NdRepositoryConfig {
   public NdFileRepositoryConfig() {
      super();
   }
   
   /**
    * Loads the repository name, class names and base location from the table. User id and password
    * keep their empty-string defaults.
    */
   public NdFileRepositoryConfig(Hashtable props) {
      super();
      
      loadFromTable(props);
   }
   
   public String getBaseLocation() {
      return baseLocation;
   }
   
   public void setBaseLocation(String baseLocation) {
      this.baseLocation = baseLocation;
   }
   
   public String getUserId() {
      return userId;
   }
   
   public void setUserId(String userId) {
      this.userId = userId;
   }
   
   public String getPassword() {
      return password;
   }
   
   public void setPassword(String password) {
      this.password = password;
   }
   
   private void loadFromTable(Hashtable props) {
      String prop = (String)props.get("com.quarilix.repository.base.repositoryname");

      // A key that is absent from the table leaves the inherited value untouched.
      if (prop != null) {
         setRepositoryName(prop);
      }
      
      prop = (String)props.get("com.quarilix.repository.base.repositoryclass");
      if (prop != null) {
         setRepositoryClassName(prop);
      }
      
      prop = (String)props.get("com.quarilix.repository.base.entryfactoryclass");
      if (prop != null) {
         setEntryFactoryClassName(prop);
      }
      
      // Assigned directly, so a table without this key sets the base location to null.
      baseLocation = (String)props.get("com.quarilix.repository.file.baselocation");
   }

   /**
    * Requires the same subclass and a passing superclass check, then compares base locations with
    * null handling. Two nulls match, a single null does not, and otherwise String.equals decides.
    * User id and password are not compared.
    */
   public boolean equals(NdRepositoryConfig config) {
      if (!(config instanceof NdFileRepositoryConfig)) {
         return false;
      }
      
      NdFileRepositoryConfig otherConfig = (NdFileRepositoryConfig)config;
      
      if (!super.equals(config)) {
         return false;
      }
            
      String myBase = this.baseLocation;
      String otherBase = otherConfig.getBaseLocation();
      
      if ((myBase != null && otherBase == null) ||
          (myBase == null && otherBase != null)) {
         return false;
      } else if (myBase != null && !myBase.equals(otherBase)) {
         return false;
      }
      
      return true;
   }
   
   public void readResource(NdDynObjObject resource) {
      // Hands this config and the resource to the default loader, cast to its dynamic-object type.
      // Each checked reflection or class-loading exception is wrapped in
      // NdRepositoryRuntimeException, so callers need no throws clause.
      try {
         
         ((NdDynObjConfigLoader)NdBaseRepositoryConfigLoader.getDefaultRepositoryConfigLoader()).readResource(this, resource);
      }
      catch (InvocationTargetException ite) {
         throw new NdRepositoryRuntimeException(ite);
      }
      catch (IllegalAccessException ae) {
         throw new NdRepositoryRuntimeException(ae);
      }
      catch (InstantiationException ie) {
         throw new NdRepositoryRuntimeException(ie);
      }
      catch (IntrospectionException ine) {
         throw new NdRepositoryRuntimeException(ine);
      }
      catch (ClassNotFoundException cnfe) {
         throw new NdRepositoryRuntimeException(cnfe);
      }
   }
   
   public NdDynObjObject writeResource() {
      NdDynObjConfigWriter writer = null;
      
      try {
         // The default writer, cast to its dynamic-object type, produces the resource from this
         // config. The same five checked exceptions are wrapped as in readResource.
         writer = (NdDynObjConfigWriter)NdBaseRepositoryConfigWriter.getDefaultRepositoryConfigWriter();
         return writer.writeResource(this);
      }
      catch (InvocationTargetException ite) {
         throw new NdRepositoryRuntimeException(ite);
      }
      catch (IllegalAccessException ae) {
         throw new NdRepositoryRuntimeException(ae);
      }
      catch (InstantiationException ie) {
         throw new NdRepositoryRuntimeException(ie);
      }
      catch (IntrospectionException ine) {
         throw new NdRepositoryRuntimeException(ine);
      }
      catch (ClassNotFoundException cnfe) {
         throw new NdRepositoryRuntimeException(cnfe);
      }
   }

    /**
     * Accepts every directory; the argument is not examined.
     */
    public boolean useInConfig(String dir) {
        return true;
    }

   private String baseLocation;
   private String userId = "";
   private String password = "";
}
