/*
 * Parameter reference that points to an internal location built from a path and has no owning
 * repository item; its equality, hashing and text form all come from that location.
 */
package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.naming.NdParameterReference;
import com.quarilix.repository.naming.NdRepositoryItemReference;

class InternalParameterReference implements NdParameterReference
   {
   private NdLocation location;

   InternalParameterReference(final String path)
      {
      location = NdLocationFactory.createInternalLocation(path);
      }

   /**
    * Compares locations whether the other side is another such reference, an NdLocation or a
    * String; the last two are passed straight to NdLocation.equals, so which strings match depends
    * on that method.
    */
   @Override
   public boolean equals(Object other)
      {
      if (other instanceof InternalParameterReference)
         {
         return location.equals(((InternalParameterReference) other).location);
         }
      else if (other instanceof NdLocation)
         {
         return location.equals(other);
         }
      else if (other instanceof String)
         {
         return location.equals(other);
         }
      else
         {
         return false;
         }
      }

   @Override
   public int hashCode()
      {
      return location.hashCode();
      }

   @Override
   public String toString()
      {
      return location.toString();
      }

   /**
    * No owner: this reference is always internal.
    */
   public NdRepositoryItemReference getOwnerReference()
      {
      return null;
      }

   public boolean isParameterReference()
      {
      return true;
      }

   @Override
   public NdLocation getInternalLocation()
      {
      return location;
      }

   public boolean isInternal()
      {
      return true;
      }
   }
