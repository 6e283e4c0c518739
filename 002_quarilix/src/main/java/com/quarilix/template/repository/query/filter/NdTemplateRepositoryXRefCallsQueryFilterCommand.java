/*
 * Collects, for one repository element, the SRL functions, SRL rulesets and ruleflow elements that
 * it calls or refers to. executeInternal routes SRL entities to evaluateSrlElement and ruleflow
 * elements to evaluateRuleflowElement. Those methods either look up referenced names directly or
 * walk SRL statements and expressions with the nested evaluator. The evaluator reports each call
 * target back through addFoundElement. Every path ends in addFoundElement, which keeps only
 * function, ruleset and ruleflow-element objects and stores each one once in the found-elements
 * list obtained from getFoundElements().
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflow;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowAssignment;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowDecision;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowEvent;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowFlow;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowFlowItem;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowLoop;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowSubprocess;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowTask;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlCall;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlClassEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlFunctionEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlGenericType;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObject;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObjectEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObjectRulesetItem;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlObjectEventRuleEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlPropertyEventRuleEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRuleEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetItem;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;

import java.util.Enumeration;

public class NdTemplateRepositoryXRefCallsQueryFilterCommand extends NdAbstractTemplateRepositoryXRefQueryFilterCommand {
	/**
	 * Hooks into the default SRL expression walk so that each call it meets is recorded on owner.
	 * The lookup scope goes to the superclass, and this file passes the same command as both
	 * arguments.
	 */
	static class XRefCallsExpressionEvaluator extends NdDefaultTemplateRepositorySrlExpressionEvaluator{
		private NdTemplateRepositoryXRefCallsQueryFilterCommand owner = null;
		public XRefCallsExpressionEvaluator(NdTemplateRepositoryXRefCallsQueryFilterCommand owner, NdAbstractTemplateRepositoryXRefQueryFilterCommand lookupScope){
			super(lookupScope);
			this.owner = owner;
		}
		/**
		 * A call named "executeAgent" records every ruleflow that the owner's scope returns, not
		 * one looked-up element. Any other call name is resolved with lookupElement. Either way
		 * super.evaluateCall still runs afterwards, so the default evaluator's handling of the
		 * call is kept.
		 */
		public void evaluateCall(NdTemplateRepositorySrlCall call) throws NdTemplateRepositoryQueryException{
			String itemName = ((NdTemplateRepositorySrlCall)call).getFunctionalItemName();
			if (itemName.equals("executeAgent")){
				for (Enumeration e = NdTemplateRepositoryQueryFilterCommandUtilities.getElements(owner.getScope(), NdTemplateRepositoryRuleflow.class).elements(); e.hasMoreElements();)
					owner.addFoundElement((NdTemplateRepositoryRuleflow)e.nextElement());
			} else {
				// The lookup result is passed on unchecked; addFoundElement discards null and any
				// type it does not accept.
				Object element = lookupElement(itemName);
				owner.addFoundElement(element);
			}
			super.evaluateCall(call);
		}
	}
	/**
	 * Field initializers run after the superclass constructor returns, so this command is already
	 * constructed as far as the base class goes when it is handed to the evaluator as both owner
	 * and lookup scope.
	 */
	private XRefCallsExpressionEvaluator evaluator = new XRefCallsExpressionEvaluator(this, this);
	public NdTemplateRepositoryXRefCallsQueryFilterCommand(NdAbstractTemplateRepositoryXRefQueryFilterCommand lookupScope){
		super(lookupScope);
	}
	/**
	 * A null lookup scope is passed to the base class here, while the evaluator still receives
	 * this command as its scope.
	 */
	public NdTemplateRepositoryXRefCallsQueryFilterCommand(){
		this(null);
	}
	/**
	 * Filters first and then de-duplicates by contains, which uses equals. A resolved class entity
	 * or a null lookup result is dropped silently, and a function seen twice is stored once.
	 */
	private void addFoundElement(Object object){
		if (!isSrlFunctionOrRuleset(object) && !isRuleflowElement(object)) return;
		if (!getFoundElements().contains(object)) {
			getFoundElements().addElement(object);
		}
	}
	/**
	 * A null array counts as length zero, so nothing is added.
	 */
	private void addFoundElements(Object[] objects){
		for (int i = 0, c = objects != null ? objects.length : 0; i < c; i++)
			addFoundElement(objects[i]);
	}
	/**
	 * Each generic type is resolved through lookupElement. Only results that addFoundElement
	 * accepts are kept, and a null array is treated as empty.
	 */
	private void addTypeElements(NdTemplateRepositorySrlGenericType[] types) throws NdTemplateRepositoryQueryException{
			for (int i = 0, c = types != null ? types.length : 0; i < c; i++)
				addFoundElement(lookupElement(types[i]));
	}
	/**
	 * Only each assignment's SRL expression is walked, and a null array means no assignments.
	 */
	private void addAssignmentExpressions(NdTemplateRepositoryRuleflowAssignment[] assignments) throws NdTemplateRepositoryQueryException{
			for (int i = 0, c = assignments != null ? assignments.length : 0; i < c; i++)
				evaluator.evaluateExpression(assignments[i].getSrlExpr());
	}
	/**
	 * Walks the class's initializer statements first and then recurses to its parent. It stops
	 * once getClassParent returns null, so a chain of three classes is walked child, parent,
	 * grandparent.
	 */
	private void evaluateClassHierarchy(NdTemplateRepositorySrlClassEntity theClass) throws NdTemplateRepositoryQueryException{
			evaluator.evaluateStatements(theClass.getInitializerSrlStmts());
			NdTemplateRepositorySrlClassEntity ancestor = NdTemplateRepositoryQueryFilterCommandUtilities.getClassParent(theClass);
			if(ancestor != null){
				evaluateClassHierarchy(ancestor);
			}
	}
	/**
	 * Covers the object's own initializer statements, then the initializers of its class type and
	 * that type's ancestors.
	 */
	private void evaluateNamedObject(NdTemplateRepositorySrlNamedObjectEntity object) throws NdTemplateRepositoryQueryException{
			evaluator.evaluateStatements(object.getInitializerSrlStmts());
			evaluateClassHierarchy(NdTemplateRepositoryQueryFilterCommandUtilities.getClassType(object));
	}
	private void evaluateFunctionBody(NdTemplateRepositorySrlFunctionEntity function) throws NdTemplateRepositoryQueryException{
			evaluator.evaluateStatements(function.getBodySrlStmts());
	}
	/**
	 * The items array is not null-checked here, unlike the arrays in the add helpers. Only
	 * named-object items are walked, and each is handled like a named-object entity: its
	 * initializers, then its class hierarchy.
	 */
	private void evaluateRuleset(NdTemplateRepositorySrlRulesetEntity ruleset) throws NdTemplateRepositoryQueryException{
			NdTemplateRepositorySrlRulesetItem[] items = ruleset.getSrlRulesetItems();
			for(int i = 0; i < items.length; i++){
				if(items[i] instanceof NdTemplateRepositorySrlNamedObjectRulesetItem){
					NdTemplateRepositorySrlNamedObject namedObject = (NdTemplateRepositorySrlNamedObjectRulesetItem)items[i];
					evaluator.evaluateStatements(namedObject.getInitializerSrlStmts());
					evaluateClassHierarchy(NdTemplateRepositoryQueryFilterCommandUtilities.getClassType(namedObject));
				}
			}
	}
	/**
	 * The condition, then-statements and else-statements of the rule body are walked in that
	 * order, and every call found in any of them is recorded.
	 */
	private void evaluateRule(NdTemplateRepositorySrlRuleEntity rule) throws NdTemplateRepositoryQueryException{
			evaluator.evaluateExpression(rule.getSrlRuleBody().getConditionSrlExpr());
			evaluator.evaluateStatements(rule.getSrlRuleBody().getThenSrlStmts());
			evaluator.evaluateStatements(rule.getSrlRuleBody().getElseSrlStmts());
	}
	private void evaluateObjectEventRule(NdTemplateRepositorySrlObjectEventRuleEntity objectRule) throws NdTemplateRepositoryQueryException{
			evaluator.evaluateStatements(objectRule.getBodySrlStmts());
	}
	private void evaluatePropertyEventRule(NdTemplateRepositorySrlPropertyEventRuleEntity propertyRule) throws NdTemplateRepositoryQueryException{
			evaluator.evaluateStatements(propertyRule.getBodySrlStmts());
	}
	/**
	 * Three names are resolved: the implementation name, each parameter type and the output
	 * variable name. Each result is filtered by addFoundElement, so for example an output variable
	 * that resolves to a non-ruleflow object adds nothing.
	 */
	private void addTaskReferences(NdTemplateRepositoryRuleflowTask task) throws NdTemplateRepositoryQueryException{
			addFoundElement(lookupElement(task.getImplementationName()));
			addTypeElements(task.getParameterSrlGenericTypes());
			addFoundElement(lookupElement(task.getOutputVariableName()));
	}
	/**
	 * The event's condition expression and then its assignment expressions are walked for calls.
	 */
	private void addEventReferences(NdTemplateRepositoryRuleflowEvent event) throws NdTemplateRepositoryQueryException{
			evaluator.evaluateExpression(event.getConditionSrlExpr());
			addAssignmentExpressions(event.getAssignments());
	}
	/**
	 * Only task, subprocess, decision and loop items are recorded, and they are recorded as
	 * themselves without descending into them. Other item kinds are skipped, and the items array
	 * must not be null.
	 */
	private void addFlowItems(NdTemplateRepositoryRuleflowFlow flow) throws NdTemplateRepositoryQueryException{
			NdTemplateRepositoryRuleflowFlowItem[] items = flow.getFlowItems();
			for (int i = 0, c = items.length; i < c; i++){
				NdTemplateRepositoryRuleflowFlowItem element = items[i];
				if(element instanceof NdTemplateRepositoryRuleflowTask ||
				   element instanceof NdTemplateRepositoryRuleflowSubprocess ||
				   element instanceof NdTemplateRepositoryRuleflowDecision ||
				   element instanceof NdTemplateRepositoryRuleflowLoop)
					addFoundElement(element);
			}
	}
	private void addRuleflowFlow(NdTemplateRepositoryRuleflow theRuleflow) throws NdTemplateRepositoryQueryException{
			addFlowItems(theRuleflow.getFlow());
	}
	/**
	 * The test expressions are walked for calls, and each outgoing flow is recorded as a found
	 * element rather than expanded.
	 */
	private void addDecisionReferences(NdTemplateRepositoryRuleflowDecision decison) throws NdTemplateRepositoryQueryException{
			evaluator.evaluateExpressions(decison.getTestSrlExprs());
			NdTemplateRepositoryRuleflowFlow[] flows = decison.getFlows();
			for(int i = 0, c = flows != null ? flows.length : 0; i < c; i++) addFoundElement(flows[i]);
	}
	/**
	 * Follows the loop's own order: initializer assignments, the test expression, modifier
	 * assignments, then the items of the loop body's flow.
	 */
	private void addLoopReferences(NdTemplateRepositoryRuleflowLoop loop) throws NdTemplateRepositoryQueryException{
			addAssignmentExpressions(loop.getInitialzers());
			evaluator.evaluateExpression(loop.getTestSrlExpr());
			addAssignmentExpressions(loop.getModifiers());
			addFlowItems(loop.getFlow());
	}
	private void addSubprocessReference(NdTemplateRepositoryRuleflowSubprocess subprocess) throws NdTemplateRepositoryQueryException{
			// The cast requires the lookup to return a ruleflow or null. A null result is later
			// dropped by addFoundElement.
			NdTemplateRepositoryRuleflow theRuleflow = (NdTemplateRepositoryRuleflow)lookupElement(subprocess.getRuleflowName());
			addFoundElement(theRuleflow);
	}
	/**
	 * Dispatches on the first matching entity type; an object matching none of them is ignored.
	 */
	private void evaluateSrlElement(Object element) throws NdTemplateRepositoryQueryException{
		if(element instanceof NdTemplateRepositorySrlClassEntity){
			evaluateClassHierarchy((NdTemplateRepositorySrlClassEntity)element);
		} else if(element instanceof NdTemplateRepositorySrlNamedObjectEntity){
			evaluateNamedObject((NdTemplateRepositorySrlNamedObjectEntity)element);
		} else if(element instanceof NdTemplateRepositorySrlFunctionEntity){
			evaluateFunctionBody((NdTemplateRepositorySrlFunctionEntity)element);
		} else if(element instanceof NdTemplateRepositorySrlRulesetEntity){
			evaluateRuleset((NdTemplateRepositorySrlRulesetEntity)element);
		} else if(element instanceof NdTemplateRepositorySrlRuleEntity){
			evaluateRule((NdTemplateRepositorySrlRuleEntity)element);
		} else if(element instanceof NdTemplateRepositorySrlObjectEventRuleEntity){
			evaluateObjectEventRule((NdTemplateRepositorySrlObjectEventRuleEntity)element);
		} else if(element instanceof NdTemplateRepositorySrlPropertyEventRuleEntity){
			evaluatePropertyEventRule((NdTemplateRepositorySrlPropertyEventRuleEntity)element);
		}
	}
	/**
	 * The first matching ruleflow type wins, so an object matching several checks is handled only
	 * by the earliest branch.
	 */
	private void evaluateRuleflowElement(Object element) throws NdTemplateRepositoryQueryException{
		if(element instanceof NdTemplateRepositoryRuleflowEvent){
			addEventReferences((NdTemplateRepositoryRuleflowEvent)element);
		} else if(element instanceof NdTemplateRepositoryRuleflowFlow){
			addFlowItems((NdTemplateRepositoryRuleflowFlow)element);
		} else if(element instanceof NdTemplateRepositoryRuleflow){
			addRuleflowFlow((NdTemplateRepositoryRuleflow)element);
		} else if(element instanceof NdTemplateRepositoryRuleflowLoop){
			addLoopReferences((NdTemplateRepositoryRuleflowLoop)element);
		}else if(element instanceof NdTemplateRepositoryRuleflowDecision){
			addDecisionReferences((NdTemplateRepositoryRuleflowDecision)element);
		} else if(element instanceof NdTemplateRepositoryRuleflowSubprocess){
			addSubprocessReference((NdTemplateRepositoryRuleflowSubprocess)element);
		} else if(element instanceof NdTemplateRepositoryRuleflowTask){
			addTaskReferences((NdTemplateRepositoryRuleflowTask)element);
		}
	}
	/**
	 * Decides which objects may be stored as found results, alongside isRuleflowElement.
	 */
	private boolean isSrlFunctionOrRuleset(Object element){
		boolean valid = false;
		if(element instanceof NdTemplateRepositorySrlFunctionEntity || element instanceof NdTemplateRepositorySrlRulesetEntity){
			valid = true;
		}
		return valid;
	}
	/**
	 * Decides whether executeInternal walks the element as SRL. This set is wider than the
	 * stored-result set because it includes classes, named objects and rules.
	 */
	private boolean isSrlElement(Object element){
		boolean valid = false;
		if(isSrlFunctionOrRuleset(element)  ||
		   element instanceof NdTemplateRepositorySrlClassEntity ||
		   element instanceof NdTemplateRepositorySrlNamedObjectEntity ||
		   element instanceof NdTemplateRepositorySrlRuleEntity ||
		   element instanceof NdTemplateRepositorySrlObjectEventRuleEntity ||
		   element instanceof NdTemplateRepositorySrlPropertyEventRuleEntity
		   ){
			valid = true;
		}
		return valid;
	}
	private boolean isRuleflowElement(Object element){
		boolean valid = false;
		if(element instanceof NdTemplateRepositoryRuleflow ||
		   element instanceof NdTemplateRepositoryRuleflowEvent ||
		   element instanceof NdTemplateRepositoryRuleflowFlow ||
		   element instanceof NdTemplateRepositoryRuleflowLoop ||
		   element instanceof NdTemplateRepositoryRuleflowDecision ||
		   element instanceof NdTemplateRepositoryRuleflowSubprocess ||
		   element instanceof NdTemplateRepositoryRuleflowTask
		){
			valid = true;
		}
		return valid;
	}
	/**
	 * Accepts exactly the set that isRuleflowElement accepts.
	 */
	private boolean isRuleflowReferrer(Object element){
		return isRuleflowElement(element);
	}
	/**
	 * An element passes if it is in either the SRL set or the ruleflow set.
	 */
	protected boolean isValid(Object element1, NdTemplateRepositoryElement filterTarget) throws NdTemplateRepositoryQueryException {
		boolean valid = false;
		if(isSrlElement(element1) || isRuleflowReferrer(element1)){
			valid = true;
		}
		return valid;
	}
	/**
	 * The two checks are separate ifs, not else-if, so an object in both sets would be walked by
	 * both dispatchers, adding to the same found-elements list.
	 */
	public void executeInternal(Object element1, NdTemplateRepositoryElement filterTarget) throws NdTemplateRepositoryQueryException {
		if(isSrlElement(element1)){
			evaluateSrlElement(element1);
		}
		if(isRuleflowReferrer(element1)){
			evaluateRuleflowElement(element1);
		}
	}
}
