package com.quarilix.verifier.cfg;

import com.quarilix.test.NdAssert;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdStrategy;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.cfa.NdBranchingScope;
import com.quarilix.verifier.cfa.NdControlFlowGraphVisitor;
import com.quarilix.verifier.cfa.NdNamingScope;
import com.quarilix.verifier.prom.NdPromAstNode;

/**
 * This class represents the Control-Flow-Graph definition of a <code>begin</code> state.
 */
public class NdBeginState extends NdState
{
   /*-------------------------------------------------------------------------*/

   /**
    * The Begin state's token.
    */
   private NdToken token;


   /*-------------------------------------------------------------------------*/

   /**
    * Package visible constructor.  Constructs a new <code>NdBeginState</code>
    * instance.
    */
   NdBeginState(NdNamingScope variableScope,
                NdBranchingScope branchingScope,
                int numBranches)
   {
      // A begin state has no AST node of its own, so the dummy token stands in.
      super(variableScope, branchingScope, numBranches,
                               NdPromAstNode.DUMMY_TOKEN);
   }

   /*-------------------------------------------------------------------------*/

   /**
    * Performs the visitor pattern's accept operation.
    *
    * @param visitor the visitor for this command.
    *
    * @return the result.
    */
   public NdToken accept(NdControlFlowGraphVisitor visitor)
         throws NdVerificationException
   {
      return visitor.visit(this);
   }

   /*-------------------------------------------------------------------------*/

   /**
    * Sets the state's token to a new token of the given strategy.
    */
   public void reset(NdStrategy strategy)
   {
      // Replaces any previous token with a fresh one from the strategy.
      token = strategy.newToken();
   }

   /*-------------------------------------------------------------------------*/

   /**
    * Executes the flow function to this state with the given input token.
    * Side affect: sets the state's token to the given token.
    *
    * @param token the input token.
    *
    * @return the output token.
    */
   public NdToken flowFunc(NdToken token)
   {
      // The assignment's value is the token itself, so the output always equals the input.
      return this.token = token;
   }

   /*-------------------------------------------------------------------------*/

   /**
    * Gets the naming scope for this state.
    */
   public NdNamingScope getNamingScope()
   {
      // Inherited field; setNamingScope may replace it after construction.
      return _variableScope;
   }

   /*-------------------------------------------------------------------------*/

   /**
    * Sets the naming scope for this state.
    */
   public void setNamingScope(NdNamingScope scope)
   {
      // A null scope fails this assertion.
      NdAssert.assertNotNull(scope);
      _variableScope = scope;
   }

   /*-------------------------------------------------------------------------*/

   /**
    * @return the token of this state.
    */
   public NdToken getToken(NdStrategy strategy)
   {
      // The strategy argument is ignored. This is null before reset or flowFunc and after
      // cleanTokens.
      return token;
   }

   /*-------------------------------------------------------------------------*/

   /**
    * Clears the token of this state.
    */
   public void cleanTokens()
   {
      token = null;
   }

   /*-------------------------------------------------------------------------*/

   /**
    * A BEGIN state does not allow to add predecessors to it.
    * Trying to add a predecessor to a BEGIN state fails an assertion.
    */
   public void setPred(NdTransitionVertex vertex)
   {
      // Always fails, because a begin state has no predecessors.
      NdBaseObject.advAssert(false);
   }

   /*-------------------------------------------------------------------------*/

   /**
    * Return a string representing this <code>NdBeginState</code>.
    */
   public String toString()
   {
      // Fixed text, independent of the token and scope.
      return "(b)";
   }

   /*-------------------------------------------------------------------------*/

}

/*end of NdBeginState.java ---------------------------------------------------*/
