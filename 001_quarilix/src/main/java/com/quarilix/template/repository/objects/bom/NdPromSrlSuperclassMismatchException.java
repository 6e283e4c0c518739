/*
 * Reports an SRL class whose duplicates declare different superclasses. It keeps the class, the
 * duplicates and a class flag, and formats its message from a resource key with the class's name
 * content.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.rules.NdPromSrlEntityContent;

import java.util.Vector;

public class NdPromSrlSuperclassMismatchException extends NdRomException {
   private NdPromSrlEntityContent srlClass;
   private NdPromSrlEntityContent[] duplicateSrlClasses;
   private boolean classFlag;

   /**
    * The duplicates are copied out of the Vector at construction, so the exception holds its own
    * fixed array.
    */
   NdPromSrlSuperclassMismatchException(NdPromSrlEntityContent srlClass, Vector duplicates, boolean classFlag) {
      this.srlClass = srlClass;
      this.duplicateSrlClasses = new NdPromSrlEntityContent[duplicates.size()];
      duplicates.copyInto(this.duplicateSrlClasses);
      this.classFlag = classFlag;
   }

   public NdPromSrlEntityContent getSrlClass() {
      return this.srlClass;
   }

   /**
    * Returns a fresh copy on each call, leaving the stored array unchanged.
    */
   public NdPromSrlEntityContent[] getDuplicateSrlClasses() {
      NdPromSrlEntityContent[] retval = new NdPromSrlEntityContent[this.duplicateSrlClasses.length];
      System.arraycopy(this.duplicateSrlClasses, 0, retval, 0, retval.length);
      return retval;
   }

   public boolean isClass() {
      return this.classFlag;
   }

   public String getMessage() {
      return NdStrings.formatOne("ClassHasDuplicatesWithDifferentSuperclasses", this.srlClass.getNameContent().toString());
   }
}
