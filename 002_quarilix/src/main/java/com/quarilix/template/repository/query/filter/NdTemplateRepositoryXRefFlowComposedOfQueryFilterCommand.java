/*
 * Lists the immediate parts of the ruleflow construct given as the subject and adds them to the
 * inherited found-elements vector. executeInternal dispatches on the subject's runtime type to one
 * visitor. Each visitor feeds its arrays through addAll or addFlow, and every entry then passes
 * addIfNew. Only one level is collected: decisions, loops or flows among the results are not
 * descended into. Subjects of other types add nothing, and the scope argument is not read.
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflow;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowDecision;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowEventset;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowFlow;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowFlowItem;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflowLoop;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;

import java.util.Vector;

public class NdTemplateRepositoryXRefFlowComposedOfQueryFilterCommand extends NdAbstractTemplateRepositoryXRefQueryFilterCommand { // NO_UCD

	public NdTemplateRepositoryXRefFlowComposedOfQueryFilterCommand(NdAbstractTemplateRepositoryXRefQueryFilterCommand next) {
		super(next);
	}

	/**
	 * Null entries are skipped, and Vector.contains (which uses equals) rejects repeats, so a part
	 * reached by several visitors appears only once.
	 */
	private void addIfNew(Object e) {
		if (e != null && !getFoundElements().contains(e))
			getFoundElements().addElement(e);
	}

	/**
	 * The index is advanced inside the call argument. The array itself must be non-null, since
	 * only its entries are checked.
	 */
	private void addAll(Object[] objects) {
		int l = objects.length;
		for(int i = 0; i < l; addIfNew(objects[i++]));
	}

	private void addVector(Vector v) {
		int l = v.size();
		for(int i = 0; i < l; addIfNew(v.elementAt(i++)));
	}

	private void visitEventset(NdTemplateRepositoryRuleflowEventset rs) {
		addAll(rs.getEvents());
	}

	/**
	 * Unlike a ruleflow, whose flow contributes its items, a loop reports its flow object itself
	 * together with its variables.
	 */
	private void visitLoop(NdTemplateRepositoryRuleflowLoop rl) {
		addIfNew(rl.getFlow());
		addAll(rl.getVariables());
	}

	private void visitDecision(NdTemplateRepositoryRuleflowDecision rd) {
		addAll(rd.getFlows());
	}

	private void addFlow(NdTemplateRepositoryRuleflowFlow flow) {
		NdTemplateRepositoryRuleflowFlowItem[] r = flow.getFlowItems();
		int l = r.length;
		for(int i = 0; i < l; addIfNew(r[i++]));
	}

	private void visitRuleflow(NdTemplateRepositoryRuleflow ruleflow) {
		addAll(ruleflow.getEvents());
		addAll(ruleflow.getVariables());
		addFlow(ruleflow.getFlow());
	}

	protected void executeInternal(Object subject, NdTemplateRepositoryElement scope) throws NdTemplateRepositoryQueryException {

		if (subject instanceof NdTemplateRepositoryRuleflow)
			visitRuleflow((NdTemplateRepositoryRuleflow)subject);
		else if (subject instanceof NdTemplateRepositoryRuleflowDecision)
			visitDecision((NdTemplateRepositoryRuleflowDecision)subject);
		else if (subject instanceof NdTemplateRepositoryRuleflowLoop)
			visitLoop((NdTemplateRepositoryRuleflowLoop)subject);
		else if (subject instanceof NdTemplateRepositoryRuleflowFlow)
			addFlow((NdTemplateRepositoryRuleflowFlow)subject);
		else if (subject instanceof NdTemplateRepositoryRuleflowEventset)
			visitEventset((NdTemplateRepositoryRuleflowEventset)subject);
	}
}
