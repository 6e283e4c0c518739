/*
 * Extends the cross-reference iterator so that rule artifacts are passed to updateStack together
 * with the properties of their declared type and the variables they declare locally. Variables,
 * parameters, patterns and local named objects add their class's properties and then the class
 * itself, and visitedClasses keeps a class from being handled twice between calls to initialize.
 * Functions, event rules and rules run their statements through one shared DeclarationCollector,
 * which is reset before each body so that declarations do not carry over between owners. Lookup
 * failures are traced and swallowed, except enumeration signature errors, which are rethrown
 * unchecked.
 */
package com.quarilix.template.repository.query.java.xref;

import com.quarilix.objects.base.NdInconsistentPropertySignatureException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.bom.NdPromEnumeration;
import com.quarilix.template.repository.objects.flow.NdPromFlowLoop;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.flow.NdPromFlowVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlArray;
import com.quarilix.template.repository.objects.rules.NdPromSrlAssociation;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlParameter;
import com.quarilix.template.repository.objects.rules.NdPromSrlPattern;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleActionElse;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleBody;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariableDeclaration;
import com.quarilix.template.repository.query.NdPromInternalQueryUtil;
import com.quarilix.template.repository.query.NdPromQueryElementLookup;
import com.quarilix.template.repository.query.NdPromQueryUtil;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.checker.NdPromDefaultSrlExpressionEvaluator;

import java.util.Vector;

public class NdPromJavaXRefQueryDetailedIterator extends NdPromJavaXRefQueryIterator{
	/**
	 * Shared by all owners and reset before each body it scans.
	 */
	private DeclarationCollector declarationCollector;
	/**
	 * Classes already handed to updateStackFromClass since the last initialize; a class is added
	 * even when its lookup failed.
	 */
	private Vector visitedClasses;

	public NdPromJavaXRefQueryDetailedIterator(boolean ignorePropertyOrder){
		super(ignorePropertyOrder);
		initState();
	}

	public NdPromJavaXRefQueryDetailedIterator(){
		initState();
	}

	/**
	 * Creates a fresh collector and an empty visited list; called from both constructors and from
	 * initialize.
	 */
	private void initState(){
		declarationCollector = new DeclarationCollector();
		visitedClasses = new Vector();
	}

	/**
	 * Strips array and association wrappers recursively down to the element type: an array of
	 * associations to X yields X, and a plain type comes back unchanged.
	 */
	private NdPromSrlGenericType unwrapType(NdPromSrlGenericType type){
		NdPromSrlGenericType result = type;
		if(type instanceof NdPromSrlArray) {
			result = unwrapType(((NdPromSrlArray) result).getSrlGenericType());
		}
		else if(type instanceof NdPromSrlAssociation) {
			result = unwrapType(((NdPromSrlAssociation) result).getSrlAssociationTo().getSrlGenericType());
		}
		return result;
	}

	/**
	 * Returns the lookup's name for the unwrapped element type, which may be null.
	 */
	private String resolveTypeName(NdPromSrlGenericType type){
		String result=null;
		NdPromSrlGenericType realType = unwrapType(type);
		result=getLookup().getTypeName(realType);
		return result;
	}

	/**
	 * Gathers the named object's own properties first, then those of its base class when one is
	 * found.
	 */
	protected Object[] getPropertiesFromNamedObject(NdPromSrlNamedObject object) throws NdRomQueryException {
		Vector result = new Vector();
		addToVector(result,object.getSrlProperties());
		NdPromClass classType = getBaseClassType(object);
		if(classType!=null) {
			addToVector(result,getLookup().getPropertiesFromClass(classType));
		}
		Object vector[] = new Object[result.size()];
		result.copyInto(vector);
		return vector;
	}

	/**
	 * For a collection type, the class is looked up in the query scope by the unwrapped element
	 * type name; otherwise the lookup resolves the object's class directly. Returns null when no
	 * class is found.
	 */
	protected NdPromClass getBaseClassType(NdPromSrlNamedObject namedObject){
		NdPromClass result=null;
		NdPromQueryElementLookup lookup = getLookup();
		if(lookup.isTypeCollection(namedObject.getSrlGenericType())){
			String typeName=resolveTypeName(namedObject.getSrlGenericType());
			if(typeName!=null){
				result = lookup.getClassFromName(typeName,getQueryContext().getScope());
			}
		}
		else {
			result = lookup.getClassType(namedObject,getQueryContext().getScope());
		}
		return result;
	}

	/**
	 * A null source array appends nothing.
	 */
	protected void addToVector(Vector toVector,Object fromVector[]) {
		int numObjects=(fromVector!=null) ? fromVector.length : 0;
		for (int i=0; i<numObjects; i++) {
			toVector.addElement(fromVector[i]);
		}
	}

	protected void updateStackFromEnumeration(NdPromEnumeration enumeration) {
		try {
			updateStack(enumeration,enumeration.getAllDeclaredStaticProperties());
		} catch (NdInconsistentPropertySignatureException exc) {
			// The checked signature exception is rethrown as NdRomRuntimeException, while the
			// other lookups here only trace their failures.
			throw new NdRomRuntimeException(exc);
		}
	}

	protected void updateStackFromClass(NdPromClass classType) {
		// Handles each class at most once between calls to initialize.
		if (visitedClasses.contains(classType)) return;
		try {
			updateStack(classType,getLookup().getPropertiesFromClass(classType));
		} catch (NdRomQueryException exc) {
			NdPromInternalQueryUtil.verboseDbgTrace(exc);
		} finally {
			// Marked visited in finally, so a class whose properties failed to load is not tried
			// again.
			visitedClasses.addElement(classType);
		}
	}

	protected void updateStackFromNamedObject(NdPromSrlNamedObject namedObject) {
		try {
			updateStack(namedObject,getPropertiesFromNamedObject(namedObject));
		} catch (NdRomQueryException exc) {
			NdPromInternalQueryUtil.verboseDbgTrace(exc);
		}
	}

	/**
	 * Only class types that are not enumerations are expanded: the variable is passed with its
	 * class's properties, then the class itself goes through updateStackFromClass.
	 */
	protected void updateStackFromVariable(NdPromSrlVariable variable) {
		try{
			Object variableType=lookupElement(variable.getSrlGenericType());
			if(NdPromQueryUtil.instanceOfClassNotEnumeration(variableType)) {
				updateStack(variable,getLookup().getPropertiesFromClass((NdPromClass)variableType));
				updateStackFromClass((NdPromClass) variableType);
			}
		} catch(NdRomQueryException exc){
			NdPromInternalQueryUtil.verboseDbgTrace(exc);
		}
	}

	/**
	 * Same steps as updateStackFromVariable, with the type taken from the flow variable's flow
	 * type.
	 */
	protected void updateStackFromRuleflowVariable(NdPromFlowVariable flowVariable){
		try{
			Object variableType=lookupElement(flowVariable.getFlowType().getSrlGenericType());
			if(NdPromQueryUtil.instanceOfClassNotEnumeration(variableType)) {
				updateStack(flowVariable,getLookup().getPropertiesFromClass((NdPromClass)variableType));
				updateStackFromClass((NdPromClass)variableType);
			}
		} catch(NdRomQueryException exc){
			NdPromInternalQueryUtil.verboseDbgTrace(exc);
		}
	}

	/**
	 * Class types are checked with instanceof NdPromClass alone here, and a declared type that is
	 * itself a named object contributes its own properties plus those of its base class.
	 */
	protected void updateStackFromVariableDeclaration(NdPromSrlVariableDeclaration varDecl) {
		try {
			Object declarationType=lookupElement(varDecl.getSrlGenericType());
			// Update the stack with the properties of the declared type.
			if(declarationType instanceof NdPromClass) {
				updateStack(varDecl,getLookup().getPropertiesFromClass((NdPromClass)declarationType));
				updateStackFromClass((NdPromClass)declarationType);
			}
			if(declarationType instanceof NdPromSrlNamedObject) {
				NdPromSrlNamedObject nso = (NdPromSrlNamedObject)declarationType;
				// Mirrors getPropertiesFromNamedObject, but the properties are registered under
				// the declaration rather than under the named object.
				Vector properties=new Vector();
				addToVector(properties,nso.getSrlProperties());
				NdPromClass baseClass=getBaseClassType(nso);
				addToVector(properties,getLookup().getPropertiesFromClass(baseClass));
				updateStack(varDecl,properties);
			}
		}catch(NdRomQueryException exc) {
			NdPromInternalQueryUtil.verboseDbgTrace(exc);
		}
	}

	/**
	 * Parameters, local named objects and patterns follow the same steps: a class type registers
	 * its properties under the element, then the class itself; any other type is ignored.
	 */
	protected void updateStackFromParameter(NdPromSrlParameter parameter) {
		try{
			Object parameterType=lookupElement(parameter.getSrlGenericType());
			if(parameterType instanceof NdPromClass) {
				updateStack(parameter,getLookup().getPropertiesFromClass((NdPromClass)parameterType));
				updateStackFromClass((NdPromClass)parameterType);
			}
		} catch(NdRomQueryException exc){
			NdPromInternalQueryUtil.verboseDbgTrace(exc);
		}
	}

	protected void updateStackFromLocalNamedObject(NdPromSrlLocalNamedObject object) {
		try{
			Object objectType=lookupElement(object.getSrlGenericType());
			if(objectType instanceof NdPromClass) {
				updateStack(object,getLookup().getPropertiesFromClass((NdPromClass)objectType));
				updateStackFromClass((NdPromClass)objectType);
			}
		} catch(NdRomQueryException exc){
			NdPromInternalQueryUtil.verboseDbgTrace(exc);
		}
	}

	protected void updateStackFromPattern(NdPromSrlPattern pattern) {
		try{
			Object patternType=lookupElement(pattern.getSrlGenericType());
			if(patternType instanceof NdPromClass) {
				updateStack(pattern,getLookup().getPropertiesFromClass((NdPromClass)patternType));
				updateStackFromClass((NdPromClass)patternType);
			}
		} catch(NdRomQueryException exc){
			NdPromInternalQueryUtil.verboseDbgTrace(exc);
		}
	}

	/**
	 * Parameters are registered first; then the collector is reset and the body scanned, so only
	 * this function's local declarations are registered with it.
	 */
	protected void updateStackFromFunction(NdPromSrlFunction function) {
		//Parameters.
		updateStack(function,function.getSrlParameters());
		//Local Variables.
		declarationCollector.reset();
		try {
			declarationCollector.evaluateStatements(function.getSrlBody().getSrlStatements());
			updateStack(function,declarationCollector.getDeclarations());
		} catch(NdRomQueryException exc){
			NdPromInternalQueryUtil.verboseDbgTrace(exc);
		}
	}

	/**
	 * Same body scan as for functions, over the event rule's statements, with no parameters.
	 */
	protected void updateStackFromEventRule(NdPromSrlEventRule eventRule) {
		declarationCollector.reset();
		try {
			declarationCollector.evaluateStatements(eventRule.getSrlBody().getSrlStatements());
			updateStack(eventRule,declarationCollector.getDeclarations());
		} catch(NdRomQueryException exc){
			NdPromInternalQueryUtil.verboseDbgTrace(exc);
		}
	}

	/**
	 * Ruleset parameters are registered before the inherited ruleset handling runs.
	 */
	protected void updateStackFromRuleset(NdPromSrlRuleset ruleset){
		//PARAMETERS
		updateStack(ruleset,ruleset.getSrlParameters());
		super.updateStackFromRuleset(ruleset);
	}

	/**
	 * Declarations from the then action and the optional else action are gathered into one list
	 * and passed in a single updateStack call.
	 */
	protected void updateStackFromRule(NdPromSrlRule rule){
		declarationCollector.reset();
		try {
			NdPromSrlRuleBody ruleBody = rule.getSrlRuleBody();
			declarationCollector.evaluateStatements(ruleBody.getSrlRuleActionThen().getSrlStatements());
			NdPromSrlRuleActionElse ruleActionElse = ruleBody.getSrlRuleActionElse();
			if(ruleActionElse != null) {
				declarationCollector.evaluateStatements(ruleActionElse.getSrlStatements());
			}
			//LOCAL VARIABLES
			updateStack(rule,declarationCollector.getDeclarations());
		} catch(NdRomQueryException exc){
			NdPromInternalQueryUtil.verboseDbgTrace(exc);
		}
	}

	protected void updateStackFromRuleflow(NdPromFlowRuleflow ruleflow){
		// Flow variables are registered under the ruleflow before the inherited handling; loops
		// follow the same order.
		updateStack(ruleflow,ruleflow.getFlowVariables());
		super.updateStackFromRuleflow(ruleflow);
	}

	protected void updateStackFromRuleflowLoop(NdPromFlowLoop loop){
		updateStack(loop,loop.getFlowVariables());
		super.updateStackFromRuleflowLoop(loop);
	}

	/**
	 * State is rebuilt after the inherited setup, so visited classes and collected declarations do
	 * not carry over between query runs.
	 */
	public void initialize(NdRomQueryContext context) throws NdRomQueryException {
		super.initialize(context);
		initState();
	}

	/**
	 * Returns the declarations gathered by the most recent body scan; the array is empty right
	 * after reset or initialize.
	 */
	public Object[] getVarDecls(){
		return declarationCollector.getDeclarations();
	}

	// Collects the variable declarations and local named objects met while evaluating statements.
	private static class DeclarationCollector extends NdPromDefaultSrlExpressionEvaluator{

		/**
		 * Replaced rather than cleared on reset; getDeclarations hands out copies.
		 */
		private Vector declarations;

		public DeclarationCollector(){
			declarations = new Vector();
		}

		public void reset(){
			declarations = new Vector();
		}

		public Object[] getDeclarations(){
			Object[] result = new Object[declarations.size()];
			declarations.copyInto(result);
			return result;
		}

		/**
		 * Records each declaration once, using contains, then lets the base evaluator continue
		 * into it so nested declarations are also reached.
		 */
		public void evaluateVariableDeclaration(NdPromSrlVariableDeclaration varDecl) throws NdRomQueryException {
			if(!declarations.contains(varDecl)){
				declarations.addElement(varDecl);
			}
			super.evaluateVariableDeclaration(varDecl);
		}

		/**
		 * Local named objects share the one list with variable declarations and are recorded the
		 * same way.
		 */
		public void evaluateLocalNamedObject(NdPromSrlLocalNamedObject localNo) throws NdRomQueryException {
			if(!declarations.contains(localNo)){
				declarations.addElement(localNo);
			}
			super.evaluateLocalNamedObject(localNo);
		}
	}
}
