/*
 * Describes a project template: its description, display name, config location, configuration
 * pages and whether a bom is required.
 */
package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;

public interface NdRmaProjectTemplate
{
  public String getDescription();

  public String getDisplayName();

  public NdLocation getConfigLocation();
  
  public boolean isBomRequired();

  public String[] getConfigurationPages();
}
