/*
 * Implements the management property interface around a repository manager that is passed in at
 * construction and kept in a field; the getters return null, and the type accessors declare the
 * repository exception.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.repository.base.NdTemplateRepositoryException;
import com.quarilix.template.repository.manager.NdTemplateRepositoryManager;

class ManagementProperty implements NdTemplateRepositoryManagementProperty {

   private NdTemplateRepositoryManager manager;

   ManagementProperty(NdTemplateRepositoryManager manager) {
      this.manager = manager;
   }

   public String getName() {
      return null;
   }

   public NdTemplateRepositoryManagementPropertyType getType()
           throws NdTemplateRepositoryException {
      return null;
   }

   public String getValue() {
      return null;
   }

   public void setName(String value) {
   }

   public void setType(NdTemplateRepositoryManagementPropertyType value)
           throws NdTemplateRepositoryException {
   }

   public void setValue(String value) {
   }

}
