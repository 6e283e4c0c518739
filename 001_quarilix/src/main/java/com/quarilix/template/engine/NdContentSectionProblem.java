/*
 * Declares a single accessor for the name of the section a problem concerns.
 */
package com.quarilix.template.engine;

public interface NdContentSectionProblem {
  
  public String getSectionName();
}
