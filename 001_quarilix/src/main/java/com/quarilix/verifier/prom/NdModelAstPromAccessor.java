/*
 * Expands each kind of rule-model node into its ordered child tokens for the verifier's AST walk.
 * Each getElements overload takes one source object and returns an array of tokens, which the
 * shared static token factory builds from its sub-parts; leaf nodes such as constants and
 * identifiers return one shared empty array. Along the way some overloads record things in the
 * verification context (foreach patterns, local patterns, rules, verifiable units), so the context
 * fills up in the order nodes are expanded. A missing required part, or a repository or context
 * failure, becomes an anomaly message through reportVerificationError. In most overloads it then
 * also becomes an NdModelAstException through throwVerificationError; a few overloads only report
 * the failure and carry on. The project overload turns the extracted entities into top-level
 * verifiable units, sorted by name, with the members of group entities expanded in place.
 */
package com.quarilix.verifier.prom;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.deploy.NdPromDefaultEntityExtractor;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromNamed;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.flow.NdPromFlowAssignment;
import com.quarilix.template.repository.objects.flow.NdPromFlowCondition;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecision;
import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranch;
import com.quarilix.template.repository.objects.flow.NdPromFlowEvent;
import com.quarilix.template.repository.objects.flow.NdPromFlowEventset;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlow;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItem;
import com.quarilix.template.repository.objects.flow.NdPromFlowInitialize;
import com.quarilix.template.repository.objects.flow.NdPromFlowInput;
import com.quarilix.template.repository.objects.flow.NdPromFlowLoop;
import com.quarilix.template.repository.objects.flow.NdPromFlowModify;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.flow.NdPromFlowSubprocess;
import com.quarilix.template.repository.objects.flow.NdPromFlowTask;
import com.quarilix.template.repository.objects.flow.NdPromFlowTest;
import com.quarilix.template.repository.objects.flow.NdPromFlowValue;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariable;
import com.quarilix.template.repository.objects.group.NdPromGroup;
import com.quarilix.template.repository.objects.group.NdPromGroupItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlArg;
import com.quarilix.template.repository.objects.rules.NdPromSrlArithmetic;
import com.quarilix.template.repository.objects.rules.NdPromSrlArithmeticAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlAvailable;
import com.quarilix.template.repository.objects.rules.NdPromSrlBetween;
import com.quarilix.template.repository.objects.rules.NdPromSrlBinaryExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlBinding;
import com.quarilix.template.repository.objects.rules.NdPromSrlBlankStringTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlBlock;
import com.quarilix.template.repository.objects.rules.NdPromSrlBody;
import com.quarilix.template.repository.objects.rules.NdPromSrlCall;
import com.quarilix.template.repository.objects.rules.NdPromSrlCase;
import com.quarilix.template.repository.objects.rules.NdPromSrlCaseAction;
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
import com.quarilix.template.repository.objects.rules.NdPromSrlElse;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlEveryIndexed;
import com.quarilix.template.repository.objects.rules.NdPromSrlExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlFinally;
import com.quarilix.template.repository.objects.rules.NdPromSrlForEach;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericArg;
import com.quarilix.template.repository.objects.rules.NdPromSrlIdentifier;
import com.quarilix.template.repository.objects.rules.NdPromSrlIf;
import com.quarilix.template.repository.objects.rules.NdPromSrlIndex;
import com.quarilix.template.repository.objects.rules.NdPromSrlIndexed;
import com.quarilix.template.repository.objects.rules.NdPromSrlInitialValue;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiation;
import com.quarilix.template.repository.objects.rules.NdPromSrlIt;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlLogical;
import com.quarilix.template.repository.objects.rules.NdPromSrlLoop;
import com.quarilix.template.repository.objects.rules.NdPromSrlLoopTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlLowerLimit;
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
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleActionElse;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleActionThen;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleBody;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleCondition;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.objects.rules.NdPromSrlSelect;
import com.quarilix.template.repository.objects.rules.NdPromSrlStatement;
import com.quarilix.template.repository.objects.rules.NdPromSrlTemporalConstraints;
import com.quarilix.template.repository.objects.rules.NdPromSrlTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlThrow;
import com.quarilix.template.repository.objects.rules.NdPromSrlTry;
import com.quarilix.template.repository.objects.rules.NdPromSrlUnaryExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlUntil;
import com.quarilix.template.repository.objects.rules.NdPromSrlUpperLimit;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlWhile;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiationAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlNegatableUnaryExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.template.repository.objects.rules.SrlNodeFactory;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdMessageFormat;
import com.quarilix.verifier.NdAnomalyType;
import com.quarilix.verifier.NdModelErrorMessage;
import com.quarilix.verifier.NdVerificationContextException;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.NdVerificationMessageArg;
import com.quarilix.verifier.NdVerificationMessageImpl;
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.promx.NdModelDecisionDAG;
import com.quarilix.verifier.promx.NdModelDecisionDAGNode;
import com.quarilix.verifier.promx.NdModelDecisionTable;
import com.quarilix.verifier.promx.NdModelDecisionTree;
import com.quarilix.verifier.promx.NdModelDecisionTreeNode;
import com.quarilix.verifier.promx.NdModelScoreModel;
import com.quarilix.verifier.promx.NdModelSrlInstantiationAssignmentStatement;
import com.quarilix.verifier.promx.NdModelSrlStatementExpression;
import com.quarilix.verifier.promx.NdPromFlowBranchTestCondition;
import com.quarilix.verifier.promx.NdPromSrlCompositeInitializer;
import com.quarilix.verifier.promx.NdPromSrlCompositeInitializerImpl;
import com.quarilix.verifier.type.NdModelClassType;
import com.quarilix.verifier.type.NdModelExtClassType;
import com.quarilix.verifier.type.NdModelType;
import com.quarilix.verifier.util.NdVerifierLog;

import java.util.ArrayList;
import java.util.Collections;

public class NdModelAstPromAccessor extends NdModelAstPromAccessorAdapter {
   /**
    * Label for this accessor; reportVerificationError passes the same text as a literal when it
    * builds the anomaly message.
    */
   private static final String ACCESSOR_NAME = "PROM Accessor";
   /**
    * One factory shared by all instances and all overloads, so every child token in this class
    * comes from the same place, whichever accessor instance asks.
    */
   private static final NdModelAstAbstractPromTokenFactory tokenFactory = new NdModelAstAbstractPromTokenFactory();
   /**
    * Built once in the constructor from the project's schema manager; only the project overload
    * uses it, to list the entities that become verifiable units.
    */
   private final NdPromDefaultEntityExtractor entityExtractor;
   /**
    * Shared zero-length result returned by leaf overloads and used as the starting value of most
    * others, so a node with no children costs no allocation.
    */
   private static final NdPromAstNode[] EMPTY_NODES = new NdPromAstNode[0];

   /**
    * The project must be non-null; the constructor reaches through its ROM connection context to
    * the schema manager, wraps that in schema support and builds the entity extractor from it.
    */
   public NdModelAstPromAccessor(NdPromRulesProject project) {
      NdBaseObject.advAssertNonNull(project);
      NdRomSchemaManager manager = project.getRomConnectionContext().getSchemaManager();
      NdRomSchemaSupport schemaSupport = new NdRomSchemaSupport(manager);
      this.entityExtractor = new NdPromDefaultEntityExtractor(schemaSupport);
      // The extractor's search depth is fixed at 0 here, before any extract call made by the
      // project overload.
      this.entityExtractor.setSearchDepth(0);
   }

   /**
    * Turns a verification exception into an anomaly on the callback, with the message template and
    * parameters taken unchanged from the exception.
    */
   private void reportVerificationError(NdVerificationException e, NdVerifierCallback cbk) {
      NdAnomalyType errorType = NdModelErrorMessage.ANOMALY;
      NdVerificationMessageArg[] args = e.getMessageParameters();
      // The trace text is built only when tracing is on for NAME: each message argument becomes
      // its display name, and the names are substituted into the exception's template. For
      // example, a template with two placeholders and two arguments yields the template text with
      // both display names filled in.
      if(NdVerifierLog.isTraceEnabled(NAME)) {
         String[] res = new String[args.length];

         for(int msg = 0; msg < res.length; ++msg) {
            res[msg] = args[msg].getDisplayName();
         }

         String message = NdMessageFormat.format(e.getMessageTemplate(), res);
         NdVerifierLog.trace(NAME, message);
      }

      // The anomaly is fired only when the ANOMALY type is enabled; when it is disabled, the
      // message still reaches the trace log if tracing is on, but the callback hears nothing.
      if(errorType.isEnabled()) {
         cbk.fireAnomaly(new NdVerificationMessageImpl("PROM Accessor", errorType, e.getMessageTemplate(), e.getMessageParameters()));
      }

   }

   /**
    * Reports the error first, then always throws NdModelAstException for the given node, so a
    * caller's check followed by this call acts as a hard guard: code after a failed check is never
    * reached.
    */
   private void throwVerificationError(NdPromAstNode node, NdVerificationException e, NdVerifierCallback cbk) throws NdModelAstException {
      this.reportVerificationError(e, cbk);
      throw new NdModelAstException(node);
   }

   // Builds a built-in "unknown" constant to stand in for a missing expression.
   private NdPromSrlExpression createUnknownConstant(NdPromEntityNode node) {
      // Builds a "const-built-in" named content whose value attribute is "unknown", and lets
      // SrlNodeFactory turn it into an expression attached to the given entity node; the
      // flow-input overload uses it so that an input with no expression still yields one token.
      NdNamedContent uc = new NdNamedContent("const-built-in");
      uc.addAttribute("value", "unknown");
      return SrlNodeFactory.createExpression(uc, node);
   }

   /**
    * Built-in constants have no sub-expressions, so the walk stops here; the date, integer, money,
    * real, string, time and timestamp constant overloads below return the same shared empty array.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlConstBuiltIn cb, NdVerifierCallback cbk) throws NdModelAstException {
      return EMPTY_NODES;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlConstDate cd, NdVerifierCallback cbk) throws NdModelAstException {
      return EMPTY_NODES;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlConstInteger ci, NdVerifierCallback cbk) throws NdModelAstException {
      return EMPTY_NODES;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlConstMoney cm, NdVerifierCallback cbk) throws NdModelAstException {
      return EMPTY_NODES;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlConstReal cr, NdVerifierCallback cbk) throws NdModelAstException {
      return EMPTY_NODES;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlConstString cs, NdVerifierCallback cbk) throws NdModelAstException {
      return EMPTY_NODES;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlConstTime ct, NdVerifierCallback cbk) throws NdModelAstException {
      return EMPTY_NODES;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlConstTimeStamp cts, NdVerifierCallback cbk) throws NdModelAstException {
      return EMPTY_NODES;
   }

   /**
    * Parameters contribute no child tokens of their own; a function or ruleset lists them as its
    * own children instead.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlParameter param, NdVerifierCallback cbk) throws NdModelAstException {
      return EMPTY_NODES;
   }

   /**
    * Yields one token for the variable's initial-value expression, or no tokens when the initial
    * value or its expression is absent, since an uninitialised variable is legal here.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlVariable var, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlInitialValue e = var.getSrlInitialValue();
         if(e != null) {
            NdPromSrlExpression expression = e.getSrlExpression();
            if(null != expression) {
               NdPromAstNode token = tokenFactory.getToken(expression);
               tokens = new NdPromAstNode[]{token};
            }
         }
      } catch (NdRomRuntimeException ex) {
         // A repository failure is only reported, not thrown, so the walk goes on past this
         // variable with no children for it.
         this.reportVerificationError(NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
         tokens = EMPTY_NODES;
      }

      return tokens;
   }

   /**
    * The collection must carry an expression; without one an expression-expected error is reported
    * and thrown, otherwise the single child is that expression's token.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlCollection coll, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlExpression e = coll.getSrlExpression();
         if(null != e) {
            NdPromAstNode token = tokenFactory.getToken(e);
            tokens = new NdPromAstNode[]{token};
         } else {
            // throwVerificationError always throws, so the tokens value returned below is only
            // ever the one-element array built in the other branch.
            this.throwVerificationError(source, NdModelSemanticErrorHelper.expressionExpectedError(source), cbk);
         }
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Same contract as the collection overload: a constraint must wrap exactly one expression,
    * which becomes its only child token.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlConstraint constraint, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlExpression e = constraint.getSrlExpression();
         if(null != e) {
            NdPromAstNode token = tokenFactory.getToken(e);
            tokens = new NdPromAstNode[]{token};
         } else {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.expressionExpectedError(source), cbk);
         }
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
         tokens = null;
      }

      return tokens;
   }

   /**
    * A test node must have an expression; its token is the only child. A missing expression is
    * reported and thrown as expression-expected.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlTest test, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlExpression e = test.getSrlExpression();
         if(null != e) {
            NdPromAstNode token = tokenFactory.getToken(e);
            tokens = new NdPromAstNode[]{token};
         } else {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.expressionExpectedError(source), cbk);
         }
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Looks the class up in the context by its model name. Its initializer statements, if there are
    * any, are wrapped as one composite initializer token; a class with no initializer statements
    * has no children.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromClass domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         // A null class type means the name is not known to the context, which is reported and
         // thrown as type-not-accessible under that name.
         NdModelClassType clazz = ctx.getClassType(domObj.getName());
         if(clazz != null) {
            NdPromSrlStatement[] tokenWrapper = ctx.getInitializerStatements(clazz);
            if(tokenWrapper.length > 0) {
               // The composite is built with a null second argument here, unlike the named-object,
               // instantiation and create overloads, which use the one-argument constructor.
               NdPromSrlCompositeInitializerImpl token = new NdPromSrlCompositeInitializerImpl(tokenWrapper, null);
               NdPromAstNode token1 = tokenFactory.getToken(token);
               tokens = new NdPromAstNode[]{token1};
            }
         } else {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.typeNotAccessibleError(source, domObj.getName()), cbk);
         }
      } catch (NdVerificationContextException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Enumerations and reason-code lists are not expanded further and return the shared empty
    * array.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromEnumeration domObj, NdVerifierCallback cbk) throws NdModelAstException {
      return EMPTY_NODES;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlReasonCodeList domObj, NdVerifierCallback cbk) throws NdModelAstException {
      return EMPTY_NODES;
   }

   /**
    * Writes one token per statement into tokens, starting at index, and returns the same array.
    * The caller must size the array to at least index plus stmts.length. Statement tokens with id
    * 70 are also registered in the context under funcName. For example, index 2 with 3 statements
    * fills slots 2, 3 and 4.
    */
   private NdPromAstNode[] addStatementTokens(NdVerificationAdvisorContextImpl ctx, NdPromAstNode[] tokens, int index, NdPromSrlStatement[] stmts, String funcName, NdVerifierCallback cbk) throws NdModelAstException {
      // Two counters run side by side: i reads the statements and is bumped at the end of the
      // body, while index is the write slot and is bumped by the loop header. Both grow by one per
      // pass, so the write slot stays index-offset from the read position.
      for(int i = 0; i < stmts.length; ++index) {
         NdPromAstNode stmtToken = tokenFactory.getToken(stmts[i]);
         // Token id 70 marks a statement whose pattern is registered as a foreach pattern.
         if(stmtToken.getId() == 70) {
            try {
               // A registration failure is reported and thrown against the statement token itself
               // rather than the enclosing node; slots already written stay filled.
               ctx.addForeachPattern(funcName, stmtToken);
            } catch (NdVerificationContextException ex) {
               this.throwVerificationError(stmtToken, NdModelSemanticErrorHelper.astNodeTraversingError(stmtToken, ex), cbk);
            }
         }

         tokens[index] = stmtToken;
         ++i;
      }

      return tokens;
   }

   /**
    * Children are the parameter tokens followed by the body's statement tokens, in source order.
    * For example, 2 parameters and 3 statements give 5 tokens: the parameters at 0–1 and the
    * statements at 2–4. Foreach statements are registered under the function's name.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlFunction func, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlParameter[] e = func.getSrlParameters();
         NdPromSrlStatement[] stmts = func.getSrlBody().getSrlStatements();
         // The body is dereferenced directly, so a function without a body fails here rather than
         // through an explicit check.
         tokens = new NdPromAstNode[e.length + stmts.length];
         int pos = 0;

         for(int i = 0; i < e.length; tokens[pos++] = tokenFactory.getToken(e[i++])) {
            ;
         }

         // The returned array is ignored because addStatementTokens fills tokens in place from
         // slot e.length onward.
         this.addStatementTokens(ctx, tokens, e.length, stmts, func.getName(), cbk);
      } catch (NdRomRuntimeException ex) {
         // Repository failures are only reported here, and whatever tokens holds at that moment is
         // returned: the shared empty array if the failure came before allocation, otherwise the
         // array as far as it was filled.
         this.reportVerificationError(NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Returns true whatever element failed, so errors in one parameter or statement of a function
    * never stop its siblings from being processed.
    */
   public boolean continueOnElementError(NdPromAstNode source, NdPromSrlFunction func, NdPromAstNode[] tokens, int badIndex, NdVerifierCallback cbk) {
      return true;
   }

   /**
    * Builds the ruleset's children in two groups and then joins them. The first group is the
    * parameters plus items whose token id is 9 or 19; the second is the items with ids 18, 20 and
    * 23. Items with id 20 are registered as local patterns and items with id 23 as rules, both
    * under panelName. Any other id trips an assertion.
    */
   private NdPromAstNode[] collectRulesetTokens(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, String panelName, NdPromSrlRuleset ruleset, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         // e becomes the total child count: parameters plus items, where a null array counts as
         // zero. For example, 2 parameters and 4 items give e = 6.
         int e = 0;
         NdPromSrlParameter[] refTokens = ruleset.getSrlParameters();
         if(refTokens != null) {
            e = refTokens.length;
         }

         NdPromSrlRulesetItem[] itemTokens = ruleset.getSrlRulesetItems();
         if(itemTokens != null) {
            e += itemTokens.length;
         }

         tokens = new NdPromAstNode[e];
         // Both staging arrays are sized to the full total, because either group could in
         // principle take every child; n1 and n2 record how much of each is actually used.
         NdPromAstNode[] refTokens1 = new NdPromAstNode[e];
         NdPromAstNode[] itemTokens1 = new NdPromAstNode[e];
         int n1 = 0;
         int n2 = 0;
         int n3;
         if(refTokens != null) {
            // Parameters always go to the front of the first group, in declaration order, before
            // any item is looked at.
            for(n3 = 0; n3 < refTokens.length; refTokens1[n1++] = tokenFactory.getToken(refTokens[n3++])) {
               ;
            }
         }

         // Parameters and items with ids 9 and 19 come first, the other items follow.
         if(itemTokens != null) {
            for(n3 = 0; n3 < itemTokens.length; ++n3) {
               NdPromAstNode n4 = tokenFactory.getToken(itemTokens[n3]);
               switch(n4.getId()) {
               case 9:
               case 19:
                  refTokens1[n1++] = n4;
                  break;
               case 18:
                  itemTokens1[n2++] = n4;
                  break;
               case 20:
                  // Registration happens while tokens are still being collected, so the context
                  // learns about local patterns in the order the items appear in the ruleset.
                  ctx.addLocalPattern(panelName, n4);
                  itemTokens1[n2++] = n4;
                  break;
               case 23:
                  NdPromSrlRule i = (NdPromSrlRule)n4.getSourceAstNode();
                  // The rule registered is the token's own source AST node, cast back to a rule;
                  // the token is also kept as a child.
                  ctx.addRule(panelName, i);
                  itemTokens1[n2++] = n4;
                  break;
               default:
                  // Only ids 9, 18, 19, 20 and 23 are expected here; anything else fails the
                  // assertion.
                  NdBaseObject.advAssert(false);
               }
            }
         }

         // The join puts the first group at the front and the second group right after it. For
         // example, 1 parameter, 1 item with id 19 and 2 items with id 23 give [param, id-19 item,
         // rule, rule], with n1 = 2 and n2 = 2.
         System.arraycopy(refTokens1, 0, tokens, 0, n1);
         System.arraycopy(itemTokens1, 0, tokens, n1, n2);
      } catch (NdVerificationContextException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * The ruleset expanded is the one behind the source token, read via getSourceAstNode; domObj
    * supplies only the name under which patterns and rules are registered.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlRuleset domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromSrlRuleset node = (NdPromSrlRuleset)source.getSourceAstNode();
      return this.collectRulesetTokens(ctx, source, domObj.getName(), node, cbk);
   }

   /**
    * A decision DAG is expanded through its implementing ruleset, with the DAG's own name as the
    * registration name; the tree, table and score-model overloads below follow the same pattern.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdModelDecisionDAG decTable, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromSrlRuleset impl = decTable.getImplementation();
      return this.collectRulesetTokens(ctx, source, decTable.getName(), impl, cbk);
   }

   /**
    * DAG nodes and decision-tree nodes return null rather than the shared empty array.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdModelDecisionDAGNode node, NdVerifierCallback cbk) throws NdModelAstException {
      return null;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdModelDecisionTree decTable, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromSrlRuleset impl = decTable.getImplementation();
      return this.collectRulesetTokens(ctx, source, decTable.getName(), impl, cbk);
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdModelDecisionTreeNode node, NdVerifierCallback cbk) throws NdModelAstException {
      return null;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdModelDecisionTable decTable, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromSrlRuleset impl = decTable.getImplementation();
      return this.collectRulesetTokens(ctx, source, decTable.getName(), impl, cbk);
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdModelScoreModel scM, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromSrlRuleset impl = scM.getImplementation();
      return this.collectRulesetTokens(ctx, source, scM.getName(), impl, cbk);
   }

   /**
    * Returns true for any bad index, so the walk over a ruleset carries on past a failing
    * parameter or item.
    */
   public boolean continueOnElementError(NdPromAstNode source, NdPromSrlRuleset domObj, NdPromAstNode[] elements, int badIndex, NdVerifierCallback cbk) {
      return true;
   }

   /**
    * Marks the source as the callback's current container before any check, so the errors below
    * are reported inside it. The rule must have a body, a statements array, a non-blank class name
    * and a class name the context knows as a type. The single child is one token for the whole
    * statements array.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlEventRule domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         cbk.setContainer(source, source.getDisplayName());
         NdPromSrlBody e = domObj.getSrlBody();
         // Each null check is followed by a throwing call, so the dereferences further down only
         // run on values that passed.
         if(e == null) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.statementExpectedError(source), cbk);
         }

         NdPromSrlStatement[] elements = e.getSrlStatements();
         if(elements == null) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.statementExpectedError(source), cbk);
         }

         String i = domObj.getClassName();
         // A name made only of whitespace counts as missing: after trimming it has length 0.
         if(i == null || i.trim().length() == 0) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.typeNameExpectedError(source), cbk);
         }

         // A null result means the class name is not a type the context knows, reported as
         // type-not-defined with the name.
         NdModelType clazz = ctx.getType(i);
         if(clazz == null) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.typeNotDefinedError(source, i), cbk);
         }

         tokens = new NdPromAstNode[]{tokenFactory.getToken(elements)};
      } catch (NdVerificationContextException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Binds the named object's generic type in the context. Only external-class types can have
    * initializer statements, which are wrapped as one composite initializer token; any other type,
    * or an empty initializer list, gives no children.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlNamedObject var, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdModelType e = ctx.bindTypeTag(var.getSrlGenericType());
         if(e.isExternalClass()) {
            NdPromSrlStatement[] tokenWrapper = ctx.getInitializerStatements((NdModelExtClassType)e, var);
            if(tokenWrapper.length > 0) {
               NdPromSrlCompositeInitializerImpl token = new NdPromSrlCompositeInitializerImpl(tokenWrapper);
               NdPromAstNode token1 = tokenFactory.getToken(token);
               tokens = new NdPromAstNode[]{token1};
            }
         }
      } catch (NdVerificationContextException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * The bound type must support pattern matching, or a pattern-matching-type error naming the
    * type and pattern is thrown. The children are the constraint token and then the collection
    * token, each only when present, so a bare pattern has none.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlPattern pattern, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlCollection e = pattern.getSrlCollection();
         NdPromSrlConstraint constraint = pattern.getSrlConstraint();
         NdModelType type = ctx.bindTypeTag(pattern.getSrlGenericType());
         if(!type.isPatternMatching()) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.patternMatchingTypeNotDefinedError(source, type.getTypeName(), pattern.getName()), cbk);
         }

         pattern.getName();
         // Counts the optional parts to size the array exactly: with both present pos is 2, giving
         // [constraint, collection]; with only a collection it is 1, giving [collection].
         byte pos = 0;
         if(e != null) {
            ++pos;
         }

         if(constraint != null) {
            ++pos;
         }

         tokens = new NdPromAstNode[pos];
         int i = 0;
         if(constraint != null) {
            tokens[i++] = tokenFactory.getToken(constraint);
         }

         if(e != null) {
            tokens[i] = tokenFactory.getToken(e);
         }
      } catch (NdVerificationContextException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Temporal constraints are not expanded and contribute no children.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlTemporalConstraints temporal, NdVerifierCallback cbk) throws NdModelAstException {
      return EMPTY_NODES;
   }

   /**
    * A rule condition must carry an expression, whose token is the only child; without one an
    * expression-expected error is reported and thrown.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlRuleCondition condition, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlExpression e = condition.getSrlExpression();
         if(null != e) {
            NdPromAstNode token = tokenFactory.getToken(e);
            tokens = new NdPromAstNode[]{token};
         } else {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.expressionExpectedError(source), cbk);
         }
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * The children are, in order: the temporal constraints (optional), the rule condition, the
    * then-statement array and the else-statement array (optional). For example, with temporal
    * constraints and an else part there are 4 tokens; with neither there are 2.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlRule srlRule, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlTemporalConstraints e = srlRule.getSrlTemporalConstraints();
         NdPromSrlRuleBody elseStatements = srlRule.getSrlRuleBody();
         // Despite their names, elseStatements holds the rule body, thenStatements holds the
         // condition and stmtArr holds the then-action; the order of tokens is set below.
         NdPromSrlRuleCondition thenStatements = elseStatements.getSrlRuleCondition();
         NdPromSrlRuleActionThen stmtArr = elseStatements.getSrlRuleActionThen();
         if(stmtArr == null) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.statementExpectedError(source), cbk);
         }

         NdPromSrlStatement[] elseStmtArr = stmtArr.getSrlStatements();
         if(elseStmtArr == null) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.statementExpectedError(source), cbk);
         }

         NdPromSrlRuleActionElse elseStatementList = elseStatements.getSrlRuleActionElse();
         NdPromSrlStatement[] elseStmts = null;
         if(elseStatementList != null) {
            elseStmts = elseStatementList.getSrlStatements();
         }

         // The base count of 2 stands for the condition and the then-statements, which are always
         // emitted.
         int tokenCount = 2;
         if(e != null) {
            ++tokenCount;
         }

         if(elseStmts != null) {
            ++tokenCount;
         }

         tokens = new NdPromAstNode[tokenCount];
         int i = 0;
         if(e != null) {
            tokens[i++] = tokenFactory.getToken(e);
         }

         // The condition token is built without a null check on the condition itself; only the
         // then-action and its statements are checked above.
         tokens[i++] = tokenFactory.getToken(thenStatements);
         tokens[i++] = tokenFactory.getToken(elseStmtArr);
         if(elseStmts != null) {
            tokens[i] = tokenFactory.getToken(elseStmts);
         }
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Same contract as the variable overload: one token for the initial-value expression if there
    * is one, otherwise none. Repository failures are only reported, never thrown.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlVariableDeclaration domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlInitialValue e = domObj.getSrlInitialValue();
         if(e != null) {
            NdPromSrlExpression expr = e.getSrlExpression();
            if(expr != null) {
               NdPromAstNode token = tokenFactory.getToken(expr);
               tokens = new NdPromAstNode[]{token};
            }
         }
      } catch (NdRomRuntimeException ex) {
         this.reportVerificationError(NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
         tokens = EMPTY_NODES;
      }

      return tokens;
   }

   /**
    * Returns exactly three tokens, in the fixed order main expression, lower limit, upper limit.
    * Both limit wrappers and all three expressions must exist, or an expression-expected error is
    * thrown.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlBetween srlBetween, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlLowerLimit lowerLimit = srlBetween.getSrlLowerLimit();
         NdPromSrlUpperLimit upperLimit = srlBetween.getSrlUpperLimit();
         // The limits are checked before their expressions are read, so a missing limit is
         // reported as an error instead of failing on a null.
         if(lowerLimit == null || upperLimit == null) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.expressionExpectedError(source), cbk);
         }

         NdPromSrlExpression mainExpr = srlBetween.getSrlExpression();
         NdPromSrlExpression lowerExpr = lowerLimit.getSrlExpression();
         NdPromSrlExpression upperExpr = upperLimit.getSrlExpression();
         if(mainExpr == null || lowerExpr == null || upperExpr == null) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.expressionExpectedError(source), cbk);
         }

         tokens = new NdPromAstNode[]{tokenFactory.getToken(mainExpr), tokenFactory.getToken(lowerExpr), tokenFactory.getToken(upperExpr)};
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Shared by the arithmetic, comparison and logical overloads. It casts the source token's AST
    * node to a binary expression and returns [left operand, right operand], without checking
    * either operand for null.
    */
   private NdPromAstNode[] binaryOperandTokens(NdPromAstNode source, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;
      // The node comes from the source token rather than from the typed parameter of the caller,
      // so the cast depends on every caller's source wrapping a binary expression.
      NdPromSrlBinaryExpression bin = (NdPromSrlBinaryExpression)source.getSourceAstNode();

      try {
         NdPromSrlExpression e = bin.getSrlExpression1();
         NdPromSrlExpression rhs = bin.getSrlExpression2();
         tokens = new NdPromAstNode[]{tokenFactory.getToken(e), tokenFactory.getToken(rhs)};
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlArithmetic domObj, NdVerifierCallback cbk) throws NdModelAstException {
      return this.binaryOperandTokens(source, cbk);
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlComparison domObj, NdVerifierCallback cbk) throws NdModelAstException {
      return this.binaryOperandTokens(source, cbk);
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlLogical domObj, NdVerifierCallback cbk) throws NdModelAstException {
      return this.binaryOperandTokens(source, cbk);
   }

   /**
    * One token per generic argument, in order; a call with no arguments gets a fresh zero-length
    * array rather than the shared empty one.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlCall call, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlGenericArg[] e = call.getSrlGenericArgs();
         tokens = new NdPromAstNode[e.length];

         for(int i = 0; i < e.length; ++i) {
            tokens[i] = tokenFactory.getToken(e[i]);
         }
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlArg srlArg, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlExpression e = srlArg.getSrlExpression();
         tokens = new NdPromAstNode[]{tokenFactory.getToken(e)};
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlBinding srlBinding, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlExpression e = srlBinding.getSrlExpression();
         tokens = new NdPromAstNode[]{tokenFactory.getToken(e)};
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlCast domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlExpression e = domObj.getSrlExpression();
         tokens = new NdPromAstNode[]{tokenFactory.getToken(e)};
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlClassTest cT, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlExpression e = cT.getSrlExpression();
         tokens = new NdPromAstNode[]{tokenFactory.getToken(e)};
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Concatenation reads its two operands from the typed node itself rather than through
    * binaryOperandTokens; the result is [left, right].
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlConcat srlConcat, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlExpression e = srlConcat.getSrlExpression1();
         NdPromSrlExpression rhs = srlConcat.getSrlExpression2();
         tokens = new NdPromAstNode[]{tokenFactory.getToken(e), tokenFactory.getToken(rhs)};
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Shared by the available, blank-string, negatable, not and plus/minus overloads: casts the
    * source token's AST node to a unary expression and returns its single operand's token.
    */
   private NdPromAstNode[] unaryOperandTokens(NdPromAstNode source, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;
      NdPromSrlUnaryExpression un = (NdPromSrlUnaryExpression)source.getSourceAstNode();

      try {
         NdPromSrlExpression e = un.getSrlExpression();
         tokens = new NdPromAstNode[]{tokenFactory.getToken(e)};
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Every-indexed, member-property, index, raw, cast, class-test, binding, argument, while,
    * until, delete and throw nodes all follow this shape: one token for the wrapped expression,
    * with no null check on it.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlEveryIndexed domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlExpression e = domObj.getSrlExpression();
         tokens = new NdPromAstNode[]{tokenFactory.getToken(e)};
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Identifiers, "it", "new" and "old" references are leaves and return the shared empty array.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlIdentifier domObj, NdVerifierCallback cbk) throws NdModelAstException {
      return EMPTY_NODES;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlIndex index, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlExpression e = index.getSrlExpression();
         tokens = new NdPromAstNode[]{tokenFactory.getToken(e)};
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Returns the indexed expression's token first, then one token per index. At least one index is
    * required. For example, a[i][j] gives 3 tokens: [a, i, j].
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlIndexed domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlExpression e = domObj.getSrlExpression();
         NdPromSrlIndex[] indexes = domObj.getSrlIndexes();
         // An empty index array is reported and thrown as array-index-expected, before the tokens
         // array is allocated.
         if(indexes.length == 0) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.arrayIndexExpectedError(source), cbk);
         }

         tokens = new NdPromAstNode[1 + indexes.length];
         tokens[0] = tokenFactory.getToken(e);

         for(int i = 0; i < indexes.length; ++i) {
            tokens[i + 1] = tokenFactory.getToken(indexes[i]);
         }
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Instantiation, create and local-named-object nodes mirror the named-object overload: if the
    * bound type is an external class with initializer statements, the statements become one
    * composite initializer child, otherwise there are none.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlInstantiation domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdModelType tokenWrapper = ctx.bindTypeTag(domObj.getSrlGenericType());
         if(tokenWrapper.isExternalClass()) {
            NdPromSrlStatement[] token = ctx.getInitializerStatements((NdModelExtClassType)tokenWrapper, domObj);
            if(token.length > 0) {
               NdPromSrlCompositeInitializerImpl compositeInit = new NdPromSrlCompositeInitializerImpl(token);
               NdPromAstNode token1 = tokenFactory.getToken(compositeInit);
               tokens = new NdPromAstNode[]{token1};
            }
         }
      } catch (NdVerificationContextException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlIt domObj, NdVerifierCallback cbk) throws NdModelAstException {
      return EMPTY_NODES;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlMemberProperty domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlExpression e = domObj.getSrlExpression();
         tokens = new NdPromAstNode[]{tokenFactory.getToken(e)};
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Returns the receiver expression's token followed by one token per generic argument. For
    * example, a method with 2 arguments yields 3 tokens, and one with none yields just the
    * receiver.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlMethod domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlExpression e = domObj.getSrlExpression();
         NdPromSrlGenericArg[] args = domObj.getSrlGenericArgs();
         tokens = new NdPromAstNode[1 + args.length];
         tokens[0] = tokenFactory.getToken(e);

         for(int i = 0; i < args.length; ++i) {
            tokens[i + 1] = tokenFactory.getToken(args[i]);
         }
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlNew domObj, NdVerifierCallback cbk) throws NdModelAstException {
      return EMPTY_NODES;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlOld domObj, NdVerifierCallback cbk) throws NdModelAstException {
      return EMPTY_NODES;
   }

   /**
    * Children are the collection token (optional), the constraint token (optional) and the test
    * expression's token, in that order; the test expression is required. For example, with both
    * optional parts present the result is [collection, constraint, test].
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlQuantifiedTest domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlCollection e = domObj.getSrlCollection();
         NdPromSrlExpression testExpr = domObj.getSrlTest().getSrlExpression();
         NdPromSrlConstraint constraint = domObj.getSrlConstraint();
         if(testExpr == null) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.expressionExpectedError(source), cbk);
         }

         // Binds the generic type in the context before tokens are built, so a binding failure
         // comes out through the context-exception handler as a traversal error.
         ctx.bindTypeTag(domObj.getSrlGenericType());
         int tokenCount = 1;
         if(e != null) {
            ++tokenCount;
         }

         if(constraint != null) {
            ++tokenCount;
         }

         tokens = new NdPromAstNode[tokenCount];
         // A byte suffices for the write position because at most three tokens are written.
         byte pos = 0;
         if(e != null) {
            tokens[pos++] = tokenFactory.getToken(e);
         }

         if(constraint != null) {
            tokens[pos++] = tokenFactory.getToken(constraint);
         }

         tokens[pos] = tokenFactory.getToken(testExpr);
      } catch (NdVerificationContextException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * A quantity must name a unit, or a quantity-unit-expected error is thrown; its only child is
    * the expression token.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlQuantity domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlExpression e = domObj.getSrlExpression();
         if(domObj.getUnit() == null) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.quantityUnitExpectedError(source), cbk);
         }

         tokens = new NdPromAstNode[]{tokenFactory.getToken(e)};
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlRaw domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlExpression e = domObj.getSrlExpression();
         tokens = new NdPromAstNode[]{tokenFactory.getToken(e)};
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlAvailable domObj, NdVerifierCallback cbk) throws NdModelAstException {
      return this.unaryOperandTokens(source, cbk);
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlBlankStringTest domObj, NdVerifierCallback cbk) throws NdModelAstException {
      return this.unaryOperandTokens(source, cbk);
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlNegatableUnaryExpression domObj, NdVerifierCallback cbk) throws NdModelAstException {
      return this.unaryOperandTokens(source, cbk);
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlNot domObj, NdVerifierCallback cbk) throws NdModelAstException {
      return this.unaryOperandTokens(source, cbk);
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlPlusMinusUnary domObj, NdVerifierCallback cbk) throws NdModelAstException {
      return this.unaryOperandTokens(source, cbk);
   }

   /**
    * There is no try block here, so a repository runtime failure while building the token leaves
    * the method unreported.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdModelSrlStatementExpression domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;
      NdPromSrlExpression expr = domObj.getSrlExpression();
      tokens = new NdPromAstNode[]{tokenFactory.getToken(expr)};
      return tokens;
   }

   /**
    * Expands a bare statement array in place through addStatementTokens, registering foreach
    * statements under the source token's name; the array is sized exactly to the statement count.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlStatement[] domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = new NdPromAstNode[domObj.length];
      int pos = 0;
      this.addStatementTokens(ctx, tokens, pos, domObj, source.getName(), cbk);
      return tokens;
   }

   /**
    * Returns [case expression] or [case expression, statement-array token]. The second token is
    * added only when the case has an action whose statements array is non-null; the expression
    * itself is required.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlCase domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlExpression e = domObj.getSrlExpression();
         if(e == null) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.expressionExpectedError(source), cbk);
         }

         int tokenCount = 1;
         NdPromSrlCaseAction stmtArr = domObj.getSrlCaseAction();
         NdPromSrlStatement[] stmts = null;
         if(stmtArr != null) {
            stmts = stmtArr.getSrlStatements();
            if(stmts != null) {
               ++tokenCount;
            }
         }

         tokens = new NdPromAstNode[tokenCount];
         tokens[0] = tokenFactory.getToken(e);
         // A length of 2 can only come from the branch above that found statements, so stmts is
         // non-null whenever this token is built.
         if(tokens.length == 2) {
            tokens[1] = tokenFactory.getToken(stmts);
         }
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlOtherwise domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlStatement[] e = domObj.getSrlStatements();
         tokens = new NdPromAstNode[]{tokenFactory.getToken(e)};
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Returns the selector expression token, then one token per case, then the otherwise token if
    * there is one. For example, 3 cases with an otherwise give 5 tokens: [expr, case1, case2,
    * case3, otherwise].
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlSelect domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlExpression e = domObj.getSrlExpression();
         if(e == null) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.expressionExpectedError(source), cbk);
         }

         NdPromSrlCase[] stmts = domObj.getSrlCases();
         NdPromSrlOtherwise other = domObj.getSrlOtherwise();
         int tokenCount = 1;
         // A null or empty case list adds nothing to the count; the loop below is guarded the same
         // way, so the count always matches what is written.
         if(stmts != null && stmts.length > 0) {
            tokenCount += stmts.length;
         }

         if(other != null) {
            ++tokenCount;
         }

         tokens = new NdPromAstNode[tokenCount];
         tokens[0] = tokenFactory.getToken(e);
         int pos = 1;
         int i;
         if(stmts != null) {
            for(i = 0; i < stmts.length; tokens[pos++] = tokenFactory.getToken(stmts[i++])) {
               ;
            }
         }

         if(other != null) {
            tokens[pos] = tokenFactory.getToken(other);
         }
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * While and until nodes expose just their condition expression as a single child.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlWhile domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlExpression e = domObj.getSrlExpression();
         tokens = new NdPromAstNode[]{tokenFactory.getToken(e)};
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlUntil domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlExpression e = domObj.getSrlExpression();
         tokens = new NdPromAstNode[]{tokenFactory.getToken(e)};
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Do and block nodes expand their statements in place, with foreach registration under the
    * source's name; a null statement array gives no children.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlDo domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlStatement[] e = domObj.getSrlStatements();
         if(e != null) {
            tokens = new NdPromAstNode[e.length];
            int pos = 0;
            this.addStatementTokens(ctx, tokens, pos, e, source.getName(), cbk);
         }
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Both the loop test and the do part are required. The result is always three tokens: the
    * loop-test token appears first and again last, with the do-body token between them.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlLoop domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlLoopTest e = domObj.getSrlLoopTest();
         if(e == null) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.expressionExpectedError(source), cbk);
         }

         NdPromSrlDo stmts = domObj.getSrlDo();
         if(stmts == null) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.expressionExpectedError(source), cbk);
         }

         tokens = new NdPromAstNode[3];
         tokens[0] = tokenFactory.getToken(e);
         tokens[1] = tokenFactory.getToken(stmts);
         tokens[2] = tokenFactory.getToken(e);
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Accepts an assignee only when its expression type is one of 18, 19, 22 or 6; any other kind
    * is rejected by the assignment overloads as not an l-value.
    */
   private boolean isLValueExpression(NdPromSrlExpression expr) {
      int kind = expr.getExpressionType();
      boolean res = kind == 18 || kind == 19 || kind == 22 || kind == 6;
      return res;
   }

   /**
    * The assignee must be present and an l-value, or an l-value-expected error is thrown. The
    * result is [assignee] or [assignee, value], the value token added only when the arithmetic
    * expression exists.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlArithmeticAssignment domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlExpression e = domObj.getArithmeticAssignmentSrlExpression();
         NdPromSrlExpression assignee = domObj.getAssigneeSrlExpression();
         if(assignee == null || !this.isLValueExpression(assignee)) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.lValueExpectedError(source), cbk);
         }

         int tokenCount = 1;
         if(e != null) {
            ++tokenCount;
         }

         tokens = new NdPromAstNode[tokenCount];
         byte pos = 0;
         tokens[pos++] = tokenFactory.getToken(assignee);
         if(e != null) {
            tokens[pos] = tokenFactory.getToken(e);
         }
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Both sides are required: a missing value throws expression-expected, and a missing or
    * non-l-value assignee throws l-value-expected. The result is always [assignee, value].
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlAssignment domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlExpression e = domObj.getSrlExpression();
         if(e == null) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.expressionExpectedError(source), cbk);
         }

         NdPromSrlExpression assignee = domObj.getAssigneeSrlExpression();
         if(assignee == null || !this.isLValueExpression(assignee)) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.lValueExpectedError(source), cbk);
         }

         // The assignee comes first, unlike the order in which the two sides are validated above.
         tokens = new NdPromAstNode[2];
         tokens[0] = tokenFactory.getToken(assignee);
         tokens[1] = tokenFactory.getToken(e);
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Returns a statement token that wraps the whole node, then the assignee token, then, for an
    * external-class type with initializer statements, a composite initializer token, so the result
    * has 2 or 3 tokens.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlInstantiationAssignment domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromAstNode initToken = null;
         // The type is bound first because its kind decides whether an initializer token exists,
         // and so how big the array must be.
         NdModelType clazz = ctx.bindTypeTag(domObj.getSrlGenericType());
         if(clazz.isExternalClass()) {
            NdPromSrlStatement[] init = ctx.getInitializerStatements((NdModelExtClassType)clazz, domObj);
            if(init.length > 0) {
               NdPromSrlCompositeInitializerImpl node1 = new NdPromSrlCompositeInitializerImpl(init);
               initToken = tokenFactory.getToken(node1);
            }
         }

         tokens = new NdPromAstNode[initToken == null?2:3];
         int pos = 0;
         // The wrapper node gives the instantiation its own statement token; its overload at the
         // next method returns no children, so the walk stops at it.
         NdModelSrlInstantiationAssignmentStatement node = new NdModelSrlInstantiationAssignmentStatement(domObj);
         tokens[pos++] = tokenFactory.getToken(node);
         tokens[pos++] = tokenFactory.getToken(domObj.getAssigneeSrlExpression());
         if(initToken != null) {
            tokens[pos] = initToken;
         }
      } catch (NdVerificationContextException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdModelSrlInstantiationAssignmentStatement domObj, NdVerifierCallback cbk) throws NdModelAstException {
      return EMPTY_NODES;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlBlock block, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlStatement[] e = block.getSrlStatements();
         if(e != null) {
            tokens = new NdPromAstNode[e.length];
            int pos = 0;
            this.addStatementTokens(ctx, tokens, pos, e, source.getName(), cbk);
         }
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlCreate domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdModelType tokenWrapper = ctx.bindTypeTag(domObj.getSrlGenericType());
         if(tokenWrapper.isExternalClass()) {
            NdPromSrlStatement[] token = ctx.getInitializerStatements((NdModelExtClassType)tokenWrapper, domObj);
            if(token.length > 0) {
               NdPromSrlCompositeInitializerImpl compositeInit = new NdPromSrlCompositeInitializerImpl(token);
               NdPromAstNode token1 = tokenFactory.getToken(compositeInit);
               tokens = new NdPromAstNode[]{token1};
            }
         }
      } catch (NdVerificationContextException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlDelete domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlExpression e = domObj.getSrlExpression();
         tokens = new NdPromAstNode[]{tokenFactory.getToken(e)};
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Children are the collection token (optional), the constraint token (optional) and the do-body
    * token (required). For example, with a collection but no constraint the result is [collection,
    * body].
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlForEach domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlCollection e = domObj.getSrlCollection();
         NdPromSrlConstraint constraint = domObj.getSrlConstraint();
         // The generic type is bound for its effect on the context before any token is built; a
         // failure surfaces as a traversal error.
         ctx.bindTypeTag(domObj.getSrlGenericType());
         // The count starts at 1 for the body, which is required and checked below before the
         // array is allocated.
         int tokenCount = 1;
         if(e != null) {
            ++tokenCount;
         }

         if(constraint != null) {
            ++tokenCount;
         }

         NdPromSrlDo bodyStmts = domObj.getSrlDo();
         if(bodyStmts == null) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.statementExpectedError(source), cbk);
         }

         tokens = new NdPromAstNode[tokenCount];
         byte pos = 0;
         if(e != null) {
            tokens[pos++] = tokenFactory.getToken(e);
         }

         if(constraint != null) {
            tokens[pos++] = tokenFactory.getToken(constraint);
         }

         tokens[pos++] = tokenFactory.getToken(bodyStmts);
      } catch (NdVerificationContextException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Always returns three tokens: the test, the then-statement array and the else-statement array,
    * in that order.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlIf domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlTest e = domObj.getSrlTest();
         NdPromSrlStatement[] thenStmts = domObj.getSrlThen().getSrlStatements();
         NdPromSrlElse stmtArr = domObj.getSrlElse();
         // A missing else part is replaced by an empty statement array, so the three-token shape
         // holds whether or not an else exists.
         NdPromSrlStatement[] elseStmts = stmtArr != null?stmtArr.getSrlStatements():new NdPromSrlStatement[0];
         tokens = new NdPromAstNode[]{tokenFactory.getToken(e), tokenFactory.getToken(thenStmts), tokenFactory.getToken(elseStmts)};
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlLocalNamedObject domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdModelType tokenWrapper = ctx.bindTypeTag(domObj.getSrlGenericType());
         if(tokenWrapper.isExternalClass()) {
            NdPromSrlStatement[] token = ctx.getInitializerStatements((NdModelExtClassType)tokenWrapper, domObj);
            if(token.length > 0) {
               NdPromSrlCompositeInitializerImpl compositeInit = new NdPromSrlCompositeInitializerImpl(token);
               NdPromAstNode token1 = tokenFactory.getToken(compositeInit);
               tokens = new NdPromAstNode[]{token1};
            }
         }
      } catch (NdVerificationContextException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Expands the composite's statements in place, with foreach registration under the source's
    * name; unlike the other statement-array overloads it has no handler for repository failures.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlCompositeInitializer domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromSrlStatement[] statements = domObj.getStatements();
      NdPromAstNode[] tokens = new NdPromAstNode[statements.length];
      int pos = 0;
      this.addStatementTokens(ctx, tokens, pos, statements, source.getName(), cbk);
      return tokens;
   }

   /**
    * A bare return has no expression and so no children; otherwise its expression is the single
    * child.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlReturn domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlExpression e = domObj.getSrlExpression();
         if(e != null) {
            tokens = new NdPromAstNode[]{tokenFactory.getToken(e)};
         }
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlThrow domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlExpression e = domObj.getSrlExpression();
         tokens = new NdPromAstNode[]{tokenFactory.getToken(e)};
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * The exception name is asserted non-null and must name a type the context knows, or a
    * type-not-defined error is thrown. The child is a single token for the catch's statement
    * array.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlCatch domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         String e = domObj.getExceptionName();
         NdBaseObject.advAssertNonNull(e);
         NdModelType stmts = ctx.getType(e);
         if(stmts == null) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.typeNotDefinedError(source, e), cbk);
         }

         NdPromSrlStatement[] stmts1 = domObj.getSrlStatements();
         tokens = new NdPromAstNode[]{tokenFactory.getToken(stmts1)};
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      } catch (NdVerificationContextException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlFinally domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlStatement[] e = domObj.getSrlStatements();
         tokens = new NdPromAstNode[]{tokenFactory.getToken(e)};
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Returns the try-body token, then one token per catch, then the finally token if there is one.
    * At least one catch or a finally is required. For example, 2 catches with a finally give 4
    * tokens.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromSrlTry domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlStatement[] e = domObj.getSrlTryBody().getSrlStatements();
         NdPromSrlCatch[] catchList = domObj.getSrlCatches();
         NdPromSrlFinally finBlock = domObj.getSrlFinally();
         // The count starts at 1 for the try body; the branches below add the catches and the
         // finally, and throw statement-expected when the try has neither.
         int tokenCount = 1;
         if(catchList != null) {
            // An empty catch array is treated like a missing one: it is an error unless a finally
            // block is present.
            if(catchList.length == 0) {
               if(finBlock == null) {
                  this.throwVerificationError(source, NdModelSemanticErrorHelper.statementExpectedError(source), cbk);
               } else {
                  ++tokenCount;
               }
            } else {
               tokenCount += catchList.length;
               if(finBlock != null) {
                  ++tokenCount;
               }
            }
         } else if(finBlock == null) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.statementExpectedError(source), cbk);
         } else {
            ++tokenCount;
         }

         // The try body's statements are read without a null check, unlike the catch list and the
         // finally block.
         tokens = new NdPromAstNode[tokenCount];
         tokens[0] = tokenFactory.getToken(e);
         int pos = 1;
         int i;
         if(catchList != null) {
            for(i = 0; i < catchList.length; tokens[pos++] = tokenFactory.getToken(catchList[i++])) {
               ;
            }
         }

         if(finBlock != null) {
            tokens[pos] = tokenFactory.getToken(finBlock);
         }
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * A flow variable's only possible child is its value's expression; a missing value or
    * expression gives no children. Unlike the rule-language variable overload, repository failures
    * are thrown here.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromFlowVariable domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromFlowValue e = domObj.getFlowValue();
         if(e != null) {
            NdPromSrlExpression initExpr = e.getSrlExpression();
            if(initExpr != null) {
               NdPromAstNode token = tokenFactory.getToken(initExpr);
               tokens = new NdPromAstNode[]{token};
            }
         }
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * A flow test must carry an expression, whose token is the only child; otherwise an
    * expression-expected error is reported and thrown.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromFlowTest domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlExpression e = domObj.getSrlExpression();
         if(e == null) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.expressionExpectedError(source), cbk);
         } else {
            tokens = new NdPromAstNode[]{tokenFactory.getToken(e)};
         }
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromFlowCondition domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlExpression e = domObj.getSrlExpression();
         tokens = new NdPromAstNode[]{tokenFactory.getToken(e)};
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Used for decision branches: the wrapped flow test and its expression must both exist, and the
    * expression's token is the only child. Here the callback is named cmem.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromFlowBranchTestCondition domObj, NdVerifierCallback cmem) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromFlowTest e = domObj.getTestCondition();
         if(e == null) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.expressionExpectedError(source), cmem);
         }

         NdPromSrlExpression expr = e.getSrlExpression();
         if(expr == null) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.expressionExpectedError(source), cmem);
         }

         tokens = new NdPromAstNode[]{tokenFactory.getToken(expr)};
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cmem);
      }

      return tokens;
   }

   /**
    * Always yields exactly one token: the input's expression, or when there is none a built-in
    * "unknown" constant created by createUnknownConstant.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromFlowInput domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlExpression e = domObj.getSrlExpression();
         if(e == null) {
            e = this.createUnknownConstant(domObj);
         }

         tokens = new NdPromAstNode[]{tokenFactory.getToken(e)};
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * The assignment body's expression is required; the body itself is dereferenced without a
    * check.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromFlowAssignment a, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromSrlExpression e = a.getFlowAssignmentBody().getSrlExpression();
         if(e == null) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.expressionExpectedError(source), cbk);
         }

         tokens = new NdPromAstNode[]{tokenFactory.getToken(e)};
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Expands an assignment group into one token per assignment; the group must be non-empty, which
    * is asserted after the array is sized. There is no failure handler.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromFlowAssignment[] domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = new NdPromAstNode[domObj.length];

      NdBaseObject.advAssert(domObj.length > 0);

      for(int ix = 0; ix < tokens.length; ++ix) {
         tokens[ix] = tokenFactory.getToken(domObj[ix]);
      }

      return tokens;
   }

   /**
    * Children are the condition token and then one token for the whole assignment array, each only
    * if present. A condition counts only when it has an expression, and assignments only when the
    * array is non-empty. An event with neither returns the shared empty array.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromFlowEvent domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromFlowCondition cond = domObj.getFlowCondition();
         int tokenCount = 0;
         // The same two tests are repeated when writing below, so the count and the writes always
         // agree.
         if(cond != null && cond.getSrlExpression() != null) {
            ++tokenCount;
         }

         NdPromFlowAssignment[] assigns = domObj.getFlowAssignments();
         if(assigns != null && assigns.length > 0) {
            ++tokenCount;
         }

         if(tokenCount > 0) {
            tokens = new NdPromAstNode[tokenCount];
            int pos = 0;
            if(cond != null && cond.getSrlExpression() != null) {
               tokens[pos++] = tokenFactory.getToken(cond);
            }

            if(assigns != null && assigns.length > 0) {
               tokens[pos++] = tokenFactory.getToken(assigns);
            }
         }
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * An event set must hold at least one event, which is asserted; each event becomes one token in
    * order.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromFlowEventset domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromFlowEvent[] evs = domObj.getFlowEvents();
         NdBaseObject.advAssert(evs.length > 0);
         tokens = new NdPromAstNode[evs.length];

         for(int i = 0; i < tokens.length; ++i) {
            tokens[i] = tokenFactory.getToken(evs[i]);
         }
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Same as the event-set overload, but for a bare event array such as the one a ruleflow passes
    * as a single token.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromFlowEvent[] domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdBaseObject.advAssert(domObj.length > 0);

      NdPromAstNode[] tokens = new NdPromAstNode[domObj.length];

      for(int i = 0; i < tokens.length; ++i) {
         tokens[i] = tokenFactory.getToken(domObj[i]);
      }

      return tokens;
   }

   /**
    * One token per flow item, in order; a null item array gives no children.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromFlowFlow domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromFlowFlowItem[] items = domObj.getFlowFlowItems();
         if(items != null) {
            tokens = new NdPromAstNode[items.length];

            for(int i = 0; i < tokens.length; ++i) {
               tokens[i] = tokenFactory.getToken(items[i]);
            }
         }
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Children in order: each loop variable, the initialize assignments as one token (if any), the
    * test, the flow body, the modify assignments as one token (if any), and the test again. The
    * test and flow are required. For example, 2 variables with both initialize and modify give 7
    * tokens.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromFlowLoop domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         int e = 0;
         NdPromFlowVariable[] stmts = domObj.getFlowVariables();
         if(stmts != null) {
            e += stmts.length;
         }

         NdPromFlowInitialize initB = domObj.getFlowInitialize();
         NdPromFlowAssignment[] initStmts = null;
         if(initB != null) {
            initStmts = initB.getFlowAssignments();
         }

         if(initStmts != null && initStmts.length > 0) {
            ++e;
         }

         NdPromFlowTest flowTest = domObj.getFlowTest();
         if(flowTest == null) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.testConditionExpectedError(source), cbk);
         }

         // Adding 2 here counts the test token twice, once before the body and once at the end.
         e += 2;
         NdPromFlowFlow flow = domObj.getFlowFlow();
         if(flow == null) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.statementExpectedError(source), cbk);
         }

         // This increment is the slot for the flow body.
         ++e;
         NdPromFlowModify modify = domObj.getFlowModify();
         NdPromFlowAssignment[] modifyAs = null;
         if(modify != null) {
            modifyAs = modify.getFlowAssignments();
         }

         if(modifyAs != null && modifyAs.length > 0) {
            ++e;
         }

         tokens = new NdPromAstNode[e];
         int pos = 0;
         int i;
         if(stmts != null) {
            for(i = 0; i < stmts.length; tokens[pos++] = tokenFactory.getToken(stmts[i++])) {
               ;
            }
         }

         if(initStmts != null && initStmts.length > 0) {
            tokens[pos++] = tokenFactory.getToken(initStmts);
         }

         tokens[pos++] = tokenFactory.getToken(flowTest);
         tokens[pos++] = tokenFactory.getToken(flow);
         if(modifyAs != null && modifyAs.length > 0) {
            tokens[pos++] = tokenFactory.getToken(modifyAs);
         }

         // The final slot repeats the test token after the body and modify part.
         tokens[pos] = tokenFactory.getToken(flowTest);
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Subprocess references are not expanded here.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromFlowSubprocess domObj, NdVerifierCallback cbk) throws NdModelAstException {
      return EMPTY_NODES;
   }

   /**
    * Returns [branch test, flow body]. The test is wrapped with a label made from the branch's
    * 1-based position among its decision's branches; for example, the third branch is labelled
    * "Branch3".
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromFlowDecisionBranch domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromFlowTest e = domObj.getFlowTest();
         if(e == null) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.testConditionExpectedError(source), cbk);
         }

         NdPromFlowFlow stmts = domObj.getFlowFlow();
         if(stmts == null) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.statementExpectedError(source), cbk);
         }

         // The branch's parent must be a flow decision; the branch's position in it is found by
         // identity, not by equality.
         NdPromFlowDecision decision = (NdPromFlowDecision)domObj.getParent();
         NdPromFlowDecisionBranch[] branches = decision.getFlowDecisionBranches();
         int index = -1;

         // The index starts at -1 and the assertion below requires the branch to be found among
         // its parent's branches.
         for(int i = 0; i < branches.length; ++i) {
            if(branches[i] == domObj) {
               index = i;
               break;
            }
         }

         NdBaseObject.advAssert(index != -1);
         ++index;
         NdPromFlowBranchTestCondition branchTest = new NdPromFlowBranchTestCondition(e, "Branch" + index);
         tokens = new NdPromAstNode[]{tokenFactory.getToken(branchTest), tokenFactory.getToken(stmts)};
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * A decision needs at least one branch, or a statement-expected error is thrown; each branch
    * then becomes one token in order.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromFlowDecision domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromFlowDecisionBranch[] branches = domObj.getFlowDecisionBranches();
         if(branches == null || branches.length == 0) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.statementExpectedError(source), cbk);
         }

         tokens = new NdPromAstNode[branches.length];

         for(int e = 0; e < branches.length; ++e) {
            tokens[e] = tokenFactory.getToken(branches[e]);
         }
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * One token per task input, in order; the flow-input overload makes sure each of them yields a
    * child even when it has no expression.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromFlowTask domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         NdPromFlowInput[] e = domObj.getFlowInputs();
         tokens = new NdPromAstNode[e.length];

         for(int i = 0; i < tokens.length; ++i) {
            tokens[i] = tokenFactory.getToken(e[i]);
         }
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Children are each flow variable, then the event array as one token (unless skipped), then the
    * required flow body. For example, 2 variables and 3 events give 4 tokens: [var, var, events,
    * flow].
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromFlowRuleflow domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         int e = 0;
         NdPromFlowVariable[] stmts = domObj.getFlowVariables();
         if(stmts != null) {
            e += stmts.length;
         }

         // A single event without condition or assignments adds no token.
         boolean emptySingleEvent = false;
         NdPromFlowEvent[] events = domObj.getFlowEvents();
         if(events != null && events.length > 0) {
            // The skip applies only when the single event has both a null condition and a null
            // assignment array; an empty assignment array does not count as null here.
            if(events.length == 1 && events[0].getFlowCondition() == null && events[0].getFlowAssignments() == null) {
               emptySingleEvent = true;
            } else {
               ++e;
            }
         }

         NdPromFlowFlow flow = domObj.getFlowFlow();
         if(flow == null) {
            this.throwVerificationError(source, NdModelSemanticErrorHelper.statementExpectedError(source), cbk);
         }

         // Counts the flow body, which the check above guarantees exists.
         ++e;
         tokens = new NdPromAstNode[e];
         int pos = 0;
         int j;
         if(stmts != null) {
            for(j = 0; j < stmts.length; tokens[pos++] = tokenFactory.getToken(stmts[j++])) {
               ;
            }
         }

         if(events != null && events.length > 0 && !emptySingleEvent) {
            tokens[pos++] = tokenFactory.getToken(events);
         }

         tokens[pos] = tokenFactory.getToken(flow);
      } catch (NdRomRuntimeException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Extracts the project's entities, sorts them and turns each supported entity into a top-level
    * token. Each such token is also added to the context as a verifiable unit, in sorted order.
    * Entities of type 24 are treated as groups and replaced by their supported members. A project
    * with nothing supported returns the shared empty array.
    */
   public NdPromAstNode[] getElements(NdVerificationAdvisorContextImpl ctx, NdPromAstNode source, NdPromRulesProject domObj, NdVerifierCallback cbk) throws NdModelAstException {
      NdPromAstNode[] tokens = EMPTY_NODES;

      try {
         // Entities come from the extractor built in the constructor; its checked NdRomException
         // is caught below along with NdVerificationException.
         NdPromEntity[] e = this.entityExtractor.extract(domObj);
         ArrayList entList = new ArrayList();

         int i;
         for(int n = 0; n < e.length; ++n) {
            entList.add(new NdModelAstPromAccessor.SortableEntity(e[n]));
         }

         // Sorting uses SortableEntity.compareTo, so named entities are ordered by name and placed
         // ahead of anonymous ones.
         Collections.sort(entList);
         ArrayList n1 = new ArrayList();
         i = entList.size();

         // Group entities contribute their supported items; other entities are added directly.
         for(int j = 0; j < i; ++j) {
            NdPromEntity entStore = ((NdModelAstPromAccessor.SortableEntity)entList.get(j)).entity;
            // Group members are expanded where the group falls in the sorted order; the members
            // themselves are taken in the group's own order, not re-sorted.
            if(entStore.getType() == 24) {
               NdPromGroup group = (NdPromGroup)entStore;
               NdPromGroupItem[] groupItems = group.getGroupItems();

               for(int n2 = 0; n2 < groupItems.length; ++n2) {
                  NdPromEntity ent = (NdPromEntity)groupItems[n2];
                  // Unsupported members are skipped silently. A supported entity is assumed to be
                  // named, since its name is read through a cast to NdPromNamed.
                  if(tokenFactory.isEntitySupported(ent)) {
                     String name = ((NdPromNamed)ent).getName();
                     NdPromAstNode token = tokenFactory.getToken(ent, name, ctx);
                     // Each token is registered in the context as a verifiable unit at the moment
                     // it is created, so the registration order matches the order of the returned
                     // array.
                     ctx.addVerifiableUnit(token);
                     n1.add(token);
                  }
               }
            } else if(tokenFactory.isEntitySupported(entStore)) {
               String name = ((NdPromNamed)entStore).getName();
               NdPromAstNode token = tokenFactory.getToken(entStore, name, ctx);
               ctx.addVerifiableUnit(token);
               n1.add(token);
            }
         }

         // The list is copied into an exactly sized array only when it has entries; otherwise the
         // shared empty array is returned.
         if(n1.size() > 0) {
            tokens = new NdPromAstNode[n1.size()];
            n1.toArray(tokens);
         }
      } catch (NdVerificationException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      } catch (NdRomException ex) {
         this.throwVerificationError(source, NdModelSemanticErrorHelper.astNodeTraversingError(source, ex), cbk);
      }

      return tokens;
   }

   /**
    * Returns true for any failing entity, so one bad unit does not stop the others in the project
    * from being processed.
    */
   public boolean continueOnElementError(NdPromAstNode source, NdPromRulesProject domObj, NdPromAstNode[] elements, int badIndex, NdVerifierCallback cbk) {
      return true;
   }

   // Orders named entities by name, ahead of anonymous ones.
   private class SortableEntity implements Comparable {
      /**
       * The wrapped entity, read back after sorting to rebuild the ordered token list.
       */
      public final NdPromEntity entity;
      /**
       * Recorded once at construction: true when the entity is an NdPromNamed, which compareTo and
       * toString rely on.
       */
      private boolean named;

      public SortableEntity(NdPromEntity ent) {
         this.entity = ent;
         this.named = ent instanceof NdPromNamed;
      }

      /**
       * Compares two named entities by the natural String order of their names; for example,
       * "alpha" sorts before "beta".
       */
      public int compareTo(Object obj) {
         NdModelAstPromAccessor.SortableEntity se = (NdModelAstPromAccessor.SortableEntity)obj;
         int ret;
         if(this.named) {
            if(se.named) {
               NdPromNamed n1 = (NdPromNamed)this.entity;
               NdPromNamed n2 = (NdPromNamed)se.entity;
               ret = n1.getName().compareTo(n2.getName());
            } else {
               // A named entity compared with an anonymous one always sorts first.
               ret = -1;
            }
         } else {
            // An anonymous receiver always returns 1, whether the other entity is named or not.
            ret = 1;
         }

         return ret;
      }

      /**
       * Gives the entity's name, or "anonymous entity" when it has none.
       */
      public String toString() {
         return this.named?((NdPromNamed)this.entity).getName():"anonymous entity";
      }
   }
}
