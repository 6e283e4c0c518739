/*
 * Configuration bean, filled from the schema manager's XML, that pairs one schema element info
 * with an item factory. The schema manager reads the info to resolve its codes and build the
 * element's lookup key, and passes those codes to the factory.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.dynobj.xml.NdXmlConfiguration;

/**
 * <p>Bean com.quarilix.template.repository.impl.NdDefaultRomSchemaElement loaded by NdDefaultRomSchemaManagerConfig BeanFactory
 */
public class NdDefaultRomSchemaElement
    extends NdXmlConfiguration
    implements com.quarilix.template.repository.NdRomSchemaElement
    {
    private com.quarilix.template.repository.impl.NdDefaultRomSchemaElementInfo defaultRomSchemaElementInfo;
    private com.quarilix.template.repository.NdPromItemFactory itemFactory;

	public com.quarilix.template.repository.NdRomSchemaElementInfo getSchemaElementInfo ()
		{
		return ( defaultRomSchemaElementInfo );
		}

	public com.quarilix.template.repository.NdPromItemFactory getItemFactory ()
		{
		return ( itemFactory );
		}

	public void setPromItemFactory ( com.quarilix.template.repository.NdPromItemFactory factory )
		{
		itemFactory = factory;
		}

    /**
     * Package-private and typed as the concrete info class, because the schema manager needs the
     * package-private resolveValues method, which the public interface getter cannot reach.
     */
    com.quarilix.template.repository.impl.NdDefaultRomSchemaElementInfo getDefaultRomSchemaElementInfo ()
    	{
		return ( defaultRomSchemaElementInfo );
    	}

    public void setDefaultRomSchemaElementInfo ( com.quarilix.template.repository.impl.NdDefaultRomSchemaElementInfo defaultRomSchemaElementInfo )
    	{
		this.defaultRomSchemaElementInfo = defaultRomSchemaElementInfo;
    	}
    }
