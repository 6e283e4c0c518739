/*
 * Collects the rules named by the bare-identifier conditions of the subject's rules, resolving
 * each name within the ruleset returned by getSubject(). executeInternal visits either a single
 * rule or every rule item of a ruleset. checkIdentifierExpr does the lookup, and addRuleIfNew
 * keeps rule results not already found. The scope argument is not used.
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlExpr;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlIdentifier;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetItem;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;

public class NdTemplateRepositoryXRefInheritsQueryFilterCommand extends NdAbstractTemplateRepositoryXRefQueryFilterCommand { // NO_UCD

	private void addRuleIfNew(Object o) {
		// Only rule results are kept, so a null lookup result or a non-rule ruleset item is
		// dropped. The contains check prevents duplicates.
		if (o != null && o instanceof NdTemplateRepositorySrlRule && !getFoundElements().contains(o))
			getFoundElements().addElement(o);
	}
		private void checkIdentifierExpr(NdTemplateRepositorySrlExpr expr) throws NdTemplateRepositoryQueryException {
		if (expr instanceof NdTemplateRepositorySrlIdentifier) {
			String id = ((NdTemplateRepositorySrlIdentifier)expr).getIdentifier();
			Object o = getSubject();
			// The lookup runs only when getSubject() returns a ruleset entity, and it searches
			// that ruleset alone; otherwise the identifier is ignored.
			if (o instanceof NdTemplateRepositorySrlRulesetEntity)
					addRuleIfNew(NdTemplateRepositoryQueryFilterCommandUtilities.lookupElementFromRuleset(id, (NdTemplateRepositorySrlRulesetEntity)o));
		}
	}

	private void visitRule(NdTemplateRepositorySrlRule r) throws NdTemplateRepositoryQueryException {
		checkIdentifierExpr(r.getSrlRuleBody().getConditionSrlExpr());
	}

	private void visitRuleset(NdTemplateRepositorySrlRulesetEntity rs) throws NdTemplateRepositoryQueryException {
		NdTemplateRepositorySrlRulesetItem[] rules = rs.getSrlRulesetItems();
		int l = rules.length;
		for(int i = 0; i < l; ) {
			NdTemplateRepositorySrlRulesetItem ri = rules[i++];
			if (ri instanceof NdTemplateRepositorySrlRule)
				visitRule((NdTemplateRepositorySrlRule)ri);
		}
	}

	protected void executeInternal(Object subject, NdTemplateRepositoryElement scope) throws NdTemplateRepositoryQueryException {
		if (subject instanceof NdTemplateRepositorySrlRule)
			visitRule((NdTemplateRepositorySrlRule)subject);
		else {
			// Any subject other than a rule or a ruleset adds nothing.
			if(subject instanceof NdTemplateRepositorySrlRulesetEntity) {
				visitRuleset((NdTemplateRepositorySrlRulesetEntity)subject);
			}

		}
	}
}
