/*
 * Finds the named-object entities in the scope whose generic type's name equals the subject
 * class's name, and appends each match once to the inherited found-elements vector.
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlClassEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObject;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlNamedObjectEntity;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;

import java.util.Enumeration;
import java.util.Vector;

public class NdTemplateRepositoryXRefDirectInstanceOfQueryFilterCommand extends NdTemplateRepositoryXRefInstanceOfQueryFilterCommand { // NO_UCD

	protected void executeInternal(Object subject, NdTemplateRepositoryElement scope) throws NdTemplateRepositoryQueryException {

		// The subject must be a class entity; any other type makes this cast throw
		// ClassCastException before anything is collected.
		NdTemplateRepositorySrlClassEntity cls = (NdTemplateRepositorySrlClassEntity)subject;
		Vector v = NdTemplateRepositoryQueryFilterCommandUtilities.getElements(scope, NdTemplateRepositorySrlNamedObjectEntity.class);

		String typeName = cls.getName();

		for(Enumeration e = v.elements(); e.hasMoreElements();) {
			NdTemplateRepositorySrlNamedObject no = (NdTemplateRepositorySrlNamedObjectEntity)e.nextElement();
			// Names are compared with case-sensitive String.equals, and the contains check keeps
			// an element found earlier from being appended a second time.
			if (NdTemplateRepositoryQueryFilterCommandUtilities.getTypeName(no.getSrlGenericType()).equals(typeName) && !getFoundElements().contains(no))
				getFoundElements().addElement(no);
		}
	}
}
