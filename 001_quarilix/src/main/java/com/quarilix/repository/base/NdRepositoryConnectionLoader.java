/*
 * Turns repository connection configuration into an NdRepositoryConnection by handing it to the
 * inherited loadInternal; the configuration can be given as a location string, a StringBuffer, a
 * Reader or an InputStream. Every constructor first builds the base loader and then runs
 * configure, which installs this class's root suffixes, class search prefixes and the two
 * class-name tables, so no instance is used without those settings. Each load overload casts the
 * result and wraps any NdDynObjConfigException or RuntimeException in an NdRepositoryException.
 * Each also fails when loading yields null, so callers get either a connection or an exception.
 */
package com.quarilix.repository.base;

import com.quarilix.dynobj.NdDynObjConfigException;
import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.util.NdClassLoadingContext;

import java.io.InputStream;
import java.io.Reader;
import java.util.Hashtable;

/** Loads a repository connection from its configuration.
    <p>This class is in charge of building the <code>NdRepositoryConnection</code>
    from configuration data given as a location, a string buffer, a reader
    or an input stream.
*/
public class NdRepositoryConnectionLoader extends NdAbstractRepositoryConnectionLoader
{
    /**
     * Rows passed to NdDynObjConfigLoader.createTagToClassNameTable: each row begins with a fully
     * qualified class name, followed by one or more tag strings, usually the simple class name
     * without its Nd prefix. A few rows list two tags against the same class, for example
     * NdScmCommand with Command and ScmCommand, and NdScmConfig with ParentConfig and ScmConfig. A
     * new configurable class needs a row in this shape.
     */
    private static final Hashtable tagToClassNameTable = NdDynObjConfigLoader.createTagToClassNameTable
        ( new String[][]
        { new String[] { "com.quarilix.repository.config.NdRepositoryVersionManagerFactory", "RepositoryVersionManagerFactory" },
          new String[] { "com.quarilix.repository.config.NdRepositoryImplicitLockManagerFactory", "RepositoryImplicitLockManagerFactory" },
          new String[] { "com.quarilix.repository.config.NdRepositoryExplicitLockManagerFactory", "RepositoryExplicitLockManagerFactory" },
          new String[] { "com.quarilix.repository.file.NdFileRepositoryConfig", "FileRepositoryConfig" },
          new String[] { "com.quarilix.repository.generic.version.NdNativeVersioningRepositoryConnection", "NativeVersioningRepositoryConnection" },
          new String[] { "com.quarilix.repository.memory.NdMemoryRepositoryConnection", "MemoryRepositoryConnection" },
          new String[] { "com.quarilix.repository.scm.NdScmServerConnection", "ScmServerConnection" },
          new String[] { "com.quarilix.repository.scm.wvcm.NdWvcmRepositoryConnection", "WvcmRepositoryConnection" },
          new String[] { "com.quarilix.repository.base.NdVersioningRepositoryConnection", "VersioningRepositoryConnection" },
          new String[] { "com.quarilix.repository.config.NdRepositoryVersionSystemAdminFactory", "RepositoryVersionSystemAdminFactory" },
          new String[] { "com.quarilix.repository.base.NdRepositoryConnection", "RepositoryConnection" },
          new String[] { "com.quarilix.repository.config.NdRepositoryItemContentConverterFactory", "RepositoryItemContentConverterFactory" },
          new String[] { "com.quarilix.repository.file.NdFileCVSServerConnection", "FileCVSServerConnection" },
          new String[] { "com.quarilix.repository.config.NdRepositoryEncryptionManagerFactory", "RepositoryEncryptionManagerFactory" },
          new String[] { "com.quarilix.repository.config.NdRepositoryEncryptionManagerConfig", "RepositoryEncryptionManagerConfig" },
          new String[] { "com.quarilix.repository.jdbc.NdJdbcRepositoryConfig", "JdbcRepositoryConfig" },
          new String[] { "com.quarilix.repository.config.NdRepositoryEntryFilterFactory", "RepositoryEntryFilterFactory" },
          new String[] { "com.quarilix.repository.mongodb.NdMongoRepositoryConnection", "MongoRepositoryConnection" },
          new String[] { "com.quarilix.repository.config.NdExternalSystemFolderLoaderConfig", "ExternalSystemFolderLoaderConfig" },
          new String[] { "com.quarilix.repository.config.NdRepositoryVersionManagerConfig", "RepositoryVersionManagerConfig" },
          new String[] { "com.quarilix.repository.file.NdFileRepositoryConnection", "FileRepositoryConnection" },
          new String[] { "com.quarilix.repository.base.NdUserCredentials", "UserCredentials" },
          new String[] { "com.quarilix.repository.config.NdRepositoryAuthorizationManagerFactory", "RepositoryAuthorizationManagerFactory" },
          new String[] { "com.quarilix.repository.config.NdRepositoryConfigFactoryBase", "RepositoryConfigFactoryBase" },
          new String[] { "com.quarilix.repository.base.NdUserPasswordCredentials", "UserPasswordCredentials" },
          new String[] { "com.quarilix.repository.config.NdCredentialsFactory", "CredentialsFactory" },
          new String[] { "com.quarilix.scm.config.NdScmCmdOption", "ScmCmdOption", "Option" },
          new String[] { "com.quarilix.repository.config.NdRepositoryVersionParserFactory", "RepositoryVersionParserFactory" },
          new String[] { "com.quarilix.repository.config.NdRepositoryScmCommandExecutionFactory", "RepositoryScmCommandExecutionFactory" },
          new String[] { "com.quarilix.repository.jdbc.NdJdbcRepositoryConnection", "JdbcRepositoryConnection" },
          new String[] { "com.quarilix.repository.config.NdRepositoryAdminFactory", "RepositoryAdminFactory" },
          new String[] { "com.quarilix.scm.config.NdScmConfig", "ParentConfig", "ScmConfig" },
          new String[] { "com.quarilix.repository.config.NdRepositoryConfig", "RepositoryConfig" },
          new String[] { "com.quarilix.scm.config.NdScmCommand", "Command", "ScmCommand" },
          new String[] { "com.quarilix.repository.config.NdVersioningSystemVersionManagerFactory", "VersioningSystemVersionManagerFactory" }
        }
        );


    /**
     * Class names handed to createClassHasNoCompatReadResourceMethodTable; configure passes the
     * result together with the tag table. This list is kept apart from the tag rows and differs
     * from them. It names classes that have no row above, such as NdClasspathConfig,
     * NdEncryptionManager and the legacy NdRepositoryVersionManagerConfig. Some tagged classes,
     * such as NdFileRepositoryConfig, NdJdbcRepositoryConfig and NdScmServerConnection, are absent
     * here. A class added to one list is therefore not in the other unless it is added there too.
     */
    private static final Hashtable classHasNoCompatReadResourceMethodTable
        = NdDynObjConfigLoader.createClassHasNoCompatReadResourceMethodTable
        ( new String[]
            {
            "com.quarilix.repository.config.NdRepositoryVersionManagerFactory",
            "com.quarilix.repository.config.NdRepositoryImplicitLockManagerFactory",
            "com.quarilix.repository.config.NdRepositoryExplicitLockManagerFactory",
            "com.quarilix.util.crypto.NdEncryptionCipherFactory",
            "com.quarilix.repository.security.NdSecurityConfig",
            "com.quarilix.repository.generic.version.NdNativeVersioningRepositoryConnection",
            "com.quarilix.repository.memory.NdMemoryRepositoryConnection",
            "com.quarilix.repository.config.legacy.NdRepositoryVersionManagerConfig",
            "com.quarilix.repository.base.NdVersioningRepositoryConnection",
            "com.quarilix.repository.config.NdRepositoryVersionSystemAdminFactory",
            "com.quarilix.repository.base.NdRepositoryConnection",
            "com.quarilix.repository.config.NdRepositoryItemContentConverterFactory",
            "com.quarilix.repository.file.NdFileCVSServerConnection",
            "com.quarilix.repository.config.NdRepositoryEncryptionManagerFactory",
            "com.quarilix.repository.config.NdRepositoryEncryptionManagerConfig",
            "com.quarilix.repository.config.NdRepositoryEntryFilterFactory",
            "com.quarilix.repository.split.NdExternalSystemFolderLoaderFactory",
            "com.quarilix.scm.NdScmCommandExecution",
            "com.quarilix.dynobj.NdClasspathConfig",
            "com.quarilix.repository.mongodb.NdMongoRepositoryConnection",
            "com.quarilix.repository.config.NdExternalSystemFolderLoaderConfig",
            "com.quarilix.repository.config.NdRepositoryVersionManagerConfig",
            "com.quarilix.repository.file.NdFileRepositoryConnection",
            "com.quarilix.util.crypto.NdEncryptionManager",
            "com.quarilix.dynobj.NdReferencedAssemblyConfig",
            "com.quarilix.dynobj.NdAssemblyConfig",
            "com.quarilix.repository.base.NdUserCredentials",
            "com.quarilix.util.credentials.NdBaseCredentials",
            "com.quarilix.util.credentials.NdBaseCredentialsFactory",
            "com.quarilix.repository.config.NdRepositoryAuthorizationManagerFactory",
            "com.quarilix.repository.config.NdRepositoryConfigFactoryBase",
            "com.quarilix.repository.security.NdRepositoryAuthenticationServiceConnection",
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
            "com.quarilix.repository.config.NdVersioningSystemVersionManagerFactory",
            }
        );

    /**
     * Applies the repository-connection settings to the inherited loader state; each constructor
     * calls it right after super. Any new constructor must do the same, or its instances would
     * load without these suffixes, search prefixes and class tables.
     */
    private void configure()
    {
        setRootSuffixes( CONNECTION_ROOT_SUFFIXES );
        // The search prefixes and both class tables go to the base loader in a single call, so the
        // tag table and the no-compat-read table are always installed as a pair.
        setClassSearchPrefixes( CONNECTION_CLASS_SEARCH_PREFIXES, tagToClassNameTable, classHasNoCompatReadResourceMethodTable );
        setAllowUnusedValues( true );
    }

    /** Creates a repository connection loader.
    */
    protected NdRepositoryConnectionLoader()
    {
        super();

        configure();
    }

    /** Creates a repository connection loader using the specified dynamic
        object configuration loader.
    */
    protected NdRepositoryConnectionLoader( NdDynObjConfigLoader dynObjConfigLoader )
    {
        // The caller's dynamic object configuration loader backs the base loader; configure then
        // applies the same settings as the other constructors do.
        super( dynObjConfigLoader );

        configure();
    }

    /** Creates a repository connection loader using the specified class loading
        context.
    */
    protected NdRepositoryConnectionLoader( NdClassLoadingContext classLoadingContext )
    {
        super( classLoadingContext );

        configure();
    }

    /**
     * Uses the inherited shared class loading context; despite the name, each call constructs and
     * returns a new loader instance rather than a stored one.
     */
    public static NdRepositoryConnectionLoader getDefaultConnectionLoader( )
    {
        return getDefaultConnectionLoader( getSharedClassLoadingContext() );
    }

    /**
     * Also builds a new instance on every call, on the class loading context the caller supplies.
     */
    public static NdRepositoryConnectionLoader getDefaultConnectionLoader( NdClassLoadingContext classLoadingContext )
    {
        return new NdRepositoryConnectionLoader( classLoadingContext );
    }

    /**
     * Builds a connection loader around the given NdDynObjConfigLoader; in this class it is the
     * only public route to the protected constructor that takes one.
     */
    public static NdRepositoryConnectionLoader getDefaultRepositoryConfigLoader( NdDynObjConfigLoader dynObjConfigLoader )
    {
        return new NdRepositoryConnectionLoader( dynObjConfigLoader );
    }

    /** Loads a repository connection from the configuration found at the
        given location.
        @return Returns the loaded repository connection.
        @ex Throws an exception if the configuration cannot be loaded or
          yields no connection.
    */
    public synchronized NdRepositoryConnection load( String configUrl )
        throws NdRepositoryException
    {
        // All four load overloads are synchronized on this loader instance, so calls through one
        // loader never overlap, whatever the input kind. Separate loaders returned by the factory
        // methods do not share that lock.
        NdRepositoryConnection result = null;

        try
        {
            // The cast sits inside the try, so a configuration whose root object is not an
            // NdRepositoryConnection raises a ClassCastException. That exception is caught below
            // as a RuntimeException and reported with the same message naming configUrl.
            result = (NdRepositoryConnection)loadInternal( configUrl );
        }
        catch( NdDynObjConfigException e )
        { throw new NdRepositoryException( NdStrings.formatWithArg( "FailedLoadingRepositoryConnectionFrom", configUrl ), e ); }
        catch( RuntimeException e )
        { throw new NdRepositoryException( NdStrings.formatWithArg( "FailedLoadingRepositoryConnectionFrom", configUrl ), e ); }

        // loadInternal can return without throwing yet give null; this turns that case into an
        // NdRepositoryException without a cause, so callers never receive null.
        if ( result == null )
            throw new NdRepositoryException( NdStrings.formatWithArg( "FailedLoadingRepositoryConnectionFrom", configUrl ) );

        return result;
    }

    /** Loads a repository connection from the configuration data held in the
        specified string buffer.
        @ex Throws an exception if the configuration cannot be loaded or
          yields no connection.
     */
    public synchronized NdRepositoryConnection load( StringBuffer encodedData )
        throws NdRepositoryException
    {
        NdRepositoryConnection result = null;

        try
        {
            // The three data overloads have no location to report, unlike the location overload.
            // Their messages use the fixed FailedLoadingRepositoryConnection text for wrapped
            // failures and for a null result alike.
            result = (NdRepositoryConnection)loadInternal( encodedData );
        }
        catch( NdDynObjConfigException e )
        { throw new NdRepositoryException( NdStrings.get( "FailedLoadingRepositoryConnection" ), e ); }
        catch( RuntimeException e )
        { throw new NdRepositoryException( NdStrings.get( "FailedLoadingRepositoryConnection" ), e ); }

        if ( result == null )
            throw new NdRepositoryException( NdStrings.get( "FailedLoadingRepositoryConnection" ) );

        return result;
    }

    /** Loads a repository connection from the configuration data read from
        the specified reader.
        @ex Throws an exception if the configuration cannot be loaded or
          yields no connection.
     */
    public synchronized NdRepositoryConnection load( Reader reader )
        throws NdRepositoryException
    {
        NdRepositoryConnection result = null;

        try
        {
            // This method neither reads ahead from nor closes the reader; it passes the reader
            // straight to loadInternal.
            result = (NdRepositoryConnection)loadInternal( reader );
        }
        catch( NdDynObjConfigException e )
        { throw new NdRepositoryException( NdStrings.get( "FailedLoadingRepositoryConnection" ), e ); }
        catch( RuntimeException e )
        { throw new NdRepositoryException( NdStrings.get( "FailedLoadingRepositoryConnection" ), e ); }

        if ( result == null )
            throw new NdRepositoryException( NdStrings.get( "FailedLoadingRepositoryConnection" ) );

        return result;
    }

    /** Loads a repository connection from the configuration data read from
        the specified input stream.
        @ex Throws an exception if the configuration cannot be loaded or
          yields no connection.
    */
     public synchronized NdRepositoryConnection load( InputStream encodedData )
        throws NdRepositoryException
    {
        NdRepositoryConnection result = null;

        try
        {
            // The same cast, wrapping and null rules apply as in the other overloads; the stream
            // is passed on unread and is not closed here.
            result = (NdRepositoryConnection)loadInternal( encodedData );
        }
        catch( NdDynObjConfigException e )
        { throw new NdRepositoryException( NdStrings.get( "FailedLoadingRepositoryConnection" ), e ); }
        catch( RuntimeException e )
        { throw new NdRepositoryException( NdStrings.get( "FailedLoadingRepositoryConnection" ), e ); }

        if ( result == null )
            throw new NdRepositoryException( NdStrings.get( "FailedLoadingRepositoryConnection" ) );

        return result;
    }
}
