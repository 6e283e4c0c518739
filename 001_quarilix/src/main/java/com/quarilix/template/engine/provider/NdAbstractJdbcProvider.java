/*
 * Supplies template values from a JDBC database and leaves the querying to subclasses, which read
 * the connection settings, the selection query and its parameters through the protected getters.
 * reset clears the state and creates the parameter list. processArgument is then called once per
 * argument, and finishArgumentProcessing picks an ODBC bridge driver when none was given and
 * freezes the parameters into an array; this order matters because each step reads what the
 * earlier one built. Connections and fetched value lists are shared through the template manager's
 * property store, under keys built from the current settings and wrapped in NdWeakReference, so an
 * entry whose reference was cleared reads as absent. Cipher settings are copied from the
 * workspace's repository encryption configuration, and whether the password is decrypted before
 * connecting depends on them.
 */
package com.quarilix.template.engine.provider;

import com.quarilix.objects.base.NdWeakReference;
import com.quarilix.objects.base.NdWeakReferenceFactory;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java6.NdJdbcDriverUtil;
import com.quarilix.repository.config.NdRepositoryEncryptionManagerConfig;
import com.quarilix.security.NdAccessController;
import com.quarilix.security.NdPrivilegedExceptionAction;
import com.quarilix.template.engine.NdDefaultTemplateValueProvider;
import com.quarilix.template.engine.NdProviderArgDescriptor;
import com.quarilix.template.engine.NdProviderArgInfo;
import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.NdUnsupportedProviderArgException;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.crypto.NdEncryptionCipherException;
import com.quarilix.util.crypto.NdEncryptionCipherFactory;
import com.quarilix.util.crypto.NdEncryptionCipherUtil;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

public abstract class NdAbstractJdbcProvider
    extends NdDefaultTemplateValueProvider
    implements NdDesignProvider, NdProviderArgInfo
{
  /**
   * Public names of the accepted arguments; the same strings key argDescriptors and are matched in
   * processArgument and getArgumentDescriptors.
   */
  public static final String ARG_DRIVER = "driver";
  public static final String ARG_URL = "url";
  public static final String ARG_USER = "user";
  public static final String ARG_PASSWORD = "password";
  public static final String ARG_SELECTION_QUERY = "query";
  public static final String ARG_SELECTION_PARAM = "param";
  public static final String ARG_CACHE_VALUES = "cache-values";

  /**
   * The cipher argument names are registered and described for design time, but processArgument
   * only notes that cipher-java-class was present; the cipher fields are filled from the workspace
   * configuration, not from these arguments' values.
   */
  private static final String CIPHER_NAME_ARG = "cipher-name";
  private static final String CIPHER_PROVIDER_ARG = "cipher-provider";
  private static final String CIPHER_PARAM_FACTORY_ARG =
      "cipher-param-factory";
  private static final String CIPHER_JAVA_CLASS_ARG = "cipher-java-class";

  /**
   * finishArgumentProcessing tests this prefix case-sensitively, so a URL such as
   * "JDBC:ODBC:Sales" does not trigger automatic bridge selection.
   */
  private static final String ODBC_URL_PREFIX = "jdbc:odbc";

  private static final String MS_JDBC_ODBC_DRIVER =
      "com.ms.jdbc.odbc.JdbcOdbcDriver";
  private static final String SUN_JDBC_ODBC_DRIVER =
      "sun.jdbc.odbc.JdbcOdbcDriver";

  /**
   * Shared by every instance and filled once in the static block with exactly the eleven accepted
   * argument names; a capacity of 11 with load factor 1.0 holds them without growing.
   */
  private static Hashtable argDescriptors = new Hashtable(11, 1.0f);
  private String driverName;
  private String url;
  /**
   * Loaded lazily by createConnection and kept, so each instance loads its driver only once;
   * closeConnection deregisters it and reset drops it.
   */
  private Driver driverInstance = null;

  private String user;
  private String password;

  private String selectionQuery;
  /**
   * Collects each param argument in arrival order until finishArgumentProcessing copies it into
   * selectionParamValues, the array used by the cache keys and getSelectionParameters.
   */
  private Vector selectionParams;
  private String[] selectionParamValues;
  private boolean cacheValues;

  private String cipherName;
  private String cipherProvider;
  private String cipherParamFactory;
  /**
   * Only records that a cipher-java-class argument arrived; createConnection tries password
   * decryption only when this is true.
   */
  private boolean cipherJavaClassArgSet = false;
  private String cipherJavaClass;

  static
  {
    argDescriptors.put(ARG_DRIVER, new NdProviderArgDescriptor(
        NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(ARG_URL, new NdProviderArgDescriptor(
        NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(ARG_USER, new NdProviderArgDescriptor(
        NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(ARG_PASSWORD, new NdProviderArgDescriptor(
        NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(ARG_SELECTION_QUERY, new NdProviderArgDescriptor(
        NdProviderArgDescriptor.SINGLE_VALUE, false));
    // param is the only argument registered with true here, and getArgumentDescriptors likewise
    // marks it as the one argument that can repeat.
    argDescriptors.put(ARG_SELECTION_PARAM, new NdProviderArgDescriptor(
        NdProviderArgDescriptor.SINGLE_VALUE, true));
    argDescriptors.put(ARG_CACHE_VALUES, new NdProviderArgDescriptor(
        NdProviderArgDescriptor.SINGLE_VALUE, false));

    argDescriptors.put(CIPHER_NAME_ARG, new NdProviderArgDescriptor(
        NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(CIPHER_PROVIDER_ARG, new NdProviderArgDescriptor(
        NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(CIPHER_PARAM_FACTORY_ARG,
                       new NdProviderArgDescriptor(
        NdProviderArgDescriptor.SINGLE_VALUE, false));
    argDescriptors.put(CIPHER_JAVA_CLASS_ARG, new NdProviderArgDescriptor(
        NdProviderArgDescriptor.SINGLE_VALUE, false));
  }

  public NdAbstractJdbcProvider()
  {
  }

  /**
   * Looks the name up in the shared table; an unknown name raises
   * NdUnsupportedProviderArgException, whose message names both the argument and the concrete
   * provider class.
   */
  public NdProviderArgDescriptor getDescriptor(String argName)
      throws NdTemplateException
  {
    NdProviderArgDescriptor argDescriptor =
        (NdProviderArgDescriptor) argDescriptors.get(argName);
    if (argDescriptor == null)
    {
      throw new NdUnsupportedProviderArgException(
          NdStrings.formatTwo("InvalidArgumentName",
                              argName, getClass().getName()));
    }
    return argDescriptor;
  }

  /**
   * Stores the value of a recognised argument and ignores names it does not test for, such as
   * cipher-name. After every argument, whatever its name, it re-reads the workspace encryption
   * config and overwrites the cipher fields, so when a config exists they follow it rather than
   * any argument value. The template manager, workspace and repository config must all be present,
   * because the chain is dereferenced without checks.
   */
  protected void processArgument(String argName,
                                 String argValue, NdProviderContext context)
  {
    if (argName.equals(ARG_DRIVER))
    {
      driverName = argValue;
    }
    else if (argName.equals(ARG_URL))
    {
      url = argValue;
    }
    else if (argName.equals(ARG_USER))
    {
      user = argValue;
    }
    else if (argName.equals(ARG_PASSWORD))
    {
      password = argValue;
    }
    else if (argName.equals(ARG_SELECTION_QUERY))
    {
      selectionQuery = argValue;
    }
    else if (argName.equals(ARG_SELECTION_PARAM))
    {
      // Relies on reset having created the vector; repeated param arguments are appended, so their
      // order becomes part of the values cache key.
      selectionParams.addElement(argValue);
    }
    else if (argName.equals(ARG_CACHE_VALUES))
    {
      // Boolean.valueOf yields true only for "true" in any letter case, so "yes", "1" or null all
      // turn caching off; if the argument is absent, the default of true from reset stays.
      cacheValues = Boolean.valueOf(argValue).booleanValue();
    }
    else if (argName.equals(CIPHER_JAVA_CLASS_ARG))
    {
      cipherJavaClassArgSet = true;
    }

    NdRepositoryEncryptionManagerConfig encryptionConfig =
        context.getTemplateManager().getWorkspace().getRepositoryConfig().
        getRepositoryEncryptionManagerConfig();
    if (encryptionConfig != null)
    {
      NdEncryptionCipherFactory cipherFactory = encryptionConfig.
          getEncryptionCipherFactory();

      // On the .NET path the cipher provider is not assigned, so it keeps its earlier value, which
      // is null after reset.
      if (NdDotNETLib.isDotNETSupportEnabled())
      {
        cipherName = cipherFactory.getDotNETCipher();
        cipherParamFactory = cipherFactory.getDotNETCipherParameterFactory();
      }
      else
      {
        cipherName = cipherFactory.getJavaCipher();
        cipherParamFactory = cipherFactory.getJavaCipherParameterFactory();
        cipherProvider = cipherFactory.getJavaProvider();
      }

      // Comes from the Java name of the config's encryption manager factory, not from the value of
      // the cipher-java-class argument.
      cipherJavaClass = encryptionConfig.getRepositoryEncryptionManagerFactory().
          getJavaName();
    }

  }

  /**
   * Called after the last argument. Example: with no driver and url "jdbc:odbc:Sales", a bridge
   * class is chosen from the Java vendor type; an explicit driver, or a URL such as
   * "jdbc:derby:db", leaves driverName untouched.
   */
  protected void finishArgumentProcessing()
  {
    // Set the right JDBC-ODBC bridge driver according to the current Java environment.
    if ( (driverName == null || driverName.length() == 0)
        && url != null
        && url.startsWith(ODBC_URL_PREFIX))
    {
      // Vendor type 1 selects the com.ms bridge class; any other value selects the sun one.
      if (NdSystemProperties.getJavaVendorType() == 1)
      {
        driverName = MS_JDBC_ODBC_DRIVER;
      }
      else
      {
        driverName = SUN_JDBC_ODBC_DRIVER;
      }
    }

    // Snapshot of the parameters taken here; params added after this call are not seen by the
    // cache keys or by getSelectionParameters. reset must have run first so that the vector
    // exists.
    this.selectionParamValues = new String[selectionParams.size()];
    selectionParams.copyInto(this.selectionParamValues);
  }

  protected String getDriver()
  {
    return driverName;
  }

  protected String getUrl()
  {
    return url;
  }

  protected String getUser()
  {
    return user;
  }

  protected String getPassword()
  {
    return password;
  }

  protected String getSelectionQuery()
  {
    return selectionQuery;
  }

  /**
   * Returns a fresh copy, so a caller changing it cannot alter the array the value cache keys are
   * built from.
   */
  protected String[] getSelectionParameters()
  {
    String[] result = new String[selectionParamValues.length];
    System.arraycopy(selectionParamValues, 0, result, 0, result.length);
    return result;
  }

  protected boolean areValuesCached()
  {
    return cacheValues;
  }

  /**
   * Returns the instance to its defaults before a new set of arguments: settings and cipher fields
   * become null, the parameter list is new and empty, and caching is on. selectionParamValues is
   * rebuilt later by finishArgumentProcessing, and cipherJavaClassArgSet is left as it was.
   */
  public void reset(NdProviderContext context) throws NdTemplateException
  {
    this.driverName = null;
    this.driverInstance = null;
    this.url = null;
    this.user = null;
    this.password = null;
    this.selectionQuery = null;
    this.cipherName = null;
    this.cipherProvider = null;
    this.cipherParamFactory = null;
    this.cipherJavaClass = null;
    this.selectionParams = new Vector();
    this.cacheValues = true;
  }

  /**
   * Returns the connection shared by all providers with the same driver, URL, user and password. A
   * new one is created when the store has none, when its reference was cleared, or when the probe
   * shows it dead. Lookup, probe and creation all run under the template manager lock, so two
   * callers with the same key cannot both create a connection.
   */
  protected Connection openConnection(NdProviderContext context) throws
      NdTemplateException, SQLException
  {
    checkRequiredArguments(context);

    ConnectionKey key = createConnectionKey();
    NdTemplateManager templateManager = context.getTemplateManager();
    // Acquired before the try, so the releaseLock in finally runs only after a successful acquire,
    // including when creation fails.
    templateManager.acquireLock();

    try
    {
      NdWeakReference connRef = (NdWeakReference) templateManager.
          getProperty(key);
      Connection connection =
          (connRef != null) ? (Connection) connRef.get() : null;
      if (connection == null)
      {
        // Also reached when the stored reference was cleared, since get() then returns null.
        connection = createConnection(context);
        templateManager.setProperty(key,
                                    NdWeakReferenceFactory.getFactory().
                                    newReference(connection));
      }
      else if (!isConnectionAlive(connection))
      {
        // The dead connection is closed on a best-effort basis; its SQLException is ignored
        // because a replacement is created either way.
        try
        {
          connection.close();
        }
        catch (SQLException ignoreEx)
        {
        }
        connection = createConnection(context);
        templateManager.setProperty(key,
                                    NdWeakReferenceFactory.getFactory().
                                    newReference(connection));
      }

      return connection;
    }
    finally
    {
      templateManager.releaseLock();
    }
  }

  /**
   * Probes with "select 1"; any SQLException while creating, running or closing the statement
   * makes the connection count as dead.
   */
  private static boolean isConnectionAlive(Connection conn)
  {
    try
    {
      Statement stmt = conn.createStatement();
      ResultSet rset = stmt.executeQuery("select 1");
      rset.close();
      stmt.close();
      return true;
    }
    catch (SQLException ex)
    {
      //Ignore the exception
      return false;
    }
  }

  /**
   * Removes the shared entry under the lock but closes the connection after the lock is released,
   * so other callers do not wait on a slow close. If close throws, the SQLException propagates and
   * the driver is not deregistered. Any provider that got the same connection from openConnection
   * now holds a closed one.
   */
  protected void closeConnection(NdProviderContext context) throws
      NdTemplateException, SQLException
  {
    checkRequiredArguments(context);

    ConnectionKey key = createConnectionKey();
    NdTemplateManager templateManager = context.getTemplateManager();
    templateManager.acquireLock();
    NdWeakReference connRef = null;
    try
    {
      connRef = (NdWeakReference) templateManager.removeProperty(key);
    }
    finally
    {
      templateManager.releaseLock();
    }

    Connection connection =
        (connRef != null) ? (Connection) connRef.get() : null;

    if (connection != null)
    {
      connection.close();
    }

    if (this.driverInstance != null)
    {
      try
      {
        // Remove the driver instance from the list of registered drivers.
        NdJdbcDriverUtil.deregisterDriver(driverInstance);
        // Cleared only when deregistration succeeds; if a SecurityException is ignored,
        // driverInstance is kept.
        driverInstance = null;
      }
      catch (SecurityException ignoreIt)
      {
      }
    }
  }

  /**
   * Checks the driver before the URL, so only the first of the two that is null reaches
   * missingArgument; an empty string passes.
   */
  private void checkRequiredArguments(NdProviderContext context) throws
      NdTemplateException
  {
    if (driverName == null)
    {
      missingArgument(ARG_DRIVER, context);
    }
    else if (url == null)
    {
      missingArgument(ARG_URL, context);
    }
  }

  /**
   * The password is part of the key, so the same URL and user with a different password get their
   * own shared connection.
   */
  private ConnectionKey createConnectionKey()
  {
    return new ConnectionKey(this.driverName, this.url, this.user, this.password);
  }

  /**
   * Loads the driver at most once per instance through the context's class loading context, then
   * connects. The plain DriverManager call is used unless cipher-java-class was given and the
   * workspace has an encryption manager; only then is the password decrypted.
   */
  private Connection createConnection(
      final NdProviderContext context) throws NdTemplateException, SQLException
  {
    try
    {
      if (driverInstance == null)
      {
        driverInstance = NdJdbcDriverUtil.loadDriver(context.getClassLoadingContext(),
            driverName);
      }

      if (!cipherJavaClassArgSet ||
          context.getTemplateManager() == null ||
          context.getTemplateManager().getWorkspace() == null ||
          context.getTemplateManager().getWorkspace().getEncryptionManager() ==
          null)
      {
        return DriverManager.getConnection(url, user, password);
      }
      else
      {
        try
        {
          // The decrypting connect runs through NdAccessController.doPrivileged, and if decryption
          // throws NdEncryptionCipherException the password is used as given. Any exception from
          // this branch, SQLException included, is caught as Exception and rethrown wrapped in
          // NdTemplateException, whereas the plain branch lets SQLException through unchanged.
          return (Connection) NdAccessController.doPrivileged(new
              NdPrivilegedExceptionAction()
          {
            public Object run() throws Exception
            {
              try
              {
                return DriverManager.getConnection(url, user,
                    NdEncryptionCipherUtil.decrypt(context.getTemplateManager().
                getWorkspace().
                getEncryptionManager(),
                password));
              }
              catch (NdEncryptionCipherException encryptionCipherException)
              {
                // Fall back to the password as given
                return DriverManager.getConnection(url, user, password);
              }
            }
          });
        }
        catch (Exception ex)
        {
          throw new NdTemplateException(ex);
        }
      }

    }
    catch (ClassNotFoundException ceEx)
    {
      // Failures from driver loading reach the caller wrapped in NdTemplateException.
      throw new NdTemplateException(ceEx);
    }
    catch (IllegalAccessException acEx)
    {
      throw new NdTemplateException(acEx);
    }
    catch (InstantiationException inEx)
    {
      throw new NdTemplateException(inEx);
    }
  }

  /**
   * Looks up values stored under a key made of the four connection settings, the query and the
   * parameter snapshot; returns null when nothing was stored or the reference was cleared. Unlike
   * the connection methods, it does not take the template manager lock. finishArgumentProcessing
   * must have run, because the key copies selectionParamValues.
   */
  protected String[] getCachedValues(NdProviderContext context)
  {
    ValuesCacheKey key = new ValuesCacheKey(this.driverName, this.url,
                                            this.user, this.password,
                                            this.selectionQuery,
                                            this.selectionParamValues);
    NdWeakReference valueRef = (NdWeakReference) (context.getTemplateManager().
        getProperty(key));
    return (valueRef != null) ? (String[]) valueRef.get() : null;
  }

  /**
   * Stores a copy, so a later change to the caller's array does not alter the cached list; an
   * entry with an equal key is replaced.
   */
  protected void storeCachedValues(NdProviderContext context,
                                   String[] values)
  {
    ValuesCacheKey key = new ValuesCacheKey(this.driverName, this.url,
                                            this.user, this.password,
                                            this.selectionQuery,
                                            this.selectionParamValues);
    NdTemplateManager templateManager = context.getTemplateManager();

    // First make a copy of the values array
    String[] valuesCopy = new String[values.length];
    System.arraycopy(values, 0, valuesCopy, 0, values.length);

    templateManager.setProperty(key,
                                NdWeakReferenceFactory.getFactory().
                                newReference(valuesCopy));
  }

  /**
   * Caches a single value as a one-element array under the same key, so getCachedValues returns
   * {value} and any list stored before is replaced.
   */
  protected void storeCachedValue(NdProviderContext context,
                                  String value)
  {
    ValuesCacheKey key = new ValuesCacheKey(this.driverName, this.url,
                                            this.user, this.password,
                                            this.selectionQuery,
                                            this.selectionParamValues);
    NdTemplateManager templateManager = context.getTemplateManager();
    // First make an array containing this one value
    String[] valueArray = new String[1];
    valueArray[0] = value;

    templateManager.setProperty(key,
                                NdWeakReferenceFactory.getFactory().
                                newReference(valueArray));
  }

  /**
   * Builds the design-time description of the eleven arguments in a fixed order: blank defaults
   * for the text arguments, true for cache-values to match reset, and an encrypted argument for
   * the password. The four cipher arguments are override-only and take their defaults from the
   * workspace encryption config, choosing the .NET or Java variants as processArgument does;
   * without a config their defaults are null.
   */
  public NdDesignProviderArg[] getArgumentDescriptors(NdProviderContext
      context) throws NdTemplateException
  {
    NdDesignProviderTypedArg driverArg = new
                                         NdDesignProviderTypedArg(ARG_DRIVER);
    driverArg.setDisplayName(NdStrings.getString("JdbcDriversArgDisplayName"));
    driverArg.setDescription(NdStrings.getString("JdbcDriversDescription"));
    driverArg.setType(5);
    driverArg.setDefaultValue("");
    driverArg.setMandatory(true);

    NdDesignProviderTypedArg urlArg = new NdDesignProviderTypedArg(ARG_URL);
    urlArg.setDisplayName(NdStrings.getString("JdbcUrlArgDisplayName"));
    urlArg.setDescription(NdStrings.getString("JdbcUrlArgDescription"));
    urlArg.setType(5);
    urlArg.setDefaultValue("");
    urlArg.setMandatory(true);

    NdDesignProviderTypedArg userArg = new NdDesignProviderTypedArg(ARG_USER);
    userArg.setDisplayName(NdStrings.getString("JdbcUserArgDisplayName"));
    userArg.setDescription(NdStrings.getString("JdbcUserArgDescription"));
    userArg.setType(5);
    userArg.setDefaultValue("");

    NdDesignProviderTypedArg passwdArg = new NdDesignProviderEncryptedArg(ARG_PASSWORD);
    passwdArg.setDisplayName(NdStrings.getString
                             ("JdbcPasswordArgDisplayName"));
    passwdArg.setDescription(NdStrings.getString("JdbcPasswordDescripton"));
    passwdArg.setType(41);
    passwdArg.setMandatory(true);
    passwdArg.setDefaultValue("");

    NdDesignProviderTypedArg queryArg = new NdDesignProviderTypedArg(
        ARG_SELECTION_QUERY);
    queryArg.setDisplayName(NdStrings.getString(
        "JdbcSelectionQueryArgDisplayName"));
    queryArg.setDescription(NdStrings.getString(
        "JdbcSelectionQueryDescription"));
    queryArg.setType(5);
    queryArg.setDefaultValue("");
    queryArg.setMandatory(true);

    NdDesignProviderTypedArg paramArg =
        new NdDesignProviderTypedArg(ARG_SELECTION_PARAM);
    paramArg.setDisplayName(NdStrings.getString(
        "JdbcSelectionParamArgDisplayName"));
    paramArg.setDescription(NdStrings.getString(
        "JdbcSelectionParamDescription"));
    paramArg.setType(5);
    paramArg.setDefaultValue("");
    paramArg.setGroup(NdStrings.getString("SelectionQueryParameter"));
    paramArg.setNewCmdName(NdStrings.getString("NewSelectionParamDisplayName"));
    paramArg.setMandatory(false);
    paramArg.setMultiple(true);

    NdDesignProviderBooleanArg cacheArg =
        new NdDesignProviderBooleanArg(ARG_CACHE_VALUES, true);
    cacheArg.setDisplayName(NdStrings.getString(
                            "JdbcCacheValuesArgDisplayName"));
    cacheArg.setDescription(NdStrings.getString("JdbcCacheValuesDescription"));
    cacheArg.setMandatory(true);

    // Unlike processArgument, this tolerates a missing encryption config, but the template
    // manager, workspace and repository config must exist.
    NdRepositoryEncryptionManagerConfig conf =
        context.getTemplateManager().getWorkspace().
        getRepositoryConfig().getRepositoryEncryptionManagerConfig();

    NdEncryptionCipherFactory cipherFactory = (conf!=null) ?
        conf.getEncryptionCipherFactory() : null;

    NdDesignProviderSingleArg cipherNameArg =
        new NdDesignProviderSingleArg(CIPHER_NAME_ARG);
    cipherNameArg.setDisplayName(NdStrings.getString("JdbcCipherDisplayName"));
    cipherNameArg.setMandatory(true);
    cipherNameArg.setOverrideOnly(true);
    cipherNameArg.setDefaultValue((cipherFactory != null) ?
                                  (NdDotNETLib.isDotNETSupportEnabled() ?
        cipherFactory.getDotNETCipher() : cipherFactory.getJavaCipher()) :
                                  null);

        NdDesignProviderSingleArg cipherProviderArg =
            new NdDesignProviderSingleArg(CIPHER_PROVIDER_ARG);
        cipherProviderArg.setMandatory(true);
        cipherProviderArg.setOverrideOnly(true);
        // On .NET there is no cipher provider, so the default is null even when a config exists.
        cipherProviderArg.setDefaultValue((cipherFactory != null) ?
                                          (NdDotNETLib.
                                           isDotNETSupportEnabled() ? null :
                                           cipherFactory.getJavaProvider()) :
                                          null);

        NdDesignProviderSingleArg cipherParamFactoryArg =
            new NdDesignProviderSingleArg(CIPHER_PARAM_FACTORY_ARG);
        cipherParamFactoryArg.setMandatory(true);
        cipherParamFactoryArg.setOverrideOnly(true);
        cipherParamFactoryArg.setDefaultValue((cipherFactory != null) ?
                                              (NdDotNETLib.
                                               isDotNETSupportEnabled() ?
            cipherFactory.getDotNETCipherParameterFactory() :
            cipherFactory.getJavaCipherParameterFactory()) :
                                              null);

        NdDesignProviderSingleArg cipherJavaClassArg =
            new NdDesignProviderSingleArg(CIPHER_JAVA_CLASS_ARG);
        cipherJavaClassArg.setMandatory(true);
        cipherJavaClassArg.setOverrideOnly(true);
        cipherJavaClassArg.setDefaultValue( (conf != null) ? conf.
                                           getRepositoryEncryptionManagerFactory().
                                           getJavaName() : null);

        return new NdDesignProviderArg[]
            {driverArg, urlArg, userArg, passwdArg, queryArg,
            paramArg, cacheArg, cipherNameArg, cipherProviderArg,
            cipherParamFactoryArg, cipherJavaClassArg};
  }

  /**
   * Key for a shared connection. hashCode uses only the URL's hash, or 0 for a null URL, so keys
   * that differ only in driver, user or password hash alike and are told apart by equals, which
   * compares all four fields. Example: the same URL with users "a" and "b" gives two entries.
   */
  private static class ConnectionKey
  {
    private String driverName;
    private String url;
    private String user;
    private String password;
    private int urlHash;

    ConnectionKey(String driverName, String url, String user, String passwd)
    {
      this.driverName = driverName;
      this.url = url;
      this.user = user;
      this.password = passwd;
      this.urlHash = (this.url != null)?url.hashCode():0;
    }

    public int hashCode()
    {
      return this.urlHash;
    }

    public boolean equals(Object o)
    {
      if (o == this)
      {
        return true;
      }
      else if (o instanceof ConnectionKey)
      {
        ConnectionKey other = (ConnectionKey)o;
        return (NdBaseObject.areEqual(driverName, other.driverName) &&
                NdBaseObject.areEqual(url, other.url) &&
                NdBaseObject.areEqual(user, other.user) &&
                NdBaseObject.areEqual(password, other.password));
      }
      return false;
    }
  }

  /**
   * Key for cached value lists; like ConnectionKey it hashes on the URL alone, while equals also
   * compares the query and the parameter array. The constructor copies the parameters so that
   * later changes to the source array do not affect the key, and it needs a non-null array.
   */
  private static class ValuesCacheKey
  {
    private String driverName;
    private String url;
    private String user;
    private String password;
    private String query;
    private String[] selectionParams;
    private int urlHash;

    ValuesCacheKey(String driverName, String url, String user, String password,
                   String query, String[] selParams)
    {
      this.driverName = driverName;
      this.url = url;
      this.user = user;
      this.password = password;
      this.query = query;
      this.selectionParams = new String[selParams.length];
      System.arraycopy(selParams, 0, this.selectionParams, 0, selParams.length);
      this.urlHash = (this.url != null)?url.hashCode():0;
    }

    public int hashCode()
    {
      return this.urlHash;
    }

    public boolean equals(Object o)
    {
      if (o == this)
      {
        return true;
      }
      else if (o instanceof ValuesCacheKey)
      {
        ValuesCacheKey other = (ValuesCacheKey)o;
        return (NdBaseObject.areEqual(driverName, other.driverName) &&
                NdBaseObject.areEqual(url, other.url) &&
                NdBaseObject.areEqual(user, other.user) &&
                NdBaseObject.areEqual(password, other.password) &&
                NdBaseObject.areEqual(query, other.query) &&
                NdBaseObject.areEqual(selectionParams, other.selectionParams));
      }
      return false;
    }
  }

  /**
   * The cipher getters return settings that processArgument copies from the workspace encryption
   * config; each is null after reset until an argument is processed while a config is present.
   */
  public String get_cipherName()
  {
    return cipherName;
  }

  public String get_cipherProvider()
  {
    return cipherProvider;
  }

  public String get_cipherParamFactory()
  {
    return cipherParamFactory;
  }

  public String get_cipherJavaClass()
  {
    return cipherJavaClass;
  }
}
