/*
 * Base for registry wrappers of external members. It holds the owning registry and the wrapped
 * member, and passes the descriptive getters straight to the member. The declaring class goes back
 * through the registry, so callers get its wrapper rather than the raw external class.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.objects.base.NdExternalClass;
import com.quarilix.objects.base.NdExternalMember;
import com.quarilix.objects.base.NdExternalMemberWrapper;

abstract class BomMember implements NdPromMember, NdExternalMemberWrapper {
   /**
    * Registry that built this wrapper; used to wrap the declaring class.
    */
   BomRegistry registry;
   NdExternalMember member;

   BomMember(BomRegistry registry, NdExternalMember member) {
      this.registry = registry;
      this.member = member;
   }

   public NdExternalMember getWrappedMember() {
      return this.getMember();
   }

   BomRegistry getRegistry() {
      return this.registry;
   }

   NdExternalMember getMember() {
      return this.member;
   }

   /**
    * Returns the registry's wrapper for the member's class, which refreshes the registry first;
    * the result is null if that class's implementation is not registered.
    */
   public NdExternalClass getDeclaringClass() {
      return this.registry.wrapClass(this.member.getDeclaringClass());
   }

   public String getName() {
      return this.member.getName();
   }

   public String getShortDescription() {
      return this.member.getShortDescription();
   }

   public boolean isExpert() {
      return this.member.isExpert();
   }

   public boolean isStatic() {
      return this.member.isStatic();
   }

   public boolean isHidden() {
      return this.member.isHidden();
   }

   public String getWarningMessage() {
      return this.member.getWarningMessage();
   }
}
