/*
 * Answers the "composed of" query by running the SRL and flow composed-of commands in turn on the
 * same element and target. Each is built with this command as its constructor argument.
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;

public class NdTemplateRepositoryXRefComposedOfQueryFilterCommand extends NdAbstractTemplateRepositoryXRefQueryFilterCommand {
	protected void executeInternal(Object element1, NdTemplateRepositoryElement filterTarget) throws NdTemplateRepositoryQueryException {
		new NdTemplateRepositoryXRefSRLComposedOfQueryFilterCommand(this).execute(element1, filterTarget);
		new NdTemplateRepositoryXRefFlowComposedOfQueryFilterCommand(this).execute(element1, filterTarget);
	}
}
