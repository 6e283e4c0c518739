/*
 * Reads a ruleflow decision's test expressions and outgoing flows from its named content by
 * scanning the children by name. Both getters walk the children with locateChild, step the cursor
 * past each match, collect the results in a Vector and copy them into a typed array.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdNamedContent;

import java.util.Vector;

class RuleflowDecisionObject extends RuleflowFlowItemNode 
	implements NdTemplateRepositoryRuleflowDecision {

	RuleflowDecisionObject(NdNamedContent content) {
		super(content);
	}

	public NdTemplateRepositorySrlExpr[] getTestSrlExprs() {
		NdNamedContent content = getContent();
		Vector testExprs = new Vector();
		int cursor = 0;
		for (;;) {
			// The loop relies on locateChild searching from cursor and returning -1 when nothing
			// more matches; cursor++ keeps the same child from being found twice. Example: matches
			// at 1 and 4 give cursor values 1, 2, 4, 5, then -1.
			cursor = content.locateChild("structured-test", cursor);
			if (cursor == -1) break;
			NdNamedContent structuredTest =
				(NdNamedContent)content.getElementAt(cursor);
			// Only the first element of each structured-test child is parsed as its expression.
			testExprs.addElement(SrlObjectBase.parseExpr(
				(NdNamedContent)structuredTest.getElementAt(0)));
			cursor++;
		}
		NdTemplateRepositorySrlExpr[] srlExprs =
			new NdTemplateRepositorySrlExpr[testExprs.size()];
		testExprs.copyInto(srlExprs);
		return srlExprs;
	}

	public NdTemplateRepositoryRuleflowFlow[] getFlows() {
		NdNamedContent content = getContent();
		Vector flows = new Vector();
		int cursor = 0;
		for (;;) {
			cursor = content.locateChild("flow", cursor);
			if (cursor == -1) break;
			// Each flow child is only wrapped here; its items are built when getFlowItems is
			// called on the wrapper.
			flows.addElement(new RuleflowFlowObject(
				(NdNamedContent)content.getElementAt(cursor)));
			cursor++;
		}
		NdTemplateRepositoryRuleflowFlow[] result =
			new NdTemplateRepositoryRuleflowFlow[flows.size()];
		flows.copyInto(result);
		return result;
	}

	public void setTestSrlExprs(NdTemplateRepositorySrlExpr[] testSrlExprs) {
	}

	public void setFlows(NdTemplateRepositoryRuleflowFlow[] flows) {
	}

}
