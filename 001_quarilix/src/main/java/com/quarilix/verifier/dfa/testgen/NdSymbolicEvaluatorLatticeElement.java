package com.quarilix.verifier.dfa.testgen;

import com.quarilix.verifier.predicate.NdConstantTerm;
import com.quarilix.verifier.type.NdModelType;
import com.quarilix.verifier.util.NdLatticeElement;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Lattice meet-semilattice to be used to do a symbolic evluation of terms
 * for each location in a unit of our generated code.
 */
public class NdSymbolicEvaluatorLatticeElement implements NdLatticeElement {

  /**
   * <code>TypedSet</code> is used to group a set of <code>NdConstantTerm</code>s
   * of the same type.
   */
  public static class TypedSet {
      public TypedSet(NdModelType type) {
          this.type= type;
          // TreeSet keeps terms sorted and drops duplicates. Terms must be mutually comparable, or
          // adding one throws ClassCastException.
          terms= new TreeSet();
      }

      public TypedSet(NdModelType type, NdConstantTerm t) {
          this(type);
          add(t);
      }

      public TypedSet(NdModelType type, Set ts) {
          this(type);
          addAll(ts);
      }

      /**
       * Add a term to this set.
       */
      public void add(NdConstantTerm t) {
          terms.add(t);
      }

      /**
       * Add all of <Code>ts</code>.
       */
      public void addAll(Set ts) {
          for (Iterator i= ts.iterator(); i.hasNext(); ) {
              terms.add(i.next());
          }
      }

      /**
       * Does this set hold a single term?
       */
      public boolean isConstant() {
          // True only for exactly one term, unlike the outer isConstant, which accepts any
          // nonempty set.
          return terms.size() == 1;
      }

      /**
       * Return a displayable representation of this set.
       */
      public String toString() {
          StringBuffer buffer= new StringBuffer();
          buffer.append(type.getTypeName());
          buffer.append(": ");
          buffer.append(terms);

          return buffer.toString();
      }

      public final NdModelType type;
      private TreeSet terms;
  } // TypedSet

  /**
   * String array for states
   */
  private static final String[] STATE_NAMES= new String[] {"unset",
                                                           "set",
                                                           "undecidable"};

  /**
   * These values index STATE_NAMES and both dimensions of JOIN_TABLE, so all three must keep the
   * same order.
   */
  private static final int UNSET_STATE= 0;
  private static final int SET_STATE= 1;
  private static final int UNDECIDABLE_STATE= 2;

  /**
   * Shared singletons. isTop and isBottom compare by identity, so other instances with the same
   * state are neither top nor bottom.
   */
  private static final NdSymbolicEvaluatorLatticeElement UNSET_ELEMENT= new NdSymbolicEvaluatorLatticeElement(UNSET_STATE);
  private static final NdSymbolicEvaluatorLatticeElement SET_ELEMENT= new NdSymbolicEvaluatorLatticeElement(SET_STATE);
  private static final NdSymbolicEvaluatorLatticeElement UNDECIDABLE_ELEMENT= new NdSymbolicEvaluatorLatticeElement(UNDECIDABLE_STATE);

  public static final NdLatticeElement TOP_VALUE= UNDECIDABLE_ELEMENT;
  public static final NdLatticeElement BOTTOM_VALUE= UNSET_ELEMENT;

  /**
   * Symbolic evaluator join table.
   *
   *                              e0
   *                    unset     set     undecidable
   *                 +---------+--------+-------------+
   *               u | unset  |  set   |undecidable |
   *  e1             +---------+--------+-------------+
   *               s | set     |  set   |undecidable |
   *                 +---------+--------+-------------+
   *               u | undecid | undecid| undecidable |
   *                 +---------+--------+-------------+
   *
   * This table defines the following lattice:
   *
   *   undecidable
   *       |
   *      set
   *       |
   *     unset
   */
  private static final NdSymbolicEvaluatorLatticeElement JOIN_TABLE[][]= {
    {UNSET_ELEMENT, SET_ELEMENT,      UNDECIDABLE_ELEMENT},
    {SET_ELEMENT,       SET_ELEMENT,      UNDECIDABLE_ELEMENT},
    {UNDECIDABLE_ELEMENT, UNDECIDABLE_ELEMENT, UNDECIDABLE_ELEMENT}
  };

  public static NdSymbolicEvaluatorLatticeElement makeNew() {
      // This is a fresh instance, not BOTTOM_VALUE, so isBottom returns false for it.
      return new NdSymbolicEvaluatorLatticeElement(UNSET_STATE);
  }

  private NdSymbolicEvaluatorLatticeElement(int state) {
    this.state= state;

    // Elements built from a bare state carry no values, and getValues returns null for them.
    values= null;
  }

  public NdSymbolicEvaluatorLatticeElement(NdConstantTerm t) {
    this.state= SET_STATE;

    values= new TypedSet(t.getType(), t);
    values.add(t);
  }

  /**
   * Create a element for this type, but without any values set.
   */
  public NdSymbolicEvaluatorLatticeElement(NdModelType type) {
      this.state= SET_STATE;

      values= new TypedSet(type);
  }

  public Object clone() {
      NdSymbolicEvaluatorLatticeElement lattice= new NdSymbolicEvaluatorLatticeElement(this.state);

      // clone the type set as well
      if (this.values != null) {
          // Copies the terms into a new TreeSet so that adding to the clone leaves the original
          // unchanged.
          lattice.values= new TypedSet(this.values.type, this.values.terms);
      }

      return lattice;
  }

  /**
   * Return a disply version of this value.
   */
  public String toString() {
      String s= STATE_NAMES[this.state];

      // if this is a set, print the type set's elements
      if (this.state == SET_STATE) {
          StringBuffer buffer= new StringBuffer(s);
          buffer.append("(");
          buffer.append(this.values);
          buffer.append(")");

          s= buffer.toString();
      }

      return s;
  }

  /**
   * Meet function
   */
  public NdLatticeElement meet(NdLatticeElement e) {
    return join(e);
  }

  /**
   * Join function
   */
  public NdLatticeElement join(NdLatticeElement e) {
      NdSymbolicEvaluatorLatticeElement lattice= (NdSymbolicEvaluatorLatticeElement) e;
      // The table yields a shared singleton, which is cloned below before values are attached so
      // the singleton stays unchanged.
      NdSymbolicEvaluatorLatticeElement answer= JOIN_TABLE[this.state][lattice.state];

      // if the result is a set, build its type set from the operands
      if (answer == SET_ELEMENT) {
          TypedSet type= (this.values != null) ? this.values : lattice.values;
          answer= (NdSymbolicEvaluatorLatticeElement) answer.clone();
          answer.values= new TypedSet(type.type);

          // When both operands are set, the result holds the union of their terms; for example,
          // {1} joined with {2} gives {1, 2}. When only one is set, that operand is cloned and the
          // set built above is discarded.
          if (this.state == lattice.state) {
              if (lattice.values != null) {
                  answer.values.addAll(lattice.values.terms);
              }
              if (this.values != null) {
                  answer.values.addAll(this.values.terms);
              }
          } else if (this.state == SET_STATE) {
              answer= (NdSymbolicEvaluatorLatticeElement) this.clone();
          } else if (lattice.state == SET_STATE) {
              answer= (NdSymbolicEvaluatorLatticeElement) lattice.clone();
          }
      }

      return answer;
  }

  /**
   * Top of the symbolic evaluator lattice.
   */
  public NdLatticeElement top() {
    return TOP_VALUE;
  }

  /**
   * Bottom of the symbolic evaluator lattice.
   */
  public NdLatticeElement bottom() {
    return BOTTOM_VALUE;
  }

  public boolean isTop() {
    return this == TOP_VALUE;
  }

  public boolean isBottom() {
    return this == BOTTOM_VALUE;
  }

  /**
   * Do these values form a constant?
   *
   * @return True if there is at least one term.
   */
  public boolean isConstant() {
      // Here any nonempty set counts as constant, not just a single term.
      return this.values != null && this.values.terms.size() > 0;
  }

  public int compareTo(Object obj) {
      return (this == obj) ? 0 : -1;
  }

  /**
   * Return this state's typed values.
   *
   * @return the typed values, or null if there are none.
   */
  public TypedSet getValues() {
      return this.values;
  }

  private final int state;
  private TypedSet values;
} // NdSymbolicEvaluatorLatticeElement
