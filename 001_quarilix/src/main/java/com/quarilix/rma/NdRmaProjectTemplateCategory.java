/*
 * Named group of project templates, offered together under one display name.
 */
package com.quarilix.rma;

public interface NdRmaProjectTemplateCategory
{
  public String getDisplayName();

  public NdRmaProjectTemplate[] getProjectTemplates();
}
