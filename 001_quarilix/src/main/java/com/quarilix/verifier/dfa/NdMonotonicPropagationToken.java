/*
 * Carries per-variable monotonicity facts through a data-flow traversal. An NdNDimLattice maps
 * variable names to NdMonotonicTermLatticeElement values, and an operand stack holds
 * NdMonotonicTerm values while an expression is evaluated. Callers push terms, pop them to compute
 * a result, store it with assignVar and read it back with getVarValue. At merges, meet and join
 * combine the lattices, and the cloneOn methods make the token for each branch. Every copy shares
 * the operand stack with its source, the lattice is cloned or shared depending on the method, and
 * the traversal error is not copied.
 */
package com.quarilix.verifier.dfa;

import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.NdVerificationMessage;
import com.quarilix.verifier.cfa.NdNamingScope;
import com.quarilix.verifier.cfa.consistency.NdMonotonicTerm;
import com.quarilix.verifier.util.NdLattice;
import com.quarilix.verifier.util.NdNDimLattice;
import com.quarilix.verifier.util.NdStack;
import com.quarilix.verifier.util.NdVerifierLog;

import java.util.EmptyStackException;
import java.util.Iterator;

public class NdMonotonicPropagationToken
   implements NdToken
   {
   
   private static final String LOG_TAG = "MP Token";    
    
   /**
    * Token name
    */
   public static final String NAME = "MP Token";
   
   /**
    * Stack of NdMonotonicTerm operands, shared by reference with every token copied from this one.
    */
   private NdStack operandStack;
    
   private NdLattice lattice;

   /**
    * Holds the failure recorded during traversal; null means no error, which is what
    * hasTraversingError tests.
    */
   private NdVerificationException traversingError;
   
   /**
    * Default constructor 
    */
   public NdMonotonicPropagationToken() {
      this(true, true);
      }

   /**
    * The flags let the copy methods skip creating a lattice or stack that they assign themselves.
    */
   private NdMonotonicPropagationToken(boolean initLattice, boolean initStack) {
      super();
      
      if(initLattice) {
         lattice = new NdNDimLattice(NdMonotonicTermLatticeElement.BOTTOM_VALUE);
         }
      if(initStack) {
         operandStack = new NdStack();
         }
      }
 
   /**
    * Meets current token with a parameter token 
    */
   public void meet(NdToken anOther) {
      if(NdVerifierLog.isTraceEnabled(LOG_TAG)) {
         NdVerifierLog.trace(LOG_TAG, "meet: <args>\n" + this + "\n /\\ \n" + anOther + "\n</args>");
         }   
      // The cast throws ClassCastException for any other token type; the combined result is left
      // in this token's lattice.
      lattice.meet(((NdMonotonicPropagationToken)anOther).lattice);      
      if(NdVerifierLog.isTraceEnabled(LOG_TAG)) {
         NdVerifierLog.trace(LOG_TAG, "meet: <result>\n" + this + "\n</result>");
         }         
      }
 
   /**
    * Joins current token with a parameter token 
    */
   public void join(NdToken anOther) {
      if(NdVerifierLog.isTraceEnabled(LOG_TAG)) {
         NdVerifierLog.trace(LOG_TAG, "join: <args>\n" + this + "\n \\/ \n" + anOther + "\n</args>");
         }   
      lattice.join(((NdMonotonicPropagationToken)anOther).lattice);      
      if(NdVerifierLog.isTraceEnabled(LOG_TAG)) {
         NdVerifierLog.trace(LOG_TAG, "join: <result>\n" + this + "\n</result>");
         }         
      }

   public void loopJoin(NdToken anOther) {
      }

   /**
    * Resets the token's state 
    */
   public void reset() {
      ((NdNDimLattice)lattice).clear();
      }

   /**
    * With deep set, the lattice is cloned so the copy can change independently; otherwise both
    * tokens hold the same lattice object.
    */
   private NdToken copyToken(boolean deep, boolean newStack) {
      NdMonotonicPropagationToken result = new NdMonotonicPropagationToken(false, newStack);
      if(deep) {
         result.lattice = (NdNDimLattice)lattice.clone();
         }
      else {
         result.lattice = lattice;
         }
      // The operand stack is always shared, so a push or pop on the copy is seen by the source
      // token.
      result.operandStack = operandStack;
      return result;
      }
   /**
    * Clones the token on join
    */
   public NdToken cloneOnJoin() {
      return copyToken(true, false);
      }

   public NdToken cloneOnLoopJoin() {
      return copyToken(true, false);
      }

   public NdToken cloneOnLoopSplit() {
      return copyToken(true, false);
      }

   public NdToken cloneOnSplit() {
      // Shallow copy: the branch token shares the lattice, so an assignVar on either token is
      // visible to both.
      return copyToken(false, true);
      }

   public NdToken cloneOnSegment(String segID) {
      NdMonotonicPropagationToken result = new NdMonotonicPropagationToken(false, false);
      result.lattice = lattice.clonePath(segID); 
      result.operandStack = operandStack;   
      return result;
      }
      
   public NdMonotonicPropagationToken cloneLattice() {
      NdMonotonicPropagationToken result = (NdMonotonicPropagationToken) copyToken(true, false);
      return result;
      }
    
   /**
    * Condition checks are not supported by this token; always returns false
    */ 
   public boolean isValid(String extraConditions) {
      return false;
      }

   void killScopeVariables(NdNamingScope scope) {
      // The scope's iterator must yield Strings because each name is cast before lattice.kill is
      // called.
      for (Iterator it = scope.nameIterator(); it.hasNext();) {
         lattice.kill((String) it.next());
         }
      }
   /**
    * This token reports no data anomalies; always returns null
    */ 
   public NdVerificationMessage getAnomaly(String extraConditions, Object location) {
      return null;      
      }

   /**
    * Convert to string overriden
    */
   public String toString() {
      return NAME + ":" + lattice.toString();
      }     

   /**
    * Override equals
    */
   public boolean equals(Object anOther) {
      // Only the lattices are compared; the operand stack and the traversal error do not affect
      // equality.
      return anOther != null &&
         anOther instanceof NdMonotonicPropagationToken &&
         lattice.equals(((NdMonotonicPropagationToken)anOther).lattice);
      }

   public int hashCode() {
      // A constant hash stays consistent with equals, which depends on the lattice and can change
      // over time.
      return 0;
      }

   public void pushMonotonicTerm(NdMonotonicTerm term) {
      operandStack.push(term);
      }

   public NdMonotonicTerm popMonotonicTerm() {
      NdMonotonicTerm term;
      try {
         // An empty stack means an operand was missing; the error is logged and TERM_UNDECIDABLE,
         // the lattice's top kind, is returned so the analysis can continue.
         term = (NdMonotonicTerm)operandStack.pop();
         }
      catch (EmptyStackException e) {
         NdVerifierLog.logError(LOG_TAG, "Operand is expected", e);
         term = NdMonotonicTerm.TERM_UNDECIDABLE;
         } 
      return term;
      }

   public NdMonotonicTerm peekMonotonicTerm() {
      NdMonotonicTerm term; 
      try {
         // Same fallback as popMonotonicTerm, but the term stays on the stack.
         term = (NdMonotonicTerm)operandStack.peek();
         }
      catch (EmptyStackException e) {
         NdVerifierLog.logError(LOG_TAG, "Operand is expected", e);
         term = NdMonotonicTerm.TERM_UNDECIDABLE;
         } 
      return term;
      }

   public boolean hasOperand() {
      return !operandStack.isEmpty();
      }

   public void assignVar(String varName, NdMonotonicTermLatticeElement value) {
      // An empty name is ignored, so no lattice entry is written for it.
      if(varName.length() > 0) {
         lattice.setElement(varName, value);
         }
      }

   public NdMonotonicTermLatticeElement getVarValue(String varName) {
      NdMonotonicTermLatticeElement result = (NdMonotonicTermLatticeElement) lattice.getElement(varName);
      // A variable with no entry is logged and read as BOTTOM_VALUE, the unset element, rather
      // than returning null.
      if(result == null) {
         NdVerifierLog.logError(LOG_TAG, "Missing variable definition");
         result = (NdMonotonicTermLatticeElement) NdMonotonicTermLatticeElement.BOTTOM_VALUE;
         }
      return result;            
      }

   public NdLattice getLatticeVector() {
      // Returns the live lattice, not a copy, so changes made through it alter this token.
      return lattice;
      }

   public boolean hasTraversingError() {
      return traversingError != null;
      }

   public NdVerificationException getTraversingError() {
      return traversingError;
      }

   public void setTraversingError(NdVerificationException aTraversingError) {
      this.traversingError = aTraversingError;
      }

   }
