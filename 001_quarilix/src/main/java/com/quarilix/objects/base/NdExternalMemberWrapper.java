package com.quarilix.objects.base;

/**
 * Marks a member that wraps a member of another external class.
 */
public interface NdExternalMemberWrapper
{
}
