package com.quarilix.template.repository.provider;

import com.quarilix.engines.rules.NdRuleflowFunctional;
import com.quarilix.engines.rules.parser.SrlNameNormalizer;
import com.quarilix.template.engine.NdDefaultConstrainedListProvider;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdMissingAllowedValuesException;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdProviderStaticArg;
import com.quarilix.template.engine.NdProviderStaticMultiArg;
import com.quarilix.template.engine.NdProviderStaticSingleArg;
import com.quarilix.template.engine.NdProviderValuesCache;
import com.quarilix.template.engine.NdProviderValuesCacheKey;
import com.quarilix.template.engine.NdProviderValuesCacher;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.template.engine.provider.NdBooleanProvider;
import com.quarilix.template.engine.provider.NdComplexProviderArgDefinition;
import com.quarilix.template.engine.provider.NdDefaultProviderArgDefinition;
import com.quarilix.template.engine.provider.NdDesignProvider;
import com.quarilix.template.engine.provider.NdDesignProviderArg;
import com.quarilix.template.engine.provider.NdProviderArgManager;
import com.quarilix.template.engine.provider.NdProviderBooleanArgDefinition;
import com.quarilix.template.engine.provider.NdProviderInstanceArgDefinition;
import com.quarilix.template.engine.provider.NdProviderSelectableArgDefinition;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityExtractor;
import com.quarilix.template.repository.deploy.NdPromEntityFilter;
import com.quarilix.template.repository.deploy.NdPromItemFilter;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.bom.NdPromBomSupport;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericTypeContentUtil;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleflowFunctional;
import com.quarilix.template.repository.objects.rules.SrlNodeFactory;
import com.quarilix.template.repository.security.NdRomAuthorizationRequestFactory;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdSystemProperties;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Provider that is designed to work with instantiation elements of type SRL rules function
 */
public class NdPromFunctionalsProvider extends NdDefaultConstrainedListProvider implements
        NdDesignProvider, NdProviderArgInfo, NdProviderValuesCacher, NdLinkedInstantiationElementProvider {

    /** Arguments **/
    public static final String ARG_INCLUDE_FUNCTION = "include-function";

    public static final String ARG_INCLUDE_RULEFLOW = "include-ruleflow";

    public static final String ARG_INCLUDE_RULESET = "include-ruleset";

    public static final String ARG_FUNCTIONAL_NAME = "functional-name";

    public static final String ARG_FUNCTIONAL_RETURN_TYPE = "functional-return-type";

    public static final String ARG_SHOW_FUNCTIONAL_SIGNATURE = "display-signature";

    public static final String ARG_ENABLE_PARAMETER_TYPE_FILTER = "enable-parameter-type-filter";

    public static final String ARG_PARAMETERS = "parameters";

    public static final String ARG_PARAMETER_NAME = "parameter-name";

    public static final String ARG_PARAMETER_TYPE = "parameter-type";

    /**
     * Consumed by setArgs into paramTypeAssignable and never passed to the argument manager, so it
     * has no descriptor and no part in the cache key.
     */
    public static final String ARG_PARAMETERTYPE_ASSIGNABLE = "param-type-assignable";

    /**
     * Keys inside the Hashtable stored per cache key: the name array under namesKey and the two
     * maps under the other two keys.
     */
    private static final String linkedInstancesKey = "linkedInstaces";

    private static final String functionalNamesKey = "functionalNames";

    private static final String namesKey = "names" ;

    /**
     * Built on first use by getArgManager; until then every argument-definition field below is
     * null.
     */
    private NdProviderArgManager argManager;

    private NdProviderBooleanArgDefinition includeFunctionArg;

    private NdProviderBooleanArgDefinition includeRuleflowArg;

    private NdProviderBooleanArgDefinition includeRulesetArg;

    private NdProviderBooleanArgDefinition displaySignatureArg;

    private NdProviderBooleanArgDefinition parameterTypeFilterArg;

    private NdDefaultProviderArgDefinition functionalNameArg;

    private NdPromProviderSrlTypeArgDefinition returnTypeArg;

    private NdProviderSelectableArgDefinition subprojectArg;

    private NdProviderInstanceArgDefinition filterInstanceArg;
    
    private NdComplexProviderArgDefinition parametersArg;

    /**
     * Recomputed on each setArgs call; true only when the argument's value equals
     * NdBooleanProvider.DEFAULT_TRUE_VALUE.
     */
    private boolean paramTypeAssignable;

    /**
     * SRL entity name to NdPromInstance, filled by FunctionalEntityExtractor.extract;
     * getLinkedInstantiationElement may replace it with the table held in the values cache, so
     * several providers with the same key can share one map.
     */
    private Hashtable linkedInstances = new Hashtable();

    /**
     * Shown name (simple signature, or item name from resolveNames) to plain functional name;
     * filled by addIfMatching and by the item passes, and shared through the cache like
     * linkedInstances.
     */
    private Hashtable functionalNames = new Hashtable();

    public void reset(NdProviderContext context) throws NdTemplateException {
        // Only argument values are reset; linkedInstances, functionalNames and paramTypeAssignable
        // keep their contents.
        getArgManager().resetArgs();
    }

    /**
     * Method parses the passed value and excludes parameters definition if any,
     * leaving only the functional's name
     */
    public String convertToContentValue(NdProviderContext context, String value)
            throws NdTemplateException {
        // A null value is returned as null; a value without '(' comes back unchanged.
        if (value != null) {
            // Cut at the first '(' only, so "max(integer, integer)" becomes "max" and any text
            // before it is kept as is, spaces included.
            int i = value.indexOf('(');
            if (i >= 0) {
                value = value.substring(0, i);
            }
        }
        return value;
    }

    /**
     * Method filters out the arguments that it does not need and passes the rest to 
     * argument manager
     * @param context Provider's context
     * @param values Arguments passed to provider
     * @throws NdTemplateException
     */
    public void setArgs(NdProviderContext context, NdProviderStaticArg[] values)
            throws NdTemplateException {
        // This provider needs arg param-type-assignable for local runtime check.
        paramTypeAssignable = false;
        Vector accepted = new Vector();
        for (int i = 0; i < values.length; i++) {
            String argName = values[i].getName();
            // If the argument appears more than once, the last occurrence decides; any value other
            // than the default true value leaves the flag false.
            if (ARG_PARAMETERTYPE_ASSIGNABLE.equals(argName)) {
                paramTypeAssignable = NdBooleanProvider.DEFAULT_TRUE_VALUE
                        .equals(values[i].getValue());
            } else {
                accepted.addElement(values[i]);
            }
        }
        // The remaining arguments keep their original relative order.
        NdProviderStaticArg[] clearedArgs = new NdProviderStaticArg[accepted
                .size()];
        accepted.copyInto(clearedArgs);

        // pass non-filtered arguments to the manager
        getArgManager().setArgs(context, clearedArgs);
    }

    public NdProviderArgManager getArgManager() {
        // Creating the manager also assigns subprojectArg, includeFunctionArg and the other
        // definition fields as a side effect, so methods that read those fields rely on this
        // having run.
        if (argManager == null) {
            argManager = createArgManager();
        }
        return argManager;
    }

    /**
     * Definitions are registered in a fixed order, which is also the order of
     * getArgumentDescriptors; each one is also kept in a field so later methods can read its
     * current value directly.
     */
    protected NdProviderArgManager createArgManager() {
        NdProviderArgManager result = new NdProviderArgManager(this);
        //
        // Subproject
        //
        subprojectArg = new NdProviderSelectableArgDefinition(
                "subproject", NdStrings
                        .getString("SubProjectArgDisplayName"), NdStrings
                        .getString("SubProjectArgDescription"));
        // No choices are offered here.
        subprojectArg.setChoices(new String[0]);
        subprojectArg.setDefaultValue(""); // null override by empty
        result.addArgDefinition(subprojectArg                );

        // Include functions
        includeFunctionArg = new NdProviderBooleanArgDefinition(
                ARG_INCLUDE_FUNCTION, NdStrings
                        .getString("IncludeFunctionsArgDisplayName"),
                NdStrings.getString("IncludeFunctionsArgDescription"), true);
        // The three include flags default to true, so with no arguments all three kinds of
        // functional are listed.
        includeFunctionArg.setMandatory(false);
        result.addArgDefinition(includeFunctionArg);
        // Include Ruleflows
        includeRuleflowArg = new NdProviderBooleanArgDefinition(
                ARG_INCLUDE_RULEFLOW, NdStrings
                        .getString("IncludeRuleflowsArgDisplayName"), NdStrings
                        .getString("IncludeRuleflowsArgDescription"), true);
        includeRuleflowArg.setMandatory(false);
        result.addArgDefinition(includeRuleflowArg);
        // Include Rulesets
        includeRulesetArg = new NdProviderBooleanArgDefinition(
                ARG_INCLUDE_RULESET, NdStrings
                        .getString("IncludeRulesetsArgDisplayName"), NdStrings
                        .getString("IncludeRulesetsArgDescription"), true);
        includeRulesetArg.setMandatory(false);
        result.addArgDefinition(includeRulesetArg);
        // functional name argument
        functionalNameArg = new NdDefaultProviderArgDefinition(
                ARG_FUNCTIONAL_NAME, NdStrings
                        .getString("FunctionalNameArgDisplayName"), NdStrings
                        .getString("FunctionalNameArgDescription"));
        // Optional and single; a blank value turns off name filtering (see
        // getFunctionalNameFilter).
        functionalNameArg.setCanBeEmpty(true);
        functionalNameArg.setMandatory(false);
        functionalNameArg.setMultiple(false);
        result.addArgDefinition(functionalNameArg);
        // return type
        returnTypeArg = new NdPromProviderSrlTypeArgDefinition(    
                ARG_FUNCTIONAL_RETURN_TYPE,
                NdStrings.getString("FunctionalReturnTypeArgDisplayName"), NdStrings
                        .getString("FunctionalReturnTypeNameArgDescription"),
                31
                );
        returnTypeArg.setCanBeEmpty(true);
        returnTypeArg.setMandatory(false);
        returnTypeArg.setMultiple(false);
        result.addArgDefinition(returnTypeArg);

        // for functionals provider: 'display signature' argument
        displaySignatureArg = new NdProviderBooleanArgDefinition(
                ARG_SHOW_FUNCTIONAL_SIGNATURE, NdStrings
                        .getString("ShowFunctionalSignatureArgDisplayName"),
                NdStrings.getString("ShowFunctionalSignatureArgDescription"),
                false);
        // Defaults to false, so plain names are listed unless signatures are asked for.
        displaySignatureArg.setMandatory(false);
        result.addArgDefinition(displaySignatureArg);

        // instance filter
        filterInstanceArg = new NdProviderInstanceArgDefinition(
                "filter", NdStrings
                        .getString("FilterInstanceArgDisplayName"),
                NdStrings.getString("FilterInstanceArgDescription"));
        filterInstanceArg.setNewItemCommandLabel(NdStrings
                .getString("FilterInstanceArgCommandName"));
        // Only instances of the "Filter Template" family can be chosen as filters.
        filterInstanceArg
                .setAllowedTemplateFamilies(new String[] { "Filter Template" });
        // Several filters may be chosen; getEntitiesAndUnextractedItems turns all of them into one
        // item filter through NdPromProviderUtil.
        filterInstanceArg.setMultiple(true);
        filterInstanceArg.setMandatory(false);
        result.addArgDefinition(filterInstanceArg);
        // switch of the paramter filtering/validation 
        parameterTypeFilterArg = new NdProviderBooleanArgDefinition(
                ARG_ENABLE_PARAMETER_TYPE_FILTER, NdStrings
                        .getString("EnableParameterTypeFilterArgDisplayName"),
                NdStrings.getString("EnableParameterTypeFilterArgDescription"),
                false);
        // Defaults to false; while off, the parameters argument plays no part in matching.
        parameterTypeFilterArg.setMandatory(false);
        result.addArgDefinition(parameterTypeFilterArg);
        
        // Functional Parameter types  
        NdDefaultProviderArgDefinition functionalParameterTypeName = 
        	new NdDefaultProviderArgDefinition(
        	    	ARG_PARAMETER_NAME,
        	    	NdStrings.getString("FunctionalParameterNameArgDisplayName"), NdStrings.getString("FunctionalParameterNameArgDisplayName"));
        // The parameter name is optional and is read only by buildCacheKey; matching compares
        // types alone.
        functionalParameterTypeName.setCanBeEmpty(true);
        functionalParameterTypeName.setMandatory(false);
        //        
        NdPromProviderSrlTypeArgDefinition functionalParameterTypeArg = new NdPromProviderSrlTypeArgDefinition(
        		ARG_PARAMETER_TYPE,
                NdStrings.getString("FunctionalParameterTypeArgDisplayName"), NdStrings.getString("FunctionalParameterTypeArgDisplayName"),
                27
                );
        // Each parameter row must carry a type, defaulting to "integer"; getParameterTypes reports
        // a blank one as missing.
        functionalParameterTypeArg.setDefaultValue("integer");
        functionalParameterTypeArg.setCanBeEmpty(false);
        functionalParameterTypeArg.setMandatory(true);
        // 
        parametersArg = new NdComplexProviderArgDefinition(ARG_PARAMETERS, NdStrings.getString("FunctionalParameterArgDisplayName"), NdStrings.getString("FunctionalParameterArgDescription"));
        parametersArg.setNewItemCommandLabel(NdStrings.getString("FunctionalParameterArgCommandName"));
        // Each value is one (name, type) row; rows are compared by position against a functional's
        // parameter list, so their order matters.
        parametersArg.setMultiple(true);
        parametersArg.setMandatory(false);
        parametersArg.addSubArgDefinition(functionalParameterTypeName);
        parametersArg.addSubArgDefinition(functionalParameterTypeArg);
        result.addArgDefinition(parametersArg);
        
        return result;
    }

    public NdProviderValuesCacheKey getValuesCacheKey(
            NdProviderContext context, NdProviderStaticArg[] args)
            throws NdTemplateException {
        // Applies the given arguments to this provider before building the key, so asking for a
        // key also changes the provider's current argument values.
        setArgs(context, args);
        return buildCacheKey();
    }

    public String[] getAllowedInstantiationValues(
            NdProviderContext context)
            throws NdTemplateException {
        // subprojectArg is dereferenced directly, so the argument manager must already exist; an
        // unavailable subproject is reported through missingDynamicArgument.
        if (subprojectArg.isArgNotAvailable()) {
            missingDynamicArgument("subproject",
                    context, subprojectArg.getArgNotAvailableReason());
        }
        Hashtable cache = null;
        // try to use the cache first
        NdProviderValuesCache valuesCache = context.getTemplateManager().getProviderValuesCache();
        // The key reflects the current argument values, so setArgs has to come first for the key
        // to match the request.
        NdProviderValuesCacheKey cacheKey = buildCacheKey();
        String[] cachedValues = null;
        
        // A cache entry is a Hashtable holding up to three parts: names, linkedInstances and
        // functionalNames.
        cache = (Hashtable) valuesCache.get(cacheKey);
        if (cache != null) {
            cachedValues = (String []) cache.get(namesKey);
            Hashtable entries;
            entries = (Hashtable)cache.get(linkedInstancesKey);
            Hashtable entries2;
            entries2 = (Hashtable)cache.get(functionalNamesKey);
            // Names may be cached while either map is absent; refreshCache then rebuilds the maps
            // before the cached names are returned.
            if(entries == null || entries2 == null)
                refreshCache(context);
        }
        // An empty result is never stored under namesKey (see below), so a key whose last result
        // was empty falls through and is extracted again.
        if (cachedValues != null )
        {
            return cachedValues;
        }
        
        // This is the root project; the subproject path is resolved later in
        // getEntitiesAndUnextractedItems.
        NdPromProject project = NdPromProviderUtil.getPromProject(context);
        NdRomSchemaManager schemaManager = project
                .getRomConnectionContext()
                .getSchemaManager();
        NdRomSchemaSupport schemaSupport = new NdRomSchemaSupport(
                schemaManager);
        // make an instance of entity extractor
        NdPromDefaultEntityExtractor entityExtractor;
        entityExtractor = new NdPromDefaultEntityExtractor(
                schemaSupport);
        // 
        Object [] entitiesAndItems = getEntitiesAndUnextractedItems(context, 
                subprojectArg.getArgValue(),
                schemaSupport,
                true,
                entityExtractor);
        //
        NdPromEntity[] entities = (NdPromEntity[])entitiesAndItems[0];
        // items which can't be resolved into entities
        NdPromItem[] items = (NdPromItem[])entitiesAndItems[1];
        //
        boolean displaySignature = displaySignatureArg
	        .isTrue();
        // Besides returning the names, this fills functionalNames through addIfMatching.
        Vector namesCollector = collectFunctionals(context, entities,
                displaySignature);
        
        // do post processing on the results
        String[] allowed = new String[namesCollector.size()];
        namesCollector.copyInto(allowed);
        // Items that could not be extracted into entities are resolved by name through the sibling
        // providers. The first pass appends names in display form; the second pass, with
        // signatures off, gives plain names. The appended names, after the entity names, are
        // paired by position with the plain names into functionalNames.
        if (items.length != 0){
            allowed = resolveNames(context, allowed, displaySignature, items);
            String[] plainNames = resolveNames(context, new String[0], false, items);
            // Pairing assumes both passes yield the same names in the same order. Example: 2
            // entity names and 3 item names give allowed of length 5, so plainNames[0] pairs with
            // allowed[2] and plainNames[2] with allowed[4].
            for(int i =0; i< plainNames.length; i++){
                functionalNames.put(allowed[namesCollector.size() + i], plainNames[i]);
            }
        }
        // linkedInstances is filled only by FunctionalEntityExtractor, which this method does not
        // use, so a provider whose map is still empty always runs the refresh extraction here.
        if (functionalNames.isEmpty() || linkedInstances.isEmpty()) {
            refreshCache(context);
        }
        
        // done
        Hashtable cacheValue = new Hashtable();
        // Names are stored only when there is at least one.
        if (allowed != null && allowed.length > 0)
            cacheValue.put(namesKey ,allowed );  
        if (!linkedInstances.isEmpty())
            cacheValue.put(linkedInstancesKey, linkedInstances);   
        if (!functionalNames.isEmpty())
            cacheValue.put(functionalNamesKey, functionalNames);
        // Replaces any entry refreshCache just wrote under the same key; the maps are put by
        // reference, so the cache holds this provider's live maps.
        valuesCache.put(cacheKey, cacheValue);
        return allowed;
    }

    /**
     * Method collects functionals from entities passed as parameters
     * It uses method isFunctionalNameMatch
     * to try functional match against each functional.
     * @param context
     * @param entities
     * @return
     * @throws NdTemplateException
     */
    private Vector collectFunctionals(NdProviderContext context,
            NdPromEntity[] entities, boolean displaySignature)
            throws NdTemplateException {
        Vector namesCollector = new Vector();
        // Null or empty input yields an empty vector, so callers can always copy it into an array.
        if (entities == null || entities.length <= 0) {
            return namesCollector;
        }
        // Type support comes from the root project, whatever subproject is being read.
        NdPromBomSupport bomSupport = NdPromProviderUtil.getBomSupport(NdPromProviderUtil.getPromProject(context));
	    if (entities != null) {
	        for (int i = 0; i < entities.length; i++) {
	            // Plain functionals are checked first; a ruleflow adds each of its ruleflow
	            // functionals, matched with the events flag of that ruleflow.
	            if (entities[i] instanceof NdPromSrlFunctional) {
	                // Functional
	                addIfMatching(context, bomSupport,
	                        namesCollector,
	                        (NdPromSrlFunctional) entities[i],
	                        displaySignature, false);
	            } else if (entities[i] instanceof NdPromFlowRuleflow) {
	                // Ruleflow
	                NdPromFlowRuleflow ruleflow = (NdPromFlowRuleflow) entities[i];
	                // events exist if array is not empty
	                final boolean isEventsExist = ruleflow
	                        .getFlowEvents().length != 0;
	                // Each ruleflow functional goes through the same filters as a plain
	                // functional.
	                NdPromSrlRuleflowFunctional[] functionals = ruleflow
	                        .getRuleflowFunctionals();
	                for (int k = 0; k < functionals.length; k++) {
	                    addIfMatching(context, bomSupport,
	                            namesCollector,
	                            functionals[k],
	                            displaySignature, isEventsExist);
	                }
	
	            }
	        }
	    }
	    return namesCollector;
    } 

    /*
     * trying to resolve the name of functionals 
    */
    private String[] resolveNames(NdProviderContext context, String[] currentNames, boolean displaySignature, NdPromItem[] items) throws NdTemplateException{
        // Builds the name list for items that could not be turned into entities by asking the
        // sibling providers, appending to currentNames.
        NdRomSchemaManager schemaManager = NdPromProviderUtil.getPromProject(context)
        .getRomConnectionContext()
        .getSchemaManager();
        NdRomSchemaSupport schemaSupport = new NdRomSchemaSupport(schemaManager);

        // Same name, parameter and return-type filters as addIfMatching, so item names and entity
        // names are filtered alike.
        String functionalName = getFunctionalNameFilter();
        // getParameterTypes reports any parameter row with a blank type as a missing argument.
        String[] paramTypes = parameterTypeFilterArg.isTrue() ? getParameterTypes(context, parametersArg) : null;
        String returnType = returnTypeArg != null ? returnTypeArg.getArgValue() : null;
        
        // collect names of functions
        if (includeFunctionArg.isTrue()) {
            // Names are appended in fixed order: functions, then rulesets, then ruleflows; the
            // positional pairing in the callers depends on this order staying the same between
            // passes.
            String[] functionNames = NdPromSrlFunctionsProvider
                    .collectNames(context, schemaSupport, items,
                            functionalName, paramTypes, returnType,
                            displaySignature);
            currentNames = concatNames(currentNames, functionNames);
        }
        // collect names from rulesets
        if (includeRulesetArg.isTrue()) {
            String[] ruleSetNames = NdPromSrlRulesetsProvider
                    .extractNamesFromItems(context, schemaSupport, items,
                            functionalName, paramTypes, returnType,
                            displaySignature);
            currentNames = concatNames(currentNames, ruleSetNames);
        }
        // collect names from ruleflows
        boolean onlyRuleflows = includeRuleflowArg.isTrue()
                && !includeFunctionArg.isTrue()
                && !includeRulesetArg.isTrue();
        if (includeRuleflowArg.isTrue()) {
            String[] ruleflowNames = NdPromSrlRuleflowsProvider
                    .extractNamesFromItems(context, schemaSupport, items,
                            functionalName, returnType,
                            paramTypes, paramTypeAssignable, displaySignature, onlyRuleflows);

            currentNames = concatNames(currentNames, ruleflowNames);
        }
        return currentNames;
    }
    
    /**
     * Rebuilds linkedInstances and functionalNames without recomputing the entity name list, then
     * stores both maps into the existing cache entry or a new one.
     */
    private void refreshCache(NdProviderContext context) throws NdTemplateException {
        try {
            NdRomSchemaSupport schemaSupport = new NdRomSchemaSupport(NdPromProviderUtil.getPromProject(context)
                    .getRomConnectionContext()
                    .getSchemaManager());
            
            NdProviderValuesCache valuesCache =  context.getTemplateManager().getProviderValuesCache();
            NdProviderValuesCacheKey cacheKey = buildCacheKey();
            Hashtable cache = (Hashtable) valuesCache.get(cacheKey);
            // A missing entry is started fresh; any names already cached are kept.
            if (cache == null) 
                cache = new Hashtable();
            // This extractor records linked instances in this provider while extracting.
            NdPromDefaultEntityExtractor entityExtractor = new FunctionalEntityExtractor(this,schemaSupport);
            // false skips the report request here, though FunctionalEntityExtractor.extract turns
            // reporting on itself.
            Object [] entitiesAndItems = getEntitiesAndUnextractedItems(context, subprojectArg.getArgValue(),
                    schemaSupport,
                    false,  entityExtractor);
            //
            NdPromEntity[] entities = (NdPromEntity[])entitiesAndItems[0];
            // items which can't be resolved into entities
            NdPromItem[] items = (NdPromItem[])entitiesAndItems[1];
            // The returned vector is dropped; the call is made for its side effect of filling
            // functionalNames.
            collectFunctionals(context, entities, this.displaySignatureArg.isTrue());
            
            if(items.length > 0){
                // Reuses the cached name list when present; otherwise a first pass with signatures
                // on stands in for it, whatever display-signature says.
                String [] allowed = (String [])cache.get(namesKey);
                if( allowed == null) 
                    allowed = resolveNames(context, new String [0],true, items);
                String[] plainNames = resolveNames(context, new String[0], false, items);
                // Item names sit at the end of the cached list. Example: 5 cached names and 3
                // plain names give offset 2, so plainNames[0] pairs with allowed[2].
                int offset = allowed.length - plainNames.length;
                for(int i =0; i< plainNames.length; i++){
                    functionalNames.put(allowed[offset + i], plainNames[i]);
                }
            }
            
            // Maps are stored only when non-empty, so an empty map is looked for again on the next
            // call.
            if (!this.linkedInstances.isEmpty())
                cache.put(linkedInstancesKey, linkedInstances);
            if (!functionalNames.isEmpty())
                cache.put(functionalNamesKey, functionalNames);
            valuesCache.put(cacheKey, cache);
            return ;
        } catch (NdRomException cause) {
            // Repository errors surface as missing allowed values for the current element.
            throw new NdMissingAllowedValuesException(context
                    .getCurrentElement(), cause);
        }
    }
    
    /**
     * Method extracts entities from subproject
     * @param context
     * @param subprojectPath
     * @param schemaSupport
     * @param enableUnextractedItemsReport
     * @param entityExtractor
     * @return entities and unextracted items in Array
     * @throws NdTemplateException
     */
    protected Object [] getEntitiesAndUnextractedItems(NdProviderContext context,
            String                     subprojectPath,
            NdRomSchemaSupport         schemaSupport,
            boolean                    enableUnextractedItemsReport,
            NdPromDefaultEntityExtractor entityExtractor) 
    throws NdTemplateException
    {
        // Returns a two-element array: index 0 holds the NdPromEntity[] and index 1 the
        // NdPromItem[] that could not be extracted.
        NdPromEntity[] entities = null;
        NdPromItem  [] unextractedItems = null;
        NdPromProject project = NdPromProviderUtil.getPromProject(context);
        try {
            // A null or empty path, or one equal to the root project's location, keeps the root
            // project; any other path is looked up as a subproject.
            if((subprojectPath != null) && (subprojectPath.length() > 0))
            {
                if(!(project.getLocation().toString().equals(subprojectPath)))
                {
                    project = NdPromProjectUtil.lookupSubProject(project, subprojectPath);
                }            
            }                            
            // When the lookup finds no subproject, both arrays come back empty rather than null,
            // so callers can index and measure them.
            if ((null == project) || (entityExtractor == null)) {
                entities = new NdPromEntity[0];
                unextractedItems = new NdPromItem[0];
            } else {
                // restrict extraction to functionals, ruleflows and rulesets
                entityExtractor.setFilter(new FunctionalEntityFilter());
                // Only when asked to does the extractor keep the items it could not turn into
                // entities.
                if (enableUnextractedItemsReport)
                    entityExtractor.reportUnextractedItems();
                // set filter functionals only
                NdPromItemFilter filterProvider = null;
                // No filter values means no delegate filter; the type check in
                // FunctionalItemFilter still applies.
                if((filterInstanceArg != null) && (filterInstanceArg.getArgValueCount() > 0)) {
                    filterProvider = NdPromProviderUtil
                            .getItemFilterForFilterTemplateInstancesRef(
                                    context,
                                    filterInstanceArg.getArgValues());
                }
                // The item filter runs first on raw items, then the entity filter set above runs
                // on the extracted entities.
                entityExtractor.getItemExtractor().setFilter(new FunctionalItemFilter(
                        filterProvider,
                        schemaSupport));
                // The subproject's location is the one matched against subprojectPath above.
                entities = entityExtractor.extract(project);
                unextractedItems = entityExtractor.getUnextractedItems();
            }
        } catch (NdRomException cause) {
            throw new NdMissingAllowedValuesException(context
                .getCurrentElement(), cause);
        }
        return new Object [] {entities, unextractedItems };
    }


    public String getProviderType(NdProviderContext context) {
        // Fixed identifier, independent of the context.
        return "Functionals provider";
    }

    public NdDesignProviderArg[] getArgumentDescriptors(
            NdProviderContext context) {
        // Calling this creates the argument manager if needed.
        return getArgManager().getArgumentDescriptors(context);
    }

    public String getDescription(NdProviderContext context) {
        return NdStrings.getString("FunctionalsProviderDescription");
    }

    public String getDisplayKey(NdProviderContext context) {
        return "FunctionalsProvider";
    }

    public String getDisplayName(NdProviderContext context) {
        return NdStrings.getString("FunctionalsProviderDisplayName");
    }

    public NdProviderArgDescriptor getDescriptor(String argName)
            throws NdTemplateException {
        NdProviderArgDescriptor result;
        // A null result means the argument name is not registered, including
        // param-type-assignable, which setArgs handles locally.
        result = getArgManager().getDescriptor(argName);
        if (result == null) {
            throw new NdUnsupportedProviderArgException(NdStrings
                    .formatWithTwo("InvalidArgumentName", argName,
                            getClass().getName()));
        }
        return result;
    }

    /**
     * Requires non-null paramTypes. A functional passes only when its parameter count equals
     * paramTypes.length; then each position is checked and the loop stops at the first mismatch.
     */
    public static boolean isFunctionalValidByParameterType(NdPromBomSupport bomSupport,
            NdPromSrlFunctional functional, String[] paramTypes, boolean paramTypeAssignable) {

        boolean result = true;

        NdPromSrlParameter[] parameters = functional
                .getSrlParameters();

        // Example: requested types ["integer", "string"] against a functional with three
        // parameters fail here without any type comparison.
        if (parameters.length != paramTypes.length) {
            result = false; // Number of parameters does not match
        } else {
            for (int i = 0; i < paramTypes.length && result; i++) {
                NdPromSrlGenericType genericType = parameters[i].getSrlGenericType();
                // A parameter without a generic type is accepted at its position whatever type was
                // asked for.
                if (genericType != null) {
                    String typeName; 
                    typeName = NdPromSrlGenericTypeContentUtil.convertToString(genericType);
                    if (paramTypeAssignable) {
                        // If a functional's parameter type is assignable
                        // from the input type, it is matched.
                        boolean isAssignable = NdPromProviderSrlTypeArgDefinition
                                .isAssignableFrom(typeName, paramTypes[i], bomSupport);
                        if (!isAssignable) {
                            result = false;
                        }
                    }
                    else if (paramTypes[i] != null) {
                        if (!paramTypes[i].equals(typeName)) {
                            result = false;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Concatenates two arrays of names.
     */
    private static String[] concatNames(String[] first, String[] second) {
        // When second is empty the first array itself is returned, not a copy; first must be
        // non-null.
        if (second.length != 0) {
            String[] result = new String[first.length + second.length];
            System.arraycopy(first, 0, result, 0, first.length);
            System.arraycopy(second, 0, result, first.length, second.length);
            return result;
        } else {
            return first;
        }
    }

    /**
     * Helper method to decide whether the functional should be added to entity
     * names list This method acts as an adapter to
     * {@link NdPromFunctionalsProvider#isFunctionalNameMatch}
     *
     * @param namesCollector
     *            Non-null entity names list
     * @param functional
     *            Non-null functional instance
     * @param namesOnly
     *            If set, signatures are added instead of plain names
     * @param isRuleflowEvents
     *            If set, ruleflow event selectors are accepted.
     */
    private void addIfMatching(NdProviderContext context,
    		NdPromBomSupport bomSupport,
            Vector namesCollector,
            NdPromSrlFunctional functional,
            boolean namesOnly,
            boolean isRuleflowEvents) throws NdTemplateException {

        // if functional has empty name, then it is not added
        if( functional.getName() == null ) {
            // Only a null name is skipped here; an empty string goes on to matching.
            return;
        }
        
        // Note: name matching is case-sensitive
        boolean includeFunction = includeFunctionArg
                .isTrue();
        // Flags and filters are re-read for every functional, so they reflect the arguments
        // current at this call.
        boolean includeRuleSet = includeRulesetArg.isTrue();
        boolean includeRuleflow = includeRuleflowArg
                .isTrue();

        // null - allow empty; don't apply name filtering
        String functionalNameKeywords = getFunctionalNameFilter();

        // Parameter types are used only when the parameter-type filter is on; otherwise null
        // disables that check.
        String[] parameters = parameterTypeFilterArg.isTrue() ? getParameterTypes(
                context, parametersArg) : null;
        String returnType = returnTypeArg.getArgValue();

        // paramTypeAssignable comes from the last setArgs call.
        if (isFunctionalNameMatch(bomSupport, functional,
                functionalNameKeywords, returnType, parameters, paramTypeAssignable, includeFunction,
                includeRuleSet, includeRuleflow, isRuleflowEvents)) {
            // The map is keyed by the simple signature whichever form goes into the list, and a
            // later functional with the same signature overwrites the earlier plain name.
            String name = SrlNodeFactory.formatSignatureSimple(functional);
            String plainName = functional.getName();
            functionalNames.put(name, plainName);
            if (namesOnly) {
                // Add signatures
                namesCollector.addElement(SrlNodeFactory.formatSignatureSimple(functional));
            } else {
                namesCollector.addElement(plainName);
            }
        }
    }

    /**
     * Method returns true if either of user requested functional match
     * conditions: - name match - functionality (ruleflow/function/ruleset) -
     * parameter type match - return type match
     * 
     * @param functional
     *            Non-null functional instance
     * @param functionalNameKeywords
     *            Optional. Null - don't use as criteria
     * @param paramTypes
     *            Optional. Null - don't use as criteria
     * @param isRuleflowEvents
     *            Use this argument only if nodeType is a ruleflow
     */
    static boolean isFunctionalNameMatch(
            NdPromBomSupport         bomSupport,
            NdPromSrlFunctional 	    functional, 
            final        String      functionalNameKeywords,
            final        String      returnType, 
            final        String []   paramTypes, 
            final        boolean     paramTypeAssignable, 
            final        boolean     includeFunction,
            final        boolean     includeRuleSet,
            final        boolean     includeRuleflow,
            final        boolean     isRuleflowEvents ) {
        
        // Three checks run in order (name, parameter types, return type), and each later one runs
        // only while the earlier ones have passed.
        boolean functionalNameMatched = false;
        
        if (functionalNameKeywords != null) {
            // Names are compared case-sensitively with equals.
            String fname = functional.getName();
            // In ruleflow-only mode an exact name match counts, and for a ruleflow with events so
            // does a match against the name derived by
            // NdRuleflowFunctional.getRuleflowFunctionalName from the keywords.
            if (includeRuleflow && !includeFunction && !includeRuleSet ) {
                if (functionalNameKeywords.equals(fname))
                    functionalNameMatched = true;
                else if (isRuleflowEvents 
                        && NdRuleflowFunctional.getRuleflowFunctionalName(
                                functionalNameKeywords, true
                                ).equals(fname))
                    functionalNameMatched = true;
            } else
                functionalNameMatched = functionalNameKeywords.equals(fname);
        } else
            functionalNameMatched = true; // allow empty (don't filter by name)

        // paramTypes is null unless the parameter-type filter is on.
        if (functionalNameMatched && paramTypes != null) {
            if (!isFunctionalValidByParameterType(bomSupport, functional, paramTypes,
                    paramTypeAssignable)) {
                functionalNameMatched = false;
            }
        }
        if (functionalNameMatched)
            functionalNameMatched = isReturnTypeMatch(bomSupport, functional, returnType);
        return functionalNameMatched;
    }

    /**
     * Returns null if empty
     */
    private String getFunctionalNameFilter() {
        // must not be empty - trim spaces before checking
        String s = functionalNameArg.getArgValue() != null ? functionalNameArg
                .getArgValue().trim() : null;
        // Whitespace-only or missing input gives null, which disables name filtering; otherwise
        // the trimmed value is normalized with SrlNameNormalizer before comparison.
        if (s != null && s.length() > 0) {
            s = SrlNameNormalizer.normalize(s);
        }else{
            s = null;
        }
        return s;
    }

    /**
     * Method is called to determine whether a functional definition in the
     * repository is matching user input.
     */
    private static boolean isReturnTypeMatch(NdPromBomSupport bomSupport, 
    		NdPromSrlFunctional functional, 
            String returnType) {
        // Determine whether return type matches
        boolean returnTypeMatched = true; // Default, no return type = match
                                            // any
        NdPromSrlGenericType generic = functional.getSrlGenericType();
        // A functional without a return type matches only when the requested type is null, empty
        // or "void"; for example a request for "integer" fails here.
        if (generic == null) {
            // if current functional has no return type, condition returnType
            // is void || null should pass unconditionally
            if (!(returnType == null || returnType.length() == 0
                    || "void".equals(returnType) )) {
                returnTypeMatched = false;
            }
        } else {
            // An empty or null request matches any return type; otherwise the requested type is
            // passed first and the functional's type second to isAssignableFrom.
            if (returnType != null && returnType.length() > 0) {
                // if has return type, use return type based matching condition
                // order of arguments is important
                returnTypeMatched = NdPromProviderSrlTypeArgDefinition
                        .isAssignableFrom(returnType, 
                                NdPromSrlGenericTypeContentUtil
                                        .convertToString(generic), 
                                        bomSupport);
            }
        }
        return returnTypeMatched;
    }

    /**
     * Method collects attributes, that differentiate instances of Functional
     * provider. If two providers share the same attributes, then same cached
     * values can be used. Arguments that are not available are skipped.
     * 
     * @return Never returns null;
     */
    private NdProviderValuesCacheKey buildCacheKey() {
        // Each argument that is defined and available adds one entry in a fixed order, so equal
        // argument values always give equal keys; before the argument manager exists every field
        // is null and the key holds no arguments.
        Vector args = new Vector();

        if (subprojectArg != null && !subprojectArg.isArgNotAvailable()) {
            args
                    .addElement(new NdProviderStaticSingleArg(
                            "subproject",
                            subprojectArg.getArgValue()));
        }
        if (includeFunctionArg != null && !includeFunctionArg.isArgNotAvailable()) {
            args
                    .addElement(new NdProviderStaticSingleArg(
                            ARG_INCLUDE_FUNCTION, includeFunctionArg
                                    .getArgValue()));
        }
        if (includeRuleflowArg != null && !includeRuleflowArg.isArgNotAvailable()) {
            args
                    .addElement(new NdProviderStaticSingleArg(
                            ARG_INCLUDE_RULEFLOW, includeRuleflowArg
                                    .getArgValue()));
        }
        if (includeRulesetArg != null && !includeRulesetArg.isArgNotAvailable()) {
            args
                    .addElement(new NdProviderStaticSingleArg(
                            ARG_INCLUDE_RULESET, includeRulesetArg
                                    .getArgValue()));
        }
        if (displaySignatureArg != null && !displaySignatureArg.isArgNotAvailable()) {
            args
                    .addElement(new NdProviderStaticSingleArg(
                            ARG_SHOW_FUNCTIONAL_SIGNATURE, displaySignatureArg
                                    .getArgValue()));
        }

        if (parameterTypeFilterArg != null && !parameterTypeFilterArg.isArgNotAvailable()) {
            args
                    .addElement(new NdProviderStaticSingleArg(
                            ARG_ENABLE_PARAMETER_TYPE_FILTER, parameterTypeFilterArg
                                    .getArgValue()));
        }
        if (functionalNameArg != null && !functionalNameArg.isArgNotAvailable()) {
            args
                    .addElement(new NdProviderStaticSingleArg(
                            ARG_FUNCTIONAL_NAME, functionalNameArg
                                    .getArgValue()));
        }
        if (returnTypeArg != null && !returnTypeArg.isArgNotAvailable()) {
            args
                    .addElement(new NdProviderStaticSingleArg(
                            ARG_FUNCTIONAL_RETURN_TYPE, returnTypeArg
                                    .getArgValue()));
        }
        if (parametersArg != null && !parametersArg.isArgNotAvailable()) {
            // Each parameter row becomes one multi-argument of (name, type); empty strings become
            // null so an empty and a missing value give the same key.
            int pCount = parametersArg.getArgValueCount();
            for (int i = 0; i < pCount; i++) {
                String s = parametersArg.getArgValue(i,
                        ARG_PARAMETER_NAME);
                String paramName = s != null && s.length() > 0 ? s : null;
                s = parametersArg.getArgValue(i, ARG_PARAMETER_TYPE);
                String paramType = (s != null && s.length() > 0) ? s : null;

                NdProviderStaticSingleArg name = new NdProviderStaticSingleArg(
                        ARG_PARAMETER_NAME, paramName);
                NdProviderStaticSingleArg type = new NdProviderStaticSingleArg(
                        ARG_PARAMETER_TYPE, paramType);
                args
                        .addElement(new NdProviderStaticMultiArg(
                                ARG_PARAMETERS,
                                new NdProviderStaticSingleArg[] { name, type }));
            }
        }
        if(              filterInstanceArg != null
               &&   !filterInstanceArg.isArgNotAvailable() ) {

            // Every filter instance value adds its own entry, in the order returned by the
            // definition.
            String[] filters = filterInstanceArg
                .getArgValues();
            if (filters != null) {
                for (int i = 0; i < filters.length; i++) {
                    args.addElement(new NdProviderStaticSingleArg(
                            "filter",
                            filters[i]));
                }
            }
        }   
        NdProviderStaticArg[] cacheArgs = new NdProviderStaticArg[args.size()];
        args.copyInto(cacheArgs);
        // The class is part of the key, so other provider classes with equal argument values do
        // not share entries.
        return new NdProviderValuesCacheKey(getClass(), cacheArgs, false);
    }

    /**
     * Method retrieves user specified parameter types
     */
    private String [] getParameterTypes(NdProviderContext context,
            NdComplexProviderArgDefinition parametersArg) throws NdTemplateException {
        // The array has one slot per parameter row, in row order, matching the positional check in
        // isFunctionalValidByParameterType.
        int parametersCount = parametersArg.getArgValueCount();
        String [] paramTypes = new String[parametersCount];
        //
        for (int i = 0; i < parametersCount; i++) {
            String typeName = parametersArg.getArgValue(i, ARG_PARAMETER_TYPE);
            if (typeName == null || typeName.trim().length() == 0) {
                // A missing or blank type is reported through missingArgument; an empty type is
                // stored as null.
                this.missingArgument(ARG_PARAMETER_TYPE, context);
            }
            paramTypes[i] = (typeName != null && typeName.length() > 0 ? typeName
                    : null);
        }
        return paramTypes;
    }

    /**
     * Helper class that internally implements an  item filter 
     * for instances (this runs at the first stage of extraction.)
     */
    protected class FunctionalItemFilter implements NdPromItemFilter {

        /**
         * Optional filter built from the chosen filter-template instances; null means every item
         * passes this first check.
         */
        private NdPromItemFilter delegateFilter;

        private NdRomSchemaSupport schemaSupport;

        /**
         * @param delegateFilter Filter that specifies what
         *              items are available. Passed if different from null.
         * @param schemaSupport Used to perform type checks after filters
         */
        FunctionalItemFilter(NdPromItemFilter delegateFilter,
                NdRomSchemaSupport schemaSupport) {
            super();
            this.delegateFilter = delegateFilter;
            this.schemaSupport = schemaSupport;
        }

        /**
         * The delegate filter runs first; items it rejects never reach the type check.
         */
        public boolean isPromItemIncluded(NdPromItem promItem) throws NdRomException {
            if (delegateFilter != null) {
                if (!delegateFilter.isPromItemIncluded(promItem)) {
                    return false;
                }
            }
            // Type 24 is always accepted; types 12, 16 and 32 are gated by the include-function,
            // include-ruleset and include-ruleflow flags, and a flag whose definition is still
            // null counts as true.
            int type = schemaSupport.getType(promItem);
            if ((type == 12 && (includeFunctionArg == null || includeFunctionArg
                    .isTrue()))
                    || type == 24
                    || (type == 16 && (includeRulesetArg == null || includeRulesetArg
                            .isTrue()))
                    || (type == 32 && (includeRuleflowArg == null || includeRuleflowArg
                            .isTrue()))
                    ){
            	return true;
            }
            return false;
        }

    }

    /**
     * Helper class to filter out entitys based on provider arguments.
     */
    protected class FunctionalEntityFilter implements
            NdPromEntityFilter {

        /**
         * This method applies to Functionals, Ruleflows and RuleSets,
         * and is ruled by provider arguments
         */
        public boolean isEntityIncluded(NdPromEntity prince)
                throws NdRomException {
            // Types 12, 32 and 16 are gated by the include flags; type 24, accepted at the item
            // stage, is not accepted here.
            int typeid = prince.getType();
            return (typeid == 12 && includeFunctionArg
                    .isTrue())
                    || (typeid == 32 && includeRuleflowArg
                            .isTrue())
                    || (typeid == 16 && includeRulesetArg
                            .isTrue());
        }
    }

	public NdInstantiationElement getLinkedInstantiationElement(NdProviderContext context, String name)
	throws NdTemplateException {
	    NdProviderValuesCache valuesCache =  context.getTemplateManager().getProviderValuesCache();
	    // The key reflects the current arguments, so the lookup succeeds only when values were
	    // gathered with the same arguments.
	    Hashtable table = (Hashtable)valuesCache.get(this.buildCacheKey());    
		// Without a cache entry the maps are rebuilt by refreshCache, which stores them for later
		// calls.
		if (table == null )
		    refreshCache(context);
		else {
		    Hashtable entries;
		    entries = (Hashtable)table.get(linkedInstancesKey);
		    Hashtable entries2 ;
		    entries2 = (Hashtable)table.get(functionalNamesKey);
		    // When both maps are cached, this provider adopts the cached tables, replacing its own
		    // maps.
		    if(entries2 != null && entries != null){
		        linkedInstances = entries;
		        functionalNames = entries2;
		    }else
		        refreshCache(context);
		}
        // An empty linkedInstances map gives null for any name.
        if (linkedInstances.size() > 0) {
            Object linkedItem = null;
            // The name is tried first as an SRL entity name; otherwise it is taken as a shown name
            // and mapped to its plain name, which is then looked up. Example: "f(integer)" maps to
            // "f", and linkedInstances.get("f") gives the instance.
            if (linkedInstances.get(name) != null) {
                linkedItem = (NdPromInstance) linkedInstances.get(name);
            } else {
                linkedItem = functionalNames.get(name);
                // A shown name with no plain-name entry has no linked instance.
                if (linkedItem == null) {
                    return null;
                }
                linkedItem = (NdPromInstance) linkedInstances
                        .get((String) linkedItem);
            }
            return (NdPromInstance) linkedItem;

        }

        return null;
    }

    public NdTemplate getTemplate(NdProviderContext context)
            throws NdTemplateException {
        // Without a current element on the stack there is nothing to look up.
        if (context == null || context.getElementStack() == null
                || context.getElementStack().empty())
            return null;
        NdInstantiationElement element = context.getCurrentElement();
        if (element == null)
            return null;

        String name = element.getDisplayName();
        // Works only from maps already filled by earlier calls; nothing is extracted or refreshed
        // here.
        if (linkedInstances.size() > 0 && functionalNames.containsKey(name)) {
            name = (String) functionalNames.get(name);
            NdPromInstance linked = (NdPromInstance) linkedInstances.get(name);
            // the functional may have no linked instance
            return linked != null ? linked.getTemplate() : null;
        } else
            return null;
    }

    /**
     * Entity extractor that, before the normal extraction, reads the instance items of the project
     * and records each one in the owning provider's linkedInstances.
     */
    private static class FunctionalEntityExtractor extends NdPromDefaultEntityExtractor {
	    
	    private final NdPromFunctionalsProvider provider;
	    
	    public FunctionalEntityExtractor(NdPromFunctionalsProvider provider, NdRomSchemaSupport schemaSupport)
	    throws NdRomException {
	        super(schemaSupport);
	        this.provider = provider;
	    }
	    
	    /**
	     * Runs the item extractor twice on the same project: once here for instances and once
	     * inside super.extract for entities.
	     */
	    public NdPromEntity [] extract(NdPromProject projectSubGraph) throws NdRomException {
	        NdPromItem[] promItems = getItemExtractor().extract(projectSubGraph);
	        NdPromInstance[] linkedInstances = extractInstances(promItems);
	        for(int i =0; i< linkedInstances.length; i++){
	            NdPromInstance linkedInstance= linkedInstances[i];
	            String function = linkedInstance.getSRLEntityName();
	            // Instances with a null or empty SRL entity name are not recorded; a later
	            // instance with the same name replaces an earlier one.
	            if(function != null && function.length() > 0)
	            provider.linkedInstances.put( function, linkedInstance);
	        }
	        // Unextracted items are always reported by this extractor, whatever the caller asked
	        // for.
	        super.reportUnextractedItems();
	        return super.extract(projectSubGraph);
	 
	    }
	    
	    /**
	     * Returns the loaded instance content of readable items of content type 3; items of other
	     * content types are passed over.
	     */
	    private NdPromInstance [] extractInstances(NdPromItem[] promItems ) throws NdRomException {
	        Vector accepted;
	        accepted = new Vector(promItems.length);

	        Vector exceptions = new Vector();
	        Vector failedPromItems = new Vector();

	        // When the system property disables entity extraction, nothing is loaded or accepted
	        // and the result is empty.
	        boolean disableEntityRead = NdSystemProperties.isProviderEntityExtractionDisabled();
	        for (int i = 0; i < promItems.length; i++) {
	            // When the extractor fails on unauthorized content, reading goes ahead without
	            // checking authorization; otherwise items without read permission are skipped
	            // silently.
	            if (this.isFailOnUnauthorizedContent()) {
	                // read without checking authorization
	            } else {
		            boolean canDoRead = 
		                promItems[i].isOperationAuthorized(NdRomAuthorizationRequestFactory.newPromItemContentReadRequest(promItems[i]));
		            if (!canDoRead) {
		                continue;
		            }
	            }
	            try {
	                NdPromInstance itemContent = null;
	                if (NdPromProjectUtil.getContentType(promItems[i]) == 3) {
	                    if (!disableEntityRead) {
                            if (!promItems[i].isItemStorageContentLoaded()) {
                                // loads the item content as a side effect
                                resolveItemEntity(promItems[i]);
                            }
	                    }
	                    if (!disableEntityRead) {
		                    // Only items whose content is loaded after the attempt above
		                    // contribute an instance.
		                    if (promItems[i].isItemStorageContentLoaded()) {
		                        itemContent = (NdPromInstance) promItems[i]
		                                .getItemContent();
		                        if (itemContent != null) 
		                        {
                                    accepted
                                            .addElement(itemContent);

		                        }
        	                }
        	            }
	            	}	    
	            } catch (NdRomException exc) {
	                // Failures are collected so the loop can finish over all items.
	                exceptions.addElement(exc);
	                failedPromItems.addElement(promItems[i]);
	            }
	        }
	        NdPromInstance[] entities = new NdPromInstance[accepted.size()];
	        accepted.copyInto(entities);
            // If any item failed, the first exception is rethrown wrapped and the accepted
            // instances are discarded.
            if  ( exceptions.size() != 0)  {
                accepted
                .copyInto(new NdPromInstance[accepted.size()]);

                throw new NdRomException((Throwable) exceptions.elementAt(0));
            }
	        return entities;
	    }
	    
	    private void resolveItemEntity(NdPromItem promItem) {
	        // Caution: has side effect 
	        try {
	            // Asking the instance for its resolved entity is what loads the item's content;
	            // the returned entity is not used.
	            NdPromInstance instance = (NdPromInstance)promItem.getItemContent();
	            instance.getResolvedEntity();
	        } catch (NdRomException exc) {
	            // ignored: the item stays unloaded
	        }
	    }
	}
}
