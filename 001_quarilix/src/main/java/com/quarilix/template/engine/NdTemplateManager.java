package com.quarilix.template.engine;

import com.quarilix.objects.base.NdWeakReferenceFactory;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectoryRemovedEvent;
import com.quarilix.repository.base.NdWorkspaceEvent;
import com.quarilix.repository.base.NdWorkspaceListener;
import com.quarilix.repository.base.NdWorkspaceRenamedEvent;
import com.quarilix.repository.base.internal.Lockable;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdReferenceFactory;
import com.quarilix.repository.naming.NdReferenceResolver;
import com.quarilix.repository.naming.NdRepositoryItemReference;
import com.quarilix.system.NdReentrantMutex;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.TypeIdRegistry;
import com.quarilix.util.TypeIdException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * The Template Manager is the central object for handling templates
 * and keeping repository references up to date.
 */
public class NdTemplateManager
    implements NdWorkspaceListener, Lockable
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

    static
    {
        // The default of 10 stays whenever the property is missing, not a number, zero or
        // negative. For example "0" or "abc" keep 10, while "25" gives 25.
        maxTemplateErrorsToLog = 10;
        TypeIdException.initialize();

        String value = NdSystemProperties.getSystemProperty("nd.maxTemplateErrorsToLog");
        if (value != null)
        {
            try
            {
                final int max = Integer.parseInt(value);
                if (max > 0)
                    maxTemplateErrorsToLog = max;
            }
            catch (NumberFormatException nfe)
            {
                // ignore, use the default
            }
        }

        // Read once when the class loads. Changing the property later has no effect on this flag.
        debugEnabled = NdSystemProperties.getBooleanSystemProperty("nd.traceProviderLoad");
    }

    /** The project */
    private final NdPromProject project;

    private NdHashMap templatesByName;
    private NdHashMap templatesByReference;
    /** Factory for weak references */
    private NdWeakReferenceFactory weakReferenceFactory;
    private final TemplateXmlParser eventHandler;
    /** Helper object for template saving */
    private NdTemplateWriter templateWriter;
    private final InstantiationParser instantiationParser;
    /** Writer for instantiation */
    private NdInstantiationWriter instantiationWriter;
    /** Reader for deployment */
    private NdDeploymentReader deploymentReader;
    /** Writer for deployment */
    private NdDeploymentWriter deploymentWriter;
    /** The workspace */
    private NdWorkspace workspace;
    private final Vector listeners;
    private Hashtable connectionProps;
    private NdHashMap attributeMapV;
    private NdHashMap attributeMapW;
    private NdHashMap attributeMapX;
    private NdHashMap attributeMapY;
    private Vector pendingVector;
    /** Helper object for shared provider operations */
    private final NdProviderContext providerContext;
    private int depth;
    private Vector itemsMarkedForDeletion;
    private Vector inProgress;
    private NdHashMap argumentValueCache;
    private NdHashMap argumentNameCache;
    private NdHashMap dependencyMap;
    private int argumentCacheDepth;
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
    private final NdHashMap pendingReferences;
    private NdHashMap builtinTemplates;
    private NdHashMap resolvedContentMap;
    /** Created only when .NET support is enabled */
    private NdHashMap assemblyInfos;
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
    private NdHashMap providerValueCaches;
    private boolean flagPV;
    /** Stack of flag values */
    private Stack flagStack;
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
        this();
        // providerContext is final and was set by the delegated constructor, so it is never null
        // at this point.
        providerContext.setClassLoadingContext(loader);
    }

    /**
     * Initializes a new instance of TemplateManager.
     */
    public NdTemplateManager()
    {
        // No project, and no reference factory, so getReferenceFactory builds a default one on
        // first use.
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
        // Normally the first id is 11 and the fallback is 12. With .NET support enabled they
        // become 14 and 15.
        int customlib = 11;
        int dotnetlib = 12;

        // The .NET setting is read on every construction, so managers created before and after a
        // change in it can register different type ids.
        if (NdDotNETLib.isDotNETSupportEnabled())
        {
            customlib = 14;
            dotnetlib = 15;
        }

        // fall back to the second type id if the first cannot be registered
        try
        {
            // This type id registration runs before any field is set. If the first id is refused,
            // the second is tried. A failure of the second is not caught and leaves the
            // constructor, so no manager is created.
            TypeIdRegistry.registerTypeId(customlib);
        }
        catch (TypeIdException e)
        {
            TypeIdRegistry.registerTypeId(dotnetlib);
        }

        lock = new NdReentrantMutex();
        this.project = project;
        this.templatesByName = new NdHashMap(101, 1.0f);
        this.templatesByReference = new NdHashMap(101, 1.0f);
        this.registry = registry;
        // The registry gets this manager while eventHandler, the parsers, providerContext and
        // every map below are still null. Anything setManager does must not touch state that is
        // assigned later in this constructor.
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
        // initBuiltinTemplates runs before flagStack, the argument caches, dependencyMap, the .NET
        // maps and the provider value caches are assigned, so it sees all of them as null. Move it
        // down if it ever needs one of them.
        this.initBuiltinTemplates();
        this.flagStack = new Stack();
        // flagStack starts with one TRUE entry rather than empty.
        this.flagStack.push(Boolean.TRUE);

        // The argument caches stay null until created elsewhere, with argumentCacheDepth starting
        // at 0 to match.
        this.argumentValueCache = null;
        this.argumentNameCache = null;
        this.dependencyMap = new NdHashMap(10, 1.0f);
        this.argumentCacheDepth = 0;
        this.cacheStack = new Stack();

        // assemblyInfos and assemblyInfoListeners remain null when .NET support is disabled, so
        // code using them must check for null or for .NET support first.
        if (NdDotNETLib.isDotNETSupportEnabled())
        {
            this.assemblyInfos = new NdHashMap(101, 1.0f);
            this.assemblyInfoListeners = new Vector();
        }

        NdHashMap map = new NdHashMap(101, 1.0f);
        // The "ResolveInvocations" map is installed before the provider value caches below exist.
        setProperty("ResolveInvocations", map);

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
        this.providerContext.setCheckProviderReturnValuesEnabled(enable);
    }

    public void enableMigrationWorkaround()
    {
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
        // The factory is created on first use, not at construction. A factory given to the
        // constructor or set through setReferenceFactory takes precedence, and the 5.x or 6.x
        // choice is made from the system property as it stands at that first call.
        if (referenceFactory == null)
        {
            try
            {
                NdReferenceFactory factory;
                if (NdSystemProperties.isReferentialIntegrityDisabled())
                    factory = new Nd5xReferenceFactory();
                else
                    factory = new Nd6xReferenceFactory(this);

                // The factory is installed through the setter, so an override of
                // setReferenceFactory also sees the default factory. The shown setter never
                // throws, which is why the checked exception is only wrapped.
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
        // The cached referenceResolver is not cleared here. Once getReferenceResolver has run, it
        // keeps returning the resolver of the earlier factory. Passing null only makes the next
        // getReferenceFactory build a default factory.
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
            // The check and the creation happen under the lock, so concurrent callers of this
            // method share one resolver. The finally releases the lock even when creating the
            // factory or the resolver throws.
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

        final NdLocation location = event.getLocation();
        try
        {
            // With a project, events located outside it are ignored. Without a project, every
            // event is processed.
            if (project != null && !NdPromProjectUtil.isAbsoluteLocationInProject(project, location))
                return;
        }
        catch (Exception ex)
        {
            // If the project check itself fails, the event is dropped after reporting with a
            // project. Without a project, the failure is rethrown as a runtime exception.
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
            final NdReferenceResolver resolver = getReferenceResolver();
            NdRepositoryItemReference reference;

            // Event types other than 1, 2, 3, 5 and 6 fall through and change nothing.
            switch (event.getEventType())
            {
            case 2:
                registerReference(event);
                break;
            case 5:
                resolver.removeLocation(event.getLocation());
                break;
            case 1:
                reference = referenceFromEvent(event);
                if (event.isModificationLocallyDeleted())
                {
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
                        // This runs whether or not the reference had to be re-added, so the
                        // locally deleted mark is always cleared for an entry that is no longer
                        // marked for deletion.
                        resolver.unregisterLocallyDeletedReference(reference, location);
                    }
                }
                else
                {
                    // A null reference, from an entry without a guid, is skipped here. So is a
                    // reference already resolving to this location. Otherwise any entry held for
                    // this location is removed first, so the location ends up with only the new
                    // reference.
                    if (reference != null && !location.equals(resolver.resolveReference(reference)))
                    {
                        // replace the existing entry
                        resolver.removeLocation(location);
                        resolver.addReference(reference, location);
                    }
                }
                break;
            case 3:
                refreshAfterChange(event);
                break;
            case 6:
                // Registering must come after refreshAfterChange. For an event that is not a
                // rename, removeOldLocations drops event.getLocation(), which is the same location
                // registerReference adds to, so registering first would be undone at once.
                refreshAfterChange(event);
                registerReference(event);
                break;
            }

        }
        catch (Exception ex)
        {
            // Failures while updating the resolver are reported to the project and processing ends
            // there. Without a project they reach the caller wrapped as
            // NdRepositoryRuntimeException.
            if (project != null)
                NdPromProjectUtil.fireMiscellaneousExceptionEvent(project, ex);
            else
                throw new NdRepositoryRuntimeException(ex);
        }
    }

    private void refreshAfterChange(NdWorkspaceEvent event)
    {
        // Stale resolver locations are removed before handleWorkspaceChange runs, so it works
        // against the resolver without them.
        removeOldLocations(event);
        handleWorkspaceChange(event);
    }

    private void registerReference(NdWorkspaceEvent event) throws NdRepositoryException
    {
        // Entries without a guid are not registered. Entries marked for deletion are recorded as
        // locally deleted rather than added as live references.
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

    private void removeOldLocations(NdWorkspaceEvent event)
    {
        final NdReferenceResolver resolver = getReferenceResolver();

        // For a rename the old location is removed, not the new one, because the new one is
        // registered separately.
        resolver.removeLocation(event instanceof NdWorkspaceRenamedEvent ?
            ((NdWorkspaceRenamedEvent) event).getOldLocation() : event.getLocation());

        // Removing a directory also removes the location of each child event. With no child events
        // only the directory location goes.
        if (event instanceof NdWorkspaceDirectoryRemovedEvent)
        {
            final NdWorkspaceEvent[] childEvents = ((NdWorkspaceDirectoryRemovedEvent) event).getChildEvents();
            for (int i = 0; i < childEvents.length; i++)
                resolver.removeLocation(childEvents[i].getLocation());
        }
    }

    private NdRepositoryItemReference referenceFromEvent(NdWorkspaceEvent event)
    {
        NdRepositoryEntryAttribute[] attributes = event.getAttributes();
        String guid = null;

        // The first attribute whose id is "guid" wins and later ones are ignored. Without one,
        // null is returned and the reference factory is not even created.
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

}
