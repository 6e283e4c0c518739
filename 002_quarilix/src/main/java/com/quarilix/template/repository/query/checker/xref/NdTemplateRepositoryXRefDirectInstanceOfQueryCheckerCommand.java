/*
 * Checks whether the argument, a named object, has the context class as its own declared type. It
 * compares the type name of the object's generic type with the class name. The context element
 * must be a class entity and the argument a named-object entity, or a cast throws
 * ClassCastException.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.objects.NdTemplateRepositorySrlClassEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObject;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObjectEntity;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;
import com.quarilix.template.repository.query.checker.NdTemplateRepositoryQueryCheckerCommandUtilities;

public class NdTemplateRepositoryXRefDirectInstanceOfQueryCheckerCommand extends NdTemplateRepositoryXRefInstanceOfQueryCheckerCommand {
    protected boolean executeInternal() throws NdTemplateRepositoryQueryException {
        boolean result;
        NdTemplateRepositorySrlClassEntity entity;
        NdTemplateRepositorySrlNamedObject argument;
        String name;

        result = false;
        entity = (NdTemplateRepositorySrlClassEntity)getExecutionContext().getContextElements()[0];
        argument = (NdTemplateRepositorySrlNamedObjectEntity)getArgument();

        name = entity.getName();

        // This is an exact string match, so a class named Order matches an object whose type name
        // is Order, and any other name gives false.
        if(NdTemplateRepositoryQueryCheckerCommandUtilities.getTypeName(argument.getSrlGenericType()).equals(name)) {
            result = true;
        }

        return result;
    }
}
