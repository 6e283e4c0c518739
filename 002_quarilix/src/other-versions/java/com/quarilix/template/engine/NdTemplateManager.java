package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryAuthorizationException;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryEntryNameManager;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryVersionManager;
import com.quarilix.util.BitFlags;
import com.quarilix.util.BitFlagsException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * A <code>NdTemplateManager</code> loads templates, instantiations and
 * deployments from a repository, caches the loaded templates,
 * and supplies them upon request.
 */
public class NdTemplateManager {
    // Built-in templates
    public static final int BUILTIN_BOOLEAN_PROVIDER               = 0;
    public static final int BUILTIN_DATE_PROVIDER                  = 1;
    public static final int BUILTIN_INTEGER_PROVIDER               = 2;
    public static final int BUILTIN_MONEY_PROVIDER                 = 3;
    public static final int BUILTIN_REAL_PROVIDER                  = 4;
    public static final int BUILTIN_STRING_PROVIDER                = 5;
    public static final int BUILTIN_TIME_PROVIDER                  = 6;
    public static final int BUILTIN_LOCALIZEDTIME_PROVIDER         = 7;
    public static final int BUILTIN_TIMESTAMP_PROVIDER             = 8;
    public static final int BUILTIN_LOCALIZEDTIMESTAMP_PROVIDER    = 9;
    public static final int BUILTIN_DURATION_PROVIDER              = 10;
    public static final int BUILTIN_CLASSPROPERTIES_PROVIDER       = 11;
    public static final int BUILTIN_CLASSPROPERTYTYPE_PROVIDER     = 12;
    public static final int BUILTIN_CLASSES_PROVIDER               = 13;
    public static final int BUILTIN_ENUMERATIONITEMS_PROVIDER      = 14;
    public static final int BUILTIN_ENUMERATIONS_PROVIDER          = 15;
    public static final int BUILTIN_FUNCTIONS_PROVIDER             = 16;
    public static final int BUILTIN_NAMEDOBJECTTYPE_PROVIDER       = 17;
    public static final int BUILTIN_NAMEDOBJECTS_PROVIDER          = 18;
    public static final int BUILTIN_PATTERNTYPE_PROVIDER           = 19;
    public static final int BUILTIN_PATTERNS_PROVIDER              = 20;
    public static final int BUILTIN_RULESETS_PROVIDER              = 21;
    public static final int BUILTIN_SRLENTITIES_PROVIDER           = 22;
    public static final int BUILTIN_SRLENTITYTYPE_PROVIDER         = 23;
    public static final int BUILTIN_VARIABLETYPE_PROVIDER          = 24;
    public static final int BUILTIN_VARIABLES_PROVIDER             = 25;
    public static final int BUILTIN_BOOLEANOPERATORS_PROVIDER      = 26;
    public static final int BUILTIN_NUMERICOPERATORS_PROVIDER      = 27;
    public static final int BUILTIN_STRINGOPERATORS_PROVIDER       = 28;
    public static final int BUILTIN_TYPEOPERATORS_PROVIDER         = 29;
    public static final int BUILTIN_TYPEVALUES_PROVIDER            = 30;
    /**
     * Codes are not positions in ALL_BUILTINS: and-or has code 31 but is listed second there and
     * in registerBuiltins.
     */
    public static final int BUILTIN_AND_OR_PROVIDER                = 31;

    /**
     * Each name is both the built-in's local name and its global cache name. getBuiltinTemplate
     * maps each code to one of these.
     */
    public static final String BUILTIN_BOOLEAN_PROVIDER_NAME             = "boolean-provider";
    public static final String BUILTIN_AND_OR_PROVIDER_NAME              = "and-or-provider";
    public static final String BUILTIN_DATE_PROVIDER_NAME                = "date-provider";
    public static final String BUILTIN_INTEGER_PROVIDER_NAME             = "integer-provider";
    public static final String BUILTIN_MONEY_PROVIDER_NAME               = "money-provider";
    public static final String BUILTIN_REAL_PROVIDER_NAME                = "real-provider";
    public static final String BUILTIN_STRING_PROVIDER_NAME              = "string-provider";
    public static final String BUILTIN_TIME_PROVIDER_NAME                = "time-provider";
    public static final String BUILTIN_LOCALIZEDTIME_PROVIDER_NAME       = "localizedtime-provider";
    public static final String BUILTIN_TIMESTAMP_PROVIDER_NAME           = "timestamp-provider";
    public static final String BUILTIN_LOCALIZEDTIMESTAMP_PROVIDER_NAME  = "localizedtimestamp-provider";
    public static final String BUILTIN_DURATION_PROVIDER_NAME            = "duration-provider";
    public static final String BUILTIN_CLASSPROPERTIES_PROVIDER_NAME     = "classproperties-provider";
    public static final String BUILTIN_CLASSPROPERTYTYPE_PROVIDER_NAME   = "classpropertytype-provider";
    public static final String BUILTIN_CLASSES_PROVIDER_NAME             = "classes-provider";
    public static final String BUILTIN_ENUMERATIONITEMS_PROVIDER_NAME    = "enumerationitems-provider";
    public static final String BUILTIN_ENUMERATIONS_PROVIDER_NAME        = "enumerations-provider";
    public static final String BUILTIN_FUNCTIONS_PROVIDER_NAME           = "functions-provider";
    public static final String BUILTIN_NAMEDOBJECTTYPE_PROVIDER_NAME     = "namedobjecttype-provider";
    public static final String BUILTIN_NAMEDOBJECTS_PROVIDER_NAME        = "namedobjects-provider";
    public static final String BUILTIN_PATTERNTYPE_PROVIDER_NAME         = "patterntype-provider";
    public static final String BUILTIN_PATTERNS_PROVIDER_NAME            = "patterns-provider";
    public static final String BUILTIN_RULESETS_PROVIDER_NAME            = "rulesets-provider";
    public static final String BUILTIN_SRLENTITIES_PROVIDER_NAME         = "srlentities-provider";
    public static final String BUILTIN_SRLENTITYTYPE_PROVIDER_NAME       = "srlentitytype-provider";
    public static final String BUILTIN_VARIABLETYPE_PROVIDER_NAME        = "variabletype-provider";
    public static final String BUILTIN_VARIABLES_PROVIDER_NAME           = "variables-provider";
    public static final String BUILTIN_BOOLEANOPERATORS_PROVIDER_NAME    = "booleanoperators-provider";
    public static final String BUILTIN_NUMERICOPERATORS_PROVIDER_NAME    = "numericoperators-provider";
    public static final String BUILTIN_STRINGOPERATORS_PROVIDER_NAME     = "stringoperators-provider";
    public static final String BUILTIN_TYPEOPERATORS_PROVIDER_NAME       = "typeoperators-provider";
    public static final String BUILTIN_TYPEVALUES_PROVIDER_NAME          = "typevalues-provider";

    /**
     * An array of builtin template codes.
     */
    static public final int[] ALL_BUILTINS = {
        BUILTIN_BOOLEAN_PROVIDER               ,
        BUILTIN_AND_OR_PROVIDER                ,
        BUILTIN_DATE_PROVIDER                  ,
        BUILTIN_INTEGER_PROVIDER               ,
        BUILTIN_MONEY_PROVIDER                 ,
        BUILTIN_REAL_PROVIDER                  ,
        BUILTIN_STRING_PROVIDER                ,
        BUILTIN_TIME_PROVIDER                  ,
        BUILTIN_LOCALIZEDTIME_PROVIDER         ,
        BUILTIN_TIMESTAMP_PROVIDER             ,
        BUILTIN_LOCALIZEDTIMESTAMP_PROVIDER    ,
        BUILTIN_DURATION_PROVIDER              ,
        BUILTIN_CLASSPROPERTIES_PROVIDER       ,
        BUILTIN_CLASSPROPERTYTYPE_PROVIDER     ,
        BUILTIN_CLASSES_PROVIDER               ,
        BUILTIN_ENUMERATIONITEMS_PROVIDER      ,
        BUILTIN_ENUMERATIONS_PROVIDER          ,
        BUILTIN_FUNCTIONS_PROVIDER             ,
        BUILTIN_NAMEDOBJECTTYPE_PROVIDER       ,
        BUILTIN_NAMEDOBJECTS_PROVIDER          ,
        BUILTIN_PATTERNTYPE_PROVIDER           ,
        BUILTIN_PATTERNS_PROVIDER              ,
        BUILTIN_RULESETS_PROVIDER              ,
        BUILTIN_SRLENTITIES_PROVIDER           ,
        BUILTIN_SRLENTITYTYPE_PROVIDER         ,
        BUILTIN_VARIABLETYPE_PROVIDER          ,
        BUILTIN_VARIABLES_PROVIDER             ,
        BUILTIN_BOOLEANOPERATORS_PROVIDER      ,
        BUILTIN_NUMERICOPERATORS_PROVIDER      ,
        BUILTIN_STRINGOPERATORS_PROVIDER       ,
        BUILTIN_TYPEOPERATORS_PROVIDER         ,
        BUILTIN_TYPEVALUES_PROVIDER
    };


    //
    // Instance data
    //
    private Hashtable templateCache;
    /**
     * Maps a root template to a Hashtable from parameter to ArgumentBinding[], filled by
     * TemplateValidator.
     */
    private Hashtable rootBindings;
    private TemplateDefinitionParser templateReader;
    private NdTemplateWriter templateWriter;
    private InstantiationParser instantiationReader;
    private NdInstantiationWriter instantiationWriter;
    private NdDeploymentReader deploymentReader;
    private NdDeploymentWriter deploymentWriter;
    private NdRepository    repository;
    private Vector          templateUnloadedListeners;
    private Hashtable       connectionProps;
    private Hashtable       loadedClasses;
    /**
     * One shared provider instance per provider class name.
     */
    private Hashtable       providerCache;
    private Hashtable       classCache;
    private Hashtable       properties;
    private Vector          shutdownListeners;
    private NdProviderContext providerContext;
    /**
     * Number of template or instantiation loads in progress. It is always zero between public
     * calls.
     */
    private int             loadDepth;
    /**
     * Keys of templates that failed validation after being cached. They are removed when loadDepth
     * returns to zero.
     */
    private Vector          pendingUnloadKeys;
    /**
     * Keys of deleted items loaded under a context that allows them. They are removed when
     * loadDepth returns to zero.
     */
    private Vector          deletedTemplateKeys;
    /**
     * Used as a stack: pushes and pops must pair.
     */
    private Vector          contextStack;

    static {
        BitFlagsException.initialize();
    }

    /**
     * Instantiates a new <code>NdTemplateManager</code>.
     * The repository is bound separately, using
     * <code>connectToRepository</code>.
     */
    public NdTemplateManager()
    {
        // Fall back to the alternate flags if the first one cannot be set
        try {
            // Tries flag 5, then 11, then 12. The constructor declares no checked exceptions, so
            // BitFlagsException is unchecked, and a failure on 12 propagates out of the
            // constructor.
            BitFlags.setFlag(5);
        }
        catch (BitFlagsException bfi) {
            try {
                BitFlags.setFlag(11);
            }
            catch (BitFlagsException bfi2) {
                BitFlags.setFlag(12);
            }
        }

        // With load factor 1.0, each table grows only after it holds more than 101 entries.
        templateCache = new Hashtable(101, 1.0f);
        rootBindings = new Hashtable(101, 1.0f);
        templateReader = new TemplateDefinitionParser();
        templateWriter = new NdTemplateWriter();
        instantiationReader = new InstantiationParser();
        instantiationWriter = new NdInstantiationWriter();
        deploymentReader = new NdDeploymentReader();
        deploymentWriter = new NdDeploymentWriter();
        templateUnloadedListeners = new Vector();
        loadedClasses = new Hashtable(101, 1.0f);
        providerCache = new Hashtable(101, 1.0f);
        classCache = new Hashtable(101, 1.0f);
        properties = new Hashtable(101, 1.0f);
        shutdownListeners = new Vector();
        // The context receives this manager before the remaining fields are set.
        providerContext = new NdProviderContext(this);
        contextStack = new Vector();
        loadDepth = 0;
        pendingUnloadKeys = new Vector();
        deletedTemplateKeys = new Vector();
        repository = null;
        // Needs templateCache, so it runs after all the tables exist.
        registerBuiltins();
    }

    /**
     * Returns the provider context associated with this manager.
     *
     * @return the provider context.
     * @see NdProviderContext
     */
    public NdProviderContext getProviderContext()
    {
        return providerContext;
    }

    /**
     * Returns a <code>NdTemplateWriter</code> for serializing templates.
     * Multiple calls to this method will return the same writer.
     *
     * @return a template writer
     */
    public NdTemplateWriter getTemplateWriter()
    {
        return templateWriter;
    }

    /**
     * Returns an <code>NdInstantiationWriter</code> for serializing
     * instantiations.
     *
     * @return an instantiation writer
     */
    public NdInstantiationWriter getInstantiationWriter()
    {
        return instantiationWriter;
    }

    /**
     * Returns a <code>NdDeploymentWriter</code> for serializing
     * deployments.
     *
     * @return a deployment writer
     */
    public NdDeploymentWriter getDeploymentWriter()
    {
        return deploymentWriter;
    }

    /**
     * Connect a repository using the input properties and timeout.
     * @param props        the properties for connecting to a repository
     * @param timeout      the timeout value with which attempt to connect
     * @exception NdRepositoryException if some error occurred during
     *              connecting to a repository.
     */
    public synchronized void connectToRepository(Hashtable props, int timeout) 
                          throws NdRepositoryException
    {
        // Checked before any repository state changes.
        BitFlags.checkFlag(5);
        repository = NdRepositoryFactory.newRepository(props);
        repository.openConnection(timeout);
        // Recorded only after the connection opened without an exception.
        connectionProps = props;
    }

    /**
     * Connect a repository using the input properties.
     * This method calls connectToRepository(props, timeout) with 
     * default timeout.
     * See: connectToRepository(Hashtable, int)
     * @param props        the properties for connecting to a repository
     * @exception NdRepositoryException if some error occurred during
     *              connecting to a repository.
     */
    public void connectToRepository(Hashtable props) throws NdRepositoryException
    {
        connectToRepository(props, 1);
    }
    
    public Hashtable getConnectionProps() {
        return connectionProps;
    }

    /**
     * Disconnects from the repository.  Must be done to close a repository.
     *
     * @exception NdRepositoryException if the connection can't be closed
     */
    public synchronized void disconnectFromRepository() throws NdRepositoryException
    {
        BitFlags.checkFlag(5);

        // The finally resets the state even when closing the connection fails.
        try {
            if (isConnectedToRepository()) {
                repository.closeConnection();
            }
        } finally {
            repository = null;
            // Properties do not survive a disconnect.
            properties = new Hashtable(101, 1.0f);
            // clearCache re-registers the built-ins, so they remain available without a
            // repository.
            clearCache();
        }
    }

    /**
     * Query whether connection to repository is currently open, and
     * established.
     *
     * @return true if yes, and false if not open.
     */
    public boolean isConnectedToRepository()
    {
        if ( repository == null)
            return false;
        else
            return true;
    }

    /**
     * Returns the name of the repository bound to this 
     * <code>NdTemplateManager</code>.
     *
     * @return the name of the repository
     * @exception NdRepositoryException if the repository name could not be read
     */
    public String getRepositoryName() throws NdRepositoryException
    {
        if ( repository != null)
            return repository.getName();
        else
            return null;
    }

    /**
     * Returns the bound repository instance.
     * 
     * @return the repository bound to this <code>NdTemplateManager</code>.
     */
    public NdRepository getRepository()
    {
        return repository;
    }
    
    /**
     * Loads a template based on the path and id contained in the
     * <code>entryName</code> argument.  Once loaded, the instance is
     * added to an internal cache and may be retrieved using
     * <code>lookupTemplate</code>.  
     * 
     * This method is a convenience method that calls loadTemplate(entryName, true)
     * 
     * @param entryName the name of the template to load
     *
     * @return the loaded template
     *
     * @exception NdTemplateException if a problem occurs while loading the template.  
     * 
     * @see #loadTemplate(NdRepositoryEntryName, boolean)
     * @see #loadTemplate(NdRepositoryEntryName, NdRepositoryItemLoadingContext)
     * @see #loadTemplate(String)
     * @see #loadTemplate(NdGlobalName)
     * @see #loadTemplate(NdGlobalName, NdRepositoryItemLoadingContext)
     */
    public NdTemplate loadTemplate(NdRepositoryEntryName entryName) 
             throws NdTemplateException,
                    NdInvalidTemplateException
    {
        return loadTemplateByName(entryName, true, null);
    }

    /**
     * Loads a template, looking it up in the cache first only if
     * <code>useCache</code> is true.
     * @see #loadTemplate(NdGlobalName)
     */
    public NdTemplate loadTemplate(NdRepositoryEntryName entryName, boolean useCache) 
             throws NdTemplateException,
                    NdInvalidTemplateException
    {
        return loadTemplateByName(entryName, useCache, null);
    }

    /**
     * Loads a template based on the path and id contained in the
     * <code>entryName</code> argument.  Once loaded, the instance is
     * added to an internal cache and may be retrieved using
     * <code>lookupTemplate</code>.
     *
     * @param entryName   the name of the template to load
     * @param loadingContext   NdRepositoryItemLoadingContext to be used
     *
     * @return the loaded template
     *
     * @exception NdTemplateException if a problem occurs while loading the template.  
     *
     * @see #loadTemplate(NdRepositoryEntryName)
     * @see #loadTemplate(NdRepositoryEntryName, boolean)
     * @see #loadTemplate(String)
     * @see #loadTemplate(NdGlobalName)
     * @see #loadTemplate(NdGlobalName, NdRepositoryItemLoadingContext)
     */
    public NdTemplate loadTemplate(NdRepositoryEntryName entryName, NdRepositoryItemLoadingContext loadingContext)
             throws NdTemplateException, NdInvalidTemplateException
    {
        return loadTemplateByName(entryName, true, loadingContext);
    }

    private NdTemplate loadTemplateByName(NdRepositoryEntryName entryName, boolean useCache, 
             NdRepositoryItemLoadingContext loadingContext) throws NdTemplateException, NdInvalidTemplateException
    {
        return loadTemplateInternal(new NdGlobalName(repository, entryName), useCache, loadingContext);          
    }
 
    /**
     * Loads a template based on a entry path.
     * The template is not added to the internal cache.
     * @param entryPath  the name of the template to load
     *
     * @return the loaded template
     *
     * @exception NdTemplateException if a problem occurs while loading the
     * template.
     *
     * @see #loadTemplate(NdRepositoryEntryName, boolean)
     * @see #loadTemplate(NdRepositoryEntryName, NdRepositoryItemLoadingContext)
     * @see #loadTemplate(NdGlobalName)
     * @see #loadTemplate(NdGlobalName, NdRepositoryItemLoadingContext)
     */
    public NdTemplate loadTemplate(String entryPath)
             throws NdTemplateException,
                    NdInvalidTemplateException
    {
        // Get the item
        NdRepositoryItem item;

        // This overload neither reads nor fills the cache, ignores versions and deleted state, and
        // registers nothing. Validation may still store root bindings for the result.
        try
        {
            // Need to cast here, since entryPath could name
            // some other kind of entry (i.e. a directory)
            item = (NdRepositoryItem) repository.lookupRepositoryEntry(entryPath);
        }
        catch ( ClassCastException cce )
        {
            throw new NdTemplateException(NdStrings.formatOne("RepositoryEntryNotTemplate", entryPath));
        }
        catch ( NdRepositoryException nre )
        {
            throw new NdTemplateException(nre);
        }
        if (item == null)
        {
            throw new NdTemplateNotFoundException(entryPath);
        }
        try
        {
            NdRepositoryItemContent content = item.getContent(); 
            String templateText = content.getData();
            Vector exceptions = null;
            Vector problemNodes = null;
            NdTemplate template = null;
            try
            {
                // A TemplateValidationException still yields a template. Its errors are passed to
                // the validator below so that all problems surface together.
                template = templateReader.readString(templateText, repository);
            }
            catch (TemplateValidationException tve)
            {
                exceptions = tve.getExceptionList();
                problemNodes = tve.getProblemNodeList();
                template = tve.getTemplate();
            }
            template.setManager(this);
            template.setExternalName(new NdGlobalName(entryPath));
            // Validate the template now that it is bound to this manager
            (new TemplateValidator(template)).validate(exceptions, problemNodes);
            return template;
        }
        catch ( NdRepositoryException nre )
        {
            throw new NdTemplateException(nre);
        }
    }

    /**
     * Loads a template identified by a global name.
     *
     * @param globalName the name of the template item (must not have a subpath)
     *
     * @return the loaded template
     *
     * @exception NdTemplateException if a problem occurs while loading the template.  
     *
     * @see #loadTemplate(NdRepositoryEntryName)
     * @see #loadTemplate(NdRepositoryEntryName, boolean)
     * @see #loadTemplate(NdRepositoryEntryName, NdRepositoryItemLoadingContext)
     * @see #loadTemplate(String)
     * @see #loadTemplate(NdGlobalName, NdRepositoryItemLoadingContext)
     */
    public NdTemplate loadTemplate(NdGlobalName globalName) 
           throws NdTemplateException,
                  NdInvalidTemplateException
    {
        return loadTemplateInternal(globalName, true, null);
    }

    /**
     * Loads a template based on the path and id contained in the
     * <code>name</code> argument.  
     * 
     * @param globalName       the name of the template item
     * (must not contain a subpath)
     * @param loadingContext   NdRepositoryItemLoadingContext to be used
     *
     * @return the loaded template
     *
     * @exception NdTemplateException if a problem occurs while loading 
     *the template.  
     *
     * @see #loadTemplate(NdRepositoryEntryName)
     * @see #loadTemplate(NdRepositoryEntryName, boolean)
     * @see #loadTemplate(NdRepositoryEntryName, NdRepositoryItemLoadingContext)
     * @see #loadTemplate(String)
     * @see #loadTemplate(NdGlobalName)
     */
    public NdTemplate loadTemplate(NdGlobalName globalName, NdRepositoryItemLoadingContext loadingContext) 
           throws NdTemplateException,
                  NdInvalidTemplateException
    {
        return loadTemplateInternal(globalName, true, loadingContext);
    }

    /**
     * Sets a property in the manager property set.
     * 
     * @param key a string identifier for the property
     * @param property the property instance to set
     */
    public void setProperty(Object key, Object property)
    {
        // properties is a Hashtable, so a null key or value throws NullPointerException.
        properties.put(key, property);
    }

    /**
     * Removes a property from the manager property set.
     * 
     * @param key a string identifier for the property
     */
    public void removeProperty(Object key)
    {
        properties.remove(key);
    }

    /**
     * Returns a property from the manager property set for the given key.
     * 
     * @param key a string identifier for the property
     * @return the associated property instance
     */
    public Object getProperty(Object key)
    {
        return properties.get(key);        
    }

    /**
     * Adds a listener that will be informed of manager shutdown events.
     * 
     * @param shutdownListener the listener to add
     */
    public void addShutdownListener(NdTemplateManagerShutdownListener shutdownListener)
    {
        // A listener already registered (by equals) is not added twice.
        if (!shutdownListeners.contains(shutdownListener)) {
            shutdownListeners.addElement(shutdownListener);
        }
    }

    /**
     * Removes a listener.
     * 
     * @param shutdownListener the listener to remove
     */
    public void removeShutdownListener(NdTemplateManagerShutdownListener shutdownListener)
    {
        shutdownListeners.removeElement(shutdownListener);
    }

    /**
     * Notifies the shutdown listeners of managed termination.  This will not
     * cause the connection to the repository to be closed since that binding
     * is managed separately.
     */
    public void shutdown()
    {
        NdTemplateManagerShutdownEvent shutdownEvent = new NdTemplateManagerShutdownEvent(this);
        // Listeners are called in the order they were added. The repository connection stays open.
        for (Enumeration e = shutdownListeners.elements(); e.hasMoreElements(); ) {
            NdTemplateManagerShutdownListener listener = (NdTemplateManagerShutdownListener) e.nextElement();
            listener.managerShutdown(shutdownEvent);
        }
    }

    /**
     * Adds a listener that will be informed whenever a template is removed
     * from the cache.
     * 
     * @param unloadedListener the listener to add
     */
    public void addTemplateUnloadedListener(TemplateUnloadedListener unloadedListener)
    {
        if (!templateUnloadedListeners.contains(unloadedListener)) {
            templateUnloadedListeners.addElement(unloadedListener);
        }
    }

    /**
     * Removes a listener.
     * 
     * @param unloadedListener the listener to remove
     */
    public void removeTemplateUnloadedListener(TemplateUnloadedListener unloadedListener)
    {
        templateUnloadedListeners.removeElement(unloadedListener);
    }

    /**
     * Removes all templates from the manager's internal cache,
     * sends a <code>TemplateEvent</code> to any registered
     * <code>TemplateUnloadedListener</code>s, and registers the
     * built-in templates again.
     */
    public void clearCache()
    {
        // The tables are replaced, not cleared.
        templateCache = new Hashtable(101, 1.0f);
        rootBindings = new Hashtable(101, 1.0f);
        if (templateUnloadedListeners.size() != 0) {
            // This event carries no template, unlike the one sent when a single template is
            // removed.
            TemplateEvent unloadedEvent = new TemplateEvent(this);
            Enumeration e = templateUnloadedListeners.elements();
            while (e.hasMoreElements()) {
                ((TemplateUnloadedListener)e.nextElement()).handleEvent(unloadedEvent);
            }
        }
        // Without this, getBuiltinTemplate would return null after a cache clear.
        registerBuiltins();
    }

    // Register the built-in templates
    private void registerBuiltins()
    {
        registerBuiltin(BUILTIN_BOOLEAN_PROVIDER_NAME            , "BuiltinBooleanDisplayName"            , "com.quarilix.template.engine.provider.NdBooleanProvider");
        registerBuiltin(BUILTIN_AND_OR_PROVIDER_NAME             , "BuiltinAndOrDisplayName"              , "com.quarilix.template.engine.provider.NdAndOrProvider");
        registerBuiltin(BUILTIN_DATE_PROVIDER_NAME               , "BuiltinDateDisplayName"               , "com.quarilix.template.engine.provider.NdDateProvider");
        registerBuiltin(BUILTIN_INTEGER_PROVIDER_NAME            , "BuiltinIntegerDisplayName"            , "com.quarilix.template.engine.provider.NdIntegerProvider");
        registerBuiltin(BUILTIN_MONEY_PROVIDER_NAME              , "BuiltinMoneyDisplayName"              , "com.quarilix.template.engine.provider.NdMoneyProvider");
        registerBuiltin(BUILTIN_REAL_PROVIDER_NAME               , "BuiltinRealDisplayName"               , "com.quarilix.template.engine.provider.NdRealProvider");
        registerBuiltin(BUILTIN_STRING_PROVIDER_NAME             , "BuiltinStringDisplayName"             , "com.quarilix.template.engine.provider.NdStringProvider");
        registerBuiltin(BUILTIN_TIME_PROVIDER_NAME               , "BuiltinTimeDisplayName"               , "com.quarilix.template.engine.provider.NdTimeProvider");
        registerBuiltin(BUILTIN_LOCALIZEDTIME_PROVIDER_NAME      , "BuiltinLocalizedTimeDisplayName"      , "com.quarilix.template.engine.provider.NdLocalizedTimeProvider");
        registerBuiltin(BUILTIN_TIMESTAMP_PROVIDER_NAME          , "BuiltinTimestampDisplayName"          , "com.quarilix.template.engine.provider.NdTimestampProvider");
        registerBuiltin(BUILTIN_LOCALIZEDTIMESTAMP_PROVIDER_NAME , "BuiltinLocalizedTimestampDisplayName" , "com.quarilix.template.engine.provider.NdLocalizedTimestampProvider");
        registerBuiltin(BUILTIN_DURATION_PROVIDER_NAME           , "BuiltinDurationDisplayName"           , "com.quarilix.template.engine.provider.NdDurationProvider");
        registerBuiltin(BUILTIN_CLASSPROPERTIES_PROVIDER_NAME    , "BuiltinClassPropertiesDisplayName"    , "com.quarilix.template.engine.provider.NdClassPropertiesProvider");
        registerBuiltin(BUILTIN_CLASSPROPERTYTYPE_PROVIDER_NAME  , "BuiltinClassPropertyTypeDisplayName"  , "com.quarilix.template.engine.provider.NdClassPropertyTypeProvider");
        registerBuiltin(BUILTIN_CLASSES_PROVIDER_NAME            , "BuiltinClassesDisplayName"            , "com.quarilix.template.engine.provider.NdClassesProvider");
        registerBuiltin(BUILTIN_ENUMERATIONITEMS_PROVIDER_NAME   , "BuiltinEnumerationItemsDisplayName"   , "com.quarilix.template.engine.provider.NdEnumerationItemsProvider");
        registerBuiltin(BUILTIN_ENUMERATIONS_PROVIDER_NAME       , "BuiltinEnumerationsDisplayName"       , "com.quarilix.template.engine.provider.NdEnumerationsProvider");
        registerBuiltin(BUILTIN_FUNCTIONS_PROVIDER_NAME          , "BuiltinFunctionsDisplayName"          , "com.quarilix.template.engine.provider.NdFunctionsProvider");
        registerBuiltin(BUILTIN_NAMEDOBJECTTYPE_PROVIDER_NAME    , "BuiltinNamedObjectTypeDisplayName"    , "com.quarilix.template.engine.provider.NdNamedObjectTypeProvider");
        registerBuiltin(BUILTIN_NAMEDOBJECTS_PROVIDER_NAME       , "BuiltinNamedObjectsDisplayName"       , "com.quarilix.template.engine.provider.NdNamedObjectsProvider");
        registerBuiltin(BUILTIN_PATTERNTYPE_PROVIDER_NAME        , "BuiltinPatternTypeDisplayName"        , "com.quarilix.template.engine.provider.NdPatternTypeProvider");
        registerBuiltin(BUILTIN_PATTERNS_PROVIDER_NAME           , "BuiltinPatternsDisplayName"           , "com.quarilix.template.engine.provider.NdPatternsProvider");
        registerBuiltin(BUILTIN_RULESETS_PROVIDER_NAME           , "BuiltinRulesetsDisplayName"           , "com.quarilix.template.engine.provider.NdRulesetsProvider");
        registerBuiltin(BUILTIN_SRLENTITIES_PROVIDER_NAME        , "BuiltinSrlEntitiesDisplayName"        , "com.quarilix.template.engine.provider.NdSrlEntitiesProvider");
        registerBuiltin(BUILTIN_SRLENTITYTYPE_PROVIDER_NAME      , "BuiltinSrlEntityTypeDisplayName"      , "com.quarilix.template.engine.provider.NdSrlEntityTypeProvider");
        registerBuiltin(BUILTIN_VARIABLETYPE_PROVIDER_NAME       , "BuiltinVariableTypeDisplayName"       , "com.quarilix.template.engine.provider.NdVariableTypeProvider");
        registerBuiltin(BUILTIN_VARIABLES_PROVIDER_NAME          , "BuiltinVariablesDisplayName"          , "com.quarilix.template.engine.provider.NdVariablesProvider");
        registerBuiltin(BUILTIN_BOOLEANOPERATORS_PROVIDER_NAME   , "BuiltinBooleanOperatorsDisplayName"   , "com.quarilix.template.engine.provider.NdBooleanOperatorsProvider");
        registerBuiltin(BUILTIN_NUMERICOPERATORS_PROVIDER_NAME   , "BuiltinNumericOperatorsDisplayName"   , "com.quarilix.template.engine.provider.NdNumericOperatorsProvider");
        registerBuiltin(BUILTIN_STRINGOPERATORS_PROVIDER_NAME    , "BuiltinStringOperatorsDisplayName"    , "com.quarilix.template.engine.provider.NdStringOperatorsProvider");
        registerBuiltin(BUILTIN_TYPEOPERATORS_PROVIDER_NAME      , "BuiltinTypeOperatorsDisplayName"      , "com.quarilix.template.engine.provider.NdTypeOperatorsProvider");
        registerBuiltin(BUILTIN_TYPEVALUES_PROVIDER_NAME         , "BuiltinTypeValuesDisplayName"         , "com.quarilix.template.engine.provider.NdTypeValuesProvider");
    }

    private void registerBuiltin(String builtinPath, String builtinDispNameIdx, String providerName)
    {
        // Built-ins carry only a provider class and a display name, and have no repository item.
        NdValuedTemplate builtin = new NdValuedTemplate(new NdLocalName(builtinPath));
        NdGlobalName name = new NdGlobalName(builtinPath);
        try
        {
             builtin.setExternalName(name);
        }
        catch ( NdTemplateException nte )
        {
          // don't expect to get here
        }
        builtin.setProviderName(providerName);
        builtin.setDisplayName(NdStrings.getString(builtinDispNameIdx));
        builtin.setManager(this);            
        // The built-in kind makes this entry match any lookup of the same name, whatever its
        // version or kind.
        NdTemplateManager.CacheKey key = new NdTemplateManager.CacheKey(name, NdTemplateManager.CacheKey.KIND_BUILTIN);
        templateCache.put(key, builtin);
    }

    /**
     * Returns the requested built-in template
     * 
     * @param builtinCode the code for the built-in to return
     * @return the builtin
     */
    public NdValuedTemplate getBuiltinTemplate(int builtinCode)
    {
        String builtinPath;
        switch (builtinCode)
        {
            case    BUILTIN_BOOLEAN_PROVIDER             :
                builtinPath = BUILTIN_BOOLEAN_PROVIDER_NAME;
                break;
            case    BUILTIN_DATE_PROVIDER                :
                builtinPath = BUILTIN_DATE_PROVIDER_NAME;
                break;
            case    BUILTIN_INTEGER_PROVIDER             :
                builtinPath = BUILTIN_INTEGER_PROVIDER_NAME;
                break;
            case    BUILTIN_MONEY_PROVIDER               :
                builtinPath = BUILTIN_MONEY_PROVIDER_NAME;
                break;
            case    BUILTIN_REAL_PROVIDER                :
                builtinPath = BUILTIN_REAL_PROVIDER_NAME;
                break;
            case    BUILTIN_STRING_PROVIDER              :
                builtinPath = BUILTIN_STRING_PROVIDER_NAME;
                break;
            case    BUILTIN_TIME_PROVIDER                :
                builtinPath = BUILTIN_TIME_PROVIDER_NAME;
                break;
            case    BUILTIN_LOCALIZEDTIME_PROVIDER       :
                builtinPath = BUILTIN_LOCALIZEDTIME_PROVIDER_NAME;
                break;
            case    BUILTIN_TIMESTAMP_PROVIDER           :
                builtinPath = BUILTIN_TIMESTAMP_PROVIDER_NAME;
                break;
            case    BUILTIN_LOCALIZEDTIMESTAMP_PROVIDER  :
                builtinPath = BUILTIN_LOCALIZEDTIMESTAMP_PROVIDER_NAME;
                break;
            case    BUILTIN_DURATION_PROVIDER            :
                builtinPath = BUILTIN_DURATION_PROVIDER_NAME;
                break;
            case    BUILTIN_CLASSPROPERTIES_PROVIDER     :
                builtinPath = BUILTIN_CLASSPROPERTIES_PROVIDER_NAME;
                break;
            case    BUILTIN_CLASSPROPERTYTYPE_PROVIDER   :
                builtinPath = BUILTIN_CLASSPROPERTYTYPE_PROVIDER_NAME;
                break;
            case    BUILTIN_CLASSES_PROVIDER             :
                builtinPath = BUILTIN_CLASSES_PROVIDER_NAME;
                break;
            case    BUILTIN_ENUMERATIONITEMS_PROVIDER    :
                builtinPath = BUILTIN_ENUMERATIONITEMS_PROVIDER_NAME;
                break;
            case    BUILTIN_ENUMERATIONS_PROVIDER        :
                builtinPath = BUILTIN_ENUMERATIONS_PROVIDER_NAME;
                break;
            case    BUILTIN_FUNCTIONS_PROVIDER           :
                builtinPath = BUILTIN_FUNCTIONS_PROVIDER_NAME;
                break;
            case    BUILTIN_NAMEDOBJECTTYPE_PROVIDER     :
                builtinPath = BUILTIN_NAMEDOBJECTTYPE_PROVIDER_NAME;
                break;
            case    BUILTIN_NAMEDOBJECTS_PROVIDER        :
                builtinPath = BUILTIN_NAMEDOBJECTS_PROVIDER_NAME;
                break;
            case    BUILTIN_PATTERNTYPE_PROVIDER         :
                builtinPath = BUILTIN_PATTERNTYPE_PROVIDER_NAME;
                break;
            case    BUILTIN_PATTERNS_PROVIDER            :
                builtinPath = BUILTIN_PATTERNS_PROVIDER_NAME;
                break;
            case    BUILTIN_RULESETS_PROVIDER            :
                builtinPath = BUILTIN_RULESETS_PROVIDER_NAME;
                break;
            case    BUILTIN_SRLENTITIES_PROVIDER         :
                builtinPath = BUILTIN_SRLENTITIES_PROVIDER_NAME;
                break;
            case    BUILTIN_SRLENTITYTYPE_PROVIDER       :
                builtinPath = BUILTIN_SRLENTITYTYPE_PROVIDER_NAME;
                break;
            case    BUILTIN_VARIABLETYPE_PROVIDER        :
                builtinPath = BUILTIN_VARIABLETYPE_PROVIDER_NAME;
                break;
            case    BUILTIN_VARIABLES_PROVIDER           :
                builtinPath = BUILTIN_VARIABLES_PROVIDER_NAME;
                break;
            case    BUILTIN_BOOLEANOPERATORS_PROVIDER    :
                builtinPath = BUILTIN_BOOLEANOPERATORS_PROVIDER_NAME;
                break;
            case    BUILTIN_NUMERICOPERATORS_PROVIDER    :
                builtinPath = BUILTIN_NUMERICOPERATORS_PROVIDER_NAME;
                break;
            case    BUILTIN_STRINGOPERATORS_PROVIDER     :
                builtinPath = BUILTIN_STRINGOPERATORS_PROVIDER_NAME;
                break;
            case    BUILTIN_TYPEOPERATORS_PROVIDER       :
                builtinPath = BUILTIN_TYPEOPERATORS_PROVIDER_NAME;
                break;
            case    BUILTIN_TYPEVALUES_PROVIDER          :
                builtinPath = BUILTIN_TYPEVALUES_PROVIDER_NAME;
                break;
            case    BUILTIN_AND_OR_PROVIDER              :
                builtinPath = BUILTIN_AND_OR_PROVIDER_NAME;
                break;
            // Any code other than 0 to 31 is a runtime error, not a null result.
            default :
                throw new NdTemplateRuntimeException(NdStrings.getString("InvalidTemplateCode"));
        }
        NdGlobalName name = new NdGlobalName(builtinPath);
        // The default key matches the built-in entry through its KIND_BUILTIN key.
        CacheKey key = new CacheKey(name);
        return (NdValuedTemplate)templateCache.get(key);
    }

    /*
     * Internal method for loading a template when
     * an NdGlobalName as a name
     */
    private NdTemplate loadTemplateInternal(NdGlobalName name, boolean useCache, 
             NdRepositoryItemLoadingContext loadingContext)
        throws NdTemplateException, NdInvalidTemplateException
    {
        // Only whole items can be loaded. A name with a subpath is rejected, so callers strip the
        // subpath and look up inside the loaded template.
        if (name.hasSubPath())
            throw new NdTemplateException(NdStrings.formatOne("CannotLoadSubPath", name));

        NdTemplate template = null;
        if (useCache) {
            // A KIND_CURRENT key matches only a built-in entry, so this probe returns early only
            // for a built-in template of the same name.
            CacheKey key = new CacheKey(name, CacheKey.KIND_CURRENT);
            template = (NdTemplate)templateCache.get(key);
            if (template != null)
                return template;
        }

        NdRepositoryEntryName entryName = name.getEntryName();
        if (loadingContext == null) {
            loadingContext = new NdRepositoryItemLoadingContext();
        }
        String      versionId = null;

        try {
            versionId = loadingContext.getVersionToLoad(entryName);
        } catch (NdRepositoryException re) {
            throw new NdTemplateException(re);
        }
        
        if (useCache) {
            // Matches the entry cached for exactly this version, or a built-in of this name. A
            // null versionId finds the entry that saveTemplate, addTemplate or an unversioned load
            // put in.
            CacheKey key = new CacheKey(name, versionId);
            template = (NdTemplate)templateCache.get(key);
            if (template != null)
                return template;
        }        
        
        boolean loadOK = false;
        // loadDepth counts loads in progress, including those started while validating or linking
        // another item. Cache flushes wait until it is back to zero.
        loadDepth++;
        try { 
            NdRepositoryItem item;
            try
            {
                item = lookupRepositoryItem(entryName, versionId, loadingContext.isAllowsDeleted());
            }
            catch ( ClassCastException cce )
            {
                throw new NdTemplateException(NdStrings.formatOne("RepositoryEntryNotTemplate", name));
            }       
            NdRepositoryItemContent content = item.getContent(); 
            String templateText = content.getData();
            Vector exceptions = null;
            Vector problemNodes = null;
            try {
                template = templateReader.readString(templateText, repository);
            } catch (TemplateValidationException tve) {
                exceptions = tve.getExceptionList();
                problemNodes = tve.getProblemNodeList();
                template = tve.getTemplate();
            } catch (NdInvalidTemplateException ite) {
                // Keep the partially read template, then rethrow
                template = ite.getTemplate();
                // The partial template is kept only so the finally below binds it to this manager
                // before the exception leaves. It is not registered, so the removal queued below
                // finds nothing to remove.
                throw ite;
            } finally {
                // bind the template to this manager
                if (template != null) {
                    // Runs on success and on every parse failure that still yields a template, so
                    // exceptions carrying the template always see it bound to this manager, name
                    // and loading context.
                    template.setManager(this);
                    template.setExternalName(name);
                    template.setLoadingContext(loadingContext);
                }
            }
        
            // This ensures that all local-to-global references can be 
            // resolved by inserting the current template into the cache.
            registerTemplate(template, versionId);
            // Registration happens before validation, so references back to this template resolve
            // while it is validated.
            if ( item.isDeleted())
            {
                // a deleted item is cached while loading, and removed
                // from the cache once the outermost load returns
                CacheKey cacheKey = new CacheKey(name, versionId);
                deletedTemplateKeys.addElement(cacheKey);
            }
        
            // Validate the template now that it is bound to this manager
            (new TemplateValidator(template)).validate(exceptions, problemNodes);
            loadOK = true;
        }
        catch ( NdRepositoryException nre )
        {
            throw new NdTemplateException(nre);
        }
        finally
        {
            loadDepth--;
            // A template that was registered but then failed validation stays cached until the
            // outermost load ends, so nested loads can still resolve it. Its key is queued here
            // for removal at that point.
            if (!loadOK && template != null)
            {
                NdGlobalName externalName = template.getExternalName();
                if (externalName != null)
                {
                    CacheKey cacheKey = new CacheKey(externalName, versionId);
                    pendingUnloadKeys.addElement(cacheKey);
                }
            }
            // Queued unloads and deleted items are flushed only by the outermost load. Removing
            // them earlier would drop templates that enclosing loads are still resolving against.
            if ( loadDepth == 0 )
            {
                // only flush the cache when the outermost load returns
                flushPendingUnloads();
                flushDeletedTemplates();
            }
        }
        return template;
    }

    /**
     * Creates an empty item at name, first creating any missing parent directories. The name must
     * have at least one component. Content is written afterwards by the caller.
     */
    private NdRepositoryItem createRepositoryItem( NdRepositoryEntryName name, String type )
        throws NdRepositoryException
    {
        Stack missingDirs  = new Stack();         // will contain names of missing directories
        NdRepositoryEntryNameManager entryNameManager = repository.getRepositoryEntryNameManager();
        String fullName = entryNameManager.convertName(name);

        // if there's any appropriate missing directories, push them onto
        // missingDirs so they can be added again
        String[] nameComponents = name.getNameComponents();
        // A separate name is built from the components so that trimming it below leaves the
        // caller's name untouched.
        NdRepositoryEntryName dirName = entryNameManager.createName();
        for ( int i = 0; i < nameComponents.length; i++ )
            dirName.appendNameComponent(nameComponents[i]);
        String itemName = nameComponents[nameComponents.length - 1];
        NdRepositoryDirectory dir = null;
        NdRepositoryEntry entry = null;
        // Walks up from the item's parent, pushing each missing directory name, until an existing
        // entry or the root is reached. For example, with a/b/c/item where only a exists: c and b
        // are pushed and the walk stops at a.
        do
        {
            dirName.removeLastNameComponent();
            nameComponents = dirName.getNameComponents();
            // With no components left, the walk is at the root, and the repository itself stands
            // as the top directory.
            if ( nameComponents.length == 0 )
                entry = repository;
            else
            {
                String missingDirName = nameComponents[nameComponents.length - 1];

                entry = repository.lookupRepositoryEntry(dirName);
                if ( entry == null )
                    missingDirs.push(missingDirName);
            }
        }
        while ( entry == null && nameComponents.length > 0 );

        // If the highest existing ancestor is an item and not a directory, nothing is created and
        // the call fails with that ancestor's name.
        if ( entry != null && entry instanceof NdRepositoryDirectory )
        {
            dir = (NdRepositoryDirectory)entry;
            // since the entry != null, dir points to the top level existing
            // directory

            // this newDir block will be executed whenever one or more directories
            // are missing between the existing directory and the parent directory
            // of the new item
            while ( !missingDirs.empty() )
            {
                // Pops in reverse order, so parents are created before children: b under a, then c
                // under b in the example above.
                String newDirItemName = (String) missingDirs.pop();
                NdRepositoryDirectory newDir = dir.createRepositoryDirectory(newDirItemName);                
                NdRepositoryEntryAttribute[] newDirAttrs = { 
                    new NdRepositoryEntryAttribute("innovatorName", newDir.getName()), 
                };
                dir.addRepositoryDirectory(newDir, newDirAttrs);
                dir = newDir;
            }

            // now the dir object should hold the directory where the new
            // item will be created
            NdRepositoryEntryAttribute[] attrArray = {
                new NdRepositoryEntryAttribute("innovatorName", itemName),
                new NdRepositoryEntryAttribute("innovatorShortDesc", ""),
                new NdRepositoryEntryAttribute("innovatorItemType", type),
            };
            NdRepositoryItem item = (NdRepositoryItem) dir.createRepositoryItem(itemName);

            // The item starts with an empty type and empty data. Deployments and instantiations
            // written to it later keep that empty type, and their kind is recorded in the
            // innovatorItemType attribute instead.
            NdRepositoryItemContent itemContent = new NdRepositoryItemContent("", "");
            dir.addRepositoryItem(item, itemContent, attrArray);
            // now look up the new item and return it
            NdRepositoryEntryName entryName = repository.getRepositoryEntryNameManager().createName(fullName);
            // Looked up again by full name so the caller receives the entry as the repository
            // returns it.
            return (NdRepositoryItem) repository.lookupRepositoryEntry(entryName);
        }
        else
        {
            // the top-most existing entry is not a directory
            fullName = entryNameManager.convertName(dirName);
            throw new NdRepositoryException(NdStrings.formatOne("RepositoryEntryNotDirectory", fullName) );
        }
    }

    /**
     * versionId null means the current entry. The deleted check applies to the version actually
     * resolved, so a deleted version is refused even if the current entry exists.
     */
    private NdRepositoryItem lookupRepositoryItem( NdRepositoryEntryName entryName, String versionId, boolean allowsDeleted ) 
            throws NdRepositoryException, NdTemplateNotFoundException
    {
        String fullName = repository.getRepositoryEntryNameManager().convertName(entryName);
        NdRepositoryItem item = (NdRepositoryItem) repository.lookupRepositoryEntry(entryName);
        if ( item == null )
        {
            throw new NdTemplateNotFoundException(fullName);
        }
        
        if ( versionId != null )
        {
            NdRepositoryVersionManager versionManager = repository.getRepositoryVersionManager();
            // Asking for a version from a repository without a version manager is an error, not a
            // fallback to the current entry.
            if ( versionManager == null )
                throw new NdRepositoryException(NdStrings.getString("VersioningNotSupported"));
            item = versionManager.getEntryByVersion(item, versionId);
            if ( item == null )
                throw new NdRepositoryException(NdStrings.formatTwo("RepositoryEntryVersionNotFound", fullName, versionId));
        }
        
        // Deleted items are returned only when the loading context allows it. Otherwise they are
        // reported as not found, with the detail naming the version if one was asked for.
        if ( !allowsDeleted && item.isDeleted() )
        {
            NdTemplateNotFoundException tnfe = new NdTemplateNotFoundException(fullName);
            if ( versionId == null )
                tnfe.setDetail(NdStrings.formatOne("RepositoryEntryDeleted", fullName));
            else
                tnfe.setDetail(NdStrings.formatTwo("RepositoryEntryVersionDeleted", fullName, versionId));
            throw tnfe;
        }
        else
            return item;
    }

    /**
     * Saves a valued or structured template to the given repository
     * item.  If the template does not exist, it is created, otherwise
     * it is replaced.
     *
     * @param template        The template to be saved
     *
     * @exception NdTemplateException if template is invalid
     */
    public void saveTemplate(NdTemplate template) throws NdTemplateException, NdRepositoryException
    {
        // The manager is bound before rendering, and the template must already have an external
        // name.
        template.setManager(this);
        NdGlobalName externalName = template.getExternalName();
        NdRepositoryEntryName entryName = externalName.getEntryName();
        NdRepositoryItem item;
        try
        {
            item = (NdRepositoryItem)repository.lookupRepositoryEntry(entryName);
        }
        catch ( ClassCastException cce )
        {
            throw new NdRepositoryException(NdStrings.formatOne("RepositoryEntryNotTemplate", externalName));
        }
        catch ( NullPointerException npe )
        {
            // A NullPointerException from the lookup, for example when no repository is connected,
            // is reported as CannotLookupEntry.
            throw new NdRepositoryException(NdStrings.formatOne("CannotLookupEntry", externalName));
        }
        boolean itemCreated = false;
        if ( item == null )
        {
            // A new item takes the template's type info as its item type.
            item = createRepositoryItem(entryName, template.getTemplateTypeInfo());
            itemCreated = true;
        }
        NdRepositoryItemContent newContent = 
            new NdRepositoryItemContent(template.getTemplateTypeInfo(),
                                        templateWriter.renderTemplate(template));
        try
        {
            item.setContent(newContent);
        }
        // no point in continuing if the user doesn't have that right
        catch ( NdRepositoryAuthorizationException rae )
        {
            // Only an item created by this call is removed again. An existing item is left as it
            // was.
            if ( itemCreated )
            {
                // at least try to make sure there are no orphans
                deleteTemplate(entryName);
            }
            throw rae;
        }
        // The saved template replaces the unversioned cache entry for its name. Versioned entries
        // of that name are not touched.
        CacheKey key = new CacheKey(externalName);
        templateCache.put(key, template);
    }

    /**
     * Renames a template.  A shortcut for doing saves/delete.
     *
     * @param template the template to rename
     * @param destEntryName  the name of the new template
     *
     * @exception NdRepositoryException if there's a problem reading or writing
     * to the repository
     * @exception NdTemplateException if there's a problem handling the template
     */
    public void renameTemplate(NdTemplate template, NdRepositoryEntryName destEntryName)
    throws NdRepositoryException, NdTemplateException
    {
        // Saves under the new name, restores the old name so deleteTemplate removes the old cache
        // entry and item, then sets the new name again. If the save throws, the template keeps the
        // new name and nothing is deleted.
        NdGlobalName oldName = template.getExternalName();
        NdGlobalName newName = new NdGlobalName(repository, destEntryName);
        template.setExternalName(newName);
        saveTemplate(template);
        template.setExternalName(oldName);
        deleteTemplate(template);
        template.setExternalName(newName);
    }

    /**
     * Deletes the named template.
     *
     * @param template The template to delete
     *
     * @exception NdTemplateException if the template is
     * not global, or there is a problem reading or writing
     * to the repository
     */
    public void deleteTemplate(NdTemplate template)
        throws NdRepositoryException, NdTemplateException
    {
        // Removal from the cache comes first, so a template that is not global fails before its
        // repository entry is touched.
        removeTemplate(template);
        deleteRepositoryEntry(template.getExternalName().getEntryName());
    }

    /**
     * Deletes the named item
     *
     * @param entryName The template to delete
     *
     * @exception NdTemplateException if a problem occurs reading or writing
     * to the repository
     */
    public void deleteTemplate(NdRepositoryEntryName entryName)
        throws NdRepositoryException, NdTemplateException
    {
        removeTemplate(new NdGlobalName(repository, entryName));
        deleteRepositoryEntry(entryName);
    }

    /**
     * Removes the named template from the cache
     * Internal object version.
     *
     * @param template  The template to remove
     */
    public void removeTemplate(NdTemplate template) throws NdTemplateException
    {
        if ( template.getContainingTemplate() != null )
            throw new NdTemplateException(NdStrings.formatOne("TemplateNotGlobal", template.getInternalName()));
        removeTemplate(template.getExternalName());
    }

    /**
     * Removes the named template from the cache
     *
     * @param name  The name of the template to remove
     */    
    public void removeTemplate(NdGlobalName name) 
    {
    	// A default key removes the unversioned entry of this name, or a built-in with the same
    	// name. Versioned entries stay cached.
    	CacheKey key = new CacheKey(name);
    	removeCacheKey(key);
    }
        
    /**
     * Removes a template from the cache and notifies the unloaded listeners
     */
    private void removeCacheKey(CacheKey key)
    {
        // Removing a template also drops its root bindings.
        NdTemplate template = (NdTemplate)templateCache.remove(key);
        if (template != null)
            rootBindings.remove(template);
        // Listeners hear only about templates that were actually in the cache.
        if (template != null && templateUnloadedListeners.size() != 0) {
            TemplateEvent unloadedEvent = new TemplateEvent(this, template);
            Enumeration e = templateUnloadedListeners.elements();
            while (e.hasMoreElements()) {
                ((TemplateUnloadedListener)e.nextElement()).handleEvent(unloadedEvent);
            }
        }
    }

    /**
     * Removes a list of CacheKeys from the cache
     * @param cacheKeys Vector of CacheKeys that should be removed
     * from the cache
     */
    private void removeCacheKeys(Vector cacheKeys)
    {
        if ( cacheKeys.size() != 0 )
        {
            Enumeration en = cacheKeys.elements();
            while ( en.hasMoreElements() )
            {
                CacheKey key = (CacheKey)en.nextElement();
                removeCacheKey(key);
            }
        }
    }

    private void flushPendingUnloads() {
        removeCacheKeys(pendingUnloadKeys);
        pendingUnloadKeys = new Vector();
    }

    private void flushDeletedTemplates() {
        removeCacheKeys(deletedTemplateKeys);
        deletedTemplateKeys = new Vector();    
    }

    /**
     * Adds a new template to the cache
     * @param template The template to add
     */
    public void addTemplate(NdTemplate template)  throws NdTemplateException
    {
        // Cached under the unversioned key, replacing any earlier entry for this name.
        NdGlobalName name = template.getExternalName();
        if (name == null)
            throw new NdTemplateException(NdStrings.getString("CannotAddUnnamedTemplateToTemplate"));
        CacheKey key = new CacheKey(name);
        templateCache.put(key, template);
    }
        
    /**
     * Internal object method to remove a template from the cache, regardless
     * of where it was loaded from. 
     */
    void removeTemplateFromCache(NdTemplate template)
    {
        // Compares by identity and stops at the first match. Unlike removeCacheKey, it leaves
        // rootBindings alone and notifies no listeners.
        for (Enumeration e = templateCache.keys(); e.hasMoreElements(); ) {
            Object key = e.nextElement();
            if (templateCache.get(key) == template) {
                templateCache.remove(key);
                break;
            }
        }
    }

    /**
     * Loads a template deployment.
     *
     * @param entryPath  the name of the deployment to load
     *
     * @return the loaded deployment
     *
     * @exception NdTemplateException if there's a problem loading the deployment
     *
     * @see #loadInstantiation(String)
     * @see #saveDeployment(NdDeployment,String)
     * @see #saveInstantiation(NdInstantiation,String)
     */
    public NdDeployment loadDeployment(String entryPath) throws NdTemplateException
	{
        NdRepositoryItem item;

        try
        {
            item = (NdRepositoryItem) repository.lookupRepositoryEntry(entryPath);
        }
        catch ( ClassCastException cce )
        {
            throw new NdTemplateException(NdStrings.formatOne("RepositoryEntryNotDeployment", entryPath));
        }
        catch ( NdRepositoryException nre )
        {
            throw new NdTemplateException(nre);
        }
        if (item == null)
        {
            throw new NdTemplateNotFoundException(entryPath);
        }
        // Deployments are read fresh on every call and never cached.
        return readDeployment(item);
    }

    /**
     * Loads a template deployment identified by a name.
     *
     * @param name the name of the deployment
     *
     * @return the loaded deployment
     *
     * @exception NdTemplateException if a problem occurs reading the deployment
     *
     * @see #loadTemplate(NdGlobalName)
     * @see #loadTemplate(NdGlobalName, NdRepositoryItemLoadingContext)
     * @see #loadDeployment(NdRepositoryEntryName)
     * @see #loadInstantiation(String,String)
     */
    public NdDeployment loadDeployment(NdName name) throws NdTemplateException {
        return loadDeployment(name.getEntryName());
    }

    /**
     * Loads a template deployment.
     *
     * @param entryName  the name of the deployment to load
     *
     * @return the loaded deployment
     *
     * @exception NdTemplateException if there's a problem loading the deployment
     *
     * @see #loadDeployment(NdRepositoryEntryName, NdRepositoryItemLoadingContext)
     * @see #loadDeployment(String)
     * @see #loadDeployment(NdName)
     * @see #loadInstantiation(NdRepositoryEntryName)
     */
    public NdDeployment loadDeployment(NdRepositoryEntryName entryName) throws NdTemplateException
    {
        return loadDeployment(entryName, null);
    }

    /**
     * Loads a template deployment based on a repository entry name.
     *
     * @param entryName   the name of the deployment to load
     * @param loadingContext   NdRepositoryItemLoadingContext to be used
     *
     * @return the loaded deployment
     *
     * @exception NdTemplateException if a problem occurs reading the deployment
     *
     * @see #loadDeployment(NdRepositoryEntryName)
     * @see #loadDeployment(String)
     * @see #loadDeployment(NdName)
     * @see #loadInstantiation(NdRepositoryEntryName)
     */
    public NdDeployment loadDeployment(NdRepositoryEntryName entryName, NdRepositoryItemLoadingContext loadingContext) 
            throws NdTemplateException
    {
        // Unlike the String overload, this one honours versions and the deleted setting of the
        // loading context.
        if ( loadingContext == null )
            loadingContext = new NdRepositoryItemLoadingContext();

        NdRepositoryItem item;
        try
        {
            String versionId = loadingContext.getVersionToLoad(entryName);
            item = lookupRepositoryItem(entryName, versionId, loadingContext.isAllowsDeleted());
        }
        catch ( ClassCastException cce )
        {
            try
            {
                NdRepositoryEntryNameManager entryNameManager = repository.getRepositoryEntryNameManager();
                String fullName = entryNameManager.convertName(entryName);
                throw new NdTemplateException(NdStrings.formatOne("RepositoryEntryNotDeployment", fullName));
            }
            catch ( NdRepositoryException nre )
            {
                throw new NdTemplateException(nre);
            }
        }
        catch ( NdRepositoryException nre )
        {
            throw new NdTemplateException(nre);
        }
        return readDeployment(item);
    }

    // This method helps to execute the implementation of all public
    // loadDeployment methods in a consistent way.
    private NdDeployment readDeployment(NdRepositoryItem item)
            throws NdTemplateException
    {
        try
        {
            NdRepositoryItemContent content = item.getContent(); 
            String deployText = content.getData();
            NdDeployment deployment = deploymentReader.read(deployText, repository);
            deployment.setManager(this);
            return deployment;            
        }
        catch ( NdRepositoryException nre )
        {
            throw new NdTemplateException(nre);
        }
    }

    /**
     * Saves a deployment object to a given repository item.
     * 
     * @param deployment
     * @param directory
     * @param item 
     * @throws NdRepositoryException
     */
    public void saveDeployment(NdDeployment deployment, NdRepositoryDirectory directory, NdRepositoryItem item)
            throws NdRepositoryException
    {
    	// check if the attributes is deployment type, if not throw exception.
    	NdRepositoryEntryAttribute[] attbs =
    	    directory.getRepositoryEntryAttributes(item, new String[]{"innovatorItemType"});
    	// The item type must match exactly. An item with a different type is refused before
    	// anything is written.
    	if ( !attbs[0].getAttbValue().equals("Innovator deployment") )
    	{
			String itemName = deployment.getName();
			// A deployment without a name is reported with an empty name.
			if ( itemName == null )
				itemName = "";
			throw new NdRepositoryException(NdStrings.formatThree("SaveRepositoryItemNotDeployment",
					itemName, item.getName(), directory.getName()));
    	}
        writeDeploymentContent(deployment, item);    	
    }


    /**
     * Saves a deployment. Checks if the passed repository entry name specifies 
     * some new item or an existing one, and creates the item if needed.
     * 
     * @param deployment
     * @param entryName
     * @throws NdRepositoryException
     */
    public void saveDeployment(NdDeployment deployment, NdRepositoryEntryName entryName)
            throws NdRepositoryException
    {
        String entryPath = repository.getRepositoryEntryNameManager().convertName(entryName);
        NdRepositoryItem item;
        try
        {
            item = (NdRepositoryItem)repository.lookupRepositoryEntry(entryName);
        }
        catch ( ClassCastException cce )
        {
            throw new NdRepositoryException(NdStrings.formatOne("RepositoryEntryNotDeployment", entryPath));
        }
        if ( item == null )
        {
            try
            {
                // New items are created with the deployment item type.
                item = createRepositoryItem(entryName, "Innovator deployment");
            }
            catch ( ClassCastException cce )
            {
                throw new NdRepositoryException(NdStrings.formatOne("UnableToCreateEntry", entryPath));
            }
        }
        writeDeploymentContent(deployment, item);
    }


    /**
     * Creates and saves a deployment object to a new item
     * 
     * @param deployment    the deployment object to be saved
     * @param entryPath     the string presentation for the path where
     *                      the object should be saved. The entry name manager
     *                      will convert the given name to a NdRepositoryEntryName
     * @exception  NdRepositoryException if a problem occurs reading the
     *             entry or if the entry is not a deployment
     */
    public void saveDeployment(NdDeployment deployment, String entryPath) throws NdRepositoryException
    {
        NdRepositoryEntryName entryName = repository.getRepositoryEntryNameManager().createName(entryPath);
        saveDeployment(deployment, entryName);
    }
    

    // This method helps to execute the implementation of all public
    // saveDeployment methods in a consistent way.
    private void writeDeploymentContent(NdDeployment deployment, NdRepositoryItem item)
            throws NdRepositoryException
    {
        // Only the data is replaced. The existing content type is kept.
        NdRepositoryItemContent oldContent = item.getContent(); 
        String deploymentText = deploymentWriter.write(deployment);
        NdRepositoryItemContent newContent = 
            new NdRepositoryItemContent(oldContent.getType(), deploymentText);
        item.setContent(newContent);
    }

    
    /**
     * Loads a template instantiation based on a repository item name.
     *
     * @param entryPath  the name of the instantiation to load
     *
     * @return the loaded instantiation
     *
     * @exception NdTemplateException if there's a problem loading the instantiation
     * unrelated to the instantiation's contents
     *
     * @exception NdTemplateLinkException if the linking step fails
     *
     * @exception NdInvalidTemplateException if the template referred to does not exist or
     * loading the template failed for some reason
     *
     * @exception NdInvalidInstantiationException if loading the instantiation failed for some reason
     *
     * @see #loadDeployment(String)
     * @see #saveDeployment(NdDeployment,String)
     * @see #saveInstantiation(NdInstantiation,String)
     */
    public NdInstantiation loadInstantiation(String entryPath) throws NdTemplateException,
                                                                    NdInvalidTemplateException,
                                                                    NdTemplateLinkException,
                                                                    NdInvalidInstantiationException
	{
        NdRepositoryItem item;

        try
        {
            item = (NdRepositoryItem) repository.lookupRepositoryEntry(entryPath);
        }
        catch ( ClassCastException cce )
        {
            throw new NdTemplateException(NdStrings.formatOne("RepositoryEntryNotInstantiation", entryPath));
        }
        catch ( NdRepositoryException nre )
        {
            throw new NdTemplateException(nre);
        }
        if (item == null)
        {
            throw new NdTemplateNotFoundException(entryPath);
        }
        return loadInstantiationInternal(item, null);
    }

    /**
     * Loads a template instantiation identified by a name.
     *
     * @param templateRef the name of the instantiation
     *
     * @return the loaded instantiation
     *
     * @exception NdTemplateException if there's a problem loading the instantiation
     * unrelated to the instantiation's contents
     *
     * @exception NdTemplateLinkException if the linking step fails
     *
     * @exception NdInvalidTemplateException if the template referred to does not exist or
     * loading the template failed for some reason
     *
     * @exception NdInvalidInstantiationException if a problem occurs reading the instantiation
     *
     * @see #loadInstantiation(String)
     * @see #loadDeployment(String)
     * @see #loadInstantiation(String,String)
     * @see #saveDeployment(NdDeployment,String)
     * @see #saveInstantiation(NdInstantiation,String)
     */
    public NdInstantiation loadInstantiation(NdName templateRef)
        throws NdTemplateException,
            NdTemplateLinkException,
            NdInvalidTemplateException,
            NdInvalidInstantiationException
    {
        return loadInstantiation(templateRef.getEntryName());
    }

    /**
     * Loads a template instantiation based on a repository item name.
     *
     * @param entryName  the name of the instantiation to load
     *
     * @return the loaded instantiation
     *
     * @exception NdTemplateException if there's a problem loading the instantiation
     * unrelated to the instantiation's contents
     *
     * @exception NdTemplateLinkException if the linking step fails
     *
     * @exception NdInvalidTemplateException if the template referred to does not exist or
     * loading the template failed for some reason
     *
     * @exception NdInvalidInstantiationException if loading the instantiation failed for some reason
     *
     * @see #loadInstantiation(NdRepositoryEntryName, NdRepositoryItemLoadingContext)
     * @see #loadInstantiation(String)
     * @see #loadInstantiation(NdName)
     * @see #loadDeployment(NdRepositoryEntryName)
     */
    public NdInstantiation loadInstantiation(NdRepositoryEntryName entryName)
            throws NdTemplateException,
                   NdTemplateLinkException,
                   NdInvalidTemplateException,
                   NdInvalidInstantiationException
    {
        return loadInstantiation(entryName, null);
    }

    /**
     * Loads a template instantiation based on a repository entry name.
     *
     * @param entryName  the name of the instantiation to load
     * @param loadingContext   NdRepositoryItemLoadingContext to be used
     *
     * @return the loaded instantiation
     *
     * @exception NdTemplateException if there's a problem loading the instantiation
     * unrelated to the instantiation's contents
     *
     * @exception NdTemplateLinkException if the linking step fails
     *
     * @exception NdInvalidTemplateException if the template referred to does not exist or
     * loading the template failed for some reason
     *
     * @exception NdInvalidInstantiationException if loading the instantiation failed for some reason
     *
     * @see #loadInstantiation(NdRepositoryEntryName)
     * @see #loadInstantiation(String)
     * @see #loadInstantiation(NdName)
     * @see #loadDeployment(NdRepositoryEntryName, NdRepositoryItemLoadingContext)
     */
    public NdInstantiation loadInstantiation(NdRepositoryEntryName entryName, NdRepositoryItemLoadingContext loadingContext)
            throws NdTemplateException, NdTemplateLinkException,
            NdInvalidTemplateException, NdInvalidInstantiationException
    {
        if ( loadingContext == null )
            loadingContext = new NdRepositoryItemLoadingContext();

        NdRepositoryItem item;

        try
        {
            String versionId = loadingContext.getVersionToLoad(entryName);
            item = lookupRepositoryItem(entryName, versionId, loadingContext.isAllowsDeleted());
        }
        catch ( ClassCastException cce )
        {
            try
            {
                NdRepositoryEntryNameManager entryNameManager = repository.getRepositoryEntryNameManager();
                String fullName = entryNameManager.convertName(entryName);
                throw new NdTemplateException(NdStrings.formatOne("RepositoryEntryNotInstantiation", fullName));
            }
            catch ( NdRepositoryException nre )
            {
                throw new NdTemplateException(nre);
            }
        }
        catch ( NdRepositoryException nre )
        {
            throw new NdTemplateException(nre);
        }
        return loadInstantiationInternal(item, loadingContext);
    }
        
    /**
     * Loads a template instantiation based on a directory and
     * repository item. Check if the itemType is "Innovator instance" first,
     * if not throw exception.
     *
     * @param directory  the directory contains the instantiation item
     *                   the directory should not be null.
     * @param item       the name of the instantiation
     *                   should not be null
     * @return the loaded instantiation
     *
     * @exception NdTemplateException if there's a problem loading the instantiation
     * unrelated to the instantiation's contents
     *
     * @exception NdTemplateLinkException if the linking step fails
     *
     * @exception NdInvalidTemplateException if the template referred to does not exist or
     * loading the template failed for some reason
     *
     * @exception NdInvalidInstantiationException if loading the instantiation failed for some reason
     *
     * @see #loadInstantiation(NdRepositoryEntryName)
     */
    public NdInstantiation loadInstantiation(NdRepositoryDirectory directory, NdRepositoryItem item)
        throws NdTemplateException, NdTemplateLinkException,
                NdInvalidTemplateException, NdInvalidInstantiationException
    {
        // check if the attributes is instance type, if not throw exception.

        NdRepositoryEntryAttribute[] attbs;
        try
        {
            attbs = directory.getRepositoryEntryAttributes(item, new String[]{"innovatorItemType"});
        }
        catch (NdRepositoryException rae)
        {
            throw new NdTemplateException(rae);
        }

        // A missing attribute value fails the check because the constant is compared with equals.
        String itemTypeAttr = attbs[0].getAttbValue();
        if ( !"Innovator instance".equals(itemTypeAttr) )
        {
            String itemName;
            try
            {
                itemName = item.getName();
            }
            catch (NdRepositoryException rae)
            {
                throw new NdTemplateException(rae, NdStrings.formatOne("LoadRepositoryItemNotInnovatorInstance", ""));
            }
            throw new NdTemplateException(NdStrings.formatOne("LoadRepositoryItemNotInnovatorInstance", itemName));
        }

        return loadInstantiationInternal(item, null);
    }

    // Reads an instantiation item, loads its template and links the two.
    private NdInstantiation loadInstantiationInternal(NdRepositoryItem item,
                                                      NdRepositoryItemLoadingContext loadingContext)
            throws NdTemplateException,
                   NdTemplateLinkException,
                   NdInvalidTemplateException,
                   NdInvalidInstantiationException
    {
        NdInstantiation instance = null;
        NdTemplate template = null;
        // Counts as a load, so templates loaded for this instantiation stay cached until linking
        // is done.
        loadDepth++;
        if ( loadingContext == null )
            loadingContext = new NdRepositoryItemLoadingContext();
        
        try {
            NdRepositoryItemContent content = item.getContent(); 
            String instanceText = content.getData();
            instance = instantiationReader.parseString(instanceText, repository);
            instance.setManager(this);
            instance.setLoadingContext(loadingContext);

            NdName refName = instance.getReference();
            // The template reference must be global. Its subpath is stripped to load the item,
            // then looked up inside the loaded template.
            if ( !refName.isGlobal() )
            {
                throw new NdTemplateException(NdStrings.formatTwo("InstantiationHasNonGlobalTemplateRef", instance.getName(), refName));
            }
            NdGlobalName templateRef = ((NdGlobalName) refName).stripSubPath();
            
            try
            {
                template = loadTemplate(templateRef, loadingContext);
            }
            catch (NdInvalidTemplateException ite)
            {
                template = ite.getTemplate();
                ite.setInstantiation(instance);
                throw ite;
            }
            finally
            {
                // Linking also runs after an invalid-template failure when a partial template
                // exists.
                if ( template != null )
                {
                    if (refName.hasSubPath())
                        template = template.lookup(refName);
                    linkInstantiation(instance, template);
                }
            }
        }
        catch ( NdRepositoryException nre )
        {
            throw new NdTemplateException(nre);
        }
        finally
        {
            // The template is set even on failure, so the instantiation always reflects what was
            // loaded.
            if ( instance != null )
            {
                // Set the template, even if there was an error
                instance.setTemplate(template);
                // A freshly loaded instantiation starts with no changed nodes.
                instance.clearChangedNodes();
            }
            loadDepth--;
            if ( loadDepth == 0 )
            {
                flushPendingUnloads();
                flushDeletedTemplates();
            }
        }
        return instance;
    }

    /**
     * Loads a template instance based on a template deployment.
     *
     * @param instantiationRef the name of the instantiation to transform
     * @param deployRef the name of the deployment
     *
     * @return the transformed instantiation
     *
     * @exception NdTemplateException if there's a problem loading the deployment
     * unrelated to the deployment's contents
     *
     * @exception NdTemplateLinkException if the transformed template is badly formed
     *
     * @exception NdInvalidTemplateException if the template referred to does not exist or
     * loading the template failed for some reason
     *
     * @see #loadTemplate(NdGlobalName)
     * @see #loadDeployment(String)
     * @see #loadInstantiation(String)
     * @see #saveDeployment(NdDeployment,String)
     * @see #saveInstantiation(NdInstantiation,String)
     */
    public NdInstantiation loadInstantiation(String instantiationRef, String deployRef)
        throws NdTemplateException,
            NdInvalidTemplateException,
            NdTemplateLinkException
    {
        // The deployment name must be global before anything is loaded.
        NdName ndDeployRef = NdName.createName(deployRef, repository, false);
        if ( !ndDeployRef.isGlobal() )
        	throw new NdTemplateException(NdStrings.formatOne("DeployNameNotGlobal", deployRef));
        NdDeployment deployment = loadDeployment(ndDeployRef.getEntryName());
        return deployment.transform(NdName.createName(instantiationRef, repository, false));
    }

    /**
     * Links an instantiation to a template.
     * This allows us to put the method that creates the linker in one place.
     * 
     * @param instance  the instantiation to link
     * @param template  the template that forms the root of the tree
     */
    void linkInstantiation(NdInstantiation instance, NdTemplate template)
        throws NdTemplateLinkException
    {
        // A new linker is created for each call, since its current template and error lists hold
        // per-link state.
        TemplateLinker linker = new TemplateLinker(instance, template);
        linker.link();
    }

    /**
     * Saves an instantiation object to an existing repository item.
     * 
     * @param instantiation
     * @param directory
     * @param item
     * @throws NdRepositoryException
     */
    public void saveInstantiation(NdInstantiation instantiation, NdRepositoryDirectory directory, NdRepositoryItem item)
    	throws NdRepositoryException
	{
        // check if the attributes is instance type, if not throw exception.
		NdRepositoryEntryAttribute[] attbs =
			directory.getRepositoryEntryAttributes(item, new String[]{"innovatorItemType"});
        String itemTypeAttr = attbs[0].getAttbValue();

        // A missing attribute value also fails this check.
        if ( !"Innovator instance".equals(itemTypeAttr) )
		{
			throw new NdRepositoryException(NdStrings.formatThree("SaveRepositoryItemNotInnovatorInstance",
					instantiation.getName(), item.getName(), directory.getName()));
		}
        writeInstantiationContent(instantiation, item);
	}

    /**
     * Creates and saves an instantiation object to a new item
     *
     * @param instantiation
     * @param entryName
     * @throws NdRepositoryException
     */
    public void saveInstantiation(NdInstantiation instantiation, NdRepositoryEntryName entryName)
        throws NdRepositoryException
    {
        String entryPath = repository.getRepositoryEntryNameManager().convertName(entryName);
        NdRepositoryItem item;
        try
        {
            item = (NdRepositoryItem)repository.lookupRepositoryEntry(entryName);
        }
        catch ( ClassCastException cce )
        {
            throw new NdRepositoryException(NdStrings.formatOne("RepositoryEntryNotInstantiation", entryPath));
        }
        if ( item == null )
        {
            try
            {
                item = createRepositoryItem(entryName, "Innovator instance");
            }
            catch ( ClassCastException cce )
            {
                throw new NdRepositoryException(NdStrings.formatOne("UnableToCreateEntry", entryPath));
            }
        }
        try
        {
            // The instantiation takes the global name of the item it is saved to before it is
            // written.
            instantiation.setGlobalName(new NdGlobalName(repository, entryName));
        }
        catch (NdTemplateException nte)
        {
            throw new NdRepositoryException(nte);
        }
        writeInstantiationContent(instantiation, item);
    }

    /**
     * Creates and saves and instantiation object to a new item
     * 
     * @param instance    the instantiation object to be saved
     * @param entryPath   the path name for the instantiation file
     * @exception NdRepositoryException if a problem occurs reading or writing
     * to the repository
     */
    public void saveInstantiation(NdInstantiation instance, String entryPath) throws NdRepositoryException
    {
        NdRepositoryEntryName entryName = repository.getRepositoryEntryNameManager().createName(entryPath);
        saveInstantiation(instance, entryName);
    }

    // This method helps to execute the implementation of all public
    // saveInstantiation methods in a consistent way.
    private void writeInstantiationContent(NdInstantiation instantiation, NdRepositoryItem item) throws NdRepositoryException
    {

        try
        {
            // Store each element's source before rendering
            (new InstantiationChecker()).checkInstantiation(instantiation);
        }
        catch (NdInstantiationException ie)
        {
            // A failure while storing sources aborts the save before the item is written.
            throw new NdRepositoryException(ie);
        }
        NdRepositoryItemContent oldContent = item.getContent(); 
        String instanceText = instantiationWriter.serialize(instantiation);
        NdRepositoryItemContent newContent = 
            new NdRepositoryItemContent(oldContent.getType(), instanceText);
        item.setContent(newContent);
        NdName ref = instantiation.getReference();
        NdRepositoryEntryAttribute[] attrArray = {
        	new NdRepositoryEntryAttribute("innovatorTemplateRef", ref.getName()),
        };
        // The template reference attribute is written after the content, so it is set only when
        // the content write succeeded.
        repository.setRepositoryEntryAttributes(item, attrArray);
        // Changed nodes are cleared only after both writes succeed.
        instantiation.clearChangedNodes();
    }
        
    /**
     * Deletes the named item or directory in the repository.
     * Nothing happens if no entry has that name.
     *
     * @param entryName The name of the item to delete
     *
     * @exception NdRepositoryException if a problem occurs reading or writing
     * to the repository
     */
    public void deleteRepositoryEntry(NdRepositoryEntryName entryName)
        throws NdRepositoryException
    {
        NdRepositoryEntry entry = repository.lookupRepositoryEntry(entryName);
        if (entry == null)
        {
            // Item doesn't exist
            return;
        }
        // An entry that is neither an item nor a directory is left in place without an error.
        if ( entry instanceof NdRepositoryItem )
        {
            repository.removeRepositoryItem((NdRepositoryItem) entry);
        }
        else if ( entry instanceof NdRepositoryDirectory )
        {
            repository.removeRepositoryDirectory((NdRepositoryDirectory) entry);
        }
    }
        
    /**
     * Returns the last modified date for a given repository item
     * @param entryPath    A string presentation of a repository entry
     *                     name for a NdRepositoryItem
     * @return             The last modified date for the item
     * @exception          NdRepositoryException if there's a problem
     *                     reading from the repository.
     */
    public java.util.Calendar getItemLastModified(String entryPath) throws NdRepositoryException
    {
        NdRepositoryEntryName entryName = repository.getRepositoryEntryNameManager().createName(entryPath);
        NdRepositoryEntry entry = repository.lookupRepositoryEntry(entryName);
        if ( entry == null )
            throw new NdRepositoryException(NdStrings.formatOne("RepositoryEntryNotFound", entryPath));
        if ( entry instanceof NdRepositoryItem )
        {
            java.util.Date fileLastModified = ((NdRepositoryItem)entry).getLastModified();
            // The calendar uses the default time zone and locale.
            java.util.Calendar lastModified = java.util.Calendar.getInstance();
            lastModified.setTime(fileLastModified);
            return lastModified;
        }
        else
            throw new NdRepositoryException(NdStrings.formatOne("RepositoryEntryNotItem", entryPath));
    }

    /**
     * Returns the last modified date for a given repository item
     * @param globalName   An NdGlobalName presentation of a repository
     *                     entry name for a NdRepositoryItem
     * @return             The last modified date for the item
     * @exception          NdRepositoryException if there's a problem
     *                     reading from the repository.
     */
    public java.util.Calendar getItemLastModified(NdGlobalName globalName) throws NdRepositoryException
    {
        NdRepositoryEntryName entryName;
        try
        {
            entryName = globalName.getEntryName();
        }
        catch ( NdTemplateException nte )
        {
            throw new NdRepositoryException(nte);
        }
        NdRepositoryEntry entry = repository.lookupRepositoryEntry(entryName);
        if ( entry == null )
            throw new NdRepositoryException(NdStrings.formatOne("RepositoryEntryNotFound", globalName));
        if ( entry instanceof NdRepositoryItem )
        {
            java.util.Date fileLastModified = ((NdRepositoryItem)entry).getLastModified();
            java.util.Calendar lastModified = java.util.Calendar.getInstance();
            lastModified.setTime(fileLastModified);
            return lastModified;
        }
        else
            throw new NdRepositoryException(NdStrings.formatOne("RepositoryEntryNotItem", globalName));
    }

    /**
     * Adds a loaded global template to the cache under the given version
     */
    private void registerTemplate(NdTemplate template, String versionId) throws NdTemplateException
    {
        // Only global templates are cached. Their key carries the version they were loaded at, and
        // a null version makes them visible to lookupTemplate.
        if (template.getContainingTemplate() != null)
            throw new NdTemplateException(NdStrings.formatOne("TemplateNotGlobal", template.getInternalName()));
        CacheKey key = new CacheKey(template.getExternalName(), versionId);
        templateCache.put(key, template);            
    }

    /**
     * Returns a template associated with a particular global name
     * @param name     A NdName corresponding to a GlobalName
     */
    public NdTemplate lookupTemplate(NdName name) {
        try {
            // A name that is not global gives null. Only unversioned entries and built-ins are
            // found here.
            CacheKey key = new CacheKey((NdGlobalName)name);
            return (NdTemplate)templateCache.get(key);
        }
        catch (ClassCastException cce) {
            return null;
        }
    }
    
    Class loadProviderClass(String name)
        throws ClassNotFoundException
    {
        // Classes are cached under the name as given. A name without a dot that is not found at
        // top level is retried in the provider package, so "NdDateProvider" loads
        // com.quarilix.template.engine.provider.NdDateProvider.
        Class providerClass = (Class)loadedClasses.get(name);
        if (providerClass == null) { 
            try {
                providerClass = Class.forName(name);
            }
            catch (ClassNotFoundException e) {
                if (name.indexOf('.') != -1) {
                    // For a dotted name, the original failure is reported.
                    throw e;
                }
                providerClass = Class.forName("com.quarilix.template.engine.provider." + name);
            }
            loadedClasses.put(name, providerClass);
        }
        return providerClass;
    }
    
    private NdTemplateValueProvider getProvider(NdValuedTemplate template)
        throws NdTemplateException
    {
        String className = template.getProviderName();

        // One provider instance per class name is shared by every template that names it. The
        // class needs an accessible no-argument constructor.
        NdTemplateValueProvider provider = (NdTemplateValueProvider)providerCache.get(className);
        if (provider == null) {
            try {
                provider = (NdTemplateValueProvider)loadProviderClass(className).newInstance();
                providerCache.put(className, provider);
            }
            catch (ClassNotFoundException e) {
                throw new NdTemplateException(e, NdStrings.formatTwo("UnableToLoadProviderFromTemplate", className, template.getInternalName()));
            }
            catch (InstantiationException ie) {
                throw new NdTemplateException(ie, NdStrings.formatTwo("UnableToCreateProviderInstance", className, template.getInternalName()));
            }
            catch (IllegalAccessException ie) {
                throw new NdTemplateException(ie, NdStrings.formatTwo("UnableToCreateProviderInstance", className, template.getInternalName()));
            }
        }
        return provider;
    }
        
    Class getCachedClass(String name) throws ClassNotFoundException {
        // Separate from loadedClasses, with no provider-package fallback.
        Class theClass = (Class)classCache.get(name);
        if (theClass == null) {
            theClass = Class.forName(name);
            classCache.put(name, theClass);
        }
        return theClass;
    }
    
    // Template visitor that validates a template and builds its argument bindings
    private class TemplateValidator implements NdTemplateVisitor
    {
        // Instance data
        private NdTemplate template;
        private Hashtable parameterArguments;    // actually, argument bindings
        private Vector errorElements;
        private Vector errors;
        private Vector referenceElements;
        private Vector referenceTemplates;
        private Vector referencePaths;
        private Hashtable seenOverrideNames;
        
        // Constructor
        TemplateValidator(NdTemplate theTemplate)
        {
            super();
            template = theTemplate;
            parameterArguments = new Hashtable(21, 1.0f);
            seenOverrideNames = new Hashtable(11, 1.0f);
        }
        
        //
        // API method implementation
        //
        
        // Validates a template
        void validate(Vector additionalExceptions, Vector additionalElements)
            throws NdInvalidTemplateException
        { 
            // The parser's error vectors, when given, are appended to, so parse errors and
            // validation errors are reported together in one exception.
            errorElements = (additionalElements != null ? additionalElements : new Vector());
            errors = (additionalExceptions != null ? additionalExceptions : new Vector());
            // A visitor method that throws ends the traversal early. Errors added before that
            // point are still reported.
            try {
                template.accept(this);
            }
            catch (NdTemplateException e) {
                // Errors are collected by the visitor
            }
            // Bindings are stored only for an error-free template that has at least one binding. A
            // template without dynamic arguments gets no rootBindings entry, and getBindings
            // returns null for its parameters.
            if (errorElements.size() == 0) {
                // No errors.  We can build the bindings
                Hashtable result = buildBindings();
                if (result != null) {
                    rootBindings.put(template, result);
                }
            }
            else {
                // Errors.  We discard the bindings and throw an invalid
                // template exception
                throw new NdInvalidTemplateException(template, errorElements, errors);
            }
        }
        
        //
        // Utility methods
        //
        
        private void addError(NdTemplateElement element, Exception exception)
        {
            errorElements.addElement(element);
            errors.addElement(exception);
        }
        
        // Builds argument bindings for the root template
        private Hashtable buildBindings()
        {
            Hashtable result = null;
            int argCount = parameterArguments.size();
            // The table size is the argument count rounded down to even, plus one: 4 or 5
            // parameters give 5, and 6 gives 7. With load factor 1.0 that holds all entries
            // without a rehash.
            if (argCount != 0) {
                // Copy each parameter's bindings into an array
                result = new Hashtable((argCount / 2 * 2) + 1, 1.0f);
                for (Enumeration e1 = parameterArguments.keys(); e1.hasMoreElements();) {
                    NdAbstractParameter parm = (NdAbstractParameter)e1.nextElement();
                    Vector bindings = (Vector)parameterArguments.get(parm);
                    ArgumentBinding[] arg = new ArgumentBinding[bindings.size()];
                    bindings.copyInto(arg);
                    result.put(parm, arg);
                }
            }
            return result;
        }
        
        // Adds an argument binding for a parameter
        private void addBinding(NdAbstractParameter bindingParameter,
            NdAbstractParameter referenceParameter, NdProviderDynamicArg arg,
            NdAbstractParameter[] referencePath)
        {
            Vector bindings = (Vector)parameterArguments.get(referenceParameter);
            if (bindings == null) {
                bindings = new Vector();
                parameterArguments.put(referenceParameter, bindings);
            }
            bindings.addElement(new ArgumentBinding(bindingParameter, referencePath, arg.isRelative()));            
        }
        
        //
        // NdTemplateVisitor implementation
        //
        
        // Visits initial elements to build binding structure
        public void visit(NdStructuredTemplate aTemplate) throws NdTemplateException
        {
            // Each parameter is checked independently. Any error from looking up its referenced
            // template is recorded and the parameter is skipped, so one broken parameter does not
            // hide errors in the others.
            for (NdAbstractParameter p : aTemplate.getParameters()) {
                NdProviderArg[] overrideArguments = p.getOverrideArguments();
                NdTemplate lookupTemplate = null;
                try {
                    NdName refName = p.getReference();
                    lookupTemplate = aTemplate.lookup(refName);
                    if (p.isList() && p.isInstantiable()) {
                        NdTemplateParameterList lst = (NdTemplateParameterList)p;
                        int min = lst.getMinimum();
                        if (min < 0) {
                            addError(lst, new NdTemplateException(NdStrings.formatThree("IllegalMinimumListValue", String.valueOf(min), lst.getName(), aTemplate.getInternalName())));
                        }
                        // An unlimited maximum is treated as 0 and so never fails the negative
                        // check.
                        int max = 0;
                        if (!lst.hasUnlimitedMaximum()) {
                            max = lst.getMaximum();
                        }
                        if (max < 0) {
                            addError(lst, new NdTemplateException(NdStrings.formatThree("IllegalMaximumListValue", String.valueOf(max), lst.getName(), aTemplate.getInternalName())));
                        }
                    }
                    else if (!p.isInstantiable()) {
                        // A non-instantiable parameter must be a template
                        // argument or reference a valued template.
                        if (!p.isTemplateArgument() && !lookupTemplate.isValued()) {
                            addError(p, new NdTemplateException(NdStrings.formatTwo("ParameterNotValued", p.getName(), refName)));
                            continue;
                        }
                    }
                    else if (overrideArguments.length != 0) {
                        // For a structured lookup template, overrides are checked by
                        // checkOverrides. Without errors, the block below and the provider check
                        // that follows do not apply to it.
                        if (!lookupTemplate.isValued()) {
                            // Lookup template is structured; skip the
                            // parameter if its overrides have errors.
                            if (checkOverrides(p, overrideArguments, aTemplate, lookupTemplate)) {
                                continue;
                            }
                        }
                        // Overrides of a fully valued template are not checked here or below.
                        if (lookupTemplate.isValued()) {
                            NdValuedTemplate vt = (NdValuedTemplate)lookupTemplate;
                            if (!vt.isFullyValued()) {
                                // Override arguments of a valued template
                                // may not name a target
                                int oldErrorCount = errors.size();
                                for (int i = 0; i < overrideArguments.length; i++) {
                                    if (overrideArguments[i].getTarget() != null) {
                                        addError(p, new NdTemplateException(NdStrings.formatThree("InvalidOverrideTarget", overrideArguments[i].getName(), p.getName(), aTemplate.getInternalName())));
                                    }
                                }
                                // don't check the overrides further if any target was invalid
                                if (oldErrorCount != errors.size()) {
                                    continue;
                                }
                            }
                        }
                    }
                }
                catch (NdInvalidTemplateException e) {
                    addError(p, e);
                    continue;
                }
                catch (NdNullTemplateReferenceException e) {
                    e.setReferringParameter(p);
                    addError(p, e);
                    continue;
                }
                catch (NdTemplateException e) {
                    addError(p, e);
                    continue;
                }
                // Only overrides of a valued but not fully valued template reach the provider
                // checks.
                if (overrideArguments.length != 0 && lookupTemplate.isValued() && !lookupTemplate.isFullyValued()) {
                    // Check that the override arguments match the
                    // argument descriptors of the template's provider.
                    NdValuedTemplate template = (NdValuedTemplate)lookupTemplate;
                    NdTemplateValueProvider provider = null;                
                    try {
                        provider = getProvider(template);
                    }
                    catch (NdTemplateException e) {
                        errorElements.addElement(p);
                        errors.addElement(e);
                        continue;
                    }
                    // A provider that does not implement NdProviderArgInfo disables the descriptor
                    // checks. Dynamic arguments are still resolved and bound.
                    NdProviderArgInfo argInfo = ((provider instanceof NdProviderArgInfo) ? (NdProviderArgInfo)provider : null);
                    // Tracks the non-repeatable argument names seen for this parameter
                    seenOverrideNames.clear();
                    // seenOverrideNames was cleared above, so repeatability is checked per
                    // parameter. Each argument's error is recorded and the loop goes on, so all
                    // bad arguments are reported.
                    for (int i = 0; overrideArguments != null && i < overrideArguments.length; i++) {
                        NdProviderArg arg = overrideArguments[i];
                        String argName = arg.getName();
                        try {
                            if (arg.isSingleValue()) {
                                if (arg.isDynamic()) {
                                    addDynamicSingleArg(aTemplate, p, (NdProviderDynamicArg)arg, i, argInfo);
                                }
                                else {
                                    if (argInfo != null && !argInfo.getDescriptor(argName).isSingleValue()) {
                                        throw new NdTemplateException(NdStrings.formatThree("OverrideArgNotSingleValue", argName, p.getName(), aTemplate.getInternalName()));
                                    }
                                }
                            }
                            else if (arg.isMultiValue()) {
                                if (arg.isDynamic()) {
                                    addDynamicMultiArg(aTemplate, p, (NdProviderDynamicMultiArg)arg);
                                }
                                else {
                                    if (argInfo != null && !argInfo.getDescriptor(argName).isMultiValue()) {
                                        throw new NdTemplateException(NdStrings.formatThree("OverrideArgNotMultiValue", argName, p.getName(), aTemplate.getInternalName()));
                                    }
                                }
                            }
                            // A dynamic argument also counts toward the repeat check. The first
                            // occurrence of a non-repeatable name is recorded, and any later one
                            // is an error.
                            if (argInfo != null && !argInfo.getDescriptor(argName).isRepeatable()) {
                                if (seenOverrideNames.get(argName) != null) {
                                    throw new NdTemplateException(NdStrings.formatThree("OverrideArgNotRepeatable", argName, p.getName(), aTemplate.getInternalName()));
                                }
                                else {
                                    seenOverrideNames.put(argName, argName);
                                }
                            }
                        }
                        catch (NdTemplateException e) {
                            addError(p, e);
                        }
                    }
                }
            }
            // Validate content sections
            NdContentSection[] sections = aTemplate.getContentSections();
            int count = sections.length;
            for (int i = 0; i < count; i++) {
                try {
                    (new ContentSectionValidator(sections[i])).check();
                }
                catch (NdContentNodesException cne) {
                    // All node errors of a section become a single error on the owning template,
                    // naming the section.
                    addError(aTemplate, new NdTemplateException(cne, NdStrings.formatTwo("ErrorInContentSection", sections[i].getSectionName(), aTemplate.getInternalName())));
                }
            }
            // Recurse to contained templates
            NdTemplate[] containedTemplates = aTemplate.getTemplates();
            // Contained templates are validated by the same visitor, so their errors and bindings
            // collect into this validation.
            count = containedTemplates.length;
            for (int i = 0; i < count; i++) {
                containedTemplates[i].accept(this);
            }
        }
        
        // Checks that each override argument names a template argument of the
        // lookup template; returns true if any error was found
        private boolean checkOverrides(NdAbstractParameter p,
            NdProviderArg[] overrideArguments, NdTemplate aTemplate,
            NdTemplate lookupTemplate) throws NdTemplateException,
                                   NdInvalidTemplateException
        {
            // Record incoming error count to determine if the
            // checks have passed.
            int oldCount = errors.size();

            // There will be at most as many targets as there are overrides
            int capacity = (overrideArguments.length / 2 * 2) + 1;
            // Same sizing as buildBindings: 3 overrides give capacity 3, and 4 give 5.
            Hashtable targets = new Hashtable(capacity, 1.0f);

            // For each override, there should be an associated parameter
            // (STA) in the target.
            for (int i = 0; i < overrideArguments.length; i++) {
                // Targets are keyed by full argument name. The first override with a name creates
                // the target parameter, and later overrides with the same name are checked against
                // it.
                String argName = overrideArguments[i].getFullName();
                String targetName = overrideArguments[i].getTarget();
                if (targetName == null) {
                    targetName = lookupTemplate.getInternalName().toString();
                }
                // Only template arguments are stored in targets. A repeated override is accepted
                // only when that stored argument is repeatable.
                NdAbstractParameter target = (NdAbstractParameter)targets.get(argName);
                if (target == null) {
                    target = lookupTemplate.createParameter(overrideArguments[i]);
                    if (target == null) {
                        errorElements.addElement(p);
                        errors.addElement(new NdTemplateException(NdStrings.formatFour("TargetDoesNotContainParameter",
                                            targetName, p.getName(), aTemplate.getInternalName(), overrideArguments[i].getName())));
                    }
                    else if (!target.isTemplateArgument()) {
                        errorElements.addElement(p);
                        errors.addElement(new NdTemplateException(NdStrings.formatThree("InvalidParamReference",
                                            p.getName(), aTemplate.getInternalName(), targetName)));
                    }
                    else {
                        targets.put(argName, target);
                    }
                }
                else {
                    // There's already an STA with this name
                    // If it isn't marked as repeatable, it's time to complain
                    if (!((NdStructuredTemplateArgument)target).isRepeatable()) {
                        errorElements.addElement(p);
                        errors.addElement(new NdTemplateException(NdStrings.formatFour("MoreThanOneOverrideForSTA", target.getName(), targetName, p.getName(), aTemplate.getInternalName())));
                    }
                }
            }

            // True when this call added any error. The caller then skips the remaining checks for
            // the parameter.
            return oldCount != errors.size();
        }
        
        // Add the dynamic single argument
        private void addDynamicSingleArg(NdStructuredTemplate aTemplate,
            NdAbstractParameter p, NdProviderDynamicArg arg, int argumentIndex,
            NdProviderArgInfo argInfo) throws NdTemplateException
        {
            // When the provider describes this argument as a list, the single argument is wrapped
            // as a list argument and written back into the parameter at the same index. Later
            // readers of the overrides then see the list form.
            if (argInfo != null && argInfo.getDescriptor(arg.getName()).isListValue()) {
                arg = new NdProviderDynamicListArg((NdProviderDynamicSingleArg)arg);
                p.setOverrideArgumentAt(arg, argumentIndex);
            }
            try {
                resolveDynamicArg(aTemplate, arg);
            }
            catch (NdInvalidTemplateException e) {
                throw new NdTemplateException(e, NdStrings.formatThree("BadDynamicArgReference", arg.getName(), p.getName(), aTemplate.getInternalName()));
            }
            catch (NdTemplateException e) {
                throw new NdTemplateException(e, NdStrings.formatThree("BadDynamicArgReference", arg.getName(), p.getName(), aTemplate.getInternalName()));
            }
            // One binding per resolved reference. Every resolution must end in a valued template,
            // and the first one that does not aborts the argument with an error.
            int count = referenceElements.size();
            // Add a binding for each parameter the reference resolved to;
            // each must lead to a valued template.
            for (int i = 0; i < count; i++) {
                NdTemplate lastTemplate = (NdTemplate)referenceTemplates.elementAt(i);
                if (!lastTemplate.isValued()) {
                    throw new NdTemplateException(NdStrings.formatOne("ParameterReferenceNotValued", arg.getReference()));
                }
                addBinding(p, (NdAbstractParameter)referenceElements.elementAt(i), arg, (NdAbstractParameter[])referencePaths.elementAt(i));
            }
        }
        
        // Adds a multi-dynamic argument to the argument bindings
        private void addDynamicMultiArg(NdStructuredTemplate aTemplate,
            NdAbstractParameter p, NdProviderDynamicMultiArg arg)
                throws NdTemplateException
        {
            try {
                resolveDynamicArg(aTemplate, arg);
            }
            catch (NdInvalidTemplateException e) {
                throw new NdTemplateException(e, NdStrings.formatThree("BadDynamicArgReference", arg.getName(), p.getName(), aTemplate.getInternalName()));
            }
            catch (NdTemplateException e) {
                throw new NdTemplateException(e, NdStrings.formatThree("BadDynamicArgReference", arg.getName(), p.getName(), aTemplate.getInternalName()));
            }
            // For a multi argument, every resolution must end in a structured template. Each of
            // the argument's mappings then adds its own binding.
            int count = referenceElements.size();
            for (int i = 0; i < count; i++) {
                // Each resolved reference must lead to a structured template
                NdTemplate lastTemplate = (NdTemplate)referenceTemplates.elementAt(i);
                if (lastTemplate.isValued()) {
                    throw new NdTemplateException(NdStrings.formatOne("ParameterReferenceNotStructured", arg.getReference()));
                }
                NdParameterMapping[] mappings = arg.getMappings();
                int mappingCount = mappings.length;
                for (int j = 0; j < mappingCount; j++) {
                    addMappedArg(lastTemplate, aTemplate, p, arg, mappings[j], (NdAbstractParameter[])referencePaths.elementAt(i));
                }
            }
        }
        
        // Adds a mapped dynamic argument to the argument bindings
        private void addMappedArg(NdTemplate nextTemplate,
            NdTemplate aTemplate, NdAbstractParameter p,
            NdProviderDynamicArg arg, NdParameterMapping mapping,
            NdAbstractParameter[] path) throws NdTemplateException
        {
            // The mapped parameter must exist, must not be a list and must be instantiable. Each
            // failure is recorded as an error and adds no binding.
            NdAbstractParameter refParameter = nextTemplate.lookupParameter(mapping.getParameter());
            if (refParameter == null) {
                addError(nextTemplate, new NdTemplateException(NdStrings.formatThree("UnableToLocateReferencedParam",
                                            mapping.getParameter(), nextTemplate.getInternalName(), aTemplate.getInternalName())));
                return;
            }
            else if (refParameter.isList() && arg.isMultiValue()) {
                addError(refParameter, new NdTemplateException(NdStrings.formatTwo("ParameterCannotSupplyValueBecauseList",
                                            refParameter.getName(), mapping.getArgName())));
                return;
            }
            else if (!refParameter.isInstantiable() && arg.isMultiValue()) {
                addError(refParameter, new NdTemplateException(NdStrings.formatTwo("ParameterCannotSupplyValueBecauseNonInstantiable",
                                            refParameter.getName(), mapping.getArgName())));
                return;
            }
            else {
                // The binding path is the resolved path plus the mapped parameter. For example, a
                // path [a, b] with mapped parameter c becomes [a, b, c].
                NdAbstractParameter[] newPath = new NdAbstractParameter[path.length + 1];
                System.arraycopy(path, 0, newPath, 0, path.length);
                newPath[path.length] = refParameter;
                addBinding(p, refParameter, arg, newPath);
            }
        }
        
        // Resolves a dynamic argument reference and stores the values
        // in the reference*Elements vectors.
        private void resolveDynamicArg(NdStructuredTemplate aTemplate,
            NdProviderDynamicArg arg) throws NdTemplateException,
                                      NdInvalidTemplateException
        {
            // Output goes to referenceElements, referenceTemplates and referencePaths. These are
            // replaced on every call, so callers must read them before resolving the next
            // argument.
            String refName = arg.getReference();
            TemplatePath[] path = TemplatePath.parse(refName);
            if (path.length == 0) {
                throw new NdTemplateException(NdStrings.getString("NullDynamicArgReference"));
            }
            // Build the raw path and attempt to follow it to a node
            NdAbstractParameter[] parameterPath = new NdAbstractParameter[path.length];
            // A relative reference starts at the template that owns the parameter. Any other
            // reference starts at its root template.
            NdTemplate lookupTemplate = (arg.isRelative() ? aTemplate : aTemplate.getRootTemplate());
            referenceElements = new Vector();
            referenceTemplates = new Vector();
            referencePaths = new Vector();
            try {
                resolvePath(0, path, lookupTemplate, parameterPath, false);
            }
            catch (NdInvalidPathElementException ie) {
                throw new NdTemplateException(TemplatePath.formatErrorMessage(refName, ie));
            }
            catch (NdTemplateInvalidPathException te) {
                throw new NdTemplateException(NdStrings.formatTwo("NoTemplateSupportsPath",
                                            te.getSubPath(), te.getPath()));
            }
        }
        
        // Resolve a path, storing each parameter visited along the way
        private void resolvePath(int startIndex, TemplatePath[] path,
            NdTemplate startTemplate, NdAbstractParameter[] parameterPath,
            boolean previousWasDynamic) throws NdTemplateException,
                                      NdInvalidTemplateException,
                                      NdInvalidPathElementException
        {
            // When called with startIndex 0, previousWasDynamic must be false, or the check below
            // would read parameterPath[-1]. mayExtend is true only when the element before i is
            // resolvable.
            boolean mayExtend = previousWasDynamic;
            NdTemplate lastTemplate = startTemplate;
            for (int i = startIndex; i < path.length; i++) {
                // Stop at a resolvable element whose parameter is already valued
                if (mayExtend && lastTemplate.isParameterValued(parameterPath[i-1])) {
                    // An early stop leaves the reference vectors empty, so the caller adds no
                    // binding for this argument.
                    return;
                }
                parameterPath[i] = path[i].lookupParameter(lastTemplate);
                lastTemplate = path[i].dereferenceTemplate(lastTemplate);
                mayExtend = path[i].isResolvable();
            }
            // The whole path was walked, so the last slot holds the final parameter. The array
            // itself is stored, which is why each resolveDynamicArg call allocates a new one.
            referenceElements.addElement(parameterPath[parameterPath.length - 1]);
            referenceTemplates.addElement(lastTemplate);
            referencePaths.addElement(parameterPath);
        }
        
        // Need a do-nothing implementations
        public void visit(NdTemplateParameter param)
        { 
        }
        
        public void visit(NdTemplateParameterList param)
        {
        }
        
        public void visit(NdNonInstantiableParameter param)
        {
        }
        
        public void visit(NdValuedTemplate aTemplate)
        {
        }
    }

    // Content visitor that checks the references of a content section's nodes
    private class ContentSectionValidator extends NdDefaultContentVisitor
    {
        // Instance data
        private NdContentSection section;
        private Vector exceptions;
        private Vector errorElements;
        
        // Section constructor
        ContentSectionValidator(NdContentSection theSection)
        {
            super();
            section = theSection;
        }
        
        //
        // API method implementation
        //
        
        // Entry point for validation
        void check() throws NdContentNodesException
        {
            exceptions = new Vector();
            errorElements = new Vector();
            try {
                section.accept(this);
            }
            catch (NdTemplateException e) {
                // Errors are collected by the visitor
            }
            if (errorElements.size() != 0) {
                throw new NdContentNodesException(section, errorElements, exceptions);
            }
        }
        
        //
        // Utility methods
        //
        
        private void addError(NdContentElement element, Exception exception)
        {
            errorElements.addElement(element);
            exceptions.addElement(exception);
        }
        
        //
        // Visitor implementation
        //
        
        public void visit(NdForeach foreach) throws NdTemplateException
        {
            // Every element of the chain must name a parameter, and the last must be a list. Only
            // the first problem is reported.
            String path = foreach.getReference();
            try {
                TemplatePath[] chain = TemplatePath.parse(path);
                if (chain.length != 0) {
                    NdTemplate lookupTemplate = section.getTemplate();
                    if (!foreach.isRelative()) {
                        lookupTemplate = lookupTemplate.getRootTemplate();
                    }
                    for (int i = 0; i < chain.length; i++) {
                        NdAbstractParameter parameter = chain[i].lookupParameter(lookupTemplate);
                        if (parameter == null) {
                            addError(foreach, new NdTemplateException(NdStrings.formatOne("ForeachRefDoesNotResolve", path)));
                            break;
                        }
                        else if (i == (chain.length - 1) && !parameter.isList()) {
                            addError(foreach, new NdTemplateException(NdStrings.formatTwo("ForeachRefLastElem", chain[i], path)));
                            break;
                        }
                        lookupTemplate = chain[i].dereferenceTemplate(lookupTemplate);
                    }
                }
                else {
                    addError(foreach, new NdTemplateException(NdStrings.getString("NullForeachReference")));
               }
            }
            catch (NdTemplateException e) {
                addError(foreach, e);
            }
            catch (NdInvalidPathElementException e) {
                addError(foreach, new NdTemplateException(TemplatePath.formatErrorMessage(path, e)));
            }
            // The body is visited even when the reference is bad, so errors inside it are reported
            // too.
            foreach.getBody().accept(this);
        }
        
        public void visit(NdPlaceholder placeholder)
        {
            String path = placeholder.getReference();
            try {
                TemplatePath[] chain = TemplatePath.parse(path);
                // An empty reference is an error, and nothing more is checked for this
                // placeholder.
                if (chain.length == 0) {
                    addError(placeholder, new NdTemplateException(NdStrings.getString("NullPlaceholderReference")));
                    return;
                }
                NdTemplate lookupTemplate = section.getTemplate();
                if (!placeholder.isRelative()) {
                    lookupTemplate = lookupTemplate.getRootTemplate();
                }
                if (!resolveReference(0, chain, lookupTemplate)) {
                    addError(placeholder, new NdTemplateException(NdStrings.formatOne("PlaceholderRefDoesNotResolve", path)));
                }
            }
            catch (NdTemplateException e) {
                addError(placeholder, e);
            }
            catch (NdInvalidTemplateException e) {
                addError(placeholder, e);
            }
        }
        
        private boolean resolveReference(int pathIndex, TemplatePath[] chain,
            NdTemplate lookupTemplate) throws NdTemplateException,
                                      NdInvalidTemplateException
        {
            NdTemplate workingTemplate = lookupTemplate;
            // A fully valued template in the middle of the path branches into its allowed values.
            // The reference resolves if any branch does.
            for (int i = pathIndex; i < chain.length; ) {
                try {
                    workingTemplate = chain[i++].dereferenceTemplate(workingTemplate);
                }
                catch (NdInvalidPathElementException e) {
                    // A path element that cannot be dereferenced means the reference does not
                    // resolve. It is not reported as a separate error.
                    return false;
                }
                if (i == chain.length) {
                    break;
                }
                else if (workingTemplate.isFullyValued()) {
                    // A fully valued template in the middle of the path
                    // resolves if the rest of the path resolves from any of its values
                    NdValuedTemplate vt = (NdValuedTemplate)workingTemplate;
                    // A fully valued template without allowed values makes the rest of the path
                    // unresolvable.
                    String[] values = vt.getAllowedValuesForParameter(null, null, null);
                    NdRepository repository = NdTemplateManager.this.getRepository();
                    int valueCount = values.length;
                    for (int ix = 0; ix < valueCount; ix++) {
                        if (resolveReference(i, chain, vt.lookup(NdName.createName(values[ix], repository)))) {
                            return true;
                        }
                    }
                    return false;
                }
            }
            return true;
        }
    }

    // Visitor that links the elements of an instantiation to its template
    private static class TemplateLinker implements NdInstantiationVisitor
    {
        // Instance data
        private NdInstantiation instantiation;
        private NdTemplate template;
        private Vector errorElements;
        private Vector errors;
        
        // Constructor
        TemplateLinker(NdInstantiation inst, NdTemplate aTemplate)
        {
            super();
            instantiation = inst;
            template = aTemplate;
        }
        
        //
        // API method implementation
        //
        
        // Performs linking
        void link() throws NdTemplateLinkException
        {
            // Errors are collected per element rather than thrown, so one bad element does not
            // stop its siblings from being linked.
            errorElements = new Vector();
            errors = new Vector();
            try {
                instantiation.accept(this);
            }
            catch (NdInstantiationException e) {
                // Errors are collected by the visitor
            }
            if (errorElements.size() != 0) {
                throw new NdTemplateLinkException(instantiation, template, errorElements, errors);
            }
        }
        
        //
        // Utility methods
        //
        
        // Add an error to the output
        private void addError(NdInstantiationElement element, Exception exception)
        {
            errorElements.addElement(element);
            errors.addElement(exception);
        }
        
        //
        // Visitor implementation
        //
        
        public void visit(NdInstantiation instance)
        {
            instance.setTemplate(template);
            NdInstantiationElement[] elements = instance.getElements();
            int count = elements.length;
            for (int i = 0; i < count; i++) {
                try {
                    // Any exception from an element is recorded against that element, and linking
                    // goes on with the next one.
                    elements[i].accept(this);
                }
                catch (Exception e) {
                    // Record whatever the element failed with
                    addError(elements[i], e);
                }
            }
        }
        
        public void visit(NdStructuredInstance instance) throws NdInstantiationException
        {
            NdName referenceName = instance.getReference();
            // template is the linker's current template, and nested visits change it. It is
            // restored at the end of this visit.
            NdTemplate saveTemplate = template;
            NdAbstractParameter param = null;
            NdInstantiationElement parent = instance.getParent();
            try {
                if (parent.isList()) {
                    NdTemplateParameterList list = null;
                    try {
                        list = (NdTemplateParameterList)parent.dereference();
                    }
                    catch (ClassCastException e) {
                        // The parent is not linked to a parameter list
                        throw new NdInstantiationException(NdStrings.formatTwo("ParentNotLinkedToList", parent.getPath(), parent.getReference()), parent);
                    }
                    // A member of a list without its own reference takes the list's template and
                    // reference. A member with a reference is looked up from the template that
                    // contains the list.
                    if (referenceName == null) {
                        // Synthetic parameter.
                        // At level of parent list, convert to actual reference for linking
                        template = list.getTemplate();
                        instance.setReference(list.getReference());
                    }
                    else {
                        // List defines multi parameters.  Need to do a lookup with the
                        // referenceName to find the template.
                        template = list.getContainingTemplate().lookup(referenceName);
                    }
                    instance.setTemplateElement(template);
                }
                else {
                    // Outside a list, the current template must be structured and must have an
                    // instantiable parameter with this reference.
                    try {
                        param = ((NdStructuredTemplate)template).lookupInstantiableParameter(referenceName);
                    }
                    catch (ClassCastException e) {
                        // Can't deal with a structured instance that
                        // refers to a valued template
                        throw new NdInstantiationException(NdStrings.formatTwo("TemplateNotStructured", parent.getPath(), template.getInternalName()), parent);
                    }
                    if (param == null) {
                        // We couldn't find the parameter
                        throw new NdInstantiationException(NdStrings.formatTwo("UnableToLocateParam", referenceName, template.getInternalName()), instance);
                    }
                    try {
                        instance.setTemplateElement(param);
                        // Children are linked against the template that the parameter references.
                        template = template.lookup(param.getReference());
                    }
                    catch (NdNullTemplateReferenceException e) {
                        e.setReferringParameter(param);
                        throw e;
                        // This exception is handled below, where
                        // we mark the current instance as the problem node
                    }
                }
            }
            catch (NdTemplateException e) {
                throw new NdInstantiationException(e, instance);
            }
            catch (NdInvalidTemplateException e) {
                throw new NdInstantiationException(e, instance);
            }
            // Recurse into contained elements
            NdInstantiationElement[] elements = instance.getElements();
            int count = elements.length;
            for (int i = 0; i < count; i++) {
                try {
                    elements[i].accept(this);
                }
                catch (Exception e) {
                    addError(elements[i], e);
                }
            }
            // An instance without elements is instantiated from its source
            if (elements.length == 0) {
                try {
                    instance.instantiateFromSource();
                }
                catch (Exception e) {
                    addError(instance, e);
                }
            }
            // Restores the enclosing template for the following siblings.
            template = saveTemplate;
        }
        
        public void visit(NdValuedInstance instance) throws NdInstantiationException
        {
            NdName referenceName = instance.getReference();
            NdInstantiationElement parent = instance.getParent();
            if (parent.isList()) {
                // Get the parameter list of the parent, and retrieve the
                // template from there.
                try {
                    NdTemplateParameterList list = null;
                    try {
                        list = (NdTemplateParameterList)parent.dereference();
                    }
                    catch (ClassCastException e) {
                        // The parent is not linked to a parameter list
                        throw new NdInstantiationException(NdStrings.formatTwo("ParentNotLinkedToList", parent.getPath(), parent.getReference()), parent);
                    }
                    if (referenceName == null) {
                        // Synthetic parameter.
                        // At level of parent list, convert to actual reference for linking
                        instance.setTemplateElement(list.getTemplate());
                        instance.setReference(list.getReference());
                    }
                    else {
                        NdTemplate lookupTemplate = list.getContainingTemplate().lookup(referenceName);
                        instance.setTemplateElement(lookupTemplate);
                    }
                }
                catch (NdTemplateException e) {
                    throw new NdInstantiationException(e, instance);
                }
                catch (NdInvalidTemplateException e) {
                    throw new NdInstantiationException(e, instance);
                }
            }
            else {
                if (!(template instanceof NdStructuredTemplate)) {
                    // The enclosing template must be structured
                    throw new NdInstantiationException(NdStrings.formatOne("StructuredInstanceRefersToNonStructuredTemplate", template.getInternalName()), parent);
                }
                NdTemplateParameter param = null;
                try {
                    param = ((NdStructuredTemplate)template).lookupInstantiableParameter(referenceName);
                }
                catch (ClassCastException e) {
                    throw new NdInstantiationException(NdStrings.formatTwo("TemplateNotStructured", parent.getPath(), template.getInternalName()), parent);
                }
                if (param == null) {
                    // We couldn't find the parameter
                    throw new NdInstantiationException(NdStrings.formatTwo("UnableToLocateParam", referenceName, template.getInternalName()), instance);
                }
                instance.setTemplateElement(param);
                // Only instances linked directly to a parameter are registered with the
                // instantiation. Members of a list are covered by the list's registration.
                instantiation.addParameterElement(instance, param);
            }
            try {
                // A failure to instantiate from source is recorded against this instance, and
                // linking continues.
                instance.instantiateFromSource();
            }
            catch (NdTemplateException e) {
                addError(instance, e);
            }
        }
        
        public void visit(NdInstantiationList list) throws NdInstantiationException
        {
            // An instantiation list can only refer to a parameter of a structured template.
            if (template.isValued()) {
                // Can't deal with an instance list of a valued template
                throw new NdInstantiationException(NdStrings.formatTwo("TemplateNotStructured", list.getPath(), template.getInternalName()), list);
            }
            else {
                NdStructuredTemplate wkTemplate = (NdStructuredTemplate)template;
                NdName refName = list.getReference();
                NdTemplateParameter parm = wkTemplate.lookupInstantiableParameter(refName);
                if (parm == null) {
                    // We couldn't find the parameter
                    throw new NdInstantiationException(NdStrings.formatTwo("UnableToLocateParam", refName, wkTemplate.getInternalName()), list);
                }
                else {
                    // Mark this list as the one providing instances for parm
                    list.setTemplateElement(parm);
                    // The list, not its members, is registered as the element supplying values for
                    // parm.
                    instantiation.addParameterElement(list, parm);
                    // The selection flag is copied from the parameter. The cast assumes a list
                    // element always refers to a parameter list.
                    list.setSelection(((NdTemplateParameterList)parm).isSelection());
                }
                try {
                    // List members are linked against the template the list parameter references.
                    // The current template is restored to wkTemplate afterwards.
                    template = wkTemplate.lookup(parm.getReference());
                }
                catch (NdInvalidTemplateException e) {
                    throw new NdInstantiationException(e, list);
                }
                catch (NdNullTemplateReferenceException e) {
                    e.setReferringParameter(parm);
                    throw new NdInstantiationException(e, list);
                }
                catch (NdTemplateException e) {
                    throw new NdInstantiationException(e, list);
                }
                // Link every element of the list
                NdInstantiationElement[] elements = list.getElements();
                int count = elements.length;
                for (int i = 0; i < count; i++) {
                    try {
                        elements[i].accept(this);
                    }
                    catch (Exception e) {
                        addError(elements[i], e);
                    }
                }
                if (elements.length == 0) {
                    try {
                        list.instantiateFromSource();
                    }
                    catch (Exception e) {
                        addError(list, e);
                    }
                }
                template = wkTemplate;
            }
        }
    }

    // Visitor that stores each instantiation element's source before it is written
    private static class InstantiationChecker implements NdInstantiationVisitor
    {
        // Constructor
        InstantiationChecker()
        {
            super();
        }
        
        //
        // API method implementation
        //
        
        // Visits every element of the instantiation
        void checkInstantiation(NdInstantiation inst) throws NdInstantiationException
        {
            // Unlike the linker, the first failure stops the walk and propagates.
            inst.accept(this);
        }
        
        //
        // Visitor implementation
        //
        
        public void visit(NdInstantiation instance) throws NdInstantiationException
        {
            NdInstantiationElement[] elements = instance.getElements();
            int count = elements.length;
            for (int i = 0; i < count; i++) {
                elements[i].accept(this);
            }
        }
        
        public void visit(NdStructuredInstance instance) throws NdInstantiationException
        {
            try {
                // When storeFromSource returns false, the children are stored one by one.
                if (!instance.storeFromSource()) {
                    NdInstantiationElement[] elements = instance.getElements();
                    int count = elements.length;
                    for (int i = 0; i < count; i++) {
                        elements[i].accept(this);
                    }
                }
            }
            catch (NdTemplateException e) {
                throw new NdInstantiationException(e, instance);
            }
        }
        
        public void visit(NdValuedInstance instance) throws NdInstantiationException
        {
            try {
                // Valued instances have no children, so storing from source is the only step.
                instance.storeFromSource();
            }
            catch (NdTemplateException e) {
                throw new NdInstantiationException(e, instance);
            }
        }
        
        public void visit(NdInstantiationList list) throws NdInstantiationException
        {
            try {
                if (!list.storeFromSource()) {
                    NdInstantiationElement[] elements = list.getElements();
                    int count = elements.length;
                    for (int i = 0; i < count; i++) {
                        elements[i].accept(this);
                    }
                }
            }
            catch (NdTemplateException e) {
                throw new NdInstantiationException(e, list);
            }
        }
    }
    
    // Returns the root bindings table
    Hashtable getRootBindings() {
        return rootBindings;
    }
    
    // Returns the argument binding for an argument in a root
    ArgumentBinding[] getBindings(NdTemplateParameter param) {
        // Bindings are kept per root template, so the root is looked up from the parameter's
        // containing template. The result is null when no bindings were built.
        NdTemplate template = param.getContainingTemplate().getRootTemplate();
        Hashtable templateBindings = (Hashtable)rootBindings.get(template);
        ArgumentBinding[] result = null;
        if (templateBindings != null) {
            result = (ArgumentBinding[])templateBindings.get(param);
        }
        return result;
    }
        
    /**
     * Key of templateCache: a global name, an optional version id (null for the unversioned entry)
     * and a kind from CacheKeyKind.
     */
    private class CacheKey implements CacheKeyKind {
        private NdGlobalName name;
        private String version;
        private int kind;

        CacheKey(NdGlobalName theName) {
            name = theName;
            version = null;
            kind = CacheKeyKind.KIND_DEFAULT;
        }

        CacheKey(NdGlobalName theName, int theKind) {
            this(theName);
            kind = theKind;
        }

        CacheKey(NdGlobalName theName, String theVersion) {
            this(theName);
            version = theVersion;
        }

        /**
         * Only the name is hashed, so every version and kind of one name shares a bucket and
         * equals() decides between them.
         */
        public int hashCode() {
            return name.hashCode();
        }

        /**
         * Matching rules: a built-in key matches any key with the same name, whatever its version
         * or kind. Apart from that, a KIND_CURRENT key matches nothing. Otherwise versions must be
         * equal, and a null version matches only a null version. Anything that is not a CacheKey
         * is unequal.
         */
        public boolean equals(Object theOther) {
            try {
                CacheKey other = (CacheKey)theOther;
                if (!name.equals(other.name)) {
                    return false;
                }
                if (kind == CacheKeyKind.KIND_BUILTIN || other.kind == CacheKeyKind.KIND_BUILTIN) {
                    return true;
                }
                if (kind == CacheKeyKind.KIND_CURRENT || other.kind == CacheKeyKind.KIND_CURRENT) {
                    return false;
                }
                if (version == null) {
                    return (other.version == null);
                }
                return version.equals(other.version);
            }
            catch (ClassCastException e) {
                return false;
            }
        }
    }
    
    /**
     * Kinds of cache keys. KIND_BUILTIN is given only to the keys of built-in templates.
     * KIND_CURRENT is used only for the first probe in loadTemplateInternal.
     */
    private interface CacheKeyKind {
        static public final int KIND_DEFAULT  = 0;
        static public final int KIND_BUILTIN  = 1;
        static public final int KIND_CURRENT  = 2;
    }

    //
    // Context stack
    //

    /**
     * Pushes an object onto the context stack.
     * 
     * @param context      the context information to be associated with the
     *        current execution on the stack.
     */
    void pushContext(Object context)
    {
        contextStack.addElement(context);
    }

    /**
     * Pops the context off the context stack.  Usually called once the
     * associated object has been processed.
     */
    void popContext()
    {
        // Popping an empty stack throws ArrayIndexOutOfBoundsException.
        int lastElement = contextStack.size() - 1;
        contextStack.removeElementAt(lastElement);
    }

    /**
     * Returns true if the given object exists in any position on
     * the stack.
     */
    boolean containsContext(Object object)
    {
        return contextStack.contains(object);
    }

    /**
     * Returns the current stack.
     */
    Vector getContextStack()
    {
        // Returns the live vector, not a copy.
        return contextStack;
    }
}
