package com.quarilix.repository.split;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.config.NdExternalSystemFolderLoaderConfig;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryConfigException;
import com.quarilix.repository.config.NdRepositoryConfigLoader;
import com.quarilix.util.NdSystemProperties;

import java.io.File;

/**
 * The ESF Loader Utility returns an ESF loader object associated with a repository identified through the
 * repository path.
 */
public class NdExternalSystemFolderLoaderUtil {

  /**
   * This method gets the External System Folder Loader by getting the repository configuration based on the directory parameter.
   * <p>The configuration is read from the repository configuration file in this directory.</p>
   *
   * @param directory Path of the directory.
   * @return The NdExternalSystemFolderLoader related to this directory, or null if none could be created.
   */
  public static NdExternalSystemFolderLoader getExternalLoader(String directory) {
    NdExternalSystemFolderLoader result = null;

    // The file name is fixed and appended after a separator. On Unix, "/repo" becomes
    // "/repo/com_quarilix_repository_config.cfg".
    String filename = directory + File.separator + "com_quarilix_repository_config.cfg";

    try {
      NdRepositoryConfigLoader loader = NdRepositoryConfigLoader.getDefaultRepositoryConfigLoader();

      NdRepositoryConfig config = loader.load(filename);
      // A missing configuration, or one without an ESF loader section, yields null rather than an
      // exception.
      if (config != null) {

        // create fs loader using esf config factory

        if (config.getExternalSystemFolderLoaderConfig() != null) {

          NdExternalSystemFolderLoaderConfig loaderConfig = config.getExternalSystemFolderLoaderConfig();

          NdExternalSystemFolderLoaderFactory factory = loaderConfig.getExternalSystemFolderLoaderFactory();

          result = factory.newExternalSystemFolderLoader(loaderConfig);
        }
      }
    }
    catch (NdRepositoryConfigException e) {
      // Configuration and repository failures both end in a null result. They are printed only in
      // debug mode and are otherwise silent; runtime exceptions are not caught here and propagate.
      if (NdSystemProperties.isDebugModeEnabled()) {
        System.err.println(NdStrings.getString("ErrorGettingExternalSystemFolderLoader"));
        e.printStackTrace();
      }
    }
    catch (NdRepositoryException e) {
      if (NdSystemProperties.isDebugModeEnabled()) {
        System.err.println(NdStrings.getString("ErrorGettingExternalSystemFolderLoader"));
        e.printStackTrace();
      }
    }

    return result;
  }
}
