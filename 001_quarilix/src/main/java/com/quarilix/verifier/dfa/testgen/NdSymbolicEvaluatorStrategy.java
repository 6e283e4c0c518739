package com.quarilix.verifier.dfa.testgen;

import com.quarilix.template.repository.objects.rules.NdPromSrlArithmetic;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlCase;
import com.quarilix.template.repository.objects.rules.NdPromSrlComparison;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstBuiltIn;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstDate;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstInteger;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstMoney;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstReal;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstString;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstTime;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstTimeStamp;
import com.quarilix.template.repository.objects.rules.NdPromSrlExpressionContainer;
import com.quarilix.template.repository.objects.rules.NdPromSrlIf;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlLogical;
import com.quarilix.template.repository.objects.rules.NdPromSrlOtherwise;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlUntil;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.template.repository.objects.rules.NdPromSrlWhile;
import com.quarilix.test.NdAssert;
import com.quarilix.util.NdBaseObject;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.cfa.NdBranchAnnotationImpl;
import com.quarilix.verifier.cfa.NdModelVariable;
import com.quarilix.verifier.cfg.NdStateVertex;
import com.quarilix.verifier.predicate.NdAbstractFormula;
import com.quarilix.verifier.predicate.NdArithmeticalAddFormula;
import com.quarilix.verifier.predicate.NdArithmeticalDivFormula;
import com.quarilix.verifier.predicate.NdArithmeticalDivIntFormula;
import com.quarilix.verifier.predicate.NdArithmeticalModFormula;
import com.quarilix.verifier.predicate.NdArithmeticalMulFormula;
import com.quarilix.verifier.predicate.NdArithmeticalSubFormula;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdConstantTerm;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdLogicalAndFormula;
import com.quarilix.verifier.predicate.NdLogicalNotFormula;
import com.quarilix.verifier.predicate.NdLogicalOrFormula;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.predicate.NdOperator;
import com.quarilix.verifier.predicate.NdRelationalIntersection;
import com.quarilix.verifier.predicate.NdRelationalPredicate;
import com.quarilix.verifier.predicate.NdRelationalUnion;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdModelAstPromHelper;
import com.quarilix.verifier.prom.NdStrategyAdapter;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.util.NdVerifierLog;

/* ************************************** */
// Implementation of the strategy

public class NdSymbolicEvaluatorStrategy extends NdStrategyAdapter {
  
  /**
   * Component identifier
   */
  public static final String COMPONENT_ID = "SymbolicEvaluatorStrategy";

  // ================================================================
  // Verification context

  private NdVerificationContext verificationContext;
  
  // ================================================================
  // Constructions
  
  /**
   * Returns a new symbolic evaluation token.
   */
  public NdToken newToken() {
    // Every path of this strategy works on this token type; the flow functions cast the incoming
    // token to it.
    return new NdSymbolicEvaluatorToken();
  }
  
  /**
   * Updates verification context.
   */
  public void setContext (NdVerificationContext context) {
    NdAssert.assertNotNull(context);
    // Formula constructors below receive this context, so it must be set before any flow function
    // that builds a formula runs.
    this.verificationContext = context;
  }

  // ================================================================
  // Constants: Nop functions
  
  /**
   * Function common to all constant expressions: takes the constant value
   * (computed by constant folding) and propagates it down to the declared
   * variable.
   */
  private NdToken propagateConstant (NdStateVertex v, NdToken t) {
    // Get the constant leaf
    NdConstantTerm nct = (NdConstantTerm) v.getAnnotation("CONSTANT_VALUE");
    NdAssert.assertNotNull(nct);
    
    // Get the destination of the constant value
    NdModelVariable nmvResultExpr = (NdModelVariable) v.getAnnotation("EXPR_VAR");
    NdAssert.assertNotNull(nmvResultExpr);
    
    // Perform the assignment
    nmvResultExpr.setValue(nct);
    
    // Return the unmodified token
    return t;
  }

  
  /**
   * Propagates a built-in SRL constant to a variable (expression or a target
   * variable for constant declaration).
   * @inheritDoc
   */
  public NdToken flowFunc(NdPromSrlConstBuiltIn c, NdStateVertex v, NdToken t) {
    return propagateConstant(v, t);
  }

  /**
   * Propagates a date SRL constant to a variable (expression or a target
   * variable for constant declaration).
   * @inheritDoc
   */  
  public NdToken flowFunc(NdPromSrlConstDate c, NdStateVertex v, NdToken t) {    
    return propagateConstant(v, t);
  }

  /**
   * Propagates an integer SRL constant to a variable (expression or a target
   * variable for constant declaration).
   * @inheritDoc
   */  
  public NdToken flowFunc(NdPromSrlConstInteger c, NdStateVertex v, NdToken t) {
    return propagateConstant(v, t);
  }

  /**
   * Propagates a money SRL constant to a variable (expression or a target
   * variable for constant declaration).
   * @inheritDoc
   */  
  public NdToken flowFunc(NdPromSrlConstMoney c, NdStateVertex v, NdToken t) {
    return propagateConstant(v, t);
  }

  /**
   * Propagates a real SRL constant to a variable (expression or a target
   * variable for constant declaration).
   * @inheritDoc
   */
  public NdToken flowFunc(NdPromSrlConstReal c, NdStateVertex v, NdToken t) {
    return propagateConstant(v, t);
  }

  /**
   * Propagates a string SRL constant to a variable (expression or a target
   * variable for constant declaration).
   * @inheritDoc
   */
  public NdToken flowFunc(NdPromSrlConstString c, NdStateVertex v, NdToken t) {
    return propagateConstant(v, t);
  }

  /**
   * Propagates a time SRL constant to a variable (expression or a target
   * variable for constant declaration).
   * @inheritDoc
   */   
  public NdToken flowFunc(NdPromSrlConstTime c, NdStateVertex v, NdToken t) {    
    return propagateConstant(v, t);
  }

  /**
   * Propagates a time stamp SRL constant to a variable (expression or a target
   * variable for constant declaration).
   * @inheritDoc
   */  
  public NdToken flowFunc(NdPromSrlConstTimeStamp c, NdStateVertex v, NdToken t) {    
    return propagateConstant(v, t);
  }

  // ================================================================
  // Expressions: Variable references
  
  /**
   * Parameters are unmodified, but can be used in the component of interest.
   */
  public NdToken flowFunc (NdPromSrlParameter p, NdStateVertex v, NdToken t) {
    // Trace
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID,"Formal parameter");
    }
    
    // Get token
    NdSymbolicEvaluatorToken nset = (NdSymbolicEvaluatorToken) t;
    
    // Get the input variable
    NdModelVariable nmvExprVar = (NdModelVariable) v.getAnnotation("EXPR_VAR");
    NdAssert.assertNotNull(nmvExprVar);
    
    // A parameter becomes a free symbol of its own name and type, so later predicates stay
    // expressed in terms of the inputs that a test case has to choose.
    NdNamedTerm expr = new NdNamedTerm(nmvExprVar.getType(), nmvExprVar.getName());
    nmvExprVar.setValue(expr);
    
    return nset;
  }

  private void propagateVariable(NdStateVertex v) {
    NdModelVariable inputVar = (NdModelVariable) v.getAnnotation("OP1_VAR");
    NdModelVariable exprVar = (NdModelVariable) v.getAnnotation("EXPR_VAR");
    // With an input variable, its current value is shared, not copied. Without one, the expression
    // becomes a free symbol named after the expression variable, for example a term with that
    // variable's name and type.
    if (inputVar != null) {
      exprVar.setValue (inputVar.getValue());
    }
    else {
      // EXPR_VAR must be annotated; only OP1_VAR is optional here.
      exprVar.setValue (new NdNamedTerm(exprVar.getType(), exprVar.getName()));
    }
  }
  
  /**
   * Propagates the input map variable to parent vertices, using the type of
   * this variable as the expression type.
   * @inheritDoc
   */
  public NdToken flowFunc(NdPromSrlVariable v, NdStateVertex sv, NdToken t) {
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID,"SRL Variable " + v.getName());
    }
    propagateVariable(sv);
    return t;
  }
  
  
  // ================================================================
  // Expressions: Binary arithmetic

  /**
   * Evaluated a binary arithmetic expression and assigns the result to the
   * result variable.
   * @inheritDoc
   */
  public NdToken flowFunc(NdPromSrlArithmetic e, NdStateVertex v, NdToken t) {
    // Trace
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID,"Binary arithmetical expression");
    }
    
    // Extract variable arguments and result
    NdModelVariable nmvOp1 = (NdModelVariable) v.getAnnotation("OP1_VAR");
    NdModelVariable nmvOp2 = (NdModelVariable) v.getAnnotation("OP2_VAR");  
    NdModelVariable nmvExprVar = (NdModelVariable) v.getAnnotation("EXPR_VAR");

    // Extract predicate arguments from the model variables
    NdFormula leftPredicate = (NdFormula) nmvOp1.getValue();
    NdFormula rightPredicate = (NdFormula) nmvOp2.getValue();
    
    // Get the constant value for the outcome
    NdConstantTerm nct = (NdConstantTerm) v.getAnnotation("CONSTANT_VALUE");
    // A folded constant takes priority over building a formula. Both operands are still read
    // first, so OP1_VAR and OP2_VAR must be present and non-null either way.
    try {
      // Check, if the constant value was computed
      if (nct != null) {
        // Value was computed: store the constant
        nmvExprVar.setValue(nct);
      }
      else {
        // Value was not computed: make an expression
        // with parameters
        switch(e.getSrlArithmeticOp()) {
          case 1:
            nmvExprVar.setValue(new NdArithmeticalAddFormula(verificationContext,leftPredicate,rightPredicate));
            break;
          case 4:
            nmvExprVar.setValue(new NdArithmeticalDivFormula(verificationContext,leftPredicate,rightPredicate));
            break;
          case 5:
            nmvExprVar.setValue(new NdArithmeticalDivIntFormula(verificationContext,leftPredicate,rightPredicate));
            break;
          case 6:
            nmvExprVar.setValue(new NdArithmeticalModFormula(verificationContext,leftPredicate,rightPredicate));
            break;
          case 3:
            nmvExprVar.setValue(new NdArithmeticalMulFormula(verificationContext,leftPredicate,rightPredicate));
            break;
          case 2:
            nmvExprVar.setValue(new NdArithmeticalSubFormula(verificationContext,leftPredicate,rightPredicate));
            break;
          default:
            break;
        }
      }             
    }
    catch (NdFormulaException err) {
      // TODO Log
    }    
    return t;
  }

  // ================================================================
  // Expressions: Binary comparison

  /**
   * Evaluates a binary comparison expression and assigns the result to the
   * result logical variable.
   * @inheritDoc
   */
  public NdToken flowFunc(NdPromSrlComparison e, NdStateVertex v, NdToken t) {
    // Trace
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID,"Relational expression");
    }
    
    // Extract variable arguments and result
    NdModelVariable nmvOp1 = (NdModelVariable) v.getAnnotation("OP1_VAR");
    NdModelVariable nmvOp2 = (NdModelVariable) v.getAnnotation("OP2_VAR");  
    NdModelVariable nmvExprVar = (NdModelVariable) v.getAnnotation("EXPR_VAR");
    
    NdFormula leftPredicate = (NdFormula) nmvOp1.getValue();
    NdFormula rightPredicate = (NdFormula) nmvOp2.getValue();    
    try {
      // The SRL comparison code is mapped to a relational operator by the helper. On a formula
      // exception EXPR_VAR keeps its previous value.
      NdAbstractFormula predicate = new NdRelationalPredicate(
        verificationContext, 
        NdModelAstPromHelper.getRelationalOperator(e.getSrlComparisonOp()),
        leftPredicate, rightPredicate);
      
      // Check the negation
      if (e.getNegated()) {
        predicate = new NdLogicalNotFormula(verificationContext, predicate);
      }
      nmvExprVar.setValue(predicate);      
    }
    catch (NdFormulaException err) {
      // TODO Logging
    }
    
    return t;
  }


  // ================================================================
  // Expressions: Local named variable declaration
  
  /**
   * Propagates the value of the declared variable.
   * @inheritDoc
   */
  public NdToken flowFunc(NdPromSrlVariableDeclaration d, NdStateVertex v, NdToken t) {
    // Trace
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID,"Variable declaration " + d.getVariableName());
    }    
    propagateVariable(v);
    return t;
  }
  
  
  // ==============================================================
  // Assignment

  /**
   * Updates the value of symbolic evaluation token according to
   * the assignment statement.
   * @param s abstract syntax tree node
   * @param v used to retrieve input annotations
   * @param t token, which is modified in-place
   * @return the modified token
   */
  public NdToken flowFunc (NdPromSrlAssignment s, NdStateVertex v, NdToken t) {    
    NdModelVariable rvalueVar = (NdModelVariable) v.getAnnotation("OP2_VAR");
    NdModelVariable lvalueVar = (NdModelVariable) v.getAnnotation("OP1_VAR");
    // The rvalue's symbolic value is stored into the lvalue variable. The token itself is not
    // changed, because the evaluation state lives in the model variables.
    lvalueVar.setValue(rvalueVar.getValue());
    return t;    
  }

  public NdToken flowFunc(NdPromSrlLocalNamedObject o, NdStateVertex v, NdToken t) {
    // Handled by the adapter's default behaviour; this strategy adds nothing for local named
    // objects.
    return super.flowFunc(o, v, t);
  }

  /**
   * Return this strategy's component name.
   */
  public String getComponentName() {
    return COMPONENT_ID;
  }

  // ================================================================
  // Logical expressions
  
  /**
   * Collects the value of the predicates. Creates a predicate,
   * according to the operator and the types of logical operands.
   * @inheritDoc
   */
  public NdToken flowFunc(NdPromSrlLogical e, NdStateVertex v, NdToken t) {
    // Trace
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID,"Binary logical expression");
    }
    
    // Extract variable arguments and result
    NdModelVariable nmvOp1 = (NdModelVariable) v.getAnnotation("OP1_VAR");
    NdModelVariable nmvOp2 = (NdModelVariable) v.getAnnotation("OP2_VAR");  
    NdModelVariable nmvExprVar = (NdModelVariable) v.getAnnotation("EXPR_VAR");
    
    NdFormula leftPredicate = (NdFormula) nmvOp1.getValue();
    NdFormula rightPredicate = (NdFormula) nmvOp2.getValue();
    // A folded constant short-circuits both constructions. The operands are still cast beforehand,
    // so they must hold formulas.
    NdConstantLogical ncl = (NdConstantLogical) v.getAnnotation("CONSTANT_VALUE");
    if (ncl != null) {
      // Binary expression was evaluated, signal
      // the same value
      nmvExprVar.setValue(ncl);
    } 
    else {
      // If the left predicate is logical, its type would be the logical
      // type
      int index = e.getSrlLogicalOp();
      // The type of the left operand alone picks the construction. Logical operands are combined
      // with AND/OR formulas; anything else is treated as a relational set and combined by
      // intersection or union.
      if (leftPredicate.getType() == NdConstantLogical.logicalType)  {
        // Code 1 means conjunction; every other code is treated as disjunction.
        if (index == 1) {
          // Assign a logical conjunction
          nmvExprVar.setValue(new NdLogicalAndFormula(verificationContext,leftPredicate, rightPredicate));
        }
        else {
          // Assume the only other possibility - logical disjunction
          nmvExprVar.setValue(new NdLogicalOrFormula(verificationContext,leftPredicate, rightPredicate));
        }
      }
      else {
        // If the left predicate is not logical, assume that both
        // left and right predicates are relational. Their intersection
        // (performed on the sets of data passing the predicate)
        // would correspond to logical AND of predicates. Their union
        // (also performed on the sets of data passing the predicate)
        // would correspond to logical OR of predicates.
        // No logical negation is allowed, such as 
        // (NOT x>0 AND NOT x<0) 
        // is illegal, because it turns into empty set & empty set,
        // while it should be x=0

        try {
          // Safeguard the computation
          if (index == 1) {
            // Assign a logical conjunction
            nmvExprVar.setValue(new NdRelationalIntersection(verificationContext,leftPredicate, rightPredicate));
          }
          else {
            // Assume the only other possibility - logical disjunction
            nmvExprVar.setValue(new NdRelationalUnion(verificationContext,leftPredicate, rightPredicate));
          }          
        }
        catch (NdFormulaException ex) {
          // TODO: Logging
        }
      }
    }    
    return t;
  }
  
  /**
   * Adds a new predicate to the branching scope.
   */
  private NdToken branchCondition (NdPromSrlExpressionContainer c, NdStateVertex v, NdToken t, boolean exit, boolean continueFirst) {
    // We should have a logical value for the condition
    NdConstantLogical  ncl = (NdConstantLogical) v.getAnnotation("CONSTANT_VALUE");
    
    // OP1_VAR and EXPR_VAR must both be annotated even when a folded constant exists, because
    // OP1_VAR is read before the constant check.
    NdModelVariable nmvOp1 = (NdModelVariable) v.getAnnotation("OP1_VAR");
    NdModelVariable nmvPredicate = (NdModelVariable) v.getAnnotation("EXPR_VAR");
    NdFormula predicate = (NdFormula) nmvOp1.getValue();
    
    // A folded logical constant replaces the operand's symbolic value, so both branches are built
    // from the constant and its negation.
    if (ncl != null) {
      // The expression was evaluated to logical constant
      // Add the condition to branching scope - no harm in
      // duplication. Rewriter should take care of it
      predicate = ncl;
    }
    
    // The top-level predicate stored in EXPR_VAR is the same object attached to the first branch
    // below. The opposite branch gets a separately built negation.
    NdTopLevelPredicate nombp = new NdTopLevelPredicate(predicate, v);
    
    // The expression was evaluated to a predicate, signal
    // the same predicate as a token.
    nmvPredicate.setValue(nombp);

    // When continueFirst is true, the "true" branch carries the predicate and the "false" branch
    // its negation; when false, the labels swap, so "false" carries the predicate and "true" the
    // negation. Until passes false and While and Test pass true. Swapping the arguments at a call
    // site inverts which branch the test generator treats as satisfying the condition.
    if (continueFirst) {
      // Add the true branch
      NdBranchAnnotationImpl nba = new NdBranchAnnotationImpl(false);
      // Branch keys are the label followed by the vertex id, so vertex 7 yields "true7" and
      // "false7". This keeps the keys of different vertices distinct within one branching scope.
      v.getBranchingScope().addBranch("true" + v.getId(), nba);
      nba.put("SymbolicTestCondition", nombp);
      
      // Add the negation of the predicate to a fork
      NdTopLevelPredicate nombpNeg = new NdTopLevelPredicate(new NdLogicalNotFormula(verificationContext,predicate), v);
      NdBranchAnnotationImpl nbaf = new NdBranchAnnotationImpl(false);
      v.getBranchingScope().addBranch("false" + v.getId(), nbaf);
      nbaf.put("SymbolicTestCondition", nombpNeg);
    }
    else {
      // Add the false branch
      NdBranchAnnotationImpl nba = new NdBranchAnnotationImpl(false);
      v.getBranchingScope().addBranch("false" + v.getId(), nba);
      nba.put("SymbolicTestCondition", nombp);
      
      // Add the negation of the predicate to a fork
      NdTopLevelPredicate nombpNeg = new NdTopLevelPredicate(new NdLogicalNotFormula(verificationContext,predicate), v);
      NdBranchAnnotationImpl nbaf = new NdBranchAnnotationImpl(false);
      v.getBranchingScope().addBranch("true" + v.getId(), nbaf);
      nbaf.put("SymbolicTestCondition", nombpNeg);
    }
    
    return t;
  }
  
  /**
   * This function is only meant to check that the value is in logical
   * domain. This node has two out-edges. It corresponds to a logical
   * statement.
   * @inheritDoc
   */
  public NdToken flowFunc(NdPromSrlTest t, NdStateVertex v, NdToken tk) {
    // Trace
    if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
      NdVerifierLog.trace(COMPONENT_ID,"Test Condition");
    }
    
    return branchCondition (t, v, tk, false, true);
  }

  /**
   * Passes the token through unchanged.
   * @inheritDoc
   */
  public NdToken flowFunc(NdPromSrlIf i, NdStateVertex v, NdToken t) {
    // No predicate is built and no branch is added at this vertex.
    return t;
  }

  /**
   * This function has two out-edges. It tests its condition and 
   * branches in one or another way. 
   * @inheritDoc
   */
  public NdToken flowFunc(NdPromSrlWhile w, NdStateVertex v, NdToken t) {
    return branchCondition (w, v, t, false, true);
  }
  
  /**
   * This function takes the exit edge first. It corresponds to 
   * conditional loop.
   * @inheritDoc
   */  
  public NdToken flowFunc(NdPromSrlUntil u, NdStateVertex v, NdToken t) {
    return branchCondition (u, v, t, false, false);
  }
  
  /**
   * Creates a predicate with an equality test inside. Signals the
   * predicate as a token, adds the predicate to the branch.
   * @inheritDoc
   */
  public NdToken flowFunc(NdPromSrlCase c, NdStateVertex v, NdToken t)  {
    NdConstantLogical  ncl = (NdConstantLogical) v.getAnnotation("CONSTANT_VALUE");
    
    NdModelVariable nmvOp1 = (NdModelVariable) v.getAnnotation("OP1_VAR");
    NdModelVariable nmvOp2 = (NdModelVariable) v.getAnnotation("OP2_VAR");
    NdModelVariable nmvPredicate = (NdModelVariable) v.getAnnotation("EXPR_VAR");
    NdFormula leftPredicate = (NdFormula) nmvOp1.getValue();
    // A folded constant replaces the selector side only; OP2_VAR is still read for the case value.
    if (ncl != null) {
      // The expression was evaluated to logical constant
      // Add the condition to branching scope - no harm in
      // duplication. Rewriter should take care of it
      leftPredicate = ncl;
    }
    NdFormula rightPredicate = (NdFormula) nmvOp2.getValue();
    NdTopLevelPredicate nombp = null;
    // If the formula cannot be built, the trace is printed, and neither EXPR_VAR nor the branching
    // scope is updated for this vertex.
    try {
      // A case matches when the selector equals the case value, so the condition is OP1 == OP2
      // wrapped as a top-level predicate. Only the "true" branch is registered for a case vertex.
      nombp = new NdTopLevelPredicate (
        new NdRelationalPredicate(verificationContext,NdOperator.EQUAL, leftPredicate,rightPredicate),
        v);
      
      // The expression was evaluated to a predicate, signal
      // the same predicate as a token.
      nmvPredicate.setValue(nombp); 
      
      // Add the true branch
      NdBranchAnnotationImpl nba = new NdBranchAnnotationImpl(false);
      v.getBranchingScope().addBranch("true" + v.getId(), nba);
      nba.put("SymbolicTestCondition", nombp);
   } 
    catch (NdFormulaException e) {
      e.printStackTrace();
    }
    return t;
  }
  
  private NdFormula firstOperand (NdModelVariable v) {
    // Takes child 0 of the formula held by the variable. The value must be a non-null formula with
    // at least one child, otherwise this throws.
    NdFormula predicate = (NdFormula) v.getValue();
    return predicate.getChildren()[0];
  }
  
  /**
   * Performs OR operation on the expressions contained in this variable
   */
  private NdFormula disjoinOperands(NdFormula trueBranchPredicate, NdModelVariable[] predicates) throws NdFormulaException {
    NdFormula disjunctionPredicate = null;
    int ndVariables = predicates.length;
    // At least one case variable is required. An empty OP_VARS array fails this assertion.
    NdBaseObject.advAssert(ndVariables>0);
    // With a single case there is no OR node; that case's condition is returned as is.
    if (ndVariables == 1) {
      // Takes exactly one expression
      disjunctionPredicate = firstOperand(predicates[0]);
    }
    else {
      // Take the last two expressions
      int index = ndVariables - 1;
      // Builds a right-nested disjunction in operand order. For four case variables p0..p3 the
      // result is OR(p0, OR(p1, OR(p2, p3))). The loop consumes the rest from index ndVariables-3
      // down to 0.
      NdFormula lastPredicate = firstOperand(predicates[index--]);
      NdFormula nextToLastPredicate = firstOperand (predicates[index--]);
      NdFormula partialConjunction = new NdLogicalOrFormula(
        verificationContext,nextToLastPredicate, lastPredicate);
      while (index >=0) {
        NdFormula nextPredicate = firstOperand (predicates[index--]);
        partialConjunction = new NdLogicalOrFormula (
          verificationContext,nextPredicate, partialConjunction);
      }
      disjunctionPredicate = partialConjunction;
    }
    return disjunctionPredicate;    
  }
  
  /**
   * Computes a logical disjunction of all predicates from
   * case statements above. Negates the predicate and adds
   * as a branch.
   */
  public NdToken flowFunc(NdPromSrlOtherwise o, NdStateVertex v, NdToken t) {
    NdConstantLogical  ncl = (NdConstantLogical) v.getAnnotation("CONSTANT_VALUE");
    
    NdModelVariable nmvOp1 = (NdModelVariable) v.getAnnotation("OP1_VAR");
    NdModelVariable [] nmvOps = (NdModelVariable[]) v.getAnnotation("OP_VARS");
    NdFormula leftPredicate = (NdFormula) nmvOp1.getValue();
    if (ncl != null) {
      // The expression was evaluated to logical constant
      // Add the condition to branching scope - no harm in
      // duplication. Rewriter should take care of it
      leftPredicate = ncl;
    }
    try {
      // Otherwise holds exactly when none of the earlier case conditions holds: it is the NOT of
      // their disjunction. OP_VARS must be the array of the case vertices' result variables.
      NdFormula disjunctionPredicate = disjoinOperands (leftPredicate, nmvOps);
      NdTopLevelPredicate nombp = new NdTopLevelPredicate (
        new NdLogicalNotFormula(verificationContext,disjunctionPredicate), v);
      NdBranchAnnotationImpl nbai = new NdBranchAnnotationImpl(false);
      // Only a "true" branch is added here, since otherwise has a single outgoing path.
      v.getBranchingScope().addBranch("true" + v.getId(), nbai);
      nbai.put("SymbolicTestCondition", nombp);
      // This is the only branch of the otherwise. We've added the 
      // negation.
    }
    catch (NdFormulaException  e) {
      e.printStackTrace();
    }
    return t;
  }  
}
