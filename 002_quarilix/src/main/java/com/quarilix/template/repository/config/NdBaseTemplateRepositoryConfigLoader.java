/*
 * Builds repository configuration objects from XML through one shared, lazily created loader. load
 * parses the XML into a dynamic-object model and passes it to loadFromModel. loadFromModel takes
 * the first object whose class name ends in "BaseTemplateRepositoryConfig", sets the loader's
 * unused-values flag from that object's AllowUnusedValues property, and instantiates it with
 * create. Every failure on this path surfaces as NdTemplateRepositoryConfigException.
 */
package com.quarilix.template.repository.config;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdDynObjModelXMLException;
import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;

/**
 * Nd object model config loader, which can be used to load settings for model objects from
 * XML.
 * 
 */
public class NdBaseTemplateRepositoryConfigLoader extends NdDynObjConfigLoader
{
     /**
     * Creates a new config loader using default class search prefixes.
     */
     protected NdBaseTemplateRepositoryConfigLoader() {
          // The unused-values flag set next is only a starting value, because each load that finds
          // a config object overwrites it.
          setClassSearchPrefixes( PREFIXES );
          setAllowUnusedValues( true );  /* Allow unused attributes */
     }

     /**
     * Returns the default base template repository config loader.
     *
     * @return The default base config loader
     */
     public static NdBaseTemplateRepositoryConfigLoader getDefaultBaseTemplateRepositoryConfigLoader() {
          // The lock is this loader's Class object, which is looked up once and cached. All
          // callers therefore share one monitor while the single instance is checked and created.
          synchronized ( baseTemplateRepositoryConfigLoaderClass != null ? baseTemplateRepositoryConfigLoaderClass :
                         ( baseTemplateRepositoryConfigLoaderClass = classForName( "com.quarilix.template.repository.config.NdBaseTemplateRepositoryConfigLoader" ) ) ) {
               if ( instance == null )
                  instance = new NdBaseTemplateRepositoryConfigLoader();
          }
          return instance;
     }

     /**
     * Loads an nd object manager config from the XML source represented by the specified 
     * XML fragment.
     *
     * @param xml The XML fragment that represents this object model
     *
     * @return The corresponding base config object
     *
     * @throws NdTemplateRepositoryConfigException When the XML fragment cannot be parsed
     */
     public synchronized NdBaseTemplateRepositoryConfig load( String xml )
          throws NdTemplateRepositoryConfigException
     {
          Object objects = null;
          // load is synchronized because loadFromModel changes the shared unused-values flag just
          // before create, so concurrent loads would race on that flag. A runtime exception from
          // parsing or building is wrapped below, including a ClassCastException from the cast.
          try {
               return loadFromModel( NdDynObjModelXMLFactory.getDefaultFactory().newDynObjectModelFromXML( xml ) );
          }
          catch( NdDynObjModelXMLException e ) {
               throw new NdTemplateRepositoryConfigException( e );
          }
          catch( RuntimeException e ) {
               throw new NdTemplateRepositoryConfigException( e );
          }
     }

     // Translates the config loading exceptions into repository config exceptions.
     private NdBaseTemplateRepositoryConfig loadFromModel( NdDynObjModel model )
          throws NdTemplateRepositoryConfigException
     {
          NdBaseTemplateRepositoryConfig config = null;

          try {
               NdDynObjObject[] objects = model.getDynObjObjects();
               for ( int i = 0; i < objects.length; i++ ) {
                    // Only the first match is used; for example, class
                    // NdBaseTemplateRepositoryConfig matches the suffix.
                    if ( objects[i].getDynObjClass().getName().endsWith( "BaseTemplateRepositoryConfig" ) ) {
                         // The flag is false when the property is absent or when its value is
                         // neither a String nor a Boolean. A String goes through Boolean.valueOf,
                         // so "TRUE" gives true and "yes" gives false.
                         boolean bAllowUnused = false;
                         if ( objects[i].getDynObjClass().lookupProperty( "AllowUnusedValues" ) != null ) {
                              Object allowUnusedValues = getPropertyValue( objects[i], "AllowUnusedValues" );
                              if ( allowUnusedValues instanceof String )
                                   bAllowUnused = Boolean.valueOf( ( String )allowUnusedValues );
                              else if ( allowUnusedValues instanceof Boolean )
                                   bAllowUnused = ( ( Boolean ) allowUnusedValues ).booleanValue();
                         }
                         // This setting is loader-wide and stays in effect until the next load
                         // that finds a config object.
                         setAllowUnusedValues( bAllowUnused );
                         return ( NdBaseTemplateRepositoryConfig ) create( objects[i] );
                    }
               }
               // This is reached only when no object matches, including an empty model, so the
               // caller gets null rather than an exception.
               return config;
          }
          catch( InvocationTargetException e ) {
               throw new NdTemplateRepositoryConfigException( e );
          }
          catch( IllegalAccessException e ) {
               throw new NdTemplateRepositoryConfigException( e );
          }
          catch( InstantiationException e ) {
               throw new NdTemplateRepositoryConfigException( e );
          }
          catch( IntrospectionException e ) {
               throw new NdTemplateRepositoryConfigException( e );
          }
          catch( ClassNotFoundException e ) {
               throw new NdTemplateRepositoryConfigException( e );
          }
     }

     private static NdBaseTemplateRepositoryConfigLoader instance = null;

     /**
      * These are package prefixes, each ending in "Nd"; the constructor installs them as class
      * search prefixes.
      */
     private static final String PREFIXES[] = { "com.quarilix.repository.config.Nd",
                                                "com.quarilix.repository.file.Nd",
                                                "com.quarilix.template.repository.config.Nd",
                                                "com.quarilix.template.repository.manager.Nd",
                                                "com.quarilix.template.repository.query.Nd",
                                                "com.quarilix.template.repository.query.filter.Nd",
                                                "com.quarilix.template.repository.query.java.Nd",
                                                "com.quarilix.template.repository.filter.Nd",
                                                "com.quarilix.template.repository.action.Nd",
                                                "com.quarilix.template.repository.schema.Nd",
                                                "com.quarilix.template.repository.version.Nd" };

     /**
      * Turns ClassNotFoundException into NoClassDefFoundError, so the lookup can sit inside the
      * synchronized expression without a try block.
      */
     static Class classForName( String name ) {
          try {
               return Class.forName( name );
          }
          catch( java.lang.ClassNotFoundException e ) {
               throw new NoClassDefFoundError( e.getMessage() );
          }
     }

     static Class baseTemplateRepositoryConfigLoaderClass;
}
