package com.quarilix.template.repository.query;

import com.quarilix.template.repository.config.NdTemplateRepositoryConfig;
import com.quarilix.template.repository.query.java.NdJavaTemplateRepositoryQueryConfig;

/**
 * This is the Configuration for Tempalte Repository Query Manager.
 * The class extends from Tempalte Repository Base Config
 * and contains the query manager factory and array of configuration for 
 * various template repository queries.
 * The class defines methods to get and set the query manager factory,
 * data members and arrays of query configs.
 */
public class NdTemplateRepositoryQueryManagerConfig
             extends NdTemplateRepositoryConfig {

  private NdTemplateRepositoryQueryManagerFactory factory;
  /**
   * Null until set. The indexed getter and setter need the array set first and an index from 0 to
   * length - 1.
   */
  private NdTemplateRepositoryQueryConfig[] configs;
  
  /**
   * Returns template repositroy query manager factory object.
   */
  public NdTemplateRepositoryQueryManagerFactory
                            getTemplateRepositoryQueryManagerFactory() {
    return factory;
  }

  /**
   * Set a template repository query manager factory.
   * @param  factory query manager factory.
   */
  public void setTemplateRepositoryQueryManagerFactory(
    NdTemplateRepositoryQueryManagerFactory factory) {
    this.factory = factory;
  }

  /**
   * Returns i-th query configuration info.
   *
   */
  public NdTemplateRepositoryQueryConfig getTemplateRepositoryQueryConfig(int i) {
    // Throws NullPointerException when no array is set, and ArrayIndexOutOfBoundsException for an
    // index outside the array.
    return configs[i];
  }

  /**
   * Returns query configuration info.
   *
   */
  public NdTemplateRepositoryQueryConfig[] getTemplateRepositoryQueryConfig() {
    return configs;
  }

  /**
   * Sets i-th query configuration info.
   *
   */
  public void setTemplateRepositoryQueryConfig(int i,
    NdTemplateRepositoryQueryConfig config) {
    // Writes into the existing array and never grows it.
    configs[i] = config;
  }

  /**
   * Sets query configuration info.
   *
   */
  public void setTemplateRepositoryQueryConfig(
    NdTemplateRepositoryQueryConfig[] configs) {
    // The array is stored by reference, not copied.
    this.configs = configs;
  }

  // --- java setters ---

  public void setJavaTemplateRepositoryQueryConfig(int i,
    NdJavaTemplateRepositoryQueryConfig config) {
    // If the stored array came from the Java array setter, its runtime type is
    // NdJavaTemplateRepositoryQueryConfig[]. Storing any other config type through the indexed
    // setter then throws ArrayStoreException.
    setTemplateRepositoryQueryConfig(i, config);
  }

  public void setJavaTemplateRepositoryQueryConfig(
    NdJavaTemplateRepositoryQueryConfig[] configs) {
    setTemplateRepositoryQueryConfig(configs);
  }

}
