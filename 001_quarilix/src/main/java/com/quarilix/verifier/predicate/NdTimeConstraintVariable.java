package com.quarilix.verifier.predicate;

import com.quarilix.verifier.type.NdModelType;

//**********************************************************************//
/**
 * Allow variables to represent date/time-ness of things (i.e.
 * to specify ranges).
 */
public class NdTimeConstraintVariable extends NdNamedTerm
{
//---Constants---//
   public static final NdTimeConstraintVariable DATE_VARIABLE =
      new NdTimeConstraintVariable(NdConstantDate.dateType, "0_ed");
   /**
    * Exactly two shared instances exist, one per type; the private constructor allows no others.
    */
   public static final NdTimeConstraintVariable TIME_VARIABLE =
      new NdTimeConstraintVariable(NdConstantTime.timeType, "0_et");
//---Constructors---//
   private NdTimeConstraintVariable(NdModelType type, String name)
   {
      super(type, name);
   }
//---Logical properties---//
   public boolean isCompound()
   {
      // Always compound, for both the date and the time instance.
      return true;
   }
}
