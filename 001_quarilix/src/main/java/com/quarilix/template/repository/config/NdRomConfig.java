package com.quarilix.template.repository.config;

import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.template.repository.query.NdRomQueryManagerConfig;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;

/**
 * Top level configuration object for the Repository Object Model Consumer.
 * This object contains all
 * of the configuration objects for sub-components of the Repository Object
 * Model Consumer.
 *
 */
public class NdRomConfig
{
   public static final String ROM_CONFIGURATION = "com_quarilix_rom_config.cfg";

   private NdRomConnectionManagerConfig romConnectionManagerConfig;

   private NdRomSchemaManagerConfig romSchemaManagerConfig;

   private NdRomQueryManagerConfig romQueryManagerConfig;

   private NdPromProjectReleaseManagerConfig promProjectReleaseManagerConfig;

   /**
    * The default constructor does not set this, so it stays null until assigned.
    */
   private NdPromProjectPublicationManagerConfig promProjectPublicationManagerConfig;

   /**
    * Also left null by the default constructor.
    */
   private NdRomOperationFactoryFactory romOperationFactoryFactory;

   private NdRepositoryConfig repositoryConfig;

   /**
    * Defaults to true unless changed through the setter or a loaded configuration.
    */
   private boolean allowUnusedValues = true;

   public static final String ALLOW_UNUSED_VALUES_PROPERTY_NAME = "AllowUnusedValues";

   /**
    * Creates a default Repository Object Model configuration .
    */
   public NdRomConfig ()
   {
      super();
      // The connection, schema, query, release manager and repository configurations all get
      // default objects here. Publication manager and operation factory factory do not.
      setRomConnectionManagerConfig (new NdRomConnectionManagerConfig());
      setRomSchemaManagerConfig (new NdRomSchemaManagerConfig());
      setRomQueryManagerConfig (new NdRomQueryManagerConfig());
      // Its own default constructor selects NdDefaultPromProjectReleaseManager.
      setPromProjectReleaseManagerConfig (new NdPromProjectReleaseManagerConfig());
      setRepositoryConfig (new NdRepositoryConfig());
   }

   /**
    * Returns the Repository Object Model connection manager configuration object.
    */
   public NdRomConnectionManagerConfig getRomConnectionManagerConfig ()
   {
      return romConnectionManagerConfig;
   }

   /**
    * Sets the Repository Object Model connection manager configuration for this configuration object.
    * 
    * @param romConnectionManagerConfig a Repository Object Model connection manager configuration object
    */
   public void setRomConnectionManagerConfig (NdRomConnectionManagerConfig romConnectionManagerConfig)
   {
      this.romConnectionManagerConfig = romConnectionManagerConfig;
   }

   /**
    * Returns the Repository Object Model schema manager configuration for this configuration object.
    */
   public NdRomSchemaManagerConfig getRomSchemaManagerConfig ()
   {
      return romSchemaManagerConfig;
   }

   /**
    * Sets the Repository Object Model schema manager configuration for this configuration object.
    * 
    * @param romSchemaManagerConfig a schema manager configuration object
    */
   public void setRomSchemaManagerConfig (NdRomSchemaManagerConfig romSchemaManagerConfig)
   {
      this.romSchemaManagerConfig = romSchemaManagerConfig;
   }

   /**
    * Returns the project release manager configuration object.
    */
   public NdPromProjectReleaseManagerConfig getPromProjectReleaseManagerConfig ()
   {
      return promProjectReleaseManagerConfig;
   }

   /**
    * Sets the project release manager configuration object.
    * 
    * @param promProjectReleaseManagerConfig a Repository Object Model project release manager configuration
    *        object
    */
   public void setPromProjectReleaseManagerConfig (NdPromProjectReleaseManagerConfig promProjectReleaseManagerConfig)
   {
      this.promProjectReleaseManagerConfig = promProjectReleaseManagerConfig;
   }

   /**
    * Returns the project publication manager configuration object.
    */
   public NdPromProjectPublicationManagerConfig getPromProjectPublicationManagerConfig ()
   {
      return promProjectPublicationManagerConfig;
   }

   /**
    * Sets the project  publication manager configuration object.
    * 
    * @param promProjectPublicationManagerConfig a Repository Object Model project publication manager configuration
    *        object
    */
   public void setPromProjectPublicationManagerConfig (NdPromProjectPublicationManagerConfig promProjectPublicationManagerConfig)
   {
      this.promProjectPublicationManagerConfig = promProjectPublicationManagerConfig;
   }

   /**
    * Returns the query manager configuration object.
    */
   public NdRomQueryManagerConfig getRomQueryManagerConfig ()
   {
      return romQueryManagerConfig;
   }

   /**
    * Sets the query manager configuration object.
    * 
    * @param romQueryManagerConfig a query manager configuration object
    */
   public void setRomQueryManagerConfig (NdRomQueryManagerConfig romQueryManagerConfig)
   {
      this.romQueryManagerConfig = romQueryManagerConfig;
   }

   /**
    * Returns the Repository configuration object.
    */
   public NdRepositoryConfig getRepositoryConfig ()
   {
      return repositoryConfig;
   }

   /**
    * Sets the Repository configuration object.
    * 
    * @param repositoryConfig a Repository configuration object
    */
   public void setRepositoryConfig (NdRepositoryConfig repositoryConfig)
   {
      this.repositoryConfig = repositoryConfig;
   }

   /**
    * Gets the versioning repository connection from the repository version
    * manager configuration, or null if there is none.
    */
   public NdVersioningRepositoryConnection getVersioningRepositoryConnection ()
   {
      NdVersioningRepositoryConnection versioningRepositoryConnection = null;

      // Both levels are checked, so a missing repository config or version manager config yields
      // null instead of a NullPointerException.
      if (repositoryConfig != null && repositoryConfig.getRepositoryVersionManagerConfig() != null)
      {
         versioningRepositoryConnection = repositoryConfig.getRepositoryVersionManagerConfig().getVersioningRepositoryConnection();
      }

      return versioningRepositoryConnection;
   }

   /**
    * Returns the Repository Object Model operation factory factory.
    * 
    * @return a Repository Object Model operation factory factory object.
    */
   public NdRomOperationFactoryFactory getRomOperationFactoryFactory ()
   {
      return romOperationFactoryFactory;
   }

   /**
    * Sets the Repository Object Model operation factory factory.
    * 
    * @param romOperationFactoryFactory an operation factory factory.
    */
   public void setRomOperationFactoryFactory (NdRomOperationFactoryFactory romOperationFactoryFactory)
   {
      this.romOperationFactoryFactory = romOperationFactoryFactory;
   }

   public boolean getAllowUnusedValues ()
   {
      return allowUnusedValues;
   }

   /**
    * @param allowUnusedValues The allowUnusedValues to set.
    */
   public void setAllowUnusedValues (boolean allowUnusedValues)
   {
      this.allowUnusedValues = allowUnusedValues;
   }

   /**
    * Fills this object's properties from dobj through the default loader. Every reflective checked
    * exception is wrapped in the unchecked NdRomConfigRuntimeException, so callers need not
    * declare them.
    */
   public void readResource (NdDynObjObject dobj)
   {
      try
      {
         NdRomConfigLoader reader = NdRomConfigLoader.getDefaultRomConfigLoader();

         reader.readResource (this, dobj);
      }
      catch (InvocationTargetException e)
      {
         throw new NdRomConfigRuntimeException (e);
      }
      catch (IllegalAccessException e)
      {
         throw new NdRomConfigRuntimeException (e);
      }
      catch (InstantiationException e)
      {
         throw new NdRomConfigRuntimeException (e);
      }
      catch (IntrospectionException e)
      {
         throw new NdRomConfigRuntimeException (e);
      }
      catch (ClassNotFoundException e)
      {
         throw new NdRomConfigRuntimeException (e);
      }
   }

   /**
    * Builds a new dynamic object from this configuration through the default writer, wrapping
    * reflective checked exceptions the same way as readResource.
    */
   public NdDynObjObject writeResource ()
   {
      NdDynObjObject dobj = null;

      try
      {
         NdRomConfigWriter writer = NdRomConfigWriter.getDefaultRomConfigWriter();

         dobj = writer.writeResource (this);
      }
      catch (InvocationTargetException e)
      {
         throw new NdRomConfigRuntimeException (e);
      }
      catch (IllegalAccessException e)
      {
         throw new NdRomConfigRuntimeException (e);
      }
      catch (InstantiationException e)
      {
         throw new NdRomConfigRuntimeException (e);
      }
      catch (IntrospectionException e)
      {
         throw new NdRomConfigRuntimeException (e);
      }
      catch (ClassNotFoundException e)
      {
         throw new NdRomConfigRuntimeException (e);
      }

      return dobj;
   }

   public boolean useInConfig (String propertyName)
   {
      // Every property name is accepted, whatever its value.
      return true;
   }
}
