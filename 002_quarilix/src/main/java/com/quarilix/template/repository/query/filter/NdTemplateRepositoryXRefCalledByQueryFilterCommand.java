/*
 * Answers the "called by" cross-reference query for SRL function entities, SRL ruleset entities
 * and ruleflows. It hands the real work to the referenced-by filter command.
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflow;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlFunctionEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;

public class NdTemplateRepositoryXRefCalledByQueryFilterCommand extends NdAbstractTemplateRepositoryXRefQueryFilterCommand {
	/**
	 * Only SRL function entities, SRL ruleset entities and ruleflows pass. Anything else,
	 * including null, yields false because instanceof is false for null.
	 */
	protected boolean isValid(Object element1, NdTemplateRepositoryElement filterTarget) throws NdTemplateRepositoryQueryException {
		boolean valid = false;
		if(element1 instanceof NdTemplateRepositorySrlFunctionEntity || element1 instanceof NdTemplateRepositorySrlRulesetEntity || element1 instanceof NdTemplateRepositoryRuleflow){
			valid = true;
		}
		return valid;
	}
	protected void executeInternal(Object element1, NdTemplateRepositoryElement filterTarget) throws NdTemplateRepositoryQueryException {
		// The delegate is built with this command as its constructor argument and then runs on the
		// same element and target.
		NdTemplateRepositoryXRefReferencedByQueryFilterCommand command = new NdTemplateRepositoryXRefReferencedByQueryFilterCommand(this);
		command.execute(element1, filterTarget);
	}
}
