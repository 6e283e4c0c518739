package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.provider.NdDesignProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderSelectableArg;
import com.quarilix.template.engine.provider.NdProviderRecursiveInvocationException;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.properties.NdManagementPropertyDescriptor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This provider returns the names of management properties of
 * a particular category.
 */
public class NdPromManagementPropertyNamesProvider 
    extends NdDefaultConstrainedListProvider
    implements NdDesignProvider, NdProviderArgInfo, NdRomSchemaConstants
{
  /**
   * Returned by both convert methods when no unique descriptor matches the value given.
   */
  private static final String EMPTY_VALUE = "";

  /**
   * Keyed by argument name and read only by getDescriptor. The key must match the name used in
   * setArgs and getArgumentDescriptors.
   */
  private static Hashtable argDescriptors = new Hashtable( 11, 1f );

  static
  {
    argDescriptors.put( "SRL type", new NdProviderArgDescriptor( NdProviderArgDescriptor.SINGLE_VALUE, true ) );
  }

  /**
   * Category associations built by setArgs. Entries accumulate across setArgs calls until reset
   * clears them.
   */
  private Vector typeAssociations = new Vector();
  /**
   * True only when an SRL type argument was marked not available and no category could be resolved
   * from any SRL type value.
   */
  private boolean srlTypeUnavailable;
  /**
   * Reason taken from the first not-available SRL type argument seen by setArgs. It is passed on
   * when the missing argument is reported.
   */
  private NdTemplateException notAvailableReason;


  /**
   * Return the management property descriptors for the arguments specified.
   *
   * @param        context  the caller context
   * @return       the full set of management property descriptors for the arguments specified
   * @exception    NdTemplateException     an error occurred.
   */
  private NdManagementPropertyDescriptor[] getManagementPropertyDescriptors( NdProviderContext context )
      throws NdTemplateException
  {
    // Guard against this provider being invoked recursively
    if (context.isInvoked(this, 200))
      throw new NdProviderRecursiveInvocationException(this , context);

    // The missing argument is reported only in the not-available case. With no SRL type given at
    // all, the lookup still runs, using just the associations present.
    if (typeAssociations.size() == 0 &&
        srlTypeUnavailable)
      missingDynamicArgument("SRL type", context, notAvailableReason);

    return NdPromProviderUtil.getValuedManagementPropertyDescriptorsForTypeAssoc(context, typeAssociations );
  }


  /**
   * Check to see if the vector contains a NdManagementPropertyDescriptor whose property path matches the
   * input descriptor.
   *
   * @param        vector - Vector of property descriptors
   * @param        desc - property descriptor
   * @return       true if it contains the path; false otherwise
   */
  private boolean containsPath( Vector vector , NdManagementPropertyDescriptor desc )
  {
    // Linear scan that stops at the first descriptor whose path equals the one given. Matching is
    // on path alone, so descriptors that differ elsewhere still count as duplicates.
    boolean result = false;
    Enumeration e = vector.elements();
    while( e.hasMoreElements() && !result )
    {
      NdManagementPropertyDescriptor current = (NdManagementPropertyDescriptor)e.nextElement();
      if( current.getPath().equals(desc.getPath()) )
        result = true;
    }
    return result;
  }


  /**
   * Gets only the unique management property descriptors for the supplied context.
   * Descriptors with duplicate paths are ignored.
   *
   * @param        context    the method context
   * @return       the unique property descriptors for the supplied context
   * @exception    NdTemplateException     an error occurred.
   */
  private NdManagementPropertyDescriptor[] getUniquePropertyDescriptors( NdProviderContext context  )
      throws NdTemplateException
  {
    // Keeps the first descriptor for each path and preserves the original order. For example,
    // paths a, b, a become a, b. Each containsPath call scans the kept list, so the cost grows
    // with the square of the count.
    NdManagementPropertyDescriptor [] desc = getManagementPropertyDescriptors( context );
    Vector vec = new Vector( desc.length );
    for( int i = 0 ; i < desc.length ; ++i )
    {
      if( ! containsPath( vec, desc[i] ))
        vec.addElement(desc[i]);
    }
    NdManagementPropertyDescriptor [] finalDesc =
        new NdManagementPropertyDescriptor[vec.size()];
    vec.copyInto(finalDesc);
    return finalDesc;
  }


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
    // An unknown argument name is never answered with null; it raises
    // NdUnsupportedProviderArgException.
    NdProviderArgDescriptor desc =
        (NdProviderArgDescriptor)argDescriptors.get( argName );
    if( desc == null )
      throw new NdUnsupportedProviderArgException( NdStrings.formatWithTwo("InvalidArgumentName", argName, getClass().getName()));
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
    return "Management property name provider";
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
    // All three fields must be cleared together. Otherwise a later setArgs would add to old
    // associations or keep a stale not-available flag and reason.
    typeAssociations.removeAllElements();
    srlTypeUnavailable = false;
    notAvailableReason = null;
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
    // Set once any SRL type argument in this call is not available. It is combined with the
    // resolved associations after the loop.
    boolean srlTypeNA = false;
    for (int iArg = 0; iArg < args.length; iArg++)
    {
      String argName = args[iArg].getName();
      String value = args[iArg].getValue();

      if (argName.equals("SRL type"))
      {
        // Only the first not-available argument's reason is kept. Later ones do not overwrite it.
        if (srlTypeNA == false && args[iArg].isNotAvailable())
        {
          srlTypeNA = true;
          notAvailableReason = args[iArg].getNotAvailableReason();
        }
        // Null or empty values are skipped. A value that maps to no category gives a null
        // association and is also skipped.
        if( value != null && value.length() != 0 )
        {
          NdPromProviderUtil.TypeAssociation assoc = NdPromProviderUtil.getMPCategoryAssociation( value );
          if( assoc != null )
            typeAssociations.addElement( assoc );
        }
      }
    }
    // If any types are specified, add the general category as well
    if( typeAssociations.size() > 0 )
    {
      // Entry is added only when at least one category was resolved, and only once. For example,
      // SRL types X and Y give X, Y, Entry, while no resolved type gives an empty list.
      NdPromProviderUtil.TypeAssociation assoc =
          NdPromProviderUtil.getTypeAssociation( "Entry" );
      if( ! typeAssociations.contains( assoc ) )
        typeAssociations.addElement( assoc );
    }

    // If any ind. args are N/A skip running the provider for it
    srlTypeUnavailable = (srlTypeNA && typeAssociations.size() == 0);
  }


  /**
   * Get the allowable values for the dynamic arguments, given the information stored on this
   *  instance.  This is applicable for selectable single value parameter valued providers
   *  only.
   *
   * @param        context     the method context
   * @return       the array of allowable display values
   * @exception    NdTemplateException     (may be thrown by other implementations of this method)
   */
  public Object [] getAllowedDisplayValues( NdProviderContext context )
      throws NdTemplateException
  {
    // Get the uniquified list of managment property descriptors
    NdManagementPropertyDescriptor [] desc = getUniquePropertyDescriptors( context );
    // Then get the formatted display names for them
    String[] names = new String[desc.length];
    // Names follow the unique descriptor order, the same order getAllowedInstantiationValues uses.
    // Index i therefore pairs a display name with a path.
    for( int i = 0 ; i < desc.length ; ++i )
      names[i] = NdPromProviderUtil.getFormattedDisplayNameForMP( desc[i] );

    return names;
  }


  /**
   * Get the allowable values for a constraint list parameter the dynamic arguments, given the information stored on this
   *  instance.  This is applicable for selectable non-list parameters.
   *
   * @param        context     the method context
   * @return       the array of allowable instantiation values
   * @exception    NdTemplateException     (may be thrown by other implementations of this method)
   */
  public String [] getAllowedInstantiationValues( NdProviderContext context )
      throws NdTemplateException
  {
    // Get the uniquified list of managment property descriptors
    NdManagementPropertyDescriptor[] desc = getUniquePropertyDescriptors( context );
    // Then get the property paths for them
    String[] names = new String[desc.length];
    // Paths are unique here because duplicates were removed by getUniquePropertyDescriptors.
    for( int i = 0 ; i < desc.length ; ++i )
      names[i] = desc[i].getPath();
    return names;
  }


  /**
   * Convert from a display string to the corresponding instantiation string.  This method should
   *  be defined for non-list selectable parameters only.
   *
   * @param        context     the method context
   * @param        value       the value to convert
   * @return       the equivalent instantiation string
   * @exception    NdTemplateException     (may be thrown by other implementations of this method)
   */
  public String convertFromDisplayValue( NdProviderContext context, Object value )
      throws NdTemplateException
  {
    // The loop does not stop at a match. If two unique paths format to the same display name, the
    // later path is returned.
    String ret = EMPTY_VALUE;
    // Find the corresponding name
    NdManagementPropertyDescriptor[] desc = getUniquePropertyDescriptors( context );
    for( int i = 0 ; i < desc.length ; ++i )
    {
      // String.equals is used, so a value that is not a String, or is null, never matches and the
      // empty value is returned.
      if( NdPromProviderUtil.getFormattedDisplayNameForMP( desc[i] )
          .equals( value ) )
        ret = desc[i].getPath();
    }
    return ret;
  }


  /**
   * Convert from an instantiation string to the corresponding display value.  This method should
   *  be defined for non-list selectable parameters only.
   *
   * @param        context     the method context
   * @param        value       the value to convert
   * @return       the equivalent display string
   * @exception    NdTemplateException     (may be thrown by other implementations of this method)
   */
  public Object convertToDisplayValue( NdProviderContext context, String value )
      throws NdTemplateException
  {
    // Paths are unique after filtering, so at most one descriptor matches. A null or unknown value
    // gives the empty value.
    String ret = EMPTY_VALUE;
    // Find the corresponding name
    NdManagementPropertyDescriptor[] desc = getUniquePropertyDescriptors( context );
    for( int i = 0 ; i < desc.length ; ++i )
    {
      if( desc[i].getPath().equals( value ) )
        ret = NdPromProviderUtil.getFormattedDisplayNameForMP(desc[i]);
    }
    return ret;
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
    // The message key is the display key plus "DisplayName".
    return NdStrings.getString("ManagementPropertyNamesProviderDisplayName");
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
    // The message key is the display key plus "Description".
    return NdStrings.getString("ManagementPropertyNamesProviderDescription");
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
    // Prefix for the DisplayName and Description message keys used above. Changing it means
    // renaming those catalog entries.
    return "ManagementPropertyNamesProvider";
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

      // The argument name must match the "SRL type" key used in argDescriptors and setArgs.
      NdDesignProviderSelectableArg arg = new NdDesignProviderSelectableArg("SRL type");

      arg.setDisplayName(NdStrings.getString("TypeArgDisplayName"));
      arg.setDescription(NdStrings.getString("TypeArgDescription"));


      // Choices and display choices come from the same list, so the chosen display text is also
      // the value passed to setArgs.
      arg.setChoices(NdPromProviderUtil.getMPCategoryNames());
      arg.setDisplayChoices(NdPromProviderUtil.getMPCategoryNames());
      arg.setNewCmdName(NdStrings.getString("NewTypeArgDisplayName"));

      // Optional and multiple, so setArgs may receive several SRL type arguments or none, each
      // resolving to its own association.
      arg.setMandatory( false );
      arg.setMultiple( true );

      return new NdDesignProviderArg[] {arg};
  }

}
