package com.quarilix.template.engine.provider;

import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdConstrainedListProvider;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdObjectValueMatcher;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.NdValuedTemplate;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A constrained list provider that returns the intersection of the given
 * elements, lists and dynamic lists.
 * <p>
 * Recognized argument names are:
 * <p>
 * <dl>
 * <dt>type
 * <dd>The type of the intersected values.
 * <dt>element
 * <dd>A possible value that may be part of the intersection.
 * <dt>list
 * <dd>A reference to a constrained list provider whose allowed values take
 * part in the intersection.
 * <dt>dynamic-list
 * <dd>A list of values that takes part in the intersection.
 * </dl>
 */
public class NdIntersectionListProvider extends NdAbstractListProvider implements
  NdProviderArgInfo
  {
  /**
  * The name of the type argument.
  */
  public static final String ARG_TYPE = "type"; //$NON-NLS-1$

  /**
  * The name of the element argument.
  */
  public static final String ARG_ELEMENT = "element"; //$NON-NLS-1$

  /**
  * The name of the list argument.
  */
  public static final String ARG_LIST = "list"; //$NON-NLS-1$

  /**
  * The name of the dynamic list argument.
  */
  public static final String ARG_DYNAMIC_LIST = "dynamic-list"; //$NON-NLS-1$

  // Kinds of arguments, in the order in which they are intersected.
  private static final Object elementMarker = new Object();
  /**
   * The three kind markers are told apart by identity (==) in intersectValues, so each must stay a
   * distinct instance and never be replaced by an equal value.
   */
  private static final Object listMarker = new Object();
  private static final Object dynamicListMarker = new Object();

  /**
  * Stores the descriptors for this provider.
  */
  private static Hashtable argDescriptors =
    new Hashtable( 11, 1.0f );

  // Make the static initializations.
  static
    {
    // The table has capacity 11 and load factor 1.0, so these four entries never cause a rehash.
    argDescriptors.put( ARG_TYPE,
      new NdProviderArgDescriptor(
        NdProviderArgDescriptor.SINGLE_VALUE,
        false
        ) );
    argDescriptors.put( ARG_ELEMENT,
      new NdProviderArgDescriptor(
        NdProviderArgDescriptor.SINGLE_VALUE,
        true//Set this to TRUE to allow for optional elements.
        ) );
    argDescriptors.put( ARG_LIST,
      new NdProviderArgDescriptor(
        NdProviderArgDescriptor.SINGLE_VALUE,
        true//Set this to TRUE to allow for optional lists.
        ) );
    argDescriptors.put( ARG_DYNAMIC_LIST,
      new NdProviderArgDescriptor(
        NdProviderArgDescriptor.LIST_VALUE,
        true//Set this to TRUE to allow for optional lists.
        ) );
    }

  /**
  * Returns a descriptor for the named argument.
  *
  * @param name
  *   The name of the argument to return the descriptor for.
  *
  * @return
  *   A descriptor for the named argument.
  *
  * @throws NdTemplateException
  *   A Template Framework error has occurred.
  */
  public NdProviderArgDescriptor getDescriptor( String name )
    throws NdTemplateException
    {
    // An unknown argument name raises NdUnsupportedProviderArgException; this method never returns
    // null.
    NdProviderArgDescriptor desc = (NdProviderArgDescriptor)argDescriptors.get( name );
    if( desc == null )
      throw new NdUnsupportedProviderArgException(
        NdStrings.formatTwo( "InvalidArgumentName", name,
          getClass().getName() ) );
    return desc;
    }

  /**
  * Returns the display name of the provider type. For this type of provider,
  * it simply returns the string <i>Intersection list provider</i>.
  *
  * @param ctx
  *   The context for this provider to complete its task.
  *
  * @return
  *   The String <i>Intersection list provider</i>.
  *
  * @throws NdTemplateException
  *   A Template Framework error has occurred.
  */
  public String getProviderType( NdProviderContext ctx )
    throws NdTemplateException
    { return "Intersection list provider"; }

  /**
  * Resets this provider in order to be reused.
  *
  * @param ctx
  *   The context for this provider to complete its task.
  */
  public void reset( NdProviderContext ctx )
    throws NdTemplateException
    {
    super.reset( ctx );
    setTemplateRef( null );
    setTemplateArg( null );
    setDelegate( null );
    // Discard all the arguments.
    elementValues = null;
    listReferences = null;
    listArgs = null;
    dynamicLists = null;
    argKinds = null;
    // setArgs records a missing argument only while this field is null, so it must be cleared here
    // or a stale one from the previous use would be reported again.
    missingArgumentName = null;
    missingArgumentReason = null;
    }

  /**
   * The value arrays stay null when no usable argument of their kind was given. argKinds holds one
   * marker per intersection level. The number of list markers equals the length of listReferences
   * and of listArgs, and the number of dynamic list markers equals the length of dynamicLists.
   */
  private String[] elementValues;
  private NdRepositoryItemReference[] listReferences;
  private NdProviderStaticArg[] listArgs;
  private String[][] dynamicLists;
  private Object[] argKinds;
  private String missingArgumentName;
  private NdTemplateException missingArgumentReason;

  /**
  * Sets this provider arguments.
  *
  * @param ctx
  *   The context for this provider to complete its task.
  *
  * @param args
  *   The arguments for this provider.
  *
  * @throws NdTemplateException
  *   A Template Framework error has occurred.
  */
  public void setArgs( NdProviderContext ctx, NdProviderStaticArg[] args )
    throws NdTemplateException
    {
    // Arguments are split by kind while argKinds records the order of the levels. The arrays built
    // at the end are indexed in that same order.
    Vector elements = new Vector();
    Vector lists = new Vector();
    Vector listArgs = new Vector();
    Vector dynamicLists = new Vector();
    Vector argKinds = new Vector();
    boolean elementsStored = false;
    // Start examining the arguments.
    for( int i = 0; i < args.length; ++i )
      {
      String name = args[i].getName();
      if( args[i].isNotAvailable() )
        {
        // Track the first element or list argument that is not available, so
        // that it can be reported when the values are intersected.
        if( missingArgumentName == null )
          {
          // Only the first unavailable element, list or dynamic-list argument is kept. An
          // unavailable type argument is ignored.
          if( name.equals( ARG_ELEMENT ) || name.equals( ARG_LIST ) ||
            name.equals( ARG_DYNAMIC_LIST ) )
            {
            missingArgumentName = name;
            missingArgumentReason = args[i].getNotAvailableReason();
            }
          }
        }
      else
        {
        if( name.equals( ARG_TYPE ) )
          {
          String ref = args[i].getValue();
          // A null or empty type value leaves the template reference as it was.
          if( ref != null && ref.length() != 0 )
            {
            setTemplateArg( args[i] );
            setTemplateRef( createRepositoryItemReference( ctx, ref ) );
            }
          }
        else if( name.equals( ARG_ELEMENT ) )
          {
          // This should add a possible element value.
          String value = args[i].getValue();
          // Null and empty element values are dropped, so they never take part in the
          // intersection.
          if( value != null && value.length() != 0 )
            {
            elements.addElement( value );
            // All elements are intersected together at the position of the
            // first one.
            if( ! elementsStored )
              {
              // For example, the arguments element a, list L, element b give argKinds [element,
              // list], and the set {a, b} is intersected before L.
              argKinds.addElement( elementMarker );
              elementsStored = true;
              }
            }
          }
        else if( name.equals( ARG_LIST ) )
          {
          // This should add the argument as well as the reference of that
          // list.
          String ref = args[i].getValue();
          if( ref != null && ref.length() != 0 )
            {
            // The argument and its reference are added together, so index k of listArgs and of
            // lists always describe the same list argument.
            listArgs.addElement( args[i] );
            lists.addElement( createRepositoryItemReference( ctx, ref ) );
            argKinds.addElement( listMarker );
            }
          }
        else if( name.equals( ARG_DYNAMIC_LIST ) )
          {
          // This should add the values of that dynamic list in the list of
          // intersected dynamic lists.
          dynamicLists.addElement( args[i].getListValue() );
          // A dynamic list gets no emptiness check, so an empty one still forms a level and makes
          // the whole intersection empty.
          argKinds.addElement( dynamicListMarker );
          }
        }
      }
    // Now create all the lists.
    this.argKinds = new Object[argKinds.size()];
    // argKinds is always replaced, even with a zero-length array, which makes intersectValues
    // return an empty table.
    argKinds.copyInto( this.argKinds );
    // An array is built only when its kind has values. A marker of that kind exists only in that
    // case, so intersectValues never reads a null array.
    if( elements.size() > 0 )
      {
      elementValues = new String[elements.size()];
      elements.copyInto( elementValues );
      }
    if( lists.size() > 0 )
      {
      this.listArgs = new NdProviderStaticArg[listArgs.size()];
      listArgs.copyInto( this.listArgs );
      this.listReferences = new NdRepositoryItemReference[lists.size()];
      lists.copyInto( this.listReferences );
      }
    if( dynamicLists.size() > 0 )
      {
      this.dynamicLists = new String[dynamicLists.size()][];
      dynamicLists.copyInto( this.dynamicLists );
      }
    }

  /**
  * Tests the given value against the allowed values for that provider.
  *
  * @param ctx
  *   The context for this provider to complete its task.
  *
  * @param value
  *   The value to test for validity.
  *
  * @throws NdTemplateException
  *   A Template Framework error has occurred.
  *
  * @return
  *   <code>true</code> if successful, <code>false</code> if the value is null
  *   or does not identify a valid instantiation value.
  */
  public boolean validateInstantiationValue( NdProviderContext ctx, String value )
    throws NdTemplateException
    {
    // A null value is always rejected. When validation is off, any other value is accepted without
    // consulting the delegate or the intersection.
    boolean retval;

    // If the value is null, then it cannot validate.
    if( value == null )
      retval = false;
    else if( ! ctx.getValidate() )
      retval = true;
    else
      {
      // Construct the delegate, if it does not exist.
      if( getDelegate() == null )
        initialize( ctx );

      // Guard against recursive validation.
      if( ctx.isInvoked( this, 17 ) )
        throw new NdProviderRecursiveInvocationException( this, ctx );

      NdValuedTemplate delegate = null;
      NdTemplateValueProvider valueProvider = null;
      try
        {
        // The same key, 17, must be used to test, set and remove the invoker mark, or recursion
        // would go undetected or the mark would leak.
        ctx.setInvoker( this, 17 );
        delegate = getDelegate();
        // Check out the delegate's provider.
        valueProvider = delegate.getProvider( false );

        // Push the deteremined template to the stack.
        ctx.pushValuedTemplate( delegate );
        // Your delegated provider needs the context intact, so it needs the
        // same current element as the one pushed in this provider's context.
        ctx.pushCurrentElement( ctx.getCurrentElement() );

        // Let the delegate validate the value first.
        retval = valueProvider.validateInstantiationValue( ctx, value );
        }
      finally
        {
        // Release the provider if it was checked out.
        if( valueProvider != null )
          {
          // Pop the resolved template from the stack.
          ctx.popValuedTemplate();
          // Pop the current element as well from the stack.
          ctx.popCurrentElement();
          }
        // The invoker mark is removed before the provider is released. The pops are tied to
        // valueProvider because the pushes only follow a successful checkout.
        ctx.removeInvoker( this, 17 );
        if( valueProvider != null )
          delegate.releaseProvider();
        }
      // Check whether the value is one of the intersected values.
      if( retval )
        {
        // The delegate's provider turns both the intersected values and the tested value into
        // match keys, so values with the same object value match even if spelled differently.
        Hashtable intersection = intersectValues( ctx, valueProvider, null );
        // An empty intersection accepts an empty value; otherwise the value,
        // once converted, has to be a member of the intersection.
        if( intersection.size() == 0 && ( value == null || value.length() == 0 ) )
          retval = true;
        else
          retval = intersection.get( toMatchKey( ctx, value, valueProvider ) ) != null;
        }
      }
    return retval;
    }

  /**
  * Returns the key used to match the given item in the intersection: the
  * object value of the item if the underlying provider is an
  * {@link NdObjectValueMatcher}, otherwise the item itself.
  *
  * @param ctx
  *   The context for this provider to fulfill its task.
  *
  * @param item
  *   The string to be matched.
  *
  * @param underlyingProvider
  *   The provider used to convert the item, or <code>null</code>.
  *
  * @return
  *   The key to match the given item with.
  *
  * @throws NdTemplateException
  *   A Template Framework error occurred.
  */
  private Object toMatchKey(
    NdProviderContext ctx, String item, NdTemplateValueProvider underlyingProvider
    )
    throws NdTemplateException
    {
    // With a null provider the instanceof test fails and the raw string is the key. Keys go into a
    // Hashtable, so getObjectValue must not return null, and equal values need equal keys.
    if( underlyingProvider instanceof NdObjectValueMatcher )
      return ( (NdObjectValueMatcher)underlyingProvider ).getObjectValue( ctx, item );
    return item;
    }

  /**
  * Returns all values in the intersection, in the order in which they appear
  * in the first intersected argument.
  *
  * @param ctx
  *   The context for this provider to complete its task.
  *
  * @throws NdTemplateException
  *   A Template Framework error has occurred.
  *
  * @return
  *   A list of Strings value for this provider.
  */
  public String[] getAllowedInstantiationValues( NdProviderContext ctx )
    throws NdTemplateException
    {
    // Prevent circular references and recursive provider calls.
    if( ctx.isInvoked( this, 200 ) )
      throw new NdProviderRecursiveInvocationException( this, ctx );
    try
      {
      ctx.setInvoker( this, 200 );
      // With a null provider the keys are the raw strings. xprV receives every value of the first
      // level in order, duplicates included.
      Vector xprV = new Vector();
      Hashtable intersection = intersectValues( ctx, null, xprV );
      // Copy the resulting values to the resulting array.
      String[] retval = new String[intersection.size()];
      int retIdx = 0;
      for( int xci = 0, xcn = xprV.size(); xci < xcn; ++xci )
        {
        Object xprO = xprV.elementAt( xci );
        // Removing each emitted key drops duplicates and keeps retIdx within the array. For
        // example, elements [a, b, a] and then a list [b, a, c] give xprV [a, b, a], an
        // intersection {a, b} and a result [a, b].
        if( intersection.get( xprO ) != null )
          {
          // Every final key came from the first level, and with a null provider the keys are
          // strings, so this cast holds and the array is filled completely.
          retval[retIdx++] = (String)xprO;
          intersection.remove( xprO );
          }
        }
      return retval;
      }
    finally
      {
      ctx.removeInvoker( this, 200 );
      }
    }

  /**
  * Returns the {@link Hashtable} whose keys are the match keys of the
  * intersected values.
  *
  * @param ctx
  *   The current provider context.
  *
  * @param underlyingProvider
  *   The provider used to convert values into match keys, or
  *   <code>null</code>.
  *
  * @param xprV
  *   If not <code>null</code>, receives the values of the first intersected
  *   argument.
  *
  * @return
  *   The {@link Hashtable} of all intersected match keys.
  */
  private Hashtable intersectValues( NdProviderContext ctx,
    NdTemplateValueProvider underlyingProvider, Vector xprV )
    throws NdTemplateException
    {
    // thisLevelMatches starts empty, so having no arguments yields an empty table. A recorded
    // missing argument is reported before any level is computed.
    Hashtable previousLevelMatches = null;
    Hashtable thisLevelMatches = new Hashtable();
    // The marker only serves as a non-null Hashtable value; presence of the key is what counts.
    Object objectMarker = new Object();

    // If an element or list argument was not available, report it.
    if( missingArgumentName != null )
      missingDynamicArgument( missingArgumentName, ctx, missingArgumentReason );

    // Intersect the arguments in order, keeping separate indexes into the
    // list and dynamic list arrays.
    for( int i = 0, lstIdx = 0, dyIdx = 0; i < argKinds.length; ++i )
      if( argKinds[i] == elementMarker )
        {
        // Keep the elements that were matched at the previous level; at the
        // first level, keep them all.
        thisLevelMatches = new Hashtable( elementValues.length + 1, 1.0f );
        for( int idx = 0; idx < elementValues.length; ++idx )
          {
          String elt = elementValues[idx];
          // Test for null element values. These are not allowed.
          if( elt == null )
            missingArgument( ARG_ELEMENT, ctx );
          // Add the value returned by the underlying provider, so as to use the
          // key generated by the underlying provider, and use that for the
          // intersection.
          Object matchKey = toMatchKey( ctx, elt, underlyingProvider );
          // At the first level every key is kept and collected into xprV. At later levels only
          // keys already present survive, so the set can only shrink, and once a level is empty
          // every following level is empty too.
          if(
            previousLevelMatches == null ||
            previousLevelMatches.get( matchKey ) != null
            )
            {
            thisLevelMatches.put( matchKey, objectMarker );
            // Store the element to the output vector.
            if( previousLevelMatches == null && xprV != null )
              xprV.addElement( elt );
            }
          }
        previousLevelMatches = thisLevelMatches;
        }
      else if( argKinds[i] == listMarker )
        {
        NdValuedTemplate template = null;
        NdTemplateValueProvider provider = null;
        try
          {
          // Look up the list template and check out its provider.
          template =
            (NdValuedTemplate)ctx.lookupTemplate(
              listReferences[lstIdx], listArgs[lstIdx]
              );
          // The pushes below happen only after this checkout succeeds, which is why the finally
          // block pops only when provider is set.
          provider = template.getProvider( false );
          // Push the deteremined template to the stack.
          ctx.pushValuedTemplate( template );
          // Your delegated provider needs the context intact, so it needs the
          // same current element as the one pushed in this provider's context.
          ctx.pushCurrentElement( ctx.getCurrentElement() );
          // Get the list of allowed values for the given list.
          String[] values = ( (NdConstrainedListProvider)provider ).
            getAllowedInstantiationValues( ctx );
          thisLevelMatches = new Hashtable( 101, 1.0f );
          // A null result from the list provider is treated like an empty list, which empties the
          // intersection.
          for( int eltIdx = 0; values != null && eltIdx < values.length; ++eltIdx )
            {
            String elt = values[eltIdx];
            // Test for null element values. These are not allowed.
            if( elt == null )
              missingArgument( ARG_LIST, ctx );
            // Add the value returned by the underlying provider, so as to use
            // the key generated by the underlying provider, and use that for
            // the intersection.
            Object matchKey = toMatchKey( ctx, elt, underlyingProvider );
            if(
              previousLevelMatches == null ||
              previousLevelMatches.get( matchKey ) != null
              )
              {
              thisLevelMatches.put( matchKey, objectMarker );
              // Store the element to the output vector.
              if( previousLevelMatches == null && xprV != null )
                xprV.addElement( elt );
              }
            }
          previousLevelMatches = thisLevelMatches;
          // lstIdx advances only after a list succeeds, so an exception leaves it pointing at the
          // failing list.
          ++lstIdx;
          }
        catch( NdInvalidTemplateException ex )
          { throw new NdTemplateException( ex ); }
        catch( ClassCastException ex )
          {
          // A template or provider of the wrong type is reported as not constrained, naming the
          // reference of the list being processed.
          throw new NdTemplateException(
            NdStrings.formatOne(
              "DelegatedTemplateNotConstrained",
              listReferences[lstIdx]
              )
            );
          }
        finally
          {
          // Release the provider if it was checked out.
          if( provider != null )
            {
            // Pop the resolved template from the stack.
            ctx.popValuedTemplate();
            // Pop the current element as well from the stack.
            ctx.popCurrentElement();
            // Release the provider to the resolved template.
            template.releaseProvider();
            }
          }
        }
      else if( argKinds[i] == dynamicListMarker )
        {
        // The current list to check against for all extant elements.
        String[] dynamicList = dynamicLists[dyIdx];
        // Initialize the set of intersected words to the given list's length.
        thisLevelMatches = new Hashtable( dynamicList.length + 1, 1.0f );
        for( int idx = 0; idx < dynamicList.length; ++idx )
          {
          String elt = dynamicList[idx];
          // Test for null element values. These are not allowed.
          if( elt == null )
            missingArgument( ARG_DYNAMIC_LIST, ctx );
          // Add the value returned by the underlying provider, so as to use the
          // key generated by the underlying provider, and use that for the
          // intersection.
          Object matchKey = toMatchKey( ctx, elt, underlyingProvider );
          // At the first level of intersection, every element is added. If
          // not, then the element has to be a member of the previous set.
          if(
            previousLevelMatches == null ||
            previousLevelMatches.get( matchKey ) != null
            )
            {
            thisLevelMatches.put( matchKey, objectMarker );
            // Store the element to the output vector.
            if( previousLevelMatches == null && xprV != null )
              xprV.addElement( elt );
            }
          }
        // This level's matches become the base for the next level.
        previousLevelMatches = thisLevelMatches;
        // dyIdx advances only on dynamic list levels, matching the order in which setArgs filled
        // dynamicLists.
        ++dyIdx;
        }
    // Return the resulting intersection table.
    return thisLevelMatches;
    }

  /**
  * Returns the localized string for the display name of this type of provider.
  *
  * @param ctx
  *   The context for this provider to complete its task.
  *
  * @throws NdTemplateException
  *   A Template Framework error has occurred.
  *
  * @return
  *   The localized display name.
  */
  public String getDisplayName( NdProviderContext ctx )
    throws NdTemplateException
    { return NdStrings.getString( "IntersectionListProviderDisplayName" ); }

  /**
  * Returns the localized description of this provider.
  *
  * @param ctx
  *   The context for this provider to complete its task.
  *
  * @throws NdTemplateException
  *   A Template Framework error has occurred.
  *
  * @return
  *   The localized description.
  */
  public String getDescription( NdProviderContext ctx )
    throws NdTemplateException
    { return NdStrings.getString( "IntersectionListProviderDescription" ); }

  /**
  * Returns the key for the display name of this type of provider.
  *
  * @param ctx
  *   The context for this provider to complete its task.
  *
  * @throws NdTemplateException
  *   A Template Framework error has occurred.
  */
  public String getDisplayKey( NdProviderContext ctx )
    throws NdTemplateException
    { return "IntersectionProvider"; }

  /**
   * The descriptors are returned in the order type, element, list, dynamic-list. Only the type
   * argument is mandatory.
   */
  public NdDesignProviderArg[] getArgumentDescriptors( NdProviderContext ctx )
    throws NdTemplateException
    {
    NdDesignProviderValuedTemplateArg typeArg =
      new NdDesignProviderValuedTemplateArg( ARG_TYPE );
      typeArg.setDisplayName( NdStrings.getString(
        "IntersectionListTypeArgDisplayName"
        ) );
      typeArg.setDescription( NdStrings.getString(
        "IntersectionListTypeArgDescription"
        ) );
      typeArg.setGlobalTemplateAllowed( true );
      typeArg.setLocalTemplateAllowed( true );
      typeArg.setBuiltinTemplateAllowed( true );
      // The type may not be a list-valued template, while list arguments must be; intersectValues
      // casts their providers to NdConstrainedListProvider.
      typeArg.setListValuedTemplateAllowed( false );
      typeArg.setItemTypeProvidersAllowed( true );
      // Set the argument to be mandatory for proper functioning of the
      // provider.
      typeArg.setMandatory( true );
    NdDesignProviderTypedArg elementArg =
      new NdDesignProviderTypedArg( ARG_ELEMENT );
      elementArg.setDisplayKey( "Value" ); //$NON-NLS-1$
      elementArg.setDisplayName( NdStrings.getString(
        "IntersectionListElementArgDisplayName"
        ) );
      elementArg.setNewCmdName( NdStrings.getString(
        "NewIntersectionListElementArgDisplayName"
        ) );
      elementArg.setDescription( NdStrings.getString(
        "IntersectionListElementArgDescription"
        ) );
      elementArg.setType( 5 );
      // The values of the element argument depend on the template chosen for the type argument.
      elementArg.setDependentArgName( ARG_TYPE );
      // An element left at this empty default is skipped by setArgs and takes no part in the
      // intersection.
      elementArg.setDefaultValue( "" ); //$NON-NLS-1$
      elementArg.setGroup( NdStrings.getString( "ListOfValues" ) );
      elementArg.setMultiple( true );
    NdDesignProviderValuedTemplateArg listArg =
      new NdDesignProviderValuedTemplateArg( ARG_LIST );
      listArg.setDisplayKey( "ValueListReference" );
      listArg.setDisplayName( NdStrings.getString(
        "IntersectionListListArgDisplayName"
        ) );
      listArg.setNewCmdName( NdStrings.getString(
        "NewIntersectionListListArgDisplayName"
        ) );
      listArg.setDescription( NdStrings.getString(
        "IntersectionListListArgDescription"
        ) );
      listArg.setGlobalTemplateAllowed( true );
      listArg.setLocalTemplateAllowed( true );
      listArg.setGroup( NdStrings.getString( "ListOfValues" ) );
      listArg.setMultiple( true );
      listArg.setListValuedTemplateAllowed( true );
      listArg.setNonListValuedTemplateAllowed( false );
    // This narrows the list choices to constrained list providers, the type intersectValues casts
    // to.
    listArg.setAllowedProviderClassName(
      NdConstrainedListProvider.class.getName()
      );
    listArg.setExclusionFilters( new String[]
      {
      "parent-filter", //$NON-NLS-1$
      "duplicate-template-filter", //$NON-NLS-1$
      "non-list-provider-filter" //$NON-NLS-1$
      } );
    NdDesignProviderDynamicArg dynamicListArg =
      new NdDesignProviderDynamicArg( ARG_DYNAMIC_LIST );
      dynamicListArg.setDisplayName( NdStrings.getString(
        "IntersectionListDynamicListArgDisplayName"
        ) );
      dynamicListArg.setNewCmdName( NdStrings.getString(
        "NewIntersectionListDynamicListArgDisplayName"
        ) );
      dynamicListArg.setDescription( NdStrings.getString(
        "IntersectionListDynamicListArgDescription"
        ) );
      dynamicListArg.setGroup( NdStrings.getString( "ListOfValues" ) );
      dynamicListArg.setMultiple( true );
      dynamicListArg.setList( true );
    return
      new NdDesignProviderArg[]
        {
        typeArg,
        elementArg,
        listArg,
        dynamicListArg
        };
    }
  }
