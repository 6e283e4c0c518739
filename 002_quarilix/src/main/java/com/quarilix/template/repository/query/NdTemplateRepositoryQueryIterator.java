package com.quarilix.template.repository.query;

/**
 * This is an interface for query iterator.
 * The repository modelet can implement a query iterator to return search results.
 */
public interface NdTemplateRepositoryQueryIterator {

  /**
   * An interface of method to check whether
   * the given instance has more elements
   */
  public boolean hasNext();

  /**
   * An interface of method to return
   * the next element in the given set.
   */
  public Object next();
}
