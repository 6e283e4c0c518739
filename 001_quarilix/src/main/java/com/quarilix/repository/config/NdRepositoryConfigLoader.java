/*
 * Loads a repository configuration object graph from XML by configuring the inherited XML loader
 * with one root suffix, a list of package prefixes, a tag-to-class table and a table of classes
 * without a compat read method. Each constructor applies these settings through configureLoader,
 * and the static factory methods are the public way to get an instance. Each load method first
 * tries the current format through loadInternal. If that throws, or yields null, it retries with
 * the shared legacy loader and converts the result, optionally using a repository connection. All
 * load methods synchronize on the loader instance, so concurrent loads through one loader run one
 * at a time.
 */
package com.quarilix.repository.config;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.xml.NdAbstractXmlConfigurationLoader;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.util.NdClassLoadingContext;

import java.util.Hashtable;

/**
 * A dynamic object configurator used from xml configuration files.
 */
public class NdRepositoryConfigLoader extends NdAbstractXmlConfigurationLoader
{
    /**
     * Created once when the class is initialized and shared by every instance. It is used only in
     * the fallback branches of the load methods. It is built through its own no-argument factory,
     * so a class loading context or underlying loader handed to this class does not reach the
     * legacy path.
     */
    private static final com.quarilix.repository.config.legacy.NdRepositoryConfigLoader legacyConfigLoader = com.quarilix.repository.config.legacy.NdRepositoryConfigLoader.getDefaultRepositoryConfigLoader();

    /**
     * Each prefix ends in "Nd", matching the class names in the tag table. For example, tag
     * FileRepositoryConfig pairs with com.quarilix.repository.file.NdFileRepositoryConfig.
     */
    private static final String[] classSearchPrefixes = { "com.quarilix.scm.config.Nd",
                                                          "com.quarilix.repository.base.Nd",
                                                          "com.quarilix.repository.config.Nd",
                                                          "com.quarilix.repository.file.Nd",
                                                          "com.quarilix.repository.jdbc.Nd",
                                                          "com.quarilix.repository.jndi.Nd",
                                                          "com.quarilix.repository.url.Nd",
                                                          "com.quarilix.repository.rmi.Nd",
                                                          "com.quarilix.repository.security.Nd",
                                                          "com.quarilix.repository.generic.version.Nd" };


    /**
     * The single suffix is the whole RepositoryConfig tag and is also the tail of several tags in
     * the table below, such as FileRepositoryConfig, JdbcRepositoryConfig, LdapRepositoryConfig
     * and UrlRepositoryConfig.
     */
    private static final String[] rootSuffixes = { "RepositoryConfig" };

    /**
     * Each row is a pair whose first element is the fully qualified class name and whose second is
     * the XML tag. The tag is the simple class name with its leading Nd removed. For example, the
     * row for com.quarilix.repository.jdbc.NdJdbcRepositoryConfig gives the tag
     * JdbcRepositoryConfig. The table is static, so all loaders share one instance built when the
     * class is initialized.
     */
    private static final Hashtable tagToClassNameTable = NdDynObjConfigLoader.createTagToClassNameTable(
                                                               new String[][] {
                                                                { "com.quarilix.repository.config.NdRepositoryVersionManagerFactory", "RepositoryVersionManagerFactory" },
                                                                { "com.quarilix.repository.config.NdRepositoryImplicitLockManagerFactory", "RepositoryImplicitLockManagerFactory" },
                                                                { "com.quarilix.repository.jndi.NdLdapRepositoryConfig", "LdapRepositoryConfig" },
                                                                { "com.quarilix.repository.config.NdRepositoryExplicitLockManagerFactory", "RepositoryExplicitLockManagerFactory" },
                                                                { "com.quarilix.repository.file.NdFileRepositoryConfig", "FileRepositoryConfig" },
                                                                { "com.quarilix.repository.scm.NdScmServerConnection", "ScmServerConnection" },
                                                                { "com.quarilix.repository.security.NdSecurityConfig", "SecurityConfig" },
                                                                { "com.quarilix.repository.generic.version.NdNativeVersioningRepositoryConnection", "NativeVersioningRepositoryConnection" },
                                                                { "com.quarilix.repository.base.NdVersioningRepositoryConnection", "VersioningRepositoryConnection" },
                                                                { "com.quarilix.repository.config.NdRepositoryVersionSystemAdminFactory", "RepositoryVersionSystemAdminFactory" },
                                                                { "com.quarilix.repository.base.NdRepositoryConnection", "RepositoryConnection" },
                                                                { "com.quarilix.repository.url.NdUrlRepositoryConfig", "UrlRepositoryConfig" },
                                                                { "com.quarilix.repository.config.NdRepositoryItemContentConverterFactory", "RepositoryItemContentConverterFactory" },
                                                                { "com.quarilix.repository.url.NdUrlRepositoryConnection", "UrlRepositoryConnection" },
                                                                { "com.quarilix.repository.file.NdFileCVSServerConnection", "FileCVSServerConnection" },
                                                                { "com.quarilix.repository.jdbc.NdJdbcRepositoryConfig", "JdbcRepositoryConfig" },
                                                                { "com.quarilix.repository.config.NdRepositoryEntryFilterFactory", "RepositoryEntryFilterFactory" },
                                                                { "com.quarilix.repository.base.NdCredentials", "Credentials" },
                                                                { "com.quarilix.repository.config.NdRepositoryVersionManagerConfig", "RepositoryVersionManagerConfig" },
                                                                { "com.quarilix.repository.file.NdFileRepositoryConnection", "FileRepositoryConnection" },
                                                                { "com.quarilix.repository.security.NdAuthenticationServiceConnection", "AuthenticationServiceConnection" },
                                                                { "com.quarilix.repository.base.NdUserCredentials", "UserCredentials" },
                                                                { "com.quarilix.repository.config.NdRepositoryAuthorizationManagerFactory", "RepositoryAuthorizationManagerFactory" },
                                                                { "com.quarilix.repository.security.NdDefaultAuthenticationServiceConnection", "DefaultAuthenticationServiceConnection" },
                                                                { "com.quarilix.repository.config.NdRepositoryConfigFactoryBase", "RepositoryConfigFactoryBase" },
                                                                { "com.quarilix.repository.base.NdUserPasswordCredentials", "UserPasswordCredentials" },
                                                                { "com.quarilix.repository.security.NdAuthenticationServiceFactory", "AuthenticationServiceFactory" },
                                                                { "com.quarilix.repository.config.NdCredentialsFactory", "CredentialsFactory" },
                                                                { "com.quarilix.scm.config.NdScmCmdOption", "ScmCmdOption" },
                                                                { "com.quarilix.repository.config.NdRepositoryVersionParserFactory", "RepositoryVersionParserFactory" },
                                                                { "com.quarilix.repository.config.NdRepositoryScmCommandExecutionFactory", "RepositoryScmCommandExecutionFactory" },
                                                                { "com.quarilix.repository.jdbc.NdJdbcRepositoryConnection", "JdbcRepositoryConnection" },
                                                                { "com.quarilix.repository.config.NdRepositoryAdminFactory", "RepositoryAdminFactory" },
                                                                { "com.quarilix.scm.config.NdScmConfig", "ScmConfig" },
                                                                { "com.quarilix.repository.security.NdEncryptedContentConverterFactory", "EncryptedContentConverterFactory" },
                                                                { "com.quarilix.repository.config.NdRepositoryConfig", "RepositoryConfig" },
                                                                { "com.quarilix.scm.config.NdScmCommand", "ScmCommand" },
                                                                { "com.quarilix.repository.jndi.NdJndiLdapRepositoryConnection", "JndiLdapRepositoryConnection" },
                                                                { "com.quarilix.repository.config.NdVersioningSystemVersionManagerFactory", "VersioningSystemVersionManagerFactory" }
                                                            } );

    /**
     * This list also names classes that have no entry in the tag table, such as the legacy
     * NdRepositoryVersionManagerConfig and several com.quarilix.dynobj classes.
     */
    private static final Hashtable noCompatReadResourceClasses = 
        NdDynObjConfigLoader.createClassHasNoCompatReadResourceMethodTable( 
            new String[] {  
                "com.quarilix.repository.config.NdRepositoryVersionManagerFactory",
                "com.quarilix.repository.config.NdRepositoryImplicitLockManagerFactory",
                "com.quarilix.repository.config.NdRepositoryExplicitLockManagerFactory",
                "com.quarilix.repository.security.NdSecurityConfig",
                "com.quarilix.repository.generic.version.NdNativeVersioningRepositoryConnection",
                "com.quarilix.repository.config.legacy.NdRepositoryVersionManagerConfig",
                "com.quarilix.repository.base.NdVersioningRepositoryConnection",
                "com.quarilix.repository.config.NdRepositoryVersionSystemAdminFactory",
                "com.quarilix.repository.base.NdRepositoryConnection",
                "com.quarilix.repository.url.NdUrlRepositoryConfig",
                "com.quarilix.repository.config.NdRepositoryItemContentConverterFactory",
                "com.quarilix.repository.url.NdUrlRepositoryConnection",
                "com.quarilix.repository.file.NdFileCVSServerConnection",
                "com.quarilix.repository.config.NdRepositoryEntryFilterFactory",
                "com.quarilix.repository.base.NdCredentials",
                "com.quarilix.scm.NdScmCommandExecution",
                "com.quarilix.dynobj.NdClasspathConfig",
                "com.quarilix.repository.config.NdRepositoryVersionManagerConfig",
                "com.quarilix.repository.file.NdFileRepositoryConnection",
                "com.quarilix.repository.security.NdAuthenticationServiceConnection",
                "com.quarilix.dynobj.NdReferencedAssemblyConfig",
                "com.quarilix.dynobj.NdAssemblyConfig",
                "com.quarilix.repository.base.NdUserCredentials",
                "com.quarilix.repository.config.NdRepositoryAuthorizationManagerFactory",
                "com.quarilix.repository.security.NdDefaultAuthenticationServiceConnection",
                "com.quarilix.repository.config.NdRepositoryConfigFactoryBase",
                "com.quarilix.repository.base.NdUserPasswordCredentials",
                "com.quarilix.repository.security.NdAuthenticationServiceFactory",
                "com.quarilix.repository.config.NdCredentialsFactory",
                "com.quarilix.scm.config.NdScmCmdOption",
                "com.quarilix.repository.config.NdRepositoryVersionParserFactory",
                "com.quarilix.repository.config.NdRepositoryScmCommandExecutionFactory",
                "com.quarilix.repository.jdbc.NdJdbcRepositoryConnection",
                "com.quarilix.repository.config.NdRepositoryAdminFactory",
                "com.quarilix.scm.config.NdScmConfig",
                "com.quarilix.repository.security.NdEncryptedContentConverterFactory",
                "com.quarilix.repository.config.NdRepositoryConfig",
                "com.quarilix.scm.config.NdScmCommand",
                "com.quarilix.repository.jndi.NdJndiLdapRepositoryConnection",
                "com.quarilix.repository.config.NdVersioningSystemVersionManagerFactory"
            }
        );

    /**
     * Puts the three static tables and the flags into the base loader. Each constructor calls it
     * only after its super call returns, so these settings replace whatever the chosen base
     * constructor set up. Any new constructor must also call it, or that loader would lack the
     * repository tags.
     */
    private void configureLoader()
    {
        setRootSuffixes( rootSuffixes );
        // The prefixes, the tag table and the no-compat table go in together in one call, so a
        // change to one of the three static arrays reaches the base loader through this single
        // place.
        setClassSearchPrefixes( classSearchPrefixes, tagToClassNameTable, noCompatReadResourceClasses );
        // The last call turns on the base loader's allow-unused-values setting for every loader
        // built by this class.
        setAllowUnusedValues( true );
    }
    
    /**
     * Protected, like the other constructors, so outside code obtains instances through the static
     * factory methods or a subclass.
     */
    protected NdRepositoryConfigLoader()
    {
        super();

        configureLoader();
    }

    protected NdRepositoryConfigLoader( NdDynObjConfigLoader underlyingLoader )
    {
        super( underlyingLoader );
        
        configureLoader();
    }
    
    protected NdRepositoryConfigLoader( NdClassLoadingContext classLoadingContext )
    {
        super( classLoadingContext );
        
        configureLoader();
    }

    public static NdRepositoryConfigLoader getDefaultRepositoryConfigLoader()
    {
        // The cast picks the NdClassLoadingContext overload. A bare null would match both that
        // overload and the NdDynObjConfigLoader one and would not compile as ambiguous.
        return getDefaultRepositoryConfigLoader( (NdClassLoadingContext) null );
    }

    /**
     * Each call builds a new loader with its own base state. A default loader is therefore not a
     * shared singleton. Only the legacy loader and the static tables are shared across these
     * instances.
     */
    public static NdRepositoryConfigLoader getDefaultRepositoryConfigLoader( NdClassLoadingContext classLoadingContext )
    {
        return new NdRepositoryConfigLoader( classLoadingContext );
    }

    /**
     * Wraps the given loader through the protected constructor that delegates to the base
     * constructor taking an underlying loader. The repository-specific settings are then applied
     * on top by configureLoader.
     */
    public static NdRepositoryConfigLoader getDefaultRepositoryConfigLoader( NdDynObjConfigLoader underlyingLoader )
    {
        return new NdRepositoryConfigLoader( underlyingLoader );
    }
    
    /**
     * Passes a null connection, which matters only if the legacy fallback runs, because the
     * connection is used solely by the legacy conversion. The nested call re-enters the monitor
     * this thread already holds.
     */
    public synchronized NdRepositoryConfig load( final String uri )
        throws NdRepositoryConfigException
    {
        return load( uri, (NdRepositoryConnection)null );
    }

    /**
     * The catch block covers three outcomes of the first attempt. These are an exception from
     * loadInternal, a ClassCastException when the loaded root is not an NdRepositoryConfig, and
     * the exception thrown just below for a null result. Each one triggers the legacy attempt, and
     * a result from that attempt is returned instead.
     */
    public synchronized NdRepositoryConfig load( final String uri, NdRepositoryConnection repositoryConnection )
        throws NdRepositoryConfigException
    {
        NdRepositoryConfig repositoryConfig = null;

        try
        {
            // The cast fails at run time when the XML root maps to a class that is not an
            // NdRepositoryConfig. The catch turns that failure into a legacy retry rather than
            // letting it escape.
            repositoryConfig = ( NdRepositoryConfig ) loadInternal( uri );

            if ( repositoryConfig == null )
            {
                // This exception is caught by the enclosing catch a moment later. It escapes to
                // the caller only if the legacy attempt also fails, in which case it is rethrown
                // unchanged with the uri in its message.
                throw new NdRepositoryConfigException(NdStrings.getFormattedString( "FailedLoadingBaseRepositoryConfigurationFrom", uri ) );    
            }
        }
        catch (Exception ex)
        {
            // fall back to the legacy configuration format
            try
            {
                // The legacy loader reads the same uri again from the start. The connection given
                // to this method, possibly null, is handed to the conversion step together with
                // the legacy result.
                repositoryConfig = NdRepositoryConfigSupport.convertLegacyConfig( repositoryConnection, legacyConfigLoader.load( uri ) );
            }
            catch ( Exception exLegacy )
            {
                // When both attempts fail, the caller sees an error built from the first attempt,
                // and exLegacy does not appear in it. For example, an IOException from
                // loadInternal followed by a legacy failure leads to the wrap below, with the
                // IOException as cause and the uri in the message.
                if ( ex instanceof NdRepositoryConfigException )
                {
                    throw (NdRepositoryConfigException)ex;
                }
                
                throw new NdRepositoryConfigException(NdStrings.getFormattedString( "FailedLoadingBaseRepositoryConfigurationFrom", uri ), ex  );
            }
        }

        return repositoryConfig;
    }

    /**
     * The null matches only the NdRepositoryConnection parameter of the StringBuffer overload, so
     * no cast is needed here. The String overload takes a different first parameter type.
     */
    public synchronized NdRepositoryConfig load( StringBuffer uri )
        throws NdRepositoryConfigException
    {
        return load( uri, null );
    }

    /**
     * Follows the same two-step order as the String overload, with the same rules for rethrowing
     * and wrapping. The difference is that its messages come from the plain
     * FailedLoadingBaseRepositoryConfiguration string, with no uri formatted in.
     */
    public synchronized NdRepositoryConfig load( StringBuffer uri, NdRepositoryConnection repositoryConnection )
        throws NdRepositoryConfigException
    {
        NdRepositoryConfig repositoryConfig = null;

        try
        {
            // The same StringBuffer object is later passed to the legacy loader if this attempt
            // fails. The fallback therefore works on whatever that buffer holds after loadInternal
            // has used it.
            repositoryConfig = ( NdRepositoryConfig ) loadInternal( uri );

            if ( repositoryConfig == null )
            {
                throw new NdRepositoryConfigException(NdStrings.getString( "FailedLoadingBaseRepositoryConfiguration" ) );    
            }
        }
        catch (Exception ex)
        {
            // fall back to the legacy configuration format
            try
            {
                repositoryConfig = NdRepositoryConfigSupport.convertLegacyConfig( repositoryConnection, legacyConfigLoader.load( uri ) );
            }
            catch ( Exception exLegacy )
            {
                // An NdRepositoryConfigException from the first attempt, including the one thrown
                // for a null result, is rethrown as is. Any other exception is wrapped below with
                // a fresh message and kept as the cause.
                if ( ex instanceof NdRepositoryConfigException )
                {
                    throw (NdRepositoryConfigException)ex;
                }
                
                throw new NdRepositoryConfigException(NdStrings.getString( "FailedLoadingBaseRepositoryConfiguration" ), ex  );
            }
        }

        // Reached either with a non-null result from the first attempt or with the converted
        // legacy result. The legacy result is returned without a further null check.
        return repositoryConfig;
    }
}
