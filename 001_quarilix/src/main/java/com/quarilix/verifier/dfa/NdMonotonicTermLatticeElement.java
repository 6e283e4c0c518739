/*
 * Defines the values of a lattice that classifies a variable as unset, a negative, positive or
 * unsigned constant, monotonically rising or falling, or undecidable. Each element wraps an
 * NdMonotonicTerm whose index, 0 to 6, selects a row and column of MEET_TABLE. meet first looks up
 * the combined kind, then keeps one operand when its kind and constant value still describe the
 * result. Kinds without a value are shared singletons; elements holding a constant are created
 * anew by the factory methods. join performs the same operation as meet, with UNSET as the bottom
 * and UNDECIDABLE as the top.
 */
package com.quarilix.verifier.dfa;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.cfa.consistency.NdMonotonicTerm;
import com.quarilix.verifier.predicate.NdConstantTerm;
import com.quarilix.verifier.util.NdLatticeElement;

public class NdMonotonicTermLatticeElement implements NdLatticeElement {

   /**
    * Kind indices; they are compared with NdMonotonicTerm.index and give the row and column order
    * of MEET_TABLE and ELEMENTS_BY_INDEX, so renumbering one breaks the lookups.
    */
   public static final int UNSET        = 0;
   public static final int CONSTANT_N   = 1;
   public static final int CONSTANT_P   = 2;
   public static final int CONSTANT     = 3;
   public static final int MONOTONIC_UP = 4;
   public static final int MONOTONIC_DN = 5;
   public static final int UNDECIDABLE  = 6;

   private static final NdMonotonicTermLatticeElement UNSET_ELEMENT       = new NdMonotonicTermLatticeElement(NdMonotonicTerm.TERM_UNSET);
   private static final NdMonotonicTermLatticeElement POSITIVE_CONSTANT_ELEMENT = new NdMonotonicTermLatticeElement(NdMonotonicTerm.TERM_CONSTANT_P);
   private static final NdMonotonicTermLatticeElement NEGATIVE_CONSTANT_ELEMENT = new NdMonotonicTermLatticeElement(NdMonotonicTerm.TERM_CONSTANT_N);
   private static final NdMonotonicTermLatticeElement CONSTANT_ELEMENT    = new NdMonotonicTermLatticeElement(NdMonotonicTerm.TERM_CONSTANT);
   private static final NdMonotonicTermLatticeElement MONOTONIC_UP_ELEMENT = new NdMonotonicTermLatticeElement(NdMonotonicTerm.TERM_MONOTONIC_UP);
   private static final NdMonotonicTermLatticeElement MONOTONIC_DN_ELEMENT = new NdMonotonicTermLatticeElement(NdMonotonicTerm.TERM_MONOTONIC_DN);
   private static final NdMonotonicTermLatticeElement UNDECIDABLE_ELEMENT = new NdMonotonicTermLatticeElement(NdMonotonicTerm.TERM_UNDECIDABLE);

   /**
    * isTop and isBottom compare by identity, so only these two singletons count as top or bottom.
    */
   public static final NdLatticeElement TOP_VALUE    = UNDECIDABLE_ELEMENT;
   public static final NdLatticeElement BOTTOM_VALUE = UNSET_ELEMENT;

   /**
    * makeFromTerm returns these when handed the matching NdMonotonicTerm instance; they have no
    * slot in ELEMENTS_BY_INDEX.
    */
   private static final NdMonotonicTermLatticeElement TRUE_ELEMENT        = new NdMonotonicTermLatticeElement(NdMonotonicTerm.TERM_CONSTANT_TRUE);
   private static final NdMonotonicTermLatticeElement FALSE_ELEMENT       = new NdMonotonicTermLatticeElement(NdMonotonicTerm.TERM_CONSTANT_FALSE);

   /**
    * Symmetric table of result kinds: UNSET yields the other operand's kind, constants of
    * different sign give CONSTANT, and a constant with a monotonic kind or two different monotonic
    * kinds give UNDECIDABLE. For example, CONSTANT_N with CONSTANT_P is row 1, column 2, which is
    * CONSTANT_ELEMENT.
    */
   private static final NdMonotonicTermLatticeElement MEET_TABLE[][] = new NdMonotonicTermLatticeElement[][] {
      //meet      UNSET             CONSTANT_N         CONSTANT_P         CONSTANT            MONOTONIC_UP        MONOTONIC_DN        UNDECIDABLE
      /*UNSET*/    {UNSET_ELEMENT, NEGATIVE_CONSTANT_ELEMENT, POSITIVE_CONSTANT_ELEMENT, CONSTANT_ELEMENT, MONOTONIC_UP_ELEMENT, MONOTONIC_DN_ELEMENT, UNDECIDABLE_ELEMENT}, 
      /*CONSTANT_N*/{NEGATIVE_CONSTANT_ELEMENT, NEGATIVE_CONSTANT_ELEMENT, CONSTANT_ELEMENT, CONSTANT_ELEMENT, UNDECIDABLE_ELEMENT, UNDECIDABLE_ELEMENT, UNDECIDABLE_ELEMENT}, 
      /*CONSTANT_P*/{POSITIVE_CONSTANT_ELEMENT, CONSTANT_ELEMENT, POSITIVE_CONSTANT_ELEMENT, CONSTANT_ELEMENT, UNDECIDABLE_ELEMENT, UNDECIDABLE_ELEMENT, UNDECIDABLE_ELEMENT}, 
      /*CONSTANT*/ {CONSTANT_ELEMENT, CONSTANT_ELEMENT, CONSTANT_ELEMENT, CONSTANT_ELEMENT, UNDECIDABLE_ELEMENT, UNDECIDABLE_ELEMENT, UNDECIDABLE_ELEMENT}, 
      /*MUP*/      {MONOTONIC_UP_ELEMENT, UNDECIDABLE_ELEMENT, UNDECIDABLE_ELEMENT, UNDECIDABLE_ELEMENT, MONOTONIC_UP_ELEMENT, UNDECIDABLE_ELEMENT, UNDECIDABLE_ELEMENT}, 
      /*MDN*/      {MONOTONIC_DN_ELEMENT, UNDECIDABLE_ELEMENT, UNDECIDABLE_ELEMENT, UNDECIDABLE_ELEMENT, UNDECIDABLE_ELEMENT, MONOTONIC_DN_ELEMENT, UNDECIDABLE_ELEMENT}, 
      /*UNDECIDABLE*/{UNDECIDABLE_ELEMENT, UNDECIDABLE_ELEMENT, UNDECIDABLE_ELEMENT, UNDECIDABLE_ELEMENT, UNDECIDABLE_ELEMENT, UNDECIDABLE_ELEMENT, UNDECIDABLE_ELEMENT}
      };

   /**
    * Maps an index to the valueless singleton of that kind, for terms without a constant; the
    * order must follow the kind constants.
    */
   private static final NdMonotonicTermLatticeElement ELEMENTS_BY_INDEX[] = new NdMonotonicTermLatticeElement[] {
      UNSET_ELEMENT, 
      NEGATIVE_CONSTANT_ELEMENT, 
      POSITIVE_CONSTANT_ELEMENT, 
      CONSTANT_ELEMENT, 
      MONOTONIC_UP_ELEMENT, 
      MONOTONIC_DN_ELEMENT,
      UNDECIDABLE_ELEMENT, 
      };

   /**
    * Final and the only field, so an element never changes after construction and clone can return
    * this.
    */
   private final NdMonotonicTerm term;

   private NdMonotonicTermLatticeElement(NdMonotonicTerm aTerm) {
      super();
      term = aTerm;
      }
   
   private NdMonotonicTermLatticeElement(NdConstantTerm aConstant) {
      super();
      term = new NdMonotonicTerm(aConstant);
      }

   /**
    * isP selects a positive constant when true and a negative one when false, as the factory
    * methods use it.
    */
   private NdMonotonicTermLatticeElement(NdConstantTerm aConstant, boolean isP) {
      super();
      term = new NdMonotonicTerm(aConstant, isP);
      }

   public NdMonotonicTerm getTerm() {
      return term;
      }

   public String toString() {
      String result;
      // A constant shows its value in quotes before the term; every other element shows only the
      // term.
      if(term.value != null) {
         result = "('" + term.value + "' =>" + term + ")";
         }
      else {
         result = "(not constant =>" + term + ")";
         }
      return result;
      }

   /**
    * Yields 0 only for the same object or an element with an equal term; any other argument, null
    * included, yields -1.
    */
   public int compareTo(Object anOther) {   
      boolean isResultZero = false;
      if(this == anOther) {
         isResultZero = true;
         }
      else if(anOther != null && anOther instanceof NdMonotonicTermLatticeElement) {
         isResultZero = term.equals(((NdMonotonicTermLatticeElement)anOther).term);
         }
      return isResultZero ? 0 : -1; 
      }

   public static NdMonotonicTermLatticeElement makeFromTerm(NdMonotonicTerm aTerm) {
      NdBaseObject.advAssertNonNull(aTerm);
      final NdMonotonicTermLatticeElement result;
      // TRUE and FALSE are matched by identity before the value check, so they always map to their
      // shared elements.
      if(aTerm == NdMonotonicTerm.TERM_CONSTANT_FALSE) {
         result = FALSE_ELEMENT;
         }
      else if(aTerm == NdMonotonicTerm.TERM_CONSTANT_TRUE) {
         result = TRUE_ELEMENT;
         }
      else if(aTerm.value != null) {
         // A term with a value gets a new element carrying it; the sign follows the index, and any
         // other index gives an unsigned constant.
         if(aTerm.index == CONSTANT_P) {
            result = new NdMonotonicTermLatticeElement(aTerm.value, true);
            }
         else if(aTerm.index == CONSTANT_N) {
            result = new NdMonotonicTermLatticeElement(aTerm.value, false);
            }
         else {
            result = new NdMonotonicTermLatticeElement(aTerm.value);
            }
         }
      else {   
         // No value, so the shared singleton for the kind is used; an index outside 0 to 6 throws
         // ArrayIndexOutOfBoundsException.
         result = ELEMENTS_BY_INDEX[aTerm.index];
         }
      return result;
      }

   public static NdMonotonicTermLatticeElement makeFromTerm(NdMonotonicTerm aTerm, NdConstantTerm aFallbackConstant) {
      NdBaseObject.advAssertNonNull(aTerm);
      NdBaseObject.advAssertNonNull(aFallbackConstant);
      final NdMonotonicTermLatticeElement result;
      if(aTerm == NdMonotonicTerm.TERM_CONSTANT_FALSE) {
         result = FALSE_ELEMENT;
         }
      else if(aTerm == NdMonotonicTerm.TERM_CONSTANT_TRUE) {
         result = TRUE_ELEMENT;
         }
      else if(aTerm.value != null || aTerm.index == CONSTANT_P || aTerm.index == CONSTANT_N || aTerm.index == CONSTANT) {
         final NdConstantTerm term = aTerm.value != null ? aTerm.value : aFallbackConstant; 
         if(aTerm.index == CONSTANT_P) {
            result = new NdMonotonicTermLatticeElement(term, true);
            }
         else if(aTerm.index == CONSTANT_N) {
            result = new NdMonotonicTermLatticeElement(term, false);
            }
         else {
            result = new NdMonotonicTermLatticeElement(term);
            }
         }   
      else {   
         result = ELEMENTS_BY_INDEX[aTerm.index];
         }
      return result;
      }

   public static NdMonotonicTermLatticeElement makeUndecidable() {
      return UNDECIDABLE_ELEMENT;   
      }

   public static NdMonotonicTermLatticeElement makeNoninitialized() {
      return UNSET_ELEMENT;   
      }

   public static NdMonotonicTermLatticeElement makePositivelyConstant(NdConstantTerm aConstant) {
      NdBaseObject.advAssertNonNull(aConstant);
      return new NdMonotonicTermLatticeElement(aConstant, true);
      }

   public static NdMonotonicTermLatticeElement makeNegativelyConstant(NdConstantTerm aConstant) {
      NdBaseObject.advAssertNonNull(aConstant);
      return new NdMonotonicTermLatticeElement(aConstant, false);
      }

   public static NdMonotonicTermLatticeElement makeConstant(NdConstantTerm aConstant) {
      NdBaseObject.advAssertNonNull(aConstant);
      return new NdMonotonicTermLatticeElement(aConstant);
      }

   public boolean isUndecidable() {
      return term.isUndecidable();      
      }

   public boolean isPositiveConstant() {
      return term.isConstantP();      
      }

   public boolean isNegativeConstant() {
      return term.isConstantN();      
      }

   public boolean isMonotonicUp() {
      return term.isMonotonicUp();      
      }

   public boolean isMonotonicDn() {
      return term.isMonotonicDn();      
      }

   public NdLatticeElement meet(NdLatticeElement aRhs) {
      final NdMonotonicTermLatticeElement rhs = (NdMonotonicTermLatticeElement)aRhs;
      // The table gives the result kind; the checks below decide whether an operand can stand for
      // that result with its sign and value kept.
      NdMonotonicTermLatticeElement result = MEET_TABLE[term.index][rhs.term.index];
      // UNSET and UNDECIDABLE results are already the shared singletons and need no refinement.
      if(!(result == UNSET_ELEMENT || result == UNDECIDABLE_ELEMENT)) {
         if(term.index == rhs.term.index) {
            // Same kind with the same term or an equal value means both operands agree, so this
            // one is returned. Two positive constants with different values reach the last branch
            // and lose both sign and value, becoming CONSTANT_ELEMENT.
            if(term == rhs.term || term.value != null && term.value.equals(rhs.term.value))  {
               result = this;
               }
            else if(term == NdMonotonicTerm.TERM_MONOTONIC_UP) {
               result = this;   
               }
            else if(term == NdMonotonicTerm.TERM_MONOTONIC_DN) {
               result = this;   
               }
            else {
               result = CONSTANT_ELEMENT;   
               }
            }
         else {
            // The kinds differ, e.g. UNSET with a positive constant. UNSET is the identity, so the
            // other operand is kept with its sign and value.
            if(term.index == UNSET) {
               result = rhs;
               }
            else if(rhs.term.index == UNSET) {
               result = this;
               }
            }
         }
      // When the kinds differ and neither is UNSET, the table's valueless singleton is returned,
      // so CONSTANT_N with CONSTANT gives CONSTANT_ELEMENT.
      return result;
      }

   public NdLatticeElement join(NdLatticeElement aRhs) {
      // Uses the same table, so joining two elements gives the same result as meeting them.
      return meet(aRhs);
      }

   public NdLatticeElement top() {
      return TOP_VALUE;      
      }

   public NdLatticeElement bottom() {
      return BOTTOM_VALUE;      
      }

   public boolean isTop() {
      return this == TOP_VALUE;   
      }

   public boolean isBottom() {
      return this == BOTTOM_VALUE;   
      }

   public boolean isConstant() {
      // Tests for a stored value, not the kind index, so an element of a constant kind whose term
      // has no value yields false.
      return term.value != null;   
      }

   public NdConstantTerm getConstant() {
      return term.value;   
      }

   public Object clone() {
      return this;
      }

   }
