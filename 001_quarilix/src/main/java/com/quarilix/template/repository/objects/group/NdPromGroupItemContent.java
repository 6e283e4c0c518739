package com.quarilix.template.repository.objects.group;

/**
 * Content container for an entity within a group.
 */
public interface NdPromGroupItemContent
{
  /** Get the containing group content object. */
  public NdPromGroupContent getContainingGroupContent();
}
