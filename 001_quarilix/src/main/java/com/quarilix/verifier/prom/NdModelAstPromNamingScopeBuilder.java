/*
 * Assigns naming scopes to the nodes of a rule-model syntax tree during semantic verification, one
 * overloaded enterNamingScope per node kind. Each handler, except the one for the rules project,
 * reads the scope already set on the entry point, derives a child scope from it (plain,
 * functional, or named-typed holding a variable), and sets that scope on some or all of the entry
 * point's elements. Because a handler reads what was set on its entry point, scopes flow top-down,
 * and the rules-project handler, which creates the root NdNamingScopeImpl, has to run first.
 * Handlers that introduce a variable return it; the others return null. Binding failures are
 * routed through reportVerificationError, which logs, may fire an anomaly, and rethrows as
 * NdModelAstException, while flow events handle their failures with advAssert and a null result
 * instead.
 */
package com.quarilix.verifier.prom;

import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.flow.NdPromFlowEvent;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlow;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.rules.NdPromSrlBlock;
import com.quarilix.template.repository.objects.rules.NdPromSrlCatch;
import com.quarilix.template.repository.objects.rules.NdPromSrlCreate;
import com.quarilix.template.repository.objects.rules.NdPromSrlDo;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlForEach;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiation;
import com.quarilix.template.repository.objects.rules.NdPromSrlInstantiationAssignment;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlPattern;
import com.quarilix.template.repository.objects.rules.NdPromSrlQuantifiedTest;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlStatement;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.test.NdAssert;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdMessageFormat;
import com.quarilix.verifier.NdModelErrorMessage;
import com.quarilix.verifier.NdVerificationContextException;
import com.quarilix.verifier.NdVerificationException;
import com.quarilix.verifier.NdVerificationMessageArg;
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.cfa.NdFlowContext;
import com.quarilix.verifier.cfa.NdModelVariable;
import com.quarilix.verifier.cfa.NdNamingScope;
import com.quarilix.verifier.cfa.NdNamingScopeImpl;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.promx.NdModelDecisionDAG;
import com.quarilix.verifier.promx.NdModelDecisionTable;
import com.quarilix.verifier.promx.NdModelDecisionTree;
import com.quarilix.verifier.promx.NdModelScoreModel;
import com.quarilix.verifier.promx.NdPromSrlCompositeInitializer;
import com.quarilix.verifier.type.NdModelExtClassType;
import com.quarilix.verifier.type.NdModelProperty;
import com.quarilix.verifier.type.NdModelType;
import com.quarilix.verifier.util.NdVerifierLog;

public class NdModelAstPromNamingScopeBuilder extends
		NdModelAstPromNamingScopeBuilderAdapter {

	/**
	 * Serves both as the log category for the trace and warning gates and as the category stamped
	 * on anomaly messages sent to the callback.
	 */
	private final static String semanticAnalyzerCategory = "SemanticAnalyzer";

	/**
	 * Turns a verification exception into an NdModelAstException attached to the node, and never
	 * returns normally because the last step always throws. The node has to be an NdPromAstNode,
	 * since it is cast to that type for the thrown exception.
	 */
	private void reportVerificationError(NdVerifierCallback callback,
			NdExternalAstNode node, NdVerificationException e)
			throws NdModelAstException {

		// The display names are only built when tracing is on. Each message parameter maps to the
		// string at the same index, so a message with two parameters gives a two-element array
		// that fills the template's two placeholders.
		if (NdVerifierLog.isTraceEnabled(semanticAnalyzerCategory)) {
			NdVerificationMessageArg[] messageArgs = e.getMessageParameters();
			String[] messageArgList = new String[messageArgs.length];
			for (int i = 0; i < messageArgList.length; i++)
				messageArgList[i] = messageArgs[i].getDisplayName();
			NdVerifierLog.trace(
					semanticAnalyzerCategory,
					NdMessageFormat.format(e.getMessageTemplate(),
							messageArgList));
		}
		// The callback hears about the error only while the ANOMALY message kind is enabled; the
		// exception below is thrown whether or not this happens.
		if (NdModelErrorMessage.ANOMALY.isEnabled()) {
			callback.fireAnomaly(new NdModelErrorMessage(
					semanticAnalyzerCategory, e));
		}
		throw new NdModelAstException((NdPromAstNode) node, e);
	}

	/**
	 * Functions get a functional scope that all of their elements share. No variable is introduced
	 * here, so the result is null.
	 */
	public NdModelVariable enterNamingScope(
			NdVerificationAdvisorContextImpl context,
			NdPromAstNode entryPoint, NdPromSrlFunction node,
			NdFlowContext connector, NdVerifierCallback callback)
			throws NdModelAstException {

		NdNamingScope namingScope = entryPoint.getNamingScope()
				.insertFunctionalNamingScope(entryPoint);
		NdExternalAstNode[] elements = entryPoint.getElements();
		for (int i = 0; i < elements.length; i++) {
			((NdPromAstNode) elements[i]).setNamingScope(namingScope);
		}

		return null;
	}

	/**
	 * Binds the generic type, wraps it in a temporary variable and opens a named-typed scope
	 * holding that variable. Only the first element is moved into the new scope; the rest are left
	 * untouched. With no elements the scope is created but nothing points to it, and the variable
	 * is still returned.
	 */
	public NdModelVariable enterNamingScope(
			NdVerificationAdvisorContextImpl context,
			NdPromAstNode entryPoint, NdPromSrlInstantiation node,
			NdFlowContext connector, NdVerifierCallback callback)
			throws NdModelAstException {
		try {

			NdModelVariable variable = NdModelVariable
					.makeTempVariable(connector.getVerificationContext()
							.bindTypeTag(node.getSrlGenericType()));
			NdNamingScope namingScope = entryPoint.getNamingScope()
					.insertNamedTypedNamingScope(entryPoint, variable);
			NdExternalAstNode[] elements = entryPoint.getElements();
			if (elements.length > 0) {
				((NdPromAstNode) elements[0]).setNamingScope(namingScope);
			}

			return variable;
		} catch (NdVerificationContextException v) {
			reportVerificationError(
					callback,
					entryPoint,
					NdModelSemanticErrorHelper.astNodeTraversingError(
							entryPoint, v));
			// reportVerificationError always throws, so this return is never reached; Java still
			// needs it because the call is not known to complete abruptly.
			return null;
		} catch (NdRomRuntimeException c) {
			reportVerificationError(
					callback,
					entryPoint,
					NdModelSemanticErrorHelper.astNodeTraversingError(
							entryPoint, c));
			return null;
		}
	}

	/**
	 * Requires at least two elements, since elements[0] and elements[1] are read without a length
	 * check. Those two stay in the entry point's own scope and cannot see the temporary variable.
	 */
	public NdModelVariable enterNamingScope(
			NdVerificationAdvisorContextImpl context,
			NdPromAstNode entryPoint, NdPromSrlInstantiationAssignment node,
			NdFlowContext connector, NdVerifierCallback callback)
			throws NdModelAstException {
		try {
			NdModelVariable variable = NdModelVariable
					.makeTempVariable(connector.getVerificationContext()
							.bindTypeTag(node.getSrlGenericType()));
			NdNamingScope namingScope;
			NdExternalAstNode[] elements = entryPoint.getElements();
			namingScope = entryPoint.getNamingScope();
			((NdPromAstNode) elements[0]).setNamingScope(namingScope);
			((NdPromAstNode) elements[1]).setNamingScope(namingScope);
			// Only an exact count of three triggers the child scope. For example, two elements
			// leave both in the outer scope while the unscoped variable is still returned; three
			// elements place elements[2] in a scope holding the variable; with four or more, none
			// of the elements past the first two get a scope here.
			if (elements.length == 3) {
				namingScope = namingScope.insertNamedTypedNamingScope(
						entryPoint, variable);
				((NdPromAstNode) elements[2]).setNamingScope(namingScope);
			}
			return variable;
		} catch (NdVerificationContextException v) {
			reportVerificationError(
					callback,
					entryPoint,
					NdModelSemanticErrorHelper.astNodeTraversingError(
							entryPoint, v));
			return null;
		} catch (NdRomRuntimeException c) {
			reportVerificationError(
					callback,
					entryPoint,
					NdModelSemanticErrorHelper.astNodeTraversingError(
							entryPoint, c));
			return null;
		}
	}

	/**
	 * Gives rulesets the same functional-scope handling as functions: one new scope shared by
	 * every element, and a null result.
	 */
	public NdModelVariable enterNamingScope(
			NdVerificationAdvisorContextImpl context,
			NdPromAstNode entryPoint, NdPromSrlRuleset node,
			NdFlowContext connector, NdVerifierCallback callback)
			throws NdModelAstException {

		NdNamingScope namingScope = entryPoint.getNamingScope()
				.insertFunctionalNamingScope(entryPoint);
		NdExternalAstNode[] elements = entryPoint.getElements();
		for (int i = 0; i < elements.length; i++) {
			((NdPromAstNode) elements[i]).setNamingScope(namingScope);
		}

		return null;
	}

	/**
	 * The event variable is named after the event type's own type name, not after the rule, and is
	 * flagged true. It is returned so that the caller can track it.
	 */
	public NdModelVariable enterNamingScope(
			NdVerificationAdvisorContextImpl context,
			NdPromAstNode entryPoint, NdPromSrlEventRule rule,
			NdFlowContext connector, NdVerifierCallback callback)
			throws NdModelAstException {

		try {

			String clsName = rule.getClassName();
			NdModelType eventType = connector.getVerificationContext().getType(
					clsName);
			// Checks the lookup result before getTypeName is called on it, because getType is
			// given a class name taken straight from the rule.
			NdAssert.assertNotNull(eventType);

			NdModelVariable genericEvent = NdModelVariable.makeVariable(
					eventType.getTypeName(), eventType, true);

			// Adding an event variable to the new scope
			NdNamingScope namingScope = entryPoint.getNamingScope()
					.insertNamedTypedNamingScope(entryPoint,
							genericEvent);
			NdExternalAstNode[] elements = entryPoint.getElements();
			for (int i = 0; i < elements.length; i++) {
				((NdPromAstNode) elements[i]).setNamingScope(namingScope);
			}
			return genericEvent;

		} catch (NdVerificationContextException e) {
			reportVerificationError(
					callback,
					entryPoint,
					NdModelSemanticErrorHelper.astNodeTraversingError(
							entryPoint, e));
			return null;
		} catch (NdRomRuntimeException c) {
			reportVerificationError(
					callback,
					entryPoint,
					NdModelSemanticErrorHelper.astNodeTraversingError(
							entryPoint, c));
			return null;
		}
	}

	/**
	 * Adds the variable and one dotted entry per property to the scope it is given, all sharing
	 * the same global and identifiability flags. For example, name "c" with properties "age" and
	 * "name" yields "c", "c.age" and "c.name". Only the base variable is returned.
	 */
	private NdModelVariable declareVariableWithProperties(
			NdExternalAstNode entryPoint, NdNamingScope namingScope,
			String variableName, NdModelExtClassType extClassType,
			boolean notNull, boolean global)
			throws NdVerificationContextException {
		// A variable that is not global is still marked globally identifiable when its type is an
		// array or an association; only a local of a plain type gets false.
		boolean isGloballyIdentifiable = extClassType.isArray()
				|| extClassType.isAssociation() || global;
		NdModelVariable variable = namingScope.addVarDefinition(variableName,
				extClassType, global, isGloballyIdentifiable);

		NdModelProperty[] fieldSet = extClassType.getProperties();
		// A type with a null property array gets only the base variable, with no dotted entries.
		if (fieldSet != null) {
			for (int i = 0; i < fieldSet.length; i++) {
				namingScope.addVarDefinition(variableName + "."
						+ fieldSet[i].getName(), fieldSet[i].getType(),
						global, isGloballyIdentifiable);
			}
		}
		return variable;
	}

	/**
	 * The pattern variable is declared as global directly in the enclosing scope, not in the
	 * child, so it is visible to code that resolves names there. A child scope holding the same
	 * variable is then opened for the pattern's elements.
	 */
	public NdModelVariable enterNamingScope(
			NdVerificationAdvisorContextImpl context,
			NdPromAstNode entryPoint, NdPromSrlPattern node,
			NdFlowContext connector, NdVerifierCallback callback)
			throws NdModelAstException {

		try {
			NdModelExtClassType extClassType = context
					.bindExternalClassTypeTag(node.getSrlGenericType());

			NdNamingScope namingScope = entryPoint.getNamingScope();
			NdModelVariable variable = declareVariableWithProperties(
					entryPoint, namingScope, node.getName(), extClassType,
					true, true);
			// Types that do not support pattern matching are not registered as pattern types and
			// only produce a warning, yet their variable has already been declared above.
			if (extClassType.isPatternMatching()) {
				namingScope.addPatternType(extClassType);
			} else {
				if (NdVerifierLog.isWarningEnabled(semanticAnalyzerCategory)) {
					NdVerifierLog.logWarning(semanticAnalyzerCategory,
							"Pattern type " + extClassType.getTypeName()
									+ " is skipped in analysis");
				}
			}

			NdExternalAstNode[] elements = entryPoint.getElements();
			// A single child scope is created and shared by all elements that move into it.
			NdNamingScope childNamingScope = namingScope
					.insertNamedTypedNamingScope(entryPoint, variable);
			for (int i = 0; i < elements.length; i++) {
				NdPromAstNode pnElement = (NdPromAstNode) elements[i];
				// elements with id 10 stay in the enclosing scope
				if (pnElement.getId() != 10) {
					pnElement.setNamingScope(childNamingScope);
				} else {
					pnElement.setNamingScope(entryPoint.getNamingScope());
				}
			}
			return variable;
		} catch (NdVerificationContextException v) {
			reportVerificationError(
					callback,
					entryPoint,
					NdModelSemanticErrorHelper.astNodeTraversingError(
							entryPoint, v));
			return null;
		} catch (NdRomRuntimeException c) {
			reportVerificationError(
					callback,
					entryPoint,
					NdModelSemanticErrorHelper.astNodeTraversingError(
							entryPoint, c));
			return null;
		}
	}

	/**
	 * Statement lists get a plain scope rather than a functional one. All of their statements
	 * share it, and no variable is introduced.
	 */
	public NdModelVariable enterNamingScope(
			NdVerificationAdvisorContextImpl context,
			NdPromAstNode entryPoint, NdPromSrlStatement[] node,
			NdFlowContext connector, NdVerifierCallback callback)
			throws NdModelAstException {
		NdNamingScope namingScope = entryPoint.getNamingScope()
				.insertNamingScope(entryPoint);
		NdExternalAstNode[] elements = entryPoint.getElements();
		for (int i = 0; i < elements.length; i++) {
			((NdPromAstNode) elements[i]).setNamingScope(namingScope);
		}

		return null;
	}

	/**
	 * Do-parts get a fresh plain scope for their elements, so that declarations inside stay out of
	 * the enclosing scope.
	 */
	public NdModelVariable enterNamingScope(
			NdVerificationAdvisorContextImpl context,
			NdPromAstNode entryPoint, NdPromSrlDo node,
			NdFlowContext connector, NdVerifierCallback callback)
			throws NdModelAstException {
		NdNamingScope namingScope = entryPoint.getNamingScope()
				.insertNamingScope(entryPoint);
		NdExternalAstNode[] elements = entryPoint.getElements();
		for (int i = 0; i < elements.length; i++) {
			((NdPromAstNode) elements[i]).setNamingScope(namingScope);
		}

		return null;
	}

	/**
	 * Blocks get the same plain-scope nesting as statement lists and do-parts.
	 */
	public NdModelVariable enterNamingScope(
			NdVerificationAdvisorContextImpl context,
			NdPromAstNode entryPoint, NdPromSrlBlock node,
			NdFlowContext connector, NdVerifierCallback callback)
			throws NdModelAstException {
		NdNamingScope namingScope = entryPoint.getNamingScope()
				.insertNamingScope(entryPoint);
		NdExternalAstNode[] elements = entryPoint.getElements();
		for (int i = 0; i < elements.length; i++) {
			((NdPromAstNode) elements[i]).setNamingScope(namingScope);
		}

		return null;
	}

	/**
	 * A single temporary variable is made for the loop's bound type and shared by the scopes
	 * below. Unlike the pattern handler, the loop opens a separate named-typed scope for each
	 * element, so two qualifying elements end up in two sibling scopes that hold the same
	 * variable.
	 */
	public NdModelVariable enterNamingScope(
			NdVerificationAdvisorContextImpl context,
			NdPromAstNode entryPoint, NdPromSrlForEach node,
			NdFlowContext connector, NdVerifierCallback callback)
			throws NdModelAstException {
		try {
			NdModelVariable variable = NdModelVariable
					.makeTempVariable(connector.getVerificationContext()
							.bindTypeTag(node.getSrlGenericType()));
			NdNamingScope namingScope;
			NdExternalAstNode[] elements = entryPoint.getElements();
			for (int i = 0; i < elements.length; i++) {
				NdPromAstNode element = (NdPromAstNode) elements[i];
				// elements with id 10 stay in the enclosing scope
				if (element.getId() != 10) {
					namingScope = entryPoint.getNamingScope()
							.insertNamedTypedNamingScope(entryPoint,
									variable);
					element.setNamingScope(namingScope);
				} else {
					element.setNamingScope(entryPoint.getNamingScope());
				}
			}
			return variable;
		} catch (NdVerificationContextException v) {
			reportVerificationError(
					callback,
					entryPoint,
					NdModelSemanticErrorHelper.astNodeTraversingError(
							entryPoint, v));
			return null;
		}
	}

	/**
	 * Object-model classes get a variable named after the type's name, built with the two-argument
	 * makeVariable, and all of the class's elements share the scope that holds it.
	 */
	public NdModelVariable enterNamingScope(
			NdVerificationAdvisorContextImpl context,
			NdPromAstNode entryPoint, NdPromClass node,
			NdFlowContext connector, NdVerifierCallback callback)
			throws NdModelAstException {
		try {
			NdModelType bomVar = connector.getVerificationContext().getType(
					node.getName());
			NdModelVariable variable = NdModelVariable.makeVariable(bomVar
					.getTypeName(), bomVar);
			NdNamingScope namingScope = entryPoint.getNamingScope()
					.insertNamedTypedNamingScope(entryPoint, variable);
			NdExternalAstNode[] elements = entryPoint.getElements();
			for (int i = 0; i < elements.length; i++) {
				((NdPromAstNode) elements[i]).setNamingScope(namingScope);
			}
			return variable;
		} catch (NdVerificationContextException e) {
			reportVerificationError(
					callback,
					entryPoint,
					NdModelSemanticErrorHelper.astNodeTraversingError(
							entryPoint, e));
			return null;
		}
	}

	/**
	 * Composite initializers open no scope of their own: every element simply takes the entry
	 * point's scope, so their names resolve exactly as in the enclosing code.
	 */
	public NdModelVariable enterNamingScope(
			NdVerificationAdvisorContextImpl context,
			NdPromAstNode entryPoint, NdPromSrlCompositeInitializer node,
			NdFlowContext connector, NdVerifierCallback callback)
			throws NdModelAstException {
		NdExternalAstNode[] elements = entryPoint.getElements();
		for (int i = 0; i < elements.length; i++) {
			((NdPromAstNode) elements[i]).setNamingScope(entryPoint
					.getNamingScope());
		}
		return null;
	}

	/**
	 * The caught exception's type is looked up by name and wrapped in a temporary variable flagged
	 * true, and every element of the catch clause is placed in the scope that holds it.
	 */
	public NdModelVariable enterNamingScope(
			NdVerificationAdvisorContextImpl context,
			NdPromAstNode entryPoint, NdPromSrlCatch node,
			NdFlowContext connector, NdVerifierCallback callback)
			throws NdModelAstException {
		NdNamingScope namingScope = null;
		try {
			String clsName = node.getExceptionName();
			NdModelVariable exceptionObject = NdModelVariable
					.makeTempVariable(connector.getVerificationContext()
							.getType(clsName), true);
			namingScope = entryPoint.getNamingScope()
					.insertNamedTypedNamingScope(entryPoint,
							exceptionObject);
			NdExternalAstNode[] elements = entryPoint.getElements();
			for (int i = 0; i < elements.length; i++) {
				((NdPromAstNode) elements[i]).setNamingScope(namingScope);
			}
			return exceptionObject;
		} catch (NdVerificationContextException ex) {
			reportVerificationError(
					callback,
					entryPoint,
					NdModelSemanticErrorHelper.astNodeTraversingError(
							entryPoint, ex));
			return null;
		}
	}

	/**
	 * Unlike most handlers, this one binds the type through the advisor context rather than
	 * through the connector's verification context. The variable is named after its type.
	 */
	public NdModelVariable enterNamingScope(
			NdVerificationAdvisorContextImpl context,
			NdPromAstNode entryPoint, NdPromSrlQuantifiedTest node,
			NdFlowContext connector, NdVerifierCallback callback)
			throws NdModelAstException {
		try {
			NdModelType type = context.bindTypeTag(node.getSrlGenericType());
			NdModelVariable variable = NdModelVariable.makeVariable(type
					.getTypeName(), type, true);
			NdExternalAstNode[] elements = entryPoint.getElements();
			// A quantified test without elements opens no scope, but it still returns its
			// variable.
			if (elements.length > 0) {
				NdNamingScope namingScope = entryPoint.getNamingScope()
						.insertNamedTypedNamingScope(entryPoint,
								variable);
				for (int i = 0; i < elements.length; i++) {
					((NdPromAstNode) elements[i])
							.setNamingScope(namingScope);
				}
			}
			return variable;
		} catch (NdVerificationContextException e) {
			reportVerificationError(
					callback,
					entryPoint,
					NdModelSemanticErrorHelper.astNodeTraversingError(
							entryPoint, e));
			return null;
		}
	}

	/**
	 * An unknown event type gives a null result with no new scope, and the elements keep whatever
	 * scopes they already have.
	 */
	public NdModelVariable enterNamingScope(
			NdVerificationAdvisorContextImpl context,
			NdPromAstNode entryPoint, NdPromFlowEvent node,
			NdFlowContext connector, NdVerifierCallback callback)
			throws NdModelAstException {
		try {
			String clsName = node.getName();

			NdModelType eventType = connector.getVerificationContext().getType(
					clsName);

			if (eventType == null) {
				return null;
			}

			NdModelVariable variable = NdModelVariable.makeTempVariable(
					eventType, true);
			// Adding event variable to the new scope
			NdNamingScope namingScope = entryPoint.getNamingScope()
					.insertNamedTypedNamingScope(entryPoint, variable);
			NdExternalAstNode[] elements = entryPoint.getElements();
			for (int i = 0; i < elements.length; i++) {
				((NdPromAstNode) elements[i]).setNamingScope(namingScope);
			}
			return variable;

		} catch (NdVerificationContextException v) {
			// Unlike the other handlers, flow events do not report failures through the callback;
			// the failure goes to advAssert and the method yields null.
			NdBaseObject.advAssert(false);
			return null;
		} catch (NdRomRuntimeException c) {
			NdBaseObject.advAssert(false);
			return null;
		}
	}

	/**
	 * Flows get a plain scope shared by all their elements and introduce no variable.
	 */
	public NdModelVariable enterNamingScope(
			NdVerificationAdvisorContextImpl context,
			NdPromAstNode entryPoint, NdPromFlowFlow node,
			NdFlowContext connector, NdVerifierCallback callback)
			throws NdModelAstException {
		NdNamingScope namingScope = entryPoint.getNamingScope()
				.insertNamingScope(entryPoint);
		NdExternalAstNode[] elements = entryPoint.getElements();
		for (int i = 0; i < elements.length; i++) {
			((NdPromAstNode) elements[i]).setNamingScope(namingScope);
		}

		return null;
	}

	/**
	 * The local object is declared under the entry point's name rather than a name read from the
	 * node. Because it is declared with the global flag false, it is globally identifiable only
	 * when its type is an array or an association.
	 */
	public NdModelVariable enterNamingScope(
			NdVerificationAdvisorContextImpl context,
			NdPromAstNode entryPoint, NdPromSrlLocalNamedObject node,
			NdFlowContext connector, NdVerifierCallback callback)
			throws NdModelAstException {
		try {
			NdModelExtClassType extClassType = context
					.bindExternalClassTypeTag(node.getSrlGenericType());

			NdNamingScope namingScope = entryPoint.getNamingScope();
			NdModelVariable variable = declareVariableWithProperties(
					entryPoint, namingScope, entryPoint.getName(),
					extClassType, false, false);
			NdNamingScope childNamingScope = namingScope
					.insertNamedTypedNamingScope(entryPoint, variable);
			NdExternalAstNode[] elements = entryPoint.getElements();
			// Only the first element sees the child scope that holds the local variable.
			if (elements.length > 0) {
				((NdPromAstNode) elements[0])
						.setNamingScope(childNamingScope);
			}
			return variable;
		} catch (NdVerificationContextException v) {
			reportVerificationError(
					callback,
					entryPoint,
					NdModelSemanticErrorHelper.astNodeTraversingError(
							entryPoint, v));
			return null;
		}
	}

	/**
	 * A global context object with the node's name takes precedence over the node's declared
	 * generic type. For example, if bindGlobalObjectClass finds a class for that name,
	 * getSrlGenericType is never consulted.
	 */
	public NdModelVariable enterNamingScope(
			NdVerificationAdvisorContextImpl context,
			NdPromAstNode entryPoint, NdPromSrlNamedObject node,
			NdFlowContext connector, NdVerifierCallback callback)
			throws NdModelAstException {
		try {

			NdModelExtClassType extClassType = context.bindGlobalObjectClass(node.getName());
			if (extClassType == null) {// there's no context object with the given name
				extClassType = context
						.bindExternalClassTypeTag(node.getSrlGenericType());
			}

			// The named object is declared as global in the enclosing scope, then a child scope
			// holding it is opened for the first element only.
			NdModelVariable variable = declareVariableWithProperties(
					entryPoint, entryPoint.getNamingScope(), node.getName(),
					extClassType, true, true);
			NdNamingScope childNamingScope = entryPoint.getNamingScope()
					.insertNamedTypedNamingScope(entryPoint, variable);
			NdExternalAstNode[] elements = entryPoint.getElements();
			if (elements.length > 0) {
				((NdPromAstNode) elements[0])
						.setNamingScope(childNamingScope);
			}
			return variable;
		} catch (NdVerificationContextException v) {
			reportVerificationError(
					callback,
					entryPoint,
					NdModelSemanticErrorHelper.astNodeTraversingError(
							entryPoint, v));
			return null;
		}
	}

	/**
	 * Declares the variable in the current scope itself rather than in a new one, as a local that
	 * is not globally identifiable, and assigns no scopes to any elements.
	 */
	public NdModelVariable enterNamingScope(
			NdVerificationAdvisorContextImpl context,
			NdPromAstNode entryPoint, NdPromSrlVariableDeclaration node,
			NdFlowContext connector, NdVerifierCallback callback)
			throws NdModelAstException {
		NdModelVariable variable;
		try {
			NdModelType varType = connector.getVerificationContext()
					.bindTypeTag(node.getSrlGenericType());
			// The type is checked before the name, so a blank name with an unknown type reports
			// only the undefined type. reportVerificationError throws, so the method leaves by
			// exception and never reaches the null assignment.
			if (varType == null) { // The type isn't defined in the object model
				reportVerificationError(
						callback,
						entryPoint,
						NdModelSemanticErrorHelper.typeNotDefinedError(
								entryPoint, node.getVariableName()));
				variable = null;
			} else if (node.getVariableName().trim().length() == 0) { // Empty variable name
				reportVerificationError(callback, entryPoint,
						NdModelSemanticErrorHelper
								.nameExpectedError(entryPoint));
				variable = null;
			} else {
				variable = entryPoint.getNamingScope().addVarDefinition(
						node.getVariableName(), varType, false, false);
			}
		} catch (NdVerificationContextException v) {
			reportVerificationError(
					callback,
					entryPoint,
					NdModelSemanticErrorHelper.astNodeTraversingError(
							entryPoint, v));
			variable = null;
		}
		return variable;
	}

	/**
	 * Mirrors the variable-declaration handler but reads the name through getName. The order of
	 * the checks is the same: undefined type first, then a blank name, then the definition in the
	 * current scope.
	 */
	public NdModelVariable enterNamingScope(
			NdVerificationAdvisorContextImpl context,
			NdPromAstNode entryPoint, NdPromSrlVariable node,
			NdFlowContext connector, NdVerifierCallback callback)
			throws NdModelAstException {
		NdModelVariable variable;
		try {
			NdModelType varType = connector.getVerificationContext()
					.bindTypeTag(node.getSrlGenericType());
			if (varType == null) { // The type isn't defined in the object model
				reportVerificationError(callback, entryPoint,
						NdModelSemanticErrorHelper.typeNotDefinedError(
								entryPoint, node.getName()));
				variable = null;
			} else if (node.getName().trim().length() == 0) { // Empty variable name
				reportVerificationError(callback, entryPoint,
						NdModelSemanticErrorHelper
								.nameExpectedError(entryPoint));
				variable = null;
			} else {
				variable = entryPoint.getNamingScope().addVarDefinition(
						node.getName(), varType, false, false);
			}
		} catch (NdVerificationContextException v) {
			reportVerificationError(
					callback,
					entryPoint,
					NdModelSemanticErrorHelper.astNodeTraversingError(
							entryPoint, v));
			variable = null;
		}
		return variable;
	}

	/**
	 * Handles creation the same way as instantiation: a temporary variable of the bound type in a
	 * new named-typed scope, seen only by the first element, if there is one.
	 */
	public NdModelVariable enterNamingScope(
			NdVerificationAdvisorContextImpl context,
			NdPromAstNode entryPoint, NdPromSrlCreate node,
			NdFlowContext connector, NdVerifierCallback callback)
			throws NdModelAstException {
		try {
			NdModelVariable variable = NdModelVariable
					.makeTempVariable(connector.getVerificationContext()
							.bindTypeTag(node.getSrlGenericType()));
			NdNamingScope namingScope = entryPoint.getNamingScope()
					.insertNamedTypedNamingScope(entryPoint, variable);
			if (entryPoint.getElements().length > 0) {
				((NdPromAstNode) entryPoint.getElements()[0])
						.setNamingScope(namingScope);
			}
			return variable;
		} catch (NdVerificationContextException v) {
			reportVerificationError(
					callback,
					entryPoint,
					NdModelSemanticErrorHelper.astNodeTraversingError(
							entryPoint, v));
			return null;
		}
	}

	/**
	 * Ruleflows get a plain scope that all of their elements share.
	 */
	public NdModelVariable enterNamingScope(
			NdVerificationAdvisorContextImpl context,
			NdPromAstNode entryPoint, NdPromFlowRuleflow node,
			NdFlowContext connector, NdVerifierCallback callback)
			throws NdModelAstException {
		NdNamingScope namingScope = entryPoint.getNamingScope()
				.insertNamingScope(entryPoint);
		NdExternalAstNode[] elements = entryPoint.getElements();
		for (int i = 0; i < elements.length; i++) {
			((NdPromAstNode) elements[i]).setNamingScope(namingScope);
		}
		return null;
	}

	/**
	 * Builds the root scope, so this handler must run before any other handler in the tree reads
	 * entryPoint.getNamingScope(). It also sets that scope on the entry point itself, because no
	 * parent has done so, and it passes on the connector's filter flag.
	 */
	public NdModelVariable enterNamingScope(
			NdVerificationAdvisorContextImpl context,
			NdPromAstNode entryPoint, NdPromRulesProject node,
			NdFlowContext connector, NdVerifierCallback callback)
			throws NdModelAstException {
		NdNamingScopeImpl namingScope = new NdNamingScopeImpl(context,
				entryPoint, connector.isFiltered());
		entryPoint.setNamingScope(namingScope);
		NdExternalAstNode[] elements = entryPoint.getElements();
		for (int i = 0; i < elements.length; i++) {
			((NdPromAstNode) elements[i]).setNamingScope(namingScope);
		}

		return null;
	}

	/**
	 * Decision DAGs are scoped like functions: one functional scope shared by all elements.
	 */
	public NdModelVariable enterNamingScope(
			NdVerificationAdvisorContextImpl verificationContextAdv,
			NdPromAstNode entryPoint, NdModelDecisionDAG node,
			NdFlowContext flowConnector, NdVerifierCallback callback)
			throws NdModelAstException {
		NdNamingScope namingScope = entryPoint.getNamingScope()
				.insertFunctionalNamingScope(entryPoint);
		NdExternalAstNode[] elements = entryPoint.getElements();
		for (int i = 0; i < elements.length; i++) {
			((NdPromAstNode) elements[i]).setNamingScope(namingScope);
		}
		return null;
	}

	/**
	 * Decision trees get one functional scope shared by all elements, the same as decision DAGs.
	 */
	public NdModelVariable enterNamingScope(
			NdVerificationAdvisorContextImpl verificationContextAdv,
			NdPromAstNode entryPoint, NdModelDecisionTree node,
			NdFlowContext flowConnector, NdVerifierCallback callback)
			throws NdModelAstException {
		NdNamingScope namingScope = entryPoint.getNamingScope()
				.insertFunctionalNamingScope(entryPoint);
		NdExternalAstNode[] elements = entryPoint.getElements();
		for (int i = 0; i < elements.length; i++) {
			((NdPromAstNode) elements[i]).setNamingScope(namingScope);
		}
		return null;
	}

	/**
	 * Decision tables also get a functional scope shared by all elements, with no variable.
	 */
	public NdModelVariable enterNamingScope(
			NdVerificationAdvisorContextImpl verificationContextAdv,
			NdPromAstNode entryPoint, NdModelDecisionTable node,
			NdFlowContext flowConnector, NdVerifierCallback callback)
			throws NdModelAstException {
		NdNamingScope namingScope = entryPoint.getNamingScope()
				.insertFunctionalNamingScope(entryPoint);
		NdExternalAstNode[] elements = entryPoint.getElements();
		for (int i = 0; i < elements.length; i++) {
			((NdPromAstNode) elements[i]).setNamingScope(namingScope);
		}
		return null;
	}

	/**
	 * Score models get a functional scope like the other decision models, and return null.
	 */
	public NdModelVariable enterNamingScope(
			NdVerificationAdvisorContextImpl verificationContextAdv,
			NdPromAstNode entryPoint, NdModelScoreModel node,
			NdFlowContext flowConnector, NdVerifierCallback callback)
			throws NdModelAstException {
		NdNamingScope namingScope = entryPoint.getNamingScope()
				.insertFunctionalNamingScope(entryPoint);
		NdExternalAstNode[] elements = entryPoint.getElements();
		for (int i = 0; i < elements.length; i++) {
			((NdPromAstNode) elements[i]).setNamingScope(namingScope);
		}
		return null;
	}
}
