/*
 * Finds the elements in a scope whose code can change the query subject, by walking repository
 * elements and running a tracking expression evaluator over their SRL bodies. executeInternal
 * first walks each ruleflow in scope with inRuleflow set, saving and restoring currentRuleflowItem
 * around each nested flow item. It then clears the flag and walks the scope's directories and
 * items, saving and restoring currentContainer around each rule, variable, pattern, named object,
 * class, function or ruleset. The nested AssignmentTrackingEvaluator turns its collecting flag on
 * only while it evaluates the target side of an assignment, and reports the identifiers and member
 * slots it meets there to recordMatch. recordMatch compares each reported target with the subject
 * and adds the enclosing container or ruleflow item to the found elements, at most once.
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.base.NdTemplateRepositoryException;
import com.quarilix.template.repository.objects.NdTemplateRepositoryDirectory;
import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRegion;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflow;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowAssignment;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowDecision;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowEvent;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowEventset;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowFlow;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowFlowItem;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowLoop;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowSubprocess;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowTask;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowVariable;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlArithmeticAssignment;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlAssignment;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlClassEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlCreate;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlEnumerationEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlEventRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlExpr;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlFunctionEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlIdentifier;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlIndexed;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlInstantiation;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlInstantiationAssignment;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlMemberProperty;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObject;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlObjectEventRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlParameter;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlPattern;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlProperty;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlPropertyEventRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetItem;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlVariable;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlVariableDeclaration;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;

import java.util.Vector;

/**
 * This class is a filter that finds all the items that can modify the target
 * item.
 * 
 */
public class NdTemplateRepositoryXRefModifiedByQueryFilterCommand
		extends NdAbstractTemplateRepositoryXRefQueryFilterCommand {

	/**
	 * The SRL element being visited outside ruleflows; it is the element credited when a written
	 * target matches the subject. Each visit method saves it, sets it and restores it, so after a
	 * nested visit returns, the enclosing element is current again. It is null before any visit
	 * starts.
	 */
	private Object currentContainer;

	/**
	 * The ruleflow item being visited, credited instead of currentContainer while inRuleflow is
	 * true; it is saved and restored around each nested item in the same way.
	 */
	private Object currentRuleflowItem;

	/**
	 * Selects which of the two current-element fields recordMatch credits. executeInternal sets it
	 * for the ruleflow pass and clears it for the scope pass.
	 */
	private boolean inRuleflow;

	/**
	 * One evaluator is shared by every visit, so its local variables and its current-it stack
	 * carry over between elements unless they are reset. This object is passed both as the owner
	 * that receives matches and as the evaluator's previous filter; the field initializer runs
	 * after the superclass constructor has returned.
	 */
	private AssignmentTrackingEvaluator evaluator = new AssignmentTrackingEvaluator(
			this, this);

	/**
	 * Constructor.
	 * 
	 * @param inPrevious
	 *            The previous filter.
	 */
	public NdTemplateRepositoryXRefModifiedByQueryFilterCommand(
			NdAbstractTemplateRepositoryXRefQueryFilterCommand inPrevious) {
		super(inPrevious);
	}

	/**
	 * Constructor.
	 */
	public NdTemplateRepositoryXRefModifiedByQueryFilterCommand() {
		this(null);
	}

	/**
	 * Replaces a pattern, variable or property with the element that lookupElement finds for its
	 * generic type, keeping the original candidate when the lookup gives null, and then hands the
	 * candidate and ancestor to upwardAssignableTo. A class entity, or any other candidate, is
	 * passed to that check unchanged.
	 */
	private boolean isResolvedAssignable(Object candidate, Object ancestor)
			throws NdTemplateRepositoryQueryException {
		if (candidate instanceof NdTemplateRepositorySrlPattern) {
			Object resolved = this
					.lookupElement(((NdTemplateRepositorySrlPattern) candidate)
							.getSrlGenericType());
			if (resolved != null) {
				candidate = resolved;
			}
		} else if (candidate instanceof NdTemplateRepositorySrlVariable) {
			Object resolved = this
					.lookupElement(((NdTemplateRepositorySrlVariable) candidate)
							.getSrlGenericType());
			if (resolved != null) {
				candidate = resolved;
			}
		} else if (candidate instanceof NdTemplateRepositorySrlProperty) {
			Object resolved = this
					.lookupElement(((NdTemplateRepositorySrlProperty) candidate)
							.getSrlGenericType());
			if (resolved != null) {
				candidate = resolved;
			}
		}
		return NdTemplateRepositoryQueryFilterCommandUtilities
				.upwardAssignableTo(candidate, ancestor);
	}

	/**
	 * Decides whether a written slot counts as a change to a subject that is not itself a slot. A
	 * slot equal to the subject matches at once; a subject of a type not named below matches only
	 * in that equal case.
	 */
	private boolean matchesSlotSubject(NdTemplateRepositoryQuerySlot slot)
			throws NdTemplateRepositoryQueryException {
		Object subject = this.getSubject();
		if (slot.equals(subject)) {
			return true;
		}

		// A class subject matches a slot on any property, as long as the slot's item resolves to
		// that class or a subclass. A property subject matches any slot on that property. Other
		// subjects need the slot's item to be the subject itself.
		if (subject instanceof NdTemplateRepositorySrlProperty) {
			if (subject.equals(slot.getProperty())) {
				return true;
			}
		} else if (subject instanceof NdTemplateRepositorySrlClassEntity) {
			if (this.isResolvedAssignable(slot.getItem(), subject)) {
				return true;
			}
		} else if ((subject instanceof NdTemplateRepositorySrlNamedObject)
				|| (subject instanceof NdTemplateRepositorySrlVariable)
				|| (subject instanceof NdTemplateRepositorySrlPattern)) {
			if (slot.getItem().equals(subject)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Used when neither the subject nor the written target is a slot. The target matches when it
	 * equals the subject, or when it is a class entity that passes upwardAssignableTo against the
	 * subject. For example, a written variable that is not the subject itself never matches,
	 * whatever its type.
	 */
	private boolean matchesSubject(Object o)
			throws NdTemplateRepositoryQueryException {
		Object subject = this.getSubject();
		if (o.equals(subject)) {
			return true;
		}

		if (o instanceof NdTemplateRepositorySrlClassEntity) {
			if (this.isResolvedAssignable(o, subject)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Used when both the subject and the target are slots. They match when they are equal, or when
	 * the subject's item is a class entity, the target's item passes isResolvedAssignable against
	 * it, and both slots hold an equal property. For example, a subject slot (Vehicle, speed)
	 * matches a written slot (car, speed) when car's generic type resolves to an element that
	 * passes the check against Vehicle, but it does not match (car, colour).
	 */
	private boolean matchesPropertySlot(NdTemplateRepositoryQuerySlot slot)
			throws NdTemplateRepositoryQueryException {
		// The cast relies on recordMatch calling this method only when the subject is a slot.
		NdTemplateRepositoryQuerySlot subject = (NdTemplateRepositoryQuerySlot) this
				.getSubject();
		if (slot.equals(subject)) {
			return true;
		}

		if (subject.getItem() instanceof NdTemplateRepositorySrlClassEntity) {
			if (this.isResolvedAssignable(slot.getItem(), subject.getItem())) {
				if (slot.getProperty().equals(subject.getProperty())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Credits the element being visited with changing the subject when the written target o
	 * matches it. In ruleflow mode the credited element is currentRuleflowItem, otherwise it is
	 * currentContainer. Nothing is recorded when o is null, when the credited element is null, or
	 * when it is o itself, and an element already in the found list is not added a second time.
	 */
	private void recordMatch(Object o) throws NdTemplateRepositoryQueryException {
		if (o == null) {
			return;
		}

		boolean matched = false;
		Object subject = this.getSubject();

		/* Process MatchObjectExpr three cases:
		1 subject is a property slot
		2 o is a property slot
		3 otherwise
		*/
		if (this.inRuleflow) {
			if (this.currentRuleflowItem == null) {
				return;
			}

			// An element that writes to itself is not listed as modifying itself.
			if (this.currentRuleflowItem == o) {
				return;
			}

			// A slot subject is compared only with slot targets; a plain object target leaves
			// matched false.
			if (subject instanceof NdTemplateRepositoryQuerySlot) {
				if (o instanceof NdTemplateRepositoryQuerySlot) {
					matched = this.matchesPropertySlot((NdTemplateRepositoryQuerySlot) o);
				}
			} else if (o instanceof NdTemplateRepositoryQuerySlot) {
				matched = this.matchesSlotSubject((NdTemplateRepositoryQuerySlot) o);
			} else {
				matched = this.matchesSubject(o);
			}

			if (matched) {
				// The Vector contains check keeps each credited item to a single entry, even when
				// it writes the subject several times.
				if (!this.getFoundElements().contains(this.currentRuleflowItem)) {
					this.getFoundElements().addElement(this.currentRuleflowItem);
					return;
				}
			}
		} else {
			if (this.currentContainer == null) {
				return;
			}

			// Same self-write rule as in the ruleflow branch, applied to the SRL container.
			if (this.currentContainer == o) {
				return;
			}

			// Same three-way choice as above, keyed on whether the subject and the target are
			// slots.
			if (subject instanceof NdTemplateRepositoryQuerySlot) {
				if (o instanceof NdTemplateRepositoryQuerySlot) {
					matched = this.matchesPropertySlot((NdTemplateRepositoryQuerySlot) o);
				}
			} else if (o instanceof NdTemplateRepositoryQuerySlot) {
				matched = this.matchesSlotSubject((NdTemplateRepositoryQuerySlot) o);
			} else {
				matched = this.matchesSubject(o);
			}

			if (matched) {
				// A container that writes the subject more than once is still listed only once.
				if (!this.getFoundElements().contains(this.currentContainer)) {
					this.getFoundElements().addElement(this.currentContainer);
				}
			}
		}
	}

	private void visitRuleflowVariable(
			NdTemplateRepositoryRuleflowVariable inRuleflowVar) {
	}

	/**
	 * Copies every ruleflow that getElements finds under the scope into a typed array, in the
	 * order the Vector holds them; an empty result gives a zero-length array.
	 */
	private NdTemplateRepositoryRuleflow[] collectRuleflows()
			throws NdTemplateRepositoryQueryException {
		NdTemplateRepositoryRuleflow[] emptyArray;
		emptyArray = new NdTemplateRepositoryRuleflow[0];

		Vector elements = NdTemplateRepositoryQueryFilterCommandUtilities
				.getElements(this.getScope(),
						NdTemplateRepositoryRuleflow.class);
		NdTemplateRepositoryRuleflow[] result = new NdTemplateRepositoryRuleflow[elements
				.size()];
		elements.copyInto(result);
		return result;
	}

	/**
	 * A null array is treated as empty, and an exception from one variable is swallowed so that
	 * the remaining variables are still visited.
	 */
	private void visitRuleflowVariables(
			NdTemplateRepositoryRuleflowVariable[] inRuleflowVars)
			throws NdTemplateRepositoryQueryException {
		if (inRuleflowVars == null) {
			return;
		}

		for (int i = 0, n = inRuleflowVars.length; i < n; i++) {
			try {
				visitRuleflowVariable(inRuleflowVars[i]);
			} catch (Exception e) {
				// Keep going through it.
			}
		}
	}

	private void visitAssignments(
			NdTemplateRepositoryRuleflowAssignment[] inAssignments)
			throws NdTemplateRepositoryQueryException {
	}

	/**
	 * Dispatches on the concrete flow item type; an item of none of the five listed types is
	 * skipped.
	 */
	private void visitFlowItem(NdTemplateRepositoryRuleflowFlowItem item)
			throws NdTemplateRepositoryQueryException {
		if (item instanceof NdTemplateRepositoryRuleflowDecision) {
			this.visitDecision((NdTemplateRepositoryRuleflowDecision) item);
		} else if (item instanceof NdTemplateRepositoryRuleflowEventset) {
			this.visitEventset((NdTemplateRepositoryRuleflowEventset) item);
		} else if (item instanceof NdTemplateRepositoryRuleflowLoop) {
			this.visitLoop((NdTemplateRepositoryRuleflowLoop) item);
		} else if (item instanceof NdTemplateRepositoryRuleflowSubprocess) {
			this.visitSubprocess((NdTemplateRepositoryRuleflowSubprocess) item);
		} else if (item instanceof NdTemplateRepositoryRuleflowTask) {
			this.visitTask((NdTemplateRepositoryRuleflowTask) item);
		}
	}

	/**
	 * Makes the flow the current ruleflow item while its items are visited, then restores the
	 * previous item. The visit methods below follow the same save, set and restore order, which
	 * keeps the credited item correct when decisions and loops nest.
	 */
	private void visitFlow(NdTemplateRepositoryRuleflowFlow flow)
			throws NdTemplateRepositoryQueryException {
		Object saveRuleflowItem = this.currentRuleflowItem;
		this.currentRuleflowItem = flow;

		NdTemplateRepositoryRuleflowFlowItem[] flowItems = flow.getFlowItems();
		for (int i = 0; i < flowItems.length; i++) {
			this.visitFlowItem(flowItems[i]);
		}

		this.currentRuleflowItem = saveRuleflowItem;
	}

	/**
	 * Visits each branch flow of the decision, and each branch becomes the current item while its
	 * own items are visited.
	 */
	private void visitDecision(NdTemplateRepositoryRuleflowDecision decision)
			throws NdTemplateRepositoryQueryException {
		Object saveRuleflowItem = this.currentRuleflowItem;
		this.currentRuleflowItem = decision;

		NdTemplateRepositoryRuleflowFlow[] flows = decision.getFlows();
		for (int i = 0; i < flows.length; i++) {
			this.visitFlow(flows[i]);
		}

		this.currentRuleflowItem = saveRuleflowItem;
	}

	/**
	 * Each event in the set is visited with the eventset as the saved enclosing item.
	 */
	private void visitEventset(NdTemplateRepositoryRuleflowEventset eventset)
			throws NdTemplateRepositoryQueryException {
		Object saveRuleflowItem = this.currentRuleflowItem;
		this.currentRuleflowItem = eventset;

		NdTemplateRepositoryRuleflowEvent[] events = eventset.getEvents();
		for (int i = 0; i < events.length; i++) {
			this.visitEvent(events[i]);
		}

		this.currentRuleflowItem = saveRuleflowItem;
	}

	private void visitSubprocess(
			NdTemplateRepositoryRuleflowSubprocess subprocess)
			throws NdTemplateRepositoryQueryException {
		Object saveRuleflowItem = this.currentRuleflowItem;

		this.currentRuleflowItem = subprocess;

		this.currentRuleflowItem = saveRuleflowItem;
	}

	private void visitTask(NdTemplateRepositoryRuleflowTask task)
			throws NdTemplateRepositoryQueryException {
		Object saveRuleflowItem = this.currentRuleflowItem;

		this.currentRuleflowItem = task;

		String varName = task.getOutputVariableName();
		this.currentRuleflowItem = saveRuleflowItem;
	}

	/**
	 * Visits the initializers, the loop variables and the modifiers with the loop as the current
	 * item, in that order, and then the loop's body flow, which becomes current for its own items.
	 */
	private void visitLoop(NdTemplateRepositoryRuleflowLoop loop)
			throws NdTemplateRepositoryQueryException {
		Object saveRuleflowItem = this.currentRuleflowItem;

		this.currentRuleflowItem = loop;
		this.visitAssignments(loop.getInitialzers());
		this.visitRuleflowVariables(loop.getVariables());
		this.visitAssignments(loop.getModifiers());

		NdTemplateRepositoryRuleflowFlow flow = loop.getFlow();
		this.visitFlow(flow);

		this.currentRuleflowItem = saveRuleflowItem;
	}

	/**
	 * The event's assignments are handed to visitAssignments with the event as the current item.
	 */
	private void visitEvent(NdTemplateRepositoryRuleflowEvent event)
			throws NdTemplateRepositoryQueryException {
		Object saveRuleflowItem = this.currentRuleflowItem;
		this.currentRuleflowItem = event;

		this.visitAssignments(event.getAssignments());

		this.currentRuleflowItem = saveRuleflowItem;
	}

	/**
	 * Evaluates the condition and then the then and else statement lists, with the rule as
	 * container. Because the evaluator ignores identifiers while collecting is off, a condition
	 * that only reads the subject does not credit the rule.
	 */
	private void visitRule(NdTemplateRepositorySrlRule rule)
			throws NdTemplateRepositoryQueryException {
		Object saveContainer = this.currentContainer;
		this.currentContainer = rule;

		this.evaluator.evaluateExpression(rule.getSrlRuleBody()
				.getConditionSrlExpr());
		this.evaluator.evaluateStatements(rule.getSrlRuleBody().getThenSrlStmts());
		this.evaluator.evaluateStatements(rule.getSrlRuleBody().getElseSrlStmts());

		this.currentContainer = saveContainer;
	}

	/**
	 * Runs the body of an event rule with a current it chosen by the rule kind: the class for an
	 * object event rule, a slot of the class and the named property for a property event rule, and
	 * null for any other kind.
	 */
	private void visitEventRule(NdTemplateRepositorySrlEventRule rule)
			throws NdTemplateRepositoryQueryException {
		Object saveContainer = this.currentContainer;
		this.currentContainer = rule;

		// The lookup result is cast to a class entity, so the named element must be a class entity
		// or null.
		NdTemplateRepositorySrlClassEntity pushedItem = (NdTemplateRepositorySrlClassEntity) this
				.lookupElement(rule.getClassName());
		if (pushedItem != null) {
			if (rule instanceof NdTemplateRepositorySrlObjectEventRule) {
				this.evaluator.pushCurrentIt(pushedItem);
			} else if (rule instanceof NdTemplateRepositorySrlPropertyEventRule) {
				NdTemplateRepositorySrlProperty srlProperty = NdTemplateRepositoryQueryFilterCommandUtilities
						.lookupProperty(
								pushedItem,
								((NdTemplateRepositorySrlPropertyEventRule) rule)
										.getPropertyName());
				NdTemplateRepositoryQuerySlot slot = new NdTemplateRepositoryQuerySlot(
						pushedItem, srlProperty);
				this.evaluator.pushCurrentIt(slot);
			} else {
				this.evaluator.pushCurrentIt(null);
			}

			// The class the rule reacts to is reported as a target, so with the rule as container
			// the rule itself is credited when that class matches the subject.
			this.recordMatch(pushedItem);
		} else {
			// When the class is not found, nothing is pushed or recorded, and the body below is
			// still evaluated.
			System.err.println("DEBUG: can't find class <"
					+ rule.getClassName() + ">");
		}

		this.evaluator.evaluateStatements(rule.getBodySrlStmts());
		// Pops only when a push happened above, keeping the evaluator's it stack balanced.
		if (pushedItem != null) {
			this.evaluator.popCurrentIt();
		}

		this.currentContainer = saveContainer;
	}

	/**
	 * Evaluates the variable's initial value with the variable as container.
	 */
	private void visitSrlVariable(NdTemplateRepositorySrlVariable variable)
			throws NdTemplateRepositoryQueryException {
		Object saveContainer = this.currentContainer;
		this.currentContainer = variable;

		this.evaluator.evaluateExpression(variable.getInitialValueSrlExpr());

		this.currentContainer = saveContainer;
	}

	/**
	 * The named object is both the container and the current it while its initializer statements
	 * run; the push and pop are paired.
	 */
	private void visitNamedObject(NdTemplateRepositorySrlNamedObject object)
			throws NdTemplateRepositoryQueryException {
		Object saveContainer = this.currentContainer;
		this.currentContainer = object;
		this.evaluator.pushCurrentIt(object);

		this.evaluator.evaluateStatements(object.getInitializerSrlStmts());

		this.evaluator.popCurrentIt();
		this.currentContainer = saveContainer;
	}

	/**
	 * Evaluates the pattern's constraint with the pattern as container.
	 */
	private void visitPattern(NdTemplateRepositorySrlPattern pattern)
			throws NdTemplateRepositoryQueryException {
		Object saveContainer = this.currentContainer;
		this.currentContainer = pattern;

		this.evaluator.evaluateExpression(pattern.getConstraintSrlExpr());

		this.currentContainer = saveContainer;
	}

	/**
	 * Dispatches a ruleset item on its concrete type; items of any other type are skipped.
	 */
	private void visitRulesetItem(NdTemplateRepositorySrlRulesetItem item)
			throws NdTemplateRepositoryQueryException {
		if (item instanceof NdTemplateRepositorySrlNamedObject) {
			this.visitNamedObject((NdTemplateRepositorySrlNamedObject) item);
		} else if (item instanceof NdTemplateRepositorySrlPattern) {
			this.visitPattern((NdTemplateRepositorySrlPattern) item);
		} else if (item instanceof NdTemplateRepositorySrlVariable) {
			this.visitSrlVariable((NdTemplateRepositorySrlVariable) item);
		} else if (item instanceof NdTemplateRepositorySrlRule) {
			this.visitRule((NdTemplateRepositorySrlRule) item);
		} else if (item instanceof NdTemplateRepositorySrlEventRule) {
			this.visitEventRule((NdTemplateRepositorySrlEventRule) item);
		}
	}

	/**
	 * Resets the evaluator's local variables first, so names from a previously visited entity do
	 * not leak in. The parameters, and then the named objects, variables and patterns among the
	 * items, are registered before any item is visited, so an item can refer to one declared after
	 * it. Null parameter or item arrays count as empty.
	 */
	private void visitRulesetEntity(NdTemplateRepositorySrlRulesetEntity entity)
			throws NdTemplateRepositoryQueryException {
		Object saveContainer = this.currentContainer;
		this.currentContainer = entity;
		this.evaluator.resetLocalVars();

		NdTemplateRepositorySrlParameter[] srlParameters = entity
				.getSrlParameters();
		int paramCount = (srlParameters != null) ? srlParameters.length : 0;
		for (int p = 0; p < paramCount; p++) {
			this.evaluator.addLocalVar(srlParameters[p]);
		}

		NdTemplateRepositorySrlRulesetItem[] srlRulesetItems = entity
				.getSrlRulesetItems();
		int itemCount = (srlRulesetItems != null) ? srlRulesetItems.length : 0;
		for (int k = 0; k < itemCount; k++) {
			// Only these three item kinds are registered as local names; rules and event rules are
			// not.
			if ((srlRulesetItems[k] instanceof NdTemplateRepositorySrlNamedObject)
					|| (srlRulesetItems[k] instanceof NdTemplateRepositorySrlVariable)
					|| (srlRulesetItems[k] instanceof NdTemplateRepositorySrlPattern)) {
				this.evaluator.addLocalVar(srlRulesetItems[k]);
			}
		}

		// The second pass visits every item, including those not registered above.
		for (int k = 0; k < itemCount; k++) {
			this.visitRulesetItem(srlRulesetItems[k]);
		}

		this.currentContainer = saveContainer;
	}

	/**
	 * Resets the local variables, registers the function's parameters and evaluates its body with
	 * the function as container; a null parameter array counts as empty.
	 */
	private void visitFunctionEntity(NdTemplateRepositorySrlFunctionEntity entity)
			throws NdTemplateRepositoryQueryException {
		Object saveContainer = this.currentContainer;
		this.currentContainer = entity;
		this.evaluator.resetLocalVars();

		NdTemplateRepositorySrlParameter[] srlParameters = entity
				.getSrlParameters();
		int paramCount = (srlParameters != null) ? srlParameters.length : 0;
		for (int p = 0; p < paramCount; p++) {
			this.evaluator.addLocalVar(srlParameters[p]);
		}

		this.evaluator.evaluateStatements(entity.getBodySrlStmts());

		this.currentContainer = saveContainer;
	}

	/**
	 * The class is both the container and the current it while its initializer statements run.
	 */
	private void visitClassEntity(NdTemplateRepositorySrlClassEntity entity)
			throws NdTemplateRepositoryQueryException {
		NdTemplateRepositorySrlClassEntity superSrlClassEntity = null;

		Object saveContainer = this.currentContainer;
		this.currentContainer = entity;
		this.evaluator.pushCurrentIt(entity);

		this.evaluator.evaluateStatements(entity.getInitializerSrlStmts());

		this.evaluator.popCurrentIt();
		this.currentContainer = saveContainer;
	}

	/**
	 * Lists the element types that the scope walk hands to visitScopeItem; any other element is
	 * passed over.
	 */
	private boolean isVisitable(Object o) {
		boolean visitable = false;

		if ((o instanceof NdTemplateRepositorySrlVariable)
				|| (o instanceof NdTemplateRepositorySrlNamedObject)
				|| (o instanceof NdTemplateRepositorySrlClassEntity)
				|| (o instanceof NdTemplateRepositorySrlPattern)
				|| (o instanceof NdTemplateRepositorySrlRule)
				|| (o instanceof NdTemplateRepositorySrlFunctionEntity)
				|| (o instanceof NdTemplateRepositorySrlRulesetEntity)
				|| (o instanceof NdTemplateRepositorySrlEventRule)
				|| (o instanceof NdTemplateRepositorySrlEnumerationEntity)) {
			visitable = true;
		}

		return visitable;
	}

	/**
	 * Dispatches on the element type; the order of the instanceof checks decides which visit runs
	 * for an element that is of more than one listed type.
	 */
	private void visitScopeItem(Object o)
			throws NdTemplateRepositoryQueryException {
		if (o instanceof NdTemplateRepositorySrlVariable) {
			visitSrlVariable((NdTemplateRepositorySrlVariable) o);
		} else if (o instanceof NdTemplateRepositorySrlNamedObject) {
			visitNamedObject((NdTemplateRepositorySrlNamedObject) o);
		} else if (o instanceof NdTemplateRepositorySrlClassEntity) {
			visitClassEntity((NdTemplateRepositorySrlClassEntity) o);
		} else if (o instanceof NdTemplateRepositorySrlPattern) {
			visitPattern((NdTemplateRepositorySrlPattern) o);
		} else if (o instanceof NdTemplateRepositorySrlRule) {
			visitRule((NdTemplateRepositorySrlRule) o);
		} else if (o instanceof NdTemplateRepositorySrlFunctionEntity) {
			visitFunctionEntity((NdTemplateRepositorySrlFunctionEntity) o);
		} else if (o instanceof NdTemplateRepositorySrlRulesetEntity) {
			visitRulesetEntity((NdTemplateRepositorySrlRulesetEntity) o);
		} else if (o instanceof NdTemplateRepositorySrlEventRule) {
			visitEventRule((NdTemplateRepositorySrlEventRule) o);
		}
	}

	/**
	 * Visits each visitable element directly inside the directory; nested directories are skipped,
	 * not descended into. A repository failure while listing is rethrown as a query exception
	 * whose formatted message names the directory, and a null listing counts as empty.
	 */
	private void visitDirectory(NdTemplateRepositoryDirectory directory)
			throws NdTemplateRepositoryQueryException {
		NdTemplateRepositoryElement[] elements = new NdTemplateRepositoryElement[0];

		try {
			elements = directory.getElements();
		} catch (NdTemplateRepositoryException e) {
			throw new NdTemplateRepositoryQueryException(NdStrings.formatString(
					"ErrorGettingElementsFromDirectory",
					directory.getElementName()), e);
		}

		int count = (elements != null) ? elements.length : 0;
		for (int i = 0; i < count; i++) {
			NdTemplateRepositoryElement element = elements[i];
			if (!(element instanceof NdTemplateRepositoryDirectory)) {
				if (this.isVisitable(element)) {
					this.visitScopeItem(element);
				}
			}
		}
	}

	private void visitElement(NdTemplateRepositoryElement element)
			throws NdTemplateRepositoryQueryException {
		// The scope can be a directory, a region whose directories are each visited, or a single
		// element.
		if (element instanceof NdTemplateRepositoryDirectory) {
			this
					.visitDirectory((NdTemplateRepositoryDirectory) element);
		} else if (element instanceof NdTemplateRepositoryRegion) {
			NdTemplateRepositoryDirectory[] directories = new NdTemplateRepositoryDirectory[0];

			try {
				directories = ((NdTemplateRepositoryRegion) element)
						.getDirectories();
			} catch (NdTemplateRepositoryException e) {
				throw new NdTemplateRepositoryQueryException(NdStrings.formatString(
						"ErrorGettingDirectoryFromRegion", element
								.getElementName()), e);
			}

			// A null directory array counts as empty, and null entries in it are skipped.
			int count = (directories != null) ? directories.length : 0;
			for (int i = 0; i < count; i++) {
				if (directories[i] != null)
					this.visitDirectory(directories[i]);
			}
		} else {
			if (this.isVisitable(element)) {
				this.visitScopeItem(element);
			}
		}
	}

	/**
	 * Test if the object is a valid type. Returns true if the object is a
	 * class entity, named object, variable, property or property slot.
	 * 
	 * @param o
	 *            The object to be tested.
	 * @param scope
	 *            The scope of the directory.
	 */
	protected boolean isValid(Object o, NdTemplateRepositoryElement scope)
			throws NdTemplateRepositoryQueryException {
		// Accepts subjects of the five listed types; the scope argument is not consulted.
		boolean valid = false;

		if ((o instanceof NdTemplateRepositorySrlClassEntity)
				|| (o instanceof NdTemplateRepositorySrlNamedObject)
				|| (o instanceof NdTemplateRepositorySrlVariable)
				|| (o instanceof NdTemplateRepositorySrlProperty)
				|| (o instanceof NdTemplateRepositoryQuerySlot)) {
			valid = true;
		}

		return valid;
	}

	/**
	 * Execute after the object and scope have been verified.
	 * 
	 * @param o
	 *            The object used to filter the entities.
	 * @param scope
	 *            The scope of the directory.
	 */
	protected void executeInternal(Object o, NdTemplateRepositoryElement scope)
			throws NdTemplateRepositoryQueryException {
		if (o instanceof NdTemplateRepositorySrlProperty) {
			NdTemplateRepositorySrlProperty property = (NdTemplateRepositorySrlProperty) o;
		}

		// The ruleflow pass runs with the flag set, so any match credits a ruleflow item. The flag
		// is cleared before the scope walk, so that matches found in SRL code credit
		// currentContainer instead.
		this.inRuleflow = true;
		NdTemplateRepositoryRuleflow[] ruleflows = this.collectRuleflows();

		for (NdTemplateRepositoryRuleflow ruleflow : ruleflows) {
			this.visitFlow(ruleflow.getFlow());
		}
		this.inRuleflow = false;
		this.visitElement(scope);
	}

	/**
	 * Extends the default evaluator so that only the targets of writes are reported. The
	 * collecting flag is on while the target of an assignment, arithmetic assignment or
	 * instantiation assignment is evaluated. Each of those methods saves the old value and
	 * restores it in a finally block, so nesting and exceptions leave it as it was.
	 */
	static class AssignmentTrackingEvaluator extends
			NdDefaultTemplateRepositorySrlExpressionEvaluator {
		private NdTemplateRepositoryXRefModifiedByQueryFilterCommand owner;

		/**
		 * The owner receives the matches, previous is passed to the superclass, and collecting
		 * starts false.
		 */
		public AssignmentTrackingEvaluator(
				NdTemplateRepositoryXRefModifiedByQueryFilterCommand command,
				NdAbstractTemplateRepositoryXRefQueryFilterCommand previous) {
			super(previous);
			owner = command;
			this.owner = command;
			this.collecting = false;
		}

		/**
		 * Traces the indexed expression, then evaluates it as usual.
		 * 
		 * @param inIndexed
		 *            An AST element to be traversed.
		 */
		public void evaluateIndexed(NdTemplateRepositorySrlIndexed inIndexed)
				throws NdTemplateRepositoryQueryException {

			// Emits a trace line and then defers to the default behaviour without touching
			// collecting.
			dbgTrace("MB evaluateIndexed: " + inIndexed);
			super.evaluateIndexed(inIndexed);
		}

		/**
		 * True only inside an assignment target; when it is false, identifiers and member slots
		 * are not reported.
		 */
		private boolean collecting;

		/**
		 * Does not call the superclass, so an identifier outside an assignment target is ignored
		 * entirely. Inside one, getIdentifierObject resolves it and the result goes to
		 * recordMatch.
		 */
		public void evaluateIdentifier(
				NdTemplateRepositorySrlIdentifier inIdentifier)
				throws NdTemplateRepositoryQueryException {
			if (collecting) {
				Object match = this.getIdentifierObject(inIdentifier);
				owner.recordMatch(match);
			}
		}

		/**
		 * Turns collecting off while the superclass walks the chain, so in a target such as
		 * order.total the object order is not itself reported as changed. Afterwards, if this
		 * member property was part of a target, only the last slot from extractMemberProperty is
		 * reported, and an empty slot array reports nothing.
		 */
		public void evaluateMemberProperty(
				NdTemplateRepositorySrlMemberProperty inMemberProperty)
				throws NdTemplateRepositoryQueryException {
			boolean wasCollecting = collecting;
			collecting = false;
			super.evaluateMemberProperty(inMemberProperty);
			if (wasCollecting) {
				NdTemplateRepositoryQuerySlot[] slots = extractMemberProperty(inMemberProperty);
				if (slots.length > 0) {
					owner.recordMatch(slots[slots.length - 1]);
				}
			}
		}

		/**
		 * Only the assignee is evaluated with collecting on. The right-hand side is evaluated only
		 * when it is an instantiation, which runs with null pushed as the current it and
		 * collecting still on. For x = y + 1, x is reported and y is not evaluated at all.
		 */
		public void evaluateAssignment(
				NdTemplateRepositorySrlAssignment inAssignment)
				throws NdTemplateRepositoryQueryException {

			boolean wasCollecting = collecting;
			collecting = true;
			try {
				this.evaluateExpression(inAssignment.getAssigneeSrlExpr());
				NdTemplateRepositorySrlExpr srlExpr = inAssignment.getSrlExpr();
				if (srlExpr instanceof NdTemplateRepositorySrlInstantiation) {
					this.pushCurrentIt(null);
					this
							.evaluateInstantiation((NdTemplateRepositorySrlInstantiation) srlExpr);
					popCurrentIt();
				}
			} finally {
				collecting = wasCollecting;
			}
		}

		/**
		 * For total += 5, the target total is reported and the added expression is not evaluated.
		 */
		public void evaluateArithmeticAssignment(
				NdTemplateRepositorySrlArithmeticAssignment inAssignment)
				throws NdTemplateRepositoryQueryException {

			boolean wasCollecting = collecting;
			collecting = true;
			try {
				this.evaluateExpression(inAssignment.getAssigneeSrlExpr());
			} finally {
				collecting = wasCollecting;
			}
		}

		/**
		 * The whole instantiation assignment is evaluated by the superclass with collecting on, so
		 * every identifier it reaches through this class is reported.
		 */
		public void evaluateInstantiationAssignment(
				NdTemplateRepositorySrlInstantiationAssignment inAssignment)
				throws NdTemplateRepositoryQueryException {

			boolean wasCollecting = collecting;
			collecting = true;
			try {
				super.evaluateInstantiationAssignment(inAssignment);
			} finally {
				collecting = wasCollecting;
			}
		}

		/**
		 * The created type is the current it while the superclass evaluates the create statement.
		 */
		public void evaluateCreate(NdTemplateRepositorySrlCreate inCreate)
				throws NdTemplateRepositoryQueryException {
			this.pushCurrentIt(inCreate.getSrlGenericType());
			super.evaluateCreate(inCreate);
			this.popCurrentIt();
		}

		/**
		 * The declaration becomes the current it and a local variable before anything else. A
		 * declaration with a constant initial value is itself reported to recordMatch and the
		 * superclass is skipped; one with no initial value or a non-constant one is handed to the
		 * superclass.
		 */
		public void evaluateVariableDeclaration(
				NdTemplateRepositorySrlVariableDeclaration inDeclaration)
				throws NdTemplateRepositoryQueryException {
			this.pushCurrentIt(inDeclaration);
			this.addLocalVar(inDeclaration);
			if ((inDeclaration.getInitialValueSrlExpr() != null)
					&& (this.isConstantExpr(inDeclaration
							.getInitialValueSrlExpr()))) {
				owner.recordMatch(inDeclaration);
			} else {
				super.evaluateVariableDeclaration(inDeclaration);
			}
			this.popCurrentIt();
		}

	}
}
