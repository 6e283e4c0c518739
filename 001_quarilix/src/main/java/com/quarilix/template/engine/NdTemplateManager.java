/*
 * Loads, caches and saves templates, instantiations and deployments kept in a repository
 * workspace, and keeps repository item references resolvable while that workspace changes. Most
 * public entry points take one reentrant mutex, so nested calls from inside the manager are
 * allowed. Loaded templates are cached by location through LocationKey entries holding weak
 * references, and inline templates by global reference with strong ones. A load parses XML,
 * attaches the GUID, location and version, links sub-instantiations through visitor classes and
 * validates the result. Workspace events update the reference resolver and evict cached templates,
 * and the built-in provider templates are built from fixed tables and registered under location
 * keys that match any version.
 */
package com.quarilix.template.engine;

import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.objects.base.NdWeakReference;
import com.quarilix.objects.base.NdWeakReferenceFactory;
import com.quarilix.objects.dotnet.DotNetClassLoadingContext;
import com.quarilix.objects.dotnet.NdAssemblyInfo;
import com.quarilix.objects.dotnet.NdAssemblyLoadException;
import com.quarilix.objects.dotnet.NdAssemblyReference;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.dotnet.NdDotNETSupportException;
import com.quarilix.objects.java.NdCalendar;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryAuthorizationException;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLocationManager;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdVirtualWorkspaceItemFactory;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectoryRemovedEvent;
import com.quarilix.repository.base.NdWorkspaceEvent;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;
import com.quarilix.repository.base.NdWorkspaceListener;
import com.quarilix.repository.base.NdWorkspaceRenamedEvent;
import com.quarilix.repository.base.internal.InternalRepositoryListener;
import com.quarilix.repository.base.internal.Lockable;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.naming.NdParameterReference;
import com.quarilix.repository.naming.NdReference;
import com.quarilix.repository.naming.NdReferenceFactory;
import com.quarilix.repository.naming.NdReferenceResolver;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.system.NdReentrantMutex;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConstants;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromProvider;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.util.ConnectionChecks;
import com.quarilix.util.DeterminatorKey;
import com.quarilix.util.NdArrayList;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.TypeIdException;
import com.quarilix.util.TypeIdRegistry;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * The Template Manager is the central object for handling templates
 * and keeping repository references up to date.
 */
public class NdTemplateManager
    implements NdWorkspaceListener, Lockable, InternalRepositoryListener
{
    /** Constant for built-in boolean provider */
    public static final int BUILTIN_BOOLEAN_PROVIDER = 0;
    /** Constant for built-in date provider */
    public static final int BUILTIN_DATE_PROVIDER = 1;
    /** Constant for built-in integer provider */
    public static final int BUILTIN_INTEGER_PROVIDER = 2;
    /** Constant for built-in money provider */
    public static final int BUILTIN_MONEY_PROVIDER = 3;
    /** Constant for built-in real number provider */
    public static final int BUILTIN_REAL_PROVIDER = 4;
    /** Constant for built-in string provider */
    public static final int BUILTIN_STRING_PROVIDER = 5;
    /** Constant for built-in time provider */
    public static final int BUILTIN_TIME_PROVIDER = 6;
    /** Constant for built-in localizedtime provider */
    public static final int BUILTIN_LOCALIZEDTIME_PROVIDER = 7;
    /** Constant for built-in timestamp provider */
    public static final int BUILTIN_TIMESTAMP_PROVIDER = 8;
    /** Constant for built-in localizedtimestamp provider */
    public static final int BUILTIN_LOCALIZEDTIMESTAMP_PROVIDER  = 9;
    /** Constant for built-in duration provider */
    public static final int BUILTIN_DURATION_PROVIDER  = 10;
    /** Constant for built-in class properties provider */
    public static final int BUILTIN_CLASSPROPERTIES_PROVIDER =  11;
    /** Constant for built-in property type provider */
    public static final int BUILTIN_CLASSPROPERTYTYPE_PROVIDER  =  12;
    /** Constant for built-in class provider */
    public static final int BUILTIN_CLASSES_PROVIDER =  13;
    /** Constant for built-in enumeration items provider */
    public static final int BUILTIN_ENUMERATIONITEMS_PROVIDER =  14;
    /** Constant for built-in enumeration provider */
    public static final int BUILTIN_ENUMERATIONS_PROVIDER =  15;
    /** Constant for built-in functions provider */
    public static final int BUILTIN_FUNCTIONS_PROVIDER =  16;
    /** Constant for built-in named object type provider */
    public static final int BUILTIN_NAMEDOBJECTTYPE_PROVIDER =  17;
    /** Constant for built-in named object list provider */
    public static final int BUILTIN_NAMEDOBJECTS_PROVIDER =  18;
    /** Constant for built-in pattern type provider */
    public static final int BUILTIN_PATTERNTYPE_PROVIDER =  19;
    /** Constant for built-in pattern list provider */
    public static final int BUILTIN_PATTERNS_PROVIDER =  20;
    /** Constant for built-in ruleset list provider */
    public static final int BUILTIN_RULESETS_PROVIDER =  21;
    /** Constant for built-in srl code provider */
    public static final int BUILTIN_SRLCODE_PROVIDER =  37;
    /** Constant for built-in SRL entity list provider */
    public static final int BUILTIN_SRLENTITIES_PROVIDER =  22;
    /** Constant for built-in SRL type provider */
    public static final int BUILTIN_SRLENTITYTYPE_PROVIDER =  23;
    /** Constant for built-in SRL name provider */
    public static final int BUILTIN_SRLNAME_PROVIDER = 40;
    /** Constant for built-in variable type provider */
    public static final int BUILTIN_VARIABLETYPE_PROVIDER =  24;
    /** Constant for built-in variable list provider */
    public static final int BUILTIN_VARIABLES_PROVIDER =  25;
    /** Constant for built-in provider for boolean operations */
    public static final int BUILTIN_BOOLEANOPERATORS_PROVIDER =  26;
    /** Constant for built-in provider for numeric operations */
    public static final int BUILTIN_NUMERICOPERATORS_PROVIDER =  27;
    /** Constant for built-in provider for string operations */
    public static final int BUILTIN_STRINGOPERATORS_PROVIDER =  28;
    /** Constant for built-in provider for type-related operations */
    public static final int BUILTIN_TYPEOPERATORS_PROVIDER =  29;
    /** Constant for built-in type values provider */
    public static final int BUILTIN_TYPEVALUES_PROVIDER =  30;
    /** Constant for built-in "and-or" provider */
    public static final int BUILTIN_AND_OR_PROVIDER =  31;
    /** Constant for built-in named object properties provider */
    public static final int BUILTIN_NAMEDOBJECTPROPERTIES_PROVIDER =  32;
    /** Constant for built-in named object properties value provider */
    public static final int BUILTIN_NAMEDOBJECTPROPERTIESVALUE_PROVIDER =  33;
    /** Constant for built-in system properties provider */
    public static final int BUILTIN_SYSTEMPROPERTY_PROVIDER =  34;
    /** Constant for built-in provider for localized string values */
    public static final int BUILTIN_LOCALIZEDSTRING_PROVIDER =  35;
    /** Constant for built-in provider for localized string lists */
    public static final int BUILTIN_LOCALIZEDSTRINGLIST_PROVIDER =  36;
    /** Constant for built-in formula template */
    public static final int BUILTIN_FORMULA_TEMPLATE = 38;
    /** Constant for built-in provider for alphanumeric values */
    public static final int BUILTIN_ALPHANUMERIC_PROVIDER = 39;
    /** Constant for built-in generic password provider */
    public static final int BUILTIN_GENERIC_PASSWORD_PROVIDER = 41;

    /** Constant for built-in boolean provider */
    public static final String BUILTIN_BOOLEAN_PROVIDER_NAME = "boolean-provider";
    /** Constant for built-in "and-or" provider */
    public static final String BUILTIN_AND_OR_PROVIDER_NAME = "and-or-provider";
    /** Constant for built-in date provider */
    public static final String BUILTIN_DATE_PROVIDER_NAME = "date-provider";
    /** Constant for built-in integer provider */
    public static final String BUILTIN_INTEGER_PROVIDER_NAME = "integer-provider";
    /** Constant for built-in money provider */
    public static final String BUILTIN_MONEY_PROVIDER_NAME = "money-provider";
    /** Constant for built-in real provider */
    public static final String BUILTIN_REAL_PROVIDER_NAME = "real-provider";
    /** Constant for built-in string provider */
    public static final String BUILTIN_STRING_PROVIDER_NAME = "string-provider";
    /** Constant for built-in time provider */
    public static final String BUILTIN_TIME_PROVIDER_NAME = "time-provider";
    /** Constant for built-in localizedtime provider */
    public static final String BUILTIN_LOCALIZEDTIME_PROVIDER_NAME = "localizedtime-provider";
    /** Constant for built-in timestamp provider */
    public static final String BUILTIN_TIMESTAMP_PROVIDER_NAME = "timestamp-provider";
    /** Constant for built-in localizedtimestamp provider */
    public static final String BUILTIN_LOCALIZEDTIMESTAMP_PROVIDER_NAME = "localizedtimestamp-provider";
    /** Constant for built-in duration provider */
    public static final String BUILTIN_DURATION_PROVIDER_NAME = "duration-provider";
    /** Constant for built-in class properties provider */
    public static final String BUILTIN_CLASSPROPERTIES_PROVIDER_NAME = "classproperties-provider";
    /** Constant for built-in property type provider */
    public static final String BUILTIN_CLASSPROPERTYTYPE_PROVIDER_NAME =  "classpropertytype-provider";
    /** Constant for built-in class provider */
    public static final String BUILTIN_CLASSES_PROVIDER_NAME =  "classes-provider";
    /** Constant for built-in enumeration item provider */
    public static final String BUILTIN_ENUMERATIONITEMS_PROVIDER_NAME =  "enumerationitems-provider";
    /** Constant for built-in enumeration provider */
    public static final String BUILTIN_ENUMERATIONS_PROVIDER_NAME =  "enumerations-provider";
    /** Constant for built-in functions provider */
    public static final String BUILTIN_FUNCTIONS_PROVIDER_NAME =  "functions-provider";
    /** Constant for built-in named object type provider */
    public static final String BUILTIN_NAMEDOBJECTTYPE_PROVIDER_NAME =  "namedobjecttype-provider";
    /** Constant for built-in named object list provider */
    public static final String BUILTIN_NAMEDOBJECTS_PROVIDER_NAME =  "namedobjects-provider";
    /** Constant for built-in pattern type provider */
    public static final String BUILTIN_PATTERNTYPE_PROVIDER_NAME =  "patterntype-provider";
    /** Constant for built-in pattern list provider */
    public static final String BUILTIN_PATTERNS_PROVIDER_NAME =  "patterns-provider";
    /** Constant for built-in ruleset list provider */
    public static final String BUILTIN_RULESETS_PROVIDER_NAME =  "rulesets-provider";
    /** Constant for built-in SRL entity list provider */
    public static final String BUILTIN_SRLENTITIES_PROVIDER_NAME =  "srlentities-provider";
    /** Constant for built-in SRL entity type provider */
    public static final String BUILTIN_SRLENTITYTYPE_PROVIDER_NAME =  "srlentitytype-provider";
    /** Constant for built-in variable type provider */
    public static final String BUILTIN_VARIABLETYPE_PROVIDER_NAME =  "variabletype-provider";
    /** Constant for built-in variable list provider */
    public static final String BUILTIN_VARIABLES_PROVIDER_NAME =  "variables-provider";
    /** Constant for built-in provider for boolean operations */
    public static final String BUILTIN_BOOLEANOPERATORS_PROVIDER_NAME =  "booleanoperators-provider";
    /** Constant for built-in provider for numeric operations */
    public static final String BUILTIN_NUMERICOPERATORS_PROVIDER_NAME =  "numericoperators-provider";
    /** Constant for built-in provider for string operations */
    public static final String BUILTIN_STRINGOPERATORS_PROVIDER_NAME =  "stringoperators-provider";
    /** Constant for built-in provider for type-related operations */
    public static final String BUILTIN_TYPEOPERATORS_PROVIDER_NAME =  "typeoperators-provider";
    /** Constant for built-in type values provider */
    public static final String BUILTIN_TYPEVALUES_PROVIDER_NAME =  "typevalues-provider";
    /** Constant for built-in named object properties value provider */
    public static final String BUILTIN_NAMEDOBJECTPROPERTIESVALUE_PROVIDER_NAME =  "namedobjectpropertiesvalue-provider";
    /** Constant for built-in named object properties provider */
    public static final String BUILTIN_NAMEDOBJECTPROPERTIES_PROVIDER_NAME =  "namedobjectproperties-provider";
    /** Constant for built-in system properties provider */
    public static final String BUILTIN_SYSTEMPROPERTY_PROVIDER_NAME =  "systemproperty-provider";
    /** Constant for built-in provider for localized string values */
    public static final String BUILTIN_LOCALIZEDSTRING_PROVIDER_NAME =  "localizedstring-provider";
    /** Constant for built-in provider for localized string lists */
    public static final String BUILTIN_LOCALIZEDSTRINGLIST_PROVIDER_NAME =  "localizedstringlist-provider";
    /** Constant for built-in srl code provider */
    public static final String BUILTIN_SRLCODE_PROVIDER_NAME =  "srlcode-provider";
    /** Constant for built-in formula template */
    public static final String BUILTIN_FORMULA_TEMPLATE_NAME = "formula-template";
    /** Constant for built-in provider for alphanumeric values */
    public static final String BUILTIN_ALPHANUMERIC_PROVIDER_NAME =  "alphanumeric-provider";
    /** Constant for built-in SRL name provider */
    public static final String BUILTIN_SRL_NAME_PROVIDER_NAME =  "srlname-provider";
    /** Constant for built-in generic password provider */
    public static final String BUILTIN_GENERIC_PASSWORD_PROVIDER_NAME =  "generic-password-provider";
    /** All built-ins */
    public static final int[] ALL_BUILTINS = { BUILTIN_BOOLEAN_PROVIDER, BUILTIN_AND_OR_PROVIDER, BUILTIN_DATE_PROVIDER,
        BUILTIN_INTEGER_PROVIDER, BUILTIN_MONEY_PROVIDER, BUILTIN_REAL_PROVIDER, BUILTIN_STRING_PROVIDER,
        BUILTIN_TIME_PROVIDER, BUILTIN_LOCALIZEDTIME_PROVIDER, BUILTIN_TIMESTAMP_PROVIDER, BUILTIN_LOCALIZEDTIMESTAMP_PROVIDER, BUILTIN_DURATION_PROVIDER,
        BUILTIN_CLASSPROPERTIES_PROVIDER, BUILTIN_CLASSPROPERTYTYPE_PROVIDER, BUILTIN_CLASSES_PROVIDER, BUILTIN_ENUMERATIONITEMS_PROVIDER,
        BUILTIN_ENUMERATIONS_PROVIDER, BUILTIN_FUNCTIONS_PROVIDER, BUILTIN_NAMEDOBJECTTYPE_PROVIDER, BUILTIN_NAMEDOBJECTS_PROVIDER,
        BUILTIN_PATTERNTYPE_PROVIDER, BUILTIN_PATTERNS_PROVIDER, BUILTIN_RULESETS_PROVIDER, BUILTIN_SRLCODE_PROVIDER, BUILTIN_SRLENTITIES_PROVIDER,
        BUILTIN_SRLENTITYTYPE_PROVIDER, BUILTIN_SRLNAME_PROVIDER, BUILTIN_VARIABLETYPE_PROVIDER, BUILTIN_VARIABLES_PROVIDER,
        BUILTIN_BOOLEANOPERATORS_PROVIDER, BUILTIN_NUMERICOPERATORS_PROVIDER, BUILTIN_STRINGOPERATORS_PROVIDER, BUILTIN_TYPEOPERATORS_PROVIDER,
        BUILTIN_TYPEVALUES_PROVIDER, BUILTIN_NAMEDOBJECTPROPERTIES_PROVIDER, BUILTIN_NAMEDOBJECTPROPERTIESVALUE_PROVIDER, BUILTIN_SYSTEMPROPERTY_PROVIDER,
        BUILTIN_LOCALIZEDSTRING_PROVIDER, BUILTIN_LOCALIZEDSTRINGLIST_PROVIDER, BUILTIN_ALPHANUMERIC_PROVIDER, BUILTIN_GENERIC_PASSWORD_PROVIDER };

    /** Ids of the repository attributes holding the guid */
    private static final String[] GUID_ATTRIBUTE_IDS = { "guid" };
    /** Characters not allowed in names */
    private static final String INVALID_NAME_CHARS = ".$\"/\\:|";
    /** Further characters reserved in names */
    private static final String RESERVED_NAME_CHARS = "?*<>";
    /** Maximum number of template errors to log, see "nd.maxTemplateErrorsToLog" */
    private static int maxTemplateErrorsToLog;
    /** Whether provider loading is traced */
    private static final boolean debugEnabled;

    /**
     * Runs once when the class loads, before any manager exists. The error-log cap starts at 10
     * and is replaced only by a property value that parses as an integer greater than zero: "25"
     * gives 25, while "0", "-3" or "abc" keep 10. The trace flag is read last and is final, so it
     * cannot change for the rest of the run.
     */
    static
    {
        maxTemplateErrorsToLog = 10;
        // Runs inside the static block, so it has run before the first constructor registers a
        // type id with TypeIdRegistry.
        TypeIdException.initialize();

        // A null result means the property is unset, and the default of 10 stays in force.
        String value = NdSystemProperties.getSystemProperty("nd.maxTemplateErrorsToLog");
        if (value != null)
        {
            try
            {
                final int max = Integer.parseInt(value);
                // Zero and negative values are ignored as well as unparseable ones, so the cap can
                // never become non-positive through the property.
                if (max > 0)
                    maxTemplateErrorsToLog = max;
            }
            catch (NumberFormatException nfe)
            {
                // ignore, use the default
            }
        }

        // Only loadProviderClass reads this flag; when it is set, each class name it tries is
        // printed to standard output.
        debugEnabled = NdSystemProperties.getBooleanSystemProperty("nd.traceProviderLoad");
    }

    /** The project */
    private final NdPromProject project;

    private NdHashMap templatesByName;
    /**
     * Templates keyed by global repository item reference. cacheTemplate fills it for inline
     * templates, and loadTemplate(reference, context) looks here before resolving the reference.
     * Unlike templatesByLocation it holds the templates strongly. unloadTemplates replaces it with
     * a fresh map, and storeTemplate drops a template's entry once that template is cached by
     * location.
     */
    private NdHashMap templatesByReference;
    /** Factory for weak references */
    private NdWeakReferenceFactory weakReferenceFactory;
    /**
     * Shared parser for template XML. doLoadTemplate and isXMLContentValid both use it, and
     * getTemplateReader hands out this same object.
     */
    private final TemplateXmlParser eventHandler;
    /** Helper object for template saving */
    private NdTemplateWriter templateWriter;
    /**
     * Shared parser for instantiation XML, used by buildInstantiation and isXMLContentValid.
     * enableMigrationWorkaround changes its behaviour for every later parse on this manager.
     */
    private final InstantiationParser instantiationParser;
    /** Writer for instantiation */
    private NdInstantiationWriter instantiationWriter;
    /** Reader for deployment */
    private NdDeploymentReader deploymentReader;
    /** Writer for deployment */
    private NdDeploymentWriter deploymentWriter;
    /** The workspace */
    private NdWorkspace workspace;
    /**
     * TemplateUnloadedListener instances without duplicates. unloadTemplates sends one event that
     * names no template, and removeTemplateEntry sends one event per evicted template that is
     * still reachable.
     */
    private final Vector listeners;
    /**
     * The properties given to connectToRepository(Hashtable, int). connectToWorkspace sets it back
     * to null, so it is only non-null after a connection built from properties.
     */
    private Hashtable connectionProps;
    /**
     * Provider classes keyed by the exact name that was requested, filled by loadProviderClass. A
     * short name such as "Foo" is cached under "Foo" even when it resolved to a package-qualified
     * class.
     */
    private NdHashMap attributeMapV;
    /**
     * One provider instance per provider name, created by getProviderInstance and shared by every
     * template naming that provider.
     */
    private NdHashMap attributeMapW;
    /**
     * Classes loaded through Class.forName by loadClassCached, keyed by class name.
     */
    private NdHashMap attributeMapX;
    private NdHashMap attributeMapY;
    /**
     * Shutdown listeners without duplicates, notified by shutdown in the order they were added.
     * The add and remove methods for it do not take the manager lock.
     */
    private Vector pendingVector;
    /** Helper object for shared provider operations */
    private final NdProviderContext providerContext;
    /**
     * Nesting count of template and instantiation loads. doLoadTemplate and buildInstantiation
     * raise it around their work and lower it in finally, and flushPendingRemovals runs only when
     * it returns to zero.
     */
    private int depth;
    /**
     * Cache keys of templates that were loaded from items marked for deletion. They are evicted
     * together when the outermost load finishes, and flushPendingRemovals then swaps in an empty
     * vector.
     */
    private Vector itemsMarkedForDeletion;
    /**
     * Stack of objects currently being processed, managed by pushInProgress and popInProgress and
     * queried by isInProgress.
     */
    private Vector inProgress;
    /**
     * Null unless argument value caching is enabled. enableArgumentValueCaching creates it on the
     * first nested enable, and pushArgumentValueCache gives each pushed scope its own map.
     */
    private NdHashMap argumentValueCache;
    /**
     * Kept in step with argumentValueCache: created, saved, restored and dropped at the same
     * points.
     */
    private NdHashMap argumentNameCache;
    /**
     * Rule agents keyed by name and held through weak references. getTemplateResolverAgent drops
     * an entry once its agent has been collected.
     */
    private NdHashMap dependencyMap;
    /**
     * Count of enable calls not yet matched by a disable in the current cache scope. Each
     * pushArgumentValueCache resets it to 0, and popArgumentValueCache restores the saved value.
     */
    private int argumentCacheDepth;
    /**
     * Saved ArgumentCacheState frames. Each push must be matched by a pop, or java.util.Stack.pop
     * throws EmptyStackException.
     */
    private Stack cacheStack;
    /** Factory for templates */
    private TemplateFactory registry;
    /** Factory for instantiations */
    private InstantiationFactory loader;
    /** Built-in templates */
    private NdTemplate[] builtInTemplates;
    /** Reference factory */
    private NdReferenceFactory referenceFactory;
    /** Reference resolver */
    private NdReferenceResolver referenceResolver;
    /**
     * References registered by registerReference while no workspace is connected, mapped to their
     * locations. reindexReferences adds each of them to the resolver on the next connect.
     */
    private final NdHashMap pendingReferences;
    /**
     * Built-in provider templates from the engine provider package, keyed by their absolute
     * single-component locations. initBuiltinTemplates builds it, set5xSrlProviders copies it into
     * templatesByLocation, and clearCache sets it to null so that the next set5xSrlProviders
     * rebuilds it.
     */
    private NdHashMap builtinTemplates;
    private NdHashMap resolvedContentMap;
    /** Created only when .NET support is enabled */
    private NdHashMap assemblyInfos;
    /**
     * Weak references to the linked instantiations of a removed template, keyed by that template's
     * reference. removeTemplateInternal stores them, and relinkInstantiations reads them when a
     * template with the same reference is added or registered again.
     */
    private final NdHashMap instantiationReferences;
    /** Created only when .NET support is enabled */
    private Vector assemblyInfoListeners;
    /** Maximum number of template errors to log */
    private int errorLogLimit = maxTemplateErrorsToLog;
    /** Cache for uninstantiated content provider values */
    private NdProviderValuesCache nonInstantiatedContentCache;
    /** Cache for fully instantiated content provider values */
    private NdProviderValuesCache instantiatedContentCache;
    /** Cache for regular provider values */
    private NdProviderValuesCache providerValuesCache;
    /**
     * One provider-values cache per class, created on demand by getValuesCache and reset by
     * invalidateProviderCache.
     */
    private NdHashMap providerValueCaches;
    private boolean flagPV;
    /** Stack of flag values */
    private Stack flagStack;
    /**
     * Locations whose automatic fixes are running right now. linkWithAutomaticFixes checks it so
     * that a fix which links the same location again does not start a second fix for it.
     */
    private NdHashMap fixInProgress;
    /** Lock for synchronization */
    private final NdReentrantMutex lock;

    /**
     * Creates a new instance of TemplateManager.
     *
     * @param loader the class loading context for providers
     */
    public NdTemplateManager(NdClassLoadingContext loader)
    {
        // The class loading context is set after the delegated constructor has finished, so the
        // provider context built there is given the caller's loader before anything else can use
        // it.
        this();
        providerContext.setClassLoadingContext(loader);
    }

    /**
     * Initializes a new instance of TemplateManager.
     */
    public NdTemplateManager()
    {
        // Uses the default template and instantiation factories, no owning project and no
        // reference factory. getReferenceFactory creates the reference factory on first use.
        this(new TemplateFactoryImpl(), new InstantiationFactoryImpl(), null, null);
    }

    /**
     * Initializes a new instance of TemplateManager.
     *
     * @param registry  a factory for templates
     * @param loader    a factory for instantiations
     * @param referenceFactory  specifies the reference factory to use
     */
    public NdTemplateManager(TemplateFactory registry, InstantiationFactory loader,
                             NdReferenceFactory referenceFactory)
    {
        // Leaves the project null. Workspace events are then not filtered by project, and errors
        // are rethrown instead of being reported to a project.
        this(registry, loader, null, referenceFactory);
    }

    /**
     * Initializes a new instance of TemplateManager.
     *
     * @param registry  a factory for templates
     * @param loader    a factory for instantiations
     * @param project   the project which will contain this manager
     */
    public NdTemplateManager(TemplateFactory registry, InstantiationFactory loader,
                             NdPromProject project)
    {
        // Leaves the reference factory null, so getReferenceFactory later chooses between the 5.x
        // and 6.x factories from the system properties.
        this(registry, loader, project, null);
    }

    /**
     * Initializes a new instance of TemplateManager.
     *
     * @param registry  a factory for templates
     * @param loader    a factory for instantiations
     * @param project   the project which will contain this manager
     * @param referenceFactory  specifies the reference factory to use, or <code>null</code> for default
     */
    private NdTemplateManager(TemplateFactory registry, InstantiationFactory loader,
                              NdPromProject project, NdReferenceFactory referenceFactory)
    {
        // Two candidate type ids. The pair depends on whether .NET support is enabled: 11 and 12
        // without it, 14 and 15 with it.
        int customlib = 11;
        int dotnetlib = 12;

        if (NdDotNETLib.isDotNETSupportEnabled())
        {
            customlib = 14;
            dotnetlib = 15;
        }

        // fall back to the second type id if the first cannot be registered
        try
        {
            // The constructor declares no checked exceptions, so TypeIdException is unchecked. If
            // registering the fallback id at the catch also fails, that exception leaves the
            // constructor and no manager is created.
            TypeIdRegistry.registerTypeId(customlib);
        }
        catch (TypeIdException e)
        {
            TypeIdRegistry.registerTypeId(dotnetlib);
        }

        // Must be assigned before initBuiltinTemplates and setProperty below, because both acquire
        // this lock.
        lock = new NdReentrantMutex();
        this.project = project;
        // The cache maps are created with capacity 101 and load factor 1.0. unloadTemplates and
        // disconnectFromWorkspace later replace some of them with maps of the same shape.
        this.templatesByName = new NdHashMap(101, 1.0f);
        this.templatesByReference = new NdHashMap(101, 1.0f);
        this.templatesByLocation = new NdHashMap(101, 1.0f);
        this.properties = new NdHashMap(101, 1.0f);
        this.providerTemplates = new NdHashMap();
        this.registry = registry;
        // The template factory gets its back-pointer to this manager before the parsers and
        // provider context are built, while the manager is still only partly constructed.
        this.registry.setManager(this);
        this.loader = loader;
        this.eventHandler = new TemplateXmlParser(this);
        this.weakReferenceFactory = NdWeakReferenceFactory.getInstance();
        this.instantiationParser = new InstantiationParser(this);
        this.listeners = new Vector();
        this.attributeMapV = new NdHashMap(101, 1.0f);
        this.attributeMapW = new NdHashMap(101, 1.0f);
        this.attributeMapX = new NdHashMap(101, 1.0f);
        this.attributeMapY = new NdHashMap(101, 1.0f);
        this.pendingVector = new Vector();
        // Shares shared provider state, including the class loading context and the return-value
        // check flag, with the provider code. The first constructor overwrites its loader right
        // after this constructor returns.
        this.providerContext = new NdProviderContext(this);
        this.inProgress = new Vector();
        this.pendingReferences = new NdHashMap(101, 1.0f);
        this.fixInProgress = new NdHashMap(101, 1.0f);
        this.instantiationReferences = new NdHashMap(101, 1.0f);
        this.depth = 0;
        this.itemsMarkedForDeletion = new Vector();
        this.workspace = null;
        this.referenceFactory = referenceFactory;
        this.resolvedContentMap = new NdHashMap();
        // Starts empty. addBuiltInTemplate grows it one element at a time, and
        // initBuiltinValuedTemplates (run by clearCache) replaces it with the 41 valued built-ins.
        this.builtInTemplates = new NdTemplate[0];
        // Fills only the builtinTemplates map and does not touch templatesByLocation. The other
        // built-in valued templates are created lazily by getBuiltinTemplate or all at once by
        // clearCache.
        this.initBuiltinTemplates();
        this.flagStack = new Stack();
        // Seeding the stack with TRUE means the first pushFlag has a value to peek, and it returns
        // true.
        this.flagStack.push(Boolean.TRUE);

        this.argumentValueCache = null;
        this.argumentNameCache = null;
        // Holds rule agents keyed by name. It is created empty here and cleared only by
        // clearTemplateResolverAgentCache.
        this.dependencyMap = new NdHashMap(10, 1.0f);
        this.argumentCacheDepth = 0;
        this.cacheStack = new Stack();

        // Without .NET support these fields stay null. getAssemblyInfos, getAssemblyReference and
        // the assembly listener methods read them without a check, so they depend on the support
        // being enabled.
        if (NdDotNETLib.isDotNETSupportEnabled())
        {
            this.assemblyInfos = new NdHashMap(101, 1.0f);
            this.assemblyInfoListeners = new Vector();
        }

        NdHashMap map = new NdHashMap(101, 1.0f);
        // Seeds the shared property table with an empty map under this key.
        // disconnectFromWorkspace replaces the whole property table, so this entry is gone after a
        // disconnect.
        setProperty("ResolveInvocations", map);

        // There are three separate caches: content values not yet instantiated, fully instantiated
        // content values, and regular provider values. Each is reset on its own through the clear
        // and reset methods below.
        nonInstantiatedContentCache = new NdProviderValuesCache();
        instantiatedContentCache = new NdProviderValuesCache();
        providerValuesCache = new NdProviderValuesCache();

        providerValueCaches = new NdHashMap();
    }

    /**
     * Specifies whether provider return values are checked.
     *
     * @param enable    specifies whether to enable the check
     */
    public void checkProviderReturnValues(boolean enable)
    {
        // Only changes the flag held by the shared provider context. The checks themselves are
        // made by code that reads that flag.
        this.providerContext.setCheckProviderReturnValuesEnabled(enable);
    }

    public void enableMigrationWorkaround()
    {
        // Changes the shared instantiation parser, so it affects every later instantiation load
        // and every isXMLContentValid check on this manager.
        this.instantiationParser.enableInstances();
    }

    /**
     * Returns the instantiation factory.
     *
     * @return the instantiation factory
     */
    /* package */ InstantiationFactory getLoader()
    {
        return this.loader;
    }

    /**
     * Returns the template factory.
     *
     * @return the template factory
     */
    /* package */ TemplateFactory getRegistry()
    {
        return registry;
    }

    /**
     * Returns the reference factory. If none has been set, a default
     * one is created: either a 5.x or 6.x reference factory depending
     * on {@link NdSystemProperties#isReferentialIntegrityDisabled}.
     *
     * @return   the reference factory
     */
    public NdReferenceFactory getReferenceFactory()
    {
        // Built on first use and then kept. With referential integrity disabled it is an
        // Nd5xReferenceFactory; otherwise it is an Nd6xReferenceFactory bound to this manager.
        // This path does not take the manager lock.
        if (referenceFactory == null)
        {
            try
            {
                NdReferenceFactory factory;
                if (NdSystemProperties.isReferentialIntegrityDisabled())
                    factory = new Nd5xReferenceFactory();
                else
                    factory = new Nd6xReferenceFactory(this);

                // setReferenceFactory only assigns the field in this class, yet it declares
                // NdTemplateException. A thrown one is therefore wrapped in a runtime exception
                // instead of being declared by this getter.
                setReferenceFactory(factory);
            }
            catch (NdTemplateException e)
            {
                // cannot happen
                throw new NdTemplateRuntimeException(e);
            }
        }
        return referenceFactory;
    }

    /**
     * Sets the reference factory.
     *
     * @param factory   the factory, or <code>null</code> to clear
     * @exception NdTemplateException declared for implementations that reject the factory
     */
    public void setReferenceFactory(NdReferenceFactory factory) throws NdTemplateException
    {
        // Changing the factory does not reset a resolver that getReferenceResolver has already
        // cached, so the old resolver stays in use.
        referenceFactory = factory;
    }

    /**
     * Returns the reference resolver.
     *
     * @return the reference resolver
     */
    public NdReferenceResolver getReferenceResolver()
    {
        acquireLock();
        try
        {
            // The resolver is fetched from the reference factory once, under the lock, and cached.
            // Every later call returns that same resolver, even after setReferenceFactory.
            if (referenceResolver == null)
            {
                NdReferenceFactory referenceFactory = getReferenceFactory();
                referenceResolver = referenceFactory.getReferenceResolver();
            }
            return referenceResolver;
        }
        finally
        {
            releaseLock();
        }
    }

    /**
     * Called whenever the location of an object in the repository changes.
     *
     * @param event the event which has occured
     */
    public void onWorkspaceEvent(NdWorkspaceEvent event)
    {

        // Events whose location lies outside the owning project are ignored; with no project,
        // every event is handled. If the project check itself fails, the error is reported to the
        // project and the event dropped, or, with no project, rethrown as a runtime repository
        // exception.
        final NdLocation location = event.getLocation();
        try
        {
            if (project != null && !NdPromProjectUtil.isAbsoluteLocationInProject(project, location))
                return;
        }
        catch (Exception ex)
        {
            if (project != null)
            {
                NdPromProjectUtil.fireMiscellaneousExceptionEvent(project, ex);
                return;
            }
            else
                throw new NdRepositoryRuntimeException(ex);
        }

        try
        {
            // The resolver is fetched once for all branches. getReferenceResolver creates it if
            // needed, which requires a reference factory.
            final NdReferenceResolver resolver = getReferenceResolver();
            NdRepositoryItemReference reference;

            // Dispatches on the numeric event type. 2 registers the entry's reference, 5 drops the
            // location, 1 reconciles the reference of a modified entry, 3 evicts cached templates,
            // and 6 evicts and then registers again. Any other type is ignored.
            switch (event.getEventType())
            {
            case 2:
                // Registers the guid reference carried by the event attributes, as locally deleted
                // if the entry is marked for deletion. An entry without a guid attribute is
                // skipped.
                registerReference(event);
                break;
            case 5:
                // Only the location is forgotten. Cached templates stay in place for this event
                // type.
                resolver.removeLocation(event.getLocation());
                break;
            case 1:
                // May be null when the modified entry has no guid attribute. The normal
                // modification path below checks for null before using it.
                reference = referenceFromEvent(event);
                if (event.isModificationLocallyDeleted())
                {
                    // Removing and then registering again keeps exactly one locally deleted
                    // registration for this reference and location when the same event arrives
                    // more than once.
                    if (event.getWorkspaceEntry().isMarkedForDeletion())
                    {
                        // still marked for deletion: register the reference as locally deleted again
                        resolver.removeReference(reference, location);
                        resolver.registerLocallyDeletedReference(reference, location);
                    }
                    else
                    {
                        // no longer marked for deletion: restore the reference
                        if (!location.equals(resolver.resolveReference(reference)))
                            resolver.addReference(reference, location);
                        // Runs whether or not the reference had to be added again, so the locally
                        // deleted mark is always cleared for an entry that is no longer marked for
                        // deletion.
                        resolver.unregisterLocallyDeletedReference(reference, location);
                    }
                }
                else
                {
                    // Only acts when the reference resolves somewhere other than this location. An
                    // unchanged mapping is left alone, and an entry without a guid does nothing.
                    if (reference != null && !location.equals(resolver.resolveReference(reference)))
                    {
                        // replace the existing entry
                        resolver.removeLocation(location);
                        // Removing the location first drops whatever reference was registered
                        // there before, so the location ends up bound only to the event's
                        // reference.
                        resolver.addReference(reference, location);
                    }
                }
                break;
            case 3:
                // Drops resolver locations and cached templates for the entry and, for a directory
                // removal, for each child.
                refreshAfterChange(event);
                break;
            case 6:
                refreshAfterChange(event);
                // Order matters. refreshAfterChange drops the old locations first, so the
                // reference registered next is not removed again by that cleanup.
                registerReference(event);
                break;
            }

        }
        catch (Exception ex)
        {
            if (project != null)
                NdPromProjectUtil.fireMiscellaneousExceptionEvent(project, ex);
            else
                throw new NdRepositoryRuntimeException(ex);
        }
    }

    /**
     * A template cached for a location that was removed or renamed is dropped, so the next load
     * reads it from its current location.
     */
    private void handleWorkspaceChange(NdWorkspaceEvent event)
    {
        // The assembly bindings of removed items go with them.
        if (!(event instanceof NdWorkspaceRenamedEvent))
            removeAssemblyInfosWithChildEvents(event);

        // A rename evicts the template cached at the old location. The new location is not cached,
        // so the next load reads the item from where it is now.
        removeTemplate(event instanceof NdWorkspaceRenamedEvent ?
            ((NdWorkspaceRenamedEvent) event).getOldLocation() : event.getLocation());

        // A directory removal also carries one child event per removed entry, and each child
        // location is evicted too.
        if (event instanceof NdWorkspaceDirectoryRemovedEvent)
        {
            final NdWorkspaceEvent[] childEvents = ((NdWorkspaceDirectoryRemovedEvent) event).getChildEvents();
            for (int i = 0; i < childEvents.length; i++)
                removeTemplate(childEvents[i].getLocation());
        }
    }

    /**
     * Resolver locations are removed before cached templates are evicted and assembly bindings
     * dropped, so nothing can resolve to the old locations during the eviction.
     */
    private void refreshAfterChange(NdWorkspaceEvent event)
    {
        removeOldLocations(event);
        handleWorkspaceChange(event);
    }

    /**
     * Entries without a guid attribute are ignored. An entry marked for deletion is registered as
     * locally deleted, and any other entry is added as a normal reference.
     */
    private void registerReference(NdWorkspaceEvent event) throws NdRepositoryException
    {
        final NdRepositoryItemReference reference = referenceFromEvent(event);
        if (reference != null)
        {
            final NdReferenceResolver resolver = getReferenceResolver();
            if (event.getWorkspaceEntry().isMarkedForDeletion())
                resolver.registerLocallyDeletedReference(reference, event.getLocation());
            else
                resolver.addReference(reference, event.getLocation());
        }
    }

    /**
     * Uses the old location for a rename and the event location otherwise. For a directory removal
     * it also removes each child location from the resolver.
     */
    private void removeOldLocations(NdWorkspaceEvent event)
    {
        final NdReferenceResolver resolver = getReferenceResolver();

        resolver.removeLocation(event instanceof NdWorkspaceRenamedEvent ?
            ((NdWorkspaceRenamedEvent) event).getOldLocation() : event.getLocation());

        if (event instanceof NdWorkspaceDirectoryRemovedEvent)
        {
            final NdWorkspaceEvent[] childEvents = ((NdWorkspaceDirectoryRemovedEvent) event).getChildEvents();
            for (int i = 0; i < childEvents.length; i++)
                resolver.removeLocation(childEvents[i].getLocation());
        }
    }

    /**
     * Scans the attributes in order and uses the first one whose id is guid. It returns null when
     * there is none, so callers must check for null before registering.
     */
    private NdRepositoryItemReference referenceFromEvent(NdWorkspaceEvent event)
    {
        NdRepositoryEntryAttribute[] attributes = event.getAttributes();
        String guid = null;

        for (int i = 0; i < attributes.length; i++)
        {
            if ("guid".equals(attributes[i].getAttbId()))
            {
                guid = attributes[i].getAttbValue();
                break;
            }
        }

        return guid != null ? getReferenceFactory().createRepositoryItemReference(guid) : null;
    }

	private NdHashMap templatesByLocation;
	private NdHashMap properties;

	/**
	 * Returns the distinct assemblies that have been associated with templates.
	 */
	public NdAssemblyReference[] getAssemblyInfos() {
		// Each template maps to a binding string, and templates sharing the same string produce
		// only one result. For example, three templates bound to two distinct strings yield two
		// references. The order follows the map's key enumeration.
		Enumeration enumeration = assemblyInfos.keys();
		NdHashMap assemblyStrings = new NdHashMap(101, 1.0f);
		NdArrayList list = new NdArrayList();
		while (enumeration.hasMoreElements()) {
			String assemblyInfoString = (String) assemblyInfos.get(enumeration.nextElement());
			if ((assemblyInfoString != null) && (assemblyStrings.get(assemblyInfoString) == null)) {
				assemblyStrings.put(assemblyInfoString, Boolean.TRUE);
				list.addElement(new NdAssemblyReference(assemblyInfoString));
			}
		}
		NdAssemblyReference[] result = new NdAssemblyReference[list.size()];
		list.copyInto(result);
		return result;
	}

	/**
	 * Builds a fresh reference from the stored binding string on each call, and returns null when
	 * the template has no binding.
	 */
	NdAssemblyReference getAssemblyReference(NdValuedTemplate template) {
		NdAssemblyReference assemblyInfo = null;
		String assemblyValue = (String) assemblyInfos.get(template.getReference());
		if (assemblyValue != null) {
			assemblyInfo = new NdAssemblyReference(assemblyValue);
		}
		return assemblyInfo;
	}

	/**
	 * When an assembly is given, it and the assemblies it depends on are loaded into a .NET class
	 * loading context, and a binding string is stored for the template. A null assembly removes
	 * the template's binding. In both cases the listeners are notified, and nothing happens at all
	 * when support is off.
	 */
	void updateAssemblyInfo(NdValuedTemplate template, NdAssemblyReference assembly) {
		if (NdDotNETLib.isDotNETSupportEnabled(true)) {
			if (assembly != null) {
				NdClassLoadingContext loaderContext = providerContext.getClassLoadingContext();
				if (loaderContext instanceof DotNetClassLoadingContext) {
					try {
						((DotNetClassLoadingContext) loaderContext).loadAssemblies(assembly, assembly.getDependentAssemblyInfos());
					}
					catch (NdAssemblyLoadException e) {
						// A load failure is rethrown unchecked before any binding is stored, so
						// the template keeps its previous binding.
						throw new NdTemplateRuntimeException(e);
					}
				}

				NdAssemblyInfo[] binPaths = null;
				NdAssemblyInfo[] loadedAssemblies = assembly.getDependentAssemblyInfos();
				// Only dependent assemblies that are outside the global assembly cache, are not
				// the core library and have a non-empty hint path are kept. If none qualify,
				// binPaths stays null.
				if ((loadedAssemblies != null) && (loadedAssemblies.length > 0)) {
					NdArrayList assemblies = new NdArrayList(loadedAssemblies.length);
					for (int i = 0; i < loadedAssemblies.length; i++) {
						try {
							if (!loadedAssemblies[i].isInGAC() && !NdDotNETLib.getAssemblySupport().isMSCORLIB(loadedAssemblies[i])) {
								String hintPath = loadedAssemblies[i].getHintPath();
								if ((hintPath != null) && (hintPath.length() > 0)) {
									assemblies.addElement(loadedAssemblies[i]);
								}
							}
						}
						catch (NdDotNETSupportException e) {
							throw new NdTemplateRuntimeException(e);
						}
					}
					if (assemblies.size() > 0) {
						binPaths = new NdAssemblyInfo[assemblies.size()];
						assemblies.copyInto(binPaths);
					}
				}

				// The binding string stored for the template combines the assembly with the
				// filtered dependencies. getAssemblyReference and getAssemblyInfos later rebuild
				// references from this string.
				NdAssemblyReference binaryPaths = new NdAssemblyReference(assembly, binPaths);
				assemblyInfos.put(template.getReference(),  binaryPaths.getResourcePropertyValue());
			}
			else {
				assemblyInfos.remove(template.getReference());
			}

			// Notify listeners that assembly info has been updated.
			AssemblyInfoListener[] assemblyInfoListeners = new AssemblyInfoListener[this.assemblyInfoListeners.size()];
			this.assemblyInfoListeners.copyInto(assemblyInfoListeners);
			for (int i = 0; i < assemblyInfoListeners.length; i++) {
				assemblyInfoListeners[i].assemblyInfoModified(template);
			}
		}
	}

	public void addAssemblyInfoModifiedListener(AssemblyInfoListener listener) {
		// The vector is null when .NET support was disabled at construction time, so this method
		// relies on that support being enabled.
		assemblyInfoListeners.addElement(listener);
	}

	public void removeAssemblyInfoModifiedListener(AssemblyInfoListener listener) {
		assemblyInfoListeners.removeElement(listener);
	}

	/**
	 * Does nothing when support is off or the string is null or empty. Bindings are stored one at
	 * a time and each one is loaded straight away, so a load failure leaves the bindings before it
	 * stored and those after it unprocessed.
	 */
	void registerAssemblies(String assemblies) throws NdAssemblyLoadException {
		if (NdDotNETLib.isDotNETSupportEnabled(true)) {
			if ((assemblies != null) && (assemblies.length() > 0)) {
				// The binding string is a sequence of entries of the form:
				//	ITEM_PATH$ASSEMBLY_VALUE$
				// where '\' escapes the next character of the assembly value.
				AssemblyBinding[] assemblyBindings = parseAssemblyBindings(assemblies);

				NdClassLoadingContext loaderContext = providerContext.getClassLoadingContext();
				for (int i = 0; i < assemblyBindings.length; i++) {
					// Register for resolution later.
					assemblyInfos.put(assemblyBindings[i].itemReference, assemblyBindings[i].assemblyValue);
					
					// Load the assembly and the assemblies it depends on.
					if (loaderContext instanceof DotNetClassLoadingContext) {
						NdAssemblyReference assemblyInfo = new NdAssemblyReference(assemblyBindings[i].assemblyValue);
						((DotNetClassLoadingContext) loaderContext).loadAssemblies(assemblyInfo, assemblyInfo.getDependentAssemblyInfos());
					}
				}
			}
		}
	}

	/**
	 * Drops the bindings named by the event's own attributes and, for a directory removal, those
	 * named by each child event.
	 */
	private void removeAssemblyInfosWithChildEvents(NdWorkspaceEvent event) {
		removeAssemblyInfos(event);
		// If the event includes other events (such as removing a directory
		// containing items), remove assemblies for these items.
		if (event instanceof NdWorkspaceDirectoryRemovedEvent) {
			NdWorkspaceEvent[] children = ((NdWorkspaceDirectoryRemovedEvent) event).getChildEvents();
			for (int i = 0; i < children.length; i++) {
				removeAssemblyInfos(children[i]);
			}
		}
	}

	/**
	 * Reads every attribute with id dotNetAssembly, parses its value as a binding string, and
	 * removes the binding of each item reference it names.
	 */
	private void removeAssemblyInfos(NdWorkspaceEvent event) {
		// Remove the assembly associations named by the event's assembly attributes
		if (NdDotNETLib.isDotNETSupportEnabled()) {
			NdRepositoryEntryAttribute[] attbs = event.getAttributes();
			NdRepositoryEntryAttribute assemblyAttb;
			for (int i = 0; i < attbs.length; i++) {
				assemblyAttb = attbs[i];
				if ("dotNetAssembly".equals(assemblyAttb.getAttbId())) {
					String assemblyValue = assemblyAttb.getAttbValue();
					if (assemblyValue != null) {
						AssemblyBinding[] assemblyBindings = parseAssemblyBindings(assemblyValue);
						for (int j = 0; j < assemblyBindings.length; j++) {
							assemblyInfos.remove(assemblyBindings[j].itemReference);
						}
					}
				}
			}
		}
	}

	/**
	 * Each entry is an item reference, a dollar sign, then a value that ends at the next unescaped
	 * dollar sign or at the end of the string. A backslash makes the next value character literal.
	 * For example, "A$x\$y$B$z" yields A bound to "x$y" and B bound to "z", the format
	 * storeTemplate writes. The item part is not unescaped.
	 */
	private AssemblyBinding[] parseAssemblyBindings(String assemblyString) {
		Vector bindings = new Vector();
		char[] assemblyNameChars = new char[assemblyString.length()];
		assemblyString.getChars(0, assemblyNameChars.length, assemblyNameChars, 0);
		StringBuffer value = new StringBuffer();
		int idx = 0;
		String itemReferenceValue;
		String assemblyValue;
		NdRepositoryItemReference assemblyItemReference;
		while (idx < assemblyNameChars.length) {
			// Get item reference value.
			while (idx < assemblyNameChars.length) {
				// Reads the item reference up to its first dollar sign. A string that ends before
				// one gives an item reference made of all remaining characters.
				char ch = assemblyNameChars[idx++];
				if (ch == '$') {
					break;
				}
				else {
					value.append(ch);
				}
			}
			itemReferenceValue = value.toString();
			value.setLength(0);

			// Get assembly value
			while (idx < assemblyNameChars.length) {
				char ch = assemblyNameChars[idx++];
				if (ch == '$') {
					break;
				}
				else if (ch == '\\') {
					// The escape reads the following character whatever it is, so an escaped
					// dollar sign or backslash becomes part of the value.
					value.append(assemblyNameChars[idx++]);
				}
				else {
					value.append(ch);
				}
			}
			assemblyValue = value.toString();
			value.setLength(0);

			if ((itemReferenceValue != null) && (assemblyValue != null)) {
				// Uses the referenceFactory field directly rather than getReferenceFactory, so a
				// reference factory must already be set.
				assemblyItemReference = referenceFactory.createRepositoryItemReference(itemReferenceValue);
				bindings.addElement(new AssemblyBinding(assemblyItemReference, assemblyValue));
			}
		}
		AssemblyBinding[] result = new AssemblyBinding[bindings.size()];
		bindings.copyInto(result);
		return result;
	}

	/**
	 * Pairs one item reference with the assembly value bound to it, as parsed from a binding
	 * string.
	 */
	private static class AssemblyBinding {
		NdRepositoryItemReference itemReference;
		String assemblyValue;

		AssemblyBinding(NdRepositoryItemReference itemReference, String assemblyValue) {
			this.itemReference = itemReference;
			this.assemblyValue = assemblyValue;
		}
	}

	/**
	 * Replaces illegal storage name characters with _.
	 * The system configuration template's reserved name is returned unchanged.
	 *
	 * @param name the name of the item.
	 * @return a valid storage name for the item.
	 */
	public static String sanitizeStorageName(String name) {

		// Null gives null, and the reserved configuration name comes back unchanged. Otherwise
		// each character from the storage-illegal set becomes an underscore, so the length is
		// kept: "a.b?c" becomes "a_b_c".
		if (name == null)
			return null;

		// use the configuration template's reserved name as is
		if (name.equals("com_quarilix_rom_config.cfg")) {
			return name;
		}

		StringBuffer buf = new StringBuffer();

		for (int i = 0; i < name.length(); i++) {
			boolean isLegal = true;
			char ch = name.charAt(i);
			// The set also contains "?*<>", which the internal-name check does not reject, so a
			// name can pass that check and still be changed here.
			String illegalChars = getIllegalStorageNameCharacters();
			int illegalCharCount = illegalChars.length();

			for (int j = 0; j < illegalCharCount; j++) {
				if (ch == illegalChars.charAt(j)) {
					isLegal = false;
					break;
				}
			}
			if (isLegal) {
				buf.append(ch);
			}
			else {
				// replace illegal chars with _
				buf.append('_');
			}
		}

		return buf.toString();
	}

	/**
	 * Returns the offset in the String relating to the first
	 * occurance of an illegal name character (or -1 if the
	 * string contains no illegal characters).
	 */
	public static int getIllegalInternalNameCharIndex(String name) {

		// Returns the index of the first character from the internal-name set, or -1 when there is
		// none or the name is null. For "ab:c" the result is 2.
		if (name == null)
			return -1;

		int result = -1;
		String illegalChars = getIllegalInternalNameCharacters();
		if (illegalChars.length() > 0) {
			for (int i = 0, count = name.length(); i < count; i++) {
				int k = illegalChars.indexOf(name.charAt(i));
				if (k >= 0) {
					// Earlier characters were legal, so the first occurrence of this character is
					// at the current position and indexOf returns that index.
					return name.indexOf(illegalChars.charAt(k));
				}
			}
		}

		return result;
	}

	/**
	 * Gets a String of characters that are illegal to be used in internal template names.
	 */
	public static String getIllegalInternalNameCharacters() {
		// This set is the storage set without "?*<>".
		return ".$\"/\\:|";
	}

	/**
	 * Gets a String of characters that are illegal to be used in templates' storage names.
	 */
	public static String getIllegalStorageNameCharacters() {
		// This is the internal set plus "?*<>", and sanitizeStorageName replaces every character
		// from it.
		return ".$\"/\\:|?*<>";
	}

	/**
	 * Called on each connect after the resolver has been given the workspace. References queued
	 * while disconnected are added first, and then the system folder is indexed so its items can
	 * be resolved.
	 */
	private void reindexReferences() throws NdRepositoryException {
		// Register the pending references with the resolver.
		Enumeration enumeration = pendingReferences.keys();
		NdRepositoryItemReference ref;
		NdLocation loc;
		while (enumeration.hasMoreElements()) {
			ref = (NdRepositoryItemReference) enumeration.nextElement();
			loc = (NdLocation) pendingReferences.get(ref);
			getReferenceResolver().addReference(ref, loc);
		}

		// Index the system folder
		NdLocation[] locations = new NdLocation[] { NdRomConstants.SYSTEM_FOLDER_LOCATION };
		getReferenceResolver().indexDirectories(locations);
	}

	public NdProviderContext getProviderContext() {
		return providerContext;
	}

	/**
	 * Created lazily under the lock and then reused, so storeTemplate and external callers share
	 * one writer.
	 */
	public NdTemplateWriter getTemplateWriter() {
		acquireLock();
		try {
			if (templateWriter == null) {
				templateWriter = new NdTemplateWriter();
			}
			return templateWriter;
		}
		finally {
			releaseLock();
		}
	}

	public NdInstantiationWriter getInstantiationWriter() {
		// Created lazily without taking the manager lock, unlike the template writer and
		// deployment reader.
		if (instantiationWriter == null) {
			instantiationWriter = new NdInstantiationWriter();
		}
		return instantiationWriter;
	}

	public Object getInstantiationReader() {
		return instantiationParser;
	}

	/**
	 * Returns the same parser object that doLoadTemplate uses, typed as Object.
	 */
	public Object getTemplateReader() {
		return eventHandler;
	}

	public NdDeploymentWriter getDeploymentWriter() {
		if (deploymentWriter == null) {
			deploymentWriter = new NdDeploymentWriter();
		}
		return deploymentWriter;
	}

	/**
	 * Created lazily under the lock and reused by createDeployment for every deployment load.
	 */
	public NdDeploymentReader getDeploymentReader() {
		acquireLock();
		try {
			if (deploymentReader == null) {
				deploymentReader = new NdDeploymentReader();
			}
			return deploymentReader;
		}
		finally {
			releaseLock();
		}
	}

	/**
	 * The steps run in a fixed order: check, create the repository, open it, remember the
	 * properties, hand the workspace to the resolver, replay pending references, then listen.
	 * Because the listener is added last, workspace events raised during reindexing do not reach
	 * this manager.
	 */
	public void connectToRepository(Hashtable props, int openMode) throws NdRepositoryException {
		acquireLock();
		try {
			// Runs before any field is changed, so if it throws, the manager keeps its previous
			// connection state.
			ConnectionChecks.check(5);
			workspace = (NdWorkspace) NdRepositoryFactory.newRepository(props);
			workspace.openConnection(openMode);
			connectionProps = props;
			getReferenceFactory().getReferenceResolver().setWorkspace(workspace);
			reindexReferences();
			workspace.addWorkspaceListener(this);
		}
		finally {
			releaseLock();
		}
	}

	public void connectToRepository(Hashtable props) throws NdRepositoryException {
		// Delegates with open mode 1.
		this.connectToRepository(props, 1);
	}

	public void connectToRepository(NdRepositoryConfig config, int openMode) throws NdRepositoryException {
		// The repository built from the configuration is opened and attached by the overload
		// below.
		connectToRepository(NdRepositoryFactory.newRepository(config), openMode);
	}

	/**
	 * The repository is cast to NdWorkspace, so a repository that is not a workspace fails with
	 * ClassCastException after its connection has been opened.
	 */
	public void connectToRepository(NdRepository repository, int openMode) throws NdRepositoryException {
		acquireLock();
		try {
			repository.openConnection(openMode);
			connectToWorkspace((NdWorkspace) repository);
		}
		finally {
			releaseLock();
		}
	}

	/**
	 * Uses an already-created workspace object for subsequent
	 * reads / writes / loads.
	 *
	 * @param ws the workspace to connect to
	 */
	public void connectToWorkspace(NdWorkspace ws) throws NdRepositoryException {
		// Expects a workspace whose connection is already open; this method does not open it. The
		// connection properties are cleared, so getConnectionProps returns null afterwards.
		acquireLock();
		try {
			ConnectionChecks.check(5);
			workspace = ws;
			getReferenceResolver().setWorkspace(workspace);
			connectionProps = null;
			reindexReferences();
			workspace.addWorkspaceListener(this);
		}
		finally {
			releaseLock();
		}
	}

	/**
	 * Null unless the manager was connected through connectToRepository(Hashtable, int).
	 */
	public Hashtable getConnectionProps() {
		acquireLock();
		try {
			return connectionProps;
		}
		finally {
			releaseLock();
		}
	}

	/**
	 * Does not take the manager lock. Every indexing error the resolver collected is raised
	 * together in one NdDirectoryIndexingException after indexing has run.
	 */
	public void indexDirectories(NdLocation[] directories) throws NdRepositoryException {
		NdReferenceResolver resolver = getReferenceResolver();
		resolver.indexDirectories(directories);
		Exception[] failures = resolver.getIndexingErrors();
		if (failures.length != 0) {
			throw new NdDirectoryIndexingException(failures);
		}
	}

	/**
	 * Evicts cached templates lying under any of the directories from both caches, then unindexes
	 * the directories in the resolver. References are resolved before the resolver forgets the
	 * directories, so their locations can still be found for this test.
	 */
	public void unindexDirectories(NdLocation[] directories) {
		acquireLock();
		try {
			String[][] comps = new String[directories.length][];
			for (int i = 0; i < directories.length; i++) {
				comps[i] = directories[i].getComponents();
			}
			// Entries keyed by location are compared directly on their path components.
			for (Enumeration e = templatesByLocation.keys(); e.hasMoreElements();) {
				LocationKey k = (LocationKey) e.nextElement();
				NdLocation l = k.getLocation();
				for (int i = 0; i < comps.length; i++) {
					if (isUnderComponents(comps[i], l)) {
						templatesByLocation.remove(k);
						break;
					}
				}
			}
			// Entries keyed by reference are resolved to a location first. References that no
			// longer resolve are kept.
			for (Enumeration e = templatesByReference.keys(); e.hasMoreElements();) {
				NdRepositoryItemReference ref = (NdRepositoryItemReference) e.nextElement();
				NdLocation l = resolveReference(ref);
				if (l != null) {
					for (int i = 0; i < comps.length; i++) {
						if (isUnderComponents(comps[i], l)) {
							templatesByReference.remove(ref);
							break;
						}
					}
				}
			}
			getReferenceResolver().unindexDirectories(directories);
		}
		finally {
			releaseLock();
		}
	}

	/**
	 * True when the location's components start with all the directory's components. For directory
	 * [a, b], the locations [a, b] and [a, b, c] match, while [a] and [a, x] do not.
	 */
	private static boolean isUnderComponents(String[] comps, NdLocation l) {
		String[] lcomps = l.getComponents();
		if (lcomps.length < comps.length) {
			return false;
		}
		for (int i = 0; i < comps.length; i++) {
			if (!comps[i].equals(lcomps[i])) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The connection is closed before the manager detaches, so the listener removal and the cache
	 * clearing in disconnectFromWorkspace happen with the connection already closed.
	 */
	public void disconnectFromRepository() throws NdRepositoryException {
		acquireLock();
		try {
			workspace.closeConnection();
			disconnectFromWorkspace();
		}
		finally {
			releaseLock();
		}
	}

	/**
	 * Requires a connected workspace. It stops listening, drops every property (including the one
	 * seeded in the constructor), unloads both template caches with listener notification, and
	 * tells the resolver to drop the workspace. Pending references are kept.
	 */
	public void disconnectFromWorkspace() {
		acquireLock();
		try {
			ConnectionChecks.check(5);
			workspace.removeWorkspaceListener(this);
			workspace = null;
			properties = new NdHashMap(101, 1.0f);
			unloadTemplates();
			if (referenceResolver != null) {
				referenceResolver.dropWorkspace();
			}
		}
		finally {
			releaseLock();
		}
	}

	/**
	 * Only tests the workspace field, so it reports true after connectToWorkspace even if the
	 * workspace's connection was closed outside this manager.
	 */
	public boolean isConnectedToRepository() {
		acquireLock();
		try {
			return workspace != null;
		}
		finally {
			releaseLock();
		}
	}

	public String getRepositoryName() throws NdRepositoryException {
		acquireLock();
		try {
			// Returns null while disconnected instead of throwing.
			return (workspace != null ? workspace.getName() : null);
		}
		finally {
			releaseLock();
		}
	}

	/**
	 * Returns the connected workspace typed as a repository, or null while disconnected.
	 */
	public NdRepository getRepository() {
		return getWorkspace();
	}

	public NdWorkspace getWorkspace() {
		acquireLock();
		try {
			return workspace;
		}
		finally {
			releaseLock();
		}
	}

	public NdLocation resolveReference(NdRepositoryItemReference reference) {
		// Returns null when the reference is unknown. resolveReferenceOrThrow turns that null into
		// an exception.
		return getReferenceResolver().resolveReference(reference);
	}

	private NdLocation resolveReferenceOrThrow(NdRepositoryItemReference reference) throws NdUnresolvableReferenceException {
		NdLocation location = resolveReference(reference);
		if (location == null) {
			throw new NdUnresolvableReferenceException(reference);
		}
		return location;
	}

	/**
	 * Looks for a cached template under the global form of the reference first. On a hit, an
	 * internal part of the reference selects a sub-template, and an unknown one throws. On a miss
	 * the reference is resolved to a location and loaded there, and any internal components are
	 * handled by doLoadTemplate.
	 */
	public NdTemplate loadTemplate(NdRepositoryItemReference reference, NdWorkspaceItemLoadingContext context) throws NdTemplateException,
			NdInvalidTemplateException {
		NdRepositoryItemReference itemRef = reference.getGlobalItemReference();
		NdTemplate tmpl = (NdTemplate) templatesByReference.get(itemRef);
		if (tmpl == null) {
			tmpl = loadTemplate(resolveReferenceOrThrow(reference), context);
		}
		else {
			NdLocation internalLocation = reference.getInternalLocation();
			if (internalLocation != null) {
				NdTemplate subTemplate = tmpl.lookupTemplateByInternalLocation(internalLocation);
				if (subTemplate != null) {
					tmpl = subTemplate;
				}
				else {
					throw new NdUnresolvableReferenceException(reference);
				}
			}
		}
		return tmpl;
	}

	/**
	 * Holds the template strongly under the given reference until it is removed, saved by location
	 * or the caches are unloaded.
	 */
	void cacheTemplate(NdRepositoryItemReference ref, NdTemplate t) {
		acquireLock();
		try {
			templatesByReference.put(ref, t);
		}
		finally {
			releaseLock();
		}
	}

	public NdTemplate loadTemplate(NdLocation location) throws NdTemplateException, NdInvalidTemplateException {
		acquireLock();
		try {
			// Uses the cache and a loading context built for the current workspace.
			return doLoadTemplate(location, true, null);
		}
		finally {
			releaseLock();
		}
	}

	public NdTemplate loadTemplate(NdLocation location, boolean saveDeployment) throws NdTemplateException, NdInvalidTemplateException {
		acquireLock();
		try {
			// The boolean is passed to doLoadTemplate as its cache flag whatever its name says:
			// false skips both cache probes and always reads from the repository.
			return doLoadTemplate(location, saveDeployment, null);
		}
		finally {
			releaseLock();
		}
	}

	public NdTemplate loadTemplate(NdLocation location, NdWorkspaceItemLoadingContext context) throws NdTemplateException, NdInvalidTemplateException {
		acquireLock();
		try {
			return doLoadTemplate(location, true, context);
		}
		finally {
			releaseLock();
		}
	}

	/**
	 * Properties live until removed or until disconnectFromWorkspace replaces the whole table.
	 */
	public void setProperty(Object key, Object value) {
		acquireLock();
		try {
			properties.put(key, value);
		}
		finally {
			releaseLock();
		}
	}

	public Object removeProperty(Object key) {
		acquireLock();
		try {
			return properties.remove(key);
		}
		finally {
			releaseLock();
		}
	}

	public Object getProperty(Object key) {
		acquireLock();
		try {
			return properties.get(key);
		}
		finally {
			releaseLock();
		}
	}

	/**
	 * Returns the cache for non-instantiated content.
	 */
	public NdProviderValuesCache getNonInstantiatedContentCache() {
		return nonInstantiatedContentCache;
	}

	/**
	 * Package-level reset of the non-instantiated content cache. Callers outside the package only
	 * see the getter.
	 */
	void clearNonInstantiatedCache() {
		nonInstantiatedContentCache.reset();
	}

	/**
	 * Returns the cache for instantiated content.
	 */
	public NdProviderValuesCache getInstantiatedContentCache() {
		return instantiatedContentCache;
	}

	void clearInstantiatedCache() {
		instantiatedContentCache.reset();
	}

	public NdProviderValuesCache getProviderValuesCache() {
		return providerValuesCache;
	}

	/**
	 * Only resets the regular cache. The per-class caches in providerValueCaches are reset through
	 * invalidateProviderCache.
	 */
	public void resetProviderValuesCache() {
		providerValuesCache.reset();
	}

	/**
	 * Returns the values cache kept for the given class, creating it on first use.
	 */
	NdProviderValuesCache getValuesCache(Class c) {
		// Does not take the lock. One cache is created per class on first request and returned to
		// every later caller for that class.
		NdProviderValuesCache valuesCache = (NdProviderValuesCache) providerValueCaches.get(c);
		if (valuesCache == null) {
			valuesCache = new NdProviderValuesCache();
			providerValueCaches.put(c, valuesCache);
		}

		return valuesCache;
	}

    /**
     * Valued templates of the repository-backed providers, keyed by location.
     **/
    private NdHashMap providerTemplates;

    /**
     * Single-component names used to build the absolute locations of the built-in templates. Each
     * equals the public name constant of the same provider.
     */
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

    /**
     * Private codes used by createBuiltinTemplate, with the same values as the public BUILTIN_*
     * codes. For example, FORMULATEMPLATE_PROVIDER is 38, like BUILTIN_FORMULA_TEMPLATE.
     */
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
    private static final int SRLNAME_PROVIDER = 40;
    private static final int FORMULATEMPLATE_PROVIDER = 38;
    private static final int ALPHANUMERIC_PROVIDER = 39;
    private static final int GENERICPASSWORD_PROVIDER = 41;

    /**
     * Does nothing for a class whose cache was never requested through getValuesCache.
     */
    void invalidateProviderCache(Class vvCls) {
        NdProviderValuesCache cache = (NdProviderValuesCache) providerValueCaches.get(vvCls);
        if (cache != null)
            cache.reset();
    }

    /**
     * Replaces both caches with new maps instead of clearing them, which also drops the built-in
     * entries in the location cache until getBuiltinTemplate or clearCache recreates them.
     * Listeners get one event that names no template, delivered through a copied array.
     */
    private void unloadTemplates() {
        acquireLock();
        try {
            templatesByLocation = new NdHashMap(101, 1f);
            templatesByReference = new NdHashMap(101, 1f);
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
     * Supports only code 38. The lookup key has no version name, so it matches the entry this
     * method stores under a key that matches any version. Because the cache holds a weak
     * reference, a collected template is loaded again from the project.
     */
    public NdStructuredTemplate getBuiltinStructuredTemplate(int name) {
        acquireLock();
        try {
            NdStructuredTemplate result;
            switch (name) {
                case FORMULATEMPLATE_PROVIDER: {
                    String[] pathParts = new String[1];
                    pathParts[0] = LOCATION_FORMULATEMPLATE_PROVIDER_NAME;
                    NdLocation location = NdLocationFactory.createLocation(pathParts, true);
                    LocationKey key = new LocationKey(location);
                    NdWeakReference reference = (NdWeakReference) templatesByLocation.get(key);
                    result = (reference == null) ? null : (NdStructuredTemplate) reference.get();
                    //not loaded?
                    if (result == null) {
                        //load
                        result = createBuiltinStructuredTemplate(name);
                        //put reference
                        key = new LocationKey(location, 1);
                        // Stored under a key that matches any version, so version-named and
                        // unnamed lookups both find it.
                        templatesByLocation.put(key, weakReferenceFactory.createReference(result));
                    }
                    break;
                }
                default:
                    // Every code except 38 is rejected, including valid codes of valued built-ins,
                    // which getBuiltinTemplate serves instead.
                    throw new NdTemplateRuntimeException(NdStrings.getString("InvalidTemplateCode"));
            }
            return result;
        } finally {
            releaseLock();
        }
    }

    /**
     * Returns null for any code other than 38. Its only caller passes 38.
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
     * Reads the item at the fixed support-library location from the owning project, so a project
     * is required. The item content is cast to a structured template and given the IDE and display
     * names. A missing entry or a repository error becomes a runtime exception.
     */
    private NdStructuredTemplate loadBuiltinStructuredTemplate(String ideName, String displayName, String location, String entryType) {
        NdBaseObject.use(entryType);
        NdPromProject proj = project;
        NdLocation loc = NdLocationFactory.createLocation(location);
        try {
            NdPromItem entry = (NdPromItem) proj.lookupEntry(loc);
            if (entry == null)
                throw new NdTemplateRuntimeException(
                        NdStrings.format1("CannotFindBuiltInTemplate", location));
            NdStructuredTemplate result = (NdStructuredTemplate) entry.getItemContent();
            result.setIdeName(ideName);
            result.setDisplayName(displayName);
            return result;
        } catch (NdRomException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    public void clearCache() {
        acquireLock();
        try {
            // Order matters. unloadTemplates swaps in fresh maps first, so the registrations made
            // by initBuiltinValuedTemplates land in the new maps. Running it afterwards would wipe the
            // built-ins that were just registered.
            unloadTemplates();
            // Set to null so that the next set5xSrlProviders rebuilds the engine-package built-ins
            // before copying them into the cache.
            builtinTemplates = null;
            // Must be replaced before initBuiltinValuedTemplates, because createBuiltinTemplate writes
            // the repository-backed templates into this map and fails on null.
            providerTemplates = new NdHashMap();
            // Afterwards builtInTemplates holds exactly the 41 valued templates created here.
            // Templates appended earlier by addBuiltInTemplate are no longer in that array.
            initBuiltinValuedTemplates();
        } finally {
            releaseLock();
        }

    }

    public void addShutdownListener(NdTemplateManagerShutdownListener listener) {
        // Does not take the manager lock, and adding a listener that is already registered is
        // ignored.
        if (!pendingVector.contains(listener))
            pendingVector.addElement(listener);
    }

    public void removeShutdownListener(NdTemplateManagerShutdownListener listener) {
        pendingVector.removeElement(listener);
    }

    /**
     * Only notifies the listeners, in registration order. It does not disconnect the workspace or
     * clear any cache itself.
     */
    public void shutdown() {
        NdTemplateManagerShutdownEvent event = new NdTemplateManagerShutdownEvent(this);
        for (final Enumeration enumeration = pendingVector.elements(); enumeration.hasMoreElements();) {
            NdTemplateManagerShutdownListener listener = (NdTemplateManagerShutdownListener) enumeration.nextElement();
            listener.managerShutdown(event);
        }
    }

    public void addTemplateUnloadedListener(TemplateUnloadedListener listener) {
        acquireLock();
        try {
            // A listener already registered is not added twice, so it gets each unload event once.
            if (!listeners.contains(listener))
                listeners.addElement(listener);
        } finally {
            releaseLock();
        }
    }

    public void removeTemplateUnloadedListener(TemplateUnloadedListener listener) {
        acquireLock();
        try {
            listeners.removeElement(listener);
        } finally {
            releaseLock();
        }
    }

    /**
     * Maps a code to a location name, a localized display name, a provider class and a type name,
     * then registers the template in the location cache. For codes whose provider comes from the
     * repository provider package, the template is also stored in providerTemplates. An unlisted
     * code, including 38, returns null.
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
                // providerTemplates is keyed by the absolute single-component location, the same
                // form used by the builtinTemplates map.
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
     * Creates and caches one valued built-in per provider code in a fixed order and keeps them in
     * builtInTemplates. The 13 codes that initBuiltinTemplates maps to engine-package classes are
     * registered here with repository-package classes.
     */
    private void initBuiltinValuedTemplates() {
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
        builtInTemplates = new NdTemplate[tmp.size()];
        tmp.copyInto(builtInTemplates);
    }

    /**
     * The lock is reentrant, so this also works when called from clearCache, which already holds
     * it. The fourth argument is passed as the GUID string of the new template.
     */
    private NdValuedTemplate registerValuedTemplate(String name,
            String displayName,
            String providerClass,
            String typeName) {
        acquireLock();
        try {
            final String[] pathParts = new String[1];
            pathParts[0] = name;
            NdLocation location = NdLocationFactory.createLocation(pathParts, true);
            final NdValuedTemplate result = createBuiltinTemplate(name, displayName, providerClass, typeName, location);
            final LocationKey key = new LocationKey(location, 1);
            // The key matches any version, so lookups at this location find the template whatever
            // version name they carry.
            templatesByLocation.put(key, weakReferenceFactory.createReference(result));
            return result;
        } finally {
            releaseLock();
        }
    }
    /**
     * The guid attribute identifier is used to reference the template guid.
     */
    private static final String [] guidAttributeIds = {"guid"};

    /**
     * The hashtable of valued template objects representing the 6.x providers
     */
    private NdHashMap providers6x;

    /**
     * Creates a template without instantiating the sub-templates.
     * @param ideName The IDE name of the template to create.
     * @param displayName The display name of the template.
     * @param className The provider class name.
     * @param guid The repository GUID.
     * @param location The repository location of the template.
     */
    private NdValuedTemplate createBuiltinTemplate(String ideName, 
					 String displayName,
					 String className, String guid,
					 NdLocation location) {
        // Builds the template without sub-templates. The GUID is parsed from the given string, for
        // example "rulesets" for the rulesets built-in. The provider class, IDE name and display
        // name are then set.
        NdValuedTemplate template =
             registry.createValuedTemplate(ideName);
        template.setRepositoryItemGUID(DeterminatorKey.fromString(guid));
        try {
             // A location the template rejects is ignored, so the template is still returned and
             // registered without that location.
             template.setRepositoryLocation(location);
        } catch (NdTemplateException exc) {}
		template.setProviderName(className);
		template.setIdeName(ideName);
		template.setDisplayName(displayName);
        return template;
    }

    /**
     * Adds the 6.x SRL providers to the template map.
     */

    public void set6xSrlProviders() {

        // Cache a weak reference to each provider template by its location.
        acquireLock();
        try {
            // Copies each 6.x provider template into the location cache under a key that matches
            // any version.
            Enumeration providerKeys = providers6x.keys();
            while (providerKeys.hasMoreElements()) {
                NdLocation provider = (NdLocation) providerKeys.nextElement();
                Object template = providers6x.get(provider);
                LocationKey key = new LocationKey(provider, 1);
                templatesByLocation.put(key, 
                                    weakReferenceFactory.createWeakReference(
                                                               template));
            } // end while

        } finally {
             releaseLock();
        }
    }

    /**
     * Adds the 5.x SRL providers to the template map.
     */

    public void set5xSrlProviders() {

        // Cache a weak reference to each provider template by its location.
        acquireLock();
        // Rebuilds the engine-package built-ins if clearCache dropped them, then copies each into
        // the location cache under a key that matches any version.
        try {
            if (builtinTemplates == null) {
                initBuiltinTemplates();
            }
            Enumeration providerKeys = builtinTemplates.keys();
            while (providerKeys.hasMoreElements()) {
                NdLocation provider = (NdLocation) providerKeys.nextElement();
                Object template = builtinTemplates.get(provider);
                LocationKey key = new LocationKey(provider, 1);
                templatesByLocation.put(key, 
                                    weakReferenceFactory.createWeakReference(
                                                               template));
            } // end while

        } finally {
             releaseLock();
        }
    }

    /**
     * Adds built-in functions and providers to the template map.
     */
    private void initBuiltinTemplates() {
        // Creates a fresh map, so calling this again discards the previous built-in objects. The
        // 13 codes listed are the ones handled by registerBuiltinTemplate.
        acquireLock();
        try {
             builtinTemplates = new NdHashMap();

             registerBuiltinTemplate(11);
             registerBuiltinTemplate(12);
             registerBuiltinTemplate(13);
             registerBuiltinTemplate(14);
             registerBuiltinTemplate(15);
             registerBuiltinTemplate(16);
             registerBuiltinTemplate(21);
             registerBuiltinTemplate(22);
             registerBuiltinTemplate(23);
             registerBuiltinTemplate(29);
             registerBuiltinTemplate(30);
             registerBuiltinTemplate(32);
             registerBuiltinTemplate(33);
        } finally {
             releaseLock();
        }
    }

    /**
     * Registers a builtin function or provider.
     */
	
    private void registerBuiltinTemplate(int providerKey) {

        // Selects the IDE name, GUID string, display name and engine-package class for a code and
        // stores the template under its location. For code 21 these are "rulesets-provider",
        // "rulesets", the rulesets display name and NdRulesetsProvider. An unlisted code leaves
        // both the key and the value null.
        String ideName = null;
        String displayName = null;
        String className = null;
        String guid = null;

        NdLocation providerLocation = null;
	NdValuedTemplate template = null;
 
        switch (providerKey) {
        
	case 11:
             guid = "classproperties";
        	 ideName = "classproperties-provider";
        	 displayName = NdStrings.getString("BuiltinClassPropertiesDisplayName");
        	 className = "com.quarilix.template.engine.provider.NdClassPropertiesProvider";
        	 providerLocation = NdLocationFactory.createLocation(new String[]{
                                   ideName}, true);
        	 template = createBuiltinTemplate(ideName, displayName,   
                          className, guid, providerLocation);
	     break;
	case 12:
        	 ideName = "classpropertytype-provider";
             guid = "classpropertytype";
        	 displayName = NdStrings.getString("BuiltinClassPropertyTypeDisplayName");
        	 className = "com.quarilix.template.engine.provider.NdClassPropertyTypeProvider";
        	 providerLocation = NdLocationFactory.createLocation(new String[]{
                                                       ideName}, true);
        	 template = createBuiltinTemplate(ideName, displayName,   
                          className, guid, providerLocation);
	     break;
	case 13:
        	 ideName = "classes-provider";
             guid = "classes";
        	 displayName = NdStrings.getString("BuiltinClassesDisplayName");
        	 className = "com.quarilix.template.engine.provider.NdClassesProvider";
        	 providerLocation = NdLocationFactory.createLocation(new String[]{
                                                       ideName}, true);
        	 template = createBuiltinTemplate(ideName, displayName,   
                          className, guid, providerLocation);
	     break;
	case 14:
        	 ideName = "enumerationitems-provider";
             guid = "enumerationitems";
        	 displayName = NdStrings.getString("BuiltinEnumerationItemsDisplayName");
        	 className = "com.quarilix.template.engine.provider.NdEnumerationItemsProvider";
        	 providerLocation = NdLocationFactory.createLocation(new String[]{
                                                       ideName}, true);
        	 template = createBuiltinTemplate(ideName, displayName,   
                          className, guid, providerLocation);
	     break;
	case 15:
        	 ideName = "enumerations-provider";
             guid = "enumerations";
        	 displayName = NdStrings.getString("BuiltinEnumerationsDisplayName");
        	 className = "com.quarilix.template.engine.provider.NdEnumerationsProvider";
        	 providerLocation = NdLocationFactory.createLocation(new String[]{
                                                       ideName}, true);
        	 template = createBuiltinTemplate(ideName, displayName,   
                          className, guid, providerLocation);
	     break;
	case 16:
        	 ideName = "functions-provider";
             guid = "functions";
        	 displayName = NdStrings.getString("BuiltinFunctionsDisplayName");
        	 className = "com.quarilix.template.engine.provider.NdFunctionsProvider";
        	 providerLocation = NdLocationFactory.createLocation(new String[]{
                                                       ideName}, true);
        	 template = createBuiltinTemplate(ideName, displayName,   
                          className, guid, providerLocation);
	     break;
	case 21:
        	 ideName = "rulesets-provider";
             guid = "rulesets";
        	 displayName = NdStrings.getString("BuiltinRulesetsDisplayName");
        	 className = "com.quarilix.template.engine.provider.NdRulesetsProvider";
        	 providerLocation = NdLocationFactory.createLocation(new String[]{
                                                       ideName}, true);
        	 template = createBuiltinTemplate(ideName, displayName,   
                          className, guid, providerLocation);
	     break;
	case 22:
        	 ideName = "srlentities-provider";
             guid = "srlentities";
        	 displayName = NdStrings.getString("BuiltinSrlEntitiesDisplayName");
        	 className = "com.quarilix.template.engine.provider.NdSrlEntitiesProvider";
        	 providerLocation = NdLocationFactory.createLocation(new String[]{
                                                       ideName}, true);
        	 template = createBuiltinTemplate(ideName, displayName,   
                          className, guid, providerLocation);
	     break;
	case 23:
        	 ideName = "srlentitytype-provider";
             guid = "srlentitytype";
        	 displayName = NdStrings.getString("BuiltinSrlEntityTypeDisplayName");
        	 className = "com.quarilix.template.engine.provider.NdSrlEntityTypeProvider";
        	 providerLocation = NdLocationFactory.createLocation(new String[]{
                                                       ideName}, true);
        	 template = createBuiltinTemplate(ideName, displayName,   
                          className, guid, providerLocation);
	     break;
	case 29:
        	 ideName = "typeoperators-provider";
             guid = "typeoperators";
        	 displayName = NdStrings.getString("BuiltinTypeOperatorsDisplayName");
        	 className = "com.quarilix.template.engine.provider.NdTypeOperatorsProvider";
        	 providerLocation = NdLocationFactory.createLocation(new String[]{
                                                       ideName}, true);
        	 template = createBuiltinTemplate(ideName, displayName,   
                          className, guid, providerLocation);
	     break;
	case 30:
        	 ideName = "typevalues-provider";
             guid = "typevalues";
        	 displayName = NdStrings.getString("BuiltinTypeValuesDisplayName");
        	 className = "com.quarilix.template.engine.provider.NdTypeValuesProvider";
        	 providerLocation = NdLocationFactory.createLocation(new String[]{
                                                       ideName}, true);
        	 template = createBuiltinTemplate(ideName, displayName,   
                          className, guid, providerLocation);
	     break;
	case 32:
        	 ideName = "namedobjectproperties-provider";
             guid = "namedobjectproperties";
        	 displayName = NdStrings.getString("BuiltinNamedObjectPropertiesDisplayName");
        	 className = "com.quarilix.template.engine.provider.NdNamedObjectPropertiesProvider";
        	 providerLocation = NdLocationFactory.createLocation(new String[]{
                                                       ideName}, true);
        	 template = createBuiltinTemplate(ideName, displayName,   
                          className, guid, providerLocation);
	     break;
	case 33:
        	 ideName = "namedobjectpropertiesvalue-provider";
             guid = "namedobjectpropertiesvalue";
        	 displayName = NdStrings.getString("BuiltinNamedObjectPropertiesValueDisplayName");
        	 className = "com.quarilix.template.engine.provider.NdNamedObjectPropertyValueProvider";
        	 providerLocation = NdLocationFactory.createLocation(new String[]{
                                                       ideName}, true);
        	 template = createBuiltinTemplate(ideName, displayName,   
                          className, guid, providerLocation);
	     break;
	default:
	     break;
	} // end switch

        // The put runs after the switch whatever the code, so callers pass only the listed codes.
        builtinTemplates.put(providerLocation, template);
    }

    /**
     * Acquires a built-in function or provider.
     * @return A reference to the template requested
     */

    public NdValuedTemplate getBuiltinTemplate(int providerKey) {
        // Maps a code to its location name; 38 and unknown codes throw before the lock is taken.
        // The lookup key has no version name and matches entries stored under keys that match any
        // version. The cached template may therefore be one placed by set5xSrlProviders or
        // set6xSrlProviders rather than by createBuiltinTemplate.
        String ideName = null;
        NdLocation locker = null;
	switch (providerKey) {
		case 0:
            ideName = "boolean-provider";
	    break;
		case 1:
            ideName = "date-provider";
	    break;
		case 2:
            ideName = "integer-provider";
	    break;
		case 3:
            ideName = "money-provider";
	    break;
		case 4:
            ideName = "real-provider";
	    break;
		case 5:
            ideName = "string-provider";
	    break;
		case 6:
            ideName = "time-provider";
	    break;
		case 7:
            ideName = "localizedtime-provider";
	    break;
		case 8:
            ideName = "timestamp-provider";
	    break;
		case 9:
            ideName = "localizedtimestamp-provider";
	    break;
		case 10:
            ideName = "duration-provider";
	    break;
		case 11:
            ideName = "classproperties-provider";
	    break;
		case 12:
            ideName = "classpropertytype-provider";
	    break;
		case 13:
            ideName = "classes-provider";
	    break;
		case 14:
            ideName = "enumerationitems-provider";
	    break;
		case 15:
            ideName = "enumerations-provider";
	    break;
		case 16:
            ideName = "functions-provider";
	    break;
		case 17:
            ideName = "namedobjecttype-provider";
	    break;
		case 18:
            ideName = "namedobjects-provider";
	    break;
		case 19:
            ideName = "patterntype-provider";
	    break;
		case 20:
            ideName = "patterns-provider";
	    break;
		case 21:
            ideName = "rulesets-provider";
	    break;
		case 22:
            ideName = "srlentities-provider";
	    break;
		case 23:
            ideName = "srlentitytype-provider";
	    break;
		case 24:
            ideName = "variabletype-provider";
	    break;
		case 25:
            ideName = "variables-provider";
	    break;
		case 26:
            ideName = "booleanoperators-provider";
	    break;
		case 27:
            ideName = "numericoperators-provider";
	    break;
		case 28:
            ideName = "stringoperators-provider";
	    break;
		case 29:
            ideName = "typeoperators-provider";
	    break;
		case 30:
            ideName = "typevalues-provider";
	    break;
		case 31:
            ideName = "and-or-provider";
	    break;
		case 32:
            ideName = "namedobjectproperties-provider";
	    break;
		case 33:
            ideName = "namedobjectpropertiesvalue-provider";
	    break;
		case 34:
            ideName = "systemproperty-provider";
	    break;
		case 35:
            ideName = "localizedstring-provider";
	    break;
		case 36:
            ideName = "localizedstringlist-provider";
	    break;
		case 37:
            ideName = "srlcode-provider";
	    break;
		case 39:
            ideName = "alphanumeric-provider";
	    break;
		case 40:
            ideName = "srlname-provider";
	    break;
		case 41:
            ideName = "generic-password-provider";
	    break;
        default:
		    throw new NdTemplateRuntimeException(
				NdStrings.getString("InvalidTemplateCode"));
        } // end switch

        // Built as an absolute location from the single name, the same form used when the
        // built-ins were registered.
        locker = NdLocationFactory.createLocation(new String[]{
                                               ideName}, true);
        LocationKey key = new LocationKey(locker);
        acquireLock();
        try {
             NdWeakReference reference =
                      (NdWeakReference) templatesByLocation.get(key);
             NdValuedTemplate template =
                               reference != null?
                      (NdValuedTemplate) reference.getReferent(): null;
             // A miss or a cleared weak referent falls back to createBuiltinTemplate under the same
             // lock.
             if (template == null) {
                template = createBuiltinTemplate(
                          providerKey);
             } // end if
             return template;
        } finally {
             releaseLock();
        } // end finally
    }

    /**
     * Loads a template.  If the manager is unable to resolve an
     * internal object location, it throws a NdTemplateNotFoundException.
     *
     * @param location The location of the template.
     * @param useCache Use previously-loaded versions of templates if
     * the templates are still available.  If this parameter is false,
     * this method always reloads templates from the repository.
     * @param loadingContext The loading context, or null to use one
     * for the workspace.
     * @return The loaded template.
     *
     * @exception NdTemplateException If there is an error loading the
     * template.
     * @exception NdInvalidTemplateException If there is an error loading
     * a sub-template.
     */
    private NdTemplate doLoadTemplate(NdLocation location,
				       boolean useCache,
				       NdWorkspaceItemLoadingContext loadingContext)
        throws NdTemplateException,
	       NdInvalidTemplateException {
    	      
        // Parse the internal path.
        if (location.isInternal()) {
             // A location that is itself internal cannot be loaded. Only an absolute location that
             // carries internal components is accepted, and those components are split off below.
             throw new NdTemplateException(NdStrings.format1(
				"CannotLoadInternal", location));
        } // end if

        // Strip off internal location components.
        NdLocation internalLocation = location.getInternalLocation();
        // The external location is rebuilt from the components alone, so the cache probes and the
        // repository lookup use the containing item's path.
        NdLocation externalLocation = location;
        if (internalLocation != null) {
            externalLocation =  NdLocationFactory.createLocation(location.getComponents(), true);
        } // end if

        // Try finding it without the version key.
        NdTemplate template = null;
        if (useCache) {
             // A key in this mode matches only entries stored under keys that match any version,
             // that is the built-ins, so those are found without asking the workspace for a
             // version.
             LocationKey key = new LocationKey(
					externalLocation, 
					2);
             template = findCachedTemplate(key, internalLocation);
             if (template != null)
                  return template;
        } // end if

        // If no loading context is specified,
        // create one that contains the workspace.
        if (loadingContext == null) {
             // Without a caller context, the loading context is built for the workspace connected
             // at this moment.
             loadingContext = new NdWorkspaceItemLoadingContext(
								    workspace);
        }

        String version;
        try {
             // The workspace chooses the version name for this location. It may be null, and that
             // null is used as the cache key name and the repository lookup key below.
             version = getVersionToLoad(loadingContext, externalLocation);
        } catch (NdRepositoryException exc) {
             throw new NdTemplateException(exc);
        }

        // Try again with the version key.
        if (useCache) {
             // Matches entries stored under the same version name, or entries with no name when
             // the version is null, as well as keys that match any version. Templates saved or
             // added without a version are therefore found only when the version is null.
             LocationKey key = new LocationKey(externalLocation, version);
             template = findCachedTemplate(key, internalLocation);
             if (template != null)
                  return template;
        } // end if

        // The depth count tracks nested loads; pending removals
        // are flushed when the outermost load finishes.
        depth++;

        try {
            // Locate and read the template.
            NdWorkspaceItem item;
            try {
                // A ClassCastException here means the entry at the location is not a workspace
                // item, for example a directory, and it is reported as not being a template.
                item =
                    lookupWorkspaceItem(externalLocation, version,
                        loadingContext.allowsDeleted());
            } catch (java.lang.ClassCastException exc) {
                throw new NdTemplateException(
                         NdStrings.format1(
                              "RepositoryEntryNotTemplate",
                              TemplateLocationNames.describeLocation(
				externalLocation, workspace)));
            } // end catch
                 
            String xml = item.getContent().getData();
            // An item with empty content is rejected before parsing.
            if (xml.length() == 0)
                throw new NdTemplateException(
                         NdStrings.format1("EmptyFileAtLocation", location));

            NdInvalidTemplateException invalidTemplateException = null;
            Vector problemExceptions = null;
            Vector problemNodes = null;

            // A TemplateValidationException still yields a template, and its problems are handed to
            // the validator at the end. An NdInvalidTemplateException is kept and rethrown only
            // after repository data and sub-instantiation checks are applied. Either one may carry
            // a null template.
            try {
                // Create the template.
                template = eventHandler.parseTemplate(xml);
                // Only a clean parse marks the template as loaded from the repository. Templates
                // recovered from parse exceptions do not get this mark.
                template.setLoadedFromRepository(true);
            } catch (TemplateValidationException exc) {
                problemExceptions = exc.getProblemExceptions();
                problemNodes = exc.getProblemNodeList();
                // A validation exception still supplies a template. Its problem lists are handed
                // to the validator at the end, so parse problems and validation problems are
                // reported together.
                template = exc.getTemplate();
            } catch (NdInvalidTemplateException exc) {
                template = exc.getTemplate();
                invalidTemplateException = exc;
            } // end catch exceptions

            // Initialize the template with the repository information.
            if (template != null) {
                // The GUID attribute may be missing, in which case the template's GUID is set to
                // null.
                template.setRepositoryItemGUID(getRepositoryItemGUID(item));
                template.setRepositoryLocation(externalLocation);
                template.setLoadingContext(loadingContext);
				// The storage name is the last path component, so "/a/b/Foo" gives "Foo". It is
				// set only with the 6.x reference factory or for project templates and providers.
				if (getReferenceFactory() instanceof Nd6xReferenceFactory ||
				    template instanceof NdPromTemplate ||
				    template instanceof NdPromProvider) {
				    template.setStorageName(
								externalLocation.getComponent(
								  externalLocation.getComponentLength()-1));
				}

                // Apply the version.
                if (invalidTemplateException == null)
                    // Only apply the version if the template is valid.
                    registerGlobalTemplate(template, version);

                // Link the sub-instantiations and collect any failures.
                Vector errors = new Vector();
                Vector failedInstantiations = new Vector();
                SubInstantiationChecker checker = new SubInstantiationChecker();
                // Links every sub-instantiation in the template tree and collects the failures
                // instead of stopping at the first one.
                checker.check(template, errors, failedInstantiations);
                if (errors.size() > 0) {
                    NdSubInstantiationException exc =
                        new NdSubInstantiationException(
                                template, failedInstantiations, errors);
                    if (invalidTemplateException == null) {
                        // Thrown only for an otherwise valid template. linkInstantiation later
                        // recognises this exception as the cause of the NdTemplateException that
                        // wraps it below.
                        throw exc;
                    } else {
                        invalidTemplateException.setSubInstantiationException(exc);
                    } // end if
                } // end if
            } // end if

            // Throw any detected instantiation exceptions.
            if (invalidTemplateException != null) {
                throw invalidTemplateException;
            } // end IF

            // Remember items that are marked for deletion.
            if (item.isMarkedForDeletion()) {
            	    // The template is still returned, but its cache entry is queued for eviction
            	    // once the outermost load ends, so later loads read the item again.
            	    LocationKey key = new LocationKey(externalLocation, version);
                itemsMarkedForDeletion.addElement(key);
            } // end if
            
            // problemExceptions and problemNodes are null unless parsing raised a
            // TemplateValidationException.
            TemplateValidator validator = new TemplateValidator(template);
            // Throws NdInvalidTemplateException if anything was collected. Otherwise it stores the
            // parameter dependencies on the template.
            validator.validate(problemExceptions, problemNodes);
        } catch (NdRepositoryException exc) {
            // Repository failures and template failures are wrapped with a message naming the
            // location. Exceptions of other types, such as the IllegalStateException for deleted
            // entries, pass through unwrapped.
            throw new NdTemplateException(exc, NdStrings.format1(
			"ErrorWhileLoadingTemplate",
			TemplateLocationNames.describeLocation(externalLocation, workspace)));
        } catch (NdTemplateException exc) {
            throw new NdTemplateException(exc, NdStrings.format1(
			"ErrorWhileLoadingTemplate",
			TemplateLocationNames.describeLocation(externalLocation, workspace)));
        } finally {
             // Runs on every path. Evictions queued by nested loads, such as those started while
             // linking sub-instantiations, wait until the outermost load finishes.
             depth--;
             if (depth == 0)
                flushPendingRemovals();
        } // end finally

        // If an internal location was given, find the
        // sub-template within the loaded template.
        if (internalLocation != null) {
             // After a load, the requested internal part must exist in the new template, or the
             // full location is reported as not found.
             template = template.lookupTemplateByInternalLocation(
						internalLocation);
             if (template == null) {
                throw new NdTemplateNotFoundException(location, this);             
             } // end if
        } // end if

        // Return the template object.
        return template;
    }

    /**
     * Returns null on a miss or when the weak referent has been collected, so the caller loads
     * from the repository. If a cached template lacks the requested internal part, it throws
     * instead of falling back to a reload.
     */
    private NdTemplate findCachedTemplate(LocationKey key, NdLocation internalLocation)
        throws NdTemplateNotFoundException {

        NdWeakReference ref = (NdWeakReference) templatesByLocation.get(key);

        // Check if the weak reference points to a value.
        NdTemplate cachedTemplate = ref != null?
             (NdTemplate) ref.getReferent(): null;

        if (cachedTemplate == null)
             return null;

        if (internalLocation != null) {
            // Get the sub-structure within the template.
            cachedTemplate = cachedTemplate.lookupTemplateByInternalLocation(
							 internalLocation);
            if (cachedTemplate == null) {
                // The reported location is the cached key's location with the internal components
                // appended.
                NdLocation fullPath =
                    key.getLocation().appendInternalComponents(
							internalLocation.getComponents());
                throw new NdTemplateNotFoundException(fullPath, 
						      this);
            } // end if
        } // end if

        return cachedTemplate;
    }
    /**
     * Links the sub-instantiations of a template and collects
     * the errors and the instantiations that failed.
     */
    private class SubInstantiationChecker extends NdDefaultTemplateVisitor {
        /**
         * The template the checker was started on. Its loading context is given to every
         * sub-instantiation found anywhere in the tree.
         */
        private NdTemplate currentTemplate;
        private Vector errors;
        private Vector failedInstantiations;
        /**
         * Collects into the caller's vectors. A checked exception from the traversal becomes a
         * runtime exception, and the fields are cleared in finally so the checker keeps no
         * references once it returns.
         */
        void check(NdTemplate template, Vector errors, 
					Vector failedInstantiations) {
             currentTemplate = template;
             this.errors = errors;
             this.failedInstantiations = failedInstantiations;
             try {
                  template.accept(this);
             } catch (NdTemplateException exc) {
                  throw new NdTemplateRuntimeException(exc);
             } finally {
                  currentTemplate = null;
                  this.errors = null;
                  this.failedInstantiations = null;
             } // end finally
        } // end check
        
        /**
         * Structured templates are handled before their children are visited, and valued templates
         * in visit, so each template in the tree gets its sub-instantiations linked.
         */
        protected void preProcess(NdStructuredTemplate template) {
             checkSubInstantiations(template);
        } // end preProcess

        public void visit(NdValuedTemplate template) {
             checkSubInstantiations(template);
        } // end visit
        
        private void checkSubInstantiations(NdTemplate template) {
             NdInstantiation[] instantiations =
                  template.getSubInstantiations();
             for (int n = 0; n < instantiations.length; n++) {
                  // The manager and loading context are set before linking, so the template load
                  // that linking triggers uses the same version context as the template being
                  // loaded.
                  instantiations[n].setManager(NdTemplateManager.this);
                  instantiations[n].setLoadingContext(
                     currentTemplate.getLoadingContext());
                  try {
                       // Uses no skip map and no relink flag. Each failure is recorded together
                       // with its instantiation, and the loop goes on.
                       linkInstantiation(instantiations[n], null, false);
                  } catch (NdTemplateLinkException exc) {
                       errors.addElement(exc);
                       failedInstantiations.addElement(instantiations[n]);
                  } catch (Exception exc) {
                       errors.addElement(exc);
                       failedInstantiations.addElement(instantiations[n]);
                  } // end catch
             } // end for
        } // end checkSubInstantiations
    } // end SubInstantiationChecker class

    /**
     * Creates a new repository item.
     */
    private NdRepositoryItem createRepositoryItem(NdLocation location,
						  String itemTypeName)
        throws NdRepositoryException {
        // Create the repository item.
        NdRepositoryItem repositoryItem = 
			NdRepositorySupport.createNewRepositoryItem(workspace, location);

        // Set the short description and the item type.
        NdRepositoryEntryAttribute itemType =
             new NdRepositoryEntryAttribute(
                  "innovatorShortDesc", "");
        // The new item gets two attributes: an empty short description and the item type.
        // Templates pass their type info, deployments the deployment type string, and
        // instantiations the instance type string.
        NdRepositoryEntryAttribute itemType2 =
             new NdRepositoryEntryAttribute(
                  "innovatorItemType", itemTypeName);
        NdRepositoryEntryAttribute[] attributes =
             new NdRepositoryEntryAttribute[] {itemType, itemType2};
        // The attributes are set through the item's container directory straight after the item is
        // created, before any content is written.
        repositoryItem.getContainerDirectory().
             setRepositoryEntryAttributes(repositoryItem, attributes);
      
        return repositoryItem;
    }

    /**
     * Looks up a repository item.
     * @return the repository entry
     */
    private NdWorkspaceItem lookupWorkspaceItem(NdLocation location,
						String versionKey,
						boolean allowsDeleted)
        throws NdRepositoryException, NdTemplateNotFoundException {
        // Locate and read the template.
        NdWorkspaceItem item = (NdWorkspaceItem)
              NdRepositorySupport.lookupWorkspaceEntry(workspace, location);
         // For a missing entry with a version requested, a virtual placeholder item is made so
         // that the version manager can still return an older version of a deleted item. If that
         // fails, the entry is reported as not found.
         if (item == null) {
            if (versionKey != null) {
                 // The base-version may, in fact, be deleted.
                 // Allow the version to trump this.
                 NdVirtualWorkspaceItemFactory itemFactory =
                      new NdVirtualWorkspaceItemFactory(workspace);
                 try {
                      item = (NdWorkspaceItem)
                            itemFactory.newItem(
									location, "", new NdRepositoryEntryAttribute[0]);
                 } catch (NdRepositoryException exc) {}
            } // end if
            if (item == null)
               throw new NdTemplateNotFoundException(location, this);
         } // end IF

        // Resolve the requested version.

        if (versionKey != null) {
            // Asking for a version on a workspace without versioning is an error, not a fallback
            // to the current item.
            if (!workspace.isVersioned())
                 throw new NdRepositoryException(
                      NdStrings.getString("VersioningNotSupported"));

            // Ask the version manager for the item at the given version.

            item = (NdWorkspaceItem)
                 workspace.getWorkspaceVersionManager().
                      getItemByVersion(item, versionKey);

	    // If no item is returned, then the repository does not
	    // have a copy of this template, even at the version requested.
	    if (item == null) {
		  throw new NdRepositoryException(
		  NdStrings.format2(
		  "RepositoryEntryVersionNotFound",
		  TemplateLocationNames.describeLocation(location, workspace),
                  versionKey));
	    } // end if
        } // end IF version #
            
        // Check the workspace item.
        if (!allowsDeleted && item.isMarkedForDeletion()) {
            // Items marked for deletion are refused unless the context allows deleted items.
            // IllegalStateException is unchecked, so the template load path passes it on without
            // wrapping.
            if (versionKey == null) {
                 throw new IllegalStateException(
                      NdStrings.format1(
					"RepositoryEntryDeleted",
					 TemplateLocationNames.describeLocation(
							location, workspace)));
            } else {
                 throw new IllegalStateException(NdStrings.format2(
						"RepositoryEntryVersionDeleted",
						TemplateLocationNames.describeLocation(
							location, workspace),
						versionKey));
            } // end if
        } // end IF

        return item;
    }

    /**
     * Get the GUID of a repository entry.
     */
    private static DeterminatorKey getRepositoryItemGUID(
			NdRepositoryEntry entry)
         throws NdRepositoryException {
        // Returns null when the guid attribute is absent or its value is null; otherwise the value
        // is parsed into a key.
        NdRepositoryEntryAttribute [] attributes =
		NdRepositorySupport.getRepositoryEntryAttributes(
			entry, guidAttributeIds);
        DeterminatorKey guid = null;
        if ((attributes.length != 0) &&
	     (attributes[0] != null) &&
	     (attributes[0].getAttbValue() != null)) {
	      guid = DeterminatorKey.fromString(
			      attributes[0].getAttbValue());
        } // end if
        return guid;
    } // end getRepositoryItemGUID

	/**
	* Add the template to the cache and the repository if the template has a repository name.
	*/
	public void saveTemplate( NdTemplate template ) throws NdTemplateException, NdRepositoryException
	{
		acquireLock();
		try
		{
			// Holds the lock for the whole save, so cache updates and repository writes are not
			// interleaved with other manager calls.
			storeTemplate( template );
		}
		finally
		{
			releaseLock();
		}
	}

	private void storeTemplate( NdTemplate template ) throws NdTemplateException, NdRepositoryException
	{
		// The template is attached to this manager before any lookup, so it stays attached even
		// when the save then fails.
		template.setManager( this );
		NdLocation repositoryLocation = template.getRepositoryLocation();

		NdRepositoryItem item;
		try
		{
			// A ClassCastException means a non-item entry occupies the location. A
			// NullPointerException from the lookup is also turned into a repository exception with
			// the location described.
			item = (NdRepositoryItem) NdRepositorySupport.lookupEntry( workspace, repositoryLocation );
		}
		catch ( ClassCastException ex )
		{
			throw new NdRepositoryException( 
			NdStrings.format1("RepositoryEntryNotTemplate",
				TemplateLocationNames.describeLocation(repositoryLocation, workspace)));
		}
		catch ( NullPointerException ex )
		{
			throw new NdRepositoryException( 
			NdStrings.format1("CannotLookupEntry",
				TemplateLocationNames.describeLocation(repositoryLocation, workspace)));
		}

		boolean createdItem = false;
		// createdItem records that this call made the item, so an authorization failure later can
		// remove it again.
		if ( item == null )
		{
			item = createRepositoryItem( repositoryLocation, template.getTemplateTypeInfo() );
			createdItem = true;
		}
		// The template is serialised by the shared template writer, and the template's type info
		// is stored as the content type.
		NdRepositoryItemContent content = new NdRepositoryItemContent( template.getTemplateTypeInfo(), getTemplateWriter().getText( template, true ) );
		try
		{ // this can fail for permission reasons
			item.setContent( content );
			// The GUID is written only for templates that did not come from the repository. Items
			// that did already carry it, and a new template must have a non-null GUID here.
			if ( !template.isLoadedFromRepository() )
			{
				DeterminatorKey guid = template.getRepositoryItemGUID();
				item.getContainerDirectory().setRepositoryEntryAttributes( item, new NdRepositoryEntryAttribute[]{ new NdRepositoryEntryAttribute( "guid", guid.format(DeterminatorKey.STANDARD_FORMAT) ) } );
			}
			// Writes each valued template's assembly binding as "$reference$value", escaping
			// backslash and dollar sign, then drops the leading dollar sign. Two bindings r1 to
			// "a$b" and r2 to "c" give "r1$a\$b$r2$c", which parseAssemblyBindings reads back.
			if ( NdDotNETLib.isDotNETSupportEnabled() )
			{
				final StringBuffer buf = new StringBuffer();
				template.accept( new NdDefaultTemplateVisitor(){
					public void visit( NdValuedTemplate template )
					{
						NdAssemblyReference assemblyInfo = template.getAssemblyInfo();
						if ( assemblyInfo != null )
						{
							buf.append( "$" );
							buf.append( template.getReference() );
							buf.append( "$" );
							String resourcePropertyValue = assemblyInfo.getResourcePropertyValue();
							char[] cs = new char[ resourcePropertyValue.length() ];
							resourcePropertyValue.getChars( 0, cs.length, cs, 0 );
							for ( int i = 0; i < cs.length; i++ )
							{
								if ( cs[ i ] == '\\' || cs[ i ] == '$' )
									buf.append( '\\' );
								buf.append( cs[ i ] );
							}
						}
					}
				} );
				String s = buf.toString();
				if ( s.length() != 0 )
					s = s.substring( "$".length() );
				// Written even when empty, so a template whose bindings were all removed clears
				// the attribute.
				item.getContainerDirectory().setRepositoryEntryAttributes( item, new NdRepositoryEntryAttribute[]{ new NdRepositoryEntryAttribute( "dotNetAssembly", s ) } );
			}
		}
		catch ( NdRepositoryAuthorizationException ex )
		{
			// When the item was created by this call, a permission failure evicts the template and
			// deletes the new item, so no empty item is left behind. An existing item is left in
			// place.
			if ( createdItem )
			{
				removeTemplate( repositoryLocation );
				deleteRepositoryEntry( repositoryLocation );
			}
			throw ex;
		}
		// Cached under a key with no version name, which version-less loads match. The reference
		// entry is dropped, so reference lookups go through the location from now on.
		templatesByLocation.put( new LocationKey( repositoryLocation ), weakReferenceFactory.createReference( template ) );
		templatesByReference.remove( template.getReference() );
		// From now on, later saves skip the GUID write, and removeTemplateInternal evicts the
		// template by location instead of by reference.
		template.setLoadedFromRepository( true );
	}

	public void removeTemplate( NdTemplate template, boolean unregisterReference ) throws NdTemplateException
	{
		acquireLock();
		try
		{
			removeTemplateInternal( template, unregisterReference );
		}
		finally
		{
			releaseLock();
		}
	}

	/**
	* Removes a global <code>NdTemplate</code> from the manager and unlinks its instances.
	* Templates contained in another template are rejected.
	*/
	private void removeTemplateInternal( NdTemplate template, boolean unregisterReference ) throws NdTemplateException
	{
		// Only top-level templates may be removed. A template contained in another one is rejected
		// before anything changes.
		if( template.getContainingTemplate() != null )
			throw new NdTemplateException( NdStrings.format1("TemplateNotGlobal", TemplateLocationNames.describeTemplate(template)) );

		// A repository-loaded template is evicted by location, which also unlinks its
		// sub-instantiations. Any other template is dropped from the reference cache and unlinked
		// here directly.
		if( template.isLoadedFromRepository() )
			removeTemplate( template.getRepositoryLocation() );
		else
		{
			templatesByReference.remove( template.getReference() );
			template.accept( new UnlinkingVisitor() );
		}
		// For a template with a reference, the linked instantiations are saved under that
		// reference, so relinkInstantiations can reattach them to a replacement, and then unlinked
		// from this template.
		if ( template.hasReferenceOrGUID() )
		{
			NdRepositoryItemReference reference = template.getReference();
			// Uses the referenceResolver field directly, so the resolver must already have been
			// created by getReferenceResolver.
			if ( unregisterReference )
				referenceResolver.removeReference( reference, template.getRepositoryLocation() );
			NdWeakReference[] references = template.getLinkedReferences();
			if ( references != null )
				instantiationReferences.put( reference, references );
			NdInstantiationElement[] linkedInstances = template.getLinkedInstances();
			for ( int i = 0; i < linkedInstances.length; i++ )
			{
				NdInstantiation instantiation = linkedInstances[ i ].getInstantiation();
				if ( instantiation != null )
					instantiation.unlink();
			}
		}
	}

	public void removeInstantiationReference( NdInstantiation instantiation )
	{
		acquireLock();
		try
		{
			// Instantiations without a repository item reference are ignored, and the call does
			// nothing for them.
			if ( instantiation.hasRepositoryItemReference() )
				referenceResolver.removeReference( instantiation.getRepositoryItemReference(), instantiation.getRepositoryLocation() );
		}
		finally
		{
			releaseLock();
		}
	}

	/**
	* Removes a <code>NdTemplate</code> from the manager. The next time the template is
	* requested, it will be reloaded from the repository instead of being found in the
	* manager's cache.
	*/
	public void removeTemplate( NdLocation location )
	{
		acquireLock();
		try
		{
			// The key has no version name, so it matches entries stored with no name or under keys
			// that match any version, but not entries stored under a version name.
			removeTemplateEntry( new LocationKey( location ) );
		}
		finally
		{
			releaseLock();
		}
	}

	/**
	* Removes a <code>NdTemplate</code> from the manager. The next time the template is
	* requested, it will be reloaded from the repository instead of being found in the
	* manager's cache.
	*/
	private void removeTemplateEntry( LocationKey key )
	{
		// Listeners are told only when the weak referent is still alive. The template's
		// sub-instantiations are then unlinked, and errors from unlinking are ignored.
		NdWeakReference ref = (NdWeakReference) templatesByLocation.remove( key );
		NdTemplate template = ( ref != null ? (NdTemplate) ref.get() : null );
		if ( template != null )
		{
			if ( listeners.size() != 0 )
			{
				// The event names the evicted template, unlike the event sent by unloadTemplates.
				// The listeners vector is enumerated directly here rather than copied.
				TemplateUnloadedEvent event = new TemplateUnloadedEvent( this, template );
				Enumeration enumeration = listeners.elements();
				while ( enumeration.hasMoreElements() )
				{
					( (TemplateUnloadedListener) enumeration.nextElement() ).templateUnloaded( event );
				}
			}
			try
			{
				template.accept( new UnlinkingVisitor() );
			}
			catch ( NdTemplateException ex )
			{
			}
		}
	}

	/**
	 * Detaches every sub-instantiation in a template tree from the template it is linked to, so
	 * removed templates stop tracking those instantiations.
	 */
	private static class UnlinkingVisitor extends NdDefaultTemplateVisitor
	{
		protected void preProcess( NdStructuredTemplate template )
		{
			unlinkSubInstantiations( template );
		}

		public void visit( NdValuedTemplate template )
		{
			unlinkSubInstantiations( template );
		}

		private void unlinkSubInstantiations( NdTemplate template )
		{
			NdInstantiation[] subInstantiations = template.getSubInstantiations();
			for ( int i = 0; i < subInstantiations.length; i++ )
			{
				NdInstantiation instantiation = subInstantiations[ i ];
				// Instantiations that are already unlinked are skipped, and a failure to detach
				// one is ignored so the rest are still processed.
				if ( !instantiation.isUnlinked() )
				{
					try
					{
						instantiation.getTemplate().removeLinkedInstantiation( instantiation );
					}
					catch ( NdTemplateException ex )
					{
					}
				}
			}
		}
	}

	/**
	* Removes a <code>NdTemplate</code> from the manager. The next time the template is
	* requested, it will be reloaded from the repository instead of being found in the
	* manager's cache.
	*/
	private void removeTemplateEntries( Vector keys )
	{
		// Evicts each queued key with the same listener notification and unlinking as a single
		// removal.
		if ( keys.size() != 0 )
		{
			Enumeration enumeration = keys.elements();
			while ( enumeration.hasMoreElements() )
			{
				removeTemplateEntry( (LocationKey) enumeration.nextElement() );
			}
		}
	}

	private void flushPendingRemovals()
	{
		// Evicts first and then replaces the vector, so keys queued while the evictions run are
		// dropped rather than kept for the next flush.
		removeTemplateEntries( itemsMarkedForDeletion );
		itemsMarkedForDeletion = new Vector();
	}

	/**
	* Adds a <code>NdTemplate</code> to the manager for later retrieval.
	*
	* @param template the template
	* @throws NdTemplateException if the location of the template is not set
	*/
	public void addTemplate( NdTemplate template ) throws NdTemplateException
	{
		acquireLock();
		try
		{
			addTemplateInternal( template );
		}
		finally
		{
			releaseLock();
		}
	}

	private void addTemplateInternal( NdTemplate template ) throws NdTemplateException
	{
		// The manager is attached before any check, so a template rejected below is still attached
		// to this manager.
		template.setManager( this );

		// Repository templates need a location. If their reference already resolves somewhere, the
		// references are migrated and their linked instances cleared; otherwise the reference is
		// registered at this location.
		if ( template.isLoadedFromRepository() )
		{
			NdLocation repositoryLocation = template.getRepositoryLocation();
			if ( repositoryLocation == null )
				throw new NdTemplateException( NdStrings.getString("CannotAddUnnamedTemplateToTemplate") );
			if ( template.hasReferenceOrGUID() )
			{
				NdRepositoryItemReference reference = template.getReference();
				NdLocation location = resolveReference( reference );
				if ( location != null )
				{
					new ReferenceMigrator( this, true ).migrate( new NdTemplate[]{ template }, null );
					template.clearLinkedInstances();
				}
				else
				{
					try
					{
						referenceResolver.addReference( reference, repositoryLocation );
					}
					catch ( NdRepositoryException ex )
					{
						throw new NdTemplateException( ex );
					}
				}
			}
			// Cached by location under a key with no version name, matching how storeTemplate
			// caches saved templates.
			templatesByLocation.put( new LocationKey( repositoryLocation ), weakReferenceFactory.createReference( template ) );
		}
		else if ( template.isInline() )
		{
			// Inline templates with a reference are stored under the global form of that
			// reference. An internal reference that was explicitly requested cannot be rewritten
			// and is rejected.
			if ( template.hasReferenceOrGUID() )
			{
				NdRepositoryItemReference reference = template.getReference( false );
				if ( reference.getInternalLocation() != null )
				{
					if ( template.isReferenceRequested() )
						throw new NdTemplateException( NdStrings.format1("CannotRemoveInternalLocation", TemplateLocationNames.describeTemplate(template)) );

					// replace the internal reference with its global one
					reference = reference.getGlobalItemReference();
					template.setReferenceFromOwner( reference );
				}
				// If the reference is already resolvable or already cached for another template,
				// the references are migrated before this template is cached under the same
				// reference.
				if ( resolveReference( reference ) != null || templatesByReference.get( reference ) != null )
				{
					new ReferenceMigrator( this, true ).migrate( new NdTemplate[]{ template }, null );
					template.clearLinkedInstances();
				}
			}
			cacheTemplate( template.getReference(), template );
		}
		else
		{
			// Templates that are neither repository-loaded nor inline become inline and are cached
			// by reference.
			template.setInline( true );
			cacheTemplate( template.getReference(), template );
		}
		// Orphaned instantiations saved earlier under this reference are reattached to the newly
		// added template.
		if ( template.hasReferenceOrGUID() )
			relinkInstantiations( template );
	}

	/**
	 * Entries whose element has been collected or is not an instantiation are skipped. A runtime
	 * failure is thrown as a template exception when there is no project; with a project it is
	 * reported, and the loop goes on with the next entry.
	 */
	private void relinkInstantiations( NdTemplate template ) throws NdTemplateException
	{
		NdWeakReference[] references = (NdWeakReference[]) instantiationReferences.get( template.getReference() );
		if ( references != null )
		{
			// relink orphan instantiations for this reference
			for ( int i = 0; i < references.length; i++ )
			{
				NdInstantiationElement element = (NdInstantiationElement) references[ i ].get();
				if ( element != null )
				{
					if ( element instanceof NdInstantiation )
					{
						try
						{
							NdInstantiation instantiation = (NdInstantiation) element;
							// Unlinked first so relinkIfNeeded starts from no template and can
							// attach the instantiation to the template registered now.
							instantiation.unlink();
							instantiation.relinkIfNeeded();
						}
						catch ( RuntimeException ex )
						{
							if ( project == null )
								throw new NdTemplateException( ex );
							else
								NdPromProjectUtil.fireMiscellaneousExceptionEvent( project, ex );
						}
					}
				}
			}
		}
	}

	/**
	* Registers the reference of an instantiation at the given location.
	*
	* @param instantiation the instantiation
	* @param location the location to register
	* @throws NdTemplateException if the reference cannot be registered
	*/
	public void addInstantiation( NdInstantiation instantiation, NdLocation location ) throws NdTemplateException
	{
		acquireLock();
		try
		{
			NdRepositoryItemReference reference = instantiation.getRepositoryItemReference();
			NdLocation existingLocation = resolveReference( reference );
			// If the reference is already bound to a location, the instantiation's reference is
			// cleared and fetched again, and that value is registered instead, so the existing
			// binding stays untouched.
			if ( existingLocation != null )
			{
				instantiation.clearRepositoryItemReference();
				reference = instantiation.getRepositoryItemReference();
			}
			try
			{
				// Uses the referenceResolver field directly, so the resolver must already exist.
				referenceResolver.addReference( reference, location );
			}
			catch ( NdRepositoryException ex )
			{
				throw new NdTemplateException( ex );
			}
		}
		finally
		{
			releaseLock();
		}
	}

	/**
	* Adds a built-in <code>NdTemplate</code> to the manager.
	*
	* @param template the template
	* @param location the name of the built-in template
	*/
	public void addBuiltInTemplate( NdTemplate template, NdLocation location ) throws NdTemplateException
	{
		acquireLock();
		try
		{
			template.setRepositoryLocation( location );
			// Cached under a key that matches any version. The array is copied and grown by one,
			// so arrays handed out earlier do not change.
			templatesByLocation.put( new LocationKey( location, 1 ), weakReferenceFactory.createReference( template ) );
			NdTemplate[] templates = new NdTemplate[ builtInTemplates.length + 1 ];
			System.arraycopy( builtInTemplates, 0, templates, 0, builtInTemplates.length );
			templates[ builtInTemplates.length ] = template;
			builtInTemplates = templates;
		}
		finally
		{
			releaseLock();
		}
	}
	
	/**
	* Registers a repository item reference
	*/
	void registerReference( NdRepositoryItemReference reference, NdLocation location ) throws NdTemplateException
	{
		acquireLock();
		try
		{ // without a workspace, the reference is kept until one is available
			// Without a workspace the reference is queued in pendingReferences. reindexReferences
			// registers it on the next connect.
			if ( workspace == null )
			{
				pendingReferences.put( reference, location );
			}
			else
			{
				try
				{
					getReferenceResolver().addReference( reference, location );
				}
				catch ( NdRepositoryException ex )
				{
					throw new NdTemplateException( ex );
				}
			}
		}
		finally
		{
			releaseLock();
		}
	}
	
	/**
	 * Compares by identity and removes only the first entry found that refers to this template.
	 */
	void forgetTemplate( NdTemplate template )
	{
		acquireLock();
		try
		{
			Enumeration enumeration = templatesByLocation.keys();
			while ( enumeration.hasMoreElements() )
			{
				Object key = enumeration.nextElement();
				NdWeakReference ref = (NdWeakReference) templatesByLocation.get( key );
				if ( ref != null && ref.get() == template )
				{
					templatesByLocation.remove( key );
					break;
				}
			}
		}
		finally
		{
			releaseLock();
		}
	}
	
	/**
	* Loads a deployment from the specified repository item.
	*/
	public NdDeployment loadDeployment( String repositoryPath ) throws NdTemplateException
	{
		// Holds the lock while reading and parsing the deployment item.
		acquireLock();
		try
		{
			return loadDeploymentByName( repositoryPath );
		}
		finally
		{
			releaseLock();
		}
	}
	
	private NdDeployment loadDeploymentByName( String repositoryPath ) throws NdTemplateException
	{
		NdWorkspaceItem item;
		try
		{
			// Looks the path up directly, with no version selection, unlike loading by location.
			item = (NdWorkspaceItem) NdRepositorySupport.lookupWorkspaceEntry( workspace, repositoryPath );
		}
		catch ( ClassCastException ex )
		{
			throw new NdTemplateException( NdStrings.format1("RepositoryEntryNotDeployment", TemplateLocationNames.describePath(repositoryPath, workspace) ) );
		}
		catch ( NdRepositoryException ex )
		{
			throw new NdTemplateException( ex );
		}
		// A missing item gives a not-found exception, and an item marked for deletion gives an
		// IllegalStateException.
		if ( item == null )
			throw new NdTemplateNotFoundException( repositoryPath, this );
		else if ( item.isMarkedForDeletion() )
			throw new IllegalStateException( NdStrings.format1("RepositoryEntryDeleted", TemplateLocationNames.describePath(repositoryPath, workspace)) );
		return createDeployment( item );
	}
	
	/**
	* Loads a deployment at the specified location.
	*/
	public NdDeployment loadDeployment( NdLocation location ) throws NdTemplateException
	{
		// A null context makes loadDeploymentAtLocation build one for the current workspace.
		return loadDeployment( location, null );
	}

	/**
	* Loads a deployment at the specified location.
	*/
	public NdDeployment loadDeployment( NdLocation location, NdWorkspaceItemLoadingContext context ) throws NdTemplateException
	{
		acquireLock();
		try
		{
			return loadDeploymentAtLocation( location, context );
		}
		finally
		{
			releaseLock();
		}
	}
	
	private NdDeployment loadDeploymentAtLocation( NdLocation location, NdWorkspaceItemLoadingContext context ) throws NdTemplateException
	{
		if ( context == null )
			context = new NdWorkspaceItemLoadingContext( workspace );
		NdWorkspaceItem item;
		try
		{
			// Uses the same versioned lookup as templates, so the context decides both the version
			// and whether deleted items are allowed.
			item = lookupWorkspaceItem( location, getVersionToLoad( context, location ), context.allowsDeleted() );
		}
		catch ( ClassCastException ex )
		{
			// When the entry is not a workspace item, the location is translated only to build the
			// error message. A failure of that translation is reported instead.
			try
			{
				NdRepositoryEntryLocationManager repositoryEntryLocationManager = this.workspace.getRepositoryEntryLocationManager();
				throw new NdTemplateException( NdStrings.format1("RepositoryEntryNotDeployment", repositoryEntryLocationManager.translateLocation( location ) ) );
			}
			catch ( NdRepositoryException repositoryEntryLocationException )
			{
				throw new NdTemplateException( repositoryEntryLocationException );
			}
		}
		catch ( NdRepositoryException ex )
		{
			throw new NdTemplateException( ex );
		}
		return createDeployment( item );
	}
	
	/**
	 * Parses the content with the shared deployment reader and marks the deployment initialized,
	 * so a later save does not rewrite its GUID attribute. The identifier comes from the guid
	 * attribute and may be null.
	 */
	private NdDeployment createDeployment( NdRepositoryItem item ) throws NdTemplateException
	{
		try
		{
			String data = item.getContent().getData();
			NdDeployment deployment = getDeploymentReader().parseString( data, workspace );
			deployment.markInitialized();
			deployment.setIdentifier( getRepositoryItemGUID( item ) );
			deployment.setManager( this );
			return deployment;
		}
		catch ( NdRepositoryException ex )
		{
			throw new NdTemplateException( ex );
		}
	}
	
	/**
	* Save the specified deployment in the specified repository item
	* @param deployment the deployment
	* @param directory the directory holding the item
	* @param repositoryItem the repository item
	*/
	public void saveDeployment( NdDeployment deployment, NdRepositoryDirectory directory, NdRepositoryItem repositoryItem ) throws NdRepositoryException
	{
		// Checks the item's type attribute before writing. The directory argument is used only in
		// the error message.
		String itemType = NdRepositorySupport.getRepositoryEntryAttributes( repositoryItem, new String[]{ "innovatorItemType" } )[ 0 ].getAttbValue();
		if ( !itemType.equals( "Innovator deployment" ) )
		{
			String name = deployment.getName();
			// A deployment without a name is reported with an empty name.
			if ( name == null )
				name = "";
			throw new NdRepositoryException( NdStrings.format3("SaveRepositoryItemNotDeployment", name, repositoryItem.getName(), directory.getName() ) );
		}
		writeDeploymentItem( deployment, repositoryItem );
	}
	
	/**
	* Save the specified deployment at the specified location
	* @param deployment the deployment
	* @param location the location
	*/
	public void saveDeployment( NdDeployment deployment, NdLocation location ) throws NdRepositoryException
	{
		acquireLock();
		try
		{
			saveDeploymentAtLocation( deployment, location );
		}
		finally
		{
			releaseLock();
		}
	}
	
	private void saveDeploymentAtLocation( NdDeployment deployment, NdLocation location ) throws NdRepositoryException
	{
		// The location manager is fetched up front only to translate the location for error
		// messages.
		NdRepositoryEntryLocationManager repositoryEntryLocationManager = this.workspace.getRepositoryEntryLocationManager();
		NdRepositoryItem item;
		try
		{
			item = (NdRepositoryItem) NdRepositorySupport.lookupEntry( this.workspace, location );
		}
		catch ( ClassCastException ex )
		{
			throw new NdRepositoryException( NdStrings.format1("RepositoryEntryNotDeployment", repositoryEntryLocationManager.translateLocation( location ) ) );
		}
		if ( item == null )
		{
			try
			{
				// A missing item is created with the deployment item type before the content is
				// written.
				item = createRepositoryItem( location, "Innovator deployment" );
			}
			catch ( ClassCastException ex )
			{
				throw new NdRepositoryException( NdStrings.format1("UnableToCreateEntry", repositoryEntryLocationManager.translateLocation( location ) ) );
			}
		}
		writeDeploymentItem( deployment, item );
	}
	
	/**
	* Save the specified deployment at the specified physical location
	* @param deployment the deployment
	* @param physicalLocation the physical location
	*/
	public void saveDeployment( NdDeployment deployment, String physicalLocation ) throws NdRepositoryException
	{
		acquireLock();
		try
		{
			// The physical location is translated first, and the call then goes through the public
			// overload. The lock is reentrant, so taking it again there works.
			saveDeployment( deployment, this.workspace.getRepositoryEntryLocationManager().translatePhysicalLocation( physicalLocation ) );
		}
		finally
		{
			releaseLock();
		}
	}
	
	private void writeDeploymentItem( NdDeployment deployment, NdRepositoryItem item ) throws NdRepositoryException
	{
		// The content is replaced by the serialised deployment on every save.
		item.setContent( new NdRepositoryItemContent( getDeploymentWriter().serializeToString( deployment ) ) );
		// Only deployments not loaded from the repository get their identifier written as the guid
		// attribute.
		if ( !deployment.isInitialized() )
		{
			DeterminatorKey guid = deployment.getIdentifier();
			item.getContainerDirectory().setRepositoryEntryAttributes( item, new NdRepositoryEntryAttribute[]{ new NdRepositoryEntryAttribute( "guid", guid.format(DeterminatorKey.STANDARD_FORMAT) ) } );
		}
	}
	
	/**
	* Loads an instantiation from the specified repository item.
	*/
	public NdInstantiation loadInstantiation( String repositoryPath ) throws NdTemplateException, NdInvalidTemplateException, NdTemplateLinkException
	{
		acquireLock();
		try
		{
			return loadInstantiationByName( repositoryPath );
		}
		finally
		{
			releaseLock();
		}
	}
	
	private NdInstantiation loadInstantiationByName( String repositoryPath ) throws NdTemplateException, NdInvalidTemplateException, NdTemplateLinkException
	{
		NdWorkspaceItem item;
		try
		{
			// Uses lookupEntry and casts to a workspace item. Any non-workspace-item entry is
			// reported as not being an instantiation.
			item = (NdWorkspaceItem) NdRepositorySupport.lookupEntry( workspace, repositoryPath );
		}
		catch ( ClassCastException ex )
		{
			throw new NdTemplateException( NdStrings.format1("RepositoryEntryNotInstantiation", TemplateLocationNames.describePath(repositoryPath, workspace) ) );
		}
		catch ( NdRepositoryException ex )
		{
			throw new NdTemplateException( ex );
		}
		if ( item == null )
			throw new NdTemplateNotFoundException( repositoryPath, this );
		else if ( item.isMarkedForDeletion() )
			throw new IllegalStateException( NdStrings.format1("RepositoryEntryDeleted", TemplateLocationNames.describePath(repositoryPath, workspace)) );
		// A null context makes buildInstantiation use one for the current workspace.
		return buildInstantiation( item, null );
	}

	public NdInstantiation loadInstantiation(NdLocation iLocation)
		throws NdTemplateException, NdTemplateLinkException, NdInvalidTemplateException {
			// A null context means the current workspace chooses the version.
			return loadInstantiation(iLocation, null);
	}

	public NdInstantiation loadInstantiation(NdLocation iLocation, NdWorkspaceItemLoadingContext iLoadingContext)
		throws NdTemplateException, NdTemplateLinkException, NdInvalidTemplateException {
			acquireLock();
			try {
				return loadInstantiationAt(iLocation, iLoadingContext);
			}
			finally {
				releaseLock();
			}
	}

	// Private method used by the other loadInstantiation methods.
	private NdInstantiation loadInstantiationAt(final NdLocation iLocation, NdWorkspaceItemLoadingContext iLoadingContext)
		throws NdTemplateException, NdTemplateLinkException, NdInvalidTemplateException {

		// If a loading context wasn't provided, create one.

		if (iLoadingContext == null)
			iLoadingContext = new NdWorkspaceItemLoadingContext(workspace);

		// Translate location into the repository item whose content is
		// the desired instantiation.

		NdWorkspaceItem item;

		try {
			// The same versioned lookup as templates and deployments, so the context controls the
			// version and whether deleted items are allowed.
			item = lookupWorkspaceItem(iLocation, getVersionToLoad(iLoadingContext, iLocation), iLoadingContext.allowsDeleted());
		}
		catch (ClassCastException instantiationException) {
            // The repository entry at the location is not an instantiation.
			try {
				NdRepositoryEntryLocationManager locationManager = workspace.getRepositoryEntryLocationManager();
				throw new NdTemplateException(NdStrings.format1("RepositoryEntryNotInstantiation", locationManager.translateLocation(iLocation)));
			}
			catch (NdRepositoryException repositoryException) {
                // We could not translate the location for whatever reason.
				throw new NdTemplateException(repositoryException);
			}
		}
		catch (NdRepositoryException repositoryException) {
            // If we had a problem (either we couldn't find an entry at
            // the location or we couldn't read it) throw an exception.
			throw new NdTemplateException(repositoryException);
		}

		return buildInstantiation(item, iLoadingContext);
	}


	/**
	 *  Load an instantiation from a repository item.
     *  @param  item    Represents an item that contains
     *      instantiation data.
	 *  @return The loaded instantiation.
	 *  @throws			NdTemplateException If repository
	 *      item is no an Innovator instance.
	 */
	public NdInstantiation loadInstantiation(NdWorkspaceItem item)
		throws NdTemplateException, NdTemplateLinkException, NdInvalidTemplateException {
			acquireLock();
			try {
				return loadInstantiationFromItem(item);
			}
			finally {
				releaseLock();
			}
	}


	private NdInstantiation loadInstantiationFromItem(NdWorkspaceItem item)
		throws NdTemplateException, NdTemplateLinkException, NdInvalidTemplateException {
			// Ensure that the repository item is an Innovator instantiation,

			NdRepositoryEntryAttribute attributes[];
			try {
				// Only the item type attribute is read, and the item must carry it with the
				// instance type value.
				attributes = NdRepositorySupport.getRepositoryEntryAttributes(item,
									new String[] {"innovatorItemType"});
			}
			catch (NdRepositoryException repositoryException) {
				throw new NdTemplateException(repositoryException);
				}
			if (!"Innovator instance".equals(attributes[0].getAttbValue())) {
				String itemName = "";
				try {
					// The name is read only for the error message. If reading it fails, that
					// failure is reported with an empty name.
					itemName = item.getName();
				}
				catch (NdRepositoryException ex) {
					throw new NdTemplateException(ex, NdStrings.format1("LoadRepositoryItemNotInnovatorInstance", itemName));
				}
				throw new NdTemplateException(NdStrings.format1("LoadRepositoryItemNotInnovatorInstance", itemName));
			}
			
			return buildInstantiation(item, null);

		}


		/**
		 * Parses the item, attaches GUID, location, manager and context, then links the
		 * instantiation and its sub-instantiations, collecting every failure. On a parse error the
		 * partial instantiation is kept, and its problem nodes go into a map that TemplateLinker
		 * skips while linking.
		 */
		private NdInstantiation buildInstantiation(NdWorkspaceItem item, NdWorkspaceItemLoadingContext iLoadingContext)
			throws NdTemplateException, NdTemplateLinkException {

				// If a loading context wasn't provided, create one.

				if (iLoadingContext == null)
					iLoadingContext = new NdWorkspaceItemLoadingContext(workspace);

				// Read the instantiation data from the repository item.

				String data;
				DeterminatorKey GUID;
				try {
					data = item.getContent().getData();
					GUID = getRepositoryItemGUID(item);
				}
				catch (NdRepositoryException repositoryException) {
                    // If we couldn't read the content of the repository item,
                    // throw an exception.
					throw new NdTemplateException(repositoryException);
				}

				NdInvalidInstantiationException ex = null;
				NdHashMap pendingPartialDeletions = null;  // problem node -> Boolean.TRUE

				NdInstantiation instantiation;
				try {
					// On a parse error the exception still carries the partial instantiation,
					// which is linked below so callers can inspect it.
					instantiation = instantiationParser.parse(data);
				}
				catch (NdInvalidInstantiationException exception) {
					instantiation = (NdInstantiation) exception.getElement();
					ex = exception;
					NdInstantiationElement[] problemNodes = ex.getProblemNodes();
					// Problem nodes are put in as keys with TRUE values. TemplateLinker uses this
					// map as its skip set.
					pendingPartialDeletions = new NdHashMap();
					for (int i = 0; i < problemNodes.length; i++) {
						pendingPartialDeletions.put(problemNodes[i], Boolean.TRUE);
					}
				}

				instantiation.fixReference();
				// The GUID read from the item's guid attribute is set on the instantiation, and it
				// may be null.
				instantiation.setRepositoryItemGUID(GUID, true);
				instantiation.setManager(this);
				instantiation.setLoadingContext(iLoadingContext);

				// Set the location in the repository from which the
				// Instantiation was loaded.
				try {
					instantiation.setRepositoryLocation(item.getLocation());
				}
				catch (NdRepositoryException repositoryException2) {
					throw new NdTemplateException(repositoryException2);
				}

				// Sub-instantiations are given the manager and context before linking, so their
				// template loads use the same version context.
				NdInstantiation subInstantiations [] = instantiation.getSubInstantiations();
				int subInstantiationCount = subInstantiations.length;
				for (int i = 0; i < subInstantiationCount; i++) {
					NdInstantiation subInstantiation = subInstantiations[i];
					subInstantiation.setManager(this);
					subInstantiation.setLoadingContext(iLoadingContext);
				}

				//
				// Now we link this instantiation to its template and sub-instantiation templates.
				//

				NdTemplateLinkException linkException = null;
				NdSubInstantiationException subInstantiationException = null;

				NdTemplate template = null;
				// Nested template loads started by linking increase the depth, and deferred
				// evictions wait until the outermost load or build finishes.
				depth++;
				try {

					// Link the instantiation.

					try {
						// On success the instantiation's template is read back, so the finally
						// block sets it again whatever happens.
						linkInstantiation(instantiation, pendingPartialDeletions, false);
						template = instantiation.getTemplate();
					}
					catch (NdTemplateLinkException templateLE) {
						template = templateLE.getTemplate();
						linkException = templateLE;
					}
					catch (NdInvalidTemplateException ITE) {

						// The template that we found was invalid, create an exception and keep it around for later.

						template = ITE.getTemplate();
						// An invalid template is turned into a link failure for this
						// instantiation, and the invalid template is kept so it can still be
						// attached.
						Vector exceptions = new Vector();
						Vector problemElements = new Vector();
						exceptions.addElement(ITE);
						problemElements.addElement(instantiation);
						linkException = new NdTemplateLinkException(instantiation, template, problemElements, exceptions);

					}


					// Link the sub-instantiations.

					Vector problemSubInstantiations = new Vector();
					Vector exceptions = new Vector();
					for (int i = 0; i < subInstantiations.length; i++) {
						NdInstantiation subInstantiation = subInstantiations[i];
						try {
							// Each sub-instantiation is linked even if the main link failed, so
							// all problems are collected in one pass.
							linkInstantiation(subInstantiation, pendingPartialDeletions, false);
						}
						catch (NdTemplateLinkException templateLinkEx) {
                            // There was a template problem with this
                            // sub-instantiation.
							exceptions.addElement(templateLinkEx);
							problemSubInstantiations.addElement(subInstantiations[i]);
						}
						catch (Exception e) {
							exceptions.addElement(e);
							problemSubInstantiations.addElement(subInstantiations[i]);
						}
					}

					// The sub-instantiation failures are attached to whichever parse or link
					// exception exists, so the single exception thrown carries all of them.
					if (exceptions.size() > 0)
						subInstantiationException = new NdSubInstantiationException(instantiation, problemSubInstantiations, exceptions);

					// Attach the sub-instantiation problems to the other exceptions.

					if (ex != null)
						ex.setSubInstantiationException(subInstantiationException);

					if (linkException != null)
						linkException.setSubInstantiationException(subInstantiationException);

					// Throws at most one exception, in the order parse error, then link error,
					// then sub-instantiation error.
					throwLinkErrors(linkException, ex, subInstantiationException);

				}
				finally {
					// Even if unsuccessful, set the template.
					if (template != null)
						instantiation.setTemplate(template);
					// The template is set even when linking failed, and depth is lowered on every
					// path.
					depth--;
					if (depth == 0)
						flushPendingRemovals();
				}

				return instantiation;
	}

	/**
	 * Only the first non-null exception is thrown, in this precedence. The others reach the caller
	 * only through what is attached to it.
	 */
	private void throwLinkErrors(NdTemplateLinkException linkException, NdInvalidInstantiationException ex, NdSubInstantiationException subInstantiationException)
		throws NdTemplateLinkException, NdSubInstantiationException, NdInvalidInstantiationException {
			if (ex != null)
				throw ex;

			if (linkException != null)
				throw linkException;

			if (subInstantiationException != null)
				throw subInstantiationException;
	}


	/**
	 * Parses with the shared parsers and throws the result away. Any exception, including a
	 * validation problem, gives false.
	 */
	public boolean isXMLContentValid(boolean isTemplate, String xmlContent) {
		try {
			if (isTemplate) {
				eventHandler.parseTemplate(xmlContent);
			} else {
				instantiationParser.parse(xmlContent);
			}
			return true;
		}
		catch (Exception e) {
			return false;
		}	
	}

	public NdInstantiation loadInstantiation(String instantiationName, String deploymentName)
		throws NdTemplateException, NdInvalidTemplateException, NdTemplateLinkException {

			// The deployment name must be absolute. The instantiation name is passed to the
			// deployment's transform, which builds the result.
			NdLocation deploymentLoc = NdLocationFactory.createLocation(deploymentName);
			if (!deploymentLoc.isAbsolute()) {
				throw new NdTemplateException(NdStrings.format1("DeployNameNotGlobal", deploymentName));
			}
			NdDeployment deployment = loadDeployment(deploymentLoc);
			NdLocation instLoc = NdLocationFactory.createLocation(instantiationName);
			return deployment.transform(instLoc);

	}


	/**
	 *  Undo the linking performed in linkInstantiation.
     */
	public void unlink(final NdInstantiationElement node) {

		// Remove dynamic dependences related to the given node.

		final NdInstantiationElement instantiationRoot = node.getRootElement();
		// Removes the node's dynamic dependences from the root instantiation, then clears the
		// template links of the node and all its children, children first. Errors in either step
		// are ignored.
		try {
			if (instantiationRoot instanceof NdInstantiation)
				((NdInstantiation) instantiationRoot).removeDynamicDependence(node, true);
		}
		catch (NdInvalidInstantiationException iie) {
			// Ignored; unlinking goes on regardless.
		}

		// Remove links to template from the given node and all its children (recursively)

		try {
			node.accept(new NdInstantiationVisitor(){
				public void visit(NdInstantiation instance) throws NdInstantiationException {
					NdInstantiationElement[] children = instance.getElements();
					for (int i=0; i<children.length; i++) {
						children[i].accept(this);
					}
					// Children are unlinked before the instantiation's own template is cleared.
					instance.setTemplate(null); // unlink sub-instantiations
				}
				public void visit(NdStructuredInstance instance) throws NdInstantiationException {
					NdInstantiationElement[] children = instance.getElements();
					for (int i=0; i<children.length; i++) {
						children[i].accept(this);
					}
					instance.linkTemplateElement(null, instantiationRoot);
				}
				public void visit(NdValuedInstance instance) {
					instance.linkTemplateElement(null, instantiationRoot);
				}
				public void visit(NdInstantiationList instance) throws NdInstantiationException {
					NdInstantiationElement[] children = instance.getElements();
					for (int i=0; i<children.length; i++) {
						children[i].accept(this);
					}
					instance.linkTemplateElement(null, instantiationRoot);
				}
			});
		} catch (NdInstantiationException ie) {
			// Ignored; unlinking is best effort.
		}

	}

	/**
	 * Relinking passes true as the relink flag, which makes TemplateLinker link nodes in lists
	 * directly to the list's template even when they carry their own reference.
	 */
	public void relink(NdInstantiation instantiation) throws NdTemplateException, NdTemplateLinkException, NdInvalidTemplateException {
		linkInstantiation(instantiation, null, true);
	}

	/**
	 * The template reference must be global. The template is loaded, failures are turned into link
	 * exceptions naming this instantiation, and whatever template was obtained is linked in
	 * finally, even on failure.
	 */
	private void linkInstantiation(NdInstantiation instantiation, NdHashMap pendingPartialDeletions, boolean relink)
		throws NdTemplateException, NdTemplateLinkException, NdInvalidTemplateException {
			NdTemplate template = null;

			NdRepositoryItemReference ref = (NdRepositoryItemReference) instantiation.getTemplateElementReference();
			if (ref.isInternal()) // an invalid type of reference
				throw new NdTemplateException(NdStrings.format2("InstantiationHasNonGlobalTemplateRef", instantiation.getName(), ref));

			try {
				template = loadTemplate(ref, instantiation.getLoadingContext());
			}
			catch (NdUnresolvableReferenceException ure) {
				// The message is tailored only when the unresolved reference is this
				// instantiation's own reference object, compared by identity, and not one met
				// while loading nested templates.
				if (ure.getReference() == ref) // tailor the error more that we know which instantiation has trouble finding the template
					ure = new NdUnresolvableReferenceException(ref, NdStrings.format1("CouldNotLocateTemplateForInstantiation", instantiation.getDisplayName()));
				Vector nodes = new Vector();
				nodes.addElement(instantiation);
				Vector exceptions = new Vector();
				exceptions.addElement(ure);
				throw new NdTemplateLinkException(instantiation, null, nodes, exceptions);
			}
			catch (NdInvalidTemplateException invalidTempEx) {
				template = invalidTempEx.getTemplate();
				invalidTempEx.setInstantiation(instantiation);
				throw invalidTempEx;
			}
			catch (NdTemplateException TEx) {
				// Invalid template exceptions from below may arrive wrapped
				// in other exceptions.
				Throwable cause = TEx.getException();
				// A sub-instantiation failure inside the template arrives wrapped by
				// doLoadTemplate. The template is taken from it, so the finally block can still
				// link the instantiation.
				if (cause instanceof NdSubInstantiationException) {
					template = (NdTemplate) ((NdSubInstantiationException) cause).getContainer();
					Vector nodes = new Vector();
					nodes.addElement(instantiation);
					Vector exceptions = new Vector();
					exceptions.addElement(TEx);
					throw new NdTemplateLinkException(instantiation, template, nodes, exceptions);
				}
				else
					throw TEx;  // re-throw original template exception
			}
			finally {
				// Link whatever template was loaded, even if loading failed.
				if (template != null) {
					// In Java an exception thrown from a finally block replaces the exception
					// already propagating, so a linking failure here becomes the one the caller
					// sees.
					linkWithAutomaticFixes(instantiation, template, pendingPartialDeletions, relink);
				}
			}

		}

	    /**
	     * Links once, then runs the instantiation's automatic fixes. If a fix was applied, dynamic
	     * overrides are cleared and the instantiation is linked again, and that second result
	     * stands. Without a fix, a first-pass failure is rethrown.
	     */
	    private void linkWithAutomaticFixes(NdInstantiation instantiation,
	    	NdTemplate     template,
	    	NdHashMap      pendingPartialDeletions,
	    	boolean        relink) throws NdTemplateLinkException {
		// First.......try linking.
		// Second......attempt to fix the instantiation.
		// Third.......if the instantiation was successfully fixed,
						  // call clearDynamicAbsoluteOverrides and relink.

		NdTemplateLinkException linkException = null;
		boolean sucessfulFix = false;

		try {
		    linkTemplate(instantiation, template, pendingPartialDeletions, relink);
		}
		catch (NdTemplateLinkException linkEx) {
		    // capture the link exception.
		    linkException = linkEx;
	    }
	    finally {
		    NdLocation instLocation = instantiation.getFullLocation();
			if (instLocation != null) {
				// Do not fix a location whose fix is already in progress.
				boolean fixing = fixInProgress.containsKey(instLocation);
				try {
					if (!fixing) {
						fixInProgress.put(instLocation, Boolean.TRUE);
						sucessfulFix = instantiation.applyAutomaticFixes();
					}
				}
				finally {
					if (!fixing)
						fixInProgress.remove(instLocation);
				}
			}
			else {
			    // Instantiations without a full location cannot be tracked, so they are always
			    // fixed without the re-entry guard.
			    sucessfulFix = instantiation.applyAutomaticFixes();
			}

			if (sucessfulFix) {
			    instantiation.clearDynamicAbsoluteOverrides();
			    // A failure of this second link propagates, and the first-pass exception is
			    // dropped.
			    linkTemplate(instantiation, template, pendingPartialDeletions, relink);
			}
			else {
			    // if the fix didn't work then re-throw
			    // the exception from the original linking attempt
			    if (linkException != null)
			        throw linkException;
			}

		    }

		}

		/*
		 * Links the instantiation to the template (via delegation to a visitor).
		 */
		void linkWithVisitor(NdInstantiation instantiation, NdTemplate template, NdHashMap pendingPartialDeletions, boolean relink, boolean linkSubInstantiations) throws NdTemplateLinkException {
			// The flag named linkSubInstantiations is passed as TemplateLinker's loadFromSource
			// argument, so it controls loading values from source during linking.
			TemplateLinker visitor = new TemplateLinker(instantiation, template, relink, linkSubInstantiations);
			visitor.link(pendingPartialDeletions);
		}

		void linkTemplate(NdInstantiation instantiation, NdTemplate template, NdHashMap pendingPartialDeletions, boolean relink) throws NdTemplateLinkException {
			// Always links with loading from source turned on.
			linkWithVisitor(instantiation, template, pendingPartialDeletions, relink, true);
		}

	/**
	 *  Store an instantiation into a repository item.
     *  @param  instantiation   The instantiation.
     *  @param  item    The repository item that should contain the data.
     *  @param  directory   The directory containing the repository item.
     */
	public void saveInstantiation(NdInstantiation instantiation, NdRepositoryDirectory directory, NdRepositoryItem item)
		throws NdRepositoryException {

		// Make sure the repository item will be a valid Innovator instantiation.
		NdRepositoryEntryAttribute attributes[] = NdRepositorySupport.getRepositoryEntryAttributes(item,
                                            new String[] {"innovatorItemType"});

		// Checks the item's type attribute. The directory argument is used only in the error
		// message.
		if (! "Innovator instance".equals(attributes[0].getAttbValue()))
			throw new NdRepositoryException(NdStrings.format3("SaveRepositoryItemNotInnovatorInstance", instantiation.getName(), item.getName(), directory.getName()));

		writeInstantiationItem(instantiation, item);
	}

	public void saveInstantiation(NdInstantiation instantiation, NdLocation location)
		throws NdRepositoryException {
			acquireLock();
			try {
				saveInstantiationAt(instantiation,location);
			}
			finally {
				releaseLock();
			}
		}

		/**
		 * Finds or creates the instance-type item at the location, sets the instantiation's
		 * repository location, then writes it.
		 */
		private void saveInstantiationAt(NdInstantiation instantiation, NdLocation location)
			throws NdRepositoryException {

				// Create a new repository item (or use the existing one) and save the instantiation to it.

				NdRepositoryEntryLocationManager locationManager = workspace.getRepositoryEntryLocationManager();

				NdRepositoryItem item;

				try { 
					item = (NdRepositoryItem) NdRepositorySupport.lookupEntry(workspace, location);
				}
				catch (ClassCastException instantiationException) {
                    // The repository entry at the location is not an instantiation.
					throw new NdRepositoryException(NdStrings.format1("RepositoryEntryNotInstantiation", locationManager.translateLocation(location)));
				}

				if (item == null) {
					try {
						item = createRepositoryItem(location, "Innovator instance");
					}
					catch (ClassCastException instantiationException3) {
						// Failed to create an instantiation, though there is something in the way.
						throw new NdRepositoryException(NdStrings.format1("UnableToCreateEntry", locationManager.translateLocation(location)));
					}
				}

				// Update the location in the repository from which the
				// Instantiation was loaded or deployed.
				instantiation.setRepositoryLocation(location);
				// The instantiation's location is updated before writing, even though
				// writeInstantiationItem takes the new location from the item.
				writeInstantiationItem(instantiation, item);
			}

		/**
		 *  Store an instantiation into a repository item.
         *  @param  instantiation   The instantiation to save
         *  @param  physicalLocation    The physical location of the repository item into which
         *      the instantiation should be saved.
         */
		public void saveInstantiation(NdInstantiation instantiation, String physicalLocation)
			throws NdRepositoryException {
				acquireLock();
				try {
					// The physical location is translated, and the call then goes through the
					// locked public overload, which takes the reentrant lock again.
					NdRepositoryEntryLocationManager locationManager = workspace.getRepositoryEntryLocationManager();
					NdLocation location = locationManager.translatePhysicalLocation(physicalLocation);
					saveInstantiation(instantiation,location);
				}
				finally {
					releaseLock();
				}
			}

		private void writeInstantiationItem(NdInstantiation instantiation, NdRepositoryItem item)
			throws NdRepositoryException {

				// If the instantiation's reference resolves to another location, the binding moves
				// to the item's location. A reference that does not resolve is left unregistered
				// by this method.
				NdLocation newLocation = NdRepositorySupport.getLocation(item);
				NdRepositoryItemReference instantiationRef = instantiation.getRepositoryItemReference();
				NdLocation oldLocation = resolveReference(instantiationRef);
				if ((oldLocation != null) && (!newLocation.equals(oldLocation))) {
					NdReferenceResolver scope = getReferenceResolver();
					scope.removeReference(instantiationRef, oldLocation);
					scope.addReference(instantiationRef, newLocation);
				}

				// Validate first, but still save an invalid instantiation and report afterwards.

				NdInvalidInstantiationException ex = null;
				// Validation errors are held until after the write, so an invalid instantiation is
				// still saved and then reported.
				try {
					new InstantiationValidator().validate(instantiation);
				}
				catch (NdInvalidInstantiationException ex2) {
					ex = ex2;
				}

				NdInstantiationWriter writer = getInstantiationWriter();
				// The content is produced by the shared instantiation writer.
				item.setContent(new NdRepositoryItemContent(writer.getText(instantiation, true)));

				NdReference templateRef = instantiation.getTemplateElementReference();
				NdRepositoryEntryAttribute attributes[] = new NdRepositoryEntryAttribute[2];
				// The template reference is stored as text, and the GUID uses the default key
				// format, where templates and deployments use the standard format.
				attributes[0] = new NdRepositoryEntryAttribute("innovatorTemplateRef", templateRef.toString());
				attributes[1] = new NdRepositoryEntryAttribute("guid", instantiation.getRepositoryItemGUID().format(DeterminatorKey.DEFAULT_FORMAT));

				item.getContainerDirectory().setRepositoryEntryAttributes(item, attributes);

				// Source nodes are reset after the content and attributes are written, whether or
				// not validation failed.
				instantiation.resetSourceNodes();

				if (ex != null) {
					throw new NdRepositoryException(ex);
				}
			}

		/**
		 * Does nothing for a missing entry. Items and directories are removed through their
		 * workspace methods, and other entry kinds are left alone.
		 */
		public void deleteRepositoryEntry(NdLocation location) throws NdRepositoryException {
			acquireLock();
			try {
				NdRepositoryEntry entry = NdRepositorySupport.lookupEntry(workspace, location);
				if (entry == null) {
						return; // nothing to do
				}

				if (entry instanceof NdRepositoryItem)
					workspace.removeRepositoryItem((NdRepositoryItem) entry);
				else if (entry instanceof NdRepositoryDirectory)
					workspace.removeRepositoryDirectory((NdRepositoryDirectory) entry);
			}
			finally {
				releaseLock();
			}
		}

	/**
	 * Does not take the lock. The location is translated and looked up, and only items have a
	 * modification time; directories and missing entries throw.
	 */
	public Calendar getItemLastModified(String physicalLocation) throws NdRepositoryException {
		NdRepositoryEntryLocationManager locationManager = workspace.getRepositoryEntryLocationManager();
		NdLocation location = locationManager.translatePhysicalLocation(physicalLocation);
		NdRepositoryEntry entry = NdRepositorySupport.lookupEntry(workspace, location);
		if (entry == null)
			throw new NdRepositoryException(NdStrings.format1("RepositoryEntryNotFound", TemplateLocationNames.describeLocation(location, workspace)));
		else if (entry instanceof NdRepositoryItem) {
			Date lastModified = ((NdRepositoryItem) entry).getLastModified();
			Calendar calendar = NdCalendar.safeCalendarGetInstance();
			calendar.setTime(lastModified);
			return calendar;
		}
		else
			throw new NdRepositoryException(NdStrings.format1("RepositoryEntryNotItem", TemplateLocationNames.describeLocation(location, workspace)));
	}

	/**
	 * Same checks as the physical-location overload, without the translation step.
	 */
	public Calendar getItemLastModified(NdLocation location) throws NdRepositoryException {
		NdRepositoryEntry entry = NdRepositorySupport.lookupEntry(workspace, location);
		if (entry == null) {
			throw new NdRepositoryException(NdStrings.format1("RepositoryEntryNotFound", TemplateLocationNames.describeLocation(location, workspace)));
		}
		if (entry instanceof NdRepositoryItem) {
			Date lastModifiedDate = ((NdRepositoryItem) entry).getLastModified();
			Calendar calendar = NdCalendar.safeCalendarGetInstance();
			calendar.setTime(lastModifiedDate);
			return calendar;
		}
		throw new NdRepositoryException(NdStrings.format1("RepositoryEntryNotItem", TemplateLocationNames.describeLocation(location, workspace)));
	}

	/**
	 * Only top-level templates are registered. The key carries the version name, so only loads at
	 * that version (or keys that match any version) hit it, and orphaned instantiations are
	 * relinked.
	 */
	private void registerGlobalTemplate(NdTemplate template, String name) throws NdTemplateException {
		if (template.getContainingTemplate() != null) throw new NdTemplateException(NdStrings.format1("TemplateNotGlobal", TemplateLocationNames.describeTemplate(template)));
		LocationKey key = new LocationKey(template.getRepositoryLocation(), name);
		templatesByLocation.put(key, weakReferenceFactory.createReference(template));
		relinkInstantiations(template);
	}

	/**
	 * Looks only at the cache and never loads. The key has no version name, and a collected
	 * template or an entry that is not a weak reference gives null.
	 */
	public NdTemplate lookupTemplate(NdLocation location) {
		acquireLock();
		try {
			LocationKey key = new LocationKey(location);
			NdWeakReference reference = (NdWeakReference) templatesByLocation.get(key);
			return reference != null ? (NdTemplate) reference.get() : null;
		} catch (ClassCastException e) {
			return null;
		} finally {
			releaseLock();
		}
	}

	/**
	 * One instance per provider name is created with newInstance, which needs an accessible
	 * no-argument constructor, and cached for every template naming that provider. Load and
	 * construction failures name the provider and the template.
	 */
	private NdTemplateValueProvider getProviderInstance(NdValuedTemplate template) throws NdTemplateException {
		String providerID = template.getProviderName();
		NdTemplateValueProvider tvp = (NdTemplateValueProvider) attributeMapW.get(providerID);
		if (tvp == null) {
			try {
				tvp = (NdTemplateValueProvider) loadProviderClass(providerID).newInstance();
			} catch (ClassNotFoundException e) {
				throw new NdTemplateException(e, NdStrings.format2("UnableToLoadProviderFromTemplate", providerID, TemplateLocationNames.describeTemplate(template)));
			} catch (InstantiationException e) {
				throw new NdTemplateException(e, NdStrings.format2("UnableToCreateProviderInstance", providerID, TemplateLocationNames.describeTemplate(template)));
			} catch (IllegalAccessException e) {
				throw new NdTemplateException(e, NdStrings.format2("UnableToCreateProviderInstance", providerID, TemplateLocationNames.describeTemplate(template)));
			}
			attributeMapW.put(providerID, tvp);
		}
		return tvp;
	}

	/**
	 * Uses Class.forName instead of the provider class loading context, so classes visible only to
	 * a custom loader are not found here.
	 */
	Class loadClassCached(String name) throws ClassNotFoundException {
		Class c = (Class) attributeMapX.get(name);
		if (c == null) {
			c = Class.forName(name);
			attributeMapX.put(name, c);
		}
		return c;
	}

	/**
	 * Resolution order for a name without a dot: the name as given, then under
	 * com.quarilix.template.repository.provider, then under
	 * com.quarilix.template.engine.provider. For example, "Foo" tries "Foo", then
	 * "com.quarilix.template.repository.provider.Foo", then
	 * "com.quarilix.template.engine.provider.Foo". A name containing a dot is tried only as
	 * given. The result is cached under the name as requested, so later calls with "Foo" skip the
	 * search. A failed lookup is not cached and is retried on the next call.
	 */
	Class loadProviderClass(String className) throws ClassNotFoundException, NdTemplateException {
		if (className == null) {
			throw new NdTemplateException(NdStrings.getString("NullClassName"));
		}
		if (debugEnabled) {
			System.out.println("Requesting load of provider class: " + className);
		}
		Class result = (Class) attributeMapV.get(className);
		if (result == null) {
			// Each attempt goes through the provider context's loader, so custom and .NET loaders
			// apply to provider classes.
			NdClassLoadingContext classLoader = providerContext.getClassLoadingContext();
			try {
				result = classLoader.classForName(className);
			} catch (ClassNotFoundException exception) {
				// If the name is package-qualified, just rethrow the error
				if (className.indexOf('.') != -1) throw exception;
				try {
					// Next, try prepending com.quarilix.template.repository.provider
					String fullClassName = "com.quarilix.template.repository.provider" + "." + className;
					if (debugEnabled) {
						System.out.println("Requesting load of provider class: " + fullClassName);
					}
					result = classLoader.classForName(fullClassName);
				} catch (ClassNotFoundException exception2) {
					// Last, try prepending com.quarilix.template.engine.provider
					String fullClassName = "com.quarilix.template.engine.provider" + "." + className;
					if (debugEnabled) {
						System.out.println("Requesting load of provider class: " + fullClassName);
					}
					result = classLoader.classForName(fullClassName);
				}
			}
			// Only successful results are cached. A final ClassNotFoundException leaves the map
			// unchanged.
			attributeMapV.put(className, result);
		}
		return result;
	}

	/**
	 * Walks an instantiation tree and binds each node to its template element. currentTemplate
	 * follows the template of the structure being visited and is restored after each structured
	 * node or list. Node failures are collected, and link throws them together.
	 */
	private static class TemplateLinker implements NdInstantiationVisitor {

		private NdInstantiation rootInstantiation;

		/**
		 * Saved in a local variable by each structured or list visit and restored at its end, so
		 * sibling nodes see their parent's template.
		 */
		private NdTemplate currentTemplate;

		private Vector errorElements;

		private Vector errors;

		/**
		 * Nodes in this map are skipped. buildInstantiation passes the parse problem nodes, and
		 * every other caller passes null, which becomes an empty map.
		 */
		private NdHashMap linked;

		/**
		 * Set from the relink flag. When true, nodes in lists are linked straight to the list's
		 * template even if they carry their own reference.
		 */
		private boolean replaceTemplates;

		private boolean loadFromSource;

		TemplateLinker(NdInstantiation rootInstantiation, NdTemplate template, boolean replaceTemplates, boolean loadFromSource) {
			this.rootInstantiation = rootInstantiation;
			this.currentTemplate = template;
			this.replaceTemplates = replaceTemplates;
			this.loadFromSource = loadFromSource;
		}

		/**
		 * Errors from nodes below the root are collected. An NdInstantiationException raised at
		 * the root stops the walk without being thrown, yet the errors collected before it are
		 * still thrown.
		 */
		void link(NdHashMap linked) throws NdTemplateLinkException {
			errorElements = new Vector();
			errors = new Vector();

			// Elements contained in this map are skipped while visiting
			if (linked != null) {
				this.linked = linked;
			} else {
				this.linked = new NdHashMap();
			}
			try {
				rootInstantiation.accept(this);
			} catch (NdInstantiationException e) {
				// Fall through
			} finally {
				this.linked = null;
			}
			if (errorElements.size() != 0) throw new NdTemplateLinkException(rootInstantiation, currentTemplate, errorElements, errors);
		}

		private void addError(NdInstantiationElement element, Exception e) {
			errorElements.addElement(element);
			errors.addElement(e);
		}

		/**
		 * Sets the template on the instantiation and visits each child. A child's failure is
		 * recorded, and the next sibling is still visited.
		 */
		public void visit(NdInstantiation node) {
			if (linked.containsKey(node)) return;
			node.setTemplate(currentTemplate);
			NdInstantiationElement[] elements = node.getElements();
			for (int i = 0; i < elements.length; i++) {
				try {
					elements[i].accept(this);
				} catch (Exception e) {
					addError(elements[i], e);
				}
			}
		}

		public void visit(NdStructuredInstance node) throws NdInstantiationException {
			if (linked.containsKey(node)) return;
			NdReference templateElementReference = node.getTemplateElementReference();
			NdTemplate template = currentTemplate;
			NdInstantiationElement linkParent = node.getParent();
			NdTemplateParameter parameter = null;

			try {
				// Inside a list the parent must resolve to a parameter list. Otherwise the node is
				// looked up as an instantiable parameter of the current structured template.
				if (linkParent.isList()) {
					// ----- Found instantiation within list
					NdTemplateParameterList parameterList;
					try {
						parameterList = (NdTemplateParameterList) linkParent.dereference();
					} catch (ClassCastException e) {
						throw new NdInstantiationException(NdStrings.format2("ParentNotLinkedToList", linkParent.getDisplayPath(),
								linkParent.tryGetParameter().getNameForErrorMessage()), linkParent);
					}
					NdTemplate parameterTemplate = parameterList.getTemplate();

					// A list whose template takes template references, or an existing node
					// reference when not relinking, means the node's own reference is resolved
					// relative to the list's containing template. Otherwise the node takes the
					// list's template and reference.
					if (parameterTemplate.valueIsTemplateReference() || (!replaceTemplates && (templateElementReference != null))) {
						// ----- A simple instantiation in a list, with a template reference
						NdStructuredTemplate containingTemplate = parameterList.getContainingTemplate();
						NdRepositoryItemReference linkReference = (NdRepositoryItemReference) templateElementReference;
						currentTemplate = linkReference.lookupTemplate(containingTemplate);
					} else {
						// ----- A direct link to the list's template
						currentTemplate = parameterTemplate;
						node.linkTemplateElement(currentTemplate, rootInstantiation);
						node.setTemplateElementReference(parameterList.getTemplateReference());
					}
					node.linkTemplateElement(currentTemplate, rootInstantiation);
				} else {
					{
						// Usual case -- instantiation not in a parameter list
						try {
							parameter = ((NdStructuredTemplate) template).lookupInstantiableParameter((NdParameterReference) templateElementReference);
						} catch (ClassCastException e) {
							throw new NdInstantiationException(NdStrings.format2("TemplateNotStructured", linkParent.getDisplayPath(),
									TemplateLocationNames.describeTemplate(template)), linkParent);
						}
						if (parameter == null) throw new NdInstantiationException(NdStrings.format2("UnableToLocateParam", templateElementReference,
								TemplateLocationNames.describeTemplate(template)), node);
						try {
							node.linkTemplateElement(parameter, rootInstantiation);
							// The walk then descends into the parameter's template. A null
							// template reference is reported with the parameter attached.
							currentTemplate = parameter.getTemplateReference().lookupTemplate(template);
						} catch (NdNullTemplateReferenceException e) {
							e.setParameter(parameter);
							throw e;
						}
					}
				}
			} catch (NdTemplateException e) {
				throw new NdInstantiationException(e, node);
			} catch (NdInvalidTemplateException e) {
				throw new NdInstantiationException(e, node);
			}

			NdInstantiationElement[] elements = node.getElements();
			for (int i = 0; i < elements.length; i++) {
				try {
					elements[i].accept(this);
				} catch (Exception e) {
					addError(elements[i], e);
				}
			}

			// Values are loaded from source only for nodes without children.
			if (loadFromSource && (elements.length == 0)) {
				try {
					node.loadFromSource();
				} catch (Exception e) {
					addError(node, e);
				}
			}
			// Restores the template that was current when this node was entered, for the remaining
			// siblings.
			currentTemplate = template;
		}

		public void visit(NdValuedInstance node) throws NdInstantiationException {
			if (linked.containsKey(node)) return;
			NdReference templateElementReference = node.getTemplateElementReference();
			NdInstantiationElement linkParent = node.getParent();
			NdTemplateParameter parameter = null;

			// In a list, a valued node is linked the same way as a structured one. Otherwise it
			// needs a structured current template and is bound to the matching instantiable
			// parameter.
			if (linkParent.isList()) {
				try {
					NdTemplateParameterList parameterList;
					try {
						parameterList = (NdTemplateParameterList) linkParent.dereference();
					} catch (ClassCastException e) {
						throw new NdInstantiationException(NdStrings.format2("ParentNotLinkedToList", linkParent.getDisplayPath(),
								linkParent.tryGetParameter().getNameForErrorMessage()), linkParent);
					}
					NdTemplate parameterTemplate = parameterList.getTemplate();

					if (parameterTemplate.valueIsTemplateReference() || (!replaceTemplates && (templateElementReference != null))) {
						// ----- A simple instantiation in a list, with a template reference
						NdStructuredTemplate containingTemplate = parameterList.getContainingTemplate();
						NdRepositoryItemReference linkReference = (NdRepositoryItemReference) templateElementReference;
						node.linkTemplateElement(linkReference.lookupTemplate(containingTemplate), rootInstantiation);
					} else {
						// ----- A direct link to the list's template
						node.linkTemplateElement(parameterList.getTemplate(), rootInstantiation);
						node.setTemplateElementReference(parameterList.getTemplateReference());
					}
				} catch (NdTemplateException e) {
					throw new NdInstantiationException(e, node);
				} catch (NdInvalidTemplateException e) {
					throw new NdInstantiationException(e, node);
				}
			} else {
				if (!(currentTemplate instanceof NdStructuredTemplate)) throw new NdInstantiationException(NdStrings.format1("StructuredInstanceRefersToNonStructuredTemplate",
						TemplateLocationNames.describeTemplate(currentTemplate)), linkParent);

				try {
					parameter = ((NdStructuredTemplate) currentTemplate).lookupInstantiableParameter((NdParameterReference) templateElementReference);
				} catch (ClassCastException e) {
					throw new NdInstantiationException(NdStrings.format2("TemplateNotStructured", linkParent.getDisplayPath(),
							TemplateLocationNames.describeTemplate(currentTemplate)), linkParent);
				}
				if (parameter == null) throw new NdInstantiationException(NdStrings.format2("UnableToLocateParam", templateElementReference,
						TemplateLocationNames.describeTemplate(currentTemplate)), node);
				node.setTemplateElement(parameter);
				// Registers the node with the root instantiation as a dynamic override for the
				// parameter it is bound to.
				rootInstantiation.registerDynamicOverride(node, parameter);
			}

			// Valued instances load from source whenever loading is on, since they have no
			// children. Only a template exception is recorded; other exceptions propagate to the
			// parent's visit.
			if (loadFromSource) {
				try {
					node.loadFromSource();
				} catch (NdTemplateException e) {
					addError(node, e);
				}
			}
		}

		/**
		 * Requires a structured current template and a matching instantiable parameter. If the
		 * parameter and the node disagree on being a selection, the node is replaced by a list of
		 * the other kind holding the same children and ids.
		 */
		public void visit(NdInstantiationList node) throws NdInstantiationException {
			if (linked.containsKey(node)) return;
			if (currentTemplate.isValued()) throw new NdInstantiationException(NdStrings.format2("TemplateNotStructured", node.getDisplayPath(),
					TemplateLocationNames.describeTemplate(currentTemplate)), node);
			NdStructuredTemplate template = (NdStructuredTemplate) currentTemplate;
			NdParameterReference templateElementReference = (NdParameterReference) node.getTemplateElementReference();
			NdTemplateParameter parameter = template.lookupInstantiableParameter(templateElementReference);
			if (parameter == null) throw new NdInstantiationException(NdStrings.format2("UnableToLocateParam", templateElementReference,
					TemplateLocationNames.describeTemplate(template)), node);

			if (parameter.isSelection() && !node.isSelection()) {
				// ----- Parameter is selectable, but instance is not
				NdSelectableInstantiationList newList = new NdSelectableInstantiationList(node.getTemplateElementReference());
				NdInstantiationElement[] elements = node.getElements();
				NdInstantiation parent = node.getInstantiation();

				for (int i = 0; i < elements.length; i++) {
					elements[i].clearParent();
					elements[i].linkToParent(newList, parent);
				}
				newList.setChildArray(elements);
				newList.setIds(node.getIds());

				// The replacement takes the old node's place in its parent, and the rest of this
				// visit works on the new list.
				node.getParent().replaceElement(node, newList);
				node = newList;
			} else if (!parameter.isSelection() && node.isSelection()) {
				// ----- Parameter is not selectable, but instance is
				NdInstantiationList newList = new NdInstantiationList(node.getTemplateElementReference());
				NdInstantiationElement[] elements = node.getElements();
				NdInstantiation parent = node.getInstantiation();

				for (int i = 0; i < elements.length; i++) {
					elements[i].clearParent();
					elements[i].linkToParent(newList, parent);
				}
				newList.setChildArray(elements);
				newList.setIds(node.getIds());

				node.getParent().replaceElement(node, newList);
				node = newList;
			}
			// The list is bound to its parameter and registered with the root as a dynamic
			// override before its elements are visited.
			node.linkTemplateElement(parameter, rootInstantiation);
			rootInstantiation.registerDynamicOverride(node, parameter);

			try {
				// Children are linked against the parameter's template, and it is restored when
				// the visit ends.
				currentTemplate = parameter.getTemplateReference().lookupTemplate(template);
			} catch (NdInvalidTemplateException e) {
				throw new NdInstantiationException(e, node);
			} catch (NdNullTemplateReferenceException e) {
				e.setParameter(parameter);
				throw new NdInstantiationException(e, node);
			} catch (NdTemplateException e) {
				throw new NdInstantiationException(e, node);
			}

			NdInstantiationElement[] elements = node.getElements();
			for (int i = 0; i < elements.length; i++) {
				try {
					elements[i].accept(this);
				} catch (Exception e) {
					addError(elements[i], e);
				}
			}
			if (loadFromSource && (elements.length == 0)) {
				try {
					node.loadFromSource();
				} catch (Exception e) {
					addError(node, e);
				}
			}
			currentTemplate = template;
		}
	}

	/**
	 * Calls saveToSource on every node. When a structured node or list returns true, its children
	 * are skipped. Template exceptions are recorded; if the walk itself throws
	 * NdInstantiationException, validate returns without throwing.
	 */
	private static class InstantiationValidator implements NdInstantiationVisitor {

		private Vector errorElements;

		private Vector errors;

		void validate(NdInstantiation node) throws NdInvalidInstantiationException {
			errorElements = new Vector();
			errors = new Vector();
			try {
				node.accept(this);
				if (errors.size() > 0) throw new NdInvalidInstantiationException(node, errorElements, errors);
			} catch (NdInstantiationException e) {
			} finally {
				errorElements = null;
				errors = null;
			}
		}

		private void recordError(NdInstantiationElement element, Exception e) {
			errorElements.addElement(element);
			errors.addElement(e);
		}

		public void visit(NdInstantiation node) throws NdInstantiationException {
			NdInstantiationElement[] elements = node.getElements();
			for (int i = 0; i < elements.length; i++) {
				elements[i].accept(this);
			}
		}

		public void visit(NdStructuredInstance node) throws NdInstantiationException {
			boolean signaled = false;
			try {
				signaled = node.saveToSource();
			} catch (NdTemplateException e) {
				recordError(node, e);
			}
			if (!signaled) {
				NdInstantiationElement[] elements = node.getElements();
				for (int i = 0; i < elements.length; i++) {
					elements[i].accept(this);
				}
			}
		}

		public void visit(NdValuedInstance node) {
			try {
				node.saveToSource();
			} catch (NdTemplateException e) {
				recordError(node, e);
			}
		}

		public void visit(NdInstantiationList node) throws NdInstantiationException {
			boolean signaled = false;
			try {
				signaled = node.saveToSource();
			} catch (NdTemplateException e) {
				recordError(node, e);
			}
			if (!signaled) {
				NdInstantiationElement[] elements = node.getElements();
				for (int i = 0; i < elements.length; i++) {
					elements[i].accept(this);
				}
			}
		}
	}

	/**
	 * Paired with popInProgress. Popping an empty vector makes Vector.removeElementAt throw for
	 * index -1.
	 */
	void pushInProgress(Object in) {
		inProgress.addElement(in);
	}

	void popInProgress() {
		int size = inProgress.size() - 1;
		inProgress.removeElementAt(size);
	}

	/**
	 * Uses equals on the vector, so an equal object counts as in progress even if it is not the
	 * one pushed.
	 */
	boolean isInProgress(Object in) {
		return inProgress.contains(in);
	}

	Vector getInProgress() {
		return inProgress;
	}

	/**
	 * Pushes the new value and returns the value that was on top before. The stack starts with
	 * TRUE, so the first call returns true.
	 */
	boolean pushFlag(boolean flag) {
		Boolean newFlag = flag ? Boolean.TRUE : Boolean.FALSE;
		Boolean oldFlag = (Boolean) flagStack.peek();
		flagStack.push(newFlag);
		return oldFlag.booleanValue();
	}

	void popFlag() {
		// Must be paired with pushFlag. Popping past the seeded TRUE leaves the next pushFlag with
		// an empty stack to peek.
		flagStack.pop();
	}

	/**
	 * Calls nest. The maps are created only when the count rises from 0 to 1. For example, enable,
	 * enable, disable keeps the maps, and a second disable drops them.
	 */
	public void enableArgumentValueCaching() {
		acquireLock();
		try {
			++argumentCacheDepth;
			if (argumentCacheDepth == 1) {
				argumentValueCache = new NdHashMap();
				argumentNameCache = new NdHashMap();
			}
		} finally {
			releaseLock();
		}
	}

	public void disableArgumentValueCaching() {
		acquireLock();
		try {
			// Extra disables when the count is already 0 are ignored instead of going negative.
			if (argumentCacheDepth > 0) {
				--argumentCacheDepth;
				if (argumentCacheDepth == 0) {
					argumentValueCache = null;
					argumentNameCache = null;
				}
			}
		} finally {
			releaseLock();
		}
	}

	/**
	 * Saves the current count and maps, then starts a scope with count 0 and new maps. Inside that
	 * scope the getters return non-null maps even before any enable, and an enable replaces them.
	 */
	public void pushArgumentValueCache() {
		acquireLock();
		try {
			cacheStack.push(new ArgumentCacheState(argumentCacheDepth, argumentValueCache, argumentNameCache));

			argumentCacheDepth = 0;
			argumentValueCache = new NdHashMap();
			argumentNameCache = new NdHashMap();
		} finally {
			releaseLock();
		}
	}

	public void popArgumentValueCache() {
		acquireLock();
		try {
			// Must be paired with a push. java.util.Stack.pop throws EmptyStackException when
			// nothing was saved.
			ArgumentCacheState state = (ArgumentCacheState) cacheStack.pop();
			argumentCacheDepth = state.getDepth();
			argumentValueCache = state.getValueCache();
			argumentNameCache = state.getNameCache();
		} finally {
			releaseLock();
		}
	}

	/**
	 * Immutable snapshot of the count and both maps, restored by popArgumentValueCache.
	 */
	private static class ArgumentCacheState {
		private int depth;

		private NdHashMap valueCache;

		private NdHashMap nameCache;

		ArgumentCacheState(int depth, NdHashMap valueCache, NdHashMap nameCache) {
			this.depth = depth;
			this.valueCache = valueCache;
			this.nameCache = nameCache;
		}

		int getDepth() {
			return depth;
		}

		NdHashMap getValueCache() {
			return valueCache;
		}

		NdHashMap getNameCache() {
			return nameCache;
		}
	}

	NdHashMap getArgumentValueCache() {
		return argumentValueCache;
	}

	NdHashMap getArgumentNameCache() {
		return argumentNameCache;
	}

    /**
     Visitor used to perform validation.
     Errors found during validation are collected and, if there are any,
     reported together in a NdInvalidTemplateException.
      */

    private class TemplateValidator implements NdTemplateVisitor {

        /** Current template */
        private NdTemplate m_template;

        /** Mapping of parameters to arguments */
        private NdHashMap m_argumentsByParameter;

        /** Parameters containing errors */
        private Vector m_errorParameters;

        /** Errors */
        private Vector m_errors;

        /** List of parameters resulting from dynamic arg reference. One entry per template. */
        private Vector m_targetParameters;

        /** List of templates containing the targetParameters */
        private Vector m_targetTemplates;

        /** List of arrays containing elements comprising the traversal
            path from the root template to the respective m_targetParameters entry */
        private Vector m_targetPaths;

        /** Used to detect duplicate override argument names */
        private NdHashMap m_seenOverrideNames;

        /**
         Constructs the visitor for the given template.
         */
        TemplateValidator( NdTemplate template ) {
            // The argument map starts with capacity 21 and the override name map with 11, both
            // with load factor 1.0.
            m_template = template;
            m_argumentsByParameter = new NdHashMap( 21, 1.0f );
            m_seenOverrideNames = new NdHashMap( 11, 1.0f );
        }

        /**
         * Reuses the parser's problem vectors when given, so parse problems and validation
         * problems are reported in one exception. NdTemplateException from the walk is ignored.
         * Any recorded error throws NdInvalidTemplateException; otherwise the dependency map, if
         * there is one, is stored on the template.
         */
        void validate( Vector errors, Vector errorParameters ) throws NdInvalidTemplateException {
            // Collect errors in the caller's vectors, or in fresh ones if none were given.
            m_errorParameters = ( errorParameters != null ? errorParameters : new Vector() );
            m_errors = ( errors != null ? errors : new Vector() );
            try {
                m_template.accept( this );
            } catch ( NdTemplateException e ) {}

            if ( m_errorParameters.size() != 0 ) {
                throw new NdInvalidTemplateException( m_template, m_errorParameters, m_errors );
            } else {
                NdHashMap argsMap = buildArgumentMap();
                if ( argsMap != null ) {
                    m_template.setParameterDependencies( argsMap );
                }
            }
        }

        /** Adds a parameter/message pair to the list of invalid parameters. */
        private void addError( NdTemplateElement element, Exception e ) {
            m_errorParameters.addElement( element );
            m_errors.addElement( e );
        }

        /**
         Generates a hashtable containing
         the best candidate arguments for each parameter. Returns null if no arguments.
         */
        private NdHashMap buildArgumentMap() {
            // Null when no dynamic arguments were recorded. Capacity is size / 2 * 2 + 1, so 4 or
            // 5 entries both give 5. Each parameter's vector of bindings becomes an array.
            NdHashMap map = null;
            int size = m_argumentsByParameter.size();
            if ( 0 != size ) {
                map = new NdHashMap( ( size / 2 * 2 + 1 ), 1.0f );
                Enumeration e = m_argumentsByParameter.keys();
                while ( e.hasMoreElements() ) {
                    NdAbstractParameter param = (NdAbstractParameter) e.nextElement();
                    Vector v = (Vector) m_argumentsByParameter.get( param );
                    ArgumentBinding[] pl = new ArgumentBinding[v.size()];
                    v.copyInto( pl );
                    map.put( param, pl );
                }
            }

            return map;
        }

        /**
         Logs the fact that origParam is affected by
         dynamicArg argument present on the path passadd.
         */
        private void recordDynamicArg( NdAbstractParameter origParam,
                                       NdAbstractParameter targetParam,
                                       NdProviderDynamicArg dynamicArg,
                                       NdAbstractParameter[] passadd ) {
            // Bindings are grouped by target parameter. Each one records the originating
            // parameter, the traversal path and whether the argument was relative.
            Vector v = (Vector) m_argumentsByParameter.get( targetParam );
            if ( null == v ) {
                v = new Vector();
                m_argumentsByParameter.put( targetParam, v );
            }
            ArgumentBinding dp = new ArgumentBinding( origParam, passadd, dynamicArg.isRelative() );
            v.addElement( dp );
        }

        /**
         Registers an dynamic argument with the
         root template (so that it will be set by other templates in the hierarchy).
         */
        private void registerTemplateArgument( NdAbstractParameter param, NdProviderDynamicArg dynamicArg ) {
            // Registers the dependency on the root template of the parameter's containing
            // template, whatever the nesting depth.
            param.getContainingTemplate().getRootTemplate().setStaticDependency( param, dynamicArg );
        }

        /**
         Validates the parameters, override arguments, content sections
         and child templates of a structured template.
         */
        public void visit( NdStructuredTemplate template ) throws NdTemplateException {
            // For each parameter it checks list bounds, whether a non-instantiable parameter is
            // valued, and the override arguments. Each failure is recorded and the next parameter
            // is checked. It then validates content sections and recurses into child templates.
            NdAbstractParameter[] params = template.getParameters();
            for ( int i = 0; i < params.length; i++ ) {
                NdAbstractParameter parameter = params[i];
                NdProviderArg[] osr = parameter.getOverrideArguments();
                NdTemplate parameterTemplate;
                try {
                    parameterTemplate = parameter.getTemplate();

                    // Check value of min and max
                    if ( parameter.isList() && parameter.isInstantiable() ) {
                        NdTemplateParameterList listParam = (NdTemplateParameterList) parameter;

                        int min = listParam.getMinimum();
                        // A negative minimum is an error, for example -1.
                        if ( min < 0 ) {
                            addError( listParam, new NdTemplateException(
                                NdStrings.format3( "IllegalMinimumListValue",
                                                   String.valueOf( min ),
                                                   listParam.getNameForErrorMessage(),
                                                   TemplateLocationNames.describeTemplate( template ) ) ) );
                        }

                        // An unlimited maximum counts as 0 here, so it always passes the negative
                        // check below.
                        int max = 0;
                        if ( !listParam.hasUnlimitedMaximum() ) {
                            max = listParam.getMaximum();
                        }
                        if ( max < 0 ) {
                            addError( listParam, new NdTemplateException(
                                NdStrings.format3( "IllegalMaximumListValue",
                                                   String.valueOf( max ),
                                                   listParam.getNameForErrorMessage(),
                                                   TemplateLocationNames.describeTemplate( template ) ) ) );
                        }
                    }

                    //  Continue processing with the next parameter
                    //  when something is found.
                    //  This helps to find more than one error.
                    if ( !parameter.isInstantiable() ) {
                        // A non-instantiable parameter must be a template argument or have a
                        // valued template. The rest of this parameter's checks are skipped when it
                        // fails.
                        if ( !parameter.isTemplateArgument() && !parameterTemplate.isValued() ) {
                            String path = TemplateLocationNames.describeParameter( parameter );
                            addError( parameter, new NdTemplateException(
                                NdStrings.format2( "ParameterNotValued",
                                                   parameter.getNameForErrorMessage(), path ) ) );
                            continue;
                        }
                    } else if ( osr.length != 0 ) {
                        // For a valued template, the || stops before checkOverrideArguments, which
                        // therefore runs only for structured templates. For those, the inner
                        // isValued test is false, so the block does nothing beyond that check.
                        if ( parameterTemplate.isValued() ||
                             !checkOverrideArguments( parameter, osr, template, parameterTemplate ) ) {
                            if ( parameterTemplate.isValued() ) {
                                if ( !( (NdValuedTemplate) parameterTemplate ).valueIsTemplateReference() ) {
                                    // Make sure no argument has a target
                                    int startErrors = m_errors.size();
                                    for ( int j = 0; j < osr.length; j++ ) {
                                        if ( osr[j].getTarget() != null ) {
                                            String location = TemplateLocationNames.describeTemplate( template );
                                            addError( parameter, new NdTemplateException(
                                                NdStrings.format3( "InvalidOverrideTarget",
                                                                   osr[j].getName(),
                                                                   parameter.getNameForErrorMessage(),
                                                                   location ) ) );
                                        }
                                    }
                                    if ( startErrors != m_errors.size() ) {
                                        continue;
                                    }
                                }

                                for ( int j = 0; j < osr.length; j++ ) {
                                    // Template-argument sources of each dynamic override are
                                    // registered with their root templates.
                                    propagateDynamicArg( osr[j], parameter );
                                }
                            }
                        }
                    }
                } catch ( NdInvalidTemplateException e ) {
                    // If the template is invalid, then report the error.
                    addError( parameter, e );
                    continue;
                } catch ( NdNullTemplateReferenceException e ) {
                    // Attach the parameter whose template reference is null.
                    e.setParameter( parameter );
                    addError( parameter, e );
                    continue;
                } catch ( NdTemplateException e ) {
                    addError( parameter, e );
                    continue;
                }

                // Provider checks run only for valued templates with override arguments, using the
                // cached provider instance for the template's provider name.
                if ( osr.length != 0 && parameterTemplate.isValued() ) {
                    NdValuedTemplate vt = (NdValuedTemplate) parameterTemplate;
                    NdTemplateValueProvider provider;
                    try {
                        provider = getProviderInstance( vt );
                    } catch( NdTemplateException e ) {
                        m_errorParameters.addElement( parameter );
                        m_errors.addElement( e );
                        continue;
                    }
                    // Providers that describe their arguments get descriptor checks. Others skip
                    // the checks for single value, multiple values and repetition.
                    NdProviderArgInfo argInfo = provider instanceof NdProviderArgInfo
                                                          ? (NdProviderArgInfo) provider : null;
                    // Cleared for each parameter, so the repetition check counts names within one
                    // parameter only. For a non-repeatable name x appearing twice, the second x is
                    // reported.
                    m_seenOverrideNames.clear();
                    for ( int j = 0; osr != null && j < osr.length; j++ ) {
                        NdProviderArg arg = osr[j];
                        String argName = arg.getName();
                        try {
                            if ( arg.isSingleValue() ) {
                                if ( arg.isDynamic() ) {
                                    processSingleDynamicArg( template, parameter,
                                                             (NdProviderDynamicArg) arg, j, argInfo );
                                } else if ( argInfo != null &&
                                            !argInfo.getDescriptor( argName ).isSingleValue() ) {
                                    throw new NdTemplateException(
                                        NdStrings.format3(
                                            "OverrideArgNotSingleValue",
                                            argName, parameter.getNameForErrorMessage(),
                                            TemplateLocationNames.describeTemplate( template ) ) );
                                }
                            } else if ( arg.isMultiValue() ) {
                                if ( arg.isDynamic() ) {
                                    processMultiDynamicArg( template, parameter,
                                                            (NdProviderDynamicMultiArg) arg );
                                } else if ( argInfo != null
                                            && !argInfo.getDescriptor(
                                    argName ).isMultiValue() ) {
                                    throw new NdTemplateException(
                                        NdStrings.format3( "OverrideArgNotMultiValue",
                                                           argName, parameter.getNameForErrorMessage(), TemplateLocationNames.describeTemplate( template ) ) );
                                }
                            }
                            if ( argInfo != null &&
                                 !argInfo.getDescriptor( argName ).isRepeatable() ) {
                                if ( null != m_seenOverrideNames.get( argName ) ) {
                                    throw new NdTemplateException(
                                        NdStrings.format3(
                                            "OverrideArgNotRepeatable", argName,
                                            parameter.getNameForErrorMessage(), 
                                            TemplateLocationNames.describeTemplate( template ) ) );
                                }
                                m_seenOverrideNames.put( argName, argName );
                            }
                        } catch ( NullPointerException e ) {
                            // The custom provider did not supply descriptor.
                        } catch ( NdUnsupportedProviderArgException e ) {
                        } catch ( NdTemplateException e ) {
                            addError( parameter, e );
                        }
                    }
                }
            }

            // Check content sections.
            NdContentSection[] sections = template.getContentSections();
            // A failing section is recorded against the template, with the content exception
            // wrapped and the section named.
            for ( int i = 0; i < sections.length; i++ ) {
                try {
                    new ContentValidator( sections[i] ).validateSection();
                } catch ( NdContentNodesException cne ) {
                    addError( template, new NdTemplateException( cne,
                                                                 NdStrings.format2(
                        "ErrorInContentSection", sections[i].getSectionName(),
                        TemplateLocationNames.describeTemplate( template ) ) ) );
                }
            }

            NdTemplate[] templates = template.getTemplates();
            for ( int i = 0; i < templates.length; i++ ) {
                // Child templates are visited with this same validator, so their errors are
                // collected in the same vectors.
                templates[i].accept( this );
            }
        }

        /** Registers a dynamic argument with each template argument it references. */
        private void propagateDynamicArg( NdProviderArg arg,
                                          NdAbstractParameter parameter ) throws NdTemplateException {
            // Non-dynamic arguments are ignored. Each resolved source that is a template argument
            // gets the dynamic argument registered with its root template.
            if ( arg.isDynamic() ) {
                NdProviderDynamicArg ddarg = (NdProviderDynamicArg) arg;
                NdTemplate argTemplate = parameter.getContainingTemplate();
                NdAbstractParameter[] sourceParams =
                    resolveDynamicArgParameters( ddarg, argTemplate );
                for ( int j = 0; j < sourceParams.length; j++ ) {
                    if ( sourceParams[j].isTemplateArgument() ) {
                        // The source param is a template argument so register
                        //  this arg with the template that has the source param.
                        registerTemplateArgument( sourceParams[j], ddarg );
                    }
                }
            }
        }

        /**
         Resolves the parameters that the reference of a dynamic argument
         points to; throws if the path is empty or matches nothing.
         */
        private NdAbstractParameter[] resolveDynamicArgParameters( NdProviderDynamicArg dinfo,
                                                                   NdTemplate contextTemplate ) throws NdTemplateException {
            // Starts from the containing template when the argument is relative and from its root
            // otherwise. An empty path or a path matching no parameter is reported as an invalid
            // parameter path.
            String arg = dinfo.getReference();
            TemplatePath[] args = TemplatePath.parse( arg, null, getReferenceFactory() );
            NdTemplate rootTemplate = contextTemplate;
            if ( !dinfo.isRelative() ) {
                rootTemplate = rootTemplate.getRootTemplate();
            }
            if ( args.length == 0 ) {
                throw new NdTemplateException(
                    NdStrings.format4( "InvalidParameterPath",
                                       dinfo.getReference(), dinfo.getName(),
                                       dinfo.getTemplateParameter().getNameForErrorMessage(),
                                       rootTemplate.getFullNameForErrorMessage() ) );
            }

            NdAbstractParameter[] sourceParams = rootTemplate.lookupParameters( args );
            if ( sourceParams.length == 0 ) {
                throw new NdTemplateException( NdStrings.format4(
                    "InvalidParameterPath", dinfo.getReference(), dinfo.getName(),
                    dinfo.getTemplateParameter().getNameForErrorMessage(),
                    rootTemplate.getFullNameForErrorMessage() ) );
            }
            return sourceParams;
        }

        /**
         Returns true if an error occurred for some parameter.
         */
        private boolean checkOverrideArguments( NdAbstractParameter containingParameter,
                                                NdProviderArg[] osr,
                                                NdTemplate containingTemplate,
                                                NdTemplate overriddenTemplate ) throws
            NdTemplateException, NdInvalidTemplateException {
            // Resolves each argument's target parameter by full name and requires it to be a
            // template argument. A name repeated for a target that is not repeatable is an error.
            // Dynamic sources are registered with their root templates. Returns true when this
            // call added errors.
            int startErrors = m_errors.size();

            // Validate that each target reference has not already been overridden.
            //  Also check any dynamic arguments that are used in the
            //  process.
            int args = osr.length;
            // Same capacity rule as buildArgumentMap, so 3 arguments give 3.
            int mapSize = args / 2 * 2 + 1;
            NdHashMap nameToParamMap = new NdHashMap( mapSize, 1.0f );
            for ( int j = 0; j < args; j++ ) {
                String pname = osr[j].getFullName();
                NdAbstractParameter targetParam =
                    (NdAbstractParameter) nameToParamMap.get( pname );

                if ( targetParam == null ) {
                    targetParam = overriddenTemplate.lookupTargetParameter( osr[j] );
                    if ( targetParam == null ) {
                        m_errorParameters.addElement( containingParameter );
                        m_errors.addElement(
                            new NdTemplateException( NdStrings.format4(
                                "TargetDoesNotContainParameter",
                                targetOrTemplateName( osr[j], overriddenTemplate ),
                                containingParameter.getNameForErrorMessage(),
                                TemplateLocationNames.describeTemplate( containingTemplate ),
                                osr[j].getName() ) ) );
                    } else if ( !targetParam.isTemplateArgument() ) {
                        m_errorParameters.addElement( containingParameter );
                        m_errors.addElement(
                            new NdTemplateException( NdStrings.format3(
                                "InvalidParamReference",
                                containingParameter.getNameForErrorMessage(),
                                TemplateLocationNames.describeTemplate( containingTemplate ),
                                targetOrTemplateName( osr[j], overriddenTemplate ) ) ) );
                    } else {
                        nameToParamMap.put( pname, targetParam );
                    }
                } else {
                    // A repeated full name can only reach this branch after its first occurrence
                    // stored a target, and that target is cast to a structured template argument
                    // to read its repeatable flag.
                    NdStructuredTemplateArgument sta = (NdStructuredTemplateArgument) targetParam;
                    if ( !sta.isRepeatable() ) {
                        m_errorParameters.addElement( containingParameter );
                        m_errors.addElement( new NdTemplateException( NdStrings.format4(
                            "MoreThanOneOverrideForSTA",
                            targetParam.getNameForErrorMessage(),
                            targetOrTemplateName( osr[j], overriddenTemplate ),
                            containingParameter.getNameForErrorMessage(),
                            TemplateLocationNames.describeTemplate( containingTemplate ) ) ) );
                    }
                }

                if ( osr[j].isDynamic() ) {
                    NdProviderDynamicArg dyArg = (NdProviderDynamicArg) osr[j];
                    // Get the source parameter(s) so we can remember them
                    NdAbstractParameter[] sourceParams =
                        resolveDynamicArgParameters( dyArg, containingTemplate );
                    // A single-value dynamic argument is registered with each resolved source. A
                    // multi-value one is registered with every valued parameter of each structured
                    // source template, except those whose value is a template reference.
                    if ( !dyArg.isMultiValue() ) {
                        for ( int k = 0; k < sourceParams.length; k++ ) {
                            registerTemplateArgument( sourceParams[k], dyArg );
                        }
                    } else {

                        // For a multi-value argument, register it with every
                        //  valued parameter of each structured source template.

                        for ( int k = 0; k < sourceParams.length; k++ ) {
                            NdTemplate argTemplate = sourceParams[k].getTemplate();
                            if ( !argTemplate.isValued() ) {
                                NdAbstractParameter[] argParams = ( (NdStructuredTemplate) argTemplate
                                                                                     ).getParameters();
                                for ( int ii = 0; ii < argParams.length; ii++ ) {
                                    NdTemplate pTemplate = argParams[ii].getTemplate();
                                    if ( pTemplate.isValued() &&
                                         !pTemplate.valueIsTemplateReference() ) {
                                        registerTemplateArgument( argParams[ii], dyArg );
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return ( startErrors != m_errors.size() );
        }

        /** Returns the argument's target, or the template's description if it has none. */
        private String targetOrTemplateName( NdProviderArg arg, NdTemplate template ) {
            // Falls back to the template's description when the argument names no target.
            String targetName = arg.getTarget();
            if ( null == targetName ) {
                targetName = TemplateLocationNames.describeTemplate( template );
            }
            return targetName;
        }

        /** Resolves a single-value dynamic argument and records it for each valued target. */
        private void processSingleDynamicArg( NdStructuredTemplate containingTemplate,
                                              NdAbstractParameter containingParameter,
                                              NdProviderDynamicArg dynamicArg,
                                              int index, NdProviderArgInfo argInfo ) throws NdTemplateException {
            // When the provider's descriptor wants a list, the single argument is converted to a
            // list argument and written back at its index. Every target must be valued, and a
            // binding is recorded for each target found.
            if ( argInfo != null &&
                 argInfo.getDescriptor( dynamicArg.getName() )
                        .isListValue() ) {
                // Convert a single value to a list value.
                dynamicArg = new NdProviderDynamicListArg( (NdProviderDynamicSingleArg) dynamicArg );
                // Store the converted argument on the parameter.
                containingParameter.setOverrideArgumentAt(dynamicArg, index);
            }
            try {
                resolveDynamicReference( containingTemplate, dynamicArg );
            } catch ( NdTemplateException lie ) {
                throw new NdTemplateException( lie, NdStrings.format3(
                    "BadDynamicArgReference",
                    dynamicArg.getName(), containingParameter.getNameForErrorMessage(),
                    TemplateLocationNames.describeTemplate( containingTemplate ) ) );
            }
            for ( int k = 0, len = m_targetParameters.size(); k < len; k++ ) {
                // Check that the target is valued.
                if ( !( (NdTemplate) m_targetTemplates.elementAt( k ) ).isValued() ) {
                    // This exception will be shipped as an errorParameter
                    throw new NdTemplateException(
                        NdStrings.format1( "ParameterReferenceNotValued", dynamicArg.getReference() ) );
                }
                recordDynamicArg( containingParameter, (NdAbstractParameter) m_targetParameters.elementAt( k ),
                                  dynamicArg,
                                  (NdAbstractParameter[]) m_targetPaths.elementAt( k ) );
            }
        }

        /** Resolves a multi-value dynamic argument and checks its parameter mappings. */
        private void processMultiDynamicArg( NdStructuredTemplate containingTemplate,
                                             NdAbstractParameter containingParameter,
                                             NdProviderDynamicMultiArg dynamicMultiArg )
            throws NdTemplateException {
            // Every target must be a structured template. Each parameter mapping of the argument
            // is then checked against each target.
            try {
                resolveDynamicReference( containingTemplate, dynamicMultiArg );
            } catch ( NdTemplateException lie ) {
                throw new NdTemplateException( lie, NdStrings.format3(
                    "BadDynamicArgReference",
                    dynamicMultiArg.getName(), containingParameter.getNameForErrorMessage(),
                    TemplateLocationNames.describeTemplate( containingTemplate ) ) );
            }
            for ( int k = 0, len = m_targetParameters.size(); k < len; k++ ) {
                NdTemplate target = (NdTemplate) m_targetTemplates.elementAt( k );
                if ( target.isValued() ) {
                    // This exception will be shipped as an errorParameter
                    throw new NdTemplateException(
                        NdStrings.format1( "ParameterReferenceNotStructured",
                                           dynamicMultiArg.getReference() ) );
                }

                // Check that the remap clauses are valid.
                NdParameterMapping[] mappings = dynamicMultiArg.getMappings();
                for ( int j = 0; j < mappings.length; j++ ) {
                    resolveMappedParameter( target, containingTemplate, containingParameter,
                                            dynamicMultiArg, mappings[j],
                                            (NdAbstractParameter[]) m_targetPaths.elementAt( k ) );
                }
            }
        }

        /** Checks one parameter mapping and records the mapped parameter as a target. */
        private void resolveMappedParameter( NdTemplate targetTemplate,
                                             NdTemplate containingTemplate,
                                             NdAbstractParameter
                                                     containingParameter,
                                             NdProviderDynamicArg dynamicArg,
                                             NdParameterMapping
                                                     mapping,
                                             NdAbstractParameter[]
                                                     targetPath ) {
            // The mapped parameter must exist. It may not be a list or non-instantiable when the
            // argument is multi-valued. Its binding path is the target path plus this parameter,
            // so [p1, p2] with q gives [p1, p2, q].
            NdAbstractParameter targetParameter =
                targetTemplate.lookupParameter( mapping.getParameterName() );
            if ( targetParameter == null ) {
                addError( targetTemplate,
                          new NdTemplateException( NdStrings.format3(
                                  "UnableToLocateReferencedParam",
                                  mapping.getParameterName(),
                                  TemplateLocationNames.describeTemplate( targetTemplate ),
                                  TemplateLocationNames.describeTemplate( containingTemplate ) ) ) );
            } else {
                if ( targetParameter.isList() && dynamicArg.isMultiValue() ) {
                    addError( targetParameter, new NdTemplateException(
                        NdStrings.format2( "ParameterCannotSupplyValueBecauseList",
                                           targetParameter.getNameForErrorMessage(),
                                           mapping.getArgName() ) ) );
                } else if ( !targetParameter.isInstantiable() && dynamicArg.isMultiValue() ) {
                    addError( targetParameter, new NdTemplateException(
                        NdStrings.format2(
                            "ParameterCannotSupplyValueBecauseNonInstantiable",
                            targetParameter.getNameForErrorMessage(),
                            mapping.getArgName() ) ) );
                } else {
                    NdAbstractParameter[] aPath = new NdAbstractParameter[targetPath.length + 1];
                    System.arraycopy( targetPath, 0, aPath, 0, targetPath.length );
                    aPath[targetPath.length] = targetParameter;
                    recordDynamicArg( containingParameter, targetParameter, dynamicArg, aPath );
                }
            }
        }

        /**
         Resolves the parameter(s) referenced in a dynamic
         argument and makes sure it resolves or else throws an exception.
         Fills in targetParameters, targetTemplates and targetPaths.
         */
        private void resolveDynamicReference( NdStructuredTemplate containingTemplate, NdProviderDynamicArg dynamicArg ) throws NdTemplateException {

            // Resets the three target vectors on every call. processSingleDynamicArg and
            // processMultiDynamicArg read them right after this returns.
            String dynamicPathString = dynamicArg.getReference();
            TemplatePath[] paths = TemplatePath.parse( dynamicPathString, null, getReferenceFactory() );
            if ( paths.length == 0 ) {
                throw new NdTemplateException(
                    NdStrings.getString( "NullDynamicArgReference" ) );
            }

            NdAbstractParameter[] params = new NdAbstractParameter[paths.length];
            NdTemplate startingTemplate;
            if ( dynamicArg.isRelative() ) {
                startingTemplate = containingTemplate;
            } else {
                startingTemplate = containingTemplate.getRootTemplate();
            }

            // Walk the path and rebuild path errors as template exceptions.

            m_targetParameters = new Vector();
            m_targetTemplates = new Vector();
            m_targetPaths = new Vector();

            try {
                walkPath( 0, paths, startingTemplate, params, false );
            } catch ( NdInvalidPathElementException e ) {
                throw new NdTemplateException( TemplatePath.formatError( dynamicPathString, e ) );
            } catch ( NdTemplateInvalidPathException e ) {
                throw new NdTemplateException( NdStrings.format2(
                    "NoTemplateSupportsPath", e.getSubPath(), e.getPath() ) );
            }

        }

        /**
         Sub method of resolveDynamicReference.
         */
        private void walkPath( int level, TemplatePath[] paths, NdTemplate currentTemplate,
                               NdAbstractParameter[] params, boolean directFound ) throws NdTemplateException,
                                                                                          NdInvalidPathElementException {
            // Walks the path from the given level. If the previous step was direct and the current
            // template references that step's parameter, the target cannot be fixed here and
            // nothing is recorded. Otherwise the last parameter, the final template and the params
            // array are recorded.
            boolean direct = directFound;
            NdTemplate template = currentTemplate;
            for ( int i = level; i < paths.length; i++ ) {
                if ( direct ) {
                    if ( template.referencesTemplateParameter( params[i - 1] ) ) {
                        // The target cannot be determined here,
                        // so return without adding anything.
                        return;
                    }
                }

                // Each step stores its parameter in the shared params array, which is recorded
                // itself as the path, not a copy of it.
                params[i] = paths[i].lookup( template );
                template = paths[i].resolveTemplate( template );
                direct = paths[i].isDirect();
            }

            m_targetParameters.addElement( params[params.length - 1] );
            m_targetTemplates.addElement( template );
            m_targetPaths.addElement( params );
        }

        // The visitor interface
        //  requires that all the methods be implemented

        public void visit( NdTemplateParameter parameterTemplate ) {
        }

        /**
         * These element kinds need no checks. Structured templates visit their own children
         * through getTemplates.
         */
        public void visit( NdTemplateParameterList parameterTemplate ) {
        }

        public void visit( NdNonInstantiableParameter parameterTemplate ) {
        }

        public void visit( NdValuedTemplate template ) {
        }
    } // End of validity checker

  /**
   * Copied from the static cap when the manager is built. setMaximumErrorsToLog changes only this
   * manager.
   */
  private int maxErrorsToLog = maxTemplateErrorsToLog;

  /**
   * Stored for callers through the getter and setter only; this class does not read it for any
   * decision.
   */
  private boolean handlingSecondaryEvents;

  /**
   * Checks every foreach, placeholder and static placeholder in one content section and throws all
   * failures together. A template exception from the walk itself is ignored.
   */
  private class ContentValidator extends NdDefaultContentVisitor {
    private NdContentSection section;

    private Vector exceptions;

    private Vector failedElements;

    ContentValidator(NdContentSection section) {
      this.section = section;
    }

    void validateSection() throws NdContentNodesException {
      exceptions = new Vector();
      failedElements = new Vector();
      try {
        section.accept(this);
      } catch (NdTemplateException e) {
      }
      if (failedElements.size() != 0) {
        throw new NdContentNodesException(section, failedElements, exceptions);
      }
    }

    private void addError(NdContentElement element, Exception e) {
      failedElements.addElement(element);
      exceptions.addElement(e);
    }

    /**
     * Each path step must resolve and the last one must be a list. The first failing step is
     * reported. The body is visited even after an error, so nested problems are reported too.
     */
    public void visit(NdForeach foreach) throws NdTemplateException {
      final String reference = foreach.getReference();
      try {
        TemplatePath[] paths =
          TemplatePath.parse(reference, null, getReferenceFactory());
        if (paths.length != 0) {
          NdTemplate template = section.getTemplate();
          if (!foreach.isRelative()) {
            // A foreach that is not relative resolves from the root template instead of the
            // section's template.
            template = template.getRootTemplate();
          }
          for (int i = 0; i < paths.length; ++i) {
            NdAbstractParameter parameter = paths[i].lookup(template);
            if (parameter == null) {
              addError(foreach, new NdTemplateException(NdStrings
                .format1("ForeachRefDoesNotResolve", reference)));
              break;
            }
            if (i == paths.length - 1 && !parameter.isList()) {
              addError(foreach, new NdTemplateException(NdStrings.format2(
                "ForeachRefLastElem", paths[i], reference)));
              break;
            }
            template = paths[i].resolveTemplate(template);
          }
        } else {
          addError(foreach, new NdTemplateException(NdStrings
            .getString("NullForeachReference")));
        }
      } catch (NdTemplateException e) {
        addError(foreach, e);
      } catch (NdInvalidPathElementException e) {
        addError(foreach, new NdTemplateException(TemplatePath.formatError(
          reference, e)));
      }
      foreach.getBody().accept(this);
    }

    /**
     * An empty reference or a path that resolves through no allowed value is reported. Parse and
     * template errors are recorded instead of thrown.
     */
    public void visit(NdPlaceholder placeholder) {
      final String reference = placeholder.getReference();
      try {
        TemplatePath[] paths =
          TemplatePath.parse(reference, null, getReferenceFactory());
        if (paths.length == 0) {
          addError(placeholder, new NdTemplateException(NdStrings
            .getString("NullPlaceholderReference")));
        } else {
          NdTemplate template = section.getTemplate();
          if (!placeholder.isRelative()) {
            template = template.getRootTemplate();
          }
          if (!pathResolves(0, paths, template)) {
            addError(placeholder, new NdTemplateException(NdStrings.format1(
              "PlaceholderRefDoesNotResolve", reference)));
          }
        }
      } catch (NdTemplateException e) {
        addError(placeholder, e);
      } catch (NdInvalidTemplateException e) {
        addError(placeholder, e);
      }
    }

    /**
     * The referenced template must be valued and its provider must supply content values.
     */
    public void visit(NdStaticPlaceholder placeholder)
      throws NdTemplateException {
      try {
        final NdTemplate template =
          placeholder.getTemplateReference().lookupTemplate(
            section.getTemplate());
        if (!template.isValued()) {
          addError(placeholder, new NdTemplateException(NdStrings.format1(
            "StaticPlaceholderNotValued",
            TemplateLocationNames.describeTemplate(template))));
        } else if (!(((NdValuedTemplate) template).getProvider() instanceof NdTemplateContentValueProvider)) {
          addError(placeholder, new NdTemplateException(NdStrings.format1(
            "NotContentValueProvider",
            TemplateLocationNames.describeTemplate(template))));
        }
      } catch (NdInvalidTemplateException e) {
        addError(placeholder, e);
      }
    }

    /**
     * Resolves the path step by step. At an intermediate template whose value is a template
     * reference, the rest of the path is tried from each allowed value's template, and it succeeds
     * if any one does. For a.b.c where a allows R1 and R2, b.c is tried from R1's template and
     * then from R2's.
     */
    private boolean pathResolves(final int index, TemplatePath[] paths,
      NdTemplate template) throws NdTemplateException, NdInvalidTemplateException {
      NdTemplate current = template;
      int next = index;
      while (next < paths.length) {
        try {
          current = paths[next++].resolveTemplate(current);
        } catch (NdInvalidPathElementException e) {
          return false;
        }
        if (next != paths.length) {
          if (current.valueIsTemplateReference()) {
            // if there's more than one value here, we have to go at them all
            NdValuedTemplate valued = (NdValuedTemplate) current;
            final String[] refs =
              valued.getAllowedValuesForParameter(null, null, null);
            for (int k = 0; k < refs.length; ++k) {
              if (pathResolves(next, paths, getReferenceFactory()
                .createRepositoryItemReference(refs[k]).lookupTemplate(valued))) {
                return true; // if any lead to success,we're okay
              }
            }
            return false;
          }
        }
      }
      return true;
    }
  }

  /**
   * Cache key for templatesByLocation. The hash uses only the location, so keys of every mode for
   * the same location fall in one bucket, which the equality rules need to match across modes.
   */
  private static class LocationKey {
    /**
     * A named key matches another named key with an equal name, where two null names match each
     * other.
     */
    static final int MODE_NAMED = 0;

    /**
     * Matches any key with an equal location, whatever its mode or name. The built-ins are stored
     * with it.
     */
    static final int MODE_ANY = 1;

    /**
     * Matches only keys that match any version. doLoadTemplate's first probe uses it to find
     * built-ins without a version lookup.
     */
    static final int MODE_NONE = 2;

    private NdLocation location;

    private String name;

    private int mode;

    private int hash;

    LocationKey(NdLocation location) {
      this.location = location;
      this.name = null;
      this.mode = MODE_NAMED;
      this.hash = location.hashCode();
    }

    LocationKey(NdLocation location, int mode) {
      this(location);
      this.mode = mode;
    }

    LocationKey(NdLocation location, String name) {
      this(location);
      this.name = name;
    }

    NdLocation getLocation() {
      return this.location;
    }

    public int hashCode() {
      return hash;
    }

    /**
     * Locations must be equal. Then a key that matches any version on either side gives true, a
     * probe-only key on either side gives false, and otherwise the names are compared. A
     * non-LocationKey gives false.
     */
    public boolean equals(Object o) {
      try {
        LocationKey other = (LocationKey) o;
        if (!location.equals(other.location)) {
          return false;
        }
        if (mode == MODE_ANY || other.mode == MODE_ANY) {
          return true;
        }
        if (mode == MODE_NONE || other.mode == MODE_NONE) {
          return false;
        }
        if (name == null) {
          return other.name == null;
        }
        return name.equals(other.name);
      } catch (ClassCastException e) {
        return false;
      }
    }
  }

  /**
   * Return the maximum number of errors to log.
   */
  public int getMaximumErrorsToLog() {
    // Returns this manager's own copy of the cap, initialised from the static value.
    return maxErrorsToLog;
  }

  /**
   * Set the maximum number of errors to log.
   */
  public void setMaximumErrorsToLog(final int max) {
    maxErrorsToLog = max;
  }

  void reportException(final Exception e) {
    // Without a project the exception is dropped silently.
    if (project != null) {
      NdPromProjectUtil.fireMiscellaneousExceptionEvent(project, e);
    }
  }

  public NdPromProject getProject() {
    return project;
  }

  /**
   * Asks the connected workspace for the version under the lock, so a workspace must be connected.
   */
  public String getVersionToLoad(final NdWorkspaceItemLoadingContext context,
    NdLocation location) throws NdRepositoryException {
    acquireLock();
    try {
      return workspace.getVersionToLoad(context, location);
    } finally {
      releaseLock();
    }
  }

  public boolean isHandlingSecondaryEvents() {
    return handlingSecondaryEvents;
  }

  public void setHandlingSecondaryEvents(final boolean flag) {
    handlingSecondaryEvents = flag;
  }

  /**
   * The mutex is reentrant, so public methods may call each other while holding it. An interrupt
   * while waiting is rethrown as a runtime exception.
   */
  public void acquireLock() {
    try {
      lock.acquire();
    } catch (InterruptedException e) {
      throw new NdTemplateRuntimeException(e);
    }
  }

  public void releaseLock() {
    // Each acquireLock must be matched by one release, which is why every locked method releases
    // in finally.
    lock.release();
  }

  public boolean tryLock(long timeout) {
    try {
      // Gives up after the timeout and returns false, and also returns false when interrupted
      // while waiting.
      return lock.attempt(timeout);
    } catch (InterruptedException e) {
      return false;
    }
  }

  public Thread getLockingThread() {
    return lock.getLockingThread();
  }

  public void putTemplateResolverAgent(String name, NdRuleAgent agent) {
    // Held weakly, so registering an agent does not stop it from being garbage collected.
    NdWeakReference reference = NdWeakReferenceFactory.getInstance()
      .createReference(agent);
    dependencyMap.put(name, reference);
  }

  public NdRuleAgent getTemplateResolverAgent(String name) {
    NdRuleAgent agent = null;
    // Returns null for an unknown name or a collected agent, and in the second case removes the
    // stale entry.
    NdWeakReference reference = (NdWeakReference) dependencyMap.get(name);
    if (reference != null) {
      agent = (NdRuleAgent) reference.get();
      if (agent == null) {
        dependencyMap.remove(name);
      }
    }
    return agent;
  }

  public void clearTemplateResolverAgentCache() {
    // Drops every registered agent name, whether or not its agent is still alive.
    dependencyMap.clear();
  }

}
