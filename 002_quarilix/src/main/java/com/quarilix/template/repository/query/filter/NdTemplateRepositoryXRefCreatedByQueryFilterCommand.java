/*
 * Walks a repository scope (a region, a directory tree or one entity) and collects the entities
 * whose Srl content creates the subject. searchElement hands directories to searchDirectory, which
 * recurses into subdirectories and passes relevant entities to evaluateEntity. Each per-kind
 * evaluate method makes its entity m_currentObject, runs the shared CreatedByEvaluator over that
 * entity's statements or expressions, and then restores the previous value. The evaluator's
 * overridden callbacks resolve created names to elements and call recordCreatedBy. That method
 * credits m_currentObject when the created element equals the subject, so the subject must be set
 * before any searching starts.
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.base.NdTemplateRepositoryException;
import com.quarilix.template.repository.objects.NdTemplateRepositoryDirectory;
import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRegion;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlArray;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlAssociation;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlClassEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlEnumerationEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlEventRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlExpr;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlFunctionEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlGenericType;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlIdentifier;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlInstantiation;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlInstantiationAssignment;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlLocalNamedObject;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObject;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObjectEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlPattern;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlPatternEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRuleEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetItem;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlStmt;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlType;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlVariable;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlVariableEntity;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;

// An X-Ref command that finds the elements which create the specified subject
public class NdTemplateRepositoryXRefCreatedByQueryFilterCommand extends NdAbstractTemplateRepositoryXRefQueryFilterCommand
{
	
	// The following static inner class extends the generic X-Ref evaluator and intercepts
	// each context as it is evaluated so that the Created-By association can be captured
	
	static class CreatedByEvaluator extends NdDefaultTemplateRepositorySrlExpressionEvaluator
	{
		/**
		 * Back-reference to the outer command, so the callbacks can reach recordCreatedBy and,
		 * through it, m_currentObject, which the base evaluator does not hold.
		 */
		private NdTemplateRepositoryXRefCreatedByQueryFilterCommand m_command;
		
		public CreatedByEvaluator(NdTemplateRepositoryXRefCreatedByQueryFilterCommand command,
			NdAbstractTemplateRepositoryXRefQueryFilterCommand xRefCommand)
		{
			// The field initializer passes the same command for both arguments, so the base
			// evaluator and these callbacks work against one command.
			super(xRefCommand);
			m_command = command;
		}
		
		// The X-Ref evaluator traverses the Srl representation of the repository elements
		// being searched. Each Srl object encountered by the evaluator is checked to see if it
		// is a Created-By association that needs to be recorded
		
		public void evaluateInstantiationAssignment(NdTemplateRepositorySrlInstantiationAssignment instantiationAssign)
			throws NdTemplateRepositoryQueryException
		{
			// The same object may be evaluated more than once, so recordCreatedBy
			// checks the list of found elements before adding a new one
			
			NdTemplateRepositorySrlStmt[] initializers = instantiationAssign.getInitializerSrlStmts();
			int nInitializerSrlStmts = initializers.length;
			// With no initializers the assignment is a bare creation and its assignee is checked.
			// With one or more, only the initializers are walked and the assignee itself is never
			// compared with the subject.
			if (nInitializerSrlStmts == 0)
			{
				NdTemplateRepositorySrlExpr assigneeSrlExpr =
					instantiationAssign.getAssigneeSrlExpr();
				// Only a plain identifier assignee can be resolved to an element by name; any
				// other assignee expression records nothing.
				if (assigneeSrlExpr instanceof NdTemplateRepositorySrlIdentifier)
				{
					// Record the element named by the assigned identifier
					
					NdTemplateRepositorySrlIdentifier identifier = (NdTemplateRepositorySrlIdentifier)assigneeSrlExpr;
					String variableObjectName = identifier.getIdentifier();
					// The name is resolved to a repository element; recordCreatedBy ignores a null
					// result, so an unresolved name adds nothing.
					Object variableObject = lookupElement(variableObjectName);
					m_command.recordCreatedBy(variableObject);
				}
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
			// An instantiation without initializers is recorded as a 'Created-By' candidate,
			// otherwise its initializers are evaluated
			
			NdTemplateRepositorySrlStmt[] initializerSrlStmts = instantiation.getInitializerSrlStmts();
			// A null initializer array counts as empty, so such an instantiation goes down the
			// recording branch.
			int nInitializerSrlStmts = (initializerSrlStmts != null) ? initializerSrlStmts.length : 0;
			if (nInitializerSrlStmts == 0)
				m_command.recordCreatedBy(instantiation);
			else if (nInitializerSrlStmts > 0)
				evaluateStatements(initializerSrlStmts);
		}
		
		/**
		 * Unlike the two callbacks above, this one checks the named element and then always walks
		 * the initializers, so a local object with initializers can both match the subject and
		 * contain further creations.
		 */
		public void evaluateLocalNamedObject(NdTemplateRepositorySrlLocalNamedObject localNamedObject)
			throws NdTemplateRepositoryQueryException
		{
			// Record the element named by the local object, then evaluate its initializers
			
			String objectName = localNamedObject.getObjectName();
			Object objExpr = lookupElement(objectName);
			m_command.recordCreatedBy(objExpr);
			evaluateStatements(localNamedObject.getInitializerSrlStmts());
		}
	}
	
	/**
	 * Credits the entity currently being walked as a creator when newObject equals the subject.
	 * For example, while rule R is current and its then-statements declare a local object that
	 * resolves to subject S, newObject is S and R is added to the found elements. A null
	 * newObject, a mismatch or a null m_currentObject adds nothing.
	 */
	void recordCreatedBy(Object newObject)
	{
		if (newObject == null)
			return;
		
		Object objectToFind = getSubject();
		// equals is called on newObject, which is known to be non-null here; under the
		// Object.equals contract a null subject simply never matches.
		if (newObject.equals(objectToFind))
		{
			// The identity check keeps an entity from being listed as its own creator when it is
			// current at the moment it is recorded.
			if (m_currentObject != null && (m_currentObject != newObject))
			{
				// Add the object being evaluated to the found elements
				// unless it is already there
				
				if (!getFoundElements().contains(m_currentObject))
					getFoundElements().addElement(m_currentObject);
			}
		}
	}
	
	private void evaluatePattern(NdTemplateRepositorySrlPattern pattern)
		throws NdTemplateRepositoryQueryException
	{
		// Saving and restoring lets nested walks, such as a ruleset calling this for one of its
		// items, hand the outer entity back as current once the item is done.
		Object savedCurrentObject = m_currentObject;
		m_currentObject = pattern;
		
		// Only the pattern's constraint expression is walked, with the pattern credited for any
		// creation found in it.
		evaluator.evaluateExpression(pattern.getConstraintSrlExpr());
		m_currentObject = savedCurrentObject;
	}
	
	private void evaluateNamedObject(NdTemplateRepositorySrlNamedObject namedObject)
		throws NdTemplateRepositoryQueryException
	{
		// This runs before m_currentObject changes, so a named object that equals the subject
		// credits the enclosing entity, for example the ruleset that declares it. At the top level
		// of a directory walk, current is null and nothing is recorded.
		recordCreatedBy(namedObject);
		
		Object priorCurrentElement = m_currentObject;
		m_currentObject = namedObject;
		
		NdTemplateRepositorySrlStmt [] initializers = namedObject.getInitializerSrlStmts();
		// Creations inside the object's own initializers are credited to this named object.
		evaluator.evaluateStatements(initializers);
		
		// The following routine looks up the class of the object's type and evaluates
		// the initializers of that class
		evaluateGenericType(((NdTemplateRepositorySrlNamedObjectEntity)namedObject).getSrlGenericType());
		m_currentObject = priorCurrentElement;
	}
	
	/**
	 * Reduces a generic type to class names and walks those classes' initializers. An array
	 * unwraps to its element type, and an association visits its from type and then its to type.
	 * For example, an association from A to an array of B walks A's initializers and then B's.
	 * Only the named class's initializers are walked, not its own type, and any other kind of
	 * type, including null, does nothing.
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
			NdTemplateRepositorySrlClassEntity baseClassEntity =
				(NdTemplateRepositorySrlClassEntity)lookupElement(baseClassName);
			// A name that does not resolve is skipped; the cast expects any resolved name to be a
			// class entity.
			if (baseClassEntity != null)
				evaluator.evaluateStatements(baseClassEntity.getInitializerSrlStmts());
		}
	}
	
	private void evaluateVariable(NdTemplateRepositorySrlVariable variable)
		throws NdTemplateRepositoryQueryException
	{
		Object savedCurrentObject = m_currentObject;
		m_currentObject = variable;
		
		// Only the variable's initial value expression can contain a creation that is credited to
		// the variable.
		evaluator.evaluateExpression(variable.getInitialValueSrlExpr());
		m_currentObject = savedCurrentObject;
	}
	
	private void evaluateRule(NdTemplateRepositorySrlRule rule)
		throws NdTemplateRepositoryQueryException
	{
		Object savedCurrentObject = m_currentObject;
		m_currentObject = rule;
		
		// Both the then and else branches are walked, so a creation in either one credits the
		// rule.
		evaluator.evaluateStatements(rule.getSrlRuleBody().getThenSrlStmts());
		evaluator.evaluateStatements(rule.getSrlRuleBody().getElseSrlStmts());
		m_currentObject = savedCurrentObject;
	}
	
	private void evaluateEventRule(NdTemplateRepositorySrlEventRule eventRule)
		throws NdTemplateRepositoryQueryException
	{
		Object savedCurrentObject = m_currentObject;
		m_currentObject = eventRule;
		
		evaluator.evaluateStatements(eventRule.getBodySrlStmts());
		m_currentObject = savedCurrentObject;
	}
	
	private void evaluateRulesetItem(NdTemplateRepositorySrlRulesetItem srlRulesetItem)
		throws NdTemplateRepositoryQueryException
	{
		// Items of any kind not listed here are ignored; each branch sets its own current object.
		if (srlRulesetItem instanceof NdTemplateRepositorySrlNamedObject)
			evaluateNamedObject((NdTemplateRepositorySrlNamedObject)srlRulesetItem);
		else if (srlRulesetItem instanceof NdTemplateRepositorySrlPattern)
			evaluatePattern((NdTemplateRepositorySrlPattern)srlRulesetItem);
		else if (srlRulesetItem instanceof NdTemplateRepositorySrlVariable)
			evaluateVariable((NdTemplateRepositorySrlVariable)srlRulesetItem);
		else if (srlRulesetItem instanceof NdTemplateRepositorySrlRule)
			evaluateRule((NdTemplateRepositorySrlRule)srlRulesetItem);
		else if (srlRulesetItem instanceof NdTemplateRepositorySrlEventRule)
			evaluateEventRule((NdTemplateRepositorySrlEventRule)srlRulesetItem);
	}
	
	private void evaluateClassEntity(NdTemplateRepositorySrlClassEntity classEntity)
		throws NdTemplateRepositoryQueryException
	{
		Object savedCurrentObject = m_currentObject;
		m_currentObject = classEntity;
		
		// The class's own initializers are walked first and then the initializers of the class
		// named by its type, all credited to this class.
		evaluator.evaluateStatements(classEntity.getInitializerSrlStmts());
		evaluateGenericType(classEntity.getSrlGenericType());
		m_currentObject = savedCurrentObject;
	}

	private void evaluateEnumerationEntity(NdTemplateRepositorySrlEnumerationEntity enumerationEntity)
	{
		Object savedCurrentObject = m_currentObject;
		m_currentObject = enumerationEntity;
		
		recordCreatedBy(enumerationEntity);
		m_currentObject = savedCurrentObject;
	}
	
	private void evaluateFunctionEntity(NdTemplateRepositorySrlFunctionEntity functionEntity)
		throws NdTemplateRepositoryQueryException
	{
		Object savedCurrentObject = m_currentObject;
		m_currentObject = functionEntity;
		
		evaluator.evaluateStatements(functionEntity.getBodySrlStmts());
		m_currentObject = savedCurrentObject;
	}
	
	private void evaluateRulesetEntity(NdTemplateRepositorySrlRulesetEntity rulesetItem)
		throws NdTemplateRepositoryQueryException
	{
		Object savedCurrentObject = m_currentObject;
		m_currentObject = rulesetItem;
		
		// Each item is evaluated with the ruleset as current. A named object item is therefore
		// compared while the ruleset is still current, which credits the ruleset with creating it.
		NdTemplateRepositorySrlRulesetItem[] rulesetItems = rulesetItem.getSrlRulesetItems();
		if (rulesetItems != null)
		{
			for (int ndx = 0; ndx < rulesetItems.length; ndx++)
			{
				NdTemplateRepositorySrlRulesetItem rulesetItemOfEntity = rulesetItems[ndx];
				evaluateRulesetItem(rulesetItemOfEntity);
			}
		}
		
		m_currentObject = savedCurrentObject;
	}
	
	/**
	 * Dispatches a top-level entity to its walker. A rule entity is walked through the general
	 * rule method, and any kind not listed does nothing.
	 */
	private void evaluateEntity(Object entity)
		throws NdTemplateRepositoryQueryException
	{
		if (entity instanceof NdTemplateRepositorySrlVariableEntity)
			evaluateVariable((NdTemplateRepositorySrlVariableEntity)entity);
		else if (entity instanceof NdTemplateRepositorySrlNamedObjectEntity)
			evaluateNamedObject((NdTemplateRepositorySrlNamedObjectEntity)entity);
		else if (entity instanceof NdTemplateRepositorySrlClassEntity)
			evaluateClassEntity((NdTemplateRepositorySrlClassEntity)entity);
		else if (entity instanceof NdTemplateRepositorySrlPatternEntity)
			evaluatePattern((NdTemplateRepositorySrlPatternEntity)entity);
		else if (entity instanceof NdTemplateRepositorySrlRuleEntity)
			evaluateRule((NdTemplateRepositorySrlRule)entity);
		else if (entity instanceof NdTemplateRepositorySrlFunctionEntity)
			evaluateFunctionEntity((NdTemplateRepositorySrlFunctionEntity)entity);
		else if (entity instanceof NdTemplateRepositorySrlRulesetEntity)
			evaluateRulesetEntity((NdTemplateRepositorySrlRulesetEntity)entity);
		else if (entity instanceof NdTemplateRepositorySrlEventRule)
			evaluateEventRule((NdTemplateRepositorySrlEventRule)entity);
		else if (entity instanceof NdTemplateRepositorySrlEnumerationEntity)
			evaluateEnumerationEntity((NdTemplateRepositorySrlEnumerationEntity)entity);
	}
	
	/**
	 * The list of types here matches the dispatch in evaluateEntity; a new entity kind has to be
	 * added to both, or it will be skipped or silently do nothing.
	 */
	private boolean isRelevantEntity(Object entity)
	{
		boolean result = false;
		if (entity instanceof NdTemplateRepositorySrlVariableEntity ||
				entity instanceof NdTemplateRepositorySrlNamedObjectEntity ||
				entity instanceof NdTemplateRepositorySrlClassEntity ||
				entity instanceof NdTemplateRepositorySrlPatternEntity ||
				entity instanceof NdTemplateRepositorySrlRuleEntity ||
				entity instanceof NdTemplateRepositorySrlFunctionEntity ||
				entity instanceof NdTemplateRepositorySrlRulesetEntity ||
				entity instanceof NdTemplateRepositorySrlEventRule ||
				entity instanceof NdTemplateRepositorySrlEnumerationEntity)
			result = true;
		
		return result;
	}
	
	private void searchDirectory(NdTemplateRepositoryDirectory directory)
		throws NdTemplateRepositoryQueryException
	{
		NdTemplateRepositoryElement[] elements = new NdTemplateRepositoryElement[0];
		try
		{
			elements = directory.getElements();
		}
		catch (NdTemplateRepositoryException e)
		{
			// A repository failure while listing a directory ends the whole search, raised as a
			// query exception whose message is built from a resource key and the directory name.
			String formatedMessage = NdStrings.formatString
				("ErrorGettingElementsFromDirectory", directory.getElementName());
			throw new NdTemplateRepositoryQueryException(formatedMessage, e);
		}
		
		// A null element list is treated as an empty directory.
		int nElements = (elements != null) ? elements.length : 0;
		for (int ndx = 0; ndx < nElements; ndx++)
		{
			NdTemplateRepositoryElement element = elements[ndx];
			// Subdirectories are searched depth-first as they are met, so found elements follow
			// the directory listing order.
			if (element instanceof NdTemplateRepositoryDirectory)
				searchDirectory((NdTemplateRepositoryDirectory)element);
			else if (isRelevantEntity(element))
				evaluateEntity(element);
		}
	}
	
	private void searchElement(NdTemplateRepositoryElement element)
		throws NdTemplateRepositoryQueryException
	{
		// The scope may be a directory, a region whose top-level directories are each searched
		// (skipping null entries), or a single relevant entity. Anything else searches nothing.
		if (element instanceof NdTemplateRepositoryDirectory)
			searchDirectory((NdTemplateRepositoryDirectory)element);
		else if (element instanceof NdTemplateRepositoryRegion)
		{
			NdTemplateRepositoryDirectory [] topLevelDirectories = new NdTemplateRepositoryDirectory [0];
			try
			{
				topLevelDirectories = ((NdTemplateRepositoryRegion)element).getDirectories();
			}
			catch (NdTemplateRepositoryException e)
			{
				// A failure to list the region's directories is raised as a query exception that
				// names the region.
				String formatedMessage = NdStrings.formatString
					("ErrorGettingDirectoryFromRegion", element.getElementName());
				throw new NdTemplateRepositoryQueryException(formatedMessage, e);
			}
			
			int nTopLevelDirectories = (topLevelDirectories != null) ? topLevelDirectories.length : 0;
			for (int ndx = 0; ndx < nTopLevelDirectories; ndx++)
				if (topLevelDirectories[ndx] != null)
					searchDirectory(topLevelDirectories[ndx]);
		}
		else if (isRelevantEntity(element))
			evaluateEntity(element);
	}

	protected void executeInternal(Object subject, NdTemplateRepositoryElement scope)
		throws NdTemplateRepositoryQueryException
	{
		// The subject has to be stored before searching because recordCreatedBy reads it through
		// getSubject. Results build up in the base class's found-elements list, which is not
		// cleared here.
		setSubject(subject);
		setScope(scope);
		
		// Search the scope to find the elements that create the subject
		searchElement(scope);
	}
	
	// Instance variables
	private CreatedByEvaluator evaluator = new CreatedByEvaluator(this, this);
	
	/**
	 * The entity whose content is currently being walked, credited by recordCreatedBy. It starts
	 * null, so a match found outside any entity walk records nothing.
	 */
	private Object m_currentObject;
}
