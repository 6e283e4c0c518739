/*
 * Builds the schema manager configuration by reading the NdDefaultRomSchemaManagerConfig.xml
 * resource, parsing it into a dynamic object model and creating its first object as a
 * NdDefaultRomSchemaManagerConfig. The constructor hands three static tables to the base loader:
 * package prefixes, a table mapping tags to class names, and a set of classes marked as having no
 * compat read-resource method. The static factory methods create a new loader on each call, with
 * an optional class loading context, and loadConfig turns every checked failure into
 * NdRomRuntimeException.
 */
package com.quarilix.template.repository.impl;

import java.beans.IntrospectionException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

/**
 * <p> NdDefaultRomSchemaManagerConfig BeanFactory
 */
public class NdDefaultRomSchemaManagerConfigLoader
    extends com.quarilix.dynobj.NdDynObjConfigLoader
    {
    // Config File Name *****************************************************************************

    private static final String   CONFIG_RESOURCE_NAME		= "NdDefaultRomSchemaManagerConfig.xml";

    // Class Initialization *************************************************************************

    private static final String[] CLASS_SEARCH_PREFIXES
    	= new String[] { "com.quarilix.template.repository.impl.Nd",
    					 "com.quarilix.template.repository.objects.Nd"
    	 };

    /**
     * Final, and assigned exactly once in the static block below from the class and tag pairs.
     */
    private static final java.util.Hashtable TAG_TO_CLASS_NAME_TABLE;

    static
	    {
	    // Each row pairs a fully qualified class name with its tag name, class first, in the form
	    // createTagToClassNameTable receives.
	    String[][] tagToClassNameRE =
	        {
			{ "com.quarilix.template.repository.impl.NdDefaultRomSchemaElementInfo",            		"DefaultRomSchemaElementInfo"		},
	        { "com.quarilix.template.repository.objects.NdPromInstanceItemFactory", 					"PromInstanceItemFactory"	 		},
	        { "com.quarilix.template.repository.objects.NdPromTemplateItemFactory", 					"PromTemplateItemFactory"	 		},
	        { "com.quarilix.template.repository.impl.NdPromProviderConfig",             	    		"PromProviderConfig"				},
	        { "com.quarilix.template.repository.impl.NdDefaultRomSchemaManagerConfig",            		"DefaultRomSchemaManagerConfig"		},
	        { "com.quarilix.template.repository.impl.NdDefaultRomSchemaElement",              			"DefaultRomSchemaElement"	 		},
	        { "com.quarilix.template.repository.objects.NdPromEntityConfig",             				"PromEntityConfig"	        		},
	        { "com.quarilix.template.repository.objects.NdPromEntityContentFactory",             		"PromEntityContentFactory"	        },
	        { "com.quarilix.template.repository.objects.NdPromProviderItemFactory",             		"PromProviderItemFactory"			}
	        };

        TAG_TO_CLASS_NAME_TABLE = createTagToClassNameTable ( tagToClassNameRE );
	    }

	/**
	 * Lists names beyond those in the tag table, including classes from the dynobj package.
	 */
	private static final String[] NO_COMPAT_READ_RESOURCE_CLASS_NAMES =
	    {
		"com.quarilix.template.repository.impl.NdDefaultRomSchemaElementInfo",            	    	"com.quarilix.template.repository.objects.NdPromInstanceItemFactory",	    		"com.quarilix.template.repository.objects.NdPromTemplateItemFactory", 
		"com.quarilix.dynobj.NdClasspathConfig",                      					"com.quarilix.template.repository.NdPromItemFactory",
		"com.quarilix.dynobj.NdReferencedAssemblyConfig",                      			"com.quarilix.dynobj.NdAssemblyConfig",
		"com.quarilix.template.repository.objects.NdPromProviderItemFactory",              "com.quarilix.template.repository.NdRomSchemaElementInfo"
		};

    /**
     * Static initializers run in textual order, so this must stay below the array it reads; placed
     * above it, the array would still be null.
     */
    private static final java.util.Hashtable NO_COMPAT_READ_RESOURCE_CLASSES
        = createClassHasNoCompatReadResourceMethodTable ( NO_COMPAT_READ_RESOURCE_CLASS_NAMES );

    // Static Methods *******************************************************************************

    public static NdDefaultRomSchemaManagerConfigLoader getDefaultRomSchemaManagerConfigLoader ()
        {
        // Passes a null context through to the base loader.
        return ( getDefaultRomSchemaManagerConfigLoader ( null ) );
        }

    public static NdDefaultRomSchemaManagerConfigLoader getDefaultRomSchemaManagerConfigLoader ( com.quarilix.util.NdClassLoadingContext classLoadingContext )
        {
        // Nothing is cached: each call returns a new loader.
        return ( new NdDefaultRomSchemaManagerConfigLoader ( classLoadingContext ) );
        }

    // Class Constructors ***************************************************************************

    NdDefaultRomSchemaManagerConfigLoader ()
        {
        this ( null );
        }

    NdDefaultRomSchemaManagerConfigLoader ( com.quarilix.util.NdClassLoadingContext classLoadingContext )
        {
        super ( classLoadingContext );
		// Every instance installs the same shared static tables.
		setClassSearchPrefixes ( CLASS_SEARCH_PREFIXES, TAG_TO_CLASS_NAME_TABLE, NO_COMPAT_READ_RESOURCE_CLASSES );
        }

    // Instance Methods *****************************************************************************

    NdDefaultRomSchemaManagerConfig loadConfig ( )
    	{
    	try
    		{
            // The resource is looked up relative to this loader's class.
            InputStream configInputStream	= com.quarilix.util.NdIOUtil.getResourceAsStream ( this.getClass ( ), CONFIG_RESOURCE_NAME, null, false );
    	    // Only the first top-level object of the parsed model is created, and it must be a
    	    // NdDefaultRomSchemaManagerConfig or the cast throws.
    	    return ( (NdDefaultRomSchemaManagerConfig) create ( com.quarilix.dynobj.xml.NdDynObjModelXMLFactory.getDefaultFactory ( ).newDynObjectModelFromXML ( configInputStream ).getDynObjObjects ( )[0] ) );
    		}
    	catch ( com.quarilix.dynobj.xml.NdDynObjModelXMLException e )
    		{
    		// Each checked failure from parsing or reflective creation is wrapped in an unchecked
    		// exception, so callers such as the schema manager's constructor need no throws
    		// clause.
    		throw new com.quarilix.template.repository.NdRomRuntimeException ( e );
    		}
    	catch ( InvocationTargetException e )
    		{
    		throw new com.quarilix.template.repository.NdRomRuntimeException ( e );
    		}
    	catch ( IllegalAccessException e )
    		{
    		throw new com.quarilix.template.repository.NdRomRuntimeException ( e );
    		}
    	catch ( InstantiationException e )
    		{
    		throw new com.quarilix.template.repository.NdRomRuntimeException ( e );
    		}
    	catch ( IntrospectionException e )
    		{
    		throw new com.quarilix.template.repository.NdRomRuntimeException ( e );
    		}
    	catch ( ClassNotFoundException e )
    		{
    		throw new com.quarilix.template.repository.NdRomRuntimeException ( e );
    		}
    	}
    }
