/*
 * Propagates monotonicity information through a verifier control flow graph as a dataflow
 * strategy: the framework calls one flowFunc overload per visited vertex and passes an
 * NdMonotonicPropagationToken from vertex to vertex. The token carries two pieces of shared state.
 * One is an operand stack of NdMonotonicTerm values. The other is a lattice that maps qualified
 * variable names to NdMonotonicTermLatticeElement values. The handlers assume operands are visited
 * before the expression that uses them, so each expression pops its operand terms and pushes one
 * result, combined through the NdMonotonicEvaluator built in setContext. Statements and conditions
 * pop what they consume and write variables into the lattice, rule and pattern vertices receive
 * the current lattice vector as an annotation, and scope exits and sub-flow entries remove the
 * variables of a naming scope.
 */
package com.quarilix.verifier.dfa;

import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.flow.NdPromFlowAssignment;
import com.quarilix.template.repository.objects.flow.NdPromFlowCondition;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecision;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranch;
import com.quarilix.template.repository.objects.flow.NdPromFlowEvent;
import com.quarilix.template.repository.objects.flow.NdPromFlowEventset;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlow;
import com.quarilix.template.repository.objects.flow.NdPromFlowInput;
import com.quarilix.template.repository.objects.flow.NdPromFlowLoop;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.flow.NdPromFlowSubprocess;
import com.quarilix.template.repository.objects.flow.NdPromFlowTask;
import com.quarilix.template.repository.objects.flow.NdPromFlowTest;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlArg;
import com.quarilix.template.repository.objects.rules.NdPromSrlArithmetic;
import com.quarilix.template.repository.objects.rules.NdPromSrlArithmeticAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlAvailable;
import com.quarilix.template.repository.objects.rules.NdPromSrlBetween;
import com.quarilix.template.repository.objects.rules.NdPromSrlBinding;
import com.quarilix.template.repository.objects.rules.NdPromSrlBlankStringTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlBlock;
import com.quarilix.template.repository.objects.rules.NdPromSrlCall;
import com.quarilix.template.repository.objects.rules.NdPromSrlCase;
import com.quarilix.template.repository.objects.rules.NdPromSrlCast;
import com.quarilix.template.repository.objects.rules.NdPromSrlCatch;
import com.quarilix.template.repository.objects.rules.NdPromSrlClassTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlCollection;
import com.quarilix.template.repository.objects.rules.NdPromSrlComparison;
import com.quarilix.template.repository.objects.rules.NdPromSrlConcat;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstBuiltIn;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstDate;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstInteger;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstMoney;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstReal;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstString;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstTime;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstTimeStamp;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstraint;
import com.quarilix.template.repository.objects.rules.NdPromSrlCreate;
import com.quarilix.template.repository.objects.rules.NdPromSrlDelete;
import com.quarilix.template.repository.objects.rules.NdPromSrlDo;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlEveryIndexed;
import com.quarilix.template.repository.objects.rules.NdPromSrlFinally;
import com.quarilix.template.repository.objects.rules.NdPromSrlForEach;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunctional;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericArg;
import com.quarilix.template.repository.objects.rules.NdPromSrlIdentifier;
import com.quarilix.template.repository.objects.rules.NdPromSrlIf;
import com.quarilix.template.repository.objects.rules.NdPromSrlIndex;
import com.quarilix.template.repository.objects.rules.NdPromSrlIndexed;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiation;
import com.quarilix.template.repository.objects.rules.NdPromSrlIt;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlLogical;
import com.quarilix.template.repository.objects.rules.NdPromSrlLoop;
import com.quarilix.template.repository.objects.rules.NdPromSrlMemberProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlMethod;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlNew;
import com.quarilix.template.repository.objects.rules.NdPromSrlNot;
import com.quarilix.template.repository.objects.rules.NdPromSrlOld;
import com.quarilix.template.repository.objects.rules.NdPromSrlOtherwise;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlPattern;
import com.quarilix.template.repository.objects.rules.NdPromSrlPlusMinusUnary;
import com.quarilix.template.repository.objects.rules.NdPromSrlQuantifiedTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlQuantity;
import com.quarilix.template.repository.objects.rules.NdPromSrlRaw;
import com.quarilix.template.repository.objects.rules.NdPromSrlReasonCodeList;
import com.quarilix.template.repository.objects.rules.NdPromSrlReturn;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleCondition;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlSelect;
import com.quarilix.template.repository.objects.rules.NdPromSrlStatement;
import com.quarilix.template.repository.objects.rules.NdPromSrlTemporalConstraints;
import com.quarilix.template.repository.objects.rules.NdPromSrlTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlThrow;
import com.quarilix.template.repository.objects.rules.NdPromSrlTry;
import com.quarilix.template.repository.objects.rules.NdPromSrlUntil;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlWhile;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiationAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlNegatableUnaryExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.test.NdAssert;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.cfa.NdModelVariable;
import com.quarilix.verifier.cfa.consistency.NdMonotonicEvaluator;
import com.quarilix.verifier.cfa.consistency.NdMonotonicEvaluatorImpl;
import com.quarilix.verifier.cfa.consistency.NdMonotonicTerm;
import com.quarilix.verifier.cfg.NdContainerState;
import com.quarilix.verifier.cfg.NdControlFlowGraph;
import com.quarilix.verifier.cfg.NdEndState;
import com.quarilix.verifier.cfg.NdStateVertex;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.predicate.NdConstantInteger;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdConstantTerm;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdOperator;
import com.quarilix.verifier.prom.NdModelAstPromHelper;
import com.quarilix.verifier.prom.NdStrategyAdapter;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.promx.NdModelDecisionDAG;
import com.quarilix.verifier.promx.NdModelDecisionTable;
import com.quarilix.verifier.promx.NdModelDecisionTree;
import com.quarilix.verifier.promx.NdModelScoreModel;
import com.quarilix.verifier.promx.NdModelSrlInstantiationAssignmentStatement;
import com.quarilix.verifier.promx.NdModelSrlStatementExpression;
import com.quarilix.verifier.promx.NdPromFlowBranchTestCondition;
import com.quarilix.verifier.promx.NdPromSrlCompositeInitializer;
import com.quarilix.verifier.type.NdModelFunctionalType;
import com.quarilix.verifier.util.NdVerifierLog;

/**
 * This strategy handles lattice evaluation rules
 * Specifically this class calculates monotonicity
 * for the given state of the lattice (vector of monotonic terms)
 * 
 * Note that this class does not produce warnings for the 
 * monotonic expressions found; it only annotates rules and patterns
 * with the current lattice vector.
 * 
 * NdMonotonicTerm entities are generated and combined during the propagation. 
 */
 
public class NdMonotonicPropagationStrategy extends NdStrategyAdapter
   implements NdDfaStrategyErrors
{
   /**
    * Used as the component tag on every trace and error log call in this class and returned by
    * getComponentName, so a change here also changes which log configuration enables the trace
    * output.
    */
   public static final String COMPONENT_ID="MonotonicityPropagationStrategy";

   /**
    * Created in setContext and null until then. pushConstant, assignVariable with a constant and
    * every operator handler call it, so setContext must run before propagation reaches any
    * literal, declaration or expression vertex.
    */
   private NdMonotonicEvaluator evaluator;
   
   /**
    * Shared failure path for evaluator calls. The message is formatted from the failing formula
    * and the exception text, logged as an error, and stored on the token as a traversing error
    * bound to the AST node. It does not touch the operand stack; every caller pushes
    * TERM_UNDECIDABLE afterwards, so the stack depth matches the normal path.
    */
   private void handleFormulaError(NdMonotonicPropagationToken token, NdExternalAstNode node, NdFormulaException e)
   {
      String msg = NdStrings.formatWithTwoArgs("FormulaEvaluatingError", e.getFormula().toString(), e.getMessage());
      NdVerifierLog.logError(COMPONENT_ID, msg);
      
      token.setTraversingError(new NdVerificationException(node, msg, e));
   }
   
   /**
    * Looks up the lattice element stored under varName and pushes its term, working on the given
    * token in place rather than on a clone. The vertex argument is not consulted. Identifier, it
    * and member-property handlers reach this with the name from the QUALIFIED_NAME annotation.
    */
   private NdMonotonicPropagationToken pushVariableTerm(NdStateVertex vertex, NdToken token, String varName)
   {
      NdMonotonicPropagationToken t = (NdMonotonicPropagationToken)token;

      NdMonotonicTermLatticeElement var = t.getVarValue(varName);
      t.pushMonotonicTerm(var.getTerm());
      
      return t;
   }
   
   /**
    * Sets a declared variable's starting lattice value from constValue alone. A folded constant,
    * for example an initializer folded to the integer 5 in CONSTANT_VALUE, becomes an element
    * wrapping the term the evaluator creates for it. A null constant yields an undecidable
    * element, so a declaration whose value is not known at analysis time never looks constant.
    */
   private NdToken assignVariable(String varName, NdConstantTerm constValue, NdMonotonicTerm term, NdToken token)
   {
      // Written on a clone for the variable's segment: branches of a split share one lattice.
      NdMonotonicPropagationToken t = (NdMonotonicPropagationToken)token.cloneOnSegment(varName);
     
      NdMonotonicTermLatticeElement newValue;
      // A non-null constant needs the evaluator, so this branch depends on setContext having run.
      if (constValue != null)
      {
         newValue = NdMonotonicTermLatticeElement.makeFromTerm(evaluator.create(constValue));
      }
      else
      {   
         newValue = NdMonotonicTermLatticeElement.makeUndecidable();
      }
      
      // The assignment goes to the token returned by cloneOnSegment, and that token is what
      // callers return. Callers must use the return value and not their input token.
      t.assignVar(varName, newValue);
      
      return t;
   }

   /**
    * Every flowFunc here casts its incoming token to NdMonotonicPropagationToken, so propagation
    * must start from a token made here; a token of another type would fail those casts with
    * ClassCastException.
    */
   public NdToken newToken()
   {
      return new NdMonotonicPropagationToken();
   }

   /**
    * The context must be non-null, which advAssert checks. Each call builds a new evaluator that
    * replaces any earlier one, so terms created after the call are tied to the new context.
    */
   public void setContext(NdVerificationContext vctx)
   {
      NdBaseObject.advAssert(vctx != null);

      evaluator = new NdMonotonicEvaluatorImpl(vctx);
   }

   public String getComponentName()
   {
      return COMPONENT_ID;
   }

   /**
    * Handles leaving a scope. When the end state declares names, those variables are removed from
    * the lattice of the token returned by cloneLattice, and that token is returned rather than
    * inToken. With an empty naming scope the incoming token passes through unchanged, with no
    * clone.
    */
   public NdToken flowFunc(NdEndState vx, NdToken inToken)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "End state " + vx.getId());
      
      // An empty scope is the common case and skips the clone entirely.
      if (vx.getNamingScope().isEmpty() == false)
      {
         NdMonotonicPropagationToken retToken = ((NdMonotonicPropagationToken) inToken).cloneLattice();
         retToken.killScopeVariables(vx.getNamingScope());         
         return retToken;
      }

      return inToken;
   }

   /**
    * Every literal handler below routes here. The pushed term comes from the vertex's
    * CONSTANT_VALUE annotation through evaluator.create, and the literal's own getter is read only
    * for tracing. Each call adds exactly one term to the stack, which the enclosing expression
    * later pops.
    */
   private NdToken pushConstant(NdStateVertex vertex, NdToken token)
   {
      NdConstantTerm constValue = (NdConstantTerm) vertex.getAnnotation("CONSTANT_VALUE");
      NdMonotonicPropagationToken retToken = (NdMonotonicPropagationToken) token;
      retToken.pushMonotonicTerm(evaluator.create(constValue));
      return retToken;
   }
   
   /**
    * The built-in constant takes no operand and leaves one term for its parent, like every literal
    * case.
    */
   public NdToken flowFunc(NdPromSrlConstBuiltIn vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Multivalued logic literal: " + vx.getValue());
      
      return pushConstant(sv, t);
   }
   
   /**
    * For an integer literal such as 7, the pushed term is built from the CONSTANT_VALUE annotation
    * and not from vx.getValue().
    */
   public NdToken flowFunc(NdPromSrlConstInteger vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Integer literal: " + vx.getValue());

      return pushConstant(sv, t);
   }

   public NdToken flowFunc(NdPromSrlConstReal vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Real literal: " + vx.getValue());

      return pushConstant(sv, t);
   }

   /**
    * String literals take the same path, so the evaluator decides what term a string constant maps
    * to.
    */
   public NdToken flowFunc(NdPromSrlConstString vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "String literal: \"" + vx.getValue() + "\"");

      return pushConstant(sv, t);
   }

   public NdToken flowFunc(NdPromSrlConstMoney vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Money literal: " + vx.getAmount());

      return pushConstant(sv, t);
   }

   public NdToken flowFunc(NdPromSrlConstDate vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Date literal: " + vx.getValue());

      return pushConstant(sv, t);
   }

   public NdToken flowFunc(NdPromSrlConstTime vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Time literal: " + vx.getValue());

      return pushConstant(sv, t);
   }

   public NdToken flowFunc(NdPromSrlConstTimeStamp vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Timestamp literal: " + vx.getValue());

      return pushConstant(sv, t);
   }

   /**
    * A parameter enters the lattice as TERM_CONSTANT, written directly on the incoming token
    * without cloneOnSegment, and the operand stack is left as it was.
    */
   public NdToken flowFunc(NdPromSrlParameter vx, NdStateVertex sv, NdToken t)
   {
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken)t;
      
      token.assignVar(vx.getName(), NdMonotonicTermLatticeElement.makeFromTerm(NdMonotonicTerm.TERM_CONSTANT));
      
      return token;
   }
   
   /**
    * Handles a ruleset variable declaration. When the declaration has an initializer expression,
    * that expression's term is on the stack and is popped so it does not leak into later vertices.
    * The stored lattice value comes from the CONSTANT_VALUE annotation through assignVariable in
    * both branches.
    */
   public NdToken flowFunc(NdPromSrlVariable npsv, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Ruleset variable declaration: " + npsv.getName());

      // The annotation may be null, in which case assignVariable stores an undecidable element.
      NdConstantTerm constValue = (NdConstantTerm) sv.getAnnotation("CONSTANT_VALUE");

      boolean srlInitialValue;

      try
      {
         // Reading the initializer may throw NdRomRuntimeException. That case counts as having no
         // initializer, so no term is popped for it.
         srlInitialValue = npsv.getSrlInitialValue() != null && npsv.getSrlInitialValue().getSrlExpression() != null;
      }
      catch (NdRomRuntimeException e)
      {
         srlInitialValue = false;
      }

      NdToken retToken;
      
      if (srlInitialValue)
      {
         // The pop runs before assignVariable clones the token for the variable's segment.
         retToken = assignVariable(npsv.getName(), constValue, ((NdMonotonicPropagationToken)t).popMonotonicTerm(), t);
      }
      else
      {
         retToken = assignVariable(npsv.getName(), constValue, null, t);
      }

      return retToken;
   }

   /**
    * Handles a pattern, foreach or quantified collection expression. Its term is popped and
    * discarded, which balances the push made by the collection's expression vertices.
    */
   public NdToken flowFunc(NdPromSrlCollection vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Pattern, Foreach or Quantified Collection");
      
      NdMonotonicPropagationToken tok = (NdMonotonicPropagationToken)t;
      
      tok.popMonotonicTerm();
      
      return tok;
  }

   /**
    * A constraint's evaluated term is popped and ignored, in the same way as the collection case.
    */
   public NdToken flowFunc(NdPromSrlConstraint vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Pattern, Foreach or Quantified Constraint");
      
      NdMonotonicPropagationToken tok = (NdMonotonicPropagationToken)t;
      
      tok.popMonotonicTerm();
      
      return tok;
  }

   /**
    * Test conditions only drop their evaluated term. No monotonicity result is recorded on the
    * vertex.
    */
   public NdToken flowFunc(NdPromSrlTest vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Test Condition");
      
      NdMonotonicPropagationToken tok = (NdMonotonicPropagationToken)t;
      
      tok.popMonotonicTerm();
      
      return tok;
  }

   /**
    * Class definitions carry no terms, so the token passes through untouched.
    */
   public NdToken flowFunc(NdPromClass vx, NdStateVertex sv, NdToken t)
   {
      // we don't process these
      return t;
   }

   public NdToken flowFunc(NdPromEnumeration vx, NdStateVertex sv, NdToken t)
   {
      // we don't process these
      return t;
   }

   public NdToken flowFunc(NdPromSrlReasonCodeList vx, NdStateVertex sv, NdToken t)
   {
      // we don't process these
      return t;
   }

   /**
    * Handles entry into a function-like body. When sv is a container state with a sub-flow, the
    * variables named in that sub-flow's end naming scope are removed from a cloned lattice, so
    * names scoped to the body do not start with values held outside it. In any other case the
    * incoming token is returned as it is.
    */
   private NdMonotonicPropagationToken enterSubFlow(NdPromSrlFunctional vx, NdStateVertex sv, NdToken t)
   {
      NdMonotonicPropagationToken retToken = (NdMonotonicPropagationToken) t;

      if (sv instanceof NdContainerState)
      {
         NdControlFlowGraph subFlow = ((NdContainerState) sv).getSubFlow();

         if (subFlow != null)
         {
            // The clone keeps the removal off the token that reached this vertex; the clone is
            // what is returned.
            retToken = retToken.cloneLattice();
            retToken.killScopeVariables(subFlow.getEnd().getNamingScope());
         }
      }

      return retToken;
   }

   /**
    * Traces the lattice vector as it stands on entry, then delegates to enterSubFlow.
    */
   public NdToken flowFunc(NdPromSrlRuleset vx, NdStateVertex sv, NdToken t)
   {
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;

      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) NdVerifierLog.trace(COMPONENT_ID, "Ruleset " + vx.getName() + ": " + token.getLatticeVector());

      return enterSubFlow(vx, sv, t);
   }

   /**
    * The decision table, DAG, tree and score model handlers differ only in their trace text. Each
    * passes its model's implementation and the vertex to enterSubFlow.
    */
   public NdToken flowFunc(NdModelDecisionTable vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Decision table instance definition " + vx.getName());
      
      return enterSubFlow(vx.getImplementation(), sv, t);
   }

   public NdToken flowFunc(NdModelDecisionDAG vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Decision DAG instance definition " + vx.getName());
      
      return enterSubFlow(vx.getImplementation(), sv, t);
   }

   public NdToken flowFunc(NdModelDecisionTree vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Decision tree instance definition " + vx.getName());
      
      return enterSubFlow(vx.getImplementation(), sv, t);
   }

   public NdToken flowFunc(NdModelScoreModel vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Score model instance definition " + vx.getName());
      
      return enterSubFlow(vx.getImplementation(), sv, t);
   }

   /**
    * A function definition enters its sub-flow in the same way as a ruleset.
    */
   public NdToken flowFunc(NdPromSrlFunction vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Function definition " + vx.getName());
      
      return enterSubFlow(vx, sv, t);
   }

   /**
    * Event rules are not analysed, so the token is returned unchanged.
    */
   public NdToken flowFunc(NdPromSrlEventRule vx, NdStateVertex sv, NdToken t)
   {
      // we don't process these
      return t;
   }

   /**
    * A local class instance definition only traces. No term is pushed or popped.
    */
   public NdToken flowFunc(NdPromSrlNamedObject vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Local Class Instance definition");
      
	   return t;
   }
   
   /**
    * One of the two places where results are recorded. The token's current lattice vector is
    * stored on the state vertex under MONOTONY_LATTICE_VECTOR, and the stack is not changed.
    */
   public NdToken flowFunc(NdPromSrlPattern vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Pattern: " + vx.getName());

     NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;

     // Add the monotonicity lattice vector annotation to the pattern
     sv.annotate("MONOTONY_LATTICE_VECTOR", token.getLatticeVector());
     
     return (NdToken)token;
   }

   /**
    * Temporal constraints carry no term that this analysis uses.
    */
   public NdToken flowFunc(NdPromSrlTemporalConstraints vx, NdStateVertex sv, NdToken t)
   {      
      // ignored
      return t;
   }

   /**
    * The rule condition's term is popped to keep the stack balanced and is used only in the trace.
    */
   public NdToken flowFunc(NdPromSrlRuleCondition vx, NdStateVertex sv, NdToken t)
   {
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;
      
      NdMonotonicTerm term = token.popMonotonicTerm();

      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Rule Test Condition: " + term);

      return token;
   }

   /**
    * Stores the lattice vector under MONOTONY_LATTICE_VECTOR, as for patterns, but on the rule
    * vertex and with the vector as it stands when the rule vertex is reached.
    */
   public NdToken flowFunc(NdPromSrlRule vx, NdStateVertex sv, NdToken t)
   {
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;
      
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Rule " + vx.getName() + ": " + token.getLatticeVector());

      // Add the monotonicity lattice vector annotation to the rule
      sv.annotate("MONOTONY_LATTICE_VECTOR", token.getLatticeVector());
      
      return (NdToken)token;
   }

   /**
    * Handles a function-local variable declaration, with the same logic as a ruleset variable: it
    * pops the initializer's term when there is one and takes the lattice value from
    * CONSTANT_VALUE.
    */
   public NdToken flowFunc(NdPromSrlVariableDeclaration vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Function local variable declaration " + vx.getVariableName());

      NdConstantTerm constValue = (NdConstantTerm) sv.getAnnotation("CONSTANT_VALUE");

      boolean srlInitialValue;

      try
      {
         // An NdRomRuntimeException while reading the initializer is treated as no initializer, so
         // nothing is popped.
         srlInitialValue = vx.getSrlInitialValue() != null && vx.getSrlInitialValue().getSrlExpression() != null;
      }
      catch (NdRomRuntimeException e)
      {
         srlInitialValue = false;
      }

      NdToken retToken;
      
      if (srlInitialValue)
      {
         retToken = assignVariable(vx.getVariableName(), constValue, ((NdMonotonicPropagationToken)t).popMonotonicTerm(), t);
      }
      else
      {
         retToken = assignVariable(vx.getVariableName(), constValue, null, t);
      }

      return retToken;
   }

   /**
    * Handles "value between low and high". The operands are pushed in that order and come off in
    * reverse, so the variable named level holds the upper bound. For "x between 1 and 10" the
    * result is and(ge(x, 1), le(x, 10)), and a negated between wraps that conjunction in
    * evaluator.negate.
    */
   public NdToken flowFunc(NdPromSrlBetween vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Between Expression");

      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;

      // get args
      NdMonotonicTerm level = token.popMonotonicTerm();
      // The lower bound lies below the upper bound on the stack, and the tested value lies beneath
      // both.
      NdMonotonicTerm lowBound = token.popMonotonicTerm();
      NdMonotonicTerm value = token.popMonotonicTerm();

      // eval term
      NdMonotonicTerm term;

      // An NdFormulaException from either bound, the conjunction or the negation is recorded, and
      // the result becomes undecidable, so exactly one term replaces the three popped ones.
      try
      {
         NdMonotonicTerm lowBoundEx = evaluator.ge(value, lowBound);
         NdMonotonicTerm upperBoundEx = evaluator.le(value, level);
         term = evaluator.and(lowBoundEx, upperBoundEx);

         // process negation
         if (vx.getNegated())
            term = evaluator.negate(term);

      }
      catch (NdFormulaException e)
      {
         handleFormulaError(token, sv.getAstToken(), e);
         term = NdMonotonicTerm.TERM_UNDECIDABLE;
      }

      // push monotony term
      token.pushMonotonicTerm(term);

      return t;
   }

   /**
    * Handles binary arithmetic. The right operand is on top, so y is popped first and x second.
    * For "a - b" the stack holds a then b, which gives sub(a, b).
    */
   public NdToken flowFunc(NdPromSrlArithmetic vx, NdStateVertex sv, NdToken t)
   {
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;

      // get args
      NdMonotonicTerm y = token.popMonotonicTerm();
      NdMonotonicTerm x = token.popMonotonicTerm();

      // eval term
      NdMonotonicTerm term;

      try
      {
         // The opcode selects the evaluator call: 1 add, 2 sub, 3 mul, 4 div, 5 divInt, 6 mod.
         switch (vx.getSrlArithmeticOp())
         {
            case 1:
            {
               term = evaluator.add(x, y);
               break;
            }
            case 2:
            {
               term = evaluator.sub(x, y);
               break;
            }
            case 3:
            {
               term = evaluator.mul(x, y);
               break;
            }
            case 4:
            {
               term = evaluator.div(x, y);
               break;
            }
            case 5:
            {
               term = evaluator.divInt(x, y);
               break;
            }
            case 6:
            {
               term = evaluator.mod(x, y);
               break;
            }
            // An opcode outside 1 to 6 reaches NdAssert.fail. If that call returns, the result is
            // undecidable, so one term is still pushed.
            default:
            {
               NdAssert.fail("Unexpected operator in arithmetic expression");
               term = NdMonotonicTerm.TERM_UNDECIDABLE;
            }
         }
      }
      catch (NdFormulaException e)
      {
         // After an evaluator failure the expression still yields one undecidable term, which
         // keeps the enclosing expressions' pops aligned.
         handleFormulaError(token, sv.getAstToken(), e);
         term = NdMonotonicTerm.TERM_UNDECIDABLE;
      }

      // push monotony term
      token.pushMonotonicTerm(term);

      // peekMonotonicTerm shows the result just pushed without removing it.
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Arithmetic expression: " + token.peekMonotonicTerm());

      return t;
   }

   /**
    * Handles a relational expression. arg1 is the left operand, pushed first, and arg2 the right
    * one. The comparison opcode is mapped to an NdOperator through NdModelAstPromHelper and then
    * to the matching evaluator call, so "a < b" becomes lt(a, b).
    */
   public NdToken flowFunc(NdPromSrlComparison vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Relational expression");

      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;

      // get args
      NdMonotonicTerm arg2 = token.popMonotonicTerm();
      NdMonotonicTerm arg1 = token.popMonotonicTerm();

      // eval term
      NdMonotonicTerm term = null;

      // An operator outside the six handled gives TERM_UNDECIDABLE, and that term still goes
      // through negate when the comparison is negated.
      NdOperator op = NdModelAstPromHelper.getRelationalOperator(vx.getSrlComparisonOp());
      // The push sits inside the try, so when an evaluator call throws, only the catch pushes.
      // Exactly one term is pushed in either case.
      try
      {
         if (op == NdOperator.EQUAL)
         {
            term = evaluator.eq(arg1, arg2);
         }
         else if (op == NdOperator.NOT_EQUAL)
         {
            term = evaluator.ne(arg1, arg2);
         }
         else if (op == NdOperator.GREATER)
         {
            term = evaluator.gt(arg1, arg2);
         }
         else if (op == NdOperator.GREATER_EQUAL)
         {
            term = evaluator.ge(arg1, arg2);
         }
         else if (op == NdOperator.LESS)
         {
            term = evaluator.lt(arg1, arg2);
         }
         else if (op == NdOperator.LESS_EQUAL)
         {
            term = evaluator.le(arg1, arg2);
         }
         else
            term = NdMonotonicTerm.TERM_UNDECIDABLE;

         // process negation
         if (vx.getNegated())
            term = evaluator.negate(term);

         // push monotony term
         token.pushMonotonicTerm(term);
      }
      catch (NdFormulaException e)
      {
         handleFormulaError(token, sv.getAstToken(), e);
         token.pushMonotonicTerm(NdMonotonicTerm.TERM_UNDECIDABLE);
      }

      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Relational expression: " + token.peekMonotonicTerm());

      return t;
   }

   /**
    * Handles concatenation. Both operand terms are popped and discarded, and the result is a plain
    * NdMonotonicTerm that wraps the folded CONSTANT_VALUE when one exists, or TERM_UNDECIDABLE
    * otherwise. The constant is wrapped directly here rather than through evaluator.create.
    */
   public NdToken flowFunc(NdPromSrlConcat vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Binary concatenation expression");
      
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;
      
      // Get operands. Values do not mean anything here 
      NdMonotonicTerm term1 = token.popMonotonicTerm();
      NdMonotonicTerm term2 = token.popMonotonicTerm();
      
      NdConstantTerm constant = (NdConstantTerm)sv.getAnnotation("CONSTANT_VALUE");
      NdMonotonicTerm newTerm;
      // A null annotation means the concatenation could not be folded to a constant.
      if (constant != null)
         newTerm = new NdMonotonicTerm(constant);
      else
         newTerm = NdMonotonicTerm.TERM_UNDECIDABLE;
      
      token.pushMonotonicTerm(newTerm);
      
      return t;
   }
   
   /**
    * Handles a binary logical expression. y is the right operand (top of stack) and x the left
    * one. Opcode 1 maps to and and opcode 2 to or, and both receive the operands as (y, x). Any
    * other opcode triggers advAssert(false).
    */
   public NdToken flowFunc(NdPromSrlLogical vx, NdStateVertex sv, NdToken t)
   {
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;

      // get args
      NdMonotonicTerm y = token.popMonotonicTerm();
      NdMonotonicTerm x = token.popMonotonicTerm();

      // eval term
      NdMonotonicTerm term;

      try
      {
         switch (vx.getSrlLogicalOp())
         {
            case 1:
            {
               term = evaluator.and(y, x);
               break;
            }
            case 2:
            {
               term = evaluator.or(y, x);
               break;
            }
            default:
               term = null;
               NdBaseObject.advAssert(false);
         }
      }
      catch (NdFormulaException e)
      {
         // A formula error replaces the result with an undecidable term, as in the arithmetic
         // handler.
         handleFormulaError(token, sv.getAstToken(), e);
         term = NdMonotonicTerm.TERM_UNDECIDABLE;
      }

      // push monotony term
      token.pushMonotonicTerm(term);

      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Binary logical expression: " + token.peekMonotonicTerm());

      return t;
   }
   
   /**
    * Function calls are not evaluated. One term is popped per generic argument, so for f(a, b) two
    * terms are removed and one undecidable term stands for the result. The METHOD_TYPE annotation
    * must be present, which advAssertNonNull checks.
    */
   public NdToken flowFunc(NdPromSrlCall vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Function call");

      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;

      // Get in args:
      NdPromSrlGenericArg[] args = vx.getSrlGenericArgs();
      // A null argument array means the call has no argument terms, so nothing is popped.
      if (args != null)
         for (int i = 0; i < args.length; i++)
         {
            // We don't need the exact term, we don't evaluate functions anyway
            token.popMonotonicTerm();
         }

      // get return type
      NdModelFunctionalType determinedRetType = (NdModelFunctionalType) sv.getAnnotation("METHOD_TYPE");
      NdBaseObject.advAssertNonNull(determinedRetType);

      // push new term to stack
      token.pushMonotonicTerm(NdMonotonicTerm.TERM_UNDECIDABLE);
      
      return t;
   }
   
   /**
    * Argument vertices leave the stack alone. The enclosing call or method handler pops the
    * argument expressions' terms.
    */
   public NdToken flowFunc(NdPromSrlArg vx, NdStateVertex sv, NdToken t)
   {
      // We don't propagate the bindings now
      return t;
   }

   public NdToken flowFunc(NdPromSrlBinding vx, NdStateVertex sv, NdToken t)
   {
      // We don't propagate the bindings now
      return t;
   }

   /**
    * The cast's operand term is swapped for an undecidable one, so the stack depth is unchanged
    * and the cast's result never counts as known.
    */
   public NdToken flowFunc(NdPromSrlCast vx, NdStateVertex sv, NdToken t)
   {
      // We can't detect if the type cast is redundant or
      // impossible so we silently ignore it
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;
      
      token.popMonotonicTerm();
      token.pushMonotonicTerm(NdMonotonicTerm.TERM_UNDECIDABLE);
      
      return t;
   }

   /**
    * Same swap as for a cast: the class test's operand is replaced by an undecidable term.
    */
   public NdToken flowFunc(NdPromSrlClassTest vx, NdStateVertex sv, NdToken t)
   {
      // this test doesn't take the symbolic monotonicity into account
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;
      
      token.popMonotonicTerm();
      token.pushMonotonicTerm(NdMonotonicTerm.TERM_UNDECIDABLE);
      
      return t;
   }

   /**
    * Replaces the top term with an undecidable one, like the class test.
    */
   public NdToken flowFunc(NdPromSrlEveryIndexed vx, NdStateVertex sv, NdToken t)
   {
      //  this test doesn't take the symbolic monotonicity into account
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;
      
      token.popMonotonicTerm();
      token.pushMonotonicTerm(NdMonotonicTerm.TERM_UNDECIDABLE);
      
      return t;
   }

   /**
    * Reads the identifier's variable term from the lattice by qualified name and pushes it for the
    * enclosing expression to pop. The QUALIFIED_NAME annotation must be set on the vertex, which
    * advAssertNonNull checks.
    */
   public NdToken flowFunc(NdPromSrlIdentifier vx, NdStateVertex sv, NdToken t)
   {
      // get definition
      String qualName = (String) sv.getAnnotation("QUALIFIED_NAME");
      NdBaseObject.advAssertNonNull(qualName);

      // Push variable value onto the stack
      NdMonotonicPropagationToken retToken = pushVariableTerm(sv, t, qualName);
      
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Identifier: " + qualName + ": " + retToken.peekMonotonicTerm());      
      
      return retToken;
   }
   
   /**
    * Index vertices push nothing themselves. The indexed-expression handler accounts for the index
    * terms.
    */
   public NdToken flowFunc(NdPromSrlIndex vx, NdStateVertex sv, NdToken t)
   {
      // We don't interprete the index expression
      return t;
   }

   /**
    * Handles an indexed expression such as a[i][j]. The loop pops one term per index (two here),
    * the extra pop removes the base expression's term, and one undecidable term is pushed, so
    * three terms become one. getSrlIndexes must not return null, since its length is read without
    * a check.
    */
   public NdToken flowFunc(NdPromSrlIndexed vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Indexed expression");
      
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;

      // We don't track the indexed expressions we only pop up the
      // terms from the stack balancing the use
      NdPromSrlIndex[] indices = vx.getSrlIndexes();

      for (int i = 0; i < indices.length; i++)
      {
         token.popMonotonicTerm();
      }
      token.popMonotonicTerm();
      
      token.pushMonotonicTerm(NdMonotonicTerm.TERM_UNDECIDABLE);
      
      return t;
   }

   /**
    * The instantiation's result is unknown, so an undecidable term is pushed without popping
    * anything first.
    */
   public NdToken flowFunc(NdPromSrlInstantiation vx, NdStateVertex sv, NdToken t)
   {
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken)t;

      // push new term to stack
      token.pushMonotonicTerm(NdMonotonicTerm.TERM_UNDECIDABLE);
      
      return t;
   }

   /**
    * An instantiation assignment expression likewise adds one undecidable term and pops nothing.
    */
   public NdToken flowFunc(NdPromSrlInstantiationAssignment vx, NdStateVertex sv, NdToken t)
   {      
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken)t;

      // push new term to stack
      token.pushMonotonicTerm(NdMonotonicTerm.TERM_UNDECIDABLE);
      
      return t;
   }

   /**
    * Handles the implicit object. It works as for an identifier: the QUALIFIED_NAME annotation is
    * required and the lattice term stored under that name is pushed.
    */
   public NdToken flowFunc(NdPromSrlIt vx, NdStateVertex sv, NdToken t)
   {
      // get definition
      String qualName = (String) sv.getAnnotation("QUALIFIED_NAME");
      NdBaseObject.advAssertNonNull(qualName);

      // Push variable value onto the stack
      NdMonotonicPropagationToken retToken = pushVariableTerm(sv, t, qualName);
      
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "It: " + qualName + ": " + retToken.peekMonotonicTerm());
      
      return retToken;
   }

   /**
    * Handles a member property. The host object's term is popped first, then the lattice term
    * stored under the property's qualified name is pushed, so the stack depth is unchanged. Unlike
    * the identifier handler, no assertion checks that QUALIFIED_NAME is present.
    */
   public NdToken flowFunc(NdPromSrlMemberProperty vx, NdStateVertex sv, NdToken t)
   {
      // get definition
      String qualName = (String) sv.getAnnotation("QUALIFIED_NAME");

      // We have the value of the host on the stack. We pop it up
      NdMonotonicPropagationToken retToken = (NdMonotonicPropagationToken) t;
      retToken.popMonotonicTerm();
      
      // Push variable value onto the stack
      retToken = pushVariableTerm(sv, retToken, qualName);

      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Member Property: " + qualName + ": " + retToken.peekMonotonicTerm());
      
      return retToken;
   }

   /**
    * Handles a method call such as obj.m(a, b). The argument terms sit above the host's term, so
    * they are popped first (two here), then the host's term, and one undecidable term is pushed.
    * METHOD_TYPE must be annotated, which advAssertNonNull checks.
    */
   public NdToken flowFunc(NdPromSrlMethod vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Method call");

      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;

      // Get in args:
      NdPromSrlGenericArg[] args = vx.getSrlGenericArgs();
      if (args != null)
         for (int i = 0; i < args.length; i++)
         {
            // We don't need the exact term, we don't evaluate functions anyway
            token.popMonotonicTerm();
         }

      // Pop the host object term
      token.popMonotonicTerm();
   
      // get return type
      NdModelFunctionalType determinedRetType = (NdModelFunctionalType) sv.getAnnotation("METHOD_TYPE");
      NdBaseObject.advAssertNonNull(determinedRetType);

      token.pushMonotonicTerm(NdMonotonicTerm.TERM_UNDECIDABLE);
      
      return t;
   }

   /**
    * new references are not analysed and leave the stack as it is.
    */
   public NdToken flowFunc(NdPromSrlNew vx, NdStateVertex sv, NdToken t)
   {
      // we don't process these
      return t;
   }

   public NdToken flowFunc(NdPromSrlOld vx, NdStateVertex sv, NdToken t)
   {
      // we don't process these
      return t;
   }

   public NdToken flowFunc(NdPromSrlRaw vx, NdStateVertex sv, NdToken t)
   {
      // we don't process these
      return t;
   }

   /**
    * The quantified test's operand term is replaced by an undecidable one, so the stack depth is
    * unchanged.
    */
   public NdToken flowFunc(NdPromSrlQuantifiedTest vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Quantified Expression");
      
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;
      
      token.popMonotonicTerm();
      token.pushMonotonicTerm(NdMonotonicTerm.TERM_UNDECIDABLE);
      
      return (NdToken)token;
   }

   /**
    * Handles a quantity expression. One operand term is popped, and the result is the folded
    * CONSTANT_VALUE wrapped as a term, or TERM_UNDECIDABLE when nothing was folded.
    */
   public NdToken flowFunc(NdPromSrlQuantity vx, NdStateVertex sv, NdToken t)
   { 
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;
      
      token.popMonotonicTerm();
      
      NdConstantTerm constant = (NdConstantTerm)sv.getAnnotation("CONSTANT_VALUE");
      NdMonotonicTerm newTerm;
      
      if (constant != null)
         newTerm = new NdMonotonicTerm(constant);
      else
         newTerm = NdMonotonicTerm.TERM_UNDECIDABLE;
      
      token.pushMonotonicTerm(newTerm);
      return (NdToken)token;
   }

   /**
    * An available test pops nothing and adds one term: the folded constant if the vertex has one,
    * otherwise an undecidable term.
    */
   public NdToken flowFunc(NdPromSrlAvailable vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Available Expression");
      
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;

      NdConstantTerm constant = (NdConstantTerm)sv.getAnnotation("CONSTANT_VALUE");
      NdMonotonicTerm newTerm;
      
      if (constant != null)
         newTerm = new NdMonotonicTerm(constant);
      else
         newTerm = NdMonotonicTerm.TERM_UNDECIDABLE;
      
      token.pushMonotonicTerm(newTerm);
      
      return (NdToken)token;
   }

   /**
    * Handles a blank-string test. The operand's term goes through evaluator.isStringBlank, and a
    * negated test then goes through negate. The result or, on error, an undecidable term is
    * pushed, so exactly one term replaces the operand.
    */
   public NdToken flowFunc(NdPromSrlBlankStringTest vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Blank String Test Expression");
      
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;
      
      // get args
      NdMonotonicTerm term1 = token.popMonotonicTerm();
      
      // eval term
      NdMonotonicTerm term;
      try
      {
         term = evaluator.isStringBlank(term1);
         
         // process negation
         if (vx.getNegated()) 
            term = evaluator.negate(term);
         
         token.pushMonotonicTerm(term);
      }
      catch (NdFormulaException e)
      {
         handleFormulaError(token, sv.getAstToken(), e);
         token.pushMonotonicTerm(NdMonotonicTerm.TERM_UNDECIDABLE);
      }
      
      return (NdToken)token;
   }

   /**
    * Swaps the operand's term for an undecidable one; the stack depth does not change.
    */
   public NdToken flowFunc(NdPromSrlNegatableUnaryExpression vx, NdStateVertex sv, NdToken t)
   { 
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Empty Collection Test Expression");

      // the operand is replaced by an undecidable term
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;

      token.popMonotonicTerm();
      token.pushMonotonicTerm(NdMonotonicTerm.TERM_UNDECIDABLE);

      return t;
   }

   /**
    * Logical NOT pops one term and pushes evaluator.not of it. Negated comparisons and between
    * tests use evaluator.negate instead.
    */
   public NdToken flowFunc(NdPromSrlNot vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Logical NOT expression");
      
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;
      
      // get args
      NdMonotonicTerm term1 = token.popMonotonicTerm();
      
      // eval term
      NdMonotonicTerm term; 
      
      try
      {
         term = evaluator.not(term1);
      }
      catch (NdFormulaException e)
      {
         handleFormulaError(token, sv.getAstToken(), e);
         term = NdMonotonicTerm.TERM_UNDECIDABLE;
      }

      token.pushMonotonicTerm(term);
      return (NdToken) token;
   }

   /**
    * Only opcode 2, unary minus, changes the stack. For "-x" the term of x is popped and negate(x)
    * is pushed, or an undecidable term on error.
    */
   public NdToken flowFunc(NdPromSrlPlusMinusUnary vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Unary arithmetical expression");
      
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;
      
      // any other operator leaves the operand on the stack unchanged
      if (vx.getSrlPlusMinusUnaryOp() == 2)
      {
         // Unary minus: get args
         NdMonotonicTerm arg = token.popMonotonicTerm();
         
         // eval term and push to stack
         try
         {
            token.pushMonotonicTerm(evaluator.negate(arg));
         }
         catch (NdFormulaException e)
         {
            handleFormulaError(token, sv.getAstToken(), e);
            token.pushMonotonicTerm(NdMonotonicTerm.TERM_UNDECIDABLE);
         }
         
         if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Arithmetical minus expression: " + token.peekMonotonicTerm());
      }
      
      return t;
   }

   /**
    * An expression used as a statement leaves its value unused, so its term is popped to keep the
    * stack balanced.
    */
   public NdToken flowFunc(NdModelSrlStatementExpression vx, NdStateVertex sv, NdToken t)
   {
      NdMonotonicPropagationToken token = ((NdMonotonicPropagationToken)t);
      token.popMonotonicTerm();
      return token;
   }

   /**
    * Statement arrays carry no terms of their own.
    */
   public NdToken flowFunc(NdPromSrlStatement[] vx, NdStateVertex sv, NdToken t)
   {
      // we don't process them
      return t;
   }

   /**
    * Each case label's term is popped and discarded.
    */
   public NdToken flowFunc(NdPromSrlCase vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Select Case Node");
      
      // Pop up the argument from the stack
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;
      token.popMonotonicTerm();
      
      return (NdToken)token;
   }

   /**
    * The default branch has no expression, so nothing is popped.
    */
   public NdToken flowFunc(NdPromSrlOtherwise vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Select Default Node");
      
      // Nothing to do here
      return t;
   }

   /**
    * The select's selector term is popped and discarded.
    */
   public NdToken flowFunc(NdPromSrlSelect vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Select Node");
      
      // Pop up the argument from the stack
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;
      token.popMonotonicTerm();
      
      return (NdToken)token;
   }

   /**
    * Handles a while condition. Its term normally stays on the stack. Only when CONSTANT_VALUE is
    * the shared NdConstantLogical.falseValue instance (an identity comparison) is that term
    * swapped for TERM_REDUNDANT. The stack depth is the same in both cases.
    */
   public NdToken flowFunc(NdPromSrlWhile vx, NdStateVertex sv, NdToken t)
   {
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;

      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) NdVerifierLog.trace(COMPONENT_ID, "While Test Condition:" + token.peekMonotonicTerm());

      NdConstantLogical constValue = (NdConstantLogical)sv.getAnnotation("CONSTANT_VALUE");
      
      // A constantly false condition is marked as redundant
      if (constValue == NdConstantLogical.falseValue)
      {
         token.popMonotonicTerm();
         token.pushMonotonicTerm(NdMonotonicTerm.TERM_REDUNDANT);
      }
      
      return (NdToken)token;
   }

   /**
    * Handles an until condition. The condition's term is popped and one term is pushed. That term
    * is TERM_REDUNDANT when CONSTANT_VALUE is the trueValue instance; otherwise it is not(arg), or
    * an undecidable term when the evaluator throws.
    */
   public NdToken flowFunc(NdPromSrlUntil vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Until Test Condition");
   
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;
     
      NdMonotonicTerm arg = token.popMonotonicTerm();
      
      NdConstantLogical constValue = (NdConstantLogical)sv.getAnnotation("CONSTANT_VALUE");
      
      // A constantly true condition is marked as redundant
      if (constValue == NdConstantLogical.trueValue)
      {
         token.pushMonotonicTerm(NdMonotonicTerm.TERM_REDUNDANT);
      }
      else
      {
         // This is normal for until loop: the result is negated 
         try
         {
            token.pushMonotonicTerm(evaluator.not(arg));
         }
         catch (NdFormulaException e)
         {
            handleFormulaError(token, sv.getAstToken(), e);
            token.pushMonotonicTerm(NdMonotonicTerm.TERM_UNDECIDABLE);            
         }
      }

      return t;
   }

   /**
    * Do statements pass the token through unchanged.
    */
   public NdToken flowFunc(NdPromSrlDo vx, NdStateVertex sv, NdToken t)
   {
      // we don't process these
      return t;
   }

   /**
    * A procedural loop removes two terms left by its sub-expressions and pushes nothing.
    */
   public NdToken flowFunc(NdPromSrlLoop vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Procedural Loop");
      
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;
      
      // We pop args from the stack not needed for now
      token.popMonotonicTerm();
      token.popMonotonicTerm();
      
      return t;
   }
   
   /**
    * Shared by plain and instantiation assignments. The topmost term is discarded and the term
    * beneath it becomes the variable's new value. OP1_VAR must be annotated, since getName is
    * called on it with no null check. A null name leaves the lattice as it was, although both
    * terms have already been popped.
    */
   private NdToken handleAssignment(NdStateVertex sv, NdToken t)
   {
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;

      // remove the term of the assigning expression
      token.popMonotonicTerm();

      // get non-null lvalue term (variable)
      String varName = ((NdModelVariable) sv.getAnnotation("OP1_VAR")).getName();

      // get term result
      NdMonotonicTerm term = token.popMonotonicTerm();

      // assign to lvalue
      NdMonotonicPropagationToken resultToken;
      if (varName != null)
      {
         // The write goes to the token returned by cloneOnSegment, and that token is returned.
         resultToken = (NdMonotonicPropagationToken) token.cloneOnSegment(varName);

         NdConstantTerm constValue = (NdConstantTerm) sv.getAnnotation("CONSTANT_VALUE");
         // When the assignment was folded, for example x = 3 with 3 in CONSTANT_VALUE, the element
         // keeps both the term and the constant; otherwise only the term is kept.
         if (constValue != null)
            resultToken.assignVar(varName, NdMonotonicTermLatticeElement.makeFromTerm(term, constValue));
         else
            resultToken.assignVar(varName, NdMonotonicTermLatticeElement.makeFromTerm(term));

         if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
            NdVerifierLog.trace(COMPONENT_ID, "Assign statement: " + varName + "=" + term);
      }
      else
      {
         resultToken = token;

         if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) NdVerifierLog.trace(COMPONENT_ID, "Assign statement: vector lvalues"
                                                                                           + " are not supported");
      }

      return resultToken;      
   }

   /**
    * Plain assignment uses the shared two-pop handling.
    */
   public NdToken flowFunc(NdPromSrlAssignment vx, NdStateVertex sv, NdToken t)
   {
      return handleAssignment(sv, t);
   }

   /**
    * Instantiation assignment statements take the same path as plain assignments.
    */
   public NdToken flowFunc(NdModelSrlInstantiationAssignmentStatement statement,
                           NdStateVertex sv,
                           NdToken t)
   {
      return handleAssignment(sv, t);
   }

   /**
    * Handles a compound assignment such as +=. y is the top term. x is the term beneath it, or,
    * when there is no right-hand expression, a term for the integer constant one built locally, so
    * only one pop happens in that case. Opcodes 1 to 4 select add, sub, mul and div, each applied
    * as (y, x).
    */
   public NdToken flowFunc(NdPromSrlArithmeticAssignment vx, NdStateVertex sv, NdToken t)
   { 
      // Handle the expression
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;

      // get args
      NdMonotonicTerm y = token.popMonotonicTerm();
      
      // The usual situation: x is available on the stack
      NdMonotonicTerm x;
      if (vx.getArithmeticAssignmentSrlExpression() == null)
      {
         // We use the (1) constant term which is always pos_const
         x = new NdMonotonicTerm(NdConstantInteger.one, true);
      }
      else
      {
         x = token.popMonotonicTerm();
      }
      // eval term
      NdMonotonicTerm term;

      try
      {
         switch (vx.getSrlArithmeticAssignmentOp())
         {
            case 1:
            {
               term = evaluator.add(y, x);
               break;
            }
            case 2:
            {
               term = evaluator.sub(y, x);
               break;
            }
            case 3:
            {
               term = evaluator.mul(y, x);
               break;
            }
            case 4:
            {
               term = evaluator.div(y, x);
               break;
            }
            // An unexpected opcode reaches NdAssert.fail and falls back to an undecidable term.
            default:
            {
               NdAssert.fail("Unexpected operator in arithmetic expression");
               term = NdMonotonicTerm.TERM_UNDECIDABLE;
            }
         }
      }
      catch (NdFormulaException e)
      {
         handleFormulaError(token, sv.getAstToken(), e);
         term = NdMonotonicTerm.TERM_UNDECIDABLE;
      }

      // Handle the assignment
      NdToken retToken;
      // OP1_VAR must be annotated; getName is called on it without a null check.
      String varName = ((NdModelVariable)sv.getAnnotation("OP1_VAR")).getName();
      NdMonotonicPropagationToken resultToken = (NdMonotonicPropagationToken) token.cloneOnSegment(varName);

      // assign variable - clear const value
      if (varName != null)
         resultToken.assignVar(varName, NdMonotonicTermLatticeElement.makeFromTerm(term));

      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) NdVerifierLog.trace(COMPONENT_ID, "Assign statement: " + varName + "=" + term);

      retToken = resultToken;
 
      return retToken; 
   }
   
   /**
    * Blocks pass the token through.
    */
   public NdToken flowFunc(NdPromSrlBlock vx, NdStateVertex sv, NdToken t)
   {
      // we don't process these
      return t;
   }

   /**
    * Object creation pops and pushes nothing here.
    */
   public NdToken flowFunc(NdPromSrlCreate vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Create object statement");
      
      // Nothing to do here
      return t;
   }

   /**
    * The delete statement's argument term is popped and discarded.
    */
   public NdToken flowFunc(NdPromSrlDelete vx, NdStateVertex sv, NdToken t)
   {
      // Pop up the argument off the stack
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;
      token.popMonotonicTerm();
      
      return (NdToken)token;
   }

   /**
    * The foreach statement itself changes nothing; its collection term is handled by the
    * collection vertex.
    */
   public NdToken flowFunc(NdPromSrlForEach vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Foreach statement");
      
      // Nothing to do here
      return t;
   }

   /**
    * Only traces the lattice vector; the token is returned as it came in.
    */
   public NdToken flowFunc(NdPromSrlIf vx, NdStateVertex sv, NdToken t)
   {
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;

      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "If Statement: " + token.getLatticeVector());

      return t;
   }

   public NdToken flowFunc(NdPromSrlLocalNamedObject vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Local object definition");
      
      // nothing to do here
      return t;
   }

   /**
    * Composite initializers leave the token unchanged.
    */
   public NdToken flowFunc(NdPromSrlCompositeInitializer vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Composite Initializer");
      
      // neither symbolic analysis nor verification is done here
      return t;
   }
   
   /**
    * Handles a return statement. A pop happens only when the token reports an operand, so a return
    * without a value does not remove a term.
    */
   public NdToken flowFunc(NdPromSrlReturn vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Return statement");
      
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;

      // pop the returned value, if any
      if (token.hasOperand())
      {
         token.popMonotonicTerm();
      }
      
      return (NdToken)token;
   }

   /**
    * The thrown expression's term is popped and discarded.
    */
   public NdToken flowFunc(NdPromSrlThrow npst, NdStateVertex sv, NdToken t)
   { 
      // Pop up the argument off the stack
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;
      token.popMonotonicTerm();
      
      return (NdToken)token;
   }

   /**
    * Catch, finally and try vertices pass the token through.
    */
   public NdToken flowFunc(NdPromSrlCatch npsc, NdStateVertex sv, NdToken t)
   {
      // we don't process these
      return t;
   }

   public NdToken flowFunc(NdPromSrlFinally npsf, NdStateVertex sv, NdToken t)
   {
      // we don't process these
      return t;
   }

   public NdToken flowFunc(NdPromSrlTry npst, NdStateVertex sv, NdToken t)
   {
      // we don't need these
      return t;
   }

   // State propagation methods for Ruleflow nodes

   public NdToken flowFunc(NdPromFlowVariable vx, NdStateVertex sv, NdToken t)
   {
      // Handles a ruleflow variable declaration, following the ruleset-variable pattern. When a
      // flow value with an expression is present, that expression's term is popped, and the
      // lattice value comes from CONSTANT_VALUE through assignVariable.
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Flow Variable declaration: " + vx.getName());

      NdConstantTerm constValue = (NdConstantTerm) sv.getAnnotation("CONSTANT_VALUE");

      boolean flowValueSpecified;

      try
      {
         // An NdRomRuntimeException while reading the flow value counts as no value, so no term is
         // popped.
         flowValueSpecified = (vx.getFlowValue() != null) && (vx.getFlowValue().getSrlExpression() != null);
      }
      catch (NdRomRuntimeException e)
      {
         flowValueSpecified = false;
      }

      NdToken retToken;
      
      if (flowValueSpecified)
      {
         retToken =  assignVariable(vx.getName(), constValue, ((NdMonotonicPropagationToken)t).popMonotonicTerm(), t);
      }
      else
      {
         retToken = assignVariable(vx.getName(), constValue, null, t);
      }

      return retToken;
   }

   /**
    * Mirrors the while condition: the loop test's term stays on the stack unless CONSTANT_VALUE is
    * the falseValue instance, in which case it becomes TERM_REDUNDANT.
    */
   public NdToken flowFunc(NdPromFlowTest vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Ruleflow Loop Test Condition");
      
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;

      NdConstantLogical constValue = (NdConstantLogical)sv.getAnnotation("CONSTANT_VALUE");
      
      // A constantly false condition is marked as redundant
      if (constValue == NdConstantLogical.falseValue)
      {
         token.popMonotonicTerm();
         token.pushMonotonicTerm(NdMonotonicTerm.TERM_REDUNDANT);
      }
      
      return (NdToken)token;
   }

   /**
    * The flow condition's term is popped and used only for tracing.
    */
   public NdToken flowFunc(NdPromFlowCondition vx, NdStateVertex sv, NdToken t)
   {
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;

      NdMonotonicTerm term = token.popMonotonicTerm();

      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Ruleflow Test Condition: " + term);
      
      return t;
   }

   public NdToken flowFunc(NdPromFlowInput vx, NdStateVertex sv, NdToken t)
   {
      // The values are not pushed
      return t;
   }

   /**
    * Handles a flow task. One term is popped per flow input, so a task with three inputs removes
    * three terms. getFlowInputs must not return null, since its length is read directly.
    */
   public NdToken flowFunc(NdPromFlowTask vx, NdStateVertex sv, NdToken t)
   {
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;

      // We just pop up the input expressions
      int inCount = vx.getFlowInputs().length;

      for (int i = 0; i < inCount; i++)
      {
         token.popMonotonicTerm();
      }
      
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Flow Task Statement");
      
      return t;
   }

   /**
    * Handles a flow assignment. Unlike handleAssignment, only one term is popped, and it becomes
    * the value. OP1_VAR must be annotated. With a name, the value is stored on the token returned
    * by cloneOnSegment, without any folded constant. A null name returns the token with only the
    * pop applied.
    */
   public NdToken flowFunc(NdPromFlowAssignment vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Flow Assign statement");
   
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;
      
      // get term result
      NdMonotonicTerm term = token.popMonotonicTerm();
      
      // get non-null lvalue term
      String varName = ((NdModelVariable) sv.getAnnotation("OP1_VAR")).getName();

      // assign to lvalue
      NdMonotonicPropagationToken resultToken;
      if (varName != null)
      {
         resultToken = (NdMonotonicPropagationToken) token.cloneOnSegment(varName);
         resultToken.assignVar(varName, NdMonotonicTermLatticeElement.makeFromTerm(term));
      }
      else
      {
         resultToken = token;
      }
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Flow Assign statement: " + varName + "=" + term);

      return resultToken;
   }

   /**
    * Arrays of flow assignments carry no terms; each assignment is handled on its own vertex.
    */
   public NdToken flowFunc(NdPromFlowAssignment[] vx, NdStateVertex sv, NdToken t)
   {
      // we don't process these
      return t;
   }

   public NdToken flowFunc(NdPromFlowEvent vx, NdStateVertex sv, NdToken t)
   {
      // we don't process these
      return t;
   }

   public NdToken flowFunc(NdPromFlowEventset vx, NdStateVertex sv, NdToken t)
   {
      // we don't process these
      return t;
   }

   public NdToken flowFunc(NdPromFlowEvent[] vx, NdStateVertex sv, NdToken t)
   {
      // we don't process these
      return t;
   }

   public NdToken flowFunc(NdPromFlowFlow vx, NdStateVertex sv, NdToken t)
   {
      // we don't process these
      return t;
   }

   /**
    * A ruleflow loop pops two terms from its sub-expressions, like the procedural loop.
    */
   public NdToken flowFunc(NdPromFlowLoop vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Ruleflow Loop");
      
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;

      // We pop args from the stack not needed for now
      token.popMonotonicTerm();
      token.popMonotonicTerm();
      
      return t;
   }

   /**
    * Subprocesses and decision branches pass the token through.
    */
   public NdToken flowFunc(NdPromFlowSubprocess vx, NdStateVertex sv, NdToken t)
   {
      // we don't process these
      return t;
   }

   public NdToken flowFunc(NdPromFlowDecisionBranch vx, NdStateVertex sv, NdToken t)
   {
      // we don't process these
      return t;
   }   

   /**
    * The branch test's term is popped and discarded.
    */
   public NdToken flowFunc(NdPromFlowBranchTestCondition vx, NdStateVertex sv, NdToken t)
   {
      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID))
         NdVerifierLog.trace(COMPONENT_ID, "Ruleflow Branch Test Condition");
      
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;
     
      token.popMonotonicTerm();
      
      return (NdToken)token;
   }

   public NdToken flowFunc(NdPromFlowDecision vx, NdStateVertex sv, NdToken t)
   {
      // we don't process these
      return t;
   }

   /**
    * Handles a ruleflow. Unlike enterSubFlow, sv is cast to NdContainerState and its sub-flow is
    * dereferenced without checks, so a ruleflow vertex must be a container with a sub-flow. The
    * variables of the sub-flow's end naming scope are removed from the token returned by
    * cloneLattice, which is then returned.
    */
   public NdToken flowFunc(NdPromFlowRuleflow vx, NdStateVertex sv, NdToken t)
   {
      NdMonotonicPropagationToken token = (NdMonotonicPropagationToken) t;

      if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) NdVerifierLog.trace(COMPONENT_ID, "Rule Flow " + vx.getName() + ": "
                                                                                        + token.getLatticeVector());

      NdMonotonicPropagationToken retToken = token.cloneLattice();
      retToken.killScopeVariables(((NdContainerState)sv).getSubFlow().getEnd().getNamingScope());
      
      return retToken;
   }

   /**
    * The rules project vertex leaves the token unchanged.
    */
   public NdToken flowFunc(NdPromRulesProject vx, NdStateVertex sv, NdToken t)
   {
      // we don't process these
      return t;
   }
}
