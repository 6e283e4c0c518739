/*
 * Reports the results of a query once a verification path finishes. The verifier is bound to one
 * QueryStrategy and takes that strategy's interpreter, compiled clauses and patterns, so the
 * strategy's setContext must have run first. When the outermost token reaches an NdEndState,
 * evaluateToken runs the query over the token's facts and stores the answers as collected facts.
 * reportFacts then turns each fact not yet reported into an anomaly on the callback. At xor joins,
 * verifyJoinXor evaluates every pattern against each branch annotation.
 */
package com.quarilix.verifier.query.interpreter;

import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.test.NdAssert;
import com.quarilix.verifier.NdAnomalyType;
import com.quarilix.verifier.NdFact;
import com.quarilix.verifier.NdStaticVerifierCallback;
import com.quarilix.verifier.NdStaticVerifierParameter;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationMessageArg;
import com.quarilix.verifier.NdVerificationMessageArgImpl;
import com.quarilix.verifier.NdVerificationMessageImpl;
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.cfa.NdBranchAnnotation;
import com.quarilix.verifier.cfg.NdEndState;
import com.quarilix.verifier.cfg.NdStateVertex;
import com.quarilix.verifier.query.interpreter.MessageFact;
import com.quarilix.verifier.clause.ConstantTermClause;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.predicate.NdStructPatternNaryFormula;
import com.quarilix.verifier.prom.NdPromAstNode;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.prom.NdVerifierAdapter;
import com.quarilix.verifier.promx.NdModelDecisionDAG;
import com.quarilix.verifier.promx.NdModelDecisionTable;
import com.quarilix.verifier.promx.NdModelScoreModel;
import com.quarilix.verifier.query.interpreter.inference.InferenceContextImpl;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * QueryVerifier is the verifier for QueryStrategy. When a verification path
 * reaches its end state, it runs the query over the facts of the token and
 * fires the collected facts to the verification callback.
 *
 * @see QueryStrategy
 * @see QueryContext
 */
public class QueryVerifier extends NdVerifierAdapter {
  public static final String COMPONENT_NAME = "QueryVerifier"; // verifier strategy name
  private QueryStrategy strategy;
  /**
   * Holds the facts already fired to a callback. It lives as long as the verifier, so a fact met
   * again on a later path is not reported twice, going by the facts' equals and hashCode.
   */
  private Set reportedFacts;

  public QueryVerifier(QueryStrategy bt) {
    NdAssert.assertNotNull(bt);
    reportedFacts = new HashSet();
    this.strategy = bt;
  }

  public NdAnomalyType[] getSupportedAnomalies() {
    return null;
  }

  public NdStaticVerifierParameter[] getSupportedParameters() {
    return null;
  }

  /**
   * Nothing to set up here: the interpreter, clauses and patterns come from the strategy, which
   * builds them in its own setContext.
   */
  public void setContext(NdVerificationContext context) {
  }

  public String getComponentName() {
    return COMPONENT_NAME;
  }

  /**
   * Fire messages to the callback based on the new flow fact set.
   *
   * @param token    The flow tuple.
   * @param callback The verification callback to be notified.
   */
  private void reportFacts(
    NdToken token,
    NdVerifierCallback callback) {
    // prepare verification messages from new facts if any
    NdFact[] facts = ((FactSetToken)token).getCollectedFacts();

    // Each fact not yet in reportedFacts takes exactly one of the four branches below, and each
    // branch records the fact after firing it, so a second call with the same facts fires nothing
    // new.
    for (int i=0; i<facts.length; i++) {
      if (!reportedFacts.contains(facts[i])) {
        // When the fact carries a container node in its CONTAINER_NODE slot, the callback's
        // container is set to that node before the anomaly is fired; otherwise setContainer is not
        // called for this fact.
        NdExternalAstNode astNode =
          (NdExternalAstNode)facts[i].getSlot(
            "CONTAINER_NODE");
        if (astNode != null) {
          callback.setContainer(astNode, astNode.getDisplayName());
        }
        // The checks run in this order, so a MESSAGE slot wins over the fact's type: a MessageFact
        // that also has a MESSAGE slot is reported with the slot text, not its label.
        if (facts[i].getSlot("MESSAGE") != null) {
          callback.fireAnomaly(
            new NdVerificationMessageImpl(
              QueryStrategy.COMPONENT_NAME,
              FactSetToken.SEMANTIC_QUERY_REPORT_ANOMALY,
              NdStrings.get(FactSetToken.SEMANTIC_QUERY_REPORT_ANOMALY.getMessageId()),
              new NdVerificationMessageArg[] {
                new NdVerificationMessageArgImpl(
                  (String)facts[i].getSlot("MESSAGE"),
                  facts[i].getAstToken()) }));
          reportedFacts.add(facts[i]);
        } else if (facts[i] instanceof MessageFact) {
          callback.fireAnomaly(
            new NdVerificationMessageImpl(
              QueryStrategy.COMPONENT_NAME,
              FactSetToken.SEMANTIC_QUERY_REPORT_ANOMALY,
              NdStrings.get(FactSetToken.SEMANTIC_QUERY_REPORT_ANOMALY.getMessageId()),
              new NdVerificationMessageArg[] {
                new NdVerificationMessageArgImpl(
                  ((MessageFact)facts[i]).getLabel(),
                  facts[i].getAstToken()) }));
          reportedFacts.add(facts[i]);
        } else if (facts[i] instanceof TermFact) {
          // The term of a TermFact is cast to ConstantTermClause, so any other term type throws
          // ClassCastException; the argument carries only the inner term's text and no AST token.
          callback.fireAnomaly(
            new NdVerificationMessageImpl(
              QueryStrategy.COMPONENT_NAME,
              FactSetToken.SEMANTIC_QUERY_REPORT_ANOMALY,
              NdStrings.get(FactSetToken.SEMANTIC_QUERY_REPORT_ANOMALY.getMessageId()),
              new NdVerificationMessageArg[] {
                new NdVerificationMessageArgImpl(
                  ((ConstantTermClause)((TermFact)facts[i]).getTerm()).getTerm().toString()
                  ) }));
          reportedFacts.add(facts[i]);
        } else {
          // Any other fact is reported with its AST token as the only argument.
          callback.fireAnomaly(
            new NdVerificationMessageImpl(
              QueryStrategy.COMPONENT_NAME,
              FactSetToken.SEMANTIC_QUERY_REPORT_ANOMALY,
              NdStrings.get(FactSetToken.SEMANTIC_QUERY_REPORT_ANOMALY.getMessageId()),
              new NdVerificationMessageArg[] {
                new NdVerificationMessageArgImpl(
                  facts[i].getAstToken()) }));
          reportedFacts.add(facts[i]);
        }
      }
    }
  }

  /**
   * This overload and the five below have empty bodies, so nothing is verified for these node
   * types; query results are reported only from verify(NdStateVertex, ...).
   */
  public void verify(
    NdModelDecisionTable model,
    NdStateVertex prevASTNode,
    NdToken prevToken,
    NdToken token,
    NdVerifierCallback reporter) {
  }

  public void verify(
    NdModelDecisionDAG model,
    NdStateVertex prevASTNode,
    NdToken prevToken,
    NdToken token,
    NdVerifierCallback reporter) {
  }

  public void verify(
    NdModelScoreModel model,
    NdStateVertex prevASTNode,
    NdToken prevToken,
    NdToken token,
    NdVerifierCallback reporter) {
  }

  public void verify(
    NdPromSrlFunction function,
    NdStateVertex prevASTNode,
    NdToken prevToken,
    NdToken token,
    NdVerifierCallback reporter) {
  }

  public void verify(
    NdPromSrlRuleset ruleset,
    NdStateVertex prevASTNode,
    NdToken prevToken,
    NdToken token,
    NdVerifierCallback reporter) {
  }

  public void verify(
    NdPromRulesProject project,
    NdStateVertex prevASTNode,
    NdToken prevToken,
    NdToken token,
    NdVerifierCallback reporter) {
  }

  /**
   * Evaluate the new flow facts in the current tuple and collect new facts from them.
   *
   * @param prevState The previous node in the control flow graph.
   * @param token     The flow tuple.
   * @param callback  The verification callback to be notified.
   * @return The flow tuple with its scope popped.
   */
  private FactSetToken evaluateToken(
    NdStateVertex prevState,
    NdToken token,
    NdVerifierCallback callback) {
    // The token must be a FactSetToken, the type the strategy's newToken creates; any other type
    // fails this cast.
    FactSetToken vq = (FactSetToken)token;
    NdFact[] newFacts =
      strategy.getEvaluator().runQuery(
        strategy.getClauses(),
        vq.getFacts(),
        (NdStaticVerifierCallback)callback);
    // The answers are appended to the token's collected facts before the scope is popped, and
    // reportFacts later reads them from this same token object.
    vq.addCollectedFacts(newFacts);
    // verify ignores this returned token and keeps using the one it was given.
    FactSetToken vq2 = vq.popScope();
    return vq2;
  }

  public void verify(NdStateVertex node,NdToken prevToken, NdToken token,NdVerifierCallback callback) {
    // Only the outermost token at an end state runs the query; a nested token, or an outermost
    // token at any other vertex, goes to the adapter's default verify.
    if (((FactSetToken)token).isOutermost()) {
      // check for termination of verification path
      if (node instanceof NdEndState) {
        evaluateToken(node, token, callback); // run the query
        reportFacts(token, callback);
      } else {
        super.verify(node, prevToken, token, callback);
      }
    } else {
      super.verify(node, prevToken, token, callback);
    }
  }

  /**
   * Evaluates every strategy pattern against one branch annotation, using the node's name as the
   * container and a new InferenceContextImpl whose other three arguments are null; results go into
   * the token, which is returned as given.
   */
  private NdToken applyBranch(
    NdPromAstNode astNode,
    NdBranchAnnotation branchOpt,
    NdToken token) {
    final InferenceContextImpl context = new InferenceContextImpl(strategy.getInterpreter(), null, null, null);
    final Set patterns = strategy.getFormulas();
    final QueryInterpreter evaluator = strategy.getEvaluator();

    for (Iterator iter = patterns.iterator(); iter.hasNext();) {
      NdStructPatternNaryFormula formula =
        (NdStructPatternNaryFormula)iter.next();
      evaluator.evaluatePattern(context, formula, astNode.getName(), branchOpt, token);
    }

    return token;
  }

  public void verifyJoinXor(
    NdExternalAstNode astNode,
    NdToken token,
    List branches,
    NdVerifierCallback callback) {
    // Each branch annotation is applied in list order to the same token, so the results of all
    // branches build up in it; the callback is not used, and an empty list leaves the token
    // untouched.
    int noOfBranches = branches.size();

    NdPromAstNode node = (NdPromAstNode)astNode;
    
    for (int i=0; i<noOfBranches; i++) {
      applyBranch(node, (NdBranchAnnotation)branches.get(i), token);
    }
  }
}
