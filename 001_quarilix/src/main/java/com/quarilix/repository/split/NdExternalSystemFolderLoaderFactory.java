package com.quarilix.repository.split;

import com.quarilix.dynobj.NdDynObjRuntimeException;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.config.NdExternalSystemFolderLoaderConfig;
import com.quarilix.repository.config.NdRepositoryConfigFactoryBase;
import com.quarilix.util.NdSystemProperties;

/**
 * The ESF loader factory.
 * <p>If a Java name is configured, the loader of that class is created; otherwise a loader class is
 * chosen based on the environment.</p>
 */
public class NdExternalSystemFolderLoaderFactory extends NdRepositoryConfigFactoryBase {
  /**
   * The class names are kept as strings and resolved with Class.forName only when one is chosen,
   * so a loader class is needed on the classpath only if it is actually selected.
   */
  public static final String LOADER_CLASS_ADMIN_REPO = "com.quarilix.repository.split.NdAdminRepoExternalSystemFolderLoader";
  public static final String LOADER_CLASS_JAVA = "com.quarilix.repository.split.NdJavaExternalSystemFolderLoader";
  public static final String LOADER_CLASS_DOTNET = "com.quarilix.repository.split.NdDotNETExternalSystemFolderLoader";
  private static final String ADVISOR_HOME_PROPERTY = "advisor.home";
  /**
   * Holds the NdWorkspace Class. It is filled without locking on the first call to
   * createExternalSystemFolderLoaderForEnvironment(NdWorkspace) and reused after that.
   */
  static Class workspaceClass;

  /**
   * Constructs an empty NdExternalSystemFolderLoaderFactory object.
   */
  public NdExternalSystemFolderLoaderFactory() {
    super();
  }

  /**
   * Constructs an NdExternalSystemFolderLoaderFactory object with the specified Java name and parameters.
   *
   * @param javaName   The Java name of the loader class.
   * @param parameters The parameters passed to the base factory.
   */
  public NdExternalSystemFolderLoaderFactory(String javaName, Object[] parameters) {
    super(javaName, parameters);
  }

  /**
   * Constructs an NdExternalSystemFolderLoaderFactory object with the specified Java name.
   *
   * @param externalSystemFolderLoaderFactoryClassName The Java name of the loader class.
   */
  public NdExternalSystemFolderLoaderFactory(String externalSystemFolderLoaderFactoryClassName) {
    super(externalSystemFolderLoaderFactoryClassName);
  }

  /**
   * Constructs an NdExternalSystemFolderLoaderFactory object with the specified factory (copy constructor).
   *
   * @param rhs The factory whose parameters will be used to create the factory.
   */
  public NdExternalSystemFolderLoaderFactory(NdExternalSystemFolderLoaderFactory rhs) {
    super(rhs);
  }

  /**
   * Creates an instance of the NdExternalSystemFolderLoader object using the workspace parameter.
   * <p>The factory constructs an instance of the ESF loader
   * that the Java name in the configuration describes, and returns this instance, using dynamic object.</p>
   *
   * @param workspace The ESF loader workspace.
   * @return A new instance of the NdExternalSystemFolderLoader object.
   * @throws NdRepositoryException When unable to create the ESF loader object.
   */
  protected Object newExternalSystemFolderLoaderInstance(
      NdWorkspace workspace)
      throws NdRepositoryException {
    try {
      // The workspace is the only constructor argument given to the configured class.
      // Dynamic-object failures are rewrapped as the checked repository exception.
      Object esfLoader = newInstance(new Object[]{workspace});
      return esfLoader;
    }
    catch (NdDynObjRuntimeException dorExc) {
      throw new NdRepositoryException(NdStrings.getString("UnableToGenerateExternalSystemFolderLoader"), dorExc);
    }
  }

  /**
   * Creates an instance of the NdExternalSystemFolderLoader object (default constructor).
   * <p>The factory constructs an instance of the ESF loader
   * that the Java name in the configuration describes, and returns this instance, using dynamic object. The
   * default constructor is used.</p>
   *
   * @return A new instance of the NdExternalSystemFolderLoader object.
   * @throws NdRepositoryException When unable to create the ESF loader object.
   */
  protected Object newExternalSystemFolderLoaderInstance()
      throws NdRepositoryException {
    try {
      // This uses the configured class's no-argument constructor. Failures are wrapped the same
      // way as in the workspace variant.
      Object esfLoader = newInstance();
      return esfLoader;
    }
    catch (NdDynObjRuntimeException dorExc) {
      throw new NdRepositoryException(NdStrings.getString("UnableToGenerateExternalSystemFolderLoader"), dorExc);
    }
  }

  /**
   * Retrieves the Advisor home path, falling back to the "advisor.home" system property.
   *
   * @return String representing the Advisor home path.
   */
  protected static String getAdvisorHome() {
    // The value from NdSystemProperties wins, and the system property is read only when it is
    // null. An empty string is not null, so it is kept.
    String advisorHome = NdSystemProperties.getAdvisorHome();
    if (advisorHome == null) {
      advisorHome = NdSystemProperties.getSystemProperty(ADVISOR_HOME_PROPERTY);
    }
    return advisorHome;
  }

  /**
   * Return the Class Name for the ESF Loader Class.
   *
   * @return The admin repository loader class when an Advisor home is set, the Java loader class otherwise.
   */
  protected String getLoaderClassName() {
    String loaderClassName = LOADER_CLASS_JAVA;
    // Any non-null home, even an empty one, selects the admin repository loader. This method never
    // returns the .NET loader name.
    if (NdExternalSystemFolderLoaderFactory.getAdvisorHome() != null) {
      loaderClassName = LOADER_CLASS_ADMIN_REPO;
    }
    return loaderClassName;
  }

  /**
   * Creates the ESF Loader based on the environment data. See @link #getLoaderClassName for more information.
   *
   * @return NdExternalSystemFolderLoader ESF loader related environment.
   * @throws NdRepositoryException When something fails during the ESF generation process.
   */
  protected NdExternalSystemFolderLoader createExternalSystemFolderLoaderForEnvironment()
      throws NdRepositoryException {
    NdExternalSystemFolderLoader loaderForEnvironment = null;
    String loaderClassName = getLoaderClassName();
    try {
      // The chosen class needs an accessible no-argument constructor. A missing class, a
      // constructor failure or a class that is not a loader is reported with the class name.
      loaderForEnvironment = (NdExternalSystemFolderLoader) Class.forName(loaderClassName).newInstance();
    }
    catch (Exception e) {
      throw new NdRepositoryException(NdStrings.formatOne("UnableToInstantiateLoaderClass", loaderClassName), e);
    }

    return loaderForEnvironment;
  }

  /**
   * Creates the ESF Loader based on the environment data. It will use the workspace object as the parameter
   * for the ESF loader. See @link #getLoaderClassName for more information.
   *
   * @param workspace NdWorkspace that will be used by the loader.
   * @return NdExternalSystemFolderLoader ESF loader related environment.
   * @throws NdRepositoryException When something fails during the ESF generation process.
   */
  protected NdExternalSystemFolderLoader createExternalSystemFolderLoaderForEnvironment(NdWorkspace workspace)
      throws NdRepositoryException {
    NdExternalSystemFolderLoader loaderForEnvironment = null;
    String loaderClassName = getLoaderClassName();
    try {
      // getConstructor matches the parameter type exactly, so the loader needs a public
      // constructor declared with NdWorkspace itself. If that class cannot be loaded, loadClass
      // throws an Error, which this catch does not intercept.
      loaderForEnvironment = (NdExternalSystemFolderLoader) Class.forName(loaderClassName).
          getConstructor(workspaceClass == null ? workspaceClass = loadClass("com.quarilix.repository.base.NdWorkspace") : workspaceClass)
          .newInstance(workspace);
    }
    catch (Exception e) {
      throw new NdRepositoryException(NdStrings.formatOne("UnableToInstantiateLoaderClass", loaderClassName), e);
    }

    return loaderForEnvironment;
  }

  /**
   * Creates a NdExternalSystemFolderLoader object based on the provided param.
   * <p>Creates the ESF Loader based on the environment data. It will use the workspace object as the parameter
   * for the ESF loader. See @link #getLoaderClassName for more information.</p>
   *
   * @param workspace                 NdWorkspace that will be used by the loader.
   * @param externalSystemFolderLoaderConfig Configuration object for the ESF loader.
   * @return A new NdExternalSystemFolderLoader object constructed from the ESF loader.
   * @throws NdRepositoryException When failing to construct the ESF loader object.
   */
  public NdExternalSystemFolderLoader newExternalSystemFolderLoader(
      NdWorkspace workspace,
      NdExternalSystemFolderLoaderConfig externalSystemFolderLoaderConfig)
      throws NdRepositoryException {
    NdExternalSystemFolderLoader loader = null;

    // A configured Java name overrides the environment. The advisor-home rule in
    // getLoaderClassName applies only when no name is set.
    if (getJavaName() != null) {
      loader = (NdExternalSystemFolderLoader) newExternalSystemFolderLoaderInstance(workspace);
    }
    else {
      loader = createExternalSystemFolderLoaderForEnvironment(workspace);
    }

    return loader;
  }

  /**
   * Creates a NdExternalSystemFolderLoader object based on the provided param.
   * <p>Creates the ESF Loader based on the environment data. See @link #getLoaderClassName for more information.</p>
   *
   * @param externalSystemFolderLoaderConfig Configuration object for the ESF loader.
   * @return A new NdExternalSystemFolderLoader object constructed from the ESF loader.
   * @throws NdRepositoryException When failing to construct the ESF loader object.
   */
  public NdExternalSystemFolderLoader newExternalSystemFolderLoader(
      NdExternalSystemFolderLoaderConfig externalSystemFolderLoaderConfig)
      throws NdRepositoryException {
    NdExternalSystemFolderLoader loader = null;

    // This follows the same rule as the workspace variant: a configured Java name takes precedence
    // over the environment choice.
    if (getJavaName() != null) {
      loader = (NdExternalSystemFolderLoader) newExternalSystemFolderLoaderInstance();
    }
    else {
      loader = createExternalSystemFolderLoaderForEnvironment();
    }

    return loader;
  }


  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      // The checked exception becomes an Error so the call can sit inside an expression. Callers
      // that catch Exception will not see it.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
