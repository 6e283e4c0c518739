package com.quarilix.template.repository.query.checker;

import com.quarilix.template.repository.objects.rules.NdPromSrlArithmeticAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlBetween;
import com.quarilix.template.repository.objects.rules.NdPromSrlBinaryExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlBlock;
import com.quarilix.template.repository.objects.rules.NdPromSrlCall;
import com.quarilix.template.repository.objects.rules.NdPromSrlCast;
import com.quarilix.template.repository.objects.rules.NdPromSrlClassTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlConcat;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstBuiltIn;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstDate;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstInteger;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstMoney;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstReal;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstString;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstTime;
import com.quarilix.template.repository.objects.rules.NdPromSrlConstTimeStamp;
import com.quarilix.template.repository.objects.rules.NdPromSrlCreate;
import com.quarilix.template.repository.objects.rules.NdPromSrlDelete;
import com.quarilix.template.repository.objects.rules.NdPromSrlElse;
import com.quarilix.template.repository.objects.rules.NdPromSrlEveryIndexed;
import com.quarilix.template.repository.objects.rules.NdPromSrlExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlForEach;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlIdentifier;
import com.quarilix.template.repository.objects.rules.NdPromSrlIf;
import com.quarilix.template.repository.objects.rules.NdPromSrlIndex;
import com.quarilix.template.repository.objects.rules.NdPromSrlIndexed;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiation;
import com.quarilix.template.repository.objects.rules.NdPromSrlIt;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlLoop;
import com.quarilix.template.repository.objects.rules.NdPromSrlMemberProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlMethod;
import com.quarilix.template.repository.objects.rules.NdPromSrlNew;
import com.quarilix.template.repository.objects.rules.NdPromSrlOld;
import com.quarilix.template.repository.objects.rules.NdPromSrlQuantifiedTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlQuantity;
import com.quarilix.template.repository.objects.rules.NdPromSrlRaw;
import com.quarilix.template.repository.objects.rules.NdPromSrlReturn;
import com.quarilix.template.repository.objects.rules.NdPromSrlSelect;
import com.quarilix.template.repository.objects.rules.NdPromSrlStatementsContainer;
import com.quarilix.template.repository.objects.rules.NdPromSrlStatement;
import com.quarilix.template.repository.objects.rules.NdPromSrlThrow;
import com.quarilix.template.repository.objects.rules.NdPromSrlTry;
import com.quarilix.template.repository.objects.rules.NdPromSrlUnaryExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiationAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.template.repository.query.NdPromInternalQueryUtil;
import com.quarilix.template.repository.query.NdPromQueryContext;
import com.quarilix.template.repository.query.NdPromQueryElementLookup;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;

/**
 * A visitor to evaluate the base expressions in a srl.
 */
public abstract class NdPromSrlExpressionEvaluator {

	/**
	 * This is null when built with the no-arg constructor. getQueryContext and every lookup then
	 * throw NullPointerException, so such subclasses must avoid them or override getQueryContext.
	 */
	private NdRomQueryPrimitive queryPrimitive;

	/**
	 * The Constructor.
	 * 
	 * @param queryPrimitive_ the query primitive
	 */
	public NdPromSrlExpressionEvaluator(NdRomQueryPrimitive queryPrimitive_) {
		queryPrimitive = queryPrimitive_;
	}

	/**
	 * The Constructor.
	 */
	public NdPromSrlExpressionEvaluator() {
		this(null);
	}

	/**
	 * @param expr the expr
	 * @return the boolean
	 */
	protected boolean isConstantExpr(NdPromSrlExpression expr) {
		// expression type codes of the constant expressions
		switch (expr.getExpressionType()) {
			// These codes must match the constant branches in evaluateExpression: 9 built-in, 10
			// date, 11 integer, 12 money, 14 real, 15 string, 16 time, 17 timestamp. A new
			// constant kind has to be added in both places.
			case 9:
			case 10:
			case 11:
			case 12:
			case 14:
			case 15:
			case 16:
			case 17:
				return true;

			default:
				return false;
		}
	}

	/**
	 * @return the query context
	 */
	protected NdRomQueryContext getQueryContext() {
		return queryPrimitive.getQueryContext();
	}

	/**
	 * @param elementName the element name
	 * @return the object
	 * @throws NdRomQueryException if the query exception
	 */
	protected Object lookupElement(String elementName)
		throws NdRomQueryException {
		NdPromQueryElementLookup lookup = getLookup();
		// The name is resolved relative to the current query scope, which is read again on each
		// call.
		return lookup.lookupElement(
			elementName, getQueryContext().getScope());
	}

	/**
	 * @param typeRef the type ref
	 * @return the object
	 * @throws NdRomQueryException if the query exception
	 */
	protected Object lookupElement(NdPromSrlGenericType typeRef)
		throws NdRomQueryException {
		NdPromQueryElementLookup lookup = getLookup();
		return lookup.lookupElement(
			typeRef, getQueryContext().getScope());
	}

	/**
	 * @param elementName the element name
	 * @param rootElement the root element
	 * @return the object
	 * @throws NdRomQueryException if the query exception
	 */
	protected Object lookupElement(String elementName, Object rootElement)
		throws NdRomQueryException {
		NdPromQueryElementLookup lookup = getLookup();

		// The name is resolved relative to the given root element instead of the query scope.
		return lookup.lookupElement(elementName, rootElement);
	}

	/**
	 * @return the lookup
	 */
	protected NdPromQueryElementLookup getLookup() {
		// The context must be an NdPromQueryContext. Any other NdRomQueryContext implementation
		// fails here with a ClassCastException.
		return ((NdPromQueryContext) getQueryContext()).getLookup();
	}

	/**
	 * handles any type of expression.
	 * 
	 * @param srlExpressions the expressions
	 * @throws NdRomQueryException if the query exception
	 */
	public void evaluateExpressions(NdPromSrlExpression[] srlExpressions)
		throws NdRomQueryException {
		// A null array is treated as empty. Null entries are skipped by evaluateExpression.
		int typeCount =
			(srlExpressions != null) ? srlExpressions.length : 0;

		for (int t = 0; t < typeCount; t++) {
			NdPromSrlExpression refExpression = srlExpressions[t];

			evaluateExpression(refExpression);
		}
	}

	/**
	 * handles any type of expression.
	 * 
	 * @param refExpression the expression
	 * @throws NdRomQueryException if the query exception
	 */
	public void evaluateExpression(NdPromSrlExpression refExpression)
		throws NdRomQueryException {

		// Null is ignored, so callers can pass optional sub-expressions without checking them
		// first.
		if (null == refExpression) {
			return;
		}

		int expressionType = refExpression.getExpressionType();

		// Dispatch is by the numeric type code, and each cast trusts that code. A node whose code
		// and class disagree fails with a ClassCastException rather than the unknown-type error
		// below.
		if (expressionType == 18) {
			evaluateIdentifier((NdPromSrlIdentifier) refExpression);
		} else if (expressionType == 15) {
			evaluateConstString((NdPromSrlConstString) refExpression);
		} else if (expressionType == 11) {
			evaluateConstInteger((NdPromSrlConstInteger) refExpression);
		} else if (expressionType == 9) {
			evaluateConstBuiltIn((NdPromSrlConstBuiltIn) refExpression);
		} else if (expressionType == 14) {
			evaluateConstReal((NdPromSrlConstReal) refExpression);
		} else if (expressionType == 12) {
			evaluateConstMoney((NdPromSrlConstMoney) refExpression);
		} else if (expressionType == 10) {
			evaluateConstDate((NdPromSrlConstDate) refExpression);
		} else if (expressionType == 16) {
			evaluateConstTime((NdPromSrlConstTime) refExpression);
		} else if (expressionType == 17) {
			evaluateConstTimeStamp(
				(NdPromSrlConstTimeStamp) refExpression);
		} else if (expressionType == 22) {
			evaluateMemberProperty(
				(NdPromSrlMemberProperty) refExpression);
		} else if (refExpression instanceof NdPromSrlBinaryExpression) {
			evaluateBinaryExpr((NdPromSrlBinaryExpression) refExpression);
		} else if (expressionType == 8) {
			evaluateConcat((NdPromSrlConcat) refExpression);
		} else if (expressionType == 5) {
			evaluateCall((NdPromSrlCall) refExpression);
		} else if (expressionType == 19) {
			evaluateIndexed((NdPromSrlIndexed) refExpression);
		} else if (expressionType == 34) {
			evaluateEveryIndexed((NdPromSrlEveryIndexed) refExpression);
		} else if (expressionType == 21) {
			evaluateIt((NdPromSrlIt) refExpression);
		} else if (expressionType == 23) {
			evaluateMethod((NdPromSrlMethod) refExpression);
		} else if (expressionType == 6) {
			evaluateCast((NdPromSrlCast) refExpression);
		} else if (expressionType == 20) {
			evaluateInstantiation(
				(NdPromSrlInstantiation) refExpression);
		} else if (refExpression instanceof NdPromSrlUnaryExpression) {
			evaluateUnaryExpr((NdPromSrlUnaryExpression) refExpression);
		} else if (expressionType == 7) {
			evaluateClassTest((NdPromSrlClassTest) refExpression);
		} else if (expressionType == 27) {
			evaluateQuantity((NdPromSrlQuantity) refExpression);
		} else if (expressionType == 26) {
			evaluateQuantifiedTest(
				(NdPromSrlQuantifiedTest) refExpression);
		} else if (expressionType == 28) {
			evaluateRaw((NdPromSrlRaw) refExpression);
		} else if (expressionType == 24) {
			evaluateNew((NdPromSrlNew) refExpression);
		} else if (expressionType == 25) {
			evaluateOld((NdPromSrlOld) refExpression);
		} else if (expressionType == 1) {
			evaluateBetween((NdPromSrlBetween) refExpression);

		} else {
			// This is reached for any unhandled code. The message names the node's class, not its
			// code.
			throw new NdRomQueryException(
				(new StringBuffer()).append(
					"A unknown expr type: ").append(
					refExpression.getClass().getName()).toString());
		}
	}

	/**
	 * @param waExpression the unary expression
	 * @throws NdRomQueryException if the query exception
	 */
	public void evaluateUnaryExpr(
		NdPromSrlUnaryExpression waExpression)
		throws NdRomQueryException {
		// Only the operand is visited. Anything about the operator itself is left to subclasses
		// that override this.
		evaluateExpression(waExpression.getSrlExpression());
	}

	/**
	 * @param concat the concat
	 * @throws NdRomQueryException if the query exception
	 */
	public void evaluateConcat(NdPromSrlConcat concat)
		throws NdRomQueryException {
		// Expression1 is always visited before expression2, so the visit order is fixed for
		// subclasses that collect results.
		evaluateExpression(concat.getSrlExpression1());
		evaluateExpression(concat.getSrlExpression2());
	}

	/**
	 * evaluate the const builtin.
	 * 
	 * @param ndSrlConstBuiltIn_ the const built in
	 * @throws NdRomQueryException if the query exception
	 */
	public void evaluateConstBuiltIn(NdPromSrlConstBuiltIn ndSrlConstBuiltIn_)
		throws NdRomQueryException {
	}

	/**
	 * evaluate the const date.
	 * 
	 * @param ndSrlConstDate_ the const date
	 * @throws NdRomQueryException if the query exception
	 */
	public void evaluateConstDate(NdPromSrlConstDate ndSrlConstDate_)
		throws NdRomQueryException {
	}

	/**
	 * evaluate the const int.
	 * 
	 * @param ndSrlConstInteger_ the const integer
	 * @throws NdRomQueryException if the query exception
	 */
	public void evaluateConstInteger(NdPromSrlConstInteger ndSrlConstInteger_)
		throws NdRomQueryException {
	}

	/**
	 * evaluate the const money.
	 * 
	 * @param ndSrlConstMoney_ the const money
	 * @throws NdRomQueryException if the query exception
	 */
	public void evaluateConstMoney(NdPromSrlConstMoney ndSrlConstMoney_)
		throws NdRomQueryException {
	}

	/**
	 * evaluate the const real.
	 * 
	 * @param ndSrlConstReal_ the const real
	 * @throws NdRomQueryException if the query exception
	 */
	public void evaluateConstReal(NdPromSrlConstReal ndSrlConstReal_)
		throws NdRomQueryException {
	}

	/**
	 * evaluate the const string.
	 * 
	 * @param ndSrlConstString_ the const string
	 * @throws NdRomQueryException if the query exception
	 */
	public void evaluateConstString(NdPromSrlConstString ndSrlConstString_)
		throws NdRomQueryException {
	}

	/**
	 * evaluate the const time.
	 * 
	 * @param ndSrlConstTime_ the const time
	 * @throws NdRomQueryException if the query exception
	 */
	public void evaluateConstTime(NdPromSrlConstTime ndSrlConstTime_)
		throws NdRomQueryException {
	}

	/**
	 * evaluate the const timestamp.
	 * 
	 * @param ndSrlConstTimeStamp_ the const time stamp
	 * @throws NdRomQueryException if the query exception
	 */
	public void evaluateConstTimeStamp(NdPromSrlConstTimeStamp
		ndSrlConstTimeStamp_) throws NdRomQueryException {
	}

	/**
	 * evaluate indexed.
	 * 
	 * @param indexed the indexed
	 * @throws NdRomQueryException if the query exception
	 */
	public void evaluateIndexed(NdPromSrlIndexed indexed)
		throws NdRomQueryException {
		// The indexed base is visited before its indexes. getSrlIndexes must not return null,
		// since its length is read without a check. A null expression inside an index is skipped.
		evaluateExpression(indexed.getSrlExpression());

		NdPromSrlIndex[] indexes = indexed.getSrlIndexes();
		for (int i = 0; i < indexes.length; i++) {
			evaluateExpression(indexes[i].getSrlExpression());
		}

	}

	/**
	 * evaluate the every indexed.
	 * 
	 * @param everyIndexed the every indexed
	 * @throws NdRomQueryException if the query exception
	 */
	public void evaluateEveryIndexed(NdPromSrlEveryIndexed everyIndexed)
		throws NdRomQueryException {
		evaluateExpression(everyIndexed.getSrlExpression());
	}

	/**
	 * evaluate raw.
	 * 
	 * @param ndSrlRaw_ the raw
	 * @throws NdRomQueryException if the query exception
	 */
	public void evaluateRaw(NdPromSrlRaw ndSrlRaw_)
		throws NdRomQueryException {
		evaluateExpression(ndSrlRaw_.getSrlExpression());
	}

	/**
	 * evaluate it.
	 * 
	 * @param it the it
	 * @throws NdRomQueryException if the query exception
	 */
	public void evaluateIt(NdPromSrlIt it)
		throws NdRomQueryException {
	}

	/**
	 * evaluate between.
	 * 
	 * @param between the between
	 * @throws NdRomQueryException if the query exception
	 */
	public void evaluateBetween(NdPromSrlBetween between)
		throws NdRomQueryException {
		// The order is tested value, lower limit, upper limit. Both limit wrappers must be
		// non-null; only their inner expressions may be null.
		evaluateExpression(between.getSrlExpression());
		evaluateExpression(
			between.getSrlLowerLimit().getSrlExpression());
		evaluateExpression(
			between.getSrlUpperLimit().getSrlExpression());
	}

	/**
	 * evaluate the binary expression.
	 * 
	 * @param biExpression the bi expression
	 * @throws NdRomQueryException if the query exception
	 */
	public abstract void evaluateBinaryExpr(NdPromSrlBinaryExpression
		biExpression) throws NdRomQueryException;

	/**
	 * evaluate the call.
	 * 
	 * @param call the call
	 * @throws NdRomQueryException if the query exception
	 */
	public abstract void evaluateCall(NdPromSrlCall call)
		throws NdRomQueryException;

	/**
	 * evaluate the cast.
	 * 
	 * @param cast the cast
	 * @throws NdRomQueryException if the query exception
	 */
	public abstract void evaluateCast(NdPromSrlCast cast)
		throws NdRomQueryException;

	/**
	 * evaluate the class test.
	 * 
	 * @param classTest the class test
	 * @throws NdRomQueryException if the query exception
	 */
	public abstract void evaluateClassTest(NdPromSrlClassTest classTest)
		throws NdRomQueryException;

	/**
	 * evaluate the identifier.
	 * 
	 * @param identifier the identifier
	 * @throws NdRomQueryException if the query exception
	 */
	public abstract void evaluateIdentifier(NdPromSrlIdentifier identifier)
		throws NdRomQueryException;

	/**
	 * evaluate the instantiation.
	 * 
	 * @param ndSrlInstantiation the instantiation
	 * @throws NdRomQueryException if the query exception
	 */
	public abstract void evaluateInstantiation(NdPromSrlInstantiation
		ndSrlInstantiation) throws NdRomQueryException;

	/**
	 * evaluate the member property.
	 * 
	 * @param memberProperty the member property
	 * @throws NdRomQueryException if the query exception
	 */
	public abstract void evaluateMemberProperty(NdPromSrlMemberProperty
		memberProperty) throws NdRomQueryException;

	/**
	 * evaluate the new expression.
	 * 
	 * @param newExpression_ the new expression
	 * @throws NdRomQueryException if the query exception
	 */
	public abstract void evaluateNew(
		NdPromSrlNew newExpression_) throws NdRomQueryException;

	/**
	 * evaluate the old expression.
	 * 
	 * @param oldExpression_ the old expression
	 * @throws NdRomQueryException if the query exception
	 */
	public abstract void evaluateOld(
		NdPromSrlOld oldExpression_) throws NdRomQueryException;

	/**
	 * evaluate the quantified test.
	 * 
	 * @param quantifiedTest the quantified test
	 * @throws NdRomQueryException if the query exception
	 */
	public abstract void evaluateQuantifiedTest(NdPromSrlQuantifiedTest
		quantifiedTest) throws NdRomQueryException;

	/**
	 * evaluate the method expression.
	 * 
	 * @param method_ the method
	 * @throws NdRomQueryException if the query exception
	 */
	public abstract void evaluateMethod(
		NdPromSrlMethod method_) throws NdRomQueryException;

	/**
	 * evaluate the quantity.
	 * 
	 * @param quantity the quantity
	 * @throws NdRomQueryException if the query exception
	 */
	public abstract void evaluateQuantity(NdPromSrlQuantity quantity)
		throws NdRomQueryException;

	//
	//  Statement
	//  

	/**
	 * evaluate the statements.
	 * 
	 * @param statements the statements
	 * @throws NdRomQueryException if the query exception
	 */
	public void evaluateStatements(NdPromSrlStatement[] statements)
		throws NdRomQueryException {

		// A null array is treated as empty. Null entries are skipped by evaluateStatement.
		int statementsCount = ((statements) != null) ? statements.length
			: 0;

		for (int i = 0; i < statementsCount; i++) {
			NdPromSrlStatement srlStatement =
				statements[i];

			evaluateStatement(srlStatement);
		}

	}

	/**
	 * handles any type of statement.
	 * 
	 * @param statement the statement
	 * @throws NdRomQueryException if the query exception
	 */
	public void evaluateStatement(NdPromSrlStatement
		statement) throws NdRomQueryException {
		// Null statements are ignored, matching the null handling for expressions.
		if (null == statement) {
			return;
		}

		int statementType = statement.getStatementType();

		// Statement codes are a separate numbering from expression codes. A call is 16 here but 5
		// as an expression, a method is 18 here but 23 there, a member property is 17 here but 22
		// there, and a raw is 19 here but 28 there. These four statements reuse the expression
		// handlers.
		if (statementType == 6) {
			evaluateAssignment((NdPromSrlAssignment) statement);
		} else if (statementType == 5) {
			evaluateArithmeticAssignment(
				(NdPromSrlArithmeticAssignment) statement);
		} else if (statementType == 7) {
			evaluateInstantiationAssignment(
				(NdPromSrlInstantiationAssignment) statement);
		} else if (statementType == 16) {
			evaluateCall((NdPromSrlCall) statement);
		} else if (statementType == 15) {
			evaluateVariableDeclaration(
				(NdPromSrlVariableDeclaration) statement);
		} else if (statementType == 11) {
			evaluateReturn((NdPromSrlReturn) statement);
		} else if (statementType == 18) {
			evaluateMethod((NdPromSrlMethod) statement);
		} else if (statementType == 8) {
			evaluateIf((NdPromSrlIf) statement);
		} else if (statementType == 4) {
			evaluateForEach((NdPromSrlForEach) statement);
		} else if (statementType == 9) {
			evaluateLocalNamedObject(
				(NdPromSrlLocalNamedObject) statement);
		} else if (statementType == 12) {
			evaluateSelect((NdPromSrlSelect) statement);
		} else if (statementType == 10) {
			evaluateLoop((NdPromSrlLoop) statement);
		} else if (statementType == 2) {
			evaluateCreate((NdPromSrlCreate) statement);
		} else if (statementType == 3) {
			evaluateDelete((NdPromSrlDelete) statement);
		} else if (statementType == 1) {
			evaluateBlock((NdPromSrlBlock) statement);
		} else if (statementType == 17){
            evaluateMemberProperty((NdPromSrlMemberProperty) statement);
        } else if ( statementType == 19 ){	
	            evaluateRaw((NdPromSrlRaw) statement);
	    } else if ( statementType == 13 ){	
            evaluateThrow((NdPromSrlThrow) statement);
        }  else if ( statementType == 14 ){	
            evaluateTry((NdPromSrlTry) statement);
		} else {
			// Unknown statement codes fail with the statement's class name in the message.
			throw new NdRomQueryException(
				(new StringBuffer()).append(
					"A unknown stmt type: ").append(
					statement.getClass().getName()).toString());
		}
	}

	/**
	 * evaluate the block statement.
	 * 
	 * @param block the block
	 * @throws NdRomQueryException if the query exception
	 */
	public void evaluateBlock(NdPromSrlBlock block)
		throws NdRomQueryException {

		// A block only forwards its statements, so a null statement array visits nothing.
		NdPromSrlStatement[] statements =
			block.getSrlStatements();

		evaluateStatements(statements);

	}

	/**
	 * evaluate the abstract arithmetic assignment.
	 * 
	 * @param arithmeticAssignment the arithmetic assignment
	 * @throws NdRomQueryException if the query exception
	 */
	public abstract void evaluateArithmeticAssignment(NdPromSrlArithmeticAssignment
		arithmeticAssignment) throws NdRomQueryException;

	/**
	 * evaluate the abstract create statement.
	 * 
	 * @param create the create
	 * @throws NdRomQueryException if the query exception
	 */
	public abstract void evaluateCreate(NdPromSrlCreate create)
		throws NdRomQueryException;

	/**
	 * evaluate the abstract for each.
	 * 
	 * @param forEach the for each
	 * @throws NdRomQueryException if the query exception
	 */
	public abstract void evaluateForEach(NdPromSrlForEach forEach)
		throws NdRomQueryException;

	/**
	 * evaluate the abstract instantiation assignment.
	 * 
	 * @param instantiationAssignment the instantiation assignment
	 * @throws NdRomQueryException if the query exception
	 */
	public abstract void evaluateInstantiationAssignment(NdPromSrlInstantiationAssignment
		instantiationAssignment) throws NdRomQueryException;

	/**
	 * evaluate the abstract local named object statement.
	 * 
	 * @param localNamedObject the local named object
	 * @throws NdRomQueryException if the query exception
	 */
	public abstract void evaluateLocalNamedObject(NdPromSrlLocalNamedObject localNamedObject)
		throws NdRomQueryException;

	/**
	 * evaluate the abstract variable declaration statement.
	 * 
	 * @param variableDeclaration the variable declaration
	 * @throws NdRomQueryException if the query exception
	 */
	public abstract void evaluateVariableDeclaration(NdPromSrlVariableDeclaration variableDeclaration)
		throws NdRomQueryException;

	/**
	 * evaluate the delete statement.
	 * 
	 * @param delete the delete
	 * @throws NdRomQueryException if the query exception
	 */
	public void evaluateDelete(NdPromSrlDelete delete)
		throws NdRomQueryException {
		evaluateExpression(delete.getSrlExpression());
	}

	/**
	 * evaluate the if statement.
	 * 
	 * @param npsi the if
	 * @throws NdRomQueryException if the query exception
	 */
	public void evaluateIf(NdPromSrlIf npsi)
		throws NdRomQueryException {
		// The test and the then-block must be present, because both are dereferenced directly.
		// Only the else part is optional.
		evaluateExpression(npsi.getSrlTest().getSrlExpression());

		NdPromSrlStatementsContainer thenBlock =
			npsi.getSrlThen();

		NdPromSrlStatement[] thenStatements =
			thenBlock.getSrlStatements();
		evaluateStatements(thenStatements);

		NdPromSrlElse srlElse = npsi.getSrlElse();
		NdPromSrlStatement[] elseStatements =
			srlElse != null ? srlElse.getSrlStatements()
				: new NdPromSrlStatement[0];
		evaluateStatements(elseStatements);
	}

	/**
	 * evaluate the loop statement.
	 * 
	 * @param loop the loop
	 * @throws NdRomQueryException if the query exception
	 */
	public void evaluateLoop(NdPromSrlLoop loop)
		throws NdRomQueryException {
		// The test is visited once before the body, and the body is visited once, not iterated.
		// Both the loop test and the do block must be non-null.
		evaluateExpression(loop.getSrlLoopTest().getSrlExpression());

		NdPromSrlStatementsContainer loopBlock =
			loop.getSrlDo();

		NdPromSrlStatement[] loopStatements =
			loopBlock.getSrlStatements();
		evaluateStatements(loopStatements);
	}

	/**
	 * evaluate the return statement.
	 * 
	 * @param npsr the return statement
	 * @throws NdRomQueryException if the query exception
	 */
	public void evaluateReturn(NdPromSrlReturn npsr)
		throws NdRomQueryException {
		evaluateExpression(npsr.getSrlExpression());
	}

	/**
	 * evaluate the throw statement.
	 * 
	 * @param npst the throw statement
	 * @throws NdRomQueryException if the query exception
	 */
	public void evaluateThrow(NdPromSrlThrow npst)
		throws NdRomQueryException {
		evaluateExpression(npst.getSrlExpression());
	}
    
    /**
     * evaluate the assignment statement.
     * 
     * @param assignment the assignment
     * @throws NdRomQueryException if the query exception
     */
    public void evaluateAssignment(NdPromSrlAssignment assignment) throws NdRomQueryException {
	// The assigned value is visited before the assignee expression.
	evaluateExpression(assignment.getSrlExpression());
	evaluateExpression(assignment.getAssigneeSrlExpression());
    }
    
    /**
     * evaluate the abstract try statement.
     * 
     * @param tryStatement the try statement
     * @throws NdRomQueryException if the query exception
     */
    public abstract void evaluateTry(NdPromSrlTry tryStatement) throws NdRomQueryException;
    
    /**
     * evaluate the abstract select statement.
     * 
     * @param select the select
     * @throws NdRomQueryException if the query exception
     */
    public abstract void evaluateSelect(NdPromSrlSelect select) throws NdRomQueryException;
	
	
	/**
	 * Writes a verbose debug trace.
	 * 
	 * @param msg the msg
	 */
	protected void dbgTrace(String msg) {
		NdPromInternalQueryUtil.verboseDbgTrace(msg);
	}

}
