/*
 * Walks the control-flow graph forward and, at each split, join and loop transition, notifies
 * every verifier in _verifiers with the container node and the computed token. Each visit first
 * gets the predecessor tokens by visiting the predecessors recursively, then combines them through
 * the transition's flowFunc. Branch annotations and the container come from the first
 * predecessor's branching and naming scopes. XOR notifications stop early once the callback
 * reports an interruption, and the XOR join notifies only during the verification pass. OR and
 * loop notifications reach all verifiers every time.
 */
package com.quarilix.verifier.cfa.consistency;

import com.quarilix.verifier.NdStaticVerifierImpl;
import com.quarilix.verifier.NdStrategy;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.cfa.NdBranchAnnotation;
import com.quarilix.verifier.cfa.NdBranchAnnotationImpl;
import com.quarilix.verifier.cfa.NdBranchingScope;
import com.quarilix.verifier.cfa.NdNamingScope;
import com.quarilix.verifier.cfg.NdJoinLoopTransition;
import com.quarilix.verifier.cfg.NdJoinOrTransition;
import com.quarilix.verifier.cfg.NdJoinXorTransition;
import com.quarilix.verifier.cfg.NdSplitLoopTransition;
import com.quarilix.verifier.cfg.NdSplitOrTransition;
import com.quarilix.verifier.cfg.NdSplitXorTransition;
import com.quarilix.verifier.cfg.NdStateVertex;
import com.quarilix.verifier.dfa.NdForwardAnalyzer;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.util.NdVerifierLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NdSplitConsistencyAnalyzer extends NdForwardAnalyzer {
   /**
    * The fully qualified name of this analyzer.
    */
   public final static String NAME = NdSplitConsistencyAnalyzer.class.getName();

   public NdSplitConsistencyAnalyzer(NdStaticVerifierImpl.Configuration configuration, NdStrategy strategy) {
      super(configuration, strategy, false);
   }

   /**
    * Merges an XOR join. Each predecessor is visited in order, their tokens are combined by
    * flowFunc, and the merged token is both returned and handed to the verifiers.
    */
   public NdToken visit(NdJoinXorTransition transition) throws NdVerificationException {
      if (NdVerifierLog.isTraceEnabled(NAME)) {
         NdVerifierLog.trace(NAME, "Join XOR Transition: " + transition.getPredSize() + " nodes");
      }

      // The scopes are read from the first predecessor only; the other predecessors' scopes are
      // never consulted.
      NdBranchingScope scopeRef = transition.getPred(0).getBranchingScope();
      NdNamingScope namingRef = transition.getPred(0).getNamingScope();

      NdToken newToken;
      List nestedTokens = new ArrayList(); // [NdToken]
      Collection annotations; // [NdBranchAnnotation]

      int size = transition.getPredSize();

      // Let's collect the nested flow function tokens first
      for (int i = 0; i < size; i++) {
         nestedTokens.add(transition.getPred(i).accept(this));
      }

      newToken = transition.flowFunc(nestedTokens);
      annotations = scopeRef.getBranchList();

      // Verifiers are notified only on the verification pass. On other passes the merged token is
      // still computed and returned, so propagation continues.
      if (_isVerificationPass) {
         if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "Join XOR Transition: " + transition.getPredSize() + " nodes, process " + annotations.size() + " elements");
         }

         // The annotations are copied into a new List for the verifiers. An empty collection means
         // no notification at all.
         List regionAnnotations = new ArrayList(annotations);

         if (regionAnnotations.size() > 0) {
            notifyJoinXor(namingRef.getContainerNode(), newToken, regionAnnotations, getCallback());
         }
      }

      return newToken;
   }

   /**
    * Does the same merge as the XOR join, but notifies whenever the first predecessor's scope has
    * annotations, whether or not this is the verification pass.
    */
   public NdToken visit(NdJoinOrTransition transition) throws NdVerificationException {
      if (NdVerifierLog.isTraceEnabled(NAME)) {
         NdVerifierLog.trace(NAME, "Join OR Transition: " + transition.getPredSize() + " nodes");
      }

      NdToken newToken;
      List nestedTokens = new ArrayList(); // [NdToken]

      int size = transition.getPredSize();

      // Let's collect the nested flow function tokens first
      for (int i = 0; i < size; i++) {
         nestedTokens.add(transition.getPred(i).accept(this));
      }

      newToken = transition.flowFunc(nestedTokens);

      // The scopes are read after the merge; they still come from the first predecessor only.
      NdBranchingScope scopeRef = transition.getPred(0).getBranchingScope();
      NdNamingScope namingRef = transition.getPred(0).getNamingScope();
      Collection annotations = scopeRef.getBranchList();

      // Process region annotations
      if (annotations.size() > 0) {
         if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "Join OR Transition: " + transition.getPredSize() + " nodes, process " + annotations.size() + " elements");
         }

         List nestedAnnot = new ArrayList(annotations);

         notifyJoinOr(namingRef.getContainerNode(), newToken, nestedAnnot, getCallback());
      }

      return (newToken);
   }

   /**
    * The predecessor is visited first. Verifiers see its token before flowFunc runs, so they get
    * the state at the split point and not the propagated token.
    */
   public NdToken visit(NdSplitXorTransition transition) throws NdVerificationException {
      if (NdVerifierLog.isTraceEnabled(NAME)) {
         NdVerifierLog.trace(NAME, "Split XOR Transition: " + transition.getSuccSize() + " nodes");
      }

      NdToken token;
      NdStateVertex node = transition.getPred(0);

      token = node.accept(this);

      notifySplitXor(node.getNamingScope().getContainerNode(), token, getCallback());

      /*
       * propagate token to the state immediately following
       */
      token = transition.flowFunc(token);

      return token;
   }

   public NdToken visit(NdSplitOrTransition transition) throws NdVerificationException {
      if (NdVerifierLog.isTraceEnabled(NAME)) {
         NdVerifierLog.trace(NAME, "Split OR Transition: " + transition.getSuccSize() + " nodes");
      }

      NdToken token = null;

      token = transition.getPred(0).accept(this);

      // As with the XOR split, verifiers get the token from before flowFunc, but every verifier is
      // called, whether or not the callback was interrupted.
      notifySplitOr(transition.getPred(0).getNamingScope().getContainerNode(), token, getCallback());

      /*
       * propagate the token to all successor AST nodes
       */
      token = transition.flowFunc(token);

      return token;
   }

   /**
    * The base class computes the token, and verifiers are then told the loop begins, using the
    * token that the base propagation produced.
    */
   public NdToken visit(NdSplitLoopTransition transition) throws NdVerificationException {
      NdToken retval = super.visit(transition);

      notifyLoopBegin(transition.getPred(0).getNamingScope().getContainerNode(), retval, getCallback());

      return retval;
   }

   /**
    * Visits every predecessor before reading the scopes, so the nested tokens are complete before
    * any loop-end notification.
    */
   public NdToken visit(NdJoinLoopTransition transition) throws NdVerificationException {
      if (NdVerifierLog.isTraceEnabled(NAME)) {
         NdVerifierLog.trace(NAME, "Join Loop Transition: " + transition.getPredSize() + " nodes");
      }

      List nestedTokens = new ArrayList(); // [NdToken]

      int size = transition.getPredSize();

      // Let's collect the nested flow function tokens first
      for (int i = 0; i < size; i++) {
         nestedTokens.add(transition.getPred(i).accept(this));
      }

      NdBranchingScope scopeRef = transition.getPred(0).getBranchingScope();
      NdNamingScope namingRef = transition.getPred(0).getNamingScope();
      Collection annotations = scopeRef.getBranchList();

      // Process annotations
      if (annotations.size() > 0) {
         if (NdVerifierLog.isTraceEnabled(NAME)) {
            NdVerifierLog.trace(NAME, "Join Loop Transition: " + transition.getPredSize() + " nodes, process " + annotations.size() + " elements");
         }

         List nestedAnnot = new ArrayList(annotations);
         // Loop-end verifiers get only the first predecessor's token and the first annotation,
         // even when there are several of each. The annotation must be an NdBranchAnnotationImpl,
         // or the cast below fails.
         NdToken scopeToken = ((NdToken) nestedTokens.get(0));

         notifyLoopEnd(namingRef.getContainerNode(), scopeToken, ((NdBranchAnnotationImpl) nestedAnnot.get(0)), getCallback());
      }

      // The returned token merges all predecessor tokens, unlike the single token the verifiers
      // saw. Example: with predecessors A and B, verifiers see A's token while the caller gets
      // flowFunc([A, B]).
      return (transition.flowFunc(nestedTokens));
   }

   /**
    * Calls the verifiers in array order and stops after the first call that leaves the callback
    * interrupted. Example: with three verifiers and an interruption during the second, the third
    * is never called for this join.
    */
   private void notifyJoinXor(NdExternalAstNode container, NdToken token, List annotations, NdVerifierCallback callback) {
      int i;

      for (i = 0; i < this._verifiers.length; ++i) {
         this._verifiers[i].verifyJoinXor(container, token, annotations, callback);

         if (callback.isInterrupted()) {
            break;
         }
      }
   }

   /**
    * Unlike notifyJoinXor, this calls every verifier regardless of interruption, and so do the
    * split OR and loop notifiers below.
    */
   private void notifyJoinOr(NdExternalAstNode container, NdToken token, List annotations, NdVerifierCallback callback) {
      int i;

      for (i = 0; i < this._verifiers.length; ++i) {
         this._verifiers[i].verifyJoinOr(container, token, annotations, callback);
      }
   }

   /**
    * Stops on interruption in the same way as notifyJoinXor, so later verifiers miss this split.
    */
   private void notifySplitXor(NdExternalAstNode container, NdToken token, NdVerifierCallback callback) {
      int i;

      for (i = 0; i < this._verifiers.length; ++i) {
         this._verifiers[i].verifySplitXor(container, token, callback);

         if (callback.isInterrupted()) {
            break;
         }
      }
   }

   private void notifySplitOr(NdExternalAstNode container, NdToken token, NdVerifierCallback callback) {
      int i;

      for (i = 0; i < this._verifiers.length; ++i) {
         this._verifiers[i].verifySplitOr(container, token, callback);
      }
   }

   private void notifyLoopBegin(NdExternalAstNode container, NdToken token, NdVerifierCallback callback) {
      int i;

      for (i = 0; i < this._verifiers.length; ++i) {
         this._verifiers[i].verifyLoopBegin(container, token, callback);
      }
   }

   /**
    * The annotation is passed to each verifier as an NdBranchAnnotation, even though the caller
    * cast it to the implementation type.
    */
   private void notifyLoopEnd(NdExternalAstNode container, NdToken token, NdBranchAnnotation annotation, NdVerifierCallback callback) {
      for (int i = 0; i < this._verifiers.length; ++i) {
         this._verifiers[i].verifyLoopEnd(container, token, annotation, callback);
      }
   }

   /**
    * Naming is delegated to NdForwardAnalyzer, so names built here match those the base analyzer
    * uses.
    */
   public static String makeName(String fullClassName) {
      return NdForwardAnalyzer.makeName(fullClassName);
   }
}
