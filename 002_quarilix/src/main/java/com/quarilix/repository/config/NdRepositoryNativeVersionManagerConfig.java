/*
 * Holds a version manager's settings (factory, name, repository user, serializer class name) as a
 * bean that can load and save itself as a dynamic configuration object. readResource and
 * writeResource hand the whole bean to the default repository config loader or writer. useInConfig
 * includes every field. Each checked failure from those calls is rethrown wrapped in
 * NdRepositoryRuntimeException.
 */
package com.quarilix.repository.config;

import com.quarilix.dynobj.NdDynObjConfigItem;
import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjConfigWriter;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.repository.base.NdRepositoryRuntimeException;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;

public class NdRepositoryNativeVersionManagerConfig implements NdRepositoryVersionManagerConfig, NdDynObjConfigItem {
   private NdRepositoryVersionManagerFactory repositoryVersionManagerFactory;
   private String name;
   /**
    * Starts as an empty string while the other fields start null, so getRepositoryUser returns
    * non-null until setRepositoryUser is given null.
    */
   private String repositoryUser = "";
   private String versionInfoSerializerClassName;

   public NdRepositoryVersionManagerFactory getRepositoryVersionManagerFactory() {
      return this.repositoryVersionManagerFactory;
   }

   public void setRepositoryVersionManagerFactory(NdRepositoryVersionManagerFactory factory) {
      this.repositoryVersionManagerFactory = factory;
   }

   public String getName() {
      return this.name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getRepositoryUser() {
      return this.repositoryUser;
   }

   public void setRepositoryUser(String ru) {
      this.repositoryUser = ru;
   }

   public String getVersionInfoSerializerClassName() {
      return this.versionInfoSerializerClassName;
   }

   public void setVersionInfoSerializerClassName(String versionInfoSerializerClassName) {
      this.versionInfoSerializerClassName = versionInfoSerializerClassName;
   }

   /**
    * Fills this bean's fields from obj through the shared default loader. The five catch blocks
    * differ only in type, and each wraps the cause unchanged so callers face one unchecked
    * exception.
    */
   public void readResource(NdDynObjObject obj) {
      try {
         NdDynObjConfigLoader loader = NdBaseRepositoryConfigLoader.getDefaultRepositoryConfigLoader();
         loader.readResource((NdDynObjConfigItem)this, obj);
      } catch (InvocationTargetException e) {
         throw new NdRepositoryRuntimeException(e);
      } catch (IllegalAccessException e) {
         throw new NdRepositoryRuntimeException(e);
      } catch (InstantiationException e) {
         throw new NdRepositoryRuntimeException(e);
      } catch (IntrospectionException e) {
         throw new NdRepositoryRuntimeException(e);
      } catch (ClassNotFoundException e) {
         throw new NdRepositoryRuntimeException(e);
      }

   }

   /**
    * The null start value is never returned: every catch rethrows, so the return is reached only
    * after the writer call has returned.
    */
   public NdDynObjObject writeResource() {
      NdDynObjObject obj = null;

      try {
         NdDynObjConfigWriter cfgWriter = NdBaseRepositoryConfigWriter.getDefaultRepositoryConfigWriter();
         obj = cfgWriter.writeResource(this);
      } catch (InvocationTargetException e) {
         throw new NdRepositoryRuntimeException(e);
      } catch (IllegalAccessException e) {
         throw new NdRepositoryRuntimeException(e);
      } catch (InstantiationException e) {
         throw new NdRepositoryRuntimeException(e);
      } catch (IntrospectionException e) {
         throw new NdRepositoryRuntimeException(e);
      } catch (ClassNotFoundException e) {
         throw new NdRepositoryRuntimeException(e);
      }

      return obj;
   }

   /**
    * Answers true for any field name, null included, so no field is ever excluded by this check.
    */
   public boolean useInConfig(String fieldName) {
      return true;
   }
}
