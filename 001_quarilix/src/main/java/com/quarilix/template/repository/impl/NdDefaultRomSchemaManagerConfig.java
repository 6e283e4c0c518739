/*
 * Configuration bean, filled by the loader from its XML model, that carries the attribute value
 * converter and three arrays: schema elements, entity configs and provider configs. The schema
 * manager walks all three arrays in order at startup, after resolving each entry's codes with the
 * converter. Each array has a getter and setter for the whole array, plus an indexed pair that
 * reads or writes one slot.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.dynobj.xml.NdXmlConfiguration;

/**
 * <p>Bean com.quarilix.template.repository.impl.NdDefaultRomSchemaManagerConfig loaded by NdDefaultRomSchemaManagerConfig BeanFactory
 */
public class NdDefaultRomSchemaManagerConfig
    extends NdXmlConfiguration
    {
    /**
     * Converter that turns the string codes of every element, entity and provider config into ints
     * during the schema manager's startup.
     */
    private com.quarilix.template.repository.NdRomSchemaAttributeValueConverter romSchemaAttributeValueConverter;
    private NdDefaultRomSchemaElement[] defaultRomSchemaElements;
    private com.quarilix.template.repository.objects.NdPromEntityConfig[] promEntityConfigs;
    private NdPromProviderConfig[]  promProviderConfigs;

	public com.quarilix.template.repository.NdRomSchemaAttributeValueConverter getRomSchemaAttributeValueConverter ()
		{
		return ( romSchemaAttributeValueConverter );
		}

    public void setRomSchemaAttributeValueConverter ( com.quarilix.template.repository.NdRomSchemaAttributeValueConverter romSchemaAttributeValueConverter )
    	{
		this.romSchemaAttributeValueConverter = romSchemaAttributeValueConverter;
    	}

    /**
     * The schema manager iterates this array without a null check, so a loaded configuration must
     * provide it, even if it is empty; the same holds for the other two arrays.
     */
    public NdDefaultRomSchemaElement[] getDefaultRomSchemaElement ()
    	{
		return ( defaultRomSchemaElements );
    	}

    public void setDefaultRomSchemaElement ( NdDefaultRomSchemaElement[] defaultRomSchemaElements )
    	{
		this.defaultRomSchemaElements = defaultRomSchemaElements;
    	}

    public NdDefaultRomSchemaElement getDefaultRomSchemaElement ( int index )
    	{
		// Indexed access goes straight to the array, so the array must already be set and the
		// index must be within its length, or the usual array exceptions are thrown.
		return ( defaultRomSchemaElements[index] );
    	}

    public void setDefaultRomSchemaElement ( int index, NdDefaultRomSchemaElement defaultRomSchemaElement )
    	{
		// Writes into the existing array in place and never grows it, so the whole array must be
		// set first.
		defaultRomSchemaElements[index] = defaultRomSchemaElement;
    	}

    public com.quarilix.template.repository.objects.NdPromEntityConfig[] getPromEntityConfig ()
    	{
		return ( promEntityConfigs );
    	}

    public void setPromEntityConfig ( com.quarilix.template.repository.objects.NdPromEntityConfig[] promEntityConfigs )
    	{
		this.promEntityConfigs = promEntityConfigs;
    	}

    public com.quarilix.template.repository.objects.NdPromEntityConfig getPromEntityConfig ( int index )
    	{
		return ( promEntityConfigs[index] );
    	}

    public void setPromEntityConfig ( int index, com.quarilix.template.repository.objects.NdPromEntityConfig promEntityConfig )
    	{
		// Like the other indexed setters, this replaces one slot in the shared array, so the
		// change is seen by anyone holding that array.
		promEntityConfigs[index] = promEntityConfig;
    	}

    public NdPromProviderConfig[] getPromProviderConfig ()
    	{
        return ( promProviderConfigs );
    	}

    public void setPromProviderConfig ( NdPromProviderConfig[] promProviderConfig )
    	{
		promProviderConfigs = promProviderConfig;
    	}

    public NdPromProviderConfig getPromProviderConfig ( int index )
    	{
		// Same rules as the other indexed getters: the array must be set and the index in range.
		return ( promProviderConfigs[index] );
    	}

    public void setPromProviderConfig ( int index, NdPromProviderConfig promProviderConfig )
    	{
		promProviderConfigs[index] = promProviderConfig;
    	}
    }
