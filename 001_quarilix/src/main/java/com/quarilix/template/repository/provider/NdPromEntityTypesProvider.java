package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.provider.NdDesignProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.repository.NdRomSchemaConstants;

/**
 * Supplies design providers with a list of entity types from which the user
 *    can choose.
 */
public class NdPromEntityTypesProvider extends NdDefaultConstrainedListProvider
  implements NdDesignProvider, NdRomSchemaConstants
{

  /** The list of allowable type names.
   */
  private static final String[] typeNames =
    NdPromProviderUtil.getTypeNames();


  /**
   * Retrieve the entity types.
   */
  public String[] getAllowedInstantiationValues(NdProviderContext context)
    throws NdTemplateException
  {
    // Returns the shared static array itself, so a caller that writes into it changes the list for
    // every instance.
    return typeNames;
  }


  /**
   * Retrieve a list of the allowed entity types.
   */
  public Object[] getAllowedDisplayValues(NdProviderContext context)
    throws NdTemplateException
  {
    //  Pass display names to the user.
    String[] displayValues = new String[typeNames.length];
    int i;
    // Built in the same order as typeNames, so index i of both arrays refers to the same type.
    for (i = 0; i < displayValues.length; i++)
    {
      displayValues[i] = NdPromProviderUtil.getCategoryDisplayName(typeNames[i]);
    }
    return displayValues;
  }


  /**
   * Retrieve the type name from the specified display name.
   */
  public String convertFromDisplayValue(NdProviderContext context, Object displayValue)
    throws NdTemplateException
  {
    // Reverse lookup by linear scan. The first type whose display name matches wins, so duplicate
    // display names resolve to the earlier type.
    int i;
    for (i = 0; i < typeNames.length; i++)
    {
      String typeName = typeNames[i];
      String displayName =
        NdPromProviderUtil.getCategoryDisplayName(typeName);
      // Types without a display name are skipped. A value that matches nothing yields the empty
      // string, not an exception.
      if ((displayName != null) && (displayName.equals(displayValue)))
      {
        return typeName;
      }
    }
    //  No matching type name.
    return "";
  }


  /**
   * Retrieve the display name for the specified type name.
   */
  public Object convertToDisplayValue(NdProviderContext context, String instantiationValue)
    throws NdTemplateException
  {
    //  Pass display names to the user.
    return NdPromProviderUtil.getCategoryDisplayName(instantiationValue);
  }

  /**
   * Text that indicates the provider type.
   */
  public String getProviderType(NdProviderContext context)
    throws NdTemplateException
  {
    // Fixed text, not looked up through NdStrings like the display name and description.
    return "Entity Types provider";
  }

  /**
   * Retrieve the entity types provider display name.
   */
  public String getDisplayName(NdProviderContext context)
    throws NdTemplateException
  {
    return NdStrings.getString("EntityTypesProviderDisplayName");
  }

  /**
   * Retrieve the provider description.
   */
  public String getDescription(NdProviderContext context) throws NdTemplateException
  {
    return NdStrings.getString("EntityTypesProviderDescription");
  }

  /**
   * Retrieve the provider display key.
   */
  public String getDisplayKey(NdProviderContext context) throws NdTemplateException
  {
    return "EntityTypesProvider";
  }


  /**
   * Retrieve a list of provider arg descriptors.
   */
  public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext context)
    throws NdTemplateException
  {
    // No arguments: the offered list does not depend on any provider argument.
    return new NdDesignProviderArg[0];
  }
}
