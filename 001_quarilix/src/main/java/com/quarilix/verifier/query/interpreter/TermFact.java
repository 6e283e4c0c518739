/*
 * Pairs an AST node with a term as an NdFact, so QueryEngine.solveAll can put atomic and
 * flattened-list answers into its result set. Equality and hashing use both parts, so a HashSet
 * keeps one fact per distinct pair.
 */
package com.quarilix.verifier.query.interpreter;

import com.quarilix.verifier.NdFact;
import com.quarilix.verifier.clause.Term;
import com.quarilix.verifier.er.NdExternalAstNode;

public class TermFact implements NdFact {

   private final NdExternalAstNode container;
   private Term term;

   /**
    * Construct an association between an AST node and some term.
    */
   public TermFact(NdExternalAstNode container, Term term) {
      super();
      this.container = container;
      this.term = term;
   }

   public NdExternalAstNode getAstToken() {
      return this.container;
   }

   /**
    * Only "TERM" and "CONTAINER_NODE" give a value, any other name gives null, and a null slot
    * name throws NullPointerException.
    */
   public Object getSlot(String slot) {
      Object result;
      if (slot.equals("TERM")) {
         result = this.term;
      } else if (slot.equals("CONTAINER_NODE")) {
         result = this.container;
      } else {
         result = null;
      }

      return result;
   }

   public Term getTerm() {
      return this.term;
   }

   /**
    * Carries no type tag: the name is null and the tag is 0.
    */
   public String getTypeTagNameSlot() {
      return null;
   }

   public long getTypeTagSlot() {
      return 0;
   }

   /**
    * toString, equals and hashCode all dereference container and term, so both must be non-null.
    */
   public String toString() {
      return this.container.getDisplayName() + ": " + this.term.toString();
   }

   /**
    * Two facts are equal when both their containers and their terms are equal.
    */
   public boolean equals(Object arg) {
      return arg == this ||
         arg != null &&
            arg instanceof TermFact &&
            this.container.equals(((TermFact) arg).container) &&
            this.term.equals(((TermFact) arg).term);
   }

   /**
    * XOR of the two hashes, consistent with equals.
    */
   public int hashCode() {
      return this.container.hashCode() ^ this.term.hashCode();
   }

}
