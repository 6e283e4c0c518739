package com.quarilix.repository.base.internal;

import com.quarilix.repository.base.NdWorkspaceItem;

/**
 * An interface through which repository internals may access workspace items
 * in an encapsulated way.
 */
 
public interface NdInternalWorkspaceItem extends NdInternalWorkspaceEntry, NdWorkspaceItem
{
}
