/*
 * Walks SRL syntax trees of expressions and statements, visitor style, without computing any
 * value. evaluateExpression and evaluateStatement pick a handler for each node by its runtime
 * class. Composite handlers recurse into their child expressions and statement arrays, and
 * constant handlers do nothing. Nine expression kinds and five statement kinds are left abstract,
 * so subclasses decide what a visit does. A scope element, taken from setScope or fetched lazily
 * from the filter command, backs the lookupElement helpers. Null arrays count as empty; null or
 * unrecognised nodes are skipped, with a trace only in debug mode.
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlArg;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlArithmeticAssignment;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlAssignment;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlBinaryExpr;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlBinding;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlBlock;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlCall;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlCase;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlCast;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlCatch;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlClassTest;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlConcat;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlConstBuiltIn;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlConstDate;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlConstInteger;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlConstMoney;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlConstReal;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlConstString;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlConstTime;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlConstTimeStamp;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlCreate;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlDelete;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlExpr;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlForEach;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlGenericArg;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlGenericType;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlIdentifier;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlIf;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlIndexed;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlInstantiation;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlInstantiationAssignment;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlLocalNamedObject;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlLoop;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlMemberProperty;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlMethod;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNew;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlOld;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlQuantifiedTest;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlQuantity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRaw;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlReturn;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlSelect;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlStmt;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlThrow;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlTry;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlUnaryExpr;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlVariableDeclaration;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;
import com.quarilix.util.NdSystemProperties;

/**
 * Subclasses must implement the abstract hooks, and may override any other handler. An override
 * that still calls the base method keeps the recursion into children, so the rest of the tree is
 * still visited.
 */
public abstract class NdTemplateRepositorySrlExpressionEvaluator {
  /**
   * May be null, as with the no-arg constructor; it is only read by getScope, as a fallback source
   * for the scope.
   */
  private NdTemplateRepositoryQueryFilterCommand filterCommand;
  /**
   * Cached lookup scope; null means not resolved yet, and getScope then tries to fetch it again.
   */
  private NdTemplateRepositoryElement scope;
  
  /**
   * Nothing is read from the filter command here, so its scope is only fetched on the first lookup
   * that needs it, not at construction.
   */
  public NdTemplateRepositorySrlExpressionEvaluator(NdTemplateRepositoryQueryFilterCommand filterCommand) {
    super();
    this.filterCommand = filterCommand;
  }

  /**
   * With no filter command, setScope must be called before any lookupElement call, or getScope
   * throws.
   */
  public NdTemplateRepositorySrlExpressionEvaluator() {
    this(null);
  }

  /**
   * Returns the cached scope if present; otherwise it asks the filter command and caches the
   * answer. If the filter command itself yields null, nothing useful is cached and the next call
   * asks again. For example, with setScope(e) called first, the filter command is never consulted
   * and e is returned.
   */
  private NdTemplateRepositoryElement getScope() throws NdTemplateRepositoryQueryException {
    if (scope == null) {
      if (filterCommand == null) {
        // Reached only when setScope has supplied no scope and there is no filter command to fall
        // back to; the message text is looked up by key.
        throw new NdTemplateRepositoryQueryException(NdStrings.getString("CantFindScopeForEvaluationExpression"));
      }
      // Cached so every later lookup in the same walk resolves against the same element, until
      // setScope replaces it.
      scope = filterCommand.getScope();
    }
    return scope;
  }
  
  /**
   * Resolves the name against the current scope, so the scope rule of getScope applies here.
   */
  protected Object lookupElement(String nameString) throws NdTemplateRepositoryQueryException {
    // Resolution is delegated wholly to the utility class; the returned Object is whatever that
    // utility produces for this name and scope.
    return NdTemplateRepositoryQueryFilterCommandUtilities.lookupElement(nameString, getScope());
  }
  
  /**
   * Same scope rule as the string overload, but resolves a generic type node rather than a plain
   * name.
   */
  protected Object lookupElement(NdTemplateRepositorySrlGenericType targetSrlGenericType) throws NdTemplateRepositoryQueryException {
    return NdTemplateRepositoryQueryFilterCommandUtilities.lookupElement(targetSrlGenericType, getScope());
  }
  
  /**
   * Checks the same eight constant classes that evaluateExpression sends to empty handlers. Only
   * the top node is tested: a binary expression of two integer constants gives false. A null
   * argument also gives false, because instanceof is false for null.
   */
  protected boolean isConstantExpr(NdTemplateRepositorySrlExpr srlExpr) {
    boolean result = false;
    if (srlExpr instanceof NdTemplateRepositorySrlConstBuiltIn ||
        srlExpr instanceof NdTemplateRepositorySrlConstDate ||
        srlExpr instanceof NdTemplateRepositorySrlConstInteger ||
        srlExpr instanceof NdTemplateRepositorySrlConstMoney ||
        srlExpr instanceof NdTemplateRepositorySrlConstReal ||
        srlExpr instanceof NdTemplateRepositorySrlConstString ||
        srlExpr instanceof NdTemplateRepositorySrlConstTime ||
        srlExpr instanceof NdTemplateRepositorySrlConstTimeStamp) {
      result = true;
    }
    return result;
  }

  /**
   * Replaces any scope fetched so far. Passing null clears the cache, so the next lookup falls
   * back to the filter command again.
   */
  public void setScope(NdTemplateRepositoryElement scope) {
    this.scope = scope;
  }
  
  //
  // expressions
  //

  public void evaluateExpressions(NdTemplateRepositorySrlExpr[] ntrsExprs) throws NdTemplateRepositoryQueryException {
    // A null array is treated as length zero. Elements are visited in index order, and a null
    // element goes to the fallback branch of evaluateExpression.
    int exprsLength = ntrsExprs != null ? ntrsExprs.length : 0;
    for (int i=0; i<exprsLength; i++) {
      evaluateExpression(ntrsExprs[i]);
    }
  }

  /**
   * The first matching instanceof branch wins, so if one listed node class extends another, its
   * place in this chain decides which handler runs. Nothing is returned; any effect of a visit
   * comes from the handlers a subclass overrides.
   */
  public void evaluateExpression(NdTemplateRepositorySrlExpr ntrsExpr) throws NdTemplateRepositoryQueryException {
    // binary expressions
    if (ntrsExpr instanceof NdTemplateRepositorySrlBinaryExpr) {
      evaluateBinaryExpr((NdTemplateRepositorySrlBinaryExpr)ntrsExpr);
      // unary expressions
    } else if (ntrsExpr instanceof NdTemplateRepositorySrlUnaryExpr) {
      evaluateUnaryExpr((NdTemplateRepositorySrlUnaryExpr)ntrsExpr);
      // concatenations
    } else if (ntrsExpr instanceof NdTemplateRepositorySrlConcat) {
      evaluateConcat((NdTemplateRepositorySrlConcat)ntrsExpr);
      // constant builtins
    } else if (ntrsExpr instanceof NdTemplateRepositorySrlConstBuiltIn) {
      evaluateConstBuiltIn((NdTemplateRepositorySrlConstBuiltIn)ntrsExpr);
      // constant dates
    } else if (ntrsExpr instanceof NdTemplateRepositorySrlConstDate) {
      evaluateConstDate((NdTemplateRepositorySrlConstDate)ntrsExpr);
      // constant integers
    } else if (ntrsExpr instanceof NdTemplateRepositorySrlConstInteger) {
      evaluateConstInteger((NdTemplateRepositorySrlConstInteger)ntrsExpr);
      // constant moneys
    } else if (ntrsExpr instanceof NdTemplateRepositorySrlConstMoney) {
      evaluateConstMoney((NdTemplateRepositorySrlConstMoney)ntrsExpr);
      // constant reals
    } else if (ntrsExpr instanceof NdTemplateRepositorySrlConstReal) {
      evaluateConstReal((NdTemplateRepositorySrlConstReal)ntrsExpr);
      // constant strings
    } else if (ntrsExpr instanceof NdTemplateRepositorySrlConstString) {
      evaluateConstString((NdTemplateRepositorySrlConstString)ntrsExpr);
      // constant times
    } else if (ntrsExpr instanceof NdTemplateRepositorySrlConstTime) {
      evaluateConstTime((NdTemplateRepositorySrlConstTime)ntrsExpr);
      // constant timestamps
    } else if (ntrsExpr instanceof NdTemplateRepositorySrlConstTimeStamp) {
      evaluateConstTimeStamp((NdTemplateRepositorySrlConstTimeStamp)ntrsExpr);
      // indexeds
    } else if (ntrsExpr instanceof NdTemplateRepositorySrlIndexed) {
      evaluateIndexed((NdTemplateRepositorySrlIndexed)ntrsExpr);
      // methods
    } else if (ntrsExpr instanceof NdTemplateRepositorySrlMethod) {
      evaluateMethod((NdTemplateRepositorySrlMethod)ntrsExpr);
      // quantities
    } else if (ntrsExpr instanceof NdTemplateRepositorySrlQuantity) {
      evaluateQuantity((NdTemplateRepositorySrlQuantity)ntrsExpr);
      // raws
    } else if (ntrsExpr instanceof NdTemplateRepositorySrlRaw) {
      evaluateRaw((NdTemplateRepositorySrlRaw)ntrsExpr);
      // calls
    } else if (ntrsExpr instanceof NdTemplateRepositorySrlCall) {
      evaluateCall((NdTemplateRepositorySrlCall)ntrsExpr);
      // casts
    } else if (ntrsExpr instanceof NdTemplateRepositorySrlCast) {
      evaluateCast((NdTemplateRepositorySrlCast)ntrsExpr);
      // class tests
    } else if (ntrsExpr instanceof NdTemplateRepositorySrlClassTest) {
      evaluateClassTest((NdTemplateRepositorySrlClassTest)ntrsExpr);
      // identifiers
    } else if (ntrsExpr instanceof NdTemplateRepositorySrlIdentifier) {
      evaluateIdentifier((NdTemplateRepositorySrlIdentifier)ntrsExpr);
      // instantiations
    } else if (ntrsExpr instanceof NdTemplateRepositorySrlInstantiation) {
      evaluateInstantiation((NdTemplateRepositorySrlInstantiation)ntrsExpr);
      // member properties
    } else if (ntrsExpr instanceof NdTemplateRepositorySrlMemberProperty) {
      evaluateMemberProperty((NdTemplateRepositorySrlMemberProperty)ntrsExpr);
      // news
    } else if (ntrsExpr instanceof NdTemplateRepositorySrlNew) {
      evaluateNew((NdTemplateRepositorySrlNew)ntrsExpr);
      // olds
    } else if (ntrsExpr instanceof NdTemplateRepositorySrlOld) {
      evaluateOld((NdTemplateRepositorySrlOld)ntrsExpr);
      // quantified tests
    } else if (ntrsExpr instanceof NdTemplateRepositorySrlQuantifiedTest) {
      evaluateQuantifiedTest((NdTemplateRepositorySrlQuantifiedTest)ntrsExpr);
      // none (or any other type)
    } else {
      // Null and unlisted node kinds are skipped, not reported as errors. A null child, such as a
      // missing operand, ends here and only prints this line when debug mode is on.
      dbgTrace("A unknown expr type: "+(ntrsExpr != null ? ntrsExpr.getClass().getName() : null));
    }
  }
  
  // binary expressions
  
  public void evaluateBinaryExpr(NdTemplateRepositorySrlBinaryExpr ntrsBinaryExpr) throws NdTemplateRepositoryQueryException {
    // The left operand and its whole subtree are walked before the right one, so subclasses see
    // operands from left to right.
    evaluateExpression(ntrsBinaryExpr.getSrlExpr1());
    evaluateExpression(ntrsBinaryExpr.getSrlExpr2());
  }

  // unary expressions

  public void evaluateUnaryExpr(NdTemplateRepositorySrlUnaryExpr ntrsUnaryExpr) throws NdTemplateRepositoryQueryException {
    evaluateExpression(ntrsUnaryExpr.getSrlExpr());
  }
  
  // concatenations

  public void evaluateConcat(NdTemplateRepositorySrlConcat ntrsConcat) throws NdTemplateRepositoryQueryException {
    // Same left-then-right order as binary expressions.
    evaluateExpression(ntrsConcat.getSrlExpr1());
    evaluateExpression(ntrsConcat.getSrlExpr2());
  }
  
  // constant builtins
  
  public void evaluateConstBuiltIn(NdTemplateRepositorySrlConstBuiltIn ntrsConstBuiltIn) throws NdTemplateRepositoryQueryException {
    // do nothing
  }

  // constant dates
  
  public void evaluateConstDate(NdTemplateRepositorySrlConstDate ntrsConstDate) throws NdTemplateRepositoryQueryException {
    // do nothing
  }

  // constant integers
  
  public void evaluateConstInteger(NdTemplateRepositorySrlConstInteger ntrsConstInteger) throws NdTemplateRepositoryQueryException {
    // do nothing
  }

  // constant moneys
  
  public void evaluateConstMoney(NdTemplateRepositorySrlConstMoney ntrsConstMoney) throws NdTemplateRepositoryQueryException {
    // do nothing
  }

  // constant reals
  
  public void evaluateConstReal(NdTemplateRepositorySrlConstReal ntrsConstReal) throws NdTemplateRepositoryQueryException {
    // do nothing
  }

  // constant strings
  
  public void evaluateConstString(NdTemplateRepositorySrlConstString ntrsConstString) throws NdTemplateRepositoryQueryException {
    // do nothing
  }
  
  // constant times
  
  public void evaluateConstTime(NdTemplateRepositorySrlConstTime ntrsConstTime) throws NdTemplateRepositoryQueryException {
    // do nothing
  }
  
  // constant timestamps
  
  public void evaluateConstTimeStamp(NdTemplateRepositorySrlConstTimeStamp ntrsConstTimeStamp) throws NdTemplateRepositoryQueryException {
    // do nothing
  }

  // indexeds
  
  public void evaluateIndexed(NdTemplateRepositorySrlIndexed ntrsIndexed) throws NdTemplateRepositoryQueryException {
    // The indexed base expression is walked first, then each index expression in order; a null
    // index array is skipped.
    evaluateExpression(ntrsIndexed.getSrlExpr());
    evaluateExpressions(ntrsIndexed.getIndexSrlExprs());
  }

  // methods
  
  public void evaluateMethod(NdTemplateRepositorySrlMethod ntrsMethod) throws NdTemplateRepositoryQueryException {
    // evaluate expression
    evaluateExpression(ntrsMethod.getSrlExpr());
    // evaluate srl generic args
    NdTemplateRepositorySrlGenericArg[] srlGenericArgs = ntrsMethod.getSrlGenericArgs();
    // A null generic-argument array counts as empty, so a method with no arguments only visits its
    // target expression.
    int srlGenericArgsLength = srlGenericArgs != null ? srlGenericArgs.length : 0;
    for (int i=0; i<srlGenericArgsLength; i++) {
      // Bindings and plain arguments both contribute only their expression. A generic argument of
      // any other class matches neither branch and is passed over without a trace.
      if (srlGenericArgs[i] instanceof NdTemplateRepositorySrlBinding) {
        evaluateExpression(((NdTemplateRepositorySrlBinding)srlGenericArgs[i]).getSrlExpr());
      } else if (srlGenericArgs[i] instanceof NdTemplateRepositorySrlArg) {
        evaluateExpression(((NdTemplateRepositorySrlArg)srlGenericArgs[i]).getSrlExpr());
      }
    }
  }
  
  // quantities
  
  public void evaluateQuantity(NdTemplateRepositorySrlQuantity ntrsQuantity) throws NdTemplateRepositoryQueryException {
    // A quantity node only visits its single inner expression.
    evaluateExpression(ntrsQuantity.getSrlExpr());
  }

  // raws
  
  public void evaluateRaw(NdTemplateRepositorySrlRaw ntrsRaw) throws NdTemplateRepositoryQueryException {
    // Raw nodes are walked like any other wrapper, by visiting their one inner expression.
    evaluateExpression(ntrsRaw.getSrlExpr());
  }

  // calls

  abstract public void evaluateCall(NdTemplateRepositorySrlCall ntrsCall) throws NdTemplateRepositoryQueryException;

  // casts

  abstract public void evaluateCast(NdTemplateRepositorySrlCast ntrsCast) throws NdTemplateRepositoryQueryException;

  // class tests

  abstract public void evaluateClassTest(NdTemplateRepositorySrlClassTest ntrsClassTest) throws NdTemplateRepositoryQueryException;

  // identifiers
  
  abstract public void evaluateIdentifier(NdTemplateRepositorySrlIdentifier ntrsIdentifier) throws NdTemplateRepositoryQueryException;

  // instantiations

  abstract public void evaluateInstantiation(NdTemplateRepositorySrlInstantiation ntrsInstantiation) throws NdTemplateRepositoryQueryException;

  // member properties

  abstract public void evaluateMemberProperty(NdTemplateRepositorySrlMemberProperty ntrsMemberProperty) throws NdTemplateRepositoryQueryException;

  // new

  abstract public void evaluateNew(NdTemplateRepositorySrlNew ntrsNew) throws NdTemplateRepositoryQueryException;

  // old

  abstract public void evaluateOld(NdTemplateRepositorySrlOld ntrsOld) throws NdTemplateRepositoryQueryException;

  // quantified tests

  abstract public void evaluateQuantifiedTest(NdTemplateRepositorySrlQuantifiedTest ntrsQuantifiedTest) throws NdTemplateRepositoryQueryException;

  //
  // statements
  //
  
  public void evaluateStatements(NdTemplateRepositorySrlStmt[] ntrsStmts) throws NdTemplateRepositoryQueryException {
    // Same rule as evaluateExpressions: a null array is empty, and null entries fall through to
    // the trace branch.
    int stmtsLength = ntrsStmts != null ? ntrsStmts.length : 0;
    for (int i=0; i<stmtsLength; i++) {
      evaluateStatement(ntrsStmts[i]);
    }
  }

  /**
   * Call, member property, method and raw nodes are also dispatched by evaluateExpression to the
   * same handlers, so an override of those handlers sees them both as expressions and as
   * statements.
   */
  public void evaluateStatement(NdTemplateRepositorySrlStmt ntrsStmt) throws NdTemplateRepositoryQueryException {
    // blocks
    if (ntrsStmt instanceof NdTemplateRepositorySrlBlock) {
      evaluateBlock((NdTemplateRepositorySrlBlock)ntrsStmt);
      // calls
    } else if (ntrsStmt instanceof NdTemplateRepositorySrlCall) {
      evaluateCall((NdTemplateRepositorySrlCall)ntrsStmt);
      // deletes
    } else if (ntrsStmt instanceof NdTemplateRepositorySrlDelete) {
      evaluateDelete((NdTemplateRepositorySrlDelete)ntrsStmt);
      // ifs
    } else if (ntrsStmt instanceof NdTemplateRepositorySrlIf) {
      evaluateIf((NdTemplateRepositorySrlIf)ntrsStmt);
      // loops
    } else if (ntrsStmt instanceof NdTemplateRepositorySrlLoop) {
      evaluateLoop((NdTemplateRepositorySrlLoop)ntrsStmt);
      // member properties
    } else if (ntrsStmt instanceof NdTemplateRepositorySrlMemberProperty) {
      evaluateMemberProperty((NdTemplateRepositorySrlMemberProperty)ntrsStmt);
      // methods
    } else if (ntrsStmt instanceof NdTemplateRepositorySrlMethod) {
      evaluateMethod((NdTemplateRepositorySrlMethod)ntrsStmt);
      // raws
    } else if (ntrsStmt instanceof NdTemplateRepositorySrlRaw) {
      evaluateRaw((NdTemplateRepositorySrlRaw)ntrsStmt);
      // returns
    } else if (ntrsStmt instanceof NdTemplateRepositorySrlReturn) {
      evaluateReturn((NdTemplateRepositorySrlReturn)ntrsStmt);
      // selects
    } else if (ntrsStmt instanceof NdTemplateRepositorySrlSelect) {
      evaluateSelect((NdTemplateRepositorySrlSelect)ntrsStmt);
      // throws
    } else if (ntrsStmt instanceof NdTemplateRepositorySrlThrow) {
      evaluateThrow((NdTemplateRepositorySrlThrow)ntrsStmt);
      // trys
    } else if (ntrsStmt instanceof NdTemplateRepositorySrlTry) {
      evaluateTry((NdTemplateRepositorySrlTry)ntrsStmt);
      // assignments
    } else if (ntrsStmt instanceof NdTemplateRepositorySrlAssignment) {
      evaluateAssignment((NdTemplateRepositorySrlAssignment)ntrsStmt);
      // arithmetic assignments
    } else if (ntrsStmt instanceof NdTemplateRepositorySrlArithmeticAssignment) {
      evaluateArithmeticAssignment((NdTemplateRepositorySrlArithmeticAssignment)ntrsStmt);
      // instantiation assignments
    } else if (ntrsStmt instanceof NdTemplateRepositorySrlInstantiationAssignment) {
      evaluateInstantiationAssignment((NdTemplateRepositorySrlInstantiationAssignment)ntrsStmt);
      // creates
    } else if (ntrsStmt instanceof NdTemplateRepositorySrlCreate) {
      evaluateCreate((NdTemplateRepositorySrlCreate)ntrsStmt);
      // for eaches
    } else if (ntrsStmt instanceof NdTemplateRepositorySrlForEach) {
      evaluateForEach((NdTemplateRepositorySrlForEach)ntrsStmt);
      // local named objects
    } else if (ntrsStmt instanceof NdTemplateRepositorySrlLocalNamedObject) {
      evaluateLocalNamedObject((NdTemplateRepositorySrlLocalNamedObject)ntrsStmt);
      // variable declarations
    } else if (ntrsStmt instanceof NdTemplateRepositorySrlVariableDeclaration) {
      evaluateVariableDeclaration((NdTemplateRepositorySrlVariableDeclaration)ntrsStmt);
      // none (or any other type)
    } else {
      // Unknown or null statements are skipped in the same way as unknown expressions.
      dbgTrace("A unknown stmt type: "+(ntrsStmt != null ? ntrsStmt.getClass().getName() : null));
    }
  }
  
  // blocks

  public void evaluateBlock(NdTemplateRepositorySrlBlock ntrsBlock) throws NdTemplateRepositoryQueryException {
    // Nested blocks recurse through evaluateStatement, so tree depth is bounded only by the call
    // stack.
    evaluateStatements(ntrsBlock.getSrlStmts());
  }
  
  // deletes

  public void evaluateDelete(NdTemplateRepositorySrlDelete ntrsDelete) throws NdTemplateRepositoryQueryException {
    // A delete node only visits the expression naming its target.
    evaluateExpression(ntrsDelete.getSrlExpr());
  }

  // ifs
  
  public void evaluateIf(NdTemplateRepositorySrlIf ntrsIf) throws NdTemplateRepositoryQueryException {
    // The test is walked first, then the then-statements and the else-statements. Both branches
    // are visited whatever the test holds, because nothing here runs the code.
    evaluateExpression(ntrsIf.getTestSrlExpr());
    evaluateStatements(ntrsIf.getThenSrlStmts());
    evaluateStatements(ntrsIf.getElseSrlStmts());
  }
  
  // loops

  public void evaluateLoop(NdTemplateRepositorySrlLoop ntrsLoop) throws NdTemplateRepositoryQueryException {
    // The condition and the body are each walked once; the body is not repeated.
    evaluateExpression(ntrsLoop.getSrlExpr());
    evaluateStatements(ntrsLoop.getSrlStmts());
  }
  
  // returns
  
  public void evaluateReturn(NdTemplateRepositorySrlReturn ntrsReturn) throws NdTemplateRepositoryQueryException {
    // A return with no expression reaches the null fallback of evaluateExpression.
    evaluateExpression(ntrsReturn.getSrlExpr());
  }
  
  // selects

  public void evaluateSelect(NdTemplateRepositorySrlSelect ntrsSelect) throws NdTemplateRepositoryQueryException {
    // Order of visits: the selector expression, then the otherwise statements, then each case's
    // expression followed by its statements.
    evaluateExpression(ntrsSelect.getSrlExpr());
    evaluateStatements(ntrsSelect.getOtherwiseSrlStmts());
    NdTemplateRepositorySrlCase[] ndTemplateRepositorySrlCases = ntrsSelect.getSrlCases();
    // The cases array length is read directly, so getSrlCases is expected to give a non-null array
    // here; a case with no statements is allowed, since evaluateStatements treats null as empty.
    for (int i=0; i<ndTemplateRepositorySrlCases.length; i++) {
      evaluateExpression(ndTemplateRepositorySrlCases[i].getSrlExpr());
      evaluateStatements(ndTemplateRepositorySrlCases[i].getSrlStmts());
    }
  }
  
  // throws
  
  public void evaluateThrow(NdTemplateRepositorySrlThrow ntrsThrow) throws NdTemplateRepositoryQueryException {
    // A throw node only visits the expression being thrown.
    evaluateExpression(ntrsThrow.getSrlExpr());
  }
  
  // trys
  
  public void evaluateTry(NdTemplateRepositorySrlTry ntrsTry) throws NdTemplateRepositoryQueryException {
    // Order of visits: the try body, then the finally statements, then each catch block. For a
    // catch, only its statements are walked.
    evaluateStatements(ntrsTry.getSrlStmts());
    evaluateStatements(ntrsTry.getFinallySrlStmts());
    NdTemplateRepositorySrlCatch[] srlCatches = ntrsTry.getSrlCatches();
    // Like the select cases, the catches array is read without a null check, so getSrlCatches is
    // expected to give an array, even if it is empty.
    for (int i=0; i<srlCatches.length; i++) {
      evaluateStatements(srlCatches[i].getSrlStmts());
    }
  }
    
  // assignment

  public void evaluateAssignment(NdTemplateRepositorySrlAssignment ntrsAssignment) throws NdTemplateRepositoryQueryException {
    // The assigned value is walked before the assignee expression, so subclasses see the
    // right-hand side first.
    evaluateExpression(ntrsAssignment.getSrlExpr());
    evaluateExpression(ntrsAssignment.getAssigneeSrlExpr());
  }
  
  // arithmetic assignment

  public void evaluateArithmeticAssignment(NdTemplateRepositorySrlArithmeticAssignment ntrsArithmeticAssignment) throws NdTemplateRepositoryQueryException {
    // Same order as plain assignment: the value expression first, then the assignee.
    evaluateExpression(ntrsArithmeticAssignment.getSrlExpr());
    evaluateExpression(ntrsArithmeticAssignment.getAssigneeSrlExpr());
  }

  // instantiation assignment

  abstract public void evaluateInstantiationAssignment(NdTemplateRepositorySrlInstantiationAssignment ntrsInstantiationAssignment) throws NdTemplateRepositoryQueryException;

  // creates

  abstract public void evaluateCreate(NdTemplateRepositorySrlCreate ntrsCreate) throws NdTemplateRepositoryQueryException;
  
  // for eaches

  abstract public void evaluateForEach(NdTemplateRepositorySrlForEach ntrsForEach) throws NdTemplateRepositoryQueryException;

  // local named objects

  abstract public void evaluateLocalNamedObject(NdTemplateRepositorySrlLocalNamedObject ntrsLocalNamedObject) throws NdTemplateRepositoryQueryException;

  // variable declarations

  abstract public void evaluateVariableDeclaration(NdTemplateRepositorySrlVariableDeclaration ntrsVariableDeclaration) throws NdTemplateRepositoryQueryException;

  //
  // utilities
  //
  
  protected void dbgTrace(String message) {
    // Output goes to standard error and is only printed when the system debug mode flag is on;
    // otherwise the call does nothing.
    if (NdSystemProperties.isDebugModeEnabled()) System.err.println(message);
  }
}
