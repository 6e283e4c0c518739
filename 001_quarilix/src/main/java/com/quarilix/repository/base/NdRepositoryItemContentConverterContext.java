/*
 * Gives a content converter the repository and item being converted.
 */
package com.quarilix.repository.base;

public interface NdRepositoryItemContentConverterContext
{
  public NdRepository getRepository();
  public NdRepositoryItem getRepositoryItem();
}
