package com.quarilix.template.repository.objects.group;

/**
 * An entity within a group.
 */
public interface NdPromGroupItem
{
  /** Get the containing entity group. */
  public NdPromGroup getContainingGroup();
}
