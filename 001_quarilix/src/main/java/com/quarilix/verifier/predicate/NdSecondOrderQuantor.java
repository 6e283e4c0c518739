/*
 * Holds one quantifier of a second-order formula: the quantor, its bound variable, an optional
 * field index and an optional domain term. All are fixed at construction, and the hash is computed
 * once so instances can serve as map or set keys.
 */
package com.quarilix.verifier.predicate;

import com.quarilix.util.NdBaseObject;

//**********************************************************************//
/**
 * Immutable struct to store second order quantor.
 */
public class NdSecondOrderQuantor
{
//---Data members---//
   public final NdQuantor quantor;
   public final int index; // field index related to the quantor, -1 if none
   public final NdNamedTerm domain; // domain of the quantor, maybe null
   public final NdNamedTerm variable;
   private final int hash;
//---Constructors---//
   public NdSecondOrderQuantor(NdQuantor quantor, int index, NdNamedTerm variable,
                               NdNamedTerm domain)
   {
      NdBaseObject.advAssertNonNull(quantor);
      NdBaseObject.advAssertNonNull(variable);

      this.quantor = quantor;
      this.index = index;
      this.domain = domain;
      this.variable = variable;
      // The hash covers the quantor symbol, the index and the variable, but not the domain. Two
      // instances that differ only in domain therefore share a hash yet compare unequal.
      hash = quantor.symbol.hashCode() + index + variable.hashCode();
   }
   public NdSecondOrderQuantor(NdQuantor quantor, NdNamedTerm variable, NdNamedTerm domain)
   {
      this(quantor, -1, variable, domain);
   }
   public NdSecondOrderQuantor(NdQuantor quantor, NdNamedTerm variable)
   {
      this(quantor, -1, variable, null);
   }
//---Identity---//
// equals()
   public boolean equals(Object o)
   {
      boolean eq;
      if(o instanceof NdSecondOrderQuantor)
      {
         NdSecondOrderQuantor other = (NdSecondOrderQuantor)o;
         // Quantors are compared by identity and the variable by equals. The domain goes through
         // equalOrBothNull, so a null domain matches only another null.
         eq = other.quantor == quantor && other.index == index && variable.equals(other.variable) &&
              equalOrBothNull(domain, other.domain);
      }else
         eq = false;

      return eq;
   }
   private boolean equalOrBothNull(Object o1, Object o2)
   {
      return o1 == null && o2 == null || o1 != null && o1.equals(o2);
   }
// hashCode(), any two objects that are equal have the same hash code
   public int hashCode()
   {
      return hash;
   }
//---Debug---//
   public String toString()
   {
      StringBuffer b = new StringBuffer();
      b.append(quantor.toString()).append(' ');
      // An index of -1 is left out, so a quantor built without an index prints as the quantor, the
      // variable name and then " in " plus the domain name when there is one.
      if(index != -1)
         b.append(Integer.toString(index)).append(' ');
      b.append(variable.name);
      if(domain != null)
         b.append(" in ").append(domain.name);

      return b.toString();
   }
}
