/*
 * Turns ROM configuration XML into an NdRomConfig object. The XML comes either as a string or as
 * the content of a config file in a repository workspace's root directory. It is parsed into a
 * dynamic object model, the first object whose class name ends in RomConfig is picked, and the
 * base loader's create builds the config from it. The three static tables tell the base loader
 * which packages, tags and classes to use. The load methods are synchronized on the loader because
 * each load sets the allow-unused-values flag, which is loader state, before building.
 */
package com.quarilix.template.repository.config;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdDynObjModelXMLException;
import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.util.NdClassLoadingContext;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

public class NdRomConfigLoader extends NdDynObjConfigLoader {

    /**
     * Shared loader for the default class loading context, created lazily under the lock in
     * getDefaultRomConfigLoader.
     */
    private static NdRomConfigLoader defaultInstance;

    /* classes to search */
    private static final String[] classSearchPrefixes = new String[] {
            "com.quarilix.repository.config.Nd",
            "com.quarilix.repository.base.Nd",
            "com.quarilix.repository.file.Nd",
            "com.quarilix.repository.jdbc.Nd",
            "com.quarilix.repository.jndi.Nd",
            "com.quarilix.repository.rmi.Nd",
            "com.quarilix.template.repository.config.Nd",
            "com.quarilix.template.repository.manager.Nd",
            "com.quarilix.template.repository.query.Nd",
            "com.quarilix.template.repository.query.filter.Nd",
            "com.quarilix.template.repository.query.java.Nd",
            "com.quarilix.template.repository.filter.Nd",
            "com.quarilix.template.repository.action.Nd",
            "com.quarilix.template.repository.schema.Nd",
            "com.quarilix.template.repository.version.Nd",
    };


    /**
     * Pairs of full class name, then tag name. In every pair the tag is the class's simple name
     * without its leading Nd; for example, com.quarilix.template.repository.config.NdRomConfig
     * pairs with RomConfig. Appending a tag to the matching entry of classSearchPrefixes spells
     * the paired class name. The base class helper builds the table once, and the constructor
     * hands it to the base loader again.
     */
    private static final Hashtable tagToClassNameTable = NdDynObjConfigLoader.createTagToClassNameTable(
            new String[][] {
                    {"com.quarilix.repository.config.NdRepositoryVersionManagerFactory", "RepositoryVersionManagerFactory"},
                    {"com.quarilix.repository.config.NdRepositoryImplicitLockManagerFactory", "RepositoryImplicitLockManagerFactory"},
                    {"com.quarilix.repository.jndi.NdLdapRepositoryConfig", "LdapRepositoryConfig"},
                    {"com.quarilix.repository.config.NdRepositoryExplicitLockManagerFactory", "RepositoryExplicitLockManagerFactory"},
                    {"com.quarilix.template.repository.query.NdRomQueryConfig", "RomQueryConfig"},
                    {"com.quarilix.repository.file.NdFileRepositoryConfig", "FileRepositoryConfig"},
                    {"com.quarilix.template.repository.config.NdPromProjectPublicationManagerConfig", "PromProjectPublicationManagerConfig"},
                    {"com.quarilix.template.repository.config.NdRomConnectionManagerFactory", "RomConnectionManagerFactory"},
                    {"com.quarilix.template.repository.query.NdRomQueryFactory", "RomQueryFactory"},
                    {"com.quarilix.repository.base.NdVersioningRepositoryConnection", "VersioningRepositoryConnection"},
                    {"com.quarilix.template.repository.config.NdRomConnectionManagerConfig", "RomConnectionManagerConfig"},
                    {"com.quarilix.repository.config.NdRepositoryVersionSystemAdminFactory", "RepositoryVersionSystemAdminFactory"},
                    {"com.quarilix.repository.base.NdRepositoryConnection", "RepositoryConnection"},
                    {"com.quarilix.template.repository.config.NdRomOperationFactoryFactory", "RomOperationFactoryFactory"},
                    {"com.quarilix.template.repository.config.NdRomSchemaManagerFactory", "RomSchemaManagerFactory"},
                    {"com.quarilix.repository.config.NdRepositoryItemContentConverterFactory", "RepositoryItemContentConverterFactory"},
                    {"com.quarilix.repository.file.NdFileCVSServerConnection", "FileCVSServerConnection"},
                    {"com.quarilix.template.repository.config.NdRomSchemaManagerConfig", "RomSchemaManagerConfig"},
                    {"com.quarilix.repository.jdbc.NdJdbcRepositoryConfig", "JdbcRepositoryConfig"},
                    {"com.quarilix.repository.config.NdRepositoryEntryFilterFactory", "RepositoryEntryFilterFactory"},
                    {"com.quarilix.repository.base.NdCredentials", "Credentials"},
                    {"com.quarilix.template.repository.query.NdRomQueryManagerConfig", "RomQueryManagerConfig"},
                    {"com.quarilix.template.repository.config.NdPromProjectReleaseManagerFactory", "PromProjectReleaseManagerFactory"},
                    {"com.quarilix.repository.config.NdRepositoryVersionManagerConfig", "RepositoryVersionManagerConfig"},
                    {"com.quarilix.repository.file.NdFileRepositoryConnection", "FileRepositoryConnection"},
                    {"com.quarilix.repository.base.NdUserCredentials", "UserCredentials"},
                    {"com.quarilix.template.repository.config.NdRomServiceFactory", "RomServiceFactory"},
                    {"com.quarilix.repository.config.NdRepositoryAuthorizationManagerFactory", "RepositoryAuthorizationManagerFactory"},
                    {"com.quarilix.repository.config.NdRepositoryConfigFactoryBase", "RepositoryConfigFactoryBase"},
                    {"com.quarilix.template.repository.config.NdPromProjectReleaseManagerConfig", "PromProjectReleaseManagerConfig"},
                    {"com.quarilix.repository.base.NdUserPasswordCredentials", "UserPasswordCredentials"},
                    {"com.quarilix.repository.config.NdCredentialsFactory", "CredentialsFactory"},
                    {"com.quarilix.repository.config.NdRepositoryVersionParserFactory", "RepositoryVersionParserFactory"},
                    {"com.quarilix.repository.config.NdRepositoryScmCommandExecutionFactory", "RepositoryScmCommandExecutionFactory"},
                    {"com.quarilix.repository.jdbc.NdJdbcRepositoryConnection", "JdbcRepositoryConnection"},
                    {"com.quarilix.repository.config.NdRepositoryAdminFactory", "RepositoryAdminFactory"},
                    {"com.quarilix.template.repository.config.NdPromProjectPublicationManagerFactory", "PromProjectPublicationManagerFactory"},
                    {"com.quarilix.repository.config.NdRepositoryConfig", "RepositoryConfig"},
                    {"com.quarilix.template.repository.config.NdRomConfig", "RomConfig"},
                    {"com.quarilix.template.repository.query.NdRomQueryManagerFactory", "RomQueryManagerFactory"},
                    {"com.quarilix.repository.jndi.NdJndiLdapRepositoryConnection", "JndiLdapRepositoryConnection"},
                    {"com.quarilix.repository.config.NdVersioningSystemVersionManagerFactory", "VersioningSystemVersionManagerFactory"},
            });

    /**
     * Class names handed to the base loader as classes that have no compatReadResource method.
     * Besides entries from the tag table, the list names classes in packages outside
     * classSearchPrefixes, such as com.quarilix.scm.config and com.quarilix.dynobj.
     */
    private static final Hashtable classesWithoutCompatReadResource = NdDynObjConfigLoader.createClassHasNoCompatReadResourceMethodTable(
            new String[] {
                    "com.quarilix.repository.config.NdRepositoryVersionManagerFactory",
                    "com.quarilix.repository.config.NdRepositoryImplicitLockManagerFactory",
                    "com.quarilix.repository.config.NdRepositoryExplicitLockManagerFactory",
                    "com.quarilix.repository.security.NdSecurityConfig",
                    "com.quarilix.template.repository.config.NdRomConnectionManagerFactory",
                    "com.quarilix.repository.config.legacy.NdRepositoryVersionManagerConfig",
                    "com.quarilix.template.repository.query.NdRomQueryFactory",
                    "com.quarilix.repository.base.NdVersioningRepositoryConnection",
                    "com.quarilix.repository.config.NdRepositoryVersionSystemAdminFactory",
                    "com.quarilix.repository.base.NdRepositoryConnection",
                    "com.quarilix.template.repository.config.NdRomOperationFactoryFactory",
                    "com.quarilix.template.repository.config.NdRomSchemaManagerFactory",
                    "com.quarilix.template.repository.deploy.NdRomExtractorFactory",
                    "com.quarilix.repository.config.NdRepositoryItemContentConverterFactory",
                    "com.quarilix.repository.file.NdFileCVSServerConnection",
                    "com.quarilix.repository.config.NdRepositoryEntryFilterFactory",
                    "com.quarilix.repository.base.NdCredentials",
                    "com.quarilix.scm.NdScmCommandExecution",
                    "com.quarilix.dynobj.NdClasspathConfig",
                    "com.quarilix.template.repository.config.NdPromProjectReleaseManagerFactory",
                    "com.quarilix.repository.config.NdRepositoryVersionManagerConfig",
                    "com.quarilix.repository.file.NdFileRepositoryConnection",
                    "com.quarilix.repository.security.NdAuthenticationServiceConnection",
                    "com.quarilix.dynobj.NdReferencedAssemblyConfig",
                    "com.quarilix.dynobj.NdAssemblyConfig",
                    "com.quarilix.repository.base.NdUserCredentials",
                    "com.quarilix.template.repository.config.NdRomServiceFactory",
                    "com.quarilix.repository.config.NdRepositoryAuthorizationManagerFactory",
                    "com.quarilix.repository.config.NdRepositoryConfigFactoryBase",
                    "com.quarilix.repository.base.NdUserPasswordCredentials",
                    "com.quarilix.repository.security.NdAuthenticationServiceFactory",
                    "com.quarilix.repository.config.NdCredentialsFactory",
                    "com.quarilix.scm.config.NdScmCmdOption",
                    "com.quarilix.repository.config.NdRepositoryVersionParserFactory",
                    "com.quarilix.repository.config.NdRepositoryScmCommandExecutionFactory",
                    "com.quarilix.repository.jdbc.NdJdbcRepositoryConnection",
                    "com.quarilix.repository.config.NdRepositoryAdminFactory",
                    "com.quarilix.template.repository.config.NdPromProjectPublicationManagerFactory",
                    "com.quarilix.scm.config.NdScmConfig",
                    "com.quarilix.repository.security.NdEncryptedContentConverterFactory",
                    "com.quarilix.repository.config.NdRepositoryConfig",
                    "com.quarilix.template.repository.deploy.NdRomExtractorFilterFactory",
                    "com.quarilix.template.repository.query.NdRomQueryManagerFactory",
                    "com.quarilix.scm.config.NdScmCommand",
                    "com.quarilix.repository.jndi.NdJndiLdapRepositoryConnection",
                    "com.quarilix.repository.config.NdVersioningSystemVersionManagerFactory"
    });

    /**
     * Builds the config from the first object, in model order, whose dynamic class name ends with
     * RomConfig; any later matching objects are ignored. Reflection failures from reading the
     * property or from create are wrapped in NdRomConfigException. A model with no matching object
     * ends in the localized UnableToLoadRepositoryConfiguration error rather than a null return.
     */
    private NdRomConfig loadFromModel(NdDynObjModel model) throws NdRomConfigException {
        NdRomConfig config = null;
        try {
            // hard coding name in compatRead of config class
            NdDynObjObject[] dynObjs = model.getDynObjObjects();
            for (int i = 0; i < dynObjs.length; i++) {
                // The test is a suffix match, not equality, so both a bare RomConfig tag and a
                // qualified name ending in NdRomConfig match.
                if (dynObjs[i].getDynObjClass().getName().endsWith("RomConfig")) {
                    boolean allowUnusedValues = false;  // default for config
                    // The property is read only if the object's class declares it. Otherwise the
                    // flag stays false, replacing the true that the constructor set.
                    if (dynObjs[i].getDynObjClass().lookupProperty("AllowUnusedValues") != null) {
                        Object allowUnusedValuesObj = getPrimitivePropertyValue(dynObjs[i], "AllowUnusedValues");
                        // A string goes through Boolean.valueOf, so "true" in any letter case
                        // gives true and any other text, such as "yes", gives false. A value of
                        // any other type also leaves false.
                        if (allowUnusedValuesObj instanceof String) {
                            allowUnusedValues = Boolean.valueOf((String) allowUnusedValuesObj).booleanValue();
                        } else if (allowUnusedValuesObj instanceof Boolean) {
                            allowUnusedValues = ((Boolean) allowUnusedValuesObj).booleanValue();
                        }
                    }
                    // Set before create so that building this object uses the chosen flag. The
                    // value stays on the loader after the call returns.
                    setAllowUnusedValues(allowUnusedValues);
                    config = (NdRomConfig) create(dynObjs[i]);
                    break;
                }
            }
        } catch (InvocationTargetException e) {
            throw new NdRomConfigException(e);
        } catch (IllegalAccessException e) {
            throw new NdRomConfigException(e);
        } catch (InstantiationException e) {
            throw new NdRomConfigException(e);
        } catch (IntrospectionException e) {
            throw new NdRomConfigException(e);
        } catch (ClassNotFoundException e) {
            throw new NdRomConfigException(e);
        }
        if (config == null) {
            throw new NdRomConfigException(NdStrings.getString("UnableToLoadRepositoryConfiguration"));
        }
        return config;
    }

    protected NdRomConfigLoader() {
        this(null);  // use default class loading context
    }

    /**
     * Registers the three static tables with the base loader and starts with unused values
     * allowed; loadFromModel later replaces that flag with the config's own setting.
     */
    protected NdRomConfigLoader(NdClassLoadingContext classLoadingContext) {
        super(classLoadingContext);
        setClassSearchPrefixes(classSearchPrefixes, tagToClassNameTable, classesWithoutCompatReadResource);
        setAllowUnusedValues(true);  // default for loading ROM config
    }

    public static NdRomConfigLoader getDefaultRomConfigLoader() {
        return getDefaultRomConfigLoader(null); // use default class loading context
    }

    /**
     * A null context returns the single shared loader, created on the first call. Any other
     * context gets a new, unshared loader on every call.
     */
    public static NdRomConfigLoader getDefaultRomConfigLoader(NdClassLoadingContext loadingContext) {
        if (loadingContext == null) {
            // The lock is this class's Class object, looked up once by name through classForName
            // and kept in loaderClass. The null check and the creation of defaultInstance both run
            // under that lock, so concurrent first calls build only one instance.
            synchronized(loaderClass != null ? loaderClass : (loaderClass = classForName("com.quarilix.template.repository.config.NdRomConfigLoader"))) {
                if (defaultInstance == null) {
                    defaultInstance = new NdRomConfigLoader();
                }
                return defaultInstance;
            }
        } else {
            return new NdRomConfigLoader(loadingContext);
        }
    }

    /**
     * Reads "com_quarilix_rom_config.cfg" from the root physical entry of a new workspace, builds
     * the config and attaches the workspace's repository config. The connection must be an
     * NdWorkspaceConnection, and the root entry must be an NdRepositoryDirectory, or the casts
     * fail.
     */
    public synchronized NdRomConfig load(NdRepositoryConnection repositoryConnection) throws NdRomConfigException {
        try {
            NdRomConfig config;
            // The cast requires a workspace connection. Failures from newWorkspace and from the
            // repository calls below surface through the outer catch as NdRomConfigException.
            NdWorkspace workspace = NdRepositoryFactory.newWorkspace((NdWorkspaceConnection) repositoryConnection);
            NdRepositoryConfig repositoryConfig = workspace.getRepositoryConfig();
            // A workspace without a repository config gets a new default one, so on success the
            // returned config always has a non-null repository config attached.
            if(repositoryConfig == null) {
                repositoryConfig = new NdRepositoryConfig();
            }
            // The local-repository setting always comes from the connection and overwrites
            // whatever the workspace's config held.
            repositoryConfig.enableLocalRepository(repositoryConnection.isLocalRepositoryEnabled());
            String romConfigData = null;
            try {
                NdRepositoryItem configFile = (NdRepositoryItem) ((NdRepositoryDirectory) workspace.getPhysicalRepositoryEntry()).
                        lookupRepositoryEntry("com_quarilix_rom_config.cfg");
                // A missing file leaves the data null, which ends in FailedToLoadRomConfiguration
                // naming the repository rather than in a null pointer.
                if (configFile != null) {
                    romConfigData = configFile.getContent().getData();
                }
            } catch (NdRepositoryException e) {
                throw new NdRomConfigException(e);
            }
            if (romConfigData == null) {
                throw new NdRomConfigException(NdStrings.formatWithArg("FailedToLoadRomConfiguration", repositoryConnection.getRepositoryName()));
            }
            // Parsing goes through the StringBuffer overload; re-entering a synchronized method on
            // the same loader is allowed. The repository config is attached only after parsing
            // succeeds.
            config = load(new StringBuffer(romConfigData));
            config.setRepositoryConfig(repositoryConfig);
            return config;
        } catch (NdRepositoryException e) {
            throw new NdRomConfigException(e);
        }
    }

    /**
     * Parses with the default XML model factory and builds through loadFromModel. Runtime failures
     * during parsing or building are wrapped too, so callers see NdRomConfigException; errors such
     * as NoClassDefFoundError still pass through.
     */
    public synchronized NdRomConfig load(String romConfigDataXml) throws NdRomConfigException {
        NdDynObjModel model = null;
        try {
            NdDynObjModelXMLFactory modelFactory = NdDynObjModelXMLFactory.getDefaultFactory();
            model = modelFactory.newDynObjectModelFromXML(romConfigDataXml);
            return loadFromModel(model);
        } catch (NdDynObjModelXMLException e) {
            throw new NdRomConfigException(e);
        } catch (RuntimeException e) {
            throw new NdRomConfigException(e);
        }
    }

    /**
     * Same steps as the String overload, for XML held in a StringBuffer, which is what
     * load(NdRepositoryConnection) passes.
     */
    public synchronized NdRomConfig load(StringBuffer romConfigDataXml) throws NdRomConfigException {
        NdDynObjModel model = null;
        try {
            NdDynObjModelXMLFactory modelFactory = NdDynObjModelXMLFactory.getDefaultFactory();
            model = modelFactory.newDynObjectModelFromXML(romConfigDataXml);
            return loadFromModel(model);
        } catch (NdDynObjModelXMLException e) {
            throw new NdRomConfigException(e);
        } catch (RuntimeException e) {
        throw new NdRomConfigException(e);
        }
    }

    /**
     * Cached Class of this loader, used only as the lock in getDefaultRomConfigLoader; it stays
     * null until the first call with a null context.
     */
    static Class loaderClass; /* = com.quarilix.template.repository.config.NdRomConfigLoader */

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
     * same message, so the lookup can sit inside the synchronized expression.
     */
    static Class classForName(String cls) {
        try {
            return Class.forName(cls);
        } catch(ClassNotFoundException x) {
            throw new NoClassDefFoundError(x.getMessage());
        }
    }

}
