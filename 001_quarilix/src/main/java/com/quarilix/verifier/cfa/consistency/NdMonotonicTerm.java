package com.quarilix.verifier.cfa.consistency;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.predicate.NdConstantTerm;

/**
 * An <code>NdMonotonicTerm</code> describes the monotonic behaviour of a term for evaluation with an
 * <code>NdMonotonicEvaluator</code>. A term is one of:
 * <ol>
 * <li>Constant, either +ve, -ve or of unknown sign; a constant term may carry its value.
 * <li>Monotonic, either upward or downward.
 * <li>Unset, undecidable or redundant.
 * </ol>
 */
public class NdMonotonicTerm
{
   /** Monotone term and evaluation state. Unset (not evaluated). */
   public final static int UNSET = 0;
   /** Monotone term and evaluation state. Constant; negative (but not signed). */
   public final static int CONSTANT_N = 1;
   /** Monotone term and evaluation state. Constant; positive (but not signed). */
   public final static int CONSTANT_P = 2;
   /** Monotone term and evaluation state. Constant; state unknown (non monotonic). */
   public final static int CONSTANT = 3;
   /** Monotone term and evaluation state. Monotonic upward. */
   public final static int MONOTONIC_UP = 4;
   /** Monotone term and evaluation state. Monotonic downward. */
   public final static int MONOTONIC_DN = 5;
   /** Monotone term and evaluation state. Undecidable; insufficient information or mixed directions. */
   public final static int UNDECIDABLE = 6;
   /** Monotone term and evaluation state. Redundant constraint. */
   public final static int REDUNDANT = 7;

   /** Unset term; the unique fixed instance. */
   public final static NdMonotonicTerm TERM_UNSET = new NdMonotonicTerm(UNSET, "unset");
   /** Constant; positive term; the unique fixed instance. */
   public final static NdMonotonicTerm TERM_CONSTANT_P = new NdMonotonicTerm(CONSTANT_P, "constant+");
   /** Constant; negative term; the unique fixed instance. */
   public final static NdMonotonicTerm TERM_CONSTANT_N = new NdMonotonicTerm(CONSTANT_N, "constant-");
   /** Shorthand constant true; the unique fixed instance. */
   public final static NdMonotonicTerm TERM_CONSTANT_TRUE = TERM_CONSTANT_P;
   /** Shorthand constant false; the unique fixed instance. */
   public final static NdMonotonicTerm TERM_CONSTANT_FALSE = TERM_CONSTANT_N;
   /** Constant, but state unknown (non monotonic); the unique fixed instance. */
   public final static NdMonotonicTerm TERM_CONSTANT = new NdMonotonicTerm(CONSTANT, "constant?");
   /** Monotonic upward; the unique fixed instance. */
   public final static NdMonotonicTerm TERM_MONOTONIC_UP = new NdMonotonicTerm(MONOTONIC_UP, "monotonic+");
   /** Monotonic downward; the unique fixed instance. */
   public final static NdMonotonicTerm TERM_MONOTONIC_DN = new NdMonotonicTerm(MONOTONIC_DN, "monotonic-");
   /** Undecidable; insufficient information or mixed direction. */
   public final static NdMonotonicTerm TERM_UNDECIDABLE = new NdMonotonicTerm(UNDECIDABLE, "undecidable");
   /** Redundant constraint. */
   public final static NdMonotonicTerm TERM_REDUNDANT = new NdMonotonicTerm(REDUNDANT, "redundant");

   /** Logical descriptor for the monotone term. */
   final public String label;
   /** Logical index value for the monotone term. */
   final public int index;
   /** Logical value assigned to the monotone term. */
   final public NdConstantTerm value;

   /**
    * Create a fixed term with the given index and label and no value.
    */
   private NdMonotonicTerm(int index, String label)
   {
      // Fixed shared instances carry no value; equality among them rests on index alone.
      this.label = label;
      this.index = index;
      value = null;
   }

   /**
    * Create a constant term of unknown sign carrying the given value.
    */
   public NdMonotonicTerm(NdConstantTerm value)
   {
      // This constructor always classifies its value as CONSTANT, unsigned.
      NdBaseObject.advAssertNonNull(value);
      this.index = CONSTANT;
      this.value = value;
      this.label = "constant?";
   }

   /**
    * Create a constant term carrying the given value, positive or negative as flagged.
    */
   public NdMonotonicTerm(NdConstantTerm value, boolean positive)
   {
      // Indexes must stay in step with the evaluator's table positions, since those tables are
      // read by index.
      this.index = positive ? CONSTANT_P : CONSTANT_N;
      NdBaseObject.advAssertNonNull(value);
      this.value = value;
      this.label = positive ? "constant+" : "constant-";
   }

   /**
    * @return term description label
    */
   public String toString()
   {
      return label;
   }

   /**
    * Compare for equality.
    * 
    * @return true if equals
    */
   public boolean equals(Object obj)
   {
      // Equal when the indexes match and either both values are null or the values are equal.
      boolean result = false;
      if (this == obj)
      {
         result = true;
      }
      else if (obj != null && obj instanceof NdMonotonicTerm)
      {
         NdMonotonicTerm that = (NdMonotonicTerm) obj;
         if (this.index == that.index)
         {
            // Two valueless terms of the same index are equal even if they are distinct objects.
            if (this.value == null && that.value == null)
            {
               result = true;
            }
            else
            {
               // A valueless term never equals one that carries a value.
               result = this.value != null && this.value.equals(that.value);
            }
         }
      }
      return result;
   }

   /**
    * @return true if monotonic value is unset
    */
   public boolean isUnset()
   {
      // Unset is index 0, which the evaluator's arithmetic tables propagate from either operand.
      return this.index == UNSET;
   }

   /**
    * @return true if monotonic value is constant with state unknown (non monotonic)
    */
   public boolean isConstant()
   {
      return this.index == CONSTANT;
   }

   /**
    * @return true if monotonic value is constant and +ve
    */
   public boolean isConstantP()
   {
      return this.index == CONSTANT_P;
   }

   /**
    * @return true if monotonic value is constant and &minus;ve
    */
   public boolean isConstantN()
   {
      return this.index == CONSTANT_N;
   }

   /**
    * @return true if monotonic value is monotonic upwards
    */
   public boolean isMonotonicUp()
   {
      return this.index == MONOTONIC_UP;
   }

   /**
    * @return true if monotonic value is monotonic downwards
    */
   public boolean isMonotonicDn()
   {
      return this.index == MONOTONIC_DN;
   }

   /**
    * @return true if monotonic value is undecidable
    */
   public boolean isUndecidable()
   {
      return this.index == UNDECIDABLE;
   }
}
