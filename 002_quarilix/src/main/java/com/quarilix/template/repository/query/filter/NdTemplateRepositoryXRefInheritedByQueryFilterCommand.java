/*
 * Finds the rules in the scope whose condition is a bare identifier resolving to the subject rule,
 * and collects each such rule once. executeInternal picks the traversal by scope type: a directory
 * recursively, each directory of a region, every item of a ruleset, or a single rule alone.
 * visitRule stores the rule in currentRule before resolving its condition, so a match can report
 * that rule. Repository failures while listing contents are rethrown as query exceptions.
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.base.NdTemplateRepositoryException;
import com.quarilix.template.repository.objects.NdTemplateRepositoryDirectory;
import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRegion;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlExpr;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlIdentifier;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetItem;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;

public class NdTemplateRepositoryXRefInheritedByQueryFilterCommand extends NdAbstractTemplateRepositoryXRefQueryFilterCommand { // NO_UCD

	/**
	 * The rule whose condition is being checked. It is set at the start of each visitRule and read
	 * while that rule's condition is resolved.
	 */
	private Object currentRule;

	private void addRuleIfSubjectMatches(Object element) {
		// The rule is added only if the resolved element equals the subject, is itself a rule and
		// differs from the current rule. A rule whose condition names itself is therefore not
		// reported.
		if (element.equals(getSubject()) && currentRule != null && element instanceof NdTemplateRepositorySrlRule && currentRule != element && !getFoundElements().contains(currentRule))
			getFoundElements().addElement(currentRule);
	}

	private void checkConditionExpr(NdTemplateRepositorySrlExpr expr) throws NdTemplateRepositoryQueryException {
		// Only a condition that is a bare identifier is resolved, and it is resolved against the
		// whole scope rather than the rule's own ruleset. Any other expression type is ignored.
		if (expr instanceof NdTemplateRepositorySrlIdentifier)
			addRuleIfSubjectMatches(NdTemplateRepositoryQueryFilterCommandUtilities.getElementFromElement(((NdTemplateRepositorySrlIdentifier)expr).getIdentifier(), getScope()));
	}

	private void visitRule(NdTemplateRepositorySrlRule r) throws NdTemplateRepositoryQueryException {
		currentRule = r;
		checkConditionExpr(r.getSrlRuleBody().getConditionSrlExpr());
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

	private void visitDirectory(NdTemplateRepositoryDirectory dir) throws NdTemplateRepositoryQueryException {

		NdTemplateRepositoryElement[] r = new NdTemplateRepositoryElement[0];
		try {
			r = dir.getElements();
		} catch(NdTemplateRepositoryException e) {
			// The failure is wrapped in a query exception whose message NdStrings.formatString
			// builds from the key and the directory's name, with the original exception as the
			// cause.
			throw  new NdTemplateRepositoryQueryException(NdStrings.formatString("ErrorGettingElementsFromDirectory", dir.getElementName()), e);
		}
		int l = (r != null) ? r.length : 0;
		for(int i = 0; i < l; ) {
			NdTemplateRepositoryElement re = r[i++];
			// Subdirectories are walked recursively. Null entries, and elements that are neither
			// directories nor rulesets, fail both instanceof tests and are skipped.
			if (re instanceof NdTemplateRepositoryDirectory)
				visitDirectory((NdTemplateRepositoryDirectory)re);
			else {
				if (re instanceof NdTemplateRepositorySrlRulesetEntity)
					visitRuleset((NdTemplateRepositorySrlRulesetEntity)re);
			}
		}
	}

	protected void executeInternal(Object objectsubject, NdTemplateRepositoryElement scope) throws NdTemplateRepositoryQueryException {
		if (scope instanceof NdTemplateRepositoryDirectory)
			visitDirectory((NdTemplateRepositoryDirectory)scope);
		else if (scope instanceof NdTemplateRepositoryRegion) {
			NdTemplateRepositoryDirectory[] dirs = new NdTemplateRepositoryDirectory[0];
			try {
				dirs = ((NdTemplateRepositoryRegion)scope).getDirectories();
			} catch(NdTemplateRepositoryException e) {
				throw  new NdTemplateRepositoryQueryException(NdStrings.formatString("ErrorGettingDirectoryFromRegion", scope.getElementName()), e);
			}
			int l = (dirs != null) ? dirs.length : 0;
			for(int i = 0; i < l; ) {
				NdTemplateRepositoryDirectory dir = dirs[i++];
				// Null directories returned by the region are skipped.
				if(dir != null)
					visitDirectory(dir);
			}

		} else {

			if(scope instanceof NdTemplateRepositorySrlRulesetEntity) {
				visitRuleset((NdTemplateRepositorySrlRulesetEntity)scope);
			} else {
				if (scope instanceof NdTemplateRepositorySrlRule)
					visitRule((NdTemplateRepositorySrlRule)scope);
			}
		}
	}

}
