/*
 * Walks a tree of Srl statement and expression nodes by testing each node's runtime class and
 * passing it to a matching evaluate method. Composite nodes recurse into their children in a fixed
 * order, constant literals are leaves with empty handlers, and nodes that need name or type
 * resolution are left to abstract methods a subclass supplies. Subclasses can resolve names
 * through lookupElement, which uses a scope set by setScope or else fails when no command was
 * given. Node types that match no test are only reported on the error stream in debug mode, so the
 * walk carries on past them.
 */
package com.quarilix.template.repository.query.checker;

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
 * Subclasses must implement fourteen abstract hooks: nine expression kinds and five statement
 * kinds. They may also override the public traversal methods to act before or after recursing into
 * children.
 */
public abstract class NdTemplateRepositorySrlExpressionEvaluator {

	/**
	 * The command for which this 'checker' is responsible.
	 */
	private NdTemplateRepositoryQueryCheckerCommand command;

	/**
	 * The scope used to evaluate expressions.
	 */
	private NdTemplateRepositoryElement scope;

	/**
	 * A constructor.
	 * 
	 * @param command
	 *            The command for which this 'checker' is responsible, may be <code>null</code>.
	 */
	public NdTemplateRepositorySrlExpressionEvaluator(NdTemplateRepositoryQueryCheckerCommand command) {
		super();
		// In the shown code, command is only tested for null in resolveScope, where a null command
		// makes a missing scope an error.
		this.command = command;
	}

	/**
	 * With no command, a caller must call setScope before any lookup, or resolveScope throws.
	 */
	public NdTemplateRepositorySrlExpressionEvaluator() {
		this(null);
	}

	/**
	 * Resolve a scope of evaluation.
	 *
	 * @return the scope of evaluation.
	 * @exception com.quarilix.template.repository.query.NdTemplateRepositoryQueryException
	 *                If the scope of evaluation cannot be resolved.
	 */
	private NdTemplateRepositoryElement resolveScope() throws NdTemplateRepositoryQueryException {
		// Throws only when both scope and command are null; in every other case the current scope
		// field is returned unchanged.
		if (scope == null) {
			if (command == null) {
				// The message text is fetched from the string table by key, so the wording lives
				// outside this class.
				throw new NdTemplateRepositoryQueryException(NdStrings.getString("CantFindScopeForEvaluationExpression"));
			} else {
				scope = null;
			}
		}
		return scope;
	}

	/**
	 * resolveScope runs first, so a missing scope raises the query exception before the utility
	 * lookup is reached.
	 */
	protected Object lookupElement(String elementName) throws NdTemplateRepositoryQueryException {
		return NdTemplateRepositoryQueryCheckerCommandUtilities.lookupElement(elementName, resolveScope());
	}

	/**
	 * Same as the name-based lookup, but resolves a generic type node against the scope; the scope
	 * failure rules are identical.
	 */
	protected Object lookupElement(NdTemplateRepositorySrlGenericType type) throws NdTemplateRepositoryQueryException {
		return NdTemplateRepositoryQueryCheckerCommandUtilities.lookupElement(type, resolveScope());
	}

	/**
	 * Checks only the node's own class against the eight constant literal types. For example, a
	 * ConstInteger gives true, but a BinaryExpr whose operands are both constants gives false,
	 * because children are not inspected.
	 */
	protected boolean isConstantExpr(NdTemplateRepositorySrlExpr expr) {
		boolean retVal = false;
		if (expr instanceof NdTemplateRepositorySrlConstBuiltIn || expr instanceof NdTemplateRepositorySrlConstDate || expr instanceof NdTemplateRepositorySrlConstInteger
				|| expr instanceof NdTemplateRepositorySrlConstMoney || expr instanceof NdTemplateRepositorySrlConstReal || expr instanceof NdTemplateRepositorySrlConstString
				|| expr instanceof NdTemplateRepositorySrlConstTime || expr instanceof NdTemplateRepositorySrlConstTimeStamp) {
			retVal = true;
		}
		return retVal;
	}

	/**
	 * Replaces the scope used by later lookups; passing null puts resolveScope back on its command
	 * check.
	 */
	public void setScope(NdTemplateRepositoryElement scope) {
		this.scope = scope;
	}

	public void evaluateExpressions(NdTemplateRepositorySrlExpr[] srlExprs) throws NdTemplateRepositoryQueryException {
		// A null array gives a count of zero, so nothing is visited and no exception is thrown;
		// null elements are passed through and end up in the unknown-type trace.
		for (int i = 0, count = (srlExprs != null ? srlExprs.length : 0); i < count; i++) {
			evaluateExpression(srlExprs[i]);
		}
	}

	/**
	 * The first matching instanceof test wins, so if node classes ever extend one another, moving
	 * a test changes which handler a node reaches. A null node matches none of the tests and falls
	 * to the trace branch.
	 */
	public void evaluateExpression(NdTemplateRepositorySrlExpr srlExpr) throws NdTemplateRepositoryQueryException {
		if (srlExpr instanceof NdTemplateRepositorySrlBinaryExpr) {
			evaluateBinaryExpr((NdTemplateRepositorySrlBinaryExpr) srlExpr);
		} else if (srlExpr instanceof NdTemplateRepositorySrlUnaryExpr) {
			evaluateUnaryExpr((NdTemplateRepositorySrlUnaryExpr) srlExpr);
		} else if (srlExpr instanceof NdTemplateRepositorySrlConcat) {
			evaluateConcat((NdTemplateRepositorySrlConcat) srlExpr);
		} else if (srlExpr instanceof NdTemplateRepositorySrlConstBuiltIn) {
			evaluateConstBuiltIn((NdTemplateRepositorySrlConstBuiltIn) srlExpr);
		} else if (srlExpr instanceof NdTemplateRepositorySrlConstDate) {
			evaluateConstDate((NdTemplateRepositorySrlConstDate) srlExpr);
		} else if (srlExpr instanceof NdTemplateRepositorySrlConstInteger) {
			evaluateConstInteger((NdTemplateRepositorySrlConstInteger) srlExpr);
		} else if (srlExpr instanceof NdTemplateRepositorySrlConstMoney) {
			evaluateConstMoney((NdTemplateRepositorySrlConstMoney) srlExpr);
		} else if (srlExpr instanceof NdTemplateRepositorySrlConstReal) {
			evaluateConstReal((NdTemplateRepositorySrlConstReal) srlExpr);
		} else if (srlExpr instanceof NdTemplateRepositorySrlConstString) {
			evaluateConstString((NdTemplateRepositorySrlConstString) srlExpr);
		} else if (srlExpr instanceof NdTemplateRepositorySrlConstTime) {
			evaluateConstTime((NdTemplateRepositorySrlConstTime) srlExpr);
		} else if (srlExpr instanceof NdTemplateRepositorySrlConstTimeStamp) {
			evaluateConstTimeStamp((NdTemplateRepositorySrlConstTimeStamp) srlExpr);
		} else if (srlExpr instanceof NdTemplateRepositorySrlIndexed) {
			evaluateIndexed((NdTemplateRepositorySrlIndexed) srlExpr);
		} else if (srlExpr instanceof NdTemplateRepositorySrlMethod) {
			evaluateMethod((NdTemplateRepositorySrlMethod) srlExpr);
		} else if (srlExpr instanceof NdTemplateRepositorySrlQuantity) {
			evaluateQuantity((NdTemplateRepositorySrlQuantity) srlExpr);
		} else if (srlExpr instanceof NdTemplateRepositorySrlRaw) {
			evaluateRaw((NdTemplateRepositorySrlRaw) srlExpr);
		} else if (srlExpr instanceof NdTemplateRepositorySrlCall) {
			evaluateCall((NdTemplateRepositorySrlCall) srlExpr);
		} else if (srlExpr instanceof NdTemplateRepositorySrlCast) {
			evaluateCast((NdTemplateRepositorySrlCast) srlExpr);
		} else if (srlExpr instanceof NdTemplateRepositorySrlClassTest) {
			evaluateClassTest((NdTemplateRepositorySrlClassTest) srlExpr);
		} else if (srlExpr instanceof NdTemplateRepositorySrlIdentifier) {
			evaluateIdentifier((NdTemplateRepositorySrlIdentifier) srlExpr);
		} else if (srlExpr instanceof NdTemplateRepositorySrlInstantiation) {
			evaluateInstantiation((NdTemplateRepositorySrlInstantiation) srlExpr);
		} else if (srlExpr instanceof NdTemplateRepositorySrlMemberProperty) {
			evaluateMemberProperty((NdTemplateRepositorySrlMemberProperty) srlExpr);
		} else if (srlExpr instanceof NdTemplateRepositorySrlNew) {
			evaluateNew((NdTemplateRepositorySrlNew) srlExpr);
		} else if (srlExpr instanceof NdTemplateRepositorySrlOld) {
			evaluateOld((NdTemplateRepositorySrlOld) srlExpr);
		} else if (srlExpr instanceof NdTemplateRepositorySrlQuantifiedTest) {
			evaluateQuantifiedTest((NdTemplateRepositorySrlQuantifiedTest) srlExpr);
		} else {
			// For a null node this prints "A unknown expr type: null"; for any other unmatched
			// class it prints the class name. The walk then continues without error.
			dbgTrace(new StringBuffer("A unknown expr type: ").append(srlExpr != null ? srlExpr.getClass().getName() : null).toString());
		}
	}

	/**
	 * The left operand is visited before the right, so a subclass that records state while
	 * visiting sees operands in source order.
	 */
	public void evaluateBinaryExpr(NdTemplateRepositorySrlBinaryExpr srlBinaryExpr) throws NdTemplateRepositoryQueryException {
		evaluateExpression(srlBinaryExpr.getSrlExpr1());
		evaluateExpression(srlBinaryExpr.getSrlExpr2());
	}

	public void evaluateUnaryExpr(NdTemplateRepositorySrlUnaryExpr srlUnaryExpr) throws NdTemplateRepositoryQueryException {
		evaluateExpression(srlUnaryExpr.getSrlExpr());
	}

	/**
	 * Concatenation is walked like a binary expression: first operand, then second.
	 */
	public void evaluateConcat(NdTemplateRepositorySrlConcat srlConcat) throws NdTemplateRepositoryQueryException {
		evaluateExpression(srlConcat.getSrlExpr1());
		evaluateExpression(srlConcat.getSrlExpr2());
	}

	/**
	 * Constant handlers have no children to visit and do nothing here; a subclass overrides them
	 * to inspect literal values.
	 */
	public void evaluateConstBuiltIn(NdTemplateRepositorySrlConstBuiltIn srlConst) throws NdTemplateRepositoryQueryException {
	}

	public void evaluateConstDate(NdTemplateRepositorySrlConstDate srlConstDate) throws NdTemplateRepositoryQueryException {
	}

	public void evaluateConstInteger(NdTemplateRepositorySrlConstInteger srlConstInteger) throws NdTemplateRepositoryQueryException {
	}

	public void evaluateConstMoney(NdTemplateRepositorySrlConstMoney srlConstMoney) throws NdTemplateRepositoryQueryException {
	}

	public void evaluateConstReal(NdTemplateRepositorySrlConstReal srlConstReal) throws NdTemplateRepositoryQueryException {
	}

	public void evaluateConstString(NdTemplateRepositorySrlConstString srlConstString) throws NdTemplateRepositoryQueryException {
	}

	public void evaluateConstTime(NdTemplateRepositorySrlConstTime srlConstTime) throws NdTemplateRepositoryQueryException {
	}

	public void evaluateConstTimeStamp(NdTemplateRepositorySrlConstTimeStamp srlConstTimeStamp) throws NdTemplateRepositoryQueryException {
	}

	/**
	 * The indexed target is visited before its index expressions; a null index array is skipped by
	 * evaluateExpressions.
	 */
	public void evaluateIndexed(NdTemplateRepositorySrlIndexed srlIndexed) throws NdTemplateRepositoryQueryException {
		evaluateExpression(srlIndexed.getSrlExpr());
		evaluateExpressions(srlIndexed.getIndexSrlExprs());
	}

	/**
	 * The receiver expression is visited first, then each generic argument in order.
	 */
	public void evaluateMethod(NdTemplateRepositorySrlMethod srlMethod) throws NdTemplateRepositoryQueryException {
		evaluateExpression(srlMethod.getSrlExpr());
		NdTemplateRepositorySrlGenericArg[] srlArgs = srlMethod.getSrlGenericArgs();
		for (int i = 0, count = (srlArgs != null ? srlArgs.length : 0); i < count; i++) {
			// Only Binding and Arg arguments carry an expression to visit; any other generic
			// argument kind is skipped without a trace.
			if (srlArgs[i] instanceof NdTemplateRepositorySrlBinding) {
				evaluateExpression(((NdTemplateRepositorySrlBinding) srlArgs[i]).getSrlExpr());
			} else if (srlArgs[i] instanceof NdTemplateRepositorySrlArg) {
				evaluateExpression(((NdTemplateRepositorySrlArg) srlArgs[i]).getSrlExpr());
			}
		}
	}

	/**
	 * A quantity node only wraps an inner expression, which is passed back through the dispatcher.
	 */
	public void evaluateQuantity(NdTemplateRepositorySrlQuantity srlQuantity) throws NdTemplateRepositoryQueryException {
		evaluateExpression(srlQuantity.getSrlExpr());
	}

	/**
	 * A raw node is also a statement, so this handler is reached from both dispatchers.
	 */
	public void evaluateRaw(NdTemplateRepositorySrlRaw srlRaw) throws NdTemplateRepositoryQueryException {
		evaluateExpression(srlRaw.getSrlExpr());
	}

	/**
	 * From here to the last expression hook, each abstract method handles a node that usually
	 * names something, so the subclass decides how to resolve it, typically through lookupElement.
	 */
	public abstract void evaluateCall(NdTemplateRepositorySrlCall srlCall) throws NdTemplateRepositoryQueryException;

	public abstract void evaluateCast(NdTemplateRepositorySrlCast srlCast) throws NdTemplateRepositoryQueryException;

	public abstract void evaluateClassTest(NdTemplateRepositorySrlClassTest srlClassTest) throws NdTemplateRepositoryQueryException;

	public abstract void evaluateIdentifier(NdTemplateRepositorySrlIdentifier srlIdentifier) throws NdTemplateRepositoryQueryException;

	public abstract void evaluateInstantiation(NdTemplateRepositorySrlInstantiation srlInstantiation) throws NdTemplateRepositoryQueryException;

	/**
	 * Reached both as an expression and as a statement, so an implementation must work in either
	 * position.
	 */
	public abstract void evaluateMemberProperty(NdTemplateRepositorySrlMemberProperty srlMemberProperty) throws NdTemplateRepositoryQueryException;

	public abstract void evaluateNew(NdTemplateRepositorySrlNew srlNew) throws NdTemplateRepositoryQueryException;

	public abstract void evaluateOld(NdTemplateRepositorySrlOld srlOld) throws NdTemplateRepositoryQueryException;

	public abstract void evaluateQuantifiedTest(NdTemplateRepositorySrlQuantifiedTest srlQuantifiedTest) throws NdTemplateRepositoryQueryException;

	/**
	 * Same null rules as evaluateExpressions: a null array visits nothing, and a null element is
	 * traced as an unknown statement type.
	 */
	public void evaluateStatements(NdTemplateRepositorySrlStmt[] srlStmts) throws NdTemplateRepositoryQueryException {
		for (int i = 0, count = (srlStmts != null ? srlStmts.length : 0); i < count; i++) {
			evaluateStatement(srlStmts[i]);
		}
	}

	/**
	 * As with expressions, the first matching test decides the handler, and a null statement falls
	 * through to the trace branch.
	 */
	public void evaluateStatement(NdTemplateRepositorySrlStmt srlStmt) throws NdTemplateRepositoryQueryException {
		if (srlStmt instanceof NdTemplateRepositorySrlBlock) {
			evaluateBlock((NdTemplateRepositorySrlBlock) srlStmt);
		} else if (srlStmt instanceof NdTemplateRepositorySrlCall) {
			// A call used as a statement goes to the same abstract evaluateCall as a call inside
			// an expression.
			evaluateCall((NdTemplateRepositorySrlCall) srlStmt);
		} else if (srlStmt instanceof NdTemplateRepositorySrlDelete) {
			evaluateDelete((NdTemplateRepositorySrlDelete) srlStmt);
		} else if (srlStmt instanceof NdTemplateRepositorySrlIf) {
			evaluateIf((NdTemplateRepositorySrlIf) srlStmt);
		} else if (srlStmt instanceof NdTemplateRepositorySrlLoop) {
			evaluateLoop((NdTemplateRepositorySrlLoop) srlStmt);
		} else if (srlStmt instanceof NdTemplateRepositorySrlMemberProperty) {
			evaluateMemberProperty((NdTemplateRepositorySrlMemberProperty) srlStmt);
		} else if (srlStmt instanceof NdTemplateRepositorySrlMethod) {
			evaluateMethod((NdTemplateRepositorySrlMethod) srlStmt);
		} else if (srlStmt instanceof NdTemplateRepositorySrlRaw) {
			evaluateRaw((NdTemplateRepositorySrlRaw) srlStmt);
		} else if (srlStmt instanceof NdTemplateRepositorySrlReturn) {
			evaluateReturn((NdTemplateRepositorySrlReturn) srlStmt);
		} else if (srlStmt instanceof NdTemplateRepositorySrlSelect) {
			evaluateSelect((NdTemplateRepositorySrlSelect) srlStmt);
		} else if (srlStmt instanceof NdTemplateRepositorySrlThrow) {
			evaluateThrow((NdTemplateRepositorySrlThrow) srlStmt);
		} else if (srlStmt instanceof NdTemplateRepositorySrlTry) {
			evaluateTry((NdTemplateRepositorySrlTry) srlStmt);
		} else if (srlStmt instanceof NdTemplateRepositorySrlAssignment) {
			evaluateAssignment((NdTemplateRepositorySrlAssignment) srlStmt);
		} else if (srlStmt instanceof NdTemplateRepositorySrlArithmeticAssignment) {
			evaluateArithmeticAssignment((NdTemplateRepositorySrlArithmeticAssignment) srlStmt);
		} else if (srlStmt instanceof NdTemplateRepositorySrlInstantiationAssignment) {
			evaluateInstantiationAssignment((NdTemplateRepositorySrlInstantiationAssignment) srlStmt);
		} else if (srlStmt instanceof NdTemplateRepositorySrlCreate) {
			evaluateCreate((NdTemplateRepositorySrlCreate) srlStmt);
		} else if (srlStmt instanceof NdTemplateRepositorySrlForEach) {
			evaluateForEach((NdTemplateRepositorySrlForEach) srlStmt);
		} else if (srlStmt instanceof NdTemplateRepositorySrlLocalNamedObject) {
			evaluateLocalNamedObject((NdTemplateRepositorySrlLocalNamedObject) srlStmt);
		} else if (srlStmt instanceof NdTemplateRepositorySrlVariableDeclaration) {
			evaluateVariableDeclaration((NdTemplateRepositorySrlVariableDeclaration) srlStmt);
		} else {
			// Prints "A unknown stmt type: " followed by the class name, or "null", and then
			// continues with the next statement.
			dbgTrace(new StringBuffer("A unknown stmt type: ").append(srlStmt != null ? srlStmt.getClass().getName() : null).toString());
		}
	}

	/**
	 * A block has no expression of its own; its nested statements are walked in order.
	 */
	public void evaluateBlock(NdTemplateRepositorySrlBlock srlBlock) throws NdTemplateRepositoryQueryException {
		evaluateStatements(srlBlock.getSrlStmts());
	}

	/**
	 * Only the expression naming the deleted target is visited.
	 */
	public void evaluateDelete(NdTemplateRepositorySrlDelete srlDelete) throws NdTemplateRepositoryQueryException {
		evaluateExpression(srlDelete.getSrlExpr());
	}

	/**
	 * The test is visited first, then the then-branch, then the else-branch; both branches are
	 * always walked, whatever the test would yield.
	 */
	public void evaluateIf(NdTemplateRepositorySrlIf srlIf) throws NdTemplateRepositoryQueryException {
		evaluateExpression(srlIf.getTestSrlExpr());
		evaluateStatements(srlIf.getThenSrlStmts());
		evaluateStatements(srlIf.getElseSrlStmts());
	}

	/**
	 * The loop condition is visited once before the body statements; nothing is repeated, since
	 * this is a walk over structure, not an execution.
	 */
	public void evaluateLoop(NdTemplateRepositorySrlLoop srlLoop) throws NdTemplateRepositoryQueryException {
		evaluateExpression(srlLoop.getSrlExpr());
		evaluateStatements(srlLoop.getSrlStmts());
	}

	/**
	 * A return's expression may be null; a null expression goes to the unknown-type trace rather
	 * than failing.
	 */
	public void evaluateReturn(NdTemplateRepositorySrlReturn srlReturn) throws NdTemplateRepositoryQueryException {
		evaluateExpression(srlReturn.getSrlExpr());
	}

	/**
	 * The selector expression is visited first, then the otherwise statements, and only then each
	 * case, so the otherwise branch is seen before any case.
	 */
	public void evaluateSelect(NdTemplateRepositorySrlSelect srlSelect) throws NdTemplateRepositoryQueryException {
		evaluateExpression(srlSelect.getSrlExpr());
		evaluateStatements(srlSelect.getOtherwiseSrlStmts());
		NdTemplateRepositorySrlCase[] srlCases = srlSelect.getSrlCases();
		// Each case has its match expression visited before its statements, and cases are taken in
		// array order.
		for (int i = 0; i < srlCases.length; i++) {
			evaluateExpression(srlCases[i].getSrlExpr());
			evaluateStatements(srlCases[i].getSrlStmts());
		}
	}

	/**
	 * Only the thrown expression is visited.
	 */
	public void evaluateThrow(NdTemplateRepositorySrlThrow srlThrow) throws NdTemplateRepositoryQueryException {
		evaluateExpression(srlThrow.getSrlExpr());
	}

	/**
	 * The protected statements are walked first, then the finally statements, then each catch body
	 * in array order. A subclass tracking scopes sees finally before any catch.
	 */
	public void evaluateTry(NdTemplateRepositorySrlTry srlTry) throws NdTemplateRepositoryQueryException {
		evaluateStatements(srlTry.getSrlStmts());
		evaluateStatements(srlTry.getFinallySrlStmts());
		NdTemplateRepositorySrlCatch[] srlCatches = srlTry.getSrlCatches();
		// Only catch bodies are visited; the shown code reads nothing else from a catch node.
		for (int i = 0; i < srlCatches.length; i++) {
			evaluateStatements(srlCatches[i].getSrlStmts());
		}
	}

	/**
	 * The assigned value is visited before the assignee, so the right-hand side is seen first.
	 */
	public void evaluateAssignment(NdTemplateRepositorySrlAssignment srlAssignment) throws NdTemplateRepositoryQueryException {
		evaluateExpression(srlAssignment.getSrlExpr());
		evaluateExpression(srlAssignment.getAssigneeSrlExpr());
	}

	/**
	 * Same order as a plain assignment: value, then assignee.
	 */
	public void evaluateArithmeticAssignment(NdTemplateRepositorySrlArithmeticAssignment srlAssignment) throws NdTemplateRepositoryQueryException {
		evaluateExpression(srlAssignment.getSrlExpr());
		evaluateExpression(srlAssignment.getAssigneeSrlExpr());
	}

	/**
	 * From here on, each abstract statement hook introduces or binds a name or object, so the
	 * subclass decides how to resolve or record it.
	 */
	public abstract void evaluateInstantiationAssignment(NdTemplateRepositorySrlInstantiationAssignment srlAssignment) throws NdTemplateRepositoryQueryException;

	public abstract void evaluateCreate(NdTemplateRepositorySrlCreate srlCreate) throws NdTemplateRepositoryQueryException;

	public abstract void evaluateForEach(NdTemplateRepositorySrlForEach srlForEach) throws NdTemplateRepositoryQueryException;

	public abstract void evaluateLocalNamedObject(NdTemplateRepositorySrlLocalNamedObject srlLocalNamedObject) throws NdTemplateRepositoryQueryException;

	public abstract void evaluateVariableDeclaration(NdTemplateRepositorySrlVariableDeclaration srlVariableDeclaration) throws NdTemplateRepositoryQueryException;

	/**
	 * Print the specified string to the error stream if the debugging mode is enabled.
	 * 
	 * @param msg
	 *            The string to print.
	 */
	protected void dbgTrace(String msg) {
		// When debug mode is off, unknown node types produce no output at all, and the walk stays
		// silent.
		if (NdSystemProperties.isDebugModeEnabled()) {
			System.err.println(msg);
		}
	}
}
