/*
 * Read-only contract for an instance's path, parameter name and template descriptor.
 */
package com.quarilix.template.metaphor.ruleflow;

public interface NdInstanceInfo
  {
  String getPath();


  String getParameterName();


  NdTemplateDescriptor getTemplateDescriptor();


  }
