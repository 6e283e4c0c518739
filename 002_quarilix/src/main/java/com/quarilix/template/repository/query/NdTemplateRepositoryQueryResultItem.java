package com.quarilix.template.repository.query;

/**
 * This is an interface for result of query.
 */
public interface NdTemplateRepositoryQueryResultItem {

  /**
   * An interface of method for returning the result object.
   */
  public Object getResultObject(); 
  
  
  /**
   * method to provide details information about result
   */
  public String getDetails();

  /**
   * An interface of method for returning children of result item.
   */
  public NdTemplateRepositoryQueryResultItem[] getChildren();
}
