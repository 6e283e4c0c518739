package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositorySrlArg;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlBinding;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlCall;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlCast;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlClassEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlClassTest;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlCreate;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlExpr;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlForEach;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlGenericArg;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlGenericType;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlIdentifier;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlInstantiation;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlInstantiationAssignment;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlIt;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlLocalNamedObject;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlMemberProperty;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObject;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNew;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlOld;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlParameter;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlPattern;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlProperty;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlQuantifiedTest;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlVariable;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlVariableDeclaration;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

/**
 * Walks SRL statements and expressions, keeping a stack of "it" targets and a list of in-scope
 * local declarations. These let identifiers and member-property chains resolve to class entities
 * and slots.
 */
public class NdDefaultTemplateRepositorySrlExpressionEvaluator extends NdTemplateRepositorySrlExpressionEvaluator {

	private Stack itStack;				// Stack of the current "it" targets
	private Vector localVars;
public NdDefaultTemplateRepositorySrlExpressionEvaluator(NdAbstractTemplateRepositoryXRefQueryFilterCommand aCommand) {
	
	super(aCommand);
	initFields();
}
public NdDefaultTemplateRepositorySrlExpressionEvaluator() {

	this(null);
}
private void initFields() {

	itStack = new Stack();
	localVars = new Vector();
}
/**
 * Get the current target of evaluation of the Expression Evaluator.
 */
public Object getCurrentIt()
	throws NdTemplateRepositoryQueryException {

	// An empty stack yields null instead of EmptyStackException.
	Object retval = null;
	if (!itStack.isEmpty()) {
		retval = itStack.peek();
	}
	//
	if (retval instanceof NdTemplateRepositorySrlGenericType) {
		NdTemplateRepositorySrlGenericType genericType = (NdTemplateRepositorySrlGenericType)retval;
		String typeName = NdTemplateRepositoryQueryFilterCommandUtilities.getTypeName(genericType);
		// Here, check to see if the typeName points to a class
		if (genericType != null) {
			// The cast throws ClassCastException if the document scope holds a non-class element
			// under that name.
			NdTemplateRepositorySrlClassEntity classEntity = (NdTemplateRepositorySrlClassEntity)lookupElement(typeName);
			if (classEntity == null) {
				// Perhaps there is a local variable of this name
				classEntity = lookupLocalClass(typeName);
			}
			//
			if (classEntity != null) {
				retval = classEntity;
			}
			else {		// Else, check to see if the type is a collection
				if (NdTemplateRepositoryQueryFilterCommandUtilities.isTypeCollection(genericType)) {
					retval = genericType;
				}
			}
		}
	}
	//
	return retval;
}
/**
 * Push and pop methods achieve the stack function.
 */
public void pushCurrentIt(Object aCurrent) {
	
	// Each push is matched by one popCurrentIt after the nested evaluation. The evaluate methods
	// below keep that pairing.
	itStack.push(aCurrent);
}
/**
 * Push and pop methods achieve the stack function.
 */
public Object popCurrentIt() {

	// Throws EmptyStackException when nothing was pushed.
	return itStack.pop();
}
public void resetLocalVars() {
	
	// Nothing else in this class removes locals, so they accumulate until this is called.
	localVars.removeAllElements();
}
public void addLocalVar(Object aLocalVar) {

	// Lookups scan in insertion order and stop at the first name match, so an earlier entry
	// shadows a later one with the same name.
	localVars.addElement(aLocalVar);
}
protected NdTemplateRepositorySrlClassEntity getParameterClass(NdTemplateRepositorySrlParameter parameter)
	throws NdTemplateRepositoryQueryException {

	return (NdTemplateRepositorySrlClassEntity)lookupElement(parameter.getSrlGenericType());
}
/*
 * Unlike lookupElement, which looks in the document scope, this only looks in
 * the local scope: local variable declarations, parameters and patterns.
 * The class of the matching entry is returned.
 */
protected NdTemplateRepositorySrlClassEntity lookupLocalClass(String identifierName)
	throws NdTemplateRepositoryQueryException {
	
	NdTemplateRepositorySrlClassEntity retval = null;
	//
	Enumeration localVarsEnumerator = localVars.elements();
	// Only variable declarations, parameters and patterns are matched; any other entry is skipped.
	// Returns null when no name matches.
	while (localVarsEnumerator.hasMoreElements()) {
		Object foundVar = localVarsEnumerator.nextElement();
		//
		NdTemplateRepositorySrlVariableDeclaration localVariableDeclaration = null;
		NdTemplateRepositorySrlParameter parameter = null;
		NdTemplateRepositorySrlPattern pattern = null;
		if (foundVar instanceof NdTemplateRepositorySrlVariableDeclaration) {
			localVariableDeclaration = (NdTemplateRepositorySrlVariableDeclaration)foundVar;
			if (localVariableDeclaration.getVariableName().equals(identifierName)) {
				retval = (NdTemplateRepositorySrlClassEntity)lookupElement(localVariableDeclaration.getSrlGenericType());
				break;
			}
		}
		else if (foundVar instanceof NdTemplateRepositorySrlParameter) {
			parameter = (NdTemplateRepositorySrlParameter)foundVar;
			if (parameter.getName().equals(identifierName)) {
				retval = getParameterClass(parameter);
				break;
			}
		}
		else if (foundVar instanceof NdTemplateRepositorySrlPattern) {
			pattern = (NdTemplateRepositorySrlPattern)foundVar;
			if (pattern.getName().equals(identifierName)) {
				retval = (NdTemplateRepositorySrlClassEntity)lookupElement(pattern.getSrlGenericType());
				break;
			}
		}
	}
	//
	return retval;
}
/**
 * Returns the declaration or pattern itself, but for a parameter it returns the parameter's class
 * entity instead of the parameter object.
 */
protected Object lookupLocalVariable(String identifierName)
	throws NdTemplateRepositoryQueryException {

	Object retval = null;
	//
	Enumeration localVarsEnumerator = localVars.elements();
	while (localVarsEnumerator.hasMoreElements()) {
		Object foundVar = localVarsEnumerator.nextElement();
		//
		NdTemplateRepositorySrlVariableDeclaration localVariableDeclaration = null;
		NdTemplateRepositorySrlParameter parameter = null;
		NdTemplateRepositorySrlPattern pattern = null;
		if (foundVar instanceof NdTemplateRepositorySrlVariableDeclaration) {
			localVariableDeclaration = (NdTemplateRepositorySrlVariableDeclaration)foundVar;
			if (localVariableDeclaration.getVariableName().equals(identifierName)) {
				retval = localVariableDeclaration;
				break;
			}
		}
		else if (foundVar instanceof NdTemplateRepositorySrlParameter) {
			parameter = (NdTemplateRepositorySrlParameter)foundVar;
			if (parameter.getName().equals(identifierName)) {
				retval = getParameterClass(parameter);
				break;
			}
		}
		else if (foundVar instanceof NdTemplateRepositorySrlPattern) {
			pattern = (NdTemplateRepositorySrlPattern)foundVar;
			if (pattern.getName().equals(identifierName)) {
				retval = pattern;
				break;
			}
		}
	}
	//
	return retval;
}
/**
 * Given an identifier string, are we a member property on the it?
 */
protected NdTemplateRepositoryQuerySlot createSlotIfIsProperty(String identifierName)
	throws NdTemplateRepositoryQueryException {
	
	// Returns null when there is no current it, or when the name is not a property of it.
	NdTemplateRepositoryQuerySlot retval = null;
	NdTemplateRepositorySrlProperty property = null;
	//
	Object current = getCurrentIt();
	if (current != null) {
		if (current instanceof NdTemplateRepositorySrlClassEntity) {
			property = NdTemplateRepositoryQueryFilterCommandUtilities.lookupProperty((NdTemplateRepositorySrlClassEntity)current, identifierName);
		}
		else if (current instanceof NdTemplateRepositorySrlNamedObject) {
			property = NdTemplateRepositoryQueryFilterCommandUtilities.lookupProperty((NdTemplateRepositorySrlNamedObject)current, identifierName);
		}
		else if (current instanceof NdTemplateRepositoryQuerySlot) {
			// One last comparison
			if (((NdTemplateRepositoryQuerySlot)current).getProperty().getName().equals(identifierName)) {
				// An existing slot whose property has this name is reused rather than wrapped in a
				// new slot.
				retval = (NdTemplateRepositoryQuerySlot)current;
			}
		}
		// A new slot pairs the current it, as owner, with the property found on it.
		if ((retval == null) && (property != null)) {
			retval = new NdTemplateRepositoryQuerySlot(current, property);
		}
	}
	//
	return retval;
}
/**
 * This extracts the entire member property structure into slots. Slots are then
 * placed in the vector. Slots hold references to objects, as well as one property
 * each.
 * The method is recursive: the inner expression of the chain is resolved first,
 * then the slot for this member property is appended.
 */
protected void extractMemberProperty(NdTemplateRepositorySrlMemberProperty memberProperty, Vector slots)
	throws NdTemplateRepositoryQueryException {

	String attr = memberProperty.getPropName();
	NdTemplateRepositorySrlExpr expr = memberProperty.getSrlExpr();
	//
	if (expr instanceof NdTemplateRepositorySrlIdentifier) {
		NdTemplateRepositorySrlIdentifier identifier = (NdTemplateRepositorySrlIdentifier)expr;
		NdTemplateRepositorySrlClassEntity classEntity = null;
		Object scope = null;
		//
		// Perhaps this identifier is a reference to a global named object, pattern, or variable
		Object elementFound = lookupElement(identifier.getIdentifier());
		// The document scope is searched before locals, so here a global hides a local of the same
		// name; getIdentifierObject uses the opposite order.
		if (elementFound != null) {
			if (elementFound instanceof NdTemplateRepositorySrlClassEntity) {
				classEntity = (NdTemplateRepositorySrlClassEntity)elementFound;
				scope = classEntity;
			}
			else if (elementFound instanceof NdTemplateRepositorySrlNamedObject) {
				NdTemplateRepositorySrlNamedObject namedObject = (NdTemplateRepositorySrlNamedObject)elementFound;
				classEntity = (NdTemplateRepositorySrlClassEntity)lookupElement(namedObject.getSrlGenericType());
				scope = elementFound;
			}
			else if (elementFound instanceof NdTemplateRepositorySrlVariable) {
				NdTemplateRepositorySrlVariable variable = (NdTemplateRepositorySrlVariable)elementFound;
				classEntity = (NdTemplateRepositorySrlClassEntity)lookupElement(variable.getSrlGenericType());
				scope = elementFound;
			}
			else if (elementFound instanceof NdTemplateRepositorySrlPattern) {
				NdTemplateRepositorySrlPattern pattern = (NdTemplateRepositorySrlPattern)elementFound;
				classEntity = (NdTemplateRepositorySrlClassEntity)lookupElement(pattern.getSrlGenericType());
				scope = elementFound;
			}
		}
		//
		if (classEntity == null) {
			// This identifier could be in the local scope
			classEntity = lookupLocalClass(identifier.getIdentifier());
			//
			// Also grab the local variable or actual varDecl resolved by the class
			scope = lookupLocalVariable(identifier.getIdentifier());
		}
		// When the document lookup found no class, the owner is whatever lookupLocalVariable
		// returns, which for a parameter is its class entity. An unresolved identifier or unknown
		// property adds no slot.
		if (classEntity != null) {
			NdTemplateRepositorySrlProperty property = NdTemplateRepositoryQueryFilterCommandUtilities.lookupProperty(classEntity, memberProperty.getPropName());
			if (property != null) {
				slots.addElement(new NdTemplateRepositoryQuerySlot(scope, property));
			}
		}
	}
	else if (expr instanceof NdTemplateRepositorySrlIt) {
		Object scope = null;
		//
		// We just want the closest it
		Object current = getCurrentIt();
		// Only a class entity as it can own a property. A generic type or a slot on top adds
		// nothing.
		if ((current != null) && (current instanceof NdTemplateRepositorySrlClassEntity)) {
			// We are on target
			NdTemplateRepositorySrlProperty property = NdTemplateRepositoryQueryFilterCommandUtilities.lookupProperty((NdTemplateRepositorySrlClassEntity)current, memberProperty.getPropName());
			if (property != null) {
				slots.addElement(new NdTemplateRepositoryQuerySlot(current, property));
			}
		}
	}
	else if (expr instanceof NdTemplateRepositorySrlMemberProperty) {
		// Recurse: first set up the slots of the inner chain
		int slotsBefore = slots.size();
		extractMemberProperty((NdTemplateRepositorySrlMemberProperty)expr, slots);
		if (slots.size() == slotsBefore) {
			return;
		}
		// One more to add, the current attr.
		// Get the last property and find its parent class so we can resolve the last link
		NdTemplateRepositorySrlProperty currentProperty = ((NdTemplateRepositoryQuerySlot)slots.lastElement()).getProperty();
		// currentProperty is the last slot the inner chain added; if the chain added none,
		// no slot is added for this link either. The property's type is looked up
		// to find the class for the next link.
		Object currentScope = lookupElement(currentProperty.getSrlGenericType());
		if ((currentScope != null) && (currentScope instanceof NdTemplateRepositorySrlClassEntity)) {
			NdTemplateRepositorySrlProperty property = NdTemplateRepositoryQueryFilterCommandUtilities.lookupProperty((NdTemplateRepositorySrlClassEntity)currentScope, memberProperty.getPropName());
			if (property != null) {
				// In chained slots the owner is the preceding property, not an object.
				slots.addElement(new NdTemplateRepositoryQuerySlot(currentProperty, property));
			}
		}
		else {
			// Here we cannot find the class entity
			System.err.println("DEBUG: extractMemberProperty cannot cope, man");
		}
	}
	else if (expr instanceof NdTemplateRepositorySrlCall) {
		//
		// Calls are not resolved
	}
	else {
		// Any other expression kind is only logged. No slot is added and no exception is raised.
		System.err.println("DEBUG: extractMemberProperty cannot evaluate <"+expr.getClass().getName()+">");
	}
}
/**
 * This transforms the member property chain into an array of slots.
 */
protected NdTemplateRepositoryQuerySlot[] extractMemberProperty(NdTemplateRepositorySrlMemberProperty memberProperty)
	throws NdTemplateRepositoryQueryException {
	
	Vector vector = new Vector();
	// Here is the block invocation of the recursive slot builder
	extractMemberProperty(memberProperty, vector);
	// The array can be shorter than the chain because unresolved links add no slot. For a.b.c,
	// success gives two slots; if c is not a property of b's type, one.
	NdTemplateRepositoryQuerySlot[] memberPropertySlots = new NdTemplateRepositoryQuerySlot[vector.size()];
	vector.copyInto(memberPropertySlots);
	//
	return memberPropertySlots;
}
/**
 * Given an identifier, we want to see if it is a local variable, or
 * a property on it, or a doc global.
 */
protected Object getIdentifierObject(NdTemplateRepositorySrlIdentifier identifier)
	throws NdTemplateRepositoryQueryException {
	
	// The order decides shadowing: a local hides a property of the current it, which in turn hides
	// a document global of the same name.
	Object retval = null;
	String identifierName = identifier.getIdentifier();
	//
	// First check local
	retval = lookupLocalVariable(identifierName);
	//
	// it
	if (retval == null) {
		// Is this identifier a property on the Current it
		retval = createSlotIfIsProperty(identifierName);
	}
	//
	// Document global
	if (retval == null) {
		// Now the top level scope
		// Perhaps referencing globals in the document
		retval = lookupElement(identifierName);
	}
	//
	return retval;
}
public void evaluateIdentifier(NdTemplateRepositorySrlIdentifier obj)
		throws NdTemplateRepositoryQueryException {


}
public void evaluateNew(NdTemplateRepositorySrlNew obj)
		throws NdTemplateRepositoryQueryException {


}
public void evaluateOld(NdTemplateRepositorySrlOld obj)
		throws NdTemplateRepositoryQueryException {


}
public void evaluateCall(NdTemplateRepositorySrlCall call)
		throws NdTemplateRepositoryQueryException {

	NdTemplateRepositorySrlGenericArg[] argList = call.getSrlGenericArgs();
	// A null argument list is treated as no arguments.
	int numArgs = argList != null ? argList.length : 0;
	for (int n = 0; n < numArgs; n++) {
		// Only bindings and plain arguments carry expressions; other argument kinds are skipped.
		if (argList[n] instanceof NdTemplateRepositorySrlBinding) {
			NdTemplateRepositorySrlBinding binding = (NdTemplateRepositorySrlBinding)argList[n];
			evaluateExpression(binding.getSrlExpr());
		}
		else if (argList[n] instanceof NdTemplateRepositorySrlArg) {
			evaluateExpression(((NdTemplateRepositorySrlArg)argList[n]).getSrlExpr());
		}
	}
}
public void evaluateCast(NdTemplateRepositorySrlCast obj)
		throws NdTemplateRepositoryQueryException {

	evaluateExpression(obj.getSrlExpr());
}
public void evaluateClassTest(NdTemplateRepositorySrlClassTest obj)
		throws NdTemplateRepositoryQueryException {

	evaluateExpression(obj.getSrlExpr());
}
public void evaluateInstantiation(NdTemplateRepositorySrlInstantiation obj)
		throws NdTemplateRepositoryQueryException {

	// The instantiated type becomes it while its initializers are evaluated, so bare identifiers
	// there resolve to that type's properties.
	pushCurrentIt(obj.getSrlGenericType());
	evaluateStatements(obj.getInitializerSrlStmts());
	popCurrentIt();
}
public void evaluateMemberProperty(NdTemplateRepositorySrlMemberProperty obj)
		throws NdTemplateRepositoryQueryException {

	evaluateExpression(obj.getSrlExpr());
}
public void evaluateQuantifiedTest(NdTemplateRepositorySrlQuantifiedTest obj)
		throws NdTemplateRepositoryQueryException {

	evaluateExpression(obj.getCollectionSrlExpr());
	evaluateExpression(obj.getConstraintSrlExpr());
	evaluateExpression(obj.getTestSrlExpr());
}
public void evaluateInstantiationAssignment(NdTemplateRepositorySrlInstantiationAssignment obj)
		throws NdTemplateRepositoryQueryException {

	// The assignee is evaluated before the pop, so it also sees the instantiated type as it.
	pushCurrentIt(obj.getSrlGenericType());
	evaluateStatements(obj.getInitializerSrlStmts());
	evaluateExpression(obj.getAssigneeSrlExpr());
	popCurrentIt();
}
public void evaluateCreate(NdTemplateRepositorySrlCreate obj)
		throws NdTemplateRepositoryQueryException {

	// Nothing is pushed, so these initializers see the enclosing it.
	evaluateStatements(obj.getInitializerSrlStmts());
}
public void evaluateForEach(NdTemplateRepositorySrlForEach obj)
		throws NdTemplateRepositoryQueryException {

	// Pushed before the collection and constraint expressions as well, so all three parts resolve
	// against the element type.
	pushCurrentIt(obj.getSrlGenericType());
	//
	evaluateExpression(obj.getCollectionSrlExpr());
	evaluateExpression(obj.getConstraintSrlExpr());
	evaluateStatements(obj.getSrlStmts());
	//
	popCurrentIt();
}
public void evaluateLocalNamedObject(NdTemplateRepositorySrlLocalNamedObject obj)
		throws NdTemplateRepositoryQueryException {

	evaluateStatements(obj.getInitializerSrlStmts());
}
public void evaluateVariableDeclaration(NdTemplateRepositorySrlVariableDeclaration obj)
		throws NdTemplateRepositoryQueryException {

	// Evaluating the initial value does not add the declaration to the locals; only addLocalVar
	// does that.
	evaluateExpression(obj.getInitialValueSrlExpr());
}
}
