/*
 * Finds what the subject invokes by running the calls command and then the triggers command on the
 * same subject and context, each built with this command passed in.
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;

public class NdTemplateRepositoryXRefInvokesQueryFilterCommand extends NdAbstractTemplateRepositoryXRefQueryFilterCommand {
    protected void executeInternal(Object aSubject,
                                   NdTemplateRepositoryElement aContext)
        throws NdTemplateRepositoryQueryException
    {
        new NdTemplateRepositoryXRefCallsQueryFilterCommand(this).execute(aSubject, aContext);
        new NdTemplateRepositoryXRefTriggersQueryFilterCommand(this).execute(aSubject, aContext);
    }
}
