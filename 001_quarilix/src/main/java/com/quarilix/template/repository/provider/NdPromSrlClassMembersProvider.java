/*
 * Builds a pick list of the properties and method signatures of one BOM class for templates,
 * together with parallel display strings, after filtering them by many template arguments. setArgs
 * reads single-valued settings and folds each filter group into per-class MemberNameFilter tables,
 * resolving referenced list templates at once; resolveParamTypeValues defers parameter-type list
 * templates until the first build. buildAllowedValues gathers members from the class named by the
 * class argument, optionally adds built-ins and functionals, then filters them by parameter type,
 * by return type (restrict, then exclude), and by name, and finally formats, sorts and joins
 * properties before methods. Display and instantiation arrays come from the same build, so index i
 * of one pairs with index i of the other. reset must run before a new set of arguments, because
 * the filter tables and the parameter-type cache otherwise keep earlier values.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.engines.rules.NdAdvisorExternalPrimitiveType;
import com.quarilix.engines.rules.NdAdvisorPrimitiveJavaTypeDescriptor;
import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalClassBase;
import com.quarilix.objects.base.NdExternalMethod;
import com.quarilix.objects.base.NdExternalParameter;
import com.quarilix.objects.base.NdExternalProperty;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdInconsistentMethodSignatureException;
import com.quarilix.objects.base.NdInconsistentPropertySignatureException;
import com.quarilix.objects.java.NdCollection;
import com.quarilix.objects.java.NdPrimitiveJavaTypeDescriptor;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdConstrainedListProvider;
import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.template.engine.provider.NdBooleanProvider;
import com.quarilix.template.engine.provider.NdDesignProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderMultiArg;
import com.quarilix.template.engine.provider.NdDesignProviderSelectableArg;
import com.quarilix.template.engine.provider.NdDesignProviderSortOptionArg;
import com.quarilix.template.engine.provider.NdDesignProviderSrlEntityArg;
import com.quarilix.template.engine.provider.NdDesignProviderSrlTypeArg;
import com.quarilix.template.engine.provider.NdDesignProviderValuedTemplateArg;
import com.quarilix.template.engine.provider.NdProviderRecursiveInvocationException;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromNoBomSupportException;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContentUtil;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.RuleSyntaxSupport;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdItemSortOption;
import com.quarilix.util.NdItemSorter;
import com.quarilix.util.NdSystemProperties;

import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds per-use configuration: setArgs fills it, reset clears it, and every list request rebuilds
 * the values from it. Filter tables map a class name, or ANY_CLASS_KEY, to a MemberNameFilter. The
 * restrict and exclude tables hold type names matched against member return types; the property
 * and method tables hold member names that are removed.
 */
public class NdPromSrlClassMembersProvider extends NdDefaultConstrainedListProvider implements NdDesignProvider
{ 

  /**
   * Single-valued argument naming the BOM class whose members are listed; setArgs ignores an empty
   * value, and the value becomes the entity name.
   */
  public static final String ARG_CLASS = "class";

  /**
   * Boolean-valued argument; when its value parses as true, built-in functions and functionals are
   * appended to the method list.
   */
  public static final String ARG_SHOW_BUILTIN_FUNCTIONS = "builtin-functions";

  /**
   * Marker passed to context.setInvoker and context.isInvoked while MemberNameFilter resolves
   * referenced list templates, so that a template that leads back into this provider is detected
   * as recursion.
   */
  public static final int ADD_LISTS = -243834721;

  /**
   * Nested key inside the filter-property and filter-method groups; it names the class whose
   * filter table entry receives the listed names.
   */
  public static final String ARG_FILTERED_CLASS = "filtered-class";
  public static final String ARG_TEMPLATE = "template";

  /**
   * Group argument whose nested values name properties to drop, either one at a time or through
   * list-valued templates.
   */
  public static final String ARG_FILTER_PROPERTY = "filter-property";
  public static final String ARG_FILTER_PROPERTY_NAME = "filter-property-name";
  public static final String ARG_FILTER_PROPERTY_LIST = "filter-property-list";
  /**
   * Top-level multi-valued argument whose values reference list templates; their values are the
   * parameter type names a method may use.
   */
  public static final String ARG_FILTER_PARAMETERS_LIST = "filter-param-list";

  /**
   * Group argument mirroring the property filter, but for method names.
   */
  public static final String ARG_FILTER_METHOD = "filter-method";
  public static final String ARG_FILTER_METHOD_NAME = "filter-method-name";
  public static final String ARG_FILTER_METHOD_LIST = "filter-method-list";
  
  /**
   * Group argument listing return types a member must match to be kept; without a class entry the
   * group applies to any class.
   */
  public static final String ARG_RESTRICT_TO = "restrict-to";
  public static final String ARG_RESTRICT_TO_CLASS = "restrict-to-class";
  public static final String ARG_RESTRICT_TO_TYPE_ELEMENT = "restrict-to-type-element";
  public static final String ARG_RESTRICT_TO_TYPE_LIST = "restrict-to-type-list";
  
  /**
   * Group argument listing return types whose members are removed after the restrict step; it uses
   * the same nesting as restrict-to.
   */
  public static final String ARG_EXCLUDE_TO = "exclude-to";
  public static final String ARG_EXCLUDE_TO_CLASS = "exclude-to-class";
  public static final String ARG_EXCLUDE_TO_TYPE_ELEMENT = "exclude-to-type-name";
  public static final String ARG_EXCLUDE_TO_TYPE_LIST = "exclude-to-type-list";
  
  /**
   * Shared descriptor for the sort option; setArgs matches its name and asks it to turn the
   * argument value into an NdItemSortOption.
   */
  public static final NdDesignProviderSortOptionArg ARG_SORT_OPTION = new NdDesignProviderSortOptionArg();
  
  /**
   * Both modes take one of the MEMBERS_VALUE_* strings; getProperties looks for BOTH or PROPERTIES
   * and getMethods for BOTH or METHODS, so NONE or any other value adds nothing for that kind.
   */
  public static final String ARG_STATIC_MEMBERS = "static-members";
  public static final String ARG_NONSTATIC_MEMBERS = "nonstatic-members";


  public static final String MEMBERS_VALUE_NONE = "NONE";
  public static final String MEMBERS_VALUE_PROPERTIES = "PROPERTIES";
  public static final String MEMBERS_VALUE_METHODS = "METHODS";
  public static final String MEMBERS_VALUE_BOTH = "BOTH";

  /**
   * Filter table key for entries that apply whatever the entity class is; it is used when a group
   * names no class or when no entity is set.
   */
  private static final String ANY_CLASS_KEY = "<ANY_CLASS>";

  /**
   * Chooses the string form: instantiation values carry qualification and, for methods, the return
   * type, while display values are shorter.
   */
  private static final int INSTANTIATION_MODE = 0;
  private static final int DISPLAY_MODE = 1;
  
 
  /**
   * Mode passed to matchMembersToTypes: MODE_NONE comes from the keep step and allows deep type
   * checks, MODE_ALL comes from the remove step and does not.
   */
  private static final int MODE_NONE = 0;
  private static final int MODE_ALL = 1;
  
  /**
   * Shared empty reference list handed to MemberNameFilter by initializeFilters, so those filters
   * resolve no templates.
   */
  private static final Vector EMPTY_VECTOR = new Vector(0);
  /**
   * Name of the property skipped when properties are gathered or walked in deep checks.
   */
  private static final String CLASS_PROPERTY_NAME = "class";

  private static final boolean ENABLED = true;
  
  // built-in functions left out of the built-in list
  private static Vector BUILTIN_FUNCTIONS = new Vector();  
  
  /**
   * Maps each argument name accepted by getDescriptor to its descriptor; a name missing from the
   * map makes getDescriptor throw.
   */
  private static Hashtable argDescriptors;

  /**
   * Raw argument strings, null until setArgs sees the arguments; null matches no mode, so no
   * members of that kind are listed.
   */
  private String staticMembersMode;
  private String nonStaticMembersMode;
  private NdItemSortOption sortOption;
  /**
   * Entity class name from the class argument; getEntityName returns it and it keys filter lookups
   * and name qualification.
   */
  private String className;

  /**
   * Each table starts with capacity 11 and load factor 1.0; entries persist across setArgs calls
   * and are merged until reset clears them.
   */
  private Hashtable restrictFilters = new Hashtable( 11, 1.0f );
  private Hashtable excludeFilters = new Hashtable( 11, 1.0f );
  private Hashtable methodFilters = new Hashtable( 11, 1.0f );
  private Hashtable propertyFilters = new Hashtable( 11, 1.0f );
  /**
   * Set from the builtin-functions argument; false after reset.
   */
  private boolean builtinFunctions;
  /**
   * Enables recursive return-type matching in the keep step; it can only be changed through
   * setDeepTypeChecks and reset turns it off.
   */
  private boolean deepTypeChecks;
  /**
   * When true, property instantiation values and methods declared by the entity class are prefixed
   * with the entity name; reset turns it back on.
   */
  private boolean qualifyNames;

  /**
   * Together with collectionTypeNames, makes matchMembersToTypes skip members whose return type is
   * a collection of one of the listed element types; both are set by initializeFilters.
   */
  private boolean collectionRestricted;

  /**
   * Holds the Vector passed to initializeFilters itself, not a copy, so reset's removeAllElements
   * empties the caller's vector too.
   */
  private Vector collectionTypeNames;

  /**
   * Cache of parameter type names from the list templates; null until resolveParamTypeValues first
   * runs, and reset sets it back to null.
   */
  private Vector paramTypeValues;

  /**
   * Parameter-type list arguments kept by setArgs; null when none were given, which makes
   * resolveParamTypeValues return null.
   */
  private NdProviderStaticArg[] paramListArgs;

  static
  {
    // Registers the nine accepted argument names; names absent here, such as the nested filter
    // keys, fail getDescriptor.
    argDescriptors = new Hashtable( 4, 1.0f );
    argDescriptors.put( ARG_SHOW_BUILTIN_FUNCTIONS, new NdProviderArgDescriptor( NdProviderArgDescriptor.SINGLE_VALUE, false ) );
    argDescriptors.put( ARG_STATIC_MEMBERS, new NdProviderArgDescriptor( NdProviderArgDescriptor.SINGLE_VALUE, false ) );
    argDescriptors.put( ARG_NONSTATIC_MEMBERS, new NdProviderArgDescriptor( NdProviderArgDescriptor.SINGLE_VALUE, false ) );
    argDescriptors.put( ARG_RESTRICT_TO, new NdProviderArgDescriptor( NdProviderArgDescriptor.MULTI_VALUE, false ) );
    argDescriptors.put( ARG_FILTER_PARAMETERS_LIST, new NdProviderArgDescriptor( NdProviderArgDescriptor.MULTI_VALUE, false ) );
    argDescriptors.put( ARG_EXCLUDE_TO, new NdProviderArgDescriptor( NdProviderArgDescriptor.MULTI_VALUE, false ) );
    argDescriptors.put( ARG_CLASS, new NdProviderArgDescriptor( NdProviderArgDescriptor.SINGLE_VALUE, false ) );
    argDescriptors.put( ARG_FILTER_PROPERTY, new NdProviderArgDescriptor( NdProviderArgDescriptor.MULTI_VALUE, true ) );
    argDescriptors.put( ARG_FILTER_METHOD, new NdProviderArgDescriptor( NdProviderArgDescriptor.MULTI_VALUE, true ) );

    // These four names are left out when built-ins are added.
    BUILTIN_FUNCTIONS.addElement( "ceil" );
    BUILTIN_FUNCTIONS.addElement( "floor" );
    BUILTIN_FUNCTIONS.addElement( "round" );
    BUILTIN_FUNCTIONS.addElement( "truncate" );
  }



  /**
   * Restores every setting to its default so that the next setArgs starts clean; the superclass is
   * reset first.
   */
  public void reset( NdProviderContext fContext )
    throws   NdTemplateException
  {

    super.reset( fContext );

    nonStaticMembersMode = null;
    staticMembersMode = null;
    className = null;
    this.qualifyNames = true;
    paramListArgs = null;

    builtinFunctions = false;
    deepTypeChecks = false;
    this.collectionRestricted = false;
    this.paramTypeValues = null;
    if( this.collectionTypeNames != null )
    {
      // Cleared in place rather than replaced, so the vector owned by the last initializeFilters
      // caller is emptied as well.
      this.collectionTypeNames.removeAllElements();
    }

    // Case-insensitive sorting is the default when no sort argument is given.
    sortOption = NdItemSortOption.SORT_CASE_INSENSITIVE;

    // Clearing the tables drops both literal and template-resolved names, so filters from earlier
    // arguments do not carry over.
    restrictFilters.clear();    
    excludeFilters.clear();
    methodFilters.clear();
    propertyFilters.clear();
  }


  /**
   * Returns the display strings rather than the instantiation strings, so Java values match what
   * the user sees.
   */
  public Object[] getAllowedJavaValues(NdProviderContext fContext)
                         throws NdTemplateException
  {
    return getAllowedDisplayValues( fContext );
  }


  /**
   * Builds the full display list and the full instantiation list, then maps the display value to
   * the instantiation value at the same index. For example, display "age" at index 0 and
   * instantiation "Person.age" at index 0 turns "age" into "Person.age". An unmatched value yields
   * an empty string; each call repeats the whole build.
   */
  public String convertFromDisplayValue(NdProviderContext fContext, Object fDisplay)
                                 throws NdTemplateException
  {
    String[] displayValues = (String[]) getAllowedDisplayValues ( fContext );
    String[] instantiationValues = getAllowedInstantiationValues ( fContext );

    if ( displayValues == null || instantiationValues == null )
    {
      return "";
    }

    // The first match wins, so if two members share a display string, the earlier one after
    // sorting is chosen.
    for ( int i = 0; i < displayValues.length; i++ )
    {
      if ( displayValues [ i ].equals ( fDisplay ) )
      {
        return instantiationValues [ i ];
      }
    }

    return "";
  }

  /**
   * Inverse of convertFromDisplayValue: finds the instantiation value's index and returns the
   * display string at that index, or an empty string when nothing matches.
   */
  public Object convertToDisplayValue(NdProviderContext fContext, String fInst)
                               throws NdTemplateException
  {
    String[] displayValues = (String[]) getAllowedDisplayValues ( fContext );
    String[] instantiationValues = getAllowedInstantiationValues ( fContext );

    if ( displayValues == null || instantiationValues == null )
    {
      return "";
    }

    for ( int i = 0; i < instantiationValues.length; i++ )
    {
      if ( instantiationValues [ i ].equals ( fInst ) )
      {
        return displayValues [ i ];
      }
    }

    return "";
  }

  public Object convertToJavaObject(NdProviderContext fContext, String fInst) throws NdTemplateException 
  {
    return super.convertToJavaObject ( fContext, fInst );
  }
  /**
   * Looks the name up in argDescriptors and throws NdUnsupportedProviderArgException with a
   * formatted message for any name not registered there.
   */
  public NdProviderArgDescriptor getDescriptor(String fArgument)
                                throws   NdTemplateException
  {
    NdProviderArgDescriptor descriptor = (NdProviderArgDescriptor)argDescriptors.get( fArgument );    

    if( descriptor == null )
    {
      throw new NdUnsupportedProviderArgException
        (
				  NdStrings.formatWithTwo
				  (
					"InvalidArgumentName",
					fArgument,
					this.getClass().getName()
				  )
        );
    }

    return descriptor;
  }

  /**
   * Builds a new descriptor tree on each call for the design tool. Top-level entries are added to
   * the vector in display order; the nested class, name and list descriptors of each filter group
   * are attached only through setArgumentDescriptors on their group and are not added to the
   * vector themselves.
   */
  public NdDesignProviderArg[] getArgumentDescriptors( NdProviderContext context )
    throws NdTemplateException
  {

    Vector vector = new Vector();

    // Optional class selector whose choices depend on the template argument; the type flag value
    // is passed through unchanged.
    NdDesignProviderSrlTypeArg arg = new NdDesignProviderSrlTypeArg( ARG_CLASS );
    arg.setDisplayName( NdStrings.getString( "ClassMembersProviderClassArgDisplayName" ) );
    arg.setDescription( NdStrings.getString( "ClassMembersProviderClassArgDisplayName" ) );
    arg.setTypeFlags( 26 );
    arg.setDependentArgName( ARG_TEMPLATE );
    arg.setMandatory( false );
    vector.addElement( arg );

    // Offers the boolean provider's true and false strings both as stored values and as display
    // choices, with false as the default.
    NdDesignProviderSelectableArg arg1 = new NdDesignProviderSelectableArg
      (
       ARG_SHOW_BUILTIN_FUNCTIONS
       );
    arg1.setDisplayName( NdStrings.getString( "ClassMembersBuiltInArgDisplayName" ) );
    arg1.setDescription( NdStrings.getString( "ClassMembersBuiltInArgDescription" ) );
    arg1.setChoices( new String[]{ NdBooleanProvider.DEFAULT_TRUE_VALUE, NdBooleanProvider.DEFAULT_FALSE_VALUE } );
	arg1.setDisplayChoices( new String[]{ NdBooleanProvider.DEFAULT_TRUE_VALUE, NdBooleanProvider.DEFAULT_FALSE_VALUE } );
    arg1.setDefaultValue( NdBooleanProvider.DEFAULT_FALSE_VALUE );
    arg1.setMandatory( false );
    vector.addElement( arg1 );

    // Mandatory choice whose stored values are the MEMBERS_VALUE_* constants, with localized
    // labels in the same order; it defaults to NONE.
    NdDesignProviderSelectableArg arg2 = new NdDesignProviderSelectableArg
      (
       ARG_STATIC_MEMBERS
       );
    arg2.setDisplayName( NdStrings.getString( "ClassMembersIncludeStaticsArgDisplayName" ) );
    arg2.setDescription( NdStrings.getString( "ClassMembersIncludeStaticsArgDisplayName" ) );
    arg2.setChoices( new String[]{ MEMBERS_VALUE_NONE, MEMBERS_VALUE_PROPERTIES, MEMBERS_VALUE_METHODS, MEMBERS_VALUE_BOTH } );
	arg2.setDisplayChoices(new String[]{
	 NdStrings.getString( "ClassMembersNone"),
	 NdStrings.getString( "ClassMembersProperties"),
	 NdStrings.getString( "ClassMembersMethods"),
	 NdStrings.getString( "ClassMembersPropertiesAndMethods")
	});
    arg2.setDefaultValue(MEMBERS_VALUE_NONE );
    arg2.setMandatory( true );
    vector.addElement( arg2 );

    // Same choices and default as the static-members argument, applied to instance members.
    NdDesignProviderSelectableArg arg3 = new NdDesignProviderSelectableArg( ARG_NONSTATIC_MEMBERS );
    arg3.setDisplayName( NdStrings.getString( "ClassMembersIncludeNonStaticsArgDisplayName" ) );
    arg3.setDescription( NdStrings.getString( "ClassMembersIncludeNonStaticsArgDisplayName" ) );
    arg3.setChoices( new String[]{ MEMBERS_VALUE_NONE, MEMBERS_VALUE_PROPERTIES, MEMBERS_VALUE_METHODS, MEMBERS_VALUE_BOTH } );
	arg3.setDisplayChoices(new String[]{
	  NdStrings.getString( "ClassMembersNone"),
	  NdStrings.getString( "ClassMembersProperties"),
	  NdStrings.getString( "ClassMembersMethods"),
	  NdStrings.getString( "ClassMembersPropertiesAndMethods")
	});
    arg3.setDefaultValue( MEMBERS_VALUE_NONE );
    arg3.setMandatory( true );
    vector.addElement( arg3 );

    // Shared sort descriptor; its name is what setArgs compares against.
    vector.addElement( ARG_SORT_OPTION );

    // Class selector nested in the property filter group; its name matches the key setArgs looks
    // for inside that group.
    NdDesignProviderSrlTypeArg arg4 = new NdDesignProviderSrlTypeArg
      (
       ARG_FILTERED_CLASS
       );
    arg4.setDisplayKey( "FilteredClass" );  
    arg4.setDisplayName( NdStrings.getString( "ClassMembersFilteredClassArgDisplayName" ) );
    arg4.setDescription( NdStrings.getString( "ClassMembersFilteredClassArgDescription" ) );
    arg4.setTypeFlags( 26 );
    arg4.setDependentArgName( ARG_TEMPLATE );
    arg4.setMandatory( true );
    arg4.setMultiple( false );

    // Property-name picker limited to entities of type "property" and dependent on the filtered
    // class chosen beside it.
    NdDesignProviderSrlEntityArg arg5 = new NdDesignProviderSrlEntityArg
      (
       ARG_FILTER_PROPERTY_NAME 
       );
    arg5.setDisplayKey( "FilteredProperty" );    
    arg5.setDisplayName( NdStrings.getString( "ClassMembersFilteredPropertyArgDisplayName" ) );

    arg5.setNewCmdName( NdStrings.getString( "ClassMembersFilteredPropertyCommandArgDisplayName" ) );

    arg5.setDescription( NdStrings.getString( "ClassMembersFilteredPropertyArgDisplayName" ) );
    arg5.setTypes( new String[]{ "property" } );
    arg5.setDependentArgNames( new String[]{ ARG_FILTERED_CLASS } );
    arg5.setMandatory( false );
    arg5.setMultiple( true );
    
    // Accepts only list-valued templates, global or local, whose values are property names to
    // drop.
    NdDesignProviderValuedTemplateArg arg6 = new NdDesignProviderValuedTemplateArg
      (
       ARG_FILTER_PROPERTY_LIST
       );
    arg6.setDisplayKey( "FilteredPropertyList" );    
    arg6.setDisplayName( NdStrings.getString( "ClassMembersFilteredPropertyListArgDisplayName" ) );
    arg6.setNewCmdName( NdStrings.getString( "ClassMembersFilteredPropertyListCommandArgDisplayName" ) );
    arg6.setDescription( NdStrings.getString( "ClassMembersFilteredPropertyListArgDisplayName" ) );
    arg6.setGlobalTemplateAllowed( true );
    arg6.setLocalTemplateAllowed( true );
    arg6.setMandatory( false );
    arg6.setMultiple( true );
    arg6.setListValuedTemplateAllowed( true );
    arg6.setNonListValuedTemplateAllowed( false );

    // Top-level list reference limited to NdConstrainedListProvider templates; the listed
    // exclusion filter names are passed through to the design tool.
    NdDesignProviderValuedTemplateArg arg7 = new NdDesignProviderValuedTemplateArg
      (
       ARG_FILTER_PARAMETERS_LIST
       );
    arg7.setDisplayKey( "ValueListReference" );    
    arg7.setDisplayName( NdStrings.getString( "ClassMembersSupportedParamTypeArgDisplayName" ) );
    arg7.setNewCmdName( NdStrings.getString( "ClassMembersSupportedParamTypeArgCommandName" ) );
    arg7.setDescription( NdStrings.getString( "ClassMembersSupportedParamTypeArgDescription" ) );
    arg7.setGlobalTemplateAllowed( true );
    arg7.setLocalTemplateAllowed( true );
    arg7.setGroup(NdStrings.getString("ListOfValues"));
    arg7.setMultiple( true );
    arg7.setListValuedTemplateAllowed( true );
    arg7.setNonListValuedTemplateAllowed( false );
    arg7.setAllowedProviderClassName( "com.quarilix.template.engine.NdConstrainedListProvider"  );
    arg7.setExclusionFilters( new String[]{ "parent-filter", "duplicate-template-filter", "non-list-provider-filter" } );
    vector.addElement( arg7 );

    // Groups arg4, arg5 and arg6 into one repeatable property filter entry.
    NdDesignProviderMultiArg arg8 = new NdDesignProviderMultiArg
      (
       ARG_FILTER_PROPERTY
       );
    arg8.setDisplayKey( "Filter" );
    arg8.setDisplayName( NdStrings.getString( "ClassMembersPropertyFilterArgDisplayName" ) );
    arg8.setNewCmdName( NdStrings.getString( "ClassMembersPropertyFilterArgDisplayName" ) );
    arg8.setDescription( NdStrings.getString( "ClassMembersPropertyFilterArgDisplayName" ) );
    arg8.setArgumentDescriptors( new NdDesignProviderArg[]{ arg4, arg5, arg6 } );
    arg8.setMultiple( true );
    arg8.setMandatory( false );
    vector.addElement( arg8 );

    // Separate instance with the same settings as arg4, used inside the method filter group.
    NdDesignProviderSrlTypeArg arg9 = new NdDesignProviderSrlTypeArg
      (
       ARG_FILTERED_CLASS
       );
    arg9.setDisplayKey( "FilteredClass" );    
    arg9.setDisplayName( NdStrings.getString( "ClassMembersFilteredClassArgDisplayName" ) );
    arg9.setDescription( NdStrings.getString( "ClassMembersFilteredClassArgDisplayName" ) );
    arg9.setTypeFlags( 26 );
    arg9.setDependentArgName( ARG_TEMPLATE );
    arg9.setMandatory( true );
    arg9.setMultiple( false );

    // Method-name picker limited to entities of type "method"; it reuses the FilteredProperty
    // display key.
    NdDesignProviderSrlEntityArg arg10 = new NdDesignProviderSrlEntityArg
      (
       ARG_FILTER_METHOD_NAME 
       );
    arg10.setDisplayKey( "FilteredProperty" );    
    arg10.setDisplayName( NdStrings.getString( "ClassMembersFilteredMethodArgDisplayName" ) );

    arg10.setNewCmdName( NdStrings.getString( "ClassMembersFilteredMethodCommandArgDisplayName" ) );

    arg10.setDescription( NdStrings.getString( "ClassMembersFilteredMethodArgDisplayName" ) );
    arg10.setTypes( new String[]{ "method" } );
    arg10.setDependentArgNames( new String[]{ ARG_FILTERED_CLASS } );
    arg10.setMandatory( false );
    arg10.setMultiple( true );

    // Method counterpart of arg6: list-valued templates whose values are method names to drop.
    NdDesignProviderValuedTemplateArg arg11 = new NdDesignProviderValuedTemplateArg
      (
       ARG_FILTER_METHOD_LIST
       );
    arg11.setDisplayKey( "FilteredPropertyList" );    
    arg11.setDisplayName( NdStrings.getString( "ClassMembersFilteredMethodsListArgDisplayName" ) );
    arg11.setNewCmdName( NdStrings.getString( "ClassMembersFilteredMethodsListCommandArgDisplayName" ) );
    arg11.setDescription( NdStrings.getString( "ClassMembersFilteredMethodsListArgDisplayName" ) );
    arg11.setGlobalTemplateAllowed( true );
    arg11.setLocalTemplateAllowed( true );
    arg11.setMandatory( false );
    arg11.setMultiple( true );
    arg11.setListValuedTemplateAllowed( true );
    arg11.setNonListValuedTemplateAllowed( false );

    // Groups arg9, arg10 and arg11 into one repeatable method filter entry.
    NdDesignProviderMultiArg arg12 = new NdDesignProviderMultiArg
      (
       ARG_FILTER_METHOD
       );
    arg12.setDisplayKey( "Filter" );
    arg12.setDisplayName( NdStrings.getString( "ClassMembersMethodFilterArgDisplayName" ) );
    arg12.setNewCmdName( NdStrings.getString( "ClassMembersMethodFilterArgDisplayName" ) );
    arg12.setDescription( NdStrings.getString( "ClassMembersMethodFilterArgDisplayName" ) );
    arg12.setArgumentDescriptors( new NdDesignProviderArg[]{ arg9, arg10, arg11 } );
    arg12.setMultiple( true );
    arg12.setMandatory( false );
    vector.addElement( arg12 );

    // Class selector for a restrict group; setArgs falls back to ANY_CLASS_KEY when it is left
    // empty.
    NdDesignProviderSrlTypeArg arg13 = new NdDesignProviderSrlTypeArg
      (
       ARG_RESTRICT_TO_CLASS
       );
    arg13.setDisplayKey( "FilteredClass" );    
    arg13.setDisplayName( NdStrings.getString( "ClassMembersFilteredClassArgDisplayName" ) );
    arg13.setNewCmdName( NdStrings.getString( "ClassMembersFilteredClassArgDisplayName" ) );
    arg13.setDescription( NdStrings.getString( "ClassMembersFilteredClassArgDescription" ) );
    arg13.setTypeFlags( 26 );
    arg13.setGroup( NdStrings.getString( "ClassMembersRestrictionFilter" ) );
    arg13.setDependentArgName( ARG_TEMPLATE );
    arg13.setMandatory( true );
    arg13.setMultiple( false );

    // Repeatable type-name picker for return types that members must match; it uses a different
    // type flag value from the class pickers.
    NdDesignProviderSrlTypeArg arg14 = new NdDesignProviderSrlTypeArg( ARG_RESTRICT_TO_TYPE_ELEMENT );
    arg14.setDisplayName( NdStrings.getString( "ClassMembersTypeNameArgDisplayName" ) );
    arg14.setNewCmdName( NdStrings.getString( "ClassMembersTypeNameArgDisplayName" ) );
    arg14.setDescription( NdStrings.getString( "ClassMembersTypeNameArgDescription" ) );
    arg14.setDisplayKey( "FilteredProperty" );    
    arg14.setTypeFlags( 27 );
    arg14.setGroup( NdStrings.getString( "ClassMembersTypeNameArgDisplayName" ) );
    arg14.setMandatory( false );
    arg14.setMultiple( true );

    // List-valued templates whose values add more type names to the restrict filter.
    NdDesignProviderValuedTemplateArg arg15 = new NdDesignProviderValuedTemplateArg( ARG_RESTRICT_TO_TYPE_LIST );
    arg15.setDisplayKey( "FilteredPropertyList" );    
    arg15.setDisplayName( NdStrings.getString( "ClassMembersRestrictTypeListArgDisplayName" ) );
    arg15.setNewCmdName( NdStrings.getString( "ClassMembersRestrictTypeListArgDisplayName" ) );
    arg15.setDescription( NdStrings.getString( "ClassMembersRestrictTypeListArgDescription" ) );
    arg15.setGlobalTemplateAllowed( true );
    arg15.setLocalTemplateAllowed( true );
    arg15.setMandatory( false );
    arg15.setMultiple( true );
    arg15.setListValuedTemplateAllowed( true );
    arg15.setNonListValuedTemplateAllowed( false );

    // Restrict group; its children are listed with the type element before the class selector.
    NdDesignProviderMultiArg arg16 = new NdDesignProviderMultiArg( ARG_RESTRICT_TO );
    arg16.setDisplayKey( "Filter" );
    arg16.setDisplayName( NdStrings.getString( "ClassMembersRestrictArgDisplayName" ) );
    arg16.setNewCmdName( NdStrings.getString( "ClassMembersRestrictArgDisplayName" ) );
    arg16.setDescription( NdStrings.getString( "ClassMembersRestrictArgDescription" ) );
    arg16.setArgumentDescriptors( new NdDesignProviderArg[] { arg14, arg13, arg15} );
    arg16.setMultiple( true );
    arg16.setMandatory( false );
    vector.addElement( arg16 );

    // Type-name picker for the exclude group; its name resolves to the exclude-to-type-name key
    // read by setArgs.
    NdDesignProviderSrlTypeArg arg17 = new NdDesignProviderSrlTypeArg( ARG_EXCLUDE_TO_TYPE_ELEMENT );
    arg17.setDisplayName( NdStrings.getString( "ClassMembersTypeNameArgDisplayName" ) );
    arg17.setNewCmdName( NdStrings.getString( "ClassMembersTypeNameArgDisplayName" ) );
    arg17.setDescription( NdStrings.getString( "ClassMembersTypeNameArgDescription" ) );
    arg17.setDisplayKey( "FilteredProperty" );    
    arg17.setTypeFlags( 27 );
    arg17.setMandatory( false );
    arg17.setMultiple( true );

    NdDesignProviderSrlTypeArg arg18 = new NdDesignProviderSrlTypeArg
      (
       ARG_EXCLUDE_TO_CLASS
       );
    arg18.setDisplayKey( "FilteredClass" );    
    arg18.setDisplayName( NdStrings.getString( "ClassMembersFilteredClassArgDisplayName" ) );
    arg18.setNewCmdName( NdStrings.getString( "ClassMembersFilteredClassArgDisplayName" ) );
    arg18.setDescription( NdStrings.getString( "ClassMembersFilteredClassArgDescription" ) );
    arg18.setTypeFlags( 26 );
    arg18.setDependentArgName( ARG_TEMPLATE );
    arg18.setMandatory( true );
    arg18.setMultiple( false );

    // List-valued templates whose values add more type names to the exclude filter.
    NdDesignProviderValuedTemplateArg arg19 = new NdDesignProviderValuedTemplateArg( ARG_EXCLUDE_TO_TYPE_LIST );
    arg19.setDisplayKey( "FilteredPropertyList" );    
    arg19.setDisplayName( NdStrings.getString( "ClassMembersExcludeTypeListArgDisplayName" ) );
    arg19.setNewCmdName( NdStrings.getString( "ClassMembersExcludeTypeListArgDisplayName" ) );
    arg19.setDescription( NdStrings.getString( "ClassMembersExcludeTypeListArgDescription" ) );
    arg19.setGlobalTemplateAllowed( true );
    arg19.setLocalTemplateAllowed( true );
    arg19.setMandatory( false );
    arg19.setMultiple( true );
    arg19.setListValuedTemplateAllowed( true );
    arg19.setNonListValuedTemplateAllowed( false );

    // Exclude group combining arg17, arg18 and arg19.
    NdDesignProviderMultiArg arg20 = new NdDesignProviderMultiArg( ARG_EXCLUDE_TO );
    arg20.setDisplayKey( "Filter" );
    arg20.setDisplayName( NdStrings.getString( "ClassMembersExcludeArgDisplayName" ) );
    arg20.setNewCmdName( NdStrings.getString( "ClassMembersExcludeArgDisplayName" ) );
    arg20.setDescription( NdStrings.getString( "ClassMembersExcludeArgDescription" ) );
    arg20.setArgumentDescriptors( new NdDesignProviderArg[] {arg17, arg18, arg19} );
    arg20.setMultiple( true );
    arg20.setMandatory( false );
    vector.addElement( arg20 );

    NdDesignProviderArg[] descriptors = new NdDesignProviderArg[vector.size()];
    vector.copyInto( descriptors );

    return descriptors;
  }


  /**
   * Applies the superclass first, then walks the arguments in order. A later single-valued
   * argument replaces an earlier one, while repeated filter groups for the same class are merged
   * into one filter. Literal names are stored as given; list template references are resolved at
   * once through MemberNameFilter, so a recursive or invalid reference throws here. Parameter-type
   * lists are only collected and are resolved later.
   */
  public void setArgs(NdProviderContext fContext, NdProviderStaticArg[] fArgs)
                throws   NdTemplateException
  {
    super.setArgs( fContext, fArgs );

    Vector paramListArgsVector = new Vector();

    for ( int i = 0; i < fArgs.length; i++ )
    {
      String argName = fArgs [ i ].getName();

      if ( argName.equals( ARG_CLASS ) )
      {
        String value = fArgs [ i ].getValue();
        // A null or empty value keeps the class set by an earlier argument.
        if( value != null && value.length() != 0 )
        {
          className = value;
        }
      }
      else if ( argName.equals( ARG_SHOW_BUILTIN_FUNCTIONS ) )
      {
        String value = fArgs [ i ].getValue();
        if( value != null && value.length() != 0 )
        {
          // Boolean.valueOf gives true only for "true" in any letter case; any other non-empty
          // text sets false.
          builtinFunctions = Boolean.valueOf( value ).booleanValue();
        }
      }
      else if ( argName.equals ( ARG_STATIC_MEMBERS ) )
      {
        String value = fArgs [ i ].getValue();
        // A null value leaves the mode from an earlier argument in place.
        if( value != null && !value.equals( staticMembersMode ) )
        {
          staticMembersMode = value;
        }
      }
      else if ( argName.equals ( ARG_NONSTATIC_MEMBERS ) )
      {
        String value = fArgs [ i ].getValue();
        if( value != null && !value.equals( nonStaticMembersMode ) )
        {
          nonStaticMembersMode = value;
        }
      }
      else if ( argName.equals ( ARG_SORT_OPTION.getName ( ) ) )
      {
        sortOption = ARG_SORT_OPTION.findMatchingSortOption(  
          fArgs [ i ].getValue ( )  );

      }
      else if ( argName.equals( ARG_FILTER_PARAMETERS_LIST ) )
      {
        // Only arguments with a value are kept; their templates are looked up in
        // resolveParamTypeValues.
        if ( fArgs [ i ].getValue () != null )
        {
          paramListArgsVector.addElement( fArgs [ i ] );
        }
      }
      else if ( argName.equals ( ARG_FILTER_METHOD ) )
      {
        // The local className shadows the field here, so this group only selects a filter table
        // key and does not change the entity class.
        NdProviderStaticSingleArg[] nestedArgs = fArgs [ i ].getMultiValue();
        Vector metStringList = new Vector();
        Vector metListNameList = new Vector();
        String className = null;

        for ( int j = 0; j < nestedArgs.length; j++ )
        {
          String argNamePath = nestedArgs [ j ].getName();
          String argValue = nestedArgs [ j ].getValue();

          // must validate the value now before continuing.
          if ( argValue == null || argValue.length () == 0 )
          {
            continue;
          }

          if ( argNamePath.equals ( ARG_FILTERED_CLASS ) )
          {
            className = argValue;
          }
          else if ( argNamePath.equals ( ARG_FILTER_METHOD_NAME ) )
          {
            metStringList.addElement( argValue );
          }
          else if ( argNamePath.equals ( ARG_FILTER_METHOD_LIST ) )
          {
            // Entries are template reference strings, resolved by the filter into the
            // instantiation values of those templates.
            metListNameList.addElement( argValue );
          }
        }

        // get the correct filter object

        if ( className != null )
        {
          // Groups without a filtered class are dropped. An existing filter for the class gains
          // the new names, so two groups naming class Person add up.
          MemberNameFilter filter = (MemberNameFilter)getMethodFilters ().get ( className );
          if (  filter == null )
          {
            // The constructor adds the literal names and resolves the templates before the filter
            // is stored, so a failing reference leaves this class without a new entry.
            filter = new MemberNameFilter( fContext, fArgs [ i ], metStringList, metListNameList );
            getMethodFilters ().put ( className, filter );
          }
          else
          {
            filter.addAllNames ( metStringList );
            filter.resolveAndAddNames ( fContext, fArgs [ i ], metListNameList );
          }
        }
      }
      else if ( argName.equals ( ARG_FILTER_PROPERTY ) )
      {
        // Same steps as the method group, filling the property-name table instead.
        NdProviderStaticSingleArg[] nestedArgs = fArgs [ i ].getMultiValue();
        Vector propStringList = new Vector();
        Vector propListNameList = new Vector();
        String className = null;

        for ( int j = 0; j < nestedArgs.length; j++ )
        {
          String argNamePath = nestedArgs [ j ].getName();
          String argValue = nestedArgs [ j ].getValue();

          // must validate the value now before continuing.
          if ( argValue == null || argValue.length () == 0 )
          {
            continue;
          }

          if ( argNamePath.equals ( ARG_FILTERED_CLASS ) )
          {
            className = argValue;
          }
          else if ( argNamePath.equals ( ARG_FILTER_PROPERTY_NAME ) )
          {
            propStringList.addElement( argValue );
          }
          else if ( argNamePath.equals ( ARG_FILTER_PROPERTY_LIST ) )
          {
            propListNameList.addElement( argValue );
          }
        }

        // get the correct filter object

        if ( className != null )
        {
          MemberNameFilter filter = (MemberNameFilter)getPropertyFilters ().get ( className );

          if (  filter == null )
          {
            filter = new MemberNameFilter( fContext, fArgs [ i ], propStringList, propListNameList );
            getPropertyFilters ().put ( className, filter );
          }
          else
          {
            filter.addAllNames ( propStringList );
            filter.resolveAndAddNames ( fContext, fArgs [ i ], propListNameList );
          }
        }

      }
      else if ( argName.equals ( ARG_RESTRICT_TO ) )
      {
        // Collects restrict type names and template references; the local className shadows the
        // field.
        NdProviderStaticSingleArg[] nestedArgs = fArgs [ i ].getMultiValue();
        Vector typeNameList = new Vector();
        Vector typeListNameList = new Vector();
        String className = null;

        for ( int j = 0; j < nestedArgs.length; j++ )
        {
          String argNamePath = nestedArgs [ j ].getName();
          String argValue = nestedArgs [ j ].getValue();

          // must validate the value now before continuing.
          if ( argValue == null || argValue.length () == 0 )
          {
            continue;
          }

          if ( argNamePath.equals ( ARG_RESTRICT_TO_CLASS ) )
          {
            className = argValue;
          }
          else if ( argNamePath.equals ( ARG_RESTRICT_TO_TYPE_ELEMENT ) )
          {
            // Keeps the literal list free of duplicates, although the filter's Hashtable would
            // merge them as well.
            if ( !typeNameList.contains ( argValue ) )
            {            
              typeNameList.addElement( argValue );
            }
          }
          else if ( argNamePath.equals ( ARG_RESTRICT_TO_TYPE_LIST ) )
          {
            typeListNameList.addElement( argValue );
          }
        }

        // A group without a class applies to any entity and is stored under ANY_CLASS_KEY.
        if ( className == null )
        {
          className = ANY_CLASS_KEY;
        }

        // get the correct filter object
        MemberNameFilter filter = (MemberNameFilter)getRestrictFilters ().get ( className );
        if (  filter == null )
        {
          // create a new filter
          filter = new MemberNameFilter( fContext, fArgs [ i ], typeNameList, typeListNameList );
          getRestrictFilters ().put ( className, filter );
        }
        else
        {
          filter.addAllNames ( typeNameList );
          filter.resolveAndAddNames ( fContext, fArgs [ i ], typeListNameList );
        }
      }
      else if ( argName.equals ( ARG_EXCLUDE_TO ) )
      {
        // Mirror of the restrict branch, filling the exclude table.
        NdProviderStaticSingleArg[] nestedArgs = fArgs [ i ].getMultiValue();
        Vector typeNameList = new Vector();
        Vector typeListNameList = new Vector();
        String className = null;

        for ( int j = 0; j < nestedArgs.length; j++ )
        {
          String argNamePath = nestedArgs [ j ].getName();
          String argValue = nestedArgs [ j ].getValue();

          // must validate the value now before continuing.
          if ( argValue == null || argValue.length () == 0 )
          {
            continue;
          }

          if ( argNamePath.equals ( ARG_EXCLUDE_TO_CLASS ) )
          {
            className = argValue;
          }
          else if ( argNamePath.equals ( ARG_EXCLUDE_TO_TYPE_ELEMENT ) )
          {
            if ( !typeNameList.contains ( argValue ) )
            {            
              typeNameList.addElement( argValue );
            }
          }
          else if ( argNamePath.equals ( ARG_EXCLUDE_TO_TYPE_LIST ) )
          {
            typeListNameList.addElement( argValue );
          }
        }

        if ( className == null )
        {
          className = ANY_CLASS_KEY;
        }

        // get the correct filter object
        MemberNameFilter filter = (MemberNameFilter)getExcludeFilters ().get ( className );
        if (  filter == null )
        {
          // create a new filter
          filter = new MemberNameFilter( fContext, fArgs [ i ], typeNameList, typeListNameList );

          getExcludeFilters ().put ( className, filter );
        }
        else
        {
          filter.addAllNames ( typeNameList );
          filter.resolveAndAddNames ( fContext, fArgs [ i ], typeListNameList );
        }

      }
    }
    // paramListArgs is replaced only when at least one list argument was seen; otherwise the
    // earlier value, null after reset, stays.
    if ( paramListArgsVector.size () > 0 )
    {
      paramListArgs = new NdProviderStaticArg[ paramListArgsVector.size () ];
      paramListArgsVector.copyInto ( paramListArgs );
    }
  }


  public String getDisplayKey(NdProviderContext fContext)
                       throws   NdTemplateException
  {
    return "CustomProvider";
  }

  public String getDescription(NdProviderContext fContext)
    throws   NdTemplateException
  {
    return NdStrings.getString( "ClassMembersProviderDescription" );
  }

  public String getDisplayName(NdProviderContext fContext)
    throws   NdTemplateException
  {
    return NdStrings.getString( "ClassMembersProviderDisplayName" );
  }


  /**
   * Rebuilds the list from the BOM on each call; nothing is cached apart from the parameter type
   * values.
   */
  public String[] getAllowedInstantiationValues(NdProviderContext fContext)
                                         throws NdTemplateException
  {
    return buildAllowedValues( fContext, INSTANTIATION_MODE );
  }

  public Object[] getAllowedDisplayValues(NdProviderContext fContext)
                                   throws NdTemplateException
  {
    return buildAllowedValues( fContext,  DISPLAY_MODE );
  }


  /**
   * Null when no class argument was given, in which case filters fall back to ANY_CLASS_KEY and no
   * class members are listed.
   */
  public String getEntityName()
  {
    return className;
  }

  /**
   * Returns the type followed by its superclasses, walking getSuperclass until null; for example
   * Employee extending Person gives [Employee, Person, ...]. When no BOM support is given or the
   * class is not found, the given name alone is returned, and a null name then gives an empty
   * array.
   */
  protected String[] getParentTypeNames( NdPromBomSupport fBomSupport,
                                         String fTypeName )
  {
    Vector typeNames = new Vector();

    if( fBomSupport != null )
    {
      NdExternalClass currClass = fBomSupport.getBomClass( fTypeName );
      while( currClass != null )
      {
        typeNames.addElement( currClass.getName() );

        currClass = currClass.getSuperclass();
      }
    }

    if( typeNames.size() == 0
        && fTypeName != null )
    {
      typeNames.addElement( fTypeName );
    }

    String[] names = new String[ typeNames.size() ];
    typeNames.copyInto( names );

    return names;
  }


  /**
   * Called from matchesTypeFilter with the member's type in fFilterType and the filter type's BOM
   * class in fClass. It is true when the member type's BOM class is assignable to that class, so a
   * filter on Person accepts a member returning Employee if Employee extends Person. It is false
   * when either class is missing.
   */
  protected boolean isTypeApplicable( NdPromBomSupport fBomSupport,
                                      NdExternalTypeDescriptor fFilterType, // The type on which to filter.
                                      NdExternalClass fClass )
    throws   NdRomException
  {
    boolean applied = false;

    NdPromClass bomClass = fBomSupport.getBomClass( fFilterType );
    if( bomClass != null
        && fClass != null )
    {
      //bomClass is a child of fClass
      applied =  fClass.isAssignableFrom( bomClass );
    }

    return applied;
  }


  /**
   * Package-level switch for the deep return-type search used in the keep step.
   */
  void setDeepTypeChecks( boolean fDeep )
  {
    deepTypeChecks = fDeep;
  }

  /**
   * Package-level switch for prefixing names with the entity class.
   */
  void setQualifyNames( boolean fQualify )
  {
    qualifyNames = fQualify;
  }

  /*
   * Sets up the restrict, property and method filters for the current entity,
   * or for any class when no entity is set.
   */
  void initializeFilters ( NdProviderContext context, Vector fIncludes, Vector fProperties, Vector fMethods, boolean fRestricted, Vector fTypeNames )
  {
    // Stores the collection settings before looking up filters, so they apply even if the filter
    // creation below fails.
    String localClassName = getEntityName();
    this.collectionRestricted = fRestricted;
    this.collectionTypeNames = fTypeNames;

    if ( getEntityName () == null )
    {
      // With no entity, the given names go into the any-class entries.
      localClassName = ANY_CLASS_KEY;
    }

    MemberNameFilter filter = (MemberNameFilter)getRestrictFilters().get( localClassName );    
    if ( filter == null )
    {
      try
      {
        // A new filter has no template references, so only the given names are added; a failure is
        // ignored and leaves the table without an entry for the key.
        filter = this.new MemberNameFilter ( context, null, fIncludes, EMPTY_VECTOR );
        getRestrictFilters ().put ( localClassName, filter );    
      }
      catch ( NdTemplateException eThrown )
      {
        //no-op
      }

    }
    else
    {
      // fillSet replaces the existing names instead of merging, so names added earlier by setArgs
      // are dropped.
      fillSet ( filter.getNames (), fIncludes );

    }

    filter = (MemberNameFilter) getPropertyFilters ().get ( localClassName );

    if ( filter == null )
    {
      try
      {
        filter = this.new MemberNameFilter ( context, null, fProperties, EMPTY_VECTOR );
        getPropertyFilters ().put ( localClassName, filter );    
      }
      catch ( NdTemplateException eThrown )
      {
        //no-op
      }
    }
    else
    {
      fillSet ( filter.getNames (), fProperties );
    }

    filter = (MemberNameFilter) getMethodFilters ().get ( localClassName );

    if ( filter == null )
    {
      try{
        filter = this.new MemberNameFilter ( context, null, fMethods, EMPTY_VECTOR );
        getMethodFilters ().put ( localClassName, filter );    
      }
      catch ( NdTemplateException eThrown )
      {
        //no-op
      }
    }
    else
    {
      fillSet ( filter.getNames (), fMethods );
    }

  }

  /**
   * Set of names stored as key and value in a Hashtable, so a lookup is a non-null get. It holds
   * type names in the restrict and exclude tables and member names in the property and method
   * tables.
   */
  private class MemberNameFilter 
  {
    private Hashtable names;

    /**
     * The capacity counts ten slots for each template reference; for example, 3 names and 2
     * references give (3 + 20) / 2 * 2 + 1 = 23.
     */
    MemberNameFilter ( NdProviderContext context, NdProviderStaticArg arg, Vector maps, Vector referenceVector ) throws NdTemplateException
    {
      // rounded down to an even number, plus one for an odd capacity
      int capacity = ( ( maps.size() + referenceVector.size() * 10 )/2 ) * 2 + 1;
      names = new Hashtable( capacity, 1.0f );
      addAllNames ( maps );
      resolveAndAddNames ( context, arg, referenceVector );
    }

    /**
     * Returns the live table; callers such as fillSet and the filter steps read or change it
     * directly.
     */
    public Hashtable getNames()
    {
      return this.names;
    }

    /**
     * Puts each element as key and value, so duplicates collapse. A null element would make
     * Hashtable.put throw, which is why setArgs skips empty values.
     */
    public void addAllNames ( Vector fVector  )
    {
      Enumeration e = fVector.elements();

      while( e.hasMoreElements() )
      {
        Object name = e.nextElement();
        names.put( name, name );
      }

    }

    /**
     * Adds the instantiation values of each referenced list template. The ADD_LISTS marker is set
     * on the context for the whole loop, so a referenced template that reaches this provider again
     * finds it and throws a recursion exception. Each template's provider is released after use,
     * and the marker is removed even when a step fails.
     */
    public void resolveAndAddNames ( NdProviderContext context, NdProviderStaticArg arg,  Vector fTemplateReferenceList ) throws NdTemplateException
    {    	
      // Checked before the marker is set, so only a call nested inside another resolution hits it.
      if ( context.isInvoked (NdPromSrlClassMembersProvider.this, ADD_LISTS )   )
      {
        throw new NdProviderRecursiveInvocationException( NdPromSrlClassMembersProvider.this, context );
      }
    	
      Enumeration e = fTemplateReferenceList.elements();

      NdRepositoryItemReference reference = null;
      try
      {
        context.setInvoker ( NdPromSrlClassMembersProvider.this, ADD_LISTS );
        while( e.hasMoreElements() )
        {
          NdValuedTemplate valuedTemplate = null;

          try
          {
            // reference is kept outside the try so that the cast failure message can name it.
            reference = createRepositoryItemReference ( context,
              (String) e.nextElement() );
            valuedTemplate = (NdValuedTemplate) context.lookupTemplate
              (
               reference,
               arg
               );

            // A template or provider of another type raises ClassCastException, which is reported
            // below as a template that is not a constrained list.
            String[] values =  ((NdConstrainedListProvider)valuedTemplate.getProvider ( false )).getAllowedInstantiationValues ( context );
            // A null values array adds nothing.
            for ( int i=0; values !=null && i < values.length ; i++ )
            {
              names.put( values [i], values [i] );
            }
          }
          catch ( java.lang.ClassCastException eThrown )
          {
            throw new NdTemplateException
              (
	           NdStrings.formatWithOne
	           (
	            "DelegatedTemplateNotConstrained",
	            (Object)reference
	           )
              );

          }
          catch ( NdInvalidTemplateException eThrown )
          {
            // Invalid templates are wrapped so callers only deal with NdTemplateException.
            throw new NdTemplateException( eThrown );
          }
          catch ( NdProviderRecursiveInvocationException eThrown )
          {
            // only a cycle through the current template is reported as circular
            NdValuedTemplate referenceTemplate = context.getValuedTemplate ();
            if ( referenceTemplate == eThrown.getTemplate () )
            {
              throw new NdTemplateException
              (
                eThrown,
                NdStrings.formatWithOne
                (
	              "CircularClassPropertiesFilter",
	              TemplateLocationNames.describeTemplate( referenceTemplate )
                )
              );
            }
            else
            {
              // A cycle through some other template is passed up unchanged so that the invocation
              // it belongs to can report it.
              throw eThrown;
            }
          }
          finally
          {
            // valuedTemplate stays null when the lookup or the cast to NdValuedTemplate failed, so
            // there is no provider to release.
            if( valuedTemplate != null )
            {
              valuedTemplate.releaseProvider();
            }
          }
        }
      }
      finally
      {
        // Removing the marker in finally keeps later resolutions from being taken as recursive
        // after a failure.
        context.removeInvoker ( NdPromSrlClassMembersProvider.this, ADD_LISTS );
      }
    } // end resolveAndAddNames



    /**
     * Returns the entries of fList that are not in the set, in their original order; for example,
     * names {b} and list [a, b, c] give [a, c].
     */
    public String[] excludeNames ( String[] fList )
    {
      Vector vector = new Vector();

      for ( int i=0; i < fList.length; i++ )
      {
        if ( names.get ( fList [ i ]  ) == null )
        {
          vector.addElement ( fList [ i ] );
        }
      }

      String [] returnArray = new String [ vector.size () ];
      vector.copyInto ( returnArray );

      return returnArray;
    } // end method


    /**
     * Removes matching entries in place; the index steps back after each removal so that the
     * element shifted into that slot is checked too.
     */
    public void removeNamesFrom ( Vector fList  )
    {
      for( int i = 0; i < fList.size(); i++ )
      {
        if( names.get( fList.elementAt( i ) ) != null )
        {
          fList.removeElementAt( i-- );
        }
      }
    }

  } // end class MemberNameFilter



  /**
   * Computes the parameter type list once and caches it until reset. For each argument whose
   * template resolves, the provider's values are merged in order without duplicates. It returns
   * null when no parameter-type arguments were given.
   */
  private Vector resolveParamTypeValues ( NdProviderContext context ) throws NdTemplateException
  {
    if ( this.paramTypeValues == null && this.paramListArgs != null )
    {
      paramTypeValues = new Vector();

      for ( int i = 0; i < this.paramListArgs.length; i++ )
      {
        // A null provider means the argument was not available and nothing was pushed, so there is
        // nothing to undo.
        NdConstrainedListProvider listProvider = resolveListProvider ( context, this.paramListArgs [ i ] );
        if ( listProvider == null )
        {
          continue;
        }
        String values [];
        try
        {
          values = listProvider.getAllowedInstantiationValues ( context );
        }
        finally
        {
          // Undo what resolveListProvider set up, the mark last, as its key holds the stack tops.
          NdValuedTemplate valuedTemplate = context.getValuedTemplate ();
          context.popCurrentElement ();
          context.popValuedTemplate ();
          context.removeInvoker ( this, 200 );
          valuedTemplate.releaseProvider ();
        }
        for ( int j = 0; values != null && j < values.length; j++ )
        {
          // contains keeps the merged list free of repeats across templates.
          if ( ! paramTypeValues.contains ( values [ j ] ) )
          {
            paramTypeValues.addElement ( values [ j ] );
          }
        }
      }
    }

    return paramTypeValues;

  }


  /**
   * Looks up the referenced template and returns its provider cast to a constrained list. On
   * success the context keeps the invoker marker plus a pushed valued template and current
   * element, and the caller must pop and remove them in reverse after reading values. On a
   * template error the marker is removed and the error is wrapped.
   */
  private NdConstrainedListProvider resolveListProvider ( NdProviderContext fContext, NdProviderStaticArg arg  ) throws NdTemplateException
  {
    if ( arg.isNotAvailable() )
    {
      // The reason is printed only in debug mode; otherwise the argument is silently skipped.
      if( NdSystemProperties.isDebugModeEnabled() )
      {
        arg.getNotAvailableReason().printStackTrace( System.err );
      }
      return null ;
    }
    try
    {
      NdRepositoryItemReference reference = fContext.getTemplateManager().getReferenceFactory().createRepositoryItemReference ( arg.getValue() );

      // The marker is set before the lookup so that nested lookups during it can see this provider
      // as an invoker.
      fContext.setInvoker ( this, 200 );
      NdValuedTemplate valuedTemplate = (NdValuedTemplate) fContext.lookupTemplate ( reference, arg  );
      NdTemplateValueProvider provider = valuedTemplate.getProvider( false );
      fContext.pushValuedTemplate ( valuedTemplate );
      // Pushes the current element again so that the provider evaluates against the same element
      // while the template is on top.
      fContext.pushCurrentElement ( fContext.getCurrentElement() );
      return (NdConstrainedListProvider) provider;
    }
    catch ( NdInvalidTemplateException eThrown )
    {
      fContext.removeInvoker ( this, 200 );
      throw new NdTemplateException ( eThrown );
    }
    catch ( NdTemplateException eThrown )
    {
      fContext.removeInvoker ( this, 200 );
      throw new NdTemplateException ( eThrown );
    }
  }





  /**
   * Replaces the table's contents with the vector's elements, each stored as key and value.
   */
  private void fillSet( Hashtable fTable, Vector fVector )
  {
    fTable.clear();

    for( int i = 0; i < fVector.size(); i++ )
    {
      Object value = fVector.elementAt( i );

      fTable.put( value, value );
    }
  }



  /**
   * Drives the whole build: gather members, add built-ins, filter by parameter type, by return
   * type and by name, format both string forms, sort, then join properties before methods. It
   * throws when the project gives no BOM support. Both forms are built on every call and fMode
   * only picks which one is returned, so the two arrays always share order and length.
   */
  private String[] buildAllowedValues( NdProviderContext fContext,
                                       int fMode )
                                throws NdTemplateException
  {
    NdPromProject project = NdPromProviderUtil.getPromProject( fContext );

    NdPromBomSupport bomSupport = null;
    // Only rules projects supply BOM support; any other project type reaches the exception below.
    if( project instanceof NdPromRulesProject )
    {
      bomSupport =
        ( (NdPromRulesProject)project ).getBomSupport();
    }

    if( bomSupport == null )
    {
      throw new NdPromNoBomSupportException(
				  );
    }

    NdPromClass npc = null;

    String entityName = getEntityName();

    if( entityName != null )
    {
      // An unknown class name gives a null class and therefore no class members.
      npc = bomSupport.getBomClass( entityName );
    }


    Vector allProperties = null;
    Vector allMethods = null;

    if ( npc != null )
    {
      allProperties = getProperties( npc, bomSupport );
      allMethods = getMethods(npc, bomSupport );
    }
    else
    {
      allProperties = new Vector(0);
      // Built-ins can still be added below when there is no entity class.
      allMethods = new Vector();
    }

    if ( this.builtinFunctions )
    {
      addBuiltInFunctions( allMethods, project );
    }

    // Earliest and fastest exit
    if( allProperties.size() == 0
        && allMethods.size() == 0 )
    {
      // This exit comes before any parameter-type template is resolved, so an empty member set
      // causes no template lookups.
      return new String[ 0 ];
    }

    Vector paramTypeValuesLocal  = resolveParamTypeValues ( fContext );

    if ( paramTypeValuesLocal != null && paramTypeValuesLocal.size () > 0 )
    {
      // Only methods are filtered by parameter type; properties are not affected.
      allMethods =  filterByParamTypes ( allMethods, paramTypeValuesLocal, bomSupport  );
    }

    // Restrict and exclude filters compare return types, and the same tables are applied
    // separately to properties and to methods.
    Vector filteredProperties = filterMembers(  fContext, npc, bomSupport, allProperties,
                                                                    getRestrictFilters(),
                                                                    getExcludeFilters() );
    Vector filteredMethods = filterMembers(  fContext, npc, bomSupport, allMethods,
                                                                    getRestrictFilters(),
                                                                    getExcludeFilters() );


    // Name filters come last and remove members in place from the vectors returned above.
    applyFilters( bomSupport, propertyFilters, filteredProperties );
    applyFilters( bomSupport, methodFilters, filteredMethods );
    

    // Both forms are built for properties and methods so that the sort below can apply one
    // permutation to each pair.
    String[] propertiesInstantiation = getPropertyNames( filteredProperties,
                                                           INSTANTIATION_MODE );

    String[] propertiesDisplay = getPropertyNames( filteredProperties,
                                                     DISPLAY_MODE );

    String[] methodsInstantiation = getMethodSignatures( bomSupport,
                                                           filteredMethods,
                                                           INSTANTIATION_MODE );

    String[] methodsDisplay = getMethodSignatures( bomSupport,
                                                     filteredMethods,
                                                     DISPLAY_MODE );

    // Sorting is skipped while the context is validating. The permutation comes from the display
    // strings and is also applied to the instantiation strings; for example, display [b, a] gives
    // indices [1, 0], which reorder both arrays the same way.
    if( !fContext.isValidating()
        && sortOption!= null
        && sortOption.isSorting() )
    {
      int[] indices = new NdItemSorter( propertiesDisplay, sortOption.isCaseInsensitive() ).getSortedIndexes();
      String[] sortedProperties = new String[ propertiesDisplay.length ];
	  String[] sortedRtProperties = new String [ propertiesInstantiation.length ];
      for ( int i = 0; i < indices.length; i++ )
      {
	  sortedProperties[ i ] = propertiesDisplay[ indices[ i ] ];
	  sortedRtProperties [ i ]=  propertiesInstantiation[ indices[ i ] ] ;
      }
      propertiesDisplay = sortedProperties;
	  propertiesInstantiation = sortedRtProperties;

      indices = new NdItemSorter( methodsDisplay, sortOption.isCaseInsensitive() ).getSortedIndexes();
      String[] sortedDMethods = new String[ methodsDisplay.length ];
	  String[] sortedRTMethods = new String [ methodsInstantiation.length ];

      for ( int i = 0; i < indices.length; i++ )
      {
	  sortedDMethods[ i ] = methodsDisplay[ indices[ i ] ];
	  sortedRTMethods [ i ]=  methodsInstantiation[ indices[ i ] ] ;
      }
      methodsDisplay = sortedDMethods;
	  methodsInstantiation = sortedRTMethods;
    }

    // Properties fill the first part and methods the rest, so sorting only orders items within
    // each kind.
    String[] returnValues = new String[ propertiesDisplay.length +
                                        methodsDisplay.length ];

    if( fMode == DISPLAY_MODE )
    {
      System.arraycopy( propertiesDisplay, 0, returnValues, 
        0, propertiesDisplay.length );

      System.arraycopy( methodsDisplay, 0, returnValues,
        propertiesDisplay.length, methodsDisplay.length );
    }
    else
    {
      System.arraycopy( propertiesInstantiation, 0, returnValues, 
        0, propertiesInstantiation.length );
      System.arraycopy( methodsInstantiation, 0, returnValues,
        propertiesInstantiation.length, methodsInstantiation.length );
    }
    
    return returnValues;
  }

  /**
   * Keeps a member when every one of its parameter type names is in the allowed list. Members
   * without parameters, including properties, are kept; for example, with allowed [int], foo(int)
   * stays and foo(int,String) is dropped.
   */
  private static Vector filterByParamTypes ( Vector allMethods, Vector paramTypeValuesLocal, NdPromBomSupport bomSupport )
  {
    Vector result = new Vector ();

    for ( int i = 0; i < allMethods.size (); i++ ) 
    {
      boolean added = true;
      String [] paramTypes = getParameterTypeNames ( allMethods.elementAt ( i ), bomSupport );
      if ( paramTypes != null && paramTypes.length > 0 )
      {
        arrayLoop:
	for ( int j = 0; j < paramTypes.length; j++ )
	{
	  // One type missing from the list is enough to drop the method, so the loop stops at the
	  // first one.
	  if ( ! paramTypeValuesLocal.contains ( paramTypes [ j ] ) )
          {
            added = false;
            break arrayLoop;
	  }
        }
      }
      if ( added )
      {
        result.addElement ( allMethods.elementAt ( i ) );
      }
    }

    return result;
  }
  /**
   * For rules projects, appends the callable built-ins that are methods and not in
   * BUILTIN_FUNCTIONS, then every functional. A query failure while reading functionals returns
   * early and keeps the built-ins already added.
   */
  private void addBuiltInFunctions( Vector fMethods, NdPromProject fProject )
  {

    if( fProject instanceof NdPromRulesProject )
    {
      RuleSyntaxSupport serializationSupport = new RuleSyntaxSupport();
      serializationSupport.setProject( (NdPromRulesProject)fProject );

      NdPromNamed[] builtInFunctions = serializationSupport.getCallableBuiltIns();
      if( builtInFunctions != null )
      {
        for( int i = 0; i < builtInFunctions.length; i++ )
        {
          // Built-ins of other kinds are skipped so that only methods are listed.
          if ( ! ( builtInFunctions [ i ] instanceof NdExternalMethod ) )
          {
            continue;
          }
          NdExternalMethod method = (NdExternalMethod)builtInFunctions[ i ];

          if( !BUILTIN_FUNCTIONS.contains( method.getName() ) )
          {
            fMethods.addElement( builtInFunctions[i] );
          }

        }
      }

      NdPromSrlFunctional[] functionals = null;
      try
      {
        functionals = serializationSupport.getAllFunctionals();
      }
      catch( NdRomQueryException e )
      {
        return;
      }

      for ( int i = 0; functionals != null && i < functionals.length; i++ )
      {
        fMethods.addElement ( functionals [  i ] );
      }
    }
  }

  /**
   * Instantiation names are qualified as "Entity.name" when qualifyNames is set, and display names
   * are never qualified. Properties are only gathered when the entity class was found, so the
   * prefix is never null.
   */
  private String[] getPropertyNames( Vector fProperties, int fMode )
  {
    String[] names = new String[ fProperties.size() ];

    for( int i = 0; i < fProperties.size(); i++ )
    {
      NdExternalProperty property = (NdExternalProperty)fProperties.elementAt( i );
      if ( fMode == INSTANTIATION_MODE && this.qualifyNames )
      {
        names[ i ] = getEntityName()+ "." + property.getName();
      }
      else
      {
        names[ i ] = property.getName();
      }
    }

    return names;
  }

  /**
   * Formats each member in order, so signature i belongs to member i.
   */
  private String[] getMethodSignatures( NdPromBomSupport fBomSupport,
                                        Vector fMethods, int fMode )
  {
    String[] signatures = new String[ fMethods.size() ];

    for( int i = 0; i < fMethods.size(); i++ )
    {
      signatures[ i ] = formatMember( fMethods.elementAt( i ), fBomSupport, fMode );
    }

    return signatures;
  }



  /**
   * Removes members whose names appear in the filters keyed by the entity class or any of its
   * superclasses, then in the any-class filter. A name filter on Person therefore also applies
   * when listing Employee. Nothing happens when the table is empty.
   */
  private void applyFilters( NdPromBomSupport fBomSupport,
                             Hashtable fFilters,
                             Vector fMembers )
  {
    if( fFilters.size() == 0 )
    {
      return;
    }

    String[] typeNames = null;
    if( getEntityName() != null )
    {
      typeNames = getParentTypeNames(  fBomSupport,
                                       getEntityName() );
    }

    if( typeNames != null )
    {
      for( int i = 0; i < typeNames.length; i++ )
      {
	MemberNameFilter filter = (MemberNameFilter) fFilters.get( typeNames[ i ] );

	if( filter != null )
	{
          removeFilteredMembers( fMembers, filter.getNames() );
	}	
      }
    }

    MemberNameFilter filter = (MemberNameFilter)fFilters.get( ANY_CLASS_KEY );

    if( filter != null )
    {
      removeFilteredMembers( fMembers, filter.getNames() );
    }
  }

  /**
   * Reads each member's name by its type and removes it when the name is in the table. Members of
   * other types have no name and stay; the index steps back after a removal.
   */
  private void removeFilteredMembers( Vector fMembers, Hashtable fFilterList )
  {
    for( int i = 0; i < fMembers.size(); i++ )
    {
      String memberName = null;

      Object object = fMembers.elementAt( i );

      if( object instanceof NdExternalProperty )
      {
    memberName = ( (NdExternalProperty)object ).getName();
      }
      else if( object instanceof NdExternalMethod )
      {
    memberName = ( (NdExternalMethod)object ).getName();
      }
      else if( object instanceof NdPromNamed )
      {
    memberName = ( (NdPromNamed)object ).getName();
      }
      if ( memberName != null && fFilterList.get(  memberName ) != null )
      {
    fMembers.removeElementAt( i-- );
      }
    }
  }


  /**
   * Methods use the BOM name of their return type and functionals use their generic type text; any
   * other member gives null.
   */
  private String getReturnTypeName( Object fMember, NdPromBomSupport fBomSupport )
  {
    String returnTypeName = null;

    if( fMember instanceof NdExternalMethod )
    {
      returnTypeName = getExternalTypeName( ((NdExternalMethod)fMember).getReturnType(), fBomSupport );
    }
    else if( fMember instanceof NdPromSrlFunctional )
    {
      NdPromSrlGenericType srlGenericType = ( (NdPromSrlFunctional)fMember ).getSrlGenericType();
      if( srlGenericType != null )
      {
        returnTypeName = NdPromSrlGenericTypeContentUtil.convertToString( srlGenericType );
      }
    }
    return returnTypeName;
  }

  /**
   * Returns one type name per parameter, or an empty array when the member has no parameters or is
   * of another kind.
   */
  private static String [] getParameterTypeNames  ( Object fMember, NdPromBomSupport fBomSupport )
  {
    String [] paramTypeNames = new String [ 0 ];

    if( fMember instanceof NdExternalMethod )
    {
      NdExternalParameter[] extParam = ((NdExternalMethod)fMember).getParameters ();

      if ( extParam != null && extParam.length > 0 )
      {
        paramTypeNames = new String [ extParam.length ];
        for( int i = 0; i < extParam.length; i++ )
        {
          paramTypeNames [ i ] = getExternalTypeName( extParam [ i ].getType(), fBomSupport );
        }
      }
    }
    else if( fMember instanceof NdPromSrlFunctional )
    {
      NdPromSrlParameter [] srlParam = ((NdPromSrlFunctional)fMember).getSrlParameters ();
      if ( srlParam != null && srlParam.length > 0 )
      {
        paramTypeNames = new String [ srlParam.length ];
        for( int i = 0; i < srlParam.length; i++ )
        {
          paramTypeNames [ i ] = NdPromSrlGenericTypeContentUtil.convertToString ( srlParam [ i ].getSrlGenericType() );
        }
      }
    }

    return paramTypeNames;
  }

  /**
   * Only external methods report a declaring class; for anything else it is null, which turns off
   * qualification in formatMember.
   */
  private NdExternalClass getDeclaringClass( Object fMember )
  {
    NdExternalClass declaringClass = null;
    if( fMember instanceof NdExternalMethod )
    {
      declaringClass = ((NdExternalMethod)fMember).getDeclaringClass();
    }
    return declaringClass;
  }

  private Object[] getParameters( Object fMember )
  {
    Object[] parameters = null;
    if( fMember instanceof NdExternalMethod )
    {
      parameters = ((NdExternalMethod)fMember).getParameters();
    }
    else if( fMember instanceof NdPromSrlFunctional )
    {
      parameters = ((NdPromSrlFunctional)fMember).getSrlParameters();
    }
    return parameters;
  }

  /**
   * NdPromNamed is checked first, so a member implementing both types is named through that
   * interface.
   */
  private String getMemberName( Object fMember )
  {
    String memberName = null;
    if( fMember instanceof NdPromNamed )
    {
      memberName = ((NdPromNamed)fMember).getName();
    }
    else if( fMember instanceof NdExternalMethod )
    {
      memberName = ((NdExternalMethod)fMember).getName();
    }
    return memberName;
  }


  /**
   * Instantiation form is "ReturnType Entity.name(P1,P2)" and display form is
   * "Entity.name(P1,P2)". The entity prefix is added only for methods declared by the entity class
   * itself while qualifyNames is on, so an inherited method shows just "name(P1,P2)". Parameters
   * whose type text is null are left out.
   */
  private String formatMember( Object fMember, NdPromBomSupport fBomSupport, int fMode )
  {
    StringBuffer methodString = new StringBuffer();

    if( fMode == INSTANTIATION_MODE )
    {
      methodString.append( getReturnTypeName( fMember, fBomSupport ) );
      methodString.append( ' ' );
    }
    if( ( getDeclaringClass( fMember )!= null ) &&
      ( getDeclaringClass( fMember ).getName().equals( getEntityName() ) ) && this.qualifyNames )
    {
      methodString.append( getEntityName() );
      methodString.append( '.' );
    }
    methodString.append( getMemberName( fMember ) );
    methodString.append( "(" );

    Object[] parameters = getParameters( fMember );

    for( int j = 0; j < parameters.length; j++ )
    {
      String parameterString = null;

      if( parameters[ j ] instanceof NdExternalParameter )
      {
        parameterString = getExternalTypeName
          (
             ( (NdExternalParameter)parameters[ j ] ).getType(),
             fBomSupport
           );
      }
      else if( parameters[ j ] instanceof NdPromSrlParameter )
      {
        NdPromSrlGenericType srlGenericType = ( (NdPromSrlParameter)parameters[ j ] ).getSrlGenericType();
        if( srlGenericType != null )
        {
          parameterString = NdPromSrlGenericTypeContentUtil.convertToString( srlGenericType );
        }
      }

      if( parameterString != null )
      {
        methodString.append( parameterString );
        if( j < parameters.length - 1 )
        {
          methodString.append( "," );
        }
      }
    }

    methodString.append( ")" );

    return methodString.toString();
  }

  /**
   * Returns "Undefined" when the BOM cannot name the type, so formatting goes on.
   */
  private static String getExternalTypeName( NdExternalTypeDescriptor fTypeDescriptor,
                                             NdPromBomSupport fBomSupport )
  {
    String name = null;
    try
    {
      name = fBomSupport.getExternalTypeName( fTypeDescriptor );
    }
    catch ( NdRomException eThrown )
    {
      name = "Undefined";
    }

    return name;
  }

  /**
   * Returns null for a null name or when the lookup fails, so callers skip type names that cannot
   * be resolved instead of failing.
   */
  private NdExternalTypeDescriptor resolveTypeDescriptor ( String fTypeName, NdPromBomSupport bomSupport ) throws NdRomException
  {
    NdExternalTypeDescriptor td = null;
    if ( fTypeName != null )
    {
      try
      {
        td = bomSupport.getTypeDescriptor ( fTypeName );
      } catch ( NdRomException eThrown )
      {
        // no-op
      }
    }

    return td;
  }

  /**
   * Applies the restrict step and then the exclude step by return type. With both tables empty it
   * returns the input vector itself rather than a copy. Each non-empty restrict filter for the
   * entity, its superclasses or any class appends its matches, so the kept set is their union;
   * when none applies, every member is kept before exclusions are removed.
   */
  private Vector filterMembers(  NdProviderContext fContext, NdExternalClass fExternalClass, NdPromBomSupport fBomSupport,
                                 Vector fMembers, Hashtable fIncluded, Hashtable fExcluded ) throws NdTemplateException
  {
    if( fIncluded.size() == 0
        && fExcluded.size() == 0 )
    {
      return fMembers;
    }

    Vector filteredMembers = new Vector();

    String[] typeNames = null;

    int matchingCount = 0;

    if ( fIncluded.size () > 0 )
    {

      if( getEntityName() != null )
      {
        typeNames = getParentTypeNames(  fBomSupport, getEntityName()  );
      }

      if( typeNames != null )
      {
        for( int i = 0; i < typeNames.length; i++ )
        {
          MemberNameFilter filter = (MemberNameFilter) fIncluded.get( typeNames[ i ] );

          if( filter != null && filter.getNames().size() > 0 )
          {    
            // Counts restrict filters actually used; empty filters do not count, so a restrict
            // group with no resolvable names does not hide members.
            matchingCount++;  
            keepMembersByType( fContext, fBomSupport, filteredMembers,
                                    fMembers, filter );
          }
        }
      }


      MemberNameFilter filter = (MemberNameFilter)fIncluded.get( ANY_CLASS_KEY );

      if( filter != null && filter.getNames().size() > 0 )
      {
        matchingCount++;
        keepMembersByType( fContext, fBomSupport, filteredMembers,
                                    fMembers, filter );
      }

    }

    
    // if no restriction applied, keep them all before the exclusions are handled
    if ( matchingCount == 0 )
    {
      // Copies all members so that exclusion can remove from the new vector without touching the
      // input.
      for ( int i = 0; i < fMembers.size (); i++ )
      {
        filteredMembers.addElement ( fMembers.elementAt ( i ) );

      }
    }



    if( fExcluded.size() > 0 )
    {
      String []typeNames2 = null;
      // Exclusions consult the same superclass chain as restrictions, so an exclude filter on
      // Person also trims Employee.
      typeNames2 = getParentTypeNames(  fBomSupport, getEntityName() );

      if( typeNames2 != null )
      {
        for( int i = 0; i < typeNames2.length; i++ )
        {
          MemberNameFilter filter = (MemberNameFilter) fExcluded.get( typeNames2[ i ] );

          if( filter != null )
          {    
            removeMembersByType( fContext, fBomSupport, filteredMembers, filter );
          }
        }
      }

      MemberNameFilter filter = (MemberNameFilter)fExcluded.get( ANY_CLASS_KEY );

      if( filter != null )
      {
        removeMembersByType( fContext, fBomSupport, filteredMembers, filter );
      }
    }



    return filteredMembers;
  }



  /**
   * Collects the members matching the filter's types and removes them afterwards, so the vector is
   * not changed while it is scanned. Each key adds its descriptor to handleList and matches the
   * whole list again; the contains check in matchMembersToTypes keeps removeList free of repeats.
   * Keys come in Hashtable order.
   */
  private void removeMembersByType( NdProviderContext fContext, NdPromBomSupport fBomSupport,
                                         Vector fMembers, MemberNameFilter fFilter ) throws NdTemplateException
  {
    Enumeration keys = fFilter.getNames().keys();
    Vector handleList = new Vector();
    Vector removeList = new Vector();

    while( keys.hasMoreElements() )
    {
      String typeName = (String)keys.nextElement();

      try
      {
        NdExternalTypeDescriptor filterType = resolveTypeDescriptor ( typeName, fBomSupport );

        // Type names that cannot be resolved add nothing.
        if ( filterType != null )
        {
          handleList.addElement ( filterType );
        }

        if( handleList.size() > 0 )
        {
          matchMembersToTypes( fContext, handleList, fBomSupport, fMembers, 
                                  removeList, MODE_ALL );
        }
      }
      catch( NdRomException e )
      {
        // unlikely type
      }
    }
    if( removeList.size() > 0 )
    {
      for( int i = 0; i < removeList.size(); i++ )
      {
             // removeElement removes the first equal element, once for each listed member.
             fMembers.removeElement( removeList.elementAt( i ) );
      }
    }
  }

  /**
   * Resolves all of the filter's type names first, then matches once in MODE_NONE, which allows
   * deep checks. Matches are appended to fFilteredMembers without repeats, so several restrict
   * filters add up to a union.
   */
  private void keepMembersByType(  NdProviderContext fContext, NdPromBomSupport fBomSupport,
                                   Vector fFilteredMembers, Vector fAllMembers,
                                   MemberNameFilter fFilter ) throws NdTemplateException
  {
    try
    {
      Enumeration keys = fFilter.getNames().keys();

      Vector handledList = new Vector();

      while( keys.hasMoreElements() )
      {
        String typeName = (String)keys.nextElement();

        NdExternalTypeDescriptor filterType = resolveTypeDescriptor ( typeName, fBomSupport );
        if ( filterType != null )
        {
          handledList.addElement ( filterType );
        }
      }

      if( handledList.size() > 0 )
      {
        matchMembersToTypes( fContext, handledList, fBomSupport, fAllMembers, 
                                fFilteredMembers, MODE_NONE );
      }
    }
    catch( NdRomException e )
    {
      // unlikely type
    }
  }

  /**
   * For each filter type and each member, finds the member's return type and adds the member to
   * fHandledList when it matches. In MODE_NONE with deep checks on, a member that fails the direct
   * match may still be added if a type reachable from its return type matches. Members returning a
   * restricted collection are skipped.
   */
  private void matchMembersToTypes( NdProviderContext fContext,
                                    Vector fTypesToMatch,
                                    NdPromBomSupport fBomSupport,
                                    Vector fMembers,
                                    Vector fHandledList,
                                    int fMode )
                             throws NdRomException, NdTemplateException
  {
    Vector typeNames = null;
    if( this.deepTypeChecks
        && fMode == MODE_NONE )
    {
      // Filter type names for the deep search are built only when that search can run.
      typeNames = new Vector( fTypesToMatch.size() );

      for( int i = 0; i < fTypesToMatch.size(); i++ )
      {
        typeNames.addElement
          ( fBomSupport.getTypeName( (NdExternalTypeDescriptor)fTypesToMatch.elementAt( i ) ) );
      }
    }

    for( int i = 0; i < fTypesToMatch.size(); i++ )
    {
      boolean isPrimitiveFilter = false;

      NdExternalTypeDescriptor filterType = (NdExternalTypeDescriptor)fTypesToMatch.elementAt( i );

      // BOM class of the filter type, used by isTypeApplicable
      NdPromClass filterPromClass = fBomSupport.getBomClass ( filterType );

      // Special handling of primitives and final types
      if( filterType instanceof NdPrimitiveJavaTypeDescriptor
      &&  ( ( (NdPrimitiveJavaTypeDescriptor)filterType ).getJavaClass().isPrimitive()
      ||  Modifier.isFinal( ( (NdPrimitiveJavaTypeDescriptor)filterType ).getJavaClass().getModifiers() ) ) )
      {
        // Such filters are matched by descriptor equality alone, since a primitive or final Java
        // type has no subtypes to accept.
        isPrimitiveFilter = true;
      }

      for( int j = 0; j < fMembers.size(); j++ )
      {
        String memberName = null;
        NdExternalTypeDescriptor returnType = null;

        Object memberObj = fMembers.elementAt( j );
        if( memberObj instanceof NdExternalProperty )
        {
          returnType = ((NdExternalProperty)memberObj).getPropertyType();
          memberName = ((NdExternalProperty)memberObj).getName();
        }
        else if( memberObj instanceof  NdExternalMethod )
        {
          returnType = ((NdExternalMethod)memberObj).getReturnType();
          memberName = ((NdExternalMethod)memberObj).getName();
        }
        else if( memberObj instanceof  NdPromSrlFunctional )
        {
          // Functionals have no descriptor, so their generic type text is turned into one; an
          // unresolvable name leaves returnType null and the member unmatched.
          NdPromSrlGenericType srlGenericType = ((NdPromSrlFunctional)memberObj).getSrlGenericType();
          memberName =  ( (NdPromSrlFunctional) memberObj ).getName();

          if( srlGenericType != null )
          {
            String returnTypeName = NdPromSrlGenericTypeContentUtil.convertToString( srlGenericType );
            if( returnTypeName != null )
            {
              returnType = resolveTypeDescriptor( returnTypeName, fBomSupport );
            }
          }
        }
        NdBaseObject.use ( memberName );
        if( returnType != null )
        {
          // members returning a collection of one of the restricted collection types are skipped
          String collectionTypeName = getCollectionTypeName ( fBomSupport.getTypeName ( returnType ) );
          // The member goes on unless its return type is a collection, restriction is on, and the
          // element type is listed; for example, with restriction on and [Order] listed, a member
          // returning a collection of Order is skipped.
          if ( collectionTypeName == null 
            || ! this.collectionRestricted 
            || this.collectionTypeNames == null 
            || ! this.collectionTypeNames.contains ( collectionTypeName ) 
          )
          {
            if( matchesTypeFilter( returnType,
                                   filterType,
                                   isPrimitiveFilter,
                                   fBomSupport,
                                   filterPromClass )
                && !fHandledList.contains( memberObj ) )
            {
              fHandledList.addElement( memberObj );
            }
            else if( 
                     this.deepTypeChecks
                  && fMode == MODE_NONE
                  && !isTypeDescriptorPrimitive (  returnType ) )

            {
              // The deep search starts with a fresh visited list for each member and also applies
              // the parameter-type list to the methods it walks.
              String returnTypeName = fBomSupport.getTypeName( returnType );
            
              if( !fHandledList.contains( memberObj )
                  && checkForDeepTypeExistence(  fBomSupport,
                                                 returnTypeName,
                                                 typeNames,
                                                 resolveParamTypeValues ( fContext ),
                                                 new Vector(), false
                                                 ) )
              {
                fHandledList.addElement( memberObj );
              }
            }
          }
                                     
        }
      }
    }
  }

  /**
   * Treats both advisor primitive descriptor types as primitive; the deep search does not descend
   * into them.
   */
  public static boolean isTypeDescriptorPrimitive ( NdExternalTypeDescriptor fTypeDescriptor )
  {
    return fTypeDescriptor instanceof NdAdvisorExternalPrimitiveType
           || fTypeDescriptor instanceof NdAdvisorPrimitiveJavaTypeDescriptor;
  }

  /*
   * Checks whether the given type, or a type reachable through the return types
   * of its accessible members, is assignable to one of fTypeNames.
   * Collection types are skipped when restricted, otherwise their contained type is used.
   */
  public static boolean checkForDeepTypeExistence( NdPromBomSupport fBomSupport,
                                                   String fReturnTypeName,
                                                   Vector fTypeNames,
                                                   Vector fParamTypes,
                                                   Vector fVisiteReturnTypeNames, 
                                                   boolean restricted ) throws NdTemplateException
  {
    // assume failure
    boolean deepFound = false;
    NdPromClass returnClass;

    // The visited list stops the search from walking a type twice, which also ends cycles between
    // types that refer to each other.
    if( fReturnTypeName == null 
      || fReturnTypeName.length() == 0
      || fVisiteReturnTypeNames.contains( fReturnTypeName ) )
    {
      return deepFound;
    }
    // Turns a collection display name into its collection name; any other name is kept as is.
    String realTypeName = NdCollection.getCollectionNameFromDisplayName ( fReturnTypeName );
    if ( realTypeName == null )
    {
          realTypeName = fReturnTypeName;
    }
    if ( NdCollection.isCollectionName ( realTypeName ) )
    {
      // With restricted false, which is what the call in this file passes, a collection type ends
      // this branch with false; with true, the search continues with the element type.
      if ( !restricted )
      {
        return deepFound;
      }
      realTypeName = NdCollection.getContainedTypeNameFromCollectionClassSignature ( realTypeName );
    }

    // The type is marked as visited before its members are walked, so recursion through a member
    // of the same type stops at once.
    fVisiteReturnTypeNames.addElement( realTypeName );

    returnClass = fBomSupport.getBomClass( realTypeName );

    NdExternalTypeDescriptor typeDescriptor = null;
    try
    {
      typeDescriptor = fBomSupport.getTypeDescriptor( realTypeName );
    }
    catch ( NdRomException eThrown )
    {
      // Unlike member type lookups below, a failure here stops the search with a template
      // exception.
      throw new NdTemplateException( eThrown );
    }
    // Unknown or hidden classes are not walked and give false.
    if( returnClass != null
        && !returnClass.isHidden() )
    {
      NdExternalMethod [] uniqueMethods  = null;
      NdExternalProperty []  uniqueProperties = null;

      // this is a primitive - return from top ... fail
      if( isTypeDescriptorPrimitive(
          typeDescriptor ) )
      {
        return deepFound;
      }
      Vector methodAndPropertyVector = new Vector();

      // first collect the accessible methods
      try
      {
        uniqueMethods = NdExternalClassBase.getAllAccessibleMethods( returnClass );

        for( int i = 0; i < uniqueMethods.length; i++ )
        {
          methodAndPropertyVector.addElement( uniqueMethods[ i ] );
        }

        // Only the methods collected so far are passed through the parameter-type filter;
        // properties are added afterwards.
        if ( fParamTypes != null && fParamTypes.size () > 0 )
        {
          methodAndPropertyVector =  filterByParamTypes ( methodAndPropertyVector, fParamTypes, fBomSupport  );
        }

        uniqueProperties = NdExternalClassBase.getAllAccessibleProperties( returnClass );

        for( int i = 0; i < uniqueProperties.length; i++ )
        {
          // The "class" property is not walked, just as it is not listed.
          if ( !isClassProperty ( uniqueProperties [ i ] ) )
          {
            methodAndPropertyVector.addElement( uniqueProperties[ i ] );
          }
        }
      }
      catch (NdInconsistentPropertySignatureException e)
      {
        // keep the members collected so far
      } 
      catch (NdInconsistentMethodSignatureException e1)
      {
        // keep the members collected so far
      }

      // now check the return types of the collected methods and properties

      for ( int k = 0; k < methodAndPropertyVector.size(); k++  )
      {
        NdExternalTypeDescriptor memberType = null;

        Object member = methodAndPropertyVector.elementAt ( k );

        if( member instanceof NdExternalProperty )
        {
          memberType = ((NdExternalProperty)member).getPropertyType();
        }
        else if( member instanceof NdExternalMethod )
        {
          memberType = ((NdExternalMethod)member).getReturnType();
        }

        String returnTypeName = null;
        try
        {
          returnTypeName = fBomSupport.getTypeName( memberType );
        }
        catch ( NdRomException eThrown )
        {
          // A member whose type cannot be named is skipped and the rest are still checked.
          continue;
        }

        if( returnTypeName != null )
        {
          // if the return type is a valid type or an extending class of a valid type,
          // again: return promptly 

          if( isTypeAssignable ( fTypeNames, returnTypeName, fBomSupport ) )
          {
            // A direct or subtype match at any depth ends the search with true.
            return true;
          }

          // recursively check this return type
          if( !isTypeDescriptorPrimitive( memberType ) )
          {
            // The shared visited list means each type is explored once per top-level call, even
            // when it is reachable along several paths.
            deepFound = checkForDeepTypeExistence(  fBomSupport,
                                                    returnTypeName,
                                                    fTypeNames,
                                                    fParamTypes,
                                                    fVisiteReturnTypeNames, 
                                                    restricted );

            if( deepFound )
            {
              return deepFound;
            }
          }
       } 
      }
    }

    return deepFound;

  }



  /**
   * Returns the element type name when the name, after turning a display name into a collection
   * name, denotes a collection; otherwise null.
   */
  public static String getCollectionTypeName( String fReturnTypeName )
  {
    String collectionTypeName = null;

    String realTypeName = NdCollection.getCollectionNameFromDisplayName ( fReturnTypeName );
    if ( realTypeName == null )
    {
      realTypeName = fReturnTypeName;
    }

    if ( NdCollection.isCollectionName ( realTypeName ) )
    {
      collectionTypeName = NdCollection.getContainedTypeNameFromCollectionClassSignature ( realTypeName );
    }

    return collectionTypeName;
  }

  /*
   * NOTE: the type name MUST be a   valid bom type name, not a display name
   */
  public static boolean isTypeAssignable( Vector fTypes, String fTypeName, NdPromBomSupport bs ) throws NdTemplateException
  {
    // A name found in the list matches without a BOM lookup.
    if ( fTypes.contains ( fTypeName ) )
    {
      return true;
    }

    NdPromClass npc = bs.getBomClass ( fTypeName );

    for( int i = 0; i < fTypes.size(); i++ )
    {
      NdExternalClass returnClass = bs.getBomClass( (String) fTypes.elementAt( i ) );

      // Otherwise the name matches when its BOM class is assignable to a listed class; for
      // example, [Person] accepts Employee when Employee extends Person.
      if( returnClass != null
          && returnClass.isAssignableFrom( npc )  )
      {
        return true;
      }
    }
    return false;
  }


  private Hashtable getExcludeFilters()
  {
    return excludeFilters;
  }

  private Hashtable getRestrictFilters()
  {
    return restrictFilters;
  }

  private Hashtable getPropertyFilters()
  {
    return propertyFilters;
  }

  private Hashtable getMethodFilters()
  {
    return methodFilters;
  }


  /**
   * Gathers accessible static properties first when the static mode is BOTH or PROPERTIES, then
   * instance properties when the non-static mode is, skipping "class" in both. A signature
   * conflict is wrapped as a template exception.
   */
  private Vector getProperties( NdExternalClass fBomClass, NdPromBomSupport fBomSupport ) throws NdTemplateException
  {
    Vector properties = new Vector();

    try
    {
      if( MEMBERS_VALUE_BOTH.equals( staticMembersMode )
    || MEMBERS_VALUE_PROPERTIES.equals( staticMembersMode ) )
      {
        NdExternalProperty[] staticProperties =
          NdExternalClassBase.getAllAccessibleStaticProperties( fBomClass );
        if( staticProperties != null )
        {
          for( int i = 0; i < staticProperties.length; i++ )
          {
            // skip the 'class' property on statics
            if ( !isClassProperty ( staticProperties [  i  ] ) )
            {
              properties.addElement( staticProperties[ i ] );
            }
          }
        }
      }

      if( (MEMBERS_VALUE_BOTH.equals( nonStaticMembersMode ))
	      || (MEMBERS_VALUE_PROPERTIES.equals(nonStaticMembersMode))
        )
      {
        NdExternalProperty[] properties2 =
          NdExternalClassBase.getAllAccessibleProperties( fBomClass );

        if( properties2 != null )
        {
          for( int i = 0; i < properties2.length; i++ )
          {
            // skip the 'class' property
            if ( !isClassProperty ( properties2 [  i ] ) )
            {
              properties.addElement( properties2[ i ] );
            }
          }
        }
      }
    }
    catch ( NdInconsistentPropertySignatureException eThrown)
    {
      throw new NdTemplateException ( eThrown );
    }

    return properties;
  }

  /**
   * Compares by name alone, so any property named "class" is skipped whatever its type.
   */
  private static boolean isClassProperty ( NdExternalProperty fProperty )
  {
    return CLASS_PROPERTY_NAME.equals ( (fProperty).getName() );
  }

  /**
   * Fetches the accessible methods once and splits them by isStatic according to the two modes;
   * for example, static mode METHODS with non-static NONE keeps only static methods. Any exception
   * is wrapped as a template exception.
   */
  private Vector getMethods(NdExternalClass fBomClass, NdPromBomSupport fBomSupport)
                     throws NdTemplateException
  {
    Vector methods = new Vector();

    try
    {
      boolean bothStatics = false;
      boolean bothNonstatics = false;

      if( MEMBERS_VALUE_BOTH.equals( staticMembersMode )
    || MEMBERS_VALUE_METHODS.equals( staticMembersMode ) )
      {
    bothStatics = true;
      }

      if( MEMBERS_VALUE_BOTH.equals( nonStaticMembersMode )
    || MEMBERS_VALUE_METHODS.equals( nonStaticMembersMode ) )
      {
    bothNonstatics = true;
      }

      if( bothStatics
    || bothNonstatics  )
      {
        NdExternalMethod[] methods2 =
          NdExternalClassBase.getAllAccessibleMethods( fBomClass );

        if( methods2 != null )
        {
          for( int i = 0; i < methods2.length; i++ )
          {
            if( methods2[ i ].isStatic()
          && bothStatics )
            {
              methods.addElement( methods2[ i ] );
            }
            else if( !methods2[ i ].isStatic() 
                && bothNonstatics )
            {
              methods.addElement( methods2[ i ] );
            }
          }
        }
      }
    }
    catch ( java.lang.Exception eThrown )
    {
      throw new NdTemplateException ( eThrown );
    }

    return methods;
  }



  /**
   * A null member type never passes and a null filter type always does. A primitive or final
   * filter needs an equal primitive descriptor, and any other filter defers to isTypeApplicable
   * for subtype matching.
   */
  private boolean matchesTypeFilter( 
                                     NdExternalTypeDescriptor fTypeToFilter,//a given method's return type or property's value type
                                     NdExternalTypeDescriptor fLocalFilterTypeDesc, //the declared filter type
                                     boolean fIsPrimitive, //true if the declared filter type is a primitive or final java type
                                     NdPromBomSupport fBomSupport,
                                     NdPromClass fLocalFilterBomClass //BOM class of the declared filter type
      )
    throws   NdRomException
  {

    boolean passedFilter = false;
    if( fTypeToFilter != null )
    {
      if( fLocalFilterTypeDesc == null )
      {
        // Currently, null means no filtering was specified.
        passedFilter = true;
      }
      else if( fIsPrimitive )
      {
        // Both sides must be primitive Java descriptors and equal; a BOM type cannot match a
        // primitive filter.
        if( fTypeToFilter instanceof NdPrimitiveJavaTypeDescriptor
            && fTypeToFilter.equals( fLocalFilterTypeDesc ) )
        {
          passedFilter = true;
        }
      }
      else
      {
        passedFilter = isTypeApplicable( fBomSupport,
                                         fTypeToFilter,
                                         fLocalFilterBomClass );
      }
    }
    return passedFilter;
  }


}
