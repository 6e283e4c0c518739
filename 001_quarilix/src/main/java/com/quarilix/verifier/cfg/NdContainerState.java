package com.quarilix.verifier.cfg;

import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.cfa.NdBranchingScope;
import com.quarilix.verifier.cfa.NdControlFlowGraphVisitor;
import com.quarilix.verifier.cfa.NdNamingScope;
import com.quarilix.verifier.prom.NdPromAstNode;
import com.quarilix.verifier.type.NdModelType;

/**
 * This class represents the Control-Flow-Graph definition
 * of a <code>subflow</code> state in a nested control flow.
 * The container state holds a sub control flow graph together with
 * the name and type of its context object.
 */
public class NdContainerState extends NdState
{

   /*-------------------------------------------------------------------------*/

   /**
    * The sub control flow graph.
    */
   private NdControlFlowGraph subFlow;


   /**
    * Type of the context object, as given at construction.
    */
   private NdModelType contextObjectType;

   /**
    * Name of the context object, as given at construction.
    */
   private String contextObjectName;

   /*-------------------------------------------------------------------------*/

   /**
    * Package visible constructor.  Constructs a new <code>NdContainerState</code>
    * instance.
    */
   NdContainerState(NdNamingScope variableScope,
                    NdBranchingScope branchingScope,
                    int numBranches, NdPromAstNode promAstNode,
                    String contextObjectName, NdModelType contextObjectType,
                    NdControlFlowGraph subFlow)
   {
      // All three extra arguments are stored as given, with no null checks.
      super(variableScope, branchingScope, numBranches, promAstNode);
      this.subFlow = subFlow;
      this.contextObjectType = contextObjectType;
      this.contextObjectName = contextObjectName;
   }

   /*-------------------------------------------------------------------------*/

   /**
    * Gets the sub control flow graph.
    *
    * @return the sub control flow graph.
    */
   public NdControlFlowGraph getSubFlow()
   {
      return subFlow;
   }

   public NdModelType getContextObjectType()
   {
      return contextObjectType;
   }

   public String getContextObjectName()
   {
      return contextObjectName;
   }
   /*-------------------------------------------------------------------------*/

   /**
    * Performs the visitor pattern's accept operation.
    *
    * @param visitor the visitor for this command.
    * @return the result.
    */
   public NdToken accept(NdControlFlowGraphVisitor visitor)
         throws NdVerificationException
   {
      // accept maps to the post-visit only. The pre-visit is reached only through acceptPre, so a
      // caller wanting both must call both.
      return visitor.visitPost(this);
   }

   public NdToken acceptPre(NdControlFlowGraphVisitor visitor)
         throws NdVerificationException
   {
      // Counterpart of accept for the visit made before the container is finished.
      return visitor.visitPre(this);
   }

   /*-------------------------------------------------------------------------*/

   /**
    * Return a string representing this <code>NdContainerState</code>.
    */
   public String toString()
   {
      StringBuffer buffer = new StringBuffer();

      // Braces around the AST token set container states apart from the fixed "(b)" of a begin
      // state.
      buffer.append("{").append(getAstToken()).append("}");

      return buffer.toString();
   }

   /*-------------------------------------------------------------------------*/

}

/*end of NdContainerState.java ---------------------------------------------------*/
