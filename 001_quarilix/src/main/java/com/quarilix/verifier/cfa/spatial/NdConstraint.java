/*
 * Classifies a constraint as polyhedral, dense linear order or discreet.
 */
package com.quarilix.verifier.cfa.spatial;

public interface NdConstraint {
   public boolean isPolyhedral();

   public boolean isDenseLinearOrder();

   public boolean isDiscreet();

}//- NdConstraint
