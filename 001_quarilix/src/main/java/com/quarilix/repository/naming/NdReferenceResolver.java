package com.quarilix.repository.naming;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspace;

/**
 *  The reference resolver is responsible for resolving repository item
 *  references to repository locations within a workspace.
 */
public interface NdReferenceResolver
{
	/**
	 *  Resolve a reference to a location which is the destination of the reference object.
	 *
	 *  @param reference Original reference to the destination location.
	 *  @return Location that the provided reference resolves to.
	 */
	NdLocation resolveReference(NdRepositoryItemReference reference);

	/**
	 *  Register the given location for this reference.
	 *
	 *  @param reference Reference that defines the source location.
	 *  @param location Destination location for the provided reference.
	 */
	void addReference(NdRepositoryItemReference reference, NdLocation location)
		throws NdRepositoryException;

	/**
	 *  Remove the binding of the reference to the location.
	 *
	 *  @param reference Reference that will be removed.
	 *  @param location Destination location for the provided reference.
	 */
	void removeReference(NdRepositoryItemReference reference, NdLocation location);

	/**
	 *  Remove the references for this location.
	 *
	 *  @param location Location whose associated reference will be removed.
	 */
	void removeLocation(NdLocation location);

	/**
	 *  Index the references for items in the given locations.
	 *
	 *  @param location Locations to index.
	 */
	void indexDirectories(NdLocation location[])
		throws NdRepositoryException;

	/**
	 *  After indexing of locations has finished this can be called to determine
	 *  if there were any errors.
	 *
	 *  @return Array of indexing exceptions that occurred.
	 */
	Exception[] getIndexingErrors();

	/**
	 *  Remove all references for each of the provided locations.
	 *
	 *  @param location Locations whose references will be removed.
	 */
	void unindexDirectories(NdLocation location[]);

	/**
	 *  Set the workspace object to be used within this resolver.
	 *
	 *  @param workspace Workspace used by this resolver.
	 */
	void setWorkspace(NdWorkspace workspace)
		throws NdRepositoryException;

	/**
	 *  Drop the workspace used by this resolver.
	 */
	void dropWorkspace();

	/**
	 *  Keep track of a reference whose location was deleted locally.
	 *
	 *  @param reference Reference to a deleted location.
	 *  @param location Previous location associated with the reference argument.
	 */
	void registerLocallyDeletedReference(NdRepositoryItemReference reference, NdLocation location)
		throws NdRepositoryException;

	/**
	 *  Remove a reference registered as locally deleted.
	 *
	 *  @param reference Reference registered by a call to registerLocallyDeletedReference.
	 *  @param location Previous location associated with the reference argument.
	 */
	void unregisterLocallyDeletedReference(NdRepositoryItemReference reference, NdLocation location);

	/**
	 *  Try to resolve the reference for a locally deleted entity.
	 *
	 *  @param reference Reference whose associated deleted location will be returned.
	 *  @return Location pertaining to the supplied reference argument.
	 */
	NdLocation resolveLocallyDeletedReference(NdRepositoryItemReference reference);
}
