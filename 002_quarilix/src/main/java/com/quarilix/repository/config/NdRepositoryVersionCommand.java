/*
 * Extends the SCM command with a repository version command key and lets the command load and save
 * itself as a dynamic configuration object. readResource fills this object from a given dynamic
 * object, and writeResource builds one from it, through the default repository config loader or
 * writer. useInConfig returns true for any field. Each checked failure is rethrown as
 * NdRepositoryRuntimeException.
 */
package com.quarilix.repository.config;

import com.quarilix.dynobj.NdDynObjConfigItem;
import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjConfigWriter;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.scm.config.NdScmCommand;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;

public class NdRepositoryVersionCommand extends NdScmCommand implements NdDynObjConfigItem {
   private String repositoryVersionCommandKey;

   public String getRepositoryVersionCommandKey() {
      return this.repositoryVersionCommandKey;
   }

   public void setRepositoryVersionCommandKey(String key) {
      this.repositoryVersionCommandKey = key;
   }

   /**
    * Any of the five checked exceptions from the loader ends the read and surfaces unchecked, with
    * the original exception kept as the cause.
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
    * obj is left null only on paths that throw, so a normal return always carries what the writer
    * produced.
    */
   public NdDynObjObject writeResource() {
      NdDynObjObject obj = null;

      try {
         NdDynObjConfigWriter cfgWriter = NdBaseRepositoryConfigWriter.getDefaultRepositoryConfigWriter();
         obj = cfgWriter.writeResource((NdDynObjConfigItem)this);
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

   public boolean useInConfig(String fieldName) {
      return true;
   }
}
