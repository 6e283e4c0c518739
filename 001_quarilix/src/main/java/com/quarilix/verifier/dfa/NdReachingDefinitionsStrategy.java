/*
 * Computes reaching-definitions facts for the verifier by giving one transfer function per rule,
 * ruleflow and type element. Each flowFunc receives the token that flows into a control-flow
 * vertex and returns the token that should leave it. Handlers read the operand variables that the
 * vertex was annotated with under EXPR_VAR, OP1_VAR, OP2_VAR or OP_VARS. They then pass the token
 * through, take a flow-segment duplicate, or clone it on a variable's segment and record
 * definitions with assignVar, copyVar or moveVar; a few also write assigned-tree lattices back
 * onto the vertex as annotations. Type-model exceptions are caught, logged and stored on the
 * incoming token instead of being thrown, and setContext must run before any variable declaration
 * is processed.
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
import com.quarilix.util.NdMessageFormat;
import com.quarilix.verifier.NdToken;
import com.quarilix.verifier.NdVerificationContextException;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.NdVerificationMessageArg;
import com.quarilix.verifier.cfa.NdModelVariable;
import com.quarilix.verifier.cfa.NdNamingScope;
import com.quarilix.verifier.cfg.NdBeginState;
import com.quarilix.verifier.cfg.NdContainerState;
import com.quarilix.verifier.cfg.NdControlFlowGraph;
import com.quarilix.verifier.cfg.NdEndState;
import com.quarilix.verifier.cfg.NdStateVertex;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.prom.NdModelSemanticErrorHelper;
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
import com.quarilix.verifier.type.NdModelClassType;
import com.quarilix.verifier.type.NdModelEnumeratedItemType;
import com.quarilix.verifier.type.NdModelEnumeratedType;
import com.quarilix.verifier.type.NdModelExtClassType;
import com.quarilix.verifier.type.NdModelFormalParameter;
import com.quarilix.verifier.type.NdModelFunctionalType;
import com.quarilix.verifier.type.NdModelProperty;
import com.quarilix.verifier.type.NdModelReasonCodeListType;
import com.quarilix.verifier.type.NdModelReasonCodeType;
import com.quarilix.verifier.type.NdModelType;
import com.quarilix.verifier.util.NdLattice;
import com.quarilix.verifier.util.NdVerifierLog;

import java.util.Map;
import java.util.TreeMap;

/**
 * Provides one flowFunc overload per element kind, so the element's static type picks the handler.
 * Every overload casts the incoming NdToken to NdReachingDefinitionsToken, so it only works with
 * tokens produced by newToken.
 */
public class NdReachingDefinitionsStrategy extends NdStrategyAdapter {
	/**
	 * Serves as the key for every NdVerifierLog trace call here and as the value returned by
	 * getComponentName.
	 */
	public static final String COMPONENT_ID = "ReachingDefinitionsStrategy";
	/**
	 * Supplied through setContext. Only the variable-declaration handler reads it, to ask whether
	 * a name is global, so it must be set before that handler runs.
	 */
	private NdVerificationContext context;
	/**
	 * Obtained once in the constructor from getInstance. newToken and recycleToken both go through
	 * this one factory, so tokens are taken from and returned to the same place.
	 */
	private NdReachingDefinitionsTokenFactory tokenFactory;

	public NdReachingDefinitionsStrategy() {
		super();
		tokenFactory = NdReachingDefinitionsTokenFactory.getInstance();
	}

	/**
	 * Turns a verification exception into token state rather than letting it escape a transfer
	 * function. When tracing is on, each message argument is reduced to its display name and the
	 * exception's template is formatted with those names. After that the exception is stored on
	 * the token and the token is cleaned. Callers always pass the incoming token here, so the
	 * error lands on that token even when the handler goes on to return a different, derived one.
	 */
	private void handleTraversingError(NdToken token, NdVerificationException e) {
		// The argument conversion and message formatting run only inside this check, so nothing is
		// built when tracing is off.
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerificationMessageArg args[] = e.getMessageParameters();
			String params[] = new String[args.length];
			for (int i = 0; i < params.length; i++) {
				params[i] = args[i].getDisplayName();
			}

			NdVerifierLog.trace(COMPONENT_ID, NdMessageFormat.format(e.getMessageTemplate(), params));
		}
		((NdReachingDefinitionsToken)token).setTraversingError(e);
		((NdReachingDefinitionsToken)token).clean();
	}

	/**
	 * Records a definition for varName on a clone of the token and returns that clone, not the
	 * input. When fullObjectTree is true it also records each property of the external class as
	 * varName.property. For example, varName order with properties id and total assigns order,
	 * order.id and order.total, while with fullObjectTree false only order is assigned. A null
	 * extClassType or a null property array also yields just varName. The property lookup can
	 * throw NdVerificationContextException, which every caller catches.
	 */
	private NdReachingDefinitionsToken assignExternalClassVars(NdExternalAstNode node, NdNamingScope namingScope, String varName, NdModelExtClassType extClassType, NdToken token, boolean fullObjectTree, boolean token_propagated) throws NdVerificationContextException {		
		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		// The clone on varName's segment is made before any assignVar, so every definition
		// recorded below goes onto the returned token.
		curToken = (NdReachingDefinitionsToken)curToken.cloneOnSegment(varName);
		curToken.assignVar(varName);

		if (extClassType != null) {
			NdModelProperty[] props = extClassType.getProperties();
			if (props != null) {
				for (int i = 0; i < props.length; i++) {
					NdModelProperty prop = props[i];
					String fullVarName = varName + "." + prop.getName();
					// The property array is walked either way, but a dotted name is assigned only
					// when this flag is set. Parameters, global variables, named objects and
					// patterns pass true; instantiations and local named objects pass false.
					if (fullObjectTree) {
						curToken.assignVar(fullVarName);
					}
				}
			}
		}
		return curToken;
	}

	/**
	 * Used by the constraint, test, while, until and ruleflow condition handlers. A flow-segment
	 * duplicate is taken first and is what gets returned; modelVar is then set on the incoming
	 * token, not on the duplicate. No definition is recorded.
	 */
	private NdToken duplicateAndMarkVariable(NdToken token, NdModelVariable modelVar) {
		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken.duplicateForFlowSegment(false);
		curToken.setModelVariable(modelVar);
		return derivedToken;
	}
	
	public String getComponentName() {
		return COMPONENT_ID;
	}

	/**
	 * advAssert rejects a null context, because the variable handler calls isGlobalVariable on it
	 * without a check of its own.
	 */
	public void setContext(NdVerificationContext context) {
		NdBaseObject.advAssert(context != null);
		this.context = context;
	}

	/**
	 * Tokens come from the shared factory rather than being constructed here.
	 */
	public NdToken newToken() {
		return tokenFactory.getToken();
	}

	/**
	 * Hands a token back to the same factory that newToken draws from.
	 */
	public void recycleToken(NdReachingDefinitionsToken token) {
		tokenFactory.recycleToken(token);
	}

	/**
	 * A begin state introduces no definitions, so the incoming token passes through unchanged and
	 * only the state id is traced.
	 */
	public NdToken flowFunc(NdBeginState beginState, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Begin state " + beginState.getId());
		}

		return token;
	}

	/**
	 * With an empty naming scope the token passes through. Otherwise a non-functional scope
	 * returns a deep clone with that scope's names killed, while a functional scope returns the
	 * incoming token itself, unchanged.
	 */
	public NdToken flowFunc(NdEndState endState, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "End state " + endState.getId());
		}

		if (endState.getNamingScope().isEmpty() == false) {
			NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
			NdReachingDefinitionsToken derivedToken = curToken;
			NdNamingScope namingScope = endState.getNamingScope();
			if (!namingScope.isFunctional()) {
				// also need to remove variables names with out creating a lattice unless it is a functional end state.
				derivedToken = (NdReachingDefinitionsToken)curToken.cloneDeep();
				derivedToken.killScopedNames(namingScope);
			}
			return derivedToken;
		}
	
		return token;
	}

	/**
	 * Literals neither define nor read a variable, so this handler and the other constant handlers
	 * below only trace the value and return the incoming token.
	 */
	public NdToken flowFunc(NdPromSrlConstInteger constInteger, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Integer literal: "+ constInteger.getValue());
		}
	
		return token;
	}

	public NdToken flowFunc(NdPromSrlConstReal constReal, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Real literal: "+ constReal.getValue());
		}

		return token;
	}

	public NdToken flowFunc(NdPromSrlConstString constString, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "String literal: "+ constString.getValue());
		}

		return token;
	}

	public NdToken flowFunc(NdPromSrlConstDate constDate, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Date literal: "+ constDate.getValue());
		}

		return token;
	}

	public NdToken flowFunc(NdPromSrlConstMoney constMoney, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Money literal: "+ constMoney.getAmount());
		}

		return token;
	}

	public NdToken flowFunc(NdPromSrlConstTime constTime, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Time literal: "+ constTime.getValue());
		}

		return token;
	}

	public NdToken flowFunc(NdPromSrlConstTimeStamp constTimeStamp, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Timestamp literal: "+ constTimeStamp.getValue());
		}

		return token;
	}

	/**
	 * Built-in constants are handled like the other literals, and no definition is recorded for
	 * them.
	 */
	public NdToken flowFunc(NdPromSrlConstBuiltIn builtIn, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "built-in literal: "+ builtIn.getValue());
		}

		return token;
	}



	/**
	 * A formal parameter counts as defined at this vertex. An external-class parameter is assigned
	 * with its whole property tree; for a parameter customer with properties name and age, that is
	 * customer, customer.name and customer.age. Any other type assigns just the parameter name on
	 * a clone taken on that name's segment. EXPR_VAR must be present, and the name used comes from
	 * the AST element, not from the model variable.
	 */
	public NdToken flowFunc(NdPromSrlParameter promSrlParameter, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Formal parameter");
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken;

		try {
			NdModelVariable exprVar = (NdModelVariable)stateVertex.getAnnotation("EXPR_VAR");
			NdAssert.assertNotNull(exprVar);

			NdModelType varType = exprVar.getType();

			String varName = promSrlParameter.getName();

			// The type test picks full-tree assignment through the shared helper or a bare-name
			// assignment in the else branch.
			if (varType.isExternalClass()) {
				derivedToken = assignExternalClassVars(stateVertex.getAstToken(), stateVertex.getNamingScope(), promSrlParameter.getName(), (NdModelExtClassType)varType, token, true, true);
				
			} else {
				derivedToken = (NdReachingDefinitionsToken)curToken.cloneOnSegment(varName);

				// gen property defined in this vertex.
				derivedToken.assignVar(varName);
			}
		} catch (NdVerificationContextException e) {
			handleTraversingError(token, NdModelSemanticErrorHelper.astNodeTraversingError(stateVertex.getAstToken(), e));
		}

		return derivedToken;
	}

	/**
	 * A declaration defines its name in one of three ways. A global variable is treated like a
	 * parameter: the full property tree for an external class, the bare name otherwise. A local
	 * with an initializer operand in OP1_VAR takes over that operand's definitions, which are
	 * moved when the operand is temporary and copied otherwise. A local without OP1_VAR returns
	 * the incoming token unchanged.
	 */
	public NdToken flowFunc(NdPromSrlVariable promSrlVariable, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Variable declaration: " + promSrlVariable.getName());
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken;

		try {
			NdModelVariable exprVar = (NdModelVariable)stateVertex.getAnnotation("EXPR_VAR");
			NdAssert.assertNotNull(exprVar);

			NdModelType varType = exprVar.getType();

			// The global lookup uses the model variable's name. The external-class branch below
			// assigns under the AST element's name, and the other branch uses this model name.
			String varName = exprVar.getName();

			boolean isGlobalVar = context.isGlobalVariable(varName);

			NdModelVariable op1Var = (NdModelVariable)stateVertex.getAnnotation("OP1_VAR");

			// The global check is made first, so a global with an initializer operand still gets
			// the global treatment and OP1_VAR is not consulted.
			if (isGlobalVar) {
				if (varType.isExternalClass()) {
					derivedToken = assignExternalClassVars(stateVertex.getAstToken(), stateVertex.getNamingScope(), promSrlVariable.getName(), (NdModelExtClassType)varType, curToken, true, true);
				} else {
					derivedToken = (NdReachingDefinitionsToken)curToken.cloneOnSegment(varName);

					// gen property defined in this vertex.
					derivedToken.assignVar(varName);
				}
			} else if (op1Var != null) {
				if (op1Var.isAlwaysInitialized() && varType.isClass()) {
					derivedToken = (NdReachingDefinitionsToken)curToken.cloneOnSegment(varName);
					// For a declaration total initialized from a temporary t1, the token is cloned
					// on total, then on t1, and moveVar(total, t1) runs. For a named operand
					// price, only total's segment is cloned and copyVar(total, price) runs,
					// leaving price's own definitions in place.
					if (op1Var.isTemporary()) {
						// copy up the tree.
						derivedToken = (NdReachingDefinitionsToken)derivedToken.cloneOnSegment(op1Var.getName());
						derivedToken.moveVar(varName, op1Var.getName());
					} else {
						derivedToken.copyVar(varName, op1Var.getName());
					}
				} else {
					derivedToken = (NdReachingDefinitionsToken)curToken.cloneOnSegment(varName);
					if (op1Var.isTemporary()) {
						// copy up the tree.
						derivedToken = (NdReachingDefinitionsToken)derivedToken.cloneOnSegment(op1Var.getName());
						derivedToken.moveVar(varName, op1Var.getName());
					} else {
						derivedToken.copyVar(varName, op1Var.getName());
					}
				}
			}
		} catch (NdRomRuntimeException e) {
			handleTraversingError(token, NdModelSemanticErrorHelper.astNodeTraversingError(stateVertex.getAstToken(), e));
		} catch (NdVerificationContextException e) {
			handleTraversingError(token, NdModelSemanticErrorHelper.astNodeTraversingError(stateVertex.getAstToken(), e));
		}

		return derivedToken;
	}

	/**
	 * Sets the collection's EXPR_VAR on the incoming token and returns a flow-segment duplicate
	 * taken before that step. It follows the same steps as duplicateAndMarkVariable, written out
	 * inline, and no definition is recorded.
	 */
	public NdToken flowFunc(NdPromSrlCollection promSrlCollection,  NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Pattern, Foreach or Quantified collection");
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken.duplicateForFlowSegment(false);

		NdModelVariable op1ModelVar = (NdModelVariable)stateVertex.getAnnotation("EXPR_VAR");
		NdAssert.assertNotNull(op1ModelVar);

		curToken.setModelVariable(op1ModelVar);


		return derivedToken;
	}

	/**
	 * A constraint defines nothing; its EXPR_VAR operand is only set on the incoming token through
	 * the shared duplicate-then-mark helper.
	 */
	public NdToken flowFunc(NdPromSrlConstraint promSrlConstraint, final NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Pattern, Foreach or Quantified constraint");
		}

		NdModelVariable op1ModelVar = (NdModelVariable)stateVertex.getAnnotation("EXPR_VAR");
		NdAssert.assertNotNull(op1ModelVar);
		return duplicateAndMarkVariable(token, op1ModelVar);
	}

	/**
	 * A test condition reads a value without defining one, so it marks only its EXPR_VAR operand,
	 * in the same way as a constraint.
	 */
	public NdToken flowFunc(NdPromSrlTest promSrlTest, final NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Test Condition");
		}

		NdModelVariable op1ModelVar = (NdModelVariable)stateVertex.getAnnotation("EXPR_VAR");
		NdAssert.assertNotNull(op1ModelVar);
		return duplicateAndMarkVariable(token, op1ModelVar);
	}

	/**
	 * A class type is entered as a defined name, together with every property written as
	 * name.property. For a class Loan with properties rate and term, this assigns Loan, Loan.rate
	 * and Loan.term. The bare name is assigned before the try, so when the property lookup throws,
	 * the clone holding just the bare name is returned while the error is recorded on the incoming
	 * token.
	 */
	public NdToken flowFunc(NdPromClass promClass, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Class type definition: " + promClass.getName());
		}

		NdModelVariable exprVar = (NdModelVariable)stateVertex.getAnnotation("EXPR_VAR");
		NdAssert.assertNotNull(exprVar);

		String varName = exprVar.getName();

		NdReachingDefinitionsToken derivedToken = (NdReachingDefinitionsToken)((NdReachingDefinitionsToken)token).cloneOnSegment(varName);

		// gen property defined in this vertex.
		derivedToken.assignVar(varName);

		try {
			// The cast assumes that a class-definition vertex carries an EXPR_VAR typed as a model
			// class.
			NdModelClassType varType = (NdModelClassType)exprVar.getType();
			NdModelProperty[] props = varType.getProperties();
			if (props != null) {
				for (int i = 0; i < props.length; i++) {
					NdModelProperty curProp = props[i];
					derivedToken.assignVar(varName + "." + curProp.getName());
				}
			}
		} catch (NdVerificationContextException e) {
			handleTraversingError(token, NdModelSemanticErrorHelper.astNodeTraversingError(stateVertex.getAstToken(), e));
		}

		return derivedToken;
	}

	/**
	 * An enumeration follows the same scheme, with items in place of properties. An enumeration
	 * Color with items RED and GREEN assigns Color, Color.RED and Color.GREEN on a clone taken on
	 * Color's segment.
	 */
	public NdToken flowFunc(NdPromEnumeration promEnumeration, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Enumerated type definition: " + promEnumeration.getName());
		}

		NdModelVariable exprVar = (NdModelVariable)stateVertex.getAnnotation("EXPR_VAR");
		NdAssert.assertNotNull(exprVar);

		String varName = exprVar.getName();

		NdReachingDefinitionsToken derivedToken = (NdReachingDefinitionsToken)((NdReachingDefinitionsToken)token).cloneOnSegment(varName);

		// gen property defined in this vertex.
		derivedToken.assignVar(varName);

		NdModelEnumeratedType varType = (NdModelEnumeratedType)exprVar.getType();
		NdModelEnumeratedItemType[] props = varType.getItems();
		for (int i = 0; i < props.length; i++) {
			NdModelEnumeratedItemType curItem = props[i];
			derivedToken.assignVar(varName + "." + curItem.getName());
		}

		return derivedToken;
	}

	/**
	 * A reason code list follows the same scheme: the list name plus each reason code as
	 * name.code. A null item array leaves only the list name assigned.
	 */
	public NdToken flowFunc(NdPromSrlReasonCodeList reasonCodeList, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Reason code list type definition: " + reasonCodeList.getName());
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken;

		NdModelVariable exprVar = (NdModelVariable)stateVertex.getAnnotation("EXPR_VAR");
		NdAssert.assertNotNull(exprVar);

		String varName = exprVar.getName();

		derivedToken = (NdReachingDefinitionsToken)curToken.cloneOnSegment(varName);

		// gen property defined in this vertex.
		derivedToken.assignVar(varName);

		NdModelReasonCodeListType varType = (NdModelReasonCodeListType)exprVar.getType();
		NdModelReasonCodeType[] props = varType.getItems();
		if (props != null) {
			for (int i = 0; i < props.length; i++) {
				NdModelReasonCodeType curReasonCode = props[i];
				derivedToken.assignVar(varName + "." + curReasonCode.getName());
			}
		}

		return derivedToken;
	}

	/**
	 * Used by functions, rulesets and metaphor instances. For each formal parameter of
	 * external-class type that already has an assigned tree in the incoming token, a clone of that
	 * lattice is stored under the parameter's name. The map is annotated on the vertex as
	 * ASSIGNED_FORMAL_PARAM_LATTICE_VECTOR_MAP whenever at least one formal parameter exists, even
	 * if no entry qualifies. For a container vertex, the names of its subflow end's scope are then
	 * killed. The incoming token itself is changed and returned, without any duplicate.
	 */
	private NdReachingDefinitionsToken flowFunctional(NdPromSrlFunctional functional, NdStateVertex stateVertex, NdToken token) throws NdVerificationContextException {
		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdModelVariable exprVar = (NdModelVariable)stateVertex.getAnnotation("EXPR_VAR");
		NdAssert.assertNotNull(exprVar);

		NdModelFunctionalType varType = (NdModelFunctionalType)exprVar.getType();
		// A null functional type skips the lattice snapshot completely, but the scope kill below
		// still runs.
		if (varType != null) {
			NdModelFormalParameter[] formalParams = varType.getFormalParameters();
			if (formalParams.length > 0) {
				// TreeMap keeps the entries ordered by parameter name. Parameters without an
				// assigned tree get no entry, so the annotated map can be empty.
				Map assignedFormalParamLatticeVectorMap = new TreeMap();
				for (int i = 0; i < formalParams.length; i++) {
					String fpName = formalParams[i].getName();
					if (formalParams[i].getType().isExternalClass()) {
						NdLattice lattice = curToken.getAssignedTree(fpName);
						if (lattice != null) {
							assignedFormalParamLatticeVectorMap.put(fpName, lattice.clone());
						}
					}
				}
				stateVertex.annotate("ASSIGNED_FORMAL_PARAM_LATTICE_VECTOR_MAP", assignedFormalParamLatticeVectorMap);
			}
		}

		// The kill happens only for container vertices that have a subflow, and it uses the naming
		// scope of that subflow's end state.
		if (stateVertex instanceof NdContainerState) {
			NdControlFlowGraph subFlow = ((NdContainerState)stateVertex).getSubFlow();
			if (subFlow != null) {
				curToken.killScopedNames(subFlow.getEnd().getNamingScope());
			}
		}

		return curToken;
	}

	/**
	 * Delegates to flowFunctional. If that throws, the error is recorded on the incoming token and
	 * that token is returned.
	 */
	public NdToken flowFunc(NdPromSrlFunction npsf, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "NdPromSrlFunction " + npsf.getName());
		}

		NdReachingDefinitionsToken derivedToken = (NdReachingDefinitionsToken)token;
		try {
			derivedToken = flowFunctional(npsf, stateVertex, token);
		} catch (NdVerificationContextException e) {
			handleTraversingError(token, NdModelSemanticErrorHelper.astNodeTraversingError(stateVertex.getAstToken(), e));
		}

		return derivedToken;
	}

	/**
	 * Rulesets share the function logic. The same incoming token comes back either with its
	 * subflow names killed or with the error recorded.
	 */
	public NdToken flowFunc(NdPromSrlRuleset npsr, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "NdPromSrlRuleset " + npsr.getName());
		}

		NdReachingDefinitionsToken derivedToken = (NdReachingDefinitionsToken)token;
		try {
			derivedToken = flowFunctional(npsr, stateVertex, token);
		} catch (NdVerificationContextException e) {
			handleTraversingError(token, NdModelSemanticErrorHelper.astNodeTraversingError(stateVertex.getAstToken(), e));
		}

		return derivedToken;
	}



	/**
	 * A metaphor instance is analysed through the ruleset stored on its vertex under
	 * METAPHOR_INSTANTIATION_IMPL, which must be present. The instance itself is only used in the
	 * trace message.
	 */
	private NdToken flowMetaphorInstance(NdModelMetaphorInstance metaphorInst, NdStateVertex stateVertex, NdToken token) {

		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "NdPromInstance " + metaphorInst.getName());
		}

		NdReachingDefinitionsToken derivedToken = (NdReachingDefinitionsToken)token;

		NdPromSrlRuleset semOfImplementation = (NdPromSrlRuleset)stateVertex.getAnnotation("METAPHOR_INSTANTIATION_IMPL");
		NdAssert.assertNotNull(semOfImplementation);

		try {
			derivedToken = flowFunctional(semOfImplementation, stateVertex, token);
		} catch (NdVerificationContextException e) {
			handleTraversingError(token, NdModelSemanticErrorHelper.astNodeTraversingError(stateVertex.getAstToken(), e));
		}

		return derivedToken;
	}

	/**
	 * There is one thin overload per metaphor kind, so that each static type reaches
	 * flowMetaphorInstance.
	 */
	public NdToken flowFunc(NdModelDecisionTable metaphorInst, NdStateVertex stateVertex, NdToken token) {
		return flowMetaphorInstance(metaphorInst, stateVertex, token);
	}

	public NdToken flowFunc(NdModelDecisionDAG metaphorInst, NdStateVertex stateVertex, NdToken token) {
		return flowMetaphorInstance(metaphorInst, stateVertex, token);
	}

	public NdToken flowFunc(NdModelDecisionTree metaphorInst, NdStateVertex stateVertex, NdToken token) {
		return flowMetaphorInstance(metaphorInst, stateVertex, token);
	}

	public NdToken flowFunc(NdModelScoreModel metaphorInst, NdStateVertex stateVertex, NdToken token) {
		return flowMetaphorInstance(metaphorInst, stateVertex, token);
	}



	/**
	 * An event rule definition records no definitions and passes the token through.
	 */
	public NdToken flowFunc(NdPromSrlEventRule promSrlElement, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Event Rule definition");
		}
		return token;
	}

	/**
	 * A global object is defined together with its whole property tree. Its EXPR_VAR type is
	 * assumed to be an external class, and its name comes from the AST element.
	 */
	public NdToken flowFunc(NdPromSrlNamedObject promSrlNamedObject, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Global object definition: " + promSrlNamedObject.getName());
		}

		NdReachingDefinitionsToken derivedToken = (NdReachingDefinitionsToken)token;

		try {
			NdModelVariable exprVar = (NdModelVariable)stateVertex.getAnnotation("EXPR_VAR");
			NdAssert.assertNotNull(exprVar);

			NdModelExtClassType varType = (NdModelExtClassType)exprVar.getType();
			derivedToken = assignExternalClassVars(stateVertex.getAstToken(), stateVertex.getNamingScope(), promSrlNamedObject.getName(), varType, token, true, true);

		} catch (NdVerificationContextException e) {
			handleTraversingError(token, NdModelSemanticErrorHelper.astNodeTraversingError(stateVertex.getAstToken(), e));
		}

		return derivedToken;
	}

	/**
	 * A pattern binds a name to an external-class object, and that name is defined with all its
	 * properties, as for a global named object. EXPR_VAR is read before the try, so a missing
	 * annotation fails the assertion instead of being recorded on the token.
	 */
	public NdToken flowFunc(NdPromSrlPattern promSrlPattern, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Pattern " + promSrlPattern.getName());
		}

		NdReachingDefinitionsToken derivedToken = (NdReachingDefinitionsToken)token;

		NdModelVariable exprVar = (NdModelVariable)stateVertex.getAnnotation("EXPR_VAR");
		NdAssert.assertNotNull(exprVar);

		try {
			NdModelExtClassType varType = (NdModelExtClassType)exprVar.getType();
			derivedToken = assignExternalClassVars(stateVertex.getAstToken(), stateVertex.getNamingScope(), promSrlPattern.getName(), varType, token, true, true);
		} catch (NdVerificationContextException e) {
			handleTraversingError(token, NdModelSemanticErrorHelper.astNodeTraversingError(stateVertex.getAstToken(), e));
		}

		return derivedToken;
	}

	/**
	 * Temporal constraints record nothing and return the incoming token.
	 */
	public NdToken flowFunc(NdPromSrlTemporalConstraints temporalConstraint, NdStateVertex stateVertex, NdToken token) {
		return token;
	}

	/**
	 * The rule condition vertex itself passes the token through; its operands are handled by their
	 * own expression handlers.
	 */
	public NdToken flowFunc(NdPromSrlRuleCondition promSrlRuleCondition, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Rule Test Condition");
		}

		return token;
	}

	/**
	 * A rule definition records no definitions of its own.
	 */
	public NdToken flowFunc(NdPromSrlRule promSrlRule, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "NdPromSrlRule " + promSrlRule.getName());
		}

		return token;
	}

	/**
	 * Works like the local branch of the variable handler, but it also sets the initializer
	 * operand on the incoming token before cloning. Without OP1_VAR the incoming token is returned
	 * unchanged. With a temporary operand t and a declared variable x, the token is cloned on x,
	 * then on t, and t's definitions are moved to x; a named operand is copied instead.
	 */
	public NdToken flowFunc(NdPromSrlVariableDeclaration promSrlVariableDeclaration, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Variable declaration: " + promSrlVariableDeclaration.getVariableName());
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken;

		NdModelVariable op1Var = (NdModelVariable)stateVertex.getAnnotation("OP1_VAR");

		NdModelVariable exprVar = (NdModelVariable)stateVertex.getAnnotation("EXPR_VAR");
		NdAssert.assertNotNull(exprVar);

		String varName = exprVar.getName();
		NdModelType varType = exprVar.getType();
		if (op1Var != null) {
			NdAssert.assertNotNull(op1Var);
			// Always set this lhs.
			curToken.setModelVariable(op1Var);

			derivedToken = (NdReachingDefinitionsToken)curToken.cloneOnSegment(varName);

			if (op1Var.isAlwaysInitialized() && varType.isClass()){
				if (op1Var.isTemporary()) {
					derivedToken = (NdReachingDefinitionsToken)derivedToken.cloneOnSegment(op1Var.getName());
					derivedToken.moveVar(varName, op1Var.getName());
				} else {
					derivedToken.copyVar(varName, op1Var.getName()); // no gen or kill -- just copy this variable to the lhs variable.
				}
			} else {
				if (op1Var.isTemporary()) {
					derivedToken = (NdReachingDefinitionsToken)derivedToken.cloneOnSegment(op1Var.getName());
					derivedToken.moveVar(varName, op1Var.getName());
				} else {
					derivedToken.copyVar(varName, op1Var.getName()); // no gen or kill -- just copy this variable to the lhs variable.
				}
			}
		}

		return derivedToken;
	}

	/**
	 * Only the OP1_VAR operand is read and set on the incoming token. The returned duplicate is
	 * taken before that step, and no definition is recorded.
	 */
	public NdToken flowFunc(NdPromSrlBetween promSrlBetween, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Between Expression");
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken.duplicateForFlowSegment(false);

		NdModelVariable op1ModelVar = (NdModelVariable)stateVertex.getAnnotation("OP1_VAR");
		NdAssert.assertNotNull(op1ModelVar);

		curToken.setModelVariable(op1ModelVar);

		return derivedToken;
	}

	/**
	 * A binary expression sets both operands on the incoming token as a pair and returns a
	 * duplicate made before that. It defines nothing, and both OP1_VAR and OP2_VAR must be
	 * present.
	 */
	public NdToken flowFunc(NdPromSrlArithmetic promSrlArithmetic, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Binary arithmetic expression");
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken.duplicateForFlowSegment(false);

		NdModelVariable op1ModelVar = (NdModelVariable)stateVertex.getAnnotation("OP1_VAR");
		NdAssert.assertNotNull(op1ModelVar);

		NdModelVariable op2ModelVar = (NdModelVariable)stateVertex.getAnnotation("OP2_VAR");
		NdAssert.assertNotNull(op2ModelVar);

		curToken.setModelVariablePair(op1ModelVar, op2ModelVar);

		return derivedToken;
	}

	/**
	 * A comparison follows the same pair-marking steps as arithmetic.
	 */
	public NdToken flowFunc(NdPromSrlComparison promSrlComparison, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Relational expression");
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken.duplicateForFlowSegment(false);

		NdModelVariable op1ModelVar = (NdModelVariable)stateVertex.getAnnotation("OP1_VAR");
		NdAssert.assertNotNull(op1ModelVar);

		NdModelVariable op2ModelVar = (NdModelVariable)stateVertex.getAnnotation("OP2_VAR");
		NdAssert.assertNotNull(op2ModelVar);

		curToken.setModelVariablePair(op1ModelVar, op2ModelVar);

		return derivedToken;
	}

	/**
	 * A concatenation follows the same pair-marking steps as arithmetic.
	 */
	public NdToken flowFunc(NdPromSrlConcat promSrlConcat, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Binary concatenation expression");
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken.duplicateForFlowSegment(false);

		NdModelVariable op1ModelVar = (NdModelVariable)stateVertex.getAnnotation("OP1_VAR");
		NdAssert.assertNotNull(op1ModelVar);

		NdModelVariable op2ModelVar = (NdModelVariable)stateVertex.getAnnotation("OP2_VAR");
		NdAssert.assertNotNull(op2ModelVar);

		curToken.setModelVariablePair(op1ModelVar, op2ModelVar);

		return derivedToken;
	}

	/**
	 * A binary logical expression follows the same pair-marking steps as arithmetic.
	 */
	public NdToken flowFunc(NdPromSrlLogical promSrlLogical, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Binary logical expression");
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken.duplicateForFlowSegment(false);

		NdModelVariable op1ModelVar = (NdModelVariable)stateVertex.getAnnotation("OP1_VAR");
		NdAssert.assertNotNull(op1ModelVar);

		NdModelVariable op2ModelVar = (NdModelVariable)stateVertex.getAnnotation("OP2_VAR");
		NdAssert.assertNotNull(op2ModelVar);

		curToken.setModelVariablePair(op1ModelVar, op2ModelVar);

		return derivedToken;
	}

	/**
	 * A call result is always defined: the token is cloned on the EXPR_VAR segment and that name
	 * is assigned, whether or not the result variable is temporary or always initialized.
	 */
	public NdToken flowFunc(NdPromSrlCall promSrlCall, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Function call: " + promSrlCall.getFunctionalItemName());
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdModelVariable op1ModelVar = (NdModelVariable)stateVertex.getAnnotation("EXPR_VAR");
		NdAssert.assertNotNull(op1ModelVar);

		NdReachingDefinitionsToken derivedToken = (NdReachingDefinitionsToken)curToken.cloneOnSegment(op1ModelVar.getName());
		
		// always assign var for this vertex.
		derivedToken.assignVar(op1ModelVar.getName());

		return derivedToken;
	}

	/**
	 * Sets the argument's operand on the incoming token. For a class-typed argument, the assigned
	 * tree found for it in the duplicate is cloned and annotated on the vertex as
	 * ASSIGNED_LVALUE_LATTICE_VECTOR. When no tree is found, no annotation is written.
	 */
	public NdToken flowFunc(NdPromSrlArg promSrlArg, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Actual parameter");
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken.duplicateForFlowSegment(false);

		NdModelVariable op1ModelVar = (NdModelVariable)stateVertex.getAnnotation("OP1_VAR");
		NdAssert.assertNotNull(op1ModelVar);

		// Always set this lhs.
		curToken.setModelVariable(op1ModelVar);

		if (op1ModelVar.getType().isClass()) {
			// The lookup reads the duplicate, which was taken before the operand was set on the
			// incoming token.
			NdLattice lattice = derivedToken.getAssignedTree(op1ModelVar.getName());
			if (lattice != null) {
				stateVertex.annotate("ASSIGNED_LVALUE_LATTICE_VECTOR", lattice.clone());
			}
		}

		return derivedToken;
	}

	/**
	 * A binding parameter goes through the same steps as an actual argument, including the
	 * class-typed lattice annotation.
	 */
	public NdToken flowFunc(NdPromSrlBinding promSrlBinding, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Actual binding parameter");
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken.duplicateForFlowSegment(false);

		NdModelVariable op1ModelVar = (NdModelVariable)stateVertex.getAnnotation("OP1_VAR");
		NdAssert.assertNotNull(op1ModelVar);

		// Always set this lhs.
		curToken.setModelVariable(op1ModelVar);

		if (op1ModelVar.getType().isClass()) {
			NdLattice lattice = derivedToken.getAssignedTree(op1ModelVar.getName());
			if (lattice != null) {
				stateVertex.annotate("ASSIGNED_LVALUE_LATTICE_VECTOR", lattice.clone());
			}
		}
		return derivedToken;
	}

	/**
	 * Only an always-initialized input that is cast to an external-class type gets new
	 * definitions. Any other cast, or a target type whose property array is null, returns the
	 * incoming token.
	 */
	public NdToken flowFunc(NdPromSrlCast promSrlCast, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Type cast");
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken;

		NdModelVariable op1ModelVar = (NdModelVariable)stateVertex.getAnnotation("OP1_VAR");
		NdAssert.assertNotNull(op1ModelVar);

		NdModelVariable exprVar = (NdModelVariable)stateVertex.getAnnotation("EXPR_VAR");
		NdAssert.assertNotNull(exprVar);

		try {
			// Marks the properties of the cast's target type as assigned on the input variable.
			if (op1ModelVar.isAlwaysInitialized() && exprVar.getType().isExternalClass()) {
				NdModelProperty[] props = ((NdModelExtClassType)exprVar.getType()).getProperties();
				if (props != null) {
					// Only the dotted property names are assigned here, not the input variable's
					// own name. For an input x cast to a type with properties a and b, assignVar
					// runs for x.a and x.b.
					derivedToken = (NdReachingDefinitionsToken)curToken.cloneOnSegment(op1ModelVar.getName());
					for (int i = 0; i < props.length; i++) {
						NdModelProperty curProp = props[i];
						derivedToken.assignVar(op1ModelVar.getName() + "." + curProp.getName());
					}
				}
			}
		} catch (NdVerificationContextException e) {
			handleTraversingError(token, NdModelSemanticErrorHelper.astNodeTraversingError(stateVertex.getAstToken(), e));
		}

		return derivedToken;
	}

	/**
	 * Returns a fresh flow-segment duplicate without marking any operand.
	 */
	public NdToken flowFunc(NdPromSrlClassTest promSrlClassTest, NdStateVertex stateVertex, NdToken token) {
		return ((NdReachingDefinitionsToken)token).duplicateForFlowSegment(false);
	}

	/**
	 * An indexed every expression passes the token through.
	 */
	public NdToken flowFunc(NdPromSrlEveryIndexed promSrlEveryIndexed, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Indexed \"Every\" expression");
		}

		return token;
	}

	/**
	 * An enumerated item is assigned under the identifier's own name, for example RED. Any other
	 * always-initialized variable is assigned under its model name. Otherwise the incoming token
	 * is returned unchanged.
	 */
	public NdToken flowFunc(NdPromSrlIdentifier promSrlIdentifier, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Identifier: "+	 promSrlIdentifier.getName());
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken;

		NdModelVariable op1ModelVar = (NdModelVariable)stateVertex.getAnnotation("EXPR_VAR");
		NdAssert.assertNotNull(op1ModelVar);

		if (op1ModelVar.getType().isEnumeratedItem()) {
			derivedToken = (NdReachingDefinitionsToken)curToken.cloneOnSegment(promSrlIdentifier.getName());
			// gen property defined in this vertex.
			derivedToken.assignVar(promSrlIdentifier.getName());
		} else if (op1ModelVar.isAlwaysInitialized()) { // does not propagate if temporary.
			derivedToken = (NdReachingDefinitionsToken)curToken.cloneOnSegment(op1ModelVar.getName());
			// gen property defined in this vertex.
			derivedToken.assignVar(op1ModelVar.getName());
		}

		return derivedToken;
	}

	/**
	 * Sets OP1_VAR on the incoming token and returns the duplicate; an index defines nothing.
	 */
	public NdToken flowFunc(NdPromSrlIndex promSrlIndex, NdStateVertex stateVertex, NdToken token) {
		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken.duplicateForFlowSegment(false);

		NdModelVariable op1ModelVar = (NdModelVariable)stateVertex.getAnnotation("OP1_VAR");
		NdAssert.assertNotNull(op1ModelVar);

		// always set the lhs.
		curToken.setModelVariable(op1ModelVar);

		return derivedToken;
	}

	/**
	 * Unlike the index handler, this marks EXPR_VAR, the indexed expression's own variable, rather
	 * than OP1_VAR.
	 */
	public NdToken flowFunc(NdPromSrlIndexed promSrlIndexed, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Indexed expression");
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken.duplicateForFlowSegment(false);

		NdModelVariable exprModelVar = (NdModelVariable)stateVertex.getAnnotation("EXPR_VAR");
		NdAssert.assertNotNull(exprModelVar);

		// always set the lhs.
		curToken.setModelVariable(exprModelVar);

		return derivedToken;
	}

	/**
	 * A new external-class object defines only its EXPR_VAR name, because fullObjectTree is false,
	 * so its properties are not assigned here.
	 */
	public NdToken flowFunc(NdPromSrlInstantiation promSrlNew, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Instantiation expression");
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken;

		// always set the lhs for new.
		NdModelVariable exprVar = (NdModelVariable)stateVertex.getAnnotation("EXPR_VAR");
		NdAssert.assertNotNull(exprVar);

		try {
			// The cast assumes that the instantiated EXPR_VAR is an external class. If the helper
			// throws, the incoming token, now carrying the error, is returned.
			derivedToken = assignExternalClassVars(stateVertex.getAstToken(), stateVertex.getNamingScope(), exprVar.getName(), (NdModelExtClassType)exprVar.getType(), token, false, false);
		} catch (NdVerificationContextException e) {
			handleTraversingError(token, NdModelSemanticErrorHelper.astNodeTraversingError(stateVertex.getAstToken(), e));
		}

		return derivedToken;
	}

	/**
	 * Defines EXPR_VAR by name only, with no property tree, on a clone taken on that segment.
	 */
	public NdToken flowFunc(NdPromSrlInstantiationAssignment promSrlInstantiationAssignment, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Instantiation assignment");
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;

		NdModelVariable exprVar = (NdModelVariable)stateVertex.getAnnotation("EXPR_VAR");
		NdAssert.assertNotNull(exprVar);

		NdReachingDefinitionsToken derivedToken = (NdReachingDefinitionsToken)curToken.cloneOnSegment(exprVar.getName());

		// gen lhs var of the assignment defined in this vertex.
		derivedToken.assignVar(exprVar.getName());

		return derivedToken;
	}

	/**
	 * The implicit reference is resolved through the naming scope's scoping instance, which must
	 * exist: a null instance leaves varType null and fails advAssertNonNull. A non-temporary,
	 * always-initialized instance has its name assigned; otherwise the token passes through.
	 * EXPR_VAR is checked for presence but its name is not used.
	 */
	public NdToken flowFunc(NdPromSrlIt promSrlIt, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "<it> reference: ");
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken;

		NdModelVariable exprVar = (NdModelVariable)stateVertex.getAnnotation("EXPR_VAR");
		NdAssert.assertNotNull(exprVar);

		NdModelVariable scopingModelVar =  stateVertex.getNamingScope().getScopingInstance();
		String varName = scopingModelVar != null ? scopingModelVar.getName() : null;
		NdModelType varType = scopingModelVar !=null ? scopingModelVar.getType() : null;
		boolean isAlwaysInitialized = scopingModelVar != null ? scopingModelVar.isAlwaysInitialized() : false;
		NdBaseObject.advAssertNonNull(varType);


		if (!scopingModelVar.isTemporary() && isAlwaysInitialized) { // does not propagate  if temporary.
			derivedToken = (NdReachingDefinitionsToken)curToken.cloneOnSegment(varName);
			// gen property defined in this vertex.
			derivedToken.assignVar(varName);
		}

		return derivedToken;
	}

	/**
	 * Two steps happen here. The owner operand OP1_VAR is set on the incoming token, and the
	 * access's own result EXPR_VAR, when always initialized, is assigned on a clone of the
	 * duplicate. A result that is not always initialized returns just the duplicate.
	 */
	public NdToken flowFunc(NdPromSrlMemberProperty promSrlMemberProperty, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Property: " + promSrlMemberProperty.getPropertyName());
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken.duplicateForFlowSegment(false);

		NdModelVariable op1ModelVar = (NdModelVariable)stateVertex.getAnnotation("OP1_VAR");
		NdAssert.assertNotNull(op1ModelVar);

		// always set the lhs.
		curToken.setModelVariable(op1ModelVar);

		NdModelVariable exprVar = (NdModelVariable)stateVertex.getAnnotation("EXPR_VAR");
		NdAssert.assertNotNull(exprVar);

		// don't propagate lattice of temporary variables
		if (exprVar.isAlwaysInitialized()) {
			derivedToken = (NdReachingDefinitionsToken)derivedToken.cloneOnSegment(exprVar.getName());
			// gen property defined in this vertex.
			derivedToken.assignVar(exprVar.getName());
		}

		return derivedToken;
	}

	/**
	 * A method result that is always initialized is assigned under its name. Otherwise the
	 * incoming token is returned as is, with no duplicate taken.
	 */
	public NdToken flowFunc(NdPromSrlMethod promSrlMethod, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Method call: " + promSrlMethod.getMethodName());
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken;

		NdModelVariable exprVar = (NdModelVariable)stateVertex.getAnnotation("EXPR_VAR");
		NdAssert.assertNotNull(exprVar);

		// don't propagate lattice of temporary variables
		if (exprVar.isAlwaysInitialized()) {
			derivedToken = (NdReachingDefinitionsToken)derivedToken.cloneOnSegment(exprVar.getName());
			// gen property defined in this vertex.
			derivedToken.assignVar(exprVar.getName());
		}

		return derivedToken;
	}

	/**
	 * A new reference records no definition and passes the token through.
	 */
	public NdToken flowFunc(NdPromSrlNew promSrlNew, NdStateVertex stateVertex, NdToken token) {
		return token;
	}

	/**
	 * An old reference records no definition and passes the token through.
	 */
	public NdToken flowFunc(NdPromSrlOld promSrlOld, NdStateVertex stateVertex, NdToken token) {
		return token;
	}

	/**
	 * Marks the quantified test's OP1_VAR on the incoming token and returns the earlier duplicate.
	 */
	public NdToken flowFunc(NdPromSrlQuantifiedTest promSrlQuantifiedTest, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Quantified Expression");
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken.duplicateForFlowSegment(false);

		NdModelVariable op1ModelVar = (NdModelVariable)stateVertex.getAnnotation("OP1_VAR");
		NdAssert.assertNotNull(op1ModelVar);

		curToken.setModelVariable(op1ModelVar);

		return derivedToken;
	}

	/**
	 * A quantity expression records nothing.
	 */
	public NdToken flowFunc(NdPromSrlQuantity promSrlQuantity, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Unary Quantity expression");
		}

		return token;
	}

	/**
	 * Raw elements pass the token through.
	 */
	public NdToken flowFunc(NdPromSrlRaw promSrlRaw, NdStateVertex stateVertex, NdToken token) {
		return token;
	}

	/**
	 * The unary tests below (available, blank string, negatable, not and plus-minus) each set
	 * their single OP1_VAR on the incoming token and return the duplicate taken before that step.
	 */
	public NdToken flowFunc(NdPromSrlAvailable promSrlAvailable, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Available Expression");
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken.duplicateForFlowSegment(false);

		NdModelVariable op1ModelVar = (NdModelVariable)stateVertex.getAnnotation("OP1_VAR");
		NdAssert.assertNotNull(op1ModelVar);

		// Always set this lhs.
		curToken.setModelVariable(op1ModelVar);

		return derivedToken;
	}

	public NdToken flowFunc(NdPromSrlBlankStringTest promSrlBlankStringTest, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Blank String Test Expression");
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken.duplicateForFlowSegment(false);

		NdModelVariable op1ModelVar = (NdModelVariable)stateVertex.getAnnotation("OP1_VAR");
		NdAssert.assertNotNull(op1ModelVar);

		// Always set this lhs.
		curToken.setModelVariable(op1ModelVar);
		return derivedToken;
	}

	public NdToken flowFunc(NdPromSrlNegatableUnaryExpression promSrlEmptyCollectionTest, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Empty Collection Test Expression");
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken.duplicateForFlowSegment(false);

		NdModelVariable op1ModelVar = (NdModelVariable)stateVertex.getAnnotation("OP1_VAR");
		NdAssert.assertNotNull(op1ModelVar);

		// Always set this lhs.
		curToken.setModelVariable(op1ModelVar);
		return derivedToken;
	}

	public NdToken flowFunc(NdPromSrlNot promSrlNot, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Boolean negation expression");
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken.duplicateForFlowSegment(false);

		NdModelVariable op1ModelVar = (NdModelVariable)stateVertex.getAnnotation("OP1_VAR");
		NdAssert.assertNotNull(op1ModelVar);

		// Always set this lhs.
		curToken.setModelVariable(op1ModelVar);
		return derivedToken;
	}

	public NdToken flowFunc(NdPromSrlPlusMinusUnary promSrlPlusMinusUnary, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Unary arithmetical expression");
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken.duplicateForFlowSegment(false);

		NdModelVariable op1ModelVar = (NdModelVariable)stateVertex.getAnnotation("OP1_VAR");
		NdAssert.assertNotNull(op1ModelVar);

		// Always set this lhs.
		curToken.setModelVariable(op1ModelVar);
		return derivedToken;
	}

	/**
	 * A statement expression vertex passes the token through; its inner expression has its own
	 * handler.
	 */
	public NdToken flowFunc(NdModelSrlStatementExpression promSrlStatementExpression, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Statement expression");
		}

		return token;
	}

	/**
	 * An array of statements passes the token through unchanged.
	 */
	public NdToken flowFunc(NdPromSrlStatement[] promSrlStatements, NdStateVertex stateVertex, NdToken token) {
		return token;
	}

	/**
	 * A case label marks OP2_VAR, not OP1_VAR, and returns a plain duplicate() rather than a
	 * flow-segment duplicate.
	 */
	public NdToken flowFunc(NdPromSrlCase promSrlCase, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Select Case Node");
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = (NdReachingDefinitionsToken)curToken.duplicate();

		NdModelVariable op2ModelVar = (NdModelVariable)stateVertex.getAnnotation("OP2_VAR");
		NdAssert.assertNotNull(op2ModelVar);

		curToken.setModelVariable(op2ModelVar);

		return derivedToken;
	}

	/**
	 * The default branch of a select passes the token through.
	 */
	public NdToken flowFunc(NdPromSrlOtherwise promSrlOtherwise, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Select Default Node");
		}

		return token;
	}

	/**
	 * A select statement marks its OP1_VAR operand on the incoming token and returns the earlier
	 * duplicate.
	 */
	public NdToken flowFunc(NdPromSrlSelect promSrlSelect, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Select statement node");
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken.duplicateForFlowSegment(false);

		NdModelVariable op1ModelVar = (NdModelVariable)stateVertex.getAnnotation("OP1_VAR");
		NdAssert.assertNotNull(op1ModelVar);

		curToken.setModelVariable(op1ModelVar);

		return derivedToken;
	}

	/**
	 * A while condition goes through the duplicate-then-mark helper with OP1_VAR, whereas test
	 * conditions use EXPR_VAR.
	 */
	public NdToken flowFunc(NdPromSrlWhile promSrlWhile, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "While Test Condition");
		}

		NdModelVariable op1ModelVar = (NdModelVariable)stateVertex.getAnnotation("OP1_VAR");
		NdAssert.assertNotNull(op1ModelVar);
		return duplicateAndMarkVariable(token, op1ModelVar);
	}

	/**
	 * An until condition is handled exactly like a while condition.
	 */
	public NdToken flowFunc(NdPromSrlUntil promSrlUntil, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Until Test Condition");
		}

		NdModelVariable op1ModelVar = (NdModelVariable)stateVertex.getAnnotation("OP1_VAR");
		NdAssert.assertNotNull(op1ModelVar);
		return duplicateAndMarkVariable(token, op1ModelVar);
	}

	/**
	 * The do and loop nodes pass the token through; among the loop handlers, only the while and
	 * until conditions mark an operand.
	 */
	public NdToken flowFunc(NdPromSrlDo promSrlDo, NdStateVertex stateVertex, NdToken token) {
		return token;
	}

	public NdToken flowFunc(NdPromSrlLoop promSrlLoop, NdStateVertex stateVertex, NdToken token) {
		return token;
	}

	/**
	 * Used by plain, arithmetic and instantiation assignments. The left side OP1_VAR receives the
	 * definitions of the right side OP2_VAR. For x = y, only x's segment is cloned and copyVar(x,
	 * y) runs. For x = t with a temporary t, both segments are cloned and moveVar(x, t) runs. Both
	 * operands are then set as a pair on the incoming token.
	 */
	private NdToken flowAssignment(NdStateVertex stateVertex, NdToken token) {
		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken;

		NdModelVariable op1ModelVar = (NdModelVariable)stateVertex.getAnnotation("OP1_VAR");
		NdAssert.assertNotNull(op1ModelVar);

		NdModelVariable op2ModelVar = (NdModelVariable)stateVertex.getAnnotation("OP2_VAR");
		NdAssert.assertNotNull(op2ModelVar);

		if (op2ModelVar.isTemporary()) {
			derivedToken = (NdReachingDefinitionsToken)curToken.cloneOnSegment(op1ModelVar.getName());
			derivedToken = (NdReachingDefinitionsToken)derivedToken.cloneOnSegment(op2ModelVar.getName());
			// copy up the tree.
			derivedToken.moveVar(op1ModelVar.getName(), op2ModelVar.getName());
		} else {
			derivedToken = (NdReachingDefinitionsToken)curToken.cloneOnSegment(op1ModelVar.getName());
			derivedToken.copyVar(op1ModelVar.getName(), op2ModelVar.getName());
			// The first varName is the lhs, the rhs var is the last varName.
		}

		// Always set this lhs.
		curToken.setModelVariablePair(op1ModelVar, op2ModelVar);

		// For a class-typed right side, its assigned tree is read from the result token and
		// annotated as ASSIGNED_RVALUE_LATTICE_VECTOR. It is stored as returned, without a clone.
		if (op2ModelVar.getType().isClass()) {
			NdLattice lattice = derivedToken.getAssignedTree(op2ModelVar.getName());
			stateVertex.annotate("ASSIGNED_RVALUE_LATTICE_VECTOR", lattice);
		}

		return derivedToken;
	}

	/**
	 * A plain assignment uses the shared assignment logic.
	 */
	public NdToken flowFunc(NdPromSrlAssignment promSrlAssignment, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Assign statement");
		}
		return flowAssignment(stateVertex, token);
	}

	/**
	 * An arithmetic assignment such as x += y uses the same copy-or-move logic as a plain
	 * assignment.
	 */
	public NdToken flowFunc(NdPromSrlArithmeticAssignment promSrlArithmeticAssignment, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Arithmetic Assign statement");
		}
		return flowAssignment(stateVertex, token);
	}

	/**
	 * An instantiation assignment statement also uses the shared assignment logic.
	 */
	public NdToken flowFunc(NdModelSrlInstantiationAssignmentStatement promSrlInstantiationAssignmentStatement, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Instantiation Assignment Statement");
		}
		return flowAssignment(stateVertex, token);
	}

	/**
	 * A block passes the token through.
	 */
	public NdToken flowFunc(NdPromSrlBlock promSrlBlock, NdStateVertex stateVertex, NdToken token) {
		return token;
	}

	/**
	 * A create statement defines its EXPR_VAR by name only, on a clone taken on that name's
	 * segment.
	 */
	public NdToken flowFunc(NdPromSrlCreate promSrlCreate, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Create object statement");
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken;

		NdModelVariable exprVar = (NdModelVariable)stateVertex.getAnnotation("EXPR_VAR");
		NdAssert.assertNotNull(exprVar);

		derivedToken = (NdReachingDefinitionsToken)curToken.cloneOnSegment(exprVar.getName());

		// gen lhs var of the assignment defined in this vertex.
		derivedToken.assignVar(exprVar.getName());

		return derivedToken;
	}

	/**
	 * A delete statement records no kill and passes the token through.
	 */
	public NdToken flowFunc(NdPromSrlDelete promSrlDelete, NdStateVertex stateVertex, NdToken token) {
		return token;
	}

	/**
	 * The foreach statement passes the token through; the collection handler is where its operand
	 * is marked.
	 */
	public NdToken flowFunc(NdPromSrlForEach promSrlForEach, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Foreach statement");
		}

		return token;
	}

	/**
	 * An if statement passes the token through.
	 */
	public NdToken flowFunc(NdPromSrlIf promSrlIf, NdStateVertex stateVertex, NdToken token) {
		return token;
	}

	/**
	 * A local object is defined by name only, since fullObjectTree is false. Global named objects,
	 * by contrast, get their full property tree.
	 */
	public NdToken flowFunc(NdPromSrlLocalNamedObject promSrlLocalNamedObject, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Local object definition");
		}

		NdReachingDefinitionsToken derivedToken = (NdReachingDefinitionsToken)token;

		NdModelVariable exprVar = (NdModelVariable)stateVertex.getAnnotation("EXPR_VAR");
		NdAssert.assertNotNull(exprVar);

		try {
			NdModelExtClassType varType = (NdModelExtClassType)exprVar.getType();
			derivedToken = assignExternalClassVars(stateVertex.getAstToken(), stateVertex.getNamingScope(), promSrlLocalNamedObject.getObjectName(), varType, token, false, false);
		} catch (NdVerificationContextException e) {
			handleTraversingError(token, NdModelSemanticErrorHelper.astNodeTraversingError(stateVertex.getAstToken(), e));
		}

		return derivedToken;
	}

	/**
	 * A composite initializer passes the token through.
	 */
	public NdToken flowFunc(NdPromSrlCompositeInitializer promSrlCompositeInitializer, NdStateVertex stateVertex, NdToken token) {
		return token;
	}

	/**
	 * A return defines nothing. The duplicate is returned, and the returned value, when there is
	 * one, is marked on the incoming token.
	 */
	public NdToken flowFunc(NdPromSrlReturn promSrlReturn, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Return statement");
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken.duplicateForFlowSegment(false);

		// Only a return with a value carries an operand variable.
		NdModelVariable op1ModelVar = (NdModelVariable)stateVertex.getAnnotation("OP1_VAR");
		if (op1ModelVar != null) {
			curToken.setModelVariable(op1ModelVar);
		}

		return derivedToken;
	}

	/**
	 * A throw records nothing and passes the token through.
	 */
	public NdToken flowFunc(NdPromSrlThrow promSrlThrow, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Return statement");
		}
		return token;
	}

	/**
	 * The catch, finally and try vertices pass the token through unchanged.
	 */
	public NdToken flowFunc(NdPromSrlCatch npsc, NdStateVertex stateVertex, NdToken token) {
		return token;
	}

	public NdToken flowFunc(NdPromSrlFinally npsf, NdStateVertex stateVertex, NdToken token) {
		return token;
	}

	public NdToken flowFunc(NdPromSrlTry npst, NdStateVertex stateVertex, NdToken token) {
		return token;
	}

	/**
	 * EXPR_VAR is only checked for presence before op1Var is reused for OP1_VAR, the initializer.
	 * With an initializer, a clone is taken on the ruleflow variable's AST name, which receives
	 * the initializer's definitions: moved for a temporary, copied otherwise. The initializer is
	 * then set on the incoming token. Without an initializer, only a duplicate is returned.
	 */
	public NdToken flowFunc(NdPromFlowVariable promFlowVariable, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Flow Variable declaration");
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken;

		NdModelVariable op1Var = (NdModelVariable)stateVertex.getAnnotation("EXPR_VAR");
		NdAssert.assertNotNull(op1Var);

		op1Var = (NdModelVariable)stateVertex.getAnnotation("OP1_VAR");

		if (op1Var != null) {
			String varName = promFlowVariable.getName();

			derivedToken = (NdReachingDefinitionsToken)curToken.cloneOnSegment(varName);

			if (op1Var.isTemporary()) {
				derivedToken = (NdReachingDefinitionsToken)derivedToken.cloneOnSegment(op1Var.getName());
				derivedToken.moveVar(varName, op1Var.getName());
			} else {
				derivedToken.copyVar(varName, op1Var.getName()); // no gen or kill -- just copy this variable to the lhs variable.
			}

			// Always set this lhs.
			curToken.setModelVariable(op1Var);
		} else {
			derivedToken = curToken.duplicateForFlowSegment(false);
		}

		return derivedToken;
	}

	/**
	 * A ruleflow loop test marks its EXPR_VAR through the shared duplicate-then-mark helper.
	 */
	public NdToken flowFunc(NdPromFlowTest promFlowTest, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Ruleflow Loop Test Condition");
		}

		NdModelVariable op1ModelVar = (NdModelVariable)stateVertex.getAnnotation("EXPR_VAR");
		NdAssert.assertNotNull(op1ModelVar);

		return duplicateAndMarkVariable(token, op1ModelVar);
	}

	/**
	 * A ruleflow condition also marks EXPR_VAR through the shared helper.
	 */
	public NdToken flowFunc(NdPromFlowCondition promFlowCondition, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Ruleflow: Flow Test Condition");
		}

		NdModelVariable op1ModelVar = (NdModelVariable)stateVertex.getAnnotation("EXPR_VAR");
		NdAssert.assertNotNull(op1ModelVar);
		return duplicateAndMarkVariable(token, op1ModelVar);
	}

	/**
	 * A flow input passes the token through.
	 */
	public NdToken flowFunc(NdPromFlowInput promFlowInput, NdStateVertex stateVertex, NdToken token) {
		return token;
	}

	/**
	 * A task with a result variable defines that result by name; with none, a duplicate is
	 * returned. In both cases the OP_VARS annotation is set on the incoming token exactly as read,
	 * with no null check.
	 */
	public NdToken flowFunc(NdPromFlowTask promFlowTask, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Flow Task Statement");
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken;

		NdModelVariable op1ModelVar = (NdModelVariable)stateVertex.getAnnotation("EXPR_VAR");

		// The task has a result variable only when it returns a value.
		if (op1ModelVar != null) {
			derivedToken = (NdReachingDefinitionsToken)curToken.cloneOnSegment(op1ModelVar.getName());
			// gen property defined in this vertex.
			derivedToken.assignVar(op1ModelVar.getName());
		} else {
			derivedToken = curToken.duplicateForFlowSegment(false);
		}

		NdModelVariable[] op1Vars = (NdModelVariable[])stateVertex.getAnnotation("OP_VARS");

		// Always set this lhs.
		curToken.setModelVariables(op1Vars);

		return derivedToken;
	}

	/**
	 * A flow assignment always starts from a duplicate. With a left side in OP1_VAR, the duplicate
	 * is cloned on that segment and the right side's definitions are copied to it, never moved,
	 * even for a temporary. Without a left side, the duplicate is duplicated again. The right side
	 * OP2_VAR is what gets set on the incoming token.
	 */
	public NdToken flowFunc(NdPromFlowAssignment promFlowAssignment, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Flow Assign statement");
		}

		NdReachingDefinitionsToken curToken = (NdReachingDefinitionsToken)token;
		NdReachingDefinitionsToken derivedToken = curToken.duplicateForFlowSegment(false);

		NdModelVariable op1ModelVar = (NdModelVariable)stateVertex.getAnnotation("OP1_VAR");

		NdModelVariable op2ModelVar = (NdModelVariable)stateVertex.getAnnotation("OP2_VAR");
		NdAssert.assertNotNull(op2ModelVar);

		if (op1ModelVar != null) {
			derivedToken = (NdReachingDefinitionsToken)derivedToken.cloneOnSegment(op1ModelVar.getName());
			derivedToken.copyVar(op1ModelVar.getName(), op2ModelVar.getName()); // The first property is the lhs, the rhs property is the last property.
		} else {
			derivedToken = derivedToken.duplicateForFlowSegment(false);
		}

		// Always set this lhs.
		curToken.setModelVariable(op2ModelVar);

		return derivedToken;
	}

	/**
	 * The ruleflow structural elements below (assignment arrays, events, event sets, flows, loops,
	 * subprocesses and decision branches) all pass the token through unchanged.
	 */
	public NdToken flowFunc(NdPromFlowAssignment[] promFlowAssignments, NdStateVertex stateVertex, NdToken token) {
		return token;
	}

	public NdToken flowFunc(NdPromFlowEvent promFlowEvent, NdStateVertex stateVertex, NdToken token) {
		return token;
	}

	public NdToken flowFunc(NdPromFlowEventset promFlowEventset, NdStateVertex stateVertex, NdToken token) {
		return token;
	}

	public NdToken flowFunc(NdPromFlowEvent[] promFlowEvents, NdStateVertex stateVertex, NdToken token) {
		return token;
	}

	public NdToken flowFunc(NdPromFlowFlow promFlowFlow, NdStateVertex stateVertex, NdToken token) {
		return token;
	}

	public NdToken flowFunc(NdPromFlowLoop promFlowLoop, NdStateVertex stateVertex, NdToken token) {
		return token;
	}

	public NdToken flowFunc(NdPromFlowSubprocess promFlowSubprocess, NdStateVertex stateVertex, NdToken token) {
		return token;
	}

	public NdToken flowFunc(NdPromFlowDecisionBranch promFlowDecisionBranch, NdStateVertex stateVertex, NdToken token) {
		return token;
	}

	/**
	 * A branch test condition marks OP1_VAR through the shared duplicate-then-mark helper.
	 */
	public NdToken flowFunc(NdPromFlowBranchTestCondition promFlowBranchTestCondition, NdStateVertex stateVertex, NdToken token) {
		if (NdVerifierLog.isTraceEnabled(COMPONENT_ID)) {
			NdVerifierLog.trace(COMPONENT_ID, "Ruleflow Branch Test Condition");
		}

		NdModelVariable op1ModelVar = (NdModelVariable)stateVertex.getAnnotation("OP1_VAR");
		NdAssert.assertNotNull(op1ModelVar);
		return duplicateAndMarkVariable(token, op1ModelVar);
	}

	/**
	 * Decisions, whole ruleflows and the rules project pass the token through unchanged.
	 */
	public NdToken flowFunc(NdPromFlowDecision promFlowDecision, NdStateVertex stateVertex, NdToken token) {
		return token;
	}

	public NdToken flowFunc(NdPromFlowRuleflow promFlowRuleflow, NdStateVertex stateVertex, NdToken token) {
		return token;
	}

	public NdToken flowFunc(NdPromRulesProject promRulesProject, NdStateVertex stateVertex, NdToken token) {
		return token;
	}
}
