package com.quarilix.template.engine;
import com.quarilix.objects.base.NdWeakReference;
import com.quarilix.objects.base.NdWeakReferenceFactory;
import com.quarilix.repository.base.NdWorkspaceListener;
import com.quarilix.repository.base.internal.InternalRepositoryListener;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdWrappedRuntimeException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Owns the built-in templates and the location cache behind them. It tells unload listeners when
 * the cache is dropped and shutdown listeners when the manager shuts down.
 */
public class NdTemplateManager implements NdWorkspaceListener, InternalRepositoryListener {

    /**
     * Values are references from weakReferenceFactory, keyed by LocationKey. The map is replaced,
     * not cleared, by unloadTemplates.
     */
    private NdHashMap templatesByLocation;
    /**
     * Replaced together with templatesByLocation on every unload.
     */
    private NdHashMap templatesByReference;

    /**
     * Final, so listener registration survives unloadTemplates and clearCache. Access goes through
     * acquireLock.
     */
    private final Vector listeners;

    /**
     * Strong references to every built-in valued template, in the order initBuiltinTemplates2
     * creates them. This array is what keeps the weakly mapped entries alive.
     */
    private NdTemplate[] builtInTemplates;
    private NdHashMap builtinTemplates;

    /**
     * Valued templates of the repository-backed providers, keyed by location.
     **/
    private NdHashMap providerTemplates;

    /**
     * Keyed by the value class passed to invalidateProviderCache.
     */
    private NdHashMap providerValueCaches;

    private static final String LOCATION_BOOLEAN_PROVIDER_NAME = "boolean-provider";
    private static final String LOCATION_DATE_PROVIDER_NAME = "date-provider";
    private static final String LOCATION_INTEGER_PROVIDER_NAME = "integer-provider";
    private static final String LOCATION_MONEY_PROVIDER_NAME = "money-provider";
    private static final String LOCATION_REAL_PROVIDER_NAME = "real-provider";
    private static final String LOCATION_STRING_PROVIDER_NAME = "string-provider";
    private static final String LOCATION_TIME_PROVIDER_NAME = "time-provider";
    private static final String LOCATION_LOCALIZED_TIME_PROVIDER_NAME = "localizedtime-provider";
    private static final String LOCATION_TIMESTAMP_PROVIDER_NAME = "timestamp-provider";
    private static final String LOCATION_LOCALIZED_TIMESTAMP_PROVIDER_NAME = "localizedtimestamp-provider";
    private static final String LOCATION_DURATION_PROVIDER_NAME = "duration-provider";
    private static final String LOCATION_CLASSPROPERTIES_PROVIDER_NAME = "classproperties-provider";
    private static final String LOCATION_CLASSPROPERTYTYPE_PROVIDER_NAME = "classpropertytype-provider";
    private static final String LOCATION_CLASSES_PROVIDER_NAME = "classes-provider";
    private static final String LOCATION_ENUMERATIONITEMS_PROVIDER_NAME = "enumerationitems-provider";
    private static final String LOCATION_ENUMERATIONS_PROVIDER_NAME = "enumerations-provider";
    private static final String LOCATION_FUNCTIONS_PROVIDER_NAME = "functions-provider";
    private static final String LOCATION_NAMEDOBJECTTYPE_PROVIDER_NAME = "namedobjecttype-provider";
    private static final String LOCATION_NAMEDOBJECTS_PROVIDER_NAME = "namedobjects-provider";
    private static final String LOCATION_PATTERNTYPE_PROVIDER_NAME = "patterntype-provider";
    private static final String LOCATION_PATTERNS_PROVIDER_NAME = "patterns-provider";
    private static final String LOCATION_RULESETS_PROVIDER_NAME = "rulesets-provider";
    private static final String LOCATION_SRLENTITIES_PROVIDER_NAME = "srlentities-provider";
    private static final String LOCATION_SRLENTITYTYPE_PROVIDER_NAME = "srlentitytype-provider";
    private static final String LOCATION_VARIABLETYPE_PROVIDER_NAME = "variabletype-provider";
    private static final String LOCATION_VARIABLES_PROVIDER_NAME = "variables-provider";
    private static final String LOCATION_BOOLEANOPERATORS_PROVIDER_NAME = "booleanoperators-provider";
    private static final String LOCATION_NUMERICOPERATORS_PROVIDER_NAME = "numericoperators-provider";
    private static final String LOCATION_STRINGOPERATORS_PROVIDER_NAME = "stringoperators-provider";
    private static final String LOCATION_TYPEOPERATORS_PROVIDER_NAME = "typeoperators-provider";
    private static final String LOCATION_TYPEVALUES_PROVIDER_NAME = "typevalues-provider";
    private static final String LOCATION_AND_OR_PROVIDER_NAME = "and-or-provider";
    private static final String LOCATION_NAMEDOBJECTPROPERTIES_PROVIDER_NAME = "namedobjectproperties-provider";
    private static final String LOCATION_NAMEDOBJECTPROPERTIESVALUE_PROVIDER_NAME
            = "namedobjectpropertiesvalue-provider";
    private static final String LOCATION_SYSTEMPROPERTY_PROVIDER_NAME = "systemproperty-provider";
    private static final String LOCATION_LOCALIZEDSTRING_PROVIDER_NAME = "localizedstring-provider";
    private static final String LOCATION_LOCALIZEDSTRINGLIST_PROVIDER_NAME = "localizedstringlist-provider";
    private static final String LOCATION_SRLCODE_PROVIDER_NAME = "srlcode-provider";
    private static final String LOCATION_SRLNAME_PROVIDER_NAME = "srlname-provider";
    private static final String LOCATION_FORMULATEMPLATE_PROVIDER_NAME = "formula-template";
    private static final String LOCATION_ALPHANUMERIC_PROVIDER_NAME = "alphanumeric-provider";
    private static final String LOCATION_GENERICPASSWORD_PROVIDER_NAME = "generic-password-provider";

    private static final int BOOLEAN_PROVIDER = 0;
    private static final int DATE_PROVIDER = 1;
    private static final int INTEGER_PROVIDER = 2;
    private static final int MONEY_PROVIDER = 3;
    private static final int REAL_PROVIDER = 4;
    private static final int STRING_PROVIDER = 5;
    private static final int TIME_PROVIDER = 6;
    private static final int LOCALIZED_TIME_PROVIDER = 7;
    private static final int TIMESTAMP_PROVIDER = 8;
    private static final int LOCALIZED_TIMESTAMP_PROVIDER = 9;
    private static final int DURATION_PROVIDER = 10;
    private static final int CLASSPROPERTIES_PROVIDER = 11;
    private static final int CLASSPROPERTYTYPE_PROVIDER = 12;
    private static final int CLASSES_PROVIDER = 13;
    private static final int ENUMERATIONITEMS_PROVIDER = 14;
    private static final int ENUMERATIONS_PROVIDER = 15;
    private static final int FUNCTIONS_PROVIDER = 16;
    private static final int NAMEDOBJECTTYPE_PROVIDER = 17;
    private static final int NAMEDOBJECTS_PROVIDER = 18;
    private static final int PATTERNTYPE_PROVIDER = 19;
    private static final int PATTERNS_PROVIDER = 20;
    private static final int RULESETS_PROVIDER = 21;
    private static final int SRLENTITIES_PROVIDER = 22;
    private static final int SRLENTITYTYPE_PROVIDER = 23;
    private static final int VARIABLETYPE_PROVIDER = 24;
    private static final int VARIABLES_PROVIDER = 25;
    private static final int BOOLEANOPERATORS_PROVIDER = 26;
    private static final int NUMERICOPERATORS_PROVIDER = 27;
    private static final int STRINGOPERATORS_PROVIDER = 28;
    private static final int TYPEOPERATORS_PROVIDER = 29;
    private static final int TYPEVALUES_PROVIDER = 30;
    private static final int AND_OR_PROVIDER = 31;
    private static final int NAMEDOBJECTPROPERTIES_PROVIDER = 32;
    private static final int NAMEDOBJECTPROPERTIESVALUE_PROVIDER = 33;
    private static final int SYSTEMPROPERTY_PROVIDER = 34;
    private static final int LOCALIZEDSTRING_PROVIDER = 35;
    private static final int LOCALIZEDSTRINGLIST_PROVIDER = 36;
    private static final int SRLCODE_PROVIDER = 37;
    /**
     * Codes are not in declaration order: 38 is the formula template, 39 alphanumeric, 40 srl name
     * and 41 generic password. Both switch statements dispatch on these ints, so every code must
     * stay distinct, and a new code needs a value not used above.
     */
    private static final int SRLNAME_PROVIDER = 40;
    private static final int FORMULATEMPLATE_PROVIDER = 38;
    private static final int ALPHANUMERIC_PROVIDER = 39;
    private static final int GENERICPASSWORD_PROVIDER = 41;

    /**
     * The caches are keyed by the value class. A class with no cache is a no-op. No lock is taken
     * here.
     */
    void invalidateProviderCache(Class vvCls) {
        // Only resets the cache; the entry stays in the map, so later lookups reuse the same cache
        // object.
        NdProviderValuesCache cache = (NdProviderValuesCache) providerValueCaches.get(vvCls);
        if (cache != null)
            cache.reset();
    }

    /**
     * The project from which the built-in structured template is read.
     */
    private final NdPromProject project;
    private NdWeakReferenceFactory weakReferenceFactory;
    /**
     * Holds the shutdown listeners. It is separate from listeners, which holds the unload
     * listeners.
     */
    private Vector pendingVector;

    private void unloadTemplates() {
        acquireLock();
        try {
            // Fresh maps replace the old ones, so every cached reference is dropped at once
            // instead of entry by entry. clearCache calls this while it already holds the lock, so
            // acquireLock is entered twice on that path.
            templatesByLocation = new NdHashMap(101, 1f);
            templatesByReference = new NdHashMap(101, 1f);
            // Listeners are copied into an array before they are notified. A listener may then add
            // or remove listeners during its callback without disturbing this loop. The lock is
            // still held while callbacks run.
            final int count = listeners.size();
            if (count != 0) {
                final TemplateUnloadedEvent event = new TemplateUnloadedEvent(this);
                final TemplateUnloadedListener[] listenerArray = new TemplateUnloadedListener[count];
                listeners.copyInto(listenerArray);
                for (int i = 0; i < listenerArray.length; ++i) {
                    listenerArray[i].templateUnloaded(event);
                }
            }
        } finally {
            releaseLock();
        }
    }

    /**
     * Only FORMULATEMPLATE_PROVIDER (38) is accepted. Every other code throws
     * NdTemplateRuntimeException. The lock is held across the lookup and the load, so two callers
     * cannot both find the entry empty and each store a different instance.
     */
    public NdStructuredTemplate getBuiltinStructuredTemplate(int name) {
        acquireLock();
        try {
            NdStructuredTemplate result;
            switch (name) {
                case FORMULATEMPLATE_PROVIDER: {
                    String[] pathParts = new String[1];
                    pathParts[0] = LOCATION_FORMULATEMPLATE_PROVIDER_NAME;
                    // The location is built from the single provider name with the flag set to
                    // true, the same shape registerValuedTemplate uses for the valued templates.
                    NdLocation location = NdLocationFactory.createLocation(pathParts, true);
                    LocationKey key = new LocationKey(location);
                    NdWeakReference reference = (NdWeakReference) templatesByLocation.get(key);
                    // Null means either that the template was never loaded or that its weakly held
                    // instance is gone. The formula template is kept in no strong field, so this
                    // branch can run again after a collection and rebuild it from the project.
                    result = (reference == null) ? null : (NdStructuredTemplate) reference.get();
                    //not loaded?
                    if (result == null) {
                        //load
                        result = createBuiltinStructuredTemplate(name);
                        //put reference
                        key = new LocationKey(location, 1);
                        templatesByLocation.put(key, weakReferenceFactory.createReference(result));
                    }
                    break;
                }
                default:
                    // This is reached for every code except the formula template, including the
                    // valued-template codes handled by createBuiltinTemplate.
                    throw new NdTemplateRuntimeException(NdStrings.getString("InvalidTemplateCode"));
            }
            return result;
        } finally {
            releaseLock();
        }
    }

    /**
     * Only the formula template code yields a template. Any other code returns null.
     */
    private NdStructuredTemplate createBuiltinStructuredTemplate(int code) {
        NdStructuredTemplate template = null;
        switch (code) {
            case FORMULATEMPLATE_PROVIDER: {
                template = loadBuiltinStructuredTemplate(LOCATION_FORMULATEMPLATE_PROVIDER_NAME,
                        NdStrings.getString("BuiltinFormulaDisplayName"),
                        "Business Terms Support Library Folder/formula-template", "formula");
                break;
            }
        }
        return template;
    }

    /**
     * Reads the template from the project entry at the given path, then gives it the IDE name and
     * display name passed in. The repository path is separate from ideName, which is the short
     * name used for the location key.
     */
    private NdStructuredTemplate loadBuiltinStructuredTemplate(String ideName, String displayName, String location, String entryType) {
        NdBaseObject.use(entryType);
        NdPromProject proj = project;
        NdLocation loc = NdLocationFactory.createLocation(location);
        try {
            NdPromItem entry = (NdPromItem) proj.lookupEntry(loc);
            // A missing entry is reported with the path, so a project that lacks the support
            // library folder fails here rather than returning null.
            if (entry == null)
                throw new NdTemplateRuntimeException(
                        NdStrings.format1("CannotFindBuiltInTemplate", location));
            // The entry content is cast without a check. Content that is not a structured template
            // throws ClassCastException.
            NdStructuredTemplate result = (NdStructuredTemplate) entry.getItemContent();
            result.setIdeName(ideName);
            result.setDisplayName(displayName);
            return result;
        } catch (NdRomException e) {
            // The checked repository exception is rethrown unchecked, so callers of the public
            // lookup need no throws clause.
            throw new NdWrappedRuntimeException(e);
        }
    }

    /**
     * Drops every cached template, notifies the unload listeners, and rebuilds the built-in valued
     * templates. Callers holding templates from before still hold the old instances.
     */
    public void clearCache() {
        acquireLock();
        try {
            // Order matters. unloadTemplates swaps in fresh maps first, so the registrations made
            // by initBuiltinTemplates2 land in the new maps. Running it afterwards would wipe the
            // built-ins that were just registered.
            unloadTemplates();
            builtinTemplates = null;
            // Must be replaced before initBuiltinTemplates2, because createBuiltinTemplate writes
            // the repository-backed templates into this map and fails on null.
            providerTemplates = new NdHashMap();
            // Each registerValuedTemplate call inside acquires the lock again while clearCache
            // still holds it.
            initBuiltinTemplates2();
        } finally {
            releaseLock();
        }

    }

    /**
     * Adding the same listener twice has no effect, because contains compares with equals. These
     * shutdown listeners are guarded by no lock, unlike the unload listeners.
     */
    public void addShutdownListener(NdTemplateManagerShutdownListener listener) {
        if (!pendingVector.contains(listener))
            pendingVector.addElement(listener);
    }

    public void removeShutdownListener(NdTemplateManagerShutdownListener listener) {
        pendingVector.removeElement(listener);
    }

    /**
     * Listeners are called in registration order and are not removed afterwards. Calling shutdown
     * twice notifies every listener twice.
     */
    public void shutdown() {
        NdTemplateManagerShutdownEvent event = new NdTemplateManagerShutdownEvent(this);
        // This iterates the vector itself rather than a copy, unlike the notification in
        // unloadTemplates.
        for (final Enumeration enumeration = pendingVector.elements(); enumeration.hasMoreElements();) {
            NdTemplateManagerShutdownListener listener = (NdTemplateManagerShutdownListener) enumeration.nextElement();
            listener.managerShutdown(event);
        }
    }

    /**
     * Duplicate registration is ignored, so each listener receives one event per unload.
     */
    public void addTemplateUnloadedListener(TemplateUnloadedListener listener) {
        acquireLock();
        try {
            if (!listeners.contains(listener))
                listeners.addElement(listener);
        } finally {
            releaseLock();
        }
    }

    /**
     * Removing a listener that was never added does nothing.
     */
    public void removeTemplateUnloadedListener(TemplateUnloadedListener listener) {
        acquireLock();
        try {
            listeners.removeElement(listener);
        } finally {
            releaseLock();
        }
    }

    /**
     * Returns null for any code not listed, including FORMULATEMPLATE_PROVIDER. The
     * repository-backed providers for classes, class properties and their type, enumerations and
     * their items, functions, rulesets, srl entities and their type, type operators, type values,
     * and named-object properties and their value are also put into providerTemplates. Every other
     * case is registered in templatesByLocation only.
     */
    private NdValuedTemplate createBuiltinTemplate(int code) {
        NdValuedTemplate template = null;
        switch (code) {
            case BOOLEAN_PROVIDER:
                template = registerValuedTemplate(LOCATION_BOOLEAN_PROVIDER_NAME,
                        NdStrings.getString("BuiltinBooleanDisplayName"),
                        "com.quarilix.template.engine.provider.NdBooleanProvider",
                        "boolean");
                break;
            case DATE_PROVIDER:
                template = registerValuedTemplate(LOCATION_DATE_PROVIDER_NAME,
                        NdStrings.getString("BuiltinDateDisplayName"),
                        "com.quarilix.template.engine.provider.NdDateProvider",
                        "date");
                break;
            case INTEGER_PROVIDER:
                template = registerValuedTemplate(LOCATION_INTEGER_PROVIDER_NAME,
                        NdStrings.getString("BuiltinIntegerDisplayName"),
                        "com.quarilix.template.engine.provider.NdIntegerProvider",
                        "integer");
                break;
            case MONEY_PROVIDER:
                template = registerValuedTemplate(LOCATION_MONEY_PROVIDER_NAME,
                        NdStrings.getString("BuiltinMoneyDisplayName"),
                        "com.quarilix.template.engine.provider.NdMoneyProvider",
                        "money");
                break;
            case REAL_PROVIDER:
                template = registerValuedTemplate(LOCATION_REAL_PROVIDER_NAME,
                        NdStrings.getString("BuiltinRealDisplayName"),
                        "com.quarilix.template.engine.provider.NdRealProvider",
                        "real");
                break;
            case STRING_PROVIDER:
                template = registerValuedTemplate(LOCATION_STRING_PROVIDER_NAME,
                        NdStrings.getString("BuiltinStringDisplayName"),
                        "com.quarilix.template.engine.provider.NdStringProvider",
                        "string");
                break;
            case TIME_PROVIDER:
                template = registerValuedTemplate(LOCATION_TIME_PROVIDER_NAME,
                        NdStrings.getString("BuiltinTimeDisplayName"),
                        "com.quarilix.template.engine.provider.NdTimeProvider",
                        "time");
                break;
            case LOCALIZED_TIME_PROVIDER:
                template = registerValuedTemplate(LOCATION_LOCALIZED_TIME_PROVIDER_NAME,
                        NdStrings.getString("BuiltinLocalizedTimeDisplayName"),
                        "com.quarilix.template.engine.provider.NdLocalizedTimeProvider",
                        "localizedtime");
                break;
            case TIMESTAMP_PROVIDER:
                template = registerValuedTemplate(LOCATION_TIMESTAMP_PROVIDER_NAME,
                        NdStrings.getString("BuiltinTimestampDisplayName"),
                        "com.quarilix.template.engine.provider.NdTimestampProvider",
                        "timestamp");
                break;
            case LOCALIZED_TIMESTAMP_PROVIDER:
                template = registerValuedTemplate(LOCATION_LOCALIZED_TIMESTAMP_PROVIDER_NAME,
                        NdStrings.getString("BuiltinLocalizedTimestampDisplayName"),
                        "com.quarilix.template.engine.provider.NdLocalizedTimestampProvider",
                        "localizedtimestamp");
                break;
            case DURATION_PROVIDER:
                template = registerValuedTemplate(LOCATION_DURATION_PROVIDER_NAME,
                        NdStrings.getString("BuiltinDurationDisplayName"),
                        "com.quarilix.template.engine.provider.NdDurationProvider",
                        "duration");
                break;
            case CLASSPROPERTIES_PROVIDER:
                template = registerValuedTemplate(LOCATION_CLASSPROPERTIES_PROVIDER_NAME,
                        NdStrings.getString("BuiltinClassPropertiesDisplayName"),
                        "com.quarilix.template.repository.provider.NdPromSrlClassPropertiesProvider",
                        "classproperties");
                // providerTemplates is keyed by the bare NdLocation, not by a LocationKey. A
                // lookup must build the location the same way, from the single provider name with
                // the flag set to true.
                providerTemplates.put(NdLocationFactory.createLocation(new String[]{
                    LOCATION_CLASSPROPERTIES_PROVIDER_NAME
                }, true), template);
                break;
            case CLASSPROPERTYTYPE_PROVIDER:
                template = registerValuedTemplate(LOCATION_CLASSPROPERTYTYPE_PROVIDER_NAME,
                        NdStrings.getString("BuiltinClassPropertyTypeDisplayName"),
                        "com.quarilix.template.repository.provider.NdPromSrlClassPropertyTypeProvider",
                        "classpropertytype");
                providerTemplates.put(NdLocationFactory.createLocation(new String[]{
                    LOCATION_CLASSPROPERTYTYPE_PROVIDER_NAME
                }, true), template);
                break;
            case CLASSES_PROVIDER:
                template = registerValuedTemplate(LOCATION_CLASSES_PROVIDER_NAME,
                        NdStrings.getString("BuiltinClassesDisplayName"),
                        "com.quarilix.template.repository.provider.NdPromSrlClassesProvider",
                        "classes");
                providerTemplates.put(NdLocationFactory.createLocation(new String[]{
                    LOCATION_CLASSES_PROVIDER_NAME
                }, true), template);
                break;
            case ENUMERATIONITEMS_PROVIDER:
                template = registerValuedTemplate(LOCATION_ENUMERATIONITEMS_PROVIDER_NAME,
                        NdStrings.getString("BuiltinEnumerationItemsDisplayName"),
                        "com.quarilix.template.repository.provider.NdPromSrlEnumerationItemsProvider",
                        "enumerationitems");
                providerTemplates.put(NdLocationFactory.createLocation(new String[]{
                    LOCATION_ENUMERATIONITEMS_PROVIDER_NAME
                }, true), template);
                break;
            case ENUMERATIONS_PROVIDER:
                template = registerValuedTemplate(LOCATION_ENUMERATIONS_PROVIDER_NAME,
                        NdStrings.getString("BuiltinEnumerationsDisplayName"),
                        "com.quarilix.template.repository.provider.NdPromSrlEnumerationsProvider",
                        "enumerations");
                providerTemplates.put(NdLocationFactory.createLocation(new String[]{
                    LOCATION_ENUMERATIONS_PROVIDER_NAME
                }, true), template);
                break;
            case FUNCTIONS_PROVIDER:
                template = registerValuedTemplate(LOCATION_FUNCTIONS_PROVIDER_NAME,
                        NdStrings.getString("BuiltinFunctionsDisplayName"),
                        "com.quarilix.template.repository.provider.NdPromSrlFunctionsProvider",
                        "functions");
                providerTemplates.put(NdLocationFactory.createLocation(new String[]{
                    LOCATION_FUNCTIONS_PROVIDER_NAME
                }, true), template);
                break;
            case NAMEDOBJECTTYPE_PROVIDER:
                template = registerValuedTemplate(LOCATION_NAMEDOBJECTTYPE_PROVIDER_NAME,
                        NdStrings.getString("BuiltinNamedObjectTypeDisplayName"),
                        "com.quarilix.template.engine.provider.NdNamedObjectTypeProvider",
                        "namedobjecttype");
                break;
            case NAMEDOBJECTS_PROVIDER:
                template = registerValuedTemplate(LOCATION_NAMEDOBJECTS_PROVIDER_NAME,
                        NdStrings.getString("BuiltinNamedObjectsDisplayName"),
                        "com.quarilix.template.engine.provider.NdNamedObjectsProvider",
                        "namedobjects");
                break;
            case PATTERNTYPE_PROVIDER:
                template = registerValuedTemplate(LOCATION_PATTERNTYPE_PROVIDER_NAME,
                        NdStrings.getString("BuiltinPatternTypeDisplayName"),
                        "com.quarilix.template.engine.provider.NdPatternTypeProvider",
                        "patterntype");
                break;
            case PATTERNS_PROVIDER:
                template = registerValuedTemplate(LOCATION_PATTERNS_PROVIDER_NAME,
                        NdStrings.getString("BuiltinPatternsDisplayName"),
                        "com.quarilix.template.engine.provider.NdPatternsProvider",
                        "patterns");
                break;
            case RULESETS_PROVIDER:
                template = registerValuedTemplate(LOCATION_RULESETS_PROVIDER_NAME,
                        NdStrings.getString("BuiltinRulesetsDisplayName"),
                        "com.quarilix.template.repository.provider.NdPromSrlRulesetsProvider",
                        "rulesets");
                providerTemplates.put(NdLocationFactory.createLocation(new String[]{
                    LOCATION_RULESETS_PROVIDER_NAME
                }, true), template);
                break;
            case SRLENTITIES_PROVIDER:
                template = registerValuedTemplate(LOCATION_SRLENTITIES_PROVIDER_NAME,
                        NdStrings.getString("BuiltinSrlEntitiesDisplayName"),
                        "com.quarilix.template.repository.provider.NdPromSrlEntitiesProvider",
                        "srlentities");
                providerTemplates.put(NdLocationFactory.createLocation(new String[]{
                    LOCATION_SRLENTITIES_PROVIDER_NAME
                }, true), template);
                break;
            case SRLENTITYTYPE_PROVIDER:
                template = registerValuedTemplate(LOCATION_SRLENTITYTYPE_PROVIDER_NAME,
                        NdStrings.getString("BuiltinSrlEntityTypeDisplayName"),
                        "com.quarilix.template.repository.provider.NdPromSrlEntityTypeProvider",
                        "srlentitytype");
                providerTemplates.put(NdLocationFactory.createLocation(new String[]{
                    LOCATION_SRLENTITYTYPE_PROVIDER_NAME
                }, true), template);
                break;
            case VARIABLETYPE_PROVIDER:
                template = registerValuedTemplate(LOCATION_VARIABLETYPE_PROVIDER_NAME,
                        NdStrings.getString("BuiltinVariableTypeDisplayName"),
                        "com.quarilix.template.engine.provider.NdVariableTypeProvider",
                        "variabletype");
                break;
            case VARIABLES_PROVIDER:
                template = registerValuedTemplate(LOCATION_VARIABLES_PROVIDER_NAME,
                        NdStrings.getString("BuiltinVariablesDisplayName"),
                        "com.quarilix.template.engine.provider.NdVariablesProvider",
                        "variables");
                break;
            case BOOLEANOPERATORS_PROVIDER:
                template = registerValuedTemplate(LOCATION_BOOLEANOPERATORS_PROVIDER_NAME,
                        NdStrings.getString("BuiltinBooleanOperatorsDisplayName"),
                        "com.quarilix.template.engine.provider.NdBooleanOperatorsProvider",
                        "booleanoperators");
                break;
            case NUMERICOPERATORS_PROVIDER:
                template = registerValuedTemplate(LOCATION_NUMERICOPERATORS_PROVIDER_NAME,
                        NdStrings.getString("BuiltinNumericOperatorsDisplayName"),
                        "com.quarilix.template.engine.provider.NdNumericOperatorsProvider",
                        "numericoperators");
                break;
            case STRINGOPERATORS_PROVIDER:
                template = registerValuedTemplate(LOCATION_STRINGOPERATORS_PROVIDER_NAME,
                        NdStrings.getString("BuiltinStringOperatorsDisplayName"),
                        "com.quarilix.template.engine.provider.NdStringOperatorsProvider",
                        "stringoperators");
                break;
            case TYPEOPERATORS_PROVIDER:
                template = registerValuedTemplate(LOCATION_TYPEOPERATORS_PROVIDER_NAME,
                        NdStrings.getString("BuiltinTypeOperatorsDisplayName"),
                        "com.quarilix.template.repository.provider.NdPromSrlTypeOperatorsProvider",
                        "typeoperators");
                providerTemplates.put(NdLocationFactory.createLocation(new String[]{
                    LOCATION_TYPEOPERATORS_PROVIDER_NAME
                }, true), template);
                break;
            case TYPEVALUES_PROVIDER:
                template = registerValuedTemplate(LOCATION_TYPEVALUES_PROVIDER_NAME,
                        NdStrings.getString("BuiltinTypeValuesDisplayName"),
                        "com.quarilix.template.repository.provider.NdPromSrlTypeValuesProvider",
                        "typevalues");
                providerTemplates.put(NdLocationFactory.createLocation(new String[]{
                    LOCATION_TYPEVALUES_PROVIDER_NAME
                }, true), template);
                break;
            case AND_OR_PROVIDER:
                template = registerValuedTemplate(LOCATION_AND_OR_PROVIDER_NAME,
                        NdStrings.getString("BuiltinAndOrDisplayName"),
                        "com.quarilix.template.engine.provider.NdAndOrProvider",
                        "andor");
                break;
            case NAMEDOBJECTPROPERTIES_PROVIDER:
                template = registerValuedTemplate(LOCATION_NAMEDOBJECTPROPERTIES_PROVIDER_NAME,
                        NdStrings.getString("BuiltinNamedObjectPropertiesDisplayName"),
                        "com.quarilix.template.repository.provider.NdPromSrlNamedObjectPropertiesProvider",
                        "namedobjectproperties");
                providerTemplates.put(NdLocationFactory.createLocation(new String[]{
                    LOCATION_NAMEDOBJECTPROPERTIES_PROVIDER_NAME
                }, true), template);
                break;
            case NAMEDOBJECTPROPERTIESVALUE_PROVIDER:
                template = registerValuedTemplate(LOCATION_NAMEDOBJECTPROPERTIESVALUE_PROVIDER_NAME,
                        NdStrings.getString("BuiltinNamedObjectPropertiesValueDisplayName"),
                        "com.quarilix.template.repository.provider.NdPromSrlNamedObjectPropertyValueProvider",
                        "namedobjectpropertiesvalue");
                providerTemplates.put(NdLocationFactory.createLocation(new String[]{
                    LOCATION_NAMEDOBJECTPROPERTIESVALUE_PROVIDER_NAME
                }, true), template);
                break;
            case SYSTEMPROPERTY_PROVIDER:
                template = registerValuedTemplate(LOCATION_SYSTEMPROPERTY_PROVIDER_NAME,
                        NdStrings.getString("BuiltinSystemPropertyDisplayName"),
                        "com.quarilix.template.engine.provider.NdSystemPropertyProvider",
                        "systemproperty");
                break;
            case LOCALIZEDSTRING_PROVIDER:
                template = registerValuedTemplate(LOCATION_LOCALIZEDSTRING_PROVIDER_NAME,
                        NdStrings.getString("BuiltinLocalizedStringDisplayName"),
                        "com.quarilix.template.engine.provider.NdLocalizedStringProvider",
                        "localizedstring");
                break;
            case LOCALIZEDSTRINGLIST_PROVIDER:
                template = registerValuedTemplate(LOCATION_LOCALIZEDSTRINGLIST_PROVIDER_NAME,
                        NdStrings.getString("BuiltinLocalizedStringListDisplayName"),
                        "com.quarilix.template.engine.provider.NdLocalizedStringListProvider",
                        "localizedliststring");
                break;
            case SRLCODE_PROVIDER:
                template = registerValuedTemplate(LOCATION_SRLCODE_PROVIDER_NAME,
                        NdStrings.getString("BuiltinSrlCodeDisplayName"),
                        "com.quarilix.template.repository.provider.NdPromSrlCodeProvider",
                        "srlcode");
                break;
            case SRLNAME_PROVIDER:
                template = registerValuedTemplate(LOCATION_SRLNAME_PROVIDER_NAME,
                        NdStrings.getString("BuiltinSrlName"),
                        "com.quarilix.template.repository.provider.NdPromUniqueSrlEntityNameProvider",
                        "srlname");
                break;
            case ALPHANUMERIC_PROVIDER:
                template = registerValuedTemplate(LOCATION_ALPHANUMERIC_PROVIDER_NAME,
                        NdStrings.getString("BuiltinAlphanumericDisplayName"),
                        "com.quarilix.template.engine.provider.NdAlphanumericProvider",
                        "alphanumeric");
                break;
            case GENERICPASSWORD_PROVIDER:
                template = registerValuedTemplate(LOCATION_GENERICPASSWORD_PROVIDER_NAME,
                        NdStrings.getString("BuiltinGenericPasswordProviderName"),
                        "com.quarilix.template.engine.provider.NdEncryptedRepositoryStringProvider",
                        "genericpassword");
                break;

        }
        return template;
    }

    /**
     * Rebuilds the array of built-in valued templates. The order is the order of the calls below,
     * not code order; for example, and-or sits right after boolean. Of the 42 codes from 0 to 41,
     * only the formula template (38) is left out, so the array holds 41 entries. The formula
     * template is loaded lazily through getBuiltinStructuredTemplate instead.
     */
    private void initBuiltinTemplates2() {
        Vector tmp = new Vector();
        tmp.addElement(createBuiltinTemplate(BOOLEAN_PROVIDER));
        tmp.addElement(createBuiltinTemplate(AND_OR_PROVIDER));
        tmp.addElement(createBuiltinTemplate(DATE_PROVIDER));
        tmp.addElement(createBuiltinTemplate(INTEGER_PROVIDER));
        tmp.addElement(createBuiltinTemplate(MONEY_PROVIDER));
        tmp.addElement(createBuiltinTemplate(REAL_PROVIDER));
        tmp.addElement(createBuiltinTemplate(STRING_PROVIDER));
        tmp.addElement(createBuiltinTemplate(TIME_PROVIDER));
        tmp.addElement(createBuiltinTemplate(LOCALIZED_TIME_PROVIDER));
        tmp.addElement(createBuiltinTemplate(TIMESTAMP_PROVIDER));
        tmp.addElement(createBuiltinTemplate(LOCALIZED_TIMESTAMP_PROVIDER));
        tmp.addElement(createBuiltinTemplate(DURATION_PROVIDER));
        tmp.addElement(createBuiltinTemplate(CLASSPROPERTIES_PROVIDER));        
        tmp.addElement(createBuiltinTemplate(NAMEDOBJECTPROPERTIES_PROVIDER));
        tmp.addElement(createBuiltinTemplate(NAMEDOBJECTPROPERTIESVALUE_PROVIDER));
        tmp.addElement(createBuiltinTemplate(CLASSPROPERTYTYPE_PROVIDER));
        tmp.addElement(createBuiltinTemplate(CLASSES_PROVIDER));
        tmp.addElement(createBuiltinTemplate(ENUMERATIONITEMS_PROVIDER));
        tmp.addElement(createBuiltinTemplate(ENUMERATIONS_PROVIDER));
        tmp.addElement(createBuiltinTemplate(FUNCTIONS_PROVIDER));
        tmp.addElement(createBuiltinTemplate(NAMEDOBJECTTYPE_PROVIDER));
        tmp.addElement(createBuiltinTemplate(NAMEDOBJECTS_PROVIDER));
        tmp.addElement(createBuiltinTemplate(PATTERNTYPE_PROVIDER));
        tmp.addElement(createBuiltinTemplate(PATTERNS_PROVIDER));
        tmp.addElement(createBuiltinTemplate(RULESETS_PROVIDER));
        tmp.addElement(createBuiltinTemplate(SRLCODE_PROVIDER));
        tmp.addElement(createBuiltinTemplate(SRLENTITIES_PROVIDER));
        tmp.addElement(createBuiltinTemplate(SRLENTITYTYPE_PROVIDER));
        tmp.addElement(createBuiltinTemplate(SRLNAME_PROVIDER));
        tmp.addElement(createBuiltinTemplate(VARIABLETYPE_PROVIDER));
        tmp.addElement(createBuiltinTemplate(VARIABLES_PROVIDER));
        tmp.addElement(createBuiltinTemplate(BOOLEANOPERATORS_PROVIDER));
        tmp.addElement(createBuiltinTemplate(NUMERICOPERATORS_PROVIDER));
        tmp.addElement(createBuiltinTemplate(STRINGOPERATORS_PROVIDER));
        tmp.addElement(createBuiltinTemplate(TYPEOPERATORS_PROVIDER));
        tmp.addElement(createBuiltinTemplate(TYPEVALUES_PROVIDER));
        tmp.addElement(createBuiltinTemplate(SYSTEMPROPERTY_PROVIDER));
        tmp.addElement(createBuiltinTemplate(LOCALIZEDSTRING_PROVIDER));
        tmp.addElement(createBuiltinTemplate(LOCALIZEDSTRINGLIST_PROVIDER));
        tmp.addElement(createBuiltinTemplate(ALPHANUMERIC_PROVIDER));
        tmp.addElement(createBuiltinTemplate(GENERICPASSWORD_PROVIDER));
        // Any null returned by createBuiltinTemplate would be copied into the array as a null
        // element.
        builtInTemplates = new NdTemplate[tmp.size()];
        tmp.copyInto(builtInTemplates);
    }

    /**
     * The map holds the template only through a reference from weakReferenceFactory. What keeps a
     * built-in valued template alive is the builtInTemplates array and, for repository-backed
     * ones, providerTemplates. A template created here and held by neither can drop out of
     * templatesByLocation.
     */
    private NdValuedTemplate registerValuedTemplate(String name,
            String displayName,
            String providerClass,
            String typeName) {
        acquireLock();
        try {
            final String[] pathParts = new String[1];
            pathParts[0] = name;
            // A one-part location built from the provider name. It is the shape that
            // getBuiltinStructuredTemplate and the providerTemplates keys are also built with.
            NdLocation location = NdLocationFactory.createLocation(pathParts, true);
            final NdValuedTemplate result = createValuedTemplate(name, displayName, providerClass, typeName, location);
            final LocationKey key = new LocationKey(location, 1);
            templatesByLocation.put(key, weakReferenceFactory.createReference(result));
            return result;
        } finally {
            releaseLock();
        }
    }

}
