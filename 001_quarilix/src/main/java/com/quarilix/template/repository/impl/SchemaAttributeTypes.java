package com.quarilix.template.repository.impl;

import com.quarilix.template.repository.NdRomSchemaAttributeValueConverter;
import com.quarilix.template.repository.NdRomSchemaConstants;

/**
 * This class provides type codes based on values specified in the schema.
 *  
 */
public class SchemaAttributeTypes implements NdRomSchemaConstants, ModelTypeConstants
{
	/**
	 * Shared by all callers, so the last converter set applies everywhere.
	 */
	private static NdRomSchemaAttributeValueConverter attributeConverter;

	/**
	 * Must be called before any getter below. Until then the converter is null and each getter
	 * throws a NullPointerException.
	 */
	static void setAttributeConverter (NdRomSchemaAttributeValueConverter converter)
	{
		attributeConverter = converter;
	}

	/**
	 * Returns the attribute type code prescribed by the schema that
	 * corresponds to the provided string.
	 */
	public static int getTypeCode (String typeString)
	{
		return attributeConverter.getType (typeString);
	}

	/**
	 * Returns the attribute subtype code prescribed by the schema that
	 * corresponds to the provided string.
	 */
	public static int getSubTypeCode (String subTypeString)
	{
		return attributeConverter.getSubType (subTypeString);
	}

	/**
	 * Returns the attribute content type code prescribed by the schema that
	 * corresponds to the provided string.
	 */
	public static int getContentTypeCode (String contentTypeString)
	{
		return attributeConverter.getContentType (contentTypeString);
	}

	/**
	 * Returns the attribute target code prescribed by the schema that
	 * corresponds to the provided string.
	 */
	public static int getTargetCode (String targetString)
	{
		return attributeConverter.getTarget (targetString);
	}

	/**
	 * Returns the attribute type name prescribed by the schema that
	 * corresponds to the provided int.
	 */
	public static String getTypeName (int type)
	{
		return attributeConverter.getTypeString (type);
	}

	/**
	 * Returns the attribute subtype name prescribed by the schema that
	 * corresponds to the provided int.
	 */
	public static String getSubTypeName (int subtype)
	{
		return attributeConverter.getSubTypeString (subtype);
	}

	/**
	 * Returns the attribute content type name prescribed by the schema that
	 * corresponds to the provided int.
	 */
	public static String getContentTypeName (int contentType)
	{
		return attributeConverter.getContentTypeString (contentType);
	}

	/**
	 * Returns the attribute target name prescribed by the schema that
	 * corresponds to the provided int.
	 */
	public static String getTargetName (int target)
	{
		return attributeConverter.getTargetString (target);
	}
}
