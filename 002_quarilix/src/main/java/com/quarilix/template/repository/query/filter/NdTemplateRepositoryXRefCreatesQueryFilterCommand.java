package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlArray;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlAssociation;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlClassEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlEventRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlExpr;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlFunctionEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlGenericType;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlInstantiation;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlInstantiationAssignment;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlLocalNamedObject;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObjectEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRuleRulesetItem;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetItem;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlStmt;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlType;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlVariableEntity;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;

// An X-Ref command to find the creations made by the specified subject
public class NdTemplateRepositoryXRefCreatesQueryFilterCommand extends NdAbstractTemplateRepositoryXRefQueryFilterCommand
{
	// The following static inner class extends the generic X-Ref evaluator and intercepts
	// each context as it is evaluated so that creations can be recorded
	
	static class CreatesEvaluator extends NdDefaultTemplateRepositorySrlExpressionEvaluator
	{
		private NdTemplateRepositoryXRefCreatesQueryFilterCommand m_command;
		
		/**
		 * The command receives the found elements, and crossRefCommand is passed to the base
		 * evaluator.
		 */
		public CreatesEvaluator(NdTemplateRepositoryXRefCreatesQueryFilterCommand command,
			NdAbstractTemplateRepositoryXRefQueryFilterCommand crossRefCommand)
		{
			super(crossRefCommand);
			m_command = command;
		}
		
		// The X-Ref evaluator traverses the Srl representation of the repository elements
		// being searched. Each Srl object encountered by the evaluator is checked to see if it
		// is a creation that needs to be recorded
		
		public void evaluateInstantiationAssignment(NdTemplateRepositorySrlInstantiationAssignment instantiationAssign)
			throws NdTemplateRepositoryQueryException
		{
			// The same object may be evaluated more than once, so the found elements
			// are checked before adding a new one
			
			NdTemplateRepositorySrlStmt[] initializers = instantiationAssign.getInitializerSrlStmts();
			int nInitializerSrlStmts = initializers.length;
			if (nInitializerSrlStmts == 0)
			{
				// Add the assignment itself to the list of found elements
				m_command.addFoundStmt(instantiationAssign);
			}
			else if (nInitializerSrlStmts > 0)
			{
				// Evaluate the initializers, which may contain further creations
				evaluateStatements(initializers);
			}
		}
		
		public void evaluateInstantiation(NdTemplateRepositorySrlInstantiation instantiation)
			throws NdTemplateRepositoryQueryException
		{
			// An instantiation without initializers is recorded,
			// otherwise its initializers are evaluated
			
			NdTemplateRepositorySrlStmt[] initializerSrlStmts = instantiation.getInitializerSrlStmts();
			// A null initializer array counts as none. An instantiation without initializers is
			// recorded as the creation itself.
			int nInitializerSrlStmts = (initializerSrlStmts != null) ? initializerSrlStmts.length : 0;
			if (nInitializerSrlStmts == 0)
				m_command.addFoundExpr(instantiation);
			else if (nInitializerSrlStmts > 0)
				evaluateStatements(initializerSrlStmts);
		}
		
		/**
		 * Here the local object itself is recorded, rather than an element looked up by its name.
		 */
		public void evaluateLocalNamedObject(NdTemplateRepositorySrlLocalNamedObject localNamedObject)
			throws NdTemplateRepositoryQueryException
		{
			// Record the local object, then evaluate its initializers
			
			m_command.addFoundStmt(localNamedObject);
			evaluateStatements(localNamedObject.getInitializerSrlStmts());
		}
	}
	
	/**
	 * The three addFound methods ignore null and skip an entry already in the found elements, so
	 * each entry appears once however often it is reached.
	 */
	private void addFoundElement(NdTemplateRepositoryElement element)
	{
		if (element != null && !getFoundElements().contains(element))
			getFoundElements().addElement(element);
	}
	
	private void addFoundExpr(NdTemplateRepositorySrlExpr expr)
	{
		if (expr != null && !getFoundElements().contains(expr))
			getFoundElements().addElement(expr);
	}

	private void addFoundStmt(NdTemplateRepositorySrlStmt stmt)
	{
		if (stmt != null && !getFoundElements().contains(stmt))
			getFoundElements().addElement(stmt);
	}

	/**
	 * The named object is recorded itself. Its initializers and the initializers of the class
	 * behind its type are then walked for further creations.
	 */
	private void evaluateNamedObjectEntity(NdTemplateRepositorySrlNamedObjectEntity namedObject)
		throws NdTemplateRepositoryQueryException
	{
		// Record the named object, then evaluate its initializers and
		// the initializers of its type
		
		addFoundElement(namedObject);
		
		evaluator.evaluateStatements(namedObject.getInitializerSrlStmts());
		evaluateGenericType(namedObject.getSrlGenericType());
	}
	
	/**
	 * Item types not listed here are skipped, so their contents are never searched.
	 */
	private void evaluateRulesetItem(NdTemplateRepositorySrlRulesetItem item)
		throws NdTemplateRepositoryQueryException
	{
		if (item instanceof NdTemplateRepositorySrlNamedObjectEntity)
			evaluateNamedObjectEntity((NdTemplateRepositorySrlNamedObjectEntity)item);
		else if (item instanceof NdTemplateRepositorySrlVariableEntity)
			evaluator.evaluateExpression(
				((NdTemplateRepositorySrlVariableEntity)item).getInitialValueSrlExpr());
		else if (item instanceof NdTemplateRepositorySrlClassEntity)
			evaluateClassEntity((NdTemplateRepositorySrlClassEntity)item);
		else if (item instanceof NdTemplateRepositorySrlRuleRulesetItem)
			evaluateRule((NdTemplateRepositorySrlRule)item);
	}
	
	/**
	 * Walks arrays and both sides of associations down to named types, then evaluates the
	 * initializers of each matching class. A name that does not resolve to a class gives null and
	 * is skipped.
	 */
	private void evaluateGenericType(NdTemplateRepositorySrlGenericType srlGenericType)
		throws NdTemplateRepositoryQueryException
	{
		if (srlGenericType instanceof NdTemplateRepositorySrlArray)
			evaluateGenericType(((NdTemplateRepositorySrlArray)srlGenericType).getSrlGenericType());
		else if (srlGenericType instanceof NdTemplateRepositorySrlAssociation)
		{			
			evaluateGenericType(((NdTemplateRepositorySrlAssociation)srlGenericType).getFromSrlGenericType());
			evaluateGenericType(((NdTemplateRepositorySrlAssociation)srlGenericType).getToSrlGenericType());
		}
		else if (srlGenericType instanceof NdTemplateRepositorySrlType)
		{
			String baseClassName = ((NdTemplateRepositorySrlType)srlGenericType).getName();
			
			NdTemplateRepositorySrlClassEntity baseClassEntity = (NdTemplateRepositorySrlClassEntity)lookupElement(baseClassName);
			if (baseClassEntity != null)
				evaluator.evaluateStatements(baseClassEntity.getInitializerSrlStmts());
		}
	}

	/**
	 * Both branches are walked regardless of the condition, since a creation on either branch
	 * counts.
	 */
	private void evaluateRule(NdTemplateRepositorySrlRule rule)
		throws NdTemplateRepositoryQueryException
	{
		evaluator.evaluateStatements(rule.getSrlRuleBody().getThenSrlStmts());
		evaluator.evaluateStatements(rule.getSrlRuleBody().getElseSrlStmts());
	}

	private void evaluateRulesetEntity(NdTemplateRepositorySrlRulesetEntity entity)
		throws NdTemplateRepositoryQueryException
	{
		// A null item array counts as empty.
		NdTemplateRepositorySrlRulesetItem[] items = entity.getSrlRulesetItems();
		if (items != null)
			for (int nItem = 0; nItem < items.length; nItem++)
				evaluateRulesetItem(items[nItem]);
	}

	private void evaluateFunctionEntity(NdTemplateRepositorySrlFunctionEntity functionEntity)
		throws NdTemplateRepositoryQueryException
	{
		evaluator.evaluateStatements(functionEntity.getBodySrlStmts());
	}

	private void evaluateEventRule(NdTemplateRepositorySrlEventRule eventRule)
		throws NdTemplateRepositoryQueryException
	{
		evaluator.evaluateStatements(eventRule.getBodySrlStmts());
	}
	
	/**
	 * Only the class's own initializers and those of its type are searched.
	 */
	private void evaluateClassEntity(NdTemplateRepositorySrlClassEntity classEntity)
		throws NdTemplateRepositoryQueryException
	{
		// Evaluate the initializers of the class and of its type
		
		NdTemplateRepositorySrlStmt [] initializers = classEntity.getInitializerSrlStmts();
		evaluator.evaluateStatements(initializers);
		evaluateGenericType(classEntity.getSrlGenericType());
	}
	
	/**
	 * Only the subject's own definition is walked, and the scope argument is not read. A subject
	 * of any type not listed gives no findings. The first matching type wins, so the order matters
	 * if one of these types extends another.
	 */
	protected void executeInternal(Object subject,NdTemplateRepositoryElement scope)
		throws NdTemplateRepositoryQueryException
	{
		// The analysis of what is being looked for must be different depending on which
		// element has been selected as the subject.
		
		if (subject instanceof NdTemplateRepositorySrlRule)
			evaluateRule((NdTemplateRepositorySrlRule)subject);
		else if (subject instanceof NdTemplateRepositorySrlFunctionEntity)
			evaluateFunctionEntity((NdTemplateRepositorySrlFunctionEntity)subject);
		else if (subject instanceof NdTemplateRepositorySrlRulesetEntity)
			evaluateRulesetEntity((NdTemplateRepositorySrlRulesetEntity)subject);
		else if (subject instanceof NdTemplateRepositorySrlEventRule)
			evaluateEventRule((NdTemplateRepositorySrlEventRule)subject);
		else if (subject instanceof NdTemplateRepositorySrlNamedObjectEntity)
			evaluateNamedObjectEntity((NdTemplateRepositorySrlNamedObjectEntity)subject);
		else if (subject instanceof NdTemplateRepositorySrlClassEntity)
			evaluateClassEntity((NdTemplateRepositorySrlClassEntity)subject);
	}
	
	// Instance variables
	private CreatesEvaluator evaluator = new CreatesEvaluator(this, this);
}
