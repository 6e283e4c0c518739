/*
 * Builds predicate formulas for the statements and expressions of rules, functions and ruleflows
 * during a forward walk over state vertices, with one flowFunc overload per node kind. Each
 * handler gets a token whose operand stack holds the formulas already built for child nodes:
 * expression handlers pop their operands and push one combined formula, and statement handlers pop
 * what they consume, so children must be handled before their parent and in push order. Values
 * computed earlier are read from vertex annotations: CONSTANT_VALUE holds folded constants, and
 * EXPR_VAR, OP1_VAR, OP2_VAR and T_EXPR_VAR hold types or let one vertex read a formula another
 * vertex stored. Rules, test conditions, patterns and flow branches register the predicates they
 * build as models or branches in the vertex's branching scope. Errors are attached to the token
 * through reportError, and the token's function-call and return flags are raised and cleared as
 * calls, returns, rules, functions and rulesets are met.
 */
package com.quarilix.verifier.cfa.consistency;

import com.quarilix.objects.java.NdDate;
import com.quarilix.objects.java.NdTime;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromEntityNode;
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
import com.quarilix.template.repository.objects.rules.NdPromSrlExpressionContainer;
import com.quarilix.template.repository.objects.rules.NdPromSrlFinally;
import com.quarilix.template.repository.objects.rules.NdPromSrlForEach;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericArg;
import com.quarilix.template.repository.objects.rules.NdPromSrlIdentifier;
import com.quarilix.template.repository.objects.rules.NdPromSrlIf;
import com.quarilix.template.repository.objects.rules.NdPromSrlIndex;
import com.quarilix.template.repository.objects.rules.NdPromSrlIndexed;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiation;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiationAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlIt;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlLogical;
import com.quarilix.template.repository.objects.rules.NdPromSrlLoop;
import com.quarilix.template.repository.objects.rules.NdPromSrlMemberProperty;
import com.quarilix.template.repository.objects.rules.NdPromSrlMethod;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlNegatableUnaryExpression;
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
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.template.repository.objects.rules.NdPromSrlWhile;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdLocalizedConstants;
import com.quarilix.util.NdMessageFormat;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationContextException;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.NdVerificationMessageArg;
import com.quarilix.verifier.cfa.NdDecisionDAGNodeModelImpl;
import com.quarilix.verifier.cfa.NdDecisionTreeNodeModelImpl;
import com.quarilix.verifier.cfa.NdFlowbranchModelImpl;
import com.quarilix.verifier.cfa.NdFunctionalNamingScope;
import com.quarilix.verifier.cfa.NdModelVariable;
import com.quarilix.verifier.cfa.NdPatternModelImpl;
import com.quarilix.verifier.cfa.NdRuleModelImpl;
import com.quarilix.verifier.cfg.NdState;
import com.quarilix.verifier.cfg.NdStateVertex;
import com.quarilix.verifier.dfa.NdConstantSetLatticeElement;
import com.quarilix.verifier.predicate.NdAbstractFormula;
import com.quarilix.verifier.predicate.NdArithmeticalAddFormula;
import com.quarilix.verifier.predicate.NdArithmeticalDivFormula;
import com.quarilix.verifier.predicate.NdArithmeticalDivIntFormula;
import com.quarilix.verifier.predicate.NdArithmeticalMinusFormula;
import com.quarilix.verifier.predicate.NdArithmeticalModFormula;
import com.quarilix.verifier.predicate.NdArithmeticalMulFormula;
import com.quarilix.verifier.predicate.NdArithmeticalSubFormula;
import com.quarilix.verifier.predicate.NdConstantDate;
import com.quarilix.verifier.predicate.NdConstantEnumeratedItem;
import com.quarilix.verifier.predicate.NdConstantInteger;
import com.quarilix.verifier.predicate.NdConstantLogical;
import com.quarilix.verifier.predicate.NdConstantMoney;
import com.quarilix.verifier.predicate.NdConstantReasonCode;
import com.quarilix.verifier.predicate.NdConstantString;
import com.quarilix.verifier.predicate.NdConstantTerm;
import com.quarilix.verifier.predicate.NdConstantTime;
import com.quarilix.verifier.predicate.NdFormula;
import com.quarilix.verifier.predicate.NdFormulaException;
import com.quarilix.verifier.predicate.NdFunctionFormula;
import com.quarilix.verifier.predicate.NdIndexedFormula;
import com.quarilix.verifier.predicate.NdLogicalAndFormula;
import com.quarilix.verifier.predicate.NdLogicalNotFormula;
import com.quarilix.verifier.predicate.NdLogicalOrFormula;
import com.quarilix.verifier.predicate.NdNamedTerm;
import com.quarilix.verifier.predicate.NdOperator;
import com.quarilix.verifier.predicate.NdQuantifiedFormula;
import com.quarilix.verifier.predicate.NdRelationalIntersection;
import com.quarilix.verifier.predicate.NdRelationalPredicate;
import com.quarilix.verifier.predicate.NdRelationalSelectEvery;
import com.quarilix.verifier.predicate.NdRelationalUnion;
import com.quarilix.verifier.predicate.NdSecondOrderQuantor;
import com.quarilix.verifier.predicate.NdTimeConstraintBinaryFormula;
import com.quarilix.verifier.predicate.NdTimeConstraintTernaryFormula;
import com.quarilix.verifier.predicate.NdTimeConstraintVariable;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.prom.NdModelAstPromHelper;
import com.quarilix.verifier.prom.NdModelSemanticErrorHelper;
import com.quarilix.verifier.prom.NdPromAstNode;
import com.quarilix.verifier.prom.NdStrategyAdapter;
import com.quarilix.verifier.prom.NdVerificationContext;
import com.quarilix.verifier.promx.NdModelDecisionDAG;
import com.quarilix.verifier.promx.NdModelDecisionTable;
import com.quarilix.verifier.promx.NdModelDecisionTree;
import com.quarilix.verifier.promx.NdModelMetaphorInstance;
import com.quarilix.verifier.promx.NdModelScoreModel;
import com.quarilix.verifier.promx.NdModelSrlInstantiationAssignmentStatement;
import com.quarilix.verifier.promx.NdModelSrlStatementExpression;
import com.quarilix.verifier.promx.NdPromFlowBranchTestCondition;
import com.quarilix.verifier.promx.NdPromSrlCompositeInitializer;
import com.quarilix.verifier.type.NdModelArrayType;
import com.quarilix.verifier.type.NdModelAssociationType;
import com.quarilix.verifier.type.NdModelEnumeratedItemType;
import com.quarilix.verifier.type.NdModelExtClassType;
import com.quarilix.verifier.type.NdModelFunctionalType;
import com.quarilix.verifier.type.NdModelProperty;
import com.quarilix.verifier.type.NdModelReasonCodeType;
import com.quarilix.verifier.type.NdModelType;
import com.quarilix.verifier.util.NdNDimLattice;
import com.quarilix.verifier.util.NdVerifierLog;

import java.text.ParseException;

/**
*    Forward static analysis verification strategy for
*    control flow analysis.
*/
public class NdSplitConsistencyStrategy extends NdStrategyAdapter
{
    private static final boolean debugEnabled = true;
    /**
     * Used both as the name returned by getComponentName and as the component key passed to each
     * trace and error log call in this class, so trace output for this strategy can be switched on
     * under this one identifier.
     */
    public static final String COMPONENT_ID = "SplitConsistencyStrategy";

    /**
    *    Asserts that the token's operand stack holds at least the given number of operands.
    *
    *    @param token the token to check
    *    @param stackDepth required minimum stack depth.
    */
    private void checkStackDepth(final NdToken token,
        final int stackDepth)
    {
        // The cast assumes the token was made by newToken; a token of any other class fails here
        // with a ClassCastException before the depth is checked.
        final NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken)token;

        // For example a binary operator calls this with 2, so a stack holding a single operand
        // fails the assertion before either pop is attempted, rather than failing later on an
        // empty stack.
        NdBaseObject.advAssert(stackDepth <= currentToken.getStackDepth());
    }

    /**
    * Routine for reporting an error.
    *
    * @param token the token being processed
    * @param exception the exception reporting the error
    */
    private void reportError(
        NdToken token,
        NdVerificationException exception)
    {
        // Tracing is optional, but the exception is attached to the token below in every case, so
        // whether an error is recorded does not depend on log settings.
        if (NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            // The message parameters are converted to display names before formatting the trace.
            NdVerificationMessageArg parameters[] =
                exception.getMessageParameters();

            // One string per message argument, kept in the same order as the arguments, because
            // the formatter receives display names rather than the argument objects themselves.
            String stringParameters[] = new String[parameters.length];

            for (int i = 0; i < stringParameters.length; i++)
            {
                stringParameters[i] = parameters[i].getDisplayName();
            }

            NdVerifierLog.trace(COMPONENT_ID,
                NdMessageFormat.format( exception.getMessageTemplate(),
                    stringParameters));
        }

        // Records the exception on the token; the temporal-constraint handler checks
        // hasTraversingError before reporting, so an error already recorded there is not replaced
        // by a later one.
        token.setTraversingError(exception);
    }

    /**
    *    Auto-incremented counter.
    */
    private static int tempCounter = 0;

    /**
    *    Generates next name for temporary object.
    */
    private static String nextTempName()
    {
        // Pre-increments the shared static counter, so the first call returns 01_t, the second
        // 02_t and the tenth 010_t; nothing shown resets the counter, so names from separate
        // strategy instances do not repeat.
        return "0" + (++(tempCounter)) + "_t";
    }

    /**
    *    Returns true, if in rule condition or pattern.
    */
    private boolean isInRuleConditionOrPattern( NdPromEntityNode node )
    {
        // Walks from the given node up the parent chain and stops at the first rule condition or
        // pattern ancestor, the node itself included; a null node, or reaching the root with no
        // match, gives false.
        boolean result = false;

        NdPromEntityNode tempNode = node;

        while (tempNode != null)
        {
            if ((tempNode instanceof NdPromSrlRuleCondition) ||
                (tempNode instanceof NdPromSrlPattern))
            {
                result = true;
                break;
            }
            tempNode = tempNode.getParent();
        }
        return result;
    }

    /**
    * Routine to perform common assignment processing.
    *
    * @param operator the operator from which to get the attributes
    * @param operatorNode the state vertex on which the operator is located
    * @param token the current token
    *
    * @return the token on which the operation has been applied
    */
    private NdToken applyAssignment(
        Object operator,
        NdStateVertex operatorNode,
        NdToken token)
    {
        // The two topmost operands belong to the assignment: the top one is discarded, and the one
        // below it supplies the type that is recorded when no folded constant is known.
        NdSplitConsistencyToken currentToken = (NdSplitConsistencyToken)token;

        checkStackDepth(currentToken, 2);

        // Both operands are popped even when the target name turns out to be null, so the stack
        // stays balanced for the statements that follow in either case.
        currentToken.popOperand();

        NdFormula lValueExpr = currentToken.popOperand();

        // OP1_VAR names the assigned variable; its qualified name is the key of the token segment
        // that is cloned and then updated.
        NdModelVariable assignedVariable = (NdModelVariable)
            operatorNode.getAnnotation("OP1_VAR");

        String varQualifiedName = assignedVariable.getName();

        // A null name means the target is not a single named variable; nothing is assigned and
        // only a trace entry is written.
        if (varQualifiedName != null)
        {
            NdConstantTerm constantValue =(NdConstantTerm)
                operatorNode.getAnnotation("CONSTANT_VALUE");

            // Copy-on-write of the assigned segment.

            currentToken = (NdSplitConsistencyToken)
                currentToken.cloneOnSegment(varQualifiedName);

            // A folded constant records the exact value; otherwise only the type of the popped
            // expression is recorded for the variable, so later readers know its type but not its
            // value.
            if (constantValue != null)
            {
                currentToken.assignVar(varQualifiedName, constantValue);
            }
            else
            {
                currentToken.assignVar(varQualifiedName, lValueExpr.getType());
            }

            if (NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
            {
                NdVerifierLog.trace(COMPONENT_ID,
                    "assign: " + varQualifiedName + "=" +
                    currentToken.getAssignedValues(varQualifiedName));
            }
        }
        else
        {
            if (NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
            {
                NdVerifierLog.trace(COMPONENT_ID,
                    "Assign statement: vector lvalues are not supported");
            }
        }

        // When a name was present this is the clone returned by cloneOnSegment, so callers must
        // pass on the returned token instead of the one they passed in.
        return currentToken;
    }

    /**
    * Returns true iff the formula is a boolean expression
    *
    * @param formula the formula to test
    */
    private boolean isBooleanFormula(NdFormula formula)
    {
        // Unwraps at most two levels: a functional type gives its return type or an array gives
        // its element type, and then an association gives its value type; a function returning an
        // association to logical values therefore counts as boolean.
        NdModelType type = formula.getType();

        if (type.isFunctional())
        {
            type = ((NdModelFunctionalType)type).getReturnType();
        }
        else
        if (type.isArray())
        {
            type = ((NdModelArrayType)type).getContainedType();
        }

        if (type.isAssociation())
        {
            type = ((NdModelAssociationType)type).getValueType();
        }

        // Compared by reference, so only the shared logical type instance qualifies as boolean
        // after unwrapping.
        return (type == NdConstantLogical.logicalType);
    }

    /**
    * Calls a given function from the namespace with a set of parameters.
    * The parameters in the token are consumed
    *
    * @param funcName the qualified name of the function
    * @param funcParams a list of the function parameters
    * @param negate negates the result
    */
    private NdSplitConsistencyToken callFunction(
        Object nPromObject,
        NdToken token,
        String funcName,
        NdModelType funcParams[],
        boolean negate)
    {
        NdSplitConsistencyToken currentToken = (NdSplitConsistencyToken) token;

        // Exactly one operand is consumed, so this helper serves the one-argument built-ins: new,
        // old, raw, available, blank and is empty.
        checkStackDepth(token, 1);

        try
        {
            // The function is looked up by name and declared parameter types; funcParams describes
            // the signature and is not derived from the operand that is popped.
            NdModelFunctionalType thisFunc =
                verificationContext.bindFunctionalType(funcName, funcParams);

            // When binding returns null or throws, nothing is popped or pushed and only an error
            // is logged, so the argument stays on the stack for the caller.
            if (thisFunc != null)
            {
                NdFormula param = currentToken.popOperand();

                NdFormula [] actualParams = { param };

                NdFormula result = new NdFunctionFormula(thisFunc, actualParams);

                // Negation wraps the finished call, so a negated blank test becomes not(blank(x))
                // rather than a separate negated function.
                if (negate)
                {
                    result = new NdLogicalNotFormula(verificationContext, result);
                }

                currentToken.pushOperand(result);
            }
            else
            {
                NdVerifierLog.logError(COMPONENT_ID,
                    "Error getting function '"+ funcName + "'");
            }
        }
        catch (NdVerificationContextException exception)
        {
            NdVerifierLog.logError(COMPONENT_ID,
                "Error getting function '"+ funcName + "'",
                exception);
        }

        return currentToken;
    }

    /**
    * Returns a function type for the given function name and parameters
    *
    * @param functionName the qualified name of the function
    * @param parameterTypes the parameter types for the function
    *
    * @return the appropriate function type
    */
    private NdModelFunctionalType getFunctionType(
        String functionName,
        NdModelType [] parameterTypes)
    {
        // In contrast to callFunction, a failed lookup here is handled only by the assertions and
        // is never recorded on a token.
        NdModelFunctionalType functionType = null;

        try
        {
            functionType =
                verificationContext.bindFunctionalType(functionName, parameterTypes);

            NdBaseObject.advAssertNonNull(functionType);
        }
        catch(NdVerificationContextException contextException)
        {
            NdBaseObject.advAssert(false);
        }

        return functionType;
    }

    /**
    * Routine to perform common function call processing.
    *
    * @param containingNode the ast node on which the call exists
    * @param params the call parameters
    * @param callNode the call state vertex
    * @param token the token to process
    * @param isMethod the call is for a method
    *
    * @return the token on which the operation has been applied
    */
    private NdSplitConsistencyToken applyFunctionCall(
        NdPromEntityNode containingNode,
        NdPromSrlGenericArg [] params,
        NdStateVertex callNode,
        NdToken token,
        boolean isMethod)
    {
        NdSplitConsistencyToken currentToken = (NdSplitConsistencyToken)token;

        NdFormula [] currentParams = null;

        // The functional type comes from the METHOD_TYPE annotation on the call vertex; nothing is
        // bound by name here, so the arguments' formulas do not influence the chosen type.
        NdModelFunctionalType methodType = (NdModelFunctionalType)
            callNode.getAnnotation("METHOD_TYPE");

        // A null or empty argument list gives a zero-length parameter array, so a call without
        // arguments still yields a function formula.
        if ((params != null) && (params.length > 0))
        {
            currentParams = new NdFormula[params.length];

            checkStackDepth( token, params.length );

            // Arguments are popped from the top, so currentParams holds them in reverse push
            // order: with arguments a then b pushed, currentParams is {b, a}.
            for (int i = 0; i < params.length; i++)
            {
                currentParams[i] = currentToken.popOperand();
            }
        }
        else
        {
            currentParams = new NdFormula[0];
        }

        NdFunctionFormula formula =
            new NdFunctionFormula(methodType, currentParams);

        // The call formula is pushed on the incoming token before the duplication below, so the
        // result is on the stack in both outcomes.
        currentToken.pushOperand(formula);

        // Calls made anywhere inside a rule condition or a pattern mark the token; the
        // rule-condition and pattern handlers later clear this flag on their own duplicates.
        if (isInRuleConditionOrPattern( containingNode ))
        {
            // Clone token and set the flag about encountered function
            // call expression.
            currentToken = ((NdSplitConsistencyToken) token).duplicateFlags();

            currentToken.raiseFunctionCallExprEncountered();
        }

        // Returns the flag duplicate only in the rule-condition or pattern case; otherwise the
        // incoming token itself comes back.
        return currentToken;
    }

    /////////////////////////////////////////
    // NdStrategy methods
    /////////////////////////////////////////

    /**
    *    Obtains strategy identifier.
    */
    public String getComponentName()
    {
        // Same value as the log key, so the strategy's name and its trace output share one
        // identifier.
        return COMPONENT_ID;
    }

    /**
    *    Creates a new token for this strategy.
    */
    public NdToken newToken()
    {
        // Returns a new NdSplitConsistencyToken per call; the handlers below that touch the
        // operand stack or flags cast their tokens back to that class.
        return new NdSplitConsistencyToken();
    }

    /**
     *  The verification context.
    */
    private NdVerificationContext verificationContext;

    /**
     *  The object type.
    */
    private NdModelType objectType;

    /**
    *    Sets context for the strategy.
    *
    *    @param context context for verification.
    */
    public void setContext(NdVerificationContext context)
    {
        // A null context fails here; the handlers that build formulas pass verificationContext to
        // the formula constructors and rely on it being set.
        NdBaseObject.advAssert(context != null);
        verificationContext = context;
        // Cached once, this type is the parameter signature used when binding new, old, raw,
        // available and is empty, so setContext must run before those handlers.
        objectType = context.getObjectType();
    }

    /**
     * Routine to push a constant value onto the stack.
     *
     * @param constantNode the state vertex containing the constant
     * @param token the token to update
     *
     * @return the updated token
    */
    private NdToken pushConstant(
        NdStateVertex constantNode,
        NdToken token)
    {
        // Literal handlers do not parse their literal text; the constant term was computed
        // beforehand and stored on the vertex under CONSTANT_VALUE.
        NdConstantTerm constantTerm =
            (NdConstantTerm)constantNode.getAnnotation("CONSTANT_VALUE");

        // A literal vertex lacking this annotation fails the assertion instead of pushing a null
        // operand.
        NdBaseObject.advAssertNonNull(constantTerm);
        ((NdSplitConsistencyToken) token).pushOperand(constantTerm);

        // The same token is returned, since pushing a constant needs no copy of the token.
        return token;
    }

    /**
    *    Invoked if integer constant is encountered.
    */
    public NdToken flowFunc( NdPromSrlConstInteger srlLiteral, NdStateVertex op, NdToken token)
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
               "Integer literal: " +
                    srlLiteral.getValue()
            );
        }

        // Pushes the precomputed integer constant; srlLiteral is read only for the trace message.
        return pushConstant(op, token);
    }

    /**
    *    Invoked if real constant is encountered.
    */
    public NdToken flowFunc( NdPromSrlConstReal srlLiteral, NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Real literal: " + srlLiteral.getValue()
            );
        }

        // Pushes the precomputed real constant from the vertex annotation; the literal is only
        // traced.
        return pushConstant(op, token);
    }

    /**
    *    Invoked if string constant is encountered.
    */
    public NdToken flowFunc( NdPromSrlConstString srlLiteral, NdStateVertex op, NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "String literal: " + srlLiteral.getValue()
            );
        }

        // The string value pushed is the annotated constant, not the literal's raw text.
        return pushConstant(op, token);
    }

    /**
    *    Invoked if date constant is encountered.
    */
    public NdToken flowFunc( NdPromSrlConstDate srlLiteral, NdStateVertex op, NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Date literal: " +
                    srlLiteral.getValue()
            );
        }

        // Pushes the date constant prepared on the vertex; no calendar parsing happens here.
        return pushConstant(op, token);
    }

    /**
    *    Invoked if money constant is encountered.
    */
    public NdToken flowFunc( NdPromSrlConstMoney srlLiteral, NdStateVertex op, NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                 "Money literal: " +
                    srlLiteral.getAmount()
            );
        }

        // Only the amount is traced, while the pushed constant comes from the annotation.
        return pushConstant(op, token);
    }

    /**
    *    Invoked if time constant is encountered.
    */
    public NdToken flowFunc( NdPromSrlConstTime srlLiteral, NdStateVertex op, NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Time literal: " +
                    srlLiteral.getValue()
            );
        }

        // Pushes the time constant computed beforehand for this vertex.
        return pushConstant(op, token);
    }

    /**
    *    Invoked if timestamp constant is encountered.
    */
    public NdToken flowFunc( NdPromSrlConstTimeStamp srlLiteral, NdStateVertex op, NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Timestamp literal: " +
                    srlLiteral.getValue()
            );
        }

        // Timestamp literals follow the same path as the other literals.
        return pushConstant(op, token);
    }

    /**
    *    Invoked if multivalued logic constant is encountered.
    */
    public NdToken flowFunc( NdPromSrlConstBuiltIn srlLiteral, NdStateVertex op, NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Multivalued logic literal: " +
                    srlLiteral.getValue()
            );
        }

        // Built-in logic constants are pushed from the annotation like other literals.
        return pushConstant(op, token);
    }

    /**
    *    Invoked if a subroutine parameter is encountered.
    */
    public NdToken flowFunc( NdPromSrlParameter srlParameter, NdStateVertex op, NdToken token )
    {
        // Formal parameters add nothing to the operand stack, so the token passes through
        // unchanged.
        return token;
    }

    /**
    *    Invoked if the definition of the ruleset variable is encountered.
    */
    public NdToken flowFunc( NdPromSrlVariable srlVariable, NdStateVertex op, NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Ruleset Variable definition " + srlVariable.getName()
            );
        }

        // Stays false when reading the initial value throws, so a failing initializer counts as
        // absent and nothing is popped for it.
        boolean hasinitialValue = false;

        try
        {
            hasinitialValue =
                ((srlVariable.getSrlInitialValue() != null) &&
                    (srlVariable.getSrlInitialValue().getSrlExpression() != null));
        }
        catch (NdRomRuntimeException romRuntimeException)
        {
            hasinitialValue = false;
        }

        if (hasinitialValue)
        {
            // The initializer's formula was pushed by its child vertices; the definition pops and
            // drops it without recording a value for the variable.
            checkStackDepth(token, 1);

            ((NdSplitConsistencyToken) token).popOperand();
        }

        return token;
    }

    /**
    *    Invoked if set definition in the pattern or foreach statement is encountered.
    */
    public NdToken flowFunc( NdPromSrlCollection srlCollection , NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Pattern, Foreach, Quantified collection"
            );
        }

        // Only checks that the collection expression is present; the set stays on the stack for
        // the enclosing pattern, foreach or quantified test to pop.
        checkStackDepth(token, 1);

        return token;
    }

    /**
    *    Invoked if predicate in the pattern or foreach statement is encountered.
    */
    public NdToken flowFunc( NdPromSrlConstraint srlConstraint, NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Pattern, Foreach, Quantified constraint"
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken)token;

        NdFormula operand = null;

        // As in applyTestCondition, a constant under CONSTANT_VALUE replaces the expression, but
        // the expression is still popped so the stack stays balanced.
        NdConstantLogical constantFormula =(NdConstantLogical)
            op.getAnnotation("CONSTANT_VALUE");

        /*
         * Check if folding has evaluated the expression.
         */
        if ((constantFormula) != null)
        {
            currentToken.popOperand();

            operand = constantFormula;
        }
        else
        {
            operand = currentToken.popOperand();
        }

        // A non-boolean constraint is reported but handling goes on, so a predicate is still
        // pushed for the parent to pop.
        if (!isBooleanFormula( operand ))
        {
            reportError(currentToken, NdModelSemanticErrorHelper.booleanTypeExpressionExpectedError(
                op.getAstToken(), operand.getType().getTypeName() ) );
        }

        // Wraps the formula together with this vertex; no branch is registered here, because the
        // pattern or quantified-test handler consumes the wrapper from the stack.
        NdTopLevelPredicate topLevelPredicate =
            new NdTopLevelPredicate( operand, op );

        currentToken.pushOperand( topLevelPredicate );

         return currentToken;
    }

    /**
    * Handles the calculation of a test condition.
    *
    * @param testCondition the expression container holding the test
    * @param testConditionNode the state vertex containing the test condition
    * @param token the token being processed
    * @param annotateForModel currently unused
    *
    * @return the token back with the test condition having been processed
    */
    private NdToken applyTestCondition(
        final NdPromSrlExpressionContainer testCondition,
        final NdStateVertex testConditionNode,
        final NdToken token,
        final boolean annotateForModel)
    {
        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken)token;

        NdFormula operand = null;

        // CONSTANT_VALUE is present only when the condition folded to a logical constant.
        NdConstantLogical constantFormula =(NdConstantLogical)
            testConditionNode.getAnnotation("CONSTANT_VALUE");

        /*
         * Check if folding has evaluated the expression.
         */
        if (constantFormula != null)
        {
            /*
             * The constant value. We still need to get rid
             * of the partial results from the parse token.
             */
            currentToken.popOperand();

            operand = constantFormula;
        }
        else
        {
            operand = currentToken.popOperand();
        }

        // A type error is recorded on the token, yet the predicate is still built, registered and
        // pushed.
        if (!isBooleanFormula( operand ))
        {
            reportError(currentToken, NdModelSemanticErrorHelper.booleanTypeExpressionExpectedError(
                testConditionNode.getAstToken(), operand.getType().getTypeName() ) );
        }

        NdTopLevelPredicate topLevelPredicate =
            new NdTopLevelPredicate( operand, testConditionNode );

        // The branch name joins the literal prefix with the vertex id, e.g. a vertex with id 42
        // gives true42, so each condition vertex owns one distinct true branch.
        final String testConditionTrueBranchName =
            "true" + testConditionNode.getId();

        // The predicate is stored on the new branch under the key Condition.
        testConditionNode.getBranchingScope().newBranch(
            testConditionTrueBranchName, true ).put("Condition", topLevelPredicate);

        // Pushed back so that the statement vertex owning this condition can pop it afterwards.
        currentToken.pushOperand(topLevelPredicate);

        // Returning token rather than currentToken makes no difference, because both name the same
        // object; no duplication happens in this method.
        return token;
    }

    /**
    *    Invoked if a test condition is encountered.
    */
    public NdToken flowFunc( NdPromSrlTest srlTest, NdStateVertex op, NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Test Condition"
            );
        }

        // Branch registration and the pushed predicate come from applyTestCondition; this handler
        // only adds tracing.
        return applyTestCondition(srlTest, op, token, true);
    }

    /**
    *    Invoked if BOM class is encountered.
    */
    public NdToken flowFunc( NdPromClass npc, NdStateVertex op, NdToken token )
    {
        // Business classes contribute no formulas, so the token passes through.
        return token;
    }

    /**
    *    Invoked if BOM enumeration is encountered.
    */
    public NdToken flowFunc( NdPromEnumeration npe, NdStateVertex op, NdToken token )
    {
        // Enumerations likewise leave the operand stack as it is.
        return token;
    }

    /**
    *    Invoked if reasoncode set type definition is encountered.
    */
    public NdToken flowFunc( NdPromSrlReasonCodeList srlReasoncodes, NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Reason code list type definition: " +
                    srlReasoncodes.getName()
            );
        }

        // A reason-code list definition only produces a trace entry; the stack is untouched.
        return token;
    }

    /**
    *    Invoked if a function is encountered.
    */
    public NdToken flowFunc( NdPromSrlFunction srlFunction, NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Function: " +
                    srlFunction.getName()
            );
        }

        NdSplitConsistencyToken currentToken = (NdSplitConsistencyToken) token;

        // The token is duplicated only when a return was seen; otherwise the function-call flag is
        // cleared on the incoming token itself.
        if (currentToken.isReturnStmtEncountered())
        {
            // Clone token before resetting its flag.
            currentToken = currentToken.duplicateFlags();
        }

        // Entering a function leaves the returned token with the function-call flag cleared,
        // whatever nodes set it before.
        currentToken.resetFunctionCallEncountered();

        return currentToken;
    }

    /**
    *    Invoked if ruleset is encountered.
    */
    public NdToken flowFunc( NdPromSrlRuleset srlRuleset, NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Ruleset: " +
                    srlRuleset.getName()
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        // Same flag handling as for functions: duplicate only if a return was seen, then clear the
        // function-call flag.
        if (currentToken.isReturnStmtEncountered())
        {
            // Clone token before resetting its flag.
            currentToken = currentToken.duplicateFlags();
        }

        currentToken.resetFunctionCallEncountered();

        return currentToken;
    }

    /**
    * Handles the control flow for a model.
    *
    * @param model the model to process
    * @param modelNode the state vertex associated with the model
    * @param token the token being processed
    *
    * @return the control flow token
    */
    private NdToken flowModel(
        final NdModelMetaphorInstance model,
        final NdStateVertex modelNode,
        final NdToken token)
    {
        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        // Decision tables, DAGs, trees and score models share this flag handling and build no
        // formula at this vertex.
        if (currentToken.isReturnStmtEncountered())
        {
            // Clone token before resetting its flag.
            currentToken = currentToken.duplicateFlags();
        }

        currentToken.resetFunctionCallEncountered();

        return currentToken;
    }

    /**
    * Processes a decision table.
    *
    * @param model the decision table
    * @param modelNode the associated state vertex
    * @param token the current token
    *
    * @return the updated token
    */
    public NdToken flowFunc(
        NdModelDecisionTable model,
        NdStateVertex modelNode,
        NdToken token)
    {
        // All four model kinds delegate to flowModel and so behave alike.
        return flowModel(model, modelNode, token);
    }

    /**
    * Processes a decision dag.
    *
    * @param model the decision dag
    * @param modelNode the associated state vertex
    * @param token the current token
    *
    * @return the updated token
    */
    public NdToken flowFunc(
        NdModelDecisionDAG model,
        NdStateVertex modelNode,
        NdToken token)
    {
        return flowModel(model, modelNode, token);
    }

    /**
    * Processes a decision tree.
    *
    * @param model the decision tree
    * @param modelNode the associated state vertex
    * @param token the current token
    *
    * @return the updated token
    */
    public NdToken flowFunc(
        NdModelDecisionTree model,
        NdStateVertex modelNode,
        NdToken token)
    {
        return flowModel(model, modelNode, token);
    }

    /**
    * Processes a score model.
    *
    * @param model the score model
    * @param modelNode the associated state vertex
    * @param token the current token
    *
    * @return the updated token
    */
    public NdToken flowFunc(
        NdModelScoreModel model,
        NdStateVertex modelNode,
        NdToken token)
    {
        return flowModel(model, modelNode, token);
    }

    /**
    *    Invoked if event rule is encountered.
    */
    public NdToken flowFunc( NdPromSrlEventRule srlEventRule, NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Event Rule definition"
            );
        }

        // Event rule definitions leave the stack unchanged.
        return token;
    }

    /**
    * Processes a repository object.
    *
    * @param namedObject the repository object
    * @param op the state vertex associated with the object
    * @param token the current token
    *
    * @return the control flow token
    */
    public NdToken flowFunc(
        NdPromSrlNamedObject namedObject,
        NdStateVertex op,
        NdToken token)
    {
        // Named repository objects contribute no operand.
        return token;
    }

    /**
    *    Invoked if pattern is encountered.
    */
    public NdToken flowFunc( NdPromSrlPattern pattern, NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Pattern: " +
                    pattern.getName()
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        // Each of these stays null when the pattern lacks the matching part, and the quantified
        // formula below falls back accordingly.
        NdNamedTerm set = null;
        NdSecondOrderQuantor quantor1 = null;
        NdTopLevelPredicate constraint = null;
        NdQuantifiedFormula top = null;

        NdPromSrlCollection srlCollection = pattern.getSrlCollection();
        NdPromSrlConstraint srlConstraint = pattern.getSrlConstraint();

        // The collection is popped before the constraint, so it must be the top operand when both
        // are present.
        if (srlCollection != null)
        {
            checkStackDepth(token, 1);

            // The peek and assertion check the operand's class before the cast below.
            NdBaseObject.advAssert(currentToken.peekOperand() instanceof NdNamedTerm);

            set = (NdNamedTerm)(currentToken.popOperand());
        }

        // The constraint arrives as the top-level predicate pushed by the constraint handler.
        if (srlConstraint != null)
        {
            checkStackDepth(token, 1);

            NdBaseObject.advAssert(currentToken.peekOperand() instanceof NdTopLevelPredicate);

            constraint = (NdTopLevelPredicate)(currentToken.popOperand());
        }

        try
        {
            // Binding the generic type can throw; then the error is reported and the token is
            // returned without a model and without the flag reset.
            NdModelType type = verificationContext.bindTypeTag(pattern.getSrlGenericType());

            // The bound term is named after the type itself, e.g. a pattern over a type named
            // Customer binds a term called Customer.
            NdNamedTerm lhs = new NdNamedTerm(type, type.getTypeName());

                // Uses quantor code 3 from the helper with no quantity, pairing the bound term
                // with the popped set, which is null when the pattern has no collection.
                quantor1 = new NdSecondOrderQuantor(NdModelAstPromHelper.getQuantor(3),
                lhs, set);

            // Without a constraint the body is the constant true, so the quantified formula places
            // no condition on the elements.
            if (constraint != null)
            {
                top = new NdQuantifiedFormula(quantor1, constraint.core);
            }
            else
            {
                top = new NdQuantifiedFormula(quantor1, NdConstantLogical.trueValue);
            }

            // The lattice maps the pattern name, and for pattern-matching types each property
            // path, to a constant-set element of the matching type.
            NdNDimLattice currentLattice = new NdNDimLattice(NdConstantSetLatticeElement.makeNew());

            currentLattice.setElement (pattern.getName(), new NdConstantSetLatticeElement(type));

            String name = pattern.getName();

            boolean addedPattern = true;

            // A type without pattern matching is reported, yet the model below is still built,
            // with only the pattern name in the lattice.
            if (type.isPatternMatching())
            {
                NdModelExtClassType extClassType = (NdModelExtClassType) type;

                NdModelProperty [] properties = extClassType.getProperties();

                for (int i = 0 ; i < properties.length; i++)
                {
                   // Property paths join the pattern name, a dot and the property name, e.g.
                   // pattern c with property age gives c.age.
                   String propName = name + "." + properties [i].getName();

                    if (addedPattern)
                    {
                        currentLattice.setElement (propName, new NdConstantSetLatticeElement(properties [i].getType()));
                    }
                }
            }
            else
            {
                reportError(
                    currentToken,
                    NdModelSemanticErrorHelper.patternMatchingTypeNotDefinedError(
                        op.getAstToken(),
                        type.getTypeName(),
                        name));
            }

            // Wraps the quantified formula so that the pattern model ties it to this vertex.
            NdTopLevelPredicate constrainWrapper = new NdTopLevelPredicate(top, op);

            // The container is the node that owns the naming scope; only functional containers can
            // receive a pattern model.
            NdPromAstNode parentNode =
                (NdPromAstNode) op.getNamingScope().getContainerNode();

            if (parentNode.isFunctional())
            {
                // The cast assumes that a functional container always comes with a functional
                // naming scope.
                String executionMode =
                ((NdFunctionalNamingScope)
                    op.getNamingScope()).getFunctionalExecutionMode();

                // A missing execution mode counts as the default one.
                boolean generatePatternModel =
                    (executionMode == null ||
                     executionMode.equals("default") ||
                     executionMode.equals("optimized inference"));

                // Other execution modes skip the model but still reach the flag reset below.
                if (generatePatternModel)
                {
                    // The branch key joins the prefix with the vertex id, e.g. id 7 gives
                    // pattern7.
                    final String patternTreeStartNodeName =
                        "pattern" + op.getId();

                    NdPatternModelImpl model = new NdPatternModelImpl(constrainWrapper, currentLattice);

                    op.getBranchingScope().addBranch(
                        patternTreeStartNodeName, model);
                }
            }

            // Clone token and clear the function call flag after generating the model.
            currentToken = currentToken.duplicateFlags();

            currentToken.resetFunctionCallEncountered();
        }
        catch (NdVerificationContextException exception)
        {
            reportError(
                currentToken,
                NdModelSemanticErrorHelper.astNodeTraversingError(op.getAstToken(), exception));
        }

        // Nothing is pushed, since a pattern consumes its operands; the result is the flag
        // duplicate on success or the incoming token when binding failed.
        return currentToken;
    }

    /**
    *    Removes the leading and the trailing quote character from the string
    *    if it starts and ends with the character. If not, the same string
    *    is returned.
    */
    private String stripQuotes( String s )
    {
        // Examples: 'abc' (five characters) gives startIndex 1 and endIndex 4 and returns abc; a
        // lone quote, two quotes, or an empty string give equal indices and come back unchanged.
        int endIndex = 0,
            startIndex = 0;

        endIndex = s.length();

        if ( s.length() > 0 && s.charAt( 0 ) == '\'' )
        {
            startIndex = 1;
        }

        // The length check stops a single quote from counting as both the opening and the closing
        // quote.
        if ( s.length() > 1 && s.charAt( s.length() - 1 ) == '\'')
        {
            endIndex = s.length() - 1;
        }

        // Skipping substring when the indices meet means input made only of quotes is returned as
        // is rather than as an empty string.
        if ( startIndex != endIndex )
        {
            s = s.substring( startIndex, endIndex );
        }

        return s;
    }

    /**
    *    Invoked if temporal constraints are encountered. Builds the
    *    time constraint formula from the from and to bounds.
    */
    public NdToken flowFunc( NdPromSrlTemporalConstraints temporalConstraints, NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Rule Temporal Constraints"
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken)token;

        // Both bounds are optional strings; a null or empty bound produces no constraint on that
        // side.
        String temporalFromConstraint =
            temporalConstraints.getTemporalFromConstraint(),

            temporalToConstraint =
                temporalConstraints.getTemporalToConstraint();

        // The everyday flag selects between parsing the bounds as times of day and as dates.
        boolean
            everyday = temporalConstraints.getEveryday();

        NdDate
            fromDate = null,
            toDate = null;

        NdTime
            fromTime = null,
            toTime = null;

        try
        {
            // Surrounding quotes are removed before the context's calendar parses the bound.
            if (temporalFromConstraint != null && temporalFromConstraint.length() > 0)
            {
                if (everyday)
                {
                    fromTime = verificationContext.getCalendar().time(stripQuotes(temporalFromConstraint));
                }
                else
                {
                    fromDate = verificationContext.getCalendar().date(stripQuotes(temporalFromConstraint));
                }
            }

            if (temporalToConstraint != null && temporalToConstraint.length() > 0)
            {
                if (everyday)
                {
                    toTime = verificationContext.getCalendar().time(stripQuotes(temporalToConstraint));
                }
                else
                {
                    toDate = verificationContext.getCalendar().date(stripQuotes(temporalToConstraint));
                }
            }

            // A reversed date range is swapped into ascending order; times are not swapped here
            // but handled by the swap flag below.
            if ((fromDate != null) && (toDate != null))
            {
                if  ( fromDate.compareTo(toDate) > 0 ) // swap the bounds into order
                {
                    NdDate tmpDate = fromDate;
                    fromDate = toDate;
                    toDate = tmpDate;
                }
            }
        }
        catch (ParseException pex)
        {
            // A parse failure is reported, but handling continues with the bounds parsed before
            // it, so an operand is still pushed at the end.
            reportError(currentToken, NdModelSemanticErrorHelper.astNodeTraversingError(
                op.getAstToken(), pex));
        }

        boolean isEveryday =
            temporalConstraints.getEveryday();

        NdFormula operand = null;


        NdTimeConstraintBinaryFormula leftConstraint = null,
            rightConstraint = null;

        // Set when the start time lies after the end time; the bounds themselves stay as given.
        boolean swap = false;

        try
        {
            if (isEveryday)
            {
                if (fromTime != null && toTime != null)
                {
                    if  ( fromTime.compareTo(toTime) > 0 ) // interval wraps around midnight
                    {
                        swap = true;
                    }
                }

                // Each parsed time bound becomes a comparison of the time variable: the start with
                // greater-or-equal, the end with less-or-equal.
                if (fromTime != null)
                {
                    leftConstraint =
                        new NdTimeConstraintBinaryFormula(verificationContext,
                            NdOperator.GREATER_EQUAL,
                            NdTimeConstraintVariable.TIME_VARIABLE,
                            new NdConstantTime(fromTime));
                }

                if (toTime != null)
                {
                    rightConstraint =
                        new NdTimeConstraintBinaryFormula(verificationContext,
                            NdOperator.LESS_EQUAL,
                            NdTimeConstraintVariable.TIME_VARIABLE,
                            new NdConstantTime(toTime));
                }
            }
            else
            {
                // Same construction for dates, comparing the date variable instead.
                if (fromDate != null)
                {
                    leftConstraint =
                    new NdTimeConstraintBinaryFormula(verificationContext,
                        NdOperator.GREATER_EQUAL,
                        NdTimeConstraintVariable.DATE_VARIABLE,
                        new NdConstantDate(fromDate));
                }

                if (toDate != null)
                {
                    rightConstraint =
                    new NdTimeConstraintBinaryFormula(verificationContext,
                        NdOperator.LESS_EQUAL,
                        NdTimeConstraintVariable.DATE_VARIABLE,
                        new NdConstantDate(toDate));
                }
            }
        }
        catch (NdFormulaException formulaEx)
        {
            // An error already recorded, such as a parse failure, is kept, and the formula error
            // is not reported over it.
            if (!currentToken.hasTraversingError())
            {
                reportError(currentToken, NdModelSemanticErrorHelper.astNodeTraversingError(op.getAstToken(), formulaEx));
            }
        }

        // With both bounds the two comparisons merge into one ternary range formula over the left
        // constraint's variable.
        if (leftConstraint != null && rightConstraint != null)
        {
            if (everyday) // interval construct
            {
                if (!swap ) // normal
                {
                    operand =
                        new NdTimeConstraintTernaryFormula(verificationContext,
                            leftConstraint.getTerm(),
                            (NdConstantTime) leftConstraint.getConstant(),
                            (NdConstantTime) rightConstraint.getConstant()
                        );
                }
                else // wrapped interval: negation of the interval between the bounds
                {
                    // For a reversed time range the bounds are passed end first and the result is
                    // negated, e.g. from 22:00 to 06:00 yields not(between 06:00 and 22:00).
                    NdTimeConstraintTernaryFormula unaryFormula =
                        new NdTimeConstraintTernaryFormula(verificationContext,
                            leftConstraint.getTerm(),
                            (NdConstantTime) rightConstraint.getConstant(),
                            (NdConstantTime) leftConstraint.getConstant()
                        );

                    operand =
                        new NdLogicalNotFormula(verificationContext,
                            unaryFormula);
                }
            }
            else
            {
                // Dates were already put in order above, so no negated form is needed for them.
                operand =
                    new NdTimeConstraintTernaryFormula(verificationContext,
                        leftConstraint.getTerm(),
                        (NdConstantDate) leftConstraint.getConstant(),
                        (NdConstantDate) rightConstraint.getConstant()
                    );
            }
        }
        else
        {
            // With one bound only, its single comparison is the whole operand.
            if (leftConstraint != null)
            {
                operand = leftConstraint;
            }
            else
            if (rightConstraint != null)
            {
                operand = rightConstraint;
            }
        }

        // No usable bound, or a failure before any constraint was built, gives the constant true.
        if (operand == null)
        {
            operand = NdConstantLogical.trueValue;
        }

        ((NdModelVariable)
            op.getAnnotation("EXPR_VAR")).setValue(operand);

        // The value is also stored in this vertex's EXPR_VAR; the rule handler pops this operand
        // and reads the constraint from its T_EXPR_VAR annotation instead.
        currentToken.pushOperand( operand );

        // The incoming token is the one the operand was pushed on, so returning it keeps the push.
        return token;
    }

    /**
    *    Invoked if rule test condition expression is encountered.
    */
    public NdToken flowFunc( NdPromSrlRuleCondition srlRuleCondition, NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Rule Test Condition"
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        // Clone token and clear 'functioncallencountered' flag.
        currentToken = ((NdSplitConsistencyToken) token).duplicateFlags();

        // Clearing happens after duplication, so it applies to the returned token.
        if (currentToken.isFunctionCallEncountered())
        {
            // Clear flag.
            currentToken.resetFunctionCallEncountered();

        }

        NdFormula operand = null;

        NdConstantLogical constantFormula =(NdConstantLogical)
            op.getAnnotation("CONSTANT_VALUE");

        /*
         * The operand is always popped; a folded constant replaces it.
         */

        operand = currentToken.popOperand();

        // A folded constant replaces the popped expression, which is dropped.
        if (constantFormula != null)
        {
            operand = constantFormula;
        }

        // A non-boolean condition is reported, but a predicate is still built and stored.
        if (!isBooleanFormula( operand ))
        {
            reportError(currentToken, NdModelSemanticErrorHelper.booleanTypeExpressionExpectedError(
                op.getAstToken(), operand.getType().getTypeName() ) );
        }

        // The predicate is stored in EXPR_VAR as well as pushed; the rule handler reads EXPR_VAR
        // of its own vertex rather than the popped operand.
        NdTopLevelPredicate topLevelPredicate =
            new NdTopLevelPredicate( operand, op );

        ((NdModelVariable)
            op.getAnnotation("EXPR_VAR")).setValue(topLevelPredicate);

        currentToken.pushOperand( topLevelPredicate );

        return currentToken;
    }

    /**
    *    Invoked if rule is encountered. Builds the rule models for the
    *    true branch and, if the rule has an else part, the false branch.
    */
    public NdToken flowFunc( NdPromSrlRule srlRule, NdStateVertex op, NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace(COMPONENT_ID,
                op.getAstToken().toString());
        }

        NdSplitConsistencyToken currentToken = (NdSplitConsistencyToken) token;

        // Pop the condition.

        checkStackDepth(token, 1);

        // The popped condition is dropped; the predicate used below comes from the EXPR_VAR
        // annotation instead.
        currentToken.popOperand();

        NdTopLevelPredicate currentTestConstrain = (NdTopLevelPredicate)
            ((NdModelVariable)
                op.getAnnotation("EXPR_VAR")).getValue();

        // A rule reached without a stored condition predicate fails this assertion.
        NdBaseObject.advAssertNonNull(currentTestConstrain);

        // Rewrapping the same core with the rule vertex ties the predicate to the rule rather than
        // to its condition vertex.
        currentTestConstrain = new NdTopLevelPredicate(currentTestConstrain.core, op);

        NdTopLevelPredicate opposedCurrentTestConstrain = null;

        // The opposite predicate is built only when the rule has an else part.
        if (srlRule.getSrlRuleBody().getSrlRuleActionElse() != null)
        {
            NdFormula core = currentTestConstrain.core;

            NdFormula elseCore = null;
            // Constant conditions are flipped directly, so a condition folded to true gives an
            // else predicate of false instead of not(true).
            if (core == NdConstantLogical.falseValue)
            {
                elseCore = NdConstantLogical.trueValue;
            }
            else
            if (core == NdConstantLogical.trueValue)
            {
                elseCore = NdConstantLogical.falseValue;
            }
            else
            {
                elseCore = new NdLogicalNotFormula(verificationContext, core);
            }

            opposedCurrentTestConstrain = new NdTopLevelPredicate( elseCore, op);
        }

        // With temporal constraints the body index below is 2 instead of 1, and the else part
        // moves from element 2 to element 3.
        boolean temporalConstraintsPresent =
            (srlRule.getSrlTemporalConstraints()  != null);

        // Index of the rule body among the AST elements.
        int offset = 1 + ((temporalConstraintsPresent)? 1 : 0);

        if (temporalConstraintsPresent)
        {
            // The temporal operand lies below the condition, since the condition was popped first.
            checkStackDepth(token, 1);

            NdModelVariable temporalConditionVariable =
            ((NdModelVariable)
                op.getAnnotation("T_EXPR_VAR"));

            // The popped temporal operand is dropped; its value is read from T_EXPR_VAR.
            currentToken.popOperand();

            NdFormula tempConstrainValue =
                (NdFormula)temporalConditionVariable.getValue();

            // A constant-true constraint adds nothing, so only real time limits become a
            // refinement of the true predicate and, if present, the false one.
            if (tempConstrainValue != NdConstantLogical.trueValue)
            {
                currentTestConstrain.setRefinement(tempConstrainValue);

                if (opposedCurrentTestConstrain != null)
                {
                    opposedCurrentTestConstrain.setRefinement(tempConstrainValue);
                }
            }
        }

        // Compares the container node id with 96; with the next check it selects which model class
        // is built below.
        boolean producingNpcEngineModel =
            (((NdPromAstNode)
                op.getNamingScope().getContainerNode()).getId() ==
                    96);

        boolean isdttreemodel =
            (((NdPromAstNode)
                op.getNamingScope().getContainerNode()).getId() ==
                    98);

        // The rule vertex's AST elements hold the parts of the rule; tokens[offset] is the part
        // handed to the true model.
        NdPromAstNode[] tokens =
            (NdPromAstNode[]) ((NdState)op).getAstToken().getElements();

        // Ensures the element at offset exists before it is indexed.
        NdBaseObject.advAssert(tokens.length >= offset + 1);

        NdRuleModelImpl model = null;

        // The specialised node models are chosen only when the predicate name ends in cond; any
        // other rule gets a plain rule model.
        if (isdttreemodel &&
            currentTestConstrain.getName().endsWith("cond"))
        {
            model = new NdDecisionTreeNodeModelImpl(
                currentTestConstrain,
                tokens[offset],
                currentToken.getLattice(),
                true);
        }
        else
        if (producingNpcEngineModel &&
            currentTestConstrain.getName().endsWith("cond"))
        {
            model = new NdDecisionDAGNodeModelImpl(
                currentTestConstrain,
                tokens[offset],
                currentToken.getLattice(),
                true);
        }
        else
        {
            // The true model gets true as its last argument, while the else model below gets
            // false.
            model = new NdRuleModelImpl(
                currentTestConstrain,
                tokens[offset],
                currentToken.getLattice(),
                true);
        }

        // The cast assumes a functional naming scope for each rule vertex.
        String executionMode =
        ((NdFunctionalNamingScope)
            op.getNamingScope()).getFunctionalExecutionMode();

        // A missing execution mode counts as the default one.
        boolean generateModel =
            (executionMode == null ||
             executionMode.equals("default") ||
             executionMode.equals("optimized inference"));

        // The branch is added only in the listed modes, while the annotation below is set in every
        // mode.
        if (generateModel)
        {
            op.getBranchingScope().addBranch(
                "true" + op.getId(),
                model);
        }

        // The annotation makes the model reachable from the vertex even when no branch was added.
        op.annotate("TEST_CONDITION_TRUE_MODEL", model);

        String diaplayName =
            ((NdPromAstNode) op.getAstToken()).getDisplayName();

        // The display name goes under both DISPLAY_NAME and label; these keys and CONTAINER_NODE
        // are set on the true model only, since model is reassigned below.
        model.put("DISPLAY_NAME", diaplayName);

        model.put("label", diaplayName);

        model.put("CONTAINER_NODE", op.getNamingScope().getContainerNode());

        if (opposedCurrentTestConstrain != null)
        {
            // The else part must exist at offset + 1, e.g. element 2 without temporal constraints.
            NdBaseObject.advAssert(tokens.length >= offset + 2);

            model = new NdRuleModelImpl(
                opposedCurrentTestConstrain,
                tokens[offset + 1],
                currentToken.getLattice(),
                false);

            if (generateModel)
            {
                op.getBranchingScope().addBranch(
                    "false" + op.getId(),
                    model);
            }

            op.annotate("TEST_CONDITION_FALSE_MODEL", model);
        }

        // The rule hands back a full duplicate, and the flag is cleared on that duplicate.
        NdSplitConsistencyToken topToken =
            currentToken.duplicateToken();

        topToken.resetFunctionCallEncountered();

        return topToken;
    }

    /**
    *    Invoked if variable declaration statement is encountered.
    */
    public NdToken flowFunc( NdPromSrlVariableDeclaration srlVariableDecl,
        NdStateVertex op, NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Variable declaration " + srlVariableDecl.getVariableName()
            );
        }

        boolean hasinitialValue = false;

        try
        {
            hasinitialValue =
                ((srlVariableDecl.getSrlInitialValue() != null) &&
                    (srlVariableDecl.getSrlInitialValue().getSrlExpression() != null));
        }
        catch (NdRomRuntimeException romRuntimeException)
        {
            hasinitialValue = false;
        }

        // As for ruleset variables, an initializer pushed by its child vertices is popped and
        // dropped.
        if ( hasinitialValue )
        {
            checkStackDepth(token, 1);

            ((NdSplitConsistencyToken) token).popOperand();
        }

        return token;
    }

    /**
    *    Invoked if between expression is encountered.
    */
    public NdToken flowFunc( NdPromSrlBetween srlBetween, NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Between Expression"
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        // Operands come off in reverse push order: the upper bound is on top, then the lower
        // bound, then the tested value.
        checkStackDepth(token, 3);

        NdFormula upperBound = currentToken.popOperand();

        NdFormula lowerBound = currentToken.popOperand();

        NdFormula testedValue = currentToken.popOperand();

        // A folded result replaces the two comparisons; all three operands have been popped either
        // way.
        NdFormula andFormula =
            (NdConstantLogical) op.getAnnotation("CONSTANT_VALUE");

        if (andFormula == null)
        {
            // Return a logical predicate on success:

            try
            {
                // For x between 1 and 10 this builds x >= 1 and x <= 10 and joins them with and.
                NdRelationalPredicate a = new NdRelationalPredicate(
                    verificationContext,
                    NdOperator.GREATER_EQUAL,
                    testedValue,
                    lowerBound
                );

                NdRelationalPredicate b = new NdRelationalPredicate(
                    verificationContext,
                    NdOperator.LESS_EQUAL,
                    testedValue,
                    upperBound
                );

                andFormula = new NdLogicalAndFormula(verificationContext, a, b);

                // The negated form wraps the whole conjunction, giving not(x >= 1 and x <= 10).
                if (srlBetween.getNegated())
                {
                    andFormula =
                        new NdLogicalNotFormula(verificationContext, andFormula);
                }
            }
            catch (NdFormulaException exception)
            {
                reportError(currentToken, NdModelSemanticErrorHelper.astNodeTraversingError(op.getAstToken(), exception));
            }
        }

        currentToken.pushOperand( andFormula );

        // The incoming token is the same object the result was pushed on.
        return token;
    }

    /**
    *    Invoked if arithmetic expression is encountered.
    */
    public NdToken flowFunc( NdPromSrlArithmetic srlArithmetic, NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Binary arithmetical expression"
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        // Pop two operands from the stack.

        checkStackDepth(token, 2);

        // The right operand is on top, so for a - b the first pop gives b and the second a.
        NdFormula op2 = currentToken.popOperand();

        NdFormula op1 = currentToken.popOperand();

        // When constant folding produced a value it is pushed instead of a formula; both operands
        // are popped regardless.
        NdConstantTerm arithResult =
            (NdConstantTerm) op.getAnnotation("CONSTANT_VALUE");

        try
        {
            if (arithResult != null)
            {
                currentToken.pushOperand( arithResult );
            }
            else
            {
                // The operation code picks the formula class: 1 addition, 2 subtraction, 3
                // multiplication, 4 division, 5 integer division, 6 modulo.
                int operationId = srlArithmetic.getSrlArithmeticOp();

                switch  (operationId)
                {
                    case 1:
                        currentToken.pushOperand( new NdArithmeticalAddFormula(verificationContext, op1, op2) );
                        break;

                    case 2:
                        currentToken.pushOperand( new NdArithmeticalSubFormula(verificationContext, op1, op2) );
                        break;

                    case 3:
                        currentToken.pushOperand( new NdArithmeticalMulFormula(verificationContext, op1, op2) );
                        break;

                    case 4:
                        currentToken.pushOperand( new NdArithmeticalDivFormula(verificationContext, op1, op2) );
                        break;

                    case 5:
                        currentToken.pushOperand( new NdArithmeticalDivIntFormula(verificationContext, op1, op2) );
                        break;

                    case 6:
                        currentToken.pushOperand( new NdArithmeticalModFormula(verificationContext, op1, op2) );
                        break;
                }
            }

         }
         catch (NdFormulaException exception)
         {
            // Formula construction errors are reported against this vertex's AST token.
            reportError(currentToken, NdModelSemanticErrorHelper.astNodeTraversingError(op.getAstToken(), exception));
         }

        return currentToken;
    }

    /**
    *    Invoked if Relational expression is encountered.
    */
    public NdToken flowFunc( NdPromSrlComparison srlComparison, NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Relational expression"
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        checkStackDepth(token, 2);

        // As with arithmetic, the right operand is popped first and op1 is the left side.
        NdFormula op2 = currentToken.popOperand();

        NdFormula op1 = currentToken.popOperand();

        NdConstantLogical predicateResult =
            (NdConstantLogical) op.getAnnotation("CONSTANT_VALUE");

        if (predicateResult != null)
        {
            currentToken.pushOperand( predicateResult );
        }
        else
        {

            try
            {
                // The helper maps the comparison code to a relational operator, with op1 on the
                // left and op2 on the right.
                NdAbstractFormula predicate =
                    new NdRelationalPredicate(
                        verificationContext,
                        NdModelAstPromHelper.getRelationalOperator(
                            srlComparison.getSrlComparisonOp()),
                            op1,
                            op2
                    );

                // A negated comparison is wrapped in a logical not instead of inverting the
                // operator.
                if (srlComparison.getNegated())
                {
                    predicate =
                        new NdLogicalNotFormula(verificationContext, predicate);
                }

                currentToken.pushOperand( predicate );
            }
            catch (NdFormulaException exception)
            {
                reportError(currentToken, NdModelSemanticErrorHelper.astNodeTraversingError(op.getAstToken(), exception));
            }
        }

        return currentToken;
    }

    /**
    *    Invoked if Concat expression is encountered.
    */
    public NdToken flowFunc( NdPromSrlConcat srlConcat, NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "String Concatenation expression"
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        checkStackDepth(token, 2);

        NdFormula op2 = currentToken.popOperand();

        NdFormula op1 = currentToken.popOperand();

        NdFormula stringAddnFormula = null;

        // Only one operand is kept: the right one when it is of string type, otherwise the left
        // one; for a number followed by a string, the string operand is pushed.
        NdModelType type = op2.getType();

        if (type == NdConstantString.stringType)
        {
            stringAddnFormula =  op2;
        }
        else
        {
            stringAddnFormula = op1;
        }

        currentToken.pushOperand( stringAddnFormula );

        // Returning token is the same as returning currentToken here.
        return token;
    }

    /**
    *    Invoked if Logical expression is encountered.
    *    Logical operands give logical formulas, other operands give
    *    relational intersections or unions.
    */
    public NdToken flowFunc( NdPromSrlLogical srlLogical, NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Binary logical expression"
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        checkStackDepth(token, 2);

        NdFormula op2 = currentToken.popOperand();

        NdFormula op1 = currentToken.popOperand();

        NdConstantLogical predicate =
            (NdConstantLogical) op.getAnnotation("CONSTANT_VALUE");

        if (predicate != null)
        {
            currentToken.pushOperand( predicate );
        }
        else
        {
            // Code 1 selects conjunction or intersection; any other code selects disjunction or
            // union.
            int logicalOp = srlLogical.getSrlLogicalOp();

            // Only the right operand's type decides between logical formulas and range sets.
            NdModelType element2Type = op2.getType();

            if (element2Type == NdConstantLogical.logicalType)
            {
                // Elements of logical type:
                if (logicalOp == 1)
                {
                    // Operands are passed right first, so a and b becomes And(b, a).
                    currentToken.pushOperand(
                        new NdLogicalAndFormula(verificationContext, op2, op1));
                }
                else
                {
                    currentToken.pushOperand(
                        new NdLogicalOrFormula(verificationContext, op2, op1));
                }
            }
            else
            {
                // Elements of range type:
                try
                {
                    if (logicalOp == 1)
                    {
                        currentToken.pushOperand(
                            new NdRelationalIntersection(verificationContext, op2, op1));
                    }
                    else
                    {
                        currentToken.pushOperand(
                            new NdRelationalUnion(verificationContext, op2, op1));
                    }
                }
                catch (NdFormulaException exception)
                {
                    // Range operands that cannot be combined are reported against this vertex.
                    reportError(currentToken, NdModelSemanticErrorHelper.astNodeTraversingError(op.getAstToken(), exception));
                }
            }
        }

        return currentToken;
    }

    /**
    *    Invoked if function call expression is encountered.
    */
    public NdToken flowFunc( NdPromSrlCall srlCall, NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Function call: " + srlCall.getFunctionalItemName()
            );
        }

        // The call node itself is passed as containing node, so a call inside a rule condition or
        // pattern raises the function-call flag.
        return applyFunctionCall(srlCall, srlCall.getSrlGenericArgs(), op, token, false);
    }

    /**
    *    Invoked if an actual parameter is encountered.
    */
    public NdToken flowFunc( NdPromSrlArg srlParameter, NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Actual parameter"
            );
        }

        // Actual parameters leave their value on the stack for the call handler to pop.
        return token;
    }

    /**
    *    Invoked if a binding actual parameter is encountered.
    */
    public NdToken flowFunc( NdPromSrlBinding srlParameter, NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Actual binding parameter"
            );
        }

        // Binding parameters likewise leave the stack untouched.
        return token;
    }

    /**
    * Applies a type cast on an item.
    */
    public NdToken flowFunc(
        NdPromSrlCast srlCast,
        NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Type cast"
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        checkStackDepth(token, 1);

        // The expression is popped even when the cast folds to a constant.
        NdFormula expressionToCast = currentToken.popOperand();

        try
        {
            NdConstantTerm castResult =
                (NdConstantTerm) op.getAnnotation("CONSTANT_VALUE");

            if (castResult != null)
            {
                currentToken.pushOperand(castResult);
            }
            else
            {
                // The target type comes from EXPR_VAR and the source type from the popped
                // expression; the context supplies the matching cast function.
                NdModelType castToType =
                    ((NdModelVariable)
                        op.getAnnotation("EXPR_VAR")).getType();

                NdFormula [] currentParams = new NdFormula[] { expressionToCast };

                NdModelFunctionalType castFunction =
                    verificationContext.getTypeCastFunctionType(
                        castToType, expressionToCast.getType());

                NdBaseObject.advAssertNonNull(castFunction);

                NdFunctionFormula formula =
                    new NdFunctionFormula(castFunction, currentParams);

                currentToken.pushOperand(formula);
            }
        }
        catch (NdVerificationContextException exception)
        {
            // When the lookup throws, the error is only logged and no formula is pushed for the
            // cast.
            NdVerifierLog.logError(COMPONENT_ID,
                "Error getting cast function",
                exception);
        }

        return currentToken;
    }

    /**
    *    Invoked if ISA predicate is encountered.
    */
    public NdToken flowFunc( NdPromSrlClassTest srlClassTest, NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Class type test"
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        checkStackDepth(token, 1);

        NdFormula predToken = currentToken.popOperand();

        try
        {
            // The 'is a' test is built like a function call with the type name as a string constant.

            NdConstantLogical constantFormula =
                (NdConstantLogical) op.getAnnotation("CONSTANT_VALUE");

            if (constantFormula != null)
            {
                currentToken.pushOperand(constantFormula);
            }
            else
            {
                // OP2_VAR carries the tested class; only its type name is used.
                NdModelType t =
                    ((NdModelVariable)
                        op.getAnnotation("OP2_VAR")).getType();

                // Bound with two string parameter types whatever the tested expression's own type
                // is.
                NdModelFunctionalType operator =
                    verificationContext.bindFunctionalType("is a",
                        new NdModelType[] {NdConstantString.stringType , NdConstantString.stringType});

                NdFormula [] params = {
                    predToken,
                    new NdConstantString(t.getTypeName()),
                };

                NdFunctionFormula newFunction =
                    new NdFunctionFormula(operator, params);

                currentToken.pushOperand(newFunction);
            }
        }
        catch (NdVerificationContextException exception)
        {
            // A lookup failure is only logged, and no formula is pushed.
            NdVerifierLog.logError(COMPONENT_ID,
                "Error getting cast function",
                exception);
        }

        return currentToken;
    }

    /**
    *    Invoked if "all" expression is encountered.
    */
    public NdToken flowFunc( NdPromSrlEveryIndexed srlEveryIndexed, NdStateVertex op,
        NdToken token )
    {
        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        // EXPR_VAR gives the element type; a select-every term is used as the single index applied
        // to the popped receiver.
        NdModelVariable variable =
        (NdModelVariable)
            op.getAnnotation("EXPR_VAR");

        NdModelType type = variable.getType();

        NdBaseObject.advAssertNonNull(type);

        NdRelationalSelectEvery actionFormula =
            new NdRelationalSelectEvery(type);

        NdFormula actualParameter = currentToken.popOperand();

        NdFormula[] indexes1 = new NdFormula[] { actionFormula };

        NdIndexedFormula result = new NdIndexedFormula(actualParameter, type, indexes1);

        currentToken.pushOperand(result);

        return token;
    }

    /**
    *    Invoked if identifier expression is encountered.
    *    Example: ruleset parameter or ruleset variable default.
    */
    public NdToken flowFunc( NdPromSrlIdentifier srlIdentifier, NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Identifier: " + srlIdentifier.getName()
            );
        }

        // The type comes from EXPR_VAR and the term's name from QUALIFIED_NAME.
        NdModelVariable variable = (NdModelVariable)
            op.getAnnotation("EXPR_VAR");

        NdModelType type = variable.getType();

        String qualifiedName =
            (String) op.getAnnotation("QUALIFIED_NAME");

        // A variable without a type pushes nothing.
        if ( type != null )
        {
            // Enumerated items and reason codes become constants of their type; anything else
            // becomes a named term carrying the qualified name.
            if (type.isEnumeratedItem())
            {
                ((NdSplitConsistencyToken) token).pushOperand(
                    new NdConstantEnumeratedItem((NdModelEnumeratedItemType) type));
            }
            else if (type.isReasonCode())
            {
                ((NdSplitConsistencyToken) token).pushOperand(
                    new NdConstantReasonCode((NdModelReasonCodeType) type));
            }
            else
            {
                ((NdSplitConsistencyToken) token).pushOperand(
                    new NdNamedTerm( type, qualifiedName ));
            }
        }

        return token;
    }

    /**
    *    Invoked if index term is encountered.
    */
    public NdToken flowFunc( NdPromSrlIndex srlIndexes, NdStateVertex op, NdToken token )
    {
        // Index vertices push nothing; their expressions are popped by the indexed handler.
        return token;
    }

    /**
    *    Invoked if indexed term is encountered.
    */
    public NdToken flowFunc( NdPromSrlIndexed srlIndexed, NdStateVertex op, NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Indexed expression"
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        // EXPR_VAR should contain the type of this operator.

        NdFormula[] indexes;

        // With two indexes the depth check needs three operands, the receiver lying below both
        // indexes.
        indexes = new NdFormula[srlIndexed.getSrlIndexes().length];

        checkStackDepth(token, 1+indexes.length);

        // Indexes are popped top first, so indexes[0] is the last index pushed.
        for (int i=0; i < indexes.length; i++)
        {
            indexes[i] = currentToken.popOperand();
        }

        NdFormula actualParameter = currentToken.popOperand();

        NdModelVariable variable =(NdModelVariable)
            op.getAnnotation("EXPR_VAR");

        NdModelType type = variable.getType();

        NdIndexedFormula result = new NdIndexedFormula(
            actualParameter,
            type,
            indexes);

        currentToken.pushOperand(result);

        return token;
    }

    /**
    *    Auxiliary routine for instantiation creation.
    */
    private NdToken pushTempTerm( NdStateVertex op, NdToken token )
    {
        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        // Each instantiation gets a fresh name such as 01_t, so two instantiations never share a
        // term.
        String tempName = nextTempName();

        NdModelVariable variable =
        ((NdModelVariable)
            op.getAnnotation("EXPR_VAR"));

        NdModelType holderType =
            variable.getType();

        // A missing EXPR_VAR type fails here rather than producing an untyped term.
        NdBaseObject.advAssertNonNull(holderType);

        // EXPR_VAR should contain the type of this operator.

        currentToken.pushOperand(
            new NdNamedTerm(holderType, tempName));

        return currentToken;
    }

    /**
    *    Invoked if instantiation expression is encountered.
    */
    public NdToken flowFunc( NdPromSrlInstantiation srlInstantiation,
        NdStateVertex op, NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Instantiation expression"
            );
        }

        // Pushes a temporary term typed from EXPR_VAR.
        return pushTempTerm(op, token);
    }

    /**
    *    Invoked if instantiation assignment is encountered.
    */
    public NdToken flowFunc( NdPromSrlInstantiationAssignment srlInstAssignment,
        NdStateVertex op, NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Instantiation assignment"
            );
        }

        // Instantiation assignments push the same kind of temporary term.
        return pushTempTerm(op, token);
    }

    /**
    *    Invoked if operator "it" is encountered.
    */
    public NdToken flowFunc( NdPromSrlIt srlIt, NdStateVertex op, NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "<it> reference: "
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        // The type comes from the scoping instance.

        NdModelVariable scopingInstance =
            op.getNamingScope().getScopingInstance();

        // Without a scoping instance the type is null and the assertion below fails.
        NdModelType type =
            (scopingInstance != null) ? scopingInstance.getType(): null;

        NdBaseObject.advAssertNonNull(type);

        // Each it reference yields a term named it with the scoping instance's type.
        currentToken.pushOperand(new NdNamedTerm(type, "it"));

        return currentToken;
    }

    /**
    *    Invoked if member property is encountered.
    */
    public NdToken flowFunc( NdPromSrlMemberProperty srlMemberProperty,
        NdStateVertex op, NdToken token )
    {
        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        // The owning instance is popped and only used for tracing.

        checkStackDepth(currentToken, 1);

        NdFormula thisObject = currentToken.popOperand();

        String qualifiedName =
            (String) op.getAnnotation("QUALIFIED_NAME");

        // QUALIFIED_NAME must be set; the term is named by it rather than by combining the owner
        // with the property.
        NdBaseObject.advAssertNonNull(qualifiedName);

        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                 "Member Property: " + qualifiedName + NdLocalizedConstants.getColon() + thisObject
            );
        }

        NdModelType type =
        ((NdModelVariable)
            op.getAnnotation("EXPR_VAR")).getType();

        NdBaseObject.advAssertNonNull(type);

        // Same choice as for identifiers: enumerated items and reason codes become constants,
        // anything else a named term.
        if (type.isEnumeratedItem())
        {
            ((NdSplitConsistencyToken) token).pushOperand(
                new NdConstantEnumeratedItem((NdModelEnumeratedItemType) type));
        }
        else if (type.isReasonCode())
        {
            ((NdSplitConsistencyToken) token).pushOperand(
                new NdConstantReasonCode((NdModelReasonCodeType) type));
        }
        else
        {
            ((NdSplitConsistencyToken) token).pushOperand(
                new NdNamedTerm( type, qualifiedName ));
        }

        return token;
    }

    /**
    *    Invoked if method is encountered.
    */
    public NdToken flowFunc( NdPromSrlMethod srlMethod, NdStateVertex op, NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Method call: " + srlMethod.getMethodName()
            );
        }

        // applyFunctionCall pushes the call formula, which is popped again here so the receiver
        // can be attached.
        NdSplitConsistencyToken currentToken =
            applyFunctionCall(srlMethod, srlMethod.getSrlGenericArgs(), op, token, true);

        NdFunctionFormula predToken =(NdFunctionFormula)
                currentToken.popOperand();

        // The receiver sits just below the call formula and is popped from the incoming token; a
        // receiver whose string form is cust and a method age give a formula named cust.age.
        NdFormula thisObject =
                ((NdSplitConsistencyToken) token).popOperand();

        // The rebuilt formula keeps the call's type and its argument children; only the name
        // changes.
        currentToken.pushOperand(new NdFunctionFormula(
            (NdModelFunctionalType) predToken.getType(),
            thisObject.toString() + "." + predToken.getName(),
            predToken.getChildren()));

        return currentToken;
    }

    /**
    *    Invoked if new function is encountered.
    */
    public NdToken flowFunc( NdPromSrlNew srlNew, NdStateVertex op, NdToken token )
    {
        // Consumes one operand and pushes new applied to it, bound with the cached object type.
        return callFunction(srlNew,
            token,
            "new",
            new NdModelType[] { objectType },
            false);
    }

    /**
    *    Invoked if old function is encountered.
    */
    public NdToken flowFunc( NdPromSrlOld srlOld, NdStateVertex op, NdToken token )
    {
        // Same pattern, binding old.
        return callFunction(srlOld,
            token,
            "old",
            new NdModelType[] { objectType },
            false);
    }

    /**
    *    Invoked if raw function is encountered.
    */
    public NdToken flowFunc( NdPromSrlRaw srlRaw, NdStateVertex op, NdToken token )
    {
        // Same pattern, binding raw.
        return callFunction(srlRaw,
            token,
            "raw",
            new NdModelType[] { objectType },
            false);
    }

    /**
    * Processes the verification of quantified tests.
    */
    public NdToken flowFunc(
        NdPromSrlQuantifiedTest srlQuantifiedTest,
        NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Quantified Formula"
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        NdPromSrlCollection collection =
            srlQuantifiedTest.getSrlCollection();

        NdPromSrlConstraint constraint =
            srlQuantifiedTest.getSrlConstraint();


        // The predicate is on top, the constraint below it, and the collection lowest.
        checkStackDepth(token, 1);

        NdFormula predicate = currentToken.popOperand();

        NdTopLevelPredicate payload = null;

        if (constraint != null)
        {
            checkStackDepth(token, 1);

            payload = (NdTopLevelPredicate) currentToken.popOperand();
        }

        NdNamedTerm set = null;

        if (collection != null)
        {
            checkStackDepth(token, 1);

            set = (NdNamedTerm) currentToken.popOperand();
        }

        NdSecondOrderQuantor quantor = null;

        NdQuantifiedFormula top = null;

        try
        {
            NdModelType type = verificationContext.bindTypeTag(srlQuantifiedTest.getSrlGenericType());

            NdNamedTerm lhs = new NdNamedTerm(type, type.getTypeName());

            // Codes other than 3 and 5 also pass the test's quantity; 3 and 5 build a quantor
            // without one.
            int quantorOp = srlQuantifiedTest.getSrlQuantifiedTestOp();

            if (quantorOp != 3 &&
                quantorOp != 5)
            {
                quantor = new NdSecondOrderQuantor(NdModelAstPromHelper.getQuantor(quantorOp),
                    srlQuantifiedTest.getQuantity(),
                    lhs,
                    set);
            }
            else
            {
                quantor = new NdSecondOrderQuantor(NdModelAstPromHelper.getQuantor(srlQuantifiedTest.getSrlQuantifiedTestOp()),
                    lhs,
                    set);
            }

            // A constraint gives the form combining constraint and predicate; without one only the
            // predicate is quantified.
            if (payload != null)
            {
                top = new NdQuantifiedFormula(
                    verificationContext,
                    quantor,
                    payload,
                    predicate);
            }
            else
            {
                top = new NdQuantifiedFormula(quantor, predicate);
            }

            currentToken.pushOperand(top);
       }
       catch (NdVerificationContextException exception)
       {
            // Both exception kinds are reported against this vertex's AST token.
            reportError(currentToken, NdModelSemanticErrorHelper.astNodeTraversingError(op.getAstToken(), exception));
       }
       catch (NdFormulaException exception)
       {
            reportError(currentToken, NdModelSemanticErrorHelper.astNodeTraversingError(op.getAstToken(), exception));
       }

        return currentToken;
    }

    /**
    * Processes verification of quantities.
    */
    public NdToken flowFunc(
        NdPromSrlQuantity srlUnaryQty,
        NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
           (
                COMPONENT_ID,
                 "Unary Quantity expression"
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        checkStackDepth(token, 1);

        NdFormula literal = currentToken.popOperand();

        // A folded quantity is pushed instead; the literal was popped either way.
        NdConstantTerm qtyValue =
            (NdConstantTerm) op.getAnnotation("CONSTANT_VALUE");

        if (qtyValue != null)
        {
            currentToken.pushOperand(qtyValue);
        }
        else
        {
            NdModelType type =
            ((NdModelVariable)
                op.getAnnotation("EXPR_VAR")).getType();

            // Money quantities become amount(value, unit) and durations duration(value, unit), the
            // unit passed as a string constant.
            if (type == NdConstantMoney.moneyType)
            {
                NdModelFunctionalType operator =
                    getFunctionType(
                        "amount",
                        new NdModelType[] {
                            literal.getType(),
                            NdConstantString.stringType
                        });

                NdFormula [] params = { literal,
                    new NdConstantString(srlUnaryQty.getUnit()) };

                currentToken.pushOperand(
                    new NdFunctionFormula(operator, params));
            }
            else
            if (type == verificationContext.getDurationType())
            {
                NdModelFunctionalType operator =
                    getFunctionType(
                        "duration",
                        new NdModelType[] {
                            literal.getType(),
                            NdConstantString.stringType
                        });

                NdFormula [] params = { literal,
                    new NdConstantString(srlUnaryQty.getUnit()) };

                currentToken.pushOperand(
                    new NdFunctionFormula(operator, params));
            }
            else
            {
                NdBaseObject.advAssert(false); // neither a money nor a duration quantity
            }
        }

        return currentToken;
    }

    /**
    * Processes the verification of the available keyword.
    */
    public NdToken flowFunc(
        NdPromSrlAvailable srlAvailable,
        NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Available Expression"
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        NdConstantLogical constantFormula =(NdConstantLogical)
            op.getAnnotation("CONSTANT_VALUE");

        // A folded constant is pushed directly; otherwise available is bound with the object type
        // and applied to the popped operand.
        if (constantFormula != null)
        {
            currentToken.pushOperand(constantFormula);
        }
        else
        {
            currentToken = callFunction(srlAvailable,
                token,
                "available",
                new NdModelType[] { objectType },
                false);
        }

        return currentToken;
    }

    /**
    * Processes the verification of blank-string functions.
    */
    public NdToken flowFunc(
        NdPromSrlBlankStringTest srlBlankStringTest,
        NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                 "Blank String Predicate"
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        NdConstantLogical constantFormula =(NdConstantLogical)
            op.getAnnotation("CONSTANT_VALUE");

        if (constantFormula != null)
        {
            currentToken.pushOperand(constantFormula);
        }
        else
        {
            // The negated flag wraps the call in not, so x is not blank gives not(blank(x)).
            currentToken = callFunction(srlBlankStringTest,
                token,
                "blank",
                new NdModelType[] {
                    NdConstantString.stringType
                    },
                srlBlankStringTest.getNegated());
        }

        return currentToken;
    }

    /**
    * Processes empty collection predicates.
    */
    public NdToken flowFunc(
        NdPromSrlNegatableUnaryExpression srlNegatableUnaryExpression,
        NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                 "Empty Collection Predicate"
            );
        }

        // This handler has no folding path; is empty is called on the popped operand with the
        // object type, negated when the expression is.
        return callFunction(srlNegatableUnaryExpression,
            token,
            "is empty",
            new NdModelType[] {
                objectType
                },
            srlNegatableUnaryExpression.getNegated());
    }

    /**
    *    Invoked if boolean negation expression is encountered.
    */
    public NdToken flowFunc( NdPromSrlNot srlNot, NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Boolean negation expression"
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        checkStackDepth(token, 1);

        // The operand is popped even when the negation folds to a constant.
        NdFormula lastArgument = currentToken.popOperand();

        NdConstantTerm predicateValue =
            (NdConstantTerm) op.getAnnotation("CONSTANT_VALUE");

        // A folded value replaces the negation formula.
        if (predicateValue != null)
        {
            currentToken.pushOperand( predicateValue );
        }
        else
        {
            currentToken.pushOperand(new NdLogicalNotFormula(verificationContext, lastArgument));
        }

        return currentToken;
    }

    /**
    * Processes unary plus and minus statements.
    */
    public NdToken flowFunc(
        NdPromSrlPlusMinusUnary srlPlusMinusUnary,
        NdStateVertex op,
        NdToken token)
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Unary arithmetical expression"
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        checkStackDepth(token, 1);

        NdFormula op1 = currentToken.popOperand();

        // Code 2 builds an arithmetic negation; any other code pushes the operand back unchanged.
        if (srlPlusMinusUnary.getSrlPlusMinusUnaryOp() ==
            2)
        {
            currentToken.pushOperand(
                new NdArithmeticalMinusFormula(verificationContext, op1));
        }
        else
        {
            currentToken.pushOperand(op1);
        }

        return currentToken;
    }

    /**
    *    Invoked if statement expression is encountered.
    */
    public NdToken flowFunc( NdModelSrlStatementExpression srlStatementExpression,
        NdStateVertex op, NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Statement expression"
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        checkStackDepth(token, 1);

        // The value of an expression used as a statement is not needed, so it is dropped to keep
        // the stack balanced.
        currentToken.popOperand();

        return currentToken;
    }

    /**
    * Invoked for a statement list.
    */
    public NdToken flowFunc( NdPromSrlStatement srlStatement[], NdStateVertex op,
        NdToken token )
    {
        // A statement list is a pass-through; its statements are handled one by one.
        return token;
    }

    /**
    *    Invoked if a select case node is encountered.
    */
    public NdToken flowFunc( NdPromSrlCase srlCase, NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Select Case Node"
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        checkStackDepth(token, 1);

        // Each case pops one operand without building a formula.
        currentToken.popOperand();

        return currentToken;
    }

    /**
    *    Invoked if a select default node is encountered.
    */
    public NdToken flowFunc( NdPromSrlOtherwise srlSelectDefault, NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Select Default Node"
            );
        }

        // The default branch leaves the stack untouched.
        return token;
    }

    /**
    *    Invoked if a select command node is encountered.
    */
    public NdToken flowFunc( NdPromSrlSelect srlSelect, NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Select statement node"
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        checkStackDepth(token, 1);

        // The select statement drops one operand.
        currentToken.popOperand();

        return currentToken;
    }

    /**
    * Processes a while loop during verification.
    */
    public NdToken flowFunc(
        NdPromSrlWhile srlWhile,
        NdStateVertex op,
        NdToken token)
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace(
                COMPONENT_ID,
                "While Test Condition"
            );
        }

        // The while condition is registered as a true branch and pushed back by
        // applyTestCondition.
        return applyTestCondition(srlWhile, op, token, true);
    }

    /**
    *    Invoked if an until node is encountered.
    */
    public NdToken flowFunc( NdPromSrlUntil srlUntil, NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Until Test Condition"
            );
        }

        // Until conditions get the same branch registration.
        return applyTestCondition(srlUntil, op, token, true);
    }

    /**
    *    Do node does not do anything with the evaluation stack.
    */
    public NdToken flowFunc( NdPromSrlDo srlDo, NdStateVertex op,
        NdToken token )
    {
        // Do nodes leave the stack unchanged.
        return token;
    }

    /**
    * Invoked for iterative statements.
    */
    public NdToken flowFunc( NdPromSrlLoop srlLoop, NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Procedural Loop"
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        checkStackDepth(token, 2);

        // A procedural loop drops two operands without inspecting them.
        currentToken.popOperand();

        currentToken.popOperand();

        return currentToken;
    }

    /**
    * Invoked for an assignment statement.
    */
    public NdToken flowFunc( NdPromSrlAssignment srlAssignment, NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Assign statement"
            );
        }

        // applyAssignment may return a cloned token, which is what gets passed on.
        return applyAssignment(srlAssignment, op, token);
    }

    /**
    * Invoked for an instantiation specific assignment statement.
    */
    public NdToken flowFunc( NdModelSrlInstantiationAssignmentStatement srlInstAssignmentStat,
        NdStateVertex op, NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                 "Instantiation Assignment statement"
            );
        }

        // Same assignment processing, including the possible clone.
        return applyAssignment(srlInstAssignmentStat, op, token);
    }

    /**
    * Processes an arithmetic assignment during verification.
    * When the assignment has no expression, the integer constant one
    * is inserted as operand at stack position 1.
    */
    public NdToken flowFunc(
        NdPromSrlArithmeticAssignment srlArithmeticAssignment,
        NdStateVertex op,
        NdToken token)
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
               "Arithmetic assign statement"
            );
        }

        // Without an expression only one operand would be present, so the constant one is inserted
        // below the top to satisfy the depth-2 check in applyAssignment.
        if (srlArithmeticAssignment.getArithmeticAssignmentSrlExpression() == null)
        {
            ((NdSplitConsistencyToken) token).pushOperandAt(
                1,
                NdConstantInteger.one);
        }

        return applyAssignment(srlArithmeticAssignment, op, token);
    }

    /**
    * Invoked for a block statement.
    */
    public NdToken flowFunc( NdPromSrlBlock srlBlock, NdStateVertex op, NdToken token )
    {
        // Blocks add nothing to the stack.
        return token;
    }

    /**
    * Invoked for a create statement.
    */
    public NdToken flowFunc( NdPromSrlCreate srlCreate, NdStateVertex op, NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Create object statement"
            );
        }

        // Create statements neither push nor pop here.
        return token;
    }

    /**
    * Invoked for a delete statement.
    */
    public NdToken flowFunc( NdPromSrlDelete srlDelete, NdStateVertex op, NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Delete statement"
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        // Drops one operand, the object expression.
        currentToken.popOperand();

        return currentToken;
    }

    /**
    * Invoked for a foreach statement.
    */
    public NdToken flowFunc( NdPromSrlForEach srlForEach, NdStateVertex op, NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Procedural Foreach Loop"
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        // Pops the collection and the constraint, each only when present, matching what their
        // handlers left on the stack.
        if (srlForEach.getSrlCollection() != null)
        {
            checkStackDepth(token, 1);

            currentToken.popOperand();
        }

        if (srlForEach.getSrlConstraint() != null)
        {
            checkStackDepth(token, 1);

            currentToken.popOperand();
        }

        return currentToken;
    }

    /**
    *    Invoked if the if statement is tested.
    */
    public NdToken flowFunc( NdPromSrlIf srlIf, NdStateVertex op, NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "If Statement"
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        checkStackDepth(token, 1);

        // Pops the condition pushed back by the test-condition handler; the branch itself was
        // registered there.
        currentToken.popOperand();

        return currentToken;
    }

    /**
    *    Invoked if local object definition is encountered.
    */
    public NdToken flowFunc( NdPromSrlLocalNamedObject srlLocalNamedObject,
        NdStateVertex op, NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Local object definition"
            );
        }

        // Local object definitions leave the stack as is.
        return token;
    }

    /**
    * Composite initializer handling
    */
    public NdToken flowFunc(
        NdPromSrlCompositeInitializer srlCompositeInitializer,
        NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Composite Initializer"
            );
        }

        // Composite initializers leave the stack as is.
        return token;
    }

    /**
    * Processes the return handling during verification.
    *
    */
    public NdToken flowFunc( NdPromSrlReturn srlReturn, NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
               "Return statement"
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        NdModelVariable returnVariable =(NdModelVariable)
            op.getAnnotation("OP1_VAR");

        // OP1_VAR holds the returned value; a void return has no operand.

        if (returnVariable != null && !returnVariable.getType().isVoid())
        {
            currentToken.popOperand();
        }

        // The flag is read by the function, ruleset and model handlers, which duplicate the token
        // before clearing the function-call flag.
        currentToken.raiseReturnStmtEncountered();

        return currentToken;
    }

    /**
    * Processes a throw handling during verification.
    */
    public NdToken flowFunc( NdPromSrlThrow srlThrow,
        NdStateVertex op, NdToken token )
    {
        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        // Drops the thrown expression.
        currentToken.popOperand();

        return currentToken;
    }

    /**
    * Processes an exception handling during verification.
    */
    public NdToken flowFunc( NdPromSrlCatch srlCatch,
        NdStateVertex op, NdToken token )
    {
        // Exception-handling nodes leave the stack unchanged.
        return token;
    }

    /**
    * Processes a finally handling during verification.
    */
    public NdToken flowFunc( NdPromSrlFinally srlFinally,
        NdStateVertex op, NdToken token )
    {
        // Same for finally blocks.
        return token;
    }

    /**
    * Processes a protected block during verification.
    */
    public NdToken flowFunc( NdPromSrlTry srlExceptionHandling,
        NdStateVertex op, NdToken token )
    {
        // Same for protected blocks.
        return token;
    }

    /**
    *    Invoked if flow variable definition statement is encountered.
    */
    public NdToken flowFunc( NdPromFlowVariable flowVariable,
        NdStateVertex op, NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Flow Variable declaration " + flowVariable.getName()
            );
        }

        // A failing read of the flow value counts as no initial value.
        boolean hasinitialValue = false;

        try
        {
            hasinitialValue =
                ((flowVariable.getFlowValue() != null) &&
                    (flowVariable.getFlowValue().getSrlExpression() != null));
        }
        catch (NdRomRuntimeException romRuntimeException)
        {
            hasinitialValue = false;
        }

        // An initial value pushed by child vertices is popped and dropped.
        if ( hasinitialValue)
        {
            checkStackDepth(token, 1);

            ((NdSplitConsistencyToken) token).popOperand();
        }

        return token;
    }

    /**
    *    Invoked if flow test node is encountered.
    */
    public NdToken flowFunc( NdPromFlowTest flowTest, NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Flow Loop Test Condition"
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        NdTopLevelPredicate topLevelPredicate = null;

        NdConstantLogical constantFormula =(NdConstantLogical)
            op.getAnnotation("CONSTANT_VALUE");

        // Checked once before either path, since both pop one operand.
        checkStackDepth(token, 1);

        // A folded constant replaces the popped formula inside the wrapper.
        if (constantFormula != null)
        {
            currentToken.popOperand();

            topLevelPredicate =
                new NdTopLevelPredicate(constantFormula, op);
        }
        else
        {
            // Return a logical predicate on success:
            NdFormula top = currentToken.popOperand();

            topLevelPredicate =
                new NdTopLevelPredicate( top, op );
        }

        // Expose model branch for a flow test condition.

        op.getBranchingScope().newBranch(op, true).put("Condition", topLevelPredicate);

        // Pushed back for an enclosing vertex to consume.
        currentToken.pushOperand(topLevelPredicate);

        return currentToken;
    }

    /**
    *    Invoked if a condition node is encountered.
    */
    public NdToken flowFunc( NdPromFlowCondition flowCondition, NdStateVertex op,
        NdToken token )
    {
        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        checkStackDepth(token, 1);

        // Drops one operand.
        currentToken.popOperand();

        return currentToken;
    }

    /**
    *    Invoked if flow task input node is encountered.
    */
    public NdToken flowFunc( NdPromFlowInput flowInput, NdStateVertex op,
        NdToken token )
    {
        // Flow inputs leave the stack untouched.
        return token;
    }

    /**
    *    Invoked if a flow task node is encountered.
    */
    public NdToken flowFunc( NdPromFlowTask flowTask, NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Flow task call " + flowTask.getName()
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        // One operand is dropped per task input, e.g. a task with three inputs pops three.
        final int count = flowTask.getFlowInputs().length;

        for (int i = 0; i < count; i++)
        {
            currentToken.popOperand();
        }

        return token;
    }

    /**
    *    Invoked if a flow assignment statement is encountered.
    */
    public NdToken flowFunc( NdPromFlowAssignment flowAssignment, NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Flow Assign statement"
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        checkStackDepth(currentToken, 1);

        // The single operand is the assigned value; in contrast to applyAssignment only one
        // operand is consumed and the target comes from EXPR_VAR.
        NdFormula lValueExpr = currentToken.popOperand();

        NdModelVariable assignedVariable =(NdModelVariable)
            op.getAnnotation("EXPR_VAR");

        String varQualifiedName = assignedVariable.getName();

        NdConstantTerm constantValue =(NdConstantTerm)
            op.getAnnotation("CONSTANT_VALUE");

        if (varQualifiedName != null)
        {
            // Copy-on-write of the assigned segment.

            currentToken = (NdSplitConsistencyToken)
                currentToken.cloneOnSegment(varQualifiedName);

            // A folded constant records the exact value, otherwise only the expression's type.
            if (constantValue != null)
            {
                currentToken.assignVar(varQualifiedName, constantValue);
            }
            else
            {
                currentToken.assignVar(varQualifiedName, lValueExpr.getType());
            }
        }

        // The clone is returned when a name was present.
        return currentToken;
    }

    /**
    *    Invoked if flow input and output assignments are encountered.
    */
    public NdToken flowFunc( NdPromFlowAssignment flowAssignment[], NdStateVertex op,
        NdToken token )
    {
        // Assignment lists are a pass-through; each assignment is handled separately.
        return token;
    }

    /**
    *    Invoked if flow event descriptor is encountered.
    */
    public NdToken flowFunc( NdPromFlowEvent flowEvent, NdStateVertex op,
        NdToken token )
    {
        // Flow event descriptors leave the stack unchanged.
        return token;
    }

    /**
    *    Invoked if flow event set descriptor is encountered.
    */
    public NdToken flowFunc( NdPromFlowEventset flowEventset, NdStateVertex op,
        NdToken token )
    {
        // Event sets leave the stack unchanged too.
        return token;
    }

    /**
    *    Invoked if a list of flow event descriptors is encountered.
    */
    public NdToken flowFunc( NdPromFlowEvent flowEvent[], NdStateVertex op,
        NdToken token )
    {
        // Lists of events are a pass-through.
        return token;
    }

    /**
    *    Invoked if a flow is encountered.
    */
    public NdToken flowFunc( NdPromFlowFlow flowFlow, NdStateVertex op,
        NdToken token )
    {
        // A flow node itself adds nothing.
        return token;
    }

    /**
    *    Invoked if a flow loop node is encountered.
    */
    public NdToken flowFunc( NdPromFlowLoop flowLoop, NdStateVertex op,
        NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Flow Loop"
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        checkStackDepth(token, 2);

        // A flow loop drops two operands.
        currentToken.popOperand();

        currentToken.popOperand();

        return currentToken;
    }

    /**
    *    Invoked if a subprocess node is encountered.
    */
    public NdToken flowFunc( NdPromFlowSubprocess flowSubprocess, NdStateVertex op,
        NdToken token )
    {
        // Subprocesses leave the stack untouched.
        return token;
    }

    /**
    *   Invoked if a flow decision branch is encountered.
    */
    public NdToken flowFunc( NdPromFlowDecisionBranch flowDecisionBranch, NdStateVertex op, NdToken token )
    {
        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        checkStackDepth(token, 1);

        // The top operand is the predicate pushed by the branch test-condition handler.
        NdTopLevelPredicate topLevelPredicate =
            (NdTopLevelPredicate) currentToken.popOperand();

        NdPromAstNode[] tokens =
            (NdPromAstNode[]) ((NdState)op).getAstToken().getElements();

        // A decision branch has exactly two AST elements, and the second is passed to the model.
        NdBaseObject.advAssert(tokens.length == 2);

        NdFlowbranchModelImpl model = new NdFlowbranchModelImpl(topLevelPredicate, tokens[1]);

        // The model is registered with the vertex itself as key, not under a generated name.
        op.getBranchingScope().addBranch(op, model);

        return token;
    }

    /**
    *   Invoked if a flow branch test condition is encountered.
    */
    public NdToken flowFunc( NdPromFlowBranchTestCondition flowTest, NdStateVertex op, NdToken token )
    {
        if ( NdVerifierLog.isTraceEnabled(COMPONENT_ID) )
        {
            NdVerifierLog.trace
            (
                COMPONENT_ID,
                "Flow Branch Test Condition"
            );
        }

        NdSplitConsistencyToken currentToken =
            (NdSplitConsistencyToken) token;

        NdTopLevelPredicate topLevelPredicate = null;

        NdConstantLogical constantFormula =(NdConstantLogical)
            op.getAnnotation("CONSTANT_VALUE");

        // A folded constant replaces the popped formula inside the wrapper.
        if (constantFormula != null)
        {
            checkStackDepth(token, 1);

            currentToken.popOperand();

            topLevelPredicate =
                new NdTopLevelPredicate(constantFormula, op);
        }
        else
        {
            checkStackDepth(token, 1);

            NdFormula top = currentToken.popOperand();

            // Return a logical predicate on success:

            topLevelPredicate =
                new NdTopLevelPredicate(top, op);
        }

        // No branch is created here; the decision branch handler pops this predicate and registers
        // the model.
        currentToken.pushOperand(topLevelPredicate);

        return currentToken;
    }

    /**
    *    Invoked if flow decision node is encountered.
    */
    public NdToken flowFunc( NdPromFlowDecision flowDecision, NdStateVertex op,
        NdToken token )
    {
        // Decision nodes leave the stack unchanged.
        return token;
    }

    /**
    * Processes a ruleflow.
    */
    public NdToken flowFunc( NdPromFlowRuleflow flowRuleflow, NdStateVertex op,
        NdToken token )
    {
        // Ruleflows leave the stack unchanged.
        return token;
    }

    /**
    * Processes a rules project.
    */
    public NdToken flowFunc( NdPromRulesProject rulesProject, NdStateVertex op,
        NdToken token )
    {
        // A project starts from a full duplicate of the incoming token.
        return ((NdSplitConsistencyToken) token).duplicateToken();
    }
}
