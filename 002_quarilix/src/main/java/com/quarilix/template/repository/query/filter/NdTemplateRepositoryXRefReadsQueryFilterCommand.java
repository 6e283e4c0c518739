/*
 * Collects the elements that a rule, ruleset, function, event rule, class, named object or
 * ruleflow item reads, by walking its expressions and statements with a nested evaluator.
 * executeInternal dispatches on the object's type to an evaluate method. That method feeds
 * expressions and statements to the shared ReadsExpressionEvaluator, which calls back into
 * addFoundElement for each name, slot or class it meets outside an assignment target. The
 * evaluator keeps mutable state between calls: the assigning flag, a local variable table and a
 * stack of current it contexts, so each push must be matched by a pop. A final pass takes each
 * slot whose item is a variable, named object, pattern or property and has a resolvable class, and
 * adds the matching slot on that class and the class itself.
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowAssignment;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowDecision;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowFlow;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowFlowItem;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowLoop;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowTask;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowVariable;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlArithmeticAssignment;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlAssignment;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlClassEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlEventRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlExpr;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlFunctionEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlIdentifier;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlIndexed;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlInstantiation;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlMemberProperty;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObject;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObjectEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlObjectEventRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlParameter;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlPattern;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlProperty;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlPropertyEventRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRuleEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetItem;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlVariable;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;

import java.util.Vector;

/**
 * Command for filtering a template repository query by the "reads"
 * relationship.
 */
public class NdTemplateRepositoryXRefReadsQueryFilterCommand
	extends NdAbstractTemplateRepositoryXRefQueryFilterCommand
{
	/**
	 * Overrides the default SRL evaluator so that names are recorded as reads on the owning
	 * command, while names written by an assignment are skipped through the assigning flag, which
	 * the overrides save, clear or restore around nested evaluation.
	 */
	static class ReadsExpressionEvaluator
		extends NdDefaultTemplateRepositorySrlExpressionEvaluator
	{
		/**
		 * Command that receives found elements and resolves class types; set once in the
		 * constructor.
		 */
		private NdTemplateRepositoryXRefReadsQueryFilterCommand owner;
		/**
		 * True while the left side of an assignment is evaluated; both assignment overrides clear
		 * it again before the value side, so names in the value are treated as reads.
		 */
		boolean assigning;

		/**
		 * The same command may be passed for both arguments: owner gets the callbacks, and
		 * commandOwner is handed to the base evaluator.
		 */
		public ReadsExpressionEvaluator(
			NdTemplateRepositoryXRefReadsQueryFilterCommand owner, NdAbstractTemplateRepositoryXRefQueryFilterCommand commandOwner)
		{
			super(commandOwner);
			this.owner = owner;
		}

		public void evaluateMemberProperty(NdTemplateRepositorySrlMemberProperty object)
			throws NdTemplateRepositoryQueryException
		{
			// The returned name is only needed by enclosing member properties, so it is dropped
			// here.
			resolveMemberProperty(object);
		}

		/**
		 * Records a read of the property named by object and returns that property name for an
		 * enclosing member property. The qualifier decides what is recorded: an identifier naming
		 * a variable or named object yields a slot on that item, one naming a class yields a slot
		 * on the class, and a nested member property yields its own name, which is then looked up
		 * as a class. With an identifier qualifier in an assignment target, the item or class
		 * itself is recorded instead of a slot.
		 */
		public String resolveMemberProperty(NdTemplateRepositorySrlMemberProperty object)
			throws NdTemplateRepositoryQueryException
		{
			NdTemplateRepositorySrlExpr expr = object.getSrlExpr();
			String propertyName = object.getPropName();
			String propClassName = null;
			Object found = null;
			NdTemplateRepositorySrlProperty property = null;
			// The caller's flag decides only this level; it is cleared so that qualifier names
			// evaluated below count as reads, and it stays false on return.
			boolean lastAssigning = assigning;
			assigning = false;
			// An indexed qualifier such as a[i].p is evaluated for the names inside it but leaves
			// propClassName null, so no slot for p is recorded.
			if(expr instanceof NdTemplateRepositorySrlIndexed)
				evaluateIndexed((NdTemplateRepositorySrlIndexed) expr);
			else if(expr instanceof NdTemplateRepositorySrlMemberProperty)
				propClassName = resolveMemberProperty((NdTemplateRepositorySrlMemberProperty) expr);
			else if(expr instanceof NdTemplateRepositorySrlIdentifier)
			{
				String identifier = ((NdTemplateRepositorySrlIdentifier) expr).getIdentifier();
				found = lookupElement(identifier);
				NdTemplateRepositorySrlClassEntity classEntity = found instanceof NdTemplateRepositorySrlClassEntity
					? (NdTemplateRepositorySrlClassEntity) found : null;
				// A variable or named object is recorded through a slot on its own item.
				if(found != null && classEntity == null)
				{
					// For example, a variable v whose generic type names class C resolves to C
					// here, and v.p is recorded as the slot (v, p); the final pass in
					// executeInternal then adds (C, p) and C.
					NdTemplateRepositorySrlClassEntity typeEntity = owner.resolveClassEntity(found);
					if(typeEntity != null)
					{
						if(lastAssigning)
							owner.addFoundElement(found);
						else
						{
							property = NdTemplateRepositoryQueryFilterCommandUtilities.lookupProperty(
								typeEntity, propertyName);
							// When lookupProperty gives null, nothing is recorded for this member.
							if(property != null)
								owner.addFoundElement(new NdTemplateRepositoryQuerySlot(found, property));
						}
					}
					// Returning here also covers an item whose type cannot be resolved: nothing is
					// recorded and the class lookups below are skipped.
					return propertyName;
				}
				// A name that lookupElement does not resolve may still be a local class known to
				// the evaluator.
				if(classEntity == null)
					classEntity = lookupLocalClass(identifier);
				if(classEntity != null)
				{
					if(lastAssigning)
						owner.addFoundElement(classEntity);
					else
					{
						property = NdTemplateRepositoryQueryFilterCommandUtilities.lookupProperty(
							classEntity, propertyName);
						if(property != null)
						{
							NdTemplateRepositoryQuerySlot slot =
								new NdTemplateRepositoryQuerySlot(classEntity, property);
							owner.addFoundElement(slot);
						}
					}
					return propertyName;
				}
			}

			// Reached with a name only when the qualifier was a nested member property, since the
			// identifier branch returns early; that returned name is looked up as a class among
			// elements, then among local classes.
			if(propClassName != null && propClassName.length() != 0)
			{
				NdTemplateRepositorySrlClassEntity classEntity =
					(NdTemplateRepositorySrlClassEntity) lookupElement(propClassName);
				if(classEntity == null)
					classEntity = lookupLocalClass(propClassName);
				if(classEntity != null && !lastAssigning)
				{
					NdTemplateRepositoryQuerySlot slot = new NdTemplateRepositoryQuerySlot(classEntity, property);
					owner.addFoundElement(slot);
				}
			}
			return propertyName;
		}

		/**
		 * Evaluates the indexed base and then each index, visiting only member property and
		 * identifier parts. The base keeps the caller's assigning flag, so in a[i] = x the name a
		 * is not recorded while i is.
		 */
		public void evaluateIndexed(NdTemplateRepositorySrlIndexed object)
			throws NdTemplateRepositoryQueryException
		{
			NdTemplateRepositorySrlExpr expr = object.getSrlExpr();
			NdTemplateRepositorySrlExpr[] indices = object.getIndexSrlExprs();
			if(expr != null)
			{
				if(expr instanceof NdTemplateRepositorySrlMemberProperty)
					evaluateMemberProperty((NdTemplateRepositorySrlMemberProperty) expr);
				else if(expr instanceof NdTemplateRepositorySrlIdentifier)
					evaluateIdentifier((NdTemplateRepositorySrlIdentifier) expr);
			}
			if(indices != null)
			{
				// Names inside the index expressions are reads, even for an assignment target.
				boolean lastAssigning = assigning;
				assigning = false;
				for(int i = 0; i < indices.length; i++)
					if(indices[i] instanceof NdTemplateRepositorySrlMemberProperty)
						evaluateMemberProperty((NdTemplateRepositorySrlMemberProperty) indices[i]);
					else if(indices[i] instanceof NdTemplateRepositorySrlIdentifier)
						evaluateIdentifier((NdTemplateRepositorySrlIdentifier) indices[i]);
				// Restoring keeps the caller's flag intact for whatever it evaluates next.
				assigning = lastAssigning;
			}
		}

		/**
		 * Only the initializer statements are walked for reads; the instantiated type itself is
		 * not recorded here.
		 */
		public void evaluateInstantiation(NdTemplateRepositorySrlInstantiation object)
			throws NdTemplateRepositoryQueryException
		{
			evaluateStatements(object.getInitializerSrlStmts());
		}

		/**
		 * Resolves a name first as a repository element, then as a local variable such as a
		 * function parameter; an unresolved name gives null, which addFoundElement ignores. A name
		 * being assigned is looked up but not recorded.
		 */
		public void evaluateIdentifier(NdTemplateRepositorySrlIdentifier object)
			throws NdTemplateRepositoryQueryException
		{
			String identifier = object.getIdentifier();
			Object found;
			found = lookupElement(identifier);
			if(found == null)
				found = lookupLocalVariable(identifier);
			if(!assigning)
				owner.addFoundElement(found);
		}

		/**
		 * The target is evaluated with assigning set, so the identifier, member and index
		 * overrides skip the written name; the flag is cleared before the value so its names are
		 * taken as reads.
		 */
		public void evaluateAssignment(NdTemplateRepositorySrlAssignment object)
			throws NdTemplateRepositoryQueryException
		{
			assigning = true;
			evaluateExpression(object.getAssigneeSrlExpr());
			assigning = false;
			evaluateExpression(object.getSrlExpr());
		}

		/**
		 * Handled like a plain assignment: in x += y the target x is not recorded even though its
		 * old value is used, only the value side is.
		 */
		public void evaluateArithmeticAssignment(NdTemplateRepositorySrlArithmeticAssignment object)
			throws NdTemplateRepositoryQueryException
		{
			assigning = true;
			evaluateExpression(object.getAssigneeSrlExpr());
			assigning = false;
			evaluateExpression(object.getSrlExpr());
		}
	}

	/**
	 * One evaluator is reused for every object this command executes, so its local variables and
	 * context stack persist between calls unless reset.
	 */
	private ReadsExpressionEvaluator evaluator;

	public NdTemplateRepositoryXRefReadsQueryFilterCommand()
	{
		evaluator = new ReadsExpressionEvaluator(this, this);
	}

	/**
	 * Appends to the shared found elements vector, dropping null and anything already present by
	 * contains, so each element appears once in order of first discovery.
	 */
	private void addFoundElement(Object object)
	{
		if(object != null && !getFoundElements().contains(object))
			getFoundElements().addElement(object);
	}

	/**
	 * Condition, else and then parts are all evaluated whichever branch would run; their order
	 * only affects the order of found elements.
	 */
	private void evaluateRule(NdTemplateRepositorySrlRule object)
		throws NdTemplateRepositoryQueryException
	{
		evaluator.evaluateExpression(object.getSrlRuleBody().getConditionSrlExpr());
		evaluator.evaluateStatements(object.getSrlRuleBody().getElseSrlStmts());
		evaluator.evaluateStatements(object.getSrlRuleBody().getThenSrlStmts());
	}

	/**
	 * Locals are reset first so a previously evaluated function's parameters do not resolve here;
	 * each parameter is then registered so body identifiers can fall back to lookupLocalVariable.
	 */
	private void evaluateFunction(NdTemplateRepositorySrlFunctionEntity object)
		throws NdTemplateRepositoryQueryException
	{
		evaluator.resetLocalVars();
		NdTemplateRepositorySrlParameter[] params = object.getSrlParameters();
		// A null parameter array counts as no parameters.
		int numParams = params != null ? params.length : 0;
		for(int i = 0; i < numParams; i++)
			evaluator.addLocalVar(params[i]);
		evaluator.evaluateStatements(object.getBodySrlStmts());
	}

	/**
	 * The event's class sets the it context for the body: the class for an object event, a slot on
	 * the named property for a property event, null for other event kinds. If the class is
	 * missing, a debug line goes to standard error and the body is evaluated with no push.
	 */
	private void evaluateEventRule(NdTemplateRepositorySrlEventRule object)
		throws NdTemplateRepositoryQueryException
	{
		NdTemplateRepositorySrlClassEntity classEntity =
			(NdTemplateRepositorySrlClassEntity) lookupElement(object.getClassName());
		if(classEntity != null)
		{
			if(object instanceof NdTemplateRepositorySrlObjectEventRule)
				evaluator.pushCurrentIt(classEntity);
			else
			if(object instanceof NdTemplateRepositorySrlPropertyEventRule)
			{
				NdTemplateRepositorySrlProperty property =
					NdTemplateRepositoryQueryFilterCommandUtilities.lookupProperty(
						classEntity, ((NdTemplateRepositorySrlPropertyEventRule) object).getPropertyName());
				NdTemplateRepositoryQuerySlot slot = new NdTemplateRepositoryQuerySlot(classEntity, property);
				evaluator.pushCurrentIt(slot);
			}
			else
				evaluator.pushCurrentIt(null);
		}
		else
			System.err.println(
				new StringBuffer("DEBUG: can't find class <").append(object.getClassName()).append(">").toString());
		evaluator.evaluateStatements(object.getBodySrlStmts());
		// Pops only when a push happened above, keeping the context stack balanced when the class
		// is missing.
		if(classEntity != null)
			evaluator.popCurrentIt();
	}

	/**
	 * The named object is the it context while its initializers run, and stays beneath while its
	 * class type's initializers run under their own pushed context.
	 */
	private void evaluateNamedObject(NdTemplateRepositorySrlNamedObject object)
		throws NdTemplateRepositoryQueryException
	{
		evaluator.pushCurrentIt(object);
		evaluator.evaluateStatements(object.getInitializerSrlStmts());
		// evaluateClassEntity dereferences its argument, so this relies on getClassType returning
		// a class.
		evaluateClassEntity(NdTemplateRepositoryQueryFilterCommandUtilities.getClassType(object));
		evaluator.popCurrentIt();
	}

	/**
	 * Only the initial value is read; the declared variable itself is not recorded.
	 */
	private void evaluateVariable(NdTemplateRepositorySrlVariable object)
		throws NdTemplateRepositoryQueryException
	{
		evaluator.evaluateExpression(object.getInitialValueSrlExpr());
	}

	/**
	 * Runs the class's own initializers, then those of each class from getClassParents, all with
	 * this class as the it context, so inherited initializer reads are found here too.
	 */
	private void evaluateClassEntity(NdTemplateRepositorySrlClassEntity object)
		throws NdTemplateRepositoryQueryException
	{
		evaluator.pushCurrentIt(object);
		evaluator.evaluateStatements(object.getInitializerSrlStmts());
		NdTemplateRepositorySrlClassEntity[] parents = NdTemplateRepositoryQueryFilterCommandUtilities.getClassParents(object);
		for(int i = 0; i < parents.length; i++)
			evaluator.evaluateStatements(parents[i].getInitializerSrlStmts());
		evaluator.popCurrentIt();
	}

	/**
	 * Visits items in order; items other than rules, event rules, named objects and variables are
	 * skipped, and local variables are not reset between items.
	 */
	private void evaluateRuleset(NdTemplateRepositorySrlRulesetEntity object)
		throws NdTemplateRepositoryQueryException
	{
		NdTemplateRepositorySrlRulesetItem[] items = object.getSrlRulesetItems();
		for(int i = 0; i < items.length; i++)
		{
			NdTemplateRepositorySrlRulesetItem item = items[i];
			if(item instanceof NdTemplateRepositorySrlRule)
				evaluateRule((NdTemplateRepositorySrlRule) item);
			else
			if(item instanceof NdTemplateRepositorySrlEventRule)
				evaluateEventRule((NdTemplateRepositorySrlEventRule) item);
			else
			if(item instanceof NdTemplateRepositorySrlNamedObject)
				evaluateNamedObject((NdTemplateRepositorySrlNamedObject) item);
			else
			if(item instanceof NdTemplateRepositorySrlVariable)
				evaluateVariable((NdTemplateRepositorySrlVariable) item);
		}
	}

	/**
	 * Only a task's input expressions are read.
	 */
	private void evaluateTask(NdTemplateRepositoryRuleflowTask object)
		throws NdTemplateRepositoryQueryException
	{
		evaluator.evaluateExpressions(object.getInputSrlExprs());
	}

	/**
	 * Each outgoing flow is walked first, then the decision's test expressions.
	 */
	private void evaluateDecision(NdTemplateRepositoryRuleflowDecision object)
		throws NdTemplateRepositoryQueryException
	{
		NdTemplateRepositoryRuleflowFlow[] flows = object.getFlows();
		for(int i = 0; i < flows.length; i++)
			evaluateFlow(flows[i]);
		evaluator.evaluateExpressions(object.getTestSrlExprs());
	}

	/**
	 * Covers the body flow, initializer and modifier assignments, the test, and the loop
	 * variables' initial values.
	 */
	private void evaluateLoop(NdTemplateRepositoryRuleflowLoop object)
		throws NdTemplateRepositoryQueryException
	{
		evaluateFlow(object.getFlow());
		evaluateRuleflowAssignments(object.getInitialzers());
		evaluateRuleflowAssignments(object.getModifiers());
		evaluator.evaluateExpression(object.getTestSrlExpr());
		evaluateRuleflowVariables(object.getVariables());
	}

	private void evaluateRuleflowAssignments(NdTemplateRepositoryRuleflowAssignment[] assignments)
		throws NdTemplateRepositoryQueryException
	{
		for(int i = 0; i < assignments.length; i++)
			evaluateRuleflowAssignment(assignments[i]);
	}

	/**
	 * Only the assigned value is evaluated; the target of a ruleflow assignment is not visited, so
	 * it is not recorded.
	 */
	private void evaluateRuleflowAssignment(NdTemplateRepositoryRuleflowAssignment assignment)
		throws NdTemplateRepositoryQueryException
	{
		evaluator.evaluateExpression(assignment.getSrlExpr());
	}

	private void evaluateRuleflowVariables(NdTemplateRepositoryRuleflowVariable[] variables)
		throws NdTemplateRepositoryQueryException
	{
		for(int i = 0; i < variables.length; i++)
			evaluateRuleflowVariable(variables[i]);
	}

	private void evaluateRuleflowVariable(NdTemplateRepositoryRuleflowVariable variable)
		throws NdTemplateRepositoryQueryException
	{
		evaluator.evaluateExpression(variable.getInitialValueSrlExpr());
	}

	/**
	 * Dispatches each item by type, recursing through decisions and loops into nested flows; other
	 * item kinds are ignored.
	 */
	private void evaluateFlow(NdTemplateRepositoryRuleflowFlow object)
		throws NdTemplateRepositoryQueryException
	{
		NdTemplateRepositoryRuleflowFlowItem[] items = object.getFlowItems();
		for(int i = 0; i < items.length; i++)
			if(items[i] instanceof NdTemplateRepositoryRuleflowTask)
				evaluateTask((NdTemplateRepositoryRuleflowTask) items[i]);
			else
			if(items[i] instanceof NdTemplateRepositoryRuleflowDecision)
				evaluateDecision((NdTemplateRepositoryRuleflowDecision) items[i]);
			else
			if(items[i] instanceof NdTemplateRepositoryRuleflowLoop)
				evaluateLoop((NdTemplateRepositoryRuleflowLoop) items[i]);
	}

	/**
	 * Follows generic types to a class: a variable, pattern or property looks up its generic type
	 * as an element and recurses on the result, so the chain ends at a class entity or null. For
	 * example, a property typed as class C resolves to C in one step; a named object uses
	 * getClassType directly; anything else gives null.
	 */
	private NdTemplateRepositorySrlClassEntity resolveClassEntity(Object item)
		throws NdTemplateRepositoryQueryException
	{
		NdTemplateRepositorySrlClassEntity classEntity = null;
		if(item instanceof NdTemplateRepositorySrlNamedObject)
			classEntity = NdTemplateRepositoryQueryFilterCommandUtilities.getClassType(
				(NdTemplateRepositorySrlNamedObject) item);
		else if(item instanceof NdTemplateRepositorySrlVariable)
			classEntity =
				resolveClassEntity(lookupElement(((NdTemplateRepositorySrlVariable) item).getSrlGenericType()));
		else if(item instanceof NdTemplateRepositorySrlPattern)
			classEntity =
				resolveClassEntity(lookupElement(((NdTemplateRepositorySrlPattern) item).getSrlGenericType()));
		else if(item instanceof NdTemplateRepositorySrlProperty)
			classEntity =
				resolveClassEntity(lookupElement(((NdTemplateRepositorySrlProperty) item).getSrlGenericType()));
		else if(item instanceof NdTemplateRepositorySrlClassEntity)
			classEntity = (NdTemplateRepositorySrlClassEntity) item;
		return classEntity;
	}

	/**
	 * Evaluates object by type, SRL entities in the first branch and ruleflow items in the second;
	 * any other object skips evaluation but still goes through the widening pass below.
	 */
	protected void executeInternal(Object object, NdTemplateRepositoryElement filter)
		throws NdTemplateRepositoryQueryException
	{
		if(object instanceof NdTemplateRepositorySrlRuleEntity ||
		   object instanceof NdTemplateRepositorySrlRulesetEntity ||
		   object instanceof NdTemplateRepositorySrlFunctionEntity ||
		   object instanceof NdTemplateRepositorySrlEventRule ||
		   object instanceof NdTemplateRepositorySrlClassEntity ||
		   object instanceof NdTemplateRepositorySrlNamedObjectEntity)
		{
			// The checks run in this order, so an object matching several types takes the first
			// match, such as evaluateNamedObject before evaluateClassEntity.
			if(object instanceof NdTemplateRepositorySrlRuleEntity)
				evaluateRule((NdTemplateRepositorySrlRuleEntity) object);
			else if(object instanceof NdTemplateRepositorySrlFunctionEntity)
				evaluateFunction((NdTemplateRepositorySrlFunctionEntity) object);
			else if(object instanceof NdTemplateRepositorySrlRulesetEntity)
				evaluateRuleset((NdTemplateRepositorySrlRulesetEntity) object);
			else if(object instanceof NdTemplateRepositorySrlEventRule)
				evaluateEventRule((NdTemplateRepositorySrlEventRule) object);
			else if(object instanceof NdTemplateRepositorySrlNamedObjectEntity)
				evaluateNamedObject((NdTemplateRepositorySrlNamedObjectEntity) object);
			else if(object instanceof NdTemplateRepositorySrlClassEntity)
				evaluateClassEntity((NdTemplateRepositorySrlClassEntity) object);
		}
		else
		if(object instanceof NdTemplateRepositoryRuleflowTask ||
		   object instanceof NdTemplateRepositoryRuleflowDecision ||
		   object instanceof NdTemplateRepositoryRuleflowLoop ||
		   object instanceof NdTemplateRepositoryRuleflowFlow)
		{
			if(object instanceof NdTemplateRepositoryRuleflowTask)
				evaluateTask((NdTemplateRepositoryRuleflowTask) object);
			else if(object instanceof NdTemplateRepositoryRuleflowDecision)
				evaluateDecision((NdTemplateRepositoryRuleflowDecision) object);
			else if(object instanceof NdTemplateRepositoryRuleflowLoop)
				evaluateLoop((NdTemplateRepositoryRuleflowLoop) object);
			else if(object instanceof NdTemplateRepositoryRuleflowFlow)
				evaluateFlow((NdTemplateRepositoryRuleflowFlow) object);
		}

		// update with generic types
		Vector foundElements = getFoundElements();
		// Size is read once, so entries appended by this loop are not revisited; a slot (v, p) on
		// a variable typed C appends (C, p) and C after the existing entries.
		int size = foundElements.size();
		for(int i = 0; i < size; i++)
		{
			Object found = foundElements.elementAt(i);
			if(found instanceof NdTemplateRepositoryQuerySlot)
			{
				NdTemplateRepositoryQuerySlot slot = (NdTemplateRepositoryQuerySlot) found;
				Object item = slot.getItem();
				if(item instanceof NdTemplateRepositorySrlNamedObject ||
				   item instanceof NdTemplateRepositorySrlVariable ||
				   item instanceof NdTemplateRepositorySrlPattern ||
				   item instanceof NdTemplateRepositorySrlProperty)
				{
					NdTemplateRepositorySrlProperty prop = slot.getProperty();
					// A slot whose item has no resolvable class is left as it is and adds nothing.
					NdTemplateRepositorySrlClassEntity classEntity = resolveClassEntity(item);
					if(classEntity != null)
					{
						NdTemplateRepositoryQuerySlot newSlot = new NdTemplateRepositoryQuerySlot(classEntity, prop);
						if(!foundElements.contains(newSlot))
							foundElements.addElement(newSlot);
						if(!foundElements.contains(classEntity))
							foundElements.addElement(classEntity);
					}
				}
			}
		}
	}
}
