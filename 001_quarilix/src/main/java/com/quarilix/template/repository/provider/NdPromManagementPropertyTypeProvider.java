package com.quarilix.template.repository.provider;

import com.quarilix.engines.rules.BuiltinTypeNames;
import com.quarilix.objects.java.NdDate;
import com.quarilix.objects.java.NdDuration;
import com.quarilix.objects.java.NdMoneyAmount;
import com.quarilix.objects.java.NdTime;
import com.quarilix.objects.java.NdTimestamp;
import com.quarilix.template.engine.NdAbstractParameter;
import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateLogicalValueProvider;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.provider.NdDesignProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderSelectableArg;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.properties.NdManagementPropertyDescriptor;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This provider returns the type of the management property
 * specified of a particular category.
 */
public class NdPromManagementPropertyTypeProvider extends NdDefaultTemplateValueProvider
    implements NdTemplateLogicalValueProvider, NdDesignProvider, NdProviderArgInfo, NdRomSchemaConstants
{

  /**
   * Maps a template's exact value class to a builtin type name. The lookup uses the Class key as
   * is, so subclasses of these classes do not match.
   */
  private static final Hashtable classToTypeName = new Hashtable();

  static {
    classToTypeName.put( Boolean.class, BuiltinTypeNames.BOOLEAN );
    classToTypeName.put( NdDate.class, BuiltinTypeNames.DATE );
    classToTypeName.put( Long.class, BuiltinTypeNames.LONG );
    classToTypeName.put( NdMoneyAmount.class, BuiltinTypeNames.MONEY_AMOUNT );
    classToTypeName.put( Double.class, BuiltinTypeNames.DOUBLE );
    classToTypeName.put( String.class, BuiltinTypeNames.STRING );
    classToTypeName.put( NdTime.class, BuiltinTypeNames.TIME );
    classToTypeName.put( NdTimestamp.class, BuiltinTypeNames.TIMESTAMP );
    classToTypeName.put( NdDuration.class, BuiltinTypeNames.DURATION );
  }

  /**
   * Defaults to the template's IDE name. Only a valued template whose value class is in
   * classToTypeName gets a builtin type name instead.
   */
  private String getTypeName(NdTemplate aParam) throws NdTemplateException
  {
    String typeName = aParam.getIdeName();
    if( aParam.isValued() ) {
      Class cls = ((NdValuedTemplate)aParam).getProviderTypeInfo().getServiceClass();
      Object name = classToTypeName.get( cls );
      if( name != null )
        typeName = (String)name;
    }
    return typeName;
  }


  /**
   * Keyed by argument name and read only by getDescriptor. Both entries must match the names used
   * in setArgs and getArgumentDescriptors.
   */
  private static Hashtable argDescriptors = new Hashtable( 11, 1f );

  static
  {
    argDescriptors.put( "SRL type", new NdProviderArgDescriptor( NdProviderArgDescriptor.SINGLE_VALUE, false ) );
    argDescriptors.put( "Management Property Name", new NdProviderArgDescriptor( NdProviderArgDescriptor.SINGLE_VALUE, false ) );
  }

  /**
   * Stays null until a non-empty "Management Property Name" argument is set. It is compared
   * against descriptor paths.
   */
  private String propertyName;
  private Vector typeAssociations = new Vector();

  /**
   * Return the argument descriptor for the specified argument.
   *
   * @param        argName the name of the argument to get.
   * @return       the argument descriptor for the specified argument.
   * @exception    NdTemplateException     an error occurred.  
   */ 
  public NdProviderArgDescriptor getDescriptor( String argName )
      throws NdTemplateException
  {
    NdProviderArgDescriptor desc =
        (NdProviderArgDescriptor)argDescriptors.get( argName );
    if( desc == null )
    {
      throw new NdUnsupportedProviderArgException( NdStrings.formatWithTwo("InvalidArgumentName", argName, getClass().getName()));
    }
    return desc;
  }


  /**
   * Return the short type name of the provider
   *  (e.g. <code>"Global constant provider"</code>).
   *
   * @param        context     the method context
   * @return       the provider type name
   */
  public String getProviderType( NdProviderContext context )
  {
    return "Management property type provider";
  }


  /**
   * Clear any arguments or state previously set on this instance of the
   *  provider.
   *
   * @param        context     the method context
   * @exception    NdTemplateException     (may be thrown by other implementations of this method)
   */
  public void reset( NdProviderContext context )
      throws NdTemplateException
  {
    // Clears both fields so a later setArgs does not add to, or keep, the previous arguments.
    typeAssociations.removeAllElements();
    propertyName = null;
  }


  /**
   * Set the static arguments on the provider.
   *
   * @param        context     the method context
   * @param        args        the arguments passed to the provider
   * @exception    NdTemplateException     (may be thrown by other implementations of this method)
   */
  public void setArgs(  NdProviderContext context, final NdProviderStaticArg[] args )
      throws NdTemplateException
  {
    for (int iArg = 0; iArg < args.length; iArg++)
    {
      String argName = args[iArg].getName();
      String value = args[iArg].getValue();
      // Null and empty values are treated alike and leave the state unchanged for that argument.
      boolean noArgs = (value == null || value.length() == 0);

      if (argName.equals( "SRL type" ) )
      {
        if( ! noArgs )
        {
          NdPromProviderUtil.TypeAssociation assoc =
              NdPromProviderUtil.getMPCategoryAssociation( value );
          if( assoc != null )
            typeAssociations.addElement( assoc );
        }
      }
      else
      {
        // Arguments with any other name are ignored without error.
        if( argName.equals( "Management Property Name" ) )
        {
          if( ! noArgs )
            propertyName = value;
        }
      }
    }
    // Always include the Entry category
    NdPromProviderUtil.TypeAssociation assoc =
        NdPromProviderUtil.getTypeAssociation( "Entry" );
    // The contains check keeps Entry from being added twice when setArgs runs again without reset.
    // After setArgs the list always holds at least Entry.
    if( ! typeAssociations.contains( assoc ) )
      typeAssociations.addElement( assoc );

  }


  /**
   * Get the value for the provider.
   *
   * @param        context     the method context
   * @return       the value evaluated by the provider
   * @exception    NdTemplateException     (may be thrown by other implementations of this method)
   */
  public String getInstantiationValue( NdProviderContext context )
      throws NdTemplateException
  {
    // Returned unchanged when no descriptor path equals propertyName.
    String value = "";

    if (typeAssociations != null)
    {
       NdManagementPropertyDescriptor [] desc =
           NdPromProviderUtil.getValuedManagementPropertyDescriptorsForTypeAssoc(context, typeAssociations);
      // A null descriptor array is treated as empty.
      for( int i = 0 ; desc != null && i < desc.length ; ++i )
      {
          // The missing property name is reported only when at least one descriptor exists. With
          // none, the empty value is returned without any report.
          if (propertyName == null)
          {
              missingArgument( "Management Property Name", context);
          }
          // The loop does not stop at a match, so if several descriptors share the path, the last
          // one decides the type.
          if( desc[i].getPath().equals( propertyName ) )
          {
              NdAbstractParameter param = desc[i].getManagementPropertyValueParameter();
              // Lists, unvalued templates and a null parameter all give STRING. Only a single
              // valued template is mapped through getTypeName.
              if( param != null && ! param.isList()
                      && param.getTemplate().isValued() )
                  value = getTypeName(param.getTemplate());
              else
                  value = BuiltinTypeNames.STRING;
          }
      }
    }
    else
    {
      missingArgument("SRL type", context);
    }

    return value;
  }

    /**
     * Return the value for the provider as a display object.
     *
     * @param        context     the method context
     * @return       the evaluated value as a display object
     * @exception    NdTemplateException     (may be thrown by other implementations of this method)
     */
    public Object getDisplayValue ( NdProviderContext context )
            throws NdTemplateException
    {
        // toString is applied to whatever convertToDisplayValue returns, so the display value is
        // always a String.
        return convertToDisplayValue( context, getInstantiationValue( context ) ).toString();
    }


    /**
   * Get the display name for the provider
   *  (e.g. <code>"Global constant provider"</code>).
   *
   * @param        context     the parameter containing the method context
   * @return       the provider display name
   * @exception    NdTemplateException     an error occurred.  
   */
  public String getDisplayName( NdProviderContext context )
      throws NdTemplateException
  {
    return NdStrings.getString("ManagementPropertyTypeProviderDisplayName");
  }


  /**
   * Get the description for the provider.
   *  (e.g. <code>"This provider evaluates to a global constant"</code>).
   *
   * @param        context     the parameter containing the method context
   * @return       the provider description
   * @exception    NdTemplateException     an error occurred.
   */
  public String getDescription( NdProviderContext context )
      throws NdTemplateException
  {
    return NdStrings.getString("ManagementPropertyTypeProviderDescription");
  }


  /**
   * Get the display key for the provider (e.g. <code>"GlobalConstantProvider"</code>).  In a
   *  message catalog of TemplateCenter RI strings this value would be the prefix for the
   *  <code>DisplayName</code> and <code>Description</code> message strings.
   *
   * @param        context     the parameter containing the method context
   * @return       the provider display key
   * @exception    NdTemplateException     (may be thrown by other implementations of this method)
   */
  public String getDisplayKey( NdProviderContext context )
      throws NdTemplateException
  {
    return "ManagementPropertyTypeProvider";
  }


  /**
   * Return the arguments available for the provider.
   *
   * @param        context     the parameter containing the method context
   * @return       an array of arguments
   * @exception    NdTemplateException     an error occurred.  
   */
  public NdDesignProviderArg[] getArgumentDescriptors( NdProviderContext context )
      throws NdTemplateException
  {
    NdDesignProviderSelectableArg categoryArg = new NdDesignProviderSelectableArg( "SRL type" );
    categoryArg.setDisplayName(NdStrings.getString("TypeArgDisplayName"));
    categoryArg.setDescription(NdStrings.getString("TypeArgDescription"));
    // Choices and display choices come from the same category list, so the displayed text is the
    // value later handed to setArgs.
    categoryArg.setChoices(NdPromProviderUtil.getMPCategoryNames());
    categoryArg.setDisplayChoices(NdPromProviderUtil.getMPCategoryNames());
    categoryArg.setMandatory( false );

    NdDesignProviderSelectableArg propertyNameArg = 
        new NdDesignProviderSelectableArg( "Management Property Name" );
    
    propertyNameArg.setDisplayName(NdStrings.getString("PropertyNameArgDisplayName"));
    propertyNameArg.setDescription(NdStrings.getString("PropertyNameArgDescription"));
    
    // Property names are looked up within the chosen categories, since setArgs and
    // getInstantiationValue both resolve descriptors from the SRL type associations.
    propertyNameArg.setDependentArgNames(new String[]{"SRL type"});
    propertyNameArg.setMandatory( false );

    return new NdDesignProviderArg[] {categoryArg, propertyNameArg};
  }

}
