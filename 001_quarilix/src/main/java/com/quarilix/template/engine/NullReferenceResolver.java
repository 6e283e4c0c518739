/*
 * Reference resolver with no state: each lookup comes straight from the reference, and every
 * registration, removal and indexing call does nothing. Lookup of locally deleted references is
 * not supported.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdReferenceResolver;
import com.quarilix.repository.naming.NdRepositoryItemReference;

/**
 * A resolver that keeps no index and resolves a reference to the location the
 * reference itself carries.
 */
class NullReferenceResolver implements NdReferenceResolver
   {
   /**
    * Only TemplateReference arguments work; any other reference type fails the cast with a
    * ClassCastException.
    */
   @Override
   public NdLocation resolveReference(final NdRepositoryItemReference reference)
      {
      return ((TemplateReference) reference).getLocation();
      }

   /**
    * Registrations are discarded, so later resolveReference calls still return the reference's own
    * location.
    */
   @Override
   public void addReference(final NdRepositoryItemReference reference, final NdLocation location)
      {
      }

   @Override
   public void removeReference(final NdRepositoryItemReference reference, final NdLocation location)
      {
      }

   @Override
   public void removeLocation(final NdLocation location)
      {
      }

   @Override
   public void setWorkspace(final NdWorkspace workspace)
      {
      }

   @Override
   public void dropWorkspace()
      {
      }

   @Override
   public void indexDirectories(final NdLocation[] loc) throws NdRepositoryException
      {
      }

   @Override
   public void unindexDirectories(final NdLocation[] loc)
      {
      }

   /**
    * Returns a new empty array on each call, since no indexing ever runs.
    */
   @Override
   public Exception[] getIndexingErrors()
      {
      return new Exception[0];
      }

   @Override
   public void registerLocallyDeletedReference(final NdRepositoryItemReference reference, final NdLocation location)
      {
      }

   @Override
   public void unregisterLocallyDeletedReference(final NdRepositoryItemReference reference, final NdLocation location)
      {
      }

   /**
    * Always throws, since no deleted references are recorded for a lookup to find.
    */
   @Override
   public NdLocation resolveLocallyDeletedReference(final NdRepositoryItemReference reference)
      {
      throw new RuntimeException();
      }
   }
