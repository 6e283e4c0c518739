/*
 * Builds repository connections, storage repositories and workspaces by reflection, from class
 * names found in hashtables, connection objects or configs. Each path loads the named class and
 * asks findCompatibleConstructor for a public constructor whose parameter types fit the arguments
 * at hand. It then invokes that constructor and wraps any construction failure in
 * NdRepositoryFactoryException. Storage repositories that are not already workspaces are wrapped
 * in a caching or non-caching workspace, chosen by the connection or config. Hashtable-driven
 * creation first turns the table into a workspace connection, possibly a remote one that nests an
 * inner connection, and two bean helpers convert between such tables and property beans.
 */
package com.quarilix.repository.base;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java.NdBeanInfo;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryConfigSupport;
import com.quarilix.repository.config.legacy.NdBaseRepositoryConfig;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.jdbc.NdJdbcRepositoryConnection;
import com.quarilix.repository.jndi.NdJndiLdapRepositoryConnection;
import com.quarilix.repository.local.NdLocalRepository;
import com.quarilix.repository.local.NdNonCachingWorkspace;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * Routines to construct repository connections and repositories.
 * These routines handle differences in constructor signatures - some repositories
 * take a connection and a credentials provider, while others take only a connection;
 * connections take a single hashtable of arguments.  The matching constructor is found
 * by looking at the constructor signatures of the class.
 */
public class NdRepositoryFactory
{
    /**
     * Key in hashtables that holds the name of the repository class.
     */
    public static final String REPOSITORY_CLASS_TAG = "com.quarilix.repository.base.repositoryclass";
    /**
     * Key in hashtables that holds the url for repository connection.
     */
    public static final String REPOSITORY_CONNECTION_URL_TAG = "com.quarilix.repository.connection.url";

    /**
     * Lazily filled caches of parameter-type classes: each use tests the field for null and
     * otherwise fills it through loadClass, so a type is looked up by name once and reused by
     * later calls.
     */
    static Class hashtableClass, repositoryConnectionClass, credentialsProviderClass, repositoryConfigClass;
    /**
     * Same lazy cache, used only when a remote connection is given its inner workspace connection.
     */
    static Class workspaceConnectionClass;

    /**
     * Scans the public constructors of the class and returns the first whose parameter count
     * equals the request and whose every parameter passes NdBaseObject.isAssignableFrom against
     * the requested type at the same position. Only requests of one or two types are handled; any
     * other length, or no match, yields null. getConstructors gives no defined order, so when
     * several constructors fit, which one is picked is not fixed.
     */
    private static Constructor findCompatibleConstructor(Class classToIntrospect, Class[] compatibleParameterTypes)
    {
        Constructor compatibleConstructor = null;
        Constructor[] constructors = classToIntrospect.getConstructors();

        for (int i = 0; i < constructors.length; ++i)
        {
            Class[] parameterTypes = constructors[i].getParameterTypes();
            if (parameterTypes.length == 1 && compatibleParameterTypes.length == 1)
            {
                if (NdBaseObject.isAssignableFrom(parameterTypes[0], compatibleParameterTypes[0]))
                    return constructors[i];
            }
            else
            if (parameterTypes.length == 2 && compatibleParameterTypes.length == 2)
            {
                if (NdBaseObject.isAssignableFrom(parameterTypes[0], compatibleParameterTypes[0]) && NdBaseObject.isAssignableFrom(parameterTypes[1], compatibleParameterTypes[1]))
                {
                    return constructors[i];
                }
            }
        }
        // Reached only when no constructor matched; the variable is never assigned, so this is
        // null.
        return compatibleConstructor;
    }

    // ---------------------------------------------------------------------------
    // --------------------- create new repository connection ------------------
    // ---------------------------------------------------------------------------
    public static NdRepositoryConnection newRepositoryConnection(Hashtable args) throws NdRepositoryFactoryException
    {
        // Delegates with no class loading context; the two-argument form passes it both to
        // classForName and to the new connection.
        return newRepositoryConnection(args, null);
    }
    
    public static NdRepositoryConnection newRepositoryConnection(Hashtable args, NdClassLoadingContext cl) throws NdRepositoryFactoryException
    {
        // The connection class key uses underscores, unlike the dotted tag constants above; a
        // missing or empty value fails before any class loading.
        String connectionClassName = (String)args.get("com_quarilix_repository_connectionclass");
        if ((connectionClassName == null) || (connectionClassName.length() == 0))
            throw new NdRepositoryFactoryException(NdStrings.get("FailedToGetConnectionClassFromConnectionTable"));

        Class connectionClass;
        try
        {
            connectionClass = NdDefaultClassLoadingContext.classForName(cl, connectionClassName);
        }
        catch (ClassNotFoundException e)
        {
            throw new NdRepositoryFactoryException(NdStrings.formatWithArg("CouldNotFindClass", connectionClassName), e);
        }

        // classForName may also report a missing class by returning null, so both outcomes end in
        // the same error.
        if (connectionClass == null)
            throw new NdRepositoryFactoryException(NdStrings.formatWithArg("CouldNotFindClass", connectionClassName));

        // Connections are built through a one-argument constructor that accepts a Hashtable; the
        // Hashtable class comes from the lazy cache.
        Class contructorArgsClasses[] = { (hashtableClass != null) ? hashtableClass : (hashtableClass = loadClass("java.util.Hashtable")) };
        Constructor connectionConstructor = findCompatibleConstructor(connectionClass, contructorArgsClasses);
        if (connectionConstructor == null)
            throw new NdRepositoryFactoryException(NdStrings.formatWithArg("CouldNotFindConstructor", connectionClassName));

        try
        {
            // The caller's table is passed as is, and the class loading context is set only after
            // construction, so the constructor itself cannot see it.
            NdRepositoryConnection repositoryConnection = (NdRepositoryConnection)connectionConstructor.newInstance(new Object[] { args });
            repositoryConnection.setClassLoadingContext(cl);
            return repositoryConnection;
        }
        catch (InvocationTargetException e)
        {
            // Each construction failure is wrapped with the class name and cause: one thrown by
            // the constructor, an abstract class, an inaccessible constructor or a runtime error
            // such as a bad argument.
            throw new NdRepositoryFactoryException(NdStrings.formatWithTwoArgs("ExceptionWhileConstructingRepositoryConnection", connectionClassName, e), e);
        }
        catch (InstantiationException e)
        {
            throw new NdRepositoryFactoryException(NdStrings.formatWithTwoArgs("ExceptionWhileConstructingRepositoryConnection", connectionClassName, e), e);
        }
        catch (IllegalAccessException e)
        {
            throw new NdRepositoryFactoryException(NdStrings.formatWithTwoArgs("ExceptionWhileConstructingRepositoryConnection", connectionClassName, e), e);
        }
        catch (RuntimeException e)
        {
            throw new NdRepositoryFactoryException(NdStrings.formatWithTwoArgs("ExceptionWhileConstructingRepositoryConnection", connectionClassName, e), e);
        }
    }

    // ----------------------------------------------------------------------------
    // --------------------- create storage repository ----------------------------
    // ----------------------------------------------------------------------------
    /**
     * Create a new instance of the connection's repository class and return it.
     */
    public static NdRepository newStorageRepository(NdWorkspaceConnection ndWorkspaceConnection) throws NdRepositoryException
    {
        // Delegates with no admin credentials; a two-argument constructor then receives null for
        // them.
        return newStorageRepository(ndWorkspaceConnection, null);
    }

    public static NdRepository newStorageRepository(NdWorkspaceConnection ndWorkspaceConnection, NdCredentialsProvider adminCredentials) throws NdRepositoryException
    {
        // The class name and the class loading context both come from the workspace connection.
        String repositoryClassName = ndWorkspaceConnection.getRepositoryClassName();

        Class repositoryClass;
        try
        {
            repositoryClass = NdDefaultClassLoadingContext.classForName(ndWorkspaceConnection.getClassLoadingContext(), repositoryClassName);
        }
        catch (ClassNotFoundException e)
        {
            throw new NdRepositoryFactoryException(NdStrings.formatWithArg("CouldNotFindClass", repositoryClassName), e);
        }

        if (repositoryClass == null)
            throw new NdRepositoryFactoryException(NdStrings.formatWithArg("CouldNotFindClass", repositoryClassName));

        // First looks for a (connection, credentials provider) constructor, then for a
        // (connection) one; both lookups run even when the first one succeeds.
        Class compatibleTypes[] = { (repositoryConnectionClass != null) ? repositoryConnectionClass : (repositoryConnectionClass = loadClass("com.quarilix.repository.base.NdRepositoryConnection")), (credentialsProviderClass != null) ? credentialsProviderClass : (credentialsProviderClass = loadClass("com.quarilix.repository.base.NdCredentialsProvider")) };
        Constructor repositoryConnectionAndCredentialsProviderConstructor = findCompatibleConstructor(repositoryClass, compatibleTypes);
        compatibleTypes = new Class[] { (repositoryConnectionClass != null) ? repositoryConnectionClass : (repositoryConnectionClass = loadClass("com.quarilix.repository.base.NdRepositoryConnection")) };
        Constructor repositoryConnectionConstructor = findCompatibleConstructor(repositoryClass, compatibleTypes);
        // Creation fails only when neither constructor shape exists.
        if (repositoryConnectionAndCredentialsProviderConstructor == null && repositoryConnectionConstructor == null)
            throw new NdRepositoryFactoryException(NdStrings.formatWithArg("CouldNotFindConstructor", repositoryClassName));

        try
        {
            NdRepository storageRepository;
            // The two-argument constructor is preferred; it gets the workspace connection as its
            // connection argument plus the credentials, which may be null.
            if (repositoryConnectionAndCredentialsProviderConstructor != null)
                storageRepository = (NdRepository)repositoryConnectionAndCredentialsProviderConstructor.newInstance(new Object[] { ndWorkspaceConnection, adminCredentials });
            else
                storageRepository = (NdRepository)repositoryConnectionConstructor.newInstance(new Object[] { ndWorkspaceConnection });
            
            return storageRepository;
        }
        catch (InvocationTargetException e)
        {
            // Failures are wrapped as for connections, under the repository message key.
            throw new NdRepositoryFactoryException(NdStrings.formatWithTwoArgs("ExceptionWhileConstructingRepository", repositoryClassName, e), e);
        }
        catch (InstantiationException e)
        {
            throw new NdRepositoryFactoryException(NdStrings.formatWithTwoArgs("ExceptionWhileConstructingRepository", repositoryClassName, e), e);
        }
        catch (IllegalAccessException e)
        {
            throw new NdRepositoryFactoryException(NdStrings.formatWithTwoArgs("ExceptionWhileConstructingRepository", repositoryClassName, e), e);
        }
        catch (RuntimeException e)
        {
            throw new NdRepositoryFactoryException(NdStrings.formatWithTwoArgs("ExceptionWhileConstructingRepository", repositoryClassName, e), e);
        }
    }

    /**
     * Returns the result of newWorkspace, so callers get a workspace rather than the bare storage
     * repository.
     */
    public static NdRepository newRepository(NdWorkspaceConnection workspaceConnection) throws NdRepositoryException
    {
        return newWorkspace(workspaceConnection);
    }

    public static NdWorkspace newWorkspace(NdWorkspaceConnection workspaceConnection) throws NdRepositoryException
    {
        return newWorkspace(workspaceConnection, null);
    }
    
    public static NdWorkspace newWorkspace(NdWorkspaceConnection workspaceConnection, NdCredentialsProvider adminCredentials) throws NdRepositoryException
    {
        // The credentials go to the storage repository constructor and, when non-null, also to the
        // returned workspace.
        NdRepository repository = newStorageRepository(workspaceConnection, adminCredentials);
        // A storage repository that already is a workspace is returned without wrapping.
        if (repository instanceof NdWorkspace)
        {
            if (adminCredentials != null)
                ((NdWorkspace)repository).setCredentialsProvider(adminCredentials);
            return (NdWorkspace)repository;
        }
        NdWorkspace workspace;
        // Otherwise the connection decides the wrapper: NdLocalRepository when the local
        // repository is enabled, NdNonCachingWorkspace when it is not.
        if (workspaceConnection.isLocalRepositoryEnabled())
            workspace = new NdLocalRepository(repository);
        else
            workspace = new NdNonCachingWorkspace(repository);
        
        if (adminCredentials != null)
            workspace.setCredentialsProvider(adminCredentials);
        return workspace;
    }

    /**
     * Builds from a config object instead of a connection. The class is loaded with Class.forName,
     * not through a class loading context, and it must offer a one-argument constructor that takes
     * NdRepositoryConfig.
     */
    public static NdRepository newRepository(NdRepositoryConfig repositoryConfig) throws NdRepositoryException
    {
        String repositoryClassName = repositoryConfig.getRepositoryClassName();

        Class repositoryClass;
        try
        {
            repositoryClass = Class.forName(repositoryClassName);
        }
        catch (ClassNotFoundException e)
        {
            throw new NdRepositoryFactoryException(NdStrings.formatWithArg("CouldNotFindClass", repositoryClassName), e);
        }

        if (repositoryClass == null)
            throw new NdRepositoryFactoryException(NdStrings.formatWithArg("CouldNotFindClass", repositoryClassName));

        Class compatibleTypes[] = { (repositoryConfigClass != null) ? repositoryConfigClass : (repositoryConfigClass = loadClass("com.quarilix.repository.config.NdRepositoryConfig")) };
        Constructor repositoryConfigConstructor = findCompatibleConstructor(repositoryClass, compatibleTypes);
        if (repositoryConfigConstructor == null)
            throw new NdRepositoryFactoryException(NdStrings.formatWithArg("CouldNotFindConstructor", repositoryClassName));

        NdRepository storageRepository;
        try
        {
            storageRepository = (NdRepository)repositoryConfigConstructor.newInstance(new Object[] { repositoryConfig });
        }
        catch (InvocationTargetException e)
        {
            throw new NdRepositoryFactoryException(NdStrings.formatWithTwoArgs("ExceptionWhileConstructingRepository", repositoryClassName, e), e);
        }
        catch (InstantiationException e)
        {
            throw new NdRepositoryFactoryException(NdStrings.formatWithTwoArgs("ExceptionWhileConstructingRepository", repositoryClassName, e), e);
        }
        catch (IllegalAccessException e)
        {
            throw new NdRepositoryFactoryException(NdStrings.formatWithTwoArgs("ExceptionWhileConstructingRepository", repositoryClassName, e), e);
        }
        catch (RuntimeException e)
        {
            throw new NdRepositoryFactoryException(NdStrings.formatWithTwoArgs("ExceptionWhileConstructingRepository", repositoryClassName, e), e);
        }
        
        // Unlike newWorkspace, the result is always wrapped, even when the storage repository is
        // itself a workspace, and no credentials are set.
        if (repositoryConfig.isLocalRepositoryEnabled())
            return new NdLocalRepository(storageRepository);
        else
            return new NdNonCachingWorkspace(storageRepository);
    }

    /**
     * Turns a legacy argument table into a workspace connection. With a non-empty url it builds a
     * remote connection and nests in it an inner connection for the same table without the url.
     * Otherwise it picks the file, JDBC or LDAP connection by exact class name. On the remote path
     * the caller's table loses its url entry, and repositoryClassName must be non-null when no url
     * is given.
     */
    private static NdWorkspaceConnection newWorkspaceConnection(String repositoryClassName, Hashtable args) throws NdRepositoryException
    {
        NdWorkspaceConnection workspaceConnection = null;
        String url = (String)args.get(REPOSITORY_CONNECTION_URL_TAG);
        if ((url != null) && (url.length() > 0))
        {
            // The remote connection class is loaded by name and built through its public Hashtable
            // constructor from the converted arguments, while the url is still in the table.
            try
            {
                //
                // Create the rmi connection
                //
                workspaceConnection = (NdWorkspaceConnection)Class.forName("com.quarilix.repository.rmi.NdRmiRepositoryConnection").getConstructor(hashtableClass != null ? hashtableClass : (hashtableClass = loadClass("java.util.Hashtable"))).newInstance(new Object[] { NdRepositoryConfigSupport.convertLegacyArgs(args) });
                
                //
                // Create the connection for the repository itself
                // without the url
                //
                args.remove(REPOSITORY_CONNECTION_URL_TAG);
                // Removing the url first keeps this recursive call out of the remote branch. The
                // inner class name is read from REPOSITORY_CLASS_TAG in the table, not from the
                // parameter, and the result is null when that name matches no known repository.
                NdWorkspaceConnection storageWorkspaceConnection = newWorkspaceConnection((String)args.get(REPOSITORY_CLASS_TAG), args);
                
                //
                // setup the inner workspace connection as part of the outer workspace connection
                //
                // The method is declared by the remote connection class, so it is looked up there.
                Method method = workspaceConnection.getClass().getMethod("setWorkspaceConnection", (workspaceConnectionClass != null) ? workspaceConnectionClass : (workspaceConnectionClass = loadClass("com.quarilix.repository.base.NdWorkspaceConnection")));
                // Calls setWorkspaceConnection through the reflector from NdDotNETLib, which
                // attaches the inner connection to the remote one.
                NdDotNETLib.getJavaReflectionSupport().getMethodReflector(method).invoke(workspaceConnection, new Object[] { storageWorkspaceConnection });
            }
            catch (Exception e)
            {
                // Any failure on the remote path, checked or runtime, is wrapped in
                // NdRepositoryException.
                throw new NdRepositoryException(e);
            }
        }
        else if (repositoryClassName.equals("com.quarilix.repository.file.NdFileRepository"))
        {
            // Each local connection type gets the table after convertLegacyArgs.
            workspaceConnection = new NdFileRepositoryConnection(NdRepositoryConfigSupport.convertLegacyArgs(args));
        }
        else if (repositoryClassName.equals("com.quarilix.repository.jdbc.NdJdbcRepository"))
        {
            workspaceConnection = new NdJdbcRepositoryConnection(NdRepositoryConfigSupport.convertLegacyArgs(args));
        }
        else if (repositoryClassName.equals("com.quarilix.repository.jndi.NdJndiLdapRepository"))
        {
            workspaceConnection = new NdJndiLdapRepositoryConnection(NdRepositoryConfigSupport.convertLegacyArgs(args));
        }
        
        // Stays null when the class name matches neither the file, the JDBC nor the LDAP
        // repository.
        return workspaceConnection;
    }

    /**
     * Builds a connection from the table, then a workspace from that connection through
     * newRepository(NdWorkspaceConnection).
     */
    public static NdRepository newRepository(String repositoryClassName, Hashtable args) throws NdRepositoryException
    {
        return newRepository(newWorkspaceConnection(repositoryClassName, args));
    }
    
    /**
     * Builds only a storage repository, asks it for its configuration and closes it. A
     * RuntimeException from getRepositoryConfig yields null instead of propagating; in both of
     * those outcomes the connection is closed before returning.
     */
    public static NdRepositoryConfig checkRepositoryExists(NdWorkspaceConnection workspaceConnection, NdCredentialsProvider credentials) throws NdRepositoryException
    {
        NdRepository repo = newStorageRepository(workspaceConnection, credentials);
        NdRepositoryConfig config = null;
        try
        {
            config = repo.getRepositoryConfig();
        }
        catch (RuntimeException e)
        {
            // no configuration available; report null
        }
        repo.closeConnection();
        return config;
    }

    public static NdRepository newRepository(Hashtable args) throws NdRepositoryException
    {
        // The repository class name is read from REPOSITORY_CLASS_TAG; the same table is passed
        // on, so a url entry is removed from it if present.
        return newRepository((String)args.get(REPOSITORY_CLASS_TAG), args);
    }

    /**
     * Construct a new repository object from a base repository configurator
     */
    public static NdRepository newRepository(NdBaseRepositoryConfig baseRepositoryConfig) throws NdRepositoryException
    {
        // The legacy config is converted to an NdRepositoryConfig and built through
        // newRepository(NdRepositoryConfig).
        return newRepository(NdRepositoryConfigSupport.convertLegacyConfig(null, baseRepositoryConfig.getRepositoryConfig()));
    }

    /**
     * Reads each property reported by the bean's NdBeanInfo through its read method and stores
     * non-null values under the property name; Hashtable rejects null values, which is why those
     * are skipped. When no non-empty repository class ends up stored, it is derived from the bean
     * class name, for example x.FooProperties becomes x.Foo.
     */
    public static Hashtable getArgsHashtableFromRepositoryBean(Object beanWithRepositoryProperties) throws IntrospectionException, IllegalAccessException, InvocationTargetException
    {
        // Create a hashtable that we will populate from the result of the
        // bean information for whatever bean was passed in.
        final int NDEFAULT_PROPERTIES = 13;
        // Initial capacity 13 with load factor 1 puts the rehash threshold at 13, so the table
        // grows only when a fourteenth entry is added.
        Hashtable args = new Hashtable(NDEFAULT_PROPERTIES, 1);

        // Get all of the bean properties and stuff the results into the repository
        // info hashtable.
        NdBeanInfo beanInfo = NdBeanInfo.getBeanInfo(beanWithRepositoryProperties.getClass());
        PropertyDescriptor[] properties = beanInfo.getPropertyDescriptors();
        for (int i = 0; i < properties.length; i++)
        {
            // Find the method for getting the property value.  For example, for
            // a property named "timeSpan", the method is getTimeSpan().        
            Method propertyMethod = properties[i].getReadMethod();

            // Now get the value of property and put it into the hashtable.
            Object propertyValue = NdDotNETLib.getJavaReflectionSupport().getMethodReflector(propertyMethod).invoke(beanWithRepositoryProperties, null);
            if (propertyValue != null)
                args.put(properties[i].getName(), propertyValue);
        }

        // If the bean did not provide the repository class, derive it from
        // the bean's class name.
        String modelClassName = (String)args.get(REPOSITORY_CLASS_TAG);
        if (modelClassName == null || modelClassName.length() == 0)
        {
            String tmpModelClassName = beanWithRepositoryProperties.getClass().getName();

            // The derivation assumes the bean class name ends in Properties; the substring below
            // cuts exactly that many characters, whatever the name ends in.
            NdBaseObject.advAssert(tmpModelClassName.endsWith("Properties"));

            // Strip off the "Properties" tag
            String withoutSuffixTag = tmpModelClassName.substring(0, tmpModelClassName.length() - ("Properties".length()));
            args.put(REPOSITORY_CLASS_TAG, withoutSuffixTag);
        }
        return args;
    }

    /**
     * Reverse of getArgsHashtableFromRepositoryBean. It instantiates the bean class through its
     * public no-argument constructor, then calls the write method of each reported property whose
     * name is a key with a non-null value; keys that match no property are ignored.
     */
    public static Object getRepositoryBeanFromArgsHashtable(Hashtable args) throws ClassNotFoundException, InstantiationException, IntrospectionException, IllegalAccessException, InvocationTargetException
    {
        //
        // Now construct a bean from the repository arguments.
        // Without an explicit bean class, the bean class is the
        // repository class name with a "Properties" suffix.
        //
        String beanClassName = (String)args.get("com.quarilix.repository.base.repositorybeanclass");
        // If neither the bean class key nor REPOSITORY_CLASS_TAG is present, string concatenation
        // gives the name nullProperties, and Class.forName then fails.
        if (beanClassName == null || beanClassName.length() == 0)
            beanClassName = args.get(REPOSITORY_CLASS_TAG) + "Properties"; 
        
        Object beanFromConnectionArgs = Class.forName(beanClassName).newInstance();

        // Get all of the bean properties and set them from the
        // arguments hashtable.
        NdBeanInfo beanInfo = NdBeanInfo.getBeanInfo(beanFromConnectionArgs.getClass());
        PropertyDescriptor[] properties = beanInfo.getPropertyDescriptors();
        for (int i = 0; i < properties.length; i++)
        {
            // Now get the value of property and put it into the bean.
            Object propertyValue = args.get(properties[i].getName());
            if (propertyValue != null)
            {
                // Setup array of parameters for the method.
                Object parameterValues[] = { propertyValue };

                // Find the method for setting the property value.  For example, for
                // a property named "timeSpan", the method is setTimeSpan().
                Method propertyMethod = properties[i].getWriteMethod();
                NdDotNETLib.getJavaReflectionSupport().getMethodReflector(propertyMethod).invoke(beanFromConnectionArgs, parameterValues);
            }
        }

        return beanFromConnectionArgs;
    }
    
    /**
     * Loads a class for the static caches and rethrows ClassNotFoundException as the unchecked
     * NoClassDefFoundError, which lets the caching ternaries sit inside expressions without a try
     * block.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        // Convert ClassNotFoundException to a NoClassDefFoundError...
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
