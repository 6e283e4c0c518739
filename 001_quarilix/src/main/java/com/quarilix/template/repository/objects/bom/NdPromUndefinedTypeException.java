/*
 * Signals a type that has no definition; its message formats the NoDefinitionForType resource with
 * the type name.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.template.repository.NdRomException;

public class NdPromUndefinedTypeException extends NdRomException {
   private String typeName;

   NdPromUndefinedTypeException(String typeName) {
      this.typeName = typeName;
   }

   public String getMessage() {
      return NdStrings.formatOne("NoDefinitionForType", this.typeName);
   }
}
