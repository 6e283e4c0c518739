package com.quarilix.template.repository.query;

import com.quarilix.template.repository.config.NdTemplateRepositoryConfig;

/**
 * This is the base class for Configurations for Tempalte Repository Query.
 * The class extends from Tempalte Repository Base Config
 * and contains the query factory.
 * The class defines method for get/set the pluggin factory object.
 */
public abstract class NdTemplateRepositoryQueryConfig
			      extends NdTemplateRepositoryConfig {
  /**
   * Null until set. NdDefaultTemplateRepositoryQueryManager.configure calls this factory for each
   * config, so it must be set before the config is handed over.
   */
  private NdTemplateRepositoryQueryFactory factory;
  
  /**
   * Returns template repository query factory object.
   */
  public NdTemplateRepositoryQueryFactory
                            getTemplateRepositoryQueryFactory() {
    return factory;
  }

  /**
   * Set a template repository query factory.
   * @param  factory query factory.
   */
  public void setTemplateRepositoryQueryFactory(
    NdTemplateRepositoryQueryFactory factory) {
    this.factory = factory;
  }
}
