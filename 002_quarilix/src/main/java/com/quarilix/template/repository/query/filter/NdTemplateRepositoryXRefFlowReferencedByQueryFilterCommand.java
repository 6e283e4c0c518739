/*
 * Finds the ruleflow constructs that directly contain or use the subject, and separately reports
 * the main function if it calls executeAgent. executeInternal walks every ruleflow in the scope
 * depth-first through flows, decisions, loops, event sets, events and tasks. It keeps the
 * innermost enclosing construct in currentOwner, and each visitor saves, replaces and restores
 * that value. addContextIfSubject compares variables, events, assignees and task implementations
 * with the subject by reference and records the current owner on a match. After the walk, the
 * nested AgentCallDetector scans main's statements.
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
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
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlCall;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlFunctionEntity;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;

import java.util.Vector;

public class NdTemplateRepositoryXRefFlowReferencedByQueryFilterCommand extends NdAbstractTemplateRepositoryXRefQueryFilterCommand { // NO_UCD

	/**
	 * The construct that gets reported when an element checked inside it is the subject. Restoring
	 * it on exit makes sure later siblings are credited to the right enclosing construct.
	 */
	private Object currentOwner;
	private AgentCallDetector agentDetector;

	public NdTemplateRepositoryXRefFlowReferencedByQueryFilterCommand(NdAbstractTemplateRepositoryXRefQueryFilterCommand next) {
		super(next);
		agentDetector = new AgentCallDetector(this, this);
	}

	public NdTemplateRepositoryXRefFlowReferencedByQueryFilterCommand() {
		this(null);
	}

	private void addContextIfSubject(Object e) {
		// The match is by reference against getSubject(). The owner is not added when no owner is
		// set, when it is the matched element itself, or when it is already present.
		if (getSubject() != null && e == getSubject() && currentOwner != null && currentOwner != e && !getFoundElements().contains(currentOwner))
			getFoundElements().addElement(currentOwner);
	}

	private void checkVariables(NdTemplateRepositoryRuleflowVariable[] variables) {
		int l = (variables != null) ? variables.length : 0;
		for(int i = 0; i < l; addContextIfSubject(variables[i++]));
	}

	private void checkAssignments(NdTemplateRepositoryRuleflowAssignment[] assignments) throws NdTemplateRepositoryQueryException {
		int l = (assignments != null) ? assignments.length : 0;
		for(int i = 0; i < l; ) {
			NdTemplateRepositoryRuleflowAssignment a = assignments[i++];
			// Each assignee name is resolved through lookupElement, so an assignment targeting the
			// subject reports the enclosing construct.
			addContextIfSubject(lookupElement(a.getAssignee()));
		}
	}

	private NdTemplateRepositoryRuleflow[] getRuleflows() throws NdTemplateRepositoryQueryException {
		NdTemplateRepositoryRuleflow[] rfs = new NdTemplateRepositoryRuleflow[0];
		Vector v = NdTemplateRepositoryQueryFilterCommandUtilities.getElements(getScope(), NdTemplateRepositoryRuleflow.class);
		rfs = new NdTemplateRepositoryRuleflow[v.size()];
		v.copyInto(rfs);
		return rfs;
	}

	private void visitDecision(NdTemplateRepositoryRuleflowDecision rd) throws NdTemplateRepositoryQueryException {
		Object saveOwner = currentOwner;
		currentOwner = rd;
		NdTemplateRepositoryRuleflowFlow[] flows = rd.getFlows();
		int l = flows.length;
		for(int i = 0; i < l; )
			visitFlow(flows[i++]);
		currentOwner = saveOwner;
	}

	private void visitEventset(NdTemplateRepositoryRuleflowEventset es) throws NdTemplateRepositoryQueryException {
		Object saveOwner = currentOwner;
		currentOwner = es;
		NdTemplateRepositoryRuleflowEvent[] events = es.getEvents();
		int l = events.length;
		for(int i = 0; i < l; )
			visitEvent(events[i++]);
		currentOwner = saveOwner;
	}

	private void visitFlowItem(NdTemplateRepositoryRuleflowFlowItem rfi) throws NdTemplateRepositoryQueryException {
		if (rfi instanceof NdTemplateRepositoryRuleflowDecision)
			visitDecision((NdTemplateRepositoryRuleflowDecision)rfi);
		else if (rfi instanceof NdTemplateRepositoryRuleflowEventset)
			visitEventset((NdTemplateRepositoryRuleflowEventset)rfi);
		else if (rfi instanceof NdTemplateRepositoryRuleflowLoop)
			visitLoop((NdTemplateRepositoryRuleflowLoop)rfi);
		else if (rfi instanceof NdTemplateRepositoryRuleflowSubprocess)
			visitSubprocess((NdTemplateRepositoryRuleflowSubprocess)rfi);
		else if (rfi instanceof NdTemplateRepositoryRuleflowTask)
			visitTask((NdTemplateRepositoryRuleflowTask)rfi);
	}

	private void visitFlow(NdTemplateRepositoryRuleflowFlow flow) throws NdTemplateRepositoryQueryException {
		Object saveOwner = currentOwner;
		currentOwner = flow;
		NdTemplateRepositoryRuleflowFlowItem[] items = flow.getFlowItems();
		int l = (items != null) ? items.length : 0;
		for(int i = 0; i < l; )
			visitFlowItem(items[i++]);
		currentOwner = saveOwner;
	}

	private void visitSubprocess(NdTemplateRepositoryRuleflowSubprocess sp) {
		Object saveOwner = currentOwner;
		currentOwner = sp;
		currentOwner = saveOwner;
	}

	private void visitTask(NdTemplateRepositoryRuleflowTask task) throws NdTemplateRepositoryQueryException {
		Object saveOwner = currentOwner;
		currentOwner = task;
		// The task becomes the owner before its implementation name is resolved, so a task
		// implemented by the subject reports the task itself.
		addContextIfSubject(lookupElement(task.getImplementationName()));
		currentOwner = saveOwner;
	}

	private void visitLoop(NdTemplateRepositoryRuleflowLoop l) throws NdTemplateRepositoryQueryException {
		Object saveOwner = currentOwner;
		currentOwner = l;
		// Initialisers, variables and modifiers are checked with the loop as owner. The body flow
		// is visited last and sets its own owner for the items inside it.
		checkAssignments(l.getInitialzers());
		checkVariables(l.getVariables());
		checkAssignments(l.getModifiers());
		visitFlow(l.getFlow());
		currentOwner = saveOwner;
	}

	/**
	 * With visitEventSet true, the event itself becomes the owner. A match on the event is then
	 * skipped by the owner guard, and only its assignments can report it. With false, the caller's
	 * owner is kept.
	 */
	private void visitEvent(NdTemplateRepositoryRuleflowEvent e, boolean visitEventSet) throws NdTemplateRepositoryQueryException {
		Object saveOwner = null;
		if (visitEventSet) {
			saveOwner = currentOwner;
			currentOwner = e;
		}
		addContextIfSubject(e);
		checkAssignments(e.getAssignments());
		if (visitEventSet)
			currentOwner = saveOwner;
	}

	private void visitEvent(NdTemplateRepositoryRuleflowEvent e) throws NdTemplateRepositoryQueryException {
		visitEvent(e, true);
	}

	private void visitRuleflow(NdTemplateRepositoryRuleflow rf) throws NdTemplateRepositoryQueryException {
		Object saveOwner = currentOwner;
		currentOwner = rf;
		checkVariables(rf.getVariables());
		visitFlow(rf.getFlow());
		NdTemplateRepositoryRuleflowEvent[] events = rf.getEvents();
		int l = (events != null) ? events.length : 0;
		// Top-level events pass false, so a match on the event or on any of its assignees reports
		// the ruleflow.
		for(int i = 0; i < l; )
			visitEvent(events[i++], false);
		currentOwner = saveOwner;
	}

	/**
	 * Neither parameter is read here: the scope comes from getScope() when ruleflows are gathered,
	 * and the subject comes from getSubject() during matching.
	 */
	public void executeInternal(Object objectsubject, NdTemplateRepositoryElement scope) throws NdTemplateRepositoryQueryException {

		NdTemplateRepositoryRuleflow[] r = getRuleflows();
		int l = r.length;
		for(int i = 0; i < l; ) {
			NdTemplateRepositoryRuleflow rf = r[i++];
			visitRuleflow(rf);
		}
		// An element named main must be a function entity for this cast to succeed. main is
		// appended whenever its body holds an executeAgent call, whatever the subject, and without
		// the contains check the visitors use.
		NdTemplateRepositorySrlFunctionEntity main = (NdTemplateRepositorySrlFunctionEntity)lookupElement("main");
		if (main != null) {
			agentDetector.evaluateStatements(main.getBodySrlStmts());
			if (agentDetector.isAgentCallFound())
				getFoundElements().addElement(main);
		}
	}

    /**
     * An expression evaluator that walks statements through the inherited methods and overrides
     * only call handling, to note whether any call is named executeAgent.
     */
    static class AgentCallDetector extends NdDefaultTemplateRepositorySrlExpressionEvaluator {

        public AgentCallDetector(NdTemplateRepositoryXRefFlowReferencedByQueryFilterCommand owner, NdAbstractTemplateRepositoryXRefQueryFilterCommand parent) {
            super(parent);
            outer = owner;
            agentCallFound = false;
        }

        public boolean isAgentCallFound() {
            return  agentCallFound;
        }

        /**
         * The name must match exactly; the base evaluateCall still runs afterwards.
         */
        public void evaluateCall(NdTemplateRepositorySrlCall call) throws NdTemplateRepositoryQueryException {
            if (call.getFunctionalItemName().equals("executeAgent"))
                agentCallFound = true;
            super.evaluateCall(call);
        }

		private NdTemplateRepositoryXRefFlowReferencedByQueryFilterCommand outer;
		/**
		 * Set only in evaluateCall and never cleared, so once true it stays true for every later
		 * execution that reuses this detector.
		 */
		private boolean agentCallFound;

	}
}
