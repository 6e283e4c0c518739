/*
 * Static pass-through helpers. They resolve a schema category name to its numeric type and subtype
 * through the provider utility, and turn a numeric type back into its name through the schema
 * attribute types table.
 */
package com.quarilix.template.repository.util;

import com.quarilix.template.repository.impl.SchemaAttributeTypes;
import com.quarilix.template.repository.provider.NdPromProviderUtil;

public class NdRomSchemaConstantsUtil
{
    public static int getTypeForCategory(String categoryName)
    {
        return NdPromProviderUtil.getTypeForCategory(categoryName);
    }

    public static int getSubTypeForCategory(String categoryName)
    {
        return NdPromProviderUtil.getSubTypeForCategory(categoryName);
    }

    public static String getTypeString(int type)
    {
        return SchemaAttributeTypes.getTypeName(type);
    }
}
