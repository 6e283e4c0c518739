/*
 * Walks each control flow graph once from its begin vertex and clears the analysis state left on
 * it. Begin, end and transition vertices lose their tokens. Loop splits and loop joins also lose
 * their fixed point, trace and inner-input flag through accept. The walk is depth-first with an
 * explicit stack. A transition with at most one predecessor pushes all its successors. A join with
 * several predecessors is passed only after every predecessor has reached it; until then the walk
 * backtracks to the next pushed branch. Container states are handled by recursing into their
 * sub-flow. No fixed-point iteration takes place.
 */
package com.quarilix.verifier.dfa;

import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdStaticVerifierImpl;
import com.quarilix.verifier.NdStrategy;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.cfg.NdBeginState;
import com.quarilix.verifier.cfg.NdContainerState;
import com.quarilix.verifier.cfg.NdControlFlowGraph;
import com.quarilix.verifier.cfg.NdDummyState;
import com.quarilix.verifier.cfg.NdEndState;
import com.quarilix.verifier.cfg.NdJoinLoopTransition;
import com.quarilix.verifier.cfg.NdJoinOrTransition;
import com.quarilix.verifier.cfg.NdJoinXorTransition;
import com.quarilix.verifier.cfg.NdSplitLoopTransition;
import com.quarilix.verifier.cfg.NdSplitOrTransition;
import com.quarilix.verifier.cfg.NdSplitXorTransition;
import com.quarilix.verifier.cfg.NdState;
import com.quarilix.verifier.cfg.NdStateVertex;
import com.quarilix.verifier.cfg.NdTransition;
import com.quarilix.verifier.cfg.NdTransitionVertex;
import com.quarilix.verifier.cfg.NdVertex;
import com.quarilix.verifier.prom.NdStrategyAdapter;
import com.quarilix.verifier.prom.NdVerificationContext;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

public class NdCFGCleaner extends NdAbstractAnalyzer {
  
  /**
   * Successor vertices still waiting to be walked, pushed by transitions with at most one
   * predecessor and popped whenever the walk backtracks; nested sub-flows share it because the
   * recursive call does not reset it.
   */
  private Stack vertexStack;
  /**
   * Maps each join transition already reached once to the set of its predecessors that have not
   * yet arrived; an entry is removed when that set becomes empty.
   */
  private Map   joinPending;
  
  // =============================================================================================== //
  // Constructors
  
  public NdCFGCleaner(NdStaticVerifierImpl.Configuration configuration) {
    // The strategy adapter given to the base class has only empty methods and creates no tokens,
    // since cleaning needs no analysis strategy.
    super(configuration, new NdStrategyAdapter(){
      public void setContext(NdVerificationContext context){}
      public String getComponentName() {return null;}
      public NdToken newToken() {return null;}
    });    
  }//NdCFGCleaner()
  
  // =============================================================================================== //
  // Interface methods
  
  public NdStrategy getStrategy() {return null;}
  
  public String getName() {return "CFG Cleaner (Forward)";}
  
  /**
   * Cleans each model in the list, cast to a control flow graph, with a fresh stack and join map
   * shared across the list; the result is always true.
   */
  public boolean traverse(NdVerificationContext context, List models, NdVerifierCallback listener) {
    vertexStack = new Stack();
    joinPending = new HashMap();
    for (Iterator models_iter = models.iterator(); models_iter.hasNext();) {
      NdControlFlowGraph model = (NdControlFlowGraph)models_iter.next();
      traverse(context, model, listener);
    }//for each model
    
    return true;
  }//traverse()
  
  //Without any fixed point calculations: just traverse and clean the CFG
  public void traverse(NdControlFlowGraph model) {
    vertexStack = new Stack();
    joinPending = new HashMap();
    traverse(null, model, null);
  }//traverse()
  
  public boolean traverse(NdVerificationContext context, NdControlFlowGraph model, NdVerifierCallback listener) {
        
    //Begin Vertex
    NdVertex vertex = model.getBegin();
    try {
      // The loop leaves only by returning at an end state; prec holds the vertex just left, which
      // a join uses to tell which of its branches arrived.
      for (NdVertex prec=null; true;) {
        if (vertex instanceof NdContainerState) {
          NdContainerState container = (NdContainerState)vertex;
          // The sub-flow is cleaned completely, sharing the stack and join map, before the walk
          // continues after the container.
          traverse(context, container.getSubFlow(), listener);
          //Successor
          prec = vertex;
          vertex = ((NdStateVertex)vertex).getSucc();
          continue;
        } //if state container
        
        if (vertex instanceof NdTransitionVertex) {
          NdTransitionVertex transition = (NdTransitionVertex)vertex;
          
          if (transition instanceof NdSplitLoopTransition) {
            // accept dispatches to visit(NdSplitLoopTransition), which clears tokens, fixed point,
            // trace and the inner-input flag.
            transition.accept(this);
            //Always proceed with the first successor
            prec = vertex;
            vertex = transition.getSucc(0);            
            continue;
          }
          
          // Join-loops are left to the join-loop case below, as in the forward analyzer. Only the
          // first branch of a loop split is walked, so a join-loop must not wait for the others.
          if (transition.getPredSize() > 1 && !(transition instanceof NdJoinLoopTransition)) {
            // For a join with predecessors A, B and C reached first from A, the pending set
            // becomes {B, C} and the walk backtracks; arrivals from B and then C empty it, and
            // only then are its tokens cleaned.
            if (!joinPending.containsKey(transition)) {
              //Create the set of predecessors
              Set pending = new HashSet();
              for (int i = 0, size = transition.getPredSize(); i < size; i++) 
                pending.add(transition.getPred(i));
              // If prec is not one of the predecessors, this removal has no effect.
              pending.remove(prec);
              joinPending.put(transition, pending);
              
              //Go back
              prec = vertex;
              // Backtracking needs a pushed branch still waiting; an empty stack fails the
              // assertion.
              NdBaseObject.advAssert(!vertexStack.isEmpty());
              vertex = (NdVertex)vertexStack.pop();
            } else { //has predecessors
              Set pending = (Set)joinPending.get(transition);
              // Each predecessor may arrive only once; a second arrival from the same branch fails
              // this assertion.
              NdBaseObject.advAssert(pending.contains(prec));
              pending.remove(prec);
              if (pending.size() == 0) {
                joinPending.remove(transition);
                //All predecessors were visited:
                //do traversing work for this transition
                transition.cleanTokens();
                //Proceed with the first successor
                prec = vertex;
                vertex = transition.getSucc(0);                  
              } else {
                //Go back for retries
                prec = vertex;
                NdBaseObject.advAssert(!vertexStack.isEmpty());
                vertex = (NdVertex)vertexStack.pop();
              }
            }// if (!joinPending.containsKey(transition))
            continue;
          } //if has multiple predecessors
          
          //If a join-loop: 
          //clean it and then proceed forward
          if (transition instanceof NdJoinLoopTransition) {
            transition.accept(this);
            //Proceed with the first successor
            prec = vertex;
            vertex = transition.getSucc(0);                  
            continue;
          }
          
          //at most one predecessor: continue with successors
          for (int i = 0, size = transition.getSuccSize(); i < size; i++)
            vertexStack.push(transition.getSucc(i));
            
          //do traversing work for this transition
          transition.cleanTokens();

          //Go back
          prec = vertex;
          NdBaseObject.advAssert(!vertexStack.isEmpty());
          // Pops the most recently pushed vertex, so the last successor of this transition is
          // walked first.
          vertex = (NdVertex)vertexStack.pop();
          continue;
        } //if transition
        
        if (vertex instanceof NdBeginState) {
          ((NdBeginState)vertex).cleanTokens();
          prec = vertex;
          vertex = ((NdState)vertex).getSucc();
          continue;
        }
      
        // Reaching an end state finishes this graph or sub-flow, even if branches remain on the
        // stack.
        if (vertex instanceof NdEndState) {
          ((NdEndState)vertex).cleanTokens();
          return true;
        }
      
        // Any other state keeps its tokens and is only passed through to its successor.
        prec = vertex;
        vertex = ((NdState)vertex).getSucc();
        continue;
      }//for (Begin Vertex)
    } catch (NdVerificationException e) {NdBaseObject.advAssert(false);}

    return true;
  }//traverse()
  
  // =============================================================================================== //
  // Visitor implementation
  
  public NdToken visit(NdState state) {return null;}
  
  public NdToken visit(NdBeginState state) {
    state.cleanTokens();
    return null;
  }//visit(NdBeginState)
  
  public NdToken visit(NdEndState state) {
    state.cleanTokens();
    return null;
  }//visit(NdEndState)
  
  public NdToken visitPre(NdContainerState state) {
    return null;
  }//visitPre(NdContainerState)
  
  public NdToken visitPost(NdContainerState state) {return null;}
  
  public NdToken visit(NdDummyState state) {return null;}

  /**
   * The walk cleans ordinary transitions and joins with cleanTokens directly; of the visit methods
   * it reaches only the two loop ones, through accept.
   */
  public NdToken visit(NdTransition transition) {
    transition.cleanTokens();
    return null;  
  }//visit(NdTransition) 
  
  public NdToken visit(NdJoinXorTransition transition) {
    transition.cleanTokens();
    return null;
  }//visit(NdJoinXorTransition)
  
  public NdToken visit(NdSplitXorTransition transition) {
    transition.cleanTokens();
    return null; 
  }//visit(NdSplitXorTransition)
  
  /**
   * Besides tokens, the fixed point, trace and inner-input flag are reset, so no loop state
   * survives into a later analysis.
   */
  public NdToken visit(NdSplitLoopTransition transition) throws NdVerificationException {
    transition.cleanTokens();
    transition.clearFixedPoint();
    transition.clearTrace();
    transition.setInputInner(false);
    
    return null;    
  }//visit(NdSplitLoopTransition)
  
  public NdToken visit(NdJoinLoopTransition transition) throws NdVerificationException {
    transition.cleanTokens();
    transition.clearFixedPoint();
    transition.clearTrace();
    transition.setInputInner(false);
    
    return null;
  }//visit(NdJoinLoopTransition)
  
  public NdToken visit(NdJoinOrTransition transition) {
    transition.cleanTokens();
    return null;
  }//visit(NdJoinOrTransition)
  
  public NdToken visit(NdSplitOrTransition transition) {
    transition.cleanTokens();
    return null;
  }//visit(NdSplitOrTransition)
  
}//class NdCFGCleaner
