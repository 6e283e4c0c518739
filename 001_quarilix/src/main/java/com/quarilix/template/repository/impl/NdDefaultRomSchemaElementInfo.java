/*
 * Holds a schema element's four codes in two forms. The strings are set from the configuration,
 * and the ints are derived from them by resolveValues through the given converter. Each int getter
 * returns 0 until resolveValues has run.
 */
package com.quarilix.template.repository.impl;

/**
 * <p>Bean com.quarilix.template.repository.impl.NdDefaultRomSchemaElementInfo loaded by NdDefaultRomSchemaManagerConfig BeanFactory
 */
public class NdDefaultRomSchemaElementInfo
    implements com.quarilix.template.repository.NdRomSchemaElementInfo
    {
    private String typeString;
    private String subTypeString;
    private String contentTypeString;
    private String targetString;
    private int 	  target;
    private int 	  type;
    private int 	  subType;
    private int 	  contentType;

    public void setTypeString ( String value )
    	{
    	this.typeString = value;
    	}

    public void setSubTypeString ( String value )
    	{
    	this.subTypeString = value;
    	}

    public void setContentTypeString ( String value )
    	{
    	this.contentTypeString = value;
    	}

    public void setTargetString ( String value )
    	{
    	this.targetString = value;
    	}

    /**
     * Each string goes to its own converter method. Strings that were never set are still null and
     * are passed to the converter as they are.
     */
    void resolveValues ( com.quarilix.template.repository.NdRomSchemaAttributeValueConverter valueConverter )
    	{
    	type				= valueConverter.getType ( typeString );
    	subType				= valueConverter.getSubType ( subTypeString );
    	contentType			= valueConverter.getContentType ( contentTypeString );
    	target				= valueConverter.getTarget ( targetString );
    	}

    public int getTarget ( )
    	{
    	return ( target );
    	}

    public int getType ( )
    	{
    	return ( type );
    	}

    public int getSubType ( )
    	{
    	return ( subType );
    	}

    public int getContentType ( )
    	{
    	return ( contentType );
    	}
    }
