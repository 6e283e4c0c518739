package com.quarilix.verifier.query.interpreter;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlPattern;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.test.NdAssert;
import com.quarilix.verifier.NdStaticVerifierParameter;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.cfa.NdNamingScope;
import com.quarilix.verifier.cfg.NdBeginState;
import com.quarilix.verifier.cfg.NdEndState;
import com.quarilix.verifier.cfg.NdStateVertex;
import com.quarilix.verifier.clause.ClauseList;
import com.quarilix.verifier.clause.ClauseTranslator;
import com.quarilix.verifier.clause.Rule;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdQueryFormula;
import com.quarilix.verifier.predicate.NdStructPatternNaryFormula;
import com.quarilix.verifier.prom.NdPromAstNode;
import com.quarilix.verifier.prom.NdStrategyAdapter;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.promx.NdModelDecisionDAG;
import com.quarilix.verifier.promx.NdModelDecisionTable;
import com.quarilix.verifier.promx.NdModelDecisionTree;
import com.quarilix.verifier.promx.NdModelScoreModel;
import com.quarilix.verifier.query.interpreter.inference.InferenceContextImpl;
import com.quarilix.verifier.util.NdVerifierLog;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * QueryStrategy is the QueryVerifier strategy object. Most flowFunc methods
 * simply apply the formulas from the configuration to the current state. One
 * exception is at the starting state, in which a new scope is created. The
 * flow facts are carried in a FactSetToken object, which is later used by the
 * verifier to evaluate the query.
 *
 * @see FactSetToken
 * @see QueryContext
 */
public class QueryStrategy extends NdStrategyAdapter {
  /**
   * Name reported by getComponentName and used as the trace category and as the component of every
   * anomaly QueryVerifier fires.
   */
  public static final String COMPONENT_NAME = "QueryStrategy"; // verifier
  // strategy name
  private static final NdStaticVerifierParameter[] EMPTY_PARAMETERS2 = new NdStaticVerifierParameter[0];
  private QueryContext interpreter;
  private NdQueryFormula formulaSource;
  /**
   * Holds the very set returned by the query formula's getStructPatterns, not a copy, so changes
   * to either are seen by both.
   */
  private Set formulas;    // unique formulas for use in flow analysis
  private Set subFormulas; // sub-formulas of the struct patterns
  private QueryInterpreter evaluator;
  private ClauseTranslator clauseSet;
  private ClauseList clauses;

  /**
   * Construct a new instance.
   *
   * @param queryFormula    The formula associated with the instance.
   */
  public QueryStrategy(NdQueryFormula queryFormula) {
    NdAssert.assertNotNull(queryFormula);

    this.formulaSource = queryFormula;
    this.interpreter = queryFormula.getInterpreter();

    final Set patterns = queryFormula.getStructPatterns();

    // Built once here and never refilled; it reflects the patterns present at construction.
    subFormulas = new HashSet();
    formulas = patterns;   // use the same formulas for analysis
    // collect sub-formulas of artificial pattern conjunction
    for (Iterator iter = patterns.iterator(); iter.hasNext();) {
      NdStructPatternNaryFormula formula = (NdStructPatternNaryFormula)iter.next();
      final NdFormula[] children = formula.getChildren();

      // Starts at 1, so child 0 of each pattern is never added; a pattern with one child adds
      // nothing.
      for (int i=1; i<children.length; i++) {
        subFormulas.add(children[i]);
      }
    }
  }

  QueryInterpreter getEvaluator() {
    return this.evaluator;
  }

  QueryContext getInterpreter() {
    return this.interpreter;
  }

  Set getFormulas() {
    return this.formulas;
  }

  ClauseList getClauses() {
    return this.clauses;
  }

  /**
   * Apply each formula to a state in the control flow graph.
   *
   * @param astNode The control flow state's element.
   * @param token   The flow tuple to add the results to.
   * @return The flow tuple with the results added to it.
   */
  private NdToken applyFormulas(NdStateVertex astNode, NdToken token) {
    // A new inference context is made for each state, so nothing is carried between states except
    // through the token.
    final InferenceContextImpl context = new InferenceContextImpl(interpreter, null, null, null);
    final NdPromAstNode node = (NdPromAstNode)astNode.getAstToken();
    // Stays null when the node is not of type 95 and has no functional scope; evaluatePattern then
    // gets a null container.
    String container = null;
    // nodes of token type 95 carry the container name themselves
    if (node.getId() == 95) {
      container = node.getName();
    } else {
      final NdNamingScope scope = astNode.getFunctionalScope();
      if (scope != null) {
        container = ((NdPromAstNode)scope.getContainerNode()).getName();
      }
    }

    // Needs setContext to have run first, since evaluator is only created there; before that this
    // line throws NullPointerException.
    for (Iterator iter = formulas.iterator(); iter.hasNext();) {
      NdStructPatternNaryFormula formula = (NdStructPatternNaryFormula)iter.next();
      evaluator.evaluatePattern(context, formula, container, astNode, token);
    }
    // The token passed in is filled and returned, so callers get back the same object.
    return token;
  }

  public String getComponentName() {
    return COMPONENT_NAME;
  }

  public NdStaticVerifierParameter[] getSupportedParameters() {
    return EMPTY_PARAMETERS2;
  }

  public NdToken flowFunc(NdPromClass node,NdStateVertex vertex, NdToken token) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_NAME)) {
      NdVerifierLog.trace(COMPONENT_NAME, "NdPromClass definition");
    }
    return applyFormulas(vertex, token);
  }

  public NdToken flowFunc(NdPromSrlVariableDeclaration node,NdStateVertex vertex, NdToken token) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_NAME)) {
      NdVerifierLog.trace(COMPONENT_NAME, "NdPromSrlVariableDeclaration");
    }
    return applyFormulas(vertex, token);
  }

  public NdToken flowFunc(NdPromSrlLocalNamedObject node,NdStateVertex vertex, NdToken token) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_NAME)) {
      NdVerifierLog.trace(COMPONENT_NAME, "NdPromSrlLocalNamedObject");
    }
    return applyFormulas(vertex, token);
  }

  public NdToken flowFunc(NdPromSrlNamedObject node,NdStateVertex vertex, NdToken token) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_NAME)) {
      NdVerifierLog.trace(COMPONENT_NAME, "NdPromSrlNamedObject");
    }
    return applyFormulas(vertex, token);
  }

  public NdToken flowFunc(NdPromSrlVariable node,NdStateVertex vertex, NdToken token) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_NAME)) {
      NdVerifierLog.trace(COMPONENT_NAME, "NdPromSrlVariable");
    }
    return applyFormulas(vertex, token);
  }

  public NdToken flowFunc(NdPromSrlParameter node,NdStateVertex vertex, NdToken token) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_NAME)) {
      NdVerifierLog.trace(COMPONENT_NAME, "NdPromSrlParameter");
    }
    return applyFormulas(vertex, token);
  }

  public NdToken flowFunc(NdPromSrlRule node,NdStateVertex vertex, NdToken token) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_NAME)) {
      NdVerifierLog.trace(COMPONENT_NAME, "NdPromSrlRule");
    }
    return applyFormulas(vertex, token);
  }

  public NdToken flowFunc(NdPromSrlPattern node,NdStateVertex vertex, NdToken token) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_NAME)) {
      NdVerifierLog.trace(COMPONENT_NAME, "NdPromSrlPattern");
    }
    return applyFormulas(vertex, token);
  }

  public NdToken flowFunc(NdPromSrlRuleset node,NdStateVertex vertex, NdToken token) {
    return applyFormulas(vertex, token);
  }
  
  public NdToken flowInstantiation(NdInstantiationElement node, NdStateVertex vertex, NdToken token) {

    // Instantiation elements apply no formulas; the token passes through unchanged.
    return token; }

  public NdToken flowFunc(NdPromRulesProject node,NdStateVertex vertex, NdToken token) {
    return applyFormulas(vertex, token);
  }

  public NdToken flowFunc(NdModelDecisionTable node,NdStateVertex vertex, NdToken token) {
    return applyFormulas(vertex, token);
  }

  public NdToken flowFunc(NdModelDecisionDAG node, NdStateVertex vertex, NdToken token) {
    return applyFormulas(vertex, token);
  }

  public NdToken flowFunc(NdModelDecisionTree node, NdStateVertex vertex, NdToken token) {
    return applyFormulas(vertex, token);
  }

  public NdToken flowFunc(NdModelScoreModel node, NdStateVertex vertex, NdToken token) {
    return applyFormulas(vertex, token);
  }

  public NdToken flowFunc(NdPromSrlFunction node, NdStateVertex vertex, NdToken token) {
    return applyFormulas(vertex, token);
  }

  public NdToken flowFunc(NdBeginState node, NdToken token) {
    final FactSetToken vq = (FactSetToken)token;

    // A scope is pushed only when the stack is empty, so nested begin states share the outer
    // scope. The result of pushScope is returned in place of the token passed in.
    if (vq.getDepth() == 0) {
      token = vq.pushScope();
    }
    return token;
  }

  /**
   * Flow function for the end state of a composition. The scope of the tuple
   * is popped when the verifier evaluates it, so the tuple is returned
   * unchanged.
   *
   * @param node  The end state node being flowed to.
   * @param token The flow tuple.
   * @return The flow tuple.
   */
  public NdToken flowFunc(NdEndState node, NdToken token) {
    // Every branch below returns the token unchanged; the scope is popped in
    // QueryVerifier.evaluateToken, not here.
    final NdNamingScope scope = node.getNamingScope();
    final FactSetToken vq = (FactSetToken)token;

    if (vq.isOutermost()) {
      // skip since evaluate already popped the stack
      return token;
    }
    else if (scope.isFunctional()) {
      return token; // functional scope already popped by evaluate
    }
    return token;
  }

  public NdToken newToken() {
    return new FactSetToken();
  }

  public void setContext(NdVerificationContext context) {
    // interpreter through which the clauses will be evaluated
    if (evaluator == null) {
      evaluator = new QueryInterpreter(interpreter);

      // The translator must be registered with the interpreter before translateGoal runs, since
      // the goal is translated against that interpreter.
      clauseSet = new ClauseTranslator(interpreter);
      // compile the search patterns specification into a set of top level clauses
      interpreter.setClauseSet(clauseSet);
      clauses = clauseSet.translateGoal(formulaSource);
      // add compiled clauses to the common clause set
      int arity = clauses.arity();
      // Only the first arity-1 arguments are added as rules; the last one is not. With arity 3,
      // arguments 0 and 1 are added.
      for (int i=0; i<(arity-1); i++) {
        final Rule clause = (Rule)clauses.getArg(i);
        // The hasClause check keeps the shared clause set from getting the same rule twice when
        // several strategies use one interpreter.
        if (!interpreter.hasClause(clause)) {
          interpreter.addClause(clause);
        }
      }
    }
  }
}
