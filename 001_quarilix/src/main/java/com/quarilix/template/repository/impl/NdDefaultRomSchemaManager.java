/*
 * Builds in-memory lookup tables from a configuration loaded once in the constructor, then answers
 * lookups against them. Loading turns each config's string codes into ints through the
 * configuration's attribute value converter. That converter is also handed to
 * SchemaAttributeTypes, and the resolved element codes are copied into item factories of the
 * abstract base type. Schema elements are keyed by their four codes, entity configs by family and
 * by type and subtype, and provider configs by type and by provider name. An item is looked up by
 * reading its four codes, after any proxy is unwrapped.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemFactory;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.NdRomSchemaAttributeValueConverter;
import com.quarilix.template.repository.NdRomSchemaElement;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.config.NdRomSchemaManagerConfig;
import com.quarilix.template.repository.deploy.proxy.NdBasePromItemProxy;
import com.quarilix.template.repository.objects.NdPromEntityConfig;

/**
 * <p>
 * Class implementing a default ROM schema manager.
 * </p>
 */
public class NdDefaultRomSchemaManager
    implements NdRomSchemaManager
	{
    private NdRomSchemaAttributeValueConverter converter;
    private java.util.Hashtable schemaElements = new java.util.Hashtable ( );
    private java.util.Hashtable entityConfigsByFamily = new java.util.Hashtable ( );
    private java.util.Hashtable entityConfigsByKey = new java.util.Hashtable ( );
    private java.util.Hashtable providerConfigsByType = new java.util.Hashtable ( );
    private java.util.Hashtable providerConfigsByName = new java.util.Hashtable ( );

	/**
	 * The config parameter is not used; the settings come from the loader's XML resource, found
	 * through the connection's class loading context.
	 */
	public NdDefaultRomSchemaManager	( NdRomSchemaManagerConfig romSchemaManagerConfig, com.quarilix.template.repository.NdRomConnectionContext connectionContext )
		{
		initializeFromConfig ( connectionContext.getRepositoryConnection ( ).getClassLoadingContext ( ) );
		}

	private void initializeFromConfig	( com.quarilix.util.NdClassLoadingContext classLoadingContext )
		{
		NdDefaultRomSchemaManagerConfigLoader configLoader = NdDefaultRomSchemaManagerConfigLoader.getDefaultRomSchemaManagerConfigLoader ( classLoadingContext );
		NdDefaultRomSchemaManagerConfig config = configLoader.loadConfig ( );

		converter = config.getRomSchemaAttributeValueConverter ( );
		// Passed to SchemaAttributeTypes through a static call, not stored only in this instance.
		SchemaAttributeTypes.setAttributeConverter ( converter );

		NdDefaultRomSchemaElement[] romSchemaElements = config.getDefaultRomSchemaElement ( );

		for ( int i = 0; i < romSchemaElements.length; i++ )
			{
			NdDefaultRomSchemaElement romSchemaElement = romSchemaElements[i];
			NdDefaultRomSchemaElementInfo romSchemaElementInfo = romSchemaElement.getDefaultRomSchemaElementInfo ( );
			// Must run before the getters below, which would otherwise return 0 for every code.
			romSchemaElementInfo.resolveValues ( converter );

			int type = romSchemaElementInfo.getType ( );
			int subType = romSchemaElementInfo.getSubType ( );
			int contentType = romSchemaElementInfo.getContentType ( );
			int target = romSchemaElementInfo.getTarget ( );
			NdPromItemFactory promItemFactory = romSchemaElement.getItemFactory ( );

			// Only factories extending AbstractPromItemFactory receive the codes: type goes to
			// setFirstIndex and target to setLastLevel.
			if ( promItemFactory instanceof AbstractPromItemFactory )
				{
				((AbstractPromItemFactory) promItemFactory).setFirstIndex ( type );
				((AbstractPromItemFactory) promItemFactory).setSubType ( subType );
				((AbstractPromItemFactory) promItemFactory).setContentType ( contentType );
				((AbstractPromItemFactory) promItemFactory).setLastLevel ( target );
				}

			SchemaElementKey schemaElementKey = new SchemaElementKey ( type, subType, contentType, target );
			// Elements with identical codes produce equal keys, so a later element in the array
			// replaces an earlier one.
			schemaElements.put ( schemaElementKey, romSchemaElement );
			}

		NdPromEntityConfig[] entityConfigs = config.getPromEntityConfig ( );

		for ( int i = 0; i < entityConfigs.length; i++ )
			{
			NdPromEntityConfig entityConfig = entityConfigs[i];
			// Resolves the config's int codes first, so the type and subtype used in the key are
			// the resolved values.
			entityConfig.initializeIntValue ( converter );
			// Hashtable rejects null keys, so each entity config needs a family. A duplicate
			// family or type and subtype pair keeps the last config read.
			entityConfigsByFamily.put ( entityConfig.getFamily ( ), entityConfig );
			EntityKey entityKey = new EntityKey ( entityConfig.getType ( ), entityConfig.getSubType ( ) );
			entityConfigsByKey.put ( entityKey, entityConfig );
			}

		NdPromProviderConfig[] providerConfigs = config.getPromProviderConfig ( );

		for ( int i = 0; i < providerConfigs.length; i++ )
			{
			NdPromProviderConfig providerConfig = providerConfigs[i];
			providerConfig.resolveTypeCodes ( converter );
			// Boxed so the int type can serve as a Hashtable key; lookupProviderConfig(int) boxes
			// its argument the same way. A duplicate type or name keeps the last provider, and a
			// null provider name is rejected by Hashtable.
			providerConfigsByType.put ( new Integer ( providerConfig.getType ( ) ), providerConfig );
			providerConfigsByName.put ( providerConfig.getProviderName ( ), providerConfig );
			}
		}

	public NdRomSchemaElement[] getSchemaElements ( )
		{
		// Despite its name, keys enumerates the stored elements. Their order follows Hashtable
		// enumeration, not the order in the configuration.
		NdRomSchemaElement[] configArray = new NdRomSchemaElement[schemaElements.size ( )];
		java.util.Enumeration keys = schemaElements.elements ( );
		int index = 0;

		while ( keys.hasMoreElements ( ) )
			{
			configArray[index] = (NdRomSchemaElement) keys.nextElement ( );
			index++;
			}

		return ( configArray );
		}

	public NdRomSchemaElement lookupSchemaElement ( NdRomItem item )
		{
		// A proxy is replaced by its target so that the codes come from the real item.
		if ( item instanceof NdBasePromItemProxy )
			{
			item = (NdPromItem) ((NdBasePromItemProxy) item).getProxyTarget ();
			}

		// Mutable items supply their named codes. Any other item must be a PromItemBase, whose
		// keys one to four are read in the order type, subType, contentType, target; otherwise the
		// cast fails.
		return (lookupSchemaElement ( (item instanceof RomMutableItemImpl)
						? ((RomMutableItemImpl) item).getType ( )
						: ((PromItemBase) item).getKeyOne ( ),
					(item instanceof RomMutableItemImpl)
						? ((RomMutableItemImpl) item).getSubType ( )
						: ((PromItemBase) item).getKeyTwo ( ),
					(item instanceof RomMutableItemImpl)
						? ((RomMutableItemImpl) item).getContentType ( )
						: ((PromItemBase) item).getKeyThree ( ),
					(item instanceof RomMutableItemImpl)
						? ((RomMutableItemImpl) item).getTarget ( )
						: ((PromItemBase) item).getKeyFour ( ) ));
		}

	public NdRomSchemaElement lookupSchemaElement ( int type, int subType, int contentType, int target )
		{
		SchemaElementKey schemaElementKey = new SchemaElementKey ( type, subType, contentType, target );

		// Returns null when no element was configured for that exact combination of codes.
		return ( (NdRomSchemaElement) (schemaElements.get ( schemaElementKey )) );
		}

	public NdRomSchemaAttributeValueConverter getSchemaAttributeValueConverter	( )
		{
		return ( converter );
		}

    public NdPromEntityConfig lookupEntityConfig ( int type, int subType )
    	{
    	return ( (NdPromEntityConfig) entityConfigsByKey.get ( new EntityKey ( type, subType ) ) );
    	}

    public NdPromEntityConfig lookupEntityConfig ( String family )
    	{
    	return ( (NdPromEntityConfig) entityConfigsByFamily.get ( family ) );
    	}

    public NdPromProviderConfig lookupProviderConfig ( int factoryId )
    	{
    	return ( (NdPromProviderConfig) providerConfigsByType.get ( new Integer ( factoryId ) ) );
    	}

    public NdPromProviderConfig lookupProviderConfig ( String connectionName )
    	{
    	// A null name returns null directly, because Hashtable.get does not accept a null key.
    	NdPromProviderConfig result = connectionName == null ? null : (NdPromProviderConfig) providerConfigsByName.get ( connectionName );
    	return ( result );
    	}

	private static class SchemaElementKey
		{
		private int type;
		private int subType;
		private int contentType;
		private int target;

		SchemaElementKey ( int type, int subType, int contentType, int target )
			{
			this.type = type;
			this.subType = subType;
			this.contentType = contentType;
			this.target = target;
			}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#hashCode()
		 */
		public int hashCode ( )
			{
			// Example: contentType 2, type 3, subType 4, target 5 gives 2*1024+3+4+5 = 2060. Keys
			// that differ only by swapping type, subType and target get the same hash, and equals
			// keeps them apart.
			return (contentType * 1024 + type + subType + target);
			}

		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		public boolean equals ( Object o )
			{
			// An argument of another class fails the cast and yields false.
			try
				{
				SchemaElementKey p = (SchemaElementKey) o;

				return (type == p.type && subType == p.subType && contentType == p.contentType && target == p.target);
				}
			catch ( ClassCastException p )
				{
				return (false);
				}
			}
		}

	private static class EntityKey
		{
		private int type;
		private int subType;

		EntityKey ( int type, int subType )
			{
			this.type = type;
			this.subType = subType;
			}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#hashCode()
		 */
		public int hashCode ( )
			{
			// Example: type 3, subType 4 gives 7, the same as type 4, subType 3; equals tells them
			// apart.
			return (type + subType);
			}

		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		public boolean equals ( Object o )
			{
			try
				{
				EntityKey p = (EntityKey) o;

				return (type == p.type && subType == p.subType);
				}
			catch ( ClassCastException p )
				{
				return (false);
				}
			}
		}
	}
