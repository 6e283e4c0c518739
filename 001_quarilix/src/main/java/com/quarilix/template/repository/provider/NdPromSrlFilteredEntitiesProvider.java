/*
 * Supplies a list of named entities whose types match a set of configured type names, for a
 * template value provider in a rules project. setArgs records inline type names, references to
 * other list templates and three boolean flags. Later calls to the value getters go through
 * computeValues, which gathers entries from the referenced list providers and from the entities
 * visible at the current element, keeps the ones assignable to the allowed types, and caches the
 * result until reset. Each entry pairs a display value (name, separator and type) with an
 * instantiation value (the bare name), and the convert methods map between the two by index.
 * Entity lookup reads the resolved entity content first and falls back to resolving ruleset items
 * when that throws or when the caller asks for it.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.engines.rules.MessageTable;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.template.engine.NdConstrainedListProvider;
import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInvalidAllowedValuesException;
import com.quarilix.template.engine.NdInvalidTemplateException;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateValueProvider;
import com.quarilix.template.engine.NdValuedTemplate;
import com.quarilix.template.engine.NamedContentExtractor;
import com.quarilix.template.engine.provider.NdBooleanProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdDesignProviderSelectableArg;
import com.quarilix.template.engine.provider.NdDesignProviderTypedArg;
import com.quarilix.template.engine.provider.NdDesignProviderValuedTemplateArg;
import com.quarilix.template.engine.provider.NdDualListProvider;
import com.quarilix.template.engine.provider.NdListProvider;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.bom.NdPromNoBomSupportException;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContentUtil;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlPattern;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItemContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItemsContent;
import com.quarilix.template.repository.objects.rules.NdPromSrlTypedEntity;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdHashMap;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Takes the place of its superclass's "list" argument with "ref-provider". Every derived list is
 * built lazily from the arguments and cleared by reset, so the values reflect only the arguments
 * set since the last reset.
 */
public class NdPromSrlFilteredEntitiesProvider extends NdListProvider
{
	/**
	 * Inline type names from expression-type-element arguments, with no duplicates. setArgs only
	 * adds to this vector, so names build up across calls until reset empties it.
	 */
	private Vector expressionTypeElements = new Vector();
	/**
	 * Built lazily by getAllowedTypeNames: inline names first, then the values of the referenced
	 * lists. Null means not built yet.
	 */
	private Vector allowedTypeNames;
	/**
	 * Built lazily by getCollectionTypes from the filter-collections-list references. It is read
	 * only when filterCollections is on.
	 */
	private Vector filterCollectionTypes;
	/**
	 * Built lazily by getParamTypes and passed to the deep type search in isDeepTypeMatch.
	 */
	private Vector filterParamTypes;
	
	/**
	 * setArgs builds each args/refs pair below in the same order, so index i of an args array
	 * matches index i of its refs array. Both stay null when no usable argument of that name was
	 * given.
	 */
	private NdProviderStaticArg[] expressionTypeListArgs;
	private NdRepositoryItemReference[] expressionTypeListRefs;
	
	private NdProviderStaticArg[] filterCollectionsListArgs;
	private NdRepositoryItemReference[] filterCollectionsListRefs;
	
	private NdProviderStaticArg[] refProviderArgs;
	private NdRepositoryItemReference[] refProviderRefs;
	
	private NdProviderStaticArg[] filterParamListArgs;
	private NdRepositoryItemReference[] filterParamListRefs;
	
	
	
	/**
	 * These flags are parsed with Boolean.valueOf, so only a value equal to "true" (ignoring case)
	 * turns a flag on. An empty or missing value keeps the current setting.
	 */
	private boolean filterCollections;
	private boolean depthSearchInArray;
	private boolean includeLocalEntities = true;
	/**
	 * Joins entity name and type in every display value. joinPair, splitPair and
	 * EntityInfoResolver all use it, so the format one builds is the format the others parse.
	 */
	private static final String separator = MessageTable.getMessage( 42 );
	/**
	 * Always true, so in collectEntityValues the ignoreFallback argument alone picks the entity
	 * source.
	 */
	private static final boolean fallbackEnabled = true;
	
	/**
	 * Each cache is filled on its first load and kept until reset. Every load passes false for
	 * ignoreFallback, so both caches see the same entity source. provideDefaultValue computes its
	 * values with true, outside the caches.
	 */
	private String[] cachedDisplayValues;
	private String[] cachedInstantiationValues;


	/**
	 * Resolved once through classForName and shared by every instance. Its name limits which
	 * providers the list-reference arguments may point at.
	 */
	private static Class constrainedListProviderClass;
	
	/**
	 * Argument names read by setArgs and offered by getArgumentDescriptors.
	 * ARG_PROPERTIES_LIST_PROVIDER is also the new name given to the inherited list descriptor.
	 */
	public static final String ARG_EXP_TYPE_ELEMENT = "expression-type-element";
	public static final String ARG_FILTER_PARAMETERS_LIST = "filter-param-list";
	public static final String ARG_EXP_TYPE_LIST = "expression-type-list";
	public static final String ARG_FILTER_COLLECTIONS = "filter-collection";
	public static final String ARG_INCLUDE_LOCAL_ENTITIES = "include-local-entities";
	public static final String ARG_DEPTH_SEARCH_IN_ARRAY = "depth-search-in-array";
	public static final String ARG_FILTER_COLLECTIONS_LIST = "filter-collections-list";
	public static final String ARG_PROPERTIES_LIST_PROVIDER = "ref-provider";
	

	public NdPromSrlFilteredEntitiesProvider() 
	{
		super();
	}
	
	/**
	 * Clears every argument-derived field and both caches, so the next value request recomputes
	 * from fresh arguments. Afterwards collection filtering is off, depth search in arrays is on,
	 * and local entities are included, until setArgs says otherwise.
	 */
	public void reset( NdProviderContext context )
		throws NdTemplateException
	{
		super.reset( context );
		// The vector itself is kept and emptied, because setArgs only appends to it.
		expressionTypeElements.removeAllElements();
		if ( allowedTypeNames != null )
			allowedTypeNames.removeAllElements();
		if ( filterCollectionTypes != null )
			filterCollectionTypes.removeAllElements();
		allowedTypeNames = null;
		filterCollectionTypes = null;

		
		
		filterParamListArgs = null;
		filterParamListRefs = null;
		filterParamTypes = null;
		depthSearchInArray = true;
		filterCollections = false;
		includeLocalEntities = true;
		
		expressionTypeListArgs = null;
		expressionTypeListRefs = null;
		
		refProviderArgs = null;
		refProviderRefs = null;
		
		filterCollectionsListArgs = null;
		filterCollectionsListRefs = null;
		
		// Dropping the caches makes the next load call computeValues again with the current
		// arguments.
		cachedDisplayValues = null;
		cachedInstantiationValues = null;
		
		return;
	}
	
	
	public String getDisplayName( NdProviderContext context )
		throws NdTemplateException
	{
		return NdStrings.getString( "FilteredEntitiesDisplayName" );
	}
	
	
	public String getDescription( NdProviderContext context )
		throws NdTemplateException
	{
		return NdStrings.getString( "FilteredEntitiesDescription" );
	}
	
	
	public String getDisplayKey( NdProviderContext context )
		throws NdTemplateException
	{
		return "CustomProvider";
	}
	
	
	
	/**
	 * Served from cachedInstantiationValues. The first call after a reset computes the array, and
	 * later calls return that same array object.
	 */
	public String[] getAllowedInstantiationValues( NdProviderContext context )
		throws NdTemplateException
	{
		return loadInstantiationValues( context, false );
	}
	
	
	
	/**
	 * Served from cachedDisplayValues. It is computed on first use after a reset, with the same
	 * entries and order as the instantiation cache.
	 */
	public Object[] getAllowedDisplayValues( NdProviderContext context )
		throws NdTemplateException
	{
		return loadDisplayValues( context, false );
	}
	

	/**
	 * Java values are the display strings themselves.
	 */
	public Object[] getAllowedJavaValues( NdProviderContext context )
		throws NdTemplateException
	{
		return getAllowedDisplayValues( context );
	}
	
	
	
	/**
	 * Builds the descriptors in a fixed order. First come the inherited "type" and "list"
	 * descriptors in their inherited order, the latter renamed to ref-provider. Then come the
	 * element, the expression list, the three boolean flags, the collection list and the parameter
	 * list. Any other inherited descriptor is dropped.
	 */
	public NdDesignProviderArg[] getArgumentDescriptors( NdProviderContext context )
		throws NdTemplateException
	{
		Vector descriptors = new Vector( 5 );
		NdDesignProviderArg[] inheritedDescriptors = super.getArgumentDescriptors( context );
		for ( int i = 0; i < inheritedDescriptors.length; ++i )
			if ( "type".equals( inheritedDescriptors[i].getName() ) )
				descriptors.addElement( inheritedDescriptors[i] );
			else if ( "list".equals( inheritedDescriptors[i].getName() ) ) {
				// Renames the inherited descriptor object itself, so list references reach setArgs
				// under the ref-provider name.
				inheritedDescriptors[i].setName( ARG_PROPERTIES_LIST_PROVIDER );
				descriptors.addElement( inheritedDescriptors[i] );
			}
		
		
		NdDesignProviderTypedArg sRNameArg = new NdDesignProviderTypedArg( ARG_EXP_TYPE_ELEMENT );
		sRNameArg.setDisplayKey( "Value" );
		sRNameArg.setDisplayName( NdStrings.getString( "FilteredEntitiesArgElementSupportedTypeDisplayName" ) );
		sRNameArg.setNewCmdName( NdStrings.getString( "FilteredEntitiesArgElementSupportedTypeCommandName" ) );
		sRNameArg.setDescription( NdStrings.getString( "FilteredEntitiesArgElementSupportedTypeDescription" ) );
		sRNameArg.setType( 5 );
		sRNameArg.setDependentArgName( "type" );
		sRNameArg.setDefaultValue( "" );
		sRNameArg.setGroup( NdStrings.getString( "ListOfValues" ) );
		// Several inline type names can be entered; setArgs keeps each distinct value once.
		sRNameArg.setMultiple( true );
		descriptors.addElement( sRNameArg );
		
		
		// Lazy static initialization. A missing class surfaces as NoClassDefFoundError from
		// classForName.
		if ( constrainedListProviderClass == null )
			constrainedListProviderClass = classForName( "com.quarilix.template.engine.NdConstrainedListProvider" );
		
		// References list templates that supply more allowed type names. Each reference becomes an
		// expression-type-list argument, which getAllowedTypeNames expands into that list's
		// values.
		NdDesignProviderValuedTemplateArg expList = new NdDesignProviderValuedTemplateArg(
				ARG_EXP_TYPE_LIST );
		expList.setDisplayKey( "ValueListReference" );
		expList.setDisplayName( NdStrings.getString( "FilteredEntitiesArgListSupportedTypeDisplayName" ) );
		expList.setNewCmdName( NdStrings.getString( "FilteredEntitiesArgListSupportedTypeCommandName" ) );
		expList.setDescription(	NdStrings.getString( "FilteredEntitiesArgListSupportedTypeDescription" ) );
		expList.setGlobalTemplateAllowed( true );
		expList.setLocalTemplateAllowed( true );
		expList.setGroup( NdStrings.getString( "ListOfValues" ) );
		expList.setMultiple( true );
		expList.setListValuedTemplateAllowed( true );
		expList.setAllowedProviderClassName( constrainedListProviderClass.getName() );
		

		descriptors.addElement( expList );		
		
		
		// The default false matches the value reset restores.
		NdDesignProviderSelectableArg filterCollections = new NdDesignProviderSelectableArg(
				ARG_FILTER_COLLECTIONS );
		filterCollections
				.setDisplayName( NdStrings.getString( "FilteredEntitiesShouldFilterCollectionsDisplayName" ) );
		filterCollections.setDescription( NdStrings
				.getString( "FilteredEntitiesShouldFilterCollectionsDescription" ) );
		filterCollections.setChoices( new String[]{
			NdBooleanProvider.DEFAULT_TRUE_VALUE,
			NdBooleanProvider.DEFAULT_FALSE_VALUE } );
		filterCollections.setDisplayChoices( new String[]{
			NdBooleanProvider.DEFAULT_TRUE_VALUE,
			NdBooleanProvider.DEFAULT_FALSE_VALUE } );
		filterCollections.setDefaultValue( NdBooleanProvider.DEFAULT_FALSE_VALUE );
		filterCollections.setMandatory( false );
		
		descriptors.addElement( filterCollections );		
		
		// The default true matches the value reset restores.
		NdDesignProviderSelectableArg depthSearch = new NdDesignProviderSelectableArg(
				ARG_DEPTH_SEARCH_IN_ARRAY );
		depthSearch
				.setDisplayName( NdStrings.getString( "FilteredEntitiesAllowDepthSearchDisplayName" ) );
		depthSearch.setDescription( NdStrings
				.getString( "FilteredEntitiesAllowDepthSearchDescription" ) );
		depthSearch.setChoices( new String[]{
			NdBooleanProvider.DEFAULT_TRUE_VALUE,
			NdBooleanProvider.DEFAULT_FALSE_VALUE } );
		depthSearch.setDisplayChoices( new String[]{
			NdBooleanProvider.DEFAULT_TRUE_VALUE,
			NdBooleanProvider.DEFAULT_FALSE_VALUE } );
		depthSearch.setDefaultValue( NdBooleanProvider.DEFAULT_TRUE_VALUE );
		depthSearch.setMandatory( false );
		
		descriptors.addElement( depthSearch );
		
		
		// The default true matches both the field initializer and reset.
		NdDesignProviderSelectableArg includeLocalEntities = new NdDesignProviderSelectableArg(
			ARG_INCLUDE_LOCAL_ENTITIES );
		includeLocalEntities
				.setDisplayName( NdStrings.getString( "FilteredClassMembersIncludeLocalEntitiesDisplayName" ) );
		includeLocalEntities.setDescription( NdStrings
				.getString( "FilteredClassMembersIncludeLocalEntitiesDescription" ) );
		includeLocalEntities.setChoices( new String[]{
			NdBooleanProvider.DEFAULT_TRUE_VALUE,
			NdBooleanProvider.DEFAULT_FALSE_VALUE } );
		includeLocalEntities.setDisplayChoices( new String[]{
			NdBooleanProvider.DEFAULT_TRUE_VALUE,
			NdBooleanProvider.DEFAULT_FALSE_VALUE } );
		includeLocalEntities
				.setDefaultValue( NdBooleanProvider.DEFAULT_TRUE_VALUE );
		includeLocalEntities.setMandatory( false );
		
		descriptors.addElement( includeLocalEntities );		

		
		// Its values are the collection type names that isFilteredCollection rejects when
		// filter-collection is true.
		NdDesignProviderValuedTemplateArg collectionList = new NdDesignProviderValuedTemplateArg(
				ARG_FILTER_COLLECTIONS_LIST );
		collectionList.setDisplayKey( "ValueListReference" );
		collectionList.setDisplayName( NdStrings.getString( "FilteredEntitiesFilteredCollectionsDisplayName" ) );
		collectionList.setNewCmdName( NdStrings.getString( "FilteredEntitiesFilteredCollectionsCommandName" ) );
		collectionList.setDescription(	NdStrings.getString( "FilteredEntitiesFilteredCollectionsDescription" ) );
		collectionList.setGlobalTemplateAllowed( true );
		collectionList.setLocalTemplateAllowed( true );
		collectionList.setGroup( NdStrings.getString( "ListOfValues" ) );
		collectionList.setMultiple( true );
		collectionList.setListValuedTemplateAllowed( true );
		collectionList.setAllowedProviderClassName( constrainedListProviderClass.getName() );

		descriptors.addElement( collectionList );
		
		// Only list-valued templates from constrained list providers are accepted here. Their
		// values become the parameter types passed to the deep type search.
		NdDesignProviderValuedTemplateArg paramList = new NdDesignProviderValuedTemplateArg(
				ARG_FILTER_PARAMETERS_LIST );
		paramList.setDisplayKey( "ValueListReference" );
		paramList.setDisplayName( NdStrings.getString( "FilteredEntitiesSupportedParamTypeArgDisplayName" ) );
		paramList.setNewCmdName( NdStrings.getString( "FilteredEntitiesSupportedParamTypeArgCommandName" ) );
		paramList.setDescription(	NdStrings.getString( "FilteredEntitiesSupportedParamTypeArgDescription" ) );
		paramList.setGlobalTemplateAllowed( true );
		paramList.setLocalTemplateAllowed( true );
		paramList.setGroup( NdStrings.getString( "ListOfValues" ) );
		paramList.setMultiple( true );
		paramList.setListValuedTemplateAllowed( true );
		paramList.setNonListValuedTemplateAllowed( false );
		paramList.setAllowedProviderClassName( "com.quarilix.template.engine.NdConstrainedListProvider" );
		paramList.setExclusionFilters(
			new String[] { "parent-filter",
				"duplicate-template-filter",
				"non-list-provider-filter" } );
		

		descriptors.addElement( paramList );		
				
		// copyInto needs an array at least as large as the vector; sizing it exactly leaves no
		// null slots.
		NdDesignProviderArg[] ret = new NdDesignProviderArg[ descriptors.size() ];
		descriptors.copyInto( ret );
		return ret;
	}
	
	
	
	/**
	 * Calls the superclass first, then scans each argument once. Reference arguments go into local
	 * vectors and replace the fields only when at least one was found, so a call without a given
	 * list keeps what an earlier call set. Example: two expression-type-list arguments "A" and ""
	 * give one arg and one reference, because the empty one is skipped.
	 */
	public void setArgs( NdProviderContext context, NdProviderStaticArg[] providerArgs )
		throws NdTemplateException
	{
		super.setArgs( context, providerArgs );
		
		Vector filterParamList = new Vector();
		
		Vector filterParamListRefs = new Vector();
		Vector elementList = new Vector();
		Vector elementListRefs = new Vector();
		Vector filteredCollection = new Vector();
		Vector filteredCollectionRefs = new Vector();
		Vector propertiesList = new Vector();
		Vector propertiesListRefs = new Vector();
		

		for ( int i = 0; i < providerArgs.length; ++i ) {
			String argName = providerArgs[i].getName();
			
			if ( argName.equals( ARG_EXP_TYPE_ELEMENT ) ) {
				// collect all
					
				String newType = providerArgs[i].getValue();
				// A null value is ignored and a name already present is not added again; "int"
				// given twice yields one entry.
				if ( ( newType != null ) &&
						( ! expressionTypeElements.contains( newType ) ) )
							expressionTypeElements.addElement( newType );
			} else if ( argName.equals( ARG_EXP_TYPE_LIST ) ) {
				// if it is a string ref, then save a persistent ref object.
				String refString = providerArgs[i].getValue();
				if ( ( refString != null ) && ( refString.length() > 0 ) ) {
					// The static arg and the reference created from it are added together, so
					// their indices stay aligned.
					elementListRefs.addElement( providerArgs[i] );
					elementList.addElement( createRepositoryItemReference(
							context, providerArgs[i].getValue() ) );
				}
			} else if ( argName.equals( ARG_FILTER_PARAMETERS_LIST ) ) {
				// if it is a string ref, then save a persistent ref object.
				String refString = providerArgs[i].getValue();
				// Unlike the other list arguments, an empty string is accepted here; only null is
				// skipped.
				if ( refString != null ) {
					filterParamListRefs.addElement( providerArgs[i] );
					filterParamList.addElement( createRepositoryItemReference(
							context, providerArgs[i].getValue() ) );
				}
			} else if ( argName.equals( ARG_PROPERTIES_LIST_PROVIDER ) ) {
				// if it is a string ref, then save a persistent ref object.
				String refString = providerArgs[i].getValue();
				if ( ( refString != null ) && ( refString.length() > 0 ) ) {
					propertiesListRefs.addElement( providerArgs[i] );
					propertiesList.addElement( createRepositoryItemReference(
							context, providerArgs[i].getValue() ) );
				}
			} else if ( argName.equals( ARG_FILTER_COLLECTIONS_LIST ) ) {
				// if it is a string ref, then save a persistent ref object.
				String refString = providerArgs[i].getValue();
				if ( ( refString != null ) && ( refString.length() > 0 ) ) {
					filteredCollectionRefs.addElement( providerArgs[i] );
					filteredCollection.addElement( createRepositoryItemReference(
							context, providerArgs[i].getValue() ) );
				}
			} else if ( argName.equals( ARG_FILTER_COLLECTIONS ) ) {
				String newFilterCollection = providerArgs[i].getValue();
				// An empty or missing value leaves the flag as it was.
				if ( ( newFilterCollection != null )
					&& ( newFilterCollection.length() > 0 ) )
					filterCollections = Boolean
							.valueOf( newFilterCollection ).booleanValue();
			} else if ( argName.equals( ARG_DEPTH_SEARCH_IN_ARRAY ) ) {
				String newDepthSearchInArray = providerArgs[i].getValue();
				if ( ( newDepthSearchInArray != null )
					&& ( newDepthSearchInArray.length() > 0 ) )
					depthSearchInArray = Boolean
							.valueOf( newDepthSearchInArray ).booleanValue();
			} else if ( argName.equals( ARG_INCLUDE_LOCAL_ENTITIES ) ) {
				String newIncludeLocalEntities = providerArgs[i].getValue();
				if ( ( newIncludeLocalEntities != null )
					&& ( newIncludeLocalEntities.length() > 0 ) )
					includeLocalEntities = Boolean
							.valueOf( newIncludeLocalEntities ).booleanValue();
			} 
		}
		
		// Each field pair is replaced only when its list found entries, and both arrays of a pair
		// get the same length.
		if ( filteredCollection.size() > 0 ) {
			filterCollectionsListArgs = new NdProviderStaticArg[ filteredCollectionRefs.size() ];
			filteredCollectionRefs.copyInto( filterCollectionsListArgs );
			filterCollectionsListRefs = new NdRepositoryItemReference[ filteredCollection.size() ];
			filteredCollection.copyInto( filterCollectionsListRefs );
		}
		
		if ( elementList.size() > 0 ) {
			expressionTypeListArgs = new NdProviderStaticArg[ elementListRefs.size() ];
			elementListRefs.copyInto( expressionTypeListArgs );
			expressionTypeListRefs = new NdRepositoryItemReference[ elementList.size() ];
			elementList.copyInto( expressionTypeListRefs );
		}
		
		if ( propertiesList.size() > 0 ) {
			refProviderArgs = new NdProviderStaticArg[ propertiesListRefs.size() ];
			propertiesListRefs.copyInto( refProviderArgs );
			refProviderRefs = new NdRepositoryItemReference[ propertiesList.size() ];
			propertiesList.copyInto( refProviderRefs );
		}
		
		if ( filterParamList.size() > 0 ) {
			filterParamListArgs = new NdProviderStaticArg[ filterParamListRefs.size() ];
			filterParamListRefs.copyInto( filterParamListArgs );
			this.filterParamListRefs = new NdRepositoryItemReference[ filterParamList.size() ];
			filterParamList.copyInto( this.filterParamListRefs );
		}
		
		return;
		
		
	}
	
	
	public boolean validateInstantiationValue( NdProviderContext context, String instantiationValue )
		throws NdTemplateException
	{
		return true;
	}
	
	
	/**
	 * Computes fresh instantiation values with ignoreFallback true, bypassing the caches, and
	 * returns the first value that validates. validateInstantiationValue returns true for
	 * everything, so this is the first entry, or "" when no entry was found.
	 */
	public String provideDefaultValue( NdProviderContext context )
		throws NdTemplateException
	{
		String defaultValue = "";
		// Kind 1 is the same kind that loadInstantiationValues passes.
		String[] allowedValues = computeValues( context, (byte) 1, true );
		for ( int i = 0; ( allowedValues != null ) && ( i < allowedValues.length ); ++i )
			if ( validateInstantiationValue( context, allowedValues[i] ) ) {
				defaultValue = allowedValues[i];
				break;
			}
		return defaultValue;
	}
	
	
	
	/**
	 * Finds the display value in the cached display array and returns the instantiation value at
	 * the same index. If nothing matches, it returns the display value's string form. Example:
	 * display ["a"+separator+"int"] and instantiation ["a"] map "a"+separator+"int" to "a". This
	 * relies on both caches being computed from the same entries in the same order.
	 */
	public String convertFromDisplayValue( NdProviderContext context, Object displayValue )
		throws NdTemplateException
	{
		String instantiationValue = null;
		
		// The cast holds because computeValues returns a String array on every path.
		String[] display = (String[])loadDisplayValues( context, false );
		String[] instantiation = loadInstantiationValues( context, false );
		
		if ( ( display != null ) && ( instantiation != null ) )
			for ( int i = 0; i < display.length; ++i )
				if ( display[i].equals( displayValue ) ) {
					instantiationValue = instantiation[i];
					break;
				}
				
		return ( instantiationValue == null ) ? String.valueOf(displayValue) : instantiationValue;
	}
	
	
	
	/**
	 * Same lookup as convertFromDisplayValue, since the Java values are the display strings.
	 */
	public String convertFromJavaObject( NdProviderContext context, Object javaObject )
		throws NdTemplateException
	{
		String instantiationValue = null;
		
		String[] display = (String[])loadDisplayValues( context, false );
		String[] instantiation = loadInstantiationValues( context, false );
		
		if ( ( display != null ) && ( instantiation != null ) )
			for ( int i = 0; i < display.length; ++i )
				if ( display[i].equals( javaObject ) ) {
					instantiationValue = instantiation[i];
					break;
				}
				
		return ( instantiationValue == null ) ? String.valueOf(javaObject) : instantiationValue;
	}
	
	
	
	/**
	 * Instantiation values are already content values, so they pass through unchanged.
	 */
	public String convertToContentValue( NdProviderContext context, String instantiationValue )
		throws NdTemplateException
	{
		return instantiationValue;
	}
	
	
	
	/**
	 * Reverse lookup: finds the instantiation value and returns the display value at its index, or
	 * returns the input unchanged when nothing matches.
	 */
	public Object convertToDisplayValue( NdProviderContext context, String instantiationValue )
		throws NdTemplateException
	{
		String displayValue = null;
		
		String[] display = (String[])loadDisplayValues( context, false );
		String[] instantiation = loadInstantiationValues( context, false );
		
		if ( ( display != null ) && ( instantiation != null ) )
			for ( int i = 0; i < instantiation.length; ++i )
				if ( instantiation[i].equals( instantiationValue ) ) {
					displayValue = display[i];
					break;
				}
				
		return ( displayValue == null ) ? instantiationValue : displayValue;
	}
	
	
	
	/**
	 * Same reverse lookup as convertToDisplayValue, but returns null instead of the input when
	 * nothing matches.
	 */
	public Object convertToJavaObject( NdProviderContext context, String instantiationValue )
		throws NdTemplateException
	{
		String javaObject = null;
		
		String[] display = (String[])loadDisplayValues( context, false );
		String[] instantiation = loadInstantiationValues( context, false );
		
		if ( ( display != null ) && ( instantiation != null ) )
			for ( int i = 0; i < instantiation.length; ++i )
				if ( instantiation[i].equals( instantiationValue ) )
					return display[i];
				
		return javaObject;
	}
	
	
	
	/**
	 * Computes at most once per reset, so ignoreFallback matters only on the call that fills the
	 * cache.
	 */
	private Object[] loadDisplayValues( NdProviderContext context, boolean ignoreFallback )
		throws NdTemplateException
	{
		if ( cachedDisplayValues == null )
			cachedDisplayValues = computeValues( context, (byte) 0,
					ignoreFallback );
		return cachedDisplayValues;
	}

	
	
	/**
	 * Computes at most once per reset, with the same kind byte that provideDefaultValue uses.
	 */
	private String[] loadInstantiationValues( NdProviderContext context, boolean ignoreFallback )
		throws NdTemplateException
	{
		if ( cachedInstantiationValues == null )
			cachedInstantiationValues = computeValues( context, (byte) 1,
					ignoreFallback );
		return cachedInstantiationValues;
	}
	
	
	
	/**
	 * Builds the value list. First come the ref-provider list entries that pass the collection and
	 * type filters. Then, when includeLocalEntities is on and any were found, the assignable local
	 * entities are appended. Example: two list entries and three local entities give five values,
	 * list entries first. The kind byte picks which half of each pair createStringArray returns.
	 */
	private String[] computeValues( NdProviderContext context, byte valueKind, boolean ignoreFallback )
		throws NdTemplateException
	{
		// Obtained first, so a project without BOM support throws NdPromNoBomSupportException
		// before any list is resolved.
		NdPromBomSupport bomSupport = requireBomSupport( context );
		final Vector allowedTypeNames = getAllowedTypeNames( context );
		NdDualListProvider.DisplayContentValue[] listPresets =
			resolveListEntries(
					bomSupport,
					collectListElements( context ),
					context,
					allowedTypeNames );
		NdDualListProvider.DisplayContentValue[] foundVariables =
			collectEntityValues(
					bomSupport,
					context,
					allowedTypeNames,
					ignoreFallback );

		// Local entities are left out entirely when includeLocalEntities is false, even if some
		// were found.
		if ( ( foundVariables != null ) && ( foundVariables.length > 0 )
				&& ( includeLocalEntities ) ) {
			NdDualListProvider.DisplayContentValue[] largeDisplayContentValues =
				new NdDualListProvider.DisplayContentValue[ listPresets.length + foundVariables.length ];
			System.arraycopy( listPresets, 0, largeDisplayContentValues, 0, listPresets.length );
			System.arraycopy( foundVariables, 0, largeDisplayContentValues, listPresets.length, foundVariables.length );
			listPresets = largeDisplayContentValues;
		}
		
		return ( listPresets != null )
				? NdDualListProvider.createStringArray( listPresets, valueKind )
				: new String[ 0 ];
	}
	
	
	
	/**
	 * For each ref-provider argument index j, appends the elements
	 * NdDualListProvider.getListElements returns for that index, in argument order. Returns an
	 * empty array, not null, when no ref-provider was given.
	 */
	private NdDualListProvider.DisplayContentValue[] collectListElements( NdProviderContext context )
		throws NdTemplateException
	{
		NdDualListProvider.DisplayContentValue[] instances
				= null;
		{
			Vector allInstances = new Vector();
			if ( refProviderArgs != null )
				for ( int j = 0; j < refProviderArgs.length; ++j ) {
					NdDualListProvider.DisplayContentValue[]
							newInstances = NdDualListProvider.getListElements(
									context, this, refProviderRefs,
									refProviderArgs, null, j );
					for ( int k = 0; k < newInstances.length; ++k )
						allInstances.addElement( newInstances[ k ] );
				}
			instances =	new NdDualListProvider.DisplayContentValue[ allInstances.size() ];
			allInstances.copyInto( instances );
		}
		return instances;
	}
	
	
	
	/**
	 * Throws NdPromNoBomSupportException unless the context's project is a rules project that has
	 * a BOM support object.
	 */
	private NdPromBomSupport requireBomSupport( NdProviderContext context )
		throws NdTemplateException
	{
		NdPromBomSupport bomSupport = null;
		
		NdPromProject promProject = NdPromProviderUtil.getPromProject( context );
		if ( ( promProject != null ) && ( promProject instanceof NdPromRulesProject ) )
			bomSupport = ((NdPromRulesProject)promProject).getBomSupport();
		
		if ( bomSupport == null )
			throw new NdPromNoBomSupportException();
		
		return bomSupport;
	}
	
	
	
	/**
	 * Looks up each list element's type through one reused NdPromSrlEntityTypeProvider, given an
	 * "entity" argument holding the element's content value. An element is kept as
	 * name+separator+type when its type is known, its collection type is not filtered out, and
	 * isEntryAssignable accepts it; otherwise it is dropped. An element whose lookup throws
	 * NdTemplateException is kept unfiltered.
	 */
	private NdDualListProvider.DisplayContentValue[] resolveListEntries(
		NdPromBomSupport bomSupport, NdDualListProvider.DisplayContentValue[] elementLists,
		NdProviderContext context, final Vector allowedTypeNames )
		throws NdPromNoBomSupportException
	{
		Vector temp = new Vector();
		
		final NdPromSrlEntityTypeProvider entityTypeProvider =
			new NdPromSrlEntityTypeProvider();
		
		for ( int j = 0; j < elementLists.length; ++j ) {
			String entityName = null;
			String entityType = null;
			try {
				entityName = elementLists[ j ].getContentValue();
				entityTypeProvider.setArgs(
						context,
						new NdProviderStaticArg[] { new NdProviderStaticSingleArg(
								"entity",
								entityName ) } );
				entityType = entityTypeProvider.getInstantiationValue( context );
				boolean acceptedElement = false;
				final TypedEntryRecord typedEntryRecord = new TypedEntryRecord();
				if ( ! isFilteredCollection( context, entityType ) )
					if ( entityType != null ) {
						typedEntryRecord.setEntryType( entityType );
						if ( isEntryAssignable( typedEntryRecord,
								context, allowedTypeNames, bomSupport ) )
							acceptedElement = true;
					}
				if ( acceptedElement ) {
					typedEntryRecord.setEntryName( elementLists[ j ].getContentValue() );
					addDisplayValue( typedEntryRecord, temp );
				}
				// Clears the provider's arguments before it is set up for the next element.
				entityTypeProvider.reset( context );

			} catch ( NdTemplateException e ) {
				// On failure the element is kept rather than lost, with its plain name as both the
				// display and the instantiation value.
				temp.addElement( new NdDualListProvider.DisplayContentValue( entityName, entityName ) );
			}
		}
		
		final NdDualListProvider.DisplayContentValue[] displayContentValues =
			new NdDualListProvider.DisplayContentValue[ temp.size() ];
		temp.copyInto( displayContentValues );
		return displayContentValues;
	}
	
	
	
	/**
	 * Picks the entity source. With ignoreFallback true the ruleset resolution is used directly;
	 * otherwise the entity content is read, and the ruleset resolution is used only when that
	 * throws NdRomException. The records are then filtered by isEntryAssignable. Returns null, not
	 * an empty array, when nothing is found or accepted.
	 */
	private NdDualListProvider.DisplayContentValue[] collectEntityValues( NdPromBomSupport bomSupport, NdProviderContext context, final Vector allowedTypeNames, boolean ignoreFallback )
	{
		NdDualListProvider.DisplayContentValue[] foundVariables =
			null;
		
		TypedEntryRecord[] foundEntities = null;
		
		if ( fallbackEnabled && ignoreFallback )
			foundEntities = collectRulesetEntries( bomSupport, context, allowedTypeNames );
		else
			try {
				foundEntities = collectEntityContentEntries( bomSupport, context, allowedTypeNames );
			} catch ( NdRomException e ) {
				foundEntities = collectRulesetEntries( bomSupport, context, allowedTypeNames );
			}
			
		
		// Records keep their source order, and only accepted ones reach temp.
		if ( ( foundEntities != null ) && ( foundEntities.length > 0 ) ) {
			final Vector temp = new Vector( foundEntities.length );
			for ( int j = 0; j < foundEntities.length; ++j ) {
				final TypedEntryRecord e = foundEntities[ j ];
				boolean acceptedVariable = false;

				if ( isEntryAssignable( e, context, allowedTypeNames, bomSupport ) )
					acceptedVariable = true;
				
				if ( acceptedVariable )
					addDisplayValue( e, temp );
			}
			if ( temp.size() > 0 ) {
				foundVariables =
					new NdDualListProvider.DisplayContentValue[ temp.size() ];
				temp.copyInto( foundVariables );
			}
		}
		
		return foundVariables;
	}
	
	
	
	/**
	 * Resolves the entity definitions reachable from the current element's item through the "srl"
	 * section, as name+separator+type strings, and splits each into a record. Returns null in
	 * three cases: the instance's getType() returns 24, resolution throws (the exception is
	 * swallowed), or no pairs come back.
	 */
	private TypedEntryRecord[] collectRulesetEntries(
		NdPromBomSupport bomSupport, NdProviderContext context,
		final Vector allowedTypeNames )
	{
		TypedEntryRecord[] foundVariables = null;

		// The current element's instantiation must be an NdPromInstance; anything else fails with
		// ClassCastException.
		final NdPromInstance promInstance = (NdPromInstance)context.getCurrentElement().getInstantiation();

		final NdPromItem item = promInstance.getItem();

		if ( promInstance.getType() == 24 ) {
			return null;
		}

		// The schema support wraps the schema manager of the project's repository connection
		// context.
		final NdRomSchemaManager schemaManager = context.getTemplateManager().getProject().getRomConnectionContext().getSchemaManager();
		
		final NdRomSchemaSupport schemaSupport = new NdRomSchemaSupport( schemaManager );

		final ItemTemplateResolver x = new ItemTemplateResolver( context.getTemplateManager() );
		
		final DefinitionSource itemSource = new SrlItemSource();
		
		final EntityInfoProvider aInfoProvider = new EntityInfoResolver();

		// Any exception from resolution leaves pairs null, so this source then yields no entries.
		String[] pairs = null;
		try {
			pairs = x.resolveItems( item, schemaSupport, itemSource, aInfoProvider );
		} catch ( Exception e ) {
		}

		if ( ( pairs != null ) && ( pairs.length > 0 ) ) {
			Vector temp = new Vector();
			for ( int i = 0; i < pairs.length; ++i ) {
				// Each pair comes from EntityInfoResolver, which joins name and type with the same
				// separator that splitPair looks for.
				final String[] components = splitPair( pairs[ i ] );
				NdBaseObject.advAssert( ( components != null ) && ( components.length == 2 ) );
				TypedEntryRecord newRecord = new TypedEntryRecord();
				newRecord.setEntryName( components[ 0 ] );
				newRecord.setEntryType( components[ 1 ] );
				temp.addElement( newRecord );
			}
			if ( temp.size() > 0 ) {
				foundVariables = new TypedEntryRecord[ temp.size() ];
				temp.copyInto( foundVariables );
			}
		}
		return foundVariables;
	}



	/**
	 * Reads the named members visible at the current element from its resolved entity content.
	 * Members are gathered by content kind, then turned into records; members without a type are
	 * skipped. Returns null when none remain. An NdRomException thrown here makes
	 * collectEntityValues switch to collectRulesetEntries.
	 */
	private TypedEntryRecord[] collectEntityContentEntries( NdPromBomSupport bomSupport,
			NdProviderContext context, final Vector allowedTypeNames )
			throws NdRomException
	{
		TypedEntryRecord[] foundVariables = null;
		NdPromEntityContent entityContent = null;
		Vector foundEntities = new Vector();

		NdInstantiationElement ie = context.getCurrentElement();

		final NdPromInstance promInstance = (NdPromInstance)ie.getInstantiation();
		entityContent = promInstance.getResolvedEntityContent();

		// Other content kinds add no members, so the entity resolved for the element is tried in
		// their place when it is entity content.
		if ( ! ( ( entityContent instanceof NdPromSrlRuleset ) ||
				( entityContent instanceof NdPromSrlFunction ) || 
				( entityContent instanceof NdPromSrlRulesetItemsContent ) ) ) {
			final NdPromEntity entity = NdPromSrlCodeProvider.lookupResolvedEntityForElement( ie );
			if ( entity instanceof NdPromEntityContent ) {
				entityContent = (NdPromEntityContent)entity;
			}
		}

		Vector namedContentItems = new Vector();
		
		// For ruleset-items content, only patterns, named objects and variables count.
		if ( entityContent instanceof NdPromSrlRulesetItemsContent ) {
			NdPromSrlRulesetItemContent[] items = ( (NdPromSrlRulesetItemsContent)entityContent ).getSrlRulesetItemContents();
			for ( int i = 0; i < items.length; ++i ) {
				if ( ( items[ i ] instanceof NdPromSrlPattern ) ||
						( items[ i ] instanceof NdPromSrlNamedObject ) ||
						( items[ i ] instanceof NdPromSrlVariable )
				   )
					namedContentItems.addElement( items[ i ] );
			}
		} else if ( entityContent instanceof NdPromSrlRuleset ) {
			// For a ruleset, all parameters come first, then the qualifying ruleset items in
			// order.
			final NdPromSrlRuleset ruleset = (NdPromSrlRuleset)entityContent;
			NdPromSrlParameter[] parms = ruleset.getSrlParameters();
			if ( parms != null )
				for ( int i = 0; i < parms.length; ++i )
					namedContentItems.addElement( parms[ i ] );
			// A rule item is added only when the content is itself a rule and the item is a
			// different object, so a rule never lists itself.
			NdPromSrlRulesetItem[] items = ruleset.getSrlRulesetItems();
			for ( int i = 0; i < items.length; ++i ) {
				final NdPromSrlRulesetItem item = items[ i ];
				// skip unnamed items
				if ( ( item instanceof NdPromNamed ) &&
						0 == ( (NdPromNamed)item ).getName().length() )
					continue;
				// patterns, named objects and variables are added unconditionally
				if ( ( item instanceof NdPromSrlPattern ) ||
						( item instanceof NdPromSrlNamedObject ) ||
						( item instanceof NdPromSrlVariable )
				   )
					namedContentItems.addElement( item );
				else if ( ( item instanceof NdPromSrlRule ) &&
						( entityContent instanceof NdPromSrlRule ) &&
						( entityContent != item ) )
					namedContentItems.addElement( item );
			}
		} else if ( entityContent instanceof NdPromSrlFunction ) {
			// For a function, only its parameters are visible.
			final NdPromSrlFunction function = (NdPromSrlFunction)entityContent;
			NdPromSrlParameter[] parms = function.getSrlParameters();
			if ( parms != null )
				for ( int i = 0; i < parms.length; ++i )
					namedContentItems.addElement( parms[ i ] );
		}
		
		// The cast needs every gathered member to implement NdPromNamed.
		for ( int i = 0; i < namedContentItems.size(); ++i ) {
			final NdPromNamed namedContentItem = (NdPromNamed) namedContentItems.elementAt( i );
			final String entryType = getEntryTypeString( namedContentItem );
			if ( entryType != null ) {
				TypedEntryRecord newRecord = new TypedEntryRecord();
				newRecord.setEntryName( namedContentItem.getName() );
				newRecord.setEntryType( entryType );
				foundEntities.addElement( newRecord );
			}
		}
		
		if ( foundEntities.size() > 0 ) {
			foundVariables = new TypedEntryRecord[ foundEntities.size() ];
			foundEntities.copyInto( foundVariables );
		}
		return foundVariables;
	}
	

	
	
	/**
	 * Splits at the first separator: the text before it is the name, and the text from one
	 * character after its start is the type. With no separator both slots stay null; the array
	 * always has two slots. Example with a one-character separator S: "total"+S+"int" gives
	 * "total" and "int".
	 */
	private static String[] splitPair( String pair )
	{
		int indexOfSeparator = pair.indexOf( separator );
		String[] pairComponents = new String[ 2 ];
		if ( indexOfSeparator != -1 ) {
			pairComponents[ 0 ] = pair.substring( 0, indexOfSeparator );
			pairComponents[ 1 ] = pair.substring( indexOfSeparator + 1 );
		}
		return pairComponents;
	}

	
	
	/**
	 * The instantiation value is the bare entry name; the display value is the name, separator and
	 * type joined.
	 */
	private void addDisplayValue( TypedEntryRecord typedEntryRecord, Vector temp )
	{
		final String instantiationValue =
			typedEntryRecord.getEntryName();
		final String displayValue =
			joinPair( instantiationValue, typedEntryRecord.getEntryType() );
		// and add the value to the display list
		temp.addElement( new NdDualListProvider.DisplayContentValue(
				displayValue, instantiationValue ) );
	}
	
	
	
	/**
	 * Accepts an entry whose type is directly assignable to one of the allowed types, or else one
	 * for which the deep type search finds a match. An NdTemplateException from either check
	 * counts as not accepted.
	 */
	private boolean isEntryAssignable( TypedEntryRecord typedEntryRecord,
		NdProviderContext context, final Vector allowedTypeNames, NdPromBomSupport bomSupport )
	{
		boolean acceptedVariable = false;
		try {
			// direct assignability to one of the allowed types
			if ( NdPromSrlClassMembersProvider.isTypeAssignable( allowedTypeNames, typedEntryRecord.getEntryType(), bomSupport ) )
				acceptedVariable = true;
			// otherwise search deeper into the type
			else if ( isDeepTypeMatch( context, bomSupport, allowedTypeNames, typedEntryRecord.getEntryType() ) )
				 acceptedVariable = true;
		} catch ( NdTemplateException e ) {
			// ignore
		}
		return acceptedVariable;
	}



	/**
	 * Only typed entities and parameters carry a generic type. Any other member, or one whose type
	 * is null, yields null, and the caller then skips it.
	 */
	private String getEntryTypeString( final NdPromNamed promNamed )
	{
		String entryType = null;
		NdPromSrlGenericType srlEntryType = null;
		if ( promNamed instanceof NdPromSrlTypedEntity )
			srlEntryType = ( (NdPromSrlTypedEntity)promNamed ).getSrlGenericType();
		else if ( promNamed instanceof NdPromSrlParameter )
			srlEntryType = ( (NdPromSrlParameter)promNamed ).getSrlGenericType();
		if ( srlEntryType != null )
			entryType = NdPromSrlGenericTypeContentUtil.convertToString( srlEntryType );
		return entryType;
	}
	
	
	
	/**
	 * Example: name "total" and type "int" give "total"+separator+"int". By string concatenation,
	 * a null name or type is written as "null".
	 */
	private String joinPair( String name, String type )
	{
		String value = null;
		value = name + separator + type;
		return value;
	}
	
	
	
	/**
	 * Built once per reset from the filter-param-list references; it is an empty vector when none
	 * were given.
	 */
	private Vector getParamTypes( NdProviderContext context )
		throws NdTemplateException
	{
		if ( filterParamTypes == null ) {
			filterParamTypes = new Vector();
			if ( filterParamListArgs != null ) {
				for ( int i = 0; i < filterParamListArgs.length; ++i )
					appendProviderValues( context, filterParamListRefs[ i ], filterParamListArgs[ i ], filterParamTypes );
			}
		}
		return filterParamTypes;
	}



	/**
	 * Built once per reset from the filter-collections-list references; it is an empty vector when
	 * none were given.
	 */
	private Vector getCollectionTypes( NdProviderContext context )
		throws NdTemplateException
	{
		if ( filterCollectionTypes == null ) {
			filterCollectionTypes = new Vector();
			if ( filterCollectionsListArgs != null ) {
				for ( int i = 0; i < filterCollectionsListArgs.length; ++i )
					appendProviderValues( context, filterCollectionsListRefs[ i ], filterCollectionsListArgs[ i ], filterCollectionTypes );
			}
		}
		return filterCollectionTypes;
	}



	/**
	 * Inline names come first, then each referenced list's values in argument order, and
	 * duplicates between the two are kept. Example: inline "int" plus a list giving "int" and
	 * "long" yields "int", "int", "long".
	 */
	private Vector getAllowedTypeNames( NdProviderContext context )
		throws NdTemplateException
	{
		if ( allowedTypeNames == null ) {
			allowedTypeNames = new Vector();
			for ( int i = 0; i < expressionTypeElements.size(); ++i ) {
				allowedTypeNames.addElement(
								expressionTypeElements.elementAt( i )
				);
			}

			if ( expressionTypeListArgs != null ) {
				for ( int i = 0; i < expressionTypeListArgs.length; ++i )
					appendProviderValues( context, expressionTypeListRefs[ i ], expressionTypeListArgs[ i ], allowedTypeNames );
			}
		}
		return allowedTypeNames;
	}
	
	
	
	/**
	 * Asks the constrained list provider of the referenced template for its allowed instantiation
	 * values and appends them to appendTo. Template errors are gathered and rethrown as
	 * NdInvalidAllowedValuesException, which carries the values appended so far. A null reference
	 * or argument appends nothing.
	 */
	private void appendProviderValues( NdProviderContext context,
			NdRepositoryItemReference item, NdProviderStaticArg arg,
			Vector appendTo )
		throws NdTemplateException
	{
		if ( ( item != null ) && ( arg != null ) ) {
			NdValuedTemplate valuedTemplate = null;
					NdTemplateValueProvider contentsProvider = null;
					Vector errors = new Vector();
					try {
						// Registers this provider as invoker for the lookup; removeInvoker in the
						// finally block undoes it whether or not the lookup succeeds.
						context.setInvoker( this,
								200 );
						valuedTemplate = (NdValuedTemplate)context.lookupTemplate( item, arg );
						contentsProvider = valuedTemplate.getProvider( false );
						context.pushValuedTemplate( valuedTemplate );
						// The same current element is pushed again, so the nested provider sees it
						// while its own template is on top of the stack.
						context.pushCurrentElement( context.getCurrentElement() );
						
						// the referenced provider must be a constrained list provider
						NdConstrainedListProvider listProvider =
							(NdConstrainedListProvider)contentsProvider;
						String[] allowedValues = null;
						// A provider that is not an NdConstrainedListProvider raises
						// ClassCastException, which the catch blocks below do not handle.
						allowedValues = listProvider.getAllowedInstantiationValues( context );
						for ( int j = 0; ( allowedValues != null ) && ( j < allowedValues.length ); ++j )
							appendTo.addElement( allowedValues[ j ] );
						
					} catch ( NdTemplateException e ) {
						errors.addElement( e );
					} catch ( NdInvalidTemplateException e ) {
						errors.addElement( e );
					} finally {
						// Pops only when a provider was obtained, since getProvider comes before
						// both pushes.
						if ( contentsProvider != null ) {
							context.popValuedTemplate();
							context.popCurrentElement();
						}
						context.removeInvoker( this,
								200 );						


						// The provider from getProvider(false) is released after the context is
						// restored.
						if ( contentsProvider != null )
							valuedTemplate.releaseProvider();
					}	

			// Every value already in appendTo, including those from earlier calls into the same
			// vector, goes with the exception.
			if ( errors.size() != 0 ) {
				Object[] validElements = new Object[ appendTo.size() ];
				appendTo.copyInto( validElements );
				throw new NdInvalidAllowedValuesException(
						validElements, errors, context
								.getValuedTemplate() );
			}
		}
	}
	
	/**
	 * A null type never matches. Otherwise the check is delegated with the allowed types, the
	 * cached parameter types, a new empty vector for each call, and the depth-search flag.
	 */
	private boolean isDeepTypeMatch( NdProviderContext context, NdPromBomSupport bomSupport, Vector allowedTypeNames, String typeNameUnderCheck ) throws NdTemplateException
	{
		boolean isMatch = false;
		if ( typeNameUnderCheck == null )
			return isMatch;

		
		isMatch = NdPromSrlClassMembersProvider.checkForDeepTypeExistence(
				bomSupport,
				typeNameUnderCheck,
				allowedTypeNames,
				getParamTypes( context ),
				new Vector(), depthSearchInArray );
		return isMatch;
	}

	/**
	 * Returns true only when collection filtering is on, getCollectionTypeName yields a name for
	 * the type, and that name is in the configured collection list. A lookup error means the entry
	 * is not filtered.
	 */
	private boolean isFilteredCollection( NdProviderContext context, String namedTypePair )
	{
		if ( ! filterCollections )
			return false;
		boolean filter = false;
		
		final String collectionTypeName =
			NdPromSrlClassMembersProvider.getCollectionTypeName( namedTypePair );
		
		if ( collectionTypeName != null ) {
			try {
				if ( getCollectionTypes( context ).contains( collectionTypeName ) )
					filter = true;
			} catch ( NdTemplateException e ) {
				// ignore
			}
		}
		return filter;
	}
	
	
	/**
	 * Builds one name+separator+type string from the last element of a resolved definition, the
	 * format splitPair expects. Returns null when either the name or the type cannot be read.
	 */
	private static class EntityInfoResolver implements EntityInfoProvider
	{
		public String getEntityInfo( ResolvedDefinition resolvedDefinition, PlaceholderResolver resolverPlaceholderReplacer )
			throws NdTemplateException
		{
			final NdNamedContent content = (NdNamedContent)resolvedDefinition.getElementAt(
					resolvedDefinition.getElementCount() - 1 );
			final String entityName =
				NdEntityInfoContentUtil.getEntityName( content, resolverPlaceholderReplacer );
			final String entityType =
				NdEntityInfoContentUtil.getEntityType( content, resolverPlaceholderReplacer );
			return ( ( entityName != null ) && ( entityType != null ) )
				? ( entityName + separator + entityType )
				: null;
		}
	}

	/**
	 * The "srl" section definition source that collectRulesetEntries hands to the resolver.
	 */
	private static class SrlItemSource implements DefinitionSource
	{
		public String getSectionName() {
			return "srl";
		}
		
		/**
		 * Passes the four member kinds as the exclude array and an empty include array to the
		 * extractor, then flattens the returned map.
		 */
		public ResolvedDefinition[] findDefinitions(
				final NdContentContainer source )
		{
			final NamedContentExtractor ext = new NamedContentExtractor();
			final String[] exclude = new String[] {
					"parameter",
					"pattern",
					"variable",
					"named-object" };
			final String[] include = new String[] {};
			final NdHashMap excluded = ext.findContentsByName( source,
					exclude, include );
			return toItemArray( excluded );
		}

		/**
		 * Each map value is an array of named contents, and each content becomes one
		 * ResolvedDefinition, following the map's enumeration order.
		 */
		private static ResolvedDefinition[] toItemArray(
				final NdHashMap excluded )
		{
			final Vector temp = new Vector();
			for ( final Enumeration en = excluded.elements(); en
					.hasMoreElements(); )
			{
				final NdNamedContent[] contents =
					(NdNamedContent[]) en.nextElement();
				for ( int i = 0; i < contents.length; ++i )
					temp.addElement( new ResolvedDefinition( contents[ i ] ) );
			}
			final ResolvedDefinition[] resolvedDefinitions =
					new ResolvedDefinition[ temp.size() ];
			temp.copyInto( resolvedDefinitions );
			return resolvedDefinitions;
		}

		/**
		 * Every instance gets the class's hash; equals falls back to Object identity, which agrees
		 * with it.
		 */
		public int hashCode()
		{
			return getClass().hashCode();
		}
		
		public boolean equals( final Object o )
		{
			return o == this ? true : super.equals( o );
		}
	}
	

	
	/**
	 * Mutable name-and-type holder passed between the collectors, the filters and addDisplayValue.
	 */
	private static class TypedEntryRecord
	{
		private String entryName;
		private String entryType;
		
		public String getEntryName()
		{
			return entryName;
		}

		public void setEntryName( String entryName )
		{
			this.entryName = entryName;
		}

		public String getEntryType()
		{
			return entryType;
		}

		public void setEntryType( String entryType )
		{
			this.entryType = entryType;
		}
		
	}

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked error, so callers need
	 * not handle a checked exception.
	 */
	static Class classForName( String aClassName )
	{
		try {
			return Class.forName( aClassName );
		} catch ( ClassNotFoundException e ) {
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}

}
