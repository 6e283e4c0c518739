/*
 * Holds one NdInnovatorRepository reference that can be replaced; it is null until setRepository
 * is called.
 */
package com.quarilix.template.deploy;

public class NdInnovatorRepositoryHandle
   {
   public void setRepository(NdInnovatorRepository value)
      {
      this.repository = value;
      }
   
   public NdInnovatorRepository getRepository()
      {
      return(this.repository);
      }
   
   private NdInnovatorRepository repository;
   }
