/*
 * Reports an SRL class whose duplicates differ in their properties. It keeps the class, its
 * duplicates and a class flag, and builds its message from a resource key filled with the class's
 * name content.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.rules.NdPromSrlEntityContent;

import java.util.Vector;

public class NdPromSrlPropertyMismatchException extends NdRomException {
   private NdPromSrlEntityContent srlClass;
   private NdPromSrlEntityContent[] duplicateSrlClasses;
   private boolean classFlag;

   /**
    * Copies the Vector into an array, so later changes to the Vector do not reach the exception.
    */
   NdPromSrlPropertyMismatchException(NdPromSrlEntityContent srlClass, Vector duplicates, boolean classFlag) {
      this.srlClass = srlClass;
      this.duplicateSrlClasses = new NdPromSrlEntityContent[duplicates.size()];
      duplicates.copyInto(this.duplicateSrlClasses);
      this.classFlag = classFlag;
   }

   public NdPromSrlEntityContent getSrlClass() {
      return this.srlClass;
   }

   /**
    * Hands out a copy, so callers cannot alter the stored array.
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
      return NdStrings.formatOne("ClassHasDuplicatesWithDifferentProperties", this.srlClass.getNameContent().toString());
   }
}
